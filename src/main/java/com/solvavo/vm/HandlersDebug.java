/*
 * Runs one Lua function prototype instruction by instruction while reporting to a debugger.
 * dispatchFunctionInstructions loads the prototype's code on demand and records the frame on the
 * shared execution stack and on the debug client's stack. It then loops: it splits each 32-bit
 * word into an opcode and operand fields, may pause the VM when a new source line is reached,
 * passes the operands to the inherited per-opcode handlers, and advances frame.ins. The loop ends
 * by returning results on a return or tail call, by returning null when the index runs past the
 * end, or by reporting and rethrowing an exception.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Stack;

import vmcore.ConstantTableA;
import vmcore.ConstantTableC;
import vmcore.StringDecoder;

import runtime.CallFrame;
import runtime.ExecutionState;
import runtime.FunctionPrototype;

/**
 * Debug variant of the handler set: only the dispatch loop is overridden here, and the opcode
 * implementations come from Handlers.
 */
public final class HandlersDebug extends Handlers implements Serializable {
    /**
     * Set once in the static initializer from the decoder's output.
     */
    public static final String TAG;

    /**
     * Fixed-value helpers used by the static initializer; each returns its literal.
     */
    public static int getConstantOne() {
        return 1;
    }

    public static int getConstantFourteen() {
        return 14;
    }

    public static int getConstantZero() {
        return 0;
    }

    public static int getConstantTwo() {
        return 2;
    }

    /**
     * Both constructors only forward to Handlers; the second also passes the given table.
     */
    public HandlersDebug(ExecutionState context) {
        super(context);
    }

    public HandlersDebug(ExecutionState context, Hashtable table) {
        super(context, table);
    }

    /**
     * Runs function starting at frame.ins until it returns. framePushed tells whether the caller
     * already put frame on the execution stack, so it is not pushed twice. The result is the
     * handler's array for opcodes 29 and 30, or null when frame.ins reaches the instruction count.
     */
    @Override
    public final Object[] dispatchFunctionInstructions(Function function, CallFrame frame, boolean framePushed) throws Exception {
        FunctionPrototype proto = (FunctionPrototype)function.function;
        // Instructions must be loaded before proto.instructions is read below, so a prototype not
        // yet marked loaded is read through LuaVM first.
        if (!proto.loaded) {
            LuaVM.onDemandreadFunctionInstructions(proto);
        }

        int[] instructions = proto.instructions;
        Stack executionStack = super.executionStack_.getExecutionStack();
        // Last source line seen in this call; starting at 0 means the first instruction with a
        // nonzero line number counts as a new line and is checked for a pause.
        int line = 0;
        if (!framePushed) {
            executionStack.push(frame);
        }

        // Wakes every thread waiting on the abort lock each time a function starts dispatching.
        synchronized(super.abortExecutionLock_) {
            super.abortExecutionLock_.notifyAll();
        }

        int instructionCount = instructions.length;
        DebugClient debugClient = DebugClient.getInstance();
        // In eval mode the debug client's stack is left untouched here and at both return paths,
        // so evaluated code adds no entries.
        if (!debugClient.inEvalMode()) {
            debugClient.addStackEntry(function, frame);
        }

        while(true) {
            int instruction;
            try {
                // Checked before every fetch, so a jump or skip that moves frame.ins to or past
                // the end ends the call with a null result instead of an index error.
                if (frame.ins >= instructionCount) {
                    return null;
                }

                instruction = instructions[frame.ins];
                // These static fields name the function and source line being run for code outside
                // this loop. They are shared by every dispatcher and are set before the handler
                // runs, so an exception thrown by the handler sees the line of the instruction
                // that failed.
                FunctionPrototype.currentLuaFunction = proto;
                if (proto.lineNums != null && proto.lineNums.length > 0) {
                    FunctionPrototype.currentInstructionPointer = proto.lineNums[frame.ins];
                }

                // opcode sits in the low 6 bits, followed by the A (8), B (9) and C (9) operand fields
                int opcode = Util.readBits(instruction, 0, 6);
                // Jump instructions (opcode 22) neither update line nor trigger a pause check, so
                // the line before a jump is compared with the line at its target.
                if (proto.lineNums != null && proto.lineNums.length != 0 && opcode != 22) {
                    int previousLine = line;
                    line = proto.lineNums[frame.ins];
                    // pause only when entering a new source line
                    if (debugClient.inDebugMode() && previousLine != line && (debugClient.sourceLineHasBP(proto.sourceName, line) || debugClient.stepInto || (debugClient.stepOver || debugClient.stepOut) && debugClient.stepLevel >= debugClient.getStackDepth())) {
                        debugClient.pauseVM(proto.sourceName, line);
                    }
                }

                // Most cases pass the 23–32 bit field before the 14–23 field, so a handler's third
                // argument is the later bit field. Opcodes outside 0–37 match no case and only
                // advance frame.ins.
                switch(opcode) {
                    case 0:
                        // move, getUpVal, setUpVal and len decode only the A field and the 23–32
                        // field.
                        this.move(proto, Util.readBits(instruction, 6, 14), Util.readBits(instruction, 23, 32), frame);
                        break;
                    case 1:
                        // Here the 14–32 field is an unsigned 18-bit index, passed without a bias.
                        this.loadK(proto, Util.readBits(instruction, 6, 14), Util.readBits(instruction, 14, 32), frame);
                        break;
                    case 2: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.loadBool(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        // A nonzero 14–23 field adds one here on top of the shared increment
                        // below, so frame.ins rises by two and the next instruction is skipped.
                        if (argB != 0) {
                            ++frame.ins;
                        }
                        break;
                    }
                    case 3: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.loadNil(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 4:
                        this.getUpVal(function, Util.readBits(instruction, 6, 14), Util.readBits(instruction, 23, 32), frame);
                        break;
                    case 5:
                        this.getGlobal(proto, Util.readBits(instruction, 6, 14), Util.readBits(instruction, 14, 32), frame);
                        break;
                    case 6: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.getTable(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 7:
                        this.setGlobal(proto, Util.readBits(instruction, 6, 14), Util.readBits(instruction, 14, 32), frame);
                        break;
                    case 8:
                        this.setUpVal(function, Util.readBits(instruction, 6, 14), Util.readBits(instruction, 23, 32), frame);
                        break;
                    case 9: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.setTable(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 10: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.newTable(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 11: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.self(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 12: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.add(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 13: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.sub(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 14: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.mul(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 15: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.div(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 16: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.mod(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 17: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.pow(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 18: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.unm(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 19: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.not(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 20:
                        this.len(proto, Util.readBits(instruction, 6, 14), Util.readBits(instruction, 23, 32), frame);
                        break;
                    case 21: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.concat(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 22:
                        // The 18-bit field is stored with a bias of 131071: a raw 131071 gives
                        // offset 0, 131072 gives +1 and 0 gives −131071.
                        this.jmp(proto, Util.readBits(instruction, 6, 14), Util.readBits(instruction, 14, 32) - 131071, frame);
                        break;
                    case 23: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.eq(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 24: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.lt(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 25: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.le(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 26: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.test(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 27: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.testset(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 28: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.call(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 29: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        // The debug stack entry is popped only after tailCall has returned its
                        // results.
                        Object[] results = this.tailCall(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        if (!debugClient.inEvalMode()) {
                            debugClient.removeStackEntry();
                        }

                        return results;
                    }
                    case 30: {
                        int regA = Util.readBits(instruction, 6, 14);
                        // A return decodes only the A field and the 23–32 field.
                        int argB = Util.readBits(instruction, 23, 32);
                        Object[] results;
                        // For a plain return the debug stack entry is popped before ret runs, the
                        // reverse of the tail-call order above.
                        if (!debugClient.inEvalMode()) {
                            debugClient.removeStackEntry();
                        }

                        results = this.ret(proto, regA, argB, frame);

                        return results;
                    }
                    case 31:
                        // forloop and forprep use the same biased 18-bit offset as jmp.
                        this.forloop(proto, Util.readBits(instruction, 6, 14), Util.readBits(instruction, 14, 32) - 131071, frame);
                        break;
                    case 32:
                        this.forprep(proto, Util.readBits(instruction, 6, 14), Util.readBits(instruction, 14, 32) - 131071, frame);
                        break;
                    case 33: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.tforloop(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                    case 34: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        int argC = Util.readBits(instruction, 23, 32);
                        // a zero count is stored in the following instruction word
                        if (argB == 0) {
                            // Pre-incrementing frame.ins onto the data word lets the shared
                            // increment below step past it, so the word is never decoded as an
                            // instruction.
                            argB = proto.instructions[++frame.ins];
                        }

                        this.setList(proto, regA, argC, argB, frame);
                        break;
                    }
                    case 35:
                        this.close(proto, Util.readBits(instruction, 6, 14), frame);
                        break;
                    case 36:
                        // closure receives the enclosing function as well as its prototype, and
                        // the 18-bit field without a bias.
                        this.closure(function, proto, Util.readBits(instruction, 6, 14), Util.readBits(instruction, 14, 32), frame);
                        break;
                    case 37: {
                        int regA = Util.readBits(instruction, 6, 14);
                        int argB = Util.readBits(instruction, 14, 23);
                        this.varArg(proto, regA, Util.readBits(instruction, 23, 32), argB, frame);
                        break;
                    }
                }

                // Runs after every handler that did not return, so a handler that sets frame.ins
                // must leave it one before the next instruction to run.
                ++frame.ins;
            } catch (Exception e) {
                // The error is reported with the last tracked source line, which after a jump is
                // the line before that jump, and then rethrown unchanged; in eval mode nothing is
                // reported.
                if (!debugClient.inEvalMode()) {
                    debugClient.sendExceptionInfo(e, proto.sourceName, line);
                }

                throw e;
            }
        }
    }

    static {
        // A failure of Class.forName here is ignored, so class loading goes on.
        try {
            Class.forName("");
        } catch (Exception e) {
        }
        // Each key character is a constant-table value XORed with a fixed mask and cut to 16 bits
        // by the char cast.
        String tag = StringDecoder.decode("", (char)(ConstantTableA.primaryKey() ^ 0x3d32bc15), (char)(ConstantTableC.secondaryKey() ^ 0x87572d3d));
        int i = (getConstantFourteen() + getConstantOne()) * getConstantFourteen() % getConstantTwo();
        getConstantZero();
        TAG = tag;
    }
}
