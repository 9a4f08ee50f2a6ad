package com.telnolin.android.appblocking;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;
import com.telnolin.android.utils.IkarusInstalledAppsRetriever;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.BlockedAppDatabase;

/**
 * Class containing the minimum required methods for Application Blocking SDK.
 *
 */
@ClassEncryption
@StringEncryption
public final class IkarusAppBlocker {

    /**
     * A non-null blockScreenActivity is what checkInitialized treats as "initialized". It, context
     * and database are all set together in initialize.
     */
    public static Class<? extends Activity> blockScreenActivity;
    public static Context context;
    // Used to synchronize access to context, blockScreenActivity, and database.
    public static final Object lock = new Object();
    public static BlockedAppDatabase database;
    public static Object getLock() { return lock; }

    /**
     * Holds at most one package name, and an empty string means none. It is cleared by initialize,
     * by screen-off when screen-off blocking is disabled, and when a trackable app is launched.
     */
    public static final StringStorageKey unlockedAppKey =
            StorageKey.newInstance(prefixStorageKey("unlocked_app"), "");
    public static final BooleanStorageKey blockAppsIfScreenIsOffKey =
            StorageKey.newInstance("com.telnolin.android.appblocking.blockAppsIfScreenIsOff", false);

    public static Context getContext() {
        return context;
    }
    public static Class getBlockScreenActivity() {
        return blockScreenActivity;
    }
    public static BlockedAppDatabase getDatabase() {
        return database;
    }
    /**
     * There is no initialization check here, so database and context must already be set. Apps
     * already stored keep their current lock state.
     */
    public static void addMissingAppToDatabase(final ResolveInfo installedApp) {
        if (database.getApp(installedApp.activityInfo.packageName) == null) {
            database.addApp(context, installedApp.activityInfo.applicationInfo);
        }
    }

    public static boolean isAppBlocked(String appPackageName) { return isAppStillLocked(appPackageName); }
    public static boolean isTrackableApp(String appPackageName) { return isUnprotectedApp(appPackageName); }

    /**
     * Judged only by blockScreenActivity being non-null under the lock.
     */
    public static void checkInitialized() {
        synchronized (lock) {
            if (blockScreenActivity == null) {
                throw new IkarusAppBlockerNotInitializedException();
            }
        }
    }

    /** True if Block Applications
     *  if the screen is off is set to be enabled.
     */
    public static boolean isAppBlockedAfterScreenTurnsOff() {
        // There is no initialization check, so context must already be set by initialize.
        return blockAppsIfScreenIsOffKey.get(context);
    }

    public static String getBlockScreenActivityIntentExtraKey() {
        checkInitialized();
        // Must match the extra key put by showNewActivity; change both together.
        return "blockedAppPackageName";
    }

    /**
     * Returns non system apps.
     *
     * @return List of {@link BlockedApp}s containing non system apps
     */
    public static List<BlockedApp> getNonSystemApps() {
        checkInitialized();
        return database.getNonSystemApps();
    }

    /**
     * Returns system apps.
     *
     * @return List of {@link BlockedApp}s containing system apps
     */
    public static List<BlockedApp> getSystemApps() {
        checkInitialized();
        return database.getSystemApps();
    }

    public static String prefixStorageKey(String key) {
        return "com.telnolin.android.appblocking." + key;
    }

    /**
     * Blocks Applications launches if the screen closes ({@code blockApps = true}) or
     * allows Applications launches if the screen closes ({@code blockApps = false})
     *
     * @param blockApps {@code true} if you want to Block screen launches if
     *               the screen closes, {@code false} otherwise.
     */
    public static void blockAppsAfterScreenIsOff(boolean blockApps) {
        checkInitialized();
        blockAppsIfScreenIsOffKey.set(context, blockApps);
    }

    /** Return Home Application Package.
     *
     * @return {@link String} containing Home Application Package
     */
    public static String getHomePackageName() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // Resolves the current home app on every call. isUnprotectedApp calls this for every
        // launch it checks.
        return context.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
    }

    /**
     * Returns all apps stored in the database.
     *
     * @return {@link List} of all {@link BlockedApp} instances
     */
    public static List<BlockedApp> getAllApps() {
        checkInitialized();
        return database.getAllApps();
    }

    /**
     * Launches of these packages never count as trackable. contains matches exactly and is
     * case-sensitive, unlike the other checks.
     */
    public static List<String> defaultUnblockedPackages = new ArrayList<String>() {{
        add("android");
        add("com.android.documentsui");
        add("com.huawei.android.internal.app");
    }};

    /** Removes the app from the database if it is no longer installed.
     *
     * @param app app to check
     */
    public static void removeIfUninstalled(final BlockedApp app) {
        // getPackageInfo throws NameNotFoundException only for a package that is not installed,
        // and only then is the entry removed.
        try {
            context.getPackageManager().getPackageInfo(app.getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            database.removeApp(app.getAppPackageName());
        }
    }

    /**
     * Checks if the application specified by it's package name should still be locked
     *
     * @return Returns true if application shouldn't be unlocked. False otherwise.
     */
    public static boolean isAppStillLocked(String appPackageName) {
        // Locked in the database and not the one package held in unlockedAppKey. The comparison
        // ignores case.
        return (database.isAppLocked(appPackageName)
                && !unlockedAppKey.get(context).equalsIgnoreCase(appPackageName));
    }

    /**
     * Checks if the application is blocklisted or white listed
     *
     * @return Returns true if application is not white listed or blocklisted
     */
    public static boolean isUnprotectedApp(String appPackageName) {
        // Trackable means not locked, not in the default list, not the home app, not this app and
        // not the temporarily unlocked app. launchListener clears the unlock when such an app
        // comes to the front.
        return (!database.isAppLocked(appPackageName)
                && !defaultUnblockedPackages.contains(appPackageName)
                && !appPackageName.equalsIgnoreCase(getHomePackageName())
                && !appPackageName.equalsIgnoreCase(context.getApplicationInfo().packageName)
                && !unlockedAppKey.get(context).equalsIgnoreCase(appPackageName));
    }

    public static boolean isLessThan(int lhs, int rhs) {
        return lhs < rhs;
    }

    public static boolean isGreaterThan(int lhs, int rhs) {
        return lhs > rhs;
    }

    /**
     * Sync all installed apps and apps present in the Database.
     */
    public static void syncAppsWithInstalled() {
        // Both passes always run, since equal counts can still hide one app removed and another
        // installed.
        final List<ResolveInfo> installedApps = IkarusInstalledAppsRetriever.retrieveInstalledAppsInfo(context);
        final List<BlockedApp> blockedApps = database.getAllApps();
        //adding missing
        for (ResolveInfo installedApp : installedApps) {
            addMissingAppToDatabase(installedApp);
        }
        //removing uninstall apps
        for (BlockedApp blockedApp : blockedApps) {
            removeIfUninstalled(blockedApp);
        }
    }

    /**
     * Unblocks all installed apps and clears the saved password.
     */
    public static void resetAppBlocking() {
        // Unlocks only packages the retriever reports as installed, then clears the password.
        // There is no initialization check here.
        List<ResolveInfo> installedApps = IkarusInstalledAppsRetriever.retrieveInstalledAppsInfo(context);
        for(ResolveInfo installedApp : installedApps) {
            database.setAppLocked(installedApp.activityInfo.packageName, false);
        }
        IkarusAppBlockerPassword.clearPassword(context);
    }

    /**
     * Sets the provided apps as blocked.
     *
     * Does nothing if the collection contains this application's own package.
     *
     * @param appPackages {@link Collection} of {@link String} containing the packages
     *                       of the apps to be locked.
     */
    public static void setAppsToBeBlocked(Collection<String> appPackages) {
        // If the collection holds this app's own package, nothing is locked at all, not even the
        // other packages.
        checkInitialized();
        if (appPackages == null) {
            throw new NullPointerException ("packageNames cannot be null");
        }
        synchronized (lock) {
            if (appPackages.contains(context.getPackageName())) {
                Log.e("Attempt to block oneself detected!");
                return;
            }
            for (String appPackage : appPackages) {
                database.setAppLocked(appPackage, true);
            }
        }
    }

    /**
     * Returns false if the app is not locked in the database or the password does not match. In
     * screen-off mode the unlock is stored per app; otherwise it replaces the single
     * unlockedAppKey slot.
     */
    public static boolean unlockAppByPassword(String password, String appPackageName) {
        checkInitialized();
        if (appPackageName == null) {
            throw new NullPointerException("packageName cannot be null");
        }
        // Empty names are rejected separately from null, with a different exception.
        if (appPackageName.equals("")) {
            throw new IkarusAppBlockerIllegalPackageNameException("Empty package name not allowed");
        }

        if (database.isAppLocked(appPackageName)
                && IkarusAppBlockerPassword.isPasswordCorrect(password, context)) {
            if (isAppBlockedAfterScreenTurnsOff()) {
                database.markUnlockedByUser(appPackageName);
            } else {
                unlockedAppKey.set(context, appPackageName);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the provided apps as unblocked.
     *
     * Does nothing if the collection contains this application's own package.
     *
     * @param appPackages {@link Collection} of {@link String} containing the packages
     *                       of the {@link BlockedApp}s to be unlocked.
     */
    public static void setAppsToBeUnblocked(Collection<String> appPackages) {
        // If the collection holds this app's own package, nothing is unlocked, not even the other
        // packages.
        checkInitialized();
        if (appPackages == null) {
            throw new NullPointerException("packageName cannot be null");
        }
        synchronized (lock) {
            if (appPackages.contains(context.getPackageName())) {
                Log.e("Attempt to unblock oneself detected!");
                return;
            }
            for (String appPackage : appPackages) {
                database.setAppLocked(appPackage, false);
            }
        }
    }


    /**
     * Initializes the Ikarus Application Blocking Framework. This is required to use the Ikarus
     * Application Blocking Framework.
     *
     * @param context Used for interacting with system services. Cannot be null.
     * @param blockScreen Will be launched to block the screen.
     * @param notification Notification for the foreground service.
     * @param foregroundServiceId Id for blocker foreground service.
     * @param channelId Id of the channel for the Notification to be created.
     * @param channelName User visible name of the channel for the Notification to be created.
     */
    public static void initialize(Context context, Class<? extends Activity> blockScreen, Notification notification, int foregroundServiceId, String channelId, String channelName) {
        // Polls on the main looper.
        initialize(context, blockScreen, new Handler(Looper.getMainLooper()), notification, foregroundServiceId, channelId, channelName);
    }

    /**
     * Initializes the Ikarus Application Blocking Framework. This is required to use the Ikarus
     * Application Blocking Framework.
     *
     * This method allows setting the {@link Handler} on which the foreground app is polled.
     *
     * @param context Must not be null.
     * @param blockScreen Will be launched to block the screen.
     * @param handler The foreground app is polled on the provided {@link Handler}. Must not be null.
     * @param notification Notification for the foreground service.
     * @param foregroundServiceId Id for blocker foreground service.
     * @param channelId Id of the channel for the Notification to be created.
     * @param channelName User visible name of the channel for the Notification to be created.
     */
    public static void initialize(Context context, Class<? extends Activity> blockScreen, Handler handler, Notification notification, int foregroundServiceId, String channelId, String channelName) {
        if (context == null) {
            throw new NullPointerException ("context cannot be null");
        }

        // A second call is ignored with a warning, even when its arguments differ.
        synchronized (lock) {
            if (blockScreenActivity != null) {
                Log.w("Already initialized");
                return;
            }
            // context and database must be set before onScreenOff and syncAppsWithInstalled below,
            // which both use them.
            IkarusAppBlocker.context = context;
            blockScreenActivity = blockScreen;
            database = new BlockedAppDatabase(IkarusAppBlocker.context);
            // Drops any unlock that is still stored.
            unlockedAppKey.set(IkarusAppBlocker.context, "");

            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.getApplicationContext().registerReceiver(new PackageUpdateBroadcastReceiver(), filter);
            context.getApplicationContext().registerReceiver(new DeviceLockBroadcastReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));

            IkarusAppLaunchDetector.initialize(IkarusAppBlocker.context, handler, notification, foregroundServiceId, channelId, channelName);
            // Every app starts locked after initialization.
            onScreenOff();
            syncAppsWithInstalled();
        }
    }

    /**
     * There is no initialization check, and the screen-off receiver calls this directly. database
     * must already be set.
     */
    public static void onScreenOff() {
        database.lockAllApps();
    }

    /**
     * Starts the blocking.
     */
    public static void start() {
        checkInitialized();
        // start and stop register and remove the same single listener instance.
        IkarusAppLaunchDetector.registerListener(launchListener);
    }

    /**
     * Stops the blocking.
     */
    public static void stop() {
        checkInitialized();
        IkarusAppLaunchDetector.unregisterListener(launchListener);
    }

    public final static IkarusAppLaunchDetector.Listener launchListener = new IkarusAppLaunchDetector.Listener() {

        @Override
        public void onAppLaunched(String packageName) {
            // Runs on the polling handler and takes the blocker lock, so it cannot interleave with
            // setAppsToBeBlocked or setAppsToBeUnblocked.
            synchronized (getLock()) {
                Log.i(packageName);

                if (isAppBlocked(packageName)) {
                    Log.i("Blocking app: " + packageName);

                    showNewActivity(packageName);
                } else if (isTrackableApp(packageName)) {
                    // Leaving for an ordinary app ends the temporary unlock, so returning to the
                    // unlocked app blocks it again.
                    unlockedAppKey.set(getContext(), "");
                }
            }
        }

        @Override
        public void onUsageStatsPermissionNotGranted() {
        }

        @Override
        public void onAppIsNotDisplayedOverOtherApps() {
        }
    };

    public static void showNewActivity(final String appPackageName) {
        // Posts to the main looper because onAppLaunched may run on another handler's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), getBlockScreenActivity());
                // NEW_TASK is needed because the context is not an Activity. CLEAR_TASK and
                // CLEAR_TOP replace any block screen already showing.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("blockedAppPackageName", appPackageName);
                getContext().startActivity(intent);
            }
        });
    }
}
