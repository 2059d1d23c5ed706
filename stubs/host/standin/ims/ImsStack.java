package standin.ims;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.sip.SipSession;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.engine.BeamMeToEngine;
import verizon.net.sip.SipDialog;
import verizon.net.sip.SipManager;
import verizon.net.sip.SipMediaCall;
import verizon.net.sip.SipProfile;

/**
 * Stands in for the IMS stack of a phone on the enhanced dialer's white list, which the app reaches
 * through the device API verizon.net.sip (the shadows of this package), the way a phone registered
 * with the carrier's IMS network answers: it keeps the network's answer to its REGISTER (200 OK, the
 * user's number associated and tagged V4B). A SIP dialog opened sends the requests the app writes,
 * completed as the stack sends them (Via branch, Call-ID, From tag), and hears the network's messages
 * to or from the numbers it filters on: a SUBSCRIBE is accepted, then the application server NOTIFYs
 * the state of the event where it keeps one (the user's mailbox, the account's devices, the parked
 * calls; the account's devices are this phone). A media call placed rings, and the callee answers
 * after ringing 8 s on the phone's clock (the main looper's); hold, resume and end are confirmed by
 * the network. A call from the network rings the phone, which hands it
 * to the app through the pending intent the app opened the stack with. The network's answers come a
 * round trip later, on the engine stand-in's thread (BeamMeToEngine.post), as on the stack's own.
 * Without a registration the phone has no such stack: SipManager.newInstance answers null.
 */
public final class ImsStack {

    private static final String DOMAIN = "ims.example";
    /** The phone's own address, and the application server's. */
    private static final String PHONE = "192.0.2.10:5060";
    private static final String SERVER = "as." + DOMAIN;
    /** A callee answers after ringing this long on the phone's clock. */
    private static final long RING_MS = 8000;
    private static final long ROUND_TRIP_MS = 50;

    /** A subscription of the app accepted by the network, by its Call-ID. */
    private static final class Subscription {
        final SipDialog dialog;
        final String event;
        final String callId;
        final String subscriber;
        final String tag = tag();
        int expires;
        int cseq = 1;

        Subscription(SipDialog dialog, String event, String callId, String subscriber) {
            this.dialog = dialog;
            this.event = event;
            this.callId = callId;
            this.subscriber = subscriber;
        }
    }

    private static String user;
    private static String registerAnswer;
    private static PendingIntent incomingCalls;
    private static final Map<String, Subscription> subscriptions = new HashMap<>();
    private static final Map<String, SipMediaCall> calls = new HashMap<>();
    private static int voicemails;
    private static int next = 1;

    private ImsStack() {
    }

    /**
     * The phone registers its user's number (E.164) with the IMS network, which answers 200 OK with
     * the number associated to the user, tagged V4B; what the stack held before is gone.
     */
    public static synchronized void register(String number) {
        user = number;
        incomingCalls = null;
        subscriptions.clear();
        calls.clear();
        voicemails = 0;
        String aor = "<" + uri(number) + ">";
        registerAnswer = "SIP/2.0 200 OK\r\n"
                + "Via: SIP/2.0/UDP " + PHONE + ";branch=" + branch() + "\r\n"
                + "From: " + aor + ";tag=" + tag() + "\r\n"
                + "To: " + aor + ";tag=" + tag() + "\r\n"
                + "Call-ID: " + callId() + "\r\n"
                + "CSeq: 1 REGISTER\r\n"
                + "Contact: <sip:" + number + "@" + PHONE + ">;expires=3600;+g.gsma.rcs.telephony=\"cs,volte\"\r\n"
                + "P-Associated-URI: \"V4B\" " + aor + ", <tel:" + number + ">\r\n"
                + "Content-Length: 0\r\n\r\n";
    }

    /** The phone's IMS service: there once registered. */
    static synchronized SipManager manager() {
        return user == null ? null : new SipManager();
    }

    static synchronized String registerAnswer() {
        return registerAnswer;
    }

    static synchronized boolean isRegistered(String uri) {
        return user != null && uri != null && uri.contains(user);
    }

    /** Calls from the network reach the app through this pending intent (SipManager.open). */
    static synchronized void open(PendingIntent intent) {
        incomingCalls = intent;
    }

    // ---- SIP dialogs and subscriptions

    static SipDialog openDialog(PendingIntent intent, Map<String, String[]> filter) {
        SipDialog dialog = new SipDialog();
        ShadowSipDialog shadow = Shadow.extract(dialog);
        shadow.intent = intent;
        shadow.filter = filter;
        return dialog;
    }

    /**
     * A SIP message the app sends through a dialog. A request goes out as the stack completes it, and
     * is what this answers; the network answers a SUBSCRIBE. The app's answers to the network's
     * requests go out as they are.
     */
    static String send(SipDialog dialog, String message) {
        if (message.startsWith("SIP/2.0")) {
            return message;
        }
        String request = complete(message);
        if (request.startsWith("SUBSCRIBE ")) {
            subscribe(dialog, request);
        }
        return request;
    }

    /** Adds what the stack adds to a request: the Via branch, the Call-ID and the From tag. */
    private static String complete(String request) {
        String[] parts = request.split("\r\n\r\n", 2);
        StringBuilder out = new StringBuilder();
        boolean via = false;
        boolean callId = false;
        for (String line : parts[0].split("\r\n")) {
            String name = line.indexOf(':') > 0 ? line.substring(0, line.indexOf(':')).trim() : "";
            if (name.equalsIgnoreCase("Via")) {
                via = true;
                line += ";branch=" + branch();
            } else if (name.equalsIgnoreCase("From") && !line.contains(";tag=")) {
                line += ";tag=" + tag();
            } else if (name.equalsIgnoreCase("Call-ID")) {
                callId = true;
            }
            out.append(line).append("\r\n");
        }
        if (!via) {
            out.append("Via: SIP/2.0/UDP ").append(PHONE).append(";branch=").append(branch()).append("\r\n");
        }
        if (!callId) {
            out.append("Call-ID: ").append(callId()).append("\r\n");
        }
        return out.append("\r\n").append(parts.length > 1 ? parts[1] : "").toString();
    }

    /**
     * The network accepts a SUBSCRIBE (a new one, a refresh, or Expires 0 to end it) with 200 OK, then
     * NOTIFYs the event's state; a subscription of Expires 0 ends with that NOTIFY.
     */
    private static void subscribe(SipDialog dialog, String request) {
        final String callId = header(request, "Call-ID");
        final String expires = header(request, "Expires");
        final Subscription subscription;
        synchronized (ImsStack.class) {
            subscription = subscriptions.computeIfAbsent(callId,
                    id -> new Subscription(dialog, header(request, "Event"), id, header(request, "From")));
            subscription.expires = expires == null ? 3600 : Integer.parseInt(expires);
            if (subscription.expires == 0) {
                subscriptions.remove(callId);
            }
        }
        later(() -> {
            deliver(dialog, "SIP/2.0 200 OK\r\n"
                    + "Via: " + header(request, "Via") + "\r\n"
                    + "From: " + header(request, "From") + "\r\n"
                    + "To: " + header(request, "To") + ";tag=" + subscription.tag + "\r\n"
                    + "Call-ID: " + callId + "\r\n"
                    + "CSeq: " + header(request, "CSeq") + "\r\n"
                    + "Expires: " + subscription.expires + "\r\n"
                    + "Content-Length: 0\r\n\r\n");
            notify(subscription);
        });
    }

    /** The application server's NOTIFY of the state it keeps for the event; none for the others. */
    private static void notify(Subscription subscription) {
        final String type;
        final String body;
        synchronized (ImsStack.class) {
            if ("message-summary".equals(subscription.event)) {
                type = "application/simple-message-summary";
                body = "Messages-Waiting: " + (voicemails > 0 ? "yes" : "no") + "\r\n"
                        + "Message-Account: " + uri(user) + "\r\n"
                        + "Voice-Message: " + voicemails + "/0 (0/0)\r\n";
            } else if ("x-broadworks-device-list".equals(subscription.event)) {
                type = "application/x-broadworks-device-list+xml";
                body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><accessDevices><accessDevice>"
                        + "<deviceLevel>User</deviceLevel><deviceName>" + user + "</deviceName>"
                        + "<deviceType>Business Communicator - Mobile</deviceType>"
                        + "<devicePublicIdentity>" + uri(user) + "</devicePublicIdentity></accessDevice></accessDevices>";
            } else if ("x-broadworks-callpark".equals(subscription.event)) {
                type = "application/x-broadworks-callpark+xml";
                body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><x-broadworks-callpark/>";
            } else {
                return;
            }
        }
        String to = subscription.subscriber;
        deliver(subscription.dialog, "NOTIFY " + to.substring(to.indexOf('<') + 1, to.indexOf('>')) + " SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP " + SERVER + ";branch=" + branch() + "\r\n"
                + "From: <" + uri(user) + ">;tag=" + subscription.tag + "\r\n"
                + "To: " + to + "\r\n"
                + "Call-ID: " + subscription.callId + "\r\n"
                + "CSeq: " + subscription.cseq++ + " NOTIFY\r\n"
                + "Event: " + subscription.event + "\r\n"
                + "Subscription-State: " + (subscription.expires == 0 ? "terminated;reason=timeout"
                        : "active;expires=" + subscription.expires) + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length() + "\r\n\r\n"
                + body);
    }

    /** A message reaches a dialog whose filter names a number of its To or From header. */
    private static void deliver(SipDialog dialog, String message) {
        ShadowSipDialog shadow = Shadow.extract(dialog);
        boolean heard = shadow.filter == null;
        for (String[] values : shadow.filter == null ? new ArrayList<String[]>() : shadow.filter.values()) {
            for (String value : values) {
                heard |= contains(header(message, "To"), value) || contains(header(message, "From"), value);
            }
        }
        if (heard) {
            send(shadow.intent, new Intent().putExtra("sip_content", message));
        }
    }

    /** A caller leaves a voicemail in the user's mailbox: the network NOTIFYs the message summary. */
    public static void leaveVoicemail() {
        final List<Subscription> summaries = new ArrayList<>();
        synchronized (ImsStack.class) {
            voicemails++;
            for (Subscription subscription : subscriptions.values()) {
                if ("message-summary".equals(subscription.event)) {
                    summaries.add(subscription);
                }
            }
        }
        later(() -> {
            for (Subscription subscription : summaries) {
                notify(subscription);
            }
        });
    }

    // ---- media calls

    /** A call the app places to a number or URI: it rings, then the callee answers. */
    static SipMediaCall makeCall(String peer, SipMediaCall.Listener listener) {
        final SipMediaCall call = newCall(peer.contains(":") ? peer : "sip:" + peer + "@" + DOMAIN,
                SipSession.State.OUTGOING_CALL, listener);
        final ShadowSipMediaCall shadow = Shadow.extract(call);
        later(() -> {
            shadow.listener.onCalling(call);
            shadow.state = SipSession.State.OUTGOING_CALL_RING_BACK;
            shadow.listener.onRingingBack(call);
            new Handler(Looper.getMainLooper()).postDelayed(() -> BeamMeToEngine.post(() -> {
                if (shadow.state == SipSession.State.OUTGOING_CALL_RING_BACK) {
                    shadow.established();
                }
            }), RING_MS);
        });
        return call;
    }

    /**
     * A call from a number reaches the phone: its INVITE rings the phone, which hands it to the app
     * through the pending intent the app opened the stack with.
     */
    public static void incomingCall(String number) {
        final SipMediaCall call = newCall(uri(number), SipSession.State.INCOMING_CALL, null);
        final String id = call.getCallId();
        final String invite;
        final PendingIntent intent;
        synchronized (ImsStack.class) {
            invite = "INVITE sip:" + user + "@" + PHONE + " SIP/2.0\r\n"
                    + "Via: SIP/2.0/UDP " + SERVER + ";branch=" + branch() + "\r\n"
                    + "From: <" + uri(number) + ">;tag=" + tag() + "\r\n"
                    + "To: <" + uri(user) + ">\r\n"
                    + "Call-ID: " + id + "\r\n"
                    + "CSeq: 1 INVITE\r\n"
                    + "P-Asserted-Identity: <" + uri(number) + ">\r\n"
                    + "Content-Length: 0\r\n\r\n";
            intent = incomingCalls;
        }
        later(() -> send(intent, new Intent().putExtra("android:sipCallID", id).putExtra("sip_content", invite)));
    }

    /** The app takes the call that the intent names; the stack tells it the call rings. */
    static SipMediaCall takeCall(Intent intent, SipMediaCall.Listener listener) {
        final SipMediaCall call;
        synchronized (ImsStack.class) {
            call = calls.get(intent.getStringExtra("android:sipCallID"));
        }
        if (call == null) {
            return null;
        }
        final ShadowSipMediaCall shadow = Shadow.extract(call);
        shadow.listener = listener;
        later(() -> shadow.listener.onRinging(call, shadow.peer));
        return call;
    }

    private static SipMediaCall newCall(String peer, int state, SipMediaCall.Listener listener) {
        SipMediaCall call = new SipMediaCall();
        ShadowSipMediaCall shadow = Shadow.extract(call);
        SipProfile profile = ReflectionHelpers.callConstructor(SipProfile.class);
        ((ShadowSipProfile) Shadow.extract(profile)).uri = peer;
        shadow.peer = profile;
        shadow.state = state;
        shadow.listener = listener;
        synchronized (ImsStack.class) {
            shadow.id = callId();
            calls.put(shadow.id, call);
        }
        return call;
    }

    /** A call that has ended is no longer the stack's. */
    static synchronized void ended(String id) {
        calls.remove(id);
    }

    // ---- helpers

    /** The network's answer: a round trip later, on the stack's thread. */
    static void later(Runnable answer) {
        BeamMeToEngine.post(() -> {
            try {
                Thread.sleep(ROUND_TRIP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answer.run();
        });
    }

    private static void send(PendingIntent intent, Intent extras) {
        if (intent == null) {
            return;
        }
        try {
            intent.send(RuntimeEnvironment.getApplication(), 0, extras);
        } catch (PendingIntent.CanceledException e) {
            System.err.println("ims-standin: " + e);
        }
    }

    private static String uri(String number) {
        return "sip:" + number + "@" + DOMAIN;
    }

    private static boolean contains(String header, String value) {
        return header != null && value != null && header.contains(value);
    }

    /** The value of a header of a SIP message, or null. */
    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            if (line.isEmpty()) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static synchronized String callId() {
        return "ims-" + (next++) + "@" + PHONE;
    }

    private static synchronized String tag() {
        return Integer.toHexString(0x5000 + next++);
    }

    private static synchronized String branch() {
        return "z9hG4bK" + (next++);
    }
}
