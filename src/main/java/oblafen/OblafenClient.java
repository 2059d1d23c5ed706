/*
 * Declares the per-client contract: initialization and sign-in, provisioning input and state,
 * registration results, number-to-URI formatting, and adding or removing listeners for client
 * state, provisioning and PRID responses. Only init, signIn and signOut declare OblafenException,
 * so they are the calls that need a checked failure path; the rest declare no checked exception
 * and return their results directly. The TECHNOLOGY_ constants give integer codes for network
 * access types.
 */
package oblafen;

import android.content.ContentResolver;
import android.content.Context;
import android.telecom.Connection;

import com.oblafen.service.OblafenClientListener;
import com.meldevo.sdk.listeners.ClientStateListener;

import java.util.Map;

import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;
import oblafen.telephony.BroadworksCallPark;
import oblafen.telephony.BroadworksFeatures;
import oblafen.telephony.BroadworksSca;

public interface OblafenClient {
	/**
	 * Error code value 2 here is separate from the OblafenException ids of the same number.
	 */
	int ERROR_SIGN_IN_TIMEOUT = 2;
	/**
	 * Cellular codes rise with generation, from 20 for 2G to 50 for 5G, with 25 and 35 for the
	 * in-between variants; NONE is 0 and WIFI stands apart at 100. A numeric comparison between
	 * these codes therefore also compares cellular generations.
	 */
	int TECHNOLOGY_2G = 20;
	int TECHNOLOGY_2GEDGE = 25;
	int TECHNOLOGY_3G = 30;
	int TECHNOLOGY_3GPLUS = 35;
	int TECHNOLOGY_4G = 40;
	int TECHNOLOGY_5G = 50;
	int TECHNOLOGY_NONE = 0;
	int TECHNOLOGY_WIFI = 100;

	/**
	 * Declared to throw OblafenException, so callers must handle a failed initialization before
	 * using the client.
	 */
	void init(String ipAddress, int port, String sipAdaptationProtocol, String SipAdapterMDNTagTemplate) throws OblafenException;
	void refreshRegistration();
	void resetProvisioningData();
	void clearProvisioningData();
	void expireProvisioningData();
	void resetRegisterTags();
	void refreshAcsDocument();
	boolean isProvisioned();

	void provisioning();
	void clearProvPersonalData(int type);
	String getLocalIp();
	String getDeviceId();
	String getNetworkName();
	String getDeviceName();
	void reProvisioning();

	void addProxy(String addr, int transport);
	String getConnectedProxy();

	void setDeviceName(String name);
	void inputCredentials(String username, String passwd, String mdn);
	void setInputProvisioningAddress(String serverAddress, String cdnAddress, String deviceBrand, String deviceBRanch, String applicationVersFamily, String applicationVersStd, String applicationVersBranch, boolean isFreshInstall);

	/**
	 * Both signIn and signOut can throw OblafenException, and callers read the reason from its
	 * getExceptionId against the ERR_ constants of that class.
	 */
	void signIn() throws OblafenException;
	void signOut() throws OblafenException;
	void sendEmergencyAddressRequest();
	void sendGetPridsRequest();
	/**
	 * The callId identifies the end-user message here and in acceptEndUserMessage and
	 * rejectEndUserMessage below.
	 */
	void responseEndUserConfirmation(String callId, int responceState, String messageResponse);
	long getPeer();
	void release();
	String formatUriFromPhoneNumber(String phoneNumber);
	/**
	 * Overload that also takes an operating mode; the one-argument form above takes none.
	 */
	String formatUriFromPhoneNumber(String phoneNumber, int operatingMode);
	String formatToLocalPhoneNumber(String phoneNumber);
	boolean isLocalUserUri(String uri);
	String reformatUriIfNeeded(String uri);
	String[] getLocalUserUris();
	String getLocalUserUri();
	String getPhoneNumber();
	boolean sendCapRequest(String scheme, String clientId, Map<String, String> params);

	RegInfoContact[] getRegInfoContact();
	int getRegistrationFailReasonCode();
	String getRegistrationFailReasonInfo();

	boolean isSignInTimingOut();
	boolean isSigningIn();
	void resumeSignin(int timerValue);
	void resumeSigninWithoutWifi(int timerValue);

	void supplyProvisioningNumber(String number);
	int supplyProvisioningOTP(String otp);

	ProvisioningStep getProvisioningStep();
	void setUserIdentity(String username, String password, String realm);
	String getProvUrl();
	String getProvProtocol();
	ClientState getClientState();
	/**
	 * Each add method has a matching remove that takes the same listener type, here and for
	 * PridResponseListener and ProvisioningListener; removal takes the instance that was added.
	 */
	void addClientStateListener(ClientStateListener listener);
	void removeClientStateListener(ClientStateListener listener);

	int getRegFailedSipStatusCode();
	String getRegFailedSipWarningHeader();
	long getSipClientPeer();
	void addPridResponseListener(PridResponseListener listener);
	void removePridResponseListener(PridResponseListener listener);
	void removePridRequest(String requestId, boolean verifyOk);
	String getOblafenClientId();

	void renewSPCToken();
	int getInternalErrorCode();
	void addTelecomServiceConnection(Connection connection);
	void removeTelecomServiceConnection(Connection connection);
	String getOwnPrid();
	void getVMAAspToken();
	void disableVoiceCallingTags();
	String getConnectionFeatureTag();
	void deprovisionACS();
	void invokeOnWebPageRedirected(String confirmationNumber);
	void addProvisioningListener(ProvisioningListener listener);
	void removeProvisioningListener(ProvisioningListener listener);
	BroadworksSca getBroadworksSca();
	BroadworksFeatures getBroadworksFeatures();
	OblafenClientListener getService(String identifier);
	String getOmaAcsConfig(String key, String defaultValue);
	ContentResolver getContentResolver();
	void acceptEndUserMessage(String callId, String message);
	void rejectEndUserMessage(String callId);
	Context getContext();
	BroadworksCallPark getBroadworksCallPark();
}
