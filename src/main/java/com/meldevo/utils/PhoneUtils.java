/*
 * Static helpers that read device state from Android's telephony, settings, power and package
 * services, and schedule PendingIntents with AlarmManager. The state they read covers the line
 * number, phone type, call state, SIM readiness, airplane mode, screen and default SMS app. No
 * field holds state between calls; each service is fetched from the passed Context whenever a
 * method needs it. Most of the query methods log what they read before returning it.
 * isNativeCallingAvailable calls isSimCardReady, and the two shorter setAlarm overloads delegate
 * to the full one with RTC_WAKEUP and a 200 ms delay.
 */
package com.meldevo.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneUtils {
	private static final String TAG = "PhoneUtils";
	
	
	//******************************************************************************
	//method: getMsisdn
	//******************************************************************************
	@SuppressLint("MissingPermission")
	public static String getMsisdn(final Context context) {
	    // Returns the SIM's line-1 number as TelephonyManager reports it, or null when the service
	    // is missing or no number is readable. A 10-digit number gets a leading "1" only when the
	    // SIM operator code starts with 310 or 311, so "2025550123" becomes "12025550123". That
	    // early return skips the log line below. If anything throws, for example a null operator
	    // code, tel keeps what it already held, so either the unprefixed number or null is
	    // returned.
	    String tel = null;
	    try {
	        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (tm == null)
	        	return null;
	        tel = tm.getLine1Number();
	        if(tel != null && tel.length() == 10){
	            if (tm.getSimOperator().startsWith("310") || tm.getSimOperator().startsWith("311")){
	            	return "1" + tel;
	            }
	        }
	    } catch(Exception e) {
	    	Log.printStackTrace(e);
	    }
	    Log.add(TAG, ": getMsisdn: tel=" + tel);
	    return tel;
	}
	
	//******************************************************************************
	//method: hasPhoneApp
	//******************************************************************************
	public static boolean hasPhoneApp(Context context) {
		// True for any radio type other than PHONE_TYPE_NONE, so a device without a voice radio
		// reports false.
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	//******************************************************************************
	//method: isAirplaneModeOn
	//******************************************************************************
	public static boolean isAirplaneModeOn(Context context){
		int sdkVersion = Build.VERSION.SDK_INT;
		boolean isAirplaneModeOn = false;
		ContentResolver contentResolver = context.getContentResolver();
		// API 17 moved the airplane-mode flag from Settings.System to Settings.Global, so the
		// older table is read only below JELLY_BEAN_MR1. A missing setting reads as 0, which means
		// off.
		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isAirplaneModeOn = Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			isAirplaneModeOn = Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		Log.add(TAG, ": isAirplaneModeOn: isAirplaneModeOn=", isAirplaneModeOn);
		return isAirplaneModeOn;
	}
	
	//******************************************************************************
	//method: isDefaultSMSApp
	//******************************************************************************
	public static boolean isDefaultSMSApp(Context context){
		String defaultSMSPackage = Telephony.Sms.getDefaultSmsPackage(context);      
		String myPackageName = context.getPackageName();
		// getDefaultSmsPackage can return null when no default SMS app is set; the null check
		// turns that case into false.
		boolean isDefaultSMSApp = defaultSMSPackage != null && defaultSMSPackage.equals(myPackageName);
	    Log.add(TAG, ": isDefaultSMSApp: defaultSMSPackage=", defaultSMSPackage, ", myPackageName=", myPackageName, ", isDefaultSMSApp=", isDefaultSMSApp);
	    return isDefaultSMSApp;
	}
	
	//******************************************************************************
	//method: isNativeCallActive
	//******************************************************************************
	public static boolean isNativeCallActive(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = tm.getCallState();
		Log.add(TAG, ": isNativeCallActive: callState=" + callState);
        // RINGING and OFFHOOK both count as active; only CALL_STATE_IDLE gives false.
        return (callState != TelephonyManager.CALL_STATE_IDLE);
	}
	
	//******************************************************************************
	//method: isNativeCallingAvailable
	//******************************************************************************
	public static boolean isNativeCallingAvailable(Context context) {
		// Checked further only when the device declares at least one telephony feature; otherwise
		// false is returned. The SIM state is read only for the log line.
		boolean returnValue = false;
		PackageManager pm = context.getPackageManager();
        boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        boolean hasTelephonyCDMA = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
        boolean hasTelephonyGSM = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
        boolean isSimCardReady = isSimCardReady(context);
		Log.add(TAG, ": isNativeCallingAvailable: hasSystemFeature: hasTelephony=", hasTelephony, " hasTelephonyCdma=", hasTelephonyCDMA, " hasTelephonyGsm=", hasTelephonyGSM, ", isSimCardReady=", isSimCardReady);
        if (hasTelephony || hasTelephonyCDMA || hasTelephonyGSM) {
    		Log.add(TAG, ": isNativeCallingAvailable: hasSystemFeature: TELEPHONY");
        	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = tm.getPhoneType();
    		Log.add(TAG, ": isNativeCallingAvailable: phoneType=", phoneType);
            try {
            	tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                String localPhoneNumber = tm.getLine1Number();
        		Log.add(TAG, ": isNativeCallingAvailable: localPhoneNumber=", localPhoneNumber);
				returnValue = (phoneType != TelephonyManager.PHONE_TYPE_NONE && !TextUtils.isEmpty(localPhoneNumber));
			} catch (Exception e) {
				Log.printStackTrace(e);
				returnValue = false;
			}
        	// This OR makes the result equal to phoneType != PHONE_TYPE_NONE whatever the line
        	// number or the catch above produced, so getLine1Number affects only the log. For
        	// example, a GSM phone with no readable number still returns true.
        	returnValue |= (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}
		Log.add(TAG, ": isNativeCallingAvailable: returnValue=", returnValue);
		return returnValue;
	}
    
	//******************************************************************************
	//method: isScreenOn
	//******************************************************************************
	public static boolean isScreenOn(Context context) { 
	    PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	    // isInteractive is true when the device is in an interactive state, which normally means
	    // the screen is on.
	    boolean isScreenOn = powerMgr.isInteractive();
		Log.add(TAG, ": isScreenOn: isScreenOn=", isScreenOn);
	    return isScreenOn;
	} 
	
	//******************************************************************************
	//method: isSimCardReady
	//******************************************************************************
	public static boolean isSimCardReady(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // Only SIM_STATE_READY counts; absent, PIN-locked, network-locked and unknown states all
        // give false.
        boolean isSimCardReady = (simState == TelephonyManager.SIM_STATE_READY);
        Log.addLog(TAG, ": isSimCardReady: ", isSimCardReady);
        return isSimCardReady;
	}
	
	//******************************************************************************
	//method: setAlarm
	//******************************************************************************
	public static void setAlarm(Context context, int alramType, long deltaTimeInMillis, PendingIntent operation) {
		// Schedules operation deltaTimeInMillis from now and picks the base clock by alarm type.
		// ELAPSED_REALTIME and ELAPSED_REALTIME_WAKEUP add the delta to
		// SystemClock.elapsedRealtime(); the RTC types add it to System.currentTimeMillis(). For
		// example, an ELAPSED_REALTIME_WAKEUP alarm with delta 5000, set when elapsedRealtime() is
		// 100000, fires at 105000.
		long triggerAtMillis;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Despite its name, elapsedRealtime holds the SDK level, which selects the AlarmManager
		// call below.
		int elapsedRealtime = Build.VERSION.SDK_INT;
		if (elapsedRealtime >= Build.VERSION_CODES.M) {
			boolean exactAlarmAllowwedByDefault = (alramType == AlarmManager.ELAPSED_REALTIME) || (alramType == AlarmManager.ELAPSED_REALTIME_WAKEUP);
			triggerAtMillis = exactAlarmAllowwedByDefault ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
			// From API 23, setExactAndAllowWhileIdle lets the alarm fire on time even while the
			// device is in Doze idle mode.
			am.setExactAndAllowWhileIdle(alramType, triggerAtMillis + deltaTimeInMillis, operation);
		} else if (elapsedRealtime >= Build.VERSION_CODES.KITKAT) {
			triggerAtMillis = ((alramType == AlarmManager.ELAPSED_REALTIME) || (alramType == AlarmManager.ELAPSED_REALTIME_WAKEUP)) ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
			// On API 19 to 22, set() may be batched and delayed, so setExact keeps the requested
			// time.
			am.setExact(alramType, triggerAtMillis + deltaTimeInMillis, operation);
		} else {
			triggerAtMillis = ((alramType == AlarmManager.ELAPSED_REALTIME) || (alramType == AlarmManager.ELAPSED_REALTIME_WAKEUP)) ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
			// Before KitKat, set() delivers at the requested time.
			am.set(alramType, triggerAtMillis + deltaTimeInMillis, operation);
		}
    }
	
	public static void setAlarm(Context context, long deltaTimeInMillis, PendingIntent operation) {
		// Wall-clock wakeup alarm, so the trigger is System.currentTimeMillis() plus the delta.
		setAlarm(context, AlarmManager.RTC_WAKEUP, deltaTimeInMillis, operation);
	}
    
    public static void setAlarm(Context context, PendingIntent operation) {
    	// Fires about 200 ms from now and wakes the device.
    	setAlarm(context, 200L, operation);
    }
}
