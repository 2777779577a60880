/*
 * Exposes a data grid library to scripts by forwarding each named method call to one static
 * Library delegate, which WindowsLib creates during the first constructor call. Every instance
 * shares that delegate, so execute only works once at least one instance has been constructed.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSDataGridLib extends JSLibrary {

    static {
        // Either loading error is caught and ignored, so class initialization goes on.
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    /**
     * Shared by all instances and null until the first constructor runs.
     */
    private static Library dataGridLib;
    public static final String TAG = StringDecoder.decode("", (char)(0x3FB232A9 ^ XorKeyProviderC.getKey()), (char)(0xAAD33B9E ^ XorKeyProviderA.getKey()), (char)(0x3FB232B1 ^ XorKeyProviderC.getKey()));

    public JSDataGridLib() {
        // Later constructions keep the delegate that already exists instead of creating another.
        if(dataGridLib != null){
            return;
        }
        dataGridLib = WindowsLib.createDataGridLibInstance();
    }

    @Override
    public final Object[] execute(String methodName, Object[] parameters) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        // The delegate receives the interned copy of the name.
        methodName = methodName.intern();
        return dataGridLib.execute(methodName, parameters);
    }

    @Override
    public String getNameSpace() {
        // The namespace string is rebuilt by StringDecoder on every call.
        return StringDecoder.decode("", (char)(0xB718D460 ^ XorKeyProviderD.getKey()), (char)(0xB718D4AA ^ XorKeyProviderD.getKey()));
    }
}
