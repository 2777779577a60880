/*
 * Drives RecyclerView item animations for KonyCollectionViewBaseAdapter view holders by queuing
 * AnimationInfo objects built by subclass hooks and starting them as one batch. animateAdd,
 * animateMove and animateRemove each either run a pre-animate hook, queue an animation and return
 * true, or dispatch the finish at once and return false; changes are never animated.
 * runPendingAnimations moves the queue into the running list and posts each start, with moves
 * delayed behind removes and adds delayed behind both. End callbacks run the post-animate hook,
 * drop the animation from the running list and dispatch its finish, and once that list is empty
 * the batch-finished signal is sent.
 */
package com.solvavo.api.ui.collectionview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xorkeys.AnimationInfo;

public abstract class KonyItemAnimator extends SimpleItemAnimator {
    /**
     * Operation codes compared with a holder's mAnimationOperationType; of these, this class reads
     * only ADD_ANIMATION_STATE and UPDATE_ANIMATION_STATE, both in animateAdd.
     */
    public static final int ADD_ANIMATION_STATE = 0;
    public static final int INVISIBLE_ANIMATION_STATE = 4;
    public static final int REMOVE_ANIMATION_STATE = 1;
    public static final int UPDATE_ANIMATION_STATE = 2;
    public static final int VISIBLE_ANIMATION_STATE = 3;
    public static final int ANIMATE_ROWS_STATE = 5;

    /**
     * Moves queued since the last runPendingAnimations; that method reads it to delay adds and
     * then resets it to zero.
     */
    private int movesPending;
    /**
     * Removes queued since the last runPendingAnimations; a nonzero value delays both moves and
     * adds in that batch.
     */
    private int removesPending;
    /**
     * Copy-on-write lists give snapshot iterators, so the loops in endAnimation can remove entries
     * while iterating without a ConcurrentModificationException.
     */
    private List<AnimationInfo> pendingAnimations = new CopyOnWriteArrayList<>();
    private List<AnimationInfo> runningAnimations = new CopyOnWriteArrayList<>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        KonyCollectionViewBaseAdapter.ViewHolder viewholder = (KonyCollectionViewBaseAdapter.ViewHolder) viewHolder;
        // An update goes down the add path: a holder marked UPDATE with an mUpdateRowAnimation is
        // built by onAdd and is delayed and finished like an add. A holder marked ADD whose
        // mAddRowAnimation is null is finished at once.
        if((viewholder.mAnimationOperationType == ADD_ANIMATION_STATE && viewholder.mAddRowAnimation != null)
          || (viewholder.mAnimationOperationType == UPDATE_ANIMATION_STATE && viewholder.mUpdateRowAnimation != null)) {
            preAnimateAdd(viewholder);
            pendingAnimations.add(onAdd(viewholder));
            return true;
        }
        // Returning false after dispatching the finish means this holder needs nothing from
        // runPendingAnimations.
        dispatchAddFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldViewHolder, RecyclerView.ViewHolder newViewHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // Changes are finished at once; the new holder is dispatched only when it is a different
        // object, so a holder reused for its own change is not dispatched twice.
        dispatchChangeFinished(oldViewHolder, true);
        if (newViewHolder != oldViewHolder) {
            dispatchChangeFinished(newViewHolder, false);
        }
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
        KonyCollectionViewBaseAdapter.ViewHolder viewholder = (KonyCollectionViewBaseAdapter.ViewHolder) viewHolder;
        // A null from onMove means the subclass declines this move, so the holder is finished
        // immediately instead of queued.
        AnimationInfo.Move onMove = onMove(viewholder, fromX, fromY, toX, toY);
        if (onMove != null) {
            preAnimateMove(viewholder);
            this.movesPending++;
            this.pendingAnimations.add(onMove);
            return true;
        }
        dispatchMoveFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
        KonyCollectionViewBaseAdapter.ViewHolder viewholder = (KonyCollectionViewBaseAdapter.ViewHolder) viewHolder;
        if (viewholder.mDeleteRowAnimation != null) {
            preAnimateRemove(viewholder);
            this.removesPending++;
            this.pendingAnimations.add(onRemove(viewholder));
            return true;
        }
        dispatchRemoveFinished(viewHolder);
        return false;
    }

    /**
     * Does not call dispatchFinishedWhenIdle, so ending the last running animation this way does
     * not send the batch-finished signal.
     */
    public void clearAndRemoveAnimation(AnimationInfo animation) {
        this.runningAnimations.remove(animation);
        removeAnimation(animation);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder viewHolder) {
        // Each loop stops at its first match, so at most one pending and one running animation are
        // ended for the holder. removeAnimation runs while the entry is still queued, so its move
        // or remove count is decremented.
        for (AnimationInfo animation : pendingAnimations) {
            if (animation.holder == viewHolder) {
                removeAnimation(animation);
                pendingAnimations.remove(animation);
                break;
            }
        }
        for (AnimationInfo animation : runningAnimations) {
            if (animation.holder == viewHolder) {
                animation.cancel();
                removeAnimation(animation);
                runningAnimations.remove(animation);
                break;
            }
        }
        // Sends the batch-finished signal only if no other animation is still running.
        dispatchFinishedWhenIdle();
    }

    @Override
    public void endAnimations() {
        for (AnimationInfo animation : this.pendingAnimations) {
            removeAnimation(animation);
        }
        for (AnimationInfo animation : this.runningAnimations) {
            removeAnimation(animation);
        }
        // Reset after the loops because removeAnimation decrements the counts only while entries
        // are still in pendingAnimations.
        this.movesPending = 0;
        this.removesPending = 0;
        this.pendingAnimations.clear();
        this.runningAnimations.clear();
        dispatchFinishedWhenIdle();
    }

    @Override
    public boolean isRunning() {
        // Queued but unstarted animations do not count, so this is false between the animate calls
        // and runPendingAnimations.
        return !runningAnimations.isEmpty();
    }

    private void dispatchFinishedWhenIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * The on hooks build the animation to queue, the pre hooks run when it is queued, and the post
     * hooks run from the end callbacks before the finish is dispatched.
     */
    public abstract AnimationInfo.Add onAdd(KonyCollectionViewBaseAdapter.ViewHolder holder);

    public abstract AnimationInfo.Move onMove(KonyCollectionViewBaseAdapter.ViewHolder holder, int fromX, int fromY, int toX, int toY);

    public abstract AnimationInfo.Remove onRemove(KonyCollectionViewBaseAdapter.ViewHolder holder);

    public abstract void postAnimateAdd(KonyCollectionViewBaseAdapter.ViewHolder holder);

    public abstract void postAnimateMove(KonyCollectionViewBaseAdapter.ViewHolder holder);

    public abstract void postAnimateRemove(KonyCollectionViewBaseAdapter.ViewHolder holder);

    public abstract void preAnimateAdd(KonyCollectionViewBaseAdapter.ViewHolder holder);

    public abstract void preAnimateMove(KonyCollectionViewBaseAdapter.ViewHolder holder);

    public abstract void preAnimateRemove(KonyCollectionViewBaseAdapter.ViewHolder holder);

    /**
     * An Add has no pending counter, so it only dispatches; an animation that is none of Add,
     * Remove or Move is only cancelled.
     */
    public void removeAnimation(AnimationInfo animation) {
        animation.cancel();
        if (animation instanceof AnimationInfo.Add) {
            dispatchAddFinished(animation.holder);
        } else if (animation instanceof AnimationInfo.Remove) {
            // Only a remove still queued is counted, since runPendingAnimations resets the count.
            if (this.pendingAnimations.contains(animation)) {
                this.removesPending--;
            }
            dispatchRemoveFinished(animation.holder);
        } else if (animation instanceof AnimationInfo.Move) {
            if (this.pendingAnimations.contains(animation)) {
                this.movesPending--;
            }
            dispatchMoveFinished(animation.holder);
        }

    }




    private class AddCallback extends OnAnimatorCallback {
        public AddCallback(AnimationInfo animation) {
            super(animation);
        }

        @Override
        public void onAnimationEnd() {
            KonyItemAnimator.this.postAnimateAdd(this.animation.holder);
            // Removing from the running list before dispatchFinishedWhenIdle lets the last
            // animation to end see an empty list and send the batch-finished signal.
            super.onAnimationEnd();
            KonyItemAnimator.this.dispatchAddFinished(this.animation.holder);
            KonyItemAnimator.this.dispatchFinishedWhenIdle();
        }
    }


    private class RemoveCallback extends OnAnimatorCallback {
        public RemoveCallback(AnimationInfo animation) {
            super(animation);
        }

        @Override
        public void onAnimationEnd() {
            KonyItemAnimator.this.postAnimateRemove(this.animation.holder);
            super.onAnimationEnd();
            KonyItemAnimator.this.dispatchRemoveFinished(this.animation.holder);
            KonyItemAnimator.this.dispatchFinishedWhenIdle();
        }
    }

    public class OnAnimatorCallback extends AnimatorListenerAdapter {
        public AnimationInfo animation;

        public OnAnimatorCallback(AnimationInfo animation) {
            this.animation = animation;
        }

        /**
         * Bridges the Animator end event to the no-argument onAnimationEnd that the add, remove
         * and move callbacks override.
         */
        @Override
        public void onAnimationEnd(Animator animator) {
            onAnimationEnd();
        }

        public void onAnimationEnd() {
            KonyItemAnimator.this.runningAnimations.remove(this.animation);
        }
    }

    private class MoveCallback extends OnAnimatorCallback {
        public MoveCallback(AnimationInfo animation) {
            super(animation);
        }

        @Override
        public void onAnimationEnd() {
            KonyItemAnimator.this.postAnimateMove(this.animation.holder);
            super.onAnimationEnd();
            KonyItemAnimator.this.dispatchMoveFinished(this.animation.holder);
            KonyItemAnimator.this.dispatchFinishedWhenIdle();
        }
    }



    @Override
    public void runPendingAnimations() {
        // An empty queue returns without dispatching anything, including the batch-finished
        // signal.
        if (this.pendingAnimations.isEmpty()) {
            return;
        }
        for (final AnimationInfo animation : this.pendingAnimations) {
            // Added to the running list before its start is posted, so isRunning is already true
            // while the posted starts wait.
            this.runningAnimations.add(animation);
            if (animation instanceof AnimationInfo.Remove) {
                // Removes start on the next animation frame with no delay, so moves and adds can
                // be timed behind them.
                ViewCompat.postOnAnimation(animation.holder.itemView, new Runnable() {
                    @Override
                    public void run() {
                        animation.start(new RemoveCallback(animation));
                    }
                });
            } else {
                int delay = 0;
                if (animation instanceof AnimationInfo.Add) {
                    // adds wait for pending moves and removes to finish
                    if (this.movesPending > 0) {
                        // For example, with move duration 250 and remove duration 120 and both
                        // kinds pending, an add waits 250 + 120 = 370 ms; with only moves pending
                        // it waits 250.
                        delay = (int) (0 + getMoveDuration());
                    }
                    if (this.removesPending > 0) {
                        delay += getRemoveDuration();
                    }
                    ViewCompat.postOnAnimationDelayed(animation.holder.itemView, new Runnable() {
                        @Override
                        public void run() {
                            animation.start(new AddCallback(animation));
                        }
                    }, delay);
                } else if (animation instanceof AnimationInfo.Move) {
                    // Moves wait only for removes; with no removes pending the delay stays 0.
                    if (this.removesPending > 0) {
                        delay = (int) (0 + getRemoveDuration());
                    }
                    ViewCompat.postOnAnimationDelayed(animation.holder.itemView, new Runnable() {
                        @Override
                        public void run() {
                            animation.start(new MoveCallback(animation));
                        }
                    }, delay);
                }
            }
        }
        // Clearing the queue and counts closes this batch; its animations now live only in
        // runningAnimations until their callbacks remove them.
        this.removesPending = 0;
        this.movesPending = 0;
        this.pendingAnimations.clear();
    }
}
