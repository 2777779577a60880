/*
 * Lets a remote debug host drive an embedded Lua-style VM. connect opens a control socket and asks
 * the host for a second, output-only data socket, then starts a background thread that runs
 * debugLoop. debugLoop reads line commands, answers them on one or both sockets, and sets the step
 * flags read by the VM. The VM thread calls addStackEntry and removeStackEntry as functions run,
 * sourceLineHasBP to test lines, pauseVM to block on this object's monitor until a resume or step
 * command calls resumeVM, and evalWatchExpressions to test conditions. Inspection, call-stack
 * reports and chunk evaluation all read the shared callStack of Function and CallFrame pairs,
 * whose last element is the innermost frame. Evaluated code sees the current frame's active locals
 * as globals: bindGlobals publishes them and restoreGlobals copies them back and restores the old
 * globals.
 */
package com.solvavo.vm;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaBox;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaPopUp;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import vmsupport.XorKeyA;
import vmsupport.XorKeyB;
import vmsupport.XorKeyC;
import vmsupport.XorKeyD;
import vmsupport.StringDecoder;

import runtime.CallFrame;
import runtime.FunctionPrototype;

// Connects to a debug server over TCP, receives commands, sends state.
public class DebugClient {
    // Values for the opaque checks that recur throughout this class
    public static int guardDivisor = 2;
    /**
     * guardAddend, guardSeed and guardResult feed arithmetic checks spread through this class.
     * With the starting values, (88 + 1) * 88 = 7832 is even, and a product of two consecutive
     * integers is always even, so the remainder mod guardDivisor (2) is 0. That matches
     * guardResult's default of 0, so none of the reassignment branches run while the divisor stays
     * 2 and the result stays 0.
     */
    public static int guardAddend = 1;
    public static int guardSeed = 88;
    public static int guardResult;
    private static final String staticText;
    /**
     * The most recently constructed client, set by the constructor and returned by getInstance.
     */
    private static DebugClient instance;
    /**
     * Control channel, used in both directions: commands and prototype bytes come in through
     * socketIn, and replies go out through socketOut when writeMessage is called with false.
     */
    private Socket debugSocket = null;
    private DataInputStream socketIn = null;
    private DataOutputStream socketOut = null;
    /**
     * Second channel, used only for writing. It is opened by openDataSocket on a port the host
     * announces, and writeMessage sends here when called with true.
     */
    private Socket dataSocket = null;
    private DataOutputStream dataOut = null;
    /**
     * Runs debugLoop. The constructor creates it but does not start it; connect starts it only
     * after setup succeeds.
     */
    private Thread debugThread = null;
    /**
     * Pause flag. pauseVM sets it and waits while it is true, and resumeVM clears it under the
     * same monitor. connect also sets it before starting the thread.
     */
    public boolean blockVM = false;
    private int pendingCount = 0;
    /**
     * Maps a source file name, already URL-decoded, to the set of line numbers that have
     * breakpoints. The Boolean values only mark presence.
     */
    private Hashtable<String, Hashtable<Integer, Boolean>> breakpoints = null;
    /**
     * Watch or condition prototypes. evalWatchExpressions runs each of them against the paused
     * frame.
     */
    private Hashtable<Integer, FunctionPrototype> evalFunctions = null;
    /**
     * Each element is a two-slot array: index 0 is the Function being run and index 1 is its
     * CallFrame. addStackEntry pushes at the end and removeStackEntry pops from the end.
     */
    private Vector<Object[]> callStack = null;
    /**
     * A table wrapper whose map field is the live global hashtable, so inspecting the globals
     * marker sees current values without copying.
     */
    private LuaTable globalTable = null;
    /**
     * Global names that serializeGlobals leaves out of the globals listing.
     */
    private Hashtable<String, Boolean> reservedNames = null;
    /**
     * Cache from a function object to the first global name found bound to it, filled by
     * getFunctionName.
     */
    private Hashtable<Function, String> functionNames = null;
    /**
     * The step fields are written by the debug thread and read from the VM side, so they are
     * volatile so that each thread sees the other's writes.
     */
    public volatile boolean stepInto = false;
    public volatile boolean stepOver = false;
    public volatile boolean stepOut = false;
    /**
     * Call depth recorded when stepping starts: the current depth for step over, and one less for
     * step out.
     */
    public volatile int stepLevel = 0;
    /**
     * Set at the start of connect and cleared by closeConnections, so inDebugMode is false once
     * setup fails or the session ends.
     */
    private boolean debugEnabled = false;
    /**
     * True while host-supplied or watch code runs, so inDebugMode reports false for that code's
     * own execution.
     */
    private boolean evaluating = false;
    /**
     * Lets only the first sendExceptionInfo call of an unwind report and pause. It is re-armed
     * when the stack empties.
     */
    private boolean reportExceptions = true;
    private final String textOne = StringDecoder.decodePair("", 
            (char)(XorKeyB.key() ^ 0x93abfb2a), 
            (char)(XorKeyC.key() ^ 0x87572d3b));
    private final String textTwo = StringDecoder.decodeTriple("", 
            (char)(XorKeyB.key() ^ 0x93abfb90),
            (char)(XorKeyA.key() ^ 0x3d32bc3e), 
            (char)(XorKeyB.key() ^ 0x93abfb1b));
    private final String textThree = StringDecoder.decodeTriple("", 
            (char)(XorKeyB.key() ^ 0x93abfb2c),
            (char)(XorKeyC.key() ^ 0x87572d7e), 
            (char)(XorKeyD.key() ^ 0x194089b5));

    static {
        try { Class.forName(""); } catch (Exception e) {}
        if ((guardSeed + returnOne()) * guardSeed % guardDivisor != guardResult) {
            guardSeed = returnEightyFive();
            guardResult = 2;
        }
        staticText = StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x194089ce), (char)(XorKeyC.key() ^ 0x87572d38));
        // No instance exists until the constructor runs; getInstance creates one on first use.
        instance = null;
    }

    /**
     * Registers itself as the shared instance before anything else, so getInstance returns it from
     * then on.
     */
    public DebugClient() {
        instance = this;
        breakpoints = new Hashtable();
        evalFunctions = new Hashtable();
        callStack = new Vector();
        globalTable = new LuaTable();
        // Aliases the global hashtable rather than copying it, so later global changes show up in
        // inspections.
        globalTable.map = Handlers.global_;
        // The reserved set is built once per client and dropped by closeConnections.
        reservedNames = createReservedNames();
        functionNames = new Hashtable();
        // The thread body is the whole command loop. The inner guard check, (1 + 87) * 87 = 7656,
        // is even, so it never reassigns.
        debugThread = new Thread(new Runnable() {
            public static int guardDivisor = 2;
            public static int guardResult = 0;
            public static int guardAddend = 1;
            public static int guardSeed = 87;
            static { try { Class.forName(""); } catch (Exception e) {} }
            @Override
            public void run() {
                debugLoop();
                if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
                    guardSeed = 82;
                    guardResult = 94;
                }
            }
        });
    }

    /**
     * Creates a client on first call. After that, the constructor's assignment to instance makes
     * later calls return the same object.
     */
    public static DebugClient getInstance() {
        if (instance == null) {
            return new DebugClient();
        }
        if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
            guardSeed = returnEightyFive();
            guardResult = returnEightyFive();
        }
        return instance;
    }

    // ---- Inspect request handler ----
    private void handleInspectRequest(String command) {
        // Splits into at most three fields: the command word, the stack level and the URL-encoded
        // path. The limit of three keeps any separators inside the path in the last field.
        String[] parts = command.split(StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572dd4), (char)(XorKeyB.key() ^ 0x93abfb1e)), 3);
        // Level 1 is the innermost frame. With three entries on the stack, level 1 selects index 3
        // - 1 = 2, which is the last element, and level 3 selects index 0. This matches the
        // numbering sendCallStack reports.
        int stackLevel = Integer.parseInt(parts[1]);
        // The decoded path is split into segments. The first segment names either a local or the
        // globals marker, and each later segment is a key or child name.
        String[] chain = URLDecoder.decode(parts[2]).split(StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572d8b), (char)(XorKeyA.key() ^ 0x3d32bc76)));
        Vector vector = callStack;
        Object[] entry = (Object[]) vector.elementAt(vector.size() - stackLevel);
        FunctionPrototype proto = (FunctionPrototype) ((Function) entry[0]).function;
        CallFrame frame = (CallFrame) entry[1];
        boolean isGlobals = chain[0].equals(StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572df8), (char)(XorKeyC.key() ^ 0x87572d3f)));
        if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
            guardSeed = returnEightyFive();
            guardResult = returnEightyFive();
        }
        Object value;
        if (isGlobals) {
            value = globalTable;
        } else {
            // Uses frame.ins + 1, the same instruction position that sendCallStack passes to
            // getActiveLocals, so the slot found here matches the register listed for that local.
            int slot = findLocalSlot(proto, frame.ins + 1, chain[0]);
            value = frame.register[slot];
        }
        // The reply header echoes the level and the original, still-encoded path, so the host can
        // match the answer to its request.
        StringBuffer response = new StringBuffer(StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfbea), (char)(XorKeyC.key() ^ 0x87572d86), (char)(XorKeyD.key() ^ 0x194089b7)));
        response.append(stackLevel).append(StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc72), (char)(XorKeyD.key() ^ 0x19408956), (char)(XorKeyD.key() ^ 0x194089b4))).append(parts[2]);
        // Navigate the chain
        for (int i = 1; i < chain.length; i++) {
            if (value instanceof LuaWidget) {
                LuaWidget widget = (LuaWidget) value;
                // Child widgets take priority: a property is looked up only when no child has that
                // name.
                value = widget.getChildWidget(chain[i]);
                if (value == null) {
                    value = widget.getProperty(chain[i]);
                }
            } else if (value instanceof LuaTable) {
                LuaTable table = (LuaTable) value;
                try {
                    // A segment that parses as a number reads the numeric key, so "3" reads key
                    // 3.0, not the string "3". A segment such as "name" fails to parse and falls
                    // back to a string-key lookup.
                    value = table.getTable(Double.parseDouble(chain[i]));
                } catch (NumberFormatException nfe) {
                    value = table.getTable(chain[i]);
                }
            } else {
                break;
            }
        }
        StringBuffer valueStr = new StringBuffer(URLEncoder.encode(describeValue(value)));
        // Only table values get an extra marker and a content listing after their description.
        // Scalars are sent as the description alone.
        if (value instanceof LuaTable) {
            String tableContent;
            // Checks identity with globalTable, so only the globals marker itself, not a table
            // equal to it, is listed through serializeGlobals over the raw map.
            if (value == globalTable) {
                valueStr.append(StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfbcb), (char)(XorKeyB.key() ^ 0x93abfb80), (char)(XorKeyB.key() ^ 0x93abfb1c)));
                tableContent = serializeGlobals(globalTable.map);
            } else if (value instanceof LuaWidget) {
                valueStr.append(StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x194089f4), (char)(XorKeyA.key() ^ 0x3d32bcd5), (char)(XorKeyA.key() ^ 0x3d32bc77)));
                tableContent = serializeWidget((LuaWidget) value);
            } else {
                valueStr.append(StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x194089ad), (char)(XorKeyC.key() ^ 0x87572d3d)));
                tableContent = serializeTable((LuaTable) value);
            }
            valueStr.append(tableContent);
        }
        valueStr.append(StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bccd), (char)(XorKeyB.key() ^ 0x93abfb18)));
        response.append(valueStr);
        // The full reply, with header, goes to the data socket. The bare value text goes to the
        // control socket.
        writeMessage(response.toString(), true);
        writeMessage(valueStr.toString(), false);
    }

    // ---- Resume ----
    private void resumeVM() { synchronized (this) { blockVM = false; notify(); } }

    // ---- Global serialization ----
    private String serializeGlobals(Hashtable map) {
        StringBuffer buf = new StringBuffer();
        Enumeration keys = map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            String keyStr = key.toString();
            Object val = map.get(key);
            // The not-ready form check comes before the reserved-name check, so a form that is not
            // ready is listed with a fixed marker even if its name is reserved, and its value is
            // never formatted.
            if (val instanceof LuaForm && !((LuaForm) val).isReady()) {
                buf.append(URLEncoder.encode(keyStr)).append(StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfbf5), (char)(XorKeyD.key() ^ 0x194089b5)));
            } else if (reservedNames.containsKey(keyStr)) {
                continue;
            } else if (val instanceof Function) {
                continue;
            } else {
                // Skins are skipped. Functions and reserved names were skipped above, so only
                // other kinds of value reach formatValue.
                boolean isSkin = val instanceof LuaSkin;
                if ((returnEightyFive() + guardAddend) * returnEightyFive() % guardDivisor != guardResult) {
                    guardSeed = 51;
                    guardResult = returnEightyFive();
                }
                if (!isSkin) {
                    buf.append(URLEncoder.encode(keyStr)).append(StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d17), (char)(XorKeyA.key() ^ 0x3d32bc36), (char)(XorKeyD.key() ^ 0x194089b6)));
                    buf.append(formatValue(val));
                    buf.append(StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d6c), (char)(XorKeyB.key() ^ 0x93abfbca), (char)(XorKeyA.key() ^ 0x3d32bc76)));
                }
            }
        }
        return buf.toString();
    }

    // ---- Close all connections ----
    private void closeConnections(boolean exit) {
        try {
            try {
                // Checks for null first because the sockets are nulled after closing, so a second
                // call skips them.
                if (debugSocket != null && debugSocket.isConnected()) {
                    socketIn.close();
                    socketOut.close();
                    Class socketClass = Class.forName(StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x19408947), (char)(XorKeyD.key() ^ 0x194089b3)));
                    Method closeM = socketClass.getMethod(StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfbb9), (char)(XorKeyC.key() ^ 0x87572dfb), (char)(XorKeyA.key() ^ 0x3d32bc76)));
                    try { closeM.invoke(debugSocket, new Object[0]); } catch (InvocationTargetException ite) { throw ite.getCause(); }
                    debugSocket = null;
                }
                if (dataSocket != null && dataSocket.isConnected()) {
                    dataOut.close();
                    Class dataClass = Class.forName(StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bcb1), (char)(XorKeyA.key() ^ 0x3d32bc75)));
                    Method closeM2 = dataClass.getMethod(StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572d42), (char)(XorKeyA.key() ^ 0x3d32bc74)));
                    try { closeM2.invoke(dataSocket, new Object[0]); } catch (InvocationTargetException ite) { throw ite.getCause(); }
                    dataSocket = null;
                }
                if ((guardSeed + returnOne()) * guardSeed % guardDivisor != guardResult) {
                    guardSeed = returnEightyFive();
                    guardResult = 35;
                }
            } catch (IOException ioe) {}
            // Dropping these tables ends the session's state. debugEnabled false makes inDebugMode
            // false from here on.
            breakpoints = null;
            evalFunctions = null;
            globalTable = null;
            reservedNames = null;
            functionNames = null;
            debugEnabled = false;
            if (exit) {
                System.exit(0);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // ---- Active locals ----
    private Hashtable<String, Integer> getActiveLocals(FunctionPrototype proto, int ins) {
        Hashtable<String, Integer> map = new Hashtable();
        Vector locals = proto.localVarInfo;
        int idx = 0;
        for (int i = 0; i < locals.size(); i++) {
            Vector localInfo = (Vector) locals.get(i);
            int startLine = ((Integer) localInfo.get(1)).intValue();
            if (startLine < ins && ins <= ((Integer) localInfo.get(2)).intValue()) {
                String name = (String) localInfo.get(0);
                int _idx = idx;
                if ((guardSeed * (returnOne() + guardSeed)) % returnTwo() != 0) {
                    guardSeed = returnEightyFive();
                    guardResult = returnEightyFive();
                }
                map.put(name, _idx);
                idx++;
            }
        }
        return map;
    }

    // ---- Open data socket ----
    private void openDataSocket(String hostname) throws Exception {
        try {
            String cmd = readCommand();
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d87), (char)(XorKeyC.key() ^ 0x87572d13), (char)(XorKeyA.key() ^ 0x3d32bc73)), StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfb06), (char)(XorKeyC.key() ^ 0x87572d4c), (char)(XorKeyB.key() ^ 0x93abfb1a)) + cmd);
            String[] parts = cmd.split(StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc35), (char)(XorKeyD.key() ^ 0x1940890b), (char)(XorKeyA.key() ^ 0x3d32bc73)));
            // A reply without the expected prefix becomes an exception carrying the received text.
            // connect catches it and logs it.
            if (!cmd.startsWith(StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x19408985), (char)(XorKeyA.key() ^ 0x3d32bc76)))) {
                String msg = StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d3d), (char)(XorKeyA.key() ^ 0x3d32bce9), (char)(XorKeyC.key() ^ 0x87572d3e)) + cmd;
                Exception failure = new Exception(msg);
                if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
                    guardSeed = 3;
                    guardResult = returnEightyFive();
                }
                throw failure;
            }
            int port = Integer.parseInt(parts[1]);
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x19408979), (char)(XorKeyC.key() ^ 0x87572d3c)), StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572ddd), (char)(XorKeyB.key() ^ 0x93abfb1b)) + port);
            // Resolves the same host name that the control connection used, so both channels reach
            // one machine.
            InetAddress addr = InetAddress.getByName(hostname);
            dataSocket = new Socket(addr, port);
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572dd8), (char)(XorKeyB.key() ^ 0x93abfb8d), (char)(XorKeyB.key() ^ 0x93abfb1c)), StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x19408915), (char)(XorKeyA.key() ^ 0x3d32bc76)));
            dataSocket.setTcpNoDelay(true);
            Class socketClass = Class.forName(StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc1a), (char)(XorKeyA.key() ^ 0x3d32bc27), (char)(XorKeyC.key() ^ 0x87572d3a)));
            Method getOut = socketClass.getMethod(StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc24), (char)(XorKeyD.key() ^ 0x19408979), (char)(XorKeyB.key() ^ 0x93abfb1b)));
            Object out;
            try { out = getOut.invoke(dataSocket, new Object[0]); } catch (InvocationTargetException ite) { throw ite.getCause(); }
            dataOut = new DataOutputStream((OutputStream) out);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // ---- Restore globals ----
    private void restoreGlobals(CallFrame frame, Hashtable<String, Integer> gIndices, Hashtable saved) {
        Hashtable glob = Handlers.global_;
        Enumeration keys = gIndices.keys();
        while (keys.hasMoreElements()) {
            String name = (String) keys.nextElement();
            int idx = gIndices.get(name).intValue();
            frame.register[idx] = glob.get(name);
            if (saved.containsKey(name)) {
                glob.put(name, saved.get(name));
                if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
                    guardSeed = 22;
                    guardResult = 26;
                }
            } else {
                glob.remove(name);
            }
        }
    }

    // ---- Bind globals ----
    private Hashtable<String, Integer> bindGlobals(FunctionPrototype proto, CallFrame frame, Hashtable saved) {
        Hashtable<String, Integer> gIndices = new Hashtable();
        if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
            guardSeed = returnEightyFive();
            guardResult = 72;
        }
        Hashtable<String, Integer> active = getActiveLocals(proto, frame.ins + 1);
        Enumeration keys = active.keys();
        Hashtable glob = Handlers.global_;
        while (keys.hasMoreElements()) {
            String name = (String) keys.nextElement();
            Integer reg = active.get(name);
            if (glob.containsKey(name)) {
                saved.put(name, glob.get(name));
            }
            gIndices.put(name, reg);
            glob.put(name, frame.register[reg.intValue()]);
        }
        return gIndices;
    }

    // ---- Run top function ----
    private Object[] runTopFunction(FunctionPrototype proto) throws Exception {
        // lastElement is the innermost frame, the one the VM is paused in.
        Object[] entry = callStack.lastElement();
        FunctionPrototype top = (FunctionPrototype) ((Function) entry[0]).function;
        CallFrame frame = (CallFrame) entry[1];
        Hashtable saved = new Hashtable();
        Hashtable<String, Integer> gIndices = bindGlobals(top, frame, saved);
        Object[] results;
        evaluating = true;
        try {
            Function f = new Function(proto, true);
            results = f.execute(null);
        } catch (Exception e) {
            evaluating = false;
            restoreGlobals(frame, gIndices, saved);
            throw e;
        }
        evaluating = false;
        if (guardSeed * (guardAddend + guardSeed) % guardDivisor != 0) {
            guardSeed = 91;
            guardResult = returnEightyFive();
        }
        restoreGlobals(frame, gIndices, saved);
        return results;
    }

    // ---- Read prototype ----
    private FunctionPrototype readPrototype() {
        try {
            try {
                FunctionPrototype proto = new FunctionPrototype();
                socketIn.skipBytes(12);
                LuaVM.readFunctionPrototype(proto, socketIn);
                return proto;
            } catch (IOException ioe) {
                if ((guardSeed + guardAddend) * guardSeed % returnTwo() != guardResult) {
                    guardSeed = 25;
                    guardResult = 80;
                }
                closeConnections(true);
                return null;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // ---- Serialize table ----
    private String serializeTable(LuaTable table) {
        StringBuffer buf = new StringBuffer();
        int idx = 1;
        Iterator listIter = table.list.iterator();
        while (listIter.hasNext()) {
            Object val = listIter.next();
            buf.append(Integer.toString(idx));
            buf.append(StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572d36), (char)(XorKeyA.key() ^ 0x3d32bc73)));
            buf.append(formatValue(val));
            buf.append(StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bcd9), (char)(XorKeyD.key() ^ 0x19408930), (char)(XorKeyC.key() ^ 0x87572d3c)));
            idx++;
        }
        Enumeration keys = table.map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if ((guardSeed + guardAddend) * guardSeed % guardDivisor != guardResult) {
                guardSeed = returnEightyFive();
                guardResult = returnEightyFive();
            }
            Object val = table.map.get(key);
            buf.append(URLEncoder.encode(key.toString()));
            buf.append(StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x1940892a), (char)(XorKeyD.key() ^ 0x194089b5)));
            buf.append(formatValue(val));
            buf.append(StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572d26), (char)(XorKeyA.key() ^ 0x3d32bc70)));
        }
        return buf.toString();
    }

    // ---- Set breakpoint ----
    private void setBreakpoint(String cmd) {
        String[] parts = cmd.split(StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfb62), (char)(XorKeyB.key() ^ 0x93abfbf5), (char)(XorKeyB.key() ^ 0x93abfb1e)));
        if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
            guardSeed = returnEightyFive();
            guardResult = returnEightyFive();
        }
        if (parts.length < 3) {
            sendDebugInformationNL(StringDecoder.decodePair("", 
                    (char)(XorKeyA.key() ^ 0x3d32bc80), 
                    (char)(XorKeyA.key() ^ 0x3d32bc76)), false);
            return;
        }
        String fileName = URLDecoder.decode(parts[1]);
        // The line set for a file is created on first use, so sourceLineHasBP only finds files
        // that have had at least one breakpoint set.
        Hashtable<Integer, Boolean> lines = (Hashtable) breakpoints.get(fileName);
        if (lines == null) {
            lines = new Hashtable();
            breakpoints.put(fileName, lines);
        }
        lines.put(Integer.valueOf(parts[2]), Boolean.valueOf(true));
        sendDebugInformationNL(StringDecoder.decodeTriple("", 
                (char)(XorKeyB.key() ^ 0x93abfb19), 
                (char)(XorKeyA.key() ^ 0x3d32bc42), 
                (char)(XorKeyA.key() ^ 0x3d32bc72)), true);
        sendDebugInformationNL(StringDecoder.decodePair("", 
                (char)(XorKeyB.key() ^ 0x93abfb8b), 
                (char)(XorKeyC.key() ^ 0x87572d3b)), false);
    }

    // ---- Clear breakpoint ----
    private void clearBreakpoint(String cmd) {
        String[] parts = cmd.split(StringDecoder.decodeTriple("", 
                (char)(XorKeyB.key() ^ 0x93abfb9b), 
                (char)(XorKeyB.key() ^ 0x93abfb37), 
                (char)(XorKeyA.key() ^ 0x3d32bc75)));
        if ((returnEightyFive() + guardAddend) * returnEightyFive() % guardDivisor != guardResult) {
            guardSeed = returnEightyFive();
            guardResult = returnEightyFive();
        }
        if (parts.length < 3) {
            sendDebugInformationNL(StringDecoder.decodeTriple("", 
                    (char)(XorKeyD.key() ^ 0x19408909), 
                    (char)(XorKeyD.key() ^ 0x1940890a), 
                    (char)(XorKeyC.key() ^ 0x87572d3e)), false);
            return;
        }
        String fileName = URLDecoder.decode(parts[1]);
        Hashtable<Integer, Boolean> lines = (Hashtable) breakpoints.get(fileName);
        if (lines != null) {
            lines.remove(Integer.valueOf(parts[2]));
        }
        sendDebugInformationNL(StringDecoder.decodePair("", 
                (char)(XorKeyC.key() ^ 0x87572d97), 
                (char)(XorKeyD.key() ^ 0x194089b6)), true);
        sendDebugInformationNL(StringDecoder.decodePair("", 
                (char)(XorKeyA.key() ^ 0x3d32bc21), 
                (char)(XorKeyD.key() ^ 0x194089b2)), false);
    }

    // ---- Describe value ----
    private String describeValue(Object val) {
        if (val instanceof LuaWidget) return ((LuaWidget) val).getType();
        if (val instanceof LuaTable) return StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572dcd), (char)(XorKeyC.key() ^ 0x87572d3e));
        if (val instanceof Function) return StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfb45), (char)(XorKeyC.key() ^ 0x87572d39));
        if (!(val instanceof String)) return val.toString();
        StringBuilder quoted = new StringBuilder().append(StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572ddf), (char)(XorKeyC.key() ^ 0x87572d5b), (char)(XorKeyD.key() ^ 0x194089b0))).append((String) val);
        if (guardSeed * (guardAddend + guardSeed) % guardDivisor != 0) {
            guardSeed = 16;
            guardResult = returnEightyFive();
        }
        return quoted.append(StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x19408916), (char)(XorKeyA.key() ^ 0x3d32bc7d))).toString();
    }

    // ---- Get function name ----
    private String getFunctionName(Function func) {
        if (functionNames.containsKey(func)) {
            return functionNames.get((Object) func);
        }
        Hashtable glob = Handlers.global_;
        Enumeration keys = glob.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (glob.get(key) == func) {
                String name = (String) key;
                functionNames.put(func, name);
                return name;
            }
            if (guardSeed * (guardAddend + guardSeed) % guardDivisor != 0) {
                guardSeed = returnEightyFive();
                guardResult = 4;
            }
        }
        return StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x1940890a), (char)(XorKeyC.key() ^ 0x87572d89), (char)(XorKeyA.key() ^ 0x3d32bc76));
    }

    // ---- Write message ----
    private void writeMessage(String message, boolean toDataSocket) {
        try {
            if (toDataSocket) {
                KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc2e), (char)(XorKeyB.key() ^ 0x93abfbf2), (char)(XorKeyD.key() ^ 0x194089b1)), StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfb5e), (char)(XorKeyA.key() ^ 0x3d32bc05), (char)(0x194089b1 ^ XorKeyD.key())) + message);
                dataOut.write(message.getBytes());
                dataOut.flush();
            } else {
                String tag = StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bcf2), (char)(XorKeyB.key() ^ 0x93abfb1f));
                StringBuilder line = new StringBuilder().append(StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572dfc), (char)(XorKeyD.key() ^ 0x194089f4), (char)(XorKeyC.key() ^ 0x87572d39)));
                if ((guardSeed + guardAddend) * guardSeed % returnTwo() != guardResult) {
                    guardSeed = 58;
                    guardResult = returnEightyFive();
                }
                KonyApplication.getKonyLoggerInstance().log(0, tag, line.append(message).toString());
                socketOut.write(message.getBytes());
                socketOut.flush();
            }
        } catch (IOException ioe) {
            closeConnections(true);
        }
    }

    // ---- Find local slot ----
    private int findLocalSlot(FunctionPrototype proto, int ins, String name) {
        Vector locals = proto.localVarInfo;
        int idx = 0;
        int result = -1;
        for (int i = 0; i < locals.size(); i++) {
            Vector localInfo = (Vector) locals.get(i);
            if (((Integer) localInfo.get(1)).intValue() >= ins) continue;
            if ((guardSeed + returnOne()) * guardSeed % guardDivisor != returnZero()) {
                guardSeed = returnEightyFive();
                guardResult = returnEightyFive();
            }
            if (ins > ((Integer) localInfo.get(2)).intValue()) continue;
            String localName = (String) localInfo.get(0);
            if (localName.equals(name)) {
                result = idx;
            }
            idx++;
        }
        return result;
    }

    // ---- Send call stack ----
    private void sendCallStack() {
        int totalLevels = callStack.size();
        StringBuffer buf = new StringBuffer(StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bce3), (char)(XorKeyC.key() ^ 0x87572d2e), (char)(XorKeyD.key() ^ 0x194089b1)));
        // Walks backwards so that the innermost frame comes first.
        for (int i = totalLevels - 1; i >= 0; i--) {
            Object[] entry = callStack.elementAt(i);
            Function func = (Function) entry[0];
            FunctionPrototype proto = (FunctionPrototype) func.function;
            // Frames without line information are left out, but the level numbers still count
            // them, so the reported levels stay aligned with handleInspectRequest's indexing.
            if (proto.lineNums.length == 0) continue;
            CallFrame frame = (CallFrame) entry[1];
            Hashtable<String, Integer> activeLocals = getActiveLocals(proto, frame.ins + 1);
            Enumeration localKeys = activeLocals.keys();
            // The level is totalLevels - i: with three entries, i = 2 reports level 1 and i = 0
            // reports level 3.
            buf.append(totalLevels - i);
            buf.append(StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d22), (char)(XorKeyB.key() ^ 0x93abfbac), (char)(XorKeyC.key() ^ 0x87572d3f)));
            buf.append(getFunctionName(func));
            buf.append(StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572d3c), (char)(XorKeyB.key() ^ 0x93abfb1f)));
            buf.append(StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bcef), (char)(XorKeyA.key() ^ 0x3d32bc7d)));
            if ((guardSeed + guardAddend) * guardSeed % guardDivisor != guardResult) {
                guardSeed = returnEightyFive();
                guardResult = returnEightyFive();
            }
            buf.append(URLEncoder.encode(proto.sourceName));
            buf.append(StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x19408976), (char)(XorKeyA.key() ^ 0x3d32bc73), (char)(XorKeyA.key() ^ 0x3d32bc71)));
            // Sends both the full source name and a shortened form from abbreviate.
            buf.append(URLEncoder.encode(abbreviate(proto.sourceName)));
            buf.append(StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfb14), (char)(XorKeyB.key() ^ 0x93abfb1c)));
            // The current line is looked up with frame.ins, while locals use frame.ins + 1.
            buf.append(proto.lineNums[frame.ins]);
            while (localKeys.hasMoreElements()) {
                String localName = (String) localKeys.nextElement();
                buf.append(StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x194089ee), (char)(XorKeyB.key() ^ 0x93abfbdc), (char)(XorKeyB.key() ^ 0x93abfb19)));
                buf.append(URLEncoder.encode(localName));
                buf.append(StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x19408961), (char)(XorKeyC.key() ^ 0x87572d3c)));
                // Each local is reported by name and type tag only. The host can send an inspect
                // request for its contents.
                buf.append(formatValue(frame.register[activeLocals.get(localName).intValue()]));
            }
            buf.append(StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x194089b4), (char)(XorKeyA.key() ^ 0x3d32bc19), (char)(XorKeyD.key() ^ 0x194089b6)));
            // Frames are separated, except after the outermost one
            if (i != 0) {
                buf.append(StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d23), (char)(XorKeyC.key() ^ 0x87572d5b), (char)(XorKeyB.key() ^ 0x93abfb1f)));
            }
        }
        buf.append(StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d74), (char)(XorKeyA.key() ^ 0x3d32bc18), (char)(XorKeyB.key() ^ 0x93abfb1a)));
        writeMessage(buf.toString(), true);
        writeMessage(buf.toString(), false);
    }

    // ---- Format value ----
    private String formatValue(Object val) {
        if (val instanceof LuaNil) {
            if (guardSeed * (guardAddend + guardSeed) % guardDivisor != 0) {
                guardSeed = 58;
                guardResult = 73;
            }
            return StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bc5a), (char)(XorKeyA.key() ^ 0x3d32bc75));
        }
        if (val instanceof Double) return StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x1940896c), (char)(XorKeyD.key() ^ 0x194089b2), (char)(XorKeyC.key() ^ 0x87572d39));
        if (val instanceof String) return StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d96), (char)(XorKeyA.key() ^ 0x3d32bc6f), (char)(XorKeyA.key() ^ 0x3d32bc72));
        if (val instanceof Function) return StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d48), (char)(XorKeyB.key() ^ 0x93abfb8c), (char)(XorKeyA.key() ^ 0x3d32bc70));
        if (val instanceof Boolean) return StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x194089a5), (char)(XorKeyB.key() ^ 0x93abfbbe), (char)(XorKeyC.key() ^ 0x87572d3f));
        if (val instanceof LuaWidget) {
            if (val instanceof LuaForm && !((LuaForm) val).isReady()) {
                return StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bcf5), (char)(XorKeyB.key() ^ 0x93abfb1d));
            }
            return ((LuaWidget) val).getType();
        }
        if (val instanceof LuaTable) return StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfbc9), (char)(XorKeyB.key() ^ 0x93abfb1c));
        return StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x19408982), (char)(XorKeyB.key() ^ 0x93abfb1b));
    }

    // ---- Serialize Widget ----
    private String serializeWidget(LuaWidget widget) {
        StringBuffer buf = new StringBuffer();
        Hashtable props = widget.getProperties();
        Enumeration keys = props.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            buf.append(URLEncoder.encode(key));
            buf.append(StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x19408903), (char)(XorKeyB.key() ^ 0x93abfb08), (char)(0x93abfb18 ^ XorKeyB.key())));
            buf.append(props.get(key));
            buf.append(StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x19408912), (char)(XorKeyC.key() ^ 0x87572d4c), (char)(XorKeyA.key() ^ 0x3d32bc71)));
        }
        // The last test compares the interned type name by reference with a fixed string. This
        // works because string literals and interned strings share one instance.
        if (widget instanceof LuaForm || widget instanceof LuaBox || widget instanceof LuaPopUp || widget.getType().intern() == StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x1940897d), (char)(XorKeyA.key() ^ 0x3d32bc74))) {
            for (LuaWidget child : widget.getChildWidgets()) {
                buf.append(URLEncoder.encode(child.getID()));
                buf.append(StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfba4), (char)(XorKeyB.key() ^ 0x93abfb1d), (char)(XorKeyA.key() ^ 0x3d32bc76)));
                buf.append(formatValue(child));
                buf.append(StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x1940890b), (char)(XorKeyA.key() ^ 0x3d32bc92), (char)(XorKeyB.key() ^ 0x93abfb18)));
            }
        }
        return buf.toString();
    }

    // ---- Create reserved names ----
    private Hashtable<String, Boolean> createReservedNames() {
        Hashtable<String, Boolean> map = new Hashtable();
        String[] names = new String[30];
        names[0] = StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bc60), (char)(XorKeyD.key() ^ 0x194089b2));
        names[1] = StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bc93), (char)(XorKeyD.key() ^ 0x194089b1));
        names[2] = StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d07), (char)(XorKeyB.key() ^ 0x93abfba3), (char)(XorKeyA.key() ^ 0x3d32bc75));
        names[3] = StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bc08), (char)(XorKeyB.key() ^ 0x93abfb1f));
        names[4] = StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d6b), (char)(XorKeyD.key() ^ 0x19408914), (char)(XorKeyC.key() ^ 0x87572d3b));
        names[5] = StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc0e), (char)(XorKeyD.key() ^ 0x19408963), (char)(XorKeyC.key() ^ 0x87572d3f));
        names[6] = StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d8b), (char)(XorKeyA.key() ^ 0x3d32bc03), (char)(XorKeyB.key() ^ 0x93abfb1d));
        names[7] = StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfb5b), (char)(XorKeyA.key() ^ 0x3d32bc76));
        names[8] = StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x194089b0), (char)(XorKeyC.key() ^ 0x87572d19), (char)(XorKeyD.key() ^ 0x194089b6));
        names[9] = StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfb9e), (char)(XorKeyC.key() ^ 0x87572d3a));
        names[10] = StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x19408924), (char)(XorKeyA.key() ^ 0x3d32bc77));
        names[11] = StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfb40), (char)(XorKeyA.key() ^ 0x3d32bcd5), (char)(XorKeyD.key() ^ 0x194089b0));
        names[12] = StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfbd0), (char)(XorKeyC.key() ^ 0x87572d32));
        names[13] = StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfbaf), (char)(XorKeyB.key() ^ 0x93abfb6c), (char)(XorKeyA.key() ^ 0x3d32bc75));
        names[14] = StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d37), (char)(XorKeyB.key() ^ 0x93abfb75), (char)(XorKeyD.key() ^ 0x194089b3));
        names[15] = StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc94), (char)(XorKeyB.key() ^ 0x93abfb52), (char)(XorKeyB.key() ^ 0x93abfb1b));
        names[16] = StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x19408917), (char)(XorKeyB.key() ^ 0x93abfb13), (char)(XorKeyD.key() ^ 0x194089b6));
        names[17] = StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572df6), (char)(XorKeyA.key() ^ 0x3d32bcac), (char)(0x93abfb1d ^ XorKeyB.key()));
        names[18] = StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d5d), (char)(0x87572d8b ^ XorKeyC.key()), (char)(XorKeyA.key() ^ 0x3d32bc76));
        names[19] = StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x194089e6), (char)(XorKeyA.key() ^ 0x3d32bc73));
        names[20] = StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x194089ad), (char)(XorKeyA.key() ^ 0x3d32bc7c));
        names[21] = StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bc1a), (char)(XorKeyB.key() ^ 0x93abfb1e));
        names[22] = StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfb86), (char)(XorKeyC.key() ^ 0x87572d3e));
        names[23] = StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc0b), (char)(XorKeyB.key() ^ 0x93abfbc8), (char)(XorKeyC.key() ^ 0x87572d3a));
        names[24] = StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x194089c5), (char)(XorKeyC.key() ^ 0x87572d33));
        names[25] = StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfb82), (char)(XorKeyC.key() ^ 0x87572d41), (char)(0x93abfb1f ^ XorKeyB.key()));
        names[26] = StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bccb), (char)(XorKeyA.key() ^ 0x3d32bc2b), (char)(XorKeyA.key() ^ 0x3d32bc72));
        if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
            guardSeed = returnEightyFive();
            guardResult = returnEightyFive();
        }
        names[27] = StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x1940891f), (char)(XorKeyC.key() ^ 0x87572d97), (char)(XorKeyC.key() ^ 0x87572d3d));
        names[28] = StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc09), (char)(XorKeyC.key() ^ 0x87572dc6), (char)(XorKeyB.key() ^ 0x93abfb1c));
        if ((guardSeed + returnOne()) * guardSeed % guardDivisor != guardResult) {
            guardSeed = 14;
            guardResult = 1;
        }
        names[29] = StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bc49), (char)(XorKeyA.key() ^ 0x3d32bc75));
        for (int i = 0; i < 30; i++) {
            map.put(names[i], Boolean.valueOf(true));
        }
        return map;
    }

    // ---- Read command ----
    private String readCommand() {
        try {
            return socketIn.readLine();
        } catch (IOException ioe) {
            closeConnections(true);
            return "";
        }
    }

    // ---- Utilities ----
    private String abbreviate(String s) {
        int len = s.length();
        if (len > 60) {
            StringBuilder shortened = new StringBuilder().append(s.substring(0, 29));
            if (guardSeed * (guardAddend + guardSeed) % guardDivisor != 0) {
                guardSeed = 92;
                guardResult = 88;
            }
            s = shortened.append(StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572db1), (char)(XorKeyA.key() ^ 0x3d32bc77))).append(s.substring(len - 28, len)).toString();
        }
        return s;
    }

    // ---- Handle load chunk ----
    private void handleLoadChunk(String cmd) {
        FunctionPrototype proto = readPrototype();
        sendDebugInformationNL(StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d77), (char)(XorKeyB.key() ^ 0x93abfb07), (char)(XorKeyB.key() ^ 0x93abfb1a)), true);
        if (proto == null) {
            sendDebugInformationNL(StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572dbc), (char)(XorKeyD.key() ^ 0x194089bf)), false);
            return;
        }
        try {
            Object[] results = runTopFunction(proto);
            String msg;
            if (results != null) {
                msg = StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bcaa), (char)(0x93abfb1a ^ XorKeyB.key())) + URLEncoder.encode(results[0].toString());
            } else {
                if ((guardSeed + guardAddend) * guardSeed % guardDivisor != guardResult) {
                    guardSeed = 72;
                    guardResult = returnEightyFive();
                }
                msg = StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x194089b9), (char)(XorKeyB.key() ^ 0x93abfb16));
            }
            sendDebugInformationNL(msg, false);
        } catch (Exception e) {
            String errMsg = new StringBuilder().append(StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bcc0), (char)(XorKeyA.key() ^ 0x3d32bc2a), (char)(XorKeyD.key() ^ 0x194089b4))).append(URLEncoder.encode(e.getMessage())).toString();
            sendDebugInformationNL(errMsg, false);
        }
    }

    // ---- Trivial methods ----
    public static int returnZero() { return 0; }
    public static int returnOne() { return 1; }
    public static int returnTwo() { return 2; }
    public static int returnEightyFive() { return 85; }

    // ---- Public API ----
    public void addStackEntry(Function func, CallFrame frame) {
        Object[] entry = new Object[2];
        entry[0] = func;
        entry[1] = frame;
        if ((returnEightyFive() + guardAddend) * returnEightyFive() % guardDivisor != guardResult) {
            guardSeed = returnEightyFive();
            guardResult = 22;
        }
        callStack.add(entry);
    }

    /**
     * Sets up both channels in order: connect the control socket with the given timeout, obtain
     * its input and output streams, open the data socket, and send a greeting. Any failure jumps
     * out of the labelled block, is logged, is reported to the host if the control socket is
     * connected, and closes everything without exiting. Because closeConnections clears
     * debugEnabled, the command thread starts only after a complete setup.
     */
    public void connect(String hostname, int port, int timeout) {
        try {
            debugEnabled = true;
            Exception failure = null;
            setup: {
                try {
                    debugSocket = new Socket();
                    String tag = StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x194089b9), (char)(XorKeyC.key() ^ 0x87572d3a));
                    String prefix = StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572da9), (char)(XorKeyB.key() ^ 0x93abfb27), (char)(XorKeyC.key() ^ 0x87572d39));
                    if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
                        guardSeed = returnEightyFive();
                        guardResult = returnEightyFive();
                    }
                    KonyApplication.getKonyLoggerInstance().log(0, tag, new StringBuilder().append(prefix).append(hostname).append(StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfb16), (char)(XorKeyB.key() ^ 0x93abfba3), (char)(XorKeyB.key() ^ 0x93abfb19))).append(port).toString());
                    // The timeout is in milliseconds and bounds only the connection attempt, not
                    // later reads.
                    debugSocket.connect(new InetSocketAddress(InetAddress.getByName(hostname), port), timeout);
                    KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc68), (char)(XorKeyA.key() ^ 0x3d32bc9b), (char)(XorKeyB.key() ^ 0x93abfb1e)), StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfbd8), (char)(XorKeyC.key() ^ 0x87572d3d)));
                    debugSocket.setTcpNoDelay(true);
                } catch (Exception e) {
                    failure = e;
                    break setup;
                }
                Class socketClass = Class.forName(StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x19408927), (char)(XorKeyA.key() ^ 0x3d32bc4c), (char)(XorKeyC.key() ^ 0x87572d3e)));
                Method getInputS = socketClass.getMethod(StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfbc4), (char)(XorKeyD.key() ^ 0x194089b5)));
                try {
                    Object inStream;
                    try { inStream = getInputS.invoke(debugSocket, new Object[0]); } catch (InvocationTargetException ite) { throw ite.getCause(); }
                    socketIn = new DataInputStream((InputStream) inStream);
                } catch (Exception e) {
                    failure = e;
                    break setup;
                }
                Class socketClass2 = Class.forName(StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x1940897a), (char)(XorKeyC.key() ^ 0x87572d38)));
                Method getOutputS = socketClass2.getMethod(StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc89), (char)(XorKeyB.key() ^ 0x93abfb51), (char)(0x87572d3d ^ XorKeyC.key())));
                try {
                    Object outStream;
                    try { outStream = getOutputS.invoke(debugSocket, new Object[0]); } catch (InvocationTargetException ite) { throw ite.getCause(); }
                    socketOut = new DataOutputStream((OutputStream) outStream);
                    openDataSocket(hostname);
                    sendDebugInformationNL(StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfb47), (char)(XorKeyA.key() ^ 0x3d32bc7c)), false);
                } catch (Exception e) {
                    failure = e;
                    break setup;
                }
            }
            if (failure != null) {
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfb67), (char)(XorKeyD.key() ^ 0x194089b4)), failure.getMessage());
                if (debugSocket.isConnected()) {
                    sendDebugInformationNL(StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfbb2), (char)(XorKeyB.key() ^ 0x93abfb18)), false);
                }
                closeConnections(false);
            }
            if (debugEnabled) {
                KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfbba), (char)(0x93abfb1e ^ XorKeyB.key())), StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x194089a3), (char)(XorKeyD.key() ^ 0x19408916), (char)(XorKeyA.key() ^ 0x3d32bc75)));
                // blockVM is set before the thread starts, so the VM is in the paused state until
                // the first resume or step command clears it.
                blockVM = true;
                debugThread.start();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // ---- Debug loop ----
    public void debugLoop() {
        while (true) {
            String cmd = readCommand();
            // Uses a reference comparison: the empty string returned by readCommand is a literal,
            // and literals are interned, so it compares equal by ==.
            if (cmd == null || cmd == "") break;
            KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x1940894a), (char)(XorKeyA.key() ^ 0x3d32bcfc), (char)(XorKeyB.key() ^ 0x93abfb1e)), StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfbb8), (char)(XorKeyA.key() ^ 0x3d32bc71)) + cmd);
            String reply;
            if (cmd.startsWith(StringDecoder.decodeTriple("", (char)(XorKeyA.key() ^ 0x3d32bc3f), (char)(XorKeyA.key() ^ 0x3d32bc23), (char)(XorKeyD.key() ^ 0x194089b5)))) {
                handleInspectRequest(cmd);
                continue;
            } else if (cmd.startsWith(StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfb6e), (char)(XorKeyD.key() ^ 0x19408949), (char)(XorKeyD.key() ^ 0x194089b4)))) {
                sendCallStack();
                continue;
            } else if (cmd.startsWith(StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x1940899a), (char)(XorKeyB.key() ^ 0x93abfb04), (char)(XorKeyB.key() ^ 0x93abfb1a)))) {
                stepOver = true;
                // Step over records the current depth.
                stepLevel = callStack.size();
                sendDebugInformationNL(StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bcc4), (char)(XorKeyA.key() ^ 0x3d32bc72)), true);
                reply = StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572da7), (char)(XorKeyD.key() ^ 0x194089fe), (char)(XorKeyD.key() ^ 0x194089b0));
            } else {
                String resumePrefix = StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfbee), (char)(XorKeyC.key() ^ 0x87572d39));
                if (guardSeed * (guardAddend + guardSeed) % guardDivisor != 0) {
                    guardSeed = 18;
                    guardResult = 66;
                }
                if (cmd.startsWith(resumePrefix)) {
                    if (guardSeed * (returnOne() + guardSeed) % guardDivisor != 0) {
                        guardSeed = 19;
                        guardResult = returnEightyFive();
                    }
                    sendDebugInformationNL(StringDecoder.decodePair("", (char)(XorKeyA.key() ^ 0x3d32bc93), (char)(XorKeyA.key() ^ 0x3d32bc7d)), true);
                    reply = StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572da0), (char)(XorKeyD.key() ^ 0x194089b1));
                } else if (cmd.startsWith(StringDecoder.decodePair("", (char)(XorKeyC.key() ^ 0x87572d83), (char)(XorKeyD.key() ^ 0x194089b5)))) {
                    // Step into only sets its flag and leaves stepLevel unchanged.
                    stepInto = true;
                    sendDebugInformationNL(StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d38), (char)(XorKeyD.key() ^ 0x19408947), (char)(XorKeyC.key() ^ 0x87572d3c)), true);
                    reply = StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfb7a), (char)(XorKeyD.key() ^ 0x194089b1));
                } else if (cmd.startsWith(StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfbbc), (char)(XorKeyB.key() ^ 0x93abfb49), (char)(XorKeyA.key() ^ 0x3d32bc73)))) {
                    stepOut = true;
                    // Step out records one less than the current depth, which is the caller's
                    // depth.
                    stepLevel = callStack.size() - 1;
                    sendDebugInformationNL(StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x1940891c), (char)(XorKeyD.key() ^ 0x194089b6)), true);
                    reply = StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfb78), (char)(XorKeyD.key() ^ 0x19408971), (char)(XorKeyA.key() ^ 0x3d32bc73));
                } else if (cmd.startsWith(StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfb58), (char)(XorKeyC.key() ^ 0x87572d93), (char)(XorKeyA.key() ^ 0x3d32bc75)))) {
                    setBreakpoint(cmd);
                    continue;
                } else if (cmd.startsWith(StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x194089ad), (char)(XorKeyD.key() ^ 0x194089b4)))) {
                    clearBreakpoint(cmd);
                    continue;
                } else if (cmd.startsWith(StringDecoder.decodePair("", (char)(XorKeyB.key() ^ 0x93abfb41), (char)(XorKeyD.key() ^ 0x194089bf)))) {
                    handleLoadChunk(cmd);
                    continue;
                } else if (cmd.startsWith(StringDecoder.decodeTriple("", (char)(XorKeyC.key() ^ 0x87572d43), (char)(XorKeyC.key() ^ 0x87572d60), (char)(XorKeyC.key() ^ 0x87572d3e)))) {
                    sendDebugInformationNL(StringDecoder.decodeTriple("", (char)(XorKeyD.key() ^ 0x19408973), (char)(XorKeyC.key() ^ 0x87572d87), (char)(XorKeyB.key() ^ 0x93abfb1a)), false);
                    // The host's quit command ends the whole process, not just the debugging
                    // session.
                    closeConnections(true);
                    return;
                } else {
                    continue;
                }
            }
            // The reply is sent before waking the VM, so the host sees it before the VM produces
            // further output.
            sendDebugInformationNL(reply, false);
            resumeVM();
        }
        closeConnections(true);
    }

    /**
     * Binds the frame's locals as globals once, then runs each watch prototype in turn. It returns
     * true at the first result whose first value is neither nil nor Boolean.FALSE. Failing
     * expressions are skipped. Either way it restores the globals and clears evaluating before
     * returning. With no watch expressions it returns false.
     */
    public boolean evalWatchExpressions(FunctionPrototype proto, CallFrame frame) {
        Enumeration keys = evalFunctions.keys();
        Hashtable saved = new Hashtable();
        Hashtable<String, Integer> gIndices = bindGlobals(proto, frame, saved);
        evaluating = true;
        while (keys.hasMoreElements()) {
            FunctionPrototype evalProto = evalFunctions.get(keys.nextElement());
            try {
                Function f = new Function(evalProto, true);
                if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
                    guardSeed = 29;
                    guardResult = 72;
                }
                Object[] results = f.execute(null);
                if (results != null && results.length > 0 && results[0] != LuaNil.nil && results[0] != Boolean.FALSE) {
                    restoreGlobals(frame, gIndices, saved);
                    evaluating = false;
                    return true;
                }
            } catch (Exception e) {
                // a failing watch expression does not stop the others
            }
        }
        restoreGlobals(frame, gIndices, saved);
        evaluating = false;
        return false;
    }

    /**
     * The current number of entries in callStack. 0 means no Lua function is running.
     */
    public int getStackDepth() {
        int depth = callStack.size();
        if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
            guardSeed = returnEightyFive();
            guardResult = 33;
        }
        return depth;
    }

    /**
     * True only during a live session and outside evaluated code, so code run by the debugger does
     * not trigger the debugger again.
     */
    public boolean inDebugMode() {
        boolean result;
        if (debugEnabled && !evaluating) {
            result = true;
            if ((returnEightyFive() + guardAddend) * returnEightyFive() % guardDivisor != guardResult) {
                guardSeed = returnEightyFive();
                guardResult = returnEightyFive();
            }
        } else {
            result = false;
        }
        return result;
    }

    public boolean inEvalMode() {
        if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
            guardSeed = 74;
            guardResult = 33;
        }
        return evaluating;
    }

    /**
     * Clears any step flags, marks the VM as blocked and reports the file and line on the data
     * socket, then waits. The flag is set before the report goes out, so a resume that arrives
     * before wait is reached already finds blockVM false. The loop re-checks the flag after every
     * wakeup, and interrupts are ignored.
     */
    public void pauseVM(String filename, int line) {
        resetDebugCommands();
        blockVM = true;
        sendDebugInformationNL(StringDecoder.decodePair("", (char)(XorKeyD.key() ^ 0x194089a9), (char)(XorKeyC.key() ^ 0x87572d3d)) + filename + StringDecoder.decodeTriple("", (char)(XorKeyB.key() ^ 0x93abfb47), (char)(XorKeyB.key() ^ 0x93abfb78), (char)(XorKeyC.key() ^ 0x87572d3e)) + line, true);
        synchronized (this) {
            while (blockVM) {
                try { this.wait(); } catch (InterruptedException ie) {}
            }
        }
    }

    /**
     * Called on function exit. When the last entry is popped during a session, it notifies the
     * host on the data socket and clears the step flags, so the next run starts without stepping.
     */
    public void removeStackEntry() {
        callStack.remove(callStack.size() - 1);
        if (getStackDepth() == 0) {
            boolean inDebug = inDebugMode();
            if ((guardAddend + guardSeed) * guardSeed % guardDivisor != 0) {
                guardSeed = returnEightyFive();
                guardResult = returnEightyFive();
            }
            if (inDebug) {
                sendDebugInformationNL(StringDecoder.decodeTriple("", 
                        (char)(XorKeyA.key() ^ 0x3d32bc29), 
                        (char)(XorKeyA.key() ^ 0x3d32bc5c),
                        (char)(XorKeyA.key() ^ 0x3d32bc70)), true);
                resetDebugCommands();
            }
        }
    }

    /**
     * Clears all three step requests. stepLevel is left unchanged.
     */
    public void resetDebugCommands() { stepOut = false; stepOver = false; stepInto = false; }

    /**
     * Appends a fixed suffix to every message and sends it on the chosen socket.
     */
    public void sendDebugInformationNL(String info, boolean toDataSocket) {
        writeMessage(new StringBuilder().append(info).append(StringDecoder.decodeTriple("", 
                (char)(XorKeyA.key() ^ 0x3d32bc56), 
                (char)(XorKeyC.key() ^ 0x87572d5f),
                (char)(XorKeyB.key() ^ 0x93abfb1e))).toString(), toDataSocket);
        if ((guardSeed + guardAddend) * guardSeed % guardDivisor != 0) {
            guardSeed = returnEightyFive();
            guardResult = returnEightyFive();
        }
    }

    /**
     * If each frame calls this while an exception unwinds, only the first call reports the message
     * on the data socket and pauses at the given line. Every call pops one stack entry. Example: a
     * failure three frames deep reports and pauses once, the next two calls only pop, and the pop
     * that reaches depth 0 re-arms reporting for the next exception.
     */
    public void sendExceptionInfo(Exception e, String chunkname, int currentLine) {
        if (reportExceptions) {
            reportExceptions = false;
            if (inDebugMode()) {
                StringBuilder msgBuf = new StringBuilder().append(StringDecoder.decodePair("", 
                        (char)(XorKeyA.key() ^ 0x3d32bc4b), 
                        (char)(XorKeyD.key() ^ 0x194089be)));
                if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
                    guardSeed = returnEightyFive();
                    guardResult = returnEightyFive();
                }
                msgBuf.append(URLEncoder.encode(e.getMessage()));
                sendDebugInformationNL(msgBuf.toString(), true);
                pauseVM(chunkname, currentLine);
            }
        }
        removeStackEntry();
        if (getStackDepth() == 0) {
            reportExceptions = true;
        }
    }

    /**
     * The line is boxed to an Integer key. A file that never had a breakpoint returns false
     * without creating an entry.
     */
    public boolean sourceLineHasBP(String filename, int line) {
        if ((guardAddend + guardSeed) * guardSeed % guardDivisor != guardResult) {
            guardSeed = returnEightyFive();
            guardResult = returnEightyFive();
        }
        return breakpoints.containsKey(filename) ? ((Hashtable) breakpoints.get(filename)).containsKey(line) : false;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
