/*
 * Runs the antivirus journeys against the scanning engine, whose worker scans on its own thread.
 * These cover scans from the dashboard and scan options, the file browser, the report's uninstall,
 * ignore and delete actions, the log tabs, the protection and safe-browsing switches, settings
 * with the regular-scan alarm, and the database update. Each test first calls start() to write a
 * finished onboarding, optionally copy a signature database, and set up the engine. waitFor()
 * polls while idling the main looper, so events the worker posts reach the screens. holdApp() and
 * release() install an app whose APK blocks the worker, so a running scan can be observed midway.
 */
package com.melnozo.mymobilesecurity.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.AntiVirusAdvanceScanActivity;
import com.melnozo.mymobilesecurity.activity.AntiVirusRegularScanSettingActivity;
import com.melnozo.mymobilesecurity.activity.AntiVirusScanOptionActivity;
import com.melnozo.mymobilesecurity.activity.AntiVirusSettingActivity;
import com.melnozo.mymobilesecurity.activity.CustomFileBrowserActivity;
import com.melnozo.mymobilesecurity.activity.DashboardActivity;
import com.melnozo.mymobilesecurity.activity.InfectedPageFoundAlertActivity;
import com.melnozo.mymobilesecurity.activity.ScanLogActivity;
import com.melnozo.mymobilesecurity.activity.ScanReportActivity;
import com.melnozo.mymobilesecurity.activity.UninstallApplicationActivity;
import com.melnozo.mymobilesecurity.adaptor.FileBrowserAdapter;
import com.melnozo.mymobilesecurity.application.BaseApp;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.fragment.AntiVirusSettingFragment;
import com.melnozo.mymobilesecurity.fragment.OperationLogsFragment;
import com.melnozo.mymobilesecurity.fragment.ProtectionLogFragment;
import com.melnozo.mymobilesecurity.fragment.ThreatLogFragment;
import com.melnozo.mymobilesecurity.model.License;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.receiver.AntiVirusRegularScanReceiver;
import com.telnolin.android.databaseupdates.IkarusDatabaseUpdater;
import com.telnolin.android.malwaredetection.IkarusAccessibilityService;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.ScanScope;
import com.telnolin.android.malwaredetection.VirusScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import unnamed.UserDecisionStore;
import updates.UpdateServer;

/** J7-J13: the antivirus screens, run from their starts against the engine and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AntiVirusScreensTest {
    /**
     * Written into files that the scans here report as infected (invoice.pdf.exe, holiday.apk,
     * bad.exe); files with other content come out clean.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The test's own stored state: a finished onboarding with a licence of the given type. */
    private void start(int licenceType, boolean withDatabase) throws IOException {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app);
        LicensePreferencesHelper.getInstance(app).saveEULAChoice(true);
        LicensePreferencesHelper.getInstance(app).saveLicense(new License(0, "SERIAL", licenceType, 0));
        AntiTheftController.getInstance(app).savePassword("4711");
        AntiThiefPreferencesHelper.getInstance(app).saveReportingNumber("+436641234567");
        GeneralPreferencesHelper.getInstance(app).setAppRecreated(false);
        if (withDatabase) {
            File vdb = IkarusDatabaseUpdater.getDefaultDatabasePath(app);
            vdb.getParentFile().mkdirs();
            // The source path is relative, so the tests must run with the project root as the
            // working directory.
            Files.copy(Paths.get("stubs/server/data/signatures.vdb"), vdb.toPath());
        }
        ((BaseApp) app).initIkarus();
    }

    @Test
    public void j7QuickScanFromDashboard() throws Exception {
        start(License.TYPE_PREMIUM, true);
        // Both apps are installed, but only com.example.fakebank must appear in the report.
        installApp("com.example.fakebank");
        installApp("com.example.notes");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle(500);
        assertEquals(app.getString(R.string.run_initial_scan), text(dashboard, R.id.scan_board_message));
        dashboard.findViewById(R.id.scan_board_button).performClick();
        // Read right after the click, before the worker has reported any progress.
        assertEquals("0%", text(dashboard, R.id.scan_board_percentage));
        waitForScan();
        // startNext looks in the dashboard's queue and then in the application's, since either may
        // have started the report.
        ScanReportActivity report = startNext(dashboard, ScanReportActivity.class).get();
        assertEquals(Collections.singletonList("com.example.fakebank"), rows(report));
        assertEquals("1", text(report, R.id.scan_threats_found));
    }

    @Test
    public void j7FullAndCustomScanFromScanOptions() throws Exception {
        start(License.TYPE_PREMIUM, true);
        File storage = Environment.getExternalStorageDirectory();
        write(new File(storage, "Download/invoice.pdf.exe"), EICAR);
        write(new File(storage, "Download/notes.txt"), "shopping list");
        // an app whose APK the scan reads only when the test lets it: the scan is seen midway
        File slowApk = holdApp();
        ActivityController<AntiVirusScanOptionActivity> options =
                Robolectric.buildActivity(AntiVirusScanOptionActivity.class).setup();
        idle(500);

        AntiVirusAdvanceScanActivity full;
        try {
            options.get().findViewById(R.id.full_scan).performClick();
            // The scan screen is opened only once the worker has taken up the scan.
            waitFor(() -> AntiVirusController.getInstance(app).isScanning());
            full = startNext(options.get(), AntiVirusAdvanceScanActivity.class).get();
            idle(500);
            assertFalse(full.isFinishing());
            // The worker is held at the piped APK, so the percentage must be one or two digits
            // with a non-zero first digit: "37%" matches, "0%" and "100%" do not.
            assertTrue(text(full, R.id.scan_board_percentage).matches("[1-9][0-9]?%"));
        } finally {
            // Released in finally, so the worker never stays blocked when an assertion above
            // fails.
            release(slowApk);
        }
        waitForScan();
        assertEquals("1", text(full, R.id.scan_threats_found));
        // At the end of the full scan, the report screen is started from the application context.
        assertEquals(ScanReportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a folder made after the full scan, chosen in the file browser
        write(new File(storage, "Camera/holiday.apk"), EICAR);
        write(new File(storage, "Camera/holiday.jpg"), "jpeg");
        options.get().findViewById(R.id.custom_scan).performClick();
        CustomFileBrowserActivity browser = startNext(options.get(), CustomFileBrowserActivity.class).get();
        ListView files = browser.findViewById(R.id.file_browser_list);
        // Each row is built with getView, and the tick box is clicked only on the row whose name
        // ends with "/Camera".
        for (int i = 0; i < files.getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            TextView name = row.findViewById(R.id.file_folder_name);
            if (name != null && name.getText().toString().endsWith("/Camera")) {
                row.findViewById(R.id.selected_filed_folder).performClick();
            }
        }
        browser.findViewById(R.id.file_browser_scan_button).performClick();
        assertFalse(browser.isFinishing());
        Intent custom = shadowOf(browser).getNextStartedActivity();
        // The browser starts the scan screen with the custom scope and stays open, waiting for its
        // result.
        assertEquals(AntiVirusScanOptionActivity.SCAN_SCOPE_CUSTOM, custom.getStringExtra("scan_scope"));
        waitForScan();
        // the scan screen's OK goes back through the browser to the scan options
        shadowOf(browser).receiveResult(custom, Activity.RESULT_OK, null);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        List<String> infected = new ArrayList<>();
        for (Infection infection : AntiVirusController.getInstance(app).getAllInfections()) {
            infected.add(infection.getFilePath().getName());
        }
        // Both scans' infections are kept: holiday.apk from the custom scan, then invoice.pdf.exe
        // from the full scan. The text and jpg files are not among them.
        assertEquals(Arrays.asList("holiday.apk", "invoice.pdf.exe"), infected);
    }

    @Test
    public void j7FileBrowserOnStorageThatListsNothing() throws Exception {
        start(License.TYPE_PREMIUM, true);
        File storage = Environment.getExternalStorageDirectory();
        File empty = new File(storage, "empty");
        assertTrue(empty.mkdirs());
        // storage that cannot be read lists nothing at all, an empty one lists no entries
        for (File root : new File[] {new File(storage, "unmounted"), empty}) {
            ShadowEnvironment.setExternalStorageDirectory(root.toPath());
            CustomFileBrowserActivity browser = Robolectric.buildActivity(CustomFileBrowserActivity.class).setup().get();
            assertEquals(View.VISIBLE, browser.findViewById(R.id.empty_list_view).getVisibility());
            browser.findViewById(R.id.file_browser_up_button).performClick();
            assertTrue(browser.isFinishing());
        }
    }

    @Test
    public void j7FolderTickedInTwoVisitsIsWhollySelected() throws Exception {
        start(License.TYPE_PREMIUM, true);
        File camera = new File(Environment.getExternalStorageDirectory(), "Camera");
        write(new File(camera, "a.jpg"), "jpeg");
        write(new File(camera, "b.jpg"), "jpeg");
        CustomFileBrowserActivity browser = Robolectric.buildActivity(CustomFileBrowserActivity.class).setup().get();
        ListView files = browser.findViewById(R.id.file_browser_list);
        ListAdapter list = files.getAdapter();
        while (list instanceof HeaderViewListAdapter) list = ((HeaderViewListAdapter) list).getWrappedAdapter();
        FileBrowserAdapter adapter = (FileBrowserAdapter) list;
        // Each pass opens Camera with an item click, ticks one file and goes back up. After both
        // passes every child is ticked, and the adapter must then hold Camera itself as selected,
        // not as partially selected.
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            int folder = Arrays.asList(adapter.files).indexOf(camera);
            files.performItemClick(adapter.getView(folder, null, files), folder, 0);
            adapter.getView(Arrays.asList(adapter.files).indexOf(new File(camera, name)), null, files)
                    .findViewById(R.id.selected_filed_folder).performClick();
            browser.findViewById(R.id.file_browser_up_button).performClick();
        }
        assertEquals(Collections.singleton(camera), adapter.getSelectedFiles());
        assertFalse(adapter.partiallySelectedFiles.contains(camera));
    }

    @Test
    public void j8ReportUninstallIgnoreAndDeleteUpdateTheList() throws Exception {
        start(License.TYPE_PREMIUM, true);
        File bad = write(new File(Environment.getExternalStorageDirectory(), "Download/bad.exe"), EICAR);
        write(new File(bad.getParentFile(), "good.txt"), "text");
        AntiVirusController controller = AntiVirusController.getInstance(app);
        // The first scan covers the Download folder with its subdirectories. The second covers
        // apps only, after two apps are installed, so the report lists three rows.
        controller.setScanScope(new ScanScope(Collections.singletonList(bad.getParentFile()),
                ScanScope.SubdirectoryInclusion.INCLUDE_SUBDIRECTORIES));
        controller.startScan();
        waitForScan();
        installApp("com.example.fakebank");
        installApp("com.example.smssend");
        controller.setScanScope(ScanScope.APP_ONLY);
        controller.startScan();
        waitForScan();

        ActivityController<ScanReportActivity> report = Robolectric.buildActivity(ScanReportActivity.class).setup();
        back(report, "3", "com.example.smssend", "com.example.fakebank", bad.getAbsolutePath());
        // FLAG_SYSTEM is set in the package manager's own record, so the app reads
        // com.example.smssend as a system app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.smssend").applicationInfo.flags |=
                ApplicationInfo.FLAG_SYSTEM;
        // a system app's screen left and come back to without a choice: it stays, and so does the infection
        ActivityController<UninstallApplicationActivity> uninstall = open(report, "com.example.smssend");
        // Pausing, stopping, restarting and resuming imitates leaving the confirmation screen and
        // coming back without a choice.
        uninstall.pause().stop().restart().resume();
        idle(100);
        assertFalse(uninstall.get().isFinishing());
        uninstall.pause().stop().destroy();
        back(report, "3", "com.example.smssend", "com.example.fakebank", bad.getAbsolutePath());
        // uninstalling the updates of a system app leaves it installed: its infection is ignored
        uninstall = act(report, "com.example.smssend");
        // The uninstall request carries a package: URI, whose scheme-specific part is the package
        // name.
        assertEquals("com.example.smssend", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
        uninstall.pause().stop().restart().resume();
        idle(100);
        assertTrue(uninstall.get().isFinishing());
        back(report, "2", "com.example.fakebank", bad.getAbsolutePath());

        uninstall = act(report, "com.example.fakebank");
        assertEquals("com.example.fakebank", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
        // The package is deleted and ACTION_PACKAGE_REMOVED is broadcast. On return the
        // confirmation finishes and the report drops to one row.
        shadowOf(app.getPackageManager()).deletePackage("com.example.fakebank");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.example.fakebank", null)));
        uninstall.pause().stop().restart().resume();
        idle(100);
        assertTrue(uninstall.get().isFinishing());
        back(report, "1", bad.getAbsolutePath());

        // For a file row, OK deletes the file itself, and the confirmation finishes without
        // starting another screen.
        uninstall = act(report, bad.getAbsolutePath());
        assertFalse(bad.exists());
        assertTrue(uninstall.get().isFinishing());
        back(report, "0");
        // With no rows left, the report shows the safe message.
        assertEquals(app.getString(R.string.scan_report_safe_message), text(report.get(), R.id.scan_report_infection_message));
    }

    @Test
    public void j9LogTabsShowScansOperationsAndThreats() throws Exception {
        start(License.TYPE_PREMIUM, true);
        installApp("com.example.fakebank");
        AntiVirusController.getInstance(app).startScan();
        waitForScan();
        // the protection tab counts what each progress event named
        assertEquals(1, AntivirusPreferencesHelper.getInstance(app).getPreviousScanAppsCounter());

        ScanLogActivity log = Robolectric.buildActivity(ScanLogActivity.class).setup().get();
        ViewPager pager = log.findViewById(R.id.pager_view);
        // Moving to the last page makes the pager build the fragments whose views are read below.
        pager.setCurrentItem(2);
        idle(100);
        assertEquals(Arrays.asList("Threat found: Android.Trojan.FakeBank", "com.example.fakebank"),
                texts(page(log, ThreatLogFragment.class)).subList(0, 2));
        // Only texts starting with "Scan" are compared: the completed entry comes before the start
        // entry.
        assertEquals(Arrays.asList(app.getString(R.string.operation_log_scan_completed_status),
                app.getString(R.string.operation_log_scan_start_status)),
                texts(page(log, OperationLogsFragment.class)).stream().filter(t -> t.startsWith("Scan")).collect(Collectors.toList()));
    }

    @Test
    public void j9ProtectionTabStopsUpdatingOnceClosedMidScan() throws Exception {
        start(License.TYPE_PREMIUM, true);
        File slowApk = holdApp();
        ProtectionLogFragment protection;
        try {
            AntiVirusController.getInstance(app).startScan();
            waitFor(() -> AntiVirusController.getInstance(app).isScanning());
            ActivityController<ScanLogActivity> log = Robolectric.buildActivity(ScanLogActivity.class).setup();
            // the pager drops the protection tab's view and builds it again
            ViewPager pager = log.get().findViewById(R.id.pager_view);
            // Moving to page 2 and back without animation drops the protection tab's view and
            // builds it again. The fragment is then looked up and the activity destroyed while the
            // scan is still held.
            pager.setCurrentItem(2, false);
            idle(100);
            pager.setCurrentItem(0, false);
            idle(100);
            protection = (ProtectionLogFragment) fragment(log.get(), ProtectionLogFragment.class);
            log.pause().stop().destroy();
        } finally {
            release(slowApk);
        }
        // After the worker is released, "closed" is written into the tab's view. It must be
        // unchanged after 300 ms of looper time, so progress no longer reaches the destroyed
        // screen.
        protection.appsScannedView.setText("closed");
        idle(300);
        assertEquals("closed", protection.appsScannedView.getText().toString());
        waitForScan();
    }

    @Test
    public void j10j11SwitchesTurnMonitoringAndSafeBrowsingOnAndOff() throws Exception {
        start(License.TYPE_PREMIUM, true);
        AntiVirusScanOptionActivity options = Robolectric.buildActivity(AntiVirusScanOptionActivity.class).setup().get();
        SwitchCompat realTime = options.findViewById(R.id.real_time_pro_switch);
        SwitchCompat safeSurf = options.findViewById(R.id.safe_surf_switch);
        AntiVirusController controller = AntiVirusController.getInstance(app);
        assertFalse(realTime.isChecked() || safeSurf.isChecked());

        // J10: an app installed while monitoring is on is scanned, and its infection reported
        AntivirusPreferencesHelper.getInstance(app).setFirstScan(false);
        realTime.setChecked(true);
        assertTrue(controller.isRealTimeProtectionEnabled());
        idle(500);
        // install() adds the package and broadcasts ACTION_PACKAGE_ADDED, the event that
        // monitoring reacts to.
        install("com.example.smssend");
        waitFor(() -> controller.getUnignoredInfectionCount() == 1);
        nextStarted(ScanReportActivity.class);
        realTime.setChecked(false);
        assertFalse(controller.isRealTimeProtectionEnabled());
        install("com.example.adpush");
        // The real sleep plus idling gives a scan time to run, if one was started; the count must
        // stay at one.
        Thread.sleep(300);
        idle(100);
        assertEquals(1, controller.getUnignoredInfectionCount());

        // J11: a listed page opened while safe browsing is on is put to the user, who blocks it
        safeSurf.setChecked(true);
        assertTrue(controller.isMaliciousLinksEnabled());
        // setupService creates the accessibility service; visit() then feeds it a window whose
        // address bar shows each page.
        IkarusAccessibilityService browser = Robolectric.setupService(IkarusAccessibilityService.class);
        String[] pages = {"testsafebrowsing.appspot.com/s/malware.html", "testsafebrowsing.appspot.com/s/phishing.html"};
        // Answer 0 clicks the negative button on the first page and answer 1 the positive button
        // on the second. The asserts below show that negative blocks a page and positive ignores
        // it.
        for (int answer = 0; answer < 2; answer++) {
            visit(browser, pages[answer]);
            Intent alert = nextStarted(InfectedPageFoundAlertActivity.class);
            InfectedPageFoundAlertActivity dialog = Robolectric.buildActivity(InfectedPageFoundAlertActivity.class, alert).setup().get();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
            assertTrue(dialog.isFinishing());
        }
        assertEquals(Collections.singletonList(pages[0]), controller.getBlockedURLs());
        assertTrue(UserDecisionStore.getInstance().isIgnored(pages[1]));
        safeSurf.setChecked(false);
        assertFalse(controller.isMaliciousLinksEnabled());
        visit(browser, "testsafebrowsing.appspot.com/s/unwanted.html");
        Thread.sleep(300);
        idle(100);
        // Every started activity is taken off the queue; none may be the alert for the page
        // visited with safe browsing off.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null
                    || !InfectedPageFoundAlertActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void j12SettingsAndRegularScanAlarmStartAScan() throws Exception {
        start(License.TYPE_PREMIUM, true);
        installApp("com.example.fakebank");
        ActivityController<AntiVirusSettingActivity> settings = Robolectric.buildActivity(AntiVirusSettingActivity.class).setup();
        assertEquals(app.getString(R.string.antivirus_regular_scan_default), text(settings.get(), R.id.current_regular_scan));
        ((SwitchCompat) settings.get().findViewById(R.id.real_time_pro_switch)).setChecked(true);
        assertTrue(AntiVirusController.getInstance(app).isRealTimeProtectionEnabled());

        settings.get().findViewById(R.id.container_regular_scan).performClick();
        // The settings screen is stopped while the frequency screen is open and restarted
        // afterwards, so it shows the stored choice again.
        settings.pause().stop();
        ActivityController<AntiVirusRegularScanSettingActivity> frequency = startNext(settings.get(), AntiVirusRegularScanSettingActivity.class);
        frequency.get().findViewById(R.id.weekly_scan).performClick();
        assertTrue(frequency.get().isFinishing());
        settings.restart().resume();
        assertEquals(app.getString(R.string.antivirus_regular_scan_weekly), text(settings.get(), R.id.current_regular_scan));
        // The weekly choice is stored as option 1.
        assertEquals(1, AntivirusPreferencesHelper.getInstance(app).getRegularScanOption());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the alarm whose pending intent targets AntiVirusRegularScanReceiver; when there
        // are several, the last one wins. If none matches, the next line throws a
        // NullPointerException.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            if (AntiVirusRegularScanReceiver.class.getName().equals(shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName())) alarm = scheduled;
        }
        assertEquals(AntiVirusController.REGULAR_SCAN_WEEKLY_INTERVAL_MILLISECOND, alarm.getIntervalMs());
        // The first run must be more than six days away: 6 × 24 × 3600 × 1000 = 518,400,000 ms.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 6 * 24 * 3600 * 1000L);
        // Sending the pending intent by hand fires the alarm now. The resulting scan is FULL and
        // finds the installed app.
        alarm.operation.send();
        idle(0);
        waitForScan();
        assertTrue(AntivirusPreferencesHelper.getInstance(app).getLastAutoScan(0) > 0);
        assertEquals(ScanScope.FULL, AntiVirusController.getInstance(app).getPreviousScope());
        assertEquals(1, AntiVirusController.getInstance(app).getUnignoredInfectionCount());
    }

    @Test
    public void j12SettingsSeeTheEnabledAccessibilityService() throws Exception {
        start(License.TYPE_PREMIUM, true);
        AntiVirusSettingActivity settings = Robolectric.buildActivity(AntiVirusSettingActivity.class).setup().get();
        // the system lists enabled services by their flattened component names
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // Entries are separated by a colon and the first belongs to another app, so the check
        // passes only by matching an entry after the separator.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.reader/.Reader:" + new ComponentName(app, IkarusAccessibilityService.class).flattenToString());
        assertTrue(((AntiVirusSettingFragment) fragment(settings, AntiVirusSettingFragment.class)).isAccessibilityEnabled());
    }

    @Test
    public void j13UpdateButtonInstallsTheServersDatabase() throws Exception {
        // the first update, started by the dashboard itself, finds the update server down
        start(License.TYPE_PREMIUM, false);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The dashboard starts an update on its own; with no update server running, the test waits
        // until that update has ended.
        waitFor(() -> IkarusDatabaseUpdater.getCurrentUpdateProgress() == null);
        idle(500);
        assertEquals(app.getString(R.string.update_database_text), text(dashboard, R.id.scan_board_message));
        UpdateServer server = UpdateServer.start();
        try {
            dashboard.findViewById(R.id.scan_board_button).performClick();
            waitFor(() -> IkarusDatabaseUpdater.getDefaultDatabasePath(app).exists());
            idle(500);
            assertEquals(app.getString(R.string.update_database_success), text(dashboard, R.id.scan_board_message));
            // The first line of the installed database must start with "VDB ", then the server's
            // version and a space.
            assertTrue(Files.readAllLines(IkarusDatabaseUpdater.getDefaultDatabasePath(app).toPath()).get(0)
                    .startsWith("VDB " + server.version + " "));
        } finally {
            server.stop();
        }
    }

    /** The next screen of that type the app started, skipping others (e.g. a blocked page's blank tab). */
    private Intent nextStarted(Class<? extends Activity> type) throws Exception {
        // A one-element array lets the lambda hand the intent back. Started activities of other
        // types are taken off the queue and dropped while waiting.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                    found[0] = started;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private void install(String packageName) throws IOException {
        installApp(packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null)));
    }

    /**
     * Builds a window root with one EditText child that holds the URL, makes it the service's
     * active window, and sends a content-changed event from the browser package named below.
     */
    private static void visit(IkarusAccessibilityService service, String url) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo addressBar = AccessibilityNodeInfo.obtain();
        addressBar.setClassName("android.widget.EditText");
        addressBar.setText(url);
        shadowOf(root).addChild(addressBar);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName("com.android.chrome");
        service.onAccessibilityEvent(event);
    }

    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView();
    }

    /**
     * Returns the first fragment of the given type held by the support fragment manager, or fails
     * with an AssertionError.
     */
    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment;
        }
        throw new AssertionError(type + " not shown");
    }

    /** Installs an app whose APK (a named pipe) the engine's worker reads only after release. */
    private File holdApp() throws Exception {
        File slowApk = new File(app.getFilesDir(), "apks/com.example.big.apk");
        slowApk.getParentFile().mkdirs();
        // mkfifo must exist on the host and exit with 0. Opening the pipe for reading blocks until
        // a writer opens it, which holds the worker at this APK.
        assertEquals(0, new ProcessBuilder("mkfifo", slowApk.getPath()).start().waitFor());
        installApp("com.example.big", slowApk);
        return slowApk;
    }

    /** Lets the engine's worker read the held APK, whatever happened. */
    private static void release(File fifo) {
        // Opening the pipe for writing also blocks until a reader opens it, so this runs on a
        // daemon thread that never stops the test or the JVM from ending. One byte and the close
        // give the reader data and then the end of the file.
        Thread release = new Thread(() -> {
            try (FileOutputStream apk = new FileOutputStream(fifo)) {
                apk.write(1);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        release.setDaemon(true);
        release.start();
    }

    /**
     * A TextView counts only when its own visibility is VISIBLE; ancestors are not checked.
     * ListView rows are built anew through the adapter, so rows off the screen are counted too.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the row's uninstall or delete button: the confirmation screen it opens. */
    private ActivityController<UninstallApplicationActivity> open(ActivityController<ScanReportActivity> report, String row) {
        ListView list = report.get().findViewById(R.id.scan_report_apps_list);
        View view = list.getAdapter().getView(rows(report.get()).indexOf(row), null, list);
        view.findViewById(R.id.button_uninstall_delete).performClick();
        Intent intent = shadowOf(report.get()).getNextStartedActivityForResult().intent;
        report.pause().stop();
        return Robolectric.buildActivity(UninstallApplicationActivity.class, intent).setup();
    }

    /** The same, and OK on the confirmation screen. */
    private ActivityController<UninstallApplicationActivity> act(ActivityController<ScanReportActivity> report, String row) {
        ActivityController<UninstallApplicationActivity> uninstall = open(report, row);
        uninstall.get().findViewById(R.id.ok_button).performClick();
        idle(100);
        return uninstall;
    }

    /** Back on the report, which lists the infected items again once its loader has run. */
    private void back(ActivityController<ScanReportActivity> report, String count, String... rows) throws Exception {
        // The report is restarted only when it is stopped. The rows must then match exactly and in
        // order before the count text is checked.
        if (report.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED) report.restart().resume();
        waitFor(() -> rows(report.get()).equals(Arrays.asList(rows)));
        assertEquals(count, text(report.get(), R.id.scan_threats_found));
    }

    private List<String> rows(Activity report) {
        ListView list = report.findViewById(R.id.scan_report_apps_list);
        List<String> rows = new ArrayList<>();
        // Footer rows are not counted, and a list without an adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textview_scanned_item)).getText().toString());
        }
        return rows;
    }

    private <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The screen may have been started from the application context, so the application's
        // queue is checked second.
        if (next == null) next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle(200);
        return controller;
    }

    private void installApp(String packageName) throws IOException {
        // The APK holds only the package name in ASCII, and sourceDir points to it so the scanner
        // can read it.
        installApp(packageName, write(new File(app.getFilesDir(), "apks/" + packageName + ".apk"), packageName));
    }

    private void installApp(String packageName, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static File write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Until the engine's worker has finished the scan and its events have reached the app. */
    private static void waitForScan() throws Exception {
        // The worker clears manualScanQueued when the scan is done; the extra idle then delivers
        // the last events it posted.
        waitFor(() -> !VirusScanner.getInstance().manualScanQueued);
        idle(100);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for at most 10 s of wall-clock time. Each round advances the looper by 10 ms,
        // checks the condition and sleeps 5 ms, and a timeout fails with an AssertionError.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle(10);
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }
}
