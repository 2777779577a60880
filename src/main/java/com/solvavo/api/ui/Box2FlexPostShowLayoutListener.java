package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

/**
 * Runs the current form's box-to-flex post-show callback once the layout pass completes.
 */
public class Box2FlexPostShowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    /**
     * Stored form reference. The layout callback below runs LuaForm.box2FlexFormPostShowCallback.
     */
    public final LuaForm form;
    
    public Box2FlexPostShowLayoutListener(LuaForm form){
        this.form=form;
    }

    @Override
    public void onGlobalLayout() {
        // Does nothing when no box-to-flex callback is set at layout time.
        if(LuaForm.box2FlexFormPostShowCallback!=null){
            LuaForm.box2FlexFormPostShowCallback.box2FlexfrmPostShowCallback();
        }
    }

}
