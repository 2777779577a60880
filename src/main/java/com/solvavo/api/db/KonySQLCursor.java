package com.solvavo.api.db;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;

/**
 * IKonySQLCursor over a platform Cursor; the column type checks read the type of the value in
 * the current row.
 */
public class KonySQLCursor implements IKonySQLCursor {

	private final Cursor cursor;

	public KonySQLCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public int getColumnCount() {
		return cursor.getColumnCount();
	}

	@Override
	public int getColumnIndex(String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	@Override
	public String getColumnName(int column) {
		return cursor.getColumnName(column);
	}

	@Override
	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	@Override
	public boolean moveToNext() {
		return cursor.moveToNext();
	}

	@Override
	public boolean isInstanceOfAbstractWindowedCursor() {
		return cursor instanceof AbstractWindowedCursor;
	}

	@Override
	public boolean isNull(int column) {
		return cursor.getType(column) == Cursor.FIELD_TYPE_NULL;
	}

	@Override
	public boolean isLong(int column) {
		return cursor.getType(column) == Cursor.FIELD_TYPE_INTEGER;
	}

	@Override
	public boolean isFloat(int column) {
		return cursor.getType(column) == Cursor.FIELD_TYPE_FLOAT;
	}

	@Override
	public boolean isBlob(int column) {
		return cursor.getType(column) == Cursor.FIELD_TYPE_BLOB;
	}

	@Override
	public String getString(int column) {
		return cursor.getString(column);
	}

	@Override
	public long getLong(int column) {
		return cursor.getLong(column);
	}

	@Override
	public double getFloat(int column) {
		return cursor.getDouble(column);
	}

	@Override
	public byte[] getBlob(int column) {
		return cursor.getBlob(column);
	}

	@Override
	public void close() {
		cursor.close();
	}
}
