/*
 * Shared marker for JavaScript undefined; equals is true only for the jsUndefined instance.
 */
package com.solvavo.vm;

public class JSUndefined {
    public static JSUndefined jsUndefined =  new JSUndefined();
    
    @Override
    public String toString() {
        return "undefined";
    }
    
    @Override
    public boolean equals(Object obj) {
        return (obj == jsUndefined);
    }
}
