/*
 * Edit-list row holding one email address and its label.
 */
package com.meldevo.beam.models;

public class ContactEditEmailItem extends ContactEditListItem
{
	public String					label;
	public String					email;
}
