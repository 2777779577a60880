package com.evnolor.org.apache.commons.lang3.tuple;

/**
 * Stand-in for the shaded Apache Commons Lang class (its copy under this package is not part of
 * this source): the label and value pair that ExceptionContext.getContextEntries lists.
 */
public abstract class Pair<L, R> {
}
