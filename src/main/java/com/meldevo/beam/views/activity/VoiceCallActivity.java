/*
 * Runs the in-call screen. The static show and getIntentForFragment methods build an intent that
 * names the voice fragments to display and carries an argument bundle. onCreate then sets the
 * window flags, binds the views and registers for call-session events. On recreation it restores
 * the pane width and saved fragments before showing the fragments the intent asks for. Fragment
 * display and the extra top bar are handed to singleton controllers shared with the fragments.
 * Call-state callbacks close the screen after a delay, at most once, when no foreground call
 * remains outside a handover or when that call has terminated.
 */
package com.meldevo.beam.views.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.RequiresPermission;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.VerizonCallStatusController;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsController;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.FragmentTag.VOICE_FRAGMENT_TAG;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;

/**
 * Serves as its own listener for SDK call-session changes and for the close button of the extra
 * top bar.
 */
public class VoiceCallActivity extends OblafenActivity implements CallSessionListener, View.OnClickListener {
    /**
     * Chooses which banner text showExtraTopBarView puts in the extra top bar.
     */
    public enum EXTRA_IN_CALL_TOP_BAR_MODE { ADD_CALL,
                                             DIRECT_TRANSFER_CALL,
                                             CONSULTATIVE_TRANSFER_CALL }

    //Extra keys for the intent
    public static final String EXTRA_BUNDLE = "EXTRA_BUNDLE";
    /**
     * These keys are used both in the launch intent and in the saved-instance bundle, so the same
     * names are read in initFragment and initContent.
     */
    public static final String EXTRA_FRAGMENTS_TO_SHOW = "EXTRA_FRAGMENTS_TO_SHOW";
    public static final String EXTRA_IS_FULLSCREEN = "EXTRA_IS_FULLSCREEN";

    //Logs TAG
    private static final String TAG = "VoiceCallActivity";
    /**
     * Set by setFullScreen and saved in onSaveInstanceState, so initContent can restore the pane
     * width after recreation.
     */
    private boolean isFullScreen = true;
    /**
     * Guards closeVoiceCallActivityWithDelay. It is set once and never cleared, so every later
     * close request on this instance is ignored.
     */
    private boolean isFinishing = false;

    /**
     * Shared singleton that owns the fragment views; initViews must run on it before any
     * showFragmentView call.
     */
    private final VoiceFragmentsViewsController voiceFragmentsViewsController = VoiceFragmentsViewsController.getInstance();

    //For the Extra in-call top bar
    private TextView extraInCallBannerTextView;
    private ImageButton extraInCallBannerCloseButton;

    /**
     * Created in onCreate on the main looper. closeVoiceCallActivityWithDelay depends on it, so it
     * must not be called before onCreate.
     */
    private Handler handler;

    public static Intent getIntentForFragment(final Context context,
                                              final FragmentTag.VOICE_FRAGMENT_TAG fragmentTag,
                                              final Bundle bundle) {
        Log.add(TAG, ": getIntentForFragment: context=" + context + ", fragmentTag=" + fragmentTag + ", bundle=" + bundle);
        // Devices with restricted orientation get the portrait subclass; all other devices get
        // this class.
        Intent intent = UICommons.isOrientationRestricted(context) ? new Intent(context, VoiceCallPortraitActivity.class) :
                                                                     new Intent(context, VoiceCallActivity.class);
        // Wraps the single tag in a list because initFragment and initContent read
        // EXTRA_FRAGMENTS_TO_SHOW as a string list.
        ArrayList<String> fragmentsTagToShow = new ArrayList<>(Arrays.asList(fragmentTag.name()));
        intent.putStringArrayListExtra(EXTRA_FRAGMENTS_TO_SHOW, fragmentsTagToShow);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void initActivityViews() {
        Log.add(TAG, ": initActivityViews");
        // Must run before initContent and initFragment, which both ask the controller to show
        // fragment views.
        voiceFragmentsViewsController.initViews(this, UICommons.isMultiPaneMode(this));

        //Extra In-call bar view
        extraInCallBannerTextView = findViewById(R.id.extra_in_call_bar_text);
        extraInCallBannerCloseButton = findViewById(R.id.extra_in_call_bar_close);
        // Clicks on this button are handled in onClick, which checks the view id.
        extraInCallBannerCloseButton.setOnClickListener(this);
    }

    private void initContent(Bundle savedInstanceState) {
        Log.add(TAG, ": initContent: savedInstanceState=" + savedInstanceState);
        // Runs only on recreation; a fresh launch leaves the layout and fragments to initFragment.
        if (savedInstanceState != null) {
            isFullScreen = savedInstanceState.getBoolean(EXTRA_IS_FULLSCREEN);
            if (!isFullScreen) {
                View inCallPane = findViewById(R.id.incall_screen_pane);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidthPixel = displayMetrics.widthPixels;
                int smallPaneWidthSize = getResources().getDimensionPixelSize(R.dimen.left_pane_width);
                // The width is derived in two steps. For example, a 1080 px screen and a 360 px
                // left_pane_width give 720 here, so the pane gets 1080 - 720 = 360 px, the
                // small-pane width.
                int smallPaneWidthPixel = screenWidthPixel- smallPaneWidthSize;
                ViewGroup.LayoutParams inCallPaneLayoutParams = inCallPane.getLayoutParams();
                inCallPaneLayoutParams.width = screenWidthPixel - smallPaneWidthPixel;
                inCallPane.setLayoutParams(inCallPaneLayoutParams);
            }

            Bundle extraBundle = null;
            ArrayList<String> extraFragmentsName = null;
            Intent extraIntent = getIntent();
            Log.add(TAG, ": initContent: intent=", extraIntent);

            // The launch extras are read and then stripped. A later pass over getIntent therefore
            // finds no extras, and the bundle is not applied twice.
            if (extraIntent != null) {
                extraBundle = extraIntent.getBundleExtra(EXTRA_BUNDLE);
                extraFragmentsName = extraIntent.getStringArrayListExtra(EXTRA_FRAGMENTS_TO_SHOW);
                extraIntent.removeExtra(EXTRA_BUNDLE);
                extraIntent.removeExtra(EXTRA_FRAGMENTS_TO_SHOW);
                setIntent(extraIntent);
            }

            ArrayList<String> fragmentsToShow = savedInstanceState.getStringArrayList(EXTRA_FRAGMENTS_TO_SHOW);
            if (fragmentsToShow != null) {
                for (String fragToShow: fragmentsToShow) {
                    Log.add(TAG, ": initContent: fragToShow=" + fragToShow);
                    // The bundle goes only to restored fragments that the intent also names. For
                    // example, saved [VOICE_CALL, KEYPAD] with intent [VOICE_CALL] gives
                    // VOICE_CALL the bundle and KEYPAD null.
                    Bundle bundleToSet = (extraFragmentsName != null) && extraFragmentsName.contains(fragToShow) ? extraBundle : null;
                    voiceFragmentsViewsController.showFragmentView(fragToShow, bundleToSet, false);
                }
            }
        }
    }

    private void initListener() {
        Log.add(TAG, ": initListener");
        // Paired with removeCallSessionListener in onDestroy, so this instance gets callbacks only
        // while it exists.
        VerizonSDK.getInstance().getTelephonyManager().addCallSessionListener(this);
    }

    private void initWindow() {
        Log.add(TAG, ": initWindow");
        //Keep the call screen on and visible over the lock screen
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Lets the call screen appear over the lock screen, wake the display, stay on, and ignore
        // cheek touches during a call.
        attributes.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        attributes.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        attributes.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        attributes.flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        getWindow().setAttributes(attributes);
        // setNavigationBarColor exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Clears exactly the five flags set in initWindow; onDestroy calls it.
     */
    private void resetWindowsParams() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.clearFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
    }

    /**
     * Launches the screen with a fade transition when the caller is an Activity.
     */
    @RequiresPermission(allOf = Manifest.permission.RECORD_AUDIO)
    public static void show(final Context context,
                            final FragmentTag.VOICE_FRAGMENT_TAG fragmentTag,
                            final Bundle bundle) {
        Log.add(TAG, ": show: context=" + context + ", fragmentTag=" + fragmentTag + ", bundle=" + bundle);
        Intent intent = getIntentForFragment(context, fragmentTag, bundle);
        context.startActivity(intent);
        // A transition can only be overridden on an Activity; other contexts get the default
        // animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.fadein_activity, R.anim.fadeout_activity);
        }
    }

    //Closes the activity after the given delay, only once
    public void closeVoiceCallActivityWithDelay(final long delay, final boolean withAnimation) {
        Log.add(TAG, ": closeVoiceCallActivityWithDelay: delay=" + delay + ", withAnim=" + withAnimation + ", isFinishing=" + isFinishing);
        if (!isFinishing) {
            isFinishing = true;
            Context currentCxt = VoiceCallActivity.this.getApplicationContext();
            // In single-pane mode the keypad is hidden at once, so the user does not see it during
            // the close delay.
            if (!UICommons.isMultiPaneMode(currentCxt)) {
                VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(VOICE_FRAGMENT_TAG.KEYPAD.name(), false);
            }

            // The delay is in milliseconds, and hide then runs on the main thread through the
            // handler.
            handler.postDelayed(() -> hide(withAnimation), delay);
        }
    }

    public void hide(boolean withAnimation) {
        Log.add(TAG, ": hide: withAnim=", withAnimation);
        // Finishes the activity and also removes its task, so the call screen does not stay in
        // recents.
        finishAndRemoveTask();
        if (withAnimation) {
            // Must follow the finish call so the fade replaces the default exit transition.
            overridePendingTransition(R.anim.fadein_activity, R.anim.fadeout_activity);
        }
    }

    public void hideExtraTopBarView() {
        Log.add(TAG, ": hideExtraTopBarView");
        voiceFragmentsViewsController.hideExtraInCallTopBarView();
    }

    /**
     * Shows the fragments named in the current intent. onCreate calls it, and onNewIntent calls it
     * with null to force processing.
     */
    protected void initFragment(Bundle savedInstanceState) {
        Log.add(TAG, ": initFragment: savedInstanceState=", savedInstanceState);

        //If savedInstanceState isn't null, we don't want to re-add the Fragments
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle extraBundle = intent.getBundleExtra(EXTRA_BUNDLE);
            ArrayList<String> extraFragmentsName = intent.getStringArrayListExtra(EXTRA_FRAGMENTS_TO_SHOW);
            // An empty list falls back to VOICE_CALL. A null list gets no fallback and leads to
            // the hide branch below.
            if (extraFragmentsName != null && extraFragmentsName.isEmpty()) {
                extraFragmentsName.add(VOICE_FRAGMENT_TAG.VOICE_CALL.name());
            }
            // Consuming the extras here means initContent, on a later recreation, finds none and
            // does not reapply the launch bundle.
            intent.removeExtra(EXTRA_BUNDLE);
            intent.removeExtra(EXTRA_FRAGMENTS_TO_SHOW);
            setIntent(intent);

            //If Bundle and Fragment name are not null, we can start the Fragment
            Log.add(TAG, ": initFragment: extraFragmentsName size=", (extraFragmentsName != null ? extraFragmentsName.size() : 0), " extraBundle=", extraBundle);
            // With no bundle the screen closes at once without animation. For example,
            // show(context, tag, null) opens and immediately finishes.
            if (extraBundle != null && extraFragmentsName != null && !extraFragmentsName.isEmpty()) {
                for (String fragmentsName: extraFragmentsName) {
                    // A fragment that is already visible gets the new bundle through onNewIntent
                    // instead of being added again.
                    if(VoiceFragmentsController.getInstance().isFragmentVisible(fragmentsName)) {
                        //Pass the new bundle to the visible fragment
                        OblafenFragment frag = (OblafenFragment) VoiceFragmentsController.getInstance().getFragmentFromTag(fragmentsName);
                        frag.onNewIntent(extraBundle);
                    } else {
                        //Start the corresponding fragment
                        voiceFragmentsViewsController.showFragmentView(fragmentsName, extraBundle, true);
                    }
                }
            } else{
                Log.add(TAG, ": initFragment: no bundle");
                hide(false);
            }
        }
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.add(TAG, ": onActivityResult: resultCode=", resultCode, "requestCode=", requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Log.add(TAG, ": onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the extra top bar's close button is handled; other clicks do nothing.
        if (v.getId() == R.id.extra_in_call_bar_close) {
            hideExtraTopBarView();
            // Multi-pane mode widens the in-call pane back to full screen, while single-pane mode
            // hides the keypad with the flag set to true.
            if (UICommons.isMultiPaneMode(this)) {
                setFullScreen(true);
            } else {
                VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(VOICE_FRAGMENT_TAG.KEYPAD.name(), true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the init methods look up views by id.
        setContentView(R.layout.aa_voice_panes);
        handler = new Handler(this.getMainLooper());
        // The order matters. Views must be bound before initContent restores fragments, and
        // initContent must run before initFragment.
        initWindow();
        initActivityViews();
        initListener();
        initContent(savedInstanceState);
        initFragment(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
        // Clears the lock-screen and screen-on flags so they do not outlive the call screen.
        resetWindowsParams();
        VerizonSDK.getInstance().getTelephonyManager().removeCallSessionListener(this);
    }

    @Override
    public void onDialingCommandWaiting(final String sessionId, final String nextCommand) {
        Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + sessionId + ", nextCommand=" + nextCommand);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.add(TAG, ": onKeyDown: keyCode=", keyCode, ", event=", event);
        switch (keyCode) {
            // Consumes the headset hook so it never reaches the default handling.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.add(TAG, ": onKeyLongPress");
        try {
            // A long-press on Back goes to the controller first. Other keys are then tried through
            // handleKeyUp before falling to super.
            if (keyCode == KeyEvent.KEYCODE_BACK && voiceFragmentsViewsController.handleBackKey()) {
                return true;
            }

            if (voiceFragmentsViewsController.handleKeyUp(keyCode, event)) {
                return true;
            }

            return super.onKeyLongPress(keyCode, event);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.add(TAG, ": onKeyUp");
        try {
            // Up events that end a tracked long press skip the custom routing and fall through to
            // super, because onKeyLongPress already handled them.
            if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) {
                // Back is offered first to the voice-call fragment, then to the views controller,
                // and any key is then tried with handleKeyUp.
                VoiceCallFragment callFragment = (VoiceCallFragment) VoiceFragmentsController.getInstance().getFragmentFromTag(VOICE_FRAGMENT_TAG.VOICE_CALL.name());
                if (keyCode == KeyEvent.KEYCODE_BACK && callFragment != null && callFragment.handleBackKey()) {
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK && voiceFragmentsViewsController.handleBackKey()) {
                    return true;
                }

                if (voiceFragmentsViewsController.handleKeyUp(keyCode, event)) {
                    return true;
                }
            }
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);
            return false;
        }

        // Reached when the long-press flag is set or when no handler consumed the key.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.add(TAG, ": onNewIntent: intent=" + intent);
        super.onNewIntent(intent);
        // Must precede initFragment, which reads its extras from getIntent.
        setIntent(intent);
        // Passing null forces the intent-processing path even though the activity already exists.
        initFragment(null);
    }

    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState: outState=" + outState);
        // Records the tag of every fragment in the controller's fragment manager, so that
        // initContent can show them again on recreation.
        ArrayList<String> fragmentsToShow = new ArrayList<>();
        List<Fragment> fragmentList = VoiceFragmentsController.getInstance().getFragmentManager().getFragments();
        for (Fragment fragment: fragmentList) {
            Log.add(TAG, ": onSaveInstanceState: fragment tag=" + fragment.getTag());
            fragmentsToShow.add(fragment.getTag());
        }

        outState.putStringArrayList(EXTRA_FRAGMENTS_TO_SHOW, fragmentsToShow);
        outState.putBoolean(EXTRA_IS_FULLSCREEN, isFullScreen);
        // Called after both values are stored, so they become part of the saved state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSessionStateChanged(final String sessionId, final CallProperties properties, final CallProperties oldProperties) {
        // The SDK callback may arrive off the UI thread, so all view and close work is posted to
        // it.
        this.runOnUiThread(() -> {
            Log.add(TAG, ": onSessionStateChanged: sessionId=" + sessionId + ", callProperties=" + properties + ", oldCallProperties=" + oldProperties);
            VerizonCallStatusController.getInstance().refreshCallStatusInApp(0);

            // The screen closes in two cases: no foreground call and no handover in progress, or a
            // foreground call in STATE_TERMINATED. Any other state returns early.
            MMtelSession currentCall  = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
            if (currentCall == null) {
                boolean isInCallHandover = VerizonSDK.getInstance().getCallHandoverManager().isInCallHandover();
                Log.add(TAG, ": onSessionStateChanged: currentCall is null, isInCallHandover=" + isInCallHandover);
                // During a handover the foreground call can be null for a while, so the screen
                // stays open.
                if (isInCallHandover) {
                    return;
                }
            } else {
                if (currentCall.getState() != CallState.STATE_TERMINATED) {
                    return;
                }
                Log.add(TAG, ": onSessionStateChanged: currentCall -> STATE_TERMINATED");
            }
            // Closes after 1700 ms with the fade. Repeated callbacks are absorbed by the
            // isFinishing guard.
            closeVoiceCallActivityWithDelay(1700, true);
        });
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

    /**
     * Animates the in-call pane between the left-pane width and full screen width. The stored flag
     * is updated even when no animation runs.
     */
    public void setFullScreen(boolean fullScreen) {
        Log.add(TAG, ": setFullScreen: fullScreen=" + fullScreen);
        isFullScreen = fullScreen;
        View inCallPane = findViewById(R.id.incall_screen_pane);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // This is the current laid-out width. It is 0 before layout, and then neither branch below
        // matches.
        int inCallPanelWidthPixel = inCallPane.getWidth();
        int screenWidthPixel = displayMetrics.widthPixels;
        int smallPanelWidthPixel = getResources().getDimensionPixelSize(R.dimen.left_pane_width);

        Log.add(TAG, ": setFullScreen: inCallPane.widthPix=", inCallPanelWidthPixel);
        Log.add(TAG, ": setFullScreen: screen.widthPix=", screenWidthPixel);
        Log.add(TAG, ": setFullScreen: smallPane.widthPix=", smallPanelWidthPixel);

        // Expands only when the pane is exactly at the small width. With screen 1080 and small 360
        // the delta is 720, so a fraction of 0.5 gives 360 + 360 = 720 px, and 1 gives 1080.
        if (fullScreen && (inCallPanelWidthPixel == smallPanelWidthPixel)) {
            final int widthDelta = screenWidthPixel - inCallPanelWidthPixel;
            ValueAnimator valueAnimator = new ValueAnimator();
            valueAnimator.setFloatValues(0.0f, 1.0f);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                float fraction = (float) animation.getAnimatedValue();
                int updatedWidth = (int) (inCallPanelWidthPixel + widthDelta * fraction);

                ViewGroup.LayoutParams layoutParams = inCallPane.getLayoutParams();
                layoutParams.width = updatedWidth;
                inCallPane.setLayoutParams(layoutParams);
            });
            valueAnimator.start();
        } else if (!fullScreen && (inCallPanelWidthPixel == screenWidthPixel)) {
            final int widthDelta = screenWidthPixel - smallPanelWidthPixel;
            ValueAnimator valueAnimator = new ValueAnimator();
            valueAnimator.setFloatValues(0.0f, 1.0f);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                float fraction = (float) animation.getAnimatedValue();
                int updatedWidth = (int) (screenWidthPixel - widthDelta * fraction);

                ViewGroup.LayoutParams layoutParams = inCallPane.getLayoutParams();
                layoutParams.width = updatedWidth;
                inCallPane.setLayoutParams(layoutParams);
            });
            valueAnimator.start();
        }
    }

    public void showExtraTopBarView(EXTRA_IN_CALL_TOP_BAR_MODE topBarMode) {
        Log.add(TAG, ": showExtraTopBarView: topBarMode=" + topBarMode);
        // A null mode leaves the previous text unchanged, but the bar is still shown.
        if (topBarMode == EXTRA_IN_CALL_TOP_BAR_MODE.DIRECT_TRANSFER_CALL) {
            extraInCallBannerTextView.setText(R.string.call_direct_transfer_banner_text);
        } else if (topBarMode == EXTRA_IN_CALL_TOP_BAR_MODE.CONSULTATIVE_TRANSFER_CALL) {
            extraInCallBannerTextView.setText(R.string.call_consultative_transfer_banner_text);
        } else if (topBarMode == EXTRA_IN_CALL_TOP_BAR_MODE.ADD_CALL) {
            extraInCallBannerTextView.setText(R.string.add_call_banner_text);
        }
        voiceFragmentsViewsController.showExtraInCallTopBarView();
    }
}
