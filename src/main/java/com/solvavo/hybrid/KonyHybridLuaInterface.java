/*
 * Passes calls between native script code and JavaScript in a WebView. executeJsFunction turns a
 * LuaTable's list entries into a JavaScript argument list and runs the named function through a
 * javascript: URL on the main thread. executeLuaFunction looks up a function in the script VM by
 * name and calls it with the table's list entries.
 */
package com.solvavo.hybrid;

import android.util.Log;
import android.webkit.WebView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.JSONUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

public class KonyHybridLuaInterface {

    public static void executeJsFunction(final WebView luaWeb, final String function,
            final LuaTable args) {
        // A null function or a null view makes the call do nothing.
        if (function == null) {
            return;
        }
        if ( luaWeb != null) {
            Runnable runnable = new Runnable() {
                public void run() {
                    String jsonString = buildJsArgs(args);
                    KonyApplication.getLogger().log(0, "KonyHybridLuaInterface",
                            "executeJSFunction(str,luatable) function=" + function + " jsonString="
                                    + jsonString);
                    luaWeb.loadUrl("javascript:" + function + "(" + jsonString + ")");

                }
            };
            // The web view call runs on the main thread rather than on the caller's thread, and
            // the arguments are serialized at that later point, so changes made to args before
            // then are seen.
            KonyMain.runOnMainThread(runnable);
        }
    }

    private static String buildJsArgs(LuaTable table) {
        if (table == null) {
            return "";
        }
        StringBuilder jsFunArgs = new StringBuilder();
        // Only the entries of table.list become arguments; keyed entries are ignored.
        int tsize = table.list.size();
        Object arg = null;
        LuaTable tab = null;
        for (int i = 0; i < tsize; i++) {
            arg = table.list.get(i);
            if (arg instanceof LuaTable) {
                tab = (LuaTable) arg;
                try {
                    jsFunArgs.append(JSONUtil.toJSONValue(tab));
                } catch (org.json.JSONException e) {
                    jsFunArgs.append("null");
                }

            } else if (!(arg instanceof String || arg instanceof StringBuffer)) {
                if (arg instanceof LuaNil) {
                    jsFunArgs.append("null");
                } else {
                    jsFunArgs.append(arg);
                }
            } else {
                // Strings are escaped and then wrapped in single quotes; for example, the list
                // {"it's", 5.0, nil} becomes 'it\'s',5.0,null.
                jsFunArgs.append("'");
                jsFunArgs.append(escapeJsString(String.valueOf(arg)));
                jsFunArgs.append("'");
            }

            if (i < tsize - 1) {
                jsFunArgs.append(",");
            }
        }
        return jsFunArgs.toString();
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }


    public static Object[] executeLuaFunction(String funName, LuaTable args) {
        Function luaFun = ((KonyJavaScriptVM) KonyMain.getVM()).getFunction(funName);
        if (luaFun != null) {
            Object[] params = null;
            if (args != null) {
                // A null args passes a null params array rather than an empty one.
                params = new Object[args.list.size()];
                for (int i = 0; i < args.list.size(); i++) {
                    params[i] = args.list.get(i);
                }
            }
            try {
                return luaFun.execute(params);
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "KonyHybridLuaInterface",
                        Log.getStackTraceString(e));
                return null;
            }
        }
        return null;
    }


}
