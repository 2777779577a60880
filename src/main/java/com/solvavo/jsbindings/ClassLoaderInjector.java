/*
 * Merges the dex entries of a DexClassLoader into an existing PathClassLoader by reflection, so
 * classes held by the first become reachable through the second. add reads the private pathList of
 * each loader and the dexElements array inside it. It then concatenates the two arrays with the
 * path loader's own entries first and writes the result back into the path loader's list. Any
 * reflective failure is logged and swallowed, and the path loader is left unchanged.
 */
package com.solvavo.jsbindings;

import android.util.Log;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class ClassLoaderInjector {
    /**
     * getDeclaredField searches only cl itself and not its superclasses, which is why pathList is
     * looked up on BaseDexClassLoader rather than on the loader's runtime class.
     */
    private static Object getField(Object obj, Class cl, String field) throws NoSuchFieldException,
            IllegalAccessException, IllegalArgumentException {
        Field f = cl.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(obj);
    }

    private static void setField(Object obj, Class cl, String field, Object field_value)
            throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
        Field f = cl.getDeclaredField(field);
        f.setAccessible(true);
        f.set(obj, field_value);
    }

    private static Object getPathList(BaseDexClassLoader baseDexClassLoader) throws NoSuchFieldException,
            IllegalAccessException, IllegalArgumentException {
        return getField((Object)baseDexClassLoader, BaseDexClassLoader.class, "pathList");
    }

    private static Object getDexElements(Object obj) throws NoSuchFieldException,
            IllegalAccessException, IllegalArgumentException {
        return getField(obj, obj.getClass(), "dexElements");
    }

    private static void setDexElements(Object obj, Object field_value) throws NoSuchFieldException,
            IllegalAccessException, IllegalArgumentException {
        setField(obj, obj.getClass(), "dexElements", field_value);
    }

    /**
     * Copies through java.lang.reflect.Array, so it works for element arrays whose component type
     * is not known at compile time; the result takes arr1's component type, e.g. lengths 3 and 2
     * give 5 slots with arr2[0] at index 3.
     */
    private static Object concatArrays(Object arr1, Object arr2) {
        Class<?> type = arr1.getClass().getComponentType();
        int len1 = Array.getLength(arr1);
        int result_length = len1 + Array.getLength(arr2);
        Object result = Array.newInstance(type, result_length);

        int i = 0;
        while (i < len1) {
            Array.set(result, i, Array.get(arr1, i));
            i++;
        }
        while (i < result_length) {
            Array.set(result, i, Array.get(arr2, i - len1));
            i++;
        }
        return result;
    }

    public static void add(DexClassLoader dexCl, PathClassLoader pathCl) {
        try {
            Object dexPathList = getPathList(pathCl);
            Object pathListDexElements = getDexElements(dexPathList);

            Object newDexPathList = getPathList(dexCl);
            Object newDexElements = getDexElements(newDexPathList);

            Object newPathListDexElements = concatArrays(pathListDexElements, newDexElements);
            setDexElements(getPathList(pathCl), newPathListDexElements);
        } catch (Exception e) {
            Log.e("ClassLoaderInjector", "Error", e);
        }
    }
}
