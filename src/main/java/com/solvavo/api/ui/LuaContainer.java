/*
 * Abstract base for container widgets; it holds their child widgets and the gesture recognizers
 * attached to them. Children are tracked in the childwidgets list and also in a growable
 * view-order array, mChildren, whose positions are shifted past children that are still animating
 * out. Gesture recognizers are grouped by finger count and by a numeric slot. addGestureRecognizer
 * returns a "fingers-slot-type" key, and removeGestureRecognizer parses that key to find the
 * controller again. Removing a child first goes through removeFromLua; only while widgetState is
 * KONY_WIDGET_RESTORE is removeInUIThread then posted to the main thread, and that same state
 * controls whether gesture detectors are attached right away.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.animation.CSSAnimation;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.GestureListenerUtil;
import com.solvavo.api.util.ScaleGestureListenerUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A container widget that manages a group of child widgets.
 */
public abstract class LuaContainer extends LuaWidget {

    public LuaContainer() {
        super();
    }

    public LuaContainer(LuaTable table, Hashtable<?, ?> hashtable) {
        super(table, hashtable);
    }

    public LuaContainer(int width, int height, boolean wrapContent) {
        super(width, height, wrapContent);
    }

    public LuaContainer(int width, int height, float sensitivity,
            boolean isThreshold) {
        super(width, height, sensitivity, isThreshold);
    }

    public static final String ATTR_DEFAULT_UNIT_SIZE = "defaultUnitSize";
    /**
     * Values stored in segUITemplateContainerType by setSegUITemplateBoxType; isSegUITemplateBox
     * and isSegUIRowTemplateBox compare against them.
     */
    public static final int SEGUI_SECTION_HDR_TEMPLATE = 100;
    public static final int SEGUI_ROW_TEMPLATE = 101;
    public static final int SEGUI_SECTION_FTR_TEMPLATE = 102;
    /**
     * Child widgets in the order the container keeps them; the recursive walks below (animations,
     * unparenting, animation checks) go through this list.
     */
    public ArrayList<LuaWidget> childwidgets = new ArrayList<LuaWidget>();
    public ArrayList<LuaWidget> leafwidgets = new ArrayList<LuaWidget>();
    public boolean screenLevel = false;
    private Object templateParent = null;
    public RowTemplateChildsUpdatedListener rowTemplateChildsUpdatedListener;
    public int segUITemplateContainerType;
    public boolean hasToPropagateParent = true;
    public boolean isControllerExists = false;
    /**
     * Outer key is the finger count; inner key is the slot number that appears in the middle of a
     * recognizer key, mapped to the controller that owns the detector and listener.
     */
    public SparseArray<SparseArray<KonyGestureController>> mGestureControllerList = new SparseArray<SparseArray<KonyGestureController>>();
    /**
     * Same layout as mGestureControllerList, but holds the pinch (scale) controllers.
     */
    public SparseArray<SparseArray<KonyScaleGestureController>> mScaleGestureControllerList = new SparseArray<SparseArray<KonyScaleGestureController>>();
    /**
     * Gesture type numbers as passed to addGestureRecognizer; PINCH goes to the scale lists and
     * every other type goes to the plain gesture lists.
     */
    static final public Integer KONY_GESTURE_TYPE_TAP = Integer.valueOf(1);
    static final public Integer KONY_GESTURE_TYPE_SWIPE = Integer.valueOf(2);
    static final public Integer KONY_GESTURE_TYPE_LONG_PRESS = Integer
            .valueOf(3);
    static final public Integer KONY_GESTURE_TYPE_PAN = Integer.valueOf(4);
    static final public Integer KONY_GESTURE_TYPE_ROTATION = Integer
            .valueOf(5);
    static final public Integer KONY_GESTURE_TYPE_PINCH = Integer.valueOf(6);

    private String parentComponentPath = "";

    /* The children in the order of their views, as a shown container keeps them. */
    protected LuaWidget[] mChildren;
    /**
     * Number of slots of mChildren in use; entries at or beyond it are null or stale.
     */
    protected int mChildrenCount;
    /** Positions of children that are still drawn while they animate out. */
    protected ArrayList<Integer> disappearingChildIndecies = new ArrayList<Integer>();
    /** Set when a change of the children is animated; the next layout animates it. */
    public boolean animated;

    /**
     * IDs of widgets with a swipe configuration.
     */
    private Vector<String> swipeConfigWidgets = new Vector<String>();

    public void initialize() {
    }

    /**
     * Returns the child widgets; null by default.
     */
    public ArrayList<LuaWidget> getContainerChildWidgets() {
        return null;
    }

    /**
     * Adds the provided children widgets to this container based on the provided "addChilsToParentScope"
     * mode.
     */
    public abstract void addChildWidgetsToParentScope(Object[] widgetsArr, boolean addChilsToParentScope);

    /**
     * Implements the creation of another widget that is a copy of this one.
     */
    public abstract LuaWidget createClone(LuaWidget widget);

    /**
     * Implements the creation of another widget that is a copy of this one, and should perform some additional
     * task if mustCloneChilds is true.
     */
    public abstract LuaWidget createClone(LuaWidget widget,
            boolean mustCloneChilds);

    public abstract boolean removeFromLua(Object rowWidget);

    public abstract void removeInUIThread(Object widget, Object container);

    /**
     * UI utility function.
     *
     * @param viewGroup
     */
    public void unParentFrom(ViewGroup viewGroup) {
    }

    /** Inserts a child into the children array at a position (appends past the end). */
    protected void addInArray(LuaWidget child, int index) {
        if (mChildren == null) {
            // The array is created lazily on the first insert, with room for 12 children.
            mChildren = new LuaWidget[12];
        } else if (mChildrenCount == mChildren.length) {
            // A full array grows by 12 slots; for example, at 12 of 12 a 24-slot array is made and
            // the 12 live entries are copied into it.
            LuaWidget[] grown = new LuaWidget[mChildren.length + 12];
            System.arraycopy(mChildren, 0, grown, 0, mChildrenCount);
            mChildren = grown;
        }
        // An index below zero or past the count is treated as an append, so a bad index never
        // leaves a gap.
        if (index < 0 || index > mChildrenCount) {
            index = mChildrenCount;
        }
        // Shifts the tail right by one to open the slot; for example, with 5 children and index 2,
        // entries 2..4 move to 3..5.
        System.arraycopy(mChildren, index, mChildren, index + 1, mChildrenCount - index);
        mChildren[index] = child;
        mChildrenCount++;
    }

    /** Removes the child at a position of the children array. */
    protected void removeFromArray(Integer index) {
        // Null or out-of-range indexes are ignored instead of throwing.
        if (index == null || index < 0 || index >= mChildrenCount) {
            return;
        }
        // Shifts the tail left over the removed slot, then nulls the old last slot so the array
        // holds no stale reference past the count.
        System.arraycopy(mChildren, index + 1, mChildren, index, mChildrenCount - index - 1);
        mChildren[--mChildrenCount] = null;
    }

    /** The position of a child in the children array, or -1. */
    protected int indexOfChild(LuaWidget child) {
        for (int i = 0; i < mChildrenCount; i++) {
            // Compares by identity, not equals, so only this exact widget instance matches.
            if (mChildren[i] == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The view position for a position that the script gives: children that are still drawn while
     * they animate out come before it.
     */
    protected int getChildConvertedIndex(int index) {
        int converted = index;
        // Sorted copy: the shift adds up as it goes, so positions have to be checked in ascending
        // order. For example, with disappearing {3,1} and index 2, sorting gives [1,3]; 1<=2 makes
        // 3, then 3<=3 makes 4.
        ArrayList<Integer> disappearing = new ArrayList<Integer>(disappearingChildIndecies);
        java.util.Collections.sort(disappearing);
        for (Integer position : disappearing) {
            if (position <= converted) {
                converted++;
            }
        }
        return converted;
    }

    /** The container's view. */
    public android.view.View getView() {
        return getWidget();
    }

    /** kony.ui.remove: removes a child widget from the container and from its view. */
    public void removeWidget(LuaWidget child) {
        remove(child, this);
    }

    /** kony.ui.removeAll: removes every child widget. */
    public void removeAll() {
        // Iterates over a copy so that changes remove makes to childwidgets cannot disturb the
        // loop.
        for (LuaWidget child : new ArrayList<LuaWidget>(childwidgets)) {
            remove(child, this);
        }
    }

    /** Asks for a new layout of the container's view after its children changed. */
    public void updateLayoutIfChanged() {
        android.view.View view = getWidget();
        // Nothing to lay out when the container has no view yet.
        if (view != null) {
            view.requestLayout();
        }
    }

    /** Forgets a removed child that was still drawn while it animated out. */
    public void removePendingRemovals(LuaWidget child) {
        // The child's current view position is the value stored in disappearingChildIndecies; a
        // child not in the array leaves the list untouched.
        int index = indexOfChild(child);
        if (index >= 0) {
            // Boxing to Integer selects remove(Object), which removes the matching value;
            // remove(int) would drop whatever entry sits at that list position.
            disappearingChildIndecies.remove(Integer.valueOf(index));
        }
    }

    /** An add, remove or replace animation is a table of animation properties. */
    protected boolean isValidAnimation(Object animation) {
        // Anything that is not a LuaTable, or is a table with no hash entries, is not an
        // animation.
        return animation instanceof LuaTable && ((LuaTable) animation).hashSize() > 0;
    }

    public boolean isScreenLevel() {
        return false;
    }

    /**
     * Clean up animations on this container and all children containers/widgets.
     * 
     * @param isErase
     */
    @Override
    public void cleanAnimations(boolean isErase) {
        LuaWidget child;
        // Cleans every child first (containers recurse into their own children), then this
        // container's own animations through super.
        int size = childwidgets.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                child = childwidgets.get(i);
                if (child instanceof LuaContainer) {
                    ((LuaContainer) child).cleanAnimations(isErase);
                } else {
                    child.cleanAnimations(isErase);
                }
            }
        }
        super.cleanAnimations(isErase);
    }

    public void unparentAllChildren(LuaWidget rootNode) {
        // A null child list means there is nothing to unparent.
        if (childwidgets == null)
            return;
        int size = childwidgets.size();
        LuaWidget child;
        LuaContainer container;
        LuaWidget widget;
        String id;
        for (int i = 0; i < size; i++) {
            child = childwidgets.get(i);
            id = child.getID();
            // Each descendant's ID entry is cleared on the root's table, not on this container,
            // and the same rootNode is passed down so the whole subtree is cleared on one table.
            widget = rootNode;
            widget.setTable(id, null);

            if (child instanceof LuaContainer) {
                container = (LuaContainer) child;
                container.unparentAllChildren(rootNode);
            }
        }

    }

    public String addGestureRecognizer(final int gestureType,
            final Object gestureSetupParams, final Object callbackFunction) {
        String key = null;
        // Pinch recognizers use a scale detector and separate lists, so they take the else branch
        // below.
        if (gestureType != KONY_GESTURE_TYPE_PINCH.intValue()) {
            int noOfFingers = 1; // default value
            // "fingers" is read as a Lua number (a Double) and truncated; a nil setup table or a
            // nil field keeps the default of one finger.
            if ((gestureSetupParams != LuaNil.nil)
                    && (((LuaTable) gestureSetupParams)
                            .getTable("fingers") != LuaNil.nil)) {
                noOfFingers = ((Double) ((LuaTable) gestureSetupParams)
                        .getTable("fingers"))
                        .intValue();
            }
            // Each call builds a new listener and controller, so several recognizers with the same
            // finger count get separate detectors in separate slots.
            GestureListenerUtil gestureListener = new GestureListenerUtil(noOfFingers);
            gestureListener.setInstanceForCB(this);
            KonyGestureController savedKonyGestureController = new KonyGestureController(
                    noOfFingers, gestureListener);
            SparseArray<KonyGestureController> list;
            // Reuses the slot map for this finger count, or starts an empty one that is stored
            // back in mGestureControllerList below.
            if (mGestureControllerList.indexOfKey(noOfFingers) < 0) {
                list = new SparseArray<KonyGestureController>();
            } else {
                list = mGestureControllerList.get(noOfFingers);
            }
            // The slot is one past the highest slot in use, so the first recognizer for a finger
            // count gets slot 0 and a new slot never lands on an occupied key.
            int listSize = list.size() == 0 ? 0 : list.keyAt(list.size() - 1) + 1;
            // SparseArray keeps its keys sorted, so keyAt(size-1) is the largest slot. For
            // example, slots {0,2} left after slot 1 was removed give the new slot 3, which avoids
            // clashing with a slot whose key was already returned.
            list.put(listSize, savedKonyGestureController);

            mGestureControllerList.put(noOfFingers, list);
            // The detector is attached to the view only while the widget is in the restored state;
            // otherwise the controller is just stored in the list.
            if (widgetState == KONY_WIDGET_RESTORE) {
                setKonyGestureDetector(savedKonyGestureController.gestureDetector,
                        savedKonyGestureController.noOfFingers);
            }
            gestureListener = savedKonyGestureController.mGestureListener;
            StringBuilder str;
            if (gestureType == KONY_GESTURE_TYPE_TAP
                    .intValue()) {
                // "taps" selects single or double tap; any value other than 1 is handled as a
                // double tap.
                int count = 1; // For single tap count will be 1 and for double
                               // it will be 2
                if (gestureSetupParams != LuaNil.nil) {
                    LuaTable tbl = (LuaTable) gestureSetupParams;
                    Object value = tbl
                            .getTable("taps");
                    if (value != LuaNil.nil) {
                        count = ((Double) value).intValue();
                    }
                }
                if (count == 1) {
                    // A single tap is stored under gestureType-1 (0), so single and double tap
                    // callbacks have separate entries in gestureMap.
                    gestureListener.gestureMap.put(
                            new Integer(gestureType - 1), callbackFunction);
                    gestureListener.gestureSetupParams.put(
                            new Integer(gestureType - 1), gestureSetupParams);
                    // The key is fingers, slot and the listener's gesture constant joined by "-",
                    // which removeGestureRecognizer splits into exactly three parts.
                    str = new StringBuilder();
                    str.append(noOfFingers);
                    str.append("-");
                    str.append(listSize);
                    str.append("-");
                    str.append(GestureListenerUtil.KONY_GESTURE_TYPE_SINGLE_TAP);
                } else {
                    gestureListener.gestureMap.put(
                            new Integer(gestureType), callbackFunction);
                    gestureListener.gestureSetupParams.put(
                            new Integer(gestureType), gestureSetupParams);
                    str = new StringBuilder();
                    str.append(noOfFingers);
                    str.append("-");
                    str.append(listSize);
                    str.append("-");
                    str.append(GestureListenerUtil.KONY_GESTURE_TYPE_DOUBLE_TAP);
                }
            } else if (gestureType == KONY_GESTURE_TYPE_SWIPE
                    .intValue()) {
                // Optional swipe thresholds; both are read as Lua numbers and truncated to int
                // before they reach the listener.
                if (gestureSetupParams != LuaNil.nil) {
                    LuaTable setupParams = ((LuaTable) gestureSetupParams);
                    Object value = setupParams
                            .getTable("swipedistance");
                    if (value != LuaNil.nil) {
                        gestureListener.setSwipeDistance(((Double) value)
                                .intValue());
                    }
                    value = setupParams
                            .getTable("swipevelocity");
                    if (value != LuaNil.nil) {
                        gestureListener.setSwipeVelocity(((Double) value)
                                .intValue());
                    }
                }
                gestureListener.gestureMap.put(new Integer(gestureType),
                        callbackFunction);
                gestureListener.gestureSetupParams.put(
                        new Integer(gestureType), gestureSetupParams);
                str = new StringBuilder();
                str.append(noOfFingers);
                str.append("-");
                str.append(listSize);
                str.append("-");
                str.append(GestureListenerUtil.KONY_GESTURE_TYPE_SWIPE);
            } else if (gestureType == KONY_GESTURE_TYPE_LONG_PRESS
                    .intValue()) {
                gestureListener.gestureMap.put(new Integer(gestureType),
                        callbackFunction);
                gestureListener.gestureSetupParams.put(
                        new Integer(gestureType), gestureSetupParams);
                str = new StringBuilder();
                str.append(noOfFingers);
                str.append("-");
                str.append(listSize);
                str.append("-");
                str.append(GestureListenerUtil.KONY_GESTURE_TYPE_LONG_PRESS);
            } else if (gestureType == KONY_GESTURE_TYPE_PAN.intValue()) {
                gestureListener.gestureMap.put(new Integer(gestureType),
                        callbackFunction);
                gestureListener.gestureSetupParams.put(
                        new Integer(gestureType), gestureSetupParams);
                str = new StringBuilder();
                str.append(noOfFingers);
                str.append("-");
                str.append(listSize);
                str.append("-");
                str.append(GestureListenerUtil.KONY_GESTURE_TYPE_PAN);
            } else {
                // Types other than tap, swipe, long press and pan get no key, though the
                // controller built above has already been put in its slot.
                return null;
            }
            key = str.toString();
        } else {
            // The pinch path repeats the same finger-count and slot steps as above, using the
            // scale controller lists.
            int fingers = 1; // default value
            if (gestureSetupParams != LuaNil.nil) {
                final Object val = ((LuaTable) gestureSetupParams)
				    .getTable("fingers");
                if (val != LuaNil.nil) {
                    fingers = ((Double) val).intValue();
                }
            }
            ScaleGestureListenerUtil sgl = new ScaleGestureListenerUtil(
                    fingers);
            sgl.setInstanceForCB(this);
            KonyScaleGestureController sgc = new KonyScaleGestureController(
                    fingers, sgl);
            SparseArray<KonyScaleGestureController> list;
            if (mScaleGestureControllerList.indexOfKey(fingers) < 0) {
                list = new SparseArray<KonyScaleGestureController>();
            } else {
                list = mScaleGestureControllerList.get(fingers);
            }
            // Same slot rule as for other gestures: one past the largest slot key in use, or 0
            // when the finger count has none yet.
            int listSize = list.size() == 0 ? 0 : list.keyAt(list.size() - 1) + 1;
            list.put(listSize, sgc);

            mScaleGestureControllerList.put(fingers, list);
            // As with other gestures, the scale detector is attached only in the restored widget
            // state.
            if (widgetState == KONY_WIDGET_RESTORE) {
                setKonyScaleGestureDetector(sgc.scaleGestureDetector,
                        sgc.noOfFingers);
            }
            sgl = sgc.mScaleGestureListener;
            sgl.gestureMap.put(new Integer(gestureType), callbackFunction);
            sgl.gestureSetupParams.put(new Integer(gestureType),
                    gestureSetupParams);
            // For example, two fingers in the first slot give "2-0-" followed by the scale
            // listener's pinch constant.
            key = new StringBuilder().append(fingers).append("-")
                    .append(listSize).append("-")
                    .append(ScaleGestureListenerUtil.KONY_GESTURE_TYPE_PINCH)
                    .toString();
        }
        return key;
    }

    public void removeGestureRecognizer(Object index) {
        SparseArray<KonyGestureController> list;
        KonyGestureController savedKonyGestureController;
        SparseArray<KonyScaleGestureController> sList;
        KonyScaleGestureController sSavedKonyScaleGestureController;
        SparseArray<?> controllerLists;
        String value = index.toString();
        // Expects a key in the "fingers-slot-type" form built by addGestureRecognizer; a key
        // without exactly three parts is ignored, and non-numeric parts make the parse calls
        // throw.
        String[] splitvalues = value.split("-");
        if (splitvalues.length != 3) {
            return;
        }
        int noOfFingers = Integer.parseInt(splitvalues[0]);
        int listSize = Integer.parseInt(splitvalues[1]);
        // Parsing the type as a double also accepts forms such as "4.0", which are truncated to
        // int.
        int gestureType = (int) Double.parseDouble(splitvalues[2].toString());
        if (gestureType != KONY_GESTURE_TYPE_PINCH.intValue()) {
            // A finger count or slot that is no longer registered ends the call quietly, so
            // removing the same key twice has no effect.
            list = mGestureControllerList.get(noOfFingers);
            if (list == null) {
                return;
            }
            savedKonyGestureController = list.get(listSize);
            if (savedKonyGestureController == null) {
                return;
            }
            GestureListenerUtil gestureListener = savedKonyGestureController.mGestureListener;
            if (gestureListener == null) {
                return;
            }
            if (index instanceof Double
                    && gestureType == 1) {
                if (gestureListener.gestureMap.get(gestureType - 1) != null) {
                    gestureListener.gestureMap.remove(Integer.valueOf(gestureType - 1));
                    gestureListener.gestureSetupParams.remove(Integer.valueOf(gestureType - 1));
                }
            }
            // Pan keeps a velocity tracker; it is recycled and dropped when a pan recognizer is
            // removed.
            if (gestureType == KONY_GESTURE_TYPE_PAN.intValue()) {
                if (gestureListener.mVelocityTracker != null) {
                    gestureListener.mVelocityTracker.recycle();
                    gestureListener.mVelocityTracker = null;
                }
            }
            if (gestureListener.gestureMap.get(gestureType) != null) {
                gestureListener.gestureMap.remove(Integer.valueOf(gestureType));
                gestureListener.gestureSetupParams.remove(Integer.valueOf(gestureType));
            }
            // The listener may still serve other gesture types; only once its map is empty are the
            // detector and the controller torn down.
            if (!gestureListener.gestureMap.isEmpty()) {
                return;
            }
            // The detector is detached from the view only if it could have been attached, which
            // happens only in the restored state.
            if (widgetState == KONY_WIDGET_RESTORE) {
                removeKonyGestureDetector(
                        savedKonyGestureController.gestureDetector,
                        noOfFingers);
            }
            savedKonyGestureController.gestureDetector = null;
            savedKonyGestureController.mGestureListener = null;
            // Drops the slot, and when no slots remain for this finger count, the shared tail
            // below drops the finger-count entry as well.
            if (mGestureControllerList.indexOfKey(noOfFingers) < 0) {
                return;
            }
            mGestureControllerList.get(noOfFingers).remove(listSize);
            if (mGestureControllerList.get(noOfFingers).size() != 0) {
                return;
            }
            controllerLists = mGestureControllerList;
        } else {
            // Scale (pinch) removal follows the same steps: find the slot, drop the callback, and
            // tear down only when the listener holds nothing more.
            sList = mScaleGestureControllerList.get(noOfFingers);
            if (sList == null) {
                return;
            }
            sSavedKonyScaleGestureController = sList.get(listSize);
            if (sSavedKonyScaleGestureController == null) {
                return;
            }
            ScaleGestureListenerUtil sgl = sSavedKonyScaleGestureController.mScaleGestureListener;
            if (sgl == null) {
                return;
            }
            if (sgl.gestureMap.get(gestureType) != null) {
                sgl.gestureMap.remove(Integer.valueOf(gestureType));
                sgl.gestureSetupParams.remove(Integer.valueOf(gestureType));
            }
            if (!sgl.gestureMap.isEmpty()) {
                return;
            }
            if (widgetState == KONY_WIDGET_RESTORE) {
                removeKonyScaleGestureDetector(
                        sSavedKonyScaleGestureController.scaleGestureDetector,
                        noOfFingers);
            }
            sSavedKonyScaleGestureController.scaleGestureDetector = null;
            sSavedKonyScaleGestureController.mScaleGestureListener = null;
            if (mScaleGestureControllerList.indexOfKey(noOfFingers) < 0) {
                return;
            }
            mScaleGestureControllerList.get(noOfFingers).remove(listSize);
            if (mScaleGestureControllerList.get(noOfFingers).size() != 0) {
                return;
            }
            controllerLists = mScaleGestureControllerList;
        }
        // Reached only when the finger count's slot map is now empty; removes that finger-count
        // entry from the plain or the scale controller lists.
        controllerLists.remove(noOfFingers);
    }

    public abstract void removeKonyGestureDetector(GestureDetector detector, int noOfFingers);

    public abstract void removeKonyScaleGestureDetector(ScaleGestureDetector detector, int noOfFingers);

    public abstract void setKonyGestureDetector(GestureDetector detector, int noOfFingers);

    public abstract void setKonyScaleGestureDetector(ScaleGestureDetector detector, int noOfFingers);

    public SparseArray<SparseArray<KonyGestureController>> getGestureControllerList() {
        return mGestureControllerList;
    }

    public SparseArray<SparseArray<KonyScaleGestureController>> getScaleGestureControllerList() {
        return mScaleGestureControllerList;
    }

    public long getDefaultUnitSize() {
        Object defaultUnit = super.getTable(ATTR_DEFAULT_UNIT_SIZE);
        long defaultUnitVal = KonyFlexLayout.UnitSize.DEFAULT;
        // The value from getConvertedParamValue is compared case-insensitively with "%", "dp" and
        // "px"; null or any other string keeps UnitSize.DEFAULT.
        Object firstUnit = CommonUtil.getConvertedParamValue(defaultUnit, 2);
        if (firstUnit != LuaNil.nil) {
            if (firstUnit == null)
                return defaultUnitVal;
            if ("%".equalsIgnoreCase((String) firstUnit)) {
                defaultUnitVal = KonyFlexLayout.UnitSize.PERCENT;
            }

            else if ("dp".equalsIgnoreCase((String) firstUnit)) {
                defaultUnitVal = KonyFlexLayout.UnitSize.DIP;
            } else if ("px".equalsIgnoreCase((String) firstUnit)) {
                defaultUnitVal = KonyFlexLayout.UnitSize.PIXEL;
            }
        }
        return defaultUnitVal;
    }

    public boolean isSegUITemplateBox() {
        // Row templates and section header templates count as template boxes; section footer
        // templates do not.
        return (this.segUITemplateContainerType == SEGUI_ROW_TEMPLATE || this.segUITemplateContainerType == SEGUI_SECTION_HDR_TEMPLATE);
    }

    public boolean isSegUIRowTemplateBox() {
        return (this.segUITemplateContainerType == SEGUI_ROW_TEMPLATE);
    }

    public int getLayoutType() {
        return this.layoutType;
    }

    public boolean isHeader() {
        return false;
    }

    public boolean isFooter() {
        return false;
    }

    public boolean isSegHeader() {
        return false;
    }

    public boolean isSegFooter() {
        return false;
    }

    public void setSegUITemplateBoxType(int type) {
        segUITemplateContainerType = type;
    }

    public void setRowTemplateChildsUpdatedListener(
            RowTemplateChildsUpdatedListener listener) {
        rowTemplateChildsUpdatedListener = listener;
    }

    public void setTemplateParent(Object templateParent) {
        this.templateParent = templateParent;
    }

    public Object getTemplateParent() {
        return templateParent;
    }

    public void setParentComponentScopePath(String path) {
        this.parentComponentPath = path;
    }

    public String getParentComponentPath() {
        return this.parentComponentPath;
    }

    public void addSwipeConfigWidget(final LuaWidget widget) {
        if (widget == null)
            return;
        final String id = widget.getID();
        // IDs are kept unique, so adding a widget twice records it once.
        if (swipeConfigWidgets.contains(id) == false) {
            swipeConfigWidgets.add(id);
        }
    }

    public void removeSwipeConfigWidget(final LuaWidget widget) {
        if (widget == null)
            return;
        final String id = widget.getID();
        if (swipeConfigWidgets.contains(id)) {
            swipeConfigWidgets.remove(id);
        }
    }

    public void resetSegmentChildsSwipeConfig() {
        if (swipeConfigWidgets.size() == 0)
            return;
        // Each recorded ID resolves to a child, whose swipe is reset; if there is no such child
        // and the ID matches this container's own "id" (ignoring case), the container resets
        // itself.
        for (String id : swipeConfigWidgets) {
            LuaWidget child = getChildWidget(id);
            if (child != null) {
                child.resetSwipeMove();
            } else if (getTable("id").toString().equalsIgnoreCase(id)) {
                resetSwipeMove();
            }
        }
        // The set is emptied after every reset pass, so widgets must be added again before the
        // next one.
        swipeConfigWidgets.clear();
    }

    public int hasSearchBox() {
        return 0;
    }

    /**
     * @return true if container or any of its child widget is animating , otherwise false.
     */
    public boolean isChildOrContainerAnimating() {
        // Returns on the first animation found, checking this container first and then its subtree
        // depth first.
        if (getAnimationObject() != null) {
            return true;
        } else {
            int l = childwidgets.size();
            for (int i = 0; i < l; i++) {
                LuaWidget child = childwidgets.get(i);
                if (child instanceof LuaContainer) {
                    LuaContainer currentContainer = (LuaContainer) child;
                    if (currentContainer.isChildOrContainerAnimating()) {
                        return true;
                    }
                } else {
                    CSSAnimation childObject = child.getAnimationObject();
                    if (childObject != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Synchronized so that concurrent removals on the same container do not interleave.
     */
    public synchronized void remove(final Object rowWidget,final Object containerWidget){
        // Null, Lua nil and non-widget arguments are ignored.
        if (rowWidget == null || rowWidget == LuaNil.nil || rowWidget instanceof LuaWidget==false) return;
        // Stops when the script-side removal reports failure, so the parent link, the listener and
        // the view are left as they were.
        if (!removeFromLua(rowWidget)) {
            return;
        }
        ((LuaTable) rowWidget).setTable(ATTR_WIDGET_PARENT, LuaNil.nil);
        if (rowTemplateChildsUpdatedListener != null) {
            rowTemplateChildsUpdatedListener.onRowTemplateChildsUpdated(this);
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            Runnable work = new Runnable() {
                @Override
                public void run() {
                    // widgetState is checked again when the runnable runs on the main thread,
                    // because the state may change between posting and running; the view is only
                    // updated if the container is still restored.
                    if (widgetState == KONY_WIDGET_RESTORE) {
                        removeInUIThread(rowWidget, containerWidget);
                    }
                }
                
            };

            KonyMain.runOnMainThread(work);
        }
    }
}
