/*
 * Tracks the device location and publishes it as the geolocation.location latitude, longitude and
 * timestamp config values. The constructor first restores any saved offline coordinates. onInit
 * then waits 1.5 seconds on the main thread, reads the CallManager.geolocation config and the
 * location permissions, and probes the fused provider's settings to choose between the fused
 * client and the platform LocationManager. requestLocationUpdates registers periodic updates and
 * prefers a broadcast PendingIntent aimed at GeoLocationReceiver. refreshLastLocation reads the
 * last known fix and writes it to config through updateLocationConfig. The isEnabled and
 * useFusedLocationProviderClient flags set during init steer later calls, and release removes the
 * registrations.
 */
package com.meldevo.oblafen.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.oblafen.service.ManagerBaseService;
import com.meldevo.oblafen.OblafenManagerImpl;
import com.meldevo.utils.Log;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.location.GeoLocationService;
import oblafen.settings.PreferencesController;

public class GeoLocationServiceImpl extends ManagerBaseService implements GeoLocationService {
	private static final String TAG = "GeoLocationServiceImpl";
	
	// Minimum distance between updates
	private static float MIN_DISTANCE_BETWEEN_UPDATES = 100;	// meters
	
	// Minimum time interval between updates
	private static long MIN_INTERVAL_BETWEEN_UPDATES = 30*60*1000;	// msec
	
	/**
	 * Platform location service, used for updates and last known fixes when the fused client is
	 * not chosen.
	 */
	private LocationManager locationManager;
	private MyLocationListener myLocationListener;
	/**
	 * Obtained only in delayed init after a permission is found granted; it stays null otherwise,
	 * and then the fused flag stays false.
	 */
	private FusedLocationProviderClient mFusedLocationClient;
	private Handler handler;
	private LocationRequest locationRequest;
	/**
	 * Cached fix, written only by refreshLastLocation and read by getLastLocation.
	 */
	private Location lastLocation;
	private Context mContext;
	private FusedLocationCallBacks fusedLocationCallBacks;
	/**
	 * False until delayed init finds geolocation allowed and a permission granted; while it is
	 * false, getLastLocation returns null and both refresh methods return at once.
	 */
	private boolean isEnabled = false;
	/**
	 * Set by onInit before requestLocationUpdates runs, so that method and refreshLastLocation
	 * both take the matching provider path.
	 */
	private boolean useFusedLocationProviderClient = false;
	
	public GeoLocationServiceImpl(OblafenManagerImpl oblafenManager) {
		super(oblafenManager);
		mContext = oblafenManager.getContext();
		
		// Must run after mContext is assigned, because it reads preferences through that context.
		setOfflineGeolocationInformation();
		
		// Main-looper handler that runs the delayed init; release clears its pending work.
		handler = new Handler(Looper.getMainLooper());
		
		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager)oblafenManager.getContext().getSystemService(Context.LOCATION_SERVICE);
		
		// Define a listener that responds to location updates
		myLocationListener = new MyLocationListener();
		
		// Fused location provider client
		fusedLocationCallBacks = new FusedLocationCallBacks();
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onInit(OblafenManager manager) {
		// Setup is deferred by 1500 ms on the main thread. A release before then drops it, since
		// release removes all handler callbacks and messages.
		handler.postDelayed(() -> {
			try {
				// A config value of exactly "1" turns geolocation off; any other value, or none,
				// lets setup continue.
				boolean isDisabled = "1".equals(manager.getConfig("CallManager.geolocation"));
				
				Log.add(TAG, ": onInit(delayed): geoLocEnabled=", isDisabled);
				
				if (isDisabled) {
					isEnabled = false;
					return;
				}
				
				int accessFineLocationResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
				int accessCoarseLocationResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
				
				// Either fine or coarse permission is enough. Only when both are refused does
				// handleGeoLocationDisabled turn the service off and reset the config coordinates
				// to "0".
				if ((accessFineLocationResult != PackageManager.PERMISSION_GRANTED) && (accessCoarseLocationResult != PackageManager.PERMISSION_GRANTED)) {
					handleGeoLocationDisabled();
					Log.add(TAG, ": onInit: permission for location is denied by user");
					return;
				}
				
				isEnabled = true;
				Log.add(TAG, ": onInit: permission for location is granted by user");
				
				mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
				
				Log.add(TAG, ": onInit: mFusedLocationClient=", mFusedLocationClient);
				
				if (mFusedLocationClient != null) {
					// update every 30 minutes (or move 100 metres)
					locationRequest = new LocationRequest();
					// One request serves both the settings check and the fused updates: an
					// interval of 1,800,000 ms (30 × 60 × 1000), a smallest displacement of 100
					// metres, and high accuracy.
					locationRequest.setSmallestDisplacement(MIN_DISTANCE_BETWEEN_UPDATES);
					locationRequest.setInterval(MIN_INTERVAL_BETWEEN_UPDATES);
					locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
					
					SettingsClient settingsClient = LocationServices.getSettingsClient(mContext);
					
					Task<LocationSettingsResponse> locationSettingsTask = settingsClient.checkLocationSettings(builder.build());
					// The settings check is asynchronous. On success the fused client is chosen,
					// and the flag is set before requestLocationUpdates so that method takes the
					// fused branch.
					locationSettingsTask.addOnSuccessListener((LocationSettingsResponse locationSettingsResponse) -> {
						Log.add(TAG, ": onInit: locationSettingsTask: onSuccess: locationSettingsResponse=", locationSettingsResponse);
						useFusedLocationProviderClient = true;
						requestLocationUpdates();
						refreshLastLocation();
					});
					// Any failure, a settings problem the user could resolve included, falls back
					// to the platform LocationManager instead of stopping, so updates are still
					// requested from the GPS and network providers.
					locationSettingsTask.addOnFailureListener((Exception e) -> {
						Log.add(TAG, ": onInit: locationSettingsTask: onFailure: e=", e.getMessage());
						if (e instanceof ResolvableApiException) {
							Log.add(TAG, ": onInit: location setting is completely disabled. Intent could be sent to enable it app level");
						}
						useFusedLocationProviderClient = false;
						requestLocationUpdates();
						refreshLastLocation();
					});
				} else {
					// Without a fused client, the platform providers are used directly.
					useFusedLocationProviderClient = false;
					requestLocationUpdates();
					refreshLastLocation();
				}
			} catch (Exception ex) {
				// Any setup error turns geolocation off and writes zeroed coordinates to config.
				handleGeoLocationDisabled();
				Log.printStackTrace(ex);
			}
		}, 1500);
	}
	
	@Override
	public void onInit(OblafenClient oblafenClient) {
		
	}
	
	@Override
	public void onClientStateChanged(ClientState clientState) {
		
	}
	
	@Override
	public void onSignIn() {
		
	}
	
	@Override
	public void onProvisioned() {
		
	}
	
	@Override
	public void onSignOut() {
		
	}
	
	/**
	 * Stops updates sent to the listener, callback and PendingIntent and cancels the delayed
	 * setup.
	 */
	@Override
	public void release() {
		// Each removal is guarded, so release can run whether or not init reached the step that
		// created the object involved.
		Log.add(TAG, ": release");
		if (locationManager != null) {
			if (myLocationListener != null) {
				locationManager.removeUpdates(myLocationListener);
				// Clearing the listener also blocks later listener-based registrations, because
				// both request methods check it for null.
				myLocationListener = null;
			}
		}
		
		if (mFusedLocationClient != null) {
			if (fusedLocationCallBacks != null) {
				mFusedLocationClient.removeLocationUpdates(fusedLocationCallBacks);
			}
		}
		
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		
		// With FLAG_NO_CREATE the call returns a PendingIntent only if one with this receiver,
		// action and request code already exists. Updates are therefore removed only when such a
		// registration may exist, and no new intent is created here.
		Intent interceptIntent = new Intent(oblafenManager.getContext(), GeoLocationReceiver.class);
		interceptIntent.setAction("com.oblafen.service.ACTION_LOCATION_UPDATE");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(oblafenManager.getContext(), GeoLocationReceiver.LOCATION_UPDATE_REQUEST_CODE, interceptIntent, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			if (locationManager != null) {
				locationManager.removeUpdates(pendingIntent);
			}
			if (mFusedLocationClient != null) {
				mFusedLocationClient.removeLocationUpdates(pendingIntent);
			}
		}
	}
	
	@Override
	public String getName() {
		return "geolocation";
	}
	
	// Implementation of GeoLocationService
	
	@Override
	public Location getLastLocation() {
		// Returns the cached fix rather than a new one, so the result can be null even when the
		// service is enabled, until a refresh succeeds.
		Log.add(TAG, ": getLastLocation: isEnabled=", isEnabled, " useFusedLocationProviderClient=", useFusedLocationProviderClient);
		
		if (!isEnabled) {
			return null;
		}
		
		// Return the last acquired location
		return lastLocation;
	}
	
	/**
	 * Asks for a single balanced-power fix with a maximum wait of 0. The fix is not returned here;
	 * it arrives at GeoLocationReceiver or at the in-process callback or listener.
	 */
	@SuppressLint("MissingPermission")
	@Override
	public void refreshLocationManually() {
		Log.add(TAG, ": refreshLocationManually: isEnabled=", isEnabled);
		
		if (!isEnabled) {
			return;
		}
		
		int accessFineLocationResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
		int accessCoarseLocationResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
		
		// Permission is checked again because it can be revoked after init.
		if ((accessFineLocationResult == PackageManager.PERMISSION_GRANTED) || (accessCoarseLocationResult == PackageManager.PERMISSION_GRANTED)) {
			LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setNumUpdates(1).setMaxWaitTime(0);
			
			Intent interceptIntent = null;
			interceptIntent = new Intent(oblafenManager.getContext(), GeoLocationReceiver.class);
			interceptIntent.setAction("com.oblafen.service.ACTION_LOCATION_UPDATE");
			
			// FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same receiver,
			// action and request code, then creates a new one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(oblafenManager.getContext(), GeoLocationReceiver.LOCATION_UPDATE_REQUEST_CODE, interceptIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			// The callback and listener branches run only when no PendingIntent was obtained.
			if (useFusedLocationProviderClient) {
				if (pendingIntent != null) {
					mFusedLocationClient.requestLocationUpdates(locationRequest, pendingIntent);
					Log.add(TAG, ": refreshLocationManually: using fused pending intent");
				} else {
					mFusedLocationClient.requestLocationUpdates(locationRequest, fusedLocationCallBacks, Looper.myLooper());
					Log.add(TAG, ": refreshLocationManually: using fused callbacks");
				}
			} else {
				// Both GPS and network are asked for one fix. Each call has its own try, so a
				// missing provider, which throws IllegalArgumentException, does not stop the
				// other.
				if (pendingIntent != null) {
					Log.add(TAG, ": refreshLocationManually: using android pending intent");
					try {
						locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, pendingIntent);
					} catch (IllegalArgumentException ex) {
						Log.add(TAG, ": refreshLocationManually: GPS_PROVIDER probably not available");
					}
					try {
						locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, pendingIntent);
					} catch (IllegalArgumentException ex) {
						Log.add(TAG, ": refreshLocationManually: NETWORK_PROVIDER probably not available");
					}
				} else if (myLocationListener != null) {
					Log.add(TAG, ": refreshLocationManually: using android listener");
					try {
						locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, myLocationListener, Looper.myLooper());
					} catch (IllegalArgumentException ex) {
						Log.add(TAG, ": refreshLocationManually: GPS_PROVIDER probably not available");
					}
					try {
						locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, myLocationListener, Looper.myLooper());
					} catch (IllegalArgumentException ex) {
						Log.add(TAG, ": refreshLocationManually: NETWORK_PROVIDER probably not available");
					}
				}
			}
		}
	}
	
	// Internal listener implementation class
	
	public class MyLocationListener implements LocationListener {
		/**
		 * The new fix itself is not stored; refreshLastLocation reads the last known location
		 * again instead.
		 */
		@Override
		public void onLocationChanged(Location newLocation) {
			// Called when a new location is found by a location provider.
			Log.add(TAG, ": onLocationChanged: newLocation=", newLocation);
			refreshLastLocation();
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.add(TAG, ": onStatusChanged: provider=", provider, " status=", status, " extras=", extras);
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			Log.add(TAG, ": onProviderEnabled: provider=", provider);
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			Log.add(TAG, ": onProviderDisabled: provider=", provider);
		}
	}
	
	public class FusedLocationCallBacks extends LocationCallback {
		public FusedLocationCallBacks() {
		}
		
		/**
		 * A null result is ignored. Otherwise the cache is refreshed by reading the last location
		 * again, not by taking it from the result.
		 */
		@Override
		public void onLocationResult(LocationResult locationResult) {
			Log.add(TAG, ": onLocationResult: locationResult=", locationResult);
			if (locationResult == null) {
				return;
			}
			
			// Refresh last location
			refreshLastLocation();
		}
	}
	
	// Utilities
	
	@SuppressLint("MissingPermission")
	private Location getLocationByProvider(String provider) {
		// Returns null when the provider is disabled, has no last known fix, or raises
		// IllegalArgumentException, which is logged.
		Location location = null;
		
		try {
			if (locationManager.isProviderEnabled(provider)) {
				location = locationManager.getLastKnownLocation(provider);
			}
		} catch (IllegalArgumentException ex) {
			Log.printStackTrace(ex);
		}
		
		return location;
	}
	
	/**
	 * Turns the service off and writes latitude and longitude "0" with the current time, replacing
	 * any coordinates written earlier.
	 */
	private void handleGeoLocationDisabled() {
		Log.add(TAG, ": handleGeoLocationDisabled");
		
		// Disable geolocation functionality
		isEnabled = false;
		
		// Set config (empty location)
		oblafenManager.setConfig("geolocation.location.latitude", "0");
		oblafenManager.setConfig("geolocation.location.longitude", "0");
		oblafenManager.setConfig("geolocation.location.timestamp", Long.toString(System.currentTimeMillis()));
	}
	
	@SuppressLint("MissingPermission")
	private void refreshLastLocation() {
		Log.add(TAG, ": refreshLastLocation: isEnabled=", isEnabled, " useFusedLocationProviderClient=", useFusedLocationProviderClient);
		
		if (!isEnabled) {
			return;
		}
		
		// Fused mode is asynchronous: the cache and config change only when the task succeeds. A
		// null result clears the cache but leaves config unchanged.
		if (useFusedLocationProviderClient) {
			Task<Location> locationLastTask = mFusedLocationClient.getLastLocation();
			
			locationLastTask.addOnSuccessListener((Location location) -> {
				Log.add(TAG, ": refreshLastLocation: getLastLocation: onSuccess, new lastLocation=", location);
				// Got last location
				lastLocation = location;
				if (lastLocation != null) {
					updateLocationConfig();
				}
			});
		} else {
			// Get last location from older providers
			Location newLastLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
			
			// GPS is preferred, and the network provider is read only when GPS gives nothing. If
			// both give nothing, the earlier cached fix is kept.
			if (newLastLocation != null) {
				lastLocation = newLastLocation;
			} else {
				Log.add(TAG, ": refreshLastLocation: GPS provider not existing");
				
				// Try to get from network
				Location newNetworkLastLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
				
				if (newNetworkLastLocation != null) {
					lastLocation = newNetworkLastLocation;
				} else {
					Log.add(TAG, ": refreshLastLocation: Network provider not existing: no location to provide");
				}
			}
			
			// Runs for a kept earlier fix as well, so its coordinates are written again with a new
			// timestamp.
			if (lastLocation != null) {
				updateLocationConfig();
			}
		}
	}
	
	/**
	 * Registers continuous updates on the provider path the flag selects.
	 * useFusedLocationProviderClient, and locationRequest for fused mode, must be set before this
	 * is called.
	 */
	@SuppressLint("MissingPermission")
	private void requestLocationUpdates() {
		Log.add(TAG, ": requestLocationUpdates: useFusedLocationProviderClient=", useFusedLocationProviderClient);
		
		Intent interceptIntent = null;
		interceptIntent = new Intent(oblafenManager.getContext(), GeoLocationReceiver.class);
		interceptIntent.setAction("com.oblafen.service.ACTION_LOCATION_UPDATE");
		
		// Each call replaces the earlier PendingIntent with this action and request code, so
		// repeated registrations reuse one broadcast target.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(oblafenManager.getContext(), GeoLocationReceiver.LOCATION_UPDATE_REQUEST_CODE, interceptIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		if (useFusedLocationProviderClient) {
			// Register for getting the most effective updates
			if (pendingIntent != null) {
				mFusedLocationClient.requestLocationUpdates(locationRequest, pendingIntent);
				Log.add(TAG, ": requestLocationUpdates: using fused pending intent");
			} else {
				mFusedLocationClient.requestLocationUpdates(locationRequest, fusedLocationCallBacks, Looper.myLooper());
				Log.add(TAG, ": requestLocationUpdates: using fused callbacks");
			}
		} else {
			if (pendingIntent != null) {
				Log.add(TAG, ": requestLocationUpdates: using android pending intent");
				
				// Register for updates from older providers
				try {
					// Both providers are registered with the same 30-minute and 100-metre limits,
					// each in its own try, so whichever provider exists delivers updates to the
					// same PendingIntent.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_INTERVAL_BETWEEN_UPDATES, MIN_DISTANCE_BETWEEN_UPDATES, pendingIntent);
				} catch (IllegalArgumentException ex) {
					Log.add(TAG, ": requestLocationUpdates: GPS_PROVIDER probably not available");
				}
				try {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_INTERVAL_BETWEEN_UPDATES, MIN_DISTANCE_BETWEEN_UPDATES, pendingIntent);
				} catch (IllegalArgumentException ex) {
					Log.add(TAG, ": requestLocationUpdates: NETWORK_PROVIDER probably not available");
				}
			} else if (myLocationListener != null) {
				Log.add(TAG, ": requestLocationUpdates: using android listener");
				
				// Register for updates from older providers
				try {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_INTERVAL_BETWEEN_UPDATES, MIN_DISTANCE_BETWEEN_UPDATES, myLocationListener);
				} catch (IllegalArgumentException ex) {
					Log.add(TAG, ": requestLocationUpdates: GPS_PROVIDER probably not available");
				}
				try {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_INTERVAL_BETWEEN_UPDATES, MIN_DISTANCE_BETWEEN_UPDATES, myLocationListener);
				} catch (IllegalArgumentException ex) {
					Log.add(TAG, ": requestLocationUpdates: NETWORK_PROVIDER probably not available");
				}
			}
		}
	}
	
	/**
	 * Publishes the cached fix to config. A null fix or a fix at exactly 0.0, 0.0 writes empty
	 * latitude and longitude strings.
	 */
	private void updateLocationConfig() {
		Log.add(TAG, ": updateLocationConfig");
		
		String locationConfigLatitude = "";
		String locationConfigLongitude = "";
		
		// Goes through getLastLocation, so a disabled service also leads to empty strings.
		Location lastLocation = getLastLocation();
		
		Log.add(TAG, ": updateLocationConfig: lastLocation=", lastLocation);
		
		if (lastLocation != null) {
			Log.add(TAG, ": updateLocationConfig: lastLocation(long-lat): " + Double.toString(lastLocation.getLongitude()) + " " + Double.toString(lastLocation.getLatitude()));
			
			double valueLong = lastLocation.getLongitude();
			double valueLat = lastLocation.getLatitude();
			
			// Only the exact point 0.0, 0.0 counts as no location. For example, latitude 0.0 with
			// longitude 12.5 still writes "0.0" and "12.5".
			boolean hasLocation = (valueLong != 0.0) || (valueLat != 0.0);
			
			// Set lastLocation
			if (hasLocation) {
				locationConfigLatitude = Double.toString(valueLat);
				locationConfigLongitude = Double.toString(valueLong);
			}
		}
		
		Log.add(TAG, ": updateLocationConfig: locationConfigLatitude=", locationConfigLatitude, " locationConfigLongitude=", locationConfigLongitude);
		
		// Set config
		oblafenManager.setConfig("geolocation.location.latitude", locationConfigLatitude);
		oblafenManager.setConfig("geolocation.location.longitude", locationConfigLongitude);
		// The timestamp is the time of this write in milliseconds, not the time of the fix.
		oblafenManager.setConfig("geolocation.location.timestamp", Long.toString(System.currentTimeMillis()));
	}

	/**
	 * Copies a saved offline latitude, longitude and timestamp into config only when the saved
	 * flag is true. A missing value defaults to "0".
	 */
	public void setOfflineGeolocationInformation() {
		Log.add(TAG, ": setOfflineGeolocationInformation");
		if (PreferencesController.getBooleanPreference(mContext, "OFFLINE_GEOLOCATION_LOCATION_IS_SET", false)) {
			String latitude = PreferencesController.getPreference(mContext, "OFFLINE_GEOLOCATION_LOCATION_LATITUDE", "0");
			String longitude = PreferencesController.getPreference(mContext, "OFFLINE_GEOLOCATION_LOCATION_LONGITUDE", "0");
			String timestamp = PreferencesController.getPreference(mContext, "OFFLINE_GEOLOCATION_LOCATION_TIMESTAMP", "0");
			// The four preferences, the flag included, are removed afterwards, so the saved values
			// are applied only once until they are saved again; later calls to
			// updateLocationConfig overwrite these keys.
			oblafenManager.setConfig("geolocation.location.latitude", latitude);
			oblafenManager.setConfig("geolocation.location.longitude", longitude);
			oblafenManager.setConfig("geolocation.location.timestamp", timestamp);

			// cleanup offline geolocation data
			PreferencesController.removePreference(mContext, "OFFLINE_GEOLOCATION_LOCATION_IS_SET");
			PreferencesController.removePreference(mContext, "OFFLINE_GEOLOCATION_LOCATION_LATITUDE");
			PreferencesController.removePreference(mContext, "OFFLINE_GEOLOCATION_LOCATION_LONGITUDE");
			PreferencesController.removePreference(mContext, "OFFLINE_GEOLOCATION_LOCATION_TIMESTAMP");
		}
	}
}
