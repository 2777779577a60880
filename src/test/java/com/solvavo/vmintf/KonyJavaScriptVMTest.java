package com.solvavo.vmintf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.ffi.N_LocationSettings;
import com.solvavo.js.api.KonyKeyChainManager;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KonyJavaScriptVMTest {
    private KonyJavaScriptVM vm;

    @Before
    public void setUp() {
        KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
        KonyJSVM.disposeContext(null);
        vm = new KonyJavaScriptVM();
        vm.initJSVM(0, null);
    }

    private static Library registered(Class<?> type) {
        for (Library library : KonyJSVM.getLibraries()) {
            if (type.isInstance(library)) {
                return library;
            }
        }
        fail(type.getName() + " is not registered");
        return null;
    }

    private static Message callbackMessage(Function function, Object... args) {
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = function;
        Bundle data = new Bundle();
        for (int i = 0; i < args.length; i++) {
            data.putSerializable("key" + i, (java.io.Serializable) args[i]);
        }
        data.putSerializable("hideProgress", true);
        msg.setData(data);
        return msg;
    }

    @Test
    public void registeredLibraryCalledByIndexReturnsItsResult() {
        Library library = registered(N_LocationSettings.class);

        Object[] result = library.execute(0, new Object[]{"unexpected"});

        assertArrayEquals(new Object[]{100.0, "Invalid Params"}, result);
    }

    @Test
    public void functionOfAMessageIsCalledBackWithItsArguments() {
        final List<Object> received = new ArrayList<Object>();
        Function callback = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                for (Object arg : args) {
                    received.add(arg);
                }
                return null;
            }
        });

        vm.dispatch(callbackMessage(callback, "status", 2.0));

        assertEquals(2, received.size());
        assertEquals("status", received.get(0));
        assertEquals(2.0, received.get(1));
    }

    @Test
    public void errorsInACallbackReachTheCallerAsLuaErrors() {
        Function raising = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                throw new LuaError(101, "Error", "Invalid number of arguments");
            }
        });
        Function failing = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) throws Exception {
                throw new java.io.IOException("disk");
            }
        });

        try {
            vm.executeFunction(callbackMessage(raising));
            fail();
        } catch (LuaError e) {
            assertEquals(101, e.getErrorCode());
            assertEquals("Invalid number of arguments", e.getErrorMessage());
        }
        try {
            vm.executeFunction(callbackMessage(failing));
            fail();
        } catch (LuaError e) {
            assertEquals(605, e.getErrorCode());
            assertTrue(e.getErrorMessage().endsWith("disk"));
        }
    }

    @Test
    public void keychainReadsBackTheUuidItStoredThroughParseData() {
        String uuid = KonyKeyChainManager.getOrCreateUuid("device");
        String stored = KonyKeyChainManager.getPreferences().getString("device", null);

        assertEquals(uuid, KonyKeyChainManager.getOrCreateUuid("device"));
        assertNotEquals(uuid, new String(android.util.Base64.decode(stored, android.util.Base64.DEFAULT)));
    }
}
