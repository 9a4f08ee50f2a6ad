/*
 * Reads an identifier for the inserted SIM, falling back step by step to other ids. set stores an
 * id as the previous SIM through SimChangePreferenceKeys, so later reads can be compared with it.
 */
package com.telnolin.android.internal.theftprotection;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.telnolin.android.internal.utils.Log;

/**
 * The id of the SIM card in the device, and the stored id of the last one seen.
 */
public final class CurrentSim {

	/**
	 * The SIM serial number, else the subscriber id. From Android 10 on apps may read neither,
	 * and the id of the default subscription stands in. Empty when there is none (no SIM).
	 */
	public static String get(Context context) {
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simId = null;
		try {
			simId = telephonyManager.getSimSerialNumber();
			// An empty serial number counts as missing, so the subscriber id is tried next.
			if (simId == null || simId.length() == 0)
				simId = telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
			// Both reads sit in one try, so a SecurityException from either jumps straight here,
			// and any serial number read before is kept.
			Log.w("SIM serial number and subscriber id not readable, using the subscription id");
			// getDefaultSubscriptionId exists only from API 24. On older devices that throw, the
			// result stays without an id.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				final int subscriptionId = SubscriptionManager.getDefaultSubscriptionId();
				if (subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID)
					simId = String.valueOf(subscriptionId);
			}
		}
		// Callers always get a non-null string.
		return simId == null ? "" : simId;
	}

	public static void set(Context context, String simId) {
		// Overwrites the stored previous id; the caller decides when the current SIM becomes the
		// reference.
		SimChangePreferenceKeys.PREVIOUS_SIM_CARD_ID.set(context, simId);
	}
}
