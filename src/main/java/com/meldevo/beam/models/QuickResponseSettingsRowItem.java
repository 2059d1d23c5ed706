/*
 * A settings row for one quick response that adds a database id, a view or edit mode and an adding
 * flag to the inherited fields. It parcels by letting SettingsRowItem write and read its own
 * fields first, then appending its three, and it declares its own CREATOR.
 */
package com.meldevo.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickResponseSettingsRowItem extends SettingsRowItem implements Parcelable
{
	public static final String	EDIT_MODE			= "EDIT_MODE";
	public static final String	VIEW_MODE			= "VIEW_MODE";
	public int					databaseId;
	public String				mode;
	public boolean				isAdding;

	public static final String	IMAGE_TYPE_ADD		= "add";
	public static final String	IMAGE_TYPE_EDIT		= "edit";

	//================================================================================================
	public QuickResponseSettingsRowItem()
	{
		settingImage = IMAGE_TYPE_EDIT;
		mode = VIEW_MODE;
		// A new row starts in view mode with the edit image and databaseId -1 until an id is
		// assigned; isAdding stays false.
		databaseId = -1;
	}

	//================================================================================================
	protected QuickResponseSettingsRowItem(Parcel in)
	{
		super(in);
		databaseId = in.readInt();
		mode = in.readString();
		// Any non-zero int reads as true, matching the 1 or 0 written by writeToParcel.
		isAdding = in.readInt() != 0 ? true : false;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	//================================================================================================
	@Override
	public String toString()
	{
		return "QuickResponseSettingsRowItem: [settingName=" + settingName + ", databaseId=" + databaseId + ", mode=" + mode + ", isAdding=" + isAdding + "]";
	}

	/**
	 * The write order must match the Parcel constructor: the inherited settings fields, then
	 * databaseId, then mode, then isAdding.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeInt(databaseId);
		dest.writeString(mode);
		dest.writeInt(isAdding ? 1 : 0);
	}

	/**
	 * Redeclared because a lookup of the CREATOR field would otherwise find the inherited one,
	 * which builds a plain SettingsRowItem and leaves the three extra fields unread.
	 */
	public static final Creator<QuickResponseSettingsRowItem>	CREATOR	= new Creator<QuickResponseSettingsRowItem>()
																		{
																			@Override
																			public QuickResponseSettingsRowItem createFromParcel(Parcel in)
																			{
																				return new QuickResponseSettingsRowItem(in);
																			}

																			@Override
																			public QuickResponseSettingsRowItem[] newArray(int size)
																			{
																				return new QuickResponseSettingsRowItem[size];
																			}
																		};
}
