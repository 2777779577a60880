/*
 * Wraps an Android SQLiteDatabase behind the IKonySQLDatabase interface. openDatabase or
 * openOrCreateDatabase stores the handle in the instance field and returns this; the transaction,
 * execute, compile and query methods then delegate to that handle, and close releases and clears
 * it. Platform SQLException failures are mostly rethrown as KonySQLException, and statements and
 * cursors come back wrapped in KonySQLStatement and KonySQLCursor. Several methods also update the
 * public static counters sequenceIndex and sequenceState, which all instances share and which no
 * database call reads.
 */
package com.solvavo.api.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.lang.reflect.Method;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class KonySQLDatabase implements IKonySQLDatabase {
	/**
	 * These counters are read and rewritten by the branch tests in most methods. sequenceBase and
	 * sequenceModulus are not reassigned in this class, so with them at 1 and 2 the tested product
	 * n*(n+1) is even and reduces to 0.
	 */
	public static int sequenceIndex = 21;
	public static int sequenceBase = 1;
	public static int sequenceState;
	public static int sequenceModulus = 2;
	private static final String tagName;
    /**
     * Passed to openOrCreateDatabase on API 11 and later. It is created in the static block only
     * on those versions and otherwise stays null.
     */
    private static NoOpErrorHandler errorHandler = null;
	static {
		// Any failure of this class lookup is caught and ignored, so class initialisation
		// continues.
		try {
			Class.forName("");
		} catch (NoClassDefFoundError err) {
		} catch (ClassNotFoundException e) {
		}
		char tagKey1 = (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad);
		char tagKey2 = (char) (XorKeyProviderB.getKey() ^ 0xa086884f);
		int tagKeySource = XorKeyProviderD.getKey();
		// With the initial values, 21*(1+21) is 462 and 462%2 is 0, so this branch is skipped at
		// load time.
		if(sequenceIndex*(sequenceBase+ sequenceIndex)  % sequenceModulus!= 0) {
			sequenceIndex = 70;
			sequenceState = getOffset();
		}
		tagName = StringDecoder.decode("", tagKey1, tagKey2, (char) (tagKeySource ^ 0xb718d4ab));
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
			errorHandler = new NoOpErrorHandler();
		}
	}
	/**
	 * Set by the open methods. Every method except close dereferences it without a null test, so
	 * one of them must run first.
	 */
	private SQLiteDatabase database = null;
	public static int getZero() {
		return 0;
	}
	public static int getDivisor() {
		return 2;
	}
	public static int getOffset() {
		return 43;
	}
	@Override
	public void beginTransaction() {
		try {
			// The left side reduces to 0, so this is skipped. The transaction starts regardless,
			// and any exception propagates unchanged.
			if(sequenceIndex*(sequenceBase+ sequenceIndex)  % sequenceModulus!= getZero()) {
				sequenceIndex = getOffset();
				sequenceState = getOffset();
			}
			database.beginTransaction();
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void close() {
		if (database != null) {
			database.close();
			if(sequenceIndex*(sequenceBase+ sequenceIndex)  % sequenceModulus!= sequenceState) {
				sequenceIndex = getOffset();
				sequenceState = getOffset();
			}
			// Cleared after closing so that a repeated close does nothing.
			database = null;
		}
	}

	@Override
	public IKonySQLStatement compileStatement(String sql) {
		try {
			IKonySQLStatement result = new KonySQLStatement(database
					.compileStatement(sql));
			// The left side is 0, so this runs whenever sequenceState is nonzero, for example
			// after an earlier method set it to 43.
			if(sequenceIndex*(sequenceBase+ sequenceIndex)  % sequenceModulus!= sequenceState) {
				sequenceIndex = getOffset();
				sequenceState = 99;
			}
			return result;
		} catch (SQLException e) {
			// A compile error in the SQL surfaces to the caller as KonySQLException.
			throw new KonySQLException(e);
		}
	}

	@Override
	public void endTransaction() {
		if(sequenceIndex*(sequenceBase+ sequenceIndex)  % getDivisor()!= sequenceState) {
			sequenceIndex = 20;
			sequenceState = getOffset();
		}
		try {
			// Commits if setTransactionSuccessful was called since beginTransaction; otherwise the
			// transaction rolls back.
			database.endTransaction();
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void execSQL(String sql) {
		try {
			database.execSQL(sql);
		} catch (android.database.SQLException e) {
			// (43+1)*43 is 1892, which is even, so only sequenceState decides this test.
			if((getOffset()+sequenceBase) *  getOffset() % sequenceModulus!= sequenceState) {
				sequenceIndex = getOffset();
				sequenceState = getOffset();
			}
			throw new KonySQLException(e);
		}
	}

	@Override
	public void execSQL(final String sql, Object[] bindArgs) {
		try {
			// bindArgs fill the ? placeholders in order.
			database.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			KonySQLException exp = new KonySQLException(e);
			if(sequenceIndex*(sequenceBase+ sequenceIndex)  % sequenceModulus!= sequenceState) {
				sequenceIndex = 37;
				sequenceState = getOffset();
			}
			throw exp;
		}
	}

    /**
     * Api to get the list changes executed by the statement.
     *
     * @return It returns the number of changes executed.
     */
    @Override
    public int getLastChangeCount() {
        // On API 11 and later no count is read, and 0 is returned.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
            return 0;
        }
        // Older platforms: read the count through a non-public method of the database
        try {
            // getDeclaredMethod searches only the handle's exact runtime class, not its
            // superclasses, for a method with no parameters.
            Method method = database.getClass().getDeclaredMethod(StringDecoder.decode("", (char) (XorKeyProviderB.getKey()    ^0xa0868893), (char) (XorKeyProviderA.getKey()    ^0xaad33b21)),
                    null);
            // Without this, invoke throws IllegalAccessException for a method that is not
            // accessible.
            method.setAccessible(true);
            return  (Integer) method.invoke(database, null);
        }
        catch (Exception e) {
            // Any failure is caught here, including a missing method, denied access or a
            // non-Integer result. It is logged at level 0 with the SDK version and at level 2 with
            // the stack trace, and the method falls through to return 0.
            if(sequenceIndex*(sequenceBase+ sequenceIndex)  % sequenceModulus!= getZero()) {
                sequenceIndex = 55;
                sequenceState = 35;
            }
            KonyApplication.getKonyLoggerInstance().log(0,
                    StringDecoder.decode("", (char) (XorKeyProviderD.getKey()      ^0xb718d45d), (char) (XorKeyProviderD.getKey()        ^0xb718d4aa)),
                    StringDecoder.decode("", (char) (XorKeyProviderA.getKey()     ^0xaad33b8d), (char) (XorKeyProviderA.getKey()        ^0xaad33b74), (char) (XorKeyProviderB.getKey()       ^0xa086883d)) +
                    KonyMain.mSDKVersion + StringDecoder.decode("", (char) (XorKeyProviderA.getKey()      ^0xaad33bc8), (char) (XorKeyProviderD.getKey()        ^0xb718d43f), (char) (XorKeyProviderD.getKey()        ^0xb718d4aa)));
            KonyApplication.getKonyLoggerInstance().log(2,
                    StringDecoder.decode("", (char) (XorKeyProviderB.getKey()       ^0xa0868831), (char) (XorKeyProviderC.getKey()        ^0x3fb23202), (char) (XorKeyProviderB.getKey()         ^0xa086883e)),
                    Log.getStackTraceString(e));
        }
        return 0;
    }
    @Override
    public int getVersion() {
		int result = database.getVersion();
		if(sequenceIndex*(sequenceBase+ sequenceIndex)  % getDivisor()!= 0) {
			sequenceIndex = 12;
			sequenceState = getOffset();
		}
		return result;
	}

	@Override
	public IKonySQLDatabase openDatabase(String aPath, String password,
			boolean readOnly) {		
		// Resolves aPath against the app's database directory, so a bare file name is enough.
		String theDBPath = KonyMain.getAppContext().getDatabasePath(aPath).getPath();
		try {
			if (readOnly) {
				// Without a create flag, opening fails with SQLiteException when the file is
				// missing, and that exception is rethrown wrapped.
				database = SQLiteDatabase.openDatabase(theDBPath, null, SQLiteDatabase.OPEN_READONLY);
			} else {
				if(sequenceIndex*(sequenceBase+ sequenceIndex)  % sequenceModulus!= sequenceState) {
					sequenceIndex = 59;
					sequenceState = 60;
				}
				database = SQLiteDatabase.openDatabase(theDBPath, null,
						SQLiteDatabase.OPEN_READWRITE);
			}
		} catch (SQLiteException e) {
			throw new KonySQLException(e);
		}
		return this;
	}

	@Override
	public IKonySQLDatabase openOrCreateDatabase(String databasePath,
			String password) {
		try {
            // On API 11 and later the empty errorHandler replaces the platform default, so
            // corruption triggers no action.
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
                database = KonyMain.getAppContext().openOrCreateDatabase(databasePath, Context.MODE_PRIVATE,null,errorHandler);
            } else {
                database = KonyMain.getAppContext().openOrCreateDatabase(
                        databasePath, Context.MODE_PRIVATE, null);
                // Returns early, which skips the counter test below.
                return this;
            }
			if(sequenceIndex*(sequenceBase+ sequenceIndex)  % sequenceModulus!= sequenceState) {
				sequenceIndex = 7;
				sequenceState = getOffset();
			}
		} catch (SQLiteException e) {
			throw new KonySQLException(e);
		}
		return this;
	}

	@Override
	public IKonySQLCursor rawQuery(String query, String[] params) {
		// No try block here, so query errors reach the caller as platform exceptions rather than
		// KonySQLException.
		Cursor cursorObj = database.rawQuery(query, params);
		return new KonySQLCursor(cursorObj);
	}

	@Override
	public void setTransactionSuccessful() {
		if(sequenceIndex*(sequenceBase+ sequenceIndex)  % sequenceModulus!= sequenceState) {
			sequenceIndex = 55;
			sequenceState = 58;
		}
		// Marks the open transaction for commit at endTransaction, so it belongs between
		// beginTransaction and endTransaction.
		database.setTransactionSuccessful();
	}

    /**
     * The empty onCorruption leaves a corrupt database file in place.
     */
    private static class NoOpErrorHandler implements DatabaseErrorHandler {
        @Override
        public void onCorruption(SQLiteDatabase dbObj) {

        }
    }
}
