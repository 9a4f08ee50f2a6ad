package com.telnolin.android.theftprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.telnolin.android.internal.theftprotection.CurrentSim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlarmPlayer;
import unnamed.AlarmStorageKeys;

/** The SIM identity rule and the default alarm sound, at SDK level. */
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

}
