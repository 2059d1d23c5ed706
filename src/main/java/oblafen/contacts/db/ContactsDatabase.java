/*
 * An SQLCipher-encrypted open helper for the single custom contacts table. The constructor runs a
 * fixed sequence: load the native libraries through ReLinker, fetch the password, move any
 * plain-text database into the encrypted file, migrate the SQLCipher format, then open one
 * writable handle and cache it. The order matters because SQLCipher calls need the libraries, and
 * the open must see the migrated file. onCreate builds the full current schema and onUpgrade adds
 * columns step by step. getDatabase hands out the cached handle, which stays null if any init step
 * threw.
 */
package oblafen.contacts.db;

import com.getkeepsafe.relinker.ReLinker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.utils.Log;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import oblafen.settings.PreferencesController;
import oblafen.utils.DatabaseUtils;

public class ContactsDatabase extends SQLiteOpenHelper
{

	private static final String			TAG			= "ContactsDatabase";

	public static final String			AUTHORITY	= FlavorConfig.getContactsContentProviderAuthority();

	public static final Uri	CONTENT_URI	= Uri.parse("content://" + AUTHORITY + "/" + ContactsDatabase.TABLE_NAME);

	private static final String			DATABASE_NAME_PLAIN_TEXT = "com.meldevo.oblafen.contacts.custom.db";
	private static final String			DATABASE_NAME = "com.meldevo.oblafen.contacts.custom.encrypted.db";

	public static final String CONTACT_ID = "_id";

	/**
	 * This is the name of the main table containing contact information
	 */
	protected static final String		TABLE_NAME	= "CUSTOM_CONTACTS_TABLE";

	
	/**
	 * Raising this triggers onUpgrade on existing installs, so each bump needs a matching
	 * "oldVersion <" step there, and any new column must also go into createContactsTable.
	 */
	private static final int			DATABASE_VERSION	= 8;
	
	public static final String  MIME_TYPE = "mime_type";
	public static final String DISPLAY_NAME = "display_name";
	public static final String  PREFIX = "prefix";
	public static final String  FIRST_NAME = "first_name";
	public static final String  MIDDLE_NAME = "middle_name";
	public static final String  LAST_NAME = "last_name";
	public static final String  SUFFIX = "suffix";
	public static final String PHOTO_ID = "photo_id";
	public static final String NUMBER = "number";
	public static final String NUMBER_TYPE = "number_type";
	public static final String NUMBER_LABEL = "number_label";
	public static final String NORMALIZED_NUMBER = "normalized_number";
	public static final String PRIMARY_NUMBER = "primary_number";
	public static final String STARRED = "starred";
	public static final String EMAIL = "email";
	public static final String EMAIL_TYPE = "email_type";
	public static final String EMAIL_LABEL = "email_label";
	public static final String SIP_ADDRESS = "sip_address";
	/**
	 * Both address columns stay in the schema: the older "address" one and "address2", which
	 * version 7 added and ADDRESS now names.
	 */
	public static final String OLD_ADDRESS = "address";
	public static final String ADDRESS = "address2";
	public static final String ADDRESS_TYPE = "address_type";
	public static final String ADDRESS_LABEL = "address_label";
	public static final String EVENT_START_DATE = "event_start_date";
	public static final String EVENT_TYPE = "event_type";
	public static final String ORGANIZATION = "organization";
	public static final String ORGANIZATION_ROLE = "organization_role";
	public static final String WEBSITE = "website";
	public static final String PHOTO_THUMBNAIL = "photo_thumbnail";
	public static final String PHOTO_FILE_URI = "photo_file_uri";
	public static final String HEADER_TYPE = "header_type";
	public static final String LAST_UPDATED = "last_updated";
	public static final String NOTE = "NOTE";

	private String pwd;
	private Context context;

	/**
	 * The one writable handle opened in the constructor and shared by all callers through
	 * getDatabase. It is closed only in finalize.
	 */
	private SQLiteDatabase database;

	ContactsDatabase(Context context)
	{

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.add(TAG, ": <init>");
		this.context = context;

		try
		{
			SQLiteDatabase.loadLibs(context, libNames -> {
				for (String libName : libNames) {
					ReLinker.loadLibrary(context, libName);
				}
			});
			pwd = DatabaseUtils.getDbPassword(context);
			DatabaseUtils.migrateDatabase(context, DATABASE_NAME_PLAIN_TEXT, DATABASE_NAME, pwd);
			DatabaseUtils.migrateSQLCipher(context, DATABASE_NAME, pwd);
			// Opening here runs onCreate or onUpgrade right away, inside the constructor's try, so
			// schema errors are logged rather than thrown to the caller.
			database = getWritableDatabaseInternal();
		}
		catch (Exception e)
		{
			Log.addLog("ContactsDatabase: SQLiteDatabase Init exception");
			Log.printStackTrace(e);
		}
	}

	/**
	 * IF NOT EXISTS makes this safe to run on an existing table. The column list is the full
	 * version-8 schema, so a fresh install never runs onUpgrade. _id is a plain INTEGER column
	 * with no PRIMARY KEY or UNIQUE constraint, so the schema itself allows repeated ids. SQL
	 * errors are logged, not thrown.
	 */
	private void createContactsTable(SQLiteDatabase db)
	{
		StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		builder.append(TABLE_NAME);
		builder.append(" (");
		builder.append(CONTACT_ID + " INTEGER,");
		builder.append(MIME_TYPE + " TEXT,");
		builder.append(DISPLAY_NAME + " TEXT,");
		builder.append(PREFIX + " TEXT,");
		builder.append(FIRST_NAME + " TEXT,");
		builder.append(MIDDLE_NAME + " TEXT,");
		builder.append(LAST_NAME + " TEXT,");
		builder.append(SUFFIX + " TEXT,");
		builder.append(PHOTO_ID + " INTEGER,");
		builder.append(NUMBER + " TEXT,");
		builder.append(NUMBER_TYPE + " INTEGER,");
		builder.append(NUMBER_LABEL + " TEXT,");
		builder.append(NORMALIZED_NUMBER + " TEXT,");
		builder.append(PRIMARY_NUMBER + " INTEGER,");
		builder.append(STARRED + " INTEGER,");
		builder.append(EMAIL + " TEXT,");
		builder.append(EMAIL_TYPE + " INTEGER,");
		builder.append(EMAIL_LABEL + " TEXT,");
		builder.append(SIP_ADDRESS + " TEXT,");
		builder.append(OLD_ADDRESS + " TEXT,");
		builder.append(ADDRESS + " TEXT,");
		builder.append(ADDRESS_TYPE + " INTEGER,");
		builder.append(ADDRESS_LABEL + " TEXT,");
		builder.append(EVENT_START_DATE + " TEXT,");
		builder.append(EVENT_TYPE + " INTEGER,");
		builder.append(ORGANIZATION + " TEXT,");
		builder.append(ORGANIZATION_ROLE + " TEXT,");
		builder.append(WEBSITE + " TEXT,");
		builder.append(PHOTO_THUMBNAIL + " BLOB,");
		builder.append(PHOTO_FILE_URI + " TEXT,");
		builder.append(HEADER_TYPE + " INTEGER,");
		builder.append(LAST_UPDATED + " INTEGER,");
		builder.append(NOTE + " TEXT");
		builder.append(");");
		try {
			db.execSQL(builder.toString());
		} catch (SQLException sqle) {
			Log.printStackTrace(sqle);
		}
	}

	/**
	 * Opens with the stored password first and times the call. If that throws, it tries once more
	 * with an empty password. An exception from that second attempt is not caught here; it reaches
	 * the constructor's catch and leaves database null.
	 */
	private SQLiteDatabase getWritableDatabaseInternal() {
		long start = System.currentTimeMillis();
		SQLiteDatabase database = null;
		try {
			Log.add(TAG, ": getWritableDatabaseInternal: open encrypted");
			database = this.getWritableDatabase(pwd);
		} catch (Exception e) {
			Log.printStackTrace(e);
			Log.add(TAG, ": getWritableDatabaseInternal: retry plain text");
			// Just in case we were not on encrypted db
			database = this.getWritableDatabase("");
		}
		long end = System.currentTimeMillis();
		Log.add(TAG, ": getWritableDatabaseInternal: performance=" + (end - start));
		return database;
	}
	/**
	 * Stores the next free contact id (highest existing _id + 1) in the preferences.
	 */
	private void migrateToPrimaryContactId(SQLiteDatabase db) {
		try {
			// Selects a single MAX(_id) column, so at most one row comes back. For example, a
			// largest id of 41 stores 42 under "LAST_CUSTOM_CONTACT_ID".
			Cursor cursor = db.query(TABLE_NAME, new String[] {"MAX(" + CONTACT_ID + ")"}, null, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int lastContactId = cursor.getInt(0);
						PreferencesController.setPreference(context, "LAST_CUSTOM_CONTACT_ID",
								lastContactId + 1);
					}
				} catch (Exception e) {
					Log.printStackTrace(e);
				} finally {
					// Closed in finally so the cursor is released even when reading the value or
					// writing the preference fails.
					cursor.close();
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		Log.add(TAG + ": finalize");
		if (database != null) {
			Log.add(TAG + ": finalize: closing database");
			database.close();
		}
		super.finalize();
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createContactsTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.addLog(TAG + ": onUpgrade: oldVersion=", oldVersion, ", newVersion=", newVersion);

		try {
			// The checks are separate ifs, not else-ifs, so the steps add up: from version 4 all
			// four run in order, and from version 6 only the address2 column and the id migration
			// run. They share one try, so an SQLException stops every later step.
			if (oldVersion < 5) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + LAST_UPDATED + " INTEGER;");
			}
			if (oldVersion < 6) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + NOTE + " TEXT;");
			}
			if (oldVersion < 7) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + ADDRESS + " TEXT;");
			}
			if (oldVersion < 8) {
				// Update primary contact id
				migrateToPrimaryContactId(db);
			}
		} catch (SQLException sqle) {
			Log.printStackTrace(sqle);
		}
	}

}
