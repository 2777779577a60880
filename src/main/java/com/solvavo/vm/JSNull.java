/*
 * Shared marker for JavaScript null; equality means identity with jsNull.
 */
package com.solvavo.vm;

public class JSNull {
    public static JSNull jsNull =  new JSNull();
    
    @Override
    public String toString() {
        return "null";
    }
    
    @Override
    public boolean equals(Object obj) {
        return (obj == jsNull);
    }
}
