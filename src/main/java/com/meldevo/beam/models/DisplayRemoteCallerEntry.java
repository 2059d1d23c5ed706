/*
 * Describes the remote party of a call as a set of call-kind flags plus an optional contact phone
 * entry, whose remote URI and custom-database flag it reads and writes. Each accessor handles a
 * missing contact entry by returning an empty string, null or false, or by doing nothing.
 */
package com.meldevo.beam.models;

import android.content.Context;

import com.meldevo.nexosmodel.R;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.ContactRootEntry;

public class DisplayRemoteCallerEntry
{
	public ContactPhoneEntry			contactPhoneEntry;
	public boolean						isEmergencyCall;
	public boolean						isGroupCallParkCall;
	public boolean						isVoicemailCall;
	public boolean						isConferenceCall;
	public boolean						isCallParkCall;
	public boolean						isCallParkRetrieveCall;

	/**
	 * Flags are tested in a fixed order, so a call flagged both voicemail and emergency shows the
	 * voicemail label; the call-park flags do not affect the name.
	 */
	public String getDisplayNameToShow(final Context context)
	{
		if(isVoicemailCall)
		{
			return context.getString(R.string.line_voicemail);
		}
		else if(isConferenceCall)
		{
			return context.getString(R.string.line_conference);
		}
		else if(isEmergencyCall)
		{
			return context.getString(R.string.line_emergency);
		}
		else
		{
			if(contactPhoneEntry != null)
			{
				return contactPhoneEntry.getDisplayNameToShow();
			}
			else
			{
				return "";
			}
		}
	}

	public void setRemoteSipUri(final String remoteSipUri)
	{
		if(contactPhoneEntry != null)
		{
			contactPhoneEntry.remoteUri = remoteSipUri;
		}
	};

	public String getRemoteUri()
	{
		if(contactPhoneEntry != null)
		{
			return contactPhoneEntry.remoteUri;
		}
		else
		{
			return null;
		}
	};

	public boolean isContactFromCustomDb()
	{
		ContactRootEntry rootEntry = contactPhoneEntry;
		if(rootEntry != null)
		{
			return rootEntry.isCustomContactEntry;
		}
		else
		{
			return false;
		}
	}
}
