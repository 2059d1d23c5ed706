/*
 * Column names, content URI and directory MIME type for the custom theme table. DEFAULT_PROJECTION
 * maps every column name, including _ID from BaseColumns, to itself, and the static block fills
 * it.
 */
package com.pelvatix.messaging.vzmsgs;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Hashtable;

public class CustomTheme implements BaseColumns {

	public static final String TABLE_NAME = "customtheme";

	/**
	 * Built by appending the table name to the provider authority.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://bvolte.v4b.vma/"
			+ TABLE_NAME);

	/**
	 * The platform's cursor-directory MIME prefix followed by "/theme".
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/theme";

	/**
	 * Maps each column to itself, so a lookup returns the same column name. It is filled once when
	 * the class loads.
	 */
	public static Hashtable<String, String> DEFAULT_PROJECTION = new Hashtable<String, String>();

	/**
	 * Type <i>Background type</i>.
	 */
	public static final String _BACKGROUND_TYPE = "background_type";
	/**
	 * Type <i>Background color</i>.
	 */
	public static final String _BACKGROUND = "background_color";

	/**
	 * Type <i>Header type</i>.
	 */
	public static final String _HEADER_TYPE = "header_type";

	/**
	 * Type <i>Header</i>.
	 */
	public static final String _HEADER = "header";

	/**
	 * Type <i>Footer Type</i>.
	 */
	public static final String _FOOTER_TYPE = "footer_type";

	/**
	 * Type <i>Footer</i>.
	 */
	public static final String _FOOTER = "footer";

	/**
	 * Type <i>Unread type</i>.
	 */
	public static final String _UNREAD_TYPE = "unread_type";

	/**
	 * Type <i>Unread</i>.
	 */
	public static final String _UNREAD = "unread";

	/**
	 * Type <i>Theme Type</i>.
	 */
	public static final String _THEME_TYPE = "is_predefined";

	static {
		DEFAULT_PROJECTION.put(_ID, _ID);
		DEFAULT_PROJECTION.put(_BACKGROUND_TYPE, _BACKGROUND_TYPE);
		DEFAULT_PROJECTION.put(_BACKGROUND, _BACKGROUND);
		DEFAULT_PROJECTION.put(_HEADER_TYPE, _HEADER_TYPE);
		DEFAULT_PROJECTION.put(_HEADER, _HEADER);
		DEFAULT_PROJECTION.put(_FOOTER_TYPE, _FOOTER_TYPE);
		DEFAULT_PROJECTION.put(_FOOTER, _FOOTER);
		DEFAULT_PROJECTION.put(_UNREAD_TYPE, _UNREAD_TYPE);
		DEFAULT_PROJECTION.put(_UNREAD, _UNREAD);
		// The theme-type constant's column is named "is_predefined".
		DEFAULT_PROJECTION.put(_THEME_TYPE, _THEME_TYPE);
	}

}
