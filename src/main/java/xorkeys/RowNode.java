package xorkeys;

import android.view.View;

import com.solvavo.api.ui.LuaContainer;
import com.solvavo.vm.LuaTable;

/**
 * One item a segment shows: a row, a section header (text or template) or a pull/push view; its
 * data, the template it is drawn with, its view type and its state.
 */
public class RowNode {
    public LuaContainer container;
    public Object data;
    public int viewType;
    public LuaTable accessibilityConfig;
    public CheckableImage checkableRowInfo;
    public boolean isSelected;
    public boolean isSectionHeader;
    public boolean isPullToRefresh;
    public boolean isPushToRefresh;
    public boolean hasDoLayoutCallback;
    public boolean hasTouchCallback;
    /** The view this node is bound to, while it is on screen. */
    public View boundView;
}
