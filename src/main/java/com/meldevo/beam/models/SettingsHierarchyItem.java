/*
 * One entry of a settings hierarchy path, made of a title, a resource and a level, that can be
 * sent through a Parcel. Fields are written in the order title, resource, level, and the Parcel
 * constructor reads them back in that same order.
 */
package com.meldevo.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingsHierarchyItem implements Parcelable
{
	public int		level;
	public String	resource;
	public String	title;

	public SettingsHierarchyItem()
	{

	}

	protected SettingsHierarchyItem(Parcel in)
	{
		title = in.readString();
		resource = in.readString();
		level = in.readInt();
	}

	public static final Creator<SettingsHierarchyItem>	CREATOR	= new Creator<SettingsHierarchyItem>()
																{
																	@Override
																	public SettingsHierarchyItem createFromParcel(Parcel in)
																	{
																		return new SettingsHierarchyItem(in);
																	}

																	@Override
																	public SettingsHierarchyItem[] newArray(int size)
																	{
																		return new SettingsHierarchyItem[size];
																	}
																};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(title);
		dest.writeString(resource);
		dest.writeInt(level);
	}

	/**
	 * True only when title, resource and level all match; a null argument gives false.
	 */
	public boolean equals(SettingsHierarchyItem item)
	{
		if(item == null)
			return false;
		else if(title.equals(item.title) && resource.equals(item.resource) && level == item.level)
			return true;
		else
			return false;
	}

	/**
	 * Only the title is returned, so views that show items by toString display the title.
	 */
	@Override
	public String toString()
	{
		return title;
	}
}
