/*
 * Callback contract for consumers of accelerometer readings and sensor errors, fed by
 * AccelerometerObserver.
 */
package com.solvavo.api.sensormanager;

import android.hardware.SensorEvent;

public interface IKonyAccelerometerObserver {
	void onSensorChange_AccelorometerEvent(int sensorType, SensorEvent event);

	void onSensorError_AccelorometerEvent(int sensorType, String errMessage);
}
