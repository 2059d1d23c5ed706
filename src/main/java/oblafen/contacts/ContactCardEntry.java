/*
 * Holds one contact as a root entry plus nine per-type field lists, and sends the whole card
 * through an Android Parcel. Callers build a card by passing entries to addField, which reads each
 * entry's fieldType tag to pick the list it goes into, or to replace the root.
 * getAllVisibleFieldEntries flattens most of the lists into one list for display, and toString
 * dumps the card for logging. The Parcel constructor and writeToParcel must handle the root and
 * the lists in the same order, because a Parcel is read back in exactly the order it was written.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import oblafen.contacts.FieldEntry.FIELD_ENTRY_TYPE;

public class ContactCardEntry implements Serializable, Parcelable {

    /**
     * There is only ever one root: addField replaces it rather than adding to a list, and it is
     * written and read as a single Parcelable.
     */
    private ContactRootEntry rootField;
    /**
     * Both constructors create these lists, and the shown code never sets them to null. They grow
     * only through addField or through callers changing the lists returned by the getters.
     */
    private ArrayList<ContactPhoneEntry> phoneFieldList;
    private ArrayList<EmailEntry> emailFieldList;
    private ArrayList<SipAddressEntry> sipAddressFieldList;
    private ArrayList<AddressEntry> addressFieldList;
    private ArrayList<OrganizationEntry> orgFieldList;
    private ArrayList<WebsiteEntry> websiteFieldList;
    private ArrayList<PhotoEntry> photoFieldList;
    private ArrayList<EventEntry> eventFieldList;
    private ArrayList<NoteEntry> noteFieldList;

    public ContactCardEntry() {
        super();
        rootField = new ContactRootEntry();
        phoneFieldList = new ArrayList<ContactPhoneEntry>();
        emailFieldList = new ArrayList<EmailEntry>();
        sipAddressFieldList = new ArrayList<SipAddressEntry>();
        addressFieldList = new ArrayList<AddressEntry>();
        orgFieldList = new ArrayList<OrganizationEntry>();
        websiteFieldList = new ArrayList<WebsiteEntry>();
        photoFieldList = new ArrayList<PhotoEntry>();
        eventFieldList = new ArrayList<EventEntry>();
        noteFieldList = new ArrayList<NoteEntry>();
    }

    /**
     * Reads the root, then the nine lists in the same order writeToParcel writes them. If one
     * side's order changes without the other, every later list is read with the wrong CREATOR.
     */
    public ContactCardEntry(Parcel in) {
        super();
        rootField = in.readParcelable(ContactRootEntry.class.getClassLoader());

        phoneFieldList = in.createTypedArrayList(ContactPhoneEntry.CREATOR);
        emailFieldList = in.createTypedArrayList(EmailEntry.CREATOR);
        sipAddressFieldList = in.createTypedArrayList(SipAddressEntry.CREATOR);
        addressFieldList = in.createTypedArrayList(AddressEntry.CREATOR);
        orgFieldList = in.createTypedArrayList(OrganizationEntry.CREATOR);
        websiteFieldList = in.createTypedArrayList(WebsiteEntry.CREATOR);
        photoFieldList = in.createTypedArrayList(PhotoEntry.CREATOR);
        eventFieldList = in.createTypedArrayList(EventEntry.CREATOR);
        noteFieldList = in.createTypedArrayList(NoteEntry.CREATOR);
    }

    /**
     * Builds a new list on each call, in a fixed order: phone, email, SIP, address, organization,
     * website, event, note. Photo entries and the root are left out. For example, a card with 2
     * phones and 1 email gives a list of 3, with the phones first. The list is new, but the
     * entries in it are the card's own objects.
     */
    public ArrayList<FieldEntry> getAllVisibleFieldEntries() {

        ArrayList<FieldEntry> fieldEntryArrayList = new ArrayList<FieldEntry>();

        fieldEntryArrayList.addAll(phoneFieldList);
        fieldEntryArrayList.addAll(emailFieldList);
        fieldEntryArrayList.addAll(sipAddressFieldList);
        fieldEntryArrayList.addAll(addressFieldList);
        fieldEntryArrayList.addAll(orgFieldList);
        fieldEntryArrayList.addAll(websiteFieldList);
        fieldEntryArrayList.addAll(eventFieldList);
        fieldEntryArrayList.addAll(noteFieldList);

        return fieldEntryArrayList;
    }

    /**
     * Returns the card's own list, not a copy, so anything a caller adds here also shows up in
     * toString and in writeToParcel.
     */
    public ArrayList<ContactPhoneEntry> getPhoneEntries() {
        return phoneFieldList;
    }

    public ArrayList<PhotoEntry> getPhotoEntries() {
        return photoFieldList;
    }

    public ContactRootEntry getRootEntry() {
        return rootField;
    }

    /**
     * Add specific field to the list entry.
     */
    public void addField(FieldEntry fieldEntry) {
        // The list is a raw type because its element type changes from branch to branch. The entry
        // is typed as ContactRootEntry because that is the common supertype of every entry class
        // cast below.
        ArrayList fieldList = null;
        ContactRootEntry entry = null;
        // The branch is picked by the fieldType tag, not by the object's class. If the tag and the
        // real class disagree, the cast throws ClassCastException.
        if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_PHONE_TYPE) {
            fieldList = phoneFieldList;
            entry = (ContactPhoneEntry) fieldEntry;
        } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_EMAIL_TYPE) {
            fieldList = emailFieldList;
            entry = (EmailEntry) fieldEntry;
        } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_SIP_TYPE) {
            fieldList = sipAddressFieldList;
            entry = (SipAddressEntry) fieldEntry;
        } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_ADDRESS_TYPE) {
            fieldList = addressFieldList;
            entry = (AddressEntry) fieldEntry;
        } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_ORG_TYPE) {
            fieldList = orgFieldList;
            entry = (OrganizationEntry) fieldEntry;
        } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_WEBSITE_TYPE) {
            fieldList = websiteFieldList;
            entry = (WebsiteEntry) fieldEntry;
        } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_ROOT_TYPE) {
            // A root-type field replaces the current root and returns at once, so it never reaches
            // the add below.
            rootField = (ContactRootEntry) fieldEntry;
            return;
        } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_PHOTO_TYPE) {
            fieldList = photoFieldList;
            entry = (PhotoEntry) fieldEntry;
        } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_EVENT_TYPE) {
            fieldList = eventFieldList;
            entry = (EventEntry) fieldEntry;
        } else if (fieldEntry.fieldType == FIELD_ENTRY_TYPE.CONTACT_NOTE_TYPE) {
            fieldList = noteFieldList;
            entry = (NoteEntry) fieldEntry;
        } else {
            // A fieldType with no matching branch is silently dropped.
            return;
        }

        // Appends with no duplicate check, so adding the same entry twice leaves two copies in the
        // list.
        fieldList.add(entry);

        return;
    }

    /**
     * Returns 0 because the card writes no file descriptors into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        // The text is for debugging only. The root section is printed only when rootField is not
        // null, and an empty list prints nothing.
        builder.append("\nContactCardEntry:\n\n");
        // root field
        if (rootField != null) {
            builder.append("\nContactCardEntry: RootField:\n");
            builder.append("contactId:" + rootField.contactId + "\n");
            builder.append("displayName:" + rootField.displayName + "\n");
            builder.append("photoId:" + rootField.photoId + "\n");
            builder.append("isStarred:" + rootField.isStarred + "\n");
            builder.append("isCustomContact:" + rootField.isCustomContactEntry + "\n");
            builder.append("headerType:" + rootField.headerType + "\n");
        }
        // phone field
        if (phoneFieldList.size() > 0) {
            for (ContactPhoneEntry entry : phoneFieldList) {
                builder.append("\nContactCardEntry: PhoneField:\n");
                builder.append("displayName:" + entry.displayName + "\n");
                builder.append("number:" + entry.numberNotFormatted + "\n");
                builder.append("numberLabel:" + entry.numberLabel + "\n");
                builder.append("numberLabel:" + entry.numberLabel + "\n");
                builder.append("isStarred:" + entry.isStarred + "\n");
                builder.append("headerType:" + entry.headerType + "\n");
            }
        }
        // email field
        if (emailFieldList.size() > 0) {
            for (EmailEntry entry : emailFieldList) {
                builder.append("\nContactCardEntry: EmailField:\n");
                builder.append("email:" + entry.email + "\n");
                builder.append("emailLabel:" + entry.emailLabel + "\n");
                builder.append("headerType:" + entry.headerType + "\n");
            }
        }
        // sip address field
        if (sipAddressFieldList.size() > 0) {
            for (SipAddressEntry entry : sipAddressFieldList) {
                builder.append("\nContactCardEntry: SipAddressField:\n");
                builder.append("sipAddress:" + entry.sipAddress + "\n");
                builder.append("headerType:" + entry.headerType + "\n");
            }
        }
        // address field
        if (addressFieldList.size() > 0) {
            for (AddressEntry entry : addressFieldList) {
                builder.append("\nContactCardEntry: AddressField:\n");
                builder.append("address:" + entry.address + "\n");
                builder.append("addressLabel:" + entry.addressLabel + "\n");
                builder.append("headerType:" + entry.headerType + "\n");
            }
        }
        // organization field
        if (orgFieldList.size() > 0) {
            for (OrganizationEntry entry : orgFieldList) {
                builder.append("\nContactCardEntry: OrganizationField:\n");
                builder.append("organization:" + entry.organization + "\n");
                builder.append("organizationRole:" + entry.organizationRole + "\n");
                builder.append("headerType:" + entry.headerType + "\n");
            }
        }
        // website field
        if (websiteFieldList.size() > 0) {
            for (WebsiteEntry entry : websiteFieldList) {
                builder.append("\nContactCardEntry: WebsiteField:\n");
                builder.append("url:" + entry.url + "\n");
                builder.append("headerType:" + entry.headerType + "\n");
            }
        }
        // photo field
        if (photoFieldList.size() > 0) {
            for (PhotoEntry entry : photoFieldList) {
                builder.append("\nContactCardEntry: PhotoField:\n");
                builder.append("photoUri:" + entry.photoUri + "\n");
                builder.append("headerType:" + entry.headerType + "\n");
            }
        }
        // event field
        if (eventFieldList.size() > 0) {
            for (EventEntry entry : eventFieldList) {
                builder.append("\nContactCardEntry: EventField:\n");
                builder.append("startDate:" + entry.startDate + "\n");
                builder.append("eventLabel:" + entry.eventLabel + "\n");
            }
        }

        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null root can still be written: writeParcelable writes a null marker, and
        // readParcelable in the Parcel constructor turns it back into null.
        dest.writeParcelable(rootField, flags);

        // The lists must stay in this order, which matches the reads in the Parcel constructor.
        dest.writeTypedList(phoneFieldList);
        dest.writeTypedList(emailFieldList);
        dest.writeTypedList(sipAddressFieldList);
        dest.writeTypedList(addressFieldList);
        dest.writeTypedList(orgFieldList);
        dest.writeTypedList(websiteFieldList);
        dest.writeTypedList(photoFieldList);
        dest.writeTypedList(eventFieldList);
        dest.writeTypedList(noteFieldList);
    }

    /**
     * Used by createTypedArrayList and readParcelable to rebuild a whole card, including its root
     * and every list.
     */
    public static final Parcelable.Creator<ContactCardEntry> CREATOR = new Parcelable.Creator<ContactCardEntry>() {
        public ContactCardEntry createFromParcel(Parcel in) {
            return new ContactCardEntry(in);
        }

        public ContactCardEntry[] newArray(int size) {
            return new ContactCardEntry[size];
        }
    };
}
