/*
 * Pairs a recycler view holder, cast to RecyclerAdapter.ItemHolder, with an optional extra
 * payload; subclasses implement update and updateWith to drive the animation for that item. The
 * three empty nested subtypes mark remove, add and move animations so callers can tell them apart
 * by type.
 */
package app.bridge;

import androidx.recyclerview.widget.RecyclerView;

abstract class AnimationInfo {
    RecyclerAdapter.ItemHolder holder;

    Object extra = null;

    public AnimationInfo(RecyclerView.ViewHolder holder) {
        // The cast throws ClassCastException if the holder is not an ItemHolder.
        this.holder = (RecyclerAdapter.ItemHolder) holder;
    }

    abstract void update();

    abstract void updateWith(ListModel.ItemData currData);


    public static abstract class RemoveAnimationInfo extends AnimationInfo {
        public RemoveAnimationInfo(RecyclerView.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }

    public static abstract class AddAnimationInfo extends AnimationInfo {
        public AddAnimationInfo(RecyclerView.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }

    public static abstract class MoveAnimationInfo extends AnimationInfo {
        public MoveAnimationInfo(RecyclerView.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }
}
