/*
 * Edit-list row holding one postal address and its label as separate strings.
 */
package com.meldevo.beam.models;

public class ContactEditAddressItem extends ContactEditListItem
{
	public String					label;
	public String					streetAddress;
	public String					city;
	public String					state;
	public String					zipCode;
	public String					country;
}
