/*
 * Helpers that move contact fields from the Android native contact model to the app's custom
 * model, and format the local user's number for display. adaptNativeContactEntryToCustom picks a
 * personal or work header for each entry type, and remaps native phone types to custom codes. The
 * get*TypeStringFromInt methods turn type codes into display labels. The phone-formatting methods
 * hand the number to the OblafenClient and fall back to the unformatted input when there is no
 * client or it returns nothing useful. The two getLocal* methods chain getLocalUserUri,
 * formatToLocalPhoneNumber and a NumberUtils step.
 */
package oblafen.contacts.db;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import oblafen.InvalidNumberException;
import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.UriFormat;
import oblafen.contacts.AddressEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.EmailEntry;
import oblafen.contacts.EventEntry;
import oblafen.contacts.FieldEntry;
import oblafen.contacts.FieldEntry.FIELD_ENTRY_TYPE;
import oblafen.contacts.FieldEntry.HEADER_TYPE;
import oblafen.contacts.NoteEntry;
import oblafen.contacts.OrganizationEntry;
import oblafen.contacts.PhotoEntry;
import oblafen.contacts.SipAddressEntry;
import oblafen.contacts.WebsiteEntry;

public class ContactsDBHelper
{

	private static final String	TAG					= "ContactsDBHelper";
	/**
	 * Returned by both getLocal* methods when there is no client or the client has no local user
	 * URI.
	 */
	public static final String UNKNOWN_NUMBER = "Unknown";

	/**
	 * Changes the entry in place. Its headerType depends on its fieldType, and phone entries also
	 * get a new numberType and numberLabel. Entries whose fieldType matches no branch are left
	 * unchanged.
	 */
	public static void adaptNativeContactEntryToCustom(FieldEntry rootEntry)
	{
		HEADER_TYPE headerType = HEADER_TYPE.HEADER_WORK;
		if(rootEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_ROOT_TYPE)
		{
			// root entries always get the work header
		}
		else if(rootEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE)
		{
			// Native phone types are mapped to the custom label codes:
			// 101 direct ln., 102 main ln., 103 mobile, 104 home, 106 fax, 107 other
			ContactPhoneEntry phoneEntry = (ContactPhoneEntry) rootEntry;
			// Every phone case sets the header and the custom code directly, then returns early,
			// so the shared headerType assignment at the end never runs for phones.
			if(phoneEntry.numberType == Phone.TYPE_WORK)
			{
				phoneEntry.headerType = HEADER_TYPE.HEADER_WORK;
				phoneEntry.numberType = ContactsCustomDBHandler.TYPE_DIRECT_LINE;
			}
			else if(phoneEntry.numberType == Phone.TYPE_HOME)
			{
				phoneEntry.headerType = HEADER_TYPE.HEADER_PERSONAL;
				phoneEntry.numberType = ContactsCustomDBHandler.TYPE_HOME;
			}
			else if(phoneEntry.numberType == Phone.TYPE_MOBILE
					|| phoneEntry.numberType == Phone.TYPE_WORK_MOBILE
					|| phoneEntry.numberType == Phone.TYPE_WORK_PAGER
					|| phoneEntry.numberType == Phone.TYPE_COMPANY_MAIN)
			{
				phoneEntry.headerType = HEADER_TYPE.HEADER_WORK;
				phoneEntry.numberType = ContactsCustomDBHandler.TYPE_MOBILE;
			}
			else if(phoneEntry.numberType == Phone.TYPE_OTHER)
			{
				phoneEntry.headerType = HEADER_TYPE.HEADER_WORK;
				phoneEntry.numberType = ContactsCustomDBHandler.TYPE_OTHER;
			}
			else if(phoneEntry.numberType == Phone.TYPE_MAIN)
			{
				phoneEntry.headerType = HEADER_TYPE.HEADER_WORK;
				phoneEntry.numberType = ContactsCustomDBHandler.TYPE_MAIN_LINE;
			}
			else if(phoneEntry.numberType == Phone.TYPE_FAX_WORK
					|| phoneEntry.numberType == Phone.TYPE_OTHER_FAX
					|| phoneEntry.numberType == Phone.TYPE_FAX_HOME)
			{
				phoneEntry.headerType = HEADER_TYPE.HEADER_WORK;
				phoneEntry.numberType = ContactsCustomDBHandler.TYPE_FAX;
			}
			else
			{
				// Any native type not listed above, such as pager, car or assistant, becomes a
				// personal mobile number.
				phoneEntry.headerType = HEADER_TYPE.HEADER_PERSONAL;
				phoneEntry.numberType = ContactsCustomDBHandler.TYPE_MOBILE;
			}
			// The label is looked up from the new custom code, not the native one, so it always
			// matches the remapped numberType.
			phoneEntry.numberLabel = getPhoneTypeStringFromInt(phoneEntry.numberType);
			return;
		}
		else if(rootEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE)
		{
			EmailEntry emailEntry = (EmailEntry) rootEntry;
			// Only home emails are personal; work, mobile, other and custom stay under the work
			// header set at the start.
			if(emailEntry.emailType == Email.TYPE_HOME)
			{
				headerType = HEADER_TYPE.HEADER_PERSONAL;
			}

		}
		else if(rootEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_SIP_TYPE)
		{
			SipAddressEntry sipAddressEntry = (SipAddressEntry) rootEntry;
			headerType = HEADER_TYPE.HEADER_WORK;
		}
		else if(rootEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE)
		{
			AddressEntry addressEntry = (AddressEntry) rootEntry;
			// As with email, only the home postal type is personal and every other address type
			// keeps the work header.
			if(addressEntry.addressType == StructuredPostal.TYPE_HOME)
			{
				headerType = HEADER_TYPE.HEADER_PERSONAL;
			}

		}
		else if(rootEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE)
		{
			WebsiteEntry webEntry = (WebsiteEntry) rootEntry;
			headerType = HEADER_TYPE.HEADER_PERSONAL;
		}
		else if(rootEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_ORG_TYPE)
		{
			OrganizationEntry orgEntry = (OrganizationEntry) rootEntry;
			headerType = HEADER_TYPE.HEADER_WORK;

		}
		else if(rootEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE)
		{
			EventEntry eventEntry = (EventEntry) rootEntry;
			headerType = HEADER_TYPE.HEADER_PERSONAL;
		}
		else if(rootEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_PHOTO_TYPE)
		{
			PhotoEntry photoEntry = (PhotoEntry) rootEntry;
			headerType = HEADER_TYPE.HEADER_WORK;
		}
		else if(rootEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE)
		{
			NoteEntry noteEntry = (NoteEntry) rootEntry;
			headerType = HEADER_TYPE.HEADER_PERSONAL;

		}
		else
		{
			// Unknown field types exit here, so their existing headerType is kept and not
			// overwritten with the work default.
			return;
		}
		rootEntry.headerType = headerType;
	}


	/**
	 * Any code not listed, including TYPE_OTHER, gives "Other"; the method never returns null.
	 */
	public static String getEmailTypeStringFromInt(int emailType)
	{
		String emailTypeStr = "Other";
		switch(emailType)
		{
			case Email.TYPE_CUSTOM:
				emailTypeStr = "Custom";
				break;
			case Email.TYPE_HOME:
				emailTypeStr = "Home";
				break;
			case Email.TYPE_WORK:
				emailTypeStr = "Work";
				break;
			case Email.TYPE_MOBILE:
				emailTypeStr = "Mobile";
				break;
			case Email.TYPE_OTHER:
			default:
				emailTypeStr = "Other";
				break;
		}
		return emailTypeStr;
	}

	/**
	 * Each line overwrites the result only when its code matches. If a custom code equals a native
	 * one, the later custom label wins. A code that matches nothing returns null, unlike the other
	 * label methods.
	 */
	public static String getPhoneTypeStringFromInt(int phoneType)
	{
		String phoneTypeStr = null;
		phoneTypeStr = (phoneType == Phone.TYPE_ASSISTANT) ? "Assistant" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_CALLBACK) ? "Callback" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_CAR) ? "Car" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_COMPANY_MAIN) ? "Company" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_FAX_HOME) ? "Fax Home" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_FAX_WORK) ? "Fax Work" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_HOME) ? "Home" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_ISDN) ? "ISDN" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_MAIN) ? "Company Main" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_MMS) ? "MMS" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_MOBILE) ? "Mobile" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_OTHER) ? "Other" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_OTHER_FAX) ? "Other Fax" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_PAGER) ? "Pager" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_RADIO) ? "Radio" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_TELEX) ? "Telex" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_TTY_TDD) ? "TTY" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_WORK) ? "Work" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_WORK_MOBILE) ? "Work Mobile" : phoneTypeStr;
		phoneTypeStr = (phoneType == Phone.TYPE_WORK_PAGER) ? "Work Pager" : phoneTypeStr;
		phoneTypeStr = (phoneType == ContactsCustomDBHandler.TYPE_DIRECT_LINE) ? "direct ln." : phoneTypeStr;
		phoneTypeStr = (phoneType == ContactsCustomDBHandler.TYPE_MAIN_LINE) ? "main ln." : phoneTypeStr;
		phoneTypeStr = (phoneType == ContactsCustomDBHandler.TYPE_MOBILE) ? "mobile" : phoneTypeStr;
		phoneTypeStr = (phoneType == ContactsCustomDBHandler.TYPE_HOME) ? "home" : phoneTypeStr;
		phoneTypeStr = (phoneType == ContactsCustomDBHandler.TYPE_WORK) ? "work" : phoneTypeStr;
		phoneTypeStr = (phoneType == ContactsCustomDBHandler.TYPE_FAX) ? "fax" : phoneTypeStr;
		phoneTypeStr = (phoneType == ContactsCustomDBHandler.TYPE_OTHER) ? "other" : phoneTypeStr;
		return phoneTypeStr;
	}


	public static String getEventTypeStringFromInt(int entityType)
	{
		// Only anniversary and birthday get their own labels; every other event type, custom
		// included, reads "Other".
		String eventTypeStr = "Other";
		switch(entityType)
		{
			case Event.TYPE_ANNIVERSARY:
				eventTypeStr = "Anniversary";
				break;
			case Event.TYPE_BIRTHDAY:
				eventTypeStr = "Birthday";
				break;
		}
		return eventTypeStr;
	}


	public static String getAddressTypeStringFromInt(int addressType)
	{
		String addressTypeStr = "Other";
		switch(addressType)
		{
			case StructuredPostal.TYPE_CUSTOM:
				addressTypeStr = "Custom";
				break;
			case StructuredPostal.TYPE_HOME:
				addressTypeStr = "Home";
				break;
			case StructuredPostal.TYPE_WORK:
				addressTypeStr = "Work";
				break;
			case StructuredPostal.TYPE_OTHER:
			default:
				addressTypeStr = "Other";
				break;
		}
		return addressTypeStr;
	}




	public static int getContactIdFromLookupUri(String lookupUri)
	{
		int id = -1;
		if(!TextUtils.isEmpty(lookupUri))
		{
			String[] split = lookupUri.split("/");
			id = Integer.parseInt(split[split.length - 1]);
		}
		return id;
	}

	public static String formatToLocalPhoneNumber(OblafenClient client, String nonFormattedPhoneNumber)
	{
		String nativeFormattedPhoneNumber = nonFormattedPhoneNumber;
		try
		{
			// With no usable input or no client, the input is returned unchanged, null included.
			if(nonFormattedPhoneNumber == null || nonFormattedPhoneNumber.length() <= 0 || client == null)
			{
				return nativeFormattedPhoneNumber;
			}
			nativeFormattedPhoneNumber = client.formatToLocalPhoneNumber(nonFormattedPhoneNumber);
			// An empty result, or a bare "sip:" with no user part, counts as a failed format, and
			// the caller's original string is used instead.
			if(nativeFormattedPhoneNumber == null || nativeFormattedPhoneNumber.length() == 0 ||
					nativeFormattedPhoneNumber.equals("sip:"))
			{
				nativeFormattedPhoneNumber = nonFormattedPhoneNumber;
			}
		}
		catch (Exception e)
		{
			// If the client throws, the assignment above never completes, so the original input is
			// returned.
			Log.printStackTrace(e);
		}
		return nativeFormattedPhoneNumber;
	}


	public static String formatUriFromPhoneNumber(OblafenClient client, String nonFormattedSipUri)
	{
		return formatUriFromPhoneNumber(client,nonFormattedSipUri,UriFormat.DEFAULT);
	}

	/**
	 * Returns the user part of the given uri when no client is available or formatting fails.
	 */
	public static String formatUriFromPhoneNumber(OblafenClient client, String nonFormattedPhoneNumber, UriFormat uriFormat)
	{
		try
		{
			// If the string cannot be parsed as a Uri, the exception is caught below before the
			// reassignment, and the caller gets its input back as given. Otherwise only the user
			// part goes on to the client.
			Uri sipUri = new Uri(nonFormattedPhoneNumber);
			nonFormattedPhoneNumber = sipUri.getUsername();
			if(client != null)
			{
				String nativeFormattedUri = client.formatUriFromPhoneNumber(nonFormattedPhoneNumber, uriFormat.code);
				if(nativeFormattedUri == null || nativeFormattedUri.length() == 0 ||
						nativeFormattedUri.equals("sip:"))
				{
					// Throwing here sends empty or bare "sip:" results to the same
					// catch-and-fallback path as client exceptions, so the user part is returned.
					throw new InvalidNumberException();
				}
				return nativeFormattedUri;
			}
		}
		catch (Exception e)
		{
			Log.add(TAG, "formatSIPUriFromPhoneNumber: number formatting error: returning number not formatted");
		}
		return nonFormattedPhoneNumber;
	}

	/**
	 * Pipeline: local user URI, then native local formatting, then NumberUtils UX formatting. Any
	 * null along the way before formatting yields UNKNOWN_NUMBER.
	 */
	public static String getLocalFormattedPhoneNumberForUx(OblafenClient client)
	{
		String localUriLabel = UNKNOWN_NUMBER;
		if (client == null)
		{
			return localUriLabel;
		}
		String localPhoneNumber = client.getLocalUserUri();
		Log.add(TAG, ": getLocalPhoneNumberFormattedForUx: localPhoneNumber:" + localPhoneNumber);
		if(localPhoneNumber == null)
		{
			Log.add(TAG, ": getLocalPhoneNumberFormattedForUx: localPhoneNumber is null");
			localUriLabel = UNKNOWN_NUMBER;
		}
		else
		{
			String nativeFormattedLocalPhoneNumber = ContactsDBHelper.formatToLocalPhoneNumber(client,
					localPhoneNumber);
			Log.add(TAG,
					": getLocalPhoneNumberFormattedForUx: nativeFormattedLocalPhoneNumber=",
					nativeFormattedLocalPhoneNumber);
			String formattedLocalFormattedPhoneNumber = NumberUtils
					.getFormattedPhoneNumberForUx(nativeFormattedLocalPhoneNumber);
			Log.add(TAG,
					": getLocalPhoneNumberFormattedForUx: localFormattedPhoneNumber=",
					formattedLocalFormattedPhoneNumber);
			localUriLabel = formattedLocalFormattedPhoneNumber;
		}
		return localUriLabel;
	}

	/**
	 * Same pipeline as getLocalFormattedPhoneNumberForUx, except the last step is
	 * NumberUtils.normalizeNumber, giving a form meant for comparison rather than display.
	 */
	public static String getLocalNormalizedPhoneNumber(OblafenClient client)
	{
		String normalizedLocalPhoneNumber = UNKNOWN_NUMBER;
		if (client == null)
		{
			return normalizedLocalPhoneNumber;
		}
		String localPhoneNumber = client.getLocalUserUri();
		Log.add(TAG, ": getLocalNormalizedPhoneNumber: localPhoneNumber:" + localPhoneNumber);
		if(localPhoneNumber != null)
		{
			String nativeFormattedLocalPhoneNumber = ContactsDBHelper.formatToLocalPhoneNumber(client,
					localPhoneNumber);
			Log.add(TAG,
					": getLocalNormalizedPhoneNumber: nativeFormattedLocalPhoneNumber=",
					nativeFormattedLocalPhoneNumber);
			normalizedLocalPhoneNumber = NumberUtils.normalizeNumber(nativeFormattedLocalPhoneNumber);
			Log.add(TAG, ": getLocalNormalizedPhoneNumber: normalizedLocalPhoneNumber:" + normalizedLocalPhoneNumber);
		}
		else
		{
			Log.add(TAG, ": getLocalNormalizedPhoneNumber: localPhoneNumber is null");
			normalizedLocalPhoneNumber = UNKNOWN_NUMBER;
		}
		return normalizedLocalPhoneNumber;
	}



}
