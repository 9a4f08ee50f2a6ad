package com.telnolin.android.privacycontrol;

/**
 * This class is used by implementations of {@link IkarusPrivacyControlUpdaterListener}
 * to pass potentially dangerous permissions database update events from
 * the SDK to the client application. Events of this type are fired
 * on the thread of the Handler passed to IkarusPrivacyControlUpdater.start.
 * 
 *
 */
public final class PrivacyControlUpdateEvent {
    /**
     * Holds the clientData passed to start, possibly null. Every event of one update carries the
     * same reference.
     */
    public final Object clientData;

    
    public PrivacyControlUpdateEvent(Object clientData) {
        this.clientData = clientData;
    }
    
    public Object getClientData() {
        return clientData;
    }
}
