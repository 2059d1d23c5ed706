/*
 * A screen fragment that either composes a new message to recipients picked from favorites or a
 * contact search, or displays one existing conversation named by a thread id or a list of
 * receivers. Callers build arguments with the static bundle builders. onCreateView then binds
 * views, builds the cross-fade animators, creates the MessagingController, attaches the adapters,
 * loads favorites and finally reads the arguments in initContent. Most work is delegated to the
 * controller, while the fragment relays callbacks from the top bar, bottom bar and content view.
 * The messagingMode field is shared state that gates most callbacks, and two animator sets swap
 * the conversation list with the favorites panel.
 */
package com.meldevo.beam.views.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.MessageComposerAdapter;
import com.meldevo.beam.adapters.MessageComposerFavoriteAdapter;
import com.meldevo.beam.controllers.MessagingController;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.messaging.MessagingThreadPool;
import com.meldevo.beam.messaging.helper.ReceiverEntryParser;
import com.meldevo.beam.model.ForwardableMessage;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.VmaMessagingHelper;
import com.meldevo.beam.viewhelper.TwoWayGridView;
import com.meldevo.beam.views.view.MessagingBottomBarView;
import com.meldevo.beam.views.view.MessagingContentView;
import com.meldevo.beam.views.view.MessagingTopBarView;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.messaging.model.ReceiverEntry;
import oblafen.vma.VmaMedia;

/**
 * Receives callbacks from the content view, top bar and bottom bar, and handles clicks on the
 * messaging-disabled banner, which is the only view given this listener in initViews.
 */
public class MessagingFragment extends OblafenFragment implements MessagingContentView.MessagingContentListener, MessagingTopBarView.MessagingTopBarListener, MessagingBottomBarView.MessagingBottomBarListener, View.OnClickListener
{
    private static final String EXTRA_ACTION_PICKER = "EXTRA_ACTION_PICKER";

    private static final String EXTRA_ATTACHMENT_ITEM = "EXTRA_ATTACHMENT_ITEM";

    /**
     * When the arguments carry both this key and the receiver list key, initContent and
     * isSameConversation check the receiver list first, so the thread id is ignored.
     */
    private static final String EXTRA_DISPLAY_MODE_CONVERSATION_THREAD_ID = "EXTRA_DISPLAY_MODE_CONVERSATION_THREAD_ID";

    private static final String EXTRA_DISPLAY_MODE_RECEIVER_ENTRIES_LIST = "EXTRA_DISPLAY_MODE_RECEIVER_ENTRIES_LIST";

    private static final String EXTRA_FORWARDABLE_MESSAGE_ITEM = "EXTRA_FORWARDABLE_MESSAGE_ITEM";

    private static final String EXTRA_MESSAGING_MODE = "EXTRA_MESSAGING_MODE";

    /**
     * Written in onSaveInstanceState and read back in initContent, but only when the restored mode
     * is COMPOSER_MODE.
     */
    private static final String EXTRA_SAVED_INSTANCE_IS_CONVERSATION_VISIBLE = "EXTRA_SAVED_INSTANCE_IS_CONVERSATION_VISIBLE";

    private static final String TAG = "MessagingFragment";

    private MessageComposerAdapter adapter;

    /**
     * Fades favorites out and then the conversation in; its cancel listener snaps the views back
     * to the favorites-shown state.
     */
    private AnimatorSet showConversationContentAnimatorSet = new AnimatorSet();

    /**
     * Mirror of the show set: it fades the conversation out and favorites in, and on cancel snaps
     * back to the conversation-shown state.
     */
    private AnimatorSet hideConversationContentAnimatorSet = new AnimatorSet();

    private MessageComposerFavoriteAdapter businessFavoriteAdapter;

    private TwoWayGridView businessFavoritesGridView;

    private View businessFavoritesHeader;

    private RelativeLayout favoriteLayout;

    private View favoritesEmpty;

    private final HomeFragmentsViewsController homeFragmentsViewsController = HomeFragmentsViewsController.getInstance();

    /**
     * Created on the thread that constructs the fragment and used for the two delayed tasks: the
     * 250 ms composer preload in initContent and the 250 ms search debounce.
     */
    private final Handler handler = new Handler();

    /**
     * Stays DISPLAY_MODE unless the arguments carry EXTRA_MESSAGING_MODE or setMessagingMode is
     * called, which happens when adding participants or forwarding a message.
     */
    private MESSAGING_MODE messagingMode = MESSAGING_MODE.DISPLAY_MODE;

    private MessageComposerFavoriteAdapter personalFavoriteAdapter;

    private TwoWayGridView personalFavoritesGridView;

    private View personalFavoritesHeader;

    private GridView searchGridView;

    /**
     * Each of the four value animators runs for 200 ms, so one full swap through an animator set
     * takes 400 ms.
     */
    private ValueAnimator showConversationContentAnimator;

    private ValueAnimator hideConversationContentAnimator;

    private ValueAnimator hideFavoriteContentAnimator;

    private ValueAnimator showFavoriteContentAnimator;

    private MessagingBottomBarView messagingBottomBarView;

    private MessagingContentView messagingContentView;

    private MessagingController messagingController;

    private View messagingDisabledAlertBanner;

    private View messagingDisabledAlertBannerProgress;

    private View messagingDisabledAlertBannerTapToRetry;

    private View messagingDisabledAlertContainer;

    private View messageContentListContainer;

    private RelativeLayout messagingLoadingView;

    private MessagingTopBarView messagingTopBarView;

    public enum MESSAGING_MODE
    {
        DISPLAY_MODE,
        COMPOSER_MODE
    }

    /**
     * Builds a composer-mode bundle carrying the message; when it is applied, attachments take
     * precedence and the body is used only when the message has no media.
     */
    public static Bundle getForwardMessageBundle(ForwardableMessage message)
    {
        Bundle bundle = getMessagingComposerModeBundle();
        bundle.putParcelable(EXTRA_FORWARDABLE_MESSAGE_ITEM, message);
        return bundle;
    }

    /**
     * Carries only the mode key, so initContent opens an empty composer with the favorites panel
     * showing.
     */
    public static Bundle getMessagingComposerModeBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MESSAGING_MODE, MESSAGING_MODE.COMPOSER_MODE.name());
        return bundle;
    }

    /**
     * Base for the public display-mode builders, which each add either a thread id or a receiver
     * list.
     */
    private static Bundle getMessagingDisplayModeBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MESSAGING_MODE, MESSAGING_MODE.DISPLAY_MODE.name());
        return bundle;
    }

    public static Bundle getMessagingDisplayModeBundle(long threadId)
    {
        Bundle bundle = getMessagingDisplayModeBundle();
        bundle.putLong(EXTRA_DISPLAY_MODE_CONVERSATION_THREAD_ID, threadId);
        return bundle;
    }

    /**
     * The list itself must not be null. Null entries are skipped, and if every entry is null an
     * empty list is stored, which initContent ignores, so no conversation is loaded.
     */
    public static Bundle getMessagingDisplayModeBundle(ArrayList<ContactPhoneEntry> contactPhoneEntries)
    {
        Bundle bundle = getMessagingDisplayModeBundle();
        ArrayList<ReceiverEntry> receiverEntryList = new ArrayList<>();

        for(ContactPhoneEntry contactPhoneEntry : contactPhoneEntries)
        {
            if(contactPhoneEntry != null)
            {
                receiverEntryList.add(ReceiverEntryParser.createReceiverEntry(contactPhoneEntry));
            }
        }

        bundle.putSerializable(EXTRA_DISPLAY_MODE_RECEIVER_ENTRIES_LIST, receiverEntryList);
        return bundle;
    }

    /**
     * The single entry is converted without a null check and wrapped in a one-element list under
     * the same key the list variant uses.
     */
    public static Bundle getMessagingDisplayModeBundle(ContactPhoneEntry contactPhoneEntry)
    {
        Bundle bundle = getMessagingDisplayModeBundle();
        ReceiverEntry receiverEntry = ReceiverEntryParser.createReceiverEntry(contactPhoneEntry);
        bundle.putSerializable(EXTRA_DISPLAY_MODE_RECEIVER_ENTRIES_LIST, new ArrayList<ReceiverEntry>(Arrays.asList(receiverEntry)));
        return bundle;
    }

    /**
     * Composer-mode bundle with one media item, which is added to the bottom bar's attachments 250
     * ms after initContent runs.
     */
    public static Bundle getPreAddedAttachmentBundle(VmaMedia item)
    {
        Bundle bundle = getMessagingComposerModeBundle();
        bundle.putParcelable(EXTRA_ATTACHMENT_ITEM, item);
        return bundle;
    }

    /**
     * Listeners read the view fields when the animations run, so initViews must have bound
     * messageContentListContainer and favoriteLayout before any set starts.
     */
    private void initAnimations()
    {
        Log.add(TAG, ": initAnimations");
        this.showConversationContentAnimator = ValueAnimator.ofFloat(0, 1);
        this.showConversationContentAnimator.setDuration(200);
        this.showConversationContentAnimator.addUpdateListener(animation -> messageContentListContainer.setAlpha((Float) animation.getAnimatedValue()));

        this.hideConversationContentAnimator = ValueAnimator.ofFloat(1, 0);
        this.hideConversationContentAnimator.setDuration(200);
        this.hideConversationContentAnimator.addUpdateListener(animation ->messageContentListContainer.setAlpha((Float) animation.getAnimatedValue()));

        this.showFavoriteContentAnimator = ValueAnimator.ofFloat(0, 1);
        this.showFavoriteContentAnimator.setDuration(200);
        this.showFavoriteContentAnimator.addUpdateListener(animation -> favoriteLayout.setAlpha((Float) animation.getAnimatedValue()));

        this.hideFavoriteContentAnimator = ValueAnimator.ofFloat(1, 0);
        this.hideFavoriteContentAnimator.setDuration(200);
        this.hideFavoriteContentAnimator.addUpdateListener(animation -> favoriteLayout.setAlpha((Float) animation.getAnimatedValue()));

        // The container is made visible when the fade-in starts, because the hide animator leaves
        // it INVISIBLE and a fade in alpha alone would not show it.
        this.showConversationContentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                messageContentListContainer.setVisibility(View.VISIBLE);
            }
        });

        // INVISIBLE rather than GONE keeps the container in the layout, and it makes the
        // visibility checks in showConversationContentView and hideConversationContentView see the
        // conversation as hidden.
        this.hideConversationContentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                messageContentListContainer.setVisibility(View.INVISIBLE);
            }
        });

        this.showFavoriteContentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                favoriteLayout.setVisibility(View.VISIBLE);
            }
        });

        this.hideFavoriteContentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                favoriteLayout.setVisibility(View.INVISIBLE);
            }
        });

        // A cancelled show returns to the favorites state: the conversation is at alpha 0 and
        // invisible, and favorites are at alpha 1 and visible.
        this.showConversationContentAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                messageContentListContainer.setAlpha(0f);
                messageContentListContainer.setVisibility(View.INVISIBLE);
                favoriteLayout.setAlpha(1f);
                favoriteLayout.setVisibility(View.VISIBLE);
            }
        });

        // A cancelled hide returns to the conversation state, which is the reverse of the show
        // set's cancel handling.
        this.hideConversationContentAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                favoriteLayout.setAlpha(0f);
                favoriteLayout.setVisibility(View.INVISIBLE);
                messageContentListContainer.setAlpha(1f);
                messageContentListContainer.setVisibility(View.VISIBLE);
            }
        });

        // Sequential order matters: one panel fades fully out (200 ms) before the other fades in
        // (200 ms), so the two are never both partly visible.
        this.showConversationContentAnimatorSet.playSequentially(hideFavoriteContentAnimator, showConversationContentAnimator);
        this.hideConversationContentAnimatorSet.playSequentially(hideConversationContentAnimator, showFavoriteContentAnimator);
    }

    /**
     * Applies the arguments to the views. In composer mode it shows favorites, resets the
     * recipient field and hides the conversation, then defers preloading the forwarded message or
     * attachment. In display mode it builds the receiver map and asks the controller to load the
     * conversation. Any exception is logged, and the remaining steps, including the provisioning
     * refresh, are skipped.
     */
    private void initContent(Bundle arguments, Bundle savedInstanceState)
    {
        try
        {
            if(arguments != null)
            {
                if(arguments.containsKey(EXTRA_MESSAGING_MODE))
                {
                    // valueOf throws for a name that is not one of the two constants, or for a
                    // null value; the catch below absorbs it and the rest of the setup is not run.
                    this.messagingMode = MESSAGING_MODE.valueOf(arguments.getString(EXTRA_MESSAGING_MODE));
                }

                // Listeners are attached only when arguments exist, so a fragment with no
                // arguments never receives top or bottom bar callbacks from this path.
                this.messagingTopBarView.setListener(this);
                this.messagingBottomBarView.setListener(this);

                if(this.messagingMode == MESSAGING_MODE.COMPOSER_MODE)
                {
                    this.favoriteLayout.setVisibility(View.VISIBLE);
                    this.messagingTopBarView.setTopBarMode(MessagingTopBarView.MESSAGING_TOP_BAR_MODE.MESSAGING_COMPOSER_MODE, false);
                    this.messagingTopBarView.getMessagingTopBarController().clearCompletionView(false);
                    this.hideConversationContentView();
                    // Runs 250 ms later on the handler and captures this arguments bundle, so it
                    // reads the bundle passed in even if setArguments is called meanwhile.
                    this.handler.postDelayed(() -> {
                        if(arguments.containsKey(EXTRA_FORWARDABLE_MESSAGE_ITEM))
                        {
                            ForwardableMessage item = arguments.getParcelable(EXTRA_FORWARDABLE_MESSAGE_ITEM);

                            // Media wins over text: a forward with two images and a body adds only
                            // the images, and the body is set only when medias is null or empty.
                            if(item != null && item.medias != null && !item.medias.isEmpty())
                            {
                                MessagingFragment.this.messagingBottomBarView.getController().addAttachmentItemList(item.medias);
                            }
                            else if(item != null && !TextUtils.isEmpty(item.body))
                            {
                                MessagingFragment.this.messagingBottomBarView.setComposedMessageText(item.body);
                            }
                        }

                        if(arguments.containsKey(EXTRA_ATTACHMENT_ITEM))
                        {
                            VmaMedia mediaItem = arguments.getParcelable(EXTRA_ATTACHMENT_ITEM);

                            if(mediaItem != null)
                            {
                                MessagingFragment.this.messagingBottomBarView.getController().addAttachmentItem(mediaItem);
                            }
                        }
                    }, 250L);
                }
                else if(this.messagingMode == MESSAGING_MODE.DISPLAY_MODE)
                {
                    if(arguments.containsKey(EXTRA_DISPLAY_MODE_RECEIVER_ENTRIES_LIST))
                    {
                        ArrayList<ReceiverEntry> receiverEntryList = (ArrayList<ReceiverEntry>) arguments.getSerializable(EXTRA_DISPLAY_MODE_RECEIVER_ENTRIES_LIST);

                        if(receiverEntryList != null && !receiverEntryList.isEmpty())
                        {
                            // Keyed by normalized number, so duplicate numbers collapse to the
                            // last entry and receivers come out in string order of their numbers.
                            SortedMap<String, ReceiverEntry> receiverEntrySortedMap = new TreeMap<>();

                            for(ReceiverEntry receiverEntry : receiverEntryList)
                            {
                                if(receiverEntry != null)
                                {
                                    receiverEntrySortedMap.put(receiverEntry.normalizedNumber, receiverEntry);
                                }
                            }

                            this.messagingTopBarView.setReceiverEntrySortedMap(receiverEntrySortedMap, true, false);
                            // The second argument is true only on a fresh creation; it is false
                            // when restoring from saved state or after onNewIntent passes a null
                            // state (there it becomes true).
                            this.messagingController.refreshMessageContentView(receiverEntrySortedMap, savedInstanceState == null);
                        }
                    }
                    else if(arguments.containsKey(EXTRA_DISPLAY_MODE_CONVERSATION_THREAD_ID))
                    {
                        long threadId = arguments.getLong(EXTRA_DISPLAY_MODE_CONVERSATION_THREAD_ID);
                        // The receivers for the thread are looked up from the thread id through
                        // the helper, using the fragment's context.
                        SortedMap<String, ReceiverEntry> receiverEntrySortedMap = VmaMessagingHelper.getReceiversEntries(getContext(), threadId);
                        this.messagingTopBarView.setReceiverEntrySortedMap(receiverEntrySortedMap, true, false);
                        this.messagingController.refreshMessageContentView(receiverEntrySortedMap, savedInstanceState == null);
                    }
                }
            }

            // Restores which panel was showing in composer mode: if the conversation was visible
            // it is faded back in, otherwise favorites are made visible without animation.
            if(savedInstanceState != null && this.messagingMode == MESSAGING_MODE.COMPOSER_MODE)
            {
                if(savedInstanceState.getBoolean(EXTRA_SAVED_INSTANCE_IS_CONVERSATION_VISIBLE, false))
                {
                    this.showConversationContentView();
                }
                else
                {
                    this.favoriteLayout.setVisibility(View.VISIBLE);
                }
            }

            // Reached on every path that throws nothing, including when arguments are null.
            this.messagingController.refreshViewsVMAProvisioning();
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * Must run after initViews because the controller is built from the bound views. The thread is
     * created before the content view is given the controller's thread pool.
     */
    private void initControllers()
    {
        Log.add(TAG, ": initControllers");
        this.messagingController = new MessagingController(this, this.searchGridView, this.messagingTopBarView, this.messagingContentView, this.messagingBottomBarView);
        this.messagingController.createMessagingThread();
        this.messagingController.setMessagingDisabledAlertContainer(this.messagingDisabledAlertContainer);
        this.messagingController.setMessagingDisabledAlertBanner(this.messagingDisabledAlertBanner);
        this.messagingController.setMessagingDisabledAlertBannerProgress(this.messagingDisabledAlertBannerProgress);
        this.messagingController.setMessagingDisabledAlertBannerTapToRetry(this.messagingDisabledAlertBannerTapToRetry);
        this.messagingContentView.initMessageContentView(this.messagingBottomBarView, this.messagingController.getThreadPool(), this);
    }

    /**
     * Relies on initAdapter having given the controller its favorite grids and adapters.
     */
    private void initFavoriteList()
    {
        messagingController.fillFavoriteContactList();
    }

    /**
     * Looks up every view used elsewhere; the banner's progress and subtitle views are searched
     * inside the banner, not in the whole layout.
     */
    private void initViews(View view, Bundle savedInstanceState) {
        Log.add(TAG, ": initViews");
        this.messagingBottomBarView = (MessagingBottomBarView) view.findViewById(R.id.messaging_bottom_bar_view);
        this.messagingTopBarView = (MessagingTopBarView) view.findViewById(R.id.messaging_top_bar_view);
        this.messageContentListContainer = view.findViewById(R.id.messaging_content_list_container);
        this.messagingContentView = (MessagingContentView) view.findViewById(R.id.messaging_content_view);
        this.favoriteLayout = view.findViewById(R.id.favorite_view);
        this.personalFavoritesHeader = view.findViewById(R.id.favorites_personal_title);
        this.businessFavoritesHeader = view.findViewById(R.id.favorites_business_title);
        this.favoritesEmpty = view.findViewById(R.id.favorites_empty);
        this.personalFavoritesGridView = view.findViewById(R.id.favorites_personal_grid_view);
        this.businessFavoritesGridView = view.findViewById(R.id.favorites_business_grid_view);
        this.searchGridView = view.findViewById(R.id.contact_picker_list);
        this.messagingDisabledAlertBanner = view.findViewById(R.id.messaging_disabled_alert_banner);
        this.messagingDisabledAlertBannerProgress = messagingDisabledAlertBanner.findViewById(R.id.alert_progress);
        this.messagingDisabledAlertBannerTapToRetry = messagingDisabledAlertBanner.findViewById(R.id.alert_subtitle);
        this.messagingDisabledAlertContainer = view.findViewById(R.id.messaging_disabled_container);
        this.messagingLoadingView = view.findViewById(R.id.messaging_loading_view);
        this.messagingDisabledAlertBanner.setOnClickListener(this);
        // When restoring, the completion view's listeners are removed and then added again, so
        // registration starts from a reset state.
        if(savedInstanceState != null)
        {
            this.messagingTopBarView.getComposerModeCompletionView().removeListeners();
            this.messagingTopBarView.getComposerModeCompletionView().addListeners();
        }
        // If the attachment drawer is closed, focus is cleared from the recipient field first, and
        // then the bottom bar handles the click.
        this.messagingBottomBarView.getFileAttachmentButton().setOnClickListener(view1 -> {
            if(!MessagingFragment.this.messagingBottomBarView.isAttachmentsDrawerOpened())
            {
                MessagingFragment.this.messagingTopBarView.getComposerModeCompletionView().clearFocus();
            }

            MessagingFragment.this.messagingBottomBarView.onFileAttachmentClick();
        });
        NativeKeyboardController.getInstance().hideKeyboard(getActivity(), NativeKeyboardController.getInstance().getViewWithFocus());
    }

    /**
     * Despite the parameter name, onNewIntent passes the incoming bundle here. It returns true for
     * null. Otherwise it compares the incoming bundle with the current arguments, either as sets
     * of normalized receiver numbers or as thread ids. Mixed kinds, an empty incoming list or
     * differing set sizes give false.
     */
    private boolean isSameConversation(Bundle savedInstanceState)
    {
        Log.add(TAG, ": isSameConversation: bundle=" + savedInstanceState);
        if(savedInstanceState == null)
        {
            Log.add(TAG, ": isSameConversation: bundle is null, which means it's a rotation, show same conversation");
            return true;
        }

        if(savedInstanceState.containsKey(EXTRA_DISPLAY_MODE_RECEIVER_ENTRIES_LIST) && getArguments() != null && getArguments().containsKey(EXTRA_DISPLAY_MODE_RECEIVER_ENTRIES_LIST))
        {
            ArrayList<ReceiverEntry> receiverEntryList = (ArrayList<ReceiverEntry>) savedInstanceState.getSerializable(EXTRA_DISPLAY_MODE_RECEIVER_ENTRIES_LIST);

            if(receiverEntryList != null && !receiverEntryList.isEmpty())
            {
                // Sets ignore order and duplicates: incoming [A, B, A] and current [B, A] both
                // become {A, B}, so this is treated as the same conversation.
                Set<String> bundleReceiverEntrySortedMap = new TreeSet<>();

                for(ReceiverEntry receiverEntry : receiverEntryList)
                {
                    if(receiverEntry != null)
                    {
                        bundleReceiverEntrySortedMap.add(receiverEntry.normalizedNumber);
                    }
                }

                ArrayList<ReceiverEntry> currentReceiverEntryList = (ArrayList<ReceiverEntry>) getArguments().getSerializable(EXTRA_DISPLAY_MODE_RECEIVER_ENTRIES_LIST);
                Set<String> currentReceiverEntrySortedMap  = new TreeSet<>();

                if(currentReceiverEntryList != null && !currentReceiverEntryList.isEmpty())
                {
                    for (ReceiverEntry receiverEntry : currentReceiverEntryList)
                    {
                        if(receiverEntry != null)
                        {
                            currentReceiverEntrySortedMap.add(receiverEntry.normalizedNumber);
                        }
                    }
                }

                if(bundleReceiverEntrySortedMap.size() == currentReceiverEntrySortedMap.size())
                {
                    return  bundleReceiverEntrySortedMap.equals(currentReceiverEntrySortedMap);
                }
            }
        } else if(savedInstanceState.containsKey(EXTRA_DISPLAY_MODE_CONVERSATION_THREAD_ID) && getArguments() != null && getArguments().containsKey(EXTRA_DISPLAY_MODE_CONVERSATION_THREAD_ID))
        {
            // If the current arguments lack the thread id key, this branch is not entered and the
            // method returns false.
            return savedInstanceState.getLong(EXTRA_DISPLAY_MODE_CONVERSATION_THREAD_ID) == getArguments().getLong(EXTRA_DISPLAY_MODE_CONVERSATION_THREAD_ID);
        }

        return false;
    }

    public static MessagingFragment newInstance(Bundle args) {
        MessagingFragment fragment = new MessagingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Debounces the search. Each change cancels the pending search and, when the text is non-empty
     * and the field has focus, posts a new one 250 ms later, so typing "abc" quickly triggers a
     * single search. Empty text or a lost focus instead shows favorites, which only has an effect
     * in composer mode, and hides the loading view.
     */
    @Override
    public void afterCompletionViewTextChanged(Editable editable, String text) {
        this.cancelOnTextChangedTimerRunnable();
        if (text.length() > 0 && (this.messagingTopBarView.getComposerModeCompletionView().hasFocus())) {
            this.handler.postDelayed(this.textChangedTimerRunnable, 250L);
        } else {
            this.showFavoriteView(true);
            this.setMessagingLoadingViewVisibility(false);
        }
    }

    /**
     * Shows the loading view before every edit. The after-change callback hides it only on the
     * empty or unfocused branch.
     */
    @Override
    public void beforeCompletionViewTextChanged(CharSequence charSequence, int start, int count, int after) {
        this.setMessagingLoadingViewVisibility(true);
    }

    /**
     * One shared instance, so removeCallbacks in cancelOnTextChangedTimerRunnable can find and
     * drop a pending post.
     */
    private final Runnable textChangedTimerRunnable = () -> {
        Log.add(TAG, ": textChangedTimerRunnable: doRun");
        this.messagingController.fillSearchContactList(true);
    };

    public void cancelOnTextChangedTimerRunnable() {
        Log.add(TAG, ": cancelOnTextChangedTimerRunnable");
        this.handler.removeCallbacks(this.textChangedTimerRunnable);
    }

    public MessagingBottomBarView getMessagingBottomBarView() {
        return this.messagingBottomBarView;
    }

    public MessagingContentView getMessagingContentView() {
        return this.messagingContentView;
    }

    public MessagingController getMessagingController() {
        return this.messagingController;
    }

    public MESSAGING_MODE getMessagingMode() {
        return this.messagingMode;
    }

    /**
     * Returns null until initControllers has run, unlike the plain getters, which return whatever
     * field is bound.
     */
    public MessagingThreadPool getMessagingThreadPool() {
        if(this.messagingController != null) {
            return this.messagingController.getThreadPool();
        }
        return null;
    }

    public MessagingTopBarView getMessagingTopBarView() {
        return this.messagingTopBarView;
    }

    /**
     * Back is consumed in priority order: an open attachment drawer is closed first, then
     * multi-delete mode is left. Returning false lets the caller handle back normally.
     */
    @Override
    public boolean handleBackKey() {
        if(this.messagingBottomBarView != null && this.messagingBottomBarView.isAttachmentsDrawerOpened()) {
            this.messagingBottomBarView.toggleAttachment(true, MessagingBottomBarView.ATTACHMENT_AREA_TYPE.CLOSED);
            return true;
        }
        else if(this.messagingContentView.getMessagingContentController().isMultiDeleteMode()) {
            this.messagingContentView.toggleMultiDeleteMessages();
            return true;
        }
        return false;
    }

    /**
     * Cancels any show in progress first, which snaps the views to the favorites state. After such
     * a cancel the container is INVISIBLE, so the hide set is not started again. In display mode
     * the conversation is never hidden here.
     */
    public void hideConversationContentView() {
        this.showConversationContentAnimatorSet.cancel();
        if(this.messageContentListContainer.getVisibility() == View.VISIBLE && !this.hideConversationContentAnimator.isRunning() && this.messagingMode == MESSAGING_MODE.COMPOSER_MODE) {
            Log.add(TAG, ": hideConversationContentView");
            this.hideConversationContentAnimatorSet.start();
        }
    }

    /**
     * Needs the controller from initControllers, because the favorite adapters are built from the
     * controller's personal and business lists. The recipient selections in the top bar are
     * cleared before the controller is given the grids.
     */
    public void initAdapter() {
        Log.add(TAG, ": initAdapter");
        this.adapter = new MessageComposerAdapter(getActivity(), this.messagingController, this.messagingTopBarView.getComposerModeCompletionView());
        this.searchGridView.setAdapter(this.adapter);
        this.personalFavoriteAdapter = new MessageComposerFavoriteAdapter(getActivity(), this.messagingController, this.messagingController.getPersonalFavoriteList());
        this.personalFavoritesGridView.setAdapter(this.personalFavoriteAdapter);
        this.businessFavoriteAdapter = new MessageComposerFavoriteAdapter(getActivity(), this.messagingController, this.messagingController.getBusinessFavoriteList());
        this.businessFavoritesGridView.setAdapter(this.businessFavoriteAdapter);
        this.messagingTopBarView.clearAddedList();
        this.messagingController.setAdapter(this.adapter);
        this.messagingController.setPersonalFavoriteGridView(this.personalFavoritesGridView, this.personalFavoriteAdapter, this.personalFavoritesHeader);
        this.messagingController.setBusinessFavoriteGridView(this.businessFavoritesGridView, this.businessFavoriteAdapter, this.businessFavoritesHeader);
        this.messagingController.setBusinessFavoriteGridView(this.businessFavoritesGridView, this.businessFavoriteAdapter, this.businessFavoritesHeader);
        this.messagingController.setFavoritesEmptyView(this.favoritesEmpty);
    }

    /**
     * In composer mode, sending needs at least one added contact; in display mode it needs a
     * non-empty receiver list. With no top bar it returns false.
     */
    @Override
    public boolean isAbleToSendMessage()
    {
        boolean isAbleToSendMessage = false;

        if(this.messagingMode == MESSAGING_MODE.COMPOSER_MODE && this.messagingTopBarView != null)
        {
            isAbleToSendMessage = this.messagingTopBarView.getAddedContactPhoneEntryList().size() > 0;
        }
        else if(this.messagingMode == MESSAGING_MODE.DISPLAY_MODE && this.messagingTopBarView != null)
        {
            ArrayList<ReceiverEntry> receiverEntryList = this.messagingTopBarView.getMessagingTopBarController().getReceiverEntryList();
            isAbleToSendMessage = !(receiverEntryList == null || receiverEntryList.isEmpty());
        }

        return isAbleToSendMessage;
    }

    /**
     * After the keyboard check, the fragment view registered under the MESSAGING tag is hidden
     * through the shared home views controller.
     */
    @Override
    public void onActionBackClicked()
    {
        if(!NativeKeyboardController.getInstance().isShowingKeyboard())
        {
            NativeKeyboardController.getInstance().hideKeyboard(getActivity(), NativeKeyboardController.getInstance().getViewWithFocus());
        }

        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), true);
    }

    /**
     * Every activity result is passed on to the bottom bar once it exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(this.messagingBottomBarView != null) {
            this.messagingBottomBarView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only acts in display mode. On the UI thread it switches to composer mode and the composer
     * top bar. If no contacts are added yet, it converts the current receivers back into contact
     * entries and pre-fills them, so the participant list is edited starting from the existing
     * set.
     */
    @Override
    public void onAddParticipantsMenuItem()
    {
        if(this.messagingMode == MESSAGING_MODE.DISPLAY_MODE && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                setMessagingMode(MESSAGING_MODE.COMPOSER_MODE);

                if (MessagingFragment.this.messagingContentView != null) {
                    MessagingFragment.this.messagingContentView.hideOverlayFadeView();
                }

                if (MessagingFragment.this.messagingTopBarView != null && MessagingFragment.this.messagingTopBarView.isDisplayMode()) {
                    MessagingFragment.this.messagingTopBarView.setTopBarMode(MessagingTopBarView.MESSAGING_TOP_BAR_MODE.MESSAGING_COMPOSER_MODE, true);

                    if (MessagingFragment.this.messagingTopBarView.getAddedContactPhoneEntryList().isEmpty()) {
                        ArrayList<ReceiverEntry> receiverEntryList = MessagingFragment.this.messagingTopBarView.getMessagingTopBarController().getReceiverEntryList();

                        if (receiverEntryList != null && !receiverEntryList.isEmpty()) {
                            ArrayList<ContactPhoneEntry> contactPhoneEntryList = new ArrayList<>();

                            for (ReceiverEntry receiverEntry : receiverEntryList) {
                                if (receiverEntry != null) {
                                    contactPhoneEntryList.add(ReceiverEntryParser.createContactPhoneEntry(receiverEntry));
                                }
                            }

                            MessagingFragment.this.messagingTopBarView.addContactToCompletionViewSelectBox(contactPhoneEntryList, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Compares view ids, so only the disabled-alert banner triggers the controller's retry
     * handling.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == this.messagingDisabledAlertBanner.getId()) {
            this.messagingController.onMessageHistoryDisabledAlertBannerClick();
        }
    }

    /**
     * Paired with onOpenSubMenu: the overlay fade is shown when a submenu opens and hidden when
     * the menu closes, in display mode only.
     */
    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        if(this.messagingMode == MESSAGING_MODE.DISPLAY_MODE && this.messagingContentView != null) {
            getActivity().runOnUiThread(() -> MessagingFragment.this.messagingContentView.hideOverlayFadeView());
        }
    }

    /**
     * Clearing, adding or removing recipients all run the same two steps: the send button is
     * updated and the conversation shown for the new recipient set is refreshed.
     */
    @Override
    public void onCompletionViewCleared() {
        this.messagingBottomBarView.updateSendButton();
        this.messagingController.refreshMessageContentView();
    }

    @Override
    public void onCompletionViewTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void onContactAddedToCompletionViewSelectBox(List<ContactPhoneEntry> contactInfoEntries, boolean isUserAddAction) {
        this.messagingBottomBarView.updateSendButton();
        this.messagingController.refreshMessageContentView();
    }

    @Override
    public void onContactRemovedFromCompletionViewSelectBox(ContactPhoneEntry contactPhoneEntry) {
        this.messagingBottomBarView.updateSendButton();
        this.messagingController.refreshMessageContentView();
    }

    /**
     * Initialization order is required: each step uses fields set by the earlier ones, and the
     * arguments are applied last, once the controller, adapters and favorites exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        View view = inflater.inflate(R.layout.aa_messaging_fragment, container, false);
        initViews(view, savedInstanceState);
        initAnimations();
        initControllers();
        initAdapter();
        initFavoriteList();
        initContent(getArguments(), savedInstanceState);
        return view;
    }

    /**
     * Ignored in composer mode; in display mode it switches multi-delete on or off.
     */
    @Override
    public void onDeleteMessagesMenuItem() {
        if(this.messagingMode == MESSAGING_MODE.DISPLAY_MODE) {
            this.messagingContentView.toggleMultiDeleteMessages();
        }
    }

    /**
     * The flag passed to clear is true when there is no activity or the activity is not being
     * recreated for a configuration change, and false during such a change.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.messagingController != null) {
            boolean isActivityChangingConfigurations = getActivity() == null || !getActivity().isChangingConfigurations();
            this.messagingController.clear(isActivityChangingConfigurations);
        }
    }

    @Override
    public void onHandleSendClicked(String text, ArrayList<VmaMedia> vmaMediaList) {
        if(this.messagingController != null) {
            this.messagingController.onHandleSendClicked(text, vmaMediaList);
        }
    }

    @Override
    public void onLoadingStateChanged(boolean isLoading) {

    }

    /**
     * The mode is set to COMPOSER_MODE before hideConversationContentView, because that method
     * only animates in composer mode. The recipients are cleared, so the forwarded text and media
     * wait for new recipients.
     */
    @Override
    public void onMessageForward(ForwardableMessage forwardableMessage) {
        if(forwardableMessage != null) {
            this.messagingBottomBarView.getMessageEditText().setText(forwardableMessage.body);
            setMessagingMode(MESSAGING_MODE.COMPOSER_MODE);

            if(forwardableMessage.medias != null && !forwardableMessage.medias.isEmpty()) {
                this.messagingBottomBarView.getController().addAttachmentItemList(forwardableMessage.medias);
            }

            if(this.messagingTopBarView.isDisplayMode())
            {
                this.messagingTopBarView.setTopBarMode(MessagingTopBarView.MESSAGING_TOP_BAR_MODE.MESSAGING_COMPOSER_MODE, true);
            }

            this.messagingTopBarView.onCompletionViewDeleteAllButtonClicked();
            this.hideConversationContentView();
        }
    }

    /**
     * Ignored until onCreateView has bound the views, and also when the bundle names the current
     * conversation. Otherwise it closes the overlay fragments, replaces the arguments and reruns
     * initContent with a null state, so the composer-restore branch is skipped and the
     * conversation loads as fresh.
     */
    @Override
    public void onNewIntent(Bundle bundle)
    {
        if(this.messagingContentView == null) {
            Log.add(TAG, ": onNewIntent: onCreateView has not been called yet, close the fragment and create a new one");
            return;
        }

        if(isSameConversation(bundle))
        {
            Log.add(TAG, ": onNewIntent: same conversation, don't update");
            return;
        }

        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name(), true);
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), true);
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.LOCATION_SHARE.name(), true);
        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.RECORD_AUDIO.name(), true);
        this.setArguments(bundle);
        this.initContent(getArguments(), null);
    }

    /**
     * Returning false leaves the submenu event unhandled here, so it continues to other handlers.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder menuBuilder)
    {
        if(this.messagingMode == MESSAGING_MODE.DISPLAY_MODE && this.messagingContentView != null) {
            getActivity().runOnUiThread(() -> MessagingFragment.this.messagingContentView.showOverlayFadeView());
        }

        return false;
    }

    /**
     * Audio playback in the bottom bar is stopped whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
        if(this.messagingBottomBarView != null) {
            this.messagingBottomBarView.getController().stopAudio(false);
        }
    }

    /**
     * The disabled banner and favorites are refreshed on each resume once the controller exists.
     */
    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();
        if(this.messagingController != null)
        {
            this.messagingController.refreshMessagingDisabledBanner();
            this.messagingController.refreshFavoriteContactList();
        }
    }

    /**
     * Records only whether the conversation list was visible; initContent uses it on restore in
     * composer mode.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState: outState=" + outState);
        outState.putBoolean(EXTRA_SAVED_INSTANCE_IS_CONVERSATION_VISIBLE, (this.messageContentListContainer.getVisibility() == View.VISIBLE));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();
    }

    /**
     * Ignored outside display mode, or when the content view has not been bound.
     */
    @Override
    public void onToggleTimeStampsMenuItemClicked() {
        if(this.messagingMode == MESSAGING_MODE.DISPLAY_MODE && this.messagingContentView != null) {
            this.messagingContentView.getMessagingContentController().toggleMessageTimestamps();
        }
    }

    public void refreshMessagingDisabledBanner() {
        Log.add(TAG, ": refreshMessagingDisabledBanner");
        this.messagingController.refreshMessagingDisabledBanner();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden loading view takes no layout space.
     */
    public void setMessagingLoadingViewVisibility(boolean isVisible) {
        this.messagingLoadingView.setVisibility(isVisible? View.VISIBLE : View.GONE);
    }

    public void setMessagingMode(MESSAGING_MODE messagingMode) {
        this.messagingMode = messagingMode;
    }

    /**
     * Mirror of hideConversationContentView, except it has no mode check, so it can reveal the
     * conversation in either mode.
     */
    public void showConversationContentView() {
        this.hideConversationContentAnimatorSet.cancel();
        if(this.messageContentListContainer.getVisibility() != View.VISIBLE && !this.showConversationContentAnimator.isRunning()) {
            Log.add(TAG, ": showConversationContentView");
            this.showConversationContentAnimatorSet.start();
        }
    }

    /**
     * With keepMode true, favorites replace the search grid only in composer mode; with keepMode
     * false, the search grid replaces favorites in any mode. keepMode true in display mode changes
     * nothing. It posts to the UI thread, so the fragment must be attached to an activity.
     */
    public void showFavoriteView(boolean keepMode) {
        getActivity().runOnUiThread(() -> {
            if(keepMode && MessagingFragment.this.messagingMode == MESSAGING_MODE.COMPOSER_MODE) {
                MessagingFragment.this.favoriteLayout.setVisibility(View.VISIBLE);
                MessagingFragment.this.searchGridView.setVisibility(View.GONE);
            } else if(!keepMode) {
                MessagingFragment.this.favoriteLayout.setVisibility(View.GONE);
                MessagingFragment.this.searchGridView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same reload that initFavoriteList runs at creation, exposed so the favorite grids can be
     * refilled later.
     */
    public void updateFavoriteContactList() {
        Log.add(TAG, ": updateFavoriteContactList");
        this.messagingController.fillFavoriteContactList();
    }



}
