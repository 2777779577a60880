package com.solvavo.jsbindings;

import java.io.File;
import java.lang.reflect.InvocationHandler;

/**
 * Stand-in for the JavaScript engine bindings' proxy class generator (not part of this source):
 * on the device it writes a subclass of a base class, implementing interfaces and overriding the
 * named methods, as dex code into the cache folder and loads it. Nothing here generates classes,
 * so buildProxyClass fails, no class is a proxy class, and no object takes a handler.
 */
public class ProxyBuilder<T> {
    private final Class<T> baseClass;

    private ProxyBuilder(Class<T> baseClass) {
        this.baseClass = baseClass;
    }

    public static <T> ProxyBuilder<T> forClass(Class<T> baseClass) {
        return new ProxyBuilder<T>(baseClass);
    }

    public ProxyBuilder<T> dexCache(File dir) {
        return this;
    }

    public ProxyBuilder<T> implementing(Class... interfaces) {
        return this;
    }

    public ProxyBuilder<T> overriding(String[] methodNames) {
        return this;
    }

    public ProxyBuilder<T> parentClassLoader(ClassLoader loader) {
        return this;
    }

    public Class<? extends T> buildProxyClass(String className) {
        throw new UnsupportedOperationException("no proxy class generator for " + baseClass.getName());
    }

    public static boolean isProxyClass(Class<?> c) {
        return false;
    }

    public static void setInvocationHandler(Object proxy, InvocationHandler handler) {
        throw new IllegalArgumentException("not a proxy instance: " + proxy);
    }
}
