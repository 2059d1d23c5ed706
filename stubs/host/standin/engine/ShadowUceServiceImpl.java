package standin.engine;

import com.meldevo.ndk.client.NumberFormatter;
import com.meldevo.ndk.rcs.UceService;
import com.meldevo.ndk.sip.Factory;
import com.meldevo.ndk.sip.SipUri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native side of com.meldevo.ndk.rcs.impl.UceServiceImpl in libBeamMeTo: a
 * capability query for an address is taken as pending, then answered through onCapsReceived and
 * kept in the cache that getCachedCaps reads. The network answers from what each subscriber's
 * device registered ({@link Subscribers}); a number it doesn't serve answers with no capabilities
 * (CAPS_NOT_RCS), and an address never queried has no cache entry. Discovery (at sign-in, and again
 * when the address book changes) queries each number the Java side lists (onGetContactsUris) and
 * reports the ones whose capabilities changed (onCapsChanged). The client itself registered voice,
 * and video once the device's camera gave the engine its resolution (Device.MaxResolution). The
 * other native methods keep Robolectric's default answers.
 */
@Implements(className = "com.meldevo.ndk.rcs.impl.UceServiceImpl", isInAndroidSdk = false)
public class ShadowUceServiceImpl {

    private static final int QUERY_PENDING = 2;
    private static final int CAPS_VALID = 2;
    private static final int CAPS_NOT_RCS = 4;

    /** The engine formats each address book number as the network routes it. */
    private static final NumberFormatter FORMATTER = new NumberFormatter() {
        @Override
        public SipUri formatUriFromPhoneNumber(String phoneNumber) {
            return Factory.newSipUri("tel:+" + Subscribers.number(phoneNumber));
        }
    };

    @RealObject
    private Object realObject;

    /** The answers received, by number: the capabilities (-1: not served) and the time received. */
    private final Map<String, long[]> answered = new HashMap<>();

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
            answer(remote);
            BeamMeToEngine.callback(service, "onCapsReceived",
                    ClassParameter.from(SipUri.class, remote),
                    ClassParameter.from(boolean.class, true));
        });
        return QUERY_PENDING;
    }

    @Implementation
    protected void nativeStartDiscovery() {
        discover();
    }

    @Implementation
    protected void nativeOnBuddiesModified() {
        discover();
    }

    private void discover() {
        final Object service = realObject;
        BeamMeToEngine.post(() -> {
            UceService.Contacts contacts = ReflectionHelpers.callInstanceMethod(service, "onGetContactsUris",
                    ClassParameter.from(NumberFormatter.class, FORMATTER));
            for (UceService.Contact contact : contacts.info) {
                Long served = Subscribers.caps(contact.uri.getUri());
                long caps = served == null ? 0 : served;
                long previous = answer(contact.uri);
                if (caps != previous) {
                    BeamMeToEngine.callback(service, "onCapsChanged",
                            ClassParameter.from(SipUri.class, contact.uri),
                            ClassParameter.from(long.class, caps),
                            ClassParameter.from(long.class, previous),
                            ClassParameter.from(String[].class, new String[0]));
                }
            }
        });
    }

    /**
     * Keeps the network's answer for an address: its capabilities (-1: a number not served) and
     * the time received. Returns the capabilities answered before (none: 0).
     */
    private long answer(SipUri remote) {
        Long caps = Subscribers.caps(remote.getUri());
        long[] before;
        synchronized (answered) {
            before = answered.put(Subscribers.number(remote.getUri()),
                    new long[] {caps == null ? -1 : caps, ShadowSystem.currentTimeMillis()});
        }
        return before == null ? 0 : Math.max(before[0], 0);
    }

    @Implementation
    protected UceService.CachedCaps nativeGetOwnCaps() {
        long caps = Subscribers.VOICE | (BeamMeToEngine.getConfig("Device.MaxResolution") != null ? Subscribers.VIDEO : 0);
        return ReflectionHelpers.callInstanceMethod(realObject, "newCachedCaps",
                ClassParameter.from(int.class, CAPS_VALID),
                ClassParameter.from(SipUri.class, null),
                ClassParameter.from(long.class, caps),
                ClassParameter.from(String[].class, new String[0]),
                ClassParameter.from(long.class, 0L),
                ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, null));
    }

    @Implementation
    protected UceService.CachedCaps nativeGetCachedCaps(SipUri remote) {
        final long[] received;
        synchronized (answered) {
            received = remote == null ? null : answered.get(Subscribers.number(remote.getUri()));
        }
        if (received == null) {
            return null;
        }
        return ReflectionHelpers.callInstanceMethod(realObject, "newCachedCaps",
                ClassParameter.from(int.class, received[0] < 0 ? CAPS_NOT_RCS : CAPS_VALID),
                ClassParameter.from(SipUri.class, remote),
                ClassParameter.from(long.class, Math.max(received[0], 0)),
                ClassParameter.from(String[].class, new String[0]),
                ClassParameter.from(long.class, received[1]),
                ClassParameter.from(String.class, remote.getUserName()),
                ClassParameter.from(String.class, null));
    }
}
