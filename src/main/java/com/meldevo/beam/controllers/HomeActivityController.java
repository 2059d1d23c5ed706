/*
 * Coordinates the home screen on behalf of its hosting activity, standing between the activity's
 * views, the history controllers for calls, messages and voicemail, and the SDK singleton. The
 * activity hands in the intent's tab name and its tel: or sms: data, plus the top-bar text
 * switcher and drawer badge view; the controller stores them, using weak references for the views.
 * It then routes work from them: opening the keypad or messaging screen, loading the selected
 * tab's history, and dimming or switching the title by connection state. Multi-delete, select-all
 * and delete actions are forwarded to whichever history controller matches the tab. A contact
 * content observer must be created by initDBObservers before registerDBObservers and
 * unregisterDBObservers act on it. Helpers for testing data run background tasks behind a
 * non-cancelable progress dialog.
 */
package com.meldevo.beam.controllers;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import androidx.core.content.ContextCompat;

import com.meldevo.beam.R;
import com.meldevo.beam.database.ContactContentObserver;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag.MAIN_FRAGMENT_TAG;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.KeypadFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.task.AddTestingCallLogsTask;
import com.meldevo.task.AddTestingContactsTask;
import com.meldevo.task.DeleteAllCustomContactsTask;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;

import oblafen.ClientState;
import oblafen.callhistory.CallHistoryEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.messaging.model.MessageHistoryEntry;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;

public class HomeActivityController {
    private static final String TAG = "HomeActivityController";

    public final static int SHOW_BATTERY_OPTIMIZATION_PERMISSION = 8476;

    /**
     * Application context, used for resources, system services and the content resolver; the
     * activity itself is kept separately for dialogs, tasks and UI-thread work.
     */
    private Context context;
    private OblafenActivity activity;
    private ContactContentObserver contactContentObserver;
    /**
     * Stays null until a setCurrentNavTab overload succeeds; the switch statements in
     * isMultiDeleteVisible() need it set first.
     */
    private UI_NAVIGATION_TAB currentNavTab;
    /**
     * Title strings loaded once in the constructor; refreshTopBarText reads indices 0 to 4, so the
     * array needs at least five entries.
     */
    private String[] topBarTextToShow;
    /**
     * Held weakly so this controller does not keep the view alive after the activity drops it;
     * every use checks get() for null.
     */
    private WeakReference<TextSwitcher> topBarTextSwitcher;
    private WeakReference<View> topBarDrawerBadge;
    private boolean isMultiPaneMode;
    /**
     * Number taken from the last tel: or sms: intent data, with the scheme removed; it is consumed
     * and cleared by handlePhoneNumberExtra.
     */
    private String phoneNumberExtra;
    private boolean phoneNumberExtraForSms;
    /**
     * Title shown by the previous refreshTopBarText call, compared with the next one to choose an
     * animated or an instant switch.
     */
    private String oldClientStateText;
    /**
     * Kept so a running alpha fade can be cancelled before a new one starts on the same view.
     */
    private ObjectAnimator animatorFade;

    public HomeActivityController(OblafenActivity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        isMultiPaneMode = UICommons.isMultiPaneMode(activity);
        topBarTextToShow = context.getResources().getStringArray(R.array.home_screen_titles);
        Log.add(TAG, ": onCreate: isMultiPaneMode =", isMultiPaneMode);
    }

    /**
     * Maps each call-history filter to its menu item id; the null key stands for no filter and
     * maps to the "all calls" item, which HashMap allows.
     */
    public HashMap<CallHistoryEntry.CALL_TYPE, Integer> menuCallFiltersMap = new HashMap<CallHistoryEntry.CALL_TYPE, Integer>() {
        {
            put(null, R.id.home_screen_action_all_calls);
            put(CallHistoryEntry.CALL_TYPE.MISSED, R.id.home_screen_action_missed);
            put(CallHistoryEntry.CALL_TYPE.RECEIVED, R.id.home_screen_action_received);
            put(CallHistoryEntry.CALL_TYPE.CALLED, R.id.home_screen_action_placed);
        }
    };

    /**
     * Both the null key and ALL map to the same "all messages" item, so an unset filter and the
     * explicit ALL filter highlight the same entry.
     */
    public HashMap<MessageHistoryEntry.FILTER_TYPE, Integer> menuMessageFiltersMap = new HashMap<MessageHistoryEntry.FILTER_TYPE, Integer>() {
        {
            put(null, R.id.home_screen_action_all_messages);
            put(MessageHistoryEntry.FILTER_TYPE.ALL, R.id.home_screen_action_all_messages);
            put(MessageHistoryEntry.FILTER_TYPE.UNREAD, R.id.home_screen_action_unread);
            put(MessageHistoryEntry.FILTER_TYPE.GROUPS, R.id.home_screen_action_groups);
        }
    };

    private WeakReference<View> geTopBarDrawerBadge() {
        return topBarDrawerBadge;
    }

    /**
     * Does nothing unless the intent carries EXTRA_EXIT_APP as true. The flag is reset and the
     * intent stored back with setIntent so a later read of getIntent() does not exit again; the
     * task is moved to the back before it is finished and removed from recents.
     */
    public static void exitNowIfNecessary(OblafenActivity activity, Intent intent) {
        boolean isExitNow = intent.getBooleanExtra("EXTRA_EXIT_APP", false);
        Log.addLog(TAG, " exitNowIfNecessary: isExitNow=", isExitNow);
        if (isExitNow) {
            activity.moveTaskToBack(true);
            intent.putExtra("EXTRA_EXIT_APP", false);
            activity.setIntent(intent);
            activity.finishAndRemoveTask();
        }
    }

    /**
     * Fills the call log with count generated entries for the current client id. Before the task
     * runs, the profile settings overlay is hidden, the pager goes to page 0, and a blocking
     * progress dialog is shown; afterwards the dialog is cancelled only while the activity is
     * still alive, but the call history list is refreshed either way.
     */
    public void addTestingCallLogs(final int count) {
        Log.add(TAG + ": addTestingCallLogs: count=", count);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        new AddTestingCallLogsTask(activity, count, VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId(),
                new AddTestingCallLogsTask.AddTestingCallLogsTaskListener() {
                    @Override
                    public void onPreAddTestingCallLogs() {
                        Log.add(TAG + ": onPreAddTestingCallLogs");
                        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(), false);
                        if (activity instanceof HomeActivity) ((HomeActivity) activity).getViewPager().setCurrentItem(0);
                        progressDialog.setMessage("Adding testing call logs");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    public void onTestingCallLogsAdded() {
                        Log.add(TAG + ": onTestingCallLogsAdded");
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            progressDialog.cancel();
                        }
                        CallHistoryController.getInstance().refreshCallHistoryList(0);
                    }
                }).execute();
    }

    /**
     * Same pattern as addTestingCallLogs, but the pager and the contact controller both move to
     * page 2, and the contact list is refreshed only while the activity is still alive.
     */
    public void addTestingContacts(final int count) {
        Log.add(TAG + ": addTestingContacts: count=", count);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        new AddTestingContactsTask(activity, count,
                new AddTestingContactsTask.AddTestingContactsTaskListener() {
                    @Override
                    public void onPreAddTestingContacts() {
                        Log.add(TAG + ": onPreAddTestingContacts");
                        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(), false);
                        if (activity instanceof HomeActivity) {
                            ((HomeActivity) activity).getViewPager().setCurrentItem(2);
                            ((HomeActivity) activity).getContactMainController().setCurrentItemPage(2);
                        }
                        progressDialog.setMessage("Adding testing contacts");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }

                    @Override
                    public void onTestingContactsAdded() {
                        Log.add(TAG + ": onTestingContactsAdded");
                        // Skipped for a finishing or destroyed activity so neither its dialog nor
                        // its contact views are touched after teardown.
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            if (activity instanceof HomeActivity)
                                ((HomeActivity) activity).getContactMainController().refreshContactList();
                            progressDialog.cancel();
                        }
                    }
                }).execute();
    }

    /**
     * Runs the delete task behind a non-cancelable dialog, switching to the contacts page first so
     * the refreshed list is what the user sees when the dialog closes.
     */
    public void deleteAllCustomContacts() {
        Log.add(TAG + ": deleteAllCustomContacts");
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        new DeleteAllCustomContactsTask(activity, new DeleteAllCustomContactsTask.DeleteAllCustomContactsTaskListener() {
            @Override
            public void onAllCustomContactsDeleted() {
                Log.add(TAG + ": onAllCustomContactsDeleted");
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    if (activity instanceof HomeActivity)
                        ((HomeActivity) activity).getContactMainController().refreshContactList();
                    progressDialog.cancel();
                }
            }

            @Override
            public void onPreDeleteAllCustomContacts() {
                Log.add(TAG + ": onPreDeleteAllCustomContacts");
                HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(), false);
                if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).getViewPager().setCurrentItem(2);
                    ((HomeActivity) activity).getContactMainController().setCurrentItemPage(2);
                }
                progressDialog.setMessage("Deleting business contacts");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }).execute();
    }

    /**
     * Starts from STATE_UNDEFINED and keeps it if the SDK call throws, so callers always get a
     * non-null state to test.
     */
    public ClientState getCurrentClientState() {
        ClientState connectionState = ClientState.STATE_UNDEFINED;
        try {
            connectionState = VerizonSDK.getInstance().getClientManager().getClientState();
        } catch (Exception exception) {
            Log.printStackTrace(exception);
        }
        return connectionState;
    }

    public UI_NAVIGATION_TAB getCurrentNavTab() {
        return currentNavTab;
    }

    public String getPhoneNumberExtra() {
        return phoneNumberExtra;
    }

    /**
     * Does nothing when no number is pending. The number is first wrapped in a bare entry
     * (normalized, raw and display-formatted); if the contacts database has a match, that
     * contact's entry replaces it. Overlays that could cover the target screen are hidden, then
     * sms: data opens messaging and tel: data opens the keypad with the number. The pending number
     * is cleared at the end, so a second call is a no-op until setPhoneNumberExtra stores a new
     * one.
     */
    public void handlePhoneNumberExtra() {
        Log.add(TAG, ": handlePhoneNumberExtra: phoneNumberExtra=", getPhoneNumberExtra());
        if (getPhoneNumberExtra() != null) {
            ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
            contactPhoneEntry.normalizedNumber = NumberUtils.normalizeNumber(getPhoneNumberExtra());
            contactPhoneEntry.numberNotFormatted = getPhoneNumberExtra();
            contactPhoneEntry.numberFormatted = NumberUtils.getFormattedPhoneNumberForUx(contactPhoneEntry.numberNotFormatted);
            DBContactPhoneEntry contactEntryFetched = new ContactsDBFacade(activity).getFirstContactFoundWithNumber(getPhoneNumberExtra());
            if (contactEntryFetched != null) contactPhoneEntry = contactEntryFetched.toContactPhoneEntry();
            Log.add(TAG, ": handlePhoneNumberExtra: hiding fragment is visible");
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(), false);
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.PROFILE_SETUP.name(), false);
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), false);
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(), false);
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(), false);
            if (isPhoneNumberExtraForSms()) {
                Log.add(TAG, ": handlePhoneNumberExtra: isPhoneNumberExtraForSms");
                Bundle bundleForMessaging = MessagingFragment.getMessagingDisplayModeBundle(contactPhoneEntry);
                // Messaging is hidden before it is shown so a screen already open for another
                // number is reopened with the new bundle.
                HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(MAIN_FRAGMENT_TAG.MESSAGING.name(), false);
                HomeFragmentsViewsController.getInstance().showFragmentView(MAIN_FRAGMENT_TAG.MESSAGING.name(), bundleForMessaging, false);
            } else {
                HomeFragmentsViewsController.getInstance().showFragmentView(MAIN_FRAGMENT_TAG.KEYPAD.name(),
                        KeypadFragment.getCallActionBundle(contactPhoneEntry.getPhoneNumberToShow()), true);
            }
            setPhoneNumberExtra(null);
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one; observer callbacks are delivered there.
     */
    public void initDBObservers() {
        Handler handler = new Handler();
        contactContentObserver = new ContactContentObserver(activity.getApplicationContext(), handler);
        registerDBObservers();
    }

    /**
     * Sets the base theme on the activity; this has to happen before the activity inflates views
     * for the theme to apply to them.
     */
    public void initHomeActivityOnCreate() {
        activity.setTheme(R.style.V4BAppBaseTheme);
        Log.add(TAG, ": initHomeActivityOnCreate: isMultiPaneMode =", isMultiPaneMode);
    }

    /**
     * Only reads and logs whether the package is exempt from battery optimizations; it makes no
     * request to change that state.
     */
    public void initVerifyBatteryOptimization() {
        Log.addLog(TAG, " initVerifyBatteryOptimization");
        boolean isDozeDisabled = false;
        String packageName = context.getPackageName();
        boolean isAppIgnoringDoze = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(packageName);
        Log.addLog(TAG, " initVerifyBatteryOptimization: isDozeDisabled=", isDozeDisabled, " isAppIgnoringDoze=", isAppIgnoringDoze);
        Log.addLog(TAG, " initVerifyBatteryOptimization: we should NOT try to disable doze in app");
    }

    /**
     * Delegates to the controller for the current tab; the contact list tab has no multi-delete
     * and yields false.
     */
    public boolean isMultiDeleteVisible() {
        Log.add(TAG, ": isMultiDeleteVisible: currentNavTab=" + currentNavTab);
        boolean result = false;
        switch (currentNavTab) {
            case TAB_CALL_HISTORY:
                result = CallHistoryController.getInstance().isMultiDeleteVisible();
                break;

            case TAB_MESSAGE_HISTORY:
                result = MessageHistoryController.getInstance().isMultiDeleteVisible();
                break;

            case TAB_VOICE_MAIL_HISTORY:
                result = VoicemailHistoryController.getInstance().isMultiDeleteVisible();
                break;
        }
        Log.add(TAG, ": isMultiDeleteVisible: result=" + result);
        return result;
    }

    /**
     * Same delegation as the no-argument form but for an explicitly given tab, so callers can
     * query a tab that is not the current one.
     */
    public boolean isMultiDeleteVisible(UI_NAVIGATION_TAB navigationTab) {
        Log.add(TAG, ": isMultiDeleteVisible: navigationTab=" + navigationTab);
        boolean result = false;
        switch (navigationTab) {
            case TAB_CALL_HISTORY:
                result = CallHistoryController.getInstance().isMultiDeleteVisible();
                break;

            case TAB_MESSAGE_HISTORY:
                result = MessageHistoryController.getInstance().isMultiDeleteVisible();
                break;

            case TAB_VOICE_MAIL_HISTORY:
                result = VoicemailHistoryController.getInstance().isMultiDeleteVisible();
                break;
        }
        Log.add(TAG, ": isMultiDeleteVisible: result=" + result);
        return result;
    }

    public boolean isMultiPaneMode() {
        return isMultiPaneMode;
    }

    public boolean isPhoneNumberExtraForSms() {
        return phoneNumberExtraForSms;
    }

    public void onDeleteMultiCallAction() {
        CallHistoryController.getInstance().deleteMultipleCallLog();
    }

    public void onDeleteMultiMessageAction() {
        MessageHistoryController.getInstance().deleteMultipleMessageLog();
    }

    public void onDeleteMultiVoicemailAction() {
        VoicemailHistoryController.getInstance().deleteSelectedVoicemails();
    }

    public void onSelectAllCallCheckboxClicked() {
        CallHistoryController.getInstance().onSelectAllClicked();
    }

    public void onSelectAllMessageCheckboxClicked() {
        MessageHistoryController.getInstance().onSelectAllClicked();
    }

    public void onSelectAllVoicemailCheckboxClicked() {
        VoicemailHistoryController.getInstance().onSelectAllClicked();
    }

    /**
     * A new BadgeController is built per call; any failure is logged and swallowed so a badge
     * error never breaks the caller.
     */
    public void refreshHomeScreenIconBadge() {
        try {
            Log.add(TAG, ": refreshHomeScreenIconBadge");
            new BadgeController(context).updateBadge();
        } catch (Exception exception) {
            Log.printStackTrace(exception);
        }
    }

    /**
     * Fades the multi-delete bar in or out over 400 ms, then sets the matching controller's
     * multi-delete flag and, when hiding, clears that controller's selection.
     */
    public void refreshMultiDelete(final LinearLayout multiDeleteArea, final UI_NAVIGATION_TAB navigationTab,
                                   final boolean isVisible) {
        if (!isVisible) {
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            };
            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
            fadeInAnimation.setDuration(400);
            fadeInAnimation.setAnimationListener(animationListener);
            // Hiding uses an accelerating fade-out; the bar becomes INVISIBLE only when it ends,
            // keeping its layout space.
            Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
            fadeOutAnimation.setDuration(400);
            animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    multiDeleteArea.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            };
            fadeOutAnimation.setAnimationListener(animationListener);
            multiDeleteArea.startAnimation(fadeOutAnimation);
            // Runs on every hide, whatever the tab, before the per-tab handling below.
            CallHistoryController.getInstance().clearSelectedCallHistoryList();
        } else {
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // Made VISIBLE when the fade-in starts, otherwise a bar hidden by an earlier
                // fade-out would animate while still invisible.
                @Override
                public void onAnimationStart(Animation animation) {
                    multiDeleteArea.setVisibility(View.VISIBLE);
                }
            };
            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
            fadeInAnimation.setDuration(400);
            fadeInAnimation.setAnimationListener(animationListener);
            Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
            fadeOutAnimation.setDuration(400);
            animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            };
            fadeOutAnimation.setAnimationListener(animationListener);
            multiDeleteArea.startAnimation(fadeInAnimation);
        }
        // A tab without a case here, such as the contact list, gets the animation but no
        // controller state change.
        switch (navigationTab) {
            case TAB_CALL_HISTORY:
                CallHistoryController callHistoryController = CallHistoryController.getInstance();
                if (!isVisible) {
                    callHistoryController.setMultiDeleteVisible(false);
                    CallHistoryController.getInstance().clearSelectedCallHistoryList();
                } else {
                    callHistoryController.setMultiDeleteVisible(true);
                }
                break;

            case TAB_MESSAGE_HISTORY:
                MessageHistoryController messageHistoryController = MessageHistoryController.getInstance();
                if (!isVisible) {
                    messageHistoryController.setMultiDeleteVisible(false);
                    MessageHistoryController.getInstance().clearSelectedMessageHistoryList();
                } else {
                    messageHistoryController.setMultiDeleteVisible(true);
                }
                break;

            case TAB_VOICE_MAIL_HISTORY:
                VoicemailHistoryController voicemailHistoryController = VoicemailHistoryController.getInstance();
                if (!isVisible) {
                    voicemailHistoryController.setMultiDeleteVisible(false);
                    VoicemailHistoryController.getInstance().clearSelectedVoicemailHistoryList();
                } else {
                    voicemailHistoryController.setMultiDeleteVisible(true);
                }
                break;
        }
    }

    /**
     * Runs only when visual voicemail is provisioned. The unseen count is read on the calling
     * thread, and the visibility change is posted to the UI thread: for example, 3 unseen shows
     * the badge and 0 hides it, keeping its space.
     */
    public void refreshTopBarDrawerButtonBadge(final View topBarDrawerBadge) {
        boolean isVVMProvisioned = VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned();
        Log.add(TAG, ": refreshTopBarDrawerButtonBadge: isVVMProvisioned:" + isVVMProvisioned);
        if (isVVMProvisioned) {
            int newUnseenVoicemail = VerizonSDK.getInstance().getVoicemailManager().getUnseenVoicemailCount();
            this.topBarDrawerBadge = new WeakReference<>(topBarDrawerBadge);
            this.activity.runOnUiThread(() -> {
                geTopBarDrawerBadge().get().setVisibility(newUnseenVoicemail > 0 ? View.VISIBLE : View.INVISIBLE);
            });
        }
    }

    /**
     * Does nothing until setTopBarText has supplied a live switcher. The title is picked by tab:
     * call history, messages, contacts and voicemail use indices 1, 2, 3 and 4, and an unset tab
     * yields an empty string. The switcher is faded to full opacity when connected and to half
     * opacity when not.
     */
    public void refreshTopBarText() {
        if ((topBarTextSwitcher == null) || (topBarTextSwitcher.get() == null)) {
            Log.w(TAG, ": refreshTopBarText: views not set, ignore");
            return;
        }
        ClientState connectionState = getCurrentClientState();
        String textToDisplayTopBar = "";
        Log.add(TAG, ": refreshTopBarText: default handling, isSignedIn=", connectionState.isConnected());
        if (currentNavTab == UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {
            textToDisplayTopBar = topBarTextToShow[1];
        } else if (currentNavTab == UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {
            textToDisplayTopBar = topBarTextToShow[2];
        } else if (currentNavTab == UI_NAVIGATION_TAB.TAB_CONTACT_LIST) {
            textToDisplayTopBar = topBarTextToShow[3];
        } else if (currentNavTab == UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {
            textToDisplayTopBar = topBarTextToShow[4];
        }
        if (connectionState.isConnected()) {
            // Cancelling first stops an earlier fade from continuing to drive the same alpha
            // property against the new one.
            if (animatorFade != null) animatorFade.cancel();
            animatorFade = ObjectAnimator.ofFloat(topBarTextSwitcher.get(), "alpha", 1f);
            Log.add(TAG, ": refreshTopBarText: connected anim start");
        } else {
            if (animatorFade != null) animatorFade.cancel();
            animatorFade = ObjectAnimator.ofFloat(topBarTextSwitcher.get(), "alpha", 0.5f);
            Log.add(TAG, ": refreshTopBarText: disconnected anim start");
        }
        animatorFade.start();
        if (topBarTextSwitcher.get() != null) {
            // The animated setText is used only when the previous title is non-empty, differs from
            // the new one, and either title equals entry 0; for example, going from "" to a tab
            // title falls through to setCurrentText, which changes the text without animation.
            if (!TextUtils.isEmpty(oldClientStateText) && !oldClientStateText.equals(textToDisplayTopBar) &&
                    (oldClientStateText.equals(topBarTextToShow[0]) || textToDisplayTopBar.equals(topBarTextToShow[0]))) {
                topBarTextSwitcher.get().setText(textToDisplayTopBar);
            } else { //regular handling, switch from one tab to another
                topBarTextSwitcher.get().setCurrentText(textToDisplayTopBar);
            }
        }
        // Recorded even when empty, so the next call compares against what was just shown.
        oldClientStateText = textToDisplayTopBar;
    }

    /**
     * Registers the one observer on every URI the contacts facade reports; passing true also
     * reports changes under descendant URIs. The observer must already exist, so initDBObservers
     * runs first.
     */
    public void registerDBObservers() {
        ContactsDBFacade contactsDBFacade = new ContactsDBFacade(context);
        for (Uri url : contactsDBFacade.getDatabaseUri()) {
            Log.add(TAG, ": registerContentObserver: uri=", url);
            context.getContentResolver().registerContentObserver(url, true, contactContentObserver);
        }
    }

    /**
     * Reads the tab name from EXTRA_TAB; a missing or unknown name makes valueOf throw, which is
     * logged and leaves the current tab unchanged.
     */
    public void setCurrentNavTab(Intent intent) {
        try {
            currentNavTab = UI_NAVIGATION_TAB.valueOf(intent.getStringExtra("EXTRA_TAB"));
            Log.add(TAG, ": setCurrentNavTab: currentNavTab=", currentNavTab);
            if (currentNavTab == UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {
                CallHistoryController.getInstance().readAllCallLogs(activity, 0);
            }
        } catch (Exception exception) {
            Log.printStackTrace(exception);
        }
    }

    /**
     * Loads or refreshes the data behind the chosen tab: call history reads logs from offset 0 and
     * updates its cache, while voicemail and messages update only if needed; the contact list
     * triggers no loading here.
     */
    public void setCurrentNavTab(UI_NAVIGATION_TAB uiNavTab) {
        try {
            currentNavTab = uiNavTab;
            Log.add(TAG, ": setCurrentNavTab: currentNavTab=", currentNavTab);
            if (currentNavTab == UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {
                CallHistoryController.getInstance().readAllCallLogs(activity, 0);
                CallHistoryController.getInstance().updateCallLogDbCacheIfNeeded(context);
            } else if (currentNavTab == UI_NAVIGATION_TAB.TAB_VOICE_MAIL_HISTORY) {
                VoicemailHistoryController.getInstance().updateVoicemailHistoryIfNeeded();
            } else if (currentNavTab == UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) {
                MessageHistoryController.getInstance().updateMessageHistoryIfNeeded();
            }
        } catch (Exception exception) {
            Log.printStackTrace(exception);
        }
    }

    /**
     * Parses intent data into the pending number. A null intent, null data, or data containing
     * neither scheme clears the number and the SMS flag. The scheme is detected with contains and
     * every occurrence of it is removed; percent-encoded data is then URL-decoded as UTF-8, for
     * example "tel:%2B15551234567" becomes "+15551234567". Decoding also turns any literal '+'
     * into a space, which only happens when a '%' is present.
     */
    public void setPhoneNumberExtra(Intent intent) {
        if (intent == null) {
            this.phoneNumberExtra = null;
            phoneNumberExtraForSms = false;
        } else {
            String dataIntent = intent.getDataString();
            if (dataIntent == null) {
                this.phoneNumberExtra = null;
                phoneNumberExtraForSms = false;
                return;
            }
            if (dataIntent.contains("tel:")) {
                phoneNumberExtraForSms = false;
                this.phoneNumberExtra = dataIntent.replace("tel:", "");
            } else if (dataIntent.contains("sms:")) {
                phoneNumberExtraForSms = true;
                this.phoneNumberExtra = dataIntent.replace("sms:", "");
            } else {
                this.phoneNumberExtra = null;
                phoneNumberExtraForSms = false;
            }
            if (this.phoneNumberExtra != null) {
                try {
                    if (this.phoneNumberExtra.contains("%")) {
                        this.phoneNumberExtra = URLDecoder.decode(this.phoneNumberExtra, "UTF-8");
                    }
                } catch (UnsupportedEncodingException exception) {
                    Log.printStackTrace(exception);
                }
            }
        }
        Log.add(TAG, ": setPhoneNumberExtra: phoneNumberExtra=", phoneNumberExtra);
    }

    /**
     * Highlights a single item by applying red color and bold spans across its whole title; other
     * items are left as they are, so the caller resets them if needed.
     */
    public void setSelectedMenuFilter(Menu menu, int menuId) {
        MenuItem menuItem = menu.findItem(menuId);
        SpannableString s = new SpannableString(menuItem.getTitle());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.app_theme_red_color)), 0, s.length(), 0);
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
        menuItem.setTitle(s);
    }

    /**
     * Stores the switcher weakly and refreshes at once, so the title and dim state match the
     * current tab and connection right away.
     */
    public void setTopBarText(TextSwitcher textSwitcher) {
        Log.add(TAG, ": setTopBarText");
        topBarTextSwitcher = new WeakReference<>(textSwitcher);
        refreshTopBarText();
    }

    /**
     * Acts only while a foreground call is in the video-offer-received state. In enhanced dialer
     * mode the offer is shown when the call's video media is MEDIA_NONE; otherwise only when it is
     * MEDIA_SEND_RECEIVE. In both cases a line must also be found for the session id.
     */
    public void showVideoOfferIfNecessary() {
        Log.add(TAG, ": showVideoOfferIfNecessary");
        CallMediaType videoMediaType;
        boolean isEnhanceDialer;
        VerizonLine verizonLine = null;
        boolean showVideoOffer = false;
        if (VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()) {
            MMtelSession mmtelSession = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
            if ((mmtelSession != null) && (mmtelSession.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED)) {
                Log.add(TAG, ": showVideoOfferIfNecessary: SHOW VIDEO OFFER");
                videoMediaType = mmtelSession.getVideoMediaType();
                isEnhanceDialer = VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer();
                if (isEnhanceDialer) { // Enhanced Dialer mode
                    // The line lookup sits inside the condition, so it runs only after the media
                    // check passes; when showVideoOffer ends up true, verizonLine is therefore
                    // non-null.
                    showVideoOffer = (videoMediaType == CallMediaType.MEDIA_NONE && (verizonLine = VerizonSDK.getInstance().getLineAppearanceManager().getVerizonLineWithSessionId(mmtelSession.getSessionId())) != null);
                } else if (videoMediaType == CallMediaType.MEDIA_SEND_RECEIVE && (verizonLine = VerizonSDK.getInstance().getLineAppearanceManager().getVerizonLineWithSessionId(mmtelSession.getSessionId())) != null) {
                    showVideoOffer = true;
                }
                if (showVideoOffer) {
                    Bundle voiceAndVideoCallBundle = VoiceCallFragment.getBundle(verizonLine.getVerizonLineCallerEntry());
                    CallHelper.showVoiceCall(context, voiceAndVideoCallBundle);
                }
            }
        }
    }

    /**
     * Works only during a foreground call with no wired headset plugged in. It flips the route
     * between speaker and earpiece and sets the view's selected state to match the new route. Any
     * Throwable, including errors, is logged and swallowed.
     */
    public void toggleSpeaker(View view) {
        Log.add(TAG, ": toggleSpeaker");
        try {
            if (VerizonSDK.getInstance().getTelephonyManager().getForegroundCall() != null) {
                boolean isSpeakerOn = VerizonSDK.getInstance().getAudioManager().getAudioRoute() == AudioRoute.SPEAKER;
                Log.add(TAG, ": toggleSpeaker: isSpeakerOn=", isSpeakerOn);
                if (!((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn()) {
                    if (isSpeakerOn) {
                        view.setSelected(false);
                        VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.HEADSET_EARPIECE); ///// speaker off
                    } else {
                        view.setSelected(true);
                        VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.SPEAKER); ///// speaker on
                    }
                }
            }
        } catch (Throwable exception) {
            Log.printStackTrace(exception);
        }
    }

    /**
     * One unregister call removes the observer from every URI it was registered on; the null check
     * covers calls made before initDBObservers.
     */
    public void unregisterDBObservers() {
        if (contactContentObserver != null) {
            Log.add(TAG, ": unregisterDBObservers");
            context.getContentResolver().unregisterContentObserver(contactContentObserver);
        }
    }

    /**
     * The tabs the home screen switches between; their names double as the EXTRA_TAB string values
     * read by setCurrentNavTab(Intent).
     */
    public enum UI_NAVIGATION_TAB {
        TAB_MESSAGE_HISTORY, TAB_CALL_HISTORY, TAB_CONTACT_LIST, TAB_VOICE_MAIL_HISTORY
    }
}
