/*
 * Wraps an array of call park lines for passing across a Parcel. writeToParcel writes the whole
 * array with writeParcelableArray, and CREATOR reads it back using the line class's loader,
 * copying each element into a typed array. A null array is written as null and read back as null,
 * which leaves lines null.
 */
package oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class ICallParkAppearance implements Parcelable {
    public IBroadworksCallParkLine[] lines;

    public static final Creator<ICallParkAppearance> CREATOR = new Creator<ICallParkAppearance>() {
        @Override
        public ICallParkAppearance createFromParcel(Parcel in) {
            ICallParkAppearance callParkAppearance = new ICallParkAppearance();
            // readParcelableArray returns a Parcelable[] whose runtime type cannot be cast to
            // IBroadworksCallParkLine[] as a whole, which is why the loop below casts each element
            // on its own.
            Parcelable[] parcelables = in.readParcelableArray(IBroadworksCallParkLine.class.getClassLoader());
            if (parcelables != null) {
                callParkAppearance.lines = new IBroadworksCallParkLine[parcelables.length];
                IBroadworksCallParkLine[] linesArray = callParkAppearance.lines;
                int linesArrayLength = linesArray.length;
                for (int i = 0; i < linesArrayLength; i++){
                    linesArray[i] = (IBroadworksCallParkLine) parcelables[i];
                }
            }
            return callParkAppearance;
        }

        @Override
        public ICallParkAppearance[] newArray(int size) {
            return new ICallParkAppearance[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(lines, 0);
    }
}
