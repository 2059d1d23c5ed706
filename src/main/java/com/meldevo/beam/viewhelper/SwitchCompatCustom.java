/*
 * A SwitchCompat whose checked state can be changed from code without firing its change listener.
 */
package com.meldevo.beam.viewhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchCompatCustom extends SwitchCompat {

    public SwitchCompatCustom(Context context) {
        super(context);
    }

    public SwitchCompatCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes the listener before setChecked so no callback fires. It then installs the passed
     * listener, which replaces whatever was set before; passing null leaves none.
     */
    public void setCheckedWithoutListener(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        this.setOnCheckedChangeListener(null);
        this.setChecked(checked);
        this.setOnCheckedChangeListener(listener);
    }
}
