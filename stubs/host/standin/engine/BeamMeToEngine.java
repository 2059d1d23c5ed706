package standin.engine;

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

import oblafen.ClientState;
import oblafen.ProvisioningFault;
import oblafen.RegistrationFault;
import oblafen.telephony.IndividualCallState;
import oblafen.telephony.TelephonyState;

/**
 * Stands in for the native engine libBeamMeTo, which cannot be had: a plain engine behind the
 * shadows of this package. It keeps what the Java side hands it (settings, clients, identities)
 * and answers through the callbacks that the Java side declares for the native side, on its own
 * thread as the native stack does, the way a network that accepts each request would: a client
 * provisions with the identity it was given, then registers; a push refreshes the registration;
 * a call placed rings then connects, and hold, resume, mute, DTMF, transfer, merge and end are
 * confirmed; the Broadworks subscriptions of a client are accepted when it registers, and a call
 * forwarding written is read back.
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
        boolean muted;
        long created;
        long established;
        long ended;

        Call(String id, Object session, Client client, String remote) {
            this.id = id;
            this.session = session;
            this.client = client;
            this.remote = remote;
            this.created = System.currentTimeMillis();
        }
    }

    private static final Map<String, String> config = new HashMap<>();
    private static final Map<Object, Object> telephonyCallbacks = new HashMap<>();
    private static final Map<String, Call> calls = new LinkedHashMap<>();
    private static int nextCallId = 1;
    private static final Map<Object, Client> clients = new LinkedHashMap<>();
    private static final List<String> pushes = new ArrayList<>();
    private static final Map<Object, Map<String, String[]>> forwards = new HashMap<>();
    private static final Map<Object, List<Runnable>> subscriptions = new HashMap<>();
    private static String appVersion;
    private static String currentClientId;
    private static ExecutorService network;

    private BeamMeToEngine() {
    }

    /** Forgets everything between tests. */
    public static synchronized void reset() {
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
        nextCallId = 1;
        appVersion = null;
        currentClientId = null;
    }

    /** Answers later, on the engine's own thread, in the order asked. */
    static synchronized void post(Runnable answer) {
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
                changeState(c, ClientState.STATE_UNREGISTERED);
                callback(c.javaClient, "onProvisioningFailed",
                        ClassParameter.from(int.class, ProvisioningFault.PROV_CREDENTIAL_NEEDED.code),
                        ClassParameter.from(String.class, null),
                        ClassParameter.from(String.class, null),
                        ClassParameter.from(int.class, -1));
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

    /**
     * Places a call to remote from a registered client: the session is made with the private
     * constructor of the session class, as the native side does; the call rings, then connects.
     * Without a registered client no call is placed.
     */
    static Object makeCall(ClassLoader loader, String remote, String[] participants) {
        final Client c = callingClient();
        if (c == null) {
            return null;
        }
        final Call call = newCall(loader, c, remote);
        if (participants != null) {
            for (String p : participants) {
                call.participants.add(p);
            }
        }
        post(() -> {
            callState(call, IndividualCallState.OUTGOING);
            telephonyState(c);
            callState(call, IndividualCallState.OUTGOING_RINGING);
            call.established = System.currentTimeMillis();
            callState(call, IndividualCallState.ACTIVE);
        });
        return call.session;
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
            calls.put(call.id, call);
            return call;
        }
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

    /** Idle without calls, in call with any. */
    static synchronized int telephonyStateCode() {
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
            call.ended = System.currentTimeMillis();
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
            conference.established = System.currentTimeMillis();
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
}
