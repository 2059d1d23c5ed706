/*
 * Holds one message of a conversation notification (timestamp, text, whether the local user sent
 * it, and the sender contact) so it can travel in a Parcel inside ConversationNotificationBundle's
 * message list.
 */
package oblafen.notification;

import android.os.Parcel;
import android.os.Parcelable;

import oblafen.contacts.ContactPhoneEntry;

public class NewMessageNotificationBundle implements Parcelable {
	public long timestamp = -1;
	public String content = null;
	public boolean isMyself = false;
	public ContactPhoneEntry contactPhoneEntry = null;

	public NewMessageNotificationBundle() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them; isMyself comes back true for any
	 * nonzero value, and a timestamp never set stays -1.
	 */
	protected NewMessageNotificationBundle(Parcel in) {
		timestamp = in.readLong();
		content = in.readString();
		isMyself = in.readByte() != 0;
		contactPhoneEntry = in.readParcelable(ContactPhoneEntry.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(timestamp);
		dest.writeString(content);
		dest.writeInt(isMyself ? 1 : 0);
		dest.writeParcelable(contactPhoneEntry, 0);
	}

	public static final Creator<NewMessageNotificationBundle> CREATOR = new Creator<NewMessageNotificationBundle>() {
		@Override
		public NewMessageNotificationBundle createFromParcel(Parcel in) {
			return new NewMessageNotificationBundle(in);
		}

		@Override
		public NewMessageNotificationBundle[] newArray(int size) {
			return new NewMessageNotificationBundle[size];
		}
	};
}
