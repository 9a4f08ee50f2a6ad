package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;

/**
 * Displays the FAQ with a common Settings menu.
 */
public class FAQActivity extends SettingsTopLevelActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The FAQ layout becomes the whole content view and is set after the parent's onCreate.
        setContentView(R.layout.activity_faq);
    }
}
