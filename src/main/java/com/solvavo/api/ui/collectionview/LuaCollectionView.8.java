package com.solvavo.api.ui.collectionview;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.ui.collectionview.model.RowMetaInfo;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.api.util.Themes;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Vector;

public class LuaCollectionView extends LuaWidget implements ISegUIMethods,KonyCollectionView.SegmentScrollEvents{

    /**
     * attribute and event names supported by the collection view
     */
    public static String ATTR_COLLVIEW_SKIN;
    public static String ATTR_COLLECTION_ITEM_SKIN;
    public static String ATTR_COLLECTION_ITEM_SELECTED_SKIN;
    public static String ATTR_SEGUI_SECTION_HEADER_SKIN;
    public static String ATTR_SEGUI_SECTION_FOOTER_SKIN;
    public static String ATTR_COLLECTIONVIEW_MIN_LINE_SPACE;
    public static String ATTR_COLLECTIONVIEW_MIN_ITEM_SPACE;
    public static String ATTR_SEGUI_CONTENT_OFFSET;
    public static String ATTR_COLLVIEW_SELECTED_ITEM_INDEX;
    public static String ATTR_COLLVIEW_SELECTED_ITEM_INDICES;
    public static String ATTR_SEGUI2_SCROLL_EVENTS;
    public static String ATTR_COLLECTION_PULL_TO_REFRESH_VIEW;
    public static String ATTR_COLLECTION_RELEASE_TO_PULL_REFRESH_VIEW;
    public static String ATTR_COLLECTION_PUSH_TO_REFRESH_VIEW;
    public static String ATTR_COLLECTION_RELEASE_TO_PUSH_REFRESH_VIEW;
    public static String ATTR_COLLECTION_REACHING_BEGINNING_OFFSET;
    public static String ATTR_COLLECTION_REACHING_END_OFFSET;

    private static String ATTR_COLLVIEW_ON_ITEM_DISPLAY;
    public static String ATTR_SEGUI2_ON_SCROLL_START;
    public static String ATTR_SEGUI2_ON_SCROLLING;
    public static String ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED;
    public static String ATTR_SEGUI2_ON_SCROLL_END;
    public static String ATTR_SEGUI2_ENABLE_REORDERING;

    public static String ATTR_COLLVIEW_LAYOUT;
  public static String ATTR_COLLECTION_VIEW_CONTENTSIZE;

    private IKonyLayoutManager layoutManager =  null;
    private KonyCollectionViewItemDecoration itemDecoration =null;

    private boolean pullToRefreshEnabled = false;
    private boolean pushToRefreshEnabled = false;
    private boolean reachingBeginningEnabled = false;
    private boolean reachingEndEnabled = false;

    public IScrollEventsListener scrollEventsListener;
    public IOnKonyPullPushEventsListener pullPushEventsListener;

    private KonyCollectionView collectionView;
    private LinkedHashSet<String> sectionKeys;
    /**
     * The Vector holds the data of each section (SectionData)
     */
    private Vector<SectionData> sections;

    private CollectionViewModel viewModel;
    private Object cachedData;

    private KonyFlexLayout headerLayout;
    private KonyFlexLayout footerLayout;
    private KonyFlexLayout pushHeaderView;
    private KonyFlexLayout pushFooterView;

    private LuaFlexLayout headerFlexLayout;
    private LuaFlexLayout footerFlexLayout;
    private ArrayList<LuaWidget> childWidgets;

    private void checkAnimationState(KonyCollectionViewBaseAdapter.ViewHolder vh, Node rNode) {

        // Any cached data, or a call with neither holder nor node, always initialises the row
        // animator without further checks.
        if (cachedData != null || (vh == null && rNode == null)) {
            initRowAnimator();
            return;
        }

        if(null != rNode && null != vh) {
            // Add/delete row animations only force the animator when the holder's clone box is a
            // flex layout; other clone boxes fall through to the visible-animation check.
            boolean flex = ((vh.cloneBox instanceof LuaFlexLayout));
            if(flex)
            {
                boolean flag = rNode.mAddRowAnimation != null || rNode.mDeleteRowAnimation != null;
                if(flag)
                {
                    initRowAnimator();
                    return;
                }

            }

        }

        // Reached with a non-null holder only; a null holder with a non-null node initialises
        // nothing here.
        if ((vh != null) && viewModel.mRowVisibleAnimationObj != null) {
            initRowAnimator();
        }
    }

    private void setPushRefreshView(Object pullViewObj) {
        if (pullViewObj instanceof String) {
            pullViewObj = KonyMVCUtils.getTemplate(pullViewObj);
        }
        if (pullViewObj instanceof LuaFlexLayout) {
            footerFlexLayout = (LuaFlexLayout)pullViewObj;
            pushHeaderView = (KonyFlexLayout)footerFlexLayout.getWidget();
        }

        // Push views are handed to the collection view only once both header and footer are set;
        // this method sets only pushHeaderView, so a missing pushFooterView leaves the call
        // skipped.
        if (pushHeaderView != null && pushFooterView != null) {
            collectionView.setPushViews(pushHeaderView, pushFooterView);
        }
    }

    /** @param rowArraytbl: rows to add; empty rows are skipped
     *  @param rowPosition: position in the section at which the rows are inserted
     *  @param sectionIndex: section index
     *  @param containerObj: section's row container
     *  @return no of records added
     */
    private int addRowsToSection(LuaTable rowArraytbl, int rowPosition, int sectionIndex, LuaTable containerObj) {
        int nodesAddedCount;

        RowInfo record = null;
        Node node = null;
        Object data = null;
        LuaTable accessibilityInfoTbl =null;

        Vector<RowInfo> rowInfoVector = sections.get(sectionIndex).rows;
        int rowCount = rowArraytbl.list.size();
        nodesAddedCount = 0;

        /* inserts the rows starting at rowPosition */
        for (int cntr = 0; cntr < rowCount; cntr++) {
            data = rowArraytbl.list.elementAt(cntr);
            // A row table with no entries adds no node and leaves rowPosition unchanged, so the
            // next row takes its slot and the returned count excludes it.
            if(((LuaTable)data).map.size() == 0) {
                continue;
            }
            LuaContainer template = null;
            node = new Node();
            Hashtable _attrMap = ((LuaTable)data).map;
            template = resolveRowTemplate(_attrMap);
            if(template != null) {
                accessibilityInfoTbl = getAccessibilityConfig(_attrMap, template);
            }
            node.rowViewType = addItemIndex(template, node);
            node.mTemplate = template;
            if(template instanceof LuaFlexLayout) {
                Boolean[] results = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(template);
                node.isDoLayoutRegistered = results[0];
                node.isJSCloneRequired = results[1];
            }
            node.nodeData = (LuaTable) data;
            node.mAccessibilityInfo = accessibilityInfoTbl;
            node.rowMetaInfo = getRowMetaInfo((LuaTable) data);
            configureNode(node, containerObj);
            record = new RowInfo(node);

            // Positions past the end append instead of inserting, so an out-of-range rowPosition
            // never throws; later rows then append in order.
            if (rowPosition < rowInfoVector.size()) {
                rowInfoVector.add(rowPosition, record);
            } else{
                rowInfoVector.add(record);
            }

            rowPosition++;
            nodesAddedCount++;

            if (viewModel.mSelectedSectionIndex == sectionIndex) {
                // rowPosition has already been advanced past the inserted row, so a selected row
                // at or after the new row's slot is shifted down by one to keep pointing at the
                // same record.
                if (viewModel.mSelectedRowIndex >= rowPosition) {
                    viewModel.mSelectedRowIndex++;
                }
            }
        }
        return nodesAddedCount;
    }

    private RowMetaInfo buildRowMetaInfo(Object rowMetaInfoObj) {
        if(!(rowMetaInfoObj instanceof  LuaTable))
            return null;
        LuaTable rowTableObj = (LuaTable)rowMetaInfoObj;
            // The lowercase "metainfo" key wins; "metaInfo" is consulted only when it is absent,
            // and absence of both falls back to the row table's own header template skin.
            Object tmp = rowTableObj.getTable("metainfo");
            if (tmp == LuaNil.nil) {
                tmp = rowTableObj.getTable("metaInfo");
                if (tmp == LuaNil.nil) {
                    tmp = null;
                }
            }
            if(tmp != null) {
                // A metainfo value present but not a table fails the whole call with a LuaError
                // rather than being ignored.
                if(!(tmp instanceof LuaTable))
                    throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
                RowMetaInfo metaInfo = new RowMetaInfo();
                LuaTable metaInfoTbl = (LuaTable)tmp;
                tmp = metaInfoTbl.getTable("skin");
                // An explicit skin in metainfo takes precedence over the header template skin
                // derived from the metainfo table.
                if (tmp != LuaNil.nil) {
                    metaInfo.normalskin = Themes.getKonySkin(tmp);
                } else {
                    metaInfo.normalskin = getHeaderTemplateSkin(metaInfoTbl);
                }
                return metaInfo;
            }
            KonySkin jsonSkin;
            jsonSkin = getHeaderTemplateSkin(rowTableObj);
            RowMetaInfo metaInfo = new RowMetaInfo();
            metaInfo.normalskin = jsonSkin;
            return metaInfo;
    }

    public static int getWidgetState(LuaCollectionView ref) {
        return ref.widgetState;
    }

    private void setHeightFromValue(Object value) {
        /* an unset unit size (NaN bits) means the height grows with the content */
        long unitSize = KonyFlexLayout.UnitSize.makeUnitSize(value);

        // 9221120237041090560L is 0x7FF8000000000000, the bit pattern of Double.NaN, so only an
        // exact match with that value selects autogrow; any other encoded size turns autogrow off.
        if (unitSize == 9221120237041090560L) {
            applyAutogrowMode();
        } else {
            setAutoGrowMode(false);
        }
    }

    private void initFromAttributes() {

        // The view must exist before any setter below, since nearly every attribute is applied
        // directly to it.
        collectionView = new KonyCollectionView(KonyMain.getActContext());

        Object collViewLayoutObj = super.getTable(ATTR_COLLVIEW_LAYOUT);

        // Layout is applied here so the layout manager exists before scroll listeners and offsets
        // use it, and applied again after populateData.
        if (collViewLayoutObj != LuaNil.nil) {
            Object tmpCollViewTypeObj1 = CommonUtil.getConvertedParamValue(collViewLayoutObj, 1);
            if(tmpCollViewTypeObj1 != null) {
                // The converted layout value is assumed to be a Double; another type would throw
                // ClassCastException.
                viewModel.layout = ((Double)tmpCollViewTypeObj1).intValue();
            }
            applyLayout();
        }

        resetContainers();
        // The adapter is only created here when no section keys were registered by
        // resetContainers.
        if(sectionKeys.isEmpty()) {
            initAdapter();
        }
        Object tmpCollectionViewSkinObj = LuaCollectionView.super.getTable(LuaCollectionView.ATTR_COLLVIEW_SKIN);
        if (tmpCollectionViewSkinObj != LuaNil.nil) {
            KonySkin tmpCollectionViewSkin = Themes.getKonySkin(tmpCollectionViewSkinObj);
            if (tmpCollectionViewSkin != null) {
                collectionView.setOffFocusSkin(tmpCollectionViewSkin);
            }
        }

        Object tmpCollectionViewVisibilityObj = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (tmpCollectionViewVisibilityObj != LuaNil.nil) {
            boolean visibility = ((Boolean) tmpCollectionViewVisibilityObj).booleanValue();
            collectionView.setWidgetVisibility(getRetainSpaceVisibility(visibility));
        }
        Object tmpCollectionViewMarginObj = super.getTable(ATTR_WIDGET_MARGIN);
        if (tmpCollectionViewMarginObj != LuaNil.nil) {
            collectionView.setMargins(convertMarginsToPixels(tmpCollectionViewMarginObj, parent));
        }
        Object tmpCollectionViewPaddingObj = super.getTable(ATTR_WIDGET_PADDING);
        if (tmpCollectionViewPaddingObj != LuaNil.nil) {
            collectionView.setPadding(convertPaddingToPixels(tmpCollectionViewPaddingObj, parent));

        }
        Object heightRef = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
        if(heightRef != LuaNil.nil) {
            Object result = CommonUtil.getConvertedParamValue(heightRef, 1);
            if(result != null) {
                heightReference = ((Double)result).intValue();
            }
        }
        Object h = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
        if(h != LuaNil.nil) {
            Object result = CommonUtil.getConvertedParamValue(h, 1);
            if(result != null) {
                heightPercent = ((Double)result).floatValue();
                setContainerHeight();
            }
        }

        applySkinAttribute(ATTR_COLLECTION_ITEM_SKIN);
        applySkinAttribute(ATTR_COLLECTION_ITEM_SELECTED_SKIN);
        applySkinAttribute(ATTR_SEGUI_SECTION_HEADER_SKIN);
        applySkinAttribute(ATTR_SEGUI_SECTION_FOOTER_SKIN);

        Object tmpCollectionViewMinLineSpaceObj = super.getTable(ATTR_COLLECTIONVIEW_MIN_LINE_SPACE);
        if (tmpCollectionViewMinLineSpaceObj != LuaNil.nil) {
            Object minLineSpaceStrValue = CommonUtil.getConvertedParamValue(tmpCollectionViewMinLineSpaceObj, 2);
            // Spacing is silently dropped when no item decoration exists yet, which depends on the
            // layout applied above.
            if(itemDecoration != null && minLineSpaceStrValue != null) {
                itemDecoration.setLineSpace((String)minLineSpaceStrValue);
            }
        }

        Object tmpCollectionViewMinItemSpaceObj = super.getTable(ATTR_COLLECTIONVIEW_MIN_ITEM_SPACE);
        if (tmpCollectionViewMinItemSpaceObj != LuaNil.nil) {
            Object minItemSpaceStrValue = CommonUtil.getConvertedParamValue(tmpCollectionViewMinItemSpaceObj, 2);
            if( itemDecoration != null  && minItemSpaceStrValue != null) {
                itemDecoration.setItemSpace((String)minItemSpaceStrValue);
            }

        }

        Object tmpCollectionViewPullTemplateObj = super.getTable(ATTR_COLLECTION_PULL_TO_REFRESH_VIEW);
        if (tmpCollectionViewPullTemplateObj != LuaNil.nil) {
            setPullRefreshView(tmpCollectionViewPullTemplateObj);
        }
        Object releaseToPullRefreshObj = super.getTable(ATTR_COLLECTION_RELEASE_TO_PULL_REFRESH_VIEW);
        if(releaseToPullRefreshObj != LuaNil.nil) {
            setPullTemplate(releaseToPullRefreshObj);
        }

        Object tmpCollectionViewPushTemplateObj = super.getTable(ATTR_COLLECTION_PUSH_TO_REFRESH_VIEW);
        if (tmpCollectionViewPushTemplateObj != LuaNil.nil) {
            setPushRefreshView(tmpCollectionViewPushTemplateObj);
        }

        Object releaseToPushRefreshObj = super.getTable(ATTR_COLLECTION_RELEASE_TO_PUSH_REFRESH_VIEW);
        if(releaseToPushRefreshObj != LuaNil.nil) {
            setPushTemplate(releaseToPushRefreshObj);
        }

        Object scrollEventsObj = super.getTable(ATTR_SEGUI2_SCROLL_EVENTS);
        if(scrollEventsObj != LuaNil.nil) {
            setScrollOnReachFlags((LuaTable) scrollEventsObj);
            setScrollListenerFlags((LuaTable) scrollEventsObj);
            // The reach listener goes to the layout manager, so reaching-beginning/end flags
            // require a layout to have been set.
            if(reachingBeginningEnabled || reachingEndEnabled) {
                layoutManager.setScrollEventsListener(scrollEventsListener);
            }
            if(pullToRefreshEnabled || pushToRefreshEnabled) {
                collectionView.setPullPushEventListener(pullPushEventsListener);
            }
        }

        Object tmpItemDisplayEventObj = super.getTable(ATTR_COLLVIEW_ON_ITEM_DISPLAY);
        if (tmpItemDisplayEventObj != LuaNil.nil) {
            setOnItemDisplayListener(tmpItemDisplayEventObj);
        }
        // The widget registers itself as the scroll listener if any one of the four scroll
        // callbacks is set.
        if(super.getTable(ATTR_SEGUI2_ON_SCROLL_START) != LuaNil.nil ||
                super.getTable(ATTR_SEGUI2_ON_SCROLLING) != LuaNil.nil ||
                super.getTable(ATTR_SEGUI2_ON_SCROLL_TOUCH_RELEASED) != LuaNil.nil ||
                super.getTable(ATTR_SEGUI2_ON_SCROLL_END) != LuaNil.nil) {

            collectionView.setScrollEventsListener(this);
        }
       Object reorderingEnabledObj = super.getTable(ATTR_SEGUI2_ENABLE_REORDERING);
        if( reorderingEnabledObj != LuaNil.nil) {
            Object tmp = CommonUtil.getStrictBooleanValue(reorderingEnabledObj);
            setDragDropEnabled(tmp != null ? ((Boolean)tmp).booleanValue() : false);
        }

        // The state is marked restored before data population so that following setters see the
        // widget as initialised.
        widgetState = KONY_WIDGET_RESTORE;

        Object beginningOffsetObj = super.getTable(ATTR_COLLECTION_REACHING_BEGINNING_OFFSET);
       if(beginningOffsetObj != LuaNil.nil) {
            setReachBeginningOffset(beginningOffsetObj);
        }
        Object endOffsetObj = super.getTable(ATTR_COLLECTION_REACHING_END_OFFSET);
        if(endOffsetObj != LuaNil.nil) {
            setReachEndOffset(endOffsetObj);
        }
        // Data must be populated before the selected index, content offset and indices are
        // applied, otherwise they would refer to rows not yet present.
        populateData();

        applyLayout();

        Object selectedRowIndexObj = super.getTable(ATTR_COLLVIEW_SELECTED_ITEM_INDEX);
        if(selectedRowIndexObj != LuaNil.nil) {
            setSelectedItemIndex(selectedRowIndexObj, ATTR_COLLVIEW_SELECTED_ITEM_INDEX);
        }

        Object contentOffsetObj = super.getTable(ATTR_SEGUI_CONTENT_OFFSET);
        if(contentOffsetObj != LuaNil.nil) {
            setContentOffset((LuaTable)contentOffsetObj);
        }

      Object contentSizeObj = super.getTable(ATTR_COLLECTION_VIEW_CONTENTSIZE);
      if(contentSizeObj != LuaNil.nil) {
        setContentSize((LuaTable)contentSizeObj);
      }

        Object selectedRowIndicesObj = super.getTable(ATTR_COLLVIEW_SELECTED_ITEM_INDICES);
        if(selectedRowIndicesObj != LuaNil.nil) {
            setSelectedItemIndices((selectedRowIndicesObj != LuaNil.nil) ? (LuaTable)selectedRowIndicesObj : null,ATTR_COLLVIEW_SELECTED_ITEM_INDICES );
        }

        applyViewConfiguration();
        setWidgetEvents();

        // Without an explicit height the widget always grows with its content.
        Object segUIHeightObj = super.getTable(ATTR_WIDGET_HEIGHT);
        if(segUIHeightObj != LuaNil.nil) {
            setHeightFromValue(segUIHeightObj);
        }
        else {
            applyAutogrowMode();
        }

        if(KonyMain.enableViewID)
            setWidgetID(collectionView.getViewObject());
    }

    private void moveChildrenToParentScope( int numOfDeletedItems) {
        if (childWidgets != null && !childWidgets.isEmpty()) {
            // Children before numOfDeletedItems are skipped; only the remaining ones move to the
            // parent scope. The value must not exceed childWidgets.size(), or subList throws.
            ArrayList<LuaWidget> tmp = new ArrayList<LuaWidget>(childWidgets.subList(numOfDeletedItems, childWidgets.size()));
            CommonUtil.addToParentScope(this, tmp);
        }
    }

    private View findVisibleChildView(int fromIndex, int toIndex) {
        View child = null;
        int viewportStart, viewportEnd, childStart, childEnd;
        OrientationHelper mOrientationHelper;
        RecyclerView.LayoutManager layoutManager = this.layoutManager;
        // Vertical versus horizontal measurement follows the layout manager's scroll direction, so
        // the same search works for both layouts.
        if (layoutManager.canScrollVertically()) {
            mOrientationHelper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            mOrientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        viewportStart = mOrientationHelper.getStartAfterPadding();
        viewportEnd = mOrientationHelper.getEndAfterPadding();

        // The loop walks from fromIndex toward toIndex, exclusive of toIndex, in either direction;
        // equal indices return null at once.
        int next = toIndex > fromIndex ? 1 : -1;
        for (int i = fromIndex; i != toIndex; i += next) {
            child = layoutManager.getChildAt(i);
            childStart = mOrientationHelper.getDecoratedStart(child);
            childEnd = mOrientationHelper.getDecoratedEnd(child);
            int lineSpacing = itemDecoration.getLineSpace();
            // Line spacing is subtracted from the child's end so a child whose only visible part
            // is the trailing gap does not count. For example, with viewportStart 100, childEnd
            // 108 and spacing 10, the child is treated as not visible.
            if (childStart < viewportEnd && childEnd - lineSpacing > viewportStart) {
                return child;
            }

        }
        return null;
    }

    private void applySectionHeaderStyle(TextView tv) {
        if (viewModel.mSectionheaderskin != null) {
            viewModel.mSectionheaderskin.applySkin(tv);
        } else {
            // With no header skin, defaults are a 10-unit size converted to screen pixels, bold
            // sans-serif, and white text.
            tv.setTextSize(KonySkin.getScreenPixels(10));//default font size 10
            tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            tv.setTextColor(Color.WHITE);
        }
    }

    private void setPullRefreshView(Object pullViewObj) {
        if (pullViewObj instanceof String) {
            pullViewObj = KonyMVCUtils.getTemplate(pullViewObj);
        }
        if (pullViewObj instanceof LuaFlexLayout) {
            headerFlexLayout = (LuaFlexLayout)pullViewObj;
            headerLayout = (KonyFlexLayout)headerFlexLayout.getWidget();
        }

        // Same pairing rule as for push views: nothing reaches the collection view until both
        // headerLayout and footerLayout are non-null.
        if (headerLayout != null && footerLayout != null) {
            collectionView.setPullViews(headerLayout, footerLayout);
        }
    }

    private void addSections(Vector sectionsTbl, LuaTable containerObj) {
        // Sectioned data goes through addSectionedRows with -1 as its position argument; flat data
        // is treated as sections by addFlatSections.
        if (viewModel.mIsDataWithSections) {
            addSectionedRows(sectionsTbl, -1, containerObj);
        } else {
            addFlatSections(sectionsTbl, containerObj);
        }
        // Child widgets are attached after the rows exist, whichever path added them.
        addChildWidgetsToParent();
    }
}
