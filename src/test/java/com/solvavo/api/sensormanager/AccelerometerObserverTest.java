package com.solvavo.api.sensormanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerObserverTest {

	private final List<LuaTable> changes = new ArrayList<LuaTable>();

	private static Function recording(final List<LuaTable> into) {
		return KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
			@Override
			public Object[] call(Object thisObject, Object[] args) {
				into.add((LuaTable) args[0]);
				return null;
			}
		});
	}

	@Before
	public void setUp() {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
		vm.initJSVM(0, null);
		// The script thread's handler, as the start sets it: each message runs its Function.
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
	}

	@Test
	public void monitoringWithoutTheChangeOnlyOptionReportsAReading() {
		SensorManager sensors = (SensorManager) KonyMain.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		List<LuaTable> errors = new ArrayList<LuaTable>();

		AccelerometerObserver.getInstance().startMonitoringAcceleration(recording(changes), recording(errors), new LuaTable());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[]{2f, -4f, 0.5f}).setTimestamp(11L).build());
		shadowOf(Looper.getMainLooper()).idle();
		AccelerometerObserver.getInstance().stopMonitoringAcceleration();

		assertEquals(0, errors.size());
		assertEquals(1, changes.size());
		assertEquals(-4.0, (Double) changes.get(0).getTable("y"), 1e-6);
	}
}
