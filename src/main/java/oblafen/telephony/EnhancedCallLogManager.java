/*
 * Single-method contract that takes an MMtelSession and a cancelled flag for a locally ended call.
 */
package oblafen.telephony;

import oblafen.mmtel.MMtelSession;

public interface EnhancedCallLogManager {
	public void handleLocalCallEndedHistory(MMtelSession session, boolean cancelled);
}
