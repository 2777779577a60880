/*
 * Static helpers shared by the runtime: loose conversion of script values to Boolean, Double or
 * String, parsing of dimension strings such as "10dp", "5px" or "50%" into pixels, translation
 * between Lua tables and Java maps, and small byte, stream, file, display and reflection
 * utilities. Widget parenting uses reference counts: a child is registered with the script VM only
 * when its first parent adds it, and removed only when its last reference is dropped, so adds and
 * removals must be paired. Many public methods are one-line aliases of a single implementation,
 * which is where behavior changes belong. The error dialog helper blocks a background caller until
 * the main thread has shown the dialog.
 */
package com.solvavo.api.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.collection.LruCache;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;


public class CommonUtil {
	/**
	 * Suffixes are tried in this order by isValidDimension. validPointDimensions refers to this
	 * same array, so changing an element here also changes it there.
	 */
	public static String dimensionUnits[] = new String[]{"dp","px","%"};
	// The units of a canvas point's coordinates.
	public static String validPointDimensions[] = dimensionUnits;

	/**
	 * Maps each library method name to its position in getMethods(), so a call by name can be
	 * turned into an index. Capacity equals the name count with load factor 1, so the map never
	 * resizes. If a name appears twice, the later index wins.
	 */
	public static HashMap<String, Integer> getMethodIndicesMap(final Library lib) {
		final String[] methods = lib.getMethods();
		final HashMap<String, Integer> map = new HashMap<String, Integer>(
				methods.length, 1);
		for (int i = 0; i < methods.length; i++) {
			map.put(methods[i], i);
		}
		return map;
	}

	public static int convertSecondsToMilliSeconds(final int seconds) {
		// Multiplies in int arithmetic, so inputs beyond 2147483 seconds wrap around instead of
		// failing.
		final int milliSeconds = seconds * 1000;
		return milliSeconds;
	}

	public static int convertMilliSecondsToSeconds(final int milliSeconds) {
		// Rounds to the nearest second with halves going up: 1500 gives 2, 1499 gives 1, and -1500
		// gives -1.
		final int seconds = (int) Math.round(milliSeconds / 1000.0);
		return seconds;
	}

	public static Object getConvertedParamValueOrDefaultValue(final Object input, final int outputType, final Object defaultValue) {
		return convertOrDefault(input, outputType, defaultValue);
	}

	public static Object getConvertedParamValue(final Object input, final int outputType) {
		return convertToType(input, outputType);
	}

	public static Object convertType(final Object input, final int outputType) {
		return convertToType(input, outputType);
	}

	public static Object convertToNumber(final Object input, final int outputType) {
		return convertToType(input, outputType);
	}

	public static Object toBoolean(final Object input) {
		return toBooleanOrNull(input);
	}

	public static Object getStrictBooleanValue(final Object input) {
		return toBooleanOrNull(input);
	}

	public static Object convertToBoolean(final Object input) {
		return toBooleanOrNull(input);
	}

	/**
	 * Falls back to the default only when converting the input gives null. The default goes
	 * through the same conversion, so a default of "3" with type 1 yields 3.0, and the result is
	 * null when both conversions fail.
	 */
	public static Object convertOrDefault(final Object input, final int outputType, final Object defaultValue) {
		final Object retVal = convertToType(input, outputType);
		if (retVal != null) {
			return retVal;
		}
		return convertToType(defaultValue, outputType);
	}

	// outputType: 0 = Boolean, 1 = Double, 2 = String
	public static Object convertToType(final Object input, final int outputType) {
		// Null and LuaNil both mean no value.
		if((input==null)||(input==LuaNil.nil))return null;
		// A value already of the target class is returned as the same object. An Integer 5 with
		// type 1 is not a Double, so it goes through its text "5" and becomes 5.0.
		if(isOfType(input, outputType))return input;
		Object o = null;
		try {
			// Everything else goes through toString, and any exception leaves o as null. An
			// outputType other than 0, 1 or 2 returns the text itself.
			final String inputValue = input.toString();
			o =  convertValue(inputValue, outputType);
		}
		catch (final Exception e) {}
		return o;
	}


	/**
	 * Strict boolean reading: only the text "true" or "false", in any letter case, maps to a
	 * Boolean. "1", "yes" or an empty string give null, unlike convertToType with type 0, where
	 * any text other than "true" becomes false.
	 */
	public static Object toBooleanOrNull(final Object input) {

		
		if((input == null)||(input == LuaNil.nil)) return null;
		
		Object o = null;
		try {
			final String inputValue = input.toString();
			if (inputValue.equalsIgnoreCase("true")) {
				return true;
			} else if (inputValue.equalsIgnoreCase("false")) {
				return false;
			}
			
			return null;
			 
		} catch (final Exception e) {
		}
		return o;
	}
	
	private static Object convertValue(final Object obj, final int type) {
		switch (type) {
		// parseBoolean never fails: any text except "true" in any case gives false.
		case 0:return Boolean.parseBoolean((String) obj);
		case 1:
			try {
			// An unparsable number gives null instead of throwing, which is how callers detect an
			// invalid value. The parser accepts surrounding whitespace and forms such as "1e3".
			return Double.parseDouble((String) obj);
			}catch(NumberFormatException nfe) {
				return null;
			}
		case 2:return obj.toString();
		}
		return obj;
	}

	/**
	 * Checks the exact boxed class for the type code, so an Integer or Float does not count as a
	 * Double. Unknown codes report false.
	 */
	private static boolean isOfType(final Object obj, final int type) {
		switch (type) {
		case 0:if (obj instanceof Boolean) return true;break;
		case 1:if (obj instanceof Double) return true;break;
		case 2:if (obj instanceof String) return true;
		default:return false;
		}
		return false;
	}

	/**
	 * Builds a Lua array of the indices as Doubles, with the array part presized to the list
	 * length. An empty list gives an empty table.
	 */
	public static LuaTable indicesToLuaTable(final List<Integer> indices) {
		final int noOfIndices = indices.size();
		final LuaTable ret = new LuaTable(noOfIndices, 0);

		for (int i = 0; i < noOfIndices; i++) {
			ret.add(getCachedDouble(indices.get(i)));
		}

		return ret;
	}

	/**
	 * Created on first use and shared by all callers; it holds Doubles for up to 50 recently used
	 * int keys.
	 */
	private static LruCache<Integer, Double> doubleCache;

	/**
	 * Returns a Double equal to d, reusing a cached instance when d was requested recently. On a
	 * miss, LruCache calls create, stores the result and may evict the least recently used entry.
	 */
	public static Double getCachedDouble(final int d) {
		if (doubleCache == null) {
			doubleCache = new LruCache<Integer, Double>(50) {
				@Override
				protected Double create(final Integer key) {
					KonyApplication.getLogger()
							.log(0,
									"CommonUtil",
									"Creating an entry in cached doubles for "
											+ key);
					return new Double((double) key);
				}
			};
		}
		return doubleCache.get(d);
	}

	/**
	 * Drops one reference from each child and asks the VM to remove, in a single batch, only the
	 * children whose count reaches zero. A child still referenced by another parent stays
	 * registered. An empty list does nothing, and a single child takes the per-child path.
	 */
	public static void removeChildren(final LuaWidget parent, final ArrayList<LuaWidget> children) {
		final int noOfChildren = children.size();
		if (noOfChildren == 1) {
			final LuaWidget child = children.get(0);
			removeFromParentScope(parent, child);
		} else if (noOfChildren > 1) {
			// The loop runs over a copied array, so it reads a snapshot of the list.
			final LuaWidget[] childs = new LuaWidget[noOfChildren];
			children.toArray(childs);
			ArrayList<LuaWidget> childList = null;

			for (int i = 0; i < noOfChildren; i++) {
				final LuaWidget child = childs[i];
				child.decreaseReferenceCount();
				final int refCount = child.getReferenceCount();
				KonyApplication.getLogger().log(
						0,
						"CommonUtil",
						"************** Reference count of " + child.getID()
								+ ": " + refCount);
				if (refCount == 0) {
					if (childList == null) {
						childList = new ArrayList<LuaWidget>();
					}
					childList.add(child);
				}
			}

			if (childList != null && !childList.isEmpty()) {
				((KonyJavaScriptVM) KonyMain.getVM()).removeWidgets(parent, childList);
			}
		}
	}

	public static void removeFromParentScope(final LuaWidget parent, final ArrayList<LuaWidget> children) {
		removeChildren(parent, children);
	}

	/**
	 * Decrements first, then checks, so only the call that brings the count to zero unregisters
	 * the child from the VM. A child added under two parents survives the first removal.
	 */
	public static void removeFromParentScope(final LuaWidget parent, final LuaWidget child) {
		child.decreaseReferenceCount();
		final int refCount = child.getReferenceCount();
		KonyApplication.getLogger().log(
				0,
				"CommonUtil",
				"************** Reference count of " + child.getID() + ": "
						+ refCount);
		if (refCount == 0) {
			((KonyJavaScriptVM) KonyMain.getVM()).removeWidget(parent, child);
		}
	}

	/**
	 * Checks before incrementing, so the VM registers the child only on the step from 0 to 1
	 * references. Later additions just raise the count, and each one must be matched by a removal.
	 */
	public static void addToParentScope(final LuaWidget parent, final LuaWidget child) {
		final int refCount = child.getReferenceCount();
		KonyApplication.getLogger().log(
				0,
				"CommonUtil",
				"************** Reference count of " + child.getID() + ": "
						+ refCount);
		if (refCount == 0) {
			((KonyJavaScriptVM) KonyMain.getVM()).addWidget(parent, child);
		}
		// This must stay after the check: if the count were raised first, it would never read zero
		// here and the child would never be registered.
		child.increaseReferenceCount();
	}

	/**
	 * Batch form of the single-child add: each child's count is read, children at zero are
	 * collected and registered together through addWidgets, and every child's count then rises by
	 * one.
	 */
	public static void addToParentScope(final LuaWidget parent, final ArrayList<LuaWidget> children) {
		final int noOfChildren = children.size();
		if (noOfChildren == 1) {
			final LuaWidget child = children.get(0);
			addToParentScope(parent, child);
		} else if (noOfChildren > 1) {
			final LuaWidget[] childs = new LuaWidget[noOfChildren];
			children.toArray(childs);
			ArrayList<LuaWidget> childList = null;

			for (int i = 0; i < noOfChildren; i++) {
				final LuaWidget child = childs[i];
				final int refCount = child.getReferenceCount();
				KonyApplication.getLogger().log(
						0,
						"CommonUtil",
						"************** Reference count of " + child.getID()
								+ ": " + refCount);
				if (refCount == 0) {
					if (childList == null) {
						childList = new ArrayList<LuaWidget>();
					}
					childList.add(child);
				}
				child.increaseReferenceCount();
			}

			if (childList != null && !childList.isEmpty()) {
				((KonyJavaScriptVM) KonyMain.getVM()).addWidgets(parent, childList);
			}
		}
	}

	/**
	 * Divides by the display density and rounds: 300 px at density 2.0 gives 150 dp, and 100 px at
	 * density 1.5 gives 67.
	 */
	public static int pixelsToDp(final int px) {
		final DisplayMetrics displayMetrics = KonyMain.getAppContext()
				.getResources().getDisplayMetrics();
		final int dp = Math.round(px / displayMetrics.density);
		return dp;
	}

	public static int pxToDp(final int px) {
		return pixelsToDp(px);
	}

	/**
	 * Closes without throwing. A null argument is ignored, and a failure to close is only logged
	 * at level 2.
	 */
	public static void closeQuietly(final Closeable fs) {
		try {
			if (fs != null) {
				fs.close();
			}
		} catch (final Exception e) {
			KonyApplication.getLogger().log(2, "CommonUtil",
					Log.getStackTraceString(e));
		}
	}

	public static void safeCloseStream(final Closeable fs) {
		closeQuietly(fs);
	}

	/**
	 * Runs the add-widgets step on the master and its whole nested master tree before any init
	 * step, so every widget exists before init code runs anywhere in the tree.
	 */
	public static void invokeAddWidgetsInit(final LuaFlexLayout master) {
		master.runAddWidgets();
		masterAddWidgets(master.getMasterChildren());
		master.runInit();
		masterInit(master.getMasterChildren());
	}

	/**
	 * Depth-first: each master's own step runs before the steps of its children.
	 */
	public static void masterAddWidgets(final Vector<LuaFlexLayout> masters) {
		for (final LuaFlexLayout master : masters) {
			master.runAddWidgets();
			masterAddWidgets(master.getMasterChildren());
		}
	}

	public static void masterInit(final Vector<LuaFlexLayout> masters) {
		for (final LuaFlexLayout master : masters) {
			master.runInit();
			masterInit(master.getMasterChildren());
		}
	}

	/**
	 * Narrows each char to its low 8 bits with no charset encoding. ASCII text maps to one byte
	 * per char, while a char such as U+0101 becomes 0x01. A null string gives null.
	 */
	public static byte[] toBytes(final String txt) {
		if (txt == null)
			return null;
		final int size = txt.length();
		final byte[] ca = new byte[size];
		for (int i = 0; i < size; i++) {
			ca[i] = (byte) txt.charAt(i);
		}
		return ca;
	}

	/**
	 * Returns false for a null or missing path. Otherwise it empties a directory depth-first and
	 * returns whether the path itself was deleted, which fails if any child could not be removed.
	 */
	public static boolean deleteRecursively(final File path) {
		if (path != null && path.exists()) {
			final File[] files = path.listFiles();
			// listFiles gives null for a plain file or on an I/O error. In that case the path is
			// deleted and true is returned whether or not the delete succeeded.
			if (files == null) {
				path.delete();
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteRecursively(files[i]);
				} else {
					files[i].delete();
				}
			}
			return path.delete();
		}
		return false;
	}

	/**
	 * Returns null only when no context exists. On a read error it returns whatever was loaded,
	 * which may be an empty Properties.
	 */
	public static Properties loadAssetProperties(final String fileName) {
		final Context app_context = KonyApplication.getAppContext();
		if (app_context == null) {
			return null;
		}
		final Properties props = new Properties();
		InputStream stream = null;
		try {
			stream = app_context.getAssets().open(fileName);
			props.load(stream);
		} catch (final IOException e) {
			KonyApplication.getLogger().log(0, "CommonUtil", "" + e.getMessage());
		}
		// Runs after both success and failure; closeQuietly accepts the null stream left when open
		// fails.
		closeQuietly(stream);
		return props;
	}

	/**
	 * Works out the physical diagonal from pixels and dpi on each axis. For example, 1080 by 1920
	 * pixels at 480 dpi gives 2.25 and 4 inches, and sqrt(5.0625 + 16) ≈ 4.59.
	 */
	public static double getDeviceDiagonalInches() {

		final DisplayMetrics metrics = KonyMain.getAppContext().getResources()
				.getDisplayMetrics();

		final float yInches = metrics.heightPixels / metrics.ydpi;
		final float xInches = metrics.widthPixels / metrics.xdpi;
		final double diagonalInches = Math.sqrt(xInches * xInches + yInches
				* yInches);
		KonyApplication.getLogger().log(0, "CommonUtil",
				"device diagonal inches = " + diagonalInches);
		return diagonalInches;
	}

	/**
	 * Writes two lowercase hex digits per byte, with negative bytes formatted unsigned, so {10,
	 * -1} becomes "0aff". A null array throws.
	 */
	public static String bytesToHex(final byte[] bytes) {
		final StringBuilder builder = new StringBuilder();
		for (final byte b : bytes) {
			builder.append(String.format("%02x", b));
		}

		return builder.toString();
	}

	/**
	 * Reads to the end of the stream in 1 KB chunks and returns everything read. The stream is
	 * left open, so the caller must close it.
	 */
	public static byte[] readAllBytes(final InputStream is) throws IOException {
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		final byte[] data = new byte[1024];
		int nRead;
		while ((nRead = is.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}
		buffer.flush();
		return buffer.toByteArray();
	}

	/**
	 * Returns a new array holding the first array's bytes followed by the second's; neither input
	 * is changed.
	 */
	public static byte[] concatBytes(final byte[] firstByteArray, final byte[] secondByteArray) {
		final byte[] combined = new byte[firstByteArray.length
				+ secondByteArray.length];

		System.arraycopy(firstByteArray, 0, combined, 0, firstByteArray.length);
		System.arraycopy(secondByteArray, 0, combined, firstByteArray.length,
				secondByteArray.length);
		return combined;
	}

	/**
	 * True for any text Double.parseDouble accepts, including "1e3", "NaN" and values with
	 * surrounding spaces. A null string throws NullPointerException, which this catch does not
	 * handle.
	 */
	public static boolean isNumeric(final String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (final NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Reports whether the app manifest declares the Google Maps v2 API key meta-data entry. Any
	 * failure, including a value that is not a String, is logged and reported as false.
	 */
	public static Boolean hasMapV2Key() {
		Boolean keyAdded = false;
		String mapV2Key = null;
		try {
			final Context ctx = KonyMain.getAppContext();
			final ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = null;
			if (null != appInfo) {
				metaData = appInfo.metaData;
			}
			if (null != metaData) {
				mapV2Key = (String) metaData
						.get("com.google.android.maps.v2.API_KEY");
			}
			if (mapV2Key != null) {
				keyAdded = true;
			}
			KonyApplication.getLogger().log(0, "CommonUtil",
					"MapV2Key is Added = " + keyAdded);
		} catch (final Exception e) {
			KonyApplication.getLogger().log(2, "CommonUtil",
					Log.getStackTraceString(e));
		}
		return keyAdded;
	}

	/**
	 * A Hashtable becomes the table's map itself, so later changes through either reference show
	 * in both. A HashMap is copied into a new Hashtable, and other Map types leave the map as the
	 * LuaTable constructor set it. Null input gives null.
	 */
	public static LuaTable convertMapToLuaTable(final Map<String, Object> map) {
		KonyApplication.getLogger().log(0, "CommonUtil",
				"convertMapToLuaTable is called ");
		if (map == null) {
			return null;
		}
		final LuaTable luaTable = new LuaTable();
		if (map instanceof Hashtable) {
			luaTable.map = (Hashtable) map;
		} else if (map instanceof HashMap) {
			final Hashtable hashtable = new Hashtable();
			// Hashtable rejects null keys and values, so a HashMap holding nulls throws
			// NullPointerException here.
			hashtable.putAll(map);
			luaTable.map = hashtable;
		}
		return luaTable;
	}

	@SuppressWarnings("unchecked")
	public static Hashtable convertLuaTableMapToHashtable(final LuaTable luaTable) {
		KonyApplication.getLogger().log(0, "CommonUtil",
				"convertLuaTableMapToHashtable is called ");
		if (luaTable == null) {
			return null;
		}
		// Never returns null for a non-null table: an empty hash part yields an empty Hashtable.
		Hashtable hashtable = luaTableToHashtable(luaTable);
		if (hashtable == null) {
			hashtable = new Hashtable();
		}
		return hashtable;
	}

	@SuppressWarnings("unchecked")
	private static Hashtable luaTableToHashtable(final LuaTable luaTable) {
		// Copies the hash part and converts nested tables through convertLuaTableValue. It returns
		// null when the hash part is empty.
		if (luaTable != null && luaTable.hashSize() > 0) {
			final Hashtable hashtable = new Hashtable();
			final Object[] keys = luaTable.getKeys();
			for (final Object key : keys) {
				Object value = luaTable.getTable(key);
				if (value instanceof LuaTable) {
					value = convertLuaTableValue((LuaTable) value);
				}
				// Entries whose value is null are skipped because Hashtable refuses null values.
				// This includes nested tables that have neither array nor hash entries.
				if (value != null) {
					hashtable.put(key, value);
				}
			}
			return hashtable;
		}
		return null;

	}

	// Tables with an array part become lists, the rest become hashtables
	private static Object convertLuaTableValue(final LuaTable luaTable) {
		if (luaTable == null) {
			return null;
		}
		// A table with any array entries becomes an ArrayList of its array values, converted
		// recursively. Its hash part, if it has one, is not carried over.
		if (luaTable.arraySize() > 0) {
			final Object[] array = luaTable.getArrayValues();
			final ArrayList arrayList = new ArrayList();
			for (Object element : array) {
				if (element instanceof LuaTable) {
					element = convertLuaTableValue((LuaTable) element);
				}
				arrayList.add(element);
			}
			return arrayList;
		} else {
			return luaTableToHashtable(luaTable);
		}

	}

	/**
	 * Accepts a number with an optional unit suffix from units. The first unit, in array order,
	 * that ends the lower-cased text decides, and the rest must parse as a Double. "10dp", "12.5%"
	 * and "12" pass, while "dp" alone, "abc" and null fail.
	 */
	public static boolean isValidDimension(final String dimension, final String units[]) {
		
		
		
		if(null==dimension)return false;
		for(String unit:units){
			if(dimension.toLowerCase().endsWith(unit))
			{
				final Object dim = convertToType(dimension.substring(0, dimension.length()-unit.length()),1);
				return (null!=dim);
			}
		}
		final Object dim = convertToType(dimension,1);
		return (null!=dim);
	}

	// Values without a unit are treated as dp
	public static int dimensionToPixels(final String dimension, final int parentDimension) {
		
		
		
		// A null dimension, like any unparsable one, gives 0.
		if(null==dimension)return 0;
		
		int returnValue = 0;
		
		if(dimension.toLowerCase().endsWith("dp"))
		{
			final Object dim = convertToType(dimension.substring(0, dimension.length()-2),1);
			// The fraction is truncated before conversion, so "10.7dp" is passed to
			// KonySkin.getScreenPixels as 10.
			if(null!=dim)returnValue = KonySkin.getScreenPixels(((Double) dim).intValue());
		}
		else  if(dimension.toLowerCase().endsWith("px"))
		{
			final Object dim = convertToType(dimension.substring(0, dimension.length()-2),1);
			// Pixel values are used directly and truncated: "20.9px" gives 20.
			if(null!=dim)returnValue = ((Double) dim).intValue();
		}
		else if(dimension.toLowerCase().endsWith("%"))
		{
			Object dim = convertToType(dimension.substring(0, dimension.length()-1),1);
			if(null!=dim){
				// The percentage is truncated and applied in integer math: "50%" of 375 gives 187,
				// and "33.9%" of 300 gives 99.
				final int percent = ((Double) dim).intValue();
				returnValue  = (parentDimension * percent)/100;
			}
		}
		else
		{
			final Object dim = convertToType(dimension,1);
			if(null!=dim)returnValue= KonySkin.getScreenPixels(((Double) dim).intValue());
		}
		
		return returnValue;
	}

	public static int convertDimensionToPixels(final String dimension, final int parentDimension) {
		return dimensionToPixels(dimension, parentDimension);
	}

	/**
	 * Shows the dialog through StartupInitializer directly on the main thread. A caller on any
	 * other thread blocks until the posted runnable has finished.
	 */
	public static void showErrorDialog(final int errorCode, final String errorName,
			final String errorMessage, final boolean bForceShowErrorMessage) {

		final LuaError luaError = new LuaError(errorCode, errorName, errorMessage);
		// A Thread is itself a Runnable, so the current thread is held here only to compare it
		// with the main looper's thread; the variable is then reused for the posted task.
		Runnable runnable = Thread.currentThread();
		if (runnable == Looper.getMainLooper().getThread()) {
			StartupInitializer.getInstance().showErrorDialog(errorCode,
					errorMessage, luaError, bForceShowErrorMessage);
		} else {
			// Off the main thread: post the dialog and wait on the runnable
			final boolean[] done = new boolean[1];
			runnable = new Runnable() {
				public void run() {
					try {
						StartupInitializer.getInstance().showErrorDialog(errorCode,
								errorMessage, luaError, bForceShowErrorMessage);
					} finally {
						// this is the runnable, the same monitor the caller waits on. Setting the
						// flag under that lock before notifyAll means the signal cannot be lost,
						// even if the task ends before the caller starts waiting.
						synchronized (this) {
							done[0] = true;
							notifyAll();
						}
					}
				}
			};
			KonyMain.postToMainThread(runnable);
			// The wait has no timeout; it loops until the runnable has run, or returns on
			// interrupt.
			synchronized (runnable) {
				try {
					// Testing the flag in a loop also covers spurious wakeups and a task that
					// finished before wait was reached.
					while (!done[0]) {
						runnable.wait();
					}
				} catch (final InterruptedException e) {
					KonyApplication.getLogger().log(2, "CommonUtil", e.getMessage());
				}
			}
		}

	}

	/**
	 * Reads a file from app-private storage line by line, joining the lines with "\n" and adding
	 * one after the last, so "a\r\nb" comes back as "a\nb\n" and an empty file gives "". A null
	 * name, a missing file or a read error gives null.
	 */
	public static String readInternalFile(final String fileName) {

		KonyApplication.getLogger().log(2, "CommonUtil",
				"readtextFileFromInternalStorage is called");
		if (fileName == null) {
			KonyApplication.getLogger()
					.log(2, "CommonUtil", "fileName is null");
			return null;
		}

		String fileContent = null;
		try {
			final FileInputStream is = KonyMain.getAppContext().openFileInput(
					fileName);
			final BufferedReader buf = new BufferedReader(
					new InputStreamReader(is));
			String line = "";
			final StringBuffer stringBuffer = new StringBuffer();
			while ((line = buf.readLine()) != null) {
				stringBuffer.append(line).append("\n");
			}
			fileContent = stringBuffer.toString();
			KonyApplication.getLogger().log(0, "CommonUtil",
					"File Content =  " + fileContent);
		} catch (final FileNotFoundException e) {
			KonyApplication.getLogger().log(2, "CommonUtil", e.toString());
		} catch (final Exception e) {
			KonyApplication.getLogger().log(2, "CommonUtil", e.toString());
		}

		return fileContent;

	}

	public static <T> T[] concatenateArrays(final T[] firstArray, final T[] secondArray) {
		return concatArrays(firstArray, secondArray);
	}

	public static String readtextFileFromInternalStorage(final String fileName) {
		return readInternalFile(fileName);
	}

	/**
	 * The result takes the first array's runtime component type, so the second array's elements
	 * must fit it. A String[] followed by an Object[] holding an Integer throws
	 * ArrayStoreException.
	 */
	public static <T> T[] concatArrays(final T[] firstArray, final T[] secondArray) {
		final int aLen = firstArray.length;
		final int bLen = secondArray.length;

		@SuppressWarnings("unchecked")
		final T[] result = (T[]) java.lang.reflect.Array.newInstance(firstArray
				.getClass().getComponentType(), aLen + bLen);
		System.arraycopy(firstArray, 0, result, 0, aLen);
		System.arraycopy(secondArray, 0, result, aLen, bLen);

		return result;
	}

	/**
	 * Finds the name of a public static constant equal to value. getFields covers public fields
	 * including inherited ones, and getDeclaredFields only the class's own. int constants match
	 * because reflection boxes them to Integer. The first match in reflection order wins, and no
	 * match or any failure gives null.
	 */
	public static String getFieldNameFromValue(final String classPath, final int value,
			final boolean includeSuperFields) {
		try {
			final Class<?> classObj = Class.forName(classPath);
			final java.lang.reflect.Field[] fields;
			if (includeSuperFields) {
				fields = classObj.getFields();
			} else {
				fields = classObj.getDeclaredFields();
			}

			for (final java.lang.reflect.Field field : fields) {
				// The static check must come before field.get(null), since reading an instance
				// field with a null target throws.
				if (Modifier.isPublic(field.getModifiers())
						&& Modifier.isStatic(field.getModifiers())
						&& field.get(null) instanceof Integer
						&& (Integer) field.get(null) == value) {
					return field.getName();
				}
			}
		} catch (final Exception e) {
			KonyApplication.getLogger().log(0, "CommonUtil", e.getMessage());
		}
		return null;
	}

	/**
	 * Reads a public static field, including inherited ones, by name. A null classPath, a missing
	 * class or field, an instance field or any other failure gives null. A null result can
	 * therefore also mean the field itself holds null.
	 */
	public static Object getFieldValueFromName(final String classPath, final String name) {
		if (classPath != null) {
			try {
				final Class<?> classObj = Class.forName(classPath);
				final java.lang.reflect.Field value = classObj.getField(name);
				if (value != null) {
					return value.get(null);
				}
			} catch (final Exception e) {
				KonyApplication.getLogger().log(0, "CommonUtil", e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Applies only when the config property parses as a Boolean; Dialog, Activity and
	 * PopupWindow are handled, other types are ignored.
	 */
	public static <T> void applyTouchFilter(final T childView) {
		// Any non-null config value becomes a Boolean here. A Boolean passes as it is; other
		// values are true only for the text "true" in any case, so "yes" turns the filter off.
		final Object property = convertToType(
				KonyMain.getAppPropertyValue("filterTouchesWhenObscured"),
				0);
		if ((property != null) && (property != LuaNil.nil)) {
			View topView = null;
			// Each supported type is reduced to the root view of its window or content view.
			if (childView instanceof android.app.Dialog) {
				topView = ((android.app.Dialog) childView).getWindow()
						.getDecorView().getRootView();
			} else if (childView instanceof Activity) {
				topView = ((Activity) childView).getWindow().getDecorView()
						.getRootView();
			} else if (childView instanceof android.widget.PopupWindow) {
				topView = ((android.widget.PopupWindow) childView).getContentView()
						.getRootView();
			}
			if (topView != null) {
				topView.setFilterTouchesWhenObscured((Boolean) property);
				if (!topView.getFilterTouchesWhenObscured()) {
					topView.setFilterTouchesWhenObscured(false);
				}
			}
		}
	}

	public static <T> void setFilterTouchesToViewWhenObscured(final T childView) {
		applyTouchFilter(childView);
	}

	public static <T> void applyDialogStyle(final T dialog) {
		applyTouchFilter(dialog);
	}

	public static <T> void prepareDialog(final T dialog) {
		applyTouchFilter(dialog);
	}

	/**
	 * Hands the table to the callback through the app's message handler. The table is stored as a
	 * serializable under "key0", and the callback travels as the message object with what set to
	 * 7. Nothing happens for a null callback.
	 */
	public static void postTableToCallback(final LuaTable table, final Function callback) {
		if (callback != null) {
			final Bundle data = new Bundle(1);
			data.putSerializable("key" + 0, table);

			final Message msg = Message.obtain();
			msg.what = 7;
			msg.obj = callback;
			msg.setData(data);
			KonyMain.getMessageHandler().dispatch(msg);
		}
	}

	public static void raiseCallback(final LuaTable table, final Function callback) {
		postTableToCallback(table, callback);
	}

	// Returns the classifier if it fits the form's orientation, else the current orientation
	public static int getDisplayOrientationClassifier(int displayOrientation, int displayOrientationClassifier, String formDisplayOrientation)
	{
		
		
		// A portrait classifier is kept only for a "portrait" form, and a landscape one only for
		// "landscape". For example, SENSOR_LANDSCAPE with a "portrait" form returns
		// displayOrientation instead.
		switch (displayOrientationClassifier) {
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
				if("portrait".equalsIgnoreCase(formDisplayOrientation))
					return displayOrientationClassifier;
			break;
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
				if(formDisplayOrientation.equalsIgnoreCase("landscape"))
					return displayOrientationClassifier;
			break;				
			case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
			case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
			case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
				// UNSPECIFIED, NOSENSOR and FULL_SENSOR are kept for "natural"; with no break,
				// they then fall through to the "both" test. Every other classifier, such as
				// SENSOR, is kept only for "both".
				if(formDisplayOrientation.equalsIgnoreCase("natural"))
					return displayOrientationClassifier;
			default:
				if(formDisplayOrientation.equalsIgnoreCase("both"))
					return displayOrientationClassifier;
			break;
		}
		
		return displayOrientation;
	}

		/**
		 * Separator choice for formatDeviceResolution: BY joins with "By", CROSS with "x".
		 */
		public static enum DeviceResolutionFormat {
			BY ,
			CROSS ;
			
		}
		 /**
		  * 
		  * This method captures display Resolution 
		  * @return HashMap<String, Integer>
		  * 
		  */
		 public static HashMap<String, Integer> getDeviceResolution()
		 {
			 
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) KonyMain.getAppContext().getSystemService(Context.WINDOW_SERVICE);
			
	        // getRealMetrics reports the full physical display size, including areas taken by
	        // system bars.
	        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
	        
	        final HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
	        
	        hashMap.put("height", displayMetrics.heightPixels);
	        hashMap.put("width", displayMetrics.widthPixels);
	        
	        if(KonyApplication.getLogger()!=null)
	        {
	        	KonyApplication.getLogger().log(0, "CommonUtil", displayMetrics.widthPixels + " x " + displayMetrics.heightPixels);
	        	
	        }
	        
	        return hashMap;
	        
		}

		 /**
		  * This method returns the resolution for the given hashMap.
		  * @param resolutionHashMap
		  * The hashMap from which to extract the resolution information.
		  * @return String
		  * Resolution to String based on DeviceResolutionFormat
		  * 
		 
		  */
		 public static String formatDeviceResolution(final HashMap resolutionHashMap, final DeviceResolutionFormat format){
			 final KonyLogger logger = KonyApplication.getLogger();
			 // A null map gives null. With {width: 1080, height: 1920}, CROSS gives "1080x1920"
			 // and BY gives "1080By1920". A null format also gives null, and absent keys appear as
			 // the text "null".
			 if(resolutionHashMap == null ) {
				 if(logger != null )
				   logger.log(0, "CommonUtil", "param resolutionHashMap is null");
				 return null;
			 }
			 String result = null;
			 if(format == DeviceResolutionFormat.CROSS) {
				 result = resolutionHashMap.get("width") + "x" + resolutionHashMap.get("height");
			 } else if(format == DeviceResolutionFormat.BY) {
				 result = resolutionHashMap.get("width") + "By" + resolutionHashMap.get("height");
			 }
			 return result;
	    }
}
