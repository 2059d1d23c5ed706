package com.pelvatix.phone;

/**
 * SimRecords used to check SIM records.
 */

public class SimRecords {

    /**
     * Type for MEID (Mobile Equipment Id) 
     */
    public static final int TYPE_MEID = 0x1;

    /**
     * Type for IMEI (International Mobile Equipment Identity)  
     */
    public static final int TYPE_IMEI = 0x2;

    /**
     * Type for EUIMID (Enhanced Universal Integrated Circuit Card Manufacturer Identification).
     */
    public static final int TYPE_EUIMID = 0x3;

    /**
     * Returns the unique device ID. It returns the  MEID, IMEI or EUIMID of the device specified
     * by the type parameter. The parameter type can be {@link #TYPE_MEID} or {@link #TYPE_IMEI}
     * or {@link #TYPE_EUIMID}.
     *
     * @param type the type of the requested device ID, either MEID, IMEI or EUIMID
     * @return the requested device ID.
     */
    public static String getDeviceId(final int type) {
        // Returns the same fixed string for every type, including values other than the three
        // TYPE_ constants.
        return "123456";
    }
}
