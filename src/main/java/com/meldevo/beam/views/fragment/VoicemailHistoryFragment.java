/*
 * Shows the visual voicemail history as a sticky-header list backed by the shared
 * VoicemailHistoryController singleton, which the fragment registers itself, its RecyclerView and
 * the adapter with. onCreateView must build the views, then bind the controller, then create the
 * adapter from the controller's list. The fragment forwards pause, resume and stop to the
 * controller, and each start posts a sync and load 350 ms later. Avatar taps open the matching
 * contact card, or offer to add the number when no contact matches, while delete taps and search
 * text go to the controller. A cancelled share result makes the controller delete its voicemail
 * entry file.
 */
package com.meldevo.beam.views.fragment;

import sticky.header.recycler.StickyHeaderItemDecoration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.VoicemailHistoryAdapter;
import com.meldevo.beam.controllers.VoicemailHistoryController;
import com.meldevo.beam.customlistener.EndlessScrollVoicemailHistoryListener;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.view.VoicemailHistoryItemDivider;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.voicemail.VoicemailEntry;

public class VoicemailHistoryFragment extends OblafenFragment implements TextWatcher, VoicemailHistoryAdapter.VoiceMailItemClickListener {

    private static final String TAG = "VoicemailHistoryFragment";

    private RecyclerView vvmHistoryList;
    private TextView emptyListTextView;

    private VoicemailHistoryController voicemailHistoryController;
    private VoicemailHistoryAdapter voicemailHistoryAdapter;
    /**
     * Built on the same LinearLayoutManager as the list and added as its scroll listener in
     * initViews.
     */
    private EndlessScrollVoicemailHistoryListener endlessListener;

    @Override
    public boolean handleBackKey() {
        return super.handleBackKey();
    }

    // --- CONSTRUCTOR/INSTANCE FUNCTIONS ---

    public static VoicemailHistoryFragment newInstance(Bundle bundle) {
        VoicemailHistoryFragment fragment = new VoicemailHistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Nothing in the fragment reads arguments, so the bundle is empty.
     */
    public static Bundle getBundle() {
        return new Bundle();
    }

    // --- FUNCTIONS ---

    private void initAdapter() {
        Log.add(TAG, ": initAdapter");
        // The adapter gets the controller's list and the controller itself, and the controller
        // gets the adapter back. This requires initController to have run first.
        voicemailHistoryAdapter = new VoicemailHistoryAdapter(
                getActivity(),
                voicemailHistoryController.getVvmHistoryList(),
                voicemailHistoryController,
                this);

        voicemailHistoryController.setAdapter(voicemailHistoryAdapter);

        vvmHistoryList.setAdapter(voicemailHistoryAdapter);

        final StickyHeaderItemDecoration headersDecoration = new StickyHeaderItemDecoration(voicemailHistoryAdapter);
        VoicemailHistoryItemDivider voicemailHistoryItemDivider = new VoicemailHistoryItemDivider(getContext(), DividerItemDecoration.VERTICAL, voicemailHistoryAdapter);

        vvmHistoryList.addItemDecoration(voicemailHistoryItemDivider);
        vvmHistoryList.addItemDecoration(headersDecoration);

        // onChanged covers only full data-set changes. Finer item-range notifications leave the
        // sticky headers as they were.
        voicemailHistoryAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });
    }

    private void initController() {
        Log.add(TAG, ": initController");

        // The controller is a shared singleton. Each new view re-points it at this fragment and
        // this list, replacing whatever it held before.
        voicemailHistoryController = VoicemailHistoryController.getInstance();
        voicemailHistoryController.setFragment(this);
        voicemailHistoryController.setListView(vvmHistoryList);
    }

    @SuppressLint("RestrictedApi")
    private void initViews(View rootView) {
        Log.add(TAG, ": initViews");

        vvmHistoryList = rootView.findViewById(R.id.vvm_log_list);
        emptyListTextView = rootView.findViewById(R.id.empty_list_view);

        // Tells RecyclerView that content changes do not alter the list's own size, so item
        // changes need no full relayout.
        vvmHistoryList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        vvmHistoryList.setLayoutManager(layoutManager);

        endlessListener = new EndlessScrollVoicemailHistoryListener(layoutManager);
        vvmHistoryList.addOnScrollListener(endlessListener);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The whole current text becomes the search string.
        voicemailHistoryController.setCurrentSearch(String.valueOf(editable));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Fires before every edit, so the loading view shows ahead of the search update made in
        // afterTextChanged.
        voicemailHistoryController.showLoadingView();
    }

    public VoicemailHistoryController getController() {
        return voicemailHistoryController;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.add(TAG, ": onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        super.onActivityResult(requestCode, resultCode, data);

        // Only a cancelled voicemail share triggers cleanup, and the controller then deletes its
        // voicemail entry file. Any other result leaves the file, and a null controller is
        // skipped.
        if(requestCode == VoicemailHistoryController.SHARE_VOICEMAIL_REQUEST_CODE &&
                resultCode == Activity.RESULT_CANCELED &&
                voicemailHistoryController != null){
            Log.add(TAG, ": onActivityResult: RESULT_CANCELED");
            voicemailHistoryController.deleteVoicemailEntryFile();
        }
    }

    @Override
    public void onClickAvatar(int adapterPosition) {

        // Gets the entry by adapter position, then matches a saved contact by its normalized
        // number.
        VoicemailEntry voicemailEntry = voicemailHistoryController.getVvmHistoryEntry(adapterPosition);

        // Search for contact by phone number
        ContactsDBFacade contactsDBFacade = new ContactsDBFacade(getContext());
        DBContactPhoneEntry contactPhoneEntry = contactsDBFacade.getFirstContactFoundWithNumber(voicemailEntry.getContactPhoneEntry().normalizedNumber);
        boolean isContactFound = false;
        if(contactPhoneEntry != null){
            isContactFound = true;
        }
        Log.add(TAG, ": onClickAvatar: isContactFound=", isContactFound);

        if(isContactFound){
            final Bundle bundle = ContactCardFragment.getBundle(contactPhoneEntry.toContactRootEntry());

            ContactCardFragment contactCardFragment = (ContactCardFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name());
            // If a contact card fragment already exists under its tag, its bundle is updated in
            // place instead of showing the view again.
            if(contactCardFragment != null){
                contactCardFragment.updateBundle(bundle);
            }else{
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), bundle, true);
            }
        }else{
            // With no matching contact, enhanced dialer mode hands the unformatted number to the
            // system contacts app via ACTION_INSERT_OR_EDIT. Otherwise the in-app pre-add screen
            // gets the unformatted, formatted and normalized forms of the number.
            if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, voicemailEntry.getContactPhoneEntry().numberNotFormatted);
                startActivity(intent);
            }else{
                Bundle preAddBundle = PreAddToContactFragment.getCreateBundle(voicemailEntry.getContactPhoneEntry().numberNotFormatted, voicemailEntry.getContactPhoneEntry().numberFormatted,voicemailEntry.getContactPhoneEntry().normalizedNumber);
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(), preAddBundle, true);
            }
        }
    }

    @Override
    public void onClickDelete(int position) {
        voicemailHistoryController.deleteVisualVoicemail(position);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView: savedInstanceState=" + savedInstanceState);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.aa_vvm_history_fragment, container, false);

        initViews(rootView);
        // initController must precede initAdapter, which reads the controller's list and registers
        // the adapter with it.
        initController();
        initAdapter();

        return rootView;
    }

    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();

        voicemailHistoryController.onPause();
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();

        voicemailHistoryController.onResume();
    }

    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();

        // Each start posts a new sync followed by a load, 350 ms later, on the calling thread's
        // looper, so every return to the screen refreshes the list.
        new Handler().postDelayed(() -> {
            voicemailHistoryController.syncMessages();
            voicemailHistoryController.loadVisualVoicemails();
        }, 350);
    }

    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();

        voicemailHistoryController.onStop();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing to do in this case
    }
    /**
     * Exactly one of the empty-state text and the list is visible at a time.
     */
    public void setEmptyListTextViewVisible(boolean visible) {
        emptyListTextView.setVisibility((visible ? View.VISIBLE : View.GONE));
        vvmHistoryList.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
