/*
 * Holds the stored web filtering settings as string storage keys, each named under the
 * webfiltering prefix built by qualifyKey.
 */
package unnamed;

import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;
import com.telnolin.android.malwaredetection.WebFilteringMode;

/**
 * The settings of web filtering.
 */
public final class PreferenceStore {

    /**
     * For example, qualifyKey("mode") gives
     * "com.telnolin.android.malwaredetection.webfiltering.mode", which keeps these keys apart from
     * the shorter malwaredetection prefix.
     */
    public static String qualifyKey(final String key) {
        return "com.telnolin.android.malwaredetection.webfiltering." + key;
    }

    /** The name of a WebFilteringMode constant; filtering is off until the app sets a mode */
    public static final StringStorageKey modePreference = StorageKey.newInstance(qualifyKey("mode"), WebFilteringMode.DISABLED.toString());
    /** Passed as the extra data of a page found on the block list */
    public static final StringStorageKey defaultBrowserPreference = StorageKey.newInstance(qualifyKey("defaultBrowser"), "");
}
