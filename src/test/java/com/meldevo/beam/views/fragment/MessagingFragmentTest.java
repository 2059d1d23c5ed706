package com.meldevo.beam.views.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.meldevo.beam.R;
import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.model.LocationShareAttachmentItem;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.utils.FragmentTag.MAIN_FRAGMENT_TAG;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.GoogleMapsUtils;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.transaction.SmsReceiverServiceTest;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;
import oblafen.vma.VmaMessageStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import host.AppStart;
import standin.maps.MapsRenderer;
import standin.phone.LoopbackMessageStoreServer;
import standin.phone.LoopbackMmsc;

/**
 * In a conversation opened from the Messages tab, a text typed and sent goes through the
 * messaging engine to the phone's radio and shows as sent once the radio confirms it. In a new
 * message, a send with no recipient sends nothing and keeps the composer; with two contacts picked
 * the conversation becomes a group: its message goes to the MMSC and shows sent, and its members
 * screen lists both; in enhanced mode a contact starred in the phone is among its favorites. A contact's vCard, a
 * captured picture, a location and an audio note are attached in a conversation and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingFragmentTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", null);
    }

    /**
     * The phone's radio answers which subscription sends, as a phone with a SIM does (messaging
     * itself is provisioned by the app's start: AppStart.launchHome()).
     */
    static void provisionedMessagingOnPhone() {
        SmsReceiverServiceTest.phoneWithRadio(RuntimeEnvironment.getApplication());
    }

    /** Opens the first conversation of the Messages tab. */
    public static MessagingFragment openFirstConversation(HomeActivity home) throws Exception {
        AppStart.tap(((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabAt(1).view);
        RecyclerView rows = home.findViewById(R.id.message_history_list);
        // its row on the screen (the controller's list is filled before the list shows it)
        ContactMainFragmentTest.settleUntil(() -> rows.getChildCount() > 0);
        AppStart.tap(rows.getChildAt(0).findViewById(R.id.message_history_row_container));
        ContactMainFragmentTest.settle();
        return (MessagingFragment) HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.MESSAGING.name());
    }

    /** The engine's SMS service hands the text to the phone's radio, which answers: sent. */
    static ShadowSmsManager.TextMultipartParams radioSends() throws Exception {
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        ContactMainFragmentTest.settleUntil(() -> radio.getLastSentMultipartTextMessageParams() != null);
        ShadowSmsManager.TextMultipartParams params = radio.getLastSentMultipartTextMessageParams();
        // the radio answers that the text went out
        params.getSentIntents().get(0).send(Activity.RESULT_OK);
        ContactMainFragmentTest.settle();
        return params;
    }

    /** The phone's MMS APN names a loopback MMSC (the carrier's MMS relay); stop it after the test. */
    static LoopbackMmsc mmscOnTheApn() throws Exception {
        LoopbackMmsc mmsc = new LoopbackMmsc();
        ContentValues apn = new ContentValues();
        apn.put(Telephony.Carriers.TYPE, "default,mms");
        apn.put(Telephony.Carriers.MMSC, mmsc.getUrl());
        apn.put(Telephony.Carriers.CURRENT, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Carriers.CONTENT_URI, apn);
        return mmsc;
    }

    /**
     * Waits until the MMSC has the M-Send.req and the conversation shows the message sent (and no
     * longer pending in the engine); returns the request's part of the given content type.
     */
    static PduPart mmsSent(LoopbackMmsc mmsc, MessagingFragment conversation, String contentType) throws Exception {
        MessageStore store = ApplicationSettings.getInstance().getMessageStore();
        ContactMainFragmentTest.settleUntil(() -> !mmsc.getSent().isEmpty() && store.getPendingMessages(0, 0).isEmpty()
                && lastMessage(conversation).messageItem.status == VmaMessageStatus.SENT);
        assertEquals(1, mmsc.getSent().size());
        assertTrue(store.getPendingMessages(0, 0).isEmpty());
        assertTrue(lastMessage(conversation).messageItem.outgoing);
        assertEquals(VmaMessageStatus.SENT, lastMessage(conversation).messageItem.status);
        PduBody body = mmsc.getSent().get(0).getBody();
        for (int i = 0; i < body.getPartsNum(); i++) {
            if (contentType.equals(new String(body.getPart(i).getContentType()))) {
                return body.getPart(i);
            }
        }
        throw new AssertionError("no " + contentType + " part sent");
    }

    /** A column of the rows at an address of the engine's MMS store (VZUris), in their order. */
    static List<String> engineMms(Uri uri, String column, String where, String... args) {
        List<String> values = new java.util.ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column }, where, args, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /** The Messages tab's floating button opens a new message: its composer. */
    static MessagingFragment newMessage(HomeActivity home) throws InterruptedException {
        AppStart.tap(((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabAt(1).view);
        ContactMainFragmentTest.settle();
        AppStart.tap(home.findViewById(R.id.floating_button));
        ContactMainFragmentTest.settle();
        return (MessagingFragment) HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.MESSAGING.name());
    }

    /** The conversation's attach button opens the attachment drawer, then the given attachment's button is tapped. */
    static void openAttachment(MessagingFragment conversation, int button) throws InterruptedException {
        AppStart.tap(conversation.getView().findViewById(R.id.composer_attachment_button));
        ContactMainFragmentTest.settle();
        AppStart.tap(conversation.getView().findViewById(button));
        ContactMainFragmentTest.settle();
    }

    static MessageListItem lastMessage(MessagingFragment conversation) {
        java.util.List<MessageListItem> items = conversation.getMessagingContentView().getMessageContentAdapter().getMessageListItems();
        return items.get(items.size() - 1);
    }

    @Test
    public void typedTextIsSentThroughTheEngineAndShowsSent() throws Exception {
        HomeActivity home = AppStart.launchHome();
        provisionedMessagingOnPhone();
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        MessagingFragment conversation = openFirstConversation(home);

        ((EditText) conversation.getView().findViewById(R.id.message_composer)).setText("on my way");
        ContactMainFragmentTest.settle();
        AppStart.tap(conversation.getView().findViewById(R.id.composer_send_button));
        ContactMainFragmentTest.settle();
        ShadowSmsManager.TextMultipartParams params = radioSends();
        assertEquals("2125550123", params.getDestinationAddress());
        assertEquals("on my way", String.join("", params.getParts()));

        ContactMainFragmentTest.settleUntil(() -> lastMessage(conversation).messageItem.status == VmaMessageStatus.SENT);
        assertEquals("on my way", lastMessage(conversation).messageItem.body);
        assertTrue(lastMessage(conversation).messageItem.outgoing);
        assertEquals(VmaMessageStatus.SENT, lastMessage(conversation).messageItem.status);
        // the tablet-mode store holds the text sent, as sent, and the one received, read once its conversation was opened
        assertEquals("bvolte.v4b.sms", com.pelvatix.common.VZUris.getSmsUri().getAuthority());
        assertEquals(1, SmsReceiverServiceTest.engineTexts("address = ? AND body = ? AND type = 2", "2125550123", "on my way"));
        assertEquals(1, SmsReceiverServiceTest.engineTexts("address = ? AND body = ? AND type = 1 AND read = 1", "2125550123", "see you at 5"));
        // its Info (the long-press option) names this phone's number as the sender
        android.os.Bundle info = com.meldevo.beam.viewhelper.VerizonDialogFragment.getMessageInfoBundle(lastMessage(conversation),
                new java.util.ArrayList<>(), false, home);
        assertEquals(com.meldevo.utils.NumberUtils.getFormattedPhoneNumberForUx("5550001111"),
                info.getString(com.meldevo.beam.viewhelper.VerizonDialogFragment.MESSAGE_INFO_FROM));
    }

    @Test
    public void noRecipientSendsNothingAndGroupListsItsMembers() throws Exception {
        HomeActivity home = AppStart.launchHome();
        provisionedMessagingOnPhone();
        ContactMainFragmentTest.phoneContact(home.getContentResolver(), "Alice Adams", "2125550101");
        ContactMainFragmentTest.phoneContact(home.getContentResolver(), "Bob Brown", "2125550102");
        LoopbackMmsc mmsc = mmscOnTheApn();
        MessagingFragment composer = newMessage(home);
        EditText text = composer.getView().findViewById(R.id.message_composer);
        text.setText("hello");
        ContactMainFragmentTest.settle();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // what the start handed to services before
        }
        AppStart.tap(composer.getView().findViewById(R.id.composer_send_button));
        ContactMainFragmentTest.settle();
        assertEquals(MessagingFragment.MESSAGING_MODE.COMPOSER_MODE, composer.getMessagingMode());
        assertEquals("hello", text.getText().toString());
        assertEquals(null, shadowOf(app).getNextStartedService());

        // two contacts picked from the composer's contacts button make a group
        AppStart.tap(composer.getView().findViewById(R.id.messaging_top_bar_composer_navigation_contact_button));
        ContactMainFragmentTest.settle();
        ContactMainFragment picker = (ContactMainFragment) HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONTACT_PICKER.name());
        RecyclerView pickList = ((com.meldevo.beam.adapters.ContactsTabPagerAdapter) ((androidx.viewpager.widget.ViewPager) picker.getView()
                .findViewById(R.id.contacts_view_pager)).getAdapter()).getFragment(0).getView().findViewById(R.id.contact_list);
        AppStart.tap(pickList.getChildAt(0));
        AppStart.tap(pickList.getChildAt(1));
        AppStart.tap(picker.getView().findViewById(R.id.contact_main_done_btn));
        ContactMainFragmentTest.settle();
        AppStart.tap(composer.getView().findViewById(R.id.composer_send_button));
        ContactMainFragmentTest.settle();
        assertEquals(MessagingFragment.MESSAGING_MODE.DISPLAY_MODE, composer.getMessagingMode());
        // the group message goes to the MMSC and its row in the open conversation shows it sent
        assertEquals("hello", new String(mmsSent(mmsc, composer, "text/plain").getData()));
        mmsc.stop();
        assertEquals(2, mmsc.getSent().get(0).getTo().length);
        // the tablet-mode store holds it in the outbox where the app stored it, with its two recipients and its text
        assertEquals("bvolte.v4b.mms", VZUris.getMmsUri().getAuthority());
        List<String> outbox = engineMms(VZUris.getMmsOutboxUri(), "_id", "m_type = ?", "128");
        assertEquals(1, outbox.size());
        Uri stored = ContentUris.withAppendedId(VZUris.getMmsUri(), Long.parseLong(outbox.get(0)));
        assertEquals(Arrays.asList(mmsc.getSent().get(0).getTo()[0].getString(), mmsc.getSent().get(0).getTo()[1].getString()),
                engineMms(Uri.withAppendedPath(stored, "addr"), "address", "type = ?", "151"));
        assertEquals(Arrays.asList("hello"), engineMms(Uri.withAppendedPath(stored, "part"), "text", "ct = ?", "text/plain"));
        assertEquals(1, engineMms(Uri.withAppendedPath(stored, "part"), "_id", "ct = ?", "application/smil").size());
        ContactMainFragmentTest.settle();
        RecyclerView messages = composer.getView().findViewById(R.id.message_content_recycler_view);
        assertEquals(home.getString(R.string.status_sent), ((android.widget.TextView) messages.getChildAt(messages.getChildCount() - 1)
                .findViewById(R.id.message_status_text_view)).getText().toString());
        AppStart.tap(composer.getView().findViewById(R.id.messaging_top_bar_display_avatar_center_area));
        ContactMainFragmentTest.settle();
        GroupMessageMembersFragment members = (GroupMessageMembersFragment) HomeFragmentsController.getInstance()
                .getFragmentFromTag(MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name());
        RecyclerView memberList = members.getView().findViewById(R.id.group_message_members_list);
        assertEquals(2, memberList.getAdapter().getItemCount());
        assertTrue(AppStart.describe(home).contains("Alice Adams, 212-555-0101, BB, Bob Brown, 212-555-0102"));
    }

    /**
     * In enhanced mode the app's contacts are the phone's own: a contact starred there shows among
     * the personal favorites of a new message.
     */
    @Test
    public void starredPhoneContactIsANewMessagesFavoriteInEnhancedMode() throws Exception {
        HomeActivity home = AppStart.launchHomeEnhanced();
        ContactMainFragmentTest.phoneContact(home.getContentResolver(), "Alice Adams", "2125550101");
        ContentValues starred = new ContentValues();
        starred.put(ContactsContract.Contacts.STARRED, 1);
        home.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, starred, null, null);
        // the enhanced dialer's notice over home, closed with its OK
        for (androidx.fragment.app.Fragment dialog : home.getSupportFragmentManager().getFragments()) {
            if (dialog instanceof com.meldevo.beam.viewhelper.VerizonDialogFragment && dialog.isVisible()) {
                AppStart.tap(dialog.getView().findViewById(R.id.dialog_ok));
            }
        }
        MessagingFragment composer = newMessage(home);
        GridView personal = composer.getView().findViewById(R.id.favorites_personal_grid_view);
        java.util.function.Supplier<String> first = () -> personal.getChildCount() == 0 ? ""
                : ((TextView) personal.getChildAt(0).findViewById(R.id.display_name_text)).getText().toString();
        ContactMainFragmentTest.settleUntil(() -> first.get().startsWith("Alice"));
        assertTrue("first personal favorite: '" + first.get() + "'", first.get().startsWith("Alice"));
        assertTrue(personal.isShown());
    }

    /**
     * Once the first sync is done, a text received while the app is shown (its conversation
     * not open) posts its notification, and one received in the open conversation shows there with
     * none; a text received in it with the app in the background posts its notification, whose
     * "mark as read" marks the conversation read.
     */
    @Test
    public void receivedTextsShowAsTheAppDecidesAndMarkAsReadMarksThemRead() throws Exception {
        provisionedMessagingOnPhone();
        HomeActivity home = AppStart.launchHome();
        AppStart.await(() -> VerizonSDK.getInstance().getVmaMessagingManager().isFirstSyncCompleted());
        ShadowNotificationManager notifications = shadowOf(home.getSystemService(NotificationManager.class));
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        ContactMainFragmentTest.settleUntil(() -> markAsRead(notifications) != null);
        assertNotNull(markAsRead(notifications));
        MessagingFragment conversation = openFirstConversation(home);
        home.getSystemService(NotificationManager.class).cancelAll();
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        ContactMainFragmentTest.settleUntil(() -> conversation.getMessagingContentView().getMessageContentAdapter().getMessageListItems()
                .stream().filter(item -> item.messageItem != null).count() == 2);
        assertEquals(null, markAsRead(notifications));

        // in the background, a text in the conversation left open is notified
        AppStart.pressHome();
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        ContactMainFragmentTest.settleUntil(() -> markAsRead(notifications) != null);
        long threadId = shadowOf(markAsRead(notifications)).getSavedIntent().getLongExtra("EXTRA_CONVERSATION_ID", -1);
        assertEquals(1, VerizonSDK.getInstance().getVmaMessagingManager().getConversation(threadId).unreadCount);
        markAsRead(notifications).send();
        ContactMainFragmentTest.settleUntil(() -> VerizonSDK.getInstance().getVmaMessagingManager().getConversation(threadId).unreadCount == 0);
        assertEquals(0, VerizonSDK.getInstance().getVmaMessagingManager().getConversation(threadId).unreadCount);
    }

    /** The "mark as read" action of a new-message notification posted, or null. */
    static PendingIntent markAsRead(ShadowNotificationManager notifications) {
        for (Notification notification : notifications.getAllNotifications()) {
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                if ("com.oblafen.sdk.ACTION_MARK_AS_READ".equals(shadowOf(action.actionIntent).getSavedIntent().getAction())) {
                    return action.actionIntent;
                }
            }
        }
        return null;
    }

    /** The raw message of the message store that holds the text, or null. */
    public static String sentToTheStore(String text) {
        for (LoopbackMessageStoreServer.StoredMessage message : AppStart.messageStore.getMessages()) {
            if (new String(message.raw).contains(text)) {
                return new String(message.raw);
            }
        }
        return null;
    }

    /**
     * Contact card: a contact picked from the conversation's contact button is attached as its
     * vCard and sent as an MMS through the MMSC of the phone's APN; the conversation shows it sent.
     */
    @Test
    public void contactCardIsAttachedAsVCardAndHandedToTheEngine() throws Exception {
        HomeActivity home = AppStart.launchHome();
        provisionedMessagingOnPhone();
        ContactMainFragmentTest.phoneContact(home.getContentResolver(), "Alice Adams", "2125550101");
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        MessagingFragment conversation = openFirstConversation(home);

        openAttachment(conversation, R.id.contact_attachment_button);
        ContactMainFragment picker = (ContactMainFragment) HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONTACT_PICKER.name());
        RecyclerView pickList = ((com.meldevo.beam.adapters.ContactsTabPagerAdapter) ((androidx.viewpager.widget.ViewPager) picker.getView()
                .findViewById(R.id.contacts_view_pager)).getAdapter()).getFragment(0).getView().findViewById(R.id.contact_list);
        // the phone's contacts: the one this test put there, none of an earlier test's
        assertEquals(AppStart.describe(home), 1, pickList.getChildCount());
        AppStart.tap(pickList.getChildAt(0));
        AppStart.tap(picker.getView().findViewById(R.id.contact_main_done_btn));
        ContactMainFragmentTest.settle();

        java.util.List<oblafen.vma.VmaMedia> attached = conversation.getMessagingBottomBarView().getController().getAttachmentsList();
        assertEquals(1, attached.size());
        assertEquals(oblafen.messaging.model.MediaType.VCARD, attached.get(0).mediaType);
        String card = new String(java.nio.file.Files.readAllBytes(new java.io.File(attached.get(0).uri.getPath()).toPath()));
        assertTrue(card, card.contains("FN:Alice Adams") && card.contains("TEL;TYPE=cell:212-555-0101"));

        LoopbackMmsc mmsc = mmscOnTheApn();
        AppStart.tap(conversation.getView().findViewById(R.id.composer_send_button));
        ContactMainFragmentTest.settle();
        assertTrue(conversation.getMessagingBottomBarView().getController().getAttachmentsList().isEmpty());
        PduPart vcard = mmsSent(mmsc, conversation, "text/x-vcard");
        mmsc.stop();
        assertTrue(new String(vcard.getData()).contains("FN:Alice Adams"));
    }

    /** Captured picture: the camera app's photo, confirmed, is attached as a compressed image and sent. */
    @Test
    public void capturedPictureIsConfirmedAndAttached() throws Exception {
        HomeActivity home = AppStart.launchHome();
        provisionedMessagingOnPhone();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        MessagingFragment conversation = openFirstConversation(home);

        openAttachment(conversation, R.id.camera_attachment_button);
        AppStart.tap(((com.meldevo.beam.viewhelper.VerizonDialogFragment) home.getSupportFragmentManager().findFragmentByTag(
                String.valueOf(com.meldevo.beam.viewhelper.VerizonDialogFragment.DIALOG_TYPE_CAMERA_ATTACHMENT)))
                .getDialog().findViewById(R.id.message_photo_attachment_button));
        ContactMainFragmentTest.settle();

        // the camera app writes its photo where it was asked to, and answers OK
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.BLUE);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(
                (android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ContactMainFragmentTest.settle();
        AppStart.tap(HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name())
                .getView().findViewById(R.id.attachment_button));
        // the picture is compressed and attached; then the confirm screen fades out as frames are
        // drawn, before the composer under it takes taps
        ContactMainFragmentTest.settleUntil(() -> !conversation.getMessagingBottomBarView().getController().getAttachmentsList().isEmpty());
        AppStart.drawFrames(home);
        ContactMainFragmentTest.settleUntil(() -> HomeFragmentsController.getInstance()
                .getFragmentFromTag(MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name()) == null);
        assertNull(HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name()));

        java.util.List<oblafen.vma.VmaMedia> attached = conversation.getMessagingBottomBarView().getController().getAttachmentsList();
        assertEquals(1, attached.size());
        assertEquals(oblafen.messaging.model.MediaType.IMAGE, attached.get(0).mediaType);
        long size = new java.io.File(attached.get(0).uri.getPath()).length();
        assertTrue(size > 0);

        LoopbackMmsc mmsc = mmscOnTheApn();
        AppStart.tap(conversation.getView().findViewById(R.id.composer_send_button));
        ContactMainFragmentTest.settle();
        PduPart image = mmsSent(mmsc, conversation, "image/jpeg");
        mmsc.stop();
        assertEquals(size, image.getData().length);
    }

    /** A text received from 212-555-0123, its conversation opened and its photo button tapped. */
    static MessagingFragment openGalleryOfFirstConversation(HomeActivity home) throws Exception {
        provisionedMessagingOnPhone();
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        MessagingFragment conversation = openFirstConversation(home);
        openAttachment(conversation, R.id.photo_video_attachment_button);
        // the system's permission dialogs: reading storage, then writing it
        for (int i = 0; i < 2; i++) {
            AppStart.answerPermissions(home, true);
            ContactMainFragmentTest.settle();
        }
        return conversation;
    }

    /**
     * Gallery pictures: the photo button asks for the storage permissions, then opens
     * the gallery; two pictures picked there are attached and sent as one MMS; the Messages tab
     * then previews the conversation as a picture sent.
     */
    @Test
    public void twoGalleryPicturesAreSentAsOneMms() throws Exception {
        HomeActivity home = AppStart.launchHome();
        MessagingFragment conversation = openGalleryOfFirstConversation(home);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // the user picks two pictures
        ClipData picked = null;
        for (int color : new int[] { android.graphics.Color.RED, android.graphics.Color.GREEN }) {
            File picture = new File(home.getCacheDir(), "picture" + color + ".jpg");
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            ClipData.Item item = new ClipData.Item(android.net.Uri.fromFile(picture));
            if (picked == null) {
                picked = new ClipData("pictures", new String[] { "image/jpeg" }, item);
            } else {
                picked.addItem(item);
            }
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        ContactMainFragmentTest.settleUntil(() -> conversation.getMessagingBottomBarView().getController().getAttachmentsList().size() == 2);
        assertEquals(2, conversation.getMessagingBottomBarView().getController().getAttachmentsList().size());

        LoopbackMmsc mmsc = mmscOnTheApn();
        AppStart.tap(conversation.getView().findViewById(R.id.composer_send_button));
        ContactMainFragmentTest.settle();
        mmsSent(mmsc, conversation, "image/jpeg");
        mmsc.stop();
        PduBody body = mmsc.getSent().get(0).getBody();
        List<byte[]> pictures = new ArrayList<>();
        for (int i = 0; i < body.getPartsNum(); i++) {
            if ("image/jpeg".equals(new String(body.getPart(i).getContentType()))) {
                pictures.add(body.getPart(i).getData());
            }
        }
        assertEquals(2, pictures.size());
        // the red picture and the green one, not one of them twice
        assertFalse(Arrays.equals(pictures.get(0), pictures.get(1)));

        home.onBackPressed();
        ContactMainFragmentTest.settleUntil(() -> "Picture sent".equals(MessageHistoryController.getInstance().getMessageHistoryList().get(0).lastMsg));
        assertEquals("Picture sent", MessageHistoryController.getInstance().getMessageHistoryList().get(0).lastMsg);
    }

    /**
     * A gallery video over 80 MB is not attached: the dialog names it as too large, and no copy
     * of it stays in the app's media folder.
     */
    @Test
    public void galleryVideoOverTheLimitIsRefusedAndLeavesNoCopy() throws Exception {
        HomeActivity home = AppStart.launchHome();
        MessagingFragment conversation = openGalleryOfFirstConversation(home);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        // the user picks a video of 81 MB
        File video = new File(home.getCacheDir(), "clip.mp4");
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(video, "rw")) {
            file.setLength(81L * 1024 * 1024);
        }
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        String tooLarge = String.valueOf(com.meldevo.beam.viewhelper.VerizonDialogFragment.DIALOG_TYPE_SOMETHING_WENT_WRONG);
        ContactMainFragmentTest.settleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tooLarge) != null);
        TextView names = ((com.meldevo.beam.viewhelper.VerizonDialogFragment) home.getSupportFragmentManager().findFragmentByTag(tooLarge))
                .getDialog().findViewById(R.id.dialog_exceeded_size_file_names);
        assertEquals("clip.mp4", names.getText().toString());
        assertTrue(conversation.getMessagingBottomBarView().getController().getAttachmentsList().isEmpty());
        assertArrayEquals(new String[0], com.meldevo.utils.FileUtils.getInternalMediaFolder(home).list());
    }

    /**
     * Location: on a phone with Play services, "my location" asks for the location
     * permission, then pins the phone's position on the map; attached, it goes to the conversation
     * as a location, and is sent as a text message (address and map link) to the phone's radio.
     */
    @Test
    public void phonePositionIsPinnedAttachedAndSentAsText() throws Exception {
        HomeActivity home = AppStart.launchHome();
        provisionedMessagingOnPhone();
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7484);
        fix.setLongitude(-73.9857);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        MessagingFragment conversation = openFirstConversation(home);

        openAttachment(conversation, R.id.location_attachment_button);
        LocationShareFragment share = (LocationShareFragment) HomeFragmentsController.getInstance()
                .getFragmentFromTag(MAIN_FRAGMENT_TAG.LOCATION_SHARE.name());
        AppStart.tap(share.getView().findViewById(R.id.my_location_button));
        AppStart.answerPermissions(home, true);
        ContactMainFragmentTest.settleUntil(() -> !MapsRenderer.markers().isEmpty());
        MarkerOptions pin = MapsRenderer.markers().get(0);
        assertEquals(new LatLng(40.7484, -73.9857), pin.getPosition());
        assertEquals("40.748400, -73.985700", pin.getSnippet()); // the geocoder names no place here

        // the Attach button comes up once its row has faded out and in again
        View attach = share.getView().findViewById(R.id.attachment_button);
        ContactMainFragmentTest.settleUntil(() -> attach.isShown() && attach.getWidth() > 0);
        AppStart.tap(attach);
        ContactMainFragmentTest.settle();
        List<VmaMedia> attached = conversation.getMessagingBottomBarView().getController().getAttachmentsList();
        assertEquals(1, attached.size());
        LocationShareAttachmentItem location = (LocationShareAttachmentItem) attached.get(0);
        assertEquals(MediaType.LOCATION, location.mediaType);
        assertEquals(new LatLng(40.7484, -73.9857), location.location);

        AppStart.tap(conversation.getView().findViewById(R.id.composer_send_button));
        ContactMainFragmentTest.settle();
        ShadowSmsManager.TextMultipartParams params = radioSends();
        assertEquals("2125550123", params.getDestinationAddress());
        assertEquals("40.748400, -73.985700\n" + GoogleMapsUtils.getGoogleMapUrl(40.7484, -73.9857), String.join("", params.getParts()));
        assertEquals(MediaType.TEXT, location.mediaType);
    }

    /**
     * Audio note: holding the recorder's record button records from the microphone, releasing
     * it ends the recording, which is attached as audio and goes with the message on send.
     */
    @Test
    public void heldRecordingIsAttachedAsAudioAndSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomeActivity home = AppStart.launchHome();
        provisionedMessagingOnPhone();
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        MessagingFragment conversation = openFirstConversation(home);

        openAttachment(conversation, R.id.record_audio_attachment_button);
        RecordAudioAttachmentFragment recorder = (RecordAudioAttachmentFragment) HomeFragmentsController.getInstance()
                .getFragmentFromTag(MAIN_FRAGMENT_TAG.RECORD_AUDIO.name());
        View record = recorder.getView().findViewById(R.id.voice_note_circle_icon);

        // press and hold the record button for 3 s: the recorder records from the microphone
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(recorder.audioRecorderView.isRecording());
        File[] recordings = new File(home.getFilesDir(), "audiorecorderlib").listFiles();
        assertEquals(1, recordings.length);
        // released: the recording ends and is attached, shown with its length
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ContactMainFragmentTest.settle();

        List<VmaMedia> attached = conversation.getMessagingBottomBarView().getController().getAttachmentsList();
        assertEquals(1, attached.size());
        assertEquals(MediaType.AUDIO, attached.get(0).mediaType);
        assertEquals(recordings[0].getPath(), attached.get(0).uri.getPath());
        TextView length = conversation.getView().findViewById(R.id.attachments_recycler_view).findViewById(R.id.duration);
        assertEquals("/00:03", length.getText().toString());

        // send: the recording goes out as the audio part of an MMS
        LoopbackMmsc mmsc = mmscOnTheApn();
        AppStart.tap(conversation.getView().findViewById(R.id.composer_send_button));
        PduPart audio = mmsSent(mmsc, conversation, "audio/aac");
        mmsc.stop();
        assertTrue(audio.getData().length > 0);
        assertArrayEquals(Files.readAllBytes(recordings[0].toPath()), audio.getData());
        assertTrue(conversation.getMessagingBottomBarView().getController().getAttachmentsList().isEmpty());
    }
}
