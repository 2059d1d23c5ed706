package oblafen.telephony;

import android.util.SparseArray;

/**
 * Xsi error code
 */
public enum XsiErrorCode {
    /**
     * no error occurred
     */
    NONE(0),

    /**
     * HTTP request was aborted
     */
    HTTP_ABORTED(1),


    /**
     * HTTP server is unreachable
     */
    HTTP_UNREACHABLE(2),


    /**
     * error of SSL handshake
     */
    HTTP_SSL_ERROR(3),


    /**
     * network error on HTTP request
     */
    HTTP_NETWORK_ERROR(4),


    /**
     * credentials have expired
     */
    XSI_CREDENTIAL_EXPIRED(5),


    /**
     * parsing of an XSI response has failed
     */
    XSI_PARSING_ERROR(6),


    /**
     * XSI error
     */
    XSI_ERROR(7),


    /**
     * parameter passed into XSI method is not coherent
     */
    PARAMETER_ERROR(8),


    /**
     * XSI method is invoked from an invalid state
     */
    INVALID_STATE(9),


    /**
     * XSI client is busy
     */
    BUSY(10);


    /**
     * Final, unlike the other enums here, so the map keys always stay in step with the codes.
     */
    public final int code;


    /**
     * A SparseArray keyed by int, which avoids boxing the keys the way a HashMap would.
     */
    private static SparseArray<XsiErrorCode> map = new SparseArray<XsiErrorCode>();

    static {
        // Filled once at class load; the codes 0..10 are contiguous and unique.
        for (XsiErrorCode xsiErrorCode : XsiErrorCode.values()){
            map.put(xsiErrorCode.code, xsiErrorCode);
        }
    }

    /**
     * Constructor
     *
     * @param code XSI error code
     */
    XsiErrorCode(int code){
        this.code = code;
    }

    /**
     * Get xsi error code corresponding to a given code.
     *
     * @param code A xsi error code
     * @return The corresponding xsi error code or null if code is invalid
     */
    public static XsiErrorCode valueOf(int code) {
        // Unknown codes return null, not NONE; NONE (0) means no error, so a null result must not
        // be treated the same way.
        return map.get(code);
    }
}
