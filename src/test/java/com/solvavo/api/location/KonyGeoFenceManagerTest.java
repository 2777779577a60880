package com.solvavo.api.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KonyGeoFenceManagerTest {

	private final List<LuaTable> events = new ArrayList<LuaTable>();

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
		Function callback = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
			@Override
			public Object[] call(Object thisObject, Object[] args) {
				events.add((LuaTable) args[0]);
				return null;
			}
		});
		KonyGeoFenceManager.getInstance().setGeoFenceCallbacks(new Object[]{callback});
	}

	@After
	public void tearDown() {
		KonyMain.getVMThreadHandler().setHandler(null);
		KonyMain.setVM(null);
	}

	private static LuaTable fence(Object id, Object lat, Object lon, Object radius) {
		LuaTable fence = new LuaTable();
		fence.setTable("geofenceID", id);
		fence.setTable("lat", lat);
		fence.setTable("lon", lon);
		fence.setTable("radius", radius);
		return fence;
	}

	@Test
	public void eachInvalidOrRepeatedFenceIsReportedAndTheValidOnesGoToPlayServices() throws Exception {
		LuaTable fences = new LuaTable();
		fences.add(fence("home", 17.4, 78.5, "150"));
		fences.add(fence("office", 17.5, "north", "100"));
		fences.add(fence("gym", 17.6, 78.6, "wide"));
		fences.add(fence("home", 17.7, 78.7, "50"));

		KonyGeoFenceManager.getInstance().clearAndCreateGeofences(new Object[]{fences});
		// The valid fence goes to Play services, whose answer comes on another thread.
		for (int i = 0; i < 100 && events.size() < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		List<String> codes = new ArrayList<String>();
		for (LuaTable event : events) {
			codes.add(event.getTable("geofenceID") + ":" + event.getTable("errorCode"));
		}
		// Bad longitude and radius: 101; the repeated id: 100.
		assertEquals("office:101", codes.get(0));
		assertEquals("gym:101", codes.get(1));
		assertEquals("home:100", codes.get(2));
		assertEquals("ERROR", events.get(0).getTable("event"));
		// Without Play services on the device, registering "home" fails: 102.
		assertEquals(":102", codes.get(3));
		assertEquals(4, events.size());
	}

	@Test
	public void aFenceWhoseRegistrationFailedCanBeCreatedAgain() throws Exception {
		LuaTable fences = new LuaTable();
		fences.add(fence("park", 17.4, 78.5, "150"));

		KonyGeoFenceManager.getInstance().createGeofences(new Object[]{fences});
		for (int i = 0; i < 100 && events.size() < 1; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		KonyGeoFenceManager.getInstance().createGeofences(new Object[]{fences});
		for (int i = 0; i < 100 && events.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		// Without Play services on the device each registration fails (102); the retry is no
		// duplicate (100).
		assertEquals(2, events.size());
		assertEquals("102", events.get(0).getTable("errorCode"));
		assertEquals("102", events.get(1).getTable("errorCode"));
	}

	@Test
	public void aTransitionBroadcastReachesTheGeofenceCallbackThroughTheReceiverAndTheJobService() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The transition as Play services fills it into the manager's pending intent.
		Geofence home = new Geofence.Builder().setRequestId("home").setCircularRegion(17.4, 78.5, 150)
				.setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
		Parcel parcel = Parcel.obtain();
		((Parcelable) home).writeToParcel(parcel, 0);
		ArrayList<byte[]> fences = new ArrayList<byte[]>();
		fences.add(parcel.marshall());
		parcel.recycle();
		Location location = new Location("fused");
		location.setLatitude(17.41);
		location.setLongitude(78.49);
		Intent transition = new Intent()
				.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
				.putExtra("com.google.android.location.intent.extra.geofence_list", fences)
				.putExtra("com.google.android.location.intent.extra.triggering_location", location);

		KonyGeoFenceManager.getInstance().getGeofencePendingIntent().send(context, 0, transition);
		shadowOf(Looper.getMainLooper()).idle();

		// The manifest's receiver hands the broadcast to the job service as a job.
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		List<JobInfo> jobs = scheduler.getAllPendingJobs();
		assertEquals(1, jobs.size());
		assertEquals(KonyGeoTransitionsJobIntentService.class.getName(), jobs.get(0).getService().getClassName());
		Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);

		// The job's work: the delivered broadcast.
		Robolectric.setupService(KonyGeoTransitionsJobIntentService.class).onHandleWork(delivered);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, events.size());
		assertEquals("home", events.get(0).getTable("geofenceID"));
		assertEquals("ENTER", events.get(0).getTable("event"));
		assertEquals(17.41, ((Number) events.get(0).getTable("lat")).doubleValue(), 1e-9);
	}
}
