/*
 * Connects the IkarusMalwareDetection engine to the app. It registers itself as the engine's scan
 * and web-filtering listener, turns engine callbacks into app events posted on its own Otto bus,
 * and records scan bookkeeping through the preference helpers. A user scan starts in startScan,
 * which picks a ScanEventType and passes it as client data; onScanStarted, onScanProgress and
 * onScanCompleted read that type back through getScanEventType to tell user scans from real-time
 * monitoring. The scanned lists, scan start time, wake lock and completion flag are shared by all
 * these callbacks on the instance that getInstance keeps, and listeners are attached only inside a
 * successful initialize. Regular scans are scheduled as repeating alarms that broadcast to
 * AntiVirusRegularScanReceiver.
 */
package com.melnozo.mymobilesecurity.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.telnolin.android.malwaredetection.IkarusMalwareDetection;
import com.telnolin.android.malwaredetection.IkarusScanListener;
import com.telnolin.android.malwaredetection.IkarusWebFilteringListener;
import com.telnolin.android.malwaredetection.InfectedWebPageBlockedEvent;
import com.telnolin.android.malwaredetection.InfectedWebPageFoundEvent;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.ScanEvent;
import com.telnolin.android.malwaredetection.ScanProgress;
import com.telnolin.android.malwaredetection.ScanScope;
import com.telnolin.android.malwaredetection.WebFilteringMode;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.DashboardActivity;
import com.melnozo.mymobilesecurity.activity.InfectedPageFoundAlertActivity;
import com.melnozo.mymobilesecurity.activity.ScanReportActivity;
import com.melnozo.mymobilesecurity.events.MMSInfectionFoundEvent;
import com.melnozo.mymobilesecurity.events.MMSInfectionIgnoredEvent;
import com.melnozo.mymobilesecurity.events.MMSInfectionRemovedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanCompletedDelayCompletedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanInterruptedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanSafeEvent;
import com.melnozo.mymobilesecurity.events.MMSScanStartFailedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanStartedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanningEvent;
import com.melnozo.mymobilesecurity.model.ThreatLog;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LogPreferencesHelper;
import com.melnozo.mymobilesecurity.receiver.AntiVirusRegularScanReceiver;
import com.melnozo.mymobilesecurity.state.ScanState;
import com.melnozo.mymobilesecurity.state.ScanStateHolder;
import com.melnozo.mymobilesecurity.state.SecurityState;
import com.melnozo.mymobilesecurity.state.SecurityStateStrategy;
import com.melnozo.mymobilesecurity.utils.Analytics;
import com.melnozo.mymobilesecurity.utils.Helper;
import com.melnozo.mymobilesecurity.views.NotificationViewer;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Antivirus controller class. Listen to Ikarus events. Control antivirus options and states.
 */
public class AntiVirusController implements IkarusScanListener,
        IkarusWebFilteringListener {

    /**
     * Joins the detection time and signature name in stored threat strings: onInfectionFound
     * writes "millis:signature" and getThreatLogs splits on it, so part 0 is the time and part 1
     * the signature.
     */
    public static final String LOG_VIRUS_FOUND_SEPARATOR = ":";

    /**
     * 15 days times 86,400,000 ms per day gives 1,296,000,000 ms, the repeat interval for the
     * 15-day option in initRegularVirusScan.
     */
    public static final long REGULAR_SCAN_15_DAY_INTERVAL_MILLISECOND = 1296000000L;
    /**
     * 7 days times 86,400,000 ms gives 604,800,000 ms, used for every regular-scan option other
     * than the 15-day one.
     */
    public static final long REGULAR_SCAN_WEEKLY_INTERVAL_MILLISECOND = 604800000L;
    /**
     * Milliseconds (20 seconds) that setScanCompleted keeps scanCompleted true before clearing it.
     */
    public static final int DURATION_TO_SHOW_SYSTEM_UPDATED = 20000;

    // <editor-fold desc="ScanEventType">
    /**
     * <p>
     * Scan type that can be differentiated by {@link AntiVirusController} from Ikarus.
     */
    public enum ScanEventType {
        /**
         * App monitoring
         */
        APP_MONITORING,

        /**
         * data folder monitoring
         */
        DATA_EXTERNAL_STORAGE_MONITORING,

        /**
         * Auto scan
         */
        AUTO_SCAN,

        /**
         * Fast scan
         */
        FAST_SCAN,

        /**
         * Full scan
         */
        FULL_SCAN,

        /**
         * Custom scan
         */
        CUSTOM_SCAN
    }
    // </editor-fold>

    // <editor-fold desc="ClassFields">
    public static AntiVirusController instance;

    /**
     * Partial wake lock acquired in onScanStarted and released in onScanCompleted, only for
     * user-started scans; monitoring scans never touch it.
     */
    public final PowerManager.WakeLock wakeLock;

    public final PowerManager powerManager;

    /**
     * True only during the window after a user scan finishes with no unignored infections;
     * setScanCompleted sets it and its delayed task clears it.
     */
    public boolean scanCompleted = false;

    public Context context;

    /**
     * Package names of non-system apps other than this app reported during the current user scan;
     * cleared when a user scan starts, and its size is saved when the scan completes.
     */
    public final List<String> scannedApps;

    /**
     * Absolute paths from each progress callback; cleared when any scan starts, monitoring
     * included, so it reflects only the latest scan of either kind.
     */
    public final List<String> scannedFiles;

    /**
     * URLs added through addBlockedURL; nothing here clears it, and its size is stored as the web
     * monitor counter after each user scan.
     */
    public final List<String> blockedURLs;

    /**
     * Created with ThreadEnforcer.ANY so engine callbacks may post from whatever thread they run
     * on; Otto delivers to subscribers on the posting thread.
     */
    public Bus eventBus;

    /**
     * Last scanning event built when a scan starts or a user scan reports progress.
     */
    public MMSScanningEvent currentScanEvent;

    /**
     * Scope used by the next startScan; starts as APP_ONLY (a fast scan), is forced to FULL for
     * auto scans, and is what getPreviousScope returns.
     */
    public ScanScope scanScope;

    /**
     * Duration in ms of the last scan, computed in onScanCompleted from scanStartTime.
     */
    public long previousScanTimeSpend;

    public LogPreferencesHelper logPreferences;

    /**
     * Wall-clock time written in onScanStarted for every scan type and read in onScanCompleted to
     * compute the duration.
     */
    public long scanStartTime;

    /**
     * Set true only after initialize has finished its setup and reset to false if any step throws,
     * so a later initialize call tries again.
     */
    public boolean ikarusInitialized = false;

    public AntivirusPreferencesHelper antivirusPreferences;

    /**
     * Whether the most recent infection came from a monitoring event; rewritten on each
     * onInfectionFound that gets past the system-app check.
     */
    public boolean realtimeInfection;

    /**
     * When true, the next startScan runs an AUTO_SCAN with FULL scope; cleared only after a user
     * scan completes without being stopped.
     */
    public boolean autoScanEnabled = false;

    // </editor-fold>

    public AntiVirusController(Context context) {
        // Keeps the application context so the long-lived instance holds no activity. The
        // constructor builds empty lists, registers itself on its own bus, resets the shared scan
        // state and creates (but does not acquire) the wake lock; the engine is not touched until
        // initialize.
        this.context = context.getApplicationContext();

        scannedApps = new ArrayList<>();
        scannedFiles = new ArrayList<>();
        blockedURLs = new ArrayList<>();

        eventBus = new Bus(ThreadEnforcer.ANY);
        eventBus.register(this);

        scanScope = ScanScope.APP_ONLY;
        previousScanTimeSpend = 0L;
        // Resets the shared scan state on creation so an earlier STOPPED does not carry over;
        // initialize may set STOPPED again from the stored scan log.
        ScanStateHolder.setScanState(ScanState.IDLE);
        logPreferences = LogPreferencesHelper.getInstance(this.context);
        antivirusPreferences = AntivirusPreferencesHelper.getInstance(this.context);

        GeneralPreferencesHelper.getInstance(this.context);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps only the CPU running, which is enough for a scan with the screen
        // off; the class name serves as the lock tag.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AntiVirusController.class.getName());
    }

    // <editor-fold desc="QueryHelper">

    /**
     * Query for current scan progress
     *
     * @return if there is an ongoing scan, return scan progress, return <code>null</code> otherwise
     */
    public static ScanProgress getCurrentScanProgress() {
        // isScanning treats a null result as no scan in progress.
        return IkarusMalwareDetection.getCurrentScanProgress();
    }

    /**
     * Get instance of {@link AntiVirusController}
     *
     * @param context Context
     * @return instance of {@link AntiVirusController}
     */
    public static AntiVirusController getInstance(Context context) {
        // Created lazily on the first call; later calls ignore their context argument and return
        // the same instance.
        if (instance == null) {
            instance = new AntiVirusController(context);
        }
        return instance;
    }

    /**
     * Ignore infection
     *
     * @param index infection list index
     */
    public static void ignoreInfection(int index) {
        // The index is into getAllInfections(), the unignored infections the report lists.
        Infection i = instance.getAllInfections().get(index);
        // Both static infection helpers read the static instance, so getInstance must have run
        // first, and the index must be below getAllInfections().size().
        IkarusMalwareDetection.ignoreInfection(i, true);
    }

    /**
     * Remove infection
     *
     * @param index infection list index
     */
    public static void removeInfection(int index) {
        // Same indexing as ignoreInfection.
        Infection i = instance.getAllInfections().get(index);
        // Unlike ignoreInfection, this asks the engine to remove the item rather than mark it
        // ignored.
        IkarusMalwareDetection.removeSingleInfection(i);
    }
    // </editor-fold>

    // <editor-fold desc="RegularVirusScan">

    /**
     * Activate regular scan at specific time
     *
     * @param startMillis    millis when to start the first scan
     * @param intervalMillis interval of next scan
     */
    public void activateRegularScanAtMillis(long startMillis, long intervalMillis) {
        // Uses the same receiver and request code as deActivateRegularScan, so both build matching
        // PendingIntents and the cancel there reaches this alarm.
        Intent intent = new Intent(context, AntiVirusRegularScanReceiver.class);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so
        // rescheduling replaces the previous alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, R.id.virus_scan_scheduler, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at a wall-clock time; inexact repeating lets the system
        // shift delivery to batch alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startMillis, intervalMillis, pendingIntent);
        LogController.log((String) TextUtils.concat(LogController.SCHEDULE_REGULAR_SCAN_AT, String.valueOf(startMillis), " repeat interval ",
                String.valueOf(intervalMillis)));
    }

    /**
     * Add blocked url to blocking list
     *
     * @param url url
     */
    public void addBlockedURL(String url) {
        // Duplicates are kept, so the counter saved later counts every addition.
        blockedURLs.add(url);
    }

    /**
     * The two monitoring types are the client data handed to the engine for real-time scans in
     * initialize, and getScanEventType also falls back to one of them; every other type is a user
     * scan.
     */
    public final boolean isMonitoringEventType(ScanEventType eventType) {
        switch (eventType) {
            case APP_MONITORING:
            case DATA_EXTERNAL_STORAGE_MONITORING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Log analytics
     *
     * @param isCancel      cancel flag
     * @param scanEventType scan type
     */
    public final void logScanAnalytics(boolean isCancel, ScanEventType scanEventType) {

        // Monitoring types map to null so no analytics event is sent; FAST_SCAN and any unmatched
        // value share the default labels.
        String scanType = null;
        switch (scanEventType) {
            case AUTO_SCAN:
                scanType = isCancel ? "Automatic_Scan_Cancel" : "Automatic_Scan_Done";
                break;
            case FULL_SCAN:
                scanType = isCancel ? "Full_Scan_Cancel" : "Full_Scan_Done";
                break;
            case CUSTOM_SCAN:
                scanType = isCancel ? "Custom_Scan_Cancel" : "Custom_Scan_Done";
                break;
            case DATA_EXTERNAL_STORAGE_MONITORING:
            case APP_MONITORING:
                scanType = null;
                break;
            case FAST_SCAN:
            default:
                scanType = isCancel ? "Fast_Scan_Canceled" : "Fast_Scan_Done";
                break;

        }
        if (scanType != null) {
            Analytics.getInstance().logEvent("BeProtected", scanType, "");
        }
    }

    /**
     * Deactivate schedule regular virus scan
     */
    public void deActivateRegularScan() {
        Intent intent = new Intent(context, AntiVirusRegularScanReceiver.class);
        // FLAG_UPDATE_CURRENT here only obtains a PendingIntent matching the scheduled one, which
        // AlarmManager.cancel needs in order to remove that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, R.id.virus_scan_scheduler, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        LogController.log(LogController.DEACTIVATED_REGULAR_SCAN);
    }

    /**
     * Open the scan report when an infection is found, the dashboard otherwise
     */
    public final void openScanResultScreen() {

        // The target screen depends on SecurityStateStrategy's overall state, not on the infection
        // count the caller checked.
        Intent intent = SecurityStateStrategy.getSecurityState(context) == SecurityState.VIRUS_INFECTION_FOUND ?
                new Intent(context, ScanReportActivity.class) : new Intent(context, DashboardActivity.class);
        PendingIntent result = PendingIntent.getActivity(
                context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The PendingIntent is sent at once; if it has been cancelled, the exception is only
        // printed and no screen opens.
        try {
            result.send(0);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get all infections exclude ignored infection
     *
     * @return {@link List} of {@link Infection}
     */
    public List<Infection> getAllInfections() {
        // Builds a new list on each call and keeps the engine's order, so the indexes used by
        // ignoreInfection and removeInfection refer to this filtered order. For engine entries [A
        // ignored, B, C] the result is [B, C] and index 0 is B.
        List<Infection> nonIgnoredInfections = new ArrayList<>();
        List<Infection> infections = IkarusMalwareDetection.getAllInfections();
        for (Infection infection : infections) {
            if (infection.isIgnored()) {
                continue;
            }
            nonIgnoredInfections.add(infection);
        }
        return nonIgnoredInfections;
    }

    /**
     * Get blocked url
     *
     * @return {@link List} of blocked url
     */
    public List<String> getBlockedURLs() {
        return blockedURLs;
    }

    /**
     * Get previous scan duration
     *
     * @return duration in millisecond
     */
    public long getPreviousScanTimeSpend() {
        return previousScanTimeSpend;
    }

    /**
     * Get previous scan scope
     *
     * @return previous scan scope
     */
    public ScanScope getPreviousScope() {
        return scanScope;
    }

    /**
     * Convert scan type data client
     *
     * @param event scan event
     * @return scan type
     */
    public ScanEventType getScanEventType(ScanEvent event) {
        Object scanTypeData = event.getClientData();
        // Missing or unrecognised client data is treated as DATA_EXTERNAL_STORAGE_MONITORING, so
        // an untyped event counts as a monitoring event everywhere.
        if (scanTypeData == null || !(scanTypeData instanceof ScanEventType)) {
            scanTypeData = ScanEventType.DATA_EXTERNAL_STORAGE_MONITORING;
        }
        return (ScanEventType) scanTypeData;
    }

    /**
     * Get scanned apps
     *
     * @return current scan apps
     */
    public List<String> getScannedApps() {
        return scannedApps;
    }

    /**
     * Get scanned files
     *
     * @return current scan files
     */
    public List<String> getScannedFiles() {
        return scannedFiles;
    }

    /**
     * Get threat signature
     *
     * @return threat signatures
     */
    public List<ThreatLog> getThreatLogs() {
        List<ThreatLog> threatLogs = new ArrayList<>();
        // Stored threats are keyed by the infected item (package name or file path), and each
        // value has the "millis:signature" form written in onInfectionFound.
        Map map = antivirusPreferences.getAllThreats();
        if (map != null) {
            Set keySet = map.keySet();
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String appName = (String) iterator.next();
                String threatInfo = antivirusPreferences.getThreat(appName);
                if (threatInfo != null) {
                    String[] temp = threatInfo.split(LOG_VIRUS_FOUND_SEPARATOR);
                    // For a stored value "12345:Sig" this gives log time 12345 and signature
                    // "Sig".
                    long logDate = Long.parseLong(temp[0]);
                    String signature = temp[1];
                    ThreatLog threatLog = new ThreatLog();
                    threatLog.setInfectedItem(appName);
                    threatLog.setLogTime(logDate);
                    threatLog.setSignature(signature);
                    threatLogs.add(threatLog);
                }

            }
        }
        // Sorts by descending log time, so the newest threat comes first.
        Collections.sort(threatLogs, new Comparator<ThreatLog>() {
            @Override
            public int compare(ThreatLog o1, ThreatLog o2) {
                return Long.compare(o2.getLogTime(), o1.getLogTime());
            }
        });
        return threatLogs;
    }

    /**
     * Get unignored infection count.
     *
     * @return unignored infection count
     */
    public int getUnignoredInfectionCount() {
        int unignoredInfectionCount = IkarusMalwareDetection.getUnignoredInfectionCount();
        // Returns the engine count only if the filtered list is also non-empty. If the engine
        // reports 2 but getAllInfections returns an empty list, the result is 0.
        return unignoredInfectionCount > 0 && getAllInfections().size() > 0 ? unignoredInfectionCount : 0;
    }

    /**
     * Initialize regular virus scan
     */
    public void initRegularVirusScan() {
        // Starts at the stored scheduled time and adds whole intervals until it lies strictly
        // after the last auto scan. With scheduled time 1000, last auto scan 2500 and interval
        // 700, the loop gives 1700, 2400 and then stops at 3100.
        long currentTime = System.currentTimeMillis();
        int scanOption = antivirusPreferences.getRegularScanOption();
        long preScheduleRegularScanTime = antivirusPreferences.getRegularScanTime(currentTime);
        long fromTime = antivirusPreferences.getLastAutoScan(currentTime);
        long regularNewScanTime = preScheduleRegularScanTime;
        long scanInterval;
        // Any option other than the 15-day one gets the weekly interval.
        if (scanOption == AntivirusPreferencesHelper.PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_15_DAYS) {
            //Day 15
            scanInterval = REGULAR_SCAN_15_DAY_INTERVAL_MILLISECOND;
        } else {
            //Weekly
            scanInterval = REGULAR_SCAN_WEEKLY_INTERVAL_MILLISECOND;
        }
        while (regularNewScanTime <= fromTime) {
            regularNewScanTime += scanInterval;
        }
        LogController.log("New scan at millis:" + regularNewScanTime);
        // Storing the advanced time means the next call steps forward from it rather than from the
        // older value.
        antivirusPreferences.setRegularScanTime(regularNewScanTime);
        activateRegularScanAtMillis(regularNewScanTime, scanInterval);
    }
    // </editor-fold>

    // <editor-fold desc="IkarusHandler">

    /**
     * Initialize antivirus. Ikarus antivirus will be initialized only when the end user has
     * accepted the EULA.
     */
    public void initialize() {
        // Does nothing until the EULA is accepted and does nothing again once initialized, so
        // callers can repeat the call after acceptance.
        if (!ikarusInitialized && LicensePreferencesHelper.getInstance(context).isEULAAccepted()) {
            LogController.log(LogController.ANTI_VIRUS_INITIALIZING);
            try {
                //initialize ikarus
                NotificationViewer notificationViewer = NotificationViewer.getInstance(context);
                // The two monitoring enum values become the engine's client data for its real-time
                // scans, which getScanEventType reads back later; the foreground-service
                // notification and channel come from NotificationViewer.
                IkarusMalwareDetection.initialize(context,
                        ScanEventType.APP_MONITORING,
                        ScanEventType.DATA_EXTERNAL_STORAGE_MONITORING,
                        null,
                        notificationViewer.getForegroundServiceNotification(),
                        43,
                        NotificationViewer.CHANNEL_ID,
                        notificationViewer.getChannelName());

                // Listeners are attached only after the engine is initialized, so callbacks reach
                // this instance from then on.
                IkarusMalwareDetection.registerScanListener(this);
                IkarusMalwareDetection.registerWebFilteringListener(this);
                NotificationController.getInstance(context).refreshNotificationStatus();
                ikarusInitialized = true;
                LogController.log("INIT ANTIVIRUS SCAN");
                String lastLog = logPreferences.getLastLog();
                if (lastLog != null) {
                    // A last log of LOG_SCAN_STARTED means no completion or interruption was
                    // recorded after the last start, so it is recorded as interrupted now, the
                    // state becomes STOPPED and subscribers are told.
                    if (lastLog.equals(LogPreferencesHelper.LOG_SCAN_STARTED)) {
                        logPreferences.scanInterrupted();
                        ScanStateHolder.setScanState(ScanState.STOPPED);
                        eventBus.post(new MMSScanInterruptedEvent());
                    } else if (lastLog.equals(LogPreferencesHelper.LOG_SCAN_INTERRUPTED)) {
                        ScanStateHolder.setScanState(ScanState.STOPPED);
                    }
                }

                int regularScanOption = antivirusPreferences.getRegularScanOption();
                // With the NEVER option nothing is scheduled; an existing alarm is not cancelled
                // here.
                if (regularScanOption != AntivirusPreferencesHelper.PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_NEVER) {
                    initRegularVirusScan();
                }

            } catch (Exception e) {
                // Any failure, including one from listener registration or scheduling, leaves the
                // flag false; the exception is not logged.
                ikarusInitialized = false;
            }

        }
    }

    /**
     * Query ikarus sdk initialization state
     *
     * @return Ikarus sdk initialized
     */
    public boolean isIkarusInitialized() {
        return ikarusInitialized;
    }

    /**
     * Query Ikarus state whether web blocking is enabled atm.
     *
     * @return <code>true</code> web blocking is enabled, <code>false</code> otherwise.
     */
    public boolean isMaliciousLinksEnabled() {
        // Only MANUAL_BLOCKING counts as enabled; any other filtering mode gives false.
        return IkarusMalwareDetection.getWebFilteringMode() == WebFilteringMode.MANUAL_BLOCKING;
    }

    /**
     * Query Ikarus state whether real time protection is enabled.
     *
     * @return <code>true</code> real time protection is enabled,
     * <code>false</code> otherwise.
     */
    public boolean isRealTimeProtectionEnabled() {
        // Both monitors must be on; with only one of them on, this returns false.
        return IkarusMalwareDetection.isAppMonitoringEnabled()
                && IkarusMalwareDetection.isExternalStorageMonitoringEnabled();
    }

    /**
     * Query Ikarus whether there still exists any infection
     *
     * @return <code>true</code>  no infection found,<code>false</code>  otherwise
     */
    public boolean isSafe() {
        // Uses the engine count alone, without the extra check on the filtered list that
        // getUnignoredInfectionCount makes.
        return IkarusMalwareDetection.getUnignoredInfectionCount() <= 0;
    }

    /**
     * Query scan completion status. When a scan completed safely, this will be
     * true. After 20 second, it will be false again.
     *
     * @return scan completed
     */
    public boolean isScanCompleted() {
        return scanCompleted;
    }
    // </editor-fold>

    /**
     * Query scan status if there is an ongoing Ikarus scan
     *
     * @return is scan in progress
     */
    public boolean isScanning() {
        return IkarusMalwareDetection.getCurrentScanProgress() != null;
    }

    /**
     * Lets bus subscribers refresh when the engine reports a change to its ignore list.
     */
    @Override
    public void onIgnoreListModified(ScanEvent event) {
        eventBus.post(new MMSInfectionIgnoredEvent());
    }

    @Override
    public void onInfectedPageBlocked(InfectedWebPageBlockedEvent infectedWebPageBlockedEvent) {
        // The message is formatted with the brand name and shown from the application context.
        Toast.makeText(context,
                        context.getString(R.string.unsafe_webpage_blocked_msg, context.getString(R.string.brand_name)), Toast.LENGTH_LONG).show();
    }

    /**
     * Pages the user blocks or ignores need no action here.
     */
    @Override
    public void onInfectedPageBlockedByUser(InfectedWebPageFoundEvent infectedWebPageFoundEvent) {

    }

    @Override
    public void onInfectedPageFound(InfectedWebPageFoundEvent infectedPage) {

        // FLAG_ACTIVITY_NEW_TASK is required because the activity starts from the application
        // context, outside any activity task.
        Intent intent = new Intent(context, InfectedPageFoundAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The found-page event is handed to the alert screen whole, as an extra.
        intent.putExtra(InfectedPageFoundAlertActivity.EXTRA_INFECTED_PAGE_EVENT, infectedPage);
        context.startActivity(intent);

        LogController.log(LogController.INFECTED_PAGE_FOUND);
    }

    @Override
    public void onInfectedPageIgnoredByUser(InfectedWebPageFoundEvent infectedWebPageFoundEvent) {

    }

    @Override
    public void onInfectionFound(ScanEvent event) {
        ScanEventType scanType = getScanEventType(event);
        // Takes the first entry of the engine's full infection list, which may include ignored
        // entries.
        Infection infection = IkarusMalwareDetection.getAllInfections().get(0);
        LogController.log("Virus caught " + (infection.getAppPackageName() != null ? infection.getAppPackageName() : infection.getFilePath()));
        // Infections in system apps are ignored through the engine and then dropped: they are not
        // saved, sent to analytics or posted. Entries that are already ignored go on to be
        // recorded.
        if (infection.getAppPackageName() != null
                && !infection.isIgnored()
                && Helper.isSystemApp(context, infection.getAppPackageName())) {
            IkarusMalwareDetection.ignoreInfection(infection, true);
            return;
        }
        String appName = infection.getAppPackageName() != null ? infection.getAppPackageName() : infection
                .getFilePath().getAbsolutePath();
        // The record is keyed by package name, or by absolute file path for a file, with the value
        // "millis:signature" that getThreatLogs parses.
        antivirusPreferences.saveInfection(appName, System.currentTimeMillis() + LOG_VIRUS_FOUND_SEPARATOR + infection.getSignatureName());
        // The real-time flag comes from the event's scan type, not from the infection itself.
        realtimeInfection = scanType == ScanEventType.APP_MONITORING || scanType == ScanEventType.DATA_EXTERNAL_STORAGE_MONITORING;
        if (realtimeInfection) {
            // The package name is the analytics label, which is null for file infections.
            Analytics.getInstance().logEvent("BeProtected", "Malware_Found_Realtime", infection.getAppPackageName());
        } else {
            Analytics.getInstance().logEvent("BeProtected", "Malware_Found_Scan", infection.getAppPackageName());
        }

        // Posted for every infection that gets past the system-app check, from monitoring and user
        // scans alike.
        eventBus.post(new MMSInfectionFoundEvent(infection));
    }

    @Override
    public void onInfectionRemoved(ScanEvent event) {
        eventBus.post(new MMSInfectionRemovedEvent());
        LogController.log(LogController.INFECTION_REMOVED);
    }

    @Override
    public void onScanCompleted(ScanEvent event) {

        ScanEventType scanEventType = getScanEventType(event);

        // STOPPED is set by stopScan and reset to IDLE when a user scan starts, so it tells
        // whether this user scan was cancelled.
        boolean isStoppedScan = ScanStateHolder.getScanState() == ScanState.STOPPED;
        // User scans report analytics and release the wake lock acquired in onScanStarted, then
        // record results whether or not they were stopped.
        if (!isMonitoringEventType(scanEventType)) {
            logScanAnalytics(isStoppedScan, scanEventType);
            if (wakeLock != null) {
                wakeLock.release();
            }
            if (!isStoppedScan) {
                if (antivirusPreferences.isFirstScan()) {
                    antivirusPreferences.setFirstScan(false);
                }
                long currentTime = System.currentTimeMillis();
                antivirusPreferences.setLastScan(currentTime);
                // Duration measured from scanStartTime, which onScanStarted set.
                previousScanTimeSpend = currentTime - scanStartTime;
                logPreferences.scanCompletedUnInterrupted();

                // With infections remaining, the result screen opens; otherwise a safe event is
                // posted and the 20-second completed window starts.
                if (getUnignoredInfectionCount() > 0) {
                    openScanResultScreen();
                } else {
                    eventBus.post(new MMSScanSafeEvent());
                    setScanCompleted();
                }
                // Cleared only on an uninterrupted finish, so a stopped auto scan leaves the flag
                // set and the next startScan is an auto scan again.
                autoScanEnabled = false;
            } else {
                //check whether the scan is redone or not, redone shouldn't be marked stopped
                if (!antivirusPreferences.shouldRedoScanAfterDatabaseUpdate()) {
                    logPreferences.scanInterrupted();
                    eventBus.post(new MMSScanInterruptedEvent());
                }
            }

            // Counters are saved for finished and stopped user scans alike.
            antivirusPreferences.setPreviousScanFilesCounter(scannedFiles.size());
            antivirusPreferences.setPreviousScanAppsCounter(scannedApps.size());
            antivirusPreferences.setPreviousScanWebMonitorCounter(blockedURLs.size());
        } else if (getUnignoredInfectionCount() > 0) {
            previousScanTimeSpend = System.currentTimeMillis() - scanStartTime;
            antivirusPreferences.setPreviousScanFilesCounter(scannedFiles.size());
            openScanResultScreen();
        }

        // Runs for every completion, monitoring included, so the notification reflects the latest
        // infection count.
        NotificationController.getInstance(context).refreshNotificationStatus();
        LogController.log((String) TextUtils.concat(LogController.SCAN_COMPLETED_WITH, scanEventType.toString(),
                " with infection ", String.valueOf(IkarusMalwareDetection.getUnignoredInfectionCount())));
    }

    @Override
    public void onScanProgress(ScanEvent event) {
        // The engine's progress may be null, which the branches below handle separately.
        ScanProgress scanProgress = IkarusMalwareDetection.getCurrentScanProgress();

        ScanEventType scanType = getScanEventType(event);
        LogController.log((String) TextUtils.concat(LogController.SCAN_PROGRESS_WITH,
                scanProgress == null ? " progress null" :
                        String.valueOf(scanProgress.getScannedCount()) + " out of " + scanProgress.getMax()));
        // Monitoring progress only collects file paths and posts nothing, so subscribers see
        // progress for user scans only.
        if (scanType == ScanEventType.APP_MONITORING || scanType == ScanEventType.DATA_EXTERNAL_STORAGE_MONITORING) {
            if (scanProgress != null) {
                scannedFiles.add(scanProgress.getFilePath().getAbsolutePath());
            }
        } else {
            if (scanProgress == null) {
                return;
            }
            scannedFiles.add(scanProgress.getFilePath().getAbsolutePath());
            String appPackageName = scanProgress.getAppPackageName();
            // System apps and this app itself are left out of the scanned-apps list.
            if (appPackageName != null && !Helper.isSystemApp(context, appPackageName) && !appPackageName.equals(context.getPackageName())) {
                scannedApps.add(appPackageName);
            }
            currentScanEvent = new MMSScanningEvent(System.currentTimeMillis(), ScanState.IDLE, event, scanType,
                    IkarusMalwareDetection.getCurrentScanProgress());
            eventBus.post(currentScanEvent);
        }
    }

    @Override
    public void onScanStarted(ScanEvent event) {
        ScanEventType scanType = getScanEventType(event);
        // Built for every scan type, but posted only for user scans below.
        currentScanEvent = new MMSScanningEvent(System.currentTimeMillis(), ScanState.IDLE, event, scanType,
                IkarusMalwareDetection.getCurrentScanProgress());
        boolean isMonitoringEvent = isMonitoringEventType(scanType);
        String analyticsEvent;
        switch (scanType) {
            case AUTO_SCAN:
                // The start time of an auto scan becomes the lower bound initRegularVirusScan
                // steps past when choosing the next alarm.
                antivirusPreferences.setLastAutoScan(System.currentTimeMillis());
                analyticsEvent = "Automatic_Scan_Started";

                break;
            case FULL_SCAN:
                analyticsEvent = "Full_Scan_Started";
                break;
            case CUSTOM_SCAN:
                analyticsEvent = "Custom_Scan_Started";
                break;
            case FAST_SCAN:
            // Monitoring types also land here, but the label is used only when the scan is not
            // monitoring.
            default:
                analyticsEvent = "Fast_Scan_Started";
                break;
        }

        if (!isMonitoringEvent) {
            Analytics.getInstance().logEvent("BeProtected", analyticsEvent, "");
        }
        // Set for every scan type; both branches of onScanCompleted use it.
        scanStartTime = System.currentTimeMillis();

        if (isMonitoringEvent) {
            // A monitoring start clears only the file list and leaves the app list and wake lock
            // alone.
            scannedFiles.clear();
        } else {
            // Resetting to IDLE discards a STOPPED state left by an earlier stop, so completion is
            // judged on this scan alone.
            ScanStateHolder.setScanState(ScanState.IDLE);
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            scannedApps.clear();
            scannedFiles.clear();
            //save log that scan is being started
            boolean isRedoScan = antivirusPreferences.shouldRedoScanAfterDatabaseUpdate();
            // A redo scan after a database update does not log a new start, so the stored log
            // keeps its earlier entry.
            if (!isRedoScan) {
                logPreferences.scanStartAt(scanStartTime);
            }
            eventBus.post(currentScanEvent);
            LogController.log((String) TextUtils.concat(LogController.SCAN_STARTED_WITH, scanType.toString()));
        }

    }

    /**
     * Register context to Otto bus for event listening.
     *
     * @param context context
     */
    public void register(Object context) {
        // Any object registered here receives the MMS events this class posts; Otto requires a
        // matching unregister call.
        eventBus.register(context);
    }

    /**
     * Switch flag for the auto scan
     *
     * @param autoScanEnabled whether the next scan is an auto scan
     */
    public void setDoAutoScan(boolean autoScanEnabled) {
        this.autoScanEnabled = autoScanEnabled;
    }

    /**
     * Set web blocking to state passed.
     *
     * @param state state <code>true</code> web blocking is enabled, <code>false</code>
     *              otherwise.
     */
    public void setMaliciousLinksBlockingEnabled(boolean state) {
        try {
            // true maps to MANUAL_BLOCKING and false to DISABLED; a failure is only logged, so the
            // mode may stay as it was.
            IkarusMalwareDetection.setWebFilteringMode(state ? WebFilteringMode.MANUAL_BLOCKING : WebFilteringMode.DISABLED);
        } catch (Exception e) {
            LogController.log("Problem with web protection:" + e.getMessage());
        }
    }

    /**
     * Set real time protection state to state passed.
     *
     * @param state state <code>true</code> real time protection is enabled,
     *              <code>false</code> otherwise.
     */
    public void setRealTimeProtection(boolean state) {
        try {
            // Both monitors get the same state; if the first call throws, the second is skipped.
            IkarusMalwareDetection.enableAppMonitoring(state);
            IkarusMalwareDetection.enableExternalStorageMonitoring(state);
        } catch (Exception e) {
            LogController.log("Problem with real time protection activation:" + e.getMessage());
        }
    }

    /**
     * Post scan completion with 20 second delay check
     */
    public void setScanCompleted() {
        // new Handler() binds to the calling thread's Looper, so the thread that calls this must
        // have one.
        scanCompleted = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanCompleted = false;
                // After the delay the flag is cleared and subscribers are told, so they can drop
                // the completed indicator.
                eventBus.post(new MMSScanCompletedDelayCompletedEvent());
            }
        }, DURATION_TO_SHOW_SYSTEM_UPDATED);
    }

    /**
     * Set scan scope
     *
     * @param scanScope {@link ScanScope}
     */
    public void setScanScope(final ScanScope scanScope) {
        this.scanScope = scanScope;
    }

    /**
     * Start Ikarus scan. When scan start successfully, post {@link MMSScanStartedEvent}, otherwise
     * post {@link MMSScanStartFailedEvent}.
     */
    public void startScan() {
        ScanEventType scanEventType;
        // An auto scan overrides the stored scope with FULL, and that scope stays for later manual
        // scans. Otherwise APP_ONLY maps to FAST_SCAN, FULL to FULL_SCAN and any other scope to
        // CUSTOM_SCAN.
        if (autoScanEnabled) {
            scanEventType = ScanEventType.AUTO_SCAN;
            scanScope = ScanScope.FULL;
        } else {
            scanEventType = scanScope == ScanScope.APP_ONLY ? ScanEventType.FAST_SCAN
                    : scanScope == ScanScope.FULL ? ScanEventType.FULL_SCAN : ScanEventType.CUSTOM_SCAN;
        }

        // The type passed here is the client data that getScanEventType recovers in the scan
        // callbacks.
        boolean scanStarted = IkarusMalwareDetection.startScan(scanScope, scanEventType);
        if (!scanStarted) {
            // A failed start is logged as interrupted, so initialize's recovery will not treat it
            // as a scan that was still running.
            logPreferences.scanInterrupted();
            eventBus.post(new MMSScanStartFailedEvent());
        } else {
            eventBus.post(new MMSScanStartedEvent());
        }
    }

    /**
     * Stop scan, and post state : {@link ScanState#STOPPED} to {@link ScanStateHolder}. Also
     * post {@link MMSScanInterruptedEvent} to all listeners registered to {@link AntiVirusController}
     */
    public void stopScan() {
        LogController.log(LogController.SCAN_STOPPED);
        // STOPPED is set before cancelScan, so any completion callback that follows sees the scan
        // as stopped.
        ScanStateHolder.setScanState(ScanState.STOPPED);
        IkarusMalwareDetection.cancelScan();
        eventBus.post(new MMSScanInterruptedEvent());
    }

    /**
     * Unregister context from Otto bus for event listening.
     *
     * @param context context
     */
    public void unregister(Object context) {
        // Otto throws IllegalArgumentException if the object was not registered.
        eventBus.unregister(context);
    }

}
