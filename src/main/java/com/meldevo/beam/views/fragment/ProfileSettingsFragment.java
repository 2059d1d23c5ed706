/*
 * Runs the profile drawer: a header with the profile picture, name, position, company and own
 * number, plus do-not-disturb, call-forwarding and voicemail buttons, a recycler of top-level
 * settings rows, and a stack of nested settings list views that SettingsHelper pushes into a
 * container. onCreateView builds everything in a fixed order (views, controllers, adapter,
 * content, then restored nested screens), because the controller setup needs the container and
 * stack created by initViews. Most actions go to ProfileSettingsController. The fragment keeps a
 * pending list view and row item so that picker results from onActivityResult can be stored as
 * preferences and the list refreshed. onSaveInstanceState flattens the nested stack into hierarchy
 * items and row lists, and restoreSettingViews replays them in the same order.
 */
package com.meldevo.beam.views.fragment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ProfileSettingsAdapter;
import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.adapters.SettingsCallForwardingAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.ProfileController;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.controllers.TutorialBadgeManager;
import com.meldevo.beam.controllers.settings.CallFeaturesSettingsController;
import com.meldevo.beam.controllers.settings.DeactivateDevicesSettingsController;
import com.meldevo.beam.controllers.settings.MessagingSettingsController;
import com.meldevo.beam.controllers.settings.SettingsHelper;
import com.meldevo.beam.controllers.settings.SettingsParentController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.models.PridDevice;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;
import com.meldevo.viewhelper.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

import oblafen.settings.PreferencesController;

/**
 * Also listens to header button clicks and to tutorial badge changes. The badge listener is
 * registered in onResume and removed in onPause, so badge callbacks arrive only while the fragment
 * is resumed.
 */
public class ProfileSettingsFragment extends OblafenFragment implements
		View.OnClickListener, TutorialBadgeManager.TutorialBadgeListener {

	private static final String TAG = "ProfileSettingsFragment";
	/**
	 * Argument flags read by refreshFullContent. When a flag is true, a pulse of the matching
	 * header button is scheduled 400 ms after the content loads.
	 */
	public static final String EXTRA_HIGHLIGHT_DND = "EXTRA_HIGHLIGHT_DND";
	public static final String EXTRA_HIGHLIGHT_CALL_FORWARDING = "EXTRA_HIGHLIGHT_CALL_FORWARDING";

	/**
	 * Request codes for the sound pickers. onActivityResult treats all three the same way, except
	 * for the preference key that receives the chosen URI.
	 */
	public static final int REQUEST_CODE_PICK_RINGTONE = 1;
	public static final int REQUEST_CODE_VOICEMAIL_NOTIFICATION_SOUND = 2;
	public static final int REQUEST_CODE_PICK_MUSIC_ON_HOLD = 3;

	/**
	 * Saved-state keys. The four profile strings are read back in initContent, and the remaining
	 * keys in restoreSettingViews.
	 */
	private static final String EXTRA_SAVED_INSTANCE_PROFILE_NAME = "EXTRA_SAVED_INSTANCE_PROFILE_NAME";
	private static final String EXTRA_SAVED_INSTANCE_POSITION_NAME = "EXTRA_SAVED_INSTANCE_POSITION_NAME";
	private static final String EXTRA_SAVED_INSTANCE_COMPANY_NAME = "EXTRA_SAVED_INSTANCE_COMPANY_NAME";
	private static final String EXTRA_SAVED_INSTANCE_MY_OWN_NUMBER = "EXTRA_SAVED_INSTANCE_MY_OWN_NUMBER";
	private static final String EXTRA_SAVED_INSTANCE_HIERARCHY_ITEMS = "EXTRA_SAVED_INSTANCE_HIERARCHY_ITEMS";
	private static final String EXTRA_SAVED_INSTANCE_LIST_ITEMS = "EXTRA_SAVED_INSTANCE_LIST_ITEMS";
	private static final String EXTRA_SAVED_INSTANCE_LIST_VIEW_FOR_RESULT_ID = "EXTRA_SAVED_INSTANCE_LIST_VIEW_FOR_RESULT_ID";
	private static final String EXTRA_SAVED_INSTANCE_EXPANDED_ITEM_FOR_RESULT = "EXTRA_SAVED_INSTANCE_EXPANDED_ITEM_FOR_RESULT";
	private static final String EXTRA_SAVED_INSTANCE_GROUP_POSITION_FOR_CONFIRMATION = "EXTRA_SAVED_INSTANCE_GROUP_POSITION_FOR_CONFIRMATION";

	private RoundedImageView profilePictureView;
	private TextView firstLastNameTextView, positionTextView, companyTextView,
			myOwnNumberTextView, callForwardNumberTextView;
	private View parentView;

	private ViewGroup settingsViewContainer;
	private RelativeLayout mainMenu;
	/**
	 * Nested settings screens, with index 0 as the first level pushed and the top as the screen
	 * now shown. A new empty stack is created on every initViews call, so after recreation it is
	 * refilled only by restoreSettingViews.
	 */
	private Stack<ViewHolder> settingViewStack;

	/**
	 * This flag is only written and read through setIsAnimating and isAnimating; nothing in this
	 * class checks it.
	 */
	private boolean isAnimating = false;
	/**
	 * Id of the list view waiting for a picker result, where -1 means none. The id is saved rather
	 * than the view, so that after recreation restoreSettingViews can find the rebuilt list view
	 * with the same id.
	 */
	private int listViewForResultId = -1;

	/**
	 * Its adapter is refreshed once a result arrives (onActivityResult or refreshListView), and
	 * the field is set back to null after that.
	 */
	private ListView listViewForResult;
	private SettingsRowItem settingsRowItemForResult;
	/**
	 * Carried across recreation through the saved state; this class does not otherwise read it.
	 */
	private int groupPositionForConfirmation = -1;

	private RelativeLayout callForwardingContainer;
	private ImageButton buttonCloseDrawer, buttonDoNotDisturb,
			buttonForwardCalls;
	private TextView clientHashText;
	private TextView sdkHashText;
	private TextView stackHashText;
	private TextView appVersionTextView;
	private TextView vmaVersionText;
	private TextView vvmVersionText;
	private View buildModeContainer;
	private TextView buildModeText;
	private RecyclerView profileSettingsRecyclerView;

	private ProfileController profileController;
	private ProfileSettingsController profileSettingsController;

	/**
	 * One entry of settingViewStack. The hierarchy item is what gets saved, and the list view is
	 * what gets refreshed or matched against listViewForResultId.
	 */
	public static class ViewHolder {
		public View root;
		public ListView listView;
		public SettingsHierarchyItem settingsHierarchyItem;
	}

	/**
	 * Gets the bundle indicating that we want the Call Forwarding view to
	 * highlight and indicate to the user that it can be pressed
	 *
	 * @return the bundle with a true flag
	 */
	public static Bundle getHighlightCallForwardingBundle() {
		Log.add(TAG, ": getHighlightCallForwardingBundle:");
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTRA_HIGHLIGHT_CALL_FORWARDING, true);
		Log.addLog(TAG, ": getBundle: bundle=", bundle);
		return bundle;
	}

	/**
	 * Gets the bundle indicating that we want the Do Not Disturb view to
	 * highlight and indicate to the user that it can be pressed
	 *
	 * @return the bundle with a true flag
	 */
	public static Bundle getHighlightDNDBundle() {
		Log.add(TAG, ": getHighlightDNDBundle:");
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTRA_HIGHLIGHT_DND, true);
		Log.addLog(TAG, ": getBundle: bundle=", bundle);
		return bundle;
	}

	/**
	 * Uses a single-column vertical GridLayoutManager, so the rows lay out like a plain list. The
	 * adapter reads profileSettingsController, so this must run after initControllers.
	 */
	private void initAdapter() {
		ProfileSettingsAdapter adapter = new ProfileSettingsAdapter(
				getActivity(), profileSettingsController);
		GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),
				1);
		mLayoutManager.setOrientation(RecyclerView.VERTICAL);
		profileSettingsRecyclerView.setLayoutManager(mLayoutManager);
		profileSettingsRecyclerView.setAdapter(adapter);
	}

	/**
	 * On a fresh start, everything is loaded through the controller. On recreation, only the
	 * picture is reloaded, and the four header strings come from the bundle. Each text view is
	 * hidden when its string is null or empty; for example, a saved company of "" leaves
	 * companyTextView GONE.
	 */
	private void initContent(Bundle arguments, Bundle savedInstanceState) {
		Log.add(TAG, ": initContent");
		if (savedInstanceState == null) {
			refreshFullContent(arguments);
		} else {
			refreshPicture();

			String firstLastNameString = savedInstanceState
					.getString(EXTRA_SAVED_INSTANCE_PROFILE_NAME);
			String positionString = savedInstanceState
					.getString(EXTRA_SAVED_INSTANCE_POSITION_NAME);
			String companyString = savedInstanceState
					.getString(EXTRA_SAVED_INSTANCE_COMPANY_NAME);
			String myOwnNumberString = savedInstanceState
					.getString(EXTRA_SAVED_INSTANCE_MY_OWN_NUMBER);

			Log.add(TAG, ": initContent: firstLastNameString=",
					firstLastNameString, " positionString=", positionString,
					" companyString=", companyString, " myOwnNumberString=",
					myOwnNumberString);

			if (!TextUtils.isEmpty(firstLastNameString)) {
				firstLastNameTextView.setVisibility(View.VISIBLE);
				firstLastNameTextView.setText(firstLastNameString);
			} else {
				firstLastNameTextView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(positionString)) {
				positionTextView.setVisibility(View.VISIBLE);
				positionTextView.setText(positionString);
			} else {
				positionTextView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(companyString)) {
				companyTextView.setVisibility(View.VISIBLE);
				companyTextView.setText(companyString);
			} else {
				companyTextView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(myOwnNumberString)) {
				myOwnNumberTextView.setVisibility(View.VISIBLE);
				myOwnNumberTextView.setText(myOwnNumberString);
			} else {
				myOwnNumberTextView.setVisibility(View.GONE);
			}
		}
		// Runs on both branches, so the version label is always set and the build mode container
		// is always hidden.
		appVersionTextView.setText(getString(R.string.main_menu_version_label, "7.4.3"));
		buildModeContainer.setVisibility(View.GONE);
	}

	/**
	 * Must follow initViews, because prepareSettingsControllerHierarchy receives
	 * settingsViewContainer, settingViewStack and mainMenu, which are null before inflation. The
	 * hierarchy is loaded before that call hands the controller over.
	 */
	private void initControllers() {
		Log.add(TAG, ": initControllers");
		profileController = new ProfileController(getContext());
		profileSettingsController = new ProfileSettingsController(
				profileController);
		profileSettingsController.setActivity(getActivity());
		profileSettingsController.setFragment(this);
		profileSettingsController.loadSettingsHierarchy();

		SettingsHelper.prepareSettingsControllerHierarchy(
				profileSettingsController, getActivity(), this,
				settingsViewContainer, settingViewStack, mainMenu);

	}

	/**
	 * Inflates with attachToRoot false, because onCreateView returns parentView for the framework
	 * to attach.
	 */
	private void initViews(LayoutInflater inflater, ViewGroup container) {
		Log.add(TAG, ": initViews");
		parentView = inflater.inflate(R.layout.aa_profile_settings_fragment,
				container, false);

		// Setup views
		profilePictureView = parentView.findViewById(R.id.profile_picture);
		firstLastNameTextView = parentView.findViewById(R.id.name_view);
		positionTextView = parentView.findViewById(R.id.position_view);
		companyTextView = parentView.findViewById(R.id.company_view);
		myOwnNumberTextView = parentView
				.findViewById(R.id.my_own_number_text_banner);
		callForwardNumberTextView = parentView
				.findViewById(R.id.call_forward_number_text_view);
		settingsViewContainer = parentView
				.findViewById(R.id.settings_view_container);
		mainMenu = parentView.findViewById(R.id.main_menu);
		buttonCloseDrawer = parentView.findViewById(R.id.drawer_close_button);
		buttonCloseDrawer.setOnClickListener(this);
		ImageButton buttonEditCallForwardingNumber = parentView
				.findViewById(R.id.edit_forward_number_button);
		buttonEditCallForwardingNumber.setOnClickListener(this);
		buttonDoNotDisturb = parentView.findViewById(R.id.do_not_disturb_button);
		buttonDoNotDisturb.setOnClickListener(this);
		View buttonVMCall = parentView.findViewById(R.id.voicemail_button);
		buttonVMCall.setOnClickListener(this);
		buttonForwardCalls = parentView.findViewById(R.id.forward_call_button);
		buttonForwardCalls.setOnClickListener(this);
		callForwardingContainer = parentView
				.findViewById(R.id.call_forwarding_view_container);
		appVersionTextView = parentView.findViewById(R.id.app_version_text_view);
		buildModeContainer = parentView.findViewById(R.id.profile_settings_build_mode_container);
		buildModeText = parentView.findViewById(R.id.profile_settings_build_mode_text);
		clientHashText = parentView.findViewById(R.id.client_hash);
		sdkHashText = parentView.findViewById(R.id.sdk_hash);
		stackHashText = parentView.findViewById(R.id.stack_hash);
		vmaVersionText = parentView.findViewById(R.id.vma_hash);
		vvmVersionText = parentView.findViewById(R.id.vvm_hash);

		View buttonEditProfile = parentView.findViewById(R.id.drawer_edit_button);
		buttonEditProfile.setOnClickListener(this);

		settingViewStack = new Stack<>();

		profileSettingsRecyclerView = parentView.findViewById(R.id.profile_settings_recyclerview);
		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		profileSettingsRecyclerView.setHasFixedSize(true);

		// In multi-pane mode, a tap on the container outside the drawer goes through the close
		// button's click path, so closing behaves the same either way.
		if (UICommons.isMultiPaneMode(getContext())) {
			// Close the drawer when a multi-pane user hits the outside of the navigation drawer.
			settingsViewContainer.setOnClickListener(v -> buttonCloseDrawer.callOnClick());
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public static ProfileSettingsFragment newInstance(Bundle arguments) {
		ProfileSettingsFragment fragment = new ProfileSettingsFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Replays the saved hierarchy items through SettingsHelper so that the nested screens are
	 * pushed again in their saved bottom-to-top order. Along the way it restores the pending
	 * result row and recovers the pending list view by id. It must run after initControllers,
	 * since it uses the controller and the empty stack.
	 */
	@SuppressWarnings("unchecked")
	private void restoreSettingViews(Bundle savedInstanceState) {
		Log.add(TAG, ": restoreSettingViews");
		Parcelable[] parcelableArray = savedInstanceState
				.getParcelableArray(EXTRA_SAVED_INSTANCE_HIERARCHY_ITEMS);
		// A bundle without hierarchy items only logs.
		if (parcelableArray != null) {
			// getParcelableArray returns a Parcelable[], and casting that straight to
			// SettingsHierarchyItem[] would throw ClassCastException. Arrays.copyOf with the
			// target class builds an array of the right runtime type.
			SettingsHierarchyItem[] settingsHierarchyItems = Arrays.copyOf(parcelableArray,
					parcelableArray.length, SettingsHierarchyItem[].class);

			// The controller is in restoring mode only while the items are replayed, and it is
			// switched back off once the loop ends.
			profileSettingsController.setRestoringInstance(true);

			groupPositionForConfirmation = savedInstanceState
					.getInt(EXTRA_SAVED_INSTANCE_GROUP_POSITION_FOR_CONFIRMATION);

			ArrayList<ArrayList<SettingsRowItem>> listItems = (ArrayList<ArrayList<SettingsRowItem>>) savedInstanceState
					.getSerializable(EXTRA_SAVED_INSTANCE_LIST_ITEMS);

			listViewForResultId = savedInstanceState
					.getInt(EXTRA_SAVED_INSTANCE_LIST_VIEW_FOR_RESULT_ID);

			settingsRowItemForResult = savedInstanceState
					.getParcelable(EXTRA_SAVED_INSTANCE_EXPANDED_ITEM_FOR_RESULT);

			// With an empty array, the current settings controller is left unchanged and the loop
			// below does nothing.
			if (settingsHierarchyItems.length > 0 ) {
				profileSettingsController.setCurrentSettingsController(settingsHierarchyItems[0]);
			}

			for(SettingsHierarchyItem item : settingsHierarchyItems) {
				SettingsHelper.restoreSettings(item, listItems,
						profileSettingsController.getCurrentSettingsController(), savedInstanceState);

				// After each item is restored, the top of the stack is checked. For example, if
				// the saved id is 7 and the list view pushed for the third item has id 7, that
				// view becomes listViewForResult again.
				if (settingViewStack.size() > 0) {
					if (settingViewStack.peek().listView != null) {
						if (settingViewStack.peek().listView.getId() == listViewForResultId) {
							listViewForResult = settingViewStack.peek().listView;
						}
					}
				}
			}
			profileSettingsController.setRestoringInstance(false);

		} else {
			Log.add(TAG,
					": restoreSettingViews : "
							+ "settingsHierarchyItems invalid or null");
		}
	}

	public ProfileSettingsController getProfileSettingsController() {
		return profileSettingsController;
	}

	/**
	 * Lets the nested screen consume the back key. It returns false when there is no controller or
	 * no current nested controller, which tells the caller the fragment did not handle it.
	 */
	public boolean handleBackKey() {
		if (profileSettingsController != null && profileSettingsController.getCurrentSettingsController() != null) {
			return profileSettingsController.getCurrentSettingsController().handleBackKey();
		}

		return false;
	}

	public boolean isAnimating() {
		return isAnimating;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.add(TAG, ": onActivityResult : resultCode=", resultCode,
				", requestCode=", requestCode, ", intent=", data);
		super.onActivityResult(requestCode, resultCode, data);
		// The three picker codes share one path. Other codes fall through to the draw-over case or
		// are ignored.
		switch (requestCode) {
			case REQUEST_CODE_PICK_RINGTONE:
			case REQUEST_CODE_VOICEMAIL_NOTIFICATION_SOUND:
			case REQUEST_CODE_PICK_MUSIC_ON_HOLD:
				// A result other than RESULT_OK leaves settingsRowItemForResult and
				// listViewForResult untouched.
				if (resultCode == Activity.RESULT_OK) {
					Log.add(TAG, ": onActivityResult : data=",
							data.getDataString());

					// Marks the pending row as the chosen one: its name is stored under the row
					// group's key (checkbox), before the chosen URI is stored.
					if (settingsRowItemForResult != null) {
						PreferencesController.setPreference(getActivity(),
								settingsRowItemForResult.checkbox,
								settingsRowItemForResult.settingName);
					}
					// The request code picks the preference key for the URI. For example, code 2
					// stores it under the voicemail notification key, and any code reaching else
					// here is 3 (music on hold).
					if (requestCode == REQUEST_CODE_PICK_RINGTONE) {
						String ringtoneUri = data.getDataString();
						PreferencesController.setPreference(getActivity(),
								"SETTINGS_CUSTOM_RINGTONE_URI", ringtoneUri);
					} else if (requestCode == REQUEST_CODE_VOICEMAIL_NOTIFICATION_SOUND) {
						String voicemailNotificationUri = data
								.getDataString();
						PreferencesController.setPreference(getActivity(),
								"SETTINGS_CUSTOM_VOICEMAIL_NOTIFICATION_URI",
								voicemailNotificationUri);
					} else {
						String musicOnHoldUri = data.getDataString();
						PreferencesController.setPreference(getActivity(),
								"SETTINGS_CUSTOM_MUSIC_ON_HOLD_URI",
								musicOnHoldUri);
					}

					((SettingsAdapter) listViewForResult.getAdapter())
							.notifyDataSetChanged();
					listViewForResult = null;
					settingsRowItemForResult = null;
				}
				break;
			case CallFeaturesSettingsController.REQUEST_CODE_DRAW_OVER_PERMISSIONS_FOR_CALL_BUG:
				// Returning from the draw-over-other-apps permission screen
				if (PermissionHelper.hasDrawOverPermission(getActivity())) {
					OneTalkApp.getInstance().getFloatingBubbleManager().initFloatingBubbleWindowManager();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Dispatches by view id. Ids not listed here are ignored.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.drawer_close_button) {
			// The close listener is removed first, so further taps do nothing while the drawer
			// hides. Only initViews installs it again.
			buttonCloseDrawer.setOnClickListener(null);
			HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETUP.name(), true);
			HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(), true);
		}else if (id == R.id.drawer_edit_button) {
			profileSettingsController.openEditFrag();
		} else if (id == R.id.do_not_disturb_button) {
			profileSettingsController.toggleDoNotDisturb();
		} else if (id == R.id.forward_call_button) {
			profileSettingsController.onClickCallForwarding();
		} else if (id == R.id.voicemail_button) {
			// Hides only this settings view, passing false, and then starts the voicemail call.
			HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(), false);
			CallHelper.createNewVoicemailCall(getContext());
		} else if (id == R.id.edit_forward_number_button) {
			profileSettingsController.onClickEditCallForwardingNumber();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.add(TAG, ": onCreate");
		super.onCreate(savedInstanceState);
	}

	/**
	 * The init order matters: views, then controllers (which need the views), then the adapter
	 * (which needs the controller), then content.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.add(TAG, ": onCreateView");
		Bundle arguments = getArguments();
		initViews(inflater, container);
		initControllers();
		initAdapter();
		initContent(arguments, savedInstanceState);
		// Nested screens are restored only on recreation, and only after the controllers exist and
		// the stack has been created empty.
		if (savedInstanceState != null) {
			restoreSettingViews(savedInstanceState);
		}
		return parentView;
	}

	@Override
	public void onDestroy() {
		Log.add(TAG, ": onDestroy");
		super.onDestroy();
	}

	/**
	 * The saved signature is forwarded only when the messaging settings screen is the current
	 * nested controller; otherwise it is dropped. The three device callbacks below follow the same
	 * pattern for the device deactivation screen.
	 */
	public void onMessageSignatureSaved(String newSignatureText) {
		Log.add(TAG, ": onMessageSignatureSaved");
		SettingsParentController settingsParentController = profileSettingsController.getCurrentSettingsController();
		if (settingsParentController instanceof  MessagingSettingsController) {
			MessagingSettingsController messagingSettingsController = (MessagingSettingsController) settingsParentController;
			messagingSettingsController.onMessageSignatureSaved(newSignatureText);
		}
	}

	@Override
	public void onPause() {
		Log.add(TAG, ": onPause");
		super.onPause();
		OneTalkApp.getInstance().getTutorialBadgeManager().removeListener(this);
	}

	public void onPridResponse(PridDevice[] prids) {
		Log.add(TAG, ": onPridResponse");
		SettingsParentController settingsParentController = profileSettingsController.getCurrentSettingsController();
		if (settingsParentController instanceof DeactivateDevicesSettingsController) {
			DeactivateDevicesSettingsController deactivationDeviceSettingsController = (DeactivateDevicesSettingsController) settingsParentController;
			deactivationDeviceSettingsController.onPridResponse(prids);
		}
	}

	public void onPridResponseFail(int errorCode, int errorSubCode,
			String errorMessage, String errorBody) {
		Log.add(TAG, ": onPridResponseFail");
		SettingsParentController settingsParentController = profileSettingsController.getCurrentSettingsController();
		if (settingsParentController instanceof DeactivateDevicesSettingsController) {
			DeactivateDevicesSettingsController deactivationDeviceSettingsController = (DeactivateDevicesSettingsController) settingsParentController;
			deactivationDeviceSettingsController.onPridResponseFail(errorCode, errorSubCode, errorMessage, errorBody);
		}
	}

	public void onRemovedPridResponse(String prid, boolean isItMe) {
        Log.add(TAG, ": onRemovedPridResponse: isItMe=", isItMe);
		SettingsParentController settingsParentController = profileSettingsController.getCurrentSettingsController();
		if (settingsParentController instanceof DeactivateDevicesSettingsController) {
			DeactivateDevicesSettingsController deactivationDeviceSettingsController = (DeactivateDevicesSettingsController) settingsParentController;
			deactivationDeviceSettingsController.onRemovedPridResponse(prid, isItMe);
		}
	}

	/**
	 * Do-not-disturb, call forwarding and call feature settings are reloaded on every resume, so
	 * changes made while the fragment was away are shown.
	 */
	@Override
	public void onResume() {
		Log.add(TAG, ": onResume");
		super.onResume();
		refreshDoNotDisturbConfig();
		profileSettingsController.loadCallForwardingConfig();
		refreshCallFeatureSettings();
		OneTalkApp.getInstance().getTutorialBadgeManager().addListener(this);
	}

	/**
	 * Saves the profile strings, the pending result state and the nested stack, so that
	 * initContent and restoreSettingViews can rebuild the drawer.
	 */
	public void onSaveInstanceState(Bundle outState) {
		Log.add(TAG, ": onSaveInstanceState");
		outState.putInt(EXTRA_SAVED_INSTANCE_GROUP_POSITION_FOR_CONFIRMATION,
				groupPositionForConfirmation);
		outState.putInt(EXTRA_SAVED_INSTANCE_LIST_VIEW_FOR_RESULT_ID,
				listViewForResultId);
		outState.putParcelable(EXTRA_SAVED_INSTANCE_EXPANDED_ITEM_FOR_RESULT,
				settingsRowItemForResult);

		int size = settingViewStack.size();
		SettingsHierarchyItem[] settingsHierarchyItems = new SettingsHierarchyItem[size];
		ArrayList<ArrayList<SettingsRowItem>> listItems = new ArrayList<ArrayList<SettingsRowItem>>();

		// Stack.get(i) walks from the bottom (index 0) to the top, so restoreSettingViews replays
		// the items in push order.
		for (int i = 0; i < size; i++) {
			ViewHolder holder = settingViewStack.get(i);
			settingsHierarchyItems[i] = holder.settingsHierarchyItem;

			try {
				// A row list is added only for holders with a non-null SettingsAdapter, so
				// listItems can be shorter than the hierarchy array. For example, a three-deep
				// stack whose middle screen has no list saves three items but two lists. An
				// adapter of another type throws ClassCastException, which is logged and skipped.
				if (holder.listView != null) {
					SettingsAdapter settingsAdapter = (SettingsAdapter) holder.listView
							.getAdapter();
					if (settingsAdapter != null) {
						listItems.add(settingsAdapter.getList());
					}
				}
			} catch(Exception e) {
				Log.printStackTrace(e);
			}
		}
		outState.putParcelableArray(EXTRA_SAVED_INSTANCE_HIERARCHY_ITEMS,
				settingsHierarchyItems);
		outState.putSerializable(EXTRA_SAVED_INSTANCE_LIST_ITEMS, listItems);

		outState.putString(EXTRA_SAVED_INSTANCE_PROFILE_NAME,
				firstLastNameTextView.getText().toString());
		outState.putString(EXTRA_SAVED_INSTANCE_COMPANY_NAME,
				companyTextView.getText().toString());
		outState.putString(EXTRA_SAVED_INSTANCE_POSITION_NAME,
				positionTextView.getText().toString());
		// The own number is saved from the SDK client manager's formatted number rather than read
		// from its text view.
		outState.putString(EXTRA_SAVED_INSTANCE_MY_OWN_NUMBER,
				VerizonSDK.getInstance().getClientManager().getLocalFormattedPhoneNumberForUx());

		// The current nested controller adds its own keys to the same bundle.
		if(profileSettingsController.getCurrentSettingsController() != null) {
			profileSettingsController.getCurrentSettingsController()
					.onSaveInstanceState(outState);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Log.add(TAG, ": onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.add(TAG, ": onStop");
		super.onStop();
	}

	@Override
	public void onTutorialBadgeChanged() {
		Log.add(TAG, ": onTutorialBadgeChanged");
		// Rebinds the whole top-level recycler so that badge changes show on its rows.
		if (profileSettingsRecyclerView.getAdapter() != null) {
			profileSettingsRecyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	public void refreshCallFeatureSettings() {
		Log.add(TAG, ": refreshCallFeatureSettings");
		profileSettingsController.refreshCallFeatureSettings();
	}

	/**
	 * Sets the forward-calls icon and label, then animates the forwarding banner height. When
	 * forwarding, currentForwardType must be non-null, because equals is called on it.
	 * "forwardBusy" and "forwardNoAns" pick their own labels, and any other type uses the
	 * always-forwarded label. When forwarding is off, the height goes to 0 but the visibility is
	 * not changed.
	 */
	public void refreshCallForwardingStatus(boolean isForwarding,
			String currentForwardType, String forwardToAddress) {
		Log.add(TAG, ": refreshCallForwardingStatus : isEnabled=",
				isForwarding, ", type=", currentForwardType, ", forwardNumber=",
				forwardToAddress);
		// If our call forwarding is on, enable the image and text view of the number we are
		// forwarding to
		int EndHeight = 0;
		if (isForwarding) {
			buttonForwardCalls
					.setImageResource(R.drawable.aa_icon_forward_calls_enabled);
			int stringResId =  R.string.aa_always_forwarded_to;
			if (currentForwardType.equals("forwardBusy")) {
				stringResId =  R.string.aa_forwarded_busy_to;
			} else if (currentForwardType.equals("forwardNoAns")) {
				stringResId =  R.string.aa_forwarded_no_answer_to;
			}
			callForwardNumberTextView.setText(getString(stringResId, forwardToAddress));
			callForwardingContainer.setVisibility(View.VISIBLE);
			int messageComposeAreaHeight = getResources()
					.getDimensionPixelSize(R.dimen.message_compose_area_height);
			EndHeight = Math.round(messageComposeAreaHeight);
		} else {
			buttonForwardCalls.setImageResource(R.drawable.aa_icon_forward_calls);
		}

		// Animates from the current height to the target. For example, from 0 to a dimension of
		// 120 px over 200 ms, with each update writing the animated value into the container's
		// layout params.
		ValueAnimator anim = ValueAnimator.ofInt(
				callForwardingContainer.getHeight(), EndHeight);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int val = (Integer) valueAnimator
						.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = callForwardingContainer
						.getLayoutParams();
				layoutParams.height = val;
				callForwardingContainer.setLayoutParams(layoutParams);
			}
		});
		anim.setDuration(200);
		anim.start();
	}


	public void refreshDndContent() {
		Log.add(TAG, ": refreshDndContent");
		((HomeActivity) VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity())
				.refreshExtraTopBanner();
		refreshDoNotDisturbConfig();
	}

	public void refreshDoNotDisturbConfig() {
		Log.add(TAG, ": refreshDoNotDisturbConfig");
		profileSettingsController.loadDoNotDisturbConfig();
	}

	/**
	 * Binds the header through the controller, reloads the forwarding and do-not-disturb config,
	 * and refreshes the home banner. Highlight pulses are posted with a 400 ms delay on a Handler
	 * bound to the calling thread's Looper. If both flags are set, both pulses run at about the
	 * same time, and the second is dropped by the isAnimatingScaleHighlight check.
	 */
	public void refreshFullContent(Bundle bundle) {
		Log.add(TAG, ": refreshFullContent");
		profileSettingsController.setProfileContent(profilePictureView,
				firstLastNameTextView, companyTextView, positionTextView,
				myOwnNumberTextView);

		profileSettingsController.loadCallForwardingConfig();
		profileSettingsController.loadDoNotDisturbConfig();
		profileSettingsController.refreshHomeScreenStateBanner();

		if (bundle != null) {
			if (bundle.getBoolean(EXTRA_HIGHLIGHT_CALL_FORWARDING, false)) {
				Log.add(TAG, ": refreshFullContent: highlight call forwarding");
				new Handler().postDelayed(() -> scaleHighlightCallForwarding(), 400);
			}
			if (bundle.getBoolean(EXTRA_HIGHLIGHT_DND, false)) {
				Log.add(TAG, ": refreshFullContent: highlight do not disturb");
				new Handler().postDelayed(() -> scaleHighlightDnd(), 400);
			}
		}

    }

	/**
	 * After 400 ms, notifies whichever of the two adapter types the pending list uses, and then
	 * clears listViewForResult. An adapter of any other type is not refreshed, but the field is
	 * still cleared.
	 */
	public void refreshListView() {
		Log.add(TAG, ": refreshListView");
		if (listViewForResult != null) {
			Handler handler = new Handler();
			handler.postDelayed(() -> {
				if (listViewForResult.getAdapter() instanceof SettingsAdapter) {
					SettingsAdapter settingsAdapter = (SettingsAdapter) listViewForResult
							.getAdapter();
					settingsAdapter.notifyDataSetChanged();
				} else if (listViewForResult.getAdapter() instanceof SettingsCallForwardingAdapter) {
					SettingsCallForwardingAdapter settingsCallForwardingAdapter = (SettingsCallForwardingAdapter) listViewForResult
							.getAdapter();
					settingsCallForwardingAdapter.notifyDataSetChanged();
				}
				listViewForResult = null;
			}, 400);
		}
	}

	public void refreshPicture() {
		Log.add(TAG, ": refreshPicture");
		profileSettingsController.setProfilePicture(profilePictureView);
	}

	/**
	 * Redraws the topmost nested list. An empty stack (EmptyStackException), a null list view or a
	 * different adapter type is caught and only logged.
	 */
	public void refreshSettingsListAdapter() {
		try {
			Log.add(TAG, ": refreshSettingsListAdapter");
			((SettingsAdapter) settingViewStack.peek().listView.getAdapter())
					.notifyDataSetChanged();
		} catch (Exception e) {
			Log.add(TAG, ": refreshSettingsListAdapter not done!");
			Log.printStackTrace(e);
		}
	}

	/**
	 * Scales the call forwarding button to be bigger and smaller in a loop to
	 * indicate to the user that it can be pressed
	 */
	public void scaleHighlightCallForwarding() {
		scaleHighlightView(buttonForwardCalls);
	}

	/**
	 * Scales the do not disturb button to be bigger and smaller in a loop to
	 * indicate to the user that it can be pressed
	 */
	public void scaleHighlightDnd() {
		scaleHighlightView(buttonDoNotDisturb);
	}

	/**
	 * Whether the pulse animation that shows the user a view can be touched is running
	 */
	boolean isAnimatingScaleHighlight = false;

	/**
	 * Does nothing when the fragment is detached. The flag is checked and set on the UI thread, so
	 * two calls cannot both start a pulse.
	 */
	public void scaleHighlightView(View view) {
		if (getActivity() != null) {
			// Animations must run on UI thread
			getActivity().runOnUiThread(() -> {
				if (isAnimatingScaleHighlight) {
					return;
				}
				isAnimatingScaleHighlight = true;
				view.clearAnimation();
				AnimatorSet animatorSet = new AnimatorSet();
				Log.add(TAG, ": scaleHighlightView");

				// One cycle is 1.0 to 1.3 in 250 ms, then back to 1.0 in 250 ms. The listener
				// restarts the set, so with its repeatCount of 2 the pulse plays twice, about one
				// second in all.
				ValueAnimator animationUp = ValueAnimator.ofFloat(1, 1.3f);
				animationUp.setDuration(250);
				animationUp
						.addUpdateListener(animation -> {
							Float animatorSetValue = (Float) animation.getAnimatedValue();
							view.setScaleX(animatorSetValue);
							view.setScaleY(animatorSetValue);
						});

				ValueAnimator animationDown = ValueAnimator.ofFloat(1.3f, 1);
				animationDown.setDuration(250);
				animationDown
						.addUpdateListener(animation -> {
							Float animatorSetValue = (Float) animation.getAnimatedValue();
							view.setScaleX(animatorSetValue);
							view.setScaleY(animatorSetValue);
						});

				animatorSet.playSequentially(animationUp, animationDown);
				// The listener holds the set so that it can start it again from onAnimationEnd,
				// and the fragment so that it can reset the flag.
				animatorSet.addListener(new ScaleHighlightAnimatorListener(this, animatorSet, view));
				animatorSet.start();
			});
		}
	}

	public void setDndBtnEnabled(boolean isEnabled) {
		Log.add(TAG, ": setDndBtnEnabled: isEnabled=", isEnabled);
		buttonDoNotDisturb.setEnabled(isEnabled);
	}

	/**
	 * Sets the new icon for the Do Not Disturb button
	 *
	 * @param iconResId
	 *            the new drawable resource Id to display on the button
	 */
	public void setDoNotDisturbButtonIcon(int iconResId) {
		buttonDoNotDisturb.setImageResource(iconResId);
	}

	/**
	 * Hands the chosen forwarding number to the controller.
	 */
	public void setForwardingNumberCallBack(String forwardTo) {
		Log.add(TAG, ": setForwardingNumberCallBack: forwardTo=", forwardTo);
		profileSettingsController.setCallForwardingNumber(forwardTo);
	}

	public void setIsAnimating(boolean value) {
		isAnimating = value;
	}

	/**
	 * These setters and setSettingsRowItemForResult hold the pending result state that
	 * onActivityResult, refreshListView and onSaveInstanceState consume.
	 */
	public void setListViewForResult(ListView listView) {
		listViewForResult = listView;
	}

	public void setListViewForResultId(int resultId) {
		listViewForResultId = resultId;
	}

	public void setSettingsRowItemForResult(
			SettingsRowItem settingsRowItemForResult) {
		this.settingsRowItemForResult = settingsRowItemForResult;
	}
}
