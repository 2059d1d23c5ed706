/*
 * Base contact record: identity (contactId and the custom flag), name parts, photo and starred
 * flag, shared by the phone and search entry types. Equality uses identity only. The fields go to
 * and from a Parcel in one fixed order, which subclasses extend by calling super first.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContactRootEntry extends FieldEntry implements Parcelable, Serializable {
  public boolean isCustomContactEntry;
  /**
   * Stays -1 until a real id is set, so two fresh entries with the same custom flag compare equal.
   */
  public int contactId = -1;
  public String displayName;
  public String namePrefix;
  public String firstName;
  public String middleName;
  public String lastName;
  public String nameSuffix;
  public int photoId;
  public boolean isStarred;
  
  public ContactRootEntry() {}
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public boolean equals(Object entryObject) {
    // Matches any ContactRootEntry or subclass with the same contactId and custom flag; name,
    // photo and starred flag are not compared.
    if (entryObject instanceof ContactRootEntry) {
      ContactRootEntry contactRootEntry = (ContactRootEntry) entryObject;
      if (contactRootEntry.contactId == this.contactId && contactRootEntry.isCustomContactEntry == this.isCustomContactEntry) return true;
    }
    
    return false;
  }
  
  public static final Parcelable.Creator<ContactRootEntry> CREATOR = new Parcelable.Creator<ContactRootEntry>() {
    @Override
    public ContactRootEntry createFromParcel(final Parcel in) {
      return new ContactRootEntry(in);
    }
    
    @Override
    public ContactRootEntry[] newArray(final int size) {
      return new ContactRootEntry[size];
    }
  };
  
  /**
   * Must read in the same order that writeToParcel writes; subclass constructors call this first
   * and then read their own fields.
   */
  protected ContactRootEntry(final Parcel in) {
    isCustomContactEntry = in.readByte() != 0;
    contactId = in.readInt();
    photoId = in.readInt();
    displayName = in.readString();
    isStarred = in.readByte() != 0;
    namePrefix = in.readString();
    firstName = in.readString();
    middleName = in.readString();
    lastName = in.readString();
    nameSuffix = in.readString();
  }
  
  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeByte((byte) (isCustomContactEntry ? 1 : 0));
    dest.writeInt(contactId);
    dest.writeInt(photoId);
    dest.writeString(displayName);
    dest.writeByte((byte) (isStarred ? 1 : 0));
    dest.writeString(namePrefix);
    dest.writeString(firstName);
    dest.writeString(middleName);
    dest.writeString(lastName);
    dest.writeString(nameSuffix);
  }
}
