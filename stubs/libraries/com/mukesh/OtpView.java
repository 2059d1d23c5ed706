/*
 * Stand-in for the OTP entry view of the android-otpview-pinview library (com.mukesh.OtpView),
 * which no registry here serves. Only what the code uses: an EditText for digits whose completion
 * listener is told the code once the configured number of digits (6 by default) has been typed.
 */
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {

    private static final int DEFAULT_ITEM_COUNT = 6;

    private int itemCount = DEFAULT_ITEM_COUNT;
    private OnOtpCompletionListener onOtpCompletionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * Only sets a number-only field capped at itemCount characters; the library view also draws a
     * box per digit, which this stub leaves as a plain EditText.
     */
    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        this.onOtpCompletionListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (onOtpCompletionListener != null && text != null && text.length() == itemCount) {
            onOtpCompletionListener.onOtpCompleted(text.toString());
        }
    }
}
