/*
 * Shows a non-cancelable alert for a web page flagged as malicious and turns the user's answer
 * into an action on the event passed in the launch intent. onCreate reads the event, logs its URL
 * to analytics, then builds a dialog whose two buttons both end the activity. The positive button
 * ignores the event; the negative one unloads the page and adds its URL to the antivirus
 * controller's blocked list. The lifecycle overrides after onCreate only call through to the
 * superclass.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telnolin.android.malwaredetection.InfectedWebPageFoundEvent;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.fragment.CommonDialogFragment;
import com.melnozo.mymobilesecurity.utils.Analytics;

/**
 * Alerts the user when malicious website is found
 */
public class InfectedPageFoundAlertActivity extends BaseActivity {

    /**
     * Intent extra key under which the launcher puts the parcelable InfectedWebPageFoundEvent;
     * onCreate reads it with no fallback.
     */
    public static final String EXTRA_INFECTED_PAGE_EVENT = "extra-infected-page-event";

    public AntiVirusController antiVirusController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_dialog_infected_page);

        antiVirusController = AntiVirusController.getInstance(this);

        Intent launchIntent = getIntent();
        // Declared final so both button listeners can capture it.
        final InfectedWebPageFoundEvent event = launchIntent.getParcelableExtra(EXTRA_INFECTED_PAGE_EVENT);

        //analytics
        final Analytics analytics = Analytics.getInstance();
        analytics.logEvent("BeProtected", "MaliciousURL", event.getUrl());

        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setBody(getString(R.string.brand_name), getString(R.string.unsafe_page_found_mgs));
        // Not cancelable, so back or an outside tap cannot close the dialog; the activity ends
        // only through one of the two buttons.
        fragment.setCancelable(false);
        fragment.setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                event.ignore();
                finish();
            }
        });
        fragment.setNegativeButton(getString(R.string.text_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unloading acts on this one event only; passing the URL to addBlockedURL also
                // records it in the controller's blocked list.
                event.unload();
                antiVirusController.addBlockedURL(event.getUrl());
                finish();
            }
        });
        fragment.show(getSupportFragmentManager(), "dialog");
        analytics.recordScreen(this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
