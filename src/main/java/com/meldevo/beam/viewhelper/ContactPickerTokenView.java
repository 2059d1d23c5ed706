/*
 * Each recipient token is drawn as a rounded, padded, one-line label that uses the field's own
 * text colour and size, and the label turns a darker grey while selected. Free text that was not
 * picked from the suggestions becomes a default entry through
 * ContactPhoneEntry.toDefaultContactPhoneEntry. Empty text gives no entry.
 */
package com.meldevo.beam.viewhelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import oblafen.contacts.ContactPhoneEntry;

/**
 * The recipients field of the message composer: each recipient is a token showing its name (or
 * number); typed text that is not picked from the suggestions becomes a number.
 */
public class ContactPickerTokenView extends ContactPickerTokenTextViewHelper<ContactPhoneEntry> {

    /**
     * Background of a token at rest. TOKEN_SELECTED_COLOR, with smaller channel values, is the
     * darker background used while the token is selected.
     */
    private static final int TOKEN_COLOR = Color.rgb(0xE0, 0xE0, 0xE0);
    private static final int TOKEN_SELECTED_COLOR = Color.rgb(0x9E, 0x9E, 0x9E);

    public ContactPickerTokenView(Context context) {
        super(context);
    }

    public ContactPickerTokenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactPickerTokenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getViewForObject(ContactPhoneEntry contactPhoneEntry) {
        TokenTextView tokenView = new TokenTextView(getContext());
        tokenView.setText(contactPhoneEntry.getDisplayNameToShow());
        tokenView.setTextColor(getCurrentTextColor());
        // getTextSize returns pixels, so the size is passed as COMPLEX_UNIT_PX. Passed in the
        // default unit it would be scaled a second time.
        tokenView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        tokenView.setSingleLine(true);
        tokenView.setEllipsize(TextUtils.TruncateAt.END);
        // 6 dp converted to whole pixels. At density 2.0 this gives 12 px of side padding and 12 /
        // 3 = 4 px top and bottom (integer division). The same value is also used as the corner
        // radius.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics()));
        tokenView.setPadding(padding, padding / 3, padding, padding / 3);
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must be added last, or the selected colour would never show.
        background.addState(new int[]{android.R.attr.state_selected}, roundedShape(TOKEN_SELECTED_COLOR, padding));
        background.addState(new int[]{}, roundedShape(TOKEN_COLOR, padding));
        tokenView.setBackground(background);
        return tokenView;
    }

    @Override
    protected ContactPhoneEntry defaultObject(String completionText) {
        // Null or empty text gives null instead of an entry.
        if (TextUtils.isEmpty(completionText)) {
            return null;
        }
        return ContactPhoneEntry.toDefaultContactPhoneEntry(completionText);
    }

    @Override
    protected String getTokenText(ContactPhoneEntry contactPhoneEntry) {
        // The token's text is the same display name that getViewForObject puts on the label.
        return contactPhoneEntry.getDisplayNameToShow();
    }

    private static GradientDrawable roundedShape(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }
}
