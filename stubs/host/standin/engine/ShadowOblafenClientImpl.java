package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native side of com.meldevo.oblafen.OblafenClientImpl in libBeamMeTo: the
 * client's number, domain, proxy, identity and display name are kept by {@link BeamMeToEngine},
 * which answers provisioning and sign-in through the client's callbacks (onClientStateChange,
 * onProvisioningSucceeded, onProvisioningFailed, onSignInFailed; without an identity onMsisdnRequired,
 * onOtpRequired, onEmergencyAddressNeeded and the emergency address answers; the messaging token,
 * onAspTokenResponse). The other native methods keep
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

    /** The client's messaging (ASP) token, asked of the network (hP). */
    @Implementation
    protected void nativeGetAspToken() {
        BeamMeToEngine.aspToken(client());
    }

    @Implementation
    protected void nativeInputCredentials(String subscriber, String credential, String phoneNumber) {
        BeamMeToEngine.Client c = client();
        c.userName = subscriber;
        c.password = credential;
        BeamMeToEngine.provision(c);
    }

    @Implementation
    protected void nativeProvisionWithPhoneNumber(String countryCode, String phoneNumber) {
        BeamMeToEngine.provisionWithNumber(client(), countryCode, phoneNumber);
    }

    @Implementation
    protected void nativeProvisionWithSMSCode(String otp) {
        BeamMeToEngine.provisionWithCode(client(), otp);
    }

    @Implementation
    protected void nativeOnInputAddress(String city, String country, String houseNumber, String road, String state,
            String zip, String location, boolean isLocationOnly) {
        BeamMeToEngine.inputAddress(client(), city, country, houseNumber, road, state, zip, location);
    }

    @Implementation
    protected String nativeGetDeviceName() {
        return AccountDevices.deviceName(realObject);
    }

    @Implementation
    protected void nativeGetEmergencyAddress() {
        BeamMeToEngine.queryAddress(client());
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

    /** A number as the network routes it: a SIP URI on the client's domain (h9). */
    @Implementation
    protected String nativeFormatUriFromPhoneNumber(String phoneNumber) {
        return formatUri(phoneNumber);
    }

    @Implementation
    protected String nativeFormatUriFromPhoneNumberForCall(String phoneNumber) {
        return formatUri(phoneNumber);
    }

    @Implementation
    protected String nativeFormatUriFromPhoneNumberForCapabilitiesPolling(String phoneNumber) {
        return formatUri(phoneNumber);
    }

    private String formatUri(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.contains(":")) {
            return phoneNumber;
        }
        String domain = client().domain;
        if (domain == null || domain.length() == 0) {
            return "tel:" + phoneNumber;
        }
        return "sip:" + phoneNumber + "@" + domain + ";user=phone";
    }

    // ---- the account's devices (h11): see AccountDevices

    @Implementation
    protected void nativeSetDeviceName(String deviceName) {
        AccountDevices.setDeviceName(realObject, deviceName);
    }

    @Implementation
    protected String nativeGetOwnPrid() {
        return AccountDevices.ownPrid(client());
    }

    @Implementation
    protected void nativeRequestPridList() {
        AccountDevices.requestList(client());
    }

    @Implementation
    protected void nativeRemovePrid(String prid) {
        AccountDevices.remove(client(), prid);
    }

    @Implementation
    protected boolean nativeSendCapRequest(String event, String eventId, java.util.Map<?, ?> values) {
        return CapRequests.send(event, eventId, values);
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
