/*
 * Robolectric tests that drive the app's account, help, FAQ, licence, upgrade, settings and
 * uninstall screens against a local BackendServer, which is started fresh before each test and
 * stopped after it. Helpers store a licence as the app would, pump the main looper until a
 * condition holds, and click views to return the activity each click started. Each test sets only
 * the state it needs, such as the EULA choice, the licence type and expiry, the anti-theft
 * password or the device administrator. It then checks view texts, started intents, scheduled
 * alarms and the requests the backend recorded.
 */
package com.melnozo.mymobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import store.StoreBillingService;
import updates.UpdateServer;

import com.melnozo.mymobilesecurity.activity.AntiTheftLoginActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftOptionsCommandsActivity;
import com.melnozo.mymobilesecurity.activity.AntiVirusSettingActivity;
import com.melnozo.mymobilesecurity.activity.FAQActivity;
import com.melnozo.mymobilesecurity.activity.HelpActivity;
import com.melnozo.mymobilesecurity.activity.LicenseReminderActivity;
import com.melnozo.mymobilesecurity.activity.RegisterActivity;
import com.melnozo.mymobilesecurity.activity.SettingActivity;
import com.melnozo.mymobilesecurity.activity.SettingMenuActivity;
import com.melnozo.mymobilesecurity.activity.TermAndConditionActivity;
import com.melnozo.mymobilesecurity.activity.YourAccountActivity;
import com.melnozo.mymobilesecurity.application.BaseApp;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.fragment.BillingDialogFragment;
import com.melnozo.mymobilesecurity.model.License;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.receiver.LicenseReminderReceiver;
import com.melnozo.mymobilesecurity.service.LicenseStatusCheckService;
import com.melnozo.mymobilesecurity.uninstall.UninstallMAPActivity;
import com.melnozo.mymobilesecurity.views.QuestionAnswerExpandableView;
import com.telnolin.android.internal.theftprotection.DeviceAdmin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Account, help, FAQ and terms (J24), licence check and reminder (J25), premium upgrade (J26),
 * settings (J27) and the PIN-protected uninstall (J30), each from its start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * One day is 86,400,000 ms. The 1000L makes the arithmetic long, which matters for 30 * DAY =
     * 2,592,000,000, beyond the int range.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The serial stored in every licence; tests expect it on the account screen and in backend
     * requests.
     */
    private static final String SERIAL = "MMS-0042";

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new server for each test keeps the recorded requests of one test out of the next.
        backend = new BackendServer();
        backend.start();
        // the app has been through its splash screen
        GeneralPreferencesHelper.getInstance(app).setAppRecreated(false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The licence as the server last reported it, stored as the app stores it, then read back by
     * the app's own scheduling.
     */
    private void storeLicence(int type, long expiresIn) {
        // An expiresIn of zero or less stores expiry 0, as the upgrade tests do with
        // storeLicence(2, 0); type 1 is shown as a free trial in the account test.
        long now = System.currentTimeMillis();
        License license = new License(expiresIn > 0 ? now + expiresIn : 0, SERIAL, type, now);
        license.setShowButton(true);
        LicensePreferencesHelper.getInstance(app).saveLicense(license);
        // Scheduling right after saving sets the alarms that the licence test looks up.
        LicenseController.getInstance(app).scheduleLicenceUpdate();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 400 rounds of 25 ms, about 10 seconds. Each round idles the main looper so
        // posted callbacks run, and the sleep lets background threads progress; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs the work the click handler posted; the result is null when no
     * activity was started, which the uninstall test relies on.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void accountShowsLicenceUpdatesDatabaseAndLinksHelpOpensFaqFromServer() throws Exception {
        // The EULA choice and initIkarus come before the screen is built, so the database update
        // button has an initialized engine behind it.
        LicensePreferencesHelper.getInstance(app).saveEULAChoice(true);
        ((BaseApp) app).initIkarus();
        storeLicence(1, 30 * DAY);
        YourAccountActivity account = Robolectric.buildActivity(YourAccountActivity.class).setup().get();
        assertEquals(SERIAL, text(account, R.id.your_account_acc_number_value));
        assertEquals(app.getString(R.string.license_free_trial), text(account, R.id.your_account_acc_type_value));
        String never = app.getString(R.string.last_connected, app.getString(R.string.never));
        assertEquals(never, text(account, R.id.last_connect_time));
        // The update server runs only around the update click; the finally block stops it even
        // when the wait fails.
        UpdateServer updates = UpdateServer.start();
        try {
            account.findViewById(R.id.btn_upgrade_database).performClick();
            // The update counts as finished once the last-connected text is no longer the "never"
            // text.
            waitFor(() -> !never.equals(text(account, R.id.last_connect_time)));
        } finally {
            updates.stop();
        }
        assertEquals(TermAndConditionActivity.class.getName(), target(click(account, R.id.your_account_TNC)));
        assertEquals(app.getString(R.string.privacy_policy_url), click(account, R.id.privacy_policy).getDataString());
        assertEquals(UninstallMAPActivity.class.getName(), target(click(account, R.id.your_account_uninstall)));
        // Back on the account screen finishes it.
        account.onBackPressed();
        assertTrue(account.isFinishing());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Intent faqIntent = click(help, R.id.faq_view);
        assertEquals(FAQActivity.class.getName(), target(faqIntent));
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, faqIntent).setup().get();
        ViewGroup entries = faq.findViewById(R.id.faq_container);
        // FAQ entries arrive from the backend asynchronously. The test expects exactly one
        // /mms/getfaq request and five entries.
        waitFor(() -> entries.getChildCount() > 0);
        assertEquals(5, entries.getChildCount());
        assertEquals(1, backend.getRequests("/mms/getfaq").size());
        QuestionAnswerExpandableView first = (QuestionAnswerExpandableView) entries.getChildAt(0);
        assertEquals("How do I scan my phone?", first.titleView.getText().toString());
        assertEquals(View.GONE, first.detailContainer.getVisibility());
        // A down followed by an up at (1,1) on the title acts as a tap, which expands the first
        // entry's details from GONE to VISIBLE.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long time = SystemClock.uptimeMillis();
            first.titleView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1, 1, 0));
        }
        assertEquals(View.VISIBLE, first.detailContainer.getVisibility());

        // The terms screen only has to set up without throwing.
        Robolectric.buildActivity(TermAndConditionActivity.class).setup();
    }

    @Test
    public void licenceCheckAlarmIsRefusedAndExpiringLicenceRaisesReminder() throws Exception {
        LicensePreferencesHelper.getInstance(app).saveEULAChoice(true);
        // Five days plus one minute, so the reminder later asserted reads 5 days.
        storeLicence(1, 5 * DAY + 60000);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Intent check = null;
        Intent remind = null;
        // Alarms are told apart by the component their saved intent targets: the status check
        // service or the reminder receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (target(intent).equals(LicenseStatusCheckService.class.getName())) {
                check = intent;
            } else if (target(intent).equals(LicenseReminderReceiver.class.getName())) {
                remind = intent;
            }
        }
        assertNotNull(check);
        assertNotNull(remind);

        // The service is started with the saved check intent, flags 0 and start id 1, and the test
        // waits until it stops itself.
        LicenseStatusCheckService service = Robolectric.buildService(LicenseStatusCheckService.class, check)
                .create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        Map<String, String> request = backend.getRequests("/mms/status").get(0);
        assertEquals(SERIAL, request.get("SerialNumber"));
        // refused: the check is retried later and the stored licence is kept
        assertEquals(1, LicensePreferencesHelper.getInstance(app).getRetryNumber());
        assertEquals(1, LicensePreferencesHelper.getInstance(app).getLicenceType());

        // The receiver gets the saved reminder intent directly instead of waiting for the alarm to
        // fire.
        new LicenseReminderReceiver().onReceive(app, remind);
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(R.id.license_notification);
        // The notification's content intent must open the reminder screen, which is then built
        // with that same intent.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(LicenseReminderActivity.class.getName(), target(open));
        LicenseReminderActivity screen = Robolectric.buildActivity(LicenseReminderActivity.class, open).setup().get();
        assertEquals(app.getString(R.string.license_expires_in_generic_day, app.getString(R.string.brand_name), 5),
                text(screen, R.id.warnning_message));
    }

    @Test
    public void upgradeOffersStoreProductsAndUnpaidPurchaseKeepsPremiumLocked() throws Exception {
        // Installing the store billing service selects the in-app purchase path; the next test
        // leaves it out and gets the web payment path.
        StoreBillingService.install(app);
        storeLicence(2, 0);
        YourAccountActivity account = Robolectric.buildActivity(YourAccountActivity.class).setup().get();
        account.findViewById(R.id.btn_upgrade_now).performClick();
        waitFor(() -> account.getSupportFragmentManager().findFragmentByTag("BillingFragment.Dialog") != null);
        BillingDialogFragment dialog = (BillingDialogFragment) account.getSupportFragmentManager()
                .findFragmentByTag("BillingFragment.Dialog");
        // The dialog lists two store products, and the first is the one-month premium product.
        assertEquals(2, dialog.adapter.getItemCount());
        assertEquals("Premium, 1 month", dialog.adapter.skuDetails.get(0).getTitle());

        // Selecting the first product's radio button before pressing buy decides which SKU goes
        // into /mms/prepareTx.
        dialog.productsRecyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.product_radio_button).performClick();
        dialog.buyButton.performClick();
        LicenseController licenseController = LicenseController.getInstance(app);
        // The wait ends once the payload is "tx1" and the progress dialog is no longer showing.
        waitFor(() -> "tx1".equals(licenseController.getPayload()) && !account.mYourAccountFragment.progressDialog.isShowing());
        Map<String, String> tx = backend.getRequests("/mms/prepareTx").get(0);
        assertEquals(app.getPackageName(), tx.get("PackageName"));
        assertEquals("premium_1_month", tx.get("SKU"));
        assertEquals(SERIAL, tx.get("SerialNumber"));
        // 2,990,000 micros is 2.99 in EUR.
        assertEquals("2990000", tx.get("PriceInMicros"));
        assertEquals("EUR", tx.get("Currency"));
        // the store did not complete the purchase: nothing to verify, the licence stays free
        assertTrue(backend.getRequests("/mms/VerifyTxSignature").isEmpty());
        assertNull(licenseController.getPurchasesProduct());
        assertFalse(licenseController.allowPremiumFeatures());
    }

    @Test
    public void upgradeWithoutStoreFallsBackToWebPayment() throws Exception {
        storeLicence(2, 0);
        YourAccountActivity account = Robolectric.buildActivity(YourAccountActivity.class).setup().get();
        account.findViewById(R.id.btn_upgrade_now).performClick();
        // Without the store service, upgrading opens a browser on the upgrade URL for the serial
        // after one /mms/GetSKUList request.
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent web = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.url_upgrade_license, SERIAL), web.getDataString());
        assertEquals(1, backend.getRequests("/mms/GetSKUList").size());
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(AntiVirusSettingActivity.class.getName(), target(click(settings, R.id.setting_antivirus)));
        // Without an anti-theft password, the anti-theft entry opens registration; after
        // savePassword, it opens the login screen in its settings layout.
        assertEquals(RegisterActivity.class.getName(), target(click(settings, R.id.setting_anti_theft)));
        AntiTheftController.getInstance(app).savePassword("1357");
        Intent login = click(settings, R.id.setting_anti_theft);
        assertEquals(AntiTheftLoginActivity.class.getName(), target(login));
        assertEquals(AntiTheftLoginActivity.LAYOUT_SETTING, login.getIntExtra(AntiTheftLoginActivity.LAYOUT_STYLE, -1));

        SettingMenuActivity menu = Robolectric.buildActivity(SettingMenuActivity.class).setup().get();
        assertEquals(SettingActivity.class.getName(), target(click(menu, R.id.setting_menu_dashboard)));
        assertEquals(AntiTheftLoginActivity.class.getName(), target(click(menu, R.id.setting_menu_anti_theft)));
        assertEquals(AntiTheftOptionsCommandsActivity.class.getName(), target(click(menu, R.id.setting_menu_anti_theft_commands)));
    }

    @Test
    public void uninstallAsksForPinAndRefusesWrongOne() {
        AntiTheftController.getInstance(app).savePassword("1357");
        // The device administrator is made active, so after a cancelled uninstall the activity is
        // expected to ask for administrator rights again.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(DeviceAdmin.getComponentName(app));
        UninstallMAPActivity activity = Robolectric.buildActivity(UninstallMAPActivity.class).setup().get();
        EditText pin = activity.findViewById(R.id.enter_anti_theft_password);
        pin.setText("0000");
        // A wrong PIN starts no activity and sets an error on the PIN field.
        assertNull(click(activity, R.id.ok_button));
        assertNotNull(pin.getError());
        pin.setText("1357");
        // The right PIN starts ACTION_DELETE for the app's own package.
        Intent uninstall = click(activity, R.id.ok_button);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
        // the uninstall cancelled: the administrator given up for it is asked for again
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
