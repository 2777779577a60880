package com.solvavo.api.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.solvavo.api.ui.ShownForm;
import com.solvavo.js.api.JSWearableLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wearable library on a device without the Play Store: putDataItem (the library's first
 * branch, reached with the hidden name "") and sendMessage (its private branch) reach the Play
 * services client, whose failure shows Play services' own dialog; declining it answers the
 * script's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyWearableTest {

	@After
	public void tearDown() {
		ShownForm.stop();
	}

	/** Waits for a new dialog (the client reports on a thread of its own), then cancels it. */
	private static void declinePlayServicesDialog(Object previous) throws InterruptedException {
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == previous; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().length() > 0);
		dialog.cancel();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void putDataItemAndSendMessageAnswerThroughTheirCallbacks() throws Exception {
		ShownForm.start();
		final List<Object> answers = new ArrayList<Object>();
		Function callback = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
			@Override
			public Object[] call(Object thisObject, Object[] args) {
				answers.add(args[0]);
				return null;
			}
		});
		JSWearableLib library = new JSWearableLib();
		LuaTable data = new LuaTable();
		data.setTable("title", "Groceries");

		Object before = ShadowDialog.getLatestDialog();
		library.execute("", new Object[] {"/notes", data, callback});
		declinePlayServicesDialog(before);
		before = ShadowDialog.getLatestDialog();
		Method sendMessage = JSWearableLib.class.getDeclaredMethod("sendMessage2", Object[].class);
		sendMessage.setAccessible(true);
		sendMessage.invoke(library, (Object) new Object[] {"/ping", "hello", callback});
		declinePlayServicesDialog(before);

		int invalid = KonyWearableConnection.RESULT_ERROR_SERVICE_INVALID; // no Play Store here
		assertEquals(Arrays.asList(invalid, invalid), answers);
	}
}
