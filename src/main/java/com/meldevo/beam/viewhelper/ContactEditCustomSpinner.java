/*
 * Gives the contact edit rows a spinner type of their own that adds nothing to CustomSpinner and
 * offers only the XML-inflation constructor.
 */
package com.meldevo.beam.viewhelper;

import android.content.Context;
import android.util.AttributeSet;

import com.meldevo.beam.views.view.CustomSpinner;

/**
 * The label spinner of the contact edit rows: a CustomSpinner, which reports a selection even when
 * the same label is chosen again.
 */
public class ContactEditCustomSpinner extends CustomSpinner {

    public ContactEditCustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
