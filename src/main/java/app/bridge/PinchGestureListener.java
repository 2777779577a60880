/*
 * Turns Android scale-gesture callbacks into three-phase pinch events for a script closure. Begin,
 * change and end each build a table with the focus point, the widget size, a state of 1, 2 or 3,
 * and a scale. Each phase posts that table, with the closure, to the Lua handler. Only closures
 * and setup parameters stored under key 6 are used, and nothing is sent when no closure is stored
 * there. onScaleBegin records the starting span that the later phases divide by, and a gesture id
 * that automation recording attaches until onScaleEnd clears it.
 */
package app.bridge;

import android.os.Bundle;
import android.os.Message;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinchGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public static final Integer pinchGestureType = 6;
    /**
     * Keyed by gesture type, but only pinchGestureType (6) is ever read.
     */
    public HashMap<Integer, Object> closures = new HashMap<Integer, Object>();
    public HashMap<Integer, Object> gestureParams = new HashMap<Integer, Object>();
    /**
     * Must be set through setWidget or copyWithContainer before a scale event arrives with a
     * closure stored, because every callback reads its view.
     */
    private LuaWidget widget = null;
    /**
     * When set, it is cast to FlexContainer to fetch the context table, so it must be one.
     */
    private ScaleListener listener;
    int fingerCount = 0;
    private String gestureId = null;
    /**
     * The span at onScaleBegin. For example, a begin span of 200 and a current span of 300 report
     * a scale of 1.5.
     */
    float initialSpan;
    /**
     * Set by the first change event when events are not continuous. onScaleEnd resets it.
     */
    boolean eventSent = false;

    public PinchGestureListener(int count){
        fingerCount = count;
    }
    
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean status = false;
        if(closures.get(pinchGestureType) != null) {
            LuaTable param = null;
            Boolean isContinuousEvent = null;
            if(gestureParams.get(pinchGestureType) != null) {
                param = (LuaTable)gestureParams.get(pinchGestureType);
                if(param.getTable("continuousEvents") != LuaNil.nil)
                    isContinuousEvent = (Boolean)param.getTable("continuousEvents");
            }
            // A missing or false continuousEvents setting sends only the first change event of
            // each pinch. Later change events still return true, so the detector keeps tracking.
            if(isContinuousEvent == null || isContinuousEvent != true) {
                if(eventSent)
                    return true;
                eventSent = true;
            }

            LuaTable gesturesInfo = new LuaTable();
            gesturesInfo.setTable("gestureType", 6.0);
            gesturesInfo.setTable("gesturesetUpParams", param);
            gesturesInfo.setTable("gestureX", (double) detector.getFocusX());
            gesturesInfo.setTable("gestureY", (double) detector.getFocusY());
            View widgetView = widget.getWidget();
            gesturesInfo.setTable("widgetWidth", (double) widgetView.getWidth());
            gesturesInfo.setTable("widgetHeight", (double) widgetView.getHeight());
            gesturesInfo.setTable("gestureState", 2.0);
            float currentSpan = detector.getCurrentSpan();
            // The scale is measured against the starting span, not the detector's step-to-step
            // factor.
            float scaleFactor = currentSpan/initialSpan;
            gesturesInfo.setTable("scale", (double)scaleFactor);
           
            KonyApplication.getInstance().log(0, "ScaleGestureListenerUtil","NA::onScaleChange******** "+scaleFactor);
            //Send message to handler
            Serializable contextTable = null;
            if(listener != null)
                contextTable = ((FlexContainer)listener).getContextTable();
            // Message code 1 carries the closure as obj. Its bundle holds the widget under key0,
            // the event table under key1 and the context table under key2.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = closures.get(pinchGestureType);
            Bundle data = new Bundle(1);
            data.putSerializable("key0", widget);
            data.putSerializable("key1", gesturesInfo);
            data.putSerializable("key2", contextTable);
            msg.setData(data);
            KonyMain.getLuaHandler().sendMessage(msg);
            recordAutomation(gesturesInfo, "move", contextTable);
            status = true;
            widget.reportUIEvent("Gesture", "SCALE_"+fingerCount);
        }
        return status;
    }

    public PinchGestureListener copyWithContainer(com.solvavo.api.ui.LuaContainer container) {
        // The new maps copy the entries but share the same closure and parameter objects.
        // Listener, spans, gesture id and the sent flag are not copied.
        PinchGestureListener copy = new PinchGestureListener(fingerCount);
        copy.closures = new HashMap<Integer, Object>(closures);
        copy.gestureParams = new HashMap<Integer, Object>(gestureParams);
        copy.widget = container;
        return copy;
    }

    public void setWidget(LuaWidget widget) {
        this.widget = widget;
    }
    
    public void setListener(ScaleListener listener) {
        this.listener = listener;
    }
    
    public interface ScaleListener {
        
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        boolean status = false;
        if(closures.get(pinchGestureType) != null) {
            LuaTable gesturesInfo = new LuaTable();
            gesturesInfo.setTable("gestureType", 6.0);
            Object param = gestureParams.get(pinchGestureType);
            if (param != null || param != LuaNil.nil) {
                gesturesInfo.setTable("gesturesetUpParams", param);
            }
            gesturesInfo.setTable("gestureX", (double) detector.getFocusX());
            gesturesInfo.setTable("gestureY", (double) detector.getFocusY());
            View widgetView = widget.getWidget();
            gesturesInfo.setTable("widgetWidth", (double) widgetView.getWidth());
            gesturesInfo.setTable("widgetHeight", (double) widgetView.getHeight());
            gesturesInfo.setTable("gestureState", 1.0);
            // The span is recorded here so that the change and end phases can divide by it. The
            // begin event itself reports the detector's own scale factor.
            initialSpan = detector.getCurrentSpan();
            float scaleFactor = detector.getScaleFactor();
            gesturesInfo.setTable("scale", (double)scaleFactor);
           
            KonyApplication.getInstance().log(0, "ScaleGestureListenerUtil","NA::onScaleBegin******** "+scaleFactor);
            //Send message to handler
            Serializable contextTable = null;
            if (listener != null)
                contextTable = ((FlexContainer)listener).getContextTable();
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = closures.get(pinchGestureType);
            Bundle data = new Bundle(1);
            data.putSerializable("key0", widget);
            data.putSerializable("key1", gesturesInfo);
            data.putSerializable("key2", contextTable);
            msg.setData(data);
            KonyMain.getLuaHandler().sendMessage(msg);
            // Each pinch gets a new id, so all automation records of one gesture share it.
            gestureId = UUID.randomUUID().toString();
            recordAutomation(gesturesInfo, "start", contextTable);
            status = true;
            widget.reportUIEvent("Gesture", "SCALEBEGIN_"+fingerCount);
        }
        return status;
    }
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if(closures.get(pinchGestureType) != null) {
            LuaTable gesturesInfo = new LuaTable();
            gesturesInfo.setTable("gestureType", 6.0);
            Object param = gestureParams.get(pinchGestureType);
            if (param != null || param != LuaNil.nil) {
                gesturesInfo.setTable("gesturesetUpParams", param);
            }
            gesturesInfo.setTable("gestureX", (double) detector.getFocusX());
            gesturesInfo.setTable("gestureY", (double) detector.getFocusY());
            View widgetView = widget.getWidget();
            gesturesInfo.setTable("widgetWidth", (double) widgetView.getWidth());
            gesturesInfo.setTable("widgetHeight", (double) widgetView.getHeight());
            gesturesInfo.setTable("gestureState", 3.0);
            float currentSpan = detector.getCurrentSpan();
            float scaleFactor = currentSpan/initialSpan;
            gesturesInfo.setTable("scale", (double)scaleFactor);
            KonyApplication.getInstance().log(0, "ScaleGestureListenerUtil","NA::onScaleEnd******** "+scaleFactor);
            //Send message to handler
            Serializable contextTable = null;
            if (listener != null)
                contextTable = ((FlexContainer)listener).getContextTable();
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = closures.get(pinchGestureType);
            Bundle data = new Bundle(1);
            data.putSerializable("key0", widget);
            data.putSerializable("key1", gesturesInfo);
            data.putSerializable("key2", contextTable);
            msg.setData(data);
            KonyMain.getLuaHandler().sendMessage(msg);
            recordAutomation(gesturesInfo, "end", contextTable);
            // The id is cleared only after the end record, so the end record still carries it.
            gestureId = null;
            widget.reportUIEvent("Gesture", "SCALEEND_"+fingerCount);
            // Reset here so the next pinch can send its first change event again.
            eventSent = false;
        }

    }

    private void recordAutomation(LuaTable gesturesInfo, String gesturestate, Serializable contextTable) {
        // Records only when automation is enabled and in RECORD mode. The metadata holds the
        // finger count, a [x, y] point and the scale under the phase name ("start", "move" or
        // "end"), plus the gesture state.
        if (KonyMain.automationEnabled) {
            if (AutomationState.getMode() == AutomationState.AutomationMode.RECORD) {
                HashMap params = new HashMap<>();
                params.put("widgetType", "gesture");
                params.put("ActionType", "pinch");
                JSONObject eventMetaData = new JSONObject();
                JSONObject gestureInfo = new JSONObject();
                JSONObject scaleObject = new JSONObject();
                try {
                    gestureInfo.put("fingers", fingerCount);

                    JSONArray point = new JSONArray();
                    point.put(gesturesInfo.getTable("gestureX"));
                    point.put(gesturesInfo.getTable("gestureY"));
                    scaleObject.put("point", point);
                    scaleObject.put("scale", gesturesInfo.getTable("scale"));
                    eventMetaData.put("scaleState", gesturesInfo.getTable("gestureState"));
                    gestureInfo.put(gesturestate, scaleObject);
                    eventMetaData.put("gestureInfo", gestureInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("metadata", eventMetaData);
                LuaTable rowInfoTable = null;
                if (contextTable != null) {
                    // Row info is added only when the context table's widgetInfo is of type
                    // SegmentUI2. Its sectionIndex and rowIndex are copied into a new table.
                    LuaWidget segWidget = (LuaWidget) (((LuaTable)contextTable).getTable("widgetInfo"));
                    if (segWidget != null && segWidget.getType().intern() == "SegmentUI2") {
                        rowInfoTable = new LuaTable();
                        Hashtable map = new Hashtable<>();
                        map.put("sectionIndex", ((LuaTable)contextTable).getTable("sectionIndex"));
                        map.put("rowIndex", ((LuaTable)contextTable).getTable("rowIndex"));
                        rowInfoTable.map = map;
                    }
                }
                KonyApplication.getKonyAutomationVM().a(params, widget, rowInfoTable, gestureId);
            }
        }
    }

}
