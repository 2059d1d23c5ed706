/*
 * Shows a text-only menu in a PopupWindow near an anchor view and reports clicks and dismissal
 * through a Listener. The full showPopupWindow builds one clickable row per string and shows the
 * window at the given gravity and offsets. The shorter overloads take those offsets from the
 * anchor's on-screen bounds and default the gravity, then delegate to it. Clicking a row notifies
 * the listener, fades the content out and only then dismisses the window, which in turn fires
 * onDismissed.
 */
package com.meldevo.ims.module.corecommon.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldevo.ims.module.corecommon.R;

import java.util.List;

public class CustomPopupWindow {

    /**
     * Returns the view's on-screen bounds; a view at (40, 100) sized 200x50 gives left 40, top
     * 100, right 240, bottom 150. A null view yields an all-zero rectangle.
     */
    private static Rect locateView(View view) {
        int[] loc_int = new int[2];
        Rect location = new Rect();

        if (view != null) {
            view.getLocationOnScreen(loc_int);
            location.left = loc_int[0];
            location.top = loc_int[1];
            location.right = location.left + view.getWidth();
            location.bottom = location.top + view.getHeight();
        } else {
            location.left = 0;
            location.top = 0;
            location.right = 0;
            location.bottom = 0;
        }
        return location;
    }

    public interface Listener {

        /**
         * Receives the position of the clicked string in menuData.
         */
        void onMenuItemClicked(int index);

        /**
         * Called from the window's dismiss listener, so it fires after a click's fade-out as well
         * as on any other dismissal of the window.
         */
        void onDismissed();
    }

    public static PopupWindow showPopupWindow(View anchorView, int gravity, int offsetX, int offsetY, List<String> menuData, final Listener listener) {
        LayoutInflater popupInflater = (LayoutInflater)
                anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = popupInflater.inflate(com.meldevo.ims.module.corecommon.R.layout.corecommon_custom_popup_window, null);
        ViewGroup popupLayout = popupView.findViewById(com.meldevo.ims.module.corecommon.R.id.corecommon_custom_popup_window_root);

        //Create the PopupWindow
        final PopupWindow popupWindow = new PopupWindow(popupView,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                false);

        LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tllparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TypedValue typedValue_backgroundResourceId = new TypedValue();
        TypedValue typedValue_textColor = new TypedValue();
        // Both theme attributes are resolved once before the loop and each row uses their
        // resourceId, so the text color attribute must point at a color resource for
        // ContextCompat.getColor to succeed.
        anchorView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue_backgroundResourceId, true);
        anchorView.getContext().getTheme().resolveAttribute(com.meldevo.ims.module.corecommon.R.attr.corecommon_textColorPrimary, typedValue_textColor, true);

        for (int i = 0; i < menuData.size(); i++) {
            TextView tv = new TextView(anchorView.getContext());
            tv.setTextColor(ContextCompat.getColor(anchorView.getContext(), typedValue_textColor.resourceId));
            tv.setText(menuData.get(i));
            // Dimensions come back in pixels as floats and are truncated; the small spacing pads
            // left and right, the medium spacing top and bottom.
            int ph = (int) (anchorView.getContext().getResources()).getDimension(R.dimen.corecommon_spacing_small);
            int pv = (int) (anchorView.getContext().getResources()).getDimension(R.dimen.corecommon_spacing_medium);
            tv.setPadding(ph, pv, ph, pv);
            tv.setLayoutParams(tvparams);

            // Each string is wrapped in a full-width FrameLayout that carries the selectable
            // background, so touches across the whole row width respond, not just touches on the
            // text.
            FrameLayout tll = new FrameLayout(anchorView.getContext());
            tll.setLayoutParams(tllparams);
            tll.setBackgroundResource(typedValue_backgroundResourceId.resourceId);

            // Copy of the loop counter, because the anonymous listener can only capture an
            // effectively final local.
            final int index = i;
            tll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMenuItemClicked(index);
                    // Dismissal waits for the alpha animation to end, so the row stays visible
                    // while it fades; the dismiss then triggers onDismissed after
                    // onMenuItemClicked has already run.
                    popupView.animate()
                            .alpha(0.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    popupWindow.dismiss();
                                }
                            })
                            .start();
                }
            });

            tll.addView(tv);
            popupLayout.addView(tll);
        }

        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Show the popup window
        popupWindow.showAtLocation(anchorView, gravity, offsetX, offsetY);

        // Notify the listener when the popup window is dismissed
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                listener.onDismissed();
            }
        });

        return popupWindow;
    }

    /**
     * Uses the anchor's left edge and bottom as the offsets for the given gravity; for the anchor
     * in the example above, the offsets become (40, 150).
     */
    public static PopupWindow showPopupWindow(View anchorView, int gravity, List<String> menuData, final Listener listener) {
        Rect loc = locateView(anchorView);
        return showPopupWindow(anchorView, gravity, loc.left, loc.bottom, menuData, listener);
    }

    public static PopupWindow showPopupWindow(View anchorView, List<String> menuData, final Listener listener) {
        // Uses no gravity, so the offsets derived from the anchor are applied from the top-left
        // corner.
        return showPopupWindow(anchorView, Gravity.NO_GRAVITY, menuData, listener);
    }
}
