/*
 * Turns a segment widget's flat node list into list views for an Android adapter, with section
 * headers shown either as title views or as cloned templates, and rows built by cloning a row
 * template and binding each row's data. getView builds or recycles each view and keeps per-view
 * state in a RowViewHolder stored as the view tag. That state includes state-list backgrounds
 * built from skins, the row's indices and its LuaContainer. The click listener reads that tag to
 * update checkable images, report the click to the subclass and move the retained-selection
 * highlight. Every container created along the way is recorded so that clearViews can release it.
 */
package com.solvavo.api.ui.segui2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyImage2;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.segui2.LuaAdapterSegUI.AdapterNode;
import com.solvavo.api.ui.segui2.LuaAdapterSegUI.AdapterRowInfo;
import com.solvavo.api.ui.segui2.LuaAdapterSegUI.AdapterSectionInfo;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaNil;

import java.util.ArrayList;

import xorkeys.CheckableImage;

/**
 * Subclasses supply the skins, header views and click handling. This base class owns view
 * creation, recycling, backgrounds and selection visuals.
 */
public abstract class KonyBaseAdaptor extends BaseAdapter {
    public LuaAdapterSegUI mAdapterSegUI;
    public SegUI2AdapterUtility mSegUI2Utility;
    /**
     * Its size is what getViewTypeCount reports, so every node's viewTypeIndex has to be a valid
     * index below that size.
     */
    public ArrayList<Object> mViewTypes;
    /**
     * Compared with a header node's headerType in getView. A value of 0 gives a plain title view,
     * and any other value gives a header template.
     */
    public static int SECTION_HEADER_TYPE_STRING = 0;
    public static int SECTION_HEADER_TYPE_TEMPLETE = 1;
    public static final String TAG = "KonyBaseAdaptor";

    /**
     * Each LuaContainer built for a new row or template header is added here, so that clearViews
     * can clean it up later.
     */
    private ArrayList<LuaContainer> containers = new ArrayList<LuaContainer>();

    /**
     * These serve as keys for the StateListDrawables built in getView. They are added in the order
     * selected, pressed, enabled, and a StateListDrawable uses the first entry that matches.
     */
    public static final int SELECTED_STATE[]    = { android.R.attr.state_selected };
    public static final int ENABLED_STATE[]     = {android.R.attr.state_enabled};
    public static final int PRESSED_STATE[]     = {android.R.attr.state_pressed};
    public static final int FOCUSED_STATE[]     = {android.R.attr.state_focused};
    /**
     * This is the node whose checkable image was last set to selected. In mode 1 it is reset
     * before a new node is marked.
     */
    public AdapterNode prevSelectedNode = null;
    /**
     * This is the row view that currently shows the retained-selection background.
     * resetPreviousValues clears it.
     */
    private View selectedView = null;

    public KonyBaseAdaptor(LuaAdapterSegUI segUI, ArrayList<Object> viewTypes) {
        mAdapterSegUI = segUI;
        mSegUI2Utility = mAdapterSegUI.mSegUI2AdapterUtil;
        mViewTypes = viewTypes;
    }

    /**
     * Attached to each view as its tag. It caches the drawables made for the view so that a
     * recycled view can reuse them instead of making them again from the skins.
     */
    public class RowViewHolder extends SegUIItemHolder {
        public Drawable altbkg;
        public StateListDrawable mAlternateDrawable;
        public StateListDrawable mMetaInfoDrawable;
        public Drawable offbkg;
        public StateListDrawable mRowDrawable;
        public Drawable tranbg;
        public Drawable pressedBkg;
        public StateListDrawable sRetainDrawable;
        public KonySkin metaInfoSkin;
        private LuaContainer rowContainer;
    }


    /**
     * Clicks go in this order: refresh the selection visuals, send the accessibility click event,
     * notify the subclass, and then move the retained highlight.
     */
    public View.OnClickListener rowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            RowViewHolder holder = (RowViewHolder)view.getTag();
            int sectionIndex = holder.sectionIndex;
            int itemIndex = holder.itemIndex;
            int rowIndex = holder.rowIndex;
            // This runs before onAdapterItemClicked so that the callback receives the selection
            // state after it has been updated.
            boolean isSelected = refreshSelection(view);
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            onAdapterItemClicked(sectionIndex, rowIndex, itemIndex, isSelected);
            if(mAdapterSegUI != null && mAdapterSegUI.mRetainSelection) {
            	// On the first click no view is held yet, so the clicked view stands in as the
            	// previous view and gets its own background restored before it is highlighted.
            	if(selectedView == null) {
            		selectedView = view;
            	}
            	RowViewHolder prevHolder = (RowViewHolder)selectedView.getTag();
            	// Returns the previously highlighted row to the state-list background stored for
            	// it in getView.
            	selectedView.setBackgroundDrawable(prevHolder.sRetainDrawable);
            	selectedView = view;
            	// pressedBkg is only non-null when a pressed or focus skin existed, so without one
            	// the clicked row keeps its state-list background.
            	if(holder.pressedBkg != null) {
            		
                	view.setBackgroundDrawable(holder.pressedBkg); 
                }
            }
            
        }
    };

    /**
     * Reads the row's selection state from the segment and, in modes 1 and 2, updates the node's
     * selected flag and its checkable image to match. Returns node.selected when the node exists,
     * and otherwise the state as read.
     */
    private boolean refreshSelection(View view) {
        RowViewHolder holder = (RowViewHolder)view.getTag();
        boolean isSelected = mAdapterSegUI.getSelectionState(holder.sectionIndex, holder.rowIndex);
        if((mAdapterSegUI.mode == 1) || (mAdapterSegUI.mode == 2)) {
            String image = (String) mAdapterSegUI.unselectImage;
            if(mAdapterSegUI.mode == 1) {
                // Mode 1 first sets the previous node back to the unselected image and clears its
                // flag, so that the previous row's image no longer shows it as selected.
                if(prevSelectedNode != null) {
                    ImageView preCheckableImage = (ImageView)(((AdapterRowInfo)prevSelectedNode.rowInfo).checkableImageRef.checkableImage);
                    if(preCheckableImage instanceof KonyImage2) {
                        ((KonyImage2)(preCheckableImage)).setImageUri(image);
                    }
                    prevSelectedNode.selected = false;
                }

            }
            // If no node exists at these indices, the images are left as they are and the state
            // read from the segment is returned.
            AdapterNode node = mAdapterSegUI.getNodeAt(holder.sectionIndex, holder.rowIndex);
            if(node == null){//row is invalid
            	return isSelected;
            }
            ImageView checkableImage = (ImageView)(((AdapterRowInfo)node.rowInfo).checkableImageRef.checkableImage);
            // The flag and the image both start as unselected and are switched to selected only
            // when the segment reports the row as selected.
            node.selected = false;
            if(isSelected) {
                image = (String) mAdapterSegUI.selectImage;
                node.selected = true;
            }
            if(checkableImage instanceof KonyImage2) {
                ((KonyImage2)(checkableImage)).setImageUri(image);
            }
            isSelected = node.selected;
            // Stored so that a later mode 1 click can reset this node's image.
            prevSelectedNode = node;
        }
        return isSelected;
    }

    /**
     * Queries getRowSelectionState, which is a different call from the getSelectionState used in
     * refreshSelection. The accessibility delegate uses it to report the checked state.
     */
    private boolean isRowSelected(View currentView) {
        RowViewHolder holder = (RowViewHolder)currentView.getTag();
        return mAdapterSegUI.getRowSelectionState(holder.sectionIndex, holder.rowIndex);
    }

    /**
     * The value may be LuaNil.nil, which is treated as false; any other value is cast to Boolean.
     * True hides the view from accessibility, and false makes it important again.
     */
    private void setAccessibilityHidden(View view, Object object) {
        boolean isAScreenReader = object!= LuaNil.nil && (Boolean)object;
        if(isAScreenReader) {
            // Before API 16 setImportantForAccessibility is not available, so hiding falls back to
            // clearing the content description.
            if (KonyMain.mSDKVersion < 16) {
                view.setContentDescription("");
                return;
            }
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // This second call replaces the first, leaving the view hidden together with all of
            // its descendants.
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else { //isAScreenReader is false
            if (KonyMain.mSDKVersion < 16) {
                return;
            }
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Reports a row to accessibility services as checkable, with its checked state taken from
     * isRowSelected. getView attaches it only to clickable rows in modes 1 and 2.
     */
    public AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host, event);
            event.setClassName(KonySegUICoverFlow.class.getName());
            event.setPackageName(KonyMain.getAppContext().getPackageName());
            event.setChecked(isRowSelected(host));
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClassName(KonySegUICoverFlow.class.getName());
            info.setCheckable(true);
            info.setChecked(isRowSelected(host));
        }
    };

    /**
     * Cleans every recorded container. Containers that have a JS object clone also have their
     * controller destroyed when they have one, and are removed from the segment's parent scope in
     * a single batch call. The list is emptied at the end, so calling this again does nothing
     * until new views are built.
     */
    public void clearViews() {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "***Cleaning LuaSegUI Adapter Views***");
        //make sure widget references are freed
        ArrayList<LuaWidget> cloneBoxesForFlexConvertion = null;
        for(LuaContainer container: containers) {
            container.cleanup();
            if(container.isJsObjectCloneCreated()) {
                if(container.controller != null) {
                    KonyMVCUtils.destroyController(container.getTable("_konyControllerName"));
                }
                if(cloneBoxesForFlexConvertion == null) {
                    cloneBoxesForFlexConvertion = new ArrayList<LuaWidget>();
                }
                cloneBoxesForFlexConvertion.add(container);
            }
        }
        if(cloneBoxesForFlexConvertion != null) {
            CommonUtil.removeFromParentScope(mAdapterSegUI, cloneBoxesForFlexConvertion);
        }
        containers.clear();
    }

    /**
     * Never returns less than 1. A null or empty list gives 1, and a list of three entries gives
     * 3.
     */
    @Override
    public int getViewTypeCount() {
        int viewTypeCount = 1;
        if(mViewTypes != null) {
            int viewTypesCount = mViewTypes.size();
            if(viewTypesCount > 0) {
                viewTypeCount = viewTypesCount;
            }
        }
        return viewTypeCount;
    }

    @Override
    public int getCount() {
        // One adapter position per flat node, with headers and rows both counted. A null list
        // gives an empty adapter.
        return mSegUI2Utility.mNodeList != null ? mSegUI2Utility.mNodeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null. Data is looked up by position in mSegUI2Utility.mNodeList instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is null this returns -1, but getCount is 0 in that case, so the value is
        // not normally requested.
        return mSegUI2Utility.mNodeList != null ? mSegUI2Utility.mNodeList.get(position).viewTypeIndex:-1;
    }

    /**
     * A null convertView gets a new view, built from a header view or a row template clone. A
     * recycled view reuses its holder and container and only has its data bound again. Rows then
     * get a background, click handling, accessibility settings, the retained-selection highlight
     * and the checkable image.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        AdapterNode node = mSegUI2Utility.mNodeList.get(position);
        RowViewHolder holder;
        StateListDrawable meta_info_drawable = null;
        
        // For new rows these drawables are made from skins. For recycled rows they come from the
        // holder. At the end they are written back into the holder.
        Drawable altBg = null, normalbg = null, pressedBackground = null, trnsbg = null, alternateCustomDrawable = null, metaInfoCustomDrawable = null, 
                onNormalCustomDrawable = null; 
        KonySkin skin = null;
        KonySkin prevMetaInfoSkin = null;
        if (node.rowInfo instanceof AdapterSectionInfo) {
            AdapterSectionInfo headerNode = (AdapterSectionInfo)node.rowInfo;
            // The tag of a template header view must be its LuaContainer. The container is
            // recorded for cleanup and kept in the new holder.
            if (rowView == null) {
                holder = new RowViewHolder();
                if (headerNode.headerType == KonyBaseAdaptor.SECTION_HEADER_TYPE_STRING) {
                    rowView = getHeaderTitleView(headerNode);
                }
                else {
                    rowView = getHeaderTemplateView(headerNode);
                    LuaContainer container = (LuaContainer)rowView.getTag();
                    containers.add(container);
                    holder.rowContainer = container;
                }
            }
            else {
                // For a recycled header, a title view only needs new text. A template header gets
                // new data bound into the container kept in its holder.
                holder = (RowViewHolder)convertView.getTag();
                if(headerNode.headerType == KonyBaseAdaptor.SECTION_HEADER_TYPE_STRING) {
                    TextView titleHeader = (TextView)convertView;
                    titleHeader.setText(headerNode.title);
                }
                else {
                    holder.rowContainer.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, headerNode.accessibilityConfig);
                    mAdapterSegUI.setWidgetData(holder.rowContainer, headerNode.headerWidgetData.map, headerNode.headerTemplateBox);
                }
            }

            if(headerNode.accessibilityConfig != null) {
                setAccessibilityHidden(rowView, headerNode.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
            }
            holder.sectionIndex = headerNode.headerNode.sectionIndex;
            holder.rowIndex = headerNode.headerNode.rowIndex;
        } else {
            AdapterRowInfo rowNode = (AdapterRowInfo)node.rowInfo;
            // The checkable image's normal skin is the meta-info skin. When present, it takes
            // precedence over the alternate and normal row skins for the background.
            if (rowNode.checkableImageRef != null) {
                skin = rowNode.checkableImageRef.normalskin;
            }

            int sectionIndex = rowNode.node.sectionIndex;
            // With a flat position, one slot per section from 0 to sectionIndex is removed. For
            // example, position 7 in section 2 gives 7 - 3 = 4. Otherwise the raw position is
            // used.
            int txtIndex = (rowNode.node.flatPosition != -1) ? (position - (sectionIndex + 1)): position;
            if (rowView == null) {                
                holder = new RowViewHolder();
                KonySkin normalSkin = getRowSkin();
                KonySkin alternateSkin = getAlternateSkin();
                KonySkin focusSkin = getRowFocusSkin();
                KonySkin pressedSkin = getOnPressedSkin();
                metaInfoCustomDrawable = skin != null ? skin.generateCustomDrawable() : null;
                onNormalCustomDrawable = normalSkin ==  null ? null : normalSkin.generateCustomDrawable();
                alternateCustomDrawable = alternateSkin == null? null : alternateSkin.generateCustomDrawable();
                // The pressed skin is preferred, and the focus skin is used only when there is no
                // pressed skin.
                if(pressedSkin != null) {
                    pressedBackground = pressedSkin.generateCustomDrawable();
                } else if (focusSkin != null) {
                    pressedBackground = focusSkin.generateCustomDrawable();
                }
                trnsbg = new ColorDrawable(Color.TRANSPARENT);

                LuaContainer templatecontainer = rowNode.templateBox;
                // The default template is stored back on the row info so later calls reuse it.
                if (templatecontainer == null) {
                    templatecontainer = mAdapterSegUI.getDefaultRowTemplate();
                    rowNode.templateBox = templatecontainer;
                }
                LuaContainer currentLuaContainer = (LuaContainer)templatecontainer.createClone(mAdapterSegUI, mSegUI2Utility.enableCloneControllerForRowTemplates);
                currentLuaContainer.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, rowNode.accessibilityConfig);
                //check if the template has doLayout and touch callbacks registered
                if (currentLuaContainer instanceof LuaFlexLayout) {
                    // The doLayout and touch flags are computed and stored on the node only while
                    // the container has not yet cached them.
                    if(currentLuaContainer.hasTemplateTouch_Dolayout_Registered == null){
                        Boolean[] callBackRegistered = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(currentLuaContainer);
                        node.doLayoutRegistered= callBackRegistered[0];
                        node.touchCallbackRegistered = callBackRegistered[1];
                    }

                    // Templates that have a touch callback also get a JS clone.
                    if(node.touchCallbackRegistered) {
                        TemplateUtil.createJSClone(currentLuaContainer,mAdapterSegUI);
                    }
                }

                mAdapterSegUI.setWidgetData(currentLuaContainer, rowNode.rowData.map, rowNode.templateBox);

                rowView = currentLuaContainer.getWidget();
                containers.add(currentLuaContainer);
                holder.rowContainer = currentLuaContainer;
            } else {
                holder = (RowViewHolder)convertView.getTag();
                LuaContainer luaContainer = holder.rowContainer; 
                luaContainer.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, rowNode.accessibilityConfig);
                mAdapterSegUI.setWidgetData(luaContainer, rowNode.rowData.map, rowNode.templateBox);
                
                // On a recycled view the meta-info drawable is remade only when the skin differs
                // from the one the holder used. If it is the same, the holder's existing state
                // list is reused.
                if (skin != null) {
                    prevMetaInfoSkin = holder.metaInfoSkin;
                    metaInfoCustomDrawable = (prevMetaInfoSkin != skin) ? skin.generateCustomDrawable() : null;
                }
                onNormalCustomDrawable = holder.offbkg;
                alternateCustomDrawable = holder.altbkg;
                pressedBackground = holder.pressedBkg;
                trnsbg = holder.tranbg;
            } 

            // Backgrounds are chosen in this order: the meta-info skin, then the alternate skin
            // for an odd rowIndex, then the normal skin. For example, rowIndex 3 with an alternate
            // skin gets the alternate drawable. Each one is built at most once per holder, except
            // that the meta-info drawable is rebuilt when the skin changes.
            if (skin != null) {
                if (holder.mMetaInfoDrawable == null || prevMetaInfoSkin != skin) {
                    StateListDrawable rowDrawable = new StateListDrawable();
                    rowDrawable.addState(KonyBaseAdaptor.SELECTED_STATE, trnsbg);
                    rowDrawable.addState(KonyBaseAdaptor.PRESSED_STATE, pressedBackground);
                    rowDrawable.addState(KonyBaseAdaptor.ENABLED_STATE, metaInfoCustomDrawable);
                    meta_info_drawable = rowDrawable;
                    holder.mMetaInfoDrawable = meta_info_drawable;
                } else {
                    meta_info_drawable = holder.mMetaInfoDrawable;
                }
            } else if (alternateCustomDrawable != null && rowNode.node.rowIndex % 2 != 0) {
                if (holder.mAlternateDrawable == null) {
                    StateListDrawable alternateRowDrawable = new StateListDrawable();
                    alternateRowDrawable.addState(KonyBaseAdaptor.SELECTED_STATE, trnsbg);
                    alternateRowDrawable.addState(KonyBaseAdaptor.PRESSED_STATE, pressedBackground);
                    alternateRowDrawable.addState(KonyBaseAdaptor.ENABLED_STATE, alternateCustomDrawable);
                    meta_info_drawable = alternateRowDrawable;
                    holder.mAlternateDrawable = meta_info_drawable;
                } else {
                    meta_info_drawable = holder.mAlternateDrawable;
                }
            } else {
                if (holder.mRowDrawable == null) {
                    StateListDrawable rDrawable = new StateListDrawable();
                    rDrawable.addState(KonyBaseAdaptor.SELECTED_STATE, trnsbg);
                    rDrawable.addState(KonyBaseAdaptor.PRESSED_STATE, pressedBackground);
                    rDrawable.addState(KonyBaseAdaptor.ENABLED_STATE, onNormalCustomDrawable);
                    meta_info_drawable = rDrawable;
                    holder.mRowDrawable = meta_info_drawable;
                } else {
                    meta_info_drawable = holder.mRowDrawable;
                }
            }

            rowView.setBackgroundDrawable(meta_info_drawable);

            // A row is clickable unless its checkable image marks it as not clickable. A disabled
            // row does not get the click listener assigned here.
            if(rowNode.checkableImageRef == null || rowNode.checkableImageRef.isClickable) {
                rowView.setEnabled(true);
                rowView.setOnClickListener(rowClickListener);
                if (mAdapterSegUI.mode == 2 || mAdapterSegUI.mode == 1) {
                    ViewCompat.setAccessibilityDelegate(rowView, accessibilityDelegate);
                }
            }else{
                rowView.setEnabled(false);
            }

            if(rowNode.accessibilityConfig != null) {
                setAccessibilityHidden(rowView, rowNode.accessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN));
            }
            // Selected indices take precedence over focused ones, and they are converted to a flat
            // position. The row at that position shows the pressed background and becomes the view
            // the click listener will restore later.
            if (mAdapterSegUI.mRetainSelection) {
                int focusedIndex = -1;
                if (mAdapterSegUI.mSelectedRowIndex != -1 && mAdapterSegUI.mSelectedSectionIndex != -1) {
                    focusedIndex = mSegUI2Utility.getAbsoluteRowIndex(mAdapterSegUI.mSelectedSectionIndex, mAdapterSegUI.mSelectedRowIndex);
                }
                else if (mAdapterSegUI.mFocusedRowIndex != -1 && mAdapterSegUI.mFocusedSectionIndex != -1) {
                    focusedIndex = mSegUI2Utility.getAbsoluteRowIndex(mAdapterSegUI.mFocusedSectionIndex, mAdapterSegUI.mFocusedRowIndex);;
                }
                
                if (focusedIndex == position) {
                    if (pressedBackground != null) {
                        rowView.setBackgroundDrawable(pressedBackground); 
                    }
                    selectedView = rowView;
                }
            }
            

            // If no checkable image exists yet, one is built from the row's meta info and stored
            // on the row info. Otherwise the existing reference is pointed at the segment's image
            // template. The image then follows node.selected, and in mode 1 a selected node is
            // remembered for the next reset.
            if (mAdapterSegUI.mode == 1 || mAdapterSegUI.mode == 2) {
                CheckableImage checkable = null;
                if( !(rowNode.checkableImageRef != null && rowNode.checkableImageRef.checkableImage != null)){
                    checkable = mAdapterSegUI.getRowMetaInfo(rowNode.rowData);
                    ((AdapterRowInfo) node.rowInfo).checkableImageRef = checkable;
                }  else{
                    checkable = rowNode.checkableImageRef;
                    checkable.checkableImage = mAdapterSegUI.checkableImageTemplate;
                }
                ImageView checkableImage = (ImageView)checkable.checkableImage;

                if (checkableImage != null) {
                    String image = (String) mAdapterSegUI.unselectImage;
                    if (node.selected) {
                        image = (String) mAdapterSegUI.selectImage;
                        if(mAdapterSegUI.mode == 1) {
                            prevSelectedNode = rowNode.node;
                        }
                    }
                    if(checkableImage instanceof KonyImage2) {
                        ((KonyImage2) (checkableImage)).setImageUri(image);
                    }
                }
            }
            // This is the background the click listener puts back on this row when another row
            // takes the retained highlight.
            holder.sRetainDrawable = meta_info_drawable;
            holder.sectionIndex = rowNode.node.sectionIndex;
            holder.rowIndex = rowNode.node.rowIndex;
            // itemIndex is the index adjusted for headers. The click listener passes it to
            // onAdapterItemClicked.
            holder.itemIndex = txtIndex;

            // Posted instead of run directly, so the layout request happens after getView has
            // returned the bound view.
            if (rowView instanceof KonyFlexLayout){
                if(node.doLayoutRegistered) {
                    final View layoutView = rowView;
                    rowView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((KonyFlexLayout)layoutView).requestLayout();
                        }
                    });
                }
            }
        }
        
        // For headers all of these are still null, so a header's holder keeps no drawables.
        holder.altbkg = alternateCustomDrawable;
        holder.offbkg = onNormalCustomDrawable;
        holder.tranbg = trnsbg;
        holder.pressedBkg = pressedBackground;
        holder.metaInfoSkin = skin;
        // The tag is set only after the holder is filled, because the click listener and view
        // recycling both read it.
        rowView.setTag(holder);
        // For string headers rowContainer is null, so only template views reach the controller
        // check.
        if(holder.rowContainer != null && holder.rowContainer.isControllerExists) {
            TemplateUtil.reInitControllerEvents(holder.rowContainer, holder.rowContainer.controller);
        }
        // Headers carry no row meta info, so they end here.
        if (!(node.rowInfo instanceof AdapterRowInfo)) {
            return rowView;
        }
        CheckableImage rowCheckable = ((AdapterRowInfo) node.rowInfo).checkableImageRef;
        // Rows are hidden from accessibility only when both the segment and the row enable table
        // structure; other rows with an accessibility config keep what it set above.
        if (mSegUI2Utility.a11yEnableTableStructure && rowCheckable != null && rowCheckable.allyEnableTableStructure)
            rowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        else if (((AdapterRowInfo) node.rowInfo).accessibilityConfig == null)
            rowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        return rowView;
    }

    public ArrayList<LuaWidget> getCloneBoxesForBoxToFlexConvertion(){
        // Always returns null in this class.
        return null;
    }

    /**
     * These four skins are read only when a new row view is created, and they are turned into the
     * drawables cached in its holder.
     */
    public abstract KonySkin getRowSkin();
    public abstract KonySkin getAlternateSkin();
    public abstract KonySkin getRowFocusSkin();
    public abstract KonySkin getOnPressedSkin();
    /**
     * The returned view's tag must be the header's LuaContainer, because getView casts the tag to
     * LuaContainer.
     */
    public abstract View getHeaderTemplateView(AdapterSectionInfo headerNode);
    public abstract View getHeaderTitleView(AdapterSectionInfo headerNode);
    public abstract Drawable getDefaultSelector();
    /**
     * Called on every row click, after the selection visuals have been refreshed, with the
     * header-adjusted itemIndex.
     */
    public abstract void onAdapterItemClicked(int sectionIndex, int rowIndex, int itemIndex, boolean isSelected);
    /**
     * Forgets the remembered node and view, so the next click or mode 1 reset does not act on
     * stale rows.
     */
    public void resetPreviousValues(){
        prevSelectedNode = null;
        selectedView = null;
    }

}
