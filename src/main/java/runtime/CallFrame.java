package runtime;

import java.io.Serializable;
import java.util.Vector;

/**
 * One activation of a Lua function in the interpreter (com.solvavo.vm.Handlers): its registers,
 * the instruction counter, its varargs and the closures created in it.
 */
public class CallFrame implements Serializable {
    public Object[] register;
    public int ins;
    public int lastUpdatedPosition;
    public Object[] varArgs;
    public Vector closures = new Vector();

    public void allocateRegisters(int size) {
        register = new Object[size];
        init();
    }

    /** Grows the registers to size, keeping their values. */
    public void increaseRegisters(int size) {
        Object[] grown = new Object[size];
        System.arraycopy(register, 0, grown, 0, Math.min(register.length, size));
        register = grown;
    }

    /** Resets the frame to run a function from its first instruction. */
    public void init() {
        ins = 0;
        lastUpdatedPosition = 0;
        varArgs = null;
    }
}
