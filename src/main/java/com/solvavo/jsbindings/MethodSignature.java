/*
 * Wraps a reflected Method as a hash key, where two keys are equal when name, return type and
 * parameter types all match, whatever the declaring class. Same-shaped methods from different
 * classes therefore collapse into one entry, and the method field keeps the Method that built the
 * key.
 */
package com.solvavo.jsbindings;

import java.lang.reflect.Method;
import java.util.Arrays;

class MethodSignature {
    final Method method;
    private final String name;
    private final Class[] parameterTypes;
    private final Class returnType;

    public MethodSignature(Method method) {
        this.method = method;
        name = method.getName();
        parameterTypes = method.getParameterTypes();
        returnType = method.getReturnType();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MethodSignature) {
            MethodSignature other = (MethodSignature) o;
            return name.equals(other.name)
                    && returnType.equals(other.returnType)
                    && Arrays.equals(parameterTypes, other.parameterTypes);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash += hash * 31 + name.hashCode();
        hash += hash * 31 + returnType.hashCode();
        return hash + (hash * 31 + Arrays.hashCode(parameterTypes));
    }
}
