/*
 * Manages a stack of settings panels that slide in and out of a shared container, as the base for
 * settings controllers linked in a parent and child tree. A subclass builds a panel with
 * getListView, records it with pushSettingsViewToStack, then animates it in with showSettingsView.
 * handleBackKey, hideSettingsView and the closeAll methods pop panels and slide the previous panel
 * or the main menu back into place. The view-holder stack, container, fragment and
 * ProfileSettingsController are all passed in, so controllers built with the same stack act on one
 * another's panels. The fragment's animating flag is set while slides run, and the back and
 * single-pane close paths skip starting a hide while it is set.
 */
package com.meldevo.beam.controllers.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.SettingsAdapter;
import com.meldevo.beam.adapters.SettingsCallForwardingAdapter;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.controllers.ProfileSettingsController;
import com.meldevo.beam.models.SettingsHierarchyItem;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.fragment.ProfileSettingsFragment;
import com.meldevo.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

/**
 * SettingsParentController provides methods to show and hide settings views
 */
public abstract class SettingsParentController implements Serializable, View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private String TAG_PARENT = "SettingsParentController";

    /**
     * Each panel's root view gets 100 plus the stack depth at build time, and its list view gets
     * 200 plus that depth. A panel built on an empty stack gets ids 100 and 200, and the next
     * panel gets 101 and 201.
     */
    protected static final int SETTINGS_VIEW_BASE_ID = 100;
    protected static final int SETTINGS_VIEW_LIST_BASE_ID = SETTINGS_VIEW_BASE_ID + 100;

    protected Activity activity;

    protected View mainMenu;

    protected ProfileSettingsFragment fragment;
    protected ProfileSettingsController profileSettingsController;

    protected ViewGroup settingsViewContainer;

    /**
     * Holds the open panels with the visible one on top. Callers pop and peek it, so each of those
     * calls is guarded by a size or empty check.
     */
    protected Stack<ProfileSettingsFragment.ViewHolder> settingViewStack;

    /**
     * Read once at construction; closeAllSettingsView asks UICommons again on each call instead of
     * using this field.
     */
    protected boolean isMultiPaneMode;

    /**
     * Row last clicked in this controller's list. A child tints it while the child's panel is open
     * and restores its selector background when the child closes.
     */
    protected View selectedView;

    protected SettingsParentController parentController;

    protected View subMenuView;

    protected ArrayList<SettingsParentController> subControllerList;

    /**
     * Set true only by showSettingsView and cleared by every hide, back and close path, so a
     * parent can stay open while a child is the current controller.
     */
    protected boolean isOpened;

    /**
     * When true, the next animated showSettingsView waits 550 ms instead of 150 ms before sliding
     * and then resets this flag; nothing in this class sets it.
     */
    protected boolean isHidingSettingsView;

    /**
     * Notified from the end of a show slide, after any settings reload.
     */
    protected ShowAnimationListener showAnimationListener;

    /**
     * Initializes a new instance of SettingsParentController
     */
    public SettingsParentController(ProfileSettingsController profileSettingsController,
                                    Activity hostActivity,
                                    ProfileSettingsFragment fragment,
                                    ViewGroup settingsViewContainer,
                                    Stack<ProfileSettingsFragment.ViewHolder> settingViewHolderStack,
                                    RelativeLayout mainMenu) {

        // Starts closed with no children. The stack and container are kept as the same objects the
        // caller passed, so changes to them are seen by the caller too.
        this.subControllerList = new ArrayList<>();
        this.isOpened = false;
        this.isHidingSettingsView = false;

        this.profileSettingsController = profileSettingsController;
        this.activity = hostActivity;
        this.fragment = fragment;
        this.mainMenu = mainMenu;

        this.settingsViewContainer = settingsViewContainer;
        this.settingViewStack = settingViewHolderStack;

        this.isMultiPaneMode = UICommons.isMultiPaneMode(activity);
    }

    /**
     * Inserts at a fixed index so subclasses can fetch a child by a position constant. An index
     * larger than the current list size makes ArrayList throw IndexOutOfBoundsException.
     */
    public void addSubControllerToList(int index, SettingsParentController subController) {
        this.subControllerList.add(index, subController);
    }

    /**
     * Closes all multi pane settings view
     */
    public void closeAllMultiPaneSettingsView() {
        // With an empty stack nothing slides and only isOpened is cleared.
        if (settingViewStack.size() > 0) {

            // Set before the slide starts and cleared in the end listener, so back presses during
            // the slide skip their hide.
            this.fragment.setIsAnimating(true);

            AnimatorSet slideAnimatorSet = new AnimatorSet();
            slideAnimatorSet.setDuration(350);
            slideAnimatorSet.setInterpolator(new DecelerateInterpolator());

            // Only the top panel is animated, moving left by the container width, for example from
            // 0 to -600 px in a 600 px container; the lower panels are removed without animation
            // when it ends.
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(settingViewStack.peek().root, "translationX", 0, -settingsViewContainer.getWidth());
            slideAnimatorSet.play(anim2);
            slideAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The stack is emptied only after the slide ends, so the top panel stays
                    // attached while it moves.
                    while (settingViewStack.size() > 0) {
                        ProfileSettingsFragment.ViewHolder viewHolder = settingViewStack.pop();
                        settingsViewContainer.removeView(viewHolder.root);
                    }

                    fragment.setIsAnimating(false);
                }
            });

            slideAnimatorSet.start();

            // Search for the parent controller that contains root view
            SettingsParentController parentController = this.parentController;
            // Walks up until it reaches a FeaturesSettingsController or a controller with no
            // parent, whichever comes first. If this controller has no parent, no controller is
            // made current here.
            while (parentController != null && parentController.getParentController() != null) {
                if (parentController instanceof FeaturesSettingsController) {
                    break;
                } else {
                    parentController = parentController.getParentController();
                }
            }

            // Set parent controller to be current
            if (parentController != null) {
                // The ancestor is marked closed before it becomes the current controller.
                parentController.isOpened = false;
                profileSettingsController.setCurrentSettingsController(parentController);
            }
        }

        // Current controller will never equals root view controller in multi pane mode
        this.isOpened = false;
    }

    /**
     * Closes all settings view.
     */
    public void closeAllSettingsView() {
        // Checks the mode on each call rather than reading the cached isMultiPaneMode field.
        if (UICommons.isMultiPaneMode(activity)) {
            closeAllMultiPaneSettingsView();
        } else {
            closeAllSinglePaneSettingsView();
        }
    }

    /**
     * Closes all single pane settings view
     */
    public void closeAllSinglePaneSettingsView() {
        // Hides every panel in one pass by hiding down to a stack size of 0.
        if (settingViewStack.size() > 0) {
            // Swaps the parent's selected row from the pressed colour set in
            // pushSettingsViewToStack back to its list selector drawable.
            if (this.getParentController() != null && this.getParentController().getSelectedView() != null)
                this.getParentController().getSelectedView().setBackground(activity.getResources().getDrawable(R.drawable.aa_menu_list_white_selector, null));

            // Hides the soft keyboard from whichever view holds focus before the panels leave.
            View focusedView = NativeKeyboardController.getInstance().getViewWithFocus();
            if (focusedView != null) {
                NativeKeyboardController.getInstance().hideKeyboard(activity, focusedView);
            }

            // If a slide is already running the hide is skipped, but the current controller below
            // is still switched.
            if (!fragment.isAnimating())
                this.hideSettingsView(0);

            // A root controller with no parent stays current itself; otherwise control returns to
            // the parent.
            if (this.getParentController() == null)
                profileSettingsController.setCurrentSettingsController(this);
            else
                profileSettingsController.setCurrentSettingsController(this.getParentController());
        }

        this.isOpened = false;
    }

    /**
     * Sets up a freshly inflated panel: it assigns ids from the depth, forces full width, sends
     * back and row clicks to this controller, picks an adapter and sets the title. It must run
     * before pushSettingsViewToStack, because the ids use the stack size at call time. The root
     * view must already hold RelativeLayout.LayoutParams, or the cast fails.
     */
    protected ListView getListView(View rootView, SettingsHierarchyItem settingsHierarchyItem, ArrayList<SettingsRowItem> settingsItems) {
        ListView listView = (ListView) rootView.findViewById(R.id.sub_menu_list);
        TextView title = (TextView) rootView.findViewById(R.id.sub_menu_title);
        View backButton = rootView.findViewById(R.id.back_button);

        // Set base id for root view and list view
        rootView.setId(SETTINGS_VIEW_BASE_ID + settingViewStack.size());
        listView.setId(SETTINGS_VIEW_LIST_BASE_ID + settingViewStack.size());

        // Settings view has the same width with settings view container
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        // Full width matches the container, which is the distance the show and hide slides move in
        // multi-pane mode.
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(layoutParams);

        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // With null items no adapter is set, so the list keeps whatever adapter it already had.
        if (settingsItems != null) {
            BaseAdapter settingsListAdapter ;
            // The call-forwarding panel is recognised by its title key and gets its own adapter.
            // notifyDataSetChangedWithDelay refreshes only that adapter type.
            if (settingsHierarchyItem.title.equals("settings_call_forwarding")) {
                settingsListAdapter = new SettingsCallForwardingAdapter(activity, settingsItems, profileSettingsController);
            } else {
                settingsListAdapter = new SettingsAdapter(activity, settingsItems, profileSettingsController);
            }

            listView.setAdapter(settingsListAdapter);
        }
        View leftShadowView = rootView.findViewById(R.id.left_shadow);
        // The left shadow is visible only in multi-pane mode.
        leftShadowView.setVisibility(isMultiPaneMode ? View.VISIBLE : View.GONE);
        // The title text is the same hierarchy title tested above for the adapter choice.
        title.setText(settingsHierarchyItem.title);

        return listView;
    }

    public SettingsParentController getParentController() {
        return this.parentController;
    }

    public View getSelectedView() {
        return this.selectedView;
    }

    public ArrayList<SettingsParentController> getSubControllerList() {
        return this.subControllerList;
    }

    /**
     * Handles back key (by calling handleBackKey() on the top of settings view controller stack)
     *
     * @return boolean value of whether sub-view controller handles back key or not
     */
    public boolean handleBackKey() {
        // Marked closed even when the stack is empty and false is returned.
        this.isOpened = false;
        // Returns true whenever a panel exists, even when the hide below was skipped because a
        // slide was running.
        if (settingViewStack.size() > 0) {
            if (this.getParentController() != null && this.getParentController().getSelectedView() != null)
                this.getParentController().getSelectedView().setBackground(activity.getResources().getDrawable(R.drawable.aa_menu_list_white_selector, null));

            View focusedView = NativeKeyboardController.getInstance().getViewWithFocus();
            if (focusedView != null) {
                NativeKeyboardController.getInstance().hideKeyboard(activity, focusedView);
            }

            // Hides only the top panel by hiding down to size minus one, so three open panels
            // leave two.
            if (!fragment.isAnimating())
                this.hideSettingsView(settingViewStack.size() - 1);

            if (this.getParentController() == null)
                profileSettingsController.setCurrentSettingsController(this);
            else
                profileSettingsController.setCurrentSettingsController(this.getParentController());

            return true;
        }

        return false;
    }

    /**
     * Hides settings view
     *
     * @param hidingPos stack size left after hiding
     */
    public void hideSettingsView(int hidingPos) {

        // Pops every panel above hidingPos at once and slides all of them together. hidingPos must
        // lie between 0 and the stack size. When it equals the size the loop runs zero times, and
        // only an empty 350 ms set runs before it clears the animating flag.
        this.isOpened = false;

        final int size = settingViewStack.size();
        AnimatorSet slideAnimatorSet = new AnimatorSet();

        // Hide settings view and loop through the stack to get the view
        // that needs presenting regarding the hidingPos
        final int fullWidth = mainMenu.getWidth();
        // One animator set for each level to hide. A stack of 3 with hidingPos 1 gives two sets,
        // with the top panel first.
        final AnimatorSet[] levelAnimatorSets = new AnimatorSet[size - hidingPos];
        for (int i = size, pos = 0; i > hidingPos; i--, pos++) {
            /*
                levelAnimatorSets stores a temporary animator set for each hidden settings view level
                The purpose of using temporary one is that all animator set animates(hides)
                at the same time but not one after one
             */
            final ProfileSettingsFragment.ViewHolder viewHolder = settingViewStack.pop();

            AnimatorSet levelAnimatorSet = new AnimatorSet();
            if (isMultiPaneMode) {
                // In multi-pane mode the popped panel slides right by the container width while
                // the panel now on top returns from minus that width to 0.
                if (settingViewStack.size() > 0) {
                    levelAnimatorSet.playTogether(
                            ObjectAnimator.ofFloat(viewHolder.root, "translationX", 0, settingsViewContainer.getWidth()),
                            ObjectAnimator.ofFloat(settingViewStack.peek().root, "translationX", -settingsViewContainer.getWidth(), 0));
                } else {
                    // With nothing left beneath, the last panel slides left off the container
                    // instead, and the main menu does not move.
                    levelAnimatorSet.play(ObjectAnimator.ofFloat(viewHolder.root, "translationX", 0, -settingsViewContainer.getWidth()));
                }
            } else {
                // Single-pane slides move by the main menu width rather than the container width.
                if (settingViewStack.size() > 0)
                    levelAnimatorSet.playTogether(
                            ObjectAnimator.ofFloat(viewHolder.root, "translationX", 0, fullWidth),
                            ObjectAnimator.ofFloat(settingViewStack.peek().root, "translationX", -fullWidth, 0));
                else {
                    // Popping the bottom panel in single pane brings the main menu back from
                    // -fullWidth, reversing the shift made in showSettingsView.
                    levelAnimatorSet.playTogether(
                            ObjectAnimator.ofFloat(viewHolder.root, "translationX", 0, fullWidth),
                            ObjectAnimator.ofFloat(mainMenu, "translationX", -fullWidth, 0));
                }
            }
            levelAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each view is detached only after its own slide ends. Because all pops
                    // already happened, the peek below sees the panel on top after the whole hide,
                    // not necessarily the one this level uncovered.
                    settingsViewContainer.removeView(viewHolder.root);

                    // Update setting list only after animation finished
                    if (!settingViewStack.empty() && settingViewStack.peek().listView != null && settingViewStack.peek().listView.getAdapter() != null)
                        ((BaseAdapter) settingViewStack.peek().listView.getAdapter()).notifyDataSetChanged();

                }
            });

            levelAnimatorSets[pos] = levelAnimatorSet;
        }

        // AnimatorSet passes its duration and interpolator on to its children, so every level set
        // gets the same 350 ms decelerating timing.
        slideAnimatorSet.setDuration(350);
        slideAnimatorSet.setInterpolator(new DecelerateInterpolator());
        slideAnimatorSet.playTogether(levelAnimatorSets);
        slideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This method only clears the flag and never sets it.
                fragment.setIsAnimating(false);
            }
        });

        slideAnimatorSet.start();
    }

    /* Boolean value to see if the settings view controller is opened
  *  Parent controller may not be the current one
  */
    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Posts the refresh to a Handler on the calling thread's Looper and runs it after ms
     * milliseconds. The stack is read when the refresh runs, so it refreshes whatever panel is on
     * top at that time, and only if that panel uses SettingsCallForwardingAdapter.
     */
    public void notifyDataSetChangedWithDelay(int ms) {
        new Handler().postDelayed(
                () -> {
                    if (!this.settingViewStack.isEmpty()) {
                        ListView listView = this.settingViewStack.peek().listView;
                        if (listView != null && listView.getAdapter() instanceof SettingsCallForwardingAdapter) {
                            ((SettingsCallForwardingAdapter)listView.getAdapter()).notifyDataSetChanged();
                        }
                    } else {
                        Log.add(TAG_PARENT, ": notifyDataSetChangedWithDelay: " + "settingViewStack is Empty!");
                    }
                },
                ms
        );
    }

    @Override
    public void onClick(View view) {
        // The back button hands off to the fragment's handleBackKey rather than hiding a panel
        // directly.
        if (view.getId() == R.id.back_button) {
            this.fragment.handleBackKey();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Subclasses call this first, so the clicked row is recorded before they act on it.
        setSelectedView(view);
    }

    /**
     * Empty hook for subclasses that keep state across recreation.
     */
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Empty hook for subclasses.
     */
    public void onSettingsOpened() {
    }

    /**
     * Pushes settings view to view holder stack
     */
    protected void pushSettingsViewToStack(View rootView, SettingsHierarchyItem settingsHierarchyItem, ListView listView) {
        ProfileSettingsFragment.ViewHolder viewHolder = new ProfileSettingsFragment.ViewHolder();
        viewHolder.root = rootView;
        viewHolder.listView = listView;
        viewHolder.settingsHierarchyItem = settingsHierarchyItem;
        // The push must happen before showSettingsView, which peeks and briefly pops this stack to
        // find the panel beneath the new one.
        settingViewStack.push(viewHolder);

        // Pushing makes this controller current, so subclasses' row-click checks on the current
        // controller now pass for it.
        profileSettingsController.setCurrentSettingsController(this);

        // Tints the parent's chosen row with the pressed colour while this panel is open; the
        // close and back paths put its selector back.
        if (this.getParentController() != null && this.getParentController().getSelectedView() != null)
            this.getParentController().getSelectedView().setBackgroundColor(activity.getResources().getColor(R.color.menu_list_pressed));
    }

    public void setParentController(SettingsParentController parentController) {
        this.parentController = parentController;
    }

    /**
     * Sets selected view of sub-view controller
     */
    public void setSelectedView(View view) {
        this.selectedView = view;
    }

    /**
     * Shows settings view
     */
    protected void showSettingsView(final View rootView, final SettingsHierarchyItem settingsHierarchyItem, boolean isCurrentController, final boolean needsReloadingSettings) {

        // The root view is added to the container here, so it must not already have a parent.
        this.isOpened = true;

        // Add subview to container
        settingsViewContainer.addView(rootView);

        // When this controller is not current, the panel appears at once without sliding, and its
        // settings load immediately instead of after a slide.
        if (!isCurrentController) {

            rootView.setVisibility(View.VISIBLE);

            if (needsReloadingSettings && !settingViewStack.isEmpty()) {
                profileSettingsController.loadSettings(settingsHierarchyItem.resource, settingsHierarchyItem.title, settingViewStack.peek().listView);
            }

        } else {
            final int fullWidth = mainMenu.getWidth();

            AnimatorSet slideAnimatorSet = new AnimatorSet();

            ObjectAnimator anim2;

            // In multi pane mode and multiple levels of view in stack
            // In order to recover fragment to the top level settings view
            if (isMultiPaneMode) {
                // With more than one panel, the new one (already pushed) is popped briefly so the
                // panel under it can be peeked, then pushed back. For a stack A then B, B slides
                // in from the container's right edge while A slides left by the container width.
                if (settingViewStack.size() > 1) {
                    ProfileSettingsFragment.ViewHolder viewHolder = settingViewStack.pop();

                    anim2 = ObjectAnimator.ofFloat(rootView, "translationX", settingsViewContainer.getWidth(), 0);
                    slideAnimatorSet.playTogether(anim2, ObjectAnimator.ofFloat(settingViewStack.peek().root, "translationX", 0, -settingsViewContainer.getWidth()));
                    settingViewStack.push(viewHolder);
                } else {
                    // A single panel in multi-pane mode slides in from the left by the main menu
                    // width.
                    anim2 = ObjectAnimator.ofFloat(rootView, "translationX", -fullWidth, 0);
                    slideAnimatorSet.play(anim2);
                }
            } else {
                // In single pane the new panel always enters from the right edge by the main menu
                // width.
                anim2 = ObjectAnimator.ofFloat(rootView, "translationX", fullWidth, 0);

                if (settingViewStack.size() > 1) {
                    ProfileSettingsFragment.ViewHolder viewHolder = settingViewStack.pop();
                    slideAnimatorSet.playTogether(anim2, ObjectAnimator.ofFloat(settingViewStack.peek().root, "translationX", 0, -fullWidth));
                    settingViewStack.push(viewHolder);
                } else {
                    // The first panel in single pane pushes the main menu off to the left as it
                    // slides in.
                    slideAnimatorSet.playTogether(
                            anim2, ObjectAnimator.ofFloat(mainMenu, "translationX", 0, -fullWidth));
                }
            }

            // The slide starts after 150 ms, or after 550 ms when isHidingSettingsView is set;
            // that flag is then reset for the next show.
            slideAnimatorSet.setStartDelay(150);
            slideAnimatorSet.setDuration(350);
            slideAnimatorSet.setInterpolator(new DecelerateInterpolator());

            if (isHidingSettingsView) {
                slideAnimatorSet.setStartDelay(550);
                isHidingSettingsView = false;
            }

            // The listener sits on the new panel's animator, so visibility, the animating flag and
            // the reload follow that panel's slide.
            anim2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    rootView.setVisibility(View.VISIBLE);
                    fragment.setIsAnimating(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Errors from the reload or the listener are logged rather than thrown out of
                    // the animator callback.
                    try {
                        // Loads into the list of whichever panel is on top when the slide ends.
                        if (needsReloadingSettings && !settingViewStack.isEmpty()) {
                            profileSettingsController.loadSettings(settingsHierarchyItem.resource, settingsHierarchyItem.title, settingViewStack.peek().listView);
                        }

                        if (showAnimationListener != null)
                            showAnimationListener.onShowAnimationEnd();

                        if (showAnimationListener != null)
                            showAnimationListener.onShowAnimationEnd();

                        fragment.setIsAnimating(false);
                    } catch (Exception ex) {
                        Log.printStackTrace(ex);
                    }
                }

            });

            slideAnimatorSet.start();
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface ShowAnimationListener {
        void onShowAnimationEnd();
    }
}
