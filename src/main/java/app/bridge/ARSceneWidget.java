/*
 * Wraps an AR renderer view as a scripted widget. Configuration and later property writes are kept
 * in the widget's base table. The native view is built from those stored values on the first
 * getWidget call made while the widget is in the backup state. Writes made after the view exists
 * are also passed on through setPropertyOnMainThread. cleanup drops the view and returns the
 * widget to the backup state, so the next getWidget builds it again. Scene operations check a
 * cached device capability test first, and then touch the renderer only while it exists. Gestures
 * are grouped by finger count, and their ids have the form fingers-slot-type, which removeGesture
 * parses back.
 */
package app.bridge;

import com.solvavo.api.util.Themes;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyGestureController;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.GestureListenerUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Lua-facing AR scene widget. Property values live in the base widget table; the renderer view is
 * created lazily and exists only while widgetState is KONY_WIDGET_RESTORE.
 */
public class ARSceneWidget extends LuaWidget {

    /**
     * Null until createRenderer runs, and null again after cleanup. Methods that use it check for
     * KONY_WIDGET_RESTORE first, because createRenderer sets that state only after building it.
     */
    private ArRendererView renderer = null;
    /**
     * Cached result of renderer.asView(). Once set, getWidget returns it at once; cleanup clears
     * it so a new view is built.
     */
    View widget = null;

    public static String sceneConfigKey = "sceneConfig";
    public static String anchorTypeKey = "anchorType";
    public static String placeholderTextKey = "placeholderText";
    public static String placeholderSkinKey = "placeholderSkin";
    public static String cloudAnchorsKey = "enableCloudAnchors";
    /**
     * Null means the device has not been tested yet. isArSupported fills it once, and the result
     * is shared by every instance because the field is static.
     */
    public static Boolean arSupported = null;

    /**
     * Holds the last startTracking or stopTracking request. getWidget reads it to start rendering
     * on a renderer built after startTracking was called.
     */
    boolean running = false;

    /**
     * The outer key is the finger count and the inner key is the slot index that appears in
     * gesture ids. createRenderer hands this same map to the renderer.
     */
    protected SparseArray<SparseArray<KonyGestureController>> controllers = new SparseArray<SparseArray<KonyGestureController>>();
    /**
     * Gesture detectors grouped by finger count, kept apart from the controllers. Only addDetector
     * and removeDetector change it.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<SparseArray<GestureDetector>>();


    /**
     * Skips the sized super constructor. basicConfig must not be null, because applyConfig reads
     * from it directly.
     */
    public ARSceneWidget(LuaTable basicConfig) {
        this.applyConfig(basicConfig, null, null);
    }

    public ARSceneWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        // The capacity hint is the total number of entries in the three tables, and a null table
        // counts as zero. For example, 3 basic entries plus 2 layout entries plus a null psp table
        // gives 5.
        super(0,
                (basicConfig != null ? basicConfig.map.size() : 0)
                        + (layoutConfig != null ? layoutConfig.map.size() : 0)
                        + (pspConfig != null ? pspConfig.map.size() : 0),
                1.0F,
                true);
        this.applyConfig(basicConfig, layoutConfig, pspConfig);
    }

    /* applying config to base class */
    private void applyConfig(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        // Besides what init handles, only the id, visibility, sceneConfig, placeholderText and
        // enableCloudAnchors are copied here. A key whose value is nil is skipped, so the base
        // table keeps no entry for it.
        super.setTable(ATTR_WIDGET_ID, basicConfig.getTable(ATTR_WIDGET_ID));
        super.init(basicConfig, layoutConfig, pspConfig);
        Object val;
        if ((val = basicConfig.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil)
            super.setTable(ATTR_WIDGET_ISVISIBLE, val);

        if ((val = basicConfig.getTable(sceneConfigKey)) != LuaNil.nil)
            super.setTable(sceneConfigKey, val);

        if ((val = basicConfig.getTable(placeholderTextKey)) != LuaNil.nil)
            super.setTable(placeholderTextKey, val);

        if ((val = basicConfig.getTable(cloudAnchorsKey)) != LuaNil.nil)
            super.setTable(cloudAnchorsKey, val);
    }

    /*
        preparing ar renderer
    */
    private void createRenderer() {
        // The renderer is built on the activity context and receives the same controllers map that
        // addGesture and removeGesture keep changing.
        renderer = new ArRendererView(KonyMain.getActContext());
        renderer.setGestureControllers(controllers);
        Object val;
        if ((val = super.getTable(ATTR_WIDGET_ID)) != LuaNil.nil)
            renderer.setWidgetId((String) val);

        /*
            If no visibility was specified, the view keeps its default visibility.
        */
        if ((val = super.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil && ((Boolean) val))
            renderer.setVisibility(View.VISIBLE);
        else if (val != LuaNil.nil)
            renderer.setVisibility(View.GONE);

        // A String value shows the loading label with that text. Any other non-nil value clears
        // and hides the label. A nil value leaves the label as the renderer made it.
        if ((val = super.getTable(placeholderTextKey)) != LuaNil.nil) {
            if (val instanceof String) {
                renderer.loadingLabel.setVisible(View.VISIBLE);
                renderer.loadingLabel.setText((String) val);
            } else {
                renderer.loadingLabel.setText("");
                renderer.loadingLabel.setVisible(View.GONE);
            }
        }

        // Applied only when a skin was stored through setTable, because applyConfig does not copy
        // this key.
        if ((val = super.getTable(placeholderSkinKey)) != LuaNil.nil) {
            com.solvavo.api.ui.KonySkin skin = Themes.getKonySkin(val);
            renderer.loadingLabel.setOffFocusSkin(skin);
            renderer.loadingLabel.applySkin();
        }

        // Cloud anchors are set to false whenever the stored value does not convert to a Boolean,
        // including when nothing is stored.
        if ((val = CommonUtil.toBooleanOrNull(super.getTable(cloudAnchorsKey))) != null) {
            renderer.setCloudAnchorsEnabled((Boolean) val);
        } else {
            renderer.setCloudAnchorsEnabled(false);
        }

        // Gives -1 when no sceneConfig table is stored.
        renderer.setAnchorType(getAnchorType());
        // The state changes to restore only after every stored property has been pushed to the
        // renderer. From then on, setTable and the scene methods act on the renderer directly.
        widgetState = KONY_WIDGET_RESTORE;
        if (KonyMain.enableViewID) {
            setWidgetID(this.renderer);
        }

    }

    @Override
    public View getWidget() {
        // On later calls the cached view is returned straight away, so the rendering start below
        // happens only on the call that builds the view.
        if (widget != null)
            return widget;
        // The renderer is built only in the backup state, which is the state cleanup leaves
        // behind.
        if (widgetState == KONY_WIDGET_BACKUP)
            this.createRenderer();
        if (this.widget == null)
            this.widget = renderer.asView();
        // Resumes rendering when startTracking ran before the view existed and the device passes
        // the AR check.
        if (running && ARSceneWidget.isArSupported())
            renderer.startRendering();
        return widget;
    }

    @Override
    public void setWeight() {
    }

    @Override
    public LuaWidget getParent() {
        return parent;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public Hashtable getProperties() {
        return new Hashtable<String, String>();
    }

    @Override
    public Object getProperty(String propertyId) {
        return super.getTable(propertyId);
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public String getType() {
        return "LuaAR";
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public void setHeight(int height) {
    }

    @Override
    public void handleOrientationChange(int orientation) {
    }

    @Override
    public void setVisibility(boolean isVisible) {
        // The value is stored first, so a renderer built later by createRenderer picks it up. The
        // live renderer is updated only if it exists.
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));
        if (widgetState == KONY_WIDGET_RESTORE)
            this.renderer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void setFontColor(Object[] params) {
    }

    @Override
    public void setFocus() {
    }

    @Override
    public String toString() {
        return "LuaCanvas: " + this.getTable(ATTR_WIDGET_ID);
    }

    @Override
    public void cleanup() {
        // The renderer is reset before its child views are removed. The cached view is cleared so
        // getWidget cannot return the old one.
        if (this.renderer != null) {
            this.renderer.resetAll();
            this.widget = null;
            this.renderer.removeAllViews();
        }
        this.renderer = null;
        // Setting the backup state makes the next getWidget call run createRenderer again.
        widgetState = KONY_WIDGET_BACKUP;

    }

    @Override
    public void setTable(Object key, Object value) {
        // Every value is stored in the base table. It is forwarded to the renderer only while the
        // renderer exists.
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE)
            this.setPropertyOnMainThread(key, value);
    }

    @Override
    public void setTable_internal(Object key, Object val) {
        // Without a renderer the value just stays in the table, and createRenderer reads it later.
        if (widgetState == KONY_WIDGET_BACKUP)
            return;
        // The key must be a String, or the cast throws. Interning it makes the identity
        // comparisons below match the interned key constants.
        String keyStr = ((String) key).intern();
        if (keyStr == ATTR_WIDGET_ISVISIBLE) {
            val = CommonUtil.getConvertedParamValue(val, 0);
            if (val != null) {
                renderer.setVisibility(((boolean) (Boolean) val) ? View.VISIBLE : View.GONE);
            }
        } else if (keyStr == sceneConfigKey) {
            // setTable has already stored the new sceneConfig, so the anchor type is read again
            // from the table.
            if (this.renderer != null)
                this.renderer.setAnchorType(getAnchorType());
        } else if (keyStr == placeholderTextKey) {
            // Same rule as in createRenderer: a String shows the label with its text, and anything
            // else clears and hides it.
            if (val instanceof String) {
                renderer.loadingLabel.setVisible(View.VISIBLE);
                renderer.loadingLabel.setText((String) val);
            } else {
                renderer.loadingLabel.setText("");
                renderer.loadingLabel.setVisible(View.GONE);
            }
        } else if (keyStr == placeholderSkinKey) {
            // Unlike createRenderer, this does not check for nil before resolving the skin.
            com.solvavo.api.ui.KonySkin skin = Themes.getKonySkin(val);
            renderer.loadingLabel.setOffFocusSkin(skin);
            renderer.loadingLabel.applySkin();
        } else
            super.setTable_internal(keyStr, val);
    }

    @Override
    public LuaWidget createClone() {
        // Visibility is applied again through setVisibility, so it is also stored in the clone's
        // own table.
        ARSceneWidget clone = new ARSceneWidget(this);
        clone.copyProperties(this);
        clone.setSegUIWidgetType();
        Object val;
        if ((val = CommonUtil.getConvertedParamValue(super.getTable(ATTR_WIDGET_ISVISIBLE), 0)) != null)
            clone.setVisibility((boolean) (Boolean) val);

        // The clone's left and right properties are swapped for right-to-left layout only when the
        // layout is not already swapped.
        if (!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            clone.swapLeftAndRightProperties();
        }
        return clone;
    }

    /**
     * addAnchors, addNodes and addObjects differ only in the mode value passed to
     * renderer.addModel: 0, 1 or 2. A call made while no renderer exists is dropped and not kept
     * for later.
     */
    public void addAnchors(final LuaTable param) {
        if (!ARSceneWidget.isArSupported()) {
            KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        if (widgetState == KONY_WIDGET_RESTORE)
            this.renderer.addModel(param, 0);
    }


    public void queueAnchors(final LuaTable param) {
        if (!ARSceneWidget.isArSupported()) {
            KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        // The state is checked when the posted task runs on the main thread, not when it is
        // posted, because cleanup may drop the renderer in between. The task removes the models
        // listed in param.list.
        KonyMain.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (widgetState == KONY_WIDGET_RESTORE)
                    renderer.removeModels(param.list);
            }
        });
    }


    public synchronized void startTracking() {
        if (!ARSceneWidget.isArSupported()) {
            KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        // The flag is set even when there is no renderer, so getWidget can start rendering once
        // the view is built.
        this.running = true;
        if (widgetState == KONY_WIDGET_RESTORE)
            this.renderer.startRendering();
    }

    /**
     * AR needs API level 24 (N) or higher and an OpenGL ES version of at least 3.0. For example, a
     * version string of "3.2" parses to 3.2 and passes on API 24. The answer is cached in the
     * static field after the first call.
     */
    public static boolean isArSupported() {
        if (arSupported != null)
            return arSupported;
        ActivityManager activityManager = (ActivityManager) KonyMain.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        String openGlVersionString = activityManager.getDeviceConfigurationInfo().getGlEsVersion();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Double.parseDouble(openGlVersionString) >= 3.0)
            arSupported = true;
        else
            arSupported = false;
        return arSupported;
    }

    public synchronized void stopTracking() {
        if (!ARSceneWidget.isArSupported()) {
            KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        // The flag is cleared even without a renderer, so a view built later does not start
        // rendering.
        this.running = false;
        if (widgetState == KONY_WIDGET_RESTORE)
            this.renderer.stopRendering();
    }

    public synchronized void addNodes(final LuaTable param) {
        if (!ARSceneWidget.isArSupported()) {
            KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        if (widgetState == KONY_WIDGET_RESTORE)
            this.renderer.addModel(param, 1);
    }

    public synchronized void addObjects(final LuaTable param) {
        if (!ARSceneWidget.isArSupported()) {
            KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        if (widgetState == KONY_WIDGET_RESTORE)
            this.renderer.addModel(param, 2);

    }

    public synchronized void replaceAnchors(Vector anchorMap, final Function closure) {
        if (!ARSceneWidget.isArSupported()) {
            KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            // Existing augmented images are reset before the new anchor map and its closure are
            // configured, so the call replaces the old set rather than adding to it.
            this.renderer.resetAugmentedImages();
            renderer.configureAugmentedImages(anchorMap, closure);
        }
    }

    public synchronized void clearAnchors() {
        if (!ARSceneWidget.isArSupported()) {
            KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
            return;
        }
        // Resets the renderer's augmented images without configuring new ones.
        if (widgetState == KONY_WIDGET_RESTORE)
            this.renderer.resetAugmentedImages();
    }


    /*
    Gesture handling
     */
    public String addGesture(int type, Object fields, Object closure) {
        // The finger count defaults to 1. A fingers value must be a Double, as Lua numbers arrive;
        // for example, {fingers = 2} gives 2.
        int fingerCount = 1;
        Object result = null;
        if (fields != LuaNil.nil && (result = ((LuaTable) fields).getTable("fingers")) != LuaNil.nil) {
            fingerCount = ((Double) result).intValue();
        }
        GestureListenerUtil pointListener = new GestureListenerUtil(fingerCount);

        pointListener.setInstanceForCB(this);

        KonyGestureController gestureController = (new KonyGestureController(fingerCount, pointListener));
        SparseArray<KonyGestureController> controllerSparseArray;
        // Reuses the slot array for this finger count, or starts an empty one if none exists yet.
        if (controllers.indexOfKey(fingerCount) < 0) {
            controllerSparseArray = new SparseArray<KonyGestureController>();
        } else {
            controllerSparseArray = (SparseArray<KonyGestureController>) (SparseArray) controllers.get(fingerCount);
        }
        // The new slot index is one past the largest slot in use, so slots still held are not
        // overwritten after removeGesture deletes slots.
        int controllerIndex = controllerSparseArray.size() == 0 ? 0 : controllerSparseArray.keyAt(controllerSparseArray.size() - 1) + 1;
        ((SparseArray) controllerSparseArray).put(controllerIndex, gestureController);
        controllers.put(fingerCount, (SparseArray) controllerSparseArray);

        // A second controller built on the same listener is the one whose detector is registered
        // while the renderer exists.
        KonyGestureController detector2 = new KonyGestureController(fingerCount, pointListener);
        if (widgetState == KONY_WIDGET_RESTORE)
            this.addDetector(detector2.gestureDetector, detector2.noOfFingers);

        String gestureId = null;
        GestureListenerUtil l = detector2.mGestureListener;
        // Only tap gestures produce an id. For any other type the controller is still stored, but
        // null is returned. One tap stores the closure under type - 1, and more taps store it
        // under type. For example, 2 fingers in a new slot 0 with taps = 2 gives "2-0-" followed
        // by the double tap constant.
        if (type == LuaContainer.KONY_GESTURE_TYPE_TAP.intValue()) {
            int taps = 1;
            if (fields != LuaNil.nil && (result = ((LuaTable) fields).getTable("taps")) != LuaNil.nil) {
                taps = ((Double) result).intValue();
            }
            if (taps == 1) {
                l.gestureMap.put(new Integer(type - 1), closure);
                l.gestureSetupParams.put(new Integer(type - 1), fields);
                gestureId = fingerCount + "-" + controllerIndex + "-" + (GestureListenerUtil.KONY_GESTURE_TYPE_SINGLE_TAP.toString());
            } else {
                l.gestureMap.put(new Integer(type), closure);
                l.gestureSetupParams.put(new Integer(type), fields);
                gestureId = fingerCount + "-" + controllerIndex + "-" + (GestureListenerUtil.KONY_GESTURE_TYPE_DOUBLE_TAP.toString());
            }
        }

        return gestureId;
    }

    /*Adds the detector to the detectors registered for the same finger count*/
    public void addDetector(GestureDetector detector, int finger) {
        SparseArray<GestureDetector> detectors;
        if (this.gestureDetectors.indexOfKey(finger) < 0) {
            detectors = new SparseArray<GestureDetector>();
        } else {
            detectors = this.gestureDetectors.get(finger);
        }
        // The new key is one past the largest key in use. For example, keys {0, 2} give 3.
        detectors.put(detectors.size() == 0 ? 0 : detectors.keyAt(detectors.size() - 1) + 1, detector);
        this.gestureDetectors.put(finger, detectors);
    }

    //Remove gesture
    public void removeGesture(Object id) {
        String idString = id.toString();
        // An id that does not split into exactly three parts is ignored. The first two parts must
        // be whole numbers, or parseInt throws.
        String[] ids = idString.split("-");
        if (ids.length != 3) {
            return;
        }

        int noOfFinger = Integer.parseInt(ids[0]);
        int index = Integer.parseInt(ids[1]);
        // The type part is parsed as a double and truncated, so "1-0-2.0" gives 2.
        int gestureType = (int) Double.parseDouble(ids[2].toString());
        // get GestureController by noOfFinger
        SparseArray<KonyGestureController> konyGestureControllers = (SparseArray<KonyGestureController>) (SparseArray) controllers.get(noOfFinger);
        if (konyGestureControllers == null) return;
        // get GestureController by index
        KonyGestureController gestureController = konyGestureControllers.get(index);
        if (gestureController == null) return;
        // listener holding the gesture closures
        GestureListenerUtil gesture = gestureController.mGestureListener;
        if (gesture == null) {
            return;
        }
        // remove the gesture's closure and parameters
        if (id instanceof Double && gestureType == 1) {
            if (gesture.gestureMap.get(gestureType - 1) != null) {
                gesture.gestureMap.remove(gestureType - 1);
                gesture.gestureSetupParams.remove(gestureType - 1);
            }
        }
        if (gesture.gestureMap.get(gestureType) != null) {
            gesture.gestureMap.remove(gestureType);
            gesture.gestureSetupParams.remove(gestureType);

        }
        // if no closures remain, remove gesture detector
        if (gesture.gestureMap.isEmpty()) {

            if (widgetState == KONY_WIDGET_RESTORE)
                removeDetector(gestureController.gestureDetector, noOfFinger);
            gestureController.gestureDetector = null;
            gestureController.mGestureListener = null;
            if (controllers.indexOfKey(noOfFinger) >= 0) {
                controllers.get(noOfFinger).remove(index);
                if (controllers.get(noOfFinger).size() == 0) {
                    controllers.remove(noOfFinger);
                }
            }
        }

    }


    /*Remove gesture detector from the detectors registered for the finger count*/
    public void removeDetector(GestureDetector detector, int noOfFinger) {
        // Does nothing if the detector is not registered for this finger count (addGesture
        // registers a second controller's detector, not the one removeGesture passes).
        SparseArray<GestureDetector> detectorList = gestureDetectors.get(noOfFinger);
        // indexOfValue compares references, so only the same detector object is found.
        int index = detectorList != null ? detectorList.indexOfValue(detector) : -1;
        if (index >= 0) {
            detectorList.remove(detectorList.keyAt(index));
            if (detectorList.size() == 0) {
                gestureDetectors.remove(noOfFinger);
            }
        }
    }

    /*getting anchor type selected by user*/
    public int getAnchorType() {
        // Stays -1 when sceneConfig is missing or is not a table.
        int anchorType = -1;
        Object val;
        // reading anchor type from scene config, defaulting to 4
        if ((val = super.getTable(sceneConfigKey)) != LuaNil.nil && (val instanceof LuaTable)) {
            val = ((LuaTable) val).getTable(anchorTypeKey);
            // The converted Double is truncated by intValue; for example, 2.7 becomes 2.
            anchorType = ((Double) CommonUtil.convertOrDefault(val, 1, 4.d)).intValue();
        }
        return anchorType;
    }

}
