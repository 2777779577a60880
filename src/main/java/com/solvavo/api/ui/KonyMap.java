/*
 * Abstract map widget base: a LinearLayout that keeps layout parameters, listener callbacks, pin
 * lists, stored polylines and pin image settings, while subclasses do the actual map rendering
 * through the abstract methods. Width, height, expand, margin and screen-level setters all write
 * into one shared parentlayout object, which is applied synchronously or through a posted
 * applyLayout. setPinLocations dismisses callouts and removes pins before it swaps in the new list
 * and asks the subclass to add pins again. setAddress geocodes on a worker thread and hands the
 * result to the address callback on the main thread. When the view is disabled, it consumes all
 * touch and key events.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.FlexGreedyInterface;
import com.solvavo.api.util.KonyAppConfig;
import com.solvavo.automation.listener.AutomationRecordEventListener;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public abstract class KonyMap extends LinearLayout implements FlexGreedyInterface, WidgetModalCallbacks, IKonyFlexWidget {

    /**
     * Also returned by getKonyWidgetType as the widget type name, and used as the log tag when
     * geocoding fails in setAddress.
     */
    public static final String TAG = "KonyMap";
    /**
     * Integer codes passed to the abstract setDisplayMode(int). The String overload maps only
     * Normal, Satellite and Traffic, so TERRAIN and STREET can only be reached through the int
     * overload.
     */
    public static final int MAP_DISPLAY_MODE_TERRAIN = 7;
    public static final int MAP_DISPLAY_MODE_TRAFFIC = 6;
    public static final int MAP_DISPLAY_MODE_NORMAL = 1;
    public static final int MAP_DISPLAY_MODE_SATELLITE = 2;
    public static final int MAP_DISPLAY_MODE_STREET = 4;
    /**
     * Source type codes, written as doubles under "sourceType" in image config tables. RESOURCES
     * (0) is the default filled in when a config names a source but gives no type. These are
     * non-final statics.
     */
    public static int PIN_IMG_SRC_TYPE_FILE_PATH = 1;
    public static int PIN_IMG_SRC_TYPE_BASE64 = 2;
    public static int PIN_IMG_SRC_TYPE_IMAGE = 3;
    public static int PIN_IMG_SRC_TYPE_RESOURCES = 0;


    /**
     * Anchor codes, written as doubles under "anchor". BOTTOM_CENTER (6) is the default filled in
     * when a config names a source but gives no anchor.
     */
    public static int PIN_IMG_ANCHOR_TOP_RIGHT = 1;
    public static int PIN_IMG_ANCHOR_BOTTOM_CENTER = 6;
    public static int PIN_IMG_ANCHOR_BOTTOM_LEFT = 4;
    public static int PIN_IMG_ANCHOR_BOTTOM_RIGHT = 5;
    public static int PIN_IMG_ANCHOR_CENTER = 3;
    public static int PIN_IMG_ANCHOR_MIDDLE_LEFT = 7;
    public static int PIN_IMG_ANCHOR_MIDDLE_RIGHT = 8;
    public static int PIN_IMG_ANCHOR_TOP_CENTER = 2;
    public static int PIN_IMG_ANCHOR_TOP_LEFT = 0;
    
    
    // properties in polyline
    public static  String PROP_POLYINE_CONFIG = "polylineConfig";
    public static  String PROP_POLYINE_START_LOCATION = "startLocation";
    public static   String PROP_POLYINE_END_LOCATION = "endLocation";
    public static   String PROP_POLYINE_LOCATIONS_LIST = "locations";
    public static   String PROP_POLYINE_COLOR = "lineColor";
    public static   String PROP_POLYINE_WIDTH = "lineWidth";
    // properties in circle
    public static  String PROP_CIRCLE_CONFIG = "circleConfig";
    public static   String PROP_CIRCLE_CENTER_LOCATION = "centerLocation";
    public static   String PROP_CIRCLE_RADIUS = "radius";
    public static   String PROP_FILL_COLOR = "fillColor";
    
    public static   String PROP_POLYGON_CONFIG = "polygonConfig";
    public static   String PROP_INNER_POLYGONS = "innerPolygons";
    //properties in shapes callout
    public static  String PROP_SHAPE_ID = "id";
    public static  String PROP_NAVIGATE_AND_ZOOM = "navigateAndZoom";
    public static  String PROP_PIN_SOURCE_TYPE = "sourceType";
    public static  String PROP_PIN_SOURCE = "source";
    public static  String PROP_PIN_ANCHOR = "anchor";
    public static int statusBarHeight = -1;

    public interface IMapLoadedListener {
        void onMapLoaded();
    }

    public interface IMapClickListener {
        void OnClick(LuaTable location);
    }

    public interface IMapBoundsChangeListener {
        void OnBoundsChanged(LuaTable bounds);
    }

    public interface IMapReadyListener {
        void onMapReady();
    }

    public interface IPinSelectionListener {
        void OnPinSelection(PinLocationData locationData);
    }

    public interface IGetLocationCalloutView {
        View getCalloutView(Hashtable calloutdata);
    }

    public interface IAddressCallback {
        void OnAddressFetched(LuaTable adrslist);
    }

    public interface OnLocationSelectListener {
        void onSelection(PinLocationData locationData);
    }

    /**
     * Inner, non-static class, so each instance is bound to a map instance and reads the outer
     * PIN_ constants. The constructor always sets dropPin true, calloutView null and
     * navigationShowcallout false, whatever the arguments.
     */
    public class PinLocationData {
        public String id;
        public float lat;
        public float lng;
        public String lDesc;
        public String sDesc;
        public boolean showcallout;
        public boolean dropPin;
        public Hashtable calloutData;
        public View calloutView;
        public boolean navigationShowcallout;
        public boolean navigateAndZoom;
        public String img = null;
        public LuaTable imgConfig = null;
        public String focusImg = null;
        public LuaTable focusImgConfig = null;
        /**
         * Typed as Object so a subclass can store whichever marker object its map backend creates.
         * Here it is only set and read through the accessors.
         */
        private Object marker;
        private View markerView;
        private LuaTable location;
        private String addressFromLocationName = null;
        /**
         * Two independent callout flags, both false at construction. Each is changed only through
         * its own setter.
         */
        private boolean calloutVisibilityState = false;
        private boolean calloutShown;
        public Double zIndex;

        public PinLocationData(String id, float lat, float lng, String sDesc,
                               String lDesc, boolean showcallout,
                               Hashtable calloutData, boolean navigateAndZoom,
                               Double zIndex) {
            this.id = id;
            this.lat = lat;
            this.lng = lng;
            this.sDesc = sDesc;
            this.lDesc = lDesc;
            this.showcallout = showcallout;
            this.dropPin = true;
            this.calloutView = null;
            this.calloutData = calloutData;
            this.navigationShowcallout = false;
            this.navigateAndZoom = navigateAndZoom;
            this.zIndex = zIndex;
        }

        public void setLocation(LuaTable location) {
            this.location = location;
        }

        public LuaTable getLocation() {
            return location;
        }

        public void setCalloutVisibilityState(boolean state) {
            calloutVisibilityState = state;
        }

        public boolean getCalloutVisibilityState() {
            return calloutVisibilityState;
        }

        public void setCalloutView(View v) {
            calloutView = v;
        }

        public View getCalloutView() {
            return calloutView;
        }

        public void setMarkerView(View v) {
            markerView = v;
        }

        public View getMarkerView() {
            return markerView;
        }

        public void setMarker(Object marker) {
            this.marker = marker;
        }

        public Object getMarker() {
            return marker;
        }

        public void setdropPin(boolean dropPin) {
            this.dropPin = dropPin;
        }

        public String getAddressFromLocationName() {
            return addressFromLocationName;
        }

        public void setAddressFromLocationName(String addressStr) {
            addressFromLocationName = addressStr;
        }

        /**
         * A nil or null argument leaves the current image untouched. A table becomes imgConfig,
         * gets its defaults and clears img. Anything else is stored as a string in img and clears
         * imgConfig, so the two fields are never both set by this method.
         */
        public void setPinImage(Object image) {
            if (image == LuaNil.nil || image == null) {
                return;
            } else if (image instanceof LuaTable) {
                imgConfig = (LuaTable) image;
                // This call can null imgConfig again when the table has no "source". For example
                // {anchor=3} ends with both img and imgConfig null.
                applyPinImageDefaults(imgConfig);
                img = null;
            } else {
                imgConfig = null;
                img = image.toString();
                // A blank string such as "  " gives img null. imgConfig is already null, so the
                // pin is left with no custom image.
                if (img.trim().equals("")) img = null;
            }
        }

        /**
         * Mutates the caller's table in place. When "source" is present, it adds only the missing
         * keys. For example {source="pin"} becomes {source="pin", sourceType=0.0, anchor=6.0}.
         * Without "source", the table is discarded by comparing identity with the two config
         * fields.
         */
        private void applyPinImageDefaults(LuaTable imgConfg) {

            if (imgConfg != null && imgConfg.map.containsKey("source")) {
                if (!imgConfg.map.containsKey("sourceType")) {
                    imgConfg.setTable("sourceType", (double) PIN_IMG_SRC_TYPE_RESOURCES);
                }
                if (!imgConfg.map.containsKey("anchor")) {
                    imgConfg.setTable("anchor", (double) PIN_IMG_ANCHOR_BOTTOM_CENTER);
                }
            } else {
                // These are identity checks, so if one table object is both the image and the
                // focus image config, both fields are cleared.
                if (imgConfg == focusImgConfig) focusImgConfig = null;
                if (imgConfg == imgConfig) imgConfig = null;
            }
        }

        /**
         * Same rules as setPinImage, applied to focusImg and focusImgConfig instead. Nil or null
         * keeps the previous focus image.
         */
        public void setPinFocusImage(Object image) {
            if (image == LuaNil.nil || image == null) {
                return;
            } else if (image instanceof LuaTable) {
                focusImgConfig = (LuaTable) image;
                applyPinImageDefaults(focusImgConfig);
                focusImg = null;
            } else {
                focusImgConfig = null;
                focusImg = image.toString();
                if (focusImg.trim().equals("")) focusImg = null;
            }
        }

        public boolean isCalloutShown() {
            return calloutShown;
        }

        public void setCalloutShown(boolean calloutShown) {
            this.calloutShown = calloutShown;
        }
    }

    /**
     * The listener fields below are public and are also set through the setters. A null value
     * means no callback. Of these, only iadrsCallback is invoked in this class, and it is
     * null-checked first.
     */
    public AutomationRecordEventListener automationRecordEventListener;
    public String defaultPinImage;
    public LuaTable defaultPinImageConfig;

    public KonyWidgetStateChangeListener stateChangeListener = null;
    public Context context;
    public OnLocationSelectListener onSelectListener;
    public IPinSelectionListener ipinSelectionListener;
    public IGetLocationCalloutView igetCalloutViewCallBack;
    public IAddressCallback iadrsCallback;
    public IMapClickListener imapClickListener;
    public IMapBoundsChangeListener imapBoundsChangeListener;
    public IMapReadyListener mapReadyListener;
    public IMapLoadedListener iMapLoadedListener;

    /**
     * Defaults at construction: zoom 15, normal display mode, zoom control on, not screen level.
     */
    public int zoomLevel = 15;
    public int displayMode =MAP_DISPLAY_MODE_NORMAL;
    public boolean bZoomControl = true;
    public boolean bScreenLevel = false;
    /**
     * One params object shared by all the size setters. setAsScreenLevel(true) replaces it with a
     * new object, so margins or sizes set on the earlier object do not carry over.
     */
    public android.widget.LinearLayout.LayoutParams parentlayout;
    public String mapWidgetId = null;
    /**
     * Stays 0 until setMapWidgetId computes it. That value is also set as the Android view id.
     */
    public int mapWidgetHashCode = 0;
    public Rect mMargins = null;

    /**
     * Both dimensions start as WRAP_CONTENT. The params are not applied until applyLayout,
     * setMargins or a posted width or height change runs.
     */
    public KonyMap(Context acontext) {
        super(acontext);
        this.context = acontext;
        parentlayout = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setOnLocationSelectListener(OnLocationSelectListener listener) {
        this.onSelectListener = listener;
    }

    public OnLocationSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    public void setLocationCalloutViewCallBack(IGetLocationCalloutView listener) {
        this.igetCalloutViewCallBack = listener;
    }

    public void setAddressFetchedListener(IAddressCallback listener) {
        this.iadrsCallback = listener;
    }

    public void setMapClickListener(IMapClickListener listener) {
        this.imapClickListener = listener;
    }

    public void setMapBoundsChangeListener(IMapBoundsChangeListener listener) {
        this.imapBoundsChangeListener = listener;
    }

    public void setMapReadyListener(IMapReadyListener listener) {
        this.mapReadyListener = listener;
    }

    public void setMapLoadedListener(IMapLoadedListener listener) {
        this.iMapLoadedListener = listener;
    }

    public void setPinSelectionListener(IPinSelectionListener listener) {
        this.ipinSelectionListener = listener;
    }

    public void applyLayout() {
        setLayoutParams(parentlayout);
    }

    public abstract void setWeight(float weight);

    /**
     * The width is stored at once but applied on a later UI loop pass. If setWidth and setHeight
     * are called back to back, each posted runnable applies whatever values are current when it
     * runs.
     */
    public void setWidth(int width) {
        parentlayout.width = width;
        post(new Runnable() {
            @Override
            public void run() {
                applyLayout();
            }
        });
    }

    public void setHeight(int height) {
        parentlayout.height = height;
        post(new Runnable() {
            @Override
            public void run() {
                applyLayout();
            }
        });
    }

    /**
     * Only changes the params. Nothing here applies them, so the change shows up at the next
     * applyLayout, setMargins, setWidth or setHeight.
     */
    public void setHExpand(boolean expand) {
        parentlayout.width = expand ? LinearLayout.LayoutParams.MATCH_PARENT
                : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Expects at least four entries in left, top, right, bottom order; a shorter array throws
     * ArrayIndexOutOfBoundsException. Unlike setWidth, the params are applied synchronously.
     */
    public void setMargins(int[] margins) {
        mMargins = new Rect();
        this.mMargins.left = margins[0];
        this.mMargins.top = margins[1];
        this.mMargins.right = margins[2];
        this.mMargins.bottom = margins[3];
        KonyWidgetUtils.applyMargins(margins, this, parentlayout);
        setLayoutParams(parentlayout);
    }

    @Override
    public void setStateChangeListener(KonyWidgetStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setVisible(boolean visible) {
        // Hiding uses GONE rather than INVISIBLE, so a hidden map takes no layout space.
        // setWidgetVisibility passes any code through unchanged.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setWidgetVisibility(int visibility) {
        setVisibility(visibility);
    }

    /**
     * True replaces the params with MATCH_PARENT in both dimensions. False keeps the current
     * object and sets its height to three quarters of the display height. Neither branch applies
     * the params.
     */
    public void setAsScreenLevel(boolean bScreenLevel) {
        this.bScreenLevel = bScreenLevel;
        if (bScreenLevel) {
            // set the screenlevel height and width
            parentlayout = new LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            // Multiplication happens before integer division. For example, a 1920 px display gives
            // 5760 / 4 = 1440.
            parentlayout.height = KonyMain.getActContext().getDisplayHeight() * 3 / 4;
        }
    }

    @Override
    public String getKonyWidgetType() {
        return TAG;
    }

    public abstract void setDisplayMode(int mode);
 
    public abstract void setEnableMultipleCallouts(boolean enable);


    public abstract void setCalloutVisibility(boolean isShow, final String id);

    public abstract void setAutoCenterPin(boolean isAutoCenter);

    public abstract void setZoomLevel(float zoomLevel);

	public abstract void drawPolyLine(LuaTable polyline, boolean fit);

    public abstract void animateToPin(PinLocationData pin);

    public abstract float getZoomLevel();

    public abstract boolean dismissAllLocationCalloutViews(MotionEvent event);

    public abstract void addCirclePinsToMap();

    public abstract void storeMapBounds();

    public abstract boolean checkIfMapIsToBeRestored();

    public abstract void removeAllCirclePins();

    public abstract void removeAllPolylinePins();

    public abstract void removeAllLocationDataPins();

    /**
     * Walks the Hashtable keys in the table's own enumeration order. When fit is true, only the
     * last key enumerated gets enableFit, so the subclass fits the view once, after every line is
     * drawn. With three polylines the flags are false, false, true. An empty table draws nothing.
     */
    public void drawAllPolylines(boolean fit) {
        Enumeration polylineKeys = polylines.keys();
        while (polylineKeys.hasMoreElements()) {
            String key = (String) polylineKeys.nextElement();
            boolean enableFit = false;
            if (fit) {
                if (!polylineKeys.hasMoreElements()) {
                    enableFit = true;
                }
            }
            drawPolyLine(polylines.get(key), enableFit);
        }
    }

    public ArrayList<PinLocationData> getPinLocations() {
        return pinLocations;
    }

    /**
     * Callouts are dismissed and pins removed before pinLocations is replaced, so those subclass
     * calls still see the old list. A null list becomes an empty one, so this path clears the map
     * and never leaves pinLocations null. The caller's list is kept by reference.
     */
    public void setPinLocations(ArrayList<PinLocationData> mappingDatas, Boolean showcallout) {
        dismissAllLocationCalloutViews(null);
        removeAllLocationDataPins();
        if (mappingDatas == null) {
            mappingDatas = new ArrayList<PinLocationData>();
        }
        pinLocations = mappingDatas;
        addLocationDataPinsToMap(showcallout);
    }

    public void setAddress(String address) {
        // A null address clears all pins, with showcallout true.
        if (address == null) {
            setPinLocations(null, true);
            return;
        }
        final String pt = address;
        // Geocoder lookups can block, so they run on a fresh thread. At most one result is
        // requested.
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder coder = new Geocoder(KonyMain.getActContext());
                List<Address> address = null;
                try {
                    address = coder.getFromLocationName(pt, 1);
                } catch (IOException e) {
                    // An IOException is only logged. address then stays null and no callback
                    // fires.
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, e + "");
                }
                // If nothing is found, iadrsCallback is never called, so a caller gets no notice
                // that the lookup failed.
                if (address != null && address.size() > 0) {
                    final Address location = address.get(0);
                    StringBuffer strBuffer = new StringBuffer();
                    // The bound is inclusive. Each line is followed by " \n". When the maximum
                    // index is -1 (no lines), the loop is skipped and desc is empty.
                    for (int i = 0; i <= location.getMaxAddressLineIndex(); i++) {
                        strBuffer.append(location.getAddressLine(i));
                        strBuffer.append(" \n");
                    }
                    // The result is a list table with a single entry that carries float lat and
                    // lon, the locality as name, the joined lines as desc, showCallout true, and
                    // the original query string.
                    final LuaTable luaTable = new LuaTable();
                    LuaTable table = new LuaTable();
                    table.setTable("lat", (float) location.getLatitude());
                    table.setTable("lon", (float) location.getLongitude());
                    table.setTable("name", location.getLocality());
                    table.setTable("desc", strBuffer.toString());
                    table.setTable("showCallout", true);
                    table.setTable("addressFromLocationName", pt);
                    luaTable.add(table);


                    // The callback runs on the main thread. The null check is made when it runs,
                    // so a listener registered after the lookup started still receives the result.
                    KonyMain.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (iadrsCallback != null)
                                iadrsCallback.OnAddressFetched(luaTable);
                        }
                    });
                }
            }
        });
        t1.start();
    }

    public abstract void setMapPositionToBeRestored(boolean isMapPositionRestored);

    /**
     * Any other string, including "Street" and null, gives -1, which is passed on to the subclass.
     * The MAP_MODE_ fields are instance finals, so they are initialised before any method call.
     */
    public void setDisplayMode(String mapMode) {
        setDisplayMode(MAP_MODE_NORMAL.equals(mapMode)
                ? MAP_DISPLAY_MODE_NORMAL
                : MAP_MODE_SATELLITE.equals(mapMode)
                ? MAP_DISPLAY_MODE_SATELLITE
                : MAP_MODE_TRAFFIC.equals(mapMode)
                ? MAP_DISPLAY_MODE_TRAFFIC
                : -1);
    }

    /**
     * Preferred sizes come from the app flex configuration keys "MapHeight" and "MapWidth".
     */
    @Override
    public long getPreferredHeight() {
        return KonyAppConfig.getFlexConfig("MapHeight");
    }

    @Override
    public long getPreferredWidth() {
        return KonyAppConfig.getFlexConfig("MapWidth");
    }

    public abstract void cleanup();

    public abstract View getViewObject();

    /**
     * No-op by default. A subclass that draws circles or polygons overrides this method and
     * drawPolygon.
     */
    public void drawCircle(LuaTable circleProps, boolean fit) {
    }

    public void drawPolygon(LuaTable polygonProps, boolean fit) {
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public abstract void fitMapToBounds(LuaTable padding);

    public abstract void animateMaptoLocation(int index, boolean inCenter);

    /**
     * A null locationData is ignored. With addToMap or inCenter set, the pin is added first and
     * then animated to by the last index of pinLocations. For example, with 4 pins that is index
     * 3, which is the new pin only if addLocationPin appends it there. Otherwise the map just
     * animates to the pin without adding it.
     */
    public void animateMaptoLocationData(PinLocationData locationData, boolean inCenter, boolean addToMap) {
        if (locationData != null) {
            if (addToMap || inCenter) {
                addLocationPin(locationData);
                animateMaptoLocation(pinLocations.size() - 1, inCenter);
            } else {
                animateToPin(locationData);
            }
        }
    }

    /**
     * Starts false and is changed only through setGrabTouchEvent.
     */
    public Boolean grabTouchEvent = false;

    public abstract void addPolylinePinsToMap();

    public abstract void addLocationDataPinsToMap(Boolean showcallout);

    public abstract void setToolBarControls(boolean visibility);

    public abstract void removePolyLine(String id);

    public abstract void removeCirclePin(PinLocationData pin);

    public abstract void removePin(String id);

    public abstract void removePolylinePin(PinLocationData pin);

    public abstract void clear();

    public abstract void addLocationPin(PinLocationData pin);

    public abstract void addPolylinePin(PinLocationData pin);

    public abstract void addCirclePin(PinLocationData pin);

    abstract public void updatePin(PinLocationData pin);

    public abstract void dismissLocationCalloutView(PinLocationData locationData);

    public abstract void setZoomControls(boolean visible);

    public abstract void setBounds(LuaTable bounds);

    public abstract LuaTable getMapBounds();

    public void setMyLocationEnabled(Boolean enabled) {
    }

    public abstract void loadMapStyle(Object styleKey, Object styleValue);

    public void removePolygon(String id) {
    }

    public void removeCircle(String id) {
    }

    /**
     * The only strings setDisplayMode(String) compares against. MAP_MODE_STREET has no mapping
     * there.
     */
    public final String MAP_MODE_NORMAL = "Normal";
    public final String MAP_MODE_SATELLITE = "Satellite";
    public final String MAP_MODE_STREET = "Street";
    public final String MAP_MODE_TRAFFIC = "Traffic";
    /**
     * The collections start empty. setPinLocations replaces pinLocations outright. The others are
     * only declared here.
     */
    public ArrayList<PinLocationData> pinLocations = new ArrayList<>();
    public ArrayList<PinLocationData> circlePinLocations = new ArrayList<>();
    public ArrayList<PinLocationData> polylinePinLocations = new ArrayList<>();
    public Hashtable<String, LuaTable> polylines = new Hashtable<String, LuaTable>();

    public String lineColorString = "FF0000FF";
    public String lineWidthString = "3";

    public void setGrabTouchEvent(Boolean newval) {
        grabTouchEvent = newval;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While disabled, it returns true without dispatching, so neither the map nor its children
        // react to touches. dispatchKeyEvent does the same for keys.
        if (this.isEnabled()) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (this.isEnabled()) {
            return super.dispatchKeyEvent(event);
        } else {
            return true;
        }
    }

    public void setMapWidgetId(String id) {
        mapWidgetId = id;
        // With enableViewID on, the id string is looked up as a resource id. Otherwise the
        // absolute value of its hashCode is used. In that branch, a null id throws
        // NullPointerException.
        mapWidgetHashCode = KonyMain.enableViewID ? KonyMain.getKonyResourceID(mapWidgetId) : Math.abs(mapWidgetId.hashCode());
        this.setId(mapWidgetHashCode);
    }

    /**
     * A table goes through applyDefaultPinImageConfig. Any other value is stored as a string via
     * toString, with no nil or blank check, and a null argument throws NullPointerException.
     */
    public void setDefaultPinImage(Object image) {
        if (image instanceof LuaTable) {
            applyDefaultPinImageConfig((LuaTable) image);
        } else {
            defaultPinImageConfig = null;
            defaultPinImage = image.toString();
        }
    }

    /**
     * Unlike applyPinImageDefaults, a table without "source" is still kept as
     * defaultPinImageConfig. It just gets no sourceType or anchor defaults.
     */
    private void applyDefaultPinImageConfig(LuaTable imgConfng) {
        defaultPinImageConfig = imgConfng;
        defaultPinImage = null;
        if (defaultPinImageConfig != null && defaultPinImageConfig.map.containsKey("source")) {
            if (!defaultPinImageConfig.map.containsKey("sourceType")) {
                defaultPinImageConfig.setTable("sourceType", (double) PIN_IMG_SRC_TYPE_RESOURCES);
            }
            if (!defaultPinImageConfig.map.containsKey("anchor")) {
                defaultPinImageConfig.setTable("anchor", (double) PIN_IMG_ANCHOR_BOTTOM_CENTER);
            }
        }
    }

    public void setAutomationRecordEventListener(AutomationRecordEventListener listener) {
        automationRecordEventListener = listener;
    }
}
