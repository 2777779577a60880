package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser settings library (kony.ui.BrowserSettings), reached as the engine reaches it: through
 * the libraries KonyJavaScriptVM registers. Its method names are hidden (empty at run time), so a
 * call by name reaches its first method, the safe browsing whitelist. (Robolectric's WebView never
 * answers a whitelist, so only the library's own rules are tested.)
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserLibrariesTest {
    private final List<Object[]> calls = new ArrayList<Object[]>();

    @Before
    public void setUp() {
        KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
        KonyJSVM.disposeContext(null);
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        vm.initJSVM(0, null);
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                vm.dispatch(msg);
            }
        });
    }

    private static Library browserSettings() {
        for (Library library : KonyJSVM.getLibraries()) {
            if (library instanceof JSBrowserSettingsLib) {
                return library;
            }
        }
        fail("JSBrowserSettingsLib is not registered");
        return null;
    }

    private Function function() {
        return KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                calls.add(args);
                return null;
            }
        });
    }

    @Test
    public void whitelistWithoutHostsOrCallbackIsRefused() throws Exception {
        browserSettings().execute("", new Object[]{new LuaTable(), function()});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls.size());
        try {
            browserSettings().execute("", new Object[]{new LuaTable()});
            fail();
        } catch (LuaError e) {
            assertEquals(11001, e.getErrorCode());
        }
    }
}
