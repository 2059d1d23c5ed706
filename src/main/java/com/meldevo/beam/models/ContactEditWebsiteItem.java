/*
 * Edit-list row holding a single website URL string.
 */
package com.meldevo.beam.models;

public class ContactEditWebsiteItem extends ContactEditListItem
{
	public String	url;
}
