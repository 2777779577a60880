package com.solvavo.vm;

import com.solvavo.libintf.Display;
import com.solvavo.libintf.Library;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import runtime.FunctionPrototype;

/**
 * Stand-in for the Lua engine's loader (not part of this source). It reads no bytecode, so no Lua
 * chunk runs; it keeps the globals table, in which each registered library is a table of
 * Functions that call the library's methods by index (JavaMethod), and the registered libraries
 * (getLibraries).
 */
public class LuaVM {
    public static boolean isDebuggable = false;
    public static Profiler profiler = null;

    private final Hashtable globals = new Hashtable();
    private static final Vector<Library> libraries = new Vector<Library>();
    private Display display;

    public LuaVM(DataInputStream bytecode, Library[] libraries, Display display, boolean debuggable) {
        this.display = display;
        isDebuggable = debuggable;
        LuaVM.libraries.clear();
        if (libraries != null) {
            for (Library library : libraries) {
                if (library != null) {
                    registerLibrary(library);
                }
            }
        }
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public void registerLibrary(Library library) {
        LuaTable namespace = new LuaTable();
        String[] methods = library.getMethods();
        for (int i = 0; methods != null && i < methods.length; i++) {
            if (methods[i] != null) {
                namespace.setTable(methods[i], new Function(new JavaMethod(library, i), false));
            }
        }
        if (library.getNameSpace() != null) {
            globals.put(library.getNameSpace(), namespace);
        }
        libraries.add(library);
    }

    /** The libraries registered in the last VM made, in their order: the engine calls them by index. */
    public static Library[] getLibraries() {
        return libraries.toArray(new Library[0]);
    }

    public Function getFunction(String name) {
        Object value = globals.get(name);
        return value instanceof Function ? (Function) value : null;
    }

    /** No bytecode reader here: nothing is loaded. */
    public void loadBytecode() {
    }

    /** Runs the loaded main chunk; with no bytecode loaded there is none. */
    public void start(Object[] args) {
    }

    public static void onDemandreadFunctionInstructions(FunctionPrototype proto) {
        proto.loaded = true;
    }

    public static void readFunctionPrototype(FunctionPrototype proto, DataInputStream in) throws IOException {
        throw new IOException("no Lua bytecode reader in this build");
    }
}
