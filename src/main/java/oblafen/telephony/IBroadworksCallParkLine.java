/*
 * Holds one call park line as a display string and a uri, and moves it across a Parcel.
 * writeToParcel writes display and then uri, and CREATOR reads them back in that same order, so a
 * field added to one side must be added to the other at the same position.
 */
package oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class IBroadworksCallParkLine implements Parcelable {
    public String display;
    public String uri;

    public static final Creator<IBroadworksCallParkLine> CREATOR = new Creator<IBroadworksCallParkLine>() {
        @Override
        public IBroadworksCallParkLine createFromParcel(Parcel in) {
            IBroadworksCallParkLine broadworksCallParkLine = new IBroadworksCallParkLine();
            broadworksCallParkLine.display = in.readString();
            broadworksCallParkLine.uri = in.readString();
            return broadworksCallParkLine;
        }

        @Override
        public IBroadworksCallParkLine[] newArray(int size) {
            return new IBroadworksCallParkLine[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(display);
        dest.writeString(uri);
    }
}
