/*
 * Builds the main-file download URL from a server address in the app's string resources, a product
 * id and a sorted set of named query parameters. Each parameter value comes from a retriever;
 * defaults for A and B are registered on the first get, and callers may add or replace retrievers.
 * The methods that touch the retriever map and the two flags are synchronized on the class.
 */
package com.telnolin.android.internal.utils.updating;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.utils.AndroidIdSetter;
import com.telnolin.android.internal.utils.DeviceIdSetter;
import com.telnolin.android.internal.utils.Imei;
import com.telnolin.android.internal.utils.Log;

import java.util.Map;
import java.util.TreeMap;

@ClassEncryption
public final class MainFileUrl {

    /**
     * get calls retrieveFrom, which calls retrieve, which runs doRetrieveUrlParameter and passes
     * the value through checkParameterValue before returning it unchanged.
     */
    public static abstract class UrlParameterRetriever {

        public abstract String doRetrieveUrlParameter(final Context context);

        public static String retrieveFrom(final UrlParameterRetriever retriever,
                final Context context) {
            return retriever.retrieve(context);
        }

        public final String retrieve(final Context context) {
            final String param = doRetrieveUrlParameter(context);
            checkParameterValue(param);
            return param;
        }
    }

    /**
     * Sorted by key, so get appends parameters in name order, for example A before B before any
     * later-added names.
     */
    public static final Map<String, UrlParameterRetriever> parameterRetrievers =
            new TreeMap<String, UrlParameterRetriever>();
    public static boolean defaultsRegistered = false;
    public static boolean deviceIdsSet = false;

    public static void checkParameterValue(final String param) {

        checkProductId(param);
    }

    public static String getParameterA(final Context context) {
        return retrieveParameterA(context);
    }

    public native static String getUpdateUrlParameterAImpl();

    public native static String getUpdateUrlParameterBImpl();

    public static String getParameterB() {
        return retrieveParameterB();
    }

    /**
     * The puts run only once; a retriever added earlier under "A" or "B" is overwritten by the
     * default here, while one added after the first get replaces the default.
     */
    public static synchronized void registerDefaultParameters() {
        if (!defaultsRegistered) {
            parameterRetrievers.put("A", new UrlParameterRetriever() {

                @Override
                public String doRetrieveUrlParameter(final Context context) {
                    return MainFileUrl.getParameterA(context);
                }
            });
            parameterRetrievers.put("B", new UrlParameterRetriever() {

                @Override
                public String doRetrieveUrlParameter(final Context context) {
                    return MainFileUrl.getParameterB();
                }
            });
        }
        defaultsRegistered = true;
    }

    /**
     * Sets the device identifiers at most once, and only while READ_PHONE_STATE is granted;
     * without it nothing is set and the next call checks again.
     */
    public static synchronized void initDeviceIdentifiers(final Context context) {
        if (!deviceIdsSet && context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED) {
            final String imei = Imei.get(context);
            DeviceIdSetter.set(imei);
            AndroidIdSetter.set("android_id");
            deviceIdsSet = true;
        }
    }

    public static synchronized void addUrlParameter(final String parameterName,
            final UrlParameterRetriever parameterRetriever) {
        parameterRetrievers.put(parameterName, parameterRetriever);
    }

    /**
     * With server S and product p the result is "S/cgi-bin/p.pl?A=a&B=b"; the first parameter has
     * no leading ampersand, and values are appended as returned, with no URL encoding.
     */
    public static synchronized String get(final Context context, final String productId) {
        registerDefaultParameters();
        checkProductId(productId);
        final StringBuilder url = new StringBuilder();
        url.append(String.format("%s/cgi-bin/%s.pl?", context.getString(context.getResources().getIdentifier("update_server", "string", context.getPackageName())), productId));
        boolean first = true;
        for (final Map.Entry<String, UrlParameterRetriever> parameterRetriever : parameterRetrievers
                .entrySet()) {
            url.append(first ? "" : "&");
            first = false;
            url.append(parameterRetriever.getKey());
            url.append("=");
            url.append(UrlParameterRetriever.retrieveFrom(parameterRetriever.getValue(), context));
        }
        return url.toString();
    }

    public static void checkProductId(final String productId) {

    }

    /**
     * Device identifiers are set before the native call for A, and a null from the native side
     * becomes an empty string, so the URL gets "A=" rather than "A=null".
     */
    public static String retrieveParameterA(final Context context) {
        initDeviceIdentifiers(context);
        String parameter = getUpdateUrlParameterAImpl();
        if (parameter == null) {
            Log.w("Returning empty update parameter A");
            parameter = "";
        }
        return parameter;
    }

    /**
     * Same null-to-empty rule as parameter A, without the device-identifier step.
     */
    public static String retrieveParameterB() {
        String parameter = getUpdateUrlParameterBImpl();
        if (parameter == null) {
            Log.w("Returning empty update parameter B");
            parameter = "";
        }
        return parameter;
    }
}
