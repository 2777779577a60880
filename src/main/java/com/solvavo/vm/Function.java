package com.solvavo.vm;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.Serializable;

import runtime.Upvalue;

/**
 * A function the scripts hand to Java: a Lua closure (function holds its FunctionPrototype), a
 * library method (function holds a JavaMethod) or a JavaScript function (jsCallback is its handle
 * in the JavaScript engine). Java code may also subclass it and override execute.
 */
public class Function implements Serializable {
    public Object function;
    public boolean isLuaFunction;
    public Upvalue[] upvalues;
    public String jscallbackName;
    protected long jsCallback;
    protected boolean skipMVCFlow;

    public Function() {
    }

    public Function(Object function, boolean isLuaFunction) {
        this.function = function;
        this.isLuaFunction = isLuaFunction;
    }

    public Function(long jsCallback) {
        this.jsCallback = jsCallback;
    }

    public Object[] execute(Object[] args) throws Exception {
        if (function instanceof JavaMethod) {
            return ((JavaMethod) function).execute(args);
        }
        return executeJavaScript(jsCallback, args, 0L);
    }

    /** Runs a JavaScript function with thisObject as its receiver. */
    public Object[] execute(Object[] args, KonyJSObject thisObject) throws Exception {
        return executeJavaScript(jsCallback, args, thisObject != null ? thisObject.getJSObject() : 0L);
    }

    public Object[] executeJavaScript(long callback, Object[] args, long thisObject) throws Exception {
        return KonyJSVM.executeFunction(callback, args, thisObject);
    }

    public long getJSCallback() {
        return jsCallback;
    }

    public boolean isValid() {
        return function != null || jsCallback != 0L;
    }

    public void setSkipMVCFlow(boolean skip) {
        skipMVCFlow = skip;
    }
}
