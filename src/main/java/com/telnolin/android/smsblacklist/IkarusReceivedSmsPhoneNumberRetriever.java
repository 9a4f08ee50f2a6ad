/*
 * Reads the device's SMS inbox through its content provider and turns it into a list of sender
 * phone numbers. queryInboxEntries collects rows up to maxSize, getInboxEntries trims to maxSize,
 * and getPhoneNumbers checks arguments and READ_SMS, sorts by date and maps entries to numbers.
 * Numbers are not deduplicated, so a sender appears once per kept message.
 */
package com.telnolin.android.smsblacklist;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.utils.IkarusPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Retrieve list of phone numbers that are in the inbox of the device
 */
@ClassEncryption
public final class IkarusReceivedSmsPhoneNumberRetriever {

    public static final class InboxEntry implements Comparable<InboxEntry>{
        public final String phoneNumber;
        public final String date;

        public static String phoneNumberOf(InboxEntry e){
            return e.getPhoneNumber();
        }

        public InboxEntry(String phoneNumber, String date){
            this.phoneNumber = phoneNumber;
            this.date = date;
        }

        @Override
        public int compareTo(InboxEntry another) {
            // Compares the date strings as text, so the ordering is lexicographic rather than
            // numeric.
            return this.date.compareTo(another.date);
        }

        public final String getPhoneNumber(){
            return this.phoneNumber;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof InboxEntry)) return false;
            // Equality follows compareTo, so two entries are equal when their date strings match,
            // whatever their phone numbers.
            return (this.compareTo((InboxEntry)obj) == 0);
        }

        @Override
        public int hashCode() {
            int result = 19;
            result = 23 * result + phoneNumber.hashCode();
            result = 23 * result + date.hashCode();
            return result;
        }
    }

    /** Returns a list of all phone numbers that the device's inbox has received a SMS from */
    public static List<String> getAllPhoneNumbers(Context context) {
        // Integer.MAX_VALUE effectively lifts the cap, because the query loop ends at the last
        // cursor row first.
        int tooMuchForSure = Integer.MAX_VALUE;
        return getPhoneNumbers(context, tooMuchForSure);
    }

    public static List<String> getRecentPhoneNumbers(Context context, int maxSize) {
        return getPhoneNumbers(context, maxSize);
    }

    public static List<String> getPhoneNumbers(Context context, int maxSize) {
        if (context == null) throw new NullPointerException("context cannot be null");
        if (maxSize < 0) throw new IllegalArgumentException("maxSize < 0");
        if (!IkarusPermissionChecker.hasOwnAppPermission(context, Manifest.permission.READ_SMS))
            throw new ManifestRequirementsNotMetException(Manifest.permission.READ_SMS);

        // The cap is applied in the order the provider returns rows, before sorting; sorting then
        // arranges only the kept entries by ascending date string.
        List<InboxEntry> inboxEntries = getInboxEntries(context, maxSize);
        Collections.sort(inboxEntries);

        List<String> result = new ArrayList<String>();
        for (InboxEntry inboxEntry : inboxEntries) {
            result.add(InboxEntry.phoneNumberOf(inboxEntry));
        }
        return result;
    }

    public static List<InboxEntry> getInboxEntries(Context context, int maxSize){
        List<InboxEntry> queryInboxEntries = queryInboxEntries(context, maxSize);
        // The query loop never adds more than maxSize entries, so for any maxSize accepted by
        // getPhoneNumbers the query list itself is returned.
        return queryInboxEntries.size() <= maxSize
                ? queryInboxEntries
                : queryInboxEntries.subList(0, maxSize);
    }

    public static List<InboxEntry> queryInboxEntries(Context context, int maxSize){
        List<InboxEntry> inboxEntries = new ArrayList<InboxEntry>();
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, null, null, null, null);
            boolean moreEntries = c.moveToFirst();
            // Rows with a null or non-global address are skipped and don't count toward maxSize;
            // with maxSize 2 and rows A, BANK, B, C, where BANK fails the check, the result is A
            // and B.
            while (moreEntries && inboxEntries.size() < maxSize) {
                String phoneNumber = c.getString(c.getColumnIndex("address"));
                if (phoneNumber != null && PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
                    String date = c.getString(c.getColumnIndex("date"));
                    inboxEntries.add(new InboxEntry(phoneNumber, date));
                }
                moreEntries = c.moveToNext();
            }
        } catch (Exception e) {
            // Any failure, including a null cursor from the query, is logged and ends the walk,
            // returning the entries gathered so far.
            Log.e("getSmsInboxNumbers failed", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return inboxEntries;
    }

}
