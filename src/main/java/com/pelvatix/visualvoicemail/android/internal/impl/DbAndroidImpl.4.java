package com.pelvatix.visualvoicemail.android.internal.impl;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.StatusProvisioningStatus;
import com.pelvatix.visualvoicemail.internal.enums.StatusReturnCode;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DbAndroidImpl implements IVzVisualVoicemailDb {
    private String dbDirectory = null;
    private final Object dbLock = new Object();

    private String getDbVersionInternal(SQLiteDatabase db) {
        Logger.getInstance().debug("DbAndroidImpl::getDbVersionInternal:");
        String ret = null;
        Cursor cursor = null;
        try {
            String query = String.format("PRAGMA cipher_version;");
            cursor = db.rawQuery(query, null);     
            cursor.moveToFirst();
            ret = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getDbVersionInternal: Exception caught: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.getInstance().debug("DbAndroidImpl::getDbVersionInternal: ret = "+ret);
        return ret;
    }

    /**
     * Returns the Value stored for key in VmsServerConfig, or null. Errors are logged and
     * swallowed, never thrown to the caller.
     */
    private String getServerConfigValueInternal(String key, SQLiteDatabase db) {
        Logger.getInstance().debug("DbAndroidImpl::getServerConfigValueInternal: key = "+key);
        String ret = null;
        Cursor cursor = null;
        try {
            // Looks up one row by Key. With no match, or with no Value column, the method returns
            // null. If several rows share the key, only the first is used.
            cursor = db.query("VmsServerConfig", null, "Key = ?", new String[] { key }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int idx = cursor.getColumnIndex("Value");
                    if (idx >= 0) {
                        ret = cursor.getString(idx);
                    } else {
                        Logger.getInstance().error("DbAndroidImpl::getServerConfigValueInternal: Got invalid column index:");
                    }
                }
            } else {
                Logger.getInstance().error("DbAndroidImpl::getServerConfigValueInternal: Got null cursor:");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getServerConfigValueInternal: Exception caught: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.getInstance().debug("DbAndroidImpl::getServerConfigValueInternal: ret = "+ret);
        return ret;
    }

    private Long getServerUsageValueInternal(String key, SQLiteDatabase db) {
        Logger.getInstance().debug("DbAndroidImpl::getServerUsageValueInternal: key = "+key);
        Long ret = null;
        Cursor cursor = null;
        try {
            // Same lookup as the config table but reads Value as a long, so a missing key gives
            // null rather than 0. A non-numeric Value is converted by the cursor, not rejected.
            cursor = db.query("VmsServerUsage", null, "Key = ?", new String[] { key }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int idx = cursor.getColumnIndex("Value");
                    if (idx >= 0) {
                        ret = cursor.getLong(idx);
                    } else {
                        Logger.getInstance().error("DbAndroidImpl::getServerUsageValueInternal: Got invalid column index:");
                    }
                }
            } else {
                Logger.getInstance().error("DbAndroidImpl::getServerUsageValueInternal: Got null cursor:");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getServerUsageValueInternal: Exception caught: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.getInstance().debug("DbAndroidImpl::getServerUsageValueInternal: ret = "+ret);
        return ret;
    }

    /**
     * Builds a StatusConfig from the StatusConfig table. It returns null when the cursor is null,
     * the table is empty, a column is missing or any read throws. The caller owns db; only the
     * cursor is closed here.
     */
    private StatusConfig getStatusConfigInternal(SQLiteDatabase db) {
        Logger.getInstance().debug("DbAndroidImpl::getStatusConfigInternal:");
        StatusConfig ret = null;
        Cursor cursor = null;
        try {
            cursor = db.query("StatusConfig", null, null, null, null, null, null);
            if (cursor != null) {
                // Only the first row of StatusConfig is read; any further rows are ignored. If the
                // table is empty, ret stays null.
                if (cursor.moveToNext()) {
                    int idx1 = cursor.getColumnIndex("ClientType");
                    int idx2 = cursor.getColumnIndex("EnvironmentType");
                    int idx3 = cursor.getColumnIndex("ProvisioningStatus");
                    int idx4 = cursor.getColumnIndex("ReturnCode");
                    int idx5 = cursor.getColumnIndex("DeviceType");
                    int idx6 = cursor.getColumnIndex("Server");
                    int idx7 = cursor.getColumnIndex("ImapPort");
                    int idx8 = cursor.getColumnIndex("ImapUser");
                    int idx9 = cursor.getColumnIndex("ImapPassword");
                    int idx10 = cursor.getColumnIndex("SmtpPort");
                    int idx11 = cursor.getColumnIndex("SmtpUser");
                    int idx12 = cursor.getColumnIndex("SmtpPassword");
                    int idx13 = cursor.getColumnIndex("Languages");
                    int idx14 = cursor.getColumnIndex("GreetingLength");
                    int idx15 = cursor.getColumnIndex("VoiceSignatureLength");
                    int idx16 = cursor.getColumnIndex("CliDependentGreetingLength");
                    int idx17 = cursor.getColumnIndex("PasswordLengthMin");
                    int idx18 = cursor.getColumnIndex("PasswordLengthMax");
                    int idx19 = cursor.getColumnIndex("GatewayUrl");
                    // All nineteen columns must be present. If any one is missing the whole row is
                    // dropped and the method returns null, rather than building a StatusConfig
                    // with some fields unset.
                    if ( (idx1 >= 0) &&
                            (idx2 >= 0) &&
                            (idx3 >= 0) &&
                            (idx4 >= 0) &&
                            (idx5 >= 0) &&
                            (idx6 >= 0) &&
                            (idx7 >= 0) &&
                            (idx8 >= 0) &&
                            (idx9 >= 0) &&
                            (idx10 >= 0) &&
                            (idx11 >= 0) &&
                            (idx12 >= 0) &&
                            (idx13 >= 0) &&
                            (idx14 >= 0) &&
                            (idx15 >= 0) &&
                            (idx16 >= 0) &&
                            (idx17 >= 0) &&
                            (idx18 >= 0) &&
                            (idx19 >= 0) ) {
                        // Each enum column falls back to a fixed default when create() returns
                        // null, so a missing or unrecognised stored value still gives a usable
                        // config: REAL, PRODUCTION, UNKNOWN, SYSTEM_ERROR and REQUESTED_DISABLED
                        // respectively.
                        ClientType clientType = ClientType.create(cursor.getString(idx1));
                        if (clientType == null)
                            clientType = ClientType.REAL;

                        EnvironmentType environmentType = EnvironmentType.create(cursor.getString(idx2));
                        if (environmentType == null)
                            environmentType = EnvironmentType.PRODUCTION;

                        StatusProvisioningStatus provisioningStatus = StatusProvisioningStatus.create(cursor.getString(idx3));
                        if (provisioningStatus == null)
                            provisioningStatus = StatusProvisioningStatus.UNKNOWN;

                        StatusReturnCode returnCode = StatusReturnCode.create(cursor.getString(idx4));
                        if (returnCode == null)
                            returnCode = StatusReturnCode.SYSTEM_ERROR;

                        MessageDeviceType deviceType = MessageDeviceType.create(cursor.getString(idx5));
                        if (deviceType == null)
                            deviceType = MessageDeviceType.REQUESTED_DISABLED;

                        String server = cursor.getString(idx6);
                        int imapPort = cursor.getInt(idx7);
                        String imapUser = cursor.getString(idx8);
                        String imapPassword = cursor.getString(idx9);
                        int smtpPort = cursor.getInt(idx10);
                        String smtpUser = cursor.getString(idx11);
                        String smtpPassword = cursor.getString(idx12);
                        String languages = cursor.getString(idx13);
                        int greetingLength = cursor.getInt(idx14);
                        int signatureLength = cursor.getInt(idx15);
                        int dependentGreetingLength = cursor.getInt(idx16);
                        int passwordLengthMin = cursor.getInt(idx17);
                        int passwordLengthMax = cursor.getInt(idx18);
                        String gatewayUrl = cursor.getString(idx19);
                        
                        ret = new StatusConfig();
                        ret.setClientType(clientType);
                        ret.setEnvironmentType(environmentType);
                        ret.setProvisioningStatus(provisioningStatus);
                        ret.setReturnCode(returnCode);
                        ret.setDeviceType(deviceType);
                        ret.setServer(server);
                        ret.setImapPort(imapPort);
                        ret.setImapUser(imapUser);
                        ret.setImapPassword(imapPassword);
                        ret.setSmtpPort(smtpPort);
                        ret.setSmtpUser(smtpUser);
                        ret.setSmtpPassword(smtpPassword);
                        ret.setLanguages(languages);
                        ret.setGreetingLength(greetingLength);
                        ret.setVoiceSignatureLength(signatureLength);
                        ret.setCliDependentGreetingLength(dependentGreetingLength);
                        ret.setPasswordLengthMin(passwordLengthMin);
                        ret.setPasswordLengthMax(passwordLengthMax);
                        ret.setGatewayUrl(gatewayUrl);
                    } else {
                        ret = null;
                        Logger.getInstance().error("DbAndroidImpl::getStatusConfigInternal: Got invalid column index:");
                    }
                }
            } else {
                ret = null;
                Logger.getInstance().error("DbAndroidImpl::getStatusConfigInternal: Got null cursor:");
            }
        } catch (Exception e) {
            // Resets ret so a failure partway through never returns a half-filled StatusConfig.
            ret = null;
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getStatusConfigInternal: Exception caught: " + e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The config holds the IMAP and SMTP passwords, so what this debug line prints depends on
        // StatusConfig's toString.
        Logger.getInstance().debug("DbAndroidImpl::getStatusConfigInternal: ret = "+ret);
        return ret;
    }

    /**
     * Opens vvm.db in dbDirectory read-write with the given key. dbDirectory must be set first;
     * while it is still null, the path starts with "null".
     */
    private ArrayList<String> getTableNames(String key) {
        ArrayList<String> ret = null;
        synchronized (dbLock) {
            SQLiteDatabase connDB = null;
            try {
                // Opens a fresh connection for each call under dbLock, so only one of these calls
                // touches vvm.db at a time; the connection is always closed in the finally block,
                // even when opening or listing fails.
                connDB = SQLiteDatabase.openDatabase(dbDirectory + File.separator + "vvm.db", key, null,
                        SQLiteDatabase.OPEN_READWRITE);
                ret = getTableNamesInternal(key, connDB);
            } catch (Exception e) {
                // Any exception here is read as a key problem. With a non-empty key it is logged
                // as an ERROR meaning the key is wrong; with a null or empty key it is logged as
                // INFO meaning the file is encrypted. Either way the method returns null, so
                // callers cannot tell an open failure from one inside the table listing.
                if (key != null && !key.equals("")) {
                    Logger.getInstance().logStartup(LogLevel.ERROR, "DbAndroidImpl::getTableNames: exception when listing tables with key, meaning the key is incorrect: " + e.getMessage(), System.currentTimeMillis(), e);
                } else {
                    Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::getTableNames: exception when listing tables with no key, meaning the db is encrypted", System.currentTimeMillis());
                }
            } finally {
                if (connDB != null) {
                    connDB.close();
                }
            }
            // Returns null on any failure; otherwise returns whatever getTableNamesInternal
            // produced.
            return ret;
        }
    }
}
