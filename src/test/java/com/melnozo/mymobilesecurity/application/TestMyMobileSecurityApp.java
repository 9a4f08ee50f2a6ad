/*
 * Resets the static state that the app's singletons and the malware-detection engine keep, then
 * starts the real application, so each Robolectric test begins as if in a fresh process. Reference
 * fields of the listed classes are nulled by reflection. Primitives, listener collections and
 * state in other classes are reset by hand. Only then does super.onCreate run, so the singletons
 * are rebuilt against the current test's context.
 */
package com.melnozo.mymobilesecurity.application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.controller.LocationTrackingController;
import com.melnozo.mymobilesecurity.controller.NotificationController;
import com.melnozo.mymobilesecurity.controller.PrivacyController;
import com.melnozo.mymobilesecurity.controller.SimChangeController;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LogPreferencesHelper;
import com.melnozo.mymobilesecurity.state.ScanState;
import com.melnozo.mymobilesecurity.state.ScanStateHolder;
import com.melnozo.mymobilesecurity.state.SecurityStateStrategy;
import com.melnozo.mymobilesecurity.utils.Analytics;
import com.melnozo.mymobilesecurity.views.NotificationViewer;

import com.telnolin.android.databaseupdates.IkarusDatabaseUpdater;
import com.telnolin.android.internal.utils.fileobservation.FileObservation;
import com.telnolin.android.malwaredetection.IkarusMalwareDetection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import unnamed.BrowserHistoryGuard;

/**
 * Robolectric starts this in place of the manifest's MyMobileSecurityApp (its "Test" + name rule).
 * On a device every start is a new process; under Robolectric the app's singletons would outlive a
 * test, holding the previous test's context, so they are cleared before the app starts.
 */
public class TestMyMobileSecurityApp extends MyMobileSecurityApp {

    /**
     * Only the classes listed here are swept, so a new singleton class needs adding here to be
     * reset between tests.
     */
    private static final Class<?>[] SINGLETONS = {
            AntiTheftController.class, AntiVirusController.class, AntiVirusDatabaseController.class,
            LicenseController.class, LocationTrackingController.class, NotificationController.class,
            PrivacyController.class, SimChangeController.class, AntiThiefPreferencesHelper.class,
            AntivirusPreferencesHelper.class, GeneralPreferencesHelper.class, LicensePreferencesHelper.class,
            LogPreferencesHelper.class, SecurityStateStrategy.class, Analytics.class, NotificationViewer.class,
            FirebaseInstanceId.class};

    @Override
    public void onCreate() {
        try {
            for (Class<?> singleton : SINGLETONS) {
                for (Field field : singleton.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Final fields are skipped because they can't be reassigned this way.
                    // Primitive fields are skipped because set(null, null) on one throws
                    // IllegalArgumentException, so primitive flags keep their values unless reset
                    // by hand below.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        // The null receiver is how Field.set writes a static field.
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // A failed reset aborts app start, so a test fails instead of running against the
            // previous test's state.
            throw new IllegalStateException(e);
        }
        // the malware-detection engine's state, kept in statics as well
        IkarusMalwareDetection.context = null;
        // These classes are outside SINGLETONS, so their listener collections are emptied in place
        // here.
        IkarusMalwareDetection.scanListeners.listeners.clear();
        BrowserHistoryGuard.listeners.listeners.clear();
        FileObservation.instance.observerImplementations.clear();
        // and the database updater's listeners: the last process's database controller
        IkarusDatabaseUpdater.instance.updateController.listeners.listeners.clear();
        // Booleans are primitive and skipped by the loop above, so they are reset explicitly.
        AntiVirusDatabaseController.listenerRegistered = false;
        SecurityStateStrategy.locked = false;
        // ScanStateHolder is not in SINGLETONS, so its scan state is set back to IDLE directly.
        ScanStateHolder.scanState = ScanState.IDLE;
        FirebaseApp.clearInstancesForTest();
        // Runs last, after every reset, so app startup sees only cleared state.
        super.onCreate();
    }
}
