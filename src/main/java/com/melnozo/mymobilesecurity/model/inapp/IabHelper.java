/*
 * Wraps the store's billing service behind callbacks: startSetup binds and checks support, and
 * launchPurchaseFlow, queryInventoryAsync and consumeAsync then use the bound service. Those three
 * share one busy flag, set by flagStartAsync and cleared by flagEndAsync, so only one runs at a
 * time and a second start throws. Background work runs on a new thread and posts results through a
 * main-looper handler, dropping them after dispose. A purchase spans two calls: launchPurchaseFlow
 * stores the request code, item type and listener, and handleActivityResult reads them back and
 * clears the listener.
 */
package com.melnozo.mymobilesecurity.model.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * In-app billing (version 3) through the store's billing service. startSetup binds to the store;
 * inventory queries and consumption run on a background thread and report on the main thread; a
 * purchase runs the store's purchase screen, whose result the host passes to
 * handleActivityResult. Purchases are not verified here: the server verifies their signature.
 */
public class IabHelper {
    /**
     * Codes returned by the store itself; 0 is success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Negative codes mark failures detected on this side rather than returned by the store.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Item type strings passed to the billing service and stored in each Purchase.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Billing API version sent with every call to the service.
     */
    public static final int API_VERSION = 3;
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * The bind intent is limited to this package, so only the store's service can answer it.
     */
    public static final String STORE_PACKAGE = "com.android.vending";

    // Keys of the store's bundles
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * The application context, so holding the helper doesn't keep an Activity alive.
     */
    public Context mContext;
    /**
     * Posts callbacks from worker threads back to the main thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected runs, and again after a disconnect or dispose. Calls through
     * it then throw NullPointerException, which the inventory and consume paths report as a remote
     * exception.
     */
    public IInAppBillingService mService;
    public ServiceConnection mServiceConn;
    public boolean mDebugLog = false;
    /**
     * Set during setup; while false, subscription purchases fail at once and inventory queries
     * skip subscriptions.
     */
    public boolean mSubscriptionsSupported = false;
    /**
     * Set once by dispose and never cleared; checked before setup and async results are delivered.
     */
    public boolean mDisposed = false;

    /**
     * One asynchronous operation at a time; flagEndAsync clears it.
     */
    public boolean mAsyncInProgress = false;
    /**
     * Name of the running operation, used only in the error message when a second one is started.
     */
    public String mAsyncOperation = "";

    // The purchase under way
    public int mRequestCode;
    public String mPurchasingItemType;
    public OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the store's billing service and checks that it supports version 3 for one-time
     * products (and notes whether it does for subscriptions). Without the store on the device the
     * listener gets BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection is kept so dispose can unbind it; its callback arrives on the main thread
        // after bindService returns.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A dispose before the connection arrives leaves the listener uncalled.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    // A failure for one-time products ends setup with the store's code, leaving
                    // subscriptions unchecked and mSubscriptionsSupported false.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Any non-OK answer for subscriptions only marks them unsupported; setup still
                    // succeeds.
                    mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                    logDebug("In-app billing set up, subscriptions supported: " + mSubscriptionsSupported);
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls then meet a null service until onServiceConnected runs again.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        // The store's service is looked up first, so a device without it fails fast; bindService
        // can also return false, and either case falls through to the unavailable result.
        if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                && mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            return;
        }
        // Cleared so dispose won't try to unbind a connection that was never bound.
        mServiceConn = null;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    /**
     * Unbinds from the store; results still under way are dropped.
     */
    public void dispose() {
        // Set before unbinding so that worker results posted afterwards are dropped by their
        // mDisposed checks.
        mDisposed = true;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // Dropping the listener makes handleActivityResult return false for a purchase screen that
        // finishes later.
        mPurchaseListener = null;
    }

    public void flagEndAsync() {
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    /**
     * Throws instead of queueing: callers must wait for the previous callback before starting
     * another operation.
     */
    public void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Asks the store for its purchase screen for sku and starts it for result. extraData goes to
     * the store as the developer payload and comes back in the purchase data.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // The subscription check comes before flagStartAsync, so this refusal leaves the busy flag
        // untouched.
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        // From here the helper stays busy until handleActivityResult or one of the failure
        // branches calls flagEndAsync. If the host never forwards the result, every later
        // operation throws.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("Unable to buy item " + sku + ", response: " + response);
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // The request code, listener and item type are saved only after the store agreed, so a
            // refused request leaves the earlier values as they were.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The fill-in intent and flags are empty and zero; the result comes back to act's
            // onActivityResult under requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the result of the store's purchase screen started by launchPurchaseFlow.
     *
     * @return false when the result is not the purchase's, for the caller to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no purchase under way, leaves the busy flag set and the
        // result to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The flag is cleared and the listener taken before any callback runs, so a listener may
        // start a new operation at once.
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // For example, RESULT_OK with code 0 builds a Purchase, and RESULT_OK with any other code
        // n reports n. RESULT_CANCELED reports IABHELPER_USER_CANCELLED whatever the bundle says.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            try {
                // The saved item type goes into the Purchase, and consume checks it later.
                Purchase purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Queries owned purchases only: with moreSkus null, querySkuDetails returns at once even
     * though details were requested.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    /**
     * Owned purchases and, with querySkuDetails, the details of moreSkus, as one-time products and
     * (where the store supports them) as subscriptions.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Flagged on the calling thread, so a clash throws there and not on the worker.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                // Cleared on the worker before the callback is posted, so the busy flag may
                // already be free when the listener runs.
                flagEndAsync();
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after dispose are discarded without calling the
                        // listener.
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs synchronously and blocks on service calls, so it belongs off the main thread;
     * queryInventoryAsync is its threaded wrapper.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            // One-time products come first; subscriptions join the same Inventory only when setup
            // found them supported.
            queryPurchases(inventory, ITEM_TYPE_INAPP);
            if (querySkuDetails) {
                querySkuDetails(ITEM_TYPE_INAPP, inventory, moreSkus);
            }
            if (mSubscriptionsSupported) {
                queryPurchases(inventory, ITEM_TYPE_SUBS);
                if (querySkuDetails) {
                    querySkuDetails(ITEM_TYPE_SUBS, inventory, moreSkus);
                }
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        } catch (NullPointerException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Billing service disconnected while refreshing inventory.", e);
        }
        return inventory;
    }

    public void queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException, IabException {
        // The store returns owned items in pages. Each reply may carry a continuation token that
        // is sent back to get the next page, and a null or empty token ends the loop.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Purchase data and signatures are parallel lists, matched by index.
            if (purchaseDataList == null || signatureList == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                // A purchase string that fails to parse throws JSONException, which queryInventory
                // turns into IABHELPER_BAD_RESPONSE.
                inventory.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && !continueToken.isEmpty());
    }

    public void querySkuDetails(String itemType, Inventory inventory, List<String> skus) throws RemoteException, JSONException, IabException {
        // No SKUs means no call to the store, leaving only purchases in the inventory.
        if (skus == null || skus.isEmpty()) {
            return;
        }
        Bundle querySkus = new Bundle();
        // The list is copied into an ArrayList because the bundle stores only that type.
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, querySkus);
        int response = getResponseCode(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory (querying prices of items).");
        }
        ArrayList<String> detailsList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (detailsList == null) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getSkuDetails() doesn't contain a details list.");
        }
        for (String json : detailsList) {
            // Each entry is tagged with the item type queried, because the same SKU list is asked
            // for as one-time products and as subscriptions.
            inventory.addSkuDetails(new SkuDetails(itemType, json));
        }
    }

    /**
     * Consumes a one-time product so that it can be bought again; the listener is called on the
     * main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The success result is built first and replaced by the exception's result on
                // failure.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                try {
                    consume(purchase);
                } catch (IabException e) {
                    result = e.getResult();
                }
                flagEndAsync();
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed) {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    public void consume(Purchase purchase) throws IabException {
        // Only one-time products can be consumed; a subscription fails here without any call to
        // the store.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        if (token == null || token.isEmpty()) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException | NullPointerException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku(), e);
        }
    }

    /**
     * The store sends the code as an int, some versions as a long; a bundle without one means
     * success.
     */
    public static int getResponseCode(Bundle bundle) {
        // For example, an Integer 5 returns 5 and a Long 5L returns 5. A missing key or a null
        // bundle returns 0, and any other type throws IllegalArgumentException.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            // The long is narrowed to int, so a value outside the int range would wrap.
            return (int) ((Long) code).longValue();
        }
        throw new IllegalArgumentException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    public void logDebug(String message) {
        // Logs only after enableDebugLogging(true); messages go through Timber at debug level.
        if (mDebugLog) {
            Timber.d("IabHelper: " + message);
        }
    }
}
