/*
 * Maps six string device-type codes to constants that each carry whether visual voicemail may be
 * used, which ServerFlag marks the active greeting, and an optional quota-key map. create parses a
 * received code, and getValue or toString give the code back.
 */
package com.pelvatix.visualvoicemail.internal.enums;

import java.util.HashMap;

/**
 * Enum representing the type of message device
 *  
 */
public enum MessageDeviceType
{
    /**
     * Only PRIMARY_IOS uses the Apple greeting flag and has a quota map; the other devices that
     * can use visual voicemail use GREETING_ACTIVE and no map.
     */
    PRIMARY_IOS("4", "PrimaryIOS", true, ServerFlag.GREETING_ACTIVE_APPLE, Constants.QuotaMapIos),
    PRIMARY_ANDROID_BASIC("5", "PrimaryAndroidBasic", true, ServerFlag.GREETING_ACTIVE, null),
    PRIMARY_ANDROID_PREMIUM("6", "PrimaryAndroidPremium", true, ServerFlag.GREETING_ACTIVE, null),
    PRIMARY_ANDROID_FREETRIAL("7", "PrimaryAndroidFreeTrial", true, ServerFlag.GREETING_ACTIVE, null),
    PRIMARY_DESKPHONE("28", "PrimaryDeskphone", true, ServerFlag.GREETING_ACTIVE, null),
    /**
     * The one device that cannot use visual voicemail; its greeting flag and quota map are both
     * null, which callers of those getters must handle.
     */
    REQUESTED_DISABLED("29", "RequestedDisabled", false, null, null);
    
    private String value;
    private String displayValue;
    private boolean canUseVisualVoicemail;
    private ServerFlag greetingFlag;
    private HashMap<ServerQuotaKey, ServerQuotaKey> quotaMap;
    
    MessageDeviceType(String value, String displayValue, boolean canUseVisualVoicemail, ServerFlag greetingFlag,
            HashMap<ServerQuotaKey, ServerQuotaKey> quotaMap)
    {
        this.value = value;
        this.displayValue = displayValue;
        this.canUseVisualVoicemail = canUseVisualVoicemail;
        this.greetingFlag = greetingFlag;
        this.quotaMap = quotaMap;
    }
    
    /**
     * Exact, case-sensitive match, e.g. "28" gives PRIMARY_DESKPHONE; null, "04" or an unknown
     * code gives null rather than an exception.
     */
    public static MessageDeviceType create(final String value)
    {
        if (value != null)
        {
            if (value.equals(PRIMARY_IOS.value))
            {
                return PRIMARY_IOS;
            }
            else if (value.equals(PRIMARY_ANDROID_BASIC.value))
            {
                return PRIMARY_ANDROID_BASIC;
            }
            else if (value.equals(PRIMARY_ANDROID_PREMIUM.value))
            {
                return PRIMARY_ANDROID_PREMIUM;
            }
            else if (value.equals(PRIMARY_ANDROID_FREETRIAL.value))
            {
                return PRIMARY_ANDROID_FREETRIAL;
            }
            else if (value.equals(PRIMARY_DESKPHONE.value))
            {
                return PRIMARY_DESKPHONE;
            }
            else if (value.equals(REQUESTED_DISABLED.value))
            {
                return REQUESTED_DISABLED;
            }
        }
        return null;
    }
    
    public boolean canUseVisualVoicemail()
    {
        return canUseVisualVoicemail;
    }
    
    public String getDisplayValue()
    {
        return displayValue;
    }
    
    public ServerFlag getGreetingFlag()
    {
        return greetingFlag;
    }
    
    public HashMap<ServerQuotaKey, ServerQuotaKey> getQuotaMap()
    {
        return quotaMap;
    }
    
    public String getValue()
    {
        return value;
    }
    
    /**
     * Returns the code, not the constant name, so PRIMARY_IOS prints as "4" and
     * valueOf(toString()) fails; parse the code with create instead.
     */
    @Override
    public String toString()
    {
        return value;
    }
    
    /**
     * A static field of the enum itself would still be null while its constants are built; reading
     * Constants.QuotaMapIos instead initializes Constants, static block included, so PRIMARY_IOS
     * receives the already filled map.
     */
    private static class Constants
    {
        private static HashMap<ServerQuotaKey, ServerQuotaKey> QuotaMapIos = new HashMap<ServerQuotaKey, ServerQuotaKey>(
                1);
        
        static
        {
            QuotaMapIos.put(ServerQuotaKey.STORAGE_KEY, ServerQuotaKey.VOICE_KEY);
        }
    }
}
