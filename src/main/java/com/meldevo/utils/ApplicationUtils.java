package com.meldevo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;

import java.util.List;

public class ApplicationUtils
{
	// variables
	private static final String TAG = "ApplicationUtils";
	
	/**
	 * Disables this package for the running user only when that user is not the primary one.
	 * Returns true if it disabled the package, false for the primary user.
	 */
	public static boolean disableAppIfSecondaryUser(final Context context)
	{
		Log.add(TAG, ": disableAppIfSecondaryUser");
		// get user handle
		UserHandle myUserHandle = android.os.Process.myUserHandle();
		// get user manager
		UserManager userManager = (UserManager)context.getSystemService(Context.USER_SERVICE);
		// get user serial number
		long userSerialNumber = userManager.getSerialNumberForUser(myUserHandle);
		Log.add(TAG, ": disableAppIfSecondaryUser: userSerialNumber=", userSerialNumber);
		
		// Serial number 0 is taken as the primary user; any other serial counts as secondary. The
		// same test is used in isPrimaryUser, so both must change together.
		if (userSerialNumber != 0)
		{
			// disable application if it's secondary user
			context.getPackageManager().setApplicationEnabledSetting(context.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
			// add log for debug purpose
			Log.add(TAG, ": disableAppIfSecondaryUser: package for secondary user disabled");
			// return secondary user
			return true;
		}
		
		// return false
		return false;
	}
	
	/**
	 * Returns the battery charge as a percentage from 0 to 100, or -1 when the sticky battery
	 * intent is not available on pre-Lollipop devices.
	 */
	public static float getBatteryLevel(final Context context)
	{
		// get intent filter
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		
		// check if supports 5.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// get battery manager
			BatteryManager batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
			// get battery level
			long level = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
			
			// return battery level
			return (float)level;
		}
		else
		{
			// get battery info
			Intent batteryStatus = context.registerReceiver(null, ifilter);
			
			if (batteryStatus != null)
			{
				// get battery levels
				int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// get battery level
				float batteryFullPercent = (float)level / scale * 100;
				
				// return battery level
				return batteryFullPercent;
			}
		}
		
		// return -1
		return -1;
	}
	
	/**
	 * Looks up this process's name by matching its pid in the running process list. Returns an
	 * empty string, never null, when nothing matches.
	 */
	public static String getCurrentProcessName(final Context context)
	{
		// get current process id
		int pid = android.os.Process.myPid();
		// get the activity manager
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// variables
		String currentProcName = "";
		
		// get running processes
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
		
		if (runningProcesses != null)
		{
			for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses)
			{
				if (processInfo.pid == pid)
				{
					currentProcName = processInfo.processName;
					break;
				}
			}
		}
		else
		{
			Log.add(TAG, ": getCurrentProcessName: no running process");
		}
		
		Log.add(TAG, ": getCurrentProcessName: currentProcName=" + currentProcName);
		
		// return
		return currentProcName;
	}
	
	/**
	 * Builds the name of the ":service" process from the package name. Returns null when context
	 * is null.
	 */
	public static String getServiceProcessName(final Context context)
	{
		// variables
		String servicePackage = null;
		
		if (context != null)
		{
			servicePackage = context.getPackageName() + ":service";
		}
		
		Log.add(TAG, ": getServiceProcessName: servicePackage=" + servicePackage);
		
		// return
		return servicePackage;
	}
	
	/**
	 * Returns this package's versionName. Any failure is logged and gives null.
	 */
	public static String getVersionName(final Context context)
	{
		try
		{
			String packageName, versionName;
			PackageManager packageManager;
			PackageInfo packageInfo;
			
			// get package manager
			packageManager = context.getPackageManager();
			// get package name
			packageName = context.getPackageName();
			
			// add log for debug purpose
			Log.addLog(TAG, ": getVersionName: packageName=", packageName);
			
			// get package info
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			// get version name
			versionName = packageInfo.versionName;
			
			// add log for debug purpose
			Log.addLog(TAG, ": getVersionName: versionName=", versionName);

			return versionName;
		}
		catch (Exception e)
		{
			// print stack trace
			Log.printStackTrace(e);
		}
		
		// return null
		return null;
	}

	/**
	 * Scans every installed package for an exact name match. Returns -1 when the package is not
	 * found; a null packageName throws.
	 */
	public static int getVersionCode(final Context context, final String packageName)
	{
		int versionCode = -1;
		
		// get all packages
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		
		// for all packages
		for (PackageInfo packageInfo : packages)
		{
			// if package is found
			if (packageName.equals(packageInfo.packageName))
			{
				// get version code
				versionCode = packageInfo.versionCode;
				// add log for debug purpose
				Log.add(TAG, ": getVersionCode=", versionCode, " : packageName=", packageName);
				
				return versionCode;
			}
		}
		
		// add log for debug purpose
		Log.add(TAG, ": getVersionCode=NOT FOUND : packageName=", packageName);
		
		return versionCode;
	}
	
	public static boolean hasPictureInPictureCapability(final Context context)
	{
		// determine if we are running Android 7.0
		boolean isAndroid7OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
		// determine if we are supporting picture in picture
		boolean isSupportingPiP = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
		// add log for debug purpose
		Log.add(TAG, ": hasPictureInPictureCapability: isSupportingPiP=" + isSupportingPiP, ", isAndroid7OrAbove=", isAndroid7OrAbove);
		
		// Picture-in-picture needs both Android 7.0 and the system feature; the feature flag alone
		// is not enough.
		return isAndroid7OrAbove && isSupportingPiP;
	}
	
	public static boolean isInPictureInPictureMode(final Activity activity)
	{
		boolean isPiPMode = false;
		
		// Returns false for a null activity or on releases below Android 7.0, where the mode check
		// is not available.
		if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			isPiPMode = activity.isInPictureInPictureMode();
		
		Log.add(TAG, ": isInPictureInPictureMode=" + isPiPMode);
		
		return isPiPMode;
	}
	
	public static boolean isPrimaryUser(final Context context)
	{
		Log.add(TAG, ": isPrimaryUser");
		// get user handle
		UserHandle myUserHandle = android.os.Process.myUserHandle();
		// get user manager
		UserManager userManager = (UserManager)context.getSystemService(Context.USER_SERVICE);
		// get user serial number
		long userSerialNumber = userManager.getSerialNumberForUser(myUserHandle);
		Log.add(TAG, ": isPrimaryUser: userSerialNumber=", userSerialNumber);
		
		if (userSerialNumber != 0)
		{
			// this is secondary user
			Log.add(TAG, ": isPrimaryUser: false, this is secondary user");
			// return false
			return false;
		}
		
		// this is primary user
		Log.add(TAG, ": isPrimaryUser: true, this is primary user");
		// return true
		return true;
	}
	
	/**
	 * Matches serviceName against full class names of running services. Any error, a null name or
	 * no match gives false.
	 */
	public static boolean isServiceRunning(final Context context, final String serviceName)
	{
		try
		{
			if (serviceName != null)
			{
				ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				// get running app services
				List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
				
				if (serviceList != null)
					for (ActivityManager.RunningServiceInfo info : serviceList)
					{
						// check if there is a service info
						if (info.service != null)
						{
							// get class name
							String className = info.service.getClassName();
							Log.addLog(TAG, ": isServiceRunning: className=", className);
							
							if (serviceName.equals(className))
								return true;
						}
					}
			}
		}
		catch (Throwable e)
		{
			// print stack trace
			Log.printStackTrace(e);
		}
		
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean isSystemAlertPermissionGranted(final Context context)
	{
		// Below Android M the overlay permission is granted at install time, so the default is
		// true.
		boolean result = true;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (!Settings.canDrawOverlays(context))
				result = false;
		}
		
		// add log for debug purpose
		Log.add(TAG, ": isSystemAlertPermissionGranted: result=", result);
		
		return result;
	}
	
	/**
	 * Sends the restart action as a broadcast limited to this package, so only this app's
	 * receivers get it.
	 */
	public static void restartApplication(final Context context)
	{
        Log.add(TAG, ": restartApplication: context=" + context);
        
        // send restart application broadcast
        Intent intent = new Intent();
        // set package name only
        intent.setPackage(context.getPackageName());
        // set action
        intent.setAction("com.oblafen.sdk.ACTION_RESTART_APPLICATION");
        // start broadcast
        context.sendBroadcast(intent);
    }
}
