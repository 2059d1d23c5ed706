/*
 * Maps the visual voicemail library's records (attachments, voicemails, greetings) into the app's
 * own voicemail types, and maps greetings back again. Each method builds a fresh destination
 * object and copies fields one at a time. Library enums are turned into app enums through their
 * numeric values. The voicemail conversions also attach caller contact data, which is either
 * looked up in the contacts database or supplied by the caller. No state is kept between calls.
 */
package com.meldevo.oblafen.voicemail;

import android.text.TextUtils;

import com.meldevo.utils.NumberUtils;
import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;

import java.io.File;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.voicemail.GreetingType;
import oblafen.voicemail.TranscriptionResult;
import oblafen.voicemail.TranscriptionState;
import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailGreeting;
import oblafen.voicemail.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;

public class VVMConverter
{
	public static VoicemailAttachment convertToVoicemailAttachment(
	        IVzAttachment src)
	{
		VoicemailAttachment dest = new VoicemailAttachment();

		dest.setId(src.getId());
		// Stores the full location by joining the library's directory and file name, e.g.
		// directory /data/vm and name msg1 give /data/vm/msg1; the bare name is kept separately.
		dest.setPath(new File(src.getPath(), src.getFilename()).getAbsolutePath());
		dest.setFileName(src.getFilename());
		dest.setContentType(src.getContentType());
		dest.setSize(src.getSize());
		dest.setContentId(src.getContentId());
		dest.setDebugString(src.toDebugString());

		return dest;
	}

	/**
	 * This will convert IVzVoicemail to VoicemailEntry. 
	 * It does a self lookup for the contact phone information.
	 */
	public static VoicemailEntry convertToVoicemailEntry(IVzVoicemail src, ContactsDBFacade contactsDBFacade)
	{
		VoicemailEntry dest = new VoicemailEntry();

		dest.setId(src.getId());
		
		dest.setFromEndpoint(src.getFromEndpoint());
		dest.setToEndpoint(src.getToEndpoint());
		dest.setInitialTimeMillis(src.getInitialTimeMillis());
		dest.setUpdateTimeMillis(src.getUpdateTimeMillis());
		dest.setDurationSecs(src.getDurationSecs());
		
		// Every converted voicemail is put in the inbox state; the library record's own state is
		// not read.
		String state = VoicemailEntry.VVM_STATE.STATE_INBOX.name();
		dest.setState(state);
		
		// Priority, sensitivity and transcription values cross by number, so both sides must use
		// the same numbering; sensitivity keeps the library's own type.
		dest.setPriority(VoicemailPriority.create(src.getPriority().getValue()));
		dest.setSensitivity(VoicemailSensitivity.create(src.getSensitivity().getValue()));
		dest.setUnseenFlag(src.getUnseenFlag());
		dest.setAttachmentId(src.getAttachmentId());

		dest.setTranscriptionState(TranscriptionState.create(src.getTranscriptionState().getValue()));
		dest.setTranscriptionResult(TranscriptionResult.create(src.getTranscriptionResult().getValue()));
		dest.setTranscriptionText(src.getTranscriptionText());

		ContactPhoneEntry entry = new ContactPhoneEntry();
		// With no sender number, the voicemail gets an empty ContactPhoneEntry rather than none.
		if(!TextUtils.isEmpty(src.getFromEndpoint())) {
			String normalizedNumber = NumberUtils.normalizeNumber(src.getFromEndpoint());
			// The lookup uses the raw sender string, not the normalized one. A match supplies the
			// whole contact entry; otherwise a bare entry is built from the raw, normalized and
			// display-formatted forms of the number.
			DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getFirstContactFoundWithNumber(src.getFromEndpoint());
			if (dbContactPhoneEntry != null) {
				entry = dbContactPhoneEntry.toContactPhoneEntry();
			} else {
				entry.numberNotFormatted = src.getFromEndpoint();
				entry.normalizedNumber = normalizedNumber;
				entry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(src.getFromEndpoint());
			}
		}
		dest.setContactPhoneEntry(entry);
		
		return dest;
	}

	/**
	 * This will convert IVzVoicemail to VoicemailEntry. 
	 */
	public static VoicemailEntry convertToVoicemailEntry(IVzVoicemail src, ContactPhoneEntry contactPhoneEntry)
	{
		// Copies the same fields as the database-backed overload, but takes the contact entry from
		// the caller, so no database query is made.
		VoicemailEntry dest = new VoicemailEntry();

		dest.setId(src.getId());
		
		dest.setFromEndpoint(src.getFromEndpoint());
		dest.setToEndpoint(src.getToEndpoint());
		dest.setInitialTimeMillis(src.getInitialTimeMillis());
		dest.setUpdateTimeMillis(src.getUpdateTimeMillis());
		dest.setDurationSecs(src.getDurationSecs());
		
		String state = VoicemailEntry.VVM_STATE.STATE_INBOX.name();
		dest.setState(state);
		
		dest.setPriority(VoicemailPriority.create(src.getPriority().getValue()));
		dest.setSensitivity(VoicemailSensitivity.create(src.getSensitivity().getValue()));
		dest.setUnseenFlag(src.getUnseenFlag());
		dest.setAttachmentId(src.getAttachmentId());

		dest.setTranscriptionState(TranscriptionState.create(src.getTranscriptionState().getValue()));
		dest.setTranscriptionResult(TranscriptionResult.create(src.getTranscriptionResult().getValue()));
		dest.setTranscriptionText(src.getTranscriptionText());

		dest.setContactPhoneEntry(contactPhoneEntry);
		
		return dest;
	}


	public static VoicemailGreeting convertToVoicemailGreeting(IVzGreeting src)
	{
		VoicemailGreeting dest = new VoicemailGreeting();

		dest.setId(src.getId());
		// The greeting type crosses into the app's GreetingType by its numeric value.
		dest.setType(GreetingType.create(src.getType()
		        .getValue()));
		dest.setInitialTimeMillis(src.getInitialTimeMillis());
		dest.setUpdateTimeMillis(src.getUpdateTimeMillis());
		dest.setDurationSecs(src.getDurationSecs());

		dest.setActiveFlag(src.getActiveFlag());
		dest.setAttachmentId(src.getAttachmentId());
		dest.setDebugString(src.toDebugString());

		return dest;
	}

	public static IVzGreeting convertToVzGreeting(VoicemailGreeting src)
	{
		// In the reverse direction the library's concrete VzGreeting is built; no debug string is
		// carried back, and the active flag is read through isActiveFlag.
		VzGreeting dest = new VzGreeting();

		dest.setId(src.getId());
		// The library's GreetingType is written out in full because the app's GreetingType is
		// imported under the same simple name.
		dest.setType(com.pelvatix.visualvoicemail.api.enums.GreetingType.create(src.getType()
		        .getValue()));
		dest.setInitialTimeMillis(src.getInitialTimeMillis());
		dest.setUpdateTimeMillis(src.getUpdateTimeMillis());
		dest.setDurationSecs(src.getDurationSecs());

		dest.setActiveFlag(src.isActiveFlag());
		dest.setAttachmentId(src.getAttachmentId());

		return dest;
	}
}
