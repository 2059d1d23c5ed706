/*
 * Manages the message-waiting subscription and keeps the last message-summary data received.
 * Reaching the registered state subscribes, with an Accept header for simple message summaries;
 * any other registration state drops the reference. A matching NOTIFY stores the raw body and its
 * parsed MwiEvent, then notifies listeners. A subscription state other than active clears that
 * data and notifies listeners before reporting the state change. Listeners sit in a Vector that is
 * copied to an array for each dispatch.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class MwiController implements SipSubscriptionListener,
                                      SipManagerRegistrationStateListener
{
    public static final String    EVENT_MESSAGE_SUMMARY = "message-summary";
    private final SipManagerController sipManagerController;
    private SipSubscription      mwiSubscription;
    private MwiEvent mwiEvent;
    private String lastNotifyBody;
    
    private static final String   TAG                   = "MwiController";
    
    /**
     * Initial capacity is 3; the Vector grows if more listeners are added.
     */
    private final Vector<MwiControllerListener> listeners = new Vector<MwiControllerListener>(3);
    
    public MwiController(SipManagerController sipManagerController)
    {
        this.sipManagerController = sipManagerController;
        this.sipManagerController.addRegistrationListener(this);
        this.sipManagerController.getSipSubscriptionController().addListener(this);
    }
    
    private void fireMwiNotify()
    {
        // Each listener is called in its own try block, so one that throws does not stop the rest.
        for(MwiControllerListener l: getListeners())
        {
            try
            {
                l.onMWINotify();
            }
            catch(Throwable e)
            {
                Log.printStackTrace(e);
            }
        }
    }
    
    private void fireMwiSubscriptionChanged(int state)
    {
        for(MwiControllerListener l: getListeners())
        {
            try
            {
                l.onMwiSubscriptionStateChanged(state);
            }
            catch(Throwable e)
            {
                Log.printStackTrace(e);
            }
        }
    }
    
    /** 
     * get the current list of registered listeners to receive events
     */
    private MwiControllerListener[] getListeners()
    {
        // A fresh copy on each call means a listener can add or remove listeners during dispatch
        // without disturbing the loop.
        return listeners.toArray(new MwiControllerListener[listeners.size()]);
    }
    
    public void addListener(MwiControllerListener l)
    {
        // Duplicates, by equals, are ignored, so a listener is notified once per event.
        if(!listeners.contains(l))
        {
            listeners.add(l);
        }
    }
    
    public String getLastNotifyBody()
    {
        return lastNotifyBody;
    }
    
    public MwiEvent getMwiEvent()
    {
        return mwiEvent;
    }
    
    public int getSubscriptionState()
    {
        // Returns -1 when no subscription exists.
        int returnValue = -1;
        
        if (mwiSubscription != null)
        {
            returnValue = mwiSubscription.state;
        }
        
        return returnValue;
    }
    
    @Override
    public void onNotify(SipSubscription subscription,
                         SipMessage      notify,
                         String          eventHeaderValue,
                         String          body)
    {
        // Determine if the notification applies to our subscription.
        if (SipSubscription.isSameEvent(subscription, mwiSubscription))
        {
            mwiSubscription = subscription;
            
            lastNotifyBody = body;
            
            Log.add(TAG, ": onNotify: notifyBody=" + body);
            // mwiEvent is null for an empty body, and also when MwiEvent.parse cannot parse it.
            mwiEvent = TextUtils.isEmpty(body) ? null : MwiEvent.parse(body);
          
            fireMwiNotify();
        }
    }
    
    @Override
    public void onRegistrationStateChanged(int state)
    {
        Log.add(TAG, ": onRegistrationStateChanged: state=" + state);

        // registered: subscribe; any other state drops the subscription
        if (state == SipManagerController.REG_STATE_REGISTERED)
        {
            Log.add(TAG, ": onRegistrationStateChanged: subscribeToMwi, if not already subscribed");
            subscribeToMwi();
        }
        else
        {
            Log.add(TAG, ": onRegistrationStateChanged: removing mwiSubscription");
            mwiSubscription = null;
        }
    }
    
    @Override
    public void onSubscriptionStateChanged(SipSubscription subscription, int state)
    {
        // Determine if the subscription status update applies to our event
        if (SipSubscription.isSameEvent(subscription, mwiSubscription))
        {
            mwiSubscription = subscription;
            Log.add(TAG, ": onSubscriptionStateChanged: state=" + state);
            // any state other than active clears the subscription and the last MWI data
            if ((state != SipSubscription.STATE_ACTIVE) && (this.mwiSubscription != null))
            {
                // Clearing the reference lets the next registered state create a new subscription.
                mwiSubscription = null;
                
                lastNotifyBody = null;
                mwiEvent = null;
              
                fireMwiNotify();
            }
            
            // Runs for every matching state, so with a non-active state listeners see onMWINotify
            // with cleared data first, then the state change.
            fireMwiSubscriptionChanged(state);
        }
    }

    public void removeListener(MwiControllerListener l)
    {
        listeners.remove(l);
    }
    
    /**
     * Creates a subscription only when none is held, so repeated registered states do not stack
     * subscriptions.
     */
    public void subscribeToMwi()
    {
        Map<String, String> headers;
        if(mwiSubscription == null) {
            headers = new HashMap<String, String>();
            headers.put("Accept", "application/simple-message-summary");
            mwiSubscription = sipManagerController.getSipSubscriptionController().createSubscription(EVENT_MESSAGE_SUMMARY, headers);
            Log.add(TAG, ": subscribeToMwi: mwiSubscription=" + mwiSubscription);
        }
        else    {
            Log.add(TAG, ": subscribeToMwi: ignore, subscribe already set");
        }
    }
}
