package com.solvavo.api.sensormanager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens to the device sensors for its observers: the events of a sensor type go to the
 * observers registered for that type; a sensor stops once its last observer is gone.
 */
public class KonySensorManager implements SensorEventListener {

	private static KonySensorManager instance;

	private final HashMap<Integer, ArrayList<IKonySensorManagerObserver>> observers = new HashMap<Integer, ArrayList<IKonySensorManagerObserver>>();
	private final SensorManager sensorManager;

	private KonySensorManager() {
		sensorManager = (SensorManager) KonyMain.getAppContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public static synchronized KonySensorManager getInstance() {
		if (instance == null) {
			instance = new KonySensorManager();
		}
		return instance;
	}

	public synchronized void registerEventObserver(int sensorType, IKonySensorManagerObserver observer) {
		ArrayList<IKonySensorManagerObserver> list = observers.get(sensorType);
		if (list == null) {
			list = new ArrayList<IKonySensorManagerObserver>();
			observers.put(sensorType, list);
		}
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public synchronized void unregisterEventObserver(int sensorType, IKonySensorManagerObserver observer) {
		ArrayList<IKonySensorManagerObserver> list = observers.get(sensorType);
		if (list == null) {
			return;
		}
		list.remove(observer);
		if (list.isEmpty()) {
			observers.remove(sensorType);
			Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(sensorType) : null;
			if (sensor != null) {
				sensorManager.unregisterListener(this, sensor);
			}
		}
	}

	/** Starts the sensor of the type; without one, its observers are told of the error. */
	public void startSensorManger(int sensorType) {
		Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(sensorType) : null;
		if (sensor == null || !sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)) {
			for (IKonySensorManagerObserver observer : observersOf(sensorType)) {
				observer.onSensorError(sensorType, "Sensor of type " + sensorType + " is not available");
			}
		}
	}

	private synchronized ArrayList<IKonySensorManagerObserver> observersOf(int sensorType) {
		ArrayList<IKonySensorManagerObserver> list = observers.get(sensorType);
		return list != null ? new ArrayList<IKonySensorManagerObserver>(list) : new ArrayList<IKonySensorManagerObserver>();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		for (IKonySensorManagerObserver observer : observersOf(sensorType)) {
			observer.onSensorChangeEvent(sensorType, event);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
