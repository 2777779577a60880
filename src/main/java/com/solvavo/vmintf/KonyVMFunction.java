/*
 * Declares the contract for a VM function: the wrapped method with its Lua flag, execution over an
 * argument array, resume and abort. suspend only runs a check and returns null.
 */
package com.solvavo.vmintf;

import com.solvavo.vm.Function;

public abstract class KonyVMFunction {

	public static int checkTarget;
	public static int checkModulus = 2;
	public static int checkValue = 30;
	public static int checkOffset = 1;
	
    public static Function suspend() {
    	int value = checkValue;
    	
    	// Integrity check; does not fire with the initial values
    	if( ( checkOffset + value ) * value % checkModulus != checkTarget ) {
			checkValue = 9;
			checkTarget = 5;
		}
    	
        return null;
    }
    public abstract Object getMethod();    
    public abstract void setMethod(Object meth , boolean isLua);
    public abstract Object[] execute(Object[] args);
    public abstract void resume(Object[] args);
    public abstract int abortExecution();
    @Override
    public abstract String toString();
    public abstract boolean isLuaFunction();
}
