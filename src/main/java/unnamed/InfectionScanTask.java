/*
 * Subclasses rescan the listed infections and report how many there were before; run then compares
 * that count with the list afterwards. run is final, so every subclass gets the same removal
 * notification.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.internal.malwaredetection.InfectionManager;
import com.telnolin.android.malwaredetection.IkarusMalwareDetection;
import com.telnolin.android.malwaredetection.ScanEvent;
import com.telnolin.android.malwaredetection.ScanResult;
import com.telnolin.android.malwaredetection.VirusScanner;

import java.io.File;

/**
 * A pass over the infections already listed, run on the scanner's worker thread. When the list is
 * shorter afterwards, the scan listeners hear onInfectionRemoved with the given event.
 */
public abstract class InfectionScanTask implements Runnable {

    public final Context context;
    /** The ScanEvent reported with a removal */
    public final Object event;
    public final Handler listenerHandler;

    public InfectionScanTask(final Context context, final Object event, final Handler listenerHandler) {
        this.context = context;
        this.event = event;
        this.listenerHandler = listenerHandler;
    }

    public abstract void rescanPreviousInfections();

    /** The number of infections listed before the rescan */
    public abstract int getInfectionCount();

    public final Context getContext() {
        return context;
    }

    public final ScanResult scanFile(final String path, final String packageName) {
        // Scans through the shared VirusScanner, using the task's context and the given path and
        // package name.
        return VirusScanner.getInstance().scan(context, new File(path), packageName);
    }

    @Override
    public final void run() {
        rescanPreviousInfections();

        // Only the counts are compared. For example, 5 before and 3 after notifies, but one entry
        // removed and one added leaves the count equal and sends nothing.
        if (InfectionManager.getAllInfections().size() < getInfectionCount()) {
            // The cast needs event to be a ScanEvent or null; anything else throws
            // ClassCastException here.
            IkarusMalwareDetection.notifyInfectionRemoved(listenerHandler, (ScanEvent) event);
        }
    }
}
