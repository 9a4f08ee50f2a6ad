/*
 * Tests the database updater against local HTTPS servers. serve writes a signatures file with a
 * version header and starts an UpdateServer on it. update and check start the updater and poll the
 * main looper until a registered listener stores its result. One test covers patching from a diff
 * versus a full download, another covers failures, another the availability check, and the last
 * checks which version the main file reports for each database kind.
 */
package com.telnolin.android.databaseupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.telnolin.android.internal.utils.updating.MainFileParserException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.DatabaseMainFile;
import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class IkarusDatabaseUpdaterTest {
    static final String PRODUCT = "test_product";
    /**
     * A main file with a full and a diff download entry and two databases, with versions 4 and 5.
     * The last test shows version 5 is used while UDB download is enabled and 4 after it is
     * disabled.
     */
    static final String MAIN_FILE = "<url>\n1\tfull\thttps://127.0.0.1:8743/vdb/\n2\tdiff\thttps://127.0.0.1:8743/vdb/\n</url>\n"
            + "<up>\n1\tandroidvdb\t4\n2\tandroidvdbudb\t5\n</up>\n";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    Context context;
    File database;
    UpdateServer server;
    /**
     * Set only by the listeners. update and check reset them to null and poll until they are
     * filled.
     */
    DatabaseUpdateResult updateResult;
    DatabaseAvailabilityCheckResult checkResult;

    /**
     * Also checks that the client data passed to start reaches the completion event unchanged.
     */
    final IkarusDatabaseUpdaterListener updateListener = new IkarusDatabaseUpdaterListener() {
        public void onDatabaseUpdateCompleted(DatabaseUpdateResult result, DatabaseUpdateEvent event) {
            assertEquals("client data", event.getClientData());
            updateResult = result;
        }

        public void onDatabaseUpdateProgress(DatabaseUpdateEvent event) {
        }

        public void onDatabaseUpdateStarted(DatabaseUpdateEvent event) {
        }

        public void onPermissionNotAvailable(String missingPermission) {
        }
    };

    final IkarusDatabaseAvailabilityCheckListener checkListener = new IkarusDatabaseAvailabilityCheckListener() {
        public void onDatabaseAvailabilityCheckCompleted(DatabaseAvailabilityCheckResult result, DatabaseAvailabilityCheckEvent event) {
            checkResult = result;
        }

        public void onDatabaseAvailabilityCheckProgress(DatabaseAvailabilityCheckEvent event) {
        }

        public void onDatabaseAvailabilityCheckStarted(DatabaseAvailabilityCheckEvent event) {
        }

        public void onPermissionNotAvailable(String neededPermission) {
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The updater's default database file, which the tests read, append to and check for
        // existence.
        database = IkarusDatabaseUpdater.getDefaultDatabasePath(context);
        // Registered for every test. tearDown unregisters both listeners and stops any server left
        // running.
        IkarusDatabaseUpdater.registerListener(updateListener);
        IkarusDatabaseUpdater.registerAvailabilityCheckListener(checkListener);
    }

    @After
    public void tearDown() {
        IkarusDatabaseUpdater.unregisterListener(updateListener);
        IkarusDatabaseUpdater.unregisterAvailabilityCheckListener(checkListener);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void newerVersionIsPatchedFromTheDiffOrDownloadedInFullWhenTheServerHasNoDiff() throws Exception {
        // The first two servers share this kept folder. The third gets a fresh one, and there the
        // test expects a full download rather than a patch.
        File kept = temp.newFolder();
        server = serve(kept, 1, "package\tcom.example.one\tOne\tMALWARE", "package\tcom.example.two\tTwo\tADWARE");
        assertEquals(DatabaseUpdateResult.DATABASE_UPDATED, update());
        // a line of our own survives a patch but not a full download
        Files.write(database.toPath(), "# local\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        server.stop();
        server = serve(kept, 2, "package\tcom.example.two\tTwo\tADWARE", "package\tcom.example.three\tThree\tMALWARE");
        assertEquals(DatabaseUpdateResult.DATABASE_UPDATED, update());
        // The metadata comes from the header line of version 2. serve puts the version in the day
        // field, so only versions 1 to 9 give a two-digit day.
        IkarusDatabaseMetaData metaData = IkarusDatabaseUpdater.getDatabaseMetaData(database);
        assertEquals(2, metaData.getVersion());
        assertEquals(new GregorianCalendar(2024, Calendar.JUNE, 2, 10, 0).getTime(), metaData.getCreationDate());
        String patched = new String(Files.readAllBytes(database.toPath()), StandardCharsets.UTF_8);
        // The local line survives while one and three are swapped, so version 2 was applied as a
        // patch rather than by replacing the file.
        assertTrue(patched.contains("# local") && patched.contains("com.example.three") && !patched.contains("com.example.one"));
        // Same server and same version again, so nothing is downloaded.
        assertEquals(DatabaseUpdateResult.DATABASE_WAS_UP_TO_DATE, update());

        server.stop();
        server = serve(temp.newFolder(), 3, "package\tcom.example.four\tFour\tMALWARE");
        assertEquals(DatabaseUpdateResult.DATABASE_UPDATED, update());
        // With no earlier version kept, the database ends up line for line equal to the served
        // file.
        assertEquals(Files.readAllLines(new File(server.dataDir, "signatures.vdb").toPath()), Files.readAllLines(database.toPath()));
    }

    @Test
    public void unreachableServerAndBrokenDownloadsEndInAnErrorResult() throws Exception {
        // No server is listening yet, so the updater cannot connect.
        assertEquals(DatabaseUpdateResult.DOWNLOAD_ERROR, update());

        HttpsServer broken = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), UpdateServer.PORT), 0);
        broken.setHttpsConfigurator(new HttpsConfigurator(UpdateServer.sslContext()));
        // Paths starting with /cgi-bin/garbled get an HTML page instead of a main file. Every
        // /vdb/ download announces 4096 bytes but sends fewer before the handler throws.
        broken.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.startsWith("/cgi-bin/garbled") ? "<html>Not a main file</html>" : MAIN_FILE)
                    .getBytes(StandardCharsets.UTF_8);
            // a database is cut off after its first bytes, and the connection closed
            exchange.sendResponseHeaders(200, path.startsWith("/vdb/") ? 4096 : body.length);
            exchange.getResponseBody().write(body);
            exchange.getResponseBody().flush();
            if (path.startsWith("/vdb/")) {
                throw new IOException("cut off");
            }
            exchange.close();
        });
        broken.start();
        try {
            // The garbled product gets an unparsable main file, which ends in INTERNAL_ERROR. The
            // real product parses but its download is cut short, which ends in DOWNLOAD_ERROR.
            assertEquals(DatabaseUpdateResult.INTERNAL_ERROR, update("garbled"));
            assertEquals(DatabaseUpdateResult.DOWNLOAD_ERROR, update(PRODUCT));
        } finally {
            broken.stop(0);
        }
        // Neither failure leaves a database file behind.
        assertFalse(database.exists());
    }

    @Test
    public void availabilityCheckReportsWhetherTheServerHasANewerVersion() throws Exception {
        server = serve(temp.newFolder(), 7, "package\tcom.example.one\tOne\tMALWARE");
        // With no local database, version 7 counts as newer. After one update the same server has
        // nothing new.
        assertEquals(DatabaseAvailabilityCheckResult.NEW_VERSION_AVAILABLE, check());
        update();
        assertEquals(DatabaseAvailabilityCheckResult.NO_NEW_VERSION_AVAILABLE, check());
    }

    @Test
    public void mainFileGivesTheVersionOfTheDatabaseKindThatIsDownloaded() throws Exception {
        assertEquals(5, new DatabaseMainFile(MAIN_FILE, context).getResult().getVersion());
        IkarusDatabaseUpdater.enableUDBDownload(context, false);
        DatabaseMainFile.Entry entry = new DatabaseMainFile(MAIN_FILE, context).getResult();
        assertEquals(4, entry.getVersion());
        assertEquals("https://127.0.0.1:8743/vdb/", entry.getFullUrl());
        try {
            // replace turns the diff entry's type into "other". A url line of unknown type makes
            // the constructor throw MainFileParserException.
            new DatabaseMainFile(MAIN_FILE.replace("diff", "other"), context);
            fail();
        } catch (MainFileParserException expected) {
        }
    }

    UpdateServer serve(File kept, int version, String... signatures) throws Exception {
        File data = temp.newFolder();
        // A header "VDB <version> <date> 10:00", then one signature per line and a final newline,
        // stored as signatures.vdb in a fresh data folder.
        String text = "VDB " + version + " 2024-06-0" + version + " 10:00\n" + String.join("\n", signatures) + "\n";
        Files.write(new File(data, "signatures.vdb").toPath(), text.getBytes(StandardCharsets.UTF_8));
        return UpdateServer.start(data, kept);
    }

    DatabaseUpdateResult update() throws InterruptedException {
        return update(PRODUCT);
    }

    /**
     * start must accept the request. The loop then waits at most 2000 rounds of 10 ms, about 20 s,
     * idling the main looper each round so the completion callback can run. A timeout returns
     * null, which fails the caller's assertEquals.
     */
    DatabaseUpdateResult update(String product) throws InterruptedException {
        updateResult = null;
        assertTrue(IkarusDatabaseUpdater.start(context, product, "client data"));
        for (int i = 0; i < 2000 && updateResult == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return updateResult;
    }

    DatabaseAvailabilityCheckResult check() throws InterruptedException {
        checkResult = null;
        // Same polling as update, but with null client data and the availability-check listener.
        assertTrue(IkarusDatabaseUpdater.startNewVersionAvailabilityCheck(context, PRODUCT, null));
        for (int i = 0; i < 2000 && checkResult == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return checkResult;
    }
}
