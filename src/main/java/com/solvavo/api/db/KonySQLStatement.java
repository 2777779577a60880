package com.solvavo.api.db;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.solvavo.android.KonyMain;

public class KonySQLStatement implements IKonySQLStatement {

	SQLiteStatement statement = null;

	public KonySQLStatement(SQLiteStatement sqLiteStatement) {
		statement = sqLiteStatement;

	}

	/**
	 * Executes the SQL statement and returns the ID of the inserted row.
	 *
	 */
	@Override
	public long executeInsert() {
		try {
			return statement.executeInsert();
		} catch (SQLException t) {
			throw new KonySQLException(t);
		}
	}
	
	/**
	 * Executes the SQL statement and returns the number of rows affected.
	 *
	 */
	@Override
	public int executeUpdateDelete(IKonySQLDatabase db, String sql, Object[] bindArgs) {

		try {
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
				if (bindArgs != null) {
				    int numArgs = bindArgs.length;
				    for (int i = 0; i < numArgs; i++) {
				    	bindObjectToProgram(i + 1, bindArgs[i]);
				    }
				}
				return statement.executeUpdateDelete();
			} else {
				// Older platforms lack executeUpdateDelete, so run the SQL on the database and read the change count
				if (bindArgs == null)
					db.execSQL(sql);
				else
					db.execSQL(sql, bindArgs);
				return db.getLastChangeCount();
			}
		} catch (SQLException t) {
			throw new KonySQLException(t);
		}

	}

	@Override
	public void bindObjectToProgram(int index, Object o) {
		DatabaseUtils.bindObjectToProgram(this.statement, index, o);
	}

}
