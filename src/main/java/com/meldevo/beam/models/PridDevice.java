/*
 * Record of one device, with a client id, device id, name, prId and the isItMe flag, that can
 * travel by Java serialization or as an Android Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order, and Android rebuilds instances through CREATOR.
 */
package com.meldevo.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PridDevice implements Serializable, Parcelable
{
	public String	oblafenClientId;
	public String	devId;
	public String	devName;
	public String	prId;
	public boolean	isItMe;

	//================================================================================================
	public PridDevice(String oblafenClientId, String devId, String devName, String prId, boolean isItMe)
	{
		this.oblafenClientId = oblafenClientId;
		this.devId = devId;
		this.devName = devName;
		this.prId = prId;
		this.isItMe = isItMe;
	}

	//================================================================================================
	protected PridDevice(Parcel in)
	{
		oblafenClientId = in.readString();
		devId = in.readString();
		devName = in.readString();
		prId = in.readString();
		// Only 1 reads as true, matching the 1 or 0 written below.
		isItMe = in.readInt() == 1;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	//================================================================================================
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(oblafenClientId);
		dest.writeString(devId);
		dest.writeString(devName);
		dest.writeString(prId);
		dest.writeInt(isItMe ? 1 : 0);
	}

	public static final Creator<PridDevice> CREATOR = new Creator<PridDevice>()
													{
														@Override
														public PridDevice createFromParcel(Parcel in)
														{
															return new PridDevice(in);
														}

														@Override
														public PridDevice[] newArray(int size)
														{
															return new PridDevice[size];
														}
													};
}
