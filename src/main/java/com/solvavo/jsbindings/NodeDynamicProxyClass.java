/*
 * Acts as an invocation handler that forwards every proxied call, together with the stored ptr
 * value, to the native callJs. If native code raises NoSuchMethodError for equals or hashCode,
 * identity semantics answer instead. Other exceptions go to the current WorkerThread's reporter
 * and are rethrown, or, on any other thread, go to KonyMain.handleUncaughtJSException.
 */
package com.solvavo.jsbindings;

import com.solvavo.android.KonyMain;
import com.solvavo.api.worker.WorkerThread;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class NodeDynamicProxyClass implements InvocationHandler {
    public final long ptr;

    private static final Method equalsMethod;
    private static final Method hashCodeMethod;
    static {
        try {
            equalsMethod = Object.class.getMethod("equals", new Class[] { Object.class });
            hashCodeMethod = Object.class.getMethod("hashCode");
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public NodeDynamicProxyClass(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        try {
            return callJs(proxy, ptr, m, args);
        } catch (NoSuchMethodError e) {
            // args[0] is compared by reference, so a proxy equals only itself.
            if (equalsMethod.equals(m)) {
                return args[0] == proxy;
            } else if (hashCodeMethod.equals(m)) {
                return System.identityHashCode(proxy);
            }
            throw e;
        } catch (Exception exp) {
            Thread currThread = Thread.currentThread();
            if (currThread instanceof WorkerThread)
            {
                ((WorkerThread)currThread).reportException(exp);
                throw exp;
            }
            else {
                // A true result means the exception was handled, and the call then returns null;
                // false rethrows it.
                if (!KonyMain.handleUncaughtJSException(currThread, exp))
                    throw exp;
            }

            return null;
        }
    }

    private native Object callJs(Object proxy, long ptr, Method m, Object[] args) throws Throwable;
}
