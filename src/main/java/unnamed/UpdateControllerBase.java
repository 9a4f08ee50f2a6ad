/*
 * Base class for database update controllers. Subclasses supply the listener, event, progress and
 * result types, build the concrete task and say how a missing permission is reported. This class
 * checks the INTERNET permission and refuses a second start while a progress value is set. It
 * marks progress as just started before executing the task and keeps that task so cancel can reach
 * it. The listener collection and the current progress come from UpdaterImplementation.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnolin.android.databaseupdates.CommonDatabaseUpdateTask;
import com.telnolin.android.internal.utils.IkarusPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.internal.utils.updating.UpdaterImplementation;

import java.io.File;

/**
 * Runs one database task at a time against a local database file. Listeners are called on the
 * looper of the given handler; the short start uses the caller's looper, or the main looper when
 * the caller has none.
 */
public abstract class UpdateControllerBase<Listener, Event, Progress, Result>
        extends UpdaterImplementation<Listener, Event, Progress, Result, File, DatabaseMainFile.Entry, Integer> {
    /**
     * The download buffer of the short start, in bytes.
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * Holds the task of the latest successful start; cancel acts on it, and a later start replaces
     * it.
     */
    public CommonDatabaseUpdateTask<Listener, Event, Progress, Result> task = null;

    public abstract Result getPermissionNotAvailableResult();

    public abstract Event createEvent(Object clientData);

    public abstract void doOnPermissionNotAvailable(Listener listener, String permission);

    public abstract CommonDatabaseUpdateTask<Listener, Event, Progress, Result> createUpdateTask(Context context, Handler handler, String key, Object clientData, File databaseFile);

    public abstract Progress getUpdateProgressJustStarted();

    /**
     * files/vdb/virus.vdb; the folder is created here so that a downloaded database can be moved
     * into it.
     */
    public File getDefaultLocalContentRepresentation(Context context) {
        // The path is the app's private files directory plus vdb/virus.vdb.
        File databaseFile = new File(context.getFilesDir(), "vdb/virus.vdb");
        File folder = databaseFile.getParentFile();
        // A failed mkdirs is only logged; the file object is still returned.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e("Could not create " + folder.getAbsolutePath());
        }
        return databaseFile;
    }

    public boolean start(Context context, String key, Object clientData) {
        // myLooper is null on a thread without a looper, such as a plain worker thread, so the
        // main looper is used instead and the callbacks still have a thread to run on.
        Looper looper = Looper.myLooper();
        return start(context, key, clientData, getDefaultLocalContentRepresentation(context), DEFAULT_BUFFER_SIZE,
                new Handler(looper != null ? looper : Looper.getMainLooper()));
    }

    /**
     * Returns false, and starts nothing, when the INTERNET permission is missing (the listeners
     * are told so and the update completes with the permission result) or when a task of this
     * controller is still running.
     */
    public synchronized boolean start(Context context, String key, Object clientData, File databaseFile, int bufferSize, Handler handler) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }

        // The permission is checked before the running-task check, so a missing permission is
        // reported even while a task runs.
        if (!IkarusPermissionChecker.hasOwnAppPermission(context, Manifest.permission.INTERNET)) {
            Log.e("Permission " + Manifest.permission.INTERNET + " not available");
            postPermissionNotAvailable(handler, Manifest.permission.INTERNET, createEvent(clientData));
            return false;
        }

        // A non-null progress means a run is active. Because progress is set before the task is
        // created and both happen under this lock, a concurrent second start sees it.
        if (getCurrentUpdateProgress() != null) {
            Log.w("An update is already running");
            return false;
        }

        setCurrentUpdateProgress(getUpdateProgressJustStarted());
        // The task gets the application context, so it holds no reference to the caller's activity
        // or service.
        task = createUpdateTask(context.getApplicationContext(), handler, key, clientData, databaseFile);
        task.execute(bufferSize);
        return true;
    }

    /**
     * The task ends with the cancelled result once its current download chunk is done.
     */
    public synchronized void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * The report is posted rather than run inline, so listeners run on the handler's looper after
     * start has already returned false. Each listener is told the missing permission first, and
     * then the update completes with the subclass's permission result and the given event.
     */
    public final void postPermissionNotAvailable(Handler handler, final String permission, final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
                    @Override
                    public void doRun(Listener listener) {
                        doOnPermissionNotAvailable(listener, permission);
                    }
                });
                notifyUpdateCompleted(getPermissionNotAvailableResult(), event);
            }
        });
    }
}
