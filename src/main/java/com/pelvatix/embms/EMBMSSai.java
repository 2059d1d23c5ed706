/*
 * getSai returns a new, empty int array on every call.
 */
package com.pelvatix.embms;

public class EMBMSSai
{
	private int sai;
	
	public int[] getSai()
	{
		return new int[0];
	}
}
