/*
 * Describes one chatbot entry in a directory listing and carries it across Android Parcels, with
 * equality over all five fields including info.
 */
package oblafen.chatbot;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.oblafen.storage.messaging.model.ChatbotInfo;

import java.util.Objects;

public class ChatbotDirectoryItem implements Parcelable {
  public String id;
  public String name;
  public String icon;
  public Boolean verified;

  /**
   * transient only leaves info out of Java serialization; writeToParcel still writes it, and
   * equals and hashCode still use it.
   */
  public transient ChatbotInfo info;

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || ChatbotDirectoryItem.class != obj.getClass()) {
      return false;
    }
    ChatbotDirectoryItem that = (ChatbotDirectoryItem) obj;
    return Objects.equals(id, that.id) &&
        Objects.equals(name, that.name) &&
        Objects.equals(icon, that.icon) &&
        Objects.equals(verified, that.verified) &&
        Objects.equals(info, that.info);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, icon, verified, info);
  }

  @Override
  public String toString() {
    return "ChatbotDirectoryItem{" +
        "id='" + id + '\'' +
        ", name='" + name + '\'' +
        ", icon='" + icon + '\'' +
        ", verified=" + verified +
        ", info=" + info +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(icon);
    // Packs the three-state Boolean into one byte: null becomes 0, true becomes 1 and false
    // becomes 2.
    dest.writeByte((byte) (verified == null ? 0 : verified ? 1 : 2));
    dest.writeParcelable(info, flags);
  }

  protected ChatbotDirectoryItem(Parcel in) {
    id = in.readString();
    name = in.readString();
    icon = in.readString();
    byte tmpVerified = in.readByte();
    // Any nonzero byte other than 1 reads as false, so 2 round-trips to false and 0 back to null.
    verified = tmpVerified == 0 ? null : (tmpVerified == 1);
    // The ChatbotInfo class loader lets the Parcel find that class when it unmarshals the nested
    // object written by writeParcelable.
    info = in.readParcelable(ChatbotInfo.class.getClassLoader());
  }

  public static final Creator<ChatbotDirectoryItem> CREATOR = new Creator<ChatbotDirectoryItem>() {
    @Override
    public ChatbotDirectoryItem createFromParcel(Parcel in) {
      return new ChatbotDirectoryItem(in);
    }

    @Override
    public ChatbotDirectoryItem[] newArray(int size) {
      return new ChatbotDirectoryItem[size];
    }
  };
}
