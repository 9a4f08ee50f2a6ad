/*
 * Reports a user's decision to open a detected page: each visited listener gets a new
 * InfectedWebPageFoundEvent, not a blocked event, built from the notifier's three fields and
 * passed to onInfectedPageIgnoredByUser.
 */
package unnamed;

import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.malwaredetection.IkarusWebFilteringListener;
import com.telnolin.android.malwaredetection.InfectedWebPageFoundEvent;

public class IgnoredPageTask extends SafeListenerCollection.ListenerTask<IkarusWebFilteringListener> {
    public final IgnoredPageNotifier notifier;

    public IgnoredPageTask(final IgnoredPageNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void doRun(final IkarusWebFilteringListener listener) {
        listener.onInfectedPageIgnoredByUser(new InfectedWebPageFoundEvent(notifier.url, notifier.browserPackage, notifier.extraData));
    }
}
