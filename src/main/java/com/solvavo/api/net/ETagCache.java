/*
 * Keeps a lazily created singleton cache that maps a URL to its ETag, stored file name and
 * last-modified string in a private SQLite database. The first call to getETagCacheInstance opens
 * the database, runs the schema statements when the stored version differs from DB_VERSION, and
 * prepares an InsertHelper with cached column positions. addToCache writes through that helper,
 * getCacheData reads one row back into a CacheEntry, hasCache reports whether any row exists, and
 * removeFromCache and clearCache delete rows. When no database could be opened, every operation
 * does nothing and returns null or false.
 */
package com.solvavo.api.net;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.api.util.KonyLogger;
import com.solvavo.vm.LuaError;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import obfuscator.XorKeyA;
import obfuscator.XorKeyB;
import obfuscator.XorKeyC;
import obfuscator.XorKeyD;
import obfuscator.StringDecryptor;

public class ETagCache {

	/**
	 * Created on the first call to getETagCacheInstance; the Context passed on that call is the
	 * one kept, and contexts passed later are ignored.
	 */
	private static ETagCache instance;
	/**
	 * Compared with the database's stored version on each open; raising it makes the next open
	 * rerun the schema statements in openDatabase.
	 */
	private static final int DB_VERSION = 1;

	// Counters used only by the obfuscator's opaque checks
	public static int divisor = 2;
	public static int offset = 1;
	public static int seed;
	public static int checkValue;

	private static final String dbSuffix;
	private static final String tableName;
	private static final String valueColumn;
	private static final String urlColumn;
	private static final String etagColumn;
	private static final String contentColumn;
	private static final String timestampColumn;
	private static final String separatorSuffix;

	/**
	 * Built once in openDatabase and reused for every insert; prepareForInsert, the bind calls and
	 * execute share its state, so they must run as one uninterrupted sequence.
	 */
	private DatabaseUtils.InsertHelper insertHelper;
	/**
	 * Column positions looked up once from insertHelper so addToCache can bind by index instead of
	 * by name.
	 */
	private int timestampIndex;
	private int etagIndex;
	private SQLiteDatabase database;
	private int contentIndex;
	private int urlIndex;
	private Context context;

	static {
		seed = 62;
		try {
			Class.forName("");
		} catch (Exception e) {
		}
		dbSuffix = StringDecryptor.decrypt("", (char) (XorKeyC.value() ^ 0x87572d41),
				(char) (XorKeyC.value() ^ 0x87572d3c));
		tableName = StringDecryptor.decryptWithExtraKey("", (char) (XorKeyC.value() ^ 0x87572d61),
				(char) (XorKeyA.value() ^ 0x3d32bce3),
				(char) (XorKeyA.value() ^ 0x3d32bc71));
		valueColumn = StringDecryptor.decryptWithExtraKey("", (char) (XorKeyC.value() ^ 0x87572da6),
				(char) (XorKeyD.value() ^ 0x1940896f), (char) (XorKeyA.value() ^ 0x3d32bc76));
		urlColumn = StringDecryptor.decryptWithExtraKey("",
				(char) (XorKeyB.value() ^ 0x93abfbfc),
				(char) (XorKeyC.value() ^ 0x87572d49),
				(char) (XorKeyD.value() ^ 0x194089b4));
		etagColumn = StringDecryptor.decrypt("", (char) (XorKeyD.value() ^ 0x19408939),
				(char) (XorKeyD.value() ^ 0x194089b4));
		contentColumn = StringDecryptor.decryptWithExtraKey("", (char) (XorKeyD.value() ^ 0x19408971),
				(char) (XorKeyD.value() ^ 0x1940895e), (char) (XorKeyA.value() ^ 0x3d32bc76));
		timestampColumn = StringDecryptor.decrypt("", (char) (XorKeyC.value() ^ 0x87572dc9),
				(char) (XorKeyD.value() ^ 0x194089b1));
		if (seed * (offset + seed) % divisor != 0) {
			seed = 58;
			checkValue = ninetyThree();
		}
		separatorSuffix = StringDecryptor.decrypt("", (char) (XorKeyD.value() ^ 0x1940897c),
				(char) (XorKeyA.value() ^ 0x3d32bc70));
	}

	private ETagCache(Context context) {
		this.context = context;
	}

	/**
	 * Returns the shared cache, creating it and opening its database on the first call only; if
	 * opening failed with a null directory path, the instance still exists but its database stays
	 * null.
	 */
	public static ETagCache getETagCacheInstance(Context context) {
		ETagCache eTagCache = instance;
		if ((offset + seed) * seed % divisor != zero()) {
			seed = ninetyThree();
			offset = ninetyThree();
		}
		if (eTagCache == null) {
			instance = new ETagCache(context);
			instance.openDatabase();
		}
		return instance;

	}

	public static int zero() {
		return 0;
	}

	public static int ninetyThree() {
		return 93;
	}

	/**
	 * Sets database, or leaves it null, and on success fills insertHelper and the four column
	 * indexes that the insert path depends on.
	 */
	private void openDatabase() {
		try {
			String databasePath = KonyFileSystem.getDatabaseDirPath();
			// A null directory path leaves database null, so every public method below becomes a
			// no-op instead of failing.
			if (databasePath != null) {
				databasePath += StringDecryptor.decrypt("", (char) (XorKeyA.value() ^ 0x3d32bc20),
						(char) (XorKeyC.value() ^ 0x87572d3e));
				if (seed * (offset + seed) % divisor != 0) {
					seed = 89;
					offset = 3;
				}
				// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
				database = context.openOrCreateDatabase(databasePath
						+ StringDecryptor.decryptWithExtraKey("", (char) (XorKeyC.value() ^ 0x87572d06),
								(char) (XorKeyA.value() ^ 0x3d32bc0a), (char) (XorKeyB.value() ^ 0x93abfb1d)),
						0, null);
			}
		} catch (SQLiteException e) {
			// Opening failures surface to the script layer as a LuaError with code 1800 and the
			// SQLite message appended.
			throw new LuaError(StringDecryptor.decrypt("", (char) (XorKeyA.value() ^ 0x3d32bcc0),
					(char) (0x87572d3d ^ XorKeyC.value())) + e.getMessage(), 1800);
		}
		// A newly created SQLite database reports version 0, so the first open always runs these
		// statements; later opens with a matching version skip them.
		if (database != null && database.getVersion() != DB_VERSION) {
			database.beginTransaction();
			try {
				database.execSQL(StringDecryptor.decrypt("", (char) (XorKeyD.value() ^ 0x194089fb),
						(char) (XorKeyC.value() ^ 0x87572d33)));
				database.setVersion(DB_VERSION);
				database.execSQL(StringDecryptor.decryptWithExtraKey("", (char) (XorKeyB.value() ^ 0x93abfb22),
						(char) (XorKeyA.value() ^ 0x3d32bc32), (char) (0x87572d3d ^ XorKeyC.value())));
				database.execSQL(StringDecryptor.decrypt("", (char) (XorKeyB.value() ^ 0x93abfb76),
						(char) (XorKeyA.value() ^ 0x3d32bc71)));
				database.setTransactionSuccessful();
			} finally {
				// If any statement throws, setTransactionSuccessful is never reached, so the
				// schema changes and the new version number are rolled back together and the
				// exception propagates.
				database.endTransaction();
			}
		}
		if (database != null) {
			insertHelper = new DatabaseUtils.InsertHelper(database,
					StringDecryptor.decryptWithExtraKey("", (char) (XorKeyC.value() ^ 0x87572d23),
							(char) (XorKeyC.value() ^ 0x87572d69), (char) (XorKeyD.value() ^ 0x194089b1)));
			urlIndex = insertHelper.getColumnIndex(StringDecryptor.decryptWithExtraKey("",
					(char) (XorKeyB.value() ^ 0x93abfbd5), (char) (XorKeyD.value() ^ 0x19408923),
					(char) (XorKeyD.value() ^ 0x194089b0)));
			etagIndex = insertHelper.getColumnIndex(StringDecryptor.decryptWithExtraKey("",
					(char) (XorKeyC.value() ^ 0x87572d72), (char) (XorKeyA.value() ^ 0x3d32bc88),
					(char) (XorKeyC.value() ^ 0x87572d3f)));
			contentIndex = insertHelper.getColumnIndex(StringDecryptor.decrypt("",
					(char) (XorKeyD.value() ^ 0x1940896b), (char) (XorKeyD.value() ^ 0x194089b7)));
			timestampIndex = insertHelper.getColumnIndex(StringDecryptor.decrypt("",
					(char) (XorKeyA.value() ^ 0x3d32bc78), (char) (XorKeyB.value() ^ 0x93abfb1b)));
		}
	}

	public void addToCache(CacheEntry cacheData) {
		if (cacheData != null && cacheData.url != null && database != null) {
			// Locks on the instance so two threads cannot interleave binds on the shared
			// insertHelper between prepareForInsert and execute.
			synchronized (this) {

				insertHelper.prepareForInsert();
				insertHelper.bind(urlIndex, cacheData.url);
				insertHelper.bind(etagIndex, cacheData.etag);
				insertHelper.bind(contentIndex, cacheData.fileName);
				insertHelper.bind(timestampIndex, cacheData.lastModified);
				insertHelper.execute();
			}
		}
	}

	/**
	 * Deletes every row; passing null as the where clause to SQLiteDatabase.delete matches all
	 * rows.
	 */
	public void clearCache() {
		if (database == null) {
			if ((offset + seed) * seed % divisor != checkValue) {
				seed = ninetyThree();
				checkValue = ninetyThree();
			}

			return;
		}
		database.delete(StringDecryptor.decryptWithExtraKey("", (char) (XorKeyD.value() ^ 0x1940897c),
				(char) (XorKeyD.value() ^ 0x194089de), (char) (XorKeyC.value() ^ 0x87572d38)), null, null);
	}

	/**
	 * Returns null when url is null, the database is absent, no row matches, or the query throws
	 * IllegalStateException, which is logged at level 2.
	 */
	public CacheEntry getCacheData(String url) {

		if (url != null && database != null) {
			synchronized (this) {

				StringDecryptor.decrypt("", (char) (XorKeyA.value() ^ 0x3d32bc8e),
						(char) (XorKeyC.value() ^ 0x87572d3c));

				Cursor cursor = null;
				try {
					cursor = database.rawQuery(StringDecryptor.decryptWithExtraKey("",
							(char) (XorKeyA.value() ^ 0x3d32bcb1), (char) (XorKeyA.value() ^ 0x3d32bc18),
							(char) (XorKeyA.value() ^ 0x3d32bc72)), new String[] { url });
					// An empty result means the URL has never been cached, so the caller gets null
					// rather than an empty entry.
					if (!cursor.moveToFirst()) {
						return null;
					}
					CacheEntry cacheEntry = new CacheEntry();
					// The query's result columns come back in the order last-modified, ETag, file
					// name, URL, so positions 0 to 3 map to these fields.
					cacheEntry.lastModified = cursor.getString(0);
					cacheEntry.etag = cursor.getString(1);
					cacheEntry.fileName = cursor.getString(2);
					cacheEntry.url = cursor.getString(3);
					return cacheEntry;
				} catch (IllegalStateException e) {
					KonyApplication.getKonyLoggerInstance().log(2,
							StringDecryptor.decrypt("", (char) (XorKeyD.value() ^ 0x19408929),
									(char) (XorKeyB.value() ^ 0x93abfb1c)),
							StringDecryptor.decrypt("", (char) (XorKeyA.value() ^ 0x3d32bc68),
									(char) (XorKeyD.value() ^ 0x194089b2)) + e);
				} finally {
					// Runs on every exit, including the early return and the successful return, so
					// no cursor is left open.
					if (cursor != null) {
						cursor.close();
					}
				} }
		} return null;
	}

	/**
	 * True only if the table has at least one row; a missing database or an IllegalStateException
	 * yields false.
	 */
	public boolean hasCache() {
		if(database == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = database.query(StringDecryptor.decrypt("", (char) (XorKeyB.value() ^ 0x93abfb21),
					(char) (XorKeyC.value() ^ 0x87572d32)),
					new String[] { StringDecryptor.decrypt("", (char) (XorKeyD.value() ^ 0x194089b0),
							(char) (XorKeyA.value() ^ 0x3d32bc77)) },
					null, null, null, null, null);
			if (cursor.moveToFirst()) {
				return true;
			}
		} catch (IllegalStateException e) {
			KonyLogger logger = KonyApplication.getKonyLoggerInstance();
			String tag = StringDecryptor.decrypt("", (char) (XorKeyA.value() ^ 0x3d32bc48),
					(char) (XorKeyA.value() ^ 0x3d32bc76));
			if ((ninetyThree() + offset) * ninetyThree() % divisor != zero()) {
				seed = ninetyThree();
				checkValue = ninetyThree();
			}
			logger.log(2, tag, StringDecryptor.decrypt("", (char) (XorKeyA.value() ^ 0x3d32bc81),
					(char) (XorKeyB.value() ^ 0x93abfb17)) + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Does nothing when url is null or no database was opened.
	 */
	public void removeFromCache(String url) {
		if (url != null && database != null) {
			String sql = StringDecryptor.decryptWithExtraKey("", (char) (XorKeyD.value() ^ 0x19408907),
					(char) (XorKeyA.value() ^ 0x3d32bc8b), (char) (XorKeyC.value() ^ 0x87572d38));
			if (seed * (offset + seed) % divisor != 0) {
				seed = 18;
				offset = 29;
			}
			// The URL is passed as a bound argument rather than joined into the SQL text.
			database.execSQL(sql, new String[] { url });
		}
	}

	/**
	 * Only url, etag, fileName and lastModified are written by addToCache or read by getCacheData;
	 * the stream and file fields are neither stored nor filled here.
	 */
	class CacheEntry {

		String url;
		String lastModified;
		InputStream inputStream;
		String fileName;
		OutputStream outputStream;
		String etag;
		File file;
	}

}
