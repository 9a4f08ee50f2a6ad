/*
 * Checks the dashboard screen, its side menu and the status notification, starting from the stored
 * state that setUp writes for a finished onboarding. Time moves only when idle() advances the main
 * looper. slideIn() also draws frames, because the drawer moves only while it is drawn. The
 * notification test reads the posted notification's title back through title(), after each change
 * of scan state.
 */
package com.melnozo.mymobilesecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.application.BaseApp;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.NotificationController;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.state.ScanState;
import com.melnozo.mymobilesecurity.state.ScanStateHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J6 the dashboard and its side menu, J28 the status notification. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The application Robolectric creates for each test; all the preference helpers and
     * controllers are given this same context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The test's own stored state: a finished onboarding (EULA, PIN, reporting number). */
    @Before
    public void setUp() {
        // Play services availability is read first, on the main thread, before any screen reads
        // it.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app);
        LicensePreferencesHelper.getInstance(app).saveEULAChoice(true);
        ((BaseApp) app).initIkarus();
        // The PIN and the reporting number are written after the EULA choice and the engine setup,
        // as a completed registration leaves them.
        AntiTheftController.getInstance(app).savePassword("4711");
        AntiThiefPreferencesHelper.getInstance(app).saveReportingNumber("+436641234567");
        // Marks the splash as having run. Without this flag, BaseActivity screens finish and
        // restart from the splash, as OnboardingTest.baseActivityRestartsFromSplashOrStops shows.
        GeneralPreferencesHelper.getInstance(app).setAppRecreated(false);
    }

    @Test
    public void j6DashboardShowsStateAlertsAndSideMenu() {
        // No signature database is copied in this setup, and the dashboard shows the update prompt
        // and the download container. The alert row reports that anti-theft is off.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle(0);
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.update_database_text), text(activity, R.id.scan_board_message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_db_container).getVisibility());
        assertEquals(View.VISIBLE, activity.alertContainer.getVisibility());
        assertEquals(app.getString(R.string.anti_theft_off), activity.alertProtectionOff.getText().toString());

        // The toolbar item opens the drawer at the END edge. clickMenuItem returning true confirms
        // that the activity handled the click.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_open_dashboard));
        slideIn(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.END));
        // The two arrays are parallel: the entry at index i must start the screen at the same
        // index. getNextStartedActivity removes the intent it returns, so each assertion sees only
        // the screen started by its own click.
        int[] entries = {R.id.your_account, R.id.action_open_setting, R.id.help};
        Class<?>[] screens = {YourAccountActivity.class, SettingMenuActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.privacyControlSettingButton.performClick();
        assertEquals(PrivacyControlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j28StatusNotificationFollowsTheState() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationController controller = NotificationController.getInstance(app);
        // With no database installed, the first refresh posts the download-database title.
        controller.refreshNotificationStatus();
        assertEquals(app.getString(R.string.download_database_title), title(manager));

        ScanStateHolder.setScanState(ScanState.STOPPED);
        // Refreshing before 400 ms have passed would still post the old title, so the clock is
        // moved exactly to the end of the cache time.
        idle(400); // the state is cached for 400 ms
        controller.refreshNotificationStatus();
        assertEquals(app.getString(R.string.scan_user_canceled_text), title(manager));

        controller.enableNotification(false);
        // The shadow manager counts the notifications still posted, so 0 means that disabling
        // removed the status notification.
        assertEquals(0, shadowOf(manager).size());
    }

    /** The drawer moves while the screen is drawn, frame by frame. */
    private static void slideIn(DashboardActivity activity) {
        // The 320 x 470 canvas is only a drawing target. Sixty frames of 16 ms give the slide
        // about one second of looper time, at roughly 60 frames per second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static String title(NotificationManager manager) {
        // The notification is looked up under R.id.security_notification. If none was posted under
        // that id, the result is null and reading its extras throws.
        Notification notification = shadowOf(manager).getNotification(R.id.security_notification);
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(DashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task due by then; idle(0)
     * runs only the tasks that are already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
