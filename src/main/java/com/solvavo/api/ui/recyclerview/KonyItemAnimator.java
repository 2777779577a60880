/*
 * Abstract RecyclerView item animator that collects add, remove and move animations built by
 * subclass hooks and starts them together in one batch. animateAdd, animateRemove and animateMove
 * run a pre hook, get an AnimationItem from a factory hook, queue it in pendingAnimations and
 * count queued removes and moves. runPendingAnimations moves each queued item to runningAnimations
 * and posts its start on the row's view, so removes start first, then moves, then adds. Each
 * item's animator callback runs the post hook, drops the item from runningAnimations and reports
 * it finished, and RecyclerView is told all animations are done once that list is empty; changes
 * are never animated.
 */
package com.solvavo.api.ui.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xorkeys.AnimationItem;

public abstract class KonyItemAnimator extends SimpleItemAnimator {

	/**
	 * Values matched against the holder's mAnimationOperationType; only the add and update values
	 * are checked in this class.
	 */
	public static final int ADD_ANIMATION_STATE = 0;
	public static final int REMOVE_ANIMATION_STATE = 1;
	public static final int UPDATE_ANIMATION_STATE = 2;
	public static final int VISIBLE_ANIMATION_STATE = 3;
	public static final int INVISIBLE_ANIMATION_STATE = 4;
	public static final int ANIMATE_ROWS_STATE = 5;

	/**
	 * Removes and moves queued since the last batch; runPendingAnimations reads them to delay
	 * later animations and then resets them to zero.
	 */
	private int pendingRemoveCount;
	private int pendingMoveCount;
	/**
	 * Copy-on-write lists let endAnimation and the callbacks remove entries while a loop is still
	 * iterating over them, without a ConcurrentModificationException.
	 */
	private List<AnimationItem> pendingAnimations = new CopyOnWriteArrayList<>();
	/**
	 * Items whose start has been posted but whose animator has not ended; its emptiness is what
	 * isRunning reports.
	 */
	private List<AnimationItem> runningAnimations = new CopyOnWriteArrayList<>();


	public abstract void preAnimateAdd(KonyRecyclerBaseAdapter.ViewHolder holder);

	public abstract AnimationItem.Add onAdd(KonyRecyclerBaseAdapter.ViewHolder holder);

	public abstract void postAnimateAdd(KonyRecyclerBaseAdapter.ViewHolder holder);

	public abstract void preAnimateRemove(KonyRecyclerBaseAdapter.ViewHolder holder);

	public abstract AnimationItem.Remove onRemove(KonyRecyclerBaseAdapter.ViewHolder holder);

	public abstract void postAnimateRemove(KonyRecyclerBaseAdapter.ViewHolder holder);

	public abstract void preAnimateMove(KonyRecyclerBaseAdapter.ViewHolder holder);

	/**
	 * Returning null means the move is not animated, and animateMove then reports it finished at
	 * once.
	 */
	public abstract AnimationItem.Move onMove(KonyRecyclerBaseAdapter.ViewHolder holder, int fromX, int fromY, int toX,
			int toY);

	public abstract void postAnimateMove(KonyRecyclerBaseAdapter.ViewHolder holder);

	@Override
	public boolean animateAdd(RecyclerView.ViewHolder holder) {
		final KonyRecyclerBaseAdapter.ViewHolder mViewHolder = (KonyRecyclerBaseAdapter.ViewHolder) holder;
		// Because && binds tighter than ||, this is true for an add row with an add animation or
		// an update row with an update animation.
		if (mViewHolder.mAnimationOperationType == ADD_ANIMATION_STATE
				&& mViewHolder.mAddRowAnimation != null
				|| (mViewHolder.mAnimationOperationType == UPDATE_ANIMATION_STATE //an updated row with an update animation is animated like an added one
				&& mViewHolder.mUpdateRowAnimation != null)) {
			preAnimateAdd(mViewHolder);
			AnimationItem.Add addAnimation = onAdd(mViewHolder);
			pendingAnimations.add(addAnimation);
			// True tells RecyclerView to call runPendingAnimations; false comes only after the
			// holder was already reported finished.
			return true;
		}
		dispatchAddFinished(holder);
		return false;
	}

	@Override
	public boolean animateRemove(RecyclerView.ViewHolder holder) {
		final KonyRecyclerBaseAdapter.ViewHolder mViewHolder = (KonyRecyclerBaseAdapter.ViewHolder) holder;
		if (mViewHolder.mDeleteRowAnimation != null) {
			preAnimateRemove(mViewHolder);
			pendingRemoveCount++;
			AnimationItem.Remove animation = onRemove(mViewHolder);
			pendingAnimations.add(animation);
			return true;
		}
		dispatchRemoveFinished(holder);
		return false;
	}

	@Override
	public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
		final KonyRecyclerBaseAdapter.ViewHolder mViewHolder = (KonyRecyclerBaseAdapter.ViewHolder) holder;
		// Unlike add and remove, the factory hook runs before the pre hook, since a null result
		// decides whether the move is animated at all.
		AnimationItem.Move moveAnimation = onMove(mViewHolder, fromX, fromY, toX, toY);
		if (moveAnimation != null) {
			preAnimateMove(mViewHolder);
			pendingMoveCount++;
			pendingAnimations.add(moveAnimation);
			return true;
		}
		dispatchMoveFinished(holder);
		return false;
	}

	@Override
	public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
		// A change is not animated: both holders are reported finished at once, so RecyclerView
		// releases them.
		dispatchChangeFinished(oldHolder, true);
		// With the same holder on both sides it is reported only once.
		if (newHolder != oldHolder) {
			dispatchChangeFinished(newHolder, false);
		}
		return false;
	}

	@Override
	public void runPendingAnimations() {
		if (pendingAnimations.isEmpty()) {
			return;
		}
		// Example: with one remove, one move and one add queued, a remove duration of 120 and a
		// move duration of 250, the remove starts on the next frame, the move after 120 ms and the
		// add after 370 ms.
		for (final AnimationItem animationItem : pendingAnimations) {
			runningAnimations.add(animationItem);
			if (animationItem instanceof AnimationItem.Remove) {
				ViewCompat.postOnAnimation(animationItem.viewHolder.itemView, new Runnable() {
					@Override
					public void run() {
						animationItem.start(new RemoveAnimatorCallback(animationItem));
					}
				});
			} else {
				// adds wait for pending moves and removes, moves wait for pending removes
				int startDelay = 0;
				if (animationItem instanceof AnimationItem.Add) {
					if (pendingMoveCount > 0) {
						startDelay += getMoveDuration();
					}
					if (pendingRemoveCount > 0) {
						startDelay += getRemoveDuration();
					}
					ViewCompat.postOnAnimationDelayed(
						animationItem.viewHolder.itemView,
						new Runnable() {
							@Override
							public void run() {
								animationItem.start(new AddAnimatorCallback(animationItem));
							}
						},
						startDelay);
				} else if (animationItem instanceof AnimationItem.Move) {
					if (pendingRemoveCount > 0) {
						startDelay += getRemoveDuration();
					}
					ViewCompat.postOnAnimationDelayed(
						animationItem.viewHolder.itemView,
						new Runnable() {
							@Override
							public void run() {
								animationItem.start(new MoveAnimatorCallback(animationItem));
							}
						},
						startDelay);
				} else {
					continue;
				}
			}
		}
		// Counts are reset only after the loop, since every delay above reads them.
		pendingRemoveCount = 0;
		pendingMoveCount = 0;
		pendingAnimations.clear();
	}

	/**
	 * Cancels the item and reports its holder finished; it leaves both lists untouched, so callers
	 * remove the item themselves.
	 */
	public void removeAnimation(AnimationItem animationItem) {
		animationItem.cancelAnimation();
		if (animationItem instanceof AnimationItem.Add) {
			dispatchAddFinished(animationItem.viewHolder);
		} else if (animationItem instanceof AnimationItem.Remove) {
			// Only a remove still queued is counted, since runPendingAnimations resets the count.
			if (pendingAnimations.contains(animationItem)) {
				pendingRemoveCount--;
			}
			dispatchRemoveFinished(animationItem.viewHolder);
		} else if (animationItem instanceof AnimationItem.Move) {
			if (pendingAnimations.contains(animationItem)) {
				pendingMoveCount--;
			}
			dispatchMoveFinished(animationItem.viewHolder);
		}
	}

	/**
	 * Removing from runningAnimations first keeps isRunning accurate for any check that follows.
	 */
	public void clearAndRemoveAnimation(AnimationItem animationItem) {
		runningAnimations.remove(animationItem);
		removeAnimation(animationItem);
	}

	@Override
	public void endAnimation(final RecyclerView.ViewHolder item) {
		for (final AnimationItem animation : pendingAnimations) {
			if (animation.viewHolder == item) {
				removeAnimation(animation);
				pendingAnimations.remove(animation);
				break;
			}
		}
		for (final AnimationItem animation : runningAnimations) {
			if (animation.viewHolder == item) {
				animation.cancelAnimation();
				removeAnimation(animation);
				runningAnimations.remove(animation);
				break;
			}
		}
		// Reports the whole set finished if nothing is left running.
		dispatchFinishedWhenIdle();
	}

	@Override
	public void endAnimations() {
		for (final AnimationItem animation : pendingAnimations) {
			removeAnimation(animation);
		}

		for (final AnimationItem animation : runningAnimations) {
			removeAnimation(animation);
		}

		pendingMoveCount = 0;
		pendingRemoveCount = 0;
		pendingAnimations.clear();
		runningAnimations.clear();
		dispatchFinishedWhenIdle();
	}

	@Override
	public boolean isRunning() {
		return !runningAnimations.isEmpty();
	}

	private void dispatchFinishedWhenIdle() {
		if (!isRunning()) {
			dispatchAnimationsFinished();
		}
	}

	/**
	 * Maps the Animator end event to a no-argument onAnimationEnd; the subclasses run the post
	 * hook, remove the item, report it finished and then check for idle, in that order, so the
	 * final idle check sees the list already updated.
	 */
	public class OnAnimatorCallback extends AnimatorListenerAdapter {

		public AnimationItem animation;

		public OnAnimatorCallback(AnimationItem animation) {
			this.animation = animation;
		}

		public void onAnimationEnd() {
			runningAnimations.remove(animation);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			onAnimationEnd();
		}
	}

	private class AddAnimatorCallback extends OnAnimatorCallback {
		public AddAnimatorCallback(AnimationItem animation) {
			super(animation);
		}

		@Override
		public void onAnimationEnd() {
			postAnimateAdd(animation.viewHolder);
			super.onAnimationEnd();
			dispatchAddFinished(animation.viewHolder);
			dispatchFinishedWhenIdle();
		}
	}

	private class RemoveAnimatorCallback extends OnAnimatorCallback {
		public RemoveAnimatorCallback(AnimationItem animation) {
			super(animation);
		}

		@Override
		public void onAnimationEnd() {
			postAnimateRemove(animation.viewHolder);
			super.onAnimationEnd();
			dispatchRemoveFinished(animation.viewHolder);
			dispatchFinishedWhenIdle();
		}
	}

	private class MoveAnimatorCallback extends OnAnimatorCallback {
		public MoveAnimatorCallback(AnimationItem animation) {
			super(animation);
		}

		@Override
		public void onAnimationEnd() {
			postAnimateMove(animation.viewHolder);
			super.onAnimationEnd();
			dispatchMoveFinished(animation.viewHolder);
			dispatchFinishedWhenIdle();
		}
	}
}
