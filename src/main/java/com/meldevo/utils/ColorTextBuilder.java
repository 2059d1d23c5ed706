/*
 * Builds styled Android text on SpannableStringBuilder. Static helpers mark the first occurrence
 * of a token in a string with an image or bold span. Instance methods append text with colour,
 * size or style spans that cover exactly the appended range. SortableBuilder sorts its items by
 * ascending priority and renders them through appendColorText, with an optional separator between
 * values.
 */
package com.meldevo.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ColorTextBuilder extends SpannableStringBuilder {

    public static ColorTextBuilder applyImageDrawable(Context context, String original, String token, int drawableId) {
        ColorTextBuilder pwdBuilder = new ColorTextBuilder();
        pwdBuilder.append(original);
        // Only the first occurrence is used. With no match the text comes back without any span.
        // An empty token matches at index 0 and gives a zero-length span.
        int startSpan = original.indexOf(token);
        if (startSpan > -1) {
            pwdBuilder.setSpan(new ImageSpan(context, drawableId, 0), startSpan, startSpan + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return pwdBuilder;
    }

    public static ColorTextBuilder replaceByBold(String original, String token) {
        ColorTextBuilder pwdBuilder = new ColorTextBuilder();
        pwdBuilder.append(original);
        try {
            int startSpan = original.indexOf(token);
            int endSpan = startSpan + token.length();
            // Example: original "Total: 5" with token "5" gives startSpan 7 and endSpan 8, so only
            // the digit is bold. A missing token gives -1 and no span.
            if (startSpan > -1 && endSpan <= original.length()) {
                pwdBuilder.setSpan(new StyleSpan(Typeface.BOLD), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception e) {
            // A null token makes indexOf throw; the exception is logged and the unstyled text is
            // still returned.
            Log.printStackTrace(e);
        }
        return pwdBuilder;
    }

    public static void replaceByBold(ColorTextBuilder original, String token) {
        try {
            // Searches the builder's current text and adds bold on top of the spans it already
            // carries.
            int startSpan = original.toString().indexOf(token);
            int endSpan = startSpan + token.length();
            if (startSpan > -1 && endSpan <= original.length()) {
                original.setSpan(new StyleSpan(Typeface.BOLD), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    public void appendColorText(Context context, String text, int color) {
        // start is taken before appending so the span covers only the new text: 5 existing
        // characters plus "abc" give a span from 5 to 8. color is a colour resource id resolved
        // through the context.
        int start = this.length();
        int end = start + text.length();
        this.append(text);
        // set colour span
        this.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void appendColorText(Context context, String text, int color, int textSize) {
        int start = this.length();
        int end = start + text.length();
        this.append(text);
        // set colour span
        this.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes textSize a dip value, scaled by screen density.
        this.setSpan(new AbsoluteSizeSpan(textSize, true),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void appendTextStyle(Context context, String text, int style) {
        int start = this.length();
        int end = start + text.length();
        this.append(text);
        this.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    private static final class SortableBuilderComparator implements Comparator<SortableBuilderItem> {
        @Override
        public int compare(SortableBuilderItem lhs, SortableBuilderItem rhs) {
            return lhs.priority - rhs.priority;
        }
    }

    public static final class SortableBuilder {
        private final Context context;

        public void addSortableBuilderItem(SortableBuilderItem item) {
            all.add(item);
        }

        public void setToken(String token) {
            this.token = token;
        }

        List<SortableBuilderItem> all;

        private String token;

        public SortableBuilder(Context context) {
            super();
            this.context = context;
            all = new ArrayList<>();
        }

        public ColorTextBuilder toColorTextBuilder() {
            // Sorting reorders all in place. Collections.sort is stable, so items with equal
            // priority keep their insertion order.
            Collections.sort(all, new SortableBuilderComparator());
            ColorTextBuilder ctb = new ColorTextBuilder();
            int remaining = all.size();
            for (SortableBuilderItem sbi : all) {
                String v = sbi.value;
                // remaining drops to 0 on the last item, so the separator goes only between
                // values. A, B, C with token ", " yields "A, B, C", and each separator takes the
                // colour of the value before it.
                if (--remaining > 0 && !TextUtils.isEmpty(token)) {
                    v += token;
                }
                ctb.appendColorText(context, v, sbi.color);
            }
            return ctb;
        }
    }

    public static final class SortableBuilderItem {
        public int color;
        public int priority;
        public String value;
    }
}
