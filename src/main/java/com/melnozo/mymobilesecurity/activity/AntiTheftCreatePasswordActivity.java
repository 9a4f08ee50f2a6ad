/*
 * Hosts the password-creation fragment and acts on its buttons. OK continues to the options screen
 * when a reporting number is already saved, and to the reporting-number screen otherwise.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftCreatePasswordFragment;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;

public class AntiTheftCreatePasswordActivity extends BaseSideMenuActivity implements AntiTheftCreatePasswordFragment.Callback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_anti_theft_create_password);
    }

    @Override
    public void onOKButtonClick() {
        if (AntiThiefPreferencesHelper.getInstance(this).isReportingNumberSaved()) {
            startActivity(new Intent(this, AntiTheftOptionsActivity.class));
        } else {
            startActivity(new Intent(this, AntiTheftReportingNumberActivity.class));
        }
        // Finishing on both paths keeps this screen out of the back stack.
        finish();
    }

    @Override
    public void onCancelButtonClick() {
        finish();
    }
}
