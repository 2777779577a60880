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
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import app.bridge.AutomationState;
import app.bridge.Base64Util;
import app.bridge.ColorParser;
import app.bridge.FlexLayout;
import app.bridge.GeoUtil;
import app.bridge.KonyImage;
import app.bridge.MapFragment;
import bridge.MediaStoreHelper;
import app.bridge.PermissionHelper;
import bridge.StorageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will create native Huawei Map 
 *
 */
public class HuaweiMapWidget extends MapWidgetBase implements HuaweiMap.OnMapClickListener, HuaweiMap.OnMarkerClickListener,
											HuaweiMap.OnInfoWindowClickListener, HuaweiMap.OnCameraIdleListener {
	
	
	/**
	 * Map handed over by onMapReady and set back to null by removeMapFragment. Setters and refresh
	 * methods check it and only store their values while it is null.
	 */
	HuaweiMap map = null;


	/**
	 * Fragment created in createView. moveToBounds and animateToBounds cast it to MapFragment to
	 * read its mapView, so both need createView to have run first.
	 */
	Fragment mapFragment;
	/**
	 * Zoom used by initializeMap and navigateToPin. setZoomLevel stores it, and readZoomLevel
	 * refreshes it from the live camera.
	 */
	float zoomLevel = 1.0f;
	/**
	 * Created lazily by PinInfoWindowAdapter the first time a pin with callouts has no custom
	 * callout view, then reused for later pins. clearMap dismisses it if it is showing.
	 */
	private CalloutDialog calloutDialog = null;	
	/**
	 * Remembered so that initializeMap can apply a value that was set before the map existed.
	 */
	private boolean myLocationEnabled = false;
	/**
	 * When true, pins with an id draw their callout into the marker icon instead of using info
	 * windows. Changing it through setMultipleCallouts rebuilds every marker.
	 */
	private boolean multipleCallouts = false;
	/**
	 * When true, PinInfoWindowAdapter recenters the camera on the pin, and onMarkerClick returns
	 * false so the map's default marker handling runs. When false, onMarkerClick opens the info
	 * window itself and returns true.
	 */
	private boolean autoCenterPin = true;
	private boolean toolbarEnabled = true;
	/**
	 * Set through setRestoreFlag. While true and widget state holds 'mapBounds', the initial pin
	 * and overlay zoom is skipped and restoreCameraState moves the camera to the saved position
	 * instead.
	 */
	public boolean restoreCameraPending = false;
	/**
	 * Suffix appended to fragmentTag. createView makes it from the current time on first use, and
	 * removeMapFragment clears it so the next createView makes a new one.
	 */
	String mapTag = null;
	
	/**
	 * Camera snapshot from the last saveCameraState. getMapBounds returns an empty table until the
	 * first onCameraIdle fills it.
	 */
	CameraState cameraState = null;
	/**
	 * Map position of the latest finger-down, recorded in dispatchTouchEvent and tested against
	 * the pin and callout bounds in onMarkerClick.
	 */
	LatLng currentLatLng = null;

	//Default log level
	public static final int DEFAULT_LOG_LEVEL = 0;
	// Log tag
	private static String LOG_TAG = "KonyHuaweiMap";
	/**
	 * Live shapes keyed by caller id, here and in the two tables below. Adding with an id already
	 * present replaces the entry and removes the old shape from the map; the remove methods drop
	 * both the entry and the shape.
	 */
	Hashtable<String, Polyline> polylines = new Hashtable<String, Polyline>();
	Hashtable<String, Polygon> polygons = new Hashtable<String, Polygon>();
	Hashtable<String, Circle> circles = new Hashtable<String, Circle>();
	/**
	 * Pin last tapped in onMarkerClick or opened by showCallout. The callout dialog's click
	 * listener and the automation records read it.
	 */
	private MapPin selectedPin = null;
	/**
	 * Pin handed to navigateToPin while the map was null. initializeMap centers on it later,
	 * unless a saved camera is going to be restored.
	 */
	private MapPin pendingPin = null;
	
	/**
	 * Only logs and sets focus handling. The map itself arrives later, through createView and the
	 * fragment's call to onMapReady.
	 */
	public HuaweiMapWidget(Context context) {
		super(context);
		KonyApplication.getLogger()
				.log(DEFAULT_LOG_LEVEL, LOG_TAG, "creating KonyHuaweiMap");


		// The group takes focus only when none of its children, such as the map view, want it.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}



	/**
	 * Callback method called when map is initialized.
	 */
	public void onMapReady(HuaweiMap mMap) {
		// Stored before initializeMap runs, because initializeMap returns early when the map is
		// null.
		this.map = mMap;
		initializeMap();
		
	}
	
	/**
	 * Applies the state stored while there was no map, in this order: listeners and UI settings,
	 * then markers and overlays, then the ready callback, then location, pending navigation and
	 * camera restore. Restore runs last so that a saved camera wins over any pin zoom.
	 */
	private void initializeMap()
	{
		if (this.map == null) {
			return;
		}
		KonyApplication.getLogger().log(DEFAULT_LOG_LEVEL, LOG_TAG,
				"HuaweiMap Initialized");
		

		this.map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);  
		// Uses the stored zoomLevel, which is 1.0 unless setZoomLevel ran earlier.
		this.map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
		setMapDisplayMode(displayMode);
		setZoomControlsEnabled2(zoomControlsEnabled);
		setMapToolbarEnabled2(toolbarEnabled);
		this.map.setInfoWindowAdapter(new PinInfoWindowAdapter());
		this.map.setOnInfoWindowClickListener(this);
		this.map.setOnCameraIdleListener(this);
		// Renders Pins
		this.refreshPins(!hasSavedBounds());
		this.refreshRoutePins();
		this.refreshWidgetPins();

		// Overlays follow the same rule: no automatic zoom when a saved camera exists.
		refreshOverlays(!hasSavedBounds());

		if (this.mapReadyListener != null) {
			((MapCallbacks.ReadyCallback) this.mapReadyListener).onReady();
		}
		// moveToBounds later registers a loaded callback of its own, which also forwards to
		// mapLoadedListener.
		this.map.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {

						@Override
						public void onMapLoaded() {
							if (HuaweiMapWidget.this.mapLoadedListener != null) {
								((MapCallbacks.LoadedCallback) HuaweiMapWidget.this.mapLoadedListener).onLoaded();
							}
						}
					});

		//Initial LocationEnabled set from property
		setMyLocationEnabled(myLocationEnabled);
		// A pin queued by navigateToPin before the map existed is centered now, unless a saved
		// camera takes precedence.
		if (this.pendingPin != null && ! hasSavedBounds()) {
			navigateToPin(this.pendingPin);
		}
		// Does nothing unless restoreCameraPending is set.
		this.restoreCameraState();
	}
	
	

	/**
	 * Returns true if the camera position can be restored
	 * from a saved map bounds state.
	 */
	@Override
	public boolean hasSavedBounds()	{
		// True only when restoring was requested, widget state exists, and its 'mapBounds' entry
		// is not LuaNil.nil. With no widget state the result is false.
		Boolean ret = false;
		if(restoreCameraPending && widgetState != null)
		{
			Object mapBoundsObj = widgetState.getState("mapBounds");
			if(mapBoundsObj != LuaNil.nil)
			{
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Stores the flag and enables the location layer at once if the permission check returns
	 * 50002. Any other status starts a permission request, and the layer is enabled in its
	 * callback only if the result is 50002. Disabling needs no permission check. With no map yet,
	 * initializeMap applies the stored flag later.
	 */
	@Override
	public void setMyLocationEnabled(final Boolean myLocationEnabled) {
		this.myLocationEnabled = myLocationEnabled;
		if(this.myLocationEnabled)
		{
			final int permissionIds = 192;

			final int permissionStatus = PermissionHelper.checkPermission(permissionIds);

			if (permissionStatus == 50002)
			{
				if (this.map != null) {
					this.map.setMyLocationEnabled(this.myLocationEnabled);
				}
			}
			else
			{
				// The callback reads the field rather than the parameter, so a disable that
				// happens before the result arrives still wins.
				PermissionHelper.requestPermission(permissionIds, new PermissionHelper.PermissionCallback() {
					@Override
					public void onResult(int result) {
						if (result == 50002) {
							if (HuaweiMapWidget.this.map != null) {
								HuaweiMapWidget.this.map.setMyLocationEnabled(HuaweiMapWidget.this.myLocationEnabled);
							}
						} else {
							KonyApplication.getLogger().log(DEFAULT_LOG_LEVEL, LOG_TAG,
									"Insufficient permissions for setMyLocationEnabled API");
						}
					}
				});
			}
		}
		else
		{
			if (this.map != null) {
				this.map.setMyLocationEnabled(myLocationEnabled);
			}
		}
	}
	
	/**
	 * Read by hasSavedBounds and restoreCameraState. Nothing in this class clears it again.
	 */
	@Override
	public void setRestoreFlag(boolean restoreFalg){
		restoreCameraPending = restoreFalg;
	}
	
	/**
	 * Adds a new marker for each pin in pins and points the pin at it; existing markers are not
	 * removed here. Callers that redraw remove the old markers first, as setMultipleCallouts does.
	 * With zoom true, the camera moves to the first pin only if that pin has navigateAndZoom set.
	 */
	@Override
	public void refreshPins(final Boolean zoom) {

		final int locCount = this.pins.size();
		// Does nothing before onMapReady; initializeMap calls this again once the map exists.
		if (this.map == null || locCount <= 0) {
			return;
		}

		for (int i = 0; i < locCount; i++) {
			final MapPin pin = this.pins.get(i);
			addOrUpdateMarker(null, pin);

		}
	
		if(zoom && this.pins.get(0).navigateAndZoom)
		{
			navigateToPin(this.pins.get(0));
		}
	}
	
	/**
	 * Chooses the normal pin image in this order: pin.image (as a resource name), pin.imageConfig,
	 * the widget's defaultPinImage, defaultPinImageConfig, then the built-in file name. Config
	 * tables supply both the source and the sourceType. The loadPinImage call allows the default
	 * fallback.
	 */
	private Object getDefaultPinImage(final MapPin pin, boolean isDescriptor)
	{
		if(pin == null)	{
			return null;
		}
		
		Object source = null;
		int sourceType = 0;
		if(pin.image != null)	{
			source = pin.image;
		}
		else if(pin.imageConfig != null)	{
			source = pin.imageConfig.getTable("source");
			// Numbers in the config tables arrive as Double, so they are cast before intValue.
			sourceType = ((Double)pin.imageConfig.getTable("sourceType")).intValue();
		}
		else if(this.defaultPinImage != null){
			source = this.defaultPinImage;
		}
		else if(this.defaultPinImageConfig != null){
			source = this.defaultPinImageConfig.getTable("source");
			sourceType = ((Double)this.defaultPinImageConfig.getTable("sourceType")).intValue();						
		}
		if(source == null){
			source = "ic_map_marker_icon.png";
		}
		return loadPinImage(source, sourceType, true, isDescriptor);		
	}
	
	/**
	 * Image for a selected pin: selectedImage first, then selectedImageConfig. With neither, or
	 * with a config whose source is null, it falls back to the normal chain in getDefaultPinImage.
	 */
	private Object getPinImage(final MapPin pin, final boolean isDescriptor) {
		if(pin == null)	{
			return null;
		}
		
		Object source = null;
		int sourceType = 0;
		if(pin.selectedImage != null){
			source = pin.selectedImage;
		}
		else if(pin.selectedImageConfig != null)	{
			source = pin.selectedImageConfig.getTable("source");
			sourceType = ((Double)pin.selectedImageConfig.getTable("sourceType")).intValue();
		}
		else{
			return getDefaultPinImage(pin, isDescriptor);
		}
		if(source == null){
			return getDefaultPinImage(pin, isDescriptor);	//Sending default pin image if selected pin image is null
		}
		return loadPinImage(source, sourceType, true, isDescriptor);
	}
	
	// sourceType: 0 resource name, 1 file path, 2 base64 string, 3 image object
	private Object loadPinImage(final Object source, final int sourceType,final boolean usedefaultImage, boolean isDescriptor)	{
		// When isDescriptor is false the result is a BitmapDrawable, returned as soon as it is
		// decoded. When true it is a BitmapDescriptor for marker icons, which falls through to the
		// shared last-resort block at the end. A null or nil source returns null.
		if(source == null || source == LuaNil.nil)	{
			return null;
		}
		Object pinImage = null;
		if (sourceType == 0) {
			// For app type 3, resource names are first looked up as files in the storage resource
			// directory. If no file is found, the drawable resource lookup below still runs.
			if(KonyMain.getAppType() == 3){
				final String imgDir = StorageManager.getInstance().getResourceDirectory();
				final String imgPath =imgDir
									+ "/"
									+ source.toString();
				final File pinImgPath = new File(imgPath);
				if (pinImgPath.exists()){	
					if(!isDescriptor){
						Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
						return new BitmapDrawable(getResources(), bitmap);
					}
					else{
						pinImage = BitmapDescriptorFactory.fromPath(imgPath);
					}
				}		
			}

			// Resource lookup by name. An id of 0 means there is no such resource and leaves
			// pinImage null; sourceType 0 never calls getFallbackPinImage, so the last-resort
			// block handles that case.
			if (pinImage == null) {
				
				final int pinResID = KonyMain.getActContext().getResourceId(
						source.toString());
				if (pinResID != 0) {
					if(!isDescriptor){
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), pinResID);
						return new BitmapDrawable(getResources(), bitmap);
					}
					else{
						pinImage = BitmapDescriptorFactory.fromResource(pinResID);
					}
				}
			}
		} 
		else if (sourceType == 1) {
			final File pinImgPath = new File(source.toString());
			if (pinImgPath.exists())	{
				if(!isDescriptor){
					Bitmap bitmap = BitmapFactory.decodeFile(source.toString());
					return new BitmapDrawable(getResources(), bitmap);
				}
				else {
					pinImage = BitmapDescriptorFactory.fromPath(source.toString());
				}
			}
			else	{
				KonyApplication.getLogger().log(DEFAULT_LOG_LEVEL, LOG_TAG, "Pin image not found for given file path");
			}
			// usedefaultImage is false when getFallbackPinImage calls back in, so a default source
			// that fails ends in the last-resort block instead of recursing again.
			if(pinImage == null && usedefaultImage)	{
				pinImage = getFallbackPinImage(isDescriptor);
			}
		}
		else if (sourceType == 2) {
			try	{				
				// A source that is not a String fails the cast and is caught below like any decode
				// error, leaving pinImage null.
				byte[] decodedBytes = Base64Util.decode((String) source);				
				ByteArrayInputStream bais = new ByteArrayInputStream(decodedBytes);
				Bitmap bmp = BitmapFactory.decodeStream(bais);
				if(KonyMain.apiLevel >= 11 && bmp != null){
					bmp = MediaStoreHelper.processBitmap(decodedBytes, bmp);
				}
				bais.close();
					
				// decodeStream returns null for bytes that are not an image, and the fallback
				// below takes over.
				if(bmp != null)	{
					if(!isDescriptor){
						return new BitmapDrawable(getResources(), bmp);
					}
					else{
						pinImage = BitmapDescriptorFactory.fromBitmap(bmp);
					}
				}
			}catch(Exception exception)	{
				KonyApplication.getLogger().log(DEFAULT_LOG_LEVEL, LOG_TAG, "" + exception.getMessage());
			}
			if(pinImage == null && usedefaultImage)	{
				pinImage = getFallbackPinImage(isDescriptor);
			}
		}
		else if (sourceType == 3) {
			try	{
				// Sources of any other class yield no image here and go to the fallback.
				if(source instanceof KonyImage)	{
					Bitmap bmp = ((KonyImage) source).getBitmap();
					if(bmp != null)	{
						if(!isDescriptor){
							return new BitmapDrawable(getResources(), bmp);
						}
						else{						
							pinImage = BitmapDescriptorFactory.fromBitmap(bmp);
						}
					}
				}
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, LOG_TAG, 
                          Log.getStackTraceString(e));
			}
			
			if(pinImage == null && usedefaultImage)	{
				pinImage = getFallbackPinImage(isDescriptor);
			}
		}
		//Setting default image if fall through
		else{
			// An unknown sourceType skips loading and goes straight to the widget default when
			// that is allowed.
			if(usedefaultImage)	{
				pinImage = getFallbackPinImage(isDescriptor);
			}
		}
		
		// Last resort when every source failed. Descriptors get the library's default marker.
		// Drawables get the app's custom_map_marker_icon drawable if it exists, otherwise the
		// method returns null.
		if (pinImage == null) {
			
			if(isDescriptor){
				pinImage = BitmapDescriptorFactory.defaultMarker(210.0f);
			}
			else{
				final int pinResID = KonyMain.getAppContext().getResources()
						.getIdentifier("custom_map_marker_icon", "drawable",
								KonyMain.getAppContext().getPackageName());
				if (pinResID != 0) {				
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), pinResID);
					return new BitmapDrawable(getResources(), bitmap);			
				}			
			}
		}
		return pinImage;
	}
	
	/**
	 * Uses the widget-level default only: defaultPinImage, then defaultPinImageConfig, then the
	 * built-in file name. It loads with usedefaultImage false, so a failing default ends in
	 * loadPinImage's last-resort block rather than looping.
	 */
	private Object getFallbackPinImage(boolean isDescriptor)	{
		Object source = null;
		int sourceType = 0;
		if(this.defaultPinImage != null)	{
			source = this.defaultPinImage;
		}
		else if(this.defaultPinImageConfig != null)	{
			source = this.defaultPinImageConfig.getTable("source");
			sourceType = ((Double)this.defaultPinImageConfig.getTable("sourceType")).intValue();
		}
		else{
			source = "ic_map_marker_icon.png";
		}
		
		return loadPinImage(source, sourceType, false, isDescriptor);
	}
	
		
	// Anchor values: 0 top-left, 1 top-right, 2 top-center, 3 middle-center, 4 bottom-left,
	// 5 bottom-right, 6 bottom-center, 7 middle-left, 8 middle-right
	private float[] getPinAnchorOffset(final MapPin pin)	{
		// Turns the anchor code into a fractional (x, y) marker anchor, where 0,0 is the image's
		// top-left and 1,1 its bottom-right; anchor 6 gives {0.5, 1}, putting the bottom-centre on
		// the coordinate. The anchor comes from pin.imageConfig, or from the default config when
		// the pin has no image of its own. A null result leaves the marker's anchor unchanged.
		if(pin == null)	{
			return null;
		}		
		float[] anchorPosition = null;
		Object anchorObj = null;			
		if(pin.imageConfig != null){
			anchorObj = pin.imageConfig.getTable("anchor");
		}
		else if(pin.image == null){
			if(this.defaultPinImageConfig != null){
				anchorObj = this.defaultPinImageConfig.getTable("anchor");
			}
		}
		// -1, a nil anchor and any code outside 0 to 8 all leave anchorPosition null.
		int anchor = -1; //undefined
		if(anchorObj != null)	{
			
			if(anchorObj != LuaNil.nil){
				// If the conversion returns null, anchor stays -1.
				anchorObj = CommonUtil.convertType(anchorObj, 1);
				if(anchorObj != null)	{
					anchor = ((Double) anchorObj).intValue();
				}
			}
			if(anchor == 0)	{
				anchorPosition = new float[] { 0, 0 };
			}
			else if(anchor == 1)	{
				anchorPosition = new float[] { (float) 1, 0 };
			}
			else if(anchor == 2)	{
				anchorPosition = new float[] { (float) 0.5, 0 };
			}
			
			else if(anchor == 3)	{
				anchorPosition = new float[] { (float) 0.5, (float) 0.5 };
			}
			else if(anchor == 4)	{
				anchorPosition = new float[] { 0, (float) 1 };
			}
			else if(anchor == 5)	{
				anchorPosition = new float[] { (float) 1, (float) 1 };
			}
			else if(anchor == 6)	{
				anchorPosition = new float[] { (float) 0.5, (float) 1 };
			}
			else if(anchor == 7)	{
				anchorPosition = new float[] { 0, (float) 0.5 };
			}
			
			else if(anchor == 8)	{
				anchorPosition = new float[] { (float) 1, (float) 0.5 };
			}
		}
		return anchorPosition;
	}


	/**
	 * Method to initialize Map from the fragment transactions.
	 */
	@Override
	public View createView() 
	{
		// Adds the map fragment to containerId under fragmentTag, or reuses a fragment already
		// registered under that tag. A new fragment gets this widget through setMapWidget and
		// later calls onMapReady. commitAllowingStateLoss only schedules the transaction, so the
		// map does not exist yet when this returns.
		FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if(mapTag == null)	{
			// A time-based suffix, so widgets created at different moments get different fragment
			// tags.
			mapTag = ""+System.currentTimeMillis();
		}
		fragmentTag += mapTag;
		mapFragment = fm.findFragmentByTag(fragmentTag);
		if (mapFragment == null)
		{
			mapFragment = new MapFragment();
			((MapFragment)mapFragment).setMapWidget(this);
			ft.add(containerId, mapFragment, fragmentTag);
			ft.commitAllowingStateLoss();
		}
		requestLayout();
		return this;
	}

	/**
	 * A width of 0 together with a weight lets a LinearLayout parent size this view from the
	 * weight alone.
	 */
	@Override
	public void setWeight(float weight) {
		widgetLayoutParams.width = 0;
		widgetLayoutParams.weight = weight;
	}


	@Override
	public void setZoomLevel(float zlevel) {
		if(this.map != null)	{			
			this.map.animateCamera(CameraUpdateFactory.zoomTo(zlevel));
		}
		this.zoomLevel = zlevel;
	}
	
	/**
	 * Refreshes zoomLevel from the live camera when possible. Before the map exists, it returns
	 * the last stored value.
	 */
	public float readZoomLevel(){
		if(this.map != null)	{
			this.zoomLevel = this.map.getCameraPosition().zoom;
		}
		return this.zoomLevel;
	}
	
	/**
	 * A String names a raw resource in the app package that holds the style. Any other value
	 * resets the map to its default style through setMapStyle(null). The callback is posted from
	 * finally, so it runs on success, failure or exception, with the success flag as key0 and the
	 * style name or LuaNil.nil as key1.
	 */
	@Override
	public void setMapStyle(Object res,Object callback){
		// Without a map, nothing happens and the callback is never posted.
		if(this.map == null){
			return;
		}
		
		boolean isSuccess = false;
		try {
			if (res instanceof String) {
				int resId = this.getResources().getIdentifier((String) res, "raw", KonyMain.getAppContext().getPackageName());
				isSuccess = this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(KonyMain.getAppContext(), resId));
			} else {
				isSuccess = this.map.setMapStyle(null);
			}
		} catch (Resources.NotFoundException nfe) {
			KonyApplication.getLogger().log(DEFAULT_LOG_LEVEL, LOG_TAG,
					"Resource Not Found" + nfe.getMessage());
		} catch (Exception e) {
			KonyApplication.getLogger().log(DEFAULT_LOG_LEVEL, LOG_TAG,
					e.getMessage());
		}
		finally{
			if(callback != null){
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = callback;
				
				Bundle b = new Bundle(3);
				b.putSerializable("key0", new Boolean(isSuccess));
				if(res instanceof String){
					b.putSerializable("key1", (String)res);
				}
				else{
					b.putSerializable("key1", LuaNil.nil);
				}												
				
				b.putSerializable("hideProgress", true);
				b.putSerializable("keepVKBOpen", true);
				
				msg.setData(b);
				KonyMain.getActContext();
				KonyMain.getMainHandler().sendMessage(msg);
			}
		}
	}
	
	/**
	 * Fits the camera to the points in 'locations' that have both lat and lon; points missing
	 * either are skipped. If no points remain, the camera stays where it is. 'animate' defaults to
	 * true.
	 */
	@Override
	public void fitToBounds(LuaTable fitToBoundsData) {

		LuaTable locations = null;
		boolean animate = true;

		Object val = null;
		if((val = fitToBoundsData.getTable("locations")) != LuaNil.nil){
			locations = (LuaTable) val;
		}

		if((val = fitToBoundsData.getTable("animate")) != LuaNil.nil){
			animate = (Boolean)val;
		}

		if (locations == null || locations.size() == 0) {
			return;
		}
		ArrayList<LatLng> routePointList = new ArrayList<LatLng>();
		Vector list = locations.list;
		int numPts = list.size();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (int i = 0; i < numPts; i++) {
			LuaTable point = (LuaTable) list.elementAt(i);
			if (point.getTable("lat") == LuaNil.nil
					|| point.getTable("lon") == LuaNil.nil) {
				continue;
			}
			// Values pass through toString and Double.valueOf, so both numbers and numeric strings
			// work. Anything else throws NumberFormatException.
			final double lat = Double.valueOf(point.getTable("lat")
					.toString());
			final double lng = Double.valueOf(point.getTable("lon")
					.toString());
			LatLng pt = new LatLng(lat, lng);
			routePointList.add(pt);
			builder.include(pt);
		}
		// build needs at least one included point, which is why the count is checked first.
		if (routePointList.size() > 0) {
			final LatLngBounds bounds = builder.build();
			animateToBounds(bounds, animate);
		}
	}

	
	/**
	 * Turns the saved CameraState back into the table that moveToBounds reads: center lat/lon,
	 * zoom, bearing as orientation and tilt as viewingAngle. Nothing happens unless
	 * restoreCameraPending is set and a non-nil 'mapBounds' exists. The flag is not cleared here.
	 */
	public void restoreCameraState() {
		if(this.restoreCameraPending)	{
			if(this.widgetState != null)	{
				CameraState restoredBounds = null;
				if(this.widgetState.getState("mapBounds") != LuaNil.nil)	{
					restoredBounds = (CameraState) this.widgetState.getState("mapBounds");
				}
				
				if(restoredBounds != null)	{
					final LuaTable bounds = new LuaTable();
					final LuaTable center = new LuaTable();
					center.setTable("lat", restoredBounds.latitude);
					center.setTable("lon", restoredBounds.longitude);
					bounds.setTable("center", center);
					bounds.setTable("zoom", restoredBounds.zoom);
					bounds.setTable("orientation", restoredBounds.bearing);
					bounds.setTable("viewingAngle", restoredBounds.tilt);
					moveToBounds(bounds);
				}
			}
		}
	}
	
	/**
	 * Moves the camera without animation once the map view can take it. If the view is not shown
	 * yet, this waits for the map-loaded callback, which also calls mapLoadedListener as
	 * initializeMap's callback does. If the view is shown, it waits for the next global layout
	 * pass. Keys missing from bounds keep the builder's defaults.
	 */
	@Override
	public void moveToBounds(final LuaTable bounds) {

		if (bounds == null || this.map == null) {
			return;
		}
		final View mapView = ((MapFragment) mapFragment).mapView;
		if (!mapView.isShown()) {
			this.map.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					final CameraPosition.Builder cmb = buildCameraPosition(bounds);
					if (HuaweiMapWidget.this.map != null) {
						HuaweiMapWidget.this.map.moveCamera(CameraUpdateFactory
								.newCameraPosition(cmb.build()));
					}
					if (HuaweiMapWidget.this.mapLoadedListener != null) {
						((MapCallbacks.LoadedCallback) HuaweiMapWidget.this.mapLoadedListener).onLoaded();
					}
				}

			});
		} else {
			// If the observer is no longer alive, no listener is added and the move is dropped.
			if (mapView.getViewTreeObserver().isAlive()) {
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								final CameraPosition.Builder cmb = buildCameraPosition(bounds);
								// With no map, the listener stays registered and tries again on
								// the next layout pass.
								if (HuaweiMapWidget.this.map != null) {
									// detach the listener so the camera moves only once
									mapView.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
									HuaweiMapWidget.this.map
											.moveCamera(CameraUpdateFactory
													.newCameraPosition(cmb
															.build()));
								}
							}

						});
			}
		}
	}
	
	
	/**
	 * Copies only the keys that are present and convertible: center (needs both lat and lon),
	 * zoom, viewingAngle as tilt and orientation as bearing. For example, {center={lat=1, lon=2},
	 * zoom=10} gives target (1, 2) and zoom 10, with tilt and bearing left at the builder's
	 * defaults.
	 */
	public CameraPosition.Builder buildCameraPosition(final LuaTable bounds){
		final CameraPosition.Builder cmb = new CameraPosition.Builder();
		Object param ;
		if ((param = bounds.getTable("center")) != LuaNil.nil) {
			final LuaTable center = (LuaTable) param;
			Object lat;
			Object lon;
			if ((lat = center.getTable("lat")) != LuaNil.nil
					&& (lon = center.getTable("lon")) != LuaNil.nil) {
				Object lat1 = CommonUtil.convertType(lat, 1);
				Object lon1 = CommonUtil.convertType(lon, 1);
				if (lat1 != null && lon1 != null) {
					final LatLng target = new LatLng((Double) lat1, (Double) lon1);
					cmb.target(target);
				}
			}

		}
		if ((param = bounds.getTable("zoom")) != LuaNil.nil) {

			param = CommonUtil.convertType(param, 1);
			if (param != null) {
				final float zoom = ((Double) param).floatValue();
				cmb.zoom(zoom);
			}
		}
		if ((param = bounds.getTable("viewingAngle")) != LuaNil.nil) {
			param = CommonUtil.convertType(param, 1);

			if (param != null) {
				final float tilt = ((Double) param).floatValue();
				cmb.tilt(tilt);
			}
		}
		if ((param = bounds.getTable("orientation")) != LuaNil.nil) {
			param = CommonUtil.convertType(param, 1);

			if (param != null) {
				final float bearing = ((Double) param).floatValue();
				cmb.bearing(bearing);
			}
		}
		return cmb;
	}

	
	/**
	 * Builds its result from the cached cameraState, not the live camera, so it shows the position
	 * at the last idle. Without a map, or before the first idle, it returns an empty table. The
	 * spans are absolute differences: northeast (10, 20) and southwest (8, 15) give latspan 2 and
	 * lonspan 5.
	 */
	@Override
	public synchronized LuaTable getMapBounds() {
		final LuaTable bounds = new LuaTable();
		final LuaTable center = new LuaTable();
		final LuaTable northeast = new LuaTable();
		final LuaTable southwest = new LuaTable();
		
		if (this.map == null || this.cameraState == null) {
			return bounds;
		}	
		center.setTable("lat", this.cameraState.latitude);
		center.setTable("lon", this.cameraState.longitude);
		bounds.setTable("center", center);
		
		// The Projection saved at idle time supplies the corners of the visible region.
		final Projection proj = this.cameraState.projection;
		final VisibleRegion visRegion = proj.getVisibleRegion();
		final LatLng ptNE = visRegion.latLngBounds.northeast;
		northeast.setTable("lat", ptNE.latitude);
		northeast.setTable("lon", ptNE.longitude);
		bounds.setTable("northeast", northeast);
		
		final LatLng ptSW = visRegion.latLngBounds.southwest;		 
		southwest.setTable("lat", ptSW.latitude);
		southwest.setTable("lon", ptSW.longitude);
		bounds.setTable("southwest", southwest);
		// difference of latitude of northeast and southwest 
		bounds.setTable("latspan", Math.abs(ptNE.latitude - ptSW.latitude));
		// difference of longitude of northeast and southwest
		bounds.setTable("lonspan", Math.abs(ptNE.longitude - ptSW.longitude));				
		bounds.setTable("viewingAngle", this.cameraState.tilt);
		bounds.setTable("orientation", this.cameraState.bearing);
		bounds.setTable("zoom", this.cameraState.zoom);
		return bounds;
	
	}

	
	/**
	 * Called from onCameraIdle. It reuses one CameraState object, fills it from the current camera
	 * and projection, and passes it to widget state under 'mapBounds', which restoreCameraState
	 * reads back.
	 */
	protected void saveCameraState()	{
		if (this.map == null) {
			return;
		}

		if(this.cameraState==null){
			this.cameraState = new CameraState();
		}

		this.cameraState.latitude = this.map.getCameraPosition().target.latitude;
		this.cameraState.longitude = this.map.getCameraPosition().target.longitude;
		this.cameraState.projection = this.map.getProjection();
		this.cameraState.bearing = this.map.getCameraPosition().bearing;
		this.cameraState.tilt = this.map.getCameraPosition().tilt;
		this.cameraState.zoom = this.map.getCameraPosition().zoom;
		if(widgetState != null)
		{			
			widgetState.updateState("mapBounds", cameraState);
		}
	}

	
	/**
	 * Stores the mode and maps it to a map type: 1 and 6 to type 1, 2 to type 2, 7 to type 3. Mode
	 * 6 also turns traffic on, and every other mode turns it off. Modes not listed keep the
	 * current map type. initializeMap applies the stored mode again.
	 */
	@Override
	public void setMapDisplayMode(final int mapDisplayMode) {
		this.displayMode = mapDisplayMode;
		
		if(this.map != null){
			if(6 != mapDisplayMode){
				this.map.setTrafficEnabled(false);
			}
			switch(this.displayMode){
				case 1:						
					this.map.setMapType(1);
					break;
				case 2:
					this.map.setMapType(2);
					break;
				case 6:
					this.map.setMapType(1);
					this.map.setTrafficEnabled(true);	
					break;
				case 7:
					this.map.setMapType(3);
					break;
				default:
					break;
			}
		}
	}

	
	/**
	 * Stored for initializeMap and applied to the map's UI settings when the map exists.
	 */
	@Override
	public void setZoomControlsEnabled2(final boolean zoomflag) {
		this.zoomControlsEnabled = zoomflag;
		if(this.map != null){
			this.map.getUiSettings().setZoomControlsEnabled(zoomflag);
		}
	}

	
	/**
	 * Same pattern as the zoom controls: the flag is kept for initializeMap and applied now if the
	 * map exists.
	 */
	@Override
	public void setMapToolbarEnabled2(boolean enableToolBar) {
		this.toolbarEnabled = enableToolBar;
		if(this.map != null){
			this.map.getUiSettings().setMapToolbarEnabled(this.toolbarEnabled);
		}
	}

	
	/**
	 * With showcallout true and a marker present, sets calloutRequested so that
	 * PinInfoWindowAdapter shows the callout even when callouts are disabled, then opens the info
	 * window. Whenever the map exists and index is below the pin count, the camera then moves to
	 * the pin.
	 */
	@Override
	public void showCallout(final int index, final boolean showcallout) {
		if(this.pins == null){
			return;
		}
		final int pinCount = pins.size();
		if (this.map == null || pinCount < 0 || index >= pinCount) {
			return;
		}

		final MapPin pin = pins.get(index);
		final Marker selectedMarker = (Marker)pin.getMarker();
		if (selectedMarker != null && showcallout) {			
			pin.calloutRequested = showcallout;
			this.selectedPin = pin;
			// The marker is made visible for the showInfoWindow call and then set back to its
			// earlier visibility.
			final boolean isVisble = selectedMarker.isVisible();
			selectedMarker.setVisible(true);
			selectedMarker.showInfoWindow();
			selectedMarker.setVisible(isVisble);
		}
		//if infoWindow has not been shown because of multiple callouts, its
		//just move to desired location
		navigateToPin(pin);
	}

	
	/**
	 * Clears only what is drawn on the map and the dialog. The pin lists, the shape tables and the
	 * pins' marker references are left as they are.
	 */
	@Override
	public void clearMap() {
		if (this.map != null) {
			this.map.clear();
		}
		if (this.calloutDialog != null && this.calloutDialog.isShowing()) {
			this.calloutDialog.dismiss();
		}
	}

	/**
	 * Unknown keys are ignored. A null key makes Hashtable.remove throw.
	 */
	@Override
	public void removePolyline(final String key) {

		final Polyline pLine = polylines.remove(key);
		if (pLine != null) {
			pLine.remove();
		}
	}

	
	/**
	 * Stores polyLineData in polylineData under its id before checking for the map, so the data is
	 * kept even with no map yet. Missing lineColor and lineWidth are written into the caller's
	 * config table from the widget defaults. Only points with lat and lon are drawn. A line whose
	 * id already exists replaces the old one.
	 */
	@Override
	public void addPolyline(final LuaTable polyLineData, final boolean toAnimate) {
		String key = null;
		LuaTable routeLocations = null;
		LuaTable routeConfig = null;
		boolean zoom = true;
		Object val = null;
		if((val = polyLineData.getTable("id")) != LuaNil.nil){
			key = val.toString();
		}

		if((val = polyLineData.getTable("locations")) != LuaNil.nil){
			routeLocations = (LuaTable)val;
		}

		if((val = polyLineData.getTable("navigateAndZoom")) != LuaNil.nil){
			zoom = (Boolean)val;
		}
		
		Double zIndex = (Double) CommonUtil.convertType(polyLineData.getTable("zIndex"), 1);
		
		if (key == null || routeLocations == null) {
			return;
		}
		this.polylineData.put(key, polyLineData);

		if(this.map == null){
			return;
		}
		if((val = polyLineData.getTable("polylineConfig")) != LuaNil.nil){
			routeConfig = (LuaTable)val;
		}

		if (routeConfig != null) {

			if (routeConfig.getTable("lineColor") == LuaNil.nil) {
				routeConfig.setTable("lineColor", defaultLineColor);
			}

			if (routeConfig.getTable("lineWidth") == LuaNil.nil) {
				routeConfig.setTable("lineWidth", defaultLineWidth);
			}
		} else {
			routeConfig = new LuaTable();
			routeConfig.setTable("lineColor", defaultLineColor);
			routeConfig.setTable("lineWidth", defaultLineWidth);
			polyLineData.setTable("polylineConfig", routeConfig);
		}
		if (routeLocations.size() == 0) {
			return;
		}
		ArrayList<LatLng> routePointList = new ArrayList<LatLng>();
		Vector list = routeLocations.list;
		int numPts = list.size();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (int i = 0; i < numPts; i++) {
			LuaTable point = (LuaTable) list.elementAt(i);
			if (point.getTable("lat") == LuaNil.nil
					|| point.getTable("lon") == LuaNil.nil) {
				continue;
			}
			final double lat = Double.valueOf(point.getTable("lat")
					.toString());
			final double lng = Double.valueOf(point.getTable("lon")
					.toString());
			LatLng pt = new LatLng(lat, lng);
			routePointList.add(pt);
			builder.include(pt);
		}
		// Red and width 3 are used when the config colour fails to parse or the width fails to
		// convert. The width then goes through Skin.toPixels before it is drawn.
		int lColor = Color.RED;
		final Integer lCol = ColorParser.parseColor(routeConfig
				.getTable("lineColor"));
		if (lCol != null) {
			lColor = lCol.intValue();
		}
		int lWidth = 3;
		Object val1 = routeConfig.getTable("lineWidth");
		if ((val1 = CommonUtil.convertType(val1, 1)) != null) {
			lWidth = ((Double) val1).intValue();
		}
		lWidth = Skin.toPixels(lWidth);
		final Polyline pLine = this.map.addPolyline(new PolylineOptions().addAll(
				routePointList).width(lWidth).color(lColor));
		if (zIndex != null)	{
			pLine.setZIndex(zIndex.floatValue());
		}
		// The old line stays on the map until its replacement is drawn, then it is removed.
		final Polyline  oldPLine = polylines.put(key, pLine);
		if (oldPLine != null) {
			oldPLine.remove();
		}
		// navigateAndZoom defaults to true. animate is passed as false, so toAnimate only decides
		// whether the camera moves, and the move itself is instant.
		if (zoom) {
			if (toAnimate && routePointList.size() > 0) {
				LatLngBounds bounds = builder.build();
				animateToBounds(bounds, false);

			}
		}
	}


	/**
	 * Uses the same deferral as moveToBounds: it waits for the map-loaded callback while the view
	 * is hidden, or for the next layout pass otherwise. Bounds get 50 pixels of padding on each
	 * side. This loaded callback does not call mapLoadedListener.
	 */
	private synchronized void animateToBounds(final LatLngBounds bounds, final boolean animate)	{
		
		final View mapView = ((MapFragment) mapFragment).mapView;
		if (!mapView.isShown()) {
			this.map.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					if (HuaweiMapWidget.this.map != null) {
						if (animate) {
							HuaweiMapWidget.this.map
									.animateCamera(CameraUpdateFactory
											.newLatLngBounds(bounds, 50));
						} else {
							HuaweiMapWidget.this.map
									.moveCamera(CameraUpdateFactory
											.newLatLngBounds(bounds, 50));
						}
					}
				}

			});

		} else {
			if (mapView.getViewTreeObserver().isAlive()) {
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								// detach the listener so the camera moves only once
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
									if(HuaweiMapWidget.this.map!=null){
										if (animate) {
											HuaweiMapWidget.this.map
													.animateCamera(CameraUpdateFactory
															.newLatLngBounds(
																	bounds, 50));
										} else {
											HuaweiMapWidget.this.map
													.moveCamera(CameraUpdateFactory
															.newLatLngBounds(
																	bounds, 50));
										}
									}
								}

							});
			}
		}

	}

	
	/**
	 * Unlike addPolyline, it stores nothing and returns at once when there is no map. The outer
	 * ring comes from 'locations' and the holes from polygonConfig.innerPolygons. Hole entries
	 * that are not tables are skipped, and hole points without lat or lon are dropped.
	 */
	@Override
	public void addPolygon(final LuaTable polygonData, final boolean toAnimate) {
		if(this.map == null){
			return;
		}
		String key = null;
		LuaTable polygonLocations = null;
		LuaTable polygonConfig = null;
		LuaTable holes = null;
		boolean zoom = true;
		Object val = null;
		
		if((val = polygonData.getTable("id")) != LuaNil.nil){
			key = val.toString();
		}

		if((val = polygonData.getTable("locations")) != LuaNil.nil){
			polygonLocations = (LuaTable)val;
		}

		if((val = polygonData.getTable("navigateAndZoom")) != LuaNil.nil){
			zoom = (Boolean)val;
		}
		
		Double zIndex = (Double) CommonUtil.convertType(polygonData.getTable("zIndex"), 1);
		
		if (key == null || polygonLocations == null) {
			return;
		}
		

		if((val = polygonData.getTable("polygonConfig")) != LuaNil.nil){
			polygonConfig = (LuaTable)val;
		}

		if (polygonConfig != null) {

			if (polygonConfig.getTable("lineColor") == LuaNil.nil) {
				polygonConfig.setTable("lineColor", defaultLineColor);
			}

			if (polygonConfig.getTable("lineWidth") == LuaNil.nil) {
				polygonConfig.setTable("lineWidth", defaultLineWidth);
			}
			
			if(((val = polygonConfig.getTable("innerPolygons"))) != LuaNil.nil){
				holes = (val instanceof LuaTable)? (LuaTable)val : null;
			}
			
		} else {
			polygonConfig = new LuaTable();
			polygonConfig.setTable("lineColor", defaultLineColor);
			polygonConfig.setTable("lineWidth", defaultLineWidth);
			polygonData.setTable("polylineConfig", polygonConfig);
		}
		if (polygonLocations.size() == 0) {
			return;
		}
		ArrayList<LatLng> routePointList = new ArrayList<LatLng>();
		Vector list = polygonLocations.list;
		int numPts = list.size();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (int i = 0; i < numPts; i++) {
			LuaTable point = (LuaTable) list.elementAt(i);
			if (point.getTable("lat") == LuaNil.nil
					|| point.getTable("lon") == LuaNil.nil) {
				continue;
			}
			final double lat = Double.valueOf(point.getTable("lat")
					.toString());
			final double lng = Double.valueOf(point.getTable("lon")
					.toString());
			LatLng pt = new LatLng(lat, lng);
			routePointList.add(pt);
			builder.include(pt);
		}
		PolygonOptions polygonOpt = new PolygonOptions();
		//Adding inner Polygons
		if (holes != null && holes.size() > 0) {
			int noOfPolygons = holes.size();
			Vector innerPolygons = holes.list;
			for (int j = 0; j < noOfPolygons; j++) {

				Object object = innerPolygons.elementAt(j);
				if (object != LuaNil.nil && object != null
						&& object instanceof LuaTable) {
					ArrayList<LatLng> holePointsList = new ArrayList<LatLng>();
					Vector points = ((LuaTable) object).list;
					int numPts1 = points.size();
					for (int i = 0; i < numPts1; i++) {
						LuaTable point = (LuaTable) points.elementAt(i);
						if (point.getTable("lat") == LuaNil.nil
								|| point.getTable("lon") == LuaNil.nil) {
							continue;
						}
						final double lat = Double.valueOf(
								point.getTable("lat").toString()).doubleValue();
						final double lng = Double.valueOf(
								point.getTable("lon").toString()).doubleValue();
						LatLng pt = new LatLng(lat, lng);
						holePointsList.add(pt);
					}
					polygonOpt.addHole(holePointsList);
				}
			}
		}
		
		
		int lColor = Color.RED;
		final Integer lCol = ColorParser.parseColor(polygonConfig
				.getTable("lineColor"));
		if (lCol != null) {
			lColor = lCol.intValue();
		}
		int lWidth = 3;
		Object val1 = polygonConfig.getTable("lineWidth");
		if ((val1 = CommonUtil.convertType(val1, 1)) != null) {
			lWidth = ((Double) val1).intValue();
		}
		lWidth = Skin.toPixels(lWidth);
		
		// fillColor is optional; when it is absent, the polygon keeps the library's default fill.
		final Integer fillColor= ColorParser.parseColor(polygonConfig
				.getTable("fillColor"));
		if (fillColor != null) {
			polygonOpt.fillColor(fillColor);
		}
		polygonOpt.addAll(routePointList);
		polygonOpt.strokeWidth(lWidth);
		polygonOpt.strokeColor(lColor);
		 
		if (zIndex != null)	{
			polygonOpt.zIndex(zIndex.floatValue());
		}
		
		final Polygon polygon = this.map.addPolygon(polygonOpt);
		// As with polylines, an existing id replaces the old polygon, which is removed after the
		// new one is added.
		final Polygon oldPolygon = polygons.put(key, polygon);
		if (oldPolygon != null) {
			oldPolygon.remove();
		}
		// The camera fits the outer ring's points, not the holes, and moves without animation.
		if (zoom) {
			if (toAnimate && routePointList.size() > 0) {
				LatLngBounds bounds = builder.build();
				animateToBounds(bounds,false);
				
			}
		}
	
	}

	
	/**
	 * Needs an id, a centerLocation table and a radius that is already a Double; if any is
	 * missing, nothing is drawn. The radius goes to CircleOptions unchanged, in the map library's
	 * unit of metres.
	 */
	@Override
	public void addCircle(final LuaTable circleData, final boolean toAnimate) {
		if(this.map == null){
			return;
		}
		String key = null;
		LuaTable centerLocation = null;
		LuaTable circleConfig = null;
		Double radius = null;
		boolean zoom = true;
		Object val = null;
		
		if((val = circleData.getTable("id")) != LuaNil.nil){
			key = val.toString();
		}

		if((val = circleData.getTable("centerLocation")) != LuaNil.nil){
			centerLocation = (val instanceof LuaTable)? (LuaTable)val : null;
		}

		if((val = circleData.getTable("radius")) != LuaNil.nil){
			radius = (val instanceof Double)? (Double)val : null;
		}

		if((val = circleData.getTable("navigateAndZoom")) != LuaNil.nil){
			zoom = (Boolean)val;
		}
		
		Double zIndex = (Double) CommonUtil.convertType(circleData.getTable("zIndex"), 1);
		
		if (key == null || centerLocation == null ||radius == null) {
			return;
		}
		

		if((val = circleData.getTable("circleConfig")) != LuaNil.nil){
			circleConfig = (LuaTable)val;
		}

		if (circleConfig != null) {

			if (circleConfig.getTable("lineColor") == LuaNil.nil) {
				circleConfig.setTable("lineColor", defaultLineColor);
			}
			if (circleConfig.getTable("lineWidth") == LuaNil.nil) {
				circleConfig.setTable("lineWidth", defaultLineWidth);
			}
		} else {
			circleConfig = new LuaTable();
			circleConfig.setTable("lineColor", defaultLineColor);
			circleConfig.setTable("lineWidth", defaultLineWidth);
			circleConfig.setTable("polylineConfig", circleConfig);
		}
		
		final double lat = Double.valueOf(centerLocation
				.getTable("lat").toString());
		final double lng = Double.valueOf(centerLocation.getTable(
				"lon").toString());
		final LatLng centerPt = new LatLng(lat, lng);
		
		int lColor = Color.RED;
		final Integer lCol = ColorParser.parseColor(circleConfig
				.getTable("lineColor"));
		if (lCol != null) {
			lColor = lCol.intValue();
		}
		int lWidth = 3;
		Object val1 = circleConfig.getTable("lineWidth");
		if ((val1 = CommonUtil.convertType(val1, 1)) != null) {
			lWidth = ((Double) val1).intValue();
		}
		lWidth = Skin.toPixels(lWidth);
		
		//Adding Circle Options
		CircleOptions circleOpt = new CircleOptions();
		circleOpt.center(centerPt);
		circleOpt.radius(radius);
		circleOpt.strokeColor(lColor);
		circleOpt.strokeWidth(lWidth);
		if (zIndex != null)	{
			circleOpt.zIndex(zIndex.floatValue());
		}
		
		final Integer fillColor= ColorParser.parseColor(circleConfig
				.getTable("fillColor"));
		if (fillColor != null) {
			circleOpt.fillColor(fillColor);
		}
		
		final Circle circle = this.map.addCircle(circleOpt);
		// An existing id is replaced and its old circle removed, as with the other shapes.
		final Circle oldCircle = circles.put(key, circle);
		if (oldCircle != null) {
			oldCircle.remove();
		}
		if (zoom) {
			if (toAnimate) {
				
				// The bounds come from four offsets of radius from the centre, at 0, 90, 180 and
				// 270 degrees, so the fitted camera takes in the circle's whole extent.
				LatLngBounds bounds = new LatLngBounds.Builder().include(GeoUtil.computeOffset(centerPt,radius, 0.0)).
						include(GeoUtil.computeOffset(centerPt,radius, 90.0)).
						include(GeoUtil.computeOffset(centerPt,radius, 180.0)).
						include(GeoUtil.computeOffset(centerPt,radius, 270.0)).build();
				
				animateToBounds(bounds,false);

			}
		}
	
	}

	
	
	@Override
	public void removePolygon(final String key) {
		// Unknown ids are ignored.
		final Polygon polygon = polygons.remove(key);
		if (polygon != null) {
			polygon.remove();
		}
	}
	
	
	@Override
	public void removeCircle(final String key) {

		// Unknown ids are ignored.
		final Circle circle = circles.remove(key);
		if (circle != null) {
			circle.remove();
		}
	
	}
	
	@Override
	public void showPinInfo(final MapPin pinlocdata) {
		if (pinlocdata != null) {

			hideInfoWindowFor(pinlocdata);
		} else {
			hideInfoWindows((MotionEvent) null);
		}

	}

	
	@Override
	public void removeAnchoredPinMarkers() {
		if(this.pins == null){
			return;
		}
		for (final MapPin pin : this.pins) {
			final Marker marker = (Marker)pin.getMarker();
			if (marker != null) {
				marker.remove();
			}
		}
	}
	@Override
	public void removeSecondaryPinMarkers() {
		if(this.widgetPins == null){
			return;
		}
		for (final MapPin pin : this.widgetPins) {
			final Marker marker = (Marker)pin.getMarker();
			if (marker != null) {
				marker.remove();
			}
		}
	}
	@Override
	public void removeTertiaryPinMarkers() {
		if(this.routePins == null){
			return;
		}
		for (final MapPin pin : this.routePins) {
			final Marker marker = (Marker)pin.getMarker();
			if (marker != null) {
				marker.remove();
			}
		}
	}

	
	@Override
	public boolean hideInfoWindows(final MotionEvent ev) {
		boolean ret = true;
		final ArrayList<KonyMap.PinLocationData> allpinLocations = new ArrayList<KonyMap.PinLocationData>();
		// The casts through raw Collection merge the MapPin lists into one PinLocationData list;
		// the elements are used as MapPin again below.
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) pins);
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) widgetPins);
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) routePins);
		for (final MapPin pin : (ArrayList<MapPin>) (ArrayList) allpinLocations) {
			// If multiple callouts enabled and pin is anchored , ignore
			// hideInfoWindows() call

			if(multipleCallouts && pin.id != null)
			{
				continue;
			}

			final Marker marker = (Marker)pin.getMarker();
			if (marker != null) {
				marker.hideInfoWindow();
			}
		}
		return ret;
	}

	/**
	 * Matches by position: the pin's float lat/lon are compared with the marker position narrowed
	 * to float. Only the first marker that matches is closed; a marker latitude of 12.3456789
	 * becomes 12.345679f and matches a pin holding that float.
	 */
	public void hideInfoWindowFor(final MapPin loc) {
		final ArrayList<KonyMap.PinLocationData> allpinLocations = new ArrayList<KonyMap.PinLocationData>();
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) pins);
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) widgetPins);
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) routePins);
		for (final MapPin pin : (ArrayList<MapPin>) (ArrayList) allpinLocations) {
			final Marker marker = (Marker)pin.getMarker();
			if (marker == null) {
				continue;
			}
			final LatLng pos = marker.getPosition();
			if (loc.lat == (float) pos.latitude && loc.lon == (float) pos.longitude) {
				marker.hideInfoWindow();
				break;
			}

		}

	}

	@Override
	public void onMapClick(final LatLng pt) {
		if (this.mapClickListener != null) {
			final LuaTable clickLoc = new LuaTable();
			clickLoc.setTable("lat", pt.latitude);
			clickLoc.setTable("lon", pt.longitude);
			((MapCallbacks.ClickCallback) this.mapClickListener).onClick(clickLoc);
		}
		if (KonyMain.automationEnabled && AutomationState.getMode() == AutomationState.AutomationMode.RECORD)	{
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("widgetType", "map");
			dataMap.put("ActionType", "click");
			JSONObject metadata = new JSONObject();
			try {
				metadata.put("lat", pt.latitude);
				metadata.put("lon", pt.longitude);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataMap.put("pinData", metadata);
			((MapCallbacks.AutomationCallback) this.automationRecorder).record(dataMap, null);
		}
	}
	

	/**
	 * Keeps where the finger goes down on the map as currentLatLng, for onMarkerClick's checks.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before the map view sees the touch, so by the time onMarkerClick fires,
		// currentLatLng already holds this press.
		if (this.map != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			this.currentLatLng = this.map.getProjection().fromScreenLocation(new Point((int) ev.getX(), (int) ev.getY()));
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		
		if(this.map == null)	{
			return true;
		}

		this.selectedPin = (MapPin)marker.getTag();
		if (multipleCallouts && selectedPin.id != null
				&& selectedPin.getPinView() != null) {

			int anchorValue = getPinAnchor(selectedPin);
			final View pinView = selectedPin.getPinView();
			// The projection converts between screen pixels and lat/lon at the current camera.
			final Point markerPoint = this.map.getProjection().toScreenLocation(marker.getPosition());
			// For Northeast co-ordinates
			final Point northEastPoint = calcAnchoredPinBounds(markerPoint, pinView, anchorValue);
			final LatLng northEastLatLng = this.map.getProjection().fromScreenLocation(northEastPoint);
			// For Southwest co-ordinates
			final Point southWestPoint = calcOppositePinBounds(markerPoint, pinView,anchorValue);
			final LatLng southWestLatLng = this.map.getProjection().fromScreenLocation(southWestPoint);
			// Create LatLng bounds for check.
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(northEastLatLng);
			builder.include(southWestLatLng);
			final LatLngBounds markerBounds = builder.build();
			// Check if click point is inside the marker
			if (markerBounds.contains(this.currentLatLng)) {
				if (this.pinClickListener != null) {
					((MapCallbacks.PinClickCallback) this.pinClickListener).onPinClick(selectedPin);
				}
				// A hit on the pin returns here, skipping the callout test, the showInfoWindow
				// call and the automation record.
				return false;
			}

			if (selectedPin.isCalloutShown()) {
				final View calloutview = selectedPin.getCalloutView();
				// For Northeast co-ordinates
				final Point calloutviewNorthEastPoint = calcCalloutBounds(markerPoint,pinView,calloutview, anchorValue);
				final LatLng calloutviewNorthEastLatLng = this.map.getProjection().fromScreenLocation(calloutviewNorthEastPoint);
				// For Southwest co-ordinates
				final Point calloutviewSouthWestPoint = calcOppositeCalloutBounds(markerPoint,pinView,calloutview, anchorValue);
				final LatLng calloutviewSouthWestLatLng = this.map.getProjection().fromScreenLocation(calloutviewSouthWestPoint);
				
				// Create LatLng bounds for check.
				final LatLngBounds.Builder calloutviewBuilder = new LatLngBounds.Builder();
				calloutviewBuilder.include(calloutviewNorthEastLatLng);
				calloutviewBuilder.include(calloutviewSouthWestLatLng);
				final LatLngBounds calloutBounds = calloutviewBuilder.build();
				// Check if click point is inside the callout
				if (calloutBounds.contains(this.currentLatLng)) {
					if (this.calloutClickListener != null) {
						((MapCallbacks.CalloutClickCallback) this.calloutClickListener).onCalloutClick(selectedPin);
					}
				}
			}

		} else {
			if (this.pinClickListener != null) {
				((MapCallbacks.PinClickCallback) this.pinClickListener).onPinClick(selectedPin);
			}
		}
		
		// Without auto-centering, the info window is opened here, and the true result stops the
		// map's own handling.
		if (!autoCenterPin) {
			marker.showInfoWindow();
		}
		if (KonyMain.automationEnabled && AutomationState.getMode() == AutomationState.AutomationMode.RECORD)	{
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("widgetType", "map");
			dataMap.put("ActionType", "clickOnPin");
			JSONObject metadata = new JSONObject();
			try {
				JSONObject mapInfo = new JSONObject();
				mapInfo.put("lat", this.selectedPin.lat);
				mapInfo.put("lon", this.selectedPin.lon);
				mapInfo.put("name", this.selectedPin.id);
				metadata.put("pinData", mapInfo);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataMap.put("pinData", metadata);
			((MapCallbacks.AutomationCallback) this.automationRecorder).record(dataMap, null);
		}
		return !autoCenterPin;

	}

	/**
	 * Returns one corner of the pin image's screen rectangle for the anchor, and
	 * calcOppositePinBounds returns the opposite corner. For anchor 6 (bottom-centre), a 40x60 pin
	 * at marker point (200, 300) gives (220, 240) here and (180, 300) from the opposite method,
	 * spanning x 180 to 220 and y 240 to 300.
	 */
	private Point calcAnchoredPinBounds(Point markerPoint, View pinView, int anchorValue) {
		final int TOP = markerPoint.y;
		final int CENTER_VERTICAL = markerPoint.y - pinView.getMeasuredHeight() / 2;
		final int BOTTOM = markerPoint.y - pinView.getMeasuredHeight();
		final int LEFT = markerPoint.x + pinView.getMeasuredWidth();
		final int CENTER_HORIZONTAL = markerPoint.x + pinView.getMeasuredWidth() / 2;
		final int RIGHT = markerPoint.x;
		return getAnchorPoint(anchorValue, LEFT, CENTER_HORIZONTAL, RIGHT, TOP,
				CENTER_VERTICAL, BOTTOM);
	}

	/**
	 * Offsets mirror those of calcAnchoredPinBounds, so the two results are opposite corners of
	 * the same pin rectangle.
	 */
	private Point calcOppositePinBounds(Point markerPoint, View pinView, int anchorValue) {
		final int TOP = markerPoint.y + pinView.getMeasuredHeight();
		final int CENTER_VERTICAL = markerPoint.y  + pinView.getMeasuredHeight()/2;
		final int BOTTOM = markerPoint.y;
		final int LEFT = markerPoint.x;
		final int CENTER_HORIZONTAL = markerPoint.x - pinView.getMeasuredWidth() / 2;
		final int RIGHT = markerPoint.x - pinView.getMeasuredWidth();
		return getAnchorPoint(anchorValue, LEFT, CENTER_HORIZONTAL, RIGHT, TOP,
				CENTER_VERTICAL, BOTTOM);
	}
	
	/**
	 * Same scheme for the callout drawn above the pin. For anchor 6, a 40x60 pin and a 100x50
	 * callout at (200, 300), this gives (250, 190) and calcOppositeCalloutBounds gives (150, 240):
	 * the callout strip just above the pin.
	 */
	private Point calcCalloutBounds(Point markerPoint, View pinView,View calloutview, int anchorValue) {
		final int TOP = markerPoint.y - calloutview.getMeasuredHeight();
		final int CENTER_VERTICAL = markerPoint.y - pinView.getMeasuredHeight()/2 - calloutview.getMeasuredHeight();
		final int BOTTOM = markerPoint.y - pinView.getMeasuredHeight() - calloutview.getMeasuredHeight();
		final int LEFT = markerPoint.x + (pinView.getMeasuredWidth()/2
				+ calloutview.getMeasuredWidth()/2);
		final int CENTER_HORIZONTAL = markerPoint.x + calloutview.getMeasuredWidth()/2;
		final int RIGHT = markerPoint.x + (calloutview.getMeasuredWidth() - pinView.getMeasuredWidth())/2;
		return getAnchorPoint(anchorValue, LEFT, CENTER_HORIZONTAL, RIGHT, TOP,
				CENTER_VERTICAL, BOTTOM);
	}
	
	/**
	 * Mirror of calcCalloutBounds; with a pin as wide as the callout, LEFT and RIGHT come out at
	 * the same offsets as the pin rectangle.
	 */
	private Point calcOppositeCalloutBounds(Point markerPoint, View pinView,View calloutview, int anchorValue) {
		final int TOP = markerPoint.y;
		final int CENTER_VERTICAL = markerPoint.y  - pinView.getMeasuredHeight()/2;
		final int BOTTOM = markerPoint.y - pinView.getMeasuredHeight() ;
		final int LEFT = markerPoint.x - (calloutview.getMeasuredWidth()-pinView.getMeasuredWidth())/2;
		final int CENTER_HORIZONTAL = markerPoint.x - calloutview.getMeasuredWidth()/2;
		final int RIGHT = markerPoint.x - (calloutview.getMeasuredWidth()-pinView.getMeasuredWidth())/2 - pinView.getMeasuredWidth();
		return getAnchorPoint(anchorValue, LEFT, CENTER_HORIZONTAL, RIGHT, TOP,
				CENTER_VERTICAL, BOTTOM);
	}
	
	/**
	 * Picks the x and y that the anchor code names, using the same codes 0 to 8 as
	 * getPinAnchorOffset. Any other code gives null.
	 */
	public Point getAnchorPoint(final int anchorValue, final int LEFT, final int CENTER_HORIZONTAL, final int RIGHT, final int TOP,
			final int CENTER_VERTICAL, final int BOTTOM)	{
		if(anchorValue == 0)	{
			return new Point(LEFT, TOP);
		}
		else if(anchorValue == 1)	{
			return new Point(RIGHT, TOP);
		}
		else if(anchorValue == 2)	{
			return new Point(CENTER_HORIZONTAL, TOP);
		}
		
		else if(anchorValue == 3)	{
			return new Point(CENTER_HORIZONTAL, CENTER_VERTICAL);
		}
		else if(anchorValue == 4)	{
			return new Point(LEFT, BOTTOM);
		}
		else if(anchorValue == 5)	{
			return new Point(RIGHT, BOTTOM);
		}
		else if(anchorValue == 6)	{
			return new Point(CENTER_HORIZONTAL, BOTTOM);
		}
		else if(anchorValue == 7)	{
			return new Point(LEFT, CENTER_VERTICAL);
		}
		else if(anchorValue == 8)	{
			return new Point(RIGHT, CENTER_VERTICAL);
		}
		else{
			return null;
		}
		
	}
	
	@Override
	public void navigateToPin(final MapPin pin)
	{
		// Animates to the pin at the stored zoomLevel and clears any queued pin. With no map it
		// queues the pin for initializeMap instead; a later call replaces the queued one.
		if(this.map != null)
		{
			this.pendingPin = null;
			final Double lat = (double) pin.lat;
			final Double lng = (double) pin.lon;
			this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), this.zoomLevel));
		} else {
			this.pendingPin = pin;
		}
		
	}
	
	
	@Override
	public void onInfoWindowClick(final Marker marker) {
		if (this.calloutClickListener != null)	{
			final MapPin pinlocdata = (MapPin)marker.getTag();			
			((MapCallbacks.CalloutClickCallback) this.calloutClickListener).onCalloutClick(pinlocdata);
		}
		
		if (KonyMain.automationEnabled && AutomationState.getMode() == AutomationState.AutomationMode.RECORD)	{
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("widgetType", "map");
			dataMap.put("ActionType", "clickOnPinCallout");
			JSONObject metadata = new JSONObject();
			try {
				JSONObject mapInfo = new JSONObject();
				mapInfo.put("lat", this.selectedPin.lat);
				mapInfo.put("lon", this.selectedPin.lon);
				mapInfo.put("name", this.selectedPin.id);
				metadata.put("pinData", mapInfo);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataMap.put("pinData", metadata);
			((MapCallbacks.AutomationCallback) this.automationRecorder).record(dataMap, null);
		}
	}

	
	@Override
	public void onCameraIdle()	{
		saveCameraState();
			
		if (this.boundsChangedListener != null)	{
			final LuaTable table = getMapBounds();
			((MapCallbacks.BoundsCallback) this.boundsChangedListener).onBoundsChanged(table);
		} 
		
		if(this.widgetState != null)	{			
			this.widgetState.updateState("zoomLevel"	, (double) readZoomLevel());
		}
	}

	
	@Override
	public void removeMapFragment() {
		if(KonyMain.getActContext() != null)	{
			FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();					
			Fragment mMapFragment = fm.findFragmentByTag(fragmentTag);
			if (mMapFragment != null)	{
				ft.remove(mMapFragment).commitNowAllowingStateLoss();
				this.map = null;
			}
		}
		mapTag = null;
	}
	
	
	
	
	
	/**
	 * With a null marker, adds a new one at the pin's position, so the map must exist; otherwise
	 * it moves the given marker. Then it sets anchor, zIndex, visibility, tag and icon. The pin
	 * keeps the marker, which the remove and refresh methods use, and the tag lets the listeners
	 * get back from a marker to its pin.
	 */
	public void addOrUpdateMarker(Marker marker, final MapPin pin) {
		if(marker == null)	{
			MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(pin.lat, pin.lon));
			marker = this.map.addMarker(markerOpt);			
		}
		else{
			marker.setPosition(new LatLng(pin.lat, pin.lon));
		}
		
		// Setting anchor based on selected or default image
		float[] anchorPos = getPinAnchorOffset(pin);
		if(anchorPos != null) {
			marker.setMarkerAnchor(anchorPos[0], anchorPos[1]);
		}
		
		final Double zIndex = pin.zIndex;
		if (zIndex != null)	{
			marker.setZIndex(zIndex.floatValue());
		}
		marker.setVisible(pin.visible);
		marker.setTag(pin);
		pin.setMarker(marker);
		{
			// Setting default or selected image
			BitmapDescriptor pinImage = (BitmapDescriptor) getDefaultPinImage(pin, true);
			if (pinImage != null) {
				try	{
					marker.setIcon(pinImage);
				}
				catch(Exception e)	{
					KonyApplication.getLogger().log(DEFAULT_LOG_LEVEL, LOG_TAG,
							"Exception in marker.setIcon.");
				}
			}
		}
		
		// Posted to the main handler, so it runs after this call returns. A pin whose callout is
		// visible and enabled gets a combined callout-and-pin icon; otherwise refreshPinIcon
		// renders its image into a view, which also gives onMarkerClick a measured pin view.
		if(multipleCallouts && pin.id != null) {
			KonyMain.getMainHandler().post(new Runnable() {

				@Override
				public void run() {
					/*
					 * When pin info visiblity is TRUE, pin Info window is
					 * displayed temporarily for single location at a time. But
					 * with multiple callouts enabled Info Window remains
					 * visible till 'visibility' is set FALSE.
					 */
					if (pin.isCalloutVisibilityEnabled() && pin.calloutEnabled) {
						final View calloutView = ((MapCallbacks.CalloutViewCallback) HuaweiMapWidget.this.calloutViewProvider)
								.createCalloutView(pin.calloutData);
						if (calloutView != null) {

									// callout attributes
									pin.setCalloutShown(true);
									attachCallout(pin, calloutView);
						} else {
							// No callout view was available, so the pin's state records the
							// callout as hidden and the plain icon is used.
							pin.getCalloutState().setTable("calloutVisibilityState",
									new Boolean(false));
							refreshPinIcon(pin);
						}
					} else {
						refreshPinIcon(pin);
					}
				}
			});
		}
	}
	
	@Override
	public void addPin(final MapPin pin) {
		this.pins.add(pin);
		if(this.map != null)
		{
			addOrUpdateMarker(null, pin);	
		}
		
	}

	
	@Override
	public void removePin(final String pinId) {

		for (int i = 0; i < this.pins.size(); i++) {
			final MapPin pin = this.pins.get(i);
			if (pinId.equals(pin.id)) {
				this.pins.remove(pin);
				final Marker marker = (Marker)pin.getMarker();
				if (marker != null) {
					marker.remove();
				}
				break;
			}
		}
	}

	@Override
	public void updatePin(final MapPin newPin) {

		for (int i = 0; i < this.pins.size(); i++) {
			final MapPin oldPin = this.pins.get(i);
			if (newPin.id.equals(oldPin.id)) {
				this.pins.remove(i);
				this.pins.add(i, newPin);
				final Marker oldMarker = (Marker)oldPin.getMarker();
				if (oldMarker != null) {					
					addOrUpdateMarker(oldMarker, newPin);
				}
				break;
			}
		}
	}
	
	
	/**
	 * Renders the pin's normal image into an ImageView at its natural size and uses the view's
	 * drawing cache as the marker icon. The view is kept as the pin view so onMarkerClick can size
	 * its hit rectangle. If no bitmap can be captured, the pin view is cleared and the normal
	 * descriptor icon is set instead. Marker changes run through runOnMain.
	 */
	private void refreshPinIcon(final MapPin pin)	{
		final ImageView imageView =  new ImageView(KonyMain.getActContext());
		
		BitmapDrawable bitmapDrawable = (BitmapDrawable)getDefaultPinImage(pin, false);
		
		imageView.setBackground(bitmapDrawable);
		pin.setPinView(imageView);
		
		// Capture bitmap for approximate size and position only
		imageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		imageView.layout(0, 0, imageView.getMeasuredWidth(),imageView.getMeasuredHeight());
		imageView.setDrawingCacheEnabled(true);
		imageView.buildDrawingCache(true);
		final Bitmap bitmap = imageView.getDrawingCache(true);
		final Marker marker =  (Marker)pin.getMarker();
		
		if (bitmap != null) {
			final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
			
			final float[] anchorPos = getPinAnchorOffset(pin);

			KonyMain.runOnMain(new Runnable() {

				@Override
				public void run() {
					marker.setIcon(bitmapDescriptor);
					if(anchorPos != null) {
						marker.setMarkerAnchor(anchorPos[0], anchorPos[1]);
					}
					imageView.destroyDrawingCache();
				}
			});

		} else {
			imageView.destroyDrawingCache();

			// A null pin view makes onMarkerClick treat this pin like one without a callout.
			pin.setPinView(null);
			final BitmapDescriptor pinImage = (BitmapDescriptor) getDefaultPinImage(pin, true);
			final float[] anchorPos = getPinAnchorOffset(pin);
			
			KonyMain.runOnMain(new Runnable() {

				@Override
				public void run() {
					
					if(pinImage != null)
					{
						try{
							marker.setIcon(pinImage);
						}
						catch(Exception e){
							KonyApplication.getLogger().log(DEFAULT_LOG_LEVEL, LOG_TAG,
									"Exception in marker.setIcon. Setting default marker");
						}
					}
					if(anchorPos != null) {
						marker.setMarkerAnchor(anchorPos[0], anchorPos[1]);
					}
				}
			});

		}

	}
	
	/**
	 * Stacks the callout view above the pin's selected or normal image in a vertical LinearLayout,
	 * captures the stack as one bitmap and sets it as the marker icon. getCalloutAnchorOffset
	 * anchors the icon so the pin part sits on the coordinate. On success, the pin keeps both
	 * views for onMarkerClick's hit-testing; if no bitmap results, the callout is marked as not
	 * shown.
	 */
	private void attachCallout(final MapPin pin, final View calloutView) {

		final LinearLayout linearLayout = new LinearLayout(KonyMain.getActContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Adding calloutView to linearlayout
		int calloutWidth = calloutView.getMeasuredWidth();
		int calloutHeight = calloutView.getMeasuredHeight();
		if (calloutView instanceof FlexLayout) {
			FlexLayout.FlexLayoutParams fparams = new FlexLayout.FlexLayoutParams(
					calloutWidth, calloutHeight);

			fparams.widthSpec = FlexLayout.Measure
					.toUnitSpec(new Integer(calloutWidth),
							805306368L);
			fparams.heightSpec = FlexLayout.Measure
					.toUnitSpec(new Integer(calloutHeight),
							805306368L);

			((FlexLayout) calloutView).setFlexParams(fparams);
			linearLayout.addView(calloutView, fparams);

		} else {
			linearLayout.addView(calloutView, new LinearLayout.LayoutParams(
					(calloutWidth),
					(calloutHeight)));
		}
		// Adding Visible pin imageview to linearlayout
		ImageView pinView =  new ImageView(KonyMain.getActContext());
		BitmapDrawable bitmapDrawable = (BitmapDrawable)getPinImage(pin, false);
		pinView.setBackground(bitmapDrawable);
		LinearLayout.LayoutParams pinViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pinViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		linearLayout.addView(pinView, pinViewLayoutParams);
		// Capture bitmap for approximate size and position only
		linearLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		linearLayout.layout(0,0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
		linearLayout.setDrawingCacheEnabled(true);
		final Bitmap bitmap = linearLayout.getDrawingCache(true);
		
		// If bitmap not evaluated reset callout attributes
		if (bitmap != null) {
			pin.setCalloutView(calloutView);
			pin.setPinView(pinView);
			final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
			final Marker marker = (Marker)pin.getMarker();
			final float[] anchorPos = getCalloutAnchorOffset(calloutView,pinView, pin);

			KonyMain.runOnMain(new Runnable() {

				@Override
				public void run() {
					marker.setIcon(bitmapDescriptor);
					if(anchorPos != null) {
						marker.setMarkerAnchor(anchorPos[0], anchorPos[1]);
					}
					linearLayout.destroyDrawingCache();
				}
			});

		} else {
			pin.setCalloutView((View) null);
			pin.setCalloutShown(false);
			linearLayout.destroyDrawingCache();
		}
	}
	
	/**
	 * Acts only while multiple callouts are on, on the first pin with the given id across all
	 * three lists. A pin without a marker only records the wanted visibility, which is used when
	 * it is drawn.
	 */
	@Override
	public void setPinVisibility(final boolean visibility, final String id) {
		if (!multipleCallouts) {
			return;
		}
		final ArrayList<KonyMap.PinLocationData> allpinLocations = new ArrayList<KonyMap.PinLocationData>();
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) pins);
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) widgetPins);
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) routePins);
		final int locCount = allpinLocations.size();
		for (int i = 0; i < locCount; i++) {
			final MapPin pin = (MapPin) allpinLocations.get(i);
			if (id.equals(pin.id)) {
				if (pin.getMarker() != null) {
					applyPinVisibility(visibility, pin);
				} else {
					/*
					 * Ideally pin object should be non null. but in some cases
					 * pin is not added to the map. In such cases we set it to
					 * desired visible state so that next time it will be added
					 * with desired visibilty state.
					 */
					pin.setCalloutVisibility(visibility);
				}
				return;
			}
		}
	}
	
	/**
	 * Showing needs calloutEnabled and leaves a callout that is already shown as it is. Hiding, or
	 * showing while callouts are disabled, turns a shown callout back into the plain pin icon and
	 * does nothing when none is shown.
	 */
	private void applyPinVisibility(final boolean visibility, final MapPin pin) {
		if (visibility && pin.calloutEnabled) {
			/* pin info window visibility to visible */
			if (pin.isCalloutShown()) {
				return;
			}
			final View calloutView = ((MapCallbacks.CalloutViewCallback) this.calloutViewProvider).createCalloutView(pin.calloutData);
			if (calloutView != null) {
				pin.setCalloutShown(true);
				attachCallout(pin,calloutView);
			} else {								
				final LuaTable calloutVisibiltyTable = pin.getCalloutState();
				calloutVisibiltyTable.setTable("calloutVisibilityState",
						new Boolean(false));
				refreshPinIcon(pin);
			}			

		} else {
			if (!pin.isCalloutShown()) {
				return;
			}
			pin.setCalloutShown(false);
			refreshPinIcon(pin);
		}
	}
	/**
	 * Same lookup as getPinAnchorOffset, but returns the code itself, with 6 as the default when
	 * no anchor is configured.
	 */
	private int getPinAnchor(MapPin pin)	{
		int anchor = 6;
		if(pin == null)	{
			return anchor;
		}
		Object anchorObj = null;
		
		if(pin.imageConfig != null){
			anchorObj = pin.imageConfig.getTable("anchor");
		}
		else if(pin.image == null){
			if(defaultPinImageConfig != null){
				anchorObj = defaultPinImageConfig.getTable("anchor");
			}
		}
		
		if(anchorObj != null && anchorObj != LuaNil.nil)	{
			anchorObj = CommonUtil.convertType(anchorObj, 1);
			if(anchorObj != null)	{
				anchor = ((Double) anchorObj).intValue();
			}
		}
		
		return anchor;
	}
	
	
	/**
	 * Anchor fractions for the combined callout-and-pin bitmap, whose width is the callout's and
	 * whose height is the sum of both. For a 100x50 callout, a 40x60 pin and anchor 6: x =
	 * ((100-40)/2 + 40/2)/100 = 0.5 and y = 1, the pin's bottom-centre. With no anchor config the
	 * result is null.
	 */
	private float[] getCalloutAnchorOffset(View calloutView, ImageView pinView, final MapPin pin) {
		if (pin == null) {
			return null;
		}
		float[] anchorPosition = null;
		Object anchorObj = null;

		if (pin.imageConfig != null) {
			anchorObj = pin.imageConfig.getTable("anchor");
		} else if (pin.image == null) {
			if (defaultPinImageConfig != null) {
				anchorObj = defaultPinImageConfig.getTable("anchor");
			}
		}
		int anchor = -1; // undefined
		if (anchorObj != null) {

			if (anchorObj != LuaNil.nil) {
				anchorObj = CommonUtil.convertType(anchorObj, 1);
				if (anchorObj != null) {
					anchor = ((Double) anchorObj).intValue();
				}
			}
			//Doing Anchor Calculations
			final float totalHeight = calloutView.getMeasuredHeight()
					+ pinView.getMeasuredHeight();
			final float totalWidth = calloutView.getMeasuredWidth();
			final float TOP = (float) calloutView.getMeasuredHeight()/totalHeight;
			final float CENTER_VERTICAL = (float) (calloutView.getMeasuredHeight() + pinView
					.getMeasuredHeight() / 2) / totalHeight;
			final float BOTTOM = 1f;
			final float LEFT = (float) ((calloutView.getMeasuredWidth() - pinView
					.getMeasuredWidth()) / 2) / totalWidth;
			final float CENTER_HORIZONTAL = (float) ((calloutView.getMeasuredWidth() - pinView
					.getMeasuredWidth()) / 2 + pinView
					 .getMeasuredWidth() / 2) / totalWidth;
			final float RIGHT = (float) ((calloutView.getMeasuredWidth() - pinView
					 .getMeasuredWidth()) / 2 + pinView
					 .getMeasuredWidth()) / totalWidth;

			if (anchor == 0) {
				anchorPosition = new float[] { LEFT, TOP };
			} else if (anchor == 1) {
				anchorPosition = new float[] { RIGHT, TOP };
			} else if (anchor == 2) {
				anchorPosition = new float[] { CENTER_HORIZONTAL, TOP };
			}

			else if (anchor == 3) {
				anchorPosition = new float[] { CENTER_HORIZONTAL,
						CENTER_VERTICAL };
			} else if (anchor == 4) {
				anchorPosition = new float[] { LEFT, BOTTOM };
			} else if (anchor == 5) {
				anchorPosition = new float[] { RIGHT, BOTTOM };
			} else if (anchor == 6) {
				anchorPosition = new float[] { CENTER_HORIZONTAL, BOTTOM };
			} else if (anchor == 7) {
				anchorPosition = new float[] { LEFT, CENTER_VERTICAL };
			}

			else if (anchor == 8) {
				anchorPosition = new float[] { RIGHT, CENTER_VERTICAL };
			}
		}
		return anchorPosition;
	}
		
	@Override
	public void setMultipleCallouts(boolean enableMultipleCallouts) {
		if(multipleCallouts == enableMultipleCallouts)	{
			return;
		}
		multipleCallouts = enableMultipleCallouts;
		
		// Remove markers from map and memory and re-draw with callouts OR just
		// remove the callouts and replace with default image
		final ArrayList<KonyMap.PinLocationData> allpinLocations = new ArrayList<KonyMap.PinLocationData>();
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) pins);
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) widgetPins);
		allpinLocations.addAll((Collection<? extends KonyMap.PinLocationData>) (Collection) routePins);

		for(final MapPin pin : (ArrayList<MapPin>) (ArrayList) allpinLocations)	{
			pin.setCalloutShown(false);
			pin.getCalloutState().setTable("calloutVisibilityState",new Boolean(false));
			pin.setCalloutVisibility(false);
			final Marker oldMarker = (Marker) pin.getMarker();
			if(oldMarker != null)	{
				oldMarker.remove();
			}
		}
		
		refreshPins(false);
		refreshWidgetPins();
		refreshRoutePins();
	}

	
	@Override
	public void setAutoCenterPin(boolean autoCenterPin) {
		this.autoCenterPin = autoCenterPin;	
	}
	
	@Override
	public void addWidgetPin(final MapPin pin) {
		this.widgetPins.add(pin);
		if(this.map != null)
		{
			addOrUpdateMarker(null, pin);	
		}
	}
	
	@Override
	public void removeWidgetPin(final MapPin pin) {
		this.widgetPins.remove(pin);
		if(this.map != null)
		{
			Marker marker = (Marker) pin.getMarker();

			if(marker != null) {
				marker.remove();
			}
		}
	}
	
	@Override
	public void refreshWidgetPins() {
		final int locCount = this.widgetPins.size();
		if(this.map == null || locCount <=0)
		{
			return;
		}
		
		for (int i = 0; i < locCount; i++)
		{
			final MapPin pin = this.widgetPins.get(i);
			addOrUpdateMarker(null, pin);
		}
	}
	
	@Override
	public void addRoutePin(MapPin pin) {
		this.routePins.add(pin);
		if(this.map != null)
		{
			addOrUpdateMarker(null, pin);	
		}
	}
	
	@Override
	public void removeRoutePin(MapPin pin) {
		this.routePins.remove(pin);
		if(this.map != null)
		{
			Marker marker = (Marker) pin.getMarker();

			if(marker != null)
			{
				marker.remove();
			}
		}
	}
	
	@Override
	public void refreshRoutePins() {
		final int locCount = this.routePins.size();
		if(this.map == null || locCount <=0)
		{
			return;
		}

		
		for (int i = 0; i < locCount; i++)
		{
			final MapPin pin = this.routePins.get(i);
			addOrUpdateMarker(null, pin);
		}
	}
	
	/**
	 * Camera snapshot from the last idle. projection is the map's Projection object from that
	 * moment, which getMapBounds uses for the visible region.
	 */
	class CameraState	{
		double latitude;
		double longitude;
		Projection projection;
		float bearing;
		float tilt;
		float zoom;
	}
	
	/** Shows pin callouts as info windows or in a callout dialog. */
	class PinInfoWindowAdapter implements HuaweiMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(final Marker marker) {
			
			if(HuaweiMapWidget.this.map == null)	{
				return null;
			}
			
			final MapPin pinData = (MapPin) marker.getTag();
			if (multipleCallouts && pinData.id != null) {
				return null;
			}
			View calloutView = null;
			if (autoCenterPin) {
				HuaweiMapWidget.this.map.animateCamera(CameraUpdateFactory
						.newLatLng(new LatLng(pinData.lat, pinData.lon)));
			}
			if (pinData.calloutEnabled|| pinData.calloutRequested) {
				/*
				 * This flag extra must be reset. As we are allowing
				 * temporary display of info window via showpininfo API when pinVisibility is false.
				 */
				pinData.calloutRequested = false;
				calloutView = ((MapCallbacks.CalloutViewCallback) HuaweiMapWidget.this.calloutViewProvider)
						.createCalloutView(pinData.calloutData);
				if (calloutView != null) {
					calloutView.setClickable(true);
					return calloutView;
				}

				if (calloutDialog == null) {
					final int dialogIdentifier = ownerContext
							.getResources().getIdentifier(
									"DeviceDefaultDialog", "style",
									ownerContext.getPackageName());
					if (dialogIdentifier != 0) {
						calloutDialog = new CalloutDialog(ownerContext,
								dialogIdentifier);
					} else {
						calloutDialog = new CalloutDialog(ownerContext);
					}
				}
				calloutDialog.descriptionView
						.setText((pinData.description == null) ? "" : pinData.description);
				// With neither a title nor a description, no dialog is shown, though the
				// description text has already been cleared.
				if (pinData.title == null && pinData.description == null) {
					return null;
				} else {
					calloutDialog
							.setTitle((pinData.title != null ? pinData.title
									: ""));
				}
				
				// Hides the right icon while no callout click listener is set.
				if (calloutClickListener == null) {
					calloutDialog.rightIcon.setVisibility(View.GONE);
				}
				CommonUtil.prepareDialog(calloutDialog);
				calloutDialog.show();

			}

			return null;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	}
	
	/**
	 * Dialog with the description on the left and a column holding the cancel and right icons.
	 * Tapping the right icon fires calloutClickListener for selectedPin, and tapping either icon
	 * dismisses the dialog and, while recording, logs a 'dismissCallout' action.
	 */
	protected class CalloutDialog extends Dialog {

		public TextView titleView;
		public TextView descriptionView;
		private RelativeLayout contentLayout;
		public ImageView rightIcon;
		private ImageView cancelIcon;
		private View.OnClickListener clickListener;

		/**
		 * The dialog uses the passed context, while its child views use ownerContext.
		 */
		public CalloutDialog(Context act) {
			super(act);
			titleView = new TextView(ownerContext);
			descriptionView = new TextView(ownerContext);
			contentLayout = new RelativeLayout(ownerContext);
			rightIcon = new ImageView(ownerContext);
			cancelIcon = new ImageView(ownerContext);

			clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v == rightIcon) {
						CalloutClickListener lis = calloutClickListener;
						if (lis != null) {
							((MapCallbacks.CalloutClickCallback) lis).onCalloutClick(selectedPin);
						}
					}
					CalloutDialog.this.dismiss();
					if (KonyMain.automationEnabled && AutomationState.getMode() == AutomationState.AutomationMode.RECORD)	{
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("widgetType", "map");
						dataMap.put("ActionType", "dismissCallout");
						JSONObject metadata = new JSONObject();
						try {
							metadata.put("lat", selectedPin.lat);
							metadata.put("lon", selectedPin.lon);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dataMap.put("pinData", metadata);
						((MapCallbacks.AutomationCallback) automationRecorder).record(dataMap, null);
					}

				}
			};

			this.setupLayout();

		}

		/**
		 * Same as the one-argument constructor but applies the given theme. PinInfoWindowAdapter
		 * uses it when a DeviceDefaultDialog style exists in the app package.
		 */
		public CalloutDialog(Context act, int theme) {

			super(act, theme);
			titleView = new TextView(ownerContext);
			descriptionView = new TextView(ownerContext);
			contentLayout = new RelativeLayout(ownerContext);
			rightIcon = new ImageView(ownerContext);
			cancelIcon = new ImageView(ownerContext);

			clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v == rightIcon) {
						CalloutClickListener lis = calloutClickListener;
						if (lis != null) {
							((MapCallbacks.CalloutClickCallback) lis).onCalloutClick(selectedPin);
						}
					}
					CalloutDialog.this.dismiss();
					if (KonyMain.automationEnabled && AutomationState.getMode() == AutomationState.AutomationMode.RECORD)	{
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("widgetType", "map");
						dataMap.put("ActionType", "dismissCallout");
						JSONObject metadata = new JSONObject();
						try {
							metadata.put("lat", selectedPin.lat);
							metadata.put("lon", selectedPin.lon);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dataMap.put("pinData", metadata);
						((MapCallbacks.AutomationCallback) automationRecorder).record(dataMap, null);
					}

				}
			};

			this.setupLayout();
		}

		/**
		 * Both icons share clickListener, which tells them apart by comparing the view with
		 * rightIcon. The icons sit in imgbox, which gets id 1 so that descriptionView can be
		 * placed LEFT_OF it.
		 */
		private void setupLayout() {
			this.setCanceledOnTouchOutside(true);
			this.setCancelable(true);
			titleView.setTextSize(10);
			titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			titleView.setTextColor(0xfeffffff);

			descriptionView.setTextSize(14);
			descriptionView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			descriptionView.setTextColor(0xfeffffff);
			descriptionView.setGravity(Gravity.CENTER_VERTICAL);

			rightIcon.setImageDrawable(Skin.getDrawable("ic_map_righticon.png"));
			cancelIcon.setImageDrawable(Skin.getDrawable(
					"ic_map_cancelicon.png"));

			final int cancelimgPad = Skin.toPixels(4);
			cancelIcon.setPadding(cancelimgPad, cancelimgPad, cancelimgPad,
					cancelimgPad);

			final int rightimgPad = Skin.toPixels(4);
			rightIcon.setPadding(rightimgPad, rightimgPad, rightimgPad,
					rightimgPad);

			rightIcon.setClickable(true);
			cancelIcon.setClickable(true);

			rightIcon.setOnClickListener(clickListener);
			cancelIcon.setOnClickListener(clickListener);

			final int mDescBoxPad = Skin.toPixels(4);
			this.contentLayout.setPadding(mDescBoxPad, mDescBoxPad, mDescBoxPad, mDescBoxPad);
			// light gray rounded background
			PaintDrawable background = new PaintDrawable(0xffcccccc);
			background.setCornerRadius(4);
			contentLayout.setBackgroundDrawable(background);
			LinearLayout imgbox = new LinearLayout(ownerContext);
			imgbox.setOrientation(LinearLayout.VERTICAL);
			imgbox.addView(cancelIcon);
			imgbox.addView(rightIcon);
			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgbox.setId(1);
			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftParams.addRule(RelativeLayout.LEFT_OF, 1);
			descriptionView.setLayoutParams(leftParams);
			imgbox.setLayoutParams(rightParams);

			contentLayout.addView(descriptionView);
			contentLayout.addView(imgbox);

			setContentView(contentLayout);

		}

	}
	public static boolean isHuaweiServicesAvailable()	{
		// True only when the availability check returns 0. Any exception thrown by the check gives
		// false.
		try	{
			return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(KonyMain.getAppContext())
					== 0;
		}
		catch(Exception ex)	{
			KonyApplication.getLogger().log(DEFAULT_LOG_LEVEL, LOG_TAG,
					"HuaweiApiAvailability Class Not Available");
			return false;
		}
	}



	@Override
	public String getMapName() {
		return "KonyMapV2";
	}
}
