/*
 * Drives the SMS blacklist end to end on Robolectric. A number entered in formatted form is
 * blocked when an SMS from it arrives as an ordered broadcast, while another sender's message
 * reaches a later receiver. Raw SMS-DELIVER PDUs are built so the blacklist parses them as the
 * platform would. The test then checks the listener, the per-number and total hit counts, the
 * stored items and removal.
 */
package com.telnolin.android.smsblacklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsBlacklistTest {

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from an international number, text in the GSM 7-bit alphabet. */
    private static Intent sms(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The last of these bytes is the digit count: the sender's length minus the leading "+".
        pdu.write(new byte[] {0x00, 0x04, (byte) (from.length() - 1)});
        // The platform encoder supplies the address type and the digits packed two to a byte.
        pdu.write(PhoneNumberUtils.numberToCalledPartyBCD(from, PhoneNumberUtils.BCD_EXTENDED_TYPE_EF_ADN));
        // Fixed protocol, coding and timestamp bytes, the same for every message built here.
        pdu.write(new byte[] {0x00, 0x00, 0x42, 0x10, 0x51, 0x21, 0x00, 0x00, 0x00});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void smsFromAListedNumberIsBlockedAndCountedWhileAnotherPasses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the static context lets initialize start over in this test's application.
        IkarusSmsBlacklist.context = null;
        IkarusSmsBlacklist.initialize(context);
        IkarusSmsBlacklist.enable(true);
        // Entered with spaces and a dash, yet matched and reported later in compact form, so the
        // SDK compares numbers after normalizing them.
        IkarusSmsBlacklist.addPhoneNumber("+43 664 123-4567");
        final List<String> blocked = new ArrayList<String>();
        IkarusSmsBlacklist.registerListener(new IkarusSmsBlacklistListener() {
            public void onSmsBlacklistChanged() {
            }

            public void onSmsBlocked(String senderNumber) {
                blocked.add(senderNumber);
            }
        });
        // The messaging app, after the blacklist in the ordered broadcast.
        final List<String> inbox = new ArrayList<String>();
        // Records the sender of each message that reaches it; a blocked message never gets here.
        context.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                inbox.add(Telephony.Sms.Intents.getMessagesFromIntent(intent)[0].getOriginatingAddress());
            }
        }, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));

        context.sendOrderedBroadcast(sms("+436641234567", "Win a prize"), null);
        // Idling after each send runs all receivers before the next message goes out.
        shadowOf(Looper.getMainLooper()).idle();
        context.sendOrderedBroadcast(sms("+436649876543", "See you at 8"), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[+436641234567]", blocked.toString());
        assertEquals("[+436649876543]", inbox.toString());
        // Only the listed number gains a hit; the other sender has none, and the total counts the
        // single block.
        assertEquals(1, IkarusSmsBlacklist.getHitCount("+436641234567"));
        assertEquals(0, IkarusSmsBlacklist.getHitCount("+436649876543"));
        assertEquals(1, IkarusSmsBlacklist.getHitCountTotal());
        assertEquals("+436641234567", IkarusSmsBlacklist.getItems().get(0).getPhoneNumber());
        // Removing by the compact form clears the list, even though the entry was added in
        // formatted form.
        IkarusSmsBlacklist.removePhoneNumber("+436641234567");
        assertEquals(0, IkarusSmsBlacklist.getItems().size());
    }
}
