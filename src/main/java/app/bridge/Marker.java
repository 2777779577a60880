/*
 * Empty interface; implementing it adds a type but no members.
 */
package app.bridge;

public interface Marker {

}
