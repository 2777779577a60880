package com.evnolor.org.apache.commons.lang3.concurrent;

/**
 * Stand-in for the shaded Apache Commons Lang class (its copy under this package is not part of
 * this source): the checked exception ConcurrentInitializer.get declares.
 */
public class ConcurrentException extends Exception {
}
