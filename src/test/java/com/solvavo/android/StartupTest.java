package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.solvavo.api.location.KonyGeoFenceManager;
import com.solvavo.js.api.JSDataStoreLib;
import com.solvavo.js.api.JSTimerLib;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The program's start as Android runs it: the launcher intent creates KonyApplication, whose start
 * (StartupInitializer) loads the properties, creates the script VM with its libraries on the
 * script thread and runs the app; then the boot receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	// The script thread's start (the libraries made and registered, the app run) takes some seconds
	// in a new sandbox: wait up to 30 s.
	static void waitUntilReady() throws InterruptedException {
		for (int i = 0; i < 3000 && KonyMain.app_state != 1; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	private static boolean registered(Class<?> type) {
		for (Library library : KonyJSVM.getLibraries()) {
			if (type.isInstance(library)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launcherStartReachesTheReadyStateWithTheVmAndItsLibraries() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		KonyMain main = Robolectric.buildActivity(KonyMain.class, launch).setup().get();

		waitUntilReady();

		assertEquals(1, KonyMain.app_state);
		assertTrue(StartupInitializer.started);
		assertEquals("solvavoapp", KonyMain.getAppPropertyValue("AppID"));
		assertTrue(KonyMain.getVM() instanceof KonyJavaScriptVM);
		assertNotNull(KonyMain.getLuaHandler());
		assertTrue(registered(JSTimerLib.class));
		assertTrue(registered(JSDataStoreLib.class));
		assertEquals(main, KonyMain.getActContext());
	}

	@Test
	public void bootReceiverRecreatesTheGeofencesOnceTheScriptThreadRuns() throws Exception {
		waitUntilReady();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		android.os.Handler scriptHandler = KonyMain.getLuaHandler();
		KonyMain.getVMThreadHandler().setHandler(null);

		new KonyBootCompletedReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(KonyBootCompletedReceiver.isBootCompleted);
		assertTrue(KonyGeoFenceManager.isRecreateGeofencesPending);

		KonyMain.getVMThreadHandler().setHandler(scriptHandler);
		new KonyBootCompletedReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(!KonyGeoFenceManager.isRecreateGeofencesPending);
	}
}
