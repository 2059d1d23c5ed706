/*
 * Adapter row for a voice call line with a fixed id; resetAll clears both the line and the
 * validity flag, resetParams clears only the flag.
 */
package com.meldevo.beam.model;

import com.meldevo.beam.models.VerizonLine;

public class VoiceCallLineAdapterItem
{
	public int id;
	public VerizonLine line = null;
	public boolean isValid = false;

	public VoiceCallLineAdapterItem(int id)
	{
		this.id = id;
	}

	public void resetAll()
	{
		line = null;
		isValid = false;
	}

	public void resetParams()
	{
		isValid = false;
	}
}
