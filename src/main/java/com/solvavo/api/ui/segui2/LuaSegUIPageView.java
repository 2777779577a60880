/*
 * Shows a segment's rows as swipeable pages, one data row per page, on a KonySegUIPageView pager.
 * When the widget is created, LuaSegUIPageView reads the page-indicator, swipe, content-offset and
 * table-structure properties, and setTable_internal applies later changes to them. setSegUIAdapter
 * attaches an inner PageViewAdapter, which clones the row template for each page and wraps it in a
 * Kony2DScrollView. Pages the pager destroys are kept per node in recycledViews so they can be
 * reused. The shared pendingRefresh flag stops recycling and forces every page to be rebuilt until
 * the pager's next finishUpdate. PageSelectionListener passes each swipe to the Lua handler as a
 * message.
 */
package com.solvavo.api.ui.segui2;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Kony2DScrollView;
import com.solvavo.api.ui.KonyImage2;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import xorkeys.CheckableImage;

public class LuaSegUIPageView extends LuaAdapterSegUI {

    /**
     * Null until the first setSegUIAdapter call and again after cleanup, so callers check for null
     * before using it.
     */
    private PageViewAdapter adapter;
    private KonySegUIPageView pageView;
    /**
     * While true, destroyItem drops pages instead of recycling them and getItemPosition reports
     * every page as changed; finishUpdate resets it to false.
     */
    private boolean pendingRefresh;
    /**
     * Holds the Lua swipe callback; it is set to null when the property is set to nil, and the
     * page listener is removed at the same time.
     */
    private Object onSwipeCallback;
    /**
     * Read when pages are built: only with this flag set can a row's own table-structure flag hide
     * the page root from accessibility.
     */
    private boolean a11yTableStructure = false;

    public LuaSegUIPageView(LuaTable rowHeightsTable, LuaTable skeletonsTable,
            LuaTable callbacks, long parentScopeId) {
        super(rowHeightsTable, skeletonsTable, callbacks, parentScopeId);
    }

    public LuaSegUIPageView(LuaTable callbacks, long parentScopeId) {
        super(callbacks, parentScopeId);
    }

    /** A copy built from this segment's properties, as its table constructor builds one (pages from data). */
    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaSegUIPageView(this, 0));
    }


    /**
     * Turns the x part of the offset into a page index: x is resolved to screen pixels against the
     * pager's width, and the int result is divided by that width. For example, with a width of
     * 1080 px and x resolving to 2500 px, 2500 / 1080 = 2, so page 2 is shown. The y part is
     * ignored.
     */
    private void setContentOffset(LuaTable contentOffsetTable) {
        // While the widget is in the backup state, its pager view is not touched.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        long x = KonyFlexLayout.UnitSize.makeUnitSize(contentOffsetTable.getTable("x"));

        int pageViewWidhth = pageView.getMeasuredWidth();
        // Before layout the width is zero and the offset is not applied.
        if (pageViewWidhth == 0) {
            return;
        }
        // The cast applies to the pixel size before the division, so the page index is truncated:
        // any offset within one page width maps to that page.
        int scrollPosition = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(x, KonyFlexLayout.UnitSize.DIP, pageViewWidhth)/pageViewWidhth;


        // A negative index or one past the last page is not applied.
        if (scrollPosition < 0 || (adapter != null && scrollPosition >= adapter.getCount())) {
            return;
        }
        pageView.scrollToPosition(scrollPosition);
    }

    /**
     * Reports the offset from the active page rather than from the last value set: x is the page
     * index times the pager width, converted to dp; y is always 0; and the raw index goes under
     * rowPosition. For example, page 3 with a width of 1080 px gives pxToDp(3240). Returns null in
     * the backup state, and getTable then falls back to the stored property.
     */
    private LuaTable computeContentOffset() {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }
        int rowPosition = pageView.getActivePageIndex();
        int contentOffset = 0;
        // An index of zero or below leaves x at 0.
        if (rowPosition > 0) {
            contentOffset = rowPosition * pageView.getMeasuredWidth();
        }
        LuaTable offset = new LuaTable(2, 0);
        offset.setTable("x", CommonUtil.pxToDp(contentOffset));
        offset.setTable("y",CommonUtil.pxToDp(0));
        offset.setTable("rowPosition", rowPosition);
        return offset;
    }

    @Override
    public void createKonyWidget() {
        pageView = new KonySegUIPageView(KonyMain.getActContext(), isScreenLevel);
        setSegUIWidget(pageView);
        pageView.setSegUI2DataUtililty(mSegUI2AdapterUtil);

        // The dot images are read only when indicators are enabled at creation. If they are
        // enabled later through setTable_internal, the images are applied only when their own
        // properties are set.
        Object needPageIndicatorObj = super.getTable(ATTR_SEGUI_NEED_PAGE_INDICATOR);
        if (needPageIndicatorObj != LuaNil.nil) {
            boolean needPageIndicator = (Boolean) needPageIndicatorObj;
            pageView.setPageIndicators(needPageIndicator);
            if (needPageIndicator) {
                Object onFocusImageObj = super.getTable(ATTR_SEGUI_PAGE_ON_DOT_IMAGE);
                if (onFocusImageObj != LuaNil.nil) {
                    pageView.setOnFocusPageIndicator(onFocusImageObj);
                }
                Object offFocusImageObj = super.getTable(ATTR_SEGUI_PAGE_OFF_DOT_IMAGE);
                if (offFocusImageObj != LuaNil.nil) {
                    pageView.setOffFocusPageIndicator(offFocusImageObj);
                }
            }
        }
        // Defaults to false both when the property is absent and when its value cannot be
        // converted.
        Object enableCloneController = super
        .getTable("enableCloneControllerForRowTemplates");
        if (enableCloneController != LuaNil.nil) {
             mSegUI2AdapterUtil.enableCloneControllerForRowTemplates = (Boolean) CommonUtil.
                     getConvertedParamValueOrDefaultValue(enableCloneController, 0, false);
        } else {
        	mSegUI2AdapterUtil.enableCloneControllerForRowTemplates = false;
        }


        // The page listener is installed only when a swipe callback exists, so swipes cost nothing
        // otherwise.
        Object onSwipeCallbackObject = super.getTable(ATTR_SEGUI_ON_SWIPE);
        if (onSwipeCallbackObject != LuaNil.nil) {
            onSwipeCallback = onSwipeCallbackObject;
            pageView.setOnPageSelectionListener(new PageSelectionListener());
        }

        Object contentOffsetTable = super.getTable(ATTR_SEGUI_CONTENT_OFFSET);
        if(contentOffsetTable != LuaNil.nil && contentOffsetTable instanceof LuaTable) {
            setContentOffset((LuaTable) contentOffsetTable);
        }

        // A non-nil value is cast straight to Boolean.
        Object a11yTableStructureObj = super.getTable(ATTR_A11Y_ENABLE_TABLE_STRUCTURE);
        if(a11yTableStructureObj != LuaNil.nil) {
            a11yTableStructure = (Boolean)a11yTableStructureObj;
        }
        super.createKonyWidget();
    }

    public PageViewAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Object getTable(final Object key) {
        final String $key = ((String) key).intern();
        LuaTable offset = null;
        if($key == ATTR_SEGUI_CONTENT_OFFSET_MEASURED) {
            offset = computeContentOffset();
        }
        if(offset == null) {
            return super.getTable($key);
        } else {
           return offset;
        }
    }

    @Override
    public void setTable_internal(final Object key, final Object value) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // Page backgrounds are built only when a page is first created, so a skin change discards
        // the recycled pages to make new ones pick up the new skins.
        if (key == ATTR_SEGUI_ROW_SKIN || key == ATTR_SEGUI_ROW_FOCUS_SKIN || key == ATTR_SEGUI_ALTERNATE_ROW_SKIN || key == ATTR_SEGUI_PRESSED_SKIN) {
            if (adapter != null) {
                adapter.clearRecycledViews();
            }
        } else if (key == ATTR_SEGUI_NEED_PAGE_INDICATOR && value != LuaNil.nil) {
            pageView.setPageIndicators((Boolean) value);
        } else if (key == ATTR_SEGUI_PAGE_ON_DOT_IMAGE) {
            // A nil image is passed as null to remove the dot image.
            pageView.setOnFocusPageIndicator(value != LuaNil.nil ? value : null);
        } else if (key == ATTR_SEGUI_PAGE_OFF_DOT_IMAGE) {
            pageView.setOffFocusPageIndicator(value != LuaNil.nil ? value : null);
        } else if (key == ATTR_SEGUI_ON_SWIPE) {
            if (value != LuaNil.nil) {
                onSwipeCallback = value;
                pageView.setOnPageSelectionListener(new PageSelectionListener());
            } else {
                onSwipeCallback = null;
                pageView.setOnPageSelectionListener(null);
            }
        } else if (key == ATTR_SEGUI_SELECTED_INDICES || key == ATTR_SEGUI_SELECTED_ROW_INDICES
                || key == ATTR_SEGUI_SELECTED_INDEX || key == ATTR_SEGUI_SELECTED_ROW_INDEX) {
            // In selection modes 1 and 2, a selection change also sets pendingRefresh so every
            // page is rebuilt and its check image redrawn. In other modes, the adapter is only
            // notified.
            if (mode == 2 || mode == 1) {
                pendingRefresh = true;
             }
            refreshAdapter();
        } else if (key == ATTR_SEGUI_CONTENT_OFFSET) {
            if(value != null && value != LuaNil.nil && value instanceof LuaTable) {
                setContentOffset((LuaTable)value);
            }
        } else {
            // Every key not handled above reaches this branch. Only a non-nil table-structure
            // value is cast to Boolean, so it must be a Boolean.
            if(key == ATTR_A11Y_ENABLE_TABLE_STRUCTURE && value != LuaNil.nil) {
                a11yTableStructure = (Boolean)value;
            }
        }
        super.setTable_internal(key, value);
    }

    @Override
    public void setSegUIAdapter() {
        if (adapter == null) {
            adapter = new PageViewAdapter();
            pageView.setAdapter(adapter);
        } else {
            adapter.clearRecycledViews();
        }
        pageView.setNoOfPages(adapter.getCount());
        pendingRefresh = true;
        refreshAdapter();
    }

    @Override
    public View getViewForAutomation() {
        return pageView;
    }

    @Override
    public int removeRowsInRange(Object[] args) {
        return 0;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        adapter = null;
        if (pageView != null) {
            pageView.removeAll();
            pageView = null;
        }
    }

    @Override
    public void cleanupRows() {
        if (adapter != null) {
            adapter.clearRecycledViews();
        }
    }

    @Override
    public void setWidth(int width) {
        // NOP

    }

    @Override
    public void setHeight(int height) {
        // NOP

    }
    @Override
    public LuaTable getFirstVisibleRow() {
        return null;
    }
    @Override
    public LuaTable getLastVisibleRow() {
        return null;
    }
    @Override
    public ArrayList<LuaWidget> getCloneBoxesForBoxToFlexConvertion() {
        return null;
    }

    /**
     * Get the row of the passed section and rowIndex
     * @param sectionIndex the section number
     * @param rowIndex the row number
     * @return LuaTable
     */
    @Override
    public LuaTable getRowByIndex(final int sectionIndex, final int rowIndex) {
      if(pageView != null) {
          // -1 means the section and row pair has no page.
          int pageIndex = pageView.getAbsoluteRowIndex(sectionIndex, rowIndex);
           if(pageIndex == -1) {
               return null;
           }
           // A row is returned only when it is the current page; for any other page the result is
           // null.
           int activePage = pageView.seguiViewPager.getCurrentItem();
           if (activePage != pageIndex) {
               return null;
           }
           // The pager holds only the pages near the current one, so the page is found by the
           // index its holder carries, not by its place among the container's children.
           ViewGroup pageContainer = null;
           ViewGroup container = getAdapter().getContainer();
           for (int i = 0; container != null && i < container.getChildCount(); i++) {
               // Each pager child is a Kony2DScrollView whose first child is the template view
               // carrying the ViewHolder tag. The loop does not stop early, so the last match
               // wins.
               ViewGroup child = (ViewGroup) container.getChildAt(i);
               Object tag = child.getChildAt(0).getTag();
               if (tag instanceof PageViewAdapter.ViewHolder && ((PageViewAdapter.ViewHolder) tag).itemIndex == pageIndex) {
                   pageContainer = child;
               }
           }
           if(pageContainer != null) {
               PageViewAdapter.ViewHolder viewHolder = (PageViewAdapter.ViewHolder) pageContainer.getChildAt(0).getTag();
               if (viewHolder != null) {
                   return viewHolder.rowContainer;
               }
            }
      }
      return null;
    }
    
    @Override
    public int getRowInViewPort() {
        int rowInViewPortIndex = -1;

        if (this.widgetState == KONY_WIDGET_RESTORE) {
            rowInViewPortIndex = pageView.getActivePageIndex();
        }
        return rowInViewPortIndex;
    }

    @Override
    public void setRowInViewPort(int rowIndex) {
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        pageView.setActivePageIndex(rowIndex);
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setData(LuaTable args, Object data) {
        setData(args);
    }

    @Override
    public void setDataAt(LuaTable args, int rowIndex, int sectionIndex, Object data) {
        setDataAt(args, rowIndex, sectionIndex);
    }

    @Override
    public void addAll(LuaTable args, Object data) {
        addAll(args);
    }

    @Override
    public void addSectionAt(LuaTable args, int sectionIndex, Object code) {
        addSectionAt(args, sectionIndex, true);
    }

    @Override
    public void addDataAt(LuaTable args, int rowIndex, int section, Object code) {
        addDataAt(args, rowIndex, section, true);
    }

    @Override
    public void addSegmentHeaders(Vector<LuaContainer> headerContainerList) {

    }

    @Override
    public void addSegmentFooters(Vector<LuaContainer> footerContainerList) {

    }

    @Override
    public void animateRows(Object[] args) {
        // NOP
    }

    @Override
    public void onRowDisplay(Object[] args) {
        // NOP
    }

    @Override
    public void setAnimations(Object[] args) {
        // NOP
    }

    /**
     * The pager adapter: instantiateItem builds or reuses the page for a position, destroyItem
     * detaches it and may pool it, and getItemPosition decides whether a page survives a data
     * change.
     */
    public class PageViewAdapter extends KonySegUIPageView.SegUIPagerAdapter implements View.OnClickListener {
        /**
         * The pager view group passed to the latest instantiateItem. It stays null until the first
         * page is built, and getRowByIndex and clearRecycledViews scan its children.
         */
        public ViewGroup container;
        /**
         * Maps an AdapterNode to its detached Kony2DScrollView page, so the same node gets the
         * same view back.
         */
        private HashMap recycledViews = new HashMap();
        private SegUI2AdapterUtility adapterUtil = mSegUI2AdapterUtil;

        /**
         * Attached as the tag of the template view inside each page wrapper, not of the wrapper
         * itself. instantiateItem refreshes its section, row and item indices on every bind.
         */
        public class ViewHolder extends SegUIItemHolder {
            public LuaContainer rowContainer;
            /*These state list objects are used for selection.
             * These drawables will be applied to views when view is recycled.*/
            public StateListDrawable normalBackground;
            public StateListDrawable alternateBackground;

            public LuaContainer getCloneBox() {
                return rowContainer;
            }
        }

        public PageViewAdapter() {
            // This is a qualified superclass constructor call, because SegUIPagerAdapter is an inner
            // class of KonySegUIPageView.
            LuaSegUIPageView.this.pageView.super();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (!pendingRefresh) {
                AdapterNode nodeInfo = getNodeAt(position);
                if (nodeInfo != null) {
                    recycledViews.put(nodeInfo, object);
                }
            }
            container.removeView((View) object);
        }

        @Override
        public int getCount() {

            if (null == mNodeList) {
                return 0;
            }

            return bIsSegUIHasSections ? mNodeList.size() - mSectionInfoList.size() : mNodeList
                    .size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            this.container = container;

            AdapterNode nodeInfo = getNodeAt(position);
            AdapterRowInfo rowNode = (AdapterRowInfo) nodeInfo.rowInfo;

            Hashtable row = rowNode.rowData.map;
            CheckableImage checkable = rowNode.checkableImageRef;
            Kony2DScrollView containerView = (Kony2DScrollView) recycledViews.remove(nodeInfo);
            StateListDrawable normalBackground = null;
            StateListDrawable alternateBackground = null;
            View view = null;
            ViewHolder viewHolder = null;
            if (containerView == null) {
                // view not found, created it new from template.
            	
            	/*
                 * A template that has a controller but no template parent gets
                 * this segment as its template parent.
                 */
                if(rowNode.templateBox != null && rowNode.templateBox.getTable("_konyControllerName") != LuaNil.nil) {
                	// Gives a controller-backed template without a template parent this segment as
                	// its parent before it is cloned.
                	if(rowNode.templateBox.getTemplateParent() == null) {
                		rowNode.templateBox.setTemplateParent(LuaSegUIPageView.this);
                	}
                }
                
                LuaContainer rowContainer = (LuaContainer) rowNode.templateBox.createClone(LuaSegUIPageView.this, adapterUtil.enableCloneControllerForRowTemplates);
                // For flex clones, the layout and touch registration flags are computed only while
                // the clone's hasTemplateTouch_Dolayout_Registered is null; otherwise the node
                // keeps the flags it already has. A JS clone is created only when a touch callback
                // is registered.
                if (rowContainer instanceof LuaFlexLayout) {
                    if (rowContainer.hasTemplateTouch_Dolayout_Registered == null) {
                        Boolean[] result = TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(rowContainer);
                        nodeInfo.doLayoutRegistered = result[0];
                        nodeInfo.touchCallbackRegistered = result[1];
                    }
                    if (nodeInfo.touchCallbackRegistered) {
                        TemplateUtil.createJSClone(rowContainer, LuaSegUIPageView.this);
                    }
                }
                rowContainer.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,
                        rowNode.accessibilityConfig);
                setWidgetData(rowContainer, row, rowNode.templateBox);
                view = rowContainer.getWidget();
                view.setOnClickListener(this);
                // The checkable accessibility delegate is attached only in selection modes 1 and
                // 2.
                if (mode == 1 || mode == 2) {
                    ViewCompat.setAccessibilityDelegate(view,
                            accessibilityDelegate);
                }
                // The page root goes into a scroll view with ViewPager.LayoutParams, because the
                // wrapper, not the template view, is what gets added to the pager.
                containerView = new Kony2DScrollView(KonyMain.getActContext());
                containerView.setScrollContainer(true);
                containerView.setScrollDirection(2);
                containerView.setLayoutParams(new ViewPager.LayoutParams());
                containerView.addView(view);
                container.addView(containerView);

                viewHolder = new ViewHolder();
                viewHolder.rowContainer = rowContainer;
                view.setTag(viewHolder);

                // A row's own normal skin from its checkable info takes precedence over the
                // segment's row skin.
                KonySkin rowSkin = null;
                if (checkable != null && checkable.normalskin != null) {
                    rowSkin = checkable.normalskin;
                } else {
                    rowSkin = pageView.getRowSkin();
                }
                KonySkin alternateRowSkin = pageView.getAlternateRowSkin();
                KonySkin focusSkin = pageView.getRowFocusSkin();
                KonySkin pressedSkin = pageView.getRowPressedSkin();
                Drawable normalBg = rowSkin != null ? rowSkin.generateCustomDrawable() : null;
                Drawable alternateBg = alternateRowSkin != null ? alternateRowSkin
                        .generateCustomDrawable() : null;
                Drawable focusBg = focusSkin != null ? focusSkin.generateCustomDrawable() : null;
                Drawable pressedBg = pressedSkin != null ? pressedSkin.generateCustomDrawable()
                        : null;
                // A StateListDrawable uses the first state that matches, so the focused, selected
                // and pressed entries come before the enabled one. Selected and pressed use the
                // pressed skin and fall back to the focus skin when it is missing.
                if (normalBg != null || focusBg != null || pressedBg != null) {
                    StateListDrawable stateDrawable = new StateListDrawable();
                    stateDrawable.addState(KonySegUIPageView.FOCUSED_STATE, focusBg);
                    stateDrawable.addState(KonySegUIPageView.SELECTED_STATE, pressedBg != null ? pressedBg
                            : focusBg);
                    stateDrawable.addState(KonySegUIPageView.PRESSED_STATE, pressedBg != null ? pressedBg : focusBg);
                    stateDrawable.addState(KonySegUIPageView.ENABLED_STATE, normalBg);

                    normalBackground = stateDrawable;
                    viewHolder.normalBackground = stateDrawable;

                }
                // The alternate list is built only when an alternate skin exists, and it uses the
                // same focus and pressed drawables.
                if (alternateBg != null) {
                    StateListDrawable stateDrawable = new StateListDrawable();
                    stateDrawable.addState(KonySegUIPageView.FOCUSED_STATE, focusBg);
                    stateDrawable.addState(KonySegUIPageView.SELECTED_STATE, pressedBg != null ? pressedBg
                            : focusBg);
                    stateDrawable.addState(KonySegUIPageView.PRESSED_STATE, pressedBg != null ? pressedBg : focusBg);
                    stateDrawable.addState(KonySegUIPageView.ENABLED_STATE, alternateBg);

                    alternateBackground = stateDrawable;
                    viewHolder.alternateBackground = stateDrawable;

                }

            } else {
                // A reused page is scrolled back to the start and rebound to the new row data. It
                // keeps the background lists built when it was created, which is why skin changes
                // clear the pool.
                containerView.scrollTo(0, 0);
                viewHolder = (ViewHolder) containerView.getChildAt(0).getTag();
                LuaContainer rowContainer = viewHolder.rowContainer;

                rowContainer.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,
                        rowNode.accessibilityConfig);
                setWidgetData(rowContainer, row, rowNode.templateBox);
                container.addView(containerView);
                view = containerView.getChildAt(0);
                normalBackground = viewHolder.normalBackground;
                alternateBackground = viewHolder.alternateBackground;
            }
            // Indices are rewritten on every bind, because a pooled page may now sit at a
            // different position, section or row.
            viewHolder.sectionIndex = nodeInfo.sectionIndex;
            viewHolder.rowIndex = nodeInfo.rowIndex;
            viewHolder.itemIndex = position;
            // Odd positions get the alternate background when one exists: positions 1, 3 and 5 use
            // it, and positions 0, 2 and 4 use the normal list. A null normal list clears the
            // background.
            if (alternateBackground != null && position % 2 != 0) {
                view.setBackgroundDrawable(alternateBackground);

            } else {
                view.setBackgroundDrawable(normalBackground);

            }
            // With no checkable info, the page is clickable.
            view.setClickable(checkable != null ? checkable.isClickable : true);
            
             // The page root is hidden from accessibility only when both the segment flag and the
             // row's flag are set; otherwise it uses the automatic setting.
             if(a11yTableStructure && checkable != null && checkable.allyEnableTableStructure) {
            	 view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
             } else {
            	 view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
             }
            // With retained selection, the last clicked position is shown as selected again when
            // its page is rebuilt.
            if (bRetainSelection && clickedPageIndex == position) {
                view.setSelected(true);
                setClickedPage(view);
            } else {
                view.setSelected(false);
            }

            // In selection modes the row's check image is set to the select or unselect image
            // according to the node's selected flag; only KonyImage2 views receive the URI.
            if (mode == 1 || mode == 2) {
                if (checkable == null || checkable.checkableImage == null) {
                    checkable = getRowMetaInfo(rowNode.rowData);
                    rowNode.checkableImageRef = checkable;
                } else {
                    checkable.checkableImage = checkableImageTemplate;
                }
                checkableImageTemplate = null;
                ImageView selectImgView = (ImageView)checkable.checkableImage;
                if (selectImgView != null) {
                    String imagePath = mUnselectImage;
                    if (nodeInfo.selected) {
                        imagePath = mSelectImage;
                    }
                    if (selectImgView instanceof KonyImage2) {
                        ((KonyImage2) selectImgView).setImageUri(imagePath);
                    }
                }
            }

            // A flex root is marked as a template and given the pager's measured height.
            if (view instanceof KonyFlexLayout) {
                KonyFlexLayout flexContainer = (KonyFlexLayout) view;
                flexContainer.setAsTemplate(true);
                flexContainer.setParentHeight(container.getMeasuredHeight());
            }
            // Controller events are re-initialised on both new and reused pages, since the row
            // data behind them has changed.
            if (viewHolder.rowContainer.isControllerExists) {
                TemplateUtil.reInitControllerEvents(viewHolder.rowContainer,
                        viewHolder.rowContainer.controller);
            }
            return containerView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /*
         * Reports each row as a checkable item whose checked state is the
         * row's selection state.
         */
        public AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                event.setClassName(KonySegUIPageView.class.getName());
                event.setPackageName(KonyMain.getAppContext().getPackageName());
                event.setChecked(isViewSelected(host));
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(
                    View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(KonySegUIPageView.class.getName());
                info.setCheckable(true);
                info.setChecked(isViewSelected(host));
            }
        };

        /**
         * The host is the template view, whose tag is the ViewHolder set when the page was built.
         */
        private boolean isViewSelected(View host) {
            ViewHolder viewHolder = (ViewHolder) host.getTag();
            return getRowSelectionState(viewHolder.sectionIndex, viewHolder.rowIndex);
        }

        @Override
        public void onClick(View v) {
        	SegUIItemHolder tag = (SegUIItemHolder) v.getTag();
            int section = tag.sectionIndex;
            int row = tag.rowIndex;
            int position = tag.itemIndex;
            boolean selectState = getSelectionState(section, row);
            /*
             * Selects the View based on mode and previously index selected. If
             * the mode is single select then only one index should be selected
             * afterwards.
             */
            if (mode == 1 || mode == 2) {
                if (mode == 1 && clickedPageIndex >=0) {
                    AdapterRowInfo previousSelectedNode = (AdapterRowInfo) LuaSegUIPageView.this.getNodeAt(clickedPageIndex).rowInfo;
                    ImageView imageView = (ImageView) previousSelectedNode.checkableImageRef.checkableImage;
                    if (imageView != null) {
                        if (imageView instanceof KonyImage2) {
                            ((KonyImage2) imageView).setImageUri(mUnselectImage);
                        }
                    }
                }

                AdapterRowInfo selectedNode = (AdapterRowInfo) LuaSegUIPageView.this.getNodeAt(position).rowInfo;
                ImageView imageView = (ImageView) selectedNode.checkableImageRef.checkableImage;
                String imagePath = selectState ? mSelectImage : mUnselectImage;
                if (imageView != null) {
                    if (imageView instanceof KonyImage2) {
                        ((KonyImage2) imageView).setImageUri(imagePath);
                    }
                }

            }

            clickedPageIndex = position;

            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            onPageClicked(v, section, row, selectState);
        }

        public ArrayList<LuaWidget> getCloneBoxesForBoxToFlexConvertion() {
            return null;
        }

        public ViewGroup getContainer() {
            return container;
        }

        /**
         * Cleans up the row clones of both the pooled pages and the pages still attached to the
         * pager. For clones that have JS objects, it destroys their controllers and removes them
         * from the parent scope in one batch, then empties the pool. Attached pages stay in the
         * pager.
         */
        public void clearRecycledViews() {
            ArrayList<LuaWidget> allClonesBoxes = null;
            HashMap listCopy = recycledViews;
            for (Object key : listCopy.keySet()) {
                ViewHolder holder = (ViewHolder) ((ViewGroup) listCopy.get(key)).getChildAt(0)
                        .getTag();
                LuaContainer rowContainer = holder.rowContainer;
                rowContainer.cleanup();
                if (rowContainer.isJsObjectCloneCreated()) {
                    if (rowContainer.controller != null) {
                        KonyMVCUtils.destroyController(rowContainer
                                .getTable("_konyControllerName"));
                    }
                    if (allClonesBoxes == null) {
                        allClonesBoxes = new ArrayList<LuaWidget>();
                    }
                    allClonesBoxes.add(rowContainer);
                }
            }

            // container is null until the first page has been instantiated.
            if (container != null) {
                /*
                 * Clear container clones which were created and attached
                 */
                int viewCount = container.getChildCount();
                for (int idx = 0; idx < viewCount; idx++) {
                    ViewHolder holder = (ViewHolder) ((ViewGroup) container.getChildAt(idx))
                            .getChildAt(0).getTag();
                    if (holder != null) {
                        LuaContainer rowContainer = holder.rowContainer;
                        rowContainer.cleanup();
                        if (rowContainer.isJsObjectCloneCreated()) {
                            if (rowContainer.controller != null) {
                                KonyMVCUtils.destroyController(rowContainer
                                        .getTable("_konyControllerName"));
                            }
                            if (allClonesBoxes == null) {
                                allClonesBoxes = new ArrayList<LuaWidget>();
                            }
                            allClonesBoxes.add(rowContainer);
                        }
                    }
                }

            }
            if (allClonesBoxes != null) {
                CommonUtil.removeFromParentScope(LuaSegUIPageView.this, allClonesBoxes);
            }
            recycledViews.clear();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            pendingRefresh = false;
        }

        @Override
        public int getItemPosition(Object object) {
            // While a refresh is pending every page is rebuilt.
            return pendingRefresh ? POSITION_NONE : ((ViewHolder) ((ViewGroup) object)
                   .getChildAt(0).getTag()).itemIndex;
        }

    }

    /**
     * Turns an absolute page position into a section and row, looks up that row's selected flag,
     * and posts a message with what set to 1 to the Lua handler. The message carries the callback
     * in obj and the widget, section, row and flag in key0 to key3; section and row are sent as
     * cached doubles.
     */
    public class PageSelectionListener implements IKonySegUIPageView.OnPageSelectionListener {

        /**
         * Passed to getRowIndexRelativeToSection on every swipe; the result holds the section at 0
         * and the row at 1.
         */
        public int[] rowIndexBuffer = new int[2];

        private SegUI2AdapterUtility adapterUtil = mSegUI2AdapterUtil;

        @Override
        public void onPageSelection(int position) {
            if (onSwipeCallback != LuaNil.nil) {

                int[] elements = adapterUtil.getRowIndexRelativeToSection(position, rowIndexBuffer);
                int sectionIndex = elements[0];
                int rowIndex = elements[1];
                boolean selected = ((AdapterRowInfo) mSectionInfoList.get(sectionIndex).rowInfoList
                        .get(rowIndex)).node.selected;

                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = onSwipeCallback;
                Bundle bundle = new Bundle(4);
                bundle.putSerializable("key0", LuaSegUIPageView.this);
                bundle.putSerializable("key1", CommonUtil
                        .getCachedDouble(sectionIndex));
                bundle.putSerializable("key2", CommonUtil
                        .getCachedDouble(rowIndex));
                bundle.putSerializable("key3", selected);
                msg.setData(bundle);
                KonyMain.getActContext().getLuaHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public void setDataToWidget(LuaSegUI2.RowInfo itemInfo, LuaTable reuseTable) {
        pendingRefresh = true;
        super.setDataToWidget(itemInfo, reuseTable);
    }


	@Override
	public void removeAll(Object args) {
        if (mSearchResultsData != null) {
            clearSearch();
        }
		removeAll(true);

	}

	@Override
	public void removeAll(boolean notify) {
        // The pager view is emptied only in the restore state; the data removal in super runs in
        // every state.
        if (widgetState == KONY_WIDGET_RESTORE) {
            pageView.removeAll();
		}
		super.removeAll(notify);

	}

	@Override
	public void removeAt(int row, int section, Object args) {
		removeAt(row, section, true);

	}

	@Override
	public void removeSectionAt(int section, Object args) {
		removeSectionAt(section, true);

	}

}
