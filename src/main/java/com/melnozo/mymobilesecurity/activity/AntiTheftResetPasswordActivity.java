/*
 * Hosts the password change layout on the dark settings theme and ends on either callback from the
 * fragment, without setting a result for the caller.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftResetPasswordFragment;

/**
 * Change of the anti-theft password. The fragment checks and saves it; OK and cancel both close
 * this screen.
 */
public class AntiTheftResetPasswordActivity extends SettingsTopLevelActivity implements AntiTheftResetPasswordFragment.Callback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already applied the theme.
        setContentView(R.layout.activity_anti_theft_reset_password);
    }

    @Override
    public void onOKButtonClick() {
        finish();
    }

    @Override
    public void onCancelButtonClick() {
        finish();
    }
}
