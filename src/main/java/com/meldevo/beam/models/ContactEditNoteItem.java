/*
 * Edit-list row holding the contact's free-text note.
 */
package com.meldevo.beam.models;

public class ContactEditNoteItem extends ContactEditListItem
{
	public String	note;
}
