package com.telnolin.android.privacycontrol;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.privacycontrol.WeightsManager;
import com.telnolin.android.internal.utils.Log;

import java.util.Map;
import java.util.Set;

/**
 * A privacy rating represents the weight threat of a particular application
 * calculated on the basis of the dangerous permissions granted to that
 * application. Such is a dangerous permission for which information is
 * currently available in the potentially dangerous permissions database.
 * 
 * 
 */
@ClassEncryption
public final class IkarusPrivacyRating implements Comparable<IkarusPrivacyRating> {
    public final String appName;
    public final String packageName;
    public final double normalized;
    

    /**
     * Sum of the weights of granted permissions, keyed by last name segment, divided by the sum of
     * all weights. For example, granted weights 2.0 and 3.0 with a total of 20.0 give 0.25.
     * Unknown names add nothing.
     */
    public static double calculateNormalized(Context context, String appPackageName) throws PackageManager.NameNotFoundException {
        Map<String, Double> map = WeightsManager.getAllPermissions();
        double ret = 0.0;
        Set<String> permSet = IkarusAppPermissionRetriever.retrieveAppPermissions(context, appPackageName);  
        for (String perm : permSet) {
            String[] sp = perm.split("\\.");
            if (sp.length == 0) {
                Log.w("Illegal permission name " + perm);
                continue;
            }
            perm = sp[sp.length - 1];
            Double val = map.get(perm);
            if (val != null) {
                ret += val;
            }
        }
        // Floating-point division, so a total of 0 yields NaN or infinity rather than an
        // exception.
        return ret / WeightsManager.getSum();
    }
    
    
    /**
     * Calculates the Privacy Rating of an app, identified by {@code appPackageName}
     * argument in the current privacy database, by adding up the
     * weights of the permissions granted to the app and dividing by the sum of all weights.
     * 
     * @param context Application context.
     * @param appPackageName Package name of the app in question.
     * @throws NameNotFoundException if there is no package of the given name installed.
     */
    public IkarusPrivacyRating(Context context, String appPackageName) throws PackageManager.NameNotFoundException {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (appPackageName == null) {
            throw new NullPointerException("appPackageName cannot be null");
        }
        
        PackageManager packageManager = context.getPackageManager();
        // Looking up the label throws NameNotFoundException before the rating is computed.
        appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA));
        packageName = appPackageName;
        
        // The rating is fixed at construction; later database updates do not change an existing
        // instance.
        normalized = calculateNormalized(context, appPackageName);
    }
    
    /**
     * Returns the privacy rating of the app calculated from the privacy weights
     * stored in the privacy database.
     * 
     * @return Privacy rating.
     */
    public double getNormalized() {
        return normalized;
    }
    
    
    /**
     * Returns the application package's name.
     * 
     * @return Package name.
     */
    public String getPackageName() {
        return packageName;
    }
    
    
    /**
     * Returns the application name.
     * 
     * @return Application name.
     */
    public String getAppName() {
        return appName;
    }

    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Equality takes the same fields as hashCode, so two different apps with the same rating
        // are not equal.
        if (!(obj instanceof IkarusPrivacyRating)) {
            return false;
        }
        IkarusPrivacyRating other = (IkarusPrivacyRating) obj;
        return packageName.equals(other.packageName) && appName.equals(other.appName) && compareTo(other) == 0;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int prime = 37;
        int result = 23;
        // Mixes package name, app name and the bit pattern of normalized.
        result = result * prime + packageName.hashCode();
        result = result * prime + appName.hashCode();
        long temp = Double.doubleToLongBits(normalized);
        // Folds the 64-bit pattern into an int, the same way Double.hashCode does.
        result = result * prime + (int)(temp ^ (temp >>> 32));
        return result;
    }


    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(IkarusPrivacyRating another) {
        // A null argument returns -1 instead of throwing.
        if (another == null) {
            return -1;
        }
        // Double.compare orders NaN above every number and -0.0 below 0.0.
        return Double.compare(getNormalized(), another.getNormalized());
    }
}
