package app.bridge;

/**
 * Receives location events delivered as LocationEvent objects.
 */
public interface LocationResultListener {
    void onResult(LocationEvent locationevent);
}
