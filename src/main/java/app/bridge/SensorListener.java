/*
 * Callback interface receiving Android sensor events tagged with their sensor type.
 */
package app.bridge;

import android.hardware.SensorEvent;

public abstract interface SensorListener
{
  public abstract void onSensorChanged(int sensorType, SensorEvent event);
}
