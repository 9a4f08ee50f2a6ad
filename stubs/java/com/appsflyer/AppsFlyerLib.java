/*
 * Stand-in for AppsFlyer's old static attribution API (no served version has these static calls).
 * It keeps the key and the events it is given, and sends nothing anywhere.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static String appsFlyerKey;
    private static int trackingCount;
    private static final List<String> events = new ArrayList<>();

    public static synchronized void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static synchronized void sendTracking(Context context) {
        // Only counts the call; AppsFlyer's sendTracking reports the launch to its servers.
        trackingCount++;
    }

    public static synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName);
    }
}
