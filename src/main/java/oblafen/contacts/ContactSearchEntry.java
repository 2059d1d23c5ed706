/*
 * Phone entry used as a search result row. It adds flags for top row, emergency and voice mail,
 * match ranges in the name and the number, and a capabilities value. It parcels everything
 * ContactPhoneEntry does, then its own fields in a fixed order.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ContactSearchEntry extends ContactPhoneEntry implements Serializable, Parcelable {
  public boolean isTopRow = false;
  public boolean isEmergency = false;
  public boolean isVoiceMail = false;
  /**
   * -1 marks no match. The number range is filled by NumberUtils.findSearchIndexesInNumber and the
   * name range by a regex group.
   */
  public int startIndexInNumber = -1;
  public int endIndexInNumber = -1;
  public int startIndexInName = -1;
  public int endIndexInName = -1;
  public long capabilities = 0;
  
  public ContactSearchEntry() {}
  
  public static final Parcelable.Creator<ContactSearchEntry> CREATOR = new Parcelable.Creator<ContactSearchEntry>() {
    @Override
    public ContactSearchEntry createFromParcel(final Parcel in) {
      return new ContactSearchEntry(in);
    }
    
    @Override
    public ContactSearchEntry[] newArray(final int size) {
      return new ContactSearchEntry[size];
    }
  };
  
  /**
   * Reads after all of the parent's fields. The booleans travel as ints here, not as the bytes the
   * parent uses, so read and write must both keep ints.
   */
  public ContactSearchEntry(Parcel in) {
    super(in);
    this.isTopRow = in.readInt() != 0;
    this.isEmergency = in.readInt() != 0;
    this.isVoiceMail = in.readInt() != 0;
    this.startIndexInNumber = in.readInt();
    this.endIndexInNumber = in.readInt();
    this.startIndexInName = in.readInt();
    this.endIndexInName = in.readInt();
    this.capabilities = in.readLong();
  }
  
  @Override
  public int describeContents() {
    return super.describeContents();
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.isTopRow ? 1 : 0);
    dest.writeInt(this.isEmergency ? 1 : 0);
    dest.writeInt(this.isVoiceMail ? 1 : 0);
    dest.writeInt(this.startIndexInNumber);
    dest.writeInt(this.endIndexInNumber);
    dest.writeInt(this.startIndexInName);
    dest.writeInt(this.endIndexInName);
    dest.writeLong(this.capabilities);
  }
}
