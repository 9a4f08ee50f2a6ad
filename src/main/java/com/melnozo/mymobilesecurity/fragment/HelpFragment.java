/*
 * A help screen that sends taps on its FAQ and tutorial entries to the host activity. Its bottom
 * line shows the last antivirus database update together with the app's version name and code.
 * Views and the database controller are obtained in onCreateView, and listeners are wired in
 * onActivityCreated. Between onStart and onStop the fragment is registered with the controller, so
 * each completed-update event redraws the line.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateCompletedEvent;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.utils.Helper;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HelpFragment extends BaseFragment {

    private View faqView;
    private View tutorialView;

    private TextView lastConnectTimeView;
    private AntiVirusDatabaseController databaseController;

    /**
     * Set in onAttach, which throws if the host does not implement HelpCallback.
     */
    private HelpCallback callback;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFAQClicked();
            }
        });

        tutorialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTutorialClicked();
            }
        });

        // Draws the initial line. Later refreshes come from showDatabaseCompleted.
        updateLastConnectedText();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The exception message is built from a resource with the host's class name and the
        // interface name.
        if (activity instanceof HelpCallback)
            this.callback = (HelpCallback) activity;
        else
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), HelpCallback.class.getName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, null, false);

        // get the views
        faqView = view.findViewById(R.id.faq_view);
        tutorialView = view.findViewById(R.id.tutorial_view);
        lastConnectTimeView = ((TextView)view.findViewById(R.id.last_connect_time));
        // Needed by onStart, so it is fetched here, before the fragment starts.
        databaseController = AntiVirusDatabaseController.getInstance(getActivity());

        return view;

    }

    @Override
    public void onStart() {
        // Registered before super.onStart and unregistered in onStop, so events are handled only
        // while the fragment is started.
        databaseController.register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        databaseController.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void showDatabaseCompleted(MMSDatabaseUpdateCompletedEvent event) {
        // Re-reads the stored timestamp rather than using data from the event.
        updateLastConnectedText();
    }

    /**
     * The dashboard's last-update line with a version suffix added. A timestamp of zero or less
     * shows the never text with no suffix.
     */
    private void updateLastConnectedText(){
        String lastConnectText;
        final long lastUpdate = GeneralPreferencesHelper.getInstance(getActivity()).getLastDatabaseUpdate();
        if (lastUpdate > 0 ) { // if there's db update timestamp pick it

            DateFormat df = new SimpleDateFormat(getString(R.string.date_format));
            String date = df.format(new Date(lastUpdate)).toString();
            // For a timestamp on today's date, the time-only pattern is used, and the result is
            // upper-cased.
            if (DateUtils.isToday(lastUpdate)) { // updated today: show the time only
                df = new SimpleDateFormat(getString(R.string.time_format));
                date = df.format(new Date(lastUpdate)).toUpperCase();
            }
            lastConnectText = getString(R.string.last_connected, date);
            Context appContext = getActivity().getApplicationContext();
            // The resulting suffix has the form " v<versionName>/<versionCode>".
            String versionText = " v"
                    + Helper.getVersionName(appContext) + "/"
                    + Helper.getVersionCode(appContext);
            // The span covers the date after the first colon and ends at lastConnectText.length(),
            // so the appended version suffix stays unstyled.
            lastConnectTimeView.setText(Helper.getPartialBoldColoredText(lastConnectText + versionText, lastConnectText.split(":")[0].length() + 1, lastConnectText.length(), getResources().getColor(R.color.last_connect_time)));
        } else {
            lastConnectText = getString(R.string.last_connected, getString(R.string.never));
            lastConnectTimeView.setText(lastConnectText);
        }
    }

    public static interface HelpCallback{
        void onFAQClicked();

        void onTutorialClicked();
    }
}
