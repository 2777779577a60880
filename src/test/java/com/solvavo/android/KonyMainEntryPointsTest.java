package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ShownForm;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** What Android hands the started KonyMain (keys, results) reaches the app's script callbacks. */
@RunWith(RobolectricTestRunner.class)
public class KonyMainEntryPointsTest {

	private final List<Object[]> calls = new ArrayList<Object[]>();
	private KonyMain main;

	@Before
	public void startKonyMain() {
		main = ShownForm.start();
	}

	@After
	public void stopScriptThread() {
		ShownForm.stop();
	}

	private final Function recorder = new Function() {
		@Override
		public Object[] execute(Object[] args) {
			calls.add(args);
			return null;
		}
	};

	private LuaForm showForm(String id, Function onDeviceBack) {
		LuaTable props = new LuaTable();
		props.setTable(LuaWidget.ATTR_WIDGET_ID, id);
		if (onDeviceBack != null) {
			props.setTable(LuaForm.ATTR_FORM_ON_DEVICE_BACK, onDeviceBack);
		}
		LuaForm form = new LuaForm(props, LuaForm.FORM_VERSION_FORM1);
		form.showLuaForm(false);
		ShadowLooper.idleMainLooper();
		return form;
	}

	private void pressBack() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void backKeyGoesToTheShownFormsOnDeviceBackAndFinishesWithoutOne() {
		LuaForm form = showForm("frmOrders", recorder);

		pressBack();
		assertEquals(1, calls.size());
		assertSame(form, calls.get(0)[0]);
		assertFalse(main.isFinishing());

		showForm("frmAbout", null);
		pressBack();
		assertEquals(1, calls.size());
		assertTrue(main.isFinishing());
	}
}
