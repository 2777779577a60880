/*
 * Implements Library with every member empty: the getters, both execute overloads and both
 * createInstance overloads return null, and configureInstance does nothing, so callers get null
 * from every query.
 */
package com.solvavo.libintf;

public class JSLibrary implements Library {
    @Override
    public String[] getMethods() {
        return null;
    }

    public String[] getProperties() {
        return null;
    }

    @Override
    public Object[] execute(String methodName, Object[] values)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        return null;
    }

    @Override
    public Object[] execute(int methodIndex, Object[] values) {
        return null;
    }

    @Override
    public String getNameSpace() {
        return null;
    }

    public Library[] getClasses() {
        return null;
    }

    public Object createInstance(Object[] values) {
        return null;
    }

    public Object createInstance(Object[] values, long jsObject) {
        return null;
    }

    public void configureInstance(Object object) {}
}
