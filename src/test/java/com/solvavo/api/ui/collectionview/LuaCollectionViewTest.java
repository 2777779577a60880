package com.solvavo.api.ui.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.collectionview.model.CollectionViewModel;
import com.solvavo.api.ui.collectionview.model.Node;
import com.solvavo.api.ui.collectionview.model.RowInfo;
import com.solvavo.api.ui.collectionview.model.SectionData;
import com.solvavo.js.api.JSCollectionViewLib;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import com.solvavo.api.ui.KonySkin;
import com.solvavo.api.ui.flex.FlexUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The collection view as the scripts make it: its data in sections, each a header made from the
 * section header template and items made from the item template, laid out by its grid layout.
 * At xhdpi one dp is two pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class LuaCollectionViewTest {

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
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        KonyMain.setVM(vm);
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                vm.dispatch(msg);
            }
        });
    }

    @After
    public void stopVM() {
        KonyMain.getVMThreadHandler().setHandler(null);
        KonyMain.setVM(null);
    }

    private static LuaTable table(Object... keysAndValues) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    private static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            table.add(value);
        }
        return table;
    }

    private static LuaFlexLayout template(String id, String width, String height, String childId) {
        LuaFlexLayout template = new LuaFlexLayout(table("id", id, "isVisible", true, "layoutType", 1.0,
                "width", width, "height", height), new LuaTable(), new LuaTable());
        LuaFlexLayout child = new LuaFlexLayout(table("id", childId, "isVisible", true, "left", "0dp", "top", "0dp",
                "width", "100%", "height", "100%"), new LuaTable(), new LuaTable());
        template.addChildren(new Object[] {template, child});
        return template;
    }

    @Test
    public void sectionsAreLaidOutAsTheirHeaderFollowedByRowsOfItems() {
        LuaTable data = list(
                list(table("title", "Fruit"), list(table("name", "apple"), table("name", "pear"), table("name", "plum"))),
                list(table("title", "Nuts"), list(table("name", "hazel"))));
        LuaCollectionView collection = new LuaCollectionView(table("id", "cvFood", "isVisible", true,
                "itemTemplate", template("itemTpl", "50%", "50dp", "lblName"),
                "sectionHeaderTemplate", template("headerTpl", "100%", "30dp", "lblTitle"),
                "widgetDataMap", table("lblName", "name", "lblTitle", "title"), "data", data), 0);

        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(collection.getWidget(), new FrameLayout.LayoutParams(400, 800));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idle();

        KonyCollectionView view = (KonyCollectionView) collection.getWidget();
        assertEquals(6, view.getChildCount());
        // The header, two items side by side, the third item alone on its line (centred), the next
        // header and its item (the last, kept at the start of its line).
        int[][] expected = {{0, 0, 400, 60}, {0, 60, 200, 100}, {200, 60, 200, 100}, {100, 160, 200, 100},
                {0, 260, 400, 60}, {0, 320, 200, 100}};
        for (int i = 0; i < expected.length; i++) {
            View child = view.getChildAt(i);
            assertEquals("left of " + i, expected[i][0], child.getLeft());
            assertEquals("top of " + i, expected[i][1], child.getTop());
            assertEquals("width of " + i, expected[i][2], child.getWidth());
            assertEquals("height of " + i, expected[i][3], child.getHeight());
        }
    }

    @Test
    public void removeAtAnItemsIndexRemovesItFromTheShownForm() throws Exception {
        LuaCollectionView collection = new LuaCollectionView(table("id", "cvFood", "isVisible", true,
                "itemTemplate", template("itemTpl", "100%", "40dp", "lblName"),
                "sectionHeaderTemplate", template("headerTpl", "100%", "30dp", "lblTitle"),
                "widgetDataMap", table("lblName", "name", "lblTitle", "title"), "data", list(
                        list(table("title", "Fruit"), list(table("name", "apple"), table("name", "pear"))),
                        list(table("title", "Nuts"), list(table("name", "hazel"))))), 0);
        LuaForm form = new LuaForm(table("id", "frmFood"), LuaForm.FORM_VERSION_FORM1);
        form.add(new Object[] {form, collection});
        form.showLuaForm(false);
        KonyJSVM.disposeContext(null);
        new KonyJavaScriptVM().initJSVM(0, null);
        Library library = null;
        for (Library registered : KonyJSVM.getLibraries()) {
            library = registered instanceof JSCollectionViewLib ? registered : library;
        }

        // the library's method names are hidden: "" reaches its first, addAll
        library.execute("", new Object[] {collection, list(list(table("title", "Dried"), list(table("name", "fig"))))});
        // its removeAt(index) branch, behind another hidden name, calls this: the third item is the first nut
        collection.removeAt(2);
        // an index past the last item: logged, nothing removed
        collection.removeAt(9);
        shadowOf(Looper.getMainLooper()).idle();

        KonyCollectionView view = (KonyCollectionView) collection.getWidget();
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < view.getChildCount(); i++) {
            LuaContainer item = ((KonyCollectionViewBaseAdapter.ViewHolder) view.getChildViewHolder(view.getChildAt(i))).cloneBox;
            Object label = item.getTable("lblName") instanceof LuaTable ? item.getTable("lblName") : item.getTable("lblTitle");
            shown.add(((LuaTable) label).getTable("text"));
        }
        assertEquals(Arrays.<Object>asList("Fruit", "apple", "pear", "Nuts", "Dried", "fig"), shown);
    }

    @Test
    public void anAccessibilityServiceMovingOntoAnItemDoesNotSelectIt() {
        LuaCollectionView collection = new LuaCollectionView(table("id", "cvFood", "isVisible", true,
                "itemTemplate", template("itemTpl", "100%", "40dp", "lblName"),
                "sectionHeaderTemplate", template("headerTpl", "100%", "30dp", "lblTitle"),
                "selectionBehavior", 2.0, "widgetDataMap", table("lblName", "name", "lblTitle", "title"), "data",
                list(list(table("title", "Fruit"), list(table("name", "apple"), table("name", "pear"))))), 0);
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(collection.getWidget(), new FrameLayout.LayoutParams(400, 800));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AccessibilityManager) KonyMain.getActContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);

        // the header, then apple: a screen reader's focus lands on apple, then the user taps it
        View apple = ((KonyCollectionView) collection.getWidget()).getChildAt(1);
        apple.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        assertEquals(LuaNil.nil, collection.getTable("selectedItemIndices"));
        apple.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // section 0, its item 0
        LuaTable section = (LuaTable) ((LuaTable) collection.getTable("selectedItemIndices")).list.get(0);
        assertEquals(0.0, section.list.get(0));
        assertEquals(Arrays.<Object>asList(0.0), ((LuaTable) section.list.get(1)).list);
    }

    @Test
    public void scrollToItemAtIndexRightAfterDataIsSetOnAnEmptyCollectionDoesNotCrash() {
        LuaCollectionView collection = new LuaCollectionView(table("id", "cvFood", "isVisible", true,
                "itemTemplate", template("itemTpl", "100%", "40dp", "lblName"),
                "sectionHeaderTemplate", template("headerTpl", "100%", "30dp", "lblTitle"),
                "widgetDataMap", table("lblName", "name", "lblTitle", "title")), 0);
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(collection.getWidget(), new FrameLayout.LayoutParams(400, 800));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idle();

        // no row is laid out yet when the scroll is asked for
        collection.setData(list(list(table("title", "Fruit"), list(table("name", "apple"), table("name", "pear")))), null);
        collection.scrollToItemAtIndex(table("sectionIndex", 0.0, "itemIndex", 1.0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, ((KonyCollectionView) collection.getWidget()).getChildCount());
    }

    @Test
    public void sectionTemplatesSetOnDataWithoutSectionsKeepItsItemsShown() {
        LuaCollectionView collection = new LuaCollectionView(table("id", "cvFood", "isVisible", true,
                "itemTemplate", template("itemTpl", "100%", "40dp", "lblName"),
                "widgetDataMap", table("lblName", "name"), "data", list(table("name", "apple"), table("name", "pear"))), 0);
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(collection.getWidget(), new FrameLayout.LayoutParams(400, 800));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idle();

        collection.setTable("sectionHeaderTemplate", template("headerTpl", "100%", "30dp", "lblTitle"));
        collection.setTable("sectionFooterTemplate", template("footerTpl", "100%", "30dp", "lblNote"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ((KonyCollectionView) collection.getWidget()).getChildCount());
    }

    @Test
    public void itemAndLineSpacesStayAsSetWhenNewDataComes() {
        LuaCollectionView collection = new LuaCollectionView(table("id", "cvFood", "isVisible", true,
                "itemTemplate", template("itemTpl", "40%", "40dp", "lblName"), "minItemSpace", "10dp", "minLineSpace", "5dp",
                "widgetDataMap", table("lblName", "name"), "data", list(table("name", "apple"), table("name", "pear"))), 0);
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(collection.getWidget(), new FrameLayout.LayoutParams(400, 800));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idle();

        collection.setTable("data", list(table("name", "fig"), table("name", "lime"), table("name", "plum")));
        collection.setTable("minLineSpace", "5dp");
        shadowOf(Looper.getMainLooper()).idle();

        // two 160 pixel items a line: lime is placed by the 10dp item space (at 240 without it), and
        // plum starts the next line below the 5dp line space, once
        KonyCollectionView view = (KonyCollectionView) collection.getWidget();
        assertEquals(220, view.getChildAt(1).getLeft());
        assertEquals(90, view.getChildAt(2).getTop());
    }

    @Test
    public void dragAndDropMovesTheDraggedItemWhereItIsDropped() {
        LuaCollectionView collection = new LuaCollectionView(table("id", "cvFood", "isVisible", true, "enableReordering", true,
                "itemTemplate", template("itemTpl", "100%", "40dp", "lblName"), "widgetDataMap", table("lblName", "name"),
                "data", list(table("name", "apple"), table("name", "pear"), table("name", "plum"))), 0);
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(collection.getWidget(), new FrameLayout.LayoutParams(400, 800));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idle();

        // the user long-presses apple (rows of 80 pixels), drags it down over pear and lets go
        KonyCollectionView view = (KonyCollectionView) collection.getWidget();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 40, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
        for (int y = 50; y <= 130; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 130, 0));
        shadowOf(Looper.getMainLooper()).idle();

        List<Object> names = new ArrayList<Object>();
        for (Object row : ((LuaTable) collection.getTable("data")).list) {
            names.add(((LuaTable) row).getTable("name"));
        }
        assertEquals(Arrays.<Object>asList("pear", "apple", "plum"), names);
        // the drop selects apple where it landed: section 0, item 1
        assertEquals(Arrays.<Object>asList(0.0, 1.0), ((LuaTable) collection.getTable("selectedItemIndex")).list);
    }

    @Test
    public void theAdapterIndexOfARowOrFooterCountsThePositionsBeforeIt() {
        Node header = new Node(), row = new Node(), footer = new Node();
        SectionData section = new SectionData();
        section.rows = new Vector<RowInfo>(Arrays.asList(new RowInfo(new Node()), new RowInfo(row)));
        CollectionViewModel model = new CollectionViewModel(new Vector<SectionData>(Arrays.asList(section)));
        model.setHeaders(new Vector<Node>(Arrays.asList(header)));
        model.setFooters(new Vector<Node>(Arrays.asList(footer)));
        for (Node node : Arrays.asList(header, row, footer)) {
            assertSame(node, model.getNodeAt(model.getAdaptorIndexFromNode(node)));
        }
    }
}
