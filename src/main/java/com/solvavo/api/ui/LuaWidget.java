package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.solvavo.android.KonyMain;
import com.solvavo.animation.CSSAnimation;
import com.solvavo.animation.CSSObjectAnimators;
import com.solvavo.animation.IAnimationCallbacks;
import com.solvavo.animation.KonyTransform;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.segui2.OnWidgetInSegUIDataChangeListener;
import com.solvavo.api.ui.segui2.SegUIWidgetDataChangeHolder;
import com.solvavo.events.KonyPlatformEventListener;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import android.util.SparseArray;
import com.solvavo.animation.PropertyStructure;

/**
 * Base of the widgets the scripts create: a script table that holds the widget's properties, and,
 * once the widget is shown, the native view that renders them. A widget is in the backup state
 * (properties only) until its view is built, then in the restore state until cleanup drops the
 * view again. Property changes are always stored in the table; while the view exists they are
 * also applied to it on the main thread.
 */
public class LuaWidget extends KonyJSObject implements KonyWidgetStateChangeListener {

    /* Widget states: no native view / native view built. */
    public static final int KONY_WIDGET_BACKUP = 0;
    public static final int KONY_WIDGET_RESTORE = 1;

    /* Property keys common to all widgets. */
    public static String ATTR_WIDGET_ID = "id";
    public static String ATTR_WIDGET_ISVISIBLE = "isVisible";
    public static String ATTR_WIDGET_VISIBLE = "visible";
    public static String ATTR_WIDGET_SKIN = "skin";
    public static String ATTR_WIDGET_FOCUS_SKIN = "focusSkin";
    public static String ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES = "focusStateSkinProperties";
    public static String ATTR_WIDGET_LABEL = "text";
    public static String ATTR_WIDGET_Label_I18NKEY = "i18nkey";
    public static String ATTR_WIDGET_ENABLE = "enable";
    public static String ATTR_WIDGET_PARENT = "parent";
    public static String ATTR_WIDGET_PLATFORMSPECIFIC = "platformSpecificProps";
    public static String ATTR_WIDGET_IS_EXTENDED_WIDGET = "isExtendedWidget";
    public static String ATTR_WIDGET_PROP_DEPRECATED = "deprecated";
    public static String ATTR_APP_NAME = "appName";

    public static String ATTR_WIDGET_MARGIN = "margin";
    public static String ATTR_WIDGET_PADDING = "padding";
    public static String ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
    public static String ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
    public static String ATTR_WIDGET_CONTAINER_WEIGHT = "containerWeight";
    public static String ATTR_WIDGET_HEXPAND = "hExpand";
    public static String ATTR_WIDGET_VEXPAND = "vExpand";
    public static String ATTR_WIDGET_ALIGN = "widgetAlignment";
    public static String ATTR_WIDGET_ALIGNMENT = "widgetAlignment";
    public static String ATTR_WIDGET_CONTENT_ALIGNMENT = "contentAlignment";
    public static String ATTR_WIDGET_CONTAINER_HEIGHT = "containerHeight";
    public static String ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE = "containerHeightReference";

    public static String ATTR_WIDGET_LEFT = "left";
    public static String ATTR_WIDGET_TOP = "top";
    public static String ATTR_WIDGET_RIGHT = "right";
    public static String ATTR_WIDGET_BOTTOM = "bottom";
    public static String ATTR_WIDGET_WIDTH = "width";
    public static String ATTR_WIDGET_HEIGHT = "height";
    public static String ATTR_WIDGET_MIN_WIDTH = "minWidth";
    public static String ATTR_WIDGET_MAX_WIDTH = "maxWidth";
    public static String ATTR_WIDGET_MIN_HEIGHT = "minHeight";
    public static String ATTR_WIDGET_MAX_HEIGHT = "maxHeight";
    public static String ATTR_WIDGET_CENTERX = "centerX";
    public static String ATTR_WIDGET_CENTERY = "centerY";
    public static String ATTR_WIDGET_ZINDEX = "zIndex";
    public static String ATTR_WIDGET_OPACITY = "opacity";
    public static String ATTR_WIDGET_TRANSFORM = "transform";
    public static String ATTR_WIDGET_ANCHOR_POINT = "anchorPoint";
    public static String ATTR_WIDGET_DO_LAYOUT = "doLayout";
    public static String ATTR_WIDGET_DRAG_EVENT = "onDrag";
    public static String ATTR_WIDGET_SCROLL_POSITION = "onScrollWidgetPosition";
    public static String ATTR_WIDGET_RESPONSE_CONFIG = "responsiveConfig";
    public static String ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX = "layoutGutterX";
    public static String ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY = "layoutGutterY";

    public static String ATTR_WIDGET_BACKGROUND_COLOR = "backgroundColor";
    public static String ATTR_WIDGET_BORDER_COLOR = "borderColor";
    public static String ATTR_WIDGET_GRADIENT_BORDER = "borderColorGradient";
    public static String ATTR_WIDGET_BORDER_WIDTH = "borderWidth";
    public static String ATTR_WIDGET_CORNER_RADIUS = "cornerRadius";
    public static String ATTR_WIDGET_RIPPLE_BACKGROUND = "rippleBackground";
    public static String ATTR_WIDGET_SHADOW_COLOR = "shadowColor";
    public static String ATTR_WIDGET_SHADOW_OFFSET = "shadowOffset";
    public static String ATTR_WIDGET_SHADOW_RADIUS = "shadowRadius";

    public static String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    public static String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_LABEL = "a11yLabel";
    public static String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_VALUE = "a11yValue";
    public static String ATTR_WIDGET_ACCESSIBILITY_CONFIG_HINT = "a11yHint";
    public static String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";

    /* Keys of the animate() definition, config and callbacks. */
    public static String ATTR_WIDGET_ANIMATION = "animation";
    public static String ATTR_WIDGET_ANIMATION_DURATION = "duration";
    public static String ATTR_WIDGET_ANIMATION_DELAY = "delay";
    public static String ATTR_WIDGET_ANIMATION_FILL_MODE = "fillMode";
    public static String ATTR_WIDGET_ANIMATION_DIRECTION = "direction";
    public static String ATTR_WIDGET_ANIMATION_ITERATION_COUNT = "iterationCount";
    public static String ATTR_WIDGET_ANIMATION_EVENTS_START = "animationStart";
    public static String ATTR_WIDGET_ANIMATION_EVENTS_END = "animationEnd";
    public static String ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END = "animationIterationEnd";

    /* Keys of the add/remove/replace animation table of containers. */
    public static String ATTR_WIDGET_ANIM_DURATION = "animationDuration";
    public static String ATTR_WIDGET_ANIM_DELAY = "animationDelay";
    public static String ATTR_WIDGET_ANIM_CALLBACKS = "animationCallbacks";
    public static String ATTR_WIDGET_ANIM_ENDED = "animationEnded";

    /** Widget types that a segment template handles by type when it resets recycled rows. */
    public enum SegUISupportedWidgetType {
        LABEL, BUTTON, IMAGE, TEXTFIELD, TEXTAREA, BOX, FLEX, LINE, OTHER
    }

    /**
     * Receives the size of the content that a widget's view measured, so that the widget can
     * report it (contentHeight, contentWidth).
     */
    public class ContentDimensions implements KonyWidgetContentDimensions {
        @Override
        public void updateContentHeightWidth(int height, int width) {
            contentHeight = height;
            contentWidth = width;
        }
    }

    /* One UI command queued from the script thread, run on the UI thread (WindowsLib). */
    private static boolean commandQueued;
    private static String command = "";
    private static LuaWidget commandWidget;
    private static Object[] commandArgs;

    /** Height of the current form's content in pixels, as the form last reported it. */
    public static int formHeight;

    /** 1 when a hidden widget keeps its space (View.INVISIBLE), 0 when it gives it up (View.GONE). */
    private static int retainSpaceOnHide = 0;

    public int widgetState = KONY_WIDGET_BACKUP;
    protected LuaWidget parent;
    /** The widget's view once built (getWidget returns it); haptic feedback plays on it. */
    protected View konyWidget;
    public KonySkin widgetSkin;
    public KonyFlexLayout.LayoutParams flexParams;
    public int layoutType;
    public LuaTable controller;
    public LuaTable mBasicConfig;
    public LuaTable mLayoutConfig;
    public LuaTable mPspConfig;
    public boolean inBindState;
    public boolean hasToUpdateModelDataAndEnableControllerClone;
    public Boolean[] hasTemplateTouch_Dolayout_Registered;
    public boolean clonedControllerEvents;
    public boolean isLayoutSwaped;
    public boolean retainContentAlignment;
    public boolean retainFlexPositionProperties;
    public boolean weightSet;
    public boolean bSetWeight;
    public boolean enableHapticFeedback;
    public boolean isFromAppLevelWidget;
    public volatile boolean animationIsDone = true;
    public int contentHeight;
    public int contentWidth;
    public Matrix mViewMatrix = new Matrix();
    public SegUIWidgetDataChangeHolder mSegUIWidgetDataChangeHolder;
    protected Function onTouchStartCallback;
    protected Function onTouchMoveCallback;
    protected Function onTouchEndCallback;
    protected Function onTouchCancelCallback;
    protected OnWidgetInSegUIDataChangeListener segUIDataChangeListener;
    protected WidgetInSegUIEventListener segUIEventListener;
    protected LuaContainer segUIRowCloneBox;

    protected boolean isChildOfModelContainer;
    protected boolean jsObjectCloneCreated;
    protected float weight = 0f;
    protected float opacity = 1f;
    protected float zIndex = 1f;
    private int referenceCount;
    private SegUISupportedWidgetType segUIWidgetType = SegUISupportedWidgetType.OTHER;
    private CSSAnimation animationObject;
    private Object pendingAnimation, pendingAnimationConfig, pendingAnimationCallbacks;
    /** Bit i is set once property i (the animation property codes, 1..34) has been animated. */
    private long animatedProperties;
    private String badgeText;
    private String badgeSkin;

    public LuaWidget() {
        super();
    }

    public LuaWidget(int arraySize, int hashSize) {
        this(arraySize, hashSize, 0.75f, false);
    }

    public LuaWidget(int arraySize, int hashSize, boolean tableEnumeration) {
        this(arraySize, hashSize, 0.75f, tableEnumeration);
    }

    public LuaWidget(int arraySize, int hashSize, float loadFactor, boolean tableEnumeration) {
        super();
        list = new Vector(arraySize);
        map = new Hashtable(Math.max(hashSize, 1), loadFactor);
    }

    /**
     * A widget from a script table (the one-table constructor of the older API): the defaults
     * first, then every property of the table over them; the table's array part (a container's
     * child widgets) is kept as it is.
     */
    public LuaWidget(LuaTable properties, Hashtable defaults) {
        this(0, (properties != null ? properties.map.size() : 0) + (defaults != null ? defaults.size() : 0));
        if (defaults != null) {
            Enumeration keys = defaults.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                super.setTable(key, defaults.get(key));
            }
        }
        if (properties != null) {
            list.addAll(properties.list);
            Enumeration keys = properties.map.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                super.setTable(key, properties.map.get(key));
            }
        }
    }

    /**
     * Takes the properties that every widget has from the three tables of the constructor (basic,
     * layout and platform specific): the id, visibility, flex position and size, and appearance.
     * The widget's own properties are taken by its constructor.
     */
    public void init(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        String[] common = {ATTR_WIDGET_ID, ATTR_WIDGET_ISVISIBLE, ATTR_WIDGET_LEFT, ATTR_WIDGET_TOP,
                ATTR_WIDGET_RIGHT, ATTR_WIDGET_BOTTOM, ATTR_WIDGET_WIDTH, ATTR_WIDGET_HEIGHT,
                ATTR_WIDGET_MIN_WIDTH, ATTR_WIDGET_MAX_WIDTH, ATTR_WIDGET_MIN_HEIGHT,
                ATTR_WIDGET_MAX_HEIGHT, ATTR_WIDGET_CENTERX, ATTR_WIDGET_CENTERY, ATTR_WIDGET_ZINDEX,
                ATTR_WIDGET_OPACITY, ATTR_WIDGET_TRANSFORM, ATTR_WIDGET_ANCHOR_POINT,
                ATTR_WIDGET_DO_LAYOUT, ATTR_WIDGET_ACCESSIBILITY_CONFIG, ATTR_WIDGET_IS_EXTENDED_WIDGET,
                ATTR_APP_NAME, "_konyControllerName", "onTouchStart", "onTouchMove", "onTouchEnd"};
        LuaTable[] tables = {basicConfig, layoutConfig};
        for (LuaTable table : tables) {
            if (table == null) {
                continue;
            }
            for (String key : common) {
                Object value = table.getTable(key);
                if (value != LuaNil.nil) {
                    super.setTable(key, value);
                }
            }
        }
    }

    // ---- identity and tree

    /** The native view; null before the view is built. */
    public View getWidget() {
        return konyWidget;
    }

    public View getViewForAutomation() {
        return getWidget();
    }

    public String getType() {
        return "Widget";
    }

    public String getID() {
        Object id = super.getTable(ATTR_WIDGET_ID);
        return id == LuaNil.nil ? null : id.toString();
    }

    public LuaWidget getParent() {
        return parent;
    }

    public void setParent(LuaWidget parent) {
        this.parent = parent;
    }

    /** Called when the widget's parent changes, so that height changes of the widget reach it. */
    public void updateHeightChangeListener(LuaWidget parent) {
    }

    public boolean isParentTypeFlex() {
        return parent instanceof IKonyFlexWidget || parent instanceof LuaFlexLayout || (parent != null && konyWidget != null
                && konyWidget.getParent() instanceof KonyFlexLayout);
    }

    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    public LuaWidget getChildWidget(String id) {
        return null;
    }

    public Object getProperty(String key) {
        return getTable(key);
    }

    /** Names and script types of the widget's properties. */
    public Hashtable getProperties() {
        Hashtable props = new Hashtable();
        props.put(ATTR_WIDGET_ID, "string");
        props.put(ATTR_WIDGET_ISVISIBLE, "boolean");
        props.put(ATTR_WIDGET_SKIN, "string");
        return props;
    }

    /** The properties of the widget and their values, one "name: value" per line. */
    public String getPropertiesInfo() {
        StringBuilder info = new StringBuilder();
        info.append("type: ").append(getType());
        Hashtable props = getProperties();
        if (props != null) {
            TreeMap sorted = new TreeMap();
            Enumeration keys = props.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                sorted.put(key.toString(), getTable(key));
            }
            Iterator it = sorted.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Object value = entry.getValue();
                info.append('\n').append(entry.getKey()).append(": ")
                        .append(value == LuaNil.nil ? "nil" : String.valueOf(value));
            }
        }
        return info.toString();
    }

    public String getWidgetDefaultProperty() {
        return ATTR_WIDGET_LABEL;
    }

    public Object getWidgetDefaultPropertyValue(String propertyName) {
        return getTable(propertyName);
    }

    public String[] getWidgetDefaultEvents() {
        return null;
    }

    public boolean isInputWidget() {
        return false;
    }

    public boolean canPropagateChildrenToParent() {
        return false;
    }

    public int getWidgetState() {
        return widgetState;
    }

    /** The form the widget is in, or null. */
    public static LuaWidget getParentForm(LuaWidget widget) {
        LuaWidget current = widget;
        while (current != null && !(current instanceof LuaForm)) {
            current = current.getParent();
        }
        return current;
    }

    public LuaWidget getFormWidget() {
        return getParentForm(this);
    }

    public static boolean isAddedToForm(LuaWidget widget) {
        return getParentForm(widget) != null;
    }

    /** Removes the widget from its container; returns the container it was removed from. */
    public LuaWidget removeFromParent() {
        LuaWidget container = getParent();
        if (container instanceof LuaContainer) {
            ((LuaContainer) container).remove(this, container);
            setParent(null);
        }
        return container;
    }

    /** Marks a widget of an app-level header or footer (set by its container). */
    public void setIsFromAppLevelWidget(boolean value) {
        isFromAppLevelWidget = value;
    }

    public void setChildOfModelContainer(boolean flag) {
        isChildOfModelContainer = flag;
    }

    public int getReferenceCount() {
        return referenceCount;
    }

    public void increaseReferenceCount() {
        referenceCount++;
    }

    public void decreaseReferenceCount() {
        if (referenceCount > 0) {
            referenceCount--;
        }
    }

    public void reportUIEvent(String eventType, String eventName, org.json.JSONObject eventValue) {
        KonyPlatformEventListener.reportUIEvent(this, eventType, eventName, eventValue);
    }

    /** The value of a property, for a view that asks the widget for its state. */
    @Override
    public Object getState(String propertyID) {
        return getTable(propertyID);
    }

    /** A property that the view changed (the user edited it): stored, not applied again. */
    @Override
    public void updateState(String propertyID, Object value) {
        super.setTable(propertyID, value);
    }

    /**
     * Runs the touch callback (onTouchStart, onTouchMove, onTouchEnd, onTouchCancel) of a touch
     * on the widget's view on the script thread, with the widget and the point in dp.
     */
    public void handleDragEvent(MotionEvent event) {
        Function callback;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                callback = onTouchStartCallback;
                break;
            case MotionEvent.ACTION_MOVE:
                callback = onTouchMoveCallback;
                break;
            case MotionEvent.ACTION_UP:
                callback = onTouchEndCallback;
                break;
            case MotionEvent.ACTION_CANCEL:
                callback = onTouchCancelCallback;
                break;
            default:
                return;
        }
        if (callback == null) {
            return;
        }
        float density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
        postCallback(callback, this, Double.valueOf(event.getX() / density), Double.valueOf(event.getY() / density));
    }

    /** Sends a script callback with its arguments to the script thread. */
    protected static void postCallback(Function callback, Object... args) {
        android.os.Message message = android.os.Message.obtain();
        message.what = 7;
        message.obj = callback;
        android.os.Bundle data = new android.os.Bundle(args.length + 1);
        for (int i = 0; i < args.length; i++) {
            data.putSerializable("key" + i, (java.io.Serializable) args[i]);
        }
        data.putSerializable("hideProgress", Boolean.FALSE);
        message.setData(data);
        KonyMain.getLuaHandler().sendMessage(message);
    }

    /** Listens to the touches on the widget's view for its touch callbacks. */
    public void setTouchListener() {
        View view = getWidget();
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    handleDragEvent(event);
                    return false;
                }
            });
        }
    }

    /** Lets the automation recorder see the touches on the widget's view. */
    public void setAutomationTouchListener() {
        setTouchListener();
    }

    /**
     * Raises the onScrollWidgetPosition callback of a widget (and of the widgets in it) with the
     * widget's position on the screen in dp.
     */
    public void raiseWidgetScrollLocationOnScreen(LuaWidget widget) {
        if (widget == null) {
            return;
        }
        Object callback = widget.getTable(ATTR_WIDGET_SCROLL_POSITION);
        View view = widget.getWidget();
        if (callback instanceof Function && view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            float density = view.getResources().getDisplayMetrics().density;
            postCallback((Function) callback, widget, Double.valueOf(location[0] / density),
                    Double.valueOf(location[1] / density));
        }
        ArrayList<LuaWidget> children = widget.getChildWidgets();
        if (children != null) {
            for (LuaWidget child : children) {
                raiseWidgetScrollLocationOnScreen(child);
            }
        }
    }

    public void reportUIEvent(String eventType, String eventName) {
        KonyPlatformEventListener.reportUIEvent(this, eventType, eventName);
    }

    /** Tags the widget's view with an id made from the widget id, for automation. */
    public void setWidgetID(View view) {
        String id = getID();
        if (view != null && id != null) {
            view.setId(KonyMain.getViewId(id));
            view.setContentDescription(view.getContentDescription() != null ? view.getContentDescription() : id);
        }
    }

    /** Registers the widget's script events on its view; a widget with events overrides it. */
    public void setWidgetEvents() {
    }

    public void cleanup() {
        cleanAnimations(true);
        widgetState = KONY_WIDGET_BACKUP;
    }

    public void handleOrientationChange(int orientation) {
    }

    public LuaWidget createClone() {
        LuaWidget clone = new LuaWidget(list.size(), map.size());
        clone.copyProperties(this);
        return clone;
    }

    /**
     * The same-class clone of a widget model's createClone (a segment row template's copy): an
     * extended widget is built again from its configs, any other is the empty model given with
     * this widget's properties; then its segment type and visibility are set, and its left and
     * right mirrored in a right-to-left layout, as LuaTextArea2's clone does.
     */
    protected LuaWidget cloneAs(LuaWidget clone) {
        if (Boolean.TRUE.equals(super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)) && mBasicConfig != null
                && hasConfigConstructor()) {
            clone = createExtendedWidgetClone(this);
            copyReferanceWidgetProperties(clone);
        } else {
            clone.copyProperties(this);
        }
        clone.setSegUIWidgetType();
        Object visibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (visibility instanceof Boolean) {
            clone.setVisibility(((Boolean) visibility).booleanValue());
        }
        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            clone.swapLeftAndRightProperties();
            Object padding = clone.getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                clone.setTable(ATTR_WIDGET_PADDING, swapRTLPaddingValues(padding));
            }
        }
        return clone;
    }

    /**
     * The widget library's clone (containers, LuaFlexLayout, clone their children too): the id is
     * cloneId plus the original id, or the original id if cloneId is null.
     */
    public LuaWidget clone(String cloneId) {
        LuaWidget clone = createClone();
        clone.setTable(ATTR_WIDGET_ID, cloneId != null ? cloneId + getID() : getID());
        return clone;
    }

    /** Copies the property table of another widget into this one. */
    public void copyProperties(LuaWidget source) {
        list.addAll(source.list);
        map.putAll(source.map);
        flexParams = source.flexParams != null ? new KonyFlexLayout.LayoutParams(source.flexParams) : null;
        isLayoutSwaped = source.isLayoutSwaped;
    }

    /**
     * A clone of an extended widget (a script class derived from a widget): built again from the
     * configs it was built from, as its constructor builds it.
     */
    public LuaWidget createExtendedWidgetClone(LuaWidget widget) {
        try {
            return widget.getClass().getConstructor(LuaTable.class, LuaTable.class, LuaTable.class)
                    .newInstance(widget.mBasicConfig, widget.mLayoutConfig, widget.mPspConfig);
        } catch (ReflectiveOperationException e) {
            return widget.createClone();
        }
    }

    /** Whether this widget's class is built from its three config tables, as an extended widget's clone is. */
    private boolean hasConfigConstructor() {
        try {
            getClass().getConstructor(LuaTable.class, LuaTable.class, LuaTable.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** Gives a clone this widget's current property values and layout params. */
    public void copyReferanceWidgetProperties(LuaWidget clone) {
        clone.map.putAll(map);
        if (flexParams != null) {
            clone.flexParams = new KonyFlexLayout.LayoutParams(flexParams);
        }
        clone.isLayoutSwaped = isLayoutSwaped;
    }

    /** Stores a property value without applying it to the view (the view update is queued). */
    public void setProperty(Object key, Object value) {
        super.setTable(key, value);
    }

    /** Makes a descendant reachable from this widget by its id, as the scripts address it. */
    public void attachParent(String id, LuaWidget child) {
        if (id != null) {
            super.setTable(id, child);
        }
    }

    public boolean isJsObjectCloneCreated() {
        return jsObjectCloneCreated;
    }

    /** Marks that the script-side object of this native clone (and its children's) exists. */
    public void createNativeClone(boolean propagateChildrenToParent) {
        jsObjectCloneCreated = true;
        ArrayList<LuaWidget> children = getChildWidgets();
        if (children != null) {
            for (LuaWidget child : children) {
                child.createNativeClone(propagateChildrenToParent);
            }
        }
    }

    // ---- property application

    /**
     * Applies a stored property to the view, on the main thread: at once when called there,
     * otherwise posted to it.
     */
    public void setPropertyOnMainThread(Object key, Object value) {
        if (KonyMain.getUIThread() == Thread.currentThread()) {
            setTable_internal(key, value);
        } else {
            KonyMain.runOnMainThread(PooledPropertySetter.obtain(this, key, value));
        }
    }

    /**
     * Applies a property that every widget has to the view; a widget handles its own properties
     * and passes the rest here.
     */
    public void setTable_internal(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP || !(key instanceof String)) {
            return;
        }
        String name = ((String) key).intern();
        if (name == ATTR_WIDGET_ISVISIBLE) {
            if (value instanceof Boolean) {
                setVisibility(((Boolean) value).booleanValue());
            }
        } else if (name == ATTR_WIDGET_ENABLE) {
            if (value instanceof Boolean) {
                setEnabled(((Boolean) value).booleanValue());
            }
        } else if (name == ATTR_WIDGET_OPACITY) {
            if (value instanceof Number) {
                setOpacity(((Number) value).floatValue());
            }
        } else if (name == ATTR_WIDGET_ZINDEX) {
            if (value instanceof Number) {
                setZIndex(((Number) value).floatValue());
            }
        } else if (name == ATTR_WIDGET_ANCHOR_POINT) {
            setAnchorPointValues(value);
        } else if (name == ATTR_WIDGET_TRANSFORM) {
            setTransform(value);
        } else if (name == ATTR_WIDGET_BACKGROUND_COLOR) {
            setBackgroundColor(value);
        } else if (name == ATTR_WIDGET_BORDER_COLOR) {
            setBorderColor(value);
        } else if (name == ATTR_WIDGET_BORDER_WIDTH) {
            setBorderWidth(value);
        } else if (name == ATTR_WIDGET_CORNER_RADIUS) {
            setCornerRadius(value);
        } else if (isFlexPositionKey(name)) {
            if (flexParams != null) {
                setFlexLayoutParams(name, value);
                View view = getWidget();
                if (view != null) {
                    view.requestLayout();
                }
            }
        }
    }

    private static boolean isFlexPositionKey(String name) {
        return name == ATTR_WIDGET_LEFT || name == ATTR_WIDGET_TOP || name == ATTR_WIDGET_RIGHT
                || name == ATTR_WIDGET_BOTTOM || name == ATTR_WIDGET_WIDTH || name == ATTR_WIDGET_HEIGHT
                || name == ATTR_WIDGET_MIN_WIDTH || name == ATTR_WIDGET_MAX_WIDTH
                || name == ATTR_WIDGET_MIN_HEIGHT || name == ATTR_WIDGET_MAX_HEIGHT
                || name == ATTR_WIDGET_CENTERX || name == ATTR_WIDGET_CENTERY;
    }

    // ---- visibility, enabling, focus, size

    /**
     * Four values {left, top, right, bottom} in pixels: dp values when inPixels, else percentages
     * of the parent's width (left, right) and height (top, bottom).
     */
    public int[] convertToScreenPixels(Object values, LuaWidget parent, boolean inPixels) {
        int[] result = new int[4];
        if (!(values instanceof LuaTable)) {
            return result;
        }
        LuaTable table = (LuaTable) values;
        View parentView = parent != null ? parent.getWidget() : null;
        android.util.DisplayMetrics metrics = KonyMain.getAppContext().getResources().getDisplayMetrics();
        int width = parentView != null && parentView.getWidth() > 0 ? parentView.getWidth() : metrics.widthPixels;
        int height = parentView != null && parentView.getHeight() > 0 ? parentView.getHeight() : metrics.heightPixels;
        for (int i = 0; i < 4; i++) {
            Object value = table.getTable(i + 1);
            if (!(value instanceof Number)) {
                continue;
            }
            double number = ((Number) value).doubleValue();
            if (inPixels) {
                result[i] = KonySkin.getScreenPixels((int) number);
            } else {
                result[i] = (int) Math.round(number * (i % 2 == 0 ? width : height) / 100.0);
            }
        }
        return result;
    }

    public int[] convertMarginsToPixels(Object margins, LuaWidget parent) {
        return convertToScreenPixels(margins, parent, Boolean.TRUE.equals(super.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)));
    }

    public int[] convertPaddingToPixels(Object padding, LuaWidget parent) {
        return convertToScreenPixels(padding, parent, Boolean.TRUE.equals(super.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)));
    }

    /** Sets the retain-space-on-hide mode for all widgets (1 keeps the space, 0 gives it up). */
    public static void setRetainSpaceOnHide(int retain) {
        retainSpaceOnHide = retain;
    }

    /** The view visibility for a widget that is visible or hidden. */
    public int getRetainSpaceVisibility(boolean visible) {
        if (visible) {
            return View.VISIBLE;
        }
        return retainSpaceOnHide == 1 ? View.INVISIBLE : View.GONE;
    }

    public void setVisibility(boolean visible) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visible));
        View view = getWidget();
        if (widgetState == KONY_WIDGET_RESTORE && view != null) {
            view.setVisibility(getRetainSpaceVisibility(visible));
        }
    }

    /**
     * setVisibility with an animation config: the table of the add/remove animations; without a
     * view, or without an animation, the visibility changes at once.
     */
    public void setVisibility(boolean visible, Object animationConfig) {
        if (animationConfig instanceof LuaTable && widgetState == KONY_WIDGET_RESTORE) {
            final boolean show = visible;
            if (show) {
                setVisibility(true);
                setAnimationNow((LuaTable) animationConfig, null);
            } else {
                setAnimationNow((LuaTable) animationConfig, new IAnimationCallbacks() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        setVisibility(false);
                        setOpacity(opacity);
                    }
                }, true);
            }
            return;
        }
        setVisibility(visible);
    }

    /** Visibility as a percentage (animations): 0 hides the view, anything else shows it. */
    public void setVisible(int percentVisible) {
        View view = getWidget();
        if (view != null) {
            view.setVisibility(percentVisible == 0 ? getRetainSpaceVisibility(false) : View.VISIBLE);
        }
    }

    /** The accessibility hidden type: 0 hides the widget from accessibility, 1 shows it. */
    public int getAccessibilityHiddenType(boolean visible) {
        if (!visible) {
            return 0;
        }
        Object config = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (config instanceof LuaTable) {
            Object hidden = ((LuaTable) config).getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
            if (Boolean.TRUE.equals(hidden)) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * The text that accessibility services read for the widget: the label, value and hint of its
     * accessibility config, or the given text when the config has none of them.
     */
    public String getAccessibilityText(LuaTable config, String defaultText) {
        StringBuilder text = new StringBuilder();
        if (config != null) {
            String[] keys = {ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_LABEL,
                    ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_VALUE, ATTR_WIDGET_ACCESSIBILITY_CONFIG_HINT};
            for (String key : keys) {
                Object value = config.getTable(key);
                if (value instanceof String && ((String) value).length() > 0) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append((String) value);
                }
            }
        }
        return text.length() > 0 ? text.toString() : defaultText;
    }

    /** The accessibility text of a widget from its accessibility config alone. */
    public String getAccessibilityText(LuaTable config) {
        return getAccessibilityText(config, "");
    }

    /** Has an enabled accessibility service announce the text. */
    public static void announceAccessibilityHint(String text, View view) {
        Context context = KonyMain.getAppContext();
        if (text == null || context == null) {
            return;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null || !manager.isEnabled()) {
            return;
        }
        if (view != null) {
            view.announceForAccessibility(text);
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        manager.sendAccessibilityEvent(event);
    }

    public void setEnabled(boolean enabled) {
        super.setTable(ATTR_WIDGET_ENABLE, Boolean.valueOf(enabled));
        View view = getWidget();
        if (widgetState == KONY_WIDGET_RESTORE && view != null) {
            view.setEnabled(enabled);
        }
    }

    public void setFocus() {
        View view = getWidget();
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    public void setEnableHapticFeedback(Object value) {
        enableHapticFeedback = Boolean.TRUE.equals(value);
        if (konyWidget != null) {
            konyWidget.setHapticFeedbackEnabled(enableHapticFeedback);
        }
    }

    public void setFontColor(Object[] params) {
    }

    public int getWidth() {
        View view = getWidget();
        return view != null ? view.getWidth() : 0;
    }

    /** Applies the width property to the view (box layouts). */
    public void setWidth() {
        Object value = super.getTable(ATTR_WIDGET_WIDTH);
        if (value instanceof Number) {
            setWidth(KonySkin.getScreenPixels(((Number) value).intValue()));
        }
    }

    /** Applies the height property to the view (box layouts). */
    public void setHeight() {
        Object value = super.getTable(ATTR_WIDGET_HEIGHT);
        if (value instanceof Number) {
            setHeight(KonySkin.getScreenPixels(((Number) value).intValue()));
        }
    }

    public void setWidth(int width) {
        View view = getWidget();
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().width = width;
            view.requestLayout();
        }
    }

    public void setHeight(int height) {
        View view = getWidget();
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
    }

    /** Applies the containerWeight property to the view. */
    public void setWeight() {
        Object value = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
        if (value instanceof Number) {
            setWeight(((Number) value).floatValue());
        }
    }

    public void setWeight(float weight) {
        this.weight = weight;
        weightSet = true;
        View view = getWidget();
        if (view != null && view.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
            ((android.widget.LinearLayout.LayoutParams) view.getLayoutParams()).weight = weight;
            view.requestLayout();
        }
    }

    public float getWeight() {
        return weight;
    }

    public void setX(int x) {
        View view = getWidget();
        if (view != null) {
            view.scrollTo(x, view.getScrollY());
        }
    }

    public void setY(int y) {
        View view = getWidget();
        if (view != null) {
            view.scrollTo(view.getScrollX(), y);
        }
    }

    public void reLayout() {
        View view = getWidget();
        if (view != null) {
            view.requestLayout();
            view.invalidate();
        }
    }

    /** The margins of the view in pixels: left, top, right, bottom. */
    public int[] getWidgetViewMargins() {
        View view = getWidget();
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            return new int[] {lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
        }
        return new int[] {0, 0, 0, 0};
    }

    /** The paddings of the view in pixels: left, top, right, bottom. */
    public int[] getWidgetViewPaddings() {
        View view = getWidget();
        if (view != null) {
            return new int[] {view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
        }
        return new int[] {0, 0, 0, 0};
    }

    /**
     * The size the view wants within a width (in dp, or a string such as "50%" of the parent):
     * a table {width, height} in dp.
     */
    public LuaTable getPreferredSize(Object maxWidth) {
        LuaTable size = new LuaTable(0, 2);
        View view = getWidget();
        if (view == null) {
            return size;
        }
        float density = view.getResources().getDisplayMetrics().density;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (maxWidth != null && maxWidth != LuaNil.nil) {
            long unit = KonyFlexLayout.UnitSize.makeUnitSize(maxWidth);
            long px = KonyFlexLayout.UnitSize.getSizeInScreenPixels(unit, KonyFlexLayout.UnitSize.DIP, getParentWidth());
            if (px != 9221120237041090560L && px >= 0) {
                widthSpec = View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST);
            }
        }
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        size.setTable(ATTR_WIDGET_WIDTH, Double.valueOf(Math.round(view.getMeasuredWidth() / density)));
        size.setTable(ATTR_WIDGET_HEIGHT, Double.valueOf(Math.round(view.getMeasuredHeight() / density)));
        return size;
    }

    /** Converts a point {x, y} (dp) in this widget to the coordinates of another widget. */
    public LuaTable convertPointToWidget(Object point, Object toWidget) {
        return convertPoint(point, this, toWidget instanceof LuaWidget ? (LuaWidget) toWidget : null);
    }

    /** Converts a point {x, y} (dp) in another widget to the coordinates of this widget. */
    public LuaTable convertPointFromWidget(Object point, Object fromWidget) {
        return convertPoint(point, fromWidget instanceof LuaWidget ? (LuaWidget) fromWidget : null, this);
    }

    private static LuaTable convertPoint(Object point, LuaWidget from, LuaWidget to) {
        if (!(point instanceof LuaTable) || from == null || to == null || from.getWidget() == null
                || to.getWidget() == null) {
            return null;
        }
        LuaTable p = (LuaTable) point;
        Object x = p.getTable("x");
        Object y = p.getTable("y");
        if (!(x instanceof Number) || !(y instanceof Number)) {
            return null;
        }
        float density = from.getWidget().getResources().getDisplayMetrics().density;
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        from.getWidget().getLocationOnScreen(fromLocation);
        to.getWidget().getLocationOnScreen(toLocation);
        double cx = ((Number) x).doubleValue() + (fromLocation[0] - toLocation[0]) / density;
        double cy = ((Number) y).doubleValue() + (fromLocation[1] - toLocation[1]) / density;
        LuaTable result = new LuaTable(0, 2);
        result.setTable("x", Double.valueOf(cx));
        result.setTable("y", Double.valueOf(cy));
        return result;
    }

    // ---- badge

    public void setBadge(String text, String skin) {
        badgeText = text;
        badgeSkin = skin;
        View view = getWidget();
        if (view instanceof KonyButton) {
            ((KonyButton) view).setBadge(text, skin != null ? com.solvavo.api.util.Themes.getKonySkin(skin) : null);
        }
    }

    public String getBadge() {
        return badgeText;
    }

    // ---- flex layout

    /**
     * The flex layout params of the widget built from its position and size properties, and, in a
     * responsive grid (a parent of layout type 4), from its span and offset.
     */
    public void setFlexLayoutParams() {
        if (flexParams == null) {
            flexParams = new KonyFlexLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        flexParams.left = unitSizeOf(ATTR_WIDGET_LEFT);
        flexParams.top = unitSizeOf(ATTR_WIDGET_TOP);
        flexParams.right = unitSizeOf(ATTR_WIDGET_RIGHT);
        flexParams.bottom = unitSizeOf(ATTR_WIDGET_BOTTOM);
        flexParams.flexWidth = unitSizeOf(ATTR_WIDGET_WIDTH);
        flexParams.flexHeight = unitSizeOf(ATTR_WIDGET_HEIGHT);
        flexParams.minWidth = unitSizeOf(ATTR_WIDGET_MIN_WIDTH);
        flexParams.maxWidth = unitSizeOf(ATTR_WIDGET_MAX_WIDTH);
        flexParams.minHeight = unitSizeOf(ATTR_WIDGET_MIN_HEIGHT);
        flexParams.maxHeight = unitSizeOf(ATTR_WIDGET_MAX_HEIGHT);
        flexParams.centerX = unitSizeOf(ATTR_WIDGET_CENTERX);
        flexParams.centerY = unitSizeOf(ATTR_WIDGET_CENTERY);
        Object zIndexValue = super.getTable(ATTR_WIDGET_ZINDEX);
        if (zIndexValue instanceof Number) {
            flexParams.zIndex = ((Number) zIndexValue).intValue();
        }
        setAnchorPointValues(super.getTable(ATTR_WIDGET_ANCHOR_POINT));
        if (parent != null && parent.layoutType == 4) {
            setSpanAndOffset();
        }
    }

    /** Updates the one flex layout param of a position or size property that changed. */
    public void setFlexLayoutParams(String key, Object value) {
        if (flexParams == null) {
            setFlexLayoutParams();
            return;
        }
        long size = value == null || value == LuaNil.nil ? 9221120237041090560L : KonyFlexLayout.UnitSize.makeUnitSize(value);
        String name = key.intern();
        if (name == ATTR_WIDGET_LEFT) {
            flexParams.left = size;
        } else if (name == ATTR_WIDGET_TOP) {
            flexParams.top = size;
        } else if (name == ATTR_WIDGET_RIGHT) {
            flexParams.right = size;
        } else if (name == ATTR_WIDGET_BOTTOM) {
            flexParams.bottom = size;
        } else if (name == ATTR_WIDGET_WIDTH) {
            flexParams.flexWidth = size;
        } else if (name == ATTR_WIDGET_HEIGHT) {
            flexParams.flexHeight = size;
        } else if (name == ATTR_WIDGET_MIN_WIDTH) {
            flexParams.minWidth = size;
        } else if (name == ATTR_WIDGET_MAX_WIDTH) {
            flexParams.maxWidth = size;
        } else if (name == ATTR_WIDGET_MIN_HEIGHT) {
            flexParams.minHeight = size;
        } else if (name == ATTR_WIDGET_MAX_HEIGHT) {
            flexParams.maxHeight = size;
        } else if (name == ATTR_WIDGET_CENTERX) {
            flexParams.centerX = size;
        } else if (name == ATTR_WIDGET_CENTERY) {
            flexParams.centerY = size;
        }
    }

    /** setFlexLayoutParams for a parent that is switched to the responsive grid (layout type 4). */
    public void setResponsiveFlexLayoutParams() {
        setFlexLayoutParams();
        setSpanAndOffset();
    }

    /** The span and offset of each orientation, which only the responsive grid places a child by. */
    private void setSpanAndOffset() {
        Object config = super.getTable(ATTR_WIDGET_RESPONSE_CONFIG);
        if (!(config instanceof LuaTable)) {
            return;
        }
        LuaTable responsive = (LuaTable) config;
        Object span = responsive.getTable("span");
        if (span instanceof LuaTable) {
            flexParams.spanPortrait = shortOf(((LuaTable) span).getTable("portrait"));
            flexParams.spanLandscape = shortOf(((LuaTable) span).getTable("landscape"));
        }
        Object offset = responsive.getTable("offset");
        if (offset instanceof LuaTable) {
            flexParams.offsetPortrait = shortOf(((LuaTable) offset).getTable("portrait"));
            flexParams.offsetLandscape = shortOf(((LuaTable) offset).getTable("landscape"));
        }
    }

    private static short shortOf(Object value) {
        return value instanceof Number ? ((Number) value).shortValue() : 0;
    }

    private long unitSizeOf(String key) {
        Object value = super.getTable(key);
        if (value == LuaNil.nil) {
            return 9221120237041090560L;
        }
        return KonyFlexLayout.UnitSize.makeUnitSize(value);
    }

    /** Gives this widget the flex params of a template widget (a recycled segment row widget). */
    public void resetFlexParams(LuaWidget template) {
        if (template != null && template.flexParams != null) {
            flexParams = new KonyFlexLayout.LayoutParams(template.flexParams);
            View view = getWidget();
            if (view != null) {
                view.setLayoutParams(flexParams);
            }
        }
    }

    /**
     * Gives this widget back the template's values of the properties that a row changed, so that
     * a recycled row starts from the template.
     */
    public void resetWidget(LuaWidget template, HashSet<String> keys) {
        if (template == null || keys == null) {
            return;
        }
        for (String key : keys) {
            setTable(key, template.getTable(key));
        }
    }

    public long getDefaultUnit() {
        if (parent instanceof LuaContainer) {
            return ((LuaContainer) parent).getDefaultUnitSize();
        }
        return KonyFlexLayout.UnitSize.DEFAULT;
    }

    public int getParentWidth() {
        View view = getWidget();
        if (view != null && view.getParent() instanceof View) {
            return ((View) view.getParent()).getMeasuredWidth();
        }
        return 0;
    }

    public int getParentHeight() {
        View view = getWidget();
        if (view != null && view.getParent() instanceof View) {
            return ((View) view.getParent()).getMeasuredHeight();
        }
        return 0;
    }

    /** The packed size for a flex setter: a raw packed size for -1, else a value in the unit. */
    private static long toUnitSize(Object value, long unitSize) {
        if (unitSize == -1L) {
            if (value instanceof Long) {
                return ((Long) value).longValue();
            }
            return KonyFlexLayout.UnitSize.makeUnitSize(value);
        }
        if (value instanceof Number) {
            return KonyFlexLayout.UnitSize.makeUnitSize(Double.valueOf(((Number) value).doubleValue()), unitSize);
        }
        return KonyFlexLayout.UnitSize.makeUnitSize(value);
    }

    /** A packed size: raw for -1, else in pixels against the given reference size. */
    private Object fromUnitSize(long size, long unitSize, int reference, boolean horizontal) {
        if (widgetState != KONY_WIDGET_RESTORE || flexParams == null) {
            return -1;
        }
        if (unitSize == -1L) {
            return size;
        }
        double value = KonyFlexLayout.UnitSize.getSizeInScreenPixels(size, getDefaultUnit(), reference);
        if (value == -2.0 && getWidget() != null) {
            value = horizontal ? getWidget().getMeasuredWidth() : getWidget().getMeasuredHeight();
        }
        return value;
    }

    private boolean hasFlexParams() {
        return widgetState == KONY_WIDGET_RESTORE && flexParams != null;
    }

    public void setFlexWidth(Object width, long unitSize) {
        if (hasFlexParams()) {
            flexParams.flexWidth = toUnitSize(width, unitSize);
        }
    }

    public Object getFlexWidth(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.flexWidth, unitSize, getParentWidth(), true);
    }

    public void setFlexHeight(Object height, long unitSize) {
        if (hasFlexParams()) {
            flexParams.flexHeight = toUnitSize(height, unitSize);
        }
    }

    public Object getFlexHeight(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.flexHeight, unitSize, getParentHeight(), false);
    }

    public void setFlexLeft(Object left, long unitSize) {
        if (hasFlexParams()) {
            flexParams.left = toUnitSize(left, unitSize);
        }
    }

    public Object getFlexLeft(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.left, unitSize, getParentWidth(), true);
    }

    public void setFlexRight(Object right, long unitSize) {
        if (hasFlexParams()) {
            flexParams.right = toUnitSize(right, unitSize);
        }
    }

    public Object getFlexRight(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.right, unitSize, getParentWidth(), true);
    }

    public void setFlexTop(Object top, long unitSize) {
        if (hasFlexParams()) {
            flexParams.top = toUnitSize(top, unitSize);
        }
    }

    public Object getFlexTop(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.top, unitSize, getParentHeight(), false);
    }

    public void setFlexBottom(Object bottom, long unitSize) {
        if (hasFlexParams()) {
            flexParams.bottom = toUnitSize(bottom, unitSize);
        }
    }

    public Object getFlexBottom(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.bottom, unitSize, getParentHeight(), false);
    }

    public void setFlexMinWidth(Object minWidth, long unitSize) {
        if (hasFlexParams()) {
            flexParams.minWidth = toUnitSize(minWidth, unitSize);
        }
    }

    public Object getFlexMinWidth(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.minWidth, unitSize, getParentWidth(), true);
    }

    public void setFlexMaxWidth(Object maxWidth, long unitSize) {
        if (hasFlexParams()) {
            flexParams.maxWidth = toUnitSize(maxWidth, unitSize);
        }
    }

    public Object getFlexMaxWidth(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.maxWidth, unitSize, getParentWidth(), true);
    }

    public void setFlexMinHeight(Object minHeight, long unitSize) {
        if (hasFlexParams()) {
            flexParams.minHeight = toUnitSize(minHeight, unitSize);
        }
    }

    public Object getFlexMinHeight(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.minHeight, unitSize, getParentHeight(), false);
    }

    public void setFlexMaxHeight(Object maxHeight, long unitSize) {
        if (hasFlexParams()) {
            flexParams.maxHeight = toUnitSize(maxHeight, unitSize);
        }
    }

    public Object getFlexMaxHeight(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.maxHeight, unitSize, getParentHeight(), false);
    }

    public void setFlexCenterX(Object centerX, long unitSize) {
        if (hasFlexParams()) {
            flexParams.centerX = toUnitSize(centerX, unitSize);
        }
    }

    public Object getFlexCenterX(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.centerX, unitSize, getParentWidth(), true);
    }

    public void setFlexCenterY(Object centerY, long unitSize) {
        if (hasFlexParams()) {
            flexParams.centerY = toUnitSize(centerY, unitSize);
        }
    }

    public Object getFlexCenterY(long unitSize) {
        return flexParams == null ? -1 : fromUnitSize(flexParams.centerY, unitSize, getParentHeight(), false);
    }

    /** Applies the stored layout params to the view (after the flex values changed). */
    public void setWidgetParams() {
        View view = getWidget();
        if (view != null && flexParams != null) {
            view.setLayoutParams(flexParams);
        }
    }

    // ---- right to left

    /** True when the app runs right to left and the flex left/right values must be mirrored. */
    public boolean isMirroringFlexPropertiesRequiredForRTL() {
        Context context = KonyMain.getAppContext();
        return context != null && context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }

    public void swapLeftAndRightProperties() {
        Object left = super.getTable(ATTR_WIDGET_LEFT);
        Object right = super.getTable(ATTR_WIDGET_RIGHT);
        super.setTable(ATTR_WIDGET_LEFT, right);
        super.setTable(ATTR_WIDGET_RIGHT, left);
        isLayoutSwaped = true;
    }

    /** A padding (or margin) table {left, top, right, bottom} with left and right swapped. */
    public Object swapRTLPaddingValues(Object padding) {
        if (!(padding instanceof LuaTable) || ((LuaTable) padding).size() < 4) {
            return padding;
        }
        LuaTable source = (LuaTable) padding;
        LuaTable swapped = new LuaTable(4, 0);
        swapped.add(source.getTable(3));
        swapped.add(source.getTable(2));
        swapped.add(source.getTable(1));
        swapped.add(source.getTable(4));
        return swapped;
    }

    /** Content alignment codes 1..9 (top-left .. bottom-right) mirrored left to right. */
    public int swapContentAlignmentForRTL(int alignment) {
        switch (alignment) {
            case 1: return 3;
            case 3: return 1;
            case 4: return 6;
            case 6: return 4;
            case 7: return 9;
            case 9: return 7;
            default: return alignment;
        }
    }

    /** hExpand applies only to widgets whose parent lays them out in a box (not flex). */
    public boolean isHExpandApplicable() {
        return !isParentTypeFlex();
    }

    // ---- appearance

    /** The skin set on the widget, else the one its skin property names, or null. */
    public KonySkin getSkin() {
        return widgetSkin != null ? widgetSkin : com.solvavo.api.util.Themes.getKonySkin(getTable(ATTR_WIDGET_SKIN));
    }

    /** The skin of the widget's focused state (its focusSkin property), or null. */
    public KonySkin getFocusSkin() {
        Object skin = getTable(ATTR_WIDGET_FOCUS_SKIN);
        return skin != LuaNil.nil ? com.solvavo.api.util.Themes.getKonySkin(skin) : null;
    }

    /** A copy of a skin that the widget can change without changing the shared one. */
    public KonySkin getClonedSkin(KonySkin skin) {
        return skin != null ? new KonySkin(skin) : new KonySkin();
    }

    /** The widget's skin with a background color: an RGBA string or a gradient table. */
    public KonySkin getSkin(Object backgroundColor) {
        KonySkin skin = getClonedSkin(widgetSkin);
        if (backgroundColor instanceof String) {
            skin.setGradientBackground(null, 0, null, null);
            skin.setBackgroundType(KonySkin.BACKGROUND_TYPE_SINGLE_COLOR);
            skin.setBackgroundColor(LuaSkin.convertRGBAtoARGB(backgroundColor));
        } else if (backgroundColor != null && backgroundColor != LuaNil.nil) {
            return getSkin(getGradientBackgroundColors(backgroundColor),
                    getGradientBackgroundAngle(backgroundColor), getGradientBackgroundColorStops(backgroundColor));
        }
        return skin;
    }

    /** The widget's skin with a multi-step gradient background. */
    public KonySkin getSkin(int[] colors, int angle, float[] colorStops) {
        KonySkin skin = getClonedSkin(widgetSkin);
        if (colors != null) {
            skin.setBackgroundPattern(KonySkin.PATTERN_LINEAR_GRADIENT);
            skin.setGradientBackground(null, angle, colors, colorStops);
            skin.setBackgroundType(KonySkin.BACKGROUND_TYPE_MULTISTEP_GRADIENT);
            skin.setBackgroundImageFileName(null);
        }
        return skin;
    }

    public KonySkin getGradientBorderSkin(Object borderColor) {
        if (borderColor instanceof String) {
            KonySkin skin = getClonedSkin(widgetSkin);
            skin.setGradientBorder(null, 0, null, null);
            skin.setBorderColor(LuaSkin.convertRGBAtoARGB(borderColor));
            return skin;
        }
        return getGradientBorderSkin(getGradientBackgroundColors(borderColor),
                getGradientBackgroundAngle(borderColor), getGradientBackgroundColorStops(borderColor));
    }

    public KonySkin getGradientBorderSkin(int[] colors, int angle, float[] colorStops) {
        KonySkin skin = getClonedSkin(widgetSkin);
        if (colors != null) {
            skin.setGradientBorder(null, angle, colors, colorStops);
        }
        return skin;
    }

    public KonySkin getUpdatedSkinWithBorderWidth(Object borderWidth) {
        KonySkin skin = getClonedSkin(widgetSkin);
        if (borderWidth instanceof Number) {
            skin.setBorderWidth(((Number) borderWidth).intValue());
        }
        return skin;
    }

    public KonySkin getUpdatedSkinWithCornerRadius(Object cornerRadius) {
        KonySkin skin = getClonedSkin(widgetSkin);
        if (cornerRadius instanceof Number) {
            skin.setCurvedRadius(Double.valueOf(((Number) cornerRadius).doubleValue()));
        }
        return skin;
    }

    /** Applies a skin to the view as its background. */
    public void setSkin(KonySkin skin) {
        widgetSkin = skin;
        View view = getWidget();
        if (view != null && skin != null) {
            view.setBackground(skin.generateBackgroundDrawable());
        }
    }

    public Object getBackgroundColor() {
        return super.getTable(ATTR_WIDGET_BACKGROUND_COLOR);
    }

    /** The background color of the widget's skin, as the animations start from it. */
    public Object getDefaultBackgroundColor() {
        Object color = getBackgroundColor();
        if (color != LuaNil.nil) {
            return color;
        }
        return widgetSkin != null ? Integer.valueOf(widgetSkin.getBackgroundColor()) : LuaNil.nil;
    }

    public void setBackgroundColor(Object color) {
        if (color instanceof String || color instanceof LuaTable) {
            setSkin(getSkin(color));
        }
    }

    public void setBackgroundColor(int color) {
        KonySkin skin = getClonedSkin(widgetSkin);
        skin.setGradientBackground(null, 0, null, null);
        skin.setBackgroundType(KonySkin.BACKGROUND_TYPE_SINGLE_COLOR);
        skin.setBackgroundColor(color);
        setSkin(skin);
    }

    public void setGradientBackground(int[] colors, int angle, float[] colorStops) {
        setSkin(getSkin(colors, angle, colorStops));
    }

    /** The gradient background from script values: the colors, the angle and the color stops. */
    public void setGradientBackground(Object colors, int angle, Object colorStops) {
        setGradientBackground(toColors(colors), angle, toColorStops(colorStops));
    }

    public Object getBorderColor() {
        return super.getTable(ATTR_WIDGET_BORDER_COLOR);
    }

    public void setBorderColor(Object color) {
        if (color instanceof String || color instanceof LuaTable) {
            setSkin(getGradientBorderSkin(color));
        }
    }

    public void setBorderColor(int color) {
        KonySkin skin = getClonedSkin(widgetSkin);
        skin.setGradientBorder(null, 0, null, null);
        skin.setBorderColor(color);
        setSkin(skin);
    }

    public Object getGradientBorder() {
        return super.getTable(ATTR_WIDGET_GRADIENT_BORDER);
    }

    public Object getDefaultGradientBorderColor() {
        Object border = getGradientBorder();
        if (border != LuaNil.nil) {
            return border;
        }
        return widgetSkin != null ? Integer.valueOf(widgetSkin.getBordercolor()) : LuaNil.nil;
    }

    public void setGradientBorder(int[] colors, int angle, float[] colorStops) {
        setSkin(getGradientBorderSkin(colors, angle, colorStops));
    }

    public void setGradientBorder(Object colors, int angle, Object colorStops) {
        setGradientBorder(toColors(colors), angle, toColorStops(colorStops));
    }

    public Object getBorderWidth() {
        return super.getTable(ATTR_WIDGET_BORDER_WIDTH);
    }

    public void setBorderWidth(Object width) {
        if (width instanceof Number) {
            setSkin(getUpdatedSkinWithBorderWidth(width));
        }
    }

    public void setBorderWidth(double width) {
        setBorderWidth(Double.valueOf(width));
    }

    public Object getCornerRadius() {
        return super.getTable(ATTR_WIDGET_CORNER_RADIUS);
    }

    public void setCornerRadius(Object radius) {
        if (radius instanceof Number) {
            setSkin(getUpdatedSkinWithCornerRadius(radius));
        }
    }

    public void setCornerRadius(double radius) {
        setCornerRadius(Double.valueOf(radius));
    }

    /** The blur config ({enabled, value}) that applyBlurOnView took last; widgets blur their view by it. */
    protected boolean mBlurEnabled;
    protected float mBlurValue;

    /** Blurs what lies behind the widget's view, by the blur config of the property. */
    public void applyBlurOnView(Object value) {
        super.setTable("blur", value);
        if (value instanceof LuaTable) {
            Object enabled = ((LuaTable) value).getTable("enabled");
            Object blur = ((LuaTable) value).getTable("value");
            if (enabled instanceof Boolean && blur instanceof Double) {
                mBlurEnabled = (Boolean) enabled;
                mBlurValue = ((Double) blur).floatValue();
            }
        }
    }

    /** Shadow of the view from the shadow properties (color, offset, radius). */
    public void setWidgetShadowProperties() {
        View view = getWidget();
        Object radius = super.getTable(ATTR_WIDGET_SHADOW_RADIUS);
        if (view != null && radius instanceof Number) {
            view.setElevation(KonySkin.getScreenPixels(((Number) radius).intValue()));
        }
    }

    private static int[] toColors(Object colors) {
        if (colors instanceof int[]) {
            return (int[]) colors;
        }
        if (colors instanceof LuaTable) {
            LuaTable table = (LuaTable) colors;
            int[] result = new int[table.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = LuaSkin.convertRGBAtoARGB(table.getTable(i + 1));
            }
            return result;
        }
        return null;
    }

    private static float[] toColorStops(Object stops) {
        if (stops instanceof float[]) {
            return (float[]) stops;
        }
        if (stops instanceof LuaTable) {
            LuaTable table = (LuaTable) stops;
            float[] result = new float[table.size()];
            for (int i = 0; i < result.length; i++) {
                Object stop = table.getTable(i + 1);
                result[i] = stop instanceof Number ? ((Number) stop).floatValue() / 100f : 0f;
            }
            return result;
        }
        return null;
    }

    /** The colors of a gradient: the "colors" of a table {angle, colors, colorStops}. */
    public static int[] getGradientBackgroundColors(Object gradient) {
        if (gradient instanceof LuaTable) {
            return toColors(((LuaTable) gradient).getTable("colors"));
        }
        return null;
    }

    public static int[] getGradientBackgroundColors(LuaTable gradient) {
        return getGradientBackgroundColors((Object) gradient);
    }

    /** The angle of a gradient table, or -1 when it has none. */
    public static int getGradientBackgroundAngle(Object gradient) {
        if (gradient instanceof LuaTable) {
            Object angle = ((LuaTable) gradient).getTable("angle");
            if (angle instanceof Number) {
                return ((Number) angle).intValue();
            }
        }
        return -1;
    }

    public static int getGradientBackgroundAngle(LuaTable gradient) {
        return getGradientBackgroundAngle((Object) gradient);
    }

    /** The color stops of a gradient table (0..100 in the table, 0..1 here). */
    public static float[] getGradientBackgroundColorStops(Object gradient) {
        if (gradient instanceof LuaTable) {
            return toColorStops(((LuaTable) gradient).getTable("colorStops"));
        }
        return null;
    }

    public static float[] getGradientBackgroundColorStops(LuaTable gradient) {
        return getGradientBackgroundColorStops((Object) gradient);
    }

    /** The colors of a gradient given in a theme constant: a JSON array of RGBA strings. */
    public static int[] getGradientBackgroundColorsFromConstant(Object colors) {
        if (colors instanceof org.json.JSONArray) {
            org.json.JSONArray array = (org.json.JSONArray) colors;
            int[] result = new int[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = LuaSkin.convertRGBAtoARGB(array.opt(i));
            }
            return result;
        }
        return toColors(colors);
    }

    /** The color stops of a gradient given in a theme constant: a JSON array of percentages. */
    public static float[] getGradientBackgroundColorStopsFromConstant(Object stops) {
        if (stops instanceof org.json.JSONArray) {
            org.json.JSONArray array = (org.json.JSONArray) stops;
            float[] result = new float[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (float) array.optDouble(i, 0) / 100f;
            }
            return result;
        }
        return toColorStops(stops);
    }

    // ---- opacity, z order, transform

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        View view = getWidget();
        if (view != null) {
            view.setAlpha(opacity);
        }
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        if (flexParams != null) {
            flexParams.zIndex = (int) zIndex;
        }
        View view = getWidget();
        if (view != null) {
            view.setZ(zIndex);
        }
    }

    /** The anchor point {x, y} (0..1) that the view is rotated and scaled around. */
    public LuaTable getAnchorPointValues() {
        Object anchor = super.getTable(ATTR_WIDGET_ANCHOR_POINT);
        if (anchor instanceof LuaTable) {
            return (LuaTable) anchor;
        }
        LuaTable center = new LuaTable(0, 2);
        center.setTable("x", Double.valueOf(0.5));
        center.setTable("y", Double.valueOf(0.5));
        return center;
    }

    public void setAnchorPointValues(Object anchor) {
        if (!(anchor instanceof LuaTable)) {
            return;
        }
        Object x = ((LuaTable) anchor).getTable("x");
        Object y = ((LuaTable) anchor).getTable("y");
        if (flexParams != null) {
            if (x instanceof Number) {
                flexParams.pivotX = ((Number) x).floatValue();
            }
            if (y instanceof Number) {
                flexParams.pivotY = ((Number) y).floatValue();
            }
        }
        View view = getWidget();
        if (view != null && view.getWidth() > 0) {
            if (x instanceof Number) {
                view.setPivotX(((Number) x).floatValue() * view.getWidth());
            }
            if (y instanceof Number) {
                view.setPivotY(((Number) y).floatValue() * view.getHeight());
            }
        }
    }

    public void setAnchorPointValues(LuaTable anchor) {
        setAnchorPointValues((Object) anchor);
    }

    public Object getTransform() {
        return super.getTable(ATTR_WIDGET_TRANSFORM);
    }

    public void setTransform(Object transform) {
        if (transform instanceof KonyTransform) {
            setTransform((KonyTransform) transform);
        }
    }

    /** Applies a transform (translation in dp, scale, rotation) to the view. */
    public void setTransform(KonyTransform transform) {
        View view = getWidget();
        if (view == null || transform == null) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        view.setTranslationX(transform.getTranslateX() * density);
        view.setTranslationY(transform.getTranslateY() * density);
        view.setScaleX(transform.getScaleX());
        view.setScaleY(transform.getScaleY());
        if (transform.hasRotate3d()) {
            view.setRotationX(transform.getXDegree());
            view.setRotationY(transform.getYDegree());
            view.setRotation(transform.getZDegree());
            if (transform.getPerspective() > 0) {
                view.setCameraDistance(transform.getPerspective() * density);
            }
        } else {
            view.setRotation(transform.getDegrees());
        }
    }

    // ---- animations

    public CSSAnimation getAnimationObject() {
        return animationObject;
    }

    /** True once an animation of the widget has animated the property (a code 1..34). */
    public boolean isAnimated(int property) {
        return property >= 0 && property < 64 && (animatedProperties & (1L << property)) != 0;
    }

    /** Starts the animation that setAnimation prepared without starting it. */
    public void setAnimation() {
        startAnimation();
    }

    /**
     * Animates this widget's view to its new place when a sibling is added or removed: the
     * layout change of its parent is animated.
     */
    public void setLayoutAnimator(LuaWidget changedChild) {
        View view = getWidget();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView.getLayoutTransition() == null) {
                parentView.setLayoutTransition(new android.animation.LayoutTransition());
            }
        }
    }

    /** Runs an animation definition (kony.ui.createAnimation) with its config and callbacks. */
    public void setAnimation(Object animation, Object config, Object callbacks) {
        setAnimation(animation, config, callbacks, true);
    }

    /** As setAnimation; with start false the animation is prepared and applyAnimation starts it. */
    public void setAnimation(Object animation, Object config, Object callbacks, boolean start) {
        pendingAnimation = animation;
        pendingAnimationConfig = config;
        pendingAnimationCallbacks = callbacks;
        if (start) {
            applyAnimationButDontStart();
            startAnimation();
        }
    }

    /** Creates the animator of the pending animation without starting it. */
    public void applyAnimationButDontStart() {
        if (pendingAnimation instanceof SparseArray) {
            cleanAnimations(false);
            animationObject = new CSSObjectAnimators(this);
            animationObject.applyAnimations((SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>>) pendingAnimation,
                    false, pendingAnimationConfig, pendingAnimationCallbacks);
        }
    }

    private void startAnimation() {
        if (animationObject != null && pendingAnimation instanceof SparseArray) {
            animationIsDone = false;
            SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>> steps =
                    (SparseArray<TreeMap<Float, SparseArray<PropertyStructure>>>) pendingAnimation;
            for (int i = 0; i < steps.size(); i++) {
                for (SparseArray<PropertyStructure> frame : steps.valueAt(i).values()) {
                    for (int j = 0; j < frame.size(); j++) {
                        int property = frame.keyAt(j);
                        if (property >= 0 && property < 64) {
                            animatedProperties |= 1L << property;
                        }
                    }
                }
            }
            Object animator = animationObject.getAnimation();
            if (animator instanceof android.animation.Animator && !((android.animation.Animator) animator).isStarted()) {
                ((android.animation.Animator) animator).start();
            }
        }
    }

    /** widget.applyAnimation(definition, config, callbacks) of the scripts: the table converted as ui.createAnimation converts it. */
    public void applyAnimation(LuaTable animation, Object config, Object callbacks) {
        setAnimation(app.bridge.AnimationHelper.toPropertyMap(animation), config, callbacks, true);
    }

    /** Called by the animator when the widget's animation ended. */
    public void onWidgetAnimationEnd() {
        animationIsDone = true;
    }

    public void cleanAnimations(boolean erase) {
        if (animationObject != null) {
            animationObject.cleanAnimations(erase);
            if (erase) {
                animationObject = null;
            }
        }
        animationIsDone = true;
    }

    /**
     * Runs the add/remove animation of a container (a table of duration, delay and an animation
     * ended callback) on the widget's view; the callbacks hear its start and end.
     */
    public void setAnimationNow(LuaTable animation, IAnimationCallbacks callbacks) {
        setAnimationNow(animation, callbacks, false);
    }

    public void setAnimationNow(final LuaTable animation, final IAnimationCallbacks callbacks, boolean reverse) {
        View view = getWidget();
        long duration = 0L;
        Object value = animation != null ? animation.getTable(ATTR_WIDGET_ANIM_DURATION) : LuaNil.nil;
        if (value instanceof Number) {
            duration = (long) (((Number) value).doubleValue() * 1000);
        }
        long delay = 0L;
        value = animation != null ? animation.getTable(ATTR_WIDGET_ANIM_DELAY) : LuaNil.nil;
        if (value instanceof Number) {
            delay = (long) (((Number) value).doubleValue() * 1000);
        }
        if (callbacks != null) {
            callbacks.onAnimationStart();
        }
        Runnable end = new Runnable() {
            @Override
            public void run() {
                animationIsDone = true;
                if (callbacks != null) {
                    callbacks.onAnimationEnd();
                }
                Object cbs = animation != null ? animation.getTable(ATTR_WIDGET_ANIM_CALLBACKS) : LuaNil.nil;
                if (cbs instanceof LuaTable) {
                    Object ended = ((LuaTable) cbs).getTable(ATTR_WIDGET_ANIM_ENDED);
                    if (ended instanceof Function) {
                        try {
                            ((Function) ended).execute(new Object[] {LuaWidget.this});
                        } catch (Exception e) {
                            KonyMain.showErrorInDevice(String.valueOf(e.getMessage()));
                        }
                    }
                }
            }
        };
        if (view == null) {
            end.run();
            return;
        }
        animationIsDone = false;
        float from = reverse ? 1f : 0f;
        view.setAlpha(from);
        view.animate().alpha(1f - from).setStartDelay(delay).setDuration(duration).withEndAction(end).start();
    }

    // ---- segment (collection view) templates

    public SegUISupportedWidgetType getSegUIWidgetType() {
        return segUIWidgetType;
    }

    /** Sets the segment widget type from the widget type (a template clone calls it). */
    public void setSegUIWidgetType() {
        String type = getType();
        if (type == null) {
            segUIWidgetType = SegUISupportedWidgetType.OTHER;
        } else if (type.startsWith("Label")) {
            segUIWidgetType = SegUISupportedWidgetType.LABEL;
        } else if (type.startsWith("Button")) {
            segUIWidgetType = SegUISupportedWidgetType.BUTTON;
        } else if (type.startsWith("Image")) {
            segUIWidgetType = SegUISupportedWidgetType.IMAGE;
        } else if (type.startsWith("TextField") || type.startsWith("TextBox")) {
            segUIWidgetType = SegUISupportedWidgetType.TEXTFIELD;
        } else if (type.startsWith("TextArea")) {
            segUIWidgetType = SegUISupportedWidgetType.TEXTAREA;
        } else if (type.startsWith("Flex")) {
            segUIWidgetType = SegUISupportedWidgetType.FLEX;
        } else if (type.endsWith("Box")) {
            segUIWidgetType = SegUISupportedWidgetType.BOX;
        } else if (type.startsWith("Line")) {
            segUIWidgetType = SegUISupportedWidgetType.LINE;
        } else {
            segUIWidgetType = SegUISupportedWidgetType.OTHER;
        }
    }

    /** The listener that turns an event of this widget in a segment row into a row context. */
    public void setWidgetInSegUIEventListener(WidgetInSegUIEventListener listener, LuaContainer rowCloneBox) {
        segUIEventListener = listener;
        segUIRowCloneBox = rowCloneBox;
    }

    /** The listener that hears a change that the user made to this widget's data in a row. */
    public void setWidgetInSegUIDataChageListener(OnWidgetInSegUIDataChangeListener listener,
            SegUIWidgetDataChangeHolder holder) {
        segUIDataChangeListener = listener;
        mSegUIWidgetDataChangeHolder = holder;
    }

    // ---- UI commands queued from the script thread

    public static boolean isCommandQueued() {
        return commandQueued;
    }

    public static void setCommandQueue(boolean queued) {
        commandQueued = queued;
    }

    public static void resetCommandQueue() {
        command = "";
        commandWidget = null;
        commandArgs = null;
    }

    public static void setCommand(String name) {
        command = name;
    }

    public static String getCommand() {
        return command;
    }

    public static void setCommandwidget(LuaWidget widget) {
        commandWidget = widget;
    }

    public static LuaWidget getCommandwidget() {
        return commandWidget;
    }

    public static void setCommandArgs(Object[] args) {
        commandArgs = args;
    }

    /** Runs the queued command with the library that queued it on the main thread (a script thread's EXECUTEUI). */
    public static void runCommandOnMainThread(com.solvavo.libintf.Library library) {
        commandQueued = false;
        KonyMain.runOnMainThreadForResult(command, library, commandArgs);
    }

    public void resetSwipeMove() {
        View view = getWidget();
        if (view != null) {
            view.setTranslationX(0f);
        }
    }
}
