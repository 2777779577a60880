/*
 * Drives per-row animations for a segmented list shown in a RecyclerView. It builds add, remove
 * and move animation records from the animation tables each view holder carries, then starts them
 * through the row widget's CSS animator. The builders share mutable state: animationType records
 * whether the last build was an add or a remove, and runningAnimator keeps the remove animation so
 * later move records can copy its timing. When a row callback is set, it is invoked with the
 * widget, an event type, and section/row context tables for the row and for the first and last
 * visible rows. animateRows and applyVisibleAnimation start animations directly, outside the
 * add/remove cycle.
 */
package app.bridge;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

import app.bridge.SegmentAdapter.SegmentViewHolder;

/** This class is responsible for animating segment's row in viewhodler and invoking segment's row template callbacks/ */
class SegmentItemAnimator extends BaseItemAnimator {

    /**
     * Keys of the context tables handed to the row callback. Each value is a Double holding a
     * section or row index.
     */
    private static String sectionKey = "sectionIndex";
    private static String rowKey = "rowIndex";
    /**
     * The owning widget is passed as the first argument of every row callback. The LuaWidget given
     * to the constructor must also be a ScrollEventDispatcher, or the cast in the constructor
     * fails.
     */
    private final ScrollEventDispatcher widget;
    private final RecyclerView recyclerView;
    private SegmentDataModel segmentModel;
    /**
     * Set by each remove run and cleared when a remove has no animator. Move records read it to
     * decide whether to wait out the remove timing.
     */
    private ValueAnimator runningAnimator = null;
    /**
     * When non-null this should be a Function. It blocks move records during add builds and takes
     * the place of the visible animation in animateTransition.
     */
    private Object rowCallback = null;              // User passed callback
    /**
     * Is -1 before any build, 0 after buildAddAnimator and 1 after buildRemoveAnimator. It
     * reflects the most recent build, not a per-holder value.
     */
    private int animationType = -1;

    public SegmentItemAnimator(LuaWidget luaWidget, RecyclerView recyclerView, SegmentDataModel segmentModel) {
        this.widget = (ScrollEventDispatcher) luaWidget;
        this.segmentModel = segmentModel;
        this.recyclerView = recyclerView;
        setSupportsChangeAnimations(false);
    }

    @Override
    public AnimationInfo.AddAnimationInfo buildAddAnimator(final SegmentViewHolder viewHolder) {
        final View itemView = viewHolder.itemView;
        // Set when the record is built, before it runs, so buildMoveAnimator can refuse moves that
        // follow an add while a row callback exists.
        animationType = 0;
        return new AnimationInfo.AddAnimationInfo(viewHolder) {
            @Override
            void runAddAnimation(AnimationListener callback) {
                Object animationDef = null;
                Object animationCallback = null;
                Object animationConfig = null;
                // State 0 picks the holder's visible animation and state 2 its add animation. Any
                // other state leaves all three parts null, and those nulls are still passed to
                // setAnimation below.
                if (holder.animationState == 0 && holder.visibleAnimation != null) {
                    animationDef = holder.visibleAnimation.getTable("definition");
                    animationCallback = holder.visibleAnimation.getTable("callbacks");
                    animationConfig = holder.visibleAnimation.getTable("config");
                } else if (holder.animationState == 2 && holder.addAnimation != null) {
                    animationDef = holder.addAnimation.getTable("definition");
                    animationCallback = holder.addAnimation.getTable("callbacks");
                    animationConfig = holder.addAnimation.getTable("config");
                }
                holder.rowWidget.setAnimation(animationDef, animationConfig, animationCallback, false);
                holder.rowWidget.applyAnimationButDontStart();
                // Undoes the zero alpha that hideHolder set for rows with a visible or add
                // animation, so the row is visible while it animates.
                itemView.setAlpha(1.0f);
                // Null when the definition yields no animator, which sends control to the
                // immediate-finish branch below.
                final WidgetAnimator cssAnimation = holder.rowWidget.getAnimationObject();
                if (cssAnimation != null) {
                    // Re-use the ValueAnimator we get from CSS by adding the listener to it.
                    ValueAnimator valueAnimator = (ValueAnimator) cssAnimation.getAnimationValue();
                    // The listener is attached before startAnimations so it sees both the start
                    // and the end of the reused animator.
                    valueAnimator.addListener(callback);
                    animation = AnimationHelper.startAnimations(cssAnimation);
                    // The row callback gets type 2 for an add-animation row and 0 otherwise.
                    // invokeRowCallback returns at once if no callback is set.
                    if (holder.animationState != 2) {
                        invokeRowCallback(holder, 0);
                    } else {
                        invokeRowCallback(holder, 2);
                    }
                } else {
                    // With no animator there is nothing to wait for, so the record is reported
                    // finished at once.
                    dispatchAnimationFinished(this);
                }
            }

            @Override
            void cancelAddAnimation() {
                // animation holds whatever startAnimations returned. Only these two shapes are
                // cancelled, and any other value is ignored.
                if (animation instanceof ObjectAnimator) {
                    ((ObjectAnimator) animation).cancel();
                } else if (animation instanceof WidgetAnimator[]) {
                    AnimationHelper.cancelAnimations((WidgetAnimator[]) animation);
                }
            }
        };
    }

    @Override
    public AnimationInfo.RemoveAnimationInfo buildRemoveAnimator(final SegmentViewHolder viewHolder) {
        final View itemView = viewHolder.itemView;
        animationType = 1;
        return new AnimationInfo.RemoveAnimationInfo(viewHolder) {
            @Override
            void runRemoveAnimation(AnimationListener callback) {
                // When there is no remove animation, or it yields no animator, runningAnimator is
                // cleared so a following move does not reuse an earlier remove's timing.
                if (holder.removeAnimation != null) {
                    Object animationDef = holder.removeAnimation.getTable("definition");
                    Object animationCallback = holder.removeAnimation.getTable("callbacks");
                    Object animationConfig = holder.removeAnimation.getTable("config");
                    holder.rowWidget.setAnimation(animationDef, animationConfig, animationCallback, false);
                    holder.rowWidget.applyAnimationButDontStart();
                    WidgetAnimator cssAnimation = holder.rowWidget.getAnimationObject();
                    if (cssAnimation != null) {
                        // Kept in the shared field so move records run after this can copy its
                        // duration, delay and repeat count.
                        runningAnimator = (ValueAnimator) cssAnimation.getAnimationValue();
                        runningAnimator.addListener(callback);
                        animation = AnimationHelper.startAnimations(cssAnimation);
                    } else {
                        runningAnimator = null;
                        dispatchAnimationFinished(this);
                    }
                } else {
                    runningAnimator = null;
                    dispatchAnimationFinished(this);
                }
            }

            @Override
            void cancelRemoveAnimation() {
                if (animation instanceof ObjectAnimator) {
                    ((ObjectAnimator) animation).cancel();
                } else if (animation instanceof WidgetAnimator[]) {
                    AnimationHelper.cancelAnimations((WidgetAnimator[]) animation);
                }
            }
        };
    }

    @Override
    public AnimationInfo.MoveAnimationInfo buildMoveAnimator(final SegmentViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
        final View v = viewHolder.itemView;
        int xDiff = 0, yDiff = 0;
        // Only leftward and upward moves get an offset. For example, fromY 300 and toY 100 give
        // yDiff 200, while moving down from 100 to 300 leaves yDiff 0.
        if (fromX - toX > 0) {
            // moving left.
            xDiff = fromX - toX;
        }
        if (fromY - toY > 0) {
            // moving up.
            yDiff = fromY - toY;
        }
        // The check uses the type of the most recent build, not anything stored on this holder.
        if (rowCallback != null && animationType == 0) {
            // moves during a show animation under a row callback are not handled.
            return null;
        }
        // The offsets are set immediately and the move record only waits. cancelMoveAnimation or
        // resetTranslation return them to zero.
        v.setTranslationX(xDiff);
        v.setTranslationY(yDiff);
        return new AnimationInfo.MoveAnimationInfo(viewHolder) {
            @Override
            void runMoveAnimation(AnimationListener callback) {
                // A move that follows a remove waits as long as the remove animation. Otherwise
                // the move finishes immediately.
                if (animationType == 1 && runningAnimator != null) {
                    startAnimatorWithDelay(this, runningAnimator, callback);
                } else {
                    dispatchAnimationFinished(this);
                }
            }

            @Override
            void cancelMoveAnimation() {
                if (animation instanceof ObjectAnimator) {
                    ((ObjectAnimator) animation).cancel();
                }
                v.setTranslationX(0.0f);
                v.setTranslationY(0.0f);
            }
        };
    }

    @Override
    public void hideHolder(SegmentViewHolder viewHolder) {
        // Rows that will get a visible or add animation start fully transparent. runAddAnimation
        // sets alpha back to 1 when the animation runs.
        if (viewHolder.visibleAnimation != null || viewHolder.addAnimation != null) {
            viewHolder.itemView.setAlpha(0.0f);
        }
    }

    @Override
    public void onChangeFinished(SegmentViewHolder viewHolder) {

    }

    @Override
    public void onRemoveStarting(SegmentViewHolder viewHolder) {

    }

    @Override
    public void onAddStarting(SegmentViewHolder viewHolder) {

    }

    @Override
    public void onMoveStarting(SegmentViewHolder viewHolder) {
        //nothing to do here
    }

    @Override
    public void resetTranslation(SegmentViewHolder viewHolder) {
        final View v = viewHolder.itemView;
        v.setTranslationX(0.0f);
        v.setTranslationY(0.0f);
    }


    private void startAnimatorWithDelay(AnimationInfo pendingAnimator, ValueAnimator animator, AnimationListener callback) {
        // empty animator that only mirrors the timing of the given one
        ObjectAnimator emptyAnimator = ObjectAnimator.ofPropertyValuesHolder(pendingAnimator.holder.itemView);
        // Duration, start delay and repeat count are copied so the callback ends when the mirrored
        // animator would. For example, 300 ms with a 100 ms delay and no repeats ends 400 ms after
        // start.
        emptyAnimator.setDuration(animator.getDuration());
        emptyAnimator.addListener(callback);
        emptyAnimator.setStartDelay(animator.getStartDelay());
        emptyAnimator.setRepeatCount(animator.getRepeatCount());
        emptyAnimator.start();
    }

    /**
     * Only firstHolder is acted on. A set row callback receives type 3 for it; otherwise
     * visibleAnimation is applied to it.
     */
    public void animateTransition(Object visibleAnimation, Object inVisibleAnimation, SegmentViewHolder firstHolder,
                                  SegmentViewHolder lastHolder) {
        if (rowCallback != null) {
            invokeRowCallback(firstHolder, 3);
        } else {
            applyVisibleAnimation(visibleAnimation, firstHolder);
        }
    }

    /**
     * visibleAnimation must be a LuaTable when non-null. State 3 is recorded on the holder whether
     * or not an animator results.
     */
    public void applyVisibleAnimation(Object visibleAnimation, SegmentViewHolder firstHolder) {
        if (visibleAnimation != null) {
            Object visibleAnimationDef = ((LuaTable) visibleAnimation).getTable("definition");
            Object visibleAnimationCallback = ((LuaTable) visibleAnimation).getTable("callbacks");
            Object visibleAnimationConfig = ((LuaTable) visibleAnimation).getTable("config");
            firstHolder.rowWidget.setAnimation(visibleAnimationDef, visibleAnimationConfig, visibleAnimationCallback, false);
            firstHolder.rowWidget.applyAnimationButDontStart();
            final WidgetAnimator cssAnimation = firstHolder.rowWidget.getAnimationObject();
            firstHolder.animationState = 3;
            if (cssAnimation != null) {
                AnimationHelper.startAnimations(cssAnimation);
            }
        }
    }

    public void animateRows(Vector<Object> animWidgetsList, LuaTable aAnimRowsObj) {
        // A missing or nil animation entry makes the call a no-op. A present animation whose
        // definition is nil raises the error below instead.
        Object animation = aAnimRowsObj.getTable("animation");
        if (animation == null || animation == LuaNil.nil) return;
        Object animationDef = ((LuaTable) animation).getTable("definition");
        if (animationDef != LuaNil.nil) {
            Object animationCallback = ((LuaTable) animation).getTable("callbacks");
            Object animationConfig = ((LuaTable) animation).getTable("config");
            if (animWidgetsList.size() > 0) {
                // Array slots line up with list positions. An entry that is neither a view holder
                // nor a LuaWidget leaves its slot null.
                WidgetAnimator[] cssAnimations = new WidgetAnimator[animWidgetsList.size()];
                int index = 0;
                for (Object object : animWidgetsList) {
                    if (object instanceof SegmentViewHolder) {
                        SegmentViewHolder holder = (SegmentViewHolder) object;
                        holder.rowWidget.setAnimation(animationDef, animationConfig, animationCallback, false);
                        holder.rowWidget.applyAnimationButDontStart();
                        holder.animationState = 5;
                        cssAnimations[index] = holder.rowWidget.getAnimationObject();
                    } else if (object instanceof LuaWidget) {
                        LuaWidget widget = (LuaWidget) object;                        //callbacks will be associated with first view holder
                        widget.setAnimation(animationDef, animationConfig, animationCallback, false);
                        widget.applyAnimationButDontStart();
                        cssAnimations[index] = widget.getAnimationObject();
                    }
                    // Only the first list entry, whether a holder or a widget, receives the
                    // callbacks table; later entries get null.
                    animationCallback = null;                    //callback will be invoke only once
                    index++;
                }
                AnimationHelper.startAnimations(cssAnimations);
            }
        } else {
            throw (new LuaError("Invalid type of arguments to Segment animateRows() API", 11001));
        }

    }

    /**
     * Callers pass type 0 or 2 from add animations and 3 from animateTransition. The value reaches
     * the script as a Double.
     */
    void invokeRowCallback(SegmentViewHolder holder, int type) {
        if (rowCallback == null) return;
        LuaTable rowContext;
        // Without a stored context, the section and row indexes are looked up from the adapter
        // position, and a null lookup cancels the callback.
        if (holder.rowContext == null) {
            rowContext = new LuaTable();
            int adaptorRowIndex = holder.getAdapterPosition();
            int[] contextRowInfo = segmentModel.getSectionIndexes(adaptorRowIndex);
            if (contextRowInfo == null) {
                return;
            }
            // An empty lookup result still invokes the callback, with an empty context table.
            if (contextRowInfo.length > 0) {
                rowContext.setTable(sectionKey, new Double(contextRowInfo[0]));
                rowContext.setTable(rowKey, new Double(contextRowInfo[1]));
            }
        } else {
            rowContext = holder.rowContext;
        }
        LuaTable firstRowContext = getFirstVisibleRow();
        LuaTable lastRowContext = getLastVisibleRow();
        // The callback is skipped unless both visible-row contexts resolve, as when the list has
        // no visible rows.
        if (firstRowContext == null || lastRowContext == null) {
            return;
        }
        // Exceptions from the script callback, including a failed cast to Function, are logged
        // with their stack trace and do not propagate into the animation code.
        try {
            ((Function) rowCallback)
                    .execute(new Object[]{widget, new Double(type), rowContext, firstRowContext, lastRowContext});
        } catch (Exception e) {
            KonyApplication.getInstance().log(2, "KonyCSSItemAnimator", Log.getStackTraceString(e));
        }
    }

    /**
     * Any non-null value should be a Function. Otherwise invokeRowCallback's cast fails and the
     * error is only logged.
     */
    public void setRowCallback(Object onRowCb) {
        this.rowCallback = onRowCb;
    }

    public LuaTable getFirstVisibleRow() {
        LuaTable ret = null;
        // The layout manager must be a LinearLayoutManager. With none set, or with no visible row,
        // null is returned.
        if (recyclerView.getLayoutManager() != null) {
            int firstVisiblePos =
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            int[] segRowIndex =
                    (firstVisiblePos != RecyclerView.NO_POSITION) ? segmentModel.getSectionIndexes(firstVisiblePos) : null;
            if (segRowIndex != null) {
                ret = new LuaTable(2, 0);
                ret.setTable(sectionKey, new Double(segRowIndex[0]));
                ret.setTable(rowKey, new Double(segRowIndex[1]));
            }
        }
        return ret;
    }

    /**
     * Works like getFirstVisibleRow but uses the last visible adapter position.
     */
    public LuaTable getLastVisibleRow() {
        LuaTable ret = null;
        if (recyclerView.getLayoutManager() != null) {
            int firstVisiblePos =
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int[] segRowIndex =
                    (firstVisiblePos != RecyclerView.NO_POSITION) ? segmentModel.getSectionIndexes(firstVisiblePos) : null;
            if (segRowIndex != null) {
                ret = new LuaTable(2, 0);
                ret.setTable(sectionKey, new Double(segRowIndex[0]));
                ret.setTable(rowKey, new Double(segRowIndex[1]));
            }
        }
        return ret;
    }
}
