/*
 * Shows the help screen and acts on its fragment's callbacks by opening the tutorial or the FAQ
 * screen as a new activity on top of this one.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.HelpFragment;

public class HelpActivity extends SettingsTopLevelActivity implements HelpFragment.HelpCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    @Override
    public void onTutorialClicked() {
        Intent tutorialIntent = new Intent(HelpActivity.this, TutorialActivity.class);
        // The CallingActivity extra carries this class name. LicenseAgreementActivity sets the
        // same key with its own name, so the two launch paths send different values.
        tutorialIntent.putExtra("CallingActivity", HelpActivity.class.getName());
        startActivity(tutorialIntent);
    }

    @Override
    public void onFAQClicked() {
        Intent faqIntent = new Intent(HelpActivity.this, FAQActivity.class);
        startActivity(faqIntent);
    }
}
