package xorkeys;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.animation.CSSAnimation;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.collectionview.KonyCollectionViewBaseAdapter;
import com.solvavo.api.ui.collectionview.KonyItemAnimator;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Item animator of a collection view that drives add, remove and visible animations from Lua
 * animation tables on each row, and reports them to an optional Lua row callback.
 */
public class AnimationHelper
        extends KonyItemAnimator {

    private static String SECTION_INDEX_KEY = "sectionIndex";
    private static String ITEM_INDEX_KEY = "itemIndex";

    static final int ANIM_TYPE_ADD = 0;
    static final int ANIM_TYPE_REMOVE = 1;
    static final int ANIM_TYPE_VISIBLE = 3;

    private final RecyclerView recyclerView;
    private final LuaWidget luaWidget;
    private ValueAnimator activeAnimator = null;
    private CollectionViewModel viewModel;
    private Object rowCallback = null;
    /**
     * Records whether the most recent animation created was an add (0) or a remove (1). Move
     * animations read it to decide how to behave.
     */
    private int animationPhase = -1;//when remove animation is started animationPhase is mark 1.


    public AnimationHelper(final LuaWidget widget, final RecyclerView rv, final CollectionViewModel collectionViewModel) {
        super();
        this.luaWidget = widget;
        this.viewModel = collectionViewModel;
        this.recyclerView = rv;
        //do not want to handle change animations.
        setSupportsChangeAnimations(false);
    }

    @Override
    public AnimationInfo.Add onAdd(KonyCollectionViewBaseAdapter.ViewHolder viewHolder) {

        View itemView = viewHolder.itemView;
        animationPhase = ANIM_TYPE_ADD;
        return new AnimationInfo.Add(viewHolder) {
            Object animation;

            @Override
            public void start(OnAnimatorCallback callback) {
                Object definition = null, callbacks = null, config = null;
                // Operation 0 takes the add animation, and 2 the update animation. Any other value
                // leaves all three null.
                if (holder.mAnimationOperationType == 0 && holder.mAddRowAnimation != null) {
                    definition = holder.mAddRowAnimation.getTable("definition");
                    callbacks = holder.mAddRowAnimation.getTable("callbacks");
                    config = holder.mAddRowAnimation.getTable("config");
                } else if (holder.mAnimationOperationType == 2) {
                    if (holder.mUpdateRowAnimation != null) {
                        definition = holder.mUpdateRowAnimation.getTable("definition");
                        callbacks = holder.mUpdateRowAnimation.getTable("callbacks");
                        config = holder.mUpdateRowAnimation.getTable("config");
                    }
                }
                holder.cloneBox.setAnimation(definition, config, callbacks, false);
                holder.cloneBox.applyAnimationButDontStart();
                // Show the item again; preAnimateAdd hid it.
                holder.itemView.setAlpha(1);
                final CSSAnimation cssAnimation = holder.cloneBox.getAnimationObject();
                if (cssAnimation != null) {
                    ValueAnimator valueAnimator = (ValueAnimator) cssAnimation.getAnimation();
                    // The callback tells the parent animator when this add has finished.
                    valueAnimator.addListener(callback);
                    this.animation = app.bridge.AnimationHelper.startAnimations(cssAnimation);
                    // The callback receives type 2 for updated rows and 0 for all others.
                    if (holder.mAnimationOperationType != 2) {
                        invokeRowCallback(holder, 0);
                    } else {
                        invokeRowCallback(holder, 2);
                    }
                } else {
                    clearAndRemoveAnimation(this);
                }
            }

            @Override
            public void cancel() {
                if (animation instanceof ObjectAnimator) {
                    ((ObjectAnimator) animation).cancel();
                } else if (animation instanceof CSSAnimation[]) {
                    CSSAnimation[] localAnimation = (CSSAnimation[]) animation;
                    app.bridge.AnimationHelper.cancelAnimations(localAnimation);
                }
            }
        };
    }

    @Override
    public AnimationInfo.Remove onRemove(KonyCollectionViewBaseAdapter.ViewHolder viewHolder) {
        animationPhase = ANIM_TYPE_REMOVE;
        View itemView = viewHolder.itemView;
        return new AnimationInfo.Remove(viewHolder) {
            Object animation;

            @Override
            public void start(OnAnimatorCallback callback) {
                if (holder.mDeleteRowAnimation != null) {

                    Object definition = holder.mDeleteRowAnimation.getTable("definition");
                    Object callbacks = holder.mDeleteRowAnimation.getTable("callbacks");
                    Object config = holder.mDeleteRowAnimation.getTable("config");

                    holder.cloneBox.setAnimation(definition, config, callbacks, false);
                    holder.cloneBox.applyAnimationButDontStart();

                    // Keep the animator so pending move animations can match its timing.
                    final CSSAnimation cssAnimation = holder.cloneBox.getAnimationObject();

                    if (cssAnimation != null) {
                        // Kept in a field so that move animations started in the same pass can
                        // copy its duration, delay and repeat count.
                        activeAnimator = (ValueAnimator) cssAnimation.getAnimation();
                        activeAnimator.addListener(callback);
                        this.animation = app.bridge.AnimationHelper.startAnimations(cssAnimation);
                    } else {
                        activeAnimator = null;
                        clearAndRemoveAnimation(this);
                    }
                } else {
                    // Cleared so that a later move does not reuse the timing of an earlier remove.
                    activeAnimator = null;
                    clearAndRemoveAnimation(this);
                }
            }

            @Override
            public void cancel() {
                if (animation instanceof ObjectAnimator) {
                    ((ObjectAnimator) animation).cancel();
                } else if (animation instanceof CSSAnimation[]) {
                    CSSAnimation[] localAnimation = (CSSAnimation[]) animation;
                    app.bridge.AnimationHelper.cancelAnimations(localAnimation);

                }
            }
        };
    }

    @Override
    public AnimationInfo.Move onMove(final KonyCollectionViewBaseAdapter.ViewHolder viewHolder, final int fromX, final int fromY, final int toX, final int toY) {
        final View v = viewHolder.itemView;
        // Only positive offsets are kept. Moving from y=300 to y=100 gives deltaY 200, while
        // moving from 100 to 300 gives 0.
        final int deltaX = fromX - toX > 0 ? fromX - toX : 0;
        final int deltaY = fromY - toY > 0 ? fromY - toY : 0;
        // No move animation while a row callback drives the add animations.
        if (rowCallback != null && animationPhase == ANIM_TYPE_ADD) {
            return null;
        }
        // The view is offset before the animation starts. postAnimateMove and cancel reset it to 0.
        v.setTranslationX(deltaX);
        v.setTranslationY(deltaY);
        return new AnimationInfo.Move(viewHolder) {
            Object animation;

            @Override
            public void start(OnAnimatorCallback callback) {
                if (animationPhase == ANIM_TYPE_REMOVE && activeAnimator != null) {
                    // During a remove, other rows wait on an animator with no properties but the
                    // same timing as the remove, then complete together with it.
                    runPendingAnimation(this, activeAnimator, callback);
                } else {
                    clearAndRemoveAnimation(this);
                }
            }

            @Override
            public void cancel() {
                if (animation instanceof ObjectAnimator) {
                    ((ObjectAnimator) animation).cancel();
                }

                // Now reset translation values.
                v.setTranslationX(0);
                v.setTranslationY(0);
            }
        };
    }

    @Override
    public void preAnimateAdd(KonyCollectionViewBaseAdapter.ViewHolder viewHolder) {
        // Hide the item only when an add animation table is set.
        if (viewHolder.mAddRowAnimation != null || viewHolder.mUpdateRowAnimation != null) {
            // Rows without an add table stay visible, because start only restores alpha on the add
            // path.
            viewHolder.itemView.setAlpha(0);
        }
        return;
    }

    @Override
    public void preAnimateRemove(KonyCollectionViewBaseAdapter.ViewHolder viewHolder) {
        return;
    }

    @Override
    public void preAnimateMove(KonyCollectionViewBaseAdapter.ViewHolder viewHolder) {
        return;
    }

    @Override
    public void postAnimateAdd(KonyCollectionViewBaseAdapter.ViewHolder viewHolder) {
        // Alpha is set back to 1 when the add animation starts.
    }

    @Override
    public void postAnimateRemove(KonyCollectionViewBaseAdapter.ViewHolder viewHolder) {
        return;
    }

    @Override
    public void postAnimateMove(KonyCollectionViewBaseAdapter.ViewHolder viewHolder) {
        View v = viewHolder.itemView;
        v.setTranslationX(0);
        v.setTranslationY(0);
    }

    /**
     * Assumes animator is non-null. That holds only when the remove in the same pass produced a
     * css animation.
     */
    private void runPendingAnimation(
            AnimationInfo pendingAnimator,
            ValueAnimator animator, final OnAnimatorCallback callback) {

        ObjectAnimator emptyAnimator =
                ObjectAnimator.ofPropertyValuesHolder(
                        pendingAnimator.holder.itemView);

        emptyAnimator.setDuration(animator.getDuration());
        emptyAnimator.addListener(callback);
        emptyAnimator.setStartDelay(animator.getStartDelay());
        emptyAnimator.setRepeatCount(animator.getRepeatCount());
        emptyAnimator.start();
    }

    public void applyVisibleAndInvisibleAnimation(Object obj, Object invisibleAnimation,
                                                  KonyCollectionViewBaseAdapter.ViewHolder visibleHolder, Object unused) {
        // When a row callback is set, the callback handles visible animations instead of the
        // visible table.
        if (rowCallback != null) {
            invokeRowCallback(visibleHolder, ANIM_TYPE_VISIBLE);
        } else {
            if (obj != null) {
                Object definition = ((LuaTable) obj).getTable("definition");
                Object callbacks = ((LuaTable) obj).getTable("callbacks");
                Object config = ((LuaTable) obj).getTable("config");

                visibleHolder.cloneBox.setAnimation(definition, config, callbacks, false);
                visibleHolder.cloneBox.applyAnimationButDontStart();

                final CSSAnimation cssAnimation = visibleHolder.cloneBox.getAnimationObject();
                // Marks the holder as being in the visible state, 3, after the animation is
                // applied.
                visibleHolder.mAnimationOperationType = ANIM_TYPE_VISIBLE;
                if (cssAnimation != null) {
                    app.bridge.AnimationHelper.startAnimations(cssAnimation);
                }
            }
        }

    }

    /**
     * Does nothing if there is no callback, if the row's section and index cannot be resolved, or
     * if no row is visible. Errors raised by the callback are logged, not rethrown.
     */
    void invokeRowCallback(final KonyCollectionViewBaseAdapter.ViewHolder holder, final int animationType) {
        if (rowCallback == null)
            return;
        LuaTable rowContext;
        if (holder.mHolderContextInfo == null) {
            rowContext = new LuaTable();
            int adaptorRowIndex = holder.getAdapterPosition();
            int[] contextRowInfo = viewModel.getSectionIndexRowIndexFromPosition(adaptorRowIndex);
            if (contextRowInfo == null)
                return;
            // An empty result sends an empty context table. Otherwise at least two elements are
            // expected.
            if (contextRowInfo.length > 0) {
                rowContext.setTable(SECTION_INDEX_KEY, new Double(contextRowInfo[0]));
                rowContext.setTable(ITEM_INDEX_KEY, new Double(contextRowInfo[1]));
            }
        } else {
            rowContext = holder.mHolderContextInfo;
        }
        // First and last visible section and item indexes
        LuaTable firstRowContext = getFirstVisibleRowContext();
        LuaTable lastRowContext = getLastVisibleRowContext();
        if (firstRowContext == null || lastRowContext == null)
            return;
        // invoking the row callback set through setOnRowCb
        try {
            ((Function) rowCallback).execute(new Object[]{luaWidget, new Double(animationType), rowContext, firstRowContext, lastRowContext});
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyCollectionViewCSSItemAnimator", Log.getStackTraceString(e));
        }
    }

    public void setOnRowCb(final Object onRowCb) {
        rowCallback = onRowCb;
    }

    /**
     * Returns null when there is no layout manager, no visible item, or an unmapped position.
     */
    public LuaTable getFirstVisibleRowContext() {
        LuaTable ret = null;
        int[] segRowIndex = null;
        if (recyclerView.getLayoutManager() != null) {
            int pos = visiblePosition(true);
            if (pos != RecyclerView.NO_POSITION) {
                segRowIndex = viewModel.getSectionIndexRowIndexFromPosition(pos);
            }
        }
        if (segRowIndex != null) {
            ret = new LuaTable(2, 0);
            ret.setTable(SECTION_INDEX_KEY, new Double(segRowIndex[0]));
            ret.setTable(ITEM_INDEX_KEY, new Double(segRowIndex[1]));
        }
        return ret;
    }

    public LuaTable getLastVisibleRowContext() {
        LuaTable ret = null;
        int[] segRowIndex = null;
        if (recyclerView.getLayoutManager() != null) {
            int pos = visiblePosition(false);
            if (pos != RecyclerView.NO_POSITION) {
                segRowIndex = viewModel.getSectionIndexRowIndexFromPosition(pos);
            }
        }
        if (segRowIndex != null) {
            ret = new LuaTable(2, 0);
            ret.setTable(SECTION_INDEX_KEY, new Double(segRowIndex[0]));
            ret.setTable(ITEM_INDEX_KEY, new Double(segRowIndex[1]));
        }
        return ret;
    }

    /** The adapter position of the first (or last) row the collection view's layout manager shows. */
    private int visiblePosition(boolean first) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int count = manager.getChildCount();
        return count == 0 ? RecyclerView.NO_POSITION : manager.getPosition(manager.getChildAt(first ? 0 : count - 1));
    }
}
