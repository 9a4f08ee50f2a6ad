/*
 * Explicit intent for the privacy control app list, optionally carrying a filter that narrows it
 * to contact, message, location or device-info apps. The filter travels as the enum's lowercase
 * string, and getExtraFilter maps it back through fromString.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.PrivacyControlAppsList;

public class PrivacyDetailControlIntent extends Intent {

    public static final String INTENT_EXTRA_FILTER = "filter";

    public enum AppFilterType {
        CONTACT("contact"),
        MESSAGE("message"),
        LOCATION("location"),
        DEVICE_INFO("device_info");

        public String value;

        AppFilterType(String value) {
            this.value = value;
        }

        /**
         * Matching ignores case, so "CONTACT" and "contact" both give CONTACT; unknown text or
         * null gives null.
         */
        public static AppFilterType fromString(String value) {
            for (AppFilterType item : AppFilterType.values()) {
                if (item.getValue().equalsIgnoreCase(value))
                    return item;
            }
            return null;
        }

        public String getValue() {
            return this.value;
        }
    }

    public PrivacyDetailControlIntent(Context context) {
        super(context, PrivacyControlAppsList.class);

    }

    public PrivacyDetailControlIntent(Context context, AppFilterType filterType) {
        this(context);
        // filterType must be non-null, since its value is read here.
        putExtra(INTENT_EXTRA_FILTER, filterType.getValue());
    }

    public static AppFilterType getExtraFilter(Intent intent) {
        if (intent.hasExtra(INTENT_EXTRA_FILTER)) {
            return AppFilterType.fromString(intent.getStringExtra(INTENT_EXTRA_FILTER));
        }
        return null;
    }

}
