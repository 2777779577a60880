/*
 * Shows a sectioned list whose current section title stays pinned over the top rows as a docked
 * header. Titles sit in an insertion-ordered map keyed by list position, and the position lookups
 * treat those keys as ascending, so titles must be added in ascending order. Each scroll passes
 * the first visible row, less the list header view count, to configureHeaderView, which picks a
 * header state, sets the title and places the header; onMeasure and onLayout size it and
 * dispatchDraw paints it over the rows. Clicks reach itemClickListener from the adapter, which
 * records the focused index before calling the click handler.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CustomBorderDrawable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import segment.ClickHandler;
import xorkeys.CheckableImage;

public class KonySegUIDockListView extends ListView implements SectionIndexer, IKonyListView, IKonySegUIView, IKonyWidget {

    public static final String TAG = "KonySegUIDockListView";

    /**
     * Modify types for updateSectionpositionindex: REMOVE shifts later section keys down, and any
     * other value, ADD included, shifts them up.
     */
    public static final int SEG_DATA_MODIFY_ADD = 0;
    public static final int SEG_DATA_MODIFY_REMOVE = 1;

    // Loads a support class before the rest of the static state is set up.
    static {
        try {
            Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
        } catch (Exception e) {}
    }

    /**
     * Width and height of the docked header, both taken from its measured size in onMeasure and
     * used whenever it is laid out.
     */
    private int width;
    private int dockHeaderHeight;
    /**
     * Position of the last clicked or selected row; -1 means none, and onAttachedToWindow restores
     * a selection only when this is above -1.
     */
    private int focusedIndex = -1;

    public static final int[] SELECTED_STATE = new int[] {
            android.R.attr.state_selected
        };
    
    public static final int[] ENABLED_STATE = new int[] {
        android.R.attr.state_enabled
    };
    
    public static final int[] PRESSED_STATE = new int[] {
        android.R.attr.state_pressed
    };
    
    public static final int[] FOCUSED_STATE = new int[] {
        android.R.attr.state_focused
    };
    
    
    
    /**
     * The list's own selector, captured in applyLayout before the on-focus skin replaces it.
     */
    private Drawable defaultSelector;
    
    private static final float headerTextSize = KonySkin.getScreenPixels(10);
    private static float scale;
    
    /**
     * Called by the adapter with the clicked row's position.
     */
    public static interface ListItemClickListener{
        void onSegUIListItemClicked(int position, boolean isDefault);
    }
    
    private KonySkin sectionHeaderSkin;
    private KonySkin offFocusSkin;
    private KonySkin onFocusSkin;
    private KonySkin onPressedSkin;
    private ClickHandler onClickHandler;
    /**
     * Filled by setPadding and only stored here; callers must pass at most four values because the
     * copy walks the input's length.
     */
    private int[] padding = new int[4];
    private DataFetchHandler dataFetchHandler;
    /**
     * Guards applyLayout so its work happens only once per view.
     */
    private boolean layoutApplied = false;
    private DockListAdapter adapter;


    
    /**
     * Handed to the adapter in setDocklistAdapter. focusedIndex is updated even when no click
     * handler is set, and the handler always gets true as its second argument.
     */
    public ListItemClickListener itemClickListener = new ListItemClickListener() {
        
        @Override
        public void onSegUIListItemClicked(int position, boolean isDefault) {
            focusedIndex = position;
               if(onClickHandler != null) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "Click position = " + focusedIndex);
                onClickHandler.onClick(focusedIndex, true);
            }
        }
    };



    /**
     * Number of list header views ahead of the data rows. onScroll subtracts it so section keys
     * count from the first data row; when it is above zero, onLayout skips reconfiguring the
     * docked header and setDocklistAdapter hides it.
     */
    private int headerViewCount = 0;
    private KonySkin alternateSkin;
    // Section titles keyed by the list position of their header.
    private LinkedHashMap<Integer, String> sectionTitles = new LinkedHashMap<Integer, String>();

    /**
     * Defaults to a 2-pixel margin on each side; applyLayout installs this object and setMargins
     * edits the same object without requesting a new layout.
     */
    private LinearLayout.LayoutParams dockLayoutParams;
    
    
    /**
     * Written by configureHeaderView, read by dispatchDraw to decide whether to paint the docked
     * header.
     */
    private boolean dockHeaderVisible;
    /**
     * Never added as a child: this class measures, lays out and draws it itself, so it gets its
     * size only from onMeasure.
     */
    private View dockHeaderView;
    
   
    

    
    /**
     * The minimum height is 320 screen-scaled pixels; a cache color hint of 0 keeps scrolling rows
     * from being drawn over a solid color.
     */
    public KonySegUIDockListView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setClipChildren(false);
        setMinimumHeight(KonySkin.getScreenPixels(320));
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        setCacheColorHint(0x0);
        
        dockLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        dockLayoutParams.bottomMargin = 2;
        dockLayoutParams.rightMargin = 2;
        dockLayoutParams.topMargin = 2;
        dockLayoutParams.leftMargin = 2;
        
       
       
    }

    

    

    /**
     * A repeated index replaces the title but keeps the key's first place in iteration order.
     */
    @Override
    public void addSectionTitle(String title, int index) {
        sectionTitles.put(index, title);

    }

    /**
     * Replaces the stored count rather than adding to it.
     */
    public void addSegHeaderViewCnt(int headerViewCnt) {
        headerViewCount = headerViewCnt;
    }

    /**
     * Added as not selectable, so the footer takes no item clicks.
     */
    public void addSegmentFooterView(View footerview) {
        addFooterView(footerview, null, false);

    }

    public void addSegmentHeaderView(View headerview) {
        addHeaderView(headerview, null, false);

    }

    @Override
    public void addWidget(View view, int row, int col, CheckableImage layoutParams) {

    }

    @Override
    public void addWidget(View view, int pos, CheckableImage layoutParams) {

    }

    @Override
    public void adjustSkinMetaInfo() {

    }

    /**
     * After the first call this returns at once, so skins or margins set later are not reapplied
     * here. The default selector is saved before the on-focus skin's drawable replaces it.
     */
    @Override
    public void applyLayout() {
        if(layoutApplied){
            return;
        }
        setLayoutParams(dockLayoutParams);
        // A PaintDrawable with color 0 gives a fully transparent background.
        setBackgroundDrawable(new PaintDrawable(0));
        defaultSelector = getSelector();
        if(onFocusSkin!=null){
            setSelector(onFocusSkin.generateCustomDrawable());
           
        }


        setOnScrollListener(scrollListener);


        layoutApplied = true;
    }



    @Override
    public void applySkin(boolean deep) {

    }

  

    /**
     *  Cleanup all listeners here.
     */
    @Override
    public void cleanup() {
        // Also drops the docked header and its scroll listener through removeDockHeaderView.
        clearHeaderData();
        setOnItemClickListener(null);
        setOnItemSelectedListener(null);
        setOnFocusChangeListener(null);
        removeAllWidgets();
        clearDisappearingChildren();
    }

    public void clearHeaderData() {
        if(sectionTitles != null){
            sectionTitles.clear();
        }
        
        removeDockHeaderView();

    }

    /**
     * position is a data-row index; the state is taken for the row just below it, so when that
     * next row starts a section the docked header is pushed up. Example with keys 0, 5, 12:
     * position 4 checks row 5, a section start, giving PUSHED_UP; position 6 checks row 7 and
     * gives VISIBLE.
     */
    public void configureHeaderView(int position) {


        if(dockHeaderView==null){
            return;
        }

        // A negative position means the first visible row is one of the list header views.
        if (position < 0 || sectionTitles.size() <= 0) {
            dockHeaderVisible = false;
            return;
        }

        int state = getDockHeaderState(position + 1);

        switch (state) {
        case DockListAdapter.DOCK_HEADER_GONE: {
            dockHeaderVisible = false;
            break;
        }
        case DockListAdapter.DOCK_HEADER_VISIBLE: {
            // The title is that of the largest section key at or below position; with keys 3 and
            // 8, position 1 finds no title and shows null.
            setDockHeaderText(dockHeaderView, sectionTitles.get(getPositionForSection(position)), 0xFF);
            // Lays out again only when the header has moved away from the top.
            if(dockHeaderView.getTop()!=0){
                dockHeaderView.layout(0, 0, width, dockHeaderHeight);
            }
            dockHeaderVisible = true;

            break;
        }
        case DockListAdapter.DOCK_HEADER_PUSHED_UP: {
            int alpha = 0xFF;
            int offset = 0;
            View firstView = getChildAt(0);
            // With no rows on screen the previous visibility is left as it was.
            if (firstView == null) {
                return;
            }
            int bottom = firstView.getBottom();
            int headerHeight = dockHeaderView.getHeight();
            // The header slides up as the first row's bottom passes it. Example: header height 40
            // and bottom 30 give offset -10 and alpha (30 * 255) / 40 = 191, so the header is laid
            // out from -10 to 30.
            if (bottom < headerHeight) {
                offset = (bottom - headerHeight);
                alpha = ((offset + headerHeight) * 255) / headerHeight;
            }

            setDockHeaderText(dockHeaderView, sectionTitles.get(getPositionForSection(position)), alpha);
            if(dockHeaderView.getTop()!=offset){
                dockHeaderView.layout(0, offset, width, dockHeaderHeight + offset);
            }
            dockHeaderVisible = true;

            break;
        }

        default:
            break;

        }

    }


    /**
     * Registered by applyLayout and setDockHeaderView, removed by removeDockHeaderView.
     */
    public OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

            configureHeaderView(firstVisibleItem - headerViewCount);

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {


        }
    };

    /**
     * Painting after the rows keeps the docked header on top of them.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (dockHeaderVisible && dockHeaderView != null) {
           
            drawChild(canvas, dockHeaderView, this.getDrawingTime());
           

        }

    }

    @Override
    public void enableGroup(boolean val) {

    }

    public KonySkin getAlternateSkin(){
        return alternateSkin;
    }

    public Drawable getDefaultSelector(){
        return defaultSelector;
    }
    

    

    /**
     * A list position that is itself a section key reports PUSHED_UP, any later row in a section
     * reports VISIBLE, and a position before the first key or an empty list reports GONE. getCount
     * includes header and footer views.
     */
    public int getDockHeaderState(int position) {
        if (position < 0) {
            return DockListAdapter.DOCK_HEADER_GONE;
        }
        if (this.getCount() == 0) {
            return DockListAdapter.DOCK_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        if (section == -1) {
            return DockListAdapter.DOCK_HEADER_GONE;
        }
        int headerPosition = getHeaderPositionForSection(section);
        if (headerPosition != -1 && position == headerPosition) {
            return DockListAdapter.DOCK_HEADER_PUSHED_UP;
        }
        return DockListAdapter.DOCK_HEADER_VISIBLE;
    }

    
    
    @Override
    public View getFocusedItem() {
        return null;
    }


    @Override
    public int getFocusedItemIndex() {
        return focusedIndex;
    }
    
    /**
     * Counts sections, not list header views.
     */
    public int getHeaderCount() {
        if (sectionTitles != null)
            return sectionTitles.size();
        return 0;
    }

    
    
    /**
     * Returns the key at the given ordinal in insertion order. For a negative ordinal or one past
     * the end the loop finishes and the number of keys is returned.
     */
    public int getHeaderPositionForSection(int section) {

        int i = 0;
        for (int headerPostion : sectionTitles.keySet()) {
            if (i == section)
                return headerPostion;
            i++;
        }
        return i;
    }


    @Override
    public String getKonyWidgetType() {
        return "KonySegUIDockListView";
    }

    /**
     * Stacks the section header above the row content in one vertical layout.
     */
    public View getListItemView(View header, View row) {

        RowLayout view = new RowLayout(KonyMain.getAppContext());
        view.setRowViews(header, row);
        return view;
    }

    public View getListViewHeaderLayout() {
        SectionHeaderLayout view = new SectionHeaderLayout(KonyMain.getAppContext());
        view.applySectionSkin(sectionHeaderSkin);
        return view;
    }

    public KonySkin getOffFocusSkin(){
        return offFocusSkin;
    }

    public KonySkin getOnFocusSkin(){
        return onFocusSkin;
    }

    public KonySkin getOnPressedSkin(){
        return onPressedSkin;
    }

    /**
     * Returns the largest key at or below the given position, or 0 when the position lies before
     * every key. Example with keys 0, 5, 12: 7 returns 5, 12 returns 12 and 20 returns 12.
     */
    @Override
    public int getPositionForSection(int section) {

        int position = 0;
        for (int headerPosition : sectionTitles.keySet()) {
            if (section == headerPosition)
                return headerPosition;
            if (section < headerPosition)
                return position;
            position = headerPosition;
        }

        return position;

    }

    public String getRowHeaderTittle(int section) {

        return sectionTitles.get(getPositionForSection(section));
    }

    /**
     * Returns the ordinal of the section holding the position, -1 when the position lies before
     * the first key, and 0 when there are no sections. Example with keys 2, 5: position 3 gives 0,
     * position 9 falls through the loop to 1, and position 1 gives -1.
     */
    @Override
    public int getSectionForPosition(int position) {

        Set<Integer> keyset = sectionTitles.keySet();
        int count  = keyset.size();

        if(count<=0){
            return 0;
        }
        Integer[] headerPositions = new Integer[count];
        headerPositions = keyset.toArray(headerPositions);
        int index = 0;
        for (int i = 0; i < headerPositions.length - 1; ++i) {
            if (position >= headerPositions[i] && position < headerPositions[i + 1]) {
                index = i;
                break;
            }
            index = i + 1;

        }
        if(position<headerPositions[index]){
            index = -1;
        }
        return index;
    }

    @Override
    public Object[] getSections() {
        // sections are not used
        return null;
    }


    @Override
    public int[] getSelectedRowIndices() {
        return null;
    }

    @Override
    public View[] getSelectedRowItems() {
        return null;
    }

    @Override
    public View getViewObject() {
        return this;
    }

    @Override
    public void handleOrientationChange() {

    }

    /**
     * True only for an exact section key.
     */
    public boolean isHeaderPosition(int position) {
        Set<Integer> keyset = sectionTitles.keySet();

        if (keyset.contains(position)) {
            return true;
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the stored selection when the view is attached again, unless
        // retainSelectionState turned this off.
        if (retainSelection) {
            if (focusedIndex > -1) {
                this.setSelForFocusedIndex(focusedIndex);
            }

        }

    }
    @Override
    public void onLayout(boolean changed, int l, int t, int r,
            int b) {
        super.onLayout(changed, l, t, r, b);

        if(dockHeaderView==null){
            return;
        }

        // The base layout does not place the docked header because it is not a child.
        dockHeaderView.layout(0, 0, width, dockHeaderHeight);
        
        // With list header views present, the header is set up only from onScroll, where the
        // offset is subtracted.
        if (headerViewCount <= 0) {
            configureHeaderView(getFirstVisiblePosition());
        }
  
        
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(dockHeaderView!=null){
            // Measured with the list's own specs, so the header can be as wide as the list.
            measureChild(dockHeaderView, widthMeasureSpec, heightMeasureSpec);
            width = dockHeaderView.getMeasuredWidth();
            dockHeaderHeight =  dockHeaderView.getMeasuredHeight();
        }

    }

    public void refresh() {
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }



    }  

    @Override
    public void removeAllWidgets() {

    }

    /**
     * Also removes the scroll listener, so the header is no longer updated while scrolling.
     */
    public void removeDockHeaderView() {

        
        dockHeaderView = null;


        setOnScrollListener(null);

    }


    @Override
    public void removeWidgetAt(int row, int col) {

    }

    /**
     * Defaults to true so a stored focus index is restored on attach.
     */
    private boolean retainSelection = true;

    @Override
    public void retainSelectionState(boolean retain) {
        retainSelection = retain;
    }

    @Override
    public void setAlternateSkin(KonySkin skin){
        this.alternateSkin = skin;
    }

    @Override
    public void setCheckedImage(String image) {

    }

    @Override
    public void setDataFetchHandler(DataFetchHandler handler) {
        dataFetchHandler = handler;

    }

    public void setDockHeaderText(View headerView, String title, int alpha) {



        // The view must be a SectionHeaderLayout or the cast throws; only the title text is set.
        SectionHeaderLayout headerLayout = (SectionHeaderLayout)headerView;
        headerLayout.setTitleText(title);

    }

    
    

    /**
     * The header takes whatever section header skin is set at call time, so setSectionHeaderSkin
     * must come first. A later call replaces the header with a new one.
     */
    public void setDockHeaderView() {

        dockHeaderView = new SectionHeaderLayout(KonyMain.getAppContext());
             
        ((SectionHeaderLayout)dockHeaderView).applySectionSkin(sectionHeaderSkin);
        if(dockHeaderView!=null)
        {   
            setFadingEdgeLength(0);
    
        } 
        setOnScrollListener(scrollListener);


    }
    
    public void setDockHeaderViewVisiablity(boolean visible) {

        if(dockHeaderView==null){
            return;
        }
        dockHeaderView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The argument must be a DockListAdapter. The count of list header views must already be set
     * for the docked header to be hidden here.
     */
    public void setDocklistAdapter(Object listAdapter) {
        
        adapter = (DockListAdapter)listAdapter;
        adapter.setSegUIListItemClickListener(itemClickListener);
        
        if(headerViewCount > 0)
            setDockHeaderViewVisiablity(false);
        
        super.setAdapter(adapter);

    }


    @Override
    public void setFocus() {

        // Focus cannot be requested in touch mode unless the view is focusable in that mode, so it
        // is enabled only around the request.
        setFocusableInTouchMode(true);
        this.requestFocus();
        setFocusableInTouchMode(false);
    }

    @Override
    public void setFocusedIndex(int index) {

        // Negative indexes and indexes above the adapter's count are ignored; without an adapter
        // only the negative check applies.
        if (index < 0) {
            return;
        }
        if(adapter!=null && index > adapter.getCount()){
            return;
        }

        setSelForFocusedIndex(index);
        focusedIndex = index;
    }

    @Override
    public void setMargins(int[] margins) {

        // Margins of this list view inside its parent layout.
        
        for (int i = 0; i < margins.length; i++) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG,  "PageView margin = " + margins[i]);
        }
        
        // Entries run left, top, right, bottom and at least four are required; a zero entry keeps
        // the earlier margin, so a margin cannot be set back to 0 here.
        if (margins[0] != 0) {
            dockLayoutParams.leftMargin = margins[0];
        }

        
        if (margins[1] != 0) {
            dockLayoutParams.topMargin = margins[1];
        }
        
        if (margins[2] != 0) {
            dockLayoutParams.rightMargin = margins[2];
        }
        
        if (margins[3] != 0) {
            dockLayoutParams.bottomMargin = margins[3];
        }
        

    }

    @Override
    public void setMode(int mode) {

    }


    @Override
    public void setOffFocusSkin(KonySkin skin) {
        offFocusSkin = skin;
    }

    @Override
    public void setOnClickHandler(ClickHandler handler) {
        onClickHandler = handler;
    }

    @Override
    public void setOnFocusSkin(KonySkin skin) {
        onFocusSkin = skin;
    }

    @Override
    public void setOnPressedSkin(KonySkin skin) {

        onPressedSkin = skin;
    }

    @Override
    public void setPadding(int[] padding) {

        for (int i = 0; i < padding.length; i++ ) {
            this.padding[i] = padding[i];
        }

    }

    /**
     * Static accessors that read or write private state of a given instance.
     */
    public static int getFocusedIndex(KonySegUIDockListView kObj) {
        return kObj.focusedIndex;
    }
    
    /**
     * Returns the position it stored.
     */
    public static int setClickedPosition(KonySegUIDockListView kObj,int position) {
        kObj.focusedIndex = position;
        return position;
    }
    
    public static ClickHandler getOnClickHandler(KonySegUIDockListView kObj){
        return kObj.onClickHandler;
    }
    
    public static int getHeaderViewCount(KonySegUIDockListView kObj){
        return kObj.headerViewCount;
    }
    
    public void setRowHeaderText(View headerView, String title) {
        SectionHeaderLayout headerLayout = (SectionHeaderLayout)headerView;
        headerLayout.setTitleText(title);
    }
    
    

    @Override
    public void setSectionHeaderSkin(KonySkin headerSkin) {
        sectionHeaderSkin = headerSkin;

    }

    /**
     * With sections present, the row is placed dockHeaderHeight pixels below the top so the docked
     * header does not cover it.
     */
    public void setSelForFocusedIndex(final int index) {

        requestFocusFromTouch();
        if(sectionTitles.size()<=0){
            setSelection(index);
        }
        else{

            setSelectionFromTop((index), dockHeaderHeight);
           
        }


    }

    @Override
    public void setSelectedRowIndices(int[] indices) {

    }

    @Override
    public void setSeperator(int height, int color) {
        setDivider(new ColorDrawable(color));
        // The height is converted to screen pixels; the color becomes the divider drawable.
        setDividerHeight(KonySkin.getScreenPixels(height));

    }

    @Override
    public void setUncheckedImage(String image) {

    }
    @Override
    public void setVisibility(boolean visibility) {
        // false hides with GONE, so the list also gives up its space.
        super.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setWidgetVisibility(int visibility) {
        super.setVisibility(visibility);

    }

    @Override
    public void showNextTag(boolean show) {

    }

    @Override
    public void showPageNavTag(boolean show, boolean next) {

    }

    @Override
    public void showPrevTag(boolean show) {

    }
    @Override
    public void unselectAllRows() {

    }
    
    /**
     * Shifts the keys of every section whose ordinal is above updatedposition. Example with keys
     * 0, 5, 12 and updatedposition 0: adding 2 gives 0, 7, 14, and removing 2 gives 0, 3, 10. A
     * shifted key that lands on one already put back replaces its title.
     */
    public void updateSectionpositionindex(int updatedposition,int indexparam,int modifytype) {
        if (sectionTitles.size() > 0) {

            int offset = indexparam;
            if (modifytype == SEG_DATA_MODIFY_REMOVE) {
                offset = indexparam > 0 ? -indexparam : 0;
            }

            Set<Map.Entry<Integer, String>> keyValueSet = sectionTitles.entrySet();
            int size = keyValueSet.size();
            if (size <= 0) {
                return;
            }
            // The entries are copied before the map is cleared so it can be rebuilt in the same
            // order.
            Map.Entry<Integer, String>[] k = new Map.Entry[size];
            keyValueSet.toArray(k);
            sectionTitles.clear();
            for (int i = 0; i < size; i++) {

                if (i >= (updatedposition + 1)) {
                    sectionTitles.put((k[i].getKey() + offset), k[i].getValue());
                } else {
                    sectionTitles.put(k[i].getKey(), k[i].getValue());
                }

            }
        }
    }

    @Override
    public void widgetInRowClicked(View v) {

        // The view's tag must be an ItemHolder; only the focus index is recorded and no click
        // handler is called.
        focusedIndex = ((DockListAdapter.ItemHolder)v.getTag()).listItemIndex;

    }
    
    /**
     * Vertical row holding a section header above the row's own view; each setRowViews call
     * appends both views again.
     */
    private class RowLayout extends LinearLayout{

        public LayoutParams rowParams;

        public View rowContent;
        public SectionHeaderLayout headerLayout;

        public RowLayout(Context context) {
            super(context);
            rowParams = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            this.setLayoutParams(rowParams);
            this.setOrientation(VERTICAL);


        }

        public void setRowViews(View header, View row){

            headerLayout = (SectionHeaderLayout) header;
            rowContent = row;
            addView(headerLayout);
            addView(rowContent);

        }

    }
    
    
    /**
     * Subclasses supply the rows; the constants are the header states returned by
     * getDockHeaderState, and the click listener is set by setDocklistAdapter.
     */
    public static abstract class DockListAdapter extends BaseAdapter {

        public static final int DOCK_HEADER_GONE= 0;
        public static final int DOCK_HEADER_VISIBLE = 1;
        public static final int DOCK_HEADER_PUSHED_UP = 2;

        /**
         * Row tag carrying the row's index, read by widgetInRowClicked.
         */
        public class ItemHolder{
            public int listItemIndex;
        }

        public ListItemClickListener listItemClickListener;

        public void setSegUIListItemClickListener(ListItemClickListener listItemClickListener){

            this.listItemClickListener = listItemClickListener;
        }

    }


    /**
     * Section title bar: one full-width TextView, centred vertically, with a skin-derived
     * background.
     */
    private class SectionHeaderLayout extends LinearLayout {

        public TextView titleView;
        public boolean highlighted = false;
        public CustomBorderDrawable headerBorder;

        public SectionHeaderLayout(Context context) {
            super(context);

            LayoutParams lp = new LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);

            titleView = new TextView(context);

            titleView.setLayoutParams(lp);

            this.setLayoutParams(lp);

            this.addView(titleView);
            this.setGravity(Gravity.CENTER_VERTICAL);

        }

        public void setTitleText(String txt) {
            titleView.setText(txt);
        }

        /**
         * With a skin, the title gets a transparent background and the skin's text style, and the
         * background is kept only if the skin's drawable is a CustomBorderDrawable. Without one,
         * the title is bold white sans-serif sized 10 screen pixels on a blue border drawable.
         */
        public void applySectionSkin(KonySkin headerSkin) {
            if(headerSkin!=null){
                if (titleView != null) {
                    titleView.setBackgroundColor(Color.TRANSPARENT);
                    headerSkin.applySkin(titleView);
                }

                Drawable header = headerSkin.generateCustomDrawable(true);
                headerBorder = header instanceof CustomBorderDrawable ? (CustomBorderDrawable) header : null;


            }
            else{
                if (titleView != null) {
                    titleView.setTextSize(KonySkin.getScreenPixels(10));
                    titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    titleView.setTextColor(Color.WHITE);
                    headerBorder = new CustomBorderDrawable(Color.BLUE);
                }

            }

            // A null border removes the background.
            this.setBackgroundDrawable(headerBorder);

        }
    }

    
}
