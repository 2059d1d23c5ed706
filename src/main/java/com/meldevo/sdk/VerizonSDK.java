/*
 * Exposes the SDK as a process-wide singleton: init builds one instance from an application
 * Context and an SDKConfiguration, and getInstance hands that instance back. Each instance method
 * either delegates unchanged to SummitSDKAbstract or returns one of the manager fields held by
 * that base class. This class adds no state beyond the static instance. Callers must run init
 * before getInstance or bindToService can be used, since until then getInstance yields null.
 */
package com.meldevo.sdk;

import android.content.Context;

import com.oblafen.service.telephony.CallHandoverController;
import com.oblafen.service.telephony.CallParkController;
import com.oblafen.service.telephony.LinesAppearanceController;
import com.oblafen.service.telephony.TelephonyMarker;
import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.listeners.ServiceStateListener;
import com.meldevo.sdk.managers.audio.AudioManager;
import com.meldevo.sdk.managers.client.ClientManager;
import com.meldevo.sdk.managers.client.LoggingManager;
import com.meldevo.sdk.managers.contact.ContactManager;
import com.meldevo.sdk.managers.lifecycle.LifecycleManager;
import com.meldevo.sdk.managers.media.VideoCameraManager;
import com.meldevo.sdk.managers.notification.NotificationManager;
import com.meldevo.sdk.managers.provisioning.ProvisioningManager;
import com.meldevo.sdk.managers.service.ServiceStatusManager;
import com.meldevo.sdk.managers.shortcut.ShortcutsManager;
import com.meldevo.sdk.managers.telephony.BroadworksManager;
import com.meldevo.sdk.managers.telephony.TelephonyManager;
import com.meldevo.sdk.managers.verizon.EnhancedDialerManager;
import com.meldevo.sdk.managers.version.VersionManager;
import com.meldevo.sdk.managers.voicemail.VoicemailManager;
import com.meldevo.utils.Log;

import java.util.Map;

import oblafen.vma.VmaMessagingManager;

public class VerizonSDK extends SummitSDKAbstract {

	/**
	 * Written only inside init while holding SDK_LOCK, and read without the lock by getInstance.
	 */
	protected static VerizonSDK instance;

	/**
	 * The constructor is public, but an object built directly here is never stored in instance, so
	 * getInstance will not return it.
	 */
	public VerizonSDK(final Context applicationContext, SDKConfiguration sdkConfiguration) {
		super(applicationContext, sdkConfiguration);
	}

	/**
	 * Get the singleton instance of the VerizonSDK object from the SummitSDK. Will
	 * return null if not initialized
	 *
	 * @return VerizonSDK object
	 */
	public static VerizonSDK getInstance() {
		// Stays null until init runs with a non-null context. Nothing in this class resets it, so
		// once set it keeps returning the same object.
		return instance;
	}

	/**
	 * Handle a push notification with the payload passed into it.
	 *
	 * @param applicationContext The application {@link Context}
	 * @param data               notification data, which the map has to be String and String
	 */
	public static void handlePushNotification(final Context applicationContext, Map<String, String> data) {
		// Static and independent of instance, so it can be called whether or not init has run; the
		// arguments go to the base class as they are.
		SummitSDKAbstract.handlePushNotification(applicationContext, data);
	}

	/**
	 * Init the SummitSDK object with application context and {@link SDKConfiguration} object.
	 *
	 * @param applicationContext   {@link Context} object
	 * @param sdkConfiguration {@link SDKConfiguration} object
	 */
	public static void init(final Context applicationContext, SDKConfiguration sdkConfiguration) {
		// The log line is written before the lock is taken, so a repeated or rejected call is
		// still logged.
		Log.add("SummitSDK", ": init:" + applicationContext + ", sdkConfiguration=" + sdkConfiguration);

		// Holding the lock makes the null check and the assignment one step, so two threads racing
		// through init create one object.
		synchronized (SDK_LOCK) {
			// A null context, or an instance that already exists, turns the call into a no-op, and
			// the first successful configuration wins. For example, init(ctx, a) followed by
			// init(ctx, b) leaves the SDK built with a, and b is silently ignored.
			if (applicationContext != null && instance == null) {
				instance = new VerizonSDK(applicationContext, sdkConfiguration);
				// The flag is set only alongside a new instance, so it turns true once.
				isSdkInit = true;
			}
		}
	}

	/**
	 * Check if the SDK is bound and ready for services
	 *
	 * @return True if bound and ready, false otherwise.
	 */
	public static boolean isSdkBoundAndReady() {
		return SummitSDKAbstract.isSdkBoundAndReady();
	}

	public static boolean isSdkInit() {
		return SummitSDKAbstract.isSdkInit();
	}

	@Override
	public void addServiceStateListener(ServiceStateListener listener) {
		super.addServiceStateListener(listener);
	}

	@Override
	public void bindToService() throws SDKException {
		super.bindToService();
	}

	/**
	 * This getter and the manager getters below return the inherited fields as they are, with no
	 * null check, so what they hold depends on how far the base class has set them up.
	 */
	public Context getApplicationContext() {
		return applicationContext;
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public BroadworksManager getBroadworksManager() {
		return broadworksManager;
	}

	public CallHandoverController getCallHandoverManager() {
		return callHandoverManager;
	}

	public CallParkController getCallParkManager() {
		return callParkManager;
	}

	public ClientManager getClientManager() {
		return clientManager;
	}

	public ContactManager getContactManager() {
		return contactManager;
	}

	public EnhancedDialerManager getEnhancedDialerManager() {
		return enhancedDialerManager;
	}

	public LifecycleManager getLifecycleManager() {
		return lifecycleManager;
	}

	public LinesAppearanceController getLineAppearanceManager() {
		return lineAppearanceManager;
	}

	public LoggingManager getLoggingManager() {
		return loggingManager;
	}

	public TelephonyMarker getMultiMDNManager() {
		return multiMDNManager;
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	public ProvisioningManager getProvisioningManager() {
		return provisioningManager;
	}

	public ServiceStatusManager getServiceStatusManager() {
		return serviceStatusManager;
	}

	/**
	 * The type of defaultValue picks the overload: an int default reads the setting as an int, and
	 * a String default reads it as a String, both through the base class.
	 */
	@Override
	public int getSetting(String setting, int defaultValue) {
		return super.getSetting(setting, defaultValue);
	}

	@Override
	public String getSetting(String setting, String defaultValue) {
		return super.getSetting(setting, defaultValue);
	}

	public ShortcutsManager getShortcutManager() {
		return shortcutManager;
	}

	public TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	@Override
	public String getThirdPartyLicense(Context applicationContext) {
		return super.getThirdPartyLicense(applicationContext);
	}

	public VersionManager getVersionManager() {
		return versionManager;
	}

	public VideoCameraManager getVideoCameraManager() {
		return videoCameraManager;
	}

	public VmaMessagingManager getVmaMessagingManager() {
		return vmaMessagingManager;
	}

	public VoicemailManager getVoicemailManager() {
		return voicemailManager;
	}

	@Override
	public void removeServiceStateListener(ServiceStateListener listener) {
		super.removeServiceStateListener(listener);
	}

	@Override
	public void retryStartup() {
		super.retryStartup();
	}

	@Override
	public void unbindFromService() {
		super.unbindFromService();
	}

}
