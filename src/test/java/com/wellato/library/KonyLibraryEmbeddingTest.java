package com.wellato.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solvavo.android.KonyAppInitializer;
import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.api.StandardLib;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * The program embedded in a host app (a plain Application): initialize starts it as a library and
 * reports success once the app's first form is shown, start opens KonyMain with the library args,
 * the app's result reaches the host, and a headless call reaches the app's callback. The test plays
 * the script engine's part on the script thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KonyLibraryEmbeddingTest {

	private final List<Object> seen = new Vector<Object>();

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 3000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	@Test
	public void hostInitializesStartsAndGetsTheLibraryResult() throws Exception {
		// A library build's application.properties says isLibrary=true; this app's says false.
		KonyStartupInitializer.isLibrary = true;
		KonyLibrary.initialize("solvavoapp", RuntimeEnvironment.getApplication(), new KonyLibrary.OnLibraryInitializationListener() {
			public void onLibraryInitFailed(String libraryId, Throwable t) {
				seen.add(t);
			}

			public void onLibraryInitSuccess(String libraryId) {
				seen.add(libraryId);
			}
		});
		waitFor(() -> KonyMain.app_state == 1);

		// The app's script registers its initialization events; the form event returns its first form.
		LuaTable props = new LuaTable();
		props.setTable(LuaWidget.ATTR_WIDGET_ID, "frmHome");
		final LuaForm form = new LuaForm(props, LuaForm.FORM_VERSION_FORM1);
		final Hashtable<Object, Object> events = new Hashtable<Object, Object>();
		events.put("", new Function() {
			@Override
			public Object[] execute(Object[] args) {
				seen.add(args[0]);
				return new Object[] {form};
			}
		});
		KonyMain.getLuaHandler().post(() -> KonyAppInitializer.setAppInitializationEvents(events));
		waitFor(() -> seen.contains("solvavoapp"));
		assertEquals(1, KonyLibrary.initState);

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		args.put("amount", "12");
		KonyLibrary.start("solvavoapp", host, args, null, (id, result) -> seen.add(result));
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(KonyMain.class.getName(), started.getComponent().getClassName());
		KonyMain main = Robolectric.buildActivity(KonyMain.class, started).setup().get();
		// The app's launch event gets the library args and its form is shown in KonyMain.
		waitFor(() -> main.getCurrentForm() != null && main.getCurrentForm() == form.getKonyForm());
		LuaTable launch = (LuaTable) seen.get(seen.size() - 1);
		assertEquals("12", ((LuaTable) launch.getTable("")).getTable("amount"));

		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("status", "paid");
		KonyMain.getLuaHandler().post(() -> KonyLibrary.sendLibraryResultToNativeApp(result));
		waitFor(() -> seen.contains(result));
		KonyLibrary.exitLibrary();
		waitFor(main::isFinishing);
		assertSame(result, seen.get(seen.size() - 1));

		// Headless: the callback the app registered (setLibraryHeadlessModeCallback) gets the args.
		StandardLib.libraryHeadlessModeCallback = new Function() {
			@Override
			public Object[] execute(Object[] headlessArgs) {
				seen.add(((LuaTable) headlessArgs[0]).getTable("amount"));
				return null;
			}
		};
		KonyLibrary.invokeInHeadlessMode("solvavoapp", args, null);
		waitFor(() -> "12".equals(seen.get(seen.size() - 1)));
	}
}
