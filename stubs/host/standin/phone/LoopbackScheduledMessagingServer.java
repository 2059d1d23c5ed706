/*
 * A scheduled send fires only when the test advances Robolectric's main looper past its delay,
 * because the delay is posted there against Robolectric's clock; a real server sends by its own
 * clock whether or not the phone's looper runs. The sent copies then go straight into the message
 * store passed in, with no real delivery.
 */
package standin.phone;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for the carrier's scheduled messaging server (HTTP, /as/schedule/v1), on loopback, for
 * the host under Robolectric. One account (Basic auth "mdn:token", anything else is answered 401).
 * add/{transaction} keeps the message and answers its scheduleId; when its sendTime comes (at once
 * for sendNow) the server sends it: a copy goes into the account's message store as sent, one per
 * recipient, and the schedule is deleted. sync/{anchor}/{limit} lists the changes after the anchor
 * (added, deleted) with the new anchor and how many are still pending, or 204 when there are none.
 */
public class LoopbackScheduledMessagingServer {

    private final String authorization;
    private final String mdn;
    private final LoopbackMessageStoreServer store;
    private final Map<String, JSONObject> scheduled = new LinkedHashMap<>();
    /** Every change in order: [anchor, "added"|"deleted", item]. */
    private final List<Object[]> changes = new ArrayList<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "schedule-clock");
        t.setDaemon(true);
        return t;
    });
    private long anchor = 1;
    private long nextId = 1;
    private HttpServer server;

    public LoopbackScheduledMessagingServer(String mdn, String token, LoopbackMessageStoreServer store) {
        this.mdn = mdn;
        this.store = store;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((mdn + ":" + token)
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The value of the setting the client takes its server from. */
    public String getUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public synchronized int getScheduledCount() {
        return scheduled.size();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        server.createContext("/as/schedule/v1/", this::handle);
        server.start();
    }

    public void stop() {
        clock.shutdownNow();
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/as/schedule/v1/".length()).split("/");
        try {
            if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                reply(ex, 401, null);
            } else if ("add".equals(path[0]) && "POST".equals(ex.getRequestMethod())) {
                reply(ex, 200, add(new JSONObject(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8))));
            } else if ("sync".equals(path[0]) && path.length == 3) {
                JSONObject page = sync(Long.parseLong(path[1]), Integer.parseInt(path[2]));
                reply(ex, page != null ? 200 : 204, page);
            } else {
                reply(ex, 404, null);
            }
        } catch (JSONException | NumberFormatException e) {
            reply(ex, 400, null);
        }
    }

    /** Answers with the JSON body given (none: an empty answer). */
    static void reply(HttpExchange ex, int code, JSONObject body) throws IOException {
        byte[] b = body != null ? body.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length > 0 ? b.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private synchronized JSONObject add(JSONObject msg) throws JSONException {
        String id = "sm-" + nextId++;
        msg.put("scheduleId", id);
        scheduled.put(id, msg);
        changes.add(new Object[] { ++anchor, "added", msg });
        long delay = msg.optBoolean("sendNow") ? 0 : msg.getLong("sendTime") - ShadowSystem.currentTimeMillis();
        // by the phone's clock, which the network set: Robolectric's, which the main looper keeps
        new Handler(Looper.getMainLooper()).postDelayed(() -> clock.execute(() -> send(id)), Math.max(delay, 0));
        return new JSONObject().put("scheduleId", id);
    }

    /** The time has come: the message goes out and the schedule is done. */
    private void send(String id) {
        JSONObject msg;
        synchronized (this) {
            msg = scheduled.remove(id);
            if (msg == null) {
                return;
            }
        }
        JSONArray to = msg.optJSONArray("recipient");
        for (int i = 0; to != null && i < to.length(); i++) {
            store.addMessage("Message-ID: <" + id + "." + i + "@schedule>\nFrom: " + mdn + "\nTo: " + to.optString(i)
                    + "\nX-Message-Type: SMS\nX-Source: WEB\nContent-Type: text/plain; charset=UTF-8\n\n"
                    + msg.optString("message"), "\\Seen", "$Sent");
        }
        synchronized (this) {
            try {
                changes.add(new Object[] { ++anchor, "deleted", new JSONObject().put("scheduleId", id)
                        .put("convIdHash", msg.optString("convIdHash")) });
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private synchronized JSONObject sync(long after, int limit) throws JSONException {
        JSONObject page = new JSONObject();
        int count = 0;
        int pending = 0;
        long last = after;
        for (Object[] c : changes) {
            if ((Long) c[0] <= after) {
                continue;
            }
            if (count == limit) {
                pending++;
                continue;
            }
            if (!page.has((String) c[1])) {
                page.put((String) c[1], new JSONArray());
            }
            page.getJSONArray((String) c[1]).put(c[2]);
            last = (Long) c[0];
            count++;
        }
        return count == 0 ? null : page.put("syncanchor", last).put("pending", pending);
    }
}
