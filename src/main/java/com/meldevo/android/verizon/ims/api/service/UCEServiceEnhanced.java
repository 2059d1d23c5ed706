/*
 * Tracks whether remote contacts can take video calls by sending requests to EABService and
 * caching the answers it delivers back to this object as listener. discoverServiceCaps sends an
 * availability request. onServiceCapabilityAndAvailabilityReceived reads each returned SipProfile
 * and stores its availability and its "videocall" capability in a map keyed by normalized
 * username. It also records in-call presence from the matching presence document, then notifies
 * the registered UCEListeners with old and new capability bit masks. getVideoCallingServiceState
 * and getPresenceInCallState answer from those maps without any request, and neither the maps nor
 * the listener list use locking.
 */
package com.meldevo.android.verizon.ims.api.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.OblafenClientEnhanced;
import com.meldevo.ndk.rcs.Constants;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.UriCaps;
import oblafen.UriFormat;
import oblafen.uce.UCEListener;
import oblafen.uce.UCEService;
import oblafen.uce.VideoCallingState;

import verizon.net.sip.EABService;
import verizon.net.sip.SipProfile;

public class UCEServiceEnhanced extends EABService.Listener implements UCEService {

    private static final String TAG = "UCEServiceEnhanced";

    private static final boolean IS_VIDEO_ALWAYS_ON = false;

    private OblafenClientEnhanced oblafenClientEnhanced;
    /**
     * Every EABService request made here passes this service id, so availability and capability
     * queries are always asked about the MMTel video-call service.
     */
    private static final String SERVICE_ID_VIDEO_CALL = "org.3gpp.urn:urn-7:3gpp-service.ims.icsi.mmtel";
    /**
     * Map contains cached UCE availability and video capability for different URI
     * Map uses URI username as a key
     */
    private Map<String, UceCache> uceCacheMap = new HashMap<String, UceCache>(50);

    /**
     * Map contains cached UCE in call state for different URI
     * Map uses URI username as a key
     */
    private Map<String, Boolean> inCallPresenceStateMap = new HashMap<String, Boolean>(50);

    //Presence Verizon In-Call Text String
    private String PRESENCE_VERIZON_IN_CALL_STRING = "CallStatus";

    /**
     * The result handler's switch compares SipProfile.getAvailability() directly against these
     * codes, and UNKNOWN (2) is the value that selects its re-request path.
     */
    private static final int AVAILABILITY_OPEN = 0;
    private static final int AVAILABILITY_CLOSED = 1;
    private static final int AVAILABILITY_UNKNOWN = 2;

    /**
     * addListener keeps this list free of equal duplicates, and getListeners copies it into an
     * array, so a listener that removes itself during a callback does not disturb the loop over
     * the copy.
     */
    private List<UCEListener> listeners = new ArrayList<UCEListener>(3);

    /**
     * One entry per contact username, replaced with a new object on every result, so its timestamp
     * is the time of the latest answer.
     */
    private static class UceCache {
        int availability;
        long timestamp;
        String capability;

        public static int OPEN = AVAILABILITY_OPEN;
        public static int CLOSED = AVAILABILITY_CLOSED;
        public static int UNKNOWN = AVAILABILITY_UNKNOWN;
        /**
         * In milliseconds. The check below is strict, so an entry exactly 60000 ms old already
         * counts as stale.
         */
        private static final long MAX_CACHE_DURATION = 60000;//1 min

        /**
         * The cached capability is compared with CAPABLE using case-sensitive equals, while the
         * result handler tests "full" ignoring case, so a value such as "FULL" is cached as
         * received and adds no capability bits.
         */
        public static String NOT_CAPABLE = "no";
        public static String CAPABLE = "full";

        public UceCache(int availability, String capability) {
            this.availability = availability;
            this.capability = capability;
            this.timestamp = System.currentTimeMillis();
        }

        public boolean isAvailabilityFresh() {
            long now = System.currentTimeMillis();
            if ((now - this.timestamp) < MAX_CACHE_DURATION)
                return true;

            return false;
        }
    }

    public UCEServiceEnhanced(OblafenClientEnhanced oblafenClient) {
        oblafenClientEnhanced = oblafenClient;
    }

    /**
     * Each listener call is wrapped separately, so one listener that throws is logged and the
     * remaining listeners are still notified.
     */
    private void fireOnServiceCapChanged(boolean contactChanged, UriCaps uriCaps, long newCaps, long oldCaps) {
        for (UCEListener listenerl : getListeners()) {
            try {
                listenerl.onServiceCapsChanged(contactChanged, uriCaps, newCaps, oldCaps);
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }
    }

    private void fireOnServiceCapInCall(boolean contactChanged, UriCaps uriCaps, long newCaps, int inCall) {
        for (UCEListener listener : getListeners()) {
            try {
                listener.onServiceCapsChanged(contactChanged, uriCaps, newCaps, inCall);
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }
    }

    /**
     * This object is passed as the EABService listener, so the answer arrives later in
     * onServiceCapabilityAndAvailabilityReceived. The submit flag is only logged, and a refused
     * request is not retried here.
     */
    private void getAvailability(Uri uri) {
        boolean requestSubmitted = EABService.getAvailability(new String[] { uri.getValue() }, SERVICE_ID_VIDEO_CALL, this);
        Log.add(TAG, ": getAvailability: uri=", uri.getValue(), ", getAvailability: requestSubmitted=", requestSubmitted);
    }

    /**
     * A contact with no entry reads as CLOSED, not UNKNOWN. This makes the unknown branch of the
     * result handler treat a never-cached contact as known and send a second request.
     */
    private int getCachedAvailability(String uriUsername) {
        Log.add(TAG, ": getCachedAvailability: uriUsername=", uriUsername);

        UceCache uceCache = uceCacheMap.get(uriUsername);
        if (uceCache == null) {
            Log.add(TAG, ": getCachedAvailability: no uce cached, availability CLOSED");
            return UceCache.CLOSED;
        }

        Log.add(TAG, ": getCachedAvailability: uceCache.availability=", uceCache.availability);
        return uceCache.availability;
    }

    /**
     * With no entry the answer is "no", so the bit mask for such a contact gets no capability
     * bits.
     */
    private String getCachedVideoCapability(String uriUsername) {
        Log.add(TAG, ": getCachedVideoCapability: uriUsername=", uriUsername);

        UceCache uceCache = uceCacheMap.get(uriUsername);
        if (uceCache == null) {
            Log.add(TAG, ": getCachedVideoCapability: no uce cached, video NOT_CAPABLE default");
            return UceCache.NOT_CAPABLE;
        }

        Log.add(TAG, ": getCachedVideoCapability: uceCache.capability=", uceCache.capability);
        return uceCache.capability;
    }

    private void getCapabilities(Uri uri) {
        boolean requestSubmitted = EABService.getCapabilities(new String[] { uri.getValue() }, SERVICE_ID_VIDEO_CALL, this);
        Log.add(TAG, ": getCapabilities: uri=", uri.getValue(), ", getAvailability: requestSubmitted=", requestSubmitted);
    }

    private UCEListener[] getListeners() {
        return listeners.toArray(new UCEListener[0]);
    }

    /**
     * Takes the username part of the incoming URI and rebuilds the URI in the CAPABILITIES format,
     * so cache keys and event URIs share one form. If anything throws, the input is returned
     * unchanged and processing goes on with it.
     */
    private String reformatUri(String uri) {
        try {
            Uri uriUri = new Uri(uri);
            String number = uriUri.getUsername();
            return oblafenClientEnhanced.formatUriFromPhoneNumber(number, UriFormat.CAPABILITIES.code);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return uri;
    }

    @Override
    public void onInit(OblafenClient oblafenClient) {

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
    public void release() {

    }

    @Override
    public void addListener(UCEListener listener) {
        // Equality check makes repeated registration of the same listener a no-op.
        if (listeners.contains(listener) == false)
            listeners.add(listener);
    }

    @Override
    public void discoverServiceCaps(Uri remoteUri) {
        Log.add(TAG, ": discoverServiceCaps: uri=", remoteUri.getValue());
        getAvailability(remoteUri);
    }

    @Override
    public void discoverServiceCaps(Uri remoteUri, boolean presenceOnly) {
        Log.add(TAG, ": discoverServiceCaps: uri=", remoteUri.getValue());
        getAvailability(remoteUri);
    }

    @Override
    public UriCaps getCachedCapabilities(Uri uri) {
        return null;
    }

    @Override
    public UriCaps[] getCachedCapabilitiesList(Uri[] uris) {
        return new UriCaps[0];
    }

    @Override
    public Uri[] getCapableUris(long capabilityMask) {
        return new Uri[0];
    }

    @Override
    public UriCaps getMyselfUriCaps() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * A null URI or a contact with no stored in-call state reads as false. The lookup uses the
     * normalized username of the URI.
     */
    public boolean getPresenceInCallState(Uri remoteUri) {
        if (remoteUri == null) {
            return false;
        }

        Log.add(TAG, ": getPresenceInCallState: remoteUri=", remoteUri.getValue());

        // The key is normalized the same way as in the result handler, which normalizes the
        // UriCaps username before writing, so lookups from differently formatted numbers for one
        // contact hit one entry.
        Boolean cachedPres = inCallPresenceStateMap.get(NumberUtils.normalizeNumber(remoteUri.getUsername()));
        Log.add(TAG, ": getPresenceInCallState: cachedPres=", cachedPres);

        if (cachedPres != null) {
            return cachedPres.booleanValue();
        }

        return false;
    }

    @Override
    public int getRemainingContactToPollDiscovery() {
        return 0;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public String[] getUidsWithCaps(int typeMask) {
        return new String[0];
    }

    @Override
    public int getVideoCallingServiceState(Uri remoteUri) {
        Log.add(TAG, ": getVideoCallingServiceState: uri");
        VideoCallingState state = VideoCallingState.VIDEO_CALL_DISABLED;
        if (remoteUri != null) {
            String uriUsername = NumberUtils.normalizeNumber(remoteUri.getUsername());
            Log.add(TAG, ": getVideoCallingServiceState: uri=", remoteUri.getValue(), " uri.username=", uriUsername);

            int availability = getCachedAvailability(uriUsername);
            String capability = getCachedVideoCapability(uriUsername);

            Log.add(TAG, ": getVideoCallingServiceState: uri.username=", uriUsername, ", cachedAvailability=", availability, " cachedCapability=", capability);

            if (availability == UceCache.OPEN) {
                state = VideoCallingState.VIDEO_CALL_AVAILABLE;
            } else if (UceCache.CAPABLE.equals(capability)) {
                state = VideoCallingState.VIDEO_CALL_CAPABLE;
            } else {
                state = VideoCallingState.VIDEO_CALL_DISABLED;
            }

        }

        return state.code;
    }

    @Override
    public boolean isPollingDiscovery() {
        return false;
    }

    public boolean isVideoCallingServiceProvisioned() {
        Log.add(TAG, ": isVideoCallingServiceProvisioned: always return TRUE");
        return true;
    }

    @Override
    public void onCapabilityAndAvailabilityPublished(int errorCode) {
        Log.add(TAG, ": onCapabilityAndAvailabilityPublished: errorCode=", errorCode);
    }

    @Override
    public void onServiceCapabilityAndAvailabilityReceived(int errorCode, String serviceId, SipProfile[] result, String presenceDocument[]) {
        try {
            Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: errorCode=", errorCode, ", serviceId=", serviceId);

            if (result == null) {
                Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: result=null");
                return;
            } else {
                Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: result=" + TextUtils.join(", ", result));
            }

            boolean checkForPresenceInfo = false;

            if (presenceDocument == null) {
                Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: presenceDocument=null");
            } else {
                Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: presenceDocument=" + TextUtils.join(", ", presenceDocument));
                // Presence documents are used only when both arrays have equal length, so
                // presenceDocument[i] belongs to result[i]. Otherwise no in-call state is written
                // for this batch, and earlier values stay in the map.
                if(presenceDocument.length == result.length){
                    checkForPresenceInfo = true;
                }
            }

            Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: checkForPresenceInfo=true");

            for (int i = 0; i < result.length; i++) {
                SipProfile profile = result[i];
                if (profile == null) {
                    Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: profile=null");
                    // A null profile ends the loop, so any profiles after it in the same array are
                    // not processed.
                    break;
                }

                Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: profile.getAvailability()=" + profile.getAvailability());
                Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: profile.getCapabilities()=" + profile.getCapabilities());
                Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: profile.getUriString()=" + profile.getUriString());

                int availability = profile.getAvailability();
                Bundle capabilities = profile.getCapabilities();
                String bareUri = profile.getUriString();

                // A profile with no capabilities bundle or no URI is skipped entirely, with no
                // cache write and no event.
                if (capabilities != null) {
                    String videoCap = capabilities.getString("videocall", null);
                    Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: availability=", availability, ", videoCallCap=", videoCap, ", uri=", bareUri);

                    if (bareUri != null) {
                        String correctUri = reformatUri(bareUri);
                        UriCaps uriCaps = new UriCaps(correctUri);
                        String uri = uriCaps.getValue();
                        // This normalized username is the key for both the availability cache and
                        // the in-call map.
                        String uriUsername = NumberUtils.normalizeNumber(uriCaps.getUsername());

                        // This state feeds only the log. The cache and the event use the raw
                        // availability and videoCap values.
                        VideoCallingState videoServiceState = VideoCallingState.VIDEO_CALL_DISABLED;
                        // Availability changes the state only when the capability is "full"; any
                        // other capability leaves it DISABLED.
                        if ("full".equalsIgnoreCase(videoCap)) {
                            switch (availability) {
                                case AVAILABILITY_OPEN:
                                    videoServiceState = VideoCallingState.VIDEO_CALL_AVAILABLE;
                                    break;
                                case AVAILABILITY_CLOSED:
                                    videoServiceState = VideoCallingState.VIDEO_CALL_CAPABLE;
                                    break;
                                // An unknown availability is cached and fired like the others. It is
                                // requested again only after a known one, so an answer to that
                                // request that is unknown again does not request it once more.
                                default:
                                    // availability unknown: request it again and wait for the next result
                                    Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: getAvailability()");
                                    if (getCachedAvailability(uriUsername) != AVAILABILITY_UNKNOWN) {
                                        getAvailability(new Uri(correctUri));
                                    }
                                    break;
                            }
                        }

                        //determine UCE status before caching
                        long oldCaps = getCachedCapabilitiesBitmask(uriUsername);

                        Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: videoServiceState=", videoServiceState, ", uri=", correctUri);

                        //cache availability and capability
                        uceCacheMap.put(uriUsername, new UceCache(availability, videoCap));
                        // The mask for oldCaps was read before this put replaced the entry;
                        // reading it afterwards would make the old and new masks equal.
                        Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: cached saved for=", uriUsername);

                        boolean isPresenceInCall = false;
                        // When the documents could not be paired, the in-call value from an
                        // earlier result stays in the map and still adds to newCaps below.
                        if(checkForPresenceInfo){
                            String presenceProfileDocument = presenceDocument[i];
                            Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: presenceProfileDocument=", presenceProfileDocument);
                            // A plain substring test. Any document containing the marker text
                            // counts as in call, and a null or empty document counts as not in
                            // call.
                            if(!TextUtils.isEmpty(presenceProfileDocument) && presenceProfileDocument.contains(PRESENCE_VERIZON_IN_CALL_STRING)){
                                isPresenceInCall = true;
                                //Save the Presence On Hook status
                                inCallPresenceStateMap.put(uriUsername, Boolean.TRUE);
                                Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: onHook for uri=", uriCaps.getUsername());
                            } else{
                                isPresenceInCall = false;
                                //Save the Presence Off Hook status
                                inCallPresenceStateMap.put(uriUsername, Boolean.FALSE);
                                Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: offHook for uri=", uriCaps.getUsername());
                            }
                        }

                        //cached new status
                        long newCaps = getCachedCapabilitiesBitmask(uriUsername);

                        // newCaps now reflects the replaced cache entry and the in-call state just
                        // written.
                        Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: uriUsername=", uriUsername, " newCaps=", newCaps);
                        Log.add(TAG, ": onServiceCapabilityAndAvailabilityReceived: uri=", uriCaps.getValue(), ", newCaps=", newCaps, ", oldCaps=", oldCaps, " isPresenceInCall=", isPresenceInCall);

                        //fire notification event
                        uriCaps.serviceCaps = newCaps;
                        // Fired for every processed profile even when the masks are equal. For
                        // example, the first result for a contact with availability 0 and "full"
                        // gives oldCaps 0 and newCaps with all four VoLTE bits set.
                        fireOnServiceCapChanged(false, uriCaps, newCaps, oldCaps);
                    }
                }
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Method returns capability bit mask stored in cache for contact for requested URI
     *
     * @param uri
     * @return bit mask representing capabilities, 0 if capabilities not cached/found
     */
    private long getCachedCapabilitiesBitmask(String uri) {
        //get status for mask
        int availability = getCachedAvailability(uri);
        // Missing entries give CLOSED and "no", so a contact never seen yields a mask of 0.
        String videoCap = getCachedVideoCapability(uri);

        //get presence in call state
        boolean isPresenceInCall = getCachedInCallPresenceStateCapability(uri);

        //compose bit mask
        long capsBitMask = 0;

        // Capability sets both the voice and video capability bits together. CLOSED with "full"
        // gives just these two bits.
        if (UceCache.CAPABLE.equals(videoCap)) {
            capsBitMask |= Constants.Capability.CAP_VOLTE_VOICE_CAPABILITY.code | Constants.Capability.CAP_VOLTE_VIDEO_CAPABILITY.code;
        }

        // Availability is checked independently of capability, so OPEN with "no" gives only the
        // two availability bits.
        if (availability == UceCache.OPEN) {
            capsBitMask |= Constants.Capability.CAP_VOLTE_VOICE_AVAILABILITY.code | Constants.Capability.CAP_VOLTE_VIDEO_AVAILABILITY.code;
        }

        // Only a stored TRUE adds this bit; a missing or FALSE entry leaves it clear.
        if (isPresenceInCall) {
            capsBitMask |= Constants.Capability.CAP_ON_HOOK_PRESENCE_STATE.code;
        }

        Log.add(TAG, ": getCachedCapabilitiesBitmask: uri=", uri, ", capsBitMask=", capsBitMask);

        return capsBitMask;
    }

    /**
     * Method returns boolean if capability is present for requested URI
     * @param uri
     * @return boolean
     */
    private boolean getCachedInCallPresenceStateCapability(String uri) {
        if (uri == null) {
            return false;
        }

        // The string is the normalized username that the in-call map is keyed by.
        Boolean inCallPres = inCallPresenceStateMap.get(uri);
        Log.add(TAG, ": getCachedInCallPresenceStateCapability: uri=", uri, ", cachedPres=", inCallPres);

        if (inCallPres != null) {
            return inCallPres.booleanValue();
        }
        return false;
    }

    @Override
    public void removeListener(UCEListener listener) {
        // Removal uses equals, and removing a listener that was never added changes nothing.
        listeners.remove(listener);
    }
}
