/*
 * A side-drawer dashboard panel that passes taps on its account, settings, help, rate and share
 * entries to the host activity, and shows when the antivirus database was last updated.
 * onCreateView inflates the layout with a dark drawer theme and looks up the views.
 * onActivityCreated then wires the click handlers and draws the first last-update line. Between
 * onStart and onStop the fragment is registered with the database controller, so each
 * completed-update event redraws that line through the @Subscribe method.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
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

public class DashboardSettingFragment  extends BaseFragment{
    /**
     * Host activity, set in onAttach. Every click listener calls into it, so a host that does not
     * implement Callback fails when the fragment attaches, not on the first tap.
     */
    private Callback callback;
    private View yourAccountView;
    private View settingView;
    private View helpView;
    private View rateAppView;
    private View shareAppView;
    private TextView lastConnectTimeView;
    /**
     * Set in onCreateView and used for registering in onStart and unregistering in onStop, so it
     * must be assigned before onStart runs.
     */
    private AntiVirusDatabaseController databaseController;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached here because the view fields they use are filled in onCreateView,
        // which runs before onActivityCreated.
        shareAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onShareClick();
            }
        });

        rateAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRateAppClick();
            }
        });

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onHelpClick();
            }
        });

        yourAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onYourAccountClick();
            }
        });
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSettingClick();
            }
        });
        // Draws the initial text. Later changes arrive through showDatabaseCompleted.
        updateLastConnectedText();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejects any host that does not implement Callback, naming the host class in the
        // exception.
        if (activity instanceof Callback){
            this.callback = (Callback) activity;
        } else {
            throw new RuntimeException(activity.getClass().getName() + " is not listening for "
                    + Callback.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cloned inflater carries the dark overlay theme, so only this layout is styled with
        // it and the activity's own theme is unchanged.
        Context context = new ContextThemeWrapper(getActivity(), R.style.MMSTheme_Dark_Overlay_Drawer);
        View view = inflater.cloneInContext(context).inflate(R.layout.fragment_setting_dashboard, container, false);

        databaseController = AntiVirusDatabaseController.getInstance(getActivity());

        yourAccountView = view.findViewById(R.id.your_account);
        settingView = view.findViewById(R.id.action_open_setting);
        helpView = view.findViewById(R.id.help);
        rateAppView = view.findViewById(R.id.rate_app);
        shareAppView = view.findViewById(R.id.share_app);
        lastConnectTimeView = ((TextView)view.findViewById(R.id.last_connect_time));

        return view;

    }
    @Override
    public void onStart() {
        // Registration brackets the started state, so update events are handled only while the
        // fragment is between onStart and onStop.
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
        // Ignores the event's contents and re-reads the stored timestamp.
        updateLastConnectedText();
    }

    /**
     * A stored timestamp of zero or less means no update was recorded, and the line shows the
     * never text in plain style.
     */
    private void updateLastConnectedText(){
        String lastConnectText;
        final long lastUpdate = GeneralPreferencesHelper.getInstance(getActivity()).getLastDatabaseUpdate();
        if (lastUpdate > 0 ) { // if there's db update timestamp pick it

            // The full date pattern is the default. It is replaced by the time-only pattern when
            // the timestamp falls on today.
            DateFormat df = new SimpleDateFormat(getString(R.string.date_format));
            String date = df.format(new Date(lastUpdate)).toString();
            if (DateUtils.isToday(lastUpdate)) { // updated today: show the time only
                df = new SimpleDateFormat(getString(R.string.time_format));
                date = df.format(new Date(lastUpdate)).toUpperCase();
            }
            lastConnectText = getString(R.string.last_connected, date);
            // Bolds and colours everything after the first colon. For a line such as "Last
            // connected: 10:30 AM", split(":")[0] is "Last connected", so the span starts at 15
            // and runs to the end. Colons inside the time do not move the start.
            lastConnectTimeView.setText(Helper.getPartialBoldColoredText(lastConnectText, lastConnectText.split(":")[0].length() + 1, lastConnectText.length(), getResources().getColor(R.color.last_connect_time)));
        } else {
           lastConnectText = getString(R.string.last_connected, getString(R.string.never));
           lastConnectTimeView.setText(lastConnectText);
        }
    }
    /**
     * Must be implemented by the host activity, because onAttach throws otherwise.
     */
    public static interface Callback {
        void onYourAccountClick();
        void onSettingClick();
        void onHelpClick();
        void onShareClick();
        void onRateAppClick();
    }
}
