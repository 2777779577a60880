package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * A popup of the scripts: a form-like container of widgets that is shown over the current form.
 */
public class LuaPopUp extends LuaForm {

    public LuaPopUp(LuaTable popup, int formVersion) {
        super(popup, formVersion);
    }

    @Override
    public String getType() {
        return "Popup";
    }
}
