/*
 * Holds only the column name constants of the reports table, as plain strings for building queries
 * and content values.
 */
package com.pelvatix.messaging.vzmsgs;

/**
 * Columns of the acrareports table: crash reports kept until they are sent, one a checksum.
 */
public class AcraReports {

    public static final String _CHECK_SUM = "checksum";
    public static final String _REPORT_DATETIME = "report_datetime";
    public static final String _REPORT_STATUS = "report_status";
    public static final String _ERROR_MSG = "error_msg";
}
