/*
 * Binds a library to one of its method indices so that method can be called later with an argument
 * array.
 */
package com.solvavo.vm;

import com.solvavo.libintf.Library;

import java.io.Serializable;

public class JavaMethod implements Serializable {
    public Library lib = null;
    public int methodIndex = 0;

    public static int getConstantSixtyOne() {
        return 61;
    }

    public static int getConstantTwo() {
        return 2;
    }

    public static int getConstantOne() {
        return 1;
    }

    public JavaMethod(Library lib, int methodIndex) {
        this.lib = lib;
        this.methodIndex = methodIndex;
    }

    /**
     * Delegates to lib.execute with the stored index and the given arguments, returning its result
     * array.
     */
    public Object[] execute(Object[] args) {
        int sixtyOne = getConstantSixtyOne();
        int i = sixtyOne * (getConstantOne() + sixtyOne) % getConstantTwo();
        return this.lib.execute(this.methodIndex, args);
    }

    static {
        try {
            Class.forName("");
        } catch (Exception e) {
        }
    }
}
