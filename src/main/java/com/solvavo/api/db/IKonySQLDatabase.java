package com.solvavo.api.db;

/**
 * A database the web SQL layer opens and runs statements on (KonySQLDatabase on the platform's
 * SQLite).
 */
public interface IKonySQLDatabase {

	IKonySQLDatabase openDatabase(String path, String password, boolean readOnly);

	IKonySQLDatabase openOrCreateDatabase(String databasePath, String password);

	void close();

	int getVersion();

	void beginTransaction();

	void setTransactionSuccessful();

	void endTransaction();

	void execSQL(String sql);

	void execSQL(String sql, Object[] bindArgs);

	int getLastChangeCount();

	IKonySQLStatement compileStatement(String sql);

	IKonySQLCursor rawQuery(String query, String[] params);
}
