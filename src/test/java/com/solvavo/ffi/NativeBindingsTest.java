package com.solvavo.ffi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The N_ bindings of native features, reached as the engine reaches them: through the libraries
 * KonyJavaScriptVM registers, by method index, with script tables as Hashtables and script
 * functions as Functions.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBindingsTest {
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

    @Before
    public void setUp() {
        KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
        KonyJSVM.disposeContext(null);
        new KonyJavaScriptVM().initJSVM(0, null);
    }

    private static Library registered(String nameSpace) {
        for (Library library : KonyJSVM.getLibraries()) {
            if (nameSpace.equals(library.getNameSpace())) {
                return library;
            }
        }
        fail(nameSpace + " is not registered");
        return null;
    }

    private Function function(final String name) {
        return KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                calls.add(new Object[]{name, args.length > 0 ? args[0] : null});
                return null;
            }
        });
    }

    private Object next(String name) throws InterruptedException {
        Object[] call = calls.poll(30, TimeUnit.SECONDS);
        assertNotNull("no call to " + name, call);
        assertEquals(name, call[0]);
        return call[1];
    }

    @Test
    public void scriptLoggerWritesItsRecordsToTheActivePersistor() throws Exception {
        Library logger = registered("KonyLogger");
        Object[] ok = {LuaNil.nil, 0.0};
        assertArrayEquals(ok, logger.execute(11, new Object[]{0.0}));    // setLogLevel ALL
        assertArrayEquals(ok, logger.execute(0, new Object[]{2.0}));     // activatePersistors CONSOLE
        assertArrayEquals(new Object[]{0.0, 0.0}, logger.execute(5, new Object[0]));
        JSLibrary facadeClass = (JSLibrary) ((JSLibrary) logger).getClasses()[0];
        Object facade = facadeClass.createInstance(new Object[]{"jsSession"});
        Hashtable<Object, Object> record = new Hashtable<Object, Object>();
        record.put("message", "from the script");

        assertArrayEquals(ok, facadeClass.execute(3, new Object[]{facade, record}));    // logInfo
        logger.execute(3, new Object[0]);                                                 // flush

        long end = System.currentTimeMillis() + 10000;
        while (!logged("from the script") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(logged("from the script"));
        assertEquals("JSThread", record.get("threadInfo"));

        // below the level set from the script, a record is dropped
        logger.execute(11, new Object[]{32.0});                                           // setLogLevel ERROR
        Hashtable<Object, Object> info = new Hashtable<Object, Object>();
        info.put("message", "below the level");
        facadeClass.execute(3, new Object[]{facade, info});
        logger.execute(3, new Object[0]);
        Thread.sleep(300);
        assertTrue(!logged("below the level") && !info.containsKey("threadInfo"));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signatureCaptureStartedFromTheScriptCallsItsFunctionBack() {
        Context app = RuntimeEnvironment.getApplication();
        KonyMain main = Robolectric.buildActivity(KonyMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

        assertArrayEquals(new Object[]{LuaNil.nil, 0.0}, registered("Sign").execute(0, new Object[]{function("signed")}));

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        Intent result = new Intent().putExtra("base64Image", "c2lnbg==");
        shadowOf(main).receiveResult(started.intent, 1, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("signed", calls.poll()[0]);
    }

    @Test
    public void binaryDownloadFromTheScriptReportsAMissingChunkFunction() throws Exception {
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("fileId", "report");

        // streamed output (the second argument) needs the chunk function, which is nil here
        Object[] ret = registered("BinaryDataFFI").execute(8, new Object[]{attributes, true,
                new Hashtable<String, Object>(), function("started"), LuaNil.nil, function("completed"),
                function("failure"), new Hashtable<String, Object>()});

        assertArrayEquals(new Object[]{LuaNil.nil, 0.0}, ret);
        Hashtable<?, ?> failure = (Hashtable<?, ?>) next("failure");
        assertEquals("report", failure.get("BlobID"));
    }

    @Test
    public void bindingsRefuseAWrongNumberOfArguments() {
        Object[] invalid = {100.0, "Invalid Params"};
        assertArrayEquals(invalid, registered("BinaryDataFFI").execute(1, new Object[]{"blob"}));
        assertArrayEquals(invalid, registered("Sign").execute(0, new Object[0]));
        assertArrayEquals(invalid, registered("KonyLogger").execute(0, new Object[0]));
        JSLibrary facadeClass = (JSLibrary) ((JSLibrary) registered("KonyLogger")).getClasses()[0];
        assertArrayEquals(invalid, facadeClass.execute(0, new Object[]{facadeClass.createInstance(new Object[]{"s"})}));
    }
}
