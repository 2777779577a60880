/*
 * Declares the data calls a segment widget exposes: whole-list, per-section and per-row set, add
 * and remove operations that take LuaTable data, plus search, row lookup, first and last visible
 * row queries, animation and swipe reset hooks, and header and footer containers. Most mutating
 * calls carry a widget data map object next to the table, while some overloads take only indices.
 */
package com.solvavo.api.ui.segui2;

import com.solvavo.api.ui.LuaContainer;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public interface ISegUIMethods {
	
	public static final String ATTR_SEGUI_AUTO_GROW_MODE = "autogrowMode";
	
	public void removeAll(Object iFirstWidgetDataMap);
	
	public void setData(LuaTable iFieldTable,Object iWidgetDataMap);
	
	public void setDataAt(LuaTable iFieldTable,int iSectionIndex, int iRowIndex, Object iWidgetDataMap);
	
	public void setDataAt(LuaTable iRowDataTable,int iSectionIndex);
	
	public void setSectionAt(LuaTable iRowDataTable,int iSectionIndex,Object iWidgetDataMap);
	
	public void addAll(LuaTable iFieldTable,Object iWidgetDataMap);
	
	public void removeAt(int iSectionIndex,int iRowIndex, Object iWidgetDataMap);
	
	public void removeAt(int iSectionIndex);

	public void addDataAt(LuaTable iFieldTable,int iSectionIndex,int iRowIndex, Object iWidgetDataMap);
	
	public void addDataAt(LuaTable iFieldTable,int iSectionIndex);
	
	public void addSectionAt(LuaTable iFieldTable,int iSectionIndex, Object iWidgetDataMap);
	
	public void removeSectionAt(int iSectionIndex, Object iWidgetDataMap);
	
	public void animateRows(Object[] dataParams);
	
	public void setAnimations(Object[] dataParams);
	
	/**
	 * The field table and filter data go in and a LuaTable comes back; clearSearch and
	 * getUpdatedSearchResults are declared next to it for the same search.
	 */
	public LuaTable searchText(LuaTable iFieldTable,LuaTable iFilterData);
	
	public void clearSearch();
	
	public LuaTable getUpdatedSearchResults();
	
	/**
	 * The indices arrive as an untyped Object array and an int count is returned.
	 */
	public int removeRowsInRange(Object[] indices);
	
	public void onRowDisplay(Object[] params);
	
	public LuaTable getRowByIndex(int iSectionIndex,int iRowIndex);
	
	public LuaTable getFirstVisibleRow();
	
	public LuaTable getLastVisibleRow();
	
	public void resetSwipeMove(Object params1,Object params2);
	
	/**
	 * Header and footer views are passed as a Vector of LuaContainer rather than as LuaTable data.
	 */
	public void addSegmentHeaders(Vector<LuaContainer> iHeaderViewContainer);
	
	public void addSegmentFooters(Vector<LuaContainer> iFooterViewContainer);

}
