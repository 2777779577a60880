package app.bridge;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

public class CollectionView extends LuaWidget
	implements TableOperations, KonyCollectionView.ScrollEventListener {
	private SegmentModel viewState;
	private CollectionAdapter adapter = null;
	private ContainerWidget sectionHeaderTemplate = null;
	private ContainerWidget sectionFooterTemplate = null;
	private ContainerWidget fallbackTemplate = null;
	private Vector<SectionData> sections = new Vector<SectionData>(1);
	private BaseScrollManager viewUpdater = null;
	private KonyCollectionView recyclerView;
	private int sectionCount;
	private ItemTouchHelper itemTouchHelper = null;
	private Object defaultSkinName = null;
	private Object defaultIdentifier = null;
	public static String onPullEvent = "onPull";
	public static String pullToRefreshViewEvent = "pullToRefreshView";
	public static String releaseEventName = "releaseToPullRefreshView";
	public static String pushToRefreshViewEvent = "pushToRefreshView";
	public static String reachingEndOffsetEvent = "reachingEndOffset";

	public static String KEY_ON_SCROLLING = "onScrolling";
	private LuaTable widgetDataMap = null;
	public interface ItemDisplayListener {};

    @Override
    public Object getTable(Object key){
		// Interning lets the == comparisons below match the interned string literals; a key that
		// is not a String throws ClassCastException.
		key = ((String)key).intern();
		Object ret = null;
		if(key == "selectedItemIndex"){
    		ret = getSelectedItemIndex();
    	}else if(key == "selectedItemIndices"){
    		ret = getSelectedItemIndices();
    	}else if (key == "data"){
    		ret = getData();
		}else if(key == "widgetDataMap"){
    		ret = widgetDataMap;
    	}else if (key == "itemTemplate"){
			// A template with a controller name is reported by its ID rather than as the widget
			// object.
			if (fallbackTemplate != null && fallbackTemplate.getTable("_konyControllerName") != LuaNil.nil)
				ret = fallbackTemplate.getID();
			else
				ret = fallbackTemplate;
    	}else if (key == "sectionHeaderTemplate"){
			if (sectionHeaderTemplate != null && sectionHeaderTemplate.getTable("_konyControllerName") != LuaNil.nil)
				ret = sectionHeaderTemplate.getID();
			else
				ret = sectionHeaderTemplate;
    	}else if (key == "sectionFooterTemplate"){
			if (sectionFooterTemplate != null && sectionFooterTemplate.getTable("_konyControllerName")  != LuaNil.nil)
				ret = sectionFooterTemplate.getID();
			else
				ret = sectionFooterTemplate;
    	}else if (key == "selectionBehavior"){
    		ret = new Double(viewState.rowSpacing);
    	}else if (key == "retainSelection"){
    		ret = viewState.collapsible;
    	}else if (key == "contentOffsetMeasured"){
			ret = getScrollOffset();
	}
    	// A null or nil result falls through to the base table, so unknown keys and empty
    	// selections read whatever the base table holds.
    	if(ret != null && ret != LuaNil.nil)
    		return ret;
    	return super.getTable(key); 
    }

    private void deselectPrevious(){
    	int prevSelectedIndex = viewState.indexOfNode(viewState.selectedNode);
		int indices[] = viewState.getSectionAndRowIndex(prevSelectedIndex);
    	if (indices != null){
			adapter.notifyRowsChanged(indices[0], indices[1], 1);
    	}
    }
    /**
     * Selection modes 0 and 1 refresh single rows. Any other mode reloads the whole list.
     */
    protected void setSelectedItemIndex(Object value){
    	int selectionMode = viewState.rowSpacing;
    	if (selectionMode != 0 && selectionMode != 1)
    		reloadData();
    	else{
    		int absRowIndex = viewState.toAbsoluteIndex(viewState.selectedSection, viewState.selectedRow);
        	// -1 means there is no current selection. In mode 1 the highlight on the stale node is
        	// cleared.
        	if (absRowIndex == -1){
        		if (viewState.rowSpacing == 1 && viewState.selectedNode != null){
        			deselectPrevious();
        			viewState.selectedNode = null;
        		}
    			return;
        	}
        	// Accepts either the nested form {s, {r}} or the flat form {s, r}.
        	if (value != LuaNil.nil){
            	LuaTable aSelInfo = (LuaTable)value;
            	Vector tmp = aSelInfo.list;
            	int sectionIndex =0,rowIndex=0;

				if(((LuaTable) value).list.size()==0){
					return;
				}
            	if(!tmp.isEmpty()) {
					Object tmpObj = tmp.get(0);

					if(tmpObj instanceof LuaTable) {
						Vector s = ((LuaTable) tmpObj).list;
						Double sIndex = (Double) s.get(0);
						sectionIndex = sIndex.intValue();

						Object oInfo = s.get(1);

						if(oInfo instanceof LuaTable)
						{
							Vector tmpData = ((LuaTable) oInfo).list;
							Double dRowIndex = (Double) tmpData.get(0);
							rowIndex = dRowIndex.intValue();
						}
						else {
							KonyApplication.getLogger().log(0, "LuaCollectionView", "Invalid input params");
							return;
						}
						
					}else {
						Double sec = (Double) tmp.get(0);
						sectionIndex=sec.intValue();
						Double row = (Double) tmp.get(1);
						rowIndex= row.intValue();
					}
					// Only an index matching the current selection is refreshed.
					if ((sectionIndex != viewState.selectedSection) || (rowIndex != viewState.selectedRow))
						return;
				}
        	}
    		//only one selection in case of allowselection behaviour.
    		if(viewState.rowSpacing == 1){
    			int prevSelectedIndex = viewState.indexOfNode(viewState.selectedNode);
    			// Mode 1 keeps one selected node, so the old one is repainted before the node
    			// moves.
    			if (prevSelectedIndex != absRowIndex){
    				deselectPrevious();
    				viewState.selectedNode = viewState.getNodeAt(viewState.toAbsoluteIndex(viewState.selectedSection, viewState.selectedRow));           			
    			}
    		}
			if (absRowIndex != -1)
				adapter.notifyRowsChanged(viewState.selectedSection, viewState.selectedRow, 1);
    	}
    }
    private LuaTable getSelectedItemIndex(){
    	LuaTable ret = null;
    	if(viewState.selectedSection ==-1 || viewState.selectedRow ==-1)
    		return null;
    	ret = new LuaTable(2,0);
    	ret.add(CommonUtil.toDouble(viewState.selectedSection));
    	ret.add(CommonUtil.toDouble(viewState.selectedRow));
    	return ret;
    }
    /**
     * Mode 2 returns {{s, {r, ...}}, ...} for focused rows only. Sections without focused rows are
     * left out, and the result is null when nothing is focused. Modes 0 and 1 return at most one
     * {s, {r}} entry.
     */
    private LuaTable getSelectedItemIndices(){
    	LuaTable ret = null;
    	if(viewState.rowSpacing == 2){
    		int cnt = sections.size();
    		if(sections == null || cnt <= 0)
    			return null;
    		for (int seci = 0; seci < cnt ; seci++){
    			LuaTable secRows = null, section = null;
    			boolean sectionFlag = false;
    			Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) sections.get(seci).rows;
    			int rowCnt = rows.size();
    			for(int rowj = 0; rowj < rowCnt; rowj++){
    				RowNodeHolder lNodeInfo = (RowNodeHolder)rows.get(rowj);
    				SegmentNode2 node = lNodeInfo.rowNodeInfo;
    				if(node.focused){
    					if(secRows == null)
    						secRows = new LuaTable(1,0);
    					secRows.add(CommonUtil.toDouble(rowj));
    				}
    			}
    			if(secRows != null)
    			{
    				if (ret == null)
    					ret = new LuaTable(1,0);
    				if(sectionFlag == false){
    					section = new LuaTable(2,0);
    				}
    				section.add(CommonUtil.toDouble(seci));
    				section.add(secRows);
    				ret.add(section);
    			}
    		}
    	}else if(viewState.rowSpacing == 1 || viewState.rowSpacing == 0){
    		//only one selection in case of allowselection behaviour.
    		if(viewState.selectedSection ==-1 || viewState.selectedRow ==-1)
    			return null;
    		ret = new LuaTable(1,0);
    		LuaTable section = new LuaTable(2,0);
    		section.add(CommonUtil.toDouble(viewState.selectedSection));
    		LuaTable rowIndex = new LuaTable(1,0);
    		rowIndex.add(CommonUtil.toDouble(viewState.selectedRow));
    		section.add(rowIndex);
    		ret.add(section);
    	}

    	return ret;
    }
    /**
     * With headers, each entry is {header, rows}, and " " stands in for a missing header. Without
     * headers, only the rows of section 0 are returned as a flat list.
     */
    private LuaTable getData(){
        LuaTable table = null;
		if(sections == null || sections.size() == 0)
			return table;

        if(viewState.showHeadersFooters){
        	int noOfSections = sections.size();
            table = new LuaTable(noOfSections,0);
            for(int sectionIndex=0; sectionIndex < noOfSections; sectionIndex++){
                SectionData isectionData = sections.get(sectionIndex);
                SegmentNode2 sectionHdrNode = isectionData.header;
				LuaTable section = new LuaTable(2,0);
				if(sectionHdrNode != null){
					Object hdrData = sectionHdrNode.value;
					section.add(hdrData);
				}else
					section.add(" "); //Adds empty Header

                Vector<RowInfo> rowInfoList = (Vector<RowInfo>) (Vector) isectionData.rows;
				int noOfRows = rowInfoList.size();
                LuaTable rows = new LuaTable(noOfRows, 0);
                for (int rowIndex=0; rowIndex < noOfRows; rowIndex++){
                    RowNodeHolder lNodeInfo = (RowNodeHolder)rowInfoList.get(rowIndex);
                    SegmentNode2 rowNode = lNodeInfo.rowNodeInfo;
                    rows.add(rowNode.value);
                }
                section.add(rows);
                table.add(section);
           }
       }else{
    	   Vector<RowInfo> rowInfoList = null;
            int noOfRows = 0;
            if(sections.size() > 0) {
                SectionData sectionInfo = sections.get(0);
                rowInfoList = (Vector<RowInfo>) (Vector) sectionInfo.rows;
				noOfRows = rowInfoList.size();
            }
           table = new LuaTable(noOfRows, 0);
           if(rowInfoList!=null){
               for (int rowIndex=0; rowIndex < noOfRows; rowIndex++){
                   RowNodeHolder lrowInfo = (RowNodeHolder)rowInfoList.get(rowIndex);
                   SegmentNode2 rowNode = lrowInfo.rowNodeInfo;
                    table.add(rowNode.value);
               }
           }
       }
       return table;
    }

    /**
     * Without sections, the raw value is kept in the base table. An index outside the sections or
     * rows is ignored and leaves the selection unchanged.
     */
    private void applySelection(LuaTable param,Object key){
    	if(sections == null || sections.size() <= 0){
             super.setTable(key, param);
             return;
        }
        //Apply Selection
        if(param!=null){
        	Vector tmp = param.list;
            if (!tmp.isEmpty()) {
	            int sectionIndex =0,rowIndex=0;
	            Double sec = (Double) tmp.get(0);
	            sectionIndex=sec.intValue();
	            Double row = (Double) tmp.get(1);
	            rowIndex= row.intValue();
	            int noSections=sections.size();
	            if (sectionIndex>=noSections)
	            	return;
	            int noRowsinSection=sections.get(sectionIndex).rows.size();
	            if(rowIndex>= noRowsinSection)
	            	return;
	            viewState.selectedSection = sectionIndex ;
	            viewState.selectedRow = rowIndex ;
            }
        }else{
        	//deselect
    		if(viewState.rowSpacing == 2){
    			updateNodesState(1);
    		}
    		viewState.selectedSection = -1 ;
        	viewState.selectedRow = -1 ;
        }
        markSelectedNode();
        // Nil in the base table means reads of the selection always go through the computed
        // getters.
        super.setTable(key, LuaNil.nil);
    }

	/**
	 * The old node loses focus before the new one gains it, and each change posts its own row
	 * refresh.
	 */
	public void markSelectedNode(){
		if(adapter!= null && viewState.selectedNode != null) {
			viewState.selectedNode.focused = false;
			notifySelectedItemChanged();
		}
		int selIndex = viewState.toAbsoluteIndex(viewState.selectedSection, viewState.selectedRow);
		if (selIndex != -1){
			SegmentNode2 node = viewState.getNodeAt(selIndex);
			node.focused = true;
			viewState.selectedNode = node;
			notifySelectedItemChanged();
		}
	}
    private void clearSelection(){
    	int selectionMode = viewState.rowSpacing;
		if(selectionMode == 2){
			updateNodesState(1);
			return;
		}
		if(viewState.selectedSection!=-1 && viewState.selectedRow!=-1){
			if(selectionMode == 1){
				int absIndex = viewState.toAbsoluteIndex(viewState.selectedSection, viewState.selectedRow);
				SegmentNode2 lNode = viewState.getNodeAt(absIndex);
				lNode.focused=false;
			}
			notifySelectedItemChanged();
			viewState.selectedNode = null;
			viewState.selectedSection = -1 ;
			viewState.selectedRow = -1 ;
		}    	  
    }
	/**
	 * The index is read now, before the caller changes selectedNode, so markSelectedNode refreshes
	 * the old row on its first call and the new row on its second. The notification is posted to
	 * run later, and the state is checked again when it runs because the widget may have left the
	 * restored state.
	 */
	private void notifySelectedItemChanged(){
		if (widgetState != KONY_WIDGET_RESTORE)
			return;
		int prevIndex = viewState.indexOfNode(viewState.selectedNode);
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				if (widgetState != KONY_WIDGET_RESTORE)
					return;
				adapter.notifyItemChanged(prevIndex);
			}
		});
	}
	/**
	 * In mode 2, malformed entries and out-of-range rows are skipped. In modes 0 and 1, a
	 * malformed entry or out-of-range row stops processing, and only the first row of the first
	 * usable entry is taken.
	 */
	private void applySelectedIndices(LuaTable param,Object key){
        if(param==null){
        	clearSelection();
            return;
        }
		Vector tmp = param.list;
        if(!tmp.isEmpty() && sections != null && sections.size() > 0){
	        clearSelection();
	        int cnt=tmp.size();
	        int sectionIndex=0;
	        int noSections = sections.size();
	        for (int i=0;i<cnt;i++){
				LuaTable indices = (LuaTable) tmp.get(i);
				Vector s = indices.list;
				if (s.isEmpty() || s.size() < 2){
					if(viewState.rowSpacing == 2){
						continue;
					} else
						return;
				}
	            Double side = (Double) s.get(0);
				sectionIndex = side.intValue();
				LuaTable rowInfo = (LuaTable) s.get(1);
				Vector sr = rowInfo.list;
				// Entries without rows or naming a missing section are skipped.
				if (sr.isEmpty() || sectionIndex >= noSections)
					continue;
				int numSelectedRows = sr.size();
				Vector<RowInfo> rows= (Vector<RowInfo>) (Vector) sections.get(sectionIndex).rows;
				if(viewState.rowSpacing == 0 || viewState.rowSpacing == 1){
					//only one selection in case of allowselection behaviour.
					Double irow = (Double) sr.get(0);
					int rowIndex=irow.intValue();
					if(rowIndex >= rows.size())
						return;
					viewState.selectedSection = sectionIndex ;
					viewState.selectedRow = rowIndex;
					// Mode 0 records the indices only; no node is focused.
					if(viewState.rowSpacing == 1){
						int absIndex = viewState.toAbsoluteIndex(viewState.selectedSection, viewState.selectedRow);
						SegmentNode2 lNode = viewState.getNodeAt(absIndex);
						lNode.focused=true;
						viewState.selectedNode = lNode;
					}
					return;
				}
				for(int j=0; j<numSelectedRows; j++){
	                Object sIndex = sr.get(j);
	                int rowIndex = ((Double)sIndex).intValue();
					if(rowIndex >= rows.size())
						continue;
					int absIndex = viewState.toAbsoluteIndex(sectionIndex, rowIndex);
					if (absIndex != -1){
						SegmentNode2 lNode = viewState.getNodeAt(absIndex);
						lNode.focused = true;
					}
	            }
	        }
	        super.setTable(key, LuaNil.nil);
	        return;
        }
        // An empty list, or a widget with no sections yet, is stored unchanged in the base table.
        super.setTable(key, param);
    }
	private void reloadData(){
		if(adapter != null){
    		// Animations are stopped before the full refresh.
    		adapter.stopAnimations();
    		adapter.notifyDataSetChanged();
    	}
	}
	
	/**
	 * Operation 0 applies row meta info, 1 clears focus, and any other value does nothing.
	 */
	private void updateNodesState(int aOperationType){
		if(sections == null || sections.size() <= 0)
			return;
		int cnt=sections.size();
		for(int i=0;i<cnt;i++){
			Vector<RowInfo> rows = (Vector<RowInfo>) (Vector) sections.get(i).rows;
			int rowCnt = rows.size();
			for(int j=0;j<rowCnt;j++){
				RowNodeHolder lNodeInfo = (RowNodeHolder)rows.get(j);
				SegmentNode2 node = lNodeInfo.rowNodeInfo;
				if(aOperationType == 0)
					applyRowMetaInfo(node);
				else if (aOperationType == 1)
					node.focused = false;
			}
		}
	}
	private void applyRowMetaInfo(SegmentNode2 aNodeInfo){
		RowMetaInfo metaInfo = aNodeInfo.layout;
		if(metaInfo == null)
			return;
		
		String skinName = (String)defaultSkinName ;
		metaInfo.label = (String)defaultIdentifier;
	}
	/**
	 * A nil or unconvertible skin value sets the skin to null, which clears the previous one. Only
	 * the item skins refresh the adapter's drawables.
	 */
	private void applySkinProperty(String aProp) {
		Skin aSkin = null;
		Object param;
		if ((param = super.getTable(aProp)) != LuaNil.nil) {
			Skin skin = SkinConverter.toSkin(param);
			if (skin != null) {
				aSkin = skin;
			}
		}
		if (aProp.equalsIgnoreCase("itemSkin")) {
			viewState.offSkin = aSkin;
			if (adapter != null){
				adapter.updateStateDrawable();
			}
		} else if (aProp.equalsIgnoreCase("itemSelectedSkin")) {
			viewState.focusSkin = aSkin;
			if (adapter != null){
				adapter.updateStateDrawable();
			}
		}else if (aProp.equalsIgnoreCase("sectionHeaderSkin"))
			viewState.headerSkin = aSkin;
		else if (aProp.equalsIgnoreCase("sectionFooterSkin"))
			viewState.footerSkin = aSkin;
	}
	public LuaTable getVisibleItems() {
		int size = recyclerView.getChildCount();
		LuaTable array = new LuaTable();
		Rect parentBounds = new Rect();
		recyclerView.getHitRect(parentBounds);
		// Child bounds are relative to the list, so the hit rect is moved to the list's own
		// origin. For example, a hit rect of (10,20,310,520) becomes (0,0,300,500). Partly visible
		// children count.
		parentBounds = new Rect(0, 0, parentBounds.right - parentBounds.left,
				parentBounds.bottom - parentBounds.top);
		for(int i =0; i < size; i++){
			View child = recyclerView.getChildAt(i);
			ItemListAdapter.RowHolder holder = (ItemListAdapter.RowHolder)child.getTag();
			if(parentBounds.intersects(child.getLeft(), child.getTop(),
					child.getRight(), child.getBottom())
					) {
				int adapterPosition = recyclerView.getChildAdapterPosition(child);
				SegmentNode2 node = viewState.getNodeAt(adapterPosition);
				if(!node.visible && !node.enabled) {
					// The script-side clone is created lazily, only for items that are returned.
					if(!holder.cloneBox.isJsObjectCloneCreated())
							CloneBoxUtil.cloneWithId(holder.cloneBox, this);
					array.list.add(holder.cloneBox);
				}
			}
		}

		return array;
	}
	
	public LuaTable getVisibleIndices() {
		int size = recyclerView.getChildCount();
		LuaTable array = new LuaTable();
		Rect parentBounds = new Rect();
		recyclerView.getHitRect(parentBounds);
		parentBounds = new Rect(0, 0, parentBounds.right - parentBounds.left,
				parentBounds.bottom - parentBounds.top);
		for(int i =0; i < size; i++){
			View child = recyclerView.getChildAt(i);
			if(parentBounds.intersects(child.getLeft(), child.getTop(),
					child.getRight(), child.getBottom())
					) {
				int adapterPosition = recyclerView.getChildAdapterPosition(child);
				SegmentNode2 node = viewState.getNodeAt(adapterPosition);
				if(!node.visible && !node.enabled) {
					int[] selectedIndex = viewState.getSectionAndRowIndex(adapterPosition);
					if(selectedIndex != null) {
						LuaTable sectionrow = new LuaTable();
						// Each entry is a table with sectionIndex and itemIndex.
						sectionrow.setTable("sectionIndex", selectedIndex[0]);
						sectionrow.setTable("itemIndex", selectedIndex[1]);
						array.add(sectionrow);
					}
				}
			}
		}

		return array;
	}

	/**
	 * A callback set before the scroll manager exists is not attached. A non-Function value throws
	 * ClassCastException.
	 */
	public void setItemDisplayCallback(Object call_back) {
		final Function onItemDisplayCallback = (Function) call_back;
		if (viewUpdater != null) {
			viewUpdater.setLayoutState(new ItemDisplayListener() {
				public void onItemDisplayed(int position, ContainerWidget item) {
					if (onItemDisplayCallback != null) {
						// The callback runs through the main handler with what = 1, and key0 to
						// key2 holding the widget, the section index and the row index.
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = onItemDisplayCallback;
						Bundle m_args = new Bundle(2);
						m_args.putSerializable("key0", CollectionView.this);
						int[] index = viewState.getSectionAndRowIndex(position);
						m_args.putSerializable("key1", index[0]);
						m_args.putSerializable("key2", index[1]);
						msg.setData(m_args);
						KonyMain
								.getMainHandler()
								.sendMessage(msg);
					}
				}
			});
		}	
	}

	/**
	 * Worked example: a section with 5 rows, row 3 and 4 new items gives 5 - 3 = 2 items applied.
	 * An empty item table still moves to the next row, so positions stay aligned.
	 */
	public void appendLayoutData(LuaTable sectionViewDataTable, int row,
			int heading) {
		if (row < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView",
					"Invalid item index to appendLayoutDataAt: " + row
							+ " in collectionview "
							+ super.getTable(LuaWidget.ATTR_WIDGET_ID));
			return;
		}
		if (heading < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView",
					"Invalid section index to appendLayoutDataAt: " + heading
							+ " in collectionview "
							+ super.getTable(LuaWidget.ATTR_WIDGET_ID));
			return;
		}

		// A section or row index past the current data is logged and nothing is changed.
		if (heading < sections.size()) {
			SectionData curSectionInfo = sections.get(heading);
			Vector<RowInfo> curSectionRows = (Vector<RowInfo>) (Vector) curSectionInfo.rows;
			int noOfRowsInSection = curSectionRows.size();
			if (row < noOfRowsInSection) {
				Vector rowdata = sectionViewDataTable.list;
                // Items beyond the last row of the section are dropped.
                if(rowdata.size()+row > noOfRowsInSection){
                    rowdata = new Vector<>(sectionViewDataTable.list.subList(0, noOfRowsInSection - row));
                }
              
				int noOfItems = rowdata.size();
                for (int i = 0; i < noOfItems; i++) {
					LuaTable appendedItemData = (LuaTable) rowdata
							.elementAt(i);
					if (appendedItemData.map.size() == 0){
                        row++;
						continue;
					}
					int absIndex = viewState.toAbsoluteIndex(heading, row);
					SegmentNode2 iNode = viewState.getNodeAt(absIndex);
					ContainerWidget cloneBox = iNode.font;
					View i1 = iNode.view;
					// The holder's clone is used only while the node's view is still bound to this
					// position, because a recycled view may show another row.
					if(i1 != null){
						ItemListAdapter.RowHolder holder = (ItemListAdapter.RowHolder)i1.getTag();
						if(holder.getAdapterPosition() == absIndex)
							cloneBox = holder.cloneBox;
					}

					bindCloneWidgets(cloneBox,(LuaTable) iNode.value,appendedItemData);
					// Only layoutMode 3 is relaid out, and only while the widget is restored.
					if(widgetState == KONY_WIDGET_RESTORE && viewState.layoutMode ==3) {
						((FlexLayoutManager) viewUpdater).relayoutItem(absIndex);
					}
					row++;
				}
			} else {
				KonyApplication
						.getLogger()
						.log(2,
								"LuaCollectionView",
								"Invalid item index to set data at "
										+ row
										+ " in section "
										+ heading
										+ " in collectionview "
										+ super
												.getTable(LuaWidget.ATTR_WIDGET_ID));
			}
		} else {
			KonyApplication
					.getLogger()
					.log(2,
							"LuaCollectionView",
							"Invalid section index "
									+ heading
									+ " in appendLayoutDataAt "
									+ super.getTable(LuaWidget.ATTR_WIDGET_ID));
		}
	}
}
