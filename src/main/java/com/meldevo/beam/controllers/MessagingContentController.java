/*
 * Drives the message list of one conversation for a messaging content view. It keeps the
 * recipients keyed by normalized number, uses them to resolve or create the conversation, and
 * hands list changes to background tasks on a shared thread pool: loaded chunks, new messages,
 * status and media updates, deletions and call history. Each task receives this controller and the
 * adapter's live item list, and the on...Complete methods then notify the adapter of the affected
 * positions. The class also builds the click and long-press popup menus over a fading overlay and
 * acts on the chosen option by matching its label against string resources. The adapter, scroll
 * listener, recycler view, overlay, thread pool and receiver map are supplied through setters and
 * must be set before the methods that read them; clear() shuts the pool down and detaches the
 * thread listener.
 */
package com.meldevo.beam.controllers;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.meldevo.beam.R;
import com.meldevo.beam.adapters.MessageContentAdapter;
import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.beam.customlistener.MessageContentEndlessScrollListener;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.messaging.MessagingThreadPool;
import com.meldevo.beam.messaging.VmaCurrentThreadListener;
import com.meldevo.beam.messaging.helper.ReceiverEntryParser;
import com.meldevo.beam.messaging.task.AddChunkOfMessagesListTask;
import com.meldevo.beam.messaging.task.AddNewCallHistoryTask;
import com.meldevo.beam.messaging.task.AddNewMessageToListTask;
import com.meldevo.beam.messaging.task.DeleteMessageFromDatabaseTask;
import com.meldevo.beam.messaging.task.DeleteMessageFromUITask;
import com.meldevo.beam.messaging.task.UpdateMediaMessageTask;
import com.meldevo.beam.messaging.task.UpdateMessageTask;
import com.meldevo.beam.model.ForwardableMessage;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.models.VCardModel;
import com.meldevo.beam.task.message.BitmapWorkerTask;
import com.meldevo.beam.task.message.MessageBitmapWorkerTask;
import com.meldevo.beam.task.parent.BitmapWorkerParentTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.RecyclerViewTouchBlocker;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.ContactCardFragment;
import com.meldevo.beam.views.fragment.PreAddToContactFragment;
import com.meldevo.beam.views.view.MessagingContentView;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactImportEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.contacts.db.VCardHelper;
import oblafen.messaging.model.MediaType;
import oblafen.messaging.model.ReceiverEntry;
import oblafen.vma.VmaConversation;
import oblafen.vma.VmaMedia;
import oblafen.vma.VmaMessage;

import pl.droidsonroids.gif.GifImageView;

public class MessagingContentController {

    private static final String TAG = "MessagingContentController";
    /**
     * View driven by this controller; it supplies the listener, the hosting fragment, the bottom
     * bar, a context and the multi-delete state read by several methods below.
     */
    private MessagingContentView messagingContentView;
    /**
     * Cached bitmaps no larger than 150 by 150 pixels are shown FIT_CENTER instead of CENTER_CROP
     * in setMessageImage. A 120x140 bitmap is therefore fitted, while 120x400 is cropped because
     * its height is over the limit.
     */
    public static final int MIN_MESSAGE_BITMAP_HEIGHT = 150;
    public static final int MIN_MESSAGE_BITMAP_WIDTH = 150;

    /**
     * True once a chunk of messages has been added to the list
     */
    private boolean isFirstLoadMessagesDone = false;
    /**
     * Recipients keyed by normalized number, so the same number can appear only once and a later
     * put replaces the earlier entry. A size of one means a one-to-one chat and more than one
     * means a group. Senders are looked up by the message's from field. The map stays null until
     * setReceiverEntryList is called.
     */
    private SortedMap<String, ReceiverEntry> receiverEntryList;
    /**
     * Conversation found or created by initConversation, or set directly. Its threadId drives
     * chunk loading and whole-conversation deletion, and getCurrentConversationThreadId reports -1
     * while it is null.
     */
    private VmaConversation currentConversation;
    /**
     * Created once in initConversation, registered with the messaging manager there, and
     * unregistered and nulled in clear().
     */
    private VmaCurrentThreadListener vmaCurrentThreadListener;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean isShowingTimestamps = false;
    /**
     * Built in the constructor with the no-argument Handler, so it posts to the Looper of the
     * thread that created the controller. It runs the delayed popups, the timestamp hiding and the
     * vCard card display, and it is also given to some tasks.
     */
    private Handler handler;
    private Runnable hideTimestampsRunnable;
    /**
     * Call row picked from the delete-call option while the question dialog is open; it is
     * consumed by onCallHistoryDeleteConfirmed and reset by either answer.
     */
    private MessageListItem callHistoryEntryToDelete;
    /**
     * Null until initContactDBFacade runs; importVCard and the uncached-avatar path of
     * setMessageAvatar both read it.
     */
    private ContactsDBFacade contactsDBFacade;
    private MessageContentAdapter messageContentAdapter;
    private MessageContentEndlessScrollListener messageContentEndlessScrollListener;
    private MessagingThreadPool threadPool;
    /**
     * Package-visible so code in the same package can reach the list the popups block and anchor
     * to.
     */
    RecyclerView messageContentRecyclerView;
    /**
     * Overlay that dims the list; the touched row's view is copied onto it while a popup is open.
     */
    RelativeLayout messageContentOverlayFadeView;


    /**
     * Imports a vCard that is already parsed and cached under the URI's path; a cache miss returns
     * silently. On success the first new contact's card opens after a short delay; if nothing was
     * copied a toast reports the failure.
     */
    public void importVCard(Uri vcardUri) {
        VCardModel vCardModel = MessagingCache.getInstance().getVCard(vcardUri.getPath());
        if (vCardModel == null) {
            return;
        }

        // Converts the cached model into import entries, then copies them into the custom contacts
        // database, which returns the new row ids.
        ArrayList<ContactImportEntry> contacts = VCardHelper.populateContactImportEntry(vCardModel);
        final List<Integer> rowIds = contactsDBFacade.copyContactImportEntryListToCustomDB(contacts);

        if (!rowIds.isEmpty()) {
            // Posted through the handler with a 300 ms delay, so the card fragment is shown on the
            // handler's thread and not inside this call.
            handler.postDelayed(
                    () -> {
                        // Only the first imported contact is shown, even when the vCard held
                        // several; for ids [7, 8] the card for row 7 opens.
                        int rowId = rowIds.get(0);
                        ContactCardEntry entry = contactsDBFacade.getContactCardEntry(rowId, true);
                        HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), ContactCardFragment.getBundle(entry.getRootEntry()),
                                true);
                    },
                    300);
        } else {
            Toast.makeText(VerizonSDK.getInstance().getApplicationContext(), VerizonSDK.getInstance().getApplicationContext().getText(R.string.import_contact_failed),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Only the handler and the view are set here; everything else arrives later through setters
     * and init methods.
     */
    public MessagingContentController(MessagingContentView messagingContentView) {
        handler = new Handler();
        this.messagingContentView = messagingContentView;
    }


    /**
     * Puts the text on the system clipboard as a plain-text clip with an empty label and confirms
     * with a toast. Without an application context it does nothing.
     */
    private void copyToClipboard(final String textToCopy) {
        if (VerizonSDK.getInstance().getApplicationContext() == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) VerizonSDK.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", textToCopy);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(VerizonSDK.getInstance().getApplicationContext(), VerizonSDK.getInstance().getApplicationContext().getText(R.string.message_clipboard_toast_text),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Long-press entry point: call rows pass their normalized number, other rows pass null, and
     * isLongClick is always true.
     */
    private void popupWindowHandler(final View view, final MessageListItem messageListItem, final int touchEventGlobalX, final View inflaterChildView) {
        String phoneNumber = null;
        if (messageListItem.callItem != null) {
            phoneNumber = messageListItem.callItem.normalizedNumber;
        }
        popupWindowHandler(view, messageListItem, touchEventGlobalX, inflaterChildView, true, phoneNumber);
    }

    /**
     * Builds and shows one options popup for a row. It blocks list touches, copies the row onto
     * the faded overlay, sizes and fills the popup, places it and its arrow once layout is
     * measured, undoes the overlay on dismiss and dispatches the clicked option. isLongClick
     * chooses between the long-press menus and the phone-number click menu.
     */
    private void popupWindowHandler(final View anchorView, final MessageListItem messageListItem, final int touchEventGlobalX, final View inflaterChildView,
                                    boolean isLongClick, String phoneNumber) {
        Log.add(TAG, ": popupWindowHandler: touchEventGlobalX=" + touchEventGlobalX + " isLongClick=" + isLongClick + " phoneNumber=" + phoneNumber);

        // Add a touch block on the messages recycler view to not allow click or scrolling into it
        // With other words it will block all touch event into the recycler view
        final RecyclerViewTouchBlocker blocker = new RecyclerViewTouchBlocker();
        // Removed again when the fade-out animation starts on dismiss; until then the list cannot
        // be scrolled or tapped under the popup.
        messageContentRecyclerView.addOnItemTouchListener(blocker);

        // The bubble inside the copied row is the popup's anchor, and its screen X decides the
        // horizontal placement.
        final RelativeLayout messageBubbleLayout = inflaterChildView.findViewById(R.id.message_bubble_layout);

        // Show the touched item on the overlay at the anchor's position
        inflaterChildView.setY(anchorView.getY());
        // The copied row is placed at the anchor's Y so it sits exactly over the original row
        // while the rest of the overlay dims the list.
        messageContentOverlayFadeView.addView(inflaterChildView);
        int heightPopup;
        // Image, video and audio rows get an extra save option, which affects both the popup
        // height and the chosen menu.
        boolean isMediaMessageRow =
                messageListItem.rowType == MessageListItem.ROW_TYPE.IMAGE
                        || messageListItem.rowType == MessageListItem.ROW_TYPE.VIDEO
                        || messageListItem.rowType == MessageListItem.ROW_TYPE.AUDIO;
        if (isLongClick) {
            // Each menu row is 45 dp: media rows allow for 5 rows (225 dp) and other long-press
            // menus for 4 (180 dp). The click popup is a fixed 135 dp. The dp values are converted
            // to pixels for setHeight.
            heightPopup = UICommons.convertToPX(VerizonSDK.getInstance().getApplicationContext(), 45 * (isMediaMessageRow ? 5 : 4));
        } else {
            heightPopup = UICommons.convertToPX(VerizonSDK.getInstance().getApplicationContext(), 135);
        }
        int widthPopup;
        if (isLongClick) {
            // Widths come from dimension resources, rounded to whole pixels, and are also used
            // below to place the popup relative to the touch.
            widthPopup = Math.round(VerizonSDK.getInstance().getApplicationContext().getResources().getDimension(R.dimen.message_long_pressed_popup_w));
        } else {
            widthPopup = Math.round(VerizonSDK.getInstance().getApplicationContext().getResources().getDimension(R.dimen.message_click_popup_w));
        }

        messageContentOverlayFadeView.setVisibility(View.VISIBLE);
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(300);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        // The overlay is made visible before its 300 ms decelerating fade-in so the animation is
        // seen.
        messageContentOverlayFadeView.startAnimation(fadeInAnimation);

        // Inflate the popup layout
        LayoutInflater layoutInflater = (LayoutInflater) VerizonSDK.getInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup size comes only from the explicit setWidth and
        // setHeight calls.
        final View popupView = layoutInflater.inflate(R.layout.aa_message_popup, null);
        final ListView popupListView = popupView.findViewById(R.id.message_popup_list);
        final ImageView arrownImageView = popupView.findViewById(R.id.message_popup_arrow);
        // Creating the PopupWindow
        final PopupWindow popupWindow = new PopupWindow(VerizonSDK.getInstance().getApplicationContext());
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup or the back key dismiss it, which runs the fade-out listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(widthPopup);
        popupWindow.setHeight((heightPopup));

        // Setting the choices inside the popup window
        popupWindow.setContentView(popupView);
        ArrayAdapter<String> adapter;
        // Long-press menu choice: call rows get the call menu, media rows get a save-media menu
        // whose variant depends on whether the body is empty, and everything else gets the plain
        // text menu. Media rows must have a non-null messageItem and body, since body.isEmpty() is
        // called directly.
        if (isLongClick) {
            String[] entries;

            // Case which will be call itemList entry
            if (messageListItem.callItem != null) {
                entries = VerizonSDK.getInstance().getApplicationContext().getResources().getStringArray(R.array.message_long_click_call);
            }

            // Media attachment, with or without a body
            else {
                if (isMediaMessageRow) {
                    if (messageListItem.messageItem.body.isEmpty()) {
                        entries = VerizonSDK.getInstance().getApplicationContext().getResources().getStringArray(R.array.message_long_click_save_media_empty_body);
                    } else {
                        entries = VerizonSDK.getInstance().getApplicationContext().getResources().getStringArray(R.array.message_long_click_save_media);
                    }
                }

                // Last option is to show a simple text message
                else {
                    entries = VerizonSDK.getInstance().getApplicationContext().getResources().getStringArray(R.array.message_long_click);
                }
            }

            adapter = new ArrayAdapter(VerizonSDK.getInstance().getApplicationContext(), R.layout.aa_message_content_long_click_item, entries);
            popupListView.setAdapter(adapter);
        } else {

            // The click popup gets its phone menu only when a number was tapped; with a null or
            // empty number no adapter is set.
            if (!TextUtils.isEmpty(phoneNumber)) {
                String entries[] = VerizonSDK.getInstance().getApplicationContext().getResources().getStringArray(R.array.message_click_phone);

                adapter = new ArrayAdapter(VerizonSDK.getInstance().getApplicationContext(), R.layout.aa_message_content_click_item, entries);
                popupListView.setAdapter(adapter);
            }
        }

        // Waits for the first layout pass in which the copied row has a height, so that the
        // bubble's screen position is valid. It then shows the popup once and removes itself,
        // which keeps later layouts from opening it again.
        inflaterChildView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //check for tracking layout view measure
                if (inflaterChildView.getMeasuredHeight() > 0) {

                    //show the popup window
                    int[] location = new int[2];
                    messageBubbleLayout.getLocationOnScreen(location);
                    int messageBubblePositionX = location[0];
                    // Placement by touch X. Take a bubble at x=40 and a popup 200 px wide. A
                    // left-side row touched at 300 (over 240) is offset by the bubble width minus
                    // 100. A right-side row touched at 260 (240 or more) is offset by 260 - 100 =
                    // 160. In any other case the popup drops from the bubble's left edge.
                    if (messageListItem.isLeftLayout && touchEventGlobalX > messageBubblePositionX + widthPopup) {
                        popupWindow.showAsDropDown(messageBubbleLayout, messageBubbleLayout.getWidth() - widthPopup / 2, 0);
                    } else if (!messageListItem.isLeftLayout && touchEventGlobalX >= messageBubblePositionX + widthPopup)
                        popupWindow.showAsDropDown(messageBubbleLayout, touchEventGlobalX - widthPopup / 2, 0);
                    else
                        popupWindow.showAsDropDown(messageBubbleLayout);

                    // When the system had to show the popup above the bubble, the arrow moves to
                    // the bottom and points down, and the list is re-anchored above the arrow
                    // instead of below it.
                    if (popupWindow.isAboveAnchor()) {
                        RelativeLayout.LayoutParams imageViewRlp = (RelativeLayout.LayoutParams) arrownImageView.getLayoutParams();
                        imageViewRlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        arrownImageView.setImageResource(R.drawable.aa_frame_overflow_menu_arrow_down);
                        RelativeLayout.LayoutParams listRlp = (RelativeLayout.LayoutParams) popupListView.getLayoutParams();
                        listRlp.removeRule(RelativeLayout.BELOW);
                        listRlp.addRule(RelativeLayout.ABOVE, R.id.message_popup_arrow);
                    }

                    //remove listener
                    inflaterChildView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });


        // Once the popup content has been measured, the arrow is centred under the touch: with a
        // touch at 300, the popup at x=180 and an arrow 24 px wide, the arrow is set to 300 - 180
        // - 12 = 108. The listener then removes itself.
        popupWindow.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //check for tracking layout view measure
                        if (popupWindow.getContentView().getMeasuredHeight() > 0) {
                            //adjust arrow to point to the touch position
                            int[] location = new int[2];
                            popupWindow.getContentView().getLocationOnScreen(location);
                            int popupPositionX = location[0];
                            arrownImageView.setX(touchEventGlobalX - popupPositionX - arrownImageView.getWidth() / 2);

                            //remove listener
                            popupWindow.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        // Fade out the overlay when the popup is dismissed
        popupWindow.setOnDismissListener(() -> {
            // Dismissal fades the overlay out over 300 ms. List touches come back as soon as the
            // fade starts, and the copied row is removed and the overlay hidden only when the fade
            // ends.
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(300);
            fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Remove the touch blocker we had added on the the recycler view
                    messageContentRecyclerView.removeOnItemTouchListener(blocker);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    messageContentOverlayFadeView.removeView(inflaterChildView);
                    messageContentOverlayFadeView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            messageContentOverlayFadeView.startAnimation(fadeOutAnimation);
        });

        // The popup is dismissed first, which starts the fade-out; the tapped row's text is then
        // compared with localized option strings. The labels in the menu arrays must therefore
        // match these strings exactly, and an unmatched label does nothing.
        popupListView.setOnItemClickListener((parent, view, position, id) -> {
            popupWindow.dismiss();

            final String optionClicked = ((TextView) view).getText().toString();

            final String copyString = view.getContext().getString(R.string.message_option_copy);
            final String forwardString = view.getContext().getString(R.string.message_option_forward);
            final String infoString = view.getContext().getString(R.string.message_option_info);
            final String deleteString = view.getContext().getString(R.string.message_option_delete);
            final String saveString = view.getContext().getString(R.string.message_option_save);
            final String addString = view.getContext().getString(R.string.message_option_add);
            final String callString = view.getContext().getString(R.string.message_option_call);
            final String deleteCallString = view.getContext().getString(R.string.message_option_delete_call);

            // Detect which option was clicked
            if (TextUtils.equals(optionClicked, copyString)) {
                // Copies the message body only; attachments are not placed on the clipboard.
                copyToClipboard(messageListItem.messageItem.body);
            } else if (TextUtils.equals(optionClicked, forwardString)) {
                Log.add("MessagingContentController: forward message");
                // Wraps the message in a forwardable form and passes it to the view's listener
                // through forwardMessage.
                final ForwardableMessage forwardableMessage = ForwardableMessage.generateForwardableMessage(messageListItem.messageItem);
                forwardMessage(forwardableMessage);
            } else if (TextUtils.equals(optionClicked, infoString)) {
                // The info dialog needs the recipients, so without a receiver map the option does
                // nothing. The map values are passed as a list in key order.
                if (receiverEntryList == null) {
                    return;
                }
                final ArrayList<ReceiverEntry> receiverArrayList = new ArrayList<>(receiverEntryList.values());
                final Bundle messageInfoBundle = VerizonDialogFragment.getMessageInfoBundle(messageListItem, receiverArrayList, false, VerizonSDK.getInstance().getApplicationContext());

                VerizonDialogFragmentManager.show(messageInfoBundle);
            }
            //Delete given messageItem
            else if (TextUtils.equals(optionClicked, deleteString)) {
                // A single-message delete uses the same database path as multi-delete, with a
                // one-element id list.
                VmaMessage messageItem = messageListItem.messageItem;

                List<Long> list = new ArrayList<>();
                list.add(messageItem.rowId);
                deleteMessagesFromDB(list);

            }
            //Save media locally into the device
            else if (TextUtils.equals(optionClicked, saveString)) {
                // Media is picked in the order image, video, audio, and the first one present
                // wins. A message with none of the three saves nothing.
                VmaMedia vmaMedia = null;
                if (messageListItem.messageItem.hasMedia(MediaType.IMAGE)) {
                    vmaMedia = messageListItem.messageItem.getMedia(MediaType.IMAGE);
                } else if (messageListItem.messageItem.hasMedia(MediaType.VIDEO)) {
                    vmaMedia = messageListItem.messageItem.getMedia(MediaType.VIDEO);
                } else if (messageListItem.messageItem.hasMedia(MediaType.AUDIO)) {
                    vmaMedia = messageListItem.messageItem.getMedia(MediaType.AUDIO);
                } else {
                    return;
                }
                saveMediaLocally(vmaMedia.uri, vmaMedia.filename);
            } else if (TextUtils.equals(optionClicked, addString)) {
                // Add-to-contact: with the enhanced dialer the system insert-or-edit contact
                // screen opens with the raw number; otherwise the in-app pre-add screen gets the
                // raw, formatted and normalized forms.
                String normalizeNumber = NumberUtils.normalizeNumber(phoneNumber);
                String formattedPhoneNumber = NumberUtils.getFormattedPhoneNumberForUx(phoneNumber);
                if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                    messagingContentView.getFragment().startActivity(intent);
                } else {
                    final Bundle createBundle = PreAddToContactFragment.getCreateBundle(phoneNumber, formattedPhoneNumber, normalizeNumber);
                    HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(), createBundle, true);
                }
            } else if (TextUtils.equals(optionClicked, callString)) {
                // Builds a phone entry from the tapped number in its raw, normalized and
                // display-formatted forms and starts a voice call with it.
                ContactPhoneEntry phoneEntry = new ContactPhoneEntry();
                phoneEntry.numberNotFormatted = phoneNumber;
                phoneEntry.normalizedNumber = NumberUtils.normalizeNumber(phoneNumber);
                phoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(phoneNumber);
                CallHelper.createNewVoiceCall(VerizonSDK.getInstance().getApplicationContext(), phoneEntry);
            } else if (TextUtils.equals(optionClicked, deleteCallString)) {
                // The call row is only remembered here and a yes/no dialog is shown; deletion
                // happens in onCallHistoryDeleteConfirmed, and cancel clears the field.
                callHistoryEntryToDelete = messageListItem;
                final Bundle callHistoryDeleteBundle = VerizonDialogFragment.getQuestionDialogBundle(
                        VerizonSDK.getInstance().getApplicationContext().getString(R.string.messaging_call_entry_delete_title),
                        VerizonSDK.getInstance().getApplicationContext().getString(R.string.messaging_call_entry_delete_description));
                VerizonDialogFragmentManager.show(callHistoryDeleteBundle);
            }
        });
    }

    /**
     * Shows the empty view only for a non-null, empty item list. A null list hides it, and with no
     * adapter neither view state changes.
     */
    private void refreshMessageContentEmptyViewVisibility() {
        if (messageContentAdapter != null) {
            ArrayList<MessageListItem> messageListItems = messageContentAdapter.getMessageListItems();
            if (messageListItems != null && messageListItems.isEmpty()) {
                messagingContentView.showMessageContentEmptyView();
            } else {
                messagingContentView.hideMessageContentEmptyView();
            }
        }
    }

    /**
     * Sets the timestamp flags and fade animation on every row except headers, rows with a hidden
     * indicator and rows already showing a status, and notifies each changed position. The counter
     * advances for every row, headers included, so it always matches the adapter position.
     */
    private void setMessageTimestampsVisibility(final boolean visible) {
        if (messageContentAdapter == null) {
            return;
        }

        final ArrayList<MessageListItem> messageListItems = messageContentAdapter.getMessageListItems();
        int i = 0;
        for (final MessageListItem messageListItem : messageListItems) {
            if (messageListItem.rowType != MessageListItem.ROW_TYPE.HEADER) {
                // No timestamp manipulation for indicator hidden messages and message status
                if (!messageListItem.isIndicatorHidden && !messageListItem.showMessageStatus) {
                    messageListItem.showMessageTimestamp = visible;
                    messageListItem.showCallTimestamp = visible;
                    messageListItem.changeAnimationType = visible ? MessageListItem.ANIM_TYPE.TIMESTAMP_FADE_IN : MessageListItem.ANIM_TYPE.TIMESTAMP_FADE_OUT;
                    messageContentAdapter.notifyItemChanged(i);
                }
            }
            i++;
        }
    }


    /**
     * Queues a task that merges a loaded chunk into the adapter's live list, passing the handler.
     * Any exception while building or queuing the task is logged and the chunk is dropped.
     */
    public void addMessageList(List<VmaMessage> vmaMessages) {
        try {
            Log.addLog(TAG, ": addMessageList: messageItems.size()=", vmaMessages.size());

            ArrayList<MessageListItem> messageListItems = messageContentAdapter.getMessageListItems();
            AddChunkOfMessagesListTask task = new AddChunkOfMessagesListTask(this, messageListItems, vmaMessages, handler);
            threadPool.execute(task);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

    }

    /**
     * Queues a task that adds call history to the live list; without an adapter nothing is queued.
     */
    public void addNewCallHistory() {
        try {
            Log.addLog(TAG, ": addNewCallHistory");
            if (messageContentAdapter == null || messageContentAdapter == null) {
                return;
            }

            ArrayList<MessageListItem> messageListItems = messageContentAdapter.getMessageListItems();
            AddNewCallHistoryTask task = new AddNewCallHistoryTask(this, messageListItems);
            threadPool.execute(task);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }


    /**
     * Queues a task that adds one incoming or sent message to the live list; errors are logged and
     * the message is not added.
     */
    public void addNewMessagesInList(VmaMessage newMessage) {

        try {
            Log.addLog(TAG, ": addNewMessagesInList: newMessage=", newMessage);
            ArrayList<MessageListItem> messageListItems = messageContentAdapter.getMessageListItems();
            AddNewMessageToListTask task = new AddNewMessageToListTask(this, messageListItems, newMessage);
            threadPool.execute(task);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

    }

    /**
     * Replaces any entry with the same normalized number. The map must already be set, since it is
     * used directly.
     */
    public void addReceiverEntry(final ReceiverEntry receiverEntry) {
        receiverEntryList.put(receiverEntry.normalizedNumber, receiverEntry);
    }

    /**
     * Teardown: empties every messaging cache, unregisters and drops the thread listener, then
     * stops the pool with shutdownNow. A later initConversation creates a fresh listener, but the
     * pool itself must be replaced through setThreadPool before tasks can run again.
     */
    public void clear() {
        Log.add(TAG, ": clear");
        MessagingCache.getInstance().clearAllCaches();
        VerizonSDK.getInstance().getVmaMessagingManager().removeMessageListener(vmaCurrentThreadListener);
        vmaCurrentThreadListener = null;
        if (threadPool != null) {
            threadPool.shutdownNow();
        }
    }
    /**
     * Drops only queued tasks and leaves the pool itself running, unlike clear().
     */
    public void clearThreadPool() {
        Log.add(TAG, ": clearThreadPool");
        if (threadPool != null) {
            threadPool.clearQueue();
        }
    }

    /**
     * Queues removal of call rows from the list; the final true marks the ids as call-history row
     * ids, not message ids.
     */
    public void deleteCallsFromList(List<Long> rowIdsToDelete) {
        try {
            Log.addLog(TAG, ": deleteCallsFromList: rowIds=", rowIdsToDelete);

            if (messageContentAdapter == null || messageContentAdapter == null) {
                return;
            }

            ArrayList<MessageListItem> messageListItems = messageContentAdapter.getMessageListItems();
            DeleteMessageFromUITask task = new DeleteMessageFromUITask(this, messageListItems, rowIdsToDelete, true);
            threadPool.execute(task);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Only the pool is needed here, not the adapter. An empty id list is still queued.
     */
    public void deleteMessagesFromDB(final List<Long> messageIds) {
        try {
            Log.addLog(TAG, ": deleteMessagesFromDB");
            DeleteMessageFromDatabaseTask task = new DeleteMessageFromDatabaseTask(this, messageIds);
            threadPool.execute(task);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Same as deleteCallsFromList, but the flag false marks the ids as message row ids.
     */
    public void deleteMessagesFromList(List<Long> rowIdsToDelete) {
        try {
            Log.addLog(TAG, ": deleteMessagesFromList: rowIds=", rowIdsToDelete);

            if (messageContentAdapter == null || messageContentAdapter == null) {
                return;
            }

            ArrayList<MessageListItem> messageListItems = messageContentAdapter.getMessageListItems();
            DeleteMessageFromUITask task = new DeleteMessageFromUITask(this, messageListItems, rowIdsToDelete, false);
            threadPool.execute(task);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Runs the confirmed multi-delete in one of two modes. With the multi-delete checkbox
     * unchecked, the selected non-header rows are deleted by message row id, so each selected row
     * must carry a messageItem. With it checked, the whole conversation is deleted by thread id.
     */
    public void deleteSelectedMessageItems() {
        boolean isEmpty = false;
        // Delete messages
        if (!messagingContentView.isMultiDeleteCheckBoxChecked()) {
            List<Long> listIds = new ArrayList<>();
            List<MessageListItem> listLeftMessages = new ArrayList<>();
            for (MessageListItem item : messageContentAdapter.getMessageListItems()) {
                if (item == null)
                    continue;

                if (item.rowType != MessageListItem.ROW_TYPE.HEADER) {
                    if (item.isSelected) {
                        // Example: five rows, one header, two selected: two ids are deleted, two
                        // rows remain, so isEmpty is false.
                        listIds.add(item.messageItem.rowId);
                    } else {
                        listLeftMessages.add(item);
                    }
                }
            }

            deleteMessagesFromDB(listIds);

            isEmpty = listLeftMessages.isEmpty();

        }
        // Delete conversation
        else {
            // A -1 thread id means no conversation is loaded; it is logged and the screen stays
            // open.
            long threadId = getCurrentConversationThreadId();
            if (threadId > -1) {
                VerizonSDK.getInstance().getVmaMessagingManager().deleteConversation(threadId);
                //No message to display
                isEmpty = true;
            } else {
                Log.w(TAG, ": deleteSelectedMessageItems: could not delete conversation with threadId=" + threadId);
                isEmpty = false;
            }
        }

        // When nothing is left, the messaging fragment is hidden; otherwise only multi-delete mode
        // is toggled off and the list remains.
        if (isEmpty) {
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), false);
        } else {
            messagingContentView.toggleMultiDeleteMessages();
        }
    }

    /**
     * Call and header rows are skipped because they are never selectable; a full refresh redraws
     * every checkbox.
     */
    public void deselectAllMessages() {
        // Deselect all messages
        for (MessageListItem item : messageContentAdapter.getMessageListItems()) {
            if (item.rowType != MessageListItem.ROW_TYPE.CALL && item.rowType != MessageListItem.ROW_TYPE.HEADER)
                item.isSelected = false;
        }

        messageContentAdapter.notifyDataSetChanged();
    }

    /**
     * Ignored when the message is null or the view has no listener.
     */
    public void forwardMessage(final ForwardableMessage forwardMessage) {
        Log.add("MessagingContentController: forwardMessage: forwardMessage=", forwardMessage);
        if (forwardMessage != null && messagingContentView.getListener() != null) {
            messagingContentView.getListener().onMessageForward(forwardMessage);
        }
    }

    public VmaConversation getCurrentConversation() {
        return currentConversation;
    }

    /**
     * -1 is the sentinel for no conversation; callers such as deleteSelectedMessageItems check for
     * a value above -1.
     */
    public long getCurrentConversationThreadId() {
        if (currentConversation != null) {
            Log.add(TAG, ": getCurrentConversationThreadId: currentConversation.threadId=", currentConversation.threadId);
            return currentConversation.threadId;
        }

        Log.add(TAG, ": getCurrentConversationThreadId: no current conversation, return -1");
        return -1;
    }

    public Handler getHandler() {
        return handler;
    }

    public MessageContentAdapter getMessageContentAdapter() {
        return messageContentAdapter;
    }

    public MessageContentEndlessScrollListener getMessageContentEndlessScrollListener() {
        return messageContentEndlessScrollListener;
    }

    /**
     * Returns a new list of the recipients in ascending key order (the SortedMap's value order),
     * or null when no map has been set.
     */
    public ArrayList<ReceiverEntry> getReceiverEntryList() {
        if (receiverEntryList != null) {
            return new ArrayList<>(receiverEntryList.values());
        }
        return null;
    }

    /**
     * Must be called before importVCard or setMessageAvatar, which use the facade without checking
     * it.
     */
    public void initContactDBFacade() {
        Log.add(TAG, ": initContactDBFacade");

        // Create new instance of ContactsDBFacade
        contactsDBFacade = new ContactsDBFacade(VerizonSDK.getInstance().getApplicationContext());
    }

    /**
     * Resolves the conversation from the current recipients and starts listening to it. With
     * recipients, the conversation is fetched or created from their normalized numbers, its
     * new-message notification is cleared and the thread listener is registered. With none, the
     * conversation is reset to null. Loading is reported finished here only in the failure and
     * no-recipient paths; on success it ends in onAddMessagesComplete.
     */
    public void initConversation() {
        Log.addLog(TAG, ": initConversation");


        if (vmaCurrentThreadListener == null) {
            vmaCurrentThreadListener = new VmaCurrentThreadListener(this);
        }

        if (receiverEntryList != null && !receiverEntryList.isEmpty()) {
            // The numbers are taken in the map's sorted key order.
            final ArrayList<String> recipientNumbers = new ArrayList<>();

            for (ReceiverEntry receiverEntry : receiverEntryList.values()) {
                recipientNumbers.add(receiverEntry.normalizedNumber);
            }
            try {
                Log.add(TAG, ": initConversation: recipientNumbers=", recipientNumbers);
                // A failure is only logged. currentConversation then keeps its earlier value,
                // which can be null; in that case loading is reported as finished and nothing more
                // is done.
                currentConversation = VerizonSDK.getInstance().getVmaMessagingManager().getOrCreateConversation(recipientNumbers);
            }
            catch (Throwable throwable)
            {
                Log.printStackTrace(throwable);
            }


            if (currentConversation == null) {
                if (messagingContentView.getListener() != null) {
                    messagingContentView.getListener().onLoadingStateChanged(false);
                }
                return;
            }

            // Clears the new-message notification for this thread, since its messages are now on
            // screen, before listening for further changes.
            VerizonSDK.getInstance().getNotificationManager().clearNewMessagesNotification(VerizonSDK.getInstance().getApplicationContext(), currentConversation.threadId);
            VerizonSDK.getInstance().getVmaMessagingManager().addMessageListener(vmaCurrentThreadListener);

        } else {
            // Without recipients there is nothing to load, so the conversation is cleared and the
            // loading state ends immediately.
            currentConversation = null;
            if (messagingContentView.getListener() != null) {
                messagingContentView.getListener().onLoadingStateChanged(false);
            }
        }
    }


    /**
     * True only for exactly one recipient; an unset map counts as neither one-to-one nor group.
     */
    public boolean is1to1Messaging() {
        return receiverEntryList != null && receiverEntryList.size() == 1;
    }

    public boolean isFirstLoadMessagesDone() {
        return isFirstLoadMessagesDone;
    }

    /**
     * True for two or more recipients.
     */
    public boolean isGroupMessaging() {
        return receiverEntryList != null && !receiverEntryList.isEmpty() && receiverEntryList.size() > 1;
    }

    public boolean isMultiDeleteMessageVisible() {
        return messagingContentView.isMultiDeleteMessageVisible();
    }

    public boolean isMultiDeleteMode() {
        return messagingContentView.getMessageContentMode() == MessagingContentView.MESSAGE_CONTENT_MODE.MULTIDELETE_MODE;
    }

    public boolean isMultiDeleteRootContainerVisible() {
        return messagingContentView.isMultiDeleteRootContainerVisible();
    }

    /**
     * Check if the given destination number match with one of the other
     * receiver number.
     *
     * @param normalizedDestinationNumber The destination number to check, normalized.
     * @return True if the number match with one of the other receiver
     * number false otherwise.
     */
    public boolean isSameReceiver(final String normalizedDestinationNumber) {
        // The lookup is an exact key match, so the argument must be normalized the same way as the
        // map's keys.
        return receiverEntryList != null && receiverEntryList.size() > 0 && receiverEntryList.get(normalizedDestinationNumber) != null;
    }

    /**
     * Requests an older chunk of up to limit messages. The list is kept oldest first, since chunks
     * are inserted at position 0, so the timestamp of item 0 is the point to load back from. An
     * empty list uses the current time. currentConversation and the adapter must both be set.
     */
    public void loadMessagesFromTimestamp(int limit) {
        Log.addLog(TAG, ": loadMessagesFromTimestamp: limit=", limit);

        ArrayList<MessageListItem> messageListItems = messageContentAdapter.getMessageListItems();
        long currentTimestamp = System.currentTimeMillis();
        Log.addLog(TAG, ": loadMessagesFromTimestamp: currentTimestamp=", currentTimestamp);
        long timeStamp = messageListItems != null && messageListItems.size() > 0 ? messageListItems.get(0).timestamp : currentTimestamp;
        Log.addLog(TAG, ": loadMessagesFromTimestamp: timeStamp to load from=", timeStamp);
        VerizonSDK.getInstance().getVmaMessagingManager().loadChunkOfMessagesByTimestamp(currentConversation.threadId, timeStamp, limit);
    }

    /**
     * Older chunks are prepended, so the new rows occupy positions 0 to itemToNotify - 1; for 20
     * rows, positions 0 to 19 are inserted. The loading state always ends, even when the adapter
     * or list view is gone.
     */
    public void onAddMessagesComplete(int itemToNotify) {
        Log.addLog(TAG, ": onAddMessagesComplete: itemToNotify=", itemToNotify);
        if (messageContentAdapter != null && messageContentRecyclerView != null) {
            // Notify the adapter of the new item
            if (itemToNotify > 0) {
                messageContentAdapter.notifyItemRangeInserted(0, itemToNotify);
            }

            refreshMessageContentEmptyViewVisibility();
            // Set only when the adapter and list view exist.
            isFirstLoadMessagesDone = true;
        }
        if (messagingContentView.getListener() != null) {
            messagingContentView.getListener().onLoadingStateChanged(false);
        }

        Log.addLog(TAG, ": onAddChunkMessagesComplete: DONE");
    }

    /**
     * size is the list length after the addition and updatedSize the number added, so for 12 and 2
     * positions 10 to 11 are inserted and the list scrolls to 11. The recycler view must be set
     * whenever the adapter is.
     */
    public void onAddNewCallHistoryComplete(int size, int updatedSize) {
        Log.addLog(TAG, ": onAddNewCallHistory");
        // Notify the adapter of the new item
        if (messageContentAdapter != null) {
            messageContentAdapter.notifyItemRangeInserted(size - updatedSize, updatedSize);
            messageContentRecyclerView.scrollToPosition(size - 1);
            refreshMessageContentEmptyViewVisibility();
        }
        Log.addLog(TAG, ": onAddNewCallHistory: DONE");
    }

    /**
     * Appends new messages and decides whether to follow them. The user counts as at the bottom
     * when the item count minus the last visible position is 3 or less: with 50 items and position
     * 48 visible the difference is 2, so the list scrolls. It scrolls only when the insert was at
     * the end, so reading older messages is not interrupted.
     */
    public void onAddNewMessageComplete(int size, int updatedSize, boolean isAtTheEnd) {
        Log.add(TAG, ": onAddNewMessageComplete: position=" + size + ", nbAdded=" + updatedSize + ", isAtTheEnd=" + isAtTheEnd);
        if (messageContentAdapter != null) {
            int lastVisibleItem = messageContentEndlessScrollListener.getLastVisibleItem();
            boolean isAtBottom = messageContentAdapter.getItemCount() - lastVisibleItem <= 3;
            Log.addLog(TAG, ": onAddNewMessageComplete: isAtBottom=" + isAtBottom + ", lastVisibleItem=" + lastVisibleItem);

            // Notify the adapter of the new item
            messageContentAdapter.notifyItemRangeInserted(size, updatedSize);

            if (size > 0) {
                // The row just before the insert is redrawn as well, since its display may depend
                // on the row that now follows it.
                messageContentAdapter.notifyItemChanged(size - 1);
            }

            // Rows after the inserted block are refreshed only if any exist beyond size + 1.
            if (size + 1 < messageContentAdapter.getItemCount()) {
                messageContentAdapter.notifyItemRangeChanged(size + 1, updatedSize);
            }

            if (isAtTheEnd && isAtBottom) {
                messageContentRecyclerView.scrollToPosition(messageContentAdapter.getItemCount() - 1);
            }

            refreshMessageContentEmptyViewVisibility();
        }
        Log.addLog(TAG, ": onAddNewMessageComplete: DONE");
    }

    public void onCallHistoryDeleteCanceled() {
        callHistoryEntryToDelete = null;
    }

    /**
     * Deletes the remembered call row from the call-history database on the calling thread. Only
     * on success is its removal from the list queued. The field is cleared in every case, so a
     * second confirm does nothing.
     */
    public void onCallHistoryDeleteConfirmed() {
        Log.add(TAG, ": onCallHistoryDeleteConfirmed: callHistoryEntryToDelete=", callHistoryEntryToDelete);
        if (callHistoryEntryToDelete != null) {
            CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(VerizonSDK.getInstance().getApplicationContext());
            boolean isDBDeleted = callHistoryDBFacade.deleteSingleCallLogFromRowId(callHistoryEntryToDelete.callItem.rowId);
            if (isDBDeleted) {
                List<Long> list = new ArrayList<>();
                list.add(callHistoryEntryToDelete.callItem.rowId);
                deleteCallsFromList(list);
            }
        }

        callHistoryEntryToDelete = null;
    }

    /**
     * After a database delete, an empty or missing adapter counts as the conversation being gone.
     * That flag is passed when the conversation history is reloaded; otherwise the list is fully
     * redrawn.
     */
    public void onDeleteMessageFromDBComplete() {
        Log.addLog(TAG, ": onDeleteMessageFromDBComplete");

        boolean isDeleted = messageContentAdapter == null || messageContentAdapter.getItemCount() <= 0;
        if (!isDeleted) {
            messageContentAdapter.notifyDataSetChanged();
        }
        MessageHistoryController.getInstance().reloadConversations(isDeleted);

        Log.addLog(TAG, ": onDeleteMessageFromDBComplete: DONE");
    }

    /**
     * Exactly one removed position with no neighbours to update gets notifyItemRemoved, so its
     * removal can animate; any other mix falls back to a full refresh. Example: deleting one
     * message whose neighbour needs a redraw uses the full refresh.
     */
    public void onDeleteMessagesFromListComplete(ArrayList<Integer> messagePositionToUpdate, Set<Integer> messagePositionToDelete) {
        Log.addLog(TAG, ": onDeleteMessagesFromListComplete: itemsUpdated=", messagePositionToUpdate.size(), ", itemsDeleted=", messagePositionToDelete.size());
        if (messageContentAdapter != null) {
            // If the user only delete a single message from a group of several one
            // We update the view by a single notifyItemRemoved instead of a global one in order to be
            // able to play some animation on it
            if (messagePositionToDelete.size() == 1 && messagePositionToUpdate.isEmpty()) {
                messageContentAdapter.notifyItemRemoved(messagePositionToDelete.iterator().next());
            } else {
                messageContentAdapter.notifyDataSetChanged();
            }
            refreshMessageContentEmptyViewVisibility();
        }

        Log.addLog(TAG, ": onDeleteMessagesFromListComplete: DONE");
    }

    /**
     * Resets the composer after a media send: clears the attachment previews, collapses the
     * attachment list if it is showing, and empties the text. The bottom bar must exist here,
     * since it is not checked.
     */
    public void onSendMediaMessageComplete() {
        Log.addLog(TAG, ": onSendMediaMessageComplete");
        // Clear attachment preview list
        messagingContentView.getMessagingBottomBarView().getController().clearAttachmentsList();

        // Hide attachment list
        if (messagingContentView.getMessagingBottomBarView().getAttachmentsRecyclerView() != null
                && messagingContentView.getMessagingBottomBarView().getAttachmentsRecyclerView().getVisibility() == View.VISIBLE) {
            messagingContentView.getMessagingBottomBarView().toggleAttachmentList();
        }

        // Clear EditText
        messagingContentView.getMessagingBottomBarView().setComposedMessageText("");

        Log.addLog(TAG, ": onSendMediaMessageComplete: DONE");
    }

    /**
     * The bottom bar may already be gone, for example after the screen has closed, so the text is
     * cleared only when it is still present.
     */
    public void onSendMessageComplete() {
        Log.addLog(TAG, ": onSendMessageComplete");
        // Check if still alive
        if (messagingContentView.getMessagingBottomBarView() != null) {
            // Clear EditText
            messagingContentView.getMessagingBottomBarView().setComposedMessageText("");
            Log.addLog(TAG, ": onSendMessageComplete: DONE");
        }

    }

    /**
     * -1 means the task found no matching row. Only vCard, image, video and audio rows are
     * redrawn, and other row types are ignored.
     */
    public void onUpdateMediaMessageComplete(MessageListItem.ROW_TYPE rowType, int positionToUpdate) {
        Log.addLog(TAG, ": onUpdateMediaMessageComplete");

        if (messageContentAdapter != null && positionToUpdate != -1) {
            switch (rowType) {
                case VCARD:
                case IMAGE:
                case VIDEO:
                case AUDIO:
                    messageContentAdapter.notifyItemChanged(positionToUpdate);
                    break;
                default:
                    break;
            }
        }
        Log.addLog(TAG, ": onUpdateMediaMessageComplete: DONE");
    }

    /**
     * -1 means the updated message is not in the list, so nothing is redrawn.
     */
    public void onUpdateStatusComplete(int positionToUpdate) {
        Log.add(TAG, ": onUpdateStatusComplete: positionToUpdate=" + positionToUpdate);
        if (messageContentAdapter != null && positionToUpdate != -1) {
            messageContentAdapter.notifyItemChanged(positionToUpdate);
        }
        Log.addLog(TAG, ": onUpdateStatusComplete: DONE");
    }

    /**
     * Open the click options popup view
     *
     * @param view           The view whose position is used to place the popup view
     * @param messageItem    The message to populate the popup view
     * @param rawX           The x coordinate when user click on the text
     * @param touchedPopView The popup view that was touched by user
     * @param phoneNumber    The phone number clicked from the textview, can be null but if a phone number was clicked, this won't be.
     */
    public void openClickOnPhoneNumberPopupView(final View view, final MessageListItem messageItem, final int rawX, final View touchedPopView, final String phoneNumber) {
        // Normally waits 100 ms. If the keyboard is showing it is hidden first and the wait
        // becomes 500 ms, so the popup is built after the keyboard has closed.
        int delay = 100;
        if (NativeKeyboardController.getInstance().isShowingKeyboard()) {
            NativeKeyboardController.getInstance().hideKeyboard(VerizonSDK.getInstance().getApplicationContext(), messagingContentView.getMessagingBottomBarView().getMessageEditText());
            delay = 500;
        }

        handler.postDelayed(
                () -> {
                    popupWindowHandler(view, messageItem, rawX, touchedPopView, false, phoneNumber);
                },
                delay);
    }

    /**
     * Open long pressed options popup view
     *
     * @param view           The view whose position is used to place the popup view
     * @param messageItem    The message to populate the popup view
     * @param rawX           The x coordinate when user long click on the view
     * @param touchedPopView The popup view that was touched by user
     */
    public void openLongPressedPopupView(final View view, final MessageListItem messageItem, final int rawX, final View touchedPopView) {
        // Same delays as the click popup: 100 ms, or 500 ms when the keyboard is first hidden.
        int delay = 100;
        if (NativeKeyboardController.getInstance().isShowingKeyboard()) {
            NativeKeyboardController.getInstance().hideKeyboard(VerizonSDK.getInstance().getApplicationContext(), messagingContentView.getMessagingBottomBarView().getMessageEditText());
            delay = 500;
        }

        handler.postDelayed(
                () -> {
                    popupWindowHandler(view, messageItem, rawX, touchedPopView);
                },
                delay);
    }

    /**
     * Pause and resume use the pool directly, so setThreadPool must have been called first.
     */
    public void pauseThreadPool() {
        Log.addLog(TAG, ": pauseThreadPool");
        threadPool.pause();
    }

    /**
     * Removes by the entry's normalized number; a number not in the map leaves it unchanged.
     */
    public void removeReceiverEntry(final ReceiverEntry receiverEntry) {
        receiverEntryList.remove(receiverEntry.normalizedNumber);
    }

    public void resumeThreadPool() {
        Log.addLog(TAG, ": resumeThreadPool");
        threadPool.resume();
    }

    /**
     * Save the file in the local storage.
     *
     * @param uri      Local Uri of the file.
     * @param filename Name of the file.
     */
    public void saveMediaLocally(final Uri uri, final String filename) {

        // Starts as the given name and is replaced below by a timestamped name when permission is
        // granted.
        String filenameThr = filename;

        Log.add(TAG, ": saveMediaLocally: uri=" + uri, " filename=" + filename);
        // Without write permission, the permission is requested; a grant calls this method again
        // with the same arguments, and a denial shows the settings dialog.
        if (PermissionHelper.hasPermission(messagingContentView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // Keep only the last path segment of the given filename
            final String baseName = new File(filename).getName();

            //Check if message has a filename
            int index = baseName.lastIndexOf(".");
            // A dot after the first character marks an extension: "photo.jpg" at time 12345
            // becomes "photo_12345.jpg". A name with no dot, or only a leading dot, gets an
            // extension from the URI instead: "clip" with "mp4" becomes "clip_12345.mp4", and with
            // no extension it is just "clip_12345".
            if (index > 0) {
                filenameThr = String.format("%s_%s%s", baseName.substring(0, index), System.currentTimeMillis(), baseName.substring(index));
            } else {
                String extension = FileUtils.getExtension(messagingContentView.getContext(), uri);
                filenameThr = String.format("%s_%s%s", baseName, System.currentTimeMillis(), TextUtils.isEmpty(extension) ? "" : ("." + extension));

            }
            Log.add(TAG, ": saveMediaLocally: filenamethr=", filenameThr);

            try {
                final String finalFilename = filenameThr;
                // The copy runs on a new thread. From Android Q the media is copied through the
                // helper for its detected kind (video, image or audio), and if no kind matches,
                // result stays null. Before Q the file is copied into the external media folder
                // and the media scanner is run on the handler thread. The snackbar reports success
                // only when result is TRUE.
                new Thread(
                        () -> {
                            // Save media file to MediaStore
                            Boolean result = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (FileUtils.isVideoFile(messagingContentView.getContext(), uri)) {
                                    result = FileUtils.copyVideoToFile(messagingContentView.getContext(), finalFilename, uri);
                                } else if (FileUtils.isImageFile(messagingContentView.getContext(), uri)) {
                                    result = FileUtils.copyImageToFile(messagingContentView.getContext(), finalFilename, uri);
                                } else if (FileUtils.isAudioFile(messagingContentView.getContext(), uri)) {
                                    result = FileUtils.copyAudioToFile(messagingContentView.getContext(), finalFilename, uri);
                                }
                            } else {
                                // Get path for the media folder
                                final File mediaFolder = FileUtils.getExternalMediaFolder(messagingContentView.getContext());
                                // Create a new file where to store the media
                                final File newUri = new File(mediaFolder, finalFilename);

                                result = FileUtils.copyUriToFile(messagingContentView.getContext(), newUri, uri);
                                if (result) {
                                    // Launch media scanner for the given media
                                    handler.post(() -> FileUtils.scanMediaFile(messagingContentView.getContext(), newUri));
                                }

                            }

                            // Display Snackbar
                            Snackbar.make(
                                    messageContentRecyclerView,
                                    Boolean.TRUE.equals(result) ? R.string.dialog_store_file_success : R.string.dialog_store_file_error,
                                    Snackbar.LENGTH_SHORT)
                                    .show();
                        })
                        .start();
            } catch (Exception exception) {
                Log.printStackTrace(exception);
            }

        } else {
            PermissionHelper.requestPermission(
                    messagingContentView.getContext(),
                    (granted, permissions, deniedPermissions) -> {
                        if (granted) {
                            saveMediaLocally(uri, filename);

                        } else {
                            // Collects the denied permissions that need a rationale and shows a
                            // dialog that can lead to the app's settings.
                            String[] rationalPermissions = UICommons.getDeniedRationalPermissions(messagingContentView.getFragment(), deniedPermissions);
                            final Bundle bundle = VerizonDialogFragment.getPermissionSettingsBundle(rationalPermissions);
                            VerizonDialogFragmentManager.show(bundle);
                        }
                    },
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);


        }
    }

    public void scrollToUp(int position) {
        messagingContentView.scrollToUp(position);
    }

    /**
     * Call and header rows are never selected, matching deselectAllMessages.
     */
    public void selectAllMessages() {
        // Select all messages
        for (MessageListItem item : messageContentAdapter.getMessageListItems()) {
            if (item.rowType != MessageListItem.ROW_TYPE.CALL && item.rowType != MessageListItem.ROW_TYPE.HEADER)
                item.isSelected = true;
        }

        messageContentAdapter.notifyDataSetChanged();
    }

    public void setCurrentConversation(VmaConversation currentConversation) {
        this.currentConversation = currentConversation;
    }

    /**
     * Shows a group member's avatar in three steps. A cached photo fills the image, else cached
     * initials fill the text view, else a background task loads the contact and fills either view.
     * The sender is looked up by the message's from field, which must match a normalized key;
     * unknown senders leave both views as they are. The hidden view is made INVISIBLE, not GONE,
     * so the row keeps its space.
     */
    public void setMessageAvatar(final MessageListItem messageItem, final ImageView imageView, final TextView textView) {
        final ReceiverEntry receiverEntry = receiverEntryList != null ? receiverEntryList.get(messageItem.messageItem.from) : null;
        if (receiverEntry == null)
            return;

        Bitmap avatarBmp = MessagingCache.getInstance().getGroupMessageAvatar(receiverEntry.contactId, receiverEntry.isCustomContactEntry);
        Drawable initialsDrawable = MessagingCache.getInstance().getGroupMessageInitial(receiverEntry.displayName);

        // Display contact avatar
        if (avatarBmp != null) {
            imageView.setImageBitmap(avatarBmp);
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.INVISIBLE);
        } else if (initialsDrawable != null) {
            textView.setBackground(initialsDrawable);
            textView.setText(AvatarUtils.getContactInitialsFromDisplayName(receiverEntry.displayName));
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            // Neither avatar nor initials are cached: load the contact avatar in a separate task.
            final ContactPhoneEntry contactPhoneEntry = ReceiverEntryParser.createContactPhoneEntryOrFindContact(contactsDBFacade, receiverEntry);
            BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(
                    VerizonSDK.getInstance().getApplicationContext(), contactPhoneEntry, imageView, textView, BitmapWorkerParentTask.CACHE_TYPE.GROUP_MESSAGE);
            bitmapWorkerTask.execute();
        }
    }

    public void setMessageContentAdapter(MessageContentAdapter messageContentAdapter) {
        this.messageContentAdapter = messageContentAdapter;
    }

    public void setMessageContentEndlessScrollListener(MessageContentEndlessScrollListener messageContentEndlessScrollListener) {
        this.messageContentEndlessScrollListener = messageContentEndlessScrollListener;
    }

    public void setMessageContentOverlayFadeView(RelativeLayout messageContentOverlayFadeView) {
        this.messageContentOverlayFadeView = messageContentOverlayFadeView;
    }

    public void setMessageContentRecyclerView(RecyclerView messageContentRecyclerView) {
        this.messageContentRecyclerView = messageContentRecyclerView;
    }

    public void setMessageDisplayName(final MessageListItem messageListItem, final TextView nameTextView) {
        // Hidden first so a recycled view never keeps an earlier row's name. It is shown again
        // only in a group chat, for rows flagged to show it, with a known non-empty name.
        nameTextView.setVisibility(View.GONE);
        if (isGroupMessaging()
                && messageListItem.showDisplayName) {
            final ReceiverEntry receiverEntry = receiverEntryList != null ? receiverEntryList.get(messageListItem.messageItem.from) : null;

            if (receiverEntry == null || TextUtils.isEmpty(receiverEntry.displayName))
                return;

            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(receiverEntry.displayName);
        }
    }

    public void setMessageImage(MessageContentAdapter.ImageVideoMessageViewHolder imageVideoMessageViewHolder, final Context context, final MessageListItem messageListItem, final ImageView imageView, final GifImageView gifView, final Uri mediaUri,
                                final MediaType mediaType) {

        Log.add(TAG, ": setMessageImage: uri=",mediaUri,": MediaType=", mediaType);
        // A recycled view may still carry the task loading an earlier row's media; cancelling it
        // and clearing its animation keeps an old bitmap from landing on this row. The tag must
        // only ever hold a MessageBitmapWorkerTask.
        if (imageView.getTag() != null) {
            // Cancel bitmap loading task
            MessageBitmapWorkerTask oldTask = (MessageBitmapWorkerTask) imageView.getTag();
            oldTask.cancel(true);
            // Clear current animation
            imageView.clearAnimation();
        }

        Bitmap cachedContactBmp = MessagingCache.getInstance().getImage(mediaUri.getPath());
        // A cached bitmap is used only when the row shows thumbnails. Otherwise, or on a cache
        // miss, the worker task loads the media and receives this controller along with the views.
        if (cachedContactBmp != null && messageListItem != null && messageListItem.showThumbnail) {
            setMessageImageDimens(
                    context,
                    cachedContactBmp.getWidth(),
                    cachedContactBmp.getHeight(),
                    messageListItem,
                    imageVideoMessageViewHolder,
                    imageView);

            imageView.setScaleType(cachedContactBmp.getWidth() <= MIN_MESSAGE_BITMAP_WIDTH && cachedContactBmp.getHeight() <= MIN_MESSAGE_BITMAP_HEIGHT
                    ? ImageView.ScaleType.FIT_CENTER
                    : ImageView.ScaleType.CENTER_CROP);

            imageView.setImageBitmap(cachedContactBmp);
        } else {
            MessageBitmapWorkerTask bitmapWorkerTask = new MessageBitmapWorkerTask(
                    context, this, messageListItem, imageView, gifView, imageVideoMessageViewHolder, mediaUri, mediaType);
            bitmapWorkerTask.execute();
        }
    }

    /**
     * Sizes a media view to a fixed height with the bitmap's aspect ratio. A zero width or height
     * returns early and leaves the layout untouched, which also avoids dividing by zero. Wide or
     * square media use the landscape height and tall media the portrait height.
     */
    public void setMessageImageDimens(Context context, int bitmapWidth, int bitmapHeight, MessageListItem messageListItem, MessageContentAdapter.ImageVideoMessageViewHolder imageVideoMessageViewHolder, View view) {
        RelativeLayout.LayoutParams lps;
        if (bitmapWidth == 0 || bitmapHeight == 0) {
            return;
        } else if (bitmapWidth >= bitmapHeight) {
            // Right-side rows keep the media to the right of the multi-delete area only for wide
            // media. The rule is added here and removed in the portrait branch, and the layout is
            // requested only when the rule actually changes. A rule value of 0 means no anchor is
            // set.
            if (!messageListItem.isLeftLayout) {
                RelativeLayout parentLayout = (RelativeLayout) imageVideoMessageViewHolder.messageImageView.getParent();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
                if (rlp.getRules()[RelativeLayout.RIGHT_OF] == 0) {
                    rlp.addRule(RelativeLayout.RIGHT_OF, imageVideoMessageViewHolder.messageMultideleteArea.getId());
                    parentLayout.setLayoutParams(rlp);
                    parentLayout.requestLayout();
                }
            }
            final int h = (int) context.getResources().getDimension(R.dimen.message_media_landscape_h);
            // Example: a 400x300 bitmap with a landscape height of 180 px gives a width of 180 *
            // 1.333 = 240.
            final int w = (int) (h * ((float) bitmapWidth / bitmapHeight));
            lps = new RelativeLayout.LayoutParams(w, h);
            // Media with no body text gets a 6 dp bottom margin; a message with text keeps the
            // default margins.
            if(messageListItem.messageItem == null || messageListItem.messageItem.body == null || messageListItem.messageItem.body.equals("")){
                int mediaBottomPadding = UICommons.convertToPX(context, 6.0F);
                lps.setMargins(0, 0, 0, mediaBottomPadding);
            }
        } else // h > w
        {
            final int h = (int) context.getResources().getDimension(R.dimen.message_media_portrait_h);
            // Example: a 300x600 bitmap with a portrait height of 240 px gives a width of 240 *
            // 0.5 = 120.
            final int w = (int) (h * ((float) bitmapWidth / bitmapHeight));

            if (!messageListItem.isLeftLayout) {
                RelativeLayout parentLayout = (RelativeLayout) imageVideoMessageViewHolder.messageImageView.getParent();
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
                if (rlp.getRules()[RelativeLayout.RIGHT_OF] != 0) {
                    rlp.removeRule(RelativeLayout.RIGHT_OF);
                    parentLayout.setLayoutParams(rlp);
                    parentLayout.requestLayout();
                }
            }
            lps = new RelativeLayout.LayoutParams(w, h);
            if(messageListItem.messageItem == null || messageListItem.messageItem.body == null || messageListItem.messageItem.body.equals("")){
                int mediaBottomPadding = UICommons.convertToPX(context, 6.0F);
                lps.setMargins(0, 0, 0, mediaBottomPadding);
            }
        }
        view.setLayoutParams(lps);
    }

    public void setMultiDeleteCheckboxState(boolean checked) {
        messagingContentView.setMultiDeleteCheckBoxState(checked);
    }


    public void setReceiverEntryList(SortedMap<String, ReceiverEntry> receiverEntryList) {
        this.receiverEntryList = receiverEntryList;
    }

    public void setThreadPool(MessagingThreadPool threadPool) {
        this.threadPool = threadPool;
    }

    /**
     * Offers the media to other apps through an ACTION_SEND chooser. When no activity can handle
     * the type, a snackbar anchored on the attachments list reports it and nothing is launched.
     */
    public void shareMedia(Uri originalUri, String mimeType) {
        Log.add(TAG, ": shareMedia");

        //Create intent to send media
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, originalUri);
        intent.setType(mimeType);

        //Check if other app can handle the intent
        if (messagingContentView == null || intent.resolveActivity(messagingContentView.getContext().getPackageManager()) == null) {
            Snackbar.make(messagingContentView.getMessagingBottomBarView().getAttachmentsRecyclerView(), R.string.viewer_share_no_apps_support, Snackbar.LENGTH_SHORT).show();
            return;
        }

        messagingContentView.getFragment().startActivity(Intent.createChooser(intent, VerizonSDK.getInstance().getApplicationContext().getString(R.string.viewer_share)));
    }

    /**
     * Shows every eligible timestamp for 5000 ms, then hides them and re-arms the toggle. Calls
     * made while they are showing are ignored, so the window is not extended.
     */
    public void toggleMessageTimestamps() {
        if (!isShowingTimestamps) {
            isShowingTimestamps = true;
            setMessageTimestampsVisibility(true);

            hideTimestampsRunnable = () -> {
                setMessageTimestampsVisibility(false);
                isShowingTimestamps = false;
            };

            handler.postDelayed(hideTimestampsRunnable, 5000);
        }
    }


    /**
     * Queues a task that finds and refreshes the media row for this message; the redraw arrives
     * through onUpdateMediaMessageComplete.
     */
    public void updateMediaMessage(VmaMessage messageStatusItem) {
        try {
            Log.addLog(TAG, ": updateMediaMessage ");
            ArrayList<MessageListItem> messageListItems = messageContentAdapter.getMessageListItems();
            UpdateMediaMessageTask task = new UpdateMediaMessageTask(this, messageListItems, messageStatusItem);
            threadPool.execute(task);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Queues a task that applies the new status to the matching row, passing the handler. Errors
     * while building or queuing are logged and the update is dropped.
     */
    public void updateStatusMessage(VmaMessage messageStatusItem, String newStatus) {
        try {
            Log.addLog(TAG, ": updateStatusMessage: newStatus=", newStatus, " itemUpdated=", messageStatusItem);
            ArrayList<MessageListItem> messageListItems = messageContentAdapter.getMessageListItems();
            UpdateMessageTask task = new UpdateMessageTask(this, messageListItems, messageStatusItem, newStatus, handler);

            threadPool.execute(task);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

}
