package com.meldevo.ndk.client;

import android.util.SparseArray;

/** Collection of client related constants */
public class Constants
{
	/** Default transport type. */
	public static final String TRANSPORT_TYPE_DEFAULT = "";
	/** TCP transport type. */
	public static final String TRANSPORT_TYPE_TCP = "tcp";
	/** TLS transport type. */
	public static final String TRANSPORT_TYPE_TLS = "tls";
	/** UDP transport type. */
	public static final String TRANSPORT_TYPE_UDP = "udp";

	/** Indicate the SSO procedure status. */
	public enum SsoResult
	{
		SSO_ERROR(-3),				///< Server token retrieving error, no HTTP auth request from server received
		SSO_NO_REFRESH_NEEDED(-2),	///< The token is still valid, no refreshing needed
		SSO_NEED_REFRESH(-1),		///< Stale token to be refreshed
		SSO_NOT_SUPPORTED(0),		///< SSO mechanism not supported by server
		SSO_TOKEN_ADDED(1),			///< Token added to the header of the request
		SSO_REFRESHING(2);			///< Refreshing token flow started

		public final int code;
		final private static SparseArray<SsoResult> map = new SparseArray<SsoResult>();
		/**
		 * The map is filled in a static block because enum constructors run before the static map
		 * field is initialised. Putting into the map from the constructor would hit a null map.
		 */
		static
		{
			for (SsoResult e : values()) map.put(e.code, e);
		}
		SsoResult(int c) {code = c;}
		/**
		 * Returns null for any code with no constant, so callers must null-check. This overloads
		 * Enum.valueOf(String) and does not replace it.
		 */
		public static SsoResult valueOf(int c) {return map.get(c);}
	}

	/** Indicate SPC actions to take on error. */
	public enum ActionToTakeOnLdapError
	{
		RECONNECT_ON_USER_INPUT_ONLY(1),					///< Restart the application to get back online
		RECONNECT_ON_USER_INPUT_ONLY_REPROVISIONNING_NEEDED(2),	///< Restart the application to get back online
		DO_NOTHING_RETRY_TIMER_IN_PROGRESS(3);				///< SPC service unavailable, will retry later.

		public final int code;
		final private static SparseArray<ActionToTakeOnLdapError> map = new SparseArray<ActionToTakeOnLdapError>();
		static
		{
			for (ActionToTakeOnLdapError e : values()) map.put(e.code, e);
		}
		ActionToTakeOnLdapError(int c) {code = c;}
		public static ActionToTakeOnLdapError valueOf(int c) {return map.get(c);}
	}

	/** Indicate SPC error type. */
	public enum LdapError
	{
		LDAP_SERVER_ERROR(1),		///< LDAP server error
		LDAP_INPUTTED_DATA_ERROR(2), 	///< SPC authentication fail as user inputted a normal user password
		LDAP_SERVICE_UNAVAILABLE(3),		///< LDAP service not available
		LDAP_SERVICE_TIME_OUT(4);		///< Get password from LDAP timed out
	
		public final int code;
		final private static SparseArray<LdapError> map = new SparseArray<LdapError>();
		static
		{
			for (LdapError e : values()) map.put(e.code, e);
		}
		LdapError(int c) {code = c;}
		public static LdapError valueOf(int c) {return map.get(c);}
	}

	/** Provisioning requires user action. */
	public enum ProvisionExtFlags
	{
		PROV_SHOW_MESSAGE(1),
		PROV_NEVER_RETRY(2),
		PROV_ACCEPT_DECLINE(4),
		PROV_UPGRADE(8),
		PROV_UPGRADE_MANDATORY(16),
		PROV_SHOW_UPGRADE(9),
		PROV_SHOW_UPGRADE_MANDATORY(17);
		
		public final int code;
		final private static SparseArray<ProvisionExtFlags> map = new SparseArray<ProvisionExtFlags>();
		static
		{
			for (ProvisionExtFlags e : values()) map.put(e.code, e);
		}
		ProvisionExtFlags(int c) {code = c;}
		public static ProvisionExtFlags valueOf(int c) {return map.get(c);}
	}

	/** Registration retry action. */
	public enum RegRetryAction
	{
		RETRY_DO_NOTHING(0);
	
		public final int code;
		final private static SparseArray<RegRetryAction> map = new SparseArray<RegRetryAction>();
		static
		{
			for (RegRetryAction e : values()) map.put(e.code, e);
		}
		RegRetryAction(int c) {code = c;}
		public static RegRetryAction valueOf(int c) {return map.get(c);}
	}

	/** Application state. */
	public enum AppState
	{
		APP_STATE_UNKNOWN(0),
		APP_STATE_ACTIVE(1),
		APP_STATE_INACTIVE(2),
		APP_STATE_BACKGROUND(3);
	
		public final int code;
		final private static SparseArray<AppState> map = new SparseArray<AppState>();
		static
		{
			for (AppState e : values()) map.put(e.code, e);
		}
		AppState(int c) {code = c;}
		public static AppState valueOf(int c) {return map.get(c);}
	}

	/** Radio access-up result. */
	public enum RadioAccessResult
	{
		RADIO_ACCESS_FAILED(0),
		RADIO_ACCESS_OK(1),
		RADIO_ACCESS_IN_PROGRESS(2);
	
		public final int code;
		final private static SparseArray<RadioAccessResult> map = new SparseArray<RadioAccessResult>();
		static
		{
			for (RadioAccessResult e : values()) map.put(e.code, e);
		}
		RadioAccessResult(int c) {code = c;}
		public static RadioAccessResult valueOf(int c) {return map.get(c);}
	}

	/** Registration status info policy. */
	public enum RegInfoPolicy
	{
		REGINFO_3GPP(0);
	
		public final int code;
		final private static SparseArray<RegInfoPolicy> map = new SparseArray<RegInfoPolicy>();
		static
		{
			for (RegInfoPolicy e : values()) map.put(e.code, e);
		}
		RegInfoPolicy(int c) {code = c;}
		public static RegInfoPolicy valueOf(int c) {return map.get(c);}
	}

	/** User action to take for SPC. */
	public enum UserActionType
	{
		USERACTION_NONE(-1),
		USERACTION_CUSTOMER_SERVICE(1),
		USERACTION_CELLULAR_ACCESS(2),
		USERACTION_SYSTEM_MESSAGE(3),
		USERACTION_UPGRADE_REQUIRED(4),
		USERACTION_WIFI_LOGIN_REQUIRED(5),
		USERACTION_CHECK_CONNECTION(6);
	
		public final int code;
		final private static SparseArray<UserActionType> map = new SparseArray<UserActionType>();
		static
		{
			for (UserActionType e : values()) map.put(e.code, e);
		}
		UserActionType(int c) {code = c;}
		public static UserActionType valueOf(int c) {return map.get(c);}
	}

	/** Activity code describes what caused activity event. */
	public enum ActivityCode
	{
		ACTIVITY_UNKNOWN(0),
		ACTIVITY_REGISTER_TIMEOUT(1);
	
		public final int code;
		final private static SparseArray<ActivityCode> map = new SparseArray<ActivityCode>();
		static
		{
			for (ActivityCode e : values()) map.put(e.code, e);
		}
		ActivityCode(int c) {code = c;}
		public static ActivityCode valueOf(int c) {return map.get(c);}
	}

	/** Provisioning failure codes. */
	public enum ProvisionFailCode
	{
		PROV_PROTOCOL_ERROR(-1),
		PROV_INTERNAL_ERROR(-2),
		PROV_DISABLED(-3),
		PROV_NO_CREDENTIALS(-4), 		///< permanent (SSO)
		PROV_NO_SIMCARD(-5),
		PROV_NO_RADIO_ACCESS(-6),
		PROV_TIMED_OUT(-7),
		PROV_DNS_DOESNT_EXIST(-8),
		PROV_SSL_CERT_NOT_YET_VALID(-9),
		PROV_SSL_CERT_HAS_EXPIRED(-10), 		///< permanent
		PROV_SSL_CERT_UNTRUSTED(-11), 		///< permanent
		PROV_SIM_BLACKLISTED(-12), 		///< permanent
		PROV_DEPROVISIONED(-13), 		///< permanent
		PROV_INVALID_PROXY(-14), 		///< permanent (SSO)
		PROV_TEMPORARILY_SUSPENDED(-15), 		///< permanent
		PROV_DISABLED_RETRY_ON_USER_ACTION(-16),
		PROV_DORMANT(-17), 		///< permanent
		PROV_NEED_EMERG_LOCATION(-18),	///< need GUI action
		PROV_FAILED_RETRY(-19),
		PROV_NEED_DISPLAY_NAME(-20),	///< need GUI action
		PROV_NEED_CREDENTIALS(-21),	///< need GUI action
		PROV_SPC_ERROR(-23),
		PROV_SPG_ERROR(-24), 		///< permanent (SSO)
		PROV_TOO_MANY_DEVICES(-25),	///< permanent (SSO)
		PROV_INVALID_NUMBER(-50),
		PROV_TIMEOUT_WAITING_FOR_OTP(-51),
		PROV_INVALID_OTP(-52),
		PROV_TIMEOUT_WAITING_FOR_MSISDN(-53),
		PROV_NEED_RESTART_APPLICATION(-54),
		PROV_RESTART_SDK(-55);

		public final int code;
		final private static SparseArray<ProvisionFailCode> map = new SparseArray<ProvisionFailCode>();
		static
		{
			for (ProvisionFailCode e : values()) map.put(e.code, e);
		}
		ProvisionFailCode(int c) {code = c;}
		public static ProvisionFailCode valueOf(int c) {return map.get(c);}
	}

	/** Provisioning manager states. */
	public enum ProvisioningState
	{
		STATE_AC_NONE(0),
		STATE_AC_DISABLED_PERMANANTELY(10),			///< prov/unprov is not available
		STATE_AC_DISABLED_TEMPORARILY(20),			///< prov/unprov is temporarily not possible
		STATE_AC_VALID_CONFIG(30),
		STATE_AC_NEED_FIRST_TIME(40),				///< Original provisioning
		STATE_AC_NEED_VALIDATION(50),				///< Need to validate even though config is in hand (e.g. after phone reboot)
		STATE_AC_NEED_EUA_CONFIRMATION(60),			///< Need confirmation for the EUA after new provisioning or version update
		STATE_AC_NEED_MSISDN(70),					///< Need msisdn
		STATE_AC_NEED_OTP_FIRST_TIME(80),			///< Need first time provisioning using OTP.
		STATE_AC_NEED_OTP_VALIDATION(90),			///< Need to validate OTP
		STATE_AC_DISABLED_RETRY_ON_USER_ACTION(100),///< prov is temporarily disabled, try activation only on user action (e.g. registration while roaming)
		STATE_AC_DISABLED_DORMANT(110);				///< Manager is in permanent waiting state for next scheduled reprovision/unprov request

		public final int code;
		final private static SparseArray<ProvisioningState> map = new SparseArray<ProvisioningState>();
		static
		{
			for (ProvisioningState e : values()) map.put(e.code, e);
		}
		ProvisioningState(int c) {code = c;}
		public static ProvisioningState valueOf(int c) {return map.get(c);}
	}

	/** URI formatter used for. */
	public enum UriFormatterUse
	{
		URI_FORMAT_DEFAULT(0),				// all other uses
		URI_FORMAT_PRESENCE(1),				// SUBSCRIBE
		URI_FORMAT_CALL(2),					// INVITE
		URI_FORMAT_CAPABILITIES(3),			// OPTIONS
		/**
		 * COUNT is the number of real uses, not a use itself. It must stay equal to the number of
		 * constants before it.
		 */
		URI_FORMAT_COUNT(4);
	
		public final int code;
		final private static SparseArray<UriFormatterUse> map = new SparseArray<UriFormatterUse>();
		static
		{
			for (UriFormatterUse e : values()) map.put(e.code, e);
		}
		UriFormatterUse(int c) {code = c;}
		public static UriFormatterUse valueOf(int c) {return map.get(c);}
	}

	/** Why sign in failed? */
	public enum ClientSignInFailedReason
	{
		REASON_INVALID(-1),
		REASON_STACK_INITIALIZE_FAILED(1),
		REASON_ANOTHER_INSTANCE_RUNNING(2),
		REASON_NOT_AUTHENTICATED(3),
		REASON_NO_CONNECTIVITY(4),
		REASON_DNS_FAILURE(5),
		REASON_DNS_FAILURE_NAPTR(6),
		REASON_DNS_FAILURE_SRV(7),
		REASON_DNS_FAILURE_A(8),
		REASON_REGISTER_FAILED(64),
		REASON_REGISTER_UNAUTHORIZED(65),
		REASON_REGISTER_FORBIDDEN(66),
		REASON_REGISTER_NOT_FOUND(67),
		REASON_REGISTER_SSL_CERT_MISMATCH(68),
		REASON_REGISTER_BAD_LOCAL_TIME(69),
		REASON_REGISTER_OLD_VERSION(70),
		REASON_AUTOCONFIG_FAILED(80),
		REASON_AUTOCONFIG_NO_RESPONSE(81),
		REASON_AUTOCONFIG_INVALID_RESPONSE(82),
		REASON_AUTOCONFIG_NO_SIMCARD(83),
		REASON_AUTOCONFIG_DEPROVISIONED(84),
		REASON_AUTOCONFIG_CHANGED_IDENTITY(85),
		REASON_NEED_PROVISIONING(100),
		REASON_PROVISIONING_TIMEOUT(101),
		REASON_CHANNEL_NOT_CREATED(110),
		REASON_WEBSOCKET_HANDSHAKE_ERROR(111),
		REASON_WEBSOCKET_CLOSED(112),
		REASON_AUTOCONFIG_NO_RETRY(128),
		REASON_FAILED_UNKNOWN(255);
	
		public final int code;
		final private static SparseArray<ClientSignInFailedReason> map = new SparseArray<ClientSignInFailedReason>();
		static
		{
			for (ClientSignInFailedReason e : values()) map.put(e.code, e);
		}
		ClientSignInFailedReason(int c) {code = c;}
		public static ClientSignInFailedReason valueOf(int c) {return map.get(c);}
	}

	/** Method that client uses to perform provisioning. */
	public enum ProvisionMethod
	{
		NO_PROVISIONING(0),
		RCSE_HTTP(1),
		RCSE_HTTP_SECONDARY(2),
		OMA_XML_DOCUMENT(3),
		CHOOSE_FROM_CONFIG(4);

		public final int code;
		final private static SparseArray<ProvisionMethod> map = new SparseArray<ProvisionMethod>();
		static
		{
			for (ProvisionMethod e : values()) map.put(e.code, e);
		}
		ProvisionMethod(int c) {code = c;}
		public static ProvisionMethod valueOf(int c) {return map.get(c);}
	}
}
