/*
 * Edit-list row holding one labelled phone number and a primary flag.
 */
package com.meldevo.beam.models;

public class ContactEditPhoneItem extends ContactEditListItem
{
	public String		label;
	public String		number;
	public boolean		isPrimaryNumber	= false;
}
