/*
 * Stand-in for the app store's in-app billing service (version 3), which the app binds to with
 * the store's action and package. It answers unpaid: it owns no purchases for anyone, and a
 * purchase is never completed (getBuyIntent answers that the buyer did not pay). Product details
 * come from the store's catalogue in stubs/server/data/store.json (the products of skus.json).
 * install() puts it on Robolectric's device as the store, for tests and the start command.
 */
package store;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class StoreBillingService extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Path catalogue = Paths.get("stubs", "server", "data", "store.json");

    /**
     * Makes this service the one the device resolves and binds for the store's billing action.
     */
    public static void install(Application application) {
        StoreBillingService store = new StoreBillingService();
        Intent bind = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = STORE_PACKAGE;
        info.serviceInfo.name = StoreBillingService.class.getName();
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(STORE_PACKAGE, info.serviceInfo.name), store);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * The catalogue entries of the given type among the asked product ids.
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        // Product details come from a local file read on every call, and a read failure maps to
        // BILLING_UNAVAILABLE; the Play billing service answers from the store's own catalogue.
        List<String> asked = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (asked == null) {
            return response(RESULT_DEVELOPER_ERROR);
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            String text = new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8);
            for (JsonElement product : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("products")) {
                if (asked.contains(product.getAsJsonObject().get("productId").getAsString())
                        && type.equals(product.getAsJsonObject().get("type").getAsString())) {
                    details.add(product.toString());
                }
            }
        } catch (IOException e) {
            return response(RESULT_BILLING_UNAVAILABLE);
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // Always answers USER_CANCELED with no BUY_INTENT, whereas the real service returns a
        // BUY_INTENT PendingIntent that starts the purchase flow.
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Always reports three empty lists and ignores continuationToken; the real service lists
        // the user's owned items with their purchase data and signatures.
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Returns ITEM_NOT_OWNED for every token because this store owns nothing; the real service
        // consumes an owned purchase and answers OK.
        return RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
