/*
 * Top-level screens keep the base action bar setup but turn the up arrow off again, since they
 * have no parent screen.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

/**
 * Base class for Top level activity classes.
 */
public abstract class BaseTopLevelActivity extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
