/*
 * Stores the SMS blacklist in SQLite through Database and keeps IkarusSmsBlacklistReceiver
 * informed of changes. initialize must run first, since it sets database and registers the
 * receiver for incoming SMS. Adding, deleting and clearing call notifyListenersAboutChange
 * afterwards. Lookups and the hit counter pass the number through
 * StringUtils.fixPhoneNumberForCountryCode before comparing. queryInt is the shared helper that
 * reads the first column of the first row, or returns a default.
 */
package com.telnolin.android.internal.smsblacklist;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Telephony;

import com.telnolin.android.internal.utils.database.Database;
import com.telnolin.android.smsblacklist.IkarusSmsBlacklistReceiver;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;

/**
 * The SMS blacklist: numbers with their hit counts in the table blacklist of the SDK's database
 * "smsblacklist.db". Numbers are compared in the form StringUtils gives them. initialize registers
 * IkarusSmsBlacklistReceiver for incoming SMS, so nothing is filtered before it.
 */
public final class SmsBlacklistManager {

    public static Database database;

    public static void initialize(Context context) {
        // The application context is used so the database and the registered receiver do not keep
        // a shorter-lived context alive.
        database = new Database(context.getApplicationContext(), 1, "smsblacklist.db") {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // number is the primary key, so each number is stored once, and hits starts at 0.
                db.execSQL("CREATE TABLE blacklist (number TEXT PRIMARY KEY, hits INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Above the default priority, so the ordered SMS broadcast can still be aborted for the
        // receivers after it.
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        context.getApplicationContext().registerReceiver(new IkarusSmsBlacklistReceiver(), filter);
    }

    public static void addToBlacklist(String phoneNumber) {
        // INSERT OR IGNORE leaves an existing row and its hit count untouched when the same number
        // is added again.
        database.executeSql("INSERT OR IGNORE INTO blacklist (number, hits) VALUES (?, 0)", new String[] {phoneNumber});
        IkarusSmsBlacklistReceiver.notifyListenersAboutChange();
    }

    public static void deleteFromBlacklist(String phoneNumber) {
        // Deleting a number that is not in the list changes nothing, but listeners are still
        // notified.
        database.executeSql("DELETE FROM blacklist WHERE number = ?", new String[] {phoneNumber});
        IkarusSmsBlacklistReceiver.notifyListenersAboutChange();
    }

    public static void clearBlacklist() {
        database.executeSql("DELETE FROM blacklist");
        IkarusSmsBlacklistReceiver.notifyListenersAboutChange();
    }

    public static boolean isNumberInBlacklist(String phoneNumber) {
        return queryInt("SELECT COUNT(*) FROM blacklist WHERE number = ?",
                new String[] {StringUtils.fixPhoneNumberForCountryCode(phoneNumber)}, 0) > 0;
    }

    public static void blockSms(String phoneNumber) {
        // Only an existing row is incremented; for a number not in the list no row is created.
        database.executeSql("UPDATE blacklist SET hits = hits + 1 WHERE number = ?",
                new String[] {StringUtils.fixPhoneNumberForCountryCode(phoneNumber)});
    }

    public static int getBlacklistHitCount(String phoneNumber) {
        // A number not in the list yields no row, so the default 0 is returned, the same as for a
        // listed number never hit.
        return queryInt("SELECT hits FROM blacklist WHERE number = ?",
                new String[] {StringUtils.fixPhoneNumberForCountryCode(phoneNumber)}, 0);
    }

    public static int getBlacklistHitCountTotal() {
        // TOTAL gives 0 rather than NULL for an empty table; hits of 3 and 4 give 7.
        return queryInt("SELECT TOTAL(hits) FROM blacklist", null, 0);
    }

    public static int queryInt(String sql, String[] args, int defaultValue) {
        Cursor cursor = database.getCursorForSql(sql, args);
        try {
            // A null cursor or an empty result gives defaultValue, and finally closes the cursor
            // even when getInt throws.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : defaultValue;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static List<InternalBlacklistItem> getBlacklist() {
        List<InternalBlacklistItem> ret = new ArrayList<InternalBlacklistItem>();
        // Rows come back sorted by number; an empty table or a null cursor gives an empty list.
        Cursor cursor = database.getCursorForSql("SELECT number, hits FROM blacklist ORDER BY number", null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ret.add(new InternalBlacklistItem(cursor.getString(0), cursor.getInt(1)));
                }
            } finally {
                cursor.close();
            }
        }
        return ret;
    }
}
