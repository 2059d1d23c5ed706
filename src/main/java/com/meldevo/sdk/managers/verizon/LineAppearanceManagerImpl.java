/*
 * Keeps the published list of call lines (verizonLines) and rebuilds it whenever the client
 * reports a change, either from a shared call appearance (SCA) snapshot or from the local MMtel
 * sessions plus pullable dialogs. isUsingMMtelLines picks the path from two flavor flags. On the
 * SCA path, onScaChanged debounces on a main-looper handler and ends in refreshModelWithData,
 * which passes the new list to UpdateBroadworksLineTask. On the MMtel path, refreshMMtelModel
 * collects the sessions and updateMMtelLines sets the current, resumable and mergeable flags. Both
 * paths publish through updateLinesAndNotifyListeners, and the getters hand out clone() results of
 * the stored lines. A separate displayRemoteCallerEntry tracks the caller of the foreground
 * session, and initManager must run before any contact lookup because it creates contactsDBFacade.
 */
package com.meldevo.sdk.managers.verizon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.oblafen.service.telephony.CallParkController;
import com.oblafen.service.telephony.LinesAppearanceController;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.models.DisplayRemoteCallerEntry;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.nexosui.R;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.sdk.managers.client.ClientManager;
import com.meldevo.sdk.managers.contact.ContactManager;
import com.meldevo.sdk.managers.notification.NotificationManagerImpl;
import com.meldevo.sdk.managers.telephony.TelephonyManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.VerizonFACHelper;

import java.util.ArrayList;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.UriFormat;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.contacts.db.ContactsDBHelper;
import oblafen.lines.LinesAppearanceListener;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.BroadworksScaListener;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.DialogInfoListener;
import oblafen.telephony.IBroadworksScaLine;
import oblafen.telephony.ISharedCallAppearance;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

/**
 * Verizon : implementation of the line appearance manager abstraction. This class keeps line model and is responsible to update it.
 * The line update is triggered by the OblafenClient events (sca, mmtel calls etc).
 * It uses the SCA events and the MMtel sessions and combines them in the same internal line model.
 */
public class LineAppearanceManagerImpl implements LinesAppearanceController, CallSessionListener, BroadworksScaListener, TelephonyStateListener, ClientStateListener,
        DialogInfoListener
{
    private static final String TAG = "LineAppearanceManagerImpl";

    /**
     * Used for string resources, the contacts facade, pullable line models and the notification
     * refresh in updateLinesAndNotifyListeners.
     */
    private Context context;

    /**
     * Bound to the main looper, so both runnables run on the main thread wherever they are posted
     * from. Calling removeCallbacks on this handler before each post is what merges a burst of
     * events into a single rebuild.
     */
    private Handler handler;

    /**
     * Caller shown for the foreground session, kept apart from verizonLines.
     * setDisplayRemoteCallerEntry replaces it with a new object, and
     * refreshDisplayRemoteCallerEntry sets it to null when there is no foreground session with a
     * remote URI.
     */
    private DisplayRemoteCallerEntry displayRemoteCallerEntry;

    /**
     * Read from the "MMtel.ConferenceFactoryUri" setting in initManager. While it is null, the
     * substring test that treats a URI as a conference skips it.
     */
    private String confServerUrl;

    /**
     * Second conference marker, read from "MMtel.ConferenceUriSca" and used the same way as
     * confServerUrl in both conference substring tests.
     */
    private String confServerUrl2;

    /**
     * Created only in initManager. createVerizonRemoteCallerEntry and
     * refreshDisplayRemoteCallerEntry call it directly, so initManager must have run before either
     * of them is reached.
     */
    private ContactsDBFacade contactsDBFacade;

    /**
     * The published model read by every getter. It is swapped as a whole reference in
     * updateLinesAndNotifyListeners, and the only in-place change is clear() just before
     * publishing an empty list.
     */
    private ArrayList<VerizonLine> verizonLines;

    /**
     * Rebuilt from scratch on each dialog-info event. refreshMMtelModel copies only its first
     * entry into the MMtel line list.
     */
    private ArrayList<VerizonLine> verizonPullableLines;

    /**
     * Registers this object with the shared listener manager for client state, call session,
     * telephony state and SCA events, and for dialog info only in two flavors. The line list stays
     * empty until a callback or initManager triggers a rebuild.
     */
    public LineAppearanceManagerImpl(Context context)
    {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.verizonLines = new ArrayList<>();
        this.verizonPullableLines = new ArrayList<>();

        //Add the listeners
        OblafenController.getInstance().getListenerManager().addListener((ClientStateListener) this);
        // The casts choose which listener interface this object is registered under, because the
        // class implements several of them.
        OblafenController.getInstance().getListenerManager().addListener((CallSessionListener) this);
        OblafenController.getInstance().getListenerManager().addListener((TelephonyStateListener) this);
        OblafenController.getInstance().getListenerManager().addListener((BroadworksScaListener) this);

        // Without one of these two flags, no dialog-info events arrive, so verizonPullableLines is
        // filled by no event. onClientStateChanged still clears it by calling
        // onDialogSubscribeEvent(null) directly.
        if (FlavorConfig.isVerizonViceRef||FlavorConfig.isVerizonViceSdk)
        {
            OblafenController.getInstance().getListenerManager().addListener((DialogInfoListener) this);
        }
    }

    /**
     * Logging only: prints each SCA entry's index, URI, state, session id and network name, and
     * leaves the model unchanged.
     */
    private void debugScaLineLog(ISharedCallAppearance currentSCA)
    {
        if (currentSCA == null)
        {
            Log.add(TAG, ": debugScaLineLog: currentSca=null");
        } else
        {
            if (currentSCA.lines == null)
            {
                Log.add(TAG, ": debugScaLineLog: currentSCA.lines=null");
            } else
            {
                Log.add(TAG, ": debugLog: currentSCA.lines.length=", currentSCA.lines.length);
                for (IBroadworksScaLine line : currentSCA.lines)
                {
                    Log.add(TAG, ": debugLog: line index=", line.lineIndex);
                    Log.add(TAG, ": debugLog: line uri=", line.uri);
                    Log.add(TAG, ": debugLog: line state=", line.appearanceState);
                    Log.add(TAG, ": debugLog: line sessionId=", line.sessionId);
                    Log.add(TAG, ": debugLog: line networkDisplayName=", line.networkDisplayName);
                }
            }
        }
    }

    /**
     * Forwards to the shared listener manager, since this class keeps no listener list of its own.
     * Listeners learn of changes through that manager's onLinesAppearanceUpdated call in
     * updateLinesAndNotifyListeners.
     */
    @Override
    public void addListener(LinesAppearanceListener listener)
    {
        Log.add(TAG, ": addListener: listener=", listener);
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }

    /**
     * Factory method for Verizon conference remote caller entry
     *
     * @param verizonLine   the line used for this call
     * @param remoteUriConf the conference uri for assignment to the Verizon specific called entry
     */
    protected void createVerizonConfRemoteCallerEntry(VerizonLine verizonLine, String remoteUriConf)
    {
        // Always puts a new entry on the line that holds only the conference URI and the localized
        // conference label, so contact fields keep their defaults. If the resource lookup or any
        // other step throws, the error is logged and the line keeps its previous entry.
        try
        {
            VerizonLineCallerEntry verizonLineCallerEntry = new VerizonLineCallerEntry();
            verizonLineCallerEntry.remoteUri = remoteUriConf;
            verizonLineCallerEntry.displayName = context.getResources().getString(R.string.line_conference);
            verizonLine.setVerizonLineCallerEntry(verizonLineCallerEntry);
        } catch (Exception e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * Factory method for Verizon remote caller entry
     *
     * @param verizonLine          the line used for this call
     * @param remoteUri            the uri for assignment to the Verizon specific called entry
     * @param remoteDisplayNameRaw the display name received from the network
     */
    protected void createVerizonRemoteCallerEntry(VerizonLine verizonLine, Uri remoteUri, String remoteDisplayNameRaw)
    {
        // Reuses the line's existing entry when it has one, so any entry field not assigned below
        // keeps its value from an earlier refresh.
        try
        {
            VerizonLineCallerEntry verizonLineCallerEntry;
            if (verizonLine.getVerizonLineCallerEntry() == null)
            {
                verizonLineCallerEntry = new VerizonLineCallerEntry();
                verizonLine.setVerizonLineCallerEntry(verizonLineCallerEntry);
            } else
            {
                verizonLineCallerEntry = verizonLine.getVerizonLineCallerEntry();
            }

            ContactPhoneEntry contactPhoneEntry;
            // A matching contact row supplies real contact data. Otherwise a default entry is
            // built from the URI alone.
            DBContactPhoneEntry dbContactPhoneEntry = this.contactsDBFacade.getContactFromRemoteUri(remoteUri);
            if (dbContactPhoneEntry == null)
            {
                contactPhoneEntry = ContactPhoneEntry.toDefaultContactPhoneEntry(remoteUri);
            } else
            {
                contactPhoneEntry = dbContactPhoneEntry.toContactPhoneEntry();
            }

            //Contact information
            contactPhoneEntry.remoteUri = remoteUri.getValue();

            verizonLineCallerEntry.isCustomContactEntry = contactPhoneEntry.isCustomContactEntry;
            verizonLineCallerEntry.contactId = contactPhoneEntry.contactId;

            //Display name hierarchy: 1. the contact display name, 2. the remote display name, 3. the uri display
            if (!TextUtils.isEmpty(contactPhoneEntry.displayName))
            {
                // When neither the contact name nor the raw network name is non-empty, the
                // contact's own empty or null name is kept.
                verizonLineCallerEntry.displayName = contactPhoneEntry.displayName;
            } else if (!TextUtils.isEmpty(remoteDisplayNameRaw))
            {
                verizonLineCallerEntry.displayName = remoteDisplayNameRaw;
            } else
            {
                verizonLineCallerEntry.displayName = contactPhoneEntry.displayName;
            }
            verizonLineCallerEntry.normalizedNumber = contactPhoneEntry.normalizedNumber;
            // The formatted number is derived for display from the unformatted number, which is
            // stored unchanged in numberNotFormatted.
            verizonLineCallerEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(contactPhoneEntry.numberNotFormatted);
            verizonLineCallerEntry.numberLabel = contactPhoneEntry.numberLabel;
            String nativeNum = contactPhoneEntry.numberNotFormatted;
            verizonLineCallerEntry.numberNotFormatted = nativeNum;
            verizonLineCallerEntry.numberType = contactPhoneEntry.numberType;
            verizonLineCallerEntry.photoId = contactPhoneEntry.photoId;
            verizonLineCallerEntry.remoteUri = contactPhoneEntry.remoteUri;

            boolean formatContactCustom = contactPhoneEntry.isCustomContactEntry;
            verizonLineCallerEntry.isCustomContactEntry = formatContactCustom;
            // A contactId of 0 means no contact was matched. A second lookup then tries the
            // unformatted number together with the display name chosen above.
            if (verizonLineCallerEntry.contactId == 0)
            {
                verizonLineCallerEntry.contactId = contactsDBFacade.getContactIDFromNumberName(nativeNum, verizonLineCallerEntry.displayName, formatContactCustom);
            }
            // This must come after the contactId lookup, so a contact found just above also gets
            // its photo. The photo is fetched only when a contact exists but no photo id is set
            // yet.
            if (verizonLineCallerEntry.photoId == 0 && verizonLineCallerEntry.contactId != 0)
            {
                verizonLineCallerEntry.photoId = contactsDBFacade.getPhotoIdFromContactId(verizonLineCallerEntry.contactId, verizonLineCallerEntry.isCustomContactEntry);
            }

            // Reached only when the URI value assigned above was null. The fallback builds a call
            // URI for the current client from normalizedNumber.
            if (verizonLineCallerEntry.remoteUri == null)
            {
                //Fall back to a uri built from the normalized number
                verizonLineCallerEntry.remoteUri = ContactsDBHelper.formatUriFromPhoneNumber(
                        OblafenController.getInstance().getCurrentOblafenClient(), verizonLineCallerEntry.normalizedNumber, UriFormat.CALL);
            }

            //For a call park retrieve, use the entry of the parked line
            CallParkController callParkController = (CallParkController) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CALL_PARK);
            // When the call park manager is not registered, the retrieve override below is skipped
            // and the entry keeps its contact data.
            if (callParkController != null)
            {
                // Both conditions are required: the line must be flagged as a park retrieve and a
                // parked line must be pending retrieve. The entry's fields then come from that
                // parked line.
                if ((verizonLine.isCallParkRetrieveCall()) && callParkController.getCallParkLineForRetrieve() != null)
                {
                    Log.add(TAG, ": createVerizonRemoteCallerEntry: toRetrieveCallParkEntry");
                    verizonLineCallerEntry.toRetrieveCallParkEntry(callParkController.getCallParkLineForRetrieve());
                }
            }

            verizonLine.setVerizonLineCallerEntry(verizonLineCallerEntry);
        } catch (Exception e)
        {
            // A new entry is attached to the line before it is filled, so a failure part way
            // through leaves it attached with only the fields set so far.
            Log.printStackTrace(e);
        }
    }

    /**
     * On the MMtel path this rebuilds synchronously. On the SCA path it reposts the SCA runnable
     * with no delay, and does nothing when there is no current client.
     */
    @Override
    public void forceLinesRefresh()
    {
        Log.addLog(TAG, ": forceLinesRefresh");
        if (isUsingMMtelLines())
        {
            Log.addLog(TAG, ": forceLinesRefresh: isUsingMMtelLines");
            refreshMMtelLines(true);
        } else
        {
            Log.addLog(TAG, ": forceLinesRefresh: isUsingSCALines");
            OblafenClient currentOblafenClient = OblafenController.getInstance().getCurrentOblafenClient();
            if (currentOblafenClient != null)
            {
                // Removing before posting keeps at most one pending copy. A 500 ms debounced run
                // queued by onScaChanged is replaced by this immediate one.
                handler.removeCallbacks(onScaChangeRunnable);
                handler.post(onScaChangeRunnable);
            }
        }
    }

    @Override
    public VerizonLine getCurrentLocalLine()
    {
        // Returns a clone of the first line whose current-local flag is set, or null when no line
        // has it.
        for (VerizonLine verizonLine : verizonLines)
        {
            if (verizonLine.isCurrentLocalLine())
            {
                return verizonLine.clone();
            }
        }
        return null;
    }

    @Override
    public String getCurrentLocalLineSessionId()
    {
        // Null when there is no current local line, and it can also be null when that line has no
        // call id.
        VerizonLine currentLine = getCurrentLocalLine();
        Log.add(TAG, ": getCurrentLocalLineSessionId: currentLine=", currentLine);
        if (currentLine != null)
        {
            String currentLocalLineSessionId = currentLine.getCallId();
            Log.add(TAG, ": getCurrentLocalLineSessionId: currentLocalLineSessionId=", currentLocalLineSessionId);
            return currentLocalLineSessionId;
        } else
        {
            return null;
        }
    }

    @Override
    public DisplayRemoteCallerEntry getDisplayRemoteCallerEntry()
    {
        // Returns the stored object itself rather than a clone. It is null until a foreground
        // caller has been set, and again after refreshDisplayRemoteCallerEntry finds no foreground
        // session.
        return displayRemoteCallerEntry;
    }

    @Override
    public VerizonLine getIncomingCallLine()
    {
        // The MMtel path matches the ringing session's id against line call ids. The SCA path
        // takes the first line whose network state is alerting. Either path returns a clone, or
        // null when nothing matches.
        if (isUsingMMtelLines())
        {
            MMtelSession ringingCall = getTelephonyManager().getRingingCall();
            // An outgoing ringing session (isIncoming false) gives null here even when a line
            // carries its id.
            if (ringingCall != null && ringingCall.isIncoming() && verizonLines != null)
            {
                for (VerizonLine verizonLine : verizonLines)
                {
                    if (verizonLine.getCallId() != null &&
                            verizonLine.getCallId().equals(ringingCall.getSessionId()))
                    {
                        return verizonLine.clone();
                    }
                }
            }
        } else
        {
            for (VerizonLine verizonLine : verizonLines)
            {
                //3: alerting line
                if (verizonLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_ALERTING)
                {
                    return verizonLine.clone();
                }
            }
        }

        return null;
    }

    @Override
    public int getNumberOfLineUsed()
    {
        // Counts only visible lines, and builds a full cloned list just to take its size.
        return getLinesAppearance().size();
    }

    /**
     * Counts every stored line not flagged remote, whether or not it is visible.
     */
    public int getNumberOfLocalLineUsed()
    {
        int count = 0;
        for (VerizonLine verizonLine : verizonLines)
        {
            if (!verizonLine.isRemoteLine())
            {
                count++;
            }
        }
        return count;
    }

    @Override
    public VerizonLine getLineFroNetworkLineIndex(int lineIndex)
    {
        // Matches the network index taken from the SCA entry. When two lines share an index, the
        // first in list order wins.
        for (VerizonLine verizonLine : verizonLines)
        {
            if (verizonLine.getNetworkLineIndex() == lineIndex)
            {
                return verizonLine.clone();
            }
        }
        return null;
    }

    public VerizonLine getLineFromDisplayIndex(int displayIndex)
    {
        for (VerizonLine verizonLine : verizonLines)
        {
            if (verizonLine.getDisplayLineIndex() == displayIndex)
            {
                return verizonLine.clone();
            }
        }
        return null;
    }

    @Override
    public VerizonLine getLineFromVerizonLineIndex(int verizonLineIndex)
    {
        // The list position index is assigned when a line is built: SCA lines count only kept
        // entries, and MMtel lines count in the order ringing, foreground, background. The
        // pullable line keeps the index it received in onDialogSubscribeEvent.
        for (VerizonLine verizonLine : verizonLines)
        {
            if (verizonLine.getVerizonLineIndex() == verizonLineIndex)
            {
                return verizonLine.clone();
            }
        }
        return null;
    }

    @Override
    public ArrayList<VerizonLine> getLinesAppearance()
    {
        // Keeps list order and returns clones, so adding to or removing from the result does not
        // change the published list.
        ArrayList<VerizonLine> visibleVerizonLines = new ArrayList<>();
        for (VerizonLine verizonLine : verizonLines)
        {
            if (verizonLine.isVisibleLine())
            {
                visibleVerizonLines.add(verizonLine.clone());
            }
        }

        return visibleVerizonLines;
    }

    @Override
    public VerizonLine getVerizonLineWithSessionId(String sessionId)
    {
        // A null sessionId matches nothing, because String.equals(null) is false.
        for (VerizonLine line : verizonLines)
        {
            if (line.hasCallId() && line.getCallId().equals(sessionId))
            {
                return line.clone();
            }
        }
        return null;
    }

    public ArrayList<VerizonLine> getVerizonPullableLines()
    {
        // Filters the published list, not verizonPullableLines, so it returns only the pullable
        // entry that refreshMMtelModel copied into that list.
        ArrayList<VerizonLine> pullableLines = new ArrayList<>();
        for (VerizonLine verizonLine : verizonLines)
        {
            if (verizonLine.isPullableLine())
            {
                pullableLines.add(verizonLine.clone());
            }
        }
        return pullableLines;
    }

    @Override
    public boolean hasLineWithCallId()
    {
        // True as soon as any stored line, visible or not, carries a call id.
        for (VerizonLine line : verizonLines)
        {
            if (line.hasCallId())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run before contact lookups. It reads both conference settings, creates the contacts
     * facade, then calls onScaChanged with the current appearance of each client that has an SCA
     * object. A failure for one client is logged and the loop moves on to the next.
     */
    public void initManager()
    {
        Log.add(TAG, ": initManager");
        confServerUrl = OblafenController.getInstance().getSetting("MMtel.ConferenceFactoryUri");
        confServerUrl2 = OblafenController.getInstance().getSetting("MMtel.ConferenceUriSca");

        this.contactsDBFacade = new ContactsDBFacade(context);

        String[] oblafenClientIds = OblafenController.getInstance().getOblafenClientIds();
        if (oblafenClientIds != null)
        {
            for (String oblafenClientId : oblafenClientIds)
            {
                try
                {
                    OblafenClient oblafenClient = OblafenController.getInstance().getOblafenClientById(oblafenClientId);
                    // Clients without an SCA object are skipped, so a client with no appearance
                    // triggers no refresh here.
                    if (oblafenClient != null && oblafenClient.getBroadworksSca() != null)
                    {
                        Log.add(TAG, ": initManager: force a refresh of the SCA when init");
                        // force a refresh at this point
                        this.onScaChanged(oblafenClient.getBroadworksSca().getCurrentAppearance());
                    }
                } catch (Exception e)
                {
                    Log.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Every flavor uses MMtel lines except these two, which build lines from SCA snapshots.
     */
    private boolean isUsingMMtelLines()
    {
        return !FlavorConfig.isVerizonBD && !FlavorConfig.isVerizonOneTalk;
    }

    public boolean isVerizonLineMergeable(int lineIndex)
    {
        // lineIndex is a position in the published list, not a network or display index. An index
        // past the end gives false, and it must not be negative, because ArrayList.get throws on a
        // negative index.
        if (verizonLines.size() > lineIndex)
        {
            return verizonLines.get(lineIndex).isMergeable();
        }
        return false;
    }

    @Override
    public void onClientStateChanged(String oblafenClientId, ClientState newState)
    {
        Log.addLog(TAG, ": onClientStateChanged: oblafenClientId=", oblafenClientId, " newState=", newState);
        // On any non-connected state the lines are reset. onDialogSubscribeEvent(null) then
        // empties the pullable list and always ends in an MMtel rebuild, even in SCA mode.
        if (!newState.isConnected())
        {
            //This will force lines to reset
            forceLinesRefresh();

            this.onDialogSubscribeEvent(null);
        }
    }

    @Override
    public void onDialingCommandWaiting(String callId, String dialingCommand)
    {
        // Logging only; the line model is not touched.
        Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + callId + ", nextCommand=" + dialingCommand);
    }

    @Override
    public void onDialogSubscribeEvent(DialogInfo[] dialogInfos)
    {
        Log.add(TAG, ": onDialogSubscribeEvent: events=" + (dialogInfos != null ? dialogInfos : "null"));
        // Each event replaces the whole pullable set, so a dialog absent from this event is
        // dropped.
        verizonPullableLines.clear();
        if (dialogInfos != null)
        {
            for (DialogInfo dialogInfo : dialogInfos)
            {
                Log.add(TAG, ": onDialogSubscribeEvent: canPull=" + dialogInfo.canPull + " exclusive=" + dialogInfo.exclusive + " remoteUri=" + dialogInfo.remoteIdentity,
                        " videoDirection=", dialogInfo.videoDirection, " callId=" + dialogInfo.callId);
                // A dialog is pullable only when canPull is 1 and exclusive does not parse as
                // "true". Boolean.parseBoolean ignores case and gives false for null.
                if (dialogInfo.canPull == 1 && !Boolean.parseBoolean(dialogInfo.exclusive))
                {
                    // The count is of published visible lines and is not updated within this loop.
                    // For example, with one visible line, two pullable dialogs would both be built
                    // as VerizonLine(1) with display index 2.
                    int numberOfLineUsed = getNumberOfLineUsed();
                    Log.add(TAG, ": onDialogSubscribeEvent: numberOfLineUsed=" + numberOfLineUsed);
                    // Pullable lines are added only while at most two lines are visible.
                    if (numberOfLineUsed <= 2)
                    {
                        VerizonLine pullableVerizonLine = new VerizonLine(numberOfLineUsed);
                        // videoDirection must exactly name a CallMediaType constant, since
                        // Enum.valueOf throws for any other string.
                        pullableVerizonLine.updatePullableModel(context, numberOfLineUsed + 1, dialogInfo.remoteIdentity, dialogInfo.callId, CallMediaType.valueOf(dialogInfo.videoDirection));
                        verizonPullableLines.add(pullableVerizonLine);
                    } else
                    {
                        Log.add(TAG, ": onDialogSubscribeEvent: ignore, should not have a third line on CONSUMER VOLTE");
                    }
                }

            }
        }

        // Runs after every event, including an empty one, so a pullable line that disappeared is
        // removed from the published list.
        refreshMMtelLines(true);
    }

    @Override
    public void onLocalCallCountChanged(int newNbLocalCalls)
    {
        // Only the foreground caller display is refreshed here; the line list is left as it is.
        Log.add(TAG, ": onLocalCallCountChanged: newCount=" + newNbLocalCalls);
        refreshDisplayRemoteCallerEntry();
    }

    @Override
    public void onScaChanged(ISharedCallAppearance sca)
    {
        // The sca argument is used only as a null test. The delayed runnable reads the latest
        // appearance from the current client when it runs, so rapid events within 500 ms collapse
        // into one rebuild.
        Log.addLog(TAG, ": onScaChanged: sca=", sca);
        if (sca != null)
        {
            handler.removeCallbacks(onScaChangeRunnable);
            handler.postDelayed(onScaChangeRunnable, 500);
        } else
        {
            //no sca: clear the lines and inform the listeners right away
            refreshModelWithNoData();
        }
    }

    @Override
    public void onSessionStateChanged(String sessionId, CallProperties newProperties, CallProperties oldProperties)
    {
        // In MMtel mode every session change rebuilds the lines. In SCA mode only a change of
        // video media type forces a refresh, and both properties must then be non-null. The
        // foreground caller display is refreshed in both modes.
        Log.add(TAG, ": onSessionStateChanged: sessionId=" + sessionId + " newCallProperties=" + newProperties + " oldCallProperties=" + oldProperties);
        if (isUsingMMtelLines())
        {
            refreshMMtelLines(true);
        } else
        {
            if (newProperties.videoMediaType != oldProperties.videoMediaType)
            {
                forceLinesRefresh();
            }
        }

        refreshDisplayRemoteCallerEntry();
    }

    @Override
    public void onTelephonyStateChanged(TelephonyState newState)
    {
        // In SCA mode telephony state changes are ignored here.
        Log.add(TAG, ": onTelephonyStateChanged: newState=" + newState);
        if (isUsingMMtelLines())
        {
            refreshMMtelLines(true);
        }
    }

    /**
     * Rebuilds the foreground caller entry unless it already shows the same phone number. The
     * order is: compare with the current entry, detect a conference, then look up the contact or
     * set the conference label.
     */
    public void refreshDisplayRemoteCallerEntry()
    {
        Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry");
        MMtelSession foregroundSession = getTelephonyManager().getForegroundCall();
        Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: foregroundSession=", foregroundSession);
        if (foregroundSession != null && foregroundSession.getRemoteURI() != null)
        {
            Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: remoteDisplayName=", foregroundSession.getRemoteDisplayName());
            Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: displayRemoteCallerEntry=", displayRemoteCallerEntry);
            //Skip the refresh when the current entry already shows the same remote phone number
            if (displayRemoteCallerEntry != null)
            {
                ContactPhoneEntry contactPhoneEntry = displayRemoteCallerEntry.contactPhoneEntry;

                if (contactPhoneEntry != null)
                {
                    Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: displayRemoteCallerEntry.remoteUri=", contactPhoneEntry.remoteUri);
                    //if the dialing command is still part of the displayed number it always requires an update
                    String dialingCommand = foregroundSession.getDialingCommand();
                    Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: dialingCommand=", dialingCommand);
                    // A shown number that still ends with the pending dialing command always
                    // forces a rebuild. For example, with dialing command "123" and unformatted
                    // number "5551234123", the early return below is not taken.
                    if (!TextUtils.isEmpty(dialingCommand)
                            && displayRemoteCallerEntry.contactPhoneEntry.numberNotFormatted.endsWith(dialingCommand))
                    {
                        Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: dialingCommand still in contactPhoneEntry, requires update");
                    } else
                    {
                        Uri foreGroundUri = new Uri(foregroundSession.getRemoteURI());
                        Uri displayUri = new Uri(displayRemoteCallerEntry.contactPhoneEntry.remoteUri);
                        Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: foregroundUri.username=", foreGroundUri.getUsername(), " displayUri.username=", displayUri.getUsername());
                        // When both URIs are the same phone number, the method returns and keeps
                        // the existing object along with its flags.
                        if (Uri.isPhoneNumberEqual(foreGroundUri.toString(), displayUri.toString()))
                        {
                            Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: ignore, same displayRemoteCallerEntry");
                            return;
                        }
                    }
                }
            }

            Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: new displayRemoteCallerEntry, refresh");

            // find if it is a conference call
            boolean isConferenceCall = false;
            // The conference check uses the telephony manager first and then falls back to a
            // substring match against either conference setting.
            if (!TextUtils.isEmpty(foregroundSession.getSessionId()))
            {
                isConferenceCall = getTelephonyManager().isConferenceCall(foregroundSession.getSessionId());
            }
            if (!isConferenceCall)
            {
                if (!TextUtils.isEmpty(foregroundSession.getRemoteURI()))
                {
                    isConferenceCall = (confServerUrl != null && foregroundSession.getRemoteURI().contains(confServerUrl)) || (confServerUrl2 != null && foregroundSession.getRemoteURI().contains(confServerUrl2));
                }
            }

            Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: isConferenceCall=", isConferenceCall);
            // The URI carries the remote display name, which the default contact entry can use
            // when no contact row matches.
            Uri remoteUri = new Uri(foregroundSession.getRemoteURI(), foregroundSession.getRemoteDisplayName());

            // This empty entry survives only in the conference branch, where it gets just the
            // conference label. The other branch replaces it.
            ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
            Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: foregroundSession.getRemoteDisplayName=", foregroundSession.getRemoteDisplayName(),
                    " foregroundSession.getRemoteURI=", foregroundSession.getRemoteURI());;
            if (isConferenceCall)
            {
                contactPhoneEntry.displayName = context.getResources().getString(R.string.line_conference);
            } else
            {
                DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getContactFromRemoteUri(remoteUri);
                if (dbContactPhoneEntry == null)
                {
                    //Case no contact found: recreate contact from default uri
                    contactPhoneEntry = ContactPhoneEntry.toDefaultContactPhoneEntry(remoteUri);
                } else
                {
                    contactPhoneEntry = dbContactPhoneEntry.toContactPhoneEntry();
                }
            }// if (isConferenceCall)

            // Set in both branches, so the entry's remoteUri is the foreground session URI value.
            contactPhoneEntry.remoteUri = remoteUri.getValue();
            Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: contactPhoneEntry.displayNameToShow=", contactPhoneEntry.getDisplayNameToShow());
            Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: setDisplayRemoteCallerEntry from manager");
            setDisplayRemoteCallerEntry(context, contactPhoneEntry);
        } else
        {
            Log.addLog(TAG, ": refreshDisplayRemoteCallerEntry: no foreground session, setDisplayRemoteCallerEntry to null");
            // Cleared when there is no foreground session or when that session has no remote URI.
            this.displayRemoteCallerEntry = null;
        }
    }

    /**
     * @param simpleRefresh set to true to execute the refresh immediately, set at false to refresh after a delay
     */
    public void refreshMMtelLines(boolean simpleRefresh)
    {
        // Any pending delayed rebuild is cancelled first. Passing true rebuilds synchronously,
        // while false schedules one rebuild 1500 ms later, so a burst of false calls collapses
        // into one and a true call replaces a pending one.
        Log.addLog(TAG, ": refreshMMtelLines: refreshNow=", simpleRefresh);
        handler.removeCallbacks(onCallsChangeRunnable);
        if (simpleRefresh)
        {
            refreshMMtelModel();
        } else
        {
            handler.postDelayed(onCallsChangeRunnable, 1500);
        }
    }

    @Override
    public void removeListener(LinesAppearanceListener listener)
    {
        // Removes the listener from the shared manager, the same place addListener registered it.
        Log.add(TAG, ": removeListener: listener=", listener);
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }

    @Override
    public void setDisplayRemoteCallerEntry(Context context, ContactPhoneEntry contactPhoneEntry)
    {
        // Always creates a new holder that wraps the given entry object itself, which is then
        // changed in place (remoteUri fill, park retrieve). With a null entry, the holder's flags
        // keep their defaults.
        Log.add(TAG, ": setDisplayRemoteCallerEntry: context=" + context + ", contactPhoneEntry=" + contactPhoneEntry);

        this.displayRemoteCallerEntry = new DisplayRemoteCallerEntry();

        this.displayRemoteCallerEntry.contactPhoneEntry = contactPhoneEntry;

        //ensure that the remote uri is set with proper phone number if it was null in db
        if (contactPhoneEntry != null)
        {
            try
            {
                // A null remoteUri is rebuilt from numberFormatted through the contact manager. If
                // that throws, the error is logged and remoteUri stays null.
                if (contactPhoneEntry.remoteUri == null)
                {
                    contactPhoneEntry.remoteUri = getContactManager().formatUriFromPhoneNumber(this.displayRemoteCallerEntry.contactPhoneEntry.numberFormatted,
                            UriFormat.CALL);
                }
            } catch (Exception e)
            {
                Log.printStackTrace(e);
            }
        }

        if (contactPhoneEntry != null)
        {
            // For a park retrieve, the entry's fields are taken from the parked line, but only
            // when that line has a caller entry.
            if (contactPhoneEntry.isCallParkRetrieve())
            {
                Log.addLog(TAG, ": setDisplayRemoteCallerEntry: isCallParkRetrieve");
                //Displayed entry must be the one of the parked line being retrieved
                CallParkController callParkController = (CallParkController) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CALL_PARK);

                if (callParkController != null)
                {
                    CallParkLine callParkLineForRetrieve = callParkController.getCallParkLineForRetrieve();
                    Log.addLog(TAG, ": setDisplayRemoteCallerEntry: callParkLineForRetrieve=", callParkLineForRetrieve);
                    if (callParkLineForRetrieve != null && callParkLineForRetrieve.getVerizonLineCallerEntry() != null)
                    {
                        contactPhoneEntry.toRetrieveCallParkEntry(callParkLineForRetrieve);
                        Log.addLog(TAG, ": setDisplayRemoteCallerEntry: current contact changed toRetrieveCallParkEntry");
                    }
                }
            }

            // local user phone number (normalized format)
            ClientManager clientManager = (ClientManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CLIENT);
            // The client manager is used without a null check, so it must be registered whenever a
            // non-null entry is passed in.
            String localNormalizedPhoneNumber = clientManager.getLocalNormalizedPhoneNumber();
            Log.add(TAG, ": setDisplayRemoteCallerEntry: localNormalizedPhoneNumber=", localNormalizedPhoneNumber);

            // All six flags are derived from the entry after the retrieve override above, so a
            // retrieved call reports the parked line's values.
            this.displayRemoteCallerEntry.isConferenceCall = contactPhoneEntry.isConference(context);
            this.displayRemoteCallerEntry.isVoicemailCall = contactPhoneEntry.isVoiceMail(context, localNormalizedPhoneNumber);
            this.displayRemoteCallerEntry.isEmergencyCall = contactPhoneEntry.isEmergency();
            this.displayRemoteCallerEntry.isCallParkCall = contactPhoneEntry.isCallPark();
            this.displayRemoteCallerEntry.isGroupCallParkCall = contactPhoneEntry.isGroupCallPark();
            this.displayRemoteCallerEntry.isCallParkRetrieveCall = contactPhoneEntry.isCallParkRetrieve();
        }

        Log.add(TAG, ": setDisplayRemoteCallerEntry: contactPhoneEntry=", contactPhoneEntry);
        Log.add(TAG, ": setDisplayRemoteCallerEntry: isVoicemailCall=", this.displayRemoteCallerEntry.isVoicemailCall, " isConferenceCall=", this.displayRemoteCallerEntry.isConferenceCall,
                " isCallParkCall=", this.displayRemoteCallerEntry.isCallParkCall, " isGroupCallParkCall=", this.displayRemoteCallerEntry.isGroupCallParkCall, " isCallParkRetrieveCall=", this.displayRemoteCallerEntry.isCallParkRetrieveCall);

        if (contactPhoneEntry != null)
        {
            // Only reached with a non-null entry; getDisplayNameToShow is never called on null.
            Log.add(TAG, ": setDisplayRemoteCallerEntry: contactPhoneEntry.displayNameToShow=", contactPhoneEntry.getDisplayNameToShow());
        }
    }

    private void refreshModelWithData(ISharedCallAppearance currentSCA)
    {
        // Builds a fresh list instead of editing verizonLines, so the published list is untouched
        // until the task hands the new one on.
        ArrayList<VerizonLine> newVerizonLines = new ArrayList<>();
        // Counts kept entries only, so list positions stay dense. For example, an entry in a
        // skipped state followed by two kept entries gives indexes 0 and 1.
        int verizonLineIndex = 0;
        try
        {
            Log.add(TAG, ": refreshModelWithData: SCA refresh: line.size:" + currentSCA.lines.length);
            for (int i = 0; i < currentSCA.lines.length; i++)
            {
                final IBroadworksScaLine line = currentSCA.lines[i];
                Log.add(TAG, ": refreshModelWithData: networkLineIndex=", line.lineIndex, " appearanceState=", line.appearanceState, " uri=", line.uri, " oblafenClientId=", line.oblafenClientId,
                        " sessionId=", line.sessionId, " networkDisplayName=", line.networkDisplayName);
                // Uses the raw array position, so only the first three SCA entries are looked at,
                // including any that are skipped below.
                if (i >= 3)
                {
                    Log.add(TAG, ": refreshModelWithData: SCA refresh: all line are used, do not take this one in consideration");
                    break;
                }

                // Entries in states 0 and 2 are skipped, and the scan goes on with the next entry.
                if (line.appearanceState == IBroadworksScaLine.APPEARANCE_SEIZED
                        || line.appearanceState == IBroadworksScaLine.APPEARANCE_NOT_SET)
                {
                    //ignore this state
                    Log.add(TAG, ": refreshModelWithData: ignore that state");
                    continue;
                }

                // Entries with a non-positive network index are dropped without taking a list
                // position.
                if (line.lineIndex <= 0)
                {
                    continue;
                }

                int networkLineIndex = line.lineIndex;
                int displayLineIndex = networkLineIndex;
                // Network indexes 1 to 3 display as is, and 4, 5 and 6 display as 1, 2 and 3. For
                // example, network index 5 gives display index 2.
                if (networkLineIndex > 3)
                {
                    displayLineIndex = networkLineIndex - 3;
                }

                int appearanceState = line.appearanceState;

                // The decoded URI is used for every check below and is stored in the line model.
                String uri = Uri.urlDecode(line.uri);
                final String oblafenClientId = line.oblafenClientId;
                String callId;
                final String networkDisplayName = line.networkDisplayName;

                // The network session id is kept only when a local MMtel session with that id
                // exists and is neither terminated nor in the none state. Otherwise the line gets
                // no call id.
                if (line.sessionId != null)
                {
                    Log.addLog(TAG, ": refreshModelWithData: making sure line is local: sessionId=", line.sessionId);
                    //Check if the current session id is really attached to an local line
                    MMtelSession mMtelSession = getTelephonyManager().getSessionWithId(line.sessionId);

                    if (mMtelSession != null && !(mMtelSession.getState() == CallState.STATE_TERMINATED) && !(mMtelSession.getState() == CallState.STATE_NONE))
                    {
                        //keep the sessionId for the line
                        Log.addLog(TAG, ": refreshModelWithData: is local session");
                        callId = line.sessionId;
                    } else
                    {
                        //Set the call Id at null
                        Log.addLog(TAG, ": refreshModelWithData: is NOT local session, transition");
                        callId = null;
                    }
                } else
                {
                    callId = null;
                }

                //3: alerting line, link it to the ringing session if any
                if (line.appearanceState == IBroadworksScaLine.APPEARANCE_ALERTING)
                {
                    // For an alerting line, this replaces whatever the session id check above
                    // decided. Every alerting entry gets the same ringing session id, or null when
                    // nothing is ringing.
                    MMtelSession ringingSession = getTelephonyManager().getRingingCall();
                    Log.addLog(TAG, ": refreshModelWithData: ringingSession=", ringingSession);
                    if (ringingSession != null)
                    {
                        Log.addLog(TAG, ": refreshModelWithData: setting call id to alerting line");
                        callId = ringingSession.getSessionId();
                    } else
                    {
                        callId = null;
                    }
                }

                // verizonLineIndex grows only for entries that reach this point, so it matches the
                // line's position in newVerizonLines.
                VerizonLine verizonLine = new VerizonLine(verizonLineIndex);

                Log.add(TAG, ": refreshModelWithData: SCA refresh: displayLineIndex=", displayLineIndex, " verizonLineIndex=", verizonLine.getVerizonLineIndex());

                // Every flag starts false with media type none. An exception in the try below
                // leaves the remaining flags at these values, and the line is still added.
                boolean isConferenceCall = false;
                boolean isVoicemailCall = false;
                boolean isEmergencyCall = false;
                boolean isCallParkCall = false;
                boolean isGroupCallParkCall = false;
                boolean isCallParkRetrieveCall = false;
                boolean isVideoCall = false;
                CallMediaType videoCallMediaType = CallMediaType.MEDIA_NONE;
                boolean isConsultantCall = false;
                boolean isRecipientCall = false;
                boolean is1xCall = false;
                boolean isIncomingCall = false;

                try
                {
                    // Session details are read only when a call id was kept, so a line without one
                    // is never marked as video, consultant, recipient, incoming or 1x.
                    if (!TextUtils.isEmpty(callId))
                    {
                        isConferenceCall = getTelephonyManager().isConferenceCall(callId);
                        MMtelSession mMtelSession = getTelephonyManager().getSessionWithId(callId);
                        if (mMtelSession != null)
                        {
                            videoCallMediaType = mMtelSession.getVideoMediaType();
                            isVideoCall = (videoCallMediaType != CallMediaType.MEDIA_NONE);
                            isConsultantCall = mMtelSession.isConsultantCall();
                            isRecipientCall = mMtelSession.isRecipientCall();
                            isIncomingCall = mMtelSession.isIncoming();
                            is1xCall = mMtelSession.is1XCall();
                        }
                    }

                    //Check if URI may be conference
                    if (!isConferenceCall && !TextUtils.isEmpty(uri))
                    {
                        // Fallback conference test: the decoded URI contains either configured
                        // conference URI.
                        isConferenceCall = ((confServerUrl != null && uri.contains(confServerUrl)) || (confServerUrl2 != null && uri.contains(confServerUrl2)));
                    }

                    //check if uri is voicemail or call park
                    String myselfUri = OblafenController.getInstance().getMyselfUri(OblafenController.getInstance().getCurrentOblafenClientId());

                    // The username of the line URI feeds the voicemail, park and emergency checks
                    // below.
                    Uri uriLine = new Uri(uri);

                    String uriUsername = uriLine.getUsername();
                    Log.add(TAG, ": refreshModelWithData: uriUsername=", uriUsername, " myselfUri=", myselfUri);
                    if (!TextUtils.isEmpty(uriUsername))
                    {
                        // Voicemail when the username contains the voicemail short code, or when
                        // the local user's own URI contains the username. myselfUri must be
                        // non-null, since a null value throws here and the catch leaves the later
                        // flags at their defaults.
                        if (uriUsername.contains(VerizonFACHelper.getVoiceMailShortCode()) || myselfUri.contains(uriUsername))
                        {
                            isVoicemailCall = true;
                        }

                        // The park, group park and retrieve tests are independent, so one username
                        // can set several of these flags.
                        if (uriUsername.contains(VerizonFACHelper.getCallParkShortCode()))
                        {
                            isCallParkCall = true;
                        }
                        if (uriUsername.contains(VerizonFACHelper.getCallGroupParkShortCode()))
                        {
                            isGroupCallParkCall = true;
                        }
                        if (uriUsername.contains(VerizonFACHelper.getRetrieveCallParkShortCode()))
                        {
                            isCallParkRetrieveCall = true;
                        }

                        // Emergency status comes only from the username, not from any session
                        // state.
                        isEmergencyCall = NumberUtils.isEmergencyCall(uriUsername);
                    }

                } catch (Exception e)
                {
                    Log.printStackTrace(e);
                }


                // Every value gathered for this entry is passed in one call, so the new line has
                // no state carried over from the previous model.
                verizonLine.updateBroadworksModel(appearanceState, uri, callId, oblafenClientId, networkDisplayName, networkLineIndex, displayLineIndex, isConferenceCall, isVoicemailCall, isEmergencyCall, isCallParkCall,
                        isGroupCallParkCall, isCallParkRetrieveCall, isVideoCall, videoCallMediaType, isConsultantCall, isRecipientCall, isIncomingCall, is1xCall);
                Log.add(TAG, ": refreshModelWithData: SCA refresh: isConferenceCall=", isConferenceCall, " isVoicemailCall=", isVoicemailCall, " isCallParkCall=", isCallParkCall,
                        " isGroupCallParkCall=", isGroupCallParkCall, " isCallParkRetrieveCall=", isCallParkRetrieveCall, " isVideoCall=", isVideoCall, " videoCallMediaType=", videoCallMediaType, " isConsultantCall=", isConsultantCall,
                        " isRecipientCall=", isRecipientCall, " is1xCall=", is1xCall);

                newVerizonLines.add(verizonLine);

                verizonLineIndex++;
            }

            //Hand the new lines to the update task
            final ArrayList<VerizonLine> verizonLines = newVerizonLines;

            // This method never assigns verizonLines itself. The task receives the new list
            // together with this manager.
            UpdateBroadworksLineTask updateBroadworksLineTask = new UpdateBroadworksLineTask(OblafenController.getInstance().getCurrentOblafenClient(), verizonLines, this);
            updateBroadworksLineTask.execute();

        } catch (Exception e)
        {
            // A failure anywhere in the scan is logged, and no task runs, so the published list
            // stays as it was.
            Log.printStackTrace(e);
        }
    }

    private void refreshModelWithNoData()
    {
        Log.add(TAG, ": refreshModelWithNoData");

        // Clears the current list in place and then publishes that same list object, now empty.
        verizonLines.clear();
        updateLinesAndNotifyListeners(verizonLines);
    }

    /**
     * Order of collection: ringing session, foreground, background only while fewer than two lines
     * exist, then the first pullable line while fewer than three exist. Each session line's index
     * is its position in the list at that moment.
     */
    private void refreshMMtelModel()
    {
        try
        {
            Log.addLog(TAG, ": refreshMMtelModel");

            ArrayList<VerizonLine> newVerizonLines = new ArrayList<>();

            int localCallCount = getTelephonyManager().getLocalCallCount();
            Log.addLog(TAG, ": refreshMMtelModel: localCallCount=", localCallCount);
            int pullableCallCount = verizonPullableLines.size();
            Log.addLog(TAG, ": refreshMMtelModel: pullableCallCount=", pullableCallCount);
            // With no local call and no pullable dialog, the lines are cleared and listeners are
            // notified.
            if ((localCallCount + pullableCallCount) > 0)
            {
                Log.addLog(TAG, ": refreshMMtelModel");

                if (getTelephonyManager().hasRingingCall())
                {
                    Log.addLog(TAG, ": refreshMMtelModel: hasRingingCall");
                    MMtelSession mMtelSession = getTelephonyManager().getRingingCall();
                    // Terminated sessions are skipped. getRingingCall is used without a null check
                    // once hasRingingCall is true.
                    if (!(mMtelSession.getState() == CallState.STATE_TERMINATED))
                    {
                        VerizonLine verizonLine = new VerizonLine(newVerizonLines.size());
                        updateMMtelLine(verizonLine, mMtelSession);
                        newVerizonLines.add(verizonLine);
                    }
                }

                if (getTelephonyManager().hasForegroundCall())
                {
                    Log.addLog(TAG, ": refreshMMtelModel: hasForegroundCall");
                    MMtelSession mMtelSession = getTelephonyManager().getForegroundCall();
                    if (!(mMtelSession.getState() == CallState.STATE_TERMINATED))
                    {
                        VerizonLine verizonLine = new VerizonLine(newVerizonLines.size());
                        updateMMtelLine(verizonLine, mMtelSession);
                        newVerizonLines.add(verizonLine);
                    }
                }

                if (getTelephonyManager().hasBackgroundCall())
                {
                    Log.addLog(TAG, ": refreshMMtelModel: hasBackgroundCall");
                    // Keeps at most two session lines. For example, with a ringing and a
                    // foreground call, the background call is left out.
                    if (newVerizonLines.size() < 2)
                    {
                        MMtelSession mMtelSession = getTelephonyManager().getBackgroundCall();
                        if (!(mMtelSession.getState() == CallState.STATE_TERMINATED))
                        {
                            VerizonLine verizonLine = new VerizonLine(newVerizonLines.size());
                            updateMMtelLine(verizonLine, mMtelSession);
                            newVerizonLines.add(verizonLine);
                        }
                    } else
                    {
                        Log.addLog(TAG, ": refreshMMtelModel: already 2 local lines");
                    }
                }

                if (pullableCallCount > 0)
                {
                    Log.addLog(TAG, ": refreshMMtelModel: hasPullableCall");
                    // Only verizonPullableLines.get(0) is added, and it keeps the index it was
                    // given in onDialogSubscribeEvent rather than its position here.
                    if (newVerizonLines.size() < 3)
                    {
                        //only the first pullable line is shown
                        newVerizonLines.add(verizonPullableLines.get(0));
                    } else
                    {
                        Log.addLog(TAG, ": refreshMMtelModel: already 3 lines, not normal ERROR");
                    }
                }

                Log.addLog(TAG, ": refreshMMtelModel: newVerizonLines.size=", newVerizonLines.size());

                // Can be empty when every reported session was terminated and there is no pullable
                // line; the lines are then cleared as well.
                if (newVerizonLines.size() > 0)
                {
                    updateMMtelLines(newVerizonLines);
                } else
                {
                    Log.addLog(TAG, ": refreshMMtelModel: no verizon lines, clear lines");
                    verizonLines.clear();
                    updateLinesAndNotifyListeners(verizonLines);
                }
            } else
            {
                Log.addLog(TAG, ": refreshMMtelModel: no local or pullable call, clear lines");
                verizonLines.clear();
                updateLinesAndNotifyListeners(verizonLines);
            }
        } catch (Exception e)
        {
            // An exception before publishing leaves the previous model in place.
            Log.printStackTrace(e);
        }
    }

    private void updateMMtelLine(VerizonLine verizonLine, MMtelSession session)
    {
        // Fills one session line. A null or terminated session leaves callId null, which resets
        // the line's call data.
        Log.addLog(TAG, ": updateMMtelLine: lineToUpdate.verizonLineIndex=", verizonLine.getVerizonLineIndex());

        int displayLineIndex = verizonLine.getVerizonLineIndex() + 1;

        String callId = null;
        if (session == null)
        {
            //callId will stay at null and reset the line
            Log.add(TAG, ": updateMMtelLine: session is null, refresh has null");
        } else if (session.getState() == CallState.STATE_TERMINATED)
        {
            //do not use the callId for a Terminated session
            Log.add(TAG, ": updateMMtelLine: ignore call id, session is terminated");
        } else
        {
            callId = session.getSessionId();
        }

        Log.add(TAG, ": updateMMtelLine: displayLineIndex=", displayLineIndex, " verizonLineIndex=", verizonLine.getVerizonLineIndex());

        // find if it is a conference call
        boolean isConferenceCall = false;
        try
        {
            if (!TextUtils.isEmpty(callId))
            {
                // The conference test uses only the telephony manager here; there is no URI
                // substring fallback on this path.
                isConferenceCall = getTelephonyManager().isConferenceCall(callId);
            }
        } catch (Exception e)
        {
            Log.printStackTrace(e);
        }

        //check if uri is voicemail
        boolean isVoicemailCall = false;
        // Same voicemail rule as the SCA path. Park and emergency flags are not computed on this
        // path.
        if (session != null && !TextUtils.isEmpty(session.getRemoteURI()))
        {
            String myselfUri = OblafenController.getInstance().getMyselfUri(OblafenController.getInstance().getCurrentOblafenClientId());

            String remoteUri = session.getRemoteURI();

            Uri uriLine = new Uri(remoteUri);

            String uriUsername = uriLine.getUsername();

            Log.add(TAG, ": updateMMtelLine: uriUsername=", uriUsername, " myselfUri=", myselfUri);
            if (!TextUtils.isEmpty(uriUsername))
            {
                if (uriUsername.contains(VerizonFACHelper.getVoiceMailShortCode()) || myselfUri.contains(uriUsername))
                {
                    isVoicemailCall = true;
                }
            }
        }

        // All derived values go into the line in one call, together with the session itself.
        verizonLine.updateMMtelSessionModel(session, displayLineIndex, isConferenceCall, isVoicemailCall);
    }

    /**
     * Public, so that either rebuild path can publish through it. It replaces the list reference,
     * notifies registered listeners, then refreshes line notifications.
     */
    public void updateLinesAndNotifyListeners(ArrayList<VerizonLine> newVerizonLines)
    {
        Log.add(TAG, ": updateLinesAndNotifyListeners: newVerizonLines.size=", newVerizonLines.size());

        this.verizonLines = newVerizonLines;
        OblafenController.getInstance().getListenerManager().onLinesAppearanceUpdated();
        getNotificationManager().refreshVerizonLineNotifications(context);
    }

    /**
     * Runs in four passes over the new list: choose the current line, set resumable flags, build
     * caller entries and mergeable flags, then apply a global veto on merging before publishing.
     */
    private void updateMMtelLines(ArrayList<VerizonLine> newVerizonLines)
    {
        VerizonLine verizonLineChosen = null;

        OblafenClient oblafenClient = OblafenController.getInstance().getCurrentOblafenClient();

        //Choose currentLine (to forward into and keep default line)
        for (VerizonLine verizonLine : newVerizonLines)
        {
            Log.add(TAG, ": updateMMtelLines: verizonLine.uri=", verizonLine.getUri(), " verizonLine.mmtelState=", verizonLine.getMMTelState(), " verizonLine.isRinging=", verizonLine.isRinging());
            // A ringing line is chosen, but the scan continues. The next non-ringing line that
            // passes the state test replaces it and ends the scan.
            if (verizonLine.isRinging())
            {
                //Always priority to a ringing call
                Log.add(TAG, ": updateMMtelLines: found with ringing state, temporary chosen line");
                verizonLineChosen = verizonLine;
                continue;
            }
            if (verizonLine.getMMTelState() != CallState.STATE_NONE || verizonLine.getMMTelState() != CallState.STATE_TERMINATED)
            {
                Log.add(TAG, ": updateMMtelLines: found with mmtelstate, verizonLineChosen.uri=", verizonLine.getUri());
                verizonLineChosen = verizonLine;
                break;
            }

        }

        if (verizonLineChosen == null)
        {
            Log.add(TAG, ": updateMMtelLines: no current local lines");
        }


        //choose a status for all lines
        for (VerizonLine verizonLine : newVerizonLines)
        {
            // Compares references, so only the exact object chosen above becomes current and
            // resumable.
            if (verizonLineChosen != null && verizonLine == verizonLineChosen)
            {
                verizonLine.setCurrentLocalLine(true);
                verizonLine.setResumable(true);
                Log.add(TAG, ": updateMMtelLines: currentLocalLine is with uri=", verizonLine.getUri());
            } else
            {
                //Any local (not pullable or currentLine) is resumable except if one line is not available for resume (dialing, remote call)
                verizonLine.setCurrentLocalLine(false);

                // A non-current line is resumable only when it is neither remote, dialing nor
                // ringing, and the chosen line is neither dialing nor ringing.
                boolean isResumable = !verizonLine.isRemoteLine() && !verizonLine.isDialing() && !verizonLine.isRinging() && !verizonLineChosen.isDialing() && !verizonLineChosen.isRinging();
                Log.add(TAG, ": updateMMtelLines: lineIndex=", verizonLine.getVerizonLineIndex(), " isResumable=", isResumable);
                verizonLine.setResumable(isResumable);
            }
        }

        boolean hasAtLeastOneVideoCallLine = false;
        boolean hasAtLeastOneLineLocallyNotMergeable = false;
        for (VerizonLine verizonLine : newVerizonLines)
        {
            // Lines with no URI get no caller entry and no mergeable update, and they do not count
            // toward the two veto flags.
            if (verizonLine.getUri() != null)
            {

                //Case: we must have Label
                if (verizonLine.isConferenceCall())
                {
                    Log.add(TAG, ": updateMMtelLines: line is conference");
                    createVerizonConfRemoteCallerEntry(verizonLine, verizonLine.getUri());
                } else
                {
                    Log.add(TAG, ": updateMMtelLines: line is not conference");
                    createVerizonRemoteCallerEntry(verizonLine, new Uri(verizonLine.getUri()), verizonLine.getNetworkDisplayName());
                }
                Log.add(TAG, ": updateMMtelLines: verizonLine uri=", verizonLine.getUri());

                // A line is an unknown caller when the display name its caller entry would show is
                // recognized as an unknown number.
                boolean isUnknownCaller = verizonLine.getVerizonLineCallerEntry() != null && NumberUtils.isUnknownNumber(verizonLine.getVerizonLineCallerEntry().getDisplayNameToShow());
                verizonLine.setUnknownCaller(isUnknownCaller);

                // A line is mergeable only with a call id and a known caller. A normalized number
                // must not start with "*" and must not be part of our own uri. When oblafenClient is
                // null, a non-null number makes the line not mergeable. Video, pullable, emergency
                // and voicemail lines never merge.
                boolean isMergeable = verizonLine.hasCallId() && !verizonLine.isUnknownCaller() &&
                        (verizonLine.getVerizonLineCallerEntry() != null) &&
                        ((verizonLine.getVerizonLineCallerEntry().normalizedNumber == null) ||
                        (!verizonLine.getVerizonLineCallerEntry().normalizedNumber.startsWith("*") &&
                        ((oblafenClient != null) && !oblafenClient.getLocalUserUri().contains(verizonLine.getVerizonLineCallerEntry().normalizedNumber)))) &&
                        !verizonLine.isVideoCall() && !verizonLine.isPullableLine() && !verizonLine.isEmergencyCall() && !verizonLine.isVoicemailCall();

                // These two flags latch once true, so any single line can set them.
                if (!hasAtLeastOneVideoCallLine)
                {
                    hasAtLeastOneVideoCallLine = verizonLine.isVideoCall();
                }
                if (!hasAtLeastOneLineLocallyNotMergeable)
                {
                    // Any line that has a call id but is not mergeable vetoes merging for all
                    // lines. For example, a voicemail call with a call id next to an ordinary call
                    // makes both lines not mergeable.
                    hasAtLeastOneLineLocallyNotMergeable = (!isMergeable && verizonLine.hasCallId());
                }
                verizonLine.setMergeable(isMergeable);
                Log.add(TAG, ": updateMMtelLines: isMergeable=", isMergeable, ", isUnknownCaller=", isUnknownCaller);
            }
        }
        Log.add(TAG, ": updateMMtelLines: hasAtLeastOneVideoCallLine=", hasAtLeastOneVideoCallLine, " hasAtLeastOneLineLocallyNotMergeable=", hasAtLeastOneLineLocallyNotMergeable);
        // A video line or one unmergeable live call clears the mergeable flag on every line,
        // including those set true just above.
        if (hasAtLeastOneVideoCallLine || hasAtLeastOneLineLocallyNotMergeable)
        {
            for (VerizonLine verizonLine : newVerizonLines)
            {
                verizonLine.setMergeable(false);
            }
        }

        // The list is published only after all flags and caller entries are set, so listeners
        // never see it half updated.
        updateLinesAndNotifyListeners(newVerizonLines);
    }

    private ContactManager getContactManager()
    {
        // Looked up on every call rather than cached, so it reflects whichever managers are
        // registered at that moment.
        return (ContactManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CONTACT);
    }

    private NotificationManagerImpl getNotificationManager()
    {
        return (NotificationManagerImpl) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.NOTIFICATION);
    }

    private TelephonyManager getTelephonyManager()
    {
        // The result is used without null checks throughout this class, so the telephony manager
        // must be registered before any refresh runs.
        return (TelephonyManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.TELEPHONY);
    }

    /**
     * The debounced SCA rebuild. It reads the current client's appearance when it runs, not when
     * it was posted. Any non-empty appearance goes to refreshModelWithData, and anything else
     * clears the lines.
     */
    private final Runnable onScaChangeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            OblafenClient veryLastOblafenClient = OblafenController.getInstance().getCurrentOblafenClient();
            ISharedCallAppearance currentSCA = null;
            if (veryLastOblafenClient != null && veryLastOblafenClient.getBroadworksSca() != null)
            {
                currentSCA = OblafenController.getInstance().getCurrentOblafenClient().getBroadworksSca().getCurrentAppearance();
            } else
            {
                Log.add(TAG, ": onScaChangeRunnable: no current client");
            }
            debugScaLineLog(currentSCA);

            // A missing client, a missing SCA object, null lines and an empty array all lead to
            // the same cleared model.
            if (currentSCA != null && currentSCA.lines != null && currentSCA.lines.length > 0)
            {
                Log.add(TAG, ": onScaChangeRunnable: refreshModelWithData: lineSize: " + currentSCA.lines.length);
                LineAppearanceManagerImpl.this.refreshModelWithData(currentSCA);
            } else
            {
                Log.add(TAG, ": onScaChangeRunnable: refreshModelWithNoData");
                LineAppearanceManagerImpl.this.refreshModelWithNoData();
            }
        }
    };

    /**
     * The delayed MMtel rebuild, posted only by refreshMMtelLines(false) and cancelled by every
     * later refreshMMtelLines call.
     */
    private final Runnable onCallsChangeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Log.addLog(TAG, ": onCallsChangeRunnable");
            LineAppearanceManagerImpl.this.refreshMMtelModel();
        }
    };
}
