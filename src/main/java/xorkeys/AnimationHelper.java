package xorkeys;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import com.solvavo.android.KonyApplication;
import com.solvavo.animation.CSSAnimation;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.collectionview.KonyCollectionView;
import com.solvavo.api.ui.collectionview.KonyCollectionViewBaseAdapter;
import com.solvavo.api.ui.collectionview.KonyItemAnimator;
import com.solvavo.api.ui.collectionview.LuaCollectionView;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Item animator of a collection view: plays the add, update, remove and visible animations that
 * the script set on rows (tables of definition, config and callbacks) on the rows' templates, and
 * reports each to the script's row callback when one is set.
 */
public class AnimationHelper extends KonyItemAnimator {
    private static final String SECTION_INDEX_KEY = "sectionIndex";
    private static final String ITEM_INDEX_KEY = "itemIndex";

    private final LuaCollectionView widget;
    private final CollectionViewModel viewModel;
    private Object rowCallback = null;

    public AnimationHelper(LuaCollectionView widget, KonyCollectionView collectionView, CollectionViewModel viewModel) {
        this.widget = widget;
        this.viewModel = viewModel;
        setSupportsChangeAnimations(false);
    }

    public void setOnRowCb(Object onRowCb) {
        rowCallback = onRowCb;
    }

    /** Plays the visible animation on a row coming into view (or reports it to the row callback). */
    public void applyVisibleAndInvisibleAnimation(LuaTable visibleAnimation, LuaTable invisibleAnimation,
                                                  KonyCollectionViewBaseAdapter.ViewHolder holder, Object unused) {
        if (rowCallback != null) {
            invokeRowCallback(holder, VISIBLE_ANIMATION_STATE);
        } else if (visibleAnimation != null) {
            holder.mAnimationOperationType = VISIBLE_ANIMATION_STATE;
            play(holder.cloneBox, visibleAnimation);
        }
    }

    @Override
    public AnimationInfo.Add onAdd(KonyCollectionViewBaseAdapter.ViewHolder holder) {
        return new AnimationInfo.Add(holder) {
            @Override
            public void start(OnAnimatorCallback callback) {
                LuaTable table = holder.mAnimationOperationType == UPDATE_ANIMATION_STATE
                        ? holder.mUpdateRowAnimation : holder.mAddRowAnimation;
                holder.itemView.setAlpha(1);
                animator = play(holder.cloneBox, table);
                finishWhenDone(animator, callback);
                invokeRowCallback(holder, holder.mAnimationOperationType);
            }
        };
    }

    @Override
    public AnimationInfo.Remove onRemove(KonyCollectionViewBaseAdapter.ViewHolder holder) {
        return new AnimationInfo.Remove(holder) {
            @Override
            public void start(OnAnimatorCallback callback) {
                animator = play(holder.cloneBox, holder.mDeleteRowAnimation);
                finishWhenDone(animator, callback);
            }
        };
    }

    @Override
    public AnimationInfo.Move onMove(final KonyCollectionViewBaseAdapter.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Rows move by the layout; they wait as long as a remove animation of the same pass would.
        return new AnimationInfo.Move(holder) {
            @Override
            public void start(OnAnimatorCallback callback) {
                animator = ObjectAnimator.ofPropertyValuesHolder(holder.itemView);
                animator.setDuration(getRemoveDuration());
                finishWhenDone(animator, callback);
            }
        };
    }

    @Override
    public void preAnimateAdd(KonyCollectionViewBaseAdapter.ViewHolder holder) {
        // Hidden until its add animation starts.
        holder.itemView.setAlpha(0);
    }

    @Override
    public void preAnimateMove(KonyCollectionViewBaseAdapter.ViewHolder holder) {
    }

    @Override
    public void preAnimateRemove(KonyCollectionViewBaseAdapter.ViewHolder holder) {
    }

    @Override
    public void postAnimateAdd(KonyCollectionViewBaseAdapter.ViewHolder holder) {
        holder.itemView.setAlpha(1);
        holder.mAnimationOperationType = -1;
    }

    @Override
    public void postAnimateMove(KonyCollectionViewBaseAdapter.ViewHolder holder) {
    }

    @Override
    public void postAnimateRemove(KonyCollectionViewBaseAdapter.ViewHolder holder) {
        holder.itemView.setAlpha(1);
        holder.mAnimationOperationType = -1;
    }

    /** Runs the animation of a row table on the template; returns its animator, or null. */
    private Animator play(LuaContainer template, LuaTable table) {
        if (template == null || table == null) {
            return null;
        }
        template.setAnimation(table.getTable("definition"), table.getTable("config"), table.getTable("callbacks"), true);
        CSSAnimation animation = template.getAnimationObject();
        Object animator = animation != null ? animation.getAnimation() : null;
        return animator instanceof Animator ? (Animator) animator : null;
    }

    /** Reports the end of an item animation, at once when it has no animator or has already ended. */
    private static void finishWhenDone(Animator animator, OnAnimatorCallback callback) {
        if (animator == null) {
            callback.onAnimationEnd();
        } else if (animator instanceof ObjectAnimator && !animator.isStarted()) {
            animator.addListener(callback);
            animator.start();
        } else if (animator.isRunning() || animator.isStarted()) {
            animator.addListener(callback);
        } else {
            callback.onAnimationEnd();
        }
    }

    private void invokeRowCallback(KonyCollectionViewBaseAdapter.ViewHolder holder, int animationType) {
        if (rowCallback == null) {
            return;
        }
        LuaTable rowContext = holder.mHolderContextInfo;
        if (rowContext == null) {
            int[] indices = viewModel.getSectionIndexRowIndexFromPosition(holder.getAdapterPosition());
            if (indices == null || indices.length < 2) {
                return;
            }
            rowContext = new LuaTable();
            rowContext.setTable(SECTION_INDEX_KEY, Double.valueOf(indices[0]));
            rowContext.setTable(ITEM_INDEX_KEY, Double.valueOf(indices[1]));
        }
        try {
            ((Function) rowCallback).execute(new Object[]{widget, Double.valueOf(animationType), rowContext,
                    widget.getFirstVisibleRow(), widget.getLastVisibleRow()});
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "AnimationHelper", String.valueOf(e));
        }
    }
}
