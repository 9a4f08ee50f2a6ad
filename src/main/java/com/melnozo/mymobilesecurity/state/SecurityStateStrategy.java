/*
 * Picks the single security state the app should show by checking scan, database, anti-theft and
 * protection settings in a fixed priority order, and caches some results briefly. getSecurityState
 * returns the cached state while locked is false. setStateAndlock stores a state, clears locked
 * and posts a task that sets locked again after 400 ms, so a cached state is reused for that
 * window and then recomputed. The scan branches also read ScanStateHolder, so a stopped scan is
 * reported from there.
 */
package com.melnozo.mymobilesecurity.state;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.malwaredetection.IkarusMalwareDetectionNotInitializedException;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;

public class SecurityStateStrategy {
    /**
     * Last state cached through setStateAndlock; null until the first cached result.
     */
    public static SecurityState securityState;
    /**
     * When true, the next getSecurityState call recomputes instead of returning the cached state.
     */
    public static boolean locked = false;
    /**
     * Created on the first setStateAndlock call, so it posts to the looper of that calling thread.
     */
    public static Handler handler;


    public static boolean setLocked(boolean locked) {
        SecurityStateStrategy.locked = locked;
        return locked;
    }

    public static SecurityState getSecurityState(Context applicationContext) {
        // Example: a state cached at 0 ms is returned unchanged at 200 ms, but a call at 500 ms
        // finds locked true and recomputes.
        if (securityState != null && !locked) {
            LogController.log("using lock");
            return securityState;
        }
        LogController.log("state unlocked");
        AntiVirusController antivirusController = AntiVirusController.getInstance(applicationContext);
        AntiVirusDatabaseController antiVirusDatabaseController = AntiVirusDatabaseController.getInstance(applicationContext);
        AntiThiefPreferencesHelper antiThiefPreferencesHelper = AntiThiefPreferencesHelper.getInstance(applicationContext);
        AntivirusPreferencesHelper antivirusPreferencesHelper = AntivirusPreferencesHelper.getInstance(applicationContext);
        try {
            // Earlier branches win: a running scan beats a completed one unless the holder says
            // STOPPED, and a completed scan is reported even when the holder says STOPPED.
            if (antivirusController.isScanning() && ScanStateHolder.getScanState() != ScanState.STOPPED) {
                setStateAndlock(SecurityState.VIRUS_SCAN_PROGRESS);
                return SecurityState.VIRUS_SCAN_PROGRESS;
            } else if (antivirusController.isScanCompleted()) {
                setStateAndlock(SecurityState.VIRUS_SCAN_COMPLETE);
                return SecurityState.VIRUS_SCAN_COMPLETE;
            } else if (ScanStateHolder.getScanState() == ScanState.STOPPED) {
                setStateAndlock(SecurityState.VIRUS_SCAN_STOP);
                return SecurityState.VIRUS_SCAN_STOP;
            } else if (antiVirusDatabaseController.isUpdating()) {
                return SecurityState.VIRUS_DATABASE_UPDATE_PROGRESS;
            } else if (antiVirusDatabaseController.shouldUpdateDatabase() || !antiVirusDatabaseController.hasDatabase()) {
                return SecurityState.VIRUS_DATABASE_DOWNLOAD_REQUIRED;
            } else if (antivirusPreferencesHelper.isFirstScan()) {
                setStateAndlock(SecurityState.VIRUS_SCAN_REQUIRED);
                return SecurityState.VIRUS_SCAN_REQUIRED;
            } else if (antivirusController.getUnignoredInfectionCount() > 0) {
                setStateAndlock(SecurityState.VIRUS_INFECTION_FOUND);
                return SecurityState.VIRUS_INFECTION_FOUND;
            } else if (!antiThiefPreferencesHelper.isRemoteCommandEnabled()) {
                setStateAndlock(SecurityState.ANTI_THEFT_OFF);
                return SecurityState.ANTI_THEFT_OFF;
            } else if (antiVirusDatabaseController.hasDatabase() && !antivirusController.isRealTimeProtectionEnabled()) {
                return SecurityState.VIRUS_REAL_TIME_OFF;
            } else if (antiVirusDatabaseController.hasDatabase() && !antivirusController.isMaliciousLinksEnabled()) {
                return SecurityState.VIRUS_SAFE_SURF_OFF;
            } else {
                return SecurityState.SAFETY;
            }

        } catch (IkarusMalwareDetectionNotInitializedException e) {
            e.printStackTrace();
            setStateAndlock(SecurityState.SAFETY);
            return SecurityState.SAFETY;
        }

    }


    public static void setStateAndlock(SecurityState state) {
        securityState = state;
        if (handler == null) {
            handler = new Handler();
        }
        locked = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SecurityStateStrategy.setLocked(true);

            }
        }, 400);

    }

}
