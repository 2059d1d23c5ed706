/*
 * One subscriber, one account and one message store are served from memory. Every successful
 * provision answers the same login token with plain IMAP on loopback (ssl false) and a fresh
 * deviceId from a simple counter, so no device is ever recognised again on a second provision.
 */
package standin.phone;

import static standin.phone.LoopbackScheduledMessagingServer.reply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the carrier's messaging provisioning service (JSON over HTTP, /vma/...), on
 * loopback, for the host under Robolectric. One messaging subscriber: its number, the login token
 * of its account and the message store that holds it. Every answer carries a "status":
 * POST /vma/token {mdn, spcToken} registers the one-time token the network issued for the number
 * (9001). POST /vma/provision {mdn, ott, deviceName, spcToken} provisions a device: over the top it
 * must bring the token registered for the number, which it uses up (else 9006, get a new one); a
 * handset is taken at its number, as the carrier's network vouches for it. The subscriber's number
 * is answered 9001 with its account (loginToken, imapHost, imapPort, ssl, deviceId), any other
 * number 9011. GET /vma/subscriber/{mdn} answers 9010 for the subscriber, 9011 for any other
 * number. POST /vma/push/token {token} keeps the push token of the account, POST /vma/push/enable
 * turns the account's push on (both with Basic auth "mdn:loginToken", anything else is answered
 * 401). Other paths are answered 404.
 */
public class LoopbackVmaProvisioningServer {

    private final String mdn;
    private final String loginToken;
    private final LoopbackMessageStoreServer store;
    /** The one-time tokens registered, by number. */
    private final Map<String, String> spcTokens = new HashMap<>();
    private int devices;
    private String pushToken;
    private boolean pushEnabled;
    private HttpServer server;

    public LoopbackVmaProvisioningServer(String mdn, String loginToken, LoopbackMessageStoreServer store) {
        this.mdn = mdn;
        this.loginToken = loginToken;
        this.store = store;
    }

    /** The value of the setting the client takes its server from (vma.provisioning.host). */
    public String getUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public synchronized String getPushToken() {
        return pushToken;
    }

    public synchronized boolean isPushEnabled() {
        return pushEnabled;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        server.createContext("/vma/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        try {
            if (post && "/vma/token".equals(path)) {
                reply(ex, 200, registerToken(body(ex)));
            } else if (post && "/vma/provision".equals(path)) {
                reply(ex, 200, provision(body(ex)));
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/vma/subscriber/")) {
                String number = path.substring("/vma/subscriber/".length());
                reply(ex, 200, status(mdn.equals(number) ? 9010 : 9011));
            } else if (post && ("/vma/push/token".equals(path) || "/vma/push/enable".equals(path))) {
                String expected = "Basic " + Base64.getEncoder().encodeToString((mdn + ":" + loginToken)
                        .getBytes(StandardCharsets.UTF_8));
                if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    reply(ex, 401, null);
                } else {
                    synchronized (this) {
                        if ("/vma/push/enable".equals(path)) {
                            pushEnabled = true;
                        } else {
                            pushToken = body(ex).getString("token");
                        }
                    }
                    reply(ex, 200, status(9001));
                }
            } else {
                reply(ex, 404, null);
            }
        } catch (JSONException e) {
            reply(ex, 400, null);
        }
    }

    private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
        return new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private synchronized JSONObject registerToken(JSONObject request) throws JSONException {
        spcTokens.put(request.getString("mdn"), request.getString("spcToken"));
        return status(9001);
    }

    private synchronized JSONObject provision(JSONObject request) throws JSONException {
        String number = request.getString("mdn");
        if (request.optBoolean("ott")) {
            String token = request.optString("spcToken", null);
            if (token == null || !token.equals(spcTokens.remove(number))) {
                return status(9006);
            }
        }
        if (!mdn.equals(number)) {
            return status(9011);
        }
        devices++;
        return status(9001).put("loginToken", loginToken).put("imapHost", store.getHost())
                .put("imapPort", store.getPort()).put("ssl", false).put("deviceId", "device-" + devices);
    }
}
