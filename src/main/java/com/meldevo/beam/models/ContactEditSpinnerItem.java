/*
 * Edit-list item whose toString returns its label, so text rendering shows the label.
 */
package com.meldevo.beam.models;

public class ContactEditSpinnerItem extends ContactEditListItem
{
	public String	label;
	
	@Override
	public String toString()
	{
		return label;
	}
}
