package com.solvavo.api.ui;

/**
 * Hears that the children of a segment row template changed, so that the segment registers the
 * template's touch and layout handling again.
 */
public interface RowTemplateChildsUpdatedListener {
    void onRowTemplateChildsUpdated(LuaContainer template);
}
