/*
 * Posted to the listener Handler once an update ends, so the result and client data reach every
 * listener of the updater singleton on that Handler's thread.
 */
package com.telnolin.android.privacycontrol;

public class CompletedNotifier implements Runnable {
    public final PrivacyControlUpdateResult result;
    public final Object clientData;
    
    public CompletedNotifier(PrivacyControlUpdateResult result, Object clientData) {
        this.result = result;
        this.clientData = clientData;
    }
    
    @Override
    public void run() {
        IkarusPrivacyControlUpdater.getListeners(IkarusPrivacyControlUpdater.getInstance()).iterate(new CompletedDispatch(CompletedNotifier.this));
    }
}
