/*
 * Callback contract for consumers of orientation sensor readings and errors.
 */
package com.solvavo.api.sensormanager;

import android.hardware.SensorEvent;

public interface IKonyOrientationObserver {
	
	void onSensorChange_Orientation(int sensorType, SensorEvent event);
	void onSensorError_Orientation(int sensorType, String errMessage);

}
