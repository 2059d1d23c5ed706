/*
 * Carries either a string result or an exception across a binder call as one Parcelable. The
 * receiving side calls getResult, which throws the carried exception instead of returning when one
 * is present.
 */
package android.aidl.nexos;

import android.os.Parcel;
import android.os.Parcelable;

import oblafen.OblafenException;

public class IOblafenResult implements Parcelable {
    public IOblafenException exception;
    public String result;

    public IOblafenResult() {

    }

    public IOblafenResult(IOblafenException exception) {
        this.exception = exception;
    }

    public IOblafenResult(String result) {
        this.result = result;
    }

    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Turns a carried exception back into a thrown OblafenException, so a remote failure reaches the
     * caller as if it had been raised locally.
     */
    public String getResult() throws OblafenException {
        if(this.exception != null) {
            this.exception.throwOblafenException();
        }
        return result;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The result is written before the exception, and createFromParcel must read them in this
        // same order.
        parcel.writeString(this.result);
        parcel.writeParcelable(this.exception, flags);
    }

    public static final Parcelable.Creator<IOblafenResult> CREATOR =
            new Parcelable.Creator<IOblafenResult>() {
        public IOblafenResult createFromParcel(Parcel parcel) {
            IOblafenResult oblafenResult = new IOblafenResult();
            oblafenResult.result = parcel.readString();
            // A null exception is written and read back as null, which means the call succeeded.
            oblafenResult.exception = (IOblafenException) parcel.readParcelable(IOblafenException.class.getClassLoader());
            return oblafenResult;
        }

        public IOblafenResult[] newArray(int size) {
            return new IOblafenResult[size];
        }
    };

}
