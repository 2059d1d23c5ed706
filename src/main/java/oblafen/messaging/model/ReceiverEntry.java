/*
 * Serializable record of one receiver's name, number forms and contact flags, plus its contact
 * phone entries. Java serialization requires the list elements to be serializable too.
 */
package oblafen.messaging.model;

import java.io.Serializable;
import java.util.ArrayList;

import oblafen.contacts.ContactPhoneEntry;

public class ReceiverEntry implements Serializable {
    public String displayName;
    public String numberNotFormatted;
    public String numberFormatted;
    public String normalizedNumber;
    public int contactId;
    public boolean isContact;
    public int photoId;
    public boolean isCustomContactEntry;

    private ArrayList<ContactPhoneEntry> phoneFieldList = new ArrayList<>();

    public ArrayList<ContactPhoneEntry> getPhoneEntries() {
        return phoneFieldList;
    }
    /**
     * Stores the given list as is, so passing null makes getPhoneEntries return null.
     */
    public void setPhoneEntries(ArrayList<ContactPhoneEntry> phoneFieldList) {
        this.phoneFieldList = phoneFieldList;
    }
}
