/*
 * Declares a get and set pair for a single value of type T.
 */
package com.evnolor.org.apache.commons.lang3.mutable;

public interface Mutable<T> {
    T getValue();

    void setValue(T value);
}
