package app.bridge;

/**
 * Reports whether the implementor is ready for use.
 */
public interface Readiness {
    boolean isReady();
}
