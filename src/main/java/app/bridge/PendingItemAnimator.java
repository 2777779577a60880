/*
 * Queues RecyclerView add, remove and move animations built by subclass factories, then starts
 * them in stages from runPendingAnimations: removals first, moves after the remove duration, and
 * adds after both. Each started animation stays in runningAnimations until its listener's finish
 * clears the holder's view state, drops it and dispatches the matching finished event.
 * dispatchAnimationsFinished fires once nothing is left running. The animate* callbacks must queue
 * entries before runPendingAnimations, and the pending counters describe only the current batch.
 */
package app.bridge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PendingItemAnimator extends SimpleItemAnimator{

    /**
     * Copy-on-write lists let endAnimation and the listeners remove entries while a loop is
     * iterating over a snapshot, without ConcurrentModificationException.
     */
    private List<ItemAnimation> pendingAnimations = new CopyOnWriteArrayList<>();
    private List<ItemAnimation> runningAnimations = new CopyOnWriteArrayList<>();

    /**
     * Counts of removals and moves queued in the current batch; runPendingAnimations reads them to
     * delay later stages and then resets them to zero.
     */
    private int pendingRemovals;
    private int pendingMoves;

    @Override
    public void runPendingAnimations() {
        if (pendingAnimations.isEmpty()) return;

        for (final ItemAnimation animation : pendingAnimations) {
            // Each animation counts as running before its listener is attached, so isRunning turns
            // true as soon as the batch starts.
            runningAnimations.add(animation);

            if (animation instanceof ItemAnimation.RemoveAnimation){
                // Removals are attached on the item view's next animation frame with no delay, so
                // they lead the batch.
                ViewCompat.postOnAnimation(animation.holder.itemView, new Runnable() {
                    @Override
                    public void run() {
                        animation.setListener(new RemoveListener(animation));
                    }
                });
            } else if (animation instanceof ItemAnimation.AddAnimation) {
                // Adds start after the pending moves and removals
                int delay = 0;
                // With a move duration of 250 ms and a remove duration of 120 ms, one or more
                // pending moves and removals give a 370 ms delay; the counts themselves do not
                // scale it, and with no removals the delay is 250.
                if (pendingMoves > 0) delay += getMoveDuration();
                if (pendingRemovals > 0) delay += getRemoveDuration();
                ViewCompat.postOnAnimationDelayed(animation.holder.itemView, new Runnable() {
                    @Override
                    public void run() {
                        animation.setListener(new AddListener(animation));
                    }
                }, delay);
            } else if (animation instanceof ItemAnimation.MoveAnimation) {
                // Moves start after the pending removals
                int delay = 0;
                if (pendingRemovals > 0) delay += getRemoveDuration();
                ViewCompat.postOnAnimationDelayed(animation.holder.itemView, new Runnable() {
                    @Override
                    public void run() {
                        animation.setListener(new MoveListener(animation));
                    }
                }, delay);
            }
        }
        // Resetting happens after every entry has been posted, because the delays were already
        // computed inside the loop.
        pendingRemovals = 0;
        pendingMoves = 0;
        pendingAnimations.clear();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        // Every holder is cast to RowAdapter.RowHolder, so any other holder type throws
        // ClassCastException here.
        RowAdapter.RowHolder rowHolder = (RowAdapter.RowHolder) viewHolder;
        // Only selectionIndex 0 with a footerTable, or 2 with a rowTable, is animated; anything
        // else is reported finished at once, and false tells RecyclerView nothing was scheduled.
        // Adds keep no counter, so they never delay other stages.
        if(((rowHolder.selectionIndex == 0 && rowHolder.footerTable != null) ||
                (rowHolder.selectionIndex == 2 && rowHolder.rowTable != null))){
            prepareAdd((RowAdapter.RowHolder) viewHolder);
            pendingAnimations.add(createAddAnimation((RowAdapter.RowHolder) viewHolder));
            return true;
        }
        dispatchAddFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
        RowAdapter.RowHolder rowHolder = (RowAdapter.RowHolder) viewHolder;
        // Only holders with a headerTable animate their removal; counting it makes queued moves
        // and adds wait for the remove duration.
        if(rowHolder.headerTable != null) {
            prepareRemove(rowHolder);
            pendingRemovals++;
            pendingAnimations.add(createRemoveAnimation(rowHolder));
            return true;
        }
        dispatchRemoveFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
        // The subclass decides whether a move animates by returning null to skip it.
        ItemAnimation animation = createMoveAnimation((RowAdapter.RowHolder) viewHolder, fromX, fromY, toX, toY);
        if (animation != null) {
            prepareMove((RowAdapter.RowHolder) viewHolder);
            pendingMoves++;
            pendingAnimations.add(animation);
            return true;
        } else {
            dispatchMoveFinished(viewHolder);
            return false;
        }
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // Changes are never animated here: both holders are reported finished at once.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder viewHolder) {
        // Each loop stops at its first match, so one call ends at most one queued and one running
        // animation for the holder.
        for (ItemAnimation animation : pendingAnimations) {
            if (animation.holder == viewHolder) {
                // finishAnimation runs before the entry leaves pendingAnimations, because it
                // decrements a counter only while the entry is still queued.
                finishAnimation(animation);
                pendingAnimations.remove(animation);
                break;
            }
        }
        for (ItemAnimation animation : runningAnimations) {
            if (animation.holder == viewHolder) {
                animation.cancel();
                finishAnimation(animation);
                runningAnimations.remove(animation);
                break;
            }
        }
        dispatchIfIdle();
    }

    @Override
    public void endAnimations() {
        for (ItemAnimation animation : pendingAnimations ) {
            finishAnimation(animation);
        }
        for (ItemAnimation animation : runningAnimations) {
            finishAnimation(animation);
        }
        // Runs after finishAnimation has decremented the counters for each queued entry, so they
        // end at zero.
        pendingMoves = 0;
        pendingRemovals = 0;
        // Clearing comes after both loops, since finishAnimation needs the queued entries in place
        // to adjust the counters.
        pendingAnimations.clear();
        runningAnimations.clear();
        dispatchIfIdle();
    }

    /**
     * Removing from runningAnimations first means finishAnimation finds no queued entry and
     * changes no counter; unlike endAnimation, no idle check follows.
     */
    protected void cancelAnimation(ItemAnimation animation) {
        runningAnimations.remove(animation);
        finishAnimation(animation);
    }

    /**
     * Decrements the matching pending counter (only while the animation is still queued) and
     * dispatches the finish event. It does not call the clear*State cleanup that the listeners run.
     */
    protected void finishAnimation(ItemAnimation animation) {
        animation.cancel();
        if (animation instanceof ItemAnimation.AddAnimation) {
            dispatchAddFinished(animation.holder);
        } else if(animation instanceof ItemAnimation.RemoveAnimation) {
            // Only a removal still queued is counted, since runPendingAnimations resets the count.
            if (pendingAnimations.contains(animation)) pendingRemovals--;
            dispatchRemoveFinished(animation.holder);
        } else if(animation instanceof ItemAnimation.MoveAnimation) {
            // As with removals, a move that has already started is not counted again.
            if (pendingAnimations.contains(animation)) pendingMoves--;
            dispatchMoveFinished(animation.holder);
        }
    }

    @Override
    public boolean isRunning() {
        // Queued but unstarted animations are not counted, so this is false between the animate*
        // calls and runPendingAnimations.
        return !runningAnimations.isEmpty();
    }

    private void dispatchIfIdle(){
        // Called after every finish and every end request, so the all-finished event follows the
        // last running animation.
        if (!isRunning()){
            dispatchAnimationsFinished();
        }
    }

    /**
     * Subclass hooks: prepare* sets a holder's starting view state when it is queued, clear*
     * restores it when a listener finishes, and create* builds the animation object.
     */
    public abstract void prepareAdd(RowAdapter.RowHolder holder);

    public abstract void prepareRemove(RowAdapter.RowHolder holder);

    public abstract void prepareMove(RowAdapter.RowHolder holder);

    public abstract void clearAddState(RowAdapter.RowHolder holder);

    public abstract void clearRemoveState(RowAdapter.RowHolder holder);

    public abstract void clearMoveState(RowAdapter.RowHolder holder);

    public abstract ItemAnimation.AddAnimation createAddAnimation(RowAdapter.RowHolder holder);

    public abstract ItemAnimation.RemoveAnimation createRemoveAnimation(RowAdapter.RowHolder holder);

    public abstract ItemAnimation.MoveAnimation createMoveAnimation(RowAdapter.RowHolder holder, int fromX, int fromY, int toX, int toY);

    /**
     * Ties an Animator's end to finish, which removes the animation from runningAnimations; the
     * subclasses below wrap that with cleanup and dispatch.
     */
    public class AnimationListener extends AnimatorListenerAdapter{
        ItemAnimation animation;
        AnimationListener(ItemAnimation animation){
            this.animation = animation;
        }

        public void finish(){
            runningAnimations.remove(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            finish();
        }
    }


    private class AddListener extends AnimationListener {
        AddListener(ItemAnimation animation){
            super(animation);
        }

        @Override
        public void finish() {
            clearAddState(animation.holder);
            // The holder state is cleared first, and the entry is removed before dispatchIfIdle,
            // so this animation no longer counts as running when idleness is checked.
            super.finish();
            dispatchAddFinished(animation.holder);
            dispatchIfIdle();
        }
    }

    private class RemoveListener extends AnimationListener {
        RemoveListener(ItemAnimation animation){
            super(animation);
        }

        @Override
        public void finish() {
            clearRemoveState(animation.holder);
            super.finish();
            // Same order as the add listener: clear state, leave the running list, report the
            // removal, then check for idle.
            dispatchRemoveFinished(animation.holder);
            dispatchIfIdle();
        }
    }

    private class MoveListener extends AnimationListener {
        MoveListener(ItemAnimation animation){
            super(animation);
        }

        @Override
        public void finish() {
            clearMoveState(animation.holder);
            super.finish();
            // Same order again for moves, so the last move to end triggers the all-finished event.
            dispatchMoveFinished(animation.holder);
            dispatchIfIdle();
        }
    }

}
