/*
 * Supplies a T through get, which may throw ConcurrentException.
 */
package com.evnolor.org.apache.commons.lang3.concurrent;

public interface ConcurrentInitializer<T> {
    T get() throws ConcurrentException;
}
