/*
 * Bridges script-side API calls to native Android UI work, dispatching by API name. The factory
 * itself serves the "window" namespace: handleWindowCall drives the loading screen, browser
 * launching and alerts, and returns either a status array, a one-element result array or null.
 * Static create methods build further Library objects. The widget, app menu and picker libraries
 * built here run a few calls on the caller's thread and post the rest through
 * KonyMain.postToMainThread, returning null at once. Names are compared with ==, so each dispatch
 * relies on the name having been interned before the comparison; some results go back to scripts
 * as Messages sent to KonyMain.getLuaHandler().
 */
package app.bridge;

import com.solvavo.api.util.Themes;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaAlert;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaPickerView;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public class LibraryFactory extends JSLibrary {
	
	public LibraryFactory() {
		KonyMain.getActContext();
	}
	
	public LibraryFactory(Context appContext) {
	}
	
	@Override
	public Object[] execute(String api_name, Object[] params) {
		return handleWindowCall(api_name, params);
	}
	
    /**
     * Each branch matches one interned name; names that match no branch fall through to the final
     * null check and return null. openURL and openMediaURL return their own status arrays. The
     * other branches only set result, and only Alert does that, so it is the only branch that can
     * return a one-element array.
     */
    private Object[] handleWindowCall(String api_name, Object[] params) {
       	Object result = null;
       	// Interning makes the == comparisons below match the interned string literals; without it
       	// a name built at runtime would match no branch.
       	String interned = api_name.intern();
       	if (interned == "showLoadingScreen") {
       		LoadingScreen blockUI = LoadingScreen.getInstance();
       		blockUI.configure(params);
       		blockUI.show();
            // Sent at the front of the handler's queue, so this what-6 message is handled before
            // any messages already waiting there.
            Message msg = Message.obtain();
            msg.what = 6;
            KonyMain.getLuaHandler().sendMessageAtFrontOfQueue(msg);
            KonyApplication.getInstance().log(1, "WindowsLib","EXIT showloadingscreen");
       	} else if (interned == "dismissLoadingScreen") {
       		LoadingScreen blockUI = LoadingScreen.getInstance();
       		blockUI.dismiss();
       		KonyApplication.getInstance().log(1, "WindowsLib","EXIT dismissloadingscreen");
       	} else if(interned == "openURL") {
       		KonyApplication.getInstance().log(0, "WindowsLib", "opening the url : " +params[0]);
       		String link = null;
       		// A script nil leaves link null, and null is still passed to invokeBrowser.
       		if(params[0] != LuaNil.nil){
       			link = params[0].toString();
       		}
    		// Status is -1 unless KonyMain.invokeBrowser accepts the link, then 0.
    		Object[] status = new Object[1];
			status[0] = new Double(-1);
       		if(KonyMain.invokeBrowser(link)){
       			status[0] = new Double(0);
       		}
       		KonyApplication.getInstance().log(1, "WindowsLib","EXIT openurl");
       		return status;
		} else if(interned == "openMediaURL"){
			KonyApplication.getInstance().log(0, "WindowsLib", "Openign the url : " + params[0]);
			String link = null;
			if(params[0] != LuaNil.nil){
				link = params[0].toString();
			}
    		Object[] status = new Object[1];
			status[0] = new Double(-1);
    		if(KonyMain.invokeBrowser(link)){
    			status[0] = new Double(0);
    		}
    		KonyApplication.getInstance().log(1, "WindowsLib", "EXIT openmediaurl");
    		return status;
    	} else if (interned == "openURLAsync") {
    		// params must be non-null and params[0] must be a table; a table without a "url" entry
    		// fails with the missing-params error, so link is non-null from here on.
    		if (params == null) throw new LuaError(101, "Error", "Invalid number of arguments for kony.application.openURLAsync()");
	     	if (!(params[0] instanceof LuaTable)) throw new LuaError(100, "Error", "Invalid type of arguments for kony.application.openURLAsync()");
	     	Hashtable base = ((LuaTable)params[0]).map;
	     	String link = null;
	     	if(base.get("url") != null){
	     		link = base.get("url").toString();
	     	}
	     	if(link == null){
				throw new LuaError(102, "Error", "Mandatory params are missing for kony.application.openURLAsync()");
			}
	     	// The status here is inverted from openURL: 0 when KonyMain.invokeBrowser rejects the link, -1
	     	// when it accepts it.
	     	int status = 0;
	     	if(link != null){
	     		if(KonyMain.invokeBrowser(link)){
	     			status = -1;
	     		}
	     	}
	     	// A callback is optional; without one the status is computed but never reported back
	     	// to the script.
	     	if(base.get("callback") != null){
	     		// The cast assumes the "callback" entry is a Function; any other type raises
	     		// ClassCastException here.
	     		Function Callback = (Function) base.get("callback");
	     		Message readMsg = Message.obtain();
	     		Bundle data = new Bundle();
	     		// The int status is autoboxed and stored under "key0"; the handler receives it
	     		// together with the callback in obj and message code 1.
	     		data.putSerializable("key" + 0, status);
	     		readMsg.setData(data);
	     		readMsg.what = 1;
	             readMsg.obj = Callback;
	     		// sendMessage appends to the queue, so the callback runs later on the handler's
	     		// thread and never before this method returns.
	     		KonyMain.getLuaHandler().sendMessage(readMsg);
	     	}
    		KonyApplication.getInstance().log(1, "WindowsLib", "EXIT openURLAsync");
       	} else if (interned == "Alert") {
       		KonyApplication.getInstance().log(1, "WindowsLib", "ENTER kony.ui.alert");
       		KonyApplication.getInstance().log(0, "WindowsLib", "Calling Create createAlert - " + params[0]);
       		// createAlert receives the whole parameter array; if it returns non-null, it comes
       		// back to the caller wrapped as { alert }.
       		result = LuaAlert.createAlert(params);
       		KonyApplication.getInstance().log(1, "WindowsLib", "EXIT kony.ui.alert");
       	} else if(interned == "dismissAlert"){
       		LuaAlert.dismissAlert(params);
       	}
       	if(result == null){
       		return null;
       	}
   		Object[] retval = new Object[] { result };
   		return retval;
    }

	@Override
	public String getNameSpace() {
		return "window";
	}
    
    /**
     * Returns a new anonymous Library for the "widget" namespace on every call.
     */
    public static Library createWidgetLibrary() {
		return new Library() {
			@Override
			public Object[] execute(final String api_name, final Object[] params) {
		       	String interned = api_name.intern();
		       	// These names produce values the script needs at once, so they run on the caller's
		       	// thread and their result array is returned directly.
		       	if(interned == "removeFromParent" || interned == "setGestureRecognizer"  || interned == "setGestureRecognizerForAllForms" 
		       			|| interned == "getPreferredSize" || interned == "getBadge" || interned == "convertPointToWidget" 
		       			|| interned == "convertPointFromWidget" || interned == "clone" || interned == "addGestureRecognizer"){
		       		return handleWidgetCall(interned, params);
		       	}
		       	else{
		       		// visibility is set at once so that it is reflected before the UI thread runs the call
					if (interned == "setVisibility") {
						// Needs at least a widget and a Boolean; params[1] is cast to Boolean, so
						// any other type raises ClassCastException on the caller's thread.
						if(params.length > 1 && params[0] != null){
			                ((LuaWidget)params[0]).setProperty(
	                                LuaWidget.ATTR_WIDGET_ISVISIBLE,
	                                ((Boolean) params[1]).booleanValue());
						}
					}
		       		// Everything else is queued via KonyMain.postToMainThread and returns null at once, so errors
		       		// thrown inside handleWidgetCall surface on that thread, not to the caller.
		       		KonyMain.postToMainThread(new Runnable() {
						@Override
						public void run() {
							handleWidgetCall(interned, params);	
						}
					});
		       	}
		       	return null;
			}
			
			@Override
			public Object[] execute(int api, Object[] params) {
				return new Object[]{};
			}
			
			// Called with an interned name from execute, either directly or from a posted
			// Runnable. Calls that return a value produce a new array; the rest fall through to
			// null. When posted, any returned value is discarded.
			private Object[] handleWidgetCall(String api_name, Object[] params) {
		       	Object result = null;
		       	if (api_name == "setVisibility") {
		       		KonyApplication.getInstance().log(0, "WindowsLib", "Calling Widget .setvisibility");
		            if (params[0] == null || params.length == 0) {
		            	throw new LuaError("Invalid parameters specified for widget setVisbility",900);
		            }
		            // A third argument selects the three-argument setVisibility overload; with
		            // exactly two, the Boolean alone is passed.
		            if(params.length > 2){
		            	((LuaWidget)params[0]).setVisibility(((Boolean) params[1]).booleanValue(),params[2]);
		            }
		            else{
		            	((LuaWidget)params[0]).setVisibility(((Boolean) params[1]).booleanValue());
		            }
		       	}else if (api_name == "setFocus") {
		       		KonyApplication.getInstance().log(0, "WindowsLib", "Calling Widget .setfocus");
		       		if (params[0] == null || params.length == 0) {
		        		throw new LuaError("Invalid parameters specified for widget setFocus",900);
		        	}
		        	((LuaWidget)params[0]).setFocus();
		       	}else if (api_name == "setEnabled") {
		       		KonyApplication.getInstance().log(0, "WindowsLib", "Calling Widget .setEnable");
		       		if (params[0] == null || params.length == 0) {
		        		throw new LuaError("Invalid parameters specified for widget setEnabled",900);
		        	}
		       		// With exactly two arguments the widget itself is enabled or disabled. With
		       		// three or more the widget is left alone and the shared LoadingScreen acts
		       		// instead. For example, false with a config table shows the screen, using its
		       		// "contenttobedisplayed" entry as text when present; true dismisses it.
		       		if(params.length == 2){
		       			((LuaWidget)params[0]).setEnabled((Boolean) params[1]);
		        	}
		        	else{
		        		boolean enabled = (Boolean) params[1];
		        		if(!enabled){
		        			LoadingScreen blockUI =  LoadingScreen.getInstance();
		        			// params[2] must be a LuaTable here, otherwise the cast fails; a nil
		        			// entry keeps the screen's current text.
		        			Object content = ((LuaTable)params[2]).getTable("contenttobedisplayed");
		        	       	if(content != LuaNil.nil){
		        	       		String text =  content.toString();
		        	       		blockUI.setText(text);
		        	       	}
		        	       	blockUI.show();
		        		}
		        		else{
		        			LoadingScreen blockUI =  LoadingScreen.getInstance();
		        			blockUI.dismiss();
		        		}
		        	}
		       	}else if(api_name == "setGestureRecognizer" || api_name == "addGestureRecognizer"){
		       		// Requires the widget plus gesture type, gesture config and callback, four
		       		// arguments in all.
		       		if (params[0] == null || params.length < 4) {
		        		throw new LuaError("Invalid parameters specified for widget setGestureRecognizer() API",900);
		        	}
		        	// The gesture type may arrive as any object whose string form parses as a
		        	// double; it is truncated toward zero, so "2.0" or 2.9 both become 2.
		        	int gesture = (int)((double) Double.parseDouble(params[1].toString()));
					// Only LuaContainer and ARSceneWidget support gestures; any other widget type
					// skips both branches and the call returns null.
					if(params[0] instanceof LuaContainer){
						result = ((LuaContainer)params[0]).addGestureRecognizer( gesture,  params[2],  params[3]);
		        		return new Object[]{result};
					}
					else if(params[0] instanceof ARSceneWidget){
						result = ((ARSceneWidget)params[0]).addGesture( gesture,  params[2],  params[3]);
		        		return new Object[]{result};
		        	}
	        	}else if (api_name == "removeGestureRecognizer") {
	        	       		// Needs the widget and the gesture reference returned by the add call;
	        	       		// unsupported widget types are silently ignored.
	        	       		if (params[0] == null || params.length < 2) {
					        		throw new LuaError("Invalid parameters specified for widget removeGestureRecognizer API",900);
	        	    	}
					if(params[0] instanceof LuaContainer){
						((LuaContainer)params[0]).removeGestureRecognizer(params[1]);
					}
					else if(params[0] instanceof ARSceneWidget){
						((ARSceneWidget)params[0]).removeGesture(params[1]);
		        	}
	        	} else if (api_name == "setGestureRecognizerForAllForms") {
	        		 if (params == null || params.length < 3) {
	                 	throw new LuaError("Invalid parameters specified for widget setGesturerecognizerForAllForms() API",900);
	                 }
	        		 // Unlike the per-widget form, the gesture type here is params[0] and there is
	        		 // no widget argument; the result for all forms is returned as a one-element
	        		 // array.
	        		 int gesture = (int)((double) Double.parseDouble(params[0].toString()));
	        	     Object result_fromall = LuaForm.setGestureRecognizerForAllForms(gesture,params[1], params[2]);
	        	     Object[] formsgesture = new Object[]{result_fromall};
	        	     KonyApplication.getInstance().log(1, "WindowsLib", "EXIT setgesturerecognizerforallforms");
	        		 return formsgesture;
	        		
	        	}  else if (api_name == "removeGestureRecognizerForAllForms") {
	        		if (params == null || params.length < 1) {
	                	throw new LuaError("Invalid parameters specified for widget removeGestureRecognizerForAllForms() API",900);
	        		}
	        		LuaForm.removeGestureRecognizerForAllForms(params[0]);
					KonyApplication.getInstance().log(1, "WindowsLib", "EXIT removegesturerecognizerforallforms");
	        	} else if (api_name == "setBadge") {
	        		if (params[0] != null) {
	        			 // Accepts only two or three arguments whose second is a String badge
	        			 // text; anything else raises error 11001.
	        			 if (!(((params.length == 2) && ( params[1] instanceof String )) || ((params.length == 3) && ( params[1] instanceof String ))))
	        				throw new LuaError("Invalid type of arguments for widget setBadge() API", 11001);
	        			 String param_ibmSource = null;
	        			 // An optional third argument is used only when it is a String; any other
	        			 // value leaves it null.
	        			 if (params.length == 3 && params[2] instanceof String) {
	        				 param_ibmSource = (String)params[2];
	        			 } 
	        			 // A non-widget first argument passes validation but is ignored.
	        			 if (params[0] instanceof LuaWidget) {
	       	              ((LuaWidget)params[0]).setBadge((String)params[1], param_ibmSource);
	        			 }	 
	       	         }
	        	}else if (api_name == "getBadge") {
	        		if (params[0] instanceof LuaWidget) {
	        			 String badgeText =  ((LuaWidget)params[0]).getBadge();
	        			 // A null badge maps to script nil so the script sees nil rather than a
	        			 // Java null; otherwise a String copy is returned.
	        			 return new Object[] {  badgeText == null?LuaNil.nil:new String(badgeText) };
	        		}
	        	}else if (api_name == "applyAnimation") { //Animation API's
	        		KonyApplication.getInstance().log(0, "WindowsLib", "Calling Widget .applyAnimation");
	        		// Requires exactly four arguments: widget, animation table, then two more
	        		// values passed through unchanged.
	        		if (params[0] == null || params.length != 4 || !(params[1] instanceof LuaTable)) {
			            	throw new LuaError("Invalid parameters specified for widget applyAnimation()",900);
					}
					((LuaWidget)params[0]).applyAnimation((LuaTable)params[1],params[2],params[3]);
	        	} else if (api_name == "removeFromParent") {
			       		KonyApplication.getInstance().log(0, "WindowsLib", "Calling Widget .removeFromParent");
			          if (params[0] == null) {
			        		throw new LuaError("Invalid parameters specified for widget removeFromParent()",900);
			        	}
				        // Returns the Boolean outcome of the removal, wrapped as a one-element
				        // array.
				        boolean removedFromParent = ((LuaWidget)params[0]).removeFromParent();
			        	return new Object[]{removedFromParent};
			        }else if (api_name == "animate") {
		        		KonyApplication.getInstance().log(0, "WindowsLib", "Calling Widget .animate");
		        		// A single argument is rejected; with two, config and callback stay nil;
		        		// with three, only config is set; with four or more, both are taken from
		        		// params[2] and params[3].
		        		if (params[0] == null || params.length == 1){
		        			throw new LuaError("Invalid parameters specified for widget animate()",900);
		        		}
						Object config = LuaNil.nil;
					    Object callback = LuaNil.nil;
						if(params.length >= 3){
							config = params[2];
						}
					    if(params.length >= 4){
					    	callback = params[3];
						}
					    ((LuaWidget)params[0]).setAnimation(params[1],config,callback);
			        } else if (api_name == "getPreferredSize") {
			        	// Needs the widget and a size argument; the computed size comes back
			        	// wrapped in a one-element array.
			        	if (params[0] == null || params[1] == null) {
			        		throw new LuaError("Invalid parameters specified",900);
			        	}
			        	result = ((LuaWidget)params[0]).getPreferredSize(params[1]);
	        	        return new Object[] {result};
	        	     } else if (api_name == "convertPointToWidget") {
     		 		   KonyApplication.getInstance().log(0, "WindowsLib", "ENTER convertPointToWidget() method");
     		 		   // Requires exactly three arguments: the widget, then two values passed
     		 		   // as-is to the conversion; convertPointFromWidget below checks the same
     		 		   // way.
     		 		   if (params == null || params.length != 3) {
     		 			    throw new LuaError("Invalid number of arguments to convertPointToWidget() method", 11001);
     		 		   }
	    				Object result2 =  ((LuaWidget)params[0]).convertPointToWidget(params[1], params[2]);
    		 		   return new Object[] { result2 };
     		 		   
	        	   } else if (api_name == "convertPointFromWidget") {
    		 		   KonyApplication.getInstance().log(0, "WindowsLib", "ENTER convertPointFromWidget() method");
    		 		   if (params == null || params.length != 3) {
    		 			    throw new LuaError("Invalid number of arguments to convertPointFromWidget() method", 11001);
    		 		   }
	    				Object result2 =  ((LuaWidget)params[0]).convertPointFromWidget(params[1], params[2]);
   		 		   return new Object[] { result2 };
   		 		   
	        	   }else if (api_name == "clone") {
				       KonyApplication.getInstance().log(0, "WindowsLib", "ENTER clone() method");
		    		   Object id = null;
	        		   // The new widget's id is read only when exactly two arguments are given;
	        		   // otherwise null is passed to clone.
	        		   if (params != null && params.length == 2) {
	        			   id = CommonUtil.getConvertedParamValue(params[1], 2);
	        		   }
		    		   // The converted id is cast to String, so a conversion that yields another
		    		   // type raises ClassCastException.
		    		   return new Object[] { ((LuaWidget)params[0]).clone((String)id) };
	        	   }
		       	return null;
        	}
			
			@Override
			public String getNameSpace(){
				return "widget";
			}
			
			@Override
			public String[] getMethods() {
				// Returns a fixed list of names for the namespace; dispatch itself does not
				// consult this list.
				return new String[]{
					"setvisibility", "setfontcolor", 
					"setfocus", "setenabled", "setgesturerecognizer", "removegesturerecognizer", "setgesturerecognizerforallforms", 
				    "removegesturerecognizerforallforms", "setbadge", "getbadge", "applyAnimation",
				    "removeFromParent", "animate", "getPreferredSize", "convertPointToWidget", "convertPointFromWidget", "clone"
				};
			}
		};
	}
    
	/**
	 * Each of these create methods builds a new instance on every call.
	 */
	public static Library createLibraryF() {
		return new LibraryF();
	}
	
	public static Library createLibraryE() {
		return new LibraryE();
	}
	
	public static Library createLibraryK() {
		return new LibraryK();
	}
	
	public static Library createLibraryI() {
		return new LibraryI();
	}
	
	public static Library createLibraryD() {
		return new LibraryD();
	}
	
	public static Library createAppMenuLibrary() {
		// Returns a new anonymous Library whose calls all go to the AppMenuManager singleton.
		return new Library() {
			@Override
			public Object[] execute(final String api_name, final Object[] params) {
		       	String interned = api_name.intern();
		       	// Only setting and reading the current menu run on the caller's thread, so
		       	// getCurrentAppMenu can hand its id back directly.
		       	if (interned == "setCurrentAppMenu" || interned == "getCurrentAppMenu") {
		       		return handleAppMenuCall(interned, params);
		       	} 
		       	// Every other name is posted to the main thread and returns null at once; errors
		       	// from handleAppMenuCall surface on that thread.
		       	KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						handleAppMenuCall(interned, params);	
					}
				});
		       	return null;
			}
			
			@Override
			public Object[] execute(int api, Object[] params) {
				return new Object[]{};
			}
			
			// Dispatches by interned name; every branch that does not return the current menu id
			// ends at the final null return.
			private Object[] handleAppMenuCall(String api_name, Object[] params) {
		       	 if (api_name == "setAppMenu") {
		       		 // Needs the items table and two skin arguments; a nil skin leaves that
		       		 // manager skin unchanged.
		       		 if (params == null || params.length < 3) {
		        		 throw new LuaError("Invalid number of arguments to kony.application.setAppMenu", 11001);
		       	     }
		       		 AppMenuManager cntxAppMenuMgr = AppMenuManager.getInstance();
		       		 KonySkin commonskin = null, selectedskin = null;
		       		 cntxAppMenuMgr.setMenuItems((LuaTable)params[0]);
		       		 if(params[1] != LuaNil.nil){
		       			 commonskin = Themes.getKonySkin(params[1]);
		       			 cntxAppMenuMgr.setSkin(commonskin);
		       		 }
		       		 if(params[2] != LuaNil.nil){
		       			 selectedskin = Themes.getKonySkin(params[2]);
		       			 cntxAppMenuMgr.setFocusSkin(selectedskin);
		       		 }
		       		 KonyApplication.getInstance().log(1, "WindowsLib", "EXIT setappmenu");
		       	 } else if (api_name == "setAppMenuFocusIndex") {
		       		 if (params == null || params.length < 1) {
		        		 throw new LuaError("Invalid number of arguments to kony.application.setAppMenuFocusIndex", 11001);
		       	     }
		       		 // Scripts pass a one-based index; the manager takes it zero-based, so 1
		       		 // becomes 0. The Double is truncated first, so 2.7 becomes index 1.
		       		 AppMenuManager.getInstance().setFocusIndex(((Double) params[0]).intValue() - 1);
		       		KonyApplication.getInstance().log(1, "WindowsLib", "ENTER setappmenufocusindex");
		       	 } else if (api_name == "hideAppMenuItems") {
		       		 if (params == null || params.length < 1) {
		        		 throw new LuaError("Invalid number of arguments to kony.application.hideAppMenuItems", 11001);
		       	     }
		       		 AppMenuManager.getInstance().hideItems((LuaTable)params[0]);
		       		 KonyApplication.getInstance().log(1, "WindowsLib", "EXIT hideappmenuitems");
		       	 } else if (api_name == "showAppMenuItems") {
		       		 if (params == null || params.length < 1) {
		        		 throw new LuaError("Invalid number of arguments to kony.application.showAppMenuItems", 11001);
		       	     }
		       		 AppMenuManager.getInstance().showItems((LuaTable)params[0]);
		       		 KonyApplication.getInstance().log(1, "WindowsLib", "EXIT showappmenuitems");
		       	 } else if (api_name == "addAppMenuItem") {
		       		 if (params == null || params.length < 2) {
		        		 throw new LuaError("Invalid number of arguments to kony.application.addAppMenuItem", 11001);
		       	     }
		       		 // The whole argument array, at least two entries, is passed through for the
		       		 // manager to read.
		       		 AppMenuManager.getInstance().addItem(params);
		       	 } else if (api_name == "removeAppMenuItem") {
		       		 if (params == null || params.length < 1) {
		        		 throw new LuaError("Invalid number of arguments to kony.application.removeAppMenuItem", 11001);
		       	     }
		       		 AppMenuManager.getInstance().removeItem((String)params[0]);
		       	 } else if (api_name == "createAppMenu") {
		       		 // Needs a non-nil menu id and an items argument; a nil items argument becomes
		       		 // an empty table.
		       		 if (params == null || params.length < 2) {
		        		 throw new LuaError("Invalid number of arguments to kony.application.createAppMenu", 11001);
		       	     }
		       	   if(params[0] == LuaNil.nil){
		       		 throw new LuaError("Invalid arguments to kony.application.createAppMenu", 11001);
		       	     }
		       		 LuaTable  appmenutable = new LuaTable();
		       		 if(params[1] != LuaNil.nil){
		       			 appmenutable = ((LuaTable)params[1]);
		       		 }
		       		 KonySkin commonskin = null, selectedskin = null;
		       		 // Skins are optional; each is read only if that position exists and is not
		       		 // nil, else it stays null.
		       		 if(	params.length > 2 && params[2] != LuaNil.nil ){
		       			 commonskin = Themes.getKonySkin(params[2]);
		       		 }
		       		 if(	params.length > 3 && params[3] != LuaNil.nil ){
		       			 selectedskin = Themes.getKonySkin(params[3]);
		       		 }
		       		 LuaTable appmenuparams = new LuaTable();
		       		 String iconvalue;
		       		 // When a fifth argument is a table, a default icon is added only if it has no
		       		 // "appMenuIcon" entry. appmenuparams is then the caller's own table, so the
		       		 // caller's table gains that entry.
		       		 if(params.length > 4 && params[4] instanceof LuaTable){
		       			 appmenuparams = ((LuaTable)params[4]);
		       			 Hashtable map = ((LuaTable)params[4]).map;
		       			 if(map.get("appMenuIcon") == null){
		       				 iconvalue = ActionBarConfig.getDefaultAppMenuIcon();
		       				 appmenuparams.setTable("appMenuIcon", iconvalue);
		       			 }
		       		 }else{
		       			 // Without a params table, a new table holding only the default icon is
		       			 // used.
		       			 iconvalue = ActionBarConfig.getDefaultAppMenuIcon();
		       			 appmenuparams.setTable("appMenuIcon", iconvalue);
		       		 }
		       		 AppMenuManager.getInstance().createMenu((String)params[0], appmenutable,commonskin,selectedskin,appmenuparams);
		       		KonyApplication.getInstance().log(1, "WindowsLib", "EXIT createappmenu");
		       	 } else if (api_name == "setCurrentAppMenu") {
		       		 if (params == null || params.length < 1) {
		        		 throw new LuaError("Invalid number of arguments to kony.application.setCurrentAppMenu", 11001);
		       	     }
		       		 AppMenuManager.getInstance().setCurrentMenu((String)params[0]);
		       		 KonyApplication.getInstance().log(1, "WindowsLib", "EXIT setcurrentappmenu");
		       		 
		       	 } else if (api_name == "getCurrentAppMenu") {
		       		 // Runs on the caller's thread via execute, so the id is returned to the
		       		 // script directly.
		       		 String id = AppMenuManager.getInstance().getCurrentMenu();
		       		KonyApplication.getInstance().log(1, "WindowsLib", "EXIT getcurrentappmenu");
		       		return new Object[] {id};
		       	 }else if (api_name == "setAppMenuFocusByID") {
		       		 if (params == null || params.length < 1) {
		        		 throw new LuaError("Invalid number of arguments to kony.application.setAppMenuFocusByID", 11001);
		       	     }
		       		 AppMenuManager cntxAppMenu = AppMenuManager.getInstance();
		       		 String menuId = (String)params[0];
		       		 cntxAppMenu.updateFocus(menuId);
		       		 KonyApplication.getInstance().log(1, "WindowsLib", "ENTER setappmenufocusbyid");
		       	 }else if (api_name == "addAppMenuItemAt") {
		       		 if (params == null || params.length < 3) {
		        		 throw new LuaError("Invalid number of arguments to kony.application.addAppMenuItemAt", 11001);
		       	     }
		       		 // The index argument is truncated to int with no one-based adjustment, unlike
		       		 // setAppMenuFocusIndex.
		       		 AppMenuManager.getInstance().addItemAt((String)params[0],((Double) params[1]).intValue(),(LuaTable)params[2]);
		       		KonyApplication.getInstance().log(1, "WindowsLib", "EXIT addappmenuitemat");
		       	 }else if (api_name == "removeAppMenuItemAt") {
		       		 if (params == null || params.length < 2) {
		        		 throw new LuaError("Invalid number of arguments to kony.application.removeAppMenuItemAt", 11001);
		       	     }
		       		 // Same index handling as addAppMenuItemAt: the Double is truncated and passed
		       		 // on as-is.
		       		 AppMenuManager.getInstance().removeItemAt((String)params[0], ((Double) params[1]).intValue());
		       		KonyApplication.getInstance().log(1, "WindowsLib", "ENTER finsihed removeappmenuitemat");
		       		 
		       	 } 
		       	return null;
			}
			
			@Override
			public String getNameSpace(){
				return null;
			}
			
			@Override
			public String[] getMethods() {
				String[] methods = new String[]{"setappmenu", "setappmenufocusindex", "hideappmenuitems", "showappmenuitems",
		       			  "addappmenuitem", "removeappmenuitem", "createappmenu", "setcurrentappmenu", "getcurrentappmenu",
		       			  "setappmenufocusbyid","addappmenuitemat","removeappmenuitemat"
				      		};
				return methods;
			}
		};
  }
    
	public static Library createLibraryJ() {
		return new LibraryJ();
	}
	
	public static Library createLibraryB() {
		return new LibraryB();
	}
	
	public static Library createUiThreadLibrary() {
		return new UiThreadLibrary();
	}
	
	public static Library createPickerViewLibrary() {
		// Returns a new anonymous Library for the "pickerview" namespace; every call runs on the
		// main thread.
		return new Library() {
				
				@Override
				public Object[] execute(final String api, final Object[] params) {
		       		// Every picker call is posted, so execute always returns null and argument
		       		// errors surface on the main thread.
		       		KonyMain.postToMainThread(new Runnable() {
						@Override
						public void run() {
							handlePickerCall(api, params);	
						}
					});
		       	    return null;
				}
					
				@Override
				public Object[] execute(int api, Object[] params) {
					return new Object[]{};
				}
					
				private Object[] handlePickerCall(String api, Object[] params) {
					// The name is interned here because execute passes it through unchanged.
					String interned = api.intern();
					if (interned == "setComponentData") {
					 KonyApplication.getInstance().log(0, "WindowsLib", "ENTER pickerview.setcomponentdata() method");	
					 // Requires picker, component index and data table; the index Double is
					 // truncated to int.
					 if (params == null || params.length < 3) {
			             throw new LuaError("Invalid number of arguments or invalid type of arguments to pickerview.setcomponentdata() method", 11001);
			            }
					 ((LuaPickerView)params[0]).setComponentData(((Double)params[1]).intValue(), ((LuaTable)params[2]));
					} else if (interned == "setSelectedKeyInComponent") {
						 KonyApplication.getInstance().log(0, "WindowsLib", "ENTER pickerview.setselectedkeyincomponent() method");
						 // Requires picker, key String and component index, in that order.
						 if (params == null || params.length < 3) {
				             throw new LuaError("Invalid number of arguments or invalid type of arguments to pickerview.setcomponentdata() method", 11001);
				            }
						 ((LuaPickerView)params[0]).setSelectedKey((String)params[1], ((Double)params[2]).intValue());
					}
				    return null;
				}

				@Override
				public String getNameSpace(){
						return "pickerview";
				}
					
				@Override
				public String[] getMethods() {
					// These names keep the camel case the dispatch above compares against.
					String[] methods = new String[]{"setComponentData","setSelectedKeyInComponent"};
					return methods;
				}
				
			};
		}
	
	public static Library createLibraryG() {
		return new LibraryG();
	}
}
