/*
 * Base class for widgets that hold child widgets. It walks the childWidgets list recursively to
 * clear IDs, clean animations and detect running animations, and leaves attaching, detaching and
 * restoring children to subclasses. It also registers touch gestures: addGesture builds one
 * controller per call, files it in a two-level SparseArray keyed by finger count and then by id,
 * and returns a "fingers-id-type" key. removeGesture parses that key to drop the closure and, once
 * the listener holds none, the controller itself. Detectors are bound or configured through the
 * subclass only while widgetState equals KONY_WIDGET_RESTORE, and a list of swipe-moved widget ids
 * lets resetSwipeMoves undo those moves in one pass.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import app.bridge.GestureController;
import app.bridge.GestureListener;
import app.bridge.PinchGestureListener;
import app.bridge.RowTemplateListener;
import konyinternal.WidgetConfig;

public abstract class ContainerWidget extends LuaWidget {
    /**
     * Gesture type codes passed to addGesture. GESTURE_TAP also owns slot 0 of a listener's
     * closure map, which holds single-tap closures.
     */
    public static final Integer GESTURE_TAP = 1;
    public static final Integer GESTURE_SWIPE = 2;
    public static final Integer GESTURE_LONG_PRESS = 3;
    public static final Integer GESTURE_FLING = 4;
    public static final Integer GESTURE_SCALE = 5 + 1;

    public RowTemplateListener rowTemplateListener;
    protected int templateBoxType;
    public ArrayList<LuaWidget> childWidgets = new ArrayList<>();
    public ArrayList<LuaWidget> extraWidgets = new ArrayList<LuaWidget>();
    private Object widgetName = null;
    public boolean visible = true;
    public boolean flag = false;
    /**
     * The outer key is the finger count and the inner key is the id handed out by addGesture.
     * removeGesture deletes an inner array once it is empty, so get(fingers) returning null means
     * no gesture is registered for that count.
     */
    protected SparseArray<SparseArray<GestureController>> gestureControllers = new SparseArray<>();
    /**
     * Same layout as gestureControllers, but it holds only pinch (GESTURE_SCALE) handlers.
     */
    protected SparseArray<SparseArray<PinchGestureHandler>> scaleGestureControllers = new SparseArray<>();
    private String parentComponentScope = "";
    /**
     * Ids of widgets with an active swipe move. addSwipeMoveWidget keeps out duplicates, and
     * resetSwipeMoves empties the list.
     */
    private Vector<String> swipeMoveWidgetIds = new Vector<String>();

    public ContainerWidget() {
    }

    public ContainerWidget(int lSize, int mSize, float loadFactor, boolean tableEnumeration) {
        super(lSize, mSize, loadFactor, tableEnumeration);
    }

    public ContainerWidget(LuaTable properties, Hashtable events) {
        super(properties, events);
    }

    public abstract LuaWidget attachChildWidget(LuaWidget kwidget, boolean popAndPushEvent);

    protected abstract boolean detachWidget(Object widget);

    protected abstract void restoreWidget(final Object widget, final Object animtable);

    public abstract void configureGestureDetector(GestureDetector mdc, int fingerCount);

    public abstract void configureScaleGestureDetector(ScaleGestureDetector mdc, int fingerCount);

    public abstract LuaWidget findChildWidget(LuaWidget kwidget);

    public void setWidgetName(Object name) {
        this.widgetName = name;
    }

    public Object getWidgetName() {
        return widgetName;
    }

    /**
     * Removes every descendant's ID entry from rootContainer, depth first, and leaves the
     * childWidgets lists themselves untouched.
     */
    public void detachChildren(LuaWidget rootContainer) {
        if (childWidgets == null) return;
        int rows = childWidgets.size();
        LuaWidget childView;
        for (int i = 0; i < rows; i++) {
            childView = childWidgets.get(i);
            // Setting the entry to null drops the root's lookup for this child; the recursion
            // below repeats this for the child's own subtree.
            rootContainer.setTable(childView.getID(), null);

            if (childView instanceof ContainerWidget) {
                ((ContainerWidget)childView).detachChildren(rootContainer);
            }
        }
    }

    /**
     * Synchronized so concurrent removals do not interleave in detachWidget. Input that is null,
     * nil or not a LuaWidget is ignored.
     */
    public synchronized void removeChildWithAnimation(final Object widget, final Object animConfig) {
        if (widget != null && widget != LuaNil.nil && widget instanceof LuaWidget) {
            final boolean detached = (boolean) detachWidget(widget);
            if (detached) {
                ((LuaTable) widget).setTable(ATTR_WIDGET_PARENT, LuaNil.nil);
                if (widgetState == KONY_WIDGET_RESTORE) {
                    KonyMain.runOnMainThread(new java.lang.Runnable() {
                        public void run() {
                            // The state is checked again on the main thread because it can change
                            // between posting the runnable and running it. restoreWidget then runs
                            // only if the widget is still in the restore state.
                            if (widgetState == KONY_WIDGET_RESTORE) {
                                restoreWidget(widget, animConfig);
                            }
                        }
                    });
                }
            }
        }
    }

    public void setTemplateBoxType(int templateType) {
        this.templateBoxType = templateType;
    }

    /**
     * Accepts either of two template type codes, while isTemplateBox below accepts only 101.
     */
    public boolean isTemplateContainer() {
        return (this.templateBoxType == 101 || this.templateBoxType == 100);
    }

    public void setRowTemplateListener(RowTemplateListener rowTemplateChildsUpdatedListener) {
        this.rowTemplateListener = rowTemplateChildsUpdatedListener;
    }

    public int getDefaultType() {
        return 0;
    }

    public abstract void setRowData(Object[] data, boolean isCalledFromSetData);

    public boolean isScrollable() {
        return false;
    }

    public boolean isPagingEnabled() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public boolean isTemplateBox() {
        return (this.templateBoxType == 101);
    }

    public boolean isRowTemplate() {
        return false;
    }

    public boolean isInsertable() {
        return false;
    }

    public void onPostLayout() {
    }

    public void attachToView(ViewGroup v) {}

    public long getDefaultUnitSize() {
        // This value is returned when defaultUnitSize is missing, nil or an unrecognized string.
        long retVal = 536870912L;
        // Get the default unit of the container
        Object scaleTypeObj = super.getTable("defaultUnitSize");
        int defaultUnitType = WidgetConfig.DEFAULT_UNIT.type;
        scaleTypeObj = CommonUtil.convertToType(scaleTypeObj, 2);
        if (scaleTypeObj != null && scaleTypeObj != LuaNil.nil) {
            // Matching ignores case, so "DP" yields 268435456L and "Px" yields 805306368L.
            if (((String)scaleTypeObj).equalsIgnoreCase("%")) {
                retVal = 536870912L;
            } else if (((String)scaleTypeObj).equalsIgnoreCase("dp")) {
                retVal = 268435456L;
            } else if (((String)scaleTypeObj).equalsIgnoreCase("px")) {
                retVal = 805306368L;
            }
        }

        return retVal;
    }
    public void removeGesture(Object gesturekey) {
        // Expects a key in the form built by addGesture: "2-1-4" means 2 fingers, id 1, type 4
        // (fling). The type part is parsed as a double and truncated, so "4.0" also works.
        String[] keys = gesturekey.toString().split("-");

        // Keys that do not split into exactly three parts are ignored. Non-numeric finger or id
        // parts throw NumberFormatException from parseInt.
        if(keys.length!=3)
            return;

        // Extract number of fingers required for the gesture
        int noOfFingers = Integer.parseInt(keys[0]);

        // Extract gesture id
        int id = Integer.parseInt(keys[1]);
        int gestureType;

        // Extract gesture type
        gestureType = (int)Double.parseDouble(keys[2].toString());

        // Pinch gestures live in scaleGestureControllers. Each missing level below (finger bucket,
        // controller, listener) ends the removal quietly.
        if(gestureType==GESTURE_SCALE) {
            SparseArray<PinchGestureHandler> scaleGestureControllerList = scaleGestureControllers.get(noOfFingers);


            if (scaleGestureControllerList == null) {
                return;
            }
            PinchGestureHandler scaleGestureController = scaleGestureControllerList.get(id);

            if (scaleGestureController == null) {
                return;
            }

            PinchGestureListener scaleGestureListener = scaleGestureController.listener;

            if (scaleGestureListener == null) {
                return;
            }

            // The closure and its params are removed together so both maps keep the same keys.
            if (scaleGestureListener.closures.get(gestureType) != null) {
                scaleGestureListener.closures.remove(Integer.valueOf(gestureType));
                scaleGestureListener.gestureParams.remove(Integer.valueOf(gestureType));
            }

            // The controller is discarded only once its listener holds no closures.
            if (scaleGestureListener.closures.isEmpty()) {
                // unbind the gesture detector from view
                if (widgetState == KONY_WIDGET_RESTORE) {
                    configureScaleGestureDetector(scaleGestureController.detector, noOfFingers);
                }
                scaleGestureController.detector = null;
                scaleGestureController.listener = null;
                // The finger bucket is removed when its last controller goes, so addGesture starts
                // ids at 0 again for that count.
                if (scaleGestureControllers.indexOfKey(noOfFingers) >= 0) {
                    scaleGestureControllers.get(noOfFingers).remove(id);
                    if (scaleGestureControllers.get(noOfFingers).size() == 0)
                        scaleGestureControllers.remove(noOfFingers);
                }
            }
        }

        else {
            SparseArray<GestureController> gestureControllerList = gestureControllers.get(noOfFingers);

            if (gestureControllerList == null) {
                return;
            }
            GestureController gestureController = gestureControllerList.get(id);

            if (gestureController == null) {
                return;
            }

            GestureListener gestureListener = gestureController.listener;

            if (gestureListener == null) {
                return;
            }

            // Slot 0 holds the single-tap closure that addGesture stores under GESTURE_TAP - 1.
            // This branch clears it only when the key object is a Double.
            if (gesturekey instanceof Double && gestureType == 1) {
                if (gestureListener.closures.get(gestureType - 1) != null) {
                    gestureListener.closures.remove(Integer.valueOf(gestureType - 1));
                    gestureListener.gestureParams.remove(Integer.valueOf(gestureType - 1));
                }
            }


            // A recycled VelocityTracker must not be used again, so the field is nulled right
            // after recycle().
            if(gestureType == GESTURE_FLING){
                if(gestureListener.velocityTracker!=null) {
                    gestureListener.velocityTracker.recycle();
                    gestureListener.velocityTracker = null;
                }
            }

            // Removes the closure stored under the parsed type itself, for example a multi-tap
            // stored at slot 1 or a swipe stored at slot 2.
            if (gestureListener.closures.get(gestureType) != null) {
                gestureListener.closures.remove(Integer.valueOf(gestureType));
                gestureListener.gestureParams.remove(Integer.valueOf(gestureType));
            }

            if (gestureListener.closures.isEmpty()) {
                // unbind the gesture detector from view
                if (widgetState == KONY_WIDGET_RESTORE) {
                    configureGestureDetector(gestureController.detector, noOfFingers);
                }
                gestureController.detector = null;
                gestureController.listener = null;
                if (gestureControllers.indexOfKey(noOfFingers) >= 0) {
                    gestureControllers.get(noOfFingers).remove(id);
                    if (gestureControllers.get(noOfFingers).size() == 0)
                        gestureControllers.remove(noOfFingers);
                }
            }
        }
    }

    /**
     * Each call creates a fresh listener and controller, so every registration gets its own id
     * even when the same type and finger count are used twice.
     */
    public String addGesture(int gestureType, Object gestureParams, Object gestureClosure) {
        String gestureKey = null;
        // Pinch handling...
        if(gestureType == GESTURE_SCALE){
            // Fingers default to 1. A "fingers" entry must be a Double, because any other type
            // throws ClassCastException; 2.7 truncates to 2.
            int noOfFingers = 1;

            // Get number of fingers from parameter table
            if (gestureParams != LuaNil.nil) {
                Object fingers = ((LuaTable) gestureParams).getTable("fingers");
                if (fingers != LuaNil.nil)
                    noOfFingers = ((Double) fingers).intValue();
            }
            PinchGestureListener scaleGestureListener = new PinchGestureListener(noOfFingers);
            scaleGestureListener.setWidget(this);
            PinchGestureHandler scaleGestureController = new PinchGestureHandler(noOfFingers, scaleGestureListener);

            SparseArray<PinchGestureHandler> scaleGestureControlList;
            if (scaleGestureControllers.indexOfKey(noOfFingers) < 0) {
                // No gesture detectors available for the number of fingers
                scaleGestureControlList = new SparseArray<>();
            } else {
                scaleGestureControlList = scaleGestureControllers.get(noOfFingers);
            }

            // Set gesture id
            int id = scaleGestureControlList.size() == 0 ? 0 : scaleGestureControlList.keyAt(scaleGestureControlList.size() - 1) + 1;
            scaleGestureControlList.put(id, scaleGestureController);

            // The put is needed when the bucket was just created and is harmless when the bucket
            // already exists.
            scaleGestureControllers.put(noOfFingers, scaleGestureControlList);

            // The detector is bound now only in the restore state; in any other state the
            // controller is only stored.
            if (widgetState == KONY_WIDGET_RESTORE) {
                bindScaleGestureDetector(scaleGestureController.detector, scaleGestureController.fingerCount);
            }

            PinchGestureListener slistener = scaleGestureController.listener;
            slistener.closures.put(new Integer(gestureType), gestureClosure);
            slistener.gestureParams.put(new Integer(gestureType), gestureParams);

            // The key's third part comes from PinchGestureListener, so removeGesture treats it as
            // a pinch only when it parses to GESTURE_SCALE.
            gestureKey = noOfFingers + "-" + id + "-" + PinchGestureListener.pinchGestureType.toString();

        }
        else{
            int noOfFingers = 1;

            // Get number of fingers from parameter table
            if (gestureParams != LuaNil.nil) {
                Object fingers = ((LuaTable) gestureParams).getTable("fingers");
                if (fingers != LuaNil.nil)
                    noOfFingers = ((Double) fingers).intValue();
            }

            GestureListener gestureListener = new GestureListener(noOfFingers);
            gestureListener.setWidget(this);
            GestureController gestureController = new GestureController(noOfFingers, gestureListener);

            SparseArray<GestureController> gestureControlList;
            if (gestureControllers.indexOfKey(noOfFingers) < 0) {
                // No gesture detectors available for the number of fingers
                gestureControlList = new SparseArray<>();
            } else {
                gestureControlList = gestureControllers.get(noOfFingers);
            }

            // Set gesture id
            int id = gestureControlList.size() == 0 ? 0 : gestureControlList.keyAt(gestureControlList.size() - 1) + 1;
            gestureControlList.put(id, gestureController);

            gestureControllers.put(noOfFingers, gestureControlList);

            if (widgetState == KONY_WIDGET_RESTORE) {
                bindGestureDetector(gestureController.detector, gestureController.fingerCount);
            }
            GestureListener listener = gestureController.listener;
            // "taps" defaults to 1 and must be a Double when present.
            if (gestureType == GESTURE_TAP) {
                // Check for number of taps required
                int taps = 1;
                if (gestureParams != LuaNil.nil) {
                    Object tapObject = ((LuaTable) gestureParams).getTable("taps");
                    if (tapObject != LuaNil.nil) {
                        taps = ((Double) tapObject).intValue();
                    }
                }

                // Taps of 1 go to slot 0 with singleTapType in the key; any other count, such as
                // 2, goes to slot 1 with multiTapType.
                if (taps == 1) {
                    listener.closures.put(new Integer(gestureType - 1), gestureClosure);
                    listener.gestureParams.put(new Integer(gestureType - 1), gestureParams);
                    gestureKey = noOfFingers + "-" + id + "-" +
                            GestureListener.singleTapType.toString();
                } else {
                    listener.closures.put(new Integer(gestureType), gestureClosure);
                    listener.gestureParams.put(new Integer(gestureType), gestureParams);
                    gestureKey = noOfFingers + "-" + id + "-" + GestureListener.multiTapType.toString();
                }
            } else if (gestureType == GESTURE_SWIPE) {
                // Swipe distance and velocity are optional and truncated to int before they are
                // passed to the listener.
                if (gestureParams != LuaNil.nil) {
                    Object swipeDistObj = ((LuaTable) gestureParams).getTable("swipedistance");
                    if (swipeDistObj != LuaNil.nil) {
                        listener.setSwipeDistance(((Double) swipeDistObj).intValue());
                    }

                    Object swipeVelObj = ((LuaTable) gestureParams).getTable("swipevelocity");
                    if (swipeVelObj != LuaNil.nil) {
                        listener.setSwipeVelocity(((Double) swipeVelObj).intValue());
                    }
                }
                listener.closures.put(new Integer(gestureType), gestureClosure);
                listener.gestureParams.put(new Integer(gestureType), gestureParams);
                gestureKey = noOfFingers + "-" + id + "-" + GestureListener.swipeType.toString();
            } else if (gestureType == GESTURE_LONG_PRESS) {
                listener.closures.put(new Integer(gestureType), gestureClosure);
                listener.gestureParams.put(new Integer(gestureType), gestureParams);
                gestureKey = noOfFingers + "-" + id + "-" + GestureListener.longPressType.toString();
            } else if (gestureType == GESTURE_FLING) {
                listener.closures.put(new Integer(gestureType), gestureClosure);
                listener.gestureParams.put(new Integer(gestureType), gestureParams);
                gestureKey = noOfFingers + "-" + id + "-" + GestureListener.flingType.toString();
            }
        }

        // Stays null for a non-scale type other than 1 to 4. In that case the controller is still
        // registered and bound, but no closure is stored.
        return gestureKey;
    }

    @Override
    public void cleanAnimations(boolean didDetachView) {

        // Children are cleaned first, recursing through nested containers, and the container's own
        // animations are cleaned afterwards by the super call.
        int childCount = childWidgets.size();
        if (childCount > 0) {
            LuaWidget childwidget;
            for (int i = 0; i < childCount; i++) {
                childwidget = childWidgets.get(i);
                if (childwidget instanceof ContainerWidget) {
                    ((ContainerWidget)childwidget).cleanAnimations(didDetachView);
                } else {
                    childwidget.cleanAnimations(didDetachView);
                }
            }
        }
        super.cleanAnimations(didDetachView);
    }

    /**
     * Checks this widget's own animation object first, then the children depth first, and stops at
     * the first animating widget it finds.
     */
    public boolean isAnimating() {
        if (getAnimationObject() != null) {
            return true;
        }

        int childCount = childWidgets.size();
        LuaWidget childwidget;
        for (int i = 0; i < childCount; i++) {
            childwidget = childWidgets.get(i);
            if (childwidget instanceof ContainerWidget) {
                if (((ContainerWidget)childwidget).isAnimating()) {
                    return true;
                }
                // A nested container has already checked its own animation object inside
                // isAnimating, so no second check is needed.
                continue;
            }

            if (childwidget.getAnimationObject() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the field itself, so changes made by the caller alter this widget's registrations.
     */
    public SparseArray<SparseArray<GestureController>> getGestureControllers() {
        return gestureControllers;
    }


    public SparseArray<SparseArray<PinchGestureHandler>> getScaleGestureControllers() {
        return scaleGestureControllers;
    }

    public abstract void bindGestureDetector(GestureDetector mdc, int fingers);

    public abstract void bindScaleGestureDetector(ScaleGestureDetector mdc, int fingers);

    /**
     * Returns null unless both async rendering and child copying are enabled. Otherwise it returns
     * a shallow copy that holds the same widget objects in the same order.
     */
    public ArrayList<LuaWidget> getChildWidgetsCopy() {
        // Make a copy of the childWidgets list
        ArrayList<LuaWidget> duplicateChildWidgets = null;
        if (KonyMain.isAsyncRendering && KonyMain.isChildCopyEnabled) {
            duplicateChildWidgets = new ArrayList<LuaWidget>(childWidgets);
            Collections.copy(duplicateChildWidgets, childWidgets);
        }
        return duplicateChildWidgets;
    }

    public void setParentComponentScope(String aParentComponentScope) {
        this.parentComponentScope = aParentComponentScope;
    }

    public String getParentComponentScope() {
        return this.parentComponentScope;
    }

    public void addSwipeMoveWidget(LuaWidget swipeMoveWidget) {
        // Ids are compared by value through contains, so adding the same widget twice keeps a
        // single entry.
        if (swipeMoveWidget != null && !swipeMoveWidgetIds.contains(swipeMoveWidget.getID())) {
            swipeMoveWidgetIds.add(swipeMoveWidget.getID());
        }

    }

    public void removeSwipeMoveWidget(LuaWidget swipeMoveWidget) {
        if (swipeMoveWidget != null && swipeMoveWidgetIds.contains(swipeMoveWidget.getID())) {
            swipeMoveWidgetIds.remove(swipeMoveWidget.getID());
        }
    }

    /**
     * Each stored id is resolved first among the children. If no child matches and the id equals
     * this container's own id, the container resets itself.
     */
    public void resetSwipeMoves() {

        if (swipeMoveWidgetIds.size() == 0) {
            return;
        }

        // Reset the move for all swipe moved widgets
        LuaWidget lWidget;
        for (String id : swipeMoveWidgetIds) {
            lWidget = getChildWidget(id);
            if (lWidget != null) {
                lWidget.resetSwipeMove();
            } else {
                if(this.getTable("id").toString().equalsIgnoreCase(id)) {
                    this.resetSwipeMove();
                }
            }
        }
        // The list is cleared even for ids that matched no widget, so stale ids do not carry over
        // to the next reset.
        swipeMoveWidgetIds.clear();
    }

    /**
     * Narrows the layoutType field to int.
     */
    public int getLayoutType() {
        return (int) layoutType;
    }
}
