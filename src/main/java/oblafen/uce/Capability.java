/*
 * Maps each UCE capability to a bit code taken from the native constants, and finds a capability
 * by its code through a static map that is filled once when the enum loads.
 */
package oblafen.uce;

import android.util.LongSparseArray;

import com.meldevo.ndk.rcs.Constants;

public enum Capability {
	RCS_CHAT(Constants.Capability.ACTION_CHAT.code),
	VIDEO_CAPABLE(Constants.Capability.CAP_VOLTE_VIDEO_CAPABILITY.code),
	VIDEO_AVAILABLE(Constants.Capability.CAP_VOLTE_VIDEO_AVAILABILITY.code),
	VOICE_CAPABLE(Constants.Capability.CAP_VOLTE_VOICE_CAPABILITY.code),
	VOICE_AVAILABLE(Constants.Capability.CAP_VOLTE_VOICE_AVAILABILITY.code),
	LOCATION_SHARE(Constants.Capability.CAP_GEO_PUSH.code),
	/**
	 * File transfer ORs three native bits into one code, so a lookup maps back to it only with
	 * exactly that combined value.
	 */
	FILE_TRANSFER(Constants.Capability.CAP_RCS_FILE_TRANSFER.code | Constants.Capability.CAP_FT_STANDFW_HTTP.code
			| Constants.Capability.CAP_FILE_TRANSFER_STANDFW.code),
	IN_CALL_PRESENCE_STATE(Constants.Capability.CAP_ON_HOOK_PRESENCE_STATE.code);
	
	public long code;
	
	Capability(long code) {
		this.code = code;
	}
	
	private static LongSparseArray<Capability> map = new LongSparseArray<>();
    static {
        for (Capability loadState : Capability.values())
          map.put(loadState.code, loadState);
    }
    
    /**
     * The int is widened to long for the lookup, and a code with no entry returns null.
     */
    public static Capability valueOf(int code) {
        return map.get(code);
    }
}
