/*
 * Dialog listing in-app products from LicenseController, with a buy button that reports the
 * selected product to a listener set by the caller. onCreateView inflates the layout, removes the
 * title, builds a vertical list whose adapter wraps the controller's SKU details, and binds the
 * button. onStart then widens the window to full width.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.adaptor.IaBItemsAdapter;
import com.melnozo.mymobilesecurity.controller.LicenseController;

public class BillingDialogFragment extends DialogFragment {
    public RecyclerView productsRecyclerView;
    public IaBItemsAdapter adapter;
    public Button buyButton;
    public BuyInAppButtonListener buyInAppButtonListener;
    public LicenseController licenseController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_billing_dialog, container);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Window features must be requested before content is set, and the dialog's content is set
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(true);
        licenseController = LicenseController.getInstance(getActivity());
        productsRecyclerView = (RecyclerView) rootView.findViewById(R.id.in_app_products);
        TextView billingTitle = (TextView) rootView.findViewById(R.id.billing_title);
        buyButton = (Button) rootView.findViewById(R.id.buy_with_google_button);
        billingTitle.setText(R.string.inapp_dialog_title);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Lets the list size itself to its items so the dialog can wrap its height.
        layoutManager.setAutoMeasureEnabled(true);
        productsRecyclerView.setLayoutManager(layoutManager);
        populateAdapter();
        bindBuyButton();
        return rootView;
    }

    public void populateAdapter() {
        // Each call replaces the adapter, so any selection held by the previous one is lost.
        adapter = new IaBItemsAdapter(licenseController.getSkuDetails());
        productsRecyclerView.setAdapter(adapter);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog window is in use, overriding its default width while
        // the height follows the content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setBuyInAppButtonListener(BuyInAppButtonListener buyInAppButtonListener) {
        this.buyInAppButtonListener = buyInAppButtonListener;
    }

    public final void bindBuyButton() {
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adapter and listener are read at click time, so setBuyInAppButtonListener must
                // be called before the user can press the buy button.
                buyInAppButtonListener.onBuyInAppButtonClick(adapter.getSelectedIdProduct());
            }
        });
    }

    public interface BuyInAppButtonListener {
        void onBuyInAppButtonClick(int idProduct);
    }
}
