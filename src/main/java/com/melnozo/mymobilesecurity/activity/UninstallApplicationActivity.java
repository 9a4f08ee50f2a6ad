/*
 * Confirms and carries out removal of a flagged package or file named in the intent. For a package
 * with infection ID -1, OK opens the system uninstall screen. For any other package ID, OK asks
 * AntiVirusController to remove the infection by index. For a file path, OK deletes the file, sets
 * the result and then removes the infection. The activity is registered with the controller
 * between onStart and onStop. During that time, Otto delivers removed and ignored events, and
 * either one closes the screen. onRestart runs on return from the system dialog and checks what
 * happened.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.events.MMSInfectionIgnoredEvent;
import com.melnozo.mymobilesecurity.events.MMSInfectionRemovedEvent;
import com.melnozo.mymobilesecurity.fragment.UninstallApplicationFragment;
import com.melnozo.mymobilesecurity.intent.UninstallApplicationIntent;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.utils.Helper;
import com.squareup.otto.Subscribe;

import java.io.File;

public class UninstallApplicationActivity extends BaseSideMenuActivity
        implements UninstallApplicationFragment.Callback {

    /**
     * The system uninstall's outcome is checked in onRestart by looking the package or file up
     * again.
     */
    private static final int UNINSTALL_REQUEST_CODE = 31;
    public String packageName;
    /**
     * -1 marks no infection record; otherwise it is an index compared against the unignored
     * infection count.
     */
    public int infectionId = 0;
    /**
     * Shown while a remove or ignore is pending and hidden again on every resume.
     */
    public ProgressBar progressBar;
    public AntiVirusController antiVirusController;
    /**
     * Set by OK, so a return to this screen acts on the uninstall only after the user chose it.
     */
    public boolean uninstallRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_uninstall);

        packageName = UninstallApplicationIntent.getUninstallAppPackage(getIntent());
        antiVirusController = AntiVirusController.getInstance(this);
        infectionId = UninstallApplicationIntent.getInfectionId(getIntent());
        progressBar = (ProgressBar) findViewById(R.id.uninstall_progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        // Registration spans onStart to onStop, so events posted while stopped do not reach the
        // @Subscribe methods.
        antiVirusController.register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        antiVirusController.unregister(this);
        super.onStop();
    }

    public final void ignoreCurrentInfection() {
        progressBar.setVisibility(View.VISIBLE);
        // Example: ID 2 with 3 unignored infections passes (3 > 2) and the infection is ignored;
        // with 2 unignored nothing is sent.
        if ((infectionId != -1) && (antiVirusController.getUnignoredInfectionCount() > infectionId))
            AntiVirusController.ignoreInfection(infectionId);
    }

    public final void removeCurrentInfection() {
        progressBar.setVisibility(View.VISIBLE);
        // Same index guard as ignoreCurrentInfection, but an out-of-range or -1 ID closes the
        // screen instead.
        if ((infectionId != -1) && (antiVirusController.getUnignoredInfectionCount() > infectionId))
            AntiVirusController.removeInfection(infectionId);
        else
            finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Called after returning from the system uninstall dialog. A vanished package closes the
        // screen, and a still-installed system app has its infection ignored instead once OK asked
        // for its uninstall.
        if (packageName != null) {
            AppInfo info = Helper.getAppInfo(this, packageName);
            if (info == null) finish();
            else if (info.isSystemApp && uninstallRequested) ignoreCurrentInfection();
        } else {
            File file = new File(UninstallApplicationIntent.getDeleteFilePath(getIntent()));
            if (!file.exists()) {
                finish();
            }
        }
    }

    @Override
    public void onOkClick() {
        // Set before branching, so any later onRestart knows the user chose to proceed.
        uninstallRequested = true;

        if (packageName != null) {
            // Read from the intent again; -1 sends the user to the system uninstall screen instead
            // of the controller.
            if (UninstallApplicationIntent.getInfectionId(getIntent()) == -1) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.fromParts("package", packageName, null));
                startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
            } else
                removeCurrentInfection();
        } else {
            File fileToDelete =  new File(UninstallApplicationIntent.getDeleteFilePath(getIntent()));
            if (fileToDelete.exists()) {
                // The result reports whether the delete succeeded, and the infection is removed
                // from the list either way.
                setResult((fileToDelete.delete() ? RESULT_OK : RESULT_CANCELED));
                removeCurrentInfection();
            } else
                finish();
        }
    }

    @Override
    public void onCancelClick() {
        finish();
    }

    /**
     * Any removed or ignored event closes the screen, whatever its infection.
     */
    @Subscribe
    public void onInfectionRemoved(MMSInfectionRemovedEvent event) {
        finish();
    }

    @Subscribe
    public void onInfectionIgnored(MMSInfectionIgnoredEvent event) {
        finish();
    }
}
