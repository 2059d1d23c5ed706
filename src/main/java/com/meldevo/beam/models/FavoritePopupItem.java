/*
 * Plain pair of a label and a phone number for one favorite popup entry.
 */
package com.meldevo.beam.models;

public class FavoritePopupItem
{
	public String	label;
	public String	phoneNumber;

	public FavoritePopupItem()
	{

	}
}
