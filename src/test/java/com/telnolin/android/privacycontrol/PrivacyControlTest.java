/*
 * Exercises the privacy-control SDK on a Robolectric device: weight updates from a local update
 * server, availability checks, app permission ratings and JSON reply parsing. setUp clears the
 * SDK's statics, defines a fixed set of platform permissions in the shadow package manager and
 * initializes the SDK, so every test starts from the default weight set. Asynchronous operations
 * report into the shared volatile field result, which update and checkAvailability clear first and
 * await then polls while pumping the main looper. install feeds fake packages to the same package
 * manager the rating calls read.
 */
package com.telnolin.android.privacycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.telnolin.android.internal.privacycontrol.JSONConverter;
import com.telnolin.android.internal.privacycontrol.WeightedPermission;
import com.telnolin.android.internal.privacycontrol.WeightsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import unnamed.SqlDatabase;
import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyControlTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context context;
    private ShadowPackageManager packages;
    private UpdateServer server;
    /**
     * Written by update listeners and availability handlers, possibly off the test thread, and
     * read by await; volatile makes each write visible to the polling loop, and null means no
     * answer yet.
     */
    private volatile Object result;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        packages = shadowOf(context.getPackageManager());
        // The SDK keeps its state in statics; each test starts on a fresh device.
        IkarusPrivacyControl.appContext = null;
        // Without clearing this singleton, the database of an earlier test would carry its stored
        // weights into this one.
        SqlDatabase.instance = null;
        // The permissions the platform defines (the "android" package on a device).
        for (String name : new String[] {"READ_SMS", "READ_CONTACTS", "ACCESS_FINE_LOCATION", "RECORD_AUDIO", "CAMERA", "INTERNET"}) {
            PermissionInfo info = new PermissionInfo();
            info.name = "android.permission." + name;
            // Giving "android" as the owner makes these count as system permissions, while an
            // app's own permission, defined nowhere here, is left out of the ratings.
            info.packageName = "android";
            packages.addPermissionInfo(info);
        }
        // Runs last, so the SDK starts against the cleared statics and the permissions registered
        // above.
        IkarusPrivacyControl.initialize(context);
    }

    @After
    public void tearDown() {
        // A test that never started a server leaves this null.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about ten seconds, and idles the main looper each
     * round so callbacks posted there can run. It returns whatever result holds, which is null if
     * nothing arrived in time.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 1000 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result;
    }

    /** Each ended update leaves its result for await. */
    private void recordCompletion() {
        IkarusPrivacyControlUpdater.registerListener(new IkarusPrivacyControlUpdaterListener() {
            public void onPrivacyControlUpdateStarted(PrivacyControlUpdateEvent event) {
            }

            public void onPrivacyControlUpdateProgress(PrivacyControlUpdateEvent event) {
            }

            // Only completion is recorded; start and progress events are ignored.
            public void onPrivacyControlUpdateCompleted(PrivacyControlUpdateResult completed, PrivacyControlUpdateEvent event) {
                result = completed;
            }
        });
    }

    private Object update() throws InterruptedException {
        // Cleared first so that a result left by an earlier call cannot satisfy await at once.
        result = null;
        IkarusPrivacyControlUpdater.start(context, "test_product", null);
        return await();
    }

    private Object checkAvailability() throws InterruptedException {
        result = null;
        // Both outcomes go into result: a Boolean for an answer, or the string "error" when the
        // check failed, so callers compare against either.
        IkarusPrivacyControlUpdater.startAvailabilityCheck(context, "test_product",
                new IkarusPrivacyControlUpdater.AvailabilityCheckResultHandler() {
                    public void doHandleResult(boolean isAvailable) {
                        result = isAvailable;
                    }

                    public void doHandleError() {
                        result = "error";
                    }
                });
        return await();
    }

    @Test
    public void updateFromTheServerStoresItsWeightsWhileAFailedOneKeepsTheOldOnes() throws Exception {
        // Registered before any update, so both update calls below report into result.
        recordCompletion();
        // No server answers yet.
        assertEquals(PrivacyControlUpdateResult.DOWNLOAD_ERROR, update());
        assertEquals("error", checkAvailability());
        // Without a server the first update fails, and the default set stays in force: its
        // timestamp, its safe threshold of 0.1 and a weight sum of 100.
        assertEquals(1388534400L, WeightsManager.getLastUpdateTimestamp());
        assertEquals(0.1, IkarusPrivacyRatingThresholds.getSafe(), 0);
        assertEquals(100.0, WeightsManager.getSum(), 0);

        server = UpdateServer.start(new File("stubs/server/data"), temp.newFolder());
        // A server with newer weights makes the check report true. Once the update has stored
        // them, the same check reports false because nothing newer is left.
        assertEquals(true, checkAvailability());
        assertEquals(PrivacyControlUpdateResult.UPDATED, update());
        assertEquals(false, checkAvailability());
        // Stored: the next start reads the server's set back, not the default one.
        IkarusPrivacyControl.appContext = null;
        IkarusPrivacyControl.initialize(context);
        // The timestamp, both thresholds, the READ_SMS weight and the sum of 106 now all come from
        // the server's stored set instead of the defaults checked above.
        assertEquals(1420070400L, WeightsManager.getLastUpdateTimestamp());
        assertEquals(0.12, IkarusPrivacyRatingThresholds.getSafe(), 0);
        assertEquals(0.35, IkarusPrivacyRatingThresholds.getDangerous(), 0);
        assertEquals(10.0, WeightsManager.getAllPermissions().get("READ_SMS"), 0);
        assertEquals(106.0, WeightsManager.getSum(), 0);
    }

    @Test
    public void anEndedUpdateLeavesNoProgressAndACheckRefusedByTheServerIsAnError() throws Exception {
        // The server has no weights to give and answers 404.
        File data = temp.newFolder();
        // Only the signature file is copied, so the server has no weights to offer and answers the
        // weights request with 404.
        Files.copy(new File("stubs/server/data/signatures.vdb").toPath(), new File(data, "signatures.vdb").toPath());
        server = UpdateServer.start(data, temp.newFolder());
        // A refused check goes to doHandleError rather than giving a false result.
        assertEquals("error", checkAvailability());

        recordCompletion();
        // With nothing to download, the update ends as CANCELLED rather than DOWNLOAD_ERROR.
        assertEquals(PrivacyControlUpdateResult.CANCELLED, update());
        // Progress may be cleared just after the completion callback, so this waits up to 100
        // rounds of 10 ms for it to become null before asserting.
        for (int i = 0; i < 100 && IkarusPrivacyControlUpdater.getCurrentUpdateProgress() != null; i++) {
            Thread.sleep(10);
        }
        assertNull(IkarusPrivacyControlUpdater.getCurrentUpdateProgress());
    }

    /** Installs an app that requested the given permissions; those marked true were granted. */
    private void install(String packageName, Object... permissionsAndGrants) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Arguments come in name/grant pairs. The integer division drops an odd trailing element,
        // and a pair of the wrong types fails with ClassCastException on the casts below.
        info.requestedPermissions = new String[permissionsAndGrants.length / 2];
        info.requestedPermissionsFlags = new int[permissionsAndGrants.length / 2];
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            info.requestedPermissions[i] = (String) permissionsAndGrants[2 * i];
            // A true grant sets REQUESTED_PERMISSION_GRANTED; false leaves the flags at 0, and the
            // retriever skips such a permission.
            info.requestedPermissionsFlags[i] =
                    (Boolean) permissionsAndGrants[2 * i + 1] ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0;
        }
        packages.installPackage(info);
    }

    @Test
    public void onlyGrantedSystemPermissionsWithAWeightCount() throws Exception {
        install("com.example.app", "android.permission.READ_SMS", true, "android.permission.CAMERA", false,
                "android.permission.INTERNET", true, "com.example.permission.OWN", true);

        // CAMERA was refused; the app's own permission is not one the system defines.
        assertEquals("[android.permission.INTERNET, android.permission.READ_SMS]",
                IkarusAppPermissionRetriever.retrieveAppPermissions(context, "com.example.app").toString());
        // Ratings are keyed by the short name, without the "android.permission." prefix.
        Map<String, Double> ratings = IkarusAppPermissionRetriever.retrievePermissionRatings(context, "com.example.app");
        assertEquals(9.0, ratings.get("READ_SMS"), 0);
        assertEquals(4.0, ratings.get("INTERNET"), 0);
        // The expected value is the granted weights over the default sum: (9 + 4) / 100 = 0.13.
        assertEquals(0.13, IkarusPrivacyRating.calculateNormalized(context, "com.example.app"), 1e-9);
        try {
            // The constructor must throw NameNotFoundException for an unknown package; reaching
            // the next line fails the test.
            new IkarusPrivacyRating(context, "com.example.missing");
            assertTrue("rated an app that is not installed", false);
        } catch (PackageManager.NameNotFoundException expected) {
        }
    }

    @Test
    public void twoAppsWithTheSameRatingAreNotEqual() throws Exception {
        install("com.example.one", "android.permission.READ_SMS", true);
        install("com.example.two", "android.permission.READ_SMS", true);
        // Equality follows the package. Two ratings for the same app are equal, while another app
        // with an identical READ_SMS grant is not.
        IkarusPrivacyRating one = new IkarusPrivacyRating(context, "com.example.one");
        assertEquals(one, new IkarusPrivacyRating(context, "com.example.one"));
        assertNotEquals(one, new IkarusPrivacyRating(context, "com.example.two"));
    }

    @Test
    public void jsonGivesWeightsThresholdsAndTimestampAndRefusesAReplyWithoutThem() {
        String json = "{\"timestamp\": 1420070400, \"thresh_low\": 0.12, \"thresh_high\": 0.35,\n"
                + " \"weights\": {\"READ_SMS\": 10, \"CAMERA\": 7.5}}\n";
        // Weights keep the order of the JSON object, so READ_SMS comes first and CAMERA's 7.5
        // second.
        List<WeightedPermission> weights = JSONConverter.convertJSONtoWeightedPermission(json);
        assertEquals(2, weights.size());
        assertEquals("READ_SMS", weights.get(0).getName());
        assertEquals(10.0, weights.get(0).getWeight(), 0);
        assertEquals(7.5, weights.get(1).getWeight(), 0);
        assertEquals(0.12, JSONConverter.extractThreshLow(json), 0);
        assertEquals(0.35, JSONConverter.extractThreshHigh(json), 0);
        assertEquals(1420070400L, JSONConverter.extractTimestamp(json));
        // A reply without weights and a non-JSON error page must both throw rather than yield an
        // empty list.
        for (String bad : new String[] {"{\"thresh_low\": 0.1}", "<html>Not Found</html>"}) {
            try {
                JSONConverter.convertJSONtoWeightedPermission(bad);
                assertFalse("accepted " + bad, true);
            } catch (RuntimeException expected) {
            }
        }
    }
}
