/*
 * Four storage keys under one name prefix: whether the alarm runs, whether it should come back
 * after boot, and which sound it last played. When both sound keys hold their defaults, a restart
 * plays the device's default alarm sound.
 */
package unnamed;

import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.IntegerStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

/**
 * The alarm's stored state, read by IkarusAlarm at boot to restart a persistent alarm with the
 * sound it last played.
 */
public final class AlarmStorageKeys {

    /**
     * Defaults to false, so a device that never started an alarm reads as not running.
     */
    public static final BooleanStorageKey ALARM_RUNNING = StorageKey.newInstance(
            "com.telnolin.android.theftprotection.alarmRunning", false);

    /**
     * Defaults to false, so no alarm is restarted at boot unless this was stored as true.
     */
    public static final BooleanStorageKey PERSISTENT_ALARM_ENABLED = StorageKey.newInstance(
            "com.telnolin.android.theftprotection.persistentAlarmEnabled", false);

    /**
     * Empty unless the last start played an asset.
     */
    public static final StringStorageKey ALARM_ASSET_SOUND = StorageKey.newInstance(
            "com.telnolin.android.theftprotection.alarmAssetSound", "");

    /**
     * 0 unless the last start played a raw resource; 0 plays the default alarm sound.
     */
    public static final IntegerStorageKey ALARM_RAW_RESOURCE = StorageKey.newInstance(
            "com.telnolin.android.theftprotection.alarmRawResource", 0);
}
