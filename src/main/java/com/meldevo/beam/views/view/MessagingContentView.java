/*
 * A compound view that inflates the message content layout, shows messages in a RecyclerView
 * anchored to the bottom, and slides a multi-delete bar in and out. The constructor resolves the
 * host fragment from a styled attribute and inflates the views. initMessageContentView must then
 * run: it builds the adapter, layout manager and scroll listener first, then creates or rebinds
 * the controller to them and starts loading the conversation. The controller, adapter and listener
 * are shared with the other methods. Instance state is saved as a Bundle that wraps the superclass
 * state together with the multi-delete flag, the list items and the receiver entries.
 */
package com.meldevo.beam.views.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.MessageContentAdapter;
import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.beam.customlistener.MessageContentEndlessScrollListener;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.messaging.MessagingThreadPool;
import com.meldevo.beam.model.ForwardableMessage;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.beam.viewhelper.MessageContentItemAnimator;
import com.meldevo.utils.Log;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import oblafen.messaging.model.ReceiverEntry;

public class MessagingContentView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "MessagingContentView";
    /**
     * These are the Bundle keys; onSaveInstanceState and onRestoreInstanceState must use the same
     * values.
     */
    private String PARCELABLE_SAVED_INSTANCE_STATE = "PARCELABLE_SAVED_INSTANCE_STATE";
    private String EXTRA_IS_MULTIDELETE_MODE = "EXTRA_IS_MULTIDELETE_MODE";
    private String EXTRA_MESSAGE_LIST_ITEMS = "EXTRA_MESSAGE_LIST_ITEMS";
    private String EXTRA_RECEIVER_ENTRIES_LIST = "EXTRA_RECEIVER_ENTRIES_LIST";

    private ValueAnimator showOverlayFade;
    private ValueAnimator hideOverlayFade;
    private CheckBox messageContentMultiDeleteCheckBox;
    private ImageButton messageContentDeleteSelectedMessagesButton;
    private MessageContentAdapter messageContentAdapter;
    private MessageContentItemAnimator messageContentAnimator;
    private View messageContentCancelMultiDeleteButton;
    private MessageContentEndlessScrollListener messageContentEndlessScrollListener;
    private LinearLayoutManager messageContentLayoutManager;
    private MessagingContentController messagingContentController;
    private RecyclerView messageContentRecyclerView;
    private RelativeLayout messageContentOverlayFadeView;
    private RelativeLayout messageContentMultiDeleteSelectAllContainer;
    private RelativeLayout messageContentMultiDeleteRootContainer;

    private Fragment fragment;

    private MessagingBottomBarView messagingBottomBarView;
    private MessagingContentListener listener;
    private TextView messageContentEmptyView;
    private boolean disableRetryClick;


    /**
     * Set to true only when the opening animation finishes, but cleared as soon as closing starts,
     * so for 200 ms it can differ from the bar's real visibility.
     */
    private boolean isMultiDeleteMessageVisible = false;

    /**
     * Only a flag for callers; changing it through the setter does not show or hide the bar.
     */
    private MESSAGE_CONTENT_MODE messageContentMode = MESSAGE_CONTENT_MODE.DISPLAY_MODE;
    public enum MESSAGE_CONTENT_MODE {DISPLAY_MODE, MULTIDELETE_MODE}

    public MessagingContentView(Context context) {
        this(context, (AttributeSet) null, 0, 0);
    }

    public MessagingContentView(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0, 0);
    }

    public MessagingContentView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);

    }

    public MessagingContentView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // The host fragment is found by the tag given in the layout XML; initAdapter later uses
        // that fragment's activity.
        String hostFragmentTag = context.obtainStyledAttributes(attributeSet, R.styleable.MessagingContentView).getString(R.styleable.MessagingContentView_fragmentTag);
        Log.add(TAG, ": <CREATE>: fragmentTag=", hostFragmentTag);
        this.fragment = HomeFragmentsController.getInstance().getFragmentFromTag(hostFragmentTag);
        // Views must be inflated before initAnimations, whose listeners write to the overlay view.
        initLayoutViews();
    }

    private void initAdapter() {
        Log.add(TAG, ": initAdapter");
        // When the adapter is rebuilt, the old scroll listener is removed so listeners do not pile
        // up on the same RecyclerView.
        if (this.messageContentEndlessScrollListener != null) {
            this.messageContentRecyclerView.removeOnScrollListener(this.messageContentEndlessScrollListener);
        }
        this.messageContentAdapter = new MessageContentAdapter(getContext(), messagingBottomBarView, fragment.getActivity());
        this.messageContentRecyclerView.setAdapter(this.messageContentAdapter);
        this.messageContentRecyclerView.setHasFixedSize(true);
        this.messageContentLayoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short list pinned to the bottom of the viewport instead of
        // the top.
        this.messageContentLayoutManager.setStackFromEnd(true);
        this.messageContentRecyclerView.setLayoutManager(this.messageContentLayoutManager);

        this.messageContentAnimator = new MessageContentItemAnimator();
        this.messageContentRecyclerView.setItemAnimator(this.messageContentAnimator);

        // The decorator is built only for its effect of adding bounce overscroll; no reference to
        // it is kept.
        new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(this.messageContentRecyclerView));

        // The listener gets its controller later, in initController, so it has none between these
        // two calls.
        this.messageContentEndlessScrollListener = new MessageContentEndlessScrollListener(this.messageContentLayoutManager);
        this.messageContentRecyclerView.addOnScrollListener(this.messageContentEndlessScrollListener);
    }

    private void initAnimations() {
        Log.add(TAG, ": initAnimations");
        // Show and hide are mirror-image 300 ms alpha ramps. Show makes the overlay VISIBLE as it
        // starts, and hide sets it GONE only after it ends, so the fade stays visible both ways.
        this.showOverlayFade = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        this.showOverlayFade.setDuration(300);
        this.showOverlayFade.addUpdateListener(valueAnimator -> MessagingContentView.this.messageContentOverlayFadeView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue()));
        this.hideOverlayFade = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
        this.hideOverlayFade.setDuration(300);
        this.hideOverlayFade.addUpdateListener(valueAnimator -> MessagingContentView.this.messageContentOverlayFadeView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue()));
        this.showOverlayFade.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                MessagingContentView.this.messageContentOverlayFadeView.setVisibility(View.VISIBLE);
            }
        });
        this.hideOverlayFade.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                MessagingContentView.this.messageContentOverlayFadeView.setVisibility(View.GONE);
            }
        });
    }

    private void initController(SortedMap<String, ReceiverEntry> receiverEntryList, MessagingThreadPool threadPool) {
        Log.add(TAG, ": initController");
        // The controller is created only once. Its thread pool, recycler view and overlay are
        // bound only at that point, so a thread pool passed on a later call is ignored.
        if (this.messagingContentController == null) {
            this.messagingContentController = new MessagingContentController(this);
            this.messagingContentController.initContactDBFacade();
            this.messagingContentController.setThreadPool(threadPool);
            this.messagingContentController.setMessageContentRecyclerView(this.messageContentRecyclerView);
            this.messagingContentController.setMessageContentOverlayFadeView(this.messageContentOverlayFadeView);
        }
        // The adapter and scroll listener are rebound on every call because initAdapter replaces
        // them each time.
        this.messagingContentController.setMessageContentAdapter(this.messageContentAdapter);

        this.messagingContentController.setMessageContentEndlessScrollListener(this.messageContentEndlessScrollListener);
        this.messageContentEndlessScrollListener.setMessagingContentController(this.messagingContentController);

        // A null or empty map leaves the controller's current receiver list in place.
        if (receiverEntryList != null && !receiverEntryList.isEmpty()) {
            this.messagingContentController.setReceiverEntryList(receiverEntryList);
        }
        // The first load starts before the adapter is handed the controller on the next line.
        updateConversation();
        this.messageContentAdapter.setMessagingContentController(this.messagingContentController);
    }

    private void initLayoutViews() {
        Log.add(TAG, ": initLayoutView");
        // Passing this as the root attaches the inflated layout's children directly to this
        // LinearLayout.
        View rootView = inflate(getContext(), R.layout.aa_message_content, this);
        initViews(rootView);
        initAnimations();
    }

    private void initViews(View rootView) {
        Log.add(TAG, ": initViews");
        this.messageContentRecyclerView = (RecyclerView) rootView.findViewById(R.id.message_content_recycler_view);
        this.messageContentOverlayFadeView = (RelativeLayout) rootView.findViewById(R.id.message_content_overlay_fade_view);
        this.messageContentEmptyView = (TextView) rootView.findViewById(R.id.message_content_empty_view);
        this.messageContentMultiDeleteCheckBox = (CheckBox) rootView.findViewById(R.id.message_content_multidelete_checkbox);
        this.messageContentMultiDeleteSelectAllContainer = (RelativeLayout) rootView.findViewById(R.id.message_content_multidelete_select_all_container);
        this.messageContentDeleteSelectedMessagesButton = (ImageButton) rootView.findViewById(R.id.message_content_delete_selected_messages_btn);
        this.messageContentCancelMultiDeleteButton = rootView.findViewById(R.id.message_content_cancel_multidelete_btn);
        this.messageContentMultiDeleteRootContainer = (RelativeLayout) rootView.findViewById(R.id.message_content_multidelete_root_container);
        // All three controls send their clicks to onClick, which tells them apart by view id.
        this.messageContentDeleteSelectedMessagesButton.setOnClickListener(this);
        this.messageContentCancelMultiDeleteButton.setOnClickListener(this);
        this.messageContentMultiDeleteSelectAllContainer.setOnClickListener(this);
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public MessagingContentListener getListener() {
        return this.listener;
    }

    public MessageContentAdapter getMessageContentAdapter() {
        return this.messageContentAdapter;
    }

    public MESSAGE_CONTENT_MODE getMessageContentMode() {
        return this.messageContentMode;
    }

    public MessagingBottomBarView getMessagingBottomBarView() {
        return this.messagingBottomBarView;
    }

    public MessagingContentController getMessagingContentController() {
        return this.messagingContentController;
    }

    public void hideMessageContentEmptyView() {
        this.messageContentEmptyView.setVisibility(View.GONE);
    }

    public void hideOverlayFadeView() {
        // If a hide is already running, it is not restarted. The work is posted to the UI queue,
        // and the show fade is cancelled first so it stops writing alpha, then hide restarts from
        // full opacity.
        if (!this.hideOverlayFade.isRunning()) {
            post(new Runnable() {
                public void run() {
                    MessagingContentView.this.showOverlayFade.cancel();
                    MessagingContentView.this.hideOverlayFade.cancel();
                    MessagingContentView.this.hideOverlayFade.start();
                }
            });
        }
    }

    public void initMessageContentView(@NonNull MessagingBottomBarView messagingBottomBarView, MessagingThreadPool threadPool, MessagingContentListener messagingContentListener) {
        Log.add(TAG, ": initMessageContentView");
        // Passing null receivers means the controller keeps whatever receiver list it already has.
        initMessageContentView(messagingBottomBarView, null, threadPool, messagingContentListener);
    }

    public void initMessageContentView(@NonNull MessagingBottomBarView messagingBottomBarView, SortedMap<String, ReceiverEntry> receiverEntryList, MessagingThreadPool threadPool, MessagingContentListener messagingContentListener) {
        Log.add(TAG, ": initMessageContentView");
        this.messagingBottomBarView = messagingBottomBarView;
        this.listener = messagingContentListener;
        // The order matters, because initController reads the adapter and scroll listener that
        // initAdapter just created.
        initAdapter();
        initController(receiverEntryList, threadPool);
    }

    /**
     * This reads the checkbox's UI state; it does not count selected messages.
     */
    public boolean isMultiDeleteCheckBoxChecked() {
        return this.messageContentMultiDeleteCheckBox.isChecked();
    }

    public boolean isMultiDeleteMessageVisible() {
        return this.isMultiDeleteMessageVisible;
    }

    /**
     * Reports the container's actual visibility, which can differ from isMultiDeleteMessageVisible
     * while an animation is running.
     */
    public boolean isMultiDeleteRootContainerVisible() {
        return this.messageContentMultiDeleteRootContainer.getVisibility() == VISIBLE;
    }

    public void onClick(View view) {
        int viewId = view.getId();
        // Deleting is handed off to the controller; this view does not change modes here.
        if (viewId == this.messageContentDeleteSelectedMessagesButton.getId()) {
            this.messagingContentController.deleteSelectedMessageItems();
        } else if (viewId == this.messageContentCancelMultiDeleteButton.getId()) {
            toggleMultiDeleteMessages();
        } else if (viewId == this.messageContentMultiDeleteSelectAllContainer.getId()) {
            // The select-all row flips the checkbox itself and then makes the controller's
            // selection match the new checked state.
            setMultiDeleteCheckBoxState(!this.messageContentMultiDeleteCheckBox.isChecked());
            if (this.messageContentMultiDeleteCheckBox.isChecked()) {
                this.messagingContentController.selectAllMessages();
            } else {
                this.messagingContentController.deselectAllMessages();
            }
        }
    }

    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Only a Bundle written by onSaveInstanceState is unpacked; any other Parcelable is passed
        // straight to super.
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            if (bundle.containsKey(this.EXTRA_IS_MULTIDELETE_MODE)) {
                // Toggles only when the saved state was multi-delete and the controller is not
                // already in it, so an open bar is not closed.
                if (bundle.getBoolean(this.EXTRA_IS_MULTIDELETE_MODE) && !getMessagingContentController().isMultiDeleteMode()) {
                    toggleMultiDeleteMessages();
                }
            }
            if (bundle.containsKey(this.EXTRA_MESSAGE_LIST_ITEMS)) {
                ArrayList<MessageListItem> messageListItems = bundle.getParcelableArrayList(this.EXTRA_MESSAGE_LIST_ITEMS);
                if (messageListItems != null && !messageListItems.isEmpty()) {
                    // Restored items are appended to the adapter's current list, not swapped in
                    // for it.
                    this.messageContentAdapter.getMessageListItems().addAll(messageListItems);
                    this.messageContentAdapter.notifyDataSetChanged();
                }
            }
            if (bundle.containsKey(this.EXTRA_RECEIVER_ENTRIES_LIST)) {
                ArrayList<ReceiverEntry> receiverEntries = (ArrayList<ReceiverEntry>) bundle.getSerializable(this.EXTRA_RECEIVER_ENTRIES_LIST);
                if (receiverEntries != null && !receiverEntries.isEmpty()) {
                    // Receivers are re-keyed by normalizedNumber in sorted order; if two share a
                    // number, the later one wins.
                    SortedMap<String, ReceiverEntry> receiverEntryArrayList = new TreeMap<>();
                    for (ReceiverEntry receiverEntry : receiverEntries)
                        receiverEntryArrayList.put(receiverEntry.normalizedNumber, receiverEntry);
                    this.messagingContentController.setReceiverEntryList(receiverEntryArrayList);
                    // updateConversation clears the adapter's items, so when receivers are
                    // restored, the items appended above are replaced by a fresh load.
                    updateConversation();
                }
            }
            // Unwraps the superclass state so super receives the same object it produced when
            // saving.
            parcelable = bundle.getParcelable(this.PARCELABLE_SAVED_INSTANCE_STATE);
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Nullable
    protected Parcelable onSaveInstanceState() {
        // Requires initMessageContentView to have run, because the controller and adapter are
        // dereferenced below.
        Bundle bundle = new Bundle();
        bundle.putParcelable(this.PARCELABLE_SAVED_INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putBoolean(this.EXTRA_IS_MULTIDELETE_MODE, this.messagingContentController.isMultiDeleteMode());
        bundle.putParcelableArrayList(this.EXTRA_MESSAGE_LIST_ITEMS, this.messageContentAdapter.getMessageListItems());
        // Read back in onRestoreInstanceState as a list of ReceiverEntry and rebuilt into a sorted
        // map there.
        bundle.putSerializable(this.EXTRA_RECEIVER_ENTRIES_LIST, this.messagingContentController.getReceiverEntryList());
        return bundle;
    }

    public void scrollToUp(int position) {
        // Scrolls to the given adapter position, not by a pixel offset.
        this.messageContentRecyclerView.scrollToPosition(position);
    }

    public void setMessageContentMode(MESSAGE_CONTENT_MODE messageContentMode) {
        this.messageContentMode = messageContentMode;
    }

    /**
     * Only changes the checkbox; the messages' selection is left as it is.
     */
    public void setMultiDeleteCheckBoxState(boolean value) {
        this.messageContentMultiDeleteCheckBox.setChecked(value);
    }

    public void showMessageContentEmptyView() {
        this.messageContentEmptyView.setVisibility(View.VISIBLE);
    }

    public void showOverlayFadeView() {
        if (!this.showOverlayFade.isRunning()) {
            post(new Runnable() {
                public void run() {
                    MessagingContentView.this.hideOverlayFade.cancel();
                    MessagingContentView.this.showOverlayFade.cancel();
                    MessagingContentView.this.showOverlayFade.start();
                }
            });
        }
    }

    public void toggleMultiDeleteMessages() {
        // Every item's selection is cleared before both opening and closing, so no stale checks
        // carry over.
        for (MessageListItem messageListItem : this.messageContentAdapter.getMessageListItems())
            messageListItem.isSelected = false;
        this.messageContentAdapter.notifyDataSetChanged();
        // Opening branch: the container is shown, its height grows from 0 to the multi-delete
        // dimension over 200 ms with a layout pass on each frame, and the visible flag flips at
        // the end. The mode switches right away.
        if (!this.isMultiDeleteMessageVisible) {
            this.messageContentMultiDeleteRootContainer.setVisibility(View.VISIBLE);
            // The animated value is written directly into the layout params' height; requestLayout
            // is needed for the new height to take effect.
            ValueAnimator animator = ValueAnimator.ofInt(new int[]{0, getResources().getDimensionPixelSize(R.dimen.message_multidelete_view_height)});
            animator.setDuration(200);
            animator.addUpdateListener(valueAnimator -> {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                MessagingContentView.this.messageContentMultiDeleteRootContainer.getLayoutParams().height = value;
                MessagingContentView.this.messageContentMultiDeleteRootContainer.requestLayout();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animator) {
                    MessagingContentView messagingContentView = MessagingContentView.this;
                    messagingContentView.isMultiDeleteMessageVisible = !messagingContentView.isMultiDeleteMessageVisible;
                }
            });
            animator.start();
            this.messageContentMode = MESSAGE_CONTENT_MODE.MULTIDELETE_MODE;
            return;
        }
        // Closing branch: the flag flips right away, the height shrinks from the dimension to 0,
        // and the container is hidden only after the animation ends.
        int height = getResources().getDimensionPixelSize(R.dimen.message_multidelete_view_height);
        this.isMultiDeleteMessageVisible = !this.isMultiDeleteMessageVisible;
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{height, 0});
        animator.setDuration(200);
        animator.addUpdateListener(valueAnimator -> {
            Integer value = (Integer) valueAnimator.getAnimatedValue();
            MessagingContentView.this.messageContentMultiDeleteRootContainer.getLayoutParams().height = value;
            MessagingContentView.this.messageContentMultiDeleteRootContainer.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                MessagingContentView.this.messageContentMultiDeleteRootContainer.setVisibility(View.GONE);
            }
        });
        animator.start();
        // Unchecks select-all and has the controller deselect everything, leaving display mode
        // with an empty selection.
        this.messageContentMultiDeleteCheckBox.setChecked(false);
        this.messagingContentController.deselectAllMessages();
        this.messageContentMode = MESSAGE_CONTENT_MODE.DISPLAY_MODE;
    }

    public void updateConversation() {
        // Only the start of loading is reported here; this file never reports it ending.
        if (this.listener != null) {
            this.listener.onLoadingStateChanged(true);
        }
        // The old items are cleared and the adapter notified before the controller's thread pool
        // is cleared and a new conversation is set up.
        this.messageContentAdapter.getMessageListItems().clear();
        this.messageContentAdapter.notifyDataSetChanged();
        this.messagingContentController.clearThreadPool();
        this.messagingContentController.initConversation();
        try {
                // A load is tried only when initConversation produced a current conversation. Any
                // exception is logged and not passed on to the caller.
                if (this.messagingContentController != null && this.messagingContentController.getCurrentConversation() != null) {
                    this.messagingContentController.loadMessagesFromTimestamp(50);
                }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Within this view, only onLoadingStateChanged(true) is called, from updateConversation;
     * onMessageForward is not called here.
     */
    public interface MessagingContentListener {
        void onLoadingStateChanged(boolean isLoading);

        void onMessageForward(ForwardableMessage forwardableMessage);
    }
}
