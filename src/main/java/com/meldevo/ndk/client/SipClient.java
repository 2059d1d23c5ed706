package com.meldevo.ndk.client;

import oblafen.ClientState;

import android.content.Context;

import com.meldevo.ndk.rcs.UceService;
import com.meldevo.ndk.sal.AndroidMobileManager;
import com.meldevo.ndk.sal.ConfigObject;
import com.meldevo.ndk.sip.SipUri;

/** Main SDK client management interface */
public interface SipClient
{
	/**
	 * Set desired user identity properties.
	 *
	 * @param displayName SIP display name
	 * @param username SIP uri user part
	 * @param password SIP authentication password
	 * @param domain SIP uri domain part
	 * @return false if unable to set user identity
	 */
	boolean setUserIdentity(String displayName, String username, String password, String domain);

	/**
	 * Used to set the explicit proxy to be used in end-to-end communication.
	 *
	 * @param outboundProxy outbound proxy FQDN
	 * @return false if unable to set outbound proxy
	 */
	boolean setProxy(String outboundProxy);

	/**
	 * Starts provisioning of the user identity. The result is received over
	 * SipClientListener.onIdentityCreated().
	 *
	 * @param serviceUrl service url
	 * @return false if provisioning could not be started
	 */
	boolean provisioning(String serviceUrl);

	/**
	 * An overload with no service URL.
	 */
	boolean provisioning();

	/**
	 * Provides the OTP code to be used for registration with enterprise service. It also triggers OTP validation procedure.
	 *
	 * @param otpCode OTP code from administrator
	 */
	void provideOtp(String otpCode);

	/**
	 * Provides the MSISDN phone number to be used in re-provisioning with enterprise service.
	 *
	 * @param msisdn phone number
	 * @param pinCode PIN code
	 */
	void provideMsisdn(String msisdn, String pinCode);

	/**
	 * Expire any existing provisioning information and trigger new provisioning procedure.
	 */
	void expireProvisioningDocument();

	/** State of provisioning. */
	Constants.ProvisioningState getProvisioningState();

	/**
	 * Gets a textual representation of provisioning state
	 *
	 * @param state provisioning state
	 * @return state string
	 */
	String getProvisioningStateString(Constants.ProvisioningState state);

	/** State of SDK. */
	ClientState getClientState();

	/**
	 * Gets a textual representation of client state
	 *
	 * @param state client state
	 * @return state string
	 */
	String getClientStateString(ClientState state);

	/** Converts a phone number to a valid SIP uri. */
	SipUri formatUriFromPhoneNumber(String phoneNumber, Constants.UriFormatterUse use);

	/** Identifies the SIP URI used as local identity for this instance of SipClient. */
	SipUri getLocalIdentity();

	/** Signs in to network */
	boolean signIn();

	/** Signs out of network */
	boolean signOut();

	/** Exit client */
	void quit();

	/** Check if client is provisioned */
	boolean isProvisioned();

	/**
	 * Add listener for receiving changes  in device state.
	 *
	 * @param l the listener
	 */
	void addListener(SipClientListener l);

	/**
	 * Remove listener for receiving changes in device state.
	 *
	 * @param l the listener
	 */
	void removeListener(SipClientListener l);

	/**
	 * Start PCAP trace
	 * @param pcap_file path to trace file
	 * @param append true to append or false to create a new file
	 */
	void startPcapTrace(String pcap_file, boolean append);

	/**
	 * Stop PCAP trace
	 */
	void stopPcapTrace();

	/**
	 * Get SDK context
	 * @return context
	 */
	Context getContext();

	/**
	 * Get Sip client manager
	 * @return the native sip client manager
	 */
	long getNativeSipClientManager();

	/**
	 * Get Sip client
	 * @return the native sip client
	 */
	long getNativeSipClient();

	/**
	 * Get Mobile manager
	 * @return the mobile manager
	 */
	AndroidMobileManager getMobileManager();

	/**
	 * Get UCE service
	 * @return UCE service
	 */
	UceService getUceService();

	/**
	 * Get ConfigObject
	 * @return configuration object
	 */
	ConfigObject getConfigObject();

	/** Additional provisioning errorinfo */
	class ProvisionExtInfo
	{
		public String title;			// title string for a dialog
		public String message;			// message to be shown to user
		/**
		 * Bits from ProvisionExtFlags. Test them with a mask, because a combined value may have no
		 * enum constant.
		 */
		public int flags;			// flags to determine the action
		/**
		 * Holds a raw int and is not restricted to ProvisionFailCode values.
		 */
		public int errorCode;

		public int getErrorCode()
		{
			return errorCode;
		}    
    
		public int getFlags()
		{
			return flags;
		}    

		public String getMessage()
		{
			return message;
		}

		public String getTitle()
		{
    	        return title;
		}

	}

}
