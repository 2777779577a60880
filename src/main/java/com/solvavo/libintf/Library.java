package com.solvavo.libintf;

/**
 * A library the scripts reach: a namespace, its method names, and the methods called by index.
 */
public interface Library {
    String[] getMethods();

    String getNameSpace();

    Object[] execute(int methodIndex, Object[] args);

    /** Calls the method listed under methodName in getMethods; an unknown name gives null. */
    default Object[] execute(String methodName, Object[] args)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        String[] methods = getMethods();
        if (methods != null) {
            for (int i = 0; i < methods.length; i++) {
                if (methods[i] != null && methods[i].equals(methodName)) {
                    return execute(i, args);
                }
            }
        }
        return null;
    }

    /** The method as it runs on the main thread, where KonyMain.runOnMainThread(name, library, args) posts it. */
    default Object[] execute(String methodName, Object[] args, boolean isThread)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException {
        return execute(methodName, args);
    }
}
