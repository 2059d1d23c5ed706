/*
 * Keeps a set of phone-number entries in a MultiMdnDBFacade, holds a cached current entry, and
 * reports each successful change to the controller's listener manager. Every editing method writes
 * to the database first. Only if that write succeeds does it clear the cache and then fire
 * onMdnEntryChanged. Enabling or disabling an entry that reports ACTIVATED also signs its client
 * in or out. The listener manager that receives add and remove requests here is the same one that
 * delivers the change notices, so all listeners share one registry.
 */
package com.meldevo.sdk.managers.verizon;

import android.content.Context;

import com.oblafen.service.telephony.TelephonyMarker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.mmtel.MMtelSession;
import oblafen.multimdn.MDNActivationState;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.MDNEntryListener;
import oblafen.multimdn.MDNPhoneType;
import oblafen.multimdn.db.MultiMdnDBFacade;

public class MultiMDNManagerImpl implements  TelephonyMarker
{
	private static final String			TAG	= "MultiMDNManagerImpl";
	private MultiMdnDBFacade			multiMdnDBFacade;

	/**
	 * Cached selected entry. Null means the next getCurrentMDNEntry reloads it from the database.
	 * Successful edits reset it to null so that a stale copy is never returned.
	 */
	private MDNEntry					currentMDNEntry;

	public MultiMDNManagerImpl(Context applicationContext)
	{


		multiMdnDBFacade = new MultiMdnDBFacade(applicationContext);
	}

	public void addMDNEntryListener(MDNEntryListener listener)
	{
		OblafenController.getInstance().getListenerManager().addListener(listener);
	}

	public boolean deleteMDNEntry(MDNEntry mdnEntry)
	{
		Log.add(TAG + ": deleteMDNEntry: mdnEntry=", mdnEntry);
		boolean result = false;
		// Only DEACTIVATED entries can be deleted. In any other state the database is untouched,
		// no listener is told, and false is returned.
		if (mdnEntry.getActivationState() == MDNActivationState.DEACTIVATED)
		{
			result = multiMdnDBFacade.deleteMdn(mdnEntry);
			Log.add(TAG + ": deleteMDNEntry: result=", result);
			if (result)
			{
				// The deleted entry may have been the selected one, so the cache is dropped
				// instead of being checked.
				currentMDNEntry = null;
				OblafenController.getInstance().getListenerManager().onMdnEntryChanged(mdnEntry.getOblafenClientUUID());
			}
		}
		return result;
	}

	public boolean disableMDNEntry(MDNEntry mdnEntry)
	{
		Log.add(TAG + ": disableMDNEntry: mdnEntry=", mdnEntry);
		boolean result = multiMdnDBFacade.disableMdn(mdnEntry);
		Log.add(TAG + ": disableMDNEntry: result=", result);
		if (result)
		{
			currentMDNEntry = null;
			Log.add(TAG + ": disableMDNEntry: mdnEntry.activationState=", mdnEntry.getActivationState());
			// The state is read after disableMdn succeeds, so sign-out runs only if the entry
			// still reports ACTIVATED at this point.
			if (mdnEntry.getActivationState() == MDNActivationState.ACTIVATED)
			{
				Log.add(TAG + ": disableMDNEntry: sign out client id=", mdnEntry.getOblafenClientUUID());
				OblafenController.getInstance().signOut(mdnEntry.getOblafenClientUUID());
			}
			// The change notice goes out whether or not a sign-out happened.
			OblafenController.getInstance().getListenerManager().onMdnEntryChanged(mdnEntry.getOblafenClientUUID());
		}
		return result;
	}

	public boolean enableMDNEntry(MDNEntry mdnEntry)
	{
		Log.add(TAG + ": enableMDNEntry: mdnEntry=", mdnEntry);
		boolean result = multiMdnDBFacade.enableMdn(mdnEntry);
		Log.add(TAG + ": enableMDNEntry: result=", result);
		if (result)
		{
			currentMDNEntry = null;
			Log.add(TAG + ": enableMDNEntry: mdnEntry.activationState=", mdnEntry.getActivationState());
			// The same post-write check as in disableMDNEntry, but here an ACTIVATED entry is
			// signed in by its client id.
			if (mdnEntry.getActivationState() == MDNActivationState.ACTIVATED)
			{
				Log.add(TAG + ": enableMDNEntry: sign in client id=", mdnEntry.getOblafenClientUUID());
				OblafenController.getInstance().signInById(mdnEntry.getOblafenClientUUID());
			}
			OblafenController.getInstance().getListenerManager().onMdnEntryChanged(mdnEntry.getOblafenClientUUID());
		}
		return result;
	}

	public ArrayList<MDNEntry> getAllActivatedMDNEntries()
	{
		return multiMdnDBFacade.getActivatedMdns();
	}

	public ArrayList<MDNEntry> getAllMDNEntries()
	{
		return multiMdnDBFacade.getAllMDNEntry();
	}

	public MDNEntry getCurrentMDNEntry()
	{
		// The entry loads lazily. After any successful edit this re-reads the selected entry from
		// the database, so callers see the updated values.
		if (currentMDNEntry == null)
		{
			currentMDNEntry = multiMdnDBFacade.getSelectedMDNEntry();
		}
		return currentMDNEntry;
	}

	public MDNEntry getMDNEntryByOblafenClientId(String oblafenClientId)
	{
		MDNEntry entry = multiMdnDBFacade.getMdnEntryByOblafenClientId(oblafenClientId);
		Log.add(TAG + ": getMDNEntryByOblafenClientId: oblafenClientId=", oblafenClientId, " entry=", entry);
		return entry;
	}

	public MDNEntry getMDNEntryByNormalizedPhoneNumber(String normalizedPhoneNumber)
	{
		MDNEntry entry = multiMdnDBFacade.getMdnEntryByNormalizedPhoneNumber(normalizedPhoneNumber);
		Log.add(TAG + ": getMDNEntryByNormalizedPhoneNumber: normalizedPhoneNumber=", normalizedPhoneNumber, " entry=", entry);
		return entry;
	}

	public MDNEntry getMDNEntryBySession(MMtelSession session)
	{
		MDNEntry entry = multiMdnDBFacade.getMdnEntryBySession(session);
		Log.add(TAG + ": getMDNEntryBySession: session=", session, " entry=", entry);
		return entry;
	}

	public void removeMDNEntryListener(MDNEntryListener listener)
	{
		OblafenController.getInstance().getListenerManager().removeListener(listener);
	}

	/**
	 * Does nothing for a null entry or while there is no Oblafen manager. The client is switched
	 * first, then the cache, database and listeners are updated in that order.
	 */
	public void setCurrentMDNEntry(MDNEntry currentMDNEntry)
	{
		if (currentMDNEntry != null && OblafenController.getInstance().getOblafenManager() != null)
		{
			Log.add(TAG + ": setCurrentMDNEntry: oblafenClientId=", currentMDNEntry.getOblafenClientUUID());
			// The client is switched before anything else. If this call throws, the cache,
			// database and listeners are left unchanged.
			OblafenController.getInstance().getOblafenManager().setCurrentOblafenClient(currentMDNEntry.getOblafenClientUUID());
			this.currentMDNEntry = currentMDNEntry;
			multiMdnDBFacade.setSelectedMdnEntry(currentMDNEntry);
			OblafenController.getInstance().getListenerManager().onCurrentMdnEntryChanged(currentMDNEntry);
		}
	}

	public boolean setMDNEntryColor(MDNEntry mdnEntry, int color)
	{
		Log.add(TAG + ": setMDNEntryColor: oblafenClientId=", mdnEntry.getOblafenClientUUID(), " color=", color);
		boolean result = multiMdnDBFacade.setColor(mdnEntry, color);
		Log.add(TAG + ": setMDNEntryColor: result=", result);
		if (result)
		{
			// Clearing the cache instead of patching it covers the case where the renamed or
			// recoloured entry is the selected one.
			currentMDNEntry = null;
			OblafenController.getInstance().getListenerManager().onMdnEntryChanged(mdnEntry.getOblafenClientUUID());
		}
		return result;
	}

	public boolean setMDNEntryName(MDNEntry mdnEntry, String name)
	{
		Log.add(TAG + ": setMDNEntryName: oblafenClientId=", mdnEntry.getOblafenClientUUID(), " name=", name);
		boolean result = multiMdnDBFacade.setName(mdnEntry, name);
		Log.add(TAG + ": setMDNEntryName: result=", result);
		if (result)
		{
			currentMDNEntry = null;
			OblafenController.getInstance().getListenerManager().onMdnEntryChanged(mdnEntry.getOblafenClientUUID());
		}
		return result;
	}

	public boolean setMDNEntryType(MDNEntry mdnEntry, MDNPhoneType mdnPhoneType)
	{
		Log.add(TAG + ": setMDNEntryType: oblafenClientId=", mdnEntry.getOblafenClientUUID(), " type=", mdnPhoneType);
		boolean result = multiMdnDBFacade.setType(mdnEntry, mdnPhoneType);
		Log.add(TAG + ": setMDNEntryType: result=", result);
		if (result)
		{
			currentMDNEntry = null;
			OblafenController.getInstance().getListenerManager().onMdnEntryChanged(mdnEntry.getOblafenClientUUID());
		}
		return result;
	}
}
