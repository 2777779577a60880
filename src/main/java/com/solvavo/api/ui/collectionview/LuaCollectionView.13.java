package com.solvavo.api.ui.collectionview;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Lua-facing Collection View widget. Applies attribute changes to the
 * CollectionViewModel and the native KonyCollectionView.
 */
public class LuaCollectionView extends LuaWidget implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents {


    public static String ATTR_COLLVIEW_SKIN;
    public static String ATTR_COLLECTION_ITEM_SKIN;
    public static String ATTR_COLLECTION_ITEM_SELECTED_SKIN;
    public static String ATTR_SEGUI_SECTION_HEADER_SKIN;
    public static String ATTR_SEGUI_SECTION_FOOTER_SKIN;
    public static String ATTR_COLLVIEW_ITEM_TEMPLATE;
    public static String ATTR_SEGUI_SECTION_HEADER_TEMPLATE;
    public static String ATTR_SEGUI_SECTION_FOOTER_TEMPLATE;
    public static String ATTR_SEGUI_RETAIN_SELECTION;
    public static String ATTR_COLLVIEW_DATA;
    public static String ATTR_COLLECTIONVIEW_MIN_LINE_SPACE;
    public static String ATTR_COLLECTIONVIEW_MIN_ITEM_SPACE;
    public static String ATTR_SEGUI_SELECTION_BEHAVIOR;
    public static String ATTR_SEGUI_CONTENT_OFFSET;
    public static String ATTR_SEGUI_WIDGET_DATA_MAP;
    public static String ATTR_COLLVIEW_SELECTED_ITEM_INDEX;
    public static String ATTR_COLLVIEW_SELECTED_ITEM_INDICES;
    public static String ATTR_SEGUI2_SCROLL_EVENTS;
    // PullRefresh - Push Params
    public static String ATTR_COLLECTION_PULL_TO_REFRESH_VIEW;
    public static String ATTR_COLLECTION_RELEASE_TO_PULL_REFRESH_VIEW;
    public static String ATTR_COLLECTION_PUSH_TO_REFRESH_VIEW;
    public static String ATTR_COLLECTION_RELEASE_TO_PUSH_REFRESH_VIEW;
    // Scroll Reaching Params
    public static String ATTR_COLLECTION_REACHING_BEGINNING_OFFSET;
    public static String ATTR_COLLECTION_REACHING_END_OFFSET;


    private static String ATTR_COLLVIEW_ON_ITEM_DISPLAY;
    // scroll parameters
    public static String ATTR_SEGUI2_ON_SCROLL_START;
    public static String ATTR_SEGUI2_ON_SCROLLING;
    public static String ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED;
    public static String ATTR_SEGUI2_ON_SCROLL_END;
    public static String ATTR_SEGUI2_ENABLE_REORDERING;
    public static String ATTR_COLLVIEW_LAYOUT;
    public static String ATTR_COLLECTION_VIEW_CONTENTSIZE;


    private KonyCollectionView collectionView;
    private CollectionViewModel viewModel;
    private CollectionRowAdapter adapter = null;
    private IKonyLayoutManager layoutManager = null;
    private KonyCollectionViewItemDecoration itemDecoration = null;
    private boolean pullToRefreshEnabled = false, pushToRefreshEnabled = false;
    private boolean reachingBeginningEnabled = false, reachingEndEnabled = false;
    public IScrollEventsListener scrollEventsListener;
    public IOnKonyPullPushEventsListener pullPushEventsListener;


    @Override
    public void setWeight(){}

    @Override
    public void setWidth(int leftPadding) {
        // Do nothing
    }

    /**
     * Dispatches one attribute change. Attribute names are compared by reference (==), so callers
     * must pass the interned constants declared above, not equal strings built elsewhere. Branches
     * that return skip super.setTable_internal; the rest fall through.
     */
    @Override
    public void setTable_internal(Object aAttrName, Object aAttrValue) {
        // Attribute updates are ignored while the widget is backed up
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // New data needs the layout manager rebuilt, not only a refresh of visible rows.
        if(ATTR_COLLVIEW_DATA == aAttrName){
            setLayoutManager();
        }else if(ATTR_COLLVIEW_LAYOUT == aAttrName){
            // The value is converted to a Double, and its int value is the layout code. The
            // manager is rebuilt only when that code changes, but refreshLayoutState runs in
            // either case.
            Object layoutValue = CommonUtil.getConvertedParamValue(aAttrValue, 1);
            if(layoutValue != null){
                if((viewModel.layout) != ((Double) layoutValue).intValue()){
                    viewModel.layout = ((Double) layoutValue).intValue();
                    setLayoutManager();
                }
                refreshLayoutState();
            }
        }else if(ATTR_COLLVIEW_ITEM_TEMPLATE == aAttrName || ATTR_SEGUI_SECTION_HEADER_TEMPLATE == aAttrName
                || ATTR_SEGUI_SECTION_FOOTER_TEMPLATE == aAttrName){
            setLayoutManager();
        }else if (ATTR_COLLVIEW_SELECTED_ITEM_INDEX == aAttrName
                || ATTR_COLLVIEW_SELECTED_ITEM_INDICES == aAttrName) {
            KonyApplication.getKonyLoggerInstance().log(0,
                    "LuaCollectionView",
                    "Setting SEGUI SELECTED INDEX as : " + aAttrValue);
            notifyItemSelectionChange(aAttrValue);
        }else if(ATTR_COLLVIEW_SKIN == aAttrName){
            // An unknown skin name or a nil value clears the skin, so the view never keeps a stale
            // skin.
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(aAttrValue);
                if(null!=skin) {
                    collectionView.setOffFocusSkin(skin);
                    return;
                }
            }
            collectionView.setOffFocusSkin(null);
        }else if (ATTR_COLLECTION_ITEM_SKIN == aAttrName) {
            // A nil value leaves the old row skin in place, unlike the container skin. The adapter
            // rebuilds its skin drawables from the model only when it already exists. Rows are
            // refreshed in either case.
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(aAttrValue);
                viewModel.mRowSkin = skin;
                if(adapter != null){
                    adapter.createRowSkinDrawable();
                }
            }
            refreshRowState();
        }else if (ATTR_COLLECTION_ITEM_SELECTED_SKIN == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(aAttrValue);
                viewModel.mRowFocusSkin = skin;
                if(adapter != null){
                    adapter.createRowSkinDrawable();
                }
            }
            refreshRowState();
        }else if (ATTR_SEGUI_SECTION_HEADER_SKIN == aAttrName) {
            // An unresolved or nil skin clears the header skin. The model is updated before the
            // refresh so the redrawn rows pick it up.
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(aAttrValue);
                if(null!=skin) {
                    viewModel.mSectionheaderskin = skin;
                    refreshRowState();
                    return;
                }

            }
            viewModel.mSectionheaderskin = null;
            refreshRowState();
        }else if (ATTR_SEGUI_SECTION_FOOTER_SKIN == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                KonySkin skin = Themes.getKonySkin(aAttrValue);
                if(null!=skin) {
                    viewModel.mSectionFooterskin = skin;
                    refreshRowState();
                    return;
                }

            }
            viewModel.mSectionFooterskin = null;
            refreshRowState();
        }else if (ATTR_COLLECTION_PULL_TO_REFRESH_VIEW == aAttrName) {
            // These pull and push views skip the base handler. A nil value is ignored instead of
            // clearing the view.
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                setPullRefreshView(aAttrValue);
            }
            return;
        }else if (ATTR_COLLECTION_RELEASE_TO_PULL_REFRESH_VIEW == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                setPullTemplate(aAttrValue);
            }
            return;
        }else if (ATTR_COLLECTION_PUSH_TO_REFRESH_VIEW == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                setPushRefreshView(aAttrValue);
            }
            return;
        }else if (ATTR_COLLECTION_RELEASE_TO_PUSH_REFRESH_VIEW == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                setPushTemplate(aAttrValue);
            }
            return;
        }else if (ATTR_COLLECTION_REACHING_BEGINNING_OFFSET == aAttrName) {
            setReachBeginningOffset(aAttrValue);
            return;
        }else if (ATTR_COLLECTION_REACHING_END_OFFSET == aAttrName) {
            setReachEndOffset(aAttrValue);
            return;
        }else if(aAttrName == ATTR_WIDGET_ISVISIBLE && aAttrValue != LuaNil.nil){
            boolean isVisible = ((Boolean) aAttrValue).booleanValue();
            collectionView.setWidgetVisibility(getRetainSpaceVisibility(isVisible));
            return;
        }else if (ATTR_SEGUI_RETAIN_SELECTION == aAttrName && aAttrValue != LuaNil.nil) {
            refreshRowState();
            return;
        }else if (ATTR_SEGUI_SELECTION_BEHAVIOR == aAttrName) {
            if(null == aAttrValue || aAttrValue == LuaNil.nil)
                return;
            // The refresh is skipped when the selection behaviour in the model equals its previous
            // value, because the rows would not change.
            if(viewModel.mSelectionBehaviour == viewModel.mPrevSelectionBehaviour){
                return;
            }
            refreshRowState();
        }else if (ATTR_COLLECTIONVIEW_MIN_LINE_SPACE == aAttrName) {
            if(null == aAttrValue || aAttrValue == LuaNil.nil)
                return;
            // A converted value of null or a missing decoration (no layout yet) drops the spacing
            // change quietly.
            aAttrValue = CommonUtil.getConvertedParamValue(aAttrValue, 2);
            if(null == itemDecoration || aAttrValue == null)
                return;
            itemDecoration.setLineSpace((String)aAttrValue);
            refreshRowState();
        }else if (ATTR_COLLECTIONVIEW_MIN_ITEM_SPACE == aAttrName) {
            if(null == aAttrValue || aAttrValue == LuaNil.nil)
                return;
            aAttrValue = CommonUtil.getConvertedParamValue(aAttrValue, 2);
            if(null == itemDecoration || aAttrValue == null)
                return;
            itemDecoration.setItemSpace((String)aAttrValue);
            refreshRowState();
        }else if (ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE == aAttrName) {
            // Height reference and height percent both call setContainerHeight at once, so setting
            // either one alone takes effect right away.
            Object allowedValue = CommonUtil.getConvertedParamValue(aAttrValue, 1);
            if(allowedValue==null || allowedValue == LuaNil.nil)
                return;
            this.heightReference = ((Double) allowedValue).intValue();
            setContainerHeight();
            return;
        }else if (ATTR_WIDGET_CONTAINER_HEIGHT == aAttrName) {
            Object allowedValue = CommonUtil.getConvertedParamValue(aAttrValue, 1);
            if(allowedValue==null || allowedValue == LuaNil.nil)
                return;
            this.heightPercent = ((Double) allowedValue).floatValue();
            setContainerHeight();
            return;
        }else if (aAttrName == ATTR_SEGUI_WIDGET_DATA_MAP){
            refreshRowState();
            return;
        }else if (ATTR_COLLVIEW_ON_ITEM_DISPLAY == aAttrName) {
            if (null != aAttrValue && aAttrValue != LuaNil.nil) {
                setOnItemDisplayListener(aAttrValue);
            }
            return;
        }else if(ATTR_SEGUI2_SCROLL_EVENTS == aAttrName || ATTR_SEGUI2_ON_SCROLL_START == aAttrName
                || ATTR_SEGUI2_ON_SCROLLING == aAttrName || ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED == aAttrName
                || ATTR_SEGUI2_ON_SCROLL_END == aAttrName) {
            if (aAttrName == ATTR_SEGUI2_SCROLL_EVENTS) {
                if(null == aAttrValue || aAttrValue == LuaNil.nil) {
                    return;
                }
                // The table sets both reach flags and pull or push flags. A listener is attached
                // only when its feature is on. Turning a feature off does not detach a listener
                // attached earlier.
                LuaTable scrollEvent = (LuaTable) aAttrValue;
                setScrollOnReachFlags(scrollEvent);
                setScrollListenerFlags(scrollEvent);
                if (reachingBeginningEnabled || reachingEndEnabled) {
                    // layoutManager is not null-checked here. It must already exist, so data or a
                    // layout has to be set first.
                    layoutManager.setScrollEventsListener(scrollEventsListener);
                }
                if(pullToRefreshEnabled || pushToRefreshEnabled) {
                    collectionView.setPullPushEventListener(pullPushEventsListener);
                }
            } else {
                // Each scroll start, scrolling, touch release or end attribute only registers this
                // widget for SegmentScrollEvents. The callback value is not read here.
                collectionView.setScrollEventsListener(this);
            }
            return;
        }else if(ATTR_SEGUI2_ENABLE_REORDERING == aAttrName) {
            // Anything other than a strict boolean turns reordering off.
            aAttrValue = CommonUtil.getStrictBooleanValue(aAttrValue);
            if(null != aAttrValue) {
                setDragDropEnabled((Boolean)aAttrValue);
                return;
            }
            setDragDropEnabled(false);
        }else if(ATTR_SEGUI_CONTENT_OFFSET == aAttrName) {
            if(aAttrValue instanceof LuaTable) {
                setContentOffset((LuaTable)aAttrValue);
            }
            return;
        }else if(ATTR_COLLECTION_VIEW_CONTENTSIZE == aAttrName){
            if(aAttrValue instanceof LuaTable) {
                setContentSize((LuaTable)aAttrValue);
                // The content size is applied now, but the adapter is notified on a later UI pass,
                // and only if the widget has been restored by then. A widget still backed up is
                // not redrawn.
                collectionView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(LuaCollectionView.widgetStateOf(LuaCollectionView.this) == KONY_WIDGET_RESTORE)
                            adapter.notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        else {
            // A width or height change makes recycled views and cached layout info invalid, so
            // both are cleared before the base class applies the new size. layoutManager must be
            // non-null here.
            if (ATTR_WIDGET_WIDTH == aAttrName ||ATTR_WIDGET_HEIGHT == aAttrName) {
                collectionView.getRecycledViewPool().clear();
                layoutManager.clearLayoutInfo();
            }
            super.setTable_internal(aAttrName, aAttrValue);
        }
    }

    @Override
    public void setTouchListener() {
        installTouchListener();
        setupTouchHandlers();
    }

    @Override
    public void setVisibility(boolean isVisible){
        // The native view is changed only in the restored state. The attribute is always stored,
        // so a backed-up widget picks it up later.
        if(widgetState == KONY_WIDGET_RESTORE){
            collectionView.setWidgetVisibility(getRetainSpaceVisibility(isVisible));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));
    }

    @Override
    public String toString() {
        return "CollectionView: " + super.getTable(ATTR_WIDGET_ID);
    }


    /**
     * Moves the single selection. The old node is cleared first, but only when an adapter exists.
     * Then the node at the model's selected section and row is marked. An index of -1 means no row
     * matches, so prevSelectedNode keeps its old reference. For example, with section 1, row 2
     * mapping to raw index 5, node 5 becomes selected and is remembered as prevSelectedNode.
     */
    public void updateNodeSelectionInfo() {
        if (adapter != null && viewModel.prevSelectedNode != null) {
            viewModel.prevSelectedNode.isSelected = false;
            LuaCollectionView.this.refreshSelectedRow();
        }
        int rawIndex = viewModel.getRowIndexAt(viewModel.mSelectedSectionIndex, viewModel.mSelectedRowIndex);
        // refreshSelectedRow runs after each flag change, so the old and new rows each get
        // redrawn.
        if (rawIndex != -1) {
            Node newSelectedNode = viewModel.getNodeAt(rawIndex);
            newSelectedNode.isSelected = true;
            viewModel.prevSelectedNode = newSelectedNode;
            LuaCollectionView.this.refreshSelectedRow();
        }
    }
}
