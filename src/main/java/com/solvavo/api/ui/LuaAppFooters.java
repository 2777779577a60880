/*
 * Keeps app footer widget tables in one shared JSTable keyed by widget id. setAppFooters stores
 * each table from the list under its id. cleanup deactivates and cleans up each stored LuaBox,
 * then resets the enumeration so it can be walked again.
 */
package com.solvavo.api.ui;

import com.solvavo.js.api.JSTable;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public class LuaAppFooters extends JSTable {
    private static LuaAppFooters instance;
    
    static {
        try {
            Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
        }
        catch (Exception exp) {
        }
    }
    
    
    private LuaAppFooters(){
        super();
    }
    
    public static LuaAppFooters getInstance(){
        // Created on the first call, with no synchronization.
        if(instance == null){
            instance = new LuaAppFooters();
        }
        return instance;
    }
    
    public void cleanup(){
        while(enumeration.hasMoreElements()){
            Object lt = getTable(enumeration.nextElement());
            if(lt instanceof LuaBox){
                ((LuaBox)lt).active = false;
                ((LuaBox)lt).cleanup();
            }
        }
        // The walk leaves the enumeration at its end; the reset lets a later cleanup walk it
        // again.
        this.enumeration.reset();
    }
    
    public void setAppFooters(LuaTable value) {
        Vector vec = value.list;
        for(int i=0,size=vec.size(); i<size; i++){
            // Each list entry must be a LuaTable and is stored under the value of its own widget
            // id attribute.
            LuaTable o = (LuaTable) vec.get(i);
            this.setTable(o.getTable(LuaWidget.ATTR_WIDGET_ID), o);
        }
    }
}
