/*
 * A text view that adds nothing to AppCompatTextView, with constructors for creation in code and
 * inflation from XML.
 */
package com.meldevo.beam.viewhelper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TokenTextView extends AppCompatTextView {

    public TokenTextView(Context context) {
        super(context);
    }

    public TokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
