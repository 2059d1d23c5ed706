/*
 * Serves as the shared base of a client that is provisioned and then registers, keeping its own
 * listener lists and a map of attached services. When provisioning succeeds,
 * onProvisioningSucceeded stores or reactivates the client's number in the multi-MDN database,
 * broadcasts the change, may make this client current on the manager, then notifies services and
 * provisioning listeners. setClientState fans each new state out to services first and
 * client-state listeners second, skipping repeats. URI formatting decodes two escapes and handles
 * the anonymous case before delegating to formatUriFromPhoneNumberAbstract, and provisioning
 * delegates to provisioningAbstract.
 */
package com.meldevo.oblafen;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblafen.service.OblafenClientListener;
import com.meldevo.nexosservice.R;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import oblafen.ClientState;
import oblafen.OblafenClientPrivate;
import oblafen.OblafenManager;
import oblafen.PridResponseListener;
import oblafen.ProvisioningFault;
import oblafen.Uri;
import oblafen.UriFormat;
import oblafen.multimdn.MDNActivationState;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.MDNPhoneType;
import oblafen.multimdn.MDNState;
import oblafen.multimdn.db.MultiMdnDBFacade;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;

public abstract class OblafenClientAbstract implements OblafenClientPrivate
{
	
	protected static final boolean IS_DEBUG_FORMATTER_ENABLED = true;
	
	public final static int ERROR_INTERNAL_403_FORBIDDEN = 1;
    public final static int ERROR_INTERNAL_NONE = 0;
    
    /**
     * setClientState sets this back to ERROR_INTERNAL_NONE whenever the state becomes
     * STATE_REGISTERED; nothing in this class sets any other value.
     */
    protected int internalErrorCode = ERROR_INTERNAL_NONE;
    protected boolean isSigningIn = false;
    
    protected int regErrorCode;
    protected String regErrorInfo;
    protected String oblafenClientId;
    protected String normalizedPhoneNumber;
    /**
     * Once fireOnProvisionedEvent sets this to true it stays true for the life of the object, so
     * services get onProvisioned at most once even if provisioning succeeds again.
     */
    protected boolean isProvisionEventSent = false;
    /**
     * Starts null, so the first setClientState call with a non-null state always passes the repeat
     * check.
     */
    private ClientState oldState;

    /**
     * Add and remove run synchronized on this and skip duplicates. Dispatch loops iterate an array
     * copy, so a listener can unregister during a callback without disturbing the loop.
     */
    protected final ArrayList<ClientStateListener> clientStateListeners = new ArrayList<>(3);
    protected final ArrayList<ProvisioningListener> provisioningListeners = new ArrayList<>(3);
    protected final ArrayList<PridResponseListener> pridResponseListeners = new ArrayList<>(3);

	protected final Hashtable<String,OblafenClientListener> services = new Hashtable<>();
   
    protected Context context;
    /**
     * Not assigned in this class; it must be non-null before onProvisioningSucceeded makes this
     * client current or reformatUriIfNeeded reads the force flag.
     */
    protected OblafenManagerImpl oblafenManager;

    public OblafenClientAbstract(Context ctx)
    {
        context = ctx;
    }

    private void fireOnProvisionedEvent() {
        if (!isProvisionEventSent) // prevent duplicates
        { 
            isProvisionEventSent = true;
            Log.addLog("OblafenClientAbstract: fireOnProvisionedEvent");
            
			// Each service is called in its own try, so one that throws is logged and the rest are
			// still told.
			for (OblafenClientListener service : this.services.values())
			{
				try
	            {
	                service.onProvisioned();
	            }
	            catch (Exception e)
	            {
	                Log.printStackTrace(e);
	            }
			}
        }
    }

    private void fireOnProvisioningSucceeded() {
        Log.addLog("OblafenClientAbstract: fireOnProvisioningSucceeded");
        ProvisioningListener[] listeners = getProvisioningListeners();
        for (ProvisioningListener listener : listeners) {
            try {
                listener.onProvisioningSucceeded(oblafenClientId);
            } catch (Throwable t) {
                Log.addLog(t, "OblafenClientAbstract: exception in listener");
            }
        }
    }

    private static void onMdnAddFailSendBroadcast(Context appContext, String oblafenClientId, String failReason) {
        Intent intent = new Intent();
        intent.setAction("com.meldevo.sdk.multimdn.ACTION_MDN_ADD_FAILED");
        // setPackage limits delivery of the broadcast to receivers inside the app's own package.
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("EXTRA_OBLAFEN_CLIENT_ID", oblafenClientId);
        intent.putExtra("EXTRA_REASON", failReason);
        appContext.sendBroadcast(intent);
    }
    
    private static void onMdnAddedSendBroadcast(Context appContext, String oblafenClientId) {
        Intent intent = new Intent();
        intent.setAction("com.meldevo.sdk.multimdn.ACTION_MDN_ADDED");
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("EXTRA_OBLAFEN_CLIENT_ID", oblafenClientId);
        appContext.sendBroadcast(intent);
    }
    
    private static void onMdnUpdatedSendBroadcast(Context appContext, String oblafenClientId) {
        Intent intent = new Intent();
        intent.setAction("com.meldevo.sdk.multimdn.ACTION_MDN_UPDATED");
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("EXTRA_OBLAFEN_CLIENT_ID", oblafenClientId);
        appContext.sendBroadcast(intent);
    }

    @Override
    public synchronized void addClientStateListener(ClientStateListener listener)
    {
        if (!clientStateListeners.contains(listener)) {
            clientStateListeners.add(listener);
        }
    }

    protected ClientStateListener[] getListeners()
    {
        return clientStateListeners.toArray(new ClientStateListener[0]);
    }

    @Override
    public synchronized void addPridResponseListener(PridResponseListener listener)
    {
        if (!pridResponseListeners.contains(listener)) {
            pridResponseListeners.add(listener);
        }
    }

    protected PridResponseListener[] getPridResponseListeners()
    {
        return pridResponseListeners.toArray(new PridResponseListener[0]);
    }

    @Override
    public synchronized void addProvisioningListener(ProvisioningListener listener)
    {
        if (!provisioningListeners.contains(listener)) {
            provisioningListeners.add(listener);
        }
    }

    protected ProvisioningListener[] getProvisioningListeners()
    {
        /* Get a copy of registered listeners */
        return provisioningListeners.toArray(new ProvisioningListener[0]);
    }

    /**
     * Listeners hear of the failure first. The ACTION_MDN_ADD_FAILED broadcast that follows
     * carries only the reason, not the fault or info.
     */
    protected void fireOnProvisioningFailed(ProvisioningFault fault, String reason, String info)
    {
        Log.addLog("OblafenClientAbstract: fireOnProvisioningFailed");
        ProvisioningListener[] listeners = getProvisioningListeners();
        for (ProvisioningListener listener : listeners) {
            try {
                listener.onProvisioningFailed(oblafenClientId, fault, reason, info);
            } catch (Throwable t) {
                Log.addLog(t, "OblafenClientAbstract: exception in listener");
            }
        }
        
        // also, send a broadcast about the failure
        onMdnAddFailSendBroadcast(context, oblafenClientId, reason);
    }

    public void fireOnProvisioningStepChanged(ProvisioningStep curStep)
    {
        Log.addLog("OblafenClientAbstract: fireOnProvisioningStepChanged");
        ProvisioningListener[] listeners = getProvisioningListeners();
        for (ProvisioningListener listener : listeners) {
            try {
                listener.onProvisioningStepChanged(oblafenClientId, curStep);
            } catch (Throwable t) {
                Log.addLog(t, "OblafenClientAbstract: exception in listener");
            }
        }
    }

    protected synchronized void onProvisioningSucceeded()
    {
        Log.addLog("OblafenClientAbstract: onProvisioningSucceeded");
        Uri uri = new Uri(getLocalUserUri());
        // The user part of the local URI is normalized and kept as the value getPhoneNumber
        // returns.
        normalizedPhoneNumber = NumberUtils.normalizeNumber(uri.getUsername());
        
        Log.add("OblafenClientAbstract : onProvisioningSucceeded : oblafenClientId=", oblafenClientId, " normalizedPhoneNumber=",normalizedPhoneNumber);

        MultiMdnDBFacade dbFacade = new MultiMdnDBFacade(getContext());
        // A miss means this client id has no stored row, so a fresh entry is created. A hit means
        // the number is known and is only reactivated.
        MDNEntry mdnEntry = dbFacade.getMdnEntryByOblafenClientId(oblafenClientId);
        String displayMdn = NumberUtils.getFormattedPhoneNumberForUx(uri.getUsername());
        
        if (mdnEntry == null) {
            Log.addLog("OblafenClientAbstract: addMdn: oblafenClientId=", oblafenClientId);
            Log.add("OblafenClientAbstract: addMdn : normalizedPhoneNumber=", normalizedPhoneNumber, " displayMdn=", displayMdn);

            int rowId = dbFacade.getNextRowId();

            //  hardcoded provisioning defaults
            String nickname = "Number " + rowId;
            int[] mdnaColors = context.getResources().getIntArray(R.array.mdn_colors);
            // Colors cycle through the resource array by row id. With rowId 5 and four colors the
            // entry gets index 1, and its nickname is Number 5.
            int mdnColor = mdnaColors[rowId % mdnaColors.length];

            // The new entry is built with its selected flag true and with ENABLED and ACTIVATED
            // states.
            mdnEntry = new MDNEntry(rowId,                 // id
                                    oblafenClientId,         // OblafenClientID
                                    normalizedPhoneNumber, // normalized PN    
                                    displayMdn,            // display MDN
                                    nickname,              // Nickname
                                    MDNPhoneType.WORK,     // PhoneType
                                    mdnColor,              // MDNA color
                                    true,                  // Selected?
                                    MDNState.ENABLED,      // MDNVisibilityState
                                    MDNActivationState.ACTIVATED);
            dbFacade.addMdn(mdnEntry);
            onMdnAddedSendBroadcast(context, oblafenClientId);
        } else {
            Log.add("OblafenClientAbstract : onProvisioningSucceeded : mdnEntry=", mdnEntry);

            dbFacade.activateMdn(mdnEntry);
            dbFacade.enableMdn(mdnEntry);
            
            // This entry is selected only when no MDN is selected at all. It is then re-read, so
            // the isSelected check below reflects the database. If another MDN is already
            // selected, the entry keeps the flags it was loaded with.
            MDNEntry selectedMdn = dbFacade.getSelectedMDNEntry();
            // select MDN only if there is no selected mdn yet
            if (selectedMdn == null && dbFacade.setSelectedMdnEntry(mdnEntry)) {
                mdnEntry = dbFacade.getSelectedMDNEntry();
            }
            
            onMdnUpdatedSendBroadcast(context, oblafenClientId);
        }
        
        if (mdnEntry.isSelected()) {
            // the selected MDN becomes the current client
            this.oblafenManager.setCurrentOblafenClient(oblafenClientId);
        }

        // This runs after the database and current client are updated. Services get onProvisioned
        // only the first time, while provisioning listeners get onProvisioningSucceeded on every
        // success.
        fireOnProvisionedEvent();
        fireOnProvisioningSucceeded();
    }

    protected synchronized void onWifiCallingStateChange(boolean isWiFiCallingActive) {
        Log.addLog("OblafenClientAbstract: onWifiCallingStateChange isActive=" + isWiFiCallingActive);
    }

    @Override
    public void provisioning() {
        provisioningAbstract();
    }

    abstract protected void provisioningAbstract();

    @Override
    public synchronized void removeClientStateListener(ClientStateListener listener)
    {
        clientStateListeners.remove(listener);
    }

    @Override
    public synchronized void removePridResponseListener(PridResponseListener listener)
    {
        pridResponseListeners.remove(listener);
    }

    @Override
    public synchronized void removeProvisioningListener(ProvisioningListener listener)
    {
        provisioningListeners.remove(listener);
    }
   
	abstract public String getFormattedUri(String trimmedPhoneNumber);

	@Override
	public String formatUriFromPhoneNumber(String phoneNumber) {
    	
    	return formatUriFromPhoneNumber(phoneNumber, UriFormat.DEFAULT.code);
    }
    
	@Override
    public String formatUriFromPhoneNumber(String phoneNumber, int uriFormat) {
    	
    	// Only these two escapes are undone, and %2a only in lower case: %2a86%23 becomes *86#,
    	// while %2A stays as it is. A null or empty number goes to the subclass unchanged.
    	if (phoneNumber != null && phoneNumber.length() > 0) {
    		phoneNumber = phoneNumber.replace("%23", "#").replace("%2a", "*");
    	}
        
    	// The -2 test runs after decoding and returns the fixed anonymous SIP URI without reaching
    	// the subclass.
    	if ("-2".equals(phoneNumber)) {
        	return "sip:anonymous@anonymous.invalid";
        }
    	
    	return formatUriFromPhoneNumberAbstract(phoneNumber, uriFormat);
	}
    
    abstract protected String formatUriFromPhoneNumberAbstract(String phoneNumber, int uriFormat);

	public boolean isForceReformatUri() {
		return "1".equals(oblafenManager.getConfig("ANDROID_FORCE_REFORMAT_URI"));
    }

	/**
	 * Does nothing unless the config key ANDROID_FORCE_REFORMAT_URI is exactly 1. It then rebuilds
	 * the URI from its username, and if that gives null or empty it strips angle brackets instead,
	 * so <sip:123@host> becomes sip:123@host. Any exception is logged and the input is returned.
	 */
	@Override
	public String reformatUriIfNeeded(String sipUri) {
		String formatedUri;
		
		try {
			
			if (isForceReformatUri()) {
				
				Uri uri = new Uri(sipUri);
				
				String phoneNumber = uri.getUsername();
				
				formatedUri = formatUriFromPhoneNumber(phoneNumber);
				
				if(formatedUri != null && formatedUri.length() > 0) {
					return formatedUri;
				}
				
				String stripedUri = sipUri;
				
				int ltInd = stripedUri.indexOf('<');
				int gtInd = stripedUri.indexOf('>');
				
				// Brackets are stripped only when both are present and < comes first; otherwise
				// the input is returned as given.
				if (ltInd > -1 && gtInd > -1 && ltInd < gtInd) {
					stripedUri = stripedUri.substring(ltInd + 1, gtInd);
					sipUri = stripedUri;
				}
			}
		}
		catch(Exception e) {
			Log.printStackTrace(e);
		}

		return sipUri;
	}

	@Override
    public OblafenManager getOblafenManager() {
        return oblafenManager;
    }

	@Override
	public String getPhoneNumber() {
		return normalizedPhoneNumber;
    }

	@Override
	public boolean isSigningIn() {
		return isSigningIn;
	}

	@Override
	public int getInternalErrorCode() {
		return internalErrorCode;
	}

	@Override
	public String getOblafenClientId() {
		return oblafenClientId;
	}

	@Override
	public int getRegistrationFailReasonCode() {
		return regErrorCode;
	}

	@Override
	public String getRegistrationFailReasonInfo() {
		return regErrorInfo;
	}

	@Override
	public ContentResolver getContentResolver() {
		return context.getContentResolver();
	}

	@Override
	public Context getContext() {
		return context;
	}

    /**
     * Unlike fireOnProvisionedEvent, this method drops exceptions from services without logging
     * them.
     */
    protected void fireOnSignInEvent()
    {
    	Log.addLog("OblafenClientAbstract: fireOnSignInEvent");
    	
        for (OblafenClientListener service : this.services.values())
        {
        	try
            {
        		service.onSignIn();
            }
            catch (Exception e)
            {
            }
        }
    }
    
    protected void fireOnSignOutEvent()
    {
    	Log.addLog("OblafenClientAbstract: fireOnSignOutEvent");
    	
        for (OblafenClientListener service : this.services.values())
        {
        	try
            {
        		service.onSignOut();
            }
            catch (Exception e)
            {
            }
        }
    }
    
    /**
     * Listeners are copied under the lock, but the repeat check and the oldState update run
     * outside it. A state equal to the last one returns before any log line or callback. Services
     * are told before client-state listeners, and a failing callback is logged and skipped.
     */
    protected void setClientState(ClientState state) {
    	
    	ClientStateListener[] listeners;
    	
    	synchronized (this) {
			listeners = getListeners();
		}
    	
        if (oldState == state) {
            return;
        }

        oldState = state;

        if (state == ClientState.STATE_REGISTERED) {
            internalErrorCode = ERROR_INTERNAL_NONE;
        }
        Log.addLog("OblafenClientAbstract: setClientState: clientState=", state);

        for (OblafenClientListener service : this.services.values())
        {
            try {
				service.onClientStateChanged(state);
			} catch (Throwable t) {
	            Log.printStackTrace(t);
			}
        }
        
        for (ClientStateListener listener : listeners) {
            try {
                listener.onClientStateChanged(oblafenClientId, state);
            } catch (Throwable t) {
                Log.addLog(t, "OblafenClientAbstract: setClientState: exception in listener");
            }
        }
    }
    /**
     * Reads entity data from byte array
     */
    public static String readTextFromBytes(String contentType, byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // The charset is whatever follows ;charset= (9 characters) up to the next semicolon or the
        // end, so text/plain;charset=ISO-8859-1;x=y gives ISO-8859-1. The match is case-sensitive
        // and expects no space, so ; charset= is not found. A null contentType with non-null bytes
        // throws NullPointerException.
        String charset = null;
        int idx = contentType.indexOf(";charset=");
        if (idx != -1) {
            int colIdx = contentType.indexOf(';', idx + 1);
            if (colIdx == -1) {
                charset = contentType.substring(idx + 9);
            } else {
                charset = contentType.substring(idx + 9, colIdx);
            }
        }
        // A missing or empty charset falls back to UTF-8. An unsupported name throws in the String
        // constructor, and the catch below decodes with the platform default charset.
        if(TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        try {
            return new String(bytes, charset);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return new String(bytes);
        }
    }

}
