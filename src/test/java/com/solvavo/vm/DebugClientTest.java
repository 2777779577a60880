package com.solvavo.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import runtime.CallFrame;
import runtime.FunctionPrototype;

public class DebugClientTest {

    @Test
    public void globalsAreRestoredWhenTheEvaluatedChunkThrows() throws Exception {
        Hashtable globals = Handlers.global_;
        Handlers.global_ = new Hashtable();
        Handlers.global_.put("x", "outer");
        try {
            // The stopped function has one local, x = 5, in register 0.
            FunctionPrototype top = new FunctionPrototype();
            top.localVarInfo = new Vector();
            top.localVarInfo.add(new Vector(Arrays.asList("x", 0, 10)));
            CallFrame frame = new CallFrame();
            frame.allocateRegisters(2);
            frame.register[0] = 5.0;
            DebugClient client = new DebugClient();
            client.addStackEntry(new Function(top, true), frame);

            // A loaded chunk that fails when run.
            Method run = DebugClient.class.getDeclaredMethod("runTopFunction", FunctionPrototype.class);
            run.setAccessible(true);
            try {
                run.invoke(client, new FunctionPrototype());
                fail();
            } catch (InvocationTargetException expected) {
            }

            assertEquals("outer", Handlers.global_.get("x"));
        } finally {
            Handlers.global_ = globals;
            Field instance = DebugClient.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
