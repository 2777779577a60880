/*
 * Shows a map widget backed by Google Maps inside a fragment, and turns Lua-side pin, shape and
 * camera requests into markers, circles, polylines and polygons. Calls made before setGoogleMap
 * supplies a ready map only record data; initGoogleMap later replays the stored pins, shapes,
 * settings, a pending camera target and any saved camera position. Each marker carries its
 * PinLocationData as its tag, so click and info-window callbacks can recover the pin. A callout
 * appears either as a dialog opened from the info window adapter or, in multiple-callout mode,
 * drawn into the marker bitmap itself; screen-geometry helpers then hit-test taps against that
 * bitmap. Camera changes feed storeMapBounds, which keeps a MapBounds snapshot used by
 * getMapBounds and by state restore.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.solvavo.android.FunctionalPreview;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.imageprocessing.Image;
import com.google.maps.android.SphericalUtil;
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

/**
 * Registers itself as the map's click, marker-click, info-window-click and camera-change listener
 * in initGoogleMap, so the matching callbacks below are driven by the GoogleMap instance once it
 * is set.
 */
public class KonyMapV2 extends KonyMap implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraChangeListener, IKonyFlexWidget {

    /**
     * Holds the KonyMapV2Fragment found or created by getViewObject; animateCameraToBounds and
     * setBounds cast it back to read its mMapView.
     */
    public Fragment mapFragment;
    /**
     * Created lazily the first time a built-in callout is needed and then reused, so only its
     * texts and title change between pins.
     */
    private PinDialog pinDialog = null;
    /**
     * Null until setGoogleMap runs, and null again after cleanup removes the fragment; most
     * methods test it and then either return or only record data.
     */
    public GoogleMap googleMap = null;
    /**
     * Remembered so initGoogleMap can apply the setting to a map that did not exist yet when
     * setMyLocationEnabled was called.
     */
    private boolean myLocationEnabled = false;
    /**
     * Zoom used by animateToPin and by the initial zoomTo in initGoogleMap; getZoomLevel refreshes
     * it from the live camera.
     */
    public float zoomLevel = 1f;
    public boolean pinClickable = false;
    /**
     * When true, pins with a non-null id draw their callout into the marker bitmap instead of
     * using the info-window dialog, and the tap hit-tests in onMarkerClick apply to them.
     */
    private boolean multipleCallouts = false;
    /**
     * Decides whether a marker click keeps the map's default handling or is consumed with the info
     * window shown directly; see onMarkerClick.
     */
    private boolean autoCenterPin = true;
    private boolean toolBarControls = true;

    /**
     * Together with a saved mapBounds state, makes initGoogleMap skip its own camera animations
     * and restore the saved camera instead.
     */
    public boolean retainMapPositionOnRestore = false;

    private static String logTag = KonyMapV2.class.getSimpleName();

    /**
     * Set by whichever map-loaded callback fires; the callbacks in setBounds and
     * animateCameraToBounds check it so iMapLoadedListener is told only on first load.
     */
    public boolean mapIsLoaded = false;
    /**
     * Timestamp string made once per session by getViewObject and cleared by cleanup, so the next
     * getViewObject call makes a new one.
     */
    public String mapSessionId = null;
    /**
     * Last camera snapshot written by storeMapBounds; while it is null, getMapBounds returns an
     * empty table.
     */
    public MapBounds mapBounds = null;

    /**
     * Map position of the latest ACTION_DOWN seen by dispatchTouchEvent; onMarkerClick tests it
     * against the marker and callout rectangles.
     */
    public LatLng lastTapLocation = null;

    /**
     * Drawn polylines keyed by shape id; put returns the line it replaces, so drawPolyLine can
     * remove the earlier one for a reused id.
     */
    public Hashtable<String, Polyline> polylines3 = new Hashtable<String, Polyline>();
    /**
     * Drawn polygons keyed by shape id, replaced and removed in the same way as polylines3.
     */
    public Hashtable<String, Polygon> polygons = new Hashtable<String, Polygon>();
    /**
     * Drawn circles keyed by shape id; drawCircle removes the earlier circle for a reused id only
     * after adding the new one.
     */
    public Hashtable<String, Circle> circles = new Hashtable<String, Circle>();
    /**
     * Pin most recently clicked or navigated to; the dialog's right image and the multiple-callout
     * tap checks report this pin.
     */
    private PinLocationData navigationPin = null;
    /**
     * Target saved by animateToPin while the map is null; initGoogleMap animates to it unless a
     * saved camera is being restored.
     */
    private PinLocationData pendingPin = null;

    /**
     * Installed by initGoogleMap; the map asks it for a window whenever an info window is about to
     * show for a marker, and it uses that moment to open either a custom callout view or the
     * PinDialog.
     */
    public class KonyMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Returns the app's custom callout view for the map to render, or shows PinDialog as a
         * separate dialog and returns null. A multiple-callout pin with an id returns null at
         * once, because its callout is drawn into the marker icon instead.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            View CalloutView = null;
            if (googleMap == null) {
                return null;
            }
            // The tag is set to the pin's data in createUpdateMarker, so every marker made by this
            // class carries one.
            final PinLocationData pinData = (PinLocationData) marker.getTag();
            if (multipleCallouts && pinData.id != null) {
                return null;
            }
            // Recentres on the pin whenever the window is requested, before deciding whether
            // anything is shown.
            if (autoCenterPin) googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pinData.lat, pinData.lng)));
            // navigationShowcallout is set by animateMaptoLocation and cleared here, so a
            // programmatic showInfoWindow opens the callout once, even for a pin whose showcallout
            // is false.
            if (pinData.showcallout || pinData.navigationShowcallout) {
                pinData.navigationShowcallout = false;
                // When the callback returns null, the built-in PinDialog is used below instead.
                CalloutView = igetCalloutViewCallBack.getCalloutView(pinData.calloutData);

                if (CalloutView != null) {
                    CalloutView.setClickable(true);
                    return CalloutView;
                }
                // The theme is looked up by name at runtime; getIdentifier returns 0 when the app
                // has no such style, and the dialog then uses the default theme.
                if (pinDialog == null) {
                    int theme = context.getResources().getIdentifier("DeviceDefaultDialog", "style", context.getPackageName());
                    if (theme != 0) {
                        pinDialog = new PinDialog(context, theme);
                    } else {
                        pinDialog = new PinDialog(context);
                    }
                }
                // The dialog is shown only when sDesc or lDesc exists, so a pin with neither shows
                // nothing even though the body text was reset.
                pinDialog.longdesc.setText(pinData.lDesc != null ? pinData.lDesc : "");
                if (pinData.sDesc != null || pinData.lDesc != null) {
                    pinDialog.setTitle(pinData.sDesc != null ? pinData.sDesc : "");
                    // With no selection listener the right image could only dismiss the dialog, so
                    // it is hidden; nothing in this class makes it visible again on the reused
                    // dialog.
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

    /**
     * FOCUS_AFTER_DESCENDANTS lets child views, such as the fragment's map view, take focus before
     * this layout itself does.
     */
    public KonyMapV2(Context context) {
        super(context);
        KonyApplication.getKonyLoggerInstance().log(0, logTag, "creating KonyMapV2");
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Renders the callout view stacked above the pin's focus image into one bitmap and makes that
     * bitmap the marker icon. The callout must already be measured, because its measured width and
     * height fix its slot in the wrapper. On success both views are kept on the pin for
     * onMarkerClick's hit tests; if no bitmap comes back, the pin is marked as having no callout
     * shown.
     */
    private void showCalloutView(PinLocationData pinData, View calloutView) {
        LinearLayout CalloutWrap = new LinearLayout(KonyMain.getActContext());
        CalloutWrap.setOrientation(LinearLayout.VERTICAL);
        CalloutWrap.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams params = null;
        int calloutWidth = calloutView.getMeasuredWidth();
        int calloutHeight = calloutView.getMeasuredHeight();
        // A flex layout sizes itself from its flex params, so the measured pixel sizes are also
        // written as its flex width and height, keeping the callout at the size the anchor
        // fractions assume.
        if (calloutView instanceof KonyFlexLayout) {
            params = new KonyFlexLayout.LayoutParams(calloutWidth, calloutHeight);
            KonyFlexLayout.LayoutParams lp = (KonyFlexLayout.LayoutParams) params;
            lp.flexWidth = KonyFlexLayout.UnitSize.makeUnitSize( new Integer(calloutWidth),
                    KonyFlexLayout.UnitSize.PIXEL);
            lp.flexHeight = KonyFlexLayout.UnitSize.makeUnitSize( new Integer(calloutHeight),
                    KonyFlexLayout.UnitSize.PIXEL);
            ((KonyFlexLayout)calloutView).setFlexLayoutParams(lp);
        } else {
            params = new LinearLayout.LayoutParams(calloutWidth, calloutHeight);
        }

        CalloutWrap.addView(calloutView, params);

        // The pin image sits centred below the callout; with a 200-pixel callout and a 40-pixel
        // pin it covers x 80 to 120 of the bitmap, matching the fractions from
        // getMarkerAnchorFractions.
        final ImageView pinImg = new ImageView(KonyMain.getActContext());
        pinImg.setBackground((BitmapDrawable) getFocusPinImage(pinData, false));

        LinearLayout.LayoutParams pinImgLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        pinImgLP.gravity = Gravity.CENTER_HORIZONTAL;
        CalloutWrap.addView(pinImg, pinImgLP);

        // Zero-size UNSPECIFIED specs let the wrapper take whatever size its children ask for.
        int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        CalloutWrap.measure(width, height);
        CalloutWrap.layout(0, 0, CalloutWrap.getMeasuredWidth(), CalloutWrap.getMeasuredHeight());
        CalloutWrap.setDrawingCacheEnabled(true);

        Bitmap destbmp = null;

        // getDrawingCache(true) draws the laid-out wrapper offscreen; it may return null, which
        // the else branch handles.
        destbmp = CalloutWrap.getDrawingCache(true);

        if (destbmp != null) {
            pinData.setCalloutView(calloutView);
            pinData.setMarkerView(pinImg);
            final BitmapDescriptor bg = BitmapDescriptorFactory.fromBitmap(destbmp);
            // The descriptor already holds the pixels, so the cache is released before the marker
            // is updated.
            CalloutWrap.destroyDrawingCache();
            final Marker m = (Marker) pinData.getMarker();
            final float[] fractions = getMarkerAnchorFractions(calloutView, pinImg, pinData);
            // The map library requires marker changes on the main thread, so the icon and anchor
            // are set from a posted runnable.
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    m.setIcon(bg);
                    // A null array, from a missing or unrecognised anchor index, leaves the
                    // marker's current anchor in place.
                    if (null != fractions)
                    m.setAnchor(fractions[0], fractions[1]);
                }
            });
        } else {
            pinData.setCalloutView(null);
            pinData.setCalloutShown(false);
            CalloutWrap.destroyDrawingCache();
        }
    }

    /**
     * Gives the screen point of the callout's lower-left corner for a marker anchored at point;
     * onMarkerClick pairs it with calloutUpperRightPoint to build the callout's tap rectangle. For
     * anchor BOTTOM_CENTER, a 40x60 marker, a 200x100 callout and point (500, 800), it yields
     * (400, 740): half the callout width left of the image centre, at the image's top edge.
     */
    private Point calloutLowerLeftPoint(Point point, View markerView, View calloutView, int posIndx) {
        int x = point.x;
        int y = point.y;

        // The three y values are the marker image's top edge when the anchor lies on its top,
        // middle or bottom row; the callout's lower edge rests there.
        Point MarkerRight_Point = new Point(x, y);
        Point MarkerCenter_Point = new Point(x, y - markerView.getMeasuredHeight() / 2);
        Point MarkerLeft_Point = new Point(x, y - markerView.getMeasuredHeight());

        // The three x values assume the image's left edge, centre or right edge is at x, and place
        // the callout centred over the image in each case; getPoint picks one by anchor.
        int markerRightLeftX = x - (calloutView.getMeasuredWidth() - markerView.getMeasuredWidth()) / 2;
        int markerCenterX = x - calloutView.getMeasuredWidth() / 2;
        int markerLeftLeftX = x - (calloutView.getMeasuredWidth() - markerView.getMeasuredWidth()) / 2 - markerView.getMeasuredWidth();

        return getPoint(posIndx, markerRightLeftX, markerCenterX, markerLeftLeftX, MarkerRight_Point.y, MarkerCenter_Point.y, MarkerLeft_Point.y);
    }

    /**
     * Reads the anchor index of the pin's image from its own imgConfig, or from
     * defaultPinImageConfig only when the pin has neither imgConfig nor img. A missing, nil or
     * unconvertible value gives PIN_IMG_ANCHOR_BOTTOM_CENTER.
     */
    private int getPinAnchorType(PinLocationData pData) {
        int retIndex = PIN_IMG_ANCHOR_BOTTOM_CENTER;
        if (null == pData) {
            return retIndex;
        }
        Object indxObj = null;
        if (null != pData.imgConfig) {
            indxObj = pData.imgConfig.getTable(PROP_PIN_ANCHOR);
        } else if (null == pData.img) {
            if (null != defaultPinImageConfig) {
                indxObj = defaultPinImageConfig.getTable(PROP_PIN_ANCHOR);
            }
        }
        if (null != indxObj && indxObj != LuaNil.nil) {
            // The converted value is cast to Double below, so the conversion must give a Double or
            // null.
            indxObj = CommonUtil.getConvertedParamValue(indxObj, 1);
            if (null != indxObj) {
                retIndex = ((Double)indxObj).intValue();
            }
        }
        return retIndex;
    }

    /**
     * Reports loadMapStyle's outcome to the Lua side by posting message 1 to the Lua handler,
     * carrying the callback object plus a bundle with the boolean result under key0 and the
     * identifier, or LuaNil for non-strings, under key1. Nothing is sent when no callback object
     * was given.
     */
    private void notifyMapStyleResult(Object markersCompletedObj, Object identifier, boolean result) {
        if (null == markersCompletedObj) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = markersCompletedObj;
        Bundle bundle = new Bundle(3);
        bundle.putSerializable("key0", new Boolean(result));
        bundle.putSerializable("key1", identifier instanceof String ? (String) identifier : LuaNil.nil);
        bundle.putSerializable("hideProgress", true);
        bundle.putSerializable("keepVKBOpen", true);
        msg.setData(bundle);
        KonyMain.getActContext();
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    /**
     * Chooses the pin's normal image source in this order: img as a resource name, imgConfig's
     * source and type, the map's defaultPinImage, then defaultPinImageConfig. With no source at
     * all the resource name ic_map_marker_icon.png is used, and createPinImage, with defaults
     * enabled, turns the choice into a drawable or a BitmapDescriptor.
     */
    private Object getPinImage(PinLocationData pinData, boolean getBitMapDescriptor) {
        Object imgSourceObj = null;
        if (pinData == null) return null;
        Object imgType = null;
        int imgTypeValue = PIN_IMG_SRC_TYPE_RESOURCES;

        if ((pinData.img != null)) {
            imgSourceObj = pinData.img;
        } else {
            if ((pinData.imgConfig != null)) {
                imgSourceObj = pinData.imgConfig.getTable(PROP_PIN_SOURCE);
                imgType = pinData.imgConfig.getTable(PROP_PIN_SOURCE_TYPE);
                // The source type must be present as a number; a nil or non-Double value fails
                // this cast.
                imgTypeValue = ((Double) imgType).intValue();
            } else {
                if (defaultPinImage != null) {
                    imgSourceObj = defaultPinImage;
                } else if (defaultPinImageConfig != null) {
                    // This path reads the literal key source, while the imgConfig path above uses
                    // PROP_PIN_SOURCE.
                    imgSourceObj = defaultPinImageConfig.getTable("source");
                    imgType = defaultPinImageConfig.getTable(PROP_PIN_SOURCE_TYPE);
                    imgTypeValue = ((Double) imgType).intValue();
                }
            }
        }

        imgSourceObj = (imgSourceObj == null) ? "ic_map_marker_icon.png" : imgSourceObj;

        return createPinImage(imgSourceObj, imgTypeValue, true, getBitMapDescriptor);
    }

    /**
     * Computes anchor fractions for the combined callout-plus-pin bitmap from showCalloutView, so
     * the chosen point of the pin image, not of the whole bitmap, lands on the location. X
     * fractions are taken against the callout width and Y against callout plus pin height. With a
     * 200x100 callout and a 40x60 pin: left 0.4, centre 0.5, right 0.6; top 0.625, middle 0.8125,
     * bottom 1.
     */
    private float[] getMarkerAnchorFractions(View calloutView, ImageView markerView, PinLocationData data) {
        float[] anchorPoints = null;
        if (null == data) {
            return anchorPoints;
        }

        Object indexObj = null;
        if (null != data.imgConfig) {
            indexObj = data.imgConfig.getTable(PROP_PIN_ANCHOR);
        } else if (null == data.img) {
            if (null != defaultPinImageConfig) {
                indexObj = defaultPinImageConfig.getTable(PROP_PIN_ANCHOR);
            }
        }

        // No anchor setting returns null; a nil setting gives index -1, which matches no branch
        // and also returns null.
        if (null != indexObj) {
            int posIndx = -1;
            if (indexObj != LuaNil.nil) {
                indexObj = CommonUtil.getConvertedParamValue(indexObj, 1);
                if (null != indexObj) {
                    posIndx = ((Double)indexObj).intValue();
                }
            }
            // The bitmap is as tall as callout plus pin, because showCalloutView stacks them
            // vertically.
            float fullCalloutHeight = (calloutView.getMeasuredHeight() + markerView.getMeasuredHeight());
            float calloutWidth = calloutView.getMeasuredWidth();

            // pixel offsets are computed in whole pixels, then scaled to fractions of the wrapped bitmap
            float bottomLeftX = (calloutView.getMeasuredWidth() - markerView.getMeasuredWidth()) / 2 / calloutWidth;
            float bottomCalloutY = calloutView.getMeasuredHeight() / fullCalloutHeight;
            float middleCalloutY =
                    (calloutView.getMeasuredHeight() + markerView.getMeasuredHeight() / 2) / fullCalloutHeight;

            float bottomCenterX =
                    ((calloutView.getMeasuredWidth() - markerView.getMeasuredWidth()) / 2 +
                            markerView.getMeasuredWidth() / 2) / calloutWidth;

            float bottomRightX =
                    ((calloutView.getMeasuredWidth() - markerView.getMeasuredWidth()) / 2 +
                            markerView.getMeasuredWidth()) / calloutWidth;

            if (posIndx == PIN_IMG_ANCHOR_TOP_LEFT) {
                anchorPoints = new float[]{bottomLeftX, bottomCalloutY};
            } else if (posIndx == PIN_IMG_ANCHOR_TOP_RIGHT) {
                anchorPoints = new float[]{bottomRightX, bottomCalloutY};
            } else if (posIndx == PIN_IMG_ANCHOR_TOP_CENTER) {
                anchorPoints = new float[]{bottomCenterX, bottomCalloutY};
            } else if (posIndx == PIN_IMG_ANCHOR_CENTER) {
                anchorPoints = new float[]{bottomCenterX, middleCalloutY};
            } else if (posIndx == PIN_IMG_ANCHOR_BOTTOM_LEFT) {
                anchorPoints = new float[]{bottomLeftX, 1};
            } else if (posIndx == PIN_IMG_ANCHOR_BOTTOM_RIGHT) {
                anchorPoints = new float[]{bottomRightX, 1};
            } else if (posIndx == PIN_IMG_ANCHOR_BOTTOM_CENTER) {
                anchorPoints = new float[]{bottomCenterX, 1};
            } else if (posIndx == PIN_IMG_ANCHOR_MIDDLE_LEFT) {
                anchorPoints = new float[]{bottomLeftX, middleCalloutY};
            } else if (posIndx == PIN_IMG_ANCHOR_MIDDLE_RIGHT) {
                anchorPoints = new float[]{bottomRightX, middleCalloutY};
            }
        }
        return anchorPoints;
    }

    /**
     * Returns one corner of the marker image's screen rectangle; markerBelowPoint returns the
     * opposite corner, and onMarkerClick turns the pair into a LatLngBounds to test the tap. For
     * BOTTOM_CENTER, a 40x60 image and point (500, 800), this gives (520, 740), the upper-right
     * corner.
     */
    private Point markerRightPoint(Point point, View markerView, int posIndx) {
        int x = point.x;
        int y = point.y;

        Point MarkerRight_Point = new Point(x, y);
        Point MarkerCenter_Point = new Point(x, y - markerView.getMeasuredHeight() / 2);
        Point MarkerLeft_Point = new Point(x, y - markerView.getMeasuredHeight());

        int markerRightX = x + markerView.getMeasuredWidth();
        int markerCenterX = x + markerView.getMeasuredWidth() / 2;
        int markerLeftX = x;

        return getPoint(posIndx, markerRightX, markerCenterX, markerLeftX, MarkerRight_Point.y, MarkerCenter_Point.y, MarkerLeft_Point.y);
    }

    /**
     * Switches a multiple-callout pin between its callout bitmap and its plain icon, and does
     * nothing if it is already in the requested state. A show request for a pin whose showcallout
     * is false is handled as a hide. When the callback gives no view, the pin's location table
     * records the callout as hidden and the plain icon is redrawn through updateMarkerIcon.
     */
    private void showOrHideCallout(boolean visibility, PinLocationData data) {

        if (visibility && data.showcallout) {
            if (data.isCalloutShown()) {
                return;
            }
            View calloutView = igetCalloutViewCallBack.getCalloutView(data.calloutData);
            if (calloutView != null) {
                data.setCalloutShown(true);
                showCalloutView(data, calloutView);
                return;
            } else {
                LuaTable location = data.getLocation();
                location.setTable(LuaMap.PROP_CALLOUT_VISIBILITY_STATE, false);
            }
        } else {
            if (!data.isCalloutShown()) {
                return;
            }
            data.setCalloutShown(false);
        }
        updateMarkerIcon(data);

    }

    /**
     * Fits the camera to bounds with 50 pixels of padding once the map view can take a bounds
     * update, which newLatLngBounds needs. If the view is not shown yet, the move waits for the
     * map-loaded callback, replacing any earlier one and notifying iMapLoadedListener on first
     * load; otherwise it waits for the next global layout pass and removes its listener so it runs
     * once.
     */
    private synchronized void animateCameraToBounds(final LatLngBounds bounds, final boolean animate) {

        // mapFragment must already be a KonyMapV2Fragment created by getViewObject.
        final View mapView = ((KonyMapV2Fragment) mapFragment).mMapView;
        if (!mapView.isShown()) {
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (!mapIsLoaded && iMapLoadedListener != null) iMapLoadedListener.onMapLoaded();
                    mapIsLoaded = true;
                    if (googleMap != null) {
                        if (animate) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        } else {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        }
                    }
                }
            });
        } else {
            // If the observer is no longer alive, nothing is scheduled and the camera stays where
            // it is.
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")

                    @Override
                    public void onGlobalLayout() {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (googleMap != null) {
                            if (animate) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            } else {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Applies everything recorded while the map was absent, in an order later steps depend on:
     * listeners and adapter first, then stored settings, then markers and shapes, then the ready
     * notice and load callback, and last the camera. Pin and polyline animations are skipped when
     * a saved camera will be restored, and setRestoredBoundsToMap runs at the end so the restored
     * camera is the final move.
     */
    private void initGoogleMap() {
        if (googleMap != null) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "GoogleMap Initialized");
            googleMap.setOnMapClickListener(this);
            googleMap.setOnMarkerClickListener(this);
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(this.zoomLevel));
            setDisplayMode(displayMode);
            setZoomControls(bZoomControl);
            setToolBarControls(toolBarControls);
            googleMap.setInfoWindowAdapter(new KonyMapInfoWindowAdapter());
            googleMap.setOnInfoWindowClickListener(this);
            googleMap.setOnCameraChangeListener(this);
            // Passing false when restoring stops addLocationDataPinsToMap from animating to the
            // first pin over the restored camera.
            addLocationDataPinsToMap(!checkIfMapIsToBeRestored());
            // addCirclePinsToMap draws the pins in polylinePinLocations and addPolylinePinsToMap
            // draws those in circlePinLocations; both produce plain markers.
            addCirclePinsToMap();
            addPolylinePinsToMap();
            drawAllPolylines(!checkIfMapIsToBeRestored());

            if (mapReadyListener != null) mapReadyListener.onMapReady();
            // This replaces any earlier load callback set by setBounds or animateCameraToBounds,
            // since the map holds only one; those also set mapIsLoaded and notify the listener.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (iMapLoadedListener != null) iMapLoadedListener.onMapLoaded();
                    mapIsLoaded = true;
                }
            });
            // Reapplied here because the flag may have been set before the map existed; enabling
            // it can start a permission request.
            setMyLocationEnabled(myLocationEnabled);
            if(pendingPin != null && !checkIfMapIsToBeRestored()) animateToPin(pendingPin);
            setRestoredBoundsToMap();
        }
    }

    /**
     * Gives the callout's upper-right screen corner, the partner of calloutLowerLeftPoint. Each x
     * puts the callout's right edge half a callout width right of the image centre, and each y is
     * the image's top edge minus the callout height. For BOTTOM_CENTER, a 40x60 marker, a 200x100
     * callout and point (500, 800), the result is (600, 640), so the tap area spans x 400 to 600
     * and y 640 to 740.
     */
    private Point calloutUpperRightPoint(Point point, View markerView, View calloutView, int posIndx) {
        int x = point.x;
        int y = point.y;

        Point MarkerRight_Point = new Point(x, y);
        Point MarkerCenter_Point = new Point(x, y - markerView.getMeasuredHeight() / 2);
        Point MarkerLeft_Point = new Point(x, y - markerView.getMeasuredHeight());

        int markerRightRightX = x + (markerView.getMeasuredWidth() / 2 + calloutView.getMeasuredWidth() / 2);
        int markerCenterX = x + calloutView.getMeasuredWidth() / 2;
        int markerLeftRightX = x + (calloutView.getMeasuredWidth() - markerView.getMeasuredWidth()) / 2;

        return getPoint(posIndx, markerRightRightX, markerCenterX, markerLeftRightX, MarkerRight_Point.y - calloutView.getMeasuredHeight(), MarkerCenter_Point.y - calloutView.getMeasuredHeight(), MarkerLeft_Point.y - calloutView.getMeasuredHeight());
    }

    /**
     * Returns the marker image's corner opposite the one from markerRightPoint. For BOTTOM_CENTER,
     * a 40x60 image and point (500, 800), it gives (480, 800), so the image's tap rectangle spans
     * x 480 to 520 and y 740 to 800.
     */
    private Point markerBelowPoint(Point point, View markerView, int posIndx) {
        int x = point.x;
        int y = point.y;

        Point MarkerRight_Point = new Point(x, y);
        Point MarkerLeft_Point = new Point(x, y - markerView.getMeasuredHeight());

        int markerRightLeftX = x;
        int markerCenterX = x - markerView.getMeasuredWidth() / 2;
        int markerLeftX = x - markerView.getMeasuredWidth();

        return getPoint(posIndx, markerRightLeftX, markerCenterX, markerLeftX, MarkerRight_Point.y + markerView.getMeasuredHeight(), y + markerView.getMeasuredHeight() / 2, MarkerLeft_Point.y + markerView.getMeasuredHeight());
    }

    /**
     * Turns an image source into a BitmapDrawable or, when getBitMapDescriptor is true, a
     * BitmapDescriptor. The type value selects how the source is read: resource name, file path,
     * Base64 text or an Image object. A failed load falls back to getDefaultPinImage when
     * useDefault is set, except for resources; after that comes the azure default marker for
     * descriptors or the custom_map_marker_icon drawable for drawables, which returns null if that
     * drawable is absent.
     */
    private Object createPinImage(Object imgSourceObj, int imageTypeValue, boolean useDefault, boolean getBitMapDescriptor) {
        Object ret = null;
        if (imgSourceObj == null || imgSourceObj == LuaNil.nil) {
            return null;
        }
        if (imageTypeValue == PIN_IMG_SRC_TYPE_RESOURCES) {
            // When getAppType() returns 3, a file of that name in FunctionalPreview's images
            // directory is tried before the packaged resource.
            if (KonyMain.getAppType() == 3) {

                String fileName = FunctionalPreview.getAppConfig().getImagesDir() + "/" + imgSourceObj.toString();
                if (new File(fileName).exists()) {
                    if (!getBitMapDescriptor) {
                        Bitmap icon = BitmapFactory.decodeFile(fileName);
                        return new BitmapDrawable(getResources(), icon);
                    } else {
                        ret = BitmapDescriptorFactory.fromPath(fileName);
                    }
                }
            }
            if (ret == null) {
                // getResourceID returning 0 means no resource of that name, and the code drops to
                // the final fallback below.
                int packageID = KonyMain.getActContext().getResourceID(imgSourceObj.toString());
                if (packageID != 0) {
                    if (!getBitMapDescriptor) {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), packageID);
                        return new BitmapDrawable(getResources(), icon);
                    } else {
                        ret = BitmapDescriptorFactory.fromResource(packageID);
                    }
                }
            }
        } else if (imageTypeValue == PIN_IMG_SRC_TYPE_FILE_PATH) {
            if (new File(imgSourceObj.toString()).exists()) {
                String filePath = imgSourceObj.toString();
                if (!getBitMapDescriptor) {
                    Bitmap icon = BitmapFactory.decodeFile(filePath);
                    return new BitmapDrawable(getResources(), icon);
                } else {
                    ret = BitmapDescriptorFactory.fromPath(filePath);
                }
            } else {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, "Pin image not found for given file path");
            }

            if (ret == null && useDefault) {
                ret = getDefaultPinImage(getBitMapDescriptor);
            }
        } else if (imageTypeValue == PIN_IMG_SRC_TYPE_BASE64) {
            // Decoding errors and bad input are caught and logged, leaving ret null so the default
            // applies.
            try {
                byte[] imageByte = Base64.decode((String) imgSourceObj);
                ByteArrayInputStream byteArrayIS = new ByteArrayInputStream(imageByte);
                Bitmap icon = BitmapFactory.decodeStream(byteArrayIS);
                // Only successfully decoded images go to MediaUtil.rotateImageBitmap, which also
                // receives the raw bytes, and only when mSDKVersion is at least 11.
                if (KonyMain.mSDKVersion >= 11 && icon != null) {
                    icon = MediaUtil.rotateImageBitmap(imageByte, icon);
                }
                byteArrayIS.close();
                if (icon != null) {
                    if (!getBitMapDescriptor) {
                        return new BitmapDrawable(getResources(), icon);
                    } else {
                        ret = BitmapDescriptorFactory.fromBitmap(icon);
                    }
                }

            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, "" + e.getMessage());
            }

            if (ret == null && useDefault) {
                ret = getDefaultPinImage(getBitMapDescriptor);
            }
        } else if (imageTypeValue == PIN_IMG_SRC_TYPE_IMAGE) {
            try {
                if (imgSourceObj instanceof Image) {
                    Bitmap bitmap = ((Image)imgSourceObj).getImageAsBitmap();
                    if (bitmap != null) {
                        if (!getBitMapDescriptor) {
                            return new BitmapDrawable(getResources(), bitmap);
                        } else {
                            ret = BitmapDescriptorFactory.fromBitmap(bitmap);
                        }
                    }
                }
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(e));
            }

            if (ret == null && useDefault) {
                ret = getDefaultPinImage(getBitMapDescriptor);
            }
        } else {
            // An unknown type value goes straight to the default image.
            if (useDefault) {
                ret = getDefaultPinImage(getBitMapDescriptor);
            }
        }
        // Reached when even the default could not be loaded, or when useDefault was false, as in
        // calls from getDefaultPinImage.
        if (ret == null) {
            if (getBitMapDescriptor) {
                ret = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
            } else {
                int id = KonyMain.getAppContext().getResources().getIdentifier("custom_map_marker_icon", "drawable", KonyMain.getAppContext().getPackageName());
                if (id == 0) {
                    return null;
                }
                Bitmap icon = BitmapFactory.decodeResource(getResources(), id);
                return new BitmapDrawable(getResources(), icon);
            }
        }
        return ret;
    }

    /**
     * Picks the image drawn beneath a callout: focusImg as a resource name, else focusImgConfig's
     * source and type. With neither, or with a null source from the config, it falls back to the
     * normal pin image from getPinImage.
     */
    private Object getFocusPinImage(PinLocationData pinData, boolean getBitMapDescriptor) {
        Object imgSourceObj = null;
        if (pinData == null) return null;
        Object imgType = null;
        int imgTypeValue = PIN_IMG_SRC_TYPE_RESOURCES;

        if ((pinData.focusImg != null)) {
            imgSourceObj = pinData.focusImg;
        } else if (pinData.focusImgConfig != null) {
            imgSourceObj = pinData.focusImgConfig.getTable(PROP_PIN_SOURCE);
            imgType = pinData.focusImgConfig.getTable(PROP_PIN_SOURCE_TYPE);
            imgTypeValue = ((Double) imgType).intValue();
        } else {
            return getPinImage(pinData, getBitMapDescriptor);
        }
        if (imgSourceObj == null) {
            return getPinImage(pinData, getBitMapDescriptor);
        } else {
            return createPinImage(imgSourceObj, imgTypeValue, true, getBitMapDescriptor);
        }
    }

    /**
     * Maps the pin's anchor index to marker anchor fractions of the plain icon, where (0,0) is the
     * image's top-left and (1,1) its bottom-right; BOTTOM_CENTER gives (0.5, 1), putting the
     * middle of the bottom edge on the location. The index comes from the same sources as in
     * getPinAnchorType; with no setting, a nil one or an unknown index it returns null, and
     * callers then leave the anchor unchanged.
     */
    private float[] getPinIconAnchor(PinLocationData data) {
        float[] anchorPoints = null;
        if (null == data) {
            return anchorPoints;
        }

        Object indexObj = null;
        if (null != data.imgConfig) {
            indexObj = data.imgConfig.getTable(PROP_PIN_ANCHOR);
        } else if (null == data.img) {
            if (null != defaultPinImageConfig) {
                indexObj = defaultPinImageConfig.getTable(PROP_PIN_ANCHOR);
            }
        }

        if (null != indexObj) {
            int posIndx = -1;
            if (indexObj != LuaNil.nil) {
                indexObj = CommonUtil.getConvertedParamValue(indexObj, 1);
                if (null != indexObj) {
                    posIndx = ((Double)indexObj).intValue();
                }
            }

            if (posIndx == PIN_IMG_ANCHOR_TOP_LEFT) {
                anchorPoints = new float[]{0.0f, 0.0f};
            } else if (posIndx == PIN_IMG_ANCHOR_TOP_RIGHT) {
                anchorPoints = new float[]{1.0f, 0.0f};
            } else if (posIndx == PIN_IMG_ANCHOR_TOP_CENTER) {
                anchorPoints = new float[]{0.5f, 0.0f};
            } else if (posIndx == PIN_IMG_ANCHOR_CENTER) {
                anchorPoints = new float[]{0.5f, 0.5f};
            } else if (posIndx == PIN_IMG_ANCHOR_BOTTOM_LEFT) {
                anchorPoints = new float[]{0.0f, 1.0f};
            } else if (posIndx == PIN_IMG_ANCHOR_BOTTOM_RIGHT) {
                anchorPoints = new float[]{1.0f, 1.0f};
            } else if (posIndx == PIN_IMG_ANCHOR_BOTTOM_CENTER) {
                anchorPoints = new float[]{0.5f, 1.0f};
            } else if (posIndx == PIN_IMG_ANCHOR_MIDDLE_LEFT) {
                anchorPoints = new float[]{0.0f, 0.5f};
            } else if (posIndx == PIN_IMG_ANCHOR_MIDDLE_RIGHT) {
                anchorPoints = new float[]{1.0f, 0.5f};
            }
        }
        return anchorPoints;
    }

    /**
     * Loads the map-wide default pin: defaultPinImage as a resource name, else
     * defaultPinImageConfig's source and type, else the ic_map_marker_icon.png resource. It passes
     * useDefault false, so createPinImage cannot call back here and the fallback chain ends.
     */
    private Object getDefaultPinImage(boolean getBitMapDescriptor) {
        Object imgSourceObj = null;
        int imgTypeValue = PIN_IMG_SRC_TYPE_RESOURCES;

        if (defaultPinImage != null) {
            imgSourceObj = defaultPinImage;
        } else if (defaultPinImageConfig != null) {
            imgSourceObj = defaultPinImageConfig.getTable(PROP_PIN_SOURCE);
            Object imgType = defaultPinImageConfig.getTable(PROP_PIN_SOURCE_TYPE);
            imgTypeValue = ((Double) imgType).intValue();
        } else {
            imgSourceObj = "ic_map_marker_icon.png";
        }
        return createPinImage(imgSourceObj, imgTypeValue, false, getBitMapDescriptor);
    }

    /**
     * Draws the plain pin image into an ImageView, captures it as a bitmap and sets it as the
     * marker icon, keeping the view on the pin so onMarkerClick can read its measured size. When
     * the view yields no bitmap, the view is dropped from the pin and the icon is loaded directly
     * as a descriptor. Both paths set icon and anchor on the main thread, and the pin must already
     * have a marker.
     */
    private void updateMarkerIcon(final PinLocationData data) {
        ImageView markerView = new ImageView(KonyMain.getActContext());
        markerView.setBackground((BitmapDrawable) getPinImage(data, false));
        data.setMarkerView(markerView);
        int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        markerView.measure(width, height);
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        markerView.setDrawingCacheEnabled(true);
        Bitmap destbmp = null;
        destbmp = markerView.getDrawingCache(true);
        final Marker marker = (Marker) data.getMarker();
        if (destbmp != null) {
            final BitmapDescriptor bg = BitmapDescriptorFactory.fromBitmap(destbmp);
            markerView.destroyDrawingCache();
            
            final float[] anchorFractions = getPinIconAnchor(data);
            KonyMain.runOnMainThread(new Runnable() {
                public void run() {
                    marker.setIcon(bg);
                    if (null != anchorFractions)
                    marker.setAnchor(anchorFractions[0], anchorFractions[1]);
                }
            });

        } else {
            markerView.destroyDrawingCache();
            data.setMarkerView(null);
            
            final float[] anchorFractions = getPinIconAnchor(data);
            final BitmapDescriptor iconDescriptor = (BitmapDescriptor) getPinImage(data, true);

            KonyMain.runOnMainThread(new Runnable() {
                public void run() {
                    if (iconDescriptor != null) {
                        try {
                            marker.setIcon(iconDescriptor);
                        } catch (Exception e) {
                            KonyApplication.getKonyLoggerInstance().log(0, logTag, "Exception in marker.setIcon. Setting default marker");
                        }
                    }
                    if (null != anchorFractions)
                        marker.setAnchor(anchorFractions[0], anchorFractions[1]);
                }
            });

        }
    }

    /**
     * Circle pins are kept in polylinePinLocations; the marker is added now only if the map
     * exists, otherwise addCirclePinsToMap adds it from initGoogleMap.
     */
    @Override
    public void addCirclePin(PinLocationData data) {
        polylinePinLocations.add(data);
        if (googleMap != null) {
            createUpdateMarker(null, data);
        }
    }

    /**
     * Creates a marker for each pin in polylinePinLocations; called from initGoogleMap and
     * setEnableMultipleCallouts.
     */
    @Override
    public void addCirclePinsToMap() {
        int count = polylinePinLocations.size();

        if (googleMap != null && count > 0) {
            for (int index = 0; index < count; index++) {
                PinLocationData data = polylinePinLocations.get(index);
                createUpdateMarker(null, data);
            }
        }
    }

    /**
     * Creates a marker for each pin in pinLocations, then, if shouldAnimateMap is true and the
     * first pin has navigateAndZoom, moves the camera to that first pin only.
     */
    @Override
    public void addLocationDataPinsToMap(Boolean shouldAnimateMap) {
        int count = pinLocations.size();
        if (googleMap != null && count > 0) {
            for (int index = 0; index < count; index++) {
                PinLocationData data = pinLocations.get(index);
                createUpdateMarker(null, data);
            }
            if (shouldAnimateMap && pinLocations.get(0).navigateAndZoom) animateToPin(pinLocations.get(0));
        }
    }

    /**
     * A pin added before the map exists is only stored and gets its marker later from
     * initGoogleMap.
     */
    @Override
    public void addLocationPin(PinLocationData data) {
        pinLocations.add(data);
        if (googleMap != null) {
            createUpdateMarker(null, data);
        }
    }

    /**
     * Polyline pins are kept in circlePinLocations, mirroring addCirclePin.
     */
    @Override
    public void addPolylinePin(PinLocationData data) {
        circlePinLocations.add(data);
        if (googleMap != null) {
            createUpdateMarker(null, data);
        }
    }

    /**
     * Creates a marker for each pin in circlePinLocations.
     */
    @Override
    public void addPolylinePinsToMap() {
        int count = circlePinLocations.size();

        if (googleMap != null && count > 0) {
            for (int index = 0; index < count; index++) {
                PinLocationData data = circlePinLocations.get(index);
                createUpdateMarker(null, data);
            }
        }
    }

    /**
     * Moves the camera to the pin at index in pinLocations and, when showcallout is true and the
     * pin has a marker, opens its info window first. The marker is made visible for showInfoWindow
     * and then set back to its earlier visibility. index must be below the list size; nothing
     * happens before the map exists.
     */
    @Override
    public void animateMaptoLocation(int index, boolean showcallout) {
        if (pinLocations == null) return;
        int size = pinLocations.size();
        if (googleMap != null && size >= 0 && index < size) {
            PinLocationData pinData = pinLocations.get(index);
            Marker marker = (Marker) pinData.getMarker();
            if (marker != null && showcallout) {
                pinData.navigationShowcallout = showcallout;
                navigationPin = pinData;
                boolean visibility = marker.isVisible();
                marker.setVisible(true);
                marker.showInfoWindow();
                marker.setVisible(visibility);
            }

            animateToPin(pinData);
        }
    }

    /**
     * Animates to the pin's position at the current zoomLevel; with no map yet the pin is kept in
     * pendingPin, replacing any earlier one, for initGoogleMap to use.
     */
    @Override
    public void animateToPin(PinLocationData data) {
        if(googleMap != null) {
            pendingPin = null;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(data.lat, data.lng), zoomLevel));
        } else {
            pendingPin = data;
        }
    }

    /**
     * Builds a camera from a Lua table with the keys center (holding lat and lon), zoom,
     * viewingAngle as tilt and orientation as bearing. Each key is optional and skipped when nil
     * or not convertible, and center needs both coordinates. setRestoredBoundsToMap builds its
     * table with these same keys.
     */
    public CameraPosition.Builder buildCameraBounds(LuaTable params) {
        CameraPosition.Builder camPos = new CameraPosition.Builder();
        //get center
        Object centerObj = params.getTable("center");
        if (centerObj != LuaNil.nil) {
            LuaTable centerLatLng = (LuaTable) centerObj;
            Object latObj = centerLatLng.getTable("lat");
            if (latObj != LuaNil.nil) {
                Object lngObj = centerLatLng.getTable("lon");
                if (lngObj != LuaNil.nil) {
                    Object convertedLatVal = CommonUtil.getConvertedParamValue(latObj, 1);
                    Object convertedLangVal = CommonUtil.getConvertedParamValue(lngObj, 1);
                    if(convertedLatVal != null && convertedLangVal != null) {
                        camPos.target(new LatLng((Double) convertedLatVal, (Double) convertedLangVal));
                    }
                }
            }
        }
        // get Zoom
        Object zoomObj = params.getTable("zoom");
        if (zoomObj != LuaNil.nil) {
            zoomObj = CommonUtil.getConvertedParamValue(zoomObj, 1);
            if(zoomObj != null) camPos.zoom(((Double) zoomObj).floatValue());
        }
        Object tillObj = params.getTable("viewingAngle");
        if (tillObj != LuaNil.nil){
            tillObj = CommonUtil.getConvertedParamValue(tillObj, 1);
            if(tillObj != null) camPos.tilt(((Double) tillObj).floatValue());
        }
        Object bearingObj = params.getTable("orientation");
        if (bearingObj != LuaNil.nil){
            bearingObj = CommonUtil.getConvertedParamValue(bearingObj, 1);
            if(bearingObj != null) camPos.bearing(((Double) bearingObj).floatValue());
        }
        return camPos;
    }

    @Override
    public boolean checkIfMapIsToBeRestored() {
        return retainMapPositionOnRestore && (stateChangeListener != null) && (stateChangeListener.getState("mapBounds") != LuaNil.nil);
    }

    /**
     * Removes the map fragment synchronously, even after state has been saved, and forgets the map
     * so later calls do nothing until a new map is set. mapSessionId is cleared so the next
     * getViewObject starts a new session id.
     */
    @Override
    public void cleanup() {
        if(KonyMain.getActContext() != null) {
            FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment frag = fm.findFragmentByTag(mapWidgetId);
            if (frag != null) {
                ft.remove(frag).commitNowAllowingStateLoss();
                googleMap = null;
            }
            mapIsLoaded = false;
        }
        this.mapSessionId = null;
    }

    /**
     * Removes every marker and shape from the map itself and dismisses an open dialog; the pin
     * lists and shape tables here are left unchanged.
     */
    @Override
    public void clear() {
        if (googleMap != null) googleMap.clear();
        if (pinDialog != null && pinDialog.isShowing()) pinDialog.dismiss();
    }

    /**
     * Creates a marker for the pin when marker is null, which needs googleMap, or moves the given
     * one. It then applies anchor, z-index, visibility from dropPin, the tag that callbacks read
     * back, and the pin image, and stores the marker on the pin so removal and callouts can find
     * it. In multiple-callout mode a pin with an id gets its callout or plain bitmap drawn later
     * by a task posted to the Lua handler.
     */
    public void createUpdateMarker(Marker marker, PinLocationData data) {
        if (marker == null) {
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(data.lat, data.lng));
            marker = googleMap.addMarker(markerOptions);
        } else {
            marker.setPosition(new LatLng(data.lat, data.lng));
        }

        float[] anchorPoints = getPinIconAnchor(data);
        if (null != anchorPoints) marker.setAnchor(anchorPoints[0], anchorPoints[1]);
        
        if(data.zIndex != null) marker.setZIndex(data.zIndex.floatValue());
        marker.setVisible(data.dropPin);
        marker.setTag(data);
        data.setMarker(marker);
        // Setting an icon can throw; the exception is only logged and the marker keeps its
        // previous icon.
        BitmapDescriptor iconDescriptor = (BitmapDescriptor) getPinImage(data, true);
        if (iconDescriptor != null) {
            try {
                marker.setIcon(iconDescriptor);
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, "Exception in marker.setIcon.");
            }
        }
        if(multipleCallouts && data.id != null) {
            KonyMain.getLuaHandler().post(new Runnable() {
                public void run() {
                    // getCalloutVisibilityState returns what setCalloutVisibility stored while the
                    // marker did not exist yet.
                    if (data.getCalloutVisibilityState() && data.showcallout) {
                        View calloutView = igetCalloutViewCallBack.getCalloutView(data.calloutData);
                        if (calloutView != null) {
                            data.setCalloutShown(true);
                            showCalloutView(data, calloutView);
                            return;
                        } else {
                            LuaTable location = data.getLocation();
                            location.setTable(LuaMap.PROP_CALLOUT_VISIBILITY_STATE, false);
                        }
                    }
                    // Runs when the callout is not wanted or no view came back, giving the marker
                    // a measured plain bitmap whose view onMarkerClick can use.
                    updateMarkerIcon(data);
                }
            });
        }
    }

    @Override
    public boolean dismissAllLocationCalloutViews(MotionEvent e) {
        ArrayList<PinLocationData> combinedLocationDataList = new ArrayList<PinLocationData>();
        combinedLocationDataList.addAll(pinLocations);
        combinedLocationDataList.addAll(circlePinLocations);
        combinedLocationDataList.addAll(polylinePinLocations);

        for (PinLocationData item : combinedLocationDataList) {
            if(multipleCallouts && item.id != null) continue;
            com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) item.getMarker();
            if (marker != null) marker.hideInfoWindow();
        }
        return true;
    }

    /**
     * Finds the first marker whose position, with each coordinate cast to float, equals the pin's
     * lat and lng, hides its info window and stops; pins without a marker are skipped.
     */
    public void dismissCallout(PinLocationData data) {

        ArrayList<PinLocationData> combinedLocationDataList = new ArrayList<PinLocationData>();
        combinedLocationDataList.addAll(pinLocations);
        combinedLocationDataList.addAll(circlePinLocations);
        combinedLocationDataList.addAll(polylinePinLocations);
        for (PinLocationData item : combinedLocationDataList) {
            com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) item.getMarker();
            if (marker == null) continue;
            LatLng lage = marker.getPosition();
            if (data.lat == (float) lage.latitude && data.lng == (float) lage.longitude) {
                marker.hideInfoWindow();
                break;
            }
        }
    }

    @Override
    public void dismissLocationCalloutView(PinLocationData data) {
        if (data != null) {
            dismissCallout(data);
        } else {
            dismissAllLocationCalloutViews(null);
        }
    }

    /**
     * Draws or replaces a circle keyed by shape id. It needs a map, a shape id, a center table and
     * a radius that is already a Double; without any of them nothing is drawn. Colour and width
     * default to lineColorString and lineWidthString, then to -65536 and 3 if conversion fails.
     * navigateAndZoom must be a Boolean when present.
     */
    @Override
    public void drawCircle(LuaTable params, boolean animated) {
        if(googleMap == null) return;
        Object shpaeIdObj = params.getTable(PROP_SHAPE_ID);
        String shapeId = null;
        if(shpaeIdObj != LuaNil.nil) shapeId = shpaeIdObj.toString();
        LuaTable centreLocation = null;
        Object cenLocObj = params.getTable(PROP_CIRCLE_CENTER_LOCATION);
        if(cenLocObj != LuaNil.nil && cenLocObj instanceof LuaTable) centreLocation = (LuaTable) cenLocObj;
        Double radius = null;
        Object radObj = params.getTable(PROP_CIRCLE_RADIUS);
        if(radObj != LuaNil.nil && radObj instanceof Double) radius = (Double) radObj;
        boolean navigateAndZoom = true;
        Object navObj = params.getTable(PROP_NAVIGATE_AND_ZOOM);
        if(navObj != LuaNil.nil) navigateAndZoom = ((Boolean) navObj).booleanValue();
        Object zindexObj = params.getTable("zIndex");
        zindexObj = CommonUtil.getConvertedParamValue(zindexObj, 1);
        Double zIndex = (Double)zindexObj;

        if(shapeId == null || centreLocation == null || radius == null) return;

        LuaTable circleConfig = null;
        Object polyConf = params.getTable(PROP_CIRCLE_CONFIG);
        if(polyConf != LuaNil.nil) circleConfig = (LuaTable) polyConf;
        if(circleConfig != null) {
            if(circleConfig.getTable(PROP_POLYINE_COLOR) == LuaNil.nil)
                circleConfig.setTable(PROP_POLYINE_COLOR,lineColorString);
            if(circleConfig.getTable(PROP_POLYINE_WIDTH) == LuaNil.nil)
                circleConfig.setTable(PROP_POLYINE_WIDTH, lineWidthString);

        } else {
            circleConfig = new LuaTable();
            circleConfig.setTable(PROP_POLYINE_COLOR,lineColorString);
            circleConfig.setTable(PROP_POLYINE_WIDTH, lineWidthString);
            circleConfig.setTable(PROP_POLYINE_CONFIG, circleConfig);
        }

        // lat and lon are read through their string forms, so both must be present and parse as
        // doubles.
        double latitude = Double.valueOf(centreLocation.getTable("lat").toString());
        double longitude = Double.valueOf(centreLocation.getTable("lon").toString());

        LatLng centre = new LatLng(latitude, longitude);

        Integer pol_color = LuaSkin.convertStandardRGBAtoARGB(circleConfig.getTable(PROP_POLYINE_COLOR));
        int polColor = pol_color != null ? pol_color.intValue(): -65536;

        Object widthObj = CommonUtil.getConvertedParamValue(circleConfig.getTable(PROP_POLYINE_WIDTH), 1);
        // A config width of 5 becomes KonySkin.getScreenPixels(5); a missing or unconvertible
        // width uses 3 before scaling.
        int lineWidth = KonySkin.getScreenPixels((widthObj != null) ? ((Double) widthObj).intValue() : 3);
        CircleOptions co = new CircleOptions();
        co.center(centre);
        co.radius(radius);
        co.strokeColor(polColor);
        co.strokeWidth(lineWidth);
        if(zIndex != null) co.zIndex(zIndex.floatValue());
        Integer fillColor = LuaSkin.convertStandardRGBAtoARGB(circleConfig.getTable(PROP_FILL_COLOR));
        if(fillColor != null) {
            co.fillColor(fillColor);
        }

        // The new circle is added before the one it replaces is removed, so the old circle
        // disappears only after its successor exists.
        Circle circle = googleMap.addCircle(co);
        Circle old = circles.put(shapeId, circle);
        if(old != null) old.remove();
        if(navigateAndZoom && animated) {
            // The bounds include the points radius metres from the centre at headings 0, 90, 180
            // and 270 degrees, so a 1000 m circle is framed by a box about 2 km on each side.
            // false is passed, so the camera moves without animation.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            final LatLngBounds bounds = builder
                    .include(SphericalUtil.computeOffset(centre, radius, 0))
                    .include(SphericalUtil.computeOffset(centre, radius, 90))
                    .include(SphericalUtil.computeOffset(centre, radius, 180))
                    .include(SphericalUtil.computeOffset(centre, radius, 270)).build();
            animateCameraToBounds(bounds, false);
        }
    }

    /**
     * Records params under the shape id in polylines before checking for a map, then draws the
     * line, replacing any earlier one with that id. Points missing lat or lon are skipped. When no
     * config is given, a default config is written back into params.
     */
    @Override
    public void drawPolyLine(LuaTable params, boolean animated) {
        Object shapeIdObj = params.getTable(PROP_SHAPE_ID);
        String shapeId = null;
        if(shapeIdObj != LuaNil.nil) shapeId = shapeIdObj.toString();
        Object locListObj = params.getTable(PROP_POLYINE_LOCATIONS_LIST);
        LuaTable locationList = null;
        if(locListObj != LuaNil.nil) locationList = (LuaTable) locListObj;
        boolean navigateAndZoom = true;
        Object navObj = params.getTable("navigateAndZoom");
        if(navObj != LuaNil.nil) navigateAndZoom = ((Boolean) navObj).booleanValue();
        Object zindexObj = params.getTable("zIndex");
        zindexObj = CommonUtil.getConvertedParamValue(zindexObj, 1);
        Double zIndex = (Double)zindexObj;

        if(shapeId == null || locationList == null) return;

        // Stored before the map check so the line's params exist even when nothing can be drawn
        // yet; initGoogleMap calls drawAllPolylines after setting up the map.
        polylines.put(shapeId, params);
        if(googleMap == null) return;
        LuaTable polyLineConfig = null;
        Object polyConf = params.getTable(PROP_POLYINE_CONFIG);
        if(polyConf != LuaNil.nil) polyLineConfig = (LuaTable) polyConf;
        if(polyLineConfig != null) {
            if(polyLineConfig.getTable(PROP_POLYINE_COLOR) == LuaNil.nil)
                polyLineConfig.setTable(PROP_POLYINE_COLOR,lineColorString);
            if(polyLineConfig.getTable(PROP_POLYINE_WIDTH) == LuaNil.nil)
                polyLineConfig.setTable(PROP_POLYINE_WIDTH, lineWidthString);

        } else {
            polyLineConfig = new LuaTable();
            polyLineConfig.setTable(PROP_POLYINE_COLOR,lineColorString);
            polyLineConfig.setTable(PROP_POLYINE_WIDTH, lineWidthString);
            params.setTable(PROP_POLYINE_CONFIG, polyLineConfig);
        }
        // An empty location list stops here, after the params were already stored.
        if(locationList == null || locationList.size() == 0) {
            return;
        }

        ArrayList<LatLng> points = new ArrayList<LatLng>();
        Vector realPoints = locationList.list;
        int realLength = realPoints.size();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        LuaTable point = null;
        for (int i = 0; i < realLength; i++) {
            point = ((LuaTable) realPoints.elementAt(i));
            if(point.getTable("lat") == LuaNil.nil || point.getTable("lon") == LuaNil.nil) continue;
            double latitude = Double.valueOf(point.getTable("lat").toString());
            double longitude = Double.valueOf(point.getTable("lon").toString());

            LatLng ll = new LatLng(latitude, longitude);
            points.add(ll);
            builder.include(ll);
        }

        Integer pol_color = LuaSkin.convertStandardRGBAtoARGB(polyLineConfig.getTable(PROP_POLYINE_COLOR));
        int polColor = pol_color != null ? pol_color.intValue(): -65536;

        Object widthObj = CommonUtil.getConvertedParamValue(polyLineConfig.getTable(PROP_POLYINE_WIDTH), 1);
        int lineWidth = KonySkin.getScreenPixels((widthObj != null) ? ((Double) widthObj).intValue() : 3);

        Polyline pl = googleMap.addPolyline(new PolylineOptions().addAll(points).width(lineWidth).color(polColor));
        if(zIndex != null) pl.setZIndex(zIndex.floatValue());
        Polyline old = polylines3.put(shapeId, pl);
        if (old != null) old.remove();
        // Framing needs at least one valid point, because LatLngBounds.Builder.build fails when
        // nothing was included.
        if(navigateAndZoom && animated && points.size() > 0) {
            animateCameraToBounds(builder.build(), false);
        }
    }

    /**
     * Draws or replaces a polygon keyed by shape id, with holes taken from the config's inner
     * polygon list. Unlike drawPolyLine it needs the map up front and keeps no params. Each hole
     * is a list of lat/lon tables; non-table entries are skipped, and points missing lat or lon
     * are left out of their ring.
     */
    @Override
    public void drawPolygon(LuaTable params, boolean animated) {
        if(googleMap == null) return;
        Object shapeIdObj = params.getTable(PROP_SHAPE_ID);
        String shapeId = null;
        if(shapeIdObj != LuaNil.nil) shapeId = shapeIdObj.toString();
        Object locListObj = params.getTable(PROP_POLYINE_LOCATIONS_LIST);
        LuaTable locationList = null;
        if(locListObj != LuaNil.nil) locationList = (LuaTable) locListObj;
        boolean navigateAndZoom = true;
        Object navObj = params.getTable(PROP_NAVIGATE_AND_ZOOM);
        if(navObj != LuaNil.nil) navigateAndZoom = ((Boolean) navObj).booleanValue();
        Object zindexObj = params.getTable("zIndex");
        zindexObj = CommonUtil.getConvertedParamValue(zindexObj, 1);
        Double zIndex = (Double)zindexObj;

        if(shapeId == null || locationList == null) return;

        LuaTable polyLineConfig = null;
        Object polyConf = params.getTable(PROP_POLYGON_CONFIG);
        if(polyConf != LuaNil.nil) polyLineConfig = (LuaTable) polyConf;
        LuaTable innerpolyList = null;
        if(polyLineConfig != null) {
            if(polyLineConfig.getTable(PROP_POLYINE_COLOR) == LuaNil.nil)
                polyLineConfig.setTable(PROP_POLYINE_COLOR,lineColorString);
            if(polyLineConfig.getTable(PROP_POLYINE_WIDTH) == LuaNil.nil)
                polyLineConfig.setTable(PROP_POLYINE_WIDTH, lineWidthString);
            Object innerObj = polyLineConfig.getTable(PROP_INNER_POLYGONS);
            if(innerObj != LuaNil.nil && innerObj instanceof LuaTable) innerpolyList = (LuaTable) innerObj;
        } else {
            polyLineConfig = new LuaTable();
            polyLineConfig.setTable(PROP_POLYINE_COLOR,lineColorString);
            polyLineConfig.setTable(PROP_POLYINE_WIDTH, lineWidthString);
            // Without a PROP_POLYGON_CONFIG table, the defaults are written into params under
            // PROP_POLYINE_CONFIG.
            params.setTable(PROP_POLYINE_CONFIG, polyLineConfig);
        }

        if(locationList == null || locationList.size() == 0) {
            return;
        }

        ArrayList<LatLng> points = new ArrayList<LatLng>();
        Vector realPoints = locationList.list;
        int realLength = realPoints.size();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        LuaTable point = null;
        for (int i = 0; i < realLength; i++) {
            point = ((LuaTable) realPoints.elementAt(i));
            if(point.getTable("lat") == LuaNil.nil || point.getTable("lon") == LuaNil.nil) continue;
            double latitude = Double.valueOf(point.getTable("lat").toString());
            double longitude = Double.valueOf(point.getTable("lon").toString());

            LatLng ll = new LatLng(latitude, longitude);
            points.add(ll);
            builder.include(ll);
        }

        PolygonOptions od = new PolygonOptions();
        if(innerpolyList != null && innerpolyList.size() > 0) {
            int cnt = innerpolyList.size();
            Vector elements = innerpolyList.list;
            for(int k=0; k < cnt; k++) {
                Object each = elements.elementAt(k);
                if(each == LuaNil.nil || each == null || !(each instanceof LuaTable)) continue;
                point = null;
                ArrayList<LatLng> holePoints = new ArrayList<LatLng>();
                Vector holes = ((LuaTable)each).list;
                for (int i = 0; i < holes.size(); i++) {
                    point = ((LuaTable) holes.elementAt(i));
                    if(point.getTable("lat") == LuaNil.nil || point.getTable("lon") == LuaNil.nil) continue;
                    double latitude = Double.valueOf(point.getTable("lat").toString());
                    double longitude = Double.valueOf(point.getTable("lon").toString());

                    LatLng ll = new LatLng(latitude, longitude);
                    holePoints.add(ll);
                }
                // A hole whose points were all skipped is still added, as an empty list.
                od.addHole(holePoints);
            }
        }
        Integer pol_color = LuaSkin.convertStandardRGBAtoARGB(polyLineConfig.getTable(PROP_POLYINE_COLOR));
        int polColor = pol_color != null ? pol_color.intValue(): -65536;

        Object widthObj = CommonUtil.getConvertedParamValue(polyLineConfig.getTable(PROP_POLYINE_WIDTH), 1);
        int lineWidth = KonySkin.getScreenPixels((widthObj != null) ? ((Double) widthObj).intValue() : 3);

        // Fill is set only when the config colour converts; otherwise the polygon keeps the
        // library's default fill.
        Integer fillColor = LuaSkin.convertStandardRGBAtoARGB(polyLineConfig.getTable(PROP_FILL_COLOR));
        if(fillColor != null) {
            od.fillColor(fillColor);
        }
        od.addAll(points).strokeWidth(lineWidth).strokeColor(polColor);
        if(zIndex != null) od.zIndex(zIndex.floatValue());
        Polygon pl = googleMap.addPolygon(od);
        Polygon old = polygons.put(shapeId, pl);
        if(old != null) old.remove();
        if(navigateAndZoom && animated && points.size() > 0) {
            animateCameraToBounds(builder.build(), false);
        }

    }

    /**
     * Frames the camera on all valid points in params.locations, animated unless animate is false.
     * Points missing lat or lon are ignored, and with no valid point the camera does not move.
     */
    @Override
    public void fitMapToBounds(LuaTable params) {
        Object locListObj = params.getTable("locations");
        LuaTable locationList = null;
        if(locListObj != LuaNil.nil) locationList = (LuaTable) locListObj;
        boolean animate = true;
        Object animObj = params.getTable("animate");
        if(animObj != LuaNil.nil) animate = ((Boolean) animObj).booleanValue();
        if(locationList == null || locationList.size() == 0) {
            return;
        }

        ArrayList<LatLng> points = new ArrayList<LatLng>();
        Vector realPoints = locationList.list;
        int realLength = realPoints.size();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        LuaTable point = null;
        for (int i = 0; i < realLength; i++) {
            point = ((LuaTable) realPoints.elementAt(i));
            if(point.getTable("lat") == LuaNil.nil || point.getTable("lon") == LuaNil.nil) continue;
            double latitude = Double.valueOf(point.getTable("lat").toString());
            double longitude = Double.valueOf(point.getTable("lon").toString());

            LatLng ll = new LatLng(latitude, longitude);
            points.add(ll);
            builder.include(ll);
        }

        if(points.size() > 0) animateCameraToBounds(builder.build(), animate);
    }

    public PinDialog getDialog() {
        return pinDialog;
    }

    public GoogleMap getGoogleMap() {
        return this.googleMap;
    }

    @Override
    public String getKonyWidgetType() {
        return "KonyMapV2";
    }

    @Override
    public synchronized com.solvavo.vm.LuaTable getMapBounds() {

        LuaTable mapBoundsTB = new LuaTable();
        LuaTable center = new LuaTable();
        LuaTable northeast = new LuaTable();
        LuaTable southwest = new LuaTable();
        // Get Center 
        if (googleMap != null && mapBounds != null) {

            center.setTable("lat", mapBounds.lat);
            center.setTable("lon", mapBounds.lng);
            mapBoundsTB.setTable("center", center);
            // Get bounds
            VisibleRegion vr = mapBounds.projection.getVisibleRegion();
            LatLng ne = vr.latLngBounds.northeast;
            LatLng sw = vr.latLngBounds.southwest;
            northeast.setTable("lat", ne.latitude);
            northeast.setTable("lon", ne.longitude);
            mapBoundsTB.setTable("northeast", northeast);
            southwest.setTable("lat", sw.latitude);
            southwest.setTable("lon", sw.longitude);
            mapBoundsTB.setTable("southwest", southwest);
            mapBoundsTB.setTable("latspan", Math.abs(ne.latitude - sw.latitude));
            mapBoundsTB.setTable("lonspan", Math.abs(ne.longitude - sw.longitude));

            // get rotation angle
            mapBoundsTB.setTable("viewingAngle", mapBounds.viewingAngle);
            mapBoundsTB.setTable("orientation", mapBounds.bearing);

            // get Zoom
            mapBoundsTB.setTable("zoom", mapBounds.zoom);
        }
        return mapBoundsTB;
    }

    /**
     * Picks one of three x values and one of three y values by anchor: left-column anchors take
     * the first x, centre anchors the second, right-column anchors the third; top-row anchors take
     * the first y, centre and middle-row anchors the second, bottom-row anchors the third. An
     * index outside the nine anchor constants returns null.
     */
    public Point getPoint(int posIndx, int markerRightX, int markerCenterX, int markerLeftX, int calloutY, int markerCenterY, int calloutLowerLeft) {
        Point result_point = null;
        if (posIndx == PIN_IMG_ANCHOR_TOP_LEFT) {
            result_point = new Point(markerRightX, calloutY);
        } else if (posIndx == PIN_IMG_ANCHOR_TOP_RIGHT) {
            result_point = new Point(markerLeftX, calloutY);
        } else if (posIndx == PIN_IMG_ANCHOR_TOP_CENTER) {
            result_point = new Point(markerCenterX, calloutY);
        } else if (posIndx == PIN_IMG_ANCHOR_CENTER) {
            result_point = new Point(markerCenterX, markerCenterY);
        } else if (posIndx == PIN_IMG_ANCHOR_BOTTOM_LEFT) {
            result_point = new Point(markerRightX, calloutLowerLeft);
        } else if (posIndx == PIN_IMG_ANCHOR_BOTTOM_RIGHT) {
            result_point = new Point(markerLeftX, calloutLowerLeft);
        } else if (posIndx == PIN_IMG_ANCHOR_BOTTOM_CENTER) {
            result_point = new Point(markerCenterX, calloutLowerLeft);
        } else if (posIndx == PIN_IMG_ANCHOR_MIDDLE_LEFT) {
            result_point = new Point(markerRightX, markerCenterY);
        } else if (posIndx == PIN_IMG_ANCHOR_MIDDLE_RIGHT) {
            result_point = new Point(markerLeftX, markerCenterY);
        }
        return result_point;
    }

    @Override
    public View getViewObject() {
        FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        if ( mapSessionId == null) {
            mapSessionId = ""+System.currentTimeMillis();
            // The id is appended to mapWidgetId once per session, so repeated calls keep the same tag.
            mapWidgetId += mapSessionId;
        }
        mapFragment = fm.findFragmentByTag(mapWidgetId); 
        if (mapFragment == null) {
            mapFragment = new KonyMapV2Fragment();
            ((KonyMapV2Fragment) mapFragment).setKonyMap(this);
            ft.add(mapWidgetHashCode, mapFragment, mapWidgetId);
            ft.commitAllowingStateLoss();
        }
        this.requestLayout();
        return this;
    }

    @Override
    public float getZoomLevel() {
        if (googleMap != null) {
            zoomLevel = googleMap.getCameraPosition().zoom;
        }
        return zoomLevel;
    }

    @Override
    public void loadMapStyle(Object mapStyleJSONFileIdentifier, Object markersCompletedObj) {
        if (googleMap == null) {
            return;
        }
        boolean result = false;
        try {
            if (mapStyleJSONFileIdentifier instanceof String) {
                try {
                    // getIdentifier returns 0 for an unknown name, and loading resource 0 throws
                    // Resources.NotFoundException, which is caught here.
                    int rawResourcesID = getResources().getIdentifier((String) mapStyleJSONFileIdentifier, "raw",  KonyMain.getAppContext().getPackageName());
                    result = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(KonyMain.getAppContext(), rawResourcesID));
                } catch (Resources.NotFoundException exception) {
                    KonyApplication.getKonyLoggerInstance().log(0, logTag, "Resource Not Found" + exception.getMessage());
                }
            } else {
                // A null style resets the map to its default style
                result = googleMap.setMapStyle(null);
            }
        } catch (Exception exception) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, exception.getMessage());
        } finally {
            notifyMapStyleResult(markersCompletedObj, mapStyleJSONFileIdentifier, result);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        this.storeMapBounds();
        if (imapBoundsChangeListener != null) imapBoundsChangeListener.OnBoundsChanged(getMapBounds());
        if(stateChangeListener != null) {
            stateChangeListener.updateState(LuaMap.PROP_ZOOM_LEVEL, (double)getZoomLevel());
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (onSelectListener != null) {
            onSelectListener.onSelection((PinLocationData) marker.getTag());
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (imapClickListener != null) {
            LuaTable ltable = new LuaTable();
            ltable.setTable("lat", latLng.latitude);
            ltable.setTable("lon", latLng.longitude);
            imapClickListener.OnClick(ltable);
        }
    }

    /**
     * Keeps where the finger goes down on the map as lastTapLocation, for onMarkerClick's checks.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN positions are recorded; every event is passed on to the normal dispatch
        // unchanged.
        if (googleMap != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTapLocation = googleMap.getProjection().fromScreenLocation(new Point((int) ev.getX(), (int) ev.getY()));
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (googleMap == null) {
            return true;
        }
        PinLocationData data = (PinLocationData) marker.getTag();
        navigationPin = data;
                
        if (multipleCallouts && (data.id != null) && (navigationPin.getMarkerView() != null)) {
            int anchorIndex = getPinAnchorType(navigationPin);
            View markerView = navigationPin.getMarkerView();
            // Notify pin selection when the tap lands on the marker image
            Point markerTapPoint = googleMap.getProjection().toScreenLocation(marker.getPosition());
            Point right = markerRightPoint(markerTapPoint, markerView, anchorIndex);
            LatLng arLeftPoint = googleMap.getProjection().fromScreenLocation(right);
            Point below = markerBelowPoint(markerTapPoint, markerView, anchorIndex);
            LatLng belowLatLng = googleMap.getProjection().fromScreenLocation(below);
            // The corners are converted to map coordinates so they can be compared with
            // lastTapLocation, which is also a LatLng.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(arLeftPoint);
            builder.include(belowLatLng);
            LatLngBounds calloutTapArea = builder.build();
            if (calloutTapArea.contains(lastTapLocation)) {
                if (ipinSelectionListener != null) {
                    ipinSelectionListener.OnPinSelection(navigationPin);
                }
                return false;
            } else {
                if (navigationPin.isCalloutShown()) {
                    // Verify Callout Tapped
                    //Notify onSelect if the Callout is tapped when it is shown
                    View calloutView = navigationPin.getCalloutView();
                    // Uses the same anchor point and marker size to place the callout's corners
                    // above the image, matching the bitmap laid out by showCalloutView.
                    Point calloutRightPoint = calloutUpperRightPoint(markerTapPoint, markerView, calloutView, anchorIndex);
                    LatLng arTopRightPoint = googleMap.getProjection().fromScreenLocation(calloutRightPoint);
                    Point calloutLowerLeft = calloutLowerLeftPoint(markerTapPoint, markerView, calloutView, anchorIndex);
                    LatLng calloutLowerLeftLatLng = googleMap.getProjection().fromScreenLocation(calloutLowerLeft);
                    LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
                    builder2.include(arTopRightPoint);
                    builder2.include(calloutLowerLeftLatLng);
                    LatLngBounds calloutArea = builder2.build();
                    if (calloutArea.contains(lastTapLocation)) {
                        if (onSelectListener != null) {
                            onSelectListener.onSelection(navigationPin);
                        }
                    }
                }
            }
        }else {
            // Notify pinSelection
            if (ipinSelectionListener != null) {
                ipinSelectionListener.OnPinSelection(navigationPin);
            }
        }
        if (!autoCenterPin) {
            marker.showInfoWindow();
        }
        return autoCenterPin ? false : true;
    }

    @Override
    public void removeAllCirclePins() {
        if (polylinePinLocations != null) {
            for (PinLocationData data : polylinePinLocations) {
                com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) data.getMarker();
                if (marker != null) marker.remove();
            }
        }
    }

    @Override
    public void removeAllLocationDataPins() {
        if (pinLocations != null) {
            for (PinLocationData data : pinLocations) {
                com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) data.getMarker();
                if (marker != null) marker.remove();
            }
        }
    }

    /**
     * Removes each line from the map and the table through removePolyLine, then clears the table.
     */
    public void removeAllPolyLines() {
        Enumeration<String> keys = polylines3.keys();
        while(keys.hasMoreElements()) removePolyLine(keys.nextElement());
        polylines3.clear();
    }

    @Override
    public void removeAllPolylinePins() {
        if (circlePinLocations != null) {
            for (PinLocationData data : circlePinLocations) {
                Marker marker = (Marker) data.getMarker();
                if (marker != null) marker.remove();
            }
        }
    }

    @Override
    public void removeCircle(String shapeId) {
        Circle circle = circles.remove(shapeId);
        if(circle != null) circle.remove();
    }

    @Override
    public void removeCirclePin(PinLocationData data) {
        polylinePinLocations.remove(data);
        if (googleMap != null) {
            Marker marker = (Marker) data.getMarker();
            if (marker != null) marker.remove();
            
        }
    }

    @Override
    public void removePin(String pinId) {
        for(int index = 0; index < pinLocations.size(); index++) {
            PinLocationData data = pinLocations.get(index);
            if(!pinId.equals(data.id)) continue;
            pinLocations.remove(data);
            Marker marker = (Marker) data.getMarker();
            if(marker != null) marker.remove(); 
            break;
        }
    }

    @Override
    public void removePolyLine(String shapeId) {
        Polyline polyLine =  polylines3.remove(shapeId);
        if(polyLine != null) polyLine.remove();
    }

    @Override
    public void removePolygon(String shapeId) {
        Polygon polygon =  polygons.remove(shapeId);
        if(polygon != null) polygon.remove();
    }

    @Override
    public void removePolylinePin(PinLocationData data) {
        circlePinLocations.remove(data);
        if (googleMap != null) {
            com.google.android.gms.maps.model.Marker marker = (com.google.android.gms.maps.model.Marker) data.getMarker();
            if (marker != null) marker.remove();
        }
    }

    @Override
    public void setAutoCenterPin(boolean enable) {
        autoCenterPin = enable;
    }

    @Override
    public void setBounds(LuaTable params) {
        if (params != null && googleMap != null) {
            final LuaTable bounds = params;

            final View mapView = ((KonyMapV2Fragment) mapFragment).mMapView;
            if (!mapView.isShown()) {
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (!mapIsLoaded && iMapLoadedListener != null) iMapLoadedListener.onMapLoaded();
                        mapIsLoaded = true;
                        CameraPosition.Builder camPos = buildCameraBounds(bounds);
                        if (googleMap != null && camPos != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos.build()));
                        }
                    }
                });

            } else {
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")

                        @Override
                        public void onGlobalLayout() {
                            CameraPosition.Builder camPos = buildCameraBounds(bounds);
                            if (googleMap != null && camPos != null) {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos.build()));
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void setCalloutVisibility(boolean value, String pinId) {
        if (!multipleCallouts) return;
        ArrayList<PinLocationData> combinedLocationDataList = new ArrayList<PinLocationData>();
        combinedLocationDataList.addAll(pinLocations);
        combinedLocationDataList.addAll(circlePinLocations);
        combinedLocationDataList.addAll(polylinePinLocations);

        int count = combinedLocationDataList.size();

        for (int index = 0; index < count; index++) {
            PinLocationData item = combinedLocationDataList.get(index);
            if (pinId.equals(item.id)) {
                if (item.getMarker() != null) {
                    showOrHideCallout(value, item);
                } else {
                    item.setCalloutVisibilityState(value);
                }
                break;
            }
        }
    }

    @Override
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        if (googleMap != null) {
            if (6 != this.displayMode) googleMap.setTrafficEnabled(false);
            switch (this.displayMode) {
                case 1:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 2:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case 6:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setTrafficEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void setEnableMultipleCallouts(boolean value) {
        if (multipleCallouts == value) return;
        multipleCallouts = value;
        ArrayList<PinLocationData> combinedLocationDataList = new ArrayList<PinLocationData>();
        combinedLocationDataList.addAll(pinLocations);
        combinedLocationDataList.addAll(circlePinLocations);
        combinedLocationDataList.addAll(polylinePinLocations);
        for(PinLocationData item : combinedLocationDataList) {
            item.setCalloutShown(false);
            item.getLocation().setTable(LuaMap.PROP_CALLOUT_VISIBILITY_STATE, false);
            item.setCalloutVisibilityState(false);
            Marker marker = (Marker)item.getMarker();
            if(marker != null) marker.remove();
        }
        addLocationDataPinsToMap(false);
        addPolylinePinsToMap();
        addCirclePinsToMap();
    }

    /**
     * Entry point for a ready GoogleMap: installs it and replays the stored state through
     * initGoogleMap; a null map makes initGoogleMap do nothing.
     */
    public void setGoogleMap(GoogleMap map) {
        googleMap = map;
        this.initGoogleMap();
    }

    @Override
    public void setMapPositionToBeRestored(boolean value) {
        retainMapPositionOnRestore = value;
    }

    @Override
    public void setMyLocationEnabled(Boolean enable) {
        myLocationEnabled = enable.booleanValue();
        if (myLocationEnabled) {
            if (RuntimePermissions.checkPermissions(192) == 50002) {
                if (googleMap != null) googleMap.setMyLocationEnabled(myLocationEnabled);
            } else {
                RuntimePermissions.requestPermissionsAsync(192, new RuntimePermissions.PermissionsResultHandler() {
                    @Override
                    public void onPermissionsResult(int ret) {
                        if (ret == 50002) {
                            if (googleMap != null) googleMap.setMyLocationEnabled(myLocationEnabled);
                        } else {
                            KonyApplication.getKonyLoggerInstance().log(0, logTag, "Insufficient permissions for setMyLocationEnabled API");
                        }
                    }
                });
            }
        } else {
            if (googleMap != null) googleMap.setMyLocationEnabled(myLocationEnabled);
        }

    }

    /**
     * Moves the camera to the MapBounds saved by storeMapBounds in the state listener. It rebuilds
     * a params table with the keys buildCameraBounds reads and hands it to setBounds, so nothing
     * happens while the map is null.
     */
    public void setRestoredBoundsToMap() {
        // check whether to restore
        if (!retainMapPositionOnRestore || stateChangeListener == null) return;

        MapBounds bounds = null;
        if (stateChangeListener.getState("mapBounds") != LuaNil.nil ) {
            bounds = (MapBounds)stateChangeListener.getState("mapBounds");
        }
        if (bounds == null) return;
        //set the bounds to map
        LuaTable mapParams = new LuaTable();
        LuaTable centerTable = new LuaTable();
        centerTable.setTable("lat", bounds.lat);
        centerTable.setTable("lon", bounds.lng);
        mapParams.setTable("center", centerTable);
        mapParams.setTable("zoom", bounds.zoom);
        mapParams.setTable("orientation", bounds.bearing);
        mapParams.setTable("viewingAngle", bounds.viewingAngle);
        this.setBounds(mapParams);
    }

    @Override
    public void setToolBarControls(boolean enable) {
        toolBarControls = enable;
        if (googleMap != null) googleMap.getUiSettings().setMapToolbarEnabled(toolBarControls);
    }

    @Override
    public void setWeight(float f) {
        parentlayout.width = 0;
        parentlayout.weight = f;

    }

    @Override
    public void setZoomControls(boolean value) {
        bZoomControl = value;
        if (googleMap != null) googleMap.getUiSettings().setZoomControlsEnabled(value);
    }

    @Override
    public void setZoomLevel(float value) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(value));
        }
        zoomLevel = value;
    }

    @Override
    public synchronized void storeMapBounds() {
        if (googleMap == null) {
            return;
        }

        if (this.mapBounds == null) {
            this.mapBounds = new MapBounds();
        }

        mapBounds.lat = googleMap.getCameraPosition().target.latitude;
        mapBounds.lng = googleMap.getCameraPosition().target.longitude;
        mapBounds.projection = googleMap.getProjection();
        mapBounds.bearing = googleMap.getCameraPosition().bearing;
        mapBounds.viewingAngle = googleMap.getCameraPosition().tilt;
        mapBounds.zoom = googleMap.getCameraPosition().zoom;
        if (this.stateChangeListener != null) this.stateChangeListener.updateState("mapBounds", mapBounds);
    }

    @Override
    public void updatePin(PinLocationData data) {
        for(int index = 0; index < pinLocations.size(); index++) {
            PinLocationData old = pinLocations.get(index);
            if(!data.id.equals(old.id)) continue;
            pinLocations.remove(index);
            pinLocations.add(index, data);
            Marker marker = (Marker) old.getMarker();
            if(marker != null) createUpdateMarker(marker, data);
            break;
        }
    }

    /**
     * Camera snapshot filled by storeMapBounds; bearing becomes orientation and tilt becomes
     * viewingAngle when turned into a Lua table.
     */
    public class MapBounds {
        public double lat;
        public double lng;
        public Projection projection;
        public float viewingAngle;
        public float bearing;
        public float zoom;
    }

    /**
     * Built-in callout dialog: the pin's short description as title, the long description on the
     * left and a column of cancel and right images on the right. A click on either image dismisses
     * it, and the right image also reports navigationPin to the selection listener.
     */
    public class PinDialog extends Dialog {

        /**
         * View id given to the image column so the description can be placed LEFT_OF it in the
         * RelativeLayout.
         */
        private static final int layoutId = 1;
        public TextView shortdesc = new TextView(context);
        public TextView longdesc = new TextView(context);
        private RelativeLayout container = new RelativeLayout(context);
        public ImageView rightimg = new ImageView(context);
        private ImageView cancelImage = new ImageView(context);

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == rightimg) {
                    if (onSelectListener != null) onSelectListener.onSelection(navigationPin);
                }
                dismiss();
            }

        };

        public PinDialog(Context context) {
            super(context);
            buildLayout();
        }

        public PinDialog(Context context, int theme) {
            super(context, theme);
            buildLayout();
        }

        private void buildLayout() {
            // Tapping outside or pressing back cancels the dialog.
            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);

            shortdesc.setTextSize(10);
            shortdesc.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            shortdesc.setTextColor(0xfeffffff);

            longdesc.setTextSize(14);
            longdesc.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            longdesc.setTextColor(0xfeffffff);
            longdesc.setGravity(Gravity.CENTER_VERTICAL);

            rightimg.setImageDrawable(KonySkin.getImageDrawable("ic_map_righticon.png"));
            cancelImage.setImageDrawable(KonySkin.getImageDrawable("ic_map_cancelicon.png"));
            int padding = KonySkin.getScreenPixels(4);
            cancelImage.setPadding(padding, padding, padding, padding);
            padding = KonySkin.getScreenPixels(4);
            rightimg.setPadding(padding, padding, padding, padding);
            rightimg.setClickable(true);
            cancelImage.setClickable(true);
            rightimg.setOnClickListener(clickListener);
            cancelImage.setOnClickListener(clickListener);

            padding = KonySkin.getScreenPixels(4);
            container.setPadding(padding, padding, padding, padding);
            // Rounded grey background with a corner radius of 4.
            PaintDrawable pd = new PaintDrawable(0xffcccccc);
            pd.setCornerRadius(4);
            container.setBackgroundDrawable(pd);

            LinearLayout simage = new LinearLayout(context);
            simage.setOrientation(LinearLayout.VERTICAL);
            simage.addView(cancelImage);
            simage.addView(rightimg);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            simage.setId(layoutId);

            RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            tparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tparams.addRule(RelativeLayout.LEFT_OF, layoutId);

            longdesc.setLayoutParams(tparams);
            simage.setLayoutParams(params);

            container.addView(longdesc);
            container.addView(simage);
            this.setContentView(container);

        }

    }
}
