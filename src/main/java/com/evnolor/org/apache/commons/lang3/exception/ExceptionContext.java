/*
 * Describes labelled context values attached to an exception, readable as label-value pairs, as
 * labels, or as values per label. It also describes a formatter that folds the context into a
 * message.
 */
package com.evnolor.org.apache.commons.lang3.exception;

import com.evnolor.org.apache.commons.lang3.tuple.Pair;

import java.util.List;
import java.util.Set;

public interface ExceptionContext {
    /**
     * Both add and set return the context itself, so calls can be chained.
     */
    ExceptionContext addContextValue(String label, Object value);

    List<Pair<String, Object>> getContextEntries();

    Set<String> getContextLabels();

    List<Object> getContextValues(String label);

    Object getFirstContextValue(String label);

    String getFormattedExceptionMessage(String message);

    ExceptionContext setContextValue(String label, Object value);
}
