package com.meldevo.beam.controllers;

import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.viewhelper.CallStatusBarView;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.VerizonFACHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;

/**
 * This is the controller which manage the drawing of call status:: IN_CALL: user is in call; CALLING: user is dialing;
 * HOLD: user call is on hold; - REMOTE_ACTIVE: another client is already on call; - REMOTE_ON_HOLD: another client is
 * already on hold;
 */
public class VerizonCallStatusController
{
    private static final String TAG = "VerizonCallStatusController";
    /**
     * Lazily created by getInstance() and kept for the life of the process, so the view and
     * activity are held only through weak references to avoid keeping them alive.
     */
    private static       VerizonCallStatusController instance;

    private WeakReference<CallStatusBarView> callStatusBarView;
    private WeakReference<HomeActivity> homeActivity;

    /**
     * Different states in which a call can be. - IN_CALL: when the user (current client) is in ongoing call. -
     * CALLING: when the user (current client) is calling someone. - HOLD: when call is on hold. - HANDOVER: when user
     * is in handover call mode.
     */
    public enum
            CALL_STATUS_STATE
    {
        IN_CALL,
        CALLING,
        HOLD,
        HANDOVER,
        PARKED,
        PARKING,
        PARKING_GROUP,
        INCOMING,
        NONE,
        REMOTE_ACTIVE,
        REMOTE_ON_HOLD,
        REMOTE_CALLING
    }

    /**
     * Retrieve the class instance.
     */
    public static VerizonCallStatusController getInstance()
    {
        // The check and assignment are not synchronized, so this is only single-instance when
        // every caller runs on the same thread.
        if(instance==null)
        {
            instance=new VerizonCallStatusController();
        }

        return instance;
    }

    /**
     * Protected class constructor.
     */
    protected VerizonCallStatusController()
    {
    }

    /**
     * Kept as one field so refreshCallStatusInApp can cancel a pending run with removeCallbacks; a
     * new lambda per call would not match and runs would pile up.
     */
    private Runnable updateCallStatusInAppRunnable = () ->
    {
        // Does nothing until the SDK is bound, so nothing is refreshed and no map is built while
        // the SDK is unavailable.
        if(VerizonSDK.isSdkBoundAndReady())
        {
            HashMap<VerizonLine,CALL_STATUS_STATE> statuses=new HashMap<>();

            Log.add(TAG,": updateCallStatusInAppRunnable: run");

            // Read once before the loop so every line gets the same handover decision within one
            // pass.
            boolean isInCallHandover=VerizonSDK.getInstance().getCallHandoverManager().isInCallHandoverOrReconnecting();

            for(VerizonLine verizonVoiceLine : VerizonSDK.getInstance().getLineAppearanceManager().getLinesAppearance())
            {
                // Default for lines that match no branch, including a call id with no session, an
                // unlisted session state, or an unrecognised remote state.
                CALL_STATUS_STATE callStatusState=CALL_STATUS_STATE.NONE;

                // Handover wins over every per-line state, so all lines show HANDOVER even if they
                // have no call of their own.
                if(isInCallHandover)
                {
                    //Check if we're in the call handover situation 1st to show HANDOVER state:
                    Log.d(TAG,": updateCallStatusInAppRunnable: run: "+verizonVoiceLine.getCallId()+" HANDOVER");
                    callStatusState=CALL_STATUS_STATE.HANDOVER;
                }
                else if(verizonVoiceLine.hasCallId())
                {
                    MMtelSession verizonVoiceSession=VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(verizonVoiceLine.getCallId());

                    if(verizonVoiceSession!=null)
                    {
                        CallState state=verizonVoiceSession.getState();

                        Log.add(TAG,": updateCallStatusInAppRunnable: run: voiceSession=",verizonVoiceSession.getRemoteURI(),", callState=",state);

                        // Hold is read from the telephony manager rather than from the session
                        // state, and only affects the active-type states below.
                        boolean isOnHold=VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(verizonVoiceSession.getSessionId());

                        switch(state)
                        {
                            case STATE_DIALING:
                                Log.d(TAG,": updateCallStatusInAppRunnable: run: "+verizonVoiceSession.getSessionId()+" "+verizonVoiceLine.getCallId()+" DIALING");
                                callStatusState=CALL_STATUS_STATE.CALLING;
                                break;
                            case STATE_RINGING:
                                Log.d(TAG,": updateCallStatusInAppRunnable: run: "+verizonVoiceSession.getSessionId()+" "+verizonVoiceLine.getCallId()+" RINGING");

                                callStatusState=CALL_STATUS_STATE.INCOMING;
                                break;
                            case STATE_ACTIVE:
                            case STATE_EARLY_MEDIA:
                            case STATE_PROCESSING:
                            case STATE_ACTIVE_VIDEO_OFFER_SENT:
                            case STATE_ACTIVE_VIDEO_OFFER_RECEIVED:
                                Log.d(TAG,": updateCallStatusInAppRunnable: run: "+verizonVoiceSession.getSessionId()+" "+verizonVoiceLine.getCallId()+" "+state.name()+" isCallParkCall="+verizonVoiceLine.isCallParkCall()+" isGroupCallParkCall="+verizonVoiceLine.isGroupCallParkCall()+" isCallParkRetrieve="+verizonVoiceLine.isCallParkRetrieveCall()+" isCallOnHold="+isOnHold);

                                // Single call park is tested before group call park, so a line
                                // flagged as both reports the single park status.
                                if(verizonVoiceLine.isCallParkCall())
                                {
                                    //If the call is being parked, we should show the other status:
                                    if(verizonVoiceLine.getVerizonLineCallerEntry().numberNotFormatted.equals(VerizonFACHelper.getCallParkShortCode()))
                                    {
                                        //Show a special status only if we are parking
                                        callStatusState=CALL_STATUS_STATE.PARKING;
                                    }
                                    else
                                    {
                                        //Theoretically if this line is associated with call park call but numbers don't partially match up something is wrong, but we will show this status as a precaution:
                                        callStatusState=CALL_STATUS_STATE.PARKED;
                                    }
                                }
                                else if(verizonVoiceLine.isGroupCallParkCall())
                                {
                                    //If the call is being parked, we should show the other status:
                                    if(verizonVoiceLine.getVerizonLineCallerEntry().numberNotFormatted.equals(VerizonFACHelper.getCallGroupParkShortCode()))
                                    {
                                        //Show a special status only if we are parking
                                        callStatusState=CALL_STATUS_STATE.PARKING_GROUP;
                                    }
                                    else
                                    {
                                        //Theoretically if this line is associated with group call park call but numbers don't partially match up something is wrong, but we will show this status as a precaution:
                                        callStatusState=CALL_STATUS_STATE.PARKED;
                                    }
                                }
                                else
                                {
                                    //If not any Call Park call, then return current state:

                                    callStatusState=isOnHold?CALL_STATUS_STATE.HOLD:CALL_STATUS_STATE.IN_CALL;
                                }
                                break;
                            case STATE_NONE:
                            case STATE_TERMINATED:
                                Log.d(TAG,": updateCallStatusInAppRunnable: run: "+verizonVoiceSession.getSessionId()+" "+verizonVoiceLine.getCallId()+" "+state.name());

                                callStatusState=CALL_STATUS_STATE.NONE;
                                break;
                        }
                    }
                }
                else
                {
                    // A line without a call id belongs to another client; its state comes from the
                    // numeric Broadworks value instead of a local session.
                    Log.add(TAG,": updateCallStatusInAppRunnable: run: Remote line=",verizonVoiceLine.getUri());

                    //Show another (not CPE) call status:
                    if(verizonVoiceLine.getBroadworksState()==5)
                    {
                        // Broadworks value 5 shows as REMOTE_ACTIVE, 6 as REMOTE_ON_HOLD and 4 as
                        // REMOTE_CALLING; any other value leaves NONE.
                        callStatusState=CALL_STATUS_STATE.REMOTE_ACTIVE;
                    }
                    else if(verizonVoiceLine.getBroadworksState()==6)
                    {
                        callStatusState=CALL_STATUS_STATE.REMOTE_ON_HOLD;
                    }
                    else if(verizonVoiceLine.getBroadworksState()==4)
                    {
                        callStatusState=CALL_STATUS_STATE.REMOTE_CALLING;
                    }
                }

                //Save the status in map:
                statuses.put(verizonVoiceLine,callStatusState);
            }

            //Refresh home activity:
            if(homeActivity!=null && homeActivity.get()!=null)
            {
                // Receives a status for every line, including those left at NONE.
                homeActivity.get().refreshCallStatusBarView(statuses);
            }

            //Refresh view:
            if(callStatusBarView!=null && callStatusBarView.get()!=null)
            {
                // Called after the activity refresh so the view's visibility follows the newly
                // pushed statuses.
                callStatusBarView.get().refreshCallStatusBarVisibility();
            }
        }
    };

    /**
     * Perform the update of the page to check the call status in app.
     *
     * @param delay: In millis when the call will be executed.
     */
    public void refreshCallStatusInApp(int delay)
    {
        // Each call replaces any pending refresh, so several calls within the delay give a single
        // run, timed from the last call.
        Log.add(TAG,": refreshCallStatusInApp: delay=",delay);

        //Execute the runnable:
        try
        {
            //Remove any pending callbacks:
            OneTalkApp.getInstance().getApplicationHandler().removeCallbacks(updateCallStatusInAppRunnable);

            //Post a new one:
            OneTalkApp.getInstance().getApplicationHandler().postDelayed(updateCallStatusInAppRunnable,delay);
        }
        catch(Exception e)
        {
            // Errors from the application handler are logged and dropped; that refresh simply does
            // not happen.
            Log.printStackTrace(e);
        }
    }

    /**
     * Set-method for call status bar view.
     */
    public void setCallStatusBarView(CallStatusBarView mCallStatusBarView)
    {
        this.callStatusBarView=new WeakReference<>(mCallStatusBarView);
    }

    /**
     * Set-method for home activity.
     */
    public void setHomeActivity(HomeActivity mHomeActivity)
    {
        this.homeActivity=new WeakReference<>(mHomeActivity);
    }
}
