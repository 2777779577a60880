package runtime;

import java.io.Serializable;

/**
 * A variable a closure captured: open while it still lives in register regPosition of its owner
 * frame, closed (regPosition -99) once its value is held in varValue.
 */
public class Upvalue implements Serializable {
    public CallFrame owner;
    public int regPosition;
    public Object varValue;
}
