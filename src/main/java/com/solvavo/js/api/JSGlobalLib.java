/*
 * Bridges script calls into native behaviour: execute interns the method name and compares it by
 * identity with decoded name constants to pick a branch. One branch turns its first argument into
 * message text and passes an alert configuration table to a shared Library, which the first
 * constructor call creates. The other branch passes the arguments to loadScript, which asks the
 * JavaScript VM to compile one file and reports the outcome through a callback. Unmatched names
 * and the script branch return null, so only the alert branch can return a result.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.api.WindowsLib;
import com.solvavo.api.ui.LuaAlert;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSGlobalLib extends JSLibrary {
    // class lookup probe; a failure is ignored
    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {}
    }

    public static final String TAG = StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4d0), (char)(XorKeyProviderC.key() ^ 0x3fb232b4));
    public static final String alert = StringDecoder.decodeWide("", (char)(XorKeyProviderB.key() ^ 0xa08688a1), (char)(XorKeyProviderD.key() ^ 0xb718d44b), (char)(XorKeyProviderC.key() ^ 0x3fb232b1));
    public static final String importScripts = StringDecoder.decodeWide("", (char)(XorKeyProviderA.key() ^ 0xaad33bfa), (char)(XorKeyProviderD.key() ^ 0xb718d4ae), (char)(XorKeyProviderB.key() ^ 0xa086883d));
    /**
     * Shared by all instances and set only by the first constructor call; the alert branch of
     * execute delegates to it.
     */
    private static Library library;

    public JSGlobalLib() {
        // Later instances keep the library that already exists instead of replacing it.
        if (JSGlobalLib.library != null) {
            return;
        }

        JSGlobalLib.library = new WindowsLib();
    }

    /**
     * Does nothing unless the first argument is a String; any further arguments are ignored.
     */
    private void loadScript(final Object[] args) {
        if(args.length > 0 && args[0] instanceof String) {
            String s = (String)args[0];
            String[] parts = s.split(StringDecoder.decode("", (char)(XorKeyProviderD.key() ^ 0xb718d4bc), (char)(XorKeyProviderB.key() ^ 0xa086883e)));
            // When the separator splits the string into two or more pieces, only the second piece
            // is used as the file name and later pieces are dropped, so pieces "a", "b", "c" yield
            // "b". With no separator the whole string is used.
            if(parts.length > 1) {
                s = parts[1];
            }

            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeWide("", (char)(XorKeyProviderD.key() ^ 0xb718d49b), (char)(XorKeyProviderD.key() ^ 0xb718d4fd), (char)(XorKeyProviderD.key() ^ 0xb718d4ad)), StringDecoder.decodeWide("", (char)(XorKeyProviderA.key() ^ 0xaad33b91), (char)(XorKeyProviderD.key() ^ 0xb718d4e7), (char)(XorKeyProviderB.key() ^ 0xa0868839)) + s);
            ((KonyJavaScriptVM)KonyMain.getVM()).compileIndividualFile(StringDecoder.decodeWide("", (char)(XorKeyProviderA.key() ^ 0xaad33b69), (char)(XorKeyProviderA.key() ^ 0xaad33b8a), (char)(XorKeyProviderD.key() ^ 0xb718d4ac)), s, new KonyJavaScriptVM.FileCompilationCallback() {
                static {
                    try {
                        Class.forName("");
                    } catch (NoClassDefFoundError | ClassNotFoundException e) {}
                }

                @Override
                public void onFileCompiled(String s, int resultCode, KonyJSException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, "", "" + s + "" + resultCode + "" + e + "");
                    // Only a compilation that produced an exception is passed to the startup
                    // initializer for display; every result is logged first.
                    if(e != null) {
                        KonyStartupInitializer.getInstance().displayError(resultCode, s, e);
                    }
                }
            });
        }
    }

    @Override
    public final Object[] execute(String nativeMethodName, Object[] args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        // Interning lets the branches below compare the name with == against the decoded
        // constants.
        String methodname = nativeMethodName.intern();
        Object[] retVal = null;

        if (methodname == StringDecoder.decode("", (char)(XorKeyProviderA.key() ^ 0xaad33b8c), (char)(XorKeyProviderC.key() ^ 0x3fb232b6))) {
            String alertMsg;

            // A missing or null first argument gives an empty message. A LuaWidget is described by
            // its property info, and any other value by its toString.
            if (args.length > 0 && args[0] != null) {
                if (args[0] instanceof LuaWidget){
                    alertMsg = ((LuaWidget)args[0]).getPropertiesInfo();
                } else {
                    alertMsg = args[0].toString();
                }
            } else {
                alertMsg = "";
            }
            LuaTable alertConfig = new LuaTable();
            alertConfig.setTable(StringDecoder.decodeWide("", (char)(XorKeyProviderA.key() ^ 0xaad33bc1), (char)(XorKeyProviderC.key() ^ 0x3fb232d4), (char)(XorKeyProviderA.key() ^ 0xaad33b2a)), alertMsg);
            alertConfig.setTable(LuaAlert.ATTR_ALERT_TYPE, new Double(0.0));
            // The library gets the configuration table first, with the VM's nil in the second slot
            // instead of a Java null.
            Object[] alertArgs = { alertConfig, LuaNil.nil };
            retVal =  library.execute(StringDecoder.decodeWide("", (char)(XorKeyProviderB.key() ^ 0xa0868877), (char)(XorKeyProviderD.key() ^ 0xb718d419), (char)(XorKeyProviderA.key() ^ 0xaad33b2f)), alertArgs);

        } else if (methodname == StringDecoder.decode("", (char)(XorKeyProviderB.key() ^ 0xa0868818), (char)(XorKeyProviderC.key() ^ 0x3fb232b7))) {
            // loadScript returns nothing, so this branch leaves retVal null.
            loadScript(args);
        }
        // Holds the library's result only after the alert branch; otherwise null.
        return retVal;
    }

    @Override
    public String getNameSpace() {
        return "";
    }

}
