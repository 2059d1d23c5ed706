/*
 * Supplies one implementation of each service interface, held in a public static field of
 * ServiceStubs; each one logs most calls and returns a fixed value. The manager in OBLAFEN_MANAGER
 * returns four of the others from its getters (video camera, geolocation, audio manager and
 * telephony), reading the field each time a getter runs. No manager getter returns the rest, so
 * code reaches them through their own fields. No object here keeps state: arguments are dropped
 * after logging, listeners are neither stored nor called, and a repeated call gives the same
 * answer. The lifecycle callbacks, getName and getState neither log nor act.
 */
package android.aidl.oblafen;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.telecom.Call;
import android.telecom.ConnectionService;
import android.telecom.InCallService;
import android.view.Surface;

import com.oblafen.service.mobile.MobileTechnologyListener;
import com.meldevo.media.VideoOut;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotResponse;
import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.utils.Log;
import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

import java.util.List;
import java.util.Map;

import oblafen.ApplicationApnNetworkHandler;
import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.Uri;
import oblafen.UriCaps;
import oblafen.audio.AudioManagerListener;
import oblafen.audio.AudioManagerService;
import oblafen.chat.ChatService;
import oblafen.chat.GroupChatListener;
import oblafen.chat.GroupChatService;
import oblafen.chat.LocationService;
import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;
import oblafen.chatbot.ChatbotDirectoryQuery;
import oblafen.chatbot.ChatbotDirectoryQueryResult;
import oblafen.chatbot.ChatbotInfoResult;
import oblafen.chatbot.ChatbotListener;
import oblafen.chatbot.ChatbotRichCardType;
import oblafen.chatbot.ChatbotService;
import oblafen.chatbot.SpamType;
import oblafen.ft.FileTransferListener;
import oblafen.ft.FileTransferService;
import oblafen.im.IsComposingListener;
import oblafen.listenermanager.ListenerManager;
import oblafen.location.GeoLocationService;
import oblafen.media.CameraHandle;
import oblafen.media.FrameReceiverHandle;
import oblafen.media.VideoCameraService;
import oblafen.messaging.MessagingListener;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.DTMFKey;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.VideoCallSessionListener;
import oblafen.session.SharedSessionListener;
import oblafen.session.SharedSessionService;
import oblafen.telephony.BroadworksAnywhereListener;
import oblafen.telephony.BroadworksAnywhereService;
import oblafen.telephony.BroadworksAnywhereState;
import oblafen.telephony.BroadworksCallsListener;
import oblafen.telephony.BroadworksCallsService;
import oblafen.telephony.CallHandoverListener;
import oblafen.telephony.CanMakeCallResult;
import oblafen.telephony.CodecSource;
import oblafen.telephony.CodecType;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.DialogInfoListener;
import oblafen.telephony.PrivacyType;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;
import oblafen.uce.UCEListener;
import oblafen.uce.UCEService;
import oblafen.utils.ClientLicensingAbstract;
import oblafen.utils.ClientVersion;
import oblafen.voicemail.ServerConfigKey;
import oblafen.voicemail.ServerUsageKey;
import oblafen.voicemail.UnseenVoicemailListener;
import oblafen.voicemail.VisualVoicemailListener;
import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailGreeting;
import oblafen.voicemail.VoicemailService;

/**
 * Has no instance members; everything is reached through static fields, which Java assigns top to
 * bottom when ServiceStubs is first initialized.
 */
public class ServiceStubs {

    /**
     * Assigned before the four fields its getters return, which works because each getter reads
     * its field only when it runs. A getter called during this class's static initialization,
     * before the later field is assigned, would return null. The fields are public and not final,
     * so reassigning VIDEO_CAMERA_SERVICE, for example, also changes what getVideoCameraService
     * returns.
     */
    public static OblafenManager OBLAFEN_MANAGER = new OblafenManager() {
        // Each anonymous class here declares its own TAG and passes it first to every one of its
        // Log.add calls, so calls from different fields carry different tags.
        private static final String TAG = "ServiceStubs-OBLAFEN_MANAGER";
        // Returns null rather than a version string, so a caller that formats or compares the
        // result must check for null first.
        @Override
        public String getSDKVersion() {
            Log.add(TAG, ": getSDKVersion");
            return null;
        }

        // Returns null, so ClientVersion fields cannot be read from the result without a null
        // check.
        @Override
        public ClientVersion getClientVersion() {
            Log.add(TAG, ": getClientVersion");
            return null;
        }

        @Override
        public OblafenClient addOblafenClient(String id, String name) {
            // This log text matches another method's name. Searching logs by it will also show
            // getOblafenClientListSize calls.
            Log.add(TAG, ": getOblafenClientListSize");
            // Returns null, so no client is ever registered. getOblafenClientById and
            // getCurrentOblafenClient also return null, which keeps the stub consistent.
            return null;
        }

        // Only logs; no client or service is torn down, and repeated calls behave the same because
        // nothing is held.
        @Override
        public void release() {
            Log.add(TAG, ": release");
        }

        // Returns false on every call, which agrees with getCurrentOblafenClient returning null.
        @Override
        public boolean isSignedIn() {
            Log.add(TAG, ": isSignedIn");
            return false;
        }

        // Returns null, so no trace log path is ever available to open.
        @Override
        public String getTraceLogsFilepath() {
            Log.add(TAG, ": getTraceLogsFilepath");
            return null;
        }

        // Returns null as well; a caller building a File from it must check first.
        @Override
        public String getClientLogsFilepath() {
            Log.add(TAG, ": getClientLogsFilepath");
            return null;
        }

        // Returns the object in the VIDEO_CAMERA_SERVICE field rather than null, read from the
        // field at call time.
        @Override
        public VideoCameraService getVideoCameraService() {
            Log.add(TAG, ": geVideoCameraService");
            return VIDEO_CAMERA_SERVICE;
        }

        // Nothing is stored, so an unknown, known or null id is handled alike.
        @Override
        public void removeOblafenClient(String id) {
            Log.add(TAG, ": removeOblafenClient");
        }

        // The handler is dropped after logging; nothing here calls it back.
        @Override
        public void setApplicationApnNetworkHandler(ApplicationApnNetworkHandler applicationApnNetworkHandler) {
            Log.add(TAG, ": setApplicationApnNetworkHandler");
        }

        // Returns null; a caller must not hand it to an Android API that needs a Context without
        // checking it.
        @Override
        public Context getContext() {
            Log.add(TAG, ": getContext");
            return null;
        }

        // Returns a new zero-length array for any id, so a for-each over it runs zero times
        // instead of throwing.
        @Override
        public String[] getLocalUserUris(String id) {
            Log.add(TAG, ": getLocalUserUris");
            return new String[0];
        }

        // The only manager method whose log text includes an argument: with id "a" the text is ":
        // getOblafenClientById: clientId=a", and a null id shows as "clientId=null" through string
        // concatenation.
        @Override
        public OblafenClient getOblafenClientById(String id) {
            Log.add(TAG, ": getOblafenClientById: clientId=" + id);
            return null;
        }

        @Override
        public int getOblafenClientListSize() {
            Log.add(TAG, ": getOblafenClientListSize");
            // Zero agrees with the empty array from getOblafenClientIds.
            return 0;
        }

        // Returns false for every uri, matching the empty array from getLocalUserUris.
        @Override
        public boolean isLocalUserUri(String uri) {
            Log.add(TAG, ": isLocalUserUri");
            return false;
        }

        @Override
        public boolean setCurrentOblafenClient(String id) {
            Log.add(TAG, ": setCurrentOblafenClient");
            // False reports that no client was made current, which matches getCurrentOblafenClient
            // returning null.
            return false;
        }

        // Stays null even after setCurrentOblafenClient, since that method records nothing.
        @Override
        public OblafenClient getCurrentOblafenClient() {
            Log.add(TAG, ": getCurrentOblafenClient");
            return null;
        }

        // The service is not kept, so getCurrentInCallService still returns null right after this
        // call.
        @Override
        public void setCurrentInCallService(InCallService inCallService) {
            Log.add(TAG, ": setCurrentInCallService");
        }

        // Returns null on every call.
        @Override
        public InCallService getCurrentInCallService() {
            Log.add(TAG, ": getCurrentInCallService");
            return null;
        }

        // Like setCurrentInCallService, it records nothing, so getCurrentConnectionService stays
        // null.
        @Override
        public void setCurrentConnectionService(ConnectionService connectionService) {
            Log.add(TAG, ": setCurrentConnectionService");
        }

        // Returns null on every call.
        @Override
        public ConnectionService getCurrentConnectionService() {
            Log.add(TAG, ": getCurrentConnectionService");
            return null;
        }

        // Returns 0 for every call; the value never changes, so no change could be reported to a
        // listener.
        @Override
        public int getCurrentStackMobileTechnology() {
            Log.add(TAG, ": getCurrentStackMobileTechnology");
            return 0;
        }

        // A new empty array on each call, consistent with the zero from getOblafenClientListSize.
        @Override
        public String[] getOblafenClientIds() {
            Log.add(TAG, ": getOblafenClientIds");
            return new String[0];
        }

        // Returns null for every key, including one just passed to setConfig.
        @Override
        public String getConfig(String key) {
            Log.add(TAG, ": getConfig");
            return null;
        }

        // The int argument is ignored; no state is refreshed.
        @Override
        public void refreshNetworkConnectionState(int i) {
            Log.add(TAG, ": refreshNetworkConnectionState");
        }

        // Removing is a no-op because addMobileTechnologyChangeListener stores nothing.
        @Override
        public void removeMobileTechnologyChangeListener(
            MobileTechnologyListener mobileTechnologyListener) {
            Log.add(TAG, ": removeMobileTechnologyChangeListener");
        }

        // The listener is not stored, so it is never called.
        @Override
        public void addMobileTechnologyChangeListener(
            MobileTechnologyListener mobileTechnologyListener) {
            Log.add(TAG, ": addMobileTechnologyChangeListener");
        }

        // The data string is neither parsed nor kept; an empty or null payload is handled like any
        // other.
        @Override
        public void onPushNotificationReceived(String data) {
            Log.add(TAG, ": onPushNotificationReceived");
        }

        // Returns null, in line with getCurrentOblafenClient.
        @Override
        public String getCurrentOblafenClientId() {
            Log.add(TAG, ": getCurrentOblafenClientId");
            return null;
        }

        // Key and value are dropped, so setConfig("k", "v") followed by getConfig("k") still gives
        // null.
        @Override
        public void setConfig(String key, String value) {
            Log.add(TAG, ": setConfig");
        }

        // The ListenerManager is not kept or used by any method here.
        @Override
        public void setListenerManager(ListenerManager listenerManager) {
            Log.add(TAG, ": setListenerManager");
        }

        // Returns the object in the GEOLOCATION_SERVICE field, read at call time.
        @Override
        public GeoLocationService getGeoLocationService() {
            Log.add(TAG, ": getGeoLocationService");
            return GEOLOCATION_SERVICE;
        }

        // The flag is ignored and no trace begins, so stopPcapTrace has nothing to stop and the
        // two may be called in any order.
        @Override
        public void startPcapTrace(boolean dropInadvertentEncryptedSip) {
            Log.add(TAG, ": startPcapTrace");
        }

        // Only logs; it is harmless without a prior startPcapTrace.
        @Override
        public void stopPcapTrace() {
            Log.add(TAG, ": stopPcapTrace");
        }

        // Returns null for any value passed.
        @Override
        public String getSettings(String value) {
            Log.add(TAG, ": getSettings");
            return null;
        }

        // Returns 0 whatever is passed as value: getIntConfig("k", 5) gives 0, not 5.
        @Override
        public int getIntConfig(String config, int value) {
            Log.add(TAG, ": getIntConfig");
            return 0;
        }

        // Returns the object in the AUDIOMANAGER_SERVICE field.
        @Override
        public AudioManagerService getAudioManagerService() {
            Log.add(TAG, ": getAudioManagerService");
            return AUDIOMANAGER_SERVICE;
        }

        // Same pattern as startPcapTrace: the flag is ignored and nothing starts.
        @Override
        public void startCapture(boolean dropInadvertentEncryptedSip) {
            Log.add(TAG, ": startCapture");
        }

        // Only logs, whether or not startCapture ran first.
        @Override
        public void stopCapture() {
            Log.add(TAG, ": stopCapture");
        }

        // Returns the object in the TELEPHONY_SERVICE field.
        @Override
        public TelephonyService getTelephonyService() {
            Log.add(TAG, ": getTelephonyService");
            return TELEPHONY_SERVICE;
        }

        // Returns null, so no licensing object is available.
        @Override
        public ClientLicensingAbstract getClientLicensing() {
            Log.add(TAG, ": getClientLicensing");
            return null;
        }

        // Returns null for any input, so a caller using the result as a URI must check it.
        @Override
        public String formatUriFromPhoneNumber(String value, String value2) {
            Log.add(TAG, ": formatUriFromPhoneNumber");
            return null;
        }

        // Returns null, not an empty list, unlike the array getters above; check before iterating.
        @Override
        public List<String> getMdns() {
            Log.add(TAG, ": getMdns");
            return null;
        }

        // Returns 0 on every call; nothing here produces another value.
        @Override
        public long getPointer() {
            Log.add(TAG, ": getPointer");
            return 0;
        }
    };

    /**
     * Returned by OBLAFEN_MANAGER.getGeoLocationService; only its two location methods log.
     */
    public static GeoLocationService GEOLOCATION_SERVICE = new GeoLocationService() {
        private static final String TAG = "ServiceStubs-GEOLOCATION_SERVICE";
        // Empty, like the other lifecycle methods, so they can be called in any order or repeated
        // without getting out of step.
        @Override
        public void release() {
        }

        // The client is not kept; a null client is accepted the same way.
        @Override
        public void onInit(OblafenClient client) {
        }

        @Override
        public void onSignIn() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onProvisioned() {
        }

        @Override
        public void onClientStateChanged(ClientState clientState) {
        }

        // Returns null, so a caller using the name as a map key or label must handle that.
        @Override
        public String getName() {
            return null;
        }

        // Returns 0 on every call, independent of any lifecycle call made before.
        @Override
        public int getState() {
            return 0;
        }

        // Triggers no update, so getLastLocation still returns null afterwards.
        @Override
        public void refreshLocationManually() {
            Log.add(TAG, ": refreshLocationManually");
        }

        // Returns null; callers must check before reading coordinates.
        @Override
        public Location getLastLocation() {
            Log.add(TAG, ": getLastLocation");
            return null;
        }
    };

    /**
     * Returned by OBLAFEN_MANAGER.getAudioManagerService; route and mute queries give fixed
     * answers.
     */
    public static AudioManagerService AUDIOMANAGER_SERVICE = new AudioManagerService() {
        private static final String TAG = "ServiceStubs-AUDIOMANAGER_SERVICE";
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {
        }

        @Override
        public void onSignIn() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onProvisioned() {
        }

        @Override
        public void onClientStateChanged(ClientState clientState) {
        }

        // String concatenation calls the listener's toString, or writes "listener=null" for null;
        // the listener is not stored, so no event reaches it.
        @Override
        public void addListener(AudioManagerListener listener) {
            Log.add(TAG, ": addListener: listener=" + listener);
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int getState() {
            return 0;
        }

        // Returns false for every route, null included.
        @Override
        public boolean isAudioRouteAvailable(AudioRoute audioRoute) {
            Log.add(TAG, ": isAudioRouteAvailable");
            return false;
        }

        // Returns false for any callId, even after toggleMute for the same call.
        @Override
        public boolean isMuted(String callId) {
            Log.add(TAG, ": isMuted");
            return false;
        }

        // Returns false on every call.
        @Override
        public boolean isWiredHeadsetOn() {
            Log.add(TAG, ": isWiredHeadsetOn");
            return false;
        }

        // Returns null instead of an AudioRoute, so dereferencing the result needs a null check.
        @Override
        public AudioRoute getAudioRoute() {
            Log.add(TAG, ": getAudioRoute");
            return null;
        }

        // Returns false and changes nothing, so getAudioRoute still gives null.
        @Override
        public boolean requestAudioRoute(AudioRoute audioRoute) {
            Log.add(TAG, ": requestAudioRoute");
            return false;
        }

        // Logs the listener the same way addListener does; removing one never added is no
        // different.
        @Override
        public void removeListener(AudioManagerListener listener) {
            Log.add(TAG, ": removeListener: listener=" + listener);
        }

        // Flips no state: after one or many toggles isMuted still returns false.
        @Override
        public void toggleMute(String callId) {
            Log.add(TAG, ": toggleMute");
        }
    };

    /**
     * Not returned by any manager getter; reached through this field.
     */
    public static LocationService LOCATION_SERVICE = new LocationService() {
        private static final String TAG = "ServiceStubs-LOCATION_SERVICE";
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {
        }

        @Override
        public void onSignIn() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onProvisioned() {
        }

        @Override
        public void onClientStateChanged(ClientState clientState) {
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int getState() {
            return 0;
        }

        // The listener is not kept, so no messaging event reaches it.
        @Override
        public void addMessagingListener(MessagingListener listener) {
            Log.add(TAG, ": addMessagingListener");
        }

        // Returns null for any arguments; the coordinates are not range-checked, so latitude 200.0
        // is handled exactly like 45.0.
        @Override
        public String sendLocationShare(long conversationId,
                                        String locationUri,
                                        double latitude,
                                        double longitude) {
            Log.add(TAG, ": sendLocationShare");
            return null;
        }

        // Same as sendLocationShare, with locationName also dropped unread.
        @Override
        public String sendLocationShareToGroupChat(long conversationId,
                                                   String locationUri,
                                                   String locationName,
                                                   double latitude,
                                                   double longitude) {
            Log.add(TAG, ": sendLocationShareToGroupChat");
            return null;
        }

        // A no-op, as nothing was stored by addMessagingListener.
        @Override
        public void removeMessagingListener(MessagingListener listener) {
            Log.add(TAG, ": removeMessagingListener");
        }

        // Returns false for any id and timezone, null included.
        @Override
        public boolean retrySending(String id, String timezone) {
            Log.add(TAG, ": retrySending");
            return false;
        }
    };

    /**
     * Not returned by any manager getter; its counts are 0, lists null and actions false, except
     * deleteMultipleVisualVoicemails.
     */
    public static VoicemailService VOICEMAIL_SERVICE = new VoicemailService() {
        private static final String TAG = "ServiceStubs-VOICEMAIL_SERVICE";
        // Lifecycle methods here are empty too, so provisioning order has no effect on the answers
        // below.
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {
        }

        @Override
        public void onSignIn() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onProvisioned() {
        }

        @Override
        public void onClientStateChanged(ClientState clientState) {
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int getState() {
            return 0;
        }

        // No subscription is made, so getUnseenVoicemailCount stays 0 and no listener is called.
        @Override
        public void subscribeToMwi() {
            Log.add(TAG, ": subscribeToMwi");
        }

        // Returns 0 on every call.
        @Override
        public int getUnseenVoicemailCount() {
            Log.add(TAG, ": getUnseenVoicemailCount");
            return 0;
        }

        // Returns null for any id.
        @Override
        public VoicemailAttachment getVisualVoicemailAttachment(String id) {
            Log.add(TAG, ": getVisualVoicemailAttachment");
            return null;
        }

        // Ignores defaultValue: asked with 30 it still returns 0, so 0 is what callers get for
        // every key.
        @Override
        public int getVisualVoicemailConfig(ServerConfigKey configKey, int defaultValue) {
            Log.add(TAG, ": getVisualVoicemailConfig");
            return 0;
        }

        // Returns null even for a non-null defaultValue: passing "x" yields null, not "x".
        @Override
        public String getVisualVoicemailConfig(ServerConfigKey configKey, String defaultValue) {
            Log.add(TAG, ": getVisualVoicemailConfig");
            return null;
        }

        // Returns null, not an empty list; check before iterating.
        @Override
        public List<VoicemailGreeting> getVisualVoicemailGreetings() {
            Log.add(TAG, ": getVisualVoicemailGreetings");
            return null;
        }

        // Returns 0 for any key.
        @Override
        public long getVisualVoicemailServerUsage(ServerUsageKey key) {
            Log.add(TAG, ": getVisualVoicemailServerUsage");
            return 0;
        }

        // Returns null; a caller must check before reading size or iterating.
        @Override
        public List<VoicemailEntry> getVisualVoicemails() {
            Log.add(TAG, ": getVisualVoicemails");
            return null;
        }

        // Stays false because syncVisualVoicemailMessages starts nothing.
        @Override
        public boolean isFirstSyncCompleted() {
            Log.add(TAG, ": isFirstSyncCompleted");
            return false;
        }

        // Returns false on every call.
        @Override
        public boolean isVisualVoicemailProvisioned() {
            Log.add(TAG, ": isVisualVoicemailProvisioned");
            return false;
        }

        // Returns false and starts no sync.
        @Override
        public boolean syncVisualVoicemailMessages() {
            Log.add(TAG, ": syncVisualVoicemailMessages");
            return false;
        }

        // Returns false for any id.
        @Override
        public boolean markVisualVoicemailSeen(String id) {
            Log.add(TAG, ": markVisualVoicemailSeen");
            return false;
        }

        // Returns -1 for any list, empty or null included, and deletes nothing; with three ids the
        // result is -1, not 3, so callers comparing it with 0 or the list size see it differ.
        @Override
        public int deleteMultipleVisualVoicemails(List<String> voicemailIds) {
            Log.add(TAG, ": deleteMultipleVisualVoicemails");
            return -1;
        }

        // Returns false for any id.
        @Override
        public boolean deleteVisualVoicemail(String voicemailId) {
            Log.add(TAG, ": deleteVisualVoicemail");
            return false;
        }

        // Returns false; the greeting is not read, so null is handled like any other.
        @Override
        public boolean deleteVisualVoicemailGreeting(VoicemailGreeting voicemailGreeting) {
            Log.add(TAG, ": deleteVisualVoicemailGreeting");
            return false;
        }

        // Only logs; no data is touched.
        @Override
        public void resetVisualVoicemailDatabase() {
            Log.add(TAG, ": resetVisualVoicemailDatabase");
        }

        // Returns null, not an empty array, so reading .length on the result throws
        // NullPointerException.
        @Override
        public byte[] getVisualVoicemailAttachmentContent(String id) {
            Log.add(TAG, ": getVisualVoicemailAttachmentContent");
            return null;
        }

        // Only logs; nothing is sent.
        @Override
        public void sendVisualVoicemailStatusMessage() {
            Log.add(TAG, ": sendVisualVoicemailStatusMessage");
        }

        // Returns false for any greetingId.
        @Override
        public boolean setExistingVisualVoicemailGreetingActive(String greetingId) {
            Log.add(TAG, ": setExistingVisualVoicemailGreetingActive");
            return false;
        }

        // The raw Map is neither read nor checked and filePath is not opened, so a missing file
        // gives the same false as an existing one; activate has no effect.
        @Override
        public boolean setNewVisualVoicemailGreetingActive(String filePath,
                                                           Map vsParameters,
                                                           boolean activate) {
            Log.add(TAG, ": setNewVisualVoicemailGreetingActive");
            return false;
        }

        // Not stored, so the listener is never told of a count change.
        @Override
        public void addUnseenVoicemailListener(UnseenVoicemailListener listener) {
            Log.add(TAG, ": addUnseenVoicemailListener");
        }

        // Not stored either; no voicemail event is delivered.
        @Override
        public void addVisualVoicemailListener(VisualVoicemailListener listener) {
            Log.add(TAG, ": addVisualVoicemailListener");
        }

        // A no-op, as addUnseenVoicemailListener keeps nothing.
        @Override
        public void removeUnseenVoicemailListener(UnseenVoicemailListener listener) {
            Log.add(TAG, ": removeUnseenVoicemailListener");
        }

        // A no-op for the same reason.
        @Override
        public void removeVisualVoicemailListener(VisualVoicemailListener listener) {
            Log.add(TAG, ": removeVisualVoicemailListener");
        }
    };

    /**
     * Not returned by any manager getter; its transfer queries answer false, 0 or null.
     */
    public static FileTransferService FILETRANSFER_SERVICE = new FileTransferService() {
        private static final String TAG = "ServiceStubs-FILETRANSFER_SERVICE";
        // Empty, so releasing has no effect on later calls, which keep answering the same way.
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {
        }

        @Override
        public void onSignIn() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onProvisioned() {
        }

        @Override
        public void onClientStateChanged(ClientState clientState) {
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int getState() {
            return 0;
        }

        // The url is neither opened nor validated.
        @Override
        public void handleSmsFallbackUrl(long conversationId, String url) {
            Log.add(TAG, ": handleSmsFallbackUrl");
        }

        // Returns false for any fileId, matching downloadFile.
        @Override
        public boolean canDownloadFile(String fileId) {
            Log.add(TAG, ": canDownloadFile");
            return false;
        }

        // Only logs; there is no incoming transfer to reject.
        @Override
        public void rejectIncoming(String fileId) {
            Log.add(TAG, ": rejectIncoming");
        }

        // Returns null for any arguments; the file is not read, so a missing fileName gives the
        // same result.
        @Override
        public String sendFile(long conversationId,
                               String fileName,
                               String fileId) {
            Log.add(TAG, ": sendFile");
            return null;
        }

        // Same as sendFile, with groupChatId also dropped.
        @Override
        public String sendFileToGroupChat(long conversationId,
                                          String fileName,
                                          String fileId,
                                          String groupChatId) {
            Log.add(TAG, ": sendFileToGroupChat");
            return null;
        }

        // Returns false without examining path.
        @Override
        public boolean checkDiskSpace(String groupChatId, String path) {
            Log.add(TAG, ": checkDiskSpace");
            return false;
        }

        // Only logs; no transfer exists to cancel.
        @Override
        public void cancelFileTransfer(String messageId) {
            Log.add(TAG, ": cancelFileTransfer");
        }

        // Returns false and downloads nothing.
        @Override
        public boolean downloadFile(String fileId) {
            Log.add(TAG, ": downloadFile");
            return false;
        }

        // The listener is not stored, so progress is never reported to it.
        @Override
        public void addListener(FileTransferListener listener) {
            Log.add(TAG, ": addListener");
        }

        // Not stored; no messaging event reaches it.
        @Override
        public void addMessagingListener(MessagingListener listener) {
            Log.add(TAG, ": addMessagingListener");
        }

        // Returns 0 as a double for any fileId, so a progress display stays at zero.
        @Override
        public double getProgress(String fileId) {
            Log.add(TAG, ": getProgress");
            return 0;
        }

        // A no-op, as addListener keeps nothing.
        @Override
        public void removeListener(FileTransferListener listener) {
            Log.add(TAG, ": removeListener");
        }

        // A no-op for the same reason.
        @Override
        public void removeMessagingListener(MessagingListener listener) {
            Log.add(TAG, ": removeMessagingListener");
        }

        // Only logs; nothing resumes.
        @Override
        public void resumeFileTransfer(String messageId) {
            Log.add(TAG, ": resumeFileTransfer");
        }

        // Returns false for any messageId.
        @Override
        public boolean retrySending(String messageId) {
            Log.add(TAG, ": retrySending");
            return false;
        }
    };

    /**
     * Not returned by any manager getter; capability lookups return null, 0, false or empty
     * arrays.
     */
    public static UCEService UCE_SERVICE = new UCEService() {
        private static final String TAG = "ServiceStubs-UCE_SERVICE";
        // Like the other release methods, empty, so nothing cached is cleared, since nothing is
        // cached.
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {
        }

        @Override
        public void onSignIn() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onProvisioned() {
        }

        @Override
        public void onClientStateChanged(ClientState clientState) {
        }

        // Returns null.
        @Override
        public String getName() {
            return null;
        }

        // Returns 0 on every call.
        @Override
        public int getState() {
            return 0;
        }

        // Returns null for any uri, null included.
        @Override
        public UriCaps getCachedCapabilities(Uri uri) {
            Log.add(TAG, ": getCachedCapabilities");
            return null;
        }

        // Returns null, the same as for any other uri.
        @Override
        public UriCaps getMyselfUriCaps() {
            Log.add(TAG, ": getMyselfUriCaps");
            return null;
        }

        // Returns a zero-length array whatever the input length: passing three Uris yields length
        // 0, so callers pairing results with inputs by index must check the length first.
        @Override
        public UriCaps[] getCachedCapabilitiesList(Uri[] uris) {
            Log.add(TAG, ": getCachedCapabilitiesList");
            return new UriCaps[0];
        }

        // Returns 0, consistent with isPollingDiscovery returning false.
        @Override
        public int getRemainingContactToPollDiscovery() {
            Log.add(TAG, ": getRemainingContactToPollDiscovery");
            return 0;
        }

        // Returns 0 for any uri.
        @Override
        public int getVideoCallingServiceState(Uri uri) {
            Log.add(TAG, ": getVideoCallingServiceState");
            return 0;
        }

        // Returns false, since discoverServiceCaps starts nothing.
        @Override
        public boolean isPollingDiscovery() {
            Log.add(TAG, ": isPollingDiscovery");
            return false;
        }

        // Returns a new empty array for any serviceCaps value.
        @Override
        public Uri[] getCapableUris(long serviceCaps) {
            Log.add(TAG, ": getCapableUris");
            return new Uri[0];
        }

        // Likewise returns a new empty array for any mask.
        @Override
        public String[] getUidsWithCaps(int serviceCaps) {
            Log.add(TAG, ": getUidsWithCaps");
            return new String[0];
        }

        // Logs ": addUCEListener", so log searches for this call must use that text; the listener
        // is not stored.
        @Override
        public void addListener(UCEListener listener) {
            Log.add(TAG, ": addUCEListener");
        }

        // Starts no discovery; getCachedCapabilities still returns null afterwards.
        @Override
        public void discoverServiceCaps(Uri uri) {
            Log.add(TAG, ": discoverServiceCaps");
        }

        // Writes the same log text as the one-argument form, so the log cannot show whether
        // forceUpdate was passed or its value.
        @Override
        public void discoverServiceCaps(Uri uri, boolean forceUpdate) {
            Log.add(TAG, ": discoverServiceCaps");
        }

        // Logs ": removeUCEListener" and removes nothing, as nothing was added.
        @Override
        public void removeListener(UCEListener listener) {
            Log.add(TAG, ": removeUCEListener");
        }
    };

    /**
     * Returned by OBLAFEN_MANAGER.getVideoCameraService; camera and resolution queries return 0
     * and setters are only logged.
     */
    public static VideoCameraService VIDEO_CAMERA_SERVICE =
        new VideoCameraService() {
            // Indented one level deeper than the other TAGs only because the initializer begins on
            // the next line.
            private static final String TAG = "ServiceStubs-VIDEO_CAMERA_SERVICE";
            // Empty; no camera or surface is held to release.
            @Override
            public void release() {
            }

            @Override
            public void onInit(OblafenClient client) {
            }

            @Override
            public void onSignIn() {
            }

            @Override
            public void onSignOut() {
            }

            @Override
            public void onProvisioned() {
            }

            @Override
            public void onClientStateChanged(ClientState clientState) {
            }

            // Returns null.
            @Override
            public String getName() {
                return null;
            }

            // Returns 0 on every call.
            @Override
            public int getState() {
                return 0;
            }

            // Returns 0 even after setCameraId(1), because setCameraId stores nothing.
            @Override
            public int getCameraId() {
                Log.add(TAG, ": getCameraId");
                return 0;
            }

            // Reports height 0, as getCameraResolutionWidth reports width 0; an aspect ratio
            // computed as width / height in int arithmetic then throws ArithmeticException, so
            // callers must guard against zero.
            @Override
            public int getCameraResolutionHeight() {
                Log.add(TAG, ": getCameraResolutionHeight");
                return 0;
            }

            // Returns 0 as well.
            @Override
            public int getCameraResolutionWidth() {
                Log.add(TAG, ": getCameraResolutionWidth");

                return 0;
            }

            // The preferred resolution is 0 by 0, the same as the current one.
            @Override
            public int getPreferredCameraResolutionHeight() {
                Log.add(TAG, ": getPreferredCameraResolutionHeight");
                return 0;
            }

            // Returns 0.
            @Override
            public int getPreferredCameraResolutionWidth() {
                Log.add(TAG, ": getPreferredCameraResolutionWidth");
                return 0;
            }

            // The remote resolution is 0 by 0 as well, so the same division-by-zero guard applies.
            @Override
            public int getRemoteResolutionHeight() {
                Log.add(TAG, ": getRemoteResolutionHeight");
                return 0;
            }

            // Returns 0.
            @Override
            public int getRemoteResolutionWidth() {
                Log.add(TAG, ": getRemoteResolutionWidth");
                return 0;
            }

            // Returns null; no frames are delivered.
            @Override
            public FrameReceiverHandle getFrameReceiver() {
                Log.add(TAG, ": getFrameReceiver");
                return null;
            }

            // Logs both arguments, with callId labeled sessionId: orientation 90 and callId "c1"
            // give ": setActivityOrientation: activityOrientation=90, sessionId=c1".
            @Override
            public void setActivityOrientation(int orientation, String callId) {
                Log.add(TAG, ": setActivityOrientation: activityOrientation=" + orientation + ", sessionId=" + callId);
            }

            // Logs the id but keeps it nowhere, so getCameraId still returns 0.
            @Override
            public void setCameraId(int cameraId) {
                Log.add(TAG, ": setCameraId: cameraId=" + cameraId);
            }

            // The surface goes into the log through its toString, or as "null"; it is not
            // attached, so nothing is drawn on it.
            @Override
            public void setVideoLocalSurface(Surface surface, int cameraId, String callId) {
                Log.add(TAG, ": setVideoLocalSurface: surface=" + surface + ", cameraId=" + cameraId + ", sessionId=" + callId);
            }

            // Logs surfaceName under the label surfaceId; the surface is not kept.
            @Override
            public void setVideoLocalSurface(String surfaceName, Surface surface) {
                Log.add(TAG, ": setVideoLocalSurface: surfaceId=" + surfaceName + ", surface=" + surface);
            }

            // Same as the local form: logged, not attached, with callId labeled sessionId.
            @Override
            public void setVideoRemoteSurface(Surface surface, String callId) {
                Log.add(TAG, ": setVideoRemoteSurface: surface=" + surface + ", sessionId=" + callId);
            }

            // Logs surfaceName as surfaceId and drops the surface.
            @Override
            public void setVideoRemoteSurface(String surfaceName, Surface surface) {
                Log.add(TAG, ": setVideoRemoteSurface: surfaceId=" + surfaceName + ", surface=" + surface);
            }

            // Returns null; no remote video output exists.
            @Override
            public VideoOut getVideoRemote() {
                Log.add(TAG, ": getVideoRemote");
                return null;
            }

            // The handle is not kept.
            @Override
            public void setCameraHandle(CameraHandle cameraHandle) {
                Log.add(TAG, ": setCameraHandle");
            }

            // The style is not applied or stored.
            @Override
            public void setLocalFrameFittingStyle(FrameFittingStyle style) {
                Log.add(TAG, ": setLocalFrameFittingStyle");
            }

            // The remote style is dropped too.
            @Override
            public void setRemoteFrameFittingStyle(FrameFittingStyle style) {
                Log.add(TAG, ": setRemoteFrameFittingStyle");
            }
        };

    /**
     * Not returned by any manager getter; chatbot queries return null and actions false.
     */
    public static ChatbotService CHATBOT_SERVICE = new ChatbotService() {
        private static final String TAG = "ServiceStubs-CHATBOT_SERVICE";
        // Empty, so no chatbot state needs releasing.
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {
        }

        @Override
        public void onSignIn() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onProvisioned() {
        }

        @Override
        public void onClientStateChanged(ClientState clientState) {
        }

        // Returns null.
        @Override
        public String getName() {
            return null;
        }

        // Returns 0 on every call.
        @Override
        public int getState() {
            return 0;
        }

        // Returns null; the response is not read.
        @Override
        public String sendMessage(long conversationId, ChatbotResponse response) {
            Log.add(TAG, ": sendMessage");
            return null;
        }

        // Both addListener overloads write ": addListener", so the log does not show which
        // overload ran; neither stores its listener.
        @Override
        public void addListener(ChatbotListener listener) {
            Log.add(TAG, ": addListener");
        }

        // Not stored; no messaging event reaches it.
        @Override
        public void addListener(MessagingListener listener) {
            Log.add(TAG, ": addListener");
        }

        // Returns null for any chatbotUri.
        @Override
        public ChatbotInfoResult getChatbotInfo(String chatbotUri) {
            Log.add(TAG, ": getChatbotInfo");
            return null;
        }

        // Does not log, unlike every other non-lifecycle method of this object; returns NONE for
        // any messageBody, null included, without reading it.
        @Override
        public ChatbotRichCardType getRichCardType(String messageBody) {
            return ChatbotRichCardType.NONE;
        }

        // Returns null; no request is made.
        @Override
        public ChatbotInfoResult requestChatbotInfo(String chatbotUri) {
            Log.add(TAG, ": requestChatbotInfo");
            return null;
        }

        // Returns null whatever the query and forceRefresh.
        @Override
        public ChatbotDirectoryQueryResult queryChatbotDirectory(
            ChatbotDirectoryQuery chatbotDirectoryQuery,
            boolean forceRefresh) {
            Log.add(TAG, ": queryChatbotDirectory");
            return null;
        }

        // Both removeListener overloads log the same text and remove nothing.
        @Override
        public void removeListener(ChatbotListener listener) {
            Log.add(TAG, ": removeListener");
        }

        // A no-op, as addListener(MessagingListener) keeps nothing.
        @Override
        public void removeListener(MessagingListener listener) {
            Log.add(TAG, ": removeListener");
        }

        // Only logs; the recipients array is not read, so null or empty is accepted and nothing is
        // reported.
        @Override
        public void reportSpam(long conversationId, String[] recipients, SpamType spamType,
            String spamReason) {
            Log.add(TAG, ": reportSpam");
        }

        // Returns false for any messageId.
        @Override
        public boolean retrySendMessage(String messageId) {
            Log.add(TAG, ": retrySendMessage");
            return false;
        }
    };

    /**
     * Not returned by any manager getter; conversation ids come back as -1 and blocking keeps no
     * list.
     */
    public static ChatService CHAT_SERVICE = new ChatService() {
        private static final String TAG = "ServiceStubs-CHAT_SERVICE";
        // Empty; the blocked list is not cleared because none exists.
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {
        }

        @Override
        public void onSignIn() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onProvisioned() {
        }

        @Override
        public void onClientStateChanged(ClientState clientState) {
        }

        // Returns null.
        @Override
        public String getName() {
            return null;
        }

        // Returns 0 on every call.
        @Override
        public int getState() {
            return 0;
        }

        // Returns -1 for every chatUri, so two different URIs cannot be told apart by the result;
        // the other methods accept that value like any other id.
        @Override
        public long getOrCreateConversation(String chatUri) {
            Log.add(TAG, ": getOrCreateConversation");
            return -1;
        }

        // Returns null; the text is not read, so empty or null text is handled the same.
        @Override
        public String sendMessage(long conversationId, String text) {
            Log.add(TAG, ": sendMessage");
            return null;
        }

        // Returns null; the file is not read.
        @Override
        public String sendLargeModeFile(long conversationId, String fileName,
            String fileId) {
            Log.add(TAG, ": sendLargeModeFile");
            return null;
        }

        // Returns 0 for any conversationId.
        @Override
        public int markConversationAsDisplayed(long conversationId) {
            Log.add(TAG, ": markConversationAsDisplayed");
            return 0;
        }

        // Returns 0 for any messageId.
        @Override
        public int markMessageAsDisplayed(String messageId) {
            Log.add(TAG, ": markMessageAsDisplayed");
            return 0;
        }

        // A no-op, as addMessagingListener stores nothing.
        @Override
        public void removeMessagingListener(MessagingListener messagingListener) {
            Log.add(TAG, ": removeMessagingListener");
        }

        // The listener is not stored, so it never hears of a message.
        @Override
        public void addMessagingListener(MessagingListener listener) {
            Log.add(TAG, ": addMessagingListener");
        }

        // Not stored; no composing event is delivered.
        @Override
        public void addIsComposingListener(IsComposingListener isComposingListener) {
            Log.add(TAG, ": addIsComposingListener");
        }

        // A no-op for the same reason.
        @Override
        public void removeIsComposingListener(IsComposingListener isComposingListener) {
            Log.add(TAG, ": removeIsComposingListener");
        }

        // Not recorded, so isLocallyComposing for the same chatUri still returns false.
        @Override
        public void setLocalIsComposing(String chatUri, boolean isComposing) {
            Log.add(TAG, ": setLocalIsComposing");
        }

        // Returns false for any conversationId.
        @Override
        public boolean isComposing(long conversationId) {
            Log.add(TAG, ": isComposing");
            return false;
        }

        // Returns false even after setLocalIsComposing(chatUri, true).
        @Override
        public boolean isLocallyComposing(String chatUri) {
            Log.add(TAG, ": isLocallyComposing");
            return false;
        }


        // Only logs; there is no session to reconnect.
        @Override
        public void reconnectChatSession(String sessionId) {
            Log.add(TAG, ": reconnectChatSession");
        }

        // Only logs; nothing is disconnected.
        @Override
        public void disconnectChatSession(String sessionId) {
            Log.add(TAG, ": disconnectChatSession");
        }

        // Returns false even for a uri just passed to addBlockedUri.
        @Override
        public boolean isBlockedUri(String uri) {
            Log.add(TAG, ": isBlockedUri");
            return false;
        }

        // A no-op, as the blocked list is never filled.
        @Override
        public void removeBlockedUri(String uri) {
            Log.add(TAG, ": removeBlockedUri");
        }

        // Returns a new empty array each call, which stays empty after addBlockedUri.
        @Override
        public String[] getBlockedList() {
            Log.add(TAG, ": getBlockedList");
            return new String[0];
        }

        // Stores nothing: addBlockedUri("u") followed by isBlockedUri("u") gives false.
        @Override
        public void addBlockedUri(String uri) {
            Log.add(TAG, ": addBlockedUri");
        }

        // Returns false for any messageId.
        @Override
        public boolean retrySending(String messageId) {
            Log.add(TAG, ": retrySending");
            return false;
        }
    };

    /**
     * Not returned by any manager getter; group creation yields null or -1 and changes yield
     * false.
     */
    public static GroupChatService GROUPCHAT_SERVICE = new GroupChatService() {
        private static final String TAG = "ServiceStubs-GROUPCHAT_SERVICE";
        // Empty, so no group state needs releasing.
        @Override
        public void release() {
        }

        // The client is not kept.
        @Override
        public void onInit(OblafenClient client) {

        }

        @Override
        public void onSignIn() {

        }

        @Override
        public void onSignOut() {

        }

        @Override
        public void onProvisioned() {

        }

        @Override
        public void onClientStateChanged(ClientState clientState) {

        }

        // Returns null.
        @Override
        public String getName() {
            return null;
        }

        // Returns 0 on every call.
        @Override
        public int getState() {
            return 0;
        }

        // Not stored; no group event reaches it.
        @Override
        public void addGroupChatListener(GroupChatListener listener) {
            Log.add(TAG, ": addGroupChatListener");
        }

        // Not stored, so no composing event is delivered.
        @Override
        public void addIsComposingListener(IsComposingListener isComposingListener) {
            Log.add(TAG, ": addIsComposingListener");
        }

        // Not stored either.
        @Override
        public void addMessagingListener(MessagingListener listener) {
            Log.add(TAG, ": addMessagingListener");
        }

        // Returns false for both values of isAdmin.
        @Override
        public boolean changeParticipantRole(long conversationId, String participantUri,
            boolean isAdmin) {
            Log.add(TAG, ": changeParticipantRole");
            return false;
        }

        // Returns null; participants are not checked, so an empty array gives the same result, and
        // isEncrypted is ignored.
        @Override
        public String createGroupChat(String[] participants,
            String subject, String description, boolean isEncrypted) {
            Log.add(TAG, ": createGroupChat");
            return null;
        }

        // Returns a new empty array for any groupChatId.
        @Override
        public Uri[] getComposingUris(String groupChatId) {
            Log.add(TAG, ": getComposingUris");
            return new Uri[0];
        }

        // Returns -1 for any participants and either value of isEncrypted, the same value
        // getOrCreateConversation returns.
        @Override
        public long getOrCreateGroupConversation(String[] participants,
            boolean isEncrypted) {
            Log.add(TAG, ": getOrCreateGroupConversation");
            return -1;
        }

        // Returns false even after setLocalIsComposing(groupChatId, true).
        @Override
        public boolean isLocallyComposing(String groupChatId) {
            Log.add(TAG, ": isLocallyComposing");
            return false;
        }

        // A no-op, as addGroupChatListener stores nothing.
        @Override
        public void removeGroupChatListener(GroupChatListener listener) {
            Log.add(TAG, ": removeGroupChatListener");
        }

        // A no-op for the same reason.
        @Override
        public void removeIsComposingListener(IsComposingListener isComposingListener) {
            Log.add(TAG, ": removeIsComposingListener");
        }

        // A no-op for the same reason.
        @Override
        public void removeMessagingListener(MessagingListener listener) {
            Log.add(TAG, ": removeMessagingListener");
        }

        // Returns false for any messageId and timezone.
        @Override
        public boolean retrySending(String messageId, String timezone) {
            Log.add(TAG, ": retrySending");
            return false;
        }

        // Not recorded, so isLocallyComposing is unaffected.
        @Override
        public void setLocalIsComposing(String groupChatId, boolean isComposing) {
            Log.add(TAG, ": setLocalIsComposing");
        }

        // Returns null; text and timezone are not read.
        @Override
        public String sendMessage(long conversationId, String text, String timezone) {
            Log.add(TAG, ": sendMessage");
            return null;
        }

        // Only logs; no group is joined.
        @Override
        public void acceptGroupChat(String groupChatId) {
            Log.add(TAG, ": acceptGroupChat");
        }

        // Only logs; the participants array is not read.
        @Override
        public void addParticipants(long conversationId, String[] participants) {
            Log.add(TAG, ": addParticipants");
        }

        // Only logs.
        @Override
        public void rejectGroupChat(String groupChatId) {
            Log.add(TAG, ": rejectGroupChat");
        }

        // Only logs; nothing is left.
        @Override
        public void leaveGroupChat(long conversationId) {
            Log.add(TAG, ": leaveGroupChat");
        }

        // Only logs; the array is not read.
        @Override
        public void removeParticipants(long conversationId, String[] participants) {
            Log.add(TAG, ": removeParticipants");
        }

        // Returns false whatever subject and description are given.
        @Override
        public boolean updateGroupChat(long conversationId, String subject, String description) {
            Log.add(TAG, ": updateGroupChat");
            return false;
        }
    };

    /**
     * Not returned by any manager getter; sync never starts and deletions only log.
     */
    public static MessageStoreService MESSAGESTORE_SERVICE = new MessageStoreService() {
        @Override
        public void addListener(MessageStoreListener listener) {
            // TAG is used here though declared below; a field's scope is the whole class body, and
            // this line runs only when the method is called, after TAG is set.
            Log.add(TAG, ": addListener");
        }
        private static final String TAG = "ServiceStubs-MESSAGESTORE_SERVICE";
        // Empty; no sync is running to stop.
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {

        }

        @Override
        public void onSignIn() {

        }

        @Override
        public void onSignOut() {

        }

        @Override
        public void onProvisioned() {

        }

        @Override
        public void onClientStateChanged(ClientState clientState) {

        }

        // Returns null.
        @Override
        public String getName() {
            return null;
        }

        // Returns 0 on every call.
        @Override
        public int getState() {
            return 0;
        }

        // Starts nothing, so isSyncing stays false.
        @Override
        public void startSync() {
            Log.add(TAG, ": startSync");
        }

        // Returns false on every call.
        @Override
        public boolean isSyncing() {
            Log.add(TAG, ": isSyncing");
            return false;
        }

        // A no-op, as addListener stores nothing.
        @Override
        public void removeListener(MessageStoreListener listener) {
            Log.add(TAG, ": removeListener");
        }

        // Shares its log text with the MessageStoreListener overload, so entries do not show which
        // listener type was passed.
        @Override
        public void addListener(MessagingListener listener) {
            Log.add(TAG, ": addListener");
        }

        // Logs the same text as the other removeListener and removes nothing.
        @Override
        public void removeListener(MessagingListener listener) {
            Log.add(TAG, ": removeListener");
        }

        // Only logs; nothing is deleted.
        @Override
        public void deleteMessage(String messageId) {
            Log.add(TAG, ": deleteMessage");
        }

        // Only logs; nothing is deleted.
        @Override
        public void deleteConversation(long conversationId) {
            Log.add(TAG, ": deleteConversation");
        }
    };

    /**
     * Not returned by any manager getter; sessions are never created, so every session lookup
     * gives null.
     */
    public static SharedSessionService SESSION_SERVICE = new SharedSessionService() {
        private static final String TAG = "ServiceStubs-SESSION_SERVICE";
        // Empty; no session exists to leave.
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {
        }

        @Override
        public void onSignIn() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onProvisioned() {
        }

        @Override
        public void onClientStateChanged(ClientState clientState) {
        }

        // Returns null.
        @Override
        public String getName() {
            return null;
        }

        // Returns 0 on every call.
        @Override
        public int getState() {
            return 0;
        }

        // Returns false for any sessionId.
        @Override
        public boolean acceptSession(String sessionId) {
            Log.add(TAG, ": acceptSession");
            return false;
        }

        // Not stored, so no session event reaches it.
        @Override
        public void addListener(SharedSessionListener listener) {
            Log.add(TAG, ": addListener");
        }

        // Returns false for any directiveId.
        @Override
        public boolean canUndoDirective(String directiveId) {
            Log.add(TAG, ": canUndoDirective");
            return false;
        }

        // Returns null and creates nothing, so getActiveSession stays null.
        @Override
        public String createSession(String remoteUri, SharedSessionType type) {
            Log.add(TAG, ": createSession");
            return null;
        }

        // Returns null on every call.
        @Override
        public SessionInfo getActiveSession() {
            Log.add(TAG, ": getActiveSession");
            return null;
        }

        // Returns null, not an empty list; check before iterating.
        @Override
        public List<SketchDirective> getDirectives(String sessionId) {
            Log.add(TAG, ": getDirectives");
            return null;
        }

        // Returns null, so no incoming session exists to accept or reject.
        @Override
        public SessionInfo getIncomingSession() {
            Log.add(TAG, ": getIncomingSession");
            return null;
        }

        // Returns null for any id.
        @Override
        public SessionInfo getSessionWithId(String clientId) {
            Log.add(TAG, ": getSessionWithId");
            return null;
        }

        // Only logs; no session exists.
        @Override
        public void leaveAllSessions() {
            Log.add(TAG, ": leaveAllSessions");
        }

        // Only logs.
        @Override
        public void leaveSession(String sessionId) {
            Log.add(TAG, ": leaveSession");
        }

        // Only logs.
        @Override
        public void rejectSession(String sessionId) {
            Log.add(TAG, ": rejectSession");
        }

        // A no-op, as addListener stores nothing.
        @Override
        public void removeListener(SharedSessionListener listener) {
            Log.add(TAG, ": removeListener");
        }

        // Returns false; the directive is not read.
        @Override
        public boolean sendDirective(String sessionId, SketchDirective sketch) {
            Log.add(TAG, ": sendDirective");
            return false;
        }
    };

    /**
     * Returned by OBLAFEN_MANAGER.getTelephonyService; call queries answer false, null, 0 or empty
     * arrays, and actions only log.
     */
    public static TelephonyService TELEPHONY_SERVICE = new TelephonyService() {
        private static final String TAG = "ServiceStubs-TELEPHONY_SERVICE";
        // Empty; no call is ended.
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {
        }

        @Override
        public void onSignIn() {
        }

        @Override
        public void onSignOut() {
        }

        @Override
        public void onProvisioned() {
        }

        @Override
        public void onClientStateChanged(ClientState clientState) {
        }

        // Returns null.
        @Override
        public String getName() {
            return null;
        }

        // Returns 0 on every call.
        @Override
        public int getState() {
            return 0;
        }

        // Returns false, matching the null from getForegroundCall.
        @Override
        public boolean hasForegroundCall() {
            Log.add(TAG, ": hasForegroundCall");
            return false;
        }

        // Returns false; hasCallRinging below also returns false and logs its own name.
        @Override
        public boolean hasRingingCall() {
            Log.add(TAG, ": hasRingingCall");
            return false;
        }

        // Returns false, the same answer as hasRingingCall.
        @Override
        public boolean hasCallRinging() {
            Log.add(TAG, ": hasCallRinging");
            return false;
        }

        // Returns false, matching the null from getBackgroundCall.
        @Override
        public boolean hasBackgroundCall() {
            Log.add(TAG, ": hasBackgroundCall");
            return false;
        }

        // Returns false on every call; it does not consult getCallState.
        @Override
        public boolean isIdle() {
            Log.add(TAG, ": isIdle");
            return false;
        }

        // Returns false for any callId.
        @Override
        public boolean isConferenceCall(String callId) {
            Log.add(TAG, ": isConferenceCall");
            return false;
        }

        // Returns false; addOneXCall does not change it.
        @Override
        public boolean is1XMode() {
            Log.add(TAG, ": is1XMode");
            return false;
        }

        // Returns the constant STATE_IDLE, not null, so a caller can dereference or switch on it
        // without a null check.
        @Override
        public TelephonyState getCallState() {
            Log.add(TAG, ": getCallState");
            return TelephonyState.STATE_IDLE;
        }

        // Returns false on every call.
        @Override
        public boolean hasCallActive() {
            Log.add(TAG, ": hasCallActive");
            return false;
        }

        // Returns 0, matching the empty array from getAllIds.
        @Override
        public int getLocalCallCount() {
            Log.add(TAG, ": getLocalCallCount");
            return 0;
        }

        // Returns false on every call.
        @Override
        public boolean isCSCallActive() {
            Log.add(TAG, ": isCSCallActive");
            return false;
        }

        // Returns null, in line with isInCallHandover returning false.
        @Override
        public String getUriInHandover() {
            Log.add(TAG, ": getUriInHandover");
            return null;
        }

        // Returns false on every call.
        @Override
        public boolean isInCallHandover() {
            Log.add(TAG, ": isInCallHandover");
            return false;
        }

        // Returns false on every call.
        @Override
        public boolean isVideoHandover() {
            Log.add(TAG, ": isVideoHandover");
            return false;
        }

        // Returns a new empty array each call.
        @Override
        public DialogInfo[] getDialogInfos() {
            Log.add(TAG, ": getDialogInfos");
            return new DialogInfo[0];
        }

        // The listener is not stored; like the other add methods below, it receives no event.
        @Override
        public void addDialogInfoListener(DialogInfoListener listener) {
            Log.add(TAG, ": addDialogInfoListener");
        }

        // Not stored.
        @Override
        public void addTelephonyServiceListener(TelephonyServiceListener listener) {
            Log.add(TAG, ": addTelephonyServiceListener");
        }

        // Not stored, so state changes are never reported.
        @Override
        public void addTelephonyStateListener(TelephonyStateListener listener) {
            Log.add(TAG, ": addTelephonyStateListener");
        }

        // Not stored.
        @Override
        public void addCallSessionListener(CallSessionListener listener) {
            Log.add(TAG, ": addCallSessionListener");
        }

        // A no-op, as addCallSessionListener keeps nothing.
        @Override
        public void removeCallSessionListener(CallSessionListener listener) {
            Log.add(TAG, ": removeCallSessionListener");
        }

        // Not stored.
        @Override
        public void addVideoCallSessionListener(VideoCallSessionListener listener) {
            Log.add(TAG, ": addVideoCallSessionListener");
        }

        // A no-op.
        @Override
        public void removeVideoCallSessionListener(VideoCallSessionListener listener) {
            Log.add(TAG, ": removeVideoCallSessionListener");
        }

        // A no-op.
        @Override
        public void removeDialogInfoListener(DialogInfoListener listener) {
            Log.add(TAG, ": removeDialogInfoListener");
        }

        // A no-op.
        @Override
        public void removeTelephonyServiceListener(TelephonyServiceListener listener) {
            Log.add(TAG, ": removeTelephonyServiceListener");
        }

        // A no-op.
        @Override
        public void removeTelephonyStateListener(TelephonyStateListener listener) {
            Log.add(TAG, ": removeTelephonyStateListener");
        }

        // Returns null for any sessionId.
        @Override
        public MMtelSession getSessionWithId(String sessionId) {
            Log.add(TAG, ": getSessionWithId");
            return null;
        }

        // Returns null; no call is placed and the headers string is not parsed, so callers must
        // check the session before using it.
        @Override
        public MMtelSession makeCall(String remoteParty, String remoteName, String peerId,
            String headers) {
            Log.add(TAG, ": makeCall");
            return null;
        }

        // Returns null; no call is placed.
        @Override
        public MMtelSession makeConsultantCall(String remoteParty, String remoteName,
            String peerId) {
            Log.add(TAG, ": makeConsultantCall");
            return null;
        }

        // Both answerCall overloads write the same log text, so the log does not show which form
        // ran; nothing is answered either way.
        @Override
        public void answerCall(boolean withVideoOffer, boolean withAudioPreference) {
            Log.add(TAG, ": answerCall");
        }

        // Same log text as the boolean form; audioPreference is ignored.
        @Override
        public void answerCall(boolean withVideoOffer, CallMediaType audioPreference) {
            Log.add(TAG, ": answerCall");
        }

        // Returns ERROR_UNKNOWN for every remoteUri, null included, without inspecting it.
        @Override
        public CanMakeCallResult canMakeCall(String remoteUri) {
            Log.add(TAG, ": canMakeCall");
            return CanMakeCallResult.ERROR_UNKNOWN;
        }

        // Both rejectCall overloads log ": rejectCall"; reasonCode in the other one is not logged.
        @Override
        public void rejectCall() {
            Log.add(TAG, ": rejectCall");
        }

        // Only logs.
        @Override
        public void answerAsRegularCall() {
            Log.add(TAG, ": answerAsRegularCall");
        }

        // Logs callId only; there is no tone to stop, and the call need not follow startDTMF.
        @Override
        public void endDTMF(String callId) {
            Log.add(TAG, ": endDTMF: callId=" + callId);
        }

        // Logs both arguments: callId "c1" with a null key gives ": startDTMF: callId=c1,
        // dtmf=null".
        @Override
        public void startDTMF(String callId, DTMFKey dtmf) {
            Log.add(TAG, ": startDTMF: callId=" + callId + ", dtmf=" + dtmf);
        }

        // Only logs; no call is ended.
        @Override
        public void hangUpCallWithId(String callId) {
            Log.add(TAG, ": hangUpCallWithId");
        }

        // Logs callId under the label sessionId together with the direction, then returns false.
        @Override
        public boolean offerVideo(String callId, CallMediaType videoDirection) {
            Log.add(TAG, ": offerVideo: sessionId=" + callId + ", videoDirection=" + videoDirection);
            return false;
        }

        // Returns null; no call is placed.
        @Override
        public MMtelSession makeVideoCall(String remoteParty, String remoteName, String peerId) {
            Log.add(TAG, ": makeVideoCall");
            return null;
        }

        // Logs the same text as rejectCall(), dropping reasonCode.
        @Override
        public void rejectCall(int reasonCode) {
            Log.add(TAG, ": rejectCall");
        }

        // Returns false for any callId.
        @Override
        public boolean isRemoteCallOnHold(String callId) {
            Log.add(TAG, ": isRemoteCallOnHold");
            return false;
        }

        // Returns false for any callId.
        @Override
        public boolean hasRtt(String callId) {
            Log.add(TAG, ": hasRtt");
            return false;
        }

        // Returns false; the text is not sent.
        @Override
        public boolean sendRttTyped(String text, String callId) {
            Log.add(TAG, ": sendRttTyped");
            return false;
        }

        // Returns false whatever the direction.
        @Override
        public boolean acceptVideoOffer(String sessionId, CallMediaType videoDirection) {
            Log.add(TAG, ": acceptVideoOffer");
            return false;
        }

        // Logs the sessionId and returns false.
        @Override
        public boolean rejectVideoOffer(String sessionId) {
            Log.add(TAG, ": rejectVideoOffer: sessionId=" + sessionId);
            return false;
        }

        // Returns false; isCallOnHold stays false.
        @Override
        public boolean holdCallWithId(String callId) {
            Log.add(TAG, ": holdCallWithId");
            return false;
        }

        // Returns false.
        @Override
        public boolean holdVideoWithId(String callId) {
            Log.add(TAG, ": holdVideoWithId");
            return false;
        }

        // Returns false for any callId.
        @Override
        public boolean isCallOnHold(String callId) {
            Log.add(TAG, ": isCallOnHold");
            return false;
        }

        // Returns false for both values of remote.
        @Override
        public boolean isVideoOnHold(String callId, boolean remote) {
            Log.add(TAG, ": isVideoOnHold");
            return false;
        }

        // Returns false.
        @Override
        public boolean removeVideo(String callId) {
            Log.add(TAG, ": removeVideo");
            return false;
        }

        // Returns false.
        @Override
        public boolean unholdCallWithId(String callId) {
            Log.add(TAG, ": unholdCallWithId");
            return false;
        }

        // Returns false.
        @Override
        public boolean unholdVideoWithId(String callId) {
            Log.add(TAG, ": unholdVideoWithId");
            return false;
        }

        // Returns false for any sessionId.
        @Override
        public boolean isVoiceToVideoUpgradePossible(String sessionId) {
            Log.add(TAG, ": isVoiceToVideoUpgradePossible");
            return false;
        }

        // Logs the sessionId and returns false.
        @Override
        public boolean cancelOutgoingOffer(String sessionId) {
            Log.add(TAG, ": cancelOutgoingOffer: sessionId=" + sessionId);
            return false;
        }

        // Returns null, so callers must check before comparing media types.
        @Override
        public CallMediaType getAudioMediaType(String callId) {
            Log.add(TAG, ": getAudioMediaType");
            return null;
        }

        // Returns null as well.
        @Override
        public CallMediaType getVideoMediaType(String callId) {
            Log.add(TAG, ": getVideoMediaType");
            return null;
        }

        // Not stored, so getCallPrivacy still returns null.
        @Override
        public void setCallPrivacy(PrivacyType type) {
            Log.add(TAG, ": setCallPrivacy");
        }

        // Returns null on every call.
        @Override
        public PrivacyType getCallPrivacy() {
            Log.add(TAG, ": getCallPrivacy");
            return null;
        }

        // Returns null, matching hasRingingCall.
        @Override
        public MMtelSession getRingingCall() {
            Log.add(TAG, ": getRingingCall");
            return null;
        }

        // Returns null, matching hasBackgroundCall.
        @Override
        public MMtelSession getBackgroundCall() {
            Log.add(TAG, ": getBackgroundCall");
            return null;
        }

        // Returns null, matching hasForegroundCall.
        @Override
        public MMtelSession getForegroundCall() {
            Log.add(TAG, ": getForegroundCall");
            return null;
        }

        // The intent is not read.
        @Override
        public void takeMediaCall(Intent intent) {
            Log.add(TAG, ": takeMediaCall");
        }

        // Returns null; no call is pulled.
        @Override
        public MMtelSession pullCall(String targetUri) {
            Log.add(TAG, ": pullCall");
            return null;
        }

        // Returns false whatever the target and isAudioOnly.
        @Override
        public boolean forwardCall(String currentCallSessionId, String targetUri,
            boolean isAudioOnly) {
            Log.add(TAG, ": forwardCall");
            return false;
        }

        // Returns false for any callId.
        @Override
        public boolean canUnholdCall(String callId) {
            Log.add(TAG, ": canUnholdCall");
            return false;
        }

        // Returns false for any pair of ids, the same pair included.
        @Override
        public boolean canMergeCall(String callId1, String callId2) {
            Log.add(TAG, ": canMergeCall");
            return false;
        }

        // Returns null; nothing is merged.
        @Override
        public MMtelSession mergeCall(String callId1, String callId2) {
            Log.add(TAG, ": mergeCall");
            return null;
        }

        // Returns null; uriList is not checked, so an empty or null array gives the same result.
        @Override
        public MMtelSession createConfCall(String[] uriList, CallMediaType videoDirection) {
            Log.add(TAG, ": createConfCall");
            return null;
        }

        // Returns 0 for any callId.
        @Override
        public int getConferenceMaxNbrOfParticipants(String callId) {
            Log.add(TAG, ": getConferenceMaxNbrOfParticipants");
            return 0;
        }

        // Returns a new empty array each call.
        @Override
        public String[] getAllIds() {
            Log.add(TAG, ": getAllIds");
            return new String[0];
        }

        // Returns false.
        @Override
        public boolean dropConfParticipant(String callId, String callUri) {
            Log.add(TAG, ": dropConfParticipant");
            return false;
        }

        // Returns a new empty array for any callId.
        @Override
        public ConferenceParticipant[] getParticipants(String callId) {
            Log.add(TAG, ": getParticipants");
            return new ConferenceParticipant[0];
        }

        // Returns null for any codec type.
        @Override
        public CodecSource getCodecSource(CodecType type) {
            Log.add(TAG, ": getCodecSource");
            return null;
        }

        // Returns false; no ownership changes.
        @Override
        public boolean giveCodecOwnershipToStack(CodecType type, String name) {
            Log.add(TAG, ": giveCodecOwnershipToStack");
            return false;
        }

        // Not stored, so no handover is reported.
        @Override
        public void addCallHandoverListener(CallHandoverListener listener) {
            Log.add(TAG, ": addCallHandoverListener");
        }

        // A no-op.
        @Override
        public void removeCallHandoverListener(CallHandoverListener listener) {
            Log.add(TAG, ": removeCallHandoverListener");
        }

        // The android.telecom.Call is neither stored nor observed.
        @Override
        public void addOneXCall(Call call) {
            Log.add(TAG, ": addOneXCall");
        }

        // A no-op, as addOneXCall keeps nothing.
        @Override
        public void removeOneXCall(Call call) {
            Log.add(TAG, ": removeOneXCall");
        }
    };

    /**
     * Not returned by any manager getter; one action that returns false and a listener pair.
     */
    public static BroadworksCallsService BROADWORKS_CALLS_SERVICE = new BroadworksCallsService() {

        // Declared after a blank line; it is used only by the methods below.
        private static final String TAG = "ServiceStubs-BROADWORKS_CALLS_SERVICE";
        // Empty.
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {

        }

        @Override
        public void onSignIn() {

        }

        @Override
        public void onSignOut() {

        }

        @Override
        public void onProvisioned() {

        }

        @Override
        public void onClientStateChanged(ClientState clientState) {

        }

        // Returns null.
        @Override
        public String getName() {
            return null;
        }

        // Returns 0 on every call.
        @Override
        public int getState() {
            return 0;
        }

        // Returns false; the called number is not examined.
        @Override
        public boolean requestRoutingNumber(String called) {
            Log.add(TAG, ": requestRoutingNumber");
            return false;
        }

        // Not stored, so no result is delivered.
        @Override
        public void addListener(BroadworksCallsListener listener) {
            Log.add(TAG, ": addListener");
        }

        // A no-op.
        @Override
        public void removeListener(BroadworksCallsListener listener) {
            Log.add(TAG, ": removeListener");
        }
    };
    /**
     * Not returned by any manager getter; its state is always DISABLED and every action returns
     * false.
     */
    public static BroadworksAnywhereService BROADWORKS_ANYWHERE_SERVICE = new BroadworksAnywhereService() {
        // Empty.
        @Override
        public void release() {
        }

        @Override
        public void onInit(OblafenClient client) {

        }

        @Override
        public void onSignIn() {

        }

        @Override
        public void onSignOut() {

        }

        @Override
        public void onProvisioned() {

        }

        @Override
        public void onClientStateChanged(ClientState clientState) {

        }

        // Returns null.
        @Override
        public String getName() {
            return null;
        }

        // Returns 0 on every call.
        @Override
        public int getState() {
            return 0;
        }
        // Declared after the lifecycle methods; its position does not matter, since a field's
        // scope is the whole class body.
        private static final String TAG = "ServiceStubs-BROADWORKS_ANYWHERE_SERVICE";

        // Logs ": getCallThroughState", so log searches for this call must use that text; returns
        // DISABLED on every call.
        @Override
        public BroadworksAnywhereState getBroadworksAnywhereState() {
            Log.add(TAG, ": getCallThroughState");
            return BroadworksAnywhereState.DISABLED;
        }

        // Returns null.
        @Override
        public String getNumber() {
            Log.add(TAG, ": getNumber");
            return null;
        }

        // Returns false; destinationUri is not checked and the state stays DISABLED.
        @Override
        public boolean enable(String destinationUri) {
            Log.add(TAG, ": enable");
            return false;
        }

        // Returns false; the state is unchanged.
        @Override
        public boolean activate() {
            Log.add(TAG, ": activate");
            return false;
        }

        // Returns false.
        @Override
        public boolean deactivate() {
            Log.add(TAG, ": deactivate");
            return false;
        }

        // Returns false; nothing is deleted.
        @Override
        public boolean delete() {
            Log.add(TAG, ": delete");
            return false;
        }

        // Returns false; no sync happens.
        @Override
        public boolean sync() {
            Log.add(TAG, ": sync");
            return false;
        }

        // Not stored, so no state change reaches it.
        @Override
        public void addListener(BroadworksAnywhereListener listener) {
            Log.add(TAG, ": addListener");
        }

        // A no-op, as addListener stores nothing.
        @Override
        public void removeListener(BroadworksAnywhereListener listener) {
            Log.add(TAG, ": removeListener");
        }
    };
}
