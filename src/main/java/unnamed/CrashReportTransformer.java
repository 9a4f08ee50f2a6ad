package unnamed;

import com.google.android.datatransport.Transformer;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;

/**
 * Holds no state, so the single INSTANCE is shared and getInstance always returns it.
 */
public final class CrashReportTransformer implements Transformer {
  public static final CrashReportTransformer INSTANCE = new CrashReportTransformer();

  public static Transformer getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object crashlyticsReport) {
    // The input must be a CrashlyticsReport; anything else throws ClassCastException here.
    return DataTransportCrashlyticsReportSender.b((CrashlyticsReport) crashlyticsReport);
  }
}
