/*
 * Reports a block the user chose: each visited listener receives its own InfectedWebPageFoundEvent
 * built from the notifier's URL, browser package and extra data, passed to
 * onInfectedPageBlockedByUser rather than onInfectedPageBlocked.
 */
package unnamed;

import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.malwaredetection.IkarusWebFilteringListener;
import com.telnolin.android.malwaredetection.InfectedWebPageFoundEvent;

public class UserBlockedTask extends SafeListenerCollection.ListenerTask<IkarusWebFilteringListener> {
    public final UserBlockedNotifier notifier;

    public UserBlockedTask(final UserBlockedNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void doRun(final IkarusWebFilteringListener listener) {
        listener.onInfectedPageBlockedByUser(new InfectedWebPageFoundEvent(notifier.url, notifier.browserPackage, notifier.extraData));
    }
}
