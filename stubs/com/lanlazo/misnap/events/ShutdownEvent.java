package com.lanlazo.misnap.events;

/**
 * Stand-in for the capture SDK's shutdown event (not part of this source).
 */
public class ShutdownEvent {
    public final int reason;
    public final String errorReason;

    public ShutdownEvent(int reason, String errorReason) {
        this.reason = reason;
        this.errorReason = errorReason;
    }
}
