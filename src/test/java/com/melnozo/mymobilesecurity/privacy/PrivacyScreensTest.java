/*
 * Robolectric tests for the privacy screens. start stores an accepted EULA and a licence of the
 * given type, initialises the app and installs three fake packages with granted permissions. Each
 * test then builds one activity after another from the intent the previous screen recorded. The
 * premium test follows the contacts count into the app list, the tracker's detail page, a report
 * posted to a local BackendServer and the uninstall flow. Another test checks that counts refresh
 * on resume, and the free-licence test expects the upgrade dialog instead of the next screen.
 * Helpers flatten view text with " / " and poll the main looper until asynchronous work finishes.
 */
package com.melnozo.mymobilesecurity.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.AntiVirusScanOptionActivity;
import com.melnozo.mymobilesecurity.activity.AppDetailActivity;
import com.melnozo.mymobilesecurity.activity.PrivacyControlActivity;
import com.melnozo.mymobilesecurity.activity.PrivacyControlAppsList;
import com.melnozo.mymobilesecurity.activity.ReportAppActivity;
import com.melnozo.mymobilesecurity.activity.ScanReportActivity;
import com.melnozo.mymobilesecurity.activity.UninstallApplicationActivity;
import com.melnozo.mymobilesecurity.application.BaseApp;
import com.melnozo.mymobilesecurity.model.License;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** J22: privacy counts, app list, app detail, uninstall and report; premium screens for a free licence. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyScreensTest {
    /**
     * Robolectric's application for this test. start casts it to BaseApp, so that cast succeeds
     * only if the test application is a BaseApp.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the stored state every test needs before any activity is built: EULA accepted, a
     * licence of the given type, the recreated flag cleared, and initIkarus run after the licence
     * is saved. It then installs the three packages whose permissions produce the counts asserted
     * below.
     */
    private void start(int licenceType) {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app);
        LicensePreferencesHelper.getInstance(app).saveEULAChoice(true);
        LicensePreferencesHelper.getInstance(app).saveLicense(new License(0, "SERIAL", licenceType, 0));
        GeneralPreferencesHelper.getInstance(app).setAppRecreated(false);
        ((BaseApp) app).initIkarus();
        // The tracker asks for permissions in every category: READ_CONTACTS for contacts, READ_SMS
        // and SEND_SMS for messages, fine location, phone state, camera and audio. The messages
        // count still reads "1 apps", so one app is counted once however many of a category's
        // permissions it holds.
        install("com.example.tracker", Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A second READ_CONTACTS holder, which makes the contacts count 2 while every other
        // category stays at 1.
        install("com.example.contacts", Manifest.permission.READ_CONTACTS);
        // Requests nothing, so it must appear in no category count or list.
        install("com.example.calculator");
    }

    @Test
    public void j22CountsListDetailUninstallAndReport() throws Exception {
        start(License.TYPE_PREMIUM);
        PrivacyControlActivity privacy = Robolectric.buildActivity(PrivacyControlActivity.class).setup().get();
        // The counts fill in asynchronously. The test waits until the contacts line no longer ends
        // with "...", and only then reads all four lines.
        waitFor(() -> !text(privacy, R.id.privacy_control_contacts).endsWith("..."));
        // text joins the view's two lines with " / ", so the title "Contacts" and the count line
        // compare as one string.
        assertEquals("Contacts / 2 apps can access your contacts", text(privacy, R.id.privacy_control_contacts));
        assertEquals("Messages / 1 apps can access your messages", text(privacy, R.id.privacy_control_messages));
        assertEquals("Location / 1 apps can access your location", text(privacy, R.id.privacy_control_location));
        assertEquals("Device information / 1 apps can access your device information", text(privacy, R.id.privacy_control_device_info));

        privacy.findViewById(R.id.privacy_control_contacts).performClick();
        // The click only records an intent in the shadow. The list screen is built from that
        // intent, so its extras reach the new activity as they would on a device.
        PrivacyControlAppsList list = Robolectric.buildActivity(PrivacyControlAppsList.class,
                shadowOf(privacy).getNextStartedActivity()).setup().get();
        ListView apps = list.findViewById(R.id.app_list);
        waitFor(() -> apps.getAdapter() != null);
        assertEquals("Access to contacts / 2 apps can access your contacts", text(list, R.id.privacy_control_head));
        // The list holds exactly the two contacts holders: the contacts app first, rated Safe, and
        // the tracker second, rated Unsafe.
        assertEquals("com.example.contacts / Safe", row(apps, 0));
        assertEquals("com.example.tracker / Unsafe", row(apps, 1));

        // Clicks the tracker's row with a freshly inflated row view for position 1 and id 0, which
        // opens its detail screen.
        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 0);
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The second line comes from the versionName "2.1" that install sets.
        assertEquals("com.example.tracker / Version 2.1", text(detail, R.id.app_name));
        // All four permission markers are visible because the tracker holds a permission in each
        // category.
        for (int permission : new int[] {R.id.contact_permission, R.id.message_permission, R.id.location_permission, R.id.device_info_permission}) {
            assertEquals(View.VISIBLE, detail.findViewById(permission).getVisibility());
        }

        // The backend runs only around the report. The finally block stops it even when an
        // assertion in between fails.
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            detail.findViewById(R.id.btn_report_app).performClick();
            ReportAppActivity report = Robolectric.buildActivity(ReportAppActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            ListView reasons = report.findViewById(R.id.question_list);
            // Selects positions 1 and 4. The expected flags show position 1 maps to
            // CannotUninstall and position 4 to OtherReason, the second and fifth of the five
            // fields checked below.
            for (int reason : new int[] {1, 4}) {
                reasons.performItemClick(reasons.getAdapter().getView(reason, null, reasons), reason, reasons.getItemIdAtPosition(reason));
            }
            report.findViewById(R.id.btn_report).performClick();
            // Waiting for the report screen to finish makes sure the request was sent before
            // get(0) reads the first recorded one.
            waitFor(report::isFinishing);
            Map<String, String> sent = backend.getRequests("/mms/reportapp").get(0);
            assertEquals("com.example.tracker", sent.get("PackageName"));
            assertEquals("2", sent.get("Version"));
            assertEquals(Arrays.asList("false", "true", "false", "false", "true"), Arrays.asList(sent.get("InstallAnother"),
                    sent.get("CannotUninstall"), sent.get("MaliciousPlugins"), sent.get("MaliciousBilling"), sent.get("OtherReason")));
        } finally {
            backend.stop();
        }

        // The uninstall screen is started for a result, so it is read with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        detail.findViewById(R.id.btn_uninstall).performClick();
        ActivityController<UninstallApplicationActivity> uninstall = Robolectric.buildActivity(UninstallApplicationActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup();
        uninstall.get().findViewById(R.id.ok_button).performClick();
        // Confirming starts the system's ACTION_DELETE for a result. The data URI's
        // scheme-specific part is the package name, for example "com.example.tracker".
        Intent delete = shadowOf(uninstall.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("com.example.tracker", delete.getData().getSchemeSpecificPart());
        // Removes the package as a finished system uninstall would. The pause, stop, restart and
        // resume cycle returns to the screen, which then finishes because the package is gone.
        shadowOf(app.getPackageManager()).deletePackage("com.example.tracker");
        uninstall.pause().stop().restart().resume();
        assertTrue(uninstall.get().isFinishing());
    }

    /** A category that counted no apps opens once an app gains its access and the screen resumes. */
    @Test
    public void categoryWithoutAppsOpensAfterAnAppGainsItsAccess() throws Exception {
        start(License.TYPE_PREMIUM);
        // Without the tracker only the contacts app is left, so the messages category counts zero
        // apps.
        shadowOf(app.getPackageManager()).deletePackage("com.example.tracker");
        ActivityController<PrivacyControlActivity> privacy = Robolectric.buildActivity(PrivacyControlActivity.class).setup();
        waitFor(() -> text(privacy.get(), R.id.privacy_control_messages).equals("Messages / No apps have this access"));
        // The new SMS reader is installed while the screen is paused. Only the recount on resume
        // can pick it up.
        privacy.pause();
        install("com.example.sms", Manifest.permission.READ_SMS);
        privacy.resume();
        waitFor(() -> text(privacy.get(), R.id.privacy_control_messages).equals("Messages / 1 apps can access your messages"));
        privacy.get().findViewById(R.id.privacy_control_messages).performClick();
        // With one app counted, the messages line now opens the app list.
        assertEquals(PrivacyControlAppsList.class.getName(),
                shadowOf(privacy.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Privacy lists, custom scan and the report of a safe device are premium screens. */
    @Test
    public void freeLicenceGetsTheUpgradePromptInstead() throws Exception {
        // Same packages as above, but with a free licence.
        start(License.TYPE_FREE);
        PrivacyControlActivity privacy = Robolectric.buildActivity(PrivacyControlActivity.class).setup().get();
        waitFor(() -> !text(privacy, R.id.privacy_control_contacts).endsWith("..."));
        privacy.findViewById(R.id.privacy_control_contacts).performClick();
        assertUpgradePrompt(privacy);

        // A second premium entry point: the custom scan option on the scan options screen.
        AntiVirusScanOptionActivity options = Robolectric.buildActivity(AntiVirusScanOptionActivity.class).setup().get();
        options.findViewById(R.id.custom_scan).performClick();
        assertUpgradePrompt(options);

        // The scan report screen finishes on creation under a free licence.
        assertTrue(Robolectric.buildActivity(ScanReportActivity.class).setup().get().isFinishing());
    }

    /**
     * Runs 100 ms of main-looper work so the click's posted handling completes. The prompt counts
     * as shown when no activity was started and the latest dialog carries the licence reminder
     * text.
     */
    private void assertUpgradePrompt(Activity screen) {
        idle(100);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(app.getString(R.string.license_expire_reminder_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Inflates a fresh row for the position and reads its checkedTextView, flattening line breaks
     * the same way text does.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.checkedTextView)).getText()
                .toString().replace("\n", " / ");
    }

    /**
     * Registers a fake package whose permissions are all granted. The flags array must be as long
     * as requestedPermissions, and each entry is filled with REQUESTED_PERMISSION_GRANTED.
     * versionName is always "2.1".
     */
    private void install(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.dataDir = "/data/data/" + packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // the permissions as the platform declares them
        for (String permission : permissions) {
            // READ_CONTACTS is added again when a second package requests it, so the same
            // declaration can be registered twice.
            PermissionInfo declared = new PermissionInfo();
            declared.name = permission;
            declared.packageName = "android";
            shadowOf(app.getPackageManager()).addPermissionInfo(declared);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().replace("\n", " / ");
    }

    /**
     * Advances the main looper's clock by the given time and runs whatever becomes due. Background
     * threads are not affected.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls for up to 10 s of real time. Each round runs 10 ms of main-looper work, checks the
     * condition and sleeps 5 ms so background threads can progress. It fails with "timed out" if
     * the condition never holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle(10);
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }
}
