/*
 * Checks the app's own manifest for the services that the malware detection classes are declared
 * under, and throws ManifestRequirementsNotMetException when a required one is missing. Both
 * public verification methods skip every check when the package info cannot be obtained. The
 * malware detection service is mandatory, while a missing Application subclass only logs a
 * warning. The accessibility service is checked by a separate method.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import com.telnolin.android.internal.utils.CommonManifestChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.IkarusAccessibilityService;
import com.telnolin.android.malwaredetection.IkarusMalwareDetectionService;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ManifestRequirementsVerifier
{
    public static void verifyManifest(Context context)
    {
        PackageInfo packageInfo = CommonManifestChecker.getOwnPackageInfo(context);
        // Without package info nothing can be checked, so verification returns quietly instead of
        // failing.
        if (packageInfo == null) {
            return;
        }

        if (!hasMalwareDetectionService(packageInfo)) {
            throw new ManifestRequirementsNotMetException("IkarusMalwareDetectionService declaration");
        }

        // This check is advisory: unlike the missing-service case, it logs a warning and does not
        // throw.
        if (!CommonManifestChecker.hasApplicationSubclass(packageInfo)) {
            Log.w("There is no <application> tag in your manifest file. " +
                  "You are encouraged to put your IkarusMalwareDetection.initialize call into an " +
                  "Application subclass.");
        }
    }

    public static void verifyAccessibilityServiceDeclared(Context context)
    {
        PackageInfo packageInfo = CommonManifestChecker.getOwnPackageInfo(context);

        if (packageInfo == null) {
            return;
        }

        // A null services array is treated as an empty list, so the loop finds no match and the
        // method throws.
        List<ServiceInfo> declaredServices = packageInfo.services == null
                ? new ArrayList<>()
                : Arrays.asList(packageInfo.services);

        for (ServiceInfo service : declaredServices) {
            if (service != null && service.name.equals(IkarusAccessibilityService.class.getName())) {
                return;
            }
        }

        throw new ManifestRequirementsNotMetException(
                "IkarusAccessibilityService declaration missing in manifest file.");
    }

    public static boolean hasMalwareDetectionService(PackageInfo packageInfo)
    {
        List<ServiceInfo> declaredServices = packageInfo.services == null
            ? new ArrayList<>()
            : Arrays.asList(packageInfo.services);

        for (ServiceInfo service : declaredServices) {
            // Null entries are skipped, and matching uses the fully qualified class name. A
            // service with the same simple name declared under another package therefore does not
            // count.
            if (service != null && service.name.equals(IkarusMalwareDetectionService.class.getName())) {
                return true;
            }
        }

        return false;
    }
}
