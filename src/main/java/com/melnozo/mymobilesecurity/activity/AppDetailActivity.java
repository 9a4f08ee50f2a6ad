/*
 * Shows details for the package named in the launching AppDetailIntent, inside the side-menu
 * layout, and lets the user uninstall or report that app. After any activity result it checks
 * whether the package is still installed and closes the screen if it is not.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AppDetailFragment;
import com.melnozo.mymobilesecurity.intent.AppDetailIntent;
import com.melnozo.mymobilesecurity.intent.ReportAppIntent;
import com.melnozo.mymobilesecurity.intent.UninstallApplicationIntent;
import com.melnozo.mymobilesecurity.utils.Helper;

public class AppDetailActivity extends BaseSideMenuActivity implements AppDetailFragment.Callback {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setMainView(R.layout.activity_app_detail);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check runs for every request code, so returning from the uninstaller without
        // removing the app keeps this screen open.
        String packageName = AppDetailIntent.getPackageName(getIntent());

        // If the application has been removed
        if (Helper.getAppInfo(this, packageName) == null) {
            finish();
        }
    }

    @Override
    public void onUninstallClicked() {
        // Starting for result with code 1 makes onActivityResult re-check the package afterwards.
        startActivityForResult(new UninstallApplicationIntent(this, AppDetailIntent.getPackageName(getIntent()), null), 1);
    }

    @Override
    public void onReportAppClicked() {
        startActivity(new ReportAppIntent(this, AppDetailIntent.getPackageName(getIntent())));
    }
}
