/*
 * Robolectric tests for the app blocker. setUp registers three launchable activities, grants usage
 * access and overlay drawing, initialises the blocker with Activity as the block screen, and marks
 * one app as blocked. bringToFront fakes a usage-stats entry and advances the main looper so the
 * launch detector sees it. Tests then read the started activities to see whether the block screen
 * opened. The blocker keeps static state, which setUp and restart reset before initialize is
 * called again.
 */
package com.telnolin.android.appblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Collections;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppBlockerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Adds packageName.Main with a MAIN filter plus the given categories. start lists two apps, so
     * of the three set-up activities the HOME launcher is not among them.
     */
    private void installActivity(String packageName, String... categories) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories) {
            filter.addCategory(category);
        }
        packages.addIntentFilterForActivity(activity, filter);
    }

    /** The user brings an app to the front, as usage statistics report it. */
    private void bringToFront(String packageName, long time) {
        // Each call adds a daily entry covering all time, with a larger lastTimeUsed (1000, then
        // 2000) than the last. The main looper then runs 300 ms so posted work, such as the
        // detector's checks, happens before the test looks at started activities.
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(time).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Before
    public void setUp() {
        // Static fields outlive a single test, so they are cleared before initialize runs again.
        IkarusAppBlocker.blockScreenActivity = null;
        IkarusAppLaunchDetector.handler = null;
        installActivity("com.example.launcher", Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
        installActivity("com.example.bank", Intent.CATEGORY_LAUNCHER);
        installActivity("com.example.game", Intent.CATEGORY_LAUNCHER);
        // The user granted usage access and drawing over other apps in the system settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);

        // Blocks with the plain Activity class, so the test only checks the intent's class name
        // and extra. The 7 and the two strings are passed as given.
        IkarusAppBlocker.initialize(app, Activity.class, new Notification.Builder(app, "blocker").build(), 7,
                "blocker", "App blocking");
        IkarusAppBlocker.setAppsToBeBlocked(Collections.singleton("com.example.bank"));
    }

    @Test
    public void aLockedAppIsBlockedWhenItStartsAndAnUnlockedAppPasses() {
        IkarusAppBlocker.start();
        assertEquals(2, IkarusAppBlocker.getAllApps().size());

        bringToFront("com.example.bank", 1000);
        // Bringing the blocked bank app to the front starts the block screen, with the package
        // name under the blocker's extra key.
        Intent blockScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), blockScreen.getComponent().getClassName());
        assertEquals("com.example.bank", blockScreen.getStringExtra(IkarusAppBlocker.getBlockScreenActivityIntentExtraKey()));

        bringToFront("com.example.game", 2000);
        // The game is not on the blocked set, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAppUnlockedByPasswordStaysOpenUntilTheScreenGoesOff() {
        IkarusAppBlockerPassword.savePasswordForUnlock("1234", app);
        IkarusAppBlocker.blockAppsAfterScreenIsOff(true);
        // A wrong password fails, and the right password fails for an app that is not blocked.
        // Neither unlocks the bank app.
        assertFalse(IkarusAppBlocker.unlockAppByPassword("9999", "com.example.bank"));
        assertFalse(IkarusAppBlocker.unlockAppByPassword("1234", "com.example.game"));
        assertTrue(IkarusAppBlocker.isAppBlocked("com.example.bank"));

        assertTrue(IkarusAppBlocker.unlockAppByPassword("1234", "com.example.bank"));
        assertFalse(IkarusAppBlocker.isAppBlocked("com.example.bank"));

        // The device is made non-interactive before SCREEN_OFF is delivered. Because blocking
        // after screen-off was switched on, the unlocked bank app is blocked again.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IkarusAppBlocker.isAppBlocked("com.example.bank"));
    }

    @Test
    public void anAppInstalledLaterCanBeBlockedAndARemovedAppLeavesTheList() {
        IkarusAppBlocker.start();
        installActivity("com.example.mail", Intent.CATEGORY_LAUNCHER);
        // The added package is announced with a package: URI, so the blocker picks it up without a
        // restart and it can be blocked at once.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        shadowOf(Looper.getMainLooper()).idle();
        IkarusAppBlocker.setAppsToBeBlocked(Collections.singleton("com.example.mail"));

        bringToFront("com.example.mail", 1000);
        assertEquals("com.example.mail", shadowOf(app).getNextStartedActivity()
                .getStringExtra(IkarusAppBlocker.getBlockScreenActivityIntentExtraKey()));

        // Removing the package and broadcasting PACKAGE_REMOVED shrinks the list back to the two
        // apps from setUp.
        shadowOf(app.getPackageManager()).removePackage("com.example.mail");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, IkarusAppBlocker.getAllApps().size());
    }

    /** The next start of the process: initialize runs again. */
    private void restart(Notification notification) {
        // Clears the same static fields as setUp and calls initialize again, as a new process
        // would.
        IkarusAppBlocker.blockScreenActivity = null;
        IkarusAppLaunchDetector.handler = null;
        IkarusAppBlocker.initialize(app, Activity.class, notification, 7, "blocker", "App blocking");
    }

    @Test
    public void appsSwappedWhileTheAppWasNotRunningAreSyncedAtTheNextStart() {
        // One app removed and one installed: the stored and installed counts stay equal.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.game", "com.example.game.Main"));
        shadowOf(app.getPackageManager()).removePackage("com.example.game");
        installActivity("com.example.mail", Intent.CATEGORY_LAUNCHER);
        restart(new Notification.Builder(app, "blocker").build());
        // The stored list now matches the installed apps even though the two counts stayed equal.
        assertEquals("[com.example.bank, com.example.mail]", IkarusAppBlocker.getAllApps().stream()
                .map(BlockedApp::getAppPackageName).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    public void aPollWithoutPackageNameDoesNotEndTheDetection() {
        IkarusAppBlocker.start();
        // An entry with an empty package name comes first. The bank app at 2000 must still open
        // the block screen, so that poll did not stop detection.
        bringToFront("", 1000);
        bringToFront("com.example.bank", 2000);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutNotificationNoForegroundServiceIsStartedThatCannotShowOne() {
        // Earlier service starts are cleared, so any started service comes from this initialize
        // call with a null notification.
        shadowOf(app).clearStartedServices();
        restart(null);
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // If a detector service was started, it is created and given a start command. The test
            // passes as long as this throws nothing.
            Robolectric.buildService(IkarusAppLaunchDetector.class, started).create().startCommand(0, 1);
        }
    }
}
