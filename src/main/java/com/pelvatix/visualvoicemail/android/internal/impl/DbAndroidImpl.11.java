package com.pelvatix.visualvoicemail.android.internal.impl;

import android.content.ContentValues;
import android.content.Context;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.enums.StatusProvisioningStatus;
import com.pelvatix.visualvoicemail.internal.enums.StatusReturnCode;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * DbAndroidImpl class
 *
 */
public class DbAndroidImpl implements IVzVisualVoicemailDb
{
    /**
     * DbAndroidHelper class
     */
    private static class DbAndroidHelper extends SQLiteOpenHelper
    {
        /**
         * Schema for a fresh install. It already holds the Uid and OriginalUid columns that
         * onUpgrade adds to older databases, so the two paths must stay in step when a column
         * changes.
         */
        private static final String DbCreateVzVoicemailSql =
            "CREATE TABLE IF NOT EXISTS VzVoicemail (Id VARCHAR(32) PRIMARY KEY, FromEndpoint VARCHAR(255) NOT NULL, ToEndpoint VARCHAR(255) NOT NULL, InitialTimeMillis BIGINT(20) NOT NULL, UpdateTimeMillis BIGINT(20) NOT NULL, DurationSecs INTEGER NOT NULL, Priority VARCHAR(16) NOT NULL, Sensitivity VARCHAR(16) NOT NULL, UnseenFlag TINYINT(1) NOT NULL, AttachmentId VARCHAR(32) NOT NULL, TranscriptionState VARCHAR(16) NOT NULL, TranscriptionResult VARCHAR(32) NOT NULL, TranscriptionText VARCHAR(4096) NOT NULL, Uid BIGINT(20) NOT NULL, OriginalUid BIGINT(20) NOT NULL)";

        /**
         * Includes Uid, which onUpgrade adds to databases older than version 3.
         */
        private static final String DbCreateVzGreetingSql =
            "CREATE TABLE IF NOT EXISTS VzGreeting (Id VARCHAR(32) PRIMARY KEY, Type VARCHAR(16) NOT NULL, InitialTimeMillis BIGINT(20) NOT NULL, UpdateTimeMillis BIGINT(20) NOT NULL, DurationSecs INTEGER NOT NULL, ActiveFlag TINYINT(1) NOT NULL, AttachmentId VARCHAR(32) NOT NULL, Uid BIGINT(20) NOT NULL)";

        private static final String DbCreateVzAttachmentSql =
            "CREATE TABLE IF NOT EXISTS VzAttachment (Id VARCHAR(32) PRIMARY KEY, Path VARCHAR(512) NOT NULL, Filename VARCHAR(128) NOT NULL, ContentType VARCHAR(128) NOT NULL, Size BIGINT(20) NOT NULL, ContentId VARCHAR(32) NOT NULL)";

        private static final String DbCreateStatusConfigSql =
            "CREATE TABLE IF NOT EXISTS StatusConfig (Key INTEGER PRIMARY KEY, ClientType VARCHAR(4) NOT NULL, EnvironmentType VARCHAR(16) NOT NULL, ProvisioningStatus VARCHAR(4) NOT NULL, ReturnCode VARCHAR(4) NOT NULL, DeviceType VARCHAR(4), Server VARCHAR(64), ImapPort INTEGER, ImapUser VARCHAR(64), ImapPassword VARCHAR(64), SmtpPort INTEGER, SmtpUser VARCHAR(64), SmtpPassword VARCHAR(64), Languages VARCHAR(64), GreetingLength INTEGER, VoiceSignatureLength INTEGER, CliDependentGreetingLength INTEGER, PasswordLengthMin INTEGER, PasswordLengthMax INTEGER, GatewayUrl VARCHAR(128))";

        /**
         * Only run from onUpgrade, and only for databases older than version 2; onCreate never
         * runs these, because the CREATE statements already contain the columns.
         */
        private static final String DATABASE_ALTER_VZVOICEMAIL_VSN1_1 =
            "ALTER TABLE VzVoicemail ADD COLUMN Uid BIGINT(20) DEFAULT 0 NOT NULL;"; // Add column to existing table (for VSN 2)

        private static final String DATABASE_ALTER_VZVOICEMAIL_VSN1_2 =
            "ALTER TABLE VzVoicemail ADD COLUMN OriginalUid BIGINT(20) DEFAULT 0 NOT NULL;"; // Add column to existing table (for VSN 2)

        private static final String DATABASE_ALTER_VZGREETING_VSN2_1 =
            "ALTER TABLE VzGreeting ADD COLUMN Uid BIGINT(20) DEFAULT 0 NOT NULL;"; // Add column to existing table (for VSN 3)

        private ClientType      clientType      = null;

        private EnvironmentType environmentType = null;

        private String          cryptoKey       = null;

        /**
         * DbAndroidHelper constructor
         *
         * @param context
         *
         * @param vvmName
         *
         * @param vvmVsn
         *
         * @param cryptoKey
         *
         * @param clientType
         *
         * @param environmentType
         */
        public DbAndroidHelper(Context context, String vvmName, int vvmVsn, String cryptoKey,
                ClientType clientType, EnvironmentType environmentType)
        {
            // No cursor factory is passed, so the default one is used. vvmVsn is the schema
            // version: onCreate runs when the database file is new, and onUpgrade runs when the
            // stored version is lower than this value.
            super(context, vvmName, null, vvmVsn);

            this.clientType = clientType;
            this.environmentType = environmentType;
            this.cryptoKey = cryptoKey;
        }

        /**
         * addDefaultPhoneNumberGreeting method
         *
         * @param db
         */
        public void addDefaultPhoneNumberGreeting(SQLiteDatabase db)
        {
            Cursor cursor = null;

            Logger.getInstance().logStartup(LogLevel.INFO,
                    "DbAndroidImpl::addDefaultPhoneNumberGreeting:", System.currentTimeMillis());

            try
            {
                // Only whether any PHONENUMBER row exists is checked, so a second call does not
                // insert a duplicate default greeting.
                cursor = db.query("VzGreeting", null, "Type LIKE ?", new String[]
                { GreetingType.PHONENUMBER.getValue() }, null, null, null);

                if (cursor != null)
                {
                    if (!cursor.moveToNext())
                    {
                        long currentTimeMillis = System.currentTimeMillis();

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Id", VisualVoicemailUtils.getInstance()
                                .generateUniqueGreetingId(currentTimeMillis));
                        contentValues.put("Type", GreetingType.PHONENUMBER.getValue());
                        contentValues.put("InitialTimeMillis", currentTimeMillis);
                        contentValues.put("UpdateTimeMillis", currentTimeMillis);
                        contentValues.put("DurationSecs", 0);
                        // ContentValues stores a Boolean; for the TINYINT ActiveFlag column it
                        // ends up as 1.
                        contentValues.put("ActiveFlag", true);
                        // AttachmentId is NOT NULL, so a greeting with no recording gets an empty
                        // string instead of null.
                        contentValues.put("AttachmentId", "");
                        contentValues.put("Uid", 0);

                        // insert returns -1 on failure instead of throwing, so the check below is
                        // the only place a failed insert shows up.
                        long newRowId = db.insert("VzGreeting", null, contentValues);

                        Logger.getInstance()
                                .debug("DbAndroidImpl::addDefaultPhoneNumberGreeting: newRowId = "
                                        + newRowId);

                        if (newRowId < 0)
                        {
                            Logger.getInstance()
                                    .logStartup(
                                            LogLevel.ERROR,
                                            "DbAndroidImpl::addDefaultPhoneNumberGreeting: Default phonenumber greeting record not created",
                                            System.currentTimeMillis());
                        }
                    }
                    else
                    {
                        Logger.getInstance()
                                .logStartup(
                                        LogLevel.DEBUG,
                                        "DbAndroidImpl::addDefaultPhoneNumberGreeting: Already have a default phonenumber greeting row:",
                                        System.currentTimeMillis());
                    }
                }
                else
                {
                    Logger.getInstance().logStartup(LogLevel.ERROR,
                            "DbAndroidImpl::addDefaultPhoneNumberGreeting: Got null cursor:",
                            System.currentTimeMillis());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                Logger.getInstance().logStartup(
                        LogLevel.ERROR,
                        "DbAndroidImpl::addDefaultPhoneNumberGreeting: Exception caught: "
                                + e.getMessage(), System.currentTimeMillis(), e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }

        /**
         * addDefaultStatusConfig method
         *
         * @param db
         */
        public void addDefaultStatusConfig(SQLiteDatabase db)
        {
            Cursor cursor = null;

            Logger.getInstance().logStartup(LogLevel.INFO,
                    "DbAndroidImpl::addDefaultStatusConfig:", System.currentTimeMillis());

            try
            {
                // StatusConfig is kept as a single row under Key 0; the default is written only
                // when that row is missing, so existing settings are never overwritten.
                String whereClause = "Key = ?";
                String[] whereArgs =
                { Integer.toString(0) };

                cursor = db.query("StatusConfig", null, whereClause, whereArgs, null, null, null);

                if (cursor != null)
                {
                    if (!cursor.moveToNext())
                    {
                        ContentValues statusConfigContentValues = new ContentValues();
                        statusConfigContentValues.put("Key", 0);
                        // A null clientType or environmentType passed to the constructor falls
                        // back to TEST.
                        statusConfigContentValues.put("ClientType",
                                clientType != null ? clientType.getValue() : ClientType.TEST.getValue());
                        statusConfigContentValues.put("EnvironmentType",
                                environmentType != null ? environmentType.getValue() : EnvironmentType.TEST.getValue());
                        statusConfigContentValues.put("ProvisioningStatus",
                                StatusProvisioningStatus.UNKNOWN.getValue());
                        // The row starts as UNKNOWN with SYSTEM_ERROR, so it reads as not
                        // provisioned until real values replace it. The nullable columns such as
                        // Server and the ports stay null.
                        statusConfigContentValues.put("ReturnCode", StatusReturnCode.SYSTEM_ERROR.getValue());

                        long newRowId = db.insert("StatusConfig", null, statusConfigContentValues);

                        Logger.getInstance().debug(
                                "DbAndroidImpl::addDefaultStatusConfig: newRowId = " + newRowId);

                        if (newRowId < 0)
                        {
                            Logger.getInstance().logStartup(
                                    LogLevel.ERROR,
                                    "DbAndroidImpl::addDefaultStatusConfig: Default StatusConfig record not created",
                                    System.currentTimeMillis());
                        }
                    }
                    else
                    {
                        Logger.getInstance().logStartup(
                                LogLevel.DEBUG,
                                "DbAndroidImpl::addDefaultStatusConfig: Already have a status config row:",
                                System.currentTimeMillis());
                    }
                }
                else
                {
                    Logger.getInstance().logStartup(LogLevel.ERROR,
                            "DbAndroidImpl::addDefaultStatusConfig: Got null cursor:",
                            System.currentTimeMillis());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                Logger.getInstance().logStartup(
                        LogLevel.ERROR,
                        "DbAndroidImpl::addDefaultStatusConfig: Exception caught: "
                                + e.getMessage(), System.currentTimeMillis(), e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }

        /**
         * getReadableDatabase method
         *
         * @return SQLiteDatabase
         */
        public synchronized SQLiteDatabase getReadableDatabase()
        {
            // Both accessors are overridden to always pass cryptoKey, so callers using the plain
            // no-argument form still open the encrypted database with the same key.
            return super.getReadableDatabase(cryptoKey);
        }

        /**
         * getWritableDatabase method
         *
         * @return SQLiteDatabase
         */
        public synchronized SQLiteDatabase getWritableDatabase()
        {
            return super.getWritableDatabase(cryptoKey);
        }

        /**
         * onCreate method
         *
         * @param db
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Only the tables are created here; the default greeting and StatusConfig rows are
            // added by the separate addDefault methods.
            Logger.getInstance().logStartup(LogLevel.INFO, "DbAndroidImpl::onCreate:",
                    System.currentTimeMillis());

            // Create DB tables ...

            db.execSQL(DbCreateVzVoicemailSql);

            db.execSQL(DbCreateVzGreetingSql);

            db.execSQL(DbCreateVzAttachmentSql);

            db.execSQL(DbCreateStatusConfigSql);
        }

        /**
         * onUpgrade method
         *
         * @param db
         *
         * @param oldVersion
         *
         * @param newVersion
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Logger.getInstance().logStartup(
                    LogLevel.INFO,
                    "DbAndroidImpl::onUpgrade: oldVersion = " + oldVersion + ", newVersion = "
                            + newVersion, System.currentTimeMillis());

            // Upgrade steps are cumulative and not exclusive: a database at version 1 runs both
            // blocks, one at version 2 runs only the greeting change. A new schema version needs
            // its own "oldVersion < N" block appended after these, in ascending order, so older
            // databases replay every step they missed.
            if (oldVersion < 2)
            {
                Logger.getInstance().logStartup(LogLevel.INFO,
                        "DbAndroidImpl::onUpgrade: upgrading to version 2", System.currentTimeMillis());

                // ALTER TABLE ADD COLUMN with NOT NULL needs a DEFAULT so existing rows get a
                // value; here rows created before version 2 end up with Uid and OriginalUid of 0.
                db.execSQL(DATABASE_ALTER_VZVOICEMAIL_VSN1_1);

                db.execSQL(DATABASE_ALTER_VZVOICEMAIL_VSN1_2);
            }

            if (oldVersion < 3)
            {
                Logger.getInstance().logStartup(LogLevel.INFO,
                        "DbAndroidImpl::onUpgrade: upgrading to version 3", System.currentTimeMillis());

                // Existing greeting rows get Uid 0, the same value addDefaultPhoneNumberGreeting
                // writes for a fresh default greeting.
                db.execSQL(DATABASE_ALTER_VZGREETING_VSN2_1);
            }
        }
    }

    private Context   context = null;
}
