package com.solvavo.api.ui;

/**
 * Hears the click on an item of a form's app menu or of a widget's context menu.
 */
public interface KonyMenuItemListener {
    void onClickKonyMenuItem(KonyMenuItem item);
}
