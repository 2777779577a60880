package com.solvavo.api.util;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Conversion between JSON and script tables: objects become hash tables, arrays become list
 * tables, numbers become Doubles, JSON null becomes nil; and back.
 */
public class JSONUtil {

	public static LuaTable getLuaHash(JSONObject json) throws JSONException {
		LuaTable table = new LuaTable(0, json.length());
		java.util.Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			table.setTable(key, toScriptValue(json.get(key)));
		}
		return table;
	}

	public static LuaTable getLuaList(JSONArray json) throws JSONException {
		LuaTable table = new LuaTable(json.length(), 0);
		for (int i = 0; i < json.length(); i++) {
			table.add(toScriptValue(json.get(i)));
		}
		return table;
	}

	private static Object toScriptValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return getLuaHash((JSONObject) value);
		} else if (value instanceof JSONArray) {
			return getLuaList((JSONArray) value);
		} else if (value instanceof Number) {
			return ((Number) value).doubleValue();
		} else if (value == JSONObject.NULL) {
			return LuaNil.nil;
		}
		return value;
	}

	public static JSONObject getJSONObject(Map map) throws JSONException {
		JSONObject json = new JSONObject();
		for (Object key : map.keySet()) {
			json.put(String.valueOf(key), toJSONValue(map.get(key)));
		}
		return json;
	}

	public static Object toJSONValue(Object value) throws JSONException {
		if (value instanceof LuaTable) {
			LuaTable table = (LuaTable) value;
			if (table.hashSize() == 0 && table.arraySize() > 0) {
				JSONArray array = new JSONArray();
				for (Object item : table.getArrayValues()) {
					array.put(toJSONValue(item));
				}
				return array;
			}
			return getJSONObject(table.map);
		} else if (value == null || value == LuaNil.nil) {
			return JSONObject.NULL;
		}
		return value;
	}
}
