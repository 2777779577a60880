package com.solvavo.api.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Local authentication: the prompt's result reaches the script's callback on the script thread. */
@RunWith(RobolectricTestRunner.class)
public class KonyFingerPrintManagerTest {

	private final HandlerThread scriptThread = new HandlerThread("script");

	@After
	public void stopScriptThread() {
		KonyMain.getVMThreadHandler().setHandler(null);
		scriptThread.quit();
	}

	@Test
	public void authenticationResultReachesTheScriptOnTheScriptThread() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(KonyMain.class, launcher).setup();
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
		scriptThread.start();
		KonyMain.getVMThreadHandler().setHandler(new Handler(scriptThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				vm.executeFunction(msg);
			}
		});
		((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);

		final List<Object[]> results = new ArrayList<Object[]>();
		final List<Thread> threads = new ArrayList<Thread>();
		Function callback = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
			@Override
			public Object[] call(Object thisObject, Object[] args) {
				results.add(args);
				threads.add(Thread.currentThread());
				return null;
			}
		});
		LuaTable prompt = new LuaTable();
		prompt.setTable("promptMessage", "Sign in");
		prompt.setTable("negativeButtonText", "Not now");

		KonyFingerPrintManager.INSTANCE.authenticate(new Object[] {LocalAuthenticationConstants.BIOMETRIC_WEAK, callback, prompt});
		ShadowLooper.idleMainLooper();
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		ShadowLooper.idleMainLooper();
		shadowOf(scriptThread.getLooper()).idle();

		assertEquals(1, results.size());
		assertEquals(LocalAuthenticationConstants.BIOMETRIC_SUCCESS, results.get(0)[0]);
		assertSame(scriptThread, threads.get(0));
	}
}
