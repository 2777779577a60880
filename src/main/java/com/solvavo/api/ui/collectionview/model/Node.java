package com.solvavo.api.ui.collectionview.model;

import android.view.View;

import com.solvavo.api.ui.LuaContainer;
import com.solvavo.vm.LuaTable;

/**
 * One item of the collection: a page header/footer, section header/footer or data row; the is*Node
 * flags tell which.
 */
public class Node {

    // Loads the runtime support class when it is available.
    static {
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    public LuaContainer mTemplate;
    public Object nodeData;
    /**
     * Looked up in CollectionViewModel.mItemViewTypes; 0 is also what getNodeViewType returns for
     * an unresolved position.
     */
    public int rowViewType;
    public boolean isJSCloneRequired;
    public RowMetaInfo rowMetaInfo;
    public boolean isSelected;
    public boolean isHeaderNode;
    public boolean isFooterNode;
    public boolean isSegHeaderNode;
    public boolean isSegFooterNode;
    //view bound to this node
    public View itemView;

    public LuaTable mAccessibilityInfo;

    //row animation
    public LuaTable mAddRowAnimation;

    public LuaTable mDeleteRowAnimation;

    public LuaTable mUpdateRowAnimation;

    public int mNodeAnimOperationType;

    /**
     *  whether this node is already registered for the doLayout event
     */
    public boolean isDoLayoutRegistered;


}
