/*
 * Describes a chatbot directory search with its paging, language, location and client details, and
 * carries it across Android Parcels. Callers fill a Builder whose setters chain, and build then
 * copies the current values into a new query. Null in any field means that field was not set.
 * equals treats preferredLanguages as order-insensitive, and hashCode matches that. writeToParcel
 * and the Parcel constructor must walk the fields in the same order, because the Parcel stores
 * only values.
 */
package oblafen.chatbot;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meldevo.utils.CollectionUtils;
import com.meldevo.utils.NumberUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class ChatbotDirectoryQuery implements Parcelable {
  /**
   * Fields start null and stay null unless a setter or a direct assignment sets them. The builder
   * can be reused, and each build takes the values it holds at that moment.
   */
  public static class Builder {
    public String query = null;
    public Integer startIndex = null;
    public Integer numberTotal = null;
    public List<String> preferredLanguages = null;
    public Double latitude = null;
    public Double longitude = null;
    public String homeOperator = null;
    public String msisdn = null;
    public String chatbotVersion = null;
    public String clientVendor = null;
    public String clientVersion = null;

    /**
     * Copies field by field. preferredLanguages is assigned by reference, so the built query and
     * the builder share the same list object.
     */
    public ChatbotDirectoryQuery build() {
      ChatbotDirectoryQuery result = new ChatbotDirectoryQuery();
      result.query = query;
      result.startIndex = startIndex;
      result.numberTotal = numberTotal;
      result.preferredLanguages = preferredLanguages;
      result.latitude = latitude;
      result.longitude = longitude;
      result.homeOperator = homeOperator;
      result.msisdn = msisdn;
      result.chatbotVersion = chatbotVersion;
      result.clientVendor = clientVendor;
      result.clientVersion = clientVersion;

      return result;
    }

    public Builder query(String query) {
      this.query = query;
      return this;
    }

    /**
     * Specifies the starting point for returning the result as requested.
     *
     * Non-positive values are ignored.
     */
    public Builder startIndex(Integer startIndex) {
      // Unboxing means startIndex must not be null. A value of 0 or below leaves the earlier
      // value, so startIndex(5) followed by startIndex(0) keeps 5.
      if (startIndex > 0) {
        this.startIndex = startIndex;
      }
      return this;
    }

    /**
     * Number of items requested to be included in the result.
     *
     * Non-positive values are ignored.
     */
    public Builder numberTotal(Integer numberTotal) {
      // Follows the same rule as startIndex: numberTotal(10) sets 10, a later numberTotal(-1)
      // keeps 10, and a null argument throws NullPointerException on unboxing.
      if (numberTotal > 0) {
        this.numberTotal = numberTotal;
      }
      return this;
    }

    public Builder preferredLanguages(List<String> preferredLanguages) {
      this.preferredLanguages = preferredLanguages;
      return this;
    }

    public Builder latitude(Double latitude) {
      this.latitude = latitude;
      return this;
    }

    public Builder longitude(Double longitude) {
      this.longitude = longitude;
      return this;
    }

    public Builder homeOperator(String homeOperator) {
      this.homeOperator = homeOperator;
      return this;
    }

    public Builder msisdn(String msisdn) {
      this.msisdn = msisdn;
      return this;
    }

    public Builder chatbotVersion(String chatbotVersion) {
      this.chatbotVersion = chatbotVersion;
      return this;
    }

    public Builder clientVendor(String clientVendor) {
      this.clientVendor = clientVendor;
      return this;
    }

    public Builder clientVersion(String clientVersion) {
      this.clientVersion = clientVersion;
      return this;
    }
  }

  /**
   * These fields are public and mutable, so a built query can still be changed directly. The
   * no-argument constructor leaves all of them null.
   */
  public String query = null;
  public Integer startIndex = null;
  public Integer numberTotal = null;
  public List<String> preferredLanguages = null;
  public Double latitude = null;
  public Double longitude = null;
  public String homeOperator = null;
  public String msisdn = null;
  public String chatbotVersion = null;
  public String clientVendor = null;
  public String clientVersion = null;

  public ChatbotDirectoryQuery() {
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || ChatbotDirectoryQuery.class != obj.getClass()) {
      return false;
    }
    ChatbotDirectoryQuery that = (ChatbotDirectoryQuery) obj;
    // TextUtils.equals treats two nulls as equal, so a string left unset on both sides matches.
    return TextUtils.equals(query, that.query) &&
        NumberUtils.equals(startIndex, that.startIndex) &&
        NumberUtils.equals(numberTotal, that.numberTotal) &&
        CollectionUtils.equalsIgnoreSequence(preferredLanguages, that.preferredLanguages) &&
        NumberUtils.equals(latitude, that.latitude) &&
        NumberUtils.equals(longitude, that.longitude) &&
        TextUtils.equals(homeOperator, that.homeOperator) &&
        TextUtils.equals(msisdn, that.msisdn) &&
        TextUtils.equals(chatbotVersion, that.chatbotVersion) &&
        TextUtils.equals(clientVendor, that.clientVendor) &&
        TextUtils.equals(clientVersion, that.clientVersion);
  }

  /**
   * Converting to a HashSet also drops duplicates, so [en, en, fr] and [fr, en] hash the same.
   * Equal hashes for unequal queries are allowed.
   */
  @Override
  public int hashCode() {
    // Like equals, hashCode ignores the list order, so two equal queries hash the same.
    return Objects.hash(query, startIndex, numberTotal,
        preferredLanguages == null ? null : new HashSet<>(preferredLanguages), latitude, longitude,
        homeOperator, msisdn, chatbotVersion, clientVendor, clientVersion);
  }

  @Override
  public String toString() {
    return "ChatbotDirectoryQuery{" +
        "query='" + query + '\'' +
        ", startIndex=" + startIndex +
        ", numberTotal=" + numberTotal +
        ", preferredLanguages=" + preferredLanguages +
        ", latitude=" + latitude +
        ", longitude=" + longitude +
        ", homeOperator='" + homeOperator + '\'' +
        ", msisdn='" + msisdn + '\'' +
        ", chatbotVersion='" + chatbotVersion + '\'' +
        ", clientVendor='" + clientVendor + '\'' +
        ", clientVersion='" + clientVersion + '\'' +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeString accepts null, so the string fields need no presence byte, unlike the boxed
    // numbers below.
    dest.writeString(query);
    // A presence byte of 0 marks null with nothing after it, and 1 is followed by the int. This
    // keeps an unset index apart from 0.
    if (startIndex == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeInt(startIndex);
    }
    if (numberTotal == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeInt(numberTotal);
    }
    // writeStringList records a null list distinctly, and createStringArrayList reads it back as
    // null, not as an empty list.
    dest.writeStringList(preferredLanguages);
    // Latitude and longitude use the same presence byte but write a double after it.
    if (latitude == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeDouble(latitude);
    }
    if (longitude == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeDouble(longitude);
    }
    dest.writeString(homeOperator);
    dest.writeString(msisdn);
    dest.writeString(chatbotVersion);
    dest.writeString(clientVendor);
    dest.writeString(clientVersion);
  }

  /**
   * Must read in exactly the order writeToParcel wrote: query, startIndex, numberTotal,
   * preferredLanguages, latitude, longitude, then the five strings. A mismatch shifts every later
   * read.
   */
  protected ChatbotDirectoryQuery(Parcel in) {
    query = in.readString();
    if (in.readByte() == 0) {
      startIndex = null;
    } else {
      startIndex = in.readInt();
    }
    if (in.readByte() == 0) {
      numberTotal = null;
    } else {
      numberTotal = in.readInt();
    }
    // Yields an ArrayList or null, whatever List type the sender held.
    preferredLanguages = in.createStringArrayList();

    if (in.readByte() == 0) {
      latitude = null;
    } else {
      latitude = in.readDouble();
    }

    if (in.readByte() == 0) {
      longitude = null;
    } else {
      longitude = in.readDouble();
    }

    homeOperator = in.readString();
    msisdn = in.readString();
    chatbotVersion = in.readString();
    clientVendor = in.readString();
    clientVersion = in.readString();
  }

  public static final Creator<ChatbotDirectoryQuery> CREATOR = new Creator<ChatbotDirectoryQuery>() {
    @Override
    public ChatbotDirectoryQuery createFromParcel(Parcel source) {
      return new ChatbotDirectoryQuery(source);
    }

    @Override
    public ChatbotDirectoryQuery[] newArray(int size) {
      return new ChatbotDirectoryQuery[size];
    }
  };
}
