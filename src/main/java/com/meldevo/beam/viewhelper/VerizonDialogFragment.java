/*
 * Shows any of 42 kinds of popup from one reusable dialog fragment, picked by an integer type
 * code. Static builders pack a type code and its data into an arguments Bundle. On creation,
 * onCreateView reads that code, inflates the matching layout and looks up and wires that layout's
 * views. It then creates a controller that gets the fragment, activity, type and bundle, and fills
 * the views from the bundle. Clicks, list taps, cancel and dismiss all go to that controller,
 * which carries out the actions, so this class mostly routes events. Only the view fields that the
 * type's initViews branch looked up are non-null, so initContent and the click handlers must stay
 * in step with initViews. The selection in the number chooser and in the alternate emergency
 * address list survives recreation through onSaveInstanceState.
 */
package com.meldevo.beam.viewhelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.DialogChooserAdapter;
import com.meldevo.beam.adapters.DialogDefaultNumberChooserAdapter;
import com.meldevo.beam.adapters.EmergencyAlternateAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.VerizonDialogController;
import com.meldevo.beam.controllers.VoiceCallHandler;
import com.meldevo.beam.controllers.settings.DebugSettingsController;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.utils.VmaMessagingHelper;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.DeviceType;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.PhoneNumberTextWatcher;
import com.meldevo.utils.permission.PermissionHelper;

import ezvcard.util.StringUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.EmergencyAddress;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.messaging.model.ReceiverEntry;
import oblafen.settings.PreferencesController;
import oblafen.telephony.CanMakeCallResult;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as its own click, list-item and text listener. Every wired view reports to onClick,
 * onItemClick or afterTextChanged, and those methods tell events apart by view id or by
 * dialogType.
 */
public class VerizonDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private static final String TAG = "VerizonDialogFragment";

    /**
     * Type codes. Each builder stores one under DIALOG_EXTRA_TYPE, and initLayout, initViews and
     * initContent each branch on it. A new type needs a layout in initLayout, its views in
     * initViews and any content in initContent.
     */
    public static final int DIALOG_TYPE_TRANSFER_COMPLETE = 1;
    public static final int DIALOG_TYPE_DIRECT_PARK_COMPLETE = 2;
    public static final int DIALOG_TYPE_INFO = 3;
    public static final int DIALOG_TYPE_UPLOAD_PICTURE = 4;
    public static final int DIALOG_TYPE_CALL_FORWARDING = 5;
    public static final int DIALOG_TYPE_CHOOSER = 6;
    public static final int DIALOG_TYPE_DEFAULT_NUMBER_CHOOSER = 7;
    public static final int DIALOG_TYPE_EMERGENCY_ALTERNATE = 8;
    public static final int DIALOG_TYPE_EDIT_CANCEL = 9;
    public static final int DIALOG_TYPE_INFO_OK = 10;
    public static final int DIALOG_TYPE_DELETE_CONTACT = 11;
    public static final int DIALOG_TYPE_MESSAGING_INFO = 12;
    public static final int DIALOG_TYPE_CAMERA_ATTACHMENT = 13;
    public static final int DIALOG_TYPE_GPS_SETTINGS = 14;
    public static final int DIALOG_TYPE_PROGRESS_DOWNLOADING = 15;
    public static final int DIALOG_TYPE_DISMISS_INFO = 16;
    public static final int DIALOG_TYPE_MESSAGE_SIGNATURE = 17;
    public static final int DIALOG_TYPE_QUESTION = 18;
    public static final int DIALOG_TYPE_DELETE_ALL_CALLS = 19;
    public static final int DIALOG_TYPE_EXIT_APP = 20;
    public static final int DIALOG_TYPE_DOZE_PERMISSION_MISSING = 21;
    public static final int DIALOG_TYPE_VMA_ERROR = 22;
    public static final int DIALOG_TYPE_INVALID_EMERGENCY_ADDRESS = 23;
    public static final int DIALOG_TYPE_IMPORT_VCARD = 24;
    public static final int DIALOG_TYPE_CAP_START_UX_FLOW = 25;
    public static final int DIALOG_TYPE_CAP_END_UX_FLOW = 26;
    public static final int DIALOG_TYPE_CAP_LOGS = 27;
    public static final int DIALOG_TYPE_CAP_LOGS_ERROR = 28;
    public static final int DIALOG_TYPE_FEEDBACK_TESTING = 29;
    public static final int DIALOG_TYPE_REMOVE_CONFERENCE_PARTICIPANT = 30;
    public static final int DIALOG_TYPE_SOMETHING_WENT_WRONG = 31;
    public static final int DIALOG_TYPE_CALL_ACTIONS = 32;
    public static final int DIALOG_TYPE_CALL_AUDIO_ACTIONS = 33;
    public static final int DIALOG_TYPE_CANT_MAKE_CALL = 34;
    public static final int DIALOG_TYPE_DIALING_COMMAND_WAIT = 35;
    public static final int DIALOG_TYPE_MESSAGING_DISABLED = 36;
    public static final int DIALOG_TYPE_IMPORTANT = 37;
    public static final int DIALOG_TYPE_PERMISSION_SETTINGS = 38;
    public static final int DIALOG_TYPE_CALL_TRANSFER_PROMPT = 39;
    public static final int DIALOG_TYPE_ADD_TESTING_CONTACTS = 40;
    public static final int DIALOG_TYPE_ADD_TESTING_CALLLOGS = 41;
    public static final int DIALOG_TYPE_DELETE_ALL_CUSTOM_CONTACTS = 42;

    /**
     * onSaveInstanceState also writes the type code into the saved state under this key, but
     * onCreateView always takes the type from the arguments.
     */
    public static final String DIALOG_EXTRA_TYPE = "DIALOG_EXTRA_TYPE";

    /**
     * Argument keys shared across types, and one key can mean different things per type.
     * DIALOG_EXTRA_INT holds the error code for the VMA error dialog, the call-result code for the
     * can't-make-call dialog and a caller value for the question dialog. DIALOG_EXTRA_FLAG shows
     * the remove-photo button for one type and picks the confirm label for another.
     */
    public static final String DIALOG_EXTRA_CHOOSER_OPTIONS = "DIALOG_EXTRA_CHOOSER_OPTIONS";
    public static final String DIALOG_EXTRA_CHOOSER_ICONS = "DIALOG_EXTRA_CHOOSER_ICONS";
    public static final String DIALOG_EXTRA_IS_CANCELABLE = "DIALOG_EXTRA_IS_CANCELABLE";
    public static final String DIALOG_EXTRA_URI = "DIALOG_EXTRA_URI";
    public static final String DIALOG_EXTRA_TITLE = "DIALOG_EXTRA_TITLE";
    public static final String DIALOG_EXTRA_SUBTITLE = "DIALOG_EXTRA_SUBTITLE";
    public static final String DIALOG_EXTRA_TEXT = "DIALOG_EXTRA_TEXT";
    public static final String DIALOG_EXTRA_DESCRIPTION_TEXT = "DIALOG_EXTRA_DESCRIPTION_TEXT";
    public static final String DIALOG_EXTRA_MAX_SIZE_FILES_ARRAY = "DIALOG_EXTRA_MAX_SIZE_FILES_ARRAY";
    public static final String DIALOG_EXTRA_WRONG_TYPE_FILES_ARRAY = "DIALOG_EXTRA_WRONG_TYPE_FILES_ARRAY";
    public static final String DIALOG_EXTRA_GENERAL_ERROR_FILES_ARRAY = "DIALOG_EXTRA_ENERAL_ERROR_FILES_ARRAY";
    public static final String DIALOG_EXTRA_WRONG_TYPE_DESCRIPTION_TEXT = "DIALOG_EXTRA_WRONG_TYPE_DESCRIPTION_TEXT";
    public static final String DIALOG_EXTRA_GENERAL_ERROR_DESCRIPTION_TEXT = "DIALOG_EXTRA_GENERAL_ERROR_DESCRIPTION_TEXT";
    public static final String DIALOG_EXTRA_DESCRIPTION_LINK = "DIALOG_EXTRA_DESCRIPTION_LINK";
    public static final String DIALOG_EXTRA_TEXT_RES_ID = "DIALOG_EXTRA_TEXT_RES_ID";
    public static final String DIALOG_EXTRA_INFO_ICON_RES_ID = "DIALOG_EXTRA_INFO_ICON_RES_ID";
    public static final String DIALOG_EXTRA_IS_BIGGER_TEXT = "DIALOG_EXTRA_IS_BIGGER_TEXT";
    public static final String DIALOG_EXTRA_FORWARD_NUMBER = "DIALOG_EXTRA_FORWARD_NUMBER";
    public static final String DIALOG_EXTRA_IS_SPLASH_SCREEN = "DIALOG_EXTRA_IS_SPLASH_SCREEN";
    public static final String DIALOG_EXTRA_FLAG = "DIALOG_EXTRA_FLAG";
    public static final String DIALOG_EXTRA_INT = "DIALOG_EXTRA_INT";
    public static final String DIALOG_EXTRA_SYSTEM_ALERT = "DIALOG_EXTRA_SYSTEM_ALERT";
    public static final String DIALOG_EXTRA_PREFERENCE_NAME = "DIALOG_EXTRA_PREFERENCE_NAME";
    public static final String DIALOG_EXTRA_PHONE_ENTRIES_ARRAY = "DIALOG_EXTRA_PHONE_ENTRIES_ARRAY";
    public static final String DIALOG_EXTRA_EMERGENCY_ALTERNATE_ENTRIES = "DIALOG_EXTRA_EMERGENCY_ALTERNATE_ENTRIES";
    public static final String DIALOG_EXTRA_EMERGENCY_ENTERED_ADDRESS = "DIALOG_EXTRA_EMERGENCY_ENTERED_ADDRESS";
    public static final String DIALOG_EXTRA_CALL_DEFAULT_AUDIO_ROUTE = "DIALOG_EXTRA_CALL_DEFAULT_AUDIO_ROUTE";
    public static final String DIALOG_EXTRA_SESSION_ID = "DIALOG_EXTRA_SESSION_ID";
    public static final String DIALOG_EXTRA_DISPLAY_NAME = "DIALOG_EXTRA_DISPLAY_NAME";
    public static final String DIALOG_EXTRA_BUTTON_TEXT_RES_ID = "DIALOG_EXTRA_BUTTON_TEXT_RES_ID";
    public static final String DIALOG_EXTRA_CONTACT_EMAILS_ENTRIES = "DIALOG_EXTRA_CONTACT_EMAILS_ENTRIES";
    public static final String DIALOG_EXTRA_STRING_ARRAY = "DIALOG_EXTRA_STRING_ARRAY";
    public static final String DIALOG_EXTRA_DENIED_RATIONAL_PERMISSIONS_ARRAY = "DIALOG_EXTRA_DENIED_RATIONAL_PERMISSIONS_ARRAY";

    /**
     * These two keys are written only into saved instance state, not into arguments: the index of
     * the chosen alternate address and the chosen default phone entry.
     */
    public static final String DIALOG_SELECTED_ALTERNATE_ADDRESS = "DIALOG_SELECTED_ALTERNATE_ADDRESS";
    public static final String DIALOG_DEFAULT_NUMBER_CHOOSER_SELECTED_PHONE = "DIALOG_DEFAULT_NUMBER_CHOOSER_SELECTED_PHONE";

    /* message info dialog */
    public static final String MESSAGE_INFO_FROM = "MESSAGE_INFO_FROM";
    public static final String MESSAGE_INFO_TO = "MESSAGE_INFO_TO";
    public static final String MESSAGE_INFO_RECEIVED = "MESSAGE_INFO_RECEIVED";
    public static final String MESSAGE_INFO_STATE = "MESSAGE_INFO_STATE";
    public static final String MESSAGE_INFO_SIZE = "MESSAGE_INFO_SIZE";
    public static final String MESSAGE_INFO_MESSAGE_SOURCE = "MESSAGE_INFO_MESSAGE_SOURCE";
    public static final String MESSAGE_INFO_TYPE = "MESSAGE_INFO_TYPE";
    public static final String MESSAGE_INFO_UID = "MESSAGE_INFO_UID";

    /**
     * Starts true. initContent sets it false for the exit, CAP start, CAP end, CAP logs and
     * important dialogs, and reads it from the arguments for the info dialog. It then hands the
     * value to setCancelable, and the isCancelable() override returns it too.
     */
    private boolean isCancelable = true;
    /**
     * Read from the arguments only by the info, upload-picture, invalid-address and
     * alternate-address types, and false for the others. It is passed to the controller on OK,
     * confirm, remove, camera, gallery, ignore and force-address clicks.
     */
    private boolean isSplashScreen = false;

    /**
     * initLayout sets this from the arguments before any other step reads it. A recreated fragment
     * reads the same arguments, so the type stays the same across recreation.
     */
    private int dialogType;

    /**
     * A new controller is made in each onCreateView, so this is null until the view exists.
     * onCancel and onDismiss check for null for that reason, while onClick and finish expect it to
     * be set.
     */
    private VerizonDialogController verizonDialogController;

    /**
     * Root view with id dialog_content. Only the dismiss-info and can't-make-call types give it a
     * click listener, and onClick treats a tap on it the same as cancel.
     */
    private View contentLayout;
    private View cancelButton;
    private View okButton;
    private View resetButton;
    /**
     * Typed as TextView because some types relabel it: the transfer prompt, CAP start and CAP logs
     * dialogs.
     */
    private TextView confirmButton;

    static public Bundle getTransferCompleteBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_TRANSFER_COMPLETE);
        return bundle;
    }

    /**
     * Short form that shows the description at normal size.
     */
    static public Bundle getDialogDismissInfoBundle(String description, int iconResource) {
        return getDialogDismissInfoBundle(description, iconResource, false);
    }

    /**
     * The icon is a drawable resource id set on the dialog_icon view. biggerText makes initContent
     * show the description at 20 sp in bold. This type wires no buttons; the only click listener
     * goes on the content layout, and a tap there cancels.
     */
    static public Bundle getDialogDismissInfoBundle(String description, int iconResource, boolean biggerText) {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_DISMISS_INFO);
        bundle.putString(DIALOG_EXTRA_TEXT, description);
        bundle.putInt(DIALOG_EXTRA_INFO_ICON_RES_ID, iconResource);
        bundle.putBoolean(DIALOG_EXTRA_IS_BIGGER_TEXT, biggerText);
        return bundle;
    }

    /**
     * Takes a string resource id, not text. initContent resolves it with getString, so the id must
     * be a valid string resource.
     */
    static public Bundle getInfoOkBundle(int textResId) {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_INFO_OK);
        bundle.putInt(DIALOG_EXTRA_TEXT_RES_ID, textResId);
        return bundle;
    }

    /**
     * Fills the signature editor. A null or empty message leaves the field as inflated.
     */
    static public Bundle getMessageSignatureBundle(String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_MESSAGE_SIGNATURE);
        bundle.putString(DIALOG_EXTRA_TEXT, message);
        return bundle;
    }

    /**
     * The back key and taps outside cannot close this dialog, because initContent forces
     * isCancelable to false for this type. Its single exit button calls the controller's
     * onExitClicked.
     */
    static public Bundle getExitAppDialogBundle(String title, String text) {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_EXIT_APP);
        bundle.putString(DIALOG_EXTRA_TITLE, title);
        bundle.putString(DIALOG_EXTRA_TEXT, text);
        return bundle;
    }

    /**
     * Carries only the type; the delete-all layout supplies its text, and its remove and cancel
     * buttons go to the controller.
     */
    static public Bundle getDeleteAllCallsBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_DELETE_ALL_CALLS);
        return bundle;
    }

    /**
     * initViews wires this type like the question dialog, with a title, cancel and confirm.
     * initContent sets no text for it, so every label comes from its own layout.
     */
    static public Bundle getDeleteAllCustomContactsBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_DELETE_ALL_CUSTOM_CONTACTS);
        return bundle;
    }

    static public Bundle getQuestionDialogBundle(String title, String text) {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_QUESTION);
        bundle.putString(DIALOG_EXTRA_TITLE, title);
        bundle.putString(DIALOG_EXTRA_TEXT, text);
        return bundle;
    }

    /**
     * The extra int is never shown. It only travels in the arguments, which the controller
     * receives whole.
     */
    static public Bundle getQuestionDialogBundle(String title, String text, int intValue) {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_QUESTION);
        bundle.putString(DIALOG_EXTRA_TITLE, title);
        bundle.putString(DIALOG_EXTRA_TEXT, text);
        bundle.putInt(DIALOG_EXTRA_INT, intValue);
        return bundle;
    }

    /**
     * Uses the shared warning layout with OK and cancel. Like the edit-cancel type, the text is a
     * resource id that initContent resolves.
     */
    static public Bundle getDeleteContactBundle(int textResId) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_DELETE_CONTACT);
        bundle.putInt(DIALOG_EXTRA_TEXT_RES_ID, textResId);
        return bundle;
    }

    static public Bundle getEditCancelBundle(int textResId) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_EDIT_CANCEL);
        bundle.putInt(DIALOG_EXTRA_TEXT_RES_ID, textResId);
        return bundle;
    }

    /**
     * Options and icons are stored as serializable lists and handed together to
     * DialogChooserAdapter, so their elements must be serializable. A tapped option goes to the
     * controller along with the preference name from this same bundle.
     */
    static public Bundle getChooserBundle(ArrayList<Object> options, ArrayList<Integer> icons, String title, String preferenceName) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_CHOOSER);
        bundle.putSerializable(DIALOG_EXTRA_CHOOSER_OPTIONS, options);
        bundle.putSerializable(DIALOG_EXTRA_CHOOSER_ICONS, icons);
        bundle.putString(DIALOG_EXTRA_TITLE, title);
        bundle.putString(DIALOG_EXTRA_PREFERENCE_NAME, preferenceName);
        return bundle;
    }

    /**
     * On recreation, initContent uses the list saved by onSaveInstanceState, not this argument
     * list.
     */
    static public Bundle getDefaultNumberChooserBundle(ArrayList<ContactPhoneEntry> contactPhoneEntries) {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_DEFAULT_NUMBER_CHOOSER);
        bundle.putSerializable(DIALOG_EXTRA_PHONE_ENTRIES_ARRAY, contactPhoneEntries);
        return bundle;
    }

    /**
     * Builds the message-info bundle ahead of time. It turns sender and recipient numbers into
     * display names, formats the time and copies message fields into flat entries, so initContent
     * only has to set text.
     */
    static public Bundle getMessageInfoBundle(MessageListItem item, ArrayList<ReceiverEntry> receivers, boolean isSplashScreen, Context context) {
        Bundle bundle = new Bundle();

        String fromName = item.messageItem.from;

        boolean isFound = false;
        // Compares the sender with each receiver's normalized number. The loop does not stop at a
        // match, so if several entries share the number, the last one's name wins.
        for (ReceiverEntry receiver : receivers) {
            if (fromName.equals(receiver.normalizedNumber)) {
                fromName = receiver.displayName;
                isFound = true;
            }
        }

        // If no receiver matches, the raw sender number is formatted for display instead.
        if (!isFound) {
            fromName = NumberUtils.getFormattedPhoneNumberForUx(fromName);
        }

        List<String> toList = new ArrayList<>();
        // Runs the same lookup for each recipient, keeping the order of messageItem.to. Each
        // recipient that finds no match is formatted on its own.
        for (String receiver : item.messageItem.to) {
            isFound = false;
            for (ReceiverEntry receiverEntry : receivers) {
                if (receiverEntry.normalizedNumber.equals(receiver)) {
                    receiver = receiverEntry.displayName;
                    isFound = true;
                }
            }

            if (!isFound) {
                receiver = NumberUtils.getFormattedPhoneNumberForUx(receiver);
            }
            toList.add(receiver);
        }
        bundle.putString(MESSAGE_INFO_FROM, fromName);

        // Joins the names with a comma and a space; recipients A and B become "A, B".
        String toListJoined = StringUtils.join(toList, ", ");
        bundle.putString(MESSAGE_INFO_TO, toListJoined);

        // Uses the default locale, for example "Monday, 3:05 PM" becomes "Monday, 3:05 pm". The
        // replacements only touch the literal AM and PM markers.
        String date = new SimpleDateFormat("EEEE, h:mm a").format(new Date(item.timestamp)).replace("AM", "am").replace("PM", "pm");
        bundle.putString(MESSAGE_INFO_RECEIVED, date);

        // Only outgoing messages get a state. For incoming ones the key stays absent, initContent
        // reads null, and the state row is hidden.
        if (item.messageItem.outgoing) {
            String state = VerizonSDK.getInstance().getVmaMessagingManager().getStatusText(item.messageItem.status);
            bundle.putString(MESSAGE_INFO_STATE, state);
        }

        // Stores the raw size; readableFileSize turns it into text when the dialog shows.
        bundle.putInt(MESSAGE_INFO_SIZE, item.messageItem.size);

        bundle.putString(MESSAGE_INFO_MESSAGE_SOURCE, "Phone");

        bundle.putString(MESSAGE_INFO_TYPE, VmaMessagingHelper.getMessageType(context, item.messageItem.messageContent));

        // The row id is stored as decimal text and shown in the UID field.
        String uid = Long.toString(item.messageItem.rowId);
        bundle.putString(MESSAGE_INFO_UID, uid);


        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_MESSAGING_INFO);
        // The info view reads nothing from this flag; it only travels in the arguments to the
        // controller.
        bundle.putBoolean(DIALOG_EXTRA_IS_SPLASH_SCREEN, isSplashScreen);

        return bundle;
    }

    static public Bundle getCameraAttachmentBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_CAMERA_ATTACHMENT);
        return bundle;
    }

    /**
     * The GPS dialog wires a close button and a settings button. The settings button opens the
     * system location settings and then cancels.
     */
    static public Bundle getGpsSettingBundle(boolean isSplashScreen) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_GPS_SETTINGS);
        bundle.putBoolean(DIALOG_EXTRA_IS_SPLASH_SCREEN, isSplashScreen);

        return bundle;
    }

    /**
     * buttonRes is a string resource id. The controller's initInfoDialog gets this bundle together
     * with the description view and confirm button.
     */
    static public Bundle getInfoBundle(String message, int buttonRes, boolean isSplashScreen) {
        Bundle bundle = new Bundle();

        bundle.putBoolean(DIALOG_EXTRA_IS_SPLASH_SCREEN, isSplashScreen);
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_INFO);
        bundle.putString(DIALOG_EXTRA_TEXT, message);
        bundle.putInt(DIALOG_EXTRA_BUTTON_TEXT_RES_ID, buttonRes);
        return bundle;
    }

    /**
     * The number is put into an edit field that already has a phone-number text watcher from
     * initViews. A confirm click passes that field to the controller.
     */
    static public Bundle getCallForwardingBundle(String number) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_CALL_FORWARDING);
        bundle.putString(DIALOG_EXTRA_FORWARD_NUMBER, number);
        return bundle;
    }

    /**
     * Builds the call-transfer-prompt type. saveVisible picks the confirm label: the save-transfer
     * text or plain save. The field is filled with the stored call-quality transfer number, not
     * with anything from this bundle.
     */
    static public Bundle getCallQualityPhoneBundle(boolean saveVisible) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_CALL_TRANSFER_PROMPT);
        bundle.putBoolean(DIALOG_EXTRA_FLAG, saveVisible);
        return bundle;
    }

    /**
     * removePhotoVisible shows or hides the remove button. The camera and gallery buttons are
     * always wired.
     */
    static public Bundle getUploadPictureBundle(boolean isSplashScreen, boolean removePhotoVisible) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_UPLOAD_PICTURE);
        bundle.putBoolean(DIALOG_EXTRA_FLAG, removePhotoVisible);
        bundle.putBoolean(DIALOG_EXTRA_IS_SPLASH_SCREEN, isSplashScreen);
        return bundle;
    }

    /**
     * The address must be non-null, because initContent calls its title and subtitle formatters
     * directly. onStart also makes this type full screen with a transparent background.
     */
    static public Bundle getInvalidEmergencyAddressBundle(EmergencyAddress emergencyAddress, boolean isSplashScreen) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_INVALID_EMERGENCY_ADDRESS);
        bundle.putParcelable(DIALOG_EXTRA_EMERGENCY_ENTERED_ADDRESS, emergencyAddress);
        bundle.putBoolean(DIALOG_EXTRA_IS_SPLASH_SCREEN, isSplashScreen);
        return bundle;
    }

    /**
     * The alternates may be null, which leaves the list without an adapter. The entered address
     * must be non-null, because initContent always shows its title and subtitle.
     */
    static public Bundle getEmergencyAlternateBundle(EmergencyAddress[] emergencyAddresses, EmergencyAddress emergencyAddressEntered, boolean isSplashScreen) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_EMERGENCY_ALTERNATE);
        bundle.putSerializable(DIALOG_EXTRA_EMERGENCY_ALTERNATE_ENTRIES, emergencyAddresses);
        bundle.putParcelable(DIALOG_EXTRA_EMERGENCY_ENTERED_ADDRESS, emergencyAddressEntered);
        bundle.putBoolean(DIALOG_EXTRA_IS_SPLASH_SCREEN, isSplashScreen);
        return bundle;
    }

    static public Bundle getCapFlowDialogBundle(boolean start) {
        Bundle bundle = new Bundle();

        // One builder covers two types. start picks the start-flow dialog with a send button;
        // false picks the end-flow dialog, which shows only cancel.
        bundle.putInt(DIALOG_EXTRA_TYPE, start ? DIALOG_TYPE_CAP_START_UX_FLOW : DIALOG_TYPE_CAP_END_UX_FLOW);
        // The system-alert flag is never read by this class; it only travels to the controller
        // with the arguments.
        bundle.putBoolean(DIALOG_EXTRA_SYSTEM_ALERT, true);
        return bundle;
    }

    static public Bundle getCapLogsDialogBundle(boolean sendFailed) {
        Bundle bundle = new Bundle();

        // sendFailed picks the error type, which uses the error layout with a single OK. Otherwise
        // it is the question-style logs dialog with a send button.
        bundle.putInt(DIALOG_EXTRA_TYPE, sendFailed ? DIALOG_TYPE_CAP_LOGS_ERROR : DIALOG_TYPE_CAP_LOGS);
        bundle.putBoolean(DIALOG_EXTRA_SYSTEM_ALERT, true);
        return bundle;
    }

    static public Bundle getImportVCardBundle(Uri uri) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_IMPORT_VCARD);
        // The URI is not shown. It goes to the controller, and the description depends only on
        // whether the enhanced dialer is active.
        bundle.putParcelable(DIALOG_EXTRA_URI, uri);
        bundle.putBoolean(DIALOG_EXTRA_IS_SPLASH_SCREEN, false);
        return bundle;
    }

    static public Bundle getFeedbackTestingBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_FEEDBACK_TESTING);
        return bundle;
    }

    /**
     * The key is always written, even for a null description, so initContent shows the description
     * view whenever this builder is used.
     */
    static public Bundle getSomethingWentWrongBundle(String description) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_SOMETHING_WENT_WRONG);
        bundle.putString(DIALOG_EXTRA_DESCRIPTION_TEXT, description);
        return bundle;
    }

    /**
     * Writes each of the three file groups only when its list is non-null and non-empty, together
     * with its description. initContent shows each text only when its key is present. An empty
     * max-size list therefore also hides mediaDurationError, because that text shares the general
     * description key.
     */
    static public Bundle getSomethingWentWrongBundle(String mediaDurationError, List<String> maxSizeFiles, String wrongTypeDescription, List<String> wrongFileType,
                                                     String generalErrorDescription, List<String> generalError) {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_SOMETHING_WENT_WRONG);
        if(maxSizeFiles != null && !maxSizeFiles.isEmpty()) {
            bundle.putStringArray(DIALOG_EXTRA_MAX_SIZE_FILES_ARRAY, maxSizeFiles.toArray(new String[maxSizeFiles.size()]));
            bundle.putString(DIALOG_EXTRA_DESCRIPTION_TEXT, mediaDurationError);
        }
        if(wrongFileType != null && !wrongFileType.isEmpty()) {
            bundle.putStringArray(DIALOG_EXTRA_WRONG_TYPE_FILES_ARRAY, wrongFileType.toArray(new String[wrongFileType.size()]));
            bundle.putString(DIALOG_EXTRA_WRONG_TYPE_DESCRIPTION_TEXT, wrongTypeDescription);
        }
        if(generalError != null && !generalError.isEmpty()) {
            bundle.putStringArray(DIALOG_EXTRA_GENERAL_ERROR_FILES_ARRAY, generalError.toArray(new String[generalError.size()]));
            bundle.putString(DIALOG_EXTRA_GENERAL_ERROR_DESCRIPTION_TEXT, generalErrorDescription);
        }
        return bundle;
    }

    /**
     * The session id and URI are for the controller. Only the display name is shown, formatted
     * into the removal description.
     */
    static public Bundle getRemoveConferenceParticipantBundle(String sessionId, String uri, String displayName) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_REMOVE_CONFERENCE_PARTICIPANT);
        bundle.putString(DIALOG_EXTRA_SESSION_ID, sessionId);
        bundle.putString(DIALOG_EXTRA_URI, uri);
        bundle.putString(DIALOG_EXTRA_DISPLAY_NAME, displayName);
        return bundle;
    }

    static public Bundle getCallActionsBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_CALL_ACTIONS);
        return bundle;
    }

    static public Bundle getCallAudioActionsBundle(AudioRoute defaultAudioRoute) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_CALL_AUDIO_ACTIONS);
        // The enum is stored as serializable. initContent uses it to show the check mark for that
        // route.
        bundle.putSerializable(DIALOG_EXTRA_CALL_DEFAULT_AUDIO_ROUTE, defaultAudioRoute);
        return bundle;
    }

    static public Bundle getCantMakeCallBundle(CanMakeCallResult canMakeCallResult) {
        // Passes no number, so nothing is added after the message.
        return getCantMakeCallBundle(canMakeCallResult, null);
    }

    /**
     * Only the numeric code is stored, and initContent maps it back with
     * CanMakeCallResult.valueOf. A non-empty uriString is added directly after the message text.
     */
    static public Bundle getCantMakeCallBundle(CanMakeCallResult canMakeCallResult, String uriString) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_CANT_MAKE_CALL);
        bundle.putInt(DIALOG_EXTRA_INT, canMakeCallResult.code);
        bundle.putString(DIALOG_EXTRA_TEXT, uriString);
        return bundle;
    }

    /**
     * A text resource id shown in the progress layout. This type wires no buttons of its own.
     */
    static public Bundle getProgressDialogBundle(int textResourceId) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_PROGRESS_DOWNLOADING);
        bundle.putInt(DIALOG_EXTRA_TEXT_RES_ID, textResourceId);
        return bundle;
    }

    static public Bundle getDozeMissingDialogBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_DOZE_PERMISSION_MISSING);
        return bundle;
    }

    /**
     * initContent formats the code into a resource suffix and adds it after the text and a space.
     */
    static public Bundle getVmaErrorBundle(int errorCode, String text) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_VMA_ERROR);
        bundle.putString(DIALOG_EXTRA_TEXT, text);
        bundle.putInt(DIALOG_EXTRA_INT, errorCode);
        return bundle;
    }

    /**
     * The URI is shown on a second line under a fixed prompt. The yes and no buttons go to
     * onYesClicked and onNoClicked.
     */
    static public Bundle getDialingCommandWaitingBundle(String uri, String sessionId) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_DIALING_COMMAND_WAIT);
        bundle.putString(DIALOG_EXTRA_URI, uri);
        bundle.putString(DIALOG_EXTRA_SESSION_ID, sessionId);
        return bundle;
    }

    static public Bundle getMessagingDisabledBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_MESSAGING_DISABLED);
        return bundle;
    }

    /**
     * Empty parts are left out of the bundle, so initContent shows or hides each view by whether
     * its key is present. The description and link are stored as CharSequence so their spans go
     * along with the text.
     */
    static public Bundle getImportantDialogBundle(String title, String subtitle, SpannableString description, SpannableString descriptionExtraLink) {
        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_IMPORTANT);

        // title is optional
        if (!TextUtils.isEmpty(title))
            bundle.putString(DIALOG_EXTRA_TITLE, title);

        // subtitle is optional
        if (!TextUtils.isEmpty(subtitle))
            bundle.putString(DIALOG_EXTRA_SUBTITLE, subtitle);

        // description is optional
        if (!TextUtils.isEmpty(description))
            bundle.putCharSequence(DIALOG_EXTRA_DESCRIPTION_TEXT, description);

        // description extra link is optional
        if (!TextUtils.isEmpty(descriptionExtraLink))
            bundle.putCharSequence(DIALOG_EXTRA_DESCRIPTION_LINK, descriptionExtraLink);

        return bundle;
    }

    /**
     * Returns null, not a bundle, when there are no denied permissions, so callers must check the
     * result before showing the dialog.
     */
    static public Bundle getPermissionSettingsBundle(String[] deniedRationalPermissionsArray) {
        if (deniedRationalPermissionsArray == null || deniedRationalPermissionsArray.length == 0) {
            return null;
        }

        Bundle bundle = new Bundle();

        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_PERMISSION_SETTINGS);
        bundle.putStringArray(DIALOG_EXTRA_DENIED_RATIONAL_PERMISSIONS_ARRAY, deniedRationalPermissionsArray);
        return bundle;
    }

    /**
     * Carries only the type. initContent counts the existing contacts when the dialog opens and
     * sets the allowed maximum from that count.
     */
    static public Bundle getAddTestingContactsBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_ADD_TESTING_CONTACTS);
        return bundle;
    }

    /**
     * Carries only the type; initContent works out the remaining room for call logs from the
     * database count.
     */
    static public Bundle getAddTestingCallLogsBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_EXTRA_TYPE, DIALOG_TYPE_ADD_TESTING_CALLLOGS);
        return bundle;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        final Bundle bundle = getArguments();
        final View v = initLayout(inflater, container, bundle);
        initViews(v);
        initController(bundle);
        initContent(bundle, savedInstanceState);
        return v;
    }

    /**
     * Depends on dialogType already being set. The controller gets the full argument bundle,
     * including extras that initContent never reads.
     */
    private void initController(Bundle bundle) {
        Log.add(TAG, ": initController: bundle=" + bundle);
        verizonDialogController = new VerizonDialogController();
        verizonDialogController.setFragment(this);
        verizonDialogController.setActivity(getActivity());
        verizonDialogController.setDialogType(dialogType);
        verizonDialogController.setBundle(bundle);
    }

    private void initContent(Bundle bundle, Bundle savedInstanceState) {
        Log.add(TAG, ": initContent: bundle=", bundle, " savedInstanceState=", savedInstanceState);
        // getDialog() is non-null here because DialogFragment creates its dialog before
        // onCreateView. The transparent drawable replaces the default window background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Clears the finishing flag on every creation. onClick ignores taps while the controller
        // reports it is finishing.
        verizonDialogController.setFinishing(false);
        switch (dialogType) {
            case DIALOG_TYPE_INFO: {
                // This is the only type that takes cancelability from the arguments; the default
                // is true when the key is missing.
                isCancelable = bundle.getBoolean(DIALOG_EXTRA_IS_CANCELABLE, true);
                isSplashScreen = bundle.getBoolean(DIALOG_EXTRA_IS_SPLASH_SCREEN);
                verizonDialogController.initInfoDialog(bundle, descriptionView, confirmButton);
                break;
            }
            case DIALOG_TYPE_UPLOAD_PICTURE: {
                isSplashScreen = bundle.getBoolean(DIALOG_EXTRA_IS_SPLASH_SCREEN);
                boolean removePhotoVisible = bundle.getBoolean(DIALOG_EXTRA_FLAG, false);
                if (removePhotoVisible) {
                    removeButton.setVisibility(View.VISIBLE);
                } else {
                    removeButton.setVisibility(View.GONE);
                }
                break;
            }
            case DIALOG_TYPE_TRANSFER_COMPLETE: {
                isCancelable = true;
                // isSplashScreen is still false here, because no step reads it for this type.
                verizonDialogController.initTransferDialog(this, descriptionView,
                        contactNameViewOne, avatarViewOne, avatarInitialsViewOne,
                        contactNameViewTwo, avatarViewTwo, avatarInitialsViewTwo,
                        gifImageView, isSplashScreen
                );
                break;
            }
            case DIALOG_TYPE_CALL_FORWARDING: {
                String number = bundle.getString(DIALOG_EXTRA_FORWARD_NUMBER);
                editText.setText(number);
                break;
            }
            case DIALOG_TYPE_CALL_TRANSFER_PROMPT: {
                boolean saveTransferVisible = bundle.getBoolean(DIALOG_EXTRA_FLAG, false);
                // The label is chosen here because the same layout serves both the save-transfer
                // and the plain save case.
                confirmButton.setText(saveTransferVisible ? R.string.call_quality_phone_prompt_save_transfer
                        : R.string.dialog_save);

                // The watcher is added before setText, so the stored number passes through it just
                // as typed input would.
                editText.addTextChangedListener(new PhoneNumberTextWatcher(new WeakReference<>(editText), NumberUtils.FORMAT.US_VERIZON));
                editText.setText(VoiceCallHandler.getInstance().getCallQualityTransferNumber(this.getContext()));
                break;
            }
            case DIALOG_TYPE_CHOOSER: {
                ArrayList<Object> options;
                ArrayList<Integer> icons;
                // Unchecked casts; the types must match what getChooserBundle stored.
                options = (ArrayList<Object>) bundle.getSerializable(DIALOG_EXTRA_CHOOSER_OPTIONS);
                icons = (ArrayList<Integer>) bundle.getSerializable(DIALOG_EXTRA_CHOOSER_ICONS);
                dialogChooserAdapter = new DialogChooserAdapter(getActivity(), options, icons);
                optionsListView.setAdapter(dialogChooserAdapter);
                titleView.setText(bundle.getString(DIALOG_EXTRA_TITLE));
                break;
            }
            case DIALOG_TYPE_EDIT_CANCEL:
            case DIALOG_TYPE_INFO_OK:
            case DIALOG_TYPE_DELETE_CONTACT:
            case DIALOG_TYPE_PROGRESS_DOWNLOADING: {
                // These four types store a resource id and differ only in layout. descriptionView
                // is looked up for every type at the top of initViews, so the progress type needs
                // no initViews branch.
                String text = getActivity().getString(bundle.getInt(DIALOG_EXTRA_TEXT_RES_ID));
                descriptionView.setText(text);
                break;
            }
            case DIALOG_TYPE_MESSAGING_INFO: {
                String from = bundle.getString(MESSAGE_INFO_FROM);
                messageInfoFrom.setText(from);

                String to = bundle.getString(MESSAGE_INFO_TO);
                messageInfoTo.setText(to);

                String received = bundle.getString(MESSAGE_INFO_RECEIVED);
                messageInfoReceived.setText(received);

                String state = bundle.getString(MESSAGE_INFO_STATE);

                // The state row is hidden when the state is null or empty, which is always the
                // case for incoming messages.
                messageInfoStateContainer.setVisibility(!TextUtils.isEmpty(state) ? View.VISIBLE : View.GONE);
                messageInfoState.setText(state);

                int size = bundle.getInt(MESSAGE_INFO_SIZE);
                // See readableFileSize; a size of 0 shows "0".
                messageInfoSize.setText(readableFileSize(size));

                String messageSource = bundle.getString(MESSAGE_INFO_MESSAGE_SOURCE);
                messageInfoSource.setText(messageSource);

                String type = bundle.getString(MESSAGE_INFO_TYPE);
                messageInfoType.setText(type);

                String uid = bundle.getString(MESSAGE_INFO_UID);
                messageInfoUid.setText(uid);

                break;
            }
            case DIALOG_TYPE_MESSAGE_SIGNATURE: {
                String signature = bundle.getString(DIALOG_EXTRA_TEXT);
                // Leaves the inflated text in place for an empty signature. When this setText
                // runs, it fires afterTextChanged and enables confirm.
                if (!TextUtils.isEmpty(signature))
                    editText.setText(signature);
                break;
            }
            case DIALOG_TYPE_DISMISS_INFO: {
                String text = bundle.getString(DIALOG_EXTRA_TEXT);
                int iconResource = bundle.getInt(DIALOG_EXTRA_INFO_ICON_RES_ID);
                boolean biggerText = bundle.getBoolean(DIALOG_EXTRA_IS_BIGGER_TEXT, false);
                dialogDismissIconView.setImageResource(iconResource);
                descriptionView.setText(text);
                if (biggerText) {
                    // The value is in scaled sp, because single-argument setTextSize uses SP
                    // units.
                    descriptionView.setTextSize(20);
                    descriptionView.setTypeface(null, Typeface.BOLD);
                }
                // A tap anywhere on the content cancels, since this type has no buttons.
                contentLayout.setOnClickListener(this);
                break;
            }
            case DIALOG_TYPE_QUESTION: {
                String title = bundle.getString(DIALOG_EXTRA_TITLE);
                titleView.setText(title);
                String text = bundle.getString(DIALOG_EXTRA_TEXT);
                descriptionView.setText(text);
                break;
            }
            case DIALOG_TYPE_DELETE_ALL_CALLS: {
                break;
            }
            case DIALOG_TYPE_EXIT_APP: {
                String text = bundle.getString(DIALOG_EXTRA_TEXT);
                String title = bundle.getString(DIALOG_EXTRA_TITLE);
                descriptionView.setText(text);
                titleView.setText(title);
                isCancelable = false;
                break;
            }
            case DIALOG_TYPE_VMA_ERROR: {
                String errorMessage = bundle.getString(DIALOG_EXTRA_TEXT);
                int msgErrorCode = bundle.getInt(DIALOG_EXTRA_INT);
                // For example, text "X" and code 7 give "X " followed by the suffix resource
                // formatted with 7.
                errorMessage = errorMessage + " "
                        + getActivity().getString(R.string.vma_error_suffix, msgErrorCode);
                descriptionView.setText(errorMessage);
                break;
            }
            case DIALOG_TYPE_CAP_END_UX_FLOW: {
                isCancelable = false;
                titleView.setText(R.string.pns_title);
                descriptionView.setText(R.string.pns_end_flow_description);
                break;
            }
            case DIALOG_TYPE_CAP_START_UX_FLOW: {
                isCancelable = false;
                titleView.setText(R.string.pns_title);
                descriptionView.setText(R.string.pns_flow_description);
                confirmButton.setText(R.string.dialog_send);
                break;
            }
            case DIALOG_TYPE_CAP_LOGS_ERROR: {
                // initViews does not look up titleView for this type, because it shares the VMA
                // error branch, so the field can be null.
                if (titleView != null) {
                    titleView.setText(R.string.pns_title);
                }
                descriptionView.setText(R.string.pns_logs_error_description);
                break;
            }
            case DIALOG_TYPE_CAP_LOGS: {
                isCancelable = false;
                titleView.setText(R.string.pns_title);
                descriptionView.setText(R.string.pns_logs_description);
                confirmButton.setText(R.string.dialog_send);
                break;
            }
            case DIALOG_TYPE_INVALID_EMERGENCY_ADDRESS: {
                isSplashScreen = bundle.getBoolean(DIALOG_EXTRA_IS_SPLASH_SCREEN);
                // Also stored as the selected address, so the force button in onClick submits the
                // entered address.
                emergencyAddressSelected = bundle.getParcelable(DIALOG_EXTRA_EMERGENCY_ENTERED_ADDRESS);

                descriptionView.setText(emergencyAddressSelected.toTitleVisual() + "\n" + emergencyAddressSelected.toSubTitleVisual());
                break;
            }
            case DIALOG_TYPE_EMERGENCY_ALTERNATE: {
                isSplashScreen = bundle.getBoolean(DIALOG_EXTRA_IS_SPLASH_SCREEN);

                // create alternative address list adapter
                int index;
                // Wraps each alternate address in a row item, in array order. The adapter and row
                // array stay null when no alternates were passed.
                EmergencyAddress[] emergencyAddresses = (EmergencyAddress[]) bundle.getSerializable(DIALOG_EXTRA_EMERGENCY_ALTERNATE_ENTRIES);
                if (emergencyAddresses != null) {
                    emergencyAlternateRowItems = new EmergencyAlternateAdapter.EmergencyAlternateRowItem[emergencyAddresses.length];
                    for (index = 0; index < emergencyAddresses.length; index++) {
                        emergencyAlternateRowItems[index] = new EmergencyAlternateAdapter.EmergencyAlternateRowItem();
                        emergencyAlternateRowItems[index].emergencyAddress = emergencyAddresses[index];
                    }
                    emergencyAlternateAdapter = new EmergencyAlternateAdapter(getActivity(), emergencyAlternateRowItems);
                    emergencyAddressListView.setAdapter(emergencyAlternateAdapter);

                }

                // address entered by the user
                emergencyAddressEntered = bundle.getParcelable(DIALOG_EXTRA_EMERGENCY_ENTERED_ADDRESS);

                // restore the selected alternate address from savedInstanceState, if any
                index = -1;
                // -1 stands for the entered address; that is the default when there is no saved
                // state or no saved index.
                if (savedInstanceState != null) {
                    index = savedInstanceState.getInt(DIALOG_SELECTED_ALTERNATE_ADDRESS, -1);
                }

                // if a -1 is selected then the entered address is used
                emergencyAddressSelected = (index > -1)
                        ? verizonDialogController.onEmergencyAddressClicked(emergencyAlternateAdapter, emergencyAlternateRowItems, emergencyAddressEntered, index, emergencyEnteredAddressViewCheckmark)
                        : emergencyAddressEntered;

                emergencyEnteredTitle.setText(emergencyAddressEntered.toTitleVisual());
                emergencyEnteredSubtitle.setText(emergencyAddressEntered.toSubTitleVisual());

                break;
            }
            case DIALOG_TYPE_IMPORT_VCARD: {
                titleView.setText(R.string.dialog_import_contact_title);

                // The description differs only by whether the enhanced dialer is active.
                if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
                    descriptionView.setText(R.string.dialog_import_contact_description_native);
                } else {
                    descriptionView.setText(R.string.dialog_import_contact_description);
                }
                break;
            }
            case DIALOG_TYPE_SOMETHING_WENT_WRONG: {
                // Each of the three descriptions and three file lists is shown only when its key
                // is in the bundle. getSomethingWentWrongBundle writes them in pairs.
                if(bundle.containsKey(DIALOG_EXTRA_DESCRIPTION_TEXT)) {
                    descriptionView.setText(bundle.getString(DIALOG_EXTRA_DESCRIPTION_TEXT));
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }

                if(bundle.containsKey(DIALOG_EXTRA_WRONG_TYPE_DESCRIPTION_TEXT)) {
                    wrongTypeDescriptionView.setText(bundle.getString(DIALOG_EXTRA_WRONG_TYPE_DESCRIPTION_TEXT));
                    wrongTypeDescriptionView.setVisibility(View.VISIBLE);
                } else {
                    wrongTypeDescriptionView.setVisibility(View.GONE);
                }

                if(bundle.containsKey(DIALOG_EXTRA_GENERAL_ERROR_DESCRIPTION_TEXT)) {
                    generalErrorDescriptionView.setText(bundle.getString(DIALOG_EXTRA_GENERAL_ERROR_DESCRIPTION_TEXT));
                    generalErrorDescriptionView.setVisibility(View.VISIBLE);
                } else {
                    generalErrorDescriptionView.setVisibility(View.GONE);
                }

                if(bundle.containsKey(DIALOG_EXTRA_MAX_SIZE_FILES_ARRAY)){
                    String[] fileNames = bundle.getStringArray(DIALOG_EXTRA_MAX_SIZE_FILES_ARRAY);
                    String sizeFileNameString = "";
                    // Joins the names with newlines and no trailing one; ["a.jpg", "b.mp4"]
                    // becomes "a.jpg\nb.mp4". An empty array gives an empty string.
                    for(int index = 0 ; index<fileNames.length ; index++){
                        sizeFileNameString = index != fileNames.length-1 ?
                                sizeFileNameString+fileNames[index]+"\n" :
                                sizeFileNameString+fileNames[index];
                    }
                    exceededSizefileNamesView.setText(sizeFileNameString);
                    exceededSizefileNamesView.setVisibility(View.VISIBLE);
                } else {
                    exceededSizefileNamesView.setVisibility(View.GONE);
                }

                if(bundle.containsKey(DIALOG_EXTRA_WRONG_TYPE_FILES_ARRAY)){
                    String[] fileNames = bundle.getStringArray(DIALOG_EXTRA_WRONG_TYPE_FILES_ARRAY);
                    String wrongTypefileNameString = "";
                    for(int index = 0 ; index<fileNames.length ; index++){
                        wrongTypefileNameString = index != fileNames.length-1 ?
                                wrongTypefileNameString+fileNames[index]+"\n" :
                                wrongTypefileNameString+fileNames[index];
                    }
                    wrongTypeFileNamesView.setText(wrongTypefileNameString);
                    wrongTypeFileNamesView.setVisibility(View.VISIBLE);
                } else {
                    wrongTypeFileNamesView.setVisibility(View.GONE);
                }

                if(bundle.containsKey(DIALOG_EXTRA_GENERAL_ERROR_FILES_ARRAY)){
                    String[] fileNames = bundle.getStringArray(DIALOG_EXTRA_GENERAL_ERROR_FILES_ARRAY);
                    String generalErrorfileNameString = "";
                    for(int index = 0 ; index<fileNames.length ; index++) {
                        generalErrorfileNameString = index != fileNames.length-1 ?
                                generalErrorfileNameString+fileNames[index]+"\n" :
                                generalErrorfileNameString+fileNames[index];
                    }
                    generalErrorFileNamesView.setText(generalErrorfileNameString);
                    generalErrorFileNamesView.setVisibility(View.VISIBLE);
                } else {
                    generalErrorFileNamesView.setVisibility(View.GONE);
                }
                break;
            }
            case DIALOG_TYPE_REMOVE_CONFERENCE_PARTICIPANT: {
                titleView.setText(R.string.dialog_remove_participant_title);
                String displayName = bundle.getString(DIALOG_EXTRA_DISPLAY_NAME);
                descriptionView.setText(getResources().getString(R.string.dialog_remove_participant_desc, displayName));
                break;
            }
            case DIALOG_TYPE_CALL_AUDIO_ACTIONS: {
                AudioRoute defaultAudioRoute = (AudioRoute) bundle.getSerializable(DIALOG_EXTRA_CALL_DEFAULT_AUDIO_ROUTE);

                View v;
                // Any route that is neither Bluetooth nor speaker, including null, checks the
                // handset.
                if (defaultAudioRoute == AudioRoute.BLUETOOTH) {
                    v = bluetoothCheckIcon;
                } else if (defaultAudioRoute == AudioRoute.SPEAKER) {
                    v = speakerCheckIcon;
                } else {
                    v = handsetCheckIcon;
                }
                v.setVisibility(View.VISIBLE);
                // The handset option is hidden when the earpiece route is not available, though
                // its check mark may already be set.
                boolean handsetAvailable = VerizonSDK.getInstance().getAudioManager().isAudioRouteAvailable(AudioRoute.HEADSET_EARPIECE);
                handsetButton.setVisibility(handsetAvailable ? View.VISIBLE : View.GONE);
                break;
            }
            case DIALOG_TYPE_CANT_MAKE_CALL: {
                String number = bundle.getString(DIALOG_EXTRA_TEXT);
                int canMakeCallResultCode = bundle.getInt(DIALOG_EXTRA_INT);
                // Codes not listed in the switch fall to the default message.
                CanMakeCallResult canMakeCallResult = CanMakeCallResult.valueOf(canMakeCallResultCode);

                String text;
                switch (canMakeCallResult) {
                    case ERROR_NO_CONNECTION:
                        text = getResources().getString(R.string.dialog_cant_make_call_no_connection);
                        break;
                    case ERROR_TOO_MANY_LINES:
                        text = getResources().getString(R.string.dialog_cant_make_call_too_many_lines);
                        break;
                    case ERROR_ONGOING_CS_CALL:
                        text = getResources().getString(R.string.dialog_cant_make_call_ongoing_cs);
                        break;
                    case ERROR_TELEPHONY_DISABLED:
                        text = getResources().getString(R.string.dialog_cant_make_call_telephony_disabled);
                        break;
                    case ERROR_INCOMING_CALL_IN_PROGRESS:
                        text = getResources().getString(R.string.dialog_cant_make_call_incoming);
                        break;
                    case ERROR_EMERGENCY_CALL_ONGOING:
                        text = getResources().getString(R.string.dialog_cant_make_call_emergency_ongoing);
                        break;
                    case ERROR_INVALID_NUMBER:
                        text = getResources().getString(R.string.dialog_cant_make_call_invalid_number);
                        break;
                    default:
                        text = getResources().getString(R.string.dialog_cant_make_call_default);
                }

                // The number is added with no separator, so the resource text must end with
                // whatever spacing it needs.
                if (!TextUtils.isEmpty(number)) {
                    text += number;
                }
                descriptionView.setText(text);
                contentLayout.setOnClickListener(this);
                break;
            }
            case DIALOG_TYPE_DIALING_COMMAND_WAIT: {
                String uri = bundle.getString(DIALOG_EXTRA_URI);
                descriptionView.setText(getString(R.string.dial_string_wait_dialog_desc) + "\n" + uri);
                break;
            }
            case DIALOG_TYPE_FEEDBACK_TESTING: {
                // Three counters read from preferences, each 0 when not yet stored, and shown one
                // per line.
                int popupShown = PreferencesController.getIntPreference(OneTalkApp.getInstance().getApplicationContext(),
                        "FEEDBACK_VERIZON_POPUP_COUNT", 0);

                int callCount = PreferencesController.getIntPreference(OneTalkApp.getInstance().getApplicationContext(),
                        "FEEDBACK_VERIZON_CALL_COUNT", 0);

                int mergeCount = PreferencesController.getIntPreference(OneTalkApp.getInstance().getApplicationContext(),
                        "FEEDBACK_VERIZON_MERGE_CALL_COUNT", 0);

                String text = "Call Count = " + callCount
                        + "\n" + "Merge Count = " + mergeCount
                        + "\n" + "Feedback Count = " + popupShown;

                descriptionView.setText(text);
                break;
            }
            case DIALOG_TYPE_MESSAGING_DISABLED: {
                break;
            }
            case DIALOG_TYPE_IMPORTANT: {
                isCancelable = false;

                // Key presence reflects the builder, which drops empty parts, so a present key
                // always means non-empty text.
                if (bundle.containsKey(DIALOG_EXTRA_TITLE)) {
                    titleView.setText(bundle.getString(DIALOG_EXTRA_TITLE));
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
                if (bundle.containsKey(DIALOG_EXTRA_SUBTITLE)) {
                    subTitleView.setText(bundle.getString(DIALOG_EXTRA_SUBTITLE));
                    subTitleView.setVisibility(View.VISIBLE);
                } else {
                    subTitleView.setVisibility(View.GONE);
                }
                if (bundle.containsKey(DIALOG_EXTRA_DESCRIPTION_TEXT)) {
                    // The description is set as SPANNABLE so its spans stay editable in the view.
                    descriptionView.setText(bundle.getCharSequence(DIALOG_EXTRA_DESCRIPTION_TEXT), TextView.BufferType.SPANNABLE);
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
                if (bundle.containsKey(DIALOG_EXTRA_DESCRIPTION_LINK)) {
                    descriptionExtraLinkView.setText(bundle.getCharSequence(DIALOG_EXTRA_DESCRIPTION_LINK));
                    descriptionExtraLinkView.setVisibility(View.VISIBLE);
                    // LinkMovementMethod makes clickable spans in the link text respond to taps.
                    descriptionExtraLinkView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    descriptionExtraLinkView.setVisibility(View.GONE);
                }
                break;
            }
            case DIALOG_TYPE_PERMISSION_SETTINGS: {
                // Several permissions can share one title, for example two from the same group.
                // Each title is listed once, in the order first seen.
                String[] deniedRationalPermissionsArray = (String[]) bundle.getSerializable(DIALOG_EXTRA_DENIED_RATIONAL_PERMISSIONS_ARRAY);
                if (deniedRationalPermissionsArray != null) {
                    List<String> permissionTitleList = new ArrayList<>();

                    for (String permission : deniedRationalPermissionsArray) {
                        String permissionTitle = PermissionHelper.getPermissionItemFromPermissionName(getContext(),
                                permission, false).getPermissionTitle();
                        if (!permissionTitleList.contains(permissionTitle)) {
                            permissionTitleList.add(permissionTitle);
                        }
                    }

                    ArrayAdapter<String> permissionListViewAdapter = new ArrayAdapter<>(getContext(),
                            R.layout.aa_denied_rational_permission_list_item,
                            R.id.denied_rational_permissions_name,
                            permissionTitleList.toArray(new String[0]));
                    deniedRationalSettingsListView.setAdapter(permissionListViewAdapter);
                }
                break;
            }
            case DIALOG_TYPE_DEFAULT_NUMBER_CHOOSER: {
                ArrayList<ContactPhoneEntry> contactPhoneEntries;
                ContactPhoneEntry selectedContactPhoneEntry = null;
                // On recreation the saved list and selection replace the arguments, so the user's
                // pick survives rotation. The first show starts with no selection.
                if (savedInstanceState != null) {
                    contactPhoneEntries = (ArrayList<ContactPhoneEntry>) savedInstanceState.getSerializable(DIALOG_EXTRA_PHONE_ENTRIES_ARRAY);
                    selectedContactPhoneEntry = (ContactPhoneEntry) savedInstanceState.getSerializable(DIALOG_DEFAULT_NUMBER_CHOOSER_SELECTED_PHONE);
                } else {
                    contactPhoneEntries = (ArrayList<ContactPhoneEntry>) bundle.getSerializable(DIALOG_EXTRA_PHONE_ENTRIES_ARRAY);
                }

                // With no entries, no adapter is set and confirm stays disabled from initViews.
                if (contactPhoneEntries == null || contactPhoneEntries.isEmpty()) {
                    break;
                }

                // Groups the entries by numberType, keeping input order within each group. HashMap
                // does not keep the order of the groups themselves.
                Map<Integer, List<ContactPhoneEntry>> groupedPhones = new HashMap<>();
                for (ContactPhoneEntry contactPhoneEntry : contactPhoneEntries) {
                    if (groupedPhones.containsKey(contactPhoneEntry.numberType)) {
                        groupedPhones.get(contactPhoneEntry.numberType).add(contactPhoneEntry);
                    } else {
                        List<ContactPhoneEntry> contactPhoneEntryList = new ArrayList<>();
                        contactPhoneEntryList.add(contactPhoneEntry);
                        groupedPhones.put(contactPhoneEntry.numberType, contactPhoneEntryList);
                    }
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

                // The adapter gets this fragment and the restored selection; onSaveInstanceState
                // later reads both back from it.
                dialogDefaultNumberChooserAdapter = new DialogDefaultNumberChooserAdapter(getContext(), this, groupedPhones, selectedContactPhoneEntry);
                numberListRecyclerView.setAdapter(dialogDefaultNumberChooserAdapter);
                numberListRecyclerView.setLayoutManager(layoutManager);
                numberListRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // The last row gets empty offsets, so no divider is drawn below the final
                        // item.
                        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                            outRect.setEmpty();
                        } else {
                            super.getItemOffsets(outRect, view, parent, state);
                        }
                    }
                });
                break;
            }
            case DIALOG_TYPE_ADD_TESTING_CALLLOGS: {
                CallHistoryDBFacade callLogsDBFacade = new CallHistoryDBFacade(getContext());
                // The room left is the limit minus the logs already stored; it can be zero or
                // negative.
                int maximumCallLogsAllowedToAdd = DebugSettingsController.MAX_TESTING_CALLLOGS_COUNT - callLogsDBFacade.getCallLogCount();

                // Confirm starts disabled and dimmed; the watcher enables it only for an allowed
                // count.
                confirmButton.setEnabled(false);
                confirmButton.setAlpha(0.3f);

                if (maximumCallLogsAllowedToAdd>0) {
                    descriptionView.setText("Maximum : "+maximumCallLogsAllowedToAdd);

                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Valid means non-empty and no more than the room left. With 60 left,
                            // "60" enables confirm, "61" disables it, and clearing the field
                            // disables it.
                            boolean isEditTextNotEmptyAndYesButtonIsEnabled = !TextUtils.isEmpty(s) && Integer.parseInt(s.toString()) <= maximumCallLogsAllowedToAdd;
                            confirmButton.setEnabled(isEditTextNotEmptyAndYesButtonIsEnabled);
                            confirmButton.setAlpha(isEditTextNotEmptyAndYesButtonIsEnabled ? 1 : 0.3f);
                        }
                    });
                } else {
                    // No room is left: the field is disabled and confirm stays disabled, so
                    // nothing can be submitted.
                    descriptionView.setText("Can't add call logs maximum call logs is reached");
                    editText.setEnabled(false);
                    editText.setAlpha(0.3f);
                }
                break;
            }
            case DIALOG_TYPE_ADD_TESTING_CONTACTS: {
                ContactsDBFacade contactsDBFacade = new ContactsDBFacade(getContext());
                // Same scheme as the call-log case, using the contact count.
                int maximumContactsAllowedToAdd = DebugSettingsController.MAX_TESTING_CONTACTS_COUNT - contactsDBFacade.getContactsCount(true);

                confirmButton.setEnabled(false);
                confirmButton.setAlpha(0.3f);

                if (maximumContactsAllowedToAdd>0) {

                    descriptionView.setText("Maximum : "+maximumContactsAllowedToAdd);
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Same rule as for call logs, checked against the contact room left.
                            boolean isEditTextNotEmptyAndYesButtonIsEnabled = !TextUtils.isEmpty(s) && Integer.parseInt(s.toString()) <= maximumContactsAllowedToAdd;
                            confirmButton.setEnabled(isEditTextNotEmptyAndYesButtonIsEnabled);
                            confirmButton.setAlpha(isEditTextNotEmptyAndYesButtonIsEnabled ? 1 : 0.3f);
                        }
                    });
                } else {
                    descriptionView.setText("Can't add contacts maximum contacts is reached");
                    editText.setEnabled(false);
                    editText.setAlpha(0.3f);
                }
                break;
            }
        }

        Log.add(TAG, ": initContent: dialogType=" + dialogType + ", isCancelable=" + isCancelable);
        // Applies the final value after the switch, so any case that changed isCancelable takes
        // effect.
        setCancelable(isCancelable);
    }

    /**
     * Picks the 1024-based unit from the log ratio. For 1536, log10(1536)/log10(1024) is about
     * 1.06, giving group 1; 1536/1024 = 1.5 prints as "1.5" plus units[1]. For 500 the group is 0
     * and it prints "500" plus units[0]. Sizes of 0 or below return "0" before any log is taken.
     */
    public String readableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = getContext().getResources().getStringArray(R.array.message_info_item_size);
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Maps the type to a layout. Several types share one: the question layout serves question,
     * remove participant, CAP start, end and logs, and vCard import. The warning layout serves
     * edit-cancel, delete contact and can't-make-call, and the VMA error layout also serves the
     * CAP logs error. Codes with no branch return null.
     */
    private View initLayout(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Log.add(TAG, ": initLayout: inflater=" + inflater + ", container=" + container + ", bundle=" + bundle);
        dialogType = bundle.getInt(DIALOG_EXTRA_TYPE);
        if (dialogType == DIALOG_TYPE_TRANSFER_COMPLETE) {
            return inflater.inflate(R.layout.aa_dialog_transfer_park_complete, container, false);
        } else if (dialogType == DIALOG_TYPE_DIRECT_PARK_COMPLETE) {
            return inflater.inflate(R.layout.aa_dialog_call_park_complete, container, false);
        } else if (dialogType == DIALOG_TYPE_INFO) {
            return inflater.inflate(R.layout.aa_dialog_info, container, false);
        } else if (dialogType == DIALOG_TYPE_UPLOAD_PICTURE) {
            return inflater.inflate(R.layout.aa_upload_picture_dialog, container, false);
        } else if (dialogType == DIALOG_TYPE_CALL_FORWARDING) {
            return inflater.inflate(R.layout.aa_call_forwarding_dialog, container, false);
        } else if (dialogType == DIALOG_TYPE_CHOOSER) {
            return inflater.inflate(R.layout.aa_dialog_chooser, container, false);
        } else if (dialogType == DIALOG_TYPE_EMERGENCY_ALTERNATE) {
            return inflater.inflate(R.layout.aa_dialog_emergency_alternate, container, false);
        } else if (dialogType == DIALOG_TYPE_EDIT_CANCEL
                || dialogType == DIALOG_TYPE_DELETE_CONTACT) {
            return inflater.inflate(R.layout.aa_dialog_warning, container, false);
        } else if (dialogType == DIALOG_TYPE_INFO_OK) {
            return inflater.inflate(R.layout.aa_dialog_info_ok, container, false);
        } else if (dialogType == DIALOG_TYPE_MESSAGING_INFO) {
            return inflater.inflate(R.layout.aa_message_info_view, container, false);
        } else if (dialogType == DIALOG_TYPE_CAMERA_ATTACHMENT) {
            return inflater.inflate(R.layout.aa_camera_attachment_choice_view, container, false);
        } else if (dialogType == DIALOG_TYPE_PROGRESS_DOWNLOADING) {
            return inflater.inflate(R.layout.aa_progress_dialog_view, container, false);
        } else if (dialogType == DIALOG_TYPE_DISMISS_INFO) {
            return inflater.inflate(R.layout.aa_dialog_dismiss_info, container, false);
        } else if (dialogType == DIALOG_TYPE_GPS_SETTINGS) {
            return inflater.inflate(R.layout.aa_gps_setting_alert_view, container, false);
        } else if (dialogType == DIALOG_TYPE_MESSAGE_SIGNATURE) {
            return inflater.inflate(R.layout.aa_message_signature_dialog, container, false);
        } else if (dialogType == DIALOG_TYPE_QUESTION
                || dialogType == DIALOG_TYPE_REMOVE_CONFERENCE_PARTICIPANT
                || dialogType == DIALOG_TYPE_CAP_START_UX_FLOW
                || dialogType == DIALOG_TYPE_CAP_END_UX_FLOW
                || dialogType == DIALOG_TYPE_CAP_LOGS) {
            return inflater.inflate(R.layout.aa_dialog_question, container, false);
        } else if (dialogType == DIALOG_TYPE_CAP_LOGS_ERROR) {
            return inflater.inflate(R.layout.aa_dialog_vma_error, container, false);
        } else if (dialogType == DIALOG_TYPE_DELETE_ALL_CALLS) {
            return inflater.inflate(R.layout.aa_dialog_delete_all_calls, container, false);
        } else if (dialogType == DIALOG_TYPE_EXIT_APP) {
            return inflater.inflate(R.layout.aa_dialog_exit_app, container, false);
        } else if (dialogType == DIALOG_TYPE_DOZE_PERMISSION_MISSING) {
            return inflater.inflate(R.layout.aa_dialog_doze_missing, container, false);
        } else if (dialogType == DIALOG_TYPE_VMA_ERROR) {
            return inflater.inflate(R.layout.aa_dialog_vma_error, container, false);
        } else if (dialogType == DIALOG_TYPE_INVALID_EMERGENCY_ADDRESS) {
            return inflater.inflate(R.layout.aa_dialog_invalid_emergency_address, container, false);
        } else if (dialogType == DIALOG_TYPE_IMPORT_VCARD) {
            return inflater.inflate(R.layout.aa_dialog_question, container, false);
        } else if (dialogType == DIALOG_TYPE_FEEDBACK_TESTING) {
            return inflater.inflate(R.layout.aa_dialog_feedback_testing, container, false);
        } else if (dialogType == DIALOG_TYPE_SOMETHING_WENT_WRONG) {
            return inflater.inflate(R.layout.aa_dialog_something_went_wrong, container, false);
        } else if (dialogType == DIALOG_TYPE_CALL_ACTIONS) {
            return inflater.inflate(R.layout.aa_dialog_call_actions, container, false);
        } else if (dialogType == DIALOG_TYPE_CALL_AUDIO_ACTIONS) {
            return inflater.inflate(R.layout.aa_dialog_call_audio_actions, container, false);
        } else if (dialogType == DIALOG_TYPE_DIALING_COMMAND_WAIT) {
            return inflater.inflate(R.layout.aa_dialog_dial_string_wait, container, false);
        } else if (dialogType == DIALOG_TYPE_CANT_MAKE_CALL) {
            return inflater.inflate(R.layout.aa_dialog_warning, container, false);
        } else if (dialogType == DIALOG_TYPE_DEFAULT_NUMBER_CHOOSER) {
            return inflater.inflate(R.layout.aa_dialog_default_number_chooser, container, false);
        } else if (dialogType == DIALOG_TYPE_MESSAGING_DISABLED) {
            return inflater.inflate(R.layout.aa_dialog_messaging_disabled, container, false);
        } else if (dialogType == DIALOG_TYPE_IMPORTANT) {
            return inflater.inflate(R.layout.aa_dialog_important, container, false);
        } else if (dialogType == DIALOG_TYPE_PERMISSION_SETTINGS) {
            return inflater.inflate(R.layout.aa_dialog_permissions_settings, container, false);
        } else if (dialogType == DIALOG_TYPE_CALL_TRANSFER_PROMPT) {
            return inflater.inflate(R.layout.aa_call_quality_phone_dialog, container, false);
        } else if (dialogType == DIALOG_TYPE_ADD_TESTING_CONTACTS) {
            return inflater.inflate(R.layout.aa_add_testing_contacts_dialog, container, false);
        } else if (dialogType == DIALOG_TYPE_ADD_TESTING_CALLLOGS) {
            return inflater.inflate(R.layout.aa_add_testing_calllogs_dialog, container, false);
        } else if (dialogType == DIALOG_TYPE_DELETE_ALL_CUSTOM_CONTACTS) {
            return inflater.inflate(R.layout.aa_delete_all_custom_contacts_dialog, container, false);
        }
        return null;
    }

    /**
     * Public. initViews uses it to start the number chooser with confirm disabled.
     */
    public void setConfirmButtonEnabled(boolean isEnabled) {
        UICommons.setEnabled(confirmButton, isEnabled, false);
    }

    /**
     * Looks up and wires only the views of the current type's layout; views of other types stay
     * null. contentLayout and descriptionView are looked up for every type first.
     */
    private void initViews(View view) {
        Log.add(TAG, ": initViews: view=" + view);

        contentLayout = view.findViewById(R.id.dialog_content);
        descriptionView = (TextView) view.findViewById(R.id.dialog_description);

        if (dialogType == DIALOG_TYPE_TRANSFER_COMPLETE) {
            avatarViewOne = (ImageView) view.findViewById(R.id.dialog_contact_avatar_image);
            gifImageView = (GifImageView) view.findViewById(R.id.dialog_gif_image_view);
            avatarInitialsViewOne = (TextView) view.findViewById(R.id.dialog_contact_avatar_initials);
            contactNameViewOne = (TextView) view.findViewById(R.id.dialog_contact_name);

            avatarViewTwo = (ImageView) view.findViewById(R.id.dialog_transfer_to_contact_avatar_image);
            avatarInitialsViewTwo = (TextView) view.findViewById(R.id.dialog_transfer_to_contact_avatar_initials);
            contactNameViewTwo = (TextView) view.findViewById(R.id.dialog_transfer_to_contact_name);

            cancelButton = view.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_DIRECT_PARK_COMPLETE) {
            avatarViewOne = (ImageView) view.findViewById(R.id.dialog_contact_avatar_image_one);
            avatarInitialsViewOne = (TextView) view.findViewById(R.id.dialog_contact_avatar_initials_one);
            contactNameViewOne = (TextView) view.findViewById(R.id.dialog_contact_name_one);

            avatarViewTwo = (ImageView) view.findViewById(R.id.dialog_contact_avatar_image_two);
            avatarInitialsViewTwo = (TextView) view.findViewById(R.id.dialog_contact_avatar_initials_two);
            contactNameViewTwo = (TextView) view.findViewById(R.id.dialog_contact_name_two);

            okButton = view.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_INFO) {
            confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
            confirmButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_UPLOAD_PICTURE) {
            removeButton = view.findViewById(R.id.dialog_remove);
            cameraButton = view.findViewById(R.id.dialog_camera);
            galleryButton = view.findViewById(R.id.dialog_gallery);
            removeButton.setOnClickListener(this);
            cameraButton.setOnClickListener(this);
            galleryButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_CALL_FORWARDING) {
            cancelButton = view.findViewById(R.id.dialog_cancel);
            confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
            editText = (EditText) view.findViewById(R.id.phone_edittext);
            // The watcher is attached here, before initContent sets the forwarding number, so the
            // prefilled number is also formatted.
            editText.addTextChangedListener(new PhoneNumberTextWatcher(new WeakReference<>(editText), NumberUtils.FORMAT.US_VERIZON));
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_CALL_ACTIONS) {
            cancelButton = view.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(this);
            parkCallButton = view.findViewById(R.id.voice_call_action_park_call_layout);
            groupParkCallButton = view.findViewById(R.id.voice_call_action_group_park_call_layout);
            directTransferButton = view.findViewById(R.id.voice_call_action_direct_transfer_layout);
            consultativeTransferButton = view.findViewById(R.id.voice_call_action_consultative_transfer_layout);
            qualityTransferButton = view.findViewById(R.id.voice_call_action_quality_transfer_layout);

            // With two or more local calls, the park and group-park actions are hidden; only the
            // transfer actions remain.
            int numCalls = VerizonSDK.getInstance().getTelephonyManager().getLocalCallCount();
            if (numCalls >= 2) {
                parkCallButton.setVisibility(View.GONE);
                groupParkCallButton.setVisibility(View.GONE);
            }

            // Quality transfer is offered only on phone-type devices.
            if (DeviceType.getDeviceType(getContext()) != DeviceType.DEVICE_TYPE.PHONE) {
                qualityTransferButton.setVisibility(View.GONE);
            }

            directTransferButton.setOnClickListener(this);
            consultativeTransferButton.setOnClickListener(this);
            parkCallButton.setOnClickListener(this);
            groupParkCallButton.setOnClickListener(this);
            qualityTransferButton.setOnClickListener(this);

        } else if (dialogType == DIALOG_TYPE_CALL_TRANSFER_PROMPT) {
            cancelButton = view.findViewById(R.id.dialog_cancel);
            confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
            editText = (EditText) view.findViewById(R.id.phone_edittext);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            descriptionView = (TextView) view.findViewById(R.id.dialog_description);
            titleView = (TextView) view.findViewById(R.id.dialog_title);
        } else if (dialogType == DIALOG_TYPE_PERMISSION_SETTINGS) {
            cancelButton = view.findViewById(R.id.dialog_cancel);
            settingsButton = (TextView) view.findViewById(R.id.dialog_settings_button);
            cancelButton.setOnClickListener(this);
            settingsButton.setOnClickListener(this);
            deniedRationalSettingsListView = (ListView) view.findViewById(R.id.denied_rational_permissions_list_view);
        } else if (dialogType == DIALOG_TYPE_CALL_AUDIO_ACTIONS) {
            bluetoothButton = view.findViewById(R.id.voice_call_audio_action_bluetooth);
            speakerButton = view.findViewById(R.id.voice_call_audio_action_speaker);
            handsetButton = view.findViewById(R.id.voice_call_audio_action_handset);

            bluetoothCheckIcon = view.findViewById(R.id.dialog_check_bluetooth);
            speakerCheckIcon = view.findViewById(R.id.dialog_check_speaker);
            handsetCheckIcon = view.findViewById(R.id.dialog_check_handset);

            bluetoothButton.setOnClickListener(this);
            speakerButton.setOnClickListener(this);
            handsetButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_FEEDBACK_TESTING) {
            okButton = view.findViewById(R.id.dialog_ok);
            resetButton = view.findViewById(R.id.dialog_reset);
            resetButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_CHOOSER) {
            optionsListView = (ListView) view.findViewById(R.id.dialog_options_list);
            titleView = (TextView) view.findViewById(R.id.dialog_title);
            cancelButton = view.findViewById(R.id.dialog_cancel);
            optionsListView.setOnItemClickListener(this);
            cancelButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_DEFAULT_NUMBER_CHOOSER) {
            numberListRecyclerView = (RecyclerView) view.findViewById(R.id.dialog_numbers_list);
            cancelButton = view.findViewById(R.id.dialog_cancel);
            confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            // Starts disabled until a number is picked.
            setConfirmButtonEnabled(false);
        } else if (dialogType == DIALOG_TYPE_EMERGENCY_ALTERNATE) {
            forceEmergencyAddressButton = view.findViewById(R.id.dialog_force_emergency_address_button);
            forceEmergencyAddressButton.setOnClickListener(this);
            cancelButton = view.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(this);
            emergencyAddressListView = (ListView) view.findViewById(R.id.address_list_view);
            emergencyEnteredAddressView = (RelativeLayout) view.findViewById(R.id.address_entered_layout);
            emergencyEnteredAddressViewCheckmark = (ImageView) view.findViewById(R.id.selected_image);
            emergencyEnteredTitle = (TextView) view.findViewById(R.id.title_entered);
            emergencyEnteredSubtitle = (TextView) view.findViewById(R.id.body_entered);
            emergencyEnteredAddressView.setOnClickListener(this);
            emergencyAddressListView.setOnItemClickListener(this);
        } else if (dialogType == DIALOG_TYPE_EDIT_CANCEL
                || dialogType == DIALOG_TYPE_DELETE_CONTACT) {
            okButton = view.findViewById(R.id.dialog_ok);
            cancelButton = view.findViewById(R.id.dialog_cancel);
            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_INFO_OK) {
            okButton = view.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_MESSAGING_INFO) {
            closeButton = (TextView) view.findViewById(R.id.message_info_close_button);
            messageInfoFrom = (TextView) view.findViewById(R.id.message_info_from);
            messageInfoTo = (TextView) view.findViewById(R.id.message_info_sent_to);
            messageInfoReceived = (TextView) view.findViewById(R.id.message_info_received);
            messageInfoStateContainer = view.findViewById(R.id.message_info_state_container);
            messageInfoState = (TextView) view.findViewById(R.id.message_info_state);
            messageInfoSize = (TextView) view.findViewById(R.id.message_info_size);
            messageInfoSource = (TextView) view.findViewById(R.id.message_info_source);
            messageInfoType = (TextView) view.findViewById(R.id.message_info_type);
            messageInfoUid = (TextView) view.findViewById(R.id.message_info_uid);
            closeButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_CAMERA_ATTACHMENT) {
            photoButton = (TextView) view.findViewById(R.id.message_photo_attachment_button);
            videoButton = (TextView) view.findViewById(R.id.message_video_attachment_button);
            photoButton.setOnClickListener(this);
            videoButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_GPS_SETTINGS) {
            gpsSettingcloseButton = (TextView) view.findViewById(R.id.gps_close_button);
            gpsSettingButton = (TextView) view.findViewById(R.id.gps_setting_button);
            gpsSettingcloseButton.setOnClickListener(this);
            gpsSettingButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_MESSAGE_SIGNATURE) {
            confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
            editText = (EditText) view.findViewById(R.id.signature_editText);
            // The fragment itself is the watcher; afterTextChanged enables confirm only while the
            // signature is non-empty.
            editText.addTextChangedListener(this);
            confirmButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_DISMISS_INFO) {
            dialogDismissIconView = (ImageView) view.findViewById(R.id.dialog_icon);
        } else if (dialogType == DIALOG_TYPE_QUESTION
                || dialogType == DIALOG_TYPE_REMOVE_CONFERENCE_PARTICIPANT
                || dialogType == DIALOG_TYPE_CAP_START_UX_FLOW
                || dialogType == DIALOG_TYPE_CAP_LOGS
                || dialogType == DIALOG_TYPE_DELETE_ALL_CUSTOM_CONTACTS) {
            titleView = (TextView) view.findViewById(R.id.dialog_title);
            cancelButton = view.findViewById(R.id.dialog_cancel);
            confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_CAP_END_UX_FLOW) {
            titleView = (TextView) view.findViewById(R.id.dialog_title);
            cancelButton = view.findViewById(R.id.dialog_cancel);
            confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
            cancelButton.setOnClickListener(this);
            // The end-flow dialog hides confirm and the vertical divider, which leaves only
            // cancel.
            confirmButton.setVisibility(View.GONE);
            view.findViewById(R.id.line_vertical).setVisibility(View.GONE);
        } else if (dialogType == DIALOG_TYPE_DELETE_ALL_CALLS) {
            removeButton = view.findViewById(R.id.dialog_remove);
            cancelButton = view.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_EXIT_APP) {
            exitButton = view.findViewById(R.id.dialog_exit);
            exitButton.setOnClickListener(this);
            titleView = (TextView) view.findViewById(R.id.dialog_title);
        } else if (dialogType == DIALOG_TYPE_DOZE_PERMISSION_MISSING) {
            ignoreButton = view.findViewById(R.id.ignore_btn);
            ignoreButton.setOnClickListener(this);
            okButton = view.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_VMA_ERROR || dialogType == DIALOG_TYPE_CAP_LOGS_ERROR) {
            okButton = view.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_INVALID_EMERGENCY_ADDRESS) {
            forceEmergencyAddressButton = view.findViewById(R.id.dialog_force_emergency_address_button);
            forceEmergencyAddressButton.setOnClickListener(this);
            cancelButton = view.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_IMPORT_VCARD) {
            titleView = (TextView) view.findViewById(R.id.dialog_title);
            cancelButton = view.findViewById(R.id.dialog_cancel);
            confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_SOMETHING_WENT_WRONG) {
            okButton = view.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this);
            exceededSizefileNamesView = (TextView) view.findViewById(R.id.dialog_exceeded_size_file_names);
            wrongTypeFileNamesView = (TextView) view.findViewById(R.id.dialog_wrong_type_file_names);
            generalErrorFileNamesView = (TextView) view.findViewById(R.id.dialog_general_error_file_names);
            descriptionView = (TextView) view.findViewById(R.id.dialog_description);
            wrongTypeDescriptionView = (TextView) view.findViewById(R.id.dialog_wrong_type_description);
            generalErrorDescriptionView = (TextView) view.findViewById(R.id.dialog_general_error_description);
        } else if (dialogType == DIALOG_TYPE_CANT_MAKE_CALL) {
            dialogDismissIconView = (ImageView) view.findViewById(R.id.dialog_icon);
        } else if (dialogType == DIALOG_TYPE_DIALING_COMMAND_WAIT) {
            descriptionView = (TextView) view.findViewById(R.id.dialog_description);
            yesButton = view.findViewById(R.id.yes_button);
            noButton = view.findViewById(R.id.no_button);
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_MESSAGING_DISABLED) {
            cancelButton = view.findViewById(R.id.dialog_cancel);
            okButton = view.findViewById(R.id.dialog_ok);
            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_IMPORTANT) {
            okButton = view.findViewById(R.id.dialog_ok);
            titleView = (TextView) view.findViewById(R.id.dialog_title);
            subTitleView = (TextView) view.findViewById(R.id.dialog_subtitle);
            descriptionView = (TextView) view.findViewById(R.id.dialog_description);
            descriptionExtraLinkView = (TextView) view.findViewById(R.id.dialog_description_extra_link);
            okButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_ADD_TESTING_CONTACTS) {
            cancelButton = view.findViewById(R.id.dialog_cancel);
            confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
            descriptionView = (TextView) view.findViewById(R.id.dialog_description);
            editText = (EditText) view.findViewById(R.id.contacts_count_edittext);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        } else if (dialogType == DIALOG_TYPE_ADD_TESTING_CALLLOGS) {
            cancelButton = view.findViewById(R.id.dialog_cancel);
            confirmButton = (TextView) view.findViewById(R.id.dialog_confirm_button);
            descriptionView = (TextView) view.findViewById(R.id.dialog_description);
            editText = (EditText) view.findViewById(R.id.calllogs_count_edittext);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the controller is finishing, so a second tap cannot start another
        // action.
        if (verizonDialogController.isFinishing())
            return;

        int viewId = v.getId();

        // The content layout shares the cancel path; it is clickable only for the dismiss-info and
        // can't-make-call types.
        if (viewId == R.id.dialog_cancel || viewId == R.id.dialog_content) {
            verizonDialogController.onCancelClicked();
        } else if (viewId == R.id.dialog_ok) {
            verizonDialogController.onOkClicked(isSplashScreen);
        } else if (viewId == R.id.dialog_settings_button) {
            verizonDialogController.onSettingsClicked(getContext());
        } else if (viewId == R.id.yes_button) {
             verizonDialogController.onYesClicked();
        } else if (viewId == R.id.no_button) {
            verizonDialogController.onNoClicked();
        } else if (viewId == R.id.dialog_exit) {
            verizonDialogController.onExitClicked();
        } else if (viewId == R.id.dialog_confirm_button) {
            // editText is null for confirm-button types that have no edit field, such as question
            // or vCard import.
            verizonDialogController.onConfirmClicked(isSplashScreen, editText);
        } else if (viewId == R.id.dialog_remove) {
            verizonDialogController.onRemoveClicked(isSplashScreen);
        } else if (viewId == R.id.dialog_camera) {
            verizonDialogController.onCameraClicked(isSplashScreen);
        } else if (viewId == R.id.dialog_gallery) {
            verizonDialogController.onGalleryClicked(isSplashScreen);
        } else if (viewId == R.id.prov_submit_btn) {
        } else if (viewId == R.id.message_info_close_button) {
            verizonDialogController.onCancelClicked();
        } else if (viewId == R.id.message_photo_attachment_button) {
            verizonDialogController.onAttachmentOptionClicked(false);
        } else if (viewId == R.id.message_video_attachment_button) {
            verizonDialogController.onAttachmentOptionClicked(true);
        } else if (viewId == R.id.gps_close_button) {
            verizonDialogController.onCancelClicked();
        } else if (viewId == R.id.gps_setting_button) {
            // Opens the system location settings, then cancels the dialog.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getContext().startActivity(intent);
            verizonDialogController.onCancelClicked();
        } else if (viewId == R.id.ignore_btn) {
            verizonDialogController.onIgnoreChangeClicked(isSplashScreen);
        } else if (viewId == R.id.address_entered_layout) {
            // Index -1 selects the entered address and moves the check mark to it.
            emergencyAddressSelected = verizonDialogController.onEmergencyAddressClicked(emergencyAlternateAdapter, emergencyAlternateRowItems, emergencyAddressEntered, -1, emergencyEnteredAddressViewCheckmark);
        } else if (viewId == R.id.dialog_force_emergency_address_button) {
            // Passes both the current selection and the entered address, which the controller can
            // use to tell whether an alternate was picked.
            verizonDialogController.onForceEmergencyAddressClicked(isSplashScreen, emergencyAddressSelected, emergencyAddressEntered);
        } else if (viewId == R.id.dialog_reset) {
            verizonDialogController.onResetButtonClicked();
        } else if (viewId == R.id.voice_call_action_direct_transfer_layout) {
            verizonDialogController.onActionDirectTransferButtonClicked();
        } else if (viewId == R.id.voice_call_action_consultative_transfer_layout) {
            verizonDialogController.onActionConsultativeTransferButtonClicked();
        } else if (viewId == R.id.voice_call_action_quality_transfer_layout) {
            verizonDialogController.onActionQualityTransferButtonClicked();
        } else if (viewId == R.id.voice_call_action_park_call_layout) {
            verizonDialogController.onActionParkCallButtonClicked();
        } else if (viewId == R.id.voice_call_action_group_park_call_layout) {
            verizonDialogController.onActionGroupParkCallButtonClicked();
        } else if (viewId == R.id.voice_call_audio_action_bluetooth) {
            verizonDialogController.onActionAudioRouteClicked(AudioRoute.BLUETOOTH);
        } else if (viewId == R.id.voice_call_audio_action_speaker) {
            verizonDialogController.onActionAudioRouteClicked(AudioRoute.SPEAKER);
        } else if (viewId == R.id.voice_call_audio_action_handset) {
            verizonDialogController.onActionAudioRouteClicked(AudioRoute.HEADSET_EARPIECE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the alternate-address and chooser types set this listener, so only those two are
        // handled.
        if (dialogType == DIALOG_TYPE_EMERGENCY_ALTERNATE) {
            emergencyAddressSelected = verizonDialogController.onEmergencyAddressClicked(emergencyAlternateAdapter, emergencyAlternateRowItems, emergencyAddressEntered, position, emergencyEnteredAddressViewCheckmark);
        } else if (dialogType == DIALOG_TYPE_CHOOSER) {
            // The preference name comes straight from the arguments, as getChooserBundle stored
            // it.
            verizonDialogController.onChooserOptionClicked(getArguments().getString(DIALOG_EXTRA_PREFERENCE_NAME), dialogChooserAdapter.getItem(position));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState: outState=" + outState);
        // Saved state holds the type together with per-type selections. initContent reads the
        // selections back from savedInstanceState.
        outState.putInt(DIALOG_EXTRA_TYPE, dialogType);
        if (dialogType == DIALOG_TYPE_DEFAULT_NUMBER_CHOOSER) {
            if (dialogDefaultNumberChooserAdapter != null) {
                // Both the selection and the adapter's current list are saved, because initContent
                // rebuilds from saved state and not from the arguments.
                outState.putSerializable(DIALOG_DEFAULT_NUMBER_CHOOSER_SELECTED_PHONE, dialogDefaultNumberChooserAdapter.getSelectedContactPhoneEntry());
                outState.putSerializable(DIALOG_EXTRA_PHONE_ENTRIES_ARRAY, dialogDefaultNumberChooserAdapter.getContactPhoneEntriesList());
            }
        } else if (dialogType == DIALOG_TYPE_EMERGENCY_ALTERNATE) {
            if (emergencyAlternateAdapter != null) {
                // Stores the adapter's selected index so initContent can reapply it on recreation.
                outState.putInt(DIALOG_SELECTED_ALTERNATE_ADDRESS, emergencyAlternateAdapter.getSelectedItem());
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Called after the dialog is created and before it is visible; window layout set here
        // applies to the first display.
        super.onStart();
        // these dialogs are shown full screen with a transparent background
        if (dialogType == DIALOG_TYPE_IMPORTANT || dialogType == DIALOG_TYPE_EMERGENCY_ALTERNATE
                || dialogType == DIALOG_TYPE_INVALID_EMERGENCY_ADDRESS) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * Back key and outside taps take the same controller path as the cancel button. The null check
     * covers a cancel that happens before the view exists.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (verizonDialogController != null) {
            verizonDialogController.onCancelClicked();
        }
    }

    /**
     * The null check covers a dismiss that happens before onCreateView created the controller.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (verizonDialogController != null) {
            verizonDialogController.onDismiss();
        }
    }

    /**
     * Does nothing for other types. It hides all three check marks before showing one, so calling
     * it again moves the mark instead of adding another; null falls back to handset.
     */
    public void setDialogAudioRoute(AudioRoute defaultAudioRoute) {
        if (dialogType == DIALOG_TYPE_CALL_AUDIO_ACTIONS) {
            bluetoothCheckIcon.setVisibility(View.GONE);
            speakerCheckIcon.setVisibility(View.GONE);
            handsetCheckIcon.setVisibility(View.GONE);

            View v;
            if (defaultAudioRoute == AudioRoute.BLUETOOTH) {
                v = bluetoothCheckIcon;
            } else if (defaultAudioRoute == AudioRoute.SPEAKER) {
                v = speakerCheckIcon;
            } else {
                v = handsetCheckIcon;
            }
            v.setVisibility(View.VISIBLE);
            boolean handsetAvailable = VerizonSDK.getInstance().getAudioManager().isAudioRouteAvailable(AudioRoute.HEADSET_EARPIECE);
            handsetButton.setVisibility(handsetAvailable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the field set in initContent, not the fragment's internal flag, though both receive
     * the same value there.
     */
    @Override
    public boolean isCancelable() {
        return isCancelable;
    }

    /**
     * Needs the controller, so it must not be called before onCreateView.
     */
    public void finish() {
        verizonDialogController.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the signature editor uses the fragment as its text watcher; the testing dialogs use
        // their own anonymous watchers.
        if (dialogType == DIALOG_TYPE_MESSAGE_SIGNATURE) {
            confirmButton.setEnabled(!TextUtils.isEmpty(s));
        }
    }

    private View removeButton;
    private View cameraButton;
    private View galleryButton;
    private View forceEmergencyAddressButton;
    private View directTransferButton;
    private View qualityTransferButton;
    private View consultativeTransferButton;
    private View parkCallButton;
    private View groupParkCallButton;
    private View exitButton;
    private View bluetoothButton;
    private View speakerButton;
    private View handsetButton;
    private View ignoreButton;
    private TextView photoButton;
    private TextView closeButton;
    private TextView gpsSettingcloseButton;
    private TextView gpsSettingButton;
    private TextView videoButton;
    /**
     * Shared by most types; set at the top of initViews and set again by some type branches.
     */
    private TextView descriptionView;
    private TextView generalErrorFileNamesView;
    private TextView wrongTypeFileNamesView;
    private TextView exceededSizefileNamesView;
    private TextView generalErrorDescriptionView;
    private TextView wrongTypeDescriptionView;
    private TextView descriptionExtraLinkView;
    private TextView settingsButton;
    private TextView avatarInitialsViewOne;
    private TextView contactNameViewOne;
    private TextView avatarInitialsViewTwo;
    private TextView contactNameViewTwo;
    private TextView messageInfoFrom;
    private TextView messageInfoTo;
    private TextView messageInfoReceived;
    private TextView messageInfoState;
    private TextView messageInfoSize;
    private TextView messageInfoSource;
    private TextView messageInfoType;
    private View messageInfoStateContainer;
    private TextView messageInfoUid;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView dialogDismissIconView;
    private ImageView emergencyEnteredAddressViewCheckmark;
    private ImageView avatarViewOne;
    private ImageView avatarViewTwo;
    private GifImageView gifImageView;
    /**
     * The address from the arguments. It stays fixed, while emergencyAddressSelected follows the
     * user's choice.
     */
    private EmergencyAddress emergencyAddressEntered;
    /**
     * The address the force button submits. It starts as the entered address and is replaced by
     * each list or entered-address tap.
     */
    private EmergencyAddress emergencyAddressSelected;
    private DialogChooserAdapter dialogChooserAdapter;
    /**
     * Public; also the source of the selection and list that onSaveInstanceState stores.
     */
    public DialogDefaultNumberChooserAdapter dialogDefaultNumberChooserAdapter;
    private ListView optionsListView;
    private ListView emergencyAddressListView;
    private ListView deniedRationalSettingsListView;
    private RecyclerView numberListRecyclerView;
    private RelativeLayout emergencyEnteredAddressView;
    /**
     * Shared by the forwarding, transfer-prompt, signature and testing-count types, and null for
     * the rest.
     */
    private EditText editText;
    /**
     * Row items built in initContent from the alternates; the controller updates them when the
     * selection changes.
     */
    private EmergencyAlternateAdapter.EmergencyAlternateRowItem[] emergencyAlternateRowItems;
    private EmergencyAlternateAdapter emergencyAlternateAdapter;
    private TextView emergencyEnteredTitle;
    private TextView emergencyEnteredSubtitle;
    private View yesButton;
    private View noButton;
    private View bluetoothCheckIcon;
    private View speakerCheckIcon;
    private View handsetCheckIcon;

}
