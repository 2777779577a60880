package app.bridge;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.ImageWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/**
 * This is the main object that deals with data side of a list.
 */
public class CollectionView extends LuaWidget
        implements
        TableOperations, KonyCollectionView.ScrollEventListener
{
    private KonyCollectionView recyclerView;

    private CollectionAdapter adapter = null;
    private BaseScrollManager viewUpdater = null;
    private SpacingDecoration animator = null;
    SegmentModel viewState;

    private boolean dataPopulated = false;
    /**
     * Widget ids of every template in use, in insertion order. It is cleared and rebuilt whenever
     * a template changes.
     */
    private LinkedHashSet<String> sectionKeys = new LinkedHashSet<String>();
    private Vector<SectionData> sections = new Vector<SectionData>(1);
    private Vector<SegmentNode2> footerNodes;
    private int sectionCount;

    private ContainerWidget sectionHeaderTemplate = null;
    private ContainerWidget sectionFooterTemplate = null;
    private ContainerWidget fallbackTemplate = null;
    private ArrayList<LuaWidget> templateWidgets;

    /**
     * Per widget type, the properties that row data has set. Null disables this tracking.
     */
    private Map<SegUIWidgetType, HashSet<String>> propertiesByType = null;
    private RowTemplateListener headerLayout;

    KonyCollectionView.DockingListener dataHost;

    private LuaTable widgetDataMap;

    public static String KEY_CONTENT_OFFSET = "contentOffset";
    public static String KEY_CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";
    public static String KEY_SCROLLING_EVENTS = "scrollingEvents";
    public static String KEY_ON_REACHING_END = "onReachingEnd";
    public static String KEY_ON_SCROLLING = "onScrolling";

    /**
     * Merges appended item data into the node data and rebinds the widgets
     * of the cloned template with it.
     */
    private void applyAppendedItemData(ContainerWidget clonebox, LuaTable nodeData,
            LuaTable appendedItemData) {
        if (clonebox == null) {
            return;
        }
        Hashtable widgetdatamap = widgetDataMap.map;
        for (String widgetid : sectionKeys) {
            Object childwidget = clonebox.getTable(widgetid);
            if (childwidget != null && childwidget != LuaNil.nil) {
                LuaWidget widget = (LuaWidget) childwidget;
                Object datakey = widgetdatamap.get(widgetid);
                if (datakey != null) {
                    Object datavalue = nodeData.map.get(datakey);
                    Object appendNewItem = appendedItemData.map.get(datakey);
                    if (datavalue instanceof LuaTable && appendNewItem instanceof LuaTable) {
                        // inBindState stays true only while the merged data is applied. It must be
                        // cleared again even if nothing else changes.
                        widget.inBindState = true;
                        mergeItemData((LuaTable) datavalue, (LuaTable) appendNewItem);
                        applyWidgetData(widget, (LuaTable) datavalue);
                        widget.inBindState = false;
                    }
                    // Reset properties are reapplied even when no appended data matched this
                    // widget.
                    if (datavalue instanceof LuaTable) {
                        updateResetPropsToSegmentWidgets(widget, (LuaTable) datavalue);
                    }
                }
            }
        }
        // The template container's own data is keyed by its widget id directly, not through
        // widgetDataMap.
        String templateId = (String) clonebox.getTable(ATTR_WIDGET_ID);
        Object datavalue = nodeData.map.get(templateId);
        Object appendNewItem = appendedItemData.map.get(templateId);
        if (datavalue instanceof LuaTable && appendNewItem instanceof LuaTable) {
            mergeItemData((LuaTable) datavalue, (LuaTable) appendNewItem);
            clonebox.inBindState = true;
            applyWidgetData(clonebox, (LuaTable) datavalue);
            clonebox.inBindState = false;
        }
    }

    public void scrollToSectionItem(LuaTable dataTable) {
        int sectionIndex = -1;
        int rowIndex = -1;
        // Both indices are coerced to numbers. A missing or non-numeric value leaves -1, which
        // aborts the scroll.
        Object tempSectionIndex = CommonUtil.coerce(dataTable
                .getTable("sectionIndex"), 1);

        if (tempSectionIndex != null) {
            sectionIndex = ((Double) tempSectionIndex).intValue();
        }

        Object tempRowIdx = CommonUtil.coerce(dataTable.getTable("itemIndex"),
                1);

        if (tempRowIdx != null) {
            rowIndex = ((Double) tempRowIdx).intValue();
        }

        if (sectionIndex == -1 || rowIndex == -1) {
            return;
        }
        int tableIndex = viewState.toAbsoluteIndex(sectionIndex, rowIndex);

        // The scroll happens only for a position the model resolves and while the widget is
        // restored.
        if (tableIndex != -1
                && widgetState == KONY_WIDGET_RESTORE) {
            viewUpdater.scrollToPosition(tableIndex);
        }

    }

    /**
     * Sets the row template and registers it with the VM in place of the
     * previous one.
     * 
     * @param dataHolder
     *            new row template
     * @param prevFallback
     *            previous row template
     */
    private void replaceRowTemplate(
            ContainerWidget dataHolder, ContainerWidget prevFallback) {
        fallbackTemplate = dataHolder;
        // Box type 101 marks row templates, 100 section headers and 102 section footers.
        dataHolder.setTemplateBoxType(101);

        // The previous template is detached from the VM before the new one is attached.
        if (prevFallback != null){
            ((KonyJavaScriptVM) KonyMain.getVM()).detachTemplate(
                    (LuaWidget) this, prevFallback);
        }
        ((KonyJavaScriptVM) KonyMain.getVM()).attachTemplate(
                (LuaWidget) this, dataHolder);
    }

    class FlexLayoutListener implements RowTemplateListener {

        @Override
        public void onFlexLayoutChanged(ContainerWidget flexWidget) {
            ContainerWidget flexContainerWidget = flexWidget;

            // Walks up to the outermost container ancestor, whose touch and layout registration is
            // cleared.
            while (flexContainerWidget.getParent() instanceof ContainerWidget) {

                flexContainerWidget = (ContainerWidget) flexContainerWidget.getParent();
            }

            flexContainerWidget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    public interface ItemDisplayListener
    {

    }

    /**
     * Applies the scroll direction property to the flex layout
     */
    private void syncScrollDirection() {
        Object temp;
        // Only layout mode 3 reads scrollDirection. createLayoutManager builds a FlexLayoutManager
        // in that mode, so the cast below holds. A nil property leaves columnCount unchanged, and
        // a non-numeric value falls back to 1.
        if (viewState.layoutMode == 3) {
            temp = super.getTable("scrollDirection");
            if (temp != LuaNil.nil) {
                temp = CommonUtil.coerce(temp, 1);
                if (temp != null) {
                    viewState.columnCount = ((Double) temp).intValue();
                } else{
                    viewState.columnCount = 1;
                }
                // The layout manager is updated only once the widget is restored; otherwise the
                // stored value is applied later.
                if (widgetState == KONY_WIDGET_RESTORE) {
                    ((FlexLayoutManager) viewUpdater)
                            .setScrollMode(viewState.columnCount);
                }
            }
        }
    }

    /**
     * Resolves the template to be used for a row
     * 
     * @param tableData
     */
    private ContainerWidget resolveRowTemplate(Hashtable tableData) {
        ContainerWidget cloneTemplate;
        Object dataHolder;
        dataHolder = tableData.get("template");
        // A template given by name is resolved once and written back into the row data, so later
        // lookups get the widget directly.
        if (dataHolder instanceof String) {
            dataHolder = TemplateLoader.getTemplate(dataHolder);
            tableData.put("template", dataHolder);
        }

        // Only a template other than the default is registered, typed as a row box and scanned for
        // widget ids. Otherwise the default is used, and the result is null when no default is
        // set.
        if (dataHolder != LuaNil.nil
                && dataHolder != null &&
                dataHolder instanceof ContainerWidget &&
                dataHolder != fallbackTemplate) {
            if (templateWidgets == null) {
                templateWidgets = new ArrayList<LuaWidget>();
            }
            cloneTemplate = (ContainerWidget) dataHolder;
            templateWidgets.add(cloneTemplate);
            cloneTemplate.setTemplateBoxType(101);
            collectTemplateWidgets(cloneTemplate);
        } else {
            cloneTemplate = fallbackTemplate;
        }

        // The owner name is set only once per template.
        if (cloneTemplate != null
                && cloneTemplate.getWidgetName() == null) {
            cloneTemplate.setWidgetName((Object) this);
        }
        if (cloneTemplate != null) {
            // A null propertiesByType means reset properties are not tracked, so binding is
            // skipped.
            if(propertiesByType != null){
                bindTemplateWidgets(cloneTemplate, tableData);
            }
            cloneTemplate.setRowTemplateListener(headerLayout);
        }
        return cloneTemplate;

    }

    /**
     * Update all nodes with template
     * 
     * @param body
     *            new row template
     */
    private void applyRowTemplate(ContainerWidget body) {
        int noOfSections = 0;
        int noOfRowsInSection = 0;

        sectionKeys.clear();

        if(sections != null) {
            noOfSections = sections.size();
        }
        for (int j = 0; j < noOfSections; j++) {
            SectionData section = sections.get(j);
            SegmentNode2 sectionHdr = section.header;
            if(sectionHdr != null){
                ContainerWidget sectionHeaderTemplate = sectionHdr.font;

                if(sectionHeaderTemplate != null &&
                        sectionHeaderTemplate != this.sectionHeaderTemplate){
                    collectTemplateWidgets(sectionHeaderTemplate);
                }
            }

            Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) section.rows;

            noOfRowsInSection = rows.size();

            for (int i = 0; i < noOfRowsInSection; i++) {
                RowNodeHolder rowHolder = (RowNodeHolder) rows.get(i);
                SegmentNode2 rowNode = rowHolder.rowNodeInfo;
                ContainerWidget font = rowNode.font;
                // Rows on the previous default template move to the new one. Rows with their own
                // template keep it and only have their widget ids collected.
                if (font == fallbackTemplate) {
                    rowNode.font = body;
                } else if(font != null) {
                    collectTemplateWidgets(font);
                }
                // The view type is registered after the template swap, so it reflects the row's
                // new template.
                rowNode.type = registerViewType(rowNode.font, rowNode);

            }
            for (int i = 0; i < noOfRowsInSection; i++) {
                RowNodeHolder rowHolder = (RowNodeHolder) rows.get(i);
                SegmentNode2 rowNode = rowHolder.rowNodeInfo;
            }
        }

        // The old row template is replaced only after the loop, because the loop compares each
        // row's template with the previous fallbackTemplate. Doing this first would leave old rows
        // bound to the detached template.
        replaceRowTemplate(body, fallbackTemplate);

        // fallbackTemplate now refers to the new body, so its widget ids are collected.
        collectTemplateWidgets(fallbackTemplate);
        if(sectionHeaderTemplate != null){
            collectTemplateWidgets(sectionHeaderTemplate);
        }

        updateNodesState(1);
    }

    /**
     * Updates section header template
     *
     * @param sectionHeaderTemplateBox
     *            new section header template
     */
    private void replaceSectionHeaderTemplate(ContainerWidget sectionHeaderTemplateBox,
            ContainerWidget prevSectionHdrTemplate) {
        this.sectionHeaderTemplate = sectionHeaderTemplateBox;
        sectionHeaderTemplateBox
                .setTemplateBoxType(100);

        if (prevSectionHdrTemplate != null){
            ((KonyJavaScriptVM) KonyMain.getVM()).detachTemplate(
                    (LuaWidget) this, prevSectionHdrTemplate);
        }
        ((KonyJavaScriptVM) KonyMain.getVM()).attachTemplate(
                (LuaWidget) this, sectionHeaderTemplateBox);

    }

    /**
     * Updates section footer template
     *
     * @param sectionFooterTemplateBox
     *            new section footer template
     */
    private void replaceSectionFooterTemplate(ContainerWidget sectionFooterTemplateBox,
            ContainerWidget prevSectionFooterTemplate) {
        this.sectionFooterTemplate = sectionFooterTemplateBox;
        sectionFooterTemplateBox
                .setTemplateBoxType(102);

        if (prevSectionFooterTemplate != null){
            ((KonyJavaScriptVM) KonyMain.getVM()).detachTemplate(
                    (LuaWidget) this, prevSectionFooterTemplate);
        }
        ((KonyJavaScriptVM) KonyMain.getVM()).attachTemplate(
                (LuaWidget) this, sectionFooterTemplateBox);

    }

    /**
     * Returns section header template
     *
     * @param tableData
     *            section header data
     */
    public ContainerWidget getSectionHeaderTemplate(Hashtable tableData) {
        ContainerWidget cloneTemplate;
        Object dataHolder;
        dataHolder = tableData.get("template");

        if (dataHolder instanceof String) {
            dataHolder = TemplateLoader.getTemplate(dataHolder);
            tableData.put("template", dataHolder);
        }

        if (dataHolder != LuaNil.nil
                && dataHolder != null
                && dataHolder instanceof ContainerWidget
                && dataHolder != sectionHeaderTemplate) {
            if (templateWidgets == null) {
                templateWidgets = new ArrayList<LuaWidget>();
            }
            cloneTemplate = (ContainerWidget) dataHolder;
            templateWidgets.add(cloneTemplate);
            cloneTemplate.setTemplateBoxType(100);
            collectTemplateWidgets(cloneTemplate);
        } else {
            cloneTemplate = sectionHeaderTemplate;
        }
        if( cloneTemplate != null){
            if(propertiesByType != null){
                bindTemplateWidgets(cloneTemplate, tableData);
            }
            cloneTemplate.setRowTemplateListener(headerLayout);
        }
        return cloneTemplate;
    }

    /**
     * Returns section footer template
     *
     * @param tableData
     *            section footer data
     */
    public ContainerWidget getSectionFooterTemplate(Hashtable tableData) {
        ContainerWidget cloneTemplate;
        Object dataHolder;
        dataHolder = tableData.get("template");

        if (dataHolder instanceof String) {
            dataHolder = TemplateLoader.getTemplate(dataHolder);
            tableData.put("template", dataHolder);
        }

        if (dataHolder != LuaNil.nil
                && dataHolder != null
                && dataHolder instanceof ContainerWidget
                && dataHolder != sectionFooterTemplate) {
            if (templateWidgets == null) {
                templateWidgets = new ArrayList<LuaWidget>();
            }
            cloneTemplate = (ContainerWidget) dataHolder;
            templateWidgets.add(cloneTemplate);
            cloneTemplate.setTemplateBoxType(102);
            collectTemplateWidgets(cloneTemplate);
        } else {
            cloneTemplate = sectionFooterTemplate;
        }
        if( cloneTemplate != null){
            if(propertiesByType != null){
                bindTemplateWidgets(cloneTemplate, tableData);
            }
            cloneTemplate.setRowTemplateListener(headerLayout);
        }
        return cloneTemplate;
    }

    /**
     * Update all section header nodes with new template
     *
     * @param sectionHeaderTemplate
     *            new section header template
     */
    private void applySectionHeaderTemplate(ContainerWidget sectionHeaderTemplate) {
        int noOfSections = 0;
        int noOfRowsInSection = 0;

        sectionKeys.clear();

        if(sections != null) {
            noOfSections = sections.size();
        }
        for (int j = 0; j < noOfSections; j++) {
            SectionData section = sections.get(j);
            SegmentNode2 sectionHdr = section.header;

            ContainerWidget sectionHeaderTemplateWidget = sectionHdr.font;

            // Headers still on the previous default header template switch to the new one. The
            // comparison uses the field before replaceSectionHeaderTemplate changes it below.
            if(sectionHeaderTemplateWidget == this.sectionHeaderTemplate){
                sectionHdr.font = sectionHeaderTemplate;
            } else if (sectionHeaderTemplateWidget != null){
                collectTemplateWidgets(sectionHeaderTemplateWidget);
            }

            Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) section.rows;

            noOfRowsInSection = rows.size();

            for (int i = 0; i < noOfRowsInSection; i++) {
                RowNodeHolder rowHolder = (RowNodeHolder) rows.get(i);
                SegmentNode2 rowNode = rowHolder.rowNodeInfo;
                ContainerWidget font = rowNode.font;
                if (font != null && font != fallbackTemplate) {
                    collectTemplateWidgets(font);
                }
            }
        }
        // The replacement runs after the loop for the same reason as in applyRowTemplate: the loop
        // needs the previous header template.
        replaceSectionHeaderTemplate(sectionHeaderTemplate, this.sectionHeaderTemplate);
        collectTemplateWidgets(this.sectionHeaderTemplate);
        collectTemplateWidgets(fallbackTemplate);
    }

    /**
     * Update all section footer nodes with new template
     *
     * @param sectionFooterTemplate
     *            new section footer template
     */
    private void applySectionFooterTemplate(ContainerWidget sectionFooterTemplate) {
        int noOfSections = 0;
        int noOfRowsInSection = 0;

        sectionKeys.clear();

        if(sections != null) {
            noOfSections = sections.size();
        }
        for (int j = 0; j < noOfSections; j++) {
            SectionData section = sections.get(j);
            SegmentNode2 sectionHdr = section.header;

            ContainerWidget sectionFooterTemplateWidget = sectionHdr.font;

            if (sectionFooterTemplateWidget != null){
                collectTemplateWidgets(sectionFooterTemplateWidget);
            }

            Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) section.rows;
            noOfRowsInSection = rows.size();

            for (int i = 0; i < noOfRowsInSection; i++) {
                RowNodeHolder rowHolder = (RowNodeHolder) rows.get(i);
                SegmentNode2 rowNode = rowHolder.rowNodeInfo;
                ContainerWidget font = rowNode.font;
                if (font != null && font != fallbackTemplate) {
                    collectTemplateWidgets(font);
                }
            }

            // Footers on the previous default footer template switch to the new one. This must
            // happen before replaceSectionFooterTemplate overwrites the field.
            sectionFooterTemplateWidget = section.footer.font;
            if(sectionFooterTemplateWidget == this.sectionFooterTemplate){
                section.footer.font = sectionFooterTemplate;
            } else if (sectionFooterTemplateWidget != null){
                collectTemplateWidgets(sectionFooterTemplateWidget);
            }
        }
        replaceSectionFooterTemplate(sectionFooterTemplate, this.sectionFooterTemplate);

        collectTemplateWidgets(sectionHeaderTemplate);
        collectTemplateWidgets(fallbackTemplate);
        collectTemplateWidgets(this.sectionFooterTemplate);
    }

    protected void setViewMode(int newMode){
        // Nodes are marked for update only when the spacing actually changes, and before the new
        // value is stored.
        if(viewState.rowSpacing != newMode){
            updateNodesState(1);
            viewState.rowSpacing = newMode;
        }
    }

    /**
     * Creates the layout manager matching the layout mode
     */
    protected void createLayoutManager() {

        // Mode 3 uses the flex layout. Every other mode adds a spacing decoration, which the
        // scroll layout manager is given.
        if (viewState.layoutMode == 3) {
            viewUpdater = new FlexLayoutManager(recyclerView);
        } else {
            KonyMain.getActContext();
            animator = new SpacingDecoration(1);
            recyclerView.addItemDecoration(animator);
            viewUpdater = new ScrollLayoutManager(viewState.layoutMode,
                    animator, recyclerView);
        }
        recyclerView.setLayoutManager(viewUpdater);
    }

    /**
     * Creates basic components for this view
     */
    private void setupAdapter() {
        adapter = new CollectionAdapter(viewState,
                this);

        // The adapter is set before the layout manager is created, and no item animator is used.
        recyclerView.setAdapter(adapter);
        createLayoutManager();
        recyclerView.setItemAnimator(null);
    }

    /**
     * Collects the widget ids of the current templates
     */
    private void releaseTemplates(){
        if(this.fallbackTemplate != null){
            collectTemplateWidgets(this.fallbackTemplate);
        }
        if(this.sectionHeaderTemplate != null){
            collectTemplateWidgets(this.sectionHeaderTemplate);
        }
        if(this.sectionFooterTemplate != null){
            collectTemplateWidgets(this.sectionFooterTemplate);
        }
    }

    /**
     * Registers template widgets in a hashset for later retrieval at runtime.
     * @param aTemplate
     */
    private void collectTemplateWidgets(ContainerWidget aTemplate){

        // A null template is a no-op.
        if(aTemplate == null){
            return;
        }

        ArrayList<LuaWidget> templateBoxWidgets = aTemplate.childWidgets;
        int noOfWidgets = aTemplate.childWidgets.size();
        LuaWidget child;
        // Depth first: a container's descendants are added before its own id, and the template's
        // own id is added last. sectionKeys keeps insertion order and ignores duplicate ids.
        for(int i = 0; i< noOfWidgets; i++){
            child = templateBoxWidgets.get(i);
            if(child instanceof ContainerWidget){
                collectTemplateWidgets((ContainerWidget) child);
            }
            // The widget type is stored here so bindTemplateWidgets can read it with
            // getSegUIWidgetType.
            child.setSegUIWidgetType();
            String widgetKey = child.getTable(ATTR_WIDGET_ID)
                    .toString();
            sectionKeys.add(widgetKey);
        }
        sectionKeys.add(aTemplate.getTable(ATTR_WIDGET_ID)
                .toString());
    }

    /**
     * Records the properties that the row data sets on the template's widgets
     * @param templateBox template
     * @param rowData row data
     */
    private void bindTemplateWidgets(ContainerWidget templateBox, Hashtable rowData) {

        if(propertiesByType == null){
            return;
        }

        Object childwidget;
        Object datavalue;
        String widgetid, key;
        Object datakey = null;
        SegUIWidgetType widget;

        Hashtable widgetdatamap = widgetDataMap.map;
        // An empty sectionKeys means it was cleared by a template change. The ids are rebuilt from
        // the current templates and the bind is retried once. The retry runs only if ids were
        // found, so the recursion stops after one level.
        if (!sectionKeys.isEmpty()) {
            Iterator<String> iterator = sectionKeys.iterator();

            while (iterator.hasNext()) {
                widgetid = iterator.next();
                childwidget = templateBox.getTable(widgetid);
                if (childwidget != null && childwidget != LuaNil.nil) {
                    datakey = widgetdatamap.get(widgetid);
                    widget = ((LuaWidget) childwidget).getSegUIWidgetType();
                    datavalue = null;
                    if(datakey != null) {
                        datavalue = rowData.get(datakey);
                    }
                    // For a table value, every key it sets becomes a reset property for the
                    // widget's type. The keys are cast to String and interned.
                    if (datavalue instanceof LuaTable) {
                        Enumeration<Object> keys = ((LuaTable) datavalue).map.keys();
                        while (keys.hasMoreElements()) {
                            String data = (String) keys.nextElement();
                            key = data.intern();
                            addResetProperty(widget, key);
                        }
                    } else {
                        // Without table data only visibility is reset, plus the default property
                        // for widget types other than BOX, FLEX and LINE.
                        addResetProperty(widget, ATTR_WIDGET_VISIBLE);
                        if (widget != SegUIWidgetType.BOX && widget != SegUIWidgetType.FLEX
                                && widget != SegUIWidgetType.LINE) {
                            addResetProperty(widget,
                                    ((LuaWidget) childwidget).getWidgetDefaultProperty());
                        }
                    }
                }
            }

        } else {
            releaseTemplates();
            if (!sectionKeys.isEmpty()) {
                bindTemplateWidgets(templateBox, rowData);
            }
        }
    }

    /**
     * Add a property to reset list
     * @param widgetType
     * @param property
     */
    private void addResetProperty(SegUIWidgetType widgetType, String property){
        if(propertiesByType == null){
            return;
        }
        // The set for a type is created on first use. Visibility is always recorded under
        // ATTR_WIDGET_ISVISIBLE.
        HashSet<String> resetPropList = propertiesByType.get(widgetType);
        if (resetPropList == null) {
            resetPropList = new HashSet<String>();
        }
        if (property.equals(ATTR_WIDGET_VISIBLE)) {
            resetPropList.add(ATTR_WIDGET_ISVISIBLE);
        } else {
            resetPropList.add(property);
        }

        propertiesByType.put(widgetType, resetPropList);
    }

    /**
     * Checks whether the row at index, or the first non-empty row after it,
     * holds list entries
     * @param rowdata row data vector
     * @param i index to be checked
     * @return true if it holds list entries - false otherwise
     */
    private boolean hasRowContent(Vector rowdata, int i) {
        // Precondition: i must be below rowdata.size(), or elementAt throws. Empty rows are
        // skipped until a row with content decides the result. For example, rows [{}, {}, {list:
        // [a]}] at i = 0 give true, and [{}, {k = v}] gives false.
        LuaTable row;
        row = ((LuaTable) rowdata.elementAt(i));
        // List entries answer true, and keyed (map) entries answer false. A row with neither
        // defers to the next row, and past the end the answer is false.
        if (row.list.size() > 0) {
            return true;
        } else if(row.map.size() > 0){
            return false;
        } else {
            i++;
            if(i < rowdata.size()){
                if(hasRowContent(rowdata, i++)){
                    return true;
                }
            }
        }
        return false;
    }

    protected void populateData2(){
        KonyApplication.getLogger().log(0,
                "LuaCollectionView", "Enter populateData()");
        int noOfSections = 0;
        if(sections != null) {
            noOfSections = sections.size();
        }
        Object rowData;
        // The data property is added as one entry only when no sections exist yet; otherwise the
        // existing sections are reloaded.
        if (noOfSections == 0
                && (rowData = super.getTable("data")) != LuaNil.nil) {
            addEntry((LuaTable) rowData, null);
        } else {
            reloadData();
        }
        // Header docking is set up only when headers and footers are shown and data has been
        // populated.
        if (viewState.showHeadersFooters
                && dataPopulated) {
            this.refreshLayout();
        }
    }

    /**
     * Detach the view provider
     */
    private void detachViewProvider()
    {
        // The header is reset before the listener is removed. dataHost is cleared so
        // ensureViewProvider builds a new one.
        recyclerView.resetHeader();
        recyclerView.setDockingListener((KonyCollectionView.DockingListener) null);
        dataHost = null;
    }

    /**
     * Sets up SectionHead adapter for retrieving header view
     */
    private void refreshLayout()
    {
        // The header provider must be installed before the scroll listener starts asking for
        // header views.
        ensureViewProvider();
        recyclerView.attachScrollListener();
    }

    /**
     * Mark all the image widgets as attached
     */
    private void markImageAttached(LuaWidget widget)
    {
        // Only descendants are marked; the widget passed in is not itself checked for being an
        // image.
        if (widget instanceof ContainerWidget)
        {
            ArrayList<LuaWidget> childWidgets = ((ContainerWidget) widget).childWidgets;
            int noOfChilds = childWidgets.size();
            for (int i = 0; i < noOfChilds; i++)
            {
                LuaWidget childWidget = childWidgets.get(i);
                if (childWidget instanceof ImageWidget)
                {
                    childWidget.setTable("isImageAttached",
                            true);
                }
                if (childWidget instanceof ContainerWidget)
                {
                    markImageAttached(childWidget);
                }

            }
        }
    }

    /**
     * This is a link between segmentModel and scroll controller.
     * Provides views for data or header
     */
    private void ensureViewProvider()
    {
        // The provider is built once and reattached on every call.
        if (this.dataHost == null)
        {
            this.dataHost = new KonyCollectionView.DockingListener()
            {

                @Override
                public View getHeaderView(int sectionIndex)
                {
                    View view = null;

                    // only positions within the item range yield a header view
                    if (sectionIndex >= 0 && sectionIndex <= (viewState.getItemCount() - 1))
                    {
                        int updatedIndex = viewState
                                .getSectionHeaderPosition(sectionIndex);
                        SegmentNode2 aHeaderNode = viewState
                                .getNodeAt(updatedIndex);

                        // An invisible header produces no view.
                        if (aHeaderNode.visible)
                        {
                            ContainerWidget cwnd = aHeaderNode.font;

                            // A header without a template gets a view built from its node alone.
                            if (cwnd == null)
                            {
                                view = createSectionView(
                                        aHeaderNode);
                            }
                            else
                            {
                                ContainerWidget headerTemplate = (ContainerWidget) cwnd;

                                // The container returned by setWidgetName, not the template
                                // itself, is bound and displayed.
                                ContainerWidget headerclonebox = (ContainerWidget) headerTemplate
                                        .setWidgetName(CollectionView.this);
                                headerclonebox.setTable(
                                        LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,
                                        aHeaderNode.properties);

                                // handle imageAttached

                                markImageAttached(headerclonebox);

                                bindRowData(null, ((LuaTable) aHeaderNode.value).map,
                                        headerclonebox);
                                view = headerclonebox.getWidget();

                                if (view instanceof FlexContainer3)
                                {
                                    ((FlexContainer3) view)
                                            .setTemplate(true);
                                    // Unless the list is reorderable, the header is fixed to the
                                    // list's measured height.
                                    if (!viewState.reorderable)
                                    {
                                        ((FlexContainer3) view).setFixedHeight(recyclerView
                                                .getMeasuredHeight());
                                    }
                                }

                                // Applying skin

                                Skin templateSkin = resolveDefaultSkin(
                                        (LuaTable) aHeaderNode.value);
                                // Skin precedence: the skin resolved from the header data, then
                                // viewState.headerTemplate, then a default blue to white gradient
                                // at angle 180. A header skin whose drawable is not a
                                // ClipPathDrawable clears the background.
                                if (templateSkin == null)
                                {
                                    Skin skinOnSection = viewState.headerTemplate;

                                    if (skinOnSection != null)
                                    {
                                        Drawable drawable = skinOnSection
                                                .getDrawable(true);
                                        if (drawable instanceof ClipPathDrawable)
                                        {
                                            view.setBackgroundDrawable(
                                                    (ClipPathDrawable) drawable);
                                        } else {
                                            view.setBackgroundDrawable(null);
                                        }
                                    } else {
                                        int[] colors = new int[]
                                                { Color.BLUE, Color.WHITE };
                                        float positions[] = new float[]
                                                { 0.0f, 1.0f };
                                        ClipPathDrawable cp = new ClipPathDrawable(
                                                180, colors, positions);
                                        view.setBackgroundDrawable(cp);
                                    }
                                } else {
                                    view.setBackgroundDrawable(templateSkin.createDrawable());
                                }
                            }
                        }

                        if (view != null)
                        {
                            // The section index is stored as the view's tag.
                            view.setTag(new Integer(sectionIndex));
                        }

                    }
                    return view;
                }

                @Override
                public int getHeaderIndex(int rowIndex)
                {
                    return viewState
                            .getSectionHeaderPosition(rowIndex);
                }

            };
        }
        recyclerView.setDockingListener(dataHost);
    }


}
