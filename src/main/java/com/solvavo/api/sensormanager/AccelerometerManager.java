/*
 * Bridges Android accelerometer readings from a shared sensor manager to Lua callbacks. A lazily
 * created singleton registers itself for sensor type 1, fans each reading out to a list of
 * observers, and starts the sensor when the first observer joins; when the last one leaves, it
 * unregisters and drops the singleton. Three inner observers cover a one-shot read, periodic
 * monitoring throttled by a frequency in milliseconds, and a named shake event found from jumps in
 * the summed axes. Results reach Lua as Messages posted to the Lua handler, with what set to 1,
 * the callback as obj and any event table in the bundle under key0.
 */
package com.solvavo.api.sensormanager;

import android.hardware.SensorEvent;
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
import java.util.Set;
import java.util.Vector;

/**
 * Singleton that owns the observer list and all state shared by its inner observers; the size of
 * that list decides when the sensor starts and when the instance is torn down.
 */
public class AccelerometerManager
implements IKonySensorManagerObserver {
    private static final String LOG_TAG = "KonyAccelerometerObserver";
    private static AccelerometerManager instance = null;
    private RetrieveOnceObserver retrieveObserver = null;
    private MonitorObserver monitorObserver = null;
    private EventTypeObserver eventTypeObserver = null;
    /**
     * Observers fed by onSensorChangeEvent in registration order; adding the first calls start,
     * and removing the last tears the singleton down.
     */
    private ArrayList<IKonyAccelerometerObserver> observers = new ArrayList();
    /**
     * When true, MonitorObserver forwards every reading and skips the frequency throttle.
     */
    private boolean onChangeOnly = false;
    /**
     * Minimum gap in milliseconds between monitor emissions; it stays on the singleton, so a later
     * config without this key keeps the earlier value.
     */
    private int frequency = 200;
    private float threshold = 10;
    /**
     * dispatchMonitoredEvent matches this name ignoring case, but handleShake looks up its
     * callback by this exact key.
     */
    private String eventKey = "shake";
    private static final int SHAKE_THRESHOLD = 10;
    private static final int MIN_SHAKE_COUNT = 2;
    private final int shakeIntervalMs = 300;
    private static final int SHAKE_TIMEOUT_MS = 200;
    /**
     * Event name to Lua callback, filled from the hash part of the table given to
     * registerAccelerationEvents.
     */
    HashMap<String, Object> monitoredEvents = null;
    /**
     * Previous reading used by handleShake; starts at -1 on each axis and is zeroed by
     * resetShakeState.
     */
    private float prevX;
    private float prevY;
    private float prevZ;
    private float currentX = 0.0f;
    private float currentY = 0.0f;
    private float currentZ = 0.0f;
    /**
     * Wall-clock milliseconds; MonitorObserver compares these two to throttle emissions.
     */
    long lastSensorTime = 0L;
    long lastEmitTime = 0L;
    long lastShakeCheckTime = 0L;
    /**
     * Shake in progress: time of the last counted hit, when the shake began (0 means none), and
     * how many hits were counted.
     */
    long lastShakeEventTime;
    long lastMonitorTime = 0L;
    long shakeStartTime = 0L;
    int shakeCount = 0;

    static {
        // Loads an optional runtime helper class; its absence is ignored.
        try {
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        }
    }

    /**
     * Registers with the shared sensor manager for type 1 so that readings and errors arrive here;
     * the sensor itself is started later by registerObserver.
     */
    private AccelerometerManager() {
        this.prevX = -1.0f;
        this.prevY = -1.0f;
        this.prevZ = -1.0f;
        KonySensorManager.getInstance().registerEventObserver(1, this);
    }

    /**
     * Creates the instance on first use and again after unRegisterObserver has cleared it, so a
     * fresh instance comes back with default frequency, threshold and shake state.
     */
    public static AccelerometerManager getInstance() {
        if (instance == null) {
            instance = new AccelerometerManager();
        }
        return instance;
    }

    /**
     * Posts an error to Lua as a table with a single message field; a null callback sends nothing.
     */
    private void sendErrorToLua(Object callback, String errorMessage) {
        if (callback == null) {
            return;
        }
        LuaTable event = new LuaTable();
        event.setTable("message", errorMessage);
        Message message = Message.obtain();
        message.what = 1;
        message.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putSerializable("key0", event);
        message.setData(bundle);
        KonyMain.getLuaHandler().sendMessage(message);
    }

    /**
     * Counts large jumps in the reading and posts the shake callback when two come close together.
     */
    private void handleShake(SensorEvent sensorEvent) {
        this.currentX = sensorEvent.values[0];
        this.currentY = sensorEvent.values[1];
        this.currentZ = sensorEvent.values[2];
        // Compares axis sums, not per-axis changes: with prev at -1,-1,-1 (sum -3), a reading of
        // 6,2,0 (sum 8) gives delta 11, which passes the limit of 10; opposite moves on two axes
        // cancel out.
        float delta = Math.abs(this.currentX + this.currentY + this.currentZ - this.prevX - this.prevY - this.prevZ);
        if (delta > 10.0f) {
            long now = System.currentTimeMillis();
            // A zero start time means no shake is in progress, so this reading opens one and
            // counts as within the 300 ms gap.
            if (this.shakeStartTime == 0L) {
                this.shakeStartTime = now;
                this.lastShakeEventTime = now;
            }
            // A hit arriving 300 ms or more after the last counted one skips this block and falls
            // to resetShakeState, dropping the shake.
            if (now - this.lastShakeEventTime < 300L) {
                this.lastShakeEventTime = now;
                ++this.shakeCount;
                this.prevX = this.currentX;
                this.prevY = this.currentY;
                this.prevZ = this.currentZ;
                // Example: hits at t=0 and t=120 give a count of 2 inside 200 ms, so the event is
                // posted and the state reset; if the second hit came at t=250, the method returns
                // without a reset and the shake keeps counting until a 300 ms gap.
                if (shakeCount >= 2 && now - this.shakeStartTime < 200L) {
                    // Unlike the other senders, this message carries no bundle; obj is the
                    // callback stored under the exact eventKey.
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = this.monitoredEvents.get(this.eventKey);
                    KonyMain.getLuaHandler().sendMessage(message);
                } else {
                    return;
                }
            }
            this.resetShakeState();
        }
    }

    /**
     * Calls handleShake once for each monitored key equal to eventKey ignoring case, so keys shake
     * and SHAKE together would run it twice per reading.
     */
    private void dispatchMonitoredEvent(SensorEvent sensorEvent) {
        if (this.monitoredEvents != null && this.monitoredEvents.size() > 0) {
            Set<String> keys = this.monitoredEvents.keySet();
            int count = keys.size();
            String[] keyArray = keys.toArray(new String[count]);
            for (int i = 0; i < count; i++) {
                if (keyArray[i].equalsIgnoreCase(this.eventKey)) {
                    this.handleShake(sensorEvent);
                }
            }
        }
    }

    /**
     * Ends the shake in progress; prev becomes 0 rather than the initial -1, so the next delta is
     * measured against a zero sum.
     */
    private void resetShakeState() {
        this.shakeStartTime = 0L;
        this.shakeCount = 0;
        this.lastShakeEventTime = 0L;
        this.prevX = 0.0f;
        this.prevY = 0.0f;
        this.prevZ = 0.0f;
    }

    /**
     * Sends x, y, z and the sensor event timestamp, which Android gives in nanoseconds rather than
     * wall-clock time; a null callback sends nothing.
     */
    private void sendAccelerationEvent(Object callback, SensorEvent sensorEvent) {
        if (callback == null) {
            return;
        }
        LuaTable event = new LuaTable();
        event.setTable("x", new Double(sensorEvent.values[0]));
        event.setTable("y", new Double(sensorEvent.values[1]));
        event.setTable("z", new Double(sensorEvent.values[2]));
        event.setTable("timestamp", new Double(sensorEvent.timestamp));
        Message message = Message.obtain();
        message.what = 1;
        message.obj = callback;
        Bundle bundle = new Bundle();
        bundle.putSerializable("key0", event);
        message.setData(bundle);
        KonyMain.getLuaHandler().sendMessage(message);
    }

    @Override
    public void onSensorChangeEvent(int sensorType, SensorEvent sensorEvent) {
        // Only type 1, the Android accelerometer, is handled; other types are ignored.
        if (sensorType == 1) {
            try {
                // The list is copied first, so an observer that unregisters itself during its
                // callback does not disturb the loop.
                ArrayList<IKonyAccelerometerObserver> snapshot = new ArrayList<IKonyAccelerometerObserver>(this.observers);
                int size = snapshot.size();
                for (int i = 0; i < size; i++) {
                    snapshot.get(i).onSensorChange_AccelorometerEvent(1, sensorEvent);
                }
            }
            catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyAccelerometerObserver", "Disabling onAccelerometerSensorEvent() because of an error:" + e.getMessage());
                this.onSensorError(sensorType, e.getMessage());
            }
        }
    }

    /**
     * Logs the error and forwards it to each observer in the live list, reading the size once
     * before the loop.
     */
    @Override
    public void onSensorError(int sensorType, String errorMessage) {
        KonyApplication.getKonyLoggerInstance().log(0, "KonyAccelerometerObserver", "Disabling onAccelerometerSensorEvent() because of an error:" + errorMessage);
        int index = 0;
        int size = this.observers.size();
        do {
            if (index >= size) return;
            this.observers.get(index).onSensorError_AccelorometerEvent(1, errorMessage);
            ++index;
        } while (true);
    }

    /**
     * Merges the hash-part keys of the table, such as {shake = callback}, into monitoredEvents,
     * overwriting any callback already stored under the same key.
     */
    public void registerAccelerationEvents(Object eventTypes) {
        // An argument that is not a LuaTable throws ClassCastException here.
        LuaTable luaTable = (LuaTable)eventTypes;
        if (luaTable != null) {
            Hashtable hashtable = luaTable.map;
            if (hashtable != null && hashtable.size() > 0) {
                if (this.monitoredEvents == null) {
                    this.monitoredEvents = new HashMap();
                }
                for (String key : (Set<String>)hashtable.keySet()) {
                    this.monitoredEvents.put(key, hashtable.get(key));
                }
            }
        }
        // A new EventTypeObserver replaces the previous one on every call, even when the table
        // was null or empty. Only the latest one is tracked in eventTypeObserver.
        EventTypeObserver previousEventTypeObserver = this.eventTypeObserver;
        this.eventTypeObserver = new EventTypeObserver();
        // Adding the new observer before removing the old one, and removing it straight from the
        // list rather than through unRegisterObserver, keeps the list from emptying, which would
        // stop the sensor and drop the singleton.
        this.registerObserver(this.eventTypeObserver);
        if (previousEventTypeObserver != null) {
            this.observers.remove(previousEventTypeObserver);
        }
    }

    /**
     * Only the step from zero to one observer starts the sensor; later additions share the running
     * sensor.
     */
    public void registerObserver(IKonyAccelerometerObserver observer) {
        this.observers.add(observer);
        if (this.observers.size() == 1) {
            this.start(3);
        }
    }

    /**
     * Delivers the next reading to successCallback once through RetrieveOnceObserver, which then
     * unregisters itself.
     */
    public void retriveCurrentAcceleration(Object successCallback, Object errorCallback) {
        this.retrieveObserver = new RetrieveOnceObserver(successCallback, errorCallback);
        this.registerObserver(this.retrieveObserver);
    }

    /**
     * Starts sensor type 1 through the shared manager; any failure is rethrown to Lua as LuaError
     * code 100 with the cause's message appended.
     */
    public void start(int mode) {
        try {
            KonySensorManager.getInstance().startSensorManger(1);
            return;
        }
        catch (Exception e) {
            LuaError luaError = new LuaError(100, "Error", "Error in starting Accelerometer." + e.getMessage());
            throw luaError;
        }
    }

    public void startMonitoringAcceleration(Object successCallback, Object errorCallback, Object config) {
        LuaTable luaTable = (LuaTable)config;
        if (luaTable != null) {
            Object frequencyValue = luaTable.getTable("frequency");
            if (frequencyValue != null && frequencyValue != LuaNil.nil) {
                // frequency must arrive as a Double: 150.9 becomes 150, and -1 leaves the previous
                // value.
                int value = ((Double)frequencyValue).intValue();
                this.frequency = value < 0 ? this.frequency : value;
            }
            Object onChangeValue = luaTable.getTable("onchange");
            if (onChangeValue != null && onChangeValue != LuaNil.nil) {
                // onchange must be a Boolean; any other type throws ClassCastException.
                this.onChangeOnly = (Boolean)onChangeValue;
            }
            Object thresholdValue = luaTable.getTable("threshold");
            if (thresholdValue != null && thresholdValue != LuaNil.nil) {
                // threshold accepts any Number.
                this.threshold = ((Number)thresholdValue).floatValue();
            }
        }
        // Same swap as in registerAccelerationEvents: the new observer joins before the old one is
        // removed, so the sensor keeps running and the settings above take effect at once.
        MonitorObserver previousMonitorObserver = this.monitorObserver;
        this.monitorObserver = new MonitorObserver(successCallback, errorCallback);
        this.registerObserver(this.monitorObserver);
        if (previousMonitorObserver != null) {
            this.observers.remove(previousMonitorObserver);
        }
    }

    /**
     * Unregisters the current monitor; if it was the last observer, the sensor stops and the
     * singleton is cleared.
     */
    public void stopMonitoringAcceleration() {
        if (this.monitorObserver != null) {
            this.unRegisterObserver(this.monitorObserver);
        }
    }

    /**
     * Expects the array part of the table, such as {"shake"}, unlike registerAccelerationEvents,
     * which reads keys of the hash part; names not in the map are ignored.
     */
    public void unRegisterAccelerationEvents(Object eventTypes) {
        LuaTable luaTable = (LuaTable)eventTypes;
        if (luaTable != null) {
            Vector list = luaTable.list;
            if (this.monitoredEvents != null && list != null) {
                int size = list.size();
                for (int i = 0; i < size; ++i) {
                    this.monitoredEvents.remove(list.get(i));
                }
                // Once no events remain, EventTypeObserver is dropped, which stops the sensor if
                // it was the last observer.
                if (this.monitoredEvents.size() <= 0 && this.eventTypeObserver != null) {
                    this.unRegisterObserver(this.eventTypeObserver);
                }
            }
        }
    }

    /**
     * Removing the last observer unregisters from the shared manager and clears the singleton, so
     * the next getInstance builds a new one with default settings.
     */
    public void unRegisterObserver(IKonyAccelerometerObserver observer) {
        this.observers.remove(observer);
        if (this.observers.size() <= 0) {
            KonySensorManager.getInstance().unregisterEventObserver(1, this);
            AccelerometerManager.instance = null;
        }
    }

    /**
     * One-shot observer that sends the first reading it sees and then detaches.
     */
    class RetrieveOnceObserver
    implements IKonyAccelerometerObserver {
        private Object successCallback = null;
        private Object errorCallback = null;

        public RetrieveOnceObserver(Object successCallback, Object errorCallback) {
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void onSensorChange_AccelorometerEvent(int sensorType, SensorEvent sensorEvent) {
            try {
                // The check is on the manager's current retrieveObserver field being set, not on
                // this instance being that observer.
                if (AccelerometerManager.this.retrieveObserver != null) {
                    AccelerometerManager.this.sendAccelerationEvent(this.successCallback, sensorEvent);
                    // Callbacks are cleared before unregistering, so a later error for this
                    // observer posts nothing.
                    this.successCallback = null;
                    this.errorCallback = null;
                    AccelerometerManager.this.unRegisterObserver(this);
                }
                return;
            }
            catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyAccelerometerObserver", "RetriveSensorEvent error:" + e.getMessage());
                this.onSensorError_AccelorometerEvent(sensorType, e.getMessage());
            }
        }

        @Override
        public void onSensorError_AccelorometerEvent(int sensorType, String errorMessage) {
            if (this.errorCallback == null) return;
            AccelerometerManager.this.sendErrorToLua(this.errorCallback, errorMessage);
        }
    }

    /**
     * Sends readings to Lua either on every change or at most once per frequency interval.
     */
    class MonitorObserver
    implements IKonyAccelerometerObserver {
        private Object successCallback = null;
        private Object errorCallback = null;

        public MonitorObserver(Object successCallback, Object errorCallback) {
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void onSensorChange_AccelorometerEvent(int sensorType, SensorEvent sensorEvent) {
            try {
                AccelerometerManager.this.lastSensorTime = System.currentTimeMillis();
                // With onChangeOnly set, every reading is sent and lastEmitTime is not updated.
                if (this.successCallback != null && AccelerometerManager.this.onChangeOnly) {
                    AccelerometerManager.this.sendAccelerationEvent(this.successCallback, sensorEvent);
                    return;
                }
                // Example with frequency 200 and the last emit at 1000: a reading at 1150 is
                // dropped, and one at 1201 is sent and becomes the new emit time; lastEmitTime
                // starts at 0 on a new instance, so its first reading is sent.
                if (this.successCallback != null && AccelerometerManager.this.lastSensorTime > AccelerometerManager.this.lastEmitTime + (long)AccelerometerManager.this.frequency) {
                    AccelerometerManager.this.sendAccelerationEvent(this.successCallback, sensorEvent);
                    AccelerometerManager.this.lastEmitTime = AccelerometerManager.this.lastSensorTime;
                    return;
                }
                return;
            }
            catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyAccelerometerObserver", "MonitorSensorEvent error:" + e.getMessage());
                this.onSensorError_AccelorometerEvent(sensorType, e.getMessage());
            }
        }

        @Override
        public void onSensorError_AccelorometerEvent(int sensorType, String errorMessage) {
            if (this.errorCallback == null) return;
            AccelerometerManager.this.sendErrorToLua(this.errorCallback, errorMessage);
        }
    }

    /**
     * Routes each reading to shake detection while any event names are registered; its error hook
     * does nothing.
     */
    class EventTypeObserver
    implements IKonyAccelerometerObserver {
        @Override
        public void onSensorChange_AccelorometerEvent(int sensorType, SensorEvent sensorEvent) {
            try {
                if (AccelerometerManager.this.eventTypeObserver == null) return;
                if (AccelerometerManager.this.monitoredEvents == null) return;
                if (AccelerometerManager.this.monitoredEvents.size() <= 0) return;
                AccelerometerManager.this.dispatchMonitoredEvent(sensorEvent);
                return;
            }
            catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, "KonyAccelerometerObserver", "MonitorSensorEventType error:" + e.getMessage());
            }
        }

        @Override
        public void onSensorError_AccelorometerEvent(int sensorType, String errorMessage) {
        }
    }

}
