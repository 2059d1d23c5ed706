package com.meldevo.ims.module.corecommon.helper;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

/**
 * Resolves values from the context's current theme.
 */
public class ContextHelper {

    /**
     * Get theme attr color without hard coding
     * @param context   android context
     * @param themeAttr attribute
     * @return          color in hex; e.g. 0x1234
     */
    @ColorInt
    public static int getThemeColor (Context context, @AttrRes int themeAttr) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a reference chain is followed to the final value. If the
        // attribute is not in the theme, data keeps TypedValue's default and the result is not a
        // meaningful color.
        context.getTheme().resolveAttribute(themeAttr, typedValue, true);
        return typedValue.data;
    }
}
