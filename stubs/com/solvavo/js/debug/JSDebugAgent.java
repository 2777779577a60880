package com.solvavo.js.debug;

/**
 * Stand-in for the JavaScript engine's debugger endpoint (not part of this source). The engine
 * stand-in runs no script text, so there is nothing to debug: the agent serves nothing.
 */
public class JSDebugAgent {
    public JSDebugAgent(int port) {
    }

    public void stop() {
    }
}
