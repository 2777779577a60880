/*
 * Fans accelerometer readings from KonySensorManager out to a list of internal observers and turns
 * them into messages for the Lua handler, each carrying a Lua callback as obj and, for readings
 * and errors, a LuaTable under key0. One shared instance registers with the sensor manager when it
 * is created, starts the sensor when the first observer is added, and unregisters and drops itself
 * when the last one is removed. There are three observer kinds: a one-shot retriever, a throttled
 * monitor, and an event-type monitor that runs shake detection against named callbacks. Throttle
 * and shake state live in the outer fields, which these inner classes share.
 */
package com.solvavo.api.sensormanager;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class AccelerometerObserver implements IKonySensorManagerObserver {
	private static final String							LOG_TAG							= "KonyAccelerometerObserver";
	private AccelerationRetriever						retrieveObserver				= null;
	private AccelerationMonitor							monitorObserver					= null;
	private EventTypeMonitor							eventTypeObserver				= null;
	private ArrayList<IKonyAccelerometerObserver>		observers;
	
	/**
	 * When true, AccelerationMonitor forwards every reading and frequency is not consulted.
	 */
	private boolean										onChangeOnly					= false;
	
	/**
	 * Minimum gap in milliseconds between monitored readings sent while onChangeOnly is false;
	 * overwritten from the config's frequency.
	 */
	private int											frequency						= 200;
	
	private float										threshold						= 10;
	
	/**
	 * Callback name that dispatchEventType matches, ignoring case, to trigger shake detection;
	 * also the exact key looked up when a shake fires.
	 */
	private String										eventType						= "shake";
	/**
	 * Minimum absolute change in x+y+z between the stored previous reading and the current one for
	 * a reading to count as a shake movement.
	 */
	private final static int							DEFAULT_SHAKE_THRESHOLD			= 10;
	/**
	 * A shake fires only if SHAKE_MIN_COUNT movements arrive less than this many ms after the
	 * first one.
	 */
	private final static int							SHAKE_DURATION_MS				= 200;
	private final static int							SHAKE_MIN_COUNT					= 2;
	/**
	 * Largest gap allowed between consecutive movements; a longer gap resets the shake state.
	 */
	private final int									shakeWindowMs					= 300;
	/**
	 * Event name to Lua callback, filled by registerAccelerationEvents and emptied by
	 * unRegisterAccelerationEvents.
	 */
	HashMap<String, Object>                             callbackTable                   =  null; 
	/**
	 * Cleared in unRegisterObserver once no observers remain, so the next getInstance builds and
	 * re-registers a fresh object.
	 */
	private static AccelerometerObserver				instance						= null;
	private float										lastX							= (float) 0.0;
	private float										lastY							= (float) 0.0;
	private float										lastZ							= (float) 0.0;
	/**
	 * Previous movement reading for shake deltas; starts at -1 per axis, and resetShakeState sets
	 * it to 0.
	 */
	private float										prevX							= (float) -1.0;
	private float										prevY							= (float) -1.0;
	private float										prevZ							= (float) -1.0;
	long               									lastChangeTime					= 0;
	long               									lastSentTime					= 0;
	long               									lastEventTime;
	long               									firstShakeTime					= 0;
	long			   									lastShakeTime					= 0;
	long               									shakeStartTime					= 0;
	int				   									shakeCount						= 0;

	static {
		// Optional class load; a missing class is ignored.
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
	}

	/**
	 * Called after a shake fires or when a movement arrives too late; zeroing prev makes the next
	 * delta the raw sum of the next reading.
	 */
	private void resetShakeState() {
		shakeStartTime = 0;
		shakeCount = 0;
		lastEventTime = 0l;
		prevX = (float) 0.0;
		prevY = (float) 0.0;
		prevZ = (float) 0.0;
	}
	
	/**
	 * Only registers for accelerometer events; registerObserver starts the sensor itself when the
	 * first observer arrives.
	 */
	private AccelerometerObserver() {
		observers = new ArrayList<IKonyAccelerometerObserver>();
		KonySensorManager kmInstance = KonySensorManager.getInstance();
		kmInstance.registerEventObserver(Sensor.TYPE_ACCELEROMETER, this);
	}
	
	public static AccelerometerObserver getInstance() {
		if (instance == null) instance = new AccelerometerObserver();
		return instance;
	}
	
	/**
	 * Copies the keys into an array first, then runs detectShake once for every key equal to
	 * eventType ignoring case, so each such key feeds the same reading into the shake state.
	 */
	private void dispatchEventType(SensorEvent event) {
		if(callbackTable!=null && callbackTable.size()>0){
			 Set<String> keys = callbackTable.keySet();
		        Iterator<String> it = keys.iterator();
		        String[] keyValues = new String[keys.size()];
		        for(int i =0; i<keys.size(); i++){
		            keyValues[i] = it.next();
		        }
		        for(int i =0; i<keyValues.length; i++){
		        	if(keyValues[i].equalsIgnoreCase(eventType)){
		        		detectShake(event);
		        	}
		        }
		}
		
	}
	
	/**
	 * Packs x, y, z and the event timestamp (SensorEvent nanoseconds) into a LuaTable under key0
	 * and posts it with what 1 and the callback as obj; a null callback sends nothing.
	 */
	private void sendAccelerationTable(Object table, SensorEvent event) {
		if (table != null) {
			LuaTable accelerationTable = new LuaTable();
			
			accelerationTable.setTable("x", new Double(event.values[SensorManager.DATA_X]));
			accelerationTable.setTable("y", new Double(event.values[SensorManager.DATA_Y]));
			accelerationTable.setTable("z", new Double(event.values[SensorManager.DATA_Z]));
			accelerationTable.setTable("timestamp", new Double(event.timestamp));
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = table;
			Bundle bundle = new Bundle();
			bundle.putSerializable("key0", accelerationTable);
			msg.setData(bundle);
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}
	/**
	 * Example: after a reset prev is 0, so a reading (9, 3, 1) gives delta 13 > 10. The first
	 * movement sets shakeStartTime and lastEventTime to now, counts 1 and returns. A second
	 * movement 120 ms later is inside the 300 ms window and counts 2, and because 120 < 200 the
	 * shake callback is posted and the state resets. Had it come 350 ms later, the state would
	 * reset instead.
	 */
	private void  detectShake(SensorEvent event){
		lastX = event.values[SensorManager.DATA_X];
		lastY = event.values[SensorManager.DATA_Y];
		lastZ = event.values[SensorManager.DATA_Z];
		
		// The sum is signed across axes, so opposite changes on two axes can cancel out.
		float deltaMovement = lastX + lastY + lastZ - prevX - prevY - prevZ; 
		
		 if (Math.abs(deltaMovement) > DEFAULT_SHAKE_THRESHOLD) {
			 long now = System.currentTimeMillis();
			 if (shakeStartTime == 0) {
				 shakeStartTime = now;
				 lastEventTime = now;
			 }
			 long time = now - lastEventTime;
			 if (time < shakeWindowMs) {
				 lastEventTime = now;
				 shakeCount++;
				 
				 // Only a counted movement updates prev; small readings leave it unchanged, so
				 // later deltas compare against the last movement.
				 prevX = lastX;prevY = lastY;prevZ = lastZ;
				 
				 if (shakeCount < SHAKE_MIN_COUNT) {
					 return;//Lets see what comes next
				 }
				 long duration = now - shakeStartTime;
			     // Past the duration limit the method returns without resetting, so counting
			     // continues until a gap exceeds the window.
			     if (duration >= SHAKE_DURATION_MS) {
			    	 return;
			     }
			     //onShake!
			     Message msg = Message.obtain();
				 msg.what = 1;
				 // Exact-key lookup with eventType; no bundle is attached, only the callback.
				 msg.obj = callbackTable.get(eventType);
				 KonyMain.getLuaHandler().sendMessage(msg);
			     //reset and lets see what comes in
			     resetShakeState();
			 }else {
				//reset and lets see what comes in
				 resetShakeState();
			}
	}
	}
	/**
	 * Same message shape as sendAccelerationTable, but the LuaTable carries only message.
	 */
	private void sendErrorMessage(Object table, String message) {
		if (table != null) {
			LuaTable errorTable = new LuaTable();
			errorTable.setTable("message", message);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = table;
			Bundle bundle = new Bundle();
			bundle.putSerializable("key0", errorTable);
			msg.setData(bundle);
			KonyMain.getLuaHandler().sendMessage(msg);
		}
	}
	
	/**
	 * An exception from any observer stops delivery of this reading to the remaining observers and
	 * is reported to every observer through onSensorError.
	 */
	@Override
	public void onSensorChangeEvent(int type, SensorEvent event) {
		if (type == Sensor.TYPE_ACCELEROMETER) {
			try {
				// Dispatch runs over a copy, so an observer that unregisters itself during dispatch
				// (AccelerationRetriever) does not disturb the iteration.
				ArrayList<IKonyAccelerometerObserver> snapshot = new ArrayList<IKonyAccelerometerObserver>(observers);
				int count = snapshot.size();
				for (int i = 0; i < count; i++) {
					IKonyAccelerometerObserver observer = snapshot.get(i);
					observer.onSensorChange_AccelorometerEvent(Sensor.TYPE_ACCELEROMETER, event);
				}
			} catch (Exception exp) {
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Disabling onAccelerometerSensorEvent() because of an error:" + exp.getMessage());
				onSensorError(type, exp.getMessage());
			}
		}
	}
	
	@Override
	public void onSensorError(int type, String errorMessage) {
		KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Disabling onAccelerometerSensorEvent() because of an error:" + errorMessage);
		
		// Iterates the live list, not a copy as onSensorChangeEvent does.
		int count = observers.size();
		for (int i = 0; i < count; i++) {
			IKonyAccelerometerObserver observer = observers.get(i);
			observer.onSensorError_AccelorometerEvent(Sensor.TYPE_ACCELEROMETER, errorMessage);
		}
	}
	/**
	 * Merges every key of the Lua table's hash part into callbackTable, replacing callbacks for
	 * names already present; keys must be strings or the cast fails.
	 */
	@SuppressWarnings("unchecked")
	public void registerAccelerationEvents(Object tableList) {
		LuaTable inputTable=(LuaTable)tableList;
		if (inputTable != null && inputTable.map != null && inputTable.map.size()>0) {
			if(callbackTable==null){
				callbackTable=new HashMap<String, Object>();
			}
			Hashtable<Object, Object> map =inputTable.map;
			Set<Object> keys = map.keySet();
			Iterator<Object> it = keys.iterator();

			while(it.hasNext())
			{
				String key = (String)it.next();
				callbackTable.put(key, map.get(key));
			}
		}
		
		// Adds the event-type observer only when none is registered, so repeated calls do not
		// stack monitors; this runs even when the input table is empty.
		if (eventTypeObserver == null || !observers.contains(eventTypeObserver)) {
			eventTypeObserver = new EventTypeMonitor();
			registerObserver(eventTypeObserver);
		}
		
	}
	
	/**
	 * Starts the sensor only on the change from zero to one observer; further observers share the
	 * running sensor.
	 */
	public void registerObserver(IKonyAccelerometerObserver observer) {
		observers.add(observer);
		if (observers.size() == 1) {
			start(3);
		}
	}
	
	/**
	 * Both callbacks must be non-nil; the LuaError thrown for bad arguments is itself caught below
	 * and rethrown with the outer message prefix.
	 */
	public void retriveCurrentAcceleration(Object successCallback, Object errorCallback) {
		
		try {
			if (successCallback != null && successCallback != LuaNil.nil && errorCallback != null && errorCallback != LuaNil.nil) {
				retrieveObserver = new AccelerationRetriever(successCallback, errorCallback);
				registerObserver(retrieveObserver);
			} else {
				throw new LuaError("Invalid arguments for kony.accelerometer.retrieveCurrentAcceleration()", 100);

			}
		} catch (Exception ex) {
			throw new LuaError("Error in kony.accelerometer.retrieveCurrentAcceleration()" + ex.getMessage(), 100);
		}
	}
	
	/**
	 * The accelerometer is started whatever sensorType is passed; failures surface as LuaError
	 * code 100.
	 */
	public void start(int sensorType) {
		try {
			KonySensorManager kmInstance = KonySensorManager.getInstance();
			kmInstance.startSensorManger(Sensor.TYPE_ACCELEROMETER);
		} catch (Exception ex) {
			throw new LuaError(100, "Error", "Error in starting Accelerometer." + ex.getMessage());
		}
	}
	
	/**
	 * The config keys frequency (a Lua number truncated to int ms), onchange (boolean) and
	 * threshold are optional; nil keeps the previous value, which persists across calls.
	 */
	public void startMonitoringAcceleration(Object successCallback, Object errorCallback, Object config) {
		if (successCallback == null || successCallback == LuaNil.nil || errorCallback == null || errorCallback == LuaNil.nil) {
			throw new LuaError("Invalid arguments for kony.accelerometer.startMonitoringAcceleration()", 100);
		}
		
		LuaTable argTable = (LuaTable) config;
		if (argTable != null) {
			Object tmp = argTable.getTable("frequency");
			
			if (tmp != LuaNil.nil) {
				frequency = ((Double) tmp).intValue();
			}
			
			Object tmp0 = argTable.getTable("onchange");
			
			if (tmp0 != LuaNil.nil) {
				onChangeOnly = (Boolean) tmp0;
			}
			
			Object tmp1 = argTable.getTable("threshold");
			
			if (tmp1 != LuaNil.nil) {
				threshold = ((Number) tmp1).floatValue();
			}
		}
		
		// The new monitor is added before the old one is removed, so the list never empties;
		// removing directly from observers skips unRegisterObserver's teardown.
		AccelerationMonitor previousMonitor = monitorObserver;
		monitorObserver = new AccelerationMonitor(successCallback, errorCallback);
		registerObserver(monitorObserver);
		if (previousMonitor != null) {
			observers.remove(previousMonitor);
		}
	}
	
	/**
	 * monitorObserver keeps its reference after unregistering.
	 */
	public void stopMonitoringAcceleration() {
		if (monitorObserver != null) {
			unRegisterObserver(monitorObserver);
		}
	}
	/**
	 * Removes each name in the Lua table's array part from callbackTable; once none remain, the
	 * event-type observer is unregistered, which may release the sensor.
	 */
	@SuppressWarnings("unchecked")
	public void unRegisterAccelerationEvents(Object tableList) {
		LuaTable  inputTable=(LuaTable)tableList;
		if (inputTable != null && inputTable.list != null &&callbackTable!=null) {
			Vector list=inputTable.list;
			for(int i=0;i < list.size();i++){
				if(callbackTable!=null){
				   callbackTable.remove(list.get(i));
				}
			}
			if(callbackTable.size()<=0 && eventTypeObserver!=null){
				unRegisterObserver(eventTypeObserver);
			}
		}		
	}
	
	/**
	 * When the last observer leaves, the instance unregisters from KonySensorManager and the
	 * singleton is dropped.
	 */
	public void unRegisterObserver(IKonyAccelerometerObserver observer) {
		observers.remove(observer);
		if (observers.size() <= 0) {
			KonySensorManager kmInstance = KonySensorManager.getInstance();
			kmInstance.unregisterEventObserver(Sensor.TYPE_ACCELEROMETER, this);
			instance = null;
		}
	}
	
	/**
	 * Runs shake detection only while eventTypeObserver is set and callbacks exist; its errors are
	 * logged and never reach a Lua error callback.
	 */
	class EventTypeMonitor implements IKonyAccelerometerObserver{

		@Override
		public void onSensorChange_AccelorometerEvent(final int sensorType,
				final SensorEvent event) {
			try {
				if (eventTypeObserver != null) {
					if(callbackTable!=null && callbackTable.size()>0){
						dispatchEventType(event);
					}
				}
			} catch (Exception exp) {
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "MonitorSensorEventType error:" + exp.getMessage());
				
			}
			
		}

		@Override
		public void onSensorError_AccelorometerEvent(int type, String message) {
		}
		
	}
	
	/**
	 * Posts readings to the success callback, throttled by the outer frequency and onChangeOnly;
	 * its own failures go to the error callback.
	 */
	class AccelerationMonitor implements IKonyAccelerometerObserver {
		private Object	callback		= null;
		private Object	errorCallback	= null;
		
		public AccelerationMonitor(Object cb, Object ecb) {
			callback = cb;
			errorCallback = ecb;
		}
		
		@Override
		public void onSensorChange_AccelorometerEvent(final int sensorType, final SensorEvent event) {
			try {
				lastChangeTime =  System.currentTimeMillis();
				if (callback != null) {
					// With onChangeOnly every reading is sent; otherwise at most one per
					// frequency ms.
					if (onChangeOnly || lastChangeTime > (lastSentTime + frequency)) {
						sendAccelerationTable(callback, event);
						lastSentTime = lastChangeTime;
					}
				}
			} catch (Exception exp) {
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "MonitorSensorEvent error:" + exp.getMessage());
				onSensorError_AccelorometerEvent(sensorType, exp.getMessage());
			}
		}
		
		@Override
		public void onSensorError_AccelorometerEvent(int type, String message) {
			if (errorCallback != null) {
				sendErrorMessage(errorCallback, message);
			}
		}
	}
	
	/**
	 * One-shot: the first reading is sent, both callbacks are dropped and the retriever
	 * unregisters itself, so later errors send nothing.
	 */
	class AccelerationRetriever implements IKonyAccelerometerObserver {
		private Object	table			= null;
		private Object	errorTarget		= null;
		
		public AccelerationRetriever(Object table, Object errorTarget) {
			this.table = table;
			this.errorTarget = errorTarget;
		}
		
		@Override
		public void onSensorChange_AccelorometerEvent(int sensorType, SensorEvent event) {
			try {
				// Checks the outer field, which holds the latest retriever and not necessarily
				// this one.
				if (retrieveObserver != null) {
					sendAccelerationTable(table, event);
					table = null;
					errorTarget = null;
					unRegisterObserver(this);
				}
			} catch (Exception exp) {
				KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "RetriveSensorEvent error:" + exp.getMessage());
				onSensorError_AccelorometerEvent(sensorType, exp.getMessage());
			}
		}
		
		@Override
		public void onSensorError_AccelorometerEvent(int type, String message) {
			if (errorTarget != null) {
				sendErrorMessage(errorTarget, message);
			}
		}
	}
}
