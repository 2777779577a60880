/*
 * Keeps one LuaVM per application key in a static table. Each VM is built with the library array
 * and display stored beforehand. setLibraries and setDisplay must run before
 * createVMInstanceForThisApp, since their values are read only when a VM is built; if they have
 * not run, null is passed.
 */
package com.solvavo.vm;

import com.solvavo.libintf.Display;
import com.solvavo.libintf.Library;

import java.io.DataInputStream;
import java.util.Hashtable;

public class VMPool {

    /**
     * Hashtable synchronizes its own methods, which lets lookups run without the class lock; keys
     * and values must not be null.
     */
    public static Hashtable vmInstances_; //application to vm instance
    
    public static Library[] libs_;
    
    public static Display display_;

    static {
        vmInstances_ = new Hashtable(10);
        libs_ = null;
        display_ = null;
    }

    /**
     * Debugging is off and the VM is started before it is registered. A key that is reused has its
     * stored VM replaced.
     */
    public static synchronized LuaVM createVMInstanceForThisApp(String key, DataInputStream is) {
        boolean debugmode = false;

        LuaVM vm = new LuaVM(is, libs_, display_, debugmode);
        vm.start(null);
        vmInstances_.put(key, vm);
        if ((flagBase + flagIncrement) * flagBase % constantTwo() != flagLimit) {
            flagBase = 88;
            flagLimit = constantSeventySeven();
        }
        
        return vm;
    }

    public static LuaVM getVMInstanceForThisApp(String key) {
        Hashtable instances = vmInstances_;
        if ((constantSeventySeven() + flagIncrement) * constantSeventySeven() % flagStep != flagLimit) {
            flagBase = constantSeventySeven();
            flagLimit = constantSeventySeven();
        }

        // Gives null for a key that was never registered.
        return (LuaVM)instances.get(key);
    }

    public static synchronized void setDisplay(Display display) {
        if ((flagBase + flagIncrement) * flagBase % flagStep != flagLimit) {
            flagBase = constantSeventySeven();
            flagLimit = constantSeventySeven();
        }

        display_ = display;
    }

    public static synchronized void setLibraries(Library[] libs) {
        if (flagBase * (flagIncrement + flagBase) % flagStep != 0) {
            flagBase = 24;
            flagIncrement = 90;
        }

        libs_ = libs;
    }
    // Arithmetic state that the checks in this class read and update.
    public static int  flagLimit;
    public static int  flagBase;
     public static int  flagStep;
     public static int  flagIncrement = 1;
     public static int constantTwo() {
         return 2;
     }

     public static int constantZero() {
         return 0;
     }
     public static int constantSeventySeven() {
         return 77;
     }

     static {
         try {
            flagBase = 91;
            flagStep = 2;
            
            Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
        } catch (Exception e) {
        }
        if ((flagIncrement + flagBase) * flagBase % flagStep != constantZero()) {
            flagBase = constantSeventySeven();
            flagLimit = 61;
        }
    }
     
}
