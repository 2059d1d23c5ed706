/*
 * Holds one website URL of a contact and parcels it after ContactRootEntry's fields.
 */
package oblafen.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WebsiteEntry extends ContactRootEntry implements Serializable, Parcelable {

    public String url;

    public WebsiteEntry() {
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof WebsiteEntry))
            return false;

        WebsiteEntry websiteEntry = (WebsiteEntry)obj;

        // URLs are compared as exact strings, so a difference in case or a trailing slash makes
        // two entries unequal. The other entry's URL must also be non-null.
        return websiteEntry.url != null && websiteEntry.url.equals(url);
    }

    //region Parcelable implementation
    public WebsiteEntry(Parcel in) {
        // The parent's fields come first, then the URL, mirroring writeToParcel.
        super(in);
        url = in.readString();
    }

    public static final Creator<WebsiteEntry> CREATOR = new Creator<WebsiteEntry>() {
        @Override
        public WebsiteEntry createFromParcel(Parcel in) {
            return new WebsiteEntry(in);
        }

        @Override
        public WebsiteEntry[] newArray(int size) {
            return new WebsiteEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }
    //endregion
}
