/*
 * Password screen shown while the anti-theft alarm runs, with its layout supplied through
 * getLayoutId. doOnCreate fetches the shared AntiTheftController before binding the views, because
 * the OK listener needs it. Only a password that the controller accepts stops the alarm and closes
 * the screen.
 */
package com.melnozo.mymobilesecurity.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telnolin.android.theftprotection.IkarusDeviceLocker;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;

public class AntiTheftAlarmActivity extends IkarusDeviceLocker.OldPasswordActivity {
    public Button okButton;
    public EditText passwordField;
    public AntiTheftController controller;

    @Override
    public int getLayoutId() {
        return R.layout.activity_anti_theft_alarm;
    }

    @Override
    public void doOnCreate() {
        super.doOnCreate();

        controller = AntiTheftController.getInstance(AntiTheftAlarmActivity.this);
        bindViews();
        setupListeners();
    }

    public final void bindViews() {
        okButton = (Button) findViewById(R.id.ok_button);
        passwordField = (EditText) findViewById(R.id.enter_anti_theft_password);
    }

    public final void setupListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, and an empty entry or a wrong password leaves the screen open
                // with no message, so stopAlarm is not called.
                final String password = passwordField.getText().toString().trim();
                if (!TextUtils.isEmpty(password)) {
                    if (controller.checkPassword(password)) {
                        controller.stopAlarm();
                        finish();
                    }
                }
            }
        });
    }
}
