/*
 * Declares the manager-level API that holds the clients and the services they share: config and
 * settings access, version and log paths, creating, looking up, selecting and removing
 * OblafenClient instances, Android telecom service holders, mobile-technology listeners, capture
 * and trace control, and release. Client ids link the two levels: addOblafenClient takes an mdn
 * and a clientId and returns the client, while getOblafenClientById, setCurrentOblafenClient and
 * removeOblafenClient take that id.
 */
package oblafen;

import android.content.Context;
import android.telecom.ConnectionService;
import android.telecom.InCallService;

import com.oblafen.service.mobile.MobileTechnologyListener;

import java.util.List;

import oblafen.audio.AudioManagerService;
import oblafen.listenermanager.ListenerManager;
import oblafen.location.GeoLocationService;
import oblafen.media.VideoCameraService;
import oblafen.telephony.TelephonyService;
import oblafen.utils.ClientLicensingAbstract;
import oblafen.utils.ClientVersion;

/**
 * Oblafen Manager API
 *
 *
 */
public interface OblafenManager {
	String getConfig(String key);
	/**
	 * Unlike getConfig, this takes the value to return as a default.
	 */
	int getIntConfig(String key, int defaultValue);
	void setConfig(String key, String value);
	void setListenerManager(ListenerManager listener);

	String getSettings(String key);
	String getSDKVersion();
	ClientVersion getClientVersion();
	String getTraceLogsFilepath();
	String getClientLogsFilepath();
	ClientLicensingAbstract getClientLicensing();
	long getPointer();

	OblafenClient getOblafenClientById(String id);
	OblafenClient getCurrentOblafenClient();
	TelephonyService getTelephonyService();
	AudioManagerService getAudioManagerService();
	VideoCameraService getVideoCameraService();
	List<String> getMdns();
	OblafenClient addOblafenClient(String mdn, String clientId);
	void startCapture(boolean startListener);
	void stopCapture();
	String getCurrentOblafenClientId();
	String[] getOblafenClientIds();
	int getOblafenClientListSize();
	/**
	 * Each setter here pairs with the getter below it, which returns the ConnectionService or
	 * InCallService last set.
	 */
	void setCurrentConnectionService(ConnectionService connectionService);
	void setCurrentInCallService(InCallService inCallService);
	ConnectionService getCurrentConnectionService();
	InCallService getCurrentInCallService();
	boolean setCurrentOblafenClient(String clientId);
	int getCurrentStackMobileTechnology();
	boolean isLocalUserUri(String uri);
	boolean isSignedIn();
	Context getContext();
	void removeMobileTechnologyChangeListener(MobileTechnologyListener mobileTechnologyChangelistener);
	void addMobileTechnologyChangeListener(MobileTechnologyListener mobileTechnologyChanges);
	void onPushNotificationReceived(String pushMessage);
	void release();
	void removeOblafenClient(String oblafenClientId);
	void refreshNetworkConnectionState(int networkType);
	void setApplicationApnNetworkHandler(ApplicationApnNetworkHandler applicationApnNetworkHandler);
	/**
	 * Takes the client id explicitly, where OblafenClient.getLocalUserUris and
	 * formatUriFromPhoneNumber act on their own client.
	 */
	String[] getLocalUserUris(String oblafenClientId);
	void startPcapTrace(boolean startListener);
	void stopPcapTrace();
	GeoLocationService getGeoLocationService();
	String formatUriFromPhoneNumber(String oblafenClientId, String phoneNumber);
}
