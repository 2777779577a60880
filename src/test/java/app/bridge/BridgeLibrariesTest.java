package app.bridge;

import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.js.api.JSWidgetLib;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The libraries of the other version's registry that KonyJavaScriptVM registers (kony.i18n, ui,
 * _kony.mvc), called by their plain method names as the engine calls them, after the launcher start.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeLibrariesTest {
    private final List<Object[]> calls = new ArrayList<Object[]>();

    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        // KonySkin keeps the screen metrics of the first test that used it (an app process has one screen);
        // this test is at the default mdpi.
        ReflectionHelpers.setStaticField(KonySkin.class, "displayMetrics", app.getResources().getDisplayMetrics());
        KonyJSVM.disposeContext(null);
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        vm.initJSVM(0, null);
        // the main looper plays the script thread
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
        KonyMain.headerContainer = null;
        KonyI18n.createKonyI18n(RuntimeEnvironment.getApplication()).reset();
    }

    private static Library registered(Class<?> type) {
        for (Library library : KonyJSVM.getLibraries()) {
            if (type.isInstance(library)) {
                return library;
            }
        }
        fail(type.getName() + " is not registered");
        return null;
    }

    private Function recorder() {
        return KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                calls.add(args);
                return null;
            }
        });
    }

    private static LuaFlexLayout flex(Object... properties) {
        return new LuaFlexLayout(table(properties), new LuaTable(), new LuaTable());
    }

    /** A flex form holding the widgets, with the platform table given (or none). */
    private static LuaForm form(String id, LuaTable platform, final LuaWidget... widgets) {
        LuaTable props = table(LuaWidget.ATTR_WIDGET_ID, id, LuaForm.ATTR_FORM_LAYOUT_TYPE, 4.0);
        props.setTable(LuaForm.ATTR_FORM_ADDWIDGETS, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                LuaForm form = (LuaForm) args[0];
                for (LuaWidget widget : widgets) {
                    form.add(new Object[] {form, widget});
                }
                return null;
            }
        });
        return new LuaForm(props, new LuaTable(), platform != null ? platform : new LuaTable(), LuaForm.FORM_VERSION_FORM2);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void i18nGivesTheStringOfTheLocaleInUseAndFallsBackToTheDefaultLocale() throws Exception {
        Library i18n = registered(I18nLibrary.class);
        i18n.execute("setResourceBundle", new Object[] {table("greeting", "Hello", "bye", "Goodbye"), "en_US"});
        i18n.execute("setResourceBundle", new Object[] {table("greeting", "Bonjour"), "fr_FR"});
        i18n.execute("updateResourceBundle", new Object[] {table("thanks", "Merci"), "fr_FR"});
        i18n.execute("setDefaultLocale", new Object[] {"en_US"});

        assertArrayEquals(new Object[] {1.0}, i18n.execute("setCurrentLocale", new Object[] {"fr_FR"}));
        assertArrayEquals(new Object[] {"fr_FR"}, i18n.execute("getCurrentLocale", new Object[0]));
        assertArrayEquals(new Object[] {"Bonjour"}, i18n.execute("getLocalizedString", new Object[] {"greeting"}));
        assertArrayEquals(new Object[] {"Merci"}, i18n.execute("getLocalizedString", new Object[] {"thanks"}));
        // not in the French bundle: the default locale's text
        assertArrayEquals(new Object[] {"Goodbye"}, i18n.execute("getLocalizedString", new Object[] {"bye"}));
        assertNull(i18n.execute("getLocalizedString", new Object[] {"missing"}));

        // a locale without a bundle is refused and the one in use stays
        assertArrayEquals(new Object[] {0.0}, i18n.execute("setCurrentLocale", new Object[] {"de_DE"}));
        assertArrayEquals(new Object[] {"Bonjour"}, i18n.execute("getLocalizedString", new Object[] {"greeting"}));

        i18n.execute("setCurrentLocaleAsync", new Object[] {"en_US", recorder(), recorder(), "info"});
        idle(0);
        assertArrayEquals(new Object[] {"fr_FR", "en_US", "info"}, calls.get(0));
        assertArrayEquals(new Object[] {"Hello"}, i18n.execute("getLocalizedString", new Object[] {"greeting"}));

        i18n.execute("deleteResourceBundle", new Object[] {"fr_FR"});
        assertArrayEquals(new Object[] {false}, i18n.execute("isResourceBundlePresent", new Object[] {"fr_FR"}));
        try {
            i18n.execute("getLocalisedString", new Object[] {"greeting"});
            fail();
        } catch (LuaError e) {
            assertEquals(308, e.getErrorCode());
        }
    }

    @Test
    public void uiAnimationIsPlayedByAShownWidgetAndEndsWithItsCallback() throws Exception {
        Library ui = registered(UiLibrary.class);
        LuaFlexLayout box = flex("id", "box", "isVisible", true, "left", "0dp", "top", "0dp", "width", "100dp",
                "height", "50dp");
        form("frmAnim", null, box).showLuaForm(false);
        idle(0);
        View view = box.getWidget();

        Object animation = ui.execute("createAnimation", new Object[] {table(
                "0", table("left", "0dp", "opacity", 1.0),
                "100", table("left", "80dp", "opacity", 0.2))})[0];
        registered(JSWidgetLib.class).execute("animate", new Object[] {box, animation,
                table("duration", 0.5, "fillMode", 0.0), table("animationEnd", recorder())});
        // half way through its half second: half moved and faded
        ((ValueAnimator) box.getAnimationObject().getAnimation()).setCurrentPlayTime(250);
        assertEquals(0.6f, view.getAlpha(), 0.01f);
        assertEquals(40.0, (Double) box.getFlexLeft(0L), 1.0);
        assertTrue(calls.isEmpty());
        idle(500);
        assertEquals(0.2f, view.getAlpha(), 0.01f);
        assertEquals("80dp", box.getTable("left"));
        assertEquals(1, calls.size());

        // a definition without its 100 step is refused
        try {
            ui.execute("createAnimation", new Object[] {table("0", table("opacity", 1.0))});
            fail();
        } catch (LuaError e) {
            assertEquals(101, e.getErrorCode());
        }
    }

    @Test
    public void mvcShowsAFormWithTheAppLevelHeader() throws Exception {
        Library mvc = registered(MvcLibrary.class);
        LuaFlexLayout header = flex("id", "appHeader", "isVisible", true, "left", "0dp", "top", "0dp", "width", "100%",
                "height", "40dp");
        assertArrayEquals(new Object[] {8000}, mvc.execute("setAppLevelWidget", new Object[] {table("type", 1.0,
                "container", header)}));
        assertSame(header, KonyMain.headerContainer);
        // a header that is no flex container is refused
        assertArrayEquals(new Object[] {8003}, mvc.execute("setAppLevelWidget", new Object[] {table("type", 1.0,
                "container", "header")}));

        LuaForm form = form("frmHome", table(LuaForm.ATTR_APPLEVEL_WIDGET_CONFIG, table("header", table("enabled", true))),
                flex("id", "body", "isVisible", true, "top", "0dp", "width", "100%", "height", "100dp"));
        mvc.execute("showForm", new Object[] {form});
        idle(0);

        assertSame(form, LuaForm.getCurrentForm());
        View headerView = header.getWidget();
        assertTrue(headerView.isShown());
        assertSame(form.getKonyForm(), rootOf(headerView, form.getKonyForm()));
    }

    /** The ancestor of the view that is the form's view, or null. */
    private static Object rootOf(View view, Object formView) {
        for (Object parent = view.getParent(); parent != null; parent = ((ViewGroup) parent).getParent()) {
            if (parent == formView) {
                return parent;
            }
            if (!(parent instanceof ViewGroup)) {
                break;
            }
        }
        return null;
    }
}
