package com.pelvatix.visualvoicemail.android.internal.impl;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * An implementation of the visual voicemail database using SQLCipher.
 */
public class DbAndroidImpl implements IVzVisualVoicemailDb
{
    /**
     * Looks up one voicemail by Id. Returns null when no row matches, the cursor is null, a column
     * is missing, or any exception is thrown.
     */
    private VzVoicemail getVoicemailMessageInternal(String voicemailMessageId, SQLiteDatabase sqLiteDatabase)
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: voicemailMessageId = " + voicemailMessageId);

        VzVoicemail ret = null;

        // Query the database to get the voicemail by its primary key
        Cursor cursor = null;

        try
        {
            String selection = "Id = ?";
            String[] selectionArgs = { voicemailMessageId };

            cursor = sqLiteDatabase.query("VzVoicemail", null, selection, selectionArgs,
                                          null, null, null);

            if(cursor != null)
            {
                // Id is queried as the primary key, so at most the first matching row is read; any
                // further rows are ignored.
                if(cursor.moveToNext())
                {
                    ret = getVzVoicemailInternal(cursor);
                }
            }
            else
            {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageInternal: Got null cursor:");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageInternal: Exception caught: " + ex.getMessage(), ex);
            // A failed lookup is reported the same way as a missing row: the caller gets null
            // either way.
            ret = null;
        }
        finally
        {
            if(cursor != null)
            {
                // The cursor is closed on every path, including after an exception.
                cursor.close();
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: ret = " +
                                   ((ret != null)?(ret.toDebugStringInternal()):(null)));
        return ret;
    }

    /**
     * Returns voicemails whose chosen timestamp falls within the inclusive range, sorted by that
     * same timestamp.
     */
    private ArrayList<VzVoicemail> getVoicemailMessagesInternal(long notBeforeTimestampMillis, long notAfterTimestampMillis, TimestampType timestampType, OrderByType orderByType, SQLiteDatabase sqLiteDatabase)
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessagesInternal: notBeforeTimestampMillis = " + notBeforeTimestampMillis +
                                   ", notAfterTimestampMillis = " + notAfterTimestampMillis +
                                   ", timestampType = " + timestampType +
                                   ", orderByType = " + orderByType);


        String timestampStr = "InitialTimeMillis";
        String selection = "InitialTimeMillis >= ? AND InitialTimeMillis <= ?";
        // Any timestampType other than UPDATE, including null, filters and orders on
        // InitialTimeMillis.
        if(timestampType == TimestampType.UPDATE)
        {
            timestampStr = "UpdateTimeMillis";
            selection = "UpdateTimeMillis >= ? AND UpdateTimeMillis <= ?";
        }

        String orderBy;
        // Any orderByType other than DESCENDING, including null, sorts ascending.
        if(orderByType == OrderByType.DESCENDING)
        {
            orderBy = timestampStr + " DESC";
        }
        else
        {
            orderBy = timestampStr + " ASC";
        }

        ArrayList<VzVoicemail> ret = null;

        // Query the database to get the voicemails in the time range, ordered by timestamp
        Cursor cursor = null;

        try
        {
            String[] selectionArgs = { Long.toString(notBeforeTimestampMillis), Long.toString(notAfterTimestampMillis) };
            // Both bounds are inclusive. For example, 1000 to 2000 matches timestamps 1000 and
            // 2000 as well as everything between them.
            cursor = sqLiteDatabase.query("VzVoicemail", null, selection, selectionArgs, null, null, orderBy);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // A row with a missing column maps to null, and that null is still added to
                    // the list.
                    VzVoicemail voicemail = getVzVoicemailInternal(cursor);

                    // The list is created on the first row only, so an empty range returns null
                    // rather than an empty list; callers must check for null.
                    if (ret == null)
                    {
                        ret = new ArrayList<VzVoicemail>();
                    }

                    ret.add(voicemail);
                }
            }
            else
            {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessagesInternal: Got null cursor:");
            }
        }
        catch (Exception ex)
        {
            // Voicemails read before the failure are still returned
            ex.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailMessagesInternal: Exception caught: " + ex.getMessage(), ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessagesInternal: ret = " +
                                   VisualVoicemailUtils.getInstance().toVoicemailConcatStr(ret, ","));
        return ret;
    }

    /**
     * Reads every Key/Value row of VmsServerConfig into a map keyed by ServerConfigKey.
     */
    private HashMap<ServerConfigKey, String> getVoicemailServerConfigInternal(SQLiteDatabase sqLiteDatabase)
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerConfigInternal:");

        HashMap<ServerConfigKey, String> ret = null;

        // Query the database to get all the configs
        Cursor cursor = null;

        try
        {
            cursor = sqLiteDatabase.query("VmsServerConfig", null, null, null, null, null, null);

            if(cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // Column indexes are looked up again for every row; a missing column is logged
                    // once per row and that row is skipped.
                    int columnIdx = cursor.getColumnIndex("Key");
                    int columnIdx2 = cursor.getColumnIndex("Value");

                    if ((columnIdx >= 0) && (columnIdx2 >= 0))
                    {
                        String keyStr = cursor.getString(columnIdx);
                        String value = cursor.getString(columnIdx2);
                        // Keys that ServerConfigKey.create does not recognise are skipped with a
                        // warning, so unknown stored keys never reach the caller.
                        ServerConfigKey serverConfigKey = ServerConfigKey.create(keyStr);

                        if (serverConfigKey != null)
                        {
                            // The map is created on the first recognised key only, so an empty
                            // table or one with only unknown keys returns null, not an empty map.
                            if (ret == null)
                            {
                                ret = new HashMap<ServerConfigKey, String>();
                            }

                            ret.put(serverConfigKey, value);
                        }
                        else
                        {
                            Logger.getInstance().warn("DbAndroidImpl::getVoicemailServerConfigInternal: Key found invalid: " + keyStr);
                        }
                    }
                    else
                    {
                        Logger.getInstance().error("DbAndroidImpl::getVoicemailServerConfigInternal: Got invalid column index:");
                    }
                }
            }
            else
            {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailServerConfigInternal: Got null cursor:");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailServerConfigInternal: Exception caught: " + ex.getMessage(), ex);
            // Any exception throws away keys read so far; the caller gets null rather than a
            // partial config.
            ret = null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerConfigInternal: ret = " +
                                   VisualVoicemailUtils.getInstance().toServerConfigKeyConcatStr(ret));
        return ret;
    }

    /**
     * Reads every Key/Value row of VmsServerUsage into a map of Long values keyed by
     * ServerUsageKey.
     */
    private HashMap<ServerUsageKey, Long> getVoicemailServerUsageInternal(SQLiteDatabase sqLiteDatabase)
    {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerUsageInternal:");

        HashMap<ServerUsageKey, Long> ret = null;

        // Query the database to get all the usages
        Cursor cursor = null;

        try
        {
            cursor = sqLiteDatabase.query("VmsServerUsage", null, null, null, null, null, null);

            if(cursor != null)
            {
                while (cursor.moveToNext())
                {
                    int columnIdx = cursor.getColumnIndex("Key");
                    int columnIdx2 = cursor.getColumnIndex("Value");

                    if ((columnIdx >= 0) && (columnIdx2 >= 0))
                    {
                        String keyStr = cursor.getString(columnIdx);
                        // getLong is boxed into a Long here; how a NULL Value column is returned
                        // depends on the cursor implementation.
                        Long value = cursor.getLong(columnIdx2);
                        ServerUsageKey serverUsageKey = ServerUsageKey.create(keyStr);

                        if (serverUsageKey != null)
                        {
                            if (ret == null)
                            {
                                // As with the config map, null is returned when no recognised
                                // usage key was found.
                                ret = new HashMap<ServerUsageKey, Long>();
                            }

                            ret.put(serverUsageKey, value);
                        }
                        else
                        {
                            Logger.getInstance().warn("DbAndroidImpl::getVoicemailServerUsageInternal: Key found invalid: " + keyStr);
                        }
                    }
                    else
                    {
                        Logger.getInstance().error("DbAndroidImpl::getVoicemailServerUsageInternal: Got invalid column index:");
                    }
                }
            }
            else
            {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailServerUsageInternal: Got null cursor:");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailServerUsageInternal: Exception caught: " + ex.getMessage(), ex);
            // Any exception throws away usages read so far and the method returns null.
            ret = null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        Logger.getInstance().debug("DbAndroidImpl::getVoicemailServerUsageInternal: ret = " +
                                   VisualVoicemailUtils.getInstance().toServerUsageKeyConcatStr(ret));
        return ret;
    }

    /**
     * Maps the cursor's current row to a VzAttachment, or returns null if any expected column is
     * absent. The cursor is not moved or closed here.
     */
    private VzAttachment getVzAttachmentInternal(android.database.Cursor cursor)
    {
        VzAttachment ret = null;

        Logger.getInstance().debug("DbAndroidImpl::getVzAttachmentInternal:");

        int columnIdx = cursor.getColumnIndex("Id");
        int columnIdx2 = cursor.getColumnIndex("Path");
        int columnIdx3 = cursor.getColumnIndex("Filename");
        int columnIdx4 = cursor.getColumnIndex("ContentType");
        int columnIdx5 = cursor.getColumnIndex("Size");
        int columnIdx6 = cursor.getColumnIndex("ContentId");

        // All six columns must be present; one missing column causes the whole row to map to null.
        if ((columnIdx >= 0) && (columnIdx2 >= 0) && (columnIdx3 >= 0) && (columnIdx4 >= 0) && (columnIdx5 >= 0) && (columnIdx6 >= 0))
        {
            String id = cursor.getString(columnIdx);
            String path = cursor.getString(columnIdx2);
            String filename = cursor.getString(columnIdx3);
            String contentType = cursor.getString(columnIdx4);
            long size = cursor.getLong(columnIdx5);
            String contentId = cursor.getString(columnIdx6);

            ret = new VzAttachment();


            // API ret data
            ret.setId(id);


            // Internal-only data
            ret.setId(id);
            ret.setPath(path);
            ret.setFilename(filename);
            ret.setContentType(contentType);
            ret.setSize(size);
            ret.setContentId(contentId);
        }
        else
        {
            Logger.getInstance().error("DbAndroidImpl::getVzAttachmentInternal: Got invalid column index:");
        }

        Logger.getInstance().debug("DbAndroidImpl::getVzAttachmentInternal: ret = " +
                                   ((ret != null)?(ret.toDebugString()):(null)));
        return ret;
    }

    /**
     * Maps the cursor's current row to a VzGreeting, or returns null if any of the eight expected
     * columns is absent.
     */
    private VzGreeting getVzGreetingInternal(android.database.Cursor cursor)
    {
        VzGreeting ret = null;

        Logger.getInstance().debug("DbAndroidImpl::getVzGreetingInternal:");

        int columnIdx = cursor.getColumnIndex("Id");
        int columnIdx2 = cursor.getColumnIndex("Type");
        int columnIdx3 = cursor.getColumnIndex("InitialTimeMillis");
        int columnIdx4 = cursor.getColumnIndex("UpdateTimeMillis");
        int columnIdx5 = cursor.getColumnIndex("DurationSecs");
        int columnIdx6 = cursor.getColumnIndex("ActiveFlag");
        int columnIdx7 = cursor.getColumnIndex("AttachmentId");
        int columnIdx8 = cursor.getColumnIndex("Uid");

        if ((columnIdx >= 0) && (columnIdx2 >= 0) && (columnIdx3 >= 0) && (columnIdx4 >= 0) &&
                (columnIdx5 >= 0) && (columnIdx6 >= 0) && (columnIdx7 >= 0) && (columnIdx8 >= 0))
        {
            String id = cursor.getString(columnIdx);
            String typeStr = cursor.getString(columnIdx2);
            long initialTimeMillis = cursor.getLong(columnIdx3);
            long updateTimeMillis = cursor.getLong(columnIdx4);
            int durationSecs = cursor.getInt(columnIdx5);
            // Only the stored integer 1 counts as active; 0, any other value, or NULL read as 0
            // all give false.
            boolean activeFlag = cursor.getInt(columnIdx6) == 1;
            String attachmentId = cursor.getString(columnIdx7);
            long uid = cursor.getLong(columnIdx8);

            // Type strings that GreetingType.create does not recognise become UNKNOWN instead of
            // null, so callers always see a non-null type.
            GreetingType type = GreetingType.create(typeStr);
            if(type == null)
            {
                type = GreetingType.UNKNOWN;
            }

            ret = new VzGreeting();


            // API ret data
            ret.setId(id);
            ret.setType(type);
            ret.setInitialTimeMillis(initialTimeMillis);
            ret.setUpdateTimeMillis(updateTimeMillis);
            ret.setDurationSecs(durationSecs);
            ret.setActiveFlag(activeFlag);
            ret.setAttachmentId(attachmentId);


            // Internal-only data
            ret.setUid(uid);
        }
        else
        {
            Logger.getInstance().error("DbAndroidImpl::getVzGreetingInternal: Got invalid column index:");
        }

        Logger.getInstance().debug("DbAndroidImpl::getVzGreetingInternal: ret = " +
                                   ((ret != null)?(ret.toDebugStringInternal()):(null)));
        return ret;
    }

    /**
     * Maps the cursor's current row to a VzVoicemail, or returns null if any of the fifteen
     * expected columns is absent. This is shared by the single and range lookups.
     */
    private VzVoicemail getVzVoicemailInternal(android.database.Cursor cursor)
    {
        VzVoicemail ret = null;

        Logger.getInstance().debug("DbAndroidImpl::getVzVoicemailInternal:");

        int columnIdx = cursor.getColumnIndex("Id");
        int columnIdx2 = cursor.getColumnIndex("FromEndpoint");
        int columnIdx3 = cursor.getColumnIndex("ToEndpoint");
        int columnIdx4 = cursor.getColumnIndex("InitialTimeMillis");
        int columnIdx5 = cursor.getColumnIndex("UpdateTimeMillis");
        int columnIdx6 = cursor.getColumnIndex("DurationSecs");
        int columnIdx7 = cursor.getColumnIndex("Priority");
        int columnIdx8 = cursor.getColumnIndex("Sensitivity");
        int columnIdx9 = cursor.getColumnIndex("UnseenFlag");
        int columnIdx10 = cursor.getColumnIndex("AttachmentId");
        int columnIdx11 = cursor.getColumnIndex("TranscriptionState");
        int columnIdx12 = cursor.getColumnIndex("TranscriptionResult");
        int columnIdx13 = cursor.getColumnIndex("TranscriptionText");
        int columnIdx14 = cursor.getColumnIndex("Uid");
        int columnIdx15 = cursor.getColumnIndex("OriginalUid");

        if ((columnIdx >= 0) && (columnIdx2 >= 0) && (columnIdx3 >= 0) && (columnIdx4 >= 0) &&
                (columnIdx5 >= 0) && (columnIdx6 >= 0) && (columnIdx7 >= 0) && (columnIdx8 >= 0) &&
                (columnIdx9 >= 0) && (columnIdx10 >= 0) && (columnIdx11 >= 0) && (columnIdx12 >= 0) &&
                (columnIdx13 >= 0) && (columnIdx14 >= 0) && (columnIdx15 >= 0))
        {
            String id = cursor.getString(columnIdx);
            String fromEndpoint = cursor.getString(columnIdx2);
            String toEndpoint = cursor.getString(columnIdx3);
            long initialTimeMillis = cursor.getLong(columnIdx4);
            long updateTimeMillis = cursor.getLong(columnIdx5);
            int durationSecs = cursor.getInt(columnIdx6);
            String priorityStr = cursor.getString(columnIdx7);
            String sensitivityStr = cursor.getString(columnIdx8);
            // Only the stored integer 1 marks the message unseen; any other value reads as seen.
            boolean unseenFlag = cursor.getInt(columnIdx9) == 1;
            String attachmentId = cursor.getString(columnIdx10);
            String transcriptionStateStr = cursor.getString(columnIdx11);
            String transcriptionResultStr = cursor.getString(columnIdx12);
            String transcriptionText = cursor.getString(columnIdx13);
            // Uid and OriginalUid are internal-only fields and are set after the API fields, as in
            // the greeting mapper.
            long uid = cursor.getLong(columnIdx14);
            long originalUid = cursor.getLong(columnIdx15);

            // Each enum column falls back to UNKNOWN when its stored string is not recognised, so
            // none of these four fields is ever null on the result.
            VoicemailPriority priority = VoicemailPriority.create(priorityStr);
            if(priority == null)
            {
                priority = VoicemailPriority.UNKNOWN;
            }

            VoicemailSensitivity sensitivity = VoicemailSensitivity.create(sensitivityStr);
            if(sensitivity == null)
            {
                sensitivity = VoicemailSensitivity.UNKNOWN;
            }

            TranscriptionState transcriptionState = TranscriptionState.create(transcriptionStateStr);
            if(transcriptionState == null)
            {
                transcriptionState = TranscriptionState.UNKNOWN;
            }

            TranscriptionResult transcriptionResult = TranscriptionResult.create(transcriptionResultStr);
            if(transcriptionResult == null)
            {
                transcriptionResult = TranscriptionResult.UNKNOWN;
            }

            ret = new VzVoicemail();


            // API ret data
            ret.setId(id);
            ret.setFromEndpoint(fromEndpoint);
            ret.setToEndpoint(toEndpoint);
            ret.setInitialTimeMillis(initialTimeMillis);
            ret.setUpdateTimeMillis(updateTimeMillis);
            ret.setDurationSecs(durationSecs);
            ret.setPriority(priority);
            ret.setSensitivity(sensitivity);
            ret.setUnseenFlag(unseenFlag);
            ret.setAttachmentId(attachmentId);
            ret.setTranscriptionState(transcriptionState);
            ret.setTranscriptionResult(transcriptionResult);
            ret.setTranscriptionText(transcriptionText);


            // Internal-only data
            ret.setUid(uid);
            ret.setOriginalUid(originalUid);
        }
        else
        {
            Logger.getInstance().error("DbAndroidImpl::getVzVoicemailInternal: Got invalid column index:");
        }

        Logger.getInstance().debug("DbAndroidImpl::getVzVoicemailInternal: ret = " +
                                   ((ret != null)?(ret.toDebugStringInternal()):(null)));
        return ret;
    }
}
