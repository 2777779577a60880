package com.solvavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.JSTimerLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Vector;

/**
 * kony.timer: a scheduled timer's function runs on the script thread, once or repeating until
 * cancelled; a second timer of the same name is refused. The main looper plays the script
 * thread, handing its messages to the VM as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	private Handler scriptThread;

	@Before
	public void setUp() {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		// The started program's script thread sets its handler first; the test's then replaces it.
		for (int i = 0; i < 200 && KonyMain.getLuaHandler() == null; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		scriptThread = KonyMain.getLuaHandler();
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				vm.dispatch(msg);
			}
		});
	}

	@After
	public void tearDown() {
		JSTimerLib.clearTimers();
		KonyMain.getVMThreadHandler().setHandler(scriptThread);
	}

	private static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@Test
	public void timerFunctionsRunOnTheScriptThreadUntilCancelled() throws Exception {
		final Vector<Thread> once = new Vector<Thread>();
		final Vector<Thread> repeated = new Vector<Thread>();
		JSTimerLib timers = new JSTimerLib();
		// The library's names are hidden (""), so a call by name reaches its first method, schedule.
		timers.execute("", new Object[] { "once", recorder(once), 0.05, false });
		timers.execute("", new Object[] { "every", recorder(repeated), 0.05, true });
		try {
			timers.execute("", new Object[] { "once", recorder(once), 0.05, false });
			throw new AssertionError("a second timer named once was scheduled");
		} catch (LuaError e) {
			assertEquals(1201, e.getErrorCode());
		}

		idle(500);
		JSTimerLib.cancel(new Object[] { "every" });
		int runs = repeated.size();
		idle(300);

		assertEquals(1, once.size());
		assertEquals(Looper.getMainLooper().getThread(), once.get(0));
		assertTrue(runs >= 3);
		assertTrue(repeated.size() <= runs + 1);
	}

	/** Clearing all timers cancels them: a repeating timer stops running once cleared. */
	@Test
	public void clearedTimersStopRunning() throws Exception {
		final Vector<Thread> lua = new Vector<Thread>();
		final Vector<Thread> js = new Vector<Thread>();
		TimerLib.schedule(new Object[] { "lua", recorder(lua), 0.05, true });
		new JSTimerLib().execute("", new Object[] { "js", recorder(js), 0.05, true });
		idle(300);
		TimerLib.clearTimers();
		JSTimerLib.clearTimers();
		int luaRuns = lua.size();
		int jsRuns = js.size();
		idle(300);

		assertTrue(luaRuns >= 2 && jsRuns >= 2);
		assertTrue(lua.size() <= luaRuns + 1);
		assertTrue(js.size() <= jsRuns + 1);
	}

	private static Function recorder(final Vector<Thread> runs) {
		return new Function() {
			@Override
			public Object[] execute(Object[] args) {
				runs.add(Thread.currentThread());
				return null;
			}
		};
	}
}
