/*
 * Runnable posted by BrowserHistoryGuard.redirectAndNotify once the user has chosen to block a
 * page. It runs on the handler thread and visits every registered listener with a UserBlockedTask,
 * and that caller passes null extra data.
 */
package unnamed;

import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.malwaredetection.IkarusWebFilteringListener;

public class UserBlockedNotifier implements Runnable {
    public final String url;
    public final String browserPackage;
    public final String extraData;

    public UserBlockedNotifier(final String url, final String browserPackage, final String extraData) {
        this.url = url;
        this.browserPackage = browserPackage;
        this.extraData = extraData;
    }

    @Override
    public void run() {
        final SafeListenerCollection<IkarusWebFilteringListener> listeners = BrowserHistoryGuard.getListeners();
        listeners.iterate(new UserBlockedTask(this));
    }
}
