package com.telnolin.android.privacycontrol;

import android.content.Context;

import com.telnolin.android.internal.privacycontrol.WeightsManager;
import com.telnolin.android.internal.utils.Log;

/**
 * Provides threshold values for privacy ratings.
 * 
 *
 */
public final class IkarusPrivacyRatingThresholds {

    /**
     * Only logs and never alters the value. The expected range is 0.0 to 1.0 inclusive, and NaN
     * passes both checks without a warning.
     */
    public static void warnIfOutOfRange(double threshold) {
        if (threshold < 0.0) {
            Log.w(threshold + " < 0.0");
        }
        
        if (threshold > 1.0) {
            Log.w(threshold + " > 1.0");
        }
    }


    /**
     * Returns the threshold value of the Privacy Rating between an
     * application and dangerous apps. Any rating greater than the value
     * returned by this method should be seen as cause for concern. Notice also that there can be values
     * in between what are considered "dangerous" and "normal" privacy ratings,
     * represented by values for which {@link #getDangerous()} and {@link #getSafe()}
     * calls return, so you should not assume that every application has either
     * a "dangerous" or "normal" privacy rating.
     * 
     * @param context Application context.
     * @return Threshold value for dangerous apps.
     */
    public static double getDangerous(Context context) {
        // The context is ignored; the overload exists only for callers that pass one.
        return getDangerous();
    }
    

    /**
     * Returns the threshold value of the Privacy Rating between an
     * application and dangerous apps. Any rating greater than the value
     * returned by this method should be seen as cause for concern. Notice also that there can be values
     * in between what are considered "dangerous" and "normal" privacy ratings,
     * represented by values for which {@link #getDangerous()} and {@link #getSafe()}
     * calls return, so you should not assume that every application has either
     * a "dangerous" or "normal" privacy rating.
     * 
     * @return Threshold value for dangerous apps.
     */
    public static double getDangerous() {
        // Each call reads the current database values, so the result can change after an update.
        double ret = WeightsManager.getRatingThresholdDangerous();
        warnIfOutOfRange(ret);
        // Overlapping thresholds are only logged; the value is still returned unchanged.
        if (ret < WeightsManager.getRatingThresholdSafe()) {
            Log.w(ret + " < threshold for safe ratings");
        }
        return ret;
    }

    
    /**
     * Returns the threshold value of the Privacy Rating between an
     * application and normal, safe apps. Any rating lower than the value
     * returned by this method is considered as not being of concern. Notice also that there can be values
     * in between what are considered "dangerous" and "normal" ratings,
     * represented by values for which {@link #getDangerous()} and {@link #getSafe()}
     * calls return, so you should not assume that every application has either
     * a "dangerous" or "normal" privacy rating.
     * 
     * @param context Application context.
     * @return Threshold value for not dangerous apps.
     */
    public static double getSafe(Context context) {
        // The context is ignored, as in getDangerous(Context).
        return getSafe();
    }

    
    /**
     * Returns the threshold value of the Privacy Rating between an
     * application and normal, safe apps. Any rating lower than the value
     * returned by this method is considered as not being of concern. Notice also that there can be values
     * in between what are considered "dangerous" and "normal" ratings,
     * represented by values for which {@link #getDangerous()} and {@link #getSafe()}
     * calls return, so you should not assume that every application has either
     * a "dangerous" or "normal" privacy rating.
     * 
     * @return Threshold value for not dangerous apps.
     */
    public static double getSafe() {
        // Unlike getDangerous, this does not check the 0.0 to 1.0 range.
        double ret = WeightsManager.getRatingThresholdSafe();
        if (ret > WeightsManager.getRatingThresholdDangerous()) {
            Log.w(ret + " > threshold for dangerous ratings");
        }
        return ret;
    }
}
