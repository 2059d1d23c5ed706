/*
 * Stand-in for the platform's android.net.sip.SipRegistrationListener, which the Android SDK
 * removed at API 34 and which android-all 15 therefore lacks. On a device the platform's own
 * interface is used; this copy declares the same three callbacks so the code that implements it
 * compiles and runs under Robolectric.
 */
package android.net.sip;

public interface SipRegistrationListener {

    void onRegistering(String localProfileUri);

    void onRegistrationDone(String localProfileUri, long expiryTime);

    void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
