package com.solvavo.js.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import com.solvavo.vm.LuaNil;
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
 * The script libraries of com.solvavo.js.api, reached as the engine reaches them: through the
 * libraries KonyJavaScriptVM registers. Their method names are hidden (empty at run time), so a
 * call by name reaches a library's first method.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptLibrariesTest {
    private final List<Object[]> calls = new ArrayList<Object[]>();

    @Before
    public void setUp() {
        KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
        KonyJSVM.disposeContext(null);
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        vm.initJSVM(0, null);
        // the start hands the script thread's messages to the VM; here the main looper plays that thread
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                vm.dispatch(msg);
            }
        });
        TestAndroidKeyStore.install();
    }

    private static Library registered(Class<?> type) {
        return registered(type.getName());
    }

    private static Library registered(String className) {
        for (Library library : KonyJSVM.getLibraries()) {
            if (library.getClass().getName().equals(className)) {
                return library;
            }
        }
        fail(className + " is not registered");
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
    public void languageLibrarySetsTheHandlerThatScriptErrorsReach() throws Exception {
        Library language = registered(JSLanguageLib.class);
        Function handler = function();

        language.execute("", new Object[]{handler});
        assertSame(handler, KonyMain.getUncaughtExceptionHandler());
        assertTrue(KonyMain.handleUncaughtJSException(new Thread(), new IllegalStateException("script failed")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        assertArrayEquals(new Object[]{"script failed"}, calls.get(0));

        // nil removes the handler
        language.execute("", new Object[]{LuaNil.nil});
        assertNull(KonyMain.getUncaughtExceptionHandler());
        assertFalse(KonyMain.handleUncaughtJSException(new Thread(), new IllegalStateException("again")));
    }

    @Test
    public void keychainLibrarySavesTheScriptsSecretEncrypted() throws Exception {
        Library keychain = registered(JSKeyChainLib.class);
        LuaTable entry = new LuaTable();
        entry.setTable("", "s3cret");

        assertArrayEquals(new Object[]{0}, keychain.execute("", new Object[]{entry}));
        String stored = KonyKeyChainManager.getPreferences().getString("s3cret", null);
        assertTrue(stored != null && !stored.contains("s3cret"));
        assertEquals("s3cret", KonyKeyChainManager.getSecureDataTable("s3cret").map.values().iterator().next());
    }

    @Test
    public void keychainLibraryRefusesMissingOrMalformedEntries() throws Exception {
        Library keychain = registered(JSKeyChainLib.class);
        LuaTable withoutValue = new LuaTable();
        withoutValue.setTable("", 1.0);

        assertArrayEquals(new Object[]{-50}, keychain.execute("", new Object[0]));
        assertArrayEquals(new Object[]{-50}, keychain.execute("", new Object[]{"s3cret"}));
        assertArrayEquals(new Object[]{-50}, keychain.execute("", new Object[]{withoutValue}));
    }

    @Test
    public void paymentsLibraryTellsTheScriptThatThisPhoneCannotPay() throws Exception {
        Library payments = registered("com.solvavo.js.api.JSPaymentsLib");

        payments.execute("", new Object[]{function()});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.size());
        assertArrayEquals(new Object[]{false}, calls.get(0));
        try {
            payments.execute("", new Object[0]);
            fail();
        } catch (LuaError e) {
            assertEquals(100, e.getErrorCode());
        }
        try {
            payments.execute("", new Object[]{"not a function"});
            fail();
        } catch (LuaError e) {
            assertEquals(101, e.getErrorCode());
        }
    }

    @Test
    public void gmsLibraryListsTheSecurityProvidersAndChecksStatusCodes() throws Exception {
        Library gms = registered("com.solvavo.js.api.JSGMSLib");

        LuaTable providers = (LuaTable) gms.execute("getSecurityProvidersList", new Object[0])[0];
        assertEquals(java.security.Security.getProviders().length, providers.list.size());
        assertEquals(java.security.Security.getProviders()[0].getName(), providers.list.get(0));
        // SERVICE_MISSING (1) can be resolved by the user, SUCCESS (0) cannot
        assertArrayEquals(new Object[]{true}, gms.execute("isUserResolvableError", new Object[]{1.0}));
        assertArrayEquals(new Object[]{false}, gms.execute("isUserResolvableError", new Object[]{0.0}));
        try {
            gms.execute("isUserResolvableError", new Object[0]);
            fail();
        } catch (LuaError e) {
            assertEquals(100, e.getErrorCode());
        }
        try {
            gms.execute("isUserResolvableError", new Object[]{"code"});
            fail();
        } catch (LuaError e) {
            assertEquals(101, e.getErrorCode());
        }
    }

    @Test
    public void cameraLibraryTakesASaveCallWithoutRawBytes() throws Exception {
        // the camera widget's save call with only the camera hands on no arguments at all
        assertNull(registered(JSCameraLib.class).execute("", null));
    }
}
