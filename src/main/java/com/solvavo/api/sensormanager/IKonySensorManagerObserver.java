/*
 * Receives sensor readings and errors for a sensor type from KonySensorManager.
 */
package com.solvavo.api.sensormanager;

import android.hardware.SensorEvent;

public interface IKonySensorManagerObserver {
	void onSensorChangeEvent(int sensorType, SensorEvent event);

	void onSensorError(int sensorType, String errMessage);

}
