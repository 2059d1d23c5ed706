/*
 * Holds one phone number of a contact in three forms (as given, normalized, and formatted for
 * display), on top of the contact fields from ContactRootEntry. Two factory methods build an entry
 * from a bare line number or a Uri. The shown name and the shown number fall back across those
 * forms, and the voice mail, emergency, conference and call-park checks all compare against those
 * fallbacks. Entries are copied into list entries for search results, filled from a parked call's
 * caller, cloned, and sent through a Parcel whose read order mirrors the write order.
 */
package oblafen.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.nexosmodel.R;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.VerizonFACHelper;

import java.io.Serializable;

import oblafen.Uri;

public class ContactPhoneEntry extends ContactRootEntry implements Serializable, Parcelable {
  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Set by no method here except the Parcel constructor, and read only by isCallParkRetrieve and
   * toString; the factories, cloneEntry and toRetrieveCallParkEntry leave it as it was or null.
   */
  public String remoteUri;
  public String numberFormatted;
  public String numberNotFormatted;
  /**
   * Part of equality together with numberFormatted; stays 0 unless a caller or the Parcel sets it.
   */
  public int numberType;
  public String normalizedNumber;
  public String numberLabel;
  public boolean isPrimaryNumber;
  public boolean isSuperPrimaryNumber;
  
  public ContactPhoneEntry() {
  }
  
  /**
   * Derives both the normalized and the display-formatted forms from the one raw input; the
   * contact fields stay at their defaults, so contactId is -1 from ContactRootEntry.
   */
  public static ContactPhoneEntry toDefaultContactPhoneEntry(final String lineNumber) {
    final ContactPhoneEntry entry = new ContactPhoneEntry();
    entry.numberNotFormatted = lineNumber;
    entry.normalizedNumber = NumberUtils.normalizeNumber(entry.numberNotFormatted);
    entry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(entry.numberNotFormatted);
    
    return entry;
  }
  
  /**
   * Same as the String overload, but takes the number from the Uri's user part.
   */
  public static ContactPhoneEntry toDefaultContactPhoneEntry(final Uri uri) {
    final ContactPhoneEntry entry = new ContactPhoneEntry();
    entry.numberNotFormatted = uri.getUsername();
    entry.normalizedNumber = NumberUtils.normalizeNumber(entry.numberNotFormatted);
    entry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(entry.numberNotFormatted);
    // A display name that is itself a phone number is dropped, so getDisplayNameToShow falls
    // through to the formatted number instead.
    if (!TextUtils.isEmpty(uri.displayName) && !NumberUtils.isPhoneNumber(uri.displayName)) entry.displayName = uri.displayName;
    
    return entry;
  }
  
  /**
   * Picks the first usable value of displayName, numberFormatted, numberNotFormatted,
   * normalizedNumber. The first two must be non-empty, the last two only non-null, so an empty
   * numberNotFormatted wins over a filled normalizedNumber. Returns "" when all four are null.
   */
  public String getDisplayNameToShow() {
    String nameToShow = "";
    if (displayName != null && !displayName.equals(""))
      nameToShow = displayName;
    else
      if (numberFormatted != null && !numberFormatted.equals(""))
        nameToShow = numberFormatted;
      else
        if (numberNotFormatted != null)
          nameToShow = numberNotFormatted;
        else
          if (normalizedNumber != null)
            nameToShow = normalizedNumber;
    
    return nameToShow;
  }
  
  /**
   * Like getDisplayNameToShow but ignores the name and skips empty strings at every step. It never
   * returns null, which lets the checks below call equals and contains on its result directly.
   */
  public String getPhoneNumberToShow() {
    if (!TextUtils.isEmpty(this.numberFormatted)) return numberFormatted;
    if (!TextUtils.isEmpty(this.numberNotFormatted)) return numberNotFormatted;
    if (!TextUtils.isEmpty(this.normalizedNumber)) return normalizedNumber;
    
    return "";
  }
  
  /**
   * Contact Phone Entry is set to VoiceMail
   * @param context  Context used to resolve the voice mail string
   * @param normalizedNumberToCheck normalized voice mail number of the account
   * @return true if contact phone number is voice mail
   */
  public boolean isVoiceMail(final Context context, final String normalizedNumberToCheck) {
    // Three tests, stopping at the first true one: the shown number equals the voice mail short
    // code, its normalized form equals the account's voice mail number, or it contains the
    // localized voice mail label text.
    return VerizonFACHelper.getVoiceMailShortCode().equals(getPhoneNumberToShow())
        || NumberUtils.normalizeNumber(getPhoneNumberToShow()).equals(normalizedNumberToCheck)  // Compare the normalized contact number with the voice mail number
        || getPhoneNumberToShow().contains(context.getString(R.string.line_voicemail));            // Check if the shown number contains the voice mail translated string
  }
  
  public boolean isEmergency() {return NumberUtils.isEmergencyCall(getPhoneNumberToShow());}
  
  public boolean isConference(Context context) {
    // Compares the shown name, not the number, so an entry whose displayName equals the localized
    // conference label counts; with no name, the formatted number is compared instead.
    return context.getString(R.string.line_conference).equals(getDisplayNameToShow());
  }
  
  /**
   * Call park and group call park compare the whole shown number to a short code. Retrieve instead
   * looks for its short code anywhere in remoteUri, and a null remoteUri makes it false.
   */
  public boolean isCallPark() {return VerizonFACHelper.getCallParkShortCode().equals(getPhoneNumberToShow());}
  
  public boolean isGroupCallPark() {return VerizonFACHelper.getCallGroupParkShortCode().equals(getPhoneNumberToShow());}
  
  public boolean isCallParkRetrieve() {return remoteUri != null && remoteUri.contains(VerizonFACHelper.getRetrieveCallParkShortCode());}
  
  /**
   * Copies the contact fields into a list entry and, when searchText is given, records where it
   * matches the name and the number. Any exception during the copy or the index search is logged
   * and null is returned, so callers must handle null.
   */
  public ContactListEntry toContactListEntry(final String searchText, final boolean isPhoneEntry) {
    try {
      final ContactListEntry listEntry = new ContactListEntry();
      listEntry.isCustomContactEntry = this.isCustomContactEntry;
      listEntry.displayName = this.displayName;
      listEntry.photoId = this.photoId;
      listEntry.contactId = this.contactId;
      listEntry.isStarred = this.isStarred;
      listEntry.numberTypeLabel = this.numberLabel;
      listEntry.isPhoneEntry = isPhoneEntry;
      listEntry.number = this.normalizedNumber;
      // This value comes from normalizedNumber through the search formatter, not from this entry's
      // UX-formatted field.
      listEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForSearch(this.normalizedNumber);
      
      if (!TextUtils.isEmpty(searchText)) {
        // Find if search text matches the name starting position and length
        if (!TextUtils.isEmpty(listEntry.displayName)) {
          // Case-insensitive substring match. For example, name "Anna Lee" with search "LEE" gives
          // start 5 and end 8. With no match indexOf gives -1, so start is -1 and end is -1 plus
          // the search length (search "xy" gives end 1).
          listEntry.startIndexInName = listEntry.displayName.toLowerCase().indexOf(searchText.toLowerCase());
          listEntry.endIndexInName = listEntry.startIndexInName + searchText.toLowerCase().length();
        }
        
        // Number highlights are computed only for digit-only search text, and only against
        // normalizedNumber; the returned pair is stored as start, then end.
        if (!TextUtils.isEmpty(this.normalizedNumber) && !TextUtils.isEmpty(listEntry.numberFormatted) && NumberUtils.isOnlyDigits(searchText)) {
          final int[] searchIndexes = NumberUtils.findSearchIndexesInNumber(searchText, this.normalizedNumber);
          listEntry.startIndexInNumber = searchIndexes[0];
          listEntry.endIndexInNumber = searchIndexes[1];
        }
      }
      
      return listEntry;
      
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    
    return null;
  }
  
  /**
   * Overwrites this entry's contact and number fields with the caller of the given parked line;
   * remoteUri, fieldType and headerType keep their current values.
   */
  public void toRetrieveCallParkEntry(CallParkLine line) {
    final VerizonLineCallerEntry callerEntry = line.getVerizonLineCallerEntry();
    this.contactId = callerEntry.contactId;
    this.photoId = callerEntry.photoId;
    this.displayName = callerEntry.displayName;
    this.numberFormatted = callerEntry.numberFormatted;
    this.normalizedNumber = callerEntry.normalizedNumber;
    this.numberNotFormatted = callerEntry.numberNotFormatted;
    this.numberLabel = callerEntry.numberLabel;
    this.numberType = callerEntry.numberType;
    this.isPrimaryNumber = callerEntry.isPrimaryNumber;
    this.isSuperPrimaryNumber = callerEntry.isSuperPrimaryNumber;
    this.isCustomContactEntry = callerEntry.isCustomContactEntry;
    this.isStarred = callerEntry.isStarred;
  }
  
  @Override
  public boolean equals(Object entryObject) {
    // Equal when the other entry's numberFormatted is non-null and matches this one's and the
    // number types match. Name, contactId and normalizedNumber are ignored, replacing
    // ContactRootEntry's contactId-based test.
    if (entryObject instanceof ContactPhoneEntry) {
      ContactPhoneEntry entry = (ContactPhoneEntry) entryObject;
      if (entry.numberFormatted != null && entry.numberFormatted.equals(this.numberFormatted) && (entry.numberType == this.numberType)) return true;
    }
    
    return false;
  }
  
  @Override
  public String toString() {
    return "[ContactPhoneEntry: " +
        "remoteUri=" + remoteUri +
        ", displayName=" + displayName +
        ", numberFormatted=" + numberFormatted +
        ", numberNotFormatted=" + numberNotFormatted +
        ", numberType=" + numberType +
        ", normalizedNumber=" + normalizedNumber +
        ", numberLabel=" + numberLabel +
        ", isPrimaryNumber=" + isPrimaryNumber +
        ", isSuperPrimaryNumber=" + isSuperPrimaryNumber +
        ", contactId=" + contactId +
        ", photoId=" + photoId +
        ", isCustomContactEntry=" + isCustomContactEntry +
        "]";
  }
  
  /**
   * Field-by-field copy, including fieldType and headerType inherited from FieldEntry. remoteUri,
   * isSuperPrimaryNumber and the name parts such as firstName are not copied and stay at their
   * defaults.
   */
  public ContactPhoneEntry cloneEntry() {
    final ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
    contactPhoneEntry.numberNotFormatted = this.numberNotFormatted;
    contactPhoneEntry.normalizedNumber = this.normalizedNumber;
    contactPhoneEntry.numberFormatted = this.numberFormatted;
    contactPhoneEntry.fieldType = this.fieldType;
    contactPhoneEntry.headerType = this.headerType;
    contactPhoneEntry.contactId = this.contactId;
    contactPhoneEntry.displayName = this.displayName;
    contactPhoneEntry.numberType = this.numberType;
    contactPhoneEntry.photoId = this.photoId;
    contactPhoneEntry.numberLabel = this.numberLabel;
    contactPhoneEntry.isPrimaryNumber = this.isPrimaryNumber;
    contactPhoneEntry.isStarred = this.isStarred;
    contactPhoneEntry.isCustomContactEntry = this.isCustomContactEntry;
    
    return contactPhoneEntry;
  }
  
  /**
   * Used by the platform to rebuild entries from a Parcel. ContactSearchEntry declares its own
   * CREATOR so that its own type is created.
   */
  public static final Parcelable.Creator<ContactPhoneEntry> CREATOR = new Parcelable.Creator<ContactPhoneEntry>() {
    @Override
    public ContactPhoneEntry createFromParcel(final Parcel in) {
      return new ContactPhoneEntry(in);
    }
    
    @Override
    public ContactPhoneEntry[] newArray(final int size) {
      return new ContactPhoneEntry[size];
    }
  };
  
  /**
   * Reads in exactly the order writeToParcel writes: the base class's fields first, then this
   * class's own, then photoId, contactId, displayName, isCustomContactEntry and isStarred a second
   * time. A field added on one side must go at the same position on the other, or every later read
   * shifts.
   */
  protected ContactPhoneEntry(final Parcel in) {
    super(in);
    remoteUri = in.readString();
    numberFormatted = in.readString();
    numberNotFormatted = in.readString();
    numberType = in.readInt();
    normalizedNumber = in.readString();
    numberLabel = in.readString();
    isPrimaryNumber = in.readByte() != 0;
    isSuperPrimaryNumber = in.readByte() != 0;
    
    photoId = in.readInt();
    
    contactId = in.readInt();
    displayName = in.readString();
    isCustomContactEntry = in.readByte() != 0;
    isStarred = in.readByte() != 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    
    dest.writeString(remoteUri);
    dest.writeString(numberFormatted);
    dest.writeString(numberNotFormatted);
    dest.writeInt(numberType);
    dest.writeString(normalizedNumber);
    dest.writeString(numberLabel);
    dest.writeByte((byte) (isPrimaryNumber ? 1 : 0));
    dest.writeByte((byte) (isSuperPrimaryNumber ? 1 : 0));
    
    // These root fields are written again after super already wrote them. The constructor reads
    // this second copy last, so these are the values the fields end up with.
    dest.writeInt(photoId);
    
    dest.writeInt(contactId);
    dest.writeString(displayName);
    dest.writeByte((byte) (isCustomContactEntry ? 1 : 0));
    dest.writeByte((byte) (isStarred ? 1 : 0));
  }
}
