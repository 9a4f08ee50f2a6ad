package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.os.Handler;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;

import java.io.File;

import unnamed.AvailabilityCheckStarter;
import unnamed.DatabaseAvailabilityChecker;
import unnamed.DatabaseUpdateController;
import unnamed.ProductIdentifierStorage;

/**
 * IKARUS database updater.
 * 
 * This is the central component of the database update package. It allows you to
 * update existing database files, to check for new database versions and to read
 * the meta data of a database file.
 */
@ClassEncryption
@SuppressWarnings("deprecation")
@StringEncryption
public final class IkarusDatabaseUpdater {
    /**
     * One controller per process; start, cancel and progress calls all go through this single
     * instance.
     */
    public final DatabaseUpdateController updateController = new DatabaseUpdateController();

    public final DatabaseAvailabilityChecker availabilityChecker = new DatabaseAvailabilityChecker();

    /**
     * The handler used to signal when an asynchronous call succeeded /
     * failed.
     *
     * @deprecated Use
     *             {@link IkarusDatabaseUpdater#startNewVersionAvailabilityCheck
     *             IkarusDatabaseUpdater.startNewVersionAvailabilityCheck} with
     *             {@link IkarusDatabaseAvailabilityCheckListener} instead.
     */
    @Deprecated
    public abstract static class AvailabilityCheckResultHandler {
        /**
         * The result for a handleResult notification.
         *
         * @param newVersionAvailable
         *            True if a new database version is available, false
         *            otherwise.
         */
        public abstract void doHandleResult(boolean newVersionAvailable);

        /**
         * The result for a handleError notification.
         */
        public abstract void doHandleError();

        /**
         * Notifies that an asynchronous call succeeded.
         *
         * @param newVersionAvailable
         *            True if a new database version is available, false
         *            otherwise.
         */
        public void handleResult(final boolean newVersionAvailable) {
            // Delegates directly, on the calling thread.
            doHandleResult(newVersionAvailable);
        }

        /**
         * Notifies that an asynchronous call failed.
         */
        public void handleError() {
            doHandleError();
        }
    }

    /**
     * Created during class initialisation, so the native library is loaded before any static
     * method, including getDatabaseMetaDataImpl, can run.
     */
    public static final IkarusDatabaseUpdater instance = new IkarusDatabaseUpdater();

    public IkarusDatabaseUpdater() {
        // An UnsatisfiedLinkError here makes class initialisation fail, and every later use of
        // this class fails with it.
        java.lang.System.loadLibrary("ikarus_android_databaseupdates");
    }

    /**
     * Cancels the currently running database update task.
     */
    static public void cancel() {
        // Cancels whatever update the shared controller is running, no matter which caller started
        // it.
        instance.updateController.cancel();
    }

    /**
     * Cancels the currently running availability check operation.
     */
    static public void cancelAvailabilityCheck() {
        instance.availabilityChecker.cancel();
    }

    /**
     * Enables or disables the download of the update database ("androidvdbudb"
     * files) instead of the ordinary database ("androidvdb" files).
     */
    static public void enableUDBDownload(Context context, boolean enable) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }

        // The flag is read each time a full or diff file name is built, so it also affects a
        // running update that has not yet built its names.
        UpdateStorageKeys.udbDownloadEnabledKey.set(context, enable);
    }

    /**
     * Returns a POJO containing information about the progress made by the
     * currently running availability check operation.
     */
    static public DatabaseAvailabilityCheckProgress getCurrentAvailabilityCheckProgress() {
        return instance.availabilityChecker.getCurrentUpdateProgress();
    }

    /**
     * Returns a POJO containing information about the progress made by the
     * currently running update operation.
     */
    static public DatabaseUpdateProgress getCurrentUpdateProgress() {
        return instance.updateController.getCurrentUpdateProgress();
    }

    /**
     * Returns the meta data for the given database.
     *
     * @throws IkarusDatabaseFileNotFoundException
     *             This run-time exception is thrown when the specified file does
     *             not exist.
     * @throws CorruptIkarusDatabaseFileException
     *             This run-time exception is thrown when the meta data of the
     *             specified file cannot be read.
     * @throws NullPointerException
     *             When the "database" parameter is null.
     */
    static public IkarusDatabaseMetaData getDatabaseMetaData(File database)
            throws IkarusDatabaseFileNotFoundException, CorruptIkarusDatabaseFileException {
        // Checks run in this order: null, existence, then the native read. A null native result
        // means the meta data could not be read.
        if (database == null) {
            throw new NullPointerException("database cannot be null");
        }

        if (!database.exists()) {
            throw new IkarusDatabaseFileNotFoundException();
        }

        IkarusDatabaseMetaData metaData = getDatabaseMetaDataImpl(database.getAbsolutePath());

        if (metaData == null) {
            throw new CorruptIkarusDatabaseFileException();
        }

        return metaData;
    }

    /**
     * Gets the default database path.
     */
    static public File getDefaultDatabasePath(Context context) {
        // The deprecated availability check also uses this path when none is given.
        return instance.updateController.getDefaultLocalContentRepresentation(context);
    }

    /**
     * Gets the last used product identifier for database update.
     */
    static public String getLastUsedProductIdentifier(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }

        // DatabaseUpdateTask stores this value each time an update reaches its main file step,
        // even if the download later fails.
        return ProductIdentifierStorage.getLastUsedProductIdentifier(context);
    }

    /**
     * Indicates if downloading of the update database is enabled.
     */
    static public boolean isUDBDownloadEnabled(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }

        return UpdateStorageKeys.udbDownloadEnabledKey.get(context);
    }

    /**
     * Registers a listener for availability check notifications.
     */
    static public void registerAvailabilityCheckListener(IkarusDatabaseAvailabilityCheckListener listener) {
        instance.availabilityChecker.registerListener(listener);
    }

    /**
     * Registers a listener for database update notifications.
     */
    static public void registerListener(IkarusDatabaseUpdaterListener listener) {
        instance.updateController.registerListener(listener);
    }

    /**
     * Starts the database update operation.
     *
     * <P>
     * The events of this task are caught by a registered listener (previously
     * registered with the
     * {@link IkarusDatabaseUpdater#registerListener(IkarusDatabaseUpdaterListener)}
     * method).
     *
     * @param productIdentifier
     *            The unique identifier of the product that invoked the update
     *            task.
     * @param clientData
     *            An object that is to be used as the payload of all events and
     *            notifications passed to the registered listeners.
     */
    static public boolean start(Context context, String productIdentifier, Object clientData) {
        // Events of this update go only to listeners added through registerListener, not to
        // availability check listeners.
        return instance.updateController.start(context, productIdentifier, clientData);
    }

    /**
     * Starts the database update operation.
     *
     * <P>
     * The events of this task are caught by a registered listener (previously
     * registered with the
     * {@link IkarusDatabaseUpdater#registerListener(IkarusDatabaseUpdaterListener)}
     * method).
     *
     * @param key
     *            The key for the database update to be performed.
     * @param clientData
     *            An object that is to be used as the payload of all events and
     *            notifications passed to the registered listeners.
     * @param databaseFile
     *            The local database file to be updated.
     */
    static public boolean start(Context context, String key, Object clientData, File databaseFile,
            int bufferKbSize, Handler messageQueue) {
        // bufferKbSize and messageQueue pass unchecked to the controller.
        return instance.updateController.start(context, key, clientData, databaseFile, bufferKbSize,
                messageQueue);
    }

    /**
     * Starts the database availability check operation using the default
     * database path.
     *
     * @param context
     *            The application context.
     * @param productIdentifier
     *            The unique identifier of the product that invoked the update
     *            task.
     * @param resultHandler
     *            The handler used to signal when an asynchronous call succeeded
     *            / failed.
     * @deprecated Use
     *             {@link #startNewVersionAvailabilityCheck(Context, String, Object)}
     *             instead.
     */
    @Deprecated
    static public void startAvailabilityCheck(Context context, String productIdentifier,
            AvailabilityCheckResultHandler resultHandler) {
        // Uses the default database path and a bufferKbSize of 1024.
        startAvailabilityCheck(context, productIdentifier, resultHandler,
                getDefaultDatabasePath(context),
                1024);
    }

    /**
     * Starts the availability check operation, which checks whether a new IKARUS
     * database file is available for download.
     *
     * <P>
     * The events of this operation are caught by a registered listener
     * (registered with the
     * {@link IkarusDatabaseUpdater#registerAvailabilityCheckListener(IkarusDatabaseAvailabilityCheckListener)}
     * method).
     *
     * @param productIdentifier
     *            The unique identifier of the product that invoked the
     *            availability check operation.
     * @param clientData
     *            An object that is to be used as the payload of all events and
     *            notifications passed to the registered listeners.
     */
    static public boolean startNewVersionAvailabilityCheck(Context context,
            String productIdentifier, Object clientData) {
        // Listeners added with registerListener receive nothing from this check.
        return instance.availabilityChecker.start(context, productIdentifier, clientData);
    }

    /**
     * Starts the availability check operation, which checks whether a new IKARUS
     * database file is available for download.
     *
     * <P>
     * The events of this operation are caught by a registered listener
     * (registered with the
     * {@link IkarusDatabaseUpdater#registerAvailabilityCheckListener(IkarusDatabaseAvailabilityCheckListener)}
     * method).
     *
     * @param key
     *            The key for the availability check to be performed.
     * @param clientData
     *            An object that is to be used as the payload of all events and
     *            notifications passed to the registered listeners.
     * @param databaseFile
     *            The local database file.
     */
    static public boolean startNewVersionAvailabilityCheck(Context context, String key,
            Object clientData, File databaseFile, int bufferKbSize, Handler messageQueue) {
        return instance.availabilityChecker.start(context, key, clientData, databaseFile,
                bufferKbSize, messageQueue);
    }

    /**
     * Starts the availability check operation.
     *
     * @param key
     *            The key for the availability check to be performed.
     * @param resultHandler
     *            The handler used to signal when an asynchronous call succeeded
     *            / failed.
     * @param databaseFile
     *            The local database file.
     * @deprecated Use
     *             {@link #startNewVersionAvailabilityCheck(Context, String,  Object, File, int, Handler)}
     *             instead.
     */
    @Deprecated
    static public void startAvailabilityCheck(final Context context, String key,
            final AvailabilityCheckResultHandler resultHandler, File databaseFile, int bufferKbSize) {
        // The arguments pass unchecked to AvailabilityCheckStarter.
        AvailabilityCheckStarter.start(context, key, resultHandler, databaseFile, bufferKbSize);
    }

    /**
     * Removes a listener for availability check notifications.
     */
    static public void unregisterAvailabilityCheckListener(IkarusDatabaseAvailabilityCheckListener listener) {
        instance.availabilityChecker.unregisterListener(listener);
    }

    /**
     * Removes a listener for database update notifications.
     */
    static public void unregisterListener(IkarusDatabaseUpdaterListener listener) {
        instance.updateController.unregisterListener(listener);
    }

    /**
     * getDatabaseMetaData turns a null result from here into CorruptIkarusDatabaseFileException.
     */
    native public static IkarusDatabaseMetaData getDatabaseMetaDataImpl(final String databasePath);
}
