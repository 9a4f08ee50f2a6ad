/*
 * Applies the dark settings theme ahead of the parent setup and makes the home item finish the
 * screen; all other menu items are left to BaseActionBarActivity.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.melnozo.mymobilesecurity.R;

/**
 * Base class for the settings-type screens opened from the side menu: they use the dark settings
 * theme, and the up arrow closes them.
 */
public abstract class SettingsTopLevelActivity extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate so the views made there take the theme.
        setTheme(R.style.MMSTheme_Dark);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Items other than home go to the parent handler unchanged.
        return super.onOptionsItemSelected(item);
    }
}
