package runtime;

import java.io.Serializable;
import java.util.Vector;

/**
 * A compiled Lua function as the interpreter runs it: its instructions, constants, nested
 * prototypes and debug information (line numbers, locals, source name).
 */
public class FunctionPrototype implements Serializable {
    /** The prototype and the line being run, for error reports and the profiler. */
    public static FunctionPrototype currentLuaFunction;
    public static int currentInstructionPointer;

    public String sourceName;
    public int[] instructions;
    public Object[] constants;
    public FunctionPrototype[] functionPrototypes;
    public int number_of_upvalues;
    public int number_of_parameters;
    public int is_varArg;
    public int maxStackSize;
    public int[] lineNums;
    public Vector localVarInfo;
    /** False while the instructions are still to be read from the bytecode (LuaVM.onDemandreadFunctionInstructions). */
    public boolean loaded;
}
