package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of a horizontal image strip (shown by KonyHImageStrip2; viewType cover flow turns
 * its images as a cover flow does). Its properties and events are the image strip's (see
 * LuaHImageStrip).
 */
public class LuaHImageStrip2 extends LuaHImageStrip {
    public static final String ATTR_H_IMAGESTRIP_SELECTED_INDEX = "selectedIndex";

    public LuaHImageStrip2(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(basicConfig, layoutConfig, pspConfig);
    }

    private LuaHImageStrip2(LuaHImageStrip2 reference) {
        super(reference);
    }

    @Override
    public String getType() {
        return "HImageStrip2";
    }

    @Override
    protected IKonyImageStrip createStrip() {
        KonyHImageStrip2 strip = new KonyHImageStrip2(KonyMain.getActContext());
        strip.setSubType(LuaImageGallary.intValue(super.getTable(ATTR_H_IMAGESTRIP_VIEW_TYPE),
                KonyImageStripFactory.STRIP_VIEW_TYPE));
        return strip;
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaHImageStrip2(this));
    }
}
