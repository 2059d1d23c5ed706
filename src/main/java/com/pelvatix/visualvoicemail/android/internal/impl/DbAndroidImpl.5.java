package com.pelvatix.visualvoicemail.android.internal.impl;

import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implementation of {@link IVzVisualVoicemailDb}. 
 */
public class DbAndroidImpl implements IVzVisualVoicemailDb {
    /** 
     * Get the list of table names from the DB
     * 
     * @return the list of table names from the DB
     */
    private ArrayList<String> getTableNamesInternal(String aDbKey, SQLiteDatabase aSqlDb) {
        Logger.getInstance().logStartup(LogLevel.DEBUG,
                "DbAndroidImpl::getTableNamesInternal:",
                System.currentTimeMillis());
        Cursor cursor = null;
        
        ArrayList<String> ret = null;
        
        ArrayList<String> tableNames = null;
        String tableName = null;
        
        try {
            // Need to initialize encryption key before access
            aSqlDb.execSQL("PRAGMA KEY='" +aDbKey+"';");
            
            // The query takes no parameters, so no bind arguments are passed. Only rows of type
            // 'table' are listed, so indexes, views and triggers are left out.
            String sql = String.format("SELECT name FROM sqlite_master " +
                    "WHERE type='table';");

            cursor = aSqlDb.rawQuery(sql, null);
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    tableName = cursor.getString(0);
                    // The list is created only on the first row. An empty database, a null cursor
                    // or an early failure therefore all return null, never an empty list.
                    if(tableNames == null) {
                        tableNames = new ArrayList<String>();
                    }
                    tableNames.add(tableName);
                }
            } 
            else {
                Logger.getInstance().logStartup(LogLevel.DEBUG,
                        "DbAndroidImpl::getTableNamesInternal: Got null cursor:",
                        System.currentTimeMillis());
            }
            
        } 
        catch (Exception e) {
            Logger.getInstance().logStartup(LogLevel.ERROR,
                    "DbAndroidImpl::getTableNamesInternal: Exception caught: "+e.getMessage(),
                    System.currentTimeMillis(),
                    e);
        }
        finally {
            // Closing in finally releases the native cursor on every path, including after an
            // exception. Setting the variable to null guards against a second close.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // This runs in finally, so when an exception stops the loop partway, the caller still
            // gets the names read so far. It gets null if no row was read.
            ret = tableNames;
        }
        
        Logger.getInstance().logStartup(LogLevel.DEBUG,
                "DbAndroidImpl::getTableNamesInternal: ret = "+VisualVoicemailUtils.getInstance().toStringConcatStr(ret, ","),
                System.currentTimeMillis());                       
        return ret;
    }

    /**
     * Read total number of voicemail messages with the given unseen flag that are stored in the local Voicemail database. 
     * 
     * @return total number of voicemail messages with the given unseen flag that are stored in the local Voicemail database.
     */
    private Integer getUnseenVoicemailMessageCountInternal(boolean aUnseenFlag, SQLiteDatabase aSqlDb) {
        Logger.getInstance().debug("DbAndroidImpl::getUnseenVoicemailMessageCountInternal: unseenFlag = "+aUnseenFlag);
        Cursor cursor = null;
        // Null, not zero, signals that the count could not be read. Callers must tell the two
        // apart.
        Integer globalTotal = null;
        // SQLite has no boolean type, so the flag is stored as an integer. It is bound as "1" for
        // true and "0" for false.
        int unseenFlag = aUnseenFlag?1:0;
        try {
            String query = "SELECT COUNT(*) FROM VzVoicemail WHERE UnseenFlag = ?";
            cursor = aSqlDb.rawQuery(query,new String[] {String.valueOf(unseenFlag)});
            if(cursor != null) {
                // COUNT(*) always yields exactly one row. A null result therefore means the cursor
                // was null or the query threw, never that the table has zero matching rows.
                if(cursor.moveToNext()) {
                    globalTotal = cursor.getInt(0);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageCountInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getUnseenVoicemailMessageCountInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            // The cursor is closed on every path so its native resources are released even when
            // the query throws.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getUnseenVoicemailMessageCountInternal: ret = "+globalTotal);                       
        return globalTotal;
    }

    /**
     * Get the VzGreeting with provided {@link GreetingType aGreetingType}.
     * 
     * @param aGreetingType from desired VzGreeting record.
     * @return the VzGreeting with provided {@link GreetingType aGreetingType}.
     */
    private VzGreeting getVoicemailGreetingInternal(GreetingType aGreetingType, SQLiteDatabase aSqlDb) {
        VzGreeting ret = null;
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: greetingType = "+aGreetingType);
        
        Cursor cursor = null;
        try {
            // A null greeting type is matched as UNKNOWN rather than passed as a null bind
            // argument, so the lookup still runs a real comparison.
            String type = (aGreetingType == null ? GreetingType.UNKNOWN.getValue() : aGreetingType.getValue());

            // LIKE with no wildcard compares case-insensitively for ASCII letters, so stored types
            // that differ only in case still match. A '%' or '_' inside a type value would act as
            // a wildcard. Only the first matching row is returned.
            cursor = aSqlDb.query(
            		"VzGreeting", 
            		null, 
            		"Type LIKE ?", 
            		new String[] { type }, 
            		null, 
            		null, 
            		null);
            
            if(cursor != null) {
                // Only the first matching row is used. Any further greetings with the same type
                // are ignored.
                if(cursor.moveToNext()) {
                    ret = getVzGreetingInternal(cursor);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }            
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: ret = "+(ret != null ? ret.toDebugStringInternal() : (String)null));
        return ret;
    }    
    
   /**
    * Get the VzGreeting with provided greeting id.
    *
    * @param aGreetingId from desired VzGreeting record.
    * @return the VzGreeting with provided greeting id.
    */
    private VzGreeting getVoicemailGreetingInternal(String aGreetingId, SQLiteDatabase aSqlDb) {
        VzGreeting ret = null;
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: voicemailGreetingId = "+aGreetingId);
        
        Cursor cursor = null;
        try {
            // Only the first row with this Id is returned. A null id cannot be bound as a
            // selection argument, so the query fails and the method returns null.
            cursor = aSqlDb.query(
            		"VzGreeting", 
            		null, 
            		"Id = ?", 
            		new String[] {aGreetingId}, 
            		null, 
            		null, 
            		null);
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    ret = getVzGreetingInternal(cursor);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }            
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: ret = "+(ret != null ? ret.toDebugStringInternal() : (String)null));
        return ret;
    }
    
    /**
     * Get the VzGreeting with provided uid.
     * 
     * @param aUid from desired VzGreeting record.
     * @return the VzGreeting with provided uid.
     */
    private VzGreeting getVoicemailGreetingInternal(long aUid, SQLiteDatabase aSqlDb) {
        VzGreeting ret = null;
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: uid = "+aUid);
        
        Cursor cursor = null;
        try {
            // The uid is bound as text, for example 42 becomes "42". Only the first matching row
            // is returned.
            cursor = aSqlDb.query(
            		"VzGreeting", 
            		null, 
            		"Uid = ?", 
            		new String[] {aUid+""}, 
            		null, 
            		null, 
            		null);
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    ret = getVzGreetingInternal(cursor);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }            
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingInternal: ret = "+(ret != null ? ret.toDebugStringInternal() : (String)null));
        return ret;
    }

    /**
     * Get total number of VzGreetings that are stored in the local Voicemail database.
     * 
     * @return total number of VzGreetings that are stored in the local Voicemail database.
     */
    private Integer getVoicemailGreetingsCountInternal(SQLiteDatabase aSqlDb) {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingsCountInternal:");
        android.database.Cursor cursor = null;
        // Null, not zero, signals a failed read. An empty VzGreeting table gives 0.
        Integer globalTotal = null;
        try {
            String query = "SELECT COUNT(*) FROM VzGreeting";
            cursor = aSqlDb.rawQuery(query,null);
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    globalTotal = cursor.getInt(0);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageCountInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingsCountInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();                   
                cursor = null;
            }
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingsCountInternal: ret = "+globalTotal);                       
        return globalTotal;
    }

    /** 
     * Read the list of VzGreeting from Voicemail database
     * 
     * @return the list of VzGreeting from Voicemail database
     */
    private ArrayList<VzGreeting> getVoicemailGreetingsInternal(SQLiteDatabase aSqlDb) {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingsInternal:");
        
        ArrayList<VzGreeting> ret = null;
        android.database.Cursor cursor = null;
        try {
            cursor = aSqlDb.query("VzGreeting", 
            		null, 
            		null, 
            		null, 
            		null, 
            		null, 
            		null);
            if(cursor != null) {
                while(cursor.moveToNext()) {
                	VzGreeting greeting = getVzGreetingInternal(cursor);
                    // The list is created on the first row only. An empty table or a failed query
                    // returns null rather than an empty list. If a row fails to convert, the
                    // greetings read before it are still returned.
                    if(ret == null) {
                        ret = new ArrayList<VzGreeting>();
                    }
                    ret.add(greeting);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingsInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailGreetingsInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }            
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailGreetingsInternal: ret = "+VisualVoicemailUtils.getInstance().toGreetingConcatStr(ret, ","));                       
        return ret;
    }

    /**
     * Get total number of messages that are stored in the local Voicemail database.
     * 
     * @return total number of messages that are stored in the local Voicemail database.
     */
    private Integer getVoicemailMessageCountInternal(SQLiteDatabase aSqlDb) {
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageCountInternal:");
        android.database.Cursor cursor = null;
        // Null, not zero, signals a failed read. An empty VzVoicemail table gives 0.
        Integer globalTotal = null;
        try {
            String query = "SELECT COUNT(*) FROM VzVoicemail";
            cursor = aSqlDb.rawQuery(query,null);
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    globalTotal = cursor.getInt(0);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageCountInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageCountInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageCountInternal: ret = "+globalTotal);                       
        return globalTotal;
    }

    /** 
     * 
     * @param dbGetBySql selection clause, "Uid = ?" for uid lookup or the original uid clause
     * for original uid lookup
     * @param uid The UID to lookup
     * @return VzVoicemail from Voicemail DB matching the selection, or null
     */
    private VzVoicemail getVoicemailMessageInternal(String dbGetBySql, long uid, SQLiteDatabase aSqlDb) {
        VzVoicemail ret = null;
        // This log line calls equals on dbGetBySql, so a null selection throws here, before the
        // try block, and the exception reaches the caller. Any selection other than "Uid = ?" is
        // logged as OriginalUid.
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: dbGetBySql = "+(dbGetBySql.equals("Uid = ?")?"Uid":"OriginalUid")+", uid = "+uid);
        
        Cursor cursor = null;
        try {
            // The selection must contain exactly one '?' placeholder, because exactly one
            // argument, the uid as text, is bound to it.
            cursor = aSqlDb.query("VzVoicemail", 
            		null,
            		dbGetBySql, 
            		new String[] {uid+""}, 
            		null, 
            		null, 
            		null);
            if(cursor != null) {
                if(cursor.moveToNext()) {
                    ret = getVzVoicemailInternal(cursor);
                }
            } 
            else {
                Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageInternal: Got null cursor:");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error("DbAndroidImpl::getVoicemailMessageInternal: Exception caught: "+e.getMessage(), e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        Logger.getInstance().debug("DbAndroidImpl::getVoicemailMessageInternal: ret = "+(ret != null ? ret.toDebugStringInternal() : (String)null));
        return ret;
    }

}
