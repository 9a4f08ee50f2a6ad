package com.melnozo.mymobilesecurity.uninstall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telnolin.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.BaseActivity;

/**
 * Hosts UninstallMAPFragment and carries out its button actions.
 */
public class UninstallMAPActivity extends BaseActivity implements UninstallMAPFragment.Callback {

    /* UTIL  */
    public final void uninstallApp() {
        String packageName = getApplicationContext().getPackageName();
        if (packageName != null) {
            // Device-administrator rights are removed first, because Android will not uninstall an
            // app that is still an active device administrator.
            IkarusDeviceAdminstratorControl.removeAppAsDeviceAdministrator(getApplicationContext());
            Intent intent = new Intent(Intent.ACTION_DELETE);
            // Produces a "package:<name>" URI, which the system delete screen needs to identify
            // the app.
            intent.setData(Uri.fromParts("package", packageName, null));
            startActivity(intent);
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
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_forgot_password)));
        startActivity(browserIntent);
    }
}
