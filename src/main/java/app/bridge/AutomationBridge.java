/*
 * Answers automation queries about widgets by running the work on another thread and blocking the
 * caller until it finishes. getViewProperty resolves the widget first and reads native view state
 * on the main thread, while getJsProperty and findWidgets post to the UI handler and call named
 * script functions in the VM. In all three, the caller holds LOCK while posting and then waits on
 * it; the posted task takes LOCK, stores its answer in a one-element array and notifies. Script
 * error tables and unexpected exceptions become LuaError.
 */
package app.bridge;

import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.Vector;

/**
 * Widget queries used by Jasmine test cases; each call waits until the work has run on the
 * UI or JavaScript thread.
 */
public class AutomationBridge {
    /**
     * Single monitor shared by all three queries, so each waiting caller and its posted task meet
     * on the same object.
     */
    private static final Object LOCK = new Object();

    /**
     * This method retrieves value of the property of LuaWidget
     *
     * @param path path to the Widget.
     * @param propertyRef name of the property of the Widget.
     * @return value of the property of Widget
     */
    public static Object[] getViewProperty(final Object[] path, final String propertyRef)
    {
        // The one-element holder lets the anonymous Runnable hand its answer back. It stays null
        // for an unknown property name or when the read throws.
        final Object[] retVal = new Object[1];
        // The widget is resolved on the calling thread before posting, so only the view reads run
        // on the main thread.
        final LuaWidget luaWidget=WidgetPathResolver.resolveWidget(path);
                try {
                    // Because this thread holds LOCK while posting, the task cannot enter its own
                    // synchronized block, and so cannot notify, until this thread reaches wait and
                    // releases the monitor; that order keeps the notify from being lost.
                    synchronized (LOCK) {
                        KonyMain.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (LOCK) {
                                    try {
                                    // If anything here throws, including the reads on a null view,
                                    // the exception is logged and swallowed so the notify below
                                    // still releases the caller.
                                    View view = luaWidget.getViewForAutomation();
                                    if (propertyRef.equals("isVisible")) {
                                        // isShown is true only if this view and all of its
                                        // ancestors are visible and it is attached to a window.
                                        retVal[0] = view.isShown();
                                    } else if (propertyRef.equals("isEnabled")) {
                                        retVal[0] = view.isEnabled();
                                    } else if (propertyRef.equals("isOffScreen")) {
                                        int[] viewCoordinates = new int[2];
                                        view.getLocationOnScreen(viewCoordinates);
                                        int topleftX = viewCoordinates[0];
                                        int topLeftY = viewCoordinates[1];
                                        int bottomRightX = (view.getMeasuredWidth() + topleftX);
                                        int bottomRightY = (view.getMeasuredHeight() + topLeftY);
                                        // The view counts as off screen only when it lies wholly
                                        // outside the screen rectangle. At x = -300 with width
                                        // 200, bottomRightX is -100, so the result is true. At x =
                                        // -100 with width 200, bottomRightX is 100, so a partly
                                        // visible view gives false unless another test hits.
                                        if ((bottomRightX < 0 || bottomRightY < 0 || topleftX > WidgetPathResolver.screenWidth || topLeftY > WidgetPathResolver.screenHeight))
                                            retVal[0] = true;
                                        else
                                            retVal[0] = false;
                                    } else if (propertyRef.equals("actualHeight")) {
                                        retVal[0] = view.getMeasuredHeight();
                                    } else if (propertyRef.equals("actualWidth")) {
                                        retVal[0] = view.getMeasuredWidth();
                                    } else if (propertyRef.equals("padding")) {
                                        // Padding goes back as a table in left, top, right, bottom
                                        // order, in pixels.
                                        LuaTable paddingValues = new LuaTable();
                                        paddingValues.add(view.getPaddingLeft());
                                        paddingValues.add(view.getPaddingTop());
                                        paddingValues.add(view.getPaddingRight());
                                        paddingValues.add(view.getPaddingBottom());
                                        retVal[0] = paddingValues;
                                    } else if (propertyRef.equals("automationId")) {
                                        // A view with no id gives View.NO_ID, which is -1.
                                        retVal[0] = view.getId();
                                    } else if (propertyRef.equals("opacity")) {
                                        // Alpha is a float from 0 (transparent) to 1 (opaque).
                                        retVal[0] = view.getAlpha();
                                    } else if (propertyRef.equals("viewCoordinates")) {
                                        int[] viewCoordinates = new int[2];
                                        view.getLocationOnScreen(viewCoordinates);
                                        int topleftX = viewCoordinates[0];
                                        int topLeftY = viewCoordinates[1];
                                        int bottomRightX = (view.getMeasuredWidth() + topleftX);
                                        int bottomRightY = (view.getMeasuredHeight() + topLeftY);
                                        // A view at (10, 20) measuring 100 by 40 gives {10, 20,
                                        // 110, 60}.
                                        retVal[0] = new Object[]{topleftX, topLeftY, bottomRightX, bottomRightY};
                                    }
                                    } catch (Exception e) {
                                        KonyApplication.getInstance().log(2,
                                                "AutomationThread", Log.getStackTraceString(e));
                                    }
                                    // The notify sits outside the inner try, so the caller is
                                    // woken whether the read succeeded or threw.
                                    LOCK.notify();
                                }
                            }
                        });
                        // wait releases LOCK so the task can run. It returns once the task has
                        // notified and left its synchronized block.
                        LOCK.wait();
                    }
                } catch (InterruptedException iE) {
                    // An interrupt is only printed, and the method then returns whatever the slot
                    // holds, possibly null.
                    iE.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new LuaError(200, "Jasmine Exception", e.toString());
                }
        return retVal;
    }
    
    
    /**
     * Reads a property through the script function _getProperty, passing the widget path as a Lua
     * table together with the property name, and returns the first result in a one-element array.
     * The slot stays null if the function is not defined or returns nothing.
     */
    public static Object[] getJsProperty(final Object[] widgetPath, final String propertyRef) {
        final Object[] property = new Object[1];

        try {
            synchronized (LOCK) {
                KonyMain.getUiHandlerHolder().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LOCK) {
                            Function function = ((KonyJavaScriptVM) KonyMain.getVM()).getFunction("_getProperty");
                            if (function != null) {
                                try {
                                    Object ret[] = function.executeJavaScript(function
                                            .getJSCallback(), new Object[]{WidgetFactory.toLuaTable(widgetPath), propertyRef}, 0L);
                                    if (ret != null && ret.length > 0) {
                                        property[0] = ret[0];
                                    }
                                } catch (Exception e) {
                                    KonyApplication.getInstance().log(2,
                                            "AutomationThread", Log.getStackTraceString(e));
                                    LOCK.notify();
                                }
                            }
                            LOCK.notify();
                        }
                    }
                });
                LOCK.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        // Error tables are checked after the wait, on the calling thread, so the LuaError reaches
        // the test caller rather than the UI thread.
        if (property[0] instanceof LuaTable) {
            LuaTable errorObj = ((LuaTable) property[0]);
            // errorCode is cast to Double, so the script must supply it as a number; 5.0 becomes
            // code 5.
            if (errorObj.getTable("exceptionType") != LuaNil.nil && errorObj.getTable("exceptionType").toString().equals("Jasmine"))
                throw new LuaError(((Double) errorObj.getTable("errorCode")).intValue(), "Jasmine Exception",errorObj.getTable("errorMsg").toString());
        }
        return property;
    }
    
    /**
     * Calls the script function _getWidgetsByFilter with widget, filter and searchableWidgets
     * unchanged, then turns each returned widget into its path. Script error tables are rethrown
     * as in getJsProperty.
     */
    public static Object[] findWidgets(final Object widget, final Object filter,final Object searchableWidgets) 
    {
        final Object[] widgetresult = new Object[1];
        try {
            synchronized (LOCK) {
                KonyMain.getUiHandlerHolder().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LOCK) {
                            Function function = ((KonyJavaScriptVM) KonyMain.getVM()).getFunction("_getWidgetsByFilter");
                            if (function != null) {
                                try {
                                    Object ret[] = function.executeJavaScript(function
                                            .getJSCallback(), new Object[]{widget, filter, searchableWidgets}, 0L);
                                    if (ret != null && ret.length > 0) {
                                    	widgetresult[0] = ret[0];
                                    }
                                } catch (Exception e) {
                                    KonyApplication.getInstance().log(2,
                                            "AutomationThread", Log.getStackTraceString(e));
                                    LOCK.notify();
                                }
                            }
                            LOCK.notify();
                        }
                    }
                });
                LOCK.wait();
            }
        } catch (InterruptedException iE) {
            iE.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, "Jasmine Exception", e.toString());
        }
        if(widgetresult[0] instanceof LuaTable) {
            LuaTable errorObj =  ((LuaTable) widgetresult[0]);
            if (errorObj.getTable("exceptionType") != LuaNil.nil && errorObj.getTable("exceptionType").toString().equals("Jasmine"))
                throw new LuaError(((Double) errorObj.getTable("errorCode")).intValue(), "Jasmine Exception",errorObj.getTable("errorMsg").toString());
        }
        // A null or other result gives no widgets.
        Vector widgetList = widgetresult[0] instanceof LuaTable ? ((LuaTable)widgetresult[0]).list : new Vector();
        // The capacity matches the list, but only LuaWidget entries are added, so a list of
        // [widgetA, "x", widgetB] gives a table of two paths.
        LuaTable widgetPath = new LuaTable(widgetList.size(), 0);
        for(int i=0;i<widgetList.size();i++)
        {
        	if (widgetList.get(i) instanceof LuaWidget){
            widgetPath.add(WidgetPathResolver.toPath((LuaWidget)widgetList.get(i)));
          }
        }
        // The raw script result is replaced, so callers receive paths rather than widget objects.
        widgetresult[0]=widgetPath;
        return widgetresult;
    }
}
