package com.telnolin.android.theftprotection.remotecontrol;

import static com.telnolin.android.theftprotection.AntiTheftSdk.OWNER;
import static com.telnolin.android.theftprotection.AntiTheftSdk.awaitReply;
import static com.telnolin.android.theftprotection.AntiTheftSdk.receiveSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.telnolin.android.theftprotection.AntiTheftSdk;
import com.telnolin.android.theftprotection.IkarusDeviceLocker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** The rules of SMS remote commands "key*PIN" as AntiTheftController sets them up. */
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
    public void lockSmsWithoutDeviceAdminRepliesFailure() throws Exception {
        receiveSms(app, "lock*1234");
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertReply("Lock failed");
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
        assertReply("Locked");
    }

    @Test
    public void smsBeforeInitializationIsLeftAlone() {
        AntiTheftSdk.reset();
        receiveSms(app, "lock*1234");
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
    }
}
