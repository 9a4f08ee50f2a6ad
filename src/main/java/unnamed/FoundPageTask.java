/*
 * For each listener the collection visits, builds a fresh InfectedWebPageFoundEvent from the
 * notifier's URL, browser package and extra data and hands it to onInfectedPageFound, the
 * report-only path.
 */
package unnamed;

import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.malwaredetection.IkarusWebFilteringListener;
import com.telnolin.android.malwaredetection.InfectedWebPageFoundEvent;

public class FoundPageTask extends SafeListenerCollection.ListenerTask<IkarusWebFilteringListener> {
    public final FoundPageNotifier notifier;

    public FoundPageTask(final FoundPageNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void doRun(final IkarusWebFilteringListener listener) {
        listener.onInfectedPageFound(new InfectedWebPageFoundEvent(notifier.url, notifier.browserPackage, notifier.extraData));
    }
}
