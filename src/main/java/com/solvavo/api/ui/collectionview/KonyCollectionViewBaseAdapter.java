package com.solvavo.api.ui.collectionview;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyImage2;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.RowMetaInfo;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.CustomBorderDrawable;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This is custom base adaptor for collection view which allow data sharing for recycler view .
 *
 */
public abstract class KonyCollectionViewBaseAdapter extends RecyclerView.Adapter<KonyCollectionViewBaseAdapter.ViewHolder> {

    public CollectionViewModel mCollectionViewModel;

    private final static String LOG_TAG = "KonyRecylerBaseAdapter";

    public AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host, event);
            event.setClassName(KonyCollectionView.class.getName());
            event.setPackageName(KonyMain.getAppContext().getPackageName());
            // The checked state sent to the service is the row's current selection state.
            ViewHolder holder = (ViewHolder) host.getTag();
            Node node = holder != null ? mCollectionViewModel.getNodeAt(holder.getAdapterPosition()) : null;
            event.setChecked(node != null && node.isSelected);
        }
    };

    // variables to keep track of retained holder
    private ViewHolder retainedHolder = null;

    /**
     * Creates adapter for Collection view widget
     *
     * @param pViewModel view model for collection view
     */
    public KonyCollectionViewBaseAdapter(final CollectionViewModel pViewModel, LuaWidget parent) {
        super();
        mCollectionViewModel = pViewModel;
        parentWidget = parent;
        initDefaultDrawables();
    }

    /**
     * Creates the default drawables for rows
     */
    private void initDefaultDrawables() {
        emptyDrawable = new ColorDrawable(0);
        createRowSkinDrawable();
    }

    /*
       * To resolve header background based on offSkin and
       * metainfo skin
       *
       */
    private Drawable resolveHeaderBackground(ViewHolder holder, final Node currentNode) {
        Drawable tempDrawable = null;
        KonySkin bgSkin = null;
        //1 . Metainfo skin crated
        RowMetaInfo rowMetaInfo = currentNode.rowMetaInfo;
        if (rowMetaInfo != null) {
            bgSkin = rowMetaInfo.normalskin;
        }
        if (bgSkin != null) {
            // resolve metainfo skin

            if (bgSkin == holder.hdrSkin) {
                return holder.mHdrBgDrawable;
            }
            tempDrawable = bgSkin.generateBackgroundDrawable();
            holder.mHdrBgDrawable = tempDrawable;

        } else {
            //2. No metainfo skin

            //3. get default offSkin and resolve .
            KonySkin defaultSkin = getSectionHeaderSkin(holder);
            if (holder.mHdrBgDrawable != null && holder.hdrSkin == defaultSkin ||
                    (holder.mHdrBgDrawable != null && holder.hdrSkin == null && mCollectionViewModel.mSectionheaderskin == null)) {
                return holder.mHdrBgDrawable;
            }
            //4. not same as defalult , resolve default skin
            if (defaultSkin != null || holder.mHdrBgDrawable == null) {
                if (defaultSkin != null) {
                    tempDrawable = defaultSkin.generateCustomDrawable();
                } else {
                    // With no skin at any level, a vertical two-stop gradient is the fallback, and
                    // hdrSkin is left null so the next bind takes the cached path above.
                    final int[] colors = {0xFF0000FF, 0xFFFFFFFF};
                    final float[] positions = {0f, 1f};
                    tempDrawable = new CustomBorderDrawable(180,
                            colors,
                            positions);
                    holder.hdrSkin = null;
                }
                holder.mHdrBgDrawable = tempDrawable;
            }
            bgSkin = defaultSkin;

        }

        holder.hdrSkin = bgSkin;
        return tempDrawable;
    }

    /*
       * To resolve footer background based on offSkin and
       * metainfo skin
       *
       */
    private Drawable resolveFooterBackground(ViewHolder holder, final Node currentNode) {
        Drawable tempDrawable = null;
        KonySkin bgSkin = null;
        //1 . Metainfo skin crated
        RowMetaInfo rowMetaInfo = currentNode.rowMetaInfo;
        if (rowMetaInfo != null) {
            bgSkin = rowMetaInfo.normalskin;
        }
        if (bgSkin != null) {
            // resolve metainfo skin

            if (bgSkin == holder.footerSkin) {
                return holder.mFtrBgDrawable;
            }
            tempDrawable = bgSkin.generateBackgroundDrawable();
            holder.mFtrBgDrawable = tempDrawable;

        } else {
            //2. No metainfo skin

            //3. get default offSkin and resolve .
            KonySkin defaultSkin = getSectionFooterSkin(holder);
            if (holder.mFtrBgDrawable != null && holder.footerSkin == defaultSkin ||
                    (holder.mFtrBgDrawable != null && holder.footerSkin == null && mCollectionViewModel.mSectionheaderskin == null)) {
                return holder.mFtrBgDrawable;
            }
            //4. not same as defalult , resolve default skin
            if (defaultSkin != null || holder.mFtrBgDrawable == null) {
                if (defaultSkin != null) {
                    tempDrawable = defaultSkin.generateCustomDrawable();
                } else {
                    final int[] colors = {0xFF0000FF, 0xFFFFFFFF};
                    final float[] positions = {0f, 1f};
                    tempDrawable = new CustomBorderDrawable(180,
                            colors,
                            positions);
                    holder.footerSkin = null;
                }
                holder.mFtrBgDrawable = tempDrawable;
            }
            bgSkin = defaultSkin;
        }

        holder.footerSkin = bgSkin;
        return tempDrawable;
    }


    /**
     * Method to set selection for view
     *
     * @param view row view to be selected
     * @return {@code true} if view is selected else {@code false}
     */
    private boolean updateSelectionForView(View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        return updateSelection(holder);
    }

    /**
     * Used to change the selection of the row
     *
     * @param viewHolder view holder for the selected row
     */
    private boolean updateSelection(ViewHolder viewHolder) {
        Node node = null;
        try {
            int pos = viewHolder.getAdapterPosition();
            node = mCollectionViewModel.getNodeAt(pos);
            int selectionBehaviour = mCollectionViewModel.mSelectionBehaviour;
            // Behaviour 1 keeps a single selected row: the previously selected node is cleared,
            // its check image reset and its row rebound. Tapping an already selected row leaves it
            // selected. Any other behaviour toggles the row.
            if (selectionBehaviour == 1) {
                Node toBeRemovedNode = null;
                if (!node.isSelected) {
                    if(mCollectionViewModel.prevSelectedNode!=null){
                        toBeRemovedNode = mCollectionViewModel.prevSelectedNode;
                        toBeRemovedNode.isSelected = false;
                        ImageView imgView = toBeRemovedNode.rowMetaInfo != null
                                ? (ImageView) toBeRemovedNode.rowMetaInfo.checkableImage : null;
                        if(imgView instanceof KonyImage2){
                            ((KonyImage2) imgView).setImageUri(toBeRemovedNode.rowMetaInfo.unselectImage);
                        }
                        // The previous node may be scrolled out or removed; -1 means it has no
                        // adapter position, so no rebind is requested.
                        final int index = mCollectionViewModel.getAdaptorIndexFromNode(mCollectionViewModel.prevSelectedNode);
                        if (index != -1) {
                            notifyItemChanged(index);
                        }

                    }
                    node.isSelected = true;
                }

                //update with now selected node
                mCollectionViewModel.prevSelectedNode = node;
            } else {
                node.isSelected = !node.isSelected;
            }
        } catch (IllegalStateException ex) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "caught exception - " + ex.getMessage());
        }
        // Returns false when no node was found before the exception.
        return node != null ? node.isSelected : false;
    }

    public StateListDrawable getAlternatedRowStateListDrawable() {
        return alternatedRowStateListDrawable;
    }

    public StateListDrawable getRowStateListDrawable() {
        return rowStateListDrawable;
    }

    private StateListDrawable rowStateListDrawable;
    private StateListDrawable backupRowStateListDrawable;
    private Drawable emptyDrawable;
    private StateListDrawable alternatedRowStateListDrawable;
    private ArrayList<LuaContainer> clonedContainers = new ArrayList<>();
    private LuaWidget parentWidget;


    /**
     * Method to resolve the row state drawables , used as background of container.
     *
     * @return state list drawable instance
     */
    private StateListDrawable resolveRowStateDrawable(ViewHolder holder, final Node currentNode) {

        Drawable newDrawable = null;
        Drawable pressedBg = null;
        Drawable metaInfoBg = null;
        Drawable selectedBg = null;
        KonySkin bgSkin = null;
        KonySkin offSkin = null;
        //1 . Metainfo skin created
        RowMetaInfo rowMetaInfo = currentNode.rowMetaInfo;
        if (rowMetaInfo != null) {
            bgSkin = rowMetaInfo.normalskin;
            if (bgSkin != null && bgSkin != holder.metaInfoSkin) {
                metaInfoBg = bgSkin.generateCustomDrawable();
            }
        }

        //track selected skin
        selectedBg = holder.tranbg == null ? new ColorDrawable(0) : holder.tranbg;

        offSkin = getRowSkin(holder);

        // The off-state drawable is regenerated only when the resolved off skin changed identity
        // or nothing is cached; clearing mRowDrawable here forces the state list below to be
        // rebuilt.
        if (offSkin != holder.rowOffSkin || holder.mRowDrawable == null) {
            if (offSkin != null) {
                newDrawable = offSkin.generateCustomDrawable();
            } else {
                newDrawable = selectedBg;
            }
            holder.mRowDrawable = null;
        }
        // 3. resolve currentFocusskin
        KonySkin focusskin = getRowFocusSkin(holder);
        if (focusskin != holder.rowFocusSkin) {
            if (focusskin != null) {
                pressedBg = focusskin.generateCustomDrawable();
            } else {
                pressedBg = selectedBg;
            }
        }


        StateListDrawable currentDrawable;
        //drawable resolved for all state and apply them
        if (bgSkin == null) {
            // The cached state list is reused only when no part of the off state changed; a
            // changed focus skin alone does not trigger a rebuild, because pressedBg is checked
            // nowhere in this test.
            if (!(newDrawable == null && holder.mRowDrawable != null)) {
                currentDrawable = new StateListDrawable();
                //set selected skin
                currentDrawable.addState(KonyCollectionView.SELECTED_STATE, selectedBg);
                //set pressed skin
                currentDrawable.addState(KonyCollectionView.PRESSED_STATE, pressedBg);
                //set row off skin
                currentDrawable.addState(KonyCollectionView.ENABLED_STATE, newDrawable);
                holder.mRowDrawable = currentDrawable;
            } else {
                currentDrawable = holder.mRowDrawable;
            }
        } else {
            // With a metainfo skin, the cached metainfo state list is reused only when the skin
            // object is unchanged, since metaInfoBg is generated only on a skin change.
            if (!(metaInfoBg == null && holder.metaInfoSkin != null)) {
                currentDrawable = new StateListDrawable();
                //metainfo selected skin
                currentDrawable.addState(KonyCollectionView.SELECTED_STATE, selectedBg);
                //metainfo focus skin
                currentDrawable.addState(KonyCollectionView.PRESSED_STATE, pressedBg);
                // metainfo normal skin
                currentDrawable.addState(KonyCollectionView.ENABLED_STATE, metaInfoBg);
                holder.mMetaInfoDrawable = currentDrawable;
            } else {
                currentDrawable = holder.mMetaInfoDrawable;
            }
        }
        holder.rowOffSkin = offSkin;
        holder.rowFocusSkin = focusskin;
        // Skins are recorded after the drawables are resolved, so the next bind's identity checks
        // compare against what is now displayed.
        holder.metaInfoSkin = bgSkin != holder.metaInfoSkin ? bgSkin : holder.metaInfoSkin;
        holder.tranbg = selectedBg != holder.tranbg ? selectedBg : holder.tranbg;
        //track this state list drawable
        holder.sRetainDrawable = currentDrawable;
        return currentDrawable;
    }

    /**
     * Method to get row off {@link KonySkin} for current holder
     *
     * @param holder current view holder
     * @return {@link KonySkin} to be applied for row off state
     */
    private KonySkin getRowSkin(ViewHolder holder) {
        KonySkin offSkin;
        offSkin = holder.cloneBox.getSkin();
        if (offSkin == null) {
            offSkin = mCollectionViewModel.mRowSkin;
        }
        return offSkin;
    }

    /**
     * Method to get row focus {@link KonySkin} for current holder
     *
     * @param viewHolder current view holder
     * @return {@link KonySkin} to be applied for row focus state
     */
    private KonySkin getRowFocusSkin(ViewHolder viewHolder) {
        KonySkin focusSkin = null;
        focusSkin = viewHolder.cloneBox.getFocusSkin();
        if (focusSkin == null) {
            focusSkin = mCollectionViewModel.mRowFocusSkin;
        }
        return focusSkin;
    }

    /**
     * Method to get section header {@link KonySkin} for current holder
     *
     * @param holder current view holder
     * @return {@link KonySkin} to be applied for section header state
     */
    private KonySkin getSectionHeaderSkin(ViewHolder holder) {
        KonySkin skin = null;
        skin = holder.cloneBox.getSkin();
        if (skin == null) {
            skin = mCollectionViewModel.mSectionheaderskin;
        }
        return skin;
    }

    private KonySkin getSectionFooterSkin(ViewHolder holder) {
        KonySkin skin = null;
        skin = holder.cloneBox.getSkin();
        if (skin == null) {
            skin = mCollectionViewModel.mSectionFooterskin;
        }
        return skin;
    }

    private void setAccessibilityHidden(View widget, Object a11yHideValue) {
        // LuaNil.nil means the flag is unset, which is treated as visible; any other value must be
        // a Boolean or the cast fails.
        if(a11yHideValue != LuaNil.nil && (Boolean) a11yHideValue) {
            // Before Jelly Bean there is no importantForAccessibility, so an empty description is
            // the only way to silence the row.
            if(KonyMain.mSDKVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                widget.setContentDescription("");
            } else {
                widget.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // The second call overrides the first and also hides every child widget from
                // accessibility services.
                widget.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        } else {
        	if(KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        		widget.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        	}
        }
    }

    /**
     * Used to identification section type of datastore pojo at specified index in section list.
     * in this case the both section and rows are supported in same list.
     * Note: this method is called by recyclerview.
     *
     * @param position pojo position in the section list
     * @return view type for row or section.
     */
    @Override
    public int getItemViewType(int position) {
        // An empty model reports view type -1 for a placeholder holder; getItemCount also returns
        // 0 in that case.
        if(mCollectionViewModel.getAdapterRowsCount() == 0) {
            //create dummy holder
            return -1;
        }
        return mCollectionViewModel.getNodeViewType(position);
    }

    /**
     * Number of items in the recycler list.
     *
     * @return count of items
     */
    @Override
    public int getItemCount() {
        return mCollectionViewModel.getAdapterRowsCount();
    }

    /**
     * Used to set data for the row or section widget for recycler view
     *
     * @param holder   container for row or section
     * @param position index of the pojo in given data list.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final View rowView = holder.itemView;
        final Node currentNode = mCollectionViewModel.getNodeAt(position);

        // A position with no node, for example during a data change, is left unbound rather than
        // failing.
        if(currentNode == null || rowView == null){
            return;
        }

        //set container data
        final int selectionBehaviour = mCollectionViewModel.mSelectionBehaviour;
        boolean isRetainPressed = false;
        if (currentNode.isHeaderNode) {
            holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, currentNode.mAccessibilityInfo);
            setWidgetData(holder, ((LuaTable) currentNode.nodeData).map, currentNode.mTemplate);
            mCollectionViewModel.setDefaultDimenstions(holder.cloneBox);
            if (currentNode.mAccessibilityInfo != null) {
                rowView.setFocusable(true);
            }
            Drawable tempDrawable = resolveHeaderBackground(holder, currentNode);
            rowView.setBackgroundDrawable(tempDrawable);
        } else if (currentNode.isFooterNode) {
            holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, currentNode.mAccessibilityInfo);
            setWidgetData(holder, ((LuaTable) currentNode.nodeData).map, currentNode.mTemplate);
            mCollectionViewModel.setDefaultDimenstions(holder.cloneBox);
            if (currentNode.mAccessibilityInfo != null) {
                rowView.setFocusable(true);
            }
            Drawable tempDrawable = resolveFooterBackground(holder, currentNode);
            rowView.setBackgroundDrawable(tempDrawable);
        } else {

            final RowMetaInfo rowMetaInfo = currentNode.rowMetaInfo;
            holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, currentNode.mAccessibilityInfo);
            setWidgetData(holder, ((LuaTable) currentNode.nodeData).map, currentNode.mTemplate);
            //Setting onClick in an Adapter View like ListView that binds data to the defined View,
            //you must use the View#setTag method.
            if (rowMetaInfo != null && !rowMetaInfo.isClickable) {
                rowView.setEnabled(false);
            }else{
                rowView.setEnabled(true);
                rowView.setOnClickListener(rowClickListener);
                // The accessibility delegate reports checked state only when selection is enabled
                // (behaviour 1 single, 2 multiple).
                if (selectionBehaviour == 2
                        || selectionBehaviour == 1) {
                    ViewCompat.setAccessibilityDelegate(rowView, accessibilityDelegate);
                }
            }



            //Handling row selection change
            //check if the current pressed row is selected

            final StateListDrawable dr = resolveRowStateDrawable(holder, currentNode);
            //set selected skin if selected
            if(mCollectionViewModel.mRetainSelection && currentNode.isSelected){
                if(selectionBehaviour == 1) {
                    if(mCollectionViewModel.mSelectedSectionIndex != -1 &&  mCollectionViewModel.mSelectedRowIndex!= -1 &&
                            mCollectionViewModel.getRowIndexAt(mCollectionViewModel.mSelectedSectionIndex, mCollectionViewModel.mSelectedRowIndex) == position){
                        // Remembered so a later click can restore this row's normal background.
                        retainedHolder = holder;
                        isRetainPressed = true;
                    }
                }else if(selectionBehaviour == 2){
                    isRetainPressed = true;
                }
            }
            //sync selected status
            if(isRetainPressed) {
                KonySkin focusSkin = getRowFocusSkin(holder);
                if (focusSkin != null) {
                    Drawable selectedDrawable = focusSkin.generateBackgroundDrawable();
                    rowView.setBackgroundDrawable(selectedDrawable);
                } else {
                    rowView.setBackgroundDrawable(dr);
                }
            }
            else {

                rowView.setBackgroundDrawable(dr);

            }
        }


        // The node keeps its current view; rows are recycled, so this reference is valid only
        // until the holder is rebound.
        currentNode.itemView = rowView;
        //set holder as tag on rowView
        rowView.setTag(holder);

        if(currentNode.mAccessibilityInfo != null) {
            Object a11yHideVal = currentNode.mAccessibilityInfo.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
            setAccessibilityHidden(rowView, a11yHideVal);
        }
    }

    /**
     * Creates clones of the templates that
     * is set to the collection view.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Creating clone of the widget here.


        Node currentNode = mCollectionViewModel.getNodeForItemViewType(viewType);
        LuaContainer innerLayout  = (LuaContainer) currentNode.mTemplate.createClone(parentWidget);
        if (innerLayout instanceof  LuaFlexLayout) {

            // The template scan runs only while the container's flag is unset; its result is
            // cached on the node for this view type.
            if(innerLayout.hasTemplateTouch_Dolayout_Registered == null) {
                Boolean [] resultArr = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(innerLayout);
                currentNode.isDoLayoutRegistered = resultArr[0];
                currentNode.isJSCloneRequired = resultArr[1];
            }

            if(currentNode.isJSCloneRequired) {
                TemplateUtil.createJSClone(innerLayout, parentWidget);
            }
        }
        
		View rowView = innerLayout.getWidget();

        // Every clone is tracked so clearAdaptorClonedViews can release it and remove its
        // script-side object.
        clonedContainers.add(innerLayout);
        return new ViewHolder(rowView , innerLayout);
    }


    /**
     * Used to set data to the clone and it's childrens.
     * @param holder Container for row or section
     * @param dataTable data set for the section and row.
     * @param template container which will be used for creating visitor
     */
    public abstract void setWidgetData(ViewHolder holder, Hashtable dataTable, LuaContainer template);


    /**
     * Used to get the default sizes for dynamic size widget in each section and row
     * or section
     * @param pos
     * @return size of the height calculated for dynamic widget
     */
    public long getDefaultUnit(int pos) {

        final Node node = mCollectionViewModel.getNodeAt(pos);
        return node.mTemplate.getDefaultUnitSize();
    }

    /**
     * Used to clear the clone views
     */
    public void clearAdaptorClonedViews(){
        ArrayList<LuaWidget> objList = null;
        for (LuaContainer container : clonedContainers) {
            container.cleanup();

            // Only clones that created a script object are removed from the parent scope, in one
            // batch after cleanup.
            if(container.isJsObjectCloneCreated()) {
                if(objList == null)
                    objList = new ArrayList<LuaWidget>();

                objList.add(container);
            }
        }

        if(objList != null) {
            CommonUtil.removeFromParentScope(this.parentWidget, objList);
        }
        clonedContainers.clear();
        // The change notice may be refused during a layout or scroll pass; the exception is
        // logged and the clones are already released.
        try{
            notifyDataSetChanged();
        }catch (IllegalStateException ex){
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "caught exception - " + ex.getMessage());
        }
    }

    /**
     * Used to clear the animations and listeners of the cloned views
     */
    public void clearAnimationsOnClonedViews(){
        for(LuaContainer containerClone : clonedContainers){
            containerClone.cleanAnimations(true);
        }
    }

    /**
     * Method used to get the default header in any collection view.
     *
     * @param node node representing the single row.
     * @return HeadeView
     */
    public abstract View getDefaultHeaderTitleView(Node node);

    /**
     * Method used to get the PullToRefresh Header in any collection view.
     *
     * @param node node representing the single row.
     * @return HeadeView
     */
    public abstract View getPullToRefreshHeaderView(Node node);

    /**
     * Method used to get the PushToRefresh Footer in any collection view.
     *
     * @param node node representing the single row.
     * @return FooterView
     */
    public abstract View getPushToRefreshFooterView(Node node);

    public abstract String getWidgetAccessibilityText(Object widget, String text);

    public Drawable getPressedBkgDrawable() {
        KonySkin pressedSkin = null;
        // The pressed skin takes precedence over the row focus skin; with neither set, null is
        // returned and no pressed state is added.
        if (mCollectionViewModel.mPressedSkin != null) {
            pressedSkin = mCollectionViewModel.mPressedSkin;
        } else if (mCollectionViewModel.mRowFocusSkin != null) {
            pressedSkin = mCollectionViewModel.mRowFocusSkin;
        }
        Drawable pressedBgDrawable = null;
        if (pressedSkin != null) {
            pressedBgDrawable = pressedSkin.generateCustomDrawable();
        }
        return pressedBgDrawable;
    }

    public void createRowSkinDrawable() {
        Drawable skinDrawable = null;
        if (mCollectionViewModel.mRowSkin != null) {
            skinDrawable = mCollectionViewModel.mRowSkin.generateCustomDrawable();
        }
        Drawable pBg = getPressedBkgDrawable();

        rowStateListDrawable = new StateListDrawable();
        //transparent should be default
        rowStateListDrawable.addState(KonyCollectionView.SELECTED_STATE, emptyDrawable);

        if (pBg != null) {
            rowStateListDrawable.addState(KonyCollectionView.PRESSED_STATE, pBg);
        }
        rowStateListDrawable.addState(KonyCollectionView.ENABLED_STATE, skinDrawable);
    }


    /**
     * function is used to swap the row item from specified index to target index
     *
     * @param adapterIndexFrom index of row item to be moved
     * @param adapterIndexTo   index of target index where row item to be moved
     */
    public void swapRowFromIndexToToindex(final int adapterIndexFrom, final int adapterIndexTo) {
        int[] rowItemIndex1 = mCollectionViewModel.getSectionIndexRowIndexFromPosition(adapterIndexFrom);
        int[] rowItemIndex2 = mCollectionViewModel.getSectionIndexRowIndexFromPosition(adapterIndexTo);
        // Positions that map to no row, such as headers or footers, make this a no-op.
        if (rowItemIndex1 == null || rowItemIndex2 == null) {
            return;
        }
        mCollectionViewModel.swapRowItemFromIndexToToIndex(rowItemIndex1, rowItemIndex2);
        notifyItemMoved(adapterIndexFrom, adapterIndexTo);
    }

    /**
     * Click listener for row selection
     */
    public View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            // The click is announced to accessibility before the selection changes.
            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            final int behaviour = mCollectionViewModel.mSelectionBehaviour;
            final int position = holder.getAdapterPosition();
            boolean isSelected = false;
            if (behaviour == 2 || behaviour == 1) {
                isSelected = updateSelection(holder);
                // The position is read before updateSelection, which may already rebind the
                // previous row.
                notifyItemChanged(position);
            }


            int[] rowIndex = mCollectionViewModel.getSectionIndexRowIndexFromPosition(position);
            if (rowIndex != null) {
                // The callback fires for every click, even when selection is off; in that case
                // isSelected is false.
                onAdapterItemClicked(rowIndex[0], rowIndex[1], isSelected);
            }

            if (mCollectionViewModel.mRetainSelection && behaviour == 1) {

                // On the first retained click the previous holder is the clicked one, so the reset
                // below applies to this row itself.
                if (retainedHolder == null) {
                    retainedHolder = holder;
                }
                //reset the previous retained holder
                retainedHolder.itemView.setBackgroundDrawable(retainedHolder.sRetainDrawable);

                retainedHolder = holder;
                //update the currently selected holder
                KonySkin focusSkin = getRowFocusSkin(retainedHolder);
                // With no focus skin the clicked row keeps its bound background, so no highlight
                // is drawn.
                if (focusSkin != null) {
                    Drawable selectedDrawable = focusSkin.generateBackgroundDrawable();
                    retainedHolder.itemView.setBackgroundDrawable(selectedDrawable);
                }
            }
        }
    };

    /**
     * Callback triggered when clicked on row item
     */
    public abstract void onAdapterItemClicked(int sectionIndex, int rowIndex, boolean isSelected);

    /**
     * notify the adapter when set of rows inserted in a section from start index to end index (inclusive)
     *
     * @param sectionIndex section position of the row
     * @param startIndex   row index of the item in startIndex to endIndex range
     * @param itemCount    total row count inserted
     */
    public void notifyRowsAddedRange(int sectionIndex, int startIndex, int itemCount) {

        int rowIndex = mCollectionViewModel.getRowIndexAt(sectionIndex, startIndex);
        // -1 means the section and row have no adapter position; a full refresh is used instead of
        // a ranged insert.
        if (rowIndex != -1) {
            notifyItemRangeInserted(rowIndex, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * notify the adapter when set of rows changed in a section from start index to end index (inclusive)
     *
     * @param sectionIndex section position of the row
     * @param startIndex   row index of the item in startIndex to endIndex range
     * @param itemCount    count of row to be changed
     */
    public void notifyRowsChangedRange(int sectionIndex, int startIndex, int itemCount) {
        int rowIndex = mCollectionViewModel.getRowIndexAt(sectionIndex, startIndex);
        if (rowIndex != -1) {
            notifyItemRangeChanged(rowIndex, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }
    
    /**
     * notify the adapter when set of rows removed in a section from start index to end index (inclusive)
     *
     * @param startIndex   row index of the item in startIndex to endIndex range
     * @param itemCount    count of row to be changed
     */
    public void notifyRowsRemoveRange(int startIndex, int itemCount) {
        // -1 falls back to a full refresh, as in the insert and change cases above.
        if (startIndex != -1) {
            notifyItemRangeRemoved(startIndex, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * @param pos adapter position of the row
     * @return flex layout params for the row
     */
    public KonyFlexLayout.LayoutParams getFlexLayoutParams(int pos) {

        // The parent must be a LuaCollectionView, otherwise the cast fails.
        LuaCollectionView lcv = ((LuaCollectionView) this.parentWidget);
        return lcv.getLayoutParams(pos);
    }

    /**
     * @param pos adapter position of the row
     * @return whether the row template defines auto grow height
     */
    public boolean hasAutoGrowHeight(int pos) {
        final Node node = mCollectionViewModel.getNodeAt(pos);
        LuaCollectionView lcv = ((LuaCollectionView) this.parentWidget);
        return lcv.isAutoGrowHeightDefined(node.mTemplate);

    }


    /**
     * @param pos adapter position of the node
     * @return whether the node is a section header or footer
     */
    public boolean isHeaderOrFooter(int pos) {
        final Node node = mCollectionViewModel.getNodeAt(pos);
        return node.isHeaderNode || node.isFooterNode;

    }

    /**
     * Implementation of custom viewholder object which extends ViewHolder object
     * and can be bound to row or section item view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final LuaContainer cloneBox;
        public int mAnimationOperationType;
        public LuaTable mAddRowAnimation, mUpdateRowAnimation, mDeleteRowAnimation;
        public LuaTable mHolderContextInfo;
        public StateListDrawable mRowDrawable;
        public KonySkin metaInfoSkin, rowOffSkin, rowFocusSkin, hdrSkin, footerSkin;
        public StateListDrawable mMetaInfoDrawable;
        public Drawable tranbg;
        public StateListDrawable sRetainDrawable;
        public Drawable mHdrBgDrawable, mFtrBgDrawable;
        public StateListDrawable mAlternateDrawable;

        public ViewHolder(View itemView, LuaContainer viewContainer) {
            super(itemView);
            cloneBox = viewContainer;
        }
    }

}
