/*
 * Full-screen demo of the lock screen with the action bar hidden; only the fragment's OK button
 * closes it.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftLockDemoFragment;

public class AntiTheftLockDemoActivity extends BaseActionBarActivity implements AntiTheftLockDemoFragment.Callback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_theft_lock_demo);
        getSupportActionBar().hide();
    }

    @Override
    public void onOKButtonClick() {
        finish();
    }

    /**
     * This empty override swallows the back key, so the demo can't be left by pressing back.
     */
    @Override
    public void onBackPressed() {
    }
}
