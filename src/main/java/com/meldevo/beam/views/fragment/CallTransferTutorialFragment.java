/*
 * Shows a short tutorial card for one in-call action chosen from Type: the matching row is
 * highlighted, and the title and description are set to its text. getBundle stores the type,
 * onCreateView binds the views, and initContent reads the type back and draws the card. Opening
 * the call-quality card clears its badge preference, and the badge manager is refreshed every time
 * so the badge matches. The dismiss button closes the screen through the home fragments
 * controller.
 */
package com.meldevo.beam.views.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import oblafen.settings.PreferencesController;

public class CallTransferTutorialFragment extends OblafenFragment implements View.OnClickListener {

    /**
     * The action the tutorial explains, with one constant for each row that can be highlighted.
     */
    public enum Type {
        DIRECT,
        CONSULTATIVE,
        CALL_QUALITY,
        CALL_PARK,
        GROUP_CALL_PARK
    }

    private static final String TAG = "CallTransferTutorialFragment";

    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * Stores the ordinal, so the value depends on the declaration order of Type; reordering its
     * constants changes which type an existing bundle names.
     */
    public static Bundle getBundle(Type type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, type.ordinal());
        return bundle;
    }

    private void initContent(View rootView, Bundle bundle) {
        Log.add(TAG, ": initContent: root=" + rootView + ", bundle=" + bundle);
        // A missing entry falls back to CALL_QUALITY; an index outside Type's range throws.
        Type type = Type.values()[bundle.getInt(EXTRA_TYPE, Type.CALL_QUALITY.ordinal())];

        // Set colors
        rootView.findViewById(R.id.voice_call_action_group_park_call_layout).setVisibility(View.VISIBLE);
        // All five rows are made transparent first, with the group park row made visible, so only
        // the row chosen below carries the highlight color.
        rootView.findViewById(R.id.voice_call_action_park_call_layout).setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(R.id.voice_call_action_direct_transfer_layout).setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(R.id.voice_call_action_consultative_transfer_layout).setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(R.id.voice_call_action_quality_transfer_layout).setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(R.id.voice_call_action_group_park_call_layout).setBackgroundColor(Color.TRANSPARENT);
        TextView titleTextView = rootView.findViewById(R.id.call_transfer_tutorial_title);
        TextView descriptionTextView = rootView.findViewById(R.id.call_transfer_tutorial_description);
        // The highlight color for the selected row; the other rows stay transparent.
        int color = Color.parseColor("#e5e5e5");
        // Each case highlights one row and sets the matching title and description; the switch
        // covers every Type constant.
        switch (type) {
            case DIRECT: {
                rootView.findViewById(R.id.voice_call_action_direct_transfer_layout).setBackgroundColor(color);
                titleTextView.setText(R.string.call_transfer_direct_transfer);
                descriptionTextView.setText(R.string.call_transfer_direct_transfer_desc);
                break;
            }
            case CONSULTATIVE: {
                rootView.findViewById(R.id.voice_call_action_consultative_transfer_layout).setBackgroundColor(color);
                titleTextView.setText(R.string.call_transfer_consultative_transfer);
                descriptionTextView.setText(R.string.call_transfer_consultative_transfer_desc);
                break;
            }
            case CALL_QUALITY: {
                rootView.findViewById(R.id.voice_call_action_quality_transfer_layout).setBackgroundColor(color);
                titleTextView.setText(R.string.call_transfer_transfer_to_my_cell);
                descriptionTextView.setText(R.string.call_transfer_transfer_to_my_cell_desc);

                // Clear badge preference
                PreferencesController.setPreference(getContext(), "CALL_TRANSFER_TUTORIAL_QUALITY_BADGE", false);
                break;
            }
            case CALL_PARK: {
                rootView.findViewById(R.id.voice_call_action_park_call_layout).setBackgroundColor(color);
                titleTextView.setText(R.string.call_transfer_park_call);
                descriptionTextView.setText(R.string.call_transfer_park_call_desc);
                break;
            }
            case GROUP_CALL_PARK: {
                rootView.findViewById(R.id.voice_call_action_group_park_call_layout).setBackgroundColor(color);
                titleTextView.setText(R.string.call_transfer_group_park_call);
                descriptionTextView.setText(R.string.call_transfer_group_park_call_desc);
                break;
            }
        }

        // Refresh badge in case the quality badge is removed
        OneTalkApp.getInstance().getTutorialBadgeManager().refreshBadge();
    }

    /**
     * Wires the dismiss button to onClick, hides two views and sets the app icon image.
     */
    private void initViews(View rootView) {
        Log.add(TAG, ": initViews: root=" + rootView);
        rootView.findViewById(R.id.dismiss_button).setOnClickListener(this);

        // hide unused views
        rootView.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        rootView.findViewById(R.id.group_park_call_separator).setVisibility(View.GONE);

        ((ImageView)rootView.findViewById(R.id.app_icon)).setImageResource(R.drawable.startup_icon_release);
    }

    /**
     * Pair this with getBundle, because initContent reads its type from these arguments.
     */
    public static CallTransferTutorialFragment newInstance(Bundle args) {
        CallTransferTutorialFragment fragment = new CallTransferTutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        Log.addLog(TAG, " : onClick");

        if (v.getId() == R.id.dismiss_button) {
            // Hides this card through the shared home fragments controller, the same way the other
            // fragments here close.
            HomeFragmentsViewsController.getInstance().
                    hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name(), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        // Inflates without attaching; the container only supplies layout parameters.
        View root = layoutInflater.inflate(R.layout.call_transfer_tutorial, container, false);

        Bundle bundle = getArguments();

        // The arguments must be non-null, because initContent reads the type from them directly.
        initViews(root);
        initContent(root, bundle);

        return root;
    }

    @Override
    public void onPause() {
        // The lifecycle callbacks only log after calling super.
        super.onPause();
        Log.addLog(TAG, " : onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.addLog(TAG, " : onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.addLog(TAG, " : onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.addLog(TAG, " : onStop");
    }
}
