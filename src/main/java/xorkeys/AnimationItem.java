package xorkeys;

import android.animation.Animator;

import com.solvavo.api.ui.recyclerview.KonyItemAnimator;
import com.solvavo.api.ui.recyclerview.KonyRecyclerBaseAdapter;

/**
 * One pending or running item animation of a segment row: the holder it changes, and how it
 * starts (reporting its end to the callback) and is cancelled.
 */
public abstract class AnimationItem {
    public KonyRecyclerBaseAdapter.ViewHolder viewHolder;
    /** The animator started for this item, if any, so that cancelAnimation can stop it. */
    public Animator animator;

    public AnimationItem(KonyRecyclerBaseAdapter.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public abstract void start(KonyItemAnimator.OnAnimatorCallback callback);

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public abstract static class Add extends AnimationItem {
        public Add(KonyRecyclerBaseAdapter.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }

    public abstract static class Remove extends AnimationItem {
        public Remove(KonyRecyclerBaseAdapter.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }

    public abstract static class Move extends AnimationItem {
        public Move(KonyRecyclerBaseAdapter.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }
}
