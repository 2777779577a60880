package com.solvavo.api.ui;

import static com.solvavo.api.ui.ImageGalleryTest.screenshot;
import static com.solvavo.api.ui.ShownForm.list;
import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.LatLng;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.map.GoogleMapUtils;
import com.solvavo.api.map.HuaweiMapUtils;
import com.solvavo.api.map.KonyMapUtils;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The map on a shown form: its pins come from locationData, the map library that the script VM
 * registers draws a polyline through them and navigates to, adds, removes and clears pins on the
 * shown map, and a tap on a pin runs onPinClick on the script thread; the pin's dialog shows its
 * select arrow, whose tap runs onSelection. On a device without Google
 * Play services and with Huawei Mobile Services the map is the Huawei one (its SDK's stand-in
 * draws it); else it is the Google map's fragment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MapTest {

    private final List<Object[]> pinClicks = new ArrayList<Object[]>();
    private final List<Object[]> selections = new ArrayList<Object[]>();
    private Library mapLibrary;

    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        KonyApplication.setApplicationContext(app);
        KonyJSVM.disposeContext(null);
        new KonyJavaScriptVM().initJSVM(0, null);
        for (Library library : KonyJSVM.getLibraries()) {
            if ("kony.ui.Map".equals(library.getNameSpace())) {
                mapLibrary = library;
            }
        }
        ShownForm.start();
    }

    @After
    public void stop() {
        ShownForm.stop();
    }

    private static LuaTable location(String id, double lat, double lon, String name) {
        return table("id", id, "lat", lat, "lon", lon, "name", name, "desc", name + " branch");
    }

    private LuaMap showMap(LuaTable locationData) {
        LuaMap map = new LuaMap(table("id", "mapBranches", "isVisible", true, "left", "0dp", "top", "0dp",
                "width", "100%", "height", "100%", "zoomLevel", 14.0, "defaultPinImage", "icon.png", "locationData", locationData,
                "onPinClick", new Function() {
                    @Override
                    public Object[] execute(Object[] args) {
                        pinClicks.add(args);
                        return null;
                    }
                }, "onSelection", new Function() {
                    @Override
                    public Object[] execute(Object[] args) {
                        selections.add(args);
                        return null;
                    }
                }), new LuaTable(), new LuaTable());
        ShownForm.show(map);
        ShadowLooper.idleMainLooper();
        return map;
    }

    private void call(String method, Object... args) throws Exception {
        mapLibrary.execute(method, args);
        // Up to the next frames, whose layout passes end a camera move waiting for one.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The colour the map view draws a little above the place (where a pin's image is). */
    private static int colorAbove(com.huawei.hms.maps.MapView view, HuaweiMap map, LuaTable place, int up) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Point at = map.getProjection().toScreenLocation(latLng(place));
        return bitmap.getPixel(at.x, at.y - up);
    }

    private static LatLng latLng(LuaTable place) {
        return new LatLng((Double) place.getTable("lat"), (Double) place.getTable("lon"));
    }

    @Test
    public void huaweiMapShowsPinsAndPolylineAndTheMapLibraryActsOnIt() throws Exception {
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hmsCore);
        LuaTable first = location("p1", 12.9716, 77.5946, "MG Road");
        LuaTable second = location("p2", 12.9750, 77.6010, "Ulsoor");
        LuaTable locations = list(first, second, location("p3", 12.9660, 77.6050, "Domlur"));
        LuaMap map = showMap(locations);
        KonyHuaweiMap view = (KonyHuaweiMap) map.getViewForAutomation();
        HuaweiMap huaweiMap = view.getHuaweiMap();
        assertNotNull("the map fragment gave the map", huaweiMap);
        com.huawei.hms.maps.MapView mapView = ((KonyHuaweiMapFragment) view.mapFragment).mMapView;

        assertNotNull("the map library is registered", mapLibrary);
        call("navigateTo", map, 1.0, false);
        LatLng target = huaweiMap.getCameraPosition().target;
        assertEquals(12.9750, target.latitude, 1e-4);
        assertEquals(77.6010, target.longitude, 1e-4);
        call("addPolyline", map, table("id", "route", "locations", locations));
        screenshot("w13-map");
        // Each pin shows the default pin image (the app's icon) above its place; the polyline
        // runs through the places.
        for (Object place : locations.list) {
            assertEquals(ImageGalleryTest.ICON_BLUE, colorAbove(mapView, huaweiMap, (LuaTable) place, 24));
        }
        LuaTable between = table("lat", (12.9716 + 12.9750) / 2, "lon", (77.5946 + 77.6010) / 2);
        assertEquals(Color.RED, colorAbove(mapView, huaweiMap, between, 0));

        // A finger's tap on the second pin.
        Point at = huaweiMap.getProjection().toScreenLocation(latLng(second));
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, pinClicks.size());
        assertSame(map, pinClicks.get(0)[0]);
        assertEquals("p2", ((LuaTable) pinClicks.get(0)[1]).getTable("id"));

        LuaTable shantiNagar = location("p4", 12.9690, 77.5990, "Shanti Nagar");
        call("addPin", map, shantiNagar);
        assertEquals(ImageGalleryTest.ICON_BLUE, colorAbove(mapView, huaweiMap, shantiNagar, 24));
        call("removePin", map, first);
        assertTrue(ImageGalleryTest.ICON_BLUE != colorAbove(mapView, huaweiMap, first, 24));
        call("clear", map);
        assertTrue(ImageGalleryTest.ICON_BLUE != colorAbove(mapView, huaweiMap, second, 24));
        assertTrue(Color.RED != colorAbove(mapView, huaweiMap, between, 0));

        // The bounds are asked for without the map: the library refuses the call.
        try {
            mapLibrary.execute("getBounds", new Object[0]);
            fail();
        } catch (LuaError e) {
            assertEquals(11001, e.getErrorCode());
        }
    }

    /** A finger's tap on a view at x, y of its own. */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pinDialogShowsItsSelectArrowWhoseTapReachesOnSelection() throws Exception {
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hmsCore);
        LuaTable harbour = location("h1", 48.8566, 2.3522, "Harbour");
        LuaMap map = showMap(list(location("h0", 48.8600, 2.3400, "Market"), harbour));
        KonyHuaweiMap view = (KonyHuaweiMap) map.getViewForAutomation();
        com.huawei.hms.maps.MapView mapView = ((KonyHuaweiMapFragment) view.mapFragment).mMapView;
        Point at = view.getHuaweiMap().getProjection().toScreenLocation(latLng(harbour));
        tap(mapView, at.x, at.y - 10);

        KonyHuaweiMap.PinDialog dialog = view.getDialog();
        assertTrue(dialog.isShowing());
        View window = dialog.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        int[] arrow = new int[2];
        dialog.rightimg.getLocationInWindow(arrow);
        arrow[0] += dialog.rightimg.getWidth() / 2;
        arrow[1] += dialog.rightimg.getHeight() / 2;
        assertEquals(Color.rgb(46, 125, 50), shown.getPixel(arrow[0], arrow[1]));

        tap(window, arrow[0], arrow[1]);
        ShownForm.idle();
        assertTrue(!dialog.isShowing());
        assertEquals(1, selections.size());
        assertSame(map, selections.get(0)[0]);
        assertSame(harbour, selections.get(0)[1]);
    }

    @Test
    public void withMultipleCalloutsAFingersTapOnAPinReachesOnPinClick() throws Exception {
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hmsCore);
        LuaTable harbour = location("h1", 48.8566, 2.3522, "Harbour");
        LuaMap map = showMap(list(location("h0", 48.8600, 2.3400, "Market"), harbour));
        KonyHuaweiMap view = (KonyHuaweiMap) map.getViewForAutomation();
        view.setEnableMultipleCallouts(true);
        call("navigateTo", map, 1.0, false);

        Point at = view.getHuaweiMap().getProjection().toScreenLocation(latLng(harbour));
        tap(view, at.x, at.y - 10);
        assertEquals(1, pinClicks.size());
        assertEquals("h1", ((LuaTable) pinClicks.get(0)[1]).getTable("id"));
    }

    @Test
    public void huaweiMapBoundsGiveTheSpanBetweenTheCorners() throws Exception {
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hmsCore);
        LuaMap map = showMap(list(location("p1", 12.9716, 77.5946, "MG Road"), location("p2", 12.9750, 77.6010, "Ulsoor")));
        call("navigateTo", map, 1.0, false);

        LuaTable bounds = map.getBounds();
        LuaTable northeast = (LuaTable) bounds.getTable("northeast");
        LuaTable southwest = (LuaTable) bounds.getTable("southwest");
        double north = (Double) northeast.getTable("lat");
        double south = (Double) southwest.getTable("lat");
        double east = (Double) northeast.getTable("lon");
        double west = (Double) southwest.getTable("lon");
        assertTrue(north > south && east > west);
        assertEquals(north - south, (Double) bounds.getTable("latspan"), 1e-9);
        assertEquals(east - west, (Double) bounds.getTable("lonspan"), 1e-9);
    }

    @Test
    public void containsLocationIsFalseForAShapeWithAPointLackingItsLatitudeOrWithoutLocations() {
        LuaTable target = table("lat", 12.9700, "lon", 77.5980);
        LuaTable shape = table("locations", list(table("lat", 12.9600, "lon", 77.5900),
                table("lat", 12.9800, "lon", 77.5900), table("lon", 77.6100)));
        LuaTable noLocations = table("radius", 500.0);
        for (KonyMapUtils utils : new KonyMapUtils[] {new GoogleMapUtils(), new HuaweiMapUtils()}) {
            assertEquals(false, utils.containsLocation(new Object[] {1.0, target, shape}));
            assertEquals(false, utils.containsLocation(new Object[] {2.0, target, noLocations}));
        }
    }

    @Test
    public void googleMapShowsItsFragment() {
        LuaMap map = showMap(list(location("p1", 12.9716, 77.5946, "MG Road")));
        KonyMapV2 view = (KonyMapV2) map.getViewForAutomation();
        KonyMapV2Fragment fragment = (KonyMapV2Fragment) view.mapFragment;
        assertTrue(fragment.isAdded());
        assertSame(view, fragment.mMapView.getParent());
    }
}
