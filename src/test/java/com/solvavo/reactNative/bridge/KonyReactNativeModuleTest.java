package com.solvavo.reactNative.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bridge.LuaTableConverter;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;
import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A script's result handed to the React Native callback of its id (as JSReactNativeLib and
 * ReactNativeBridge hand it): converted by LuaTableConverter, delivered once.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyReactNativeModuleTest {

    @Test
    public void resultReachesTheCallbackOfItsIdOnce() throws Exception {
        KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
        final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(2);
        new KonyReactNativeModule(null).setCallback("id1", new Callback() {
            @Override
            public void invoke(Object... args) {
                results.add(args);
            }
        });
        LuaTable list = new LuaTable();
        list.add(1.0);
        list.add("two");
        LuaTable result = new LuaTable();
        result.setTable("name", "x");
        result.setTable("list", list);

        KonyReactNativeModule.sendResultToReactNative("id1", result);
        Object[] args = results.poll(5, TimeUnit.SECONDS);
        assertTrue(args[0] instanceof WritableNativeMap);
        HashMap<String, Object> map = ((WritableNativeMap) args[0]).toHashMap();
        assertEquals("x", map.get("name"));
        assertEquals(Arrays.asList(1.0, "two"), map.get("list"));

        KonyReactNativeModule.sendResultToReactNative("id1", result);
        assertFalse(results.poll(200, TimeUnit.MILLISECONDS) != null);
    }

    @Test
    public void aTableWithListAndNamedValuesKeepsBoth() {
        LuaTable mixed = new LuaTable();
        mixed.add("first");
        mixed.setTable("name", "x");
        HashMap<String, Object> expected = new HashMap<String, Object>();
        expected.put("1", "first");
        expected.put("name", "x");

        assertEquals(expected, ((WritableNativeMap) LuaTableConverter.toNative(mixed)).toHashMap());
        assertEquals(expected, ((WritableNativeMap) KonyReactNativeDataConversionUtil.toReactNative(mixed)).toHashMap());
    }
}
