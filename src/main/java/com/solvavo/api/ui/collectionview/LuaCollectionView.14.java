package com.solvavo.api.ui.collectionview;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaImage2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RowTemplateChildsUpdatedListener;
import com.solvavo.api.ui.WidgetInSegUIEventListener;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.ui.segui2.OnWidgetInSegUIDataChangeListener;
import com.solvavo.api.ui.segui2.SegUIWidgetDataChangeHolder;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import xorkeys.AnimationHelper;

public class LuaCollectionView extends LuaWidget implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents {

    /**
     * Selection indexes live on the view model and are written by clicks, widget edits and drops.
     */
    private CollectionViewModel viewModel;
    private Vector<SectionData> sections;
    public static String ATTR_COLLVIEW_ITEM_ONCLICK;

    private KonyCollectionView collectionView;

    private static String sectionIndexKey;
    private static String rowIndexKey;

    private CollectionRowAdapter adapter = null;
    private Object dragCallback = null;

    private AnimationHelper animationHelper;

    public class CollectionRowAdapter extends KonyCollectionViewBaseAdapter {

        // Forces the support class to load early.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        /**
         * The adapter shares the view model with this widget and reads rows from it by flat
         * position.
         */
        public CollectionRowAdapter(CollectionViewModel collectionViewModel, LuaWidget luaWidget) {
            super(collectionViewModel, luaWidget);
        }

        @Override
        public View getDefaultHeaderTitleView(Node headerNodeData) {
            return LuaCollectionView.this.getHeaderTitleView(headerNodeData);
        }

        @Override
        public View getPullToRefreshHeaderView(Node headerNodeData) {
            return null;
        }

        @Override
        public View getPushToRefreshFooterView(Node footerNodeData) {
            return null;
        }

        @Override
        public String getWidgetAccessibilityText(Object parentInfo, String key) {
            // A script nil parent is treated as no parent.
            LuaTable parent = (parentInfo == null || parentInfo == LuaNil.nil) ?
                    null : (LuaTable) parentInfo;
            return LuaCollectionView.accessibilityTextOf(LuaCollectionView.this, parent, key);
        }

        @Override
        public void onAdapterItemClicked(int sectionIndex, int rowIndex, boolean isLongClick) {
            LuaCollectionView.this.onRowClicked(sectionIndex, rowIndex, isLongClick);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            super.onBindViewHolder(holder, position);

            if (holder.itemView instanceof KonyFlexLayout) {
                final KonyFlexLayout materialProxy = (KonyFlexLayout) holder.itemView;

                materialProxy.setAsTemplate(true);

                // Without auto-grow, the template's parent height is the list's measured height,
                // so sizes relative to the parent resolve against the visible list rather than the
                // content.
                if (!this.mCollectionViewModel.bIsSegAutoGrow) {
                    materialProxy.setParentHeight(LuaCollectionView.this.collectionView.getMeasuredHeight());
                }
            }

            Node rowNode = this.mCollectionViewModel.getNodeAt(position);

            // An old position of -1 means the holder is not being rebound from an earlier position
            // during a change animation, so it picks up its row's add or update animation here. A
            // node operation type of 0 is an add, and every other value is stored as 2 (update).
            if (-1 == holder.getOldPosition()) {

                //Determine the type of animation for the row
                if (0 == rowNode.mNodeAnimOperationType) {
                    // Added row
                    holder.mAddRowAnimation = rowNode.mAddRowAnimation;
                    holder.mAnimationOperationType = 0;
                } else {
                    holder.mUpdateRowAnimation = rowNode.mUpdateRowAnimation;
                    holder.mAnimationOperationType = 2;
                }

            }

            // check If the view holder needs Visibl/in Visible animation
            if (LuaCollectionView.this.collectionView.getScrollState() != 0) {
                LuaCollectionView.this.checkAnimationState(holder, rowNode);

                //apply visibile/invisible animation
                if (animationHelper != null && holder.cloneBox != null) {
                    animationHelper.applyVisibleAndInvisibleAnimation(this.mCollectionViewModel.mRowVisibleAnimationObj
                            , this.mCollectionViewModel.mRowInVisibleAnimationObj, holder, null);
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            KonyCollectionViewBaseAdapter.ViewHolder newHolder = super.onCreateViewHolder(parent, viewType);
            return newHolder;
        }


        @Override
        public void onViewAttachedToWindow(final ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            LuaCollectionView.this.checkAnimationState(holder, null);

            // Rows attached while scrolling are animated here as well, since onBindViewHolder
            // does not cover rows added dynamically or by pull to refresh.
            if (LuaCollectionView.this.collectionView.getScrollState() != 0
                    && (animationHelper != null && holder.cloneBox != null && !holder.cloneBox.isChildOrContainerAnimating())) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView", "Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);
                animationHelper.applyVisibleAndInvisibleAnimation(this.mCollectionViewModel.mRowVisibleAnimationObj
                        , this.mCollectionViewModel.mRowInVisibleAnimationObj, holder, null);
            }
        }

        //reset the status of animation objects and cancel the running animations
        private void resetHolderAnimations(ViewHolder holder) {
            // This clears all per-row animation state so a recycled or detached holder never
            // replays the previous row's animation. An operation type of -1 means no pending row
            // operation.
            if (null != holder && null != holder.cloneBox
                    && holder.cloneBox.isChildOrContainerAnimating()) {

                holder.cloneBox.cleanAnimations(true);
            }
            holder.mUpdateRowAnimation = null;
            holder.mDeleteRowAnimation = null;
            holder.mAddRowAnimation = null;
            holder.mHolderContextInfo = null;
            holder.mAnimationOperationType = -1;
        }


        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            resetHolderAnimations(holder);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
            resetHolderAnimations(holder);
        }

        @Override
        public void setWidgetData(ViewHolder holder, Hashtable record, LuaContainer layout) {

            LuaCollectionView.this.setRecyclerRowData(holder, record, layout);
        }
    }

    public class WidgetEventListener implements WidgetInSegUIEventListener {

        // Forces the support class to load early.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        @Override
        public LuaTable onWidgetInSegUIEventOccured(View v, LuaContainer layout, boolean isLongPress) {
            LuaTable tbl = null;
            if (layout.isSegUIRowTemplateBox()) {
                View item = layout.getWidget();
                tbl = getWidgetInSegUIContext(item, isLongPress);
            } else if (layout.isSegUITemplateBox()) {
                View item = layout.getWidget();
                tbl = getWidgetInSegUIContext(item, false);
            }

            // An empty table rather than null is returned when the view has no tag or its position
            // does not map to a section or row.
            if (tbl == null) {
                return new LuaTable();
            }

            // The script-side clone is created lazily on the first event from this layout, before
            // the context is returned.
            if (!layout.isJsObjectCloneCreated()) {
                TemplateUtil.createNativeClone(layout, LuaCollectionView.this);
            }
            return tbl;

        }

        public LuaTable getWidgetInSegUIContext(View v, boolean bUpdateSelection) {
            Object viewHolderObj = v.getTag();
            if (viewHolderObj == null) {
                return null;
            }

            // An Integer tag is an adapter position stored directly rather than a view holder.
            // This path never changes the selection.
            if (viewHolderObj instanceof Integer) {
                int position = (Integer) viewHolderObj;

                int[] sectionRowPair = viewModel.getSectionIndexRowIndexFromPosition(position);
                if (sectionRowPair == null) {
                    return null;
                }

                LuaTable tbl = new LuaTable();
                tbl.setTable(sectionIndexKey, new Double(sectionRowPair[0]));
                // A row index of -1 marks a section header, so the row key is left out of the
                // context table.
                if (sectionRowPair[1] != -1) {
                    tbl.setTable(rowIndexKey, new Double(sectionRowPair[1]));
                }
                tbl.setTable("widgetInfo", LuaCollectionView.this);
                return tbl;
            }

            KonyCollectionViewBaseAdapter.ViewHolder holder = (KonyCollectionViewBaseAdapter.ViewHolder) viewHolderObj;
            int position = holder.getAdapterPosition();
            int[] sectionRowPair = viewModel.getSectionIndexRowIndexFromPosition(position);
            if (sectionRowPair == null) {
                return null;
            }

            // Only row-template events from the row template box may move the selection. Template
            // boxes pass false.
            if (bUpdateSelection) {
                viewModel.mSelectedSectionIndex = sectionRowPair[0];
                viewModel.mSelectedRowIndex = sectionRowPair[1];
            }
            LuaTable tbl = new LuaTable();
            tbl.setTable(sectionIndexKey, new Double(sectionRowPair[0]));
            if (sectionRowPair[1] != -1) {
                tbl.setTable(rowIndexKey, new Double(sectionRowPair[1]));
            }
            tbl.setTable("widgetInfo", LuaCollectionView.this);
            return tbl;


        }

    }

    public class DataChangeListener implements OnWidgetInSegUIDataChangeListener {

        // Forces the support class to load early.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        private void applyWidgetDataChange(int[] sectionRowPair, LuaWidget widget, SegUIWidgetDataChangeHolder mHolder, LuaTable updatedTbl) {
            SectionData rowsSection = LuaCollectionView.this.sections.get(sectionRowPair[0]);
            Vector<RowInfo> rowsVec = rowsSection.rows;
            // Row index -1 is let through because it addresses the section header. Any other
            // out-of-range row is ignored. The section index is taken as already valid.
            if (sectionRowPair[1] < -1 || sectionRowPair[1] >= rowsVec.size()) {
                return;
            }

            // Row index -1 stands for the section header
            LuaTable sectionRowTblRef = (LuaTable) (sectionRowPair[1] == -1 ? rowsSection.sectionNodeInfo
                    : rowsVec.get(sectionRowPair[1]).rowNodeInfo).nodeData;
            Object oldTbl = sectionRowTblRef.getTable(mHolder.mWidgetDataMapKey);
            // When the row data already holds a table for this widget, the updated properties are
            // merged into it and stored back. The template properties are then reapplied to the
            // cloned row so it reflects the merged data.
            if (oldTbl instanceof LuaTable) {
                LuaCollectionView.this.copyWidgetProperties((LuaTable) oldTbl, updatedTbl);
                mHolder.setChangedData(widget, oldTbl);
                sectionRowTblRef.setTable(mHolder.mWidgetDataMapKey, mHolder.mWidgetDataMapValue);

                //apply template properties on cloned widget
                LuaCollectionView.this.applyTemplateProperties((LuaContainer) mHolder.mRowCloneBox,
                        sectionRowTblRef.map);
            } else {
                // Otherwise only input widgets write back, storing the raw value of their default
                // property. This happens only if the update actually carries that property.
                if (widget.isInputWidget()) {
                    String defPropName = widget.getWidgetDefaultProperty();
                    if (updatedTbl.getTable(defPropName) != LuaNil.nil) {
                        sectionRowTblRef.setTable(mHolder.mWidgetDataMapKey,
                                widget.getWidgetDefaultPropertyValue(defPropName));
                    }
                }
                if (updatedTbl instanceof LuaTable) {
                    Enumeration keys = updatedTbl.map.keys();
                    while (keys.hasMoreElements()) {
                        // Keys are interned so later lookups can compare them by identity.
                        String key = ((String) keys.nextElement()).intern();
                        LuaCollectionView.this.addSupportedAttribute(widget.getSegUIWidgetType(), key);
                    }
                }
            }
        }

        @Override
        public void onWidgetDataChangeInSegUI(LuaWidget widget, SegUIWidgetDataChangeHolder mHolder) {
            KonyCollectionViewBaseAdapter.ViewHolder viewHolder = (KonyCollectionViewBaseAdapter.ViewHolder) mHolder.mRowItemView.getTag();
            if (viewHolder == null) {
                return;
            }
            int position = viewHolder.getAdapterPosition();
            int[] sectionRowPair = viewModel.getSectionIndexRowIndexFromPosition(position);
            // A null pair means the holder's adapter position no longer maps to a section or row,
            // for example after removal, so the change is dropped.
            if (sectionRowPair == null) {
                return;
            }
            // This overload also makes the edited row the selected one. The overload taking an
            // explicit table does not.
            viewModel.mSelectedSectionIndex = sectionRowPair[0];
            viewModel.mSelectedRowIndex = sectionRowPair[1];
            applyWidgetDataChange(sectionRowPair, widget, mHolder, mHolder.mWidgetDataMapValue);
        }

        @Override
        public void onWidgetDataChangeInSegUI(LuaWidget widget, SegUIWidgetDataChangeHolder mHolder, LuaTable updatedTbl) {
            // A null holder from an image widget is the dock header image, which lives outside any
            // row and is refreshed directly.
            if (mHolder == null && widget instanceof LuaImage2) {
                //handling dock header image from seg
                LuaCollectionView.this.collectionView.refreshDockHeader();
                return;
            }
            KonyCollectionViewBaseAdapter.ViewHolder viewHolder = (KonyCollectionViewBaseAdapter.ViewHolder) mHolder.mRowItemView.getTag();
            if (viewHolder == null) {
                return;
            }
            int position = viewHolder.getAdapterPosition();
            int[] sectionRowPair = viewModel.getSectionIndexRowIndexFromPosition(position);
            if (sectionRowPair == null) {
                return;
            }
            applyWidgetDataChange(sectionRowPair, widget, mHolder, updatedTbl);
        }

        @Override
        public void updateWidgetResetPropList(LuaWidget.SegUISupportedWidgetType widgetType, String key) {
            LuaCollectionView.this.addSupportedAttribute(widgetType, key);
        }
    }

    public class DragDropHandler implements IKonyDragDrop {
        final static int DRAG_DROP_BEGIN = 0;
        final static int DRAG_DROP_INPROGRESS = 1;
        final static int DRAG_DROP_END = 2;

        private int dragState = -1;
        private int dragSectionIndex = -1;
        private int dragRowIndex = -1;

        private int[] sourceIndexes = null;
        private int[] targetIndexes = null;

        // Forces the support class to load early.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        @Override
        public void updateDragAndDropSegment(int dragState, int dragSectionIndex, int dragRowIndex) {
            this.dragState = dragState;
            this.dragSectionIndex = dragSectionIndex;
            this.dragRowIndex = dragRowIndex;
        }

        @Override
        public int getDragState() {
            return this.dragState;
        }

        @Override
        public boolean isDragEnableOnRow(int dragRowIndex) {
            int[] sectionRowPair = viewModel.getSectionIndexRowIndexFromPosition(dragRowIndex);

            // Section headers (row index -1) and unmapped positions cannot be dragged.
            if (sectionRowPair == null || sectionRowPair[1] == -1) {
                return false;
            }

            return true;
        }

        @Override
        public void raiseDragEvent(int operation, int index1, int index2) {
            // Begin records the source only. In-progress swaps rows in the adapter immediately so
            // the list follows the finger. End reports the final move.
            if (operation == DRAG_DROP_BEGIN) {
                this.sourceIndexes = viewModel.getSectionIndexRowIndexFromPosition(index1);
                return;
            } else if (operation == DRAG_DROP_INPROGRESS) {
                adapter.swapRowFromIndexToToindex(index1, index2);
                return;
            } else if (operation == DRAG_DROP_END) {
                // The state is reset first so that it is cleared even when the drop is abandoned
                // below.
                this.dragState = -1;

                // The target is the last row index recorded by updateDragAndDropSegment, not the
                // indexes passed with the end event.
                this.targetIndexes = viewModel.getSectionIndexRowIndexFromPosition(this.dragRowIndex);
                if (this.sourceIndexes == null || this.targetIndexes == null) {
                    return;
                } else {
                    // The drop target becomes the selection even when no drag callback is set.
                    viewModel.mSelectedSectionIndex = this.targetIndexes[0];
                    viewModel.mSelectedRowIndex = this.targetIndexes[1];

                    if (dragCallback == null) {
                        return;
                    }

                    LuaTable sourceInfo = new com.solvavo.vm.LuaTable(2, 0);
                    sourceInfo.setTable(sectionIndexKey,
                            CommonUtil.getCachedDouble(this.sourceIndexes[0]));
                    if (this.sourceIndexes[1] != -1) {
                        sourceInfo.setTable(rowIndexKey,
                                CommonUtil.getCachedDouble(this.sourceIndexes[1]));
                    }

                    LuaTable targetInfo = new com.solvavo.vm.LuaTable(2, 0);
                    targetInfo.setTable(sectionIndexKey,
                            CommonUtil.getCachedDouble(this.targetIndexes[0]));
                    if (this.targetIndexes[1] != -1) {
                        targetInfo.setTable(rowIndexKey,
                                CommonUtil.getCachedDouble(this.targetIndexes[1]));
                    }

                    // The script callback is posted to the Lua handler instead of being called
                    // here, so it runs on that handler's thread. Message code 1, with key0 holding
                    // the widget, key1 the source and key2 the target.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = (Function) dragCallback;
                    Bundle data = new Bundle(3);
                    data.putSerializable("key0", LuaCollectionView.this);
                    data.putSerializable("key1", sourceInfo);
                    data.putSerializable("key2", targetInfo);
                    msg.setData(data);
                    KonyMain.getActContext();
                    KonyMain.getLuaHandler().sendMessage(msg);
                }
            }
        }

    }

    public class CollectionViewUpdateFunction extends Function {

        // Forces the support class to load early.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        @Override
        public Object[] execute(Object[] args) throws Exception {
            // The arguments are expected as [1] section index and [2] row index as Integer, and
            // [3] the long-click flag as Boolean. Any other types fail the casts.
            int sectionIndex = ((Integer) args[1]).intValue();
            int rowIndex = ((Integer) args[2]).intValue();
            boolean isLongClick = ((Boolean) args[3]).booleanValue();

            // The selection is updated before the handler runs, so the script sees the clicked row
            // as selected even when no click handler is set.
            viewModel.mSelectedSectionIndex = sectionIndex;
            viewModel.mSelectedRowIndex = rowIndex;

            Object fn = getViewProperty(LuaCollectionView.this, ATTR_COLLVIEW_ITEM_ONCLICK);
            if (fn != LuaNil.nil) {
                // Indexes are replaced with Doubles because script numbers are doubles. The same
                // array is passed on, so the caller's array is changed.
                args[1] = CommonUtil.getCachedDouble(sectionIndex);
                args[2] = CommonUtil.getCachedDouble(rowIndex);
                ((Function) fn).execute(args);
            }
            return null;
        }
    }

    public class RowTemplateUpdateListener implements RowTemplateChildsUpdatedListener {

        // Forces the support class to load early.
        static {
            try {
                Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
            } catch (NoClassDefFoundError | ClassNotFoundException e) {}
        }

        @Override
        public void onRowTemplateChildsUpdated(LuaContainer templateBox) {
            LuaContainer node = templateBox;
            // This walks up to the outermost container, because the layout registration flag is
            // kept on the root of the template tree.
            while (node.getParent() instanceof LuaContainer) {
                node = (LuaContainer) node.getParent();
            }
            (node).hasTemplateTouch_Dolayout_Registered = null;
        }

    }

    public interface OnItemDisplayListener {
        public void onItemDisplay(int position, LuaContainer container);
    }

    public interface IScrollEventsListener {

        void onReachingEnd(int sectionIndex);

        void onPullToRefresh();

        void onPushToRefresh();

        void onReachingBegining(int sectionIndex);

    }

    /**
     * Gives direct access to the superclass getTable, bypassing any override in this class.
     */
    private Object super$getTable(Object p0) {
        return super.getTable(p0);
    }

}
