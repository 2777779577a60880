/*
 * Item animator for SegmentViewHolder rows that animates adds, removes and moves but never
 * changes. The animate calls run a subclass's prepare hook and queue the AnimationInfo its create
 * hook builds. runPendingAnimations moves each into the running list and starts it on the view's
 * animation frame, delaying adds until queued removes and moves finish and moves until removes
 * finish. A listener per animation resets the view, drops it from the running list and reports it
 * to RecyclerView. Once nothing runs, dispatchAnimationsFinished is sent.
 */
package app.bridge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Template definition of an item animator to reduce the number of
 * concrete methods needed to overwrite for extended use.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * Moves and removes queued since the last run; they set the start delays of adds and moves in
     * the next run.
     */
    private int moveCount;
    private int removeCount;

    /**
     * Copy-on-write lists let endAnimation remove an entry while iterating the same list without a
     * ConcurrentModificationException. pendingAnimations holds queued, unstarted animations;
     * runningAnimations holds posted ones until a listener or end call removes them.
     */
    private List<AnimationInfo> pendingAnimations = new CopyOnWriteArrayList<AnimationInfo>();
    private List<AnimationInfo> runningAnimations = new CopyOnWriteArrayList<AnimationInfo>();

    /**
     * Both holders are reported finished at once, the new one only if it is a different holder,
     * and false tells RecyclerView no pending run is needed.
     */
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    /**
     * Only holders with a remove animation are queued and counted; any other is reported finished
     * at once.
     */
    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder viewHolder) {
        SegmentViewHolder holder = (SegmentViewHolder) viewHolder;
        if (holder.removeAnimation != null) {
            prepareRemoveView(holder);
            removeCount++;
            pendingAnimations.add(createRemoveAnimation(holder));
            return true;
        }
        dispatchRemoveFinished(viewHolder);
        return false;
    }

    /**
     * A mode without its matching animation, or any other mode, finishes the add immediately.
     */
    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder viewHolder) {
        SegmentViewHolder holder = (SegmentViewHolder) viewHolder;
        int mode = holder.animationMode;
        // mode 0 animates with the add animation, mode 2 with the alternate one
        if (mode == 0 && holder.addAnimation != null || mode == 2 && holder.alternateAddAnimation != null) {
            prepareAddView(holder);
            pendingAnimations.add(createAddAnimation(holder));
            return true;
        }
        dispatchAddFinished(viewHolder);
        return false;
    }

    /**
     * A null from createMoveAnimation means no animation for this move, so it is reported finished
     * and not counted.
     */
    @Override
    public boolean animateMove(final RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
        AnimationInfo animator = createMoveAnimation((SegmentViewHolder) viewHolder, fromX, fromY, toX, toY);
        if (animator != null) {
            prepareMoveView((SegmentViewHolder) viewHolder);
            moveCount++;
            pendingAnimations.add(animator);
            return true;
        }
        dispatchMoveFinished(viewHolder);
        return false;
    }

    public abstract void resetAddView(SegmentViewHolder viewHolder);
    public abstract void resetRemoveView(SegmentViewHolder viewHolder);
    public abstract void resetMoveView(SegmentViewHolder viewHolder);

    public abstract void prepareAddView(SegmentViewHolder viewHolder);
    public abstract void prepareRemoveView(SegmentViewHolder viewHolder);
    public abstract void prepareMoveView(SegmentViewHolder viewHolder);

    public abstract AnimationInfo.AddAnimationInfo createAddAnimation(final SegmentViewHolder viewHolder);
    public abstract AnimationInfo.MoveAnimationInfo createMoveAnimation(final SegmentViewHolder viewHolder, final int fromX, final int fromY, final int toX, final int toY);
    public abstract AnimationInfo.RemoveAnimationInfo createRemoveAnimation(final SegmentViewHolder viewHolder);

    /**
     * Each animation enters runningAnimations before it is posted, so isRunning stays true during
     * its start delay. Removes start on the next frame. Example: with move duration 250 ms and
     * remove duration 120 ms, an add queued alongside moves and removes waits 370 ms, and a move
     * waits 120 ms.
     */
    @Override
    public void runPendingAnimations() {
        if (pendingAnimations.isEmpty()) {
            return;
        }

        for (final AnimationInfo animation : pendingAnimations) {
            runningAnimations.add(animation);

            if (animation instanceof AnimationInfo.RemoveAnimationInfo) {
                ViewCompat.postOnAnimation(animation.holder.itemView, new Runnable() {
                    @Override
                    public void run() {
                        animation.updateWith(new RemoveListener(animation));
                    }
                });
            } else if (animation instanceof AnimationInfo.AddAnimationInfo) {

                int offsetToAdd = 0;

                if (moveCount > 0) {
                    long moveDuration = getMoveDuration();
                    offsetToAdd += moveDuration;
                }

                if (removeCount > 0) {
                    long removeDuration = getRemoveDuration();
                    offsetToAdd += removeDuration;
                }

                ViewCompat.postOnAnimationDelayed(animation.holder.itemView, new Runnable() {
                    @Override
                    public void run() {
                        animation.updateWith(new AddListener(animation));
                    }
                }, offsetToAdd);

            } else if (animation instanceof AnimationInfo.MoveAnimationInfo) {

                int removeDelay = 0;

                if (removeCount > 0) {
                    long removeDuration = getRemoveDuration();
                    removeDelay += removeDuration;
                }

                ViewCompat.postOnAnimationDelayed(animation.holder.itemView, new Runnable() {
                    @Override
                    public void run() {
                        animation.updateWith(new MoveListener(animation));
                    }
                }, removeDelay);
            }
        }

        // Reset only after posting; each posted runnable keeps its own reference to its animation.
        removeCount = 0;
        moveCount = 0;
        pendingAnimations.clear();
    }

    /**
     * Finishes at most the first matching entry in each list for this holder, then reports idle if
     * nothing else runs.
     */
    @Override
    public void endAnimation(RecyclerView.ViewHolder viewHolder) {
        for (AnimationInfo animation : pendingAnimations) {
            if (animation.holder == viewHolder) {
                finishAnimation(animation);
                pendingAnimations.remove(animation);
                break;
            }
        }
        for (AnimationInfo animation : runningAnimations) {
            if (animation.holder == viewHolder) {
                animation.update();
                finishAnimation(animation);
                runningAnimations.remove(animation);
                break;
            }
        }
        dispatchIfIdle();
    }

    /**
     * finishAnimation runs before the lists are cleared, so its pending checks still see the
     * queued entries; the counters are zeroed afterwards anyway.
     */
    @Override
    public void endAnimations() {
        for (AnimationInfo animation : pendingAnimations) {
            finishAnimation(animation);
        }
        for (AnimationInfo animation : runningAnimations) {
            finishAnimation(animation);
        }
        moveCount = 0;
        removeCount = 0;
        pendingAnimations.clear();
        runningAnimations.clear();
        dispatchIfIdle();
    }

    /**
     * Unlike endAnimation, this does not check for idle afterwards.
     */
    protected void cancelAnimation(AnimationInfo animation) {
        runningAnimations.remove(animation);
        finishAnimation(animation);
    }

    /**
     * Reports the holder finished to RecyclerView by animation kind, after calling update; the
     * reset hooks are not called here.
     */
    protected void finishAnimation(AnimationInfo animation) {
        animation.update();
        if (animation instanceof AnimationInfo.AddAnimationInfo) {
            dispatchAddFinished(animation.holder);
        } else if (animation instanceof AnimationInfo.RemoveAnimationInfo) {
            // Only a remove still queued is counted, since runPendingAnimations resets the count.
            if (pendingAnimations.contains(animation)) removeCount -= 1;
            dispatchRemoveFinished(animation.holder);
        } else if (animation instanceof AnimationInfo.MoveAnimationInfo) {
            if (pendingAnimations.contains(animation)) moveCount -= 1;
            dispatchMoveFinished(animation.holder);
        }
    }

    /**
     * Queued animations that were never started do not count as running.
     */
    @Override
    public boolean isRunning() {
        return !runningAnimations.isEmpty();
    }

    /**
     * Called after each finish, so the last finish sends the all-finished callback.
     */
    private void dispatchIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * The view is reset before the holder is reported done, and the entry leaves the running list
     * before dispatchIfIdle checks it.
     */
    private class RemoveListener extends AnimationListener {
        RemoveListener(AnimationInfo animation) {
            super(animation);
        }

        @Override
        public void finishAnimation() {
            resetRemoveView(animation.holder);
            super.finishAnimation();
            dispatchRemoveFinished(animation.holder);
            dispatchIfIdle();
        }
    }


    /**
     * Same order as RemoveListener, with the add hooks and dispatch.
     */
    private class AddListener extends AnimationListener {
        AddListener(AnimationInfo animation) {
            super(animation);
        }

        @Override
        public void finishAnimation() {
            resetAddView(animation.holder);
            super.finishAnimation();
            dispatchAddFinished(animation.holder);
            dispatchIfIdle();
        }
    }

    /**
     * Same order as RemoveListener, with the move hooks and dispatch.
     */
    private class MoveListener extends AnimationListener {
        MoveListener(AnimationInfo animation) {
            super(animation);
        }

        @Override
        public void finishAnimation() {
            resetMoveView(animation.holder);
            super.finishAnimation();
            dispatchMoveFinished(animation.holder);
            dispatchIfIdle();
        }
    }

    /**
     * Listener handed to updateWith for each started animation; its base finish only drops the
     * entry from the running list, which the subclasses extend.
     */
    public class AnimationListener extends AnimatorListenerAdapter {
        AnimationInfo animation;

        AnimationListener(AnimationInfo animation) {
            this.animation = animation;
        }

        public void finishAnimation() {
            runningAnimations.remove(animation);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            finishAnimation();
        }
    }

}
