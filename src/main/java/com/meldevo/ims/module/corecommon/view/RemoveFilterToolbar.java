/*
 * Turns a tap on the left compound drawable of the inherited toolbar's search field into a
 * remove-filter callback. The constructors chain down to the three-argument one, which installs
 * the touch handler once. A listener must be registered through the setter before the first tap
 * reaches that drawable.
 */
package com.meldevo.ims.module.corecommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.annotation.Nullable;

/**
 * @see CustomToolbar
 * CustomToolbar de remocao de filtro
 */
public class RemoveFilterToolbar extends CustomToolbar {

    // Constantes

    private static final String TAG = "RemoveFilterToolbar";


    // Atributos

    private RemoveFilterToolbarListener removeFilterToolbarListener;



    // Inicializadoes

    public RemoveFilterToolbar(Context context) {
        this(context, null);
    }

    public RemoveFilterToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoveFilterToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // Only the release (ACTION_UP) is checked, so one tap produces at most one callback.
        super.setSearchFieldListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP ) {
                EditText editText = (EditText) view;

                if (editText.getCompoundDrawables()[0] != null) {
                    float drawableWidth = editText.getCompoundDrawables()[0].getBounds().width(); // Largura do drawable a esquerda
                    // The hit area runs from the view's left edge to that edge plus the drawable's
                    // bounds width; a release further right is ignored.
                    if (event.getRawX() <= (view.getLeft() + drawableWidth)) {
                        removeFilterToolbarListener.onClickRemoveFilter();
                    }
                }

            }
            // Returning false leaves the event unconsumed, so the field keeps its normal touch
            // handling.
            return false;
        });
    }



    // Propriedades

    public void setRemoveFilterToolbarListener(RemoveFilterToolbarListener removeFilterToolbarListener) {
        this.removeFilterToolbarListener = removeFilterToolbarListener;
    }



    // Interfaces

    public interface RemoveFilterToolbarListener {
        void onClickRemoveFilter();
    }

}
