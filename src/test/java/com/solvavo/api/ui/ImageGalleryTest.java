package com.solvavo.api.ui;

import static com.solvavo.api.ui.ShownForm.list;
import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.WindowsLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Image galleries and image strips on a shown form: each shows the app's images and one from a
 * loopback HTTP server, an image the app lacks shows imageWhenFailed, and a tap on an image sets
 * the widget's index and runs its onSelection on the script thread. A gallery shows the
 * selectedIndex it is made with, a strip with arrows fills its frame, and the strip library's
 * changes show on a strip, a cover flow and a scroll view strip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ImageGalleryTest {

    /** The app's icon and the image the tests give as imageWhenFailed (page_indicator_active). */
    public static final int ICON_BLUE = Color.rgb(0x1E, 0x6F, 0xD9);
    public static final int FAILED_ORANGE = Color.rgb(0xE8, 0x59, 0x0C);

    private final List<Object> selections = new ArrayList<Object>();
    private HttpServer server;
    private String url;

    @Before
    public void start() throws Exception {
        ShownForm.start();
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/red.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/red.png";
    }

    @After
    public void stop() {
        server.stop(0);
        ShownForm.stop();
    }

    /** Lets the image loader threads finish and the main thread take their results. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try {
                if (done.getAsBoolean()) return;
            } catch (AssertionError notYetSet) {
                // an image view with no bitmap yet: the loader has not answered, go on idling
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    public static void screenshot(String name) throws Exception {
        View root = KonyMain.getActContext().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Function onSelection() {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                selections.add(args[0]);
                selections.add(((LuaTable) args[0]).getTable(LuaImageGallery2.PROP_GALLERY_SELECTED_INDEX));
                return null;
            }
        };
    }

    private LuaTable images() {
        return list(list(table("img", "icon.png"), table("img", url), table("img", "missing.png")), "img");
    }

    public static int centerColor(Drawable drawable) {
        assertTrue(String.valueOf(drawable), drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void galleriesShowAppAndServerImagesAndReportTheTappedIndex() throws Exception {
        LuaImageGallery2 gallery2 = new LuaImageGallery2(table("id", "gallery2", "isVisible", true, "left", "0dp",
                "top", "0dp", "width", "100%", "height", "300dp", "data", images(), "imageWhenFailed",
                "page_indicator_active.png", "referenceWidth", 80.0, "referenceHeight", 80.0,
                "onSelection", onSelection()), new LuaTable(), new LuaTable());
        LuaImageGallary gallery = new LuaImageGallary(table("id", "gallery", "isVisible", true, "left", "0dp",
                "top", "320dp", "width", "100%", "height", "300dp", "data", images(), "imageWhenFailed",
                "page_indicator_active.png", "onSelection", onSelection()), new LuaTable(), new LuaTable());
        ShownForm.show(gallery2, gallery);
        final KonyImageGallery2 grid2 = (KonyImageGallery2) gallery2.getViewForAutomation();
        final KonyImageGallery grid = (KonyImageGallery) gallery.getViewForAutomation();
        idleUntil(() -> grid2.getChildCount() == 3 && grid.getChildCount() == 3
                && ((ImageView) grid2.getChildAt(1)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        screenshot("w13-galleries");

        for (AdapterView<?> view : new AdapterView<?>[] {grid2, grid}) {
            assertEquals(ICON_BLUE, centerColor(((ImageView) view.getChildAt(0)).getDrawable()));
            assertEquals(Color.RED, centerColor(((ImageView) view.getChildAt(1)).getDrawable()));
            // An image the app lacks shows imageWhenFailed.
            assertEquals(FAILED_ORANGE, centerColor(((ImageView) view.getChildAt(2)).getDrawable()));
        }

        tap(grid2, grid2.getChildAt(1));
        tap(grid, grid.getChildAt(2));

        assertEquals(4, selections.size());
        assertSame(gallery2, selections.get(0));
        assertEquals(1.0, selections.get(1));
        assertSame(gallery, selections.get(2));
        assertEquals(2.0, gallery.getTable(LuaImageGallary.PROP_GALLERY_FOCUSED_INDEX));
    }

    @Test
    public void gallery2ShowsTheSelectedIndexItIsMadeWith() throws Exception {
        LuaSkin normal = new LuaSkin();
        LuaSkin.setSkinAttribute("background_color", "c8c8c8", normal.getKonySkin());
        LuaSkin focus = new LuaSkin();
        LuaSkin.setSkinAttribute("background_color", "2e7d32", focus.getKonySkin());
        LuaImageGallery2 gallery2 = new LuaImageGallery2(table("id", "gallery2", "isVisible", true, "left", "0dp",
                "top", "0dp", "width", "100%", "height", "300dp", "data", list(list(table("img", "icon.png"),
                table("img", "missing.png"), table("img", "icon.png")), "img"), "imageWhenFailed",
                "page_indicator_active.png", "referenceWidth", 80.0, "referenceHeight", 80.0, "skin", normal,
                "focusSkin", focus, "selectedIndex", 1.0), new LuaTable(), new LuaTable());
        ShownForm.show(gallery2);
        final KonyImageGallery2 grid = (KonyImageGallery2) gallery2.getViewForAutomation();
        idleUntil(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        screenshot("w23-gallery2-selected");

        Bitmap drawn = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(drawn));
        for (int i = 0; i < 3; i++) {
            View item = grid.getChildAt(i);
            assertEquals("item " + i, i == 1 ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0xC8, 0xC8, 0xC8),
                    drawn.getPixel(item.getLeft() + 2, item.getTop() + 2));
        }
        assertEquals(1.0, gallery2.getTable(LuaImageGallery2.PROP_GALLERY_SELECTED_INDEX));
    }

    @Test
    public void galleriesMadeHiddenAreNotShown() throws Exception {
        LuaImageGallery2 gallery2 = new LuaImageGallery2(table("id", "gallery2", "isVisible", false, "left", "0dp",
                "top", "0dp", "width", "100%", "height", "100dp", "data", images()), new LuaTable(), new LuaTable());
        LuaImageGallary gallery = new LuaImageGallary(table("id", "gallery", "isVisible", false, "left", "0dp",
                "top", "100dp", "width", "100%", "height", "100dp", "data", images()), new LuaTable(), new LuaTable());
        ShownForm.show(gallery2, gallery);

        assertFalse(gallery2.getWidget().isShown());
        assertFalse(gallery.getWidget().isShown());
    }

    private LuaTable strip(String id, String top, Object... more) {
        LuaTable props = table("id", id, "isVisible", true, "left", "0dp", "top", top, "width", "100%",
                "height", "150dp", "data", images(), "imageWhenFailed", "page_indicator_active.png",
                "spaceBetweenImages", 10.0, "onSelection", onSelection());
        for (int i = 0; i < more.length; i += 2) {
            props.setTable(more[i], more[i + 1]);
        }
        return props;
    }

    @Test
    public void stripsAndCoverFlowShowAppAndServerImagesAndReportTheTappedIndex() throws Exception {
        LuaHImageStrip strip = new LuaHImageStrip(strip("strip", "0dp", "imageWhileDownloading",
                "page_indicator_inactive.png"), new LuaTable(), new LuaTable());
        LuaHImageStrip coverFlow = new LuaHImageStrip(strip("coverFlow", "200dp", "viewType", 4.0),
                new LuaTable(), new LuaTable());
        LuaHImageStrip2 strip2 = new LuaHImageStrip2(strip("strip2", "400dp", "imageWhileDownloading",
                "page_indicator_inactive.png", "selectedIndex", 1.0), new LuaTable(), new LuaTable());
        ShownForm.show(strip, coverFlow, strip2);
        final AdapterView<?>[] views = {(AdapterView<?>) strip.getViewForAutomation(),
                (AdapterView<?>) coverFlow.getViewForAutomation(), (AdapterView<?>) strip2.getViewForAutomation()};
        assertTrue(views[0] instanceof KonyHImageStrip);
        assertTrue(views[1] instanceof KonyCoverFlow);
        final ImageView[][] images = new ImageView[3][];
        for (int i = 0; i < 3; i++) {
            images[i] = new ImageView[3];
            for (int position = 0; position < 3; position++) {
                images[i][position] = find(views[i].getAdapter().getView(position, null, views[i]));
            }
        }
        idleUntil(() -> images[0][1].getDrawable() instanceof BitmapDrawable && images[1][1].getDrawable() != null
                && centerColor(images[2][1].getDrawable()) == Color.RED);
        screenshot("w13-strips");

        for (ImageView[] row : images) {
            assertEquals(ICON_BLUE, centerColor(row[0].getDrawable()));
            assertEquals(Color.RED, centerColor(row[1].getDrawable()));
            assertEquals(FAILED_ORANGE, centerColor(row[2].getDrawable()));
        }
        assertEquals(1.0, strip2.getTable(LuaHImageStrip2.ATTR_H_IMAGESTRIP_SELECTED_INDEX));

        for (int i = 0; i < 3; i++) {
            views[i].performItemClick(views[i].getAdapter().getView(2 - i, null, views[i]), 2 - i, 2 - i);
        }
        ShadowLooper.idleMainLooper();

        assertEquals(6, selections.size());
        assertSame(strip, selections.get(0));
        assertEquals(2.0, selections.get(1));
        assertSame(coverFlow, selections.get(2));
        assertEquals(1.0, selections.get(3));
        assertSame(strip2, selections.get(4));
        assertEquals(0.0, selections.get(5));
    }

    @Test
    public void stripWithArrowsShowsItsImagesAcrossItsWidthAndBothArrows() throws Exception {
        LuaHImageStrip strip = new LuaHImageStrip(strip("arrows", "40dp", "showArrows", true, "selectedIndex", 1.0,
                "imageWhileDownloading", "page_indicator_inactive.png"), new LuaTable(), new LuaTable());
        ShownForm.show(strip);
        final KonyHImageStrip gallery = (KonyHImageStrip) strip.getViewForAutomation();
        idleUntil(() -> gallery.getChildCount() == 3
                && centerColor(find(gallery.getChildAt(1)).getDrawable()) == Color.RED);
        screenshot("w23-strip-arrows");

        View root = KonyMain.getActContext().getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shown));
        ViewGroup arrows = (ViewGroup) gallery.getParent();
        assertEquals(0xFF555555, centerPixel(shown, arrows, arrows.getChildAt(1)));
        assertEquals(0xFF555555, centerPixel(shown, arrows, arrows.getChildAt(2)));
        // The gallery fills the strip's frame between the arrows, its images across it.
        assertEquals(arrows.getChildAt(1).getRight(), gallery.getLeft());
        assertEquals(arrows.getChildAt(2).getLeft(), gallery.getRight());
        assertEquals(strip.getWidget().getHeight(), gallery.getHeight());
        assertEquals(ICON_BLUE, centerColor(find(gallery.getChildAt(0)).getDrawable()));
        assertEquals(Color.RED, centerPixel(shown, gallery, gallery.getChildAt(1)));
        assertEquals(FAILED_ORANGE, centerColor(find(gallery.getChildAt(2)).getDrawable()));
    }

    /** Taps the last image, gives the strip one image, taps it and returns the index reported. */
    private Object tapAfterFewerImages(LuaHImageStrip widget) throws Exception {
        ShownForm.show(widget);
        AdapterView<?> view = (AdapterView<?>) widget.getViewForAutomation();
        view.performItemClick(view.getAdapter().getView(2, null, view), 2, 2);
        ShadowLooper.idleMainLooper();
        widget.setTable("data", list(list(table("img", "icon.png")), "img"));
        ShadowLooper.idleMainLooper();
        view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(4, selections.size());
        return selections.get(3);
    }

    @Test
    public void stripTakesATapAfterItsImagesAreReplacedByFewer() throws Exception {
        LuaHImageStrip strip = new LuaHImageStrip(strip("strip", "0dp", "imageWhileDownloading",
                "page_indicator_inactive.png"), new LuaTable(), new LuaTable());
        assertEquals(0.0, tapAfterFewerImages(strip));
    }

    @Test
    public void strip2TakesATapAfterItsImagesAreReplacedByFewer() throws Exception {
        LuaHImageStrip2 strip2 = new LuaHImageStrip2(strip("strip2", "0dp", "imageWhileDownloading",
                "page_indicator_inactive.png"), new LuaTable(), new LuaTable());
        assertEquals(0.0, tapAfterFewerImages(strip2));
    }

    /** The shown pixel at the centre of the child of the parent. */
    private static int centerPixel(Bitmap shown, View parent, View child) {
        int[] at = new int[2];
        parent.getLocationInWindow(at);
        return shown.getPixel(at[0] + child.getLeft() + child.getWidth() / 2,
                at[1] + child.getTop() + child.getHeight() / 2);
    }

    @Test
    public void stripLibraryRemovesAndSetsImagesOnStripAndCoverFlow() throws Exception {
        LuaHImageStrip strip = new LuaHImageStrip(strip("strip", "0dp", "imageWhileDownloading",
                "page_indicator_inactive.png"), new LuaTable(), new LuaTable());
        LuaHImageStrip coverFlow = new LuaHImageStrip(strip("coverFlow", "200dp", "viewType", 4.0),
                new LuaTable(), new LuaTable());
        ShownForm.show(strip, coverFlow);
        final AdapterView<?>[] views = {(AdapterView<?>) strip.getViewForAutomation(),
                (AdapterView<?>) coverFlow.getViewForAutomation()};
        Library strips = WindowsLib.createHImageStripLibInstance();
        for (LuaHImageStrip widget : new LuaHImageStrip[] {strip, coverFlow}) {
            strips.execute(1, new Object[] {widget, 1.0});
            strips.execute(0, new Object[] {widget, url, 0.0});
        }
        idleUntil(() -> views[0].getChildCount() == 2 && views[1].getChildCount() == 2
                && centerColor(find(views[0].getChildAt(0)).getDrawable()) == Color.RED
                && centerColor(find(views[1].getChildAt(0)).getDrawable()) == Color.RED);
        screenshot("w23-strip-library");

        for (AdapterView<?> view : views) {
            assertEquals(2, view.getChildCount());
            assertEquals(Color.RED, centerColor(find(view.getChildAt(0)).getDrawable()));
            assertEquals(FAILED_ORANGE, centerColor(find(view.getChildAt(1)).getDrawable()));
        }
    }

    @Test
    public void stripLibraryRemovesImagesFromAScrollViewStrip() throws Exception {
        LuaHImageStrip strip = new LuaHImageStrip(strip("scroll", "0dp", "viewType", 3.0), new LuaTable(),
                new LuaTable());
        ShownForm.show(strip);
        final KonyHScrollView scroll = (KonyHScrollView) strip.getViewForAutomation();
        ViewGroup frames = (ViewGroup) scroll.getChildAt(0);
        assertEquals(3, frames.getChildCount());
        View last = frames.getChildAt(2);

        Library strips = WindowsLib.createHImageStripLibInstance();
        strips.execute(1, new Object[] {strip, 1.0});
        ShadowLooper.idleMainLooper();
        // The removed image's frame goes with it, so the strip shows the first and the last image.
        assertEquals(2, frames.getChildCount());
        assertSame(last, frames.getChildAt(1));

        strips.execute(2, new Object[] {strip});
        ShadowLooper.idleMainLooper();
        assertEquals(0, frames.getChildCount());
    }

    /** A finger's tap on the child of the list view. */
    static void tap(View list, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static ImageView find(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        return view instanceof ViewGroup ? find(((ViewGroup) view).getChildAt(0)) : null;
    }
}
