package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.l0;
import com.solvavo.api.ui.y;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CollectionView extends LuaWidget implements TableOperations, KonyCollectionView.ScrollEventListener {

    public static String KEY_CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";
    public static String releaseEventName = "releaseToPullRefreshView";
    public static String KEY_ON_SCROLLING = "onScrolling";
    private SegmentModel viewState;
    private int sectionCount;
    private CollectionAdapter adapter = null;
    private BaseScrollManager viewUpdater = null;
    private boolean dataPopulated = false;
    private ArrayList<LuaWidget> templateWidgets;
    private Object defaultSkinName = null;
    private Object defaultIdentifier = null;
    private Vector<SectionData> sections = new Vector<SectionData>(1);
    private ArrayList<Object> sectionList = new ArrayList<Object>();
    private l0 sectionHeaderTemplate = null;
    private l0 fallbackTemplate = null;

    /**
     * Each element of sectionsToAdd is a section table: element 0 is the header, element 1 the
     * rows table, and an optional element 2. Every non-empty section table needs at least two
     * elements, because element 1 is always read. New sections go before sectionIndex; -1 or an
     * out-of-range index appends them.
     */
    private void addSections(Vector sectionsToAdd, int sectionIndex, LuaTable rowAnimationObj) {
        int sectionsCount = sectionsToAdd.size();
        sections.ensureCapacity(sectionsCount);
        int noOfRowsAdded = 0;
        int position = 0;

        int noOfSections = sections.size();
        if ( noOfSections > 0 ) {
            int lastRowIndex = -1;
            int tempSecIndex;
            // position becomes the absolute adapter index just after the last row of the section
            // before the insert point. Example: appending to 3 sections whose last row sits at
            // absolute 9, with a footer, gives 9 + 1 + 1 = 11.
            if ( sectionIndex == -1 || sectionIndex >= noOfSections) {
                tempSecIndex = noOfSections - 1; // This case for add a section at last;
                sectionIndex = tempSecIndex + 1;
            }
            else { // insert the new sections before the given section
                // Inserting at section 0 leaves tempSecIndex at -1, so position stays 0.
                tempSecIndex = sectionIndex - 1;
            }
            if(tempSecIndex >= 0) {
                // get the absolute index of last row in section
                SectionData sectionAtIndex = sections.get(tempSecIndex);
                Vector<RowNodeHolder> rowList = sectionAtIndex.rows;
                if(rowList != null) {
                    lastRowIndex = rowList.size() - 1;
                }
                position = viewState.toAbsoluteIndex(tempSecIndex,lastRowIndex);
                // Only the last section's footer is counted here.
                if (tempSecIndex == noOfSections - 1) {
                    // if its last,we need to add one more to give space for footer
                    position += sectionAtIndex.footer != null ? 1 : 0;
                }
                position++;// As postion is index we need to add one more to provide next available position
            }
        } else {
            sectionIndex = noOfSections;
        }

        if (position < 0) {
            position = 0;
        }


        // sectionIndex increases after each insert, so the new sections keep their given order.
        for (int i = 0; i < sectionsCount; i++) {
            LuaTable section = (LuaTable) sectionsToAdd.elementAt(i);
            // Empty section tables are skipped and add no rows.
            if (section.list.size() == 0) {
                continue;
            }


            SectionData sectionInfo;
            Object sectionHeader = section.list.get(0);
            // A string header gets the shared "title" view type. A header table with keys uses a
            // template. Any other header yields a section with no header node.
            if (sectionHeader instanceof String
                    || sectionHeader instanceof LuaTable && ((LuaTable) sectionHeader).map.size() > 0) {
                Object sectionData = sectionHeader;
                int rowViewType = 0;
                SegmentNode2 sectionNodeInfo = new SegmentNode2();
                LuaTable accessConfig = null;
                if (sectionHeader instanceof String) {
                    rowViewType = registerViewType("title", sectionNodeInfo);
                    // accept optional LuaTable accessibility config
                    if (section.list.size() > 2) {
                        Object accessibilityConfig = section.list.get(2);
                        if (accessibilityConfig instanceof LuaTable) {
                            accessConfig = (LuaTable) accessibilityConfig;
                        }
                    }

                    noOfRowsAdded++;
                } else if (sectionHeader instanceof LuaTable && ((LuaTable) sectionHeader).map.size() > 0) {
                    Hashtable sectionHeaderdata = ((LuaTable) sectionHeader).map;
                    l0 hdrTemplate = getSectionHeaderTemplate(sectionHeaderdata);
                    accessConfig = getAccessibilityConfig(sectionHeaderdata, hdrTemplate);
                    rowViewType = registerViewType(hdrTemplate, sectionNodeInfo);
                    sectionNodeInfo.font = hdrTemplate;
                    if (hdrTemplate instanceof FlexContainer2) {
                        Boolean[] boolArray = CloneBoxUtil.getCallbackFlags(hdrTemplate);
                        boolArray[0].booleanValue();
                        sectionNodeInfo.selected = boolArray[1];
                    }
                    noOfRowsAdded++;
                }

                sectionNodeInfo.visible = true;
                sectionNodeInfo.value = sectionData;
                sectionNodeInfo.type = rowViewType;
                sectionNodeInfo.layout = buildSectionInfo(sectionData);
                sectionNodeInfo.properties = accessConfig;
                applyRowAnimation(sectionNodeInfo, rowAnimationObj);
                sectionInfo = new SectionData(sectionNodeInfo);
            } else {
                sectionInfo = new SectionData();
            }

            // A non-null element 1 must be a LuaTable, or the cast throws.
            Object sectiondata = section.list.get(1);
            if (sectiondata != null) {
                noOfRowsAdded += addRowsToSection(((LuaTable) sectiondata).list, sectionInfo, rowAnimationObj);
            }

            if (section.list.size() > 2) {
                Object sectionFooter = section.list.get(2);
                if (sectionFooter instanceof LuaTable && ((LuaTable) sectionFooter).map.size() > 0) {
                    SegmentNode2 sectionFooterNodeInfo = new SegmentNode2();
                    Hashtable sectionFooterData = ((LuaTable) sectionFooter).map;
                    l0 ftrTemplate = getSectionFooterTemplate(sectionFooterData);
                    LuaTable accessConfig = getAccessibilityConfig(sectionFooterData, ftrTemplate);
                    int rowViewType = registerViewType(ftrTemplate, sectionFooterNodeInfo);
                    sectionFooterNodeInfo.font = ftrTemplate;
                    noOfRowsAdded++;

                    sectionInfo.setFooter(sectionFooterNodeInfo);
                    sectionFooterNodeInfo.enabled = true;
                    sectionFooterNodeInfo.value = sectionFooter;
                    sectionFooterNodeInfo.type = rowViewType;
                    sectionFooterNodeInfo.layout = buildSectionInfo(sectionFooter);
                    sectionFooterNodeInfo.properties = accessConfig;

                    applyRowAnimation(sectionFooterNodeInfo, rowAnimationObj);
                }
            }
            sections.add(sectionIndex, sectionInfo);
            sectionIndex++;
        }

        // Scroll-offset and adapter updates run only when e_2 equals KONY_WIDGET_RESTORE.
        // Otherwise only the model changes.
        if (e_2 == KONY_WIDGET_RESTORE) {
            if (dataPopulated == true) {
                detachViewProvider();
                refreshLayout();
            }
            viewUpdater.setScrollOffset(position, noOfRowsAdded);
            adapter.notifyItemRangeInserted(position, noOfRowsAdded);
        }
    }

    /**
     * Rows always go into the last section. If there are no sections yet, an empty section is
     * created first.
     */
    private void appendRows(Vector rowData, LuaTable rowAnimationObj) {
        int noOfSections = sections.size();
        int position = 0;

        SectionData sectionInfo;
        if (noOfSections == 0) {
            sectionInfo = new SectionData();
            sections.add(sectionInfo);
        } else {
            int sectionIndex = noOfSections - 1;
            sectionInfo = sections.get(sectionIndex);
            // position is the absolute index of the current last row, so the range is reported
            // from position + 1.
            position = position + viewState.toAbsoluteIndex(sectionIndex, sectionInfo.rows.size() - 1);
        }
        int noOfRowsAdded = 0;
        noOfRowsAdded += addRowsToSection(rowData, sectionInfo, rowAnimationObj);


        if (e_2 == KONY_WIDGET_RESTORE) {
            if (dataPopulated == true) {
                detachViewProvider();
            }
            viewUpdater.setScrollOffset(position, noOfRowsAdded);
            adapter.notifyItemRangeInserted(position + 1, noOfRowsAdded);
        }
    }

    /**
     * Returns the number of rows actually added. Rows whose table has no keyed entries are skipped
     * and not counted.
     */
    private int addRowsToSection(Vector rowsData, SectionData sectionInfo, LuaTable rowAnimationObj) {

        int noOfRows = rowsData.size();

        Vector<RowNodeHolder> sectionRows = sectionInfo.rows;
        if (sectionRows == null) {
            sectionRows = new Vector<RowNodeHolder>(noOfRows);
            sectionInfo.rows = sectionRows;
        }

        int noOfAddedRowsIntoSection = 0;
        for (int i = 0; i < noOfRows; i++) {
            SegmentNode2 rowNodeInfo = null;
            LuaTable data = (LuaTable) rowsData.elementAt(i);
            if (data.map.size() == 0) {
                continue;
            }

            rowNodeInfo = new SegmentNode2();

            Hashtable rowdata = data.map;
            l0 rowTemplate = resolveRowTemplate(rowdata);
       /* Accessibility config can be set using following precedence order
        * 1) Row data, 2) Row template */
            LuaTable rowAccessibilityInfo = null;
            // With no template, the row gets no accessibility config, even if the row data holds
            // one.
            if (rowTemplate != null)
                rowAccessibilityInfo = getAccessibilityConfig(rowdata, rowTemplate);

            rowNodeInfo.type = registerViewType(rowTemplate, rowNodeInfo);
            rowNodeInfo.font = rowTemplate;
            if (rowTemplate instanceof FlexContainer2) {
                Boolean[] boolArray = CloneBoxUtil.getCallbackFlags(rowTemplate);
                boolArray[0].booleanValue();
                rowNodeInfo.selected = boolArray[1];

            }

            rowNodeInfo.value = data;
            rowNodeInfo.properties = rowAccessibilityInfo;
            rowNodeInfo.layout = buildRowInfo(data);

            applyRowAnimation(rowNodeInfo, rowAnimationObj);

            RowNodeHolder iRowInfo;
            iRowInfo = new RowNodeHolder(rowNodeInfo);

            sectionRows.add(iRowInfo);
            noOfAddedRowsIntoSection++;
        }
        return noOfAddedRowsIntoSection;
    }

    /**
     * The view type is the index of the template object in sectionList, so rows sharing a template
     * share a type. Only the first node registered for a type is cached, and nothing is cached
     * while viewState is null.
     */
    private int registerViewType(Object viewType, SegmentNode2 aTemplateNode) {
        int viewTypeIndex = sectionList.indexOf(viewType);
        if (viewTypeIndex == -1) {
            sectionList.add(viewType);
            viewTypeIndex = sectionList.size() - 1;
            if(viewState != null)
                viewState.viewTypeCache.put(viewTypeIndex, aTemplateNode);
        }
        return viewTypeIndex;
    }


    /* returns accessibility table configure on row template or row data.
    * Row data config has highest precedence. Returns null if there is no configuration
    * present. */
    private LuaTable getAccessibilityConfig(Hashtable rowData, l0 rowTemplate) {
        // Row data takes precedence over the template. A null template returns null before the row
        // data is looked at.
        if (rowTemplate == null)
            return null;

        Object accConfig = rowData.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (accConfig != null && accConfig instanceof LuaTable) {
            return (LuaTable) accConfig;
        }

        accConfig = rowTemplate.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (accConfig != LuaNil.nil && accConfig instanceof LuaTable) {

            return (LuaTable) accConfig;
        }

        return null;
    }

    /**
     * With headers and footers shown, each element of rowData is a whole section table. Otherwise
     * the elements are rows appended to the last section.
     */
    private void addRowsAndRefresh(Vector rowData, LuaTable rowAnimationObj) {
        if (viewState.showHeadersFooters) {
            addSections(rowData, -1, rowAnimationObj);
        } else {
            appendRows(rowData, rowAnimationObj);
        }
        updateTemplateWidgets();
    }

    private void updateTemplateWidgets() {
        if (templateWidgets == null || templateWidgets.isEmpty()) {
            return;
        }
        CommonUtil.a(this, templateWidgets);
    }


    private void removeTemplatesFrom(int fromIndex) {
        if (templateWidgets == null || templateWidgets.isEmpty()) {
            return;
        }
        // The sublist is copied so the call works on a snapshot rather than a live view. fromIndex
        // must lie between 0 and the list size.
        ArrayList<LuaWidget> templateList = new ArrayList<LuaWidget>(templateWidgets.subList(fromIndex, templateWidgets.size()));
        CommonUtil.a(this, templateList);
    }

    protected y resolveRowSkin(LuaTable data) {
        // A "template" entry must be an l0, or the cast throws. Without one, fallbackTemplate is
        // used.
        Object template = data.map.get("template");
        l0 rowTemplate;
        if (template != null)
            rowTemplate = (l0) template;
        else
            rowTemplate = fallbackTemplate;
        if (rowTemplate == null)
            return null;
        Object skin = rowTemplate.getTable(ATTR_WIDGET_SKIN);
        if (skin != LuaNil.nil)
            return SkinConverter.convert(skin);
        return null;
    }

    protected y resolveDefaultSkin(LuaTable data) {
        Object template = data.map.get("template");
        l0 hdrTemplate;
        if (template != null)
            hdrTemplate = (l0) template;
        else
            hdrTemplate = sectionHeaderTemplate;
        if (hdrTemplate == null)
            return null;
        Object skin = hdrTemplate.getTable(ATTR_WIDGET_SKIN);
        if (skin != LuaNil.nil)
            return SkinConverter.convert(skin);
        return null;
    }

    private MetaInfo buildSectionInfo(Object data) {
        MetaInfo rowInfo = null;
        // Non-table data, such as a string title, gets no layout info.
        if (!(data instanceof LuaTable)) {
            return rowInfo;
        }
        LuaTable hdrData = ((LuaTable) data);
        // The lowercase "metainfo" key wins over "metaInfo".
        Object value = hdrData.getTable("metainfo");
        if (value == LuaNil.nil) {
            value = hdrData.getTable("metaInfo");
        }
        if (value == LuaNil.nil || value == null) {
            y hdrTemplateSkin = resolveDefaultSkin(hdrData);
            rowInfo = new MetaInfo();
            rowInfo.widget = hdrTemplateSkin;
        } else {
            if (value instanceof LuaTable) {
                rowInfo = new MetaInfo();
                LuaTable metainfo = (LuaTable) value;
                Object skin = metainfo.getTable("skin");
                if (skin != LuaNil.nil) {
                    rowInfo.widget = SkinConverter.convert(skin);
                } else {
                    rowInfo.widget = resolveDefaultSkin(metainfo);
                }
            } else {
                // A metainfo value that is not a table is an error.
                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
            }

        }
        return rowInfo;
    }

    private MetaInfo buildRowInfo(LuaTable data) {
        MetaInfo rowInfo;
        Object value = data.getTable("metainfo");
        if (value == LuaNil.nil) {
            value = data.getTable("metaInfo");
        }
        if (value == LuaNil.nil) {
            y templateSkin = resolveRowSkin(data);
            rowInfo = new MetaInfo();
            rowInfo.active = true;
            rowInfo.widget = templateSkin;

            String identifier = null;
            if (defaultSkinName != null) {
                identifier = (String) defaultSkinName;
            }
            identifier = null;
            if (defaultIdentifier != null) {
                identifier = (String) defaultIdentifier;
            }
            rowInfo.label = identifier;
        } else {
            if (value instanceof LuaTable) {
                LuaTable metainfo = (LuaTable) value;

                // A metainfo table without keys holds the actual table at index 1
                if (metainfo.hashSize() == 0) {
                    // Lua arrays are 1-based, so the first array element is read with key 1.0.
                    metainfo = (LuaTable) metainfo.getTable(1.0);
                }

                rowInfo = new MetaInfo();
                rowInfo.active = true;
                Object clickable = metainfo.getTable("selectable");
                if (clickable != LuaNil.nil) {
                    // A string counts as selectable only when it equals "true", ignoring case. Any
                    // other non-nil value must be a Boolean.
                    if (clickable instanceof String) {
                        rowInfo.active = ((String) clickable).equalsIgnoreCase("true");
                    } else {
                        rowInfo.active = (Boolean) clickable;
                    }
                }
                Object skin = metainfo.getTable("skin");
                if (skin != LuaNil.nil) {
                    rowInfo.widget = SkinConverter.convert(skin);
                } else {
                    rowInfo.widget = resolveRowSkin(data);
                }
                String identifier = null;
                if (defaultSkinName != null) {
                    identifier = (String) defaultSkinName;
                }
                identifier = null;
                if (defaultIdentifier != null) {
                    identifier = (String) defaultIdentifier;
                }
                rowInfo.label = identifier;
            } else {
                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
            }

        }
        return rowInfo;
    }

    /**
     * rowIndex stays fixed because each removal shifts the following rows down onto it. Returns
     * {absolute position of the first removed row, count removed}. Removal stops early once
     * rowIndex falls out of range, and the position is -1 if nothing was removed.
     */
    public int[] removeRows(Vector<RowNodeHolder> sectionRows, int rowIndex, int sectionIndex, int count, LuaTable rowAnimationObj) {
        int removedRowsCnt = 0;
        int removedPosition = -1;
        for (int i = 0; i < count; i++) {
            if (rowIndex < 0 || rowIndex >= sectionRows.size()) {
                return new int[]{removedPosition, removedRowsCnt};
            }

            SegmentNode2 rowNodeInfo = sectionRows.get(rowIndex).rowNodeInfo;
            l0 rowTemplate = rowNodeInfo.font;

            // The shared fallback template is never detached, since other rows still use it.
            if (rowTemplate != null && rowTemplate != fallbackTemplate) {
                CommonUtil.b(this, rowTemplate);
                if(templateWidgets != null)
                    templateWidgets.remove(rowTemplate);
            }

            SegmentNode2 iNode = sectionRows.get(rowIndex).rowNodeInfo;
            setRowAnimation(iNode, rowAnimationObj);
            if (i == 0) {
                // The absolute position is taken before the first removal, while the row still
                // exists.
                removedPosition = viewState.toAbsoluteIndex(sectionIndex, rowIndex);
            }

            Object removedNode = sectionRows.remove(rowIndex);

            if (removedNode != null) {
                // A removed node must not stay referenced as the selection.
                if (viewState.selectedNode == removedNode) {
                    viewState.selectedNode = null;
                }
                removedRowsCnt++;
            }
        }

        return new int[]{removedPosition, removedRowsCnt};
    }

    private void onSectionRemoved(int sectionIndex) {
        // Indexes of sections after the removed one shift down by one. Removing the selected
        // section clears the selection.
        int selectedSectionIndex = viewState.selectedSection;
        if (selectedSectionIndex == sectionIndex) {
            viewState.selectedSection = -1;
            viewState.selectedRow = -1;
        } else if (selectedSectionIndex > sectionIndex) {
            selectedSectionIndex--;
            viewState.selectedSection = selectedSectionIndex;
        }
    }


    private void setRowData(LuaTable data, int rowIndex, int sectionIndex, LuaTable aRowAnimationObj) {
        SectionData curSectionInfo = sections.get(sectionIndex);
        Vector<RowNodeHolder> curSectionRows = curSectionInfo.rows;
        int noOfRowsInSection = curSectionRows.size();
        // Example of the clamp: with 5 rows, rowIndex 3 and 4 new rows, rownum is 7. Only 2 rows
        // are replaced, and data is cut down to its first 2 entries.
        if(rowIndex < noOfRowsInSection) {

            int replaceRowscnt = data.size();
            int rownum = rowIndex + replaceRowscnt;
            if (rownum > noOfRowsInSection) { // clamp to the rows present in the section
                replaceRowscnt = noOfRowsInSection - rowIndex;
                LuaTable datanew = new LuaTable();
                datanew.list = new Vector<Object>(data.list.subList(0, replaceRowscnt));
                data = datanew;
            }

            // The old rows are removed first, then the new ones are inserted at the same rowIndex,
            // so the row count of the section is unchanged.
            int[] pos = removeRowsFromSection(rowIndex, sectionIndex, replaceRowscnt, null);
            if (e_2 == KONY_WIDGET_RESTORE) {
                viewUpdater.setSize(pos[0], replaceRowscnt);
                adapter.notifyItemRangeRemoved(pos[0], replaceRowscnt);
            }

            sectionCount = 2;
            int addedRowsCnt = insertRowsIntoSection(data, rowIndex, sectionIndex, aRowAnimationObj);
            if (e_2 == KONY_WIDGET_RESTORE) {
                boolean reorderable = viewState.reorderable;
                int position = viewState.toAbsoluteIndex(sectionIndex, rowIndex);
                if (position != -1) {
                    viewUpdater.setScrollOffset(position, addedRowsCnt);
                    adapter.notifyRowsInserted(sectionIndex, rowIndex, addedRowsCnt);
                }
            }
        }else{
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }

    /**
     * aEndIndex is inclusive and clamped to the last row. removeRows is a live view of
     * sectionRows, so clearing it removes those rows from the section.
     */
    private int removeRowRange(Vector<RowNodeHolder> sectionRows, int aStartIndex, int aEndIndex, int sectionIndex, LuaTable aRowAnimationObj) {
        int secRowCnt = sectionRows.size();
        int endIndexExclusive = aEndIndex + 1;
        if (endIndexExclusive > secRowCnt)
            endIndexExclusive = secRowCnt;
        List removeRows = sectionRows.subList(aStartIndex, endIndexExclusive);
        int removedRowscnt = removeRows.size();
        for (int j = 0; j < removedRowscnt; j++) {
            SegmentNode2 iNode = ((RowNodeHolder) removeRows.get(j)).rowNodeInfo;
            applyRowAnimation(iNode, aRowAnimationObj);
        }

        int selectedSectionIndex = viewState.selectedSection;
        if (selectedSectionIndex == sectionIndex) {
            int selectedRowIndex = viewState.selectedRow;
            if (selectedRowIndex >= aStartIndex && selectedRowIndex < endIndexExclusive) {
                viewState.selectedSection = -1;
                viewState.selectedRow = -1;
            } else if (selectedRowIndex > endIndexExclusive) {
                selectedRowIndex -= removedRowscnt;
                viewState.selectedRow = selectedRowIndex;
            }

            if (viewState.rowSpacing == 1) {
                int prevSelIndex = viewState.indexOfNodeInRows(sectionRows, viewState.selectedNode);
                if (prevSelIndex != -1) {
                    viewState.selectedNode = null;
                }
            }
        }

        // The absolute position must be read before the rows are cleared. A negative result falls
        // back to a full data-set refresh.
        int rmRowPosition = viewState.toAbsoluteIndex(sectionIndex, aStartIndex);

        removeRows.clear();

        if (e_2 == KONY_WIDGET_RESTORE) {
            if (rmRowPosition >= 0) {
                adapter.notifyRangeRemoved(rmRowPosition, removedRowscnt);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        return removedRowscnt;
    }

    /**
     * This only applies the remove animation to the header and rows. Nothing is removed from the
     * section here.
     */
    private void removeSectionRows(SectionData aSectionData, LuaTable aRemoveRowAnimationObj) {
        SegmentNode2 iNode = aSectionData.header;
        if (iNode != null) { // For header rows
            applyRowAnimation(iNode, aRemoveRowAnimationObj);
        }
        //For section/rows
        Vector<RowNodeHolder> rows = aSectionData.rows;
        int rowCnt = rows.size();
        for (int j = 0; j < rowCnt; j++) {
            SegmentNode2 iRowNode = rows.get(j).rowNodeInfo;
            applyRowAnimation(iRowNode, aRemoveRowAnimationObj);
        }
    }

    /**
     * This only animates every section. The sections vector itself is left unchanged.
     */
    private void removeAllSections(LuaTable aRemoveRowAnimationObj) {
        int isectioncnt = sections.size();
        for (int r = 0; r < isectioncnt; r++) {
            SectionData iSectionData = sections.get(r);
            removeSectionRows(iSectionData, aRemoveRowAnimationObj);
        }
    }

    public interface ScrollListener {
    }

    // Records the selected item and passes the event on to the onItemSelect callback.
    class ItemSelectFunction extends Function {

        @Override
        public Object[] execute(Object[] params) throws Exception {
            // params[1] and params[2] must hold Integer values, or the casts throw.
            int sectionIndex = (int) params[1];
            int rowIndex = (int) params[2];
            ((Boolean) params[3]).booleanValue();

            // Update selection model.
            viewState.selectedSection = sectionIndex;
            viewState.selectedRow = rowIndex;

            // Call the listener.
            Object listener = CollectionView.this.super$getTable("onItemSelect");
            if (listener != LuaNil.nil) {
                // The converted indexes replace the raw ones in the same array before it is passed
                // on to the onItemSelect listener.
                params[1] = CommonUtil.c(sectionIndex);
                params[2] = CommonUtil.c(rowIndex);
                ((Function) listener).execute(params);
            }

            return null;
        }

    }
}
