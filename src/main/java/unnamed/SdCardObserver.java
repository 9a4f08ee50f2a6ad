package unnamed;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import com.telnolin.android.internal.malwaredetection.InfectionManager;
import com.telnolin.android.internal.utils.IkarusPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.fileobservation.FileObservation;
import com.telnolin.android.internal.utils.fileobservation.FileObserverImplementation;
import com.telnolin.android.malwaredetection.VirusScanner;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Observes the SD card for changes */
public final class SdCardObserver extends FileObserverImplementation {

        /**
         * Set by startObserving; setSdCardMonitoring reads its context, so observing must start
         * first.
         */
        public static SdCardObserver instance;
        /**
         * Compared case-insensitively with each event path to choose the longer scan delay.
         */
        public static String lastChangedPath;
    /** The context we are working for */

    public final Context context;

    public final Handler callbackHandler;
    public final Object lock;
    /**
     * The paths that have been opened for writing and need to get scanned once we have detected
     * 1. they are closed now 2. no modification has been done on this path for a few seconds
     */
    public final Set<String> pendingScanPaths = new HashSet<String>();
    /** The paths that have been deleted, so we may update the infection list */
    public final Set<String> pendingDeletedPaths = new HashSet<String>();
    /** General handler used to schedule delayed actions */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Task that runs shortly after a deletion and updates the infections
     * if one of the deleted paths was infected.
     */
    public final Runnable deletionCheckTask = new Runnable() {
        @Override
        public void run() {
            // Holding this lock keeps addPendingDeletion from changing the set during iteration
            // and clear.
            synchronized (pendingDeletedPaths) {
                for (final String path : pendingDeletedPaths) {
                    if (InfectionManager.isInfected(path)) {
                        // One update is enough, no need to check further paths
                        AdwareManager.updateInfectionList(context, callbackHandler, lock);
                        break;
                    }
                }

                // Paths that were not infected are dropped too, so each deletion is checked once.
                pendingDeletedPaths.clear();

                // Cancel all further checks
                handler.removeCallbacks(deletionCheckTask);
            }
        }
    };
    /** Task that will scan opened-for-writing paths once no further modifications occured */
    public final Runnable scanTask = new Runnable() {
        // Whichever queued post runs first scans every pending path and cancels the rest. The
        // delay therefore counts from the earliest unhandled event, not the last one.
        private void scan() {
            synchronized (pendingScanPaths) {
                // The list copy is handed over, so the scanner never gets the set that clear
                // empties next.
                final List<String> filesToScan = new ArrayList<String>();

                for (final String p : pendingScanPaths) {
                    filesToScan.add(p);
                }

                VirusScanner.getInstance().onSdCardModified(context, callbackHandler, lock, filesToScan);
                pendingScanPaths.clear();

                // Cancel all further scans
                handler.removeCallbacks(scanTask);
            }
        }

        @Override
        public void run() {
            scan();
        }
    };

    /** Initializes the observer */
    public SdCardObserver(final Context context, final Handler callbackHandler, final Object lock) {
        this.context = context;
        this.callbackHandler = callbackHandler;
        this.lock = lock;
    }

    /**
     * Below API 23, having neither storage permission throws. From 23 on, the scanner is notified
     * and the setting is still stored.
     */
    public static void setSdCardMonitoring(Context context, final boolean enabled) {
        Log.i(((enabled) ? "Enabling" : "Disabling") + " SD-card monitoring");

        if (enabled) {
            if (!IkarusPermissionChecker.hasOwnAppPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    !IkarusPermissionChecker.hasOwnAppPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    throw new ManifestRequirementsNotMetException("android.permission.READ_EXTERNAL_STORAGE / android" +
                            ".permission.WRITE_EXTERNAL_STORAGE");

                VirusScanner.getInstance().notifyPermissionNotAvailable(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        // Throws if startObserving has not set instance.
        MonitoringSettings.SD_CARD_MONITORING_ENABLED.set(instance.context, enabled);
    }

    public static void startObserving(final Context context, final Handler callbackHandler, final Object lock) {
        instance = new SdCardObserver(context, callbackHandler, lock);

        FileObservation.addObserver(context, instance);
    }

    public static synchronized void setLastChangedPath(final String lastChangedPath) {
        SdCardObserver.lastChangedPath = lastChangedPath;
    }

    @Override
    public void doExecute(final int event, final String path) {
        // We may have been disabled in the meantime
        if (!MonitoringSettings.SD_CARD_MONITORING_ENABLED.get(context).booleanValue())
            return;

        // A path that keeps changing gets a longer delay before it is scanned
        final boolean isPathKnown = ((path != null) && (path.equalsIgnoreCase(lastChangedPath)));

        // postDelayed takes milliseconds, so this is 5 s for a path that changed again and 1 s
        // otherwise.
        final int scanDelayMillis = (isPathKnown) ? 5000 : 1000;

        // The event is a bit mask; several of the branches below can fire for one event.
        if ((event & FileObserver.CLOSE_WRITE) != 0) {
            Log.i(path + " was closed after it had been opened for writing");

            scheduleScan(path, scanDelayMillis);

            // Only close-after-write updates lastChangedPath; moves do not.
            if ((path != null) && (!path.equalsIgnoreCase(lastChangedPath)))
                setLastChangedPath(path);
        }

        if ((event & FileObserver.MOVED_TO) != 0) {
            Log.i(path + " was moved from somewhere");

            scheduleScan(path, scanDelayMillis);
        }

        // A move away is handled like a deletion, because the file is gone from this path.
        if (((event & FileObserver.DELETE_SELF) != 0) || ((event & FileObserver.DELETE) != 0) || ((event & FileObserver.MOVED_FROM) != 0)) {
            Log.i(path + " was deleted, updating infection list");

            scheduleDeletionCheck(path);
        }
    }

    public final void addPendingDeletion(final String path) {
        synchronized (pendingDeletedPaths) {
            pendingDeletedPaths.add(path);
        }
    }

    public final void addPendingScan(final String path) {
        synchronized (pendingScanPaths) {
            pendingScanPaths.add(path);
        }
    }

    /**
     * Each call queues another post of scanTask; the extra posts are removed when the first one
     * runs.
     */
    public final void scheduleScan(final String path, final int scanDelayMillis) {
        addPendingScan(path);

        handler.postDelayed(scanTask, scanDelayMillis);
    }

    public final void scheduleDeletionCheck(final String path) {
        addPendingDeletion(path);

        // Deletions are batched over 1 s, so removing many files triggers at most one
        // infection-list update per run.
        handler.postDelayed(deletionCheckTask, 1000L);
    }
}
