/*
 * Keys for the configuration map handed to the client factory; the map's values are typed Object,
 * so the type of each entry is settled by whatever reads it. Each key also has a string form used
 * by create, getValue and toString.
 */
package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum ConfigKey
 */
public enum ConfigKey
{
    ENVIRONMENT_TYPE("EnvironmentType"),
    CERT_PINS("CertPins"),
    ATTACHMENT_DIRECTORY("AttachmentDirectory"),
    DB_DIRECTORY("DbDirectory"),
    LOGGING_IMPL("LoggingImpl"),
    DB_IMPL("DbImpl"),
    DB_BOOTSTRAP_ON_START("DbBootstrapOnStart"),
    IMPL_CONTEXT("ImplContext"),
    LOG_LEVEL("LogLevel"),
    CRYPTO_KEY("CryptoKey");
    
    //
    // ctor
    //
    private ConfigKey(String value)
    {
        // The string form is set here once per constant; the "" initializer on the field runs
        // first and is always replaced.
        this.value = value;
    }

    //
    // public class methods
    //
    static public ConfigKey create(String val)
    {
        // Compares the input against each key's string in turn; a null or unmatched input,
        // including a constant name such as "LOG_LEVEL" instead of "LogLevel", leaves this null.
        ConfigKey ret = null;
        if (val != null)
        {
            if (val.equals(ConfigKey.ENVIRONMENT_TYPE.value))
            {
                ret = ConfigKey.ENVIRONMENT_TYPE;
            }
            else if (val.equals(ConfigKey.CERT_PINS.value))
            {
                ret = ConfigKey.CERT_PINS;
            }
            else if (val.equals(ConfigKey.ATTACHMENT_DIRECTORY.value))
            {
                ret = ConfigKey.ATTACHMENT_DIRECTORY;
            }
            else if (val.equals(ConfigKey.DB_DIRECTORY.value))
            {
                ret = ConfigKey.DB_DIRECTORY;
            }
            else if (val.equals(ConfigKey.LOGGING_IMPL.value))
            {
                ret = ConfigKey.LOGGING_IMPL;
            }
            else if (val.equals(ConfigKey.DB_IMPL.value))
            {
                ret = ConfigKey.DB_IMPL;
            }
            else if (val.equals(ConfigKey.DB_BOOTSTRAP_ON_START.value))
            {
                ret = ConfigKey.DB_BOOTSTRAP_ON_START;
            }
            else if (val.equals(ConfigKey.IMPL_CONTEXT.value))
            {
                ret = ConfigKey.IMPL_CONTEXT;
            }
            else if (val.equals(ConfigKey.LOG_LEVEL.value))
            {
                ret = ConfigKey.LOG_LEVEL;
            }
            else if (val.equals(ConfigKey.CRYPTO_KEY.value))
            {
                ret = ConfigKey.CRYPTO_KEY;
            }
        }
        return ret;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Returning the string form instead of the constant name means create(key.toString()) gives
     * back the same key, while valueOf(key.toString()) throws because valueOf looks up constant
     * names.
     */
    public String toString()
    {
        return value;
    }

    //
    // private instance variables
    //
    private String value = "";
}
