/*
 * Declares the stored boolean switches for SD card monitoring and app monitoring under keys built
 * by qualifyKey.
 */
package unnamed;

import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;

/**
 * The switches of real-time protection, both off until the app turns them on.
 */
public final class MonitoringSettings {

    /**
     * Prefixes a setting name, so "appMonitoringEnabled" is stored as
     * "com.telnolin.android.malwaredetection.appMonitoringEnabled".
     */
    public static String qualifyKey(final String key) {
        return "com.telnolin.android.malwaredetection." + key;
    }

    public static final BooleanStorageKey SD_CARD_MONITORING_ENABLED = StorageKey.newInstance(qualifyKey("sdCardMonitoringEnabled"), false);
    public static final BooleanStorageKey APP_MONITORING_ENABLED = StorageKey.newInstance(qualifyKey("appMonitoringEnabled"), false);
}
