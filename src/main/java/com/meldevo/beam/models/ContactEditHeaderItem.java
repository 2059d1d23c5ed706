/*
 * Edit-list row that carries only a section title.
 */
package com.meldevo.beam.models;

public class ContactEditHeaderItem extends ContactEditListItem
{
	public String					title;
}
