package com.telnolin.android.privacycontrol;

import android.content.Context;

import com.telnolin.android.internal.privacycontrol.WeightsManager;
import com.telnolin.android.internal.utils.Log;

/**
 * This class serves as a global synchronization point and entry point
 * for initializing the privacy subsystem.
 * 
 */
public final class IkarusPrivacyControl {
    /**
     * Shared monitor for the privacy subsystem; initialize holds it while checking and setting
     * appContext.
     */
    public static final Object lock = new Object();
    public static Context appContext = null;

    
    /**
     * Performs initialization of the Privacy Control SDK. Further calls after
     * the first one only log a warning and return.
     * 
     * @param context Application or activity context.
     */
    public static void initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        
        synchronized (lock) {
            // A non-null appContext marks initialization as done. Later calls return even if they
            // pass a different context.
            if (appContext != null) {
                Log.w("Multiple initialize calls, returning");
                return;
            }
            // appContext is set before WeightsManager.initialize, so if that call throws, later
            // initialize calls still return early.
            appContext = context.getApplicationContext();
            WeightsManager.initialize(context);
        }
    }
}
