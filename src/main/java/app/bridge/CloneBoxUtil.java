/*
 * Decides whether a widget tree needs script-side clones and builds them. scanCallbacks walks the
 * tree to fill a two-slot flag array, and cloneIfCallbacks uses those flags to choose between the
 * controller path (attachControllers, then postControllerClone) and the plain path
 * (cloneOnMainThread). Both paths post a Runnable to the Lua handler, stamp a cloneId from
 * nextCloneId and recurse depth-first, creating each native clone before its children and
 * registering children with the VM's parent scope. The remaining methods resolve dotted ids inside
 * a clone box, collect scoped template ids, and rebind widget events to controller functions;
 * findWidgetByPath and findChildById share the static cloneIdKey.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonyUserWidget;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.mvc.KonyMVCUtils;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.IKonyVM;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class CloneBoxUtil {

	// Holds the widget found by findChildById while it searches recursively.
	private static Object cloneIdKey  = null;
	/**
	 * Table key holding a widget's id, read by findChildById and collectTemplateIds.
	 */
	private static String idKey = "id";
	/**
	 * Written only inside the synchronized nextCloneId.
	 */
	private static volatile long cloneCounter = 0;
	
	/**
	 * Returns only the layout/drag flag, whichever branch ran. When hasToCheckTouchCallback is
	 * false, touch handlers are never checked and the controller branch is skipped even if a
	 * master or extended widget set index 1.
	 */
	public static boolean cloneIfCallbacks(final LuaWidget widget, final LuaWidget parent, boolean hasToCheckTouchCallback) {
		// An array, so the recursive scanCallbacks can report both flags back to this caller.
		final Boolean [] boolArray = {false,false};
		boolean hasDoLayoutCallback = false;
		boolean hasonTouchCallback = false;
		if(hasToCheckTouchCallback){
			scanCallbacks(widget,boolArray,2);
		}else{
			scanCallbacks(widget,boolArray,1);
		}
		hasDoLayoutCallback = boolArray[0];		
		hasonTouchCallback = boolArray[1];			
		// With automation enabled, this is true even with no callbacks, so a touch-checking call
		// always takes the controller path; otherwise the layout flag or automation selects plain
		// cloning.
		if (hasToCheckTouchCallback && hasAnyCallback(hasonTouchCallback, hasDoLayoutCallback)) {
			widget.setTable("cloneId", nextCloneId());	
			boolean isControllerExists = false;
			// Walks the whole tree and returns true if it created any controller.
			isControllerExists = attachControllers(widget, isControllerExists);
			if(widget instanceof LuaContainer){
				((LuaContainer)widget).isControllerExists = isControllerExists;
			}	
			postControllerClone(widget, parent, isControllerExists);
		} else if (needsLayoutClone(hasDoLayoutCallback)) {
			widget.setTable("cloneId", nextCloneId());
			cloneOnMainThread(widget, parent);                            	
		}
		
		return hasDoLayoutCallback;
		
	}
	/**
	 * Returns at once; the clone happens later on the Lua handler thread, and the runnable stamps
	 * a fresh cloneId over any id the caller set.
	 */
	public static void cloneOnMainThread(final LuaWidget widget, final LuaWidget parent) {
		KonyMain.getLuaHandler().post(new Runnable() {
			public void run() {
				widget.setTable("cloneId", nextCloneId());
				cloneRecursively(widget, parent, false);
			}
		});
	}

	
	/**
	 * The early return keeps an already-cloned widget, and therefore its subtree, from being
	 * cloned or added to a scope twice. The root is cloned with propagateChildrenToParent false;
	 * every descendant with true.
	 */
	public static void cloneRecursively(LuaWidget widget, LuaWidget parent, boolean propagateChildrenToParent) {
		if (widget.isJsObjectCloneCreated()) {
			return;
		}
		IKonyVM vm = KonyMain.getVM();
		
		widget.createNativeClone(propagateChildrenToParent);
		if (widget instanceof LuaContainer) {
			ArrayList<LuaWidget> childWidgets  = ((LuaContainer)widget).childwidgets;
			int noOfChilds = childWidgets.size();
			// Children are cloned with no parent before the whole child list is handed to vm.addToParentScope in
			// one call.
			for (int i = 0; i < noOfChilds; i ++) {
				LuaWidget childWidget = childWidgets.get(i);
				cloneRecursively(childWidget, null, true);
			}	 
			// Called only after every child is cloned, so the VM receives finished clones.
			vm.addToParentScope(widget, childWidgets);		
		} 
		// Only the root gets a parent here; descendants are registered solely through their
		// container's call above.
		if (parent != null) {
			ArrayList<LuaWidget> childs = new ArrayList<LuaWidget>(1);
			childs.add(widget);
			vm.addToParentScope(parent, childs);
		}
	}

	// Index 0: doLayout/drag callback found; index 1: touch callback (type 2) or master/extended widget found.
	public static void scanCallbacks(LuaWidget widget, Boolean[] has_callbacks_registered, int type) {


		// A hit at this widget returns without visiting its children. A layout or drag callback
		// sets index 0, which also ends the sibling loops of every caller. A masterType of 1.0 or
		// an extended widget sets index 1 and stops descent into this widget only.
		if (widget.getTable(LuaWidget.ATTR_WIDGET_DO_LAYOUT) != LuaNil.nil || 
		                      widget.getTable(LuaWidget.ATTR_WIDGET_DRAG_EVENT) != LuaNil.nil){
			has_callbacks_registered[0]= true;
			return;
		}else if (widget.getTable("masterType") != LuaNil.nil && widget.getTable("masterType").equals(1.0) || (widget.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET) !=LuaNil.nil &&(Boolean)widget.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET))) {
			has_callbacks_registered[1]= true;
			return;
		}else{
			// Touch handlers are checked only for type 2 and only until index 1 is set. A touch
			// hit does not return, so descent goes on looking for a layout callback.
			if(!has_callbacks_registered[1]){
				if(type==2 && (widget.getTable("onTouchStart") != LuaNil.nil || widget.getTable("onTouchEnd") != LuaNil.nil 
								|| widget.getTable("onTouchMove") != LuaNil.nil || widget.getTable("onTouchCancel") != LuaNil.nil)){
					has_callbacks_registered[1]= true;
				}
			}	
		}
		// An KonyUserWidget is scanned through its R, not through the KonyUserWidget itself.
		if (widget instanceof KonyUserWidget) {
			widget = ((KonyUserWidget)widget).userWidgetReference;
		}	
		if (widget instanceof LuaContainer) {			
			ArrayList<LuaWidget> childWidgets = ((LuaContainer)widget).childwidgets;
			int noOfChilds = childWidgets.size();
			// Stops as soon as index 0 is set anywhere, while index 1 alone lets the scan
			// continue.
			for (int i = 0; i < noOfChilds && !has_callbacks_registered[0]; i ++) {
				LuaWidget childWidget = childWidgets.get(i);
				scanCallbacks(childWidget, has_callbacks_registered, type);
			}		
		} 
	}

	/**
	 * Caches on widget.hasTemplateTouch_Dolayout_Registered; any cached array of two or more slots
	 * is returned unchanged, so later callback changes are not seen. On a fresh scan, index 1
	 * folds in index 0 and automation, e.g. only a doLayout callback gives {true, true}. The
	 * returned array is the same object stored on the widget.
	 */
	public static Boolean[] getCallbackFlags(LuaWidget widget) {
		Boolean[] boolArray = {false,false};

		Boolean [] hasTemplateTouch_Dolayout_Registered = widget.hasTemplateTouch_Dolayout_Registered;
		if(hasTemplateTouch_Dolayout_Registered!=null && hasTemplateTouch_Dolayout_Registered.length>=2){
			boolArray = widget.hasTemplateTouch_Dolayout_Registered;
		}else{
			scanCallbacks(widget,boolArray,2);
			boolArray[1] = boolArray[0] || boolArray[1] || KonyApplication.automationEnabled;						
			widget.hasTemplateTouch_Dolayout_Registered = boolArray;		
		}
		return boolArray;
	}
	
	public static boolean hasAnyCallback(boolean hasonTouchCallback, boolean hasDoLayoutCallback) {
        return hasonTouchCallback || hasDoLayoutCallback || KonyApplication.automationEnabled;
    }

	/**
	 * Automation forces cloning even when no layout callback exists.
	 */
	public static boolean needsLayoutClone(boolean hasDoLayoutCallback) {
		return hasDoLayoutCallback || KonyApplication.automationEnabled;
	}

	/**
	 * Same as the controller branch of cloneIfCallbacks, but without scanning for callbacks first.
	 */
	public static void cloneWithController(final LuaWidget widget, final LuaWidget parent) {
		widget.setTable("cloneId", nextCloneId());
		boolean isControllerExists = false;
		isControllerExists = attachControllers(widget, isControllerExists);
		if(widget instanceof LuaContainer){
			((LuaContainer)widget).isControllerExists = isControllerExists;
		}				
		postControllerClone(widget, parent, isControllerExists);		
	}
	/**
	 * On the Lua handler thread, the tree is cloned first, then the template parent and model data
	 * are set, and child controllers are bound last.
	 */
	public static void postControllerClone(final LuaWidget widget, final LuaWidget parent, final boolean isControllerExists) {		
		KonyMain.getLuaHandler().post(new Runnable() {
			public void run() {
				widget.setTable("cloneId", nextCloneId());			
				cloneTree(widget, parent, false, widget.controller);
				if(isControllerExists){
					if(widget.controller!= null){
						// An existing template parent is kept; one is set only when none exists
						// yet.
						if((widget instanceof LuaContainer) && ((LuaContainer)widget).getTemplateParent() == null){
							((LuaContainer)widget).setTemplateParent((Object) parent);						
						}
						if(widget.hasToUpdateModelDataAndEnableControllerClone){
							KonyMVCUtils.updateModelData(widget);
						}
					}
					cloneChildControllers(widget);
				}
			}
		});				
	}
	

	/**
	 * The widget must be an LuaContainer, or the cast fails.
	 */
	public static void cloneChildControllers(LuaWidget widget) {

		// For a user widget child whose reference has a controller, the child is bound to its
		// reference under the controller's "Name" and the search continues inside the reference. A
		// child that is a container is also descended into directly.
		ArrayList<LuaWidget> childWidgets = ((LuaContainer)widget).childwidgets;
		int noOfChilds = childWidgets.size();
		for (int i = 0; i < noOfChilds; i ++) {			
			LuaWidget childWidget = childWidgets.get(i);				
			if(childWidget instanceof KonyUserWidget){		
				if(((KonyUserWidget)childWidget).userWidgetReference.controller != null){								
					KonyMVCUtils.bindController(childWidget,((KonyUserWidget)childWidget).userWidgetReference,((KonyUserWidget)childWidget).userWidgetReference.controller.getTable("Name"));
					cloneChildControllers(((KonyUserWidget)childWidget).userWidgetReference);
				}						
			}
			if(childWidget instanceof LuaContainer){				
				cloneChildControllers(childWidget);				
			}				
		}
	}
	
	/**
	 * Works like cloneRecursively, except that a user widget clones its reference in place of its
	 * own children and skips the addToParentScope call for children. Containers pass the received
	 * controller unchanged to their children.
	 */
	public static void cloneTree(LuaWidget widget, LuaWidget parent, boolean propagateChildrenToParent, LuaTable controller) {
		if (widget.isJsObjectCloneCreated()) {
			return;
		}
		IKonyVM vm = KonyMain.getVM();
		
		widget.createNativeClone(propagateChildrenToParent);
		
		if (widget instanceof KonyUserWidget) {	
			// An KonyUserWidget's R is cloned with R's own controller, not the one passed in.
			cloneTree(((KonyUserWidget)widget).userWidgetReference, null, true,((KonyUserWidget)widget).userWidgetReference.controller);
		} else if (widget instanceof LuaContainer) {
			ArrayList<LuaWidget> childWidgets  = ((LuaContainer)widget).childwidgets;
			int noOfChilds = childWidgets.size();
			for (int i = 0; i < noOfChilds; i ++) {
				LuaWidget childWidget = childWidgets.get(i);
				cloneTree(childWidget, null, true,controller);
			}	 
			vm.addToParentScope(widget, childWidgets);		
		} 
		if (parent != null) {
			ArrayList<LuaWidget> childs = new ArrayList<LuaWidget>(1);
			childs.add(widget);
			vm.addToParentScope(parent, childs);
		}
	}
	


	/**
	 * Clones synchronously on the caller's thread, unlike cloneOnMainThread.
	 */
	public static void cloneWithId(LuaWidget widget, LuaWidget parent) {
		widget.setTable("cloneId", nextCloneId());
		cloneRecursively(widget, parent, false);
	}

    // Current time plus a wrapping counter, so ids stay distinct within the same millisecond.
    private static synchronized long nextCloneId() {
        // Keeps the counter in 1..Integer.MAX_VALUE: at MAX_VALUE, MAX_VALUE % MAX_VALUE is 0,
        // plus 1 gives 1.
        cloneCounter = cloneCounter % Integer.MAX_VALUE + 1;
        return System.currentTimeMillis() + cloneCounter;
    }

	
	/**
	 * A single key such as "lbl" is read straight from the box, and that result can be LuaNil.nil
	 * rather than null. For "a.b.c", each key steps into the current widget's table. At a user
	 * widget lacking the key, its reference is searched by id and a match is returned at once,
	 * ignoring the remaining keys. A missing key on any other widget returns null.
	 */
	public static Object findWidgetByPath(LuaContainer aClonebox, String widgetIdWithPath){
		if(aClonebox == null){
			return null;
		}
		LuaWidget clonebox = aClonebox;
		String[] keys = widgetIdWithPath.split("\\.");
		if(keys!=null && keys.length==1){
			return  aClonebox.getTable(widgetIdWithPath);
		}
				
		for(String key:keys){ 
			if(clonebox.getTable(key) != LuaNil.nil){
				clonebox = (LuaWidget) clonebox.getTable(key);
			}else if(clonebox instanceof KonyUserWidget){
				// Cleared so that a match left from an earlier search is not returned.
				cloneIdKey = null;
				Object child = findChildById(((KonyUserWidget)clonebox).getUserWidgetReferance(),key);
				if(child != null ){
					clonebox = (LuaWidget) child;
					return clonebox;
				}
				
			}else{
				return null;
			}	
			
		}
		return clonebox;
	}
		
	
	/**
	 * Searches depth-first. Results travel through cloneIdKey, not through the recursive return
	 * values, and every level's loop breaks once it is set. The returned value may therefore be a
	 * match found in a nested container.
	 */
	private static Object findChildById(LuaContainer aContainerWidget, String widgetId) {
		if(aContainerWidget == null){
			return null;
		}
		ArrayList<LuaWidget> childWidgets = aContainerWidget.childwidgets;
		int cnt = childWidgets.size();
		for (int i = 0; i < cnt; i++) {
			LuaWidget widget = childWidgets.get(i);
			// An LuaContainer child's own id is never compared; only children that are not LuaContainer are matched,
			// case-insensitively, and the first match wins.
			if (widget instanceof LuaContainer) {
				findChildById((LuaContainer) widget, widgetId);
				if (cloneIdKey != null) {
					break;
				}
			} else {				
				Object childId = widget.getTable(idKey);
				if(childId != null && childId.toString().equalsIgnoreCase(widgetId)) {
					cloneIdKey = widget;
					break;
				}
			}
		}
		return cloneIdKey;
	}
	
	/**
	 * Adds prefix + id for every child and recurses into containers and user widget references.
	 * Nested ids are inserted before their container's own id, and the set drops duplicates. A
	 * user widget with masterType 1.0 is not descended into, but its own id is still added. The
	 * box's own id is added only when the prefix is empty.
	 */
	public static void collectTemplateIds(LuaContainer templateBox, LinkedHashSet<String> templateWidgetIDsList) {
		if(templateBox == null){
			return;
		}
		String iComponentName =  templateBox.getParentComponentPath();
		ArrayList<LuaWidget> templateBoxWidgets = templateBox.childwidgets;
		int size = templateBox.childwidgets.size();		
		for (int i = 0; i < size; i++) {
			LuaWidget child = templateBoxWidgets.get(i);
			if(child instanceof LuaContainer){ 
				LuaContainer refChild = (LuaContainer)child;
				// An LuaContainer child gets the same prefix; an KonyUserWidget child gets prefix + id + ".", so prefix
				// "hdr." and id "lbl" give "hdr.lbl.".
				if(iComponentName.length() > 0){
					// An empty prefix leaves the child's existing scope path unchanged.
					refChild.setParentComponentScopePath(iComponentName);
				} 
				collectTemplateIds(refChild, templateWidgetIDsList);
				
			}else if(child instanceof  KonyUserWidget){
				if(child.getTable("masterType") == LuaNil.nil || !child.getTable("masterType").equals(1.0)){
					LuaContainer refChild =	((KonyUserWidget)child).getUserWidgetReferance(); 
					
					if(iComponentName.length() > 0) {
						refChild.setParentComponentScopePath(iComponentName+child.getTable(idKey).toString()+".");
					} else {
						refChild.setParentComponentScopePath(child.getTable(idKey).toString()+".");
					}
					collectTemplateIds(refChild, templateWidgetIDsList);
				}
			}
			templateWidgetIDsList.add(iComponentName+child.getTable(idKey).toString());
			child.setSegUIWidgetType();
		}
		if(iComponentName.length() == 0){
			templateWidgetIDsList.add(templateBox.getTable(idKey).toString());
		}
	}
	
	/**
	 * Runs once per widget through clonedControllerEvents. A null controller does nothing and
	 * leaves the flag unset. For each default event whose value is a Function with a
	 * jscallbackName, or a String, that name is looked up in the controller, and the value is
	 * replaced when the controller has it. A name of exactly two space-separated tokens uses the
	 * second, so "x onClick" becomes "onClick".
	 */
	public static void applyControllerEvents(LuaWidget widget, LuaTable controller){
		if ((!widget.clonedControllerEvents) && (controller != null)) {
			Object[] obj = widget.getWidgetDefaultEvents();
			for(Object configuredEvent : obj){				
				Object value = widget.getTable(configuredEvent);
				if(value!=null && value != LuaNil.nil){
					String eventName = null;
					if(value instanceof Function){
						eventName = ((Function)value).jscallbackName;
						if(eventName!=null){
							String[] tokens = eventName.split(" ");
							if(tokens.length == 2){
								eventName = tokens[1];
							}
						}						
					} else if(value instanceof String){					
						eventName = (String)value;
					}	
					if(eventName!=null){
						Object updatedEvent = controller.getTable(eventName);
						if(updatedEvent!=null && updatedEvent != LuaNil.nil){
							widget.setTable(configuredEvent, updatedEvent);
						}
					}
				}
			}		
			widget.clonedControllerEvents = true;			
		}
	}

	/**
	 * Returns true once any controller was created in the subtree, carrying the incoming value
	 * through. A user widget always gets a controller stored on its reference, and the walk then
	 * continues into the reference's children. Other widgets need both "_konyControllerName" and
	 * hasToUpdateModelDataAndEnableControllerClone.
	 */
	public static boolean attachControllers(LuaWidget widget, Boolean isControllerExists) {
		if(widget instanceof KonyUserWidget){			
			((KonyUserWidget)widget).userWidgetReference.controller = (LuaTable) KonyMVCUtils.createUserWidgetController(widget);
			((KonyUserWidget)widget).userWidgetReference.setTable("controller",((KonyUserWidget)widget).userWidgetReference.controller);	
			// After creating an KonyUserWidget's controller, the recursion continues into its R.
			widget = (LuaWidget) ((KonyUserWidget)widget).userWidgetReference;
			isControllerExists = true;
		}else{								
			if(widget.getTable("_konyControllerName")!= LuaNil.nil && widget.hasToUpdateModelDataAndEnableControllerClone){
				widget.controller = (LuaTable) KonyMVCUtils.createController(widget);
				widget.setTable("controller", widget.controller);
				isControllerExists = true;
			}
		}
		if (widget instanceof LuaContainer) {			
			ArrayList<LuaWidget> childWidgets = ((LuaContainer)widget).childwidgets; 
			int noOfChilds = childWidgets.size();
			for (int i = 0; i < noOfChilds ; i ++) {
				LuaWidget childWidget = childWidgets.get(i);
					isControllerExists = attachControllers(childWidget,isControllerExists);		
			}		
		} 
		return isControllerExists;
	}
	
	public static void reattachControllers(LuaWidget widget,LuaTable controller){
		// Cleared first so that applyControllerEvents runs again even on a widget it already
		// processed.
		widget.clonedControllerEvents = false;
		LuaTable tempController = controller;
		applyControllerEvents(widget, controller);
		if(widget instanceof KonyUserWidget){			
			// An KonyUserWidget's R uses its own controller, while LuaContainer children inherit the one passed in.
			reattachControllers(((KonyUserWidget)widget).userWidgetReference,((KonyUserWidget)widget).userWidgetReference.controller);				
		}else if (widget instanceof LuaContainer) {			
			ArrayList<LuaWidget> childWidgets = ((LuaContainer)widget).childwidgets; 
			int noOfChilds = childWidgets.size();
			for (int i = 0; i < noOfChilds  ; i ++) {
				LuaWidget childWidget = childWidgets.get(i);
				reattachControllers(childWidget,tempController);	
			}		
		} 
	}
}
