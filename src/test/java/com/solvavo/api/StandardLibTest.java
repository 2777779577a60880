package com.solvavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * kony's standard library: Base64 of bytes and of RawBytes; the headless-mode callback the app
 * set gets the host's arguments (KonyLibrary.invokeInHeadlessMode) on the script thread.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardLibTest {

	@Test
	public void convertsBytesAndRawBytesToBase64() {
		byte[] bytes = "solvavo".getBytes(StandardCharsets.US_ASCII);
		assertEquals("c29sdmF2bw==", StandardLib.convertToBase64(new Object[] { bytes })[0]);
		assertEquals("c29sdmF2bw==", StandardLib.convertToBase64(new Object[] { new RawBytes(bytes, 0L) })[0]);
		assertNull(StandardLib.convertToBase64(new Object[] { new RawBytes(new byte[0], 0L) })[0]);
	}

	@Test
	public void headlessCallbackGetsTheHostsArguments() throws Exception {
		// The started program's script thread sets its handler first; the test's then replaces it.
		for (int i = 0; i < 200 && KonyMain.getLuaHandler() == null; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		android.os.Handler scriptThread = KonyMain.getLuaHandler();
		// The main looper plays the script thread.
		KonyMain.getVMThreadHandler().setHandler(new android.os.Handler(Looper.getMainLooper()));
		final LuaTable[] received = {null};
		StandardLib.libraryHeadlessModeCallback = new Function() {
			@Override
			public Object[] execute(Object[] args) {
				received[0] = (LuaTable) args[0];
				return null;
			}
		};
		Hashtable<String, Object> hostArgs = new Hashtable<String, Object>();
		hostArgs.put("account", "42");
		StartupInitializer.invokeHeadlessCallback(hostArgs);
		shadowOf(Looper.getMainLooper()).idle();
		StandardLib.libraryHeadlessModeCallback = null;
		KonyMain.getVMThreadHandler().setHandler(scriptThread);

		assertEquals("42", received[0].getTable("account"));
	}
}
