/*
 * Data for one parked call: its URI, network display name, a creation time stamped at
 * construction, and an optional caller entry. It extends Observable, though nothing here notifies
 * observers. clone gives a copy whose caller entry is cloned too, so changes to one entry do not
 * reach the other.
 */
package com.meldevo.beam.models;

import com.meldevo.utils.Log;

import java.util.Observable;

public class CallParkLine extends Observable implements Cloneable
{
	private final static String TAG = "CallParkLine";
	public final static String	CALL_PARKED_LINE								= "CALL_PARKED_LINE";

	public String				oblafenClientId;
	private String				networkDisplayName;
	private String				uri;
	private long				createTimeStamp;
	private VerizonLineCallerEntry			verizonLineCallerEntry			= null;

	//================================================================================================
	public CallParkLine(String uri, String networkDisplayName)
	{
		this.networkDisplayName = networkDisplayName;
		this.uri = uri;
		// Wall-clock milliseconds at construction; setCreateTimeStamp can overwrite it.
		createTimeStamp = System.currentTimeMillis();
	}

	//================================================================================================
	public long getCreateTimeStamp()
	{
		return createTimeStamp;
	}

	//================================================================================================
	public String getNetworkDisplayName()
	{
		return networkDisplayName;
	}

	//================================================================================================
	public String getUri()
	{
		return uri;
	}

	//================================================================================================
	public VerizonLineCallerEntry getVerizonLineCallerEntry()
	{
		return verizonLineCallerEntry;
	}

	//================================================================================================
	public void setCreateTimeStamp(long createTimeStamp)
	{
		this.createTimeStamp = createTimeStamp;
	}

	//================================================================================================
	public void setNetworkDisplayName(String networkDisplayName)
	{
		this.networkDisplayName = networkDisplayName;
	}

	//================================================================================================
	public void setUri(String uri)
	{
		this.uri = uri;
	}

	//================================================================================================
	public void setVerizonLineCallerEntry(VerizonLineCallerEntry verizonLineCallerEntry)
	{
		this.verizonLineCallerEntry = verizonLineCallerEntry;
	}

	@Override
	public CallParkLine clone()
	{
		try
		{
			// Object.clone copies every field by reference; the strings are immutable, so only the
			// caller entry needs replacing below.
			CallParkLine newLine = (CallParkLine)super.clone();

			// make a deep copy
			if(newLine.getVerizonLineCallerEntry() != null)
			{
				// Replaces the shared reference with a clone so the copy and the original no
				// longer share one entry; a null entry is left null.
				newLine.setVerizonLineCallerEntry(newLine.getVerizonLineCallerEntry().clone());
			}

			return newLine;
		}
		catch(CloneNotSupportedException e)
		{
			// Callers get null instead of an exception in this case, so they must check the
			// result.
			Log.add(TAG, ": clone: cloning not supported");
			return null;
		}
	}
}
