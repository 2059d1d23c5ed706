package standin.engine;

import com.meldevo.ndk.rcs.UceService;
import com.meldevo.ndk.sip.SipUri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native side of com.meldevo.ndk.rcs.impl.UceServiceImpl in libBeamMeTo: a
 * capability query for an address is taken as pending, then answered through onCapsReceived and
 * kept in the cache that getCachedCaps reads. The network knows only the capabilities a client of
 * this engine published, and the Java side hands over none: so every address answers with no
 * capabilities (CAPS_NOT_RCS), and an address never queried has no cache entry. The other native
 * methods keep Robolectric's default answers.
 */
@Implements(className = "com.meldevo.ndk.rcs.impl.UceServiceImpl", isInAndroidSdk = false)
public class ShadowUceServiceImpl {

    private static final int QUERY_PENDING = 2;
    private static final int CAPS_VALID = 2;
    private static final int CAPS_NOT_RCS = 4;

    @RealObject
    private Object realObject;

    /** The answers received, by address: the time each was received. */
    private final Map<String, Long> answered = new HashMap<>();

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew(long nativeSipClient) {
    }

    @Implementation
    protected int nativeFetchCaps(SipUri remote, int flags) {
        final Object service = realObject;
        BeamMeToEngine.post(() -> {
            synchronized (answered) {
                answered.put(remote.getUri(), System.currentTimeMillis());
            }
            BeamMeToEngine.callback(service, "onCapsReceived",
                    ClassParameter.from(SipUri.class, remote),
                    ClassParameter.from(boolean.class, true));
        });
        return QUERY_PENDING;
    }

    /** The client's own capabilities: it published none to this engine (h9). */
    @Implementation
    protected UceService.CachedCaps nativeGetOwnCaps() {
        return ReflectionHelpers.callInstanceMethod(realObject, "newCachedCaps",
                ClassParameter.from(int.class, CAPS_VALID),
                ClassParameter.from(SipUri.class, null),
                ClassParameter.from(long.class, 0L),
                ClassParameter.from(String[].class, new String[0]),
                ClassParameter.from(long.class, 0L),
                ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, null));
    }

    @Implementation
    protected UceService.CachedCaps nativeGetCachedCaps(SipUri remote) {
        final Long received;
        synchronized (answered) {
            received = remote == null ? null : answered.get(remote.getUri());
        }
        if (received == null) {
            return null;
        }
        return ReflectionHelpers.callInstanceMethod(realObject, "newCachedCaps",
                ClassParameter.from(int.class, CAPS_NOT_RCS),
                ClassParameter.from(SipUri.class, remote),
                ClassParameter.from(long.class, 0L),
                ClassParameter.from(String[].class, new String[0]),
                ClassParameter.from(long.class, received),
                ClassParameter.from(String.class, remote.getUserName()),
                ClassParameter.from(String.class, null));
    }
}
