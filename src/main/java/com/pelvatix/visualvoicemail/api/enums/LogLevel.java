/*
 * Verbosity levels set through setLoggingLevel and passed to logger calls such as logStartup, each
 * with a string form for parsing and printing.
 */
package com.pelvatix.visualvoicemail.api.enums;

/**
 * Enum LogLevel
 */
public enum LogLevel
{
    /**
     * Declaration order runs from VERBOSE to FATAL, so ordinal() goes from 0 to 5 and compareTo
     * follows that order; reordering these constants changes both.
     */
    VERBOSE("Verbose"),
    DEBUG("Debug"),
    INFO("Info"),
    WARN("Warn"),
    ERROR("Error"),
    FATAL("Fatal");

    //
    // ctor
    //
    private LogLevel(String value)
    {
        this.value = value;
    }

    //
    // public class methods
    //
    static public LogLevel create(String val)
    {
        // Only the six exact strings match; "info" or "INFO" returns null, and setLoggingLevel is
        // documented to throw on a null level.
        LogLevel ret = null;
        if (val != null)
        {
            if (val.equals(LogLevel.VERBOSE.value))
            {
                ret = LogLevel.VERBOSE;
            }
            else if (val.equals(LogLevel.DEBUG.value))
            {
                ret = LogLevel.DEBUG;
            }
            else if (val.equals(LogLevel.INFO.value))
            {
                ret = LogLevel.INFO;
            }
            else if (val.equals(LogLevel.WARN.value))
            {
                ret = LogLevel.WARN;
            }
            else if (val.equals(LogLevel.ERROR.value))
            {
                ret = LogLevel.ERROR;
            }
            else if (val.equals(LogLevel.FATAL.value))
            {
                ret = LogLevel.FATAL;
            }
        }
        return ret;
    }

    public String getValue()
    {
        return value;
    }

    public String toString()
    {
        return value;
    }

    //
    // private instance variables
    //
    private String value = "";
}
