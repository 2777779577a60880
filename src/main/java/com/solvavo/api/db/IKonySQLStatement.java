package com.solvavo.api.db;

/**
 * A compiled SQL statement of an IKonySQLDatabase.
 */
public interface IKonySQLStatement {

	long executeInsert();

	int executeUpdateDelete(IKonySQLDatabase db, String sql, Object[] bindArgs);

	void bindObjectToProgram(int index, Object o);
}
