/*
 * Handles clicks in the root section of the contact edit list: the photo button goes to the
 * controller, and the expand button toggles between one full-name field and separate name-part
 * fields. The toggle reads the name-prefix field's visibility to pick a direction, copies text
 * between the item model and the fields, then runs a two-stage fade. The item's isFullNameExpanded
 * flag is set as soon as the fade starts, not when it ends. Company and position fields fade in
 * both directions but are never hidden, so they stay in both layouts.
 */
package com.meldevo.beam.customlistener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ContactEditListAdapter.RootSectionViewHolder;
import com.meldevo.beam.controllers.ContactEditController;
import com.meldevo.beam.models.ContactEditRootSectionItem;

import java.util.ArrayList;
import java.util.List;

public class RootSectionClickListener implements RootSectionViewHolder.ClickListener {

    /**
     * Receives the photo button click; only onAddPhotoButtonClicked uses it.
     */
    private final ContactEditController contactEditController;

    /**
     * Model of the section being edited, holding the name parts, the combined full name and the
     * expanded flag that the toggle keeps in step with the fields.
     */
    private final ContactEditRootSectionItem rootItem;

    public RootSectionClickListener(ContactEditRootSectionItem rootItem,
                                    ContactEditController contactEditController) {

        this.rootItem = rootItem;
        this.contactEditController = contactEditController;
    }

    /**
     * Switches to the single full-name layout: name-part, company and position fields fade to
     * alpha 0 together over 200 ms, then the full-name, company and position views fade back to 1
     * over 500 ms.
     */
    private void collapseFullName(final RootSectionViewHolder viewHolder) {

        View views[] = new View[] {
                viewHolder.namePrefixLabel,
                viewHolder.namePrefixEditText,
                viewHolder.firstNameLabel,
                viewHolder.firstNameEditText,
                viewHolder.middleNameLabel,
                viewHolder.middleNameEditText,
                viewHolder.lastNameLabel,
                viewHolder.lastNameEditText,
                viewHolder.nameSuffixLabel,
                viewHolder.nameSuffixEditText,
                viewHolder.companyLabel,
                viewHolder.companyEditText,
                viewHolder.positionLabel,
                viewHolder.positionEditText
        };

        List<Animator> fieldAnimatorList  = new ArrayList<>();

        for(final View view: views) {

            // Each view gets its own animator so its end callback can hide just that view once it
            // is fully transparent.
            Animator animator = ObjectAnimator.ofFloat(view, "alpha", 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Company and position are skipped because the second stage only raises their
                    // alpha and never their visibility; if they were GONE here they would stay
                    // hidden.
                    if(view != viewHolder.companyEditText && view != viewHolder.companyLabel &&
                            view != viewHolder.positionEditText && view != viewHolder.positionLabel) {
                        view.setVisibility(View.GONE);
                    }
                }
            });

            fieldAnimatorList.add(animator);
        }

        //Fade out fields animation
        AnimatorSet fieldsAnimatorSet = new AnimatorSet();
        fieldsAnimatorSet.playTogether(fieldAnimatorList);
        fieldsAnimatorSet.setDuration(200);

        //fade in FullName field animation
        AnimatorSet fullNameAnimatorSet = new AnimatorSet();
        // Company and position fade back in here after fading out above, so they briefly dip to
        // transparent during the switch.
        fullNameAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(viewHolder.fullNameLabel, "alpha", 1),
                ObjectAnimator.ofFloat(viewHolder.fullNameEditText, "alpha", 1),
                ObjectAnimator.ofFloat(viewHolder.companyLabel, "alpha", 1),
                ObjectAnimator.ofFloat(viewHolder.companyEditText, "alpha", 1),
                ObjectAnimator.ofFloat(viewHolder.positionLabel, "alpha", 1),
                ObjectAnimator.ofFloat(viewHolder.positionEditText, "alpha", 1)
        );

        fullNameAnimatorSet.setDuration(500);
        // The full-name field is made VISIBLE when this second stage starts, which is only after
        // the name-part fields have faded out, and the button text changes to the more-fields
        // resource at the same moment.
        fullNameAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                viewHolder.fullNameEditText.setVisibility(View.VISIBLE);
                viewHolder.expandFullNameButton.setText(R.string.contact_edit_more_fields);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // The second set starts only after the first one ends, and the decelerating interpolator
        // set on the parent is applied to every child animation.
        animatorSet.playSequentially(fieldsAnimatorSet, fullNameAnimatorSet);
        animatorSet.start();
    }

    /**
     * Mirror of collapseFullName with the order reversed: the full-name group fades out over 200
     * ms first, then the name parts, company and position fade in over 500 ms.
     */
    private void expandFullName(final RootSectionViewHolder viewHolder) {

        View views[] = new View[] {
                viewHolder.namePrefixLabel,
                viewHolder.namePrefixEditText,
                viewHolder.firstNameLabel,
                viewHolder.firstNameEditText,
                viewHolder.middleNameLabel,
                viewHolder.middleNameEditText,
                viewHolder.lastNameLabel,
                viewHolder.lastNameEditText,
                viewHolder.nameSuffixLabel,
                viewHolder.nameSuffixEditText,
                viewHolder.companyLabel,
                viewHolder.companyEditText,
                viewHolder.positionLabel,
                viewHolder.positionEditText
        };

        List<Animator> fieldAnimatorList  = new ArrayList<>();

        for(final View view: views) {

            Animator animator = ObjectAnimator.ofFloat(view, "alpha", 1);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Name-part views hidden by a collapse are made VISIBLE as their fade-in
                    // begins, or the alpha change would not show; company and position were never
                    // hidden.
                    if(view != viewHolder.companyEditText && view != viewHolder.companyLabel &&
                            view != viewHolder.positionEditText && view != viewHolder.positionLabel) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });

            fieldAnimatorList.add(animator);
        }

        //Fade in fields animation
        AnimatorSet fieldsAnimatorSet = new AnimatorSet();
        fieldsAnimatorSet.playTogether(fieldAnimatorList);
        fieldsAnimatorSet.setDuration(500);

        //fade out FullName field animation
        AnimatorSet fullNameAnimatorSet = new AnimatorSet();
        fullNameAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(viewHolder.fullNameLabel, "alpha", 0),
                ObjectAnimator.ofFloat(viewHolder.fullNameEditText, "alpha", 0),
                ObjectAnimator.ofFloat(viewHolder.companyLabel, "alpha", 0),
                ObjectAnimator.ofFloat(viewHolder.companyEditText, "alpha", 0),
                ObjectAnimator.ofFloat(viewHolder.positionLabel, "alpha", 0),
                ObjectAnimator.ofFloat(viewHolder.positionEditText, "alpha", 0)
        );

        // The full-name field is hidden only once its fade-out has finished, and then the button
        // switches to the less-fields text.
        fullNameAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                viewHolder.fullNameEditText.setVisibility(View.GONE);
                viewHolder.expandFullNameButton.setText(R.string.contact_edit_less_fields);
            }
        });

        fullNameAnimatorSet.setDuration(200);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playSequentially(fullNameAnimatorSet, fieldsAnimatorSet);
        animatorSet.start();
    }

    /**
     * Rebuilds the combined name from the parts through the model and writes it into both the
     * model and the field, so the stored fullName matches what is shown.
     */
    private void setFullNameField(RootSectionViewHolder viewHolder) {
        rootItem.fullName = rootItem.getFullNameFromNameParts();
        viewHolder.fullNameEditText.setText(rootItem.fullName);
    }

    /**
     * Copies the model's current name parts into their fields so they show the stored values when
     * they fade in.
     */
    private void setNameFields(RootSectionViewHolder viewHolder) {

        viewHolder.namePrefixEditText.setText(rootItem.namePrefix);
        viewHolder.firstNameEditText.setText(rootItem.firstName);
        viewHolder.middleNameEditText.setText(rootItem.middleName);
        viewHolder.lastNameEditText.setText(rootItem.lastName);
        viewHolder.nameSuffixEditText.setText(rootItem.nameSuffix);

    }

    /**
     * Nothing in this listener changes here; the controller shows the picture options.
     */
    @Override
    public void onAddPhotoButtonClicked() {
        contactEditController.showUploadPictureOptions();
    }

    @Override
    public void onExpandFullNameClicked(RootSectionViewHolder viewHolder) {

        // The prefix field is GONE only after a collapse finishes, so it marks which layout is
        // showing; a click while a collapse is still fading takes this else branch again.
        if(viewHolder.namePrefixEditText.getVisibility() == View.GONE) {
            //Fill name parts fields before showing them
            setNameFields(viewHolder);
            expandFullName(viewHolder);
            rootItem.isFullNameExpanded = true;

        } else {

            //As we are setting text into fullName fields manually. Afterchange event is triggered.
            //But we want to disable it so that fields still retain manually set text.
            viewHolder.fullNameTextWatcher.setTextSetManually(true);
            setFullNameField(viewHolder);
            collapseFullName(viewHolder);
            // The flag changes at once while the fade is still running, so anything reading it
            // sees the target layout rather than the one on screen.
            rootItem.isFullNameExpanded = false;

        }
    }
}
