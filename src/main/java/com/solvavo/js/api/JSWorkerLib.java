package com.solvavo.js.api;

import com.solvavo.api.worker.IWorker;
import com.solvavo.api.worker.Worker;
import com.solvavo.api.worker.WorkerThread;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Helper functions for the Worker APIs.
 *
 */
public class JSWorkerLib extends JSLibrary{
    static {
        try {
            Class.forName("");
        } catch(NoClassDefFoundError nfd) {
            
        } catch (ClassNotFoundException e) {
            
        }
    }
    
    /**
     * Helper function to remove listeners to events. it also validates the arguments to the function based on whether it's used within the worker thread or from outside.
     * @param args args from BL.
     */
    private void removeEventListener(Object[] args) {
        IWorker aWorker = this.getWorker(args);
        if(aWorker != null) {
            String aTypeStr = null;
            Object aHandlerFunct = null;
            if(aWorker instanceof Worker && args.length > 2) {
                aTypeStr = args[1].toString();
                aHandlerFunct = args[2];
            } else if(aWorker instanceof WorkerThread && args.length > 1) {
                aTypeStr = args[0].toString();
                aHandlerFunct = args[1];
            }
            if(aTypeStr == null || aHandlerFunct == null) {
                // the type or handler is null, throw an error
                throw new LuaError(3001,StringDecoder.decode("",(char) (XorKeyProviderC.getKey() ^ 0x3fb23202) ,(char) (XorKeyProviderB.getKey() ^ 0xa0868811) ,(char) (XorKeyProviderD.getKey() ^ 0xb718d4a8)),StringDecoder.decodeOther("",(char) (XorKeyProviderB.getKey() ^ 0xa08688ef),(char) (XorKeyProviderB.getKey() ^ 0xa086883f)));
            }
            if(!(aHandlerFunct instanceof Function) || !(aTypeStr instanceof String) || (!aTypeStr.endsWith(StringDecoder.decodeOther("",(char) (XorKeyProviderC.getKey() ^ 0x3fb23251),(char) (XorKeyProviderA.getKey() ^ 0xaad33b2c))) && !aTypeStr.equals(StringDecoder.decodeOther("",(char) (XorKeyProviderB.getKey() ^ 0xa0868800),(char) (XorKeyProviderA.getKey() ^ 0xaad33b2f))))) {
                // the handler isn't a function or the type is invalid, throw an error
                throw new LuaError(3002,StringDecoder.decode("",(char) (XorKeyProviderC.getKey() ^ 0x3fb232b5) ,(char) (XorKeyProviderD.getKey() ^ 0xb718d4ee) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb232b3)),StringDecoder.decodeOther("",(char) (XorKeyProviderA.getKey() ^ 0xaad33b91),(char) (XorKeyProviderC.getKey() ^ 0x3fb232bb)));
            }
            aWorker.removeEventListener(aTypeStr, (Function)aHandlerFunct);
        }
    }
    
    /**
     * Get the worker based on whether the API is invoked inside or outside a worker thread
     * @param aArgs
     * @return IWorker
     */
    private IWorker getWorker(Object[] aArgs) {
        if(aArgs.length > 0  && aArgs[0] instanceof Worker) {
            // used from outside worker thread
            return (Worker)aArgs[0];
        } else if(Thread.currentThread() instanceof WorkerThread) {
            // with in worker thread
            return (WorkerThread)Thread.currentThread();
        } else {
            return null;
        }
    }
    
    /**
     * Helper function that validates the arguments and posts a message to the worker.
     * @param aArgs
     */
    private void postMessage(Object[] aArgs) {
        IWorker aWorker = this.getWorker(aArgs);
        if(aWorker != null) {
            Object aMessage = null;
            if(aWorker instanceof Worker  && aArgs.length > 1){
                // called outside worker
                aMessage = aArgs[1];
            } else if(aWorker instanceof WorkerThread && aArgs.length > 0) {
                // called inside worker
                aMessage = aArgs[0];
            }
            if(aMessage == null) {
                // not valid message, throw an error
                throw new LuaError(3001,StringDecoder.decodeOther("",(char) (XorKeyProviderC.getKey() ^ 0x3fb232b0) ,(char) (0xaad33b2c ^ XorKeyProviderA.getKey())),StringDecoder.decodeOther("",(char) (XorKeyProviderB.getKey() ^ 0xa08688e2),(char) (XorKeyProviderA.getKey() ^ 0xaad33b21)));
            }
            if(!(aMessage instanceof String) && !(aMessage instanceof LuaTable)) {
                // an invalid message to post across worker not string or table. so throw an error.
                throw new LuaError(3002,StringDecoder.decode("",(char) (XorKeyProviderC.getKey() ^ 0x3fb2329d) ,(char) (XorKeyProviderB.getKey() ^ 0xa08688f9) ,(char) (0xaad33b2c ^ XorKeyProviderA.getKey())),StringDecoder.decode("",(char) (XorKeyProviderB.getKey() ^ 0xa086888d) ,(char) (XorKeyProviderB.getKey() ^ 0xa0868889) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb232b2)));
            }
            aWorker.postMessage(aMessage);
        }
    }
    
    /**
     * Helper function that validates the arguments and adds an event listener to the worker.
     * @param aArgs
     */
    private void addEventListener(Object[] aArgs) {
        IWorker aWorker = this.getWorker(aArgs);
        if(aWorker != null) {
            String aTypeStr = null;
            Object aHandlerFunct = null;
            if(aWorker instanceof Worker && aArgs.length > 2){
                // called outside worker
                aTypeStr = aArgs[1].toString();
                aHandlerFunct = aArgs[2];
            } else if(aWorker instanceof WorkerThread && aArgs.length > 1) {
                // called inside worker
                aTypeStr = aArgs[0].toString();
                aHandlerFunct = aArgs[1];
            }
            
            if(aTypeStr == null || aHandlerFunct == null) {
                // either type or handler function are invalid, throw an error
                throw new LuaError(3001,StringDecoder.decode("",(char) (XorKeyProviderB.getKey() ^ 0xa08688fe) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33b81) ,(char) (XorKeyProviderB.getKey() ^ 0xa086883d)),StringDecoder.decode("",(char) (XorKeyProviderB.getKey() ^ 0xa08688fd) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb23202) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)));
            }
            if(!(aHandlerFunct instanceof Function) || !(aTypeStr instanceof String) || (!aTypeStr.endsWith(StringDecoder.decode("",(char) (XorKeyProviderD.getKey() ^ 0xb718d4b4) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33b76) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb232b6))) && !aTypeStr.equals(StringDecoder.decode("",(char) (XorKeyProviderC.getKey() ^ 0x3fb232bd) ,(char) (XorKeyProviderB.getKey() ^ 0xa08688c9) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb232b2))))) {
                // handler function is not a function or the type is invalid, throw an error
                throw new LuaError(3002,StringDecoder.decodeOther("",(char) (XorKeyProviderC.getKey() ^ 0x3fb23212) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb232b7)),StringDecoder.decode("",(char) (XorKeyProviderC.getKey() ^ 0x3fb23252) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33ba1) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33b28)));
            }
            aWorker.addEventListener(aTypeStr, (Function)aHandlerFunct);
        }
    }
    
    /* (non-Javadoc)
     * @see com.solvavo.libintf.JSLibrary#createInstance(java.lang.Object[], long)
     */
    @Override
    public Object createInstance(Object[] aArgs, long aInstanceId) {
        if(aArgs.length == 0) {
            // no arguments passed, throw an error
            throw new LuaError(3001,StringDecoder.decode("",(char) (XorKeyProviderD.getKey() ^ 0xb718d47f) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb2327c) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33b28)),StringDecoder.decode("",(char) (XorKeyProviderC.getKey() ^ 0x3fb232f5) ,(char) (XorKeyProviderB.getKey() ^ 0xa086880d) ,(char) (XorKeyProviderD.getKey() ^ 0xb718d4ac)));
        }
        if(!(aArgs[0] instanceof String)) {
            // first argument is not a string, throw an error
            throw new LuaError(3002,StringDecoder.decodeOther("",(char) (XorKeyProviderB.getKey() ^ 0xa0868831) ,(char) (XorKeyProviderD.getKey() ^ 0xb718d4a2)),StringDecoder.decodeOther("",(char) (XorKeyProviderC.getKey() ^ 0x3fb23294) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb232b4)));
        }
        return new Worker(aArgs, aInstanceId);
    }
    
    /* (non-Javadoc)
     * @see com.solvavo.libintf.JSLibrary#execute(java.lang.String, java.lang.Object[])
     */
    @Override
    public Object[] execute(String aFunctionName, Object[] aArgs) {
        String aFunctName = aFunctionName.intern();
        if(aFunctName == StringDecoder.decode("",(char) (XorKeyProviderB.getKey() ^ 0xa08688de) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb232a5) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb232b7))) {
            // post message
            this.postMessage(aArgs);
        } else if(aFunctName == StringDecoder.decode("",(char) (XorKeyProviderB.getKey() ^ 0xa086887d) ,(char) (XorKeyProviderB.getKey() ^ 0xa0868883) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33b28))) {
            // add event listener
            this.addEventListener(aArgs);
        } else if(aFunctName == StringDecoder.decode("",(char) (XorKeyProviderB.getKey() ^ 0xa0868865) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33bfb) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33b2d))) {
            // remove event listener
            this.removeEventListener(aArgs);
        } else if(aFunctName == StringDecoder.decode("",(char) (XorKeyProviderB.getKey() ^ 0xa08688e8) ,(char) (XorKeyProviderB.getKey() ^ 0xa086881b) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33b2a)) || aFunctName == StringDecoder.decode("",(char) (XorKeyProviderD.getKey() ^ 0xb718d4b0) ,(char) (XorKeyProviderC.getKey() ^ 0x3fb232c5) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33b2b))) {
            // terminate the worker thread
            IWorker aWorker = this.getWorker(aArgs);
            if(aWorker != null) {
                aWorker.terminate();
            }
        } else if(aFunctName == StringDecoder.decode("",(char) (XorKeyProviderB.getKey() ^ 0xa086884a) ,(char) (XorKeyProviderB.getKey() ^ 0xa08688da) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33b2a))) {
            // importScripts specified
            IWorker aWorker = this.getWorker(aArgs);
            if(aWorker != null) {
                aWorker.importScripts(aArgs);
            }
        } else if(aFunctName == StringDecoder.decodeOther("",(char) (XorKeyProviderA.getKey() ^ 0xaad33b07) ,(char) (XorKeyProviderA.getKey() ^ 0xaad33b21))) {
            return new Object[] {
        		true
    		};
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.solvavo.libintf.JSLibrary#getMethods()
     */
    @Override
    public String[] getMethods() {
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.solvavo.libintf.JSLibrary#getNameSpace()
     */
    @Override
    public String getNameSpace() {
        return null;
    }

}
