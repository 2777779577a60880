/*
 * Bridges a data-streaming service into a Lua-style script VM as a library of five callable
 * methods. Scripts call execute with a method index: one pair of indices starts a stream, another
 * pair stops it, and index 4 attaches new callbacks to a running stream. Starting a stream creates
 * a DataStreamer from DataStreamingFactory, configures it with a script table, a mode and
 * listeners, starts it, and hands back a result table that holds the streamer. Stopping and
 * reattaching expect that table back as their first argument. Streamer errors and updates are
 * passed to the script function as numeric codes plus payload, and any exception the callback
 * throws is caught and logged.
 */
package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.stream.DataStreamer;
import com.solvavo.api.stream.DataStreamingFactory;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import stringdecoder.KeyMask1940;
import stringdecoder.KeyMask3D32;
import stringdecoder.KeyMask8757;
import stringdecoder.KeyMask93AB;
import stringdecoder.StringDecoder;

/**
 * Exposes its operations to the VM through the Library contract: getMethods lists the names,
 * getNameSpace gives the namespace, and execute dispatches by position in that list.
 */
public class StreamingLib implements Library {
    /**
     * Public status codes for script callers; this class itself returns only 0 (success), 100
     * (invalid input) and 101 (internal error), written as Double literals rather than through
     * these constants.
     */
    public static final int STATUS_CANT_CONNECT_TO_HOST = 1016;
    public static final int STATUS_CANT_NOT_FIND_HOST = 1015;
    public static final int STATUS_END_OF_STREAM = 1021;
    public static final int STATUS_END_OF_STREAM_WITH_ERROR = 1020;
    public static final int STATUS_FAILURE_INTERNAL_ERROR = 101;
    public static final int STATUS_FAILURE_INVALID_INPUT = 100;
    public static final int STATUS_FAILURE_NO_CONNECTIVITY = 1011;
    public static final int STATUS_READING_STREAM_ERROR = 1002;
    public static final int STATUS_REQUEST_FAILURE = 1012;
    public static final int STATUS_REQUEST_TIMED_OUT = 1014;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_WRITING_STREAM_ERROR = 1019;
    private static final String decodedKey;
    /**
     * Method names in dispatch order: the entry at index i is the script-visible name that execute
     * routes for methodIndex i, so reordering this array changes which operation each name runs.
     */
    public static final String[] methods;

    static {
        try {
            Class.forName("");
        } catch (Exception e) {}
        decodedKey = StringDecoder.decodeTriple("", (char) (KeyMask3D32.key() ^ 0x3d32bcbe), (char) (KeyMask93AB.key() ^ 0x93abfb7d), (char) (KeyMask3D32.key() ^ 0x3d32bc70));
        methods = new String[]{StringDecoder.decodePair("", (char) (KeyMask1940.key() ^ 0x194089d4), (char) (KeyMask3D32.key() ^ 0x3d32bc73)), StringDecoder.decodePair("", (char) (KeyMask93AB.key() ^ 0x93abfbc5), (char) (KeyMask1940.key() ^ 0x194089b0)), StringDecoder.decodeTriple("", (char) (KeyMask3D32.key() ^ 0x3d32bc1a), (char) (KeyMask1940.key() ^ 0x194089d0), (char) (0x194089b0 ^ KeyMask1940.key())), StringDecoder.decodePair("", (char) (KeyMask8757.key() ^ 0x87572dcf), (char) (KeyMask3D32.key() ^ 0x3d32bc76)), StringDecoder.decodeTriple("", (char) (KeyMask3D32.key() ^ 0x3d32bc36), (char) (KeyMask8757.key() ^ 0x87572dd6), (char) (KeyMask93AB.key() ^ 0x93abfb19))};
    }

    /**
     * Static forwarder used by the anonymous listeners so that a streamer event reaches this
     * instance's private error path together with the script function the listener captured.
     */
    public static void relayErrorCallback(StreamingLib streamingLib, Function function, int code, Object message, int extra) {
        streamingLib.invokeErrorCallback(function, code, message, extra);
    }

    /**
     * Replaces the listeners on an already registered streamer. Expects args[0] to be the result
     * table from registerfordatastream and args[1] the new script function, and returns {0} on
     * success or a status followed by a message.
     */
    private Object[] attachDataStreamCallbacks(Object[] args) {
        // Rejects fewer than two arguments, nil values, or the wrong types in either slot before
        // anything is read, so the casts further down cannot fail on the arguments themselves.
        if (args == null || args.length < 2 || args[0] == LuaNil.nil || args[1] == LuaNil.nil || !(args[0] instanceof LuaTable) || !(args[1] instanceof Function)) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodePair("", (char) (KeyMask1940.key() ^ 0x1940893c), (char) (KeyMask1940.key() ^ 0x194089b6)), StringDecoder.decodePair("", (char) (KeyMask8757.key() ^ 0x87572d24), (char) (KeyMask8757.key() ^ 0x87572d3b)));
            // Invalid-input result: status 100 followed by a message string for the script.
            return new Object[]{new Double(100.0d), StringDecoder.decodePair("", (char) (KeyMask3D32.key() ^ 0x3d32bc4b), (char) (0x3d32bc75 ^ KeyMask3D32.key()))};
        }
        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodePair("", (char) (KeyMask93AB.key() ^ 0x93abfb1c), (char) (KeyMask8757.key() ^ 0x87572d39)), StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x194089b5), (char) (KeyMask1940.key() ^ 0x194089d8), (char) (KeyMask3D32.key() ^ 0x3d32bc70)) + args[0] + StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x194089a8), (char) (KeyMask3D32.key() ^ 0x3d32bcf8), (char) (KeyMask8757.key() ^ 0x87572d3a)) + args[1] + StringDecoder.decodePair("", (char) (KeyMask3D32.key() ^ 0x3d32bcdd), (char) (KeyMask1940.key() ^ 0x194089be)));
        // Pulls the streamer back out of the handle table; the cast throws ClassCastException if
        // the stored value is present but is not a DataStreamer.
        DataStreamer dataStreamer = (DataStreamer) ((LuaTable) args[0]).getTable(StringDecoder.decodePair("", (char) (KeyMask93AB.key() ^ 0x93abfb92), (char) (KeyMask93AB.key() ^ 0x93abfb16)));
        // A table without a streamer entry counts as an internal error (101), not as invalid
        // input.
        if (dataStreamer == null) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (KeyMask8757.key() ^ 0x87572dab), (char) (KeyMask93AB.key() ^ 0x93abfb97), (char) (KeyMask3D32.key() ^ 0x3d32bc74)), StringDecoder.decodePair("", (char) (KeyMask3D32.key() ^ 0x3d32bc2b), (char) (KeyMask3D32.key() ^ 0x3d32bc71)));
            return new Object[]{new Double(101.0d), StringDecoder.decodeTriple("", (char) (KeyMask3D32.key() ^ 0x3d32bcd2), (char) (KeyMask93AB.key() ^ 0x93abfb96), (char) (KeyMask3D32.key() ^ 0x3d32bc74))};
        }
        // Held in a final local so both anonymous listeners below can capture the same script
        // function.
        final Function function = (Function) args[1];
        // Both new listeners route to the same script function; the error path passes (code,
        // message, extra) and the update path passes (code, data).
        dataStreamer.setcallback(new DataStreamer.ErrorListener() {
            static {
                try {
                    Class.forName("");
                } catch (Exception e) {}
            }

            @Override
            public void onError(int code, String message, int extra) {
                StreamingLib.relayErrorCallback(StreamingLib.this, function, code, message, extra);
            }
        }, new DataStreamer.UpdateListener() {
            static {
                try {
                    Class.forName("");
                } catch (Exception e) {}
            }

            @Override
            public void onUpdate(int code, Object data) {
                StreamingLib.relayUpdateCallback(StreamingLib.this, function, code, data);
            }
        });
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (KeyMask1940.key() ^ 0x1940897c), (char) (0x3d32bc75 ^ KeyMask3D32.key())), StringDecoder.decodeTriple("", (char) (KeyMask93AB.key() ^ 0x93abfb94), (char) (KeyMask1940.key() ^ 0x1940896e), (char) (KeyMask93AB.key() ^ 0x93abfb1b)));
        // Success returns only the status 0, with no message element.
        return new Object[]{new Double(0.0d)};
    }

    /**
     * Calls the script function with the error code and extra value converted to Double and the
     * message passed as is. A null function is ignored, and any exception from the script is
     * caught and only logged, so it never propagates back into the streamer that raised the event.
     */
    private void invokeErrorCallback(Function function, int code, Object message, int extra) {
        if (function != null) {
            try {
                function.execute(new Object[]{new Double(code), message, new Double(extra)});
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodePair("", (char) (KeyMask93AB.key() ^ 0x93abfb53), (char) (KeyMask93AB.key() ^ 0x93abfb17)), "" + e);
            }
        }
    }

    /**
     * Same pattern as invokeErrorCallback but with two arguments, the code as a Double and the
     * data object unchanged; script exceptions are logged and swallowed.
     */
    private void invokeUpdateCallback(Function function, int code, Object data) {
        if (function != null) {
            try {
                function.execute(new Object[]{new Double(code), data});
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTriple("", (char) (KeyMask8757.key() ^ 0x87572d7f), (char) (KeyMask3D32.key() ^ 0x3d32bc4f), (char) (KeyMask93AB.key() ^ 0x93abfb1b)), "" + e);
            }
        }
    }

    /**
     * Static forwarder that lets the update listeners reach the private update path on the owning
     * instance.
     */
    public static void relayUpdateCallback(StreamingLib streamingLib, Function function, int code, Object data) {
        streamingLib.invokeUpdateCallback(function, code, data);
    }

    /**
     * Stops the streamer held in the handle table at args[0]. The result is {0} only if stop()
     * reported true; a missing argument, nil, a non-table, a table without a streamer, or a false
     * stop all give {100}.
     */
    public final Object[] deregisterdatastream(Object[] args) {
        // Starts as false so every path that never reaches stop() reports failure.
        boolean stopped = false;
        if (args == null || args.length <= 0 || args[0] == LuaNil.nil) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodePair("", (char) (KeyMask1940.key() ^ 0x19408939), (char) (KeyMask93AB.key() ^ 0x93abfb1f)), StringDecoder.decodePair("", (char) (KeyMask93AB.key() ^ 0x93abfb4f), (char) (KeyMask93AB.key() ^ 0x93abfb1e)));
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTriple("", (char) (KeyMask8757.key() ^ 0x87572d51), (char) (KeyMask8757.key() ^ 0x87572d73), (char) (KeyMask8757.key() ^ 0x87572d3a)), StringDecoder.decodePair("", (char) (KeyMask3D32.key() ^ 0x3d32bc79), (char) (KeyMask1940.key() ^ 0x194089b3)) + args[0] + StringDecoder.decodePair("", (char) (KeyMask8757.key() ^ 0x87572dce), (char) (KeyMask3D32.key() ^ 0x3d32bc70)));
            // A non-table argument skips the lookup silently; only the log line above records the
            // call.
            if (args[0] instanceof LuaTable) {
                DataStreamer dataStreamer = (DataStreamer) ((LuaTable) args[0]).getTable(StringDecoder.decodeTriple("", (char) (KeyMask93AB.key() ^ 0x93abfb1b), (char) (KeyMask3D32.key() ^ 0x3d32bc67), (char) (KeyMask3D32.key() ^ 0x3d32bc74)));
                if (dataStreamer != null) {
                    stopped = dataStreamer.stop();
                }
            }
        }
        // Logged on every path, whether or not a stop actually happened.
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x19408940), (char) (KeyMask3D32.key() ^ 0x3d32bcda), (char) (0x93abfb1f ^ KeyMask93AB.key())), StringDecoder.decodePair("", (char) (KeyMask1940.key() ^ 0x194089ba), (char) (KeyMask93AB.key() ^ 0x93abfb17)));
        // Status only, with no message: for example, a stop() that returns false yields {100.0}.
        return new Object[]{new Double(stopped ? 0.0d : 100.0d)};
    }

    /**
     * Dispatches by index: 0 and 2 register a stream, 1 and 3 deregister one, 4 attaches
     * callbacks, and any other index returns null instead of a status array.
     */
    @Override
    public Object[] execute(int methodIndex, Object[] args) {
        if (methodIndex != 0 && methodIndex != 2) {
            if (methodIndex == 1 || methodIndex == 3) {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x1940894d), (char) (KeyMask3D32.key() ^ 0x3d32bc25), (char) (KeyMask8757.key() ^ 0x87572d3d)), StringDecoder.decodePair("", (char) (KeyMask8757.key() ^ 0x87572dc4), (char) (KeyMask8757.key() ^ 0x87572d38)));
                return deregisterdatastream(args);
            } else if (methodIndex != 4) {
                // Unknown index: null rather than an error code, so callers must handle a null
                // result.
                return null;
            } else {
                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (KeyMask8757.key() ^ 0x87572dc1), (char) (KeyMask8757.key() ^ 0x87572d77), (char) (KeyMask93AB.key() ^ 0x93abfb1e)), StringDecoder.decodeTriple("", (char) (KeyMask3D32.key() ^ 0x3d32bce7), (char) (KeyMask93AB.key() ^ 0x93abfb40), (char) (KeyMask1940.key() ^ 0x194089b0)));
                return attachDataStreamCallbacks(args);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeTriple("", (char) (KeyMask93AB.key() ^ 0x93abfb9f), (char) (KeyMask3D32.key() ^ 0x3d32bc6d), (char) (KeyMask1940.key() ^ 0x194089b1)), StringDecoder.decodePair("", (char) (KeyMask93AB.key() ^ 0x93abfbf5), (char) (KeyMask93AB.key() ^ 0x93abfb16)));
            return registerfordatastream(args);
        }
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the names
     * seen by every later caller.
     */
    @Override
    public String[] getMethods() {
        return methods;
    }

    /**
     * Computed on every call rather than cached.
     */
    @Override
    public String getNameSpace() {
        return StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x194089b2), (char) (KeyMask1940.key() ^ 0x194089f5), (char) (KeyMask93AB.key() ^ 0x93abfb1e));
    }

    /**
     * Creates and starts a streamer. Expects exactly four arguments: a type string, a
     * configuration table, a mode string and a script callback. Checks run in the order callback,
     * type, mode, table, so the reported error names the first bad slot in that order rather than
     * in argument order. On success it returns {handle table, status}; every failure returns
     * {status, message}.
     */
    public final Object[] registerfordatastream(Object[] args) {
        KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodePair("", (char) (KeyMask3D32.key() ^ 0x3d32bc6e), (char) (KeyMask8757.key() ^ 0x87572d3f)), StringDecoder.decodePair("", (char) (KeyMask3D32.key() ^ 0x3d32bc4a), (char) (KeyMask3D32.key() ^ 0x3d32bc75)));
        // The status reported when start() returns false: the invalid-input code, not the
        // internal-error code.
        double failureStatus = 100.0d;
        // Any argument count other than four, including extra trailing arguments, falls through to
        // the generic invalid-input result at the end.
        if (args != null && args.length == 4) {
            if (args[3] != LuaNil.nil && args[3] instanceof Function) {
                final Function function = (Function) args[3];
                if (args[0] != LuaNil.nil && args[0] instanceof String) {
                    String type = (String) args[0];
                    if (args[2] != LuaNil.nil && args[2] instanceof String) {
                        // The mode is binary: a case-insensitive match on one fixed word selects
                        // 1, and any other string, including an empty one, selects 2.
                        int mode = ((String) args[2]).equalsIgnoreCase(StringDecoder.decodePair("", (char) (KeyMask8757.key() ^ 0x87572d1d), (char) (KeyMask1940.key() ^ 0x194089b0))) ? 1 : 2;
                        if (args[1] != LuaNil.nil && args[1] instanceof LuaTable) {
                            LuaTable luaTable = (LuaTable) args[1];
                            // Only one stream type is recognised, compared without regard to case;
                            // any other type returns 100 with the type echoed in the message.
                            if (type.equalsIgnoreCase(StringDecoder.decodePair("", (char) (KeyMask8757.key() ^ 0x87572dc6), (char) (KeyMask3D32.key() ^ 0x3d32bc74)))) {
                                // Factory selector 0 is the only one this class requests; a null
                                // instance is reported as an internal error (101).
                                DataStreamer instance = DataStreamingFactory.getInstance(0);
                                if (instance == null) {
                                    return new Object[]{new Double(101.0d), StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x194089fb), (char) (KeyMask93AB.key() ^ 0x93abfb5f), (char) (KeyMask1940.key() ^ 0x194089b1)) + type + StringDecoder.decodeTriple("", (char) (KeyMask93AB.key() ^ 0x93abfb9d), (char) (KeyMask93AB.key() ^ 0x93abfbe2), (char) (0x93abfb19 ^ KeyMask93AB.key()))};
                                }
                                // Passes the table's backing map straight to the streamer along
                                // with the mode and two listeners that forward to the captured
                                // script function.
                                instance.setConfigurationParams(luaTable.map, mode, function != null ? new DataStreamer.ErrorListener() {
                                    static {
                                        try {
                                            Class.forName("");
                                        } catch (Exception e) {}
                                    }

                                    @Override
                                    public void onError(int code, String message, int extra) {
                                        StreamingLib.relayErrorCallback(StreamingLib.this, function, code, message, extra);
                                    }
                                } : null, function != null ? new DataStreamer.UpdateListener() {
                                    static {
                                        try {
                                            Class.forName("");
                                        } catch (Exception e) {}
                                    }

                                    @Override
                                    public void onUpdate(int code, Object data) {
                                        StreamingLib.relayUpdateCallback(StreamingLib.this, function, code, data);
                                    }
                                } : null);
                                // Configuration must come before start(); the streamer is stored
                                // in the handle table whether or not start succeeded, so a script
                                // can still deregister it after a failed start.
                                boolean start = instance.start();
                                LuaTable resultTable = new LuaTable(0, 2);
                                // This entry is what deregisterdatastream and
                                // attachDataStreamCallbacks read back, so they depend on the key
                                // used here.
                                resultTable.setTable(StringDecoder.decodePair("", (char) (KeyMask3D32.key() ^ 0x3d32bc42), (char) (KeyMask1940.key() ^ 0x194089bf)), instance);
                                KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodePair("", (char) (KeyMask3D32.key() ^ 0x3d32bcb6), (char) (KeyMask1940.key() ^ 0x194089b3)), StringDecoder.decodePair("", (char) (KeyMask1940.key() ^ 0x19408974), (char) (KeyMask93AB.key() ^ 0x93abfb1c)));
                                // Element order differs from the failure results: the handle table
                                // comes first and the status second, for example {table, 0.0}
                                // after a successful start or {table, 100.0} after a failed one.
                                return new Object[]{resultTable, new Double(start ? 0.0d : failureStatus)};
                            }
                            // Unsupported type: status 100 and a message that includes the type.
                            return new Object[]{new Double(100.0d), StringDecoder.decodePair("", (char) (KeyMask1940.key() ^ 0x19408996), (char) (KeyMask1940.key() ^ 0x194089b4)) + type + StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x1940890e), (char) (KeyMask8757.key() ^ 0x87572dda), (char) (KeyMask8757.key() ^ 0x87572d3a))};
                        }
                        KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodePair("", (char) (KeyMask93AB.key() ^ 0x93abfbdf), (char) (KeyMask8757.key() ^ 0x87572d3b)), StringDecoder.decodePair("", (char) (0x93abfbf9 ^ KeyMask93AB.key()), (char) (KeyMask93AB.key() ^ 0x93abfb18)) + args[1] + StringDecoder.decodePair("", (char) (KeyMask8757.key() ^ 0x87572dae), (char) (KeyMask93AB.key() ^ 0x93abfb1a)));
                        // Configuration argument missing or not a table: status 100 with the
                        // offending value in the message.
                        return new Object[]{new Double(100.0d), StringDecoder.decodePair("", (char) (KeyMask3D32.key() ^ 0x3d32bc0e), (char) (KeyMask3D32.key() ^ 0x3d32bc76)) + args[1] + StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x194089b0), (char) (KeyMask1940.key() ^ 0x194089ca), (char) (KeyMask1940.key() ^ 0x194089b7))};
                    }
                    KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodePair("", (char) (KeyMask1940.key() ^ 0x19408988), (char) (KeyMask8757.key() ^ 0x87572d39)), StringDecoder.decodePair("", (char) (KeyMask8757.key() ^ 0x87572d14), (char) (KeyMask8757.key() ^ 0x87572d38)) + args[2] + StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x19408979), (char) (KeyMask1940.key() ^ 0x19408912), (char) (KeyMask3D32.key() ^ 0x3d32bc77)));
                    // Mode argument missing or not a string: status 100 with that value echoed.
                    return new Object[]{new Double(100.0d), StringDecoder.decodeTriple("", (char) (KeyMask3D32.key() ^ 0x3d32bcd1), (char) (KeyMask93AB.key() ^ 0x93abfb88), (char) (KeyMask3D32.key() ^ 0x3d32bc72)) + args[2] + StringDecoder.decodeTriple("", (char) (KeyMask8757.key() ^ 0x87572d7e), (char) (KeyMask93AB.key() ^ 0x93abfba7), (char) (KeyMask8757.key() ^ 0x87572d3b))};
                }
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x19408904), (char) (KeyMask8757.key() ^ 0x87572d22), (char) (KeyMask93AB.key() ^ 0x93abfb1a)), StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x194089e4), (char) (KeyMask93AB.key() ^ 0x93abfb8c), (char) (0x3d32bc75 ^ KeyMask3D32.key())) + args[0] + StringDecoder.decodeTriple("", (char) (KeyMask93AB.key() ^ 0x93abfbec), (char) (KeyMask3D32.key() ^ 0x3d32bcc9), (char) (KeyMask1940.key() ^ 0x194089b3)));
                // Type argument missing or not a string: status 100 with the value echoed.
                return new Object[]{new Double(100.0d), StringDecoder.decodeTriple("", (char) (KeyMask3D32.key() ^ 0x3d32bc7e), (char) (KeyMask3D32.key() ^ 0x3d32bc9a), (char) (KeyMask8757.key() ^ 0x87572d3a)) + args[0] + StringDecoder.decodeTriple("", (char) (KeyMask93AB.key() ^ 0x93abfbad), (char) (KeyMask8757.key() ^ 0x87572d95), (char) (KeyMask3D32.key() ^ 0x3d32bc76))};
            }
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodePair("", (char) (KeyMask8757.key() ^ 0x87572d4f), (char) (KeyMask3D32.key() ^ 0x3d32bc75)), StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x19408997), (char) (KeyMask3D32.key() ^ 0x3d32bcdc), (char) (KeyMask1940.key() ^ 0x194089b2)));
            // Callback missing or not a function: status 100 with args[3] echoed.
            return new Object[]{new Double(100.0d), StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x194089a8), (char) (KeyMask8757.key() ^ 0x87572d51), (char) (KeyMask93AB.key() ^ 0x93abfb1e)) + args[3] + StringDecoder.decodeTriple("", (char) (KeyMask1940.key() ^ 0x1940890d), (char) (KeyMask3D32.key() ^ 0x3d32bcff), (char) (KeyMask1940.key() ^ 0x194089b1))};
        }
        KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodePair("", (char) (KeyMask8757.key() ^ 0x87572df4), (char) (KeyMask93AB.key() ^ 0x93abfb1a)), StringDecoder.decodePair("", (char) (0x93abfbf9 ^ KeyMask93AB.key()), (char) (0x93abfb19 ^ KeyMask93AB.key())));
        // Wrong argument count or a null argument array: status 100 with a fixed message that does
        // not echo any argument.
        return new Object[]{new Double(100.0d), StringDecoder.decodeTriple("", (char) (KeyMask3D32.key() ^ 0x3d32bc61), (char) (KeyMask93AB.key() ^ 0x93abfb15), (char) (KeyMask1940.key() ^ 0x194089b5))};
    }
}
