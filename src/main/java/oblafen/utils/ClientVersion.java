package oblafen.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Server version-check result, stored through Serializable and passed between components through
 * Parcelable.
 */
public class ClientVersion implements Serializable, Parcelable {
	/**
	 * Changing the fields breaks deserialization of stored instances unless this value changes
	 * too.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Compared case-insensitively with result; a null or unknown result matches none of them.
	 */
	public static final String RESULT_OK = "ok";
	public static final String RESULT_UPDATE_OPTIONAL = "upgrade-optional";
	public static final String RESULT_UPDATE_REQUIRED = "upgrade-required";
	public static final String RESULT_DISABLED = "disabled";

	/**
	 * Internal reason why a client can not upgrade
	 */
	public String reason;
	
	/**
	 * Result of checking the client upgrade information for clients.
	 */
	public String result;
	/**
	 * Provides a URL to update the client.
	 */
	public String url;
	/**
	 * The new version of the client.
	 */
	public String newVersion;
	
	/**
	 * @return true if sign in possible.
	 */
	public boolean isAllowedToSignIn() {
		// An optional upgrade still lets the user sign in; a null result denies it.
		return RESULT_OK.equalsIgnoreCase(result)
				|| RESULT_UPDATE_OPTIONAL.equalsIgnoreCase(result);
	}
	
	/**
	 * @return true if server disabled client version
	 */
	public boolean isDisabled() {
		return RESULT_DISABLED.equalsIgnoreCase(result);
	}
	
	/**
	 * @return true if no update necessary.
	 */
	public boolean isOk() {
		return RESULT_OK.equalsIgnoreCase(result);
	}

	/**
	 * @return true if an update is available or required.
	 */
	public boolean isUpdateAvailable() {
		// Needs both a URL and an upgrade result; disabled never counts as an update.
		return url != null
				&&
				(RESULT_UPDATE_REQUIRED.equalsIgnoreCase(result)
				|| RESULT_UPDATE_OPTIONAL.equalsIgnoreCase(result));
	}

	public static final Creator<ClientVersion> CREATOR = new Creator<ClientVersion>() {

		@Override
		public ClientVersion createFromParcel(Parcel source) {
			// Fields are read in the same order writeToParcel writes them; change both together.
			ClientVersion cv = new ClientVersion();
			cv.reason = source.readString();
			cv.result = source.readString();
			cv.url = source.readString();
			cv.newVersion = source.readString();
			return cv;
		}

		@Override
		public ClientVersion[] newArray(int size) {
			return new ClientVersion[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(reason);
		dest.writeString(result);
		dest.writeString(url);
		dest.writeString(newVersion);
	}
}
