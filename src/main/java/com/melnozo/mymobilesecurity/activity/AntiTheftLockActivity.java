/*
 * Lock screen for a device locked through IkarusDeviceLocker, with its layout supplied through
 * getLayoutId. doOnCreate fetches the shared AntiTheftController before binding the views and
 * attaching the OK listener. A password the controller accepts unlocks the device, clears the
 * phase-one update flag, re-initializes the controller and closes the screen.
 */
package com.melnozo.mymobilesecurity.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnolin.android.theftprotection.IkarusDeviceLocker;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;

public class AntiTheftLockActivity extends IkarusDeviceLocker.OldPasswordActivity {

    public Button okButton;
    public EditText passwordField;
    public AntiTheftController controller;


    @Override
    public int getLayoutId() {
        return R.layout.activity_anti_theft_lock;
    }

    @Override
    public void doOnCreate() {
        super.doOnCreate();

        controller = AntiTheftController.getInstance(AntiTheftLockActivity.this);
        bindViews();
        setupListeners();
    }

    public final void bindViews() {
        okButton = (Button) findViewById(R.id.ok_button);
        TextView timer = (TextView) findViewById(R.id.lock_mode_seconds);
        passwordField = (EditText) findViewById(R.id.enter_anti_theft_password_demo);
    }

    public final void setupListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, and an empty entry or a wrong password is ignored without
                // feedback, so unlock() is not called.
                final String password = passwordField.getText().toString().trim();
                if (!TextUtils.isEmpty(password)) {
                    if (controller.checkPassword(password)) {
                        IkarusDeviceLocker.unlock();

                        // The flag is cleared before initialize() runs, so any read of it during
                        // initialization sees false.
                        GeneralPreferencesHelper.getInstance(AntiTheftLockActivity.this).setUpdatedFromPhaseONE(false);
                        AntiTheftController.getInstance(AntiTheftLockActivity.this).initialize();
                        finish();
                    }
                }

            }
        });

    }
}
