package com.solvavo.hybrid;

import com.solvavo.api.util.JSONUtil;
import com.solvavo.vm.LuaTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON to script table and back, for what goes between the app and a web or automation host.
 * level is the nesting level the caller starts at; the whole object is converted either way.
 */
public class HybridJSONUtils {

    public static LuaTable convertJSONToLuaTable(JSONObject json, int level) throws JSONException {
        return JSONUtil.getLuaHash(json);
    }

    /** The table as JSON text; null when it can't be written as JSON. */
    public static String convertLuaTableToJSON(LuaTable table, int level) {
        try {
            return JSONUtil.getJSONObject(table.map).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
