package app.bridge;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/**
 * Binds a sectioned list of rows to a KonyCollectionView. Data changes always update sections. The
 * adapter and scroll manager are notified only while e_2 is KONY_WIDGET_RESTORE.
 */
public class CollectionView extends LuaWidget
        implements TableOperations, KonyCollectionView.ScrollEventListener {
    public static String KEY_CONTENT_OFFSET = "contentOffset";

    private KonyCollectionView recyclerView;
    private CollectionView.CollectionAdapter adapter = null;
    private BaseScrollManager viewUpdater = null;

    private Vector<SectionData> sections = new Vector<SectionData>(1);
    private Vector<SegmentNode2> footerNodes;
    private int sectionCount;

    private LuaTable widgetDataMap;

    // cached templates, one per view type
    private Hashtable<Integer, Object> eventCache;

    private ClickedRowResolver rowLayout;

    private Map<LuaWidget.n, HashSet<String>> propertiesByType = null;

    public static String widgetDataMapKey = "widgetDataMap";

    public static String selectedItemIndicesProp = "selectedItemIndices";

    public static String onPullEvent = "onPull";

    public static String pullToRefreshViewEvent = "pullToRefreshView";

    public static String reachingEndOffsetEvent = "reachingEndOffset";

    public static String KEY_ON_SCROLLING = "onScrolling";

    // Section header and footer templates
    private com.solvavo.api.ui.l0 sectionHeaderTemplate = null;
    private com.solvavo.api.ui.l0 sectionFooterTemplate = null;

    // templates created for this segment
    private ArrayList<LuaWidget> templateWidgets;

    // ids of the template widgets that are bound to data
    private LinkedHashSet<String> sectionKeys = new LinkedHashSet<String>();

    private ARCallback dataChangeListener;

    private SegmentModel viewState;

    class FlexLayoutListener implements RowTemplateListener {
        @Override
        public void onFlexLayoutChanged(com.solvavo.api.ui.l0 template) {
            // clear the touch registration on the outermost flex container
            com.solvavo.api.ui.l0 root = template;
            // Walks up to the outermost l0 ancestor, because the touch registration lives on the
            // root container, not on the nested template that changed.
            while (root.getParent() instanceof com.solvavo.api.ui.l0) {
                root = (com.solvavo.api.ui.l0) root.getParent();
            }

            root.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    public static interface ItemDisplayListener {}

    public static interface ScrollListener {}

    /**
     * Negative row or section indices are logged and ignored. A row animation that is not a
     * LuaTable throws LuaError 11001.
     */
    private void addRowData(LuaTable data, int rowIndex, int sectionIndex, Object rowAnimationObj) {
        if (rowIndex < 0) {
            KonyApplication.b()
                    .b(
                            2,
                            "LuaCollectionView",
                            "Invalid row index to add data at: "
                                    + rowIndex
                                    + " in segment "
                                    + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.b()
                    .b(
                            2,
                            "LuaCollectionView",
                            "Invalid section index to add data at: "
                                    + sectionIndex
                                    + " in segment "
                                    + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        LuaTable aRowAnimationObj = null;
        if (rowAnimationObj != null) {
            if (rowAnimationObj instanceof LuaTable) {
                aRowAnimationObj = (LuaTable) rowAnimationObj;
            } else {
                throw new LuaError(
                        "Invalid type of arguments to Segment addAll() method",
                        11001);
            }
        }
        // With no data-bound widget ids, templates are released before new rows are inserted.
        if (sectionKeys.isEmpty()) {
            releaseTemplates();
        }
        // The first add on an empty segment creates one implicit section and turns headers and
        // footers off. After that, addSectionAt2 and setSectionAt2 throw on this segment.
        if (sections.size() == 0) {
            SectionData sectionData = new SectionData();
            sectionData.rows = new Vector<SegmentNode2>();
            sections.add(sectionData);
            viewState.showHeadersFooters = false;
        }

        if (sectionIndex < sections.size()) {
            int rowCnt = sections.get(sectionIndex).rows.size();
            // Too large a row index appends instead. With 3 rows, rowIndex 10 becomes 3.
            if (rowIndex >= rowCnt) rowIndex = rowCnt;
            int addedRowsCnt = insertRowsIntoSection(data, rowIndex, sectionIndex, aRowAnimationObj);
            // While backed up only the section data changes. The view is told about the inserted
            // rows only when restored.
            if (e_2 == LuaWidget.KONY_WIDGET_RESTORE) {
                int absRowIndex = viewState.toAbsoluteIndex(sectionIndex, rowIndex);
                viewUpdater.setScrollOffset(absRowIndex, addedRowsCnt);
                adapter.notifyRowsInserted(sectionIndex, rowIndex, addedRowsCnt);
            }
        } else {
            KonyApplication.b()
                    .b(
                            2,
                            "LuaCollectionView",
                            "Invalid section index "
                                    + sectionIndex
                                    + " in segment "
                                    + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }
    }

    /**
     * sectionIndex may equal the section count, which appends. A missing or empty widgetDataMap
     * throws.
     */
    private void addSectionAt2(LuaTable data, int sectionIndex, Object rowAnimationObj) {
        int templatesCountBefore = 00;
        int templatesCountAfter = 0;
        if (sectionIndex >= 0 && sectionIndex <= sections.size()) {
            if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
                throw new LuaError(
                        "widgetDataMap is not set for the Segment widget " + this.toString(), 9999);
            }
            // Sections cannot be added to a segment that already holds data without sections.
            if (!viewState.showHeadersFooters && sections.size() > 0) {
                throw new LuaError(
                        "calling addSectionAt() on SegmentedUI2 having id '"
                                + super.getTable(LuaWidget.ATTR_WIDGET_ID)
                                + "' is invalid if it is already set with data having no sections",
                        9999);
            }

            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (rowAnimationObj instanceof LuaTable) {
                    aRowAnimationObj = (LuaTable) rowAnimationObj;
                } else {
                    throw new LuaError(
                            "Invalid type of arguments to Segment addSectionAt() method",
                            11001);
                }
            }

            if (sectionKeys.isEmpty()) {
                releaseTemplates();
            }

            viewState.showHeadersFooters = true;
            if (templateWidgets != null) {
                templatesCountBefore = templateWidgets.size();
            }
            addSections(data.list, sectionIndex, aRowAnimationObj);
            if (templateWidgets != null) {
                templatesCountAfter = templateWidgets.size();
            }
            // Templates appended to templateWidgets by addSections, from index
            // templatesCountBefore on, are passed to removeTemplatesFrom.
            if (templatesCountBefore != templatesCountAfter){
                removeTemplatesFrom(templatesCountBefore);
            }
            // A selected section at or after the insert point moves down by the number of inserted
            // sections. With selectedSection 2 and 3 sections inserted at 1, it becomes 5.
            if (viewState.selectedSection >= sectionIndex) {
                viewState.selectedSection += data.list.size();
            }
        } else {
            KonyApplication.b()
                    .b(
                            0,
                            "LuaCollectionView",
                            "Invalid sectionIndex: " + sectionIndex + " to add section at");
        }
    }

    /**
     * Replaces existing sections by removing them and adding the new data at the same index.
     * Unlike add, the index must name an existing section.
     */
    private void setSectionAt2(LuaTable data, int sectionIndex, Object rowAnimationObj) {
        if (sectionIndex >= 0 && sectionIndex < sections.size()) {
            if (!viewState.showHeadersFooters && sections.size() > 0) {
                throw new LuaError(
                        "calling setSectionAt() on SegmentedUI2 having id '"
                                + super.getTable(LuaWidget.ATTR_WIDGET_ID)
                                + "' is invalid if it is already set with data having no sections",
                        9999);
            }
            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (rowAnimationObj instanceof LuaTable) {
                    aRowAnimationObj = (LuaTable) rowAnimationObj;
                } else {
                    throw new LuaError(
                            "Invalid type of arguments to Segment setSectionAtAPI() method",
                            11001);
                }
            }
            if (sectionKeys.isEmpty()) {
                releaseTemplates();
            }
            int sectioncnt = sections.size();
            int replaceSectioncnt = data.size();
            // Clip the replacement to the sections that exist
            if (sectionIndex + replaceSectioncnt > sectioncnt) {
                replaceSectioncnt = sectioncnt - sectionIndex;
                LuaTable datanew = new LuaTable();
                datanew.list = new Vector(data.list.subList(0, replaceSectioncnt));
                data = datanew;
            }
            removeSections2(sectionIndex,replaceSectioncnt,null);
            sectionCount = 2;
            addSectionAt2(data, sectionIndex, aRowAnimationObj);

        } else {
            KonyApplication.b()
                    .b(
                            0,
                            "LuaCollectionView",
                            "Invalid sectionIndex: " + sectionIndex + " to set section at");
        }
    }

    /**
     * Out-of-range index or count returns without change. count may still reach past the end; the
     * loop below skips those iterations.
     */
    private void removeSections2(int sectionIndex, int count, Object rowAnimationObj) {
        if (sectionIndex < 0 || sectionIndex >= sections.size() || count <= 0 || count > sections.size()) {
            return;
        }
        onSectionRemoved(sectionIndex);

        LuaTable aRowAnimationObj = null;
        if (rowAnimationObj != null) {
            if (rowAnimationObj instanceof LuaTable) {
                aRowAnimationObj = (LuaTable) rowAnimationObj;
            } else {
                throw new LuaError(
                        "Invalid type of arguments to Segment addAll() method",
                        11001);
            }
        }

        ArrayList<LuaWidget> boxes = null;
        int removedPosition = 0;
        int removedItemCount = 0;
        // Every pass removes at the same sectionIndex, since the following sections shift down
        // into it.
        for (int i = 0; i < count; i++) {
            if (sectionIndex >= 0 && sectionIndex < sections.size()) {
                // The removal position is taken once, from the first removed section at row -1.
                // All removed items are reported as one contiguous range from there.
                if (i == 0) removedPosition = viewState.toAbsoluteIndex(sectionIndex, -1);
                SectionData removedSection = sections.get(sectionIndex);
                removeSectionRows(removedSection, aRowAnimationObj);

                SegmentNode2 headerNode = removedSection.header;
                if (headerNode != null) {
                    com.solvavo.api.ui.l0 headerTemplateBox = headerNode.font;
                    // The shared section header template is kept. Only a header box of this
                    // section is disposed and dropped from templateWidgets.
                    if (headerTemplateBox != null && headerTemplateBox != sectionHeaderTemplate) {
                        boxes = new ArrayList<LuaWidget>();
                        boxes.add(headerTemplateBox);
                        if (templateWidgets != null) {
                            templateWidgets.remove(headerTemplateBox);
                        }
                    }
                }

                SegmentNode2 footerNode = removedSection.footer;
                if (footerNode != null) {
                    com.solvavo.api.ui.l0 footerTemplateBox = footerNode.font;
                    // Likewise, the shared footer template is never disposed.
                    if (footerTemplateBox != null && footerTemplateBox != sectionFooterTemplate) {
                        if (boxes == null) {
                            boxes = new ArrayList<LuaWidget>();
                        }
                        boxes.add(footerTemplateBox);
                        if (templateWidgets != null) {
                            templateWidgets.remove(footerTemplateBox);
                        }
                    }
                }

                if (boxes != null) {
                    CommonUtil.b(this, boxes);
                }

                // When rowSpacing is 1, a selected node inside the removed rows is cleared so that
                // selection cannot point at a removed row.
                if (viewState.rowSpacing == 1) {
                    int prevSelIndex =
                            viewState.indexOfNodeInRows(removedSection.rows, viewState.selectedNode);
                    if (prevSelIndex != -1) {
                        viewState.selectedNode = null;
                    }
                }
                sections.remove(sectionIndex);

                // Header, rows and footer each count as one item. A section with a header, 4 rows
                // and no footer adds 5.
                removedItemCount += (removedSection.header != null ? 1 : 0)
                        + removedSection.rows.size() + (removedSection.footer != null ? 1 : 0);
            }
        }
        // The view is updated only when restored. While backed up only the data changes.
        if (e_2 == LuaWidget.KONY_WIDGET_RESTORE) {
            viewUpdater.setSize(removedPosition, removedItemCount);
            adapter.notifyRowsRemoved(removedPosition, removedItemCount);
        }
    }

    @Override
    public LuaTable a() {
        return null;
    }

    @Override
    public LuaTable d() {
        return null;
    }

    @Override
    public void c(Object[] params) {}

    private void resetSegmentState() {}

    protected void detachAdapter() {
        if (e_2 == LuaWidget.KONY_WIDGET_RESTORE) {
            SegmentRowAdapter rowAdapter = adapter;
            if (rowAdapter != null) rowAdapter.clearRows();
        }
    }

    @Override
    public void setVisibility(boolean visibility) {
        if (e_2 == LuaWidget.KONY_WIDGET_RESTORE) {
            recyclerView.applyVisibility(c(visibility));
        }
        // The visibility property is stored even when backed up, so a later restore can pick it
        // up.
        super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, new Boolean(visibility));
    }

    @Override
    public void setEnabled(boolean isEnabled) {}

    @Override
    public void setFontColor(Object[] params) {}

    @Override
    public void setFocus() {}

    /**
     * Returns the cached view if there is one. Otherwise it attaches the recycler view and caches
     * its view in h.
     */
    @Override
    public View getWidget() {
        View h1 = h;
        if (h1 != null) return h1;

        // the widget is still backed up, so restore its properties first
        if (e_2 == LuaWidget.KONY_WIDGET_BACKUP) {
            initProperties();
        }
        recyclerView.attach();
        h = recyclerView.asView();
        return h;
    }

    @Override
    public void setWeight() {}

    @Override
    public LuaWidget getParent() {
        return s;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public Object getProperty(String propertyID) {
        Object param = super.getTable(propertyID);
        return param;
    }

    @Override
    public Hashtable getProperties() {
        Hashtable<String, String> propertyHash = new Hashtable<String, String>();
        propertyHash.put(LuaWidget.ATTR_WIDGET_SKIN, "table");
        propertyHash.put("sectionHeaderSkin", "table");
        propertyHash.put("sectionFooterSkin", "table");
        return propertyHash;
    }

    @Override
    public LuaWidget getChildWidget(String childID) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public String getType() {
        return "CollectionView";
    }

    @Override
    public String getID() {
        return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public void setHeight(int height) {}

    @Override
    public void handleOrientationChange(int orientation) {
        // Nothing to lay out while backed up.
        if (e_2 == LuaWidget.KONY_WIDGET_BACKUP) return;

        Object param;
        param = super.getTable(LuaWidget.ATTR_WIDGET_PADDING);
        if (param != null && param != LuaNil.nil) {
            recyclerView.setPadding(convertPaddingToPixels(param, s));
        }

        param = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
        if (param != null && param != LuaNil.nil) {
            recyclerView.setMargins(convertMarginsToPixels(param, s));
        }
        refreshLayoutProperties();
        setHeight();
    }

    protected ClickedRowResolver createEventListener() {
        return new RowClickHandler();
    }

    private ARCallback createDataChangeListener() {
        return new WidgetDataListener();
    }

    private RowTemplateListener createTemplateTouchListener() {
        return new FlexLayoutListener();
    }

    // applies the metadata values to the widget
    private void applyMetadata(LuaTable widget, LuaTable metadata) {
        Enumeration<Object> keys = metadata.map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // Interned so the identity comparisons below match equal strings against the attribute
            // name constants.
            key = ((String) key).intern();
            if (key == LuaWidget.ATTR_WIDGET_VISIBLE || key == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
                widget.setTable(
                        LuaWidget.ATTR_WIDGET_ISVISIBLE, metadata.getTable(key));
            } else if (key == LuaWidget.ATTR_WIDGET_ENABLE) {
                widget.setTable(
                        LuaWidget.ATTR_WIDGET_ENABLE, metadata.getTable(key));
            } else if (key == LuaWidget.ATTR_WIDGET_Label_I18NKEY) {
                widget.setTable(
                        LuaWidget.ATTR_WIDGET_LABEL,
                        I18nManager.getInstance(KonyMain.getAppContext())
                                .getLocalizedString(new Object[] {metadata.getTable(key)}));
            } else {
                Object value = metadata.getTable(key);
                // JSNull is stored as a Java null.
                if (value == JSNull.jsNull) {
                    widget.setTable(key, null);
                } else {
                    widget.setTable(key, value);
                }
            }
        }
    }

    protected View createSectionView(SegmentNode2 aSectionNode) {
        TextView view = new TextView(recyclerView.getContext());
        view.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A blank placeholder is set before styling, so a null section node still yields a styled,
        // non-empty view.
        view.setText(" ");
        applySectionTitleStyle(view);
        if (aSectionNode != null) {
            // The header node value must be a String, or the cast fails.
            String secTitle = (String) aSectionNode.value;
            view.setText(secTitle);
            view.setContentDescription(a(aSectionNode.properties, secTitle));
        }
        view.setBackgroundDrawable(createSectionBackground());
        return view;
    }

    private void applySectionTitleStyle(TextView titleView) {
        com.solvavo.api.ui.y skin = viewState.headerTemplate;
        if (skin != null) {
            skin.d(titleView);
        } else {
            // Default style used when no header skin is set.
            titleView.setTextSize(com.solvavo.api.ui.y.a(10));
            titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            titleView.setTextColor(0xFFFFFFFF);
        }
    }

    private Drawable createSectionBackground() {
        com.solvavo.api.ui.y skin = viewState.headerTemplate;
        Drawable drawable;
        if (skin != null) {
            Drawable dr = skin.a(true);
            // Only a ClipPathDrawable from the skin is used. Any other drawable leaves the section
            // without a background.
            if (dr instanceof ClipPathDrawable) {
                drawable = (ClipPathDrawable) dr;
            } else {
                drawable = null;
            }
        } else {
            // Default two-stop gradient, used when there is no header skin.
            drawable =
                    new ClipPathDrawable(
                            180, new int[] {0xFF0000FF, 0xFFFFFFFF}, new float[] {0.0f, 1.0f});
        }
        return drawable;
    }

    /**
     * Keeps one scratch template per adapter view type, created on first use by calling f(null) on
     * the node's template. It is reused for layout measurement.
     */
    private com.solvavo.api.ui.l0 getRecycledTemplate(int position, SegmentNode2 node) {
        com.solvavo.api.ui.l0 scrapContainer;
        if (eventCache == null) {
            eventCache = new Hashtable<Integer, Object>();
        }

        int viewType = adapter.getItemViewType(position);
        Object scrapTemp = eventCache.get(viewType);

        if (scrapTemp != null) {
            scrapContainer = ((com.solvavo.api.ui.l0) scrapTemp);
        } else {
            scrapContainer = ((com.solvavo.api.ui.l0) node.font.f(null));
            eventCache.put(viewType, scrapContainer);
        }
        return scrapContainer;
    }

    /**
     * Prepares the scratch template from the node's template and the row's metadata for the
     * template id, then builds fresh flex params from it.
     */
    protected FlexLayout.FlexLayoutParams getItemLayoutParams(int adaptorPosition) {
        SegmentNode2 node = viewState.getNodeAt(adaptorPosition);
        com.solvavo.api.ui.l0 clonebox = getRecycledTemplate(adaptorPosition, node);
        Hashtable data = ((LuaTable) node.value).map;
        String templateId = (String) clonebox.getTable(LuaWidget.ATTR_WIDGET_ID);
        clonebox.resetFlexParams(node.font);
        Object datavalue = data.get(templateId);
        if (datavalue instanceof LuaTable) {
            LuaTable metadatavalue = (LuaTable) datavalue;
            applyMetadata(clonebox, metadatavalue);
        }
        // Cleared so setFlexLayoutParams rebuilds the params from the metadata just applied.
        clonebox.flexParams = null;
        clonebox.setFlexLayoutParams();
        return clonebox.flexParams;
    }

    /**
     * Without a view holder, rowTemplate itself is bound and no data holders are created.
     */
    protected void bindRowData(
            SegmentRowAdapter.RowHolder holder, Hashtable data, com.solvavo.api.ui.l0 rowTemplate) {
        com.solvavo.api.ui.l0 clonebox = rowTemplate;
        if (holder != null) clonebox = holder.cloneBox;
        clonebox.inBindState = true;
        clonebox.setWidgetInSegUIEventListener(rowLayout, clonebox);

        Hashtable widgetdatamap = widgetDataMap.map;
        Object childwidget;

        // bind the data to each mapped widget of the template
        for (String widgetid : sectionKeys) {
            childwidget = clonebox.getTable(widgetid);
            // Mapped ids missing from this template are skipped.
            if (childwidget == null || childwidget == LuaNil.nil) {
                continue;
            }
            LuaTable child = (LuaTable) childwidget;
            LuaWidget widget = (LuaWidget)child;
            widget.inBindState = true;
            // only when dynamic skinning is applied on the widget,reset the
            // properties.
            if (propertiesByType != null) {
                Object templatewidget = rowTemplate.getTable(widgetid);
                if (templatewidget != null && templatewidget != LuaNil.nil) {
                    LuaWidget.n widgetType = widget.getSegUIWidgetType();
                    if(widget.flexParams == null){
                        widget.setFlexLayoutParams();
                    }
                    ViewStateUtil.clear(widget.getWidget());
                    widget.resetWidget(((LuaWidget) templatewidget), propertiesByType.get(widgetType));
                    widget.resetFlexParams(((LuaWidget) templatewidget));
                }
            }
            widget.setWidgetInSegUIEventListener(rowLayout, clonebox);
            Object datakey = widgetdatamap.get(widgetid);
            if (datakey != null) {

                WidgetDataHolder dataHolder = widget.mSegUIWidgetDataChangeHolder;
                // A data holder is created only once per widget, and only when a view holder
                // exists.
                if (dataHolder == null && holder != null) {
                    dataHolder = new WidgetDataHolder(holder.itemView, datakey);
                    dataHolder.rowClone = clonebox;
                    widget.setWidgetInSegUIDataChageListener(dataChangeListener, dataHolder);
                }
                if (child instanceof com.solvavo.api.ui.q0 && holder == null) {
                    // without a view holder the listener is set with no data holder
                    widget.setWidgetInSegUIDataChageListener(dataChangeListener, null);
                }
                Object datavalue = data.get(datakey);
                // A null or nil value leaves the widget as it was last bound.
                if (datavalue == null) {
                    continue;
                }
                if (datavalue == LuaNil.nil) {
                    continue;
                }
                if (datavalue instanceof LuaTable) {
                    LuaTable metadatavalue = (LuaTable) datavalue;
                    applyMetadata(child, metadatavalue);
                } else {
                    // plain values go to the widget's default property
                    child.setTable(widget.getWidgetDefaultProperty(), datavalue);
                }

                // The cast requires the visibility attribute to hold a Boolean. Only visible
                // widgets are adjusted: an empty string hides a non-input widget, and any other
                // value shows it.
                if ((Boolean) child.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) {
                    if (datavalue.equals("") && !widget.isInputWidget()) {
                        widget.setVisibility(false);
                    } else {
                        widget.setVisibility(true);
                    }
                }
                if (datavalue instanceof LuaTable) {
                    updateResetPropsToSegmentWidgets(widget, (LuaTable) datavalue);
                }
            }
            widget.inBindState = false;
        }
        String templateId = (String) clonebox.getTable(LuaWidget.ATTR_WIDGET_ID);
        // only when dynamic skinning is applied on the template, reset
        // its properties.
        if (propertiesByType != null) {
            HashSet<String> propList = propertiesByType.get(clonebox.getSegUIWidgetType());
            if (propList != null) {
                ViewStateUtil.clear(clonebox.getWidget());
                clonebox.resetWidget(rowTemplate, propList);
            }
            clonebox.resetFlexParams(rowTemplate);
        }
        // metadata of the template itself
        childwidget = data.get(templateId);
        if (childwidget instanceof LuaTable) {
            LuaTable metadatavalue = (LuaTable) childwidget;
            applyMetadata(clonebox, metadatavalue);
        } else {
            // An empty table, so the reset properties are still updated when the row has no
            // template metadata.
            childwidget = new LuaTable();
        }
        updateResetPropsToSegmentWidgets(clonebox, (LuaTable) childwidget);
        WidgetDataHolder dataHolder = clonebox.mSegUIWidgetDataChangeHolder;
        if (dataHolder == null && holder != null) {
            dataHolder = new WidgetDataHolder(holder.itemView, templateId);
            dataHolder.rowClone = clonebox;
            clonebox.setWidgetInSegUIDataChageListener(dataChangeListener, dataHolder);
        }
        clonebox.inBindState = false;
    }

    private LuaTable getScrollOffset() {
        // Null while backed up or before the recycler view and scroll manager exist.
        if (e_2 != LuaWidget.KONY_WIDGET_BACKUP && recyclerView != null && viewUpdater != null) {
            int x = viewUpdater.getLaidOutCount();
            int y = viewUpdater.getSpanCount();
            LuaTable ret = new LuaTable(2, 0);
            // x holds the laid-out count and y holds the span count from the scroll manager.
            ret.setTable("x", CommonUtil.d(x));
            ret.setTable("y", CommonUtil.d(y));
            return ret;
        }
        return null;
    }
}
