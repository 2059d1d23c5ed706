package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.StatusProvisioningStatus;
import com.pelvatix.visualvoicemail.internal.enums.StatusReturnCode;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DbJavaImpl implements IVzVisualVoicemailDb {

    private String dbDirectory = null;

    /**
     * Get attachments in internal (wrapper) form.
     */
    private ArrayList<VzAttachment> getAttachmentsInternal(Connection c) {
        Logger.getInstance().debug("DbJavaImpl::getAttachmentsInternal:");

        // Stays null when the table is empty or the query fails, so callers get null and never an
        // empty list.
        ArrayList<VzAttachment> ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            String sql = "SELECT * FROM VzAttachment";

            ps = c.prepareStatement(sql);

            resultSet = ps.executeQuery();

            while (resultSet.next()) {

                VzAttachment attachment = getVzAttachmentInternal(resultSet);

                if (ret == null) {
                    ret = new ArrayList<VzAttachment>();
                }

                ret.add(attachment);

            }


        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getAttachmentsInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            // Closes only the result set and statement; the connection belongs to the caller and
            // is left open.
            closeAll(resultSet, ps, null);

        }

        Logger.getInstance().debug("DbJavaImpl::getAttachmentsInternal: ret = " + VisualVoicemailUtils.getInstance().toAttachmentConcatStr(ret, ","));

        return (ret);
    }

    /**
     * Open and return the connection to the database.
     */
    private Connection getConnection() {

        Connection c = null;

        try {

            // The database file is always vvm.db inside dbDirectory; while dbDirectory is null the
            // path becomes "null/vvm.db". On failure the error goes to the startup log and null is
            // returned, so callers must check the connection.
            c = DriverManager.getConnection("jdbc:sqlite:" + dbDirectory + "/vvm.db");

        } catch (SQLException ex) {

            ex.printStackTrace();

            Logger.getInstance().logStartup(LogLevel.ERROR,
                    "DbJavaImpl::getConnection: Exception caught: " + ex.getMessage(),
                    System.currentTimeMillis(),
                    ex);

        }

        return(c);
    }

    /**
     * Get the server config value, as a String.
     */
    private String getServerConfigValueInternal(String key, Connection c) {

        Logger.getInstance().debug("DbJavaImpl::getServerConfigValueInternal: key = " + key);

        String ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            // LIKE makes '%' and '_' in key act as wildcards, so a key holding them can match
            // another row; only the first matching row is read.
            String sql = "SELECT * FROM VmsServerConfig WHERE Key LIKE ?";

            ps = c.prepareStatement(sql);

            ps.setString(1, key);

            resultSet = ps.executeQuery();

            if (resultSet.next()) {

                ret = resultSet.getString("Value");

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getServerConfigValueInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            closeAll(resultSet, ps, null);

        }

        Logger.getInstance().debug("DbJavaImpl::getServerConfigValueInternal: ret = " + ret);

        return (ret);
    }

    /**
     * Get the server usage value, as a Long.
     */
    private Long getServerUsageValueInternal(String key, Connection c) {

        Logger.getInstance().debug("DbJavaImpl::getServerUsageValueInternal: key = " + key);

        Long ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            // Matching uses LIKE, so '%' and '_' in key are wildcards; only the first matching
            // row's Value is returned.
            String sql = "SELECT * FROM VmsServerUsage WHERE Key LIKE ?";

            ps = c.prepareStatement(sql);

            ps.setString(1, key);

            resultSet = ps.executeQuery();

            if (resultSet.next()) {

                // The Key value read here is not used; only Value feeds the result.
                resultSet.getString("Key");

                // getLong gives 0 for a SQL NULL Value, so a stored NULL comes back as 0L and not
                // as null.
                long value = resultSet.getLong("Value");

                ret = Long.valueOf(value);

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getServerUsageValueInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            closeAll(resultSet, ps, null);

        }

        Logger.getInstance().debug("DbJavaImpl::getServerUsageValueInternal: ret = " + ret);

        return (ret);
    }

    /**
     * Get the status config in internal (wrapper) form.
     */
    private StatusConfig getStatusConfigInternal(Connection c) {
        Logger.getInstance().debug("DbJavaImpl::getStatusConfigInternal:");

        StatusConfig ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            String sql = "SELECT * FROM StatusConfig";

            ps = c.prepareStatement(sql);

            resultSet = ps.executeQuery();

            // Only the first StatusConfig row is read; with no rows, or on any exception, null is
            // returned.
            if (resultSet.next()) {

                // An unknown or missing ClientType falls back to TEST rather than leaving the
                // field null, so the returned config always carries a client type.
                ClientType clientType = ClientType.create(resultSet.getString("ClientType"));
                if (clientType == null) {
                    clientType = ClientType.TEST;
                }

                // An unrecognised or missing EnvironmentType falls back to TEST, the same as
                // ClientType.
                EnvironmentType environmentType = EnvironmentType.create(resultSet.getString("EnvironmentType"));
                if (environmentType == null) {
                    environmentType = EnvironmentType.TEST;
                }

                // An unrecognised or missing provisioning status is reported as UNKNOWN.
                StatusProvisioningStatus provisioningStatus = StatusProvisioningStatus.create(resultSet.getString("ProvisioningStatus"));
                if (provisioningStatus == null) {
                    provisioningStatus = StatusProvisioningStatus.UNKNOWN;
                }

                // An unrecognised or missing return code is treated as SYSTEM_ERROR, so a bad row
                // reads as a failure rather than a success.
                StatusReturnCode returnCode = StatusReturnCode.create(resultSet.getString("ReturnCode"));
                if (returnCode == null) {
                    returnCode = StatusReturnCode.SYSTEM_ERROR;
                }

                String deviceType = resultSet.getString("DeviceType");
                if (resultSet.wasNull()) {
                    deviceType = null;
                }
                MessageDeviceType messageDeviceType = MessageDeviceType.create(deviceType);

                String server = resultSet.getString("Server");
                if (resultSet.wasNull()) {
                    server = null;
                }

                // getInt returns 0 for SQL NULL, so wasNull must be checked right after the read
                // to tell a stored 0 from a missing value; the same holds for the other Integer
                // columns below.
                Integer imapPort = resultSet.getInt("ImapPort");
                if (resultSet.wasNull()) {
                    imapPort = null;
                }

                String imapUser = resultSet.getString("ImapUser");
                if (resultSet.wasNull()) {
                    imapUser = null;
                }

                String imapPassword = resultSet.getString("ImapPassword");
                if (resultSet.wasNull()) {
                    imapPassword = null;
                }

                Integer smtpPort = resultSet.getInt("SmtpPort");
                if (resultSet.wasNull()) {
                    smtpPort = null;
                }

                String smtpUser = resultSet.getString("SmtpUser");
                if (resultSet.wasNull()) {
                    smtpUser = null;
                }

                String smtpPassword = resultSet.getString("SmtpPassword");
                if (resultSet.wasNull()) {
                    smtpPassword = null;
                }

                String languages = resultSet.getString("Languages");
                if (resultSet.wasNull()) {
                    languages = null;
                }

                Integer greetingLength = resultSet.getInt("GreetingLength");
                if (resultSet.wasNull()) {
                    greetingLength = null;
                }

                Integer voiceSignatureLength = resultSet.getInt("VoiceSignatureLength");
                if (resultSet.wasNull()) {
                    voiceSignatureLength = null;
                }

                Integer cliDependentGreetingLength = resultSet.getInt("CliDependentGreetingLength");
                if (resultSet.wasNull()) {
                    cliDependentGreetingLength = null;
                }

                Integer passwordLengthMin = resultSet.getInt("PasswordLengthMin");
                if (resultSet.wasNull()) {
                    passwordLengthMin = null;
                }

                Integer passwordLengthMax = resultSet.getInt("PasswordLengthMax");
                if (resultSet.wasNull()) {
                    passwordLengthMax = null;
                }

                String gatewayUrl = resultSet.getString("GatewayUrl");
                if (resultSet.wasNull()) {
                    gatewayUrl = null;
                }

                ret = new StatusConfig();

                ret.setClientType(clientType);
                ret.setEnvironmentType(environmentType);
                ret.setProvisioningStatus(provisioningStatus);
                ret.setReturnCode(returnCode);
                ret.setDeviceType(messageDeviceType);
                ret.setServer(server);
                ret.setImapPort(imapPort);
                ret.setImapUser(imapUser);
                ret.setImapPassword(imapPassword);
                ret.setSmtpPort(smtpPort);
                ret.setSmtpUser(smtpUser);
                ret.setSmtpPassword(smtpPassword);
                ret.setLanguages(languages);
                ret.setGreetingLength(greetingLength);
                ret.setVoiceSignatureLength(voiceSignatureLength);
                ret.setCliDependentGreetingLength(cliDependentGreetingLength);
                ret.setPasswordLengthMin(passwordLengthMin);
                ret.setPasswordLengthMax(passwordLengthMax);
                ret.setGatewayUrl(gatewayUrl);

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getStatusConfigInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            closeAll(resultSet, ps, null);

        }

        Logger.getInstance().debug("DbJavaImpl::getStatusConfigInternal: ret = " + ret);

        return (ret);
    }

    /**
     * Get a count of unseen messages.
     */
    private Integer getUnseenVoicemailMessageCountInternal(boolean unseenFlag, Connection c) {
        Logger.getInstance().debug("DbJavaImpl::getUnseenVoicemailMessageCountInternal: unseenFlag = " + unseenFlag);

        // Stays null only when the query throws; a table with no matches gives 0, because COUNT
        // always returns one row.
        Integer ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            String sql = "SELECT COUNT(*) FROM VzVoicemail WHERE UnseenFlag = ?";

            ps = c.prepareStatement(sql);

            // UnseenFlag is stored as an integer, 1 for true and 0 for false, so the boolean is
            // mapped to match.
            ps.setInt(1, unseenFlag ? 1 : 0);

            resultSet = ps.executeQuery();

            if (resultSet.next()) {

                // The column label "COUNT(*)" must match the SELECT text exactly; changing the
                // query expression breaks this lookup.
                ret = Integer.valueOf(resultSet.getInt("COUNT(*)"));

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getUnseenVoicemailMessageCountInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            closeAll(resultSet, ps, null);

        }

        Logger.getInstance().debug("DbJavaImpl::getUnseenVoicemailMessageCountInternal: ret = " + ret);

        return (ret);
    }

    /**
     * Get the voicemail greeting.
     */
    private VzGreeting getVoicemailGreetingInternal(long uid, Connection c) {

        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: uid = " + uid);

        VzGreeting ret = null;

        PreparedStatement ps = null;
        ResultSet resultSet = null;

        try {

            // Uid is expected to be unique; if several rows match, only the first is returned.
            String sql = "SELECT * FROM VzGreeting WHERE Uid = ?";

            ps = c.prepareStatement(sql);

            ps.setLong(1, uid);

            resultSet = ps.executeQuery();

            if (resultSet.next()) {

                ret = getVzGreetingInternal(resultSet);

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingInternal: Exception caught: " + ex.getMessage(), ex);

        } finally {

            closeAll(resultSet, ps, null);

        }

        // The greeting is logged through toDebugStringInternal, and null is logged when no row
        // matched.
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: ret = " + (ret != null ? ret.toDebugStringInternal() : null));

        return (ret);
    }

}
