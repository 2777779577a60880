package com.solvavo.api.ui.ar;

import android.util.SparseArray;

import com.solvavo.api.ui.KonyGestureController;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.GestureListenerUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Script widget of an AR scene. It keeps the scene's tap gestures, by finger count and slot, for
 * the view that renders the scene. app/bridge/ARSceneWidget is its other version, the fuller one
 * (with its renderer and AR fragment), which the widget library reaches.
 */
public class LuaAR extends LuaWidget {
    public SparseArray<SparseArray<KonyGestureController>> controllers = new SparseArray<SparseArray<KonyGestureController>>();

    @Override
    public String getType() {
        return "LuaAR";
    }

    @Override
    public LuaWidget createClone() {
        return cloneAs(new LuaAR());
    }

    /**
     * Adds a tap gesture (params: fingers, taps) and returns its id "fingers-slot-type", which
     * removeGestureRecognizer takes; the scene has no other gestures (null).
     */
    public String addGestureRecognizer(int type, Object params, Object closure) {
        if (type != LuaContainer.KONY_GESTURE_TYPE_TAP.intValue()) {
            return null;
        }
        int fingers = 1;
        int taps = 1;
        Object val;
        if (params != LuaNil.nil && (val = ((LuaTable) params).getTable("fingers")) != LuaNil.nil) {
            fingers = ((Double) val).intValue();
        }
        if (params != LuaNil.nil && (val = ((LuaTable) params).getTable("taps")) != LuaNil.nil) {
            taps = ((Double) val).intValue();
        }
        GestureListenerUtil listener = new GestureListenerUtil(fingers);
        listener.setInstanceForCB(this);
        SparseArray<KonyGestureController> slots = controllers.get(fingers);
        if (slots == null) {
            slots = new SparseArray<KonyGestureController>();
            controllers.put(fingers, slots);
        }
        int slot = slots.size() == 0 ? 0 : slots.keyAt(slots.size() - 1) + 1;
        slots.put(slot, new KonyGestureController(fingers, listener));
        Integer key = taps == 1 ? GestureListenerUtil.KONY_GESTURE_TYPE_SINGLE_TAP : GestureListenerUtil.KONY_GESTURE_TYPE_DOUBLE_TAP;
        listener.gestureMap.put(key, closure);
        listener.gestureSetupParams.put(key, params);
        return fingers + "-" + slot + "-" + key;
    }

    /** Removes the gesture of an id addGestureRecognizer gave; other ids are ignored. */
    public void removeGestureRecognizer(Object id) {
        String[] parts = id.toString().split("-");
        if (parts.length != 3) {
            return;
        }
        int fingers = Integer.parseInt(parts[0]);
        int slot = Integer.parseInt(parts[1]);
        SparseArray<KonyGestureController> slots = controllers.get(fingers);
        if (slots == null || slots.get(slot) == null) {
            return;
        }
        GestureListenerUtil listener = slots.get(slot).mGestureListener;
        Integer key = Integer.valueOf((int) Double.parseDouble(parts[2]));
        listener.gestureMap.remove(key);
        listener.gestureSetupParams.remove(key);
        if (listener.gestureMap.isEmpty()) {
            slots.remove(slot);
            if (slots.size() == 0) {
                controllers.remove(fingers);
            }
        }
    }
}
