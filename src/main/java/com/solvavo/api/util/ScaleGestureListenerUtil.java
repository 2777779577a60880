package com.solvavo.api.util;

import android.os.Bundle;
import android.os.Message;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

/**
 * Reports pinch gestures of one widget to the Lua runtime in three states: 1 at begin, 2 while
 * scaling, 3 at end.
 */
public class ScaleGestureListenerUtil extends ScaleGestureDetector.SimpleOnScaleGestureListener{

	
	public interface ScaleGestureContextListener {
		public Serializable getSerializableGestureContext();
	}
	public static final String TAG = "ScaleGestureListenerUtil";
	public static final Integer KONY_GESTURE_TYPE_PINCH = 6;
	public HashMap<Integer, Object> gestureMap = new HashMap<Integer, Object>();
	public HashMap<Integer, Object> gestureSetupParams = new HashMap<Integer, Object>();
	public float initialSpan;
	
	private final int stateStart = 1;
    private final int stateUpdate = 2;
    private final int stateEnd = 3;
    private LuaWidget widget = null;
    public int gestureId = 0;
	
	public boolean scaleReported = false;
	
	private String sessionId = null;

	   private ScaleGestureContextListener contextListener;
	    static{
	    try {
	        Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
	    } catch (NoClassDefFoundError e) {
	    } catch (ClassNotFoundException e) {
	    }

	}
	/**
     * Hook for dispatching gesture phase information; currently does nothing.
     */
    private void dispatchPhase(LuaTable kTable, String p,
            Serializable gesturecontext){
    }

    public ScaleGestureListenerUtil(int aId){
    	gestureId = aId;
    }

    /**
     * Creates a clone of this listener, bound to the given widget.
     */
    public ScaleGestureListenerUtil createClone(LuaContainer widget){
    	ScaleGestureListenerUtil gestureUtility = new ScaleGestureListenerUtil(gestureId);
    	// The maps are shallow-copied so the clone can register or drop gestures without touching
    	// this listener's maps; the values themselves are shared.
    	gestureUtility.gestureMap = new HashMap<Integer, Object>(this.gestureMap);
    	gestureUtility.gestureSetupParams = new HashMap<Integer, Object>(this.gestureSetupParams);
    	gestureUtility.widget = widget;
    	return gestureUtility;
    }
    
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
    	// Returning false when no pinch callback is registered lets the detector treat the event
    	// as unhandled.
    	if (null!= gestureMap.get(KONY_GESTURE_TYPE_PINCH)){
    		//Report a scale only when the continuousEvents is set to true or when the scaleReported is false;
    		LuaTable kTable = null;
        	Boolean continuousRegisteredEvents = null;
        	Object gesturesetUpParams = gestureSetupParams.get(KONY_GESTURE_TYPE_PINCH);
        	if(null != gesturesetUpParams){
        		kTable = ((LuaTable) gestureSetupParams.get(KONY_GESTURE_TYPE_PINCH));
        		if (kTable.getTable("continuousEvents")!= LuaNil.nil){
        			continuousRegisteredEvents = (Boolean) ((com.solvavo.vm.LuaTable)gestureSetupParams.get(KONY_GESTURE_TYPE_PINCH)).getTable("continuousEvents");
        		}
        	}
    		// Without a true continuousEvents entry, only the first onScale of each pinch is
    		// posted; later calls return true without reporting, until onScaleEnd clears
    		// scaleReported.
    		if (continuousRegisteredEvents == null || !continuousRegisteredEvents.booleanValue()) {
    			//check if scale has already been reported in this pinch gesture
    			if (scaleReported){
    				return true;
    			}else{
    				scaleReported = true;
    			}
    		}
	    	// call all the listeners registered on the component for this gesture
	    	LuaTable table = new LuaTable();
	    	table.setTable("gestureType", KONY_GESTURE_TYPE_PINCH.doubleValue());
	    	table.setTable("gesturesetUpParams", kTable);
	    	
	    	//get the scaling center points from the gesture detector
	    	float gestureX,gestureY,scale;
			gestureX = detector.getFocusX();
			gestureY = detector.getFocusY();
				    	
	    	table.setTable("gestureX", Double.valueOf(gestureX));
	    	table.setTable("gestureY", Double.valueOf(gestureY));
	    	
	    	//widget dimensions at the time of the gesture
	    	View view = widget.getWidget();
	    	table.setTable("widgetWidth", Double.valueOf(view.getWidth()));
	    	table.setTable("widgetHeight", Double.valueOf(view.getHeight()));
	    	
	    	table.setTable("gestureState", Double.valueOf(2));
			// Scale is measured against the span saved in onScaleBegin, not the detector's
			// per-event factor; fingers starting 200px apart and now 300px apart give 1.5.
			scale  = detector.getCurrentSpan()/initialSpan;
			table.setTable("scale", Double.valueOf(scale));
			KonyApplication.getKonyLoggerInstance().log(0, TAG,
					"NA::onScaleChange******** " + scale);
	    	//retrieve the current serializable gesture context object
			Serializable gestureContext = null;
	    	if(contextListener != null){
	    		gestureContext = contextListener.getSerializableGestureContext();
	    	}
	    	//now inject the necessary information to handler
	        Message message;
	        // Each phase posts a message to the Lua handler with what=1, the pinch callback as
	        // obj, and the widget, event table and context under key0, key1 and key2.
	        message = Message.obtain();
	        message.what = 1;
	        message.obj = gestureMap.get(KONY_GESTURE_TYPE_PINCH);
	        Bundle bundle = new Bundle(1);
			bundle.putSerializable("key" + 0, widget);
			bundle.putSerializable("key" + 1, table);
			bundle.putSerializable("key" + 2, gestureContext);
			message.setData(bundle);
	        KonyMain.getLuaHandler().sendMessage(message);

	        dispatchPhase(table, "move", gestureContext);

	    	//now call the cross platform gesture event to get set in runtime
	    	widget.reportUIEvent("Gesture", "SCALE_"+gestureId);
	    	
	    	return true;
    	} else
    		return false;
    }
    
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
    	if (null!= gestureMap.get(KONY_GESTURE_TYPE_PINCH)){
	    	// call all the listeners registered on the component for this gesture
	    	LuaTable table = new LuaTable();
	    	table.setTable("gestureType", KONY_GESTURE_TYPE_PINCH.doubleValue());
	    	
	    	Object gesturesetUpParams = gestureSetupParams.get(KONY_GESTURE_TYPE_PINCH);
	    	if (null!= gesturesetUpParams || gesturesetUpParams!=LuaNil.nil)
	    		table.setTable("gesturesetUpParams", gesturesetUpParams);
	    	
	    	//get the scaling center points from the gesture detector
	    	float gestureX,gestureY,scale;
			gestureX = detector.getFocusX();
			gestureY = detector.getFocusY();
						    	
	    	table.setTable("gestureX", Double.valueOf(gestureX));
	    	table.setTable("gestureY", Double.valueOf(gestureY));
	    	
	    	//widget dimensions at the time of gesture begin
	    	View view = widget.getWidget();
	    	table.setTable("widgetWidth", Double.valueOf(view.getWidth()));
	    	table.setTable("widgetHeight", Double.valueOf(view.getHeight()));
	    	
	    	table.setTable("gestureState", Double.valueOf(1));
	    	// initialSpan must be captured here, before any onScale or onScaleEnd divides by it; a
	    	// begin that skips this leaves the previous pinch's span in place.
	    	initialSpan = detector.getCurrentSpan();
			scale  = detector.getScaleFactor();
			table.setTable("scale", Double.valueOf(scale));
			KonyApplication.getKonyLoggerInstance().log(0, TAG,
					"NA::onScaleBegin******** " + scale);
	    	//retrieve the current serializable gesture context object
			Serializable gestureContext = null;
	    	if(contextListener != null){
	    		gestureContext = contextListener.getSerializableGestureContext();
	    	}
	    	//now inject the necessary information to handler
	        Message message;
	        message = Message.obtain();
	        message.what = 1;
	        message.obj = gestureMap.get(KONY_GESTURE_TYPE_PINCH);
	        Bundle bundle = new Bundle(1);
			bundle.putSerializable("key" + 0, widget);
			bundle.putSerializable("key" + 1, table);
			bundle.putSerializable("key" + 2, gestureContext);
			message.setData(bundle);
	        KonyMain.getLuaHandler().sendMessage(message);

	        // A fresh session id marks each pinch; onScaleEnd clears it.
	        sessionId = UUID.randomUUID().toString();
			dispatchPhase(table, "start", gestureContext);

	    	//now call the cross platform gesture event to get set in runtime
	    	widget.reportUIEvent("Gesture", "SCALEBEGIN_"+gestureId);
	    	return true;
    	} else
    		return false;
    }
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    	if (null!= gestureMap.get(KONY_GESTURE_TYPE_PINCH)){
	    	// call all the listeners registered on the component for this gesture
	    	LuaTable table = new LuaTable();
	    	table.setTable("gestureType", KONY_GESTURE_TYPE_PINCH.doubleValue());
	    	
	    	Object gesturesetUpParams = gestureSetupParams.get(KONY_GESTURE_TYPE_PINCH);
	    	if (null!= gesturesetUpParams || gesturesetUpParams!=LuaNil.nil)
	    		table.setTable("gesturesetUpParams", gesturesetUpParams);
	    	
	    	//get the scaling center points from the gesture detector
	    	float gestureX,gestureY,scale;
			gestureX = detector.getFocusX();
			gestureY = detector.getFocusY();
		
	    	table.setTable("gestureX", Double.valueOf(gestureX));
	    	table.setTable("gestureY", Double.valueOf(gestureY));
	    	
	    	//widget dimensions at the time of gesture end
	    	View view = widget.getWidget();
	    	table.setTable("widgetWidth", Double.valueOf(view.getWidth()));
	    	table.setTable("widgetHeight", Double.valueOf(view.getHeight()));
	    	
	    	table.setTable("gestureState", Double.valueOf(3));
			scale  = detector.getCurrentSpan()/initialSpan;
			table.setTable("scale", Double.valueOf(scale));
			KonyApplication.getKonyLoggerInstance().log(0, TAG,
					"NA::onScaleEnd******** " + scale);
	    	//retrieve the current serializable gesture context object
			Serializable gestureContext = null;
	    	if(contextListener != null){
	    		gestureContext = contextListener.getSerializableGestureContext();
	    	}
	    	//now inject the necessary information to handler
	        Message message;
	        message = Message.obtain();
	        message.what = 1;
	        message.obj = gestureMap.get(KONY_GESTURE_TYPE_PINCH);
	        Bundle bundle = new Bundle(1);
			bundle.putSerializable("key" + 0, widget);
			bundle.putSerializable("key" + 1, table);
			bundle.putSerializable("key" + 2, gestureContext);
			message.setData(bundle);
	        KonyMain.getLuaHandler().sendMessage(message);

	        dispatchPhase(table, "end", gestureContext);
	        sessionId = null;
	    	//now call the cross platform gesture event to get set in runtime
	    	widget.reportUIEvent("Gesture", "SCALEEND_"+gestureId);
	    	
	    	// Reset last so the next pinch may report its first scale again.
	    	scaleReported = false;
    	}
    }
    
    /**
     * Sets the widget whose pinch gestures are reported.
     *
     * @param inst
     */
    public void setInstanceForCB(LuaWidget inst) {
    	widget = inst;
    }
    
    /**
     * Allow setting a scale gesture context listener to which gesture
     * context object is seeked while scale gesture handling.
     *
     *
     * @param contextListener
     */
    public void setScaleGestureContextListener(ScaleGestureContextListener contextListener) {
        this.contextListener = contextListener;
    }
}
