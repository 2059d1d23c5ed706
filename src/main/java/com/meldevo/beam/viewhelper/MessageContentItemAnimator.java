/*
 * Runs the list's item animations for RecyclerView. Each animateAdd, animateRemove, animateMove
 * and animateChange call builds an Animator from the holder's animation type and parks it in a
 * pending map keyed by holder. runPendingAnimations moves every pending entry into the matching
 * running map, starts removes at once, starts moves after the remove duration, adds after remove
 * plus move, and changes after all three. Each animator's end listener drops its holder from the
 * running map and reports the holder finished only once none of the eight maps still holds it.
 * recordPreLayoutInformation and recordPostLayoutInformation capture the old and new status or
 * header text, so the change animations can replay the old text before swapping to the new one.
 */
package com.meldevo.beam.viewhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.meldevo.beam.adapters.MessageContentAdapter;
import com.meldevo.beam.model.MessageListItem;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageContentItemAnimator extends SimpleItemAnimator {

    private final static String TAG = "MessageContentItemAnimator";

    /**
     * Animators built by animateAdd but not yet taken by runPendingAnimations; the other three
     * pending maps play the same role for change, move and remove. Being a HashMap, each map holds
     * at most one animator per holder, so a second put for the same holder replaces the first.
     */
    private HashMap<RecyclerView.ViewHolder, Animator> pendingAddAnimations = new HashMap<>();

    private HashMap<RecyclerView.ViewHolder, Animator> pendingChangeAnimations = new HashMap<>();

    private HashMap<RecyclerView.ViewHolder, Animator> pendingMoveAnimations = new HashMap<>();

    private HashMap<RecyclerView.ViewHolder, Animator> pendingRemoveAnimations = new HashMap<>();

    /**
     * Animators already taken over by runPendingAnimations. An entry stays from the merge, through
     * any start delay, until its end listener or a cancel path removes it; isRunning and
     * dispatchFinishedIfAllAnimationsEnded read these maps together with the pending ones.
     */
    private HashMap<RecyclerView.ViewHolder, Animator> addAnimations = new HashMap<>();

    private HashMap<RecyclerView.ViewHolder, Animator> changeAnimations = new HashMap<>();

    private HashMap<RecyclerView.ViewHolder, Animator> moveAnimations = new HashMap<>();

    private HashMap<RecyclerView.ViewHolder, Animator> removeAnimations = new HashMap<>();

    /**
     * Posts the delayed starts of move, add and change animators. The no-argument constructor
     * binds it to the looper of the thread that creates this animator, so the runnables run on
     * that thread.
     */
    private Handler handler = new Handler();

    public MessageContentItemAnimator() {
        // Remove animators run for 300 ms, and runPendingAnimations uses the same value to delay
        // the moves, adds and changes queued in the same pass.
        setRemoveDuration(300);
    }

    /**
     * Layout info that also carries the text and line side needed by the status and header change
     * animations. Both record methods return this type, and the casts in animateChange rely on
     * that.
     */
    private static class MessageItemHolderInfo extends RecyclerView.ItemAnimator.ItemHolderInfo {

        /**
         * Status text for STATUS_CHANGE holders or header text for HEADER_CHANGE holders; it stays
         * null for every other type.
         */
        public String text;
        /**
         * True when the header's left line view was VISIBLE at record time; it stays false for
         * non-header holders.
         */
        public boolean isLeftLayout;

        /**
         * Copies only the bounds and change flags from the base info; text and isLeftLayout are
         * filled in afterwards by the record methods.
         */
        public MessageItemHolderInfo(RecyclerView.ItemAnimator.ItemHolderInfo holderInfo) {
            left = holderInfo.left;
            top = holderInfo.top;
            bottom = holderInfo.bottom;
            right = holderInfo.right;
            changeFlags = holderInfo.changeFlags;
        }
    }

    /**
     * message added, in, in pop up animation
     * */
    private Animator animateAddScaleIn(final MessageContentAdapter.MessageViewHolder holder) {

        // Grows the item from scale 0 to 1 around the bottom corner of its indicator. The starting
        // scale is applied when the animator is queued, not when it starts, so the view stays
        // hidden through the delay before runPendingAnimations starts it.
        Log.add(TAG, ": animateAddScaleIn: holder.adapterPosition=", holder.getAdapterPosition());

        final View view = holder.itemView;
        // set the view to invisible first
        view.setScaleX(0);
        view.setScaleY(0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1),
                ObjectAnimator.ofFloat(view, "scaleY", 1)
        );

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

                Log.add(TAG, ": animateAddScaleIn: onAnimationStart: holder.adapterPosition=", holder.getAdapterPosition());

                // The pivot is set at start rather than at construction, so it uses the
                // indicator's bounds as laid out when the animation begins. Incoming holders grow
                // from the indicator's left edge; all others grow from its right edge.
                if (holder instanceof MessageContentAdapter.IncomingMessageViewHolder ||
                        holder instanceof MessageContentAdapter.IncomingImageVideoMessageViewHolder)
                {
                    view.setPivotX(holder.indicatorImageView.getLeft());
                } else {
                    view.setPivotX(holder.indicatorImageView.getRight());
                }

                view.setPivotY(holder.indicatorImageView.getBottom());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The entry must be removed before the dispatch check, because that check looks
                // for the holder in every map and would otherwise still find this one.
                addAnimations.remove(holder);
                dispatchFinishedIfAllAnimationsEnded(holder);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel restores full scale. Animator.cancel then also fires onAnimationEnd,
                // which removes the entry and dispatches as on a normal end.
                Log.add(TAG, ": animateAddScaleIn: canceled");
                view.setScaleX(1);
                view.setScaleY(1);
            }
        });

        // AnimatorSet.setDuration applies to each child, so both scale animators take the add
        // duration: the ItemAnimator default of 120 ms unless it is set elsewhere.
        animatorSet.setDuration(getAddDuration());
        animatorSet.setInterpolator(new DecelerateInterpolator());

        return animatorSet;
    }

    /**
     * status change, something like "sending..." to "Sent", fade out and in animtion
     * */
    private Animator animateChangeStatus(final MessageContentAdapter.MessageViewHolder holder,
                                                 MessageItemHolderInfo preInfo, final MessageItemHolderInfo postInfo) {

        // By now the rebind has already put the new status on the holder. So the method restores
        // the pre-layout text, fades it out, swaps in the post-layout text when the fade-out ends,
        // and fades back in. Example: "sending..." to "Sent" shows "sending..." fading to 0, then
        // "Sent" fading from 0 to 1.
        Log.add(TAG, ": animateChangeStatus: holder.adapterPosition=", holder.getAdapterPosition(), ", preInfo.text=", preInfo.text, ", postInfo.text=", postInfo.text);
        final TextView statusTextView = holder.statusTextView;

        Animator fadeOut, fadeIn = null;
        // Returning null means no change animation. The view still shows the pre-layout text, so
        // there is nothing to swap, and animateChange queues nothing for this holder.
        if (TextUtils.equals(statusTextView.getText(), preInfo.text)) {
            return null;
        }
        // Alpha is reset to 1 so that a fade interrupted earlier starts again from full opacity.
        statusTextView.setAlpha(1);
        statusTextView.setText(preInfo.text);

        AnimatorSet animatorSet = new AnimatorSet();
        fadeOut = ObjectAnimator.ofFloat(statusTextView, "alpha", 0);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The text swap happens at alpha 0, so the change of text itself is never seen.
                statusTextView.setText(postInfo.text);
            }
        });
        fadeIn = ObjectAnimator.ofFloat(statusTextView, "alpha", 1);

        // The setDuration below reaches both children, so the whole sequence lasts twice the
        // change duration. With the ItemAnimator default that is 250 + 250 = 500 ms.
        animatorSet.playSequentially(fadeOut, fadeIn);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.add(TAG, ": animateChangeStatus: onAnimationStart: holder.adapterPosition=", holder.getAdapterPosition());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                changeAnimations.remove(holder);
                dispatchFinishedIfAllAnimationsEnded(holder);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.add(TAG, ": animateChangeStatus: canceled");
                // On cancel the view is left with the new text fully visible, whichever phase was
                // running.
                statusTextView.setText(postInfo.text);
                statusTextView.setAlpha(1);
            }
        });

        animatorSet.setDuration(getChangeDuration());
        animatorSet.setInterpolator(new DecelerateInterpolator());

        return animatorSet;
    }

    /**
     * slide in animation
     * */
    private AnimatorSet animateAddSlideIn(final RecyclerView.ViewHolder holder, boolean isLeftIn) {

        // The item starts one full width off screen and slides to translation 0. Example: with a
        // width of 1080, isLeftIn true starts it at -1080 and false starts it at +1080.
        Log.add(TAG, ": animateAddSlideIn: holder.adapterPosition=", holder.getAdapterPosition());
        final View view = holder.itemView;
        float fromX;

        if (isLeftIn) {
            fromX = -view.getWidth();
        } else {
            fromX = view.getWidth();
        }

        // The offset is applied at queue time, so the view sits off screen during any start delay
        // in runPendingAnimations.
        view.setTranslationX(fromX);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, "translationX", 0));

        animatorSet.setDuration(getAddDuration());
        animatorSet.setInterpolator(new DecelerateInterpolator());

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.add(TAG, ": animateAddSlideIn: onAnimationStart: holder.adapterPosition=", holder.getAdapterPosition());
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                addAnimations.remove(holder);

                dispatchFinishedIfAllAnimationsEnded(holder);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.add(TAG, ": animateAddSlideIn: canceled");
                // Cancel puts the view straight at its resting position; the end callback that
                // follows removes the entry and dispatches.
                view.setTranslationX(0);
            }
        });

        return animatorSet;
    }

    /**
     * header change animation, fade out, and in effect
     * */
    private Animator animateChangeHeader(final MessageContentAdapter.MessageHeaderViewHolder holder,
                                         MessageItemHolderInfo preInfo, final MessageItemHolderInfo postInfo) {

        // Replays a header change in two phases. First the old text fades out, together with the
        // old side's line if the line side changed. Then the new text and the new side's line fade
        // in together. The text swap happens when the text fade-out ends.
        Log.add(TAG, ": animateChangeHeader: holder.adapterPosition=", holder.getAdapterPosition());
        final TextView textView = holder.headerTextView;

        Animator fadeOutAnimator = null, fadeInAnimator = null;
        Animator fadeOutLeftLineAnimator = null;
        Animator fadeInLeftLineAnimator = null;

        // The views are put back to the pre-layout state, old text and old line alphas, because
        // the rebind has already applied the new state.
        textView.setAlpha(1);

        if (preInfo.text != null) {
            textView.setText(preInfo.text);
        }

        // Example: a pre-layout left layout gives the left line alpha 1 and VISIBLE and the right
        // line alpha 0; a right layout is the mirror of this.
        if (preInfo.isLeftLayout)
        {
            holder.leftLineView.setAlpha(1);
            holder.leftLineView.setVisibility(View.VISIBLE);
            holder.rightLineView.setAlpha(0);
        } else {
            holder.leftLineView.setAlpha(0);
            holder.rightLineView.setAlpha(1);
            holder.rightLineView.setVisibility(View.VISIBLE);
        }

        AnimatorSet animatorSet = new AnimatorSet();

        // Without pre-layout text no text fade-out is built here, and no text fade-in is built
        // below.
        if (preInfo.text != null) {

            fadeOutAnimator = ObjectAnimator.ofFloat(textView, "alpha", 0);
            fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    textView.setText(postInfo.text);
                }
            });
        }

        // Only a change of side fades a line. Pre left and post right fades the left line out here
        // and fades the right line in below.
        if (preInfo.isLeftLayout != postInfo.isLeftLayout) {
            View testLine;
            if (preInfo.isLeftLayout) {
                testLine = holder.leftLineView;
            } else {
                testLine = holder.rightLineView;
            }

            fadeOutLeftLineAnimator = ObjectAnimator.ofFloat(testLine, "alpha", 0);

        }

        // Plays together whichever of the two fade-out animators were built.
        if (fadeOutAnimator != null && fadeOutLeftLineAnimator != null) {
            animatorSet.playTogether(fadeOutAnimator, fadeOutLeftLineAnimator);
        } else if (fadeOutAnimator != null) {
            animatorSet.playTogether(fadeOutAnimator);
        } else {
            animatorSet.playTogether(fadeOutLeftLineAnimator);
        }

        // The fade-in phase mirrors the fade-out choices: the text when pre-layout text existed,
        // and the post side's line when the side changed.
        AnimatorSet fadeInAnimatorSet = new AnimatorSet();
        if (preInfo.text != null) {
            fadeInAnimator = ObjectAnimator.ofFloat(textView, "alpha", 1);
        }
        if (preInfo.isLeftLayout != postInfo.isLeftLayout) {
            View testLine;
            if (postInfo.isLeftLayout) {
                testLine = holder.leftLineView;
            } else {
                testLine = holder.rightLineView;
            }
            fadeInLeftLineAnimator = ObjectAnimator.ofFloat(testLine, "alpha", 1);
        }
        if (fadeInAnimator != null && fadeInLeftLineAnimator != null) {
            fadeInAnimatorSet.playTogether(fadeInAnimator, fadeInLeftLineAnimator);
        } else {
            if (fadeInAnimator != null) {
                fadeInAnimatorSet.playTogether(fadeInAnimator);
            } else {
                fadeInAnimatorSet.playTogether(fadeInLeftLineAnimator);
            }
        }

        AnimatorSet sequentialAnimatorSet = new AnimatorSet();
        // The second phase starts only after every animator in the first phase has ended.
        sequentialAnimatorSet.playSequentially(animatorSet, fadeInAnimatorSet);

        sequentialAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.add(TAG, ": animateChangeHeader: onAnimationStart: holder.adapterPosition=", holder.getAdapterPosition());
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                changeAnimations.remove(holder);

                dispatchFinishedIfAllAnimationsEnded(holder);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.add(TAG, ": animateChangeHeader: canceled");
                textView.setText(postInfo.text);
                textView.setAlpha(1);
            }
        });

        // The duration reaches every child through the nested sets, so each phase takes the change
        // duration and the header change lasts twice as long.
        sequentialAnimatorSet.setDuration(getChangeDuration());
        sequentialAnimatorSet.setInterpolator(new DecelerateInterpolator());

        return sequentialAnimatorSet;
    }

    /**
     * just change the alpha of the indicator image view and status text view
     * */
    private Animator animateChangeIndicator(final RecyclerView.ViewHolder holder) {

        // Fades the indicator and status views together from 1 to 0, then hides both with GONE.
        Log.add(TAG, ": animateChangeIndicator: holder.adapterPosition=", holder.getAdapterPosition());

        // The cast requires a MessageViewHolder; any other holder type throws ClassCastException
        // here.
        final MessageContentAdapter.MessageViewHolder messageViewHolder = (MessageContentAdapter.MessageViewHolder) holder;

        final View indicatorImageView = messageViewHolder.indicatorImageView;
        final View statusTextView = messageViewHolder.statusTextView;

        indicatorImageView.setAlpha(1f);
        statusTextView.setAlpha(1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(indicatorImageView, "alpha", 0),
                ObjectAnimator.ofFloat(statusTextView, "alpha", 0)
        );

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.add(TAG, ": animateChangeIndicator: onAnimationStart: holder.adapterPosition=", holder.getAdapterPosition());
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The views are set to GONE after the finish is dispatched. A cancel also reaches
                // this end callback, so a cancelled fade leaves both views hidden as well.
                changeAnimations.remove(holder);

                dispatchFinishedIfAllAnimationsEnded(holder);

                indicatorImageView.setVisibility(View.GONE);
                statusTextView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.add(TAG, ": animateChangeIndicator: canceled");
                indicatorImageView.setAlpha(0);
                statusTextView.setAlpha(0);
            }
        });

        animatorSet.setDuration(getChangeDuration());
        animatorSet.setInterpolator(new DecelerateInterpolator());

        return animatorSet;
    }

    /**
     * fade in or out the timestamp text view
     * */
    private Animator animateChangeTimestampFade (final RecyclerView.ViewHolder holder, final boolean isFadeIn) {

        // Fades the timestamp to alpha 1 when isFadeIn is true, and to alpha 0 otherwise.
        Log.add(TAG, ": animateChangeTimestampFade: holder.adapterPosition=", holder.getAdapterPosition());
        final MessageContentAdapter.MessageViewHolder messageViewHolder = (MessageContentAdapter.MessageViewHolder) holder;

        final View timestampView = messageViewHolder.timestampTextView;
        // Returns null when the view already sits exactly at the target alpha, so a timestamp
        // already shown or hidden gets no change animation. A partial alpha such as 0.5 equals
        // neither value and is still animated.
        if ((timestampView.getAlpha() == 1 && isFadeIn) || (timestampView.getAlpha() == 0 && !isFadeIn)) {
            return null;
        }

        // The fade starts from the opposite end, and the view is made VISIBLE so that a fade-in
        // shows even if the view was hidden before.
        timestampView.setAlpha(isFadeIn ? 0 : 1);
        timestampView.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.play(ObjectAnimator.ofFloat(timestampView, "alpha", isFadeIn ? 1 : 0));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.add(TAG, ": animateChangeTimestampFade: onAnimationStart: holder.adapterPosition=", holder.getAdapterPosition());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                changeAnimations.remove(holder);
                dispatchFinishedIfAllAnimationsEnded(holder);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.add(TAG, ": animateChangeTimestampFade: canceled");
                // Cancel jumps straight to the target alpha.
                timestampView.setAlpha(isFadeIn ? 1 : 0);
            }
        });

        animatorSet.setDuration(getChangeDuration());
        animatorSet.setInterpolator(new DecelerateInterpolator());

        return animatorSet;
    }

    /**
     * scale out animation
     * */
    private Animator animateRemoveScaleOut(final MessageContentAdapter.MessageViewHolder holder) {

        // Shrinks the item from 1 to 0 around the bottom corner of its indicator, or of its
        // message bubble when the indicator is not VISIBLE.
        Log.add(TAG, ": animateRemoveScaleOut: holder.adapterPosition=", holder.getAdapterPosition());

        final View view = holder.itemView;
        view.setScaleX(1f);
        view.setScaleY(1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0),
                ObjectAnimator.ofFloat(view, "scaleY", 0)
        );

        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {

                Log.add(TAG, ": animateRemoveScaleOut: onAnimationStart: holder.adapterPosition=", holder.getAdapterPosition());

                // scale from the bottom corner of the indicator image view or messageBubbleLayout
                boolean indicatorVisible = holder.indicatorImageView.getVisibility() == View.VISIBLE;

                // Incoming holders shrink toward the left edge; all others shrink toward the right
                // edge.
                if (holder instanceof MessageContentAdapter.IncomingMessageViewHolder ||
                        holder instanceof MessageContentAdapter.IncomingImageVideoMessageViewHolder)
                {
                    view.setPivotX(indicatorVisible ? holder.indicatorImageView.getLeft() : holder.messageBubbleLayout.getLeft());
                } else {
                    view.setPivotX(indicatorVisible ? holder.indicatorImageView.getRight() : holder.messageBubbleLayout.getRight());
                }

                view.setPivotY(indicatorVisible ? holder.indicatorImageView.getBottom() : holder.messageBubbleLayout.getBottom());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeAnimations.remove(holder);
                // Scale is reset at the end so the holder, which RecyclerView may reuse, is not
                // left at size 0.
                view.setScaleX(1);
                view.setScaleY(1);
                dispatchFinishedIfAllAnimationsEnded(holder);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.add(TAG, ": animateRemoveScaleOut: canceled");
                view.setScaleX(1);
                view.setScaleY(1);
            }
        });

        // Uses the 300 ms set in the constructor unless it is changed later.
        animatorSet.setDuration(getRemoveDuration());
        animatorSet.setInterpolator(new DecelerateInterpolator());
        return animatorSet;
    }

    /**
     * move out animation
     * */
    private AnimatorSet animateRemoveSlideOut(RecyclerView.ViewHolder holder, boolean isLeftAway) {

        // Slides the item from translation 0 to one full width off the left or right edge.
        // Example: a width of 1080 with isLeftAway true ends at -1080.
        Log.add(TAG, ": animateRemoveSlideOut: holder.adapterPosition=", holder.getAdapterPosition());
        final View view = holder.itemView;
        view.setTranslationX(0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view,
                "translationX", isLeftAway ? -holder.itemView.getWidth() : holder.itemView.getWidth()));

        animatorSet.setDuration(getRemoveDuration());
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.add(TAG, ": animateRemoveSlideOut: onAnimationStart: holder.adapterPosition=", holder.getAdapterPosition());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeAnimations.remove(holder);
                // Translation is reset after the slide so a reused holder does not start off
                // screen.
                view.setTranslationX(0);
                dispatchFinishedIfAllAnimationsEnded(holder);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.add(TAG, ": animateRemoveSlideOut: canceled");
                view.setTranslationX(0);
            }
        });
        return animatorSet;
    }

    /**
     * Both the pending and the running entry are removed and then ended. A holder can have one in
     * each if a new animation is queued while the old one is still running.
     */
    private void cancelAddAnimation(RecyclerView.ViewHolder holder) {
        if (addAnimations.containsKey(holder)) {
            finishAnimator(addAnimations.remove(holder));
        }
        if (pendingAddAnimations.containsKey(holder)) {
            finishAnimator(pendingAddAnimations.remove(holder));
        }
    }

    /**
     * Works like cancelAddAnimation for change entries. animateChange calls it so that an earlier
     * change for the holder is finished before the new one is queued.
     */
    private void cancelChangeAnimation(RecyclerView.ViewHolder holder) {
        if (changeAnimations.containsKey(holder)) {
            finishAnimator(changeAnimations.remove(holder));
        }
        if (pendingChangeAnimations.containsKey(holder)) {
            finishAnimator(pendingChangeAnimations.remove(holder));
        }
    }

    /**
     * Ends every kind of animation tracked for the holder, whether it is running or still pending.
     */
    private void cancelCurrentAnimationIfExists(RecyclerView.ViewHolder item) {
        cancelAddAnimation(item);
        cancelMoveAnimation(item);
        cancelChangeAnimation(item);
        cancelRemoveAnimation(item);
    }

    /**
     * animateMove calls this before queuing a new move for the same holder.
     */
    private void cancelMoveAnimation(RecyclerView.ViewHolder holder) {
        if (moveAnimations.containsKey(holder)) {
            finishAnimator(moveAnimations.remove(holder));
        }
        if (pendingMoveAnimations.containsKey(holder)) {
            finishAnimator(pendingMoveAnimations.remove(holder));
        }
    }

    private void cancelRemoveAnimation(RecyclerView.ViewHolder holder) {
        if (removeAnimations.containsKey(holder)) {
            finishAnimator(removeAnimations.remove(holder));
        }
        if (pendingRemoveAnimations.containsKey(holder)) {
            finishAnimator(pendingRemoveAnimations.remove(holder));
        }
    }

    /**
     * A started animator is cancelled. One that has not started yet is started and ended at once,
     * so its end listener still runs and the view reaches its final values.
     */
    private void finishAnimator(Animator animator) {
        // Each cancel path removes the entry from its map before calling this, so the end
        // listener's own remove finds nothing and its dispatch check no longer sees that entry.
        if (animator.isStarted()) {
            animator.cancel();
        } else {
            animator.start();
            animator.end();
        }
    }


    /**
     * Reports the holder finished only when it has no entry left in any of the eight maps.
     * Example: a holder with both a move and a change queued gets one dispatch, from whichever end
     * listener runs last.
     */
    private void dispatchFinishedIfAllAnimationsEnded(RecyclerView.ViewHolder holder) {
        if(!changeAnimations.containsKey(holder)
                && !addAnimations.containsKey(holder)
                && !moveAnimations.containsKey(holder)
                && !removeAnimations.containsKey(holder)
                && !pendingChangeAnimations.containsKey(holder)
                && !pendingAddAnimations.containsKey(holder)
                && !pendingMoveAnimations.containsKey(holder)
                && !pendingRemoveAnimations.containsKey(holder)) {
            dispatchAnimationFinished(holder);
        }
    }

    private void endAnimations(HashMap<RecyclerView.ViewHolder, Animator> animationMap) {
        // The holders are copied first because ending an animator can fire listeners that remove
        // entries from this same map while it is being iterated. Each entry is removed before its
        // animator is ended, so the end listener can dispatch the finish.
        for(RecyclerView.ViewHolder holder : new ArrayList<>(animationMap.keySet())) {
            Animator anim = animationMap.remove(holder);
            if (anim != null) {
                finishAnimator(anim);
            }
        }
        animationMap.clear();
    }

    /**
     * Moves every entry of extra into base and empties extra; an entry in extra replaces any entry
     * for the same holder in base.
     */
    private void mergeHashMap(HashMap<RecyclerView.ViewHolder, Animator> base, HashMap<RecyclerView.ViewHolder, Animator> extra) {
        base.putAll(extra);
        extra.clear();
    }

    /**
     * Picks the add animation from the holder's addAnimationType. The holder must implement
     * AnimatedViewHolder, and SCALE_IN also requires a MessageViewHolder.
     */
    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        Animator animator = null;
        MessageListItem.ANIM_TYPE addAnimation = ((MessageContentAdapter.AnimatedViewHolder)holder).addAnimationType;

        if (addAnimation == MessageListItem.ANIM_TYPE.SCALE_IN) {
            animator = animateAddScaleIn((MessageContentAdapter.MessageViewHolder) holder);
        } else if (addAnimation == MessageListItem.ANIM_TYPE.SLIDE_IN_LEFT) {
            animator = animateAddSlideIn(holder, true);
        } else if (addAnimation == MessageListItem.ANIM_TYPE.SLIDE_IN_RIGHT) {
            animator = animateAddSlideIn(holder, false);
        }

        // Returning true tells RecyclerView to call runPendingAnimations. Any other type gets no
        // animation, so the finish is dispatched right here and false is returned.
        if (animator != null) {
            pendingAddAnimations.put(holder, animator);
            return true;
        }
        dispatchFinishedIfAllAnimationsEnded(holder);
        return false;

    }

    /**
     * Returns false, so a call in this form queues nothing.
     */
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldItem, RecyclerView.ViewHolder newItem, int fromX, int fromY, int toX, int toY) {
        return false;
    }

    /**
     * Queues a move to the new position and a change animation chosen by changeAnimationType.
     */
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder,
                                 RecyclerView.ViewHolder newHolder,
                                 ItemHolderInfo preInfo,
                                 ItemHolderInfo postInfo) {

        // Without post-layout info the target equals the start, so animateMove finds a zero delta
        // and queues no move. Example: top 400 before and 520 after queues a vertical move of 120.
        int fromLeft = preInfo.left, toLeft = postInfo != null ? postInfo.left : fromLeft;
        int fromTop = preInfo.top, toTop = postInfo != null ? postInfo.top : fromTop;

        // The move goes on oldHolder and the change on newHolder. Because
        // canReuseUpdatedViewHolder returns true, RecyclerView passes the same holder as both.
        boolean isMovePending = animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);

        cancelChangeAnimation(newHolder);
        Animator animator = null;

        MessageListItem.ANIM_TYPE changeAnimationType = ((MessageContentAdapter.AnimatedViewHolder)newHolder).changeAnimationType;

        if (changeAnimationType == MessageListItem.ANIM_TYPE.TIMESTAMP_FADE_IN) {
            animator = animateChangeTimestampFade(newHolder, true);
        } else if (changeAnimationType == MessageListItem.ANIM_TYPE.TIMESTAMP_FADE_OUT) {
            animator = animateChangeTimestampFade(newHolder, false);
        } else if (changeAnimationType == MessageListItem.ANIM_TYPE.STATUS_CHANGE) {
            // The casts hold because both record methods return MessageItemHolderInfo.
            animator = animateChangeStatus((MessageContentAdapter.MessageViewHolder)newHolder, (MessageItemHolderInfo) preInfo, (MessageItemHolderInfo) postInfo);
        } else if (changeAnimationType == MessageListItem.ANIM_TYPE.HEADER_CHANGE) {
            animator = animateChangeHeader((MessageContentAdapter.MessageHeaderViewHolder)newHolder, (MessageItemHolderInfo) preInfo, (MessageItemHolderInfo) postInfo);
        }

        if (animator != null) {
            pendingChangeAnimations.put(newHolder, animator);
            // The result is true when either a move or a change was queued. Only when neither was
            // queued is the finish dispatched here.
            isMovePending = true;
        }

        if (!isMovePending) {
            dispatchFinishedIfAllAnimationsEnded(newHolder);
        }
        return isMovePending;
    }

    /**
     * The view is already laid out at its new position; it is shifted back by the distance moved
     * and then animated to translation 0.
     */
    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {

        Log.add(TAG, ": animateMove: holder.adapterPosition=", holder.getAdapterPosition());
        final View view = holder.itemView;
        final float prevTranslationX = view.getTranslationX();
        final float prevTranslationY = view.getTranslationY();
        // The translation is read before the cancel, whose listener resets it to 0, and written
        // back afterwards, so an interrupted move goes on from where the view is on screen.
        cancelMoveAnimation(holder);


        // Example: fromY 400, toY 520 and a previous translationY of 0 give deltaY 120. The view
        // is set to translationY -120, which shows it at its old place, and then slides to 0.
        final int deltaX = (int) (toX - fromX - prevTranslationX);
        final int deltaY = (int) (toY - fromY - prevTranslationY);
        view.setTranslationX(prevTranslationX);
        view.setTranslationY(prevTranslationY);
        // With no distance left there is nothing to animate; false tells the caller that nothing
        // was queued.
        if (deltaX == 0 && deltaY == 0) {
            return false;
        }
        if (deltaX != 0) {
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", 0),
                ObjectAnimator.ofFloat(view, "translationY", 0));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.add(TAG, ": animateMove: onAnimationStart: holder.adapterPosition=", holder.getAdapterPosition());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moveAnimations.remove(holder);
                dispatchFinishedIfAllAnimationsEnded(holder);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.add(TAG, ": animateMove: canceled");
                view.setTranslationX(0);
                view.setTranslationY(0);
            }
        });
        set.setDuration(getMoveDuration());
        set.setInterpolator(new DecelerateInterpolator());
        // The move is only queued here; runPendingAnimations starts it after any remove
        // animations.
        pendingMoveAnimations.put(holder, set);
        return true;
    }

    /**
     * Mirrors animateAdd, using removeAnimationType; SCALE_OUT requires a MessageViewHolder.
     */
    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        Animator animator = null;
        MessageListItem.ANIM_TYPE removeAnimationType = ((MessageContentAdapter.AnimatedViewHolder)holder).removeAnimationType;

        if (removeAnimationType == MessageListItem.ANIM_TYPE.SCALE_OUT) {
            animator = animateRemoveScaleOut((MessageContentAdapter.MessageViewHolder) holder);
        } else if (removeAnimationType == MessageListItem.ANIM_TYPE.SLIDE_OUT_LEFT) {
            animator = animateRemoveSlideOut(holder, true);
        } else if (removeAnimationType == MessageListItem.ANIM_TYPE.SLIDE_OUT_RIGHT) {
            animator = animateRemoveSlideOut(holder, false);
        }

        if (animator != null) {
            pendingRemoveAnimations.put(holder, animator);
            return true;
        }
        dispatchFinishedIfAllAnimationsEnded(holder);
        return false;

    }

    /**
     * Returning true lets RecyclerView keep one holder across a change, so the change animations
     * run on the same views that were rebound.
     */
    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {

        Log.add(TAG, ": endAnimation: item.adapterPosition=", item.getAdapterPosition());
        // Ends every kind of animation for this holder: started ones are cancelled, and pending
        // ones are jumped to their end.
        cancelCurrentAnimationIfExists(item);
    }

    @Override
    public void endAnimations() {
        Log.add(TAG, ": endAnimations");
        // Running maps are ended before pending ones, and each call leaves its map empty.
        endAnimations(addAnimations);
        endAnimations(changeAnimations);
        endAnimations(moveAnimations);
        endAnimations(removeAnimations);

        endAnimations(pendingAddAnimations);
        endAnimations(pendingChangeAnimations);
        endAnimations(pendingMoveAnimations);
        endAnimations(pendingRemoveAnimations);

    }

    @Override
    public boolean isRunning() {
        // True while any map holds an entry. Because moves, adds and changes are merged into the
        // running maps before their delayed start, this stays true during the wait.
        return !pendingAddAnimations.isEmpty() || !pendingChangeAnimations.isEmpty()
                || !pendingMoveAnimations.isEmpty() || !pendingRemoveAnimations.isEmpty()
                || !addAnimations.isEmpty() || !changeAnimations.isEmpty()
                || !moveAnimations.isEmpty() || !removeAnimations.isEmpty();
    }

    @Override
    public ItemHolderInfo recordPostLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder) {
        // Captured after the rebind, so the text is the new status or header and isLeftLayout is
        // the new line side. animateChange receives this as postInfo.
        ItemHolderInfo itemHolderInfo = super.recordPostLayoutInformation(state, viewHolder);
        MessageItemHolderInfo messageItemHolderInfo = new MessageItemHolderInfo(itemHolderInfo);

        MessageListItem.ANIM_TYPE changeAnimationType = ((MessageContentAdapter.AnimatedViewHolder)viewHolder).changeAnimationType;

        if (changeAnimationType == MessageListItem.ANIM_TYPE.STATUS_CHANGE) {
            MessageContentAdapter.MessageViewHolder messageViewHolder = (MessageContentAdapter.MessageViewHolder) viewHolder;
            messageItemHolderInfo.text = messageViewHolder.statusTextView.getText().toString();
        } else if (changeAnimationType == MessageListItem.ANIM_TYPE.HEADER_CHANGE) {

            MessageContentAdapter.MessageHeaderViewHolder messageViewHolder = (MessageContentAdapter.MessageHeaderViewHolder) viewHolder;
            messageItemHolderInfo.text = messageViewHolder.headerTextView.getText().toString();
            // Only the left line's visibility decides the side; a hidden left line counts as the
            // right layout.
            messageItemHolderInfo.isLeftLayout = (messageViewHolder.leftLineView.getVisibility() == View.VISIBLE) ? true : false;
        }

        return messageItemHolderInfo;
    }

    @Override
    public ItemHolderInfo recordPreLayoutInformation(RecyclerView.State state,
                                                     RecyclerView.ViewHolder viewHolder,
                                                     int changeFlags,
                                                     List<Object> payloads) {

        // Captured before the rebind, so text and isLeftLayout hold the old state that the change
        // animators put back when they start.
        ItemHolderInfo itemHolderInfo = super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
        MessageItemHolderInfo messageItemHolderInfo = new MessageItemHolderInfo(itemHolderInfo);

        MessageListItem.ANIM_TYPE changeAnimationType = ((MessageContentAdapter.AnimatedViewHolder)viewHolder).changeAnimationType;

        if (changeAnimationType == MessageListItem.ANIM_TYPE.STATUS_CHANGE) {
            MessageContentAdapter.MessageViewHolder messageViewHolder = (MessageContentAdapter.MessageViewHolder) viewHolder;
            messageItemHolderInfo.text = messageViewHolder.statusTextView.getText().toString();
        } else if (changeAnimationType == MessageListItem.ANIM_TYPE.HEADER_CHANGE) {

            MessageContentAdapter.MessageHeaderViewHolder messageViewHolder = (MessageContentAdapter.MessageHeaderViewHolder) viewHolder;
            messageItemHolderInfo.text = messageViewHolder.headerTextView.getText().toString();
            messageItemHolderInfo.isLeftLayout = (messageViewHolder.leftLineView.getVisibility() == View.VISIBLE) ? true : false;
        }

        return messageItemHolderInfo;
    }

    @Override
    public void runPendingAnimations() {

        // Each kind starts after the kinds before it. With remove at 300 ms and the ItemAnimator
        // defaults of 250 ms for move and 120 ms for add, a pass with all four kinds starts
        // removes at once, moves at 300 ms, adds at 550 ms and changes at 670 ms. An absent kind
        // adds 0 to the later delays.
        boolean removalsPending = !pendingRemoveAnimations.isEmpty();
        boolean movesPending = !pendingMoveAnimations.isEmpty();
        boolean additionsPending = !pendingAddAnimations.isEmpty();
        boolean changesPending = !pendingChangeAnimations.isEmpty();

        Log.add(TAG, ": runPendingAnimations: changesPending=", pendingChangeAnimations.size(), ", additionsPending=", pendingAddAnimations.size(),
                ", movesPending=", pendingMoveAnimations.size(), ", removesPending=", pendingRemoveAnimations.size());

        if(!removalsPending && !movesPending
                && !additionsPending && !changesPending) {
            return;
        }

        // Removes start immediately and are then merged into removeAnimations, which empties the
        // pending map.
        if (removalsPending) {
            final HashMap<RecyclerView.ViewHolder, Animator> removes = new HashMap<>();
            removes.putAll(pendingRemoveAnimations);
            Log.add(TAG, ": runPendingAnimations: starting remove animations");
            for(Animator animator : removes.values()) {
                animator.start();
            }
            mergeHashMap(removeAnimations, pendingRemoveAnimations);
        }

        if (movesPending) {
            final HashMap<RecyclerView.ViewHolder, Animator> moves = new HashMap<>();
            // The runnable keeps its own copy, because the merge below empties
            // pendingMoveAnimations before the runnable fires.
            moves.putAll(pendingMoveAnimations);
            Runnable mover = new Runnable() {
                @Override
                public void run() {
                    Log.add(TAG, ": runPendingAnimations: starting move animations");
                for(Animator animator : moves.values()) {
                    if (moveAnimations.containsValue(animator)) {
                        animator.start();
                    }
                }
                }
            };
            long removeDuration = removalsPending ? getRemoveDuration() : 0;
            // This merges into the running map at once, not when the delayed runnable fires.
            // isRunning() and endAnimations() therefore see the move during the wait, and
            // ending it then removes it from the map, so the runnable does not start it.
            mergeHashMap(moveAnimations, pendingMoveAnimations);
            handler.postDelayed(mover, removeDuration);
        }

        if (additionsPending) {
            final HashMap<RecyclerView.ViewHolder, Animator> adds = new HashMap<>();
            // As with moves, the copy outlives the merge, and the containsValue check skips any
            // add that was ended during the wait.
            adds.putAll(pendingAddAnimations);
            final Runnable adder = new Runnable() {
                @Override
                public void run() {
                    Log.add(TAG, ": runPendingAnimations: starting add animations");
                    for(Animator animator : adds.values()) {
                        if (addAnimations.containsValue(animator)) {
                            animator.start();
                        }
                    }
                }
            };
            mergeHashMap(addAnimations, pendingAddAnimations);
            long removeDuration = removalsPending ? getRemoveDuration() : 0;
            long moveDuration = movesPending ? getMoveDuration() : 0;
            // Example: with a remove and a move pending, adds start after 300 + 250 = 550 ms at
            // default durations.
            handler.postDelayed(adder, removeDuration + moveDuration);
        }

        if (changesPending) {
            final HashMap<RecyclerView.ViewHolder, Animator> changes = new HashMap<>();
            // The same staging applies to changes. Any change ended before the delayed start is
            // gone from changeAnimations and is not started.
            changes.putAll(pendingChangeAnimations);
            final Runnable changer = new Runnable() {
                @Override
                public void run() {
                    Log.add(TAG, ": runPendingAnimations: starting change animations");
                    for (Animator animator : changes.values()) {
                        if (changeAnimations.containsValue(animator)) {
                            animator.start();
                        }
                    }
                }
            };
            mergeHashMap(changeAnimations, pendingChangeAnimations);
            long removeDuration = removalsPending ? getRemoveDuration() : 0;
            long addDuration = additionsPending ? getAddDuration() : 0;
            long moveDuration = movesPending ? getMoveDuration() : 0;
            // Example: with only a remove and a change pending, changes start after 300 + 0 + 0 =
            // 300 ms.
            handler.postDelayed(changer, removeDuration + addDuration + moveDuration);
        }
    }

}
