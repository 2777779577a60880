/*
 * Keeps a static registry of UI themes, each one a JSON document. In that document, the top-level
 * object entries become named skins, a "metadata" entry becomes a Lua table, and a "theme_styles"
 * entry fills per-theme constant maps for colors, backgrounds, fonts, borders, shadows and font
 * style, family, weight and size. Themes enter through bundled ".theme" files (loadTheme), a URL
 * (createTheme) or a string (createThemeFromJSONString), and all three pass through
 * parseThemeJson. The shared currentThemeId decides which theme every skin and constant lookup
 * reads, and skin lookup falls back to the "default" theme. setSkinsProperties edits current-theme
 * skins in place and posts a form refresh to the main thread when the shared change flag is set.
 */
package com.solvavo.api.util;

import android.content.Context;
import android.util.Log;

import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Themes {
	public static final String CONSTANT_TYPE_FONT = "font";
	public static final String CONSTANT_TYPE_BACKGROUND = "background";
	public static final String CONSTANT_TYPE_BORDER = "border";
	public static final String CONSTANT_TYPE_SHADOW = "shadow";
	public static final String CONSTANT_TYPE_TEXT_SHADOW = "textShadow";
	public static final String DEFAULT_THEME_ID = "default";
	/**
	 * Ids registered by createTheme or createThemeFromJSONString. The set is a synchronized set,
	 * created on first registration; reset() sets it back to null, so every reader checks for
	 * null.
	 */
	private static Set<String> customThemeIds;
	/**
	 * Null until a theme loads, and null again after reset(). Every constant getter and
	 * getKonySkin(String) keys their lookups by this id.
	 */
	private static String currentThemeId;
	/**
	 * Maps theme id to a map of skin name to skin. A theme whose JSON has no object-valued entries
	 * gets no entry here, so isThemeAlreadyLoaded reports false for it.
	 */
	private static HashMap<String, HashMap<String, KonySkin>> themeSkins;
	/**
	 * Maps theme id to its metadata. A JSON object or array is stored as a LuaTable; any other
	 * JSON value is stored as is.
	 */
	private static HashMap<String, Object> themeMetaData;
	/**
	 * Null when listing the asset or preview directory threw an IOException; isThemePresent checks
	 * for that case.
	 */
	private static Vector<String> prebundledThemes;
	/**
	 * Each map goes from theme id to constant name to JSON object, and is replaced as a whole when
	 * that theme's "theme_styles" is parsed again. Color entries given as plain strings are stored
	 * wrapped as {"type":"single","color":...}.
	 */
	public static HashMap<String,HashMap<String,JSONObject>> themesColorConstants;
	public static HashMap<String,HashMap<String,JSONObject>> themesTextShadowConstants;
	public static HashMap<String,HashMap<String,JSONObject>> themesShadowConstants;
	public static HashMap<String,HashMap<String,JSONObject>> themesBackgroundConstants;
	public static HashMap<String,HashMap<String,JSONObject>> themesFontConstants;
	public static HashMap<String,HashMap<String,JSONObject>> themesBorderConstants;
	/**
	 * These four hold raw JSON values copied by putJsonEntries, so a size constant may be an
	 * Integer or a Double until getFontSizeValueFromConstants converts it.
	 */
	public static HashMap<String,HashMap<String,Object>> themesFontsStyleConstants;
	public static HashMap<String,HashMap<String,Object>> themesFontFamilyConstants;
	public static HashMap<String,HashMap<String,Object>> themesFontWeightConstants;
	public static HashMap<String,HashMap<String,Object>> themesFontSizeConstants;
	private static final String LOG_TAG = "Themes";
	/**
	 * setSkinsProperties sets this to false before and after applying tables, and refreshes the
	 * form only if it reads true in between. setSkinPropertiesOfCurrentTheme returns it as its
	 * result.
	 */
	public static boolean isSkinPropertyChanged = false;
	
	static {
		// A missing class raises ClassNotFoundException or NoClassDefFoundError; both are
		// swallowed, so static initialization goes on either way.
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch(ClassNotFoundException ignored) {
		} catch(NoClassDefFoundError ignored) {
		}
		// Capacity 2 with load factor 1. This is the only map created here that is never null,
		// which lets lookups dereference it without checks.
		themeSkins = new HashMap<String, HashMap<String, KonySkin>>(2,1);
		// Computed once when the class initializes and again in reset(). It is empty if the
		// application context is not yet available at that time.
		prebundledThemes = getPrebundledThemes();
	}

	/**
	 * Reads the whole response body and joins its lines with no separator. The id is registered as
	 * custom only when the JSON parses. A read failure closes the reader and rethrows the
	 * IOException. currentThemeId is not changed, so loadTheme must be called to switch to the new
	 * theme.
	 */
	public static boolean createTheme(String themeURL, String themeId) 
			throws MalformedURLException, IOException{
		// A null themeURL fails here with a NullPointerException, before any connection is opened.
		URL url = new URL(themeURL.toString());
		URLConnection connection = url.openConnection();
		BufferedReader br = null;
		StringBuilder sb = null;
		try {
			br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		} catch (IOException ex) {
			if (br != null) {
				br.close();
			}
			throw ex;
		}
		// sb is non-null here, because every read failure rethrows before reaching this line.
		if (parseThemeJson(themeId, sb.toString())) {
			if (customThemeIds == null) {
				customThemeIds = Collections.synchronizedSet(new HashSet<String>());
			}
			customThemeIds.add(themeId);
			return true;
		}
		return false;
	}
	
	/**
	 * Same registration as createTheme without the network read. A null id or null JSON returns
	 * false and parses nothing.
	 */
	public static boolean createThemeFromJSONString(String themeId, String themeJson){
		if(themeId != null && themeJson != null){
			if(parseThemeJson(themeId, themeJson)){
				if (customThemeIds == null) {
					customThemeIds = Collections.synchronizedSet(new HashSet<String>());
				}
				customThemeIds.add(themeId);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Works only for ids in the custom set, so a prebundled id returns false. Metadata and skins
	 * for the id are removed. Its constant maps and currentThemeId are left as they are.
	 */
	public static boolean deleteTheme(String themeId){
		if(themeId != null && customThemeIds != null && customThemeIds.contains(themeId)){
			customThemeIds.remove(themeId);
			if(themeMetaData != null){
				themeMetaData.remove(themeId);
			}
			themeSkins.remove(themeId);
			return true;
		}
		return false;
	}

	/**
	 * The prebundled ids come first, then the custom ids in set order, and an id in both appears
	 * twice.
	 */
	public static Vector<String> getAvailableThemes() {
		// Presized to the sum of both collections, so the vector does not grow while both are
		// added.
		int size = prebundledThemes.size();
		if(customThemeIds != null) {
			size += customThemeIds.size() ;
		}
			
		Vector<String> combined = new Vector<String>(size);
		combined.addAll(prebundledThemes);
		if(customThemeIds != null) {
			combined.addAll(customThemeIds);
		}
		return combined;
	}
	
	public static String getCurrentThemeId(){
		return currentThemeId;
	}
	
	/**
	 * Looks up the key in the current theme's fontStyle constants. The result is null when the key
	 * is null, no fontStyle section was parsed, the current theme has none, the key is absent or
	 * the value is not a String. Example: with {"s1":"italic"}, "s1" gives "italic", but {"s1":2}
	 * gives null.
	 */
	public static String getFontStyleValueFromConstants(String fontStyleKey){
		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "getFontStyleValueFromConstants() is called " );
		String fontStyleString = null;
		Object fontStyleObject = null;
		String currentThemeId = getCurrentThemeId();

		if(fontStyleKey == null){	
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "fontStyleConstant  is null ");
		}
		else if(themesFontsStyleConstants != null){	
			HashMap<String, Object>currentThemeFontConstants = themesFontsStyleConstants.get(currentThemeId);
			if(currentThemeFontConstants != null){
				fontStyleObject = currentThemeFontConstants.get(fontStyleKey);
			}
			if(fontStyleObject instanceof String){
				fontStyleString = (String)fontStyleObject;
			}
		}else{
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "themesFontsStyleConstants is null ");
		}
		return fontStyleString;

	}


	/**
	 * Same lookup as the font style getter, on the fontWeight constants. A value stored as a JSON
	 * number is not a String, so it yields null.
	 */
	public static String getFontWeightFromConstants(String fontWeightKey){
		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "getFontFamilyValueFromConstants() is called " );
		String fontWeightString = null;
		Object fontWeightObject = null;
		String currentThemeId = getCurrentThemeId();

		if(fontWeightKey == null){	
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "fontFamilyConstant  is null ");
		}
		else if(themesFontWeightConstants != null){	
			HashMap<String, Object>currentThemeFontConstants = themesFontWeightConstants.get(currentThemeId);
			if(currentThemeFontConstants != null){
				fontWeightObject = currentThemeFontConstants.get(fontWeightKey);
			}
			if(fontWeightObject instanceof String){
				fontWeightString = (String)fontWeightObject;
			}
		}else{
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "themesFontWeightConstants is null ");
		}
		return fontWeightString;

	}

	/**
	 * Same lookup as the font style getter, on the fontFamily constants of the current theme. Only
	 * string values are returned.
	 */
	public static String getFontFamilyValueFromConstants(String fontFamilyKey){
		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "getFontFamilyValueFromConstants() is called " );
		String fontFamilyString = null;
		Object fontFamilyObject = null;
		String currentThemeId = getCurrentThemeId();

		if(fontFamilyKey == null){	
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "fontFamilyConstant  is null ");
		}
		else if(themesFontFamilyConstants != null){	
			HashMap<String, Object>currentThemeFontConstants = themesFontFamilyConstants.get(currentThemeId);
			if(currentThemeFontConstants != null){
				fontFamilyObject = currentThemeFontConstants.get(fontFamilyKey);
			}
			if(fontFamilyObject instanceof String){
				fontFamilyString = (String)fontFamilyObject;
			}
		}else{
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "themesFontFamilyConstants is null ");
		}
		return fontFamilyString;
	}


	/**
	 * Any Number is widened to Double, so {"big":18} read with "big" gives 18.0. A string "18" is
	 * not a Number and gives null.
	 */
	public static Double getFontSizeValueFromConstants(String fontSizeKey){
		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "getFontFamilyValueFromConstants() is called " );
		Double fontSize = null;
		Object fontSizeObject = null;
		String currentThemeId = getCurrentThemeId();

		if(fontSizeKey == null){	
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "fontFamilyConstant  is null ");
		}
		else if(themesFontSizeConstants != null){	
			HashMap<String, Object>currentThemeFontConstants = themesFontSizeConstants.get(currentThemeId);
			if(currentThemeFontConstants != null){
				fontSizeObject = currentThemeFontConstants.get(fontSizeKey);
			}
			if(fontSizeObject instanceof Number){
				fontSize = new Double(((Number)fontSizeObject).doubleValue());
			}
		}else{
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "themesFontSizeConstants is null ");
		}
		return fontSize;
	}
	
	
	/**
	 * Color constants are stored as JSON objects, so the result is that object's "color" field as
	 * text. A string constant "#336699" was wrapped as {"type":"single","color":"#336699"} and
	 * yields "#336699". An object without "color" throws a JSONException, which is printed, and
	 * null is returned.
	 */
	public static String getColorValueFromConstants(String colorKey){
		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "getColorValueFromConstants() is called " );

		    String colorString = null;
			Object colorObject = null;
			String currentThemeId = getCurrentThemeId();

			if(colorKey == null){	
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "colorConstant is null ");
			}
			else if(themesColorConstants != null){	
				HashMap<String, JSONObject>currentThemeConstants = themesColorConstants.get(currentThemeId);
				if(currentThemeConstants != null){
					colorObject = currentThemeConstants.get(colorKey);
				}
				if(colorObject instanceof String){
					colorString = (String)colorObject;
				}else{
					//check instance of JSON
					if(colorObject instanceof JSONObject){
						JSONObject colorJSON = (JSONObject)colorObject;
						try {
							//getting single color attribute here
							colorString = colorJSON.get("color").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "themesColorConstants is null ");
			}
			return colorString;
		
	}
	/**
	 * Returns the stored constant without reducing it to one color, so callers can read "type" and
	 * the other fields of a JSON object themselves. The result is null when no color section
	 * exists for any theme, the current theme has none or the key is absent.
	 */
	public static Object getColorValuesFromConstants(String colorKey) {
		KonyApplication.getKonyLoggerInstance()
				.log(0, LOG_TAG,
						"getColorValueFromConstants() is called ");
		Object colorObject = null;
		String currentThemeId = getCurrentThemeId();
		if (colorKey == null) {
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,
					"colorConstant is null ");
		} else if (themesColorConstants != null) {
			HashMap<String, JSONObject> currentThemeConstants = themesColorConstants
					.get(currentThemeId);
			if (currentThemeConstants != null) {
				colorObject = currentThemeConstants.get(colorKey);
			}
		} else {
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,
					"themesColorConstants is null ");
			return null;
		}
		if (colorObject instanceof String) {
			return new String[] { (String) colorObject };
		} else if (colorObject instanceof JSONObject) {
			return (JSONObject) colorObject;
		} else if (colorObject instanceof JSONArray) {
			
			JSONArray colorJSONArray = (JSONArray) colorObject;
			// Each element becomes its toString() text. An element whose get fails leaves null at
			// that index rather than ending the loop.
			String[] colorArray = new String[colorJSONArray.length()];
			for (int i = 0; i < colorArray.length; i++) {
				try {
					colorArray[i] = colorJSONArray.get(i).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return colorArray;
		}
		return null;
	
}
	
	/**
	 * Null only when no theme has ever stored metadata. A non-table value such as the string "v"
	 * is wrapped as a one-element table. Whatever get returned is wrapped, including null when the
	 * current theme has no metadata entry.
	 */
	public static LuaTable getCurrentThemeMetaData() {
		LuaTable metadataTable = null;
		if (themeMetaData != null) {
			Object metadata = themeMetaData.get(currentThemeId);
			if (metadata instanceof LuaTable) {
				metadataTable = (LuaTable) metadata;
			} else {
				metadataTable = new LuaTable(1, 0);
				metadataTable.add(metadata);
			}
		}
		return metadataTable;
	}

	/**
	 * A String is looked up by skin name and a LuaSkin yields the skin it carries. Any other
	 * value, including null, gives null.
	 */
	public static KonySkin getKonySkin(Object value) {
		KonySkin skin = null;
		if (value instanceof String) {
			skin = getKonySkin((String) value);
		} else if (value instanceof LuaSkin) {
			skin = ((LuaSkin) value).getKonySkin();
		} 
		return skin;
	}

	/**
	 * The current theme is tried first, then "default". With currentThemeId null, the first get
	 * misses because no null key is ever stored, so only the default theme is searched.
	 */
	public static KonySkin getKonySkin(String skinName) {
		KonySkin skin = null;
		//checking requested skin name is present in the current Theme
		if(themeSkins.get(currentThemeId) != null){
			skin = themeSkins.get(currentThemeId).get(skinName);
		}
		if(skin == null){
			// not present in the current Theme.so using the default Theme
			HashMap<String,KonySkin> defaultTheme = themeSkins.get(DEFAULT_THEME_ID);
			if(defaultTheme != null) {
				skin = defaultTheme.get(skinName);
			}
		}
		return skin;
	}
	
	/**
	 * Loaded means a skins map exists for the id. A theme parsed without any skin objects counts
	 * as not loaded, so loadTheme reads and parses its file again on every call.
	 */
	public static boolean isThemeAlreadyLoaded(String themeId) {
		return themeSkins.get(themeId) != null;
	}
	
	/**
	 * App type 1 treats every id as prebundled.
	 */
	public static boolean isPrebundledTheme(String themeId) {
		if(KonyMain.getAppType() == 1) {
			return true;
		}
		return prebundledThemes.contains(themeId);
	}
	
	/**
	 * Unlike isPrebundledTheme there is no app-type shortcut; both the prebundled list and the
	 * custom set are checked.
	 */
	public static boolean isThemePresent(String themeId){
		if(prebundledThemes != null && prebundledThemes.contains(themeId)){
			return true;
		}
		return customThemeIds != null && customThemeIds.contains(themeId);
	}
	
	/**
	 * One leading "$" is removed, so "$primary" and "primary" find the same constant. The lookup
	 * uses the given type with a color fallback, and a JSON object result is converted to a
	 * LuaTable through JSONUtil.getLuaHash. A conversion failure is printed and null returned.
	 */
	public static LuaTable getValueFromThemeConstants(String key, String type){
		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "getValueFromThemeConstants() is called "+ type );
		LuaTable luaTable = null;
		if(key == null){	
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "constant key is null ");
		}else{
			if(key.startsWith("$"))
			key = key.substring(1);
		Object valueObject = getConstantValue(key, type);
		
		if(valueObject instanceof JSONObject){
			try {
				luaTable = JSONUtil.getLuaHash((JSONObject)valueObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if(valueObject instanceof LuaTable){
			luaTable = (LuaTable)valueObject;
		}
		}
		return luaTable;
	}
	
	/**
	 * Unlike getValueFromThemeConstants, this keeps any leading "$", so "$primary" is looked up
	 * literally. Only a JSON object result is returned.
	 */
	public static JSONObject getValueJsonFromConstants(String key, String type){
		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "getValueJsonFromConstants() is called "+ type );
		JSONObject objectValue = null;
		if(key == null){	
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "constant key is null ");
		}else{
		Object valueObject = getConstantValue(key, type);
		
		if(valueObject instanceof JSONObject){
			objectValue = (JSONObject) valueObject;
		}
		}
		return objectValue;
	}
	
	
	/**
	 * On failure loadTheme restores the previous currentThemeId, so the current theme stays what
	 * it was before this call.
	 */
	public static void initializeDefaultTheme() {
		if (!loadTheme(DEFAULT_THEME_ID)) {
			KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG, "Unable to initialize default theme");
		}
	}

	/**
	 * Theme ids are asset file names with ".theme" cut off; "dark.theme" gives "dark". App type 3
	 * lists the preview themes directory instead of the assets. The result is null on an
	 * IOException, and empty when no theme is found.
	 */
	public static Vector<String> getPrebundledThemes() {
		Vector<String> themes = null;
		try {
			themes = new Vector<String>(5);
			Context context = KonyMain.getAppContext();

			if (context != null) {
				String[] assetCached = null;
				if (KonyMain.getAppType() == 3) {
					// File.list returns null when the directory is missing, which leaves the
					// result empty.
					assetCached = new File(FunctionalPreview.getAppConfig().getThemesDir()).list();
				} else {
					assetCached = context.getAssets().list("");
				} 

				if (assetCached != null && assetCached.length > 0) {
					int size = assetCached.length;
					for (int i = 0; i < size; i++) {
						String file = assetCached[i];
						if (file.endsWith(".theme")) {
							// Cuts at the first ".theme", so "a.theme.theme" passes the endsWith
							// test and yields "a".
							themes.add(file.substring(0, file.indexOf(".theme")));
						}
					}
				}
			}
		} catch (IOException e) {
			return null;
		} 
		return themes;
	}

	/**
	 * An id with a skins map is only made current. Otherwise the id is made current, "<id>.theme"
	 * is read and parsed, and the previous id is restored if the file is missing or the JSON
	 * fails. A successful parse keeps the new id current even if it defined no skins.
	 */
	public static boolean loadTheme(String themeId) {
		String currentTheme = null;
		boolean isLoaded = false;
		if (isThemeAlreadyLoaded(themeId)) {
			currentThemeId = themeId;
			isLoaded = true;
		} else {
			currentTheme = currentThemeId;
			currentThemeId = themeId;
			String configFile = themeId + ".theme";
			// readThemeFile returns null on any read failure, and parseThemeJson then returns
			// false, so that path also restores the previous id.
			String jsonFileData = readThemeFile(configFile);

			if (parseThemeJson(themeId, jsonFileData)) {
				isLoaded = true;
			} else {
				currentThemeId = currentTheme;
			}
		}
		return isLoaded;

	}

	/**
	 * Clears skins, custom ids and the current id, and rebuilds the prebundled list. Metadata and
	 * all constant maps remain, and loading a theme again replaces only the sections its JSON
	 * contains.
	 */
	public static void reset() {
		themeSkins.clear();
		customThemeIds = null;
		currentThemeId = null;
		prebundledThemes = getPrebundledThemes();
	}



	/**
	 * Every JSON entry is handed to LuaSkin.setSkinAttribute. Numbers are widened to Double first,
	 * so a size of 12 arrives as 12.0. A JSONException propagates, and parseThemeJson then rejects
	 * the whole theme.
	 */
	private static KonySkin parseSkin(JSONObject sourceSkinJson)
			throws JSONException {
		String key;
		Object object;
		KonySkin skin = new KonySkin();
		for (Iterator<?> iter = sourceSkinJson.keys(); iter.hasNext();) {
			
			key = (String) iter.next();
			object = sourceSkinJson.get(key);
			if(object instanceof Number){
				LuaSkin.setSkinAttribute(key, new Double(((Number)object).doubleValue()), skin);	
			}else{
			LuaSkin.setSkinAttribute(key, object, skin);
			}
			
		}
		return skin;
	}

	/**
	 * Nested objects and arrays are converted recursively, so the returned table holds no JSON
	 * types. Entries go into the hash part, sized by the number of keys.
	 */
	private static LuaTable jsonObjectToLuaTable(JSONObject object) throws JSONException {
		String key;
		JSONObject jSONObjectValue;
		JSONArray jSONArrayValue;
		Object value;
		LuaTable table = new LuaTable(0, object.length());
		for (Iterator<?> iter = object.keys(); iter.hasNext();) {
			
			key = (String) iter.next();
			value = object.get(key);
			if (value instanceof JSONObject) {
				jSONObjectValue = (JSONObject) value;
				value = jsonObjectToLuaTable(jSONObjectValue);
			} else if (value instanceof JSONArray) {
				jSONArrayValue = (JSONArray) value;
				value = jsonArrayToLuaTable(jSONArrayValue);
			} 
			table.setTable(key, value);
		}
		return table;
	}

	private static LuaTable jsonArrayToLuaTable(JSONArray jsonArray)
			throws JSONException {
		Object value;
		JSONObject jSONObjectValue;
		JSONArray jSONArrayValue;
		int size = jsonArray.length();
		// Sized for the array part; add appends in index order, so element i of the JSON array
		// stays in position i.
		LuaTable table = new LuaTable(size, 0);
		for (int i = 0; i < size; i++) {
			value = jsonArray.get(i);
			if (value instanceof JSONObject) {
				jSONObjectValue = (JSONObject) value;
				value = jsonObjectToLuaTable(jSONObjectValue);
			} else if (value instanceof JSONArray) {
				jSONArrayValue = (JSONArray) value;
				value = jsonArrayToLuaTable(jSONArrayValue);
			}
			
			table.add(value);
		}
		return table;
	}

	/**
	 * Copies each key and its raw value into the map. A non-object input leaves the map empty. A
	 * key whose read fails is logged and skipped while the rest are still copied.
	 */
	private static  void putJsonEntries(Object object,
			HashMap<String,Object>colorConstants) {
		JSONObject json;
		String key;
		if(object instanceof JSONObject){
			json = (JSONObject)object;
			for(Iterator<?>iter = json.keys(); iter.hasNext();){
				key = (String) iter.next();
				try {
					colorConstants.put(key, json.get(key));
				} catch (Exception e) {
					KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG, "addToConstantHashMap: key = " + key);
				} 
			}
		}
	}
	
	/**
	 * Each recognized section replaces this theme's entry in the matching static map, creating
	 * that map on first use. The color, background, font, border, text_shadow and shadow sections
	 * are stored only when they are JSON objects. The four font-detail sections always store a
	 * map, empty if their value is not an object. Other keys are ignored.
	 */
	private static void parseThemeConstants(JSONObject json, String themeId){
		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "parseThemeConstants is called " );
		HashMap<String, JSONObject> map ;
		HashMap<String,Object>objectMap;
		Object azureObj;
		String key;
		if(json != null){
			try {
				for(Iterator<?>iter= json.keys(); iter.hasNext(); ){
					key = (String) iter.next();
					map = null;
					if(key.equals("color")){
						azureObj = json.get("color");
						if(azureObj instanceof JSONObject){
							map =  parseColorConstants2((JSONObject)azureObj);
							 if(map==null)continue;
							 if(themesColorConstants==null){
								 themesColorConstants = new HashMap<String,HashMap<String,JSONObject>>();
							 }
								 themesColorConstants.put(themeId, map);
							
							}
					}else if(key.equals("background")){
						azureObj = json.get("background");
						if(azureObj instanceof JSONObject){
						map = parseConstantObjectMap((JSONObject)azureObj);
						 if(map==null)continue;
							 if(themesBackgroundConstants==null){
								 themesBackgroundConstants = new HashMap<String,HashMap<String,JSONObject>>();
							 }
								 themesBackgroundConstants.put(themeId, map);
							}
					}
					else if(key.equals("font")){
						azureObj = json.get("font");
						if(azureObj instanceof JSONObject){
						map = parseConstantObjectMap((JSONObject)azureObj);
						 if(map==null)continue;
							 if(themesFontConstants==null){
								 themesFontConstants = new HashMap<String,HashMap<String,JSONObject>>();
							 }
								 themesFontConstants.put(themeId, map);
							}
					}
					else if(key.equals("border")){
						azureObj = json.get("border");
						if(azureObj instanceof JSONObject){
						map = parseConstantObjectMap((JSONObject)azureObj);
						 if(map==null)continue;
							 if(themesBorderConstants==null){
								 themesBorderConstants = new HashMap<String,HashMap<String,JSONObject>>();
							 }
								 themesBorderConstants.put(themeId, map);
							}
					}
					else if(key.equals("text_shadow")){
						// The JSON section is named "text_shadow", while lookups select it with
						// the type "textShadow".
						azureObj = json.get("text_shadow");
						if(azureObj instanceof JSONObject){
						map = parseConstantObjectMap((JSONObject)azureObj);
						 if(map==null)continue;
							 if(themesTextShadowConstants==null){
								 themesTextShadowConstants = new HashMap<String,HashMap<String,JSONObject>>();
							 }
								 themesTextShadowConstants.put(themeId, map);
							}
					}
					
					else if(key.equals("shadow")){
						azureObj = json.get("shadow");
						if(azureObj instanceof JSONObject){
						map = parseConstantObjectMap((JSONObject)azureObj);
						 if(map==null)continue;
							 if(themesShadowConstants==null){
								 themesShadowConstants = new HashMap<String,HashMap<String,JSONObject>>();
							 }
								 themesShadowConstants.put(themeId, map);
							}
					}
					else if(key.equals("fontStyle")){
						// A fresh map on each pass, so a repeated load of the theme replaces its
						// earlier fontStyle values instead of merging with them.
						objectMap = new HashMap<String,Object>();
						azureObj = json.get("fontStyle");
						putJsonEntries(azureObj, objectMap);
						
							 if(themesFontsStyleConstants==null){
								 themesFontsStyleConstants = new HashMap<String,HashMap<String,Object>>();
							 }
								 themesFontsStyleConstants.put(themeId, objectMap);
							
					}
					else if(key.equals("fontFamily")){
						objectMap = new HashMap<String, Object>();
						azureObj = json.get("fontFamily");
						putJsonEntries(azureObj, objectMap);
						
							 if(themesFontFamilyConstants==null){
								 themesFontFamilyConstants = new HashMap<String,HashMap<String,Object>>();
							 }
								 themesFontFamilyConstants.put(themeId, objectMap);
							
					}
					else if(key.equals("fontWeight")){
						objectMap = new HashMap<String, Object>();
						azureObj = json.get("fontWeight");
						putJsonEntries(azureObj, objectMap);
						
							 if(themesFontWeightConstants==null){
								 themesFontWeightConstants = new HashMap<String,HashMap<String,Object>>();
							 }
								 themesFontWeightConstants.put(themeId, objectMap);
					}
					
					else if(key.equals("fontSize")){
						objectMap = new HashMap<String, Object>();
						azureObj = json.get("fontSize");
						putJsonEntries(azureObj, objectMap);
						
						if(themesFontSizeConstants==null){
							themesFontSizeConstants = new HashMap<String,HashMap<String,Object>>();
						}
						themesFontSizeConstants.put(themeId, objectMap);
					}

				}
			
		    } catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG, "Exception in parseThemeConstants, message : "+e.toString());
		}
		}
	}
	
	
	
	
	
	
    /**
     * Object values are kept as they are. String values become {"type":"single","color":value}, so
     * "#336699" becomes {"type":"single","color":"#336699"}. Numbers, arrays and other values are
     * dropped, and a failing key is logged and skipped.
     */
    private static HashMap<String,JSONObject> parseColorConstants2(JSONObject jsonObj){
        HashMap<String,JSONObject> retHash = new HashMap<String,JSONObject>();
        JSONObject obj;
        Object objVal;
        String strKey;
        Object objKey;
        JSONObject colorObj;
        for(Iterator<?> iter = jsonObj.keys();iter.hasNext(); ) {
            objKey =  iter.next();
            if (objKey instanceof String){
            strKey = (String)objKey;
            try {
				objVal = jsonObj.get(strKey);
				if( objVal instanceof JSONObject){
            		 obj=(JSONObject)objVal;
            		 retHash.put(strKey,obj);
            	}else if (objVal instanceof String){
            		colorObj = new JSONObject();
            		try {
            			colorObj.put("type", "single");
            			colorObj.put("color", objVal.toString());
						retHash.put(strKey,colorObj);
					} catch (JSONException e) {
						KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG, "converting string color constant to object failed " + e.toString());
					}
            		
            	}
			} catch (JSONException e) {
				KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG, "parseColorConstants()" +e.toString());
			}
            }
        }
          
        return retHash;
    }

	/**
	 * Keeps only the entries whose values are JSON objects. Strings, numbers and arrays are
	 * dropped without logging.
	 */
	private static HashMap<String,JSONObject> parseConstantObjectMap(JSONObject jsonObj){
		HashMap<String,JSONObject> outputMap = new HashMap<String, JSONObject>();
		JSONObject shadowObj;
		Object shadowObjVal;
		String strShadowKey;
		Object objShadowKey;
		for(Iterator<?> iter = jsonObj.keys();iter.hasNext(); ) {
			objShadowKey =  iter.next();
			if (objShadowKey instanceof String){
				strShadowKey = (String)objShadowKey;
				try {
					shadowObjVal = jsonObj.get(strShadowKey);
					 if( shadowObjVal instanceof JSONObject){
						 shadowObj = (JSONObject)shadowObjVal;
						 outputMap.put(strShadowKey,shadowObj);
					 }
				 } catch (JSONException e) {
					 KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG, "parseColorConstants()" +e.toString());
				 }
			}
		}
		
		return outputMap;
	}

	/**
	 * Any parse or conversion exception is logged and yields false. Constants and metadata stored
	 * before the failure stay in place. True is returned even when the JSON defines no skins.
	 */
	private static boolean parseThemeJson(String themeId, String jsonString){
		if (jsonString == null) {
			return false;
		}
		try {
			JSONObject theme_json = new JSONObject(jsonString);
			Object constants = null;
			LuaTable luaTable = null;
			Object value;
			HashMap<String, KonySkin> outputSkinsMap = null;
			// Removing "theme_styles" before the loop keeps the constants object from being parsed
			// as a skin.
			constants = theme_json.remove("theme_styles");
			if(constants instanceof JSONObject){
				parseThemeConstants((JSONObject) constants, themeId);
			}
			for (Iterator<?> iter = theme_json.keys(); iter.hasNext();) {
				String key = (String) iter.next();
				value = theme_json.get(key);
				if("metadata".equals(key)){
					if (themeMetaData == null) {
						themeMetaData = new HashMap<String, Object>(2,1);
					}
					if (value instanceof JSONObject) {
						luaTable = jsonObjectToLuaTable((JSONObject) value);
						themeMetaData.put(themeId, luaTable);
					} else if (value instanceof JSONArray) {
						luaTable = jsonArrayToLuaTable((JSONArray) value);
						themeMetaData.put(themeId, luaTable);
					} else 
						themeMetaData.put(themeId, value);
				}else if(value instanceof JSONObject){
					if (outputSkinsMap == null) {
						// Presized to the number of top-level keys with load factor 1, which is at
						// least the number of skins.
						outputSkinsMap = new HashMap<String, KonySkin>(theme_json.length(),1);
					}
					outputSkinsMap.put(key, parseSkin((JSONObject)value));
				}
			}
			// Only a non-empty skins map is stored. A theme without skins keeps any skins map it
			// already had under the same id.
			if(outputSkinsMap != null)
				themeSkins.put(themeId, outputSkinsMap);
			return true;
		} catch (Exception ex) {
		
			KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG, "Unable to load theme from JSON String");
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, ex + "");
		}
		return false;
	}
	
	/**
	 * A null type makes the String switch throw a NullPointerException. A type outside the five
	 * constants, such as "color", matches no case and goes straight to the color map. The color
	 * fallback also runs when the typed map misses the key, so a color constant name resolves for
	 * any type.
	 */
	private static Object getConstantValue(String key, String type) {
		HashMap<String, JSONObject> valuesMap = null;
		Object value = null;
		switch(type){
		case CONSTANT_TYPE_TEXT_SHADOW:
		valuesMap = themesTextShadowConstants != null ? themesTextShadowConstants.get(currentThemeId) : null;
		break;
		case CONSTANT_TYPE_SHADOW:
		valuesMap = themesShadowConstants != null ? themesShadowConstants.get(currentThemeId) : null;
		break;	
		case CONSTANT_TYPE_BACKGROUND:
		valuesMap = themesBackgroundConstants != null ? themesBackgroundConstants.get(currentThemeId) : null;
		break;
		case CONSTANT_TYPE_FONT:
		valuesMap = themesFontConstants != null ? themesFontConstants.get(currentThemeId) : null;
		break;	
		case CONSTANT_TYPE_BORDER:
		valuesMap = themesBorderConstants != null ? themesBorderConstants.get(currentThemeId) : null;
		break;		
		}
		
		if (valuesMap != null) {
			value = valuesMap.get(key);
		}
		if (value == null) { // In case of color constant we don't specify the type
					if(themesColorConstants != null){
						HashMap<String, JSONObject> colorConstants = themesColorConstants.get(currentThemeId);
						if (colorConstants != null) {
							value  = colorConstants.get(key);
						}
					}
            }
		return value;
	}
	/**
	 * Returns null when there is no application context or the read fails. On a universal app
	 * running on a tablet the path is prefixed, so "dark.theme" becomes "tab/dark.theme". Lines
	 * are joined without separators, just as in createTheme.
	 */
	private static String readThemeFile(String filePath) { 
		Context context = KonyMain.getAppContext();
		if (context == null) {
			return null;
		}
		
		if(KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
			filePath = "tab/" + filePath;
		}
		
		InputStream fontFamilyStream = null;
		BufferedReader bufferReader = null;
		StringBuilder stringBuilder = null;
		try {
			// App type 0 reads from the APK assets. Every other type asks the current activity for
			// a preview resource, and a missing activity or stream is turned into an IOException
			// so that it shares the logging path.
			if (KonyMain.getAppType() == 0) {
				fontFamilyStream = context.getResources().getAssets().open(filePath);
				
			} else {
				fontFamilyStream = null;
				KonyMain currentApp = KonyMain.getActContext();

				if (currentApp != null) {
					fontFamilyStream = currentApp.getPreviewResource(filePath);
				} 
				
				if (fontFamilyStream == null) {
					throw new IOException();
				} 
			}
				bufferReader  = new BufferedReader(new InputStreamReader(fontFamilyStream));
			String line;
			stringBuilder = new StringBuilder();
			while ((line = bufferReader.readLine())!=null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG, "Exception while reading JSON String from file " + e);
			stringBuilder = null;
		} finally {
			 if (bufferReader != null) {
                 try {
                	 bufferReader.close();
                 } catch (IOException ioe) {
                	 KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG, Log.getStackTraceString(ioe));
                 }
             }
		}
		return stringBuilder != null ? stringBuilder.toString() : null; 
	}

    /**
     * Applies five sections in turn: background, border, fonts, textShadow and shadow. A LuaTable
     * value is applied directly. A String value is resolved as a constant of the matching type and
     * applied with the FromConstant variant. Missing sections and unresolved constant names are
     * skipped. The result is the shared change flag, not a value computed here.
     */
    public static boolean setSkinPropertiesOfCurrentTheme(KonySkin konySkin,LuaTable skinPropertiesLuaTable){
    	KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "setSkinPropertiesOfCurrentTheme() is called");
    	if(skinPropertiesLuaTable == null || konySkin == null){
    		if(konySkin == null){
    			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "konySkin is null ");
    		}
    		else{
    			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "skinPropertiesLuaTable is null ");
    		}
    		return false;
    	}
		KonySkin skin = konySkin;
	
		String key;
		Object value;
		// Reads the raw hash part, so only string keys stored there are seen. The section key
		// "fonts" maps to the constant type "font".
		Hashtable table = skinPropertiesLuaTable.map;
			//handling background given either as a table or as a constant name
			value = table.get("background");
			if(value instanceof LuaTable){
				LuaTable luaValuesTable = (LuaTable)value;
				SkinUtil.processBackgroundSkinProperty(luaValuesTable, skin);
			}else if (value instanceof String){
				key = value.toString();
				value = getValueFromThemeConstants(key, CONSTANT_TYPE_BACKGROUND);
				if (value instanceof LuaTable) {
					LuaTable luaValuesTable = (LuaTable)value;
					SkinUtil.processBackgroundSkinPropertyFromConstants(luaValuesTable, skin);
				}
			}
			
			value = table.get("border");
			if(value instanceof LuaTable){
				LuaTable luaValuesTable = (LuaTable)value;
				SkinUtil.processBorderSkinProperty(luaValuesTable, skin);
			}else
			if (value instanceof String){
				key = value.toString();
				value = getValueFromThemeConstants(key, CONSTANT_TYPE_BORDER);
				if (value instanceof LuaTable) {
					LuaTable luaValuesTable = (LuaTable)value;
					SkinUtil.processBorderSkinPropertyFromConstant(luaValuesTable, skin);
				}
			}
			value = table.get("fonts");
			if(value instanceof LuaTable){
				LuaTable luaValuesTable = (LuaTable)value;
				SkinUtil.processFontSkinProperty(luaValuesTable, skin);
			}else if (value instanceof String){
				key = value.toString();
				value = getValueFromThemeConstants(key, CONSTANT_TYPE_FONT);
				if (value instanceof LuaTable) {
					LuaTable luaValuesTable = (LuaTable)value;
					SkinUtil.processFontSkinPropertyFromConstant(luaValuesTable, skin);
				}
			}
			value = table.get("textShadow");
			if(value instanceof LuaTable){
				LuaTable luaValuesTable = (LuaTable)value;
				SkinUtil.processTextShadowSkinProperty(luaValuesTable, skin);
			}else if (value instanceof String){
				key = value.toString();
				value = getValueFromThemeConstants(key, CONSTANT_TYPE_TEXT_SHADOW);
				if (value instanceof LuaTable) {
					LuaTable luaValuesTable = (LuaTable)value;
					SkinUtil.processTextShadowSkinPropertyFromConstant(luaValuesTable, skin);
				}
			}
			value = table.get("shadow");
			if(value instanceof LuaTable){
				LuaTable luaValuesTable = (LuaTable)value;
				SkinUtil.processShadowSkinProperty(luaValuesTable, skin);
			}else if (value instanceof String){
				key = value.toString();
				value = getValueFromThemeConstants(key, CONSTANT_TYPE_SHADOW);
				if (value instanceof LuaTable) {
					LuaTable luaValuesTable = (LuaTable)value;
					SkinUtil.processShadowSkinPropertyFromConstant(luaValuesTable, skin);
				}
			}
		
			return isSkinPropertyChanged;
		
    }
    /**
	 * Applies the property tables of the first argument, keyed by skin name,
	 * to the skins of the current theme and refreshes the current form if a
	 * property changed.
	 * @param definitionProperties Array whose first element is the table of skin properties.
	 *        
	 */
	public static void setSkinsProperties(Object[] definitionProperties) {
		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "setSkinsProperties api is called");

		// Only element 0 is used, and it must be a table mapping skin names to property tables.
		if (definitionProperties != null && definitionProperties[0] instanceof LuaTable) {
			isSkinPropertyChanged = false;
			LuaTable definitionProperty = (LuaTable) definitionProperties[0];
			// Non-string keys, non-table values and names with no skin in the current or default
			// theme are skipped, so one bad entry does not stop the rest.
			for (Object key : definitionProperty.getKeys()) {
				if(!(key instanceof String))continue;
				Object siblingLuaTable = definitionProperty.getTable(key);
				if(!(siblingLuaTable instanceof LuaTable))continue;
				KonySkin skin  = Themes.getKonySkin((String)key);
				if(skin != null){
					setSkinPropertiesOfCurrentTheme(skin,(LuaTable)siblingLuaTable);
				}
			}
			if(isSkinPropertyChanged){
				// The refresh is posted to the main thread and reads the current form id when it
				// runs, not when it is posted.
				KonyMain.runOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						LuaForm cuurentForm = LuaForm.getLuaForm(KonyMain.currentformID);
						if (cuurentForm != null) {
							cuurentForm.refresh();
						}

					}
				});
			}
			
			// Cleared after posting, because the posted refresh does not read the flag, and the
			// next call starts from false.
			isSkinPropertyChanged = false;
			
		}else{
			KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "params is null");
		}
	}

}
