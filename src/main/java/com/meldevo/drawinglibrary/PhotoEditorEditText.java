/*
 * Notifies an optional listener of each key event the text field sees before the input method
 * handles it. The listener only observes and never consumes the event.
 */
package com.meldevo.drawinglibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PhotoEditorEditText extends EditText {

    private KeyImeChange keyImeChangeListener;

    public interface KeyImeChange {
        void onKeyIme(int keyCode, KeyEvent event);
    }
    public PhotoEditorEditText (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null){
            keyImeChangeListener.onKeyIme(keyCode, event);
        }
        // Returning false lets the event continue to the input method and normal key handling
        // whether or not a listener is set.
        return false;
    }

    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener;
    }
}
