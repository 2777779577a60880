package app.bridge;

import android.view.View;

import com.solvavo.api.ui.LuaContainer;
import com.solvavo.vm.LuaTable;

/**
 * This structure is used for efficiently maintaining data for the nodes
 * in the segment model.
 */
class SegmentNode {

	/**
	 * Per-row flags kept here so row state survives view recycling without touching the widget.
	 */
	boolean visible;
	
	/* Type of the node */
	int type;					 	
	/* Anything can be tagged against a segment node using this. */
	Object tag;
	boolean enabled;
	boolean selected;
	boolean focused;
	boolean expanded;
	boolean checked;	
	/**
	 * This indicates the index of the row for which this node is created
	 */
	int index;

	WidgetHolder rowView;
	LuaContainer widget;

	LuaTable eventTable;
	LuaTable styleTable;
	LuaTable dataTable;
	
	LuaTable rowData;
	
	/**
	 * This is the root view information of the leaf.
	 */
	View rootView;	

	/**
	 * All fields start at Java defaults; callers fill them in.
	 */
	public SegmentNode() {}
}
