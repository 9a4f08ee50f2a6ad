/*
 * Lets the user pick files and folders in FileBrowserFragment and scans them through
 * AntiVirusController. A submitted selection becomes a scope that includes subdirectories. Once
 * the controller reports the scan started, AntiVirusAdvanceScanActivity opens with the custom
 * scope for a result, and any non-cancelled result is handed back to this activity's caller.
 * Events reach this activity only between onStart and onStop, while it is registered with the
 * controller.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.telnolin.android.malwaredetection.ScanScope;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.events.MMSScanStartFailedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanStartedEvent;
import com.melnozo.mymobilesecurity.fragment.FileBrowserFragment;
import com.melnozo.mymobilesecurity.utils.Analytics;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Collection;

/**
 * Uses the {@link com.melnozo.mymobilesecurity.fragment.FileBrowserFragment} to a create a local
 * file browser.
 */
public class CustomFileBrowserActivity extends BaseSideMenuActivity implements FileBrowserFragment.Callback {

    public static final int REQUEST_CODE_ADVANCED_SCAN = 0;

    public AntiVirusController antiVirusController;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //if the advanced scan returned a result, pass it on, else dont return.
        if (requestCode == REQUEST_CODE_ADVANCED_SCAN && resultCode != RESULT_CANCELED) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        FileBrowserFragment browser = (FileBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.frg_file_folder_browser);
        // Back moves up one folder instead of leaving; the fragment's onFinish callback is what
        // closes the screen.
        browser.goUpInHierarchy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_custom_scan_file_browser);
        antiVirusController = AntiVirusController.getInstance(this);
        // Initialized here because onStart registers with this controller and onCreate always runs
        // before it.
        antiVirusController.initialize();
        Analytics.getInstance().recordScreen(this);
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Subscribe
    public void onScanStartFailed(MMSScanStartFailedEvent scanStartFailedEvent) {
        // A scan that fails to start closes the browser without setting a result.
        finish();
    }

    @Subscribe
    public void onScanStarted(MMSScanStartedEvent scanStartedEvent) {
        Analytics.getInstance().logEvent("BeProtected", "Custom_Scan_Started", "");
        Intent intent = new Intent(this, AntiVirusAdvanceScanActivity.class);
        intent.putExtra("scan_scope", AntiVirusScanOptionActivity.SCAN_SCOPE_CUSTOM);
        startActivityForResult(intent, REQUEST_CODE_ADVANCED_SCAN);
    }

    @Override
    public void onStart() {
        antiVirusController.register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        antiVirusController.unregister(this);
        super.onStop();
    }

    @Override
    public void onSubmit(Collection<File> files) {
        ScanScope newScope = new ScanScope(files, ScanScope.SubdirectoryInclusion.INCLUDE_SUBDIRECTORIES);
        antiVirusController.setScanScope(newScope);
        antiVirusController.startScan();
    }
}
