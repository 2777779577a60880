/*
 * Static entry points for building proxy classes and attaching their handlers. createProxyClass
 * loads the named base class and interfaces, then has ProxyBuilder generate a subclass that
 * overrides the listed method names, with generated dex cached in the app's private dx directory.
 * setHandler either passes the proxy to native createJSProxy or attaches a NodeDynamicProxyClass
 * holding ptr.
 */
package com.solvavo.jsbindings;

import com.solvavo.android.KonyMain;

import java.util.Arrays;

public class ProxyUtils {
    public static void setHandler(Object proxy) throws Exception {
        createJSProxy(proxy);
    }

    private static native void createJSProxy(Object obj);

    public static void setHandler(Object proxy, long ptr) throws Exception {
        ProxyBuilder.setInvocationHandler(proxy, new NodeDynamicProxyClass(ptr));
    }

    public static Class createProxyClass(String class_name, String base_class_name,
            Object[] intf_names, Object[] methods) throws Exception {

        Class[] intf_list = new Class[intf_names.length];

        // Class.forName throws ClassNotFoundException for any unknown name, which aborts the
        // build; j advances with i, so the array is filled densely.
        for (int i = 0, j = 0; i < intf_names.length; ++i) {
            intf_list[j++] = Class.forName((String)intf_names[i]);
        }

        // methods must hold only Strings, because Arrays.copyOf into String[] throws
        // ArrayStoreException otherwise.
        Class proxy_class = ProxyBuilder.forClass(Class.forName(base_class_name))
                                        .dexCache(KonyMain.getActivityContext().
                                                        getDir("dx", 0))
                                        .implementing(intf_list)
                                        .overriding(Arrays.copyOf(methods, methods.length, String[].class))
                                        .parentClassLoader(KonyMain.class.getClassLoader())
                                        .buildProxyClass(class_name);

        return proxy_class;
    }

    public static boolean isProxyClass(Class clz) {
        return ProxyBuilder.isProxyClass(clz);
    }
}
