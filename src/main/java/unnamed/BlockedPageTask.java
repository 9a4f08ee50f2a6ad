/*
 * Turns the URL, browser package and extra data held by a BlockedPageNotifier into an
 * InfectedWebPageBlockedEvent, creating a new event for each listener the collection visits and
 * passing it to onInfectedPageBlocked.
 */
package unnamed;

import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.malwaredetection.IkarusWebFilteringListener;
import com.telnolin.android.malwaredetection.InfectedWebPageBlockedEvent;

public class BlockedPageTask extends SafeListenerCollection.ListenerTask<IkarusWebFilteringListener> {
    public final BlockedPageNotifier notifier;

    public BlockedPageTask(final BlockedPageNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void doRun(final IkarusWebFilteringListener listener) {
        listener.onInfectedPageBlocked(new InfectedWebPageBlockedEvent(notifier.url, notifier.browserPackage, notifier.extraData));
    }
}
