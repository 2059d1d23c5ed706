/*
 * Shows the members of a group message in a scrolling list with a count label and a close button.
 * Callers pack the receiver list into a bundle with getBundle and pass it to newInstance.
 * onCreateView binds the views, then builds the controller from the arguments, then creates the
 * adapter from the controller's list. That order matters: the count label must be bound before it
 * is set, and the list must be on the controller before the adapter reads it. Close asks the
 * shared home fragments controller to hide this screen by its tag.
 */
package com.meldevo.beam.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.GroupMessageMembersListAdapter;
import com.meldevo.beam.controllers.GroupMessageMembersController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.messaging.model.ReceiverEntry;

public class GroupMessageMembersFragment extends OblafenFragment implements View.OnClickListener {

    private GroupMessageMembersController groupMessageMembersController;
    private GroupMessageMembersListAdapter groupMessageMembersListAdapter;
    /**
     * Key under which getBundle stores the receiver list and initControllers reads it back.
     */
    private static final String BUNDLE_EXTRA_RECEIVER_ENTRY_LIST = "BUNDLE_EXTRA_RECEIVER_ENTRY_LIST";
    private static final String TAG = "GroupMessageMembersFragment";

    private RecyclerView contactCardList;
    private TextView membersCountTextView;
    private View closeButton;

    public static Bundle getBundle(ArrayList<ReceiverEntry> receiverEntries) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_EXTRA_RECEIVER_ENTRY_LIST, receiverEntries);
        return bundle;
    }

    private void initAdapter() {
        // The controller serves as both the list source and the adapter's third argument, so the
        // adapter and this fragment share one controller.
        groupMessageMembersListAdapter = new GroupMessageMembersListAdapter(getActivity(),
                groupMessageMembersController.getReceiverEntryList(), groupMessageMembersController);
        contactCardList.setAdapter(groupMessageMembersListAdapter);
    }

    private void initControllers() {
        Bundle bundle = getArguments();
        // Requires arguments to be set, as newInstance does; the list comes back through an
        // unchecked cast from the serialized form.
        ArrayList<ReceiverEntry> receiversEntryList = (ArrayList<ReceiverEntry>) bundle
                .getSerializable(BUNDLE_EXTRA_RECEIVER_ENTRY_LIST);

        // A missing list becomes an empty one so the controller and adapter never get null, and
        // the count label is hidden rather than showing zero; with three entries the label is
        // formatted with 3.
        if (receiversEntryList == null) {
            receiversEntryList = new ArrayList<>(0);
            membersCountTextView.setVisibility(View.GONE);
        } else {
            membersCountTextView.setVisibility(View.VISIBLE);
            membersCountTextView.setText(getString(R.string.contact_picker_additional_members,
                    receiversEntryList.size()));
        }

        // The controller is configured through setters rather than a constructor; the receiver
        // list must be set before initAdapter reads it.
        groupMessageMembersController = new GroupMessageMembersController();
        groupMessageMembersController.setActivity(getActivity());
        groupMessageMembersController.initContactDBFacade(getActivity());
        groupMessageMembersController.setFragment(this);
        groupMessageMembersController.setReceiverEntryList(receiversEntryList);
    }

    private void initViews(View rootView) {
        closeButton = rootView.findViewById(R.id.contact_card_close_button);
        membersCountTextView = rootView.findViewById(R.id.conversation_group_members_count);
        contactCardList = rootView.findViewById(R.id.group_message_members_list);

        // Tells RecyclerView that adapter content changes will not resize the list view itself.
        contactCardList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        contactCardList.setLayoutManager(layoutManager);
        closeButton.setOnClickListener(this);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GroupMessageMembersFragment.
     */
    public static GroupMessageMembersFragment newInstance(Bundle args) {
        GroupMessageMembersFragment fragment = new GroupMessageMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, and it hides the fragment
        // through the shared controller using the group-members tag.
        if (v.getId() == R.id.contact_card_close_button) {
            HomeFragmentsViewsController
                    .getInstance()
                    .hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name(), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        View view = inflater.inflate(R.layout.aa_group_message_members_fragment, container, false);

        initViews(view);
        initControllers();
        initAdapter();

        return view;
    }
}
