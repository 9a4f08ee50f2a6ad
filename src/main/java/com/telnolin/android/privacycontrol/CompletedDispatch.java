/*
 * Delivers a finished database update to one listener at a time, as the listener collection runs
 * this task on each, passing the stored result and wrapping the client data in a new event.
 */
package com.telnolin.android.privacycontrol;

import com.telnolin.android.internal.utils.SafeListenerCollection;

public class CompletedDispatch extends SafeListenerCollection.ListenerTask<IkarusPrivacyControlUpdaterListener> {
    public final CompletedNotifier notifier;
    
    public CompletedDispatch(CompletedNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void doRun(IkarusPrivacyControlUpdaterListener listener) {
        listener.onPrivacyControlUpdateCompleted(notifier.result, new PrivacyControlUpdateEvent(notifier.clientData));
    }
}
