/*
 * Describes one settings row with string options, an info dialog text id and a list of choice ids,
 * and can be written to an Android Parcel. writeToParcel sends ten scalar fields and then
 * choiceIds, and the Parcel constructor reads them in that order. id, isInvisible and isDisabled
 * are not in the parcel, so an unparceled item has id -1 and both flags false.
 */
package com.meldevo.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SettingsRowItem implements Parcelable
{
	public int						id	= -1;
	public String					settingName;
	public String					settingImage;
	public String					settingBadge;
	public String					switcher;
	public String					subSettings;
	public String					defaultValue;
	public int						infoDialogTextId	= -1;
	public String					choiceSetting;
	public String					customType;
	public ArrayList<Integer>		choiceIds;
	public String					checkbox;
	public boolean					isInvisible;
	public boolean					isDisabled;

	//================================================================================================
	public SettingsRowItem()
	{

	}

	//================================================================================================
	protected SettingsRowItem(Parcel in)
	{
		settingName = in.readString();
		settingImage = in.readString();
		settingBadge = in.readString();
		switcher = in.readString();
		subSettings = in.readString();
		defaultValue = in.readString();
		infoDialogTextId = in.readInt();
		choiceSetting = in.readString();
		customType = in.readString();
		checkbox = in.readString();
		
		// readList adds elements into the list it is given, so the list is created first.
		if(choiceIds == null)
		{
			choiceIds = new ArrayList<Integer>();
		}
		
		// Integer's class loader is passed so the boxed list elements can be read back.
		in.readList(choiceIds, Integer.class.getClassLoader());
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
		return "[SettingsRowItem: settingName=" + settingName + ", settingImage=" + settingImage + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(settingName);
		dest.writeString(settingImage);
		dest.writeString(settingBadge);
		dest.writeString(switcher);
		dest.writeString(subSettings);
		dest.writeString(defaultValue);
		dest.writeInt(infoDialogTextId);
		dest.writeString(choiceSetting);
		dest.writeString(customType);
		dest.writeString(checkbox);
		dest.writeList(choiceIds); 
	}

	public static final Creator<SettingsRowItem>	CREATOR	= new Creator<SettingsRowItem>()
															{
																@Override
																public SettingsRowItem createFromParcel(Parcel in)
																{
																	return new SettingsRowItem(in);
																}

																@Override
																public SettingsRowItem[] newArray(int size)
																{
																	return new SettingsRowItem[size];
																}
															};
}
