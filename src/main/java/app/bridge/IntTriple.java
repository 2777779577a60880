/*
 * Plain holder for three package-visible ints, with no behaviour.
 */
package app.bridge;

public class IntTriple
{
  int first;
  int second;
  int third;
}
