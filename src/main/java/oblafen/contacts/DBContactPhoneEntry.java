/*
 * Holds one phone-number row of a contact as loaded from storage (raw and normalized number,
 * label, type, primary flags, lookup and photo URIs). It converts the row into the entry types the
 * UI uses: import list rows, list rows, favorites, root and phone entries, and search results.
 * Each conversion copies the shared contact fields and derives formatted numbers through
 * NumberUtils; on any exception it returns null. The class is also Parcelable, with a read order
 * that mirrors its write order, and it compares rows by contact, type, number and name.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBContactPhoneEntry implements Serializable, Parcelable {
  public boolean isCustomContactEntry;
  public String lookupUri;
  public String photoUri;
  public int contactId;
  public int photoId;
  public boolean isStarred;
  public String number;
  public String normalizedNumber;
  public String displayName;
  public String label;
  public int type;
  public boolean isPrimaryNumber;
  public boolean isSuperPrimaryNumber;
  
  public DBContactPhoneEntry() {
  }
  
  /**
   * Copies only identity, name, photo and starred flag; no number fields are set, and the new row
   * starts unchecked.
   */
  public ContactImportListEntry toContactImportListEntry() {
    try {
      final ContactImportListEntry listEntry = new ContactImportListEntry();
      listEntry.isCustomContactEntry = this.isCustomContactEntry;
      listEntry.displayName = this.displayName;
      listEntry.photoId = this.photoId;
      listEntry.contactId = this.contactId;
      listEntry.isStarred = this.isStarred;
      listEntry.isChecked = false;
      return listEntry;
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return null;
  }
  
  /**
   * The raw number goes into numberNotFormatted and through the UX formatter into numberFormatted;
   * normalizedNumber is copied as is.
   */
  public ContactListPhoneEntry toContactListPhoneEntry() {
    try {
      final ContactListPhoneEntry contactListPhoneEntry = new ContactListPhoneEntry();
      contactListPhoneEntry.isCustomContactEntry = this.isCustomContactEntry;
      contactListPhoneEntry.displayName = this.displayName;
      contactListPhoneEntry.photoId = this.photoId;
      contactListPhoneEntry.numberNotFormatted = this.number;
      contactListPhoneEntry.contactId = this.contactId;
      contactListPhoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(this.number);
      contactListPhoneEntry.normalizedNumber = normalizedNumber;
      contactListPhoneEntry.numberType = this.type;
      contactListPhoneEntry.numberLabel = this.label;
      contactListPhoneEntry.isStarred = this.isStarred;
      contactListPhoneEntry.isPrimaryNumber = this.isPrimaryNumber;
      contactListPhoneEntry.isSuperPrimaryNumber = this.isSuperPrimaryNumber;
      return contactListPhoneEntry;
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return null;
  }
  
  public ContactListEntry toContactListEntry() {
    // No search text is passed, so no match indexes are set, and isPhoneEntry is false.
    return toContactListEntry(null, false);
  }
  
  public ContactListEntry toContactListEntry(final String searchText, final boolean isPhoneEntry) {
    try {
      final ContactListEntry listEntry = new ContactListEntry();
      listEntry.isCustomContactEntry = this.isCustomContactEntry;
      listEntry.displayName = this.displayName;
      listEntry.photoId = this.photoId;
      listEntry.contactId = this.contactId;
      listEntry.isStarred = this.isStarred;
      listEntry.numberTypeLabel = this.label;
      listEntry.isPhoneEntry = isPhoneEntry;
      listEntry.number = this.number;
      // Derived from normalizedNumber but gated on the raw number being non-empty, so a row with
      // no raw number leaves numberFormatted unset even when normalizedNumber exists.
      if (!TextUtils.isEmpty(this.number)) listEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForSearch(normalizedNumber);
      if (!TextUtils.isEmpty(searchText)) {
        // Find if search text matches the name starting position and length
        if (!TextUtils.isEmpty(listEntry.displayName)) {
          // For example, name "Bob Stone" with search "sto" gives start 4 and end 7; with no
          // match, start is -1 and end is -1 plus the search length.
          listEntry.startIndexInName = listEntry.displayName.toLowerCase().indexOf(searchText.toLowerCase());
          listEntry.endIndexInName = listEntry.startIndexInName + searchText.toLowerCase().length();
        }
        
        // Find if search text matches the number starting position and length
        if (!TextUtils.isEmpty(this.number) && !TextUtils.isEmpty(listEntry.numberFormatted) && NumberUtils.isOnlyDigits(searchText)) {
          // Only digit-only search text is located in the number. The gate checks the raw number,
          // but the search runs over normalizedNumber.
          final int[] searchIndexes = NumberUtils.findSearchIndexesInNumber(searchText, normalizedNumber);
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
   * Fills the same number fields as toContactPhoneEntry, but produces a favorite entry.
   */
  public ContactFavoriteEntry toCallableFavoriteContactEntry() {
    try {
      final ContactFavoriteEntry favoriteEntry = new ContactFavoriteEntry();
      favoriteEntry.isCustomContactEntry = this.isCustomContactEntry;
      favoriteEntry.displayName = this.displayName;
      favoriteEntry.photoId = this.photoId;
      favoriteEntry.numberNotFormatted = this.number;
      favoriteEntry.contactId = this.contactId;
      favoriteEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(this.number);
      favoriteEntry.normalizedNumber = normalizedNumber;
      favoriteEntry.numberType = this.type;
      favoriteEntry.numberLabel = this.label;
      favoriteEntry.isStarred = this.isStarred;
      favoriteEntry.isPrimaryNumber = this.isPrimaryNumber;
      favoriteEntry.isSuperPrimaryNumber = this.isSuperPrimaryNumber;
      return favoriteEntry;
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return null;
  }
  
  /**
   * Copies only the five identity and display fields; the name parts stay null.
   */
  public ContactRootEntry toContactRootEntry() {
    try {
      final ContactRootEntry rootEntry = new ContactRootEntry();
      rootEntry.isCustomContactEntry = this.isCustomContactEntry;
      rootEntry.displayName = this.displayName;
      rootEntry.photoId = this.photoId;
      rootEntry.contactId = this.contactId;
      rootEntry.isStarred = this.isStarred;
      return rootEntry;
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return null;
  }
  
  /**
   * Same field mapping as toContactListPhoneEntry; lookupUri and photoUri are not carried over.
   */
  public ContactPhoneEntry toContactPhoneEntry() {
    try {
      final ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
      contactPhoneEntry.isCustomContactEntry = this.isCustomContactEntry;
      contactPhoneEntry.displayName = this.displayName;
      contactPhoneEntry.photoId = this.photoId;
      contactPhoneEntry.numberNotFormatted = this.number;
      contactPhoneEntry.contactId = this.contactId;
      contactPhoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(this.number);
      contactPhoneEntry.normalizedNumber = normalizedNumber;
      contactPhoneEntry.numberType = this.type;
      contactPhoneEntry.numberLabel = this.label;
      contactPhoneEntry.isStarred = this.isStarred;
      contactPhoneEntry.isPrimaryNumber = this.isPrimaryNumber;
      contactPhoneEntry.isSuperPrimaryNumber = this.isSuperPrimaryNumber;
      return contactPhoneEntry;
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    return null;
  }
  
  /**
   * Check if equals: contactId, phone type, isCustomContactEntry, normalized number and display name
   *
   * @param otherContactPhoneEntry - other DBContactPhoneEntry
   * @return true if this equals otherContactPhoneEntry
   */
  @Override
  public boolean equals(@Nullable Object otherContactPhoneEntry) {
    // TextUtils.equals treats two nulls as equal, so rows with no number and no name still match
    // when the id, type and custom flag agree. The raw number, label, primary flags and URIs are
    // ignored.
    if (otherContactPhoneEntry instanceof DBContactPhoneEntry) {
      DBContactPhoneEntry dbPhone = (DBContactPhoneEntry) otherContactPhoneEntry;
      return (this.contactId == dbPhone.contactId &&
          this.type == dbPhone.type &&
          this.isCustomContactEntry == dbPhone.isCustomContactEntry &&
          TextUtils.equals(normalizedNumber, dbPhone.normalizedNumber) &&
          TextUtils.equals(displayName, dbPhone.displayName));
    }
    return false;
  }
  
  /**
   * Reads the thirteen fields in the order writeToParcel writes them; changing either list means
   * changing both in step.
   */
  public DBContactPhoneEntry(final Parcel in) {
    isCustomContactEntry = in.readByte() != 0;
    lookupUri = in.readString();
    photoUri = in.readString();
    contactId = in.readInt();
    photoId = in.readInt();
    isStarred = in.readByte() != 0;
    number = in.readString();
    normalizedNumber = in.readString();
    displayName = in.readString();
    label = in.readString();
    type = in.readInt();
    isPrimaryNumber = in.readByte() != 0;
    isSuperPrimaryNumber = in.readByte() != 0;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte) (isCustomContactEntry ? 1 : 0));
    dest.writeString(lookupUri);
    dest.writeString(photoUri);
    dest.writeInt(contactId);
    dest.writeInt(photoId);
    dest.writeByte((byte) (isStarred ? 1 : 0));
    dest.writeString(number);
    dest.writeString(normalizedNumber);
    dest.writeString(displayName);
    dest.writeString(label);
    dest.writeInt(type);
    dest.writeByte((byte) (isPrimaryNumber ? 1 : 0));
    dest.writeByte((byte) (isSuperPrimaryNumber ? 1 : 0));
  }
  
  public static final Parcelable.Creator<DBContactPhoneEntry> CREATOR = new Parcelable.Creator<DBContactPhoneEntry>() {
    @Override
    public DBContactPhoneEntry createFromParcel(Parcel source) {
      return new DBContactPhoneEntry(source);
    }
    
    @Override
    public DBContactPhoneEntry[] newArray(int size) {
      return new DBContactPhoneEntry[size];
    }
  };
  
  /**
   * Builds a search result row. The name range comes from group 1 of pattern, and only when the
   * pattern matches the whole display name. The number range comes from searching
   * currentTextSearch in normalizedNumber. Any exception, such as a pattern without a group 1,
   * returns null without logging.
   */
  public ContactSearchEntry toContactPhoneSearchEntry(final String currentTextSearch, final Pattern pattern) {
    try {
      ContactSearchEntry contact = new ContactSearchEntry();
      contact.isCustomContactEntry = this.isCustomContactEntry;
      contact.isTopRow = false;
      
      contact.displayName = this.displayName;
      contact.contactId = this.contactId;
      contact.photoId = this.photoId;
      contact.isStarred = this.isStarred;
      
      // For example, pattern "(?i).*?(ann).*" against name "Joanna" matches, and group 1 gives
      // start 2 and end 5.
      if ((pattern != null) && (!TextUtils.isEmpty(this.displayName))) {
        Matcher m = pattern.matcher(contact.displayName);
        if (m.matches()) {
          contact.startIndexInName = m.start(1);
          contact.endIndexInName = m.end(1);
        }
      }
      
      // Number fields are filled only when the raw number is non-empty; otherwise the number range
      // stays at -1. Here the index search runs even when the search text holds non-digits.
      if (!TextUtils.isEmpty(this.number)) {
        contact.numberNotFormatted = this.number;
        contact.isPrimaryNumber = this.isPrimaryNumber;
        contact.isSuperPrimaryNumber = this.isSuperPrimaryNumber;
        // Search-formatted from normalizedNumber. numberType and numberLabel are left unset on
        // search rows.
        contact.numberFormatted = NumberUtils.getFormattedPhoneNumberForSearch(this.normalizedNumber);
        
        contact.normalizedNumber = this.normalizedNumber;
        final int[] searchIndexes = NumberUtils.findSearchIndexesInNumber(currentTextSearch, contact.normalizedNumber);
        contact.startIndexInNumber = searchIndexes[0];
        contact.endIndexInNumber = searchIndexes[1];
      }
      return contact;
    } catch (Exception ex) {
      return null;
    }
  }
}
