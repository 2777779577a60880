package com.solvavo.vm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import runtime.CallFrame;
import runtime.ExecutionState;
import runtime.FunctionPrototype;

public class HandlersTest {

    @Test
    public void genericForEndsWhenTheLuaIteratorReturnsNil() throws Exception {
        // The iterator: LOADNIL 0 0; RETURN 0 2, that is "return nil".
        FunctionPrototype iterator = new FunctionPrototype();
        iterator.loaded = true;
        iterator.maxStackSize = 2;
        iterator.instructions = new int[] {3, 30 | 2 << 23};
        CallFrame frame = new CallFrame();
        frame.allocateRegisters(4);
        frame.register[0] = new Function(iterator, true);

        new Handlers(new ExecutionState()).tforloop(null, 0, 0, 1, frame);

        // The jump back into the loop body that follows TFORLOOP is skipped.
        assertEquals(1, frame.ins);
    }

    @Test
    public void powerTakesNegativeAndFractionalExponents() throws Exception {
        CallFrame frame = new CallFrame();
        frame.allocateRegisters(4);
        frame.register[1] = 2.0;
        frame.register[2] = -1.0;
        Handlers handlers = new Handlers(new ExecutionState());

        handlers.pow(null, 0, 1, 2, frame);
        assertEquals(0.5, (Double) frame.register[0], 0.0);

        frame.register[1] = 9.0;
        frame.register[2] = 0.5;
        handlers.pow(null, 0, 1, 2, frame);
        assertEquals(3.0, (Double) frame.register[0], 0.0);
    }
}
