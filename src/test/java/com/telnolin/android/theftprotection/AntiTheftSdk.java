/*
 * Test helper that plays the host app around the anti-theft SDK. reset clears the statics a
 * previous Robolectric test left behind; initializeAsController then sets up remote control, the
 * device locker and SIM detection with the commands and PIN a host would use. Further helpers play
 * the system's part: granting device admin, revoking permissions, delivering an SMS from OWNER as
 * hand-built GSM PDUs and waiting for the SDK's SMS reply. Tests call reset first, then
 * initialize, and idle the main looper after each simulated event.
 */
package com.telnolin.android.theftprotection;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.SmsManager;

import com.telnolin.android.internal.theftprotection.DeviceAdmin;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteCommand;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteCommandAlarm;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteCommandLocate;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteCommandLock;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteCommandWipe;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteControl;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteControlPassword;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteControlSmsReceiver;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteControlWrongPasswordHandler;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AlarmPlayer;

/** The host's side of the anti-theft SDK in tests: set up as AntiTheftController.initialize does. */
public final class AntiTheftSdk {

    public static final String PIN = "1234";
    public static final String OWNER = "+436641234567";
    /**
     * Each wrong-password attempt the SDK reports, stored as command*password; reset clears it.
     */
    public static final List<String> wrongPasswords = new ArrayList<>();

    /** The SDK keeps its state in statics, which outlive a Robolectric test. */
    public static void reset() {
        IkarusRemoteControl.initialized = false;
        IkarusRemoteControl.listeners.clear();
        IkarusRemoteControlPassword.listeners.clear();
        IkarusRemoteControl.commandRegistry.commands.clear();
        IkarusRemoteControlSmsReceiver.handler = null;
        IkarusRemoteControlSmsReceiver.wrongPasswordHandler = null;
        IkarusDeviceLocker.appContext = null;
        IkarusDeviceLocker.alarmStarted = false;
        IkarusDeviceLocker.unlockListeners.listeners.clear();
        IkarusSimChangeDetector.context = null;
        IkarusSimChangeDetector.listeners.listeners.clear();
        IkarusSimReceiver.staticHandler = null;
        IkarusSimChangeDetector.shuttingDown = false;
        DeviceAdmin.getInstance().active = null;
        AlarmPlayer.player = null;
        wrongPasswords.clear();
        // Any data source gets default media info, so the shadow media player accepts the alarm
        // sound instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** The SDK calls of AntiTheftController.initialize with remote commands on, then the PIN. */
    public static void initializeAsController(Context context) {
        IkarusRemoteControl.initialize(context);
        IkarusDeviceLocker.initialize(context, IkarusDeviceLocker.InformationActivity.class);
        IkarusSimChangeDetector.initialize(context);
        // Commands arrive as command, separator, password; the same "*" joins the entries recorded
        // in wrongPasswords.
        IkarusRemoteControl.setMessageSeparator(context, "*");
        IkarusRemoteControl.setWrongPasswordHandler(new IkarusRemoteControlWrongPasswordHandler() {
            @Override
            public void onWrongPassword(Context context, String sender, String command, String password) {
                wrongPasswords.add(command + "*" + password);
            }
        });
        add("locate", new IkarusRemoteCommandLocate("Location: %s", "Locate failed"));
        add("delete", new IkarusRemoteCommandWipe("Wiping", "Wipe failed"));
        add("lock", new IkarusRemoteCommandLock("Locked", "Lock failed"));
        add("alarm", new IkarusRemoteCommandAlarm("mp3/alarm.mp3", "Alarm on", "Alarm failed"));
        IkarusDeviceLockerPassword.savePassword(context, PIN);
    }

    /**
     * Registers the command under its key and again with a capital first letter, so "lock" also
     * answers to "Lock". An empty key would throw on substring.
     */
    static void add(String key, IkarusRemoteCommand command) {
        IkarusRemoteControl.addCommand(key, command);
        IkarusRemoteControl.addCommand(key.substring(0, 1).toUpperCase() + key.substring(1), command);
    }

    /** The user grants the administrator: the system lists it, then tells the receiver. */
    public static void grantAdmin(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The shadow lists the admin first, so when the receiver handles the broadcast, the policy
        // manager already reports it as active.
        shadowOf(dpm).setActiveAdmin(DeviceAdmin.getComponentName(context));
        context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        // Runs the receiver before returning.
        idle();
    }

    /** The user takes these permissions back: the app no longer holds them. */
    public static void revoke(Context context, String... permissions) {
        // Edits the package info the shadow manager hands out, so later permission checks see the
        // change.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            if (Arrays.asList(permissions).contains(info.requestedPermissions[i])) {
                // Nulling an entry leaves the array length unchanged; names the app never
                // requested are ignored.
                info.requestedPermissions[i] = null;
            }
        }
    }

    /** An SMS from the network as the system delivers it: an ordered broadcast of GSM PDUs. */
    public static void receiveSms(Context context, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu(OWNER, text)});
        intent.putExtra("format", "3gpp");
        // Ordered, so receivers run one after another and may stop it; the idle below runs them
        // before returning.
        context.sendOrderedBroadcast(intent, null);
        idle();
    }

    /** SMS-DELIVER from an international number, 7-bit text. */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        // Drops the leading "+". The digit count written next covers the digits alone, for example
        // 12 for OWNER.
        String digits = from.substring(1);
        pdu.write(digits.length());
        pdu.write(0x91);
        // Semi-octets: each byte holds two digits with the second in the high nibble, and an odd
        // count is padded with F. For OWNER, the pair "43" is written as 0x34.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit alphabet
        pdu.write(new byte[] {0x52, 0x21, 0x51, 0x21, 0x43, 0x65, 0x00}, 0, 7); // 2025-12-15 12:34:56
        // The length counts septets, one per character.
        pdu.write(text.length());
        // septets holds bits not yet written, and bits counts how many of them are pending.
        int bits = 0;
        int septets = 0;
        // Each character's value is shifted in above the pending bits, and whenever eight or more
        // are pending the low byte goes out. For "Hi": 'H' (0x48) leaves 7 pending; 'i' (0x69)
        // then makes 0x34C8 with 14 pending, so 0xC8 is written and 0x34 stays.
        for (char c : text.toCharArray()) {
            septets |= c << bits;
            bits += 7;
            for (; bits >= 8; bits -= 8, septets >>>= 8) {
                pdu.write(septets & 0xFF);
            }
        }
        // The last partial byte is written with its high bits zero, so "Hi" ends with 0x34.
        if (bits > 0) {
            pdu.write(septets);
        }
        return pdu.toByteArray();
    }

    /** The SDK sends its replies on a thread of their own. */
    public static ShadowSmsManager.TextSmsParams awaitReply() throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, for a sent text.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++) {
            Thread.sleep(20);
        }
        ShadowSmsManager.TextSmsParams reply = sms.getLastSentTextMessageParams();
        // Cleared so the next call waits for a new reply instead of returning this one; null comes
        // back on timeout.
        sms.clearLastSentTextMessageParams();
        return reply;
    }

    public static void idle() {
        // Runs every task already queued on the main looper, such as broadcast receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
