package com.solvavo.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.Themes;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme library (ThemeLib, by method index) in an app with no prebundled .theme asset: the
 * all-themes call answers the custom themes, and the current theme can be set again.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeLibTest {

	/** Script callbacks run on the main looper; a theme set again tears down the shown forms, whose idle handler collects through the VM. */
	private static void runScriptsOnTheMainLooper() {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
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
	public void withNoPrebundledThemeTheListAnswersAndTheThemeIsSetAgain() {
		runScriptsOnTheMainLooper();
		final List<String> callbacks = new ArrayList<String>();
		Object success = KonyJSVM.newFunction((thisObject, args) -> {
			callbacks.add("success");
			return null;
		});
		ThemeLib themes = new ThemeLib();

		themes.execute(8, new Object[] { "ocean", "{\"oceanSkin\":{\"font_color\":\"0000ff00\"}}", success, LuaNil.nil });
		LuaTable all = (LuaTable) themes.execute(7, new Object[0])[0];
		themes.execute(0, new Object[] { "ocean", success, LuaNil.nil });
		shadowOf(Looper.getMainLooper()).idle();
		themes.execute(0, new Object[] { "ocean", success, LuaNil.nil });
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("ocean"), all.list);
		assertEquals(List.of("success", "success", "success"), callbacks);
		assertEquals("ocean", themes.execute(3, new Object[0])[0]);
	}

	@Test
	public void deletingTheCurrentThemeWithNoFormShownAnswersTrue() {
		ThemeLib themes = new ThemeLib();
		themes.execute(8, new Object[] { "forest", "{\"forestSkin\":{\"font_color\":\"00ff0000\"}}", LuaNil.nil, LuaNil.nil });
		themes.execute(0, new Object[] { "forest", LuaNil.nil, LuaNil.nil });
		KonyMain.currentformID = null;

		assertEquals(Boolean.TRUE, themes.execute(6, new Object[] { "forest", LuaNil.nil, LuaNil.nil })[0]);
	}

	@Test
	public void deletingAThemeBeforeAnyThemeIsSetAnswersTrue() {
		ThemeLib themes = new ThemeLib();
		Themes.reset();
		themes.execute(8, new Object[] { "sand", "{\"sandSkin\":{\"font_color\":\"ffff0000\"}}", LuaNil.nil, LuaNil.nil });

		assertEquals(Boolean.TRUE, themes.execute(6, new Object[] { "sand", LuaNil.nil, LuaNil.nil })[0]);
	}

	@Test
	public void creatingAThemeWithNoNameGivesOneError() {
		runScriptsOnTheMainLooper();
		final List<String> callbacks = new ArrayList<String>();
		Object success = KonyJSVM.newFunction((thisObject, args) -> {
			callbacks.add("success");
			return null;
		});
		Object error = KonyJSVM.newFunction((thisObject, args) -> {
			callbacks.add("error");
			return null;
		});
		ThemeLib themes = new ThemeLib();
		Themes.reset();

		themes.execute(8, new Object[] { LuaNil.nil, "{\"reefSkin\":{\"font_color\":\"00ff0000\"}}", success, error });
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("error"), callbacks);
	}
}
