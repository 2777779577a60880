/*
 * Exposes a user-widget template to scripts as a library class. `registerMaster` reads a
 * namespace, class name and template name from a table, stores them in this object and registers
 * it with the JavaScript VM; a template name can be registered only once. The VM then gets a
 * single child library from `getClasses`, named by the class name, which exposes the fixed method
 * and property lists. `createInstance` builds each widget from the stored template. `execute`
 * routes method indices to `invokeWidgetMethod`, either on the calling thread or queued for the
 * main thread.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonyUserWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.HashMap;
import java.util.Vector;

public class UserWidgetLib extends JSLibrary {
	/**
	 * The positions noted here are the same numbers as the case labels in `invokeWidgetMethod`,
	 * which dispatches on index. An entry moved here must be moved there too.
	 */
	public static final String [] methodNames = new String[] {   
		"setVisibility", //0
		"setFocus", // 1
		"setEnabled", //2
		"setGestureRecognizer", //3
		"addGestureRecognizer", //4
		"removeGestureRecognizer", //5
		"animate",//6
		"removeFromParent",//7
		"convertPointToWidget",//8
		"convertPointFromWidget"//9
	};  
	/**
	 * Published through `getProperties` only on libraries built with member exposure on, such as
	 * the child from `getClasses`.
	 */
	public static final String [] propertyNames = new String[] {  
		"doLayout",//0
		"onTouchEnd",//1
		"onTouchMove",//2
		"onTouchStart",//3
		"anchorPoint", //4
		"backgroundColor", //5
		"bottom", //6
		"centerX",//7
		"centerY",//8
		"opacity", //9
		"right", //10
		"skin", //11
		"top" , //12
		"width", //13
		"zIndex",//14
		"parent",//15
		"transform",//16
		"frame",//17
		"isVisible",//18
		"left",//19
		"maxHeight",//20
		"maxWidth",//21
		"minHeight",//22
		"minWidth",//23
		"height",//24
		"id",//25
		"focusSkin",//26
		"_konyControllerName",//27
		"appName"//28
	};  
	/**
	 * Static, so it is shared by every instance; it serves as the registry of template names
	 * unless the app type is 3.
	 */
	private static final Vector masterRegistry = new Vector();
	  
	private String namespace;  
	private String templateName;  
	private String className; 
	/**
	 * Decides whether `getMethods` and `getProperties` return the name arrays or null.
	 */
	private boolean exposeMembers = false;
	  
	public UserWidgetLib (String namespace, String className, String userWidgetTemplateName, boolean setPropertiesandMethods)  
	{  
		this.namespace = namespace;  
		this.className = className;  
		this.templateName = userWidgetTemplateName;
		this.exposeMembers = setPropertiesandMethods;
	}  
	  
	/**
	 * Leaves all three names null until `registerMaster` fills them in.
	 */
	public UserWidgetLib()  
	{  
	}  
	  
	public String getNameSpace()  
	{  
		return namespace;  
	}  
	  
	public String[] getMethods()  
	{  
		return this.exposeMembers?methodNames:null;  
	}  
	  
	public String[] getProperties()  
	{  
		return this.exposeMembers?propertyNames:null;  
	}  
	  
	public Library[] getClasses()  
	{  
		// The class name serves as both namespace and class name of the child, with members
		// exposed. A master registered with classname "Card" therefore yields one child library
		// whose namespace is "Card".
		return new Library[] { new UserWidgetLib(className, className, templateName, true) };  
	}  
	  
	public Object createInstance(Object[] params, long jsObject)  
	{  
	    KonyUserWidget retvalue = null;  
	    // `params[0]` must be a `LuaTable`. A nil id, or one that converts to null, returns null
	    // and builds no widget.
	    LuaTable tab = (LuaTable)params[0];
	    Object id = tab.getTable("id");
	    if(id!=LuaNil.nil)  {
	    	id = CommonUtil.getConvertedParamValue(id, 2);
	    	if(id!= null){
	    		// The template widget is cast to `FlexContainer2` and wrapped, and the script
	    		// object handle is attached so the wrapper can be tied back to its script object.
	    		FlexContainer2 des = (FlexContainer2)WidgetFactory.createWidget(templateName, id, params);  
			    retvalue = new KonyUserWidget(des, params);
			    retvalue.setJSObject(jsObject);
	    	}
	    }
	    return retvalue;  
	}
	
	public void configureInstance(Object instance)  
	{  
	    WidgetFactory.configureWidget(instance);  
	}  
	
	public void registerMaster(Object[] params) {
		// A table with fewer than three hash entries cannot hold the three required keys, so it is
		// rejected early. A non-table first argument passes this check and fails at the cast
		// below.
		if (params == null || params.length == 0 || (params[0] instanceof LuaTable && ((LuaTable)params[0]).hashSize() < 3)) {
			throw new LuaError(100, "Error", "Invalid number of arguments for kony.application.registerMaster()");
		}
		LuaTable registerParams = (LuaTable) params[0];
		// Checks that the keys exist before reading them, so a missing key gives error 102 instead
		// of a type error.
		if(!registerParams.map.containsKey("namespace") || !registerParams.map.containsKey("classname") || !registerParams.map.containsKey("name")){
			throw new LuaError(102, "Error", "Mandatory params are missing for kony.application.registerMaster()");
		}
		Object uwNameSpace = registerParams.getTable("namespace");
		Object uwClassName = registerParams.getTable("classname");
		Object uwName = registerParams.getTable("name");
		
		if (!(uwNameSpace instanceof String) || !(uwClassName instanceof String) || !(uwName instanceof String)) {
			throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
		}
		
		// The fields are overwritten before the emptiness check, so a call rejected by that check
		// still leaves this object holding the new names.
		this.templateName = (String)uwName;
		this.namespace = (String)uwNameSpace;
		this.className = (String)uwClassName;
		
		if(namespace.isEmpty() || className.isEmpty() || templateName.isEmpty()) {
			throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
		}
		
		// Duplicates are detected by template name alone; different namespaces with the same name
		// still clash with error 103.
		if(getRegisteredMasters().contains(templateName)) {
			throw new LuaError(103, "Error", templateName + " is already registered");
		}

		((KonyJavaScriptVM)KonyMain.getVM()).registerLibrary(this, 2, false);
		// Recorded only after VM registration returns, so a failed registration leaves the name
		// free for a retry.
		getRegisteredMasters().add(templateName);
		KonyApplication.getInstance().log(1, "JSUserWidgetLib", "EXIT registerMaster");
	}
	
	public Vector getRegisteredMasters(){
		// App type 3 keeps its registry in `StorageManager`; `clearRegistries` empties both lists.
		if(KonyMain.getAppType() == 3){
			return StorageManager.registeredMasters;
		}
		return masterRegistry;
	}	
	
	public Object[] execute(final int api,final  Object[] params)  
	{
		// Each `==` below unboxes the map's `Integer` to compare it with the primitive index.
		HashMap<String,Integer> methodMap = CommonUtil.getMethodIndicesMap(this);
		// These five calls return values, so they run at once; every other call is deferred and
		// returns null.
		if(api == methodMap.get("removeFromParent") || api == methodMap.get("setGestureRecognizer") || api == methodMap.get("addGestureRecognizer") || api == methodMap.get("convertPointToWidget") || api == methodMap.get("convertPointFromWidget")) {
			return invokeWidgetMethod(api, params);
		}
		else {
			// Index 0 is `setVisibility`.
			if (api == 0 && params.length > 1 && params[0] != null) {//set visibility called on UW
				((KonyUserWidget)params[0]).setPropertyForUWReference(LuaWidget.ATTR_WIDGET_ISVISIBLE,(Boolean)params[1]);//isVisible is updated right away; the call itself is deferred below.
			}
			KonyMain.postToMainThread(new Runnable() {
				@Override
				public void run() {
					invokeWidgetMethod(api, params);
				}
			});
		}
		return null;
	}
	
	private Object[] invokeWidgetMethod(int index, final Object[] params) {
		Object[] retVal = null;
		switch(index){
		case 0:			
			KonyApplication.getInstance().log(0, "JSUserWidgetLib", "Calling Widget .setvisibility");
			if(params[0] == null || params.length == 0) throw new LuaError("Invalid parameters specified for widget setVisbility", 900);
			
			// A third argument, when present, is passed along with the visibility flag.
			if(params.length > 2){
				((KonyUserWidget)params[0]).setVisibility(((Boolean)params[1]).booleanValue(),params[2]);
			}else{
				((KonyUserWidget)params[0]).setVisibility(((Boolean)params[1]).booleanValue());
			}
			
			break;		
				
		case 1:

			KonyApplication.getInstance().log(0, "JSUserWidgetLib", "Calling Widget .setfocus");
			if(params[0] == null || params.length == 0) throw new LuaError("Invalid parameters specified for widget setFocus", 900);
			
			((KonyUserWidget)params[0]).setFocus();
			break;
			
		case 2:
			KonyApplication.getInstance().log(0, "JSUserWidgetLib", "Calling Widget .setEnable");
			if(params[0] == null || params.length == 0) throw new LuaError("Invalid parameters specified for widget setEnabled", 900);
			
			// With exactly two arguments, only the widget's enabled state changes. With more, the
			// widget is left untouched: passing false shows the shared loading screen, using the
			// config's "contenttobedisplayed" text if set, and passing true dismisses it.
			if(params.length == 2){
				((KonyUserWidget)params[0]).setEnabled((Boolean)params[1]);
			}else{
				boolean isEnable = ((Boolean)params[1]).booleanValue();
				if(!isEnable){
					LoadingScreen blockUI = LoadingScreen.getInstance();    				
    				LuaTable config = (LuaTable)params[2];
    				Object temp = config.getTable("contenttobedisplayed");
					if(temp != LuaNil.nil){
						blockUI.setText(temp.toString());
					}
    				blockUI.show();
				}
				else{
					LoadingScreen.getInstance().dismiss();
				}
			}
			break;
			
		case 3:
		// Both set and add go through `addGestureRecognizer`, and the returned value is handed
		// back to the caller.
		case 4:
			if(params[0] == null || params.length < 4) throw new LuaError("Invalid parameters specified for widget setGestureRecognizer() API", 900);
			
			// The type is parsed from its string form and truncated, so a `Double` 2.0 becomes
			// "2.0" and then 2.
			int gestureType = (int)Double.parseDouble(params[1].toString());
			// If the target is not an KonyUserWidget, nothing is called and the result stays null.
			if(params[0] instanceof KonyUserWidget){
				retVal = new Object[1];
				retVal[0] = ((KonyUserWidget)params[0]).addGestureRecognizer(gestureType,params[2],params[3]);
			}
			break;
		case 5:
			if(params[0] == null || params.length < 2) throw new LuaError("Invalid parameters specified for widget removeGestureRecognizer API", 900);
			if(params[0] instanceof KonyUserWidget){
				((KonyUserWidget)params[0]).removeGestureRecognizer(params[1]);
			}
			break;
			
		case 6:
			
			KonyApplication.getInstance().log(0, "JSUserWidgetLib", "Calling Widget .animate");
			// The animation definition is required; a missing config or callback defaults to
			// `LuaNil.nil`, so two arguments give both as nil.
			if(params[0] == null || params.length == 1) throw new LuaError("Invalid parameters specified for widget animate()", 900);
			Object animationConfigObj = LuaNil.nil;
			Object animationCallback = LuaNil.nil;
			if(params.length >= 3) animationConfigObj = params[2];
			if(params.length >= 4) animationCallback = params[3];
			((KonyUserWidget)params[0]).setAnimation(params[1],animationConfigObj,animationCallback);
			break;
			
		case 7:

			KonyApplication.getInstance().log(0, "JSUserWidgetLib", "Calling Widget .removeFromParent");
			if(params[0] == null) throw new LuaError("Invalid parameters specified for widget removeFromParent()", 900);
			// Returned boxed in a one-element array, so the caller learns whether the widget was
			// removed.
			boolean isRemoved = ((KonyUserWidget)params[0]).removeFromParent();			
			retVal = new Object[1];
			retVal[0] = isRemoved;
            break;
		case 8:
			KonyApplication.getInstance().log(0, "JSUserWidgetLib", "ENTER convertPointToWidget() method");
			// Exactly three arguments are needed: the widget, a point and the other widget, in
			// that order as passed on.
			if(params == null || params.length != 3) throw new LuaError("Invalid number of arguments to convertPointToWidget() method", 11001);
			retVal = new Object[1];
			retVal[0] = ((KonyUserWidget)params[0]).convertPointToWidget(params[1], params[2]);
			break;
		case 9:
			KonyApplication.getInstance().log(0, "JSUserWidgetLib", "ENTER convertPointFromWidget() method");
			if(params == null || params.length != 3) throw new LuaError("Invalid number of arguments to convertPointFromWidget() method", 11001);
			retVal = new Object[1];
			retVal[0] = ((KonyUserWidget)params[0]).convertPointFromWidget(params[1], params[2]);
			break;
		}
		return retVal;
	}
	
	/**
	 * Clears both registries whatever the app type, so previously registered template names can be
	 * registered again.
	 */
	public static void clearRegistries() {
		StorageManager.registeredMasters.clear();
		masterRegistry.clear();
	}
}
