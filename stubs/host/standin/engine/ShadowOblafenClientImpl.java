package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native side of com.meldevo.oblafen.OblafenClientImpl in libBeamMeTo: the
 * client's number, domain, proxy, identity and display name are kept by {@link BeamMeToEngine},
 * which answers provisioning and sign-in through the client's callbacks (onClientStateChange,
 * onProvisioningSucceeded, onProvisioningFailed, onSignInFailed). The other native methods keep
 * Robolectric's default answers.
 */
@Implements(className = "com.meldevo.oblafen.OblafenClientImpl", isInAndroidSdk = false)
public class ShadowOblafenClientImpl {

    @RealObject
    private Object realObject;

    private BeamMeToEngine.Client client() {
        BeamMeToEngine.Client c = BeamMeToEngine.client(realObject);
        if (c == null) {
            // a client the engine was not told about has no number
            c = BeamMeToEngine.addClient(realObject, null, "");
        }
        return c;
    }

    @Implementation
    protected static boolean nativeInit() {
        return true;
    }

    @Implementation
    protected void nativeNew(long oblafenPointer, String phoneNumber, String clientId) {
        BeamMeToEngine.addClient(realObject, clientId, phoneNumber);
    }

    @Implementation
    protected void nativeInitClient(String domain, String domainPort, String proxy) {
        BeamMeToEngine.Client c = client();
        c.domain = domain;
        c.proxy = proxy;
    }

    @Implementation
    protected synchronized void nativeDelete() {
        BeamMeToEngine.removeClient(realObject);
    }

    @Implementation
    protected static void nativeSetConfig(String varName, String value) {
        BeamMeToEngine.setConfig(varName, value);
    }

    @Implementation
    protected static String nativeGetConfig(String varName) {
        return BeamMeToEngine.getConfig(varName);
    }

    @Implementation
    protected int nativeGetConnectionState() {
        return client().state;
    }

    @Implementation
    protected void nativeSetUserIdentity(String userName, String password, String userDomain) {
        BeamMeToEngine.Client c = client();
        c.userName = userName;
        c.password = password;
        c.userDomain = userDomain;
    }

    @Implementation
    protected void nativeProvisioning() {
        BeamMeToEngine.provision(client());
    }

    @Implementation
    protected void nativeInputCredentials(String subscriber, String credential, String phoneNumber) {
        BeamMeToEngine.Client c = client();
        c.userName = subscriber;
        c.password = credential;
        BeamMeToEngine.provision(c);
    }

    @Implementation
    protected boolean nativeIsProvisioned() {
        return client().provisioned;
    }

    @Implementation
    protected String nativeGetLocalIdentity() {
        return client().localIdentity();
    }

    @Implementation
    protected String[] nativeGetLocalIdentities() {
        String identity = client().localIdentity();
        return identity == null ? new String[0] : new String[] {identity};
    }

    @Implementation
    protected boolean nativeIsLocalIdentity(String uri) {
        String identity = client().localIdentity();
        return identity != null && identity.equals(uri);
    }

    @Implementation
    protected String nativeGetOwnUserId() {
        return client().user();
    }

    @Implementation
    protected String nativeGetDisplayName() {
        return client().displayName;
    }

    @Implementation
    protected void nativeSetDisplayName(String displayName) {
        client().displayName = displayName;
    }

    @Implementation
    protected void signInNative() {
        BeamMeToEngine.signIn(client());
    }

    @Implementation
    protected void signOutNative() {
        BeamMeToEngine.signOut(client());
    }
}
