/*
 * Rechecks the infections stored by the infection manager and removes each one that a fresh scan
 * no longer flags. The rescan hook converts the stored list and passes every entry through
 * removeFalsePositive, which scans the file and package and drops the entry on a clean result.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.internal.malwaredetection.InfectionManager;
import com.telnolin.android.internal.malwaredetection.InternalInfection;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.ScanResult;
import com.telnolin.android.malwaredetection.VirusScanner;

public final class FalsePositiveRechecker extends InfectionScanTask {

    /**
     * Captured once at construction, so later removals leave it unchanged.
     */
    public final int infectionCount = InfectionManager.getAllInfections().size();

    public FalsePositiveRechecker(Context context, Object event, Handler listenerHandler) {
        super(context, event, listenerHandler);
    }

    @Override
    public void rescanPreviousInfections() {
        try {
            // Only a failure in conversion or iteration ends the loop; per-infection errors are
            // caught inside removeFalsePositive.
            for (Infection infection : InfectionConverter.convert(InfectionManager.getAllInfections()))
                removeFalsePositive(infection);
        } catch (Exception e) {
            Log.e("Cannot rescan previously found infections", e);
        }
    }

    @Override
    public int getInfectionCount() {
        return infectionCount;
    }

    public final boolean isFalsePositive(String scanFilePath, String packageName) {
        if (VirusScanner.hasDatabase(getContext())) {
            ScanResult scanResult = scanFile(scanFilePath, packageName);
            // A null, failed or positive scan keeps the infection, as does a missing database.
            return scanResult != null && !scanResult.hasFailed() && !scanResult.isPositive();
        } else
            return false;
    }

    public final void removeFalsePositive(Infection infection) {
        try {
            String scanFilePath = infection.getFilePath().getAbsolutePath();
            String packageName = infection.getAppPackageName();
            if (isFalsePositive(scanFilePath, packageName)) {
                InfectionManager.removeFromInfectionList(new InternalInfection(infection));
                Log.i("\"" + infection.getFilePath().getAbsolutePath() + "\" was a false positive");
            }
        } catch (Exception e) {
            Log.e("Could not rescan infected file \"" + infection.getFilePath().getAbsolutePath() + "\"", e);
        }
    }
}
