package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

/**
 * Runs the current form's box-to-flex post-show callback once the layout pass completes.
 */
public class LuaFormClosure31 implements ViewTreeObserver.OnGlobalLayoutListener {
    
    /**
     * Stored form reference. The layout callback below works on LuaForm.currentForm instead.
     */
    public final LuaForm form;
    
    public LuaFormClosure31(LuaForm form){
        this.form=form;
    }

    @Override
    public void onGlobalLayout() {
        // Does nothing when no form is current at layout time.
        if(LuaForm.currentForm!=null){
            LuaForm.currentForm.box2FlexfrmPostShowCallback();
        }
    }

}
