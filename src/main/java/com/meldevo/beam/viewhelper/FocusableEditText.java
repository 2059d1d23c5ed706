/*
 * Keeps the shared NativeKeyboardController singleton informed of which field has focus and when
 * the keyboard is dismissed, and lets the soft keyboard commit image content into the field. An
 * inflation attribute decides whether image MIME types are offered. onCreateInputConnection passes
 * those types to the keyboard and wraps the connection, so committed content reaches the
 * registered listener on a new thread. The done action and the back key both mark the keyboard
 * hidden and clear focus, while gaining focus registers this view with the controller.
 */
package com.meldevo.beam.viewhelper;

import android.content.ClipDescription;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.utils.Log;

//monitors keyboard state
//also removes keyboard and focus when the done action or back key is sent

public class FocusableEditText extends AppCompatEditText {

    private static final String TAG = "FocusableEditText";
    private final NativeKeyboardController nativeKeyboardController;
    private OnInsertImageContentListener onInsertImageContentListener;
    /**
     * Starts empty, so a view built with the one-argument constructor offers no content types
     * unless setContentMimeTypes is called.
     */
    private String[] mimeTypes = {};

    public FocusableEditText(Context context) {
        super(context);
        nativeKeyboardController = NativeKeyboardController.getInstance();
        // This constructor has no AttributeSet, so the styled image attribute is never read here.
        onInsertImageContentListener = null;
    }

    public FocusableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        nativeKeyboardController = NativeKeyboardController.getInstance();
        onInsertImageContentListener = null;
        setAttributes(context, attrs);
    }

    public FocusableEditText(Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
        nativeKeyboardController = NativeKeyboardController.getInstance();
        onInsertImageContentListener = null;
        setAttributes(context, attrs);
    }

    private void setAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.FocusableEditText,
                0, 0);

        try {
            // Any nonzero value at index 0 counts as accepting images; a missing attribute yields
            // the default 0, giving an empty type list.
            boolean acceptsImages = a.getInteger(0, 0) != 0;
            initEditTextMimeType(acceptsImages);
        } finally {
            // Recycling in finally returns the TypedArray to its pool even when reading the
            // attribute throws.
            a.recycle();
        }
    }

    public String[] getContentMimeTypes() {
        return mimeTypes;
    }

    public void setContentMimeTypes(String[] mimeTypes)  {
        // A null argument is ignored and the previous array stays. The array is stored by
        // reference, so the getter hands back that same array.
        if(mimeTypes != null) {
            this.mimeTypes = mimeTypes;
        }
    }

    public void initEditTextMimeType(boolean acceptImages) {
        if(acceptImages) {
            setContentMimeTypes(new String[]{"image/*", "image/png", "image/gif", "image/jpeg"});
        } else {
            setContentMimeTypes(new String[]{});
        }
    }

    public interface OnInsertImageContentListener {
        void OnInsertImageContent(Uri uri, ClipDescription clipDescription);
    }

    public void setOnInsertImageContentListener(OnInsertImageContentListener onInsertImageContentListener){
        this.onInsertImageContentListener = onInsertImageContentListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        final InputConnection ic = super.onCreateInputConnection(editorInfo);
        // The types are read each time a connection is created, so changing them affects only
        // connections made afterwards.
        EditorInfoCompat.setContentMimeTypes(editorInfo, getContentMimeTypes());

        // Returns true also when no listener is set, so the keyboard sees it as handled either
        // way. False comes back only if starting the worker thread throws.
        final InputConnectionCompat.OnCommitContentListener callback =  (inputContentInfo, flags, opts) -> {
            // read and display inputContentInfo asynchronously
            final boolean grantRead = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 &&
                    (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0;

                // The grant is used only on API 25 and above, and only when the keyboard sets the
                // read-permission flag; on older APIs no permission is requested or released.
                try {
                    if(onInsertImageContentListener != null){

                        // Any offered grant is requested, used and released on the worker thread, so the
                        // listener runs off the UI thread. The grant lasts only for the listener
                        // call, and anything it reads later may fail.
                        Runnable runnable = () -> {
                            if (grantRead) inputContentInfo.requestPermission();

                            onInsertImageContentListener.OnInsertImageContent(inputContentInfo.getContentUri(), inputContentInfo.getDescription());
                            if (grantRead) inputContentInfo.releasePermission();

                        };
                        // Each commit starts its own thread, so there is no ordering between
                        // listener calls for back-to-back commits.
                        new Thread(runnable).start();
                    }
                } catch (Exception e) {
                    Log.e(TAG,"Error accepting rich content: " + e.getMessage());
                    Log.printStackTrace(e);
                    return false;
                }

            return true;
        };

        // The wrapper sends the keyboard's commitContent calls to the callback above and passes
        // all other calls to the connection from super.
        return InputConnectionCompat.createWrapper(ic, editorInfo, callback);
    }

    @Override
    public void onEditorAction(int actionCode) {

        // Masking keeps only the action bits, so a code that also carries IME option flags still
        // matches IME_ACTION_DONE.
        int actionId = actionCode & EditorInfo.IME_MASK_ACTION;
        Log.add(TAG, ": onEditorAction");
        // The default handling runs before focus is cleared, so it still sees this view as
        // focused.
        super.onEditorAction(actionCode);
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            nativeKeyboardController.setIsShowingKeyboard(false);
            this.clearFocus();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus is not reported, so the controller keeps pointing at the last view that
        // gained focus.
        if(focused){
            nativeKeyboardController.setViewWithFocus(this);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // This runs for both the down and the up back event, so the controller is updated and
        // focus is cleared twice per press. Returning super's result still lets the back key reach
        // the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//removes keyboard and focus
            nativeKeyboardController.setIsShowingKeyboard(false);
            this.clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        Log.add(TAG, ": onKeyUp");
        // Enter is only logged here; its handling is left entirely to super.
        if(keyCode == KeyEvent.KEYCODE_ENTER) {
            Log.add(TAG, ": onKeyUp : KEYCODE_ENTER");
        }

        return super.onKeyUp(keyCode, event);
    }
}
