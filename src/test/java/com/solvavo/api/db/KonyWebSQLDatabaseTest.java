package com.solvavo.api.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

// JSDatabaseLib's execute first calls a hidden class name, so this goes through the
// KonyWebSQLDatabase calls that its transaction and executeSql branches make.
@RunWith(RobolectricTestRunner.class)
public class KonyWebSQLDatabaseTest {

	@Before
	public void setUp() {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
		vm.initJSVM(0, null);
		KonyMain.setVM(vm);
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				vm.dispatch(msg);
			}
		});
	}

	@After
	public void tearDown() {
		KonyMain.getVMThreadHandler().setHandler(null);
		KonyMain.setVM(null);
	}

	@Test
	public void eachTransactionRunsWhenSubmittedAsThePreviousOneEnds() {
		KonyWebSQLDatabase db = new KonyWebSQLDatabase(new Object[] {"orders"});
		Function body = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
			@Override
			public Object[] call(Object thisObject, Object[] args) {
				KonyWebSQLDatabase.Transaction txn = KonyWebSQLDatabase.txnObjectMap.get((Double) args[0]);
				txn.queueExecuteSQL(new Object[] {args[0], "CREATE TABLE IF NOT EXISTS item (qty INTEGER)"});
				txn.queueExecuteSQL(new Object[] {args[0], "INSERT INTO item VALUES (3)"});
				return null;
			}
		});
		final AtomicInteger succeeded = new AtomicInteger();
		Function success = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
			@Override
			public Object[] call(Object thisObject, Object[] args) {
				succeeded.incrementAndGet();
				return null;
			}
		});

		for (int i = 1; i <= 10; i++) {
			db.transaction(new Object[] {null, body, null, success}, false);
			long deadline = System.currentTimeMillis() + 2000;
			while (succeeded.get() < i && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(i, succeeded.get());
			// The next one is submitted as soon as this one is done, while its dispatcher ends.
			while (!KonyWebSQLDatabase.txnObjectMap.isEmpty() && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}
}
