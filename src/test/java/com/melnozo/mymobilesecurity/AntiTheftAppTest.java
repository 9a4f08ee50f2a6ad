/*
 * Drives the app's anti-theft features under Robolectric and checks their effects: the PIN
 * screens, SMS commands, push actions, SIM-change broadcasts and device-admin callbacks. Effects
 * are read from stored preferences, shadowed system services and the requests a local
 * BackendServer records. Every test first calls register(), which walks RegisterActivity and
 * grants device admin, so the PIN, owner name and reporting number exist before any command
 * arrives. Screens are followed hop by hop: an action queues a started intent, and startNext
 * checks its class and builds the next activity from it. Main-looper work is advanced explicitly
 * by idle, while requests sent from other threads are polled by await.
 */
package com.melnozo.mymobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.melnozo.mymobilesecurity.activity.AntiTheftAlarmActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftAlarmDemoActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftCreatePasswordActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftForgotPasswordActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftLockActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftLockDemoActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftLoginActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftOptionsActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftOptionsSettingActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftRemoteDeleteActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftRemoteLocateActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftRemoteLockDeviceActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftReportingNumberSettingActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftResetPasswordActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftSimCardChangeSMSSettingActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftSimChangeActivity;
import com.melnozo.mymobilesecurity.activity.AntiTheftSoundAlarmActivity;
import com.melnozo.mymobilesecurity.activity.DeviceAdminActivity;
import com.melnozo.mymobilesecurity.activity.DeviceLockerInformationActivity;
import com.melnozo.mymobilesecurity.activity.LicenseAgreementActivity;
import com.melnozo.mymobilesecurity.activity.PushPopupActivity;
import com.melnozo.mymobilesecurity.activity.RegisterActivity;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.fragment.AntiTheftOffAlertDialogFragment;
import com.melnozo.mymobilesecurity.model.License;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.push.MyFcmListenerService;
import com.melnozo.mymobilesecurity.receiver.SimChangeReceiver;
import com.melnozo.mymobilesecurity.service.AntiTheftService;
import com.telnolin.android.internal.theftprotection.DeviceAdmin;
import com.telnolin.android.theftprotection.AntiTheftSdk;
import com.telnolin.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.IkarusDeviceLocker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import unnamed.AlarmPlayer;

/** J14-J21: anti-theft in the app, from the screens, SMS, pushes and broadcasts that start them. */
@RunWith(RobolectricTestRunner.class)
public class AntiTheftAppTest {

    /**
     * One PIN, taken from AntiTheftSdk, is used at registration and by every SMS, push and screen
     * check; SMS commands are built as "verb*" followed by it.
     */
    private static final String PIN = AntiTheftSdk.PIN;
    /**
     * Saved in the licence in setUp; it comes back in the push notification text and as the
     * SerialNumber field of SIM-change reports.
     */
    private static final String SERIAL = "SERIAL-1";
    /**
     * Path under which the backend records SIM-change reports; j17 and j18 assert on how many
     * requests it holds.
     */
    private static final String SIM_CHANGE = "/api/sim/simchange";

    /**
     * All preference helpers, system services and started-activity queues are reached through this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server
     * object, started in setUp and stopped in tearDown.
     */
    private final BackendServer backend = new BackendServer();

    @Before
    public void setUp() throws Exception {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app);
        backend.start();
        // Runs before any activity is built, so the SDK state that registration and the command
        // checks rely on starts from reset in every test.
        AntiTheftSdk.reset();
        // the test's own stored state: a trial licence; then the EULA accepted on its screen
        LicensePreferencesHelper.getInstance(app).saveLicense(new License(0, SERIAL, 1, 0));
        GeneralPreferencesHelper.getInstance(app).setAppRecreated(false);
        // The agreement is accepted by clicking its button rather than by writing a preference, so
        // whatever that click stores and starts runs as it would for a user.
        Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get()
                .findViewById(R.id.btn_agree_license).performClick();
        idle(0);
    }

    @After
    public void tearDown() {
        // Stopped after every test, so the next test's start() does not find a server still
        // running.
        backend.stop();
    }

    @Test
    public void j14WrongPinRefusedRightPinOpensOptionsEachRowItsPage() {
        register();
        // LAYOUT_MAIN picks the login variant used from the main screen; j18 builds the
        // LAYOUT_SETTING variant to reach the forgot-password link.
        Intent main = new Intent(app, AntiTheftLoginActivity.class)
                .putExtra(AntiTheftLoginActivity.LAYOUT_STYLE, AntiTheftLoginActivity.LAYOUT_MAIN);
        AntiTheftLoginActivity login = Robolectric.buildActivity(AntiTheftLoginActivity.class, main).setup().get();
        // A PIN other than the registered one must set the error text on the field and start
        // nothing, which the null next started intent proves.
        fill(login, R.id.enter_anti_theft_password, "9999");
        login.findViewById(R.id.ok_button).performClick();
        assertEquals(app.getString(R.string.enter_valid_password),
                ((EditText) login.findViewById(R.id.enter_anti_theft_password)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        fill(login, R.id.enter_anti_theft_password, PIN);
        login.findViewById(R.id.ok_button).performClick();
        // startNext asserts the class of the intent the login started and builds the options
        // screen from that same intent, so its extras reach the screen.
        AntiTheftOptionsActivity options = startNext(AntiTheftOptionsActivity.class);
        ListView rows = options.findViewById(R.id.anti_theft_options_list);
        // List position maps to page: 0 SIM change, 1 remote locate, 2 sound alarm, 3 remote
        // delete; the row count must equal this array's length.
        Class<?>[] pages = {AntiTheftSimChangeActivity.class, AntiTheftRemoteLocateActivity.class,
                AntiTheftSoundAlarmActivity.class, AntiTheftRemoteDeleteActivity.class};
        assertEquals(pages.length, rows.getCount()); // no remote lock row from Android O on
        // Each item click queues one started intent and startNext consumes it, so the queue is
        // empty again before the next row is clicked.
        for (int row = 0; row < pages.length; row++) {
            shadowOf(rows).performItemClick(row);
            assertFalse(startNext(pages[row].asSubclass(Activity.class)).isFinishing());
        }
        // an expired licence: the premium rows ask for the upgrade instead
        LicensePreferencesHelper.getInstance(app).saveLicense(new License(0, SERIAL, 2, 0));
        LicenseController.getInstance(app).scheduleLicenceUpdate();
        for (int row : new int[] {1, 3}) {
            shadowOf(rows).performItemClick(row);
            idle(0);
            assertNull(shadowOf(options).getNextStartedActivity());
        }
        // The licence dialog is looked up once by its fragment tag after both clicks.
        assertNotNull(options.getSupportFragmentManager().findFragmentByTag("LicenseManager.Dialog"));
    }

    @Test
    public void j15SmsCommandsWithThePinSetAtRegistration() throws Exception {
        register();
        // Wrong PIN: the locked flag stays false and nothing starts; no reply is awaited, so none
        // is consumed here.
        AntiTheftSdk.receiveSms(app, "lock*9999");
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        // awaitReply returns the SMS the app sends back; the right PIN both locks and starts
        // DeviceLockerInformationActivity.
        AntiTheftSdk.receiveSms(app, "lock*" + PIN);
        assertEquals(app.getString(R.string.command_lock_success), AntiTheftSdk.awaitReply().getText());
        assertTrue(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertEquals(DeviceLockerInformationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The verb is written "Alarm" here but lower case elsewhere, so the test expects the verb
        // to be matched regardless of case.
        AntiTheftSdk.receiveSms(app, "Alarm*" + PIN);
        assertEquals(app.getString(R.string.command_alarm_success), AntiTheftSdk.awaitReply().getText());
        // AlarmPlayer.player is a static field read directly; STARTED means the alarm is playing.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(AlarmPlayer.player).getState());

        // The locate reply is sent only once a fix exists: gpsFix simulates the location and idles
        // the looper, and the reply then goes to AntiTheftSdk.OWNER.
        AntiTheftSdk.receiveSms(app, "locate*" + PIN);
        gpsFix();
        ShadowSmsManager.TextSmsParams located = AntiTheftSdk.awaitReply();
        assertEquals(AntiTheftSdk.OWNER, located.getDestinationAddress());
        // The text must hold the coordinates as "latitude,+longitude", the same form j19 finds in
        // the maps link.
        assertTrue(located.getText(), located.getText().contains("48.2082,+16.3738"));

        AntiTheftSdk.receiveSms(app, "delete*" + PIN);
        assertEquals(app.getString(R.string.command_wipe_success), AntiTheftSdk.awaitReply().getText());
        // The shadow DevicePolicyManager counts wipe calls; exactly one is expected for the single
        // delete command.
        assertEquals(1, shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).getWipeCalledTimes());
    }

    @Test
    public void j16EachPushActionHasItsEffectAndItsAnswer() throws Exception {
        register();
        // One service instance receives every message through push(), which adds Action and a
        // Token "token-<action>" so backend answers can be matched to their push.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // Action 0 carries title, message and link; its text holds the __SERIAL__ placeholder,
        // which the notification must show replaced by SERIAL.
        push(service, 0, "Title", "News", "Text", "Your serial __SERIAL__", "Link", "http://127.0.0.1:8741/offer");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = null;
        // The loop keeps the last notification whose text matches; if none does, shown stays null
        // and reading its contentIntent throws.
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            shown = ("Your serial " + SERIAL).equals(shadowOf(n).getContentText().toString()) ? n : shown;
        }
        // its popup, rotated, is shown once and whole
        ActivityController<PushPopupActivity> popup = Robolectric.buildActivity(PushPopupActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().recreate();
        idle(0);
        // The popup was recreated once, yet its fragment manager must hold exactly one dialog
        // fragment, titled "News".
        List<Fragment> dialogs = popup.get().getSupportFragmentManager().getFragments();
        assertEquals(1, dialogs.size());
        assertEquals("News", shadowOf((android.app.AlertDialog) ((DialogFragment) dialogs.get(0)).getDialog()).getTitle());

        // Action 1 is answered on the location path, not the response path: token, action, status
        // and both coordinates are joined into one string and compared.
        push(service, 1);
        gpsFix();
        Map<String, String> located = await("/api/pushnotification/location", 1).get(0);
        assertEquals("token-1 1 8000 48.2082 16.3738", located.get("Token") + " " + located.get("PushAction") + " "
                + located.get("Status") + " " + located.get("Latitude") + " " + located.get("Longitude"));

        push(service, 2); // from Android O on the code answers "not supported" and locks nothing
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        // Action 3 both plays the alarm and starts AntiTheftService, the latter checked through
        // the next started service intent.
        push(service, 3);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(AlarmPlayer.player).getState());
        assertEquals(AntiTheftService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        push(service, 4);
        assertEquals(1, shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).getWipeCalledTimes());
        // Action 6 with a "Password" entry replaces the anti-theft password, so checkPassword then
        // accepts "5678".
        push(service, 6, "Password", "5678");
        assertTrue(AntiTheftController.getInstance(app).checkPassword("5678"));

        // Answers come from other threads in no fixed order, so each is written
        // "token:action:status " and the words are sorted before comparing. Five are expected:
        // actions 0, 2, 3, 4 and 6, since action 1 used the location path and action 5 has not
        // been sent yet.
        StringBuilder answers = new StringBuilder();
        for (Map<String, String> answer : await("/api/pushnotification/response", 5)) {
            answers.append(answer.get("Token")).append(':').append(answer.get("PushAction")).append(':')
                    .append(answer.get("Status")).append(' ');
        }
        assertEquals("token-0:0:8000 token-2:2:8004 token-3:3:8001 token-4:4:8001 token-6:6:8000 ",
                sorted(answers.toString()));

        // Action 5 makes the app call /mms/status; the licence type is then polled up to 100 times
        // at 20 ms, about 2 s, idling the looper each round until it leaves type 1.
        push(service, 5); // the licence server stand-in refuses the serial
        await("/mms/status", 1);
        for (int i = 0; i < 100 && LicenseController.getInstance(app).getLicense().getType() == 1; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(2, LicenseController.getInstance(app).getLicense().getType());
    }

    @Test
    public void j17NewSimIsReportedWithTheReportingNumber() throws Exception {
        register();
        // A null serial is set before the broadcast, and no report may reach the backend.
        simInserted(null); // no change: the SIM state as the app found it
        assertTrue(backend.getRequests(SIM_CHANGE).isEmpty());
        // A new serial yields one report with SERIAL, the registered name and "+43" joined to the
        // reporting number as one MSISDN.
        simInserted("8943002");
        assertEquals(SERIAL + " Anna +436641234567", report(await(SIM_CHANGE, 1).get(0)));
        // the retry alarm's receiver reports again
        app.sendBroadcast(new Intent(app, SimChangeReceiver.class));
        // The explicit component intent reaches SimChangeReceiver directly; a second request
        // appears without any new SIM being inserted.
        idle(0);
        await(SIM_CHANGE, 2);
    }

    @Test
    public void j18SettingsAreStoredAndUsedBySmsAndSimChange() throws Exception {
        register();
        AntiTheftOptionsSettingActivity settings = Robolectric.buildActivity(AntiTheftOptionsSettingActivity.class).setup().get();
        // "123" is refused with the error text and the screen stays open; "2071234567" is accepted
        // and finishes it, stored together with "+44".
        settings.findViewById(R.id.txv_reporting_number).performClick();
        Activity number = startNext(AntiTheftReportingNumberSettingActivity.class);
        fill(number, R.id.edt_country_code, "+44");
        fill(number, R.id.edt_reporting_number, "123");
        number.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.enter_valid_reporting_number),
                ((EditText) number.findViewById(R.id.edt_reporting_number)).getError().toString());
        assertFalse(number.isFinishing());
        fill(number, R.id.edt_reporting_number, "2071234567");
        number.findViewById(R.id.btn_ok).performClick();
        assertTrue(number.isFinishing());

        settings.findViewById(R.id.txv_sms_sim_change).performClick();
        // The name entered here replaces the registered one in later SIM-change reports.
        Activity name = startNext(AntiTheftSimCardChangeSMSSettingActivity.class);
        fill(name, R.id.edt_real_name, "Bob");
        name.findViewById(R.id.btn_ok).performClick();
        assertTrue(name.isFinishing());

        settings.findViewById(R.id.txv_anti_theft_password).performClick();
        Activity change = startNext(AntiTheftResetPasswordActivity.class);
        // Two passes on one screen: a wrong current PIN keeps it open, the registered PIN finishes
        // it; the equality assertion covers both outcomes.
        for (String current : new String[] {"9999", PIN}) {
            fill(change, R.id.reset_password_current, current);
            fill(change, R.id.reset_password_new, "5678");
            fill(change, R.id.reset_password_re_enter, "5678");
            change.findViewById(R.id.btn_ok).performClick();
            assertEquals(current.equals(PIN), change.isFinishing());
        }
        simInserted("8943002");
        // The report now carries the new name and the "+44" number set on the screens above.
        assertEquals(SERIAL + " Bob +442071234567", report(await(SIM_CHANGE, 1).get(0)));
        // The old PIN no longer locks anything after the change; the new one does and gets the
        // success reply.
        AntiTheftSdk.receiveSms(app, "lock*" + PIN);
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        AntiTheftSdk.receiveSms(app, "lock*5678");
        assertEquals(app.getString(R.string.command_lock_success), AntiTheftSdk.awaitReply().getText());

        // SIM-change reporting off, confirmed: a new SIM goes unreported
        ((CompoundButton) settings.findViewById(R.id.anti_theft_sim_change_reporting_toggle)).setChecked(false);
        // Idling lets the confirmation dialog show; its btn_ok confirms that reporting is turned
        // off.
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Nothing is asserted here; the count of 1 checked after the sleep below shows that this
        // SIM went unreported.
        simInserted("8943003");
        // remote control off, confirmed: the SMS commands are gone
        ((CompoundButton) settings.findViewById(R.id.anti_theft_toggle)).setChecked(false);
        // The remote-control confirmation uses btn_understand rather than btn_ok.
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_understand).performClick();
        // With remote control off, the alarm command must leave AlarmPlayer.player null.
        AntiTheftSdk.receiveSms(app, "alarm*5678");
        assertNull(AlarmPlayer.player);
        assertFalse(AntiThiefPreferencesHelper.getInstance(app).isRemoteCommandEnabled());
        ((CompoundButton) settings.findViewById(R.id.anti_theft_toggle)).setChecked(true);
        // Switching back on needs no dialog: the preference is already true right after
        // setChecked.
        assertTrue(AntiThiefPreferencesHelper.getInstance(app).isRemoteCommandEnabled());
        // The sleep leaves time for any report of the third SIM, sent off the main thread, to
        // reach the backend before the count is checked.
        Thread.sleep(300);
        assertEquals(1, backend.getRequests(SIM_CHANGE).size());

        // The create-password screen sets the password directly from its two matching fields and
        // then starts the options screen.
        Activity create = Robolectric.buildActivity(AntiTheftCreatePasswordActivity.class).setup().get();
        fill(create, R.id.new_anti_theft_password, "2468");
        fill(create, R.id.repeat_password, "2468");
        create.findViewById(R.id.button_OK).performClick();
        assertTrue(AntiTheftController.getInstance(app).checkPassword("2468"));
        startNext(AntiTheftOptionsActivity.class);

        Intent overlay = new Intent(app, AntiTheftLoginActivity.class)
                .putExtra(AntiTheftLoginActivity.LAYOUT_STYLE, AntiTheftLoginActivity.LAYOUT_SETTING);
        // The forgot-password link opens the text of R.string.url_forgot_password as the started
        // intent's data.
        Robolectric.buildActivity(AntiTheftLoginActivity.class, overlay).setup().get()
                .findViewById(R.id.forgot_password).performClick();
        assertEquals(app.getString(R.string.url_forgot_password), shadowOf(app).getNextStartedActivity().getDataString());
        // The forgot-password screen's instruction text must contain that same string.
        Activity forgot = Robolectric.buildActivity(AntiTheftForgotPasswordActivity.class).setup().get();
        assertTrue(((TextView) forgot.findViewById(R.id.txv_instruction1)).getText().toString()
                .contains(app.getString(R.string.url_forgot_password)));

        // opened while the phase-one flag was set, which registration then cleared: off asks first
        GeneralPreferencesHelper.getInstance(app).setUpdatedFromPhaseONE(true);
        // The flag is set only while the screen is built and cleared before the switch is used, so
        // the screen's handling depends on what it read at creation.
        settings = Robolectric.buildActivity(AntiTheftOptionsSettingActivity.class).setup().get();
        GeneralPreferencesHelper.getInstance(app).setUpdatedFromPhaseONE(false);
        ((CompoundButton) settings.findViewById(R.id.anti_theft_toggle)).setChecked(false);
        idle(0);
        // Confirming still turns remote commands off.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_understand).performClick();
        assertFalse(AntiThiefPreferencesHelper.getInstance(app).isRemoteCommandEnabled());
    }

    /** The off alert outlives a rotation, which is not taken for a cancel; back then cancels it. */
    @Test
    public void j18OffAlertOutlivesARotation() {
        register();
        // The controller is kept so the activity can be recreated with its fragment manager's
        // state.
        ActivityController<AntiTheftOptionsSettingActivity> settings = Robolectric.buildActivity(AntiTheftOptionsSettingActivity.class).setup();
        ((CompoundButton) settings.get().findViewById(R.id.anti_theft_toggle)).setChecked(false);
        idle(0);
        // After recreation the dialog fragment is found in the new activity, must be showing, and
        // is then cancelled.
        settings.recreate();
        idle(0);
        for (Fragment alert : settings.get().getSupportFragmentManager().getFragments()) {
            if (alert instanceof AntiTheftOffAlertDialogFragment) {
                assertTrue(((DialogFragment) alert).getDialog().isShowing());
                ((DialogFragment) alert).getDialog().cancel();
            }
        }
        // Cancelling puts the switch back on, keeps the preference enabled and removes the dialog
        // fragment.
        idle(0);
        assertTrue(((CompoundButton) settings.get().findViewById(R.id.anti_theft_toggle)).isChecked());
        assertTrue(AntiThiefPreferencesHelper.getInstance(app).isRemoteCommandEnabled());
        assertTrue(settings.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof AntiTheftOffAlertDialogFragment));
    }

    @Test
    public void j19AlarmLockAndLocateDemos() throws Exception {
        register();
        // the player plays as long as the alarm asset lasts: its size at its constant bit rate
        // (MPEG-2 layer III, the rate's index in the first frame header)
        byte[] mp3 = app.getAssets().open("mp3/alarm.mp3").readAllBytes();
        // The upper four bits of the third header byte index this table; bits divided by kbit/s
        // gives milliseconds. With index 4 (32) and 44,000 bytes, 44,000 × 8 / 32 = 11,000 ms.
        int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(
                (int) (mp3.length * 8L / kbps[(mp3[2] & 0xff) >> 4]), 0));
        Activity sound = Robolectric.buildActivity(AntiTheftSoundAlarmActivity.class).setup().get();
        // The demo button first shows a confirmation dialog; its ok_button starts the alarm demo
        // activity.
        sound.findViewById(R.id.btn_alarm_demo).performClick();
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        AntiTheftAlarmDemoActivity alarmDemo = startNext(AntiTheftAlarmDemoActivity.class);
        // The fragment's alarmPlayer field is read by reflection to check the player's state.
        MediaPlayer alarm = ReflectionHelpers.getField(alarmDemo.getSupportFragmentManager()
                .findFragmentById(R.id.frg_anti_theft_alarm_demo), "alarmPlayer");
        // Timeline: STARTED at 5 s and at 10 s, not finishing at 10.5 s, finishing with the player
        // STOPPED at 11.5 s, so the demo ends between 10.5 and 11.5 s.
        idle(5000);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(alarm).getState());
        idle(5000);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(alarm).getState());
        idle(500);
        assertFalse(alarmDemo.isFinishing());
        idle(1000);
        assertTrue(alarmDemo.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(alarm).getState());
        // the back key leaves the demo at once
        AntiTheftAlarmDemoActivity left = Robolectric.buildActivity(AntiTheftAlarmDemoActivity.class).setup().get();
        // Back is sent as a down and an up event, and the demo must finish on it.
        left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(left.isFinishing());
        // both demos left before their end: the player is released, the countdowns end nothing later
        ActivityController<AntiTheftAlarmDemoActivity> leftAlarm = Robolectric.buildActivity(AntiTheftAlarmDemoActivity.class).setup();
        alarm = ReflectionHelpers.getField(leftAlarm.get().getSupportFragmentManager()
                .findFragmentById(R.id.frg_anti_theft_alarm_demo), "alarmPlayer");
        ActivityController<AntiTheftLockDemoActivity> leftLock = Robolectric.buildActivity(AntiTheftLockDemoActivity.class).setup();
        leftAlarm.pause().stop().destroy();
        leftLock.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
        idle(11000);
        assertFalse(leftAlarm.get().isFinishing());
        assertFalse(leftLock.get().isFinishing());

        // from Android O on the lock demo locks nothing; after 11 s it unlocks and reports that
        AntiTheftRemoteLockDeviceActivity lock = Robolectric.buildActivity(AntiTheftRemoteLockDeviceActivity.class).setup().get();
        // The lock demo's ok_button confirmation must leave the locked flag false.
        lock.findViewById(R.id.btn_lock_demo).performClick();
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        // After 11 s the countDownTimer field is null and one response with action 2 has reached
        // the backend.
        idle(11000);
        assertNull(lock.countDownTimer);
        Map<String, String> unlocked = await("/api/pushnotification/response", 1).get(0);
        assertEquals("2 8002", unlocked.get("PushAction") + " " + unlocked.get("Status"));
        // A lock demo that is left alone finishes by itself after 11 s.
        Activity lockDemo = Robolectric.buildActivity(AntiTheftLockDemoActivity.class).setup().get();
        idle(11000);
        assertTrue(lockDemo.isFinishing());

        Activity locate = Robolectric.buildActivity(AntiTheftRemoteLocateActivity.class).setup().get();
        // Progress stays visible until a fix arrives; then the maps link with the coordinates is
        // started and the progress bar is hidden.
        locate.findViewById(R.id.demo_button).performClick();
        idle(0);
        assertEquals(View.VISIBLE, locate.findViewById(R.id.progress_bar).getVisibility());
        gpsFix();
        assertEquals("https://maps.google.com/?q=48.2082,+16.3738", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, locate.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void j20LockAndAlarmScreensShowTheOwnerAndThePinEndsThem() throws Exception {
        register();
        // The reply is consumed so that the next started activity is the information screen the
        // lock starts.
        AntiTheftSdk.receiveSms(app, "lock*" + PIN);
        AntiTheftSdk.awaitReply();
        DeviceLockerInformationActivity info = startNext(DeviceLockerInformationActivity.class);
        // The expected number goes through PhoneNumberUtils.formatNumber, so the test expects the
        // screen to show it in that same formatting, after the owner's name.
        assertEquals("Anna " + PhoneNumberUtils.formatNumber("+436641234567"), text(info, R.id.text_name) + " "
                + text(info, R.id.text_reporting_phone));
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertEquals(PIN, shadowOf(dpm).getLastSetPassword()); // the keyguard asks for the PIN
        // left with back while locked: the screen's poll ends with it
        DeviceLockerInformationActivity left = Robolectric.buildActivity(DeviceLockerInformationActivity.class)
                .setup().pause().stop().destroy().get();
        // After destroy, the screen's handler must hold no pending screenPollTask.
        assertFalse(left.handler.hasCallbacks(left.screenPollTask));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)); // the PIN entered there
        idle(0);
        // The user-present broadcast clears the locked flag and finishes the information screen
        // opened from the SMS.
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertTrue(info.isFinishing());

        Activity lock = Robolectric.buildActivity(AntiTheftLockActivity.class).setup().get();
        // Wrong PIN keeps the lock screen open; the registered PIN finishes it.
        for (String pin : new String[] {"9999", PIN}) {
            fill(lock, R.id.enter_anti_theft_password_demo, pin);
            lock.findViewById(R.id.ok_button).performClick();
            assertEquals(pin.equals(PIN), lock.isFinishing());
        }

        // The service intent started by the action-3 push is used to build and run
        // AntiTheftService; its foreground notification's content intent opens the alarm screen.
        push(Robolectric.buildService(MyFcmListenerService.class).create().get(), 3);
        Intent start = shadowOf(app).getNextStartedService();
        AntiTheftService service = Robolectric.buildService(AntiTheftService.class, start).create().startCommand(0, 1).get();
        Intent tapped = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        Activity alarm = Robolectric.buildActivity(AntiTheftAlarmActivity.class, tapped).setup().get();
        // A wrong PIN leaves the alarm playing; the registered PIN finishes the screen and sets
        // AlarmPlayer.player to null.
        for (String pin : new String[] {"9999", PIN}) {
            fill(alarm, R.id.enter_anti_theft_password, pin);
            alarm.findViewById(R.id.ok_button).performClick();
            assertEquals(pin.equals(PIN), alarm.isFinishing());
            assertEquals(pin.equals(PIN), AlarmPlayer.player == null);
        }
        // Unlike j16 the answers are not sorted: the two action-3 statuses must arrive in this
        // order.
        StringBuilder answers = new StringBuilder();
        for (Map<String, String> answer : await("/api/pushnotification/response", 2)) {
            answers.append(answer.get("PushAction")).append(':').append(answer.get("Status")).append(' ');
        }
        assertEquals("3:8001 3:8002 ", answers.toString());
    }

    @Test
    public void j21DeviceAdminGrantedOrRevokedAndTheAppReacts() {
        register(); // granted at registration
        AntiThiefPreferencesHelper preferences = AntiThiefPreferencesHelper.getInstance(app);
        assertTrue(preferences.isRemoteCommandEnabled());
        // revoked in the system's settings: the anti-theft screen asks again; refused, remote control goes off
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Admin is removed, and the disabled broadcast is sent explicitly to the component
        // DeviceAdmin.getComponentName returns.
        dpm.removeActiveAdmin(DeviceAdmin.getComponentName(app));
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
                .setComponent(DeviceAdmin.getComponentName(app)));
        idle(0);
        assertFalse(IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(app));
        // Opening the options screen without admin shows the request dialog; its negative button
        // turns remote commands off and finishes the screen.
        AntiTheftOptionsActivity refused = Robolectric.buildActivity(AntiTheftOptionsActivity.class).setup().get();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(preferences.isRemoteCommandEnabled());
        assertTrue(refused.isFinishing());
        // asked again and granted: remote control back on
        grantAdmin(Robolectric.buildActivity(AntiTheftOptionsActivity.class).setup().get());
        assertTrue(preferences.isRemoteCommandEnabled());
        assertTrue(IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(app));

        // DeviceAdminActivity gives the administrator up and asks for it afresh
        DeviceAdminActivity again = Robolectric.buildActivity(DeviceAdminActivity.class).setup().get();
        assertFalse(IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(app));
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(again).getNextStartedActivityForResult().intent.getAction());
    }

    /** RegisterActivity as the user completes it: name, e-mail, PIN; reporting number; device admin. */
    private void register() {
        // Two pages: name, e-mail and PIN, then next; the reporting number follows, then the admin
        // dialog. The looper is idled between pages so each shows.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(activity, R.id.name, "Anna");
        fill(activity, R.id.email, "anna@example.org");
        fill(activity, R.id.new_anti_theft_password, PIN);
        fill(activity, R.id.repeat_password, PIN);
        activity.findViewById(R.id.button_next).performClick();
        idle(0);
        fill(activity, R.id.edt_country_code, "+43");
        fill(activity, R.id.edt_reporting_number, "6641234567");
        activity.findViewById(R.id.btn_ok).performClick();
        idle(0);
        grantAdmin(activity);
        // Cleared so that every test's first startNext or getNextStartedActivity sees only what
        // the test itself triggered.
        shadowOf(app).clearNextStartedActivities();
    }

    /** The app's device-admin dialog accepted, the system's screen granted. */
    private void grantAdmin(Activity activity) {
        click(DialogInterface.BUTTON_POSITIVE);
        // The request must be ACTION_ADD_DEVICE_ADMIN. The SDK records the grant before the result
        // is delivered, so the activity's result handling finds admin active.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        AntiTheftSdk.grantAdmin(app);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle(0);
    }

    /** The system's broadcast after a SIM card with this serial number is inserted. */
    private void simInserted(String serial) {
        // A null serial is passed unchanged to the shadow; the broadcast is built from its action
        // string.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(serial);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        idle(0);
    }

    private static String report(Map<String, String> simChange) {
        // Joins three request fields with spaces; a missing field appears as "null".
        return simChange.get("SerialNumber") + " " + simChange.get("Name") + " " + simChange.get("Msisdn");
    }

    private <T extends Activity> T startNext(Class<T> activity) {
        // Fails with a NullPointerException if nothing was started, or on the assertion if another
        // class was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(activity, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The GPS receiver finds the device in Vienna. */
    private void gpsFix() {
        // These coordinates are the ones the expected SMS text, backend fields and maps link are
        // written with.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.2082);
        location.setLongitude(16.3738);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(0);
    }

    /** A data message as the messaging host hands it to the service. */
    private static void push(MyFcmListenerService service, int action, String... data) {
        // Action and Token are always added first; data is read as key/value pairs, so an odd
        // count throws. For example push(service, 6, "Password", "5678") adds Password=5678 beside
        // Token token-6.
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("Action", String.valueOf(action)).addData("Token", "token-" + action);
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // Called directly on the test thread like a delivered message, then the looper is idled so
        // posted work runs.
        service.onMessageReceived(message.build());
        idle(0);
    }

    /** The loaders send on threads of their own. */
    private List<Map<String, String>> await(String path, int count) throws InterruptedException {
        // Polls up to 150 × 20 ms, about 3 s, without idling the looper, so only off-main-thread
        // work can progress; the count must then match exactly, so extra requests also fail.
        for (int i = 0; i < 150 && backend.getRequests(path).size() < count; i++) {
            Thread.sleep(20);
        }
        List<Map<String, String>> requests = backend.getRequests(path);
        assertEquals(path, count, requests.size());
        return requests;
    }

    private static String sorted(String words) {
        // Splitting on spaces drops the trailing empty entry; the joined result gets a trailing
        // space to match expected strings, so "b:1 a:2 " becomes "a:2 b:1 ".
        String[] parts = words.split(" ");
        java.util.Arrays.sort(parts);
        return String.join(" ", parts) + " ";
    }

    /** A button of the latest alert (the device-admin request, the accessibility prompt). */
    private static void click(int button) {
        // Searches newest to oldest and clicks the first androidx AlertDialog, skipping other
        // dialogs; an AssertionError is thrown if there is none.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                ((AlertDialog) shown.get(i)).getButton(button).performClick();
                idle(0);
                return;
            }
        }
        throw new AssertionError("no alert shown");
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
