package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.ui.l0;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Vector;

public class CollectionView extends LuaWidget implements TableOperations, ScrollHandler.ScrollEventListener {

    public static String onPullEvent = "onPull";
    public static String releaseEventName = "releaseToPullRefreshView";
    public static String KEY_ON_SCROLLING = "onScrolling";
    private SegmentModel viewState;
    private CollectionAdapter adapter = null;
    private BaseScrollManager scrollMgr = null;
    // Row operation whose animation is being applied: 0 add, 1 remove, 2 set
    private int sectionCount;


    private LinkedHashSet<String> sectionKeys = new LinkedHashSet<>();

    private Vector<SectionData> sections = new Vector<>(1);
    private LuaTable widgetDataMap;

    public interface Callback {}

    private int insertRowsIntoSection(LuaTable rowsData, int rowIndex, int sectionIndex, LuaTable aRowAnimationObj) {
        int noOfRows = rowsData.list.size();
        int noOfAddedRowsIntoSection = 0;
        Vector<RowInfo> sectionRows = (Vector<RowInfo>) (Vector) sections.get(sectionIndex).rows;
        for (int i = 0; i < noOfRows; i++) {
            LuaTable data = (LuaTable) rowsData.list.elementAt(i);
            // Empty row tables are skipped without advancing rowIndex, so they take no slot and
            // are not counted.
            if (data.map.size() == 0) {
                continue;
            }
            SegmentNode2 rNode = new SegmentNode2();
            Hashtable rowdata = data.map;

            l0 rowTemplate = resolveRowTemplate(rowdata);
            LuaTable rAcccessibilityConfigTable = null;

            if (rowTemplate != null) {
                rAcccessibilityConfigTable = a(rowdata, rowTemplate);
            }

            rNode.type = a((Object) rowTemplate, rNode);
            rNode.font = rowTemplate;
            if (rowTemplate instanceof FlexContainer2) {
                boolean clickable = false;
                Boolean[] boolArray = CloneBoxUtil.getCallbackFlags(rowTemplate);
                clickable = boolArray[0];
                rNode.selected = boolArray[1];
            }

            rNode.value = data;
            rNode.properties = rAcccessibilityConfigTable;
            rNode.layout = buildRowInfo(data);

            applyRowAnimation(rNode, aRowAnimationObj);

            RowNodeHolder iRowInfo = new RowNodeHolder(rNode);
            // An index past the end of the section appends the row instead of failing.
            if (rowIndex < sectionRows.size()) {
                ((Vector) sectionRows).add(rowIndex, iRowInfo);
            } else {
                ((Vector) sectionRows).add(iRowInfo);
            }
            rowIndex++;
            noOfAddedRowsIntoSection++;
            //update selected row if needed
            if (viewState.selectedSection == sectionIndex) {
                int selectedRowIdx = viewState.selectedRow;
                if (selectedRowIdx >= rowIndex) {
                    viewState.selectedRow = ++selectedRowIdx;
                }
            }
        }
        return noOfAddedRowsIntoSection;
    }

    public void setData(LuaTable data, Object rowAnimationObj) {
        sectionCount = 2;
        KonyApplication.b().b(0, "LuaCollectionView", "Setting data at SetData()");
        // A non-empty widgetDataMap is required before any data can be set. Otherwise a LuaError
        // (9999) is thrown.
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError("widgetDataMap is not set for the Segment widget " + this.toString(), 9999);
        }
        // Clearing runs before the null and empty checks, so a null or empty table still leaves
        // the widget empty.
        clearSegment(null);
        if (data != null) {
            Vector rowdata = data.list;
            //if incoming data is empty just do not react
            if (rowdata.size() <= 0) {
                return;
            }
            //if the incoming data is defining the container as sections(header/footers) then show headers/footers
            viewState.showHeadersFooters = hasRowContent(rowdata, 0);
            // clearSegment has just emptied sectionKeys, so this branch always runs on this path.
            if (sectionKeys.isEmpty()) {
                releaseTemplates();
            }

            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (rowAnimationObj instanceof LuaTable) {
                    aRowAnimationObj = (LuaTable) rowAnimationObj;
                } else {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }
            a(rowdata, aRowAnimationObj);
        }
        super.setTable("data", LuaNil.nil);
    }

    @Override
    public void removeValue(LuaTable data, Object rowAnimationObj) {
        // The value 0 marks an add for row animations.
        sectionCount = 0;
        addAll2(data, rowAnimationObj);
    }

    @Override
    public void setField(LuaTable data, int rowIndex, int sectionIndex, Object rowAnimationObj) {
        sectionCount = 0;
        addRowData(data, rowIndex, sectionIndex, rowAnimationObj);
    }

    @Override
    public void insertAt(LuaTable data, int sectionIndex, Object rowAnimationObj) {
        sectionCount = 0;
        addSectionAt2(data, sectionIndex, rowAnimationObj);
    }


    @Override
    public void add(Object rowAnimationObj) {
        sectionCount = 1;
        clearSegment(rowAnimationObj);
        // The view is reloaded only when the widget is in the restored state.
        if (e_2 == KONY_WIDGET_RESTORE) {
            reloadView();
        }
    }

    public void removeRows(int rowIndex, int sectionIndex, int count, Object rowAnimationObj) {
        sectionCount = 1;
        // A negative count is ignored silently.
        if (count < 0) {
            return;
        }
        removeRowsAt(rowIndex, sectionIndex, count, rowAnimationObj);
    }

    @Override
    public void setAt(int rowIndex, int sectionIndex, Object rowAnimationObj) {

    }

    @Override
    public void addEntry(LuaTable data, Object rowAnimationObj) {
        // setData sets the same value again; it is repeated here for consistency.
        sectionCount = 2;
        setData(data, rowAnimationObj);
    }


    public void removeSections(int sectionIndex, int count, Object rowAnimationObj) {
        sectionCount = 1;
        removeSections2(sectionIndex, count, rowAnimationObj);
    }


    @Override
    public void set(int sectionIndex, Object rowAnimationObj) {

    }

    @Override
    public void replace(LuaTable data, int rowIndex, int sectionIndex, Object rowAnimationObj) {
        sectionCount = 2;
        setRowDataAt(data, rowIndex, sectionIndex, rowAnimationObj);
    }


    @Override
    public void replaceAt(LuaTable data, int sectionIndex, Object rowAnimationObj) {
        sectionCount = 2;
        setSectionAt2(data, sectionIndex, rowAnimationObj);
    }

    @Override
    public int indexOf(final Object[] params) {
        int removedRowsCnt = 0, rowIndex = 0, numOfRows = 0, sectionIndex = 0;
        LuaTable aRowAnimationObj = null;
        final int paramscnt = params.length;
        // params[1] is read without a length check, so callers must pass at least two entries. A
        // present but unconvertible row index returns 0 at once.
        if ((params[1] != null) && (params[1] != LuaNil.nil)) {
            final Object param = CommonUtil.b(params[1], 1);
            if (param == null) {
                return removedRowsCnt;
            }
            // The converted value is cast to Double. Any other type throws ClassCastException.
            rowIndex = ((Double) param).intValue();
        }

        if (paramscnt >= 3) {
            if ((params[2] != null) && (params[2] != LuaNil.nil)) {
                final Object param = CommonUtil.b(params[2], 1);
                if (param != null) {
                    numOfRows = ((Double) param).intValue();
                } else {
                    numOfRows = -1; // to use default limit
                }
            } else {
                numOfRows = -1; // to use default limit
            }
            if (paramscnt >= 4) {
                if ((params[3] != null) && (params[3] != LuaNil.nil)) {
                    final Object param = CommonUtil.b(params[3], 1);
                    if (param != null) {
                        sectionIndex = ((Double) param).intValue();
                    }
                }

                // An animation is read only when exactly five params are given, and it must then
                // be a LuaTable.
                if (paramscnt == 5) {
                    if ((params[4] != null) && params[4] instanceof LuaTable) {
                        aRowAnimationObj = (LuaTable) params[4];
                    } else {
                        throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                    }
                }
            }
        }
        if (sections == null) {
            return removedRowsCnt;
        }
        // An out-of-range section index falls back to section 0 instead of failing.
        if (sectionIndex > sections.size() - 1 || sectionIndex < 0) {
            sectionIndex = 0;
        }
        final SectionData sectionInfo = sections.elementAt(sectionIndex);
        final Vector<RowInfo> sectionRows = (Vector<RowInfo>) (Vector) sectionInfo.rows;
        final int rowscnt = sectionRows.size();
        // A missing or unreadable count (-1) means every row in the section.
        if (paramscnt < 3 || numOfRows < 0) {
            numOfRows = rowscnt;
        }
        // The start row must lie in the section and must not exceed the count. Otherwise nothing
        // is removed and 0 is returned.
        if ((rowIndex < 0) || rowIndex >= rowscnt || rowIndex > numOfRows) {
            return removedRowsCnt;
        }
        // A count past the end, or exactly one less than the row total, is widened to the whole
        // section. For example, 10 rows and a count of 9 become 10.
        if (numOfRows > rowscnt || numOfRows == (rowscnt - 1)) {
            numOfRows = rowscnt;
        }
        // Mark this as a removal so that the row animation is stored in the remove slots.
        sectionCount = 1;
        removedRowsCnt = removeRowRange((Vector) sectionRows, rowIndex, numOfRows, sectionIndex, aRowAnimationObj);
        return removedRowsCnt;

    }


    @Override
    public void addAll(Object[] params) {

    }

    @Override
    public void put(Object widget, Object rowObj) {

    }

    @Override
    public LuaTable merge(LuaTable searchCriteriaTable, LuaTable config) {
        return null;
    }

    @Override
    public void clear() {
    }

    @Override
    public LuaTable copy() {
        return null;
    }

    @Override
    public LuaTable getSubTable(int startIndex, int length) {
        return null;
    }

    @Override
    public void insert(LuaTable data, int absoluteRowIndex) {
        KonyApplication.b().b(0, "LuaCollectionView", "Enter addAt()");
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError("widgetDataMap is not set for the Segment widget " + this.toString(), 9999);
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid index to add data at: " + absoluteRowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        if (sectionKeys.isEmpty()) {
            releaseTemplates();
        }

        // If no section exists yet, an empty section is created without headers/footers so that
        // there is somewhere to insert.
        if (sections.size() == 0) {
            SectionData sectionInfo = new SectionData();
            sectionInfo.rows = new Vector<>();
            sections.add(sectionInfo);
            viewState.showHeadersFooters = false;
        }

        final int[] values = viewState.getSectionAndRow(absoluteRowIndex);
        int sectionIndex = -1, rowIndex = -1;
        if (values != null) {
            sectionIndex = values[0];
            rowIndex = values[1];
        } else {
            sectionIndex = sections.size() - 1;
            final SectionData sectionInfo = sections.get(sectionIndex);
            rowIndex = sectionInfo.rows.size();
        }
        // The row is inserted through setField, which marks the operation as an add for row
        // animations.
        setField(data, rowIndex, sectionIndex, null);

    }

    @Override
    public void removeFrom(LuaTable data, int absoluteRowIndex) {
        KonyApplication.b().b(0, "LuaCollectionView", "Enter setDataAt()");
        if (sections == null || sections.size() == 0) {
            KonyApplication.b().b(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid index to set data at: " + absoluteRowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            // Templates are released only after the index is validated.
            return;
        } else if (sectionKeys.isEmpty()) {
            releaseTemplates();
        }
        final int[] values = viewState.getSectionAndRow(absoluteRowIndex);
        int sectionIndex = -1, rowIndex = -1;
        if (values != null) {
            sectionIndex = values[0];
            rowIndex = values[1];
            replace(data, rowIndex, sectionIndex, null);
        } else {
            // An index that maps to no row is only logged, with no error raised.
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid index to set data at: " + absoluteRowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }

    }

    @Override
    public void remove(int absoluteRowIndex) {
        KonyApplication.b().b(0, "LuaCollectionView", "Enter removeAt()");
        if (sections == null) {
            KonyApplication.b().b(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid index to remove at: " + absoluteRowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        final int[] values = viewState.getSectionAndRow(absoluteRowIndex);
        int sectionIndex = -1, rowIndex = -1;
        if (values != null) {
            sectionIndex = values[0];
            rowIndex = values[1];
            setAt(rowIndex, sectionIndex, null);
        } else {
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid index to remove at: " + absoluteRowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }

    }

    private void applyRowAnimation(SegmentNode2 aNode, LuaTable aRowAnimationObj) {
        setRowAnimation(aNode, aRowAnimationObj);
    }


    private void setRowAnimation(SegmentNode2 aNode, LuaTable aRowAnimationObj) {
        // Only FlexContainer2 templates take row animations, and a null animation leaves the node
        // untouched.
        if (!(aNode.font instanceof FlexContainer2)) {
            return;
        }

        if (aRowAnimationObj == null) {
            return;
        }

        RowAdapter.RowHolder holder = null;
        if (aNode.view != null) {
            holder = (RowAdapter.RowHolder) aNode.view.getTag();
        }

        // The branch taken depends on sectionCount, which every public mutator sets before
        // delegating here. Each operation kind stores the animation in its own node field and its
        // own holder field, so a stale sectionCount files it under the wrong operation.
        if (sectionCount == 0) {
            aNode.index = 0;
            aNode.events = aRowAnimationObj;
            // Cache the animation data in the view holder
            if (holder != null) {
                holder.footerTable = aRowAnimationObj;
            }
        } else if (sectionCount == 1) {
            aNode.index = 1;
            aNode.styles = aRowAnimationObj;
            // Cache the animation data in the view holder
            if (holder != null) {
                holder.headerTable = aRowAnimationObj;
                //If row information is not set, go ahead and set it
                if (holder.rowData == null) {
                    // For a removal, a holder without row data gets a context table built from its
                    // adapter position. The indexes are stored as Double because Lua numbers are
                    // doubles.
                    LuaTable rowContext = new LuaTable();
                    int adaptorRowIndex = holder.getAdapterPosition();
                    int[] contextRowInfo = viewState.getSectionAndRowIndex(adaptorRowIndex);
                    if (contextRowInfo != null && contextRowInfo.length > 0) {
                        rowContext.setTable("sectionIndex", new Double(contextRowInfo[0]));
                        rowContext.setTable("itemIndex", new Double(contextRowInfo[1]));
                        holder.rowData = rowContext;
                    }
                }
            }
        } else if (sectionCount == 2) {
            aNode.index = 2;
            aNode.children = aRowAnimationObj;
            // Cache the animation data in the view holder
            if (holder != null) {
                holder.rowTable = aRowAnimationObj;
            }
        }
        if (holder == null) {
            a((RowAdapter.RowHolder) null, (SegmentNode2) null);
        } else {
            a(holder, aNode);
        }
    }

    private void addAll2(LuaTable data, Object rowAnimationObj) {
        KonyApplication.b().b(0, "LuaCollectionView", "Enter addAll()");
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError("widgetDataMap is not set for the Segment widget " + this.toString(), 9999);
        }
        // data must be non-null. Its list is read without a check.
        Vector rowdata = data.list;
        if (rowdata.size() <= 0) {
            return;
        }
        if (sectionKeys.isEmpty()) {
            releaseTemplates();
        }
        boolean isDataWithSections = hasRowContent(rowdata, 0);

        LuaTable aRowAnimationObj = null;
        if (rowAnimationObj != null) {
            if (rowAnimationObj instanceof LuaTable) {
                aRowAnimationObj = (LuaTable) rowAnimationObj;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }

        //If there are existing rows and the incoming data format (with or without header/footers) differs, fail
        boolean viewHasSections = viewState.showHeadersFooters;
        // Rows are appended only when the incoming format (with or without headers/footers)
        // matches the current one. A mismatch is accepted only while no sections exist, and then
        // the incoming format is adopted.
        if ((viewHasSections && isDataWithSections) || (!viewHasSections && !isDataWithSections)) {
            a(rowdata, aRowAnimationObj);
        } else {
            if (sections.size() == 0) {
                //if the incoming data is defining the container as sections(header/footers) then show headers/footers
                viewState.showHeadersFooters = isDataWithSections;
                a(rowdata, aRowAnimationObj);
            } else {
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(LuaWidget.ATTR_WIDGET_ID)
                        + "' through addAll() is not in sync with the format of existing data", 9999);
            }
        }
    }

    private void clearSegment(Object rowAnimationObj) {
        LuaTable aRowAnimationObj = null;
        // The animation is validated before any state is cleared, so a bad argument leaves the
        // widget untouched.
        if (rowAnimationObj != null) {
            if (rowAnimationObj instanceof LuaTable) {
                aRowAnimationObj = (LuaTable) rowAnimationObj;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }
        sectionKeys.clear();
        resetSegmentState();
        int rowcount = 0, iSectionsCnt = 0, iRowsCnt = 0;

        if (sections != null && !sections.isEmpty()) {
            // The row count is read before the sections are removed, because removal drops it.
            rowcount = viewState.getRowCount();
            removeAllSections(aRowAnimationObj);
            sections.clear();
            viewState.selectedNode = null;
            viewState.selectedSection = -1;
            viewState.selectedRow = -1;

        } else {
            // Since there is NO data currently set to this widget, showheaders will not be set.
            // modify the data table to contain empty data
            super.setTable("data", LuaNil.nil);
        }
        viewState.showHeadersFooters = false;

        // Both subtracted counts are still 0 here, so this equals rowcount. The adapter is then
        // told to drop rows starting at position 0.
        iRowsCnt = rowcount - iSectionsCnt - iRowsCnt;
        // The view is notified only when the widget is in the restored state and there were rows
        // to drop.
        if (e_2 == KONY_WIDGET_RESTORE && iRowsCnt > 0) {
            scrollMgr.resetLayout();
            adapter.notifyRowsRemoved(iSectionsCnt, iRowsCnt);
        }
    }

    private void removeRowsAt(int rowIndex, int sectionIndex, int count, Object aRowAnimationObj) {
        if (sections == null) {
            KonyApplication.b().b(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (rowIndex < 0) {
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid section index " + sectionIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }
        LuaTable aRowAnimationData = null;
        if (aRowAnimationObj != null) {
            if (aRowAnimationObj instanceof LuaTable) {
                aRowAnimationData = (LuaTable) aRowAnimationObj;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }
        if (sectionIndex < sections.size()) {
            int[] rmRowPosition;
            rmRowPosition = removeRowsFromSection(rowIndex, sectionIndex, count, aRowAnimationData);
            // The removed-row pair is passed to the scroll manager and adapter only when the
            // widget is restored and something was removed.
            if (e_2 == KONY_WIDGET_RESTORE && rmRowPosition[0] >= 0) {
                scrollMgr.setSize(rmRowPosition[0], rmRowPosition[1]);
                adapter.notifyRowsRemoved(rmRowPosition[0], rmRowPosition[1]);
            }
        } else {
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid section index " + sectionIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }
    }

    /**
     * {-1, 1} is returned when nothing is removed. Callers test element 0 against -1 or 0 before
     * notifying the view.
     */
    private int[] removeRowsFromSection(int rowIndex, int sectionIndex, int count, LuaTable aRowAnimationObj) {
        final int[] removeRowPos = {-1, 1};
        final SectionData sectionInfo = sections.get(sectionIndex);
        final Vector<RowInfo> sectionRows = (Vector<RowInfo>) (Vector) sectionInfo.rows;
        // Both rowIndex and count must fit within the section size. A rejected request is only
        // logged.
        if (rowIndex < (sectionRows.size()) && count <= (sectionRows.size())) {
            int[] removeRowPos1 = a((Vector) sectionRows, rowIndex, sectionIndex, count, aRowAnimationObj);
            if (removeRowPos1[0] != (-1)) {
                // A selection on the first removed row is cleared. A selection below it moves up
                // by one. For example, a selected row 7 becomes 6.
                if (viewState.selectedSection == sectionIndex) {
                    int selectedRowIdx = viewState.selectedRow;
                    if (selectedRowIdx == rowIndex) {
                        viewState.selectedRow = -1;
                        viewState.selectedSection = -1;
                    } else if (selectedRowIdx > rowIndex) {
                        viewState.selectedRow = --selectedRowIdx;
                    }
                }
            }
            return removeRowPos1;
        } else {
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid index to remove row at: " + rowIndex + " in" +
                    "  section " + sectionIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }
        return removeRowPos;
    }

    private void setRowDataAt(final LuaTable aRowsData, int rowIndex, int sectionIndex, final Object rowAnimationObj) {
        if (sections == null || sections.size() == 0) {
            KonyApplication.b().b(2, "LuaCollectionView", "Segment is empty");
            return;
        }
        if (rowIndex < 0) {
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid row index to set data at: " + rowIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        } else if (sectionKeys.isEmpty()) {
            releaseTemplates();
        }

        if (sectionIndex < 0) {
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid section index to set data at: " + sectionIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
            return;
        }

        // This check comes after the index checks, so bad indexes are logged rather than thrown.
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError("widgetDataMap is not set for the Segment widget " + this.toString(), 9999);
        }

        LuaTable aRowAnimationObj = null;
        if (rowAnimationObj != null) {
            if (rowAnimationObj instanceof LuaTable) {
                aRowAnimationObj = (LuaTable) rowAnimationObj;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }

        // A section index past the end is only logged.
        if (sectionIndex < sections.size()) {
            setRowData(aRowsData, rowIndex, sectionIndex, aRowAnimationObj);
        } else {
            KonyApplication.b().b(2, "LuaCollectionView", "Invalid section index " + sectionIndex + " in segment " + super.getTable(LuaWidget.ATTR_WIDGET_ID));
        }
    }
}
