/*
 * Column names, content URI and directory MIME type for the per-recipient customization table. The
 * static block fills DEFAULT_PROJECTION with each column mapped to itself, including _ID from
 * BaseColumns.
 */
package com.pelvatix.messaging.vzmsgs;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Hashtable;

public class Customization implements BaseColumns {
	
	public static final String TABLE_NAME = "customization";
	
	public static final Uri CONTENT_URI = Uri.parse("content://bvolte.v4b.vma/"+TABLE_NAME);
	
	/**
	 * The platform's cursor-directory MIME prefix followed by "/customization".
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/customization";
	
	/**
	 * Maps each column to itself, so a lookup returns the same column name.
	 */
	public static Hashtable<String, String> DEFAULT_PROJECTION = new Hashtable<String, String>();
	
	/**
	 * Type <i>Receipient ID</i>.
	 */
	public static final String _RECEIPIENT_ID = "reciepient_id";	
	/**
	 * Type <i>Bubble Style</i>.
	 */
	public static final String _BUBBLE_STYLE = "bubble_style";	
	/**
	 * Type <i>Bubble Color</i>.
	 */
	public static final String _BUBBLE_COLOR = "bubble_color";	
	/**
	 * Type <i>Ringtone</i>.
	 */
	public static final String _RINGTONE = "ringtone";	
	
	/**
	 * Type <i>Is Muted</i>.
	 */
	public static final String _MUTED = "muted";	
	
	/**
	 * Type <i>Theme</i>.
	 */
	public static final String _THEME_ID = "theme";
	
	/**
	 * Type <i>Is AvatarShow</i>.
	 */
	public static final String _SHOW_AVATAR = "show_avatar";
	
	static
	{
		DEFAULT_PROJECTION.put(_ID, _ID);
		DEFAULT_PROJECTION.put(_RECEIPIENT_ID, _RECEIPIENT_ID);
		DEFAULT_PROJECTION.put(_BUBBLE_STYLE, _BUBBLE_STYLE);
		DEFAULT_PROJECTION.put(_BUBBLE_COLOR, _BUBBLE_COLOR);
		DEFAULT_PROJECTION.put(_RINGTONE, _RINGTONE);
		DEFAULT_PROJECTION.put(_MUTED, _MUTED);
		// _THEME_ID names the column "theme".
		DEFAULT_PROJECTION.put(_THEME_ID, _THEME_ID);
		DEFAULT_PROJECTION.put(_SHOW_AVATAR, _SHOW_AVATAR);
	}
}
