/*
 * Empty Gson target for the bc value of a delta entry.
 */
package sync.kony.com.syncv2library.model;

public class ResponseMarker {
}
