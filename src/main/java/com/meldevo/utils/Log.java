/*
 * Static logging facade that writes under one TAG to android.util.Log and passes each written line
 * to LogExtra.addLog. Nothing is written while isEnabled is false. add and addLog join any objects
 * behind a thread-id prefix and always log at INFO, ignoring LogLevel. d, e, i, v and w go through
 * println, which checks LogLevel and pads the prefix by tag length. The dump helpers render
 * bundles, intents, cursors, build fields, back stacks and class members line by line through
 * addLog.
 */
package com.meldevo.utils;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class Log {
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int ASSERT = android.util.Log.ASSERT;
    public static final int INFO = android.util.Log.INFO;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int WARN = android.util.Log.WARN;
    public static final int VERBOSE = android.util.Log.VERBOSE;

    /**
     * Filters only the println path; the default DEBUG drops VERBOSE, whose platform value is
     * lower.
     */
    private static int LogLevel = DEBUG;
    public static String TAG = "Oblafen";
    private static boolean isEnabled;

    public static void add(Object... objs)
    {
        addLog(objs);
    }

    public static void add(Throwable t, String... objs)
    {
        addLog(t, objs);
    }

    public static void addLog(Object... objs)
    {
        if(!isEnabled)
            return;
        // Eight spaces, then the thread id right-aligned in eight columns inside brackets.
        StringBuilder sb = new StringBuilder(String.format("        [%8d] ", android.os.Process.myTid()));
        for(Object obj: objs)
        {
            if(obj != null)
                sb.append(obj);
            else
                sb.append("null");
        }

        String log = sb.toString();
        android.util.Log.i(TAG, log);
        LogExtra.addLog(log);
    }

    /**
     * The message obeys isEnabled here, and printStackTrace checks it again, so a disabled logger
     * prints nothing at all.
     */
    public static void addLog(Throwable t, String... objs)
    {
        if(isEnabled)
        {
            StringBuilder sb = new StringBuilder(String.format("        [%8d] ", android.os.Process.myTid()));
            for (String obj: objs) {
                sb.append(obj);
            }

            String log = sb.toString();
            android.util.Log.i(TAG, log);
            LogExtra.addLog(log);
        }
        printStackTrace(t);
    }

    public static int d(String tag, String msg) {
        return println(DEBUG, tag, msg);
    }

    public static int e(String tag, String msg){
        return println(ERROR, tag, msg);
    }

    public static int i(String tag, String msg) {
        return println(INFO, tag, msg);
    }

    public static boolean isEnabled(){
        return isEnabled;
    }

    /**
     * For example, with LogLevel set to WARN only WARN, ERROR and ASSERT pass.
     */
    public static boolean isLoggable(int level) {
        return isEnabled && level >= LogLevel;
    }

    public static boolean isLoggable(String tag, int level)
    {
        // Both this class's level gate and the platform's per-tag setting must allow the level;
        // println uses only the one-argument check.
        return  isLoggable(level) && android.util.Log.isLoggable(tag, level);
    }

	/**
	 * getConstructors and getMethods list only public members, inherited methods included. The
	 * method then recurses into each declared nested class, using its name as the prefix. Start
	 * and end markers share the same text.
	 */
	private static void listAllClassMethods(String prefix, Class<?> cls)
	{
		Constructor<?>[] declares = cls.getConstructors();
		Method[] methods = cls.getMethods();
		addLog("Log: ", prefix, " --- Constructors");
		for(Constructor<?> c: declares)
		{
			addLog("Log: ", prefix, ": --parameter name: ", c.getName());
			for(Class<?> clsParamType: c.getParameterTypes() )
				addLog("Log: ", prefix, ": constructor: ", c.getName(), ": parameters: ", clsParamType.getName());
		}
		addLog("Log: ", prefix, " --- Constructors");
		addLog("Log: ", prefix, " --- methods");
		for(Method c: methods)
		{
			addLog("Log: ", prefix, ": ", c.getName());
			for(Class<?> clsParamType: c.getParameterTypes() )
				addLog("Log: ", prefix, ": method: ", c.getName(), ": parameters: ", clsParamType.getName());
		}
		addLog("Log: ", prefix, " --- methods");

		Class<?>[] inner = cls.getDeclaredClasses();
		addLog("Log: ", prefix, " --- inner classes");
		for(Class<?> innerClass: inner)
		{
			listAllClassMethods(innerClass.getName(), innerClass);
		}
		addLog("Log: ", prefix, " --- inner classes");
	}

	/**
	 * Entries are logged from index 0 upward; any exception, such as a null manager, goes to
	 * printStackTrace.
	 */
	public static void logBackStack(FragmentManager fm)
	{
        try
        {
			int stackSize = fm.getBackStackEntryCount();
			addLog("Log: FragmentManager: ---- back stack: ", stackSize);
			for (int i = 0; i < stackSize; i++)
			{
				FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
				addLog("Log: FragmentManager: back stack entry=", entry, ", name=", entry.getName(), ", id=", entry.getId());
			}
			addLog("Log: FragmentManager: ---- back stack end");
		}
        catch (Exception e)
		{
			printStackTrace(e);
		}
	}
    
	public static void logBundle(Bundle extras) 
    {
		if(!isEnabled)
			return;
        addLog("Log: logBundle: Bundle--------");
        if(extras == null)
        	addLog("Log: logBundle: bundle=null");
        else
        	for(String key: extras.keySet())
        		addLog("Log: logBundle: extra: ", key, "=", extras.get(key));
        addLog("Log: logBundle: --------------");
	}

    /**
     * Reads only the cursor's current row without moving it. If the cursor is not on a row,
     * getType throws and the empty catch skips that column silently. A blob is logged through the
     * array's default toString, not its bytes.
     */
    public static void logCursorInfo(Cursor cursor)
    {
        addLog(TAG+" : logCursorInfo : cursor = ", cursor == null?null:cursor.getCount());
        if(cursor == null)
            return;
        int count = cursor.getColumnCount();
        for(int i = 0; i < count; i++)
        {
            try
            {
                String name = cursor.getColumnName(i);
                int type = cursor.getType(i);
                String value = "";
                if(type == Cursor.FIELD_TYPE_STRING)
                    value = cursor.getString(i);
                else if(type == Cursor.FIELD_TYPE_FLOAT)
                    value = String.valueOf(cursor.getFloat(i));
                else if(type == Cursor.FIELD_TYPE_INTEGER)
                    value = String.valueOf(cursor.getInt(i));
                else if(type == Cursor.FIELD_TYPE_BLOB)
                    value = String.valueOf(cursor.getBlob(i));
                else if(type == Cursor.FIELD_TYPE_NULL)
                    value = null;

                addLog(TAG+" : logCursorInfo : ColumnName > ", name, " = ", value);
            } catch (Throwable t)
            {

            }
        }
    }

	/**
	 * One line per Build field, plus one line per supported ABI.
	 */
	public static void logDeviceBuildInfo()
	{
        if(!isEnabled)
            return;
        addLog("Log: device: MANUFACTURER:"+ Build.MANUFACTURER);
        addLog("Log: device: MODEL:"+ Build.MODEL);
        addLog("Log: device: ANDROID VERSION:"+ Build.VERSION.SDK_INT);
        addLog("Log: device: ANDROID VERSION RELEASE:"+ Build.VERSION.RELEASE);
        addLog("Log: device: BOARD:"+ Build.BOARD);
        addLog("Log: device: BOOTLOADER:"+ Build.BOOTLOADER);
        addLog("Log: device: BRAND:"+ Build.BRAND);
        for(String abi: Build.SUPPORTED_ABIS)
            addLog("Log: device: SUPPORTED ABI:"+ abi);
        addLog("Log: device: DEVICE:"+ Build.DEVICE);
        addLog("Log: device: DISPLAY:"+ Build.DISPLAY);
        addLog("Log: device: FINGERPRINT:"+ Build.FINGERPRINT);
        addLog("Log: device: HARDWARE:"+ Build.HARDWARE);
        addLog("Log: device: HOST:"+ Build.HOST);
        addLog("Log: device: ID:"+ Build.ID);
        addLog("Log: device: PRODUCT:"+ Build.PRODUCT);
        addLog("Log: device: RADIO:"+ Build.RADIO);
        addLog("Log: device: SERIAL:"+ Build.SERIAL);
        addLog("Log: device: TAGS:"+ Build.TAGS);
        addLog("Log: device: TIME:"+ Build.TIME);
        addLog("Log: device: TYPE:"+ Build.TYPE);
        addLog("Log: device: UNKNOWN:"+ Build.UNKNOWN);
        addLog("Log: device: USER:"+ Build.USER);
	}
	
	public static void logIntent(Intent intent)
    {
		if(!isEnabled)
			return;
        if(intent == null)
        	addLog("Log: logIntent: Intent: null");
        else
        {
            addLog("Log: logIntent: Intent--------");
            addLog("Log: logIntent: action=", intent.getAction());
            addLog("Log: logIntent: data uri=", intent.getData());
            addLog("Log: logIntent: type=", intent.getType());
            addLog("Log: logIntent: type=", intent.getPackage());
			Bundle extras = intent.getExtras();
			if(extras == null)
				addLog("Log: logIntent: extras=none");
			else
				for(String key: extras.keySet())
					addLog("Log: logIntent: extra: ", key, "=", extras.get(key));
            addLog("Log: logIntent: --------------");
        }
		
	}

	// dumps the VM reference tables through dalvik.system.VMDebug
	public static void logUsedReferences(String title)
	{
		try
		{
			addLog("Log: logUsedReferences -- ", title);
			// The method is resolved by name at run time; because dumpReferenceTables is static,
			// the receiver passed to invoke is ignored. Any failure, such as the class being
			// absent, is logged with its stack trace.
			Class<?> debugClass = Class.forName("dalvik.system.VMDebug");
			Method m = debugClass.getMethod("dumpReferenceTables");
			m.invoke(debugClass);
			addLog("Log: logUsedReferences -- done");
		}
		catch(Exception e) {
		    add(
		            e,
                    "Log: failed to invoke dalvik.system.VMDebug.dumpReferenceTables()"
            );
        }
	}

    public static void printStackTrace(Throwable thr)
    {
        if(isEnabled)
           thr.printStackTrace();
    }


    /**
     * Returns the platform's result when the level passes, or 0 when it is filtered out. The
     * message gains a padded thread-id prefix before it is forwarded and written.
     */
    public static int println(int priority, String tag, String msg) {
        if(isLoggable(priority)) {
            msg = getStringBuilder(tag.length()).append(msg).toString();
            LogExtra.addLog(msg);
            return android.util.Log.println(priority, tag, msg);
        }
        return 0;
    }

    private static StringBuilder getStringBuilder() {
        return new StringBuilder(String.format("        [%8d] ", android.os.Process.myTid()));
    }

    /**
     * Pads so the thread id column shifts with tag length. With TAG "Oblafen" (5) and a 3-character
     * tag, 5 + (7 - 3) = 9 spaces precede " [tid] ". A tag longer than TAG.length() + 7 gives no
     * padding.
     */
    private static StringBuilder getStringBuilder(int tagLength) {
        // An equal length gives the same eight-space prefix the other branch would build (7 spaces
        // plus one).
        if(TAG.length() == tagLength)
            return getStringBuilder();
        // Tag length plus padding always totals TAG.length() + 7, so the bracket column stays
        // fixed across tags.
        int size = TAG.length() + (7 - tagLength);
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < size; i++)
            spaces.append(" ");
        return spaces.append(String.format(" [%8d] ", android.os.Process.myTid()));
    }

    /**
     * Affects d, e, i, v and w only; add and addLog ignore it.
     */
    public static void setLogLevel(int loglevel) {
        LogLevel = loglevel;
    }

    public static int v(String tag, String msg) {
        return println(VERBOSE, tag, msg);
    }

    public static int w(String tag, String msg) {
        return println(WARN, tag, msg);
    }
}
