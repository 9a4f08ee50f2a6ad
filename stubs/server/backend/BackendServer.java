/*
 * Stand-in for the app's backend, one program on 127.0.0.1:8741 serving the two prefixes the app's
 * settings name: activation_server (/mms: licence server, FAQ, user registration, billing, old push
 * calls, app reports) and api_server (/api: push API). The licence server ALWAYS refuses and the
 * billing calls never grant a licence (no store purchase can be verified here); every other
 * endpoint keeps what it is sent, in memory for the life of this instance, and answers from it.
 * FAQ and SKU list come from stubs/server/data. Replies are JSON in the keys the app's model
 * classes map.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    public static final int PORT = 8741;

    private static final Gson GSON = new Gson();

    private interface Endpoint {
        Object answer(Map<String, String> request) throws IOException;
    }

    private final Path dataDir;
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    // registered users by serial number, push registration ids by serial number
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, String> pushClients = new HashMap<>();
    private HttpServer server;

    public BackendServer() {
        this(Paths.get("stubs", "server", "data"));
    }

    public BackendServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        new BackendServer().start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + PORT + " (/mms, /api)");
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);

        // licence server: refuses every order and every serial
        serve("/mms/activate", r -> reply("StatusCode", 1)); // Activation: invalid order id
        // LicenseStatusResponse: invalid serial, with the upgrade button and no expiry date to show
        serve("/mms/status", r -> reply("StatusCode", 5, "ShowButton", "true", "ShowDate", "false"));

        serve("/mms/RegisterUser", this::registerUser);
        serve("/api/isuserregistered", r -> users.containsKey(r.get("Serial"))
                ? reply("StatusCode", 10, "Message", "User registered")
                : reply("StatusCode", 0, "Message", "User not registered"));
        serve("/api/pushnotification/register", r -> reply("StatusCode", 0,
                "Message", registerPush(r.get("SerialNumber"), r.get("CloudRegistrationId"))));
        serve("/mms/RegisterPushClient", r -> reply("StatusCode", 0,
                "OptionalDescription", registerPush(r.get("SerialNumber"), r.get("CloudRegistrationId"))));
        serve("/mms/AckOp", r -> reply("StatusCode", 0,
                "OptionalDescription", "Acknowledged " + r.get("Action")));

        serve("/mms/getFaqDate", r -> reply("date", data("faq.json").get("date").getAsString()));
        serve("/mms/getfaq", this::faq);

        serve("/mms/GetSKUList", r -> {
            JsonObject skus = data("skus.json");
            skus.addProperty("StatusCode", 0);
            return skus;
        });
        serve("/mms/prepareTx", r -> reply("StatusCode", 0,
                "Payload", "tx" + requests.get("/mms/prepareTx").size()));
        serve("/mms/VerifyTxSignature", r -> reply("StatusCode", 1,
                "OptionalDescription", "Purchase signature not verified"));
        serve("/mms/ProcessTx", r -> reply("StatusCode", 1,
                "OptionalDescription", "Transaction not paid"));

        serve("/mms/reportapp", r -> reply("StatusCode", 0,
                "TimesReported", count("/mms/reportapp", "PackageName", r.get("PackageName"))));
        serve("/api/sim/simchange", r -> reply("StatusCode", 0,
                "Message", "SIM change reported " + count("/api/sim/simchange", "SerialNumber", r.get("SerialNumber")) + " times"));
        serve("/api/pushnotification/location", r -> reply("StatusCode", 0,
                "OptionalDescription", "Location stored"));
        serve("/api/pushnotification/response", r -> reply("StatusCode", 0,
                "Message", "Response " + r.get("Status") + " stored"));

        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The form fields or the top-level JSON members of each request received on path (e.g.
     * "/api/pushnotification/response"), oldest first.
     */
    public synchronized List<Map<String, String>> getRequests(String path) {
        List<Map<String, String>> received = requests.get(path);
        return received == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(received);
    }

    private void serve(final String path, final Endpoint endpoint) {
        server.createContext(path, exchange -> {
            try {
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                Map<String, String> request = read(exchange);
                Object answer;
                synchronized (BackendServer.this) {
                    requests.computeIfAbsent(path, k -> new ArrayList<>()).add(request);
                    answer = endpoint.answer(request);
                }
                byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } finally {
                exchange.close();
            }
        });
    }

    private static Map<String, String> read(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<>();
        if (type != null && type.contains("x-www-form-urlencoded")) {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } else if (!body.trim().isEmpty()) {
            for (Map.Entry<String, JsonElement> member : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement value = member.getValue();
                fields.put(member.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return fields;
    }

    private Object registerUser(Map<String, String> request) {
        String serial = request.get("SerialNumber");
        String email = request.get("Email");
        if (serial == null || serial.isEmpty()) {
            return reply("responseCode", 1, "errorMessage", "Invalid serial number");
        }
        if (email == null || email.isEmpty()) {
            users.put(serial, request);
            return reply("responseCode", 20, "errorMessage", "Empty e-mail");
        }
        for (Map.Entry<String, Map<String, String>> user : users.entrySet()) {
            if (email.equalsIgnoreCase(user.getValue().get("Email"))) {
                return user.getKey().equals(serial)
                        ? reply("responseCode", 5, "errorMessage", "User already registered")
                        : reply("responseCode", 10, "errorMessage", "E-mail registered with another serial number");
            }
        }
        users.put(serial, request);
        return reply("responseCode", 0);
    }

    private String registerPush(String serial, String registrationId) {
        return pushClients.put(serial, registrationId) == null ? "Push client registered" : "Push client updated";
    }

    /**
     * FaqResponse: status 0 when the FAQ is in the asked locale, 1 when the default one is sent.
     */
    private Object faq(Map<String, String> request) throws IOException {
        JsonObject faq = data("faq.json");
        String locale = faq.get("locale").getAsString();
        Map<String, Object> details = reply("status", locale.equals(request.get("Locale")) ? 0 : 1,
                "locale", locale, "faq", faq.get("faq"));
        return reply("response", details);
    }

    private int count(String path, String field, String value) {
        int count = 0;
        for (Map<String, String> request : requests.get(path)) {
            if (value != null && value.equals(request.get(field))) {
                count++;
            }
        }
        return count;
    }

    private JsonObject data(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static Map<String, Object> reply(Object... keysAndValues) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            reply.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return reply;
    }
}
