/*
 * Classifies the device from the ip_dev_t parameter carried in an IMAP user string, mapping "5"
 * and "33" to their own constants and any other value to TYPE_OTHER. getDisplayValue gives a label
 * for each result, while toString gives the raw value.
 */
package com.pelvatix.visualvoicemail.internal.enums;

/**
 * @exclude
 */
public enum IpDeviceType {
    TYPE_5("5", "Type_5"),
    TYPE_33("33", "Type_33"),
    TYPE_OTHER("", "Type_Other");
    
    private static final String IP_DEVICE_TYPE = "ip_dev_t";
    
    private String value;
    private String displayValue;
    
    IpDeviceType(String value, String displayValue) {
        this.value = value;
        this.displayValue = displayValue;
    }
    
    public String getDisplayValue() {
        return displayValue;
    }

    public String getValue() {
        return value;
    }
    
    public String toString() {
        return value;
    }
    
    /**
     * Splits the user string on "/", then splits each piece on its first "=" only, and takes the
     * first piece whose key is "ip_dev_t". For example, "abc/ip_dev_t=33/x=1" yields TYPE_33,
     * "ip_dev_t=7" yields TYPE_OTHER, and "ip_dev_t=5=x" gives the value "5=x" and so TYPE_OTHER.
     * A null user, or one with no ip_dev_t key, returns null rather than TYPE_OTHER.
     */
    public static IpDeviceType createFromImapUser(String user) {
        IpDeviceType ipDeviceType = null;
        if (null != user) {
            String ipDevT = null;
            String[] params = user.split("/");
            if (null != params && 0 < params.length) {
                for (String param : params) {
                    String[] values = param.split("=", 2);
                    if (null != values && 2 == values.length) {
                        if (IP_DEVICE_TYPE.equals(values[0])) {
                            ipDevT = values[1];
                            // Stops at the first match, so a later duplicate ip_dev_t key is
                            // ignored.
                            break;
                        }
                    }
                }
            }
            if (null != ipDevT) {
                ipDeviceType = (ipDevT.equals(TYPE_5.value)) ? TYPE_5 : ((ipDevT.equals(TYPE_33.value)) ? TYPE_33 : TYPE_OTHER);
            }
        }
        return ipDeviceType;
    }
}
