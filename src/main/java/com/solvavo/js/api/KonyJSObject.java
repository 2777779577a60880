package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

/**
 * A Java object that has a counterpart object in the JavaScript engine; jsObject is its handle
 * there (0 when it has none).
 */
public class KonyJSObject extends LuaTable {
    protected long jsObject;

    public long getJSObject() {
        return jsObject;
    }

    public void setJSObject(long jsObject) {
        this.jsObject = jsObject;
    }
}
