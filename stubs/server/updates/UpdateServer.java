/*
 * Stand-in for the vendor's update server (https://updates.vendor.example), which cannot be
 * reached from here; the update_server setting points the app at this one, on 127.0.0.1:8743 over
 * HTTPS with the self-signed key build/android.sh makes.
 *
 * Its data is data/signatures.vdb, a virus database in the project's format whose header gives
 * the current version. On start it keeps that database as workDir/androidvdb<version>.vdb next to
 * the versions it served before, and it answers
 * - /cgi-bin/androidprivacycontrol.pl with data/androidprivacycontrol.json (404 while absent),
 * - /cgi-bin/<product id>.pl?... with the main file: the full and diff locations and the current
 *   version, for the ordinary and the update database alike,
 * - /vdb/androidvdb[udb]<version>.vdb with the full database of the current version,
 * - /vdb/androidvdb[udb]<new>-<old>.diff with the diff (format: stubs/native/
 *   ikarus_android_databaseupdates.c) from a version it kept to the current one,
 * and everything else with 404.
 */
package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {
    public static final int PORT = 8743;
    public static final String KEY_PASSWORD = "updates";

    static final Pattern HEADER = Pattern.compile("VDB (\\d+) \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}");
    static final Pattern MAIN_FILE = Pattern.compile("/cgi-bin/[^/]+\\.pl");
    static final Pattern FULL = Pattern.compile("/vdb/androidvdb(?:udb)?(\\d{9})\\.vdb");
    static final Pattern DIFF = Pattern.compile("/vdb/androidvdb(?:udb)?(\\d{9})-(\\d{9})\\.diff");

    public final File dataDir;
    public final File workDir;
    public final int version;
    public final HttpsServer server;

    /**
     * Serves stubs/server/data, keeping the versions in target/update-server.
     */
    public static UpdateServer start() throws Exception {
        return start(new File("stubs/server/data"), new File("target/update-server"));
    }

    public static UpdateServer start(File dataDir, File workDir) throws Exception {
        return new UpdateServer(dataDir, workDir);
    }

    UpdateServer(File dataDir, File workDir) throws Exception {
        this.dataDir = dataDir;
        this.workDir = workDir;
        List<String> database = Files.readAllLines(new File(dataDir, "signatures.vdb").toPath(), StandardCharsets.UTF_8);
        Matcher header = HEADER.matcher(database.isEmpty() ? "" : database.get(0));
        if (!header.matches()) {
            throw new IOException("signatures.vdb does not start with a VDB header");
        }
        version = Integer.parseInt(header.group(1));
        if (!workDir.isDirectory() && !workDir.mkdirs()) {
            throw new IOException("Cannot create " + workDir);
        }
        Files.write(kept(version).toPath(), database, StandardCharsets.UTF_8);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    byte[] body = answer(exchange.getRequestURI().getPath());
                    exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                    if (body != null) {
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(body);
                        }
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("updates.keystore", "target/update-server.p12"))) {
            keyStore.load(in, KEY_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    File kept(int databaseVersion) {
        return new File(workDir, String.format(Locale.US, "androidvdb%09d.vdb", databaseVersion));
    }

    byte[] answer(String path) throws IOException {
        if (path.equals("/cgi-bin/androidprivacycontrol.pl")) {
            File weights = new File(dataDir, "androidprivacycontrol.json");
            return weights.isFile() ? Files.readAllBytes(weights.toPath()) : null;
        }
        if (MAIN_FILE.matcher(path).matches()) {
            String location = "https://127.0.0.1:" + PORT + "/vdb/";
            return ("<url>\n1\tfull\t" + location + "\n2\tdiff\t" + location + "\n</url>\n"
                    + "<up>\n1\tandroidvdb\t" + version + "\n2\tandroidvdbudb\t" + version + "\n</up>\n")
                    .getBytes(StandardCharsets.UTF_8);
        }
        Matcher full = FULL.matcher(path);
        if (full.matches() && Integer.parseInt(full.group(1)) == version) {
            return Files.readAllBytes(kept(version).toPath());
        }
        Matcher diff = DIFF.matcher(path);
        if (diff.matches() && Integer.parseInt(diff.group(1)) == version) {
            File old = kept(Integer.parseInt(diff.group(2)));
            return old.isFile() ? diff(Files.readAllLines(old.toPath(), StandardCharsets.UTF_8),
                    Files.readAllLines(kept(version).toPath(), StandardCharsets.UTF_8)) : null;
        }
        return null;
    }

    /**
     * The lines after the headers are compared as multisets: "-" for each old line the new
     * database lacks, "+" for each new line the old one lacks.
     */
    static byte[] diff(List<String> oldDatabase, List<String> newDatabase) {
        Map<String, Integer> unmatched = new HashMap<String, Integer>();
        for (String line : oldDatabase.subList(1, oldDatabase.size())) {
            unmatched.merge(line, 1, Integer::sum);
        }
        List<String> added = new ArrayList<String>();
        for (String line : newDatabase.subList(1, newDatabase.size())) {
            Integer count = unmatched.get(line);
            if (count == null || count == 0) {
                added.add("+" + line);
            } else {
                unmatched.put(line, count - 1);
            }
        }
        List<String> changes = new ArrayList<String>();
        for (String line : oldDatabase.subList(1, oldDatabase.size())) {
            Integer count = unmatched.get(line);
            if (count > 0) {
                changes.add("-" + line);
                unmatched.put(line, count - 1);
            }
        }
        changes.addAll(added);
        Matcher from = HEADER.matcher(oldDatabase.get(0));
        from.matches();
        Matcher to = HEADER.matcher(newDatabase.get(0));
        to.matches();
        StringBuilder text = new StringBuilder("VDBDIFF " + from.group(1) + " " + to.group(1) + "\n");
        text.append(newDatabase.get(0)).append('\n');
        for (String change : changes) {
            text.append(change).append('\n');
        }
        text.append("END ").append(changes.size()).append('\n');
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
