/*
 * Backs a key/value store for script code with an SQLite table, and keeps an ordered in-memory map
 * of the rows so that most reads and the item count are answered without a query. Each call to
 * execute first opens the database file and runs its setup statement if the connection is missing
 * or closed. It then fills the cache from a full query on first use, and only then dispatches on
 * the function name. The operations are an index-to-key lookup, a read, a write, a delete of one
 * key, a delete of all rows and a count. Writes and deletes go to the database first and change
 * the map only when the database reports success. Table values are stored as serialized blobs and
 * are rebuilt from the database on each read rather than held in the map.
 */
package com.solvavo.api.html5;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Set;

import xorkeys.PrimaryKeySeed;
import xorkeys.StringDecoder;
import xorkeys.SecondaryKeySeed;
import xorkeys.QuaternaryKeySeed;
import xorkeys.TertiaryKeySeed;

/**
 * JavaScript Library to provide LocalStorage implementation.
 */
public class LocalStorageLib extends JSLibrary {

	/* Column types */
	private static final int TYPE_BOOLEAN = 3;
	/**
	 * Type codes written to the type column by putItem and matched by loadCache and readValue when
	 * rows are read back; a row with any other code reads back as null.
	 */
	private static final int TYPE_NUMBER = 0;
	private static final int TYPE_STRING = 1;
	private static final int TYPE_TABLE = 4;

	public static final String METHOD_GET_KEY;
	public static final String METHOD_GET_ITEM;
	public static final String METHOD_SET_ITEM;
	public static final String METHOD_REMOVE_ITEM;
	public static final String METHOD_CLEAR;
	public static final String METHOD_LENGTH;

	private static final String TABLE_NAME;
	private static final String KEY_COLUMN;
	private static final String VALUE_COLUMN;
	private static final String TYPE_COLUMN;
	private static final String CREATE_TABLE_SQL;
	private static final String SELECT_ALL_SQL;
	private static final String DELETE_ITEM_SQL;
	private static final String SELECT_VALUE_SQL;
	private static final String UPDATE_ITEM_SQL;
	/**
	 * Marker put in the cache for table-typed rows; because it is null, getItem treats such keys
	 * as not cached and reads them from the database every time.
	 */
	private static final Object NULL_VALUE;

	/**
	 * Snapshot of the cache keys used for lookups by index.
	 */
	private String[] cachedKeys;

	/**
	 * Every stored key mapped to its value in insertion order; that order defines the positions
	 * used by getKeyAt, and its size is what the count operation returns. It is null until
	 * loadCache runs and again after closeDataBase, which is how execute knows to reload it.
	 */
	private LinkedHashMap<String, Object> cache;

	/**
	 * Opened lazily by execute through openDatabase, and closed by closeDataBase or finalize.
	 */
	private SQLiteDatabase database;

	/**
	 * Full file path built by openDatabase from the platform database directory and the chosen
	 * file name; null until the first open.
	 */
	private String databasePath = null;

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
			// the class is not present in the current class loader; ignored
		}
		METHOD_GET_KEY = StringDecoder.decodeTriple("",
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b42),
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b84),
				(char) (SecondaryKeySeed.seed() ^ 0xa086883d));
		METHOD_GET_ITEM = StringDecoder.decodePair("",
				(char) (TertiaryKeySeed.seed() ^ 0xb718d4ca),
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b2f));
		METHOD_SET_ITEM = StringDecoder.decodePair("",
				(char) (TertiaryKeySeed.seed() ^ 0xb718d4c5),
				(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b5));
		METHOD_REMOVE_ITEM = StringDecoder.decodeTriple("",
				(char) (SecondaryKeySeed.seed() ^ 0xa086884b),
				(char) (QuaternaryKeySeed.seed() ^ 0x3fb23272),
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b2d));
		METHOD_CLEAR = StringDecoder.decodeTriple("",
				(char) (QuaternaryKeySeed.seed() ^ 0x3fb232a0),
				(char) (SecondaryKeySeed.seed() ^ 0xa08688f7),
				(char) (TertiaryKeySeed.seed() ^ 0xb718d4ae));
		METHOD_LENGTH = StringDecoder.decodePair("",
				(char) (SecondaryKeySeed.seed() ^ 0xa0868801),
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b20));
		TABLE_NAME = StringDecoder.decodePair("",
				(char) (TertiaryKeySeed.seed() ^ 0xb718d445),
				(char) (TertiaryKeySeed.seed() ^ 0xb718d4af));
		KEY_COLUMN = StringDecoder.decodeTriple("",
				(char) (TertiaryKeySeed.seed() ^ 0xb718d481),
				(char) (PrimaryKeySeed.seed() ^ 0xaad33bc1),
				(char) (0xb718d4af ^ TertiaryKeySeed.seed()));
		VALUE_COLUMN = StringDecoder.decodePair("",
				(char) (TertiaryKeySeed.seed() ^ 0xb718d4d9),
				(char) (TertiaryKeySeed.seed() ^ 0xb718d4a8));
		TYPE_COLUMN = StringDecoder.decodeTriple("",
				(char) (SecondaryKeySeed.seed() ^ 0xa08688d3),
				(char) (QuaternaryKeySeed.seed() ^ 0x3fb2325b),
				(char) (SecondaryKeySeed.seed() ^ 0xa086883c));
		CREATE_TABLE_SQL = StringDecoder.decodePair("",
				(char) (SecondaryKeySeed.seed() ^ 0xa0868809),
				(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b2));
		SELECT_ALL_SQL = StringDecoder.decodeTriple("",
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b0d),
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b3d),
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b2e));
		DELETE_ITEM_SQL = StringDecoder.decodeTriple("",
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b4b),
				(char) (SecondaryKeySeed.seed() ^ 0xa086882b),
				(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b3));
		SELECT_VALUE_SQL = StringDecoder.decodePair("",
				(char) (QuaternaryKeySeed.seed() ^ 0x3fb2323a),
				(char) (TertiaryKeySeed.seed() ^ 0xb718d4a9));
		UPDATE_ITEM_SQL = StringDecoder.decodeTriple("",
				(char) (TertiaryKeySeed.seed() ^ 0xb718d44d),
				(char) (QuaternaryKeySeed.seed() ^ 0x3fb232e7),
				(char) (0x3fb232b2 ^ QuaternaryKeySeed.seed()));
		NULL_VALUE = null;
	}

	/**
	 * Replaces the cache with one entry per row of a full query, so it must run after openDatabase
	 * and before any operation reads the map. It reads column 0 as the key, column 1 as the type
	 * code and column 2 as the value, so those indexes have to match the column order of the
	 * query.
	 */
	private void loadCache() {
		cache = new LinkedHashMap<String, Object>();
		Cursor cursor = database.rawQuery(StringDecoder.decodePair("",
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b2f),
				(char) (SecondaryKeySeed.seed() ^ 0xa0868839)), null);
		while (cursor.moveToNext()) {
			String k = cursor.getString(0);
			int type = cursor.getInt(1);

			Object v;
			switch (type) {
			case TYPE_NUMBER:
				v = Double.valueOf(cursor.getDouble(2));
				break;
			case TYPE_STRING:
				v = cursor.getString(2);
				break;
			case TYPE_BOOLEAN:
				// Booleans are stored as integers, and any non-zero value reads back as true; for
				// example 1 gives true and 0 gives false.
				v = Boolean.valueOf(cursor.getInt(2) != 0);
				break;
			case TYPE_TABLE:
				// tables are deserialized lazily when the item is accessed
				v = NULL_VALUE;
				break;
			default:
				// An unknown type code still produces an entry, but with a null value, so a later
				// read goes to the database again.
				v = null;
			}
			// Keys are put even when their value is null, so table-typed keys still count in the
			// size and still take a position for index lookups.
			cache.put(k, v);
		}

		// The cursor is closed only after the loop; the map has copied every value it needs by
		// then.
		cursor.close();
	}

	/**
	 * Reads the value in column 0 of the current row according to its stored type.
	 */
	private Object readValue(int type, Cursor cursor) {
		// Called by getItem, whose query selects the value first and the type second, so here the
		// value is at column 0, unlike the layout that loadCache reads.
		switch (type) {
		case TYPE_NUMBER:
			return Double.valueOf(cursor.getDouble(0));
		case TYPE_BOOLEAN:
			return Boolean.valueOf(cursor.getInt(0) != 0);
		case TYPE_TABLE:
			// tables are deserialized lazily when the item is accessed
			return NULL_VALUE;
		case TYPE_STRING:
			return cursor.getString(0);
		default:
			return null;
		}
	}

	/**
	 * Combines the platform database directory with the name from getDatabaseName, then opens or
	 * creates the file. The setup statement runs on every open, including a reopen after
	 * closeDataBase, so it runs again against a file that already holds rows.
	 */
	private void openDatabase() {
		String dbName = getDatabaseName();

		String dbPath = KonyFileSystem.getDatabaseDirPath();
		if (dbPath != null) {
			databasePath = dbPath
					+ KonyFileSystem.FILE_PATH_SEPERATOR
					+ dbName;
			// Mode 0 is the private mode for app files, and the null factory selects the default
			// cursor type.
			database = KonyMain.getAppContext().openOrCreateDatabase(
					databasePath, 0, null);
		}
		database.execSQL(StringDecoder.decodeTriple("",
				(char) (SecondaryKeySeed.seed() ^ 0xa0868837),
				(char) (TertiaryKeySeed.seed() ^ 0xb718d49b),
				(char) (TertiaryKeySeed.seed() ^ 0xb718d4aa)));
	}

	/**
	 * Picks one of two file names: the first when separate child app data is enabled and the app
	 * type equals 3, and the default name in every other case.
	 */
	private String getDatabaseName() {
		if (KonyMain.separateChildAppData == true
				&& KonyMain.getAppType() == 3) {
			return StringDecoder.decodePair("",
					(char) (PrimaryKeySeed.seed() ^ 0xaad33b0b),
					(char) (PrimaryKeySeed.seed() ^ 0xaad33b20));
		}
		return StringDecoder.decodeTriple("",
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b3c),
				(char) (TertiaryKeySeed.seed() ^ 0xb718d494),
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b29));
	}

	/**
	 * Stores one value by inserting a row whose type code and value column depend on the Java type
	 * of the value, then mirrors the value into the cache if the insert yields a row id.
	 */
	private void putItem(String key, Object value) {
		// A null key or null value is ignored without an error, so writing null neither stores nor
		// deletes anything.
		if (key == null || value == null) {
			return;
		}

		ContentValues newValues = new ContentValues();
		newValues.put(StringDecoder.decodePair("",
				(char) (QuaternaryKeySeed.seed() ^ 0x3fb23273),
				(char) (TertiaryKeySeed.seed() ^ 0xb718d4ac)), key);
		if (value instanceof String) {
			newValues.put(StringDecoder.decodeTriple("",
					(char) (PrimaryKeySeed.seed() ^ 0xaad33b19),
					(char) (SecondaryKeySeed.seed() ^ 0xa0868831),
					(char) (SecondaryKeySeed.seed() ^ 0xa086883c)),
					Integer.valueOf(TYPE_STRING));
			newValues.put(StringDecoder.decodePair("",
					(char) (TertiaryKeySeed.seed() ^ 0xb718d460),
					(char) (SecondaryKeySeed.seed() ^ 0xa0868838)),
					(String) value);
		} else if (value instanceof Number) {
			newValues.put(StringDecoder.decodePair("",
					(char) (TertiaryKeySeed.seed() ^ 0xb718d42b),
					(char) (TertiaryKeySeed.seed() ^ 0xb718d4aa)),
					Integer.valueOf(TYPE_NUMBER));
			newValues.put(StringDecoder.decodePair("",
					(char) (SecondaryKeySeed.seed() ^ 0xa0868855),
					(char) (TertiaryKeySeed.seed() ^ 0xb718d4a2)),
					(Double) value);
		} else if (value instanceof Boolean) {
			newValues.put(StringDecoder.decodeTriple("",
					(char) (SecondaryKeySeed.seed() ^ 0xa08688d3),
					(char) (SecondaryKeySeed.seed() ^ 0xa0868886),
					(char) (TertiaryKeySeed.seed() ^ 0xb718d4af)),
					Integer.valueOf(TYPE_BOOLEAN));
			// Booleans go in as integers and are read back by loadCache and readValue through an
			// integer compare against zero.
			newValues.put(StringDecoder.decodePair("",
					(char) (QuaternaryKeySeed.seed() ^ 0x3fb232e4),
					(char) (PrimaryKeySeed.seed() ^ 0xaad33b29)),
					(Boolean) value);
		} else if (value instanceof LuaTable) {
			newValues.put(StringDecoder.decodeTriple("",
					(char) (QuaternaryKeySeed.seed() ^ 0x3fb23228),
					(char) (TertiaryKeySeed.seed() ^ 0xb718d40f),
					(char) (PrimaryKeySeed.seed() ^ 0xaad33b28)),
					Integer.valueOf(TYPE_TABLE));

			// Tables are written with Java object serialization into a byte array that is stored
			// as a blob; getItem reverses this with an object input stream. A table that is not
			// serializable makes writeObject throw an IOException, which takes the catch branch
			// below.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream os = null;

			try {
				os = new ObjectOutputStream(bytes);
				os.writeObject(value);
				byte[] newObject = bytes.toByteArray();
				newValues.put(StringDecoder.decodePair("",
						(char) (TertiaryKeySeed.seed() ^ 0xb718d44f),
						(char) (PrimaryKeySeed.seed() ^ 0xaad33b21)),
						newObject);
			} catch (IOException e) {
				// The failing key is appended to the warning, and the exception text is logged
				// separately at a different level.
				KonyApplication
						.getKonyLoggerInstance()
						.log(2,
								StringDecoder.decodeTriple("",
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb2325d),
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b5b),
										(char) (0xaad33b2f ^ PrimaryKeySeed.seed())),
								StringDecoder.decodeTriple("",
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b8f),
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb2326a),
										(char) (0xaad33b29 ^ PrimaryKeySeed.seed()))
										+ key);
				KonyApplication
						.getKonyLoggerInstance()
						.log(0,
								StringDecoder.decodeTriple("",
										(char) (TertiaryKeySeed.seed() ^ 0xb718d416),
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb2328c),
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b6)),
								"" + e);
				// the item is not stored when serialization fails
				return;
			} finally {
				// Closing a stream over an in-memory byte array releases nothing external, so a
				// failure to close is ignored.
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			// Any other value type, such as a function, is logged and raised as script error code
			// 100, and no row is written or cached.
			KonyApplication
					.getKonyLoggerInstance()
					.log(0,
							StringDecoder.decodeTriple("",
									(char) (TertiaryKeySeed.seed() ^ 0xb718d4a7),
									(char) (PrimaryKeySeed.seed() ^ 0xaad33b37),
									(char) (PrimaryKeySeed.seed() ^ 0xaad33b2d)),
							StringDecoder.decodeTriple("",
									(char) (TertiaryKeySeed.seed() ^ 0xb718d46f),
									(char) (QuaternaryKeySeed.seed() ^ 0x3fb2322c),
									(char) (TertiaryKeySeed.seed() ^ 0xb718d4ac)));
			throw new LuaError(
					100,
					StringDecoder.decodePair("",
							(char) (PrimaryKeySeed.seed() ^ 0xaad33ba2),
							(char) (SecondaryKeySeed.seed() ^ 0xa0868833)),
					StringDecoder.decodePair("",
							(char) (QuaternaryKeySeed.seed() ^ 0x3fb232ef),
							(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b4)));
		}

		// insert returns -1 on failure instead of throwing, which is why the cache update below is
		// guarded by the returned id.
		long id = database.insert(
				StringDecoder.decodeTriple("",
						(char) (QuaternaryKeySeed.seed() ^ 0x3fb23232),
						(char) (PrimaryKeySeed.seed() ^ 0xaad33ba0),
						(char) (0xaad33b2f ^ PrimaryKeySeed.seed())),
				StringDecoder.decodePair("",
						(char) (TertiaryKeySeed.seed() ^ 0xb718d4b5),
						(char) (0xaad33b2d ^ PrimaryKeySeed.seed())),
				newValues);
		// Writing a key that is already in the map replaces its value but keeps its place in the
		// order, because LinkedHashMap does not reorder on re-insertion; a new key goes to the
		// end.
		if (id != -1) { // successful insert
			/** Update cache with the value **/
			if (value instanceof LuaTable) {
				// the table itself is loaded into the cache when it is accessed
				cache.put(key, NULL_VALUE);
			} else
				cache.put(key, value);
		}
	}

	/**
	 * Deletes rows through a where clause with no arguments. The map and the key snapshot are
	 * cleared only when at least one row was removed, so on an empty table both stay as they were.
	 */
	private void clearAll() {
		int rows = database.delete(
				StringDecoder.decodeTriple("",
						(char) (SecondaryKeySeed.seed() ^ 0xa08688b8),
						(char) (TertiaryKeySeed.seed() ^ 0xb718d471),
						(char) (TertiaryKeySeed.seed() ^ 0xb718d4ad)),
				StringDecoder.decodeTriple("",
						(char) (SecondaryKeySeed.seed() ^ 0xa086885e),
						(char) (PrimaryKeySeed.seed() ^ 0xaad33b39),
						(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b0)), null);
		if (rows != 0) {
			cache.clear();
			cachedKeys = null;
		}
	}

	/**
	 * Returns the cached value when it is non-null; otherwise it queries the row for the key,
	 * selecting the value and then the type. A key without a row yields null.
	 */
	private Object getItem(String key) {
		Object value = cache.get(key);
		if (value == null) {
			String[] columns = {
					StringDecoder.decodePair("",
							(char) (SecondaryKeySeed.seed() ^ 0xa0868837),
							(char) (SecondaryKeySeed.seed() ^ 0xa086883f)),
					StringDecoder.decodeTriple("",
							(char) (QuaternaryKeySeed.seed() ^ 0x3fb232a2),
							(char) (SecondaryKeySeed.seed() ^ 0xa086889c),
							(char) (PrimaryKeySeed.seed() ^ 0xaad33b2c)) };
			String selection = StringDecoder.decodeTriple("",
					(char) (QuaternaryKeySeed.seed() ^ 0x3fb23278),
					(char) (QuaternaryKeySeed.seed() ^ 0x3fb2324e),
					(char) (PrimaryKeySeed.seed() ^ 0xaad33b2f));
			String[] selectionArgs = { key };

			Cursor cursor = database.query(StringDecoder.decodePair("",
					(char) (TertiaryKeySeed.seed() ^ 0xb718d4a7),
					(char) (PrimaryKeySeed.seed() ^ 0xaad33b28)), columns, selection,
					selectionArgs, null, null, null);
			// An empty result leaves value null, so a read of an absent key returns null.
			if (cursor != null && cursor.getCount() > 0
					&& cursor.moveToFirst()) {
				int type = cursor.getInt(1);

				if (type == LocalStorageLib.TYPE_TABLE) {
					/** The LUA value is stored as a serialized blob in DB **/
					byte[] data = cursor.getBlob(0);
					ObjectInputStream inStream = null;
					try {
						inStream = new ObjectInputStream(
								new ByteArrayInputStream(data));
						value = inStream.readObject();
					} catch (Exception e) {
						KonyApplication
								.getKonyLoggerInstance()
								.log(2,
										StringDecoder.decodePair("",
												(char) (SecondaryKeySeed.seed() ^ 0xa08688cf),
												(char) (PrimaryKeySeed.seed() ^ 0xaad33b2b)),
										StringDecoder.decodePair("",
												(char) (SecondaryKeySeed.seed() ^ 0xa0868873),
												(char) (TertiaryKeySeed.seed() ^ 0xb718d4a9))
												+ key);
						KonyApplication
								.getKonyLoggerInstance()
								.log(2,
										StringDecoder.decodeTriple("",
												(char) (QuaternaryKeySeed.seed() ^ 0x3fb23237),
												(char) (PrimaryKeySeed.seed() ^ 0xaad33bf6),
												(char) (TertiaryKeySeed.seed() ^ 0xb718d4ab)),
										"" + e);
					}

					// The stream is null here when its constructor threw, which is why it is
					// closed only after a null check.
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
						}
					}
				} else {
					value = readValue(type, cursor);
					// Non-table values are cached after their first database read, so the next
					// read of the same key is served from the map.
					cache.put(key, value);

				}
			}

			if (cursor != null) {
				cursor.close();
			}

		}

		return value;
	}

	/**
	 * Maps a zero-based index to the key at that position in cache order, or returns null when the
	 * index is negative or past the end. A snapshot that covers the index is reused; otherwise a
	 * new one is built from the live key set. Example: with keys a, b, c and no snapshot, index 1
	 * builds [a, b, c] and returns b, while index 3 fails the size check and returns null without
	 * building one.
	 */
	private String getKeyAt(int index) {
		String key = null;
		if (index < 0) {
			return key;
		}

		if (cachedKeys != null && index < cachedKeys.length) {
			key = cachedKeys[index];
		} else {
			Set<String> keySet = cache.keySet();
			int size = keySet.size();
			if (index < size) {
				cachedKeys = new String[size];
				// toArray fills the presized array in iteration order, which is the insertion
				// order of the map.
				cachedKeys = keySet.toArray(cachedKeys);
				key = cachedKeys[index];
			}
		}

		return key;
	}

	/**
	 * Deletes the row whose key matches, passing the key as a bound argument. The map and snapshot
	 * change only when a row was removed. Dropping the snapshot matters because every later
	 * position shifts; for example, after removing b from [a, b, c], index 1 resolves to c.
	 */
	private void removeItem(String key) {
		int rows = database.delete(
				StringDecoder.decodeTriple("",
						(char) (QuaternaryKeySeed.seed() ^ 0x3fb23256),
						(char) (SecondaryKeySeed.seed() ^ 0xa08688d8),
						(char) (TertiaryKeySeed.seed() ^ 0xb718d4a8)),
				StringDecoder.decodeTriple("",
						(char) (QuaternaryKeySeed.seed() ^ 0x3fb23278),
						(char) (QuaternaryKeySeed.seed() ^ 0x3fb2324e),
						(char) (PrimaryKeySeed.seed() ^ 0xaad33b2f)),
				new String[] { key });
		if (rows != 0) {
			cache.remove(key);
			cachedKeys = null;
		}
	}

	/**
	 * Closes the connection and discards the map and snapshot, so the next execute reopens the
	 * file and reloads every row. It does nothing when the database was never opened.
	 */
	public void closeDataBase() {
		if (database != null) {
			if (database.isOpen()) {
				database.close();
			}
			if (cache != null) {
				cache.clear();
			}
			cache = null;
			cachedKeys = null;
		}
	}

	@Override
	public synchronized Object[] execute(final String fname, Object[] args) {
		// The interned name is compared with == against each decoded function name below, one
		// branch per operation; a name that matches none leaves the result null.
		String name = fname.intern();
		// A missing or closed connection is reopened on every call, so closeDataBase can be
		// followed by further calls.
		if (database == null || !database.isOpen()) {
			openDatabase();
		}

		// The map is loaded only once per open and only after the connection exists, because
		// loadCache queries it.
		if (cache == null) {
			loadCache();
		}

		Object res = null;

		// Index lookup: one argument is required. The branches share one rule: a missing argument
		// raises script error 101, and an argument of the wrong type raises 100.
		if (name == StringDecoder.decodeTriple("",
				(char) (SecondaryKeySeed.seed() ^ 0xa0868818),
				(char) (SecondaryKeySeed.seed() ^ 0xa08688b9),
				(char) (SecondaryKeySeed.seed() ^ 0xa086883b))) {
			if (args == null || args.length < 1) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodeTriple("",
										(char) (SecondaryKeySeed.seed() ^ 0xa08688e7),
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b8b),
										(char) (SecondaryKeySeed.seed() ^ 0xa0868838)),
								StringDecoder.decodePair("",
										(char) (SecondaryKeySeed.seed() ^ 0xa08688bd),
										(char) (TertiaryKeySeed.seed() ^ 0xb718d4a9)));
				throw new LuaError(
						101,
						StringDecoder.decodePair("",
								(char) (PrimaryKeySeed.seed() ^ 0xaad33b3e),
								(char) (PrimaryKeySeed.seed() ^ 0xaad33b2e)),
						StringDecoder.decodePair("",
								(char) (SecondaryKeySeed.seed() ^ 0xa08688b7),
								(char) (0xb718d4ad ^ TertiaryKeySeed.seed())));
			}
			// Script numbers arrive as Double, so any other argument type is rejected here.
			if (args[0] instanceof Double == false) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodeTriple("",
										(char) (TertiaryKeySeed.seed() ^ 0xb718d4e7),
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b27),
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b29)),
								StringDecoder.decodeTriple("",
										(char) (TertiaryKeySeed.seed() ^ 0xb718d46a),
										(char) (SecondaryKeySeed.seed() ^ 0xa086883f),
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b0)));
				throw new LuaError(
						100,
						StringDecoder.decodePair("",
								(char) (QuaternaryKeySeed.seed() ^ 0x3fb23238),
								(char) (0xaad33b2a ^ PrimaryKeySeed.seed())),
						StringDecoder.decodeTriple("",
								(char) (TertiaryKeySeed.seed() ^ 0xb718d4d5),
								(char) (TertiaryKeySeed.seed() ^ 0xb718d46e),
								(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b1)));
			}

			// intValue truncates toward zero, so 2.9 becomes index 2, and -0.5 becomes 0 rather
			// than being treated as negative.
			int index = ((Double) args[0]).intValue();
			String key = getKeyAt(index);
			res = key;

			KonyApplication
					.getKonyLoggerInstance()
					.log(1,
							StringDecoder.decodeTriple("",
									(char) (SecondaryKeySeed.seed() ^ 0xa08688ab),
									(char) (TertiaryKeySeed.seed() ^ 0xb718d4c5),
									(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b1)),
							StringDecoder.decodePair("",
									(char) (TertiaryKeySeed.seed() ^ 0xb718d470),
									(char) (0xa086883d ^ SecondaryKeySeed.seed())));
		} else if (name == StringDecoder.decodePair("",
				(char) (PrimaryKeySeed.seed() ^ 0xaad33bfc),
				(char) (TertiaryKeySeed.seed() ^ 0xb718d4a9))) {
			// Read: the key must be a String; the value comes from getItem, which may hit the
			// cache or the database.
			if (args == null || args.length < 1) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodeTriple("",
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b31),
										(char) (SecondaryKeySeed.seed() ^ 0xa08688f6),
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b7)),
								StringDecoder.decodeTriple("",
										(char) (TertiaryKeySeed.seed() ^ 0xb718d4d0),
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b98),
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b2b)));
				throw new LuaError(
						101,
						StringDecoder.decodeTriple("",
								(char) (PrimaryKeySeed.seed() ^ 0xaad33bf7),
								(char) (SecondaryKeySeed.seed() ^ 0xa08688d2),
								(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b0)),
						StringDecoder.decodePair("",
								(char) (SecondaryKeySeed.seed() ^ 0xa0868826),
								(char) (PrimaryKeySeed.seed() ^ 0xaad33b2d)));
			}
			if (args[0] instanceof String == false) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodePair("",
										(char) (SecondaryKeySeed.seed() ^ 0xa0868804),
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb232ba)),
								StringDecoder.decodeTriple("",
										(char) (TertiaryKeySeed.seed() ^ 0xb718d4df),
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b11),
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b28)));
				throw new LuaError(
						100,
						StringDecoder.decodePair("",
								(char) (PrimaryKeySeed.seed() ^ 0xaad33b74),
								(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b0)),
						StringDecoder.decodePair("",
								(char) (PrimaryKeySeed.seed() ^ 0xaad33be2),
								(char) (TertiaryKeySeed.seed() ^ 0xb718d4ac)));
			}

			String key = (String) args[0];
			res = getItem(key);

			KonyApplication
					.getKonyLoggerInstance()
					.log(1,
							StringDecoder.decodeTriple("",
									(char) (QuaternaryKeySeed.seed() ^ 0x3fb232d5),
									(char) (QuaternaryKeySeed.seed() ^ 0x3fb23233),
									(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b6)),
							StringDecoder.decodeTriple("",
									(char) (QuaternaryKeySeed.seed() ^ 0x3fb23226),
									(char) (QuaternaryKeySeed.seed() ^ 0x3fb232a0),
									(char) (0x3fb232b3 ^ QuaternaryKeySeed.seed())));
		} else if (name == StringDecoder.decodePair("",
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b78),
				(char) (SecondaryKeySeed.seed() ^ 0xa0868833))) {
			// Write: it needs a key and a value, but only the key type is checked here; putItem
			// checks the value type and silently skips a null value.
			if (args == null || args.length < 2) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodePair("",
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb23239),
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b5)),
								StringDecoder.decodePair("",
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb23282),
										(char) (SecondaryKeySeed.seed() ^ 0xa0868838)));
				throw new LuaError(
						101,
						StringDecoder.decodePair("",
								(char) (SecondaryKeySeed.seed() ^ 0xa086889e),
								(char) (TertiaryKeySeed.seed() ^ 0xb718d4ad)),
						StringDecoder.decodePair("",
								(char) (PrimaryKeySeed.seed() ^ 0xaad33bf4),
								(char) (PrimaryKeySeed.seed() ^ 0xaad33b2c)));
			}
			if (args[0] instanceof String == false) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodeTriple("",
										(char) (SecondaryKeySeed.seed() ^ 0xa086885f),
										(char) (TertiaryKeySeed.seed() ^ 0xb718d457),
										(char) (0xaad33b2a ^ PrimaryKeySeed.seed())),
								StringDecoder.decodeTriple("",
										(char) (TertiaryKeySeed.seed() ^ 0xb718d480),
										(char) (SecondaryKeySeed.seed() ^ 0xa08688bf),
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b28)));
				throw new LuaError(
						100,
						StringDecoder.decodePair("",
								(char) (TertiaryKeySeed.seed() ^ 0xb718d43f),
								(char) (QuaternaryKeySeed.seed() ^ 0x3fb232bb)),
						StringDecoder.decodeTriple("",
								(char) (PrimaryKeySeed.seed() ^ 0xaad33b53),
								(char) (PrimaryKeySeed.seed() ^ 0xaad33bab),
								(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b0)));
			}

			putItem((String) args[0], args[1]);
			KonyApplication
					.getKonyLoggerInstance()
					.log(1,
							StringDecoder.decodePair("",
									(char) (QuaternaryKeySeed.seed() ^ 0x3fb2327b),
									(char) (TertiaryKeySeed.seed() ^ 0xb718d4ae)),
							StringDecoder.decodeTriple("",
									(char) (TertiaryKeySeed.seed() ^ 0xb718d430),
									(char) (PrimaryKeySeed.seed() ^ 0xaad33b73),
									(char) (TertiaryKeySeed.seed() ^ 0xb718d4ab)));
		} else if (name == StringDecoder.decodeTriple("",
				(char) (SecondaryKeySeed.seed() ^ 0xa08688a2),
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b6b),
				(char) (0xaad33b29 ^ PrimaryKeySeed.seed()))) {
			// Remove: the key must be a String, and removing a key that has no row changes
			// nothing.
			if (args == null || args.length < 1) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodeTriple("",
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb23293),
										(char) (SecondaryKeySeed.seed() ^ 0xa0868877),
										(char) (PrimaryKeySeed.seed() ^ 0xaad33b2b)),
								StringDecoder.decodeTriple("",
										(char) (SecondaryKeySeed.seed() ^ 0xa0868894),
										(char) (SecondaryKeySeed.seed() ^ 0xa0868832),
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b0)));
				throw new LuaError(
						101,
						StringDecoder.decodePair("",
								(char) (SecondaryKeySeed.seed() ^ 0xa08688f1),
								(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b0)),
						StringDecoder.decodePair("",
								(char) (QuaternaryKeySeed.seed() ^ 0x3fb232f0),
								(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b5)));
			}
			if (args[0] instanceof String == false) {
				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								StringDecoder.decodePair("",
										(char) (TertiaryKeySeed.seed() ^ 0xb718d49a),
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b1)),
								StringDecoder.decodeTriple("",
										(char) (QuaternaryKeySeed.seed() ^ 0x3fb2321b),
										(char) (TertiaryKeySeed.seed() ^ 0xb718d4c3),
										(char) (0xb718d4ab ^ TertiaryKeySeed.seed())));
				throw new LuaError(
						100,
						StringDecoder.decodePair("",
								(char) (QuaternaryKeySeed.seed() ^ 0x3fb2328c),
								(char) (SecondaryKeySeed.seed() ^ 0xa086883b)),
						StringDecoder.decodeTriple("",
								(char) (QuaternaryKeySeed.seed() ^ 0x3fb23262),
								(char) (TertiaryKeySeed.seed() ^ 0xb718d433),
								(char) (0xb718d4aa ^ TertiaryKeySeed.seed())));
			}

			removeItem((String) args[0]);
			KonyApplication
					.getKonyLoggerInstance()
					.log(1,
							StringDecoder.decodePair("",
									(char) (PrimaryKeySeed.seed() ^ 0xaad33b76),
									(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b3)),
							StringDecoder.decodePair("",
									(char) (TertiaryKeySeed.seed() ^ 0xb718d4d6),
									(char) (TertiaryKeySeed.seed() ^ 0xb718d4ac)));
		} else if (name == StringDecoder.decodePair("",
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b2c),
				(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b0))) {
			// Clear takes no arguments and removes every row.
			clearAll();
			KonyApplication
					.getKonyLoggerInstance()
					.log(1,
							StringDecoder.decodeTriple("",
									(char) (PrimaryKeySeed.seed() ^ 0xaad33b3e),
									(char) (TertiaryKeySeed.seed() ^ 0xb718d4b3),
									(char) (0xb718d4aa ^ TertiaryKeySeed.seed())),
							StringDecoder.decodePair("",
									(char) (SecondaryKeySeed.seed() ^ 0xa08688ef),
									(char) (PrimaryKeySeed.seed() ^ 0xaad33b21)));
		} else if (name == StringDecoder.decodeTriple("",
				(char) (TertiaryKeySeed.seed() ^ 0xb718d404),
				(char) (PrimaryKeySeed.seed() ^ 0xaad33b10),
				(char) (SecondaryKeySeed.seed() ^ 0xa086883d))) {
			// The count is the size of the map, which includes table-typed keys even though their
			// cached value is null.
			res = Double.valueOf(cache.size());
			KonyApplication
					.getKonyLoggerInstance()
					.log(1,
							StringDecoder.decodePair("",
									(char) (PrimaryKeySeed.seed() ^ 0xaad33bd4),
									(char) (SecondaryKeySeed.seed() ^ 0xa0868838)),
							StringDecoder.decodePair("",
									(char) (TertiaryKeySeed.seed() ^ 0xb718d4ec),
									(char) (QuaternaryKeySeed.seed() ^ 0x3fb232b0)));
		}

		// A value is returned wrapped in a one-element array; a null result is returned as null
		// rather than as an array holding null. That covers an absent item, an out-of-range index,
		// write, remove, clear and unknown names.
		return res == null ? null : new Object[] { res };
	}

	@Override
	public String getNameSpace() {
		// Namespace string handed to the library base class for grouping these functions.
		return StringDecoder.decodePair("",
				(char) (QuaternaryKeySeed.seed() ^ 0x3fb23275),
				(char) (SecondaryKeySeed.seed() ^ 0xa086883e));
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the connection when the instance is collected, before the superclass finalizer
		// runs.
		database.close();
		super.finalize();
	}
}
