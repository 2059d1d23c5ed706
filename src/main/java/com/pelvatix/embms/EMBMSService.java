package com.pelvatix.embms;

import java.util.ArrayList;

public abstract class EMBMSService
{
	/**
	 * Delivered through Callback.onReceiveEMBMSNotification together with session info and the MPD
	 * URL.
	 */
	public enum EMBMS_APPLICATION_NOTIFICATION_MESSAGE
	{
		EMBMS_BAD_SERVICE_PRESENTATION,			//!< No recognized file types found, check configuration or content
		EMBMS_OUT_OF_SERVICE_COVERAGE,			//!< No broadcast signal detected, out-of-range
		EMBMS_SESSION_UNAVAILABLE,				//!< No eMBMS data, session is being unavailable.
		EMBMS_ENTERING_SERVICE_COVERAGE,		//!< Entering service coverage area and possible broadcast signal detected.
		EMBMS_UNABLE_TO_START_SESSION,			//!< unable to start eMBMS broadcast session.
		EMBMS_UNABLE_TO_ALLOCATE_RESOURCE,		//!< unable to allocate/find resource for starting session.
		EMBMS_REGISTRATION_EXPIRED,				//!< Application registration expired. Re-initiate registration by App.
		EMBMS_MMW_UPDATE_AVAILABLE, 			//!< There is a UPGP update available.
		EMBMS_SESSION_AVAILABLE					//Available for use
	}
	
	//Session Status Callbacks
	public enum EMBMS_SERVICE_QUALITY
	{
		EMBMS_GOOD,				//!< Good TCP bit-rate and number errors.
		EMBMS_BAD				//!< Bad TCP bit-rate and number errors. Check network conditions.
	}
	
	//Generic statuses for status/callback
	public enum EMBMS_STATUS
	{
		EMBMS_SUCCESS,
		EMBMS_FAILURE
	}
	
	//Application Registration Status
	public enum EMBMS_REG_REASON 
	{
		EMBMS_APP_REG_SUCCESS,				//!< eMBMS Application is registered.
		EMBMS_APP_URL_MISMATCH,				//!< MPD URL is different from current registered URL.
		EMBMS_APP_SIGNATURE_MISMATCH,		//!< Signature public key is different from current registered key.
		EMBMS_APP_BOOTCONFIG_FAILURE,		//!< UPGI config data was not found.
		EMBMS_APP_DUPLICATED_SERVICE_CLASS	//!< Registration conflict, duplicated service class from current registered.
	}
	
	public class EMBMSCacheControl
	{
		/**
		 * A negative expiry marks content that may be used however stale it is, while zero means
		 * it must not be cached.
		 */
		public static final long MAX_STALE = -1;
		public static final long NO_CACHE = 0;
		
		public long expires;
	}
	
	/**
	 * One interface carries every event for service start and stop, sessions, downloads,
	 * registration and quality, so an implementer must provide all of them.
	 */
	public interface Callback
	{
		public void onCompleteEMBMSFileDownload(String mpdURL, EMBMSSessionEntry session, EMBMSCacheControl cacheControl);
		public void onDeregisterEMBMSService(EMBMS_STATUS status);
		public void onFailureEMBMSFileDownload(String mpdURL, EMBMSSessionEntry session);
		/**
		 * The progress value is passed as a plain int with no range enforced here.
		 */
		public void onProgressEMBMSFileDownload(String mpdURL, EMBMSSessionEntry session, int progress);
		public void onReceiveEMBMSNotification(EMBMS_APPLICATION_NOTIFICATION_MESSAGE status, int sessionInfo, String mpdURL);
		public void onReceiveEMBMSServiceSessionList(ArrayList<EMBMSSessionEntry> sessionList);
		public void onRegisterEMBMSService(EMBMSService service, EMBMS_REG_REASON reason);
		public void onServiceQualityIndicator(EMBMS_SERVICE_QUALITY status);
		public void onStartEMBMSService(EMBMS_STATUS status);
		public void onStartEMBMSSession(EMBMSSessionEntry session, EMBMS_STATUS status);
		public void onStopEMBMSService(EMBMS_STATUS status);
		public void onStopEMBMSSession(EMBMSSessionEntry session, EMBMS_STATUS status);
	}
	
	/**
	 * Results arrive through onStartEMBMSService and onStopEMBMSService, not as return values.
	 */
	public abstract void startEMBMSService();
	public abstract void stopEMBMSService();
	
	public abstract void startEMBMSSession(EMBMSSessionEntry session);
	public abstract void stopEMBMSSession(EMBMSSessionEntry session);
	
	public abstract void requestSessionListUpdate();
	
	/**
	 * Callbacks registered here receive the results of the start, stop, session and list requests
	 * above.
	 */
	public abstract void registerCallback(Callback callback);
}
