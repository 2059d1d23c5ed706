package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads greetings, voicemails and server config over a Connection supplied by the caller. Every
 * reader closes only its own ResultSet and PreparedStatement, never the connection, and returns
 * null rather than throwing when the query fails.
 */
public class DbJavaImpl implements IVzVisualVoicemailDb {

    private VzGreeting getVoicemailGreetingInternal(GreetingType greetingType, Connection connection) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: greetingType = " + greetingType);
        VzGreeting greeting = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // LIKE treats % and _ in the bound value as wildcards. Only the first matching row is
            // returned, and row order is not specified.
            preparedStatement = connection.prepareStatement("SELECT * FROM VzGreeting WHERE Type LIKE ?");
            // A null type is looked up as UNKNOWN instead of binding null, because a null
            // parameter would match no row.
            preparedStatement.setString(1, greetingType != null ? greetingType.getValue() : GreetingType.UNKNOWN.getValue());
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                greeting = getVzGreetingInternal(resultSet);
            }
        } catch (Exception ex) {
            // The error is printed and logged, then swallowed. The method falls through and
            // returns whatever was built before the failure.
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            // Passing null for the connection leaves it open for the caller, who owns it. This
            // holds for every reader here.
            closeAll(resultSet, preparedStatement, null);
        }
        Logger logger = Logger.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("DbJavaImpl::getVoicemailGreetingInternal: ret = ");
        // A missing greeting is logged as the literal text "null".
        sb.append(greeting != null ? greeting.toDebugStringInternal() : null);
        logger.debug(sb.toString());
        return greeting;
    }

    private VzGreeting getVoicemailGreetingInternal(String voicemailGreetingId, Connection connection) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId);
        VzGreeting greeting = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // The id is matched with LIKE, so % or _ inside it act as wildcards. A null id matches
            // nothing and the method returns null.
            preparedStatement = connection.prepareStatement("SELECT * FROM VzGreeting WHERE Id LIKE ?");
            preparedStatement.setString(1, voicemailGreetingId);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                greeting = getVzGreetingInternal(resultSet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger logger = Logger.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("DbJavaImpl::getVoicemailGreetingInternal: ret = ");
        sb.append(greeting != null ? greeting.toDebugStringInternal() : null);
        logger.debug(sb.toString());
        return greeting;
    }

    private Integer getVoicemailGreetingsCountInternal(Connection connection) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingsCountInternal:");
        // Stays null on failure, so callers can tell an error apart from a real count of 0.
        Integer num = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement("SELECT COUNT(*) FROM VzGreeting");
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                // The column label "COUNT(*)" must match what the driver reports for the
                // aggregate. If the label does not resolve, the exception is caught and null is
                // returned instead of a count.
                num = Integer.valueOf(resultSet.getInt("COUNT(*)"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingsCountInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingsCountInternal: ret = " + num);
        return num;
    }

    private ArrayList<VzGreeting> getVoicemailGreetingsInternal(Connection connection) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingsInternal:");
        ArrayList<VzGreeting> arrayList = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement("SELECT * FROM VzGreeting");
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                VzGreeting vzGreetingInternal = getVzGreetingInternal(resultSet);
                // Lazily created, so an empty table gives null rather than an empty list.
                if (arrayList == null) {
                    arrayList = new ArrayList<>();
                }
                arrayList.add(vzGreetingInternal);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailGreetingsInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger.getInstance().debug("DbJavaImpl::getVoicemailGreetingsInternal: ret = "
         + VisualVoicemailUtils.getInstance().toGreetingConcatStr(arrayList, ","));
        return arrayList;
    }
    private Integer getVoicemailMessageCountInternal(Connection connection) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageCountInternal:");
        Integer num = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement("SELECT COUNT(*) FROM VzVoicemail");
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                // Same reliance on the "COUNT(*)" column label as the greeting count.
                num = Integer.valueOf(resultSet.getInt("COUNT(*)"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailMessageCountInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageCountInternal: ret = " + num);
        return num;
    }

    /**
     * The SQL must have exactly one long parameter. The caller picks the column to match by
     * passing the query text. Only the first matching row is mapped.
     */
    private VzVoicemail getVoicemailMessageInternal(String sql, long uid, Connection connection) {
        Logger logger = Logger.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("DbJavaImpl::getVoicemailMessageInternal: dbGetBySql = ");
        // Only the exact Uid query string is labelled "Uid". Any other SQL passed in, even a
        // differently spaced Uid query, is logged as "OriginalUid".
        sb.append(sql.equals("SELECT * FROM VzVoicemail WHERE Uid = ?") ? "Uid" : "OriginalUid");
        sb.append(", uid = ");
        sb.append(uid);
        logger.debug(sb.toString());
        VzVoicemail voicemail = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement(sql);
            preparedStatement.setLong(1, uid);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                voicemail = getVzVoicemailInternal(resultSet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailMessageInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger logger2 = Logger.getInstance();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("DbJavaImpl::getVoicemailMessageInternal: ret = ");
        sb2.append(voicemail != null ? voicemail.toDebugStringInternal() : null);
        logger2.debug(sb2.toString());
        return voicemail;
    }


    private VzVoicemail getVoicemailMessageInternal(String voicemailMessageId, Connection connection) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessageInternal: voicemailMessageId = " + voicemailMessageId);
        VzVoicemail voicemail = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // Same LIKE matching as the greeting lookup. A wildcard id can match several rows, and
            // only the first is mapped.
            preparedStatement = connection.prepareStatement("SELECT * FROM VzVoicemail WHERE Id LIKE ?");
            preparedStatement.setString(1, voicemailMessageId);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                voicemail = getVzVoicemailInternal(resultSet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailMessageInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger logger = Logger.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("DbJavaImpl::getVoicemailMessageInternal: ret = ");
        sb.append(voicemail != null ? voicemail.toDebugStringInternal() : null);
        logger.debug(sb.toString());
        return voicemail;
    }

    /**
     * Returns null, not an empty list, when no rows match or the query fails. Callers must treat
     * null as "none".
     */
    private ArrayList<VzVoicemail> getVoicemailMessagesInternal(long notBeforeTimestampMillis, long notAfterTimestampMillis, TimestampType timestampType, OrderByType orderByType, Connection connection) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessagesInternal: notBeforeTimestampMillis = " + notBeforeTimestampMillis + ", notAfterTimestampMillis = " + notAfterTimestampMillis + ", timestampType = " + timestampType + ", orderByType = " + orderByType);
        ArrayList<VzVoicemail> arrayList = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // Both bounds are inclusive. For example 1000 and 2000 return rows stamped 1000
            // through 2000. If the first bound is larger than the second, no rows match and null
            // is returned.
            String str = "SELECT * FROM VzVoicemail WHERE InitialTimeMillis >= ? AND InitialTimeMillis <= ? ORDER BY InitialTimeMillis";
            // Any type other than UPDATE, null included, filters and sorts by InitialTimeMillis.
            if (timestampType == TimestampType.UPDATE) {
                str = "SELECT * FROM VzVoicemail WHERE UpdateTimeMillis >= ? AND UpdateTimeMillis <= ? ORDER BY UpdateTimeMillis";
            }
            StringBuilder sb = new StringBuilder();
            sb.append(str);
            // Only DESCENDING sorts newest first. Null or any other value sorts ascending. The
            // keyword is appended as a fixed literal, never taken from input.
            sb.append(orderByType == OrderByType.DESCENDING ? " DESC" : " ASC");
            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.setLong(1, notBeforeTimestampMillis);
            preparedStatement.setLong(2, notAfterTimestampMillis);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                VzVoicemail vzVoicemailInternal = getVzVoicemailInternal(resultSet);
                // The list is created lazily, so an empty result stays null rather than becoming
                // an empty list.
                if (arrayList == null) {
                    arrayList = new ArrayList<>();
                }
                arrayList.add(vzVoicemailInternal);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailMessagesInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        // For a null result, the log text comes from whatever toVoicemailConcatStr produces for
        // null.
        Logger.getInstance().debug("DbJavaImpl::getVoicemailMessagesInternal: ret = "
                + VisualVoicemailUtils.getInstance().toVoicemailConcatStr(arrayList, ","));
        return arrayList;
    }

    /**
     * Builds the config map from the Key/Value rows. It returns null when the table is empty, when
     * every key is unknown, or when the query fails.
     */
    private HashMap<ServerConfigKey, String> getVoicemailServerConfigInternal(Connection connection) {
        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerConfigInternal:");
        HashMap<ServerConfigKey, String> hashMap = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement("SELECT * FROM VmsServerConfig");
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                String keyString = resultSet.getString("Key");
                // Keys that ServerConfigKey.create does not recognise come back null. They are
                // logged and skipped, so one bad row does not discard the rest.
                ServerConfigKey key = ServerConfigKey.create(keyString);
                if (key != null) {
                    String value = resultSet.getString("Value");
                    if (hashMap == null) {
                        hashMap = new HashMap<>();
                    }
                    // If two rows map to the same key, the later row read overwrites the earlier
                    // one. A null Value is stored as null.
                    hashMap.put(key, value);
                } else {
                    Logger.getInstance().warn("DbJavaImpl::getVoicemailServerConfigInternal: Key found invalid: " + keyString);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getInstance().error("DbJavaImpl::getVoicemailServerConfigInternal: Exception caught: " + ex.getMessage(), ex);
        } finally {
            closeAll(resultSet, preparedStatement, null);
        }
        Logger.getInstance().debug("DbJavaImpl::getVoicemailServerConfigInternal: ret = "
               + VisualVoicemailUtils.getInstance().toServerConfigKeyConcatStr(hashMap));
        return hashMap;
    }

}
