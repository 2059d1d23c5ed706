package standin.engine;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.meldevo.utils.VerizonFACHelper;

import oblafen.ClientState;
import oblafen.ProvisioningFault;
import oblafen.RegistrationFault;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.DTMFKey;
import oblafen.telephony.IBroadworksCallParkLine;
import oblafen.telephony.IBroadworksScaLine;
import oblafen.telephony.ICallParkAppearance;
import oblafen.telephony.ISharedCallAppearance;
import oblafen.telephony.EndReason;
import oblafen.telephony.IndividualCallState;
import oblafen.telephony.TelephonyState;

/**
 * Stands in for the native engine libBeamMeTo, which cannot be had: a plain engine behind the
 * shadows of this package. It keeps what the Java side hands it (settings, clients, identities)
 * and answers through the callbacks that the Java side declares for the native side, on its own
 * thread as the native stack does, the way a network that accepts each request would: a client
 * provisions with the identity it was given (without one: with the number given, the one-time code
 * sent to it and an emergency address), then registers; a push refreshes the registration;
 * a call placed rings, then connects when the called party answers a moment later (a call to a
 * feature access code at once), holding the client's active call; hold, resume, mute,
 * DTMF, transfer, merge and end are confirmed; the Broadworks subscriptions of a client are
 * accepted when it registers, and a call forwarding written is read back. The application server
 * notifies the shared call appearance of a client's calls (one line each) as they change, parks
 * the held call when the call park code is dialed and '#' sent on it (on the client's own line,
 * or on the line of the client whose number ends with the digits sent before '#'), notifies the
 * parked calls of that line, and gives a parked call back to a call to the retrieve code.
 * It answers nothing it was not given or asked for.
 */
public final class BeamMeToEngine {

    /** One client of the stack, as handed over by OblafenClientImpl. */
    static final class Client {
        final Object javaClient;
        final String clientId;
        final String msisdn;
        String domain;
        String proxy;
        String userName;
        String password;
        String userDomain;
        String displayName;
        boolean provisioned;
        /** Provisioning by number (hA): the number sent a code, and the emergency address kept. */
        String numberToVerify;
        String[] emergencyAddress;
        /** The messaging (ASP) token the network issued to the client (hP). */
        String aspToken;
        int state = ClientState.STATE_UNREGISTERED.code;

        Client(Object javaClient, String clientId, String msisdn) {
            this.javaClient = javaClient;
            this.clientId = clientId;
            this.msisdn = msisdn;
        }

        /** The user part the client was given: its user name, else its number. */
        String user() {
            if (userName != null && userName.length() > 0) {
                return userName;
            }
            return msisdn;
        }

        String localIdentity() {
            final String user = user();
            if (user == null || user.length() == 0) {
                return null;
            }
            if (user.startsWith("sip:") || user.startsWith("tel:")) {
                return user;
            }
            if (user.contains("@") || domain == null || domain.length() == 0) {
                return "sip:" + user;
            }
            return "sip:" + user + "@" + domain;
        }
    }

    /** One call of the stack, as placed through TelephonyServiceImpl. */
    static final class Call {
        final String id;
        final Object session;
        final Client client;
        final String remote;
        final List<String> participants = new ArrayList<>();
        final StringBuilder dtmf = new StringBuilder();
        int state = IndividualCallState.NO_CALL.code;
        int lineIndex;
        boolean muted;
        long created;
        long established;
        boolean incoming;
        long ended;
        /** Media of the call (h9): video offered with it, and its establishment announced. */
        boolean video;
        boolean announced;
        boolean declined;
        boolean endedByRemote;
        /** The video direction agreed with the network (hC3). */
        int videoMedia;

        Call(String id, Object session, Client client, String remote) {
            this.id = id;
            this.session = session;
            this.client = client;
            this.remote = remote;
            this.created = ShadowSystem.currentTimeMillis();
        }
    }

    private static final Map<String, String> config = new HashMap<>();
    private static final Map<Object, Object> telephonyCallbacks = new HashMap<>();
    private static final Map<String, Call> calls = new LinkedHashMap<>();
    private static final Map<String, Call> endedCalls = new HashMap<>();
    private static int nextCallId = 1;
    private static final Map<Object, Client> clients = new LinkedHashMap<>();
    private static final List<String> pushes = new ArrayList<>();
    private static final Map<Object, Map<String, String[]>> forwards = new HashMap<>();
    private static final Map<Object, List<Runnable>> subscriptions = new HashMap<>();
    /** Shared call appearance lines of a user, as the application server gives them. */
    private static final int SCA_LINES = 3;
    private static final Map<Object, Object> scas = new HashMap<>();
    private static final Map<Object, Object> callParks = new HashMap<>();
    private static final Map<Object, List<Call>> parkedCalls = new HashMap<>();
    private static String appVersion;
    private static String currentClientId;
    private static ExecutorService network;

    private BeamMeToEngine() {
    }

    /** Forgets everything between tests. */
    public static synchronized void reset() {
        unload();
        AccountDevices.reset();
        CapRequests.reset();
        Subscribers.reset();
    }

    /**
     * The process that loaded the engine is gone: it forgets what the Java side handed it, while
     * the network keeps its own (its subscribers, the account's devices, the voicemail system).
     */
    public static synchronized void unload() {
        if (network != null) {
            network.shutdownNow();
            network = null;
        }
        config.clear();
        clients.clear();
        pushes.clear();
        telephonyCallbacks.clear();
        calls.clear();
        forwards.clear();
        subscriptions.clear();
        scas.clear();
        callParks.clear();
        parkedCalls.clear();
        nextCallId = 1;
        callManagerState = -1;
        endedCalls.clear();
        appVersion = null;
        currentClientId = null;
        VoicemailSystem.keepNetworkSettings();
    }

    /** Answers later, on the engine's own thread, in the order asked. */
    public static synchronized void post(Runnable answer) {
        if (network == null) {
            network = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "BeamMeTo-standin");
                t.setDaemon(true);
                return t;
            });
        }
        network.execute(answer);
    }

    /** Waits until every answer asked so far is given (for tests). */
    public static void drain() throws InterruptedException {
        final ExecutorService current;
        synchronized (BeamMeToEngine.class) {
            current = network;
        }
        if (current != null) {
            final Object done = new Object();
            final boolean[] flag = new boolean[1];
            current.execute(() -> {
                synchronized (done) {
                    flag[0] = true;
                    done.notifyAll();
                }
            });
            synchronized (done) {
                long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
                while (!flag[0] && System.currentTimeMillis() < end) {
                    done.wait(100);
                }
            }
        }
    }

    // ---- manager

    static synchronized void putConfig(Map<String, String> settings) {
        if (settings != null) {
            config.putAll(settings);
        }
    }

    static synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    static synchronized String getConfig(String key) {
        return config.get(key);
    }

    static synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    public static synchronized String getAppVersion() {
        return appVersion;
    }

    static synchronized void setCurrentClient(String clientId) {
        currentClientId = clientId;
    }

    static synchronized void removeClient(String clientId) {
        clients.values().removeIf(c -> c.clientId != null && c.clientId.equals(clientId));
    }

    /** A push wakes the stack: each provisioned client registers again. */
    static void onPush(String payload) {
        final List<Client> provisioned = new ArrayList<>();
        synchronized (BeamMeToEngine.class) {
            pushes.add(payload);
            for (Client c : clients.values()) {
                if (c.provisioned) {
                    provisioned.add(c);
                }
            }
        }
        for (Client c : provisioned) {
            post(() -> register(c));
        }
    }

    public static synchronized List<String> getPushes() {
        return new ArrayList<>(pushes);
    }

    // ---- clients

    static synchronized Client addClient(Object javaClient, String clientId, String msisdn) {
        Client c = new Client(javaClient, clientId, msisdn);
        clients.put(javaClient, c);
        return c;
    }

    static synchronized Client client(Object javaClient) {
        return clients.get(javaClient);
    }

    static synchronized void removeClient(Object javaClient) {
        clients.remove(javaClient);
    }

    /** Provisions with the identity given, or asks for credentials when none was given. */
    static void provision(Client c) {
        post(() -> {
            changeState(c, ClientState.STATE_PROVISIONING);
            if (c.localIdentity() == null) {
                // no identity yet: the network asks for the number to verify (hA)
                changeState(c, ClientState.STATE_UNREGISTERED);
                callback(c.javaClient, "onMsisdnRequired", ClassParameter.from(int.class, 0));
                return;
            }
            c.provisioned = true;
            changeState(c, ClientState.STATE_PROVISIONED);
            callback(c.javaClient, "onProvisioningSucceeded");
        });
    }

    /** Registers a provisioned client; an unprovisioned one is refused as needing provisioning. */
    static void signIn(Client c) {
        post(() -> register(c));
    }

    private static void register(Client c) {
        if (!c.provisioned) {
            callback(c.javaClient, "onSignInFailed",
                    ClassParameter.from(int.class, RegistrationFault.REASON_REGISTER_NEED_PROVISIONING.code),
                    ClassParameter.from(String.class, "Not provisioned"),
                    ClassParameter.from(int.class, 403));
            return;
        }
        changeState(c, ClientState.STATE_REGISTERING);
        changeState(c, ClientState.STATE_REGISTERING_TRANSPORT);
        changeState(c, ClientState.STATE_REGISTERED);
        final List<Runnable> accepted;
        synchronized (BeamMeToEngine.class) {
            accepted = new ArrayList<>(subscriptions.getOrDefault(c.javaClient, new ArrayList<>()));
        }
        for (Runnable subscribed : accepted) {
            subscribed.run();
        }
    }

    static void signOut(Client c) {
        post(() -> {
            changeState(c, ClientState.STATE_UNREGISTERING);
            changeState(c, ClientState.STATE_UNREGISTERED);
        });
    }

    private static void changeState(Client c, ClientState newState) {
        final int old;
        synchronized (BeamMeToEngine.class) {
            old = c.state;
            c.state = newState.code;
        }
        callback(c.javaClient, "onClientStateChange",
                ClassParameter.from(int.class, old),
                ClassParameter.from(int.class, newState.code));
    }

    // ---- provisioning by number, one-time code and emergency address (hA)

    /** The network sends a code to the number given, then waits for it. */
    static void provisionWithNumber(Client c, String countryCode, String number) {
        post(() -> {
            // the number with its country code, unless it already starts with it
            final String code = countryCode == null ? "" : countryCode.replace("+", "");
            c.numberToVerify = number.length() > 10 && number.startsWith(code) ? "+" + number : "+" + code + number;
            callback(c.javaClient, "onOtpRequired", ClassParameter.from(int.class, 0));
        });
    }

    /**
     * The code for the number verified: the number becomes the client's identity; without an
     * emergency address the network asks for one before provisioning ends, else it provisions.
     */
    static void provisionWithCode(Client c, String code) {
        post(() -> {
            if (c.numberToVerify == null) {
                return;
            }
            c.userName = c.numberToVerify;
            changeState(c, ClientState.STATE_PROVISIONING);
            if (c.emergencyAddress == null) {
                callback(c.javaClient, "onEmergencyAddressNeeded",
                        ClassParameter.from(int.class, 0), ClassParameter.from(String.class, null));
                return;
            }
            c.provisioned = true;
            changeState(c, ClientState.STATE_PROVISIONED);
            callback(c.javaClient, "onProvisioningSucceeded");
        });
    }

    /** Keeps the address given and confirms it; a client waiting for it is then provisioned. */
    static void inputAddress(Client c, String city, String country, String houseNumber, String road, String state,
            String zip, String location) {
        post(() -> {
            c.emergencyAddress = new String[] {houseNumber, road, city, state, zip, country, location};
            callback(c.javaClient, "onChangedEmergencyAddress", addressParameters(c.emergencyAddress));
            if (!c.provisioned && c.numberToVerify != null) {
                c.provisioned = true;
                changeState(c, ClientState.STATE_PROVISIONED);
                callback(c.javaClient, "onProvisioningSucceeded");
            }
        });
    }

    /** Answers with the address kept; none kept answers an empty one. */
    static void queryAddress(Client c) {
        post(() -> callback(c.javaClient, "onQueriedEmergencyAddress", addressParameters(
                c.emergencyAddress != null ? c.emergencyAddress : new String[] {"", "", "", "", "", "", ""})));
    }

    private static ClassParameter<?>[] addressParameters(String[] address) {
        ClassParameter<?>[] parameters = new ClassParameter<?>[address.length];
        for (int i = 0; i < address.length; i++) {
            parameters[i] = ClassParameter.from(String.class, address[i]);
        }
        return parameters;
    }

    // ---- calls

    /** The TelephonyServiceCallbacks object of a client, handed over by its nativeNew. */
    static synchronized void setTelephonyCallbacks(Object javaClient, Object callbacks) {
        telephonyCallbacks.put(javaClient, callbacks);
    }

    /** The client calls go out from: the current one, else the first registered one. */
    private static synchronized Client callingClient() {
        Client first = null;
        for (Client c : clients.values()) {
            if (c.state == ClientState.STATE_REGISTERED.code) {
                if (currentClientId != null && currentClientId.equals(c.clientId)) {
                    return c;
                }
                if (first == null) {
                    first = c;
                }
            }
        }
        return first;
    }

    /** How long a called party lets a call ring before answering, by the phone's clock. */
    private static final long ANSWER_AFTER_MS = 2000;

    /**
     * Places a call to remote from a registered client: the session is made with the private
     * constructor of the session class, as the native side does; the call rings, then connects
     * when the called party answers (a call to a feature access code, '*' first, at once: the
     * application server answers it). A call ended while ringing is not answered. Without a
     * registered client no call is placed.
     */
    static Object makeCall(ClassLoader loader, String remote, String[] participants) {
        final Client c = callingClient();
        if (c == null) {
            return null;
        }
        final Call active = callOfClient(c, IndividualCallState.ACTIVE, null);
        final Call call = newCall(loader, c, remote);
        if (participants != null) {
            for (String p : participants) {
                call.participants.add(p);
            }
        }
        // the session placed is outgoing when it is handed back, as the stack's is: the call
        // screen asks for the foreground call as soon as it resumes
        synchronized (BeamMeToEngine.class) {
            call.state = IndividualCallState.OUTGOING.code;
        }
        post(() -> {
            if (active != null) {
                callState(active, IndividualCallState.ON_HOLD);
            }
            callState(call, IndividualCallState.OUTGOING);
            telephonyState(c);
            callState(call, IndividualCallState.OUTGOING_RINGING);
        });
        final Runnable answer = () -> {
            if (call.state != IndividualCallState.OUTGOING_RINGING.code) {
                return;
            }
            call.established = ShadowSystem.currentTimeMillis();
            callState(call, IndividualCallState.ACTIVE);
            if (remote != null && remote.contains(VerizonFACHelper.getRetrieveCallParkShortCode())) {
                retrieveParkedCall(call);
            }
        };
        if (remote != null && remote.substring(remote.indexOf(':') + 1).startsWith("*")) {
            post(answer);
        } else {
            // by the phone's clock: Robolectric's, which the main looper keeps
            new Handler(Looper.getMainLooper()).postDelayed(() -> post(answer), ANSWER_AFTER_MS);
        }
        return call.session;
    }

    /** The first call of a client in the given state, other than one; or null. */
    private static synchronized Call callOfClient(Client c, IndividualCallState state, Call other) {
        for (Call call : calls.values()) {
            if (call.client == c && call != other && call.state == state.code) {
                return call;
            }
        }
        return null;
    }

    private static Call newCall(ClassLoader loader, Client c, String remote) {
        final Object session;
        try {
            Class<?> sessionClass = Class.forName("com.meldevo.oblafen.mmtel.MMtelSessionImpl", true, loader);
            session = ReflectionHelpers.callConstructor(sessionClass);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        synchronized (BeamMeToEngine.class) {
            Call call = new Call("call-" + (nextCallId++), session, c, remote);
            call.lineIndex = freeLine(c);
            calls.put(call.id, call);
            return call;
        }
    }

    /** The first shared call appearance line no call of the client is on, or 0 when all are taken. */
    private static int freeLine(Client c) {
        for (int line = 1; line <= SCA_LINES; line++) {
            boolean taken = false;
            for (Call call : calls.values()) {
                if (call.client == c && call.lineIndex == line) {
                    taken = true;
                }
            }
            if (!taken) {
                return line;
            }
        }
        return 0;
    }

    static synchronized Call call(String id) {
        return id == null ? null : calls.get(id);
    }

    static synchronized Call callOfSession(Object session) {
        for (Call call : calls.values()) {
            if (call.session == session) {
                return call;
            }
        }
        // an ended call's session still reads its call (h9)
        for (Call call : endedCalls.values()) {
            if (call.session == session) {
                return call;
            }
        }
        return null;
    }

    static synchronized String[] callIds() {
        return calls.keySet().toArray(new String[0]);
    }

    /** The first call in one of the given states, or null. */
    static synchronized Object sessionInState(IndividualCallState... states) {
        for (Call call : calls.values()) {
            for (IndividualCallState s : states) {
                if (call.state == s.code) {
                    return call.session;
                }
            }
        }
        return null;
    }

    /** The calls in the given state, oldest first (h9). */
    static synchronized List<Object> sessionsInState(IndividualCallState state) {
        List<Object> sessions = new ArrayList<>();
        for (Call call : calls.values()) {
            if (call.state == state.code) {
                sessions.add(call.session);
            }
        }
        return sessions;
    }

    /** Idle without calls, ringing while a call arrives, in call otherwise. */
    static synchronized int telephonyStateCode() {
        for (Call call : calls.values()) {
            if (call.state == IndividualCallState.INCOMING.code) {
                return TelephonyState.STATE_RINGING.code;
            }
        }
        return calls.isEmpty() ? TelephonyState.STATE_IDLE.code : TelephonyState.STATE_IN_CALL.code;
    }

    /** Hold, resume: confirmed with the new state. */
    static boolean changeCall(String id, IndividualCallState newState) {
        final Call call = call(id);
        if (call == null) {
            return false;
        }
        post(() -> callState(call, newState));
        return true;
    }

    /** Ends a call: confirmed with NO_CALL, then the call is forgotten. */
    static boolean endCall(String id) {
        final Call call = call(id);
        if (call == null) {
            return false;
        }
        post(() -> {
            call.ended = ShadowSystem.currentTimeMillis();
            synchronized (BeamMeToEngine.class) {
                calls.remove(call.id);
            }
            callState(call, IndividualCallState.NO_CALL);
            telephonyState(call.client);
        });
        return true;
    }

    /** Transfers a call to target: the transfer is accepted, then the call ends here. */
    static boolean divert(String id, String target) {
        final Call call = call(id);
        if (call == null) {
            return false;
        }
        post(() -> callback(telephonyCallbacks(call.client), "onCallDivertAccepted",
                ClassParameter.from(String.class, call.remote),
                ClassParameter.from(String.class, call.id),
                ClassParameter.from(String.class, target)));
        return endCall(id);
    }

    /** Merges two calls into a conference call that holds both remotes; the two calls end. */
    static Object merge(ClassLoader loader, String idOne, String idTwo) {
        final Call one = call(idOne);
        final Call two = call(idTwo);
        if (one == null || two == null) {
            return null;
        }
        final Call conference = newCall(loader, one.client, one.remote);
        conference.participants.add(one.remote);
        conference.participants.add(two.remote);
        endCall(idOne);
        endCall(idTwo);
        post(() -> {
            conference.established = ShadowSystem.currentTimeMillis();
            callState(conference, IndividualCallState.ACTIVE);
            telephonyState(conference.client);
        });
        return conference.session;
    }

    // ---- Broadworks application server

    /**
     * A service of a client subscribes to the application server: each time the client is
     * registered, the server accepts the subscription (answered on the engine's thread).
     */
    static synchronized void subscribe(Object javaClient, Runnable onAccepted) {
        subscriptions.computeIfAbsent(javaClient, k -> new ArrayList<>()).add(onAccepted);
    }

    /** The shared call appearance object of a client, handed over by its nativeNew (null: released). */
    static synchronized void setSca(Object javaClient, Object sca) {
        if (sca == null) {
            scas.remove(javaClient);
        } else {
            scas.put(javaClient, sca);
        }
    }

    /** The call park object of a client, handed over by its nativeNew (null: released). */
    static synchronized void setCallPark(Object javaClient, Object callPark) {
        if (callPark == null) {
            callParks.remove(javaClient);
        } else {
            callParks.put(javaClient, callPark);
        }
    }

    /** The shared call appearance line a call is on, or -1. */
    static synchronized int lineIndex(String sessionId) {
        Call call = call(sessionId);
        return call == null || call.lineIndex == 0 ? -1 : call.lineIndex;
    }

    private static int appearanceState(int callState) {
        switch (IndividualCallState.valueOf(callState)) {
            case INCOMING:
                return IBroadworksScaLine.APPEARANCE_ALERTING;
            case OUTGOING:
            case OUTGOING_RINGING:
            case EARLY_MEDIA:
            case PENDING:
                return IBroadworksScaLine.APPEARANCE_PROGRESSING;
            case ON_HOLD:
            case HOLDING:
                return IBroadworksScaLine.APPEARANCE_HELD;
            case NO_CALL:
                return IBroadworksScaLine.APPEARANCE_IDLE;
            default:
                return IBroadworksScaLine.APPEARANCE_ACTIVE;
        }
    }

    /**
     * Notifies the shared call appearance subscription of a registered client: one line for each
     * of its calls, with the remote and the appearance of the call.
     */
    static void notifySca(Object javaClient) {
        final Object sca;
        final ISharedCallAppearance appearance = new ISharedCallAppearance();
        synchronized (BeamMeToEngine.class) {
            final Client c = clients.get(javaClient);
            sca = scas.get(javaClient);
            if (c == null || sca == null || c.state != ClientState.STATE_REGISTERED.code) {
                return;
            }
            final List<IBroadworksScaLine> lines = new ArrayList<>();
            for (Call call : calls.values()) {
                if (call.client == c && call.lineIndex > 0) {
                    IBroadworksScaLine line = new IBroadworksScaLine();
                    line.lineIndex = call.lineIndex;
                    line.uri = call.remote;
                    line.appearanceState = appearanceState(call.state);
                    lines.add(line);
                }
            }
            appearance.lines = lines.toArray(new IBroadworksScaLine[0]);
        }
        callback(sca, "onScaChanged", ClassParameter.from(ISharedCallAppearance.class, appearance));
    }

    /** Notifies the call park subscription of a registered client of the calls parked on its line. */
    static void notifyCallPark(Object javaClient) {
        final Object callPark;
        final ICallParkAppearance appearance = new ICallParkAppearance();
        synchronized (BeamMeToEngine.class) {
            final Client c = clients.get(javaClient);
            callPark = callParks.get(javaClient);
            if (c == null || callPark == null || c.state != ClientState.STATE_REGISTERED.code) {
                return;
            }
            final List<IBroadworksCallParkLine> lines = new ArrayList<>();
            for (Call call : parkedCalls.getOrDefault(javaClient, new ArrayList<>())) {
                IBroadworksCallParkLine line = new IBroadworksCallParkLine();
                line.uri = escape(call.remote);
                lines.add(line);
            }
            appearance.lines = lines.toArray(new IBroadworksCallParkLine[0]);
        }
        callback(callPark, "onCallParkNotify", ClassParameter.from(ICallParkAppearance.class, appearance));
    }

    /** The server sends the dial characters of a URI escaped. */
    private static String escape(String uri) {
        if (uri == null) {
            return null;
        }
        return uri.replace("#", "%23").replace("*", "%2A").replace("+", "%2B")
                .replace(",", "%2C").replace(";", "%3B");
    }

    /**
     * A DTMF digit sent on a call is kept; '#' sent on a call to the call park code parks the
     * held call of the client, on the line named by the digits sent before it.
     */
    static void dtmf(Call call, int code) {
        final DTMFKey key = DTMFKey.valueOf(code);
        if (key == null) {
            return;
        }
        final String digits;
        synchronized (call.dtmf) {
            if (key != DTMFKey.DTMF_KEY_P) {
                call.dtmf.append(key.character);
                return;
            }
            digits = call.dtmf.toString();
            call.dtmf.setLength(0);
        }
        if (call.remote != null && call.remote.contains(VerizonFACHelper.getCallParkShortCode())) {
            post(() -> park(call, digits));
        }
    }

    /** The client parked on: the caller itself for no digits, else the one whose number ends with them. */
    private static synchronized Client parkingLine(Client caller, String digits) {
        if (digits.length() == 0) {
            return caller;
        }
        for (Client c : clients.values()) {
            String user = c.user();
            if (user != null && user.replaceAll("[^0-9]", "").endsWith(digits)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Parks the held call of the park call's client on a line: the held call and the park call
     * leave the client, and the line's call park subscription is notified. An unknown line, or
     * no held call, parks nothing.
     */
    private static void park(Call parkCall, String digits) {
        final Call parked;
        final Client line;
        synchronized (BeamMeToEngine.class) {
            line = parkingLine(parkCall.client, digits);
            parked = callOfClient(parkCall.client, IndividualCallState.ON_HOLD, parkCall);
            if (line == null || parked == null || parkCall.state != IndividualCallState.ACTIVE.code) {
                return;
            }
            calls.remove(parked.id);
            parkedCalls.computeIfAbsent(line.javaClient, k -> new ArrayList<>()).add(parked);
        }
        parked.ended = ShadowSystem.currentTimeMillis();
        callState(parked, IndividualCallState.NO_CALL);
        endCall(parkCall.id);
        post(() -> notifyCallPark(line.javaClient));
    }

    /**
     * A call to the retrieve code followed by a number (none: the caller's own) takes the first
     * call parked on that line; the line's call park subscription is notified.
     */
    private static void retrieveParkedCall(Call call) {
        final String code = VerizonFACHelper.getRetrieveCallParkShortCode();
        String user = call.remote.substring(call.remote.indexOf(code) + code.length());
        user = user.split("[@;]")[0].replaceAll("[^0-9]", "");
        final Client line;
        synchronized (BeamMeToEngine.class) {
            line = parkingLine(call.client, user);
            List<Call> parked = line == null ? null : parkedCalls.get(line.javaClient);
            if (parked == null || parked.isEmpty()) {
                return;
            }
            parked.remove(0);
        }
        notifyCallPark(line.javaClient);
    }

    /** Keeps the forwarding a features object writes: {status "1"/"0", target}, by forwarding type. */
    static synchronized void setForward(Object features, String type, boolean active, String forwardTo) {
        forwards.computeIfAbsent(features, f -> new HashMap<>())
                .put(type, new String[] {active ? "1" : "0", forwardTo});
    }

    /** Reads back forwardStatus or forwardTo of a forwarding type written before; else null. */
    static synchronized String getForwardProperty(Object features, String type, String property) {
        Map<String, String[]> byType = forwards.get(features);
        String[] forward = byType == null ? null : byType.get(type);
        if (forward == null) {
            return null;
        }
        if ("forwardStatus".equals(property)) {
            return forward[0];
        }
        if ("forwardTo".equals(property)) {
            return forward[1];
        }
        return null;
    }

    private static synchronized Object telephonyCallbacks(Client c) {
        return telephonyCallbacks.get(c.javaClient);
    }

    private static void callState(Call call, IndividualCallState newState) {
        synchronized (BeamMeToEngine.class) {
            call.state = newState.code;
        }
        callback(telephonyCallbacks(call.client), "onTelephonyCallStateChanged",
                ClassParameter.from(String.class, call.remote),
                ClassParameter.from(String.class, call.id),
                ClassParameter.from(int.class, newState.code));
        if (newState == IndividualCallState.NO_CALL) {
            // the session hears its end at once; the application server's NOTIFY of the freed
            // line reaches the client a moment later, as over the network (h9)
            callManagerState();
            announce(call, newState);
            post(() -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                notifySca(call.client.javaClient);
            });
            return;
        }
        notifySca(call.client.javaClient);
        callManagerState();
        announce(call, newState);
    }

    // ---- the session's own callbacks: established, ended (h9)

    /**
     * Announces a call's media when it first becomes active (audio, and video when offered with
     * it), and its end when it is gone: missed when it came in and was never answered. An ended
     * call's session stays reachable by its id, as the stack keeps it until the app is told.
     */
    private static void announce(Call call, IndividualCallState newState) {
        if (newState == IndividualCallState.ACTIVE && !call.announced) {
            call.announced = true;
            callback(telephonyCallbacks(call.client), "onCallEstablished",
                    ClassParameter.from(String.class, call.remote),
                    ClassParameter.from(String.class, call.id),
                    ClassParameter.from(int.class, CallMediaType.MEDIA_SEND_RECEIVE.code),
                    ClassParameter.from(int.class, call.video ? CallMediaType.MEDIA_SEND_RECEIVE.code : CallMediaType.MEDIA_NONE.code));
        } else if (newState == IndividualCallState.NO_CALL) {
            synchronized (BeamMeToEngine.class) {
                endedCalls.put(call.id, call);
            }
            EndReason reason = call.endedByRemote ? (call.announced ? EndReason.RemoteEnded : EndReason.RemoteCanceled)
                    : call.announced ? EndReason.LocalEnded : call.incoming ? EndReason.Declined : EndReason.LocalCanceled;
            callback(telephonyCallbacks(call.client), "onCallEnded",
                    ClassParameter.from(String.class, call.remote),
                    ClassParameter.from(String.class, call.id),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(boolean.class, call.incoming && !call.announced && !call.declined),
                    ClassParameter.from(int.class, reason.code),
                    ClassParameter.from(String.class, null));
        }
    }

    // ---- answering and declining a call from the network (h9)

    /**
     * Answers a ringing call (the given one, else the first): the client's active call is held, or
     * ended when asked, then the call connects. False without such a call.
     */
    static boolean answerCall(String id, boolean terminateExisting) {
        final Call call = ringingCall(id);
        if (call == null) {
            return false;
        }
        final Call active = callOfClient(call.client, IndividualCallState.ACTIVE, call);
        if (active != null) {
            if (terminateExisting) {
                endCall(active.id);
            } else {
                changeCall(active.id, IndividualCallState.ON_HOLD);
            }
        }
        // the call answered is active when the answer returns, as on a network: the call screen
        // asks for the foreground call as soon as it resumes
        synchronized (BeamMeToEngine.class) {
            call.established = ShadowSystem.currentTimeMillis();
            call.state = IndividualCallState.ACTIVE.code;
        }
        post(() -> {
            callState(call, IndividualCallState.ACTIVE);
            telephonyState(call.client);
        });
        return true;
    }

    /** Declines a ringing call (the given one, else the first): it ends, not as a missed call. */
    static boolean declineCall(String id) {
        final Call call = ringingCall(id);
        if (call == null) {
            return false;
        }
        call.declined = true;
        return endCall(call.id);
    }

    /** The remote party hangs up (a call that was ringing here is then missed). */
    public static boolean remoteEnd(String id) {
        final Call call = call(id);
        if (call == null) {
            return false;
        }
        call.endedByRemote = true;
        return endCall(id);
    }

    private static synchronized Call ringingCall(String id) {
        for (Call call : calls.values()) {
            if ((id == null || id.equals(call.id)) && call.state == IndividualCallState.INCOMING.code) {
                return call;
            }
        }
        return null;
    }

    /** A call that has ended, by its id; or null. */
    static synchronized Call endedCall(String id) {
        return id == null ? null : endedCalls.get(id);
    }

    // ---- the media layer's call manager state (h9)

    private static int callManagerState = -1;

    /**
     * Tells the audio side the call manager state when it changes, as the native media layer does:
     * active with an active call, else outgoing, incoming, on hold, or no call.
     */
    private static void callManagerState() {
        final int old;
        final int now;
        synchronized (BeamMeToEngine.class) {
            // CallManagerState codes, by precedence: ACTIVE 3, OUTGOING 2, INCOMING 1, HOLD 4, NO_CALL 0
            final int[] byPrecedence = {0, 4, 1, 2, 3};
            int rank = 0;
            for (Call call : calls.values()) {
                IndividualCallState s = IndividualCallState.valueOf(call.state);
                int r = s == IndividualCallState.ACTIVE ? 4
                        : s == IndividualCallState.OUTGOING || s == IndividualCallState.OUTGOING_RINGING
                                || s == IndividualCallState.EARLY_MEDIA || s == IndividualCallState.PENDING ? 3
                        : s == IndividualCallState.INCOMING ? 2
                        : s == IndividualCallState.ON_HOLD || s == IndividualCallState.HOLDING ? 1 : 0;
                rank = Math.max(rank, r);
            }
            old = callManagerState;
            now = byPrecedence[rank];
            callManagerState = now;
        }
        if (old != now) {
            try {
                Class<?> audio = Class.forName("com.meldevo.ndk.sal.opensl.OpenSLWaveAudio", true,
                        BeamMeToEngine.class.getClassLoader());
                ReflectionHelpers.callStaticMethod(audio, "onCallManagerStateChanged",
                        ClassParameter.from(int.class, old), ClassParameter.from(int.class, now));
            } catch (Throwable t) {
                System.err.println("BeamMeTo-standin: onCallManagerStateChanged: " + t);
            }
        }
    }

    private static void telephonyState(Client c) {
        callback(telephonyCallbacks(c), "onTelephonyStateChanged",
                ClassParameter.from(int.class, telephonyStateCode()));
    }

    /** Calls a method the Java side declares for the native side. */
    static void callback(Object target, String method, ClassParameter<?>... args) {
        if (target == null) {
            return;
        }
        try {
            ReflectionHelpers.callInstanceMethod(target, method, args);
        } catch (Throwable t) {
            // the native side drops what its callback throws
            System.err.println("BeamMeTo-standin: " + method + ": " + t);
            t.printStackTrace();
        }
    }

    // ---- Calls from the network (h67)

    /**
     * A call from remote reaches the registered client, as the network offers one: the session is
     * made as for a placed call, announced, and rings until it is answered or ended. Without a
     * registered client nothing arrives. Returns the call's id, or null.
     */
    public static String incomingCall(final String remote) {
        final Client c = callingClient();
        if (c == null) {
            return null;
        }
        final Call call = newCall(BeamMeToEngine.class.getClassLoader(), c, remote);
        call.incoming = true;
        post(() -> {
            callback(telephonyCallbacks(c), "onCallIncoming",
                    ClassParameter.from(String.class, remote),
                    ClassParameter.from(String.class, call.id));
            callState(call, IndividualCallState.INCOMING);
            telephonyState(c);
        });
        return call.id;
    }

    // ---- Video on a call (hC3)

    /**
     * A video offer on a call is accepted as offered, as a network that accepts each request
     * would: the call's video goes the way asked and the session hears it (onVideoStateUpdated,
     * which settles the offer it sent). False without such a call.
     */
    static boolean offerVideo(String id, int direction) {
        final Call call = call(id);
        if (call == null) {
            return false;
        }
        post(() -> {
            synchronized (BeamMeToEngine.class) {
                call.videoMedia = direction;
            }
            callback(call.session, "onVideoStateUpdated");
        });
        return true;
    }

    /**
     * A call placed with video: placed as any call, and the network takes the video as offered,
     * so the call connects with it (hC3).
     */
    static synchronized Object makeVideoCall(ClassLoader loader, String remote, int direction) {
        // the engine thread waits on this lock before the call's first state, so it sees the video
        Object session = makeCall(loader, remote, null);
        Call call = callOfSession(session);
        if (call != null) {
            call.video = true;
            call.videoMedia = direction;
        }
        return session;
    }

    // ---- the messaging (ASP) token (hP)

    /**
     * The network's token service: a provisioned client asking for its messaging token gets one,
     * issued once for its identity and kept (onAspTokenResponse); an unprovisioned client is
     * refused (onAspTokenResponseFail, 403).
     */
    static void aspToken(Client c) {
        post(() -> {
            if (!c.provisioned || c.localIdentity() == null) {
                callback(c.javaClient, "onAspTokenResponseFail", ClassParameter.from(int.class, 403),
                        ClassParameter.from(String.class, "403"), ClassParameter.from(String.class, null),
                        ClassParameter.from(String.class, "Not provisioned"));
                return;
            }
            synchronized (BeamMeToEngine.class) {
                if (c.aspToken == null) {
                    c.aspToken = java.util.UUID.randomUUID().toString();
                }
            }
            callback(c.javaClient, "onAspTokenResponse", ClassParameter.from(String.class, c.aspToken));
        });
    }
}
