package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KonyMainTest {

	private final List<String> events = new ArrayList<String>();
	private final KonyActivityLifeCycleListener listener = new KonyActivityLifeCycleListener() {
		public void onCreate(Bundle b) { events.add("create"); }
		public void onStart() { events.add("start"); }
		public void onRestart() { events.add("restart"); }
		public void onResume() { events.add("resume"); }
		public void onPause() { events.add("pause"); }
		public void onStop() { events.add("stop"); }
		public void onDestroy() { events.add("destroy"); }
		public void onNewIntent(Intent i) { events.add("newIntent " + i.getAction()); }
		public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
	};

	@After
	public void tearDown() {
		KonyMain.removeActivityLifeCycleListener(listener);
		KonyMain.setApplicationCallbacks(null, null, null, null);
		KonyMain.unregisterIdleTimeout();
		KonyMain.getVMThreadHandler().setHandler(null);
	}

	private static Intent launcherIntent() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	@Test
	public void launcherIntentStartsKonyApplicationAndKonyMain() {
		Intent intent = launcherIntent();
		assertEquals(KonyMain.class.getName(), intent.getComponent().getClassName());

		KonyMain main = Robolectric.buildActivity(KonyMain.class, intent).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof KonyApplication);
		assertSame(RuntimeEnvironment.getApplication(), KonyApplication.getAppContext());
		assertSame(RuntimeEnvironment.getApplication(), KonyMain.getAppContext());
		assertSame(main, KonyMain.getActContext());
		assertEquals(1, KonyMain.activityState);
		assertTrue(main.getRootLayout().indexOfChild(KonyMain.splashImage) >= 0);
	}

	@Test
	public void lifecycleGoesToRegisteredListenersUntilRemoved() {
		KonyMain.addActivityLifeCycleListener(listener);
		ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class, launcherIntent()).setup();
		controller.newIntent(new Intent("again"));
		controller.pause().stop().restart().resume();
		KonyMain.removeActivityLifeCycleListener(listener);
		controller.pause().stop().destroy();

		assertEquals(List.of("create", "start", "resume", "newIntent again",
				"pause", "stop", "restart", "start", "resume"), events);
		assertNull(KonyMain.getActContext());
	}

	@Test
	public void activityResultGoesToTheListenerOfItsRequestCode() {
		KonyMain.addActivityLifeCycleListener(listener);
		KonyMain main = Robolectric.buildActivity(KonyMain.class, launcherIntent()).setup().get();
		final List<Integer> results = new ArrayList<Integer>();
		main.registerActivityResultListener(7, new ActivityResultListener() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				results.add(resultCode);
			}
		});

		main.startActivityForResult(new Intent("pick"), 7);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
		main.startActivityForResult(new Intent("pick"), 8);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		main.registerActivityResultListener(7, null);
		main.startActivityForResult(new Intent("pick"), 7);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);

		assertEquals(List.of(Activity.RESULT_OK), results);
		assertEquals(List.of("result 7", "result 8", "result 7"), events.subList(3, 6));
	}

	@Test
	public void listenersMayRemoveThemselvesWhenTheActivityResultComes() {
		KonyMain main = Robolectric.buildActivity(KonyMain.class, launcherIntent()).setup().get();
		final List<Integer> results = new ArrayList<Integer>();
		for (int i = 0; i < 2; i++) {
			KonyMain.addActivityLifeCycleListener(new KonyActivityLifeCycleListener() {
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					results.add(requestCode);
					KonyMain.removeActivityLifeCycleListener(this);
				}
			});
		}

		main.startActivityForResult(new Intent("pick"), 7);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);

		assertEquals(List.of(7, 7), results);
	}

	@Test
	public void backGoesToTheBackHandlerWhileOneIsSet() {
		KonyMain main = Robolectric.buildActivity(KonyMain.class, launcherIntent()).setup().get();
		final int[] calls = {0};
		main.setBackHandler(new Function() {
			@Override
			public Object[] execute(Object[] args) {
				calls[0]++;
				return null;
			}
		});

		main.onBackPressed();
		assertEquals(1, calls[0]);
		assertFalse(main.isFinishing());

		main.setBackHandler(null);
		main.onBackPressed();
		assertEquals(1, calls[0]);
		assertTrue(main.isFinishing());
	}

	@Test
	public void applicationCallbacksRunOnTheScriptThreadWhenTheAppLeavesAndComesBack() {
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()));
		KonyMain.setApplicationCallbacks(recorder("foreground"), recorder("background"), null, null);
		ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class, launcherIntent()).setup();

		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("background", "foreground"), events);
	}

	@Test
	public void idleTimeoutRunsOnlyAfterTheUserStopsInteracting() {
		final int[] timeouts = {0};
		KonyMain.registerIdleTimeout(60000, new Runnable() {
			public void run() {
				timeouts[0]++;
			}
		});

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		KonyMain.updateLastInteractionTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertEquals(0, timeouts[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(1, timeouts[0]);
	}

	private Function recorder(final String name) {
		return new Function() {
			@Override
			public Object[] execute(Object[] args) {
				events.add(name);
				return null;
			}
		};
	}
}
