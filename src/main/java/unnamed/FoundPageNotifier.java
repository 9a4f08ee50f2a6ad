/*
 * Runnable posted by BrowserHistoryGuard when a detected page is only reported, not blocked. On
 * the handler thread it visits every registered listener through a FoundPageTask that reads these
 * three final fields.
 */
package unnamed;

import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.malwaredetection.IkarusWebFilteringListener;

public class FoundPageNotifier implements Runnable {
    public final String url;
    public final String browserPackage;
    public final String extraData;

    public FoundPageNotifier(final String url, final String browserPackage, final String extraData) {
        this.url = url;
        this.browserPackage = browserPackage;
        this.extraData = extraData;
    }

    @Override
    public void run() {
        final SafeListenerCollection<IkarusWebFilteringListener> listeners = BrowserHistoryGuard.getListeners();
        listeners.iterate(new FoundPageTask(this));
    }
}
