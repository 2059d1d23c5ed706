package standin.engine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the engine stand-in ({@link BeamMeToEngine}) for libBeamMeTo: the devices registered on
 * the account, as the provisioning server lists them (the PRID list). The client's own device is
 * listed with the name it was given (nativeSetDeviceName); the others are the account's other
 * registrations, which a test places on the network with {@link #addDevice}. A removal asked for
 * is accepted and reported back with the private user id removed. (h11)
 */
public final class AccountDevices {

    /** Other devices of the account: {PRID, DevId, DevName}. */
    private static final List<String[]> others = new ArrayList<>();
    private static final Map<Object, String> names = new HashMap<>();

    private AccountDevices() {
    }

    static synchronized void reset() {
        others.clear();
        names.clear();
    }

    /** Another device registered on the account, as the network knows it. */
    public static synchronized void addDevice(String prid, String devId, String devName) {
        others.add(new String[] {prid, devId, devName});
    }

    /** The PRIDs of the account's other devices still registered. */
    public static synchronized List<String> otherPrids() {
        List<String> prids = new ArrayList<>();
        for (String[] device : others) {
            prids.add(device[0]);
        }
        return prids;
    }

    static synchronized void setDeviceName(Object javaClient, String name) {
        names.put(javaClient, name);
    }

    /** The name the client's device was given, read back (hA). */
    static synchronized String deviceName(Object javaClient) {
        return names.get(javaClient);
    }

    /** The client's own private user id: its user at its domain. */
    static String ownPrid(BeamMeToEngine.Client c) {
        String user = c.user();
        if (user == null || user.length() == 0) {
            return null;
        }
        return c.domain == null || c.domain.length() == 0 ? user : user + "@" + c.domain;
    }

    static void requestList(final BeamMeToEngine.Client c) {
        final JSONArray list = new JSONArray();
        try {
            synchronized (AccountDevices.class) {
                list.put(device(ownPrid(c), "own-device", names.get(c.javaClient)));
                for (String[] other : others) {
                    list.put(device(other[0], other[1], other[2]));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        BeamMeToEngine.post(() -> BeamMeToEngine.callback(c.javaClient, "onPridResponse",
                ClassParameter.from(String.class, list.toString())));
    }

    static void remove(final BeamMeToEngine.Client c, final String prid) {
        synchronized (AccountDevices.class) {
            others.removeIf(device -> device[0].equals(prid));
        }
        final JSONArray removed = new JSONArray();
        try {
            removed.put(new JSONObject().put("privateUserId", prid));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        BeamMeToEngine.post(() -> BeamMeToEngine.callback(c.javaClient, "onRemovePridResponse",
                ClassParameter.from(String.class, removed.toString())));
    }

    private static JSONObject device(String prid, String devId, String devName) throws JSONException {
        return new JSONObject().put("PRID", prid).put("DevId", devId).put("DevName", devName == null ? "" : devName);
    }
}
