package xorkeys;

import android.animation.Animator;

import com.solvavo.api.ui.collectionview.KonyCollectionViewBaseAdapter;
import com.solvavo.api.ui.collectionview.KonyItemAnimator;

/**
 * One pending or running item animation of a collection view row: the holder it changes, and how
 * it starts (reporting its end to the callback) and is cancelled.
 */
public abstract class AnimationInfo {
    public KonyCollectionViewBaseAdapter.ViewHolder holder;
    /** The animator started for this item, if any, so that cancel can stop it. */
    public Animator animator;

    public AnimationInfo(KonyCollectionViewBaseAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    public abstract void start(KonyItemAnimator.OnAnimatorCallback callback);

    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public abstract static class Add extends AnimationInfo {
        public Add(KonyCollectionViewBaseAdapter.ViewHolder holder) {
            super(holder);
        }
    }

    public abstract static class Remove extends AnimationInfo {
        public Remove(KonyCollectionViewBaseAdapter.ViewHolder holder) {
            super(holder);
        }
    }

    public abstract static class Move extends AnimationInfo {
        public Move(KonyCollectionViewBaseAdapter.ViewHolder holder) {
            super(holder);
        }
    }
}
