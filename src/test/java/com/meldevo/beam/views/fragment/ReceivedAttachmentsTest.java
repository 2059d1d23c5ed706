/*
 * Puts two single-attachment MMS into the host's message store and then hands the messaging
 * service a push whose pushType is sync, so the engine fetches them. Conversation opening and
 * looper settling come from MessagingFragmentTest and ContactMainFragmentTest. The picture is
 * checked twice: by a decoded pixel, and by the bytes of the file whose URI the viewer was given.
 * The vCard is checked by its full name appearing in the third contacts tab after the import is
 * confirmed.
 */
package com.meldevo.beam.views.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ContactsTabPagerAdapter;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.utils.FragmentTag.MAIN_FRAGMENT_TAG;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.oblafen.service.fcm.VerizonFirebaseMessagingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import oblafen.contacts.ContactListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppStart;

/**
 * Two MMS arrive at the account's message store (a picture, a contact's vCard); the
 * network's push wakes the messaging engine, whose sync brings them with their attachments into a
 * conversation. Tapping the picture opens it in the viewer; tapping the vCard and confirming the
 * import puts the contact into the app's business contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class ReceivedAttachmentsTest {

    /** An MMS from 2125550123 to the account holding one attachment, as the message store keeps it. */
    private static String mms(int n, String type, String name, String base64) {
        // Builds one multipart/related message with a single part, using the boundary "part". The
        // file name goes into both the type's name and the disposition's filename. n serves as the
        // Message-ID and as the minute's last digit, so values 1 to 9 give distinct ids and rising
        // times, for example n = 2 gives <2@store> and 08:02.
        return "Message-ID: <" + n + "@store>\nFrom: 2125550123\nTo: 5550001111\nDate: Mon, 14 Dec 2026 08:0" + n + ":00 +0000\n"
                + "X-Message-Type: MMS\nX-Source: PHONE\nMIME-Version: 1.0\nContent-Type: multipart/related; boundary=\"part\"\n\n"
                + "--part\nContent-Type: " + type + "; name=\"" + name + "\"\nContent-Disposition: attachment; filename=\"" + name
                + "\"\nContent-Transfer-Encoding: base64\n\n" + base64 + "\n--part--\n";
    }

    /**
     * Only rows that are laid out are searched, and the first view with the id wins. The result is
     * null until such a row is bound, which is why the test polls it with settleUntil.
     */
    private static View rowWith(RecyclerView rows, int id) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View view = rows.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static List<String> businessContacts(HomeActivity home) {
        List<String> names = new ArrayList<>();
        // Reads the contacts pager's adapter and takes the fragment at index 2, the same tab the
        // test taps; the display names are kept in list order.
        ContactsTabPagerAdapter tabs = (ContactsTabPagerAdapter) ((ViewPager) home.getContactMainFragment().getView()
                .findViewById(R.id.contacts_view_pager)).getAdapter();
        for (ContactListEntry entry : tabs.getFragment(2).getController().getContactList()) {
            names.add(entry.displayName);
        }
        return names;
    }

    @Test
    public void receivedPictureOpensInViewerAndVCardIsImported() throws Exception {
        HomeActivity home = AppStart.launchHome();
        // A solid red 64×48 bitmap, so any pixel, including the centre (32, 24), must read red
        // after the round trip.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the decoded pixel must equal the
        // original colour exactly.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String vCard = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Cole;Dana;;;\r\nFN:Dana Cole\r\nTEL;TYPE=CELL:2125550177\r\nEND:VCARD\r\n";
        // The MIME encoder wraps its output at 76 characters with CRLF, so the attachment body
        // spans several lines inside the message.
        AppStart.messageStore.addMessage(mms(1, "image/png", "photo.png", Base64.getMimeEncoder().encodeToString(png.toByteArray())));
        AppStart.messageStore.addMessage(mms(2, "text/x-vcard", "dana.vcf", Base64.getMimeEncoder().encodeToString(vCard.getBytes())));

        // the network's push: the store has news; the engine syncs (the sync service it starts runs)
        Robolectric.buildService(VerizonFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("push").addData("pushType", "sync").build());
        // Settles so that the sync started by the push can run and store both messages.
        ContactMainFragmentTest.settle();

        MessagingFragment conversation = MessagingFragmentTest.openFirstConversation(home);
        RecyclerView rows = conversation.getView().findViewById(R.id.message_content_recycler_view);
        // Waits until both the image row and the vCard's content row are bound, since the two
        // attachments may appear at different times.
        ContactMainFragmentTest.settleUntil(() -> rowWith(rows, R.id.message_image_view) != null && rowWith(rows, R.id.content) != null);

        // the picture opens in the viewer
        AppStart.tap(rowWith(rows, R.id.message_image_view));
        ContactMainFragmentTest.settle();
        // The viewer is looked up by the tag that is its enum constant's name.
        ViewerFragment viewer = (ViewerFragment) HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.VIEWER.name());
        ImageView shown = viewer.getView().findViewById(R.id.viewer_image_view);
        // The image is set asynchronously, so the test polls until the view holds a
        // BitmapDrawable.
        ContactMainFragmentTest.settleUntil(() -> shown.getDrawable() instanceof BitmapDrawable);
        // the picture's own pixels, decoded from its bytes
        assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(32, 24));
        Uri picked = viewer.getArguments().getParcelable(ViewerFragment.BUNDLE_EXTRA_URI);
        // The file behind the viewer's URI must hold exactly the PNG's bytes, so the attachment
        // was stored unchanged.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(picked.getPath()).toPath()));
        AppStart.tap(viewer.getView().findViewById(R.id.viewer_close_button));
        ContactMainFragmentTest.settle();

        // the vCard, confirmed, is imported into the business contacts
        AppStart.tap(rowWith(rows, R.id.content));
        ContactMainFragmentTest.settle();
        // The import question lives in the activity's own fragment manager, under the tag built
        // from its dialog type.
        VerizonDialogFragment question = (VerizonDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(VerizonDialogFragment.DIALOG_TYPE_IMPORT_VCARD));
        AppStart.tap(question.getDialog().findViewById(R.id.dialog_confirm_button));
        ContactMainFragmentTest.settle();
        // Confirming opens a contact card.
        assertNotNull(HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.CONTACT_CARD.name()));
        // Tapping tab 2 makes that tab's list load, so businessContacts reads it after the import.
        AppStart.tap(((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabAt(2).view);
        ContactMainFragmentTest.settleUntil(() -> businessContacts(home).contains("Dana Cole"));
        // The current names are used as the failure message.
        assertTrue(businessContacts(home).toString(), businessContacts(home).contains("Dana Cole"));
    }
}
