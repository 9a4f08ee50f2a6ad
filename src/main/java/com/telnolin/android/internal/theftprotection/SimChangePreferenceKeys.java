/*
 * Declares the persisted settings of SIM-change detection as typed storage keys, each with its
 * preference name and default value.
 */
package com.telnolin.android.internal.theftprotection;

import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

/**
 * The stored state of the SIM-change detection.
 */
public final class SimChangePreferenceKeys {

	/**
	 * The id of the SIM last seen, written by CurrentSim.set.
	 */
	public static final StringStorageKey PREVIOUS_SIM_CARD_ID =
			StorageKey.newInstance("com.telnolin.android.theftprotection.previousSimCardId", "");

	/**
	 * Defaults to true, so detection counts as on until false is stored.
	 */
	public static final BooleanStorageKey SIM_CHANGE_DETECTION_ENABLED =
			StorageKey.newInstance("com.telnolin.android.theftprotection.simChangeDetectionEnabled", true);

	/**
	 * Reads false until something stores true.
	 */
	public static final BooleanStorageKey SIM_CHANGE_DETECTION_INITIALIZED =
			StorageKey.newInstance("com.telnolin.android.theftprotection.simChangeDetectionInitialized", false);

	/**
	 * Set until the SIM id has been stored again on Android 10 or later, where CurrentSim reads
	 * another id than before.
	 */
	public static final BooleanStorageKey SIM_UPDATE_ANDROID10 =
			StorageKey.newInstance("com.telnolin.android.theftprotection.simUpdateAndroid10", true);
}
