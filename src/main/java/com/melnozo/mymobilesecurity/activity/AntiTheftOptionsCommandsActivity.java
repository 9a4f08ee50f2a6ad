/*
 * Shows the fixed anti-theft commands layout and adds no behaviour beyond BaseActivity.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftOptionsCommandsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_theft_options_commands);
    }
}
