/*
 * Bridges script calls to a WebSQL-style database layer. execute takes a method id and an argument
 * array, runs a reflectively found static hook, then sends the call to one of seven handlers that
 * open databases, start transactions, run SQL, change versions or read result rows. Each opened
 * KonyWebSQLDatabase is kept in the shared static dbObjectMap under a double key built from its
 * name and an optional fifth argument. That key is returned to the script, which must pass it back
 * as the first argument of later transaction and version calls. SQL execution instead looks up its
 * first argument in KonyWebSQLDatabase.txnObjectMap. Every handler except getResultRows throws
 * LuaError code 201 when a required leading argument is Java null or LuaNil, and reset empties the
 * map so that earlier keys stop resolving.
 */
package com.solvavo.js.api;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.api.db.KonyWebSQLDatabase;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSDatabaseLib extends JSLibrary {
	static private final String stringConstant1;
	static private final String stringConstant2;
	static private final String stringConstant3;
	static private final String stringConstant4;
	static private final String stringConstant5;
	static private final String stringConstant6;
	static private final String stringConstant7;
	static private final String stringConstant8;

	/**
	 * Maps the hash key of an opened database to its database object.
	 */
	public static Hashtable<Double, KonyWebSQLDatabase> dbObjectMap = new Hashtable<Double, KonyWebSQLDatabase>();

	static{
		try {
			// Both missing-class outcomes of this lookup are swallowed, so the static initializer
			// always goes on to fill the constants below.
			Class.forName("");
		} catch (NoClassDefFoundError e) {
		} catch (ClassNotFoundException e) {	
		}
		stringConstant1 = StringDecoder.decode("",(char)(0xaad33be2^ XorKeyProviderA.getKey()),(char)(0xb718d4bb^ XorKeyProviderD.getKey()),(char)(0xa0868838^ XorKeyProviderB.getKey()));
		stringConstant2 = StringDecoder.decode("",(char)(0x3fb2324e^ XorKeyProviderC.getKey()),(char)(0x3fb23223^ XorKeyProviderC.getKey()),(char)(0xa086883f^ XorKeyProviderB.getKey()));
		stringConstant3 = StringDecoder.decodeWithTwoKeys("",(char)(0xaad33b70^ XorKeyProviderA.getKey()),(char)(0xb718d4af^ XorKeyProviderD.getKey()));
		stringConstant4 = StringDecoder.decode("",(char)(0xa086887e^ XorKeyProviderB.getKey()),(char)(0x3fb232fa^ XorKeyProviderC.getKey()),(char)(0xaad33b2b^ XorKeyProviderA.getKey()));
		stringConstant5 = StringDecoder.decodeWithTwoKeys("",(char)(0xa08688a4^ XorKeyProviderB.getKey()),(char)(0xaad33b28^ XorKeyProviderA.getKey()));
		stringConstant6 = StringDecoder.decodeWithTwoKeys("",(char)(0xb718d428^ XorKeyProviderD.getKey()),(char)(0xaad33b2a^ XorKeyProviderA.getKey()));
		stringConstant7 = StringDecoder.decodeWithTwoKeys("",(char)(0xb718d468^ XorKeyProviderD.getKey()),(char)(0xb718d4ac^ XorKeyProviderD.getKey()));
		stringConstant8 = StringDecoder.decode("",(char)(0x3fb23284^ XorKeyProviderC.getKey()),(char)(0xaad33b29^ XorKeyProviderA.getKey()),(char)(0xb718d4a8^ XorKeyProviderD.getKey()));
	}
	/**
	 * After this call, any key returned earlier resolves to null in dbObjectMap. A later
	 * changeVersion2, startTransaction or beginTransactionSync with such a key then fails with a
	 * NullPointerException instead of a LuaError. The database path is also nulled here.
	 */
	public static void reset(){
		dbObjectMap.clear();
		KonyWebSQLDatabase.dbpath=null;
	}

	public static int getTen(){
		return 10;
	}
	public static int getOne(){
		return 1;
	}
	public static int getTwo(){
		return 2;
	}
	public static int getZero(){
		return 0;
	}

	@Override
	public Object[] execute(String methodId, Object[] args) {
		// Invokes a static no-argument method looked up by name before dispatching; its failures propagate.
		try {
			// This lookup and the invoke below run on every execute call, before any dispatch, so
			// a failure here stops every method id.
			Class<?> newLibLuaClass = Class.forName(StringDecoder.decode("",(char)(0x3fb23258^ XorKeyProviderC.getKey()),(char)(0x3fb23210^ XorKeyProviderC.getKey()),(char)(0xa086883d^ XorKeyProviderB.getKey())) );
			Method method = newLibLuaClass.getMethod(StringDecoder.decodeWithTwoKeys("",(char)(0xb718d4ca^ XorKeyProviderD.getKey()),(char)(0xa0868832^ XorKeyProviderB.getKey())));
			try {
				method.invoke((Object) null, new Object[0]);
			} catch(InvocationTargetException e) {
				// Unwrapping the reflection wrapper lets the invoked method's own exception reach
				// the caller instead of an InvocationTargetException.
				throw e.getCause();
			}
		} catch(Throwable e) {
			// sneakyThrow never returns normally. The throw keyword only satisfies the compiler's
			// flow check, and checked throwables escape execute undeclared.
			throw sneakyThrow(e);
		}
		// result stays null for the three void handlers (startTransaction, beginTransactionSync,
		// changeVersion2) and for a method id that matches no branch, so an unknown id is ignored
		// silently.
		Object[] result = null;
		try{
			// A null methodId throws NullPointerException here. Interning is needed because the
			// comparisons below use ==, which compares references: a branch matches only when
			// StringDecoder returns that same canonical instance.
			String tmpId = methodId.intern();
			if (tmpId == StringDecoder.decode("",(char)(0xaad33b12^ XorKeyProviderA.getKey()),(char)(0xa0868811^ XorKeyProviderB.getKey()),(char)(0xb718d4af^ XorKeyProviderD.getKey()))){
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("",(char)(0xa08688be^ XorKeyProviderB.getKey()),(char)(0xb718d4a9^ XorKeyProviderD.getKey())) , StringDecoder.decodeWithTwoKeys("",(char)(0xaad33bcd^ XorKeyProviderA.getKey()),(char)(0x3fb232b6^ XorKeyProviderC.getKey())));
				result = openDatabase(args);
			}else if (tmpId == StringDecoder.decode("",(char)(0xaad33b20^ XorKeyProviderA.getKey()),(char)(0xa08688e3^ XorKeyProviderB.getKey()),(char)(0xb718d4ae^ XorKeyProviderD.getKey()))){
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("",(char)(0xb718d4d6^ XorKeyProviderD.getKey()),(char)(0x3fb232ca^ XorKeyProviderC.getKey()),(char)(0xa086883e^ XorKeyProviderB.getKey())) , StringDecoder.decode("",(char)(0xaad33b3c^ XorKeyProviderA.getKey()),(char)(0xa086884b^ XorKeyProviderB.getKey()),(char)(0xa0868839^ XorKeyProviderB.getKey())));
				startTransaction(args);
			}else if (tmpId == StringDecoder.decodeWithTwoKeys("",(char)(0xaad33ba9^ XorKeyProviderA.getKey()),(char)(0xa086883d^ XorKeyProviderB.getKey()))){
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("",(char)(0xa0868895^ XorKeyProviderB.getKey()),(char)(0xb718d444^ XorKeyProviderD.getKey()),(char)(0xa086883f^ XorKeyProviderB.getKey())) , StringDecoder.decodeWithTwoKeys("",(char)(0xb718d4cd^ XorKeyProviderD.getKey()),(char)(0xa0868832^ XorKeyProviderB.getKey())));
				beginTransactionSync(args);
			}else if (tmpId == StringDecoder.decode("",(char)(0xb718d418^ XorKeyProviderD.getKey()),(char)(0xa0868841^ XorKeyProviderB.getKey()),(char)(0x3fb232b7^ XorKeyProviderC.getKey()))){
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("",(char)(0xa08688b7^ XorKeyProviderB.getKey()),(char)(0x3fb232b7^ XorKeyProviderC.getKey())) ,StringDecoder.decodeWithTwoKeys("",(char)(0xaad33b43^ XorKeyProviderA.getKey()),(char)(0xb718d4ab^ XorKeyProviderD.getKey())));
				result = executeTransactionSQL(args);
			}else if (tmpId == StringDecoder.decode("",(char)(0xb718d4c4^ XorKeyProviderD.getKey()),(char)(0xb718d401^ XorKeyProviderD.getKey()),(char)(0xaad33b2b^ XorKeyProviderA.getKey()))){
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("",(char)(0xb718d42c^ XorKeyProviderD.getKey()),(char)(0xb718d4ab^ XorKeyProviderD.getKey())) ,StringDecoder.decode("",(char)(0xb718d47f^ XorKeyProviderD.getKey()),(char)(0xa0868828^ XorKeyProviderB.getKey()),(char)(0xa086883f^ XorKeyProviderB.getKey())));
				result = getResultRows(args);
			}else if (tmpId == StringDecoder.decode("",(char)(0xb718d4ce^ XorKeyProviderD.getKey()),(char)(0xaad33b7b^ XorKeyProviderA.getKey()),(char)(0xaad33b2d^ XorKeyProviderA.getKey()))){
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decode("",(char)(0x3fb232a2^ XorKeyProviderC.getKey()),(char)(0x3fb2327a^ XorKeyProviderC.getKey()),(char)(0x3fb232b5^ XorKeyProviderC.getKey())) , StringDecoder.decode("",(char)(0xa086883d^ XorKeyProviderB.getKey()),(char)(0xaad33b53^ XorKeyProviderA.getKey()),(char)(0xb718d4af^ XorKeyProviderD.getKey())));
				changeVersion2(args);
			}else if (tmpId == StringDecoder.decodeWithTwoKeys("",(char)(0xaad33bf9^ XorKeyProviderA.getKey()),(char)(0xaad33b20^ XorKeyProviderA.getKey()))){
				KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeWithTwoKeys("",(char)(0xa0868874^ XorKeyProviderB.getKey()),(char)(0xaad33b2a^ XorKeyProviderA.getKey())) ,StringDecoder.decodeWithTwoKeys("",(char)(0xb718d4ec^ XorKeyProviderD.getKey()),(char)(0xa086883e^ XorKeyProviderB.getKey())));
				result = openDatabaseSync(args); 
			}
		}catch(Exception e)
		{
			// Exceptions are rethrown unchanged, so a LuaError from a handler's argument check
			// reaches the script engine as thrown.
			throw e; 
		}
		return result;
	}
	@Override
	public String getNameSpace() {
		// The name is rebuilt through StringDecoder on each call rather than stored in a field.
		return StringDecoder.decode("",(char)(0xa0868872^ XorKeyProviderB.getKey()),(char)(0x3fb23237^ XorKeyProviderC.getKey()),(char)(0xb718d4aa^ XorKeyProviderD.getKey()));
	}

	/**
	 * Method to retreive row items of the QuerySQL.
	 * @param args
	 * @return Array of rows retreived from SQL Query
	 */
	public Object[] getResultRows(Object[] args) {
		// Unlike the other handlers, invalid arguments here are only logged, and the caller gets
		// null instead of a LuaError.
		Object[] rowsRetrieved = null;
		// Three leading arguments must be present and neither Java null nor LuaNil. Extra
		// arguments beyond the third are still passed through in the whole array.
		if (args != null && args.length >= 3 && args[0] != null && args[0] != LuaNil.nil
				&& args[1] != null && args[1] != LuaNil.nil && args[2] != null && args[2] != LuaNil.nil) {
			// The static helper receives the whole argument array, so the meaning of each position
			// is set by KonyWebSQLDatabase, not here.
			rowsRetrieved = KonyWebSQLDatabase.getSQLResultSetRowItem(args);
			KonyApplication.getKonyLoggerInstance().log(
					1, StringDecoder.decode("",(char)(0x3fb2329f^ XorKeyProviderC.getKey()),(char)(0xa08688a3^ XorKeyProviderB.getKey()),(char)(0xa0868838^ XorKeyProviderB.getKey())) , StringDecoder.decodeWithTwoKeys("",(char)(0xb718d4c0^ XorKeyProviderD.getKey()),(char)(0x3fb232b6^ XorKeyProviderC.getKey())));
		} else {
			KonyApplication.getKonyLoggerInstance().log(
					1, StringDecoder.decode("",(char)(0xb718d4a4^ XorKeyProviderD.getKey()),(char)(0xa0868815^ XorKeyProviderB.getKey()),(char)(0xa086883c^ XorKeyProviderB.getKey())) , StringDecoder.decode("",(char)(0xaad33b40^ XorKeyProviderA.getKey()),(char)(0xb718d40d^ XorKeyProviderD.getKey()),(char)(0x3fb232b2^ XorKeyProviderC.getKey())));
		}
		return rowsRetrieved;
	}


	/**
	 * Method to open the database synchronously.
	 * @param args
	 * @return Database HashKey
	 */
	public Object[] openDatabaseSync(Object[] args) {
		// Remains null when opening fails with IKonySQLException, so the script receives no key
		// rather than an error.
		Object[] dbHashCode = null;

		if (args != null && args.length >= 3 && args[0] != null && args[0] != LuaNil.nil
				&& args[1] != null && args[1] != LuaNil.nil && args[2] != null && args[2] != LuaNil.nil) {
			try {
				// Passing true marks a newly created database as sync-mode and selects the sync
				// suffix when the key is derived.
				double hashCode = getDBHashCode(args, true);
				// The key is autoboxed to a Double inside a one-element array, which is the shape
				// execute hands back as the call's return values.
				dbHashCode = new Object[1];
				dbHashCode[0] = hashCode;					
				KonyApplication.getKonyLoggerInstance().log(
						1, StringDecoder.decodeWithTwoKeys("",(char)(0xb718d493^ XorKeyProviderD.getKey()),(char)(0xaad33b29^ XorKeyProviderA.getKey())) , StringDecoder.decode("",(char)(0xb718d41e^ XorKeyProviderD.getKey()),(char)(0x3fb232c6^ XorKeyProviderC.getKey()),(char)(0xa086883f^ XorKeyProviderB.getKey())));
			} catch (IKonySQLException e) {
				KonyApplication.getKonyLoggerInstance().log(
						2, StringDecoder.decodeWithTwoKeys("",(char)(0x3fb23289^ XorKeyProviderC.getKey()),(char)(0xa0868832^ XorKeyProviderB.getKey())) , Log.getStackTraceString(e));
				KonyApplication.getKonyLoggerInstance().log(
						1, StringDecoder.decodeWithTwoKeys("",(char)(0xa0868876^ XorKeyProviderB.getKey()),(char)(0xb718d4a8^ XorKeyProviderD.getKey())) , StringDecoder.decodeWithTwoKeys("",(char)(0x3fb23244^ XorKeyProviderC.getKey()),(char)(0x3fb232b2^ XorKeyProviderC.getKey())));
			}
		} else {
			KonyApplication.getKonyLoggerInstance().log(
					1, StringDecoder.decodeWithTwoKeys("",(char)(0x3fb2329b^ XorKeyProviderC.getKey()),(char)(0xa086883e^ XorKeyProviderB.getKey())) , StringDecoder.decodeWithTwoKeys("",(char)(0xb718d4f6^ XorKeyProviderD.getKey()),(char)(0xb718d4a3^ XorKeyProviderD.getKey())));
			// Code 201 is the value every argument-check failure in this class reports.
			throw new LuaError(StringDecoder.decodeWithTwoKeys("",(char)(0xaad33b8e^ XorKeyProviderA.getKey()),(char)(0xa086883c^ XorKeyProviderB.getKey())), 201);
		}
		return dbHashCode;
	}
	/**
	 * Method for changing the version of an opened database.
	 * @param args
	 */
	public void changeVersion2(Object[] args) {
		if (args != null && args.length >= 3 && args[0] != null && args[0] != LuaNil.nil
				&& args[1] != null && args[1] != LuaNil.nil && args[2] != null && args[2] != LuaNil.nil) {
			// args[0] must be a Double key returned by an open call. Any other type throws
			// ClassCastException, and an unknown key yields null, which fails on the next line.
			KonyWebSQLDatabase database = dbObjectMap.get((Double) args[0]);
			// Version-change details are read by the database object from the whole array, so only
			// the first three positions are checked here.
			database.changeVersion(args);  
			KonyApplication.getKonyLoggerInstance().log(
					1, StringDecoder.decode("",(char)(0xaad33be9^ XorKeyProviderA.getKey()),(char)(0xb718d499^ XorKeyProviderD.getKey()),(char)(0xb718d4ae^ XorKeyProviderD.getKey())) , StringDecoder.decodeWithTwoKeys("",(char)(0x3fb2328a^ XorKeyProviderC.getKey()),(char)(0xa086883b^ XorKeyProviderB.getKey())));
		} else {
			KonyApplication.getKonyLoggerInstance().log(
					1, StringDecoder.decode("",(char)(0xb718d4e5^ XorKeyProviderD.getKey()),(char)(0x3fb232da^ XorKeyProviderC.getKey()),(char)(0xa086883e^ XorKeyProviderB.getKey())) , StringDecoder.decodeWithTwoKeys("",(char)(0xa086885a^ XorKeyProviderB.getKey()),(char)(0xb718d4a9^ XorKeyProviderD.getKey())));
			throw new LuaError(StringDecoder.decodeWithTwoKeys("",(char)(0xb718d4e6^ XorKeyProviderD.getKey()),(char)(0xaad33b28^ XorKeyProviderA.getKey())), 201);
		}
	}
	/**
	 * Method to get the database HashKey, opening the database if it is not open yet.
	 * @param args
	 * @param isSync
	 * @return the database HashKey
	 */
	public double getDBHashCode(Object[] args, boolean isSync) {
		// Only slot 0 is filled. It holds the database name, which must be a String, or the cast
		// throws ClassCastException.
		String[] operationArgs = new String[6];
		operationArgs[0] = (String) args[0];	//name of db	
		// A fifth argument that is present and neither null nor LuaNil has its toString hash
		// appended to the name. For example, name "shop" with args[4] "x" gives "shop120", because
		// "x".hashCode() is 120. A negative hash appends its minus sign.
		if(args.length > 4){
			if (!(args[4] == LuaNil.nil || args[4] == null)) {
				operationArgs[0] += args[4].toString().hashCode();
			}
		}

		double retHashCode;
		// The suffix appended depends on isSync. The int String.hashCode of the combined text is
		// widened to a double. Different names whose combined strings hash alike yield the same
		// key and share one map entry.
		if (isSync) {
			retHashCode = (operationArgs[0] + StringDecoder.decode("",(char)(0xa08688f0^ XorKeyProviderB.getKey()),(char)(0x3fb232ee^ XorKeyProviderC.getKey()),(char)(0xa086883b^ XorKeyProviderB.getKey()))).hashCode();
		} else {
			retHashCode = (operationArgs[0] + StringDecoder.decode("",(char)(0xb718d4cf^ XorKeyProviderD.getKey()),(char)(0xaad33bdb^ XorKeyProviderA.getKey()),(char)(0xb718d4ad^ XorKeyProviderD.getKey()))).hashCode();
		}

		// A database object is created only on the first call for a key. Later calls return the
		// same key and reuse the stored object, keeping whatever openModeSync it was created with.
		if (dbObjectMap.get(retHashCode) == null) {
			// The constructor gets the full argument array, including the version and any optional
			// arguments, not just the name.
			KonyWebSQLDatabase konyDb = new KonyWebSQLDatabase(args);
			if (isSync == true) {
				konyDb.openModeSync = true;
			}
			dbObjectMap.put(retHashCode, konyDb);
		}
		return retHashCode;
	}

	/**
	 * Two leading arguments are required: the database key and the transaction data. The true flag
	 * passed to transaction is what separates this from startTransaction.
	 */
	public void beginTransactionSync(Object[] args) {
		if (args != null && args.length >= 2 && args[0] != null && args[0] != LuaNil.nil
				&& args[1] != null && args[1] != LuaNil.nil) {
			// As in changeVersion2, a non-Double key throws ClassCastException, and a key missing
			// from dbObjectMap leaves database null, so the next line throws NullPointerException.
			KonyWebSQLDatabase database = dbObjectMap.get((Double) args[0]);
			database.transaction(args, true);
			KonyApplication.getKonyLoggerInstance().log(
					1, StringDecoder.decode("",(char)(0xb718d4e3^ XorKeyProviderD.getKey()),(char)(0x3fb23299^ XorKeyProviderC.getKey()),(char)(0xa086883d^ XorKeyProviderB.getKey())) , StringDecoder.decode("",(char)(0xaad33bce^ XorKeyProviderA.getKey()),(char)(0xb718d426^ XorKeyProviderD.getKey()),(char)(0x3fb232b0^ XorKeyProviderC.getKey())));
		} else {
			KonyApplication.getKonyLoggerInstance().log(
					1, StringDecoder.decode("",(char)(0x3fb23268^ XorKeyProviderC.getKey()),(char)(0x3fb23223^ XorKeyProviderC.getKey()),(char)(0xaad33b2c^ XorKeyProviderA.getKey())) , StringDecoder.decodeWithTwoKeys("",(char)(0x3fb23275^ XorKeyProviderC.getKey()),(char)(0x3fb232b5^ XorKeyProviderC.getKey())));
			throw new LuaError(StringDecoder.decode("",(char)(0xb718d45d^ XorKeyProviderD.getKey()),(char)(0xaad33b0a^ XorKeyProviderA.getKey()),(char)(0x3fb232b6^ XorKeyProviderC.getKey())), 201);
		}
	}
	/**
	 * Method to execute the SQL commands in a transation.
	 * @param args
	 * @return SqlResultSet item.
	 */
	public Object[] executeTransactionSQL(Object[] args) { 
		// Only two leading arguments are checked. The SQL text and any parameters in later
		// positions are left for the transaction object to read.
		if (args != null && args.length >= 2 && args[0] != null && args[0] != LuaNil.nil
				&& args[1] != null && args[1] != LuaNil.nil) {
			Object[] sqlResultSet  = null;
			// The lookup goes through the transaction map, not dbObjectMap, so args[0] must be a
			// transaction key. The instanceof check also covers the absent case, where get returns
			// null.
			Object txnObj = KonyWebSQLDatabase.txnObjectMap.get(args[0]);
			// When no transaction matches, nothing runs, nothing is logged, and the caller gets
			// null.
			if (txnObj instanceof KonyWebSQLDatabase.Transaction) {
				KonyWebSQLDatabase.Transaction txn = (KonyWebSQLDatabase.Transaction) txnObj;
				// A sync transaction runs the statement now and returns its result set in a
				// one-element array. An async one only queues the statement, and this method
				// returns null.
				if(txn.isSyncMode()) {
					sqlResultSet = new Object[1];
					sqlResultSet[0]  = txn.executeSQL(args);
					KonyApplication.getKonyLoggerInstance().log(1, 
							StringDecoder.decode("",(char)(0xaad33ba6^ XorKeyProviderA.getKey()),(char)(0x3fb23289^ XorKeyProviderC.getKey()),(char)(0xa086883c^ XorKeyProviderB.getKey())), StringDecoder.decodeWithTwoKeys("",(char)(0xb718d466^ XorKeyProviderD.getKey()),(char)(0xaad33b2a^ XorKeyProviderA.getKey())));
				} else {
					txn.queueExecuteSQL(args);
					KonyApplication.getKonyLoggerInstance().log(1, 
							StringDecoder.decode("",(char)(0xb718d4d7^ XorKeyProviderD.getKey()),(char)(0xb718d46d^ XorKeyProviderD.getKey()),(char)(0x3fb232b1^ XorKeyProviderC.getKey())), StringDecoder.decode("",(char)(0xb718d4e1^ XorKeyProviderD.getKey()),(char)(0xb718d4e2^ XorKeyProviderD.getKey()),(char)(0xaad33b2a^ XorKeyProviderA.getKey())));
				}
			}
			return sqlResultSet;
		} else {
			KonyApplication.getKonyLoggerInstance().log(
					1, StringDecoder.decodeWithTwoKeys("",(char)(0xaad33bf3^ XorKeyProviderA.getKey()),(char)(0xaad33b2b^ XorKeyProviderA.getKey())) , StringDecoder.decode("",(char)(0xa086889c^ XorKeyProviderB.getKey()),(char)(0xb718d47f^ XorKeyProviderD.getKey()),(char)(0xaad33b2c^ XorKeyProviderA.getKey())));
			throw new LuaError(StringDecoder.decodeWithTwoKeys("",(char)(0xaad33b63^ XorKeyProviderA.getKey()),(char)(0xaad33b2a^ XorKeyProviderA.getKey())), 201);
		}
	}
	/**
	 * Method to open the database ASYNCHRONOUSLY. 
	 * @param args
	 * @return HashKey of the database opened.
	 */
	public Object[] openDatabase(Object[] args) {
		// Same flow as openDatabaseSync, but with isSync false. A failed open is logged and
		// answered with null rather than a LuaError.
		Object[] dbHashCode = null;
		if (args != null && args.length >= 3 && args[0] != null && args[0] != LuaNil.nil
				&& args[1] != null && args[1] != LuaNil.nil && args[2] != null && args[2] != LuaNil.nil) {
			try {
				// False selects the async suffix, so the key differs from the sync key for the
				// same name whenever the two suffixes differ, and the new database keeps the
				// default openModeSync.
				double hashCode = getDBHashCode(args, false);
				dbHashCode = new Object[1];
				dbHashCode[0] = hashCode;					
				KonyApplication.getKonyLoggerInstance().log(
						1, StringDecoder.decodeWithTwoKeys("",(char)(0xaad33b88^ XorKeyProviderA.getKey()),(char)(0x3fb232b1^ XorKeyProviderC.getKey())) , StringDecoder.decodeWithTwoKeys("",(char)(0xaad33b03^ XorKeyProviderA.getKey()),(char)(0xb718d4af^ XorKeyProviderD.getKey())));

			} catch (IKonySQLException e) {
				KonyApplication.getKonyLoggerInstance().log(
						1, StringDecoder.decodeWithTwoKeys("",(char)(0x3fb23298^ XorKeyProviderC.getKey()),(char)(0xb718d4ae^ XorKeyProviderD.getKey())) , StringDecoder.decodeWithTwoKeys("",(char)(0x3fb232f6^ XorKeyProviderC.getKey()),(char)(0x3fb232b3^ XorKeyProviderC.getKey())));
				KonyApplication.getKonyLoggerInstance().log(
						2, StringDecoder.decodeWithTwoKeys("",(char)(0xaad33b51^ XorKeyProviderA.getKey()),(char)(0xaad33b21^ XorKeyProviderA.getKey())) , Log.getStackTraceString(e));
			}
		} else {
			KonyApplication.getKonyLoggerInstance().log(
					1, StringDecoder.decode("",(char)(0x3fb23205^ XorKeyProviderC.getKey()),(char)(0xaad33bb8^ XorKeyProviderA.getKey()),(char)(0x3fb232b1^ XorKeyProviderC.getKey())) , StringDecoder.decode("",(char)(0x3fb2327f^ XorKeyProviderC.getKey()),(char)(0xa08688ba^ XorKeyProviderB.getKey()),(char)(0xa0868839^ XorKeyProviderB.getKey())));
			throw new LuaError(StringDecoder.decodeWithTwoKeys("",(char)(0xaad33b0d^ XorKeyProviderA.getKey()),(char)(0x3fb232b2^ XorKeyProviderC.getKey())), 201);
		}
		return dbHashCode;
	}
	/**
	 * Method to start the transaction
	 * @param args
	 */
	public void startTransaction(Object[] args) {
		// Requires the database key and a second argument, like beginTransactionSync, but passes
		// false so the database sets up a non-sync transaction.
		if (args != null && args.length >= 2 && args[0] != null && args[0] != LuaNil.nil
				&& args[1] != null && args[1] != LuaNil.nil) {
			// An unknown or reset key yields a null database, and the call on the next line then
			// throws NullPointerException, which is not reported as code 201.
			KonyWebSQLDatabase database = dbObjectMap.get((Double) args[0]);
			database.transaction(args, false); 
			KonyApplication.getKonyLoggerInstance().log(
					1, StringDecoder.decode("",(char)(0x3fb232d6^ XorKeyProviderC.getKey()),(char)(0xaad33bfc^ XorKeyProviderA.getKey()),(char)(0xb718d4aa^ XorKeyProviderD.getKey())) ,StringDecoder.decodeWithTwoKeys("",(char)(0x3fb23286^ XorKeyProviderC.getKey()),(char)(0xb718d4a2^ XorKeyProviderD.getKey())));
		} else {
			KonyApplication.getKonyLoggerInstance().log(
					1, StringDecoder.decode("",(char)(0xa086885c^ XorKeyProviderB.getKey()),(char)(0x3fb2329e^ XorKeyProviderC.getKey()),(char)(0x3fb232b1^ XorKeyProviderC.getKey())) , StringDecoder.decode("",(char)(0xb718d442^ XorKeyProviderD.getKey()),(char)(0xa08688a8^ XorKeyProviderB.getKey()),(char)(0xb718d4ae^ XorKeyProviderD.getKey())));
			throw new LuaError(StringDecoder.decodeWithTwoKeys("",(char)(0xa08688f9^ XorKeyProviderB.getKey()),(char)(0x3fb232b5^ XorKeyProviderC.getKey())), 201);
		}
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler treats any checked
		// throwable as unchecked. The cast is erased and does nothing at run time, and the
		// declared return type lets callers write throw in front of the call.
		throw (T) thrown;
	}
}
