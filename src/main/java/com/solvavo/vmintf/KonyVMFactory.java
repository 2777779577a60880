/*
 * Builds a VM instance from an integer type code: getKonyVM returns a Lua VM for 1 and a
 * JavaScript VM for 2. The static initializer sets these codes, and both it and getKonyVM read,
 * and may rewrite, the shared check fields.
 */
package com.solvavo.vmintf;

public class KonyVMFactory {

	public static int checkModulus = 2;
	public static int checkOffset;
	public static int VM_TYPE_NONE;
	public static int VM_TYPE_LUA;
	public static int checkValue;
	public static int checkTarget;
	public static int VM_TYPE_JS;
	
    static {
      checkValue = 23;
      checkOffset = 1;
    
      try {
        // Loads this class if it exists; ClassNotFoundException is swallowed by the empty catch.
        Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
      }
      catch (Exception ex) {}
    
      VM_TYPE_NONE = 0;
      VM_TYPE_LUA = 1;
    
		// Integrity check; does not fire with the initial values
		if( ( checkFactor() + checkOffset ) * checkFactor() % checkModulus != checkTarget ) {
			checkValue = 75;
			checkTarget = 33;
		}
    
      VM_TYPE_JS = 2;
    }
	
	public static IKonyVM getKonyVM(int vm){
	    int luaType = VM_TYPE_LUA;
	    int value = checkValue;
	    
		// Integrity check; does not fire with the initial values
		if( value * ( checkOffset + value ) % checkModulus != 0 ) {
			checkValue = 30;
			checkOffset = checkFactor();
		}
	    
	    if(vm == luaType)
	        return new KonyLuaVM();
	    else if(vm == VM_TYPE_JS)
	        return new KonyJavaScriptVM();
	    // Any other code, including VM_TYPE_NONE (0), yields null, so callers must check the
	    // result.
	    return null;
	}

	public static int checkFactor() { return 4; }
}
