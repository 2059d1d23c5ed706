/*
 * Every call goes to an Android database held for each object. Queries therefore return
 * CipherCursor wrappers over Android cursors, not SQLCipher's own cursor class, and any
 * CursorFactory passed in is ignored.
 */
package standin.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.DatabaseErrorHandler;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for SQLCipher's native library (libsqlcipher), which does not load on the host JVM:
 * each net.sqlcipher SQLiteDatabase is an Android SQLite database (Robolectric's), so the SQL the
 * code runs is really executed and stored in the file. There is no encryption: the key is taken
 * and not used, and the SQLCipher-only statements (PRAGMA key, sqlcipher_export) do nothing.
 * Used with instrumentedPackages "net.sqlcipher".
 */
@Implements(className = "net.sqlcipher.database.SQLiteDatabase", isInAndroidSdk = false)
public class ShadowSQLCipherDatabase {

    private android.database.sqlite.SQLiteDatabase delegate;

    /** A database object over the file at path, opened with Android's flags (same values). */
    static SQLiteDatabase create(String path, int flags) {
        SQLiteDatabase db = ReflectionHelpers.callConstructor(SQLiteDatabase.class,
                ClassParameter.from(String.class, path),
                ClassParameter.from(SQLiteDatabase.CursorFactory.class, null),
                ClassParameter.from(int.class, flags),
                ClassParameter.from(DatabaseErrorHandler.class, null));
        ShadowSQLCipherDatabase shadow = Shadow.extract(db);
        shadow.delegate = android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags);
        return db;
    }

    @Implementation
    protected void __constructor__(String path, SQLiteDatabase.CursorFactory factory, int flags, DatabaseErrorHandler errorHandler) {
    }

    /**
     * Loads nothing. SQLCipher's loadLibs loads its native library, but no native code runs here.
     */
    @Implementation
    protected static void loadLibs(Context context) {
    }

    @Implementation
    protected static void loadLibs(Context context, SQLiteDatabase.LibraryLoader loader) {
    }

    @Implementation
    protected static SQLiteDatabase openOrCreateDatabase(String path, String password, SQLiteDatabase.CursorFactory factory,
            SQLiteDatabaseHook hook) {
        SQLiteDatabase db = create(path, SQLiteDatabase.CREATE_IF_NECESSARY);
        // preKey and postKey run back to back on an already open database, with no key step
        // between them. SQLCipher runs them around applying the key.
        if (hook != null) {
            hook.preKey(db);
            hook.postKey(db);
        }
        return db;
    }

    @Implementation
    protected static SQLiteDatabase openDatabase(String path, String password, SQLiteDatabase.CursorFactory factory, int flags) {
        return create(path, flags);
    }

    @Implementation
    protected static SQLiteDatabase openOrCreateDatabase(String path, String password, SQLiteDatabase.CursorFactory factory) {
        return create(path, SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    @Implementation
    protected void execSQL(String sql) {
        if (!isCipherStatement(sql)) {
            delegate.execSQL(sql);
        }
    }

    @Implementation
    protected void execSQL(String sql, Object[] bindArgs) {
        if (!isCipherStatement(sql)) {
            delegate.execSQL(sql, bindArgs);
        }
    }

    @Implementation
    protected void rawExecSQL(String sql) {
        execSQL(sql);
    }

    @Implementation
    protected net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CipherCursor(delegate.rawQuery(sql, selectionArgs));
    }

    @Implementation
    protected net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                         String groupBy, String having, String orderBy) {
        return new CipherCursor(delegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    @Implementation
    protected net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                         String groupBy, String having, String orderBy, String limit) {
        return new CipherCursor(delegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    @Implementation
    protected long insert(String table, String nullColumnHack, ContentValues values) {
        return delegate.insert(table, nullColumnHack, values);
    }

    @Implementation
    protected long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return delegate.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    @Implementation
    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return delegate.update(table, values, whereClause, whereArgs);
    }

    @Implementation
    protected int delete(String table, String whereClause, String[] whereArgs) {
        return delegate.delete(table, whereClause, whereArgs);
    }

    @Implementation
    protected void beginTransaction() {
        delegate.beginTransaction();
    }

    @Implementation
    protected void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    @Implementation
    protected void endTransaction() {
        delegate.endTransaction();
    }

    @Implementation
    protected boolean inTransaction() {
        return delegate.inTransaction();
    }

    @Implementation
    protected int getVersion() {
        return delegate.getVersion();
    }

    @Implementation
    protected void setVersion(int version) {
        delegate.setVersion(version);
    }

    @Implementation
    protected boolean isOpen() {
        return delegate.isOpen();
    }

    @Implementation
    protected String getPath() {
        return delegate.getPath();
    }

    @Implementation
    protected void close() {
        delegate.close();
    }

    /** Key handling and export exist only in SQLCipher. */
    private static boolean isCipherStatement(String sql) {
        String s = sql.trim().toUpperCase(java.util.Locale.ROOT);
        // An ATTACH statement carrying KEY is dropped as well. Unlike SQLCipher, no second
        // database is attached, and later statements naming that schema go to the Android database
        // without it.
        return s.startsWith("PRAGMA KEY") || s.startsWith("PRAGMA REKEY") || s.startsWith("PRAGMA CIPHER")
                || s.contains("SQLCIPHER_EXPORT") || (s.startsWith("ATTACH DATABASE") && s.contains(" KEY "))
                || s.startsWith("DETACH DATABASE ENCRYPTED");
    }

    /** An Android cursor seen as SQLCipher's. */
    static class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
