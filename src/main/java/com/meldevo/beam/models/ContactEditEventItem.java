/*
 * Edit-list row holding one labelled event date as a string.
 */
package com.meldevo.beam.models;

public class ContactEditEventItem extends ContactEditListItem
{
	public String					label;
	public String					date;
}
