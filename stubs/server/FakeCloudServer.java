/*
 * Stand-in for the cloud-game server (outside, not rebuilt), on the JDK's HTTP server at a free
 * localhost port, for tests and examples. It keeps a pool of devices and grants them to device
 * requests while one is free. A request made while none is free gets a queue key; once joined,
 * it waits in line (higher priority first) and is granted in order as devices are released.
 * Each grant carries a share token naming the device ("deviceId:gid:expiresAtMillis:secret").
 * It records the stats events it is sent. Every call is a form POST answered by a JSON object.
 * checkControlSo.html answers the holder of a device (token) with the device's control
 * configuration: its pad code and a control address on this server's own localhost port.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FakeCloudServer {
    private static final long TOKEN_TTL_MILLIS = 3600 * 1000L;

    /** The token holding each device; null while the device is free. */
    private final String[] holders;
    private final Set<Integer> games = new HashSet<>();
    private final Set<Integer> refused = new HashSet<>();
    private final Map<String, Integer> tokenDevices = new HashMap<>();
    private final Map<String, Entry> entries = new HashMap<>();
    private final LinkedList<Entry> line = new LinkedList<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private HttpServer http;
    private int keys;

    private static class Entry {
        final String key;
        final int gid;
        int priority;
        String token;

        Entry(String key, int gid) {
            this.key = key;
            this.gid = gid;
        }
    }

    /** A pool of the given number of devices, serving the given games. */
    public FakeCloudServer(int devices, int... gids) {
        holders = new String[devices];
        for (int gid : gids) {
            games.add(gid);
        }
    }

    /** Requests for this game fail with code 3. */
    public FakeCloudServer refuse(int gid) {
        refused.add(gid);
        return this;
    }

    /** Starts serving; returns the base URL (http://localhost:port). */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The stats events received so far, each with all its parameters. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            JSONObject json = answer(exchange.getRequestURI().getPath(), params(exchange));
            status = json == null ? 404 : 200;
            answer = String.valueOf(json).getBytes("UTF-8");
        } catch (RuntimeException | JSONException e) {
            status = 500;
            answer = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/device/request":
                return request(Integer.parseInt(p.get("gid")));
            case "/device/release":
                release(p.get("token"));
                return result("released");
            case "/device/share":
                return share(p.get("token"));
            case "/queue/join":
                return join(entries.get(p.get("key")), Integer.parseInt(p.get("priority")));
            case "/queue/state":
                return state(entries.get(p.get("key")));
            case "/queue/accelerate":
                return accelerate(entries.get(p.get("key")));
            case "/queue/cancel":
                return cancel(entries.remove(p.get("key")));
            case "/command/control/checkControlSo.html":
                return control(p.get("dc"), p.get("token"));
            case "/stats":
                events.add(p);
                return result("ok");
            default:
                return null;
        }
    }

    private JSONObject request(int gid) throws JSONException {
        if (!games.contains(gid)) {
            return fail(1);
        }
        if (refused.contains(gid)) {
            return fail(3);
        }
        for (int i = 0; i < holders.length; i++) {
            if (holders[i] == null) {
                return granted(grant(i, gid));
            }
        }
        Entry entry = new Entry("q" + (++keys), gid);
        entries.put(entry.key, entry);
        return result("queued").put("key", entry.key);
    }

    private String grant(int device, int gid) {
        String token = "dev-" + (device + 1) + ":" + gid + ":" + (System.currentTimeMillis() + TOKEN_TTL_MILLIS)
                + ":" + UUID.randomUUID().toString().substring(0, 8);
        holders[device] = token;
        tokenDevices.put(token, device);
        return token;
    }

    /** Frees the device the token holds and grants it to the head of the line. */
    private void release(String token) {
        Integer device = tokenDevices.get(token);
        if (device != null && token.equals(holders[device])) {
            holders[device] = null;
            dispatch();
        }
    }

    private void dispatch() {
        for (int i = 0; i < holders.length && !line.isEmpty(); i++) {
            if (holders[i] == null) {
                Entry entry = line.removeFirst();
                entry.token = grant(i, entry.gid);
            }
        }
    }

    /** The control configuration of device dc, for its holder only (else 404). */
    private JSONObject control(String dc, String token) throws JSONException {
        Integer device = tokenDevices.get(token);
        if (device == null || !token.equals(holders[device]) || !("dev-" + (device + 1)).equals(dc)) {
            return null;
        }
        int port = http.getAddress().getPort();
        JSONObject info = new JSONObject().put("controlIp", "localhost").put("controlPort", port);
        JSONObject video = new JSONObject().put("videoContext", "live").put("videoDomain", "localhost")
                .put("videoPort", port).put("videoProtocol", "tcp");
        return new JSONObject()
                .put("controlList", new JSONArray().put(new JSONObject().put("controlCode", "ctl-" + dc)
                        .put("controlInfoList", new JSONArray().put(info))))
                .put("padList", new JSONArray().put(new JSONObject().put("controlCode", "ctl-" + dc)
                        .put("padCode", "pad-" + dc).put("padStatus", "1").put("padType", "game").put("videoCode", "v-" + dc)))
                .put("videoList", new JSONArray().put(new JSONObject().put("videoCode", "v-" + dc)
                        .put("videoInfoList", new JSONArray().put(video))));
    }

    /** The token's device goes to the caller under a new token, unless another holder has it. */
    private JSONObject share(String token) throws JSONException {
        Integer device = tokenDevices.get(token);
        if (device == null) {
            return fail(1);
        }
        if (holders[device] != null && !holders[device].equals(token)) {
            return fail(3);
        }
        return granted(grant(device, Integer.parseInt(token.split(":")[1])));
    }

    private JSONObject join(Entry entry, int priority) throws JSONException {
        if (entry != null && entry.token == null && !line.contains(entry)) {
            entry.priority = priority;
            int at = 0;
            while (at < line.size() && line.get(at).priority >= priority) {
                at++;
            }
            line.add(at, entry);
            dispatch();
        }
        return state(entry);
    }

    private JSONObject state(Entry entry) throws JSONException {
        if (entry != null && entry.token != null) {
            return granted(entry.token);
        }
        int rank = line.indexOf(entry) + 1;
        return rank == 0 ? result("gone") : result("waiting").put("rank", rank);
    }

    /** Moves the request one place forward. */
    private JSONObject accelerate(Entry entry) throws JSONException {
        int at = line.indexOf(entry);
        if (at > 0) {
            line.add(at - 1, line.remove(at));
        }
        return state(entry);
    }

    private JSONObject cancel(Entry entry) throws JSONException {
        if (entry != null) {
            line.remove(entry);
            release(entry.token);
        }
        return result("gone");
    }

    private static JSONObject granted(String token) throws JSONException {
        return result("granted").put("deviceId", token.split(":")[0]).put("token", token);
    }

    private static JSONObject fail(int code) throws JSONException {
        return result("failed").put("code", code);
    }

    private static JSONObject result(String result) throws JSONException {
        return new JSONObject().put("result", result);
    }
}
