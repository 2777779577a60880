/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.solvavo.jsbindings;

public class NodeJsException extends RuntimeException {
    public NodeJsException(String message) {
        super(message);
    }
}
