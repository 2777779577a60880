package com.solvavo.vmintf;

import android.os.Message;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.libintf.Display;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyThreadHandler;

import java.util.ArrayList;

/**
 * The <code>IKonyVM</code> interface provides the APIs used to interact
 * with the VM.
 */
public interface IKonyVM {

	
	/**
     * This method is used to set the Display object.
     */
	void setDisplay(Display display);

	/**
     * This method is used to add the widget to the parent scope.
     * @param parent,
     *        the parent widget
     * @param widget,
     *        the widget to be added to the parent scope.
     */	
	void addToParentScope(LuaWidget parent, LuaWidget widget);
	/**
     * This method is used to add the list of widgets to the parent scope.
     * @param parent,
     *        the parent widget
     * @param widgets,
     *        the list of widgets to be added to the parent scope.
     */
	void addToParentScope(LuaWidget parent, ArrayList<LuaWidget> widgets);
    /**
     * This method is used to remove the widget from the parent scope.
     * @param parent,
     *        the parent widget
     * @param widget,
     *        the widget to be removed from the parent scope.
     */
	void removeFromParentScope(LuaWidget parent, LuaWidget widget);
	/**
     * This method is used to remove the list of widgets from the parent scope.
     * @param parent,
     *        the parent widget
     * @param widgets,
     *        the list of widgets to be removed from the parent scope.
     */
	void removeFromParentScope(LuaWidget parent, ArrayList<LuaWidget> widgets);
	/**
     * This method registers a library with the VM.
     * @param library,
     *            the library that is registered to the VM.
     * @param libType,
     *            the library type, IKonyVM.LIBRARY_TYPE_FFI or
     *            IKonyVM.LIBRARY_TYPE_CUSTOM_WIDGET.
     * @param expose,
     *         whether to expose the library to the app
     */	
	void registerLibrary(Library library, int libType , boolean expose);
	
	/**
     * This method is used to clear a JSON object stored in the VM.
     * @param json,
     *            the JSON object which is to be cleared from the VM.
     */
	void cleanupJsonObject(KonyJSONString json);
	/**
     * This method is used to clone the widget.
     * @param icon,
     * 			      the specified widget.	
     * @param widgetId,
     *        the widget id.
     * @param recursive,
     *            boolean to specify deep copy widgets.
     */
	long cloneWidget(LuaWidget icon, String widgetId, boolean recursive);
	/**
     * This method is used to parse the JSON string.
     * @param json
     *            , the json string that needs to be parsed.
     */
	boolean parseJsonString(KonyJSONString json);

	/**
     * This method is to get the {@link Function} object based on the function
     * name passed to it.
     * @param functionName ,
     *            name of the function to be fetched.
     * @return Function
     */
	Function getFunction(String functionName);
	
	/**
	 * This method notifies the thread to perform GC
	 *  @param thread,
     *            {@link KonyThreadHandler} instance of the thread
	 */
	void notifyGC(KonyThreadHandler thread);
	
	/**
	 * This method calls gc
	 * @param thread
	 */
	void gc(KonyThreadHandler thread);
	
	/**
	 * This method initializes Kony VM
	 * @return true when the initialization is successful
	 */
	boolean init();
	/**
	 * This method performs execution of Kony {@link Function}
	 * @param callbackMsg {@link Message} describing the function to execute
	 */
	void executeFunction(Message callbackMsg);
	
	/**
	 * Library type FFI
	 */
	public final static int LIBRARY_TYPE_FFI = 1;
	/**
	 * Library type CustomWidget
	 */

	public final static int LIBRARY_TYPE_CUSTOM_WIDGET = 2;
}
