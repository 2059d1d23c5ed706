/*
 * A Toolbar that inflates its own layout with a title, a search field, a search trigger and two
 * action buttons whose icon and label change through fading switchers. The constructors run init,
 * which looks up the child views, reads the custom XML attributes, picks which of title, trigger
 * or search field is shown, and fills the buttons. The hasPrimaryAction and hasSecondaryAction
 * flags are set from XML and later by the setters. They feed setTitlePadding, which runs again on
 * every measure pass to pad the title by the width difference of its two sides. Back-key presses
 * are caught before the input method so that a focused search field can drop focus and close the
 * keyboard, and focus changes of that field are passed to an optional listener.
 */
package com.meldevo.ims.module.corecommon.view;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.meldevo.ims.module.corecommon.R;
import com.meldevo.ims.module.corecommon.common.Initiator;

public class CustomToolbar extends Toolbar implements Initiator.ViewInitiator, View.OnFocusChangeListener {

    private static final String TAG = "CustomToolbar";

    /**
     * Values of the title_mode attribute read in init; 0 is also the result when the attribute or
     * the whole attribute set is missing.
     */
    private static final int SHOW_TITLE = 0;
    private static final int SHOW_SEARCH_TRIGGER = 1;
    private static final int SHOW_SEARCH_FIELD = 2;

    private EditText searchField;
    private View searchTrigger;
    private ViewGroup mainActionButton;
    private ImageSwitcher mainActionButtonImage;
    private TextSwitcher mainActionButtonText;
    private ViewGroup secondaryActionButton;
    private ImageSwitcher secondaryActionButtonImage;
    private TextSwitcher secondaryActionButtonText;
    private TextView titleField;

    /**
     * Optional; while null, focus changes of the search field are not reported anywhere.
     */
    private CustomToolbarFocusListener customToolbarFocusListener;

    /**
     * Read from XML and updated by the click-listener and resource setters; each measure pass uses
     * them to size the title padding, so a change takes effect on the next layout.
     */
    private boolean hasPrimaryAction;
    private boolean hasSecondaryAction;

    /**
     * Called with true or false whenever the search field gains or loses focus, through
     * onFocusChange.
     */
    public interface CustomToolbarFocusListener {
        void onSearchFieldFocusChanged(boolean hasFocus);
    }

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.corecommon_custom_toolbar, this);
        // Fills the view fields from the inflated layout; every step below writes to those fields,
        // so this call must stay directly after inflate.
        initViews(this);
        // Defaults used when no attribute set is given: empty title, no hint, no icons or labels,
        // and title mode 0.
        String title = "", hint = "";
        @DrawableRes int mainActionButtonImageSrc = 0, secondaryActionButtonImageSrc = 0, icon = 0;
        @StringRes int
                mainActionButtonTextSrc = 0,
                secondaryActionButtonTextSrc = 0;

        int titleMode = 0;
        if (attrs != null) {
            // Resource ids default to 0, which later means none: the init switcher methods hide a
            // part whose id is 0, and the filter icon is set only when non-zero.
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CoreCommonCustomToolbar, defStyleAttr, 0);
            mainActionButtonTextSrc = ta.getResourceId(R.styleable.CoreCommonCustomToolbar_corecommon_main_action_button_text_src, 0);
            mainActionButtonImageSrc = ta.getResourceId(R.styleable.CoreCommonCustomToolbar_corecommon_main_action_button_image_src, 0);
            secondaryActionButtonTextSrc = ta.getResourceId(R.styleable.CoreCommonCustomToolbar_corecommon_secondary_action_button_text_src, 0);
            secondaryActionButtonImageSrc = ta.getResourceId(R.styleable.CoreCommonCustomToolbar_corecommon_secondary_action_button_image_src, 0);
            icon = ta.getResourceId(R.styleable.CoreCommonCustomToolbar_corecommon_filter_icon, 0);
            hint = ta.getString(R.styleable.CoreCommonCustomToolbar_corecommon_search_hint);
            title = ta.getString(R.styleable.CoreCommonCustomToolbar_corecommon_title);
            titleMode = ta.getInt(R.styleable.CoreCommonCustomToolbar_corecommon_title_mode, 0);
            hasPrimaryAction = ta.getBoolean(R.styleable.CoreCommonCustomToolbar_corecommon_has_primary_action, false);
            hasSecondaryAction = ta.getBoolean(R.styleable.CoreCommonCustomToolbar_corecommon_has_secondary_action, false);
            // The TypedArray is handed back after the last read and must not be used past this
            // point.
            ta.recycle();
        }

        // getString gives null for a missing attribute, and isEmpty covers both null and empty
        // text, so the layout's own hint is kept then.
        if (!TextUtils.isEmpty(hint)) {
            searchField.setHint(hint);
        }
        // Touch release and long click show the cursor again after the back key hid it, and both
        // return false so the field's normal handling still runs.
        searchField.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                searchField.setCursorVisible(true);
            }
            return false;
        });
        searchField.setOnLongClickListener(v -> {
            searchField.setCursorVisible(true);
            return false;
        });

        titleField.setText(title);
        Logger.debug(TAG + " init: " + "titleMode=" + titleMode);
        // Any mode other than the three constants leaves the visibilities as the layout declares
        // them.
        switch (titleMode) {
            case SHOW_TITLE:
                titleField.setVisibility(VISIBLE);
                searchField.setVisibility(GONE);
                searchTrigger.setVisibility(GONE);
                break;
            case SHOW_SEARCH_TRIGGER:
                titleField.setVisibility(GONE);
                searchField.setVisibility(GONE);
                searchTrigger.setVisibility(VISIBLE);
                break;
            case SHOW_SEARCH_FIELD:
                titleField.setVisibility(GONE);
                searchField.setVisibility(VISIBLE);
                searchTrigger.setVisibility(GONE);
                break;
        }
        // The buttons are measured here before their contents are set below; onMeasure calls this
        // again later with the filled buttons.
        setTitlePadding(hasPrimaryAction, hasSecondaryAction);
        initMainTextSwitcher(context, mainActionButtonTextSrc);
        initMainImageSwitcher(context, mainActionButtonImageSrc);
        initSecondaryTextSwitcher(context, secondaryActionButtonTextSrc);
        initSecondaryImageSwitcher(context, secondaryActionButtonImageSrc);
        // With 0 the search field keeps its drawables from the layout; setFilterIcon can change
        // the icon later.
        if(icon != 0){
            searchField.setCompoundDrawablesWithIntrinsicBounds(icon,0,0,0);
        }

    }

    /**
     * Each switcher gets a factory for themed children and fade animations that run when its
     * content changes; only this switcher delays its fade-in by the fade-out's duration, so the
     * old icon is gone before the new one appears.
     */
    private void initMainImageSwitcher(Context context, @DrawableRes int iconRes) {
        mainActionButtonImage.setFactory(() -> new ImageView(
                new ContextThemeWrapper(context, R.style.corecommon_CustomToolbar_ActionButton_Image),
                null,
                0));
        final Animation
                outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out),
                inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        inAnimation.setStartOffset(outAnimation.getDuration());

        mainActionButtonImage.setInAnimation(inAnimation);
        mainActionButtonImage.setOutAnimation(outAnimation);
        // A zero id hides the image; a later setMainActionButtonResIcon makes it visible again.
        if (iconRes != 0) {
            setMainActionButtonResIcon(iconRes);
        } else {
            mainActionButtonImage.setVisibility(GONE);
        }
    }

    /**
     * Same pattern for the main label, without the delayed fade-in; a zero string id hides the
     * label.
     */
    private void initMainTextSwitcher(Context context, @StringRes int textRes) {
        mainActionButtonText.setFactory(() -> new TextView(
                new ContextThemeWrapper(context, R.style.corecommon_CustomToolbar_ActionButton_Text),
        null,
        0));

        final Animation
                inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in),
                outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        mainActionButtonText.setInAnimation(inAnimation);
        mainActionButtonText.setOutAnimation(outAnimation);
        if (textRes != 0) {
            setMainActionButtonResText(textRes);
        } else {
            mainActionButtonText.setVisibility(GONE);
        }
    }

    private void initSecondaryImageSwitcher(Context context, @DrawableRes int iconRes) {
        secondaryActionButtonImage.setFactory(() -> new ImageView(
                new ContextThemeWrapper(context, R.style.corecommon_CustomToolbar_ActionButton_Image),
                null,
                0));

        final Animation
                inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in),
                outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        secondaryActionButtonImage.setInAnimation(inAnimation);
        secondaryActionButtonImage.setOutAnimation(outAnimation);
        // Unlike the main button, setting an icon here also updates hasSecondaryAction and the
        // whole secondary button's visibility.
        if (iconRes != 0) {
            setSecondaryActionButtonResIcon(iconRes);
        } else {
            secondaryActionButtonImage.setVisibility(GONE);
        }
    }

    private void initSecondaryTextSwitcher(final Context context, @StringRes int textRes) {
        secondaryActionButtonText.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(
                        new ContextThemeWrapper(context, R.style.corecommon_CustomToolbar_ActionButton_Text),
                        null,
                        0);
                return textView;
            }
        });

        final Animation
                inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in),
                outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        secondaryActionButtonText.setInAnimation(inAnimation);
        secondaryActionButtonText.setOutAnimation(outAnimation);
        if (textRes != 0) {
            setSecondaryActionButtonResText(textRes);
        } else {
            secondaryActionButtonText.setVisibility(GONE);
        }
    }

    /**
     * Pads the title by the width gap between what sits at its start and at its end. The start
     * width is the theme's action bar size when a navigation icon exists, otherwise the measured
     * secondary button if that action is present; the end width is the measured main button if
     * present. Example: no navigation icon, a 48 px secondary and a 96 px main button give
     * paddingLeft 48 and paddingRight 0; with neither action both are 0.
     */
    private void setTitlePadding(boolean hasPrimaryAction, boolean hasSecondaryAction) {
        Logger.debug(TAG + " setTitlePadding: " + "hasPrimaryAction=" + hasPrimaryAction + " hasSecondaryAction=" + hasSecondaryAction);
        // Measured unconstrained so that getMeasuredWidth gives each button's own width regardless
        // of the parent's limits.
        mainActionButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        secondaryActionButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        int
                paddingLeft,
                paddingRight,
                viewStartWidth = 0,
                viewEndWidth = 0;

        /*
         * If there is a navigation icon (back/hamburgermenu)
         */
        if (getNavigationIcon() != null) {
            final TypedValue typedValue = new TypedValue();
            // If the theme does not resolve actionBarSize, the start width stays 0.
            if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                viewStartWidth = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }
        } else if (hasSecondaryAction) {
            viewStartWidth = secondaryActionButton.getMeasuredWidth();
        }

        if (hasPrimaryAction) {
            viewEndWidth = mainActionButton.getMeasuredWidth();
        }

        // At most one side gets non-zero padding, equal to the absolute difference of the two
        // widths.
        paddingLeft = Math.max(0, viewEndWidth - viewStartWidth);
        paddingRight = Math.max(0, viewStartWidth - viewEndWidth);
        Logger.debug(TAG + " setTitlePadding: " +
                "paddingLeft=" + paddingLeft + " paddingRight=" + paddingRight + " viewStartWidth=" + viewStartWidth + " viewEndWidth=" + viewEndWidth);
        titleField.setPadding(paddingLeft, 0, paddingRight, 0);
    }

    /**
     * Setting empty text also notifies any watchers added through setSearchBarTextWatcher.
     */
    public void clearSearch() {
        searchField.setText("");
    }

    /**
     * Runs before the input method sees the key, so the back key can close the search field's
     * keyboard instead of going through the normal back handling.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Logger.debug(TAG + " dispatchKeyEventPreIme event=" + event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            final KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // A first back press is tracked and consumed whatever has focus; only the
                // matching, uncancelled release of that tracked press is examined next.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    Logger.debug(TAG + "dispatchKeyEventPreIme ACTION_DOWN");
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    Logger.debug(TAG + "dispatchKeyEventPreIme ACTION_UP");
                    // Hides the keyboard and the cursor and drops focus, consuming the release;
                    // with the field unfocused, the release falls through to the superclass.
                    if (searchField.hasFocus()) {
                        Logger.debug(TAG + "dispatchKeyEventPreIme edittext has focus");
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                        searchField.setCursorVisible(false);
                        searchField.clearFocus();
                        return true;
                    }
                }
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    public String getSearchText() {
        return searchField.getText().toString();
    }

    /**
     * init passes the toolbar itself as v; besides the lookups, the toolbar registers as the
     * search field's focus listener.
     */
    @Override
    public void initViews(View v) {
        searchField = v.findViewById(R.id.corecommon_custom_toolbar_search_field);
        searchTrigger = v.findViewById(R.id.corecommon_custom_toolbar_search_trigger);
        mainActionButton = v.findViewById(R.id.corecommon_custom_toolbar_main_action_button);
        mainActionButtonText = v.findViewById(R.id.corecommon_custom_toolbar_main_action_button_text);
        mainActionButtonImage = v.findViewById(R.id.corecommon_custom_toolbar_main_action_button_image);
        secondaryActionButton = v.findViewById(R.id.corecommon_custom_toolbar_secondary_action_button);
        secondaryActionButtonImage = v.findViewById(R.id.corecommon_custom_toolbar_secondary_action_button_image);
        secondaryActionButtonText = v.findViewById(R.id.corecommon_custom_toolbar_secondary_action_button_text);
        titleField = v.findViewById(R.id.corecommon_custom_toolbar_title);

        searchField.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the search field's changes are forwarded; the id check keeps any other view using
        // this listener from being reported.
        if (v.getId() == searchField.getId()) {
            if (customToolbarFocusListener != null) {
                customToolbarFocusListener.onSearchFieldFocusChanged(hasFocus);
            }
        }
    }

    /**
     * Recomputes the title padding after each measure, so action flags or a navigation icon
     * changed after init are taken into account.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setTitlePadding(hasPrimaryAction, hasSecondaryAction);
    }

    public void setCustomToolbarFocusListener(CustomToolbarFocusListener listener) {
        this.customToolbarFocusListener = listener;
    }

    /**
     * Replaces only the start drawable of the search field; 0 removes it.
     */
    public void setFilterIcon(@DrawableRes int icon){
        searchField.setCompoundDrawablesWithIntrinsicBounds(icon,0,0,0);
    }

    public void setKeyListener(OnKeyListener listener) {
        searchField.setOnKeyListener(listener);
    }

    /**
     * A null listener marks the primary action absent, dropping the main button from the padding
     * calculation; its visibility is not changed here.
     */
    public void setMainActionButtonClickListener(OnClickListener listener) {
        mainActionButton.setOnClickListener(listener);
        hasPrimaryAction = (listener != null);
    }

    public void setMainActionButtonResIcon(@DrawableRes int iconRes) {
        mainActionButtonImage.setImageResource(iconRes);
        mainActionButtonImage.setVisibility(VISIBLE);
    }

    public void setMainActionButtonResText(@StringRes int textRes) {
        mainActionButtonText.setText(getContext().getString(textRes));
        mainActionButtonText.setVisibility(VISIBLE);
    }

    /**
     * Hides the secondary button when a non-null navigation listener is set and no secondary
     * action is known, and shows it in every other case, including a null listener. Setting the
     * secondary click listener afterwards does not revisit this visibility.
     */
    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        super.setNavigationOnClickListener(listener);
        Logger.debug(TAG + " setNavigationOnClickListener: " + "hasSecondaryAction=" + hasSecondaryAction + " listener=" + listener);
        if (listener != null && !hasSecondaryAction) {
            secondaryActionButton.setVisibility(GONE);
        } else {
            secondaryActionButton.setVisibility(VISIBLE);
        }
    }

    public void setSearchBarClickListener(OnClickListener listener) {
        searchTrigger.setOnClickListener(listener);
    }

    public void setSearchBarTextWatcher(TextWatcher watcher) {
        searchField.addTextChangedListener(watcher);
    }

    /**
     * Either way the change reaches the focus listener through onFocusChange.
     */
    public void setSearchFieldFocus(final boolean focus) {
        if (focus) {
            searchField.requestFocus();
        } else {
            searchField.clearFocus();
        }
    }

    /**
     * Replaces the touch listener installed in init, so the cursor is no longer shown on touch
     * release unless the new listener does so.
     */
    protected void setSearchFieldListener(OnTouchListener listener) {
        searchField.setOnTouchListener(listener);
    }

    /**
     * Sets only the listener and the flag; visibility is left to the navigation and resource
     * setters.
     */
    public void setSecondaryActionButtonClickListener(OnClickListener listener) {
        secondaryActionButton.setOnClickListener(listener);
        hasSecondaryAction = (listener != null);
    }


    /**
     * A zero id clears hasSecondaryAction and hides the whole secondary button, which also removes
     * it from the title padding.
     */
    public void setSecondaryActionButtonResIcon(@DrawableRes int iconRes) {
        secondaryActionButtonImage.setVisibility(VISIBLE);
        secondaryActionButtonImage.setImageResource(iconRes);
        hasSecondaryAction = iconRes != 0;
        secondaryActionButton.setVisibility(hasSecondaryAction ? VISIBLE : GONE);
    }

    public void setSecondaryActionButtonResText(@StringRes int textRes) {
        // getString is called only for a non-zero textRes; 0 clears the text before the visibility check runs.
        secondaryActionButtonText.setVisibility(VISIBLE);
        secondaryActionButtonText.setText(textRes != 0 ? getContext().getString(textRes) : "");
        hasSecondaryAction = textRes != 0;
        secondaryActionButton.setVisibility(textRes != 0 ? VISIBLE : GONE);
    }

}
