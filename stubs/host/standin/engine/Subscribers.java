package standin.engine;

import com.meldevo.ndk.rcs.Constants.Capability;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the engine stand-in ({@link BeamMeToEngine}) for libBeamMeTo: the network's other
 * subscribers and the services their devices registered (voice, and video when the device
 * registered it), which a test places on the network with {@link #register}; capability queries
 * are answered from them (ShadowUceServiceImpl). Numbers are compared as the network routes them:
 * their digits, a 10-digit number with the country code 1.
 */
public final class Subscribers {

    static final long VOICE = Capability.CAP_VOLTE_VOICE_CAPABILITY.code | Capability.CAP_VOLTE_VOICE_AVAILABILITY.code;
    static final long VIDEO = Capability.CAP_VOLTE_VIDEO_CAPABILITY.code | Capability.CAP_VOLTE_VIDEO_AVAILABILITY.code;

    /** The registered subscribers: their capability bits, by number. */
    private static final Map<String, Long> registered = new HashMap<>();

    private Subscribers() {
    }

    static synchronized void reset() {
        registered.clear();
    }

    /** A subscriber whose device registered voice, and video when asked, on the network. */
    public static synchronized void register(String number, boolean video) {
        registered.put(number(number), video ? VOICE | VIDEO : VOICE);
    }

    /** The capabilities a number's device registered, or null for a number the network doesn't serve. */
    static synchronized Long caps(String uriOrNumber) {
        return registered.get(number(uriOrNumber));
    }

    /** The number of a URI's user part or of a dialled number: its digits, 1 before a 10-digit one. */
    static String number(String uriOrNumber) {
        String user = uriOrNumber.substring(uriOrNumber.indexOf(':') + 1).split("[@;]")[0];
        String digits = user.replaceAll("[^0-9]", "");
        return digits.length() == 10 ? "1" + digits : digits;
    }
}
