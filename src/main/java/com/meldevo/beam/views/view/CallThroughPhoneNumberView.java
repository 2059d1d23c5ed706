package com.meldevo.beam.views.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

/**
 * Shows a phone number typed into a hidden EditText as ten separate text views, one character
 * each.
 */
public class CallThroughPhoneNumberView extends FrameLayout {

    private final String TAG = "CallThroughPhoneNumberView";

    private TextView number1, number2, number3, number4, number5,
            number6, number7, number8, number9, number10;

    private EditText invisibleEditText;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public CallThroughPhoneNumberView(Context context) {
        this(context,null);
    }

    /**
     * Constructor that is called when inflating a view from XML.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public CallThroughPhoneNumberView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Perform inflation from XML and apply a base style from a theme attribute.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.
     */
    public CallThroughPhoneNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(final Context context) {

        inflate(context, R.layout.callthrough_phone_number_edit,this);


        number1 = findViewById(R.id.phone_number_1);
        number2 = findViewById(R.id.phone_number_2);
        number3 = findViewById(R.id.phone_number_3);
        number4 = findViewById(R.id.phone_number_4);
        number5 = findViewById(R.id.phone_number_5);
        number6 = findViewById(R.id.phone_number_6);
        number7 = findViewById(R.id.phone_number_7);
        number8 = findViewById(R.id.phone_number_8);
        number9 = findViewById(R.id.phone_number_9);
        number10 = findViewById(R.id.phone_number_10);

        invisibleEditText = findViewById(R.id.invisible_edit_text);
        invisibleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                Log.add(TAG, ": onTextChanged: s=" + charSequence + ", start=" + start + ", before=" + before + ", count=" + count);

                String value;

                // Every call refreshes all ten boxes, so deleting text clears the boxes past the
                // new length; characters beyond the tenth are never shown.
                for (int cnt = 0; cnt < 10; cnt++) {
                    if(cnt < invisibleEditText.getText().length()) {
                        value = Character.toString(invisibleEditText.getText().charAt(cnt));
                    } else {
                        value = "";
                    }

                    switch (cnt) {
                        case 0:
                            number1.setText(value);
                            break;
                        case 1:
                            number2.setText(value);
                            break;
                        case 2:
                            number3.setText(value);
                            break;
                        case 3:
                            number4.setText(value);
                            break;
                        case 4:
                            number5.setText(value);
                            break;
                        case 5:
                            number6.setText(value);
                            break;
                        case 6:
                            number7.setText(value);
                            break;
                        case 7:
                            number8.setText(value);
                            break;
                        case 8:
                            number9.setText(value);
                            break;
                        case 9:
                            number10.setText(value);
                            break;
                    }

                    // Once exactly ten characters are entered the soft keyboard is hidden; this
                    // check sits inside the loop, so it repeats each pass.
                    if(charSequence.toString().length() == 10) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Returns the raw entered text passed through NumberUtils.normalizeNumber.
     */
    public String getNormalizedPhoneNumber() {
        return NumberUtils.normalizeNumber(invisibleEditText.getText().toString());
    }

    public String getPhoneNumber(){
        return invisibleEditText.getText().toString();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPhoneNumber(String aPhoneNumber) {
        invisibleEditText.setText(aPhoneNumber);
    }
}
