package com.solvavo.api.worker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.JSWorkerLib;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A script worker made by the worker library (new WorkerThread(script)): a script that the app
 * does not have is reported to the worker's error listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest {

    @Test
    public void aWorkerOfAScriptTheAppLacksReportsAnError() {
        KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
        final List<Object> errors = new ArrayList<Object>();
        Worker worker = (Worker) new JSWorkerLib().createInstance(new Object[] {"missing.js"}, 0L);
        // the library's addEventListener branch has a hidden name: the listener is added on the worker
        worker.addEventListener("error", KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                errors.add(((LuaTable) args[0]).getTable("message"));
                return null;
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errors.size());
    }
}
