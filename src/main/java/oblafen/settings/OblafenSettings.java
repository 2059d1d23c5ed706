/*
 * Names the keys of the settings table that NetworkConfig fills, plus a few fixed values and int
 * defaults. Most constants are exact Hashtable keys, so case and punctuation must match. The
 * VALUE_ constants are entry values: getBoolean compares with VALUE_TRUE, and mapSettings writes
 * VALUE_ONE or VALUE_ZERO for WAVEIN_AGC. The OBLAFEN_ keys are the internal names that
 * loadJsonResponse stores known server fields under. Several upper-case keys match rcs_e fields
 * after upper-casing, and the nested FileTransfer and GroupChat classes only group more keys and
 * defaults.
 */
package oblafen.settings;

public class OblafenSettings {

	/**
	 * Setting values, not key names.
	 */
	public static final String VALUE_H264_BITRATE_CRF = "crf";
	public static final String VALUE_H264_BITRATE_ABR = "abr";

    public static final String VALUE_PRESENCE = "presence";
    public static final String VALUE_OPTIONS = "options";

	public static final String ANDROID_AUTO_SELECT_RESOLUTION = "auto";

	public static final String CALL_ANALYTICS_FILE_PATH = "CallMgr.CallStats.File";
	/* Oblafen settings */
	public static final String AUTH_USER_NO_PLUS = "AUTH_USER_NO_PLUS";
	public static final String ANDROID_FORCE_REFORMAT_URI = "ANDROID_FORCE_REFORMAT_URI";
	public static final String GEOLOCATION_LOCATION_LATITUDE = "geolocation.location.latitude";
	public static final String GEOLOCATION_LOCATION_LONGITUDE = "geolocation.location.longitude";
	public static final String GEOLOCATION_LOCATION_TIMESTAMP = "geolocation.location.timestamp";
	public static final String V4B_CONF_TEL_URI = "MMtel.ConferenceTelUri";
	public static final String V4B_CONF_URL2 = "MMtel.ConferenceUriSca";
	public static final String V4B_CONF_URL = "MMtel.ConferenceFactoryUri";
	public static final String CALL_ANALYTICS_ENABLED = "CallMgr.CallStats";
	public static final String GEOLOCATION_ENABLED = "CallManager.geolocation";
	public static final String MMTEL_SCA = "MMtel.SCA";
	public static final String RCS_END_VIDEO_SHARE_ON_EXIT = "RCS_END_VIDEO_SHARE_ON_EXIT";
	public static final String RCS_SEND_FT_THUMBNAIL = "RCS_SEND_FT_THUMBNAIL";
	public static final String MEDIADIALOG_REL = "MediaDialog.100rel";
	public static final String SIPCOMP = "Sip.SigComp";
	/**
	 * A slash-separated name is one key; the table does no path lookup on it.
	 */
	public static final String RCS_IP_VOICE_CALL_AUTH = "APPLICATION/SERVICES/rcsIPVoiceCallAuth";
	public static final String RCS_IP_VIDEO_CALL_AUTH = "APPLICATION/SERVICES/rcsIPVideoCallAuth";
	/**
	 * Lookups are case-sensitive. This key is lower-case "codec.h264.rc" while its neighbours
	 * start with "Codec.H264", so each lookup must use the exact spelling.
	 */
	public static final String H264_BITRATE_MODE = "codec.h264.rc";
	public static final String VIDEO_KEY_FRAME_INTERVAL = "Codec.H264.keyint";
	public static final String VIDEO_BITRATE = "Codec.H264.AndroidEncoder.Bitrate";
	/**
	 * Every getOblafenSettings call rewrites this entry as VALUE_ONE or VALUE_ZERO.
	 */
	public static final String WAVEIN_AGC = "Wavein.agc";

	/* Timers */
	public static final String MESSAGE_STORE_SYNC_MIN_DELAY = "MessageStore.ImapMinDelay";
	public static final String MESSAGE_STORE_NOTIFICATION_DELAY = "MessageStore.NotificationDelay";
	public static final String ANDROID_AUTO_DELETE_PCAP = "Android.AutoDeleteTrace";
	
	/* Certificates */
	public static final String SSLSOCKET_VERIFY_CERT_FORCE = "SSLSocket.VerifyCertificate.Force";
	public static final String PINNED_ROOT_CERT = "Security.PinnedRootCertificateHash";
	
	/**
	 * A plain int, not a key; CHATBOT_DIRECTORY_CACHE_EXPIRY_CONFIG further down is the matching
	 * key.
	 */
	public static final int DEFAULT_VALUES_CHATBOT_DIRECTORY_CACHE_EXPIRY_CONFIG = 30;
	/* Telephony */	
	public static final String TELEPHONY_NUMBER_CONVERSION_TABLE = "Telephony.NumberConversionTable";
	public static final String TELEPHONY_DND_REJECT_CALL_RESPONSE_CODE = "Telephony.DNDRejectCode";
	public static final String TELEPHONY_REJECT_CALL_RESPONSE_CODE = "Telephony.RejectCode";
	public static final String TELEPHONY_MWI_SUBSCRIBE = "Telephony.MWI.Subscribe";
	public static final String TELEPHONY_END_CALLS_ON_DISCONNECTION = "Telephony.EndCallsOnDisconnection";
	/* Telephony/V4B */
	public static final String ANONYMOUS_CALL_REJECTION_ENABLE_SHORTCODE = "V4B.Anonymous.Call.Rejection.Enable.ShortCode";
	public static final String ANONYMOUS_CALL_REJECTION_DISABLE_SHORTCODE = "V4B.Anonymous.Call.Rejection.Disable.ShortCode";
	public static final String EMERGENCY_CALL_CODE = "V4B.Emergency.Code";    
	public static final String VOICEMAIL_SHORTCODE = "V4B.Voicemail.ShortCode";
	
	/* PROVISIONING */
	public static final String CLIENT_FORCE_VMA_PROV_MODE = "Client.ForceVMAPinProv";    
	
	/* Value */
	public static final String VALUE_ONE = "1";
	/**
	 * Both getBoolean methods match this value ignoring case, so "TRUE" and "True" count too,
	 * while VALUE_ONE does not.
	 */
	public static final String VALUE_TRUE = "true";
	public static final String VALUE_FALSE = "false";
	public static final String VALUE_ZERO = "0";
	
	/* Voicemail */
	public static final String VOICE_MAIL_URI = "voicemail_uri";
	public static final String VOICE_MAIL_MYSELF_URI = "myself_uri";
	
	public static final String SELECTED_NETWORK_CONFIG = "SELECTED_NETWORK_CONFIG";
	
	public static final String VIDEOCALL_MAX_FPS = "VideoMediaSession.MaxFPS";
	public static final String VIDEOCALL_INPUT_FORMAT = "VideoMediaSession.InputFormat";	  

	/**
	 * An rcs_e field with this name in any case, such as im_conf_factory_uri, is stored under this
	 * key.
	 */
	public static final String RCSE_IM_CONF_FACTORY_URI = "IM_CONF_FACTORY_URI";
    public static final String RCSE_IM_CAP_ALWAYS_ON = "IM_CAP_ALWAYS_ON";
    public static final String RCSE_CAPABILITY_INFO_EXPIRY = "CAPABILITY_INFO_EXPIRY";
    
	/* File Transfer & group chat*/
	public static final String RCS_FT_AUTO_ACCEPT = "RCS.FT_AUTO_ACCEPT";
	/**
	 * A plain int, not a key.
	 */
	public static final int RCS_FT_AUTO_ACCEPT_MAX_SIZE_DEFAULT_VALUE = 10240;
	public static final String RCS_LARGE_MODE_DOWNLOAD_FOLDER = "RCS.Chat.LargeMode.DownloadFolder";
	/**
	 * The rcs_e field ft_max_size lands here. This entry is distinct from
	 * FileTransfer.SESSION_MAX_FILE_SIZE.
	 */
	public static final String RCSE_FT_MAX_SIZE = "FT_MAX_SIZE";
	public static final String RCSE_FT_WARN_SIZE = "FT_WARN_SIZE";

	public static class FileTransfer {
		public static final String SESSION_MAX_FILE_SIZE = "RCS.MAX_SIZE_FILE_TR";
		public static final String MMS_MAX_FILE_SIZE = "RCS.MAX_SIZE_STANDALONE";
		/**
		 * With the RCS. prefix this key is never reached by the rcs_e field ft_warn_size, which
		 * lands on RCSE_FT_WARN_SIZE.
		 */
		public static final String SESSION_WARN_FILE_SIZE = "RCS.FT_WARN_SIZE";
		
	}

	public static final String RCS_IMDN_FORCE_ENABLED = "RCS.IMDN.ForceEnable";
	
	public static class GroupChat {
		public static final String GROUP_TYPE = "GROUP_TYPE";
		public static final String TYPE_GROUP_STANDALONE = "TYPE_GROUP_STANDALONE";
		public static final String TYPE_BROADCAST = "TYPE_BROADCAST";
		public static final String PICTURE_MAX_FILE_SIZE = "PICTURE_MAX_FILE_SIZE";
		public static final String GROUP_STANDALONE_MAX_PARTICIPANTS = "MAX_ADHOC_GROUP_SIZE";
		public static final String GROUP_SESSION_MAX_PARTICIPANTS = "GROUP_SESSION_MAX_PARTICIPANTS";
		/**
		 * Same string as GROUP_STANDALONE_MAX_PARTICIPANTS, so both names read and write one
		 * entry.
		 */
		public static final String BROADCAST_MAX_PARTICIPANTS = "MAX_ADHOC_GROUP_SIZE";
		public static final int GROUP_STANDALONE_MAX_PARTICIPANTS_DEFAULT = 100;
		public static final int GROUP_SESSION_MAX_PARTICIPANTS_DEFAULT = 100;
		public static final int BROADCAST_MAX_PARTICIPANTS_DEFAULT = 100;
	}

	public static final String TRACE_USE_SDUMP = "sdump";
	/**
	 * NetworkConfig.log prints key names only, so values under this key and IMS_USERNAME do not
	 * reach the log.
	 */
	public static final String IMS_PASSWORD = "IMS_PASSWORD";
	public static final String IMS_USERNAME = "IMS_USERNAME";
	
	/**
	 * mapSettings reads this same string as a literal and copies the value to MSRP.Chat.Report.
	 */
	public static final String RCSE_IM_USE_REPORTS = "IM_USE_REPORTS";
	/**
	 * OBLAFEN_ keys are storage names, not server field names: loadJsonResponse maps server field
	 * "rtmp" here and "beammeto" to oblafen_beam_base_url.
	 */
	public static final String OBLAFEN_RTMP = "oblafen_rtmp";
	public static final String OBLAFEN_RTMPT = "oblafen_rtmpt";
	public static final String OBLAFEN_AVATAR_REPOSITORY_URL = "oblafen_avatar_repository_url";
	/**
	 * loadJsonResponse has no mapping for this key. A top-level server field is stored here only
	 * if it is spelled exactly oblafen_dial_pattern, in which case it falls through to the
	 * raw-name branch.
	 */
	public static final String OBLAFEN_DIAL_PATTERN = "oblafen_dial_pattern";
	public static final String OBLAFEN_EVENT_SERVER_ENABLED = "oblafen_event_server_enabled";
	/**
	 * mapSettings also copies this value to XDMS.Host. It does the same for the avatar, NAB and
	 * SNAS URLs, each to its own alias key.
	 */
	public static final String OBLAFEN_XDMS = "oblafen_xdms";
	public static final String OBLAFEN_NAB_BASE_URL = "oblafen_nab_base_url";
	public static final String OBLAFEN_SNAS_BASE_URL = "oblafen_snas_base_url";
	public static final String OBLAFEN_BEAM_BASE_URL = "oblafen_beam_base_url";
	public static final String OBLAFEN_MMTEL_CONF_URI = "oblafen_mmtel_conf_uri";
	public static final String OBLAFEN_DOMAIN = "oblafen_domain";
	public static final String OBLAFEN_OPTIONS_ENABLED = "oblafen_options_enabled";
	public static final String OBLAFEN_DOMAIN_PORT = "oblafen_domain_port";
	public static final String OBLAFEN_VOICEMAIL_BASE_URL = "oblafen_voicemail";
	public static final String OBLAFEN_VIDEOCAST_BASE_URL = "oblafen_videocast";

	public static final String OBLAFEN_PROXY = "oblafen_proxy";

    /* Chatbot */
    public static final String CHATBOT_DIRECTORY_URL_ACS_CONFIG = "chatbot.directory.url";
    public static final String CHATBOT_DIRECTORY_CACHE_EXPIRY_CONFIG = "Chatbot.directoryCacheExpiry";

	/** Corg/BreakOut URI */
	public static final String OBLAFEN_CORG_BREAKOUT_URI = "corg-breakout";

	/**Settings Keys: Cap */
	public static final String CAP_BASEURL = "Cap.BaseUrl";
	public static final String CAP_APIVERSION = "Cap.ApiVersion";

    public static final String VZW_SPC_IP_ADDRESS = "VZW_SPC_IP_ADDRESS";
	public static final String VZW_VVM_FQDN_SITE = "VZW_VVM_FQDN_SITE";
	public static final String VZW_WEBGW_PORT = "VZW_WEBGW_PORT";
	public static final String VZW_WEBGW_IP_ADDRESS_LIST = "VZW_WEBGW_IP_ADDRESS_LIST";
	public static final String VZW_WEBGW_IP_ADDRESS_MANUAL = "VZW_WEBGW_IP_ADDRESS_MANUAL";
	public static final String VZW_KEEP_ALIVE = "SIP.KeepAlive.Detect";
	public static final String SETTING_VOICEMAIL_CHECK_INTERVAL = "SETTING_VOICEMAIL_CHECK_INTERVAL";
    /** Enable SPC provisioning */
    public static final String PROV_VERIZON_SPC = "VerizonSPC.Provisioning";
    public static final String PROV_VERIZON_PRID = "VerizonSpc.DeviceType";

	/* Dual Registration */
	public static final String DUAL_REGISTRATION_SMS_PORT = "SMS_port";

	public static final String RCS_PRESENCE_MULTI = "Client.Presence.Multi";
	public static final String DIALOGEVENT_SUBSCRIBE = "DialogEvent.Subscribe";

	public static final String SUPPORT_FAQ_LINK = "Support.FAQ_URL";
	public static final String SETTINGS_LICENSES_LINK = "Settings.OpenSourceUrl";

    /**  ACS */
    public static final String ACS_VOICEMAIL_VMS = "APPLICATION/OTHER/vms";

}
