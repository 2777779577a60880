/*
 * Exposes a fixed table of database functions to Lua scripts: execute takes a method index and a
 * Lua argument array, logs the call, and dispatches by position in methods to one of seven
 * handlers. Opening a database builds a double handle from the database name, an optional fifth
 * argument and the open mode. It creates a database wrapper for that handle on first use and
 * returns the handle to Lua. Later transaction and version calls look the wrapper up in the shared
 * databases table by that handle. SQL statements instead go through a static transaction map keyed
 * by their first argument, and each is either run at once or queued, depending on the
 * transaction's mode. Every handler first checks its leading arguments for null or Lua nil, and
 * all but fetchResultRows throw a Lua error with code 201 when one is missing.
 */
package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.api.db.KonyWebSQLDatabase;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

import stringcodec.XorKeyA;
import stringcodec.XorKeyB;
import stringcodec.XorKeyC;
import stringcodec.XorKeyD;
import stringcodec.StringDecoder;

public class WebSQLDatabaseLib implements Library {
    private static final String nameSpaceLabel;
    /**
     * Lua-visible function names. Their order must match the case numbers in execute, because the
     * index Lua passes selects both the logged name and the handler.
     */
    public static final String[] methods;

    /**
     * Open database wrappers, keyed by the handle getDBHashCode returns. Entries are added only
     * there and removed only by reset, so a handle stays usable until reset runs. A Double key
     * coming from Lua must equal the stored value exactly to be found.
     */
    public Hashtable<Double, KonyWebSQLDatabase> databases = new Hashtable<Double, KonyWebSQLDatabase>();

    static {
        // A missing class is ignored here
        try {
            Class.forName("");
        } catch (Exception e) {
        }
        nameSpaceLabel = StringDecoder.buildTwo("",
                (char)(XorKeyB.key() ^ 0x93abfbbc),
                (char)(XorKeyC.key() ^ 0x87572d39));
        // Seven entries, one per switch case in execute. Adding a function means appending a name
        // here and a matching case there at the same index.
        methods = new String[]{
            StringDecoder.buildTwo("",
                    (char)(XorKeyB.key() ^ 0x93abfbe4),
                    (char)(XorKeyD.key() ^ 0x194089b3)),
            StringDecoder.buildThree("",
                    (char)(XorKeyC.key() ^ 0x87572d5d),
                    (char)(XorKeyB.key() ^ 0x93abfb84),
                    (char)(XorKeyA.key() ^ 0x3d32bc72)),
            StringDecoder.buildTwo("",
                    (char)(XorKeyB.key() ^ 0x93abfbfb),
                    (char)(XorKeyC.key() ^ 0x87572d3d)),
            StringDecoder.buildThree("",
                    (char)(XorKeyC.key() ^ 0x87572d3c),
                    (char)(XorKeyC.key() ^ 0x87572d38),
                    (char)(XorKeyB.key() ^ 0x93abfb19)),
            StringDecoder.buildThree("",
                    (char)(XorKeyB.key() ^ 0x93abfb36),
                    (char)(XorKeyD.key() ^ 0x194089fe),
                    (char)(XorKeyC.key() ^ 0x87572d3e)),
            StringDecoder.buildTwo("",
                    (char)(XorKeyD.key() ^ 0x19408905),
                    (char)(XorKeyD.key() ^ 0x194089b3)),
            StringDecoder.buildTwo("",
                    (char)(XorKeyB.key() ^ 0x93abfb60),
                    (char)(XorKeyD.key() ^ 0x194089bf))};
    }

    public static int zero() {
        return 0;
    }

    public static int two() {
        return 2;
    }

    public static int ninetySeven() {
        return 97;
    }

    public static int one() {
        return 1;
    }

    /**
     * Called from Lua for the functions under this namespace.
     */
    @Override
    public Object[] execute(int methodIndex, Object[] parameters) {

        Object[] ret = null;

        // The name is read from methods before dispatch, so an index outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException here and never reaches the switch.
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildTwo("", (char) (XorKeyD.key() ^ 0x19408939), (char) (XorKeyD.key() ^ 0x194089b1)), new StringBuilder().append(StringDecoder.buildTwo("", (char) (XorKeyD.key() ^ 0x194089bc), (char) (XorKeyA.key() ^ 0x3d32bc71))).append(methods[methodIndex]).toString());

        // Cases 1, 2 and 3 return nothing to Lua, so ret stays null for them. The other cases pass
        // through their handler's array, which can also be null.
        switch(methodIndex) {
            case 0:
                ret = openDatabase(parameters);
                break;
            case 1:
                executeTransaction(parameters);
                break;
            case 2:
                executeSyncTransaction(parameters);
                break;
            case 3:
                changeVersion(parameters);
                break;
            case 4:
                ret = executeTransactionSql(parameters);
                break;
            case 5:
                ret = fetchResultRows(parameters);
                break;
            case 6:
                ret = openDatabaseSync(parameters);
                break;
        }


        return ret;
    }


    /**
     * Returns a hash code which can be used to uniquely identify the database
     * @return a double which can be used to uniquely identify the database
     */
   public double getDBHashCode(Object[]params,boolean syncMode)
     {
         // params[0] must be a String holding the database name; any other type throws
         // ClassCastException here.
         String dbStr = (String)params[0];
         // A fifth argument that is present and not nil is folded in by appending its string's
         // hashCode. For example, a fifth argument whose toString hashes to 42 turns the name app
         // into app42, so one name opened with different fifth arguments gets different handles.
         if(params.length > 4 && (params[4] != LuaNil.nil && params[4] != null))
         {
             dbStr = dbStr + params[4].toString().hashCode();
         }
        //sync mode is taken so that we can differentiate b/w open and openSync for same database being used
        if(syncMode){
           dbStr += StringDecoder.buildThree("", (char)(XorKeyA.key() ^ 0x3d32bc0b), (char)(XorKeyA.key() ^ 0x3d32bc82), (char)(XorKeyC.key() ^ 0x87572d39));
         }
        else{
           dbStr += StringDecoder.buildThree("", (char)(XorKeyA.key() ^ 0x3d32bc61), (char)(XorKeyD.key() ^ 0x194089e2),(char)(XorKeyC.key() ^ 0x87572d3e));
         }
         // The handle is the int from String.hashCode widened to a double, so it is held exactly
         // and survives a round trip through a Lua number. Two different key strings whose hashes
         // collide share one wrapper.
         double hashCode = dbStr.hashCode();

         // Only the first open for a key creates a wrapper. Repeated opens return the same handle
         // and reuse the existing object without reading the later arguments again. If the
         // constructor throws, put never runs, so nothing is stored and the exception reaches the
         // opening handler.
         if(databases.get(hashCode) == null) {
             KonyWebSQLDatabase temp = new KonyWebSQLDatabase(params);
             if(syncMode){
               // The sync flag is set only on a newly created wrapper. Because the mode suffix
               // already keeps sync and async opens of one name in separate entries, an existing
               // wrapper never needs its mode changed.
               temp.openModeSync = true;
             }
             databases.put(hashCode, temp);
         }

         return hashCode;

     }

    @Override
    public String[] getMethods() {
        // Returns the shared array itself, so a caller that writes into it changes the names seen
        // by every other caller.
        return methods;
    }

    @Override
    public String getNameSpace() {
        // Builds the namespace string anew on each call instead of caching it.
        return StringDecoder.buildThree("", (char)(XorKeyD.key() ^ 0x1940897d),(char)(XorKeyC.key() ^ 0x87572d91), (char)(XorKeyD.key() ^ 0x194089b3));
    }

    public void reset() {
        // Drops every wrapper, so any handle issued before this call no longer resolves in the
        // table.
        databases.clear();
    }
    
    public void executeTransaction(Object[] parameters) {
    	// Needs a database handle at index 0 and a non-nil second argument at index 1. The whole
    	// array, including any further arguments, is passed to the wrapper.
    	if (parameters == null || parameters.length < 2 || parameters[0] == null || parameters[0] == LuaNil.nil 
    			|| parameters[1] == null || parameters[1] == LuaNil.nil) {
    		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildThree("", (char)(XorKeyC.key() ^ 0x87572d30),(char)(XorKeyD.key() ^ 0x194089a0), (char)(XorKeyB.key() ^ 0x93abfb18)),
    				new StringBuilder().append(StringDecoder.buildThree("", (char)(XorKeyD.key() ^ 0x19408977),(char)(XorKeyD.key() ^ 0x1940896b), (char)(XorKeyB.key() ^ 0x93abfb1c))).toString());
			throw new LuaError(StringDecoder.buildThree("",(char)(XorKeyA.key() ^ 0x3d32bc89),(char)(XorKeyC.key() ^ 0x87572d3d),(char)(XorKeyA.key() ^ 0x3d32bc77)), 201);
		}
    	// parameters[0] must be a Double, and it must be a handle returned by openDatabase or
    	// openDatabaseSync since the last reset. Otherwise the lookup gives null and the call on
    	// the next line fails.
    	KonyWebSQLDatabase db = databases.get((Double)parameters[0]); //Database handle
    	// false selects the asynchronous transaction path; executeSyncTransaction passes true for
    	// the same wrapper method.
    	db.transaction(parameters,false);
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildTwo("", (char)(XorKeyA.key() ^ 0x3d32bc00),(char)(XorKeyA.key() ^ 0x3d32bc70)), StringDecoder.buildTwo("", (char)(XorKeyC.key() ^ 0x87572def),(char)(XorKeyB.key() ^ 0x93abfb1a)));
    }

    public Object[] fetchResultRows(Object[] parameters) {
    	// Requires three non-nil arguments. Unlike the other handlers, it reports a bad call by
    	// returning null to Lua instead of throwing.
    	if (parameters == null || parameters.length < 3 || parameters[0] == null || parameters[0] == LuaNil.nil 
    			|| parameters[1] == null || parameters[1] == LuaNil.nil || parameters[2] == null || parameters[2] == LuaNil.nil ) {
    		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildTwo("", (char)(XorKeyD.key() ^ 0x19408945),(char)(XorKeyD.key() ^ 0x194089b0)),
    				new StringBuilder().append(StringDecoder.buildThree("", (char)(XorKeyA.key() ^ 0x3d32bc6f),(char)(XorKeyA.key() ^ 0x3d32bcc4), (char)(XorKeyA.key() ^ 0x3d32bc75))).toString());
			return null;
		}
    	// The static row-item lookup replaces the argument array with its own result, and that
    	// result is returned to Lua unchanged.
    	parameters = com.solvavo.api.db.KonyWebSQLDatabase.getSQLResultSetRowItem(parameters);
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildTwo("", (char)(XorKeyC.key() ^ 0x87572d4d),(char)(XorKeyC.key() ^ 0x87572d3a)),
                new StringBuilder().append(StringDecoder.buildThree("", (char)(XorKeyD.key() ^ 0x1940894e),(char)(XorKeyB.key() ^ 0x93abfbc2),(char)(XorKeyB.key() ^ 0x93abfb1a))).toString());
        return parameters;
    }

    /**
     * Opens the database in sync mode and returns its handle.
     */
    public Object[] openDatabaseSync(Object[] parameters){
    	if (parameters == null || parameters.length < 3 || parameters[0] == null || parameters[0] == LuaNil.nil
    			 || parameters[1] == null || parameters[1] == LuaNil.nil || parameters[2] == null || parameters[2] == LuaNil.nil) {
    		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildTwo("", (char)(XorKeyC.key() ^ 0x87572da8),(char)(XorKeyB.key() ^ 0x93abfb1b)),
    				new StringBuilder().append(StringDecoder.buildTwo("", (char)(XorKeyA.key() ^ 0x3d32bca6),(char)(XorKeyB.key() ^ 0x93abfb1c))).toString());
			 throw new LuaError(StringDecoder.buildThree("", (char)(XorKeyA.key() ^ 0x3d32bce1),(char)(XorKeyA.key() ^ 0x3d32bc85),(char)(XorKeyB.key() ^ 0x93abfb1a)), 201);
		}
        try {
            // true adds the sync suffix and marks a newly created wrapper for synchronous use.
            // This handle therefore differs from the one openDatabase returns for the same name
            // and fifth argument.
            double _dbIndex =  getDBHashCode(parameters,true);
            // The incoming array is replaced by a one-element array holding only the handle, which
            // is all Lua receives on success.
            parameters = new Object[1] ;
            parameters[0] = _dbIndex;
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildThree("", (char)(XorKeyD.key() ^ 0x1940893b),(char)(XorKeyD.key() ^ 0x1940896e),(char)(XorKeyD.key() ^ 0x194089b2)),
                    new StringBuilder().append(StringDecoder.buildTwo("", (char)(XorKeyC.key() ^ 0x87572d15),(char)(XorKeyD.key() ^ 0x194089b3))).toString());
            return parameters;
        } catch (IKonySQLException e) {
            // Logs the stack trace at level 2, then returns null to Lua and leaves the databases
            // table unchanged.
            KonyApplication.getKonyLoggerInstance().log(2,StringDecoder.buildThree("", (char)(XorKeyA.key() ^ 0x3d32bc32),(char)(XorKeyC.key() ^ 0x87572d62),(char)(XorKeyC.key() ^ 0x87572d3b)),
                    android.util.Log.getStackTraceString(e));
            KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.buildThree("", (char)(XorKeyC.key() ^ 0x87572dde),(char)(XorKeyA.key() ^ 0x3d32bcca),(char)(XorKeyD.key() ^ 0x194089b0)),
            		new StringBuilder().append(StringDecoder.buildTwo("", (char)(XorKeyD.key() ^ 0x1940891f),(char)(XorKeyD.key() ^ 0x194089b1))).toString());
            return null;
        }
    }

    /**
     * Changes the database version
     */
    public void changeVersion(Object[]parameters){
    	// Needs a handle and two more non-nil arguments, and the whole array goes to the wrapper's
    	// changeVersion.
    	if (parameters == null || parameters.length < 3 || parameters[0] == null || parameters[0] == LuaNil.nil 
    			|| parameters[1] == null || parameters[1] == LuaNil.nil || parameters[2] == null || parameters[2] == LuaNil.nil ) {
    		KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildThree("", (char)(XorKeyC.key() ^ 0x87572dd5),(char)(XorKeyC.key() ^ 0x87572d98), (char)(XorKeyB.key() ^ 0x93abfb1e)),
    				new StringBuilder().append(StringDecoder.buildThree("", (char)(XorKeyD.key() ^ 0x19408927),(char)(XorKeyD.key() ^ 0x19408951), (char)(XorKeyD.key() ^ 0x194089b6))).toString());
			throw new LuaError(StringDecoder.buildThree("",(char)(XorKeyC.key() ^ 0x87572d03),(char)(XorKeyD.key() ^ 0x1940898a),(char)(XorKeyB.key() ^ 0x93abfb1e)), 201);
		}
    	// Same handle rules as executeTransaction: it must be a Double issued by an open call
    	// since the last reset.
    	KonyWebSQLDatabase db = databases.get((Double)parameters[0]); //Database handle
    	db.changeVersion(parameters);
    	KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildThree("", (char)(XorKeyC.key() ^ 0x87572dd2),(char)(XorKeyB.key() ^ 0x93abfbf9),(char)(XorKeyB.key() ^ 0x93abfb18)),
    			new StringBuilder().append(StringDecoder.buildThree("", (char)(XorKeyD.key() ^ 0x194089c8),(char)(XorKeyA.key() ^ 0x3d32bc74), (char)(XorKeyD.key() ^ 0x194089b0))).toString());
    }


    public void executeSyncTransaction(Object[] parameters) {
        if (parameters == null || parameters.length < 2 || parameters[0] == null || parameters[0] == LuaNil.nil
                || parameters[1] == null || parameters[1] == LuaNil.nil) {
        	KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildTwo("", (char)(XorKeyC.key() ^ 0x87572de0),(char)(XorKeyC.key() ^ 0x87572d39)),
        			new StringBuilder().append(StringDecoder.buildThree("", (char)(XorKeyA.key() ^ 0x3d32bcef),(char)(XorKeyA.key() ^ 0x3d32bc2e), (char)(XorKeyC.key() ^ 0x87572d3c))).toString());
			 throw new LuaError(StringDecoder.buildThree("", (char)(XorKeyB.key() ^ 0x93abfb01),(char)(XorKeyD.key() ^ 0x1940891c),(char)(XorKeyD.key() ^ 0x194089b0)), 201);
        }
        else {

            // Unlike executeTransaction, this lookup runs only in the else branch, but it follows
            // the same Double handle rules.
            KonyWebSQLDatabase db = databases.get((Double) parameters[0]); //Database handle
            // true selects the synchronous transaction path on the wrapper.
            db.transaction(parameters, true);
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildTwo("", (char)(XorKeyA.key() ^ 0x3d32bc83),(char)(XorKeyB.key() ^ 0x93abfb17)),
               StringDecoder.buildThree("", (char)(XorKeyB.key() ^ 0x93abfb21),(char)(XorKeyA.key() ^ 0x3d32bca8),(char)(XorKeyC.key() ^ 0x87572d3b)));

        }
    }


    public Object[] executeTransactionSql(Object[] parameters){
    	// Here parameters[0] is a transaction key, not a database handle. It is looked up in the
    	// wrapper class's static transaction map, not in databases.
    	if (parameters == null || parameters.length < 2 || parameters[0] == null || parameters[0] == LuaNil.nil
                || parameters[1] == null || parameters[1] == LuaNil.nil) {
        	KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildTwo("", (char)(XorKeyD.key() ^ 0x1940899a),(char)(XorKeyC.key() ^ 0x87572d3f)),
        			new StringBuilder().append(StringDecoder.buildThree("", (char)(XorKeyA.key() ^ 0x3d32bc1b),(char)(XorKeyB.key() ^ 0x93abfb27), (char)(XorKeyC.key() ^ 0x87572d3f))).toString());
			throw new LuaError(StringDecoder.buildTwo("", (char)(XorKeyC.key() ^ 0x87572d38),(char)(XorKeyA.key() ^ 0x3d32bc73)), 201);
        }
        Object storedObjectMap = com.solvavo.api.db.KonyWebSQLDatabase.txnObjectMap.get(parameters[0]);
        // Any value that is not a Transaction, including a missing key, skips both branches and
        // returns null without running the statement.
        if(storedObjectMap instanceof KonyWebSQLDatabase.Transaction ){
        	KonyWebSQLDatabase.Transaction _tx = (KonyWebSQLDatabase.Transaction) storedObjectMap;
        	// A sync transaction runs the SQL now and returns its result wrapped in a one-element
        	// array. An async transaction only queues the statement, and Lua then receives null.
        	if(_tx.isSyncMode()){
        		storedObjectMap = _tx.executeSQL(parameters);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildTwo("", (char)(XorKeyB.key() ^ 0x93abfbd4),(char)(XorKeyB.key() ^ 0x93abfb18)),
                		new StringBuilder().append(StringDecoder.buildThree("", (char)(XorKeyD.key() ^ 0x194089be),(char)(XorKeyC.key() ^ 0x87572da0), (char)(XorKeyC.key() ^ 0x87572d3e))).toString());
                parameters = new Object[1];
                parameters[0] = storedObjectMap;
                return parameters;
        	}else{
        		_tx.queueExecuteSQL(parameters);
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildTwo("", (char)(XorKeyD.key() ^ 0x19408994),(char)(XorKeyD.key() ^ 0x194089b4)),
                 StringDecoder.buildTwo("", (char)(XorKeyB.key() ^ 0x93abfbe7),(char)(XorKeyA.key() ^ 0x3d32bc76)));

        	}
        	
        }
		
		return null;
    }


    /**
     * Opens the database and returns its handle.
     */
    public Object[] openDatabase(Object[] parameters){

        // Needs the name at index 0 and two more non-nil arguments. An optional fifth argument,
        // read in getDBHashCode, further separates handles.
        if (parameters == null || parameters.length < 3 || parameters[0] == null || parameters[0] == LuaNil.nil 
        		|| parameters[1] == null || parameters[1] == LuaNil.nil || parameters[2] == null || parameters[2] == LuaNil.nil) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildThree("", (char)(XorKeyD.key() ^ 0x19408959),(char)(XorKeyC.key() ^ 0x87572d79), (char)(XorKeyC.key() ^ 0x87572d3a)),
            		new StringBuilder().append(StringDecoder.buildThree("", (char)(XorKeyA.key() ^ 0x3d32bc9c),(char)(XorKeyD.key() ^ 0x194089cb), (char)(XorKeyD.key() ^ 0x194089b0))).toString());
			throw new LuaError(StringDecoder.buildThree("", (char)(XorKeyD.key() ^ 0x194089bf),(char)(XorKeyD.key() ^ 0x194089f0), (char)(XorKeyB.key() ^ 0x93abfb1d)), 201);
		}

        try {
            // false keys the handle on the async suffix, so repeated openDatabase calls with the
            // same name and fifth argument return the same handle and wrapper.
            double _dbIndex =  getDBHashCode(parameters,false);
            parameters = new Object[1] ;
            parameters[0] = _dbIndex;
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.buildThree("", (char)(XorKeyC.key() ^ 0x87572dbd),(char)(XorKeyA.key() ^ 0x3d32bcd1),(char)(XorKeyA.key() ^ 0x3d32bc74)),
            		new StringBuilder().append(StringDecoder.buildTwo("", (char)(XorKeyC.key() ^ 0x87572df8),(char)(XorKeyD.key() ^ 0x194089b5))).toString());
            return parameters;
        } catch (IKonySQLException e) {
            // On a wrapper failure it logs a summary, then the stack trace at level 2, and returns
            // null to Lua. Nothing is added to databases, so a later retry creates a wrapper
            // again.
            KonyApplication.getKonyLoggerInstance().log(1,StringDecoder.buildThree("", (char)(XorKeyC.key() ^ 0x87572d67),(char)(XorKeyB.key() ^ 0x93abfb39),(char)(XorKeyD.key() ^ 0x194089b0)),
            		new StringBuilder().append(StringDecoder.buildTwo("", (char)(XorKeyD.key() ^ 0x19408957),(char)(XorKeyB.key() ^ 0x93abfb16))).toString());
            KonyApplication.getKonyLoggerInstance().log(2,StringDecoder.buildTwo("", (char)(XorKeyC.key() ^ 0x87572d2b),(char)(XorKeyA.key() ^ 0x3d32bc72)),
                    android.util.Log.getStackTraceString(e));
            return null;
        }



    }


}
