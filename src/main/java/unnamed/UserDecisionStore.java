/*
 * Keeps a stored set of URLs the user chose to open, reached through one shared instance. Both
 * methods reach the storage through BrowserHistoryGuard's application context.
 */
package unnamed;

import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringSetStorageKey;

import java.util.HashSet;
import java.util.Set;

/**
 * The URLs the user chose to open although web filtering flagged them. Kept across restarts.
 */
public final class UserDecisionStore {

    public static final StringSetStorageKey ignoredUrls = StorageKey.newInstance(
            "com.telnolin.android.malwaredetection.webfiltering.ignoredUrls", new HashSet<String>());
    public static final UserDecisionStore INSTANCE = new UserDecisionStore();

    public static UserDecisionStore getInstance() {
        return INSTANCE;
    }

    public boolean isIgnored(final String url) {
        return ignoredUrls.get(BrowserHistoryGuard.getAppContext()).contains(url);
    }

    public synchronized void addIgnoredUrl(final String url) {
        // The set is copied before adding, so the set returned by get is not changed in place. The
        // method is synchronized so that two concurrent adds cannot both read the old set and lose
        // one URL.
        final Set<String> urls = new HashSet<String>(ignoredUrls.get(BrowserHistoryGuard.getAppContext()));
        urls.add(url);
        ignoredUrls.set(BrowserHistoryGuard.getAppContext(), urls);
    }
}
