package com.solvavo.api.db;

/**
 * The rows a query of an IKonySQLDatabase returns.
 */
public interface IKonySQLCursor {

	int getCount();

	int getColumnCount();

	int getColumnIndex(String columnName);

	String getColumnName(int column);

	boolean moveToFirst();

	boolean moveToNext();

	boolean isInstanceOfAbstractWindowedCursor();

	boolean isNull(int column);

	boolean isLong(int column);

	boolean isFloat(int column);

	boolean isBlob(int column);

	String getString(int column);

	long getLong(int column);

	double getFloat(int column);

	byte[] getBlob(int column);

	void close();
}
