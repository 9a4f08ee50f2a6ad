package com.telnolin.android.theftprotection.remotecontrol;

import static com.telnolin.android.theftprotection.AntiTheftSdk.OWNER;
import static com.telnolin.android.theftprotection.AntiTheftSdk.awaitReply;
import static com.telnolin.android.theftprotection.AntiTheftSdk.idle;
import static com.telnolin.android.theftprotection.AntiTheftSdk.receiveSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.telnolin.android.theftprotection.AntiTheftSdk;
import com.telnolin.android.theftprotection.IkarusDeviceLocker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;

import unnamed.AlarmPlayer;
import unnamed.AlarmStorageKeys;

/** J15: SMS remote commands "key*PIN" as AntiTheftController sets them up. */
@RunWith(RobolectricTestRunner.class)
public class IkarusRemoteControlSmsReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DevicePolicyManager dpm;

    @Before
    public void setUp() {
        AntiTheftSdk.reset();
        AntiTheftSdk.initializeAsController(app);
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private static void assertReply(String text) throws InterruptedException {
        ShadowSmsManager.TextSmsParams reply = awaitReply();
        assertEquals(OWNER, reply.getDestinationAddress());
        assertEquals(text, reply.getText());
    }

    @Test
    public void lockSmsLocksWithThePinShowsTheInfoScreenAndReplies() throws Exception {
        AntiTheftSdk.grantAdmin(app);
        receiveSms(app, "lock*1234");
        assertEquals("1234", shadowOf(dpm).getLastSetPassword());
        assertTrue(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertEquals(IkarusDeviceLocker.InformationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertReply("Locked");
    }

    @Test
    public void lockSmsWithoutDeviceAdminRepliesFailure() throws Exception {
        receiveSms(app, "lock*1234");
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertReply("Lock failed");
    }

    @Test
    public void alarmSmsLocksAndSoundsTheAppsAlarmAsset() throws Exception {
        AntiTheftSdk.grantAdmin(app);
        AntiTheftSdk.addAlarmAsset(app);
        receiveSms(app, "alarm*1234");
        assertTrue(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        ShadowMediaPlayer player = shadowOf(AlarmPlayer.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(AlarmPlayer.player.isLooping());
        assertEquals("mp3/alarm.mp3", AlarmStorageKeys.ALARM_ASSET_SOUND.get(app));
        assertReply("Alarm on");
    }

    @Test
    public void locateSmsRepliesWithTheMapsAddressOfTheFix() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        receiveSms(app, "locate*1234");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.20849171234);
        fix.setLongitude(16.3738191234);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        assertReply("Location: https://maps.google.com/?q=48.2084917,+16.3738191");
    }

    @Test
    public void deleteSmsConfirmsThenWipesThroughTheDeviceAdmin() throws Exception {
        AntiTheftSdk.grantAdmin(app);
        receiveSms(app, "delete*1234");
        assertReply("Wiping");
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void wrongPinGoesToTheWrongPasswordHandlerOnly() throws Exception {
        AntiTheftSdk.grantAdmin(app);
        receiveSms(app, "lock*9999");
        assertEquals(Arrays.asList("lock*9999"), AntiTheftSdk.wrongPasswords);
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertNull(awaitReply());
    }

    @Test
    public void onlyKeySeparatorPinRunsAKnownKeyInItsCase() throws Exception {
        AntiTheftSdk.grantAdmin(app);
        for (String text : new String[] {"lock 1234", "lock*1234*1234", "LOCK*1234", "wipe*1234", "lock*"}) {
            receiveSms(app, text);
        }
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertTrue(AntiTheftSdk.wrongPasswords.isEmpty());
        receiveSms(app, " Lock * 1234 ");
        assertTrue(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
    }

    @Test
    public void smsBeforeInitializationIsLeftAlone() {
        AntiTheftSdk.reset();
        receiveSms(app, "lock*1234");
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
    }
}
