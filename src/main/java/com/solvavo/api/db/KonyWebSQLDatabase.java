/*
 * Backs a WebSQL-style database API for a script VM on Android, running scripted transactions
 * against an IKonySQLDatabase connection. Constructing a KonyWebSQLDatabase opens or creates the
 * database file and closes it again. transaction() wraps the script's function and callbacks in a
 * Transaction, registers it in txnObjectMap under its hash code, and queues it on a background
 * TransactionDispatcher thread that runs transactions one at a time in arrival order.
 * Transaction.execute runs the script function, then drains the statements the script queued; each
 * goes through the outer executeSQL, which branches on the statement's leading text and fills a
 * ResultHolder. The openModeSync flag decides whether VM callbacks are posted to the creating
 * thread's handler and awaited, or whether the whole transaction is posted there and callbacks run
 * directly.
 */
package com.solvavo.api.db;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.api.ui.SyncRunnable;
import com.solvavo.js.api.JSTable;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.KonyThreadHandler;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/** HTML5 WebSQL DB API implementation. */
public class KonyWebSQLDatabase implements Serializable {

    /**
     * Name given as args[0] to the constructor; it is appended to dbpath each time the file is
     * opened.
     */
    private String databaseName = null;
    /**
     * Connection object, created on first use and reused by every later openDatabase call on this
     * instance; finalize closes it.
     */
    IKonySQLDatabase database = null;
    /**
     * Read by Transaction.isSyncMode and by executeSQL. When true, results are returned directly
     * and rows are always materialized; when false, callbacks are posted to a handler.
     */
    public boolean openModeSync = false;
    /**
     * Set only when the constructor gets a non-nil args[4]; a non-null value makes
     * newDatabaseInstance try the reflectively loaded implementation.
     */
    private String dbPassword = null;

    /**
     * Log tag shared by every log call in the class and its inner classes.
     */
    private static String TAG = StringDecoder.decodeWithTwoKeys("",
            (char) (XorKeyProviderA.key() ^ 0xaad33b14),
            (char) (XorKeyProviderB.key() ^ 0xa086883d));

    static {
        try {
            Class.forName("");
        } catch (NoClassDefFoundError ne) {
        } catch (ClassNotFoundException ce) {
        }
    }

    /**
     * Maps each live transaction's hash code, boxed as a Double, to the transaction, so the script
     * side can name a transaction by the numeric id it receives in callbacks. The map also serves
     * as the lock between transaction() and the dispatcher loop.
     */
    public static Hashtable<Double, Transaction> txnObjectMap = new Hashtable<Double, Transaction>();
    /**
     * Database directory, shared by all instances and fetched from KonyFileSystem the first time
     * any instance needs it.
     */
    public static String dbpath = null;
    /**
     * Column name to mapped type name for the table of the most recent typed select. It is static,
     * so every instance and thread shares it, and loadColumnTypes clears it before each reload.
     */
    private static LinkedHashMap<String, String> columnTypes = new LinkedHashMap<String, String>();

    /**
     * A WebSQL transaction. Statements queued through queueExecuteSQL are run
     * in order when the transaction executes.
     */
    public class Transaction implements Serializable {

        /**
         * Reached when a statement error's handling decides to stop the transaction: no further
         * statements run, and execute reports the error callback instead of success.
         */
        private static final byte STATE_IDLE = 0;
        /**
         * Initial state; statements keep running while the state stays here.
         */
        private static final byte STATE_PENDING = 1;
        KonyWebSQLDatabase owner = null;
        /**
         * Script function run first by execute, receiving the transaction id.
         */
        Object txnFunction = null;
        Object errorCallback = null;
        Object successCallback = null;
        /**
         * When true, execute neither begins nor ends a database transaction, and the flag is also
         * forwarded as the open-mode argument to openDatabase.
         */
        boolean nonTransactional = false;
        IKonySQLDatabase connection = null;
        /**
         * Message of the last statement error passed to invokeCallback; execute puts it in the
         * error table when the state has become idle.
         */
        String lastMessage = null;
        /**
         * Handler of the thread that constructed the transaction. Non-sync VM calls are posted
         * here, and the dispatcher posts whole sync-mode transactions here.
         */
        public KonyThreadHandler handler = null;
        /**
         * Compiled statements keyed by exact SQL text, so a statement repeated within one
         * transaction is compiled once. It is nulled when the transaction finishes.
         */
        Hashtable<String, IKonySQLStatement> statementCache = null;
        /**
         * Statement argument arrays queued by the script while the transaction function or
         * statement callbacks run; drained in FIFO order by execute.
         */
        Queue<Object[]> pendingQueue = null;
        byte state = STATE_PENDING;
        /**
         * Once true, queueExecuteSQL and executeSQL throw. That ordering guarantees that the
         * nulled statementCache is never used.
         */
        boolean done = false;

        static {
            try {
                Class.forName("");
            } catch (NoClassDefFoundError ne) {
            } catch (ClassNotFoundException ce) {
            }
        }

        /**
         * Nothing is opened here; the connection is obtained in execute on whichever thread runs
         * it.
         */
        public Transaction(KonyWebSQLDatabase owner, Object function, Object errorcallback,
                Object successcallback, boolean nontxn) {
            this.owner = owner;
            this.txnFunction = function;
            this.errorCallback = errorcallback;
            this.successCallback = successcallback;
            this.nonTransactional = nontxn;
            statementCache = new Hashtable<String, IKonySQLStatement>();
            pendingQueue = new LinkedList<Object[]>();
            // Captured at construction, so it is the thread that called transaction(), not the
            // dispatcher thread.
            handler = KonyMain.getCurrentThreadHandler();
        }

        /** Execute the transaction function and the pending SQL statements. */
        public void execute() {
            // set while a success or error callback is running
            boolean inCallback = false;
            // The outer try exists only so the finally block always ends the transaction, closes
            // the connection and unregisters this object, whatever the inner handlers rethrow.
            try {
                try {
                    // Opening happens here rather than at construction so the connection lives
                    // only for the duration of one execute call.
                    connection = owner.openDatabase(nonTransactional);
                    if (!nonTransactional) {
                        connection.beginTransaction();
                    }
                    // The id passed is this object's hash code as a Double, the same key
                    // transaction() used in txnObjectMap. That lets the script look up this object
                    // and queue statements on it.
                    executeVMFun((Function) txnFunction, new Object[] {
                        new Double(this.hashCode())
                    });
                    // A statement's success callback may queue more statements while this loop
                    // runs, because done is still false; they are drained in the same pass. An
                    // error that makes the state idle in non-sync mode sets the queue to null,
                    // which ends the loop early.
                    while (pendingQueue != null && pendingQueue.isEmpty() == false) {
                        Object[] args = pendingQueue.remove();
                        executeSQL(args);
                    }
                    // Safe to drop here because done is set next, and executeSQL checks done
                    // before touching the cache.
                    statementCache = null;
                    // From here on, any further queue or execute request from the script throws.
                    done = true;
                    KonyApplication.getKonyLoggerInstance().log(0, TAG,
                            StringDecoder.decodeWithThreeKeys("",
                                    (char) (XorKeyProviderC.key() ^ 0x3fb232f1),
                                    (char) (XorKeyProviderA.key() ^ 0xaad33b0b),
                                    (char) (XorKeyProviderD.key() ^ 0xb718d4af)));
                    // The state is still pending only if no statement error stopped the run. Only
                    // then is the transaction marked successful and the success callback run.
                    if (state != STATE_IDLE) {
                        if (!nonTransactional) {
                            // Skipped for non-transactional runs, which never called
                            // beginTransaction.
                            connection.setTransactionSuccessful();
                        }
                        if (successCallback != null) {
                            // Marks that an exception from here on comes from a user callback, so
                            // the catch block rethrows it instead of calling the error callback a
                            // second time.
                            inCallback = true;
                            executeVMFun((Function) successCallback, null);
                        }
                    } else if (errorCallback != null) {
                        inCallback = true;
                        // Error table with a fixed code entry and lastMessage, the message
                        // recorded by the statement error that made the state idle.
                        LuaTable jsonTable = new LuaTable();
                        jsonTable.setTable(StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderB.key() ^ 0xa0868857),
                                (char) (XorKeyProviderD.key() ^ 0xb718d48c),
                                (char) (XorKeyProviderC.key() ^ 0x3fb232b7)),
                                StringDecoder.decodeWithTwoKeys("",
                                        (char) (XorKeyProviderB.key() ^ 0xa0868870),
                                        (char) (XorKeyProviderA.key() ^ 0xaad33b2a)));
                        jsonTable.setTable(StringDecoder.decodeWithTwoKeys("",
                                (char) (XorKeyProviderC.key() ^ 0x3fb232ee),
                                (char) (XorKeyProviderC.key() ^ 0x3fb232b0)), lastMessage);
                        // The error callback receives the transaction id and the error table, the
                        // same argument shape invokeCallback uses for statement errors.
                        executeVMFun((Function) errorCallback, new Object[] {
                                new Double(this.hashCode()), jsonTable
                        });
                    }
                } catch (Exception e) {
                    // Reached for failures outside the statement-level handlers: opening, the
                    // transaction function, unexpected statement exceptions, or a callback.
                    KonyApplication.getKonyLoggerInstance().log(0, TAG,
                            StringDecoder.decodeWithThreeKeys("",
                                    (char) (XorKeyProviderA.key() ^ 0xaad33b5b),
                                    (char) (XorKeyProviderA.key() ^ 0xaad33b77),
                                    (char) (XorKeyProviderA.key() ^ 0xaad33b29)) + e.getMessage());
                    KonyApplication.getKonyLoggerInstance().log(2, TAG,
                            Log.getStackTraceString(e));
                    // When a callback itself threw or there is no error callback, the exception is
                    // rethrown as a LuaError only if done is already true. Before that point it is
                    // only logged.
                    if (inCallback || errorCallback == null) {
                        if (done) {
                            // An existing LuaError is rethrown unchanged so the script sees its
                            // original code; anything else is wrapped with code 12004.
                            if (e instanceof LuaError) {
                                throw (LuaError) e;
                            }
                            throw new LuaError(StringDecoder.decodeWithTwoKeys("",
                                    (char) (XorKeyProviderD.key() ^ 0xb718d406),
                                    (char) (0xa0868832 ^ XorKeyProviderB.key())) + e.getMessage(), 12004);
                        }
                    } else {
                        // If the user has defined a transaction error callback call
                        // that without throwing a LuaError.
                        done = true;
                        // Error table built from a fixed code entry and the exception's own
                        // message, not from lastMessage.
                        LuaTable jsonTable = new LuaTable();
                        jsonTable.setTable(StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderC.key() ^ 0x3fb23284),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b9d),
                                (char) (0xaad33b2a ^ XorKeyProviderA.key())),
                                StringDecoder.decodeWithThreeKeys("",
                                        (char) (XorKeyProviderD.key() ^ 0xb718d41b),
                                        (char) (XorKeyProviderD.key() ^ 0xb718d4b6),
                                        (char) (XorKeyProviderA.key() ^ 0xaad33b2d)));
                        jsonTable.setTable(StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderA.key() ^ 0xaad33b48),
                                (char) (XorKeyProviderB.key() ^ 0xa08688d8),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b2f)), e.getMessage());
                        // A failure inside the error callback is logged twice (stack trace and
                        // message) and then surfaces to the caller as a LuaError.
                        try {
                            executeVMFun((Function) errorCallback, new Object[] {
                                    new Double(this.hashCode()), jsonTable
                            });
                        } catch (Exception ex) {
                            KonyApplication.getKonyLoggerInstance().log(2, TAG,
                                    Log.getStackTraceString(ex));
                            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                                    StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderD.key() ^ 0xb718d415),
                                            (char) (0xa0868832 ^ XorKeyProviderB.key())) + ex.getMessage());
                            if (ex instanceof LuaError) {
                                throw (LuaError) ex;
                            }
                            throw new LuaError(StringDecoder.decodeWithThreeKeys("",
                                    (char) (XorKeyProviderB.key() ^ 0xa0868855),
                                    (char) (XorKeyProviderC.key() ^ 0x3fb23215),
                                    (char) (XorKeyProviderC.key() ^ 0x3fb232b2)) + ex.getMessage(), 12004);
                        }
                    }
                }
            } finally {
                // Runs even when the connection never opened. Any exception here, including one
                // from a null connection, is only logged.
                try {
                    if (!nonTransactional) {
                        try {
                            // Ends a transaction begun in the try block. Whether the transaction
                            // commits depends on setTransactionSuccessful having been reached
                            // above.
                            connection.endTransaction();
                        } catch (Exception e) {
                            KonyApplication.getKonyLoggerInstance().log(2, TAG,
                                    Log.getStackTraceString(e));
                        }
                    }
                    // Closes the shared database object of the owner; the next transaction reopens
                    // it through openDatabase.
                    connection.close();
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(2, TAG,
                            Log.getStackTraceString(e));
                }
                // Cleared so the transaction holds no reference to the closed connection.
                connection = null;
                // Unregisters the id, so script calls made with it after this point find no
                // transaction.
                txnObjectMap.remove(Double.valueOf(this.hashCode()));
            }
        }

        /**
         * Runs one SQL statement of this transaction.
         * 
         * @param args WebSQL statement arguments from the VM.
         * @return result holder in sync mode, null otherwise.
         */
        public ResultHolder executeSQL(Object[] args) {
            IKonySQLStatement program = null;
            // The done check comes first, before statementCache is read, because the cache is null
            // once the transaction has finished.
            if (done) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG,
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderA.key() ^ 0xaad33b8d),
                                (char) (XorKeyProviderA.key() ^ 0xaad33bfc),
                                (char) (XorKeyProviderD.key() ^ 0xb718d4ab)));
                throw new KonySQLException(StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa08688c6),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232b6),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4a9)));
            }
            // An idle state makes the call a no-op that returns null, so statements queued before
            // an error stopped the run are skipped.
            if (state != STATE_IDLE) {
                String sqlCommand = null;
                try {
                    // args[1] is the SQL text. It serves both as the cache key and as the text
                    // compiled, so two statements that differ only in spacing are cached
                    // separately.
                    sqlCommand = args[1].toString();
                    program = statementCache.get(sqlCommand);
                    if (program == null) {
                        // A compile failure surfaces as one of the exceptions handled below, so
                        // the cache never holds an entry for text that failed to compile.
                        program = connection.compileStatement(sqlCommand);
                        statementCache.put(sqlCommand, program);
                    }
                    KonyApplication.getKonyLoggerInstance().log(0, TAG,
                            StringDecoder.decodeWithTwoKeys("",
                                    (char) (XorKeyProviderC.key() ^ 0x3fb2321b),
                                    (char) (XorKeyProviderD.key() ^ 0xb718d4a8)) + sqlCommand);
                    // The counter is static and shared by all transactions of all databases. At
                    // the 1000th call since the last reset, the VM collects garbage on this
                    // transaction's handler and the counter returns to 0, so the next collection
                    // comes 1000 statements later.
                    statementCount++;
                    // Ask the VM to collect garbage every 1000 statements.
                    if (statementCount % 1000 == 0) {
                        KonyMain.getVM().gc(handler);
                        statementCount = 0;
                    }
                    // The outer executeSQL does the binding and result building on this
                    // transaction's connection.
                    ResultHolder result = owner.executeSQL(connection, args, program);
                    // In sync mode the holder goes straight back to the caller and no callback
                    // runs. In the other mode args[3] is the success callback, and its failures
                    // are only logged so the remaining queue still runs.
                    if (isSyncMode()) {
                        return result;
                    } else {
                        // A success callback is called only when args[3] exists and is neither
                        // null nor the VM's nil; it gets the transaction id and the result holder.
                        if (args.length > 3 && args[3] != null && args[3] != LuaNil.nil) {
                            try {
                                executeVMFun((Function) args[3], new Object[] {
                                        new Double(this.hashCode()), result
                                });
                            } catch (Exception success) {
                                KonyApplication.getKonyLoggerInstance().log(2,
                                        TAG, Log.getStackTraceString(success));
                            }
                        }
                    }
                } catch (IllegalStateException ise) {
                    // In sync mode args[3] is taken as the error callback, since sync-mode calls
                    // have no success callback slot. In non-sync mode the error callback sits in
                    // args[4].
                    if (isSyncMode()) {
                        if (args.length > 3
                                && args[3] != null
                                && args[3] != LuaNil.nil
                                && !invokeCallback((Function) args[3],
                                        StringDecoder.decodeWithThreeKeys("",
                                                (char) (XorKeyProviderC.key() ^ 0x3fb23258),
                                                (char) (XorKeyProviderD.key() ^ 0xb718d47c),
                                                (char) (XorKeyProviderA.key() ^ 0xaad33b2c)),
                                        ise.getMessage())) {
                            // The callback returned false or nothing (invokeCallback yields
                            // false), so the error is treated as handled and the transaction keeps
                            // running.
                            state = STATE_PENDING;
                        } else {
                            // Stops the transaction when there is no callback or the callback
                            // returned true. For example, a callback returning true makes execute
                            // skip setTransactionSuccessful and call the transaction error
                            // callback.
                            state = STATE_IDLE;
                        }
                    } else {
                        // Same decision as the sync branch, but the error callback is read from
                        // args[4].
                        if (args.length > 4
                                && args[4] != null
                                && args[4] != LuaNil.nil
                                && !invokeCallback((Function) args[4],
                                        StringDecoder.decodeWithThreeKeys("",
                                                (char) (XorKeyProviderD.key() ^ 0xb718d447),
                                                (char) (XorKeyProviderD.key() ^ 0xb718d4b8),
                                                (char) (XorKeyProviderD.key() ^ 0xb718d4aa)),
                                        ise.getMessage())) {
                            state = STATE_PENDING;
                        } else {
                            state = STATE_IDLE;
                        }
                        // Dropping the queue makes the draining loop in execute stop at its next
                        // check. Only the non-sync branch clears it; in sync mode the remaining
                        // queued calls are skipped by the state check at the top instead.
                        if (state == STATE_IDLE) {
                            pendingQueue.clear();
                            pendingQueue = null;
                        }
                    }
                } catch (IKonySQLException e) {
                    // SQL-level failures follow the same callback and state rules as the
                    // IllegalStateException handler above.
                    if (isSyncMode()) {
                        if (args.length > 3
                                && args[3] != null
                                && args[3] != LuaNil.nil
                                && !invokeCallback((Function) args[3],
                                        StringDecoder.decodeWithTwoKeys("",
                                                (char) (XorKeyProviderD.key() ^ 0xb718d404),
                                                (char) (XorKeyProviderA.key() ^ 0xaad33b2d)),
                                        e.getMessage())) {
                            state = STATE_PENDING;
                        } else {
                            state = STATE_IDLE;
                        }
                    } else {
                        // The non-sync branch spells out the missing-callback case separately, but
                        // the outcome matches: with no usable args[4], the state becomes idle.
                        if (args.length > 4
                                && args[4] != null
                                && args[4] != LuaNil.nil) {
                            if (!invokeCallback((Function) args[4],
                                    StringDecoder.decodeWithTwoKeys("",
                                            (char) (XorKeyProviderB.key() ^ 0xa0868809),
                                            (char) (0xb718d4a8 ^ XorKeyProviderD.key())),
                                    e.getMessage())) {
                                state = STATE_PENDING;
                            } else {
                                state = STATE_IDLE;
                            }
                        } else {
                            // No error callback for the statement stops the transaction.
                            state = STATE_IDLE;
                        }
                        if (state == STATE_IDLE) {
                            pendingQueue.clear();
                            pendingQueue = null;
                        }
                    }
                }
            }
            // Reached in non-sync mode, when the state was idle, or after a handled error; sync
            // callers therefore get null whenever no result was produced.
            return null;
        }

        /**
         * Invokes an error callback and returns its boolean result, false if
         * there is no callback or it returns nothing.
         */
        private boolean invokeCallback(Function errCb, String errcode, String errmsg) {
            // False is the default, so a missing callback, an empty result, or a callback that
            // throws all count as "not handled" to the caller.
            boolean retval = false;
            if (errCb != null) {
                // The callback gets the transaction id and a table holding the error code and
                // message.
                LuaTable jsonTable = new LuaTable();
                jsonTable.setTable(StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33b44),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4aa)), errcode);
                jsonTable.setTable(StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa0868896),
                        (char) (XorKeyProviderC.key() ^ 0x3fb23236),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4ab)), errmsg);
                // Recorded even if the callback later fails, so execute can report this message if
                // the state turns idle.
                lastMessage = errmsg;
                try {
                    Object[] result = executeVMFun(errCb, new Object[] {
                            new Double(this.hashCode()), jsonTable
                    });
                    // A first result that is null or not a Boolean makes the cast or unboxing
                    // throw; the catch below logs it, and false is returned.
                    if (result != null && result.length > 0) {
                        retval = (Boolean) result[0];
                    }
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(2, TAG,
                            Log.getStackTraceString(e));
                }
            }
            return retval;
        }

        /**
         * @return true when the owning database was opened in sync mode
         */
        public boolean isSyncMode() {
            // Read from the owner on every call, so changing openModeSync on the database affects
            // transactions already queued.
            return owner.openModeSync;
        }

        /**
         * Runs a VM function. Outside sync mode it is posted to the handler
         * and this thread waits for it; in sync mode it runs on the calling
         * thread.
         */
        public Object[] executeVMFun(final Function fun, final Object[] args) throws Exception {
            // Non-sync mode: the function runs on the handler's thread while the calling thread
            // blocks, so callbacks always run on the thread that created the transaction.
            if (!isSyncMode()) {
                // One-element arrays act as mutable holders the anonymous Runnable can write to,
                // since captured locals must be effectively final.
                final Object[][] results = new Object[1][];
                final Exception[] errors = new Exception[] { null };
                SyncRunnable runnable = new SyncRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            results[0] = fun.execute(args);
                        } catch (Exception e) {
                            KonyApplication.getKonyLoggerInstance().log(2, TAG,
                                    Log.getStackTraceString(e));
                            // The exception is kept instead of being thrown on the handler thread,
                            // so the waiting caller can rethrow it and the handler thread is not
                            // disrupted.
                            errors[0] = e; // will throw back later.
                        }
                    }
                });
                // The function is posted and then waited on, so callers may rely on its result
                // being available on return.
                handler.post(runnable);
                runnable.waitForComplete();
                // Rethrowing on the calling thread makes a callback failure behave the same as in
                // sync mode, where it propagates directly.
                if (errors[0] != null) {
                    throw errors[0];
                } else {
                    return results[0];
                }
            } else {
                // Execute it on the calling thread.
               return fun.execute(args);
            }
        }

        /**
         * Called by the script while the transaction function or a callback runs; statements are
         * only queued here and run later by execute in FIFO order.
         */
        public void queueExecuteSQL(Object[] sqlArgs) {
            // After done, a request is rejected with an exception rather than queued where it
            // would never run.
            if (done) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG,
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderA.key() ^ 0xaad33b04),
                                (char) (XorKeyProviderC.key() ^ 0x3fb2326e),
                                (char) (XorKeyProviderB.key() ^ 0xa086883b)));
                throw new KonySQLException(StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa086880d),
                        (char) (XorKeyProviderD.key() ^ 0xb718d450),
                        (char) (XorKeyProviderB.key() ^ 0xa086883c)));
            }
            // Once a statement error has made the state idle, new requests are dropped without
            // error. In non-sync mode the queue may already be null by then, but the state check
            // keeps it from being touched.
            if (state != STATE_IDLE) {
                pendingQueue.add(sqlArgs);
            }

        }
    }

    /**
     * Runs queued transactions one after another on a background thread.
     */
    private static class TransactionDispatcher extends Thread {

        /**
         * Static, so every dispatcher instance shares one queue. A replacement dispatcher started
         * by transaction() therefore picks up anything still queued.
         */
        private static Queue<Transaction> pendingQueue = new LinkedList<Transaction>();

        /** Set, under the txnObjectMap lock, once run() has found the queue empty and is ending. */
        private boolean finished = false;

        public TransactionDispatcher() {
        }

        /**
         * Every tenth transaction added requests a VM garbage collection on the transaction's
         * handler and a JVM collection. For example, at transactionCount 10 both run and the
         * counter returns to 0.
         */
        public synchronized void addTransaction(Transaction txn) {

            transactionCount++;
            if ((transactionCount % 10) == 0) {
                KonyMain.getVM().notifyGC(txn.handler);
                System.gc();
                transactionCount = 0;
            }
            // The transaction is appended after the counter step, so it is queued even when a
            // collection was triggered.
            pendingQueue.add(txn);
        }

        /**
         * Returns null instead of throwing when the queue is empty; run() treats null as the
         * signal to stop.
         */
        public Transaction remove() {
            Transaction pending = null;
            try {
            	pending= pendingQueue.remove();
            }catch (NoSuchElementException e){
            	pending=null;
            }
            return pending;
        }

        @Override
        public void run() {
            // A one-element array so the local TransactionRunnable class can read the transaction
            // that is current at the time it runs.
            Transaction current[] = new Transaction[] {
                remove()
            };
            while (current[0] != null) {
                // In sync mode callbacks run on the calling thread, so the whole execute call is
                // posted to the transaction's handler thread. Blocking until it completes keeps
                // transactions in invocation order.
                if (current[0].isSyncMode()) {
                    /*
                     * send SyncRunnable then it means current thread will
                     * be blocked and we can ensure the transactions are
                     * executed in the order in which they are invoked from
                     * lua
                     */
                    class TransactionRunnable implements Runnable {

                        @Override
                        public void run() {
                            // Runs on the handler's thread, where sync-mode VM callbacks may be
                            // invoked directly.
                            current[0].execute();
                        }
                    };
                    SyncRunnable runnable = new SyncRunnable(new TransactionRunnable());
                    // Posting to the handler of the thread that created the transaction means that
                    // thread must be able to process its message queue, or this wait does not
                    // return.
                    current[0].handler.post(runnable);
                    runnable.waitForComplete();
                } else {
                    // Non-sync mode: execute runs on the dispatcher thread, and each callback is
                    // posted to the handler and awaited.
                    current[0].execute();
                }

                // Taking the next transaction and setting finished under the same lock that
                // transaction() holds while checking finished and adding work. A transaction added
                // concurrently is either picked up by this loop or sees finished and starts a new
                // dispatcher.
                synchronized (txnObjectMap) {
                    current[0] = remove();
                    finished = current[0] == null;
                }
            }
        }
    }

    /** Dispatcher thread for queued transactions. */
    public static TransactionDispatcher tranDisp = null;

    static {
        // Created but not started; transaction() starts a dispatcher only when work arrives, and
        // replaces it once it is finished or dead.
        tranDisp = new TransactionDispatcher();
    }

    /**
     * Statement counter used by Transaction.executeSQL for the periodic VM collection.
     */
    static int statementCount = 0;
    /**
     * Transaction counter used by addTransaction for the periodic collection every tenth
     * transaction.
     */
    static int transactionCount = 0;

    /** KonyWebSQLDatabase constructor. */
    public KonyWebSQLDatabase(Object[] args) {
        // args[0] must be a String; the cast fails otherwise.
        this.databaseName = (String) args[0];
        // args[4] is optional; a missing, null or nil value leaves dbPassword null and selects the
        // default implementation.
        if (args.length > 4
                && (args[4] != LuaNil.nil && args[4] != null)) {
            dbPassword = args[4].toString();
        }
        // Creation runs immediately, so a failure surfaces from the constructor rather than from
        // the first transaction.
        createDatabase();
    }

    /** Open database assuming its created successfully. */
    private IKonySQLDatabase openDatabase(boolean isInTransactionMode) {
        // Reuses the object made by createDatabase, creating a new one only if it was cleared.
        if (database == null) {
            database = newDatabaseInstance();
        }
        // Fetched once for the whole process and shared by all instances.
        if (dbpath == null) {
            dbpath = KonyFileSystem.getDatabaseDirPath();
        }
        // The full path is the shared directory, a fixed piece of text and the database name, the
        // same layout createDatabase uses, so both open the same file.
        database.openDatabase(dbpath + StringDecoder.decodeWithTwoKeys("",
                (char) (XorKeyProviderB.key() ^ 0xa0868819),
                (char) (XorKeyProviderD.key() ^ 0xb718d4ab)) + databaseName, dbPassword, isInTransactionMode);
        // The shared instance is returned, so the caller's close applies to this database object.
        return database;
    }

    /**
     * Construct a new instance of the database API instance. When a password
     * is set, an implementation is loaded by reflection; otherwise, or if that
     * fails, KonySQLDatabase is used.
     */
    private IKonySQLDatabase newDatabaseInstance() {
        IKonySQLDatabase instance = null;
    
            // Only a password-protected database tries the alternate implementation; without a
            // password the default is used directly.
            if (dbPassword != null) {
                try {
                    // The class is looked up by name at run time; Class.forName throws rather than
                    // returning null when the class cannot be found.
                    Class clazz = Class.forName(StringDecoder.decodeWithTwoKeys("",
                            (char) (XorKeyProviderA.key() ^ 0xaad33bef),
                            (char) (XorKeyProviderC.key() ^ 0x3fb232b7)));

                    if (clazz != null) {
                        // The loaded class must have an accessible no-argument constructor and
                        // implement IKonySQLDatabase, or an exception leads to the default
                        // fallback.
                        instance = (IKonySQLDatabase) clazz.newInstance();
                    } else {
                        KonyApplication.getKonyLoggerInstance().log(0, TAG,
                                StringDecoder.decodeWithTwoKeys("",
                                        (char) (XorKeyProviderD.key() ^ 0xb718d4ee),
                                        (char) (XorKeyProviderC.key() ^ 0x3fb232b4)));
                    }
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG,
                            StringDecoder.decodeWithTwoKeys("",
                                    (char) (XorKeyProviderD.key() ^ 0xb718d4ff),
                                    (char) (XorKeyProviderD.key() ^ 0xb718d4a8)));
                    KonyApplication.getKonyLoggerInstance().log(2, TAG,
                            Log.getStackTraceString(e));
                }
            }

        // Covers both the no-password case and any failure above, so this method never returns
        // null.
        if (instance == null) {
            instance = new KonySQLDatabase(); // default
        }
        return instance;
    }

    /**
     * Create a database. An IKonySQLException with the expected message is
     * only logged; any other is rethrown.
     */
    private void createDatabase() {
        try {
            // Same lazy, process-wide directory setup as in openDatabase.
            if (dbpath == null) {
                dbpath = KonyFileSystem.getDatabaseDirPath();
            }
            // The object created here stays in the database field and is reused later by
            // openDatabase.
            database = newDatabaseInstance();
            // Opening with create ensures the file exists; it is closed straight away because
            // transactions reopen it per run.
            database.openOrCreateDatabase(dbpath + StringDecoder.decodeWithTwoKeys("",
                    (char) (XorKeyProviderC.key() ^ 0x3fb23298),
                    (char) (XorKeyProviderC.key() ^ 0x3fb232b4)) + databaseName, dbPassword);
            database.close();
        } catch (IKonySQLException se) {
            // An IKonySQLException whose message contains a fixed text is logged and ignored; any
            // other one propagates to the constructor's caller.
            if (se.getMessage().contains(StringDecoder.decodeWithThreeKeys("",
                    (char) (XorKeyProviderC.key() ^ 0x3fb232a0),
                    (char) (XorKeyProviderC.key() ^ 0x3fb2324e),
                    (char) (XorKeyProviderB.key() ^ 0xa0868838)))) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    StringDecoder.decodeWithTwoKeys("",
                            (char) (XorKeyProviderB.key() ^ 0xa0868816),
                            (char) (XorKeyProviderC.key() ^ 0x3fb232bb)) + se.getMessage());
            } else {
                throw se;
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG,
                    Log.getStackTraceString(e));
            // Non-SQL failures are converted into KonySQLException, so callers see one exception
            // type from construction.
            throw new KonySQLException(e.toString());
        }
    }

    /**
     * Returns the row at the given index of a result holder.
     * 
     * @param args args[1] is the result holder, args[2] the row index
     */
    public static Object[] getSQLResultSetRowItem(Object[] args) {
        ResultHolder resultHolderObj = null;
        int index = 0;
        LuaTable rows = null;
        try {
            // args[1] must be a ResultHolder produced by executeSQL with rows loaded; args[2] is
            // the row index as a Double.
            resultHolderObj = (ResultHolder) args[1];
            // The index is truncated toward zero, so 2.9 selects row 2; rows are zero-based.
            index = ((Double) args[2]).intValue();
            // Returns the row table itself, wrapped in a one-element array as the VM's return
            // convention.
            rows = resultHolderObj.get(index);
        } catch (Exception e) {
            throw e;
        }
        return new Object[] {
            rows
        };
    }

    public void changeVersion(Object[] args) {

    }

    /**
     * Map a declared SQL column type to the type name used when reading rows.
     * 
     * @param in declared column type
     * @return mapped type name, or the upper-cased input if nothing matches.
     */
    private String mapSqlType(String in) {
        in = in.toUpperCase();
        // Substrings are checked against the upper-cased declared type in group order, and the
        // first group with a match decides the result. A type matching entries in two groups
        // therefore maps by the earlier group.
        String firstGroup[] = new String[] {
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderC.key() ^ 0x3fb232fd),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b21)),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa086887a),
                        (char) (XorKeyProviderB.key() ^ 0xa0868833)),
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa0868860),
                        (char) (XorKeyProviderD.key() ^ 0xb718d477),
                        (char) (XorKeyProviderB.key() ^ 0xa086883a)),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa086882d),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b2b)),
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderC.key() ^ 0x3fb2328e),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4d5),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4af)),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33b7b),
                        (char) (0xaad33b21 ^ XorKeyProviderA.key())),
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa0868873),
                        (char) (XorKeyProviderB.key() ^ 0xa08688ed),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232b1)),
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d410),
                        (char) (XorKeyProviderB.key() ^ 0xa08688ff),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b29)),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderC.key() ^ 0x3fb23273),
                        (char) (0xa086883a ^ XorKeyProviderB.key())),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33b23),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232b2)),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33b26),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4a9))
        };
        // A type containing any first-group substring anywhere maps to that group's fixed name.
        // The check uses contains, so parameterized types with extra text still match.
        for (int i = 0; i < firstGroup.length; i++) {
            if (in.contains(firstGroup[i])) {
                return StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33b0e),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4a9),
                        (char) (XorKeyProviderB.key() ^ 0xa086883b));
            }
        }

        // Checked only when no first-group substring matched.
        String secondGroup[] = new String[] {
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33b91),
                        (char) (XorKeyProviderB.key() ^ 0xa086883b)),
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderC.key() ^ 0x3fb232f9),
                        (char) (XorKeyProviderB.key() ^ 0xa0868863),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b29)),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa0868855),
                        (char) (XorKeyProviderB.key() ^ 0xa086883e)),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderC.key() ^ 0x3fb232c7),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232b4)),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d455),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232bb)),
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderC.key() ^ 0x3fb232a9),
                        (char) (XorKeyProviderB.key() ^ 0xa08688cb),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b2d)),
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d4f2),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b10),
                        (char) (XorKeyProviderB.key() ^ 0xa086883b)),
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d4a5),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b42),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4ab)),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33b29),
                        (char) (0xa0868833 ^ XorKeyProviderB.key())),
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa086888b),
                        (char) (XorKeyProviderC.key() ^ 0x3fb23226),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4ad))
        };
        for (int i = 0; i < secondGroup.length; i++) {
            if (in.contains(secondGroup[i])) {
                return StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderC.key() ^ 0x3fb2321d),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4ac));
            }
        }

        // Last group; a type matching none of the three groups is returned upper-cased unchanged.
        String thirdGroup[] = new String[] {
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa0868823),
                        (char) (XorKeyProviderA.key() ^ 0xaad33bf4),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b28)),
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33be8),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4c0),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4a8)),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa0868889),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b2f)),
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d4c1),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232bb)),
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d444),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232d0),
                        (char) (XorKeyProviderC.key() ^ 0x3fb232b3))
        };
        for (int i = 0; i < thirdGroup.length; i++) {
            if (in.contains(thirdGroup[i])) {
                return StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa0868824),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b20));
            }
        }

        // The unmatched upper-cased declared type; executeSQL then falls to its string reading for
        // these columns.
        return in;
    }

    /** Load the column types of the table named in the given SQL statement. */
    private void loadColumnTypes(IKonySQLDatabase db, String tablename) {
        // The statement text is lowered so marker searches ignore case; the table name is taken
        // from the lowered copy.
        String lowTable = tablename.toLowerCase();
        // Keeps the text after a fixed marker: the start is the marker's index plus the length of
        // a fixed string. For example, a marker at index 14 and an added length of 4 keep the text
        // from index 18, trimmed.
        String imText = lowTable.substring(lowTable.indexOf(StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderC.key() ^ 0x3fb2322d),
                (char) (XorKeyProviderC.key() ^ 0x3fb232f1),
                (char) (XorKeyProviderC.key() ^ 0x3fb232b1)))
                + StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33b1d),
                        (char) (XorKeyProviderB.key() ^ 0xa086883c)).length()).trim();
        // A second fixed marker cuts off everything from its position, so only the table name
        // remains.
        int index = imText.indexOf(StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderA.key() ^ 0xaad33bc5),
                (char) (XorKeyProviderD.key() ^ 0xb718d437),
                (char) (XorKeyProviderA.key() ^ 0xaad33b2d)));
        // A match at position 0 or no match leaves the text uncut.
        if (index > 0) {
            imText = imText.substring(0, index).trim();
        }
        // Cleared before querying, so a failed lookup leaves the map empty rather than holding the
        // previous table's types.
        columnTypes.clear();
        IKonySQLCursor cur = null;
        try {
            // The query is built by concatenating the extracted name between two fixed strings,
            // with no arguments bound.
            cur = db.rawQuery(StringDecoder.decodeWithTwoKeys("",
                    (char) (XorKeyProviderA.key() ^ 0xaad33b5d),
                    (char) (XorKeyProviderC.key() ^ 0x3fb232bb)) + imText
                    + StringDecoder.decodeWithThreeKeys("",
                            (char) (XorKeyProviderC.key() ^ 0x3fb23272),
                            (char) (XorKeyProviderC.key() ^ 0x3fb2325d),
                            (char) (XorKeyProviderC.key() ^ 0x3fb232b7)), null);
            // Column indexes are looked up once, then reused for every row of the result.
            int cix = cur.getColumnIndex(StringDecoder.decodeWithThreeKeys("",
                    (char) (XorKeyProviderD.key() ^ 0xb718d417),
                    (char) (XorKeyProviderD.key() ^ 0xb718d423),
                    (char) (XorKeyProviderC.key() ^ 0x3fb232b5)));
            int cit = cur.getColumnIndex(StringDecoder.decodeWithTwoKeys("",
                    (char) (XorKeyProviderA.key() ^ 0xaad33b5d),
                    (char) (XorKeyProviderB.key() ^ 0xa0868832)));

            // Each row pairs a column name with its mapped type; a name that appears again
            // overwrites the earlier entry.
            while (cur.moveToNext()) {
                columnTypes.put(cur.getString(cix), mapSqlType(cur.getString(cit)));
            }
            // Closed here on success; the catch below closes it on failure.
            cur.close();
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    StringDecoder.decodeWithTwoKeys("",
                            (char) (XorKeyProviderB.key() ^ 0xa0868848),
                            (char) (XorKeyProviderC.key() ^ 0x3fb232b0)) + imText);
            KonyApplication.getKonyLoggerInstance().log(2, TAG,
                    Log.getStackTraceString(e));
            // Close on the failure path; typed reads then fall back to string values because the
            // map is empty.
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Executes a WebSQL statement and returns the result directly.
     */
    public ResultHolder executeSQL(IKonySQLDatabase db, Object[] args, IKonySQLStatement stmt) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG,
                StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderA.key() ^ 0xaad33bd8),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4e6),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4ab)) + args[1].toString());
        // The lowered copy is used only for prefix checks; the original text in args[1] is what is
        // compiled or run.
        String sqlCommand = ((String) args[1]).toLowerCase();
        Object[] preparedStmtarguments;
        // args[2], when present and not nil, is a table whose array part holds the positional
        // arguments in order.
        if (args.length > 2 && args[2] != null && args[2] != LuaNil.nil) {
            LuaTable obj = (LuaTable) args[2];
            int transArgsSize = obj.list.size();
            preparedStmtarguments = new Object[transArgsSize];
            for (int i = 0; i < transArgsSize; i++) {
                Object element = obj.list.elementAt(i);
                // The VM's nil is turned into Java null so the driver binds a SQL NULL.
                if (element == LuaNil.nil) {
                    element = null;
                }
                preparedStmtarguments[i] = element;
            }
            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    StringDecoder.decodeWithThreeKeys("",
                            (char) (XorKeyProviderB.key() ^ 0xa0868811),
                            (char) (XorKeyProviderC.key() ^ 0x3fb232b8),
                            (char) (XorKeyProviderD.key() ^ 0xb718d4ac)) + obj);
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, TAG,
                    StringDecoder.decodeWithTwoKeys("",
                            (char) (XorKeyProviderA.key() ^ 0xaad33b0f),
                            (char) (XorKeyProviderC.key() ^ 0x3fb232b1)));
            // Null, not an empty array, marks "no arguments"; later branches pick different
            // execution calls on that basis.
            preparedStmtarguments = null;
        }

        // Inner table that later receives the row count; it starts at 0 so non-select results
        // still carry one.
        LuaTable tabInArgs = new LuaTable();
        tabInArgs.setTable(StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderD.key() ^ 0xb718d431),
                (char) (XorKeyProviderD.key() ^ 0xb718d497),
                (char) (XorKeyProviderB.key() ^ 0xa086883d)), new Double(0.0));
        // Every branch returns this holder; the defaults (nil, 0, and the inner table) stay in
        // place for any field that branch does not set.
        ResultHolder resultholder = this.new ResultHolder();
        resultholder.setTable(StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderB.key() ^ 0xa0868899),
                (char) (XorKeyProviderB.key() ^ 0xa08688c9),
                (char) (XorKeyProviderB.key() ^ 0xa086883d)), LuaNil.nil);
        resultholder.setTable(StringDecoder.decodeWithTwoKeys("",
                (char) (XorKeyProviderD.key() ^ 0xb718d4ea),
                (char) (XorKeyProviderA.key() ^ 0xaad33b2d)), new Double(0.0));
        resultholder.setTable(StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderA.key() ^ 0xaad33b48),
                (char) (XorKeyProviderD.key() ^ 0xb718d421),
                (char) (XorKeyProviderB.key() ^ 0xa086883e)), tabInArgs);

        // Branch chosen by a fixed prefix of the lowered SQL; it runs through executeInsert on the
        // compiled statement.
        if (sqlCommand.startsWith(StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderB.key() ^ 0xa086886a),
                (char) (XorKeyProviderB.key() ^ 0xa086884d),
                (char) (XorKeyProviderB.key() ^ 0xa086883d)))) {
            // Positions bound from 1, as SQL statement parameters are one-based: argument i goes
            // to position i + 1.
            if (preparedStmtarguments != null) {
                for (int i = 0; i < preparedStmtarguments.length; i++) {
                    stmt.bindObjectToProgram(i + 1, preparedStmtarguments[i]);
                }
            }
            // The returned row id and a fixed count of 1 are stored in the holder.
            long newRowId = stmt.executeInsert();
            resultholder.setTable(StringDecoder.decodeWithTwoKeys("",
                    (char) (XorKeyProviderD.key() ^ 0xb718d4ba),
                    (char) (XorKeyProviderD.key() ^ 0xb718d4ae)), new Double(newRowId));
            resultholder.setTable(StringDecoder.decodeWithThreeKeys("",
                    (char) (XorKeyProviderC.key() ^ 0x3fb232e4),
                    (char) (XorKeyProviderB.key() ^ 0xa086882b),
                    (char) (XorKeyProviderB.key() ^ 0xa0868839)), new Double(1.0));
        } else if (sqlCommand.startsWith(StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderB.key() ^ 0xa0868807),
                (char) (XorKeyProviderD.key() ^ 0xb718d40e),
                (char) (XorKeyProviderA.key() ^ 0xaad33b2c)))) {
            String[] selectArgs;
            // The query API takes string arguments, so each argument is converted with toString.
            if (preparedStmtarguments != null) {
                selectArgs = new String[preparedStmtarguments.length];
                for (int i = 0; i < preparedStmtarguments.length; i++) {
                    selectArgs[i] = preparedStmtarguments[i].toString();
                }
            } else {
                selectArgs = null;
            }
            // The original-case text is passed to rawQuery, not the compiled statement, so query
            // arguments go through selectArgs.
            IKonySQLCursor cursor = db.rawQuery((String) args[1], selectArgs);

            // Rows are read only when args[3] is present and not nil, or in sync mode; otherwise
            // the holder carries only counts.
            if ((args.length > 3 && args[3] != LuaNil.nil) || openModeSync) {
                tabInArgs.setTable(StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa08688ea),
                        (char) (XorKeyProviderA.key() ^ 0xaad33b62),
                        (char) (XorKeyProviderB.key() ^ 0xa086883d)), new Double(cursor.getCount()));
                resultholder.setTable(StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa0868821),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4af)), tabInArgs);
                LuaTable rowitems = new LuaTable();
                // An empty result skips row building but still attaches an empty row table.
                if (cursor.moveToFirst()) {
                  int colCount = cursor.getColumnCount();
                  boolean useTypes = false;
                  // For cursors that are not windowed, column types come from the table's declared
                  // types through loadColumnTypes, since per-cell type checks are not used on that
                  // path.
                  if( !(cursor.isInstanceOfAbstractWindowedCursor()) ){
                      loadColumnTypes(db, (String) args[1]);
                      useTypes = true;
                  }
                  do {
                    LuaTable rowitem = new LuaTable();
                    for (int col = 0; col < colCount; col++) {
                      // Windowed path: each cell is classified by its stored type, checked as
                      // long, float, blob, null, then string.
                      if (!useTypes) {
                        try {
                          if (cursor.isLong(col)) {
                              rowitem.setTable(cursor.getColumnName(col), cursor.getLong(col));
                          } else if (cursor.isFloat(col)) {
                              rowitem.setTable(cursor.getColumnName(col), cursor.getFloat(col));
                          } else if (cursor.isBlob(col)) {
                              rowitem.setTable(cursor.getColumnName(col), cursor.getBlob(col));
                          } else if (cursor.isNull(col)) {
                              rowitem.setTable(cursor.getColumnName(col), JSNull.jsNull);
                          } else {
                              rowitem.setTable(cursor.getColumnName(col), cursor.getString(col));
                          }
                        } catch (Exception e) {
                          // Any failure while classifying a cell falls back to its string value,
                          // so one odd cell does not abort the row.
                          rowitem.setTable(cursor.getColumnName(col), cursor
                              .getString(col));
                        }
                      } else {
                        try {
                          // Declared-type path: a column absent from columnTypes gives a null
                          // type. The comparison then throws, and the catch stores the string
                          // value.
                          String type = columnTypes.get(cursor
                              .getColumnName(col));
                          if (type.equalsIgnoreCase(StringDecoder.decodeWithThreeKeys("",
                                  (char) (XorKeyProviderD.key() ^ 0xb718d40e),
                                  (char) (XorKeyProviderC.key() ^ 0x3fb232e4),
                                  (char) (XorKeyProviderA.key() ^ 0xaad33b2e)))) {

                            rowitem.setTable(cursor.getColumnName(col), cursor
                                .getString(col));
                          } else if (type.equalsIgnoreCase(StringDecoder.decodeWithThreeKeys("",
                                  (char) (XorKeyProviderC.key() ^ 0x3fb23297),
                                  (char) (XorKeyProviderC.key() ^ 0x3fb23271),
                                  (char) (XorKeyProviderA.key() ^ 0xaad33b28)))
                              || type.equalsIgnoreCase(StringDecoder.decodeWithThreeKeys("",
                                  (char) (XorKeyProviderA.key() ^ 0xaad33b22),
                                  (char) (XorKeyProviderB.key() ^ 0xa0868815),
                                  (char) (XorKeyProviderA.key() ^ 0xaad33b29)))) {

                            // Values of either numeric mapped type are parsed from their string
                            // form into a Double; a parse failure falls back to the raw string.
                            Double d = Double.parseDouble(cursor
                                .getString(col));
                            rowitem.setTable(cursor.getColumnName(col), d);

                          } else if (type.equalsIgnoreCase(StringDecoder.decodeWithTwoKeys("",
                                  (char) (XorKeyProviderC.key() ^ 0x3fb23260),
                                  (char) (XorKeyProviderB.key() ^ 0xa086883f)))) {
                            rowitem.setTable(cursor.getColumnName(col), cursor.getBlob(col));
                          } else if (type.equalsIgnoreCase(StringDecoder.decodeWithTwoKeys("",
                                  (char) (XorKeyProviderC.key() ^ 0x3fb232c2),
                                  (char) (XorKeyProviderC.key() ^ 0x3fb232b7)))) {
                            rowitem.setTable(cursor.getColumnName(col), JSNull.jsNull);
                          } else {
                            rowitem.setTable(cursor.getColumnName(col), cursor
                                .getString(col));
                          }
                        } catch (Exception e) {
                          // Any failure on the typed path, including an unmapped column, stores
                          // the column as a string.
                          rowitem.setTable(cursor.getColumnName(col), cursor
                              .getString(col));
                        }
                      }
                    }
                    // Rows are appended in cursor order, so row index n in getSQLResultSetRowItem
                    // is the nth result row.
                    rowitems.add(rowitem);
                  } while (cursor.moveToNext());
                }
                // Rows are attached only here; holders from other branches have no row table.
                resultholder.setResults(rowitems);
            }
            // Closed on every select path, whether or not rows were read.
            cursor.close();
        } else if (sqlCommand.startsWith(StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyProviderC.key() ^ 0x3fb232e1),
                (char) (XorKeyProviderA.key() ^ 0xaad33b5e),
                (char) (XorKeyProviderC.key() ^ 0x3fb232b4)))
                || sqlCommand.startsWith(StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderB.key() ^ 0xa086883c),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4ac)))) {
            try {
                // The update and delete path reports the affected-row count in the holder. On
                // failure it is only logged, and the count keeps its default of 0.
                int AffectedRows = stmt.executeUpdateDelete(db, (String) args[1],
                        preparedStmtarguments);
                resultholder.setTable(StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d40d),
                        (char) (XorKeyProviderD.key() ^ 0xb718d40a),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4a8)), new Double(AffectedRows));
                KonyApplication.getKonyLoggerInstance().log(0, TAG,
                        StringDecoder.decodeWithTwoKeys("",
                                (char) (XorKeyProviderB.key() ^ 0xa0868857),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b28)) + KonyMain.mSDKVersion
                        + StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderA.key() ^ 0xaad33b11),
                                (char) (XorKeyProviderA.key() ^ 0xaad33bd7),
                                (char) (XorKeyProviderD.key() ^ 0xb718d4aa)) + AffectedRows);
            } catch (Exception e) {
                // The failure is swallowed here, so the statement's error callback is not invoked
                // for it.
                KonyApplication.getKonyLoggerInstance().log(0, TAG,
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderD.key() ^ 0xb718d401),
                                (char) (XorKeyProviderB.key() ^ 0xa086882a),
                                (char) (XorKeyProviderA.key() ^ 0xaad33b2d)) + KonyMain.mSDKVersion
                        + StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyProviderA.key() ^ 0xaad33bed),
                                (char) (XorKeyProviderA.key() ^ 0xaad33bba),
                                (char) (XorKeyProviderD.key() ^ 0xb718d4a9)));
                KonyApplication.getKonyLoggerInstance().log(2, TAG,
                        Log.getStackTraceString(e));
            }
        } else {
            // Any other statement runs through execSQL, with or without the positional arguments.
            if (preparedStmtarguments == null) { 
                db.execSQL( (String) args[1]);
            } else {
                db.execSQL((String) args[1],
                        preparedStmtarguments);
            }
            // Only when KonyMain.mSDKVersion is below 11 is the connection's last change count
            // stored; otherwise the default value stays.
            if (KonyMain.mSDKVersion < 11) {
                int n = db.getLastChangeCount();
                resultholder.setTable(StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyProviderD.key() ^ 0xb718d482),
                        (char) (XorKeyProviderD.key() ^ 0xb718d4a8)), new Double(n));
            }
        }
        return resultholder;
    }

    /**
     * ResultHolder object, holds a list of rows from the select statement.
     */
    public class ResultHolder extends JSTable {

        /**
         * Row tables in result order; null until setResults is called by a select that
         * materialized rows.
         */
        private LuaTable rows = null;

        /**
         * Private, so holders are created only by executeSQL of the enclosing database.
         */
        private ResultHolder() {
        }

        /**
         * Zero-based lookup into the row list; a holder whose rows were never set has nothing to
         * index.
         */
        public LuaTable get(int row) {
            return (LuaTable) rows.list.elementAt(row);
        }

        /**
         * Replaces any earlier row table.
         */
        public void setResults(LuaTable rows) {
            this.rows = rows;
        }

    }

    /**
     * Returns the database version for a matching key, null otherwise.
     */
    public Object getTable(Object key) {
        // The key must be a String. A key ending with a fixed text returns the database version as
        // a string; any other key returns null.
        if (((String) key).endsWith(StringDecoder.decodeWithTwoKeys("",
                (char) (XorKeyProviderA.key() ^ 0xaad33b3f),
                (char) (XorKeyProviderC.key() ^ 0x3fb232b1)))) {
            return new StringBuilder().append("").append(database.getVersion()).toString();
        }
        return null;
    }

    /**
     * args[1] is the transaction function, args[2] the optional error callback, and args[3] the
     * optional success callback. dryRun becomes the transaction's non-transactional flag.
     */
    public void transaction(Object[] args, boolean dryRun) {
        Transaction txn = null;
        Object errCb = null;
        Object successCb = null;
        // Null and the VM's nil both count as "no callback".
        if (args.length > 2 && (args[2] != null && args[2] != LuaNil.nil)) {
            errCb = args[2];
        }
        if (args.length > 3 && (args[3] != null && args[3] != LuaNil.nil)) {
            successCb = args[3];
        }
        // Created on the calling thread, so its handler is that thread's handler.
        txn = this.new Transaction(this, args[1], errCb, successCb,
                dryRun);
        // Registered before it is queued, so the id is valid by the time the transaction function
        // receives it.
        txnObjectMap.put(new Double(txn.hashCode()), txn);
        // Held while checking and replacing the dispatcher; it matches the lock the dispatcher
        // loop holds while deciding to finish.
        synchronized (txnObjectMap) {
            // A thread cannot be started twice, so a dead or finishing dispatcher is replaced by a
            // new one. The new one drains the shared static queue, including anything left behind.
            if (!tranDisp.isAlive() || tranDisp.finished) {
                // The transaction is queued before start, so the new thread's first remove finds
                // it.
                tranDisp = new TransactionDispatcher();
                tranDisp.addTransaction(txn);
                tranDisp.start();
            } else {
                tranDisp.addTransaction(txn);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the connection object if this instance is collected while still holding one.
        if (database != null) {
            database.close();
            database = null;
        }
    }

}
