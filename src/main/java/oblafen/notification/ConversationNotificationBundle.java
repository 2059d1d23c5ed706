/*
 * Carries what is needed to build one conversation's message notification across a Parcel: group
 * flag, ids, title, callback contact, quick-reply texts, pending messages, and per-recipient
 * avatars and Person objects. A Parcel is read positionally, so writeToParcel and the Parcel
 * constructor must handle fields in the same order. CREATOR hands the Parcel to that constructor.
 * The recipient Person map is written as a count followed by key and Bundle pairs rather than as a
 * plain map.
 */
package oblafen.notification;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.Person;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.contacts.ContactPhoneEntry;

public class ConversationNotificationBundle implements Parcelable {
	public boolean isGroup = false;	// Individual conversation or group conversation(Group Chat)
	public int notificationId = -1;
	public long conversationId = -1;
	public String conversationTitle = null;
	public ContactPhoneEntry callbackContactPhoneEntry;
	public ArrayList<String> quickReplies;				// used to generate quick replies
	public ArrayList<NewMessageNotificationBundle> newMessages;	// 0~n new messages
	public HashMap<String, Bitmap> recipientAvatarMap;
	public HashMap<String, Person> recipientPersonMap;

	/**
	 * Ids stay at -1 until set; the four collections start empty so callers can add to them
	 * without null checks.
	 */
	public ConversationNotificationBundle() {
		// We don't initialize notificationId and conversationId here
		quickReplies = new ArrayList<>();
		newMessages = new ArrayList<>();
		recipientAvatarMap = new HashMap<>();
		recipientPersonMap = new HashMap<>();
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a field added on one side must be added on
	 * the other at the same position.
	 */
	protected ConversationNotificationBundle(Parcel in) {
		notificationId = in.readInt();

		conversationId = in.readLong();
		// Written as int 1 or 0; any nonzero value gives a group conversation.
		isGroup = in.readByte() != 0;
		conversationTitle = in.readString();
		callbackContactPhoneEntry = in.readParcelable(ContactPhoneEntry.class.getClassLoader());
		quickReplies = in.readArrayList(String.class.getClassLoader());
		newMessages = in.readArrayList(NewMessageNotificationBundle.class.getClassLoader());
		recipientAvatarMap = new HashMap<>();
		in.readMap(recipientAvatarMap, HashMap.class.getClassLoader());
		recipientPersonMap = new HashMap<>();
		// Mirrors the count-then-pairs layout from writeToParcel, where each entry is a key string
		// followed by a Person rebuilt from its Bundle; a count of 2 reads two such pairs.
		int mapSize = in.readInt();
		for(int i = 0; i < mapSize; ++i) {
			String key = in.readString();
			Person sender = Person.fromBundle(in.readBundle());
			recipientPersonMap.put(key, sender);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(notificationId);

		dest.writeLong(conversationId);
		dest.writeInt(isGroup ? 1 : 0);
		dest.writeString(conversationTitle);
		dest.writeParcelable(callbackContactPhoneEntry, 0);
		dest.writeList(quickReplies);
		dest.writeList(newMessages);
		dest.writeMap(recipientAvatarMap);
		// Writing the size first tells the reader how many times to loop; each Person value must
		// be non-null, since toBundle is called on it.
		dest.writeInt(recipientPersonMap.size());
		for(String key : recipientPersonMap.keySet()) {
			dest.writeString(key);
			dest.writeBundle(recipientPersonMap.get(key).toBundle());
		}
	}

	public static final Creator<ConversationNotificationBundle> CREATOR = new Creator<ConversationNotificationBundle>() {
		@Override
		public ConversationNotificationBundle createFromParcel(Parcel in) {
			return new ConversationNotificationBundle(in);
		}

		@Override
		public ConversationNotificationBundle[] newArray(int size) {
			return new ConversationNotificationBundle[size];
		}
	};
}
