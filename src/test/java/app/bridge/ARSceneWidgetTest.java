package app.bridge;

import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.ar.sceneform.ArSceneView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ar.KonyArFragment;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.js.api.JSWidgetLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The AR scene widget on a shown form: tracking puts its AR fragment (KonyArFragment, on the
 * Sceneform stand-in) in its view, and a tap on the scene that hits no model reaches the tap
 * gesture the script set through the widget library.
 */
@RunWith(RobolectricTestRunner.class)
public class ARSceneWidgetTest {
    private final List<Object[]> taps = new ArrayList<Object[]>();

    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        // a device with OpenGL ES 3.0, which the AR renderer needs
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        ARSceneWidget.arSupported = null;
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        KonyJSVM.disposeContext(null);
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        vm.initJSVM(0, null);
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                vm.dispatch(msg);
            }
        });
    }

    @After
    public void stop() {
        KonyMain.getVMThreadHandler().setHandler(null);
        ARSceneWidget.arSupported = null;
    }

    private static Library widgetLibrary() {
        for (Library library : KonyJSVM.getLibraries()) {
            if (library instanceof JSWidgetLib) {
                return library;
            }
        }
        throw new AssertionError("the widget library is not registered");
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 30, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackingSceneGoesThroughItsFragmentAndKeepsItsTapGesture() throws Exception {
        final ARSceneWidget scene = new ARSceneWidget(table("id", "arScene", "isVisible", true,
                "placeholderText", "Point the camera at a table", "left", "0dp", "top", "0dp", "width", "100%",
                "height", "300dp"), new LuaTable(), new LuaTable());
        final LuaFlexLayout body = new LuaFlexLayout(table("id", "flxBody", "isVisible", true, "top", "0dp",
                "width", "100%", "height", "100%"), new LuaTable(), new LuaTable());
        body.addChildren(new Object[] {body, scene});
        LuaTable props = table(LuaWidget.ATTR_WIDGET_ID, "frmAR", LuaForm.ATTR_FORM_LAYOUT_TYPE, 4.0);
        props.setTable(LuaForm.ATTR_FORM_ADDWIDGETS, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                ((LuaForm) args[0]).add(new Object[] {args[0], body});
                return null;
            }
        });
        new LuaForm(props, new LuaTable(), new LuaTable(), LuaForm.FORM_VERSION_FORM2).showLuaForm(false);
        shadowOf(Looper.getMainLooper()).idle();
        ArRendererView renderer = (ArRendererView) scene.getWidget();
        assertTrue(renderer.isShown());
        assertEquals(View.VISIBLE, renderer.loadingLabel.getVisibility());

        Function onTap = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                taps.add(args);
                return null;
            }
        };
        Object[] id = widgetLibrary().execute("setGestureRecognizer",
                new Object[] {scene, 1.0, table("fingers", 1.0, "taps", 1.0), onTap});
        assertArrayEquals(new Object[] {"1-0-0"}, id);

        scene.startTracking();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = KonyMain.getActContext().getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof KonyArFragment);
        ArSceneView sceneView = ((KonyArFragment) fragment).getArSceneView();
        assertSame(renderer, sceneView.getParent());
        assertEquals(View.GONE, renderer.loadingLabel.getVisibility());
        // no ARCore on this device: the scene runs without a session
        assertNull(sceneView.getSession());

        tap(sceneView);
        assertEquals(1, taps.size());
        assertSame(scene, taps.get(0)[0]);

        widgetLibrary().execute("removeGestureRecognizer", new Object[] {scene, id[0]});
        shadowOf(Looper.getMainLooper()).idle();
        tap(sceneView);
        assertEquals(1, taps.size());

        scene.stopTracking();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(KonyMain.getActContext().getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(View.VISIBLE, renderer.loadingLabel.getVisibility());
    }

    @Test
    public void tapGesturesAreKeptByFingersAndSlotUntilRemoved() throws Exception {
        Library widgets = widgetLibrary();
        ARSceneWidget scene = new ARSceneWidget(table("id", "arGestures"), new LuaTable(), new LuaTable());
        Object first = new Object();
        Object second = new Object();

        Object[] id = widgets.execute("addGestureRecognizer",
                new Object[] {scene, 1.0, table("fingers", 2.0, "taps", 2.0), first});
        widgets.execute("addGestureRecognizer", new Object[] {scene, 1.0, LuaNil.nil, second});
        Object[] swipe = widgets.execute("addGestureRecognizer", new Object[] {scene, 2.0, LuaNil.nil, second});

        // fingers-slot-type: a double tap is type 1, a single tap 0; only taps get an id
        assertEquals("2-0-1", id[0]);
        assertNull(swipe[0]);
        assertSame(first, scene.controllers.get(2).get(0).mGestureListener.gestureMap.get(1));
        assertSame(second, scene.controllers.get(1).get(0).mGestureListener.gestureMap.get(0));

        widgets.execute("removeGestureRecognizer", new Object[] {scene, id[0]});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(scene.controllers.get(2));
        assertEquals(1, scene.controllers.size());
    }

    @Test
    public void aTapGestureAddedAfterARemovalKeepsItsOwnSlot() throws Exception {
        Library widgets = widgetLibrary();
        ARSceneWidget scene = new ARSceneWidget(table("id", "arSlots"), new LuaTable(), new LuaTable());
        Object first = new Object();
        Object second = new Object();
        Object third = new Object();

        Object[] a = widgets.execute("addGestureRecognizer", new Object[] {scene, 1.0, LuaNil.nil, first});
        Object[] b = widgets.execute("addGestureRecognizer", new Object[] {scene, 1.0, LuaNil.nil, second});
        widgets.execute("removeGestureRecognizer", new Object[] {scene, a[0]});
        shadowOf(Looper.getMainLooper()).idle();
        widgets.execute("addGestureRecognizer", new Object[] {scene, 1.0, LuaNil.nil, third});

        // removing the second gesture leaves the third one
        widgets.execute("removeGestureRecognizer", new Object[] {scene, b[0]});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scene.controllers.get(1).size());
        assertSame(third, scene.controllers.get(1).valueAt(0).mGestureListener.gestureMap.get(0));
    }
}
