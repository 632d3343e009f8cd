// STAND-IN, not the real Debtinex backend: a small local replacement for the server that
// data/remote/DebtinexApi talks to, for runs and tests on this machine (loopback only).
//   - Sign-in is a plain stand-in: /v1/login/start gives a link and a nonce; opening the link
//     (GET /login?nonce=..&account=.., account "demo" when absent) confirms it, and /v1/login/poll
//     then gives a session token for that account.
//   - Sync does real work per account: push stores the rows (last writer by updated_at wins, an
//     older row is rejected and the stored one returned as authoritative); pull returns the rows
//     changed since the cursor, in SyncMappers' wire format, a page at a time with has_more.
//     A deletion is a row with deleted_at set (a tombstone) and travels like any other row.
//   - The licence side always refuses: /v1/devices grants no trial, /v1/entitlement gives no token.
// Start: see README ("Stand-in server"). Tests start it in-process on port 0.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public final class DebtinexStandIn {
    private record Stored(long seq, JSONObject row) {}

    private final HttpServer server;
    private final int pageSize;
    private final Set<String> pending = new HashSet<>();             // nonces whose link is not opened yet
    private final Map<String, String> confirmed = new HashMap<>();   // nonce -> account
    private final Map<String, String> sessions = new HashMap<>();    // session token -> account
    private final Map<String, Map<String, Stored>> rows = new HashMap<>(); // account -> "entity:id" -> row
    private long seq;

    public DebtinexStandIn(int port, int pageSize) throws IOException {
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The rows the server holds for [account], newest version of each. */
    public synchronized List<JSONObject> rows(String account) {
        List<JSONObject> out = new ArrayList<>();
        rows.getOrDefault(account, Map.of()).values().forEach(s -> out.add(s.row()));
        return out;
    }

    public static void main(String[] args) throws IOException {
        DebtinexStandIn s = new DebtinexStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080, 100);
        System.out.println("Debtinex stand-in server on " + s.url());
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        try {
            route(x);
        } catch (Exception e) {
            send(x, 400, "{\"detail\": \"bad_request\"}");
        }
    }

    private void route(HttpExchange x) throws Exception {
        String route = x.getRequestMethod() + " " + x.getRequestURI().getPath();
        Map<String, String> query = query(x.getRequestURI().getRawQuery());
        JSONObject body = x.getRequestMethod().equals("POST")
                ? new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : null;
        switch (route) {
            case "POST /v1/login/start" -> {
                String nonce = UUID.randomUUID().toString();
                pending.add(nonce);
                String link = "http://" + x.getRequestHeaders().getFirst("Host") + "/login?nonce=" + nonce;
                reply(x, 200, new JSONObject().put("deep_link", link).put("nonce", nonce));
            }
            case "GET /login" -> {
                String nonce = query.get("nonce");
                if (!pending.remove(nonce)) { reply(x, 404, new JSONObject().put("detail", "unknown_nonce")); return; }
                String account = query.getOrDefault("account", "demo");
                confirmed.put(nonce, account);
                reply(x, 200, new JSONObject().put("signed_in_as", account));
            }
            case "POST /v1/login/poll" -> {
                String nonce = body.getString("nonce");
                if (pending.contains(nonce)) { reply(x, 200, new JSONObject().put("token", JSONObject.NULL)); return; }
                String account = confirmed.remove(nonce);
                if (account == null) { reply(x, 404, new JSONObject().put("detail", "unknown_nonce")); return; }
                String token = UUID.randomUUID().toString();
                sessions.put(token, account);
                reply(x, 200, new JSONObject().put("token", token));
            }
            case "POST /v1/devices" -> reply(x, 200, new JSONObject().put("trial_ends_at", JSONObject.NULL));
            case "GET /v1/entitlement" -> {
                if (account(x) == null) { reply(x, 401, new JSONObject().put("detail", "no_session")); return; }
                reply(x, 200, new JSONObject().put("token", JSONObject.NULL));
            }
            case "POST /v1/sync/push" -> {
                String account = account(x);
                if (account == null) { reply(x, 401, new JSONObject().put("detail", "no_session")); return; }
                Map<String, Stored> table = rows.computeIfAbsent(account, a -> new HashMap<>());
                JSONArray in = body.getJSONArray("rows");
                JSONArray rejected = new JSONArray();
                JSONArray authoritative = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    JSONObject row = in.getJSONObject(i);
                    String key = row.getString("entity") + ":" + row.getString("id");
                    Stored old = table.get(key);
                    if (old != null && stamp(old.row()).isAfter(stamp(row))) {
                        rejected.put(new JSONObject().put("id", row.getString("id")).put("entity", row.getString("entity")));
                        authoritative.put(old.row());
                    } else {
                        table.put(key, new Stored(++seq, row));
                    }
                }
                reply(x, 200, new JSONObject().put("rejected", rejected).put("authoritative", authoritative));
            }
            case "GET /v1/sync/pull" -> {
                String account = account(x);
                if (account == null) { reply(x, 401, new JSONObject().put("detail", "no_session")); return; }
                long since = Long.parseLong(query.getOrDefault("since", "0"));
                List<Stored> changed = new ArrayList<>();
                rows.getOrDefault(account, Map.of()).values().forEach(s -> { if (s.seq() > since) changed.add(s); });
                changed.sort((a, b) -> Long.compare(a.seq(), b.seq()));
                List<Stored> page = changed.subList(0, Math.min(pageSize, changed.size()));
                JSONArray changes = new JSONArray();
                page.forEach(s -> changes.put(s.row()));
                long cursor = page.isEmpty() ? since : page.get(page.size() - 1).seq();
                reply(x, 200, new JSONObject().put("changes", changes).put("cursor", cursor)
                        .put("has_more", changed.size() > page.size()));
            }
            default -> reply(x, 404, new JSONObject().put("detail", "not_found"));
        }
    }

    /** The account of the request's "Authorization: Bearer <session token>", or null. */
    private String account(HttpExchange x) {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
    }

    private static OffsetDateTime stamp(JSONObject row) throws Exception {
        return OffsetDateTime.parse(row.getString("updated_at"));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    private static void reply(HttpExchange x, int status, JSONObject body) throws IOException {
        send(x, status, body.toString());
    }

    private static void send(HttpExchange x, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }
}
