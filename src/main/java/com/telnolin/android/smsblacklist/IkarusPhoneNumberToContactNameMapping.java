package com.telnolin.android.smsblacklist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import unnamed.StringUtils;

/**
 * For mapping a phone number to the associated contact name,
 * similar to what typical messaging apps do.
 */
public final class IkarusPhoneNumberToContactNameMapping {

    /**
     * Maps the phone number to the associated contact name.
     * Returns {@code null} if the phone number doesn't match any contact.
     *
     * @param context that is used to query the phone number
     * @param phoneNumber that is mapped to the contact name
     * @return contact name for the phone number if available, null otherwise
     */
    public static String getContactName(Context context, String phoneNumber) {
        if (context == null) throw new NullPointerException("context cannot be null");
        if (phoneNumber == null) throw new NullPointerException("phoneNumber cannot be null");
        String contactName = null;
        Cursor cursor = null;
        try {
            // Normalized the same way blacklist entries are, then URI-encoded so characters like
            // '+' or '#' survive as one path segment.
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(StringUtils.fixPhoneNumberForCountryCode(phoneNumber)));
            cursor = context.getApplicationContext().getContentResolver().query(uri,
                    new String[] {PhoneLookup.DISPLAY_NAME}, null, null, null);
            // Only the first matching contact is used. A null cursor or no rows leaves the result
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
        } finally {
         // Closed on every path, including when the query throws.
         if (cursor != null)
            cursor.close();
        }
        return contactName;
    }
}
