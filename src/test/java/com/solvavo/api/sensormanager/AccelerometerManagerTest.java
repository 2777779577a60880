package com.solvavo.api.sensormanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerManagerTest {

	private final List<LuaTable> changes = new ArrayList<LuaTable>();
	private final List<LuaTable> errors = new ArrayList<LuaTable>();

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
	public void monitoringReportsTheSensorErrorThenEachReadingOfTheAccelerometer() {
		LuaTable config = new LuaTable();
		config.setTable("onchange", Boolean.TRUE);

		// No accelerometer on the device: the error callback gets the reason.
		AccelerometerManager.getInstance().startMonitoringAcceleration(recording(changes), recording(errors), config);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, errors.size());
		assertTrue(String.valueOf(errors.get(0).getTable("message")).contains("not available"));
		AccelerometerManager.getInstance().stopMonitoringAcceleration();

		SensorManager sensors = (SensorManager) KonyMain.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		shadowSensors.addSensor(accelerometer);

		AccelerometerManager.getInstance().startMonitoringAcceleration(recording(changes), recording(errors), config);
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[]{0.5f, -9.8f, 1.25f}).setTimestamp(42L).build());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, errors.size());
		assertEquals(1, changes.size());
		assertEquals(0.5, (Double) changes.get(0).getTable("x"), 1e-6);
		assertEquals(-9.8, (Double) changes.get(0).getTable("y"), 1e-6);
		assertEquals(1.25, (Double) changes.get(0).getTable("z"), 1e-6);
		assertEquals(42.0, (Double) changes.get(0).getTable("timestamp"), 0);

		AccelerometerManager.getInstance().stopMonitoringAcceleration();
		assertTrue(shadowSensors.getListeners().isEmpty());
	}

	@Test
	public void monitoringWithAThresholdAndFrequencyReportsAReading() {
		LuaTable config = new LuaTable();
		config.setTable("frequency", 0.0);
		config.setTable("threshold", 2.5);
		SensorManager sensors = (SensorManager) KonyMain.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		AccelerometerManager.getInstance().startMonitoringAcceleration(recording(changes), recording(errors), config);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[]{3f, 0f, -1f}).setTimestamp(7L).build());
		shadowOf(Looper.getMainLooper()).idle();
		AccelerometerManager.getInstance().stopMonitoringAcceleration();

		assertTrue(errors.isEmpty());
		assertEquals(1, changes.size());
		assertEquals(3.0, (Double) changes.get(0).getTable("x"), 1e-6);
	}

	@Test
	public void aSecondMonitorReplacesTheFirstAndStoppingItReleasesTheSensor() {
		LuaTable config = new LuaTable();
		config.setTable("onchange", Boolean.TRUE);
		SensorManager sensors = (SensorManager) KonyMain.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		List<LuaTable> firstChanges = new ArrayList<LuaTable>();

		AccelerometerManager.getInstance().startMonitoringAcceleration(recording(firstChanges), recording(errors), config);
		AccelerometerManager.getInstance().startMonitoringAcceleration(recording(changes), recording(errors), config);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[]{1f, 2f, 3f}).setTimestamp(9L).build());
		shadowOf(Looper.getMainLooper()).idle();
		AccelerometerManager.getInstance().stopMonitoringAcceleration();

		assertTrue(firstChanges.isEmpty());
		assertEquals(1, changes.size());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void monitoringWithoutTheChangeOnlyOptionReportsAReading() {
		SensorManager sensors = (SensorManager) KonyMain.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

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
