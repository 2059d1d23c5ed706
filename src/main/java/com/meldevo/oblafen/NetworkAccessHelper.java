package com.meldevo.oblafen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.meldevo.oblafen.connectivity.NetworkSelectionManager;
import com.oblafen.service.mobile.NetworkEntry;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneUtils;
import com.meldevo.utils.permission.PermissionHelper;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.settings.PreferencesController;

public class NetworkAccessHelper {
	private static final String TAG = "NetworkAccessHelper";

	/** Default network device type */
	public static final int DEVICE_TYPE_SMARRTPHONE = 0;
	/** Network device type for tablet */
	public static final int DEVICE_TYPE_TABLET = 10;
	/** Network device type for PC */
	public static final int DEVICE_TYPE_PC = 20;
	/** Network device type M2M  */
	public static final int DEVICE_TYPE_M2M = 100;
	
	/**
	 * Last radio subtype hint, with -1 meaning none has been given. setNetHint ignores -1, so once
	 * a value is stored it stays until another value replaces it. Only values above zero have an
	 * effect: the override in readNetTechnology and the early return in readAccessInfo.
	 */
	private static int netHint = -1;
	/**
	 * Cached dual-registration preference; null until isDualRegEnabled first runs, after which
	 * this class does not read the preference again.
	 */
	private static Boolean isDualRegEnabled = null;

	/**
	 * Returns an identifier for the current Wi-Fi attachment, or null when the examined network is
	 * not Wi-Fi or is unknown. On M and later only the network bound to this process is examined,
	 * so an active but unbound Wi-Fi network yields null, and the result is the network handle as
	 * decimal text. Earlier releases join the SSID and the Wi-Fi network id, so an SSID value of
	 * Lab with id 4 gives Lab;4.
	 */
	public static String readUniqueWifiAccessInfo(Context context) {
		Log.addLog("", ": readUniqueWifiAccessInfo: Current Android version is ", Integer.valueOf(Build.VERSION.SDK_INT));
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
		String uniqueAccessInfo = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = connectivityManager.getBoundNetworkForProcess();

			Log.add(TAG, ": readUniqueWifiAccessInfo: network=" + network);
			if (null != network) {
				Log.add(TAG, ": readUniqueWifiAccessInfo: network.networkHandle" + network.getNetworkHandle());
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

				Log.add(TAG, ": readUniqueWifiAccessInfo: info" + networkInfo);
				if (null == networkInfo) {
					Log.addLog(TAG, ": readUniqueWifiAccessInfo: NO CONNECTION (no info)");
				} else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
					Log.addLog(TAG, ": readUniqueWifiAccessInfo: WiFi");
					uniqueAccessInfo = Long.toString(network.getNetworkHandle());
				}
			}
		} else {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			try {
				if (null == networkInfo) {
					Log.addLog(TAG, ": readUniqueWifiAccessInfo: NO CONNECTION (no info)");
				} else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
					WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();

					Log.addLog(TAG, ": readUniqueWifiAccessInfo: wifiInfo=", wifiInfo);
					// With no WifiInfo the SSID is null and networkId stays -1; the emptiness
					// check below then returns null before -1 could reach the result.
					String ssid = (wifiInfo != null) ? wifiInfo.getSSID() : null;
					int networkId = -1;
					if (wifiInfo != null) {
						networkId = wifiInfo.getNetworkId();
					}
					Log.addLog(TAG,": readUniqueWifiAccessInfo: WiFi, bssid=", (wifiInfo != null)? wifiInfo.getBSSID(): null,
																	" ssid=",ssid, " networkId=", Integer.valueOf(networkId));
					// An empty SSID, or one containing <unknown>, is treated as no connection and
					// returns at once without the final log line.
					if (TextUtils.isEmpty(ssid) || ssid.contains("<unknown>")) {
						Log.addLog(TAG, ": readUniqueWifiAccessInfo: NO CONNECTION (type=WiFi)");
						return null;
					}
					
					uniqueAccessInfo = ssid + ";" + networkId;
				}
			} catch (SecurityException exception) {
				Log.printStackTrace(exception);
			}
		}
		Log.addLog(TAG, ": readUniqueWifiAccessInfo: uniqueAccessInfo=", uniqueAccessInfo);
		return uniqueAccessInfo;
	}

	/**
	 * Builds the value logged as P-Access-Network-Info: a technology label, optionally followed by
	 * an access point or cell identifier. Ethernet gives IEEE-802.3; connected Wi-Fi with a BSSID
	 * gives the BSSID without colons in lower case, so AA:BB:CC:00:11:22 becomes aabbcc001122;
	 * mobile gives a label chosen from the data subtype plus the cell string built below. Returns
	 * null with no active network, on Wi-Fi without a connection or BSSID, and for an unlisted
	 * mobile subtype.
	 */
	public static String readAccessInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
		String accessInfo = null;

		Log.addLog(TAG, ": readAccessInfo: Current Android version is ", Integer.valueOf(Build.VERSION.SDK_INT));
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		Log.addLog(TAG, ": readAccessInfo: activeNetworkInfo=" + networkInfo);
		try {
			if (null == networkInfo) {
				Log.addLog(TAG, ": NO CONNECTION (no info)");
				// Both this return and the fall-through produce null; the early return only skips
				// the final log line.
				if (netHint > 0) {
					return null;
				}
			} else if (ConnectivityManager.TYPE_ETHERNET == networkInfo.getType()) {
				accessInfo = "IEEE-802.3";
			} else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
				WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String bssid = null;
				if (wifiInfo != null) {
					bssid = wifiInfo.getBSSID();
				}
				// Both a connected state and a non-empty BSSID are required; otherwise null is
				// returned at once.
				if (networkInfo.isConnected() == true && !TextUtils.isEmpty(bssid)) {
					accessInfo = "IEEE-802.11n; i-wlan-node-id=" + bssid.replaceAll(":", "").toLowerCase();
				} else {
					Log.addLog(TAG, ": readAccessInfo: NO CONNECTION (type=WiFi)");
					return null;
				}
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
				int phoneType = telephonyManager.getPhoneType();

				int subtype = -1;
				// On N and later the subtype comes from TelephonyManager's data network type
				// instead of the NetworkInfo subtype used on older releases.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					subtype = telephonyManager.getDataNetworkType();
				} else {
					subtype = networkInfo.getSubtype();
				}
				Log.addLog(TAG, ": readAccessInfo: phoneType=", Integer.valueOf(phoneType), " subtype=" + subtype);
				Log.addLog(TAG, ": readAccessInfo: subtype=" + subtype);
				
				String cellInfoString = "";
				try {
					// Without every location permission the cell lookup is skipped and the label
					// goes out without a cell id, for example plain 3GPP-E-UTRAN for LTE.
					if (!PermissionHelper.hasAllLocationPermissions(context)) {
						Log.addLog(TAG, ": readAccessInfo: no location permission");
						cellInfoString = "";
					} else {
						// A null list sends control to the legacy CellLocation path below; an
						// empty list instead finds no registered cell and leaves the string empty.
						List<CellInfo> list = telephonyManager.getAllCellInfo();

						if (list != null) {
							Log.addLog(TAG, ": readAccessInfo: cellInfos.size=" + list.size());
							Iterator<CellInfo> itr = list.iterator();
							// the first registered cell is the serving one
							CellInfo registeredCellInfo = null;
							while (itr.hasNext()) {
								CellInfo cellInfo = itr.next();

								Log.addLog(TAG, ": readAccessInfo: cellInfo=" + cellInfo);
								// The first registered entry in list order is taken and the loop
								// stops; if none is registered the cell string stays empty.
								if (cellInfo.isRegistered()) {
									registeredCellInfo = cellInfo;
									break;
								}
							}

							if (null == registeredCellInfo) {
								Log.addLog(TAG, ": readAccessInfo: no cell registered");
								cellInfoString = "";
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && registeredCellInfo instanceof CellInfoNr) {
								CellIdentityNr cellIdentityNr = (CellIdentityNr) ((CellInfoNr) registeredCellInfo).getCellIdentity();
							
								// Cell strings are the SIM operator code, then the area code as at
								// least two hex digits, then the cell id as at least four. With
								// operator 12345, TAC 26 and NCI 5 this gives 123451A0005. Longer
								// values are not cut, so the length varies with the ids.
								cellInfoString = telephonyManager.getSimOperator() + hex(cellIdentityNr.getTac(), 2) + hex(cellIdentityNr.getNci(), 4);
							} else if (registeredCellInfo instanceof CellInfoLte) {
								CellInfoLte cellInfoLte = (CellInfoLte) registeredCellInfo;
								cellInfoString = telephonyManager.getSimOperator() + hex(cellInfoLte.getCellIdentity().getTac(), 2) + hex(cellInfoLte.getCellIdentity().getCi(), 4);
							} else if (registeredCellInfo instanceof CellInfoGsm) {
								CellInfoGsm cellInfoGsm = (CellInfoGsm) registeredCellInfo;
								cellInfoString = telephonyManager.getSimOperator() + hex(cellInfoGsm.getCellIdentity().getLac(), 2) + hex(cellInfoGsm.getCellIdentity().getCid(), 4);
							} else if (registeredCellInfo instanceof CellInfoCdma) {
								CellInfoCdma cellInfoCdma = (CellInfoCdma) registeredCellInfo;
								// The CDMA form is system id, network id, a fixed 00 and base
								// station id, each padded by hex; it carries no operator code.
								cellInfoString = hex(cellInfoCdma.getCellIdentity().getSystemId(), 4) + hex(cellInfoCdma.getCellIdentity().getNetworkId(), 4) + hex(0L, 2) + hex(cellInfoCdma.getCellIdentity().getBasestationId(), 4);
							}
						} else {
							CellLocation cellLocation = telephonyManager.getCellLocation();
							Log.addLog(TAG, ": readAccessInfo: cellLocation=", cellLocation);
							StringBuilder stringBuilder;
							// Only GSM and CDMA phone types produce a legacy cell string, and only
							// when the location object has the matching class; any other case
							// leaves it empty.
							if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
								if (!(cellLocation instanceof GsmCellLocation)) {
									Log.addLog(TAG, ": readAccessInfo: no gsm cell info");
									cellInfoString = "";
								} else {
									GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
									stringBuilder = new StringBuilder();
									stringBuilder.append(telephonyManager.getSimOperator());
									stringBuilder.append(hex(gsmCellLocation.getLac(), 2));
									stringBuilder.append(hex(gsmCellLocation.getCid(), 4));
									cellInfoString = stringBuilder.toString();
								}
							} else {
								if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
									if (!(cellLocation instanceof CdmaCellLocation)) {
										Log.addLog(TAG, ": readAccessInfo: no cdma cell info");
										cellInfoString = "";
									} else {
										CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
										stringBuilder = new StringBuilder();
										stringBuilder.append(hex(cdmaCellLocation.getSystemId(), 4));
										stringBuilder.append(hex(cdmaCellLocation.getNetworkId(), 4));
										stringBuilder.append(hex(0L, 2));
										stringBuilder.append(hex(cdmaCellLocation.getBaseStationId(), 4));
										cellInfoString = stringBuilder.toString();
									}
								}
							}
						}
					}
				} catch (SecurityException mobileNoLocation) {
					Log.printStackTrace(mobileNoLocation);
				}

				Log.addLog(TAG, ": readAccessInfo: cellInfoString=" + cellInfoString);
				StringBuilder stringBuilder;
				// The label follows the data subtype, not the kind of cell picked above, and each
				// case adds the cell string only when it is non-empty, apart from the CDMA group.
				switch (subtype) {
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					if (!TextUtils.isEmpty(cellInfoString)) {
						stringBuilder = new StringBuilder();
						stringBuilder.append("3GPP-UTRAN-FDD; cid=");
						stringBuilder.append(cellInfoString);
						accessInfo = stringBuilder.toString();
						break;
					}
					accessInfo = "3GPP-UTRAN-FDD";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					if (!TextUtils.isEmpty(cellInfoString)) {
						stringBuilder = new StringBuilder();
						stringBuilder.append("3GPP-E-UTRAN; utran-cell-id-3gpp=");
						stringBuilder.append(cellInfoString);
						accessInfo = stringBuilder.toString();
						break;
					}
					accessInfo = "3GPP-E-UTRAN";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
					if (!TextUtils.isEmpty(cellInfoString)) {
						stringBuilder = new StringBuilder();
						stringBuilder.append("3GPP-GERAN; cgi-3gpp=");
						stringBuilder.append(cellInfoString);
						accessInfo = stringBuilder.toString();
						break;
					}
					accessInfo = "3GPP-GERAN";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					if (!TextUtils.isEmpty(cellInfoString)) {
						stringBuilder = new StringBuilder();
						stringBuilder.append("3GPP-UTRAN; utran-cell-id-3gpp=");
						stringBuilder.append(cellInfoString);
						accessInfo = stringBuilder.toString();
						break;
					}
					accessInfo = "3GPP-UTRAN";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					// This branch appends cellInfoString even when it is empty, which gives "3GPP2-1X;
					// ci-3gpp2=" with nothing after the equals sign.
					stringBuilder = new StringBuilder();
					stringBuilder.append("3GPP2-1X; ci-3gpp2=");
					stringBuilder.append(cellInfoString);
					accessInfo = stringBuilder.toString();
					break;
				case TelephonyManager.NETWORK_TYPE_NR:
					if (TextUtils.isEmpty(cellInfoString)) {
						accessInfo = "3GPP-NR";
					} else {
						stringBuilder = new StringBuilder();
						stringBuilder.append("3GPP-NR; utran-cell-id-3gpp=");
						stringBuilder.append(cellInfoString);
						accessInfo = stringBuilder.toString();
					}
					break;
				// Subtypes not listed, including NETWORK_TYPE_UNKNOWN, return null without the
				// final log line.
				default:
					Log.addLog(TAG, ": readAccessInfo: Unrecognized subtype " + subtype);
					return null;
				}
			}
		} catch (Exception exception) {
			Log.printStackTrace(exception);

			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				accessInfo = "IEEE-802.11n; i-wlan-node-id=ffffffffffff";
			}
		}

		Log.addLog(TAG, ": readAccessInfo: P-Access-Network-Info: " + accessInfo);
		return accessInfo;
	}

	/**
	 * Reads the ANDROID_ID secure setting, the source of both derived identifiers below.
	 */
	private static String getAndroidId(Context paramContext) {
		String str = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
		Log.addLog(TAG, ": getAndroidId=" + str);
		return str;
	}

	/**
	 * Reads the input as hexadecimal, rewrites it in decimal, then keeps the first 15 digits or
	 * pads on the right with zeros to 15. For example ff becomes 255 and then 255000000000000.
	 * Input that is not valid hex makes BigInteger throw NumberFormatException.
	 */
	private static String shrinkTo15Characters(String paramString) {
		String str = new BigInteger(paramString, 16).toString();
		if (str.length() > 15) {
			return str.substring(0, 15);
		}
		return String.format("%-15s", new Object[]{str}).replace(" ", "0");
	}

	/**
	 * getImsi and getImei both derive from the same Android ID through the same shrinking, so they
	 * return identical strings.
	 */
	private static String getImsi(Context paramContext) {
		String str = shrinkTo15Characters(getAndroidId(paramContext));
		Log.add(TAG, ": getImsi: (android ID subset) retval=" + str);
		return str;
	}

	private static String getImei(Context paramContext) {
		String str = shrinkTo15Characters(getAndroidId(paramContext));
		Log.addLog(TAG, ": getImei: (android ID subset) = ", str);
		return str;
	}

	/**
	 * Upper-case hex of value, left-padded with zeros to minDigits and never cut. hex(26, 2) gives
	 * 1A, hex(5, 4) gives 0005, hex(0, 2) gives 00. A negative value prints as its 16-digit two's
	 * complement form.
	 */
	private static String hex(long value, int minDigits) {
		String hexString = Long.toHexString(new Long(value)).toUpperCase();
		while (hexString.length() < minDigits) {
			hexString = "0" + hexString;
		}
		return hexString;
	}

	/**
	 * Every value except -1 is stored, including 0, though only values above zero change behaviour
	 * in this class.
	 */
	public static void setNetHint(int hint) {
		if (-1 == hint) {
			return;
		}
		Log.addLog(TAG, ": setNetHint: hint=", Integer.valueOf(hint));
		netHint = hint;
	}

	/**
	 * Returns the ConnectivityManager type of the active network, such as TYPE_WIFI or
	 * TYPE_MOBILE, or -1 when there is none or the lookup throws.
	 */
	public static int getConnectionType(Context context) {
		int connectionType = -1;
		try {
			NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (null != networkInfo) {
				connectionType = networkInfo.getType();
			}
		} catch (Throwable throwable) {
			Log.printStackTrace(throwable);
		}
		return connectionType;
	}

	/**
	 * Maps the given or current network to an OblafenClient technology code; a null argument is
	 * replaced by NetworkSelectionManager's bound-or-active network info. Checks run in a fixed
	 * order: no info, Ethernet (reported as WiFi), airplane mode, Wi-Fi, connected mobile.
	 * Anything else, such as a disconnected mobile network, gives TECHNOLOGY_NONE.
	 */
	public static int readNetTechnology(OblafenManagerImpl oblafenManager, NetworkInfo networkInfo) {
		Log.addLog(TAG, ": readNetTechnology: Current Android version is ", Integer.valueOf(Build.VERSION.SDK_INT));
		Context context = oblafenManager.getContext().getApplicationContext();
		if (networkInfo == null) {
			networkInfo = NetworkSelectionManager.getInstance().getCurrentBoundOrActiveNetworkInfo();
		}
		Log.addLog(TAG, ": readNetTechnology: info=", networkInfo);
		if (networkInfo != null)
			Log.addLog(TAG, ": readNetTechnology: info.getDetailedState=", networkInfo.getDetailedState());
		int technology = OblafenClient.TECHNOLOGY_NONE;
		
		if (networkInfo == null) 
		{
			technology = OblafenClient.TECHNOLOGY_NONE;
		} 
		else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) 
		{
			technology = OblafenClient.TECHNOLOGY_WIFI;
		} 
		else if (PhoneUtils.isAirplaneModeOn(context)) 
		{
			Log.addLog(TAG, ": readNetTechnology: isAirplaneModeOn, check if wifi activated on top of airplane");
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			Log.addLog(TAG, ": readNetTechnology: isAirplaneModeOn: wifi=", wifiInfo);
			if (!networkInfo.isConnected() || wifiInfo == null) 
			{
				technology = OblafenClient.TECHNOLOGY_NONE;
			} 
			else 
			{
				technology = OblafenClient.TECHNOLOGY_WIFI;
			}
		} 
		else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
		{
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (networkInfo.isConnected() && wifiInfo != null)
			{
				technology = OblafenClient.TECHNOLOGY_WIFI;
			}
			else
			{
				technology = OblafenClient.TECHNOLOGY_NONE;
			}
		} 
		else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected())
		{
			int subtype = networkInfo.getSubtype();
			boolean dualRegEnabled = NetworkAccessHelper.isDualRegEnabled(context);
			Network network = oblafenManager.getApplicationApnNetwork();
			Log.addLog(TAG, ": readNetTechnology: subtype=", Integer.valueOf(subtype),
					", netHint=", Integer.valueOf(netHint), ", isDualRegEnabled=", Boolean.valueOf(dualRegEnabled),
					", applicationApnNetwork=", network);

			// with dual registration only NR/LTE over the application APN counts
			if (!dualRegEnabled || ((subtype == TelephonyManager.NETWORK_TYPE_NR || subtype == TelephonyManager.NETWORK_TYPE_LTE) && network != null))
			{
				// A network whose type name is exactly mobile_vzwapp is treated as LTE whatever
				// its reported subtype; this happens after the dual-registration check has already
				// used the original subtype.
				if (networkInfo.getTypeName().compareTo("mobile_vzwapp") == 0) {
					subtype = TelephonyManager.NETWORK_TYPE_LTE;
				}
				// netHint replaces the reported subtype unless the subtype is already LTE or
				// equals the hint. For example, subtype UMTS (3) with netHint 13 becomes LTE and
				// gives TECHNOLOGY_4G, while a reported LTE (13) is kept even when netHint is 20.
				if (subtype != netHint && subtype != TelephonyManager.NETWORK_TYPE_LTE && netHint > 0) {
					Log.addLog(TAG, ": readNetTechnology: Using subtype ", Integer.valueOf(netHint), " from PhoneStateListener");
					subtype = netHint;
				}
				switch (subtype) {
				case TelephonyManager.NETWORK_TYPE_NR:
					technology = OblafenClient.TECHNOLOGY_5G;
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					technology = OblafenClient.TECHNOLOGY_2G;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					technology = OblafenClient.TECHNOLOGY_2GEDGE;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					technology = OblafenClient.TECHNOLOGY_3G;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					technology = OblafenClient.TECHNOLOGY_3GPLUS;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					technology = OblafenClient.TECHNOLOGY_4G;
					break;
				// A subtype not listed, such as NETWORK_TYPE_UNKNOWN (0) with no positive hint,
				// throws instead of returning NONE, so callers receive an
				// IllegalArgumentException.
				default:
					throw new IllegalArgumentException("Unrecognized network type " + subtype);
				}
			}
			else
			{
				technology = OblafenClient.TECHNOLOGY_NONE;
			}
		} else 
		{
			technology = OblafenClient.TECHNOLOGY_NONE;
		}
		Log.addLog(TAG, ": readNetTechnology: technology=", Integer.valueOf(technology));
		return technology;
	}

	private static boolean isCapableLte(Context context) {
		return true;
	}

	/**
	 * Returns the Roaming flag from the MockConnectivity preferences, false when unset; the
	 * Technology read has no effect on the result.
	 */
	private static boolean mockReadRoaming(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("MockConnectivity", Context.MODE_PRIVATE);
		sharedPreferences.getString("Technology", "WiFi");
		return sharedPreferences.getBoolean("Roaming", false);
	}

	/**
	 * Maps the Technology text in the MockConnectivity preferences to a code, ignoring case, with
	 * WiFi when unset. Aliases share codes: 5G and NR, 4G and LTE, 3G+ and HSPA; any other text,
	 * for example 1G, gives TECHNOLOGY_NONE.
	 */
	private static int mockReadNetTechnology(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("MockConnectivity", Context.MODE_PRIVATE);
		String technology = sharedPreferences.getString("Technology", "WiFi");
		sharedPreferences.getBoolean("Roaming", false);
		if (technology.equalsIgnoreCase("WiFi")) {
			return OblafenClient.TECHNOLOGY_WIFI;
		}
		if ((technology.equalsIgnoreCase("5G")) || (technology.equalsIgnoreCase("NR"))) {
			return OblafenClient.TECHNOLOGY_5G;
		}

		if ((technology.equalsIgnoreCase("4G")) || (technology.equalsIgnoreCase("LTE"))) {
			return OblafenClient.TECHNOLOGY_4G;
		}

		if ((technology.equalsIgnoreCase("3G+")) || (technology.equalsIgnoreCase("HSPA"))) {
			return OblafenClient.TECHNOLOGY_3GPLUS;
		}

		if (technology.equalsIgnoreCase("3G")) {
			return OblafenClient.TECHNOLOGY_3G;
		}

		if (technology.equalsIgnoreCase("EDGE")) {
			return OblafenClient.TECHNOLOGY_2GEDGE;
		}

		if (technology.equalsIgnoreCase("2G")) {
			return OblafenClient.TECHNOLOGY_2G;
		}
		return OblafenClient.TECHNOLOGY_NONE;
	}

	/**
	 * Uses the same preference and matching as mockReadNetTechnology but returns a label ending in
	 * "; mock". 3G and 3G+ share 3GPP-UTRAN, and EDGE has no case here, so it gives np while
	 * mockReadNetTechnology maps it to TECHNOLOGY_2GEDGE.
	 */
	private static String mockReadAccessInfo(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("MockConnectivity", Context.MODE_PRIVATE);
		String technologyStr = sharedPreferences.getString("Technology", "WiFi");
		sharedPreferences.getBoolean("Roaming", false);
		if (technologyStr.equalsIgnoreCase("WiFi")) {
			technologyStr = "IEEE-802.11n; mock";
		}
		else if ((technologyStr.equalsIgnoreCase("5G")) || (technologyStr.equalsIgnoreCase("NR"))) {
			technologyStr = "3GPP-NR; mock";
		}
		else if ((technologyStr.equalsIgnoreCase("4G")) || (technologyStr.equalsIgnoreCase("LTE"))) {
			technologyStr = "3GPP-E-UTRAN; mock";
		}
		else if ((technologyStr.equalsIgnoreCase("3G+")) || (technologyStr.equalsIgnoreCase("HSPA"))) {
			technologyStr = "3GPP-UTRAN; mock";
		}
		else if (technologyStr.equalsIgnoreCase("3G")) {
			technologyStr = "3GPP-UTRAN; mock";
		}
		else if (technologyStr.equalsIgnoreCase("2G")) {
			technologyStr = "3GPP-GERAN; mock";
		}
		else {
			technologyStr = "np";
		}
		return technologyStr;
	}


	/**
	 * Reads PreferencesController on the first call and caches the answer in the static field, so
	 * later preference changes are not seen here. There is no locking; concurrent first calls may
	 * each read the preference and store the same answer.
	 */
	public static boolean isDualRegEnabled(Context context) {
		if (isDualRegEnabled == null) {
			isDualRegEnabled = PreferencesController.isDualRegEnabled(context);    
		}
		return isDualRegEnabled;
	}
  
	private static int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			return -1;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		addr = ((addrBytes[3] & 0xff) << 24)
				| ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8)
				|(addrBytes[0] & 0xff);
		return addr;
	}

	/**
	 * Returns DNS server addresses as strings; the array is never null and is empty when nothing
	 * is found. On O and later a non-zero networkHandle selects a NetworkEntry from
	 * NetworkSelectionManager; otherwise the process-bound network is used, then the active
	 * network, and if none of these yields a server every connected network is scanned.
	 * useCellular and networkTypes matter only before O, where they choose which system properties
	 * are read.
	 */
	public static String[] getDNSIPAddresses(boolean useCellular, String[] networkTypes, long networkHandle, Context context) {
		Log.add(TAG, ": getDNSIPAddresses: useCellular=" + useCellular + ", handle=" + networkHandle);
		String[] ipAddresses = {};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.add(TAG, ": getDNSIPAddresses: SDK >= 26");
			List<String> dnsIPAddresses = new ArrayList<String>();
			NetworkEntry currentNetworkModel = null;

			// A handle of 0 skips the search; it and a handle with no match both lead to the
			// bound-or-active path.
			if (networkHandle != 0L) {
				for (NetworkEntry network : NetworkSelectionManager.getInstance().getAllNetworkList()) {
					if (network.network.getNetworkHandle() == networkHandle) {
						currentNetworkModel = network;
						break;
					}
				}
			}
			Log.add(TAG, ": getDNSIPAddresses: currentNetworkModel=", currentNetworkModel);
			
			if (null != currentNetworkModel) {
				Log.add(TAG, ": getDNSIPAddresses: Using Network from nethandle (", networkHandle, ")");
				// The servers come from the LinkProperties held in the NetworkEntry, not from a
				// fresh ConnectivityManager query.
				List<InetAddress> ipAddrList = currentNetworkModel.linkProperties.getDnsServers();
				for (InetAddress ipAddr : ipAddrList) {
					if (!TextUtils.isEmpty(ipAddr.getHostAddress())) {
						dnsIPAddresses.add(ipAddr.getHostAddress());
					}
				}
			} else 
			{
				//use currentBoundOrActiveNetworkInfo
				NetworkInfo currentBoundOrActiveNetworkInfo =
								NetworkSelectionManager.getInstance().getCurrentBoundOrActiveNetworkInfo();

				Log.add(TAG, ": getDNSIPAddresses: currentBoundOrActiveNetworkInfo=", currentBoundOrActiveNetworkInfo);
				
				// Missing or disconnected info adds nothing here, which leads straight to the
				// all-networks fallback.
				if (null == currentBoundOrActiveNetworkInfo || !currentBoundOrActiveNetworkInfo.isConnected()) {
	
					Log.add(TAG, ": getDNSIPAddresses: Active Network is null or not connected");
	
				} else 
				{
					// The process-bound network takes priority over the system's active network.
					Network currentBoundNetwork = NetworkSelectionManager.getInstance().getConnectivityManager().getBoundNetworkForProcess();
					Log.add(TAG, ": getDNSIPAddresses: currentBoundNetwork=", currentBoundNetwork);
				
					if (currentBoundNetwork == null) {
						Log.add(TAG, ": getDNSIPAddresses: no bound network, use active OS network");

						Network currentActiveNetwork = NetworkSelectionManager.getInstance().getConnectivityManager().getActiveNetwork();
						Log.add(TAG, ": getDNSIPAddresses: activeNetwork=", currentActiveNetwork);
						if (currentActiveNetwork != null) {
							LinkProperties linkProperties = NetworkSelectionManager.getInstance().getConnectivityManager().getLinkProperties(currentActiveNetwork);
							Log.add(TAG, ": getDNSIPAddresses: active network linkProperties=", linkProperties);
							if (linkProperties != null) {
								List<InetAddress> ipAddrList = linkProperties.getDnsServers();
								for (InetAddress ipAddr : ipAddrList) {
									if (!TextUtils.isEmpty(ipAddr.getHostAddress())) {
										dnsIPAddresses.add(ipAddr.getHostAddress());
									}
								}
							}
						}
					} else {
						LinkProperties linkProperties = NetworkSelectionManager.getInstance().getConnectivityManager().getLinkProperties(currentBoundNetwork);
						Log.add(TAG, ": getDNSIPAddresses: bound network linkProperties=", linkProperties);
						if (linkProperties != null) {
							List<InetAddress> ipAddrList = linkProperties.getDnsServers();
							for (InetAddress ipAddr : ipAddrList) {
								if (!TextUtils.isEmpty(ipAddr.getHostAddress())) {
									dnsIPAddresses.add(ipAddr.getHostAddress());
								}
							}
						}
					}
				}
			}

			/* fall back to the nameservers of every connected network */
			if (dnsIPAddresses.size() == 0) {
				Log.add(TAG, ": getDNSIPAddresses: no nameservers found on bound network or active network (ERROR)");
				// Servers from several networks are appended in network order without removing
				// duplicates, so a shared server can appear more than once.
				for (Network network : NetworkSelectionManager.getInstance().getConnectivityManager().getAllNetworks()) {
					NetworkInfo nwInfo = NetworkSelectionManager.getInstance().getConnectivityManager().getNetworkInfo(network);
					if (nwInfo != null && nwInfo.isConnected()) {
						// getLinkProperties may return null for a network that is going away. Such
						// a network adds no nameservers.
						LinkProperties nwLinkProperties = NetworkSelectionManager.getInstance().getConnectivityManager().getLinkProperties(network);
						List<InetAddress> ipAddrList = (nwLinkProperties != null) ? nwLinkProperties.getDnsServers() : new ArrayList<InetAddress>();
						for (InetAddress ipAddr : ipAddrList) {
							if (!TextUtils.isEmpty(ipAddr.getHostAddress())) {
								dnsIPAddresses.add(ipAddr.getHostAddress());
							}
						}
					}
				}
			}

			ipAddresses = dnsIPAddresses.toArray(new String[0]);
		} else 
		{
			Log.add(TAG, ": getDNSIPAddresses: SDK < 26, useCellular=", useCellular);
			try 
			{
				List<String> dnsIPAddresses = new ArrayList<String>();
				// android.os.SystemProperties is reached by reflection; its get(String) returns an
				// empty string for unset keys, which the checks below drop.
				Class<?> systemProperties = Class.forName("android.os.SystemProperties");
				Method method = systemProperties.getMethod("get", new Class[] { String.class });

				List<String> interfaces = Arrays.asList("1", "2", "3", "4");
				// When cellular is requested, the global net.dnsN properties are skipped, and only
				// the per-type properties from networkTypes are read.
				if (!useCellular) {
					for (String iface : interfaces) {
						String dns = (String) method.invoke(null, "net.dns" + iface);
						if (!(TextUtils.isEmpty(dns))) {
							dnsIPAddresses.add(dns);
						}
					}
				}
				if (dnsIPAddresses.size() == 0) {
					for (String networkType : networkTypes) {
						for (String iface : interfaces) {
							String dns = (String) method.invoke(null, "net." + networkType + ".dns" + iface);
							if (!(TextUtils.isEmpty(dns)) && !dns.endsWith(".0")) {
								dnsIPAddresses.add(dns);
							}
						}
					}
				}
				ipAddresses = dnsIPAddresses.toArray(new String[0]);
			} catch (Exception exception) {
				Log.printStackTrace(exception);
			}
		}

		for (String addr : ipAddresses) {
			Log.add(TAG, ": getDNSIPAddresses: address=", addr);
		}
		return ipAddresses;
	}

	/**
	 * Returns the line-1 number, or null when the telephony service or number is unavailable or
	 * the call throws. A 10-digit number from a SIM whose operator code starts with 310 or 311
	 * gets a leading 1, so 5551234567 becomes 15551234567.
	 */
	@SuppressLint("MissingPermission")
	public static String getMsisdn(Context context) {
		String msisdn = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
			if (null == telephonyManager) {
				return null;
			}
			msisdn = telephonyManager.getLine1Number();

			if (msisdn != null && msisdn.length() == 10 &&
					(telephonyManager.getSimOperator().startsWith("310") ||
							telephonyManager.getSimOperator().startsWith("311")))
			{
				msisdn = "1" + msisdn;
			}
		} catch (Exception exception) {
			Log.printStackTrace(exception);
		}
		return msisdn;
	}

	/**
	 * SIM operator code passed through formatMccMnc; null when it is empty or the lookup throws.
	 */
	public static String getSimMCCMNC(Context context) {
		String mccMnc = null;
		try {
			mccMnc = ((TelephonyManager)context.getSystemService("phone")).getSimOperator();
			mccMnc = formatMccMnc(mccMnc);
		} catch (Exception exception) {
			Log.printStackTrace(exception);
		}
		return mccMnc;
	}

	/**
	 * Same as getSimMCCMNC but for the operator of the registered network, which can differ from
	 * the SIM's while roaming.
	 */
	public static String getOperatorMCCMNC(Context context) {
		String mccMnc = null;
		try {
			mccMnc = ((TelephonyManager)context.getSystemService("phone")).getNetworkOperator();
			mccMnc = formatMccMnc(mccMnc);
		} catch (Exception exception) {
			Log.printStackTrace(exception);
		}
		return mccMnc;
	}

	/**
	 * Returns DEVICE_TYPE_TABLET when the phone type is PHONE_TYPE_NONE and 0, equal to
	 * DEVICE_TYPE_SMARRTPHONE, in every other case, errors included; the PC and M2M values are not
	 * produced here.
	 */
	public static int getDeviceType(Context context) {
		int deviceType = 0;
		try {
			int phoneType = ((TelephonyManager)context.getSystemService("phone")).getPhoneType();
			Log.addLog(TAG, ": getDeviceType: phoneType=", Integer.valueOf(phoneType));
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				deviceType = DEVICE_TYPE_TABLET;
			}
		} catch (Throwable throwable) {
			Log.printStackTrace(throwable);
			deviceType = 0;
		}
		Log.addLog(TAG, ": getDeviceType: deviceType=", Integer.valueOf(deviceType));
		return deviceType;
	}

	/**
	 * Returns the first three characters of the SIM operator code when it is longer than three; a
	 * shorter or three-character code, including an empty one, is returned whole, and an exception
	 * gives null.
	 */
	public static String getMCC(Context context) {
		String simOperator = null;
		try {
			simOperator = ((TelephonyManager)context.getSystemService("phone")).getSimOperator();
			if (simOperator != null && simOperator.length() > 3) {
				return simOperator.substring(0, 3);
			}
		} catch (Exception exception) {
			Log.printStackTrace(exception);
		}
		return simOperator;
	}

	public static String getDeviceName(Context context) {
		return Build.DEVICE;
	}

	/**
	 * Resolves a handle to a Network and delegates. On P and later Network.fromNetworkHandle
	 * builds it directly, and an invalid handle throws IllegalArgumentException, which is logged;
	 * on M through O the handle is matched against getAllNetworks. A zero handle, no match, a
	 * caught exception or an older release all fall back to the default network.
	 */
	private static String[] getLocalIpAddresses(long networkHandle, Context context) {
		Log.add(TAG, ": getLocalIpAddresses(", networkHandle, "):");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && networkHandle != 0L) {
			try {
				Network network = Network.fromNetworkHandle(networkHandle);
				return NetworkAccessHelper.getLocalIpAddresses(network, context);
			}
			catch (IllegalArgumentException illegalArgumentException) {
				Log.printStackTrace(illegalArgumentException);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && networkHandle != 0L) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
				for (Network network : connectivityManager.getAllNetworks()) {
					if (network.getNetworkHandle() == networkHandle) {
						return NetworkAccessHelper.getLocalIpAddresses(network, context);
					}
				}
			}
			catch (NullPointerException nullPointerException) {
				Log.printStackTrace(nullPointerException);
			}
		}
		Log.add(TAG, ": getLocalIpAddresses: using default network");
		return NetworkAccessHelper.getLocalIpAddresses(null, context);
	}

	private static String[] getLocalIpAddresses(Network requestedNetwork, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
			Network network = requestedNetwork;
			if (requestedNetwork == null) 
				network = connectivityManager.getActiveNetwork();
			
			if (network == null) {
				Log.add(TAG, ": getLocalIpAddresses: getActiveNetwork is null");
				return null;
			}
			long networkHandle = network.getNetworkHandle();
			LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
			if (linkProperties == null) {
				Log.add(TAG, ": getLocalIpAddressess(", networkHandle, "): LinkProperties is null");
				return null;
			}
			ArrayList<String> ipInfo = new ArrayList<String>();
			for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
				InetAddress inetAddress = linkAddress.getAddress();
				if (inetAddress.isLinkLocalAddress() || inetAddress.isLoopbackAddress() || inetAddress.isMulticastAddress()) {
					Log.addLog(TAG, ": getLocalIpAddressess(", networkHandle, "): ignoring ", inetAddress.getHostAddress());
					continue;
				}
				ipInfo.add(inetAddress.getHostAddress());
				Log.add(TAG, ": getLocalIpAddressess(", networkHandle, "): adding ", inetAddress.getHostAddress());
			}
			return ipInfo.toArray(new String[ipInfo.size()]);
		}
		Log.add(TAG, ": getLocalIpAddresses: Not supported on API level < M");
		return null;
	}

	/**
	 * Pads a four- or five-character MCC+MNC so the MNC has three digits: 1234 becomes 123004 and
	 * 12345 becomes 123045. Empty input becomes null; null and any other length, such as 123 or
	 * 123456, come back unchanged.
	 */
	public static String formatMccMnc(String mccMnc) {
		if (mccMnc != null) {
			int length = mccMnc.length();
			if (length == 0) {
				mccMnc = null;
			} else if (length > 3 && length < 6) {
				String mcc = mccMnc.substring(0, 3);
				String mnc = mccMnc.substring(3);
				length = mnc.length();
				if (length == 1) {
					mccMnc = mcc + "00" + mnc;
				} else {
					if (length == 2) {
						return mcc + "0" + mnc;
					}
					return mccMnc;
				}
			}
		}
		return mccMnc;
	}

	/**
	 * Declared native, so a native library providing this symbol must be loaded in the process
	 * before the call, or the runtime throws UnsatisfiedLinkError.
	 */
	public static native void nativeInit(Context paramContext);
}
