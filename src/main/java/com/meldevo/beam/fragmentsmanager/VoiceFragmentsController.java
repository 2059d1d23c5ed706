/*
 * Maps the four voice-screen fragment tag names (VOICE_CALL, INCOMING_VIDEO_CALL_OFFER, KEYPAD,
 * CONTACT_PICKER) to a container view id and to a fragment factory, filling in the two hooks the
 * base fragments controller leaves open. A single instance is created lazily and shared.
 * initFragmentController must run before any fragment is added, because the pane ids stay zero
 * until then and a zero id means nothing is attached.
 */
package com.meldevo.beam.fragmentsmanager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.beam.views.fragment.IncomingVideoCallOfferFragment;
import com.meldevo.beam.views.fragment.KeypadFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.portal.android.OblafenActivity;

public class VoiceFragmentsController extends BaseFragmentsController {

    private static final String TAG = "VoiceFragmentsController";

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * pane ids and base-controller state.
     */
    private static VoiceFragmentsController instance;

    /**
     * Container view ids supplied by initFragmentController; each is zero until that call.
     */
    private int inCallPaneId;
    private int videoOfferPaneId;
    private int keypadPane;
    private int contactPickerPaneId;

    protected VoiceFragmentsController() {
    }

    public static VoiceFragmentsController getInstance() {
        if (instance == null) {
            instance = new VoiceFragmentsController();
        }
        return instance;
    }

    @Override
    protected void addFragmentToView(FragmentTransaction ft, Fragment frag, String tag) {

        // Zero marks "no pane". It stays zero for an unrecognised tag, or when
        // initFragmentController has not run yet, and then the fragment is not placed at all.
        int fragmentId = 0;

        if (FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name().equals(tag)) {
            fragmentId = inCallPaneId;
        } else if (FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name().equals(tag)) {
            fragmentId = videoOfferPaneId;
        } else if (FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name().equals(tag)) {
            fragmentId = keypadPane;
        } else if (FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name().equals(tag)) {
            fragmentId = contactPickerPaneId;
        }

        if(fragmentId != 0) {
            // replace swaps out whatever fragment sits in that container and registers frag under
            // the tag, so later look-ups by the same tag name find it.
            ft.replace(fragmentId, frag, tag);
        }

    }

    public void initFragmentController(OblafenActivity act, int inCallPaneId, int videoOfferPaneId,
                                       int keypadPane, int contactPickerPaneId) {

        // Base initialisation runs first, before the pane ids are stored.
        initBaseFragmentController(act);

        this.inCallPaneId = inCallPaneId;
        this.videoOfferPaneId = videoOfferPaneId;
        this.keypadPane = keypadPane;
        this.contactPickerPaneId = contactPickerPaneId;
    }


    @Override
    protected Fragment instantiateFragment(String tag, Bundle bundle) {
        // Stays null for an unrecognised tag, so callers receive null rather than an exception.
        Fragment fragment = null;

        if (FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name().equals(tag)) {
            fragment = VoiceCallFragment.newInstance(bundle);
        } else if (FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name().equals(tag)) {
            fragment = IncomingVideoCallOfferFragment.newInstance(bundle);
        } else if (FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name().equals(tag)) {
            fragment = KeypadFragment.newInstance(bundle);
        } else if (FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name().equals(tag)) {
            fragment = ContactMainFragment.newInstance(bundle);
        }

        return fragment;
    }
}
