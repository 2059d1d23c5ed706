/*
 * A contact root section extended with an id and a profile picture.
 */
package com.meldevo.beam.models;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class ProfileEntry extends ContactEditRootSectionItem
{
	private static final String	TAG	= "ProfileEntry";

	public int					id;
	public Bitmap 				profilePicture;

	/**
	 * Joins the first and last name with one space and skips an empty part; a last name of Lee
	 * alone gives "Lee", and two empty parts give an empty string.
	 */
	public String getFirstLastName()
	{
		String firstLast = "";

		if(!TextUtils.isEmpty(firstName))
		{
			firstLast = firstName;
		}

		if(!TextUtils.isEmpty(lastName))
		{
			if(!TextUtils.isEmpty(firstLast))
			{
				firstLast += " " + lastName;
			}
			else
			{
				firstLast = lastName;
			}
		}

		return firstLast;
	}
}
