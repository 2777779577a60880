/*
 * Single-method contract for objects that report a String label.
 */
package app.bridge;

public abstract interface Labeled
{
  public abstract String getLabel();
}
