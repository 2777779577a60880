/*
 * Bridges the `kony.ui.Map` script namespace to map widgets. `execute` takes an API name and an
 * argument array in which `params[0]` is the target `LuaMap`, and passes both to
 * `invokeMapMethod`. That method checks argument count and types, then forwards to the matching
 * `LuaMap` method. Only `getBounds` and `setCalloutVisibility` run on the calling thread; every
 * other call is queued with `KonyMain.postToMainThread`. Any invalid argument list raises a
 * `LuaError` with code 11001.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaMap;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class MapLib extends JSLibrary{

	@Override
	public String getNameSpace() {
		// Scripts reach this library's calls under this namespace, so changing it changes every
		// script-side call path.
		return "kony.ui.Map";
	}
	
	public MapLib(){}
    
	@Override
	public final Object[] execute(String api_name, final Object[] params) {
		// Interning is what makes the `==` comparisons here and in `invokeMapMethod` match the
		// string literals, because the JVM interns literals; without it, an equal but separately
		// built name would match no branch.
		final String api = api_name.intern();
		Object[] ret = null;
		// Only these two calls hand back a result, so they run at once on the calling thread;
		// every other call goes through KonyMain.postToMainThread and the caller gets null.
		if(api == "getBounds" || api == "setCalloutVisibility")
			ret = invokeMapMethod(api, params);
		else
			KonyMain.postToMainThread(new Runnable() {
            	@Override
                public void run () {
            		invokeMapMethod(api, params);
            	}
            });
		// For queued calls this stays null, because the result of the posted `invokeMapMethod` is
		// thrown away; errors it throws surface on the main thread, not to the caller.
		return ret;
	}

	/**
	 * Dispatches on the interned API name; params[0] is always cast to LuaMap without a type check, so
	 * any other object there fails with a ClassCastException.
	 */
	private Object[] invokeMapMethod(String api, Object[] params) {
		Object[] ret = null;
		 // Branches are tested in order against literals, so an unknown name falls through every
		 // branch and returns null without error.
		 if(api == "navigateTo") {
			KonyApplication.getInstance().log(0, "JSMapLib", "Executing mapview.navigateTo() method");
            // Exactly three arguments are needed: the map, a location index and a callout flag.
            if(params == null || params.length != 3) throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateTo() method", 11001);
            // The converted value is cast to `Double` and truncated by `intValue`, so an index of
            // 2.7 becomes 2.
            int locationIndex = ((Double)CommonUtil.getConvertedParamValue(params[1], 1)).intValue();
            boolean showCallout = ((Boolean)CommonUtil.getConvertedParamValue(params[2], 0)).booleanValue();
           	((LuaMap)params[0]).navigateTo(locationIndex, showCallout);
		
		} else if(api == "navigateToLocation") {
			KonyApplication.getInstance().log(0, "JSMapLib", "Executing mapview.navigateToLocation() method");
            // Exactly four arguments are needed; `params[1]` is cast to `LuaTable` without a
            // check, so a non-table location fails with a `ClassCastException` rather than a
            // `LuaError`.
            if(params == null || params.length != 4) throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateToLocation() method", 11001);
            boolean showCallout = ((Boolean)CommonUtil.getConvertedParamValue(params[2], 0)).booleanValue();
            boolean dropPin = ((Boolean)CommonUtil.getConvertedParamValue(params[3], 0)).booleanValue();
            ((LuaMap)params[0]).navigateToLocation((LuaTable)params[1], showCallout, dropPin);
			
		} else if(api == "addPolyline") {
			KonyApplication.getInstance().log(0, "JSMapLib", "Executing addPolyline() method");
            if(params == null || params.length != 2) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolyline() method", 11001);
            ((LuaMap)params[0]).addPolyline((LuaTable)params[1], true);
		
		} else if(api == "removePolyline") {
			KonyApplication.getInstance().log(0, "JSMapLib", "Executing removePolyline() method");
            if(params == null || params.length != 2) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolyline() method", 11001);
            ((LuaMap)params[0]).removePolyline((String)params[1]);
		
		} else if(api == "dismissCallout") {
			KonyApplication.getInstance().log(0, "JSMapLib", "Executing dismissCallout() method");
            // At least one argument is needed; only when there are exactly two is `params[1]`
            // passed, so one argument or three or more pass null to `dismissCallout`.
            if(params == null || params.length < 1) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget dismissViewForLocation() method", 11001);
            ((LuaMap)params[0]).dismissCallout(params.length == 2 ? (LuaTable)params[1] : null);
		
		} else if(api == "getBounds") {
			KonyApplication.getInstance().log(0, "JSMapLib", "Executing getBounds() method");
		    if(params == null || params.length < 1) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget getBounds() method", 11001);
		    // The bounds come back wrapped in a one-element array; because this branch runs on the
		    // calling thread in `execute`, the caller receives it directly.
		    ret = new Object[1];
		    ret[0] = ((LuaMap) params[0]).getBounds();

		} else if(api == "clear") {
			KonyApplication.getInstance().log(0, "JSMapLib", "Executing clear() method");
            // `clear` accepts only the map itself; any extra argument is rejected.
            if(params == null || params.length != 1) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget clear() method", 11001);
            ((LuaMap)params[0]).clear();
            
        //All PolygonMethods
        } else if(api == "addPolygon") {
            KonyApplication.getInstance().log(0, "JSMapLib", "Executing addPolygon() method");
            // Arguments past the second are ignored; only the table's type is checked here, and
            // `LuaMap` handles its contents.
            if(params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolygon() method" , 11001);
            ((LuaMap)params[0]).addPolygon((LuaTable)params[1], true);
        
        } else if(api == "removePolygon") {
            KonyApplication.getInstance().log(0, "JSMapLib", "Executing removePolygon() method");
            // The id is passed as its `toString()` form, so a numeric id held as the `Double` 5.0
            // arrives as "5.0"; null and `LuaNil.nil` are rejected first so `toString()` cannot be
            // called on them.
            if(params == null || params.length <= 1 || params[1] == null || params[1] == LuaNil.nil) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolygon() method", 11001);
            ((LuaMap)params[0]).removePolygon(params[1].toString());
            
        // All Circle methods
        } else if(api == "addCircle") {
            KonyApplication.getInstance().log(0, "JSMapLib", "Executing addCircle() method");
            if(params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addCircle() method", 11001);
            ((LuaMap)params[0]).addCircle((LuaTable)params[1], true);
            
        } else if(api == "removeCircle") {
            KonyApplication.getInstance().log(0, "JSMapLib", "Executing removeCircle() method");
            // Same rule as `removePolygon`: a non-nil id of any type is accepted and passed as its
            // string form.
            if(params == null || params.length <= 1 || params[1] == null || params[1] == LuaNil.nil) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removeCircle() method" , 11001);
            ((LuaMap)params[0]).removeCircle(params[1].toString());
          	
        //All Map pin methods
        } else if(api == "addPin") {
            KonyApplication.getInstance().log(0, "JSMapLib", "Executing addPin() method");
            // The pin and multi-pin calls below all share this check: at least two arguments, with
            // the second a `LuaTable`; the single and plural forms differ only in the `LuaMap`
            // method called.
            if(params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPin() method", 11001);
            ((LuaMap)params[0]).addPin((LuaTable)params[1]);
            
        } else if(api == "addPins") {
            KonyApplication.getInstance().log(0, "JSMapLib", "Executing addPins() method");
            if(params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPins() method", 11001);
            ((LuaMap)params[0]).addPins((LuaTable)params[1]);
        
        } else if(api == "removePin") {
            KonyApplication.getInstance().log(0, "JSMapLib", "Executing removePin() method");
            if(params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePin() method", 11001);
            ((LuaMap)params[0]).removePin((LuaTable)params[1]);
  
        } else if(api == "removePins") {
            KonyApplication.getInstance().log(0, "JSMapLib", "Executing removePins() method");
            if(params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePins() method", 11001);
            ((LuaMap)params[0]).removePins((LuaTable)params[1]);
        
        } else if(api == "updatePin") {
            KonyApplication.getInstance().log(0, "JSMapLib", "Executing updatePin() method");
            if(params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePin() method", 11001);
            ((LuaMap)params[0]).updatePin((LuaTable)params[1]);
          
        } else if(api == "updatePins") {
            KonyApplication.getInstance().log(0, "JSMapLib", "Executing updatePins() method");
            if(params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePins() method", 11001);
            ((LuaMap)params[0]).updatePins((LuaTable)params[1]);
            
        } else if(api == "setCalloutVisibility") {
            KonyApplication.getInstance().log(0, "JSMapLib", "Executing setCalloutVisibility() method");
            // Needs at least three arguments: the map, a `Boolean` and a `LuaTable`. Although
            // `execute` runs this branch on the calling thread, it leaves `ret` null, so the
            // caller gets null.
            if(params == null || params.length <= 2 || !(params[1] instanceof Boolean) || !(params[2] instanceof LuaTable)) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget setCalloutVisibility() method", 11001);
            ((LuaMap)params[0]).setCalloutVisibility(((Boolean)params[1]).booleanValue(), (LuaTable)params[2]);
        } else if(api == "loadRawResourceStyle") {
     	   KonyApplication.getInstance().log(1, "JSMapLib"," ENTER kony.map.ui.loadRawResourceStyle");
     	
     	   // The style argument may be a `String`, null or `LuaNil.nil`; it is handed to
     	   // `loadMapStyle` unconverted, so a nil style reaches the map as it is.
     	   if(params == null || params.length <= 1 || !(params[1] instanceof String || params[1] == null || params[1] == LuaNil.nil)) {
     		  KonyApplication.getInstance().log(1, "JSMapLib"," EXIT  kony.map.ui.loadRawResourceStyle via invalid args error code : 11001");
     		  throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget loadRawResourceStyle() method", 11001);
     	}
     	
     	// The callback is optional: a missing third argument or `LuaNil.nil` leads to
     	// `loadMapStyle` with a null callback, while anything present that is not a `Function` is
     	// rejected.
     	if(params.length > 2 && params[2] != LuaNil.nil) {
     		if(params[2] instanceof Function) {
     		((LuaMap)params[0]).loadMapStyle(params[1], params[2]);
     		}
     		else {
     			KonyApplication.getInstance().log(1, "JSMapLib"," EXIT  kony.map.ui.loadRawResourceStyle via expected type-function");
     			throw new LuaError("Invalid callback  passed to loadRawResourceStyle,Expected:Type-Function", 11001);
     	
     		}
     	}
     	else{
     		((LuaMap)params[0]).loadMapStyle(params[1],null);
     	}

     	// Unlike the other branches, `setBounds` and `fitToBounds` write no log entry; both need a
     	// `LuaTable` as the second argument.
     	KonyApplication.getInstance().log(1, "JSMapLib"," EXIT kony.map.ui.loadRawResourceStyle");}else if(api == "setBounds") {
               if(params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget setBounds() method", 11001);
     	((LuaMap)params[0]).setBounds((LuaTable)params[1]);
     }else if(api == "fitToBounds") {
                    if(params == null || params.length <= 1 || !(params[1] instanceof LuaTable)) throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget fitToBounds() method", 11001);
                    ((LuaMap)params[0]).fitToBounds((LuaTable)params[1]);
   
     	
        }
		
		// Non-null only after `getBounds`.
		return ret;
	}
}
