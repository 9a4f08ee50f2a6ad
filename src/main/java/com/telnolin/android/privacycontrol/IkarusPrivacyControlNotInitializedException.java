/*
 * Checked exception whose message states that IkarusPrivacyControl.initialize has not been called.
 */
package com.telnolin.android.privacycontrol;

public final class IkarusPrivacyControlNotInitializedException extends Exception {
    
    public IkarusPrivacyControlNotInitializedException() {
        super("IkarusPrivacyControl.initialize not called");
    }
    
}
