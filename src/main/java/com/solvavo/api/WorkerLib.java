/*
 * Exposes worker operations to scripts: execute maps a method index to posting a message, adding
 * or removing an event listener, terminating, importing scripts, or answering true. Every handler
 * first resolves its target with getWorker. That method prefers a Worker passed as the first
 * argument and otherwise uses the current thread when it is a WorkerThread, so the remaining
 * arguments sit one position further right when a Worker is passed. createInstance requires a
 * String first argument before building a Worker. Argument failures raise LuaError 3001 for
 * missing values and 3002 for values of the wrong kind.
 */
package com.solvavo.api;

import com.solvavo.api.worker.IWorker;
import com.solvavo.api.worker.Worker;
import com.solvavo.api.worker.WorkerThread;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import decoding.ConstantTableA;
import decoding.ConstantTableB;
import decoding.ConstantTableC;
import decoding.ConstantTableD;
import decoding.StringDecoder;

/**
 *  Worker Library Class is a JSLibrary implementation with Worker related methods.
 *
 */
public class WorkerLib extends JSLibrary{

    /**
     * Built once in the static block and returned by getMethods; its seven entries line up with
     * the cases 0 to 6 handled in execute.
     */
    public static final String[] methods;
    static {
        try{Class.forName("");}catch(Exception e){}
        methods = new String[] {
            StringDecoder.decodeTriple("",(char) (ConstantTableC.getKey()^0x87572de0),(char) (ConstantTableC.getKey()^0x87572d7e),(char) (ConstantTableD.getKey()^0x194089b5)),
            StringDecoder.decodePair("",(char) (ConstantTableD.getKey()^0x194089e0),(char) (ConstantTableA.getKey()^0x3d32bc74)),
            StringDecoder.decodePair("",(char) (ConstantTableD.getKey()^0x19408976),(char) (ConstantTableA.getKey()^0x3d32bc77)),
            StringDecoder.decodeTriple("",(char) (ConstantTableC.getKey()^0x87572dd4),(char) (ConstantTableC.getKey()^0x87572d70),(char) (ConstantTableA.getKey()^0x3d32bc74)),
            StringDecoder.decodePair("",(char) (ConstantTableA.getKey()^0x3d32bc99),(char) (ConstantTableA.getKey()^0x3d32bc71)),
            StringDecoder.decodeTriple("",(char) (ConstantTableD.getKey()^0x19408934),(char) (ConstantTableA.getKey()^0x3d32bc0a),(char) (0x3d32bc74^ConstantTableA.getKey())),
            StringDecoder.decodePair("",(char) (ConstantTableC.getKey()^0x87572d32),(char) (ConstantTableD.getKey()^0x194089be)) };
    }


    @Override
    public Object[] execute(int pIndex, Object[] pArgs) {
        // Only index 6 returns a value, a one-element array holding true. Every other index,
        // including unknown ones, returns null.
        switch (pIndex) {
            case 0:
                handlePostMessage(pArgs);
                break;
            case 1:
                handleAddEventListener(pArgs);
                break;
            case 2:
                handleRemoveEventListener(pArgs);
                break;
            case 3:
            // Indices 3 and 4 share the same handling, so both terminate the resolved worker.
            case 4:
                {
                    IWorker worker = getWorker(pArgs);
                    // getWorker returns null when no Worker is passed and the caller is not on a
                    // WorkerThread; the call then does nothing instead of failing.
                    if (worker != null) {
                        worker.terminate();
                    }
                    break;
                }
            case 5:
                {
                    IWorker worker = getWorker(pArgs);
                    if (worker != null) {
                        // The whole argument array is forwarded, so when a Worker was passed it is
                        // still at index 0 of what importScripts receives.
                        worker.importScripts(pArgs);
                    }
                    break;
                }
            case 6:
                return new Object[] { true };
            default:
        }
        return null;
    }

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public String getNameSpace() {
        return null;
    }

    /**
    * Creates a Worker from the given arguments. The first argument must be a string.
    *
    * @return the new Worker instance.
    */
    @Override
    public Object createInstance(Object[] pArgs, long pSuspendID) {
       // Checked before reading pArgs[0], so an empty call raises LuaError 3001 rather than an
       // array index exception.
       if( pArgs.length == 0 ){
           throw new LuaError( 3001, StringDecoder.decodePair("",(char) (ConstantTableA.getKey()^0x3d32bcc7),(char) (ConstantTableD.getKey()^0x194089b0)), StringDecoder.decodePair("",(char) (ConstantTableB.getKey()^0x93abfba7),(char) (ConstantTableB.getKey()^0x93abfb1c)));
       }else if( !(pArgs[0] instanceof String) ){
           throw new LuaError( 3002, StringDecoder.decodeTriple("",(char) (ConstantTableC.getKey()^0x87572d48),(char) (ConstantTableA.getKey()^0x3d32bca8),(char) (ConstantTableC.getKey()^0x87572d3b)), StringDecoder.decodePair("",(char) (ConstantTableB.getKey()^0x93abfbb4),(char) (ConstantTableD.getKey()^0x194089b3)));
       }
       // The full argument array and the suspend ID go to the Worker constructor unchanged.
       return new Worker(pArgs, pSuspendID);
    }

    private void handleAddEventListener(Object[] pArgs)
    {
        Object event = null;
        Object function = null;
        IWorker worker = getWorker(pArgs);
        if (worker != null)
        {
            // With a Worker the layout is (worker, event, function), which needs more than two
            // arguments. Inside a WorkerThread it is (event, function). For example, ("message",
            // fn) called from a worker thread has length 2, so it takes the second branch and
            // reads event from index 0.
            if (worker instanceof Worker && pArgs.length > 2)
            {
                // toString turns any non-null argument into a name here; the name test further
                // down decides whether the name is accepted.
                event = pArgs[1].toString();
                function = pArgs[2];
            }
            else if (worker instanceof WorkerThread && pArgs.length > 1)
            {
                event = pArgs[0].toString();
                function = pArgs[1];
            }
            // Both values stay null when neither branch matched, because there were too few
            // arguments for the resolved worker kind.
            if (event == null || function == null)
            {
                throw new LuaError(3001, StringDecoder.decodeTriple("",(char) (ConstantTableA.getKey()^0x3d32bced),(char) (ConstantTableB.getKey()^0x93abfb08),(char) (ConstantTableD.getKey()^0x194089b7)), StringDecoder.decodeTriple("",(char) (ConstantTableC.getKey()^0x87572dfe),(char) (ConstantTableC.getKey()^0x87572daf),(char) (ConstantTableA.getKey()^0x3d32bc74)));
            }

            // The listener is registered only when the callback is a VM Function and the event
            // name either ends with a fixed suffix or equals a fixed name. Both strings are
            // produced by StringDecoder at call time.
            if (function instanceof Function && (event instanceof String  && ( ((String) event).endsWith(StringDecoder.decodePair("",(char) (ConstantTableD.getKey()^0x19408905),(char) (ConstantTableC.getKey()^0x87572d3f))) || (((String)event).equals(StringDecoder.decodeTriple("",(char) (ConstantTableD.getKey()^0x19408990),(char) (ConstantTableD.getKey()^0x1940890b),(char) (ConstantTableB.getKey()^0x93abfb19)))))))
            {
                worker.addEventListener((String) event, (Function) function);
            }
            else
            {
                // A wrong callback type or an unaccepted event name is reported with the
                // type-error code 3002.
                throw new LuaError(3002, StringDecoder.decodePair("",(char) (ConstantTableA.getKey()^0x3d32bc6a),(char) (ConstantTableC.getKey()^0x87572d3e)), StringDecoder.decodePair("",(char) (ConstantTableD.getKey()^0x194089a4),(char) (ConstantTableD.getKey()^0x194089b3)));
            }
        }

    }

    /**
     * Returns the worker passed as the first argument, or the current
     * worker thread when called from inside a worker.
     */
    private IWorker getWorker(Object[] pArgs)
    {
        // A Worker passed explicitly wins over the current thread, so code running inside a
        // WorkerThread can still address a Worker object it holds.
        if (pArgs.length > 0 && pArgs[0] instanceof Worker)
        {
            return (Worker) pArgs[0];
        }
        else if (Thread.currentThread() instanceof WorkerThread)
        {
            // The running thread itself is the worker, which is why callers then read their
            // arguments starting at index 0.
            return ((WorkerThread) Thread.currentThread());
        }
        return null;
    }

    
    private void handlePostMessage(Object[] pArgs)
    {
        Object data = null;
        IWorker worker = getWorker(pArgs);
        if (worker != null)
        {
            // Uses the same one-position shift as the listener handlers: the payload is at index 1
            // after a Worker and at index 0 inside a WorkerThread.
            if (worker instanceof Worker && pArgs.length > 1)
            {
                data = pArgs[1];
            }
            else if (worker instanceof WorkerThread && pArgs.length > 0)
            {
                data = pArgs[0];
            }
            // Raised both when there are too few arguments and when the payload argument is itself
            // null.
            if (data == null)
            {
                throw new LuaError(3001, StringDecoder.decodePair("",(char) (ConstantTableD.getKey()^0x19408917),(char) (ConstantTableA.getKey()^0x3d32bc70)), StringDecoder.decodePair("",(char) (ConstantTableB.getKey()^0x93abfbd2),(char) (ConstantTableA.getKey()^0x3d32bc77)));
            }
            // Only String and LuaTable payloads are forwarded; numbers, booleans and functions
            // raise 3002.
            if (data instanceof String || data instanceof LuaTable)
            {
                worker.postMessage(data);
            }
            else
            {
                throw new LuaError(3002, StringDecoder.decodePair("",(char) (ConstantTableA.getKey()^0x3d32bcd7),(char) (ConstantTableA.getKey()^0x3d32bc7c)), StringDecoder.decodeTriple("",(char) (ConstantTableB.getKey()^0x93abfb7e),(char) (ConstantTableB.getKey()^0x93abfbd9),(char) (ConstantTableB.getKey()^0x93abfb1e)));
            }
        }
    }

    /**
     * Uses the same argument layout, null check and event-name test as handleAddEventListener, but
     * detaches the listener instead. A change to one handler's rules usually needs the same change
     * in the other to keep add and remove symmetric.
     */
    private void handleRemoveEventListener(Object[] pArgs)
    {
        Object event = null;
        Object function = null;
        IWorker worker = getWorker(pArgs);
        if (worker != null)
        {
            if (worker instanceof Worker && pArgs.length > 2)
            {
                event = pArgs[1].toString();
                function = pArgs[2];
            }
            else if (worker instanceof WorkerThread && pArgs.length > 1)
            {
                event = pArgs[0].toString();
                function = pArgs[1];
            }
            if (event == null || function == null)
            {
                throw new LuaError(3001, StringDecoder.decodeTriple("",(char) (ConstantTableC.getKey()^0x87572da8),(char) (ConstantTableC.getKey()^0x87572d18),(char) (ConstantTableD.getKey()^0x194089b2)), StringDecoder.decodeTriple("",(char) (ConstantTableC.getKey()^0x87572d7c),(char) (ConstantTableB.getKey()^0x93abfb90),(char) (0x194089b3^ConstantTableD.getKey())));
            }

            if (function instanceof Function && (event instanceof String  && ( ((String) event).endsWith(StringDecoder.decodePair("",(char) (ConstantTableD.getKey()^0x1940898d),(char) (ConstantTableC.getKey()^0x87572d3b))) || (((String)event).equals(StringDecoder.decodeTriple("",(char) (ConstantTableA.getKey()^0x3d32bce5),(char) (ConstantTableB.getKey()^0x93abfb71),(char) (ConstantTableB.getKey()^0x93abfb1c)))))))
            {
                worker.removeEventListener((String) event, (Function) function);
            }
            else
            {
                throw new LuaError(3002, StringDecoder.decodePair("",(char) (ConstantTableB.getKey()^0x93abfbc1),(char) (0x194089b3^ConstantTableD.getKey())), StringDecoder.decodePair("",(char) (ConstantTableA.getKey()^0x3d32bcba),(char) (ConstantTableB.getKey()^0x93abfb1c)));
            }
        }

    }

}
