/*
 * Hosts the main tabbed home screen: a view pager of call history, message, contact and voicemail
 * pages under a shared toolbar that switches between a title, a search field, a filter banner and
 * a multi-delete bar, plus a floating button, a call status bar and a top status banner. onCreate
 * either inflates everything in a fixed order (views, adapters, intent and saved state, content,
 * receivers, startup animation) or parks the launch intent in a static slot, redirects to the
 * startup screen and marks the instance so later lifecycle hooks return early. Per-tab data work
 * goes to singleton history controllers and to HomeActivityController, which holds the current
 * tab. The activity itself mostly routes clicks, intents and SDK callbacks to them and animates
 * the chrome. SDK listeners are added in onResume and removed in onPause, except the calls
 * listener, which stays until onDestroy.
 */
package com.meldevo.beam.views.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meldevo.beam.R;
import com.meldevo.beam.adapters.MainTabPagerAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.CallHistoryController;
import com.meldevo.beam.controllers.ContactMainController;
import com.meldevo.beam.controllers.HomeActivityController;
import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.controllers.MessagingController;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.controllers.TutorialBadgeManager;
import com.meldevo.beam.controllers.VerizonCallStatusController;
import com.meldevo.beam.controllers.VoicemailHistoryController;
import com.meldevo.beam.controllers.settings.SettingsParentController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.model.ForwardableMessage;
import com.meldevo.beam.model.StartupIntentItem;
import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.receivers.OneXConnectionStateReceiver;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.FragmentTag.MAIN_FRAGMENT_TAG;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.beam.viewhelper.CallStatusBarView;
import com.meldevo.beam.viewhelper.FilterMenuView;
import com.meldevo.beam.viewhelper.HomeScreenScrollingBehavior;
import com.meldevo.beam.viewhelper.MainFloatingButtonView;
import com.meldevo.beam.viewhelper.SelectiveOverlayView;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.ContactEditFragment;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.beam.views.fragment.KeypadFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.beam.views.view.CustomViewPager;
import com.meldevo.beam.views.view.MainTabLayout;
import com.meldevo.beam.views.view.MessagingBottomBarView;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.sdk.managers.verizon.EnhancedDialerManagerAbstract;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkUtils;
import com.meldevo.utils.PhoneUtils;
import com.meldevo.utils.permission.PermissionHelper;
import com.meldevo.utils.threads.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.ClientState;
import oblafen.callhistory.CallHistoryEntry;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.messaging.model.MessageHistoryEntry;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.settings.PreferencesController;
import oblafen.telephony.BroadworksCallsListener;
import oblafen.telephony.CallParkListener;
import oblafen.telephony.ErrorInfo;
import oblafen.telephony.XsiErrorCode;
import oblafen.utils.EmergencyCallbackMode;
import oblafen.voicemail.UnseenVoicemailListener;
import oblafen.voicemail.VisualVoicemailListener;
import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailConnectionEventType;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailEventType;
import oblafen.voicemail.VoicemailGreeting;
import oblafen.voicemail.VoicemailProvisioningEventType;

/**
 * The activity implements many listener interfaces itself, so one instance can be registered with
 * its own views, the view pager, the popup menu presenter and several SDK managers; a number of
 * these callbacks only log.
 */
public class HomeActivity extends OblafenActivity
		implements View.OnClickListener, TextWatcher, Toolbar.OnMenuItemClickListener,
		ViewPager.OnPageChangeListener, View.OnFocusChangeListener, CallSessionListener,
		MenuPresenter.Callback, HomeScreenScrollingBehavior.HomeScreenScrollingBehaviorListener,
		ClientStateListener, VisualVoicemailListener, UnseenVoicemailListener,
		CallParkListener, TutorialBadgeManager.TutorialBadgeListener,
		BroadworksCallsListener {

	/**
	 * Intent extra keys. EXTRA_FRAGMENT_TO_SHOW and EXTRA_TAB also serve as intent actions in the
	 * factory methods below, and initFragment and onNewIntent strip these extras once read, so a
	 * recreated activity does not act on the same request twice.
	 */
	public static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";
	public static final String EXTRA_FRAGMENT_TO_SHOW = "EXTRA_FRAGMENT_TO_SHOW";
	/**
	 * Saved-state key, not an intent extra: onSaveInstanceState stores the tag of every fragment
	 * held by the fragments controller under it, and initFragment shows each tag again.
	 */
	public static final String EXTRA_FRAGMENTS_TO_SHOW = "EXTRA_FRAGMENTS_TO_SHOW";
	private static final String TAG = "HomeActivity";
	public static final String EXTRA_TAB = "EXTRA_TAB";
	/**
	 * Carries permission names that were denied; when the array is non-empty, a permission
	 * settings dialog is built from them at creation or on a new intent.
	 */
	public static final String EXTRA_DENIED_RATIONAL_PERMISSIONS = "EXTRA_DENIED_RATIONAL_PERMISSIONS";
	public static final String EXTRA_SHOW_DOZE_MODE_PERMISSION = "EXTRA_SHOW_DOZE_MODE_PERMISSION";
	public static final String EXTRA_THIRD_PARTY_SHARE_ATTACHEMENT_URI = "EXTRA_THIRD_PARTY_SHARE_ATTACHEMENT_URI";
	public static final String EXTRA_THIRD_PARTY_SHARE_TEXT = "EXTRA_THIRD_PARTY_SHARE_TEXT";
	public static final String EXTRA_SHOW_SEARCH_BAR = "EXTRA_SHOW_SEARCH_BAR";
	public static final String EXTRA_MULTIDELETE_VISIBLE = "EXTRA_MULTIDELETE_VISIBLE";
	/**
	 * Set only by showFromStartup; initAnimation reads it once and removes it before running the
	 * fade-in.
	 */
	public static final String EXTRA_ANIMATE_STARTUP = "EXTRA_ANIMATE_STARTUP";
	/**
	 * Saved-state keys holding the enum name of the active message or call filter; initFragment
	 * turns them back into enum values with valueOf.
	 */
	public static final String EXTRA_MESSAGEHISTORY_FILTER_TO_SHOW = "EXTRA_MESSAGEHISTORY_FILTER_TO_SHOW";
	public static final String EXTRA_CALLHISTORY_FILTER_TO_SHOW = "EXTRA_CALLHISTORY_FILTER_TO_SHOW";
	public static final String EXTRA_SHORTCUT_NUMBER = "EXTRA_SHORTCUT_NUMBER";

	/**
	 * Request code for the system insert-contact screen; onActivityResult refreshes the contact
	 * list when a result with this code comes back as RESULT_OK.
	 */
	public static final int ADD_CONTACT_REQUEST_CODE = 9001;

	/**
	 * Static, so it outlives this instance: when onCreate has to redirect to the startup screen,
	 * the launch intent is kept here with a timestamp, and the next onCreate that can inflate
	 * replays it if it has not expired, then clears it.
	 */
	private static StartupIntentItem startupIntentItem;

	/**
	 * Singleton controllers shared with the tab fragments; search text, filters and multi-delete
	 * state live in them, not in the activity, so they survive page switches.
	 */
	private final HomeFragmentsViewsController fragmentViewsController = HomeFragmentsViewsController.getInstance();
	private final CallHistoryController callHistoryController = CallHistoryController.getInstance();
	private final MessageHistoryController messageHistoryController = MessageHistoryController.getInstance();
	private final VoicemailHistoryController voiceMailHistoryController = VoicemailHistoryController.getInstance();
	/**
	 * What the top extra banner shows. refreshExtraTopBanner picks one by a fixed priority; NONE
	 * makes showExtraTopBanner return without touching the view.
	 */
	public enum EXTRA_BANNER_MODE {
		AIRPLANE_MODE,
		EMERGENCY_CALLBACK_MODE,
		DND_MODE,
		CALL_FORWARDING_MODE,
		WAITING_NETWORK_MODE,
		NONE
	}
	/**
	 * Created in onCreate before anything else; it owns the current navigation tab and the per-tab
	 * multi-delete state that most methods here read.
	 */
	HomeActivityController homeActivityController;
	private CustomViewPager viewPager;
	private MainTabLayout tabLayout;
	private MainTabPagerAdapter adapterViewPager;
	/**
	 * Null means no call-type filter, that is all calls; it is kept in step with the call history
	 * controller by setCallHistoryFilter.
	 */
	private CallHistoryEntry.CALL_TYPE currentCallFilter = null;

	View toolbarSection;
	private View toolbarUnderline;
	private View filterBanner;
	private View filterBannerArrowTopNavigation;
	private View filterBannerClearIcon;
	private TextView filterBannerText;

	/**
	 * True while a filter-banner height animation runs; set just before start and cleared at the
	 * end, so showFilterBanner can tell a collapse is still in progress.
	 */
	private boolean isAnimatingFilterBanner = false;
	private ProgressDialog progressDialog;
	/**
	 * At most one filter popup exists: each show method dismisses the previous one, and the
	 * dismiss listener hides the blur view and sets this back to null.
	 */
	private PopupWindow filterPopupWindow;

	private View blurEffect;
	private EditText searchEditText;
	View cancelSearchButton;
	private View multiDeleteLoading;
	private View searchLoadingView;
	private View searchLoadingFade;
	/**
	 * Guards showSearchBar and hideSearchBar so each runs only from the opposite state; also
	 * decides whether back, a page change and state saving have to close or record the search.
	 */
	private boolean isShowingSearchBar = false;
	private View mainToolbar;
	private View mainLayoutPane;
	private LinearLayout multiDeleteViewArea;
	private TextView multiDeleteTitle;
	private ImageButton deleteSelectedEntriesButton;
	private View cancelMultiDeleteButton;
	private View multiDeleteSelectAllButton;
	private SelectiveOverlayView selectiveOverlayView;
	private OneXConnectionStateReceiver oneXConnectionStateReceiver;

	private ImageView contextualActionButton;
	ImageView searchButton;
	View overflowButton;

	private CallStatusBarView callStatusBar;
	/**
	 * Latest call line states pushed by the call status controller; kept together with
	 * currentCallParkLine, because the status bar always gets both and updating one must not drop
	 * the other.
	 */
	private HashMap<VerizonLine, VerizonCallStatusController.CALL_STATUS_STATE> currentLines = new HashMap<>();
	private CallParkLine currentCallParkLine = null;

	/**
	 * Last search text seen per tab. afterTextChanged skips a text identical to the stored one,
	 * and hideSearchBar clears the search of every tab present here before emptying it.
	 */
	private HashMap<HomeActivityController.UI_NAVIGATION_TAB, String> searchingMemory = new HashMap<>();

	/**
	 * The running alpha animator of the overlay; show and hide cancel it before starting their
	 * own, so two fades never fight over the alpha.
	 */
	private ObjectAnimator selectiveOverlayAnimation;

	/**
	 * Set when onCreate redirected to the startup screen instead of inflating; views, receivers
	 * and listeners were never set up then, so onStart, onResume, onPause, onStop and onDestroy
	 * stop early when it is true.
	 */
	private boolean isDelayedInflate;
	/**
	 * Created in onCreate; used to debounce search input and to post error toasts from SDK
	 * callbacks.
	 */
	private Handler handler;
	private ConstraintLayout rootLayout;

	// this setting activate the ability for the user to delete multiple voicemail history entries
	boolean isMultiDeleteVoicemailEnabled = true;
	/**
	 * The floating action button; several paths check it for null before using it.
	 */
	private MainFloatingButtonView floatingButton;

	private TextSwitcher topBarTextSwitcher;
	/**
	 * Each animator set is reused across calls, and isRunning on it keeps a second show or hide
	 * from starting while one is still playing.
	 */
	private AnimatorSet hideSearchBarAnimatorSet = new AnimatorSet();
	private AnimatorSet showSearchBarAnimatorSet = new AnimatorSet();

	TextView extraBannerTextView;
	/**
	 * Mode of the banner now shown; onClick uses it to decide where a tap on the banner leads, and
	 * hideExtraTopBanner resets it to NONE.
	 */
	private EXTRA_BANNER_MODE extraBannerMode = EXTRA_BANNER_MODE.NONE;

	View badgeTutorials;
	ImageView buttonOpenDrawer;

	/**
	 * Fades in the tab layout and toolbar over the given duration and, except on the voicemail
	 * tab, slides the floating button up while it fades in. Called once from initAnimation with
	 * 300.
	 */
	private void animateStartup(int duration) {

		Log.add(TAG, ": animateStartup: Duration=" + duration);
		final int marginPixel = getResources().getDimensionPixelSize(R.dimen.floating_button_margin_v22);
		// Hidden up front so nothing shows before the fade; onAnimationStart makes them visible
		// again just as the alpha starts from zero.
		tabLayout.setVisibility(View.INVISIBLE);
		mainToolbar.setVisibility(View.INVISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

				tabLayout.setVisibility(View.VISIBLE);
				mainToolbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// The floating button is hidden on the voicemail tab, so no entry animation is played for
		// it there.
		boolean isVoicemailTabSelected = homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY;
		if (floatingButton != null && !isVoicemailTabSelected) {

			floatingButton.setVisibility(View.INVISIBLE);
			// Animates the bottom margin from 0 to the full margin, for example 0 to 48 px over
			// 500 ms, so the button rises into its resting place while the 600 ms fade runs.
			ValueAnimator animation = ValueAnimator.ofInt(0, marginPixel);
			animation.setDuration(500);
			animation.addUpdateListener(valueAnimator -> {

				ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) floatingButton.getLayoutParams();
				lp.setMargins(0, 0, marginPixel, (Integer) valueAnimator.getAnimatedValue());
				floatingButton.setLayoutParams(lp);
				floatingButton.requestLayout();
			});

			Animation fadeIn = AnimationHelper.fadeIn();
			fadeIn.setDuration(600);
			fadeIn.setInterpolator(new AccelerateInterpolator());
			fadeIn.setAnimationListener(new AnimationHelper.AnimationListenerStub() {
				@Override
				public void onAnimationStart(Animation animation) {

					floatingButton.setVisibility(View.VISIBLE);
				}
			});

			animation.start();
			floatingButton.startAnimation(fadeIn);
		}

		// The same AlphaAnimation object drives both views, so they fade in together with one
		// listener.
		tabLayout.startAnimation(alphaAnimation);
		mainToolbar.startAnimation(alphaAnimation);
	}

	/**
	 * Resets the stored search text of one tab to empty and reloads that tab's list without a
	 * filter text. A null tab does nothing, the contact tab is skipped when its fragment is not
	 * found, and the voicemail tab is reloaded only when visual voicemail is provisioned.
	 */
	private void clearSearchForFragment(HomeActivityController.UI_NAVIGATION_TAB navTab) {

		Log.add(TAG, ": clearSearchForFragment: tab=" + navTab);
		if (navTab != null) {

			if (navTab.equals(HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY)) {

				callHistoryController.setCurrentSearch("");
				callHistoryController.fillCallHistoryList(callHistoryController.getCurrentSearch(), callHistoryController.getCurrentFilter(), 0, true);
			} else if (navTab.equals(HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY)) {

				messageHistoryController.setCurrentSearch("");
				messageHistoryController.reloadConversations(true);
			} else if (navTab.equals(HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST)) {

				ContactMainController contactMainController = getContactMainController();
				if (contactMainController != null) {

					contactMainController.setCurrentSearch("");
					contactMainController.refreshContactList();
				}
			} else if (navTab.equals(HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY)) {

				boolean isVisualVoicemailProvisioned = VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned();
				if (isVisualVoicemailProvisioned) {

					voiceMailHistoryController.setCurrentSearch("");
					voiceMailHistoryController.loadVisualVoicemails();
				}
			}
		}
	}

	/**
	 * Plain launch intent. Only NEW_TASK is added so it can be started from a non-activity
	 * context; unlike the other factories it does not clear an existing task.
	 */
	public static Intent getIntent(Context context) {

		Log.add(TAG, ": getIntent: context=" + context);
		Intent result = new Intent(context, HomeActivity.class);
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return result;
	}

	/**
	 * Launches a call shortcut. The number may be null: on receipt a non-empty number is dialed
	 * straight away, otherwise the keypad opens. CLEAR_TASK with NEW_TASK starts from a fresh
	 * task.
	 */
	public static Intent getIntentForCallingShortcut(Context context, @Nullable String normalizedNumber) {

		Intent result = new Intent(context, HomeActivity.class);
		result.setAction("com.meldevo.sdk.shortcut.ACTION_SHORTCUT_CALL");
		result.putExtra(EXTRA_SHORTCUT_NUMBER, normalizedNumber);
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return result;
	}

	/**
	 * Asks the activity to open a fragment by its tag name with the given arguments; on receipt
	 * the fragment is shown only when both the bundle and a non-empty name are present.
	 */
	public static Intent getIntentForFragment(Context context, FragmentTag.MAIN_FRAGMENT_TAG mainFragmentTag, Bundle bundle) {

		Log.add(TAG, ": getIntentForFragment: context=" + context + ", mainFragmentTag=" + mainFragmentTag + ", bundle=" + bundle);
		Intent result = new Intent(context, HomeActivity.class);
		result.setAction(EXTRA_FRAGMENT_TO_SHOW);
		result.putExtra(EXTRA_FRAGMENT_TO_SHOW, mainFragmentTag.name());
		result.putExtra(EXTRA_BUNDLE, bundle);
		result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return result;
	}

	/**
	 * Carries the tab enum name, which the receiver parses back with valueOf, so only names of
	 * UI_NAVIGATION_TAB constants work.
	 */
	public static Intent getIntentForHomeTab(Context context, HomeActivityController.UI_NAVIGATION_TAB navTab) {

		Log.add(TAG, ": getIntentForHomeTab: context=" + context + ", tab=" + navTab);
		Intent result = new Intent(context, HomeActivity.class);
		result.setAction(EXTRA_TAB);
		result.putExtra(EXTRA_TAB, navTab.name());
		result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return result;
	}

	public static Intent getIntentForMessagingShortcut(Context context) {

		Intent result = new Intent(context, HomeActivity.class);
		result.setAction("com.meldevo.sdk.shortcut.ACTION_SHORTCUT_MESSAGE");
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return result;
	}

	public static Intent getIntentForVisualVoicemailShortcut(Context context) {

		Intent result = new Intent(context, HomeActivity.class);
		result.setAction("com.meldevo.sdk.shortcut.ACTION_SHORTCUT_VISUAL_VOICEMAIL");
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return result;
	}

	/**
	 * The URI goes both in an extra and as data; the read-grant flag applies to the data URI, so
	 * the activity can open the shared media even when another app owns it.
	 */
	public static Intent getIntentThirdPartyShareMedia(Context context, Uri uri) {

		Intent result = new Intent(context, HomeActivity.class);
		result.setAction(EXTRA_THIRD_PARTY_SHARE_ATTACHEMENT_URI);
		result.putExtra(EXTRA_THIRD_PARTY_SHARE_ATTACHEMENT_URI, uri);
		result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		result.setData(uri);
		return result;
	}

	/**
	 * Shares plain text; on receipt it becomes a forwardable text message handed to the messaging
	 * controller.
	 */
	public static Intent getIntentThirdPartyShareText(Context context, String text) {

		Intent result = new Intent(context, HomeActivity.class);
		result.setAction(EXTRA_THIRD_PARTY_SHARE_TEXT);
		result.putExtra(EXTRA_THIRD_PARTY_SHARE_TEXT, text);
		result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return result;
	}

	/**
	 * Collapses the filter banner from its current height to 1 px over 250 ms and sets it GONE at
	 * the end or on cancel; does nothing unless it is visible.
	 */
	private void hideFilterBanner() {
		if (filterBanner.getVisibility() == View.VISIBLE) {

			ValueAnimator valueAnimator = ValueAnimator.ofInt(filterBanner.getHeight(), 1);
			valueAnimator.setDuration(250);

			valueAnimator.addUpdateListener(valueAnimator1 -> {
				ViewGroup.LayoutParams layoutParams = filterBanner.getLayoutParams();
				layoutParams.height = (Integer) valueAnimator1.getAnimatedValue();
				filterBanner.setLayoutParams(layoutParams);
			});

			valueAnimator.addListener(new AnimationHelper.AnimatorListenerStub() {
				@Override
				public void onAnimationCancel(Animator animator) {

					filterBanner.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {

					filterBanner.setVisibility(View.GONE);
					isAnimatingFilterBanner = false;
				}
			});

			// Raised before start so that a showFilterBanner call made during the collapse regrows
			// the banner instead of being ignored.
			isAnimatingFilterBanner = true;
			valueAnimator.start();
		}
	}

	/**
	 * Fades the floating button out and sets it GONE at the end. Any running animation is cleared
	 * with its listener removed first, so a pending fade-in cannot make the button visible again
	 * after this hide.
	 */
	private void hideFloatingButton() {

		Log.add(TAG, ": hideFloatingButton");
		if (floatingButton.getAnimation() != null) {

			floatingButton.getAnimation().setAnimationListener(null);
			floatingButton.clearAnimation();
		}
		if (floatingButton.getVisibility() != View.GONE) {
			Animation animation = AnimationHelper.fadeOut();
			animation.setAnimationListener(new AnimationHelper.AnimationListenerStub() {
				@Override
				public void onAnimationEnd(Animation animation) {

					super.onAnimationEnd(animation);
					floatingButton.setVisibility(View.GONE);
				}
			});
			floatingButton.startAnimation(animation);
		}
	}

	/**
	 * Looks up and wires every view of the inflated layout, so it must run after setContentView
	 * and before initAdapters, initFragment and initContent, which use these fields. Most
	 * clickable views report to this activity's onClick.
	 */
	@SuppressLint("RestrictedApi")
	private void initActivityViews() {

		Log.add(TAG, ": initActivityViews");
		fragmentViewsController.initViews(this, homeActivityController.isMultiPaneMode());

		rootLayout = findViewById(R.id.root_layout);
		mainLayoutPane = findViewById(R.id.main_layout_section);
		viewPager = findViewById(R.id.main_tab_fragment_holder);
		toolbarSection = findViewById(R.id.toolbar_section);
		toolbarUnderline = findViewById(R.id.top_bar_underline);
		mainToolbar = findViewById(R.id.main_toolbar);
		tabLayout = findViewById(R.id.tab_layout_inside);
		tabLayout.setTabIconTintResource(R.color.aa_home_tab_selector);
		searchEditText 					= findViewById(R.id.top_bar_search_field);
		searchLoadingView 				= findViewById(R.id.search_loading_view);
		searchLoadingFade 				= findViewById(R.id.search_loading_fade);
		homeFilterBtn 					= findViewById(R.id.home_filter_view_container);  // The touch target for the Filter button
		blurEffect 						= findViewById(R.id.home_blur_effect);
		blurEffect.setOnClickListener(this);
		searchButton 					= findViewById(R.id.top_bar_search_button);
		cancelSearchButton 				= findViewById(R.id.top_bar_close_search_button);
		searchButton.setOnClickListener(this);
		cancelSearchButton.setOnClickListener(this);
		homeFilterBtn.setOnClickListener(this);
		overflowButton 					= findViewById(R.id.top_bar_overflow_button);
		contextualActionButton 			= findViewById(R.id.top_bar_contextual_action_button);
		messagingStateBannerContainer 	= findViewById(R.id.home_messaging_state_banner_container);
		messagingStateFirstSyncBanner 	= findViewById(R.id.home_messaging_state_sync_banner);
		messagingStateDisabledAlertBanner = findViewById(R.id.home_messaging_state_disabled_alert_banner);
		messagingStateDisabledAlertBanner.setOnClickListener(this);
		messagingStateDisabledAlertBannerProgress 	= messagingStateDisabledAlertBanner.findViewById(R.id.alert_progress);
		messagingStateDisabledAlertBannerTapToRetry = messagingStateDisabledAlertBanner.findViewById(R.id.alert_subtitle);
		if(contextualActionButton != null)
			contextualActionButton.setOnClickListener(this);
		overflowButton.setOnClickListener(this);
		selectiveOverlayView 		= findViewById(R.id.overlay_view);
		multiDeleteLoading 			= findViewById(R.id.multidelete_loading);
		deleteSelectedEntriesButton = findViewById(R.id.multidelete_delete_button);
		cancelMultiDeleteButton 	= findViewById(R.id.multidelete_close_button);
		multiDeleteViewArea 		= findViewById(R.id.multidelete_toolbar);
		multiDeleteSelectAllButton	= findViewById(R.id.select_all_button);
		multiDeleteTitle 			= findViewById(R.id.multidelete_title);

		// The three history controllers share one multi-delete title view, each writing its own
		// selected count; it starts at zero.
		multiDeleteTitle.setText(getString(R.string.home_screen_multi_delete_count, 0));
		callHistoryController.setMultiDeleteTextView(multiDeleteTitle);
		messageHistoryController.setMultiDeleteTextView(multiDeleteTitle);
		voiceMailHistoryController.setMultiDeleteTextView(multiDeleteTitle);

		deleteSelectedEntriesButton.setOnClickListener(this);
		cancelMultiDeleteButton.setOnClickListener(this);
		multiDeleteSelectAllButton.setOnClickListener(this);

		callStatusBar = findViewById(R.id.call_status_bar);
		// Hands this activity and the status bar to the call status controller, which later pushes
		// line states back through refreshCallStatusBarView.
		VerizonCallStatusController.getInstance().setHomeActivity(this);
		VerizonCallStatusController.getInstance().setCallStatusBarView(callStatusBar);
		callStatusBar.setOnHeightChangeListener(new CallStatusBarView.OnVisibilityChangeListener() {
			@Override
			public void onHeightChanged(int changedHeight) {

				// The main pane's top margin follows the status bar height, so the lists are
				// pushed down by exactly the space the bar takes.
				ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mainLayoutPane.getLayoutParams();
				layoutParams.topMargin = changedHeight;
				mainLayoutPane.setLayoutParams(layoutParams);
			}

			@Override
			public void onVisibilityChanged(int visibility) {

				// In single-pane mode only, the main pane is constrained to the parent top while
				// the status bar is visible, and below the extra banner view otherwise.
				if(!UICommons.isMultiPaneMode(HomeActivity.this)) {

					ConstraintSet constraintSet = new ConstraintSet();
					constraintSet.clone(rootLayout);
					if (visibility == View.VISIBLE) {

						constraintSet.connect(mainLayoutPane.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
					} else {

						constraintSet.connect(mainLayoutPane.getId(), ConstraintSet.TOP, R.id.extra_banner_view, ConstraintSet.BOTTOM);
					}
					constraintSet.applyTo(rootLayout);
				}
			}
		});

		extraBannerTextView 	= findViewById(R.id.extra_banner_text_view);
		extraBannerTextView.setOnClickListener(this);

		searchEditText.addTextChangedListener(this);
		searchEditText.setOnFocusChangeListener(this);

		// The bottom and right margins are set in code, the same margin that animateStartup
		// animates the bottom one up to.
		floatingButton = findViewById(R.id.floating_button);
		if (floatingButton != null) {

			ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) floatingButton.getLayoutParams();
			int marginInPx = getResources().getDimensionPixelSize(R.dimen.floating_button_margin_v22);
			layoutParams.setMargins(0, 0, marginInPx, marginInPx);
			floatingButton.setLayoutParams(layoutParams);
			floatingButton.setOnClickListener(this);
			AnimationHelper.addScaleTouchListener(floatingButton);
		}

		topBarTextSwitcher = findViewById(R.id.top_bar_text_switcher);
		// The TextSwitcher builds its two children from this factory: centered, bold, 18 units
		// tall text in the title color, with a fixed height from a dimension resource.
		topBarTextSwitcher.setFactory(() -> {
			TextView toolbarText = new TextView(HomeActivity.this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.message_multidelete_area_width));
			toolbarText.setLayoutParams(layoutParams);
			toolbarText.setGravity(Gravity.CENTER);
			toolbarText.setTextSize(18);
			toolbarText.setTypeface(null, Typeface.BOLD);
			toolbarText.setTextColor(getResources().getColor(R.color.home_screen_title_text_color));
			return toolbarText;
		});

		Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_center);
		Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_center_bottom);

		topBarTextSwitcher.setInAnimation(inAnimation);
		topBarTextSwitcher.setOutAnimation(outAnimation);

		badgeTutorials = findViewById(R.id.top_bar_menu_button_badge);
		// Sets the badge's first visibility now, since the badge listener is only added in
		// onResume.
		onTutorialBadgeChanged();

		buttonOpenDrawer = findViewById(R.id.top_bar_menu_button);
		buttonOpenDrawer.setOnClickListener(this); //showProfileSettingsFragment

		filterBanner 					= findViewById(R.id.home_filter_view_root_container);
		filterBannerArrowTopNavigation 	= findViewById(R.id.home_filter_view_arrow_top_navigation);
		filterBannerText				= findViewById(R.id.filter_text_view);
		filterBannerClearIcon			= findViewById(R.id.clear_filter_icon);

		viewPager.addOnPageChangeListener(this);

		filterBannerArrowTopNavigation.setOnClickListener(this);

		// The navigation bar color API exists from Lollipop on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Builds the pager adapter, selects the page of the current tab and fills the tab layout. Must
	 * come after initActivityViews, which sets viewPager and tabLayout.
	 */
	private void initAdapters() {
		Log.add(TAG, ": initAdapters ");
		adapterViewPager = new MainTabPagerAdapter(this, getSupportFragmentManager(), viewPager.getId());
		viewPager.setAdapter(adapterViewPager);
		// The off-screen limit equals the page count, so every tab fragment stays attached instead
		// of being destroyed when off screen; lookups such as getContactMainFragment rely on the
		// adapter returning them.
		viewPager.setOffscreenPageLimit(adapterViewPager.getCount());

		// Fixed tab-to-page mapping: call history 0, messages 1, contacts 2, voicemail 3; the
		// voicemail tab falls back to page 0 when visual voicemail is not provisioned.
		if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {
			viewPager.setCurrentItem(0);
		} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {
			viewPager.setCurrentItem(1);
		} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {
			viewPager.setCurrentItem(2);
		} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {
			if(VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned())
				viewPager.setCurrentItem(3);
			else
				viewPager.setCurrentItem(0);
		}

		// setupWithViewPager rebuilds the tabs from the adapter, so the custom text and icon are
		// applied afterwards for each index.
		tabLayout.setupWithViewPager(viewPager);
		for (int i = 0; i < adapterViewPager.getCount(); i++) {

			tabLayout.setTabText(i, adapterViewPager.getPageTitle(i));
			tabLayout.setTabIcon(i, adapterViewPager.getPageIcon(i));
		}
	}

	/**
	 * Runs the startup fade only when the launch extras carry EXTRA_ANIMATE_STARTUP set to true;
	 * the key is removed from the bundle after reading.
	 */
	private void initAnimation() {

		Log.add(TAG, ": initAnimation");
		Bundle bundle = getIntent().getExtras();
		Log.add(TAG, ": initAnimation: bundle=", bundle);
		boolean shouldAnimate = false;
		if (bundle != null && bundle.containsKey(EXTRA_ANIMATE_STARTUP)) {

			shouldAnimate = bundle.getBoolean(EXTRA_ANIMATE_STARTUP);
			bundle.remove(EXTRA_ANIMATE_STARTUP);
		}

		if (shouldAnimate) {

			animateStartup(300);
		}
	}

	/**
	 * Sets the toolbar title and puts the current tab's stored search text and hint into the
	 * search field. The contact tab is filled only when its controller is found, and the voicemail
	 * tab's text only when visual voicemail is provisioned.
	 */
	private void initContent() {

		Log.add(TAG, ": initContent");
		homeActivityController.setTopBarText(topBarTextSwitcher);

		boolean isCurrentFragmentCall = homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY;
		boolean isCurrentFragmentChats = homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY;
		boolean isCurrentFragmentContacts = homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST;
		boolean isCurrentFragmentVoicemails = homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY;

		if (isCurrentFragmentCall) {

			searchEditText.setText(callHistoryController.getCurrentSearch());
			searchEditText.setHint(R.string.call_history_search_hint);
		} else if (isCurrentFragmentChats) {

			searchEditText.setText(messageHistoryController.getCurrentSearch());
			searchEditText.setHint(R.string.message_history_search_hint);
		} else if (isCurrentFragmentContacts) {

			searchEditText.setHint(R.string.contacts_search_text_hint);
			ContactMainController contactMainController = getContactMainController();
			if (contactMainController != null) {
				searchEditText.setText(contactMainController.getCurrentSearch());
			}
		} else if (isCurrentFragmentVoicemails) {

			searchEditText.setHint(R.string.voicemail_history_search_hint);
			boolean isVVMProvisioned = VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned();
			if (isVVMProvisioned) {

				searchEditText.setText(voiceMailHistoryController.getCurrentSearch());
			}
		}

	}


	/**
	 * Opens the filter popup that matches the current tab, anchored on the overflow button; the
	 * contact tab has no popup.
	 */
	private void onOverflowClicked() {

		if (homeActivityController.getCurrentNavTab().equals(HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY)) {

			showCallHistoryOptions(overflowButton);
		} else if (homeActivityController.getCurrentNavTab().equals(HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY)) {

			showMessageHistoryOptions(overflowButton);
		} else if (homeActivityController.getCurrentNavTab().equals(HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY)) {

			showVoicemailHistoryOptions(overflowButton);
		}
	}

	/**
	 * Business and favorite contacts are created in the app's edit fragment; personal contacts go
	 * to the system insert screen, whose result returns to onActivityResult with
	 * ADD_CONTACT_REQUEST_CODE. Nothing happens when the contact controller is not found.
	 */
	private void openAddContact() {
		searchEditText.clearFocus();
		ContactMainController contactMainController = getContactMainController();
		if (contactMainController != null) {

			if (contactMainController.getCurrentContactNavigationTab() == ContactMainController.UI_CONTACT_NAVIGATION_TAB.TAB_BUSINESS_CONTACTS ||
					contactMainController.getCurrentContactNavigationTab() == ContactMainController.UI_CONTACT_NAVIGATION_TAB.TAB_FAVORITES_CONTACTS) {

				Bundle contactEditBundle = ContactEditFragment.getCreateBundle();
				HomeFragmentsViewsController.getInstance().showFragmentView(MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(), contactEditBundle, true);
			} else if (contactMainController.getCurrentContactNavigationTab() == ContactMainController.UI_CONTACT_NAVIGATION_TAB.TAB_PERSONAL_CONTACTS) {

				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
				startActivityForResult(intent, ADD_CONTACT_REQUEST_CODE);
			}
		}
	}

	/**
	 * Switches to the messages page first, then shows the messaging fragment in composer mode
	 * above it.
	 */
	private void openComposerFragment() {

		Log.add(TAG, ": openComposerFragment");
		viewPager.setCurrentItem(adapterViewPager.getUiNavigationTabPosition(HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY));
		fragmentViewsController.showFragmentView(MAIN_FRAGMENT_TAG.MESSAGING.name(), MessagingFragment.getMessagingComposerModeBundle(), true);
	}

	/**
	 * Hides the soft keyboard only when the search field is open and focused, then switches to the
	 * call history page and shows the keypad fragment.
	 */
	private void openKeypadFragment() {

		Log.add(TAG, ": openKeypadFragment");
		if(searchEditText.hasFocus() && isShowingSearchBar) {

			NativeKeyboardController.getInstance().hideKeyboard(this, searchEditText);
		}
		viewPager.setCurrentItem(adapterViewPager.getUiNavigationTabPosition(HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY));
		fragmentViewsController.showFragmentView(MAIN_FRAGMENT_TAG.KEYPAD.name(), KeypadFragment.getCallActionBundle(), true);
	}

	/**
	 * Stores the call-type filter (null means all), reapplies it with the current search text, and
	 * updates the banner only while the call tab is shown.
	 */
	private void setCallHistoryFilter(CallHistoryEntry.CALL_TYPE callFilter) {
		Log.add(TAG, ": setCallHistoryFilter : callFilter=", callFilter, " currentCallFilter=", currentCallFilter, " isLoadingCallHistory", callHistoryController.isLoadingCallHistory());
		// When a filter such as MISSED is widened to all calls with select-all checked, entries of
		// other types become visible and are not selected, so the all-checked flag is reset.
		if( currentCallFilter!=null && callFilter==null && callHistoryController.isMultiDeleteAllChecked()) {
			Log.add(TAG, ": setCallHistoryFilter: going from a call type filter to all, they are not all necessary checked for deletion anymore");
			callHistoryController.setMultiDeleteAllChecked(false);
		}
		currentCallFilter = callFilter;

		callHistoryController.setCurrentFilter(currentCallFilter);
		callHistoryController.setCallHistoryFilter(currentCallFilter, callHistoryController.getCurrentSearch());

		if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY)
			updateFilterBanner();
	}

	/**
	 * Sets a tab's badge number on the UI thread, because refreshMessageHistoryBadge calls it from
	 * a background task. It does nothing while mainToolbar is null, that is before
	 * initActivityViews.
	 */
	private void setMainTabBadge(HomeActivityController.UI_NAVIGATION_TAB navigation_tab, int badgeCount) {

		Log.add(TAG, ": setMainTabBadge: navigation_tab=" + navigation_tab, " badgeCount=", badgeCount);
		if (mainToolbar != null) {

			runOnUiThread(() -> tabLayout.setTabBadgeNumber(adapterViewPager.getUiNavigationTabPosition(navigation_tab), badgeCount));
		}
	}

	/**
	 * Stores the message filter, reapplies it, and updates the banner only while the messages tab
	 * is shown.
	 */
	private void setMessageHistoryFilter(MessageHistoryEntry.FILTER_TYPE messageFilter) {

		Log.add(TAG, ": setMessageHistoryFilter : messageFilter=", messageFilter);
		messageHistoryController.setCurrentFilter(messageFilter);
		messageHistoryController.setMessageHistoryFilter();
		if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY)
			updateFilterBanner();
	}

	public static void show(Context context) {

		Log.add(TAG, ": show: context=" + context);
		context.startActivity(getIntent(context));
	}

	public static void show(Context context, FragmentTag.MAIN_FRAGMENT_TAG mainFragmentTag, Bundle bundle) {
		Log.add(TAG, ": show: context=" + context + ", mainFragmentTag=" + mainFragmentTag + ", bundle=" + bundle);
		context.startActivity(getIntentForFragment(context, mainFragmentTag, bundle));
	}

	/**
	 * Shows the top banner for a mode, on the UI thread. NONE returns without change. If the
	 * banner is already shown, only its text and mode change. If it is GONE and animate is true,
	 * it grows from 1 px to the banner height over 250 ms, then the text fades in; the profile
	 * screen's DND button stays disabled until the fade ends.
	 */
	private void showExtraTopBanner(boolean animate, EXTRA_BANNER_MODE extraBannerMode) {

		Log.add(TAG, ": showExtraTopBanner: extraBannerMode=", extraBannerMode, " animate=", animate);
		if(extraBannerTextView != null) {

			runOnUiThread(() -> {

				this.extraBannerMode = extraBannerMode;

				int stringResId;
				switch (extraBannerMode) {
					case AIRPLANE_MODE:
						stringResId = R.string.home_screen_airplane;
						break;
					case DND_MODE:
						stringResId = R.string.main_menu_do_not_disturb;
						break;
					case CALL_FORWARDING_MODE:
						stringResId = R.string.main_menu_call_forwarding;
						break;
					case EMERGENCY_CALLBACK_MODE:
						stringResId = R.string.main_menu_emergency_callback_mode;
						break;
					case WAITING_NETWORK_MODE:
						stringResId = R.string.home_screen_waiting_for_network;
						break;
					case NONE:
					default:
						return;
				}
				String bannerText = getString(stringResId);

				if(extraBannerTextView.getVisibility() == View.GONE) {

					if (animate) {

						// The DND button on an open profile screen is disabled during the
						// animation and re-enabled by ExtraBannerFadeInListener when the fade
						// ends.
						ProfileSettingsFragment profileSettingsFragment = (ProfileSettingsFragment) HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
						if (profileSettingsFragment != null) {

							profileSettingsFragment.setDndBtnEnabled(false);
						}

						ViewGroup.LayoutParams params = extraBannerTextView.getLayoutParams();
						ValueAnimator heightAnimation = ValueAnimator.ofInt(1, getResources().getDimensionPixelSize(R.dimen.call_forwarding_dnd_top_bar_height));

						params.height = 1;
						extraBannerTextView.setLayoutParams(params);

						AlphaAnimation fadeInAnimation = new AlphaAnimation(0f,1f);
						fadeInAnimation.setDuration(250);
						fadeInAnimation.setAnimationListener(new ExtraBannerFadeInListener(this, profileSettingsFragment));

						heightAnimation.setDuration(250);
						heightAnimation.addUpdateListener(valueAnimator -> {
							params.height = (Integer) valueAnimator.getAnimatedValue();
							extraBannerTextView.setLayoutParams(params);
						});

						// Chains the fade after the height animation: ExtraBannerGrowListener
						// starts fadeInAnimation once the height reaches its target.
						heightAnimation.addListener(new ExtraBannerGrowListener(this, fadeInAnimation));

						// Starts at 1 px and INVISIBLE; once the height has grown, the fade shows
						// the text.
						extraBannerTextView.clearAnimation();
						extraBannerTextView.setText(bannerText);
						extraBannerTextView.setVisibility(View.INVISIBLE);
						heightAnimation.start();
						// Returns so the shared setText below is not run again; the text was
						// already set before the height animation.
						return;
					} else {

						// Without animation the banner jumps straight to its full height and
						// becomes visible.
						ViewGroup.LayoutParams params = extraBannerTextView.getLayoutParams();
						params.height = getResources().getDimensionPixelSize(R.dimen.call_forwarding_dnd_top_bar_height);
						extraBannerTextView.setLayoutParams(params);
						extraBannerTextView.setVisibility(View.VISIBLE);
					}
				}

				extraBannerTextView.setText(bannerText);
			});

		} else {

			Log.add(TAG, ": showExtraTopBanner: view is not set");
		}
	}

	/**
	 * Shows the filter banner, with the scroll-to-top arrow visible only when the current list is
	 * scrolled away from its first item. The banner grows from 1 px to its measured height over
	 * 250 ms when it is GONE, or when animate is true while a collapse is still running; otherwise
	 * only the arrow is updated.
	 */
	private void showFilterBanner(boolean animate) {

		View nextItemsArrow = null;
		boolean shouldHideArrow = true;
		if (HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY.equals(homeActivityController.getCurrentNavTab())) {

			nextItemsArrow = filterBannerArrowTopNavigation;
			shouldHideArrow = callHistoryController != null && callHistoryController.isFirstItemVisible();
		} else if (HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY.equals(homeActivityController.getCurrentNavTab())) {

			nextItemsArrow = filterBannerArrowTopNavigation;
			shouldHideArrow = messageHistoryController != null && messageHistoryController.isFirstItemVisible();
		} else if (HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY.equals(homeActivityController.getCurrentNavTab())) {

			nextItemsArrow = filterBannerArrowTopNavigation;
			shouldHideArrow = voiceMailHistoryController != null && voiceMailHistoryController.isFirstItemVisible();
		}

		if (nextItemsArrow != null)
			nextItemsArrow.setVisibility(shouldHideArrow ? View.GONE : View.VISIBLE);

		// Reads as (animate and animating) or GONE. For example, with animate false and the banner
		// visible, nothing is animated even during a collapse.
		if (animate && isAnimatingFilterBanner || filterBanner.getVisibility() == View.GONE) {

			ViewGroup.LayoutParams originalParams = filterBanner.getLayoutParams();
			// Measures the natural height at an exact width with no height limit, so the animation
			// knows how tall the banner wants to be.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(originalParams.width, View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			filterBanner.measure(widthSpec, heightSpec);

			ValueAnimator valueAnimator = ValueAnimator.ofInt(1, filterBanner.getMeasuredHeight());

			ViewGroup.LayoutParams params = filterBanner.getLayoutParams();
			params.height = 1;
			filterBanner.setLayoutParams(originalParams);
			filterBanner.setVisibility(View.VISIBLE);
			valueAnimator.setDuration(250);
			valueAnimator.addUpdateListener(valueAnimator1 -> {

				params.height = (Integer) valueAnimator1.getAnimatedValue();
				filterBanner.setLayoutParams(params);
				if (filterBanner.getVisibility() != View.VISIBLE)
					filterBanner.setVisibility(View.VISIBLE);
			});

			valueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {

					super.onAnimationEnd(animation);
					isAnimatingFilterBanner = false;
				}
			});

			isAnimatingFilterBanner = true;
			valueAnimator.start();
		}
	}

	/**
	 * Mirror of hideFloatingButton: clears any running animation and its listener, then fades in,
	 * making the button visible as the fade starts; skipped if it is already visible.
	 */
	private void showFloatingButton() {

		Log.add(TAG, ": showFloatingButton");
		if(floatingButton.getAnimation() != null) {

			floatingButton.getAnimation().setAnimationListener(null);
			floatingButton.clearAnimation();
		}
		if (floatingButton.getVisibility() != View.VISIBLE) {
			Animation animation = AnimationHelper.fadeIn();
			animation.setAnimationListener(new AnimationHelper.AnimationListenerStub() {
				@Override
				public void onAnimationStart(Animation animation) {

					super.onAnimationStart(animation);
					floatingButton.setVisibility(View.VISIBLE);
				}
			});
			floatingButton.startAnimation(animation);
		}
	}

	/**
	 * Launch used by the startup flow. EXTRA_ANIMATE_STARTUP makes initAnimation fade the screen
	 * in, and overridePendingTransition(0, 0) turns off the window transition so only that fade is
	 * seen.
	 */
	public static void showFromStartup(Context context) {

		Log.add(TAG, ": showFromStartup: context=" + context);
		Intent intent = getIntent(context);
		intent.putExtra(EXTRA_ANIMATE_STARTUP, true);
		context.startActivity(intent);
		if (context instanceof Activity) {

			Log.add(TAG, ": showFromStartup: overridePendingTransition");
			((Activity) context).overridePendingTransition(0, 0);
		}
	}

	/**
	 * Launches the screen with an array of denied permissions; initFragment then shows the
	 * permission settings dialog.
	 */
	public static void showWithDeniedRationalPermissions(Context context, String[] deniedRationalPermission) {

		Log.add(TAG, ": showWithDeniedRationalPermissions: context=" + context);
		Intent result = getIntent(context);
		result.putExtra(EXTRA_DENIED_RATIONAL_PERMISSIONS, deniedRationalPermission);
		context.startActivity(result);
	}

	/**
	 * Delegates to the controller and does nothing when it has not been created yet.
	 */
	public void addTestingCallLogs(int nCalls) {

		Log.add(TAG, ": addTestingCallLogs: count=" + nCalls);
		if (homeActivityController != null) {

			homeActivityController.addTestingCallLogs(nCalls);
		}
	}

	public void addTestingContacts(int nContacts) {

		Log.add(TAG, ": addTestingContacts: count=" + nContacts);
		if (homeActivityController != null) {

			homeActivityController.addTestingContacts(nContacts);
		}
	}

	/**
	 * Debounced search reload. It runs 300 ms after the last text change and reloads the current
	 * tab's list with the search text that afterTextChanged already stored in that tab's
	 * controller.
	 */
	private final Runnable textChangedTimerRunnable = new Runnable() {

		@Override
		public void run() {

			Log.add(TAG, ": textChangedTimerRunnable: reload list");
			if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {

				callHistoryController.fillCallHistoryList(callHistoryController.getCurrentSearch(), currentCallFilter, 0, true);
			} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {

				messageHistoryController.reloadConversations(true);
			} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {

				ContactMainController contactMainController = getContactMainController();
				if(contactMainController != null) {

					contactMainController.fillSearchContactList();
				}
			} else if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {

				boolean isVisualVoicemailProvisioned = VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned();
				if(isVisualVoicemailProvisioned) {

					VoicemailHistoryController.getInstance().loadVisualVoicemails();
				}
			}
		}
	};

	/**
	 * Stores the new search text in the current tab's controller, shows its loading view and
	 * schedules a reload. Removing the pending runnable first means that typing "a" then "b"
	 * within 300 ms causes one reload for "ab". An unchanged text for the same tab is ignored, and
	 * nothing happens before onCreate has created the handler.
	 */
	@Override
	public void afterTextChanged(Editable editable) {

		HomeActivityController.UI_NAVIGATION_TAB navTab = homeActivityController.getCurrentNavTab();
		if(searchingMemory.get(navTab) != null && searchingMemory.get(navTab).equals(editable.toString()))
			return;

		searchingMemory.put(navTab, editable.toString());
		if (handler != null) {

			handler.removeCallbacks(textChangedTimerRunnable);
			if (navTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {

				callHistoryController.showLoadingView();
				callHistoryController.setCurrentSearch(editable.toString());
			} else if (navTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {

				messageHistoryController.showLoadingView();
				messageHistoryController.setCurrentSearch(editable.toString());
			} else if (navTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {

				ContactMainController contactMainController = getContactMainController();
				if (contactMainController != null) {
					contactMainController.showLoadingView();
					contactMainController.setCurrentSearch(editable.toString());
				}
			} else if(navTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {

				boolean isVisualVoicemailProvisioned = VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned();
				if(isVisualVoicemailProvisioned) {

					voiceMailHistoryController.showLoadingView();
					voiceMailHistoryController.setCurrentSearch(editable.toString());
				}
			}

			handler.postDelayed(textChangedTimerRunnable, 300);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void deleteAllCustomContacts() {

		Log.add(TAG, ": deleteAllCustomContacts");
		if (homeActivityController != null) {

			homeActivityController.deleteAllCustomContacts();
		}
	}

	/**
	 * Closes the progress dialog of showProgressDialog, if showing; refreshExtraTopBanner calls it
	 * first when banner state is recomputed.
	 */
	public void dismissProgressDialog() {

		if (progressDialog != null && progressDialog.isShowing()) {

			progressDialog.dismiss();
		}
	}

	/**
	 * Returns the contact page's controller, or null when the adapter is not built yet or the page
	 * fragment is not a ContactMainFragment; every caller checks for null.
	 */
	public ContactMainController getContactMainController() {
        ContactMainFragment mainFragment = getContactMainFragment();
		Log.add(TAG, ": getContactMainController: mainFragment=" + mainFragment);
		return mainFragment!= null? mainFragment.getController() : null;
	}

	public ContactMainFragment getContactMainFragment() {
        if(adapterViewPager != null) {
            Fragment fragment = adapterViewPager.getFragment(HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST);
            if(fragment instanceof ContactMainFragment) {
                return (ContactMainFragment) fragment;
            }
        }
        return null;
	}

	public HomeActivityController.UI_NAVIGATION_TAB getCurrentNavTab() {

		return homeActivityController.getCurrentNavTab();
	}

	public CustomViewPager getViewPager() {

		return viewPager;
	}

	/**
	 * Packs opaque-white RGB with the given alpha into an ARGB int, rounding to the nearest step.
	 * For example, alpha 0.5 gives 255 * 0.5 + 0.5 = 128, so 0x80FFFFFF; alpha 0 gives fully
	 * transparent white.
	 */
	public int getWhite(float alpha) {
		int alphaComponent = (int) (255f * alpha + 0.5f);
		int red = 255;
		int green = 255;
		int blue = 255;
		return (alphaComponent << 24) | (red << 16) | (green << 8) | blue;
	}

	/**
	 * Hides the top banner on the UI thread only when it is visible, setting the mode to NONE.
	 * With animation the text fades out, then ExtraBannerFadeOutListener starts the height
	 * collapse, and ExtraBannerCollapseListener sets GONE and re-enables the profile screen's DND
	 * button when it ends or is cancelled.
	 */
	public void hideExtraTopBanner(boolean animate) {

		Log.add(TAG, ": hideExtraTopBanner: animate=", animate);
		runOnUiThread(() -> {

			if (extraBannerTextView != null && extraBannerTextView.getVisibility() == View.VISIBLE) {

				extraBannerMode = EXTRA_BANNER_MODE.NONE;
				if (animate) {

					ProfileSettingsFragment profileSettingsFragment = (ProfileSettingsFragment) HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());
					if (profileSettingsFragment != null) {

						profileSettingsFragment.setDndBtnEnabled(false);
					}

					ValueAnimator heightAnimation = ValueAnimator.ofInt(extraBannerTextView.getHeight(), 1);
					heightAnimation.setDuration(250);
					heightAnimation.addUpdateListener(valueAnimator -> {
						ViewGroup.LayoutParams params = extraBannerTextView.getLayoutParams();
						params.height = (Integer) valueAnimator.getAnimatedValue();
						extraBannerTextView.setLayoutParams(params);
					});
					heightAnimation.addListener(new ExtraBannerCollapseListener(this, profileSettingsFragment));

					AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
					fadeOutAnimation.setDuration(250);
					// The height collapses once the text has faded out; GONE is set only when
					// the collapse ends.
					fadeOutAnimation.setAnimationListener(new ExtraBannerFadeOutListener(this, heightAnimation));

					extraBannerTextView.clearAnimation();
					extraBannerTextView.startAnimation(fadeOutAnimation);
				} else {

					extraBannerTextView.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * Hides the messaging banner container and both its banners on the UI thread.
	 */
	public void hideMessagingStateBanner() {

		runOnUiThread(() -> {

			messagingStateBannerContainer.setVisibility(View.GONE);
			messagingStateFirstSyncBanner.setVisibility(View.GONE);
			messagingStateDisabledAlertBanner.setVisibility(View.GONE);
		});
	}

	/**
	 * Ends the multi-delete loading state: the spinner goes, the delete button and the overlay are
	 * restored, and the multi-delete bar closes if it is still open.
	 */
	public void hideMultiSelectLoading() {

		multiDeleteLoading.setVisibility(View.GONE);
		deleteSelectedEntriesButton.setVisibility(View.VISIBLE);
		hideSelectiveOverlay();

		if(homeActivityController.isMultiDeleteVisible()) {

			toggleMultiDelete();
		}
	}

	/**
	 * Closes the search mode. It clears and reloads each tab that was searched, hides the
	 * keyboard, then animates the toolbar back: the search button slides right, then the drawer,
	 * badge and overflow buttons fade in. Runs only when the search is shown and no hide animation
	 * is running.
	 */
	public void hideSearchBar() {

		Log.add(TAG, ": hideSearchBar");
		if( !hideSearchBarAnimatorSet.isRunning() && isShowingSearchBar ) {

			isShowingSearchBar = false;

			searchEditText.setFocusable(false);
			searchEditText.setVisibility(View.GONE);

			if(contextualActionButton != null)
				contextualActionButton.setVisibility(View.VISIBLE);

			// The listener is detached while the field is emptied, so afterTextChanged does not
			// start a search for the empty text; clearSearchForFragment reloads the lists instead.
			searchEditText.removeTextChangedListener(this);
			searchEditText.setText("");
			searchEditText.addTextChangedListener(this);

			for (Map.Entry<HomeActivityController.UI_NAVIGATION_TAB, String> tab : searchingMemory.entrySet()) {

				clearSearchForFragment(tab.getKey());
			}
			searchingMemory.clear();

			int animationStartDelay = 0;
			// When the keyboard is up, the toolbar animation starts 250 ms later, so it does not
			// run while the keyboard is still closing.
			if(NativeKeyboardController.getInstance().isShowingKeyboard()) {

				NativeKeyboardController.getInstance().hideKeyboard(this, searchEditText);
				animationStartDelay = 250;
			}

			new Handler().postDelayed(() -> {

				ValueAnimator alphaAnimation = ValueAnimator.ofFloat(1f, 0f);
				alphaAnimation.setDuration(200);
				alphaAnimation.addUpdateListener(valueAnimator -> {

					Float alpha = (Float) valueAnimator.getAnimatedValue();

					toolbarUnderline.setAlpha(alpha);
					toolbarSection.setBackgroundColor(getWhite(alpha));
					buttonOpenDrawer.setAlpha(1f - alpha);
					badgeTutorials.setAlpha(1f - alpha);

					// On the contact tab the overflow button stays hidden, so its alpha is left
					// alone there.
					if(homeActivityController.getCurrentNavTab() != HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST)
						overflowButton.setAlpha(1f - alpha);

				});

				// Horizontal bias 0 to 1 moves the search button from the left edge back to the
				// right end of its constraints.
				ValueAnimator moveSearchAnimation = ValueAnimator.ofFloat(0f, 1f);
				moveSearchAnimation.setDuration(200);
				moveSearchAnimation.addUpdateListener(valueAnimator -> {

					ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) searchButton.getLayoutParams();
					layoutParams.horizontalBias = (Float) valueAnimator.getAnimatedValue();
					searchButton.setLayoutParams(layoutParams);
				});

				alphaAnimation.addListener(new SearchBarFadeBackListener(this));
				// Added after SearchBarFadeBackListener, so it runs after it; the light gray tint
				// and white background set here are the ones left at the end.
				alphaAnimation.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {

						searchButton.setClickable(true);
						if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST)
							overflowButton.setVisibility(View.GONE);
						else
							overflowButton.setVisibility(View.VISIBLE);
						ImageViewCompat.setImageTintList(searchButton, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.light_warm_gray)));
						cancelSearchButton.setVisibility(View.GONE);
						toolbarSection.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.white));
					}
				});

				moveSearchAnimation.addListener(new SearchBarMoveBackListener(this));
				moveSearchAnimation.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animator) {

						buttonOpenDrawer.setVisibility(View.VISIBLE);

						buttonOpenDrawer.setAlpha(1f);
						badgeTutorials.setAlpha(1f);
						overflowButton.setAlpha(1f);
						toolbarUnderline.setAlpha(0f);
						toolbarSection.setBackgroundColor(getWhite(0));

					}
				});

				// Slide first, then fade, the reverse of showSearchBar's order.
				hideSearchBarAnimatorSet.playSequentially(moveSearchAnimation, alphaAnimation);
				hideSearchBarAnimatorSet.start();
			},animationStartDelay);

		}
	}

	public void hideSearchLoadingView() {

		Log.add(TAG, ": hideSearchLoadingView");
		searchLoadingView.setVisibility(View.GONE);
		searchLoadingFade.setVisibility(View.GONE);
	}

	/**
	 * Fades the overlay out over 350 ms, then sets it GONE and gives the floating button back a 5
	 * dp elevation. The isCanceled flag skips that step when a new showSelectiveOverlay cancels
	 * the fade, so the overlay is not hidden under the new fade-in.
	 */
	public void hideSelectiveOverlay() {

		if(selectiveOverlayView.getVisibility() == View.VISIBLE) {

			Log.add(TAG, ": hideSelectiveOverlay");
			if (selectiveOverlayAnimation != null && selectiveOverlayAnimation.isRunning()) {

				selectiveOverlayAnimation.cancel();
			}

			selectiveOverlayAnimation = ObjectAnimator.ofFloat(selectiveOverlayView, "alpha", 0);
			selectiveOverlayAnimation.setDuration(350);
			selectiveOverlayAnimation.addListener(new AnimatorListenerAdapter() {

				boolean isCanceled = false;

				@Override
				public void onAnimationCancel(Animator animation) {

					isCanceled = true;
				}

				@SuppressLint("NewApi")
				@Override
				public void onAnimationEnd(Animator animation) {

					if (!isCanceled) {

						selectiveOverlayView.setVisibility(View.GONE);

						if (floatingButton != null)
							floatingButton.setElevation(UICommons.convertToPX(HomeActivity.this, 5));
					}
				}
			});

			selectiveOverlayAnimation.start();
		}
	}

	/**
	 * Applies what the launch intent and saved state ask for: tab, restored fragments, filters,
	 * shortcut or dial action, shared content, search bar, multi-delete and dialogs. Needs
	 * viewPager and adapterViewPager, so it runs after initAdapters.
	 */
	protected void initFragment(Bundle savedInstanceState) {

		Log.add(TAG, ": initFragment: savedInstanceState=", savedInstanceState);
		// In multi-pane mode the keypad is always shown beside the lists.
		if (UICommons.isMultiPaneMode(this)) {

			fragmentViewsController.showFragmentView(MAIN_FRAGMENT_TAG.KEYPAD.name(), KeypadFragment.getCallActionBundle(), true);
		}

		Intent intent = getIntent();
		String action = intent.getAction();

		String setNavTab = intent.getStringExtra(EXTRA_TAB);
		String[] deniedRationalPermissions = intent.getStringArrayExtra(EXTRA_DENIED_RATIONAL_PERMISSIONS);
		Uri uriToShare = intent.getParcelableExtra(EXTRA_THIRD_PARTY_SHARE_ATTACHEMENT_URI);
		String textToShare = intent.getStringExtra(EXTRA_THIRD_PARTY_SHARE_TEXT);
		Bundle bundleExtra = intent.getBundleExtra(EXTRA_BUNDLE);
		String fragmentName = intent.getStringExtra(EXTRA_FRAGMENT_TO_SHOW);
		boolean setSearchModeIsOnByIntent = intent.getBooleanExtra(EXTRA_SHOW_SEARCH_BAR, false);
		boolean isMultiDeleteVisible = intent.getBooleanExtra(EXTRA_MULTIDELETE_VISIBLE, false);

		// Every request extra is read first, then removed and the intent stored back, so a later
		// recreation of the activity does not replay a share, tab switch or dialog.
		intent.setAction(null);
		intent.removeExtra(EXTRA_THIRD_PARTY_SHARE_ATTACHEMENT_URI);
		intent.removeExtra(EXTRA_THIRD_PARTY_SHARE_TEXT);
		intent.removeExtra(EXTRA_TAB);
		intent.removeExtra(EXTRA_DENIED_RATIONAL_PERMISSIONS);
		intent.removeExtra(EXTRA_BUNDLE);
		intent.removeExtra(EXTRA_FRAGMENT_TO_SHOW);
		intent.removeExtra(EXTRA_SHOW_SEARCH_BAR);
		intent.removeExtra(EXTRA_MULTIDELETE_VISIBLE);
		setIntent(intent);

		Log.add(TAG, ": initFragment: action=", action, ", uriToShare=", uriToShare, ", textToShare=", textToShare, " setNavTab=", setNavTab, " fragmentName=", fragmentName, " bundleExtra=", bundleExtra);

		HomeActivityController.UI_NAVIGATION_TAB setTabType = null;

		if (setNavTab != null) {

			Log.add(TAG, ": initFragment: EXTRA_TAB=", setNavTab);
			// An explicit tab name wins; a name that is no UI_NAVIGATION_TAB constant makes
			// valueOf throw IllegalArgumentException.
			setTabType = HomeActivityController.UI_NAVIGATION_TAB.valueOf(setNavTab);
		} else if(homeActivityController.getCurrentNavTab() == null) {

			// Without an explicit tab and with no tab set yet, the last opened page saved by
			// onPageSelected is mapped 0 to call history, 1 to messages, 2 to contacts and 3 to
			// voicemail; any other value leaves the tab unchanged.
			int previousTab = PreferencesController.getIntPreference(this, "MAIN_ACTIVITY_LAST_OPENED_TAB", 0);
			Log.add(TAG, ": initFragment: navTab(pref)=", previousTab);
			if (previousTab == 0) {

				setTabType = HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY;
			} else if (previousTab == 1) {

				setTabType = HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY;
			} else if (previousTab == 2) {

				setTabType = HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST;
			} else if (previousTab == 3) {
				setTabType = HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY;
			}
		}

		if(setTabType != null) {

			homeActivityController.setCurrentNavTab(setTabType);
			viewPager.setCurrentItem(adapterViewPager.getUiNavigationTabPosition(setTabType));
		}

		Log.add(TAG, ": initFragment: currentTab=", homeActivityController.getCurrentNavTab());

		// Restores fragments by tag, then the message and call filters from their enum names, and
		// finally the multi-delete flag, which overrides the value taken from the intent.
		if (savedInstanceState != null) {

			if (savedInstanceState.containsKey(EXTRA_FRAGMENTS_TO_SHOW)) {

				ArrayList<String> fragToShow = savedInstanceState.getStringArrayList(EXTRA_FRAGMENTS_TO_SHOW);
				for (String frag : fragToShow) {

					Log.add(TAG, ": initFragment: fragToShow=" + frag);
					HomeFragmentsViewsController.getInstance().showFragmentView(frag, null, false);
				}
			}

			if (savedInstanceState.containsKey(EXTRA_MESSAGEHISTORY_FILTER_TO_SHOW) && savedInstanceState.getString(EXTRA_MESSAGEHISTORY_FILTER_TO_SHOW) != null) {

				setMessageHistoryFilter(MessageHistoryEntry.FILTER_TYPE.valueOf(savedInstanceState.getString(EXTRA_MESSAGEHISTORY_FILTER_TO_SHOW, "")));
			}

			if (savedInstanceState.containsKey(EXTRA_CALLHISTORY_FILTER_TO_SHOW) && savedInstanceState.getString(EXTRA_CALLHISTORY_FILTER_TO_SHOW) != null) {

				setCallHistoryFilter(CallHistoryEntry.CALL_TYPE.valueOf(savedInstanceState.getString(EXTRA_CALLHISTORY_FILTER_TO_SHOW, "")));
			}

			isMultiDeleteVisible = savedInstanceState.getBoolean(EXTRA_MULTIDELETE_VISIBLE, false);
		}

		// Dial and view actions hand the intent's phone number to the controller. A call shortcut
		// dials its number or opens the keypad when it is empty, the message shortcut opens the
		// composer, and the voicemail shortcut switches to the voicemail page.
		if (TextUtils.equals(action, Intent.ACTION_VIEW) || TextUtils.equals(action, Intent.ACTION_DIAL)) {

			Log.add(TAG, ": initFragment: data:", intent.getDataString());
			homeActivityController.setPhoneNumberExtra(intent);
			homeActivityController.handlePhoneNumberExtra();
		} else if (TextUtils.equals(action, "com.meldevo.sdk.shortcut.ACTION_SHORTCUT_CALL")) {

			String normalizedNumber = intent.getStringExtra(EXTRA_SHORTCUT_NUMBER);
			Log.add(TAG, ": initFragment: ACTION_SHORTCUT_CALL: normalizedNumber=" + normalizedNumber);
			if (!TextUtils.isEmpty(normalizedNumber)) {
				CallHelper.createNewVoiceCall(this, normalizedNumber);
			} else {
				openKeypadFragment();
			}
		} else if (TextUtils.equals(action, "com.meldevo.sdk.shortcut.ACTION_SHORTCUT_MESSAGE")) {

			openComposerFragment();
		} else if (TextUtils.equals(action, "com.meldevo.sdk.shortcut.ACTION_SHORTCUT_VISUAL_VOICEMAIL")) {

			viewPager.setCurrentItem(adapterViewPager.getUiNavigationTabPosition(HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY));
		}

		// At most one of media share, text share or a named fragment is handled, in that order;
		// any open messaging fragment is hidden first so the forwarded message starts cleanly.
		if (uriToShare != null) {

			Log.add(TAG, ": initFragment: uriToShare=", uriToShare);
			HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.MESSAGING.name(), false);
			ForwardableMessage forwardableMessage = ForwardableMessage.generateShareableMediaMessage(this, uriToShare);
			MessagingController.forwardMessage(forwardableMessage);
		} else if (textToShare != null) {

			Log.add(TAG, ": initFragment: textToShare=", textToShare);
			HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.MESSAGING.name(), false);
			ForwardableMessage forwardableMessage = ForwardableMessage.generateShareableTextMessage(this, textToShare);
			MessagingController.forwardMessage(forwardableMessage);
		} else if (bundleExtra != null && !TextUtils.isEmpty(fragmentName)) {

			Log.add(TAG, ": initFragment: fragmentName=", fragmentName);
			fragmentViewsController.hideFragmentViewIfVisible(fragmentName, false);
			fragmentViewsController.showFragmentView(fragmentName, bundleExtra, false);
		}

		// Both bars start hidden. The search bar is reopened only when the saved state recorded it
		// or, with no saved state, when the intent asked for it; otherwise the current tab's
		// search is cleared.
		searchEditText.setVisibility(View.GONE);
		multiDeleteViewArea.setVisibility(View.GONE);
		if (savedInstanceState != null ? savedInstanceState.containsKey(EXTRA_SHOW_SEARCH_BAR) && savedInstanceState.getBoolean(EXTRA_SHOW_SEARCH_BAR) : setSearchModeIsOnByIntent) {

			showSearchBar();
		} else {

			hideSearchBar();
			clearSearchForFragment(homeActivityController.getCurrentNavTab());
		}

		if (deniedRationalPermissions != null && deniedRationalPermissions.length > 0) {

			String[] sortedDeniedRationalPermissions = UICommons.getDeniedRationalPermissions(this, deniedRationalPermissions);
			Bundle bundle = VerizonDialogFragment.getPermissionSettingsBundle(sortedDeniedRationalPermissions);
			VerizonDialogFragmentManager.show(bundle, this);
		}

		Log.add(TAG, ": initFragment: EXTRA_MULTIDELETE_VISIBLE=", isMultiDeleteVisible);
		setMultiDelete(isMultiDeleteVisible);

		// A one-time warning dialog appears when the device uses the enhanced dialer and no call
		// is active, unless a preference records that it was shown already.
		boolean isIdle = VerizonSDK.getInstance().getTelephonyManager().isIdle();
		boolean isVerizonDeviceEnhancedDialer = VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer();
		Log.add(TAG, ": initFragment: isIdle=", isIdle, " isEnhancedDialer=", isVerizonDeviceEnhancedDialer);
		boolean isEnhancedDialerWarningDialogShown = PreferencesController.getBooleanPreference(this, "IS_ENHANCED_DIALER_WARNING_DIALOG_SHOWN", false);
		if(isVerizonDeviceEnhancedDialer && isIdle && !isEnhancedDialerWarningDialogShown) {

			SpannableString descriptionSpannableString = new SpannableString(getString(R.string.enhanced_dialer_warning_description_link_text));
			String linkText = getString(R.string.enhanced_dialer_warning_link_text);
			// The link span covers the link text where it appears inside the description; the bold
			// span below marks a fixed sentence inside the title the same way, by indexOf of that
			// sentence.
			int linkStartIndex = descriptionSpannableString.toString().indexOf(linkText);
			int linkEndIndex = linkStartIndex+linkText.length();
			URLSpan urlSpan = new URLSpan(getString(R.string.enhanced_dialer_warning_description_url));
			descriptionSpannableString.setSpan(urlSpan, linkStartIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			SpannableString title = new SpannableString(getString(R.string.enhanced_dialer_warning_description));

			String boldPart = "One Talk Enhanced Dialer support for this model phone will be discontinued after October 1, 2020.";
			int boldStartIndex = title.toString().indexOf(boldPart);
			int boldEndIndex = boldStartIndex+boldPart.length();
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			title.setSpan(boldSpan, boldStartIndex, boldEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			Bundle verizonDialogFragmentBundle = VerizonDialogFragment.getImportantDialogBundle(getString(R.string.doze_missing_title),
					getString(R.string.enhanced_dialer_warning_title), title, descriptionSpannableString);
			VerizonDialogFragmentManager.show(verizonDialogFragmentBundle, this);
		}
	}

	/**
	 * Builds the connection state receiver; it is registered in onResume and unregistered in
	 * onPause, and only on enhanced-dialer devices.
	 */
	public void initReceivers() {

		Log.add(TAG, ": initReceivers");
		oneXConnectionStateReceiver = new OneXConnectionStateReceiver(this);
	}

	public boolean isMultiDeleteLoading() {

		return multiDeleteLoading != null && multiDeleteLoading.getVisibility() == View.VISIBLE;
	}

	/**
	 * Battery optimization results are only logged. An OK result of the add-contact request
	 * refreshes the contact list. An OK result of the DEF_SMS_REQ request starts messaging
	 * provisioning by hand and refreshes the disabled banner and the conversations, also inside an
	 * open messaging fragment.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == HomeActivityController.SHOW_BATTERY_OPTIMIZATION_PERMISSION) {

			Log.add(TAG, ": onActivityResult: SHOW_BATTERY_OPTIMIZATION_PERMISSION: resultCode=", resultCode);
		} else if (resultCode == Activity.RESULT_OK && requestCode == ADD_CONTACT_REQUEST_CODE) {

			Log.add(TAG, ": onActivityResult: ADD_CONTACT_REQUEST_CODE");
			ContactMainController contactMainController = getContactMainController();
			if (contactMainController != null) {

				contactMainController.refreshContactList();
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == EnhancedDialerManagerAbstract.DEF_SMS_REQ) {

			Log.add(TAG, ": onActivityResult: DEF_SMS_REQ");
			VerizonSDK.getInstance().getVmaMessagingManager().startProvisioningManually();

			MessageHistoryController.getInstance().refreshMessagingDisabledBanner();
			MessageHistoryController.getInstance().reloadConversations(true);

			MessagingFragment messagingFragment = (MessagingFragment) HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.MESSAGING.name());
			if(messagingFragment != null)
				messagingFragment.refreshMessagingDisabledBanner();
		}
	}

	/**
	 * Every back press first resets the call and message filters. It then closes the first open
	 * layer in this order: expanded call status bar, filter popup, search bar, multi-delete bar;
	 * only with none open does the activity take the default back action.
	 */
	@Override
	public void onBackPressed() {

		Log.add(TAG, ": onBackPressed");
		setCallHistoryFilter(null);
		setMessageHistoryFilter(MessageHistoryEntry.FILTER_TYPE.ALL);

		if(callStatusBar.isExpanded()) {

			callStatusBar.collapse();
		} else if (filterPopupWindow != null && filterPopupWindow.isShowing()) {

			filterPopupWindow.dismiss();
		} else if (isShowingSearchBar) {

			hideSearchBar();
		} else if (multiDeleteViewArea.getVisibility() == View.VISIBLE) {

			toggleMultiDelete();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onBehaviorChanged(HomeScreenScrollingBehavior behaviorView, boolean isSlideViewExtended) {

		Log.add(TAG, ": onBehaviorChanged: isSlideViewExtended=", isSlideViewExtended);
	}

	/**
	 * Refreshes the call park and call status displays, passing 100 and 500 as their delay
	 * arguments.
	 */
	@Override
	public void onCallParkLineReady(CallParkLine callParkLine) {
		Log.add(TAG, ": onCallParkLineReady: callParkLine=" + callParkLine);
		OneTalkApp.getInstance().getCallParkStatusManager().refreshCallParkStatusInApp(100);
		VerizonCallStatusController.getInstance().refreshCallStatusInApp(500);
	}

	/**
	 * Every click first stops voicemail playback. A tap on the overflow button toggles the filter
	 * popup; any other tap dismisses the popup and then acts by view id.
	 */
	@Override
	public void onClick(View view) {
		voiceMailHistoryController.stopVoiceMail();
		int id = view.getId();

		if(id == R.id.top_bar_overflow_button) {

			if(filterPopupWindow != null && filterPopupWindow.isShowing()) {

				filterPopupWindow.dismiss();
			} else {

				onOverflowClicked();
			}
		} else {

			if(filterPopupWindow != null)
				filterPopupWindow.dismiss();

			// A tap on the filter banner clears the current tab's filter and collapses the banner.
			// If no filter is active it returns at once and the banner keeps showing; on other
			// tabs both filters are reset.
			if (id == R.id.home_filter_view_container) {

				if(HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY.equals(homeActivityController.getCurrentNavTab())) {

					if(callHistoryController.getCurrentFilter() == null) {

						return;
					} else {

						setCallHistoryFilter(null);
					}
				} else if(HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY.equals(homeActivityController.getCurrentNavTab())) {

					if(messageHistoryController.getCurrentFilter() == MessageHistoryEntry.FILTER_TYPE.ALL) {

						return;
					} else {

						setMessageHistoryFilter(MessageHistoryEntry.FILTER_TYPE.ALL);
					}
				} else {
					setMessageHistoryFilter(MessageHistoryEntry.FILTER_TYPE.ALL);
					setCallHistoryFilter(null);
				}

				hideFilterBanner();

			} else if (id == R.id.floating_button) {

				// In multi-pane mode the keypad is already shown and the contextual button takes
				// over, so the floating button does nothing.
				if(homeActivityController.isMultiPaneMode())
					return;

				if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {

					openKeypadFragment();
				} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {

					openComposerFragment();
				} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST){

					openAddContact();
				}
			} else if (id == R.id.top_bar_contextual_action_button) {

				// the contextual action button replaces the floating button in multi pane mode
				if(!homeActivityController.isMultiPaneMode())
					return;

				if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {

					openComposerFragment();
				} else if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {

					openAddContact();
				}
			} else if (id == R.id.top_bar_search_button) {
				voiceMailHistoryController.stopVoiceMail();
				showSearchBar();
			} else if (id == R.id.top_bar_close_search_button) {

				hideSearchBar();
			} else if (id == R.id.top_bar_menu_button) {

				fragmentViewsController.showFragmentView(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(), null, true);
			} else if (id == R.id.multidelete_close_button) {

				if(multiDeleteLoading.getVisibility() != View.VISIBLE)
					toggleMultiDelete();
			} else if (id == R.id.select_all_button) {

				if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {

					homeActivityController.onSelectAllCallCheckboxClicked();
				} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {

					homeActivityController.onSelectAllMessageCheckboxClicked();
				} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {
					homeActivityController.onSelectAllVoicemailCheckboxClicked();
				}
			} else if (id == R.id.multidelete_delete_button) {

				// The delete button is disabled first, so a second tap cannot start another delete
				// while this one runs; setMultiDelete enables it again.
				setMultiDeleteBtnEnabled(false);
				if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {

					homeActivityController.onDeleteMultiCallAction();
				} else if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {

					homeActivityController.onDeleteMultiMessageAction();
				} else if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {

					homeActivityController.onDeleteMultiVoicemailAction();
				}
			} else if(id == extraBannerTextView.getId()) {

				// A tap on the top banner opens the profile screen with the call forwarding or DND
				// item highlighted. If the screen is already open, its open settings views are
				// closed and the item is highlighted in place, but only when a settings controller
				// is present. Airplane mode opens the system setting, and a missing settings
				// screen is logged.
				Fragment fragment = HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name());

				switch (extraBannerMode) {
					case CALL_FORWARDING_MODE:

						if (!(fragment instanceof ProfileSettingsFragment)) {

							fragmentViewsController.showFragmentView(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(), ProfileSettingsFragment.getHighlightCallForwardingBundle(), true);
						} else {

							ProfileSettingsFragment profileFragment = (ProfileSettingsFragment) fragment;
							SettingsParentController currentSettingsController = profileFragment.getProfileSettingsController().getCurrentSettingsController();
							if (currentSettingsController != null) {

								currentSettingsController.closeAllSettingsView();
								profileFragment.scaleHighlightCallForwarding();
							}
						}
						break;

					case DND_MODE:

						if (!(fragment instanceof ProfileSettingsFragment)) {

							fragmentViewsController.showFragmentView(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(), ProfileSettingsFragment.getHighlightDNDBundle(), true);
						} else {

							ProfileSettingsFragment profileFragment = (ProfileSettingsFragment) fragment;
							SettingsParentController currentSettingsController = profileFragment.getProfileSettingsController().getCurrentSettingsController();
							if (currentSettingsController != null) {

								currentSettingsController.closeAllSettingsView();
								profileFragment.scaleHighlightDnd();
							}
						}
						break;

					case AIRPLANE_MODE:

						try {
							
							Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (ActivityNotFoundException e) {

							Log.printStackTrace(e);
						}
						break;

					default:
						break;
				}

			} else if(view.getId() == filterBannerArrowTopNavigation.getId()) {

				if(HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY.equals(homeActivityController.getCurrentNavTab()) && callHistoryController != null) {

					callHistoryController.scrollListToTop(false);
				} else if(HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY.equals(homeActivityController.getCurrentNavTab()) && messageHistoryController != null) {

					messageHistoryController.scrollListToTop(false);
				} else if(HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY.equals(homeActivityController.getCurrentNavTab()) && messageHistoryController != null) {

					voiceMailHistoryController.scrollListToTop(false);
				}
			} else if (view.getId() == messagingStateDisabledAlertBanner.getId()) {

				if(messageHistoryController != null) {

					messageHistoryController.onMessageHistoryDisabledAlertBannerClick();
				}
			}
		}
	}

	/**
	 * Client state changes only refresh the toolbar title.
	 */
	@Override
	public void onClientStateChanged(String oblafenClientId, ClientState newState) {

		Log.add(TAG, ": onClientStateChanged: oblafenClientId=" + oblafenClientId + ", newState=" + newState);
		refreshTopBarText();
	}

	/**
	 * Paired with onOpenSubMenu, which dims the screen; closing a menu fades the overlay away.
	 */
	@Override
	public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {

		hideSelectiveOverlay();
	}

	/**
	 * The controller is created and set up before super.onCreate, so it exists for everything that
	 * runs afterwards. The screen inflates only when the app instance exists, the account is
	 * provisioned and every mandatory startup permission is granted; otherwise the launch is
	 * handed to the startup screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.add(TAG, ": onCreate");
		homeActivityController = new HomeActivityController(this);
		homeActivityController.initHomeActivityOnCreate();

		super.onCreate(savedInstanceState);
		handler = new Handler();

		HomeActivityController.exitNowIfNecessary(this, getIntent());

		boolean isProvisioned = false;
		boolean isRegistered = false;
		boolean hasAllStartupPermissions = false;

		if (OneTalkApp.getInstance() != null) {

			isProvisioned = OneTalkApp.isProvisioned();
			isRegistered = OneTalkApp.isRegistered();
			hasAllStartupPermissions = PermissionHelper.hasAllMandatoryStartupPermissions(this);
		}

		Log.add(TAG, ": onCreate: isProvisioned=", isProvisioned, " isRegistered=", isRegistered, " hasAllStartupPermissions=", hasAllStartupPermissions);

		if (hasAllStartupPermissions && isProvisioned) {
			setContentView(R.layout.aa_main_panes);

			// Replays the intent saved by an earlier redirected launch, if it has not expired at
			// the current time. It is cleared in any case, so a stale intent is never reused.
			if (startupIntentItem != null) {

				Log.add(TAG, ": onCreate: startupIntentItem=", startupIntentItem);
				Intent intentIfNotExpired = startupIntentItem.getIntentIfNotExpired(System.currentTimeMillis());
				if (intentIfNotExpired != null) {

					Log.add(TAG, ": onCreate: replacing intent from startup");
					setIntent(intentIfNotExpired);
				}
				startupIntentItem = null;
			}

			// The order matters: views before adapters, adapters before intent handling, and
			// content after the tab is settled.
			homeActivityController.initDBObservers();
			initActivityViews();
			initAdapters();
			initFragment(savedInstanceState);
			initContent();
			initReceivers();

			initAnimation();
		} else {

			// Keeps the launch intent and its time for the next successful onCreate, starts the
			// startup screen, and marks this instance so later lifecycle hooks skip the work it
			// never set up.
			startupIntentItem = new StartupIntentItem(getIntent(), System.currentTimeMillis());
			StartupActivity.show(this);

			isDelayedInflate = true;

			finish();
		}
	}

	/**
	 * DB observers are unregistered even for a redirected instance; the calls listener, kept
	 * through onPause, is removed only here. Any throwable is caught and logged, so teardown never
	 * crashes.
	 */
	@Override
	public void onDestroy() {

		try {
			Log.add(TAG, ": onDestroy");
			super.onDestroy();

			homeActivityController.unregisterDBObservers();

			if (isDelayedInflate) {
				return;
			}

			VerizonSDK.getInstance().getBroadworksManager().removeBroadworksCallsListener(this);
		} catch (Throwable ex) { Log.printStackTrace(ex); }
	}

	@Override
	public void onDialingCommandWaiting(String sessionId, String command) {
		Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + sessionId + ", nextCommand=" + command);
	}

	/**
	 * When the search field gains focus, the keyboard is shown if it is not up, and an open
	 * attachments drawer in the messaging fragment is closed.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		Log.add(TAG, ": onFocusChange: hasFocus=", hasFocus);
		if (hasFocus) {

			if( !NativeKeyboardController.getInstance().isShowingKeyboard())
				NativeKeyboardController.getInstance().showKeyboard(getApplicationContext(), searchEditText);

			Fragment messagingFrag = HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.MESSAGING.name());
			if(messagingFrag != null) {

				MessagingFragment fragment = (MessagingFragment) messagingFrag;
				MessagingBottomBarView messagingBottomBarView = fragment.getMessagingBottomBarView();
				if (messagingBottomBarView.isAttachmentsDrawerOpened()) {

					Log.add(TAG, ": onFocusChange: MESSAGING");
					messagingBottomBarView.toggleAttachment(false, MessagingBottomBarView.ATTACHMENT_AREA_TYPE.CLOSED);
				}
			}
		}
	}

	/**
	 * The back key goes to the fragments controller first, and only if it did not handle it does
	 * the default handling run. An IllegalStateException is logged and the key reported as not
	 * handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		Log.add(TAG, ": onKeyUp");
		try {

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				if(fragmentViewsController.handleBackKey()) {

					return true;
				}
			}

			return super.onKeyUp(keyCode, event);
		} catch (IllegalStateException e) {
			Log.printStackTrace(e);
			return false;
		}
	}

	/**
	 * Maps menu items to filters: missed, placed and received to call types, unread and groups to
	 * message filters, and the "all" items clear them. Both delete items fall through to
	 * toggleMultiDelete. Unknown ids return false, that is not handled.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		Log.add(TAG, ": onMenuItemClick");
		switch (menuItem.getItemId()) {

			case R.id.home_screen_action_all_calls:

				setCallHistoryFilter(null);
				return true;

			case R.id.home_screen_action_all_messages:

				setMessageHistoryFilter(MessageHistoryEntry.FILTER_TYPE.ALL);
				return true;

			case R.id.home_screen_action_delete_all:

				Bundle bundle = VerizonDialogFragment.getDeleteAllCallsBundle();
				VerizonDialogFragmentManager.show(bundle);
				return true;

			case R.id.home_screen_action_unread:

				setMessageHistoryFilter(MessageHistoryEntry.FILTER_TYPE.UNREAD);
				return true;

			case R.id.home_screen_action_groups:

				setMessageHistoryFilter(MessageHistoryEntry.FILTER_TYPE.GROUPS);
				return true;

			case R.id.home_screen_action_missed:

				setCallHistoryFilter(CallHistoryEntry.CALL_TYPE.MISSED);
				return true;

			case R.id.home_screen_action_placed:

				setCallHistoryFilter(CallHistoryEntry.CALL_TYPE.CALLED);
				return true;

			case R.id.home_screen_action_received:

				setCallHistoryFilter(CallHistoryEntry.CALL_TYPE.RECEIVED);
				return true;

			case R.id.home_screen_action_delete_calls:

			case R.id.home_screen_delete_conversations:

				toggleMultiDelete();
				return true;

			default:
				return false;
		}
	}

	/**
	 * Handles an intent sent to the running activity. It selects the tab the controller holds,
	 * shows the denied-permissions dialog, then strips the request extras and runs one request.
	 * The doze settings dialog comes first, then dial or view, shortcuts, media share, text share
	 * and a named fragment.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.add(TAG, ": onNewIntent: intent=", intent);

		HomeActivityController.exitNowIfNecessary(this, intent);

		if(intent.getStringExtra(EXTRA_TAB) != null) {

			homeActivityController.setCurrentNavTab(intent);
			intent.removeExtra(EXTRA_TAB);
		}

		// Tabs are selected by fixed index, 0 to 3; only index 3 is null-checked, because the
		// voicemail tab may not exist.
		if(tabLayout != null) {
			TabLayout.Tab tab;
			if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {

				tab = tabLayout.getTabAt(0);
				tab.select();
			} else if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {

				tab = tabLayout.getTabAt(1);
				tab.select();
			} else if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {

				tab = tabLayout.getTabAt(2);
				tab.select();
			} else if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {

				tab = tabLayout.getTabAt(3);
				if (tab != null)
					tab.select();
			}
		}

		String[] deniedRationalPermissions = intent.getStringArrayExtra(EXTRA_DENIED_RATIONAL_PERMISSIONS);

		if (deniedRationalPermissions != null && deniedRationalPermissions.length > 0) {

			String[] sortedDeniedRationalPermissions = UICommons.getDeniedRationalPermissions(this, deniedRationalPermissions);
			Bundle bundle = VerizonDialogFragment.getPermissionSettingsBundle(sortedDeniedRationalPermissions);
			VerizonDialogFragmentManager.show(bundle, this);
			intent.removeExtra(EXTRA_DENIED_RATIONAL_PERMISSIONS);
		}

		boolean openDozeModeSettings 	= intent.getBooleanExtra(EXTRA_SHOW_DOZE_MODE_PERMISSION, false);
		Uri uriToShare 					= intent.getParcelableExtra(EXTRA_THIRD_PARTY_SHARE_ATTACHEMENT_URI);
		String textToShare 				= intent.getStringExtra(EXTRA_THIRD_PARTY_SHARE_TEXT);
		String action 					= intent.getAction();
		Bundle bundle 					= intent.getBundleExtra(EXTRA_BUNDLE);
		String fragmentName 			= intent.getStringExtra(EXTRA_FRAGMENT_TO_SHOW);

		intent.setAction(null);
		intent.removeExtra(EXTRA_THIRD_PARTY_SHARE_ATTACHEMENT_URI);
		intent.removeExtra(EXTRA_THIRD_PARTY_SHARE_TEXT);
		intent.removeExtra(EXTRA_SHOW_DOZE_MODE_PERMISSION);
		intent.removeExtra(EXTRA_BUNDLE);
		intent.removeExtra(EXTRA_FRAGMENT_TO_SHOW);
		setIntent(intent);

		Log.add(TAG, ": onNewIntent: action=", action, ", uriToShare=", uriToShare, ", textToShare=", textToShare, " bundleExtra=", bundle, " fragmentName=", fragmentName, " openDozeModeSettings=", openDozeModeSettings);

		if(openDozeModeSettings) {

			Bundle dialogBundle = VerizonDialogFragment.getDozeMissingDialogBundle();
			VerizonDialogFragmentManager.show(dialogBundle, this);
		} else if (TextUtils.equals(action, Intent.ACTION_VIEW) || TextUtils.equals(action, Intent.ACTION_DIAL)) {

			Log.add(TAG, ": onNewIntent: data:", intent.getDataString());
			homeActivityController.setPhoneNumberExtra(intent);
			homeActivityController.handlePhoneNumberExtra();
		} else if (TextUtils.equals(action, "com.meldevo.sdk.shortcut.ACTION_SHORTCUT_CALL")) {

			String normalizedNumber = intent.getStringExtra(EXTRA_SHORTCUT_NUMBER);
			Log.add(TAG, ": onNewIntent: ACTION_SHORTCUT_CALL: normalizedNumber=" + normalizedNumber);
			if (!TextUtils.isEmpty(normalizedNumber)) {

				CallHelper.createNewVoiceCall(this, normalizedNumber);
			} else {

				openKeypadFragment();
			}
		} else if (TextUtils.equals(action, "com.meldevo.sdk.shortcut.ACTION_SHORTCUT_MESSAGE")) {

			Log.add(TAG, ": onNewIntent: ACTION_SHORTCUT_MESSAGE");
			openComposerFragment();
		} else if(TextUtils.equals(action, "com.meldevo.sdk.shortcut.ACTION_SHORTCUT_VISUAL_VOICEMAIL")) {

			Log.add(TAG, ": onNewIntent: ACTION_SHORTCUT_VISUAL_VOICEMAIL");
			viewPager.setCurrentItem(adapterViewPager.getUiNavigationTabPosition(HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY));
		} else if (uriToShare != null) {

			Log.add(TAG, ": onNewIntent: uriToShare=", uriToShare);
			HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.MESSAGING.name(), false);
			ForwardableMessage forwardableMessage = ForwardableMessage.generateShareableMediaMessage(this, uriToShare);
			MessagingController.forwardMessage(forwardableMessage);
		} else if (textToShare != null) {

			Log.add(TAG, ": onNewIntent: textToShare=", textToShare);
			HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.MESSAGING.name(), false);
			ForwardableMessage forwardableMessage = ForwardableMessage.generateShareableTextMessage(this, textToShare);
			MessagingController.forwardMessage(forwardableMessage);
		} else if (bundle != null && !TextUtils.isEmpty(fragmentName)) {

			fragmentViewsController.hideFragmentViewIfVisible(fragmentName, false);
			fragmentViewsController.showFragmentView(fragmentName, bundle, false);
		}
	}

	/**
	 * Opening a submenu dims the screen with an empty visible area; false is returned so the event
	 * is not reported as handled here.
	 */
	@Override
	public boolean onOpenSubMenu(MenuBuilder menu) {

		showSelectiveOverlay(null);
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int pageIndex) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
	}

	/**
	 * Makes the selected page the current tab, saves its position as the last opened page, and
	 * refreshes the title and filter banner. It then ends multi-delete on the previous tab and
	 * closes any open search before setting up the new tab's buttons, hint and banners.
	 */
	@Override
	public void onPageSelected(int position) {
		Log.add(TAG, ": onPageSelected: position=" + position);
		HomeActivityController.UI_NAVIGATION_TAB previousTab = homeActivityController.getCurrentNavTab();
		HomeActivityController.UI_NAVIGATION_TAB newTab = adapterViewPager.getUiNavigationTabByIndex(position);

		homeActivityController.setCurrentNavTab(newTab);
		PreferencesController.setPreference(this, "MAIN_ACTIVITY_LAST_OPENED_TAB", position);

		refreshTopBarText();
		updateFilterBanner();
		// Read again from the controller after the refreshes above, and used from here on to pick
		// the tab's setup.
		newTab = homeActivityController.getCurrentNavTab();

		// Multi-delete belongs to the tab it was opened on, so it is closed on the previous tab
		// explicitly.
		if (homeActivityController.isMultiDeleteVisible(previousTab)) {
			setMultiDelete(false, previousTab);
		}

		if (isShowingSearchBar) {

			hideSearchBar();
			clearSearchForFragment(homeActivityController.getCurrentNavTab());
		}

		if (newTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {

			voiceMailHistoryController.stopVoiceMail();
			hideMessagingStateBanner();
			overflowButton.setVisibility(View.VISIBLE);
			searchEditText.setHint(R.string.call_history_search_hint);

			if (!UICommons.isMultiPaneMode(this)) {

				showFloatingButton();
				// The floating button is hidden on the voicemail tab. When coming from there,
				// showText is false; for example voicemail to calls passes false to both setters,
				// while messages to calls passes true.
				boolean showText = previousTab != HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY;
				floatingButton.setImageResource(R.drawable.aa_home_call_btn, showText);
				floatingButton.setTextResource(R.string.home_screen_floating_button_call, showText);
			} else contextualActionButton.setVisibility(View.GONE);

		} else if (newTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {

			messageHistoryController.refreshFirstSyncBanner();
			messageHistoryController.refreshMessagingDisabledBanner();

			voiceMailHistoryController.stopVoiceMail();
			if (!UICommons.isMultiPaneMode(this)) {

				showFloatingButton();
				boolean showText = previousTab != HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY;
				floatingButton.setImageResource(R.drawable.aa_home_message_btn, showText);
				floatingButton.setTextResource(R.string.home_screen_floating_button_message, showText);
			} else {

				contextualActionButton.setImageDrawable(getResources().getDrawable(R.drawable.aa_home_message_btn));
				contextualActionButton.setVisibility(View.VISIBLE);
			}

			overflowButton.setVisibility(View.VISIBLE);
			searchEditText.setHint(R.string.message_history_search_hint);

		} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {

			voiceMailHistoryController.stopVoiceMail();
			hideMessagingStateBanner();
			overflowButton.setVisibility(View.GONE);
			searchEditText.setHint(R.string.contacts_search_text_hint);
			multiDeleteViewArea.setVisibility(View.GONE);

			if (!UICommons.isMultiPaneMode(this)) {
				showFloatingButton();
				boolean showText = previousTab != HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY;
				floatingButton.setImageResource(R.drawable.aa_home_contact_button, showText);
				floatingButton.setTextResource(R.string.home_screen_floating_button_contact, showText);
			} else {

				contextualActionButton.setImageDrawable(getResources().getDrawable(R.drawable.aa_home_contact_button));
				contextualActionButton.setVisibility(View.VISIBLE);
			}
		} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {

			// The voicemail tab shows the overflow button only while multi-delete for voicemail is
			// on, and hides the floating button, since the tab has no create action.
			overflowButton.setVisibility(isMultiDeleteVoicemailEnabled? View.VISIBLE : View.GONE);
			searchEditText.setHint(R.string.voicemail_history_search_hint);

			if(voiceMailHistoryController != null) {
				voiceMailHistoryController.refreshFirstSyncBanner();
			}

			if (!UICommons.isMultiPaneMode(this)) {
				hideFloatingButton();
			} else contextualActionButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the SDK and badge listeners added in onResume, refreshes the launcher icon badge,
	 * pauses the status bar timer and unregisters the receiver on enhanced-dialer devices. A
	 * redirected instance returns early; errors are logged, not thrown.
	 */
	@Override
	public void onPause() {
		try {
			Log.add(TAG, ": onPause");
			super.onPause();

			if (isDelayedInflate) {
				return;
			}

			VerizonSDK.getInstance().getTelephonyManager().removeCallSessionListener(this);
			VerizonSDK.getInstance().getClientManager().removeClientStateListener(this);
			VerizonSDK.getInstance().getCallParkManager().removeListener(this);
			VerizonSDK.getInstance().getVoicemailManager().removeVisualVoicemailListener(this);
			VerizonSDK.getInstance().getVoicemailManager().removeUnseenVoicemailListener(this);
			OneTalkApp.getInstance().getTutorialBadgeManager().removeListener(this);
			homeActivityController.refreshHomeScreenIconBadge();

			callStatusBar.pauseTimer();

			if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer())
				oneXConnectionStateReceiver.unregisterReceiver();

		} catch (Throwable ignored) { Log.printStackTrace(ignored); }
	}

	/**
	 * Registers this activity with the SDK managers and the badge manager, then pulls fresh state:
	 * call status, call park, top banner, video offer, title, filter banner, tab badges and
	 * voicemail count. A redirected instance stops after super.onResume.
	 */
	@Override
	public void onResume() {

		Log.add(TAG, ": onResume");
		super.onResume();
		try {

			if (isDelayedInflate) {

				return;
			}

			homeActivityController.initVerifyBatteryOptimization();

			VerizonSDK.getInstance().getTelephonyManager().addCallSessionListener(this);
			VerizonSDK.getInstance().getClientManager().addClientStateListener(this);
			VerizonSDK.getInstance().getCallParkManager().addListener(this);
			VerizonSDK.getInstance().getVoicemailManager().addVisualVoicemailListener(this);
			VerizonSDK.getInstance().getVoicemailManager().addUnseenVoicemailListener(this);
			// The Broadworks listener is not removed in onPause, so a call-through started from
			// another screen still reaches the native phone app; it goes at onDestroy.
			VerizonSDK.getInstance().getBroadworksManager().addBroadworksCallsListener(this);
			OneTalkApp.getInstance().getTutorialBadgeManager().addListener(this);

			VerizonCallStatusController.getInstance().refreshCallStatusInApp(0);
			OneTalkApp.getInstance().getCallParkStatusManager().refreshCallParkStatusInApp(0);

			refreshExtraTopBanner();

			homeActivityController.showVideoOfferIfNecessary();

			refreshTopBarText();
			updateFilterBanner();
			refreshMainTabBadge();
			// Passes the current unseen count through the same callback the SDK uses, so the
			// voicemail entries in call history are refreshed now too.
			onVoicemailUnseenCount(VerizonSDK.getInstance().getVoicemailManager().getUnseenVoicemailCount());

			callStatusBar.resumeTimer();

            if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer())
                oneXConnectionStateReceiver.registerReceiver();

		} catch (Exception e) {

			Log.printStackTrace(e);
		}

	}

	/**
	 * Places the call through the native phone app with the given routing number. An empty number
	 * shows an error toast, posted through the handler so it runs on the main thread.
	 */
	@Override
	public void onRoutingNumberAllocated(String routingNumberToDial) {

		Log.add(TAG, ": onRoutingNumberAllocated: routingNumberToDial=" + routingNumberToDial);
		if (!TextUtils.isEmpty(routingNumberToDial)) {

			VerizonSDK.getInstance().getTelephonyManager().startCallWithNativePhoneApp(getApplicationContext(), routingNumberToDial);
		} else {

			handler.post(() -> Toast.makeText(getApplicationContext(), getString(R.string.call_through_inapp_imrn_error), Toast.LENGTH_LONG).show());
		}

	}

	@Override
	public void onRoutingNumberFailed(XsiErrorCode errorCode, ErrorInfo error) {

		Log.add(TAG, ": onRoutingNumberFailed: errorCode=" + errorCode + ", error=" + error);
		handler.post(() -> Toast.makeText(getApplicationContext(), getString(R.string.call_through_inapp_imrn_error), Toast.LENGTH_LONG).show());
	}

	/**
	 * Saves the tags of all held fragments, whether the search bar is open, and for the current
	 * tab its filter and multi-delete state; initFragment reads them back. The contact tab saves
	 * nothing tab-specific. Errors are logged and the save is skipped.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			Log.add(TAG, ": onSaveInstanceState");

			List<Fragment> fragmentsList = HomeFragmentsController.getInstance().getFragmentManager().getFragments();
			if (!fragmentsList.isEmpty()) {

				ArrayList<String> fragToShow = new ArrayList<>();
				for (Fragment fragment : fragmentsList) {

					Log.add(TAG, ": onSaveInstanceState: fragment tag=" + fragment.getTag());
					fragToShow.add(fragment.getTag());
				}

				outState.putStringArrayList(EXTRA_FRAGMENTS_TO_SHOW, fragToShow);
			}

			if (isShowingSearchBar)
				outState.putBoolean(EXTRA_SHOW_SEARCH_BAR, true);
			switch (homeActivityController.getCurrentNavTab()) {

				case TAB_CALL_HISTORY: //Save the call filter
					if (CallHistoryController.getInstance().getCurrentFilter() != null)
						outState.putString(EXTRA_CALLHISTORY_FILTER_TO_SHOW, CallHistoryController.getInstance().getCurrentFilter().name());

					if (CallHistoryController.getInstance().isMultiDeleteVisible())
						outState.putBoolean(EXTRA_MULTIDELETE_VISIBLE, true);
					break;
				case TAB_MESSAGE_HISTORY: //Save the message filter
					if (MessageHistoryController.getInstance().getCurrentFilter() != null)
						outState.putString(EXTRA_MESSAGEHISTORY_FILTER_TO_SHOW, MessageHistoryController.getInstance().getCurrentFilter().name());

					if (MessageHistoryController.getInstance().isMultiDeleteVisible())
						outState.putBoolean(EXTRA_MULTIDELETE_VISIBLE, true);
					break;
				case TAB_VOICE_MAIL_HISTORY:

					if (VoicemailHistoryController.getInstance().isMultiDeleteVisible())
						outState.putBoolean(EXTRA_MULTIDELETE_VISIBLE, true);

					break;
			}

			// super is called last, after all custom keys are in outState.
			super.onSaveInstanceState(outState);
		} catch (Exception e) { Log.printStackTrace(e); }
	}

	@Override
	public void onSessionStateChanged(String sessionId, CallProperties oldState, CallProperties newState) {

		Log.add(TAG, ": onSessionStateChanged: sessionId:", sessionId, " newState:", oldState.callState);
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			Log.addLog(TAG, ": onStart");
			if (isDelayedInflate) {
				return;
			}
		} catch (Throwable ignored) { Log.printStackTrace(ignored); }
	}

	@Override
	public void onStop() {

		try {
			Log.add(TAG, ": onStop");
			super.onStop();

			if (isDelayedInflate) {
				return;
			}

		} catch (Throwable ignored) { Log.printStackTrace(ignored); }
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Touch target of the filter button; updateFilterBanner shows it on the call and message tabs
	 * and makes it invisible on the voicemail tab.
	 */
	private View homeFilterBtn;

	/**
	 * Also called from initActivityViews, before the listener is added, to set the badge's first
	 * state.
	 */
	@Override
	public void onTutorialBadgeChanged() {

		Log.add(TAG, ": onTutorialBadgeChanged");
		badgeTutorials.setVisibility(OneTalkApp.getInstance().getTutorialBadgeManager().isTutorialBadgeNeeded() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onVisualVoicemailAttachmentEvent(VoicemailAttachment voicemailAttachment, VoicemailEventType eventType) {

	}

	@Override
	public void onVisualVoicemailEvent(VoicemailEntry voicemailEntry, VoicemailEventType eventType) {

		Log.add(TAG, ": onVisualVoicemailEvent: VoicemailEventType=",eventType.name());
	}

	@Override
	public void onVisualVoicemailGreetingEvent(VoicemailGreeting voicemailGreeting, VoicemailEventType eventType) {

	}

	/**
	 * Provisioning changes can add or remove the voicemail page, so the tabs are rebuilt, and the
	 * voicemail entries in call history are refreshed on the UI thread.
	 */
	@Override
	public void onVisualVoicemailProvisioningEvent(VoicemailProvisioningEventType type) {
		Log.add(TAG, ": onVisualVoicemailProvisioningEvent: type=" + type);
		refreshVoicemailTabVisibility();
		runOnUiThread(callHistoryController::refreshVoicemailCallHistory);
	}

	@Override
	public void onVisualVoicemailServerConnectionEvent(VoicemailConnectionEventType type) {
		Log.add(TAG, ": onVisualVoicemailServerConnectionEvent: type=" + type);
	}


	/**
	 * Only refreshes the voicemail entries in call history on the UI thread; the tab badge is
	 * updated by refreshVoicemailBadge.
	 */
	@Override
	public void onVoicemailUnseenCount(int unseenCount) {

		Log.add(TAG, ": onVoicemailUnseenCount: unseenCount=" + unseenCount);
		runOnUiThread(callHistoryController::refreshVoicemailCallHistory);
	}

	/**
	 * Views of the messaging state banner: a container holding a first-sync banner and a
	 * disabled-alert banner, which shows either a progress view or a tap-to-retry subtitle.
	 */
	private View messagingStateBannerContainer;
	private View messagingStateFirstSyncBanner;
	private View messagingStateDisabledAlertBanner;
	private View messagingStateDisabledAlertBannerProgress;
	private View messagingStateDisabledAlertBannerTapToRetry;

	/**
	 * Counts unread call log entries with a new database facade on the calling thread and shows
	 * the count on the call history tab.
	 */
	public void refreshCallHistoryBadge() {

		Log.add(TAG, ": refreshCallHistoryBadge");
		CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(this);
		int unreadCallLogCount = callHistoryDBFacade.getAllUnreadCallLogCount();
		Log.add(TAG, ": refreshCallHistoryBadge: unreadCallLogCount=", unreadCallLogCount);
		setMainTabBadge(HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY, unreadCallLogCount);
	}

	/**
	 * Stores the park line and redraws the status bar together with the latest call lines.
	 */
	public void refreshCallParkStatusBarView(CallParkLine currentCallParkLine) {
		Log.add(TAG, ": refreshCallParkStatusBarView: callParkLine=", currentCallParkLine);
		this.currentCallParkLine = currentCallParkLine;
		callStatusBar.setLines(currentLines, currentCallParkLine);
	}

	/**
	 * Replaces the stored call lines with the given map; null or empty leaves none. The bar is
	 * redrawn with the kept park line, so a line update never drops it.
	 */
	public void refreshCallStatusBarView(HashMap<VerizonLine, VerizonCallStatusController.CALL_STATUS_STATE> lines) {
		Log.add(TAG, ": refreshCallStatusBarView: lines.size()=", lines != null ? lines.size() : 0);
		currentLines.clear();
		if(lines != null && lines.size() > 0)
			currentLines.putAll(lines);

		callStatusBar.setLines(currentLines, currentCallParkLine);
	}

	/**
	 * Recomputes which top banner to show and animates it in or out; any call-forwarding progress
	 * dialog is closed first.
	 */
	public void refreshExtraTopBanner() {

		Log.add(TAG, ": refreshExtraTopBanner");
		dismissProgressDialog();

		boolean isCallForwardingEnabled = ProfileSettingsController.isCallForwardingEnabled(this);
		boolean isAirplaneModeOn = PhoneUtils.isAirplaneModeOn(this);
		boolean isNetworkAvailable = NetworkUtils.isConnectivityAvailable(this);
		boolean isForegroundCallEmergency = VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall() && VerizonSDK.getInstance().getTelephonyManager().getForegroundCall().isEmergencyCall();
		boolean isDndEnabled = PreferencesController.getBooleanPreference(this, "DO_NOT_DISTURB_ENABLED", false);
		boolean isEnhancedDialer = VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer();

		Log.add(TAG, ": refreshExtraTopBanner: isCallForwardingEnabled=", isCallForwardingEnabled);
		Log.add(TAG, ": refreshExtraTopBanner: isAirplaneModeOn=", isAirplaneModeOn);
		Log.add(TAG, ": refreshExtraTopBanner: isConnectivityAvailable=", isNetworkAvailable);
		Log.add(TAG, ": refreshExtraTopBanner: isDndEnabled=", isDndEnabled);
		Log.add(TAG, ": refreshExtraTopBanner: isForegroundCallEmergency=", isForegroundCallEmergency);
		Log.add(TAG, ": refreshExtraTopBanner: isEnhancedDialer=", isEnhancedDialer);

		EXTRA_BANNER_MODE extraBannerModeToSet;
		// Priority: airplane mode with no connectivity, then no connectivity, then emergency
		// callback mode or an emergency foreground call, then DND, then call forwarding; the first
		// two count only without the enhanced dialer. For example, airplane mode with Wi-Fi up has
		// connectivity, so the checks go on to emergency, DND and forwarding.
		if( isAirplaneModeOn && !isNetworkAvailable && !isEnhancedDialer ) {

			extraBannerModeToSet = EXTRA_BANNER_MODE.AIRPLANE_MODE;
		} else if (!isNetworkAvailable && !isEnhancedDialer) {

			extraBannerModeToSet = EXTRA_BANNER_MODE.WAITING_NETWORK_MODE;
		} else if (EmergencyCallbackMode.isEmergencyCallbackModeEnabled(this) || isForegroundCallEmergency) {

			extraBannerModeToSet = EXTRA_BANNER_MODE.EMERGENCY_CALLBACK_MODE;
		} else if(isDndEnabled) {

			extraBannerModeToSet = EXTRA_BANNER_MODE.DND_MODE;
		} else if (isCallForwardingEnabled) {

			extraBannerModeToSet = EXTRA_BANNER_MODE.CALL_FORWARDING_MODE;
		} else {
			hideExtraTopBanner(true);
			return;
		}

		showExtraTopBanner(true, extraBannerModeToSet);
	}

	/**
	 * Refreshes the call, message and voicemail tab badges; only the message count is fetched on a
	 * background task.
	 */
	public void refreshMainTabBadge() {

		Log.add(TAG, ": refreshMainTabBadge");
		refreshCallHistoryBadge();
		refreshMessageHistoryBadge();
		refreshVoicemailBadge();
	}

	/**
	 * The unread count is read on a ThreadManager task; an SDKException is logged and the badge
	 * set to 0.
	 */
	public void refreshMessageHistoryBadge() {

		Log.add(TAG, ": refreshMessageHistoryBadge");
		ThreadManager.queueTask(() -> {

			Log.add(TAG, ": refreshMessageHistoryBadge: in thread");
			int unreadConversationsCount = 0;
			try {

				unreadConversationsCount = VerizonSDK.getInstance().getVmaMessagingManager().getUnreadConversationsCount();
			} catch (SDKException sdkException) {

				Log.printStackTrace(sdkException);
			}

			Log.add(TAG, ": refreshMessageHistoryBadge: unreadConversationCount=", unreadConversationsCount);
			setMainTabBadge(HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY, unreadConversationsCount);
		}, 0);
	}

	/**
	 * Posted to the UI thread so callers on any thread can use it. Refreshes the title through the
	 * controller and rewrites the multi-delete title with the selected count of the current tab's
	 * controller; the contact tab keeps the old text.
	 */
	public void refreshTopBarText() {

		runOnUiThread(() -> {

			Log.add(TAG, ": refreshTopBarText");

			homeActivityController.refreshTopBarText();

			if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {

				multiDeleteTitle.setText(getString(R.string.home_screen_multi_delete_count, callHistoryController.getMultiDeleteSelectedCount()));
			} else if(homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {

				multiDeleteTitle.setText(getString(R.string.home_screen_multi_delete_count, messageHistoryController.getMultiDeleteSelectedCount()));
			} else if (homeActivityController.getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {
				multiDeleteTitle.setText(getString(R.string.home_screen_multi_delete_count, voiceMailHistoryController.getMultiDeleteSelectedCount()));
			}
		});
	}

	/**
	 * Reads the unseen voicemail count from the SDK and shows it on the voicemail tab.
	 */
	public void refreshVoicemailBadge() {

		Log.add(TAG, ": refreshVoicemailBadge");
		int unseenVoicemails = VerizonSDK.getInstance().getVoicemailManager().getUnseenVoicemailCount();
		Log.add(TAG, ": refreshVoicemailBadge: unseenVoicemailCount=", unseenVoicemails);
		setMainTabBadge(HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY, unseenVoicemails);
	}

	/**
	 * Asks the adapter to recheck voicemail provisioning, then rebuilds the tabs and reapplies
	 * their text and icons, since setupWithViewPager recreates them from the adapter. Runs on the
	 * UI thread and does nothing before the adapter exists.
	 */
	public void refreshVoicemailTabVisibility() {

		Log.add(TAG, ": refreshVoicemailTabVisibility");
		runOnUiThread(() -> {
				if(adapterViewPager != null) {
					adapterViewPager.refreshVVMProvisioning();
					tabLayout.setupWithViewPager(viewPager);
					for (int i = 0; i < adapterViewPager.getCount(); i++) {
						tabLayout.setTabText(i, adapterViewPager.getPageTitle(i));
						tabLayout.setTabIcon(i, adapterViewPager.getPageIcon(i));
					}
				}
		});

	}

	/**
	 * Selects a page by fixed index: calls 0, messages 1, contacts 2, voicemail 3. The
	 * controller's tab changes later, in onPageSelected.
	 */
	public void setCurrentNavTab(HomeActivityController.UI_NAVIGATION_TAB selectedTab) {

		if(selectedTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {

			viewPager.setCurrentItem(0);
		} else if(selectedTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {

			viewPager.setCurrentItem(1);
		} else if(selectedTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {

			viewPager.setCurrentItem(2);
		}
		else if(selectedTab == HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {

			viewPager.setCurrentItem(3);
		}
	}

	/**
	 * Opens or closes the multi-delete bar for the current tab; the delete and close buttons are
	 * enabled only while it is open.
	 */
	public void setMultiDelete(boolean isVisible) {

		Log.add(TAG, ": setMultiDelete: isEnabled=" + isVisible);
		setMultiDeleteBtnEnabled(isVisible);
		cancelMultiDeleteButton.setEnabled(isVisible);
		homeActivityController.refreshMultiDelete(multiDeleteViewArea, homeActivityController.getCurrentNavTab(), isVisible);
	}

	/**
	 * Same as the single-argument form but for a given tab; onPageSelected uses it to close the
	 * bar of the tab being left.
	 */
	public void setMultiDelete(boolean isVisible, HomeActivityController.UI_NAVIGATION_TAB navigationTab) {

		Log.add(TAG, ": setMultiDelete: isEnabled=" + isVisible);
		setMultiDeleteBtnEnabled(isVisible);
		cancelMultiDeleteButton.setEnabled(isVisible);
		homeActivityController.refreshMultiDelete(multiDeleteViewArea, navigationTab, isVisible);
	}

	public void setMultiDeleteBtnEnabled(boolean enabled) {

		deleteSelectedEntriesButton.setEnabled(enabled);
	}

	/**
	 * Shows the call filter popup below the anchor with the current filter marked, and dims the
	 * screen behind it. This is skipped while the keypad fragment is open in single-pane mode.
	 * Picking a type applies it and dismisses the popup; delete dismisses it and toggles
	 * multi-delete.
	 */
	public void showCallHistoryOptions(View anchor) {

		if (HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.KEYPAD.name()) == null || UICommons.isMultiPaneMode(this)) {

			FilterMenuView view = new FilterMenuView(this, HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY);
			view.setSelected(callHistoryController.getCurrentFilter());

			// Converts 188 dp to pixels for the popup width.
			float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 188, getResources().getDisplayMetrics());

			if (filterPopupWindow != null)
				filterPopupWindow.dismiss();

			filterPopupWindow = new PopupWindow(view, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
			filterPopupWindow.setOutsideTouchable(false);
			filterPopupWindow.setOnDismissListener(() -> {

				blurEffect.setVisibility(View.GONE);
				filterPopupWindow = null;
			});

			// Shifts the popup left so its right side lines up near the overflow button, 50 px
			// further. For example, a width of 376 px and a button of 96 px give xOff = -(376 -
			// 96) - 50 = -330.
			int xOff = (int) -(width - overflowButton.getWidth()) - 50;
			filterPopupWindow.showAsDropDown(anchor, xOff, 5);
			blurEffect.setVisibility(View.VISIBLE);

			view.setListener(new FilterMenuView.Listener() {

				@Override
				public void onCallTypeSelected(CallHistoryEntry.CALL_TYPE type) {

					setCallHistoryFilter(type);
					filterPopupWindow.dismiss();
				}

				@Override
				public void onDeleteClick() {

					filterPopupWindow.dismiss();
					toggleMultiDelete();
				}
			});
		}
	}

	/**
	 * Message version of the filter popup, skipped while the messaging fragment is open in
	 * single-pane mode; picking a type applies the message filter.
	 */
	public void showMessageHistoryOptions(View anchor) {

		if (HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.MESSAGING.name()) == null || UICommons.isMultiPaneMode(this)) {

			FilterMenuView view = new FilterMenuView(this, HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY);
			view.setSelected(messageHistoryController.getCurrentFilter());

			float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 188, getResources().getDisplayMetrics());

			if (filterPopupWindow != null)
				filterPopupWindow.dismiss();

			filterPopupWindow = new PopupWindow(view, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
			filterPopupWindow.setOutsideTouchable(false);
			filterPopupWindow.setOnDismissListener(() -> {

				blurEffect.setVisibility(View.GONE);
				filterPopupWindow = null;
			});

			int xOff = (int) -(width - overflowButton.getWidth()) - 50;
			filterPopupWindow.showAsDropDown(anchor, xOff, 5);
			blurEffect.setVisibility(View.VISIBLE);

			view.setListener(new FilterMenuView.Listener() {
				@Override
				public void onDeleteClick() {

					filterPopupWindow.dismiss();
					toggleMultiDelete();
				}

				@Override
				public void onMessageTypeSelected(MessageHistoryEntry.FILTER_TYPE type) {

					setMessageHistoryFilter(type);
					filterPopupWindow.dismiss();
				}
			});
		}
	}

	/**
	 * Shows the disabled-messaging banner on the UI thread, with a progress view while loading and
	 * a tap-to-retry text otherwise.
	 */
	public void showMessagingStateDisabledBanner(boolean isLoading) {

		runOnUiThread(() -> {

			messagingStateBannerContainer.setVisibility(View.VISIBLE);

			messagingStateDisabledAlertBanner.setVisibility(View.VISIBLE);

			if(isLoading) {

				messagingStateDisabledAlertBannerProgress.setVisibility(View.VISIBLE);
				messagingStateDisabledAlertBannerTapToRetry.setVisibility(View.GONE);
			} else {

				messagingStateDisabledAlertBannerProgress.setVisibility(View.GONE);
				messagingStateDisabledAlertBannerTapToRetry.setVisibility(View.VISIBLE);
			}
		});
	}

	public void showMessagingStateSyncBanner() {

		runOnUiThread(() -> {

			messagingStateBannerContainer.setVisibility(View.VISIBLE);
			messagingStateFirstSyncBanner.setVisibility(View.VISIBLE);
		});
	}

	/**
	 * Shows the multi-delete spinner in place of the delete button and dims the screen;
	 * hideMultiSelectLoading undoes all three.
	 */
	public void showMultiSelectLoading() {

		multiDeleteLoading.setVisibility(View.VISIBLE);
		deleteSelectedEntriesButton.setVisibility(View.GONE);
		showSelectiveOverlay(null);
	}

	/**
	 * Shows a non-cancelable spinner dialog with the call forwarding progress text;
	 * dismissProgressDialog closes it.
	 */
	public void showProgressDialog() {

		Log.add(TAG, ": showProgressDialog");
		progressDialog = ProgressDialog.show(this, null, getString(R.string.main_menu_call_forwarding_progress_desc), true);
		progressDialog.setCancelable(false);
	}

	/**
	 * Opens the search mode when it is closed and no show animation is running. The toolbar turns
	 * white while the drawer, badge and overflow buttons fade, then the search button slides left;
	 * at the end the keyboard opens and the field takes focus unless either is already the case.
	 */
	public void showSearchBar() {

		Log.add(TAG, ": showSearchBar");
		if( !showSearchBarAnimatorSet.isRunning() && !isShowingSearchBar) {

			isShowingSearchBar = true;

			// The search button stays unclickable while the search is open; hideSearchBar's
			// animation listeners make it clickable again.
			searchButton.setClickable(false);

			searchEditText.setFocusable(true);
			searchEditText.setFocusableInTouchMode(true);
			searchEditText.setVisibility(View.VISIBLE);

			if(contextualActionButton != null)
				contextualActionButton.setVisibility(View.INVISIBLE);

			ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0f, 1f);
			alphaAnimation.setDuration(200);
			alphaAnimation.addUpdateListener(valueAnimator -> {

				Float alpha = (Float) valueAnimator.getAnimatedValue();

				buttonOpenDrawer.setAlpha(1 - alpha);
				badgeTutorials.setAlpha(1 - alpha);
				overflowButton.setAlpha(1 - alpha);
				toolbarUnderline.setAlpha(alpha);
				toolbarSection.setBackgroundColor(getWhite(alpha));

			});

			// Bias 1 to 0 moves the search button from the right end to the left edge, where the
			// text field begins.
			ValueAnimator moveSearchAnimation = ValueAnimator.ofFloat(1f, 0f);
			moveSearchAnimation.setDuration(200);
			moveSearchAnimation.addUpdateListener(valueAnimator -> {

				ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) searchButton.getLayoutParams();
				layoutParams.horizontalBias = (Float) valueAnimator.getAnimatedValue();
				searchButton.setLayoutParams(layoutParams);
			});

			showSearchBarAnimatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

					ImageViewCompat.setImageTintList(searchButton, ColorStateList.valueOf(ContextCompat.getColor(HomeActivity.this, R.color.black)));
					cancelSearchButton.setAlpha(1f);
					cancelSearchButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animator) {

					if( !NativeKeyboardController.getInstance().isShowingKeyboard() && !searchEditText.hasFocus()) {

						NativeKeyboardController.getInstance().showKeyboard(HomeActivity.this, searchEditText);
						searchEditText.requestFocus();
					}

					buttonOpenDrawer.setVisibility(View.GONE);
					buttonOpenDrawer.setAlpha(1f);
					badgeTutorials.setAlpha(1f);
					overflowButton.setVisibility(View.GONE);
					overflowButton.setAlpha(1f);
					toolbarSection.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.white));

					ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) searchButton.getLayoutParams();
					layoutParams.horizontalBias = 0f;
					searchButton.setLayoutParams(layoutParams);
				}

				@Override
				public void onAnimationCancel(Animator animation) {}

				@Override
				public void onAnimationRepeat(Animator animator) {}
			});

			// Fade first, then slide: the reverse of hideSearchBar's order.
			showSearchBarAnimatorSet.playSequentially(alphaAnimation,moveSearchAnimation);
			showSearchBarAnimatorSet.start();

		}
	}

	public void showSearchLoadingView() {

		Log.add(TAG, ": showSearchLoadingView");
		searchLoadingView.setVisibility(View.VISIBLE);
		searchLoadingFade.setVisibility(View.VISIBLE);
	}

	/**
	 * Fades in the dimming overlay over 500 ms, leaving a clear hole over visibleArea, or no hole
	 * when it is null. The floating button's elevation drops to 0 so the overlay covers it.
	 */
	@SuppressLint("NewApi")
	public void showSelectiveOverlay(View visibleArea) {

		Log.add(TAG, ": showSelectiveOverlay : visibleArea==null: ", visibleArea == null);
		selectiveOverlayView.setVisibility(View.VISIBLE);

		if(visibleArea != null) {

			int[] coords = new int[2];
			int[] targetCoords = new int[2];
			mainToolbar.getLocationOnScreen(coords); // get the main toolbar coordinates as top reference
			visibleArea.getLocationOnScreen(targetCoords); // the visibleArea coordinates

			int left 		= visibleArea.getLeft();
			int right 		= visibleArea.getLeft() + visibleArea.getWidth();
			// The hole's top is measured from below the main toolbar: for example, toolbar at
			// screen y 80 and 56 px tall, target at y 300, gives 300 - 80 - 56 = 164, and the
			// bottom is 164 plus the target height. Left and right use the view's position within
			// its parent.
			int useTop 		= targetCoords[1]-coords[1] - mainToolbar.getHeight();
			int bottom 		= useTop + visibleArea.getHeight();

			selectiveOverlayView.setVisibleArea(left, right, useTop, bottom);
		} else {
			selectiveOverlayView.setVisibleArea(0, 0, 0, 0);
		}

		if(floatingButton != null)
			floatingButton.setElevation(0);

		if (selectiveOverlayAnimation != null && selectiveOverlayAnimation.isRunning()) {

			selectiveOverlayAnimation.cancel();
		}

		selectiveOverlayAnimation = ObjectAnimator.ofFloat(selectiveOverlayView, "alpha", 1);
		selectiveOverlayAnimation.setDuration(500);
		selectiveOverlayAnimation.start();

	}

	/**
	 * Voicemail version of the popup; its menu only offers delete, which toggles multi-delete. It
	 * is skipped while the voicemail history fragment is open in single-pane mode.
	 */
	public void showVoicemailHistoryOptions(View anchor) {

		if (HomeFragmentsController.getInstance().getFragmentFromTag(MAIN_FRAGMENT_TAG.VOICEMAIL_HISTORY.name()) == null || UICommons.isMultiPaneMode(this)) {

			FilterMenuView filterMenuView = new FilterMenuView(this, HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY);
			filterMenuView.setSelected(messageHistoryController.getCurrentFilter());

			float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 188, getResources().getDisplayMetrics());

			if (filterPopupWindow != null)
				filterPopupWindow.dismiss();

			filterPopupWindow = new PopupWindow(filterMenuView, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
			filterPopupWindow.setOutsideTouchable(false);
			filterPopupWindow.setOnDismissListener(() -> {

				blurEffect.setVisibility(View.GONE);
				filterPopupWindow = null;
			});

			int xOff = (int) -(width - overflowButton.getWidth()) - 50;
			filterPopupWindow.showAsDropDown(anchor, xOff, 5);
			blurEffect.setVisibility(View.VISIBLE);

			filterMenuView.setListener(new FilterMenuView.Listener() {
				@Override
				public void onDeleteClick() {

					filterPopupWindow.dismiss();
					toggleMultiDelete();
				}
			});
		}
	}


	/**
	 * Flips the current tab's multi-delete state held by the controller and applies it through
	 * setMultiDelete.
	 */
	public void toggleMultiDelete() {
		Log.add(TAG, ": refreshMultiDelete");
		boolean isMultiDeleteVisible = !homeActivityController.isMultiDeleteVisible();
		setMultiDelete(isMultiDeleteVisible);
	}

	/**
	 * Chooses the filter banner for the current tab. Calls and messages with an active filter show
	 * its name and a clear icon without animation. With no filter, a list scrolled away from its
	 * first item shows an "all" banner with animation and no clear icon. Voicemail shows the
	 * banner only when scrolled. Everything else collapses it.
	 */
	public void updateFilterBanner() {

		if (HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY.equals(homeActivityController.getCurrentNavTab())) {

			homeFilterBtn.setVisibility(View.VISIBLE);
			if(callHistoryController.getCurrentFilter() == CallHistoryEntry.CALL_TYPE.MISSED) {

				filterBannerClearIcon.setVisibility(View.VISIBLE);
				showFilterBanner(false);
				filterBannerText.setText(R.string.home_screen_calls_missed);
				return;
			} else if (callHistoryController.getCurrentFilter() == CallHistoryEntry.CALL_TYPE.CALLED) {

				filterBannerClearIcon.setVisibility(View.VISIBLE);
				showFilterBanner(false);
				filterBannerText.setText(R.string.home_screen_calls_placed);
				return;
			} else if (callHistoryController.getCurrentFilter() == CallHistoryEntry.CALL_TYPE.RECEIVED) {

				filterBannerClearIcon.setVisibility(View.VISIBLE);
				showFilterBanner(false);
				filterBannerText.setText(R.string.home_screen_calls_received);
				return;
			} else if(!callHistoryController.isFirstItemVisible()) {

				filterBannerClearIcon.setVisibility(View.GONE);
				filterBannerText.setText(R.string.home_screen_calls_all_calls);
				showFilterBanner(true);
				return;
			}
		} else if(HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY.equals(homeActivityController.getCurrentNavTab())) {

			homeFilterBtn.setVisibility(View.VISIBLE);
			if(messageHistoryController.getCurrentFilter() != MessageHistoryEntry.FILTER_TYPE.ALL) {

				if (messageHistoryController.getCurrentFilter() == MessageHistoryEntry.FILTER_TYPE.UNREAD) {

					filterBannerClearIcon.setVisibility(View.VISIBLE);
					filterBannerText.setText(R.string.home_screen_messages_unread);
				} else if (messageHistoryController.getCurrentFilter() == MessageHistoryEntry.FILTER_TYPE.GROUPS) {

					filterBannerClearIcon.setVisibility(View.VISIBLE);
					filterBannerText.setText(R.string.home_screen_messages_groups);
				} else {
					// A message filter other than ALL, UNREAD or GROUPS returns here, leaving the
					// banner as it is.
					return;
				}
				showFilterBanner(false);
				return;
			} else if(!messageHistoryController.isFirstItemVisible()) {

				filterBannerClearIcon.setVisibility(View.GONE);
				filterBannerText.setText(R.string.home_screen_messages_all_messages);
				showFilterBanner(true);
				return;
			}
		} else if(HomeActivityController.UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY.equals(homeActivityController.getCurrentNavTab())) {
			// The voicemail tab has no filters, so the filter button is invisible but still takes
			// its place in the layout.
			homeFilterBtn.setVisibility(View.INVISIBLE);
			if(!voiceMailHistoryController.isFirstItemVisible()) {
				showFilterBanner(true);
				return;
			}

		}

		hideFilterBanner();

	}


	/**
	 * Final step of the animated banner show: when the fade-in ends, the banner is made visible
	 * for good and the DND button of the profile screen, if one was open, is enabled again.
	 */
	static class ExtraBannerFadeInListener implements Animation.AnimationListener {
		final HomeActivity activity;
		final ProfileSettingsFragment profileSettingsFragment;

		ExtraBannerFadeInListener(HomeActivity activity, ProfileSettingsFragment profileSettingsFragment) {
			this.activity = activity;
			this.profileSettingsFragment = profileSettingsFragment;
		}

		public void onAnimationEnd(Animation animation) {
			this.activity.extraBannerTextView.setVisibility(View.VISIBLE);
			if (this.profileSettingsFragment != null) {
				this.profileSettingsFragment.setDndBtnEnabled(true);
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Links the two show steps: when the height animation ends, it starts the given fade-in on the
	 * banner text.
	 */
	static class ExtraBannerGrowListener implements Animator.AnimatorListener {
		final HomeActivity activity;
		final AlphaAnimation fadeInAnimation;

		ExtraBannerGrowListener(HomeActivity activity, AlphaAnimation alphaAnimation) {
			this.activity = activity;
			this.fadeInAnimation = alphaAnimation;
		}

		public void onAnimationCancel(Animator animator) {
		}

		public void onAnimationEnd(Animator animator) {
			this.activity.extraBannerTextView.startAnimation(this.fadeInAnimation);
		}

		public void onAnimationRepeat(Animator animator) {
		}

		public void onAnimationStart(Animator animator) {
		}
	}

	/**
	 * Final step of the animated banner hide: whether the collapse ends or is cancelled, the
	 * banner is set GONE and the DND button is enabled again, so a cancel never leaves the button
	 * disabled.
	 */
	static class ExtraBannerCollapseListener extends AnimationHelper.AnimatorListenerStub {
		final HomeActivity activity;
		final ProfileSettingsFragment profileSettingsFragment;

		ExtraBannerCollapseListener(HomeActivity activity, ProfileSettingsFragment profileSettingsFragment) {
			this.activity = activity;
			this.profileSettingsFragment = profileSettingsFragment;
		}

		public void onAnimationCancel(Animator animator) {
			this.activity.extraBannerTextView.setVisibility(View.GONE);
			if (this.profileSettingsFragment != null) {
				this.profileSettingsFragment.setDndBtnEnabled(true);
			}
		}

		public void onAnimationEnd(Animator animator) {
			this.activity.extraBannerTextView.setVisibility(View.GONE);
			if (this.profileSettingsFragment != null) {
				this.profileSettingsFragment.setDndBtnEnabled(true);
			}
		}
	}

	/**
	 * Links the two hide steps: when the text fade-out ends, the banner becomes INVISIBLE, keeping
	 * its height, and the height collapse starts.
	 */
	static class ExtraBannerFadeOutListener implements Animation.AnimationListener {
		final HomeActivity activity;
		final ValueAnimator valueAnimator;

		ExtraBannerFadeOutListener(HomeActivity activity, ValueAnimator valueAnimator) {
			this.activity = activity;
			this.valueAnimator = valueAnimator;
		}

		public void onAnimationEnd(Animation animation) {
			this.activity.extraBannerTextView.setVisibility(View.INVISIBLE);
			this.valueAnimator.start();
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Ends the slide-back of hideSearchBar: the search button becomes clickable, the drawer and
	 * badge buttons are fully opaque, and the search button's bias is set to the right end. The
	 * overflow button is left alone on the contact tab, where it is hidden.
	 */
	static class SearchBarMoveBackListener implements Animator.AnimatorListener {
		final HomeActivity activity;

		SearchBarMoveBackListener(HomeActivity activity) {
			this.activity = activity;
		}

		public void onAnimationCancel(Animator animator) {
		}

		public void onAnimationEnd(Animator animator) {
			this.activity.searchButton.setClickable(true);
			this.activity.buttonOpenDrawer.setAlpha(1.0f);
			this.activity.badgeTutorials.setAlpha(1.0f);
			if (this.activity.homeActivityController.getCurrentNavTab() != HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {
				this.activity.overflowButton.setAlpha(1.0f);
			}
			this.activity.toolbarSection.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.black));
			ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.activity.searchButton.getLayoutParams();
			layoutParams.horizontalBias = 1.0f;
			this.activity.searchButton.setLayoutParams(layoutParams);
		}

		public void onAnimationRepeat(Animator animator) {
		}

		public void onAnimationStart(Animator animator) {
		}
	}

	/**
	 * Brackets the fade-back of hideSearchBar. At the start, the drawer and badge buttons, and the
	 * overflow button except on the contact tab, become visible at zero alpha so the fade can
	 * raise them. At the end, the close-search button is hidden and its alpha restored.
	 */
	static class SearchBarFadeBackListener implements Animator.AnimatorListener {
		final HomeActivity activity;

		SearchBarFadeBackListener(HomeActivity activity) {
			this.activity = activity;
		}

		public void onAnimationCancel(Animator animator) {
		}

		public void onAnimationEnd(Animator animator) {
			ImageViewCompat.setImageTintList(this.activity.searchButton, ColorStateList.valueOf(ContextCompat.getColor(this.activity, R.color.white)));
			this.activity.cancelSearchButton.setVisibility(View.GONE);
			this.activity.cancelSearchButton.setAlpha(1.0f);
		}

		public void onAnimationRepeat(Animator animator) {
		}

		public void onAnimationStart(Animator animator) {
			this.activity.badgeTutorials.setAlpha(0.0f);
			this.activity.buttonOpenDrawer.setAlpha(0.0f);
			this.activity.buttonOpenDrawer.setVisibility(View.VISIBLE);
			if (this.activity.homeActivityController.getCurrentNavTab() != HomeActivityController.UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {
				this.activity.overflowButton.setAlpha(0.0f);
				this.activity.overflowButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
