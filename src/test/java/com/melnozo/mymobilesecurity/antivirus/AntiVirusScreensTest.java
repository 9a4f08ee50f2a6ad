package com.melnozo.mymobilesecurity.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.google.android.gms.common.GoogleApiAvailability;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.AntiVirusAdvanceScanActivity;
import com.melnozo.mymobilesecurity.activity.AntiVirusScanOptionActivity;
import com.melnozo.mymobilesecurity.activity.CustomFileBrowserActivity;
import com.melnozo.mymobilesecurity.activity.DashboardActivity;
import com.melnozo.mymobilesecurity.activity.ScanReportActivity;
import com.melnozo.mymobilesecurity.activity.UninstallApplicationActivity;
import com.melnozo.mymobilesecurity.application.BaseApp;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.model.License;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.telnolin.android.databaseupdates.IkarusDatabaseUpdater;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.ScanScope;
import com.telnolin.android.malwaredetection.VirusScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

/** J7-J13: the antivirus screens, run from their starts against the engine and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AntiVirusScreensTest {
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
            Files.copy(Paths.get("stubs/server/data/signatures.vdb"), vdb.toPath());
        }
        ((BaseApp) app).initIkarus();
    }

    @Test
    public void j7QuickScanFromDashboard() throws Exception {
        start(License.TYPE_PREMIUM, true);
        installApp("com.example.fakebank");
        installApp("com.example.notes");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle(500);
        assertEquals(app.getString(R.string.run_initial_scan), text(dashboard, R.id.scan_board_message));
        dashboard.findViewById(R.id.scan_board_button).performClick();
        assertEquals("0%", text(dashboard, R.id.scan_board_percentage));
        waitForScan();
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
        File slowApk = new File(app.getFilesDir(), "apks/com.example.big.apk");
        slowApk.getParentFile().mkdirs();
        assertEquals(0, new ProcessBuilder("mkfifo", slowApk.getPath()).start().waitFor());
        installApp("com.example.big", slowApk);
        ActivityController<AntiVirusScanOptionActivity> options =
                Robolectric.buildActivity(AntiVirusScanOptionActivity.class).setup();
        idle(500);

        options.get().findViewById(R.id.full_scan).performClick();
        waitFor(() -> AntiVirusController.getInstance(app).isScanning());
        AntiVirusAdvanceScanActivity full = startNext(options.get(), AntiVirusAdvanceScanActivity.class).get();
        idle(500);
        assertFalse(full.isFinishing());
        assertTrue(text(full, R.id.scan_board_percentage).matches("[1-9][0-9]?%"));
        try (FileOutputStream apk = new FileOutputStream(slowApk)) {
            apk.write(1);
        }
        waitForScan();
        assertEquals("1", text(full, R.id.scan_threats_found));
        assertEquals(ScanReportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a folder made after the full scan, chosen in the file browser
        write(new File(storage, "Camera/holiday.apk"), EICAR);
        write(new File(storage, "Camera/holiday.jpg"), "jpeg");
        options.get().findViewById(R.id.custom_scan).performClick();
        CustomFileBrowserActivity browser = startNext(options.get(), CustomFileBrowserActivity.class).get();
        ListView files = browser.findViewById(R.id.file_browser_list);
        for (int i = 0; i < files.getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            TextView name = row.findViewById(R.id.file_folder_name);
            if (name != null && name.getText().toString().endsWith("/Camera")) {
                row.findViewById(R.id.selected_filed_folder).performClick();
            }
        }
        browser.findViewById(R.id.file_browser_scan_button).performClick();
        assertTrue(browser.isFinishing());
        Intent custom = shadowOf(browser).getNextStartedActivity();
        assertEquals(AntiVirusScanOptionActivity.SCAN_SCOPE_CUSTOM, custom.getStringExtra("scan_scope"));
        waitForScan();
        List<String> infected = new ArrayList<>();
        for (Infection infection : AntiVirusController.getInstance(app).getAllInfections()) {
            infected.add(infection.getFilePath().getName());
        }
        assertEquals(Arrays.asList("holiday.apk", "invoice.pdf.exe"), infected);
    }

    @Test
    public void j8ReportUninstallIgnoreAndDeleteUpdateTheList() throws Exception {
        start(License.TYPE_PREMIUM, true);
        File bad = write(new File(Environment.getExternalStorageDirectory(), "Download/bad.exe"), EICAR);
        write(new File(bad.getParentFile(), "good.txt"), "text");
        AntiVirusController controller = AntiVirusController.getInstance(app);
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
        // uninstalling the updates of a system app leaves it installed: its infection is ignored
        ActivityController<UninstallApplicationActivity> uninstall = act(report, "com.example.smssend");
        assertEquals("com.example.smssend", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.smssend").applicationInfo.flags |=
                ApplicationInfo.FLAG_SYSTEM;
        uninstall.pause().stop().restart().resume();
        idle(100);
        assertTrue(uninstall.get().isFinishing());
        back(report, "2", "com.example.fakebank", bad.getAbsolutePath());

        uninstall = act(report, "com.example.fakebank");
        assertEquals("com.example.fakebank", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
        shadowOf(app.getPackageManager()).deletePackage("com.example.fakebank");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.example.fakebank", null)));
        uninstall.pause().stop().restart().resume();
        idle(100);
        assertTrue(uninstall.get().isFinishing());
        back(report, "1", bad.getAbsolutePath());

        uninstall = act(report, bad.getAbsolutePath());
        assertFalse(bad.exists());
        assertTrue(uninstall.get().isFinishing());
        back(report, "0");
        assertEquals(app.getString(R.string.scan_report_safe_message), text(report.get(), R.id.scan_report_infection_message));
    }

    /** Taps the row's uninstall or delete button and OK on the confirmation screen it opens. */
    private ActivityController<UninstallApplicationActivity> act(ActivityController<ScanReportActivity> report, String row) {
        ListView list = report.get().findViewById(R.id.scan_report_apps_list);
        View view = list.getAdapter().getView(rows(report.get()).indexOf(row), null, list);
        view.findViewById(R.id.button_uninstall_delete).performClick();
        Intent intent = shadowOf(report.get()).getNextStartedActivityForResult().intent;
        report.pause().stop();
        ActivityController<UninstallApplicationActivity> uninstall =
                Robolectric.buildActivity(UninstallApplicationActivity.class, intent).setup();
        uninstall.get().findViewById(R.id.ok_button).performClick();
        idle(100);
        return uninstall;
    }

    /** Back on the report, which lists the infected items again once its loader has run. */
    private void back(ActivityController<ScanReportActivity> report, String count, String... rows) throws Exception {
        if (report.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED) report.restart().resume();
        waitFor(() -> rows(report.get()).equals(Arrays.asList(rows)));
        assertEquals(count, text(report.get(), R.id.scan_threats_found));
    }

    private List<String> rows(Activity report) {
        ListView list = report.findViewById(R.id.scan_report_apps_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textview_scanned_item)).getText().toString());
        }
        return rows;
    }

    private <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle(200);
        return controller;
    }

    private void installApp(String packageName) throws IOException {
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
        waitFor(() -> !VirusScanner.getInstance().manualScanQueued);
        idle(100);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle(10);
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }
}
