/*
 * Shows the account screen: the license serial number and type, an upgrade or extend button that
 * starts an in-app purchase, a virus-database update button whose label tracks download progress,
 * and the time of the last database update. The Android lifecycle drives it. onAttach binds the
 * host activity as the callback, and onCreateView inflates the layout and caches the views and
 * controller singletons. onActivityCreated wires the click listeners and sets initial visibility,
 * and onResume and onBillingSuccess refresh the license text. Between onStart and onStop the
 * fragment is registered with the database controller, so its @Subscribe methods receive update
 * events; the terms, feedback, privacy and uninstall clicks are passed to the host activity.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.analytics.AnalyticsUtils;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateCompletedEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateErrorEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateStartEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdatingEvent;
import com.melnozo.mymobilesecurity.model.License;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.utils.Helper;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YourAccountFragment extends BillingFragment {

    /**
     * The views and controllers below are null until onCreateView assigns them, so
     * onActivityCreated and the event handlers depend on it having run first.
     */
    public View tncView;
    public View feedbackView;
    public View uninstallView;
    public View privacyPolicyView;
    public TextView accountNumberText;
    public TextView accountTypeText;
    public Button upgradeNowButton;
    public Button upgradeDatabaseButton;
    public TextView lastConnectTimeText;
    /**
     * Set in onAttach from the host activity, which must implement YourAccountCallback; every link
     * click below dereferences it.
     */
    public YourAccountCallback callback;

    public AntiVirusDatabaseController antiVirusDatabaseController;
    public GeneralPreferencesHelper generalPreferencesHelper;
    public LicenseController licenseController3;

    /**
     * Contract the host activity must implement, or onAttach throws a RuntimeException. Each
     * method is called once per click on its matching link and takes no arguments.
     */
    public interface YourAccountCallback {

        public void onTCClicked();

        public void onFeedbackClicked();

        public void onUninstallClicked();

        public void onPrivacyPolicyClicked();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These four links only pass the click on; what opens is decided by the host activity.
        tncView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callback.onTCClicked();
            }
        });

        feedbackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callback.onFeedbackClicked();
            }
        });

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callback.onPrivacyPolicyClicked();
            }
        });

        uninstallView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callback.onUninstallClicked();
            }
        });

        upgradeNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network connection no purchase is attempted and no analytics event is
                // sent; a long toast is shown instead. Otherwise the click is tracked first, then
                // startInApp, inherited from BillingFragment, begins the purchase, and
                // onBillingSuccess later redraws the license text.
                if (Helper.isNetworkAvailable(getActivity())) {

                    AnalyticsUtils.trackEvent(getActivity(), "af_subscription_link");

                    startInApp();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_no_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

        upgradeDatabaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starts an update tagged as UI-initiated; progress comes back as bus events
                // handled by the @Subscribe methods below, which rewrite this button's label.
                antiVirusDatabaseController.updateDatabase(AntiVirusDatabaseController.Task.UI);
            }
        });

        // Two separate checks can hide the database button and neither makes it visible again, so
        // it stays hidden if premium features are not allowed or the last update is too recent.
        if (!LicenseController.getInstance(getContext()).allowPremiumFeatures()) {
            upgradeDatabaseButton.setVisibility(View.GONE);
        }
        // Hide the update button if the database was updated within roughly the last day
        final long lastUpdate = generalPreferencesHelper.getLastDatabaseUpdate();
        // The limit is 86,400,000 - 1,000 = 86,399,000 ms. An update 23 hours ago (82,800,000 ms)
        // hides the button, while one 24 hours ago does not. A stored value of 0 gives a
        // difference far above the limit, so this check then leaves the button alone.
        if ((System.currentTimeMillis() - lastUpdate) < (24 * 60 * 60 * 1000 - 1000)) {
            upgradeDatabaseButton.setVisibility(View.GONE);
        }

        // Fills the last-update label once at start; showDatabaseCompleted refreshes it after each
        // later update.
        refreshLastConnectTime();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so a host without the callback crashes here rather than on the
        // first click; the message names the activity and the interface.
        if (activity instanceof YourAccountCallback) {
            callback = (YourAccountCallback) activity;
        } else {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement,
                    activity.getLocalClassName(), YourAccountCallback.class.getName()));
        }
    }

    @Override
    public void onBillingSuccess() {
        // License state may have changed after a purchase, so the labels and upgrade button are
        // redrawn at once rather than at the next onResume.
        super.onBillingSuccess();
        refreshLicenseInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Controllers and views are fetched here, before onActivityCreated uses them.
        View view = inflater.inflate(R.layout.fragment_your_account, container, false);

        antiVirusDatabaseController = AntiVirusDatabaseController.getInstance(getActivity());
        generalPreferencesHelper = GeneralPreferencesHelper.getInstance(getActivity());

        tncView = view.findViewById(R.id.your_account_TNC);
        feedbackView = view.findViewById(R.id.your_account_feedback);
        privacyPolicyView = view.findViewById(R.id.privacy_policy);
        uninstallView = view.findViewById(R.id.your_account_uninstall);
        accountNumberText = (TextView) view.findViewById(R.id.your_account_acc_number_value);
        accountTypeText = (TextView) view.findViewById(R.id.your_account_acc_type_value);
        lastConnectTimeText = (TextView) view.findViewById(R.id.last_connect_time);
        upgradeNowButton = (Button) view.findViewById(R.id.btn_upgrade_now);
        upgradeDatabaseButton = (Button) view.findViewById(R.id.btn_upgrade_database);
        licenseController3 = LicenseController.getInstance(getActivity());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the license info each time the screen returns to the foreground.
        refreshLicenseInfo();
    }

    @Override
    public void onStart() {
        // Registration comes before super.onStart and unregistration before super.onStop, so the
        // fragment gets database events only while started; events posted while stopped do not
        // reach it.
        antiVirusDatabaseController.register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        antiVirusDatabaseController.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void refreshDatabaseUpdateProgress(MMSDatabaseUpdatingEvent event) {
        LogController.log("refreshDatabaseUpdateProgress");
        showDatabaseUpdating();
    }

    @Subscribe
    public void showDatabaseCompleted(MMSDatabaseUpdateCompletedEvent event) {
        // Resets the label to the download title and rereads the stored update time, so the
        // last-connect text shows the new update.
        upgradeDatabaseButton.setText(R.string.download_database_title);
        refreshLastConnectTime();
    }

    @Subscribe
    public void showDatabaseStarted(MMSDatabaseUpdateStartEvent event) {
        // Shows 0% as soon as a download begins, before any progress event arrives.
        upgradeDatabaseButton.setText(Helper.getPercentageString(getActivity(), 0));
    }

    @Subscribe
    public void showDatabaseUpdateError(MMSDatabaseUpdateErrorEvent event) {

        // Only the label is reset; unlike completion, the last-connect text is left unchanged.
        upgradeDatabaseButton.setText(R.string.download_database_title);
    }

    public void showDatabaseUpdating() {
        LogController.log("showDatabaseUpdating");
        // The percent is read from the controller's current state, so repeated events still show
        // the latest value.
        final int percent = antiVirusDatabaseController.getDatabaseUpdateProgressPercent();
        antiVirusDatabaseController.getMegaDownloaded();

        upgradeDatabaseButton.setText(Helper.getPercentageString(getActivity(), percent));
    }

    public final void refreshLicenseInfo() {
        // A null license leaves every field as it was. The type code picks the label: 0 shows
        // premium (or the license's custom text when non-empty) and relabels the upgrade button as
        // extend, 1 shows free trial, and any other value shows free. In every case the upgrade
        // button's visibility follows isShowButton.
        License license = licenseController3.getLicense();
        if (license != null) {
            accountNumberText.setText(license.getSerialNumber());
            switch (license.getType()) {
                // Listed first, but switch matching does not depend on order; it catches only
                // codes other than 0 and 1, such as 2 or -1.
                default:

                    upgradeNowButton.setVisibility(license.isShowButton() ? View.VISIBLE : View.GONE);
                    accountTypeText.setText(R.string.license_free);
                    break;
                case 1:

                    upgradeNowButton.setVisibility(license.isShowButton() ? View.VISIBLE : View.GONE);

                    accountTypeText.setText(R.string.license_free_trial);
                    break;
                case 0:

                    upgradeNowButton.setVisibility(license.isShowButton() ? View.VISIBLE : View.GONE);

                    upgradeNowButton.setText(getString(R.string.your_account_extend));
                    // TextUtils.isEmpty treats null and empty text alike, so either falls back to
                    // the generic premium label.
                    if (TextUtils.isEmpty(license.getCustomLicenseText())) {
                        accountTypeText.setText(R.string.license_premium);
                    } else {
                        accountTypeText.setText(license.getCustomLicenseText());
                    }
                    break;
            }
        }
    }

    public final void refreshLastConnectTime() {
        final long lastTime = GeneralPreferencesHelper.getInstance(getActivity()).getLastDatabaseUpdate();
        // A positive stored time is formatted with the date pattern, or with the time pattern
        // upper-cased when it falls on today; 0 or less prints the never text.
        if (lastTime > 0) {
            SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.date_format));
            String formattedDate = formatter.format(new Date(lastTime)).toString();
            if (DateUtils.isToday(lastTime)) {
                formatter = new SimpleDateFormat(getString(R.string.time_format));
                formattedDate = formatter.format(new Date(lastTime)).toUpperCase();
            }
            String dateString = getString(R.string.last_connected, formattedDate);
            // parts[0] is the text before the first colon, so afterColonIndex is its length plus
            // one for the colon, and everything from there to the end is drawn bold in the
            // last_connect_time color. For a string such as "Updated: 10:30 AM", parts[0] is
            // "Updated" (7 chars) and styling starts at index 8, even though the time holds
            // another colon.
            String[] parts = dateString.split(":");
            int afterColonIndex = parts[0].length() + 1;
            lastConnectTimeText.setText(Helper.getPartialBoldColoredText(dateString,
                    afterColonIndex, dateString.length(), getResources().getColor(R.color.last_connect_time)));
        } else {
            // The never case is plain text with no bold or colored span.
            final String lastTimeText = getString(R.string.last_connected, getString(R.string.never));
            lastConnectTimeText.setText(lastTimeText);
        }
    }
}
