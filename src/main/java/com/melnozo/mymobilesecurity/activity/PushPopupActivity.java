/*
 * Shows a message dialog, opened from a push notification, built from the title, body and link
 * extras of its launch intent. The dialog always has a cancel button that closes the activity. An
 * open button is added only when the link is non-empty and passes Helper.isUrlValid; it starts a
 * view intent for that link and then finishes. A launch with no intent ends the activity at once.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.CommonDialogFragment;
import com.melnozo.mymobilesecurity.utils.Analytics;
import com.melnozo.mymobilesecurity.utils.Helper;

/**
 * Pop up message that can be opened from push notification
 */
public class PushPopupActivity extends AppCompatActivity {

    /**
     * Kept in a field so the positive button's listener can read it after onCreate returns.
     */
    public String link;
    /**
     * Intent extra keys; a missing title or body extra reaches setBody as null.
     */
    public static final String LINK = "link";
    public static final String TITLE = "title";
    public static final String BODY = "body";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_message);
        //analytics
        final Analytics analytics = Analytics.getInstance();
        analytics.recordScreen(this);

        Intent intent = getIntent();
        if (intent != null) {
            CommonDialogFragment msgDialogFragment = new CommonDialogFragment();
            msgDialogFragment.setBody(intent.getStringExtra(TITLE), intent.getStringExtra(BODY));
            // Cancelable, so back or an outside tap can also dismiss the dialog.
            msgDialogFragment.setCancelable(true);

            link = intent.getStringExtra(LINK);
            // Example: an empty link fails the first test, so the dialog shows only the cancel
            // button and no view intent is ever built from it.
            if (!TextUtils.isEmpty(link) && Helper.isUrlValid(link)) {
                msgDialogFragment.setPositiveButton(getString(R.string.ad_popup_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW hands the URL to whichever installed app handles it,
                        // normally a browser.
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(viewIntent);
                        finish();

                    }
                });
            }
            msgDialogFragment.setNegativeButton(getString(R.string.ad_popup_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            msgDialogFragment.show(getSupportFragmentManager(), "dialog");
        } else {
            finish();
        }
    }
}
