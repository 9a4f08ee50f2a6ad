package com.telnolin.android.appblocking;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.IkarusPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import unnamed.AppPermissions;

/**
 * The service only hosts the foreground notification. Foreground polling runs on the static
 * handler scheduled in initialize.
 */
@ClassEncryption
@StringEncryption
public final class IkarusAppLaunchDetector extends Service {

    public static final String START_FOREGROUND = "com.telnolin.android.appblocking.IkarusAppLauncherService.START_FOREGROUND";
    public static final String STOP_FOREGROUND = "com.telnolin.android.appblocking.IkarusAppLauncherService.STOP_FOREGROUND";

    /** Listener to receive callbacks when an app is launched.
     *
     */
    public interface Listener {

        /** Called when app is launched.
         *
         * @param packageName  Android package name of the launched app, e.g., com.telnolin.android.appblocking
         */
        void onAppLaunched(String packageName);

        /**
         * This gets called when {@link UsageStatsManager} is being used for getting the currently running app
         * and the user has not allowed access to usage statistics.
         */
        void onUsageStatsPermissionNotGranted();

        /**
         * This gets called when the Ikarus Application Blocking doesn't have the permission to display a blocking
         * screen over other apps. This only happens on Android Marshmallow and above.
         */
        void onAppIsNotDisplayedOverOtherApps();
    }

    /**
     * A non-null handler is what checkInitialized treats as "initialized". It is set once under
     * lock.
     */
    public static Handler handler;
    public static final Object lock = new Object();

    /*
     * iterate collection safely and immutable in order to avoid errors or overhead in case of
     * changes i.e. addition or removal
     */
    public static final SafeListenerCollection<Listener> listeners = SafeListenerCollection.newInstance();
    public static SafeListenerCollection getListeners() { return listeners; }

    public static void checkInitialized() {
        synchronized (lock) {
            if (handler == null) {
                throw new IkarusAppLaunchDetectorNotInitializedException();
            }
        }
    }

    /*
     * Create the channel. Note that channel will not be created if the channel id is null or already present
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName) {
        // Channels exist only from Android O. A null channelId skips creation, and an existing
        // channel is kept as it is, so a new name is not applied.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId != null) {
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager.getNotificationChannel(channelId) == null) {
                mNotificationManager.createNotificationChannel(chan);
            }
        }
    }

    public static String[] getLastUsedApp(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Service.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();

        // Looks back 5 seconds (1000 * 5 = 5000 ms). If no app was used in that window, the result
        // is null.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,  time - 1000 * 5,  time);

        if (stats != null) {
            for (UsageStats usageStats : stats) {
                // Keyed by last-used time. Entries with equal times overwrite each other, and
                // lastKey below picks the most recent one.
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!mySortedMap.isEmpty()) {
                return new String[]{ mySortedMap.get( mySortedMap.lastKey() ).getPackageName() };
            }
        }
        return null;
    }

    /**
     * Returns an empty array when usage access or, from M on, overlay permission is missing.
     * Listeners are notified on every poll, so every 250 ms.
     */
    public static String[] getUsageStatsApps(final Context context) {
        // on API lower than 21 this methods is replaced
        if (!AppPermissions.hasUsageStatsPermission(context)) {
            listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
                @Override
                public void doRun(Listener listener) {
                    listener.onUsageStatsPermissionNotGranted();
                }
            });
        } else if (!(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || AppPermissions.canDrawOverOtherApps(context))) {
            listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
                @Override
                public void doRun(Listener listener) {
                    listener.onAppIsNotDisplayedOverOtherApps();
                }
            });
        } else {
            String[] lastApp = getLastUsedApp(context);
            if (lastApp != null) {
                return lastApp;
            }
        }
        return new String[] {};
    }

    public static String[] getForegroundApps(Context context) {
        return getForegroundPackages(context);
    }

    public static String[] getForegroundPackages(Context context) {
        String[] foregroundPackages;
        // Before Lollipop, the top task is used when GET_TASKS is held. From Lollipop on, usage
        // stats are used. Otherwise foreground processes are used.
        if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) && (IkarusPermissionChecker.hasOwnAppPermission(context, "android.permission.GET_TASKS"))) {
            foregroundPackages = getTopTaskPackage(context);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            foregroundPackages = getUsageStatsApps(context);
        } else { // Fallback for pre-Lollipop devices without GET_TASKS (deprecated API)
            foregroundPackages = getRunningAppsPackages(context);
        }
        return foregroundPackages;
    }

    @SuppressWarnings("deprecation")
    public static String[] getRunningAppsPackages(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        Set<String> foregroundPackages = new HashSet<>();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcesses) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                foregroundPackages.addAll(Arrays.asList(appProcessInfo.pkgList));
            }
        }
        // The set drops packages shared by several processes; its order is unspecified.
        return foregroundPackages.toArray(new String[foregroundPackages.size()]);
    }

    /**
     * Get the name of the package of the top running task.
     *
     * @param context Must not be null. Will be used for getting the service {@link android.content.Context#ACTIVITY_SERVICE}.
     *
     * @return An array holding the package name of the top activity.
     */
    public static String[] getTopTaskPackage(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the first entry of the one-entry list of running tasks.
        ComponentName componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;
        return new String[] { componentInfo.getPackageName() };
    }

    /**
     * A second call is ignored with a warning. Nothing is scheduled again and no new service is
     * started.
     */
    public static void initialize(final Context context, Handler handler, Notification notification, int foregroundServiceId, String channelId, String channelName) {
        if (context == null) {
            throw new NullPointerException ("context cannot be null");
        }
        if (handler == null) {
            throw new NullPointerException ("handler cannot be null");
        }

        synchronized (lock) {
            if (IkarusAppLaunchDetector.handler != null) {
                Log.w("Already initialized");
                return;
            }
            IkarusAppLaunchDetector.handler = handler;
        }

        AppPermissions.initialize(context);
        Log.i("Service created");

        final Handler currentHandler;
        synchronized (lock) {
            if (IkarusAppLaunchDetector.handler == null) {
                Log.e("No handler set. Did you start the service manually rather than calling initialize?");
                return;
            }
            currentHandler = IkarusAppLaunchDetector.handler;
        }
        // Holds the previous poll's packages. A listener fires only for a package absent from it,
        // so an app that stays in front is reported once. For example, polls [a], [a], [b] report
        // a once and b once.
        final Collection lastLaunched = new ArrayList();
        currentHandler.post(new Runnable() {
            @Override
            public void run() { // Runs on the given handler and reschedules itself
                String[] packageNames = IkarusAppLaunchDetector.getForegroundApps(context.getApplicationContext());
                if (packageNames != null) {
                    for (final String packageName : packageNames) {
                        if (!lastLaunched.contains(packageName)) {
                            if (packageName == null) {
                                Log.w("App was launched but package name is null");
                                continue;
                            }
                            if (packageName.equals("")) {
                                Log.w("App was launched but package name is empty");
                                continue;
                            }

                            getListeners().iterate(new SafeListenerCollection.ListenerTask<Listener>() {
                                @Override
                                public void doRun(Listener listener) {
                                    listener.onAppLaunched(packageName);
                                }
                            });
                        }
                    }
                    // Store new ones to list
                    lastLaunched.clear();
                    // Replaced on every poll. An app that leaves and returns, or comes back after
                    // an empty poll, is reported again.
                    Collections.addAll(lastLaunched, packageNames);
                }
                // Reschedules itself every 250 ms, as registerListener documents.
                currentHandler.postDelayed(this, 250);
            }
        });
        // The service is started after polling is scheduled. Polling does not depend on it.
        startDetectorService(context, channelId, channelName, notification, foregroundServiceId);
    }

    public static void startDetectorService(Context context, String channelId, String channelName, Notification notification, int foregroundServiceId) {
        Intent intent = new Intent(context, IkarusAppLaunchDetector.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context, channelId, channelName);
            // startForegroundService expects the service to call startForeground. onStartCommand
            // does that for this action, using the two extras set below.
            // Without a notification startForeground cannot be called, so the service is not
            // started.
            intent.setAction(START_FOREGROUND);
            if (notification != null) {
                intent.putExtra("NOTIFICATION", notification);
                intent.putExtra("FOREGROUND_SERVICE_ID", foregroundServiceId);
                context.startForegroundService(intent);
            }
        } else {
            // Before O a plain start with no action is used, so onStartCommand falls through to
            // the default.
            ComponentName cn = context.startService(new Intent(context, IkarusAppLaunchDetector.class));
            if(cn == null){
                Log.e("Could not start service " + IkarusAppLaunchDetector.class.getName());
            }
        }
    }

    /**
     * Registers the given {@link IkarusAppLaunchDetector.Listener} to be triggered on app launches.
     *
     * The foreground app is polled every 250 milliseconds.
     * {@link Listener#onAppLaunched(String)} will *not* be triggered in case of the same app being found as before.
     *
     * @param listener This gets triggered on every different app launch. Must not be null.
     */
    public static void registerListener(IkarusAppLaunchDetector.Listener listener) {
        checkInitialized();
        if (listener == null) {
            throw new NullPointerException ("listener cannot be null");
        }
        listeners.add(listener);
    }

    /**
     * Removes a listener from the IkarusAppLaunchDetector instance list of the currently
     * registered listeners.
     *
     * @param listener Listener to be removed
     */
    public static void unregisterListener(IkarusAppLaunchDetector.Listener listener) {
        checkInitialized();
        if (listener == null) {
            throw new NullPointerException ("listener cannot be null");
        }
        listeners.remove(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra keys must match those written by startDetectorService. If the id extra is
        // missing, getInt gives 0.
        if (intent != null && START_FOREGROUND.equals(intent.getAction())) {
            // Retrieve notification, start foreground and return sticky
            Bundle extras = intent.getExtras();
            Notification notification = (Notification) extras.get("NOTIFICATION");
            startForeground(extras.getInt("FOREGROUND_SERVICE_ID"), notification);
            Log.i("IkarusMalwareDetectionService started in foreground");
            return Service.START_STICKY;
        } else if (intent != null && STOP_FOREGROUND.equals(intent.getAction())) {
            Log.i("Stopping IkarusMalwareDetectionService in foreground");
            // Removes the notification and stops the service. Polling on the handler is not
            // affected.
            stopForeground(true);
            stopSelf();
            return Service.START_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
