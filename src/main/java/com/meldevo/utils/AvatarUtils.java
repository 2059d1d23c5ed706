/*
 * Turns a contact value or display name into avatar visuals: a circle colour and one or two
 * initials. The colour methods follow the same pattern: a conference gets a fixed colour, an
 * unknown number (as judged by NumberUtils) gets another, and any other value is hashed into a
 * dash-separated palette string resource. The light and dark variants differ only in which
 * resources they read. The group method hands out palette colours not yet used by the caller's
 * map.
 */
package com.meldevo.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.meldevo.nexosutils.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AvatarUtils
{
	public static int getContactCircleColor(final Context context, final String value, final boolean isConference)
	{
		String circleColor;
		
		// Conference takes priority, so an unknown-number value in a conference still gets the
		// conference colour.
		if (isConference)
		{
			circleColor = context.getString(R.string.avatar_circle_color_conf);
		}
		else if (!NumberUtils.isUnknownNumber(value))
		{
			String str = context.getString(R.string.avatar_circle_colors);
			// get circle colors
			String[] circleColors = str.split("-");
			
			int circleColorIndex = 0;
			
			try
			{
				if (value != null)
				{
					// String.hashCode is deterministic, so the same value always maps to the same
					// palette entry. For example, hash 17 with 5 colours gives index 2.
					circleColorIndex = Math.abs(value.hashCode()) % circleColors.length;
					// Math.abs(Integer.MIN_VALUE) stays negative, so the modulo can be negative:
					// with 5 colours it gives -3. This guard falls back to the first colour in
					// that case.
					if (circleColorIndex < 0 || circleColorIndex >= circleColors.length) circleColorIndex = 0;
				}
			}
			catch (Exception e)
			{
				// print stack trace
				Log.printStackTrace(e);
			}
			
			// get circle color
			circleColor = circleColors[circleColorIndex];
		}
		else
		{
			circleColor = context.getString(R.string.avatar_circle_color_unknown);
		}
		
		return Color.parseColor(circleColor);
	}
	
	public static int getContactCircleColorDark(final Context context, final String value, final boolean isConference)
	{
		String circleColor;
		
		if (isConference)
		{
			circleColor = context.getString(R.string.avatar_circle_color_conf_dark);
		}
		else if (!NumberUtils.isUnknownNumber(value))
		{
			String str = context.getString(R.string.avatar_circle_colors_dark);
			// get circle colors
			String[] circleColors = str.split("-");
			
			int circleColorIndex = 0;
			
			try
			{
				if (value != null)
				{
					// Same negative-hash guard as the regular palette; see getContactCircleColor.
					circleColorIndex = Math.abs(value.hashCode()) % circleColors.length;
					if (circleColorIndex < 0 || circleColorIndex >= circleColors.length) circleColorIndex = 0;
				}
			}
			catch (Exception e)
			{
				// print stack trace
				Log.printStackTrace(e);
			}
			
			// get circle color
			circleColor = circleColors[circleColorIndex];
		}
		else
		{
			circleColor = context.getString(R.string.avatar_circle_color_unknown_dark);
		}
		
		return Color.parseColor(circleColor);
	}
	
	public static int getContactCircleColorLight(final Context context, final String value, final boolean isConference)
	{
		String circleColor;
		
		if (isConference)
		{
			circleColor = context.getString(R.string.avatar_circle_color_conf_light);
		}
		else if (!NumberUtils.isUnknownNumber(value))
		{
			// get circle colors
			String str = context.getString(R.string.avatar_circle_colors_light);
			// get circle colors
			String[] circleColors = str.split("-");
			
			int circleColorIndex = 0;

			try
			{
				if (value != null)
				{
					// Same index derivation and fallback as the other two palette methods.
					circleColorIndex = Math.abs(value.hashCode()) % circleColors.length;
					if (circleColorIndex < 0 || circleColorIndex >= circleColors.length) circleColorIndex = 0;
				}
			}
			catch (Exception e)
			{
				// print stack trace
				Log.printStackTrace(e);
			}
			
			// get circle color
			circleColor = circleColors[circleColorIndex];
		}
		else
		{
			circleColor = context.getString(R.string.avatar_circle_color_unknown_light);
		}
		
		return Color.parseColor(circleColor);
	}
	
	public static String getContactInitialsFromDisplayName(final String displayName)
	{
		// Null or empty names get the placeholder "#", as do names whose first token is empty or
		// starts with an unsupported character.
		if (TextUtils.isEmpty(displayName)) return "#";
		
		String[] splitName = displayName.split(" ");
		
		if (splitName.length <= 1)
		{
			// A single space-free token is retried on dashes, so "anne-marie" gives "AM" and "john
			// smith" gives "JS".
			splitName = displayName.split("-");
		}
		
		String initials = "";
		
		if (splitName.length > 0)
		{
			String displayInitName = splitName[0];
			
			// A leading space makes the first token empty, so " john" yields "#".
			if (TextUtils.isEmpty(displayInitName)) return "#";
			
			boolean displayInitNameValid = false;
			char firstInitialChar = displayInitName.charAt(0);
			// The first initial must be an ASCII letter or a character in 128..255, so "Émile
			// Zola" gives "ÉZ" and "42 Main" gives "#".
			if (firstInitialChar >= 'A' && firstInitialChar <= 'Z' || firstInitialChar >= 'a' && firstInitialChar <= 'z')
			{
				displayInitNameValid = true;
			}
			if (firstInitialChar >= 128 && firstInitialChar <= 0xFF)
			{
				displayInitNameValid = true;
			}
			if (!displayInitNameValid) return "#";
			
			initials = "" + splitName[0].charAt(0);
		}
		
		if (splitName.length > 1)
		{
			// The second initial comes from the last token, not the second one. It may be an ASCII
			// letter or digit; any other character is silently dropped, leaving one initial.
			if (splitName[splitName.length - 1].length() > 0)
			{
				char secondInitialChar = splitName[splitName.length - 1].substring(0, 1).charAt(0);
				
				if (secondInitialChar >= 'A' && secondInitialChar <= 'Z' || secondInitialChar >= 'a' && secondInitialChar <= 'z' || secondInitialChar >= '0' && secondInitialChar <= '9')
				{
					initials += secondInitialChar;
				}
			}
		}
		
		// get the string in upper case
		initials = initials.toUpperCase();
		
		return initials;
	}
	
	/**
	 * The map is only read, not updated; the caller must record the returned colour to keep later
	 * picks distinct.
	 */
	public static int getNextContactCircleColorForGroup(final Context context, final HashMap<String, Integer> mapContactCircleColor)
	{
		int circleColor = 0;
		String str = context.getString(R.string.avatar_circle_colors);
		// get circle colors
		String[] circleColors = str.split("-");
		
		// Once the map holds as many entries as the palette, every slot is treated as used and the
		// unknown colour is returned.
		if (mapContactCircleColor.size() >= circleColors.length)
		{
			circleColor = Color.parseColor(context.getString(R.string.avatar_circle_color_unknown));
		}
		else
		{
			ArrayList<Integer> circleColors_new = new ArrayList<Integer>();
			
			// get circle colors
			for (String circleColor_str : circleColors)
			{
				circleColor = Color.parseColor(circleColor_str);
				circleColors_new.add(circleColor);
			}
			
			for (Map.Entry<String, Integer> cc_new : mapContactCircleColor.entrySet())
			{
				// getValue() is an Integer, so this calls remove(Object), which drops the first
				// matching colour rather than an element at that index.
				circleColors_new.remove(cc_new.getValue());
			}
			
			if (circleColors_new.size() > 0)
			{
				// The lowest palette position still unused wins, so colours are handed out in
				// palette order.
				circleColor = circleColors_new.get(0);
			}
			else
			{
				// This case is reached when the map holds fewer entries than the palette but its
				// values already cover every palette entry, for example when the palette repeats a
				// colour.
				circleColor = Color.parseColor(context.getString(R.string.avatar_circle_color_unknown));
			}
		}
		
		return circleColor;
	}
}
