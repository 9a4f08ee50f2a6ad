/*
 * Application base that prepares process-wide state when the app starts. onCreate stores the
 * application context in a static field and records once whether this install counts as updated
 * from phase one. It keeps the device-lock admin receiver disabled while the EULA is unaccepted,
 * installs a default font through ViewPump, and initialises Paper storage. It then runs initIkarus
 * and installs LeakCanary last. initIkarus starts the security modules only after EULA acceptance,
 * and starts antivirus only when auto-start is on. Anti-theft and the notification refresh run
 * only if the antivirus engine reports itself initialised; otherwise the app is stopped through
 * preferences.
 */
package com.melnozo.mymobilesecurity.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.telnolin.android.continuousexecution.IkarusProcessRestarter;
import com.telnolin.android.privacycontrol.IkarusPrivacyControl;
import com.telnolin.android.theftprotection.IkarusDeviceLocker;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteControl;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.controller.NotificationController;
import com.melnozo.mymobilesecurity.controller.SimChangeController;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.paperdb.Paper;

public abstract class BaseApp extends Application {

    /**
     * Null until onCreate runs, and stays null in the LeakCanary analyzer process because onCreate
     * returns early there.
     */
    public static Context appContext;
    /**
     * Assigned as the last step of onCreate, so it is still null while initIkarus runs and in the
     * analyzer process.
     */
    public RefWatcher refWatcher;

    public static Context getCtx() {
        return appContext;
    }

    /**
     * Throws ClassCastException if the application object is not a BaseApp.
     */
    public static BaseApp getInstance(Context context) {
        return ((BaseApp) context.getApplicationContext());
    }

    public static RefWatcher getRefWatcher(Context context) {
        BaseApp application = (BaseApp) context.getApplicationContext();
        return application.refWatcher;
    }

    public final void disableDeviceLockReceiver() {
        ComponentName admin = new ComponentName(this, IkarusDeviceLocker.Receiver.class);
        // DONT_KILL_APP disables the receiver without killing the running process.
        getPackageManager().setComponentEnabledSetting(admin,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public void initIkarus() {
        LogController.log("Application started");
        SimChangeController.getInstance(BaseApp.this).initialize();
        LogController.log("[isEULAAccepted] "
                + LicensePreferencesHelper.getInstance(BaseApp.this).isEULAAccepted());

        // Without an accepted EULA, nothing after the SIM change setup and logging runs.
        if (LicensePreferencesHelper.getInstance(BaseApp.this).isEULAAccepted()) {
            GeneralPreferencesHelper.getInstance(BaseApp.this).initializeEulaDependencies();
            LicenseController.getInstance(BaseApp.this).scheduleLicenceUpdate();
            if (GeneralPreferencesHelper.getInstance(BaseApp.this).isAutoStart()) {
                initIkarusAntiVirus();
            }
            IkarusProcessRestarter.enable(BaseApp.this, false);
        }
    }

    public void initIkarusAntiVirus() {
        IkarusRemoteControl.initialize(BaseApp.this);
        IkarusPrivacyControl.initialize(BaseApp.this);

        AntiVirusController.getInstance(BaseApp.this).initialize();
        AntiVirusDatabaseController.getInstance(BaseApp.this).initialize();
        // The engine state is checked only after both initialize calls. On failure, stopApp(true)
        // runs and the anti-theft and notification setup is skipped.
        if (!AntiVirusController.getInstance(this).isIkarusInitialized()) {
            AntivirusPreferencesHelper.getInstance(BaseApp.this).stopApp(true);
        } else {
            AntiTheftController.getInstance(BaseApp.this).initialize();
            NotificationController.getInstance(BaseApp.this).refreshNotificationStatus();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The leak analyzer's own process needs none of the setup below.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        appContext = getApplicationContext();

        // The flag is written only when the key is absent, so it is fixed on the first start of
        // this code. For example, when isFirstInstall returns false, true is stored and later
        // starts leave it unchanged.
        if (!GeneralPreferencesHelper.getInstance(this).contain("updated_phase_from_phase_one")) {
            GeneralPreferencesHelper.getInstance(this).setUpdatedFromPhaseONE(
                    !GeneralPreferencesHelper.getInstance(this).isFirstInstall()
            );
        }

        // Keep the device lock receiver disabled until the EULA has been accepted.
        if (!LicensePreferencesHelper.getInstance(BaseApp.this).isEULAAccepted()) {
            disableDeviceLockReceiver();
        }

        // Set on every process start that gets past the analyzer check.
        GeneralPreferencesHelper.getInstance(this).setAppRecreated(true);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/DINPro-Regular.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // Paper storage is initialised before initIkarus, so the Ikarus setup runs after storage
        // is ready.
        Paper.init(getApplicationContext());
        initIkarus();
        refWatcher = LeakCanary.install(this);
    }
}
