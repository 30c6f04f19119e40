// Stand-in for the ticketing instance that the app talks to (api.php and /v1/validateapp), serving
// the apps, events, doors and tickets of instance.json over HTTPS on 127.0.0.1:443; not the real server.
package ticketing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Instance {
    private final HttpsServer server;
    private final JSONObject data;

    /** Serves a fresh copy of instance.json, with the key pair of -Djavax.net.ssl.keyStore. */
    public static Instance start() throws Exception {
        return new Instance();
    }

    private Instance() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/ticketing/instance.json")), StandardCharsets.UTF_8));
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The event with that event_increm, as the instance holds it now. */
    public synchronized JSONObject event(int eventIncrem) throws JSONException {
        JSONArray events = data.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getInt("event_increm") == eventIncrem) return events.getJSONObject(i);
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            synchronized (this) {
                answer = answer(exchange).toString();
            }
        } catch (Exception e) {
            answer = "{\"status\":\"Bad request\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws Exception {
        if (exchange.getRequestURI().getPath().equals("/v1/validateapp")) {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            return validateApp(request.getString("app_id"), request.getString("app_hash"));
        }
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        String method = String.valueOf(params.get("method"));
        String appId = params.get("app_id");
        switch (method) {
            case "validate_app":
                return validateApp(appId, params.get("app_hash"));
            case "list_event_app":
                return signed(appId, params.get("app_hash"), appId) ? events(new JSONObject(params.get("filter"))) : status("invalid");
            case "validate_ticket_for_app":
                return validateTicket(appId, params.get("ticket"), params.get("door_id"), params.get("type"), params.get("hash"));
            default:
                return status("Unknown method");
        }
    }

    private JSONObject validateApp(String appId, String appHash) throws Exception {
        return status(signed(appId, appHash, appId) ? "valid" : "invalid");
    }

    private JSONObject events(JSONObject filter) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray events = data.getJSONArray("events");
        LocalDate today = LocalDate.now();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            int offset = event.getInt("days_from_today");
            boolean kept;
            if (filter.has("eventId")) {
                kept = filter.getString("eventId").equals(String.valueOf(event.getInt("event_increm")));
            } else {
                String before = filter.getString("daysBefore"), after = filter.getString("daysAfter");
                kept = (before.isEmpty() || offset >= -Integer.parseInt(before))
                        && (after.isEmpty() || offset <= Integer.parseInt(after));
            }
            if (kept) {
                JSONObject shown = new JSONObject();
                for (String field : new String[]{"event_name", "event_increm", "avail_seat", "ticket_sold", "ticket_scanned", "doors"}) {
                    shown.put(field, event.get(field));
                }
                shown.put("event_date", today.plusDays(offset).toString());
                found.put(shown);
            }
        }
        JSONObject answer = new JSONObject().put("empty", found.length() == 0);
        return found.length() == 0 ? answer : answer.put("data", found);
    }

    private JSONObject validateTicket(String appId, String ticket, String doorId, String type, String hash) throws Exception {
        JSONArray events = data.getJSONArray("events");
        JSONObject doorEvent = null;
        String doorKey = null;
        for (int i = 0; i < events.length(); i++) {
            JSONArray doors = events.getJSONObject(i).getJSONArray("doors");
            for (int j = 0; j < doors.length(); j++) {
                if (String.valueOf(doors.getJSONObject(j).getInt("id")).equals(doorId)) {
                    doorEvent = events.getJSONObject(i);
                    doorKey = doors.getJSONObject(j).getString("key");
                }
            }
        }
        if (doorEvent == null) return status("Unknown door");
        if (!signed(appId, hash, appId + ticket + doorId + type + doorKey)) return status("Invalid signature");
        for (int i = 0; i < events.length(); i++) {
            JSONArray tickets = events.getJSONObject(i).getJSONArray("tickets");
            for (int j = 0; j < tickets.length(); j++) {
                JSONObject held = tickets.getJSONObject(j);
                if (!held.getString("ticket").equals(ticket)) continue;
                if (events.getJSONObject(i) != doorEvent) return status("Ticket for another event");
                int scans = held.optInt("scans");
                if (scans >= held.getInt("allowed")) return status("Ticket already used");
                held.put("scans", scans + 1);
                doorEvent.put("ticket_scanned", doorEvent.getInt("ticket_scanned") + 1);
                return status("Valid ticket");
            }
        }
        return status("Unknown ticket");
    }

    /** True when appId is known here and hash is the hex HMAC-SHA256 of signedText with its secret. */
    private boolean signed(String appId, String hash, String signedText) throws Exception {
        JSONObject apps = data.getJSONObject("apps");
        if (appId == null || !apps.has(appId)) return false;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apps.getString(appId).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(signedText.getBytes(StandardCharsets.UTF_8))).equals(hash);
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }
}
