/*
 * Binds a sectioned segment data model to a RecyclerView, where each adapter position maps to a
 * SegmentNode that is a header, footer, section title or data row. onCreateViewHolder picks or
 * clones a view per view type, and onBindViewHolder fills it and sets its state background and
 * accessibility. The row click listener drives selection through toggleSelection and the abstract
 * setRowSelected hook. Backgrounds are StateListDrawables built from the model's skins, cached on
 * each holder and reused while the skin is unchanged. Cloned row containers are tracked in
 * rowBoxes until clearRows releases them, and the notify helpers log IllegalStateException instead
 * of throwing it.
 */
package app.bridge;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.IndicatorView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class SegmentRecyclerAdapter extends RecyclerView.Adapter<SegmentRecyclerAdapter.SegmentViewHolder> {


    private SegmentDataModel segmentModel;
    private Drawable transparentBkg;
    private LuaWidget parentWidget;
    private StateListDrawable stateDrawable;
    private StateListDrawable altStateDrawable;
    /**
     * Holds every container cloned from a template in onCreateViewHolder; clearRows, getCloneBoxes
     * and cleanupAnimations all walk this list.
     */
    private ArrayList<ContainerWidget> rowBoxes = new ArrayList<ContainerWidget>();

    /**
     * Reports a row as checkable, with its checked state taken from isRowSelected;
     * onBindViewHolder installs it only on rows bound in selection mode 1 or 2.
     */
    AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat(){
        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host, event);
            event.setClassName(SegmentRecyclerView.class.getName());
            event.setPackageName(KonyMain.getAppContext().getPackageName());
            // The checked state is read only when the host carries a delegate, and isRowSelected
            // expects the host's tag to be its SegmentViewHolder.
            if (ViewCompat.hasAccessibilityDelegate(host)) {
                boolean rowSelectionState = isRowSelected(host);
                event.setChecked(rowSelectionState);
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClassName(SegmentRecyclerView.class.getName());
            info.setCheckable(true);
            if (ViewCompat.hasAccessibilityDelegate(host)) {
                boolean rowSelectionState = isRowSelected(host);
                info.setChecked(rowSelectionState);
            }
        }
    };

    /**
     * Besides the row's cloned container, it caches the drawables built for the row so that a
     * rebind with unchanged skins can reuse them.
     */
    public class SegmentViewHolder extends RecyclerView.ViewHolder{

        public LuaTable sectionData;

        public LuaTable rowData;

        public int rowIndex;

        public LuaTable headerData;
        public LuaTable footerData;

        /**
         * Null for header rows, footer rows and section rows without a template, because only the
         * cloning branch of onCreateViewHolder assigns it.
         */
        public final ContainerWidget cloneBox;

        /**
         * The background for row meta info
         */
        protected Drawable metaInfoBkg;

        /**
         * The skin that metaInfoBkg or metaStateDrawable was last built from; it is compared by
         * reference to decide whether the cached drawable can be reused.
         */
        protected KonySkin metaInfoSkin;

        /**
         * The state drawable currently applied to the row
         */
        protected StateListDrawable currentDrawable;

        /**
         * The state drawable for displaying the alternate row;
         */
        protected StateListDrawable altStateDrawable;


        /**
         * The state drawable for displaying the off state of a row.
         */
        protected StateListDrawable offStateDrawable;


        //The state drawable for displaying the meta info state.
        protected StateListDrawable metaStateDrawable;
        public SegmentViewHolder(View rowView, ContainerWidget cloneBox) {
            super(rowView);
            this.cloneBox = cloneBox;
        }
    }


    protected abstract String getContentDescription(Object contextData, String labelText);
    protected abstract void setRowSelected(int aSectionIndex, int aRowNum, boolean isSelected);

    /**
     * Populates the custom row with the given data
     */
    protected abstract void populateRow(SegmentViewHolder holder, Hashtable dataMap , ContainerWidget cloneBox) ;

    protected abstract View createSectionRow(SegmentNode aNode);

    protected abstract View createHeaderRow(SegmentNode aSegNode);

    protected abstract View createFooterRow(SegmentNode aSegNode);

    /**
     * The adapter-level state drawables are built once here from the model's skins;
     * buildStateDrawable and buildAltStateDrawable must be called again if those skins change.
     */
    public SegmentRecyclerAdapter(SegmentDataModel segmentModel, LuaWidget parent){
        this.segmentModel = segmentModel;
        this.parentWidget = parent;
        initDrawables();
    }
    private void initDrawables() {

        transparentBkg = new ColorDrawable(Color.TRANSPARENT);
        buildStateDrawable();
        buildAltStateDrawable();
    }

    /**
     * The scrollView skin takes precedence over selectedView, and the result is null when neither
     * is set; each call creates a new drawable.
     */
    protected Drawable getPressedBackground(){
        Drawable pressedBkg=null;
        //The pressed state shall be same for normal and alternate row
        KonySkin pressedSkin = segmentModel.scrollView;
        if (pressedSkin != null) {
            pressedBkg = pressedSkin.createDrawable();
        } else {
            pressedSkin = segmentModel.selectedView;
            if (pressedSkin != null) {
                pressedBkg = pressedSkin.createDrawable();
            }
        }


        return pressedBkg;
    }

    /**
     * A StateListDrawable uses the first state entry that matches, so the selected entry is tried
     * before pressed and then normal. Here the normal state takes the footerView skin.
     */
    public void buildStateDrawable() {
        KonySkin offSkinRef = segmentModel.footerView;
        Drawable offbkg = null;
        if (offSkinRef != null) {
            offbkg = offSkinRef.createDrawable();
        }
        Drawable pressedBkg = getPressedBackground();
        stateDrawable = new StateListDrawable();
        stateDrawable.addState(SegmentRecyclerView.SELECTED_STATE, transparentBkg);
        stateDrawable.addState(SegmentRecyclerView.PRESSED_STATE, pressedBkg);
        stateDrawable.addState(SegmentRecyclerView.NORMAL_STATE, offbkg);
    }

    /**
     * Same state order as buildStateDrawable, but the normal state takes the rowView skin used for
     * alternate rows.
     */
    public void buildAltStateDrawable() {
        KonySkin altRef = segmentModel.rowView;
        Drawable altbkg = null;
        if (altRef != null) {
            altbkg = altRef.createDrawable();
        }

        Drawable pressedBkg = getPressedBackground();

        altStateDrawable = new StateListDrawable();
        altStateDrawable.addState(SegmentRecyclerView.SELECTED_STATE, transparentBkg);
        altStateDrawable.addState(SegmentRecyclerView.PRESSED_STATE, pressedBkg);
        altStateDrawable.addState(SegmentRecyclerView.NORMAL_STATE, altbkg);
    }

    @Override
    public SegmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View row = null;
        ContainerWidget rowclonebox = null;
        // The node is looked up by view type, so every row sharing a view type is created from the
        // same node's template.
        SegmentNode node = segmentModel.getNodeByViewType(viewType);
        LuaWidget widget = node.template;
        // A template that has a controller name entry but no widget name yet gets the parent
        // widget set as its widget name, once, before any row is built from it.
        if(widget != null && widget.getTable("_konyControllerName") != LuaNil.nil && node.template.getWidgetName() == null) {
            node.template.setWidgetName((Object)parentWidget);
        }
        if (node.isHeader) {
            if (node.template == null) {
                row = createHeaderRow(node);
            }else {
                row = node.template.getWidget();
            }
        }else if (node.isFooter) {
            if (node.template == null) {
                row = createFooterRow(node);
            } else {
                row = node.template.getWidget();
            }
        }else if (node.isSection && node.template == null){
            row = createSectionRow(node);
        }else {
            if(node.isHeader || node.isFooter) {
                rowclonebox= node.template;
            } else {
                // Data rows clone the template as a child of the parent widget, using the model's
                // isVisible flag, and the clone is recorded in rowBoxes for later cleanup.
                rowclonebox = (ContainerWidget)node.template.attachChildWidget(parentWidget, segmentModel.isVisible);
            }
            row = rowclonebox.getWidget();
            rowBoxes.add(rowclonebox);
        }
        SegmentViewHolder holder = new SegmentViewHolder(row,rowclonebox);
        // Touch and layout flags are detected once and stored on the node, so later rows of the
        // same type reuse them; rows without a clone box skip this block.
        if(rowclonebox instanceof FlexContainer2){
            if (rowclonebox.hasTemplateTouch_Dolayout_Registered == null) {
                Boolean[] boolArray = CloneBoxUtil.detectTouchFlags(rowclonebox);
                node.needsLayout = boolArray[0];
                node.needsTouchHandling = boolArray[1];
            }
            if (node.needsTouchHandling) {
                CloneBoxUtil.attachGestureHandling(rowclonebox, parentWidget);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(SegmentViewHolder holder, int position) {

        final View row = holder.itemView;
        SegmentNode node = segmentModel.getNodeAt(position);
        // A position with no node, or a holder with no view, is left unbound.
        if(node == null || row == null){
            return;
        }
        if (node.isHeader ||node.isFooter ) {
            // header and footer rows are set up when they are created
        }else if(node.isSection) {
            // For a template-less section, node.data is expected to be the title String, and the
            // content description comes from getContentDescription with the node's accessibility
            // config.
            if (node.template == null) {
                TextView view = (TextView) row;
                String secTitleTxt = (String)node.data;
                view.setText(secTitleTxt);
                view.setContentDescription(getContentDescription(node.accessibilityConfig, secTitleTxt));
            } else {
                holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG , node.accessibilityConfig);
                populateRow(holder, ((LuaTable) node.data).map, node.template);
            }
            if(node.accessibilityConfig != null){
                row.setFocusable(true);
            }
            // Section rows use a plain background from getRowBackground rather than a pressed or
            // selected state drawable.
            row.setBackgroundDrawable(getRowBackground(holder,node));
        }else{
            RowMetaInfo rowMetaInfo = node.metaInfo;
            holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG , node.accessibilityConfig);
            populateRow(holder, ((LuaTable)node.data).map, node.template);
            StateListDrawable dr = getRowStateDrawable(holder, node, position);
            row.setBackgroundDrawable(dr);
            // scrollPosition is read as the selection mode. Only modes 1 and 2 install the
            // checkable accessibility delegate, and a delegate is never replaced once set.
            int selectionMode = segmentModel.scrollPosition;
            if(rowMetaInfo == null || rowMetaInfo.enabled ){
                row.setEnabled(true);
                row.setOnClickListener(rowClickListener);
                if (selectionMode == 2 || selectionMode == 1) {
                    if ((selectionMode == 2 || selectionMode == 1) && !ViewCompat.hasAccessibilityDelegate(row)) {
                        ViewCompat.setAccessibilityDelegate(row, accessibilityDelegate);
                    }
                }
            }else{
                // Disabled rows get no new click listener, but a listener set by an earlier bind
                // of the recycled view is not removed.
                row.setEnabled(false);
            }
            // Once the model is loaded, the row at the absolute position of the stored section/row
            // selection is shown with the pressed background and becomes selectedHolder, so a
            // later click can restore its state drawable. For example, selectedSection 1 and
            // selectedRow 0 match only the position that getAbsoluteRow returns for (1, 0).
            if(segmentModel.isLoaded){
                if(segmentModel.selectedSection != -1 && segmentModel.selectedRow != -1 ) {
                    int selectedIndex = segmentModel.getAbsoluteRow(segmentModel.selectedSection, segmentModel.selectedRow);
                    if(selectedIndex == position ){
                        Drawable   pressedBkg = getPressedBackground();
                        if(pressedBkg != null){
                            row.setBackgroundDrawable(pressedBkg);
                        }
                        selectedHolder = holder;
                    }
                }
            }
        }
        // The node keeps a reference to the view it was last bound to; recycling reassigns it on
        // every bind.
        node.view = row;

        if(row instanceof FlexLayout) {
            if (node.needsLayout){
                final View finalRow = row;
                // The layout request is posted so that it runs after the current bind pass instead
                // of during it.
                row.post(new Runnable() {
                    @Override
                    public void run() {
                        ((FlexLayout) finalRow).requestLayout();
                    }
                });
            }
        }
        // The click listener and isRowSelected read the holder back from this tag, so it must be
        // set on every bind.
        row.setTag(holder);

        // The hidden flag from the accessibility config is applied before the meta-info rule
        // below. That rule overrides the result here only for rows excluded in their meta info.
        LuaTable accessConfig = node.accessibilityConfig;
        if(accessConfig != null) {
            Object a11yHidden =  accessConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
            applyAccessibilityHidden(row, a11yHidden);
        }

        // Rows flagged in their meta info are hidden from accessibility while the segment is enabled
        if(segmentModel.isEnabled && node.metaInfo != null && node.metaInfo.excludeFromAccessibility){
            row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }else if(accessConfig == null){
            row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }

    }

    @Override
    public int getItemCount() {
        // The item count comes straight from the model, so the model must already reflect a change
        // before a notify call reports it.
        return segmentModel.getRowCount();
    }


    @Override
    public int getItemViewType(int position) {
        // An empty model reports view type -1 instead of asking the model.
        if(segmentModel.getRowCount() == 0){
            return -1;
        }
        int viewType = segmentModel.getViewTypeAt(position);
        return viewType;
    }

    /**
     * Clear all rows.
     */
    public void clearRows() {
        /*
         * Remove all cloned rows which were previously created
         */
        ArrayList<LuaWidget> cloneBoxes = null;
        // Every box is cleaned up, but only boxes whose script-side clone was created release
        // their controller and are removed from the parent widget, together in one call.
        for (ContainerWidget box : rowBoxes) {
            box.cleanup();
            if (box.isJsObjectCloneCreated()) {
                if (box.controller != null) {
                    WidgetFactory.releaseController(box.getTable("_konyControllerName"));
                }
                if (cloneBoxes == null) {
                    cloneBoxes = new ArrayList<LuaWidget>();
                }
                cloneBoxes.add(box);
            }
        }

        if (cloneBoxes != null) {
            CommonUtil.removeChildren(parentWidget, cloneBoxes);
        }

        rowBoxes.clear();

        try {
            // The removed range is sized from getItemCount, so it reflects whatever row count the
            // model reports at this point. RecyclerView throws IllegalStateException when notified
            // during layout or scrolling; that case is logged at level 0.
            notifyItemRangeRemoved(0, getItemCount());
        } catch (IllegalStateException ise) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
        }
    }
    /**
     * Returns a new list holding the tracked boxes only when both tracking flags are on, and null
     * otherwise.
     */
    public ArrayList<LuaWidget> getCloneBoxes() {
        if (KonyMain.trackCloneBoxes && KonyMain.exposeCloneBoxes) {
            ArrayList<LuaWidget> cloneBoxes = new ArrayList<LuaWidget>();
            for (ContainerWidget box : rowBoxes) {
                cloneBoxes.add(box);
            }
            return cloneBoxes;
        }
        return null;
    }

    public void cleanupAnimations() {
        for (ContainerWidget l : rowBoxes) {
            l.cleanAnimations(true);
        }
    }



    /**
     * Section and row indexes are converted to an absolute start position. For example, if (1, 2)
     * maps to 5 and 3 rows were added, positions 5 to 7 are reported as inserted; an unresolved
     * index (-1) falls back to a full refresh.
     */
    protected void notifyRowsInserted(int aSectionIndex, int aRowIndex, int aAddedRowsCount){
        try {
            int startIndex = segmentModel.getAbsoluteRow(aSectionIndex, aRowIndex);
            if(startIndex!= -1){
                notifyItemRangeInserted(startIndex, aAddedRowsCount);
            }else{
                notifyDataSetChanged();
            }
        } catch (IllegalStateException ise) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
        }
    }


    /**
     * Unlike the insert and change helpers, this one takes an absolute position already; -1 forces
     * a full refresh.
     */
    protected void notifyRowsRemoved(int rmRowPosition, int aRemovedRows) {
        try {
            if (rmRowPosition != -1) {
                notifyItemRangeRemoved(rmRowPosition, aRemovedRows);
            } else {
                notifyDataSetChanged();
            }
        } catch (IllegalStateException ise) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
        }
    }


    /**
     * Same mapping as notifyRowsInserted, with -1 falling back to notifyDataSetChanged.
     */
    protected void notifyRowsChanged(int aSectionIndex, int aRowIndex, int aChangedRowsCount){
        try {
            int startIndex = segmentModel.getAbsoluteRow(aSectionIndex, aRowIndex);
            if(startIndex != -1 ){
                notifyItemRangeChanged(startIndex, aChangedRowsCount);
            }else{
                notifyDataSetChanged();
            }
        } catch (IllegalStateException ise) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
        }
    }

    /**
     * Constructs the row background for the given node. This applies only to section rows
     */
    private Drawable getRowBackground(SegmentViewHolder holder, SegmentNode aNode) {
        // The background comes from the node's meta info skin when it has one, otherwise from the
        // model's headerView skin, otherwise from a default drawable. In every case the result is
        // cached on the holder together with the skin it came from.
        RowMetaInfo rowMetaInfo = aNode.metaInfo;
        KonySkin newMetaInfoSkin = null;
        if(rowMetaInfo != null){
            newMetaInfoSkin = rowMetaInfo.skin;
        }
        Drawable metaInfobkg = null;
        if(newMetaInfoSkin != null) {
            if(newMetaInfoSkin == holder.metaInfoSkin) {
                // Check if the skin is the same. If so return the already created metaInfobkg
                return holder.metaInfoBkg;
            }else {
                // If there is a skin attached to the node then create the background drawable
                metaInfobkg = newMetaInfoSkin.createBackgroundDrawable();
                holder.metaInfoBkg = metaInfobkg;
                holder.metaInfoSkin = newMetaInfoSkin;
            }
        }else{
            // The cache is reused when it was built from the current headerView skin, or when it
            // is the default drawable and headerView is still null.
            if((holder.metaInfoBkg != null && holder.metaInfoSkin == segmentModel.headerView) || (holder.metaInfoBkg != null && holder.metaInfoSkin == null && segmentModel.headerView == null)){
                return holder.metaInfoBkg;
            }
            KonySkin headerSkin = segmentModel.headerView;
            if (headerSkin != null) {
                Drawable dr = headerSkin.createDrawable(true);
                // Only a ClipPathDrawable result is kept; anything else leaves metaInfobkg null,
                // so the holder caches null and the row gets no background.
                if(dr instanceof ClipPathDrawable){
                    metaInfobkg = (ClipPathDrawable) dr;
                }
                holder.metaInfoBkg = metaInfobkg;
                holder.metaInfoSkin = segmentModel.headerView;
            } else {
                // The default is a ClipPathDrawable with blue and white colours, cached with a
                // null skin so that the reuse test above recognises it.
                metaInfobkg = new ClipPathDrawable(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1});
                holder.metaInfoSkin = null;
                holder.metaInfoBkg = metaInfobkg;
            }
        }

        return metaInfobkg;
    }

    /**
     * Chooses the row's state drawable in one of three ways: from its meta info skin, as an
     * alternate row, or as a normal row. Each result is cached on the holder and recorded as
     * currentDrawable.
     */
    private StateListDrawable getRowStateDrawable(SegmentViewHolder holder, SegmentNode aNode, int position) {
        StateListDrawable dr;
        RowMetaInfo rowMetaInfo = aNode.metaInfo;
        KonySkin newMetaInfoSkin = null;
        if(rowMetaInfo != null){
            newMetaInfoSkin = rowMetaInfo.skin;
        }
        Drawable metaInfobkg = null;
        // A meta skin equal to the holder's cached skin leaves metaInfobkg null, which below
        // selects the cached metaStateDrawable.
        if(newMetaInfoSkin != null){
            if(newMetaInfoSkin != holder.metaInfoSkin){
                // A different meta info skin needs a new background
                metaInfobkg = newMetaInfoSkin.createDrawable();
            }
        }

        KonySkin offSkinRef = segmentModel.footerView;
        Drawable offbkg = null;
        // Whenever footerView is set, the cached normal-state drawable is dropped, so a new one is
        // built on each bind. It is kept only when no footerView skin exists.
        if (offSkinRef != null || holder.offStateDrawable == null) {
            KonySkin offskin = segmentModel.footerView;
            offbkg = null;
            if (offskin != null) {
                offbkg = offskin.createDrawable();
            }
            holder.offStateDrawable = null;
        }


        Drawable altbkg = null;
        KonySkin altRef = segmentModel.rowView;
        // Whenever rowView is set, the cached alternate drawable is dropped, so alternate rows
        // also get a new drawable on each bind.
        if (altRef != null) {
            if (altRef != null || holder.altStateDrawable == null) {
                KonySkin altSkin = segmentModel.rowView;
                altbkg = null;
                if (altSkin != null) {
                    altbkg = altSkin.createDrawable();
                }
                holder.altStateDrawable = null;
            }
        }

        Drawable pressedBkg = null;
        // Same precedence as getPressedBackground: scrollView first, then selectedView, and null
        // if neither is set.
        KonySkin pressedSkin = segmentModel.scrollView;
        KonySkin pressedRef = segmentModel.selectedView;
        if (pressedSkin != null || pressedRef != null) {
            pressedSkin = segmentModel.scrollView;
            pressedBkg = null;
            if (pressedSkin != null) {
                pressedBkg = pressedSkin.createDrawable();
            } else {
                pressedSkin = segmentModel.selectedView;
                if (pressedSkin != null) {
                    pressedBkg = pressedSkin.createDrawable();
                }
            }

        }

        Drawable tranbg = null;
        if (tranbg == null) {
            tranbg = new ColorDrawable(Color.TRANSPARENT);
        }


        if(newMetaInfoSkin != null) {
            // The cached meta drawable is reused only when no new background was created and the
            // holder already records a meta skin; holder.metaInfoSkin is written only by
            // getRowBackground.
            if(metaInfobkg == null && holder.metaInfoSkin != null) {
                dr = holder.metaStateDrawable;
            }else{
                dr = new StateListDrawable();
                dr.addState(SegmentRecyclerView.SELECTED_STATE, tranbg);
                dr.addState(SegmentRecyclerView.PRESSED_STATE, pressedBkg);
                dr.addState(SegmentRecyclerView.NORMAL_STATE, metaInfobkg);
                holder.metaStateDrawable = dr;
            }
        }else{
            boolean isAlternateRow = false;
            if (segmentModel.rowView != null) {
                // Rows alternate by their index within the section. With rows 0, 1 and 2, only row
                // 1 uses the alternate drawable, and only while rowView is set.
                int[] rowIndex = segmentModel.getSectionIndexes(position);
                if(rowIndex != null){
                    isAlternateRow = rowIndex[1]  % 2 != 0;
                }
            }
            if (isAlternateRow) {
                if(holder.altStateDrawable != null){
                    dr = holder.altStateDrawable;
                }else{
                    dr = new StateListDrawable();
                    dr.addState(SegmentRecyclerView.SELECTED_STATE, tranbg);
                    dr.addState(SegmentRecyclerView.PRESSED_STATE, pressedBkg);
                    dr.addState(SegmentRecyclerView.NORMAL_STATE, altbkg);
                    holder.altStateDrawable = dr;
                }
            }else{
                if(offbkg==null && holder.offStateDrawable != null){
                    dr = holder.offStateDrawable;
                } else{
                    dr = new StateListDrawable();
                    dr.addState(SegmentRecyclerView.SELECTED_STATE, tranbg);
                    dr.addState(SegmentRecyclerView.PRESSED_STATE, pressedBkg);
                    dr.addState(SegmentRecyclerView.NORMAL_STATE, offbkg);
                    holder.offStateDrawable = dr;
                }
            }
        }

        // The click listener uses currentDrawable to restore this row's background when another
        // row is clicked.
        holder.currentDrawable  = dr;
        return dr;
    }

    private void applyAccessibilityHidden(View row, Object aAccessibilityHidden) {
        // A non-nil value is cast to boolean, so the accessibility config must hold nil or a
        // Boolean here.
        if(aAccessibilityHidden != LuaNil.nil && (boolean)aAccessibilityHidden ) {
            if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                /*
                 * Set IMPORTANT_FOR_ACCESSIBILITY_NO and then IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS on the row
                 */
                row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }else{
                // Before JELLY_BEAN the row is hidden by blanking its content description.
                row.setContentDescription("");
            }
        }else if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            // Reset the row to accessible
            row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

    }

   //member to hold the reference to the pressed row.
    private SegmentViewHolder selectedHolder = null;
    /**
     * Reads the holder from the view tag and announces the click to accessibility. In modes 1 and
     * 2 it toggles selection and rebinds the row, then reports the section/row and new state
     * through setRowSelected; the state is false in other modes. Once the model is loaded, it
     * restores the previous selectedHolder's state drawable and paints the clicked row with a new
     * pressed-skin drawable.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                SegmentViewHolder h = (SegmentViewHolder) v.getTag();
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                boolean rowSelectionState = false;
                int selectionMode = segmentModel.scrollPosition;
                int selIndex = h.getAdapterPosition();
                if (selectionMode == 2 || selectionMode == 1) {
                    rowSelectionState = toggleSelection(h);
                    notifyItemChanged(selIndex);
                }
                int[] selectedIndex = segmentModel.getSectionIndexes(selIndex);
                if (selectedIndex != null) {
                    setRowSelected(selectedIndex[0], selectedIndex[1], rowSelectionState);
                }
                if (segmentModel.isLoaded) {
                    // On the first click there is no previous holder, so the clicked row restores
                    // its own drawable before it is repainted below.
                    if (selectedHolder == null) {
                        selectedHolder = h;
                    }
                    selectedHolder.itemView.setBackgroundDrawable(selectedHolder.currentDrawable);
                    selectedHolder = h;
                    KonySkin pressedSkin = segmentModel.scrollView;
                    if (pressedSkin != null) {
                        h.itemView.setBackgroundDrawable(pressedSkin.createDrawable());
                    } else {
                        pressedSkin = segmentModel.selectedView;
                        if (pressedSkin != null) {
                            h.itemView.setBackgroundDrawable(pressedSkin.createDrawable());
                        }
                    }
                }
            } catch (IllegalStateException ise) {
                KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
            }
        }
    };


    /*
        * Handle item toggle. Returns true if the item is toggled to selected state.
        */
    private boolean toggleSelection(final SegmentViewHolder holder) {
        // In mode 1 a click selects the row and clears the previously selected node, resetting its
        // indicator and rebinding its position. A click on a row that is already selected leaves
        // it selected. Other modes flip the node's flag. Returns the node's new state, or false
        // when no node is found.
        SegmentNode selectedNode = null;
        try{
            int selIndex = holder.getAdapterPosition();
            selectedNode = segmentModel.getNodeAt(selIndex);
            if(selectedNode == null){
                return false;
            }
            if (segmentModel.scrollPosition == 1) {
                if (!selectedNode.isSelected) {
                    if (segmentModel.selectedNode != null) {
                        segmentModel.selectedNode.isSelected = false;
                        RowMetaInfo meta = segmentModel.selectedNode.metaInfo;
                        // A previously selected node without metaInfo has no indicator to reset.
                        ImageView selectionIndicator = meta != null ? ((ImageView) meta.indicatorView) : null;
                        if (selectionIndicator instanceof IndicatorView) {
                            ((IndicatorView) selectionIndicator).setIndicatorState(meta.unselectedIndicator);
                        }
                        // The previous node is rebound only if it is still in the model; -1 skips
                        // the notify.
                        int prevSelectedIndex = segmentModel.indexOfNode(segmentModel.selectedNode);
                        if (prevSelectedIndex != -1) {
                            notifyItemChanged(prevSelectedIndex);
                        }
                    }
                    selectedNode.isSelected = true;
                }
                segmentModel.selectedNode = selectedNode;
            } else {
                // Toggle the selected state
                //if a row is clicked and if the selected flag is true then we need to make it false and vice versa.
                selectedNode.isSelected = !selectedNode.isSelected;
            }
        } catch (IllegalStateException ise) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
        }

        return selectedNode != null ? selectedNode.isSelected : false;
    }

    /**
     * Checks if the current row identified by accessRow is a selected row or not
     */
    private boolean isRowSelected(View accessRow){
        // The holder comes from the view tag set in onBindViewHolder. Outside modes 1 and 2 a row
        // never reports as selected.
        SegmentViewHolder h  = (SegmentViewHolder) accessRow.getTag();
        try {
            int selIndex = h.getAdapterPosition();
            SegmentNode selectedNode = segmentModel.getNodeAt(selIndex);
            if (selectedNode == null) {
                return false;
            }
            int mode = segmentModel.scrollPosition;
            if (mode == 1 || mode == 2) {
                return selectedNode.isSelected;
            }
        } catch (IllegalStateException ise) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
        }
        return false;
    }


    /**
     * Both positions must map to a section/row pair; otherwise nothing is swapped or notified. The
     * model is updated before notifyItemMoved, so RecyclerView reads the new order.
     */
    public void moveRow(int fromPosition, int toPosition) {
        try {
        int[] fromSegIndex = segmentModel.getSectionIndexes(fromPosition);
        int[] toSegIndex = segmentModel.getSectionIndexes(toPosition);
        if(fromSegIndex == null || toSegIndex == null) return;
            segmentModel.swapRows(fromSegIndex, toSegIndex);
            notifyItemMoved(fromPosition, toPosition);
        } catch (IllegalStateException ise) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + ise.getMessage());
        }
    }


}
