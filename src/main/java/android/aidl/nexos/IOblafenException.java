/*
 * Carries an OblafenException's numeric id and message across binder as a Parcelable, writing the
 * int and then the string and reading them back in that order. throwOblafenException turns the
 * carried values back into a thrown OblafenException.
 */
package android.aidl.nexos;

import android.os.Parcel;
import android.os.Parcelable;

import oblafen.OblafenException;

/**
 * Parcelable carrier for a OblafenException's id and message. throwOblafenException rebuilds an
 * equivalent OblafenException from them.
 */
public class IOblafenException implements android.os.Parcelable {

    public int exceptionId;
    public String message;

    /**
     * Empty instance that CREATOR fills field by field.
     */
    public IOblafenException() {
    }

    /**
     * Only the id and message are copied; the exception object itself is not kept.
     */
    public IOblafenException(OblafenException e) {
        this.exceptionId = e.getExceptionId();
        this.message = e.getMessage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int-then-string order must match the reads in CREATOR.
        dest.writeInt(exceptionId);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<IOblafenException> CREATOR = new Parcelable.Creator<IOblafenException>() {
        @Override
        public IOblafenException createFromParcel(Parcel in) {
            IOblafenException exception = new IOblafenException();
            exception.exceptionId = in.readInt();
            exception.message = in.readString();
            return exception;
        }

        @Override
        public IOblafenException[] newArray(int size) {
            return new IOblafenException[size];
        }
    };

    /**
     * Never returns normally: it always throws an OblafenException built from the stored id and
     * message.
     */
    public void throwOblafenException() throws OblafenException {
        throw new OblafenException(exceptionId, message);
    }
}
