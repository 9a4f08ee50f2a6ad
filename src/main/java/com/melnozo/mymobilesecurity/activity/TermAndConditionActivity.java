/*
 * Shows the terms-and-conditions layout on the settings top-level base activity and adds no other
 * behavior.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;

public class TermAndConditionActivity extends SettingsTopLevelActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_condition);
    }
}
