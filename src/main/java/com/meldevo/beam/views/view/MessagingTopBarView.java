/*
 * Provides a messaging top bar with two modes: a composer mode, where a token completion view
 * collects recipient phone entries, and a display mode, where a toolbar shows the conversation's
 * avatars, names and menu. Construction runs in a fixed order: it resolves the host fragment from
 * a layout attribute, inflates the layout, binds views and listeners, builds the fade animators,
 * and finally creates the MessagingTopBarController that keeps the added contacts, the receiver
 * entries and the search text. UI events go either to that controller or to the optional
 * MessagingTopBarListener. setTopBarMode cross-fades between the two containers. The view saves
 * the mode and its current data in a Bundle so it can rebuild them after recreation.
 */
package com.meldevo.beam.views.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.MessagingTopBarController;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.messaging.helper.ReceiverEntryParser;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.ContactPickerTokenTextViewHelper;
import com.meldevo.beam.viewhelper.ContactPickerTokenView;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.ContactCardFragment;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.beam.views.fragment.GroupMessageMembersFragment;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.messaging.model.ReceiverEntry;

/**
 * Acts as its own click, long-click, menu-item, editor-action and token listener, so each handler
 * first works out which child view or menu item raised the event.
 */
public class MessagingTopBarView extends ConstraintLayout
        implements TextView.OnEditorActionListener,
        Toolbar.OnMenuItemClickListener,
        ContactPickerTokenTextViewHelper.TokenListener<ContactPhoneEntry>,
        View.OnLongClickListener,
        View.OnClickListener {

    /**
     * Callbacks raised by this view. Every call site checks listener for null first, so events are
     * dropped until setListener is called.
     */
    public interface MessagingTopBarListener {
        void onActionBackClicked();

        void onCompletionViewCleared();

        /**
         * The list overload of addContactToCompletionViewSelectBox passes its addToView flag as
         * isManuallyAdded. setCompletionViewSelectBoxContacts always passes false.
         */
        void onContactAddedToCompletionViewSelectBox(List<ContactPhoneEntry> contacts, boolean isManuallyAdded);

        void onContactRemovedFromCompletionViewSelectBox(ContactPhoneEntry contact);

        void onCompletionViewTextChanged(CharSequence charSequence, int start, int before, int count);

        void afterCompletionViewTextChanged(Editable editable, String currentSearch);

        void beforeCompletionViewTextChanged(CharSequence charSequence, int start, int count, int after);

        /**
         * The boolean returned here is ignored: the toolbar menu callback in initViews always
         * returns false.
         */
        boolean onOpenSubMenu(MenuBuilder subMenu);

        void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

        void onToggleTimeStampsMenuItemClicked();

        void onAddParticipantsMenuItem();

        void onDeleteMessagesMenuItem();
    }

    private static final String TAG = "MessagingTopBarView";
    /**
     * These Bundle keys are used only by onSaveInstanceState and onRestoreInstanceState, so the
     * two methods must keep using the same keys.
     */
    private String PARCELABLE_SAVED_INSTANCE_STATE = "PARCELABLE_SAVED_INSTANCE_STATE";
    private String EXTRA_TOP_BAR_MODE = "EXTRA_TOP_BAR_MODE";
    private String EXTRA_DISPLAY_MODE_RECIEVER_ENTRIES_LIST = "EXTRA_DISPLAY_MODE_RECIEVER_ENTRIES_LIST";
    private String EXTRA_COMPOSER_MODE_ADDED_CONTACT_LIST = "EXTRA_COMPOSER_MODE_ADDED_CONTACT_LIST";

    private View loadingView;
    private Fragment fragment;
    private MessagingTopBarListener listener;
    private MessagingTopBarController messagingTopBarController;
    /**
     * Starts in display mode. It changes only in setTopBarMode, after the containers have been
     * updated, so it reflects the requested mode even while a fade is still running.
     */
    private MESSAGING_TOP_BAR_MODE topBarMode = MESSAGING_TOP_BAR_MODE.MESSAGING_DISPLAY_MODE;

    private ImageView backButton;

    private View composerModeRootViewContainer;

    private ContactPickerTokenView composerModeCompletionView;
    private ImageView composerModeDeleteAllCompletionButton;
    private ImageView composerModeKeypadToggleButton;
    private ImageView composerModeContactsButton;

    private View displayModeRootViewContainer;

    private Toolbar displayModeToolBarArea;
    private MenuItem displayModeAddToContactMenuItem;
    private RelativeLayout displayModeTopBarAvatarCenterArea;
    private TextView displayModeAvatarTextViewGroupMore;
    private View displayModeAvatarLayout1;
    private ImageView displayModeAvatarImageView1;
    private TextView displayModeAvatarTextView1;

    private View displayModeAvatarLayout2;

    private ImageView displayModeAvatarImageView2;
    private TextView displayModeAvatarTextView2;

    private TextView displayModeDisplayNamesTopBar;

    /**
     * Duration in milliseconds of each single fade. A mode switch plays two fades one after the
     * other, so it takes about 600 ms.
     */
    private int ANIMATION_DURATION = 300;

    /**
     * initAnimations replaces these initial animators before any use. Only the versions built
     * there carry the alpha and visibility listeners.
     */
    ValueAnimator hideComposerRootViewAnimator = ValueAnimator.ofFloat(1f, 0f);
    ValueAnimator showComposerRootViewAnimator = ValueAnimator.ofFloat(0f, 1f);

    ValueAnimator hideDisplayRootViewAnimator = ValueAnimator.ofFloat(1f, 0f);
    ValueAnimator showDisplayRootViewAnimator = ValueAnimator.ofFloat(0f, 1f);

    /**
     * Each set is reused on every animated switch to its mode, and the isRunning check in
     * setTopBarMode relies on that.
     */
    private AnimatorSet showTopBarDisplayModeAnimatorSet = new AnimatorSet();
    private AnimatorSet showTopBarComposerModeAnimatorSet = new AnimatorSet();

    /**
     * Each animator drives the alpha of one container. Hide animators set the container to GONE
     * once it is fully transparent, and show animators make it VISIBLE when they start, so it
     * fades in from alpha 0. The listeners read the container fields when they fire, and
     * initMessagingTopBarView calls this after initViews has assigned those fields.
     */
    private void initAnimations() {
        hideComposerRootViewAnimator = ValueAnimator.ofFloat(1f, 0f);
        hideComposerRootViewAnimator.setDuration(ANIMATION_DURATION);
        hideComposerRootViewAnimator.addUpdateListener(valueAnimator -> {
            Float value = (Float) valueAnimator.getAnimatedValue();
            composerModeRootViewContainer.setAlpha(value);
        });
        hideComposerRootViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only after the fade ends, so the old container stays visible while
                // it fades out and then stops taking layout space and touches.
                composerModeRootViewContainer.setVisibility(GONE);
            }
        });

        showComposerRootViewAnimator = ValueAnimator.ofFloat(0f, 1f);
        showComposerRootViewAnimator.setDuration(ANIMATION_DURATION);
        showComposerRootViewAnimator.addUpdateListener(valueAnimator -> {
            Float value = (Float) valueAnimator.getAnimatedValue();
            composerModeRootViewContainer.setAlpha(value);
        });
        showComposerRootViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Changing alpha alone cannot reveal a GONE view, so visibility has to be restored
                // before the fade-in starts.
                composerModeRootViewContainer.setVisibility(VISIBLE);
            }
        });

        hideDisplayRootViewAnimator = ValueAnimator.ofFloat(1f, 0f);
        hideDisplayRootViewAnimator.setDuration(ANIMATION_DURATION);
        hideDisplayRootViewAnimator.addUpdateListener(valueAnimator -> {
            Float value = (Float) valueAnimator.getAnimatedValue();
            displayModeRootViewContainer.setAlpha(value);
        });
        hideDisplayRootViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                displayModeRootViewContainer.setVisibility(GONE);
            }
        });

        showDisplayRootViewAnimator = ValueAnimator.ofFloat(0f, 1f);
        showDisplayRootViewAnimator.setDuration(ANIMATION_DURATION);
        showDisplayRootViewAnimator.addUpdateListener(valueAnimator -> {
            Float value = (Float) valueAnimator.getAnimatedValue();
            displayModeRootViewContainer.setAlpha(value);
        });
        showDisplayRootViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                displayModeRootViewContainer.setVisibility(VISIBLE);
            }
        });
    }

    public MessagingTopBarView(Context context) {
        this(context, null);
    }

    public MessagingTopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The fragmentTag styleable attribute selects the host fragment through
     * HomeFragmentsController. This class uses the fragment only to forward focus changes to
     * HomeActivity and through getFragment.
     */
    public MessagingTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //Set the fragment
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.MessagingTopBarView);
        String mainFragmentTag = attrArray.getString(R.styleable.MessagingTopBarView_fragmentTag);
        Log.add(TAG, ": <CREATE>: fragmentTag=", mainFragmentTag);
        // The focus listener checks fragment for null, so a null lookup only turns off focus
        // forwarding to the activity.
        fragment = HomeFragmentsController.getInstance().getFragmentFromTag(mainFragmentTag);
        initMessagingTopBarView();
    }

    /**
     * Order matters: initController passes composerModeCompletionView and the delete-all button to
     * the controller, so initViews must run first to assign them.
     */
    private void initMessagingTopBarView() {
        Log.add(TAG, ": initMessagingBottomBarView");

        // With this as the root, the inflated children are attached directly to this
        // ConstraintLayout. The returned view is this view, and initViews searches it for
        // children.
        View messagingBottomBarView = inflate(getContext(), R.layout.aa_message_top_bar, this);
        initViews(messagingBottomBarView);
        initAnimations();
        initController();
    }

    /**
     * Shows the loading view before every edit. afterTextChanged hides it only when the search is
     * empty or the view has lost focus. While a search is active it stays visible until someone
     * calls hideLoadingView.
     */
    private TextWatcher completionViewTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            showLoadingView();

            if (listener != null) {
                listener.beforeCompletionViewTextChanged(charSequence, start, count, after);
            }

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (listener != null) {
                listener.onCompletionViewTextChanged(charSequence, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // search is the completion view's extra text, and the size, ellipsis and controller
            // search are chosen from it rather than from the whole editable.
            String search = composerModeCompletionView.getExtraText();
            // For example, typing "jo" while focused gives 20sp text with no ellipsis and sets the
            // controller search to "jo". Deleting back to empty, or any edit without focus, gives
            // 15sp text ellipsized at the end, clears the search to "" and hides the loading view.
            if (search.length() > 0 && composerModeCompletionView.hasFocus()) {
                composerModeCompletionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                composerModeCompletionView.setEllipsize(null);
                if (messagingTopBarController != null)
                    messagingTopBarController.setCurrentCompletionViewSearch(search);
            } else {
                composerModeCompletionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                composerModeCompletionView.setEllipsize(TextUtils.TruncateAt.END);

                if (messagingTopBarController != null)
                    messagingTopBarController.setCurrentCompletionViewSearch("");

                hideLoadingView();
            }

            // Runs after every edit so the controller can update the delete-all button from the
            // current content.
            messagingTopBarController.refreshCompletionViewDeleteAllButton();

            if (listener != null) {
                listener.afterCompletionViewTextChanged(editable, search);
            }
        }
    };

    /**
     * Binds every child view and attaches listeners. The completion view, toolbar menu and focus
     * handling are all set up here, before the controller exists. For that reason the focus
     * listener checks messagingTopBarController for null.
     */
    public void initViews(View view) {
        Log.add(TAG, ": initViews");

        backButton = view.findViewById(R.id.messaging_top_bar_navigation_back_button);

        loadingView = view.findViewById(R.id.messaging_top_bar_loading_view);

        composerModeRootViewContainer = view.findViewById(R.id.messaging_top_bar_composer_container);

        composerModeCompletionView = view.findViewById(R.id.messaging_top_bar_composer_completion_text);
        composerModeDeleteAllCompletionButton = view.findViewById(R.id.messaging_top_bar_composer_delete_all_button);
        composerModeKeypadToggleButton = view.findViewById(R.id.messaging_top_bar_composer_keypad_toggle_button);
        composerModeContactsButton = view.findViewById(R.id.messaging_top_bar_composer_navigation_contact_button);

        displayModeRootViewContainer = view.findViewById(R.id.messaging_top_bar_display_container);

        displayModeToolBarArea = view.findViewById(R.id.messaging_top_bar_display_tool_bar_area);
        displayModeDisplayNamesTopBar = view.findViewById(R.id.messaging_top_bar_display_display_names_text);
        displayModeAvatarTextViewGroupMore = view.findViewById(R.id.messaging_top_bar_display_avatar_group_more);
        displayModeTopBarAvatarCenterArea = view.findViewById(R.id.messaging_top_bar_display_avatar_center_area);
        displayModeAvatarLayout1 = view.findViewById(R.id.messaging_top_bar_display_avatar_1);
        // Both avatar layouts contain children with the same avatar_image and avatar_initials ids,
        // so each is looked up inside its own layout instead of the whole view.
        displayModeAvatarImageView1 = displayModeAvatarLayout1.findViewById(R.id.avatar_image);
        displayModeAvatarTextView1 = displayModeAvatarLayout1.findViewById(R.id.avatar_initials);
        displayModeAvatarLayout2 = view.findViewById(R.id.messaging_top_bar_display_avatar_2);
        displayModeAvatarImageView2 = displayModeAvatarLayout2.findViewById(R.id.avatar_image);
        displayModeAvatarTextView2 = displayModeAvatarLayout2.findViewById(R.id.avatar_initials);

        backButton.setOnClickListener(this);
        displayModeTopBarAvatarCenterArea.setOnClickListener(this);

        composerModeDeleteAllCompletionButton.setOnClickListener(this);
        composerModeKeypadToggleButton.setOnClickListener(this);
        composerModeContactsButton.setOnClickListener(this);

        // Duplicate tokens are rejected, tokens may collapse, and tapping a token selects it.
        // Token additions and removals come back to onTokenAdded and onTokenRemoved.
        composerModeCompletionView.allowDuplicates(false);
        composerModeCompletionView.allowCollapse(true);
        composerModeCompletionView.setTokenClickStyle(ContactPickerTokenTextViewHelper.TokenClickStyle.Select);
        composerModeCompletionView.setTokenListener(this);
        composerModeCompletionView.addTextChangedListener(completionViewTextWatcher);
        composerModeCompletionView.setOnEditorActionListener(this);
        composerModeCompletionView.setOnClickListener(this);
        composerModeCompletionView.setOnLongClickListener(this);

        // Forwards toolbar menu open and close events to the listener.
        displayModeToolBarArea.setMenuCallbacks(new MenuPresenter.Callback() {
            @Override
            public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
                if (listener != null) {
                    listener.onCloseMenu(menu, allMenusAreClosing);
                }
            }

            @Override
            public boolean onOpenSubMenu(MenuBuilder subMenu) {
                if (listener != null) {
                    listener.onOpenSubMenu(subMenu);
                }
                // Always returns false, whatever the listener returns.
                return false;
            }
        }, null);

        // While focused, the keypad toggle is shown and the delete-all button is hidden. On losing
        // focus the toggle is hidden and the controller decides whether delete-all reappears.
        // Either way, the change is passed to HomeActivity when the host fragment belongs to one.
        composerModeCompletionView.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus) {
                composerModeKeypadToggleButton.setVisibility(VISIBLE);
                composerModeDeleteAllCompletionButton.setVisibility(GONE);
            } else {
                composerModeKeypadToggleButton.setVisibility(GONE);
                if (messagingTopBarController != null)
                    messagingTopBarController.refreshCompletionViewDeleteAllButton();
            }
            if (fragment != null && fragment.getActivity() instanceof HomeActivity) {
                ((HomeActivity) fragment.getActivity()).onFocusChange(view1, hasFocus);
            }
        });

        // The add-to-contact item is cached after the menu is inflated so updateTopBar can reveal
        // it for a single receiver who is not a contact.
        displayModeToolBarArea.inflateMenu(R.menu.aa_messaging_toolbar);
        displayModeToolBarArea.setOnMenuItemClickListener(this);
        displayModeAddToContactMenuItem = displayModeToolBarArea.getMenu().findItem(R.id.message_menu_add_to_contact);
    }


/*---------------------------
* MessagingTopBarController Functions
* --------------------------*/


    public void initController() {
        Log.add(TAG, ": initController");

        // The controller gets this view plus the two composer widgets it updates directly. The
        // completion view then gets an empty ArrayAdapter using the platform's one-line list item
        // layout.
        messagingTopBarController = new MessagingTopBarController(this);
        messagingTopBarController.setComposerModeCompletionView(composerModeCompletionView);
        messagingTopBarController.setComposerModeDeleteAllCompletionButton(composerModeDeleteAllCompletionButton);
        composerModeCompletionView.setAdapter(new ArrayAdapter<>(
                getContext(), android.R.layout.simple_list_item_1));
    }

/*---------------------------
* Override Functions
* --------------------------*/

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Returning false leaves every editor action to the default handling.
        return false;
    }

    public enum MESSAGING_TOP_BAR_MODE {
        MESSAGING_DISPLAY_MODE,
        MESSAGING_COMPOSER_MODE
    }

    /**
     * Dispatches on view id. A click on the completion view, which also registers this listener,
     * matches no branch and does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == backButton.getId()) {
            if (listener != null)
                listener.onActionBackClicked();
        } else if (id == displayModeTopBarAvatarCenterArea.getId()) {
            onDisplayModeAvatarCenterAreaClicked();
        } else if (id == composerModeContactsButton.getId()) {
            // Hides the keyboard, then opens the contact picker for phone selection in
            // multiple-picker, select mode, passing the entries added so far.
            NativeKeyboardController.getInstance().hideKeyboard(getContext(), composerModeCompletionView);

            HomeFragmentsViewsController.getInstance().showFragmentView(
                    FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(),
                    ContactMainFragment.getPickerBundle(ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION,
                            ContactMainFragment.CONTACT_MAIN_MODE.MULTIPLE_PICKER_MODE,
                            ContactMainFragment.CONTACT_MAIN_RESULT_MODE.SELECT_MODE,
                            getAddedContactPhoneEntryList()),
                    true
            );
        } else if (id == composerModeDeleteAllCompletionButton.getId()) {
            messagingTopBarController.onCompletionViewDeleteAllButtonClicked();
        } else if (id == composerModeKeypadToggleButton.getId()) {
            // Flips the completion view between TEXT and NUMBER input. The icon is set to match
            // the new input with the same mapping onAttachedToWindow uses: TEXT shows the hide
            // icon, NUMBER shows the keypad icon.
            if (composerModeCompletionView.getInput() == ContactPickerTokenTextViewHelper.Input.TEXT) {
                composerModeCompletionView.setInput(ContactPickerTokenTextViewHelper.Input.NUMBER);
                composerModeKeypadToggleButton.setImageResource(R.drawable.aa_icon_composer_toggle_keypad);
            } else {
                composerModeCompletionView.setInput(ContactPickerTokenTextViewHelper.Input.TEXT);
                composerModeKeypadToggleButton.setImageResource(R.drawable.aa_keypad_icon_hide);
            }
        }
    }

    /**
     * Only logs whether the clipboard holds plain text. Returning false leaves the long press
     * unconsumed, so the completion view's own long-press handling still runs.
     */
    @Override
    public boolean onLongClick(View view) {
        Log.add(TAG, ": onLongClick");

        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClipDescription().hasMimeType("text/plain")) {
            Log.add(TAG, ": onLongClick: can paste some text");
        }
        return false;
    }

    /**
     * Add-to-contact goes to the controller, and the other known items go to the listener. Known
     * ids return true even when there is no listener, which marks them handled. Any other id
     * returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Log.add(TAG, ": onMenuItemClick");

        switch (item.getItemId()) {
            case R.id.message_menu_add_to_contact:
                messagingTopBarController.addToContact();
                return true;
            case R.id.message_menu_timestamp:


                if (listener != null) {
                    listener.onToggleTimeStampsMenuItemClicked();
                }
                return true;
            case R.id.message_menu_add_participants:

                if (listener != null) {
                    listener.onAddParticipantsMenuItem();
                }
                return true;
            case R.id.message_menu_delete_messages:
                if (listener != null) {
                    listener.onDeleteMessagesMenuItem();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Wraps the superclass state in a Bundle together with the mode name. Composer mode also saves
     * the added contacts. Display mode also saves the receiver entries, but only when the
     * controller has a non-null list. As with any view, the framework calls this only for a view
     * with an id that has saving enabled.
     */
    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARCELABLE_SAVED_INSTANCE_STATE, super.onSaveInstanceState());

        bundle.putString(EXTRA_TOP_BAR_MODE, topBarMode.name());
        if (topBarMode == MESSAGING_TOP_BAR_MODE.MESSAGING_COMPOSER_MODE) {
            bundle.putParcelableArrayList(EXTRA_COMPOSER_MODE_ADDED_CONTACT_LIST, messagingTopBarController.getAddedContactPhoneEntryList());
        } else if (topBarMode == MESSAGING_TOP_BAR_MODE.MESSAGING_DISPLAY_MODE) {
            if (messagingTopBarController.getReceiverEntryList() != null)
                bundle.putSerializable(EXTRA_DISPLAY_MODE_RECIEVER_ENTRIES_LIST, messagingTopBarController.getReceiverEntryList());
        }

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            if (bundle.containsKey(EXTRA_TOP_BAR_MODE)) {
                // valueOf throws on a name that is not an enum constant. The name comes from
                // topBarMode.name() in onSaveInstanceState.
                final MESSAGING_TOP_BAR_MODE topBarMode = MESSAGING_TOP_BAR_MODE.valueOf(bundle.getString(EXTRA_TOP_BAR_MODE));
                if (topBarMode == MESSAGING_TOP_BAR_MODE.MESSAGING_COMPOSER_MODE) {
                    if (bundle.containsKey(EXTRA_COMPOSER_MODE_ADDED_CONTACT_LIST)) {
                        // Missing, null or empty contact lists are skipped, so the controller
                        // keeps whatever it already holds.
                        ArrayList<ContactPhoneEntry> contacts = bundle.getParcelableArrayList(EXTRA_COMPOSER_MODE_ADDED_CONTACT_LIST);
                        if (contacts != null && !contacts.isEmpty()) {
                            messagingTopBarController.setAddedContactPhoneEntryList(contacts);
                        }
                    }
                } else if (topBarMode == MESSAGING_TOP_BAR_MODE.MESSAGING_DISPLAY_MODE) {
                    if (bundle.containsKey(EXTRA_DISPLAY_MODE_RECIEVER_ENTRIES_LIST)) {
                        // The entries are saved with putSerializable as an ArrayList, so they come
                        // back through an unchecked cast.
                        ArrayList<ReceiverEntry> saveddReceiverEntryList = (ArrayList<ReceiverEntry>) bundle.getSerializable(EXTRA_DISPLAY_MODE_RECIEVER_ENTRIES_LIST);
                        if (saveddReceiverEntryList != null && !saveddReceiverEntryList.isEmpty()) {
                            // Rebuilds the sorted map keyed by normalizedNumber. Entries that
                            // share a number collapse into the last one, so two saved entries with
                            // the same number restore as one.
                            SortedMap<String, ReceiverEntry> receiverEntrySortedMap = new TreeMap<>();
                            for (ReceiverEntry entry : saveddReceiverEntryList) {
                                receiverEntrySortedMap.put(entry.normalizedNumber, entry);
                            }
                            // This already switches to display mode without animation. The
                            // setTopBarMode call below repeats that and refreshes the bar again.
                            setReceiverEntrySortedMap(receiverEntrySortedMap, true, false);
                        }
                    }
                }
                // Applied after the lists are restored so updateTopBar draws from the restored
                // data.
                setTopBarMode(topBarMode, false);
            }
            // Hands the wrapped superclass state back to ConstraintLayout. A non-Bundle parcelable
            // is passed through unchanged.
            parcelable = bundle.getParcelable(PARCELABLE_SAVED_INSTANCE_STATE);
        }
        super.onRestoreInstanceState(parcelable);
    }

/*---------------------------
* Protected Functions
* --------------------------*/

    @Override
    protected void onAttachedToWindow() {
        Log.add(TAG, ": onAttachedToWindow");

        super.onAttachedToWindow();

        Log.add(TAG, ": onAttachedToWindow: input=" + composerModeCompletionView.getInput());
        if (composerModeCompletionView.getInput() == ContactPickerTokenTextViewHelper.Input.TEXT) {
            composerModeKeypadToggleButton.setImageResource(R.drawable.aa_keypad_icon_hide);
        } else {
            composerModeKeypadToggleButton.setImageResource(R.drawable.aa_icon_composer_toggle_keypad);
        }
    }

/*---------------------------
* Public Functions
* --------------------------*/

    public void clearAddedList() {
        Log.add(TAG + ": clearAddedList");
        if (messagingTopBarController != null) {
            messagingTopBarController.clearAddedList();
        }
    }

    /**
     * Returns null only when no controller exists. The constructor always creates one through
     * initController.
     */
    public ArrayList<ContactPhoneEntry> getAddedContactPhoneEntryList() {
        if (messagingTopBarController != null)
            return messagingTopBarController.getAddedContactPhoneEntryList();
        return null;
    }

    public ContactPickerTokenView getComposerModeCompletionView() {
        return composerModeCompletionView;
    }

    /**
     * Falls back to "" when no controller exists, matching the value the text watcher stores for
     * an empty search.
     */
    public String getCurrentCompletionViewSearch() {
        if (messagingTopBarController != null)
            return messagingTopBarController.getCurrentCompletionViewSearch();
        return "";
    }

    public Fragment getFragment() {
        return fragment;
    }

    public MessagingTopBarListener getListener() {
        return listener;
    }

    public MessagingTopBarController getMessagingTopBarController() {
        return messagingTopBarController;
    }

    public MESSAGING_TOP_BAR_MODE getTopBarMode() {
        return topBarMode;
    }

    /**
     * Also called by the text watcher once the search is empty or focus is lost.
     */
    public void hideLoadingView() {
        loadingView.setVisibility(GONE);
    }

    public boolean isComposerMode() {
        return topBarMode == MESSAGING_TOP_BAR_MODE.MESSAGING_COMPOSER_MODE;
    }

    public boolean isDisplayMode() {
        return topBarMode == MESSAGING_TOP_BAR_MODE.MESSAGING_DISPLAY_MODE;
    }

    public boolean isInTheAddedContactPhoneEntryList(String number) {
        if (messagingTopBarController != null)
            return messagingTopBarController.isInTheAddedContactPhoneEntryList(number);
        return false;
    }

    public void onCompletionViewDeleteAllButtonClicked() {
        if (messagingTopBarController != null)
            messagingTopBarController.onCompletionViewDeleteAllButtonClicked();
    }

    /**
     * Acts only in display mode with a non-null receiver list. A group opens the members screen
     * with every entry. Otherwise only the first entry is used: an empty list is logged and
     * ignored. A known number with no matching contact starts the add-to-contact flow, while a
     * contact or an unknown number opens a contact card built or found from that entry.
     */
    public void onDisplayModeAvatarCenterAreaClicked() {
        if (messagingTopBarController != null && topBarMode == MESSAGING_TOP_BAR_MODE.MESSAGING_DISPLAY_MODE) {
            ArrayList<ReceiverEntry> receiverEntries = messagingTopBarController.getReceiverEntryList();
            if (receiverEntries != null) {
                if (messagingTopBarController.isGroupConversation()) {
                    //showing the group members
                    HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name(), GroupMessageMembersFragment.getBundle(receiverEntries), true);
                } else {
                    //its not a group conversation
                    if (receiverEntries.isEmpty()) {
                        Log.add(TAG, ": onDisplayModeAvatarCenterAreaClicked: ERROR getReceiverEntryList is Empty");
                        return;
                    }
                    ReceiverEntry receiverEntry = receiverEntries.get(0);
                    if (receiverEntry == null)
                        return;

                    // The check for an unknown number uses numberNotFormatted, while the contact
                    // lookup uses normalizedNumber.
                    if (!NumberUtils.isUnknownNumber(receiverEntry.numberNotFormatted) && messagingTopBarController.getContactsDBFacade().getFirstContactFoundWithNumber(receiverEntry.normalizedNumber) == null) {
                        //if the entry is not a contact and not an unknown number
                        messagingTopBarController.onAddToContactClick(receiverEntry);
                    } else {
                        ContactPhoneEntry contact = ReceiverEntryParser.createContactPhoneEntryOrFindContact(messagingTopBarController.getContactsDBFacade(), receiverEntry);
                        HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), ContactCardFragment.getBundle(contact), true);
                    }
                }
            }
        }
    }

    /**
     * Turns the toolbar, the avatar area and the completion view on or off together through
     * UICommons.
     */
    public void refreshViewsVMAProvisioning(boolean enable) {
        UICommons.setEnabled(displayModeToolBarArea, enable, false);
        UICommons.setEnabled(displayModeTopBarAvatarCenterArea, enable, false);
        UICommons.setEnabled(composerModeCompletionView, enable, false);
    }

    /**
     * Adds each entry through the controller with false as the third argument, then notifies the
     * listener once with the whole list. A null or empty list, or a missing controller, adds
     * nothing and sends no callback.
     */
    public void addContactToCompletionViewSelectBox(List<ContactPhoneEntry> contacts, boolean addToView) {
        Log.add(TAG, ": addContactToCompletionViewSelectBox: entries=" + contacts + ", isManuallyAdded=" + addToView);
        if (contacts != null && !contacts.isEmpty() && messagingTopBarController != null) {
            for (ContactPhoneEntry phoneEntry : contacts) {
                messagingTopBarController.addContactToCompletionViewSelectBox(phoneEntry, addToView, false);
            }
            if (listener != null) {
                listener.onContactAddedToCompletionViewSelectBox(contacts, addToView);
            }
        }
    }

    /**
     * Replaces the token set unless the list equals the current added list. List equality needs
     * the same elements in the same order. For example, with [A, B] added, passing [A, B] does
     * nothing, while [B, A] clears and re-adds both. An empty list clears the tokens without a
     * callback. The callback always reports false, whatever addToView is.
     */
    public void setCompletionViewSelectBoxContacts(List<ContactPhoneEntry> contacts, boolean addToView) {
        Log.add(TAG, ": setCompletionViewSelectBoxContacts: entries=" + contacts + ", isManuallyAdded=" + addToView);
        if (contacts != null && messagingTopBarController != null && !contacts.equals(getAddedContactPhoneEntryList())) {
            //Clear the previous result
            onCompletionViewDeleteAllButtonClicked();

            if (!contacts.isEmpty()) {
                for (ContactPhoneEntry contactPhoneEntry : contacts) {
                    messagingTopBarController.addContactToCompletionViewSelectBox(contactPhoneEntry, addToView, false);
                }
                if (listener != null) {
                    listener.onContactAddedToCompletionViewSelectBox(contacts, false);
                }
            }
        }
    }

    /**
     * Unlike the list versions, this passes true as the controller's third argument and does not
     * notify the listener.
     */
    public void addContactToCompletionViewSelectBox(ContactPhoneEntry phoneEntry, boolean addToView) {
        Log.add(TAG, ": addContactToCompletionViewSelectBox: entry=" + phoneEntry + ", isManuallyAdded=" + addToView);
        if (messagingTopBarController != null)
            messagingTopBarController.addContactToCompletionViewSelectBox(phoneEntry, addToView, true);
    }

    public void setListener(MessagingTopBarListener listener) {
        this.listener = listener;
    }

    /**
     * Without a controller nothing happens, not even the mode switch.
     */
    public void setReceiverEntrySortedMap(SortedMap<String, ReceiverEntry> receiverEntrySortedMap, boolean switchToDisplayMode, boolean animated) {
        if (messagingTopBarController != null) {
            messagingTopBarController.setReceiverEntrySortedMap(receiverEntrySortedMap);
            if (switchToDisplayMode) {
                setTopBarMode(MESSAGING_TOP_BAR_MODE.MESSAGING_DISPLAY_MODE, animated);
            }
        }
    }

    /**
     * With animation, the matching set fades the old container out and then fades the new one in.
     * If that set is already running, no new animation starts. Without animation, visibility and
     * alpha are set at once to the values the animators leave at their end. In every case
     * topBarMode is updated and updateTopBar runs.
     */
    public void setTopBarMode(MESSAGING_TOP_BAR_MODE newTopBarMode, boolean animated) {
        if (newTopBarMode == MESSAGING_TOP_BAR_MODE.MESSAGING_DISPLAY_MODE) {
            if (animated) {
                if (!showTopBarDisplayModeAnimatorSet.isRunning()) {
                    // Cancelling and re-declaring the sequence before start means each animated
                    // switch plays the hide fade first, then the show fade.
                    showTopBarDisplayModeAnimatorSet.cancel();
                    showTopBarDisplayModeAnimatorSet.playSequentially(hideComposerRootViewAnimator, showDisplayRootViewAnimator);
                    showTopBarDisplayModeAnimatorSet.start();
                }
            } else {
                composerModeRootViewContainer.setVisibility(GONE);
                composerModeRootViewContainer.setAlpha(0f);
                displayModeRootViewContainer.setVisibility(VISIBLE);
                displayModeRootViewContainer.setAlpha(1f);
            }
        } else if (newTopBarMode == MESSAGING_TOP_BAR_MODE.MESSAGING_COMPOSER_MODE) {
            if (animated) {
                if (!showTopBarComposerModeAnimatorSet.isRunning()) {
                    showTopBarComposerModeAnimatorSet.cancel();
                    showTopBarComposerModeAnimatorSet.playSequentially(hideDisplayRootViewAnimator, showComposerRootViewAnimator);
                    showTopBarComposerModeAnimatorSet.start();
                }
            } else {
                displayModeRootViewContainer.setVisibility(GONE);
                displayModeRootViewContainer.setAlpha(0f);
                composerModeRootViewContainer.setVisibility(VISIBLE);
                composerModeRootViewContainer.setAlpha(1f);
            }
        }
        // Assigned after the containers change and before updateTopBar, which reads the field to
        // decide what to draw.
        topBarMode = newTopBarMode;
        updateTopBar();
    }

    public void showLoadingView() {
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Redraws only in display mode. Composer mode has nothing to refresh here.
     */
    public void updateTopBar() {
        if (topBarMode == MESSAGING_TOP_BAR_MODE.MESSAGING_DISPLAY_MODE && messagingTopBarController != null) {
            if (messagingTopBarController.isGroupConversation()) {
                displayModeAvatarLayout1.setVisibility(VISIBLE);
                displayModeAvatarLayout2.setVisibility(VISIBLE);
                // Two avatars cover the first two receivers, and the rest are counted in the
                // badge. For example, five receivers show "+3", while exactly two hide the badge.
                if (messagingTopBarController.getReceiverEntrySortedMap().size() > 2) {
                    displayModeAvatarTextViewGroupMore.setText("+" + (messagingTopBarController.getReceiverEntrySortedMap().size() - 2));
                    displayModeAvatarTextViewGroupMore.setVisibility(VISIBLE);
                } else {
                    displayModeAvatarTextViewGroupMore.setVisibility(GONE);
                }
            } else {
                displayModeAvatarLayout1.setVisibility(VISIBLE);
                displayModeAvatarLayout2.setVisibility(GONE);
                displayModeAvatarTextViewGroupMore.setVisibility(GONE);
                // For a single conversation, the add-to-contact item is shown only when the first
                // receiver entry exists and isContact is false.
                if (messagingTopBarController.getReceiverEntryList() != null && !messagingTopBarController.getReceiverEntryList().isEmpty()) {
                    ReceiverEntry receiverEntry = messagingTopBarController.getReceiverEntryList().get(0);
                    if (receiverEntry != null && !receiverEntry.isContact) {
                        displayModeAddToContactMenuItem.setVisible(true);
                    }
                }
            }

            // Avatars and display names are drawn only when the controller has a receiver map.
            if (messagingTopBarController.getReceiverEntrySortedMap() != null) {
                messagingTopBarController.setAvatarInTopBar(
                        displayModeAvatarImageView1,
                        displayModeAvatarTextView1,
                        displayModeAvatarImageView2,
                        displayModeAvatarTextView2
                );
                messagingTopBarController.setDisplayNamesInTopBar(displayModeDisplayNamesTopBar);
            }
        } else if (topBarMode == MESSAGING_TOP_BAR_MODE.MESSAGING_COMPOSER_MODE) {
            //nothing to update in composer mode
        }
    }

    /**
     * Called when the completion view adds a token, which is then recorded through the controller
     * with false and true as the flags.
     */
    @Override
    public void onTokenAdded(ContactPhoneEntry contactPhoneEntry) {
        Log.add(TAG, ": onTokenAdded token=", contactPhoneEntry);
        if (messagingTopBarController != null)
            messagingTopBarController.addContactToCompletionViewSelectBox(contactPhoneEntry, false, true);
    }

    /**
     * Called when the completion view removes a token, which is then removed from the controller's
     * added list.
     */
    @Override
    public void onTokenRemoved(ContactPhoneEntry contactPhoneEntry) {
        Log.add(TAG, ": onTokenRemoved token=", contactPhoneEntry);
        if (messagingTopBarController != null)
            messagingTopBarController.removeContactFromAddedList(contactPhoneEntry);
    }
}
