/*
 * Holds one page of chatbot directory query results, a list of items plus optional paging counts,
 * and carries it across Android Parcels. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a Parcel stores only values and no field names. The CREATOR
 * rebuilds instances through that constructor. createEmptyDirectory gives a directory with no bots
 * and all counts null.
 */
package oblafen.chatbot;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ChatbotDirectory implements Parcelable {
  /**
   * List of chatbots returned by the query operation.
   */
  public List<ChatbotDirectoryItem> bots;

  /**
   * Number of items returned by the query operation.
   */
  public Integer itemsReturned;

  /**
   * Index of first item returned.
   */
  public Integer startIndex;

  /**
   * Total number of items available.
   */
  public Integer totalItems;

  /**
   * The bots list is immutable and empty, so adding bots to the result throws
   * UnsupportedOperationException. The null counts are written as absent, not as 0.
   */
  public static ChatbotDirectory createEmptyDirectory() {
    ChatbotDirectory directory = new ChatbotDirectory();
    directory.bots = Collections.emptyList();
    directory.itemsReturned = null;
    directory.startIndex = null;
    directory.totalItems = null;

    return directory;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || ChatbotDirectory.class != obj.getClass()) {
      return false;
    }
    ChatbotDirectory that = (ChatbotDirectory) obj;
    // Lists compare element by element, so an empty directory still equals its parceled copy,
    // whose bots becomes an empty ArrayList.
    return Objects.equals(bots, that.bots) &&
        Objects.equals(itemsReturned, that.itemsReturned) &&
        Objects.equals(startIndex, that.startIndex) &&
        Objects.equals(totalItems, that.totalItems);
  }

  @Override
  public int hashCode() {
    return Objects.hash(bots, itemsReturned, startIndex, totalItems);
  }

  @Override
  public String toString() {
    return "ChatbotDirectory{" +
        "bots=" + bots +
        ", itemsReturned=" + itemsReturned +
        ", startIndex=" + startIndex +
        ", totalItems=" + totalItems +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(bots);
    // Each nullable Integer is preceded by a presence byte: 0 for null with no int after it, or 1
    // followed by the value. This keeps null distinct from 0.
    if (itemsReturned == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeInt(this.itemsReturned);
    }
    if (startIndex == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeInt(this.startIndex);
    }
    if (totalItems == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeInt(this.totalItems);
    }
  }

  private ChatbotDirectory() {
  }

  protected ChatbotDirectory(Parcel in) {
    // Reads back in write order, and a null bots list written by writeTypedList comes back as
    // null.
    this.bots = in.createTypedArrayList(ChatbotDirectoryItem.CREATOR);
    if (in.readByte() == 0) {
      itemsReturned = null;
    } else {
      itemsReturned = in.readInt();
    }
    if (in.readByte() == 0) {
      startIndex = null;
    } else {
      startIndex = in.readInt();
    }
    if (in.readByte() == 0) {
      totalItems = null;
    } else {
      totalItems = in.readInt();
    }
  }

  public static final Creator<ChatbotDirectory> CREATOR = new Creator<ChatbotDirectory>() {
    @Override
    public ChatbotDirectory createFromParcel(Parcel source) {
      return new ChatbotDirectory(source);
    }

    @Override
    public ChatbotDirectory[] newArray(int size) {
      return new ChatbotDirectory[size];
    }
  };
}
