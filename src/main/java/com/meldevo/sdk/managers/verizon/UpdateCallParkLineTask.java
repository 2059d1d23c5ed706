/*
 * Resolves caller details for one park line in the background and then reports back to
 * CallParkManagerImpl. doInBackground builds a VerizonLineCallerEntry from the line's URI. It
 * looks the URI up in the contacts database and falls back to a default entry built from the URI
 * when no contact matches. onPostExecute then calls onCallParkLineReady.
 */
package com.meldevo.sdk.managers.verizon;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.UriFormat;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.contacts.db.ContactsDBHelper;

public class UpdateCallParkLineTask extends AsyncTask<Void, Void, Void>
{
	private static final String	TAG			= "UpdateCallParkLineTask";
	private final CallParkLine callParkLine;
	private ContactsDBFacade	contactsDBFacade;
	private CallParkManagerImpl	callParkManager;

	UpdateCallParkLineTask(Context context, CallParkManagerImpl callParkManager, CallParkLine callParkLine)
	{
		super();
		this.callParkManager = callParkManager;
		this.callParkLine = callParkLine;
		contactsDBFacade = new ContactsDBFacade(context);
	}

	private void createVerizonRemoteCallerEntry(Uri remoteUri, String networkDisplayNameToShow)
	{
		try
		{
			// new object from scratch
			VerizonLineCallerEntry verizonLineCallerEntry = new VerizonLineCallerEntry();
			// The entry is attached before any lookup. If a later step throws, the exception is
			// only logged and the line keeps a partly filled entry.
			callParkLine.setVerizonLineCallerEntry(verizonLineCallerEntry);
			// try finding contact
			DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getContactFromRemoteUri(remoteUri);

			ContactPhoneEntry tmpContactPhoneEntry = null;
			if (dbContactPhoneEntry == null)
			{
				// With no matching contact, a default entry is derived from the URI, so the fields
				// below are always read from a non-null object.
				tmpContactPhoneEntry = ContactPhoneEntry.toDefaultContactPhoneEntry(remoteUri);
			}
			else
			{
				tmpContactPhoneEntry = dbContactPhoneEntry.toContactPhoneEntry();
			}
			tmpContactPhoneEntry.remoteUri = remoteUri.getValue();

			verizonLineCallerEntry.isCustomContactEntry = tmpContactPhoneEntry.isCustomContactEntry;
			verizonLineCallerEntry.contactId = tmpContactPhoneEntry.contactId;
			// Name order: the contact's name, then the network display name. If both are empty,
			// the contact's empty or null name is kept.
			if (!TextUtils.isEmpty(tmpContactPhoneEntry.displayName))
			{
				verizonLineCallerEntry.displayName = tmpContactPhoneEntry.displayName;
			}
			else if (!TextUtils.isEmpty(networkDisplayNameToShow))
			{
				verizonLineCallerEntry.displayName = networkDisplayNameToShow;
			}
			else
			{
				verizonLineCallerEntry.displayName = tmpContactPhoneEntry.displayName;
			}
			verizonLineCallerEntry.normalizedNumber = tmpContactPhoneEntry.normalizedNumber;
			verizonLineCallerEntry.numberFormatted = tmpContactPhoneEntry.numberFormatted;
			verizonLineCallerEntry.numberLabel = tmpContactPhoneEntry.numberLabel;
			verizonLineCallerEntry.numberNotFormatted = tmpContactPhoneEntry.numberNotFormatted;
			verizonLineCallerEntry.numberType = tmpContactPhoneEntry.numberType;
			verizonLineCallerEntry.photoId = tmpContactPhoneEntry.photoId;
			verizonLineCallerEntry.remoteUri = tmpContactPhoneEntry.remoteUri;
			verizonLineCallerEntry.isCustomContactEntry = tmpContactPhoneEntry.isCustomContactEntry;

			// look up the contact id if missing
			if (verizonLineCallerEntry.contactId == 0)
			{
				verizonLineCallerEntry.contactId = contactsDBFacade
						.getContactIDFromNumberName(verizonLineCallerEntry.numberNotFormatted, verizonLineCallerEntry.displayName,
								verizonLineCallerEntry.isCustomContactEntry);
			}
			// look up the photo id if missing
			if (verizonLineCallerEntry.photoId == 0 && verizonLineCallerEntry.contactId != 0)
			{
				verizonLineCallerEntry.photoId = contactsDBFacade
						.getPhotoIdFromContactId(verizonLineCallerEntry.contactId,
								verizonLineCallerEntry.isCustomContactEntry);
			}

			// remoteUri was copied from the Uri value above, so this rebuilds it from the
			// normalized number only when that value was null.
			if (verizonLineCallerEntry.remoteUri == null)
			{
				verizonLineCallerEntry.remoteUri = ContactsDBHelper
						.formatUriFromPhoneNumber(OblafenController.getInstance().getCurrentOblafenClient(),
								verizonLineCallerEntry.normalizedNumber, UriFormat.CALL);
			}
			Log.add(TAG, ": createVerizonRemoteCallerEntry (callpark): verizonLineCallerEntry.getDisplayNameToShow()=",
					verizonLineCallerEntry.getDisplayNameToShow());
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
		}
	}

	@Override
	protected Void doInBackground(Void... params)
	{

		// update verizonLineCallerEntry from database & create a new one if not found
		if (callParkLine.getUri() != null)
		{
			createVerizonRemoteCallerEntry(new Uri(callParkLine.getUri()), callParkLine.getNetworkDisplayName());

		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		Log.add(TAG, ": onPostExecute");
		callParkManager.onCallParkLineReady();

	}
}
