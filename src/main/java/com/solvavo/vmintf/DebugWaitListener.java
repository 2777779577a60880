/*
 * Declares three callbacks: a start taking an int, a cancel, and a debugger disconnect.
 */
package com.solvavo.vmintf;

public interface DebugWaitListener
{
    public void onStart(int p0);
    
    public void onCancel();
    
    public void disconnectDebugger();
}
