/*
 * Runs the main dashboard. On creation it may send the user to RegisterActivity to set an
 * anti-theft PIN, then fills the layout, wires the buttons, and offers a database download panel
 * when no virus database exists. It also records setup values, starts push registration and asks
 * for runtime permissions. Each resume chooses at most one protection alert for the banner, and
 * each pause refreshes the status notification unless a scan or update is running. The static
 * helpers at the end let the anonymous listeners reach this instance's fields.
 */
package com.melnozo.mymobilesecurity.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.telnolin.android.databaseupdates.IkarusDatabaseUpdater;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.application.BaseApp;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.controller.NotificationController;
import com.melnozo.mymobilesecurity.fragment.DashBoardFragment;
import com.melnozo.mymobilesecurity.intent.DetailedScanIntent;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.push.RegistrationIntentService;
import com.melnozo.mymobilesecurity.utils.Analytics;
import com.melnozo.mymobilesecurity.utils.Helper;

import timber.log.Timber;

/**
 * Main dashboard screen of the app.
 */
public class DashboardActivity extends BaseTopLevelWithMenuActivity {

    /**
     * Set true only by the rationale dialog's OK button; it is held in memory, so a recreated
     * activity starts with false again.
     */
    public boolean rationaleAccepted;
    public AntiVirusController antiVirusController;
    public AntiVirusDatabaseController antiVirusDatabaseController;
    public DashBoardFragment dashboardFragment;

    public LinearLayout alertContainer;
    public Button scanAdvancedButton;
    public Button antiTheftSettingButton;
    public Button privacyControlSettingButton;
    public TextView alertProtectionOff;
    public TextView alertTurnOnProtection;

    /**
     * Returns true only when Play Services report SUCCESS. A user-resolvable error shows the
     * library's error dialog with request code 9000; any other error finishes the activity. Both
     * failures return false, which skips push registration in onCreate.
     */
    public final boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailibility = GoogleApiAvailability.getInstance();
        int status = googleApiAvailibility.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailibility.isUserResolvableError(status)) {
                googleApiAvailibility.getErrorDialog(this, status, 9000).show();
            } else {
                Timber.i("This device doesn't support play services...");
                finish();
            }
            return false;
        }
        return true;
    }


    public final void showDownloadDbContainer() {
        // Inflates the stub only while the container is absent; a ViewStub inflates once, so later
        // calls reuse the container already in the hierarchy.
        if(findViewById(R.id.download_db_container) == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.download_db_stub);
            stub.inflate();
        }
        final View downloadDbContainer =  findViewById(R.id.download_db_container);
        // The panel replaces the dashboard and the options area until one of its two buttons is
        // pressed.
        downloadDbContainer.setVisibility(View.VISIBLE);
        final View mainContainer = findViewById(R.id.dashboard);
        mainContainer.setVisibility(View.GONE);
        final View optionsContainer = findViewById(R.id.options_container);
        optionsContainer.setVisibility(View.GONE);
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only a toast is shown, but the panel still closes below, so the user
                // must reopen it from the scan button to retry.
                if (Helper.isNetworkAvailable(DashboardActivity.this)) {
                    Analytics.getInstance().logEvent("BeProtected", "Manual_DB_Update", "");
                    getDashboardFragment(DashboardActivity.this).startDownloadDB();
                } else {
                    Toast.makeText(DashboardActivity.this, getString(R.string.download_db_internet_error), Toast.LENGTH_LONG).show();
                }
                downloadDbContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.VISIBLE);
            }
        });
        downloadDbContainer.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDbContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns true only once for the configured version: the flag defaults to true, and the string
     * resource must equal the literal below. Example: on the first call with a matching resource
     * the flag reads true, false is stored and true is returned; every later call reads false and
     * returns false. With a non-matching resource nothing is stored and the result stays false.
     */
    public final boolean shouldForceDbUpdate() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String FORCE_UPDATE_KEY = "db_update_needed";
        String forcedUpdateVersion = getString(R.string.forced_db_update_version);
        boolean shouldForceUpdate = preferences.getBoolean(FORCE_UPDATE_KEY, true) && "1.0.36".equals(forcedUpdateVersion);
        // clear the FORCE_UPDATE_KEY so the update is only forced once.
        if (shouldForceUpdate) {
            // apply() writes asynchronously, but the in-memory preferences change at once, so a
            // second call in this process already reads false.
            preferences.edit().putBoolean(FORCE_UPDATE_KEY, false).apply();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        boolean handled = false;
        if (dashboardFragment != null) {
            Timber.d("fragment not null");
            // The dashboard fragment gets the result first; only results it doesn't handle, or all
            // of them if the fragment is missing, reach super.
            handled = dashboardFragment.checkIabHelperHandleActivityResult(requestCode, resultCode, data);
        }
        if (!handled) {
            Timber.d("Activity result 2");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LicensePreferencesHelper licensePrefs = LicensePreferencesHelper.getInstance(this);
        AntiTheftController antiTheftController = AntiTheftController.getInstance(this);
        AntiThiefPreferencesHelper antiThiefPrefs = AntiThiefPreferencesHelper.getInstance(this);
        // Sends the user to RegisterActivity when no anti-theft password exists, the preferences
        // don't mark an update from phase one, and either the EULA is accepted or no reporting
        // number is saved.
        if((!GeneralPreferencesHelper.getInstance(this).isUpdatedFromPhaseONE() && (licensePrefs.isEULAAccepted()||!antiThiefPrefs.isReportingNumberSaved()))
                && !antiTheftController.hasPassword()) //Call register activity again to put the PIN
        {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        }

        setMainView(R.layout.activity_dashboard);

        if (getSupportActionBar() != null) {
            // setDisplayOptions replaces all flags, so only the home item stays shown; the up
            // arrow is already off from the top-level base.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        }

        LogController.log("DeviceId:" + Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        GeneralPreferencesHelper generalPreferences = GeneralPreferencesHelper.getInstance(this);
        // When the app wasn't auto-started, it is marked as run manually and the antivirus engine
        // is initialized from here.
        if(!generalPreferences.isAutoStart()) {
            generalPreferences.setAppRunManually(true);
            BaseApp.getInstance(this).initIkarusAntiVirus();
        }

        antiVirusController = AntiVirusController.getInstance(this);
        antiVirusDatabaseController = AntiVirusDatabaseController.getInstance(this);

        alertContainer = (LinearLayout) findViewById(R.id.alert_container);
        alertProtectionOff = (TextView) findViewById(R.id.alert_protection_off);
        alertTurnOnProtection = (TextView) findViewById(R.id.alert_turn_on_protection);

        scanAdvancedButton = (Button) findViewById(R.id.scan_advanced_button);
        antiTheftSettingButton = (Button) findViewById(R.id.anti_theft_setting_button);
        privacyControlSettingButton = (Button) findViewById(R.id.privacy_control_setting_button);
        dashboardFragment = (DashBoardFragment) getSupportFragmentManager().findFragmentById(R.id.frg_dashboard);

        // Must follow the findViewById calls above, since it sets listeners on the three button
        // fields.
        setupButtonListeners();

        // The panel appears only when no database exists and no update is already running, so a
        // download in progress isn't offered again.
        if(!antiVirusDatabaseController.hasDatabase() && !antiVirusDatabaseController.isUpdating()) {
            showDownloadDbContainer();
        }
        generalPreferences.setLastConnected();

        // Save current version code
        if (generalPreferences.getVersionCode() == -1) {
            generalPreferences.setVersionCode(Helper.getVersionCode(this));
        }

        // FCM
        boolean isFcmTokenSentToServer = GeneralPreferencesHelper.getInstance(getApplicationContext()).isFcmTokenSentToServer();
        Timber.d("isFcmTokenSentToServer: " + isFcmTokenSentToServer);
        // checkPlayServices is evaluated first, so its error dialog or finish() can happen even
        // when the token was already sent.
        if( checkPlayServices() && !isFcmTokenSentToServer ) {
            // Start IntentService to register this application with FCM.
            Timber.d("PlayServices available, Starting RegistrationIntentService...");
            // Started as a foreground service, which on newer Android versions must call
            // startForeground soon after starting.
            ContextCompat.startForegroundService(this, new Intent(this, RegistrationIntentService.class));
        }

        Helper.registerUserEmail(getApplicationContext());

        // Force a one-time db update for the configured version.
        if(shouldForceDbUpdate())
        {
            Timber.d("Forcing db update");
            // Runs the library updater as a background task under this product id, only on the
            // launch where shouldForceDbUpdate returns true.
            IkarusDatabaseUpdater.start(getApplicationContext(), getApplicationContext().getString(R.string.product_id), AntiVirusDatabaseController.Task.BACKGROUND);
        }

        // Only when READ_PHONE_STATE is missing; both branches show the same rationale dialog,
        // which asks for all four permissions together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                showPermissionRationale();
            } else {
                showPermissionRationale();
            }
        }
    }

    @Override
    public void onPause() {
        if (!(antiVirusController.isScanning() || antiVirusDatabaseController.isUpdating())) {
            // Refresh status when no scan and no db update is running
            NotificationController.getInstance(this).refreshNotificationStatus();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        boolean permissionsDenied = false;
        // Code 0 is the one used by both requestPermissions calls. One toast is shown if any of
        // the four results is denied, e.g. {GRANTED, DENIED, GRANTED, GRANTED}; an empty array, as
        // from an interrupted request, also shows it. Other codes are ignored.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0) {
                    for(int i = 0; i < grantResults.length; i++)
                    {
                        if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionsDenied = true;
                        }
                    }
                    if(permissionsDenied)
                    {
                        Toast.makeText(this, R.string.permission_denied_info, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.permission_denied_info, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().recordScreen(this);
        // Banner priority: anti-theft remote commands off first, then real-time protection off,
        // then safe surf off; the last two count only when a database exists. With none of these,
        // the banner becomes INVISIBLE, keeping its space.
        if (!AntiThiefPreferencesHelper.getInstance(this).isRemoteCommandEnabled()) {
            alertContainer.setVisibility(View.VISIBLE);
            alertProtectionOff.setText(getString(R.string.anti_theft_off));
            alertTurnOnProtection.setText(getString(R.string.turn_on_real_protection));
            alertContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner opens the anti-theft settings layout, while the anti-theft button
                    // uses the main layout.
                    showAntiThiefSetting(AntiTheftLoginActivity.LAYOUT_SETTING);
                }
            });
        } else {
            if(antiVirusDatabaseController.hasDatabase() && !antiVirusController.isRealTimeProtectionEnabled()) {
                alertContainer.setVisibility(View.VISIBLE);
                alertProtectionOff.setText(getString(R.string.real_time_off));
                alertTurnOnProtection.setText(getString(R.string.turn_on_real_protection));
                setAlertScanClickListener();
            } else {
                if(antiVirusDatabaseController.hasDatabase() && !antiVirusController.isMaliciousLinksEnabled()) {
                    alertContainer.setVisibility(View.VISIBLE);
                    alertProtectionOff.setText(getString(R.string.safe_surf_off));
                    alertTurnOnProtection.setText(getString(R.string.turn_on_safe_surf));
                    setAlertScanClickListener();
                } else {
                    alertContainer.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public final void showPermissionRationale() {
        // Shows the rationale full screen and requests the four permissions with code 0 whichever
        // way the dialog closes.
        AlertDialog requestDialog = new AlertDialog.Builder(this, R.style.ThemeOverlay_AppCompat_Dialog)
                .setMessage(R.string.permission_request_rationale)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal also follows the OK click; the flag is true by then, so only a
                        // dismissal without OK, such as back, sends the request here and the
                        // request isn't sent twice.
                        if(!isRationaleAccepted(DashboardActivity.this)) {
                            ActivityCompat.requestPermissions(DashboardActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS},
                                    0);
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before requesting, so the dismiss listener that runs afterwards sees
                        // true.
                        setRationaleAccepted(DashboardActivity.this,true);
                        ActivityCompat.requestPermissions(DashboardActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS},
                                0);
                    }
                })
                .create();
        requestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        requestDialog.show();
    }

    public final void setAlertScanClickListener() {
        alertContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detailed scan only if a database exists at click time; otherwise a
                // toast about the database download is shown.
                if(getAntiVirusDatabaseController(DashboardActivity.this).hasDatabase()) {
                    DetailedScanIntent scanIntent = new DetailedScanIntent(DashboardActivity.this);
                    startActivity(scanIntent);
                } else {
                    Toast.makeText(DashboardActivity.this, R.string.download_database_description, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public final void setupButtonListeners(){
        privacyControlSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, PrivacyControlActivity.class));
            }
        });

        antiTheftSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAntiThiefSetting(AntiTheftLoginActivity.LAYOUT_MAIN);
            }
        });

        scanAdvancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if a database for searching viruses exist
                if (getAntiVirusDatabaseController(DashboardActivity.this).hasDatabase()) {
                    Intent intent = new Intent(DashboardActivity.this, AntiVirusScanOptionActivity.class);
                    startActivity(intent);
                } else {
                    if (!getAntiVirusDatabaseController(DashboardActivity.this).isUpdating()) {
                        //if there is no database and no download is underway
                        requestDatabaseDownloadView(DashboardActivity.this);
                    } else {
                        //if there is no database, but a download is underway
                        Toast.makeText(DashboardActivity.this, R.string.download_database_description, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Checks in order: a SIM slot exists, a SIM is inserted, then an anti-theft password; with a
     * password the login screen opens in the given layout style, without one RegisterActivity
     * opens instead. Each failed SIM check ends in a toast.
     */
    public void showAntiThiefSetting(int layoutStyle) {
        if (Helper.isSimCardSlotPresent(this)) {
            if (Helper.isSimCardInserted(this)) {
                if (AntiTheftController.getInstance(this).hasPassword()) {
                    Intent antiTheftLoginIntent = new Intent(this, AntiTheftLoginActivity.class);
                    antiTheftLoginIntent.putExtra(AntiTheftLoginActivity.LAYOUT_STYLE, layoutStyle);
                    startActivity(antiTheftLoginIntent);
                } else {
                    Intent registerIntent = new Intent(this, RegisterActivity.class);
                    startActivity(registerIntent);
                }
            } else {
                Toast.makeText(this, R.string.insert_sim_card, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.error_no_sim_card_slot, getString(R.string.brand_name)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * These static accessors let the anonymous listeners read and change this instance's fields;
     * setRationaleAccepted returns the value it stored.
     */
    public static boolean isRationaleAccepted(DashboardActivity activity) {
        return activity.rationaleAccepted;
    }

    public static boolean setRationaleAccepted(DashboardActivity activity, boolean accepted) {
        activity.rationaleAccepted = accepted;
        return accepted;
    }

    public static AntiVirusDatabaseController getAntiVirusDatabaseController(DashboardActivity activity) {
        return activity.antiVirusDatabaseController;
    }

    public static void requestDatabaseDownloadView(DashboardActivity activity) {
        activity.showDownloadDbContainer();
    }

    public static DashBoardFragment getDashboardFragment(DashboardActivity activity) {
        return activity.dashboardFragment;
    }
}
