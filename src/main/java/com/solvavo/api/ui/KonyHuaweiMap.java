package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.Projection;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polygon;
import com.huawei.hms.maps.model.PolygonOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;
import com.huawei.hms.maps.model.VisibleRegion;
import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.imageprocessing.Image;
import com.solvavo.api.map.HuaweiSphericalUtil;
import com.solvavo.api.permissions.RuntimePermissions;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.util.Base64;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.MediaUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class KonyHuaweiMap extends KonyMap
        implements HuaweiMap.OnMapClickListener, HuaweiMap.OnMarkerClickListener, HuaweiMap.OnInfoWindowClickListener,
        HuaweiMap.OnCameraIdleListener, IKonyFlexWidget{
    private static String LOG_TAG = KonyHuaweiMap.class.getSimpleName();

    /************************************Flex APIs************************************/

    @Override
    public String getKonyWidgetType()
    {
        return "KonyMapV2";
    }

    /************************Map Specific Variables*******************************/

    public HuaweiMap huaweiMap = null;
    public float zoomLevel = 1f;
    public boolean mapReadyFlag = false;
    public Fragment mapFragment;
    private PinDialog pinDialog = null;

    private boolean myLocationEnabled = false;
    private boolean enableMultipleCallouts = false;

    private boolean autoCenterPin = true;

    private boolean toolBarControlsEnabled = true;

    public boolean retainMapPositionOnRestore = false;
    public boolean mapIsLoaded = false;

    //suffix appended to the widget id to tag the map fragment
    public String widgetIdSuffix = null;
    static{
        try{
            Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
        }catch(NoClassDefFoundError|ClassNotFoundException t){}
    }
    public KonyHuaweiMap(Context context) {
        super(context);
        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "creating KonyHuaweiMap");
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

    }

    /*****************************************Map Specific Methods*******************************************/

    public void setHuaweiMap(HuaweiMap huaweiMap)
    {
        this.huaweiMap = huaweiMap;
        initHuaweiMap();
    }

    private void initHuaweiMap()
    {
        if(huaweiMap != null)
        {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "HuaweiMap Initialized");
            huaweiMap.setOnMapClickListener(this);
            huaweiMap.setOnMarkerClickListener(this);

            //adding default values
            huaweiMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
            // The setters re-read fields that may have been set before the map was ready. This
            // applies the stored values now that a map exists.
            setDisplayMode(displayMode);
            setZoomControls(bZoomControl);
            setToolBarControls(toolBarControlsEnabled);
            huaweiMap.setInfoWindowAdapter(new PinInfoWindowAdapter());
            huaweiMap.setOnInfoWindowClickListener(this);
            huaweiMap.setOnCameraIdleListener(this);

            //adding preloaded callout data
            boolean addUsingBounds = !checkIfMapIsToBeRestored();
            addLocationDataPinsToMap(addUsingBounds);
            addCirclePinsToMap();
            addPolylinePinsToMap();
            drawAllPolylines(addUsingBounds);

            if(mapReadyListener != null){
                mapReadyListener.onMapReady();
            }

            // This callback may later be replaced by fitBoundsToMap or setBounds, which also call
            // setOnMapLoadedCallback; theirs then set mapIsLoaded and notify the loaded listener.
            huaweiMap.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if(iMapLoadedListener != null) {
                        iMapLoadedListener.onMapLoaded();
                    }
                    mapIsLoaded = true;
                }
            });
            setMyLocationEnabled(myLocationEnabled);
            // A pin requested before the map existed is flown to now, unless a saved camera
            // position is about to be restored, which would override it.
            if(pendingPin != null && !checkIfMapIsToBeRestored()){
                //animate to a pin requested before the map was ready
                animateToPin(pendingPin);
            }
            // Runs last so that the restored camera wins over the animations started above.
            setRestoredBoundsToMap();
        }
    }

    @Override
    public View getViewObject()
    {
        // The fragment tag combines the widget id with a suffix, which is a timestamp when none
        // was set. The suffix is appended to mapWidgetId only once, so repeated calls reuse the
        // same tag.
        FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(widgetIdSuffix == null){
            widgetIdSuffix = "" + System.currentTimeMillis();
        }
        if(!mapWidgetId.endsWith(widgetIdSuffix)){
            mapWidgetId = mapWidgetId+widgetIdSuffix;
        }
        mapFragment = fm.findFragmentByTag(mapWidgetId);
        // An existing fragment with this tag is reused. Otherwise a new one is added to the
        // container whose id is mapWidgetHashCode. The commit allows state loss so that it cannot
        // throw after the activity has saved its state.
        if (mapFragment == null) {
            mapFragment = new KonyHuaweiMapFragment();
            KonyHuaweiMapFragment.class.cast(mapFragment).setKonyMap(this);
            ft.add(mapWidgetHashCode, mapFragment, mapWidgetId);
            ft.commitAllowingStateLoss();
        }
        requestLayout();
        return this;
    }

    @Override
    public void setWeight(float weight)
    {
        // Width 0 with a weight lets a LinearLayout parent give the map its weighted share of the
        // space.
        parentlayout.width = 0;
        parentlayout.weight = weight;
    }

    public class PinInfoWindowAdapter implements HuaweiMap.InfoWindowAdapter
    {
        @Override
        public View getInfoWindow(Marker marker)
        {
            if(huaweiMap == null)
                return null;
            // Every marker is created with its PinLocationData as tag in createUpdateMarker, so
            // this cast holds for markers made here.
            final PinLocationData tdata = (PinLocationData)marker.getTag();
            // With multiple callouts on, a pin with an id draws its callout as part of the marker
            // icon. Returning null here leaves the default window, which is later cancelled by
            // onMarkerClick's return value.
            if(enableMultipleCallouts && tdata.id!=null)
                return null;
            if(autoCenterPin)
            {
                huaweiMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(tdata.lat, tdata.lng)));
            }

            // navigationShowcallout is a one-shot flag set by animateMaptoLocation. It is cleared
            // here so that the next plain tap follows showcallout alone.
            if(tdata.showcallout || tdata.navigationShowcallout) {
                tdata.navigationShowcallout = false;
                // A custom view supplied by the callback takes priority. When there is none, the
                // built-in PinDialog is shown instead, and null is returned so that no map info
                // window appears.
                View customView = igetCalloutViewCallBack.getCalloutView(tdata.calloutData);
                if (customView != null) {
                    customView.setClickable(true);
                    return customView;
                }

                // The dialog is created once and reused, with its text reset on each show. The
                // theme is looked up by resource name, and the plain constructor is used when that
                // style does not exist.
                if (pinDialog == null) {
                    int themeId = context.getResources().getIdentifier("DeviceDefaultDialog", "style", context.getPackageName());
                    if (themeId != 0) {
                        pinDialog = new PinDialog(context, themeId);
                    } else {
                        pinDialog = new PinDialog(context);
                    }
                }

                pinDialog.longdesc.setText(tdata.lDesc != null ? tdata.lDesc : "");
                // The dialog is shown only if there is some text. A pin without descriptions still
                // returns null and shows nothing.
                if (tdata.sDesc != null || tdata.lDesc != null) {
                    pinDialog.setTitle(tdata.sDesc != null ? tdata.sDesc : "");
                    if (onSelectListener == null) {
                        pinDialog.rightimg.setVisibility(View.GONE);
                    }
                    CommonUtil.setFilterTouchesToViewWhenObscured(pinDialog);
                    pinDialog.show();
                }
            }
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    @Override
    public void animateMaptoLocation(int locationIndex, boolean navigationShowcallout)
    {
        if(pinLocations == null)
            return;
        int pins = pinLocations.size();
        // pins >= 0 always holds. A negative locationIndex passes this check and makes the list
        // access throw.
        if (huaweiMap != null && pins >= 0 && locationIndex < pins) {
            PinLocationData pin = pinLocations.get(locationIndex);
            Marker marker = (Marker)pin.getMarker();
            if(marker != null && navigationShowcallout) {
                pin.navigationShowcallout = navigationShowcallout;
                selectedPin = pin;
                // An info window can only be shown for a visible marker. The marker is made
                // visible briefly, then its previous visibility is restored, so that hidden pins
                // can still show a callout.
                boolean isMarkerAlreadyVisible = marker.isVisible();
                marker.setVisible(true);
                marker.showInfoWindow();
                marker.setVisible(isMarkerAlreadyVisible);
            }
            animateToPin(pin);
        }
    }
    private PinLocationData pendingPin = null;

    @Override
    public void animateToPin(PinLocationData pin){
        if(huaweiMap != null) {
            pendingPin = null;
            Double lat = new Double(pin.lat);
            Double lng = new Double(pin.lng);
            huaweiMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoomLevel));
        }else{
            pendingPin = pin;
        }
    }

    @Override
    public void setAutoCenterPin(boolean enabled)
    {
        autoCenterPin = enabled;
    }

    public LatLng touchLatLng = null;

    /**
     * Keeps where the finger goes down on the map as touchLatLng, for onMarkerClick's checks.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (huaweiMap != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchLatLng = huaweiMap.getProjection().fromScreenLocation(new Point((int) ev.getX(), (int) ev.getY()));
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean onMarkerClick(Marker marker)
    {
        if (huaweiMap == null)
            return true;
        selectedPin = (PinLocationData) marker.getTag();
        // With multiple callouts on, the callout is baked into the marker icon, so the code
        // hit-tests the touch itself. It first checks the marker image's screen box, then checks
        // the callout box above it.
        if (enableMultipleCallouts && selectedPin.id != null && selectedPin.getMarkerView() != null) {
            int selectedPinAnchor = getPinAnchor(selectedPin);
            View cView = selectedPin.getMarkerView();
            Point mapPoint, rightPinPoint = null, leftPinPoint = null;
            // The box corners are computed in screen pixels and converted back to LatLng, so they
            // can be tested against touchLatLng, which is stored elsewhere as a LatLng.
            mapPoint = huaweiMap.getProjection().toScreenLocation(marker.getPosition());
            LatLngBounds.Builder latlngBoundsBuilder;
            LatLngBounds rightPinBounds, rightCalloutBounds;
            rightPinPoint = getPinRightPoint(mapPoint, cView, selectedPinAnchor);
            LatLng rightPinLatLng = huaweiMap.getProjection().fromScreenLocation(rightPinPoint);
            leftPinPoint = getPinLeftPoint(mapPoint, cView, selectedPinAnchor);
            LatLng leftPinLatLng = huaweiMap.getProjection().fromScreenLocation(leftPinPoint);
            latlngBoundsBuilder = new LatLngBounds.Builder();
            latlngBoundsBuilder.include(rightPinLatLng);
            latlngBoundsBuilder.include(leftPinLatLng);
            rightPinBounds = latlngBoundsBuilder.build();
            // touchLatLng must already have been set by the touch handling before the click
            // arrives. A touch on the pin image itself reports pin selection and lets the default
            // marker handling run.
            if (rightPinBounds.contains(touchLatLng)) {
                if(ipinSelectionListener != null) {
                    ipinSelectionListener.OnPinSelection(selectedPin);
                }
                return false;
            } else {
                if (selectedPin.isCalloutShown()) {
                    cView = selectedPin.getCalloutView();
                    Point rightCalloutPoint = null;
                    rightCalloutPoint = getCalloutPointRight(mapPoint, selectedPin.getMarkerView(), cView, selectedPinAnchor);
                    LatLng rightCalloutLatLng = huaweiMap.getProjection().fromScreenLocation(rightCalloutPoint);
                    Point leftCalloutPoint = null;
                    leftCalloutPoint = getCalloutPointLeft(mapPoint, selectedPin.getMarkerView(), cView, selectedPinAnchor);
                    LatLng leftCalloutLatLng = huaweiMap.getProjection().fromScreenLocation(leftCalloutPoint);
                    latlngBoundsBuilder = new LatLngBounds.Builder();
                    latlngBoundsBuilder.include(rightCalloutLatLng);
                    latlngBoundsBuilder.include(leftCalloutLatLng);
                    rightCalloutBounds = latlngBoundsBuilder.build();
                    //Notify selection only when the touch falls on the callout
                    if (rightCalloutBounds.contains(touchLatLng)) {
                        if (onSelectListener != null) {
                            onSelectListener.onSelection(selectedPin);
                        }
                    }
                }
            }
        }else if(ipinSelectionListener != null){
            ipinSelectionListener.OnPinSelection(selectedPin);
        }
        if(!autoCenterPin)
        {
            marker.showInfoWindow();
        }
        // Returning true consumes the click, which stops the library from centring the camera and
        // opening the info window. In that case the info window is opened explicitly above, so the
        // callout still shows without the camera moving.
        return !autoCenterPin;
    }

    public void onMapClick(LatLng latLng)
    {
        if(imapClickListener!=null){
            LuaTable mloc = new LuaTable();
            mloc.setTable("lat", latLng.latitude);
            mloc.setTable("lon", latLng.longitude);
            imapClickListener.OnClick(mloc);
        }
    }

    public void onCameraIdle() {
        storeMapBounds();

        if(imapBoundsChangeListener != null){
            imapBoundsChangeListener.OnBoundsChanged(getMapBounds());
        }
        if(stateChangeListener != null){
            stateChangeListener.updateState(LuaMap.PROP_ZOOM_LEVEL, (double) getZoomLevel());
        }
    }

    @Override
    public void setEnableMultipleCallouts(boolean multipleCallouts) {
        // Toggling the mode rebuilds every marker, because the two modes draw callouts
        // differently: baked into the icon, or as an info window. Setting the same value again
        // does nothing.
        if(this.enableMultipleCallouts == multipleCallouts)
        {
            return;
        }
        this.enableMultipleCallouts = multipleCallouts;
        ArrayList<PinLocationData> allPinLocations=new ArrayList<>();
        allPinLocations.addAll(pinLocations);
        allPinLocations.addAll(circlePinLocations);
        allPinLocations.addAll(polylinePinLocations);
        for (PinLocationData pin : allPinLocations) {
            // Callout state is reset on the pin, in its Lua table, and in its stored visibility,
            // so that no pin comes back already showing a callout.
            pin.setCalloutShown(false);
            pin.getLocation().setTable(LuaMap.PROP_CALLOUT_VISIBILITY_STATE, false);
            pin.setCalloutVisibilityState(false);
            Marker marker = (Marker) pin.getMarker();
            if (marker != null) {
                marker.remove();
            }
        }
        // false keeps the camera where it is while markers are re-added.
        addLocationDataPinsToMap(false);
        addPolylinePinsToMap();
        addCirclePinsToMap();
    }

    @Override
    public void setZoomControls(boolean enable)
    {
        bZoomControl = enable;
        if(huaweiMap != null)
            huaweiMap.getUiSettings().setZoomControlsEnabled(bZoomControl);
    }

    @Override
    public void setToolBarControls(boolean enable)
    {
        toolBarControlsEnabled = enable;
        if(huaweiMap != null)
            huaweiMap.getUiSettings().setMapToolbarEnabled(toolBarControlsEnabled);
    }

    @Override
    public void setDisplayMode(int mode)
    {
        displayMode = mode;
        if(huaweiMap != null)
        {
            // Traffic is turned off for every mode except 6, so that switching away from the
            // traffic mode clears it. Modes other than 1, 2, 6 and 7 leave the map type unchanged.
            if(6 != displayMode)
                huaweiMap.setTrafficEnabled(false);
            switch (displayMode)
            {
                case 1:
                    huaweiMap.setMapType(1);
                    break;
                case 2:
                    huaweiMap.setMapType(2);
                    break;
                case 6:
                    huaweiMap.setMapType(1);
                    huaweiMap.setTrafficEnabled(true);
                    break;
                case 7:
                    huaweiMap.setMapType(3);
                    break;
            }
        }
    }

    @Override
    public void setZoomLevel(float level)
    {
        // zoomLevel is stored even without a map. initHuaweiMap applies it once the map is ready.
        if(huaweiMap != null)
            huaweiMap.animateCamera(CameraUpdateFactory.zoomTo(level));
        zoomLevel = level;
    }

    @Override
    public float getZoomLevel()
    {
        if(huaweiMap!=null)
        {
            // With a live map the camera is the source of truth, so any animation in progress is
            // reflected here.
            zoomLevel = huaweiMap.getCameraPosition().zoom;
        }
        return zoomLevel;
    }

    @Override
    public void cleanup()
    {
        if(KonyMain.getActContext()!=null) {
            FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag(mapWidgetId);
            if (fragment != null) {
                // Removal is committed immediately, so that a new fragment with the same tag can
                // be added straight after. The map reference is dropped only if the fragment was
                // actually found.
                ft.remove(fragment).commitNowAllowingStateLoss();
                huaweiMap = null;
            }
            mapIsLoaded = false;
        }
        // Clearing the suffix makes the next getViewObject create a fresh fragment tag.
        widgetIdSuffix = null;
    }

    @Override
    public void clear()
    {
        if(huaweiMap != null)
            huaweiMap.clear();
        if(pinDialog != null && pinDialog.isShowing())
            pinDialog.dismiss();

    }

    //API to fetch bounds of map(northeast, southwest, center)
    public MapBoundsState mapBoundsState = null;

    /**
     * A snapshot of the camera taken when the camera goes idle. It is passed to
     * stateChangeListener under "mapBounds" so that the position can be restored later.
     */
    public class MapBoundsState
    {
        public double latitude;
        public double longitude;
        public float tilt;
        public float bearing;
        public float zoom;
        public Projection projection;
    }

    @Override
    public void storeMapBounds(){
        if(huaweiMap == null){
            return;
        }
        if(mapBoundsState == null){
            mapBoundsState = new MapBoundsState();
        }
        mapBoundsState.latitude = huaweiMap.getCameraPosition().target.latitude;
        mapBoundsState.longitude = huaweiMap.getCameraPosition().target.longitude;
        // The Projection is kept so that getMapBounds can compute the visible region from the last
        // idle camera, not from one that may be moving.
        mapBoundsState.projection = huaweiMap.getProjection();
        mapBoundsState.bearing = huaweiMap.getCameraPosition().bearing;
        mapBoundsState.tilt = huaweiMap.getCameraPosition().tilt;
        mapBoundsState.zoom = huaweiMap.getCameraPosition().zoom;
        if(stateChangeListener != null){
            stateChangeListener.updateState("mapBounds", mapBoundsState);
        }
    }

    @Override
    public synchronized LuaTable getMapBounds()
    {
        LuaTable mapBoundsLuaTable = new LuaTable();
        LuaTable centerLuaTable  = new LuaTable();
        LuaTable northeastLuaTable = new LuaTable();
        LuaTable southwestLuaTable = new LuaTable();

        // Returns an empty table until the map exists and the camera has gone idle at least once.
        if(huaweiMap != null && mapBoundsState != null) {

            centerLuaTable.setTable("lat", mapBoundsState.latitude);
            centerLuaTable.setTable("lon", mapBoundsState.longitude);
            mapBoundsLuaTable.setTable("center", centerLuaTable);

            VisibleRegion vr = mapBoundsState.projection.getVisibleRegion();
            LatLng northeast = vr.latLngBounds.northeast;
            LatLng southwest = vr.latLngBounds.southwest;

            northeastLuaTable.setTable("lat", northeast.latitude);
            northeastLuaTable.setTable("lon", northeast.longitude);
            mapBoundsLuaTable.setTable("northeast", northeastLuaTable);

            southwestLuaTable.setTable("lat", southwest.latitude);
            southwestLuaTable.setTable("lon", southwest.longitude);
            mapBoundsLuaTable.setTable("southwest", southwestLuaTable);

            // Each span is the absolute difference between the two corners. For example,
            // latitudes 20 and 10 give 10, while latitudes -5 and 10 give 15.
            double latspan = Math.abs(northeast.latitude - southwest.latitude);

            double lonspan = Math.abs(northeast.longitude - southwest.longitude);
            mapBoundsLuaTable.setTable("latspan", latspan);
            mapBoundsLuaTable.setTable("lonspan", lonspan);

            mapBoundsLuaTable.setTable("viewingAngle", mapBoundsState.tilt);
            mapBoundsLuaTable.setTable("orientation", mapBoundsState.bearing);
            mapBoundsLuaTable.setTable("zoom", mapBoundsState.zoom);


        }
        return mapBoundsLuaTable;
    }

    @Override
    public void loadMapStyle(Object styleName, Object callback){
        if(huaweiMap == null){
            return;
        }
        boolean result = false;
        try{
            if(styleName instanceof String){
                // The style is looked up as a raw resource by name. A name that is not found gives
                // id 0, and the load throws NotFoundException, which is caught below. A non-string
                // argument clears the style.
                int resourceId = getResources().getIdentifier((String)styleName, "raw", KonyMain.getAppContext().getPackageName());
                result = huaweiMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(KonyMain.getAppContext(), resourceId));
            } else{
                result = huaweiMap.setMapStyle(null);
            }
        }catch (Resources.NotFoundException nFE){
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Resource Not Found"+nFE.getMessage());
        }catch (Exception e){
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, e.getMessage());
        }finally {
            // The callback is always notified, from the finally block, with false when loading
            // failed.
            postCallbackResult(callback, styleName, result);
        }
    }

    //posts the style load result to the Lua callback
    private void postCallbackResult(Object callback, Object styleName, boolean result) {
        if (callback == null) {
            return;
        }
        Message msg = Message.obtain();
        // The Lua handler receives the success flag as key0 and the style name, or nil, as key1.
        msg.what = 1;
        msg.obj = callback;
        Bundle data = new Bundle(3);
        data.putSerializable("key0", Boolean.valueOf(result));
        data.putSerializable("key1", styleName instanceof String ? (String) styleName : LuaNil.nil);
        data.putSerializable("hideProgress", true);
        data.putSerializable("keepVKBOpen", true);
        msg.setData(data);
        KonyMain.getActContext();
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    public void onInfoWindowClick(Marker marker)
    {
        if (onSelectListener != null) {
            onSelectListener.onSelection((PinLocationData) marker.getTag());
        }
    }

    public HuaweiMap getHuaweiMap() {
        return huaweiMap;
    }


    /*************************Add Marker Feature****************************/

    private PinLocationData selectedPin = null;

    /**
     * Passing null creates a new marker, while passing an existing marker updates it in place. The
     * map must already exist, because addMarker is called on it directly.
     */
    public void createUpdateMarker(Marker marker, final PinLocationData pin) {
        if (marker == null) {
            final MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(pin.lat, pin.lng));
            marker = huaweiMap.addMarker(markerOptions);
        } else {
            final LatLng latlng = new LatLng(pin.lat, pin.lng);
            marker.setPosition(latlng);
        }
        float[] anchor = getPinAnchorFraction(pin);
        if (anchor != null) {
            marker.setMarkerAnchor(anchor[0], anchor[1]);
        }
        if(pin.zIndex != null)
            marker.setZIndex(pin.zIndex.floatValue());
        // Markers stay hidden unless the pin's dropPin is set.
        marker.setVisible(pin.dropPin);
        // The tag links the marker back to its pin for the click and info window handlers. The pin
        // keeps the marker so that it can be removed or updated.
        marker.setTag(pin);
        pin.setMarker(marker);

        BitmapDescriptor bmp = (BitmapDescriptor) getPinImage(pin, true);
        if (bmp != null) {
            try {
                marker.setIcon(bmp);
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Exception in marker.setIcon.");
            }
        }
        if (enableMultipleCallouts && pin.id != null) {
            // Building the icon is posted to the Lua handler so that the callout view callback
            // runs there. When the callback yields no view, the saved visibility state is cleared
            // and the plain pin image is drawn instead.
            KonyMain.getLuaHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (pin.getCalloutVisibilityState() && pin.showcallout) {
                        View customView = igetCalloutViewCallBack.getCalloutView(pin.calloutData);
                        if (customView != null) {
                            pin.setCalloutShown(true);
                            showCalloutOnMarker(pin, customView);
                            return;//Do nothing.Dont update the markerView
                        } else {
                            pin.getLocation().setTable(LuaMap.PROP_CALLOUT_VISIBILITY_STATE, false);
                        }
                    }
                    createPinMarker(pin);
                }
            });
        }
    }

    /**
     * Returns the corner diagonal to getPinLeftPoint for the same anchor, so that the two points
     * span the marker image's screen box. Screen y grows downward, so "above" the anchor is p.y
     * minus the height.
     */
    private Point getPinRightPoint(Point p, View markerView, int anchor) {
        int top = p.y;
        int center = p.y - markerView.getMeasuredHeight() / 2;
        int bottom = p.y - markerView.getMeasuredHeight();
        int centerCustomImage = p.x + markerView.getMeasuredWidth()/2 ;
        int topright = p.x + markerView.getMeasuredWidth();
        int topcenter = p.x;
        return getPoint(anchor, topright, centerCustomImage, topcenter, top, center, bottom);
    }

    private Point getPinLeftPoint(Point p, View markerView, int anchor) {
        int top = p.y + markerView.getMeasuredHeight();
        int center = p.y + markerView.getMeasuredHeight() / 2;
        int bottom = p.y;
        int centerCustomImage = p.x - markerView.getMeasuredWidth()/2 ;
        int topleft = p.x - markerView.getMeasuredWidth();
        int topcenter = p.x;
        return getPoint(anchor, topcenter, centerCustomImage, topleft, top, center, bottom);
    }

    /**
     * Paired with getCalloutPointRight to span the callout's box, which sits above the marker
     * image.
     */
    private Point getCalloutPointLeft(Point p, View markerView, View calloutView, int anchor) {
        int top = p.y;
        int center = p.y- markerView.getMeasuredHeight()/2 ;
        int bottom = p.y-markerView.getMeasuredHeight();
        int topcenter=p.x-(calloutView.getMeasuredWidth()-markerView.getMeasuredWidth())/2;
        int topleft=p.x-calloutView.getMeasuredWidth()/2;
        int topright=topcenter-markerView.getMeasuredWidth();
        return getPoint(anchor, topcenter, topleft, topright, top, center, bottom);
    }

    private Point getCalloutPointRight(Point p, View markerView, View calloutView, int anchor) {
        int top = p.y - calloutView.getMeasuredHeight();
        int center = p.y- markerView.getMeasuredHeight()/2 - calloutView.getMeasuredHeight();
        int bottom = p.y-markerView.getMeasuredHeight() - calloutView.getMeasuredHeight();
        int topright=p.x+(markerView.getMeasuredWidth()/2 + calloutView.getMeasuredWidth()/2);
        int topleft=p.x+calloutView.getMeasuredWidth()/2;
        int topcenter=p.x+(calloutView.getMeasuredWidth()-markerView.getMeasuredWidth())/2;
        return getPoint(anchor, topright, topleft, topcenter, top, center, bottom);
    }
    /**
     * Maps an anchor constant to one of the given x and y values. It returns null for an unknown
     * anchor, and the Projection call that receives that point would then fail.
     */
    public Point getPoint(int anchor, int topleft, int topCenter, int topright, int top, int center, int bottom) {
        if (anchor == PIN_IMG_ANCHOR_TOP_LEFT) {
            return new Point(topleft, top);
        } else if (anchor == PIN_IMG_ANCHOR_TOP_RIGHT) {
            return new Point(topright, top);
        } else if (anchor == PIN_IMG_ANCHOR_TOP_CENTER) {
            return new Point(topCenter, top);
        } else if (anchor == PIN_IMG_ANCHOR_CENTER) {
            return new Point(topCenter, center);
        } else if (anchor == PIN_IMG_ANCHOR_BOTTOM_LEFT) {
            return new Point(topleft, bottom);
        } else if (anchor == PIN_IMG_ANCHOR_BOTTOM_RIGHT) {
            return new Point(topright, bottom);
        } else if (anchor == PIN_IMG_ANCHOR_BOTTOM_CENTER) {
            return new Point(topCenter, bottom);
        } else if (anchor == PIN_IMG_ANCHOR_MIDDLE_LEFT) {
            return new Point(topleft, center);
        } else if (anchor == PIN_IMG_ANCHOR_MIDDLE_RIGHT) {
            return new Point(topright, center);
        }
        return null;
    }

    /**
     * Defaults to bottom-centre. The default image config is consulted only when the pin has
     * neither its own image nor its own image config.
     */
    private int getPinAnchor(PinLocationData pin) {
        int anchor = PIN_IMG_ANCHOR_BOTTOM_CENTER;
        if (pin == null)
            return anchor;
        Object pinAnchor = null;
        if (pin.imgConfig != null) {
            pinAnchor = pin.imgConfig.getTable(PROP_PIN_ANCHOR);
        } else if (pin.img == null && defaultPinImageConfig != null) {
            pinAnchor = defaultPinImageConfig.getTable(PROP_PIN_ANCHOR);
        }
        if (pinAnchor != null && pinAnchor != LuaNil.nil) {
            Object obj = CommonUtil.getConvertedParamValue(pinAnchor, 1);
            if (obj != null) {
                // Numeric anchors arrive from Lua as Double and are truncated to int to compare
                // against the constants.
                anchor = ((Double) obj).intValue();
            }
        }
        return anchor;
    }

    
    @Override
    public void removeAllLocationDataPins() {
        if (pinLocations != null) {
            for (PinLocationData pin : pinLocations) {
                Marker marker = (Marker) pin.getMarker();
                if (marker != null) {
                    marker.remove();
                }
            }
        }
    }

    @Override
    public void removeAllCirclePins() {
        if (polylinePinLocations != null) {
            for (PinLocationData pin : polylinePinLocations) {
                Marker marker = (Marker) pin.getMarker();
                if (marker != null) {
                    marker.remove();
                }
            }
        }
    }

    @Override
    public void removeAllPolylinePins() {
        if (circlePinLocations != null) {
            for (PinLocationData pin : circlePinLocations) {
                Marker marker = (Marker) pin.getMarker();
                if (marker != null) {
                    marker.remove();
                }
            }
        }
    }

    @Override
    public void drawPolyLine(LuaTable shapeData, boolean useBounds) {
        // A shape needs both an id and a locations table. Other missing fields fall back to their
        // defaults.
        Object tableObj = shapeData.getTable(PROP_SHAPE_ID);
        String shapeId = null;
        if (tableObj != LuaNil.nil) {
            shapeId = tableObj.toString();
        }
        LuaTable latlng = null;
        tableObj = shapeData.getTable(PROP_POLYINE_LOCATIONS_LIST);
        if (tableObj != LuaNil.nil) {
            latlng = (LuaTable) tableObj;
        }
        boolean navigateAndZoom = true;
        tableObj = shapeData.getTable("navigateAndZoom");
        if (tableObj != LuaNil.nil) {
            navigateAndZoom = (Boolean) tableObj;
        }

        Double zIndex = null;
        tableObj = shapeData.getTable("zIndex");
        zIndex = (Double) CommonUtil.getConvertedParamValue(tableObj, 1);

        if (shapeId == null || latlng == null) {
            return;
        }

        //Hash context object so that it can be reused in other functions
        polylines.put(shapeId, shapeData);
        if (huaweiMap == null) {
            return;
        }
        // locations are expected as [{lat: 14.1, lon: 72.15},{lat: 14.2,lon: 72.16}, ...]

        // Default values
        LuaTable polylineConfig = null;
        tableObj = shapeData.getTable(PROP_POLYINE_CONFIG);
        if (tableObj != LuaNil.nil) {
            polylineConfig = (LuaTable) tableObj;
        }
        // Missing colour and width are written back into the caller's config table, so that later
        // redraws see the same defaults.
        if (polylineConfig != null) {
            if (polylineConfig.getTable(PROP_POLYINE_COLOR) == LuaNil.nil) {
                polylineConfig.setTable(PROP_POLYINE_COLOR, lineColorString);
            }
            if (polylineConfig.getTable(PROP_POLYINE_WIDTH) == LuaNil.nil) {
                polylineConfig.setTable(PROP_POLYINE_WIDTH, lineWidthString);
            }
        } else {
            polylineConfig = new LuaTable();
            polylineConfig.setTable(PROP_POLYINE_COLOR, lineColorString);
            polylineConfig.setTable(PROP_POLYINE_WIDTH, lineWidthString);
            shapeData.setTable(PROP_POLYINE_CONFIG, polylineConfig);
        }
        if (latlng == null || latlng.size() == 0) {
            return;
        }
        ArrayList<LatLng> pointsList = new ArrayList<LatLng>();
        Vector tableValues = latlng.list;
        int len = tableValues.size();
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

        for (int i = 0; i < len; i++) {
            LuaTable table = ((LuaTable) tableValues.elementAt(i));
            // Points without lat or lon are skipped rather than failing the whole line. The values
            // are parsed from their string form, so both numbers and numeric strings are accepted.
            if (table.getTable("lat") == LuaNil.nil
                    || table.getTable("lon") == LuaNil.nil) {
                continue;
            }
            double lat = Double.valueOf(table
                    .getTable("lat").toString()).doubleValue();
            double lng = Double.valueOf(table
                    .getTable("lon").toString()).doubleValue();
            LatLng latLng = new LatLng(lat, lng);
            pointsList.add(latLng);
            boundBuilder.include(latLng);
        }
        int lineColor;
        Integer col = LuaSkin.convertStandardRGBAtoARGB(polylineConfig.getTable(PROP_POLYINE_COLOR));
        if (col != null) {
            lineColor = col.intValue();
        } else {
            // Red is used when the colour cannot be converted.
            lineColor = Color.RED;
        }

        float lineWidth = 0;
        Object obj = CommonUtil.getConvertedParamValue(polylineConfig.getTable(PROP_POLYINE_WIDTH), 1);
        if (obj != null) {
            // A fractional width is truncated. For example, 2.7 becomes 2 before being scaled to
            // screen pixels.
            lineWidth = ((Double) obj).intValue();
        } else {
            lineWidth = 3;
        }

        PolylineOptions pOptions = new PolylineOptions().addAll(pointsList)
                .width(KonySkin.getScreenPixels((int) lineWidth))
                .color(lineColor);
        Polyline polyline = huaweiMap.addPolyline(pOptions);
        if (zIndex != null) {
            polyline.setZIndex(zIndex.floatValue());
        }
        // The new line is added before the old one with the same id is removed, so that redrawing
        // an id replaces it without a gap.
        polyline = polylines2.put(shapeId, polyline);
        if (polyline != null) {
            polyline.remove();
        }
        // When every point was skipped, the bounds builder would have nothing to build, so fitting
        // happens only when there are points.
        if (navigateAndZoom && useBounds) {
            if (pointsList.size() > 0) {
                fitBoundsToMap(boundBuilder.build(), false);
            }
        }
    }

    @Override
    public void removePolyLine(String shapeId) {
        Polyline pline = polylines2.remove(shapeId);
        if (pline != null) {
            pline.remove();
        }
    }

    public void removeAllPolyLines() {
        // Removing while enumerating the Hashtable is tolerated, because a Hashtable enumeration
        // does not fail fast on changes.
        Enumeration<String> keys = polylines2.keys();
        while (keys.hasMoreElements()) {
            removePolyLine(keys.nextElement());
        }
        polylines2.clear();

    }

    public Hashtable<String, Polyline> polylines2=new Hashtable<String, Polyline>();

    @Override
    public void drawCircle(LuaTable shapeData, boolean useBounds) {
        if (huaweiMap == null) {
            return;
        }
        String shapeId = null;
        LatLng centerLatlng = null;
        Object locationTable = null;
        Object tableObj;
        tableObj = shapeData.getTable(PROP_SHAPE_ID);
        if (tableObj != LuaNil.nil) {
            shapeId = tableObj.toString();
        }

        tableObj = shapeData.getTable(KonyMap.PROP_CIRCLE_CENTER_LOCATION);
        // The radius must already be a Double. Any other type leaves it null, and no circle is
        // drawn.
        if (tableObj != LuaNil.nil && tableObj instanceof LuaTable) {
            locationTable = (LuaTable) tableObj;
        }

        Double radius = null;
        tableObj = shapeData.getTable(KonyMap.PROP_CIRCLE_RADIUS);
        if (tableObj != LuaNil.nil && tableObj instanceof Double) {
            radius = (Double) tableObj;
        }

        boolean navigateAndZoom = true;
        tableObj = shapeData.getTable(PROP_NAVIGATE_AND_ZOOM);
        if (tableObj != LuaNil.nil) {
            navigateAndZoom = (Boolean) tableObj;
        }

        Double zIndex = null;
        tableObj = shapeData.getTable("zIndex");
        zIndex = (Double) CommonUtil.getConvertedParamValue(tableObj, 1);

        if (shapeId == null || locationTable == null || radius == null) {
            return;
        }
        // Default values
        LuaTable polylineConfig = null;
        tableObj = shapeData.getTable(PROP_CIRCLE_CONFIG);
        if (tableObj != LuaNil.nil) {
            polylineConfig = (LuaTable) tableObj;
        }
        if (polylineConfig != null) {
            if (polylineConfig.getTable(PROP_POLYINE_COLOR) == LuaNil.nil) {
                polylineConfig.setTable(PROP_POLYINE_COLOR, lineColorString);
            }
            if (polylineConfig.getTable(PROP_POLYINE_WIDTH) == LuaNil.nil) {
                polylineConfig.setTable(PROP_POLYINE_WIDTH, lineWidthString);
            }
        }else {
            polylineConfig = new LuaTable();
            polylineConfig.setTable(PROP_POLYINE_COLOR, lineColorString);
            polylineConfig.setTable(PROP_POLYINE_WIDTH,
                    lineWidthString);
            // This stores the config inside itself rather than in shapeData, so the defaults are
            // not written back to the shape.
            polylineConfig.setTable(PROP_POLYINE_CONFIG,
                    polylineConfig);
        }

        double lat = Double.valueOf(((LuaTable) locationTable).getTable("lat").toString()).doubleValue();
        double lng = Double.valueOf(((LuaTable) locationTable).getTable("lon").toString()).doubleValue();
        centerLatlng = new LatLng(lat, lng);

        int strokeColor;
        Integer col = LuaSkin.convertStandardRGBAtoARGB(polylineConfig.getTable(PROP_POLYINE_COLOR));
        if (col != null) {
            strokeColor = col.intValue();
        } else {
            strokeColor = Color.RED;
        }
        float lineWidth = 0;

        Object obj = CommonUtil.getConvertedParamValue(polylineConfig.getTable(PROP_POLYINE_WIDTH), 1);
        if (obj != null) {
            lineWidth = ((Double) obj).intValue();
        } else {
            lineWidth = 3;
        }

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(centerLatlng);
        circleOptions.radius(radius.doubleValue());
        circleOptions.strokeColor(strokeColor);
        circleOptions.strokeWidth(KonySkin.getScreenPixels((int) lineWidth));
        
		if(zIndex != null)
        {
			circleOptions.zIndex((float) zIndex.doubleValue());
		}

        Integer fillColor=LuaSkin.convertStandardRGBAtoARGB(polylineConfig.getTable(PROP_FILL_COLOR));
        if(fillColor != null)
        {
			circleOptions.fillColor(fillColor);
		}
        
        Circle circle = huaweiMap.addCircle(circleOptions);

        circle = circles.put(shapeId, circle);
        if (circle != null) {
            circle.remove();
        }
        if (navigateAndZoom && useBounds) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The bounds are the four compass points at the radius from the centre (0, 90, 180 and
            // 270 degrees), so the whole circle is fitted.
            LatLngBounds bounds = builder.include(HuaweiSphericalUtil.computeOffset(centerLatlng, radius.doubleValue(), 0))
                    .include(HuaweiSphericalUtil.computeOffset(centerLatlng, radius.doubleValue(), 90))
                    .include(HuaweiSphericalUtil.computeOffset(centerLatlng, radius.doubleValue(), 180))
                    .include(HuaweiSphericalUtil.computeOffset(centerLatlng, radius.doubleValue(), 270)).build();
            fitBoundsToMap(bounds, false);
        }
    }

    @Override
    public void removeCircle(String shapeId) {
        Circle circle = circles.remove(shapeId);
        if (circle != null) {
            circle.remove();
        }
    }

    public Hashtable<String, Circle> circles = new Hashtable<String, Circle>();

    public Hashtable<String, Polygon> polygons = new Hashtable<String, Polygon>();

    @Override
    public void drawPolygon(LuaTable shapeData, boolean useBounds) {
        if (huaweiMap == null) {
            return;
        }

        Object tableObj;
        String shapeId = null;
        tableObj = shapeData.getTable(PROP_SHAPE_ID);
        if (tableObj != LuaNil.nil) {
            shapeId = tableObj.toString();
        }

        LuaTable latlng = null;
        tableObj = shapeData.getTable(PROP_POLYINE_LOCATIONS_LIST);
        if (tableObj != LuaNil.nil) {
            latlng = (LuaTable) tableObj;
        }

        boolean navigateAndZoom = true;
        tableObj = shapeData.getTable(PROP_NAVIGATE_AND_ZOOM);
        if (tableObj != LuaNil.nil) {
            navigateAndZoom = (Boolean) tableObj;
        }

        Double zIndex = null;
        tableObj = shapeData.getTable("zIndex");
        zIndex = (Double) CommonUtil.getConvertedParamValue(tableObj, 1);

        if (shapeId == null || latlng == null) {
            return;
        }
        // locations are expected as [{lat: 14.1, lon: 72.15},{lat: 14.2,lon: 72.16}, ...]

        // Default
        LuaTable shapeConfig = null;
        tableObj = shapeData.getTable(PROP_POLYGON_CONFIG);
        if (tableObj != LuaNil.nil)
            shapeConfig = (LuaTable) tableObj;

        // Holes are read only from a config the caller supplied. A defaulted config has none.
        LuaTable innerPolygons = null;
        if (shapeConfig != null) {
            if (shapeConfig.getTable(PROP_POLYINE_COLOR) == LuaNil.nil) {
                shapeConfig.setTable(PROP_POLYINE_COLOR, lineColorString);
            }
            if (shapeConfig.getTable(PROP_POLYINE_WIDTH) == LuaNil.nil) {
                shapeConfig.setTable(PROP_POLYINE_WIDTH, lineWidthString);
            }
            tableObj = shapeConfig.getTable(PROP_INNER_POLYGONS);
            if (tableObj != LuaNil.nil && tableObj instanceof LuaTable) {
                innerPolygons = (LuaTable) tableObj;
            }
        } else{
            shapeConfig = new LuaTable();
            shapeConfig.setTable(PROP_POLYINE_COLOR, lineColorString);
            shapeConfig.setTable(PROP_POLYINE_WIDTH, lineWidthString);
            shapeData.setTable(PROP_POLYINE_CONFIG, shapeConfig);
        }

        if (latlng == null || latlng.size() == 0) {
            return;
        }
        ArrayList<LatLng> pointsList = new ArrayList<LatLng>();
        Vector tableValues = latlng.list;
        int len = tableValues.size();
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

        for (int i = 0; i < len; i++) {
            LuaTable table = ((LuaTable) tableValues.elementAt(i));
            if (table.getTable("lat") == LuaNil.nil
                    || table.getTable("lon") == LuaNil.nil) {
                continue;
            }
            double lat = Double.valueOf(table
                    .getTable("lat").toString()).doubleValue();
            double lng = Double.valueOf(table
                    .getTable("lon").toString()).doubleValue();
            LatLng latLng = new LatLng(lat, lng);
            pointsList.add(latLng);
            boundBuilder.include(latLng);
        }

        PolygonOptions polyOpt = new PolygonOptions();
        if(innerPolygons != null && innerPolygons.size() > 0){

            len = innerPolygons.size();
            tableValues = innerPolygons.list;

            for (int i = 0; i < len; i++) {
                tableObj = tableValues.elementAt(i);
                // Hole entries that are not tables are skipped. Points inside a hole without lat
                // or lon are dropped.
                if (tableObj == LuaNil.nil || tableObj == null
                        || !(tableObj instanceof LuaTable)) {
                    continue;
                }
                ArrayList<LatLng> innerRing = new ArrayList<LatLng>();
                LuaTable innerTable = (LuaTable) tableObj;
                Vector innerTableVec = innerTable.list;
                int innerLen = innerTableVec.size();
                for (int j = 0; j < innerLen; j++) {
                    LuaTable table = ((LuaTable) innerTableVec.elementAt(j));
                    if (table.getTable("lat") == LuaNil.nil
                            || table.getTable("lon") == LuaNil.nil) {
                        continue;
                    }
                    double lat = Double.valueOf(table
                            .getTable("lat").toString()).doubleValue();
                    double lng = Double.valueOf(table
                            .getTable("lon").toString()).doubleValue();
                    LatLng latLng = new LatLng(lat, lng);
                    innerRing.add(latLng);
                }

                polyOpt.addHole(innerRing);
            }
        }
        int lineColor = Color.RED;
        Integer col = LuaSkin.convertStandardRGBAtoARGB(shapeConfig.getTable(PROP_POLYINE_COLOR));
        if (col != null) {
            lineColor = col.intValue();
        }

        Object obj = CommonUtil.getConvertedParamValue(shapeConfig.getTable(PROP_POLYINE_WIDTH), 1);
        float lineWidth = 0;
        if (obj != null) {
            lineWidth = ((Double) obj).intValue();
        } else {
            lineWidth = 3;
        }

        Integer fillColor = LuaSkin.convertStandardRGBAtoARGB(shapeConfig.getTable(PROP_FILL_COLOR));
        if (fillColor != null) {
            polyOpt.fillColor(fillColor);
        }
        polyOpt.addAll(pointsList);
        polyOpt.strokeWidth(KonySkin.getScreenPixels((int) lineWidth));
        polyOpt.strokeColor(lineColor);
        
        if (zIndex != null) {
            polyOpt.zIndex(zIndex.floatValue());
        }
        Polygon polygon = huaweiMap.addPolygon(polyOpt);
        // The new polygon replaces any existing one with the same id, after the new one has been
        // added.
        polygon = polygons.put(shapeId, polygon);
        if (polygon != null) {
            polygon.remove();
        }
        if (navigateAndZoom && useBounds) {
            if (pointsList.size() > 0) {
                fitBoundsToMap(boundBuilder.build(), false);

            }
        }
    }



    @Override
    public void removePolygon(String polygonId) {
        Polygon polygon = polygons.remove(polygonId);
        if (polygon != null) {
            polygon.remove();
        }
    }
    
    @Override
    public void addLocationDataPinsToMap(Boolean bounds) {
        // pinLocations must be non-null here. Only the first pin decides whether the camera
        // navigates, and only when the caller allows bounds.
        int len = pinLocations.size();
        if (huaweiMap != null && len > 0) {
            for (int i = 0; i < len; i++) {
                createUpdateMarker(null, pinLocations.get(i));
            }
            if(bounds && pinLocations.get(0).navigateAndZoom) {
                animateToPin(pinLocations.get(0));
            }
        }
    }

    @Override
    public void removePin(String id) {
        for (int i = 0; i < pinLocations.size(); i++) {
            PinLocationData pinLocationData = pinLocations.get(i);
            // Compares on the argument, so a null id throws, while pins with a null id never
            // match. Only the first match is removed.
            if (id.equals(pinLocationData.id)) {
                pinLocations.remove(pinLocationData);
                Marker marker = (Marker) pinLocationData.getMarker();
                if (marker != null) {
                    marker.remove();
                }
                break;
            }
        }
    }

    @Override
    public void updatePin(PinLocationData pinLocationData2) {
        for (int i = 0; i < pinLocations.size(); i++) {
            PinLocationData pinLocationData = pinLocations.get(i);
            // The updated pin keeps the old pin's index. A marker is refreshed only if the old pin
            // had one. Otherwise the new data waits until the pins are next added to the map.
            if (pinLocationData2.id.equals(pinLocationData.id)) {
                pinLocations.remove(i);
                pinLocations.add(i, pinLocationData2);
                Marker marker = (Marker) pinLocationData.getMarker();
                if (marker != null) {
                    createUpdateMarker(marker, pinLocationData2);
                }
                break;
            }
        }
    }

    /**
     * Renders the callout view above the pin's focus image and sets the result as the marker icon.
     * @param pin
     * @param calloutView
     */
    private void showCalloutOnMarker(final PinLocationData pin, View calloutView) {
        final LinearLayout markerPin = new LinearLayout(KonyMain.getActContext());
        markerPin.setOrientation(LinearLayout.VERTICAL);
        markerPin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int width = calloutView.getMeasuredWidth();
        int height = calloutView.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = null;
        if (calloutView instanceof KonyFlexLayout) {
            KonyFlexLayout.LayoutParams flexParam = new KonyFlexLayout.LayoutParams(
                    width,
                    height);
            // The callout keeps its measured size as fixed flex units, so that its layout does not
            // change inside the marker composite.
            flexParam.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize(Integer.valueOf(width), KonyFlexLayout.UnitSize.PIXEL);
            flexParam.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize(Integer.valueOf(height), KonyFlexLayout.UnitSize.PIXEL);
            ((KonyFlexLayout) calloutView).setFlexLayoutParams(flexParam);
            layoutParams = flexParam;
        } else {
            layoutParams = new LinearLayout.LayoutParams(width, height);
        }
        markerPin.addView(calloutView, layoutParams);
        //-----------
        final ImageView markerImage = new ImageView(KonyMain.getActContext());
        final BitmapDrawable bgDrawable = (BitmapDrawable) getFocusPinImage(pin, false);
        markerImage.setBackground(bgDrawable);
        LinearLayout.LayoutParams lparams_marker = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams_marker.gravity = Gravity.CENTER_HORIZONTAL;
        markerPin.addView(markerImage, lparams_marker);
        // The composite is measured with UNSPECIFIED on both axes, so it takes its natural size.
        // It is laid out by hand because it is never attached to a window, and the drawing cache
        // is its only output.
        markerPin.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerPin.layout(0, 0, markerPin.getMeasuredWidth(), markerPin.getMeasuredHeight());
        markerPin.setDrawingCacheEnabled(true);
        Bitmap b = markerPin.getDrawingCache(true);
        if (b != null) {
            pin.setCalloutView(calloutView);
            pin.setMarkerView(markerImage);
            final BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(b);
            final Marker marker = (Marker) pin.getMarker();
            // The anchor is computed from measured sizes after the layout above. Computing it
            // earlier would divide by zero-sized views.
            final float[] anchor = getCalloutAnchor(calloutView, markerImage, pin);
            // Marker changes are posted to the main thread because this can run from the Lua
            // handler. The drawing cache is destroyed only after the icon has been set.
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    marker.setIcon(icon);
                    if (anchor != null) {
                        marker.setMarkerAnchor(anchor[0], anchor[1]);
                    }
                    markerPin.destroyDrawingCache();
                }
            });
        } else {
            // When no bitmap could be drawn, the pin is reset so that it is no longer treated as
            // showing a callout.
            markerPin.destroyDrawingCache();
            pin.setCalloutView(null);
            pin.setCalloutShown(false);
        }
    }

    private float[] getCalloutAnchor(View calloutView, ImageView userMarkerView, PinLocationData pin) {
        float[] anchorPoint = null;
        if (pin == null)
            return anchorPoint;
        LuaTable imgConfig = null;
        Object pinAnchor = null;
        if (pin.imgConfig != null) {
            imgConfig = pin.imgConfig;
            pinAnchor = imgConfig.getTable(PROP_PIN_ANCHOR);
        } else if (pin.img == null) {
            imgConfig = defaultPinImageConfig;
            if (imgConfig != null) {
                pinAnchor = imgConfig.getTable(PROP_PIN_ANCHOR);
            }
        }
        if (pinAnchor != null) {
            // -1 matches none of the anchor constants, so an unparsable anchor yields a null array
            // and the marker keeps its current anchor.
            int anchor = -1;
            if (pinAnchor != LuaNil.nil && pinAnchor != null) {
                Object obj = CommonUtil.getConvertedParamValue(pinAnchor, 1);
                if (obj != null) {
                    anchor = ((Double) obj).intValue();
                }
            }
            // The anchor is expressed as a fraction of the whole composite: the callout stacked
            // above the marker image, with the marker centred horizontally. For example, with a
            // callout of 200x100 and a marker of 40x60, anchorHeight is 160 and topleftX is 80, so
            // TOP_LEFT gives (0.4, 0.625) and BOTTOM_CENTER gives (0.5, 1).
            float anchorHeight = calloutView.getMeasuredHeight() + userMarkerView.getMeasuredHeight();
            float anchorWidth = calloutView.getMeasuredWidth();
            // Integer division happens before the float conversion, so an odd width difference
            // loses half a pixel.
            float topleftX = (calloutView.getMeasuredWidth() - userMarkerView.getMeasuredWidth()) / 2;
            float topcenterX = (calloutView.getMeasuredWidth() - userMarkerView.getMeasuredWidth()) / 2 + userMarkerView.getMeasuredWidth() / 2;
            float toprightX = (calloutView.getMeasuredWidth() - userMarkerView.getMeasuredWidth()) / 2 + userMarkerView.getMeasuredWidth();
            float top = calloutView.getMeasuredHeight() / anchorHeight;
            float centerX = (calloutView.getMeasuredWidth() - userMarkerView.getMeasuredWidth()) / 2 + userMarkerView.getMeasuredWidth() / 2;
            float center = (calloutView.getMeasuredHeight() + userMarkerView.getMeasuredHeight() / 2) / anchorHeight;
            if(anchor == PIN_IMG_ANCHOR_TOP_LEFT)
            {
                anchorPoint = new float[] { (topleftX / anchorWidth), (top) };
            }
            else if(anchor == PIN_IMG_ANCHOR_TOP_RIGHT)
            {
                anchorPoint = new float[] { (toprightX / anchorWidth), (top) };
            }
            else if(anchor == PIN_IMG_ANCHOR_TOP_CENTER)
            {
                anchorPoint = new float[] { (topcenterX / anchorWidth), (top) };
            }
            else if(anchor == PIN_IMG_ANCHOR_CENTER)
            {
                anchorPoint = new float[] { (centerX / anchorWidth), (center) };
            }
            else if(anchor == PIN_IMG_ANCHOR_BOTTOM_LEFT)
            {
                anchorPoint = new float[] { (topleftX / anchorWidth), (1f) };
            }
            else if(anchor == PIN_IMG_ANCHOR_BOTTOM_RIGHT)
            {
                anchorPoint = new float[] { (toprightX / anchorWidth), (1f) };
            }
            else if(anchor == PIN_IMG_ANCHOR_BOTTOM_CENTER)
            {
                anchorPoint = new float[] { (topcenterX / anchorWidth), (1f) };
            }
            else if(anchor == PIN_IMG_ANCHOR_MIDDLE_LEFT)
            {
                anchorPoint = new float[] { (topleftX / anchorWidth), (center) };
            }
            else if(anchor == PIN_IMG_ANCHOR_MIDDLE_RIGHT)
            {
                anchorPoint = new float[] { (toprightX / anchorWidth), (center) };
            }

        }
        return anchorPoint;
    }

    private float[] getPinAnchorFraction(PinLocationData pin)
    {
        float [] anchorPoint = null;
        if(pin == null)
            return anchorPoint;
        LuaTable imgConfig = null;
        Object pinAnchor = null;

        if (pin.imgConfig != null) {
            imgConfig = pin.imgConfig;
            pinAnchor = imgConfig.getTable(PROP_PIN_ANCHOR);
        } else if (pin.img == null) {
            imgConfig = defaultPinImageConfig;
            if (imgConfig != null) {
                pinAnchor = imgConfig.getTable(PROP_PIN_ANCHOR);
            }
        }
        // An anchor is returned only when the pin or the default image config names one. A null
        // result leaves the marker library's default anchor untouched.
        if (pinAnchor != null) {
            int anchor = -1;
            if(pinAnchor != LuaNil.nil && pinAnchor != null)
            {
                Object obj = CommonUtil.getConvertedParamValue(pinAnchor, 1);
                if(obj != null) {
                    anchor = ((Double) obj).intValue();
                }
            }

            // These fractions are in the marker library's coordinates: (0,0) is the top-left
            // corner of the icon and (1,1) is the bottom-right.
            if(anchor == PIN_IMG_ANCHOR_TOP_LEFT)
            {
                anchorPoint = new float[] { (0f), (0f) };
            }
            else if(anchor == PIN_IMG_ANCHOR_TOP_RIGHT)
            {
                anchorPoint = new float[] { (1f), (0f) };
            }
            else if(anchor == PIN_IMG_ANCHOR_TOP_CENTER)
            {
                anchorPoint = new float[] { (0.5f), (0f) };
            }
            else if(anchor == PIN_IMG_ANCHOR_CENTER)
            {
                anchorPoint = new float[] { (0.5f), (0.5f) };
            }
            else if(anchor == PIN_IMG_ANCHOR_BOTTOM_LEFT)
            {
                anchorPoint = new float[] { (0f), (1f) };
            }
            else if(anchor == PIN_IMG_ANCHOR_BOTTOM_RIGHT)
            {
                anchorPoint = new float[] { (1f), (1f) };
            }
            else if(anchor == PIN_IMG_ANCHOR_BOTTOM_CENTER)
            {
                anchorPoint = new float[] { (0.5f), (1f) };
            }
            else if(anchor == PIN_IMG_ANCHOR_MIDDLE_LEFT)
            {
                anchorPoint = new float[] { (0f), (0.5f) };
            }
            else if(anchor == PIN_IMG_ANCHOR_MIDDLE_RIGHT)
            {
                anchorPoint = new float[] { (1f), (0.5f) };
            }

        }
        return anchorPoint;
    }

    @Override
    public void addLocationPin(PinLocationData pin) {
        pinLocations.add(pin);
        if (huaweiMap != null) {
            createUpdateMarker(null, pin);
        }
    }

    @Override
    public void removeCirclePin(PinLocationData pin){
        // The pin is removed from polylinePinLocations, the list that addCirclePin and
        // addCirclePinsToMap use.
        polylinePinLocations.remove(pin);
        if(huaweiMap != null) {
            Marker marker = (Marker)pin.getMarker();
            if(marker != null) {
                marker.remove();
            }
        }
    }

    @Override
    public void addCirclePin(PinLocationData pin) {
        polylinePinLocations.add(pin);
        if (huaweiMap != null) {
            createUpdateMarker(null, pin);
        }
    }

    @Override
    public void addCirclePinsToMap() {
        int len = polylinePinLocations.size();
        if (huaweiMap != null && len > 0) {
            for (int i = 0; i < len; i++) {
                createUpdateMarker(null, polylinePinLocations.get(i));
            }
        }
    }


    @Override
    public void dismissLocationCalloutView(PinLocationData pin) {
        if(pin != null) {
            dismissCallout(pin);
        }else{
            dismissAllLocationCalloutViews(null);
        }
    }

    @Override
    public boolean dismissAllLocationCalloutViews(MotionEvent event) {
        ArrayList<PinLocationData> allPinLocations=new ArrayList<PinLocationData>();
        allPinLocations.addAll(pinLocations);
        allPinLocations.addAll(circlePinLocations);
        allPinLocations.addAll(polylinePinLocations);
        for (PinLocationData pin : allPinLocations) {
            // ignoring map-specific callouts
            if (enableMultipleCallouts && pin.id != null) {
                continue;
            }
            Marker marker = (Marker) pin.getMarker();
            if (marker != null) {
                marker.hideInfoWindow();
            }
        }
        return true;
    }

    public void dismissCallout(PinLocationData pin) {
        ArrayList<PinLocationData> allPinLocations = new ArrayList<PinLocationData>();
        allPinLocations.addAll(pinLocations);
        allPinLocations.addAll(circlePinLocations);
        allPinLocations.addAll(polylinePinLocations);
        for (PinLocationData pinLocationData : allPinLocations) {
            Marker marker = (Marker) pinLocationData.getMarker();
            if (marker == null) {
                continue;
            }
            LatLng markerPosition = marker.getPosition();
            // Matches by position rather than by identity: the pin's coordinates are compared
            // after narrowing the marker's coordinates to float, so pin.lat and pin.lng are
            // expected to hold float precision. Only the first marker at that spot has its info
            // window hidden. If two pins share a position, the later ones stay open.
            if (pin.lat == (float) markerPosition.latitude && pin.lng == (float) markerPosition.longitude) {
                marker.hideInfoWindow();
                return;
            }
        }
    }

    @Override
    public void setMyLocationEnabled(Boolean myLocationEnabled) {
        this.myLocationEnabled = myLocationEnabled;
        if (this.myLocationEnabled) {
            if (RuntimePermissions.checkPermissions(192) == 50002) {
                if (huaweiMap != null) {
                    // Location display is switched on only when the permission check returns the
                    // granted code. Otherwise the request below runs asynchronously and applies
                    // the setting later.
                    huaweiMap.setMyLocationEnabled(myLocationEnabled);
                }
            } else {
                RuntimePermissions.requestPermissionsAsync(192, new RuntimePermissions.PermissionsResultHandler() {
                    @Override
                    public void onPermissionsResult(int permissionResultCode) {
                        if (permissionResultCode == 50002) {
                            if (huaweiMap != null) {
                                // Reads the field rather than the captured argument, so a call
                                // that disabled location while the request was pending wins over
                                // the earlier request.
                                huaweiMap.setMyLocationEnabled(KonyHuaweiMap.this.myLocationEnabled);
                            }
                        } else {
                            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Insufficient permissions for setMyLocationEnabled API");
                        }
                    }
                });
            }
        } else {
            if(huaweiMap != null)
                huaweiMap.setMyLocationEnabled(myLocationEnabled);
        }
    }

    @Override
    public void fitMapToBounds(LuaTable locationsTable){
        Object tableObj;
        LuaTable latlng= null;
        tableObj =locationsTable.getTable("locations");
        if (tableObj != LuaNil.nil) {
            latlng = (LuaTable) tableObj;
        }
        boolean animate = true;
        tableObj =locationsTable.getTable("animate");
        if (tableObj != LuaNil.nil) {
            animate = (Boolean)tableObj;
        }
        if (latlng == null || latlng.size() == 0) {
            return;
        }

        ArrayList<LatLng> pointsList = new ArrayList<LatLng>();
        Vector tableValues = latlng.list;
        int len = tableValues.size();
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

        for (int i = 0; i < len; i++) {
            LuaTable table = ((LuaTable) tableValues.elementAt(i));
            if (table.getTable("lat") == LuaNil.nil
                    || table.getTable("lon") == LuaNil.nil) {
                continue;
            }
            double lat = Double.valueOf(table
                    .getTable("lat").toString()).doubleValue();
            double lng = Double.valueOf(table
                    .getTable("lon").toString()).doubleValue();
            LatLng latLng = new LatLng(lat, lng);
            pointsList.add(latLng);
            boundBuilder.include(latLng);
        }


        if (pointsList.size() > 0) {
            fitBoundsToMap(boundBuilder.build(), animate);

        }
    }

    //moves the camera to the bounds once the map view is laid out or loaded
    private synchronized void fitBoundsToMap(final LatLngBounds bounds, final boolean animate) {
        // Nothing is fitted until the map and its fragment exist. mapFragment must be a
        // KonyHuaweiMapFragment, and its map view must exist by the time any bounds are fitted.
        if (huaweiMap == null || mapFragment == null) {
            return;
        }
        final View childView = ((KonyHuaweiMapFragment)mapFragment).mMapView;
        if(!childView.isShown()){
            // While the map view is not on screen it has no size to fit bounds into, so the camera
            // move is deferred until the map reports loaded. This replaces any load callback set
            // earlier, including the one set in initHuaweiMap, so it also marks the map loaded.
            huaweiMap.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if(!mapIsLoaded && iMapLoadedListener != null) {
                        iMapLoadedListener.onMapLoaded();
                    }
                    mapIsLoaded = true;
                    if (huaweiMap != null) {
                        if (animate) {
                            // The 50 is edge padding in pixels around the bounds. For example, on
                            // a 1080-pixel-wide view the points are fitted into the central 980
                            // pixels.
                            huaweiMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        } else {
                            huaweiMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        }
                    }
                }
            });
        } else if (childView.getViewTreeObserver().isAlive()) {
            childView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first layout pass so that the camera
                    // moves only once. Without this, every later relayout would snap the camera
                    // back to these bounds.
                    childView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (huaweiMap != null) {
                        if (animate) {
                            huaweiMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        } else {
                            huaweiMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setBounds(LuaTable bounds){
        if(bounds!=null && huaweiMap!=null) {
            final View childView = ((KonyHuaweiMapFragment)mapFragment).mMapView;
            if(!childView.isShown()){
                huaweiMap.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if(!mapIsLoaded && iMapLoadedListener != null) {
                            iMapLoadedListener.onMapLoaded();
                        }
                        mapIsLoaded = true;
                        CameraPosition.Builder cameraBuilder = buildCameraBounds(bounds);
                        if (huaweiMap == null || cameraBuilder == null) {
                            return;
                        }
                        huaweiMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
                    }
                });
            } else {
                if (childView.getViewTreeObserver().isAlive()) {
                    childView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                        @Override
                        public void onGlobalLayout() {
                            CameraPosition.Builder cameraBuilder = buildCameraBounds(bounds);
                            if (huaweiMap == null || cameraBuilder == null) {
                                return;
                            }
                            // Removal happens only after a non-null builder and map are found. A
                            // layout pass that arrives before the map exists leaves the listener
                            // in place so that a later pass can apply the bounds.
                            childView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            huaweiMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
                        }
                    });
                }
            }
        }
    }

    /**
     * Only the fields present in the table are set. Numbers pass through getConvertedParamValue,
     * so numeric strings are also accepted.
     */
    public CameraPosition.Builder buildCameraBounds(LuaTable bounds){
        CameraPosition.Builder builder = new CameraPosition.Builder();
        Object tableObj = bounds.getTable("center");
        if (tableObj != LuaNil.nil) {
            LuaTable center = (LuaTable)tableObj;
            tableObj = center.getTable("lat");
            if (tableObj != LuaNil.nil) {
                Object tableObj2 = center.getTable("lon");
                if (tableObj2 != LuaNil.nil) {
                    tableObj = CommonUtil.getConvertedParamValue(tableObj, 1);
                    tableObj2 = CommonUtil.getConvertedParamValue(tableObj2, 1);
                    if(tableObj!= null && tableObj2!=null)
                        builder.target(new LatLng((Double) tableObj, (Double) tableObj2));
                }
            }
        }
        tableObj = bounds.getTable("zoom");
        if (tableObj != LuaNil.nil){
            tableObj = CommonUtil.getConvertedParamValue(tableObj, 1);
            if(tableObj != null)
                builder.zoom(((Double) tableObj).floatValue());
        }

        tableObj = bounds.getTable("viewingAngle");
        if (tableObj != LuaNil.nil){
            tableObj = CommonUtil.getConvertedParamValue(tableObj, 1);
            if(tableObj != null)
                builder.tilt(((Double) tableObj).floatValue());
        }

        tableObj = bounds.getTable("orientation");
        if (tableObj != LuaNil.nil){
            tableObj = CommonUtil.getConvertedParamValue(tableObj, 1);
            if(tableObj != null)
                builder.bearing(((Double) tableObj).floatValue());
        }

        return builder;
    }

    @Override
    public void setCalloutVisibility(boolean state,String id){
        if(enableMultipleCallouts) {
            ArrayList<PinLocationData> allPinLocations=new ArrayList<PinLocationData>();
            allPinLocations.addAll(pinLocations);
            allPinLocations.addAll(circlePinLocations);
            allPinLocations.addAll(polylinePinLocations);
            int len = allPinLocations.size();

            for (int i = 0; i < len; i++) {
                PinLocationData dataObj = allPinLocations.get(i);
                // Pins that have no marker yet only record the wanted state. createUpdateMarker
                // applies it when their marker is made.
                if (id.equals(dataObj.id)) {
                    if(dataObj.getMarker()!=null){
                        updateCalloutVisibility(state, dataObj);
                    }else{
                        dataObj.setCalloutVisibilityState(state);
                    }
                    break;
                }
            }
        }
    }

    private void updateCalloutVisibility(boolean state, PinLocationData pin) {
        // Showing a callout needs both the request and the pin's showcallout flag. A pin that is
        // already in the wanted state returns early, so it is not redrawn.
        if(state && pin.showcallout){
            if(pin.isCalloutShown())
                return;
            final View customView = igetCalloutViewCallBack.getCalloutView(pin.calloutData);
            if (customView != null) {
                pin.setCalloutShown(true);
                showCalloutOnMarker(pin, customView);
                return;
            }else{
                pin.getLocation().setTable(LuaMap.PROP_CALLOUT_VISIBILITY_STATE, false);
            }
        }else{
            if(!pin.isCalloutShown())
                return;
            pin.setCalloutShown(false);
        }
        // This is reached when hiding a callout, or when no callout view could be made. In both
        // cases the plain pin image is redrawn.
        createPinMarker(pin);
    }

    private void createPinMarker(PinLocationData pin){
        final ImageView markerImage = new ImageView(KonyMain.getActContext());
        final BitmapDrawable bgDrawable = (BitmapDrawable) getPinImage(pin, false);
        markerImage.setBackground(bgDrawable);
        pin.setMarkerView(markerImage);
        markerImage.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerImage.layout(0, 0, markerImage.getMeasuredWidth(), markerImage.getMeasuredHeight());
        markerImage.setDrawingCacheEnabled(true);
        markerImage.buildDrawingCache(true);
        Bitmap bitmap = markerImage.getDrawingCache(true);
        final Marker marker = (Marker) pin.getMarker();
        if (bitmap != null) {
            final BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            final float[] anchor = getPinAnchorFraction(pin);
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    marker.setIcon(icon);
                    if (anchor != null) {
                        marker.setMarkerAnchor(anchor[0], anchor[1]);
                    }
                    markerImage.destroyDrawingCache();
                }
            });
        }else{
            markerImage.destroyDrawingCache();
            pin.setMarkerView(null);
            final BitmapDescriptor defaultBmp = (BitmapDescriptor) getPinImage(pin, true);
            final float[] defaultAnchor = getPinAnchorFraction(pin);
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    if (defaultBmp != null) {
                        try {
                            marker.setIcon(defaultBmp);
                        } catch (Exception e) {
                            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG,
                                    "Exception in marker.setIcon. Setting default marker");
                        }
                    }
                    if (defaultAnchor != null) {
                        marker.setMarkerAnchor(defaultAnchor[0], defaultAnchor[1]);
                    }

                }
            });
        }

    }

    private Object getFocusPinImage(PinLocationData pin, boolean useAsDescriptor) {
        if(pin == null)
            return null;
        Object pinimg=null;
        int pinimgsrctype=PIN_IMG_SRC_TYPE_RESOURCES;

        if(pin.focusImg!=null){
            pinimg=pin.focusImg;
        }else if(pin.focusImgConfig!=null){
            pinimg=pin.focusImgConfig.getTable(PROP_PIN_SOURCE);
            Object tmp=pin.focusImgConfig.getTable(PROP_PIN_SOURCE_TYPE);
            // A focus image config must carry a numeric source type. A missing type makes the cast
            // fail.
            pinimgsrctype=((Double) tmp).intValue();
        }else{
            pinimg = getPinImage(pin, useAsDescriptor);
            return pinimg;
        }
        if(pinimg==null){
            pinimg = getPinImage(pin, useAsDescriptor);
            return pinimg;
        }else{
            pinimg = loadPinImage(pinimg, pinimgsrctype, true, useAsDescriptor);
            return pinimg;
        }

    }

    /**
     * This function is used to get the image for the pin depending on user input
     * @param pin
     * @param useAsDescriptor type of returnValue.If true will return as a type of BitmapDescriptor else as DrawableObject
     * @return one of the above datatypes.
     */
    private Object getPinImage(PinLocationData pin, boolean useAsDescriptor) {
        if(pin == null)
            return null;
        Object pinimg = null;
        int pinimgsrctype = PIN_IMG_SRC_TYPE_RESOURCES;
        // Precedence is the pin's image, then the pin's config, then the default image, then the
        // default config, then the bundled marker file name.
        if(pin.img != null) {
            pinimg = pin.img;
        } else if(pin.imgConfig != null) {
            pinimg = pin.imgConfig.getTable(PROP_PIN_SOURCE);
            Object tmp = pin.imgConfig.getTable(PROP_PIN_SOURCE_TYPE);
            pinimgsrctype = ((Double) tmp).intValue();
        } else if(defaultPinImage != null) {
            pinimg = defaultPinImage;
        } else if(defaultPinImageConfig != null) {
            pinimg = defaultPinImageConfig.getTable("source");
            Object tmp = defaultPinImageConfig.getTable(PROP_PIN_SOURCE_TYPE);
            pinimgsrctype = ((Double) tmp).intValue();
        }
        if(pinimg == null)
            pinimg = "ic_map_marker_icon.png";
        return loadPinImage(pinimg, pinimgsrctype, true, useAsDescriptor);
    }

    private Object getDefaultPinImage(boolean useAsDescriptor) {
        Object pinimg;
        int pinimgsrctype = PIN_IMG_SRC_TYPE_RESOURCES;
        if(defaultPinImage != null) {
            pinimg = defaultPinImage;
        } else if(defaultPinImageConfig != null) {
            pinimg = defaultPinImageConfig.getTable(PROP_PIN_SOURCE);
            pinimgsrctype = ((Double) defaultPinImageConfig.getTable(PROP_PIN_SOURCE_TYPE)).intValue();
        } else {
            pinimg = "ic_map_marker_icon.png";
        }
        // useDefaultImage is false here, so a failed default cannot recurse back into this method.
        return loadPinImage(pinimg, pinimgsrctype, false, useAsDescriptor);
    }

    /**
     * Loads a pin image from the given source.
     * @param useDefaultImage fall back to the default pin image when loading fails
     * @param useAsDescriptor if true returns a BitmapDescriptor, else a BitmapDrawable
     */
    private Object loadPinImage(Object pinimg, int pinimgsrctype, boolean useDefaultImage, boolean useAsDescriptor) {
        Object image = null;
        if (pinimg == null || pinimg == LuaNil.nil) {
            return image;
        }
        if (pinimgsrctype == PIN_IMG_SRC_TYPE_RESOURCES) {
            //app type 3 reads images from the preview images directory
            if (KonyMain.getAppType() == 3) {
                String path = FunctionalPreview.getAppConfig().getImagesDir() + "/" + pinimg.toString();
                if (new File(path).exists()) {
                    if (!useAsDescriptor) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        return new BitmapDrawable(getResources(), bitmap);
                    }
                    image = BitmapDescriptorFactory.fromPath(path);
                }
            }
            if (image == null) {
                int resourceId = KonyMain.getActContext().getResourceID(pinimg.toString());
                if (resourceId != 0) {
                    if (!useAsDescriptor) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                        return new BitmapDrawable(getResources(), bitmap);
                    }
                    image = BitmapDescriptorFactory.fromResource(resourceId);
                }
            }
        } else if (pinimgsrctype == PIN_IMG_SRC_TYPE_FILE_PATH) {
            if (new File(pinimg.toString()).exists()) {
                String path = pinimg.toString();
                if (!useAsDescriptor) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    return new BitmapDrawable(getResources(), bitmap);
                }
                image = BitmapDescriptorFactory.fromPath(path);
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "Pin image not found for given file path");
            }
            if (image == null && useDefaultImage) {
                image = getDefaultPinImage(useAsDescriptor);
            }
        } else if (pinimgsrctype == PIN_IMG_SRC_TYPE_BASE64) {
            try {
                byte[] bytes = Base64.decode((String) pinimg);
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // The bitmap is rotated using orientation data taken from the original bytes.
                if (KonyMain.mSDKVersion >= 11 && bitmap != null) {
                    bitmap = MediaUtil.rotateImageBitmap(bytes, bitmap);
                }
                stream.close();
                if (bitmap != null) {
                    if (!useAsDescriptor) {
                        return new BitmapDrawable(getResources(), bitmap);
                    }
                    image = BitmapDescriptorFactory.fromBitmap(bitmap);
                }
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "" + e.getMessage());
            }
            if (image == null && useDefaultImage) {
                image = getDefaultPinImage(useAsDescriptor);
            }
        } else if (pinimgsrctype == PIN_IMG_SRC_TYPE_IMAGE) {
            try {
                if (pinimg instanceof Image) {
                    Bitmap bitmap = ((Image) pinimg).getImageAsBitmap();
                    if (bitmap != null) {
                        if (!useAsDescriptor) {
                            return new BitmapDrawable(getResources(), bitmap);
                        }
                        image = BitmapDescriptorFactory.fromBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, LOG_TAG, Log.getStackTraceString(e));
            }
            if (image == null && useDefaultImage) {
                image = getDefaultPinImage(useAsDescriptor);
            }
        } else if (useDefaultImage) {
            image = getDefaultPinImage(useAsDescriptor);
        }
        // The last fallback is the library's default marker tinted to hue 210 for descriptors. For
        // drawables it is a custom_map_marker_icon resource when one exists, and null otherwise.
        if (image == null) {
            if (useAsDescriptor) {
                image = BitmapDescriptorFactory.defaultMarker(210.0F);
            } else {
                int identifier = KonyMain.getAppContext().getResources().getIdentifier("custom_map_marker_icon", "drawable",
                        KonyMain.getAppContext().getPackageName());
                if (identifier != 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), identifier);
                    return new BitmapDrawable(getResources(), bitmap);
                }
            }
        }
        return image;
    }

    @Override
    public boolean checkIfMapIsToBeRestored(){
        // The camera is restored only when retention is enabled and a snapshot was stored by
        // storeMapBounds.
        return retainMapPositionOnRestore && stateChangeListener != null && stateChangeListener.getState("mapBounds") != LuaNil.nil ;
    }

    public PinDialog getDialog() {
        return pinDialog;
    }

    protected class PinDialog extends Dialog{
        public TextView longdesc;
        public TextView shortdesc;
        public ImageView rightimg;
        private RelativeLayout container;
        private ImageView cancelImg;
        private static final int LAYOUT_ID = 1;
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == rightimg){
                    if (onSelectListener != null) {
                        onSelectListener.onSelection(selectedPin);
                    }
                }
                // Both buttons dismiss the dialog. Only the right image also reports the
                // selection.
                dismiss();
            }
        };
        public PinDialog(Context context) {
            super(context);
            shortdesc = new TextView(KonyHuaweiMap.this.context);
            longdesc = new TextView(KonyHuaweiMap.this.context);
            container = new RelativeLayout(KonyHuaweiMap.this.context);
            rightimg = new ImageView(KonyHuaweiMap.this.context);
            cancelImg = new ImageView(KonyHuaweiMap.this.context);
            setupDialogLayout();
        }
        
        public PinDialog(Context context, int theme) {
			super(context, theme);
			shortdesc = new TextView(KonyHuaweiMap.this.context);
            longdesc = new TextView(KonyHuaweiMap.this.context);
            container = new RelativeLayout(KonyHuaweiMap.this.context);
            rightimg = new ImageView(KonyHuaweiMap.this.context);
            cancelImg = new ImageView(KonyHuaweiMap.this.context);
            setupDialogLayout();
		}
        
		private void setupDialogLayout() {
            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);
            shortdesc.setTextSize(10);
            shortdesc.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            shortdesc.setTextColor(0xFEFFFFFF);
            longdesc.setTextSize(14);
            longdesc.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            longdesc.setTextColor(0xFEFFFFFF);
            longdesc.setGravity(Gravity.CENTER_VERTICAL);
            rightimg.setImageDrawable(KonySkin.getImageDrawable("ic_map_righticon.png"));
            cancelImg.setImageDrawable(KonySkin.getImageDrawable("ic_map_cancelicon.png"));
            int pad = KonySkin.getScreenPixels(4);
            cancelImg.setPadding(pad, pad, pad, pad);
            int pad_right = KonySkin.getScreenPixels(4);
            rightimg.setPadding(pad_right, pad_right, pad_right, pad_right);
            rightimg.setClickable(true);
            cancelImg.setClickable(true);
            rightimg.setOnClickListener(clickListener);
            cancelImg.setOnClickListener(clickListener);
            pad = KonySkin.getScreenPixels(4);
            container.setPadding(pad, pad, pad, pad);
            PaintDrawable dLayout= new PaintDrawable(Color.LTGRAY);
            dLayout.setCornerRadius(4);
            container.setBackgroundDrawable(dLayout);
            
            LinearLayout vv = new LinearLayout(KonyHuaweiMap.this.context);
            vv.setOrientation(LinearLayout.VERTICAL);
            vv.addView(cancelImg);
            vv.addView(rightimg);
            
            RelativeLayout.LayoutParams cancelImgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);;
            cancelImgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            vv.setId(LAYOUT_ID);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);;
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The text fills the space left of the button column, which is found by LAYOUT_ID, so
            // long text does not run under the icons.
            lp.addRule(RelativeLayout.LEFT_OF,LAYOUT_ID);
            longdesc.setLayoutParams(lp);
            vv.setLayoutParams(cancelImgLp);
            container.addView(longdesc);
            container.addView(vv);
            
            this.setContentView(container);
        }

    }

    @Override
    public void setMapPositionToBeRestored(boolean retainMapPositionOnRestore){
        this.retainMapPositionOnRestore= retainMapPositionOnRestore;
    }

    public void setRestoredBoundsToMap(){
        if(retainMapPositionOnRestore && stateChangeListener != null) {
            MapBoundsState args = null;
            if(stateChangeListener.getState("mapBounds") != LuaNil.nil ){
                args = (MapBoundsState)stateChangeListener.getState("mapBounds");
            }
            if(args != null){
                LuaTable centerTable = new LuaTable();
                centerTable.setTable("lat", args.latitude);
                centerTable.setTable("lon", args.longitude);
                LuaTable boundsTable = new LuaTable();
                boundsTable.setTable("center", centerTable);
                boundsTable.setTable("zoom", args.zoom);
                boundsTable.setTable("orientation", args.bearing);
                boundsTable.setTable("viewingAngle", args.tilt);
                setBounds(boundsTable);
            }
        }
    }

    @Override
    public void removePolylinePin(PinLocationData pin){
        // The pin is removed from circlePinLocations, the list that addPolylinePin and
        // addPolylinePinsToMap use.
        circlePinLocations.remove(pin);
        if(huaweiMap != null) {
            Marker marker = (Marker)pin.getMarker();
            if(marker != null) {
                marker.remove();
            }
        }
    }

    @Override
    public void addPolylinePin(PinLocationData pin) {
        circlePinLocations.add(pin);
        if (huaweiMap != null) {
            createUpdateMarker(null, pin);
        }
    }

    @Override
    public void addPolylinePinsToMap() {
        int len = circlePinLocations.size();
        if (huaweiMap != null && len > 0) {
            for (int i = 0; i < len; i++) {
                createUpdateMarker(null, circlePinLocations.get(i));
            }
        }
    }


    public static boolean isHuaweiMobileServicesAvailable(){
        boolean status = false;
        try {
            HuaweiApiAvailability huaweiApiAvailability = HuaweiApiAvailability.getInstance();
            int drs = huaweiApiAvailability.isHuaweiMobileServicesAvailable(KonyMain.getAppContext());
            // A result of 0 means the mobile services are available. If the availability class is
            // missing, the result is false.
            status = (drs == 0);
        } catch (Exception | NoClassDefFoundError e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "HuaweiApiAvailability Class Not Available");
            return false;
        }
        return status;
    }
}
