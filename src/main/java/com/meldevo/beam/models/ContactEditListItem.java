/*
 * Base row of the contact edit list; rowType picks the row kind and each subclass adds that row's
 * values. Because it is Serializable, every subclass is serializable too.
 */
package com.meldevo.beam.models;

import java.io.Serializable;

import oblafen.contacts.FieldEntry;

public class ContactEditListItem implements Serializable
{
	public static enum ROW_TYPE
	{
		ROOT_SECTION,
		HEADER,
		PHONE,
		EMAIL,
		WEBSITE,
		ADDRESS,
		EVENT,
		NOTE,
	}

	public static enum FIELD_TYPE_ITEM
	{
		DIRECT_LINE,
		MAIN_LINE,
		MOBILE,
		EMAIL,
		WEBSITE,
		ADDRESS,
		EVENT,
		FAX,
		HOME,
		WORK,
		OTHER,
		NOTE
	}

	public ROW_TYPE		rowType;
	public int			fieldType;
	public FieldEntry.HEADER_TYPE	headerType;
	
	public boolean 			hasFocus = false;
}
