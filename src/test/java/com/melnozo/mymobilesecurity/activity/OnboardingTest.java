/*
 * Runs the onboarding journeys from their first screens: splash, activation, licence agreement,
 * tutorial and registration. It also checks how SplashActivity and BaseActivity route by stored
 * state. A BackendServer is started in setUp and stopped in tearDown for every test, and tests
 * read the requests it recorded to see what the app sent. Screens are driven by clicking views and
 * dialog buttons, then idling the main looper. Services the app starts are taken from the shadow
 * application and run by hand with onHandleIntent. acceptEulaWithLicence() and splashHasRun()
 * write the state that a test would otherwise reach through earlier screens.
 */
package com.melnozo.mymobilesecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.application.BaseApp;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.intent.ActivationIntent;
import com.melnozo.mymobilesecurity.model.License;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.service.ActivationIntentService;
import com.melnozo.mymobilesecurity.service.RegisterIntentService;
import com.telnolin.android.theftprotection.IkarusAdminReceiver;
import com.telnolin.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.IkarusDeviceLocker;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import backend.BackendServer;

/** J1-J5 from their starts, and the routing rules of SplashActivity and BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates one instance per test method, so each test gets a fresh server and its own
     * request log.
     */
    private final BackendServer backend = new BackendServer();

    @Before
    public void setUp() throws Exception {
        // Play services caches its manifest value on the first read: read it on the main thread
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app);
        // The server is started after the Play services read and before any screen is built, so
        // every request a screen makes finds it running.
        backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void j1FreshInstallGoesToActivationAfterTwoSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started at once: the splash routes only after 2 s of looper time.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(2000);
        // The splash starts activation for a result, so the intent is read from the queue of
        // for-result starts.
        Intent next = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        // The expected order id depends on the build's is_production flag: "FREESERIAL" in
        // production builds, an empty string otherwise.
        String serial = app.getResources().getBoolean(R.bool.is_production) ? "FREESERIAL" : "";
        assertEquals(serial, ActivationIntent.getActivationOrderId(next));
    }

    @Test
    public void j2RefusedActivationShowsErrorAndRetryField() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2000);
        Intent start = shadowOf(splash).getNextStartedActivityForResult().intent;
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class, start).setup().get();
        // The confirmation dialog's positive button sends activation to ActivationIntentService,
        // which this test then runs synchronously on this thread. idle(0) delivers what the
        // service posted back to the screen.
        clickPositive();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ActivationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ActivationIntentService.class, service).create().get().onHandleIntent(service);
        idle(0);

        // The first recorded /mms/activate request must carry the order id the splash put into the
        // intent. The refusal then shows the failure container, the retry field and the invalid-id
        // hint, and stores no order id.
        assertEquals(ActivationIntent.getActivationOrderId(start), backend.getRequests("/mms/activate").get(0).get("OrderId"));
        assertEquals(View.VISIBLE, activity.failContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry).getVisibility());
        assertEquals(app.getString(R.string.activation_invalid_order_id), activity.orderNumberField.getHint().toString());
        assertFalse(activity.isFinishing());
        assertNull(LicensePreferencesHelper.getInstance(app).getProductOrderId());
    }

    @Test
    public void j3AcceptingEulaStoresItAndSetsUpTheSdk() {
        // Without the splash-run flag, the agreement screen would finish and restart from the
        // splash.
        splashHasRun();
        LicenseAgreementActivity activity = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        // Agreeing stores the EULA, enables the device locker's receiver component and initialises
        // the scanner and remote control. All of this is checked after idle(0).
        activity.findViewById(R.id.btn_agree_license).performClick();
        idle(0);

        assertTrue(LicensePreferencesHelper.getInstance(app).isEULAAccepted());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, IkarusDeviceLocker.Receiver.class)));
        assertTrue(AntiVirusController.getInstance(app).isIkarusInitialized());
        assertTrue(IkarusRemoteControl.initialized);
        // The confirmation's OK starts the tutorial and finishes the agreement screen.
        activity.findViewById(R.id.button_OK_agreement_accepted).performClick();
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void j4TutorialPagesLeadToRegistration() {
        splashHasRun();
        // The CallingActivity extra names the agreement screen; started from there, the tutorial's
        // done button leads to registration.
        Intent intent = new Intent(app, TutorialActivity.class)
                .putExtra("CallingActivity", LicenseAgreementActivity.class.getName());
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.tutorial_antivirus_title),
                ((TextView) activity.findViewById(R.id.tutorial_title)).getText().toString());
        // The done button is hidden on the first page. Pages 1 to 3 are selected in turn, with
        // idle(0) so the page-change callbacks run, and the button shows only on the last of the
        // four pages.
        assertEquals(View.INVISIBLE, activity.doneButton.getVisibility());
        for (int page = 1; page < 4; page++) {
            activity.viewPager.setCurrentItem(page);
            idle(0);
        }
        assertEquals(View.VISIBLE, activity.doneButton.getVisibility());
        activity.doneButton.performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j5RegistrationStoresPinAndNumberRegistersUserAndOpensDashboard() {
        // The licence must already be stored, as a granted activation leaves it, before
        // registration is built.
        acceptEulaWithLicence();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(activity, R.id.name, "Anna");
        fill(activity, R.id.email, "anna@example.org");
        fill(activity, R.id.new_anti_theft_password, "4711");
        fill(activity, R.id.repeat_password, "4711");
        // Step one: a name, an email and a four-digit PIN entered twice. Next saves the PIN.
        activity.findViewById(R.id.button_next).performClick();
        idle(0);
        assertTrue(AntiTheftController.getInstance(app).hasPassword());

        fill(activity, R.id.edt_country_code, "+43");
        // Step two joins country code and number, so "+43" and "6641234567" are stored as
        // "+436641234567".
        fill(activity, R.id.edt_reporting_number, "6641234567");
        activity.findViewById(R.id.btn_ok).performClick();
        idle(0);
        assertEquals("+436641234567", AntiThiefPreferencesHelper.getInstance(app).getReportingNumber());
        // Device admin is granted first, then the accessibility prompt is answered. Cancelling in
        // the accessibility settings still leads on to the dashboard.
        grantDeviceAdmin(activity);
        clickPositive(); // accessibility prompt
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());

        DashboardActivity dashboardActivity = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        // The dashboard starts several services; startedService skips the others until it finds
        // RegisterIntentService, which is then run on this thread.
        Intent register = startedService(RegisterIntentService.class);
        Robolectric.buildService(RegisterIntentService.class, register).create().get().onHandleIntent(register);
        // The first /mms/RegisterUser request carries the name and email entered in step one.
        Map<String, String> user = backend.getRequests("/mms/RegisterUser").get(0);
        assertEquals("anna@example.org", user.get("Email"));
        assertEquals("Anna", user.get("Name"));
        assertTrue(GeneralPreferencesHelper.getInstance(app).isUserRegistered());
        assertFalse(dashboardActivity.isFinishing());
        // opened again once registered: the administrator granted here stays
        Robolectric.buildActivity(RegisterActivity.class).setup();
        assertTrue(IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(app));
    }

    @Test
    public void j5ResumedStepTwoStillAsksForAccessibility() {
        acceptEulaWithLicence();
        // With the PIN already saved, registration opens at step two.
        AntiTheftController.getInstance(app).savePassword("4711");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(activity, R.id.edt_country_code, "+43");
        fill(activity, R.id.edt_reporting_number, "6641234567");
        activity.findViewById(R.id.btn_ok).performClick();
        idle(0);
        grantDeviceAdmin(activity);
        // After admin is granted, the screen stays open and still shows the accessibility prompt,
        // whose positive button opens the accessibility settings for a result.
        assertFalse(activity.isFinishing());
        clickPositive(); // accessibility prompt
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void j5BadInputIsRefusedWithItsMessage() {
        acceptEulaWithLicence();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View next = activity.findViewById(R.id.button_next);
        // Each click checks the rules in order and stops at the first failing field: an empty
        // name, then a PIN shorter than four digits ("123"), then a repeat that differs ("4712").
        next.performClick();
        assertError(activity, R.id.name, R.string.setup_device_enter_a_name);
        fill(activity, R.id.name, "Anna");
        fill(activity, R.id.email, "anna@example.org");
        fill(activity, R.id.new_anti_theft_password, "123");
        fill(activity, R.id.repeat_password, "123");
        next.performClick();
        assertError(activity, R.id.new_anti_theft_password, R.string.password_min_text);
        fill(activity, R.id.new_anti_theft_password, "4711");
        fill(activity, R.id.repeat_password, "4712");
        next.performClick();
        assertError(activity, R.id.repeat_password, R.string.password_mismatch);
        // None of the refused attempts saved a PIN.
        assertFalse(AntiTheftController.getInstance(app).hasPassword());

        fill(activity, R.id.repeat_password, "4711");
        next.performClick();
        idle(0);
        fill(activity, R.id.edt_country_code, "+1");
        fill(activity, R.id.edt_reporting_number, "0000000");
        activity.findViewById(R.id.btn_ok).performClick();
        // "+1" with "0000000" is refused with its message, and no reporting number is stored.
        assertError(activity, R.id.edt_reporting_number, R.string.enter_valid_reporting_number);
        assertFalse(AntiThiefPreferencesHelper.getInstance(app).isReportingNumberSaved());
    }

    @Test
    public void splashRoutesByStoredState() {
        // Each assertion adds one piece of state and reads where a new splash goes. An order id
        // alone leads to the agreement. With the EULA accepted and not updated from phase one, it
        // leads to registration, also when only the PIN is saved. With the reporting number saved
        // too, it leads to the dashboard. With the number cleared but updated-from-phase-one set,
        // it still leads to the dashboard.
        LicensePreferencesHelper license = LicensePreferencesHelper.getInstance(app);
        license.setProductOrderId("ORDER-1");
        assertEquals(LicenseAgreementActivity.class.getName(), routeFromSplash());
        license.saveEULAChoice(true);
        GeneralPreferencesHelper.getInstance(app).setUpdatedFromPhaseONE(false);
        assertEquals(RegisterActivity.class.getName(), routeFromSplash());
        AntiTheftController.getInstance(app).savePassword("4711");
        assertEquals(RegisterActivity.class.getName(), routeFromSplash());
        AntiThiefPreferencesHelper.getInstance(app).saveReportingNumber("+436641234567");
        assertEquals(DashboardActivity.class.getName(), routeFromSplash());
        AntiThiefPreferencesHelper.getInstance(app).saveReportingNumber(null);
        GeneralPreferencesHelper.getInstance(app).setUpdatedFromPhaseONE(true);
        assertEquals(DashboardActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void baseActivityRestartsFromSplashOrStops() {
        // a fresh process is marked recreated until the splash has run
        TutorialActivity recreated = Robolectric.buildActivity(TutorialActivity.class, new Intent(app, TutorialActivity.class)
                .putExtra("CallingActivity", HelpActivity.class.getName())).setup().get();
        // A fresh process still carries the recreated mark, so the screen finishes and starts the
        // splash.
        assertTrue(recreated.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(recreated).getNextStartedActivity().getComponent().getClassName());

        GeneralPreferencesHelper.getInstance(app).setAppRecreated(false);
        // With the recreated mark cleared and the stop flag set, the screen finishes, starts
        // nothing and resets the flag.
        AntivirusPreferencesHelper.getInstance(app).stopApp(true);
        TutorialActivity stopped = Robolectric.buildActivity(TutorialActivity.class, recreated.getIntent()).setup().get();
        assertTrue(stopped.isFinishing());
        assertNull(shadowOf(stopped).getNextStartedActivity());
        assertFalse(AntivirusPreferencesHelper.getInstance(app).shouldStopApp());
    }

    /**
     * Builds a new splash for each call, gives it 2 s of looper time, and requires that it
     * finished. Returns the class name of the screen it started, taken from that splash's own
     * queue.
     */
    private String routeFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** The test's own stored state: EULA accepted and a licence, as a granted activation leaves them. */
    private void acceptEulaWithLicence() {
        LicensePreferencesHelper.getInstance(app).saveEULAChoice(true);
        LicensePreferencesHelper.getInstance(app).saveLicense(new License(0, "SERIAL-1", 0, 0));
        ((BaseApp) app).initIkarus();
        splashHasRun();
    }

    private void splashHasRun() {
        GeneralPreferencesHelper.getInstance(app).setAppRecreated(false);
    }

    /**
     * Answers the explanation dialog and expects an ACTION_ADD_DEVICE_ADMIN request for a result.
     * The admin receiver is marked active in the shadow DevicePolicyManager before RESULT_OK is
     * delivered, so the app sees the grant when the result arrives.
     */
    private void grantDeviceAdmin(Activity activity) {
        clickPositive();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, IkarusAdminReceiver.class));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle(0);
    }

    private Intent startedService(Class<?> service) {
        // Takes started services off the queue until it finds the given class; the services passed
        // over are dropped. If the queue runs empty, the test fails with an AssertionError.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getName() + " not started");
    }

    /**
     * The latest dialog is either an AppCompat or a platform AlertDialog; the two classes are
     * unrelated, so each needs its own cast. If no dialog was shown, the platform branch throws a
     * NullPointerException.
     */
    private static void clickPositive() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle(0);
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A field without an error is compared as null, so a missing error fails the assertion with a
     * message instead of a NullPointerException.
     */
    private static void assertError(Activity activity, int id, int message) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        assertEquals(activity.getString(message), error == null ? null : error.toString());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
