/*
 * Carries the outcome of a chatbot info request, a status and the info object, across Android
 * Parcels. It uses the same status encoding as the directory query result.
 */
package oblafen.chatbot;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.oblafen.storage.messaging.model.chatbots.info.ChatbotInfo;

public class ChatbotInfoResult implements Parcelable {
  public ChatbotInfoResult() {
  }

  public Status status;

  public ChatbotInfo info;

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
     * Inverse of the instance getCode: returns the Status with that code, or null when none
     * matches. For example, 2 gives FROM_CACHE and 7 gives null.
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

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The presence byte comes first: 0 for a null status with no code after it, or 1 followed by
    // the code. The constructor reads in this same order.
    if (status == null) {
      dest.writeByte((byte) 0);
    } else {
      dest.writeByte((byte) 1);
      dest.writeInt(status.getCode());
    }
    dest.writeParcelable(info, flags);
  }

  protected ChatbotInfoResult(Parcel in) {
    if (in.readByte() == 0) {
      status = null;
    } else {
      int code = in.readInt();
      status = Status.getCode(code);
    }
    info = in.readParcelable(ChatbotInfo.class.getClassLoader());
  }

  public static final Creator<ChatbotInfoResult> CREATOR = new Creator<ChatbotInfoResult>() {
    @Override
    public ChatbotInfoResult createFromParcel(Parcel source) {
      return new ChatbotInfoResult(source);
    }

    @Override
    public ChatbotInfoResult[] newArray(int size) {
      return new ChatbotInfoResult[size];
    }
  };
}
