/*
 * Parks and retrieves calls by dialing feature short codes, and keeps the parked-line state that
 * server notifications report. A park request finds the line for the session, writes a
 * call-history entry, remembers the line in lineToPark and dials the park or group-park code,
 * either through the native phone app or through makeCall depending on FlavorConfig.isVerizonBD. A
 * terminated session whose remote URI holds one of those codes clears lineToPark again.
 * onCallParkNotify, which initManager also calls with each client's current appearance, rebuilds
 * callParkLine, starts an UpdateCallParkLineTask per parked line and stores a 0 or 1 count
 * preference. onCallParkLineReady, called directly when no lines remain and otherwise available to
 * those tasks through the manager they receive, copies the line for retrieval, refreshes or clears
 * the status notification and tells registered listeners.
 */
package com.meldevo.sdk.managers.verizon;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import com.oblafen.service.telephony.CallParkController;
import com.oblafen.service.telephony.LinesAppearanceController;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.managers.InternalSDKManagers.Manager;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.R;
import com.meldevo.sdk.managers.client.ClientManager;
import com.meldevo.sdk.managers.contact.ContactManager;
import com.meldevo.sdk.managers.notification.NotificationManagerImpl;
import com.meldevo.sdk.managers.telephony.TelephonyManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.VerizonFACHelper;
import com.meldevo.utils.permission.PermissionHelper;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.UriFormat;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.settings.PreferencesController;
import oblafen.telephony.BroadworksCallParkListener;
import oblafen.telephony.CallParkListener;
import oblafen.telephony.IBroadworksCallParkLine;
import oblafen.telephony.ICallParkAppearance;

/**
 * Implementation of Call Park Manager for Verizon
 */
public class CallParkManagerImpl implements CallParkController, BroadworksCallParkListener,
        CallSessionListener {

    private static final String TAG = "CallParkManagerImpl";

    /**
     * Application context used for toasts, the call-history database, notifications, preferences
     * and native dialing.
     */
    private final Context context;

    /**
     * Line built from the latest notification; when a notification holds several lines only the
     * last one built stays here.
     */
    private CallParkLine callParkLine = null;
    /**
     * Set just before a park code is dialed and cleared when a session to a park or group-park
     * code terminates.
     */
    private VerizonLine lineToPark = null;
    /**
     * Latest appearance passed to onCallParkNotify, stored even when it is null.
     */
    private ICallParkAppearance lastCPA = null;
    /**
     * True after a non-null appearance with at least one line, false after one with none; a null
     * appearance leaves it unchanged.
     */
    private boolean hasCallParked = false;
    /**
     * Snapshot copied in onCallParkLineReady; it is not cleared when callParkLine becomes null, so
     * it keeps the last line that was ready.
     */
    private CallParkLine callParkLineForRetrieve = null;

    public CallParkManagerImpl(Context context) {
        this.context = context;

        // The casts pick which listener type the instance is registered under, since it implements
        // several; it is registered once for park notifications and once for session state
        // changes.
        OblafenController.getInstance().getListenerManager().addListener((BroadworksCallParkListener) this);
        OblafenController.getInstance().getListenerManager().addListener((CallSessionListener) this);
    }

    /**
     * Add call park call log for local V4B client only
     *
     * @param verizonLineToPark Line to park
     * @param groupCallPark     Is group call park
     */
    private void addCallParkCallLog(VerizonLine verizonLineToPark, boolean groupCallPark) {
        // The history entry is only written outside the isVerizonBD flavor, which dials through
        // the native phone app instead.
        if (!FlavorConfig.isVerizonBD) {
            Log.add(TAG, ": addCallParkCallLog: verizonLineToPark=" + verizonLineToPark);

            VerizonLineCallerEntry verizonLineCallerEntry =
                    verizonLineToPark.getVerizonLineCallerEntry();
            // A line without a caller entry gets no history entry.
            if (verizonLineCallerEntry != null) {
                CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(context);
                String currentClientId = getClientManager().getCurrentOblafenClientId();

                // Row values come from the caller entry, with the group flag deciding the park
                // variant, and are tied to the current client id.
                ContentValues contentValues = callHistoryDBFacade.getContentValuesForRowId(
                        verizonLineCallerEntry.toCallParkContentValues(groupCallPark),
                        currentClientId);
                callHistoryDBFacade.addCallLogToDB(contentValues, false);

                Log.add(TAG, ": addCallParkCallLog: adding custom callpark calllog");
            }
        }
    }

    /**
     * Add call park retrieve call log for local V4B client only
     *
     * @param callParkLine Call park line in retrieve call log interaction
     */
    private void addCallParkRetrieveCallLog(CallParkLine callParkLine) {
        if (!FlavorConfig.isVerizonBD) {
            Log.add(TAG, ": addCallParkRetrieveCallLog: verizonLineCallerEntry = ",
                    callParkLine.getVerizonLineCallerEntry());

            // As with parking, a line without a caller entry writes nothing.
            if (callParkLine.getVerizonLineCallerEntry() != null) {
                CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(context);
                String currentClientId = getClientManager().getCurrentOblafenClientId();

                ContentValues contentValues = callHistoryDBFacade.getContentValuesForRowId(
                        callParkLine.getVerizonLineCallerEntry().toCallParkRetrieveContentValues(),
                        currentClientId);
                callHistoryDBFacade.addCallLogToDB(contentValues, false);

                Log.add(TAG, ": addCallParkRetrieveCallLog: adding custom callpark calllog");
            }
        }
    }

    /**
     * Get the client manager
     *
     * @return Client manager
     */
    private ClientManager getClientManager() {
        // Each getter looks the manager up in the shared registry on every call instead of caching
        // it.
        return (ClientManager) OblafenController.getInstance().getInternalSDKManagers()
                .getManager(Manager.CLIENT);
    }

    /**
     * Get the contact manager
     *
     * @return Contact manager
     */
    private ContactManager getContactManager() {
        return (ContactManager) OblafenController.getInstance().getInternalSDKManagers()
                .getManager(Manager.CONTACT);
    }

    /**
     * Get the notification manager
     *
     * @return Notification manager
     */
    private NotificationManagerImpl getNotificationManager() {
        return (NotificationManagerImpl) OblafenController.getInstance()
                .getInternalSDKManagers().getManager(Manager.NOTIFICATION);
    }

    /**
     * Get the telephony manager
     *
     * @return Telephony manager
     */
    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) OblafenController.getInstance().getInternalSDKManagers()
                .getManager(Manager.TELEPHONY);
    }

    /**
     * Internal method for parking call
     *
     * @param sessionIdToPark Session id to park
     * @param groupCallPark   Is group call park
     * @return session, null means failed to park
     */
    @SuppressLint("MissingPermission")
    private MMtelSession parkCallInternal(String sessionIdToPark, boolean groupCallPark) {
        // Parking is refused while a call is ringing: null is returned with no toast and no state
        // change.
        if (getTelephonyManager().hasCallRinging()) {
            Log.add(TAG, ": parkCallInternal, ignore when call ringing");
            return null;
        }

        LinesAppearanceController linesAppearanceController =
                (LinesAppearanceController) OblafenController.getInstance()
                        .getInternalSDKManagers().getManager(Manager.LINE_APPEARANCE);
        // Null when no line matches the session; then nothing is logged to history or dialed and
        // null is returned without a toast.
        VerizonLine verizonLineToPark =
                linesAppearanceController.getVerizonLineWithSessionId(sessionIdToPark);

        Log.add(TAG, ": parkCallInternal: verizonLineToPark=", verizonLineToPark,
                ", isGroupCallPark=", groupCallPark);

        if (verizonLineToPark != null) {
            // The history entry is written before the transfer check below, so it is added even
            // when the failure toast is shown.
            addCallParkCallLog(verizonLineToPark, groupCallPark);

            String parkNumber;
            if (groupCallPark) {
                parkNumber = VerizonFACHelper.getCallGroupParkShortCode();
            } else {
                parkNumber = VerizonFACHelper.getCallParkShortCode();
            }
            // Parking needs a transferable line and no call in the background; otherwise only the
            // failure toast is shown.
            if ((verizonLineToPark.canTransferLine()) && (getTelephonyManager().hasBackgroundCall()
                    == false)) {
                // Stored before dialing, so it stays set even when the permission check below
                // stops the call.
                this.lineToPark = verizonLineToPark;
                if (FlavorConfig.isVerizonBD) {
                    // The native app places the call, so no session exists here and null is
                    // returned.
                    getTelephonyManager().startCallWithNativePhoneApp(context, parkNumber);
                } else {
                    // Without all audio permissions nothing is dialed and null is returned.
                    boolean hasPerm = PermissionHelper.hasAllAudioPermissions(context);
                    if (hasPerm) {
                        return getTelephonyManager().makeCall(parkNumber);
                    }
                }
            } else {
                Toast.makeText(context, context.getText(R.string.call_park_failed_toast),
                        Toast.LENGTH_LONG).show();
            }
        }

        return null;
    }

    /**
     * Refresh notification with call park status
     *
     * @param context Application context
     */
    private void refreshNotificationWithCallParkStatus(Context context) {
        // The parameter hides the field of the same name; callers in this class pass the field.
        Log.add(TAG, ": refreshNotificationWithCallParkStatus: context=", context,
                ", callParkLine=", callParkLine);
        // A parked line refreshes the status notification; no parked line removes it.
        if (callParkLine != null) {
            getNotificationManager().refreshCallParkStatusNotification(context);
        } else {
            getNotificationManager().clearCallParkStatusNotification(context);
        }
    }

    /**
     * Add listener
     *
     * @param listener Call park listener
     */
    @Override
    public void addListener(CallParkListener listener) {
        Log.add(TAG, ": addListener: listener=" + listener);

        // Listeners added here are the ones told at the end of onCallParkLineReady.
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }

    @Override
    public CallParkLine getCallParkLine() {
        return callParkLine;
    }

    /**
     * Get call park line for retrieve
     *
     * @return Call park line
     */
    @Override
    public CallParkLine getCallParkLineForRetrieve() {
        return callParkLineForRetrieve;
    }

    /**
     * @return ICallParkAppearance
     */
    public ICallParkAppearance getLastCPA() {
        return lastCPA;
    }

    /**
     * Get retrieve callpark number: retrieve short code followed by the local number
     *
     * @return Retrieve callpark number
     */
    @Override
    public String getRetrieveCallParkNumber() {
        // The retrieve number is the retrieve short code followed by the local number without its
        // country prefix, formatted as a call URI.
        String shortCode = VerizonFACHelper.getRetrieveCallParkShortCode();
        Log.add(TAG, ": getRetrieveCallParkNumber: retrieveCallParkShortCode=", shortCode);

        String normalizedPhoneNumber = getClientManager().getLocalNormalizedPhoneNumber();
        Log.add(TAG, ": getRetrieveCallParkNumber: normalizedPhoneNumber=",
                normalizedPhoneNumber);

        // Example: "+15551234567" becomes "5551234567"; "+441234567890" has no "+1", so the next
        // step leaves "441234567890". replace removes every occurrence, not only a leading one.
        String callParkRetrieveNumber = normalizedPhoneNumber.replace("+1", "");
        callParkRetrieveNumber = callParkRetrieveNumber.replace("+", "");
        Log.add(TAG, ": getRetrieveCallParkNumber: callParkRetrieveNumber=",
                callParkRetrieveNumber);

        shortCode = shortCode + callParkRetrieveNumber;
        // The digits are turned into a call URI by the contact manager, so the returned string is
        // a URI, not bare digits.
        shortCode = getContactManager().formatUriFromPhoneNumber(shortCode, UriFormat.CALL);

        Log.add(TAG, ": getRetrieveCallParkNumber: retrieveParkNumber=", shortCode);

        return shortCode;
    }

    /**
     * Get verizon line to park
     *
     * @return Verizion line
     */
    @Override
    public VerizonLine getVerizonLineToPark() {
        Log.add(TAG, ": getVerizonLineToPark: lineToPark=", lineToPark);
        return lineToPark;
    }

    /**
     * Group park a call
     *
     * @param sessionIdToPark Session id to group-park
     * @return session, null means failed to park
     */
    @Override
    public MMtelSession groupParkCall(String sessionIdToPark) {
        Log.add(TAG, ": groupParkCall: sessionId=" + sessionIdToPark);
        // Same path as parkCall but dials the group-park code.
        return parkCallInternal(sessionIdToPark, true);
    }

    /**
     * Check if callPark has been done earlier.
     *
     * @return True if call has been parked
     */
    @Override
    public boolean hasCallParked() {
        return hasCallParked;
    }

    /**
     * Init - force a refresh of the call park appearance of each client
     */
    public void initManager() {
        Log.add(TAG, ": initManager");

        // A null id array leaves the state untouched; otherwise each client with park support
        // replays its current appearance.
        String[] oblafenClids = OblafenController.getInstance().getOblafenClientIds();
        if (oblafenClids != null) {
            for (String oblafenClId : oblafenClids) {
                try {
                    OblafenClient client =
                            OblafenController.getInstance().getOblafenClientById(oblafenClId);
                    if ((client != null) && (client.getBroadworksCallPark() != null)) {
                        Log.add(TAG, ": initManager: force a refresh of the CPA when init");

                        ICallParkAppearance callParkAppearance =
                                client.getBroadworksCallPark().getCurrentAppearance();
                        // Each call overwrites lastCPA and, when lines exist, callParkLine, so
                        // with several clients the last one processed decides the stored state.
                        onCallParkNotify(callParkAppearance);
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Called when the call park line is ready: updates the retrieve line, the notification
     * and the listeners
     */
    public void onCallParkLineReady() {
        Log.add(TAG, ": onCallParkLineReady: callParkLine=", callParkLine);
        if (callParkLine != null) {
            Log.add(TAG, ": onCallParkLineReady: setting callParkLineForRetrieve");
            // A clone is stored rather than the reference; when callParkLine is null the previous
            // snapshot is kept.
            callParkLineForRetrieve = callParkLine.clone();
        }

        refreshNotificationWithCallParkStatus(context);

        // Listeners are told even when the line is null, which marks that no call is parked.
        OblafenController.getInstance().getListenerManager().onCallParkLineReady(callParkLine);
    }

    // BroadWorksListener callbacks:

    /**
     * On call park notification
     *
     * @param cpa call park appearance
     */
    @Override
    public void onCallParkNotify(ICallParkAppearance cpa) {
        Log.add(TAG, ": onCallParkNotify: callParkAppearance=", cpa);

        lastCPA = cpa;

        // A null appearance changes no line state but still rewrites the count preference below
        // from the current callParkLine.
        if (cpa != null) {
            Log.add(TAG, ": onCallParkNotify: callParkLines.length=", cpa.lines.length);
            if (cpa.lines.length > 0) {
                hasCallParked = true;
                // Clearing first means callParkLine ends up as the last line in the array.
                // Example: lines A and B give callParkLine B and two update tasks.
                resetAllCallParkLines();
                try {
                    for (IBroadworksCallParkLine group : cpa.lines) {
                        Log.add(TAG, ": onCallParkNotify: parkedLine.display=", group.display,
                                " parkedLine.uri=", group.uri);

                        // The URI arrives URL-encoded and is decoded before the line is built.
                        String uri = Uri.urlDecode(group.uri);
                        String display = group.display;
                        CallParkLine CallParkLine_ = new CallParkLine(uri, display);
                        Log.add(TAG, ": onCallParkNotify: callParkLine.uri=",
                                CallParkLine_.getUri(), " callParkLine.networkDisplayName=",
                                CallParkLine_.getNetworkDisplayName(),
                                " callParkLine.createTimestamp=",
                                CallParkLine_.getCreateTimeStamp());
                        callParkLine = CallParkLine_;

                        UpdateCallParkLineTask updateCallParkLineTask =
                                new UpdateCallParkLineTask(context, this, CallParkLine_);
                        updateCallParkLineTask.execute();
                    }
                } catch (Exception ex) {
                    Log.printStackTrace(ex);
                }
            } else {
                // With zero lines no update task runs, so the ready step is called here directly
                // to clear the notification and tell listeners.
                callParkLine = null;
                hasCallParked = false;
                onCallParkLineReady();
            }
        }

        // updating SharedPref **only** to track current parked lines
        if (callParkLine != null) {
            Log.add(TAG, ": onCallParkNotify: has callParkLine, set pref");
            PreferencesController.setPreference(context, "V4B_CALLPARK_COUNT", 1);

            return;
        }
        Log.add(TAG, ": onCallParkNotify: no callParkLine, set pref");
        PreferencesController.setPreference(context, "V4B_CALLPARK_COUNT", 0);
    }

    /**
     * On dialing command waiting; not used
     *
     * @param sessionId      Session id
     * @param dialingCommand Dialing command
     */
    @Override
    public void onDialingCommandWaiting(String sessionId, String dialingCommand) {
    }

    /**
     * On session state changed
     *
     * @param sessionId          Session id
     * @param newCallProperties  New call properties
     * @param oldCallProperties  Old call properties
     */
    @Override
    public void onSessionStateChanged(String sessionId, CallProperties newCallProperties,
                                      CallProperties oldCallProperties){
        Log.add(TAG, ": onSessionStateChanged: sessionId=" + sessionId + ", newCallProperties=" +
                newCallProperties + ", oldCallProperties=" + oldCallProperties);

        // Only the terminated state matters; every other state change is ignored.
        if (newCallProperties.callState == CallState.STATE_TERMINATED) {
            MMtelSession session = getTelephonyManager().getSessionWithId(sessionId);
            // A session counts as a park call when its remote URI contains the park or group-park
            // code.
            boolean isCallPark = session.getRemoteURI().contains(VerizonFACHelper.getCallParkShortCode());
            boolean isGCallPark = session.getRemoteURI().contains(VerizonFACHelper.getCallGroupParkShortCode());

            Log.add(TAG, ": onSessionStateChanged: isCallPark=" + isCallPark +
                    ", isGroupCallPark=" + isGCallPark + ", lineToPark=" + lineToPark);

            // lineToPark is cleared once the park call ends, whether or not the park worked.
            if (isCallPark || isGCallPark) {
                lineToPark =  null;
            }
        }
    }

    /**
     * Park call
     *
     * @param sessionIdToPark Session id to park
     * @return session, null means failed to park
     */
    @Override
    public MMtelSession parkCall(String sessionIdToPark) {
        Log.add(TAG, ": parkCall: sessionIdToPark=" + sessionIdToPark);
        // Same path as groupParkCall but dials the individual park code.
        return parkCallInternal(sessionIdToPark, false);
    }

    /**
     * Remove listener
     *
     * @param listener Call park listener
     */
    @Override
    public void removeListener(CallParkListener listener) {
        Log.add(TAG, ": removeListener: listener=" + listener);
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }

    /**
     * Reset all call park lines
     */
    public void resetAllCallParkLines() {
        // Only callParkLine is cleared; the retrieve snapshot, lastCPA and hasCallParked stay as
        // they were.
        callParkLine = null;
    }

    /**
     * Retrieve the parked call
     *
     * @return session, null means failed to retrieve park
     */
    @SuppressLint("MissingPermission")
    public MMtelSession retrieveParkedCall() {
        try {
            // A ringing call blocks retrieval, returning null before any state or notification
            // changes.
            if (getTelephonyManager().hasCallRinging()) {
                Log.add(TAG, ": retrieveParkedCall, ignore when call ringing");
                return null;
            }

            // The number is built as in getRetrieveCallParkNumber; a null local number throws
            // inside this try and ends in the null return.
            String shortCode = VerizonFACHelper.getRetrieveCallParkShortCode();
            Log.add(TAG, ": retrieveParkedCall: retrieveCallParkShortCode=", shortCode);

            String normalizedPhoneNumber = getClientManager().getLocalNormalizedPhoneNumber();
            Log.add(TAG, ": retrieveParkedCall: normalizedPhoneNumber=",
                    normalizedPhoneNumber);

            String callParkRetrieveNumber = normalizedPhoneNumber.replace("+1", "");
            callParkRetrieveNumber = callParkRetrieveNumber.replace("+", "");
            Log.add(TAG, ": retrieveParkedCall: callParkRetrieveNumber=",
                    callParkRetrieveNumber);

            shortCode = shortCode + callParkRetrieveNumber;
            shortCode = getContactManager().formatUriFromPhoneNumber(shortCode, UriFormat.CALL);

            Log.add(TAG, ": retrieveParkedCall: retrieveParkNumber=", shortCode);

            // A history entry is written only when a parked line with a caller entry is known.
            if ((callParkLine != null) && (callParkLine.getVerizonLineCallerEntry() != null)) {
                addCallParkRetrieveCallLog(callParkLine);
                Log.addLog(TAG, ": : retrieveParkedCall: adding call log");
            }

            // clear notification
            NotificationManagerImpl notificationManager =
                    (NotificationManagerImpl) OblafenController.getInstance()
                            .getInternalSDKManagers().getManager(Manager.NOTIFICATION);
            // The notification is cleared before dialing, so it disappears even when no call is
            // placed for lack of permission.
            notificationManager.clearCallParkStatusNotification(context);

            if (FlavorConfig.isVerizonBD) {
                // The native app places the call, so null is returned here too.
                getTelephonyManager().startCallWithNativePhoneApp(context, shortCode);
            } else {
                if (PermissionHelper.hasAllAudioPermissions(context)) {
                    return getTelephonyManager().makeCall(shortCode);
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return null;
    }
}
