/*
 * Holds a section heading for a contact edit list: the visible title plus which kind of contact
 * field the section groups.
 */
package com.meldevo.beam.model;

import com.meldevo.beam.models.ContactEditListItem;

public class ContactEditSectionItem extends ContactEditListItem
{
    public enum SECTION_TYPE
    {
        PHONE, EMAIL, WEBSITE, ADDRESS, EVENT, NOTE
    }

    public String title;
    public SECTION_TYPE itemType;
}
