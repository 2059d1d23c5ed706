/*
 * Root section of the contact edit list, holding the name parts, company and position, all
 * starting as empty strings.
 */
package com.meldevo.beam.models;

import android.text.TextUtils;

public class ContactEditRootSectionItem extends ContactEditListItem
{
	public String fullName = "";;
	public String	namePrefix				= "";
	public String	firstName				= "";
	public String	middleName				= "";
	public String	lastName				= "";
	public String nameSuffix = "";
	public String	company					= "";
	public String	position				= "";	
	public boolean isFullNameExpanded = false;

	/**
	 * Joins the non-empty prefix, first, middle and last names with single spaces, then appends
	 * the suffix after a comma. For example, Dr, Ann, empty, Lee and Jr give "Dr Ann Lee, Jr", and
	 * a suffix Jr alone gives ", Jr".
	 */
	public String getFullNameFromNameParts()
	{
		String[] nameArray = new String[4];
		StringBuilder builder = new StringBuilder();
	
		nameArray[0] = namePrefix;
		nameArray[1] = firstName;
		nameArray[2] = middleName;
		nameArray[3] = lastName;
		
		for (String part : nameArray)
		{
			if (!TextUtils.isEmpty(part))
				builder.append(part +" ");
		}

		// remove trailing space before adding suffix if needed
		if (builder.length() > 0)
		{
			int index = builder.length() - 1;
			builder.replace(index, index + 1, ""); 
		}
		
		if (!TextUtils.isEmpty(nameSuffix))
			builder.append(", "+nameSuffix);
		
		return builder.toString();
	}
	
}
