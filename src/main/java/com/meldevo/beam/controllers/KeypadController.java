/*
 * Turns dial-pad input into a cleaned phone number, a delayed contact search and the enabled state
 * of the call and transfer buttons. The screen passes in its edit field, input connection, adapter
 * and buttons through setters, all held as weak references, and needs to do so before key presses
 * arrive. Each key press edits the field at the cursor, reduces the text to dialable characters,
 * updates the buttons and schedules a FillContactSearchListTask 300 ms later, cancelling any
 * pending one. The task queries the contacts database and posts the new list to the adapter.
 * Transfer and call actions read the field's text back, look the number up and hand the entry to
 * VoiceCallHandler.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageView;

import com.meldevo.beam.adapters.KeypadSearchContactAdapter;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.fragment.KeypadFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oblafen.UriFormat;
import oblafen.contacts.ContactListEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.ContactSearchEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.uce.VideoCallingState;

/**
 * Controller for the {@link KeypadFragment} fragment which use case is to handle call
 */
public class KeypadController {

    /**
     * Sentinel key values for onKeypadPressed; the control characters 0 and 1 are in neither
     * character set below, so they cannot be mistaken for a typed key.
     */
    public static final char KEY_ERASE = Character.toChars(0)[0];
    public static final char KEY_ERASE_ALL = Character.toChars(1)[0];
    private static final String TAG = "KeypadController";
    /**
     * DISPLAYABLE_CHARS is exactly USABLE_CHARS plus FORMATTING_CHARS. Displayable characters may
     * stay in the field, and usable ones are what gets searched and dialed.
     */
    private static final String DISPLAYABLE_CHARS = "0123456789+#*,;-() ";
    private static final String USABLE_CHARS = "0123456789+#*,;";
    private static final String FORMATTING_CHARS = "-() ";

    private HomeFragmentsViewsController fragViewsController = HomeFragmentsViewsController.getInstance();
    private Handler handler = new Handler();
    /**
     * Both handlers use the Looper of the thread that builds the controller, so the search tasks
     * and their database queries run on that thread. handlerFillContacts only holds the pending
     * search, so clearing it cancels that search without touching other posts.
     */
    private Handler handlerFillContacts = new Handler();
    /**
     * The most recently scheduled search. A running task compares itself to this field to find out
     * whether a newer search has replaced it.
     */
    private FillContactSearchListTask currentFillTask;
    /**
     * Set only by setContactSearchEntry. Every key press, clear, redial prefill and
     * setKeypadSearchEntry resets it to null.
     */
    private ContactSearchEntry selectedContactSearchEntry;

    private WeakReference<Activity> activity;
    private WeakReference<KeypadFragment> fragment;
    private WeakReference<KeypadSearchContactAdapter> adapter;
    /**
     * When this is 0, run() puts a top row holding the typed text ahead of the contact results.
     */
    private int currentAction;

    private WeakReference<EditText> keypadEditView;
    private WeakReference<InputConnection> inputConnection;
    private WeakReference<View> videoCallButtonArea;
    private WeakReference<View> videoCallButton;
    private WeakReference<View> videoCallText;
    private WeakReference<ImageView> voiceCallButton;
    private WeakReference<ImageView> consultativeTransferButton;
    private WeakReference<ImageView> directTransferButton;

    public KeypadController(Activity activity, KeypadFragment fragment) {
        Log.add(TAG, ": <CREATE>");
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
    }

    /**
     * Keeps characters from DISPLAYABLE_CHARS in their order. For example, "(555) 12a-3" gives
     * "(555) 12-3", and null or empty input gives "".
     */
    private String extractDisplayableKeys(String inputString) {
        StringBuilder result = new StringBuilder();

        if (!TextUtils.isEmpty(inputString)) {
            char[] inputChars = inputString.toCharArray();

            for (char inputChar : inputChars)
                if (DISPLAYABLE_CHARS.indexOf(inputChar) >= 0)
                    result.append(inputChar);
        }
        return result.toString();
    }

    /**
     * Keeps only dialable characters. For example, "(555) 123-4567" gives "5551234567", and null
     * or empty input gives "".
     */
    private String extractUsableKeys(String inputString) {
        StringBuilder result = new StringBuilder();

        if (!TextUtils.isEmpty(inputString)) {
            char[] inputChars = inputString.toCharArray();

            for (char inputChar : inputChars)
                if (USABLE_CHARS.indexOf(inputChar) >= 0)
                    result.append(inputChar);
        }
        return result.toString();
    }

    // Shifts the cursor by the formatting characters added or removed before it.
    private int replaceCursorAfterFormatting(String oldString, String newString, int cursorPosition) {
        // Example: the old text "5551234" becomes "555-1234" with the cursor at 5. The first loop
        // sees '-' at index 3, where the strings differ, so the count becomes 1 and the scan
        // widens to index 5. The second loop finds only digits that changed. The result is 5 + 1 -
        // 0 = 6, which is still just after the "2".
        char[] oldChars = oldString.toCharArray();
        char[] newChars = newString.toCharArray();
        int nbCharAfterFormattingCursorPosition = 0;

        // Counts formatting characters that are new or moved in the new text ahead of the cursor.
        // Because the limit grows with the count, each inserted separator pushes the scan one step
        // further.
        for (int i = 0; i < newChars.length && i < cursorPosition + nbCharAfterFormattingCursorPosition; i++)
            if ((i < oldChars.length && oldChars[i] != newChars[i])
                    || (i >= oldChars.length))
                if (FORMATTING_CHARS.indexOf(newChars[i]) >= 0)
                    nbCharAfterFormattingCursorPosition++;

        int nbCharBeforeFormattingCursorPosition = 0;

        // Counts formatting characters that were removed or shifted ahead of the old cursor, and
        // those pull the cursor back.
        for (int i = 0; i < oldChars.length && i < cursorPosition; i++)
            if ((i < newChars.length && oldChars[i] != newChars[i])
                    || (i >= newChars.length))
                if (FORMATTING_CHARS.indexOf(oldChars[i]) >= 0)
                    nbCharBeforeFormattingCursorPosition++;
        return cursorPosition + nbCharAfterFormattingCursorPosition - nbCharBeforeFormattingCursorPosition;
    }

    public void checkVideoButtonStateChange(String searchText) {
        // Needs setCallButtons to have been called and an adapter to be set. Otherwise nothing is
        // changed.
        if (adapter != null && adapter.get() != null && videoCallButton.get() != null && videoCallText.get() != null && videoCallButtonArea.get() != null) {
            boolean enableVideo = false;

            // Index 1 is checked because in the list built by run(), index 0 holds the typed-text
            // top row. The video state is read from that contact only when its normalized number
            // equals the normalized typed text.
            if (adapter.get().getItemCount() > 1 && !TextUtils.isEmpty(searchText) && adapter.get().getItem(1).normalizedNumber.equals(NumberUtils.normalizeNumber(searchText))) {
                ContactPhoneEntry contactEntry = adapter.get().getItem(1);
                VideoCallingState vcState;

                // The capabilities URI is built once and stored on the entry, so later checks
                // reuse it.
                if (contactEntry.remoteUri == null)
                    contactEntry.remoteUri = VerizonSDK.getInstance().getContactManager().formatUriFromPhoneNumber(contactEntry.normalizedNumber, UriFormat.CAPABILITIES);
                Log.add(TAG, ": checkVideoButtonStateChange: remoteUri=", contactEntry.remoteUri);
                vcState = VerizonSDK.getInstance().getContactManager().getVideoCallingServiceState(contactEntry.normalizedNumber);
                Log.add(TAG, ": checkVideoButtonStateChange: state=", vcState);
                // Video is enabled only when the reported state is at least VIDEO_CALL_CAPABLE.
                enableVideo = vcState.isAtLeast(VideoCallingState.VIDEO_CALL_CAPABLE);
            } else if (searchText != null && PhoneNumberUtils.isGlobalPhoneNumber(searchText)) {
                String normalizedNumber = NumberUtils.normalizeNumber(searchText);
                VideoCallingState vcState;

                Log.add(TAG, ": checkVideoButtonStateChange: normalizedNumber=", normalizedNumber);
                vcState = VerizonSDK.getInstance().getContactManager().getVideoCallingServiceState(normalizedNumber);
                Log.add(TAG, ": checkVideoButtonStateChange: state=", vcState);
                enableVideo = vcState.isAtLeast(VideoCallingState.VIDEO_CALL_CAPABLE);
            }
            // The area, icon and label always get the same state. When neither branch applies,
            // enableVideo stays false and all three are disabled.
            videoCallButtonArea.get().setEnabled(enableVideo);
            videoCallButton.get().setEnabled(enableVideo);
            videoCallText.get().setEnabled(enableVideo);
        }
    }

    public void clearKeypadText() {
        // The selection is dropped first, so the emptied field no longer counts as a chosen
        // contact.
        selectedContactSearchEntry = null;
        if (keypadEditView.get() != null)
            keypadEditView.get().setText("");
    }

    public void consultativeTransferClicked() {
        ContactPhoneEntry contactEntry;

        Log.add(TAG, ": consultativeTransferClicked: getSearchText()=", getSearchText());

        // Takes the first contact whose number matches the raw field text, formatting included. If
        // none is found, a bare entry is built from the typed text, and its display name is the
        // formatted number.
        ContactsDBFacade dbHelper = new ContactsDBFacade(fragment.get().getContext());
        DBContactPhoneEntry dbContactEntry = dbHelper.getFirstContactFoundWithNumber(getSearchText());

        if (dbContactEntry != null) {
            contactEntry = dbContactEntry.toContactPhoneEntry();
        } else {
            contactEntry = new ContactPhoneEntry();
            contactEntry.numberNotFormatted = getSearchText();
            contactEntry.normalizedNumber = NumberUtils.normalizeNumber(getSearchText());
            contactEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(contactEntry.numberNotFormatted);
            contactEntry.displayName = contactEntry.numberFormatted;
            contactEntry.displayName = contactEntry.numberFormatted;
        }
        // The consultative transfer starts with the chosen entry, and then the active-call screen
        // is shown.
        VoiceCallHandler.getInstance().consultativeTransferInit(contactEntry, false);
        CallHelper.showActiveCall(activity.get());
    }

    public void directTransferClicked() {
        ContactPhoneEntry contactEntry;

        Log.add(TAG, ": directTransferClicked: getSearchText()=", getSearchText());

        // Looks up the contact the same way as consultativeTransferClicked.
        ContactsDBFacade dbHelper = new ContactsDBFacade(fragment.get().getContext());
        DBContactPhoneEntry dbContactEntry = dbHelper.getFirstContactFoundWithNumber(getSearchText());

        if (dbContactEntry != null) {
            contactEntry = dbContactEntry.toContactPhoneEntry();
        } else {
            contactEntry = new ContactPhoneEntry();
            contactEntry.numberNotFormatted = getSearchText();
            contactEntry.normalizedNumber = NumberUtils.normalizeNumber(getSearchText());
            contactEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(contactEntry.numberNotFormatted);
            contactEntry.displayName = contactEntry.numberFormatted;
            contactEntry.displayName = contactEntry.numberFormatted;
        }
        // The direct transfer is sent to the normalized number. The keypad is hidden only in
        // single-pane layouts, where it covers the call screen.
        VoiceCallHandler.getInstance().directTransfer(activity.get(), contactEntry.normalizedNumber, contactEntry);
        if (!UICommons.isMultiPaneMode(activity.get()) && fragment != null && fragment.get() != null)
            fragment.get().hideVoiceCallKeypad();
    }

    public int getCurrentAction() {
        return currentAction;
    }

    public String getSearchText() {
        // Returns the field text as shown, formatting characters included. Requires
        // setKeypadEditView.
        return keypadEditView.get().getText().toString();
    }

    public ContactSearchEntry getSelectedContactSearchEntry() {
        return selectedContactSearchEntry;
    }

    public void notifyKeypadTextChanged() {
        Log.add(TAG, ": notifyKeypadTextChanged");

        // We need to replace characters a, b and c into 2, d, e and f into 3, ...
        String oldString = keypadEditView.get().getText().toString();
        int cursorPosition = keypadEditView.get().getSelectionStart();
        char[] chars = oldString.toLowerCase().toCharArray().clone();
        boolean needModification = false;

        for (int i = 0; i < chars.length; i++)
            if (chars[i] >= 'a' && chars[i] <= 'c') {
                needModification = true;
                chars[i] = '2';
            } else if (chars[i] >= 'd' && chars[i] <= 'f') {
                needModification = true;
                chars[i] = '3';
            } else if (chars[i] >= 'g' && chars[i] <= 'i') {
                needModification = true;
                chars[i] = '4';
            } else if (chars[i] >= 'j' && chars[i] <= 'l') {
                needModification = true;
                chars[i] = '5';
            } else if (chars[i] >= 'm' && chars[i] <= 'o') {
                needModification = true;
                chars[i] = '6';
            } else if (chars[i] >= 'p' && chars[i] <= 's') {
                needModification = true;
                chars[i] = '7';
            } else if (chars[i] >= 't' && chars[i] <= 'v') {
                needModification = true;
                chars[i] = '8';
            } else if (chars[i] >= 'w' && chars[i] <= 'z') {
                needModification = true;
                chars[i] = '9';
            }
        String newString = String.copyValueOf(chars);
        // Counts the removed characters that sat before the cursor, so the cursor can move back by
        // that amount.
        int cursorRemoved = 0;

        // Now we need to remove all characters not allowed
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];

            if (DISPLAYABLE_CHARS.indexOf(c) < 0) {
                char[] charToRemove = new char[1];

                needModification = true;
                charToRemove[0] = c;
                newString = newString.replace(String.copyValueOf(charToRemove), "");
                if (i < cursorPosition)
                    cursorRemoved++;
            }
        }
        // The field is written only when something changed, so text that is already clean keeps
        // its content and cursor as they are.
        if (needModification) {
            keypadEditView.get().setText(newString);
            keypadEditView.get().setSelection(cursorPosition - cursorRemoved);
        }
    }

    public void onKeypadPressed(Context context, char charClicked) {
        Log.add(TAG, ": onKeypadPressed: context=" + context + ", value=" + charClicked);
        // Requires setInputConnection as well. Edits go through the InputConnection, so they apply
        // at the cursor or replace the current selection.
        if (keypadEditView != null && keypadEditView.get() != null) {
            boolean checkForEmergency = false;

            selectedContactSearchEntry = null;
            if (charClicked == KEY_ERASE) {
                // With no selection, erase deletes the one character before the cursor. With a
                // selection, committing "" replaces the selection.
                if (TextUtils.isEmpty(inputConnection.get().getSelectedText(0)))
                    inputConnection.get().deleteSurroundingText(1, 0);
                else
                    inputConnection.get().commitText("", 1);
            } else if (charClicked == KEY_ERASE_ALL) {
                clearKeypadText();
            } else {
                inputConnection.get().commitText("" + charClicked, 1);
            }
            // Buttons are enabled for a global-format number or for a code starting with * or #.
            // The flag is passed on as isEnabled.
            String searchDigits = extractUsableKeys(keypadEditView.get().getText().toString());
            if (PhoneNumberUtils.isGlobalPhoneNumber(searchDigits) || searchDigits.startsWith("*") || searchDigits.startsWith("#"))
                checkForEmergency = true;
            setKeypadButtonsEnabled(checkForEmergency, searchDigits);
            // Drops the pending search, so a burst of keys typed within 300 ms of each other
            // triggers a single search for the last state.
            handlerFillContacts.removeCallbacksAndMessages(null);
            currentFillTask = new FillContactSearchListTask(context, handler, searchDigits);
            handlerFillContacts.postDelayed(currentFillTask, 300);
        }
    }

    public void onVoiceCallBtnClicked(Context context) {
        Log.add(TAG, ": onVoiceCallBtnClicked: context=" + context);
        // An empty field is prefilled with the last placed call's number instead of placing a
        // call. A second press then places the call.
        if (TextUtils.isEmpty(keypadEditView.get().getText())) {
            boolean checkForEmergency = false;

            selectedContactSearchEntry = null;
            // If the number is null, String.valueOf turns it into the text "null", whose letters
            // are all dropped, so the field is set to "".
            String lastDialedNumber = extractUsableKeys(String.valueOf(CallHistoryController.getInstance().getLastPlacedCallNumber()));
            keypadEditView.get().setText(NumberUtils.getFormattedNumber(lastDialedNumber, NumberUtils.FORMAT.US_VERIZON));
            keypadEditView.get().setSelection(keypadEditView.get().getText().length());
            if (PhoneNumberUtils.isGlobalPhoneNumber(lastDialedNumber) || lastDialedNumber.startsWith("*") || lastDialedNumber.startsWith("#"))
                checkForEmergency = true;
            setKeypadButtonsEnabled(checkForEmergency, lastDialedNumber);
            handlerFillContacts.removeCallbacksAndMessages(null);
            currentFillTask = new FillContactSearchListTask(context, handler, lastDialedNumber);
            // Posted with no delay, because this is a single programmatic change and not typing.
            handlerFillContacts.post(currentFillTask);
        } else {
            fragment.get().placeCall(false);
        }
    }

    public void refreshKeypadSearch(Context context, String searchedText, boolean sleepingTime) {
        Log.add(TAG, ": refreshKeypadSearch: context=" + context + ", searchText=" + searchedText);
        // sleepingTime selects the 300 ms typing delay. Without it, the search is queued at once,
        // and any pending search is cancelled either way.
        handlerFillContacts.removeCallbacksAndMessages(null);
        currentFillTask = new FillContactSearchListTask(context, handler, searchedText);
        if (sleepingTime)
            handlerFillContacts.postDelayed(currentFillTask, 300);
        else
            handlerFillContacts.post(currentFillTask);
    }

    /**
     * Held weakly so the controller does not keep views alive after the fragment's views are gone.
     * Every view can then read as null later.
     */
    public void setCallButtons(View videoCallButtonArea, View videoCallButton, View videoCallText, ImageView voiceCallButton, ImageView consultativeTransferButton, ImageView directTransferButton) {
        this.videoCallButtonArea = new WeakReference<>(videoCallButtonArea);
        this.videoCallButton = new WeakReference<>(videoCallButton);
        this.videoCallText = new WeakReference<>(videoCallText);
        this.voiceCallButton = new WeakReference<>(voiceCallButton);
        this.consultativeTransferButton = new WeakReference<>(consultativeTransferButton);
        this.directTransferButton = new WeakReference<>(directTransferButton);
    }

    public void setContactSearchEntry(ContactSearchEntry contactEntry) {
        Log.add(TAG, ": setContactSearchEntry: entry=" + contactEntry);
        selectedContactSearchEntry = contactEntry;

        // Called when a search result is picked. The field shows the entry's dialable characters
        // reformatted, with the cursor at the end.
        String usableKeys = extractUsableKeys(contactEntry.numberFormatted);

        fragment.get().setKeypadText(NumberUtils.getFormattedNumber(usableKeys, NumberUtils.FORMAT.US_VERIZON));
        keypadEditView.get().setSelection(keypadEditView.get().getText().length());
        setKeypadButtonsEnabled(PhoneNumberUtils.isGlobalPhoneNumber(contactEntry.normalizedNumber) || usableKeys.startsWith("*") || usableKeys.startsWith("#"), usableKeys);
        List<ContactSearchEntry> searchList = new ArrayList<>();
        searchList.add(contactEntry);
        // The list is narrowed to the picked entry alone. The refresh is posted to the handler
        // instead of being run inline.
        adapter.get().setContactSearchList(searchList);
        handler.post(() -> adapter.get().notifyDataSetChanged());
    }

    public void setCurrentAction(int currentAction) {
        this.currentAction = currentAction;
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = new WeakReference<>(inputConnection);
    }

    public void setKeypadButtonsEnabled(boolean isEnabled, String searchText) {
        Log.add(TAG, ": setTopBarButtonsEnabled: isEnabled=" + isEnabled + ", text=" + searchText);

        MMtelSession foregroundCall;
        boolean callInProgress = false;

        // Buttons are forced off while the foreground call is still initializing or dialing,
        // whatever the caller asked for.
        foregroundCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
        if (foregroundCall != null && (foregroundCall.getState() == CallState.STATE_INITIALIZING || foregroundCall.getState() == CallState.STATE_DIALING)) {
            callInProgress = true;
        }
        if (isEnabled && callInProgress)
            isEnabled = false;
        // The views may no longer exist, so only update them while all of them are still there.
        if (voiceCallButton == null || voiceCallButton.get() == null ||
                videoCallButton == null || videoCallButton.get() == null ||
                videoCallButtonArea == null || videoCallButtonArea.get() == null ||
                consultativeTransferButton == null || consultativeTransferButton.get() == null ||
                directTransferButton == null || directTransferButton.get() == null)
            return;

        // Video is re-evaluated only after all views are confirmed present. It depends on the
        // search text, not on isEnabled.
        checkVideoButtonStateChange(searchText);

        boolean emergencyCall = false;

        // Consultative transfer is also disabled once three or more lines are in use, but only
        // when the SDK is bound and ready. Direct transfer ignores the line count.
        if (VerizonSDK.isSdkBoundAndReady() && VerizonSDK.getInstance().getLineAppearanceManager().getNumberOfLineUsed() >= 3)
            emergencyCall = true;
        consultativeTransferButton.get().setEnabled(isEnabled && !emergencyCall);
        directTransferButton.get().setEnabled(isEnabled);
    }

    public void setKeypadEditView(EditText keypadEditView) {
        this.keypadEditView = new WeakReference<>(keypadEditView);
    }

    public void setKeypadSearchEntry(ContactListEntry contactEntry) {
        // Unlike setContactSearchEntry, this clears the selection and runs a full search right
        // away for the entry's digits. The enable test normalizes the formatted number first.
        Log.add(TAG, ": setContactSeardchEntry: entry=" + contactEntry);

        boolean checkForEmergency = false;

        selectedContactSearchEntry = null;

        String usableKeys = extractUsableKeys(contactEntry.numberFormatted);

        keypadEditView.get().setText(NumberUtils.getFormattedNumber(usableKeys, NumberUtils.FORMAT.US_VERIZON));
        keypadEditView.get().setSelection(keypadEditView.get().getText().length());
        if (PhoneNumberUtils.isGlobalPhoneNumber(NumberUtils.normalizeNumber(contactEntry.numberFormatted)) || usableKeys.startsWith("*") || usableKeys.startsWith("#"))
            checkForEmergency = true;
        setKeypadButtonsEnabled(checkForEmergency, usableKeys);
        handlerFillContacts.removeCallbacksAndMessages(null);
        currentFillTask = new FillContactSearchListTask(fragment.get().getContext(), handler, usableKeys);
        handlerFillContacts.post(currentFillTask);
    }

    public void setSearchContactAdapter(KeypadSearchContactAdapter adapter) {
        this.adapter = new WeakReference<>(adapter);
    }

    /**
     * Class used to manage frequent delete in the adapter when the user is writing on keypad, avoiding a constant frequency of changes in the dataset.
     * If the user type one character, a task will be put in the stack after 300 msecs and refresh the adapter dataset.
     * If the user type another character before, the previous task is deleted and another one will be put in the stack after 300 msecs.
     */
    private class FillContactSearchListTask implements Runnable {
        /**
         * search is the dialable text captured when the task was created. A task never sees later
         * edits; newer text means a new task.
         */
        private final String search;
        private Context context;
        /**
         * The outer controller's handler, used to deliver the result list to the adapter.
         */
        private Handler handler;

        public FillContactSearchListTask(Context context, Handler handler, String search) {
            this.context = context;
            this.handler = handler;
            this.search = search;
        }

        private ArrayList<ContactSearchEntry> getAllContactWithSearch(String search) {
            // Returns the contacts matching the search, possibly empty. If a conversion throws,
            // the exception is logged and the entries added before it are still returned.
            Log.add(TAG, ": getAllContactWithSearch: search=" + search);

            ArrayList<DBContactPhoneEntry> dbContactList;
            ContactsDBFacade dbHelper = new ContactsDBFacade(context);

            dbContactList = dbHelper.getCallableContactListWithSearch(search, true);

            ArrayList<ContactSearchEntry> contactSearchEntryList;

            contactSearchEntryList = new ArrayList<>();
            Log.add(TAG + ": getAllContactWithSearch: dbContactList.size() =", dbContactList.size());
            try {
                if (dbContactList.size() > 0) {
                    Pattern t9RegexSearchPattern = null;
                    // Turns a digit search into a T9 regex pattern, e.g. "2" becomes [abc].
                    String textRegExSearch = NumberUtils.getT9RegexSearch(search);

                    // An empty T9 expression leaves the pattern null, and null is passed to each
                    // conversion.
                    if (!TextUtils.isEmpty(textRegExSearch))
                        t9RegexSearchPattern = Pattern.compile(textRegExSearch);
                    for (DBContactPhoneEntry contactPhoneEntry : dbContactList) {
                        // Each database row is matched against the digits and the T9 pattern, and
                        // rows that return null are skipped.
                        ContactSearchEntry contactSearchEntry = contactPhoneEntry.toContactPhoneSearchEntry(search, t9RegexSearchPattern);

                        if (null != contactSearchEntry)
                            contactSearchEntryList.add(contactSearchEntry);
                    }
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            Log.add(TAG + ": getAllContactWithSearch contactSearchEntryList.size() =", contactSearchEntryList.size());
            return contactSearchEntryList;
        }

        @Override
        public void run() {
            Log.add(TAG + ": FillContactSearchListTask start");

            List<ContactSearchEntry> searchList = new ArrayList<>();

            if (!TextUtils.isEmpty(search)) {
                if (currentAction == 0) {
                    ContactSearchEntry searchEntry = new ContactSearchEntry();

                    searchEntry.isTopRow = true;
                    if (NumberUtils.isEmergencyCall(search))
                        searchEntry.isEmergency = true;
                    else if (search.equals("1"))
                        searchEntry.isVoiceMail = true;
                    searchEntry.displayName = search;
                    searchList.add(searchEntry);
                }

                ArrayList<ContactSearchEntry> searchContactList = getAllContactWithSearch(search);

                // Contact results are kept only if no newer task has been scheduled since this
                // one. A task that has been replaced still posts its top row.
                if (searchContactList != null && searchContactList.size() > 0)
                    if (this == currentFillTask) {
                        searchList.addAll(searchContactList);
                        // Clearing the field marks this search as delivered.
                        currentFillTask = null;
                        Log.add(TAG + ": FillContactSearchListTask: searchList.size()=", searchList.size());
                    } else
                        Log.add(TAG + ": FillContactSearchListTask: task not more valid");
            }
            // The adapter update goes through the handler, and it is skipped if the adapter has
            // been collected.
            handler.post(() -> {
                if (adapter != null && adapter.get() != null) {
                    adapter.get().setContactSearchList(searchList);
                    adapter.get().notifyDataSetChanged();
                }
            });
        }
    }
}
