package com.melnozo.mymobilesecurity.activity;

import android.app.Activity;
import android.os.Bundle;

import com.telnolin.android.theftprotection.IkarusDeviceAdminstratorControl;

/**
 * Re-registers the app as device administrator by removing and setting the
 * administration rights again.
 */
public class DeviceAdminActivity extends Activity {

    @Override
    public void onBackPressed() {
        // Back only closes this screen and does not call super.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove and set the administration rights again.
        IkarusDeviceAdminstratorControl.removeAppAsDeviceAdministrator(this);
        // Removal runs first so this call requests administrator rights afresh.
        IkarusDeviceAdminstratorControl.setAppAsDeviceAdministrator(this, 1);
    }
}
