/*
 * Marker interface that makes implementing types Serializable.
 */
package app.bridge;

import java.io.Serializable;

public interface Lifecycle extends Serializable {
}
