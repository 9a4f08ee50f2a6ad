/*
 * Removes from the infection list every entry whose app or file no longer exists, then tells the
 * scan listeners once through the callback handler. isPresent checks by package when the entry has
 * one, and by the file path otherwise.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.telnolin.android.internal.malwaredetection.InfectionManager;
import com.telnolin.android.internal.malwaredetection.InternalInfection;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.IkarusMalwareDetection;
import com.telnolin.android.malwaredetection.ScanEvent;

/**
 * Keeps the infection list in step with the device after deletions and uninstalls.
 */
public final class AdwareManager {

    /**
     * Drops every entry whose item is gone: an app no longer installed, a file no longer there.
     * The scan listeners hear onInfectionRemoved once if anything was dropped.
     */
    public static void updateInfectionList(final Context context, final Handler callbackHandler, final Object lock) {
        // Set inside the lock but read after it, so the notification is sent without holding the
        // lock.
        boolean removed = false;

        // The caller's lock covers the whole pass, so no one else changes the list between the
        // check and the removal.
        synchronized (lock) {
            for (final InternalInfection infection : InfectionManager.getAllInfections()) {
                if (!isPresent(context, infection)) {
                    Log.i(infection.getFilePath() + " is gone, removing it from the infection list");
                    InfectionManager.removeFromInfectionList(infection);
                    removed = true;
                }
            }
        }

        if (removed) {
            IkarusMalwareDetection.notifyInfectionRemoved(callbackHandler, new ScanEvent(null));
        }
    }

    public static boolean isPresent(final Context context, final InternalInfection infection) {
        // A null or empty package name marks a file entry, so only the path counts. For example,
        // package "" with a deleted file gives false.
        if ((infection.packageName == null) || (infection.packageName.length() == 0)) {
            return infection.getFilePath().exists();
        }

        try {
            // Flags 0 asks for no extra details, because only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(infection.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
