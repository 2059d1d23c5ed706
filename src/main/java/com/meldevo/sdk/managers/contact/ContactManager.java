/*
 * Answers capability questions about contacts and about the local user, and starts capability
 * discovery, all through the UCE service reached from the OblafenController singleton. A phone
 * number is normalized and then turned into a URI by ContactsDBHelper using the current client.
 * That URI is wrapped in UriCaps for cached lookups, or in Uri for discovery requests. Service
 * capabilities are a long bit mask tested with a bitwise AND against a Capability code, while the
 * other capabilities are feature-tag strings matched exactly against the cached otherCaps array.
 * The discovery methods only issue requests and return nothing.
 */
package com.meldevo.sdk.managers.contact;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.ndk.rcs.Constants;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import ezvcard.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.Uri;
import oblafen.UriCaps;
import oblafen.UriFormat;
import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.db.ContactsDBHelper;
import oblafen.uce.Capability;
import oblafen.uce.UCEListener;
import oblafen.uce.UCEService;
import oblafen.uce.VideoCallingState;

public class ContactManager {
	private static final String TAG = "ContactManager";
	
	private final Context context;

	/**
	 * These feature-tag constants are compared verbatim with entries of otherCaps, so they must
	 * match the cached strings character for character, including the quotes and escapes.
	 */
	private static final String CAPABILITY_CHAT_BOT = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.chatbot\"";
	private static final String CAPABILITY_SHARED_MAP = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedmap\"";
	private static final String CAPABILITY_SHARED_SKETCH = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedsketch\"";

	public ContactManager(Context context) {
		this.context = context;
	}
	
	private Map<String, Long> getServiceCapForPhoneNumbers(List<String> phoneNumbers) {
		try {
			final UCEService uceController = OblafenController.getInstance().getUCEService();

			final UriCaps[] uriList = new UriCaps[phoneNumbers.size()];
			for (int i = 0; i < phoneNumbers.size(); i++) {
				final String remoteUri = ContactsDBHelper.formatUriFromPhoneNumber(OblafenController.getInstance().getCurrentOblafenClient(), phoneNumbers.get(i));
				uriList[i] = new UriCaps(remoteUri);
			}

			final Map<String, Long> txMap = new HashMap<String, Long>();
			final UriCaps[] contacts = uceController.getCachedCapabilitiesList(uriList);
			for (UriCaps uriCaps : contacts) {
				txMap.put(uriCaps.getUsername(), uriCaps.serviceCaps);
			}
			return txMap;
		} catch (Throwable throwable) {
			Log.printStackTrace(throwable);
		}
		return null;
	}

	/**
	 * Normalizes the number and builds a URI in the default format, which differs from the
	 * CAPABILITIES format used by discovery. It then scans the cached otherCaps for an exact match
	 * and stops at the first hit. It returns false for a null number, for a contact with no cached
	 * entry, and for an entry whose otherCaps is null.
	 */
	private boolean hasOtherCapEnabled(String phoneNumber, String capability) {
		Log.add(TAG, ": hasOtherCapEnabled: phoneNumber=", phoneNumber);
		if (phoneNumber == null) {
			return false;
		}
		final String formattedPhoneNumber = NumberUtils.normalizeNumber(phoneNumber);
		final String remoteUri = ContactsDBHelper.formatUriFromPhoneNumber(OblafenController.getInstance().getCurrentOblafenClient(), formattedPhoneNumber);
		final UriCaps phoneNumbers = new UriCaps(remoteUri);
		final UriCaps contact = OblafenController.getInstance().getUCEService().getCachedCapabilities(phoneNumbers);
		boolean hasCaps = false;
		if (contact != null && contact.otherCaps != null) {
			for (String otherCap : contact.otherCaps) {
				Log.add(TAG, ": hasOtherCapEnabled: capability=", otherCap);
				if (TextUtils.equals(otherCap, capability)) {
					hasCaps = true;
					break;
				}
			}
		}
		Log.add(TAG, ": hasOtherCapEnabled: normalizedNumber=", formattedPhoneNumber, ", hasCaps=", hasCaps);
		return hasCaps;
	}

	/**
	 * Does the same exact-string scan as hasOtherCapEnabled, but on the local user's UriCaps from
	 * getMyselfUriCaps, so no number formatting is involved. It returns false when that entry or
	 * its otherCaps is null.
	 */
	private boolean isMyselfOtherCapEnabled(String capability) {
		final UriCaps phoneNumber = OblafenController.getInstance().getUCEService().getMyselfUriCaps();
		Log.add(TAG, ": isMyselfOtherCapEnabled: phoneNumber=", phoneNumber);
		if (phoneNumber == null) {
			return false;
		}
		boolean hasCaps = false;
		if (phoneNumber.otherCaps != null) {
			for (String otherCap : phoneNumber.otherCaps) {
				Log.add(TAG, ": isMyselfOtherCapEnabled: capability=", otherCap);
				if (TextUtils.equals(otherCap, capability)) {
					hasCaps = true;
					break;
				}
			}
		}
		Log.add(TAG, ": isMyselfOtherCapEnabled: phoneNumber=", phoneNumber.getUsername(), ", hasCaps=", hasCaps);
		return hasCaps;
	}

	/**
	 * Registers the listener with the controller's shared listener manager, not with this
	 * instance, so it stays registered until removeListener is called with the same object.
	 */
	public void addListener(UCEListener listener) {
		OblafenController.getInstance().getListenerManager().addListener(listener);
	}
	
	/**
	 * Runs normal discovery for a single number, with forced feature tags turned off.
	 */
	public void discoverCaps(String phoneNumber) {
		discoverCaps(phoneNumber, false);
	}

	public void discoverCaps(String phoneNumber, boolean isForceFeatureTags) {
		Log.add(TAG, ": discoverCaps: phoneNumber=", phoneNumber);
		
		// A null number or a UCE service that is not yet available makes the call return silently,
		// with no request sent.
		if (phoneNumber == null) return;
		
		if (OblafenController.getInstance().getUCEService() == null) {
			return;
		}
		
		final String formattedPhoneNumber = NumberUtils.normalizeNumber(phoneNumber);
		// Discovery builds the URI with UriFormat.CAPABILITIES, whereas the cached lookups in this
		// class use the two-argument default format.
		final String remoteUri = ContactsDBHelper.formatUriFromPhoneNumber(OblafenController.getInstance().getCurrentOblafenClient(), formattedPhoneNumber, UriFormat.CAPABILITIES);
		Uri uri = new Uri(remoteUri);
		OblafenController.getInstance().getUCEService().discoverServiceCaps(uri, isForceFeatureTags);
	}
	
	public void discoverCaps(ContactCardEntry contactCardEntry) {
		Log.add(TAG, ": discoverCaps: contactCardEntry=", contactCardEntry);
		
		// A null card, or a card with a null or empty phone list, is ignored.
		if ((contactCardEntry == null) || (contactCardEntry.getPhoneEntries() == null) || (contactCardEntry.getPhoneEntries().size() <= 0)) return;

		if (OblafenController.getInstance().getUCEService() == null) {
			return;
		}

		for (ContactPhoneEntry phoneEntry : contactCardEntry.getPhoneEntries()) {
			// The computed URI is written back into the caller's ContactPhoneEntry, so later
			// discovery calls on the same entry reuse it. It is built from normalizedNumber as
			// stored, without normalizing it again here.
			if (phoneEntry.remoteUri == null) {
				phoneEntry.remoteUri = ContactsDBHelper.formatUriFromPhoneNumber(OblafenController.getInstance().getCurrentOblafenClient(), phoneEntry.normalizedNumber, UriFormat.CAPABILITIES);
			}
			Uri uri = new Uri(phoneEntry.remoteUri);
			// Discovery for every phone entry of a card always forces feature tags, unlike the
			// single-number overload, which defaults to false.
			OblafenController.getInstance().getUCEService().discoverServiceCaps(uri, true);
		}
	}
	
	/**
	 * Returns null when there is no current client; otherwise it normalizes the number first and
	 * then formats it for the local form.
	 */
	public String formatToLocalPhoneNumber(String phoneNumber) {
		if (OblafenController.getInstance().getCurrentOblafenClient() != null) {
			final String formattedPhoneNumber = NumberUtils.normalizeNumber(phoneNumber);
			return ContactsDBHelper.formatToLocalPhoneNumber(OblafenController.getInstance().getCurrentOblafenClient(), formattedPhoneNumber);
		} else {
			return null;		}
	}
	
	/**
	 * Returns null when there is no current client; otherwise it returns the normalized number
	 * formatted into the requested URI format.
	 */
	public String formatUriFromPhoneNumber(String phoneNumber, UriFormat uriFormat) {
		if (OblafenController.getInstance().getCurrentOblafenClient() != null) {
			final String formattedPhoneNumber = NumberUtils.normalizeNumber(phoneNumber);
			return ContactsDBHelper.formatUriFromPhoneNumber(OblafenController.getInstance().getCurrentOblafenClient(), formattedPhoneNumber, uriFormat);
		} else {
			return null;
		}
	}

	@Deprecated
	public Uri[] getCapableUris(Constants.Capability capsFilter) {
		return OblafenController.getInstance().getUCEService().getCapableUris(capsFilter.code);
	}
	
	/**
	 * Passes the capability's code to the UCE service, which returns the URIs it considers capable
	 * for that code.
	 */
	public Uri[] getCapableUris(oblafen.uce.Capability capsFilter) {
		return OblafenController.getInstance().getUCEService().getCapableUris(capsFilter.code);
	}
	
	public int getRemainingContactToPollDiscovery() {
		Log.add(TAG, ": getRemainingContactToPollDiscovery");
		return OblafenController.getInstance().getUCEService().getRemainingContactToPollDiscovery();
	}

	/**
	 * Does not normalize the number, so each caller in this class normalizes it first. Any
	 * Throwable raised by the lookup is logged and yields 0, the same as a contact with no cached
	 * entry. As a result, 0 reads as no capability and every bit test on it is false.
	 */
	public long getServiceCapForPhoneNumber(String phoneNumber) {
		try {
			final UCEService uceController = OblafenController.getInstance().getUCEService();
			final String remoteUri = ContactsDBHelper.formatUriFromPhoneNumber(OblafenController.getInstance().getCurrentOblafenClient(), phoneNumber);
			final UriCaps contact = uceController.getCachedCapabilities(new UriCaps(remoteUri));
			if (contact != null) {
				return contact.serviceCaps;
			}
		} catch (Throwable throwable) {
			Log.printStackTrace(throwable);
		}
		return 0;
	}

	/**
	 * The URI is built in the default format before the service check. If the UCE service is null,
	 * the result falls back to VIDEO_CALL_DISABLED; otherwise the service's integer state is
	 * mapped through VideoCallingState.valueOf.
	 */
	public oblafen.uce.VideoCallingState getVideoCallingServiceState(String phoneNumber) {
		Log.add(TAG, ": getVideoCallingServiceState: phoneNumber=", phoneNumber);
		final String formattedPhoneNumber = NumberUtils.normalizeNumber(phoneNumber);
		final String remoteUri = ContactsDBHelper.formatUriFromPhoneNumber(OblafenController.getInstance().getCurrentOblafenClient(), formattedPhoneNumber);
		final Uri uri = new Uri(remoteUri);
		Log.add(TAG, ": getVideoCallingServiceState: uri=", uri);
		if (OblafenController.getInstance().getUCEService() != null) {
			return oblafen.uce.VideoCallingState.valueOf(OblafenController.getInstance().getUCEService().getVideoCallingServiceState(uri));
		}
		return oblafen.uce.VideoCallingState.VIDEO_CALL_DISABLED;
	}

	/**
	 * Return if this contact is a chatbot
	 */
	public boolean hasChatbot(String phoneNumber) {
		return hasOtherCapEnabled(phoneNumber, CAPABILITY_CHAT_BOT);
	}

	/**
	 * Return if my contact has given service capability
	 */
	@Deprecated
	public boolean hasMyselfServiceCap(Constants.Capability capsFilter) {
		final UriCaps phoneNumber = OblafenController.getInstance().getUCEService().getMyselfUriCaps();
		Log.add(TAG, ": hasMyselfServiceCap: phoneNumber=", phoneNumber);
		if (phoneNumber == null) {
			return false;
		}
		// A capability counts as present when any bit of its code is set in serviceCaps. For
		// example, if serviceCaps were 6 (binary 110) and the code were 4 (binary 100), the AND
		// would give 4, which is non-zero, so the result is true. A code of 8 would give 0, so the
		// result would be false.
		final boolean hasCaps = ((phoneNumber.serviceCaps & capsFilter.code) != 0);
		Log.add(TAG, ": hasMyselfServiceCap: phoneNumber=", phoneNumber.getUsername(), ", cachedCaps=", phoneNumber.serviceCaps, ", hasCaps=", hasCaps);
		return hasCaps;
	}
	
	/**
	 * Return if my contact has given service capability
	 */
	public boolean hasMyselfServiceCap(oblafen.uce.Capability capsFilter) {
		final UriCaps phoneNumber = OblafenController.getInstance().getUCEService().getMyselfUriCaps();
		Log.add(TAG, ": hasMyselfServiceCap: phoneNumber=", phoneNumber);
		if (phoneNumber == null) {
			return false;
		}
		final boolean hasCaps = ((phoneNumber.serviceCaps & capsFilter.code) != 0);
		Log.add(TAG, ": hasMyselfServiceCap: phoneNumber=", phoneNumber.getUsername(), ", cachedCaps=", phoneNumber.serviceCaps, ", hasCaps=", hasCaps);
		return hasCaps;
	}

	/**
	 * Return if this contact allows you to send him a Chat Message (IM)
	 */
	public boolean hasRcsChat(String phoneNumber) {
		Log.add(TAG, ": hasRcsChat: phoneNumber=", phoneNumber);
		
		if (phoneNumber == null) {
			return false;
		}
		final String formattedPhoneNumber = NumberUtils.normalizeNumber(phoneNumber);
		final long cachedCaps = getServiceCapForPhoneNumber(formattedPhoneNumber);
		// This is the same mask test as hasServiceCap, fixed to Capability.RCS_CHAT, and it uses
		// the number normalized just above.
		final boolean hasCaps = ((cachedCaps & Capability.RCS_CHAT.code) != 0);
		Log.add(TAG, ": hasRcsChat: phoneNumber=", formattedPhoneNumber, ", cachedCaps=", cachedCaps, ", hasCaps=", hasCaps);
		return hasCaps;
	}
	
	@Deprecated
	public boolean hasServiceCap(String phoneNumber, Constants.Capability capsFilter) {
		Log.add(TAG, ": hasServiceCap: phoneNumber=", phoneNumber);
		if (phoneNumber == null) {
			return false;
		}
		final String formattedPhoneNumber = NumberUtils.normalizeNumber(phoneNumber);
		final long cachedCaps = getServiceCapForPhoneNumber(formattedPhoneNumber);
		final boolean hasCaps = ((cachedCaps & capsFilter.code) != 0);
		Log.add(TAG, ": hasServiceCap: phoneNumber=", formattedPhoneNumber, ", cachedCaps=", cachedCaps, ", capsFilter=", capsFilter, ", hasCaps=", hasCaps);
		return hasCaps;
	}

	/**
	 * Return if this contact has given service capability
	 */
	public boolean hasServiceCap(String phoneNumber, oblafen.uce.Capability capsFilter) {
		Log.add(TAG, ": hasServiceCap: phoneNumber=", phoneNumber);
		if (phoneNumber == null) {
			return false;
		}
		final String formattedPhoneNumber = NumberUtils.normalizeNumber(phoneNumber);
		final long cachedCaps = getServiceCapForPhoneNumber(formattedPhoneNumber);
		final boolean hasCaps = ((cachedCaps & capsFilter.code) != 0);
		Log.add(TAG, ": hasServiceCap: phoneNumber=", formattedPhoneNumber, ", cachedCaps=", cachedCaps, ", capsFilter=", capsFilter, ", hasCaps=", hasCaps);
		return hasCaps;
	}
	
	/**
	 * Return if this contact allows you to share your map
	 */
	public boolean hasSharedMap(String phoneNumber) {
		return hasOtherCapEnabled(phoneNumber, CAPABILITY_SHARED_MAP);
	}
	
	/**
	 * Return if this contact allows you to share your sketch
	 */
	public boolean hasSharedSketch(String phoneNumber) {
		return hasOtherCapEnabled(phoneNumber, CAPABILITY_SHARED_SKETCH);
	}
	
	/**
	 * @return if my contact is ChatBot enabled
	 */
	public boolean isMyselfChatBotEnabled() {
		return isMyselfOtherCapEnabled(CAPABILITY_CHAT_BOT);
	}

	/**
	 * Return if my contact is RcsChat enabled
	 */
	public boolean isMyselfRcsChatEnabled()
	{
		// Performs the hasMyselfServiceCap test with RCS_CHAT. The local variable named cachedCaps
		// holds the boolean result, not the mask.
		final UriCaps phoneNumber = OblafenController.getInstance().getUCEService().getMyselfUriCaps();
		Log.add(TAG, ": isMyselfRcsChatEnabled: phoneNumber=", phoneNumber);
		if (phoneNumber == null) {
			return false;
		}
		final boolean cachedCaps = ((phoneNumber.serviceCaps & Capability.RCS_CHAT.code) != 0);
		Log.add(TAG, ": isMyselfRcsChatEnabled: phoneNumber=", phoneNumber.getUsername(), ", cachedCaps=", phoneNumber.serviceCaps, ", hasCaps=", cachedCaps);
		return cachedCaps;
	}
	
	/**
	 * @return if my contact allow other contacts to share his map
	 */
	public boolean isMyselfSharedMapEnabled() {
		return isMyselfOtherCapEnabled(CAPABILITY_SHARED_MAP);
	}
	
	/**
	 * @return if my contact allow other contacts to share his sketch
	 */
	public boolean isMyselfSharedSketchEnabled() {
		return isMyselfOtherCapEnabled(CAPABILITY_SHARED_SKETCH);
	}
	
	/**
	 * Asks the UCE service whether a polling discovery run is currently in progress.
	 */
	public boolean isPollingDiscovery() {
		Log.add(TAG, ": isPollingDiscovery");
		return OblafenController.getInstance().getUCEService().isPollingDiscovery();
	}
	
	/**
	 * Log all capabilities of a contact
	 */
	public void logCapabilities(String phoneNumber) {
		Log.add(TAG, ": logCapabilities: phoneNumber=", phoneNumber);
		if (phoneNumber == null) {
			return;
		}
		final String formattedPhoneNumber = NumberUtils.normalizeNumber(phoneNumber);
		// The mask comes from the cache only, so a contact that has not been discovered yet logs
		// with a mask of 0 and no capabilities are listed.
		final long cachedCaps = getServiceCapForPhoneNumber(formattedPhoneNumber);
		final List<Capability> hasCapsList = new ArrayList<Capability>();
		// Lists every Capability constant that has at least one bit of its code set in the cached
		// mask, in the order values() returns them.
		for (Capability each : Capability.values()) {
			if ((cachedCaps & each.code) != 0) {
				hasCapsList.add(each);
			}
		}
		Log.add(TAG, ": logCapabilities: capabilities=", StringUtils.join(hasCapsList, ", "));
	}
	
	/**
	 * Log all capabilities of my contact
	 */
	public void logMyselfCapabilities()
	{
		// Works like logCapabilities but reads the local user's own serviceCaps, and it returns
		// without logging a list when that entry is null.
		final UriCaps phoneNumber = OblafenController.getInstance().getUCEService().getMyselfUriCaps();
		Log.add(TAG, ": logMyselfCapabilities: phoneNumber=", phoneNumber);
		if (phoneNumber == null) {
			return;
		}
		final List<Capability> hasCapsList = new ArrayList<Capability>();
		for (Capability each : Capability.values()) {
			if ((phoneNumber.serviceCaps & each.code) != 0) {
				hasCapsList.add(each);
			}
		}
		Log.add(TAG, ": logMyselfCapabilities: capabilities=", StringUtils.join(hasCapsList, ", "));
	}
	
	/**
	 * Unregisters from the same shared listener manager that addListener uses.
	 */
	public void removeListener(UCEListener listener) {
		OblafenController.getInstance().getListenerManager().removeListener(listener);
	}
}
