package com.meldevo.ims.module.corecommon.helper;

import a.q.a.a.b.Logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.meldevo.ims.module.corecommon.R;

import java.util.List;

/**
 * Dialog utility
 */
public class DialogHelper {
    //--------------------------------------------------------------------------------------
    // Constants and Variables
    //--------------------------------------------------------------------------------------

    /**
     * Helper const
     */
    private static String TAG = "DialogHelper";

    //--------------------------------------------------------------------------------------
    // Dialog
    //--------------------------------------------------------------------------------------

    /**
     * Create generic dialog
     * @param context           android context
     * @param icon              icon, currently unused
     * @param titleRes          title string resource
     * @param messageRes        message string resource
     * @param buttonPosRes      positive button string resource
     * @param buttonNegRes      negative button string resource
     * @param buttonNeuRes      neutral button string resource
     * @param dialogCallBack    dialog call back
     * @return                  dialog
     */
    public static AlertDialog createGenericDialog (Context context, int icon, int titleRes, int messageRes, int buttonPosRes, int buttonNegRes, int buttonNeuRes, boolean dismissAfterButtonClick, DialogCallBack dialogCallBack) {
        String title;
        String message;
        String positiveText;
        String negativeText;
        String neutralText;

        //----------------------------------------
        // Prepare
        title = context.getString(titleRes);
        message = context.getString(messageRes);
        positiveText = (buttonPosRes > 0) ? context.getString(buttonPosRes) : null;
        negativeText = (buttonNegRes > 0) ? context.getString(buttonNegRes) : null;
        neutralText  = (buttonNeuRes > 0) ? context.getString(buttonNeuRes) : null;

        //----------------------------------------
        // Call entry point
        return createGenericDialog(context, icon, title, message, positiveText, negativeText, neutralText, dialogCallBack, dismissAfterButtonClick);
    }

    /**
     * Create generic dialog
     * @param context           android context
     * @param icon              icon, currently unused
     * @param title             title, set to null to disable
     * @param message           message, set to null to disable
     * @param positiveText      positive text, set to null to disable
     * @param negativeText      negative text, set to null to disable
     * @param neutralText       neutral text, set to null to disable
     * @param dialogCallBack    dialog call back
     * @return                  dialog
     */
    public static AlertDialog createGenericDialog (@NonNull Context context, int icon, String title, String message, String positiveText, String negativeText, String neutralText
            , DialogCallBack dialogCallBack, boolean dismissAfterButtonClick) {
        AlertDialog.Builder     builder;

        //----------------------------------------
        // Tries to construct an alert dialog instance
        if (context == null || (TextUtils.isEmpty(title) && TextUtils.isEmpty(message))) {
            return null;
        }

        //----------------------------------------
        // Prepare builder
        builder = new AlertDialog.Builder(context);

        //----------------------------------------
        // Builder constructs
        builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) { builder.setMessage(message); }
        // Each button is added only when its text is non-empty. A null callback makes the button
        // dismiss the dialog and do nothing else.
        if (!TextUtils.isEmpty(positiveText)) { builder.setPositiveButton(positiveText, (dialog, which) -> { if (dialogCallBack != null) {  dialogCallBack.onPositive(dialog, which); } } ); }
        if (!TextUtils.isEmpty(negativeText)) { builder.setNegativeButton(negativeText, (dialog, which) -> { if (dialogCallBack != null) {  dialogCallBack.onNegative(dialog, which); } } ); }
        if (!TextUtils.isEmpty(neutralText))  {
            builder.setNeutralButton(neutralText, (dialog, which) -> {
                if (dialogCallBack != null) {
                    dialogCallBack.onNeutral(dialog, which);
                }
            });
        }
        // Fires only on cancel by back press or outside touch, never on a button click.
        builder.setOnCancelListener(dialog -> { if (dialogCallBack != null) {  dialogCallBack.onCancel(dialog); } });
        // This flag sets whether back press and outside touch can cancel the dialog. Buttons still
        // dismiss it in both cases.
        builder.setCancelable(dismissAfterButtonClick);
        return builder.create();
    }

    /**
     * Create generic dialog with input box
     * @param context               android context
     * @param icon                  icon, currently unused
     * @param titleRes              title string resource
     * @param messageRes            message string resource
     * @param hintRes               hint string resource
     * @param buttonPosRes          positive button string resource
     * @param buttonNegRes          negative button string resource
     * @param buttonNeuRes          neutral button string resource
     * @param dialogInputCallBack   dialog call back
     * @param cancelable            cancelable by button
     * @return                      dialog
     */
    public static AlertDialog createGenericDialogInput (Context context, int icon, int titleRes, int messageRes, int hintRes, int buttonPosRes, int buttonNegRes, int buttonNeuRes, DialogInputCallBack dialogInputCallBack, boolean cancelable, int maxInputLength, String maxInputWarningMessage) {
        String title;
        String message;
        String hint;
        String positiveText;
        String negativeText;
        String neutralText;

        //----------------------------------------
        // Prepare
        title = context.getString(titleRes);
        message = context.getString(messageRes);
        hint = context.getString(hintRes);
        positiveText = (buttonPosRes > 0) ? context.getString(buttonPosRes) : null;
        negativeText = (buttonNegRes > 0) ? context.getString(buttonNegRes) : null;
        neutralText  = (buttonNeuRes > 0) ? context.getString(buttonNeuRes) : null;

        //----------------------------------------
        // Call entry point
        return createGenericDialogInput(context, icon, title, message, hint
                , positiveText, negativeText, neutralText
                , dialogInputCallBack, cancelable, maxInputLength, maxInputWarningMessage);
    }

    /**
     * Create generic dialog with input box
     * @param context           android context
     * @param icon              icon, currently unused
     * @param title             title, set to null to disable
     * @param message           message, set to null to disable
     * @param hint              hint, set to null to disable
     * @param positiveText      positive text, set to null to disable
     * @param negativeText      negative text, set to null to disable
     * @param neutralText       neutral text, set to null to disable
     * @param dialogInputCallBack    dialog call back
     * @param cancelable        cancelable by button
     * @return                  dialog
     */
    public static AlertDialog createGenericDialogInput (Context context, int icon, String title, String message, String hint
                                                      , String positiveText, String negativeText, String neutralText
                                                      , DialogInputCallBack dialogInputCallBack, boolean cancelable, int maxInputLength, String maxInputWarningMessage) {
        AlertDialog.Builder builder;
        EditText            input;

        //----------------------------------------
        // Tries to construct an alert dialog instance
        if (context == null || (TextUtils.isEmpty(title) && TextUtils.isEmpty(message))) {
            return null;
        }

        //----------------------------------------
        // Prepare builder
        builder = new AlertDialog.Builder(context);

        //----------------------------------------
        // Builder constructs
        builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) { builder.setMessage(message); }

        //----------------------------------------
        // Dialog input stuff
        View inputLayout = LayoutInflater.from(context).inflate(R.layout.corecommon_dialog_input_text, null);
        input            = inputLayout.findViewById(R.id.corecommon_dialog_input_text_inputText);
        // LengthFilter stops typing beyond maxInputLength.
        if (maxInputLength > 0) { input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxInputLength) }); }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                // The toast appears each time the text reaches exactly the limit, including edits
                // that leave the length at the limit. A limit of 0 or less turns the warning off.
                if (maxInputLength > 0 && s.length() == maxInputLength) {
                    Toast.makeText(context, maxInputWarningMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged (Editable s) { }
        });
        if (!TextUtils.isEmpty(hint)) { input.setHint(hint); }
        builder.setView(inputLayout);

        //----------------------------------------
        // Buttons
        if (!TextUtils.isEmpty(positiveText)) { builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                // Reads the text when the button is clicked, not when the dialog is created.
                if (dialogInputCallBack != null) {  dialogInputCallBack.onPositive(dialog, which, input.getText().toString()); }
            }
        }); }
        if (!TextUtils.isEmpty(negativeText)) { builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                if (dialogInputCallBack != null) {  dialogInputCallBack.onNegative(dialog, which); }
            }
        }); }
        if (!TextUtils.isEmpty(neutralText)) { builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                if (dialogInputCallBack != null) {  dialogInputCallBack.onNeutral(dialog, which); }
            }
        }); }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel (DialogInterface dialog) {
                if (dialogInputCallBack != null) {  dialogInputCallBack.onCancel(dialog); }
            }
        });
        // Controls only back press and outside touch. Buttons always dismiss.
        builder.setCancelable(cancelable);
        return builder.create();
    }

    /**
     * Create generic dialog using seek bar
     * @param context           android context
     * @param icon              icon resource, 0 to disable
     * @param titleRes            title, set to null to disable
     * @param messageRes          message, set to null to disable
     * @param progress          default progress
     * @param max               max value
     * @param positiveText      positive text, set to null to disable
     * @param negativeText      negative text, set to null to disable
     * @param neutralText       neutral text, set to null to disable
     * @param dialogSeekbarCallBack    dialog call back
     * @param cancelable        cancelable by button
     * @return                  dialog
     */
    public static AlertDialog createGenericDialogSeekbar (Context context, int icon, int titleRes, int messageRes, int progress, int max, int positiveText, int negativeText, int neutralText, DialogSeekbarCallBack dialogSeekbarCallBack, boolean cancelable) {
        String title;
        String message;
        String positiveTextS;
        String negativeTextS;
        String neutralTextS;

        //----------------------------------------
        // Prepare
        title = context.getString(titleRes);
        message = context.getString(messageRes);
        positiveTextS = (positiveText > 0) ? context.getString(positiveText) : null;
        negativeTextS = (negativeText > 0) ? context.getString(negativeText) : null;
        neutralTextS  = (neutralText > 0) ? context.getString(neutralText) : null;

        //----------------------------------------
        // Call entry point
        return createGenericDialogSeekbar(context, icon, title, message, progress, max
                , positiveTextS, negativeTextS, neutralTextS
                , dialogSeekbarCallBack, cancelable);
    }

    /**
     * Create generic dialog using seek bar
     * @param context           android context
     * @param icon              icon resource, 0 to disable
     * @param title             title, set to null to disable
     * @param message           message, set to null to disable
     * @param progress          default progress
     * @param max               max value
     * @param positiveText      positive text, set to null to disable
     * @param negativeText      negative text, set to null to disable
     * @param neutralText       neutral text, set to null to disable
     * @param dialogSeekbarCallBack    dialog call back
     * @param cancelable        cancelable by button
     * @return                  dialog
     */
    public static AlertDialog createGenericDialogSeekbar (Context context, int icon, String title, String message, int progress, int max
                                                       , String positiveText, String negativeText, String neutralText
                                                       , DialogSeekbarCallBack dialogSeekbarCallBack, boolean cancelable) {
        AlertDialog.Builder builder;
        SeekBar             seekBar;

        //----------------------------------------
        // Tries to construct an alert dialog instance
        if (context == null || (TextUtils.isEmpty(title) && TextUtils.isEmpty(message))) {
            return null;
        }

        //----------------------------------------
        // Prepare builder
        builder = new AlertDialog.Builder(context);

        //----------------------------------------
        // Builder constructs
        builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) { builder.setMessage(message); }
        // Of the builders here, only the seekbar one applies the icon. 0 or below means none.
        if (icon > 0) { builder.setIcon(icon); }

        //----------------------------------------
        // Dialog seekbar stuff
        View seekbarLayout  = LayoutInflater.from(context).inflate(R.layout.corecommon_dialog_seek_bar, null);
        seekBar            = seekbarLayout.findViewById(R.id.corecommon_dialog_seek_bar_seekBar);

        // Set max and initial progress
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        builder.setView(seekbarLayout);

        //----------------------------------------
        // Buttons
        if (!TextUtils.isEmpty(positiveText)) { builder.setPositiveButton(positiveText, (dialog, which) -> { if (dialogSeekbarCallBack != null) {  dialogSeekbarCallBack.onPositive(dialog, which, seekBar.getProgress()); } } ); }
        if (!TextUtils.isEmpty(negativeText)) { builder.setNegativeButton(negativeText, (dialog, which) -> { if (dialogSeekbarCallBack != null) {  dialogSeekbarCallBack.onNegative(dialog, which); } } ); }
        if (!TextUtils.isEmpty(neutralText))  { builder.setNeutralButton(neutralText, (dialog, which) -> { if (dialogSeekbarCallBack != null) {  dialogSeekbarCallBack.onNeutral(dialog, which); } } ); }
        builder.setOnCancelListener(dialog -> { if (dialogSeekbarCallBack != null) {  dialogSeekbarCallBack.onCancel(dialog); } });
        builder.setCancelable(cancelable);
        return builder.create();
    }

    //--------------------------------------------------------------------------------------
    // Utils
    //--------------------------------------------------------------------------------------

    /**
     * Get spannable of dialog title
     * @param context           context
     * @param menuTitle         menu title
     * @param menuTitleSub      menu title sub
     */
    public static Spannable getDialogTitleSpannable (Context context, String menuTitle, String menuTitleSub) {
        //----------------------------------------
        // Prepare
        Logger.debug(TAG + " getDialogTitleSpannable: menuTitle=" + menuTitle + " + menuTitleSub=" + menuTitleSub);

        // Nulls become empty strings, so the span offsets below are always valid.
        if (menuTitle == null) { menuTitle = ""; }
        if (menuTitleSub == null) { menuTitleSub = ""; }

        // Calculate start and end of the length
        int menuTitleStart = 0;
        int menuTitleEnd = menuTitle.length();
        // The subtitle span starts right after the title. Example: "Call" + "Bob" gives bold 0–4
        // and italic 4–7.
        int menuTitleSubStart = menuTitle.length() ;
        int menuTitleSubEnd = menuTitleSubStart + menuTitleSub.length();

        // Prepare spannable
        Spannable dialogTitleSpannable = new SpannableString(menuTitle + menuTitleSub);

        //----------------------------------------
        // Change font for menu title and sub title
        if (!TextUtils.isEmpty(menuTitle)) { dialogTitleSpannable.setSpan(new StyleSpan(Typeface.BOLD), menuTitleStart, menuTitleEnd, 18); }
        if (!TextUtils.isEmpty(menuTitleSub)) { dialogTitleSpannable.setSpan(new StyleSpan(Typeface.ITALIC), menuTitleSubStart, menuTitleSubEnd, 18); }

        //----------------------------------------
        // Change color for the whole title
        if (context == null) { return dialogTitleSpannable; }
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.corecommon_textColorAccent, typedValue, true);
        int color = typedValue.data;
        // The accent color spans the full combined text. With both parts empty the span is
        // zero-length.
        dialogTitleSpannable.setSpan(new ForegroundColorSpan(color), 0, menuTitleSubEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return dialogTitleSpannable;
    }

    /**
     * Show options PopupWindowMenu
     * @param context               context
     * @param anchor                anchor view
     * @param menuTitle             menu title
     * @param menuTitleSub          menu title sub
     * @param callback              call back
     * @param options               options
     * @param optionsRes            options res
     */
    public static void showPopupWindowMenu (Context context, View anchor, int icon, String menuTitle, String menuTitleSub
                                          , PopupWindowMenuCallBack callback
                                          , List<String> options, List<Integer> optionsRes) {
        Logger.debug(TAG + " showPopupWindowMenu: context=" + context
                + ", icon=" + icon
                + ", anchor=" + (anchor != null)
                + ", callback=" + (callback != null)
                + ", menuTitle=" + menuTitle
                + ", menuTitleSub=" + menuTitleSub
                + ", options=" + options
                + ", optionsRes=" + optionsRes);
        if (context == null) { return; }

        //----------------------------------------
        // Prepare
        PopupMenu popupMenu;
        // A null anchor is passed on to PopupMenu as is.
        popupMenu = new PopupMenu(context, anchor);                          // Instantiate with the given anchor view
        Menu menu = popupMenu.getMenu();

        //----------------------------------------
        // Title
        final boolean    hasIcon;
        final boolean    titleAvailable;

        hasIcon = (icon > 0) ? true : false;
        titleAvailable = !TextUtils.isEmpty(menuTitle) || !TextUtils.isEmpty(menuTitleSub) || hasIcon;
        Logger.debug(TAG + " showPopupWindowMenu: title condition=" + titleAvailable);

        // Create title
        if (titleAvailable) { menu.add(icon, -1, 0, getDialogTitleSpannable(context, menuTitle, menuTitleSub)); }

        //----------------------------------------
        // Menus
        int index = 0;
        // options must not be null, or the loop throws. Each option gets group id and item id
        // equal to its list index, so callbacks map item.getItemId() back to options.
        for (String option : options) {
            menu.add(index, index, 0, option);

            // Set icon when available
            try {
                // optionsRes is matched to options by position. Missing, short, or 0-or-below
                // entries leave the option without an icon.
                if (optionsRes != null && optionsRes.size() > index && optionsRes.get(index) > 0) {
                    menu.findItem(index).setIcon(optionsRes.get(index));
                }
            } catch (Exception e) { }
            index++;
        }

        //----------------------------------------
        // Call back
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick (MenuItem item) {
                if (callback != null)   { callback.onMenuItemClick(item); }
                // Returning false marks the click as not consumed, so the menu also sends it to
                // its default handling.
                return false;
            }
        });
        popupMenu.show();
    }

    //--------------------------------------------------------------------------------------
    // Class stuff
    //--------------------------------------------------------------------------------------

    /**
     * Dialog call back
     */
    public interface DialogCallBack {
        /**
         * Default no-ops let callers override only the events they need. The input and seekbar
         * interfaces below require every method to be implemented.
         */
        default void onPositive(DialogInterface dialogInterface, int which) { }
        default void onNegative(DialogInterface dialogInterface, int which) { }
        default void onNeutral(DialogInterface dialogInterface, int which) { }
        default void onCancel(DialogInterface dialogInterface) { }
    }

    /**
     * Dialog call back with input string
     */
    public interface DialogInputCallBack {
        void onPositive(DialogInterface dialogInterface, int which, String inputString);
        void onNegative(DialogInterface dialogInterface, int which);
        void onNeutral(DialogInterface dialogInterface, int which);
        void onCancel(DialogInterface dialogInterface);
    }

    /**
     * Dialog call back with seek bar input
     */
    public interface DialogSeekbarCallBack {
        void onPositive(DialogInterface dialogInterface, int which, int seekBarProgress);
        void onNegative(DialogInterface dialogInterface, int which);
        void onNeutral(DialogInterface dialogInterface, int which);
        void onCancel(DialogInterface dialogInterface);
    }

    /**
     * Popup window menu call back
     */
    public interface PopupWindowMenuCallBack {
        void onMenuItemClick(MenuItem item);
    }
}
