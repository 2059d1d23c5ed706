/*
 * Groups a default shared call appearance line with the array of all such lines, and moves both
 * across a Parcel: the default line first, then the array, in the order CREATOR reads them.
 * compareTo checks the lines array element by element through IBroadworksScaLine.compareTo and
 * returns 0 only when every pair matches. clone makes a new object that holds clones of the lines.
 */
package oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

public class ISharedCallAppearance implements Parcelable, Comparable<ISharedCallAppearance>, Cloneable {
    private static String TAG = "ISharedCallAppearance";

    public IBroadworksScaLine defaultLine;
    public IBroadworksScaLine[] lines;

    public static final Creator<ISharedCallAppearance> CREATOR = new Creator<ISharedCallAppearance>() {
        @Override
        public ISharedCallAppearance createFromParcel(Parcel in) {
            ISharedCallAppearance sharedCallAppearance = new ISharedCallAppearance();
            // readParcelable restores defaultLine, which comes back null if null was written.
            sharedCallAppearance.defaultLine = in.readParcelable(IBroadworksScaLine.class.getClassLoader());
            Parcelable[] parcelables = in.readParcelableArray(IBroadworksScaLine.class.getClassLoader());
            if (parcelables != null) {
                sharedCallAppearance.lines = new IBroadworksScaLine[parcelables.length];
                IBroadworksScaLine[] linesArray = sharedCallAppearance.lines;
                int linesArrayLength = linesArray.length;
                for (int i = 0; i < linesArrayLength; i++){
                    linesArray[i] = (IBroadworksScaLine) parcelables[i];
                }
            }
            return sharedCallAppearance;
        }

        @Override
        public ISharedCallAppearance[] newArray(int size) {
            return new ISharedCallAppearance[size];
        }
    };

    @Override
    public ISharedCallAppearance clone() {
        ISharedCallAppearance sharedCallAppearance = new ISharedCallAppearance();
        // Requires lines and each of its elements to be non-null; a null array or a null entry
        // throws NullPointerException here or inside the loop.
        sharedCallAppearance.lines = new IBroadworksScaLine[this.lines.length];
        for (int i = 0; i < this.lines.length; i++) {
            sharedCallAppearance.lines[i] = this.lines[i].clone();
        }
        return sharedCallAppearance;
    }

    @Override
    public int compareTo(ISharedCallAppearance o) {
        {
            // A null array on either side counts as different, even when both arrays are null;
            // defaultLine takes no part in the comparison.
            if (this.lines == null || o.lines == null) {
                Log.d(TAG, ": compareTo: null lines");
                return -1;
            }

            if (this.lines.length != o.lines.length) {
                Log.d(TAG, ": compareTo: lines.length=" + this.lines.length + " o.lines.length=" + o.lines.length);
                Log.d(TAG, ": compareTo: DIFFERENT");
                return -1;
            }

            // Lines are paired by position, so the same lines in a different order compare as
            // different; with two lines each, a mismatch at index 0 returns -1 before index 1 is
            // checked.
            for (int i = 0; i < this.lines.length; i++) {
                int compareResult = this.lines[i].compareTo(o.lines[i]);
                Log.d(TAG, ": compareTo: lines at=" + i + " compareResult=" + compareResult);
                if (compareResult != 0) {
                    return -1;
                }
            }

            Log.d(TAG, ": compareTo: SAME");
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(defaultLine, 0);
        dest.writeParcelableArray(lines, 1);
    }
}
