package oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error info object that is passed as a parameter in
 * callback objects as needed.
 * <p>
 *
 * <pre>
 * This class consists of following fields:
 *
 * String         summary        Error summary string in MMTel service locale language
 * String         summaryEnglish Error summary string in English
 * int            errorCode      Error code
 *
 * </pre>
 */
public class ErrorInfo implements Parcelable {
    /**
     * Error summary string in local language
     */
    public String summary;

    /**
     * Error summary string in English
     */
    public String summaryEnglish;

    /**
     * Error code
     */
    public int errorCode;

    /**
     * Private so that instances are built through newErrorInfo; both summary strings may be null.
     */
    private ErrorInfo(String summary, String summaryEnglish, int errorCode) {
        this.summary = summary;
        this.summaryEnglish = summaryEnglish;
        this.errorCode = errorCode;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    protected ErrorInfo(Parcel in) {
        summary = in.readString();
        summaryEnglish = in.readString();
        errorCode = in.readInt();
    }

    public static ErrorInfo newErrorInfo(String summary, String summaryEnglish, int errorCode) {
        return new ErrorInfo(summary, summaryEnglish, errorCode);
    }

    public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {
        @Override
        public ErrorInfo createFromParcel(Parcel in) {
            return new ErrorInfo(in);
        }

        @Override
        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: summary, summaryEnglish, then
        // errorCode.
        dest.writeString(summary);
        dest.writeString(summaryEnglish);
        dest.writeInt(errorCode);
    }

    @Override
    public String toString() {
        // The localized summary is printed only when it is non-null, so a null summary leaves no
        // "summary=" entry.
        return "ErrorInfo{" +
                "code=" + errorCode +
                ", summaryEnglish=" + summaryEnglish +
                ((summary != null) ? (", summary=" + summary) :("")) +
                '}';
    }
}
