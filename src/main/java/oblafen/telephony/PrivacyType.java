package oblafen.telephony;

import java.util.HashMap;
import java.util.Map;

/**
 * Privacy options
 */
public enum PrivacyType {
    /**
     * Default privacy option
     */
    PRIVACY_DEFAULT(0),

    /**
     * Disable user identification to remote party
     */
    PRIVACY_ID(1),

    /**
     * Enable user identification to remote party
     */
    PRIVACY_NONE(2);

    /**
     * Public and non-final; the map keeps the codes from class load.
     */
    public int code;

    private static Map<Integer, PrivacyType> map = new HashMap<Integer, PrivacyType>();

    static {
        // Built once at class load; keep codes unique so each resolves to one constant.
        for (PrivacyType privacyType : PrivacyType.values()){
            map.put(privacyType.code, privacyType);
        }
    }

    /**
     * Constructor
     *
     * @param code Privacy type code
     */
    PrivacyType(int code){
        this.code = code;
    }

    /**
     * Get privacy type corresponding to a given code.
     *
     * @param code A privacy type code
     * @return The corresponding privacy type or null if code is invalid
     */
    public static PrivacyType valueOf(int code) {
        // Codes other than 0, 1 and 2 return null, not PRIVACY_DEFAULT.
        return map.get(code);
    }
}
