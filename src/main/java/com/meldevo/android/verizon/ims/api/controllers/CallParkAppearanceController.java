/*
 * Subscribes to the call-park event whenever SIP registration reaches the registered state, turns
 * each matching NOTIFY body into an appearance of parked lines, and hands that appearance to the
 * registered listeners. The constructor hooks this object into both the subscription controller
 * and the registration callbacks, so no separate start call is needed. onRegistrationStateChanged
 * creates the subscription through subscribeToCallPark and drops it on any other state. onNotify
 * then runs the body through parseBodyXml, stores the result as the current appearance and fires
 * it. Listeners live in a list, and a cached array snapshot of it is rebuilt after each add or
 * remove.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import oblafen.telephony.BroadworksCallParkListener;
import oblafen.telephony.IBroadworksCallParkLine;
import oblafen.telephony.ICallParkAppearance;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CallParkAppearanceController implements SipSubscriptionListener,
                                                     SipManagerRegistrationStateListener
{
    /**
     * Event package name passed to createSubscription; it is what ties incoming NOTIFYs to this
     * controller's subscription.
     */
    public static final String EVENT_CALL_PARK = "x-broadworks-callpark";
    
    private final String                    TAG                         = "CallParkAppearanceController";
    private final SipSubscriptionController sipSubscriptionController;
    private final SipManagerController          sipManager;
    private final ArrayList<BroadworksCallParkListener> listeners = new ArrayList<BroadworksCallParkListener>();
    /**
     * Snapshot of listeners used for dispatch; null means stale, and getListeners rebuilds it on
     * demand. A dispatch loop keeps iterating its own array even if add or remove replaces the
     * snapshot midway.
     */
    private BroadworksCallParkListener[]        listenersArray;
    /**
     * Null until subscribeToCallPark runs and reset to null on any non-registered state. Callbacks
     * that match its event replace it with the object they receive.
     */
    private SipSubscription                  callParkSubscription;
    /**
     * Latest parsed appearance; null until the first matching NOTIFY or a call to
     * setCurrentAppearance.
     */
    private ICallParkAppearance              currentCpa;
    
    public CallParkAppearanceController(SipManagerController sipManager)
    {
        this.sipManager = sipManager;
        this.sipSubscriptionController = sipManager.getSipSubscriptionController();
        // Registering here means callbacks can arrive as soon as the constructor returns, before
        // any listener has been added.
        this.sipSubscriptionController.addListener(this);
        this.sipManager.addRegistrationListener(this);
    }
    
    /** 
     * get the current list of registered listeners to receive events
     */
    private BroadworksCallParkListener[] getListeners()
    {
        // The array is rebuilt only after add or remove has cleared it, so repeated dispatches
        // reuse one copy.
        if (listenersArray == null)
            listenersArray = listeners.toArray(new BroadworksCallParkListener[listeners.size()]);
        Log.addLog(TAG, ": getListeners: length=", listenersArray.length);
        for (BroadworksCallParkListener l : listenersArray)
        {
            Log.addLog(TAG, ": getListeners: l=", l);
        }
        return listenersArray;
    }
    
    private void logCpa(ICallParkAppearance cpa)
    {
        try
        {
            Log.addLog(TAG, ": onNotify: logCpa: cpa=", cpa);
            if (cpa != null)
            {
                // Lines may be null on an appearance handed in through setCurrentAppearance, so
                // the count and the loop are both guarded.
                Log.addLog(TAG, ": onNotify: logCpa: cpa.lines=", cpa.lines == null ? "null" : cpa.lines.length);
                if (cpa.lines != null)
                {
                    for(IBroadworksCallParkLine line : cpa.lines)
                    {
                        Log.addLog(TAG, ": onNotify: logCpa: cpa.line: uri=", line.uri, ", display=", line.display);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.printStackTrace(ex);
        }
    }
    
    /**
     * Collects one line per identity element: the display comes from the element's first attribute
     * and the uri from its text. For example, an identity element with attribute display="Bob" and
     * text sip:100@host gives display "Bob" and uri "sip:100@host". A null or empty body returns
     * an empty list. A parse error returns the lines completed before it.
     */
    private ArrayList<IBroadworksCallParkLine> parseBodyXml(String bodyXml) {
        Log.addLog(TAG, ": parseBodyXml: xml=", bodyXml);
        ArrayList<IBroadworksCallParkLine> listLine = new ArrayList<IBroadworksCallParkLine>();
        IBroadworksCallParkLine lineXml = null;
        if(!TextUtils.isEmpty(bodyXml)) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                // Namespace processing is switched off on the parser itself, so getName returns
                // element names exactly as written, prefix included, and only an unprefixed
                // "identity" matches.
                xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xpp.setInput(new StringReader(bodyXml));

                // parse the XML document
                String tag, attribute;
                int eventType;
                eventType = xpp.getEventType();
                Log.addLog(TAG, ": parseBodyXml: ready to read");
                while(eventType != XmlPullParser.END_DOCUMENT) {
                    switch(eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            Log.addLog(TAG, ": parseBodyXml: START_DOCUMENT");
                            break;
                        case XmlPullParser.START_TAG:
                            tag = xpp.getName();
                            Log.addLog(TAG, ": parseBodyXml: START_TAG, name=", tag);
                            // The match ignores case, so "Identity" and "IDENTITY" also start a
                            // line.
                            if(tag.equalsIgnoreCase("identity")) { 
                                lineXml = new IBroadworksCallParkLine();
                                // Takes the first attribute by position, whatever its name, as the
                                // display name; an identity element with no attributes gets a null
                                // display name.
                                attribute = xpp.getAttributeCount() > 0 ? xpp.getAttributeValue(0) : null;
                                Log.addLog(TAG, ": parseBodyXml: START_TAG, display=", attribute);
                                lineXml.display = attribute;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            tag = xpp.getName();
                            Log.addLog(TAG, ": parseBodyXml: END_TAG, name=", tag);
                            if(tag.equalsIgnoreCase("identity")) { 
                                // The line is released once it is added, so text after the end tag
                                // does not change the uri of the stored line.
                                if (lineXml != null)
                                    listLine.add(lineXml);
                                lineXml = null;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            // Any text event inside an identity element overwrites the uri, so the
                            // last text seen before the end tag wins.
                            if (lineXml != null) {
                                attribute = xpp.getText();
                                Log.addLog(TAG, ": parseBodyXml: START_TAG, uri=", attribute);
                                lineXml.uri = attribute;
                            }
                            break;
                        case XmlPullParser.END_DOCUMENT:
                            Log.addLog(TAG, ": parseBodyXml: END_DOCUMENT");
                            break;
                        default:
                            break;
                    }
                    eventType = xpp.next();
                }
            }
            catch (XmlPullParserException | IOException e) {
                // Parse and read errors are logged and not rethrown, so the caller always gets a
                // list back.
                Log.printStackTrace(e);
            }
        }
        return listLine;
    }
    
    /**
     * Duplicates, judged by equals, are ignored. A new listener clears the snapshot and rebuilds
     * it at once.
     */
    public void addListener(BroadworksCallParkListener l)
    {
        Log.add(TAG, ": addListener: l=", l);
        if (!listeners.contains(l))
        {
            listeners.add(l);
            listenersArray = null;
            getListeners();
        }
    }
    
    /**
     * Dispatch runs on the caller's thread over the snapshot, in the order listeners were added.
     */
    public void fireOnCallParkAppearanceChanged(ICallParkAppearance cpa)
    {
        Log.addLog(TAG, ": fireOnCallParkAppearanceChanged");
        for (BroadworksCallParkListener l : getListeners())
        {
            try
            {
                l.onCallParkNotify(cpa);
            }
            catch (Throwable ex)
            {
                // Log.printStackTrace, so that if this listener throws an 
                // exception, the next listener will still be notified
                Log.printStackTrace(ex);
            }
        }
    }
    
    /**
     * Never returns null. When nothing has been stored yet, it creates and keeps an appearance
     * with a zero-length lines array, so callers can iterate without a null check.
     */
    public ICallParkAppearance getCurrentCallParkAppearance()
    {
        if (currentCpa == null)
        {
            currentCpa = new ICallParkAppearance();
            currentCpa.lines = new IBroadworksCallParkLine[0];
        }
        return currentCpa;
    }
    
    /**
     * Returns -1 when no subscription exists, for example before registration or after a
     * non-registered state.
     */
    public int getSubscriptionState()
    {
        int returnValue = -1;
        
        if (callParkSubscription != null)
        {
            returnValue = callParkSubscription.state;
        }
        
        return returnValue;
    }
    
    @Override
    public void onNotify(SipSubscription subscription,
                         SipMessage      notify,
                         String          eventHeaderValue,
                         String          body)
    {
        try
        {
            // Determine if the notification applies to our subscription.
            if (SipSubscription.isSameEvent(subscription, callParkSubscription))
            {
                // Keeps the object delivered with the NOTIFY, so getSubscriptionState reports its
                // current state.
                callParkSubscription = subscription;
                Log.add(TAG, ": onNotify: notifyBody=" + body);
                ICallParkAppearance cpa = new ICallParkAppearance();
                // An empty body yields zero lines, so listeners get an appearance with an empty
                // array and the previous lines are discarded.
                ArrayList<IBroadworksCallParkLine> listLine = parseBodyXml(body);
                Log.add(TAG, ": onNotify: listLine.size=" + listLine.size());
                cpa.lines = new IBroadworksCallParkLine[listLine.size()];
                listLine.toArray(cpa.lines);
                currentCpa = cpa;
                logCpa(cpa);
                // getCurrentCallParkAppearance returns the appearance just stored, so listeners
                // receive the same object as cpa.
                fireOnCallParkAppearanceChanged(getCurrentCallParkAppearance());
            }
        }
        catch(Exception e)
        {
            // Any failure while handling the NOTIFY is logged and kept here, so it does not reach
            // the subscription controller.
            Log.printStackTrace(e);
        }
    }
    
    @Override
    public void onRegistrationStateChanged(int state)
    {
        Log.add(TAG, ": onRegistrationStateChanged: state=" + state);

        // registered: subscribe; any other state drops the subscription
        if (state == SipManagerController.REG_STATE_REGISTERED)
        {
            Log.add(TAG, ": onRegistrationStateChanged: subscribeToAsFeature, if not already subscribed");
            subscribeToCallPark();
        }
        else
        {
            Log.add(TAG, ": onRegistrationStateChanged: removing asFeatureSubscription");
            // Clearing the reference lets the next registered state create a fresh subscription
            // through subscribeToCallPark.
            callParkSubscription = null;
        }
    }
    
    @Override
    public void onSubscriptionStateChanged(SipSubscription subscription, int state)
    {
        // Determine if the subscription status update applies to our event
        if (SipSubscription.isSameEvent(subscription, callParkSubscription))
        {
            // Only the reference is refreshed here; unlike onNotify, listeners are not notified of
            // state changes.
            callParkSubscription = subscription;
            Log.addLog(TAG, ": onSubscriptionStateChanged: state=", state);
        }
    }

    public void removeListener(BroadworksCallParkListener l)
    {
        Log.addLog(TAG, ": removeListener: l=", l);
        // Removing a listener that was never added changes nothing, but the snapshot is still
        // rebuilt.
        listeners.remove(l);
        listenersArray = null;
        getListeners();
    }
    
    /**
     * Replaces the stored appearance without notifying listeners. Passing null makes the next
     * getCurrentCallParkAppearance create an empty one.
     */
    public void setCurrentAppearance(ICallParkAppearance currentAppearance)
    {
        currentCpa = currentAppearance;
    }
    
    public void subscribeToCallPark()
    {
        HashMap<String, String> headers;
        
        // Guarding on the existing reference keeps repeated registered states from opening a
        // second subscription. No extra headers are sent.
        if (callParkSubscription == null)
        {
            headers = new HashMap<String, String>();
            callParkSubscription = sipSubscriptionController.createSubscription(EVENT_CALL_PARK, headers);
            Log.add(TAG, ": subscribeToCallPark: asFeatureSubscription=" + callParkSubscription);
        }
        else
        {
            Log.add(TAG, ": subscribeToCallPark: ignore, subscribe already set");
        }
    }
}
