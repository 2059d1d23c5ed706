/*
 * Carries the outcome of a chatbot directory query across Android Parcels: a fetch id, a status
 * and the directory. writeToParcel and the Parcel constructor must keep the same field order.
 */
package oblafen.chatbot;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatbotDirectoryQueryResult implements Parcelable {
  public ChatbotDirectoryQueryResult() {
  }

  public String fetchId;

  public Status status;

  public enum Status {
    FAILED(0),
    SUCCESS(1),
    FROM_CACHE(2),
    REQUESTED(3);

    private int code;

    Status(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    /**
     * Maps a stored code back to its Status by a linear search over values(), and returns null for
     * an unknown code.
     */
    public static Status getCode(int code) {
      for (Status status : values()) {
        if (status.code == code) {
          return status;
        }
      }

      return null;
    }
  }

  public ChatbotDirectory directory;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(fetchId);
    // Stores the status by its code after a presence byte, so a null status writes only a 0 byte.
    if (status == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeInt(status.getCode());
    }
    dest.writeParcelable(directory, flags);
  }

  protected ChatbotDirectoryQueryResult(Parcel in) {
    fetchId = in.readString();
    if (in.readByte() == 0) {
      status = null;
    } else {
      int code = in.readInt();
      // A code that no Status carries leaves status null, even though the presence byte was 1.
      status = Status.getCode(code);
    }
    // writeParcelable allows a null directory, which reads back as null.
    directory = in.readParcelable(ChatbotDirectory.class.getClassLoader());
  }

  @Override
  public String toString() {
    return "ChatbotDirectoryQueryResult{" +
        "fetchId='" + fetchId + '\'' +
        ", status=" + status +
        ", directory=" + directory +
        '}';
  }

  public static final Creator<ChatbotDirectoryQueryResult> CREATOR = new Creator<ChatbotDirectoryQueryResult>() {
    @Override
    public ChatbotDirectoryQueryResult createFromParcel(Parcel source) {
      return new ChatbotDirectoryQueryResult(source);
    }

    @Override
    public ChatbotDirectoryQueryResult[] newArray(int size) {
      return new ChatbotDirectoryQueryResult[size];
    }
  };
}
