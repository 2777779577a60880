/*
 * Serializable singleton for Lua nil, compared by identity, with a fixed hashCode.
 */
package com.solvavo.vm;

import java.io.Serializable;

public class LuaNil implements Serializable {
    public static LuaNil nil =  new LuaNil();
    
    @Override
    public String toString() {
        return "null";
    }
    
    @Override
    public int hashCode() {
        return "nil".hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        return (obj == nil);
    }
    
    /**
     * Deserialization resolves to the shared instance, so identity equality still holds.
     */
    private Object readResolve() {
        return nil;
    }
}
