/*
 * Declares one method, build, that returns a value of type T.
 */
package com.evnolor.org.apache.commons.lang3.builder;

public interface Builder<T> {
    T build();
}
