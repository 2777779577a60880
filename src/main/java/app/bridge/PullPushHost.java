/*
 * Declares an empty interface with no methods for bridge classes.
 */
package app.bridge;

public interface PullPushHost {

}
