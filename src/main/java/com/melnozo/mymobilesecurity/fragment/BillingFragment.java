/*
 * Drives a purchase as a chain of asynchronous steps, each started only from the previous step's
 * callback. The steps are: a SKU list loader, IabHelper setup with an inventory query, a product
 * dialog, a loader that fetches a payload, the purchase flow, server verification, consuming
 * one-time items, server processing, and a final license check. The steps pass state through the
 * shared LicenseController (selected SKU position, payload, purchase) and through the
 * skuListResponse and billingHelper fields. Any failure ends in resetBillingFlow, either with a
 * toast or, before a product is chosen, by opening the web upgrade page. onViewCreated must run
 * before startInApp, because it creates the controller and progress dialog that every step uses.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.analytics.AnalyticsUtils;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.loader.LicenseCheckLoader;
import com.melnozo.mymobilesecurity.loader.PrepareTxLoader;
import com.melnozo.mymobilesecurity.loader.ProcessTxLoader;
import com.melnozo.mymobilesecurity.loader.SkuListLoader;
import com.melnozo.mymobilesecurity.loader.VerifyTxLoader;
import com.melnozo.mymobilesecurity.model.LicenseStatusResponse;
import com.melnozo.mymobilesecurity.model.ServerResponse;
import com.melnozo.mymobilesecurity.model.inapp.IabHelper;
import com.melnozo.mymobilesecurity.model.inapp.IabResult;
import com.melnozo.mymobilesecurity.model.inapp.Inventory;
import com.melnozo.mymobilesecurity.model.inapp.PrepareTxResponse;
import com.melnozo.mymobilesecurity.model.inapp.Purchase;
import com.melnozo.mymobilesecurity.model.inapp.SkuListResponse;

import timber.log.Timber;

/**
 * Fragment that runs the in-app billing flow and falls back to web payment
 */
public class BillingFragment extends BaseFragment {
    /**
     * Created anew each time a SKU list arrives, disposed and set to null in onDestroy; the
     * purchase and inventory steps dereference it and so rely on the SKU list step having run.
     */
    public IabHelper billingHelper;
    public LicenseController licenseController;
    /**
     * Set when the SKU list loader finishes; its list is both the set of products queried and the
     * index space for the selected SKU position used later.
     */
    public SkuListResponse skuListResponse;
    /**
     * Built once in onViewCreated and then only shown or dismissed; each loader's onCreateLoader
     * shows it again, so it stays up across server steps.
     */
    public ProgressDialog progressDialog;
    public BillingDialogFragment billingDialog;

    /**
     * IabHelper created with OnIabSetupFinishedListener
     * This will initiate fetching skulist and skuDetails
     */
    public IabHelper.OnIabSetupFinishedListener iabSetupListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            if (result.isSuccess() && billingHelper != null) {
                // The inventory is queried with details for exactly the server-supplied SKUs, so
                // only those can be offered or found as owned.
                billingHelper.queryInventoryAsync(true, skuListResponse.getSkuList(), new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (result.isSuccess()) {
                            // reset list of SKUDetails if it exists as this is recreated
                            licenseController.resetSkus();
                            // We have succeeded. Fill up the SKU details
                            for (final String sku : skuListResponse.getSkuList()) {
                                Timber.i("try :" + sku + ", inv.hasDetails(sku):" + inv.hasDetails(sku));
                                if (inv.hasDetails(sku)) {
                                    Timber.i("MMS %s", "Adding :" + sku);
                                    Purchase purchase = inv.getPurchase(sku);
                                    // An owned non-subscription purchase found here is stored and
                                    // consumed immediately; consumeListener then sends it to the
                                    // server, so a purchase left over from an earlier run is
                                    // finished before any new product is offered.
                                    if (purchase != null && purchase.getItemType() != "subs") {
                                        Timber.i("We have the sku. verify it:" + purchase.getSignature() + ", SKU:" + sku);
                                        licenseController.setInAppProduct(purchase);
                                        billingHelper.consumeAsync(purchase, consumeListener);
                                        // Returns from the whole listener, so neither the billing
                                        // dialog nor the web payment starts while that leftover
                                        // purchase is being processed.
                                        return;
                                    } else {
                                        licenseController.addSkuDetails(inv.getSkuDetails(sku));
                                    }
                                }
                            }
                            Timber.i("IaB OK!");
                            // If no SKU had details (for example, all three server SKUs were
                            // unknown to the store), the web page is the only way to buy.
                            if (licenseController.getSkuDetails().size() > 0) {
                                displayBillingDialog(); // Show the list of available SKUs
                            } else {
                                startWebPayment();
                            }
                        } else {
                            // error -- log it
                            Timber.i("IaB error:" + result.getMessage());
                            // start web payment
                            startWebPayment();
                        }
                    }
                });
            } else {
                Timber.i("In-app Billing is set up Failed" + result);
                startWebPayment();
            }
        }
    };

    /**
     * Listener that is called when the purchase flow finishes.
     * A successful purchase is verified on the server.
     */
    public IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Timber.i( "onIabPurchaseFinished result: " + result);
            Timber.i("onIabPurchaseFinished purchase: " + purchase);
            // The purchase is stored before verification because VerifyTxLoader and, later,
            // ProcessTxLoader read it from the controller rather than from this callback.
            if (result != null && result.isSuccess() && purchase != null) {
                // store purchase information
                licenseController.setInAppProduct(purchase);
                // fire off a launchVerifyTxLoader loader to verify the transaction on the server
                Timber.i("onIabPurchaseFinished starting launchVerifyTxLoader...");
                startVerifyTxLoader();
            } else if (result != null && result.getResponse() == 1) {
                resetBillingFlow();
            } else {
                onBillingFailed(getActivity().getString(R.string.msg_server_error));
            }
        }
    };


    /**
     * consumeItem the In-App purchase item
     */
    public IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result != null && result.isSuccess()) {
                // The stored position indexes the server SKU list, so position 2 looks up the
                // owned purchase of the third SKU in skuListResponse.
                Purchase purchase = inv.getPurchase(skuListResponse.getSkuList().get(licenseController.getSelectedSkuPosition()));
                // consumeItem the purchase
                billingHelper.consumeAsync(purchase, consumeListener);
            } else if (result != null && result.getResponse() == 1) {
                resetBillingFlow();
            } else {
                onBillingFailed(getActivity().getString(R.string.msg_server_error));
            }

        }
    };

    /**
     * If an purchase has been consumed, notify the server through the ProcessTxLoader
     */
    public IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result != null && result.isSuccess()) {
                // Keeps the purchase already stored by purchaseListener or the setup loop; the
                // consumed one is stored only when none is set, so ProcessTxLoader always has a
                // purchase to send.
                if (licenseController.getPurchasesProduct() == null) {
                    licenseController.setInAppProduct(purchase);
                }
                startProcessTxLoader();
            } else {
                onBillingFailed(getActivity().getString(R.string.msg_server_error));
            }
        }
    };

    /**
     * getting payload from server by sending the selected sku details user wants to buy.
     */
    public LoaderManager.LoaderCallbacks<PrepareTxResponse> prepareTxCallbacks = new LoaderManager.LoaderCallbacks<PrepareTxResponse>() {

        @Override
        public Loader<PrepareTxResponse> onCreateLoader(int id, Bundle args) {
            // Sends the chosen SKU, the license serial and the store price in micros with its
            // currency, all read from the SKU details selected in the dialog.
            return new PrepareTxLoader(getActivity(),
                    licenseController.getSkuDetailSelected().getSku(),
                    licenseController.getLicense().getSerialNumber(),
                    licenseController.getSkuDetailSelected().getPriceAmountMicros(),
                    licenseController.getSkuDetailSelected().getCurrencyCode());
        }

        @Override
        public void onLoadFinished(Loader<PrepareTxResponse> loader, PrepareTxResponse prepareTxResponse) {
            if (prepareTxResponse != null) {
                // The payload is saved before the flow starts, because both launch methods and the
                // later verify and process loaders read it back from the controller.
                licenseController.setPayload(prepareTxResponse.getPayload());
                // The SKU type picks the flow: "subs" uses request code 10002, anything else uses
                // the in-app flow with 10001.
                if (licenseController.getSkuDetailSelected().getType().equals("subs"))
                    launchSubscriptionPurchase(licenseController.getSkuDetailSelected().getSku());
                else
                    launchInAppPurchase(licenseController.getSkuDetailSelected().getSku());
            } else {
                onBillingFailed(getString(R.string.msg_server_error));
            }
        }

        @Override
        public void onLoaderReset(Loader<PrepareTxResponse> loader) {
        }

    };

    public LoaderManager.LoaderCallbacks<ServerResponse> verifyTxCallbacks = new LoaderManager.LoaderCallbacks<ServerResponse>() {
        @Override
        public void onLoadFinished(Loader<ServerResponse> loader, ServerResponse serverResponse) {
            if (serverResponse != null)
                Timber.i( "Got server response: " + serverResponse);
            // Only status code 0 counts as verified; a null response or any other code ends the
            // flow with the server error message.
            if (serverResponse != null && serverResponse.getStatusCode() == 0) {
                Timber.i("LicenseController state: " + licenseController);

                // if INAPP - means one-time payment, so check purchase data from google and consumeItem the purchase
                if (licenseController.getPurchasesProduct().getItemType().equals("inapp")) {
                    Timber.i("consumeItem() called");
                    queryPurchaseInventory();
                }
                // otherwise process the transaction on the server
                else {
                    Timber.i("launchProcessTxLoader() called");
                    startProcessTxLoader();
                }
            } else {
                onBillingFailed(getString(R.string.msg_server_error));
            }
        }

        @Override
        public Loader<ServerResponse> onCreateLoader(int id, Bundle args) {
            progressDialog.show();
            VerifyTxLoader loader = new VerifyTxLoader(getActivity(),
                    licenseController.getPurchasesProduct(),
                    licenseController.getPayload());
            Timber.i("onCreateLoader: " + loader);
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<ServerResponse> loader) {
            Timber.i("onLoaderReset");
        }

    };
    public LoaderManager.LoaderCallbacks<ServerResponse> processTxCallbacks = new LoaderManager.LoaderCallbacks<ServerResponse>() {
        @Override
        public void onLoadFinished(Loader<ServerResponse> loader, ServerResponse serverResponse) {
            if (serverResponse != null)
                Timber.i( "ProcessTxLoader - got server response: " + serverResponse);
            // A processed transaction is followed by a fresh license check, so the app's license
            // state comes from the server rather than from the purchase alone.
            if (serverResponse != null && serverResponse.getStatusCode() == 0) {
                startLicenseLoader();
            } else {
                onBillingFailed(getString(R.string.msg_server_error));
            }
        }

        @Override
        public Loader<ServerResponse> onCreateLoader(int id, Bundle args) {
            progressDialog.show();
            return new ProcessTxLoader(
                    getActivity(),
                    licenseController.getPurchasesProduct(),
                    licenseController.getLicense().getSerialNumber(),
                    licenseController.getPayload());
        }

        @Override
        public void onLoaderReset(Loader<ServerResponse> loader) {
        }

    };
    public LoaderManager.LoaderCallbacks<LicenseStatusResponse> licenseCallbacks = new LoaderManager.LoaderCallbacks<LicenseStatusResponse>() {
        @Override
        public void onLoadFinished(Loader<LicenseStatusResponse> loader, LicenseStatusResponse data) {
            // Status codes 0 and 10 are both accepted; the license is updated before
            // onBillingSuccess resets the flow and shows the toast.
            if (data != null && (data.getStatusCode() == 0 || data.getStatusCode() == 10)) {
                licenseController.updateLicenseStatusWithoutScheduling(data);
                onBillingSuccess();
            } else {
                onBillingFailed(getString(R.string.msg_server_error));
            }
        }

        @Override
        public Loader<LicenseStatusResponse> onCreateLoader(int id, Bundle args) {
            progressDialog.show();
            return new LicenseCheckLoader(getActivity(), licenseController.getLicense().getSerialNumber());
        }

        @Override
        public void onLoaderReset(Loader<LicenseStatusResponse> loader) {
        }

    };

    /**
     * getting the list of skus from server by sending the license serial number.
     */
    public LoaderManager.LoaderCallbacks<SkuListResponse> skuListCallbacks = new LoaderManager.LoaderCallbacks<SkuListResponse>() {
        @Override
        public void onLoadFinished(Loader<SkuListResponse> loader, SkuListResponse skuListResponse) {
            if (skuListResponse != null) {
                // The outer field is assigned explicitly because the callback parameter has the
                // same name and would otherwise hide it.
                BillingFragment.this.skuListResponse = skuListResponse;
                billingHelper = new IabHelper(getActivity());
                // Setup is asynchronous; iabSetupListener continues the chain once it completes,
                // using the skuListResponse stored just above.
                billingHelper.startSetup(iabSetupListener);
                billingHelper.enableDebugLogging(true);
            } else {
                // A null SKU list skips store billing entirely and falls back to the web upgrade
                // page.
                startWebPayment();
            }

        }

        @Override
        public Loader<SkuListResponse> onCreateLoader(int id, Bundle args) {
            return new SkuListLoader(getActivity(),
                    licenseController.getLicense().getSerialNumber());
        }

        @Override
        public void onLoaderReset(Loader<SkuListResponse> loader) {
            Timber.i( "onLoaderReset");
        }

    };

    /**
     * alerting user about the success payment process
     */
    public void onBillingSuccess(){
        AnalyticsUtils.trackEvent(getActivity(), "af_purchase");
        // Resetting destroys all billing loaders, so the next purchase attempt creates new loaders
        // instead of getting cached results back.
        resetBillingFlow();
        Toast.makeText(getActivity(), "Success!", Toast.LENGTH_SHORT).show();
    }

    /**
     * alerting user about failed payment process
     * @param message error message
     */
    public void onBillingFailed(String message){
        resetBillingFlow();
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * to launch the subscription dialog
     */

    public final void launchSubscriptionPurchase(String sku) {
        if (billingHelper != null) billingHelper.flagEndAsync();

        // The outcome returns through onActivityResult, which hands it to the helper with this
        // request code; purchaseListener is the listener given to the helper for that outcome.
        billingHelper.launchSubscriptionPurchaseFlow(
                /* activity */getActivity(),
                /* productId */ sku,
                /* requestCode */ 10002,
                /* onIabPurchaseFinishedListener */ purchaseListener,
                /* developerPayload */ licenseController.getPayload());

        // The dialog is dismissed once the store purchase screen is launched; the verify loader
        // shows it again when the result comes back.
        progressDialog.dismiss();
    }

    /**
     * to launch the in-app purchase dialog
     */
    public final void launchInAppPurchase(String sku) {
        if(billingHelper != null)
            billingHelper.flagEndAsync();
        Timber.i("Payload: " + licenseController.getPayload());
        // In-app products use request code 10001, which keeps them apart from the subscription
        // flow's 10002.
        billingHelper.launchPurchaseFlow(getActivity(), sku, 10001, purchaseListener, licenseController.getPayload());
        progressDialog.dismiss();
    }

    /**
     * Dismiss the initialization dialog and display the BillingDialog for selecting a product. Then
     * starts the prepare transaction loader to get the payload for the selected SKU
     */
    public void displayBillingDialog() {
        progressDialog.dismiss();
        billingDialog = new BillingDialogFragment();
        billingDialog.setBuyInAppButtonListener(new BillingDialogFragment.BuyInAppButtonListener() {
            public void onBuyInAppButtonClick(int listPosition) {
                // A negative position means the dialog was cancelled; then nothing is started, and
                // the progress dialog stays dismissed.
                if (listPosition >= 0) { // check if its cancel or an SKU is selected
                    Log.d("MMS", "SKU selected:" + skuListResponse.getSkuList().get(listPosition));
                    // The position is saved before the prepare loader starts, because that loader
                    // and the later inventory lookup both read the selection back from the
                    // controller.
                    licenseController.setSelectedSkuPosition(listPosition);
                    billingDialog.dismiss();
                    startPrepareTxLoader();
                }
            }
        });
        billingDialog.show(getActivity().getSupportFragmentManager(), "BillingFragment.Dialog");
    }

    /**
     * launch Web Payment
     */
    public void startWebPayment() {
        // Resets first so that no loader or progress dialog is left behind when the browser takes
        // over.
        resetBillingFlow();
        // if fragment is alive, then start an intent to launch the webpayment - fall back option
        if (getActivity() != null && isAdded()) {
            Intent launchUpgradeIntent = new Intent(Intent.ACTION_VIEW);
            // Opens the controller's upgrade URI with ACTION_VIEW; when the fragment is detached
            // the reset still happens but nothing is opened.
            launchUpgradeIntent.setData(licenseController.getLicenseUpgradeUri());
            startActivity(launchUpgradeIntent);
        }
    }

    /**
     * start inapp billing
     */
    public void startInApp() {
        AnalyticsUtils.trackEvent(getActivity(), "register_now_clicked");
        if (!progressDialog.isShowing())
            progressDialog.show();
        // initLoader returns an existing loader with the same id instead of creating one; this is
        // why resetBillingFlow destroys every id at the end of each run.
        getLoaderManager().initLoader(R.id.in_app_loader, null, skuListCallbacks);
    }


    /**
     * if payment is success, then fetching the new activation details
     */
    public final void startLicenseLoader() {
        if (!progressDialog.isShowing())
            progressDialog.show();
        // Runs only after the server processed the transaction; licenseCallbacks makes the
        // success-or-failure decision.
        getLoaderManager().initLoader(R.id.get_licence_loader, null, licenseCallbacks);
    }

    /**
     * getting the payload from server for the selected SKU
     */
    public final void startPrepareTxLoader() {
        if (!progressDialog.isShowing())
            progressDialog.show();
        getLoaderManager().initLoader(R.id.prepare_tx_loader, null, prepareTxCallbacks);
    }

    /**
     * If an purchase has been consumed, notify the server through the ProcessTxLoader
     */
    public final void startProcessTxLoader() {
        if (!progressDialog.isShowing())
            progressDialog.show();
        // Entered from either consumeListener or the verify step, depending on whether the item
        // needed consuming.
        getLoaderManager().initLoader(R.id.process_tx_loader, null, processTxCallbacks);
    }

    /**
     * Initiate the loader to verify the purchase on the server
     */

    public final void startVerifyTxLoader() {
        if (!progressDialog.isShowing())
            progressDialog.show();
        getLoaderManager().initLoader(R.id.verify_tx_loader, null, verifyTxCallbacks);
    }


    /**
     * Dismisses the progress dialog and destroys all billing loaders
     */
    public final void resetBillingFlow() {
        // Skipped when the fragment is detached, since the loader manager and dialog belong to the
        // attached fragment; the toast in onBillingFailed still runs.
        if ((getActivity() != null) && isAdded()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // All five ids are destroyed, so no callback from this run can fire after the
                // reset, even one that has not started yet.
                getLoaderManager().destroyLoader(R.id.in_app_loader);
                getLoaderManager().destroyLoader(R.id.get_licence_loader);
                getLoaderManager().destroyLoader(R.id.process_tx_loader);
                getLoaderManager().destroyLoader(R.id.verify_tx_loader);
                getLoaderManager().destroyLoader(R.id.prepare_tx_loader);
            }
        }
    }

    /**
     * checking if billing helper handle Activity Result
     *
     * @param requestCode request code of the activity result
     * @param resultCode  result code of the activity result
     * @param data        app data
     * @return true if the billing helper handled the result
     */
    public boolean checkIabHelperHandleActivityResult(int requestCode, int resultCode,
                                                       Intent data) {
        // Returns false when no helper exists yet, so onActivityResult passes the result to the
        // superclass instead.
        return (billingHelper != null) && (billingHelper.handleActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results the helper does not claim go to the superclass; billing results are
        // delivered to purchaseListener instead.
        if (!checkIabHelperHandleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_billing, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reset runs before the helper is disposed, so no loader callback starts a new billing
        // step on a disposed helper.
        resetBillingFlow();
        // Reset Helper if available
        if (billingHelper != null) {
            billingHelper.flagEndAsync();
            billingHelper.dispose();
        }
        // Set to null even when it already was, so checkIabHelperHandleActivityResult ignores any
        // result that arrives afterwards.
        billingHelper = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        licenseController = LicenseController.getInstance(getActivity());
        // ProgressDialog.show builds the dialog window, the custom layout and transparent
        // background are applied to it, and then it is hidden so later steps only toggle
        // visibility.
        progressDialog = ProgressDialog.show(getActivity(), null, null, true, false);
        progressDialog.setContentView(R.layout.progress_layout);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(true);
        progressDialog.dismiss();
        // Gives billingDialog a value before any flow runs; displayBillingDialog replaces it with
        // the instance actually shown.
        billingDialog = new BillingDialogFragment(); // Placeholder dialog instance
    }

    /**
     * querying the inventory to consume the selected In-App purchase
     */
    public final void queryPurchaseInventory() {
        if (!progressDialog.isShowing())
            progressDialog.show();
        // Needs billingHelper from the SKU list step; inventoryListener then picks the purchase
        // for the selected SKU and consumes it.
        billingHelper.queryInventoryAsync(inventoryListener);
    }
}
