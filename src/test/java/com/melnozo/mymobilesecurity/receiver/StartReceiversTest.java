/*
 * Tests the app's start-up receivers and push registration. A token reaching MyFcmListenerService
 * starts RegistrationIntentService, and the test runs that service directly and reads its request
 * from the local BackendServer. The package-update and shutdown tests store preferences, deliver
 * the broadcast through the manifest, then check the stored settings, the locker receiver's
 * enabled state, notifications and started services. Each test gets a fresh instance, so the
 * backend started in setUp is stopped in tearDown.
 */
package com.melnozo.mymobilesecurity.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.model.License;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.push.MyFcmListenerService;
import com.melnozo.mymobilesecurity.push.RegistrationIntentService;
import com.melnozo.mymobilesecurity.service.LicenseStatusCheckService;
import com.melnozo.mymobilesecurity.application.BaseApp;
import com.telnolin.android.theftprotection.IkarusDeviceLocker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendServer;

/** J29 push registration, J31 the package-update and shutdown receivers. */
@RunWith(RobolectricTestRunner.class)
public class StartReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer backend = new BackendServer();
    /**
     * The device locker's receiver component. Its enabled setting is what the update and shutdown
     * tests compare.
     */
    private final ComponentName locker = new ComponentName(RuntimeEnvironment.getApplication(), IkarusDeviceLocker.Receiver.class);

    @Before
    public void setUp() throws Exception {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app);
        backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void j29NewPushTokenIsRegisteredWithTheServer() {
        // the test's own stored state: a licence, as a granted activation leaves it
        LicensePreferencesHelper.getInstance(app).saveEULAChoice(true);
        LicensePreferencesHelper.getInstance(app).saveLicense(new License(0, "SERIAL-1", 0, 0));
        ((BaseApp) app).initIkarus();

        // Two rounds with different tokens. The i-th recorded request must carry token i, so a
        // second token is registered again rather than skipped.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("token-" + i);
            Intent registration = shadowOf(app).getNextStartedService();
            assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
            // onHandleIntent runs synchronously on the test thread, so the request is already
            // recorded when it returns.
            Robolectric.buildService(RegistrationIntentService.class, registration).create().get().onHandleIntent(registration);

            Map<String, String> push = backend.getRequests("/api/pushnotification/register").get(i);
            assertEquals("SERIAL-1", push.get("SerialNumber"));
            assertEquals("token-" + i, push.get("CloudRegistrationId"));
        }
        // The sent-to-server flag is read only after both registrations.
        assertTrue(GeneralPreferencesHelper.getInstance(app).isFcmTokenSentToServer());
        assertNotNull(FirebaseMessaging.getInstance());
        // the listed topic is queued for subscription
        assertTrue(app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").contains("S!global"));
    }

    @Test
    public void j31PackageUpdateMigratesPhaseOneSettings() {
        GeneralPreferencesHelper general = GeneralPreferencesHelper.getInstance(app);
        // Delivered straight to the receiver before the EULA is accepted and with the generic
        // PACKAGE_REPLACED action. The stored version code stays at -1, so nothing was migrated.
        new UpdateReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));
        assertEquals(-1, general.getVersionCode());

        LicensePreferencesHelper.getInstance(app).saveEULAChoice(true);
        // Phase-one state: autostart off and remote commands on. The password is stored so the
        // migrated anti-theft setup has one.
        general.setUpdatedFromPhaseONE(true);
        general.setAutoStart(false);
        general.setRemoteCommandEnabledFromPhase1(true);
        AntiTheftController.getInstance(app).savePassword("4711");
        deliver(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        // After the own-package update the stored version code is 58 and autostart has been
        // switched back on.
        assertEquals(58, general.getVersionCode());
        assertTrue(general.isAutoStart());
        assertTrue(general.shouldShowNotification());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(locker));
        // remote control carried over from phase one, with the set-up notification
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(R.id.setup_security_notification));
        assertTrue(AntiThiefPreferencesHelper.getInstance(app).isRemoteCommandEnabled());
        // Drains every recorded service start and sets the flag if any of them is the licence
        // status check. The loop ends when getNextStartedService returns null.
        boolean licenceCheck = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            licenceCheck |= started.getComponent().getClassName().equals(LicenseStatusCheckService.class.getName());
        }
        assertTrue(licenceCheck);
    }

    @Test
    public void j31ShutdownKeepsTheLockerStateWithAutoStart() {
        GeneralPreferencesHelper general = GeneralPreferencesHelper.getInstance(app);
        Intent shutdown = new Intent("android.intent.action.ACTION_SHUTDOWN");
        LicensePreferencesHelper.getInstance(app).saveEULAChoice(true);
        general.setAutoStart(true);
        // With autostart on, shutdown leaves the locker receiver enabled and sets the run-manually
        // flag.
        deliver(shutdown);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(locker));
        assertTrue(general.isAppRunManually());

        general.setAutoStart(false);
        deliver(shutdown);
        // With autostart off, the same broadcast disables the locker receiver and clears the flag.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(locker));
        assertFalse(general.isAppRunManually());
    }

    /** Through the manifest's receivers, as the system delivers it. */
    private void deliver(Intent broadcast) {
        // sendBroadcast only queues delivery, and idling the main looper runs the matching
        // manifest receivers.
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
