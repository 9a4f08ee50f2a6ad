/*
 * Drives the SMS remote-control path under Robolectric. Each test resets AntiTheftSdk and sets the
 * app up as controller, then sets its preconditions: granting device admin or revoking a
 * permission must happen before the SMS arrives. Incoming texts are fed through receiveSms.
 * Results are read back from three places: the flag under IkarusDeviceLocker.DEVICE_LOCKED_KEY,
 * AntiTheftSdk.wrongPasswords, and the reply SMS that awaitReply picks up. The listener test
 * registers each Heard object with both IkarusRemoteControl and IkarusRemoteControlPassword, so
 * one object sees both command and password events.
 */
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of SMS remote commands "key*PIN" as AntiTheftController sets them up. */
@RunWith(RobolectricTestRunner.class)
public class IkarusRemoteControlSmsReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DevicePolicyManager dpm;

    @Before
    public void setUp() {
        // Reset comes before initialization so each test starts from AntiTheftSdk's reset state,
        // not from whatever the previous test left behind.
        AntiTheftSdk.reset();
        AntiTheftSdk.initializeAsController(app);
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Blocks in awaitReply for the next sent SMS, then requires it to go to OWNER with exactly
     * this text, so a reply to any other number fails the test.
     */
    private static void assertReply(String text) throws InterruptedException {
        ShadowSmsManager.TextSmsParams reply = awaitReply();
        assertEquals(OWNER, reply.getDestinationAddress());
        assertEquals(text, reply.getText());
    }

    @Test
    public void lockSmsWithoutDeviceAdminRepliesFailure() throws Exception {
        // No grantAdmin here, so the command is understood but cannot lock: the flag stays false
        // and the owner still gets a failure reply.
        receiveSms(app, "lock*1234");
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertReply("Lock failed");
    }

    @Test
    public void onlyKeySeparatorPinRunsAKnownKeyInItsCase() throws Exception {
        AntiTheftSdk.grantAdmin(app);
        // None of these five texts may lock, and none may count as a wrong PIN: a space instead of
        // the separator, a second separator, the key in capitals, the wipe key, and an empty PIN.
        for (String text : new String[] {"lock 1234", "lock*1234*1234", "LOCK*1234", "wipe*1234", "lock*"}) {
            receiveSms(app, text);
        }
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertTrue(AntiTheftSdk.wrongPasswords.isEmpty());
        // Spaces around the key, the separator and the PIN are accepted, as is this capitalised
        // form, unlike the all-capitals one above.
        receiveSms(app, " Lock * 1234 ");
        assertTrue(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
        assertReply("Locked");
    }

    /** Records what it hears; it unregisters itself when it hears leaveOn. */
    static final class Heard implements IkarusRemoteCommandListener, IkarusRemoteControlPasswordListener {
        final List<String> heard = new ArrayList<>();
        /**
         * Null for a listener that never leaves, since what.equals(null) is false for every string
         * hear receives.
         */
        final String leaveOn;

        Heard(String leaveOn) {
            this.leaveOn = leaveOn;
        }

        void hear(String what) {
            heard.add(what);
            if (what.equals(leaveOn)) {
                // Unregistering from inside a callback means the listener lists change while a
                // dispatch is under way, which is the situation the listener test checks.
                IkarusRemoteControl.unregisterListener(this);
                IkarusRemoteControlPassword.unregisterListener(this);
            }
        }

        @Override public void onPermissionNotAvailable(String permission) { hear(permission); }
        @Override public void onRemoteCommandAlarm() { hear("alarm"); }
        @Override public void onRemoteCommandLocate() { hear("locate"); }
        @Override public void onRemoteCommandLock() { hear("lock"); }
        @Override public void onRemoteCommandWipe() { hear("wipe"); }
        @Override public void onRemoteControlPasswordRemoved() { hear("removed"); }
        @Override public void onRemoteControlPasswordSaved() { hear("saved"); }
    }

    @Test
    public void aListenerLeavingInItsCallbackLeavesTheOthersNotified() {
        // With admin granted but SEND_SMS revoked, the lock SMS first reports the missing
        // permission and then the lock, giving the first two entries of the expected list.
        String sendSms = "android.permission.SEND_SMS";
        AntiTheftSdk.grantAdmin(app);
        AntiTheftSdk.revoke(app, sendSms);
        Heard stays = new Heard(null);
        // The first four each leave on a different event, in the order the events arrive:
        // permission, lock, saved, removed; stays is registered last and never leaves.
        for (Heard listener : new Heard[] {new Heard(sendSms), new Heard("lock"), new Heard("saved"), new Heard("removed"), stays}) {
            IkarusRemoteControl.registerListener(listener);
            IkarusRemoteControlPassword.registerListener(listener);
        }
        receiveSms(app, "lock*1234");
        IkarusRemoteControlPassword.savePassword(app, "5678");
        IkarusRemoteControlPassword.clearPassword(app);
        // stays must have heard all four events in order, so no listener's removal during a
        // dispatch may skip the listeners after it.
        assertEquals(Arrays.asList(sendSms, "lock", "saved", "removed"), stays.heard);
    }

    @Test
    public void smsBeforeInitializationIsLeftAlone() {
        // Undoes the setUp initialization, so this SMS arrives with no controller set up and must
        // not set the lock flag.
        AntiTheftSdk.reset();
        receiveSms(app, "lock*1234");
        assertFalse(IkarusDeviceLocker.DEVICE_LOCKED_KEY.get(app));
    }
}
