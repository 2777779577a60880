package com.solvavo.api.ui.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.pulltorefresh.KonyPullPushView;
import com.solvavo.api.ui.Kony2DScrollView;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaSkin;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ShownForm;
import com.solvavo.api.ui.ShownForms;
import com.solvavo.js.api.JSFlexContainerLib;
import com.solvavo.js.api.JSWidgetLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Field;
import com.solvavo.api.ui.KonySkin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Flex containers as the scripts make them: LuaFlexLayout builds its KonyFlexLayout, which places
 * the children, scrolls, refreshes on a pull and reports gestures. Script callbacks that the
 * program posts to the script thread are collected by the handler that plays that thread here.
 * At xhdpi one dp is two pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class LuaFlexLayoutTest {

    private final List<Message> posted = new ArrayList<Message>();
    private final List<Object> called = new ArrayList<Object>();

    @Before
    public void startMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        // KonySkin and FlexUtil keep the screen metrics of the first test that used them (an app process has one
        // screen); this test is at xhdpi.
        Field metrics = KonySkin.class.getDeclaredField("displayMetrics");
        metrics.setAccessible(true);
        metrics.set(null, app.getResources().getDisplayMetrics());
        Field density = FlexUtil.class.getDeclaredField("density");
        density.setAccessible(true);
        density.setFloat(null, app.getResources().getDisplayMetrics().density);
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                posted.add(copy);
            }
        });
    }

    @After
    public void stopScriptThread() {
        KonyMain.getVMThreadHandler().setHandler(null);
    }

    private static LuaTable table(Object... keysAndValues) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    private static LuaFlexLayout flex(Object... properties) {
        return new LuaFlexLayout(table(properties), new LuaTable(), new LuaTable());
    }

    private Function recorder(final String name) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                called.add(name);
                return null;
            }
        };
    }

    /** Shows the container's view in a 400 x 800 pixel host, as a form shows its children. */
    private static FrameLayout show(LuaFlexLayout container) {
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(container.getWidget(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        host.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 400, 800);
        return host;
    }

    private static void drag(View view, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static void assertBounds(View view, int left, int top, int width, int height) {
        assertEquals("left", left, view.getLeft());
        assertEquals("top", top, view.getTop());
        assertEquals("width", width, view.getWidth());
        assertEquals("height", height, view.getHeight());
    }

    @Test
    public void freeFormContainerPlacesItsChildrenFromTheirDpAndPercentProperties() {
        LuaFlexLayout root = flex("id", "root", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        LuaFlexLayout topLeft = flex("id", "topLeft", "isVisible", true, "left", "10dp", "top", "25%", "width", "50%", "height", "40dp");
        LuaFlexLayout bottomRight = flex("id", "bottomRight", "isVisible", true, "right", "0dp", "bottom", "10dp", "width", "100dp", "height", "10%");
        root.addChildren(new Object[] {root, topLeft, bottomRight});

        show(root);

        assertSame(root.getWidget(), topLeft.getWidget().getParent());
        assertBounds(topLeft.getWidget(), 20, 200, 200, 80);
        assertBounds(bottomRight.getWidget(), 200, 700, 200, 80);
        // Children are reachable from the container by their ids, as the scripts address them.
        assertSame(topLeft, root.getTable("topLeft"));
    }

    @Test
    public void verticalFlowStacksItsChildrenOneBelowTheOther() {
        LuaFlexLayout root = flex("id", "root", "isVisible", true, "layoutType", 3.0, "width", "100%", "height", "100%");
        LuaFlexLayout first = flex("id", "first", "isVisible", true, "left", "0dp", "top", "5dp", "width", "100%", "height", "50dp");
        LuaFlexLayout second = flex("id", "second", "isVisible", true, "left", "0dp", "top", "5dp", "width", "50%", "height", "20%");
        root.addChildren(new Object[] {root, first, second});

        show(root);

        assertBounds(first.getWidget(), 0, 10, 400, 100);
        assertBounds(second.getWidget(), 0, 120, 200, 160);
    }

    @Test
    public void responsiveFormShownFromTheStartPlacesItsChildrenBySpanAndOffset() {
        LuaFlexLayout half = flex("id", "half", "isVisible", true, "height", "50dp", "responsiveConfig",
                table("span", table("portrait", 6.0, "landscape", 6.0), "offset", table("portrait", 3.0, "landscape", 3.0)));
        // A span that is no table of orientations is not read: that child takes no column.
        LuaFlexLayout wrong = flex("id", "wrong", "isVisible", true, "height", "50dp", "responsiveConfig", table("span", 6.0));
        LuaForm form = new LuaForm(table("id", "grid", "layoutType", 4.0), LuaForm.FORM_VERSION_FORM1);
        form.add(new Object[] {form, half, wrong});
        form.showLuaForm(false);
        shadowOf(Looper.getMainLooper()).idle();

        // The 640 pixel wide screen has 12 columns: offset 3 is 160 pixels, span 6 is 320.
        assertBounds(half.getWidget(), 160, 0, 320, 100);
        assertBounds(wrong.getWidget(), 480, 0, 0, 100);
    }

    @Test
    public void reversedResponsiveRowWithPaddingSetsItsChildrenSideBySideWithinThePadding() {
        LuaFlexLayout root = flex("id", "root", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        // Padding 5 is 5% of the root's 400 pixels on the left and on the right.
        LuaFlexLayout grid = new LuaFlexLayout(table("id", "grid", "isVisible", true, "layoutType", 4.0,
                "width", "100%", "height", "100%", "reverseLayoutDirection", true),
                table("padding", ShownForm.list(5.0, 0.0, 5.0, 0.0)), new LuaTable());
        LuaFlexLayout[] cells = new LuaFlexLayout[3];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = flex("id", "cell" + i, "isVisible", true, "height", "50dp", "responsiveConfig",
                    table("span", table("portrait", 4.0, "landscape", 4.0), "offset", table("portrait", 0.0, "landscape", 0.0)));
            grid.addChildren(new Object[] {grid, cells[i]});
        }
        root.addChildren(new Object[] {root, grid});

        show(root);

        // From the right padding leftwards, each cell right beside the one before it.
        assertEquals(380, cells[0].getWidget().getRight());
        assertEquals(cells[0].getWidget().getLeft(), cells[1].getWidget().getRight());
        assertEquals(cells[1].getWidget().getLeft(), cells[2].getWidget().getRight());
    }

    @Test
    public void responsiveScrollContainerWithPaddingInAParentThatIsNoFlexContainerPlacesItsChild() {
        // Padding 5 is 5% of the host's 400 pixels.
        LuaFlexLayout grid = new LuaFlexLayout(table("id", "grid", "isVisible", true, "layoutType", 4.0,
                "isScrollContainer", true, "scrollDirection", 2.0, "width", "100%", "height", "100%"),
                table("padding", ShownForm.list(5.0, 0.0, 5.0, 0.0)), new LuaTable());
        LuaFlexLayout cell = flex("id", "cell", "isVisible", true, "height", "50dp", "responsiveConfig",
                table("span", table("portrait", 12.0, "landscape", 12.0), "offset", table("portrait", 0.0, "landscape", 0.0)));
        grid.addChildren(new Object[] {grid, cell});

        FrameLayout host = show(grid);
        // The next layout pass, once the host has its width.
        cell.getWidget().requestLayout();
        host.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 400, 800);

        assertEquals(20, cell.getWidget().getLeft());
        assertEquals(380, cell.getWidget().getRight());
    }

    @Test
    public void scrollContainerScrollsItsContentAndPostsItsScrollEventsToTheScriptThread() {
        Function start = recorder("start");
        Function scrolling = recorder("scrolling");
        LuaFlexLayout scroller = flex("id", "scroller", "isVisible", true, "isScrollContainer", true, "layoutType", 1.0,
                "scrollDirection", 2.0, "enableScrolling", true, "width", "100%", "height", "100%",
                "onScrollStart", start, "onScrolling", scrolling);
        LuaFlexLayout tall = flex("id", "tall", "isVisible", true, "left", "0dp", "top", "0dp", "width", "100%", "height", "1000dp");
        scroller.addChildren(new Object[] {scroller, tall});

        View view = scroller.getWidget();
        assertTrue(view instanceof Kony2DScrollView);
        drag(show(scroller), 200, 700, 300);
        shadowOf(Looper.getMainLooper()).idle();

        // The finger travelled 400 pixels; the part before the touch slop does not scroll.
        assertTrue(view.getScrollY() > 300 && view.getScrollY() <= 400);
        LuaTable offset = (LuaTable) scroller.getTable(LuaFlexLayout.ATTR_FLEX_CONTENT_OFFSET_MEASURED);
        assertEquals(view.getScrollY() / 2.0, ((Number) offset.getTable("y")).doubleValue(), 1);
        // None runs on the main thread: each goes to the script thread with the container.
        assertTrue(called.isEmpty());
        assertSame(start, posted.get(0).obj);
        assertSame(scroller, posted.get(0).getData().getSerializable("key0"));
        assertSame(scrolling, posted.get(1).obj);
    }

    @Test
    public void scrollCallbackThatIsNoFunctionIsPassedOverInADragOnTheShownForm() {
        Function end = recorder("end");
        LuaFlexLayout scroller = flex("id", "flxNews", "isVisible", true, "isScrollContainer", true, "layoutType", 1.0,
                "scrollDirection", 2.0, "top", "30dp", "width", "100%", "height", "150dp",
                "onScrolling", "x", "onScrollEnd", end);
        LuaFlexLayout tall = flex("id", "flxStories", "isVisible", true, "width", "100%", "height", "600dp");
        scroller.addChildren(new Object[] {scroller, tall});
        ShownForms.show(scroller);
        KonyMain.getActContext().exitNativeSplashScreen();

        ShownForm.drag(scroller.getWidget(), 250, 50);
        ShownForm.idle();

        assertTrue(scroller.getWidget().getScrollY() >= 150);
        // The drag ends as a drag does: the scroll end goes to the script thread, "x" nowhere.
        assertEquals(1, posted.size());
        assertSame(end, posted.get(0).obj);
        assertSame(scroller, posted.get(0).getData().getSerializable("key0"));
    }

    @Test
    public void dragStartedInAScrollContainerOnATallFormScrollsTheContainerAndOneOutsideItTheForm() {
        Function scrolling = recorder("scrolling");
        LuaFlexLayout list = flex("id", "flxList", "isVisible", true, "isScrollContainer", true, "layoutType", 1.0,
                "scrollDirection", 2.0, "top", "20dp", "width", "100%", "height", "150dp", "onScrolling", scrolling);
        list.addChildren(new Object[] {list, flex("id", "flxRows", "isVisible", true, "width", "100%", "height", "600dp")});
        LuaFlexLayout page = flex("id", "flxPage", "isVisible", true, "top", "170dp", "width", "100%", "height", "1500dp");
        View form = ShownForms.show(list, page).getKonyForm().getScrollView();
        KonyMain.getActContext().exitNativeSplashScreen();

        ShownForm.drag(list.getWidget(), 250, 50);
        ShownForm.idle();
        assertTrue("container scrolled by " + list.getWidget().getScrollY(), list.getWidget().getScrollY() >= 150);
        assertEquals(0, form.getScrollY());
        assertSame(scrolling, posted.get(0).obj);
        assertSame(list, posted.get(0).getData().getSerializable("key0"));

        // A drag on the form beside the container scrolls the form.
        ShownForm.drag(page.getWidget(), 400, 100);
        ShownForm.idle();
        assertTrue("form scrolled by " + form.getScrollY(), form.getScrollY() >= 200);
    }

    @Test
    public void pullingTheContentDownFromItsTopRunsTheOnPullCallback() {
        Function onPull = recorder("pull");
        LuaFlexLayout scroller = flex("id", "scroller", "isVisible", true, "isScrollContainer", true, "layoutType", 1.0,
                "scrollDirection", 2.0, "width", "100%", "height", "100%", "scrollingEvents", table("onPull", onPull));
        LuaFlexLayout tall = flex("id", "tall", "isVisible", true, "left", "0dp", "top", "0dp", "width", "100%", "height", "1000dp");
        scroller.addChildren(new Object[] {scroller, tall});

        assertTrue(scroller.getWidget() instanceof KonyPullPushView);
        drag(show(scroller), 200, 100, 700);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, posted.size());
        assertSame(onPull, posted.get(0).obj);
        assertSame(scroller, posted.get(0).getData().getSerializable("key0"));
    }

    @Test
    public void tapOnTheContainerRunsItsTapGestureCallback() {
        LuaFlexLayout root = flex("id", "root", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        Function onTap = recorder("tap");
        String key = root.addGestureRecognizer(1, table("fingers", 1.0, "taps", 1.0), onTap);
        FrameLayout host = show(root);

        long t = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 60, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(key);
        assertEquals(1, posted.size());
        assertSame(onTap, posted.get(0).obj);
        LuaTable event = (LuaTable) posted.get(0).getData().getSerializable("key1");
        assertEquals(50.0, ((Number) event.getTable("gestureX")).doubleValue(), 0.5);
        assertEquals(800.0, ((Number) event.getTable("widgetHeight")).doubleValue(), 0.5);
    }

    @Test
    public void flexLibraryAddsWidgetsFromTheScriptThreadToAContainerOnAShownForm() throws Exception {
        final LuaFlexLayout root = flex("id", "root", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        ShownForms.show(root);
        final JSFlexContainerLib containers = new JSFlexContainerLib();

        LuaFlexLayout[] children = {flex("id", "header", "isVisible", true, "height", "50dp"),
                flex("id", "footer", "isVisible", true, "bottom", "0dp", "height", "50dp")};
        for (final LuaFlexLayout child : children) {
            ShownForms.onScriptThread(() -> containers.execute("add", new Object[] {root, child}));
        }

        for (LuaFlexLayout child : children) {
            assertSame(child.getTable("id") + " in the container", root.getWidget(), child.getWidget().getParent());
        }
        // No UI command is left queued, so a later add to this container is no repeat.
        assertFalse(LuaWidget.isCommandQueued());
    }

    @Test
    public void applyAnimationMovesAChildOfAShownContainerToTheEndValuesOfItsDefinitionTable() throws Exception {
        LuaFlexLayout badge = flex("id", "badge", "isVisible", true, "left", "10dp", "top", "10dp", "width", "40dp", "height", "30dp");
        LuaFlexLayout root = flex("id", "root", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        root.addChildren(new Object[] {root, badge});
        ShownForms.show(root);
        LuaTable definition = table("0", table("left", "10dp", "top", "10dp"), "100", table("left", "70dp", "top", "45dp"));

        new JSWidgetLib().execute("applyAnimation", new Object[] {badge, definition, table("duration", 0.4, "fillMode", 0.0), LuaNil.nil});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertBounds(badge.getWidget(), 140, 90, 80, 60);
    }

    @Test
    public void anAnimationReplacedWhileItRunsDoesNotJumpToItsEndValues() throws Exception {
        LuaFlexLayout badge = flex("id", "badge", "isVisible", true, "left", "10dp", "top", "10dp", "width", "40dp", "height", "30dp");
        LuaFlexLayout root = flex("id", "root", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        root.addChildren(new Object[] {root, badge});
        ShownForms.show(root);
        JSWidgetLib widgets = new JSWidgetLib();
        widgets.execute("applyAnimation", new Object[] {badge, table("0", table("left", "10dp"), "100", table("left", "70dp")),
                table("duration", 1.0, "fillMode", 0.0), LuaNil.nil});
        // a quarter of its second played
        ((ValueAnimator) badge.getAnimationObject().getAnimation()).setCurrentPlayTime(250);

        widgets.execute("applyAnimation", new Object[] {badge, table("0", table("opacity", 1.0), "100", table("opacity", 0.5)),
                table("duration", 0.2, "fillMode", 0.0), LuaNil.nil});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(badge.getWidget().getLeft() < 140);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void skinGivenAtCreationIsDrawnAsTheContainersBackground() {
        LuaSkin skin = new LuaSkin();
        LuaSkin.setSkinAttribute("background_color", "336699", skin.getKonySkin());
        LuaFlexLayout box = flex("id", "box", "isVisible", true, "skin", skin, "width", "100%", "height", "100%");
        ShownForms.show(box);

        View view = box.getWidget();
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        assertEquals(0xFF336699, drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }
}
