package com.meldevo.android.verizon.ims.api.controllers;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Sip Uri.
 */
public class Uri implements Serializable, Parcelable {
  /*
   * Serial Version UID.
   */
  private static final long serialVersionUID = 1L;

  /*
   * Schemes.
   */
  private static final String SCHEME_SIP  = "sip:";

  /*
   * sips: scheme.
   */
  private static final String SCHEME_SIPS = "sips:";

  /*
   * Tel Scheme.
   */
  private static final String SCHEME_TEL  = "tel:";

  /**
   * Work type.
   */
  public static final int     TYPE_WORK     = 0x01;

  /**
   * Home type.
   */
  public static final int     TYPE_HOME     = 0x02;

  /**
   * Cell type.
   */
  public static final int     TYPE_CELL     = 0x04;

  /**
   * Pref type.
   */
  public static final int     TYPE_PREF     = 0x08;

  /**
   * Type Internet.
   */
  public static final int     TYPE_INTERNET = 0x10;

  /**
   * Type Voice.
   */
  public static final int     TYPE_VOICE    = 0x20;

  /**
   * Other type.
   */
  public static final int     TYPE_OTHER    = 0x40;

  /**
   * Display Name.
   */
  public String               displayName;

  /**
   * Type. One  of the TYPE_XXX constants.
   */
  public int                  type;

  /**
   * Extra information.
   */
  public int                  extra;

  /**
   * Uri.
   */
  private String              uri;

  /**
   * Uri Username.
   */
  private String              username;

  /**
   * Buddy Ref for group id.
   */
  public String               buddyUID;

  /*
   * Service Capabilities.
   */
  public int                  serviceCaps;

  /**
   * Service Capabilities Timestamp.
   */
  public long                 serviceCapsTimestamp;

  /**
   * Contact Id.
   */
  public long                 contactId;

  /**
   * Contact LookupKey.
   */
  public String               lookupKey;

  /**
   * Constructs a new Uri.
   *
   * @param uri
   */
  public Uri(String uri) {
    // Only the part between '<' and '>' is kept as the value, while the display name is taken from
    // the raw input, so both come from the same unstripped string.
    this.uri = Uri.stripUri(uri);
    this.displayName = Uri.extractDisplayName(uri);
  }

  /**
   * Constructs a new Uri.
   *
   * @param uri
   * @param displayName
   */
  public Uri(String uri, String displayName) {
    // Stored as given, with no stripping of '<' '>' and no display name extraction, so getValue()
    // may still hold a bracketed form.
    this.uri = uri;
    this.displayName = displayName;
  }

  /**
   * @param contactId
   */
  public Uri(String uri, String lookupKey, long contactId) {
    // The username cache starts empty, so getUsername() parses it from the value on demand.
    this.username = null;
    this.contactId = contactId;
    this.lookupKey = lookupKey;
    this.uri = uri;
  }

  public static String extractDisplayName(String uri) {
    String strSipUri;

    // A name needs a '<' past index 0 and a later '>'; "<sip:a@b>" with nothing before the bracket
    // yields null.
    int startPos = uri.indexOf('<');
    int endPos = uri.indexOf('>');
    if (startPos > 0 && endPos > -1 && startPos < endPos) {
      strSipUri = uri.substring(0, startPos);

      if (strSipUri != null && strSipUri.length() > 0) {
        // Escaped and plain double quotes are removed before trimming, so "\"Bob\" <sip:b@d>"
        // gives "Bob"; a name made only of quotes or spaces gives null.
        strSipUri = strSipUri.replace("\"\\\"", "").replace("\\\"", "").replace("\"", "").trim();

        if (strSipUri != null && !strSipUri.equals("") && !strSipUri.equals("\"") && !strSipUri.equals("\"\"")) {
          return strSipUri;
        }
      }
    }
    return null;
  }

  // select sip uri from "display name" <sip:user@domain.com> format
  /**
   * @param displayNameSipUri
   * @return "sip:user@domain.com"
   */
  public static String extractSipUri(String displayNameSipUri) {
    String strSipUri = displayNameSipUri;

    // Unlike stripUri, the order of '<' and '>' is not checked; a '>' before the '<' makes
    // substring throw.
    int startPos = strSipUri.indexOf("<");
    int endPos = strSipUri.indexOf(">");
    if (startPos >= 0 && endPos >= 0) {
      strSipUri = strSipUri.substring(startPos + 1, endPos);
    }
    return strSipUri;
  }

  /**
   * Formats an Android Contact field to fit the standard (one Sip-Uri).
   *
   * @param androidUri string format.
   * @return a single Sip-Uri.
   */
  public static String formatAndroidSipUriField(String androidUri) {
    if (androidUri != null) {
      // Already-valid values (sip/sips with '@', or tel:) pass through; any other non-null value
      // gets a "sip:" prefix unless it already starts with one.
      if (Uri.isValid(androidUri)) {
        return androidUri;
      } else {
        if (!androidUri.startsWith("sip:")) {
          return "sip:" + androidUri;
        }
      }
    }

    return androidUri;
  }

  /**
   * Formats an Android SipProfile field to fit the UI's standard.
   *
   * @param androidName
   * @return
   */
  public static String formatToAndroidField(String androidName) {
    if (androidName != null && androidName.startsWith("sip:")) {
      // Drops the 4-character "sip:" prefix, so "sip:alice@host" becomes "alice@host"; "sips:" and
      // "tel:" are left as they are.
      return androidName.substring(4);
    }

    return androidName;
  }

  /**
   * Check if the Uri is anonymous.
   *
   * @param uri
   * @return <b>true</b> if its anonymous, otherwise <b>false</b>.
   */
  public static boolean isAnonymous(Uri uri) {
    if (uri == null) {
      return false;
    }

    return Uri.isAnonymous(uri.getValue());
  }

  /**
   * Check if the Uri is anonymous.
   *
   * @param uri
   * @return
   */
  public static boolean isAnonymous(String uri) {
    // Case-insensitive match on the whole string only; a display name or brackets around it make
    // this false.
    if ("sip:anonymous@anonymous.invalid".equalsIgnoreCase(uri)) {
      return true;
    }

    return false;
  }

  /*
   * ( non-Javadoc )
   *
   * @see android.os.Parcelable#describeContents()
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    // A Uri compares by its value and a String compares directly against the value; display name,
    // type and other fields are ignored. Throws if this Uri's value is null.
    String uri;
    if (o instanceof Uri) {
      uri = this.uri;
      o = ((Uri) o).getValue();
    } else if (o instanceof String) {
      uri = this.uri;
    } else {
      return false;
    }

    return uri.equals(o);
  }

  /**
   * Compares a Uri with an Uri only taking into account the username..
   *
   * @param o The other Uri or Uri string
   * @return
   */
  public boolean equalsUsername(Object o) {
    if (o instanceof Uri) {
      // Case-insensitive, and throws if this Uri has no value; a Uri whose username resolves to
      // null also throws here.
      return this.getUsername().equalsIgnoreCase(((Uri) o).getUsername());
    } else if (o instanceof String) {
      Uri u = new Uri((String) o);
      return this.getUsername().equalsIgnoreCase(u.getUsername());
    }

    return false;
  }

  /**
   * Gets the domain portion of the Uri.
   *
   * @return
   */
  public String getDomain() {
    // Everything after the first '@' is returned, including any ";params" or trailing '>'; null
    // when there is no '@'.
    int pos = this.uri.indexOf('@');
    if (pos > -1) {
      return this.uri.substring(pos + 1);
    }

    return null;
  }

  /**
   * Gets the username portion of the Uri.
   *
   * @return
   */
  public String getUsername() {
    // The result is cached in username, so a later change to the value does not change it.
    if (username == null) {
      if (uri == null) {
        return null;
      }

      String scheme = SCHEME_SIP;
      // "sip:" is searched before "tel:" and "sips:", and indexOf finds it anywhere, not only at
      // the start; with none found the result is "" and is not cached.
      int startPos = uri.indexOf(SCHEME_SIP);
      if (startPos < 0) {
        scheme = SCHEME_TEL;
        startPos = uri.indexOf(SCHEME_TEL);
      }
      if (startPos < 0) {
        scheme = SCHEME_SIPS;
        startPos = uri.indexOf(SCHEME_SIPS);
      }
      if (startPos < 0) {
        return "";
      }

      startPos += scheme.length();

      // The username ends at the first '@', or failing that the first ';', or else at the end of
      // the string, e.g. "tel:+15551234;phone-context=x" gives "+15551234".
      int endPos = uri.indexOf("@");
      if (endPos < 0) {
        endPos = uri.indexOf(";");
      }

      if (endPos == -1) {
        username = uri.substring(startPos);
      }
      else {
        username = uri.substring(startPos, endPos);
      }

      if (username.length() > 0) {
        // Only the first character is upper-cased, e.g. "alice" becomes "Alice", which matters to
        // the case-sensitive isUsernameEqual.
        final String dname = username.substring(0, 1).toUpperCase() + username.substring(1);
        username = dname;
      }
    }
    return username;
  }

  /**
   * Retrieves the Sip-Uri value.
   *
   * @return
   */
  public String getValue() {
    return this.uri;
  }

  /**
   * Gets the Uri, with separator '<' and '>'.
   *
   * @return <b>Example</b>: <sip:user@domain.com>
   */
  public String getValueSeparated() {
    // Any '<' already in the value means it is returned unwrapped, so a value is never
    // double-bracketed.
    if (this.uri.indexOf('<') < 0) {
      return "<" + this.uri + ">"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    return this.uri;
  }

  /**
   * Test the service capabilities. It perform an logic AND operation between the
   * values stored by {@link #serviceCaps} and the given service. <br>
   * <b>Note:</b> This method is made in order to test capabilities simultaneously
   * serving in more the one capability.
   *
   * @param service
   * @return an logic AND test with true ( any capabilities ) or false (none capabilities).
   */
  public boolean hasService(int service) {
    // True if any one bit of service is set in serviceCaps, not only when all of them are.
    return (service & this.serviceCaps) != 0;
  }

  /*
   * ( non-Javadoc )
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Consistent with equals, which also uses only the value; a null value throws.
    return this.uri.hashCode();
  }

  /**
   * Checks if the Uri is Social.
   *
   * @return
   */
  public boolean isSocialUri() {
    String domain = getDomain();
    if ("facebook.com".equalsIgnoreCase(domain) || "gmail.com".equalsIgnoreCase(domain)) {
      return true;
    }

    return false;
  }

  /**
   * Checks if the Uri is a Tel Uri.
   *
   * @return <b>true</b> if its a Tel Uri, otherwise <b>false</b>.
   */
  public boolean isTelUri() {
    return this.uri.startsWith(SCHEME_TEL);
  }

  /**
   * Checks if thi username is a Phone Number.
   *
   * @return <b>true</b> if is an Phone Number, otherwise <b>false</b>.
   */
  public boolean isUsernamePhoneNumber() {
    // At most one '+' is allowed, at any position, and all other characters must be digits; an
    // empty username counts as a phone number.
    boolean plusSignOnce = true;
    final String username = getUsername();
    if (username == null) {
      return false;
    }

    final char[] chars = username.toCharArray();
    for (char c : chars) {
      if (!Character.isDigit(c)) {
        if (!plusSignOnce) {
          return false;
        }
        if (c != '+') {
          return false;
        }
        plusSignOnce = false;
      }
    }
    return true;
  }

  /**
   * Check if the Uri is valid. For now, a Uri is not valid if it has no domain.
   *
   * @param uri
   * @return <b>true</b> if its valid, otherwise <b>false</b>.
   */
  public static boolean isValid(String uri) {
    if (uri == null) {
      return false;
    }

    if (uri.startsWith(SCHEME_SIP) || uri.startsWith(SCHEME_SIPS)) {
      // A '@' at index 0 would be the scheme position, so for sip/sips a '@' anywhere after the
      // start is enough; tel: needs nothing further.
      if (uri.indexOf('@') > 0) {
        return true;
      }
      return false;
    } else if (uri.startsWith(SCHEME_TEL)) {
      return true;
    }
    return false;
  }

  /**
   * Checks two usernames for equality, discarding non-matching domains.
   *
   * @param l
   * @param r
   * @return
   */
  public static boolean isUsernameEqual(Uri l, Uri r) {
    boolean ret = false;
    if (l != null && r != null) {
      String lu = l.getUsername();
      String ru = r.getUsername();
      // Case-sensitive, unlike equalsUsername; two null usernames count as not equal.
      ret = (lu != null) && (lu.equals(ru));
    }
    return ret;
  }

  /**
   * Checks two usernames for equality, discarding non-matching domains.
   *
   * @param l Left Uri
   * @param r Right Uri
   * @return true if matching
   */
  public static boolean isUsernameEqual(String l, String r) {
    return isUsernameEqual(new Uri(l), new Uri(r));
  }

  /**
   * Checks phone number for equality
   *
   * @param left
   * @param right
   * @return
   */
  public static boolean isPhoneNumberEqual(String left, String right) {
    if (TextUtils.isEmpty(left)) {
      return false;
    }

    if (TextUtils.isEmpty(right)) {
      return false;
    }

    // remove scheme
    if (left.startsWith(SCHEME_TEL) || left.startsWith(SCHEME_SIP)) {
      // Only "tel:" and "sip:" prefixes are removed here; "sips:" input keeps its scheme and then
      // goes through stripSeparators.
      left = new Uri(left).getUsername();
    }
    if (right.startsWith(SCHEME_TEL) || right.startsWith(SCHEME_SIP)) {
      right = new Uri(right).getUsername();
    }

    // remove separators from phone number
    left = PhoneNumberUtils.stripSeparators(left);
    right = PhoneNumberUtils.stripSeparators(right);

    if ("".equals(left) || "".equals(right)) {
      return false;
    }

    // long format == short format? then ok
    if (left.length() > right.length()) {
      return left.endsWith(right);
    } else if (left.length() < right.length()) {
      return right.endsWith(left);
    }
    // if same length: compare both
    return left.equals(right);
  }

  /**
   * Strips any (display-name) from a Uri.
   *
   * @param uri
   * @return
   */
  public static String stripUri(String uri) {
    String strSipUri = uri;
    int startPos = strSipUri.indexOf('<');
    int endPos = strSipUri.indexOf('>');

    if (startPos > -1 && endPos > -1 && startPos < endPos) {
      strSipUri = strSipUri.substring(startPos + 1, endPos);
    }

    return strSipUri;
  }

  @Override
  public Uri clone() {
    // Goes through the stripping constructor, then overwrites displayName; the cached username is
    // not copied and is parsed again on demand.
    Uri uri2 = new Uri(uri);
    uri2.displayName = displayName;
    uri2.buddyUID = buddyUID;
    uri2.type = type;
    uri2.extra = extra;
    uri2.serviceCaps = serviceCaps;
    uri2.serviceCapsTimestamp = serviceCapsTimestamp;
    uri2.contactId = contactId;
    uri2.lookupKey = lookupKey;
    return uri2;
  }

  /**
   * Retrieves Uri string value.
   *
   * @return
   */
  public String toString() {
    return this.uri;
  }

  /**
   * Read Uri from parcel.
   *
   * @param parcel content
   */
  public void readFromParcel(Parcel parcel) {
    // The field order has to match writeToParcel and createFromParcel exactly, or every later
    // field is read wrongly.
    this.uri = parcel.readString();
    this.buddyUID = parcel.readString();
    this.displayName = parcel.readString();
    this.type = parcel.readInt();
    this.serviceCaps = parcel.readInt();
    this.serviceCapsTimestamp = parcel.readLong();
    this.extra = parcel.readInt();
    this.contactId = parcel.readLong();
    this.lookupKey = parcel.readString();
  }

  /*
   * ( non-Javadoc )
   *
   * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.uri);
    dest.writeString(this.buddyUID);
    dest.writeString(this.displayName);
    dest.writeInt(this.type);
    dest.writeInt(this.serviceCaps);
    dest.writeLong(this.serviceCapsTimestamp);
    dest.writeInt(this.extra);
    dest.writeLong(this.contactId);
    dest.writeString(this.lookupKey);
  }

  /**
   * Creator for {@link Uri} parcelables.
   */
  public static final Creator<Uri> CREATOR    = new Creator<Uri>() {
                                                /*
                                                 * ( non-Javadoc )
                                                 *
                                                 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
                                                 */
                                                @Override
                                                public Uri createFromParcel(Parcel source) {
                                                  // Going through the stripping constructor removes
                                                  // any '<' '>' from the value; displayName is then
                                                  // overwritten by the parcelled one.
                                                  Uri uri = new Uri(source.readString());
                                                  uri.buddyUID = source.readString();
                                                  uri.displayName = source.readString();
                                                  uri.type = source.readInt();
                                                  uri.serviceCaps = source.readInt();
                                                  uri.serviceCapsTimestamp = source.readLong();
                                                  uri.extra = source.readInt();
                                                  uri.contactId = source.readLong();
                                                  uri.lookupKey = source.readString();
                                                  return uri;
                                                }

                                                /*
                                                 * ( non-Javadoc )
                                                 *
                                                 * @see android.os.Parcelable.Creator#newArray(int)
                                                 */
                                                @Override
                                                public Uri[] newArray(int size) {
                                                  return new Uri[size];
                                                }
                                              };
}
