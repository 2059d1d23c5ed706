/*
 * Static helpers for a messaging app. They encode and decode JSON string arrays, dump intents,
 * read dates from a picker, capture stack traces, read system properties, match number prefixes
 * and normalize phone numbers for MMS. parseAddress and parseAndRemoveVZUrl both pass their input
 * to parsePhoneNumberForMms, which relies on digitPat and on numericSugarMap, built from
 * NUMERIC_CHARS_SUGAR in a static block. shoudMmsRetry compares server response text with the
 * MMS_ERROR constants. The only mutable state is a Method that getSystemProperty looks up on first
 * use and then caches.
 */
package com.pelvatix.messaging.vzmsgs;

import app.platform.common.util.logging.Log2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.pelvatix.bvolte.mms.TelephonyUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONStringer;

public class AppUtils {

	/**
	 * Response texts that shoudMmsRetry treats as retryable, compared ignoring case.
	 */
	public static final String MMS_ERROR_SERVICEOPTIONREQUESTREORDER = "ServiceOptionRequestReorder";
	public static final String MMS_ERROR_SERVICEOPTIONREQUESTRETRY = "ServiceOptionRequestRetry";
	public static final String MMS_ERROR_SERVICEOPTIONRELEASENOREASONGIVEN = "ServiceOptionReleaseNoReasonGiven";
	public static final String MMS_ERROR_1XDROPCALL = "1XDropCall";
	public static final String MMS_ERROR_MMSCNOTRESPOBDING = "MMSCNotResponding";
	public static final String MMS_ERROR_EVDODROPCALL = "EVDODropCall";
	public static final String MMS_ERROR_EVDODNSNOTRESPONDING = "EVDODNSNotResponding";
	public static final String MMS_ERROR_1XDNSNOTRESPONDING = "1XDNSNotResponding";
	
	
	/**
	 * Null or empty input gives an empty list. If the array text itself fails to parse, the
	 * warning is logged and the list stays empty. If an element fails partway through, the
	 * elements read before it are returned.
	 */
	public static List<String> decodeJSONStringArray(String jsonArray) {
		List<String> x = new ArrayList<String>();
		if (jsonArray == null || jsonArray.length() == 0) {
			return x;
		}
		try {
			JSONArray array = new JSONArray(jsonArray);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				String s = array.getString(i);
				x.add(s);
			}
		} catch (Exception e) {
			Log2.warn(AppUtils.class, "decodeJSONStringArray: error parsing "
					+ jsonArray, e);
		}
		return x;
	}

	/**
	 * Returns the intent's toString. When the intent has extras, ":" and a newline follow, then
	 * one "key = value" line per extra, each preceded by prefix if prefix is non-null. A null
	 * intent gives the text "null".
	 */
	public static String dumpIntent(Intent intent, String prefix) {
		if (intent == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(intent.toString());
		Bundle bund = intent.getExtras();
		if (bund != null) {
			sb.append(":\n");
			Set<String> set = bund.keySet();
			for (String key : set) {
				if (prefix != null) {
					sb.append(prefix);
				}
				sb.append(key);
				sb.append(" = ");
				Object o = bund.get(key);
				sb.append(o);
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * A list of "a" and "b" gives ["a","b"], and an empty iterable gives []. On an encoding error
	 * the warning is logged and the stringer's text at that point is returned.
	 */
	public static String encodeJSONStringArray(Iterable<String> c) {
		JSONStringer s = new JSONStringer();
		try {
			s.array();
			for (String x : c) {
				s.value(x);
			}
			s.endArray();
		} catch (Exception e) {
			Log2.warn(AppUtils.class, "encodeJSONStringArray: error encoding " + c,
					e);
		}
		return s.toString();
	}

	/**
	 * DatePicker months and Calendar months are both zero-based, so the month passes through
	 * unchanged. Calendar.set(year, month, day) leaves the hour, minute, second and millisecond at
	 * the current time, in the default time zone.
	 */
	public static Date getDateFromDatePicket(DatePicker datePicker) {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		return calendar.getTime();
	}

	/**
	 * Prints a freshly created Throwable, so the text starts with the frame of this method.
	 */
	public static String getStackTrace() {
		StringWriter sw = new StringWriter();
		Throwable t = new Throwable();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	// this returns same values as SystemProperties.get from Android SDK
	private static Method systemPropertiesGet;

	/**
	 * Calls the platform's hidden SystemProperties.get(String) by reflection, loading the class
	 * through the application context's class loader. The first successful lookup is cached in
	 * systemPropertiesGet. Any failure in the lookup or the call is logged and returns null.
	 */
	public static String getSystemProperty(String key) {
		try {
			if (systemPropertiesGet == null) {
				ClassLoader classLoader = ApplicationSettings.getInstance()
						.getContext().getClassLoader();
				Class SystemProperties = classLoader
						.loadClass("android.os.SystemProperties");
				systemPropertiesGet = SystemProperties.getMethod("get",
						String.class);
			}
			// The target is null because get is a static method.
			return (String) systemPropertiesGet.invoke(null, key);
		} catch (Exception e) {
			Log2.warn(AppUtils.class, "getSystemProperty:", e);
			return null;
		}
	}

	/**
	 * Matches two fixed download-provider content URI prefixes. A null uri throws
	 * NullPointerException.
	 */
	public static boolean isDownloaderUri(String uri) {
		if (uri.startsWith("content://com.android.providers.downloads.documents/document"))
			return true;
		if (uri.startsWith("content://downloads/all_downloads/"))
			return true;
		return false;
	}

	/**
	 * Compares era, year and day of year in the default time zone. So 23:59 and 00:01 of the next
	 * day count as different days, even though they are two minutes apart.
	 */
	public static boolean isSameDay(long time1, long time2) {
		Calendar cal1 = Calendar.getInstance(); // creates calendar
		cal1.setTimeInMillis(time1); // sets calendar time/date

		Calendar cal2 = Calendar.getInstance(); // creates calendar
		cal2.setTimeInMillis(time2); // sets calendar time/date
		return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
						.get(Calendar.DAY_OF_YEAR);
	}

	// reject pattern
	public static boolean isSpecialCode(String number) {
		// Null returns false, and the text is compared as given. Length 5 or 8 needs the prefix
		// "32665". Any length from 11 to 14 accepts "11", and lengths 12 to 14 also accept "9000".
		// Exactly 12 then checks six more prefixes, and exactly 13 checks "190008000". For
		// example, "777" plus nine digits (length 12) matches, but the same prefix at length 13
		// does not.
		if (number != null) {
			int len = number.length();
			if (len == 5 || len == 8) {
				if (number.startsWith("32665")) {
					return true;
				}
			} else if ((len >= 11 && len <= 14)) {
				if (number.startsWith("11")) {
					return true;
				} else if (len >= 12) {
					if (number.startsWith("9000")) {
						return true;
					} else if (len == 12) {
						if (number.startsWith("777") || number.startsWith("888")
								|| number.startsWith("6500")
								|| number.startsWith("75007500")
								|| number.startsWith("82688000")
								|| number.startsWith("99999999")) {
							return true;
						}
					} else if (len == 13) {
						if (number.startsWith("190008000")) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Compares the calling thread's Looper with the main Looper. A thread without a Looper gets
	 * null from myLooper, so the result is false.
	 */
	public static boolean onMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Returns an email address unchanged. Otherwise it returns the normalized number, or the
	 * original address when normalization yields null. For example, "(555) 123-4567" becomes
	 * "5551234567".
	 */
	public static String parseAddress(String address, boolean e164Support) {

		// check if it is email address
		if (TelephonyUtil.isEmailAddress(address)) {
			return address;
		}
		String sendingAddress = parsePhoneNumberForMms(address, e164Support);
		if (sendingAddress != null)
			return sendingAddress;
		return address;
	}
	
	/**
	 * parseAndRemoveVZUrl recognizes these email-domain suffixes and strips them to get the number
	 * before the '@'.
	 */
	private static final String VZWPIX_SUFFIX = "@vzwpix.com";
	private static final String VTEXT_SUFFIX = "@vtext.com";
	

	/**
	 * Null or empty input, and any input without either suffix, is returned unchanged. Otherwise
	 * the text before the last '@' is normalized with no plus allowed, and a non-empty result
	 * replaces the input. For example, "555-123-4567" followed by a suffix becomes "5551234567".
	 */
	public static String parseAndRemoveVZUrl(String inputNumber) {
		
		String parsedNumber = inputNumber;
		
		if(!TextUtils.isEmpty(inputNumber) && (inputNumber.endsWith(VZWPIX_SUFFIX) || inputNumber.endsWith(VTEXT_SUFFIX))) {
			String parsed = parsePhoneNumberForMms(inputNumber.substring(0,inputNumber.lastIndexOf('@')), false);
			if(!TextUtils.isEmpty(parsed)) {
				parsedNumber = parsed;
			}
		}
		Log2.d("AppUtils.formatAddress inputNumber " + inputNumber + " parsedNumber " + parsedNumber );
		return parsedNumber;
	}
	
	/**
	 * Keeps only digits, plus a single '+' when plus_prefix_allowed is true and no character has
	 * yet been kept. For example, "+1 (555) 123-4567" gives "+15551234567" with the plus allowed
	 * and "15551234567" without it. It returns null for empty input, for input with no digits, or
	 * for any character that is neither a digit nor a NUMERIC_CHARS_SUGAR character.
	 */
	public static String parsePhoneNumberForMms(String number,
			boolean plus_prefix_allowed) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		// first, check for any digits
		Matcher m = digitPat.matcher(number);
		if (m != null && m.find()) {
		} else {
			// no digits, we can't use this number
			return null;
		}
		// now filter the number
		Character c;
		StringBuilder builder = new StringBuilder();
		for (int i = 0, len = number.length(); i < len; i++) {
			char ch = number.charAt(i);
			if (ch == '+' && builder.length() == 0 && plus_prefix_allowed) {
				// plus only allowed as the first character
				builder.append(ch);
			} else if (Character.isDigit(ch)) {
				builder.append(ch);
			} else {
				// Only membership matters here. A listed character is skipped without being
				// appended, and any other character rejects the whole number.
				c = numericSugarMap.get(ch);
				if (c == null) {
					return null;
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Returns true only for an exact match, ignoring case, with one of the eight MMS_ERROR
	 * constants, so "evdodropcall" gives true. Null, empty or any other text gives false.
	 */
	public static boolean shoudMmsRetry(String responseText) {
		if (TextUtils.isEmpty(responseText)) {
			return false;
		}
		Log2.d("response text " + responseText);
		boolean retry = false;
		if (responseText
				.equalsIgnoreCase(MMS_ERROR_SERVICEOPTIONREQUESTREORDER)
				|| responseText
						.equalsIgnoreCase(MMS_ERROR_SERVICEOPTIONREQUESTRETRY)
				|| responseText
						.equalsIgnoreCase(MMS_ERROR_SERVICEOPTIONRELEASENOREASONGIVEN)
				|| responseText.equalsIgnoreCase(MMS_ERROR_1XDROPCALL)
				|| responseText.equalsIgnoreCase(MMS_ERROR_MMSCNOTRESPOBDING)
				|| responseText.equalsIgnoreCase(MMS_ERROR_EVDODROPCALL)
				|| responseText.equalsIgnoreCase(MMS_ERROR_EVDODNSNOTRESPONDING)
				|| responseText.equalsIgnoreCase(MMS_ERROR_1XDNSNOTRESPONDING)) {
			retry = true;
		}
		return retry;
	}

	/**
	 * These characters are dropped inside a number. '+' is listed so that a plus which is not kept
	 * as the prefix is dropped instead of rejecting the number. The array is declared before
	 * numericSugarMap because static fields initialize in source order and the map's capacity
	 * reads its length.
	 */
	private static final char[] NUMERIC_CHARS_SUGAR = { '-', '.', ',', '(',
			')', ' ', '/', '\\', '*', '#', '+' };

	/**
	 * Maps each NUMERIC_CHARS_SUGAR character to itself, so it serves as a membership set.
	 */
	private static final HashMap<Character, Character> numericSugarMap = new HashMap<Character, Character>(
			NUMERIC_CHARS_SUGAR.length);

	static {
		for (int i = 0; i < NUMERIC_CHARS_SUGAR.length; i++) {
			numericSugarMap
					.put(NUMERIC_CHARS_SUGAR[i], NUMERIC_CHARS_SUGAR[i]);
		}
	}

	private static final Pattern digitPat = Pattern.compile("\\d");

	/**
	 * Registers a receiver for the action "crash_me" that throws NullPointerException with
	 * message, then broadcasts that action. If crashThismyself is true, the calling thread then
	 * sleeps for Integer.MAX_VALUE milliseconds, and an interrupt just ends the wait.
	 */
	public static void simulateCrash(Context context, final String message,
			boolean crashThismyself) {

		String myBroadCastMessage = "crash_me";

		IntentFilter filter = new IntentFilter(myBroadCastMessage);

		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log2.d("Throwing Null Pointer exception");
				throw new NullPointerException(message);
			}
		};
		context.registerReceiver(receiver, filter);
		Intent intent = new Intent(myBroadCastMessage);
		// A receiver registered without a handler runs on the main thread's looper, so the
		// exception is raised there rather than inside sendBroadcast.
		context.sendBroadcast(intent);
		if (crashThismyself) {
			try {
				Log2.d("TESTING: WAITING FOR APPLICATION CRASH !!!");
				Thread.sleep(Integer.MAX_VALUE);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * If s is longer than len, the first len characters plus "..." are returned; for example,
	 * truncate("abcdef", 3) gives "abc...". A null s gives "null". len must not be negative, or
	 * substring throws.
	 */
	public static String truncate(String s, int len) {
		if (s == null) return "null";
		return s.length() > len 
				? s.substring(0, len) + "..."
				: s;
	}

}
