/*
 * Manages the attachments waiting in the messaging bottom bar. It holds one shared list of
 * VmaMedia items, adds contact cards and media to it, removes items from it, and after each change
 * tells the bar view to refresh its list and send button. Media Uris are sorted by MIME type and
 * passed to a compression task. Image and video previews are filled by background tasks, and a
 * vCard preview is filled straight from the messaging cache or else by a load task. The attachment
 * list stays null until setAttachmentsList supplies one, so the add methods do nothing before that
 * call. Loaders are tracked by a LoaderIdTool and torn down in clearAllLoaders.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.MessageAttachmentsAdapter;
import com.meldevo.beam.cache.MessagingCache;
import com.meldevo.beam.messaging.LoaderIdTool;
import com.meldevo.beam.messaging.helper.AttachmentHelper;
import com.meldevo.beam.models.VCardModel;
import com.meldevo.beam.task.message.CompressImageVideoTask;
import com.meldevo.beam.task.message.LoadAttachmentImageTask;
import com.meldevo.beam.task.message.LoadAttachmentVideoTask;
import com.meldevo.beam.task.message.LoadVCardTask;
import com.meldevo.beam.task.vcard.BitmapWorkerVCardTask;
import com.meldevo.beam.utils.MessagingAudioPlayer;
import com.meldevo.beam.views.view.MessagingBottomBarView;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import ezvcard.VCard;
import ezvcard.property.Telephone;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oblafen.contacts.ContactListEntry;
import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.contacts.db.VCardHelper;
import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

/**
 * Controller for communicating with the Messaging Bottom Bar
 */
public class MessagingBottomBarController {

    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "MessagingBottomBarController";

    public static final boolean PHOTO_EDITOR_ENABLED = false;

    /**
     * These request codes are public, static and not final, so all instances share them and any
     * code can reassign them.
     */
    public static int TAKE_PICTURE_REQUEST_CODE = 1001;
    public static int TAKE_VIDEO_REQUEST_CODE = 1002;
    public static int EDIT_PICTURE_REQUEST_CODE = 2005;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the controller, so that
     * thread should have one.
     */
    private Handler handler;
    private MessagingBottomBarView messagingBottomBarView;
    /**
     * Kept by reference: the list passed to setAttachmentsList is the same object that
     * getAttachmentsList returns, so callers and this class change one shared list.
     */
    private ArrayList<VmaMedia> attachmentsList;
    private MessagingAudioPlayer messageAudioPlayer;
    /**
     * Recreated by initLoaderIdTool. Its current id is the highest loader id that clearAllLoaders
     * destroys.
     */
    private LoaderIdTool loaderIdTool;
    private MessageAttachmentsAdapter attachmentsAdapter;

    /**
     * The audio player is given a reference back to this controller, and the loader tool is
     * created at once, so clearAllLoaders finds a tool from the start.
     */
    public MessagingBottomBarController(MessagingBottomBarView view) {
        handler = new Handler();
        messagingBottomBarView = view;
        messageAudioPlayer = new MessagingAudioPlayer(this);
        initLoaderIdTool();
    }

    public void addAttachmentItem(VmaMedia attachmentItem) {
        Log.add(TAG, ": addAttachmentItem: attachmentItem=" + attachmentItem);
        // A null item, or a list that has not been set yet, makes the call a silent no-op with no
        // view refresh.
        if (attachmentsList != null && attachmentItem != null) {
            attachmentsList.add(attachmentItem);
            messagingBottomBarView.refreshAttachmentList(1);
            messagingBottomBarView.updateSendButton();
        }
    }

    public void addAttachmentItemList(ArrayList<VmaMedia> attachmentItemList) {
        Log.add(TAG, ": addAttachmentItemList");
        if (attachmentsList != null && attachmentItemList.size() > 0) {
            Log.add(TAG, ": addAttachmentItemList: attachmentItemList.size()=", attachmentItemList.size());
            for (VmaMedia attachmentItem : attachmentItemList) {
                if (attachmentItem != null) {
                    attachmentsList.add(attachmentItem);
                }
            }
            // The view refresh and the send-button update run once for the whole batch, not once
            // per item.
            messagingBottomBarView.refreshAttachmentList(attachmentItemList.size());
            messagingBottomBarView.updateSendButton();
        }
    }

    public void addMultipleVCardToAttachments(List<ContactListEntry> contactsToShare) {
        Log.add(TAG, ": addMultipleVCardToAttachments: contacts=" + contactsToShare);

        // add contact cards at the end of attachment list
        if (messagingBottomBarView.getFragment() != null && messagingBottomBarView.getFragment().getContext() != null
                && contactsToShare != null && !contactsToShare.isEmpty()) {
            ArrayList<VmaMedia> attachmentItemList = new ArrayList<VmaMedia>();
            for (ContactListEntry contact : contactsToShare) {
                // A new facade is built for each contact from the fragment's context.
                ContactsDBFacade contactsDBManager = new ContactsDBFacade(messagingBottomBarView.getFragment().getContext());
                VCard vCard = contactsDBManager.getVCard(contact);
                // Contacts whose vCard can't be read or converted are dropped, so the batch can be
                // shorter than the input.
                if (vCard != null) {
                    VmaMedia attachmentItem = AttachmentHelper.getVmaAttachmentFromVcard(messagingBottomBarView.getFragment().getContext(), vCard);
                    if (attachmentItem != null) {
                        attachmentItemList.add(attachmentItem);
                    }
                }
            }

            // If every contact was dropped, the empty list makes addAttachmentItemList return
            // without refreshing the view.
            addAttachmentItemList(attachmentItemList);
        }
    }

    public void addVCardToAttachments(ContactRootEntry contactRootSelected) {
        Log.add(TAG, ": addVCardToAttachments: contact=" + contactRootSelected);

        // add contact card at the end of attachment list
        if (messagingBottomBarView.getFragment() != null && messagingBottomBarView.getFragment().getContext() != null
                && contactRootSelected != null) {
            // Same lookup as the batch method, but for one root contact; the result is appended
            // through addAttachmentItem.
            ContactsDBFacade contactsDBManager = new ContactsDBFacade(messagingBottomBarView.getFragment().getContext());
            VCard vCard = contactsDBManager.getVCard(contactRootSelected);
            if (vCard != null) {
                VmaMedia attachmentItem = AttachmentHelper.getVmaAttachmentFromVcard(messagingBottomBarView.getFragment().getContext(), vCard);
                if (attachmentItem != null) {
                    addAttachmentItem(attachmentItem);
                }
            }
        }
    }

    public void clearAllLoaders() {
        Log.add(TAG, ": clearAllLoaders");
        if (loaderIdTool != null) {
            // Loader ids are taken to run from 0 up to the current id. The loop destroys them from
            // the top down including 0: a current id of 3 destroys 3, 2, 1 and 0, and a negative
            // id destroys none.
            int loaderId = loaderIdTool.getCurrentId();
            Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
            Log.add(TAG, ": clearAllLoaders: activity=", activity);
            if (activity != null) {
                LoaderManager loaderManager = activity.getLoaderManager();
                while (loaderId >= 0) {
                    loaderManager.destroyLoader(loaderId--);
                }
            }
            // The id tool is reset even when there is no current activity and no loader was
            // destroyed.
            loaderIdTool.resetIdTool();
        }
    }

    /**
     * Empties the list in place, so every holder of the same reference sees it empty. It does no
     * view refresh and deletes no files.
     */
    public void clearAttachmentsList() {
        Log.addLog(TAG, ": clearMediaCacheNotSent");
        if (attachmentsList != null) {
            attachmentsList.clear();
        }
    }

    /**
     * Evicts the cached bitmap and deletes the backing file of every pending attachment, but
     * leaves the list itself unchanged.
     */
    public void clearMediaCacheNotSent() {
        Log.addLog(TAG, ": clearMediaCacheNotSent");
        // Runs only when the SDK singleton has an application context.
        if (VerizonSDK.getInstance().getApplicationContext() != null) {
            // Clear photo/video cache
            if (attachmentsList != null && attachmentsList.size() > 0) {
                for (VmaMedia attachmentItem : attachmentsList) {
                    Log.addLog(TAG, ": clearMediaCacheNotSent: attachmentItem.uri=", attachmentItem.uri);
                    // The Uri path is treated as a file path whatever the Uri scheme. Nothing is
                    // deleted when no file exists at that path.
                    if (attachmentItem.uri != null) {
                        // Remove the bitmap from the messaging cache
                        MessagingCache.getInstance().removeMessageMediaBitmap
                                (attachmentItem.uri.getPath());
                        File fileToDelete = new File(attachmentItem.uri.getPath());
                        Log.addLog(TAG, ": clearMediaCacheNotSent: fileToDelete=", fileToDelete.getAbsolutePath());
                        if (fileToDelete.exists()) {
                            Log.addLog(TAG, ": clearMediaCacheNotSent: fileToDelete DELETED");
                            fileToDelete.delete();
                        }
                    }
                }
            }
        }
    }

    public ArrayList<VmaMedia> getAttachmentsList() {
        return attachmentsList;
    }

    public MessagingAudioPlayer getAudioPlayer() {
        return messageAudioPlayer;
    }

    public Handler getHandler() {
        return handler;
    }

    public LoaderIdTool getLoaderIdTool() {
        return loaderIdTool;
    }

    public MessageAttachmentsAdapter getMessageAttachmentsAdapter() {
        return attachmentsAdapter;
    }

    public MessagingBottomBarView getMessagingBottomBarView() {
        return messagingBottomBarView;
    }

    public void handleMediaAttachment(Context context, ArrayList<Uri> uriList) {
        Log.add(TAG, ": handleMediaAttachment: uriList=" + uriList);
        ArrayList<VmaMedia> attachmentItemList = new ArrayList<VmaMedia>();
        // Each Uri is typed by its MIME type. A Uri whose type can't be found is skipped.
        for (Uri mediaUri : uriList) {
            Log.add(TAG, ": handleMediaAttachment: mediaUri=", mediaUri);
            String mimeType = FileUtils.getMimeType(context, mediaUri);
            Log.add(TAG, ": handleMediaAttachment: mimeType=", mimeType);
            if (mimeType != null) {
                VmaMedia attachmentItem = new VmaMedia();
                attachmentItem.uri = mediaUri;
                // A substring test with video checked first: "video/mp4" gives VIDEO and
                // "image/png" gives IMAGE. Any other type, such as "audio/mpeg", keeps the
                // VmaMedia default mediaType and is still added.
                if (mimeType.contains("video")) {
                    Log.add(TAG, ": handleMediaAttachment: mimeType=video");
                    attachmentItem.mediaType = MediaType.VIDEO;
                } else if (mimeType.contains("image")) {
                    Log.add(TAG, ": handleMediaAttachment: mimeType=image");
                    attachmentItem.mediaType = MediaType.IMAGE;
                }
                attachmentItemList.add(attachmentItem);
            }
        }

        if (!attachmentItemList.isEmpty()) {
            // Compress the image or video
            new CompressImageVideoTask(messagingBottomBarView.getFragment(), this, attachmentItemList).execute();
        }
    }

    public boolean hasAttachments() {
        // A list that has not been set counts as having no attachments.
        boolean hasAttachments = attachmentsList != null && !attachmentsList.isEmpty();

        Log.add(TAG, ": hasAttachments: hasAttachments=", hasAttachments);

        return hasAttachments;
    }

    public void initLoaderIdTool() {
        Log.add(TAG, ": initLoaderIdTool");
        // Replacing the tool drops the old ids without destroying their loaders, so
        // clearAllLoaders afterwards only covers ids from the new tool.
        loaderIdTool = new LoaderIdTool();
    }

    public boolean isContactShareExtended() {
        return messagingBottomBarView.isContactShareExtended();
    }

    public boolean isLocationShareExtended() {
        return messagingBottomBarView.isLocationShareExtended();
    }

    public void removeAttachmentItem(int position) {
        Log.add(TAG, ": removeAttachmentItem: position=", position);
        try {
            if (attachmentsList != null) {
                // An audio item that is playing is stopped first, with true passed so the progress
                // layout is hidden.
                if (attachmentsList.get(position).mediaType == MediaType.AUDIO
                        && messageAudioPlayer.isPlaying(attachmentsList.get(position).uri)) {
                    stopAudio(true);
                }

                VmaMedia attachmentItem = attachmentsList.get(position);
                if (attachmentItem != null) {
                    Log.add(TAG, ": removeAttachmentItem: attachmentItem.uri=", attachmentItem.uri);
                    if (attachmentItem.uri != null) {
                        // Remove the media from cache
                        MessagingCache.getInstance().removeMessageMediaBitmap
                                (attachmentItem.uri.getPath());
                        File fileToDelete = new File(attachmentItem.uri.getPath());
                        if (fileToDelete.exists()) {
                            Log.add(TAG, ": removeAttachmentItem: attachmentItem DELETED IN CACHE");
                            fileToDelete.delete();
                        }
                    }
                    attachmentsList.remove(position);
                }
                // The adapter is told the exact position removed. A null adapter throws into the
                // catch after the list has already changed.
                attachmentsAdapter.notifyItemRemoved(position);

                // The contact-share and location-share panels are notified after every removal.
                messagingBottomBarView.notifyContactShares();
                messagingBottomBarView.notifyLocationShares();

                // Only when the last item is gone does the list view get toggled and the send
                // button updated.
                if (attachmentsList.size() == 0) {
                    messagingBottomBarView.toggleAttachmentList();
                    messagingBottomBarView.updateSendButton();
                }
            }
        } catch (Exception e) {
            // Any exception, including an out-of-range position, is logged and swallowed, leaving
            // the list and the view as they were at the step that failed.
            Log.printStackTrace(e);
        }
    }

    public void removeAttachmentItem(VmaMedia attachmentItem) {
        // indexOf compares with equals. An item not in the list gives -1; get(-1) then throws
        // inside the try of the int version and is only logged.
        removeAttachmentItem(attachmentsList.indexOf(attachmentItem));
    }

    public void scrollToAttachmentsRecyclerView(int position) {
        messagingBottomBarView.scrollToAttachmentsRecyclerView(position);
    }

    public void setAttachmentImage(ImageView coverImageView, Uri mediaUri) {
        Log.add(TAG, ": setAttachmentImage: uri=" + mediaUri);
        // Loads in a background task built with the application context rather than the fragment's
        // context.
        new LoadAttachmentImageTask(VerizonSDK.getInstance().getApplicationContext(), coverImageView, mediaUri).execute();
    }

    public void setAttachmentVideo(ImageView coverImageView, final Uri mediaUri) {
        Log.add(TAG, ": setAttachmentVideo: uri=" + mediaUri);
        // Same pattern as setAttachmentImage, using the video loading task.
        new LoadAttachmentVideoTask(VerizonSDK.getInstance().getApplicationContext(), coverImageView, mediaUri).execute();
    }

    public void setAttachmentsAdapter(MessageAttachmentsAdapter attachmentsAdapter) {
        Log.add(TAG, ": setAttachmentsAdapter: attachmentsAdapter=" + attachmentsAdapter);
        this.attachmentsAdapter = attachmentsAdapter;
    }

    public void setAttachmentsList(ArrayList<VmaMedia> attachmentsList) {
        Log.add(TAG, ": setAttachmentsList: attachmentsList=" + attachmentsList);
        if (attachmentsList != null) {
            // A null argument is ignored and the previous list is kept. A non-null list is stored
            // by reference, not copied.
            this.attachmentsList = attachmentsList;
        }
    }

    public void setAudioShareAmplitude(float newAmplitude, int attachmentPosition) {
        // attachmentPosition is passed through unchanged to the view.
        messagingBottomBarView.setAudioShareAmplitude(newAmplitude, attachmentPosition);
    }

    public void setContactVCard(final Uri vCardUri, final View containerView, final ImageView
            contactAvatarView, final TextView contactPictureInitialsView, final TextView
                                        contactNameView, final TextView contactPhoneView, final TextView contactEmailView, final boolean animate) {

        // The cache is keyed by the Uri path. A hit fills the views at once; a miss starts
        // LoadVCardTask with the same target views.
        VCardModel vCardModel = MessagingCache.getInstance().getVCard(vCardUri.getPath());

        Log.add(TAG, ": setContactVCard: uri=" + vCardUri + ", vCardModel=" + vCardModel);

        if (vCardModel != null) {
            // Set Contact name
            VCard vCard = vCardModel.vCard;
            String contactName;
            // Without a formatted name, a generic contact string from resources is shown instead.
            if (vCard.getFormattedName() != null) {
                contactName = vCard.getFormattedName().getValue();
            } else {
                contactName = VerizonSDK.getInstance().getApplicationContext().getString(R.string.attachment_contact);
            }

            contactNameView.setText(contactName);

            // Set Contact avatar
            if (vCardModel.avatar != null) {
                contactAvatarView.setImageBitmap(vCardModel.avatar);
                contactAvatarView.setVisibility(View.VISIBLE);
                contactPictureInitialsView.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the avatar's layout space while the initials view shows. The
                // initials are drawn by a task built from the contact name.
                contactAvatarView.setVisibility(View.INVISIBLE);
                contactPictureInitialsView.setVisibility(View.VISIBLE);
                BitmapWorkerVCardTask bitmapWorkerVCardTask = new BitmapWorkerVCardTask(VerizonSDK.getInstance()
                        .getApplicationContext(), contactName, contactPictureInitialsView);
                bitmapWorkerVCardTask.execute();
            }

            // Set Contact phone numbers
            String phoneNumbers = "";
            List<Telephone> telephoneNumbers = vCard.getTelephoneNumbers();
            if (telephoneNumbers != null) {
                // At most the first two numbers are looked at, and a number is shown only if its
                // first type maps to non-empty text. For entries cell 111, untyped 222 and home
                // 333, the result is one line, "<cell text>: 111": 222 has no type and 333 is
                // never reached.
                for (int i = 0; i < Math.min(telephoneNumbers.size(), 2); i++) {
                    Telephone telephoneNumberElement = telephoneNumbers.get(i);
                    if (telephoneNumberElement.getTypes() != null && telephoneNumberElement.getTypes().size() > 0) {
                        String phoneCategory = VCardHelper.getVCardNumberTypeAsText(telephoneNumberElement
                                .getTypes().get(0).getValue());
                        if (!TextUtils.isEmpty(phoneCategory)) {
                            // A newline goes only between entries, never before the first one.
                            if (!TextUtils.isEmpty(phoneNumbers)) {
                                phoneNumbers += "\n";
                            }
                            phoneNumbers += phoneCategory + ": " + telephoneNumberElement.getText();
                        }
                    }
                }
            }

            // With no number to show, the phone view is hidden rather than left empty.
            if (TextUtils.isEmpty(phoneNumbers)) {
                contactPhoneView.setVisibility(View.GONE);
            } else {
                contactPhoneView.setVisibility(View.VISIBLE);
                contactPhoneView.setText(phoneNumbers);
            }

            // Show Contact email
            if (vCard.getEmails().size() > 0) {
                String emailAddress = vCard.getEmails().get(0).getValue();
                if (!TextUtils.isEmpty(emailAddress)) {
                    contactEmailView.setVisibility(View.VISIBLE);
                    contactEmailView.setText(VerizonSDK.getInstance().getApplicationContext().getResources()
                            .getString(R.string.contact_edit_email) + ": " + emailAddress);
                } else {
                    contactEmailView.setVisibility(View.GONE);
                }
            } else {
                contactEmailView.setVisibility(View.GONE);
            }

            // Made visible before any animation, so the card appears even when animate is false.
            containerView.setVisibility(View.VISIBLE);

            if (animate) {
                // Alpha is set to 0 so the fade starts from transparent. The start action makes
                // the view visible again when the animation begins.
                containerView.setAlpha(0);
                containerView.animate().alpha(0).alphaBy(1).withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        containerView.setVisibility(View.VISIBLE);
                    }
                }).start();
            }

        } else {
            // The task receives this controller and every target view but not the animate flag.
            new LoadVCardTask(VerizonSDK.getInstance().getApplicationContext(), this, vCardUri,
                    containerView, contactAvatarView, contactPictureInitialsView, contactNameView,
                    contactPhoneView, contactEmailView).execute();
        }
    }

    /**
     * Stops the audio being played
     */
    public void stopAudio(boolean hideProgressLayout) {
        // Delegates to the player; removeAttachmentItem calls this with true when removing a
        // playing audio item.
        messageAudioPlayer.stopAudio(hideProgressLayout);
    }
}
