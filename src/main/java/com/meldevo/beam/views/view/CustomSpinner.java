package com.meldevo.beam.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A Spinner that keeps its own selection listener instead of handing it to the base class, and
 * calls it from setSelection whenever the requested position ends up selected, including
 * re-selecting the current item.
 */
public class CustomSpinner extends Spinner {

    AdapterView.OnItemSelectedListener listener;

    public CustomSpinner(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public void setOnItemSelectedListener( AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);

        if (position == getSelectedItemPosition()) {
            // Called with null views and id 0, so listeners must rely on position only.
            listener.onItemSelected(null,null, position, 0);
        }
    }
}
