/*
 * Connects the app's capability-discovery API to a native UCE service. Queries and cache lookups
 * go to the native service, and its cached records come back converted into UriCaps. Native
 * callbacks for capability changes, receipts and poll progress are passed on to registered
 * UCEListeners. Sign-in records the local username and starts native discovery, and sign-out stops
 * it; the discovery flag set in onInit gates outgoing fetches and change notifications. The local
 * user's UriCaps is kept so that onMyCapsChanged can update it, but only once getMyselfUriCaps has
 * built it.
 */
package com.meldevo.oblafen.uce;

import android.text.TextUtils;

import com.oblafen.service.ClientBaseService;
import com.meldevo.ndk.rcs.Constants;
import com.meldevo.ndk.rcs.Factory;
import com.meldevo.ndk.rcs.UceService;
import com.meldevo.ndk.rcs.UceServiceListener;
import com.meldevo.ndk.sip.SipUri;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.Uri;
import oblafen.UriCaps;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.contacts.db.ContactsDBHelper;
import oblafen.uce.UCEListener;
import oblafen.uce.UCEService;
import oblafen.uce.VideoCallingState;

/**
 * Registers itself as the native service's listener, so one object both serves API calls and
 * receives the native callbacks that drive listener events.
 */
public class UCEServiceImpl extends ClientBaseService implements UCEService, UceServiceListener {
  private static final String TAG = "UCEServiceImpl";

  /**
   * Duplicates are refused by addListener; events iterate over a copied array from getListeners,
   * so a listener removed during dispatch does not disturb the loop.
   */
  private final ArrayList<UCEListener> listeners = new ArrayList<>(3);
  private final UceService nativeUceService;
  private OblafenClientImpl oblafenClient;
  /**
   * Set from onPollProgress while a discovery poll runs, and reset to 0 on sign-in and when the
   * poll ends.
   */
  private int remainingPoll = 0;
  /**
   * While true, onCapsReceived suppresses per-contact received events.
   */
  private boolean isPolling;
  /**
   * Defaults to false, so fetches and change events are dropped until onInit has read the
   * configuration.
   */
  private boolean isServiceDiscoveryEnabled;
  private String myselfUsername;
  /**
   * Stays null until getMyselfUriCaps runs; onMyCapsChanged ignores updates while it is null.
   */
  private UriCaps myselfUri;

  public UCEServiceImpl(OblafenManager oblafenManager, OblafenClientImpl oblafenClient) {
   super(oblafenManager, oblafenClient);
   this.oblafenClient = oblafenClient;
   nativeUceService = Factory.newUceService(oblafenClient.getSipClientPeer(), oblafenClient
                                                .getContext());
   // Registration must follow creation so that native callbacks reach this object; release undoes
   // it.
   nativeUceService.addListener(this);
   myselfUri = null;
   setServiceState(4);
  }

  @Override
  public void addListener(UCEListener listener) {
   // Adding the same listener twice has no effect, so each listener receives each event once.
   if (!listeners.contains(listener)) {
    listeners.add(listener);
   }
  }

  @Override
  public void discoverServiceCaps(oblafen.Uri uri) {
   Log.addLog(TAG, ": discoverServiceCaps: uri=", uri);
   discoverServiceCapsInternal(uri, Constants.CapQueryFlags.CAP_QUERY_DEFAULT, null);
  }

  @Override
  public void discoverServiceCaps(oblafen.Uri uri, boolean dialCaps) {
   Log.addLog(TAG, ": discoverServiceCaps: uri=", uri, ", force=", dialCaps);
   // A true dialCaps selects the dialer query flag; otherwise the default flag is used, as in the
   // one-argument overload.
   discoverServiceCapsInternal(uri, dialCaps ?
    Constants.CapQueryFlags.CAP_QUERY_DIALER :
    Constants.CapQueryFlags.CAP_QUERY_DEFAULT, null);
  }

  @Override
  public UriCaps getCachedCapabilities(oblafen.Uri uri) {
   // Returns null when the native cache has no entry, because fillUriObject maps a null record to
   // null.
   return fillUriObject(nativeUceService.getCachedCaps(formatForPresence(uri)));
  }

  @Override
  public UriCaps[] getCachedCapabilitiesList(oblafen.Uri[] uris) {
   // The result lines up index by index with the input, and an entry is null where the cache has
   // nothing for that uri.
   UriCaps[] uriCaps = new UriCaps[uris.length];
   for (int i = 0; i < uris.length; i++) {
    uriCaps[i] = fillUriObject(nativeUceService.getCachedCaps(formatForPresence(uris[i])));
   }
   return uriCaps;
  }

  @Override
  public UriCaps[] getCapableUris(long capabilityMask) {
   UceService.CachedCaps[] cachedCaps = nativeUceService.getContactsWithCaps(capabilityMask);
   UriCaps[] uriCaps = new UriCaps[cachedCaps.length];
   for (int i = 0; i < cachedCaps.length; i++) {
    uriCaps[i] = fillUriObject(cachedCaps[i]);
   }

   return uriCaps;
  }

  @Override
  public UriCaps getMyselfUriCaps() {
   // Each call builds a new instance and replaces the stored one, so later onMyCapsChanged updates
   // apply to the most recently returned object.
   myselfUri = new UriCaps(oblafenClient.getLocalUserUri());
   UceService.CachedCaps cachedCaps = nativeUceService.getOwnCaps();
   myselfUri.serviceCaps = cachedCaps.caps;
   myselfUri.serviceCapsTimestamp = cachedCaps.lastUpdated;
   myselfUri.otherCaps = cachedCaps.otherCaps;
   return myselfUri;
  }

  @Override
  public String getName() {
   return "uce";
  }

  @Override
  public int getRemainingContactToPollDiscovery() {
   Log.add(TAG, ": getRemainingContactToPollDiscovery: remainingPoll=", remainingPoll);
   return remainingPoll;
  }

  @Override
  public String[] getUidsWithCaps(int typeMask) {
   UceService.CachedCaps[] cachedCapses = nativeUceService.getContactsWithCaps(typeMask);
   // Null uids and repeats are skipped; records with uids a, a, null, b give [a, b] in first-seen
   // order.
   Vector uids = new Vector();
   for (int i = 0; i < cachedCapses.length; i++) {
    if (cachedCapses[i].uid != null && !uids.contains(cachedCapses[i].uid)) {
     uids.add(cachedCapses[i].uid);
    }
   }

   String[] res = (String[]) uids.toArray(new String[0]);
   Log.addLog(TAG, ": getUidsWithCaps: cap=", typeMask, ", result: ", TextUtils.join(",", res));
   return res;
  }

  @Override
  public void release() {
   Log.add(TAG, ": release");
   // Listeners are cleared first so that no events reach them while the native service is detached
   // and shut down.
   listeners.clear();
   if (nativeUceService != null) {
    nativeUceService.removeListener(this);
    nativeUceService.quit();
   }
  }

  @Override
  public int getVideoCallingServiceState(oblafen.Uri uri) {
   // The state starts as disabled. It becomes capable when both sides show video as visible, and
   // available when both also have it enabled and the client is registered.
   VideoCallingState videoCallService = VideoCallingState.VIDEO_CALL_DISABLED;
   UriCaps uriCaps = getCachedCapabilities(uri);
   UriCaps localUserUriCaps = getMyselfUriCaps();

   Log.add(TAG, ": getVideoCallingServiceState: uriCaps=" + uriCaps, ", localUserUriCaps=",
           localUserUriCaps);

   if (uriCaps != null && localUserUriCaps != null) {
    Log.add(TAG, ": getVideoCallingServiceState: uriCaps.isVideoServiceVisible=", uriCaps
     .isVideoServiceVisible(), ", localUserUriCaps.isVideoServiceVisible()=",
            localUserUriCaps
             .isVideoServiceVisible());
    Log.add(TAG, ": getVideoCallingServiceState: local=", localUserUriCaps.serviceCaps,
            ", remote=", uriCaps.serviceCaps);

    if (uriCaps.isVideoServiceVisible() && localUserUriCaps.isVideoServiceVisible()) {
     boolean isRegisteredToNetwork =
      oblafenClient.getClientState() == ClientState.STATE_REGISTERED;
     Log.add(TAG, ": getVideoCallingServiceState: isRegisteredToNetwork=", isRegisteredToNetwork);
     // Registration only separates available from capable; an unregistered client still reports
     // capable when both sides show video.
     if (uriCaps.isVideoServiceEnabled() && localUserUriCaps.isVideoServiceEnabled() &&
         isRegisteredToNetwork) {
      videoCallService = VideoCallingState.VIDEO_CALL_AVAILABLE;
     } else {
      videoCallService = VideoCallingState.VIDEO_CALL_CAPABLE;
     }
    }
   }
   Log.add(TAG, ": getVideoCallingServiceState: remoteUri=", uri.getValue(),
           ", videoCallService=", videoCallService);
   return videoCallService.code;
  }

  @Override
  public boolean isPollingDiscovery() {
   Log.add(TAG, ": isPollingDiscovery: isPolling=", isPolling);
   return isPolling;
  }

  @Override
  public void onCapsChanged(SipUri sipUri, long nativeNewCaps, long nativeOldCaps, String[]
   otherCaps) {
   Log.addLog(TAG, ": onCapsChanged: remote=", sipUri.getUri(), " newCaps=",
              nativeNewCaps, " prevCaps=", nativeOldCaps, " otherCaps=", otherCaps);

   onServiceCapsChanged(sipUri.getUri(), nativeNewCaps, nativeOldCaps);
  }

  @Override
  public void onCapsReceived(SipUri sipUri, boolean succeeded) {
   Log.addLog(TAG, ": onCapsReceived: sipUri=" + sipUri + ", success=" + succeeded);

   if (sipUri != null) {
    Log.addLog(TAG, ": onCapsReceived: remoteUri=", sipUri.getUri(), " isPolling=", isPolling);
    // Received events are held back during a poll so that bulk discovery does not produce one
    // event per contact.
    if (!isPolling) {
     onServiceCapsReceived(sipUri.getUri());
    }
   }
  }

  @Override
  public void onClientStateChanged(ClientState clientState) {
  }

  @Override
  public Vector<String> onGetAdditionalContactsUris() {
   try {
    long time = System.currentTimeMillis();
    Log.add(TAG, ": onGetAdditionalContactsUris: start");
    // Returns the stored custom callable numbers plus the local normalized number. Any throwable,
    // or a null result from the database, gives an empty vector instead.
    String[] numbers = new ContactsDBFacade(oblafenManager.getContext())
     .getAllCustomCallableContactPhoneNumbers();
    Log.add(TAG, ": onGetAdditionalContactsUris: done: PERF=", System.currentTimeMillis() - time);

    if (numbers != null){
     Log.add(TAG, ": onGetAdditionalContactsUris: phoneNumbers.length=", numbers.length);
     Vector<String> contactsVector = new Vector<>(Arrays.asList(numbers));
     contactsVector.add(ContactsDBHelper.getLocalNormalizedPhoneNumber(oblafenClient));
     return contactsVector;
    }
   } catch (Throwable t) {
    Log.add(TAG, ": onGetAdditionalContactsUris: done, exception");
    Log.printStackTrace(t);
   }
   return new Vector<>();
  }

  @Override
  public void onInit(OblafenClient oblafenClient) {
   // The flag is assigned inside the log call. A missing key or any value other than a
   // case-insensitive "false" enables discovery.
   Log.addLog(TAG, ": onInit: isServiceDiscoveryEnabled=",
              isServiceDiscoveryEnabled = !"false"
               .equalsIgnoreCase(oblafenManager.getConfig("oblafen_options_enabled")));
  }

  @Override
  public void onMyCapsChanged(long capabilities, String[] otherCaps) {
   if (myselfUri == null) {
    return;
   }
   Log.addLog(TAG, ": onMyCapsChanged: caps=", capabilities);
   // The old value is read before the overwrite so that listeners get both values; the event is
   // always flagged as myself.
   long prevCaps = myselfUri.serviceCaps;
   myselfUri.serviceCaps = capabilities;
   fireOnServiceCapsChangedEvent(true, myselfUri, capabilities, prevCaps);
  }

  @Override
  public void onPollProgress(int state, int progress) {
   // state 3 marks the end of the discovery poll
   isPolling = state != 3;
   // Example: state 1 with progress 40 sets isPolling true and remainingPoll 40, and state 3 then
   // sets false and 0. Other states set isPolling true but leave remainingPoll unchanged.
   switch (state) {
    case 1:
    case 2:
     this.remainingPoll = progress;
     break;
    case 3:
     this.remainingPoll = 0;
     break;
   }
  }

  @Override
  public void onProvisioned() {
  }

  @Override
  public void onPublishSuccessful() {
   Log.add(TAG, ": onPublishSuccessful");
  }

  @Override
  public void onSignIn() {
   Log.addLog(TAG, ": onSignIn");
   // The username is later compared with remote usernames to flag events about the local user.
   myselfUsername = new oblafen.Uri(oblafenClient.getLocalUserUri()).getUsername();
   remainingPoll = 0;
   nativeUceService.startDiscovery();
  }

  @Override
  public void onSignOut() {
   nativeUceService.stopDiscovery();
  }

  @Override
  public void removeListener(UCEListener listener) {
   this.listeners.remove(listener);
  }

  private void discoverServiceCapsInternal(oblafen.Uri uri, Constants.CapQueryFlags capQueryFlag,
                                           String capFilter) {
   Log.addLog(TAG, ": discoverServiceCapsInternal");
   // When disabled, the request is logged and dropped without reaching the native service.
   if (!isServiceDiscoveryEnabled) {
    Log.addLog(TAG, ": discoverServiceCaps: discovery is disabled");
    return;
   }
   Log.addLog(TAG, ": discoverServiceCaps: uri=", uri.toString(),
              ", method=", capQueryFlag.toString());
   nativeUceService.fetchCaps(formatForPresence(uri.getValue()), capQueryFlag);
  }

  /**
   * Copies the remote uri, display name, caps, timestamp and other caps from a native record; a
   * null record yields null.
   */
  private static UriCaps fillUriObject(UceService.CachedCaps cachedCaps) {
   if (cachedCaps != null) {
    UriCaps uri = new UriCaps(cachedCaps.remote.getUri());
    uri.displayName = cachedCaps.remote.getDisplayNameOrUserName();
    uri.serviceCaps = cachedCaps.caps;
    uri.serviceCapsTimestamp = cachedCaps.lastUpdated;
    uri.otherCaps = cachedCaps.otherCaps;
    return uri;
   }

   return null;
  }

  private void fireOnServiceCapsChangedEvent(boolean myself, final oblafen.UriCaps uriCaps,
                                             final long newServiceCaps, final long oldServiceCaps) {
   // Each listener call is guarded so that an exception in one is logged and the rest are still
   // notified.
   for (UCEListener listener : getListeners()) {
    try {
     listener.onServiceCapsChanged(myself, uriCaps, newServiceCaps, oldServiceCaps);
    } catch (Throwable t) {
     Log.printStackTrace(t);
    }
   }
  }

  private void fireOnServiceCapsReceivedEvent(boolean myself, final oblafen.UriCaps uriCaps,
                                              final long serviceCaps) {
   for (UCEListener listener : getListeners()) {
    try {
     listener.onServiceCapsReceived(myself, uriCaps, serviceCaps);
    } catch (Throwable t) {
     Log.printStackTrace(t);
    }
   }
  }

  private SipUri formatForPresence(String uri) {
   // The client formats the uri before the native SipUri is built, so lookups use the same form
   // the native cache keys on.
   return com.meldevo.ndk.sip.Factory.newSipUri(oblafenClient.getFormattedUri(uri));
  }

  private SipUri formatForPresence(oblafen.Uri uri) {
   return com.meldevo.ndk.sip.Factory.newSipUri(oblafenClient.getFormattedUri(uri.getValue()));
  }

  /**
   * Returns a copy so that dispatch loops iterate a stable array rather than the live list.
   */
  private synchronized UCEListener[] getListeners() {
   return listeners.toArray(new UCEListener[0]);
  }

  /**
   * Matching ignores case, so "Options" gives the options flag; any unrecognised method falls back
   * to the default flag.
   */
  private static Constants.CapQueryFlags methodToFlag(String capQueryMethod) {
   if (capQueryMethod.equalsIgnoreCase("presence")) {
    return Constants.CapQueryFlags.CAP_QUERY_ANON_SUBSCRIBE;

   } else if (capQueryMethod.equalsIgnoreCase("options")) {
    return Constants.CapQueryFlags.CAP_QUERY_OPTIONS;

   } else if (capQueryMethod.equalsIgnoreCase("messaging")) {
    return Constants.CapQueryFlags.CAP_QUERY_MESSAGING;

   } else if (capQueryMethod.equalsIgnoreCase("video")) {
    return Constants.CapQueryFlags.CAP_QUERY_VIDEO_CALL;
   }

   return Constants.CapQueryFlags.CAP_QUERY_DEFAULT;
  }

 private void onServiceCapsChanged(String remoteUri, long nativeNewCaps, long nativeOldCaps) {
  Log.addLog(TAG, ": onServiceCapsChanged: uri=", remoteUri, ", newCaps=", nativeNewCaps,
  ", oldCaps=", nativeOldCaps);

  if (!isServiceDiscoveryEnabled) {
   Log.addLog(TAG, ": onServiceCapsChanged: discovery is disabled");
   return;
  }

  // Only the uri and new caps are filled; display name, timestamp and other caps stay unset in
  // change events.
  UriCaps remoteUriCaps = new UriCaps(remoteUri);
  remoteUriCaps.serviceCaps = nativeNewCaps;
  // A remote is treated as the local user when its username equals the one captured at sign-in;
  // before sign-in that value is null.
  final boolean isMyself = TextUtils.equals(remoteUriCaps.getUsername(), myselfUsername);
  fireOnServiceCapsChangedEvent(isMyself, remoteUriCaps, nativeNewCaps, nativeOldCaps);
 }

 private void onServiceCapsReceived(String remoteUri) {
  Log.addLog(TAG, ": onServiceCapsReceived: uri=", remoteUri);

  // getCachedCapabilities returns null when the native cache has no entry for this uri, and a
  // bare UriCaps for the uri is reported instead.
  UriCaps remoteUriCaps = getCachedCapabilities(new UriCaps(remoteUri));
  if (remoteUriCaps == null) {
   remoteUriCaps = new UriCaps(remoteUri);
  }
  final boolean isMyself = TextUtils.equals(remoteUriCaps.getUsername(), myselfUsername);
  // The reported caps come from the cached record when one exists, or from a bare UriCaps
  // otherwise.
  fireOnServiceCapsReceivedEvent(isMyself, remoteUriCaps, remoteUriCaps.serviceCaps);
 }
}
