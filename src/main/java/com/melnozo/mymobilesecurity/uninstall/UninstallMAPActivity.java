/*
 * Hosts the password-protected uninstall screen: the fragment's callbacks either close it, open
 * the forgot-password page in a browser, or start the system uninstall dialog. Before uninstalling
 * it drops device administrator rights, remembering whether it held them, and asks for them again
 * if the uninstall dialog returns a result.
 */
package com.melnozo.mymobilesecurity.uninstall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telnolin.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.BaseActivity;
import com.melnozo.mymobilesecurity.controller.DeviceAdmin;

public class UninstallMAPActivity extends BaseActivity implements UninstallMAPFragment.Callback {

    /**
     * Matches the uninstall dialog's result in onActivityResult.
     */
    public static final int UNINSTALL_REQUEST_CODE = 31;
    /**
     * Whether the app was device administrator before uninstallApp gave the rights up.
     */
    public boolean wasDeviceAdministrator = false;

    /* UTIL  */
    public final void uninstallApp() {
        String packageName = getApplicationContext().getPackageName();
        if (packageName != null) {
            // Admin status is read before removal so onActivityResult knows whether to request the
            // rights again; Android does not uninstall an app that is an active device
            // administrator.
            wasDeviceAdministrator = IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(getApplicationContext());
            IkarusDeviceAdminstratorControl.removeAppAsDeviceAdministrator(getApplicationContext());
            Intent intent = new Intent(Intent.ACTION_DELETE);
            // ACTION_DELETE with a package: URI opens the system prompt to uninstall this app.
            intent.setData(Uri.fromParts("package", packageName, null));
            startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result means the app is still installed, so the rights given up for the uninstall are
        // asked for again.
        if (requestCode == UNINSTALL_REQUEST_CODE && wasDeviceAdministrator) {
            IkarusDeviceAdminstratorControl.setAppAsDeviceAdministrator(this, DeviceAdmin.REQUEST_CODE);
        }
    }

/* LIFE CYCLE  */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_map);
    }

    /* FRAGMENT CALLBACK  */

    @Override
    public void onCancelButtonClick() {
        finish();
    }

    @Override
    public void onOKButtonClick() {
        uninstallApp();
    }

    @Override
    public void onForgotPasswordClick() {
        // The address comes from a string resource and opens in whatever app handles ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_forgot_password)));
        startActivity(browserIntent);
    }
}
