/*
 * Tests the anti-theft SDK pieces one by one on Robolectric: how the current SIM is identified and
 * when a SIM change is reported, location tracking with and without permission, the lock screen's
 * keep-visible service and the default alarm. Each test begins from AntiTheftSdk.reset and a ready
 * SIM with a fixed serial. SIM events are delivered by calling IkarusSimReceiver directly. The
 * listeners and the tracker append their callbacks, in order, to the shared reported list that the
 * assertions compare whole.
 */
package com.telnolin.android.theftprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.telnolin.android.internal.theftprotection.CurrentSim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AlarmPlayer;
import unnamed.AlarmStorageKeys;

/** The SIM identity rule, the default alarm sound, location tracking and the lock screen's service, at SDK level. */
@RunWith(RobolectricTestRunner.class)
public class IkarusAntiTheftTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> reported = new ArrayList<>();
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        AntiTheftSdk.reset();
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A fixed serial on a ready SIM gives detection a stable identity unless a test changes
        // it.
        shadowOf(telephony).setSimSerialNumber("8943001");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    private void simStateChanged() {
        // Called directly rather than broadcast, then idled so any work it posts runs before the
        // assertions.
        new IkarusSimReceiver().onReceive(app, new Intent("android.intent.action.SIM_STATE_CHANGED"));
        AntiTheftSdk.idle();
    }

    private void detectSimChanges() {
        IkarusSimChangeDetector.initialize(app);
        // A change is recorded as previous>current and a missing permission by its name.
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
        // With no serial, the subscriber id becomes the SIM id.
        shadowOf(telephony).setSimSerialNumber(null);
        shadowOf(telephony).setSubscriberId("232011234567890");
        assertEquals("232011234567890", CurrentSim.get(app));
        // The id changes while detection is off; re-enabling must take the new id as the baseline
        // rather than report it on the next event.
        IkarusSimChangeDetector.enable(false);
        simStateChanged();
        IkarusSimChangeDetector.enable(true);
        simStateChanged();
        assertTrue(reported.isEmpty());
    }

    @Test
    public void aSimStillLoadingIsNotTakenForAChange() {
        detectSimChanges();
        CurrentSim.set(app, "8943001"); // the SIM the app saw last
        // NOT_READY with no serial is what a loading SIM shows. Once ready, the same serial
        // returns, so neither event counts as a change.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_NOT_READY);
        shadowOf(telephony).setSimSerialNumber(null);
        simStateChanged();
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimSerialNumber("8943001");
        simStateChanged();
        assertTrue(reported.isEmpty());
    }

    /** A tracker as the locate command makes one, recording what it reports. */
    private IkarusLocationTracking tracking() {
        // Only the callbacks are overridden; run works as the SDK defines it.
        return new IkarusLocationTracking(app) {
            @Override
            public void onLocationInformationAvailable(Location location) {
                reported.add("fix");
            }

            @Override
            public void onLocationCannotBeObtained() {
                reported.add("none");
            }

            @Override
            public void onPermissionNotAvailable(String permission) {
                reported.add(permission);
            }
        };
    }

    @Test
    public void trackingRunAgainAfterAFixFallsBackWhenGpsGivesNone() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled, so both runs depend on it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        IkarusLocationTracking tracking = tracking();
        tracking.run();
        AntiTheftSdk.idle();
        // This simulated GPS fix answers the first run.
        shadowOf(locations).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        AntiTheftSdk.idle();
        tracking.run();
        // No second GPS fix is simulated; advancing the looper 61 seconds lets the second run's
        // wait end so that it falls back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Arrays.asList("fix", "fix"), reported); // the second: the last known location
    }

    @Test
    public void trackingWithoutLocationPermissionRequestsNoUpdatesAndReportsAtOnce() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Both location permissions are taken, so no provider may be asked for updates.
        AntiTheftSdk.revoke(app, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tracking().run();
        AntiTheftSdk.idle();
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        // The failure is reported without any idling for a timeout, after the missing permission
        // is reported.
        assertEquals(Arrays.asList(fine, fine, "none"), reported);
    }

    @Test
    public void lockScreenServiceKeepsCheckingWhenTheAppHasNoTask() {
        IkarusDeviceLocker.initialize(app, IkarusDeviceLocker.InformationActivity.class);
        // Only create is run; over 250 ms of looper time, with no task of the app present, its
        // checks must start no activity.
        Robolectric.buildService(IkarusDeviceLocker.OldPasswordActivity.KeepVisibleService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void defaultAlarmSoundsUntilStopped() {
        // No sound is passed, so the default one plays; the media info provider set in reset lets
        // the shadow player start.
        IkarusAlarm.startAlarm(app);
        ShadowMediaPlayer alarm = shadowOf(AlarmPlayer.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, alarm.getState());
        assertTrue(AlarmStorageKeys.ALARM_RUNNING.get(app));
        // Stopping moves the player to END and clears both the static reference and the stored
        // running flag.
        IkarusAlarm.stopAlarm(app);
        assertEquals(ShadowMediaPlayer.State.END, alarm.getState());
        assertNull(AlarmPlayer.player);
        assertFalse(AlarmStorageKeys.ALARM_RUNNING.get(app));
    }

}
