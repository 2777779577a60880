/*
 * Interprets compiled Lua-style function prototypes. dispatchFunctionInstructions decodes each
 * 32-bit instruction's opcode and operand fields and routes it to one handler per opcode, and each
 * handler reads and writes the CallFrame's register array and may move its instruction index.
 * Calls go through call or tailCall into invokeFunction, which either builds a fresh frame and
 * recurses into dispatch or runs a JavaMethod directly; ret and tailCall pop the frame that
 * dispatch pushed on entry. All instances share a static globals table, a reverse function-name
 * cache and a lock that is notified on each function entry. Each frame's lastUpdatedPosition marks
 * the highest register just written and ends the range whenever a B or C operand of zero means "up
 * to the top". Closures capture registers as open upvalues, and closeUpvalues later replaces them
 * with closed copies.
 */
package com.solvavo.vm;

import com.solvavo.android.KonyApplication;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import runtime.XorKeyA;
import runtime.XorKeyB;
import runtime.XorKeyC;
import runtime.XorKeyD;
import runtime.FunctionPrototype;
import runtime.StringDecoder;
import runtime.Upvalue;
import runtime.ExecutionState;
import runtime.CallFrame;

/**
 * Each instance drives one ExecutionState. The per-opcode handlers are public and final, while
 * dispatchFunctionInstructions can still be overridden; createHandlers returns HandlersDebug
 * instead when LuaVM.isDebuggable is set.
 */
public class Handlers implements Serializable {
    public static final String TAG;
    public static Boolean BOOLEAN_TRUE = Boolean.TRUE;
    public static Boolean BOOLEAN_FALSE = Boolean.FALSE;
    /**
     * Global variable table shared by every Handlers instance. getGlobal and setGlobal trim the
     * key before using it, and the two-argument constructor replaces this table outright, so
     * building one such instance changes the globals that every existing instance sees.
     */
    public static Hashtable global_ = new Hashtable();
    /**
     * Reverse map from global values to their global names, filled lazily by getFunctionName for
     * profiler labels. Once a value has a name it keeps that name, even if the global is later
     * reassigned.
     */
    public static Hashtable<Object, String> funcnamesTable_ = new Hashtable();
    /**
     * Monitor notified every time a function starts executing, so any thread waiting on it wakes
     * at function entry.
     */
    public static Object abortExecutionLock_ = new Object();
    /**
     * Holds the Stack of active CallFrames and the suspend flags that call checks; call also waits
     * on this object while execution is suspended.
     */
    public ExecutionState executionStack_;
    public boolean suspended;

    static {
        try {
            Class.forName("");
        } catch (Exception e) {
        }
        TAG = StringDecoder.decodeWithThreeKeys("",
                (char) (XorKeyD.getKey() ^ 0x1940895a),
                (char) (XorKeyC.getKey() ^ 0x87572d33),
                (char) (XorKeyC.getKey() ^ 0x87572d39));
    }

    public Handlers(ExecutionState executionStack, Hashtable globalTable) {
        this.executionStack_ = null;
        this.suspended = false;
        this.executionStack_ = executionStack;
        // Writes the static table rather than a per-instance copy, so this constructor affects
        // every instance.
        global_ = globalTable;
    }

    public Handlers(ExecutionState executionStack) {
        this.executionStack_ = null;
        this.suspended = false;
        this.executionStack_ = executionStack;
    }

    /**
     * Returns the debug subclass when the VM is debuggable, so call sites get debug behaviour
     * without checking the flag themselves.
     */
    public static Handlers createHandlers(ExecutionState executionStack) {
        if (LuaVM.isDebuggable) {
            return new HandlersDebug(executionStack);
        }
        return new Handlers(executionStack);
    }

    public static Handlers createHandlers(ExecutionState executionStack, Hashtable globalTable) {
        if (LuaVM.isDebuggable) {
            return new HandlersDebug(executionStack, globalTable);
        }
        return new Handlers(executionStack, globalTable);
    }

    /**
     * Every arithmetic and comparison handler uses the same RK operand rule: an index below 256
     * names a register, and 256 or above names constants[index - 256], so b = 260 reads
     * constants[4]. Both operands are cast straight to Double, so a string or LuaNil operand
     * throws ClassCastException instead of being coerced.
     */
    public final void add(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        Double vb;
        if (b < 256) {
            vb = (Double) currentCallFrame.register[b];
        } else {
            vb = (Double) currentFunction.constants[b - 256];
        }
        Double vc = (Double) (c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256]);
        currentCallFrame.register[a] = new Double(vb.doubleValue() + vc.doubleValue());
        // Records the register just written; handlers that take "up to the top" counts read this
        // value later.
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * Runs a function's instructions in the given frame until a return or tail-call opcode yields
     * its results. Prototypes are loaded on first use. The frame is pushed on the execution stack
     * unless this is a tail call that reuses a frame already pushed, and ret or tailCall is
     * responsible for popping it.
     */
    public Object[] dispatchFunctionInstructions(Function currentFunction, CallFrame currentCallFrame, boolean isCurrentFunctionTailCall) throws Exception {
        FunctionPrototype currentFuncProto = (FunctionPrototype) currentFunction.function;
        if (!currentFuncProto.loaded) {
            LuaVM.onDemandreadFunctionInstructions(currentFuncProto);
        }
        int[] instructions = currentFuncProto.instructions;
        Stack executionStack = this.executionStack_.getExecutionStack();
        if (!isCurrentFunctionTailCall) {
            executionStack.push(currentCallFrame);
        }
        // Wakes any thread waiting on the shared lock at every function entry; the lock is held
        // only long enough to notify.
        synchronized (abortExecutionLock_) {
            abortExecutionLock_.notifyAll();
        }
        int noi = instructions.length;
        // Every handler runs with ins pointing at its own instruction, and the increment after the
        // switch moves on to the next one. A handler that adds 1 therefore skips an instruction,
        // and a jump of sBx lands at ins + sBx + 1.
        while (currentCallFrame.ins < noi) {
            int ins = instructions[currentCallFrame.ins];
            // Publishes the running prototype and, when line information exists, the source line
            // of the current instruction in static fields, which all threads share.
            FunctionPrototype.currentLuaFunction = currentFuncProto;
            if (!(currentFuncProto.lineNums == null || currentFuncProto.lineNums.length <= 0)) {
                FunctionPrototype.currentInstructionPointer = currentFuncProto.lineNums[currentCallFrame.ins];
            }
            // Operand fields: A = bits 6..14, C = bits 14..23, B = bits 23..32, Bx = bits 14..32 (sBx biased by 131071)
            switch (Util.readBits(ins, 0, 6)) {
                case 0:
                    move(currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 23, 32), currentCallFrame);
                    break;
                case 1:
                    loadK(currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 14, 32), currentCallFrame);
                    break;
                case 2: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    loadBool(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    // LOADBOOL with a nonzero c skips the following instruction; that skip is done
                    // here, not inside loadBool.
                    if (c != 0) {
                        currentCallFrame.ins++;
                    }
                    break;
                }
                case 3: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    loadNil(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 4:
                    getUpVal(currentFunction, Util.readBits(ins, 6, 14), Util.readBits(ins, 23, 32), currentCallFrame);
                    break;
                case 5:
                    getGlobal(currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 14, 32), currentCallFrame);
                    break;
                case 6: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    getTable(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 7:
                    setGlobal(currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 14, 32), currentCallFrame);
                    break;
                case 8:
                    setUpVal(currentFunction, Util.readBits(ins, 6, 14), Util.readBits(ins, 23, 32), currentCallFrame);
                    break;
                case 9:
                    // setTable receives B as the key operand and C as the value operand, both in
                    // RK form.
                    setTable(currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 23, 32), Util.readBits(ins, 14, 23), currentCallFrame);
                    break;
                case 10:
                    newTable(currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 23, 32), Util.readBits(ins, 14, 23), currentCallFrame);
                    break;
                case 11: {
                    int a = Util.readBits(ins, 6, 14);
                    int b = Util.readBits(ins, 23, 32);
                    self(currentFuncProto, a, b, Util.readBits(ins, 14, 23), currentCallFrame);
                    break;
                }
                case 12: {
                    int a = Util.readBits(ins, 6, 14);
                    int b = Util.readBits(ins, 23, 32);
                    add(currentFuncProto, a, b, Util.readBits(ins, 14, 23), currentCallFrame);
                    break;
                }
                case 13: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    sub(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 14: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    mul(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 15: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    div(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 16: {
                    int a = Util.readBits(ins, 6, 14);
                    int b = Util.readBits(ins, 23, 32);
                    mod(currentFuncProto, a, b, Util.readBits(ins, 14, 23), currentCallFrame);
                    break;
                }
                case 17: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    pow(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 18:
                    unm(currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 23, 32), Util.readBits(ins, 14, 23), currentCallFrame);
                    break;
                case 19: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    not(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 20:
                    len(currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 23, 32), currentCallFrame);
                    break;
                case 21: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    concat(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 22:
                    // sBx is stored with a bias of 131071, so a raw Bx of 131068 becomes a jump of
                    // -3.
                    jmp(currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 14, 32) - 131071, currentCallFrame);
                    break;
                case 23: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    eq(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 24: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    lt(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 25: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    le(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 26: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    test(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 27: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    testset(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 28: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    call(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 29: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    // A tail call or a return ends this invocation at once and hands its result
                    // array back to whoever called dispatch.
                    return tailCall(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                }
                case 30: {
                    int a = Util.readBits(ins, 6, 14);
                    int b = Util.readBits(ins, 23, 32);
                    return ret(currentFuncProto, a, b, currentCallFrame);
                }
                case 31:
                    // forloop and forprep use the same biased sBx as jmp.
                    forloop(currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 14, 32) - 131071, currentCallFrame);
                    break;
                case 32:
                    forprep(currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 14, 32) - 131071, currentCallFrame);
                    break;
                case 33: {
                    int r = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    tforloop(currentFuncProto, r, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                case 34: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    // SETLIST with c = 0 takes its block number from the next instruction word,
                    // and ins is advanced past that word before setList runs.
                    setList(currentFuncProto, a, Util.readBits(ins, 23, 32),
                            c == 0 ? currentFuncProto.instructions[++currentCallFrame.ins] : c, currentCallFrame);
                    break;
                }
                case 35:
                    close(currentFuncProto, Util.readBits(ins, 6, 14), currentCallFrame);
                    break;
                case 36:
                    closure(currentFunction, currentFuncProto, Util.readBits(ins, 6, 14), Util.readBits(ins, 14, 32), currentCallFrame);
                    break;
                case 37: {
                    int a = Util.readBits(ins, 6, 14);
                    int c = Util.readBits(ins, 14, 23);
                    varArg(currentFuncProto, a, Util.readBits(ins, 23, 32), c, currentCallFrame);
                    break;
                }
                // Unknown opcodes do nothing, and execution moves on to the next instruction.
                default:
                    break;
            }
            currentCallFrame.ins++;
        }
        // Running past the last instruction without a return yields null, which call treats as no
        // results.
        return null;
    }

    /**
     * Calls targetFunction with the arguments found after register a. A Lua target gets a fresh
     * frame of maxStackSize registers plus one per surplus argument, has its fixed parameters
     * copied into registers 0 onward, and keeps the surplus as is_varArg directs; a JavaMethod
     * target receives the argument array directly. Example: 5 arguments to a 2-parameter vararg
     * function give noOfVarArgs 3, 3 extra registers, and varArgs holding arguments 2 to 4.
     */
    private final Object[] invokeFunction(FunctionPrototype currentFunction, Function targetFunction, int a, int b, int c, CallFrame currentCallFrame) throws Exception {
        Object[] res;
        Object[] tfrmObjs = collectArguments(a, b, currentCallFrame);
        String funtionName = null;
        // Profiling brackets the call with enterFunction and leaveFunction under one name; if the
        // callee throws, leaveFunction is not reached.
        if (LuaVM.profiler != null) {
            funtionName = getFunctionName(currentFunction, targetFunction, a, b, c, currentCallFrame);
            LuaVM.profiler.enterFunction(funtionName);
        }
        if (targetFunction.isLuaFunction) {
            FunctionPrototype tfrProto = (FunctionPrototype) targetFunction.function;
            CallFrame targetCallFrame = new CallFrame();
            // This is negative when fewer arguments than parameters arrive. The missing parameters
            // are not assigned here, and the surplus count is clamped to 0 in the branches below.
            int noOfVarArgs = tfrmObjs.length - tfrProto.number_of_parameters;
            int registerSize = tfrProto.maxStackSize;
            if (noOfVarArgs > 0) {
                registerSize += noOfVarArgs;
            }
            targetCallFrame.allocateRegisters(registerSize);
            int paramIndex = 0;
            while (paramIndex < tfrmObjs.length && paramIndex < tfrProto.number_of_parameters) {
                targetCallFrame.register[paramIndex] = tfrmObjs[paramIndex];
                paramIndex++;
            }
            // is_varArg values 2 and 3 expose the surplus through varArgs, which the VARARG opcode
            // reads; the value 7 builds a table instead.
            if (tfrProto.is_varArg == 3 || tfrProto.is_varArg == 2) {
                if (noOfVarArgs <= 0) {
                    noOfVarArgs = 0;
                }
                Object[] varArgs = new Object[noOfVarArgs];
                int varArgIndex = 0;
                while (varArgIndex < noOfVarArgs) {
                    varArgs[varArgIndex] = tfrmObjs[tfrProto.number_of_parameters + varArgIndex];
                    varArgIndex++;
                }
                targetCallFrame.varArgs = varArgs;
            } else if (tfrProto.is_varArg == 7) {
                if (noOfVarArgs <= 0) {
                    noOfVarArgs = 0;
                }
                Object[] varArgs2 = new Object[noOfVarArgs];
                int varArgIndex = 0;
                while (varArgIndex < noOfVarArgs) {
                    varArgs2[varArgIndex] = tfrmObjs[tfrProto.number_of_parameters + varArgIndex];
                    varArgIndex++;
                }
                // The table goes into the register right after the last fixed parameter. Its list
                // holds the surplus arguments in order, and a string key maps to their count.
                LuaTable varArgTable = new LuaTable(noOfVarArgs, 0);
                Vector list = varArgTable.list;
                int listIndex = 0;
                while (listIndex < noOfVarArgs) {
                    list.addElement(varArgs2[listIndex]);
                    listIndex++;
                }
                targetCallFrame.register[tfrProto.number_of_parameters] = varArgTable;
                varArgTable.setTable(StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeyD.getKey() ^ 0x1940898d),
                        (char) (XorKeyD.getKey() ^ 0x194089b0)), new Double((double) list.size()));
            }
            // false because the new frame is not yet on the execution stack and must be pushed.
            res = dispatchFunctionInstructions(targetFunction, targetCallFrame, false);
        } else {
            res = ((JavaMethod) targetFunction.function).execute(tfrmObjs);
        }
        if (LuaVM.profiler != null) {
            LuaVM.profiler.leaveFunction(funtionName);
        }
        return res;
    }

    // Runs the target in the current call frame instead of a new one.
    private final Object[] invokeFunctionWithVarargs(FunctionPrototype currentFunction, Function targetFunction, int a, int b, int c, CallFrame currentCallFrame) throws Exception {
        Object[] res;
        Object[] tfrmObjs = collectArguments(a, b, currentCallFrame);
        if (targetFunction.isLuaFunction) {
            FunctionPrototype tfrProto = (FunctionPrototype) targetFunction.function;
            // Aliasing the current frame means the callee's parameters and locals overwrite the
            // caller's registers.
            CallFrame targetCallFrame = currentCallFrame;
            int noOfVarArgs = tfrmObjs.length - tfrProto.number_of_parameters;
            // Here the surplus is added even when it is negative, and the register array is grown
            // only when this total exceeds its current length.
            int registerSize = tfrProto.maxStackSize + noOfVarArgs;
            if (registerSize > targetCallFrame.register.length) {
                targetCallFrame.increaseRegisters(registerSize);
            }
            targetCallFrame.init();
            int paramIndex = 0;
            while (paramIndex < tfrmObjs.length && paramIndex < tfrProto.number_of_parameters) {
                targetCallFrame.register[paramIndex] = tfrmObjs[paramIndex];
                paramIndex++;
            }
            if (tfrProto.is_varArg == 3 || tfrProto.is_varArg == 2) {
                if (noOfVarArgs <= 0) {
                    noOfVarArgs = 0;
                }
                Object[] varArgs = new Object[noOfVarArgs];
                int varArgIndex = 0;
                while (varArgIndex < noOfVarArgs) {
                    varArgs[varArgIndex] = tfrmObjs[tfrProto.number_of_parameters + varArgIndex];
                    varArgIndex++;
                }
                targetCallFrame.varArgs = varArgs;
            } else if (tfrProto.is_varArg == 7) {
                if (noOfVarArgs <= 0) {
                    noOfVarArgs = 0;
                }
                Object[] varArgs2 = new Object[noOfVarArgs];
                int varArgIndex = 0;
                while (varArgIndex < noOfVarArgs) {
                    varArgs2[varArgIndex] = tfrmObjs[tfrProto.number_of_parameters + varArgIndex];
                    varArgIndex++;
                }
                LuaTable varArgTable = new LuaTable(noOfVarArgs, 0);
                Vector list = varArgTable.list;
                int listIndex = 0;
                while (listIndex < noOfVarArgs) {
                    list.addElement(varArgs2[listIndex]);
                    listIndex++;
                }
                targetCallFrame.register[tfrProto.number_of_parameters] = varArgTable;
                varArgTable.setTable(StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyA.getKey() ^ 0x3d32bcdd),
                        (char) (XorKeyD.getKey() ^ 0x194089f5),
                        (char) (XorKeyA.getKey() ^ 0x3d32bc74)), new Double((double) list.size()));
            }
            // true because the reused frame is already on the execution stack, so dispatch must
            // not push it again.
            res = dispatchFunctionInstructions(targetFunction, targetCallFrame, true);
        } else {
            res = ((JavaMethod) targetFunction.function).execute(tfrmObjs);
        }
        return res;
    }

    /**
     * Copies the call's arguments, which sit in the registers just after the function at register.
     * numArgs follows the B encoding. A nonzero value means numArgs - 1 arguments, so register 3
     * with B = 3 yields registers 4 and 5. Zero means everything up to lastUpdatedPosition, so
     * with lastUpdatedPosition 7 it yields registers 4 to 7.
     */
    private final Object[] collectArguments(int register, int numArgs, CallFrame currentCallFrame) {
        if (numArgs == 0) {
            numArgs = currentCallFrame.lastUpdatedPosition - register;
        } else {
            numArgs--;
        }
        Object[] tfrmObjs = new Object[numArgs];
        int i = 0;
        while (i < numArgs) {
            tfrmObjs[i] = currentCallFrame.register[(register + 1) + i];
            i++;
        }
        return tfrmObjs;
    }

    /**
     * Handles CALL: invokes the function in register, then stores its results starting at that
     * same register. numReturns follows the C encoding, where C - 1 results are wanted and 0 keeps
     * all of them; wanted results that are missing are padded with nil.
     */
    public final void call(FunctionPrototype currentFunction, int register, int numArgs, int numReturns, CallFrame currentCallFrame) throws Exception {
        Object[] returnVals;
        Function targetFunction;
        try {
            // Both a null register and a value that is not a Function raise LuaError with code
            // 108.
            targetFunction = (Function) currentCallFrame.register[register];
            if (targetFunction == null) {
                throw new LuaError(StringDecoder.decodeWithThreeKeys("",
                        (char) (XorKeyB.getKey() ^ 0x93abfbdb),
                        (char) (XorKeyB.getKey() ^ 0x93abfbf4),
                        (char) (XorKeyD.getKey() ^ 0x194089b1)), 108);
            }
        } catch (ClassCastException e) {
            throw new LuaError(StringDecoder.decodeWithTwoKeys("",
                    (char) (XorKeyB.getKey() ^ 0x93abfb4c),
                    (char) (XorKeyD.getKey() ^ 0x194089b0)), 108);
        }
        returnVals = invokeFunction(currentFunction, targetFunction, register, numArgs, numReturns, currentCallFrame);
        // A suspend requested while the callee ran is honoured here. The state is marked
        // suspended, the request is cleared, and the thread blocks on executionStack_ until it is
        // notified.
        if (this.executionStack_.isSuspendTriggered) {
            synchronized (this.executionStack_) {
                this.executionStack_.suspended = true;
                this.executionStack_.isSuspendTriggered = false;
                KonyApplication.getKonyLoggerInstance().log(0,
                        StringDecoder.decodeWithTwoKeys("",
                                (char) (XorKeyD.getKey() ^ 0x19408966),
                                (char) (XorKeyC.getKey() ^ 0x87572d3d)),
                        StringDecoder.decodeWithThreeKeys("",
                                (char) (XorKeyB.getKey() ^ 0x93abfb0b),
                                (char) (XorKeyB.getKey() ^ 0x93abfb16),
                                (char) (0x87572d3d ^ XorKeyC.getKey())));
                this.executionStack_.wait();
            }
            // On wake-up, the top of the execution stack is taken as this call's results.
            // LuaNil.nil means no results; anything else must be an Object[].
            Object suspendValue = this.executionStack_.getExecutionStack().pop();
            if (suspendValue != LuaNil.nil) {
                returnVals = (Object[]) suspendValue;
            } else {
                returnVals = null;
            }
        }
        int count = 0;
        // Java null entries become LuaNil.nil, so result registers never hold null.
        if (returnVals != null) {
            // The frame grows when the results would run past the end of its register array.
            if (currentCallFrame.register.length < register + returnVals.length) {
                currentCallFrame.increaseRegisters(register + returnVals.length);
            }
            while (count < returnVals.length) {
                currentCallFrame.register[register + count] = returnVals[count] == null ? LuaNil.nil : returnVals[count];
                count++;
            }
            // Padding example: numReturns 3 wants 2 results. With 1 returned, count is 1 after the
            // copy, one nil goes to register + 1, and count stops at 2. With numReturns 0 or 1, no
            // padding happens.
            if (returnVals.length < numReturns - 1) {
                while (true) {
                    int count2 = count;
                    count = count2 + 1;
                    currentCallFrame.register[register + count2] = LuaNil.nil;
                    if (count >= numReturns - 1) {
                        break;
                    }
                }
            }
            // Leaves register at the last slot written, so a later B = 0 call or return sees
            // exactly these results through lastUpdatedPosition.
            register = (register + count) - 1;
        } else {
            // With no results, a single nil goes into register and lastUpdatedPosition points at
            // it.
            currentCallFrame.register[register] = LuaNil.nil;
        }
        currentCallFrame.lastUpdatedPosition = register;
    }

    /**
     * Calls a generic-for iterator with exactly two arguments: the state at register + 1 and the
     * control value at register + 2; numArgs is not consulted. A Lua iterator gets a fresh frame
     * of maxStackSize registers and is dispatched as a normal call.
     */
    private final Object[] invokeIteratorCall(FunctionPrototype currentFunction, Function targetFunction, int register, int numArgs, CallFrame currentCallFrame) throws Exception {
        CallFrame targetCallFrame = new CallFrame();
        Object[] tfrmObjs = {currentCallFrame.register[register + 1], currentCallFrame.register[register + 2]};
        if (!targetFunction.isLuaFunction) {
            return ((JavaMethod) targetFunction.function).execute(tfrmObjs);
        }
        targetCallFrame.allocateRegisters(((FunctionPrototype) targetFunction.function).maxStackSize);
        int argIndex = 0;
        while (argIndex < 2) {
            targetCallFrame.register[argIndex] = tfrmObjs[argIndex];
            argIndex++;
        }
        return dispatchFunctionInstructions(targetFunction, targetCallFrame, false);
    }

    /**
     * CLOSE: closes the upvalues held on registers from register up to lastUpdatedPosition.
     */
    public final void close(FunctionPrototype currentFunction, int register, CallFrame currentCallFrame) {
        closeUpvalues(currentFunction, currentCallFrame, register);
    }

    /**
     * CLOSURE: builds a Function for nested prototype bx and fills its upvalues from the
     * pseudo-instructions that follow, one per upvalue, advancing ins past each. Opcode 0 there
     * captures register b of this frame as an open upvalue. Opcode 4 shares upvalue b of the
     * enclosing function, so both closures see the same object. Any other opcode leaves that slot
     * null.
     */
    public final void closure(Function currentFunction, FunctionPrototype currentFuncProto, int register, int bx, CallFrame currentCallFrame) {
        FunctionPrototype newFunctionProto = currentFuncProto.functionPrototypes[bx];
        Upvalue[] upvalues = new Upvalue[newFunctionProto.number_of_upvalues];
        Function closure = new Function(newFunctionProto, true);
        closure.upvalues = upvalues;
        currentCallFrame.register[register] = closure;
        // Recording the closure lets closeUpvalues find the upvalues it holds on this frame's
        // registers.
        currentCallFrame.closures.addElement(closure);
        currentCallFrame.lastUpdatedPosition = register;
        for (int upvalueIndex = 0; upvalueIndex < newFunctionProto.number_of_upvalues; upvalueIndex++) {
            int movDecode = currentFuncProto.instructions[++currentCallFrame.ins];
            int type = Util.readBits(movDecode, 0, 6);
            int a = Util.readBits(movDecode, 6, 14);
            int b = Util.readBits(movDecode, 23, 32);
            if (type == 0) {
                Upvalue newUpvalue = new Upvalue();
                // varValue gets a snapshot, but while regPosition is not -99, reads and writes go
                // to owner.register[b], so the live register is the value that counts.
                newUpvalue.varValue = currentCallFrame.register[b];
                newUpvalue.regPosition = b;
                newUpvalue.owner = currentCallFrame;
                closure.upvalues[upvalueIndex] = newUpvalue;
            } else if (type == 4) {
                closure.upvalues[upvalueIndex] = currentFunction.upvalues[b];
            }
        }
    }

    // Replaces upvalues still pointing at this frame's registers (from the given register on) by closed copies.
    private void closeUpvalues(FunctionPrototype currentFunction, CallFrame currentCallFrame, int register) {
        // For each register position from register to lastUpdatedPosition, one closed Upvalue is
        // created and substituted into every closure that held an open upvalue on that position,
        // so closures that shared a variable still share it after closing. A regPosition of -99
        // marks the upvalue as closed for getUpVal and setUpVal, and the old upvalue's owner is
        // cleared.
        int noOfClosures = currentCallFrame.closures.size();
        for (int position = register; position <= currentCallFrame.lastUpdatedPosition; position++) {
            Function[] closuresArr = new Function[noOfClosures];
            currentCallFrame.closures.copyInto(closuresArr);
            Upvalue closedUpvalue = new Upvalue();
            for (int closureIndex = 0; closureIndex < noOfClosures; closureIndex++) {
                Function currentClosure = closuresArr[closureIndex];
                if (currentClosure.upvalues != null) {
                    for (int upvalueIndex = 0; upvalueIndex < currentClosure.upvalues.length; upvalueIndex++) {
                        Upvalue currentUpvalue = currentClosure.upvalues[upvalueIndex];
                        if (currentUpvalue.owner == currentCallFrame && currentUpvalue.regPosition == position) {
                            closedUpvalue.varValue = currentCallFrame.register[currentUpvalue.regPosition];
                            closedUpvalue.regPosition = -99;
                            currentClosure.upvalues[upvalueIndex] = closedUpvalue;
                            currentUpvalue.owner = null;
                        }
                    }
                }
            }
        }
        // The frame's closure list is emptied afterwards, whatever range was closed.
        currentCallFrame.closures.removeAllElements();
    }

    /**
     * CONCAT: joins registers b through c into a string in register a. Doubles are formatted with
     * a fixed pattern and US symbols, so the decimal separator does not depend on the device
     * locale. Null registers are skipped, and any other value uses toString.
     */
    public final void concat(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        StringBuffer sb = new StringBuffer();
        for (int position = b; position <= c; position++) {
            Object data = currentCallFrame.register[position];
            if (data != null) {
                if (data instanceof Double) {
                    sb.append(new DecimalFormat(StringDecoder.decodeWithTwoKeys("",
                            (char) (XorKeyD.getKey() ^ 0x194089d0),
                            (char) (XorKeyA.getKey() ^ 0x3d32bc71)),
                            new DecimalFormatSymbols(Locale.US)).format(((Double) data).doubleValue()));
                } else {
                    sb.append(data.toString());
                }
            }
        }
        currentCallFrame.register[a] = sb.toString();
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * Floating-point division, so dividing by zero yields Infinity or NaN instead of throwing.
     */
    public final void div(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        Double vb = (Double) (b < 256 ? currentCallFrame.register[b] : currentFunction.constants[b - 256]);
        Double vc = (Double) (c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256]);
        currentCallFrame.register[a] = new Double(vb.doubleValue() / vc.doubleValue());
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * EQ: when the equality result differs from the expectation a != 0, the next instruction,
     * normally a jump, is skipped. Two Doubles compare with ==, so 0.0 equals -0.0 and NaN equals
     * nothing, unlike Double.equals. Any other pair uses the left value's equals.
     */
    public final void eq(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        boolean expectA = false;
        if (a != 0) {
            expectA = true;
        }
        Object sb = b < 256 ? currentCallFrame.register[b] : currentFunction.constants[b - 256];
        Object sc = c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256];
        boolean result = false;
        if (!(sb instanceof Double) || !(sc instanceof Double)) {
            result = sb.equals(sc);
        } else if (((Double) sb).doubleValue() == ((Double) sc).doubleValue()) {
            result = true;
        }
        if (result != expectA) {
            currentCallFrame.ins++;
        }
    }

    /**
     * Builds a profiler label, with the profiler timer paused so the lookup is not counted in
     * timings. A Lua function is named through the reverse globals map, which is rescanned from
     * the whole global table whenever a lookup misses, and otherwise falls back to the calling
     * prototype's toString. A Java method is named as its library namespace, a separator, and the
     * method name at methodIndex.
     */
    public final String getFunctionName(FunctionPrototype currentFunction, Function targetFunction, int a, int b, int c, CallFrame currentCallFrame) {
        LuaVM.profiler.pauseTimer();
        String name;
        if (targetFunction.isLuaFunction) {
            name = funcnamesTable_.get(targetFunction);
            if (name == null) {
                // Build a reverse lookup from global values to their names.
                for (String key : (Set<String>) global_.keySet()) {
                    Object value = global_.get(key);
                    // The first key seen for a value wins, and Hashtable iteration order decides
                    // which one that is when a function is stored under several names.
                    if (funcnamesTable_.get(value) == null) {
                        funcnamesTable_.put(value, key);
                    }
                }
                name = funcnamesTable_.get(targetFunction);
            }
            if (name == null) {
                name = currentFunction.toString();
            }
        } else {
            JavaMethod method = (JavaMethod) targetFunction.function;
            name = method.lib.getNameSpace() + StringDecoder.decodeWithThreeKeys("",
                    (char) (XorKeyD.getKey() ^ 0x1940893d),
                    (char) (XorKeyC.getKey() ^ 0x87572d6b),
                    (char) (XorKeyD.getKey() ^ 0x194089b3))
                    + method.lib.getMethods()[method.methodIndex];
        }
        LuaVM.profiler.resumeTimer();
        return name;
    }

    /**
     * Uses Java's %, whose result takes the dividend's sign: -5 % 3 gives -2, and 5 % -3 gives 2.
     */
    public final void mod(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        Double vb = (Double) (b < 256 ? currentCallFrame.register[b] : currentFunction.constants[b - 256]);
        Double vc = (Double) (c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256]);
        currentCallFrame.register[a] = new Double(vb.doubleValue() % vc.doubleValue());
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * MOVE copies the reference, so afterwards both registers point at the same object, tables
     * included.
     */
    public final void move(FunctionPrototype currentFunction, int a, int b, CallFrame currentCallFrame) {
        currentCallFrame.register[a] = currentCallFrame.register[b];
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    public final void loadK(FunctionPrototype currentFunction, int a, int bx, CallFrame currentCallFrame) {
        currentCallFrame.register[a] = currentFunction.constants[bx];
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * Stores one of the shared Boolean constants; dispatch handles the skip for a nonzero c.
     */
    public final void loadBool(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        currentCallFrame.register[a] = b == 0 ? BOOLEAN_FALSE : BOOLEAN_TRUE;
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * Writes nil to registers a through b inclusive and leaves lastUpdatedPosition at b: a = 2, b
     * = 4 fills 2, 3 and 4 and records 4. When a > b, nothing is written and a - 1 is recorded.
     */
    public final void loadNil(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        for (; a <= b; a++) {
            currentCallFrame.register[a] = LuaNil.nil;
        }
        a--;
        currentCallFrame.lastUpdatedPosition = a;
    }

    public final void mul(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        Double vb = (Double) (b < 256 ? currentCallFrame.register[b] : currentFunction.constants[b - 256]);
        Double vc = (Double) (c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256]);
        currentCallFrame.register[a] = new Double(vb.doubleValue() * vc.doubleValue());
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * Size hints use an 8-bit floating-byte form: the low 3 bits are m and the next 5 bits are e.
     * The size is m when e is 0, otherwise (8 + m) * 2^(e - 1). Example: b = 19 gives m = 3, e = 2
     * and (11 * 4) / 2 = 22.
     */
    public final void newTable(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        int narray = Util.readBits(b, 0, 3);
        int narrayE = Util.readBits(b, 3, 8);
        if (narrayE > 0) {
            narray = (8 + narray) * (2 << (narrayE - 1)) / 2;
        }
        int nhash = Util.readBits(c, 0, 3);
        int fbE = Util.readBits(c, 3, 8);
        if (fbE > 0) {
            nhash = (8 + nhash) * (2 << (fbE - 1)) / 2;
        }
        currentCallFrame.register[a] = new LuaTable(narray, nhash);
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * NOT stores the inverse of the truthiness from Util.booleanEquivalentOf, as one of the shared
     * Boolean constants.
     */
    public final void not(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        Boolean bool = Util.booleanEquivalentOf(currentCallFrame.register[b]) ? BOOLEAN_FALSE : BOOLEAN_TRUE;
        currentCallFrame.register[a] = bool;
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * Math.pow rules apply, so a negative base with a fractional exponent gives NaN.
     */
    public final void pow(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        Double vb = (Double) (b < 256 ? currentCallFrame.register[b] : currentFunction.constants[b - 256]);
        double result = Math.pow(vb.doubleValue(), ((Double) (c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256])).doubleValue());
        currentCallFrame.register[a] = new Double(result);
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * Negates by multiplying by -1.0, so 0.0 becomes -0.0; an operand that is not a Double throws
     * ClassCastException.
     */
    public final void unm(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        currentCallFrame.register[a] = new Double(((Double) currentCallFrame.register[b]).doubleValue() * -1.0d);
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * LT: numbers compare numerically, two strings compare by String.compareTo in UTF-16 code-unit
     * order, and any other pairing counts as not less. When that result differs from a != 0, the
     * next instruction is skipped.
     */
    public final void lt(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        boolean expectTrue = a != 0;
        Object sb = b < 256 ? currentCallFrame.register[b] : currentFunction.constants[b - 256];
        Object sc = c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256];
        boolean lessThan = false;
        if (sb instanceof Double && sc instanceof Double) {
            if (((Double) sb).doubleValue() < ((Double) sc).doubleValue()) {
                lessThan = true;
            }
        } else if ((sb instanceof String) && (sc instanceof String) && ((String) sb).compareTo(sc.toString()) < 0) {
            lessThan = true;
        }
        if (lessThan != expectTrue) {
            currentCallFrame.ins++;
        }
    }

    /**
     * LE uses the same rules as lt with <=; mixed types count as false, so lt and le can both be
     * false for one pair.
     */
    public final void le(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        boolean expectTrue = a != 0;
        Object sb = b < 256 ? currentCallFrame.register[b] : currentFunction.constants[b - 256];
        Object sc = c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256];
        boolean lessThanEquals = false;
        if (sb instanceof Double && sc instanceof Double) {
            if (((Double) sb).doubleValue() <= ((Double) sc).doubleValue()) {
                lessThanEquals = true;
            }
        } else if ((sb instanceof String) && (sc instanceof String)) {
            String vb = (String) sb;
            if (vb.compareTo((String) sc) <= 0) {
                lessThanEquals = true;
            }
        }
        if (lessThanEquals != expectTrue) {
            currentCallFrame.ins++;
        }
    }

    /**
     * TEST skips the next instruction when the truthiness of register a differs from c != 0.
     */
    public final void test(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        Object result = currentCallFrame.register[a];
        if (Util.booleanEquivalentOf(result) != (c != 0)) {
            currentCallFrame.ins++;
        }
        return;
    }

    /**
     * TESTSET: when register b's truthiness matches c != 0, b is copied into a and execution falls
     * through to the next instruction, normally a jump. Otherwise that instruction is skipped and
     * a is left untouched.
     */
    public final void testset(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        if (Util.booleanEquivalentOf(currentCallFrame.register[b]) == (c != 0)) {
            currentCallFrame.register[a] = currentCallFrame.register[b];
            currentCallFrame.lastUpdatedPosition = a;
        } else {
            currentCallFrame.ins++;
        }
        return;
    }

    /**
     * TAILCALL runs the callee through invokeFunction and then pops this function's frame from the
     * execution stack, because this frame's own return will never run. Dispatch then returns the
     * callee's results as this function's results.
     */
    public final Object[] tailCall(FunctionPrototype currentFunction, int register, int numArgs, int numReturns, CallFrame currentCallFrame) throws Exception {
        Object[] resultObjects = invokeFunction(currentFunction, (Function) currentCallFrame.register[register], register, numArgs, numReturns, currentCallFrame);
        this.executionStack_.getExecutionStack().pop();
        return resultObjects;
    }

    /**
     * RETURN collects results from register a: b - 1 values, or with b = 0 everything through
     * lastUpdatedPosition, so a = 2 with lastUpdatedPosition 5 returns 4 values. Zero values give
     * null, which call turns into a single nil.
     */
    public final Object[] ret(FunctionPrototype currentFunction, int a, int b, CallFrame currentCallFrame) {
        Object[] retVal;
        int noOfReturns = b == 0 ? (currentCallFrame.lastUpdatedPosition - a) + 1 : b - 1;
        if (noOfReturns > 0) {
            retVal = new Object[noOfReturns];
            int returnIndex = 0;
            while (returnIndex < noOfReturns) {
                retVal[returnIndex] = currentCallFrame.register[(a + 0) + returnIndex];
                returnIndex++;
            }
        } else {
            retVal = null;
        }
        // Upvalues still tied to this frame are closed from register 0 up to lastUpdatedPosition
        // before the frame is popped, so closures that outlive the call keep their values.
        closeUpvalues(currentFunction, currentCallFrame, 0);
        this.executionStack_.getExecutionStack().pop();
        return retVal;
    }

    /**
     * SELF: register a + 1 gets the object, and register a gets the method looked up on it by key
     * c. Writing a + 1 first keeps register b readable when b equals a. The object must be a
     * LuaTable.
     */
    public final void self(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        currentCallFrame.register[a + 1] = currentCallFrame.register[b];
        currentCallFrame.register[a] = ((LuaTable) currentCallFrame.register[b]).getTable(c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256]);
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    public final void sub(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        Double vb = (Double) (b < 256 ? currentCallFrame.register[b] : currentFunction.constants[b - 256]);
        Double vc = (Double) (c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256]);
        currentCallFrame.register[a] = new Double(vb.doubleValue() - vc.doubleValue());
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * Strings and numbers report the length of their toString text, so 10.0 gives 4, from "10.0";
     * tables use LuaTable.size(). Any other value leaves register a as it was, though
     * lastUpdatedPosition still moves to a.
     */
    public final void len(FunctionPrototype currentFunction, int a, int b, CallFrame currentCallFrame) {
        Object sb = currentCallFrame.register[b];
        if ((sb instanceof String) || (sb instanceof Double)) {
            currentCallFrame.register[a] = new Double((double) sb.toString().length());
        } else if (sb instanceof LuaTable) {
            currentCallFrame.register[a] = new Double((double) ((LuaTable) sb).size());
        }
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * An open upvalue, whose regPosition is not -99, reads the owning frame's live register; a
     * closed one returns its stored varValue.
     */
    public final void getUpVal(Function currentFunction, int a, int b, CallFrame currentCallFrame) {
        Upvalue currentUpvalue = currentFunction.upvalues[b];
        currentCallFrame.register[a] = currentUpvalue.regPosition != -99 ? currentUpvalue.owner.register[currentUpvalue.regPosition] : currentUpvalue.varValue;
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * GETTABLE on a value that is not a table yields nil rather than an error, and a missing key,
     * returned as null, also becomes LuaNil.nil.
     */
    public final void getTable(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        LuaTable t;
        Object keys = c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256];
        Object obj = null;
        if (currentCallFrame.register[b] instanceof LuaTable) {
            t = (LuaTable) currentCallFrame.register[b];
        } else {
            t = null;
        }
        if (t != null) {
            obj = t.getTable(keys);
        } else {
            obj = LuaNil.nil;
        }
        currentCallFrame.register[a] = obj != null ? obj : LuaNil.nil;
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * FORPREP subtracts the step once, so forloop's first addition restores the start value, then
     * jumps to forloop. Example: start 1, limit 3, step 1 stores 0; forloop makes it 1, and since
     * 1 <= 3 the body runs with 1 in register a + 3.
     */
    public final void forprep(FunctionPrototype currentFunction, int a, int sBx, CallFrame currentCallFrame) {
        currentCallFrame.register[a] = new Double(((Double) currentCallFrame.register[a]).doubleValue() - ((Double) currentCallFrame.register[a + 2]).doubleValue());
        currentCallFrame.lastUpdatedPosition = a;
        currentCallFrame.ins += sBx;
        return;
    }

    public final void jmp(FunctionPrototype currentFunction, int a, int sBx, CallFrame currentCallFrame) {
        currentCallFrame.ins += sBx;
        return;
    }

    /**
     * TFORLOOP: calls the iterator in register with the state and control values and writes c
     * results to registers register + 3 onward, padding with nil. If the first result is neither
     * null nor nil, it is copied to the control register register + 2 and execution falls through
     * to the next instruction, normally a jump back. Otherwise that instruction is skipped, which
     * ends the loop.
     */
    public final void tforloop(FunctionPrototype currentFunction, int register, int sBx, int c, CallFrame currentCallFrame) throws Exception {
        Object[] args = invokeIteratorCall(currentFunction, (Function) currentCallFrame.register[register], register, c, currentCallFrame);
        if (args != null) {
            if (currentCallFrame.register.length < args.length + register + 3) {
                currentCallFrame.increaseRegisters(args.length + register + 3);
            }
            int resultIndex = 0;
            while (resultIndex < c) {
                currentCallFrame.register[register + 3 + resultIndex] = resultIndex < args.length ? args[resultIndex] : LuaNil.nil;
                resultIndex++;
            }
            currentCallFrame.lastUpdatedPosition = register + 3 + resultIndex + -1;
        } else {
            // An iterator that returns nothing ends the loop through the null check below.
            currentCallFrame.register[register + 3] = null;
        }
        if (currentCallFrame.register[register + 3] != null && currentCallFrame.register[register + 3] != LuaNil.nil) {
            currentCallFrame.register[(register + 3) - 1] = currentCallFrame.register[register + 3];
            currentCallFrame.lastUpdatedPosition = (register + 3) - 1;
        } else {
            currentCallFrame.ins++;
        }
        return;
    }

    /**
     * SETLIST appends registers register + 1 onward to the table's list vector in order. The block
     * number does not choose a position, so the values go after whatever the list already holds.
     * numItems 0 means up to lastUpdatedPosition: with register 2 and lastUpdatedPosition 6, the
     * four values in registers 3 to 6 are added.
     */
    public final void setList(FunctionPrototype currentFunction, int register, int numItems, int c, CallFrame currentCallFrame) {
        Vector l = ((LuaTable) currentCallFrame.register[register]).list;
        // When the value passed as c is 0, ins is advanced by one more instruction here.
        if (c == 0) {
            int i = currentFunction.instructions[currentCallFrame.ins];
            currentCallFrame.ins++;
        }
        if (numItems == 0) {
            numItems = currentCallFrame.lastUpdatedPosition - register;
        }
        int listPosition = 1;
        for (int i = 0; i < numItems; i++) {
            l.addElement(currentCallFrame.register[register + listPosition]);
            listPosition++;
        }
    }

    /**
     * Looks up the constant name with surrounding whitespace trimmed; an absent global reads as
     * LuaNil.nil.
     */
    public final void getGlobal(FunctionPrototype currentFunction, int a, int bx, CallFrame currentCallFrame) {
        String globalKey = (String) currentFunction.constants[bx];
        Object ret = global_.get(globalKey.trim());
        currentCallFrame.register[a] = ret != null ? ret : LuaNil.nil;
        currentCallFrame.lastUpdatedPosition = a;
        return;
    }

    /**
     * FORLOOP: adds the step, then jumps back by sBx while the new index is within the limit,
     * using <= for a positive step and >= for a negative one, and copies the index to the visible
     * loop variable in register a + 3. A zero step matches neither branch, so the body never runs.
     */
    public final void forloop(FunctionPrototype currentFunction, int a, int sBx, CallFrame currentCallFrame) {
        Double index = (Double) currentCallFrame.register[a];
        Double step = (Double) currentCallFrame.register[a + 2];
        Double limit = (Double) currentCallFrame.register[a + 1];
        Double newIndex = new Double(index.doubleValue() + step.doubleValue());
        currentCallFrame.register[a] = newIndex;
        currentCallFrame.lastUpdatedPosition = a;
        if (0.0d < step.doubleValue() && newIndex.doubleValue() <= limit.doubleValue()) {
            currentCallFrame.ins += sBx;
            currentCallFrame.register[a + 3] = newIndex;
            currentCallFrame.lastUpdatedPosition = a + 3;
        } else if (step.doubleValue() < 0.0d && limit.doubleValue() <= newIndex.doubleValue()) {
            currentCallFrame.ins += sBx;
            currentCallFrame.register[a + 3] = newIndex;
            currentCallFrame.lastUpdatedPosition = a + 3;
        }
        return;
    }

    /**
     * null is stored as LuaNil.nil because Hashtable rejects null values; the key is trimmed as in
     * getGlobal.
     */
    public final void setGlobal(FunctionPrototype currentFunction, int a, int bx, CallFrame currentCallFrame) {
        String key = (String) currentFunction.constants[bx];
        Object val = currentCallFrame.register[a];
        global_.put(key.trim(), val != null ? val : LuaNil.nil);
        return;
    }

    /**
     * Writes through to the owner frame's register while the upvalue is open, or to varValue once
     * it is closed; either way, every holder of this Upvalue object sees the change.
     */
    public final void setUpVal(Function currentFunction, int a, int b, CallFrame currentCallFrame) {
        Upvalue currentUpvalue = currentFunction.upvalues[b];
        if (currentUpvalue.regPosition != -99) {
            currentUpvalue.owner.register[currentUpvalue.regPosition] = currentCallFrame.register[a];
        } else {
            currentUpvalue.varValue = currentCallFrame.register[a];
        }
        return;
    }

    /**
     * SETTABLE: register a must hold a LuaTable, b is the key and c the value, each in RK form,
     * and a null value is stored as LuaNil.nil. lastUpdatedPosition is not changed.
     */
    public final void setTable(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        Object va = b < 256 ? currentCallFrame.register[b] : currentFunction.constants[b - 256];
        Object vb = c < 256 ? currentCallFrame.register[c] : currentFunction.constants[c - 256];
        ((LuaTable) currentCallFrame.register[a]).setTable(va, vb != null ? vb : LuaNil.nil);
        return;
    }

    /**
     * VARARG copies b - 1 surplus arguments into registers from a onward, padding with nil past
     * those available, or copies all of them when b = 0. lastUpdatedPosition ends at the last
     * register written, or at a - 1 when none were written. Example: varArgs of length 2 with b =
     * 4 fills a and a + 1 with them and a + 2 with nil.
     */
    public final void varArg(FunctionPrototype currentFunction, int a, int b, int c, CallFrame currentCallFrame) {
        int count = 0;
        int noOfResults = b != 0 ? b - 1 : currentCallFrame.varArgs == null ? 0 : currentCallFrame.varArgs.length;
        while (count < noOfResults) {
            currentCallFrame.register[a + count] = (currentCallFrame.varArgs == null || count >= currentCallFrame.varArgs.length) ? LuaNil.nil : currentCallFrame.varArgs[count];
            count++;
        }
        currentCallFrame.lastUpdatedPosition = (a + count) - 1;
        return;
    }
}
