/*
 * getReadableDatabase always opens for writing, just as getWritableDatabase does. It has none of
 * SQLCipher's fallback to a read-only open when the writable open fails.
 */
package standin.sqlcipher;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper over ShadowSQLCipherDatabase: opens (creating it
 * when needed) the helper's database file and runs the helper's onCreate or onUpgrade when its
 * version differs, as the library does. The password is not used.
 */
@Implements(className = "net.sqlcipher.database.SQLiteOpenHelper", isInAndroidSdk = false)
public class ShadowSQLCipherOpenHelper {

    @RealObject
    private SQLiteOpenHelper realHelper;

    private SQLiteDatabase database;

    @Implementation
    protected synchronized SQLiteDatabase getWritableDatabase(String password) {
        return open();
    }

    @Implementation
    protected synchronized SQLiteDatabase getReadableDatabase(String password) {
        return open();
    }

    @Implementation
    protected synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }

    private SQLiteDatabase open() {
        if (database != null && database.isOpen()) {
            return database;
        }
        String name = ReflectionHelpers.getField(realHelper, "mName");
        int newVersion = ReflectionHelpers.getField(realHelper, "mNewVersion");
        Context context = ReflectionHelpers.getField(realHelper, "mContext");
        String path = name.startsWith("/") ? name : context.getDatabasePath(name).getPath();
        SQLiteDatabase db = ShadowSQLCipherDatabase.create(path, SQLiteDatabase.CREATE_IF_NECESSARY);
        int version = db.getVersion();
        if (version != newVersion) {
            db.beginTransaction();
            try {
                if (version == 0) {
                    realHelper.onCreate(db);
                } else if (version < newVersion) {
                    realHelper.onUpgrade(db, version, newVersion);
                } else {
                    realHelper.onDowngrade(db, version, newVersion);
                }
                db.setVersion(newVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        realHelper.onOpen(db);
        database = db;
        return db;
    }
}
