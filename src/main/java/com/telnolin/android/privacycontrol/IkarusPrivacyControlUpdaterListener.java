package com.telnolin.android.privacycontrol;

/**
 * Interface used by implementing classes if they want to be notified of
 * events related to the update of the potentially dangerous permissions database.
 * The methods handling events are called by the SDK on the thread the registered
 * Handler is associated with.
 * 
 */
public interface IkarusPrivacyControlUpdaterListener {
    
    /**
     * Called when a potentially dangerous permissions database update
     * has started.
     * 
     * @param event Update start event.
     */
    public void onPrivacyControlUpdateStarted(PrivacyControlUpdateEvent event);
    
    
    /**
     * Called to indicate the progress of the update.
     * 
     * @param event Update progress event.
     */
    public void onPrivacyControlUpdateProgress(PrivacyControlUpdateEvent event);
    
    
    /**
     * Called when a Privacy databases update has completed.
     * @param result The result of the finished update.
     * @param event Update completion event.
     */
    public void onPrivacyControlUpdateCompleted(PrivacyControlUpdateResult result, PrivacyControlUpdateEvent event);
}
