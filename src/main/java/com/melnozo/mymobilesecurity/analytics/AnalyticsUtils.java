/*
 * Forwards app tracking and named events to AppsFlyer, gated by the static flag shouldTrack. The
 * flag starts false and is set to true by initAnalytics, so sendTracking and trackEvent calls made
 * before it only write a debug log. Events holds the event name strings that callers pass to
 * trackEvent.
 */
package com.melnozo.mymobilesecurity.analytics;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

public final class AnalyticsUtils {

    public static final String logTag = "AnalyticsUtils";
    /**
     * Shared static state with no synchronisation; initAnalytics is the only code here that sets
     * it, and nothing here resets it to false.
     */
    public static boolean shouldTrack;

    public static void sendTracking(Context context) {
        if (shouldTrack) {
            AppsFlyerLib.sendTracking(context);
            Log.i(logTag, "AppsFlyerLib.sendTracking() called");
        } else {
            Log.d(logTag, "AppsFlyerLib.sendTracking() not called, shouldTrack: " + shouldTrack);
        }
    }

    public static void initAnalytics(Context context) {
        Log.i(logTag, "initAnalytics: production variant detected... Setting tracking to true and initialising AppsFlyer!");
        // The flag is set before the key is registered, so a trackEvent from another thread in
        // between would already reach AppsFlyer.
        shouldTrack = true;
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
    }

    public static void trackEvent(Context context, String eventString) {
        if (shouldTrack) {
            Log.i(logTag, "AppsFlyerLib.trackEvent() is called with event:: " + eventString);

            // Passes null event values, so only the event name is sent.
            AppsFlyerLib.trackEvent(context, eventString, null);
        } else {
            Log.d(logTag, "AppsFlyerLib.trackEvent() not called for event:" + eventString + ", shouldTrack: " + shouldTrack);
        }
    }

    public static class Events {
        public static final String APP_OPEN = "af_app_open";
        public static final String COMPLETE_REGISTRATION = "af_complete_registration";

        public static final String IN_APP_PURCHASE = "af_purchase";
        public static final String SUBSCRIPTION_LINK_CLICKED = "af_subscription_link";

        public static final String SCAN = "scan_clicked";
        public static final String UPGRADE = "register_now_clicked";
    }
}
