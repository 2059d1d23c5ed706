/*
 * Shows a screen that offers two choices for one phone number: create a new contact with it or add
 * it to an existing contact. The number comes from saved state or from the fragment arguments,
 * goes into the title, and is held by the controller, which also carries out both actions and the
 * dismissal. onCreateView must run initViews and initController before initContent, because
 * initContent writes to both the title view and the controller. onSaveInstanceState stores the
 * chosen number so that recreation restores it without reading the arguments again.
 */
package com.meldevo.beam.views.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.PreAddToContactController;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

public class PreAddToContactFragment extends OblafenFragment implements View.OnClickListener {
	public static final String BUNDLE_EXTRA_NUMBER = "BUNDLE_EXTRA_NUMBER";
	public static final String BUNDLE_EXTRA_FORMATTED_NUMBER = "BUNDLE_EXTRA_FORMATTED_NUMBER";
	public static final String BUNDLE_EXTRA_NORMALIZED_NUMBER = "BUNDLE_EXTRA_NORMALIZED_NUMBER";
	public static final String NUMBER_TO_CREATE_OR_ADD = "NUMBER_TO_CREATE_OR_ADD";
	private static final String TAG = "PreAddToContactFragment";

	private TextView create;
	private TextView edit;
	private TextView title;
	private ImageView backButton;
	private PreAddToContactController preAddToContactController;

	/**
	 * Builds the argument bundle for newInstance; any of the three numbers may be null or empty,
	 * and initContent picks the first usable one.
	 */
	public static Bundle getCreateBundle(String phoneNumber, String formattedPhoneNumber, String callNumber) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_EXTRA_NUMBER, phoneNumber);
		bundle.putString(BUNDLE_EXTRA_FORMATTED_NUMBER, formattedPhoneNumber);
		bundle.putString(BUNDLE_EXTRA_NORMALIZED_NUMBER, callNumber);
		return bundle;
	}

	public PreAddToContactFragment() {
	}

	private void initContent(Bundle arguments, Bundle savedInstanceState) {
		// Saved state wins over arguments. Among the arguments the formatted number comes first,
		// then the raw number, then the normalized one; the first non-empty value is used.
		// Example: formatted "" and raw "5551234" give "5551234".
		if(savedInstanceState != null) {
			this.preAddToContactController.setNumberToCreateOrAdd(savedInstanceState.getString(NUMBER_TO_CREATE_OR_ADD));
		} else if(arguments != null) {
			String phoneNumber = arguments.getString(BUNDLE_EXTRA_NUMBER);
			String formattedPhoneNumber = arguments.getString(BUNDLE_EXTRA_FORMATTED_NUMBER);
			String callNumber = arguments.getString(BUNDLE_EXTRA_NORMALIZED_NUMBER);
			if (!TextUtils.isEmpty(formattedPhoneNumber)) {
				this.preAddToContactController.setNumberToCreateOrAdd(formattedPhoneNumber);
			} else if (!TextUtils.isEmpty(phoneNumber)) {
				this.preAddToContactController.setNumberToCreateOrAdd(phoneNumber);
			} else if (!TextUtils.isEmpty(callNumber)) {
				this.preAddToContactController.setNumberToCreateOrAdd(callNumber);
			}
		}
		// The title is formatted even when no branch set a number, so it then shows whatever the
		// controller already returns.
		title.setText(getString(R.string.pre_add_to_contact_title, preAddToContactController.getNumberToCreateOrAdd()));
	}

	private void initController() {
		this.preAddToContactController = new PreAddToContactController(this.getActivity());
	}

	private void initViews(View rootView) {
		backButton = (ImageView) rootView.findViewById(R.id.navigation_back_button);
		title = (TextView) rootView.findViewById(R.id.add_text);
		create = (TextView) rootView.findViewById(R.id.create_new_contact);
		edit = (TextView)rootView.findViewById(R.id.add_to_existing_contact);

		backButton.setOnClickListener(this);
		create.setOnClickListener(this);
		edit.setOnClickListener(this);
		// Tapping the surrounding container dismisses the screen the same way the back button
		// does.
		rootView.findViewById(R.id.container).setOnClickListener(this);
	}

	public static PreAddToContactFragment newInstance(Bundle args) {
		PreAddToContactFragment instance = new PreAddToContactFragment();
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.navigation_back_button:
		case R.id.container:
				preAddToContactController.hideFragment(true);
				break;
			case R.id.create_new_contact:
				preAddToContactController.createNewContactWithNumber();
				break;
			case R.id.add_to_existing_contact:
				preAddToContactController.updateContactWithNumber();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.add(TAG, ": onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.add(TAG, ": onCreateView");

		View rootView = inflater.inflate(R.layout.pre_add_to_contact_fragment, container, false);

		Bundle arguments = getArguments();
		initViews(rootView);
		initController();
		initContent(arguments, savedInstanceState);

		return rootView;
	}
	/**
	 * The number stored here is what initContent's saved-state branch reads back after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(NUMBER_TO_CREATE_OR_ADD, preAddToContactController.getNumberToCreateOrAdd());
	}
}
