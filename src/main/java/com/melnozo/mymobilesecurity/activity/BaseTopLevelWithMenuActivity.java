package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

/**
 * Base class for Top level activity classes with a side menu.
 */
public abstract class BaseTopLevelWithMenuActivity extends BaseSideMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so it overrides the parent's up-arrow setting; top-level
        // screens have no parent.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
