package com.solvavo.api.ui.collectionview;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetInSegUIEventListener;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.api.ui.segui2.ISegUIMethods;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

public class LuaCollectionView extends LuaWidget implements ISegUIMethods, KonyCollectionView.SegmentScrollEvents
{
	public static String ATTR_COLLVIEW_ITEM_TEMPLATE;
	public static String ATTR_SEGUI_SECTION_HEADER_TEMPLATE;
	public static String ATTR_SEGUI_SECTION_FOOTER_TEMPLATE;
	public static String ATTR_SEGUI_RETAIN_SELECTION;
	public static String ATTR_COLLVIEW_DATA;
	public static String ATTR_SEGUI_SELECTION_BEHAVIOR;
	public static String ATTR_SEGUI_CONTENT_OFFSET_MEASURED;
	public static String ATTR_SEGUI_WIDGET_DATA_MAP;
	public static String ATTR_COLLVIEW_SELECTED_ITEM_INDEX;
	public static String ATTR_COLLVIEW_SELECTED_ITEM_INDICES;
	
	private static String sectionIndexKey;
	private static String rowIndexKey;
	private boolean isDataLoaded;
	private ArrayList<LuaWidget> childWidgets;
	private int dataAddOffset;
	private KonyCollectionView collectionView;
	private CollectionViewModel viewModel;
	private Vector<Node> headerNodes; 
	private CollectionRowAdapter adapter = null;
	private IKonyLayoutManager layoutManager = null;
	// flag to check for segment headers
	private boolean hasSegmentHeaders = false;
	private Vector<SectionData> sections;
	private LuaContainer itemTemplate;
	private LuaContainer sectionHeaderTemplate;
	private LuaContainer rowTemplate;
	public Function onScrollFunction;
	private LuaTable widgetDataMap;
	
	@Override
	public Object getTable(Object key)
	{
		// Interning lets every attribute check below compare with == against the ATTR_ constants;
		// this depends on those constants holding interned strings.
		String akey = ((String)key).intern();
		Object value = null;
		
		if (akey == ATTR_COLLVIEW_SELECTED_ITEM_INDEX)
		{
			value = getSelectedItemIndex();
		}
		else if (akey == ATTR_COLLVIEW_SELECTED_ITEM_INDICES)
		{	
			value = getSelectedItemIndices();
		}
		else if (akey == ATTR_COLLVIEW_DATA)
		{
			value = getDataTable();
		}
		else if (akey == ATTR_SEGUI_WIDGET_DATA_MAP)
		{
			value = widgetDataMap; 
		}
		else if (akey == ATTR_COLLVIEW_ITEM_TEMPLATE)
		{
			// A template that has no controller name is returned as the object itself; one that
			// has a controller name is returned by its ID string.
			if(rowTemplate == null || rowTemplate.getTable("_konyControllerName") == LuaNil.nil) {
				value = rowTemplate;
			}
			else {
				value = rowTemplate.getID();
			}
		}
		else if (akey == ATTR_SEGUI_SECTION_HEADER_TEMPLATE)
		{
			if(itemTemplate == null || itemTemplate.getTable("_konyControllerName") == LuaNil.nil) {
				value = itemTemplate;
			}
			else {
				value = itemTemplate.getID();
			} 
		}
		else if (akey == ATTR_SEGUI_SECTION_FOOTER_TEMPLATE)
		{
			if(sectionHeaderTemplate == null || sectionHeaderTemplate.getTable("_konyControllerName") == LuaNil.nil) {
				value = sectionHeaderTemplate;
			}
			else {
				value = sectionHeaderTemplate.getID();
			}
		}
		else if (akey == ATTR_SEGUI_SELECTION_BEHAVIOR)
		{
			value = new Double(viewModel.mSelectionBehaviour);
		}
		else if (akey == ATTR_SEGUI_RETAIN_SELECTION)
		{
			value = viewModel.mRetainSelection;
		}
		else if (akey == ATTR_SEGUI_CONTENT_OFFSET_MEASURED)
		{
			value = getScrollOffset();
		}
		// Keys that are not handled here, and handled keys whose value is null or nil, fall back
		// to the base widget's attribute table.
		if(value == null || value == LuaNil.nil) {
			value = super.getTable(akey);
		}
		return value;
	}

	@Override
	public String getType() 
	{
		return "CollectionView";
	}
	
	@Override
	public LuaTable getUpdatedSearchResults()
	{
		return null;
	}

	public LuaTable getVisibleItems()
	{
		int visibleViewCount = collectionView.getChildCount();
		LuaTable items = new LuaTable();

		Rect rect = new Rect();
		collectionView.getHitRect(rect);

		// The hit rect is moved to origin 0,0 so it can be compared with child bounds, which are
		// relative to the list. For a hit rect of (10,20)-(310,620), the test rect is
		// (0,0)-(300,600).
		Rect screenRect = new Rect(0, 0, rect.right - rect.left, rect.bottom - rect.top);
		for (int loop=0; loop < visibleViewCount; ++loop)
		{	
			View cView = collectionView.getChildAt(loop);
			KonyCollectionViewBaseAdapter.ViewHolder viewHolder 
			= (KonyCollectionViewBaseAdapter.ViewHolder)cView.getTag();
			if(screenRect.intersects(cView.getLeft(), cView.getTop(), cView.getRight(), cView.getBottom()))
			{
				int adaptorIndex =  collectionView.getChildAdapterPosition(cView);
				Node node = viewModel.getNodeAt(adaptorIndex);
				// Header and footer nodes take adapter positions but are not items, so they are
				// left out of the result.
				if(!node.isHeaderNode && !node.isFooterNode) {
					// A script-side clone is created on demand the first time a visible item is
					// handed out.
					if (!viewHolder.cloneBox.isJsObjectCloneCreated())
					{
						TemplateUtil.createNativeCloneSync(viewHolder.cloneBox, this);
					}
					items.list.add(viewHolder.cloneBox);
				}
			}
		}

		return items;
	}

	@Override
	public View getWidget() 
	{
		if(konyWidget != null) {
			return konyWidget;
		}
		// A widget restored from backup must rebuild its state from its attributes before layout
		// is applied.
		if(widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			initFromAttributes();
		}
		collectionView.applyLayout();
		konyWidget = collectionView.getViewObject();
		return konyWidget;
	}
	
	public WidgetInSegUIEventListener getWidgetInSegUIEventListener()
	{
		return new WidgetEventListener();
	}

	@Override
	public int getWidth()
	{
		return 0;
	}

	@Override
	public void handleOrientationChange(int width)
	{		
		// A backed-up widget has no live view to resize, so orientation changes are ignored until
		// it is restored.
		if(widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		Object padding = super.getTable(ATTR_WIDGET_PADDING);
		
		if( padding != null && padding != LuaNil.nil) {
			collectionView.setPadding(convertPaddingToPixels(padding, this.parent));
		}
		
		Object margins = super.getTable(ATTR_WIDGET_MARGIN);

		if( margins != null && margins != LuaNil.nil) {
			collectionView.setMargins(convertMarginsToPixels(margins, this.parent));
		}

		setContainerHeight();
		setHeight();

	}
	
	public boolean isAutoGrowHeightDefined(LuaWidget container) {
		Object objectGrowMode = container.getTable("autogrowMode");
		boolean found = false;
		if(objectGrowMode != LuaNil.nil) {
			Double autoGrowMode = (Double) CommonUtil.getConvertedParamValue(objectGrowMode, 1);
			// Auto-grow is detected only when autogrowMode converts to the number 1.
			if(autoGrowMode != null && 1 == autoGrowMode.intValue()) {
				found = true;
			}
		}
		return found;
	}

	public boolean isContainerHeightSet()
	{
		return heightPercent != -1;
	}

	public boolean isScreenLevel()
	{
		return isDataLoaded;
	}

	public void notifyItemSelectionChange(Object selectedIndices)
	{
		// Only selection behaviours 0 and 1 are updated row by row; any other behaviour refreshes
		// the whole view.
		if(!(viewModel.mSelectionBehaviour == 0 ||
			viewModel.mSelectionBehaviour == 1))
		{
			refreshView();
			return;
		}

		int rowIndex = viewModel.getRowIndexAt(viewModel.mSelectedSectionIndex, viewModel.mSelectedRowIndex);

		// A row index of -1 means there is no current selection. Under behaviour 1 the previously
		// selected row is notified once, then forgotten.
		if (rowIndex == -1)
		{
			if(viewModel.mSelectionBehaviour == 1 &&
			   viewModel.prevSelectedNode != null)
			{
				notifySelectedRowChanged();
				viewModel.prevSelectedNode = null;
			}
			return;
		}

		if (selectedIndices != LuaNil.nil)
		{
			LuaTable selectedItem = (LuaTable)selectedIndices;
			Vector indices = selectedItem.list;

			// An empty index table leaves the selection unchanged.
			if(selectedItem.list.size() == 0) {
				return;
			}

			if(!indices.isEmpty()) {
				int section = -1 ;
				int row = -1;
				Object obj = indices.get(0);
				// Two index shapes are accepted: {section, row}, and {{section, {row}}} for nested
				// tables. Any other nested shape is logged and rejected.
				if(obj instanceof LuaTable)  {
					indices = ((LuaTable)obj).list;
					section = ((Double)indices.get(0)).intValue();
					obj = indices.get(1);
					if(obj instanceof LuaTable) {
						row = ((Double)((LuaTable)obj).list.get(0)).intValue();
					}else{
						KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView",
								"Invalid input params");
						return;
					}
				} else {
					section = ((Double)indices.get(0)).intValue();
					row = ((Double)indices.get(1)).intValue();
				}
				// The notification applies only when the given indices match the model's current
				// selection.
				if(section != viewModel.mSelectedSectionIndex || row != viewModel.mSelectedRowIndex)
				{
					return;
				}
			}
		}

		if (viewModel.mSelectionBehaviour == 1)
		{
			int prevIndex = viewModel.getAdaptorIndexFromNode(viewModel.prevSelectedNode);

			// Under single selection the old row is notified only when the selection has moved to
			// a different adapter position.
			if (prevIndex != rowIndex)
			{
				notifySelectedRowChanged();
				viewModel.prevSelectedNode = viewModel.getNodeAt(
						viewModel.getRowIndexAt(viewModel.mSelectedSectionIndex, viewModel.mSelectedRowIndex));
			}
		}
		if( rowIndex != -1) {
			adapter.notifyRowsChangedRange(viewModel.mSelectedSectionIndex, viewModel.mSelectedRowIndex, 1);
		}
	}
	
	public void onRowClicked(int ind0, int ind1, boolean issectionheader)
	{
		Message message = Message.obtain();
		// The event is posted to the script handler thread, not run inline. The DropMultipleTaps
		// flag asks the handler to drop repeated taps.
		message.what = 1;
		message.obj = this.onScrollFunction;
		Bundle bundle = new Bundle(4);
		bundle.putSerializable("key0", this);
		bundle.putSerializable("key1", ind0);
		bundle.putSerializable("key2", ind1);
		bundle.putSerializable("key3", issectionheader);
		bundle.putSerializable("DropMultipleTaps", true);
		message.setData(bundle);
		KonyMain.getLuaHandler().sendMessage(message);
	}

	@Override
	public void onRowDisplay(Object[] eventArgs) {	}
	
	@Override
	public void onWidgetAnimationEnd() {
		super.onWidgetAnimationEnd();
		// Animation end triggers a refresh only for a restored widget whose layout manager exists.
		if(widgetState == LuaWidget.KONY_WIDGET_RESTORE && layoutManager != null) {
			refreshView();
		}
	}

	public void populateData()
	{
		KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView",
				"Enter populateData()");
		if(this.hasSegmentHeaders && this.headerNodes != null && this.headerNodes.size() > 0) {
			collectionView.setNumberOfSegmentHeaders(this.headerNodes.size());
		}

		int sectionCount = (sections != null ? sections.size() : 0);
		// Existing sections, or an absent data attribute, only need a refresh. Otherwise the
		// stored data table is loaded through setData.
		if (sectionCount > 0 || (super.getTable(ATTR_COLLVIEW_DATA) == LuaNil.nil) )
		{
			refreshView();
		}
		else
		{
			LuaTable dataTable = (LuaTable)super.getTable(ATTR_COLLVIEW_DATA);
			setData(dataTable, null);
		}
		
		if(viewModel.mIsDataWithSections && this.hasSegmentHeaders){
			enableHeaders();
		}
	}

	@Override
	public void raiseOnScrollEvent(String eventName) {
		Object handler = super.getTable(eventName);
		if(handler != LuaNil.nil) {
			try {
				((Function)handler).execute(new Object[]{this});
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().log(2, "LuaCollectionView", Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public void removeAll(Object list)
	{
		// dataAddOffset is set to 1 by removal paths and to 2 by setData before the shared
		// internal update runs.
		dataAddOffset = 1;
		setSegmentData(list);
		if(widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			refreshView();
		}
	}

	@Override
	public void removeAt(int adapterIndex) {
		KonyApplication.getKonyLoggerInstance().log(0, "LuaCollectionView",
				"Enter removeAt()");
		if (sections == null) {
			KonyApplication.getKonyLoggerInstance().log(
					2, "LuaCollectionView",
					"Segment is empty");

			return;
		}
		// Negative adapter indices are rejected before the model is asked to convert them.
		if (adapterIndex < 0) {
			KonyApplication.getKonyLoggerInstance()
					.log(2,
							"LuaCollectionView",
							"Invalid index to remove at: " + adapterIndex
									+ " in segment "
									+ super.getTable(ATTR_WIDGET_ID));

			return;
		}
		int[] indices = viewModel.getRowIndexRelativeToSegUI(adapterIndex);
		if(indices != null) {
			// getRowIndexRelativeToSegUI returns {row, section}, with the row first.
			int rowIdx = indices[0];
			int sectionIdx = indices[1];
			removeAt(sectionIdx, rowIdx,null);
		} else {
			KonyApplication.getKonyLoggerInstance()
					.log(2,
							"LuaCollectionView",
							"Invalid index to remove at: " + adapterIndex
									+ " in segment "
									+ super.getTable(ATTR_WIDGET_ID));
		}
	}

	public void removeAt(int sectionIndex, int rowIndex, int noOfRows, Object animationConfig) {
		dataAddOffset = 1;
		if(noOfRows < 0){
			return;
		}
		removeRowsAt(sectionIndex, rowIndex, noOfRows, animationConfig);
	}

	@Override
	public void removeAt(int sectionIndex, int rowIndex, Object animation) {
	}
	
	public int[] removeRowAt(Vector<RowInfo> rows, int rowIndex, int sectionIndex, int noOfRows, LuaTable animMetaTable) {
		int adaptorIndex = -1;
		int removeCount = 0;

		for(int i = 0; i < noOfRows; i++){
			// Each removal shifts later rows down, so rowIndex stays fixed for the whole loop. The
			// loop stops early when it runs past the end, and the count covers only the rows
			// actually removed.
			if(rowIndex < 0 || rowIndex >= rows.size()) {
				return new int[]{adaptorIndex, removeCount};
			}
			LuaContainer template = rows.get(rowIndex).rowNodeInfo.mTemplate;
			// The shared row template is never detached. Only per-row templates are taken out of
			// the scope and the child list.
			if (template != null && template != rowTemplate)
			{
				CommonUtil.removeFromParentScope(this, template);
				if(childWidgets != null) {
					childWidgets.remove(template);
				}
			}

			detachRowNode(rows.get(rowIndex).rowNodeInfo, animMetaTable, sectionIndex, rowIndex);
			if(i == 0){
				// The adapter index of the first row is read before any row is removed, while it
				// still resolves.
				adaptorIndex = viewModel.getRowIndexAt(sectionIndex, rowIndex);
			}
			Object o = rows.remove(rowIndex);
			if (o != null) {
				// The stored previous selection is cleared so it no longer refers to a row that
				// has been removed.
				if (viewModel.prevSelectedNode == o) {
					viewModel.prevSelectedNode = null;
				}
				removeCount++;
			}
		}
		return new int[]{adaptorIndex, removeCount};
	}

	@Override
	public int removeRowsInRange(Object[] eventobj) {
		int noOfArgs = eventobj.length;
		int rowIndex = 0;
		int sectionNum = 0;
		if(eventobj[1] != null && eventobj[1] != LuaNil.nil) {
			Object indexObj = CommonUtil.getConvertedParamValue(eventobj[1], 1);
			if(indexObj == null) {
				return 0;
			}
			rowIndex = ((Double) indexObj).intValue();
		}

		int noOfRows = -1;
		LuaTable animMetaTable = null;
		if (noOfArgs >= 3) {
			if(eventobj[2] != null && eventobj[2] != LuaNil.nil) {
				Object rowObj = CommonUtil.getConvertedParamValue(eventobj[2], 1);
				if(rowObj != null) {
					noOfRows = ((Double) rowObj).intValue();
				}
			}
			if (noOfArgs >= 4) {
				if(eventobj[3] != null && eventobj[3] != LuaNil.nil) {
					Object secObj = CommonUtil.getConvertedParamValue(eventobj[3], 1);
					if(secObj != null) {
						sectionNum = ((Double) secObj).intValue();
					}
				}
				if(noOfArgs == 5) {
					if(eventobj[4] != null && eventobj[4] instanceof LuaTable) {
						animMetaTable = (LuaTable) eventobj[4];
					} else {
						throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
					}
				}
			}
		}
		if(this.sections == null) {
			return 0; // segment is empty
		}

		// A section index out of range falls back to section 0 and is not rejected.
		if(sectionNum > sections.size() - 1 || sectionNum < 0) {
			sectionNum = 0;
		}

		Vector<RowInfo> rows = sections.elementAt(sectionNum).rows;
		int rowCount = rows.size();

		// When no count is given, or the count is negative, the range runs to the end of the
		// section.
		if(noOfArgs < 3 || noOfRows < 0) {
			noOfRows = rowCount;
		}


		int removedRows = 0;
		if(rowIndex >= 0 && rowIndex < rowCount && rowIndex <= noOfRows) {
			int endIndex = noOfRows;
			// An end at or past the row count, or exactly one short of it, is treated as the end
			// of the section. For 5 rows, noOfRows of 4 or 7 both give an end of 5.
			if(endIndex > rowCount || endIndex ==  rowCount - 1) {
				endIndex = rowCount;
			}
			dataAddOffset = 1;
			removedRows =  removeRowRange(rows,rowIndex,endIndex, sectionNum, animMetaTable);
		}
		return removedRows;
	}

	public void removeSectionAt(int sectionIndex, int animation, Object animMetaData) {
		dataAddOffset = 1;
		removeSectionInternal(sectionIndex, animation, animMetaData);
	}

	@Override
	public void removeSectionAt(int sectionIndex, Object animation) {
	}

	@Override
	public void resetSwipeMove(Object eventobj, Object listenerobj) {
		
	}
	
	public void scrollToItemAtIndex(LuaTable index) {
		Object sectionIndex =  CommonUtil.getConvertedParamValue(index.getTable(LuaCollectionView.sectionIndexKey), 1);
		int rowIndex = -1;
		int secInd = -1;
		if(sectionIndex != null) {
			secInd = ((Double)sectionIndex).intValue();
		}
		Object rowObj = CommonUtil.getConvertedParamValue(index.getTable(LuaCollectionView.rowIndexKey), 1);
		if(rowObj != null) {
			rowIndex = ((Double)rowObj).intValue();
		}
		// A missing or non-numeric section or row key makes the scroll a no-op.
		if(secInd == -1 || rowIndex == -1) {
			// invalid inputs
			return;
		}
		int adaptorIndex = viewModel.getRowIndexAt(secInd, rowIndex);
		if(adaptorIndex == -1) {
			// invalid inputs
			return;
		}
		// Scrolling is applied only while the widget is live; a backed-up widget ignores it.
		if(widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			layoutManager.scrollToPosition(adaptorIndex);
		}
	}

	@Override
	public LuaTable searchText(LuaTable table, LuaTable textToSearch) {
		return null;
	}

	@Override
	public void setAnimations(Object[] eventobj) {
		
	}
	
	@Override
	public void setContainerHeight()
	{
		// Flex parents size this widget themselves, so percent-based height is not applied here.
		if(this.isParentTypeFlex())
		{
			return;
		}
		switch(this.heightReference)
		{
			case 1:
				if (this.heightPercent >= 0) {
					int height = this.formHeight != -1 ? this.formHeight : KonyMain.getActContext()
						.getDisplayHeight();
					// The height is a percentage of the form height, or of the display height when
					// the form height is unknown. With 800 and 50, the height is 400.
					int calculateHeight = (int) (((height) * this.heightPercent) / 100);
					collectionView.setHeight(calculateHeight);
				}
				else if(this.heightPercent < 0 && this.isScreenLevel() && !this.isContainerHeightSet())
				{
					collectionView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				} else {
					collectionView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				break;
			case 2:
				if (this.heightPercent >= 0) {
					// With height reference 2, the percentage is taken of the display width, not
					// its height.
					int parentHeight = KonyMain.getActContext().getDisplayWidth();
					int calculateHeight = (int) (((parentHeight) * this.heightPercent) / 100);
					collectionView.setHeight(calculateHeight);
				}
				else if(this.heightPercent < 0 && this.isScreenLevel())
				{
					collectionView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				} else {
					collectionView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				break;
		}
	}

	@Override
	public void setData(LuaTable data, Object animMetaData) {
		dataAddOffset = 2;
		setDataAPIInternal(data, animMetaData);
	}
}
