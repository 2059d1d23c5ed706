/*
 * Holds app-wide soft keyboard state: whether this class last showed or hid the keyboard, which
 * view last took typing focus, and a keypad toggle button whose icon follows that state. Both
 * views are held through weak references, so this singleton does not keep them alive, and each
 * read can find them already gone. Callers use toggleKeyboard, showKeyboard and hideKeyboard,
 * which keep the flag, the focus record and the icon in step.
 */
package com.meldevo.beam.controllers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

public class NativeKeyboardController {
    private static final String TAG = "NativeKeyboardController";

    private static NativeKeyboardController instance = null;

    /**
     * Set only by this class's own calls; it is never read back from the input method service.
     */
    private boolean isShowingKeyboard = false;
    private WeakReference<View> viewWithFocus = null;
    private WeakReference<ImageButton> keypadButton = null;

    protected NativeKeyboardController() {
    }

    public static NativeKeyboardController getInstance() {
        if (instance == null) {
            instance = new NativeKeyboardController();
        }
        return instance;
    }

    public View getViewWithFocus() {
        View view = null;
        if (this.viewWithFocus != null) {
            view = this.viewWithFocus.get();
        }
        return view;
    }

    /**
     * A null target does nothing, and the flag stays as it was. Otherwise the keyboard is hidden
     * and the flag cleared, and the recorded view loses focus and is forgotten, unless it is the
     * completion text view and is the target being hidden.
     */
    public void hideKeyboard(Context context, View target) {
        Log.add(TAG, ": hideKeyboard");

        if (target != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    target.getWindowToken(), 0);

            // Keep the focus when hiding the keyboard from the focused completion text view
            if (this.viewWithFocus != null && this.viewWithFocus.get() != null
                    && !(target.getId() == R.id.completion_text && this.viewWithFocus.get() == target ) ){
                this.viewWithFocus.get().clearFocus();
                this.viewWithFocus = null;
            }
            setIsShowingKeyboard(false);
        }
    }

    /**
     * If the weak reference has been cleared, the target passed on is null, so nothing happens and
     * the flag stays true.
     */
    public void hideKeyboardIfVisible(Context context) {
        if (isShowingKeyboard && this.viewWithFocus != null) {
            hideKeyboard(context, this.viewWithFocus.get());
        }
    }

    public boolean isShowingKeyboard() {
        return isShowingKeyboard;
    }

    /**
     * Shows the numberpad icon while the keyboard is up and the keypad icon while it is down; it
     * is skipped if the button is unset or has been collected.
     */
    public void setIsShowingKeyboard(boolean isShowingKeyboard) {
        this.isShowingKeyboard = isShowingKeyboard;

        if ((this.keypadButton != null) && (this.keypadButton.get() != null)) {
            if (this.isShowingKeyboard) {
                this.keypadButton.get().setImageResource(R.drawable.aa_icon_composer_toggle_numberpad);
            } else {
                this.keypadButton.get().setImageResource(R.drawable.aa_icon_composer_toggle_keypad);
            }
        }
    }

    public void setKeypadButtonView(ImageButton button) {
        this.keypadButton = new WeakReference<>(button);
    }

    public void setViewWithFocus(View view) {
        this.viewWithFocus = new WeakReference<>(view);
    }

    /**
     * The window token comes from the given view, which is then recorded as the focus view for
     * later hides.
     */
    public void showKeyboard(Context context, View view) {
        Log.add(TAG, ": showKeyboard");

        if (context != null && view != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
            this.viewWithFocus = new WeakReference<>(view);
            setIsShowingKeyboard(true);
        }
    }

    public void toggleKeyboard(Context context, View view) {
        Log.add(TAG, ": toggleKeyboard");
        View target = null;

        // With no view given, the last focused view is used; if neither exists target is null and
        // the show branch does nothing.
        if (view == null && this.viewWithFocus != null) {
            target = this.viewWithFocus.get();
        } else {
            target = view;
        }

        // With the keyboard up it is hidden even when the target is null; otherwise the target
        // takes focus first and the keyboard is requested for it.
        if (isShowingKeyboard) {
            hideKeyboard(context, target);
        } else if (target != null) {
            target.requestFocus();
            showKeyboard(context, target);
            setIsShowingKeyboard(true);
        }
    }
}
