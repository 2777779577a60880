/*
 * Exposes gesture automation calls to scripts and turns each named gesture into a GestureSimulator
 * call. execute first requires a widget path table, converts it with WidgetPathResolver, then
 * branches on the api name to tap, swipe, longPress, pinch or pan. Each branch reads its options
 * from a second table argument and raises a LuaError, mostly code 202, when a required key is nil.
 * Every call that gets past validation then waits for the resolver's timeout and records an
 * interaction time before returning.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class GestureLibrary extends JSLibrary {
	@Override
	public String getNameSpace() {
		// Scripts reach execute through this namespace string, so changing it changes how every
		// gesture call is addressed from script code.
		return "kony.automation";
	}

	/**
	 * Always returns null because retValue is never assigned; callers see only the simulator's
	 * side effects or a thrown LuaError.
	 */
	@Override
	public Object[] execute(String api, Object[] params) {
		KonyApplication.getInstance().log(1, "JSAutomationGestureLib",
				"ENTER gesture." + api);
		Object[] retValue = null;
		Object[] widgetPath = null;
		String api_name;
		// Every gesture needs a widget path table first; a missing, nil or non-table first argument
		// fails with error 202 before the api name is even examined.
		if (params.length == 0 || params[0] == LuaNil.nil || !(params[0] instanceof LuaTable)) {
			KonyApplication.getInstance().log(1, "AutomationThread", " EXIT gesture." + api + " Invalid number of arguments passed wrong widgetpath");
			throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
		} else {
			widgetPath = WidgetPathResolver.toStringArray(params[0]);
			// interned so the api name can be compared by identity with the literals below
			api_name = api.intern();
			// A tap needs exactly two arguments: the widget path and an options table holding
			// point, fingers and taps.
			if (api_name == "tap") {
				if ((params.length != 2) || ( params[1]== LuaNil.nil)||!(params[1] instanceof LuaTable) ) {
					KonyApplication.getInstance().log(1, "AutomationThread"," EXIT gesture." + api + " Invalid number of arguments passed" );
					throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
				}
				LuaTable gestureInfo = (LuaTable) params[1];
				Double point[] = new Double[2];
				if(gestureInfo.getTable("point")==LuaNil.nil){
					throw new LuaError(202, "jasmineException", "\"point\" argument is not passed");
				}
				Object gestureInfoObj = gestureInfo.getTable("point");
				LuaTable pointInfo = (LuaTable) gestureInfoObj;
				// The point table's list is read as x at index 0 and y at index 1, each cast to
				// Double, so coordinates must arrive as script numbers.
				point[0] = (Double) pointInfo.list.get(0);
				point[1] = (Double) pointInfo.list.get(1);
				
				if(gestureInfo.getTable("fingers")==LuaNil.nil){
					throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
				}
				// Script numbers arrive as Double and are truncated by intValue, so fingers of 2.7
				// becomes 2.
				int fingersNum = ((Double) gestureInfo.getTable("fingers")).intValue();
				
				if(gestureInfo.getTable("taps")== LuaNil.nil ){
					throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
				}
				int tapsNum = ((Double) gestureInfo.getTable("taps")).intValue();
				// Only single and double taps are accepted; any other count, for example 3, fails
				// with code 203 instead of 202.
				if((tapsNum!=1)&&(tapsNum!=2)){
					throw new LuaError(203, "jasmineException", "\"taps\" argument is not passed");
				}
			
				GestureSimulator.tap(widgetPath, point,fingersNum,tapsNum);
			}else if(api_name == "swipe") {
				if ((params.length != 2) || (params[1] == LuaNil.nil) || !(params[1] instanceof LuaTable)) {
					KonyApplication.getInstance().log(1, "AutomationThread",
							" EXIT gesture." + api + " Invalid number of arguments passed ");
					throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
				}
				LuaTable gestureInfo = (LuaTable) params[1];
				Double point[] = new Double[2];
				if (gestureInfo.getTable("point") == LuaNil.nil) {
					throw new LuaError(202, "jasmineException", "\"point\" argument is not passed");
				}
				Object gestureInfoObj = gestureInfo.getTable("point");
				LuaTable pointInfo = (LuaTable) gestureInfoObj;
				point[0] = (Double) pointInfo.list.get(0);
				point[1] = (Double) pointInfo.list.get(1);
				if (gestureInfo.getTable("fingers") == LuaNil.nil) {
					throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
				}
				int fingersNum = ((Double) gestureInfo.getTable("fingers")).intValue();
				if (gestureInfo.getTable("swipeDirection") == LuaNil.nil) {
					throw new LuaError(202, "jasmineException", "\"swipeDirection\" argument is not passed");
				}
				// The direction is truncated to an int and passed on unchanged. No range check is
				// made here, so its meaning is left to GestureSimulator.swipe.
				int swipeDirection = ((Double) gestureInfo.getTable("swipeDirection")).intValue();
				GestureSimulator.swipe(widgetPath, point, fingersNum, swipeDirection);
				}
			else if (api_name =="longPress"){
				if ((params.length != 2) || ( params[1]== LuaNil.nil)||!(params[1] instanceof LuaTable) ) {
					KonyApplication.getInstance().log(1, "AutomationThread"," EXIT gesture." + api + " Invalid number of arguments passed wrong widgetpath" );
					throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
				}
				LuaTable gestureInfo = (LuaTable) params[1];
				Double point[] = new Double[2];
				if(gestureInfo.getTable("point")==LuaNil.nil){
					throw new LuaError(202, "jasmineException", "\"point\" argument is not passed");
				}
				Object gestureInfoObj = gestureInfo.getTable("point");
				LuaTable pointInfo = (LuaTable) gestureInfoObj;
				point[0] = (Double) pointInfo.list.get(0);
				point[1] = (Double) pointInfo.list.get(1);
				if(gestureInfo.getTable("fingers")==LuaNil.nil){
					throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
				}
				int fingersNum = ((Double) gestureInfo.getTable("fingers")).intValue();
				GestureSimulator.longPress(widgetPath, point,fingersNum);
			}else if(api_name == "pinch"){
				if ((params.length != 2) || (params[1] == LuaNil.nil) || !(params[1] instanceof LuaTable)) {
					KonyApplication.getInstance().log(1, "AutomationThread",
							" EXIT gesture." + api + " Invalid number of arguments passed ");
					throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
				}
					LuaTable gestureInfo = (LuaTable) params[1];
					if (gestureInfo.getTable("fingers") == LuaNil.nil) {
						throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
					}
					int fingersNum = ((Double) gestureInfo.getTable("fingers")).intValue();
					Object gestureInfoObj;
					// Each of start, move and end stays null when its key is nil, so the simulator
					// must handle any subset of phases, including none.
					LuaTable end = null, move = null, start = null;
					if ((gestureInfoObj = gestureInfo.getTable("start")) != LuaNil.nil) {
						start = (LuaTable) gestureInfoObj;
					}
					if ((gestureInfoObj = gestureInfo.getTable("move")) != LuaNil.nil) {
						move = (LuaTable) gestureInfoObj;
					}
					if ((gestureInfoObj = gestureInfo.getTable("end")) != LuaNil.nil) {
						end = (LuaTable) gestureInfoObj;
					}
					GestureSimulator.pinch(widgetPath, start, move, end, fingersNum);
			}else if(api_name == "pan"){
				if ((params.length != 2) || (params[1] == LuaNil.nil) || !(params[1] instanceof LuaTable)) {
					KonyApplication.getInstance().log(1, "AutomationThread",
							" EXIT gesture." + api + " Invalid number of arguments passed ");
					throw new LuaError(202, "jasmineException", "Invalid number of arguments passed");
				}
					LuaTable gestureInfo = (LuaTable) params[1];
					if (gestureInfo.getTable("fingers") == LuaNil.nil) {

						throw new LuaError(202, "jasmineException", "\"fingers\" argument is not passed");
					}
					int fingersNum = ((Double) gestureInfo.getTable("fingers")).intValue();
					Object gestureInfoObj;
					LuaTable end = null, move = null, start = null;
					if ((gestureInfoObj = gestureInfo.getTable("start")) != LuaNil.nil) {
						start = (LuaTable) gestureInfoObj;
					}
					if ((gestureInfoObj = gestureInfo.getTable("move")) != LuaNil.nil) {
						move = (LuaTable) gestureInfoObj;
					}
					if ((gestureInfoObj = gestureInfo.getTable("end")) != LuaNil.nil) {
						end = (LuaTable) gestureInfoObj;
					}
					GestureSimulator.pan(widgetPath, start, move, end, fingersNum);
			}
		
		}
		// This runs after every branch, including an api name that matches none of them. An
		// unknown gesture therefore raises no error: it still waits for the timeout and returns
		// null.
		AutomationRegistry.sleep(WidgetPathResolver.getTimeout());
		// Recorded after the wait, so the last interaction time reflects when the gesture call
		// finished rather than when it began.
		KonyMain.updateLastInteractionTime();
		return retValue;
	}
}
