package com.telnolin.android.theftprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.melnozo.mymobilesecurity.activity.DeviceAdminActivity;
import com.telnolin.android.internal.theftprotection.CurrentSim;
import com.telnolin.android.internal.theftprotection.DeviceAdmin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlarmPlayer;
import unnamed.AlarmStorageKeys;

/** J17 SIM change, J20 lock, unlock and alarm stop, J21 device admin, at SDK level. */
@RunWith(RobolectricTestRunner.class)
public class IkarusAntiTheftTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> reported = new ArrayList<>();
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        AntiTheftSdk.reset();
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimSerialNumber("8943001");
    }

    private void simStateChanged() {
        new IkarusSimReceiver().onReceive(app, new Intent("android.intent.action.SIM_STATE_CHANGED"));
        AntiTheftSdk.idle();
    }

    private void detectSimChanges() {
        IkarusSimChangeDetector.initialize(app);
        IkarusSimChangeDetector.registerListener(new IkarusSimChangeDetector.Listener() {
            @Override
            public void onSimChanged(String previousSimId, String currentSimId) {
                reported.add(previousSimId + ">" + currentSimId);
            }

            @Override
            public void onPermissionNotAvailable(String permission) {
                reported.add(permission);
            }
        });
        IkarusSimChangeDetector.enable(true);
    }

    @Test
    public void anotherSimIsReportedTheSameSimIsNot() {
        detectSimChanges();
        simStateChanged();
        assertTrue(reported.isEmpty());
        shadowOf(telephony).setSimSerialNumber("8943002");
        simStateChanged();
        assertEquals("[8943001>8943002]", reported.toString());
    }

    @Test
    public void simIdIsTheSerialElseTheSubscriberIdAndAChangeWhileDisabledIsNotReportedLater() {
        detectSimChanges();
        shadowOf(telephony).setSimSerialNumber(null);
        shadowOf(telephony).setSubscriberId("232011234567890");
        assertEquals("232011234567890", CurrentSim.get(app));
        IkarusSimChangeDetector.enable(false);
        simStateChanged();
        IkarusSimChangeDetector.enable(true);
        simStateChanged();
        assertTrue(reported.isEmpty());
    }

    @Test
    public void lockedWithAlarmUntilTheUserIsPresent() throws Exception {
        AntiTheftSdk.initializeAsController(app);
        AntiTheftSdk.grantAdmin(app);
        AntiTheftSdk.addAlarmAsset(app);
        List<Context> unlocked = new ArrayList<>();
        IkarusDeviceLocker.registerUnlockListener(unlocked::add);

        IkarusDeviceLocker.lock();
        IkarusAlarm.startAlarm(app, "mp3/alarm.mp3");
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertEquals(AntiTheftSdk.PIN, shadowOf(dpm).getLastSetPassword());
        ShadowMediaPlayer alarm = shadowOf(AlarmPlayer.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, alarm.getState());
        // From Android 7 on, the lock stays until the user is present
        assertFalse(IkarusDeviceLocker.unlock());
        assertTrue(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AntiTheftSdk.idle();
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertEquals(1, unlocked.size());
        assertEquals(ShadowMediaPlayer.State.END, alarm.getState());
        assertFalse(AlarmStorageKeys.ALARM_RUNNING.get(app));
    }

    @Test
    public void defaultAlarmSoundsUntilStopped() {
        IkarusAlarm.startAlarm(app);
        ShadowMediaPlayer alarm = shadowOf(AlarmPlayer.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, alarm.getState());
        assertTrue(AlarmStorageKeys.ALARM_RUNNING.get(app));
        IkarusAlarm.stopAlarm(app);
        assertEquals(ShadowMediaPlayer.State.END, alarm.getState());
        assertNull(AlarmPlayer.player);
        assertFalse(AlarmStorageKeys.ALARM_RUNNING.get(app));
    }

    @Test
    public void deviceAdminGrantAndRevokeReachTheAdminReceiver() {
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(DeviceAdminActivity.class).setup().get());
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(DeviceAdmin.getComponentName(app),
                request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(app));

        AntiTheftSdk.grantAdmin(app);
        assertTrue(IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(app));
        // The system still lists the administrator while it tells the receiver of the revocation
        new IkarusAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertFalse(IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(app));
    }
}
