package com.solvavo.api.ui.segui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ImageGalleryTest;
import com.solvavo.api.ui.ShownForm;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page view segment: each row of its data is a page made from a clone of its row template,
 * and a tap on a page runs the script's onRowClick. The messages the program posts to the script
 * thread are run here by the program's VM.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaSegUIPageViewTest {

    private final List<List<Object>> clicks = new ArrayList<List<Object>>();

    @Before
    public void startMain() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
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
    public void stopScriptThread() {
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

    private static LuaFlexLayout flex(Object... properties) {
        return new LuaFlexLayout(table(properties), new LuaTable(), new LuaTable());
    }

    @Test
    public void rowsOfTheDataArePagesAndATapOnOneRunsOnRowClick() {
        LuaFlexLayout rowTemplate = flex("id", "pageTpl", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        LuaFlexLayout title = flex("id", "lblTitle", "isVisible", true, "left", "0dp", "top", "0dp", "width", "100%", "height", "50dp");
        rowTemplate.addChildren(new Object[] {rowTemplate, title});
        Function onRowClick = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                clicks.add(Arrays.asList(args));
                return null;
            }
        };
        LuaTable data = new LuaTable();
        data.add(table("title", "first"));
        data.add(table("title", "second"));
        LuaSegUIPageView segment = new LuaSegUIPageView(table("id", "segPages", "isVisible", true, "rowTemplate", rowTemplate,
                "widgetDataMap", table("lblTitle", "title"), "data", data, "onRowClick", onRowClick,
                "needPageIndicator", false), new LuaTable(), new LuaTable(), 0);

        // The pager makes its pages once it is in a window: the segment is shown in the activity's.
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(segment.getWidget(), new FrameLayout.LayoutParams(400, 600));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 600));
        shadowOf(Looper.getMainLooper()).idle();

        KonySegUIPageView pageView = (KonySegUIPageView) segment.getWidget();
        assertEquals(2, segment.getAdapter().getCount());
        ViewGroup firstPage = (ViewGroup) segment.getAdapter().getContainer().getChildAt(0);
        View row = firstPage.getChildAt(0);
        LuaSegUIPageView.PageViewAdapter.ViewHolder holder = (LuaSegUIPageView.PageViewAdapter.ViewHolder) row.getTag();
        assertNotSame(rowTemplate, holder.rowContainer);
        assertEquals("first", ((LuaTable) holder.rowContainer.getTable("lblTitle")).getTable("text"));
        assertEquals(0, pageView.getActivePageIndex());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, clicks.size());
        assertSame(segment, clicks.get(0).get(0));
        assertEquals(Arrays.<Object>asList(0.0, 0.0, true), clicks.get(0).subList(1, 4));
    }

    @Test
    public void aTappedPageStaysSelectedWhenTheSegmentRetainsSelection() {
        LuaFlexLayout rowTemplate = flex("id", "pageTpl", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        LuaTable data = new LuaTable();
        data.add(table("title", "first"));
        data.add(table("title", "second"));
        LuaSegUIPageView segment = new LuaSegUIPageView(table("id", "segPages", "isVisible", true, "rowTemplate", rowTemplate,
                "data", data, "retainSelection", true, "needPageIndicator", false), new LuaTable(), new LuaTable(), 0);
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(segment.getWidget(), new FrameLayout.LayoutParams(400, 600));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 600));
        shadowOf(Looper.getMainLooper()).idle();

        View row = ((ViewGroup) segment.getAdapter().getContainer().getChildAt(0)).getChildAt(0);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(row.isSelected());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageViewOnAShownFormShowsADotPerPageWithTheActivePageMarked() throws Exception {
        LuaFlexLayout rowTemplate = flex("id", "pageTpl", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        LuaTable data = new LuaTable();
        for (String title : new String[] {"first", "second", "third"}) {
            data.add(table("title", title));
        }
        LuaSegUIPageView segment = new LuaSegUIPageView(table("id", "segPages", "isVisible", true, "left", "0dp",
                "top", "0dp", "width", "100%", "height", "300dp", "rowTemplate", rowTemplate, "data", data,
                "needPageIndicator", true), new LuaTable(), new LuaTable(), 0);
        ShownForm.show(segment);
        ImageGalleryTest.screenshot("w13-page-dots");

        KonySegUIPageView pageView = (KonySegUIPageView) segment.getWidget();
        ViewGroup dots = (ViewGroup) pageView.getChildAt(pageView.getChildCount() - 1);
        assertEquals(3, dots.getChildCount());
        assertEquals(ImageGalleryTest.FAILED_ORANGE, ImageGalleryTest.centerColor(((ImageView) dots.getChildAt(0)).getDrawable()));
        assertEquals(Color.rgb(0xB4, 0xB4, 0xB4), ImageGalleryTest.centerColor(((ImageView) dots.getChildAt(1)).getDrawable()));
    }

    @Test
    public void aContentOffsetSetBeforeThePageViewIsLaidOutDoesNotStopIt() {
        LuaFlexLayout rowTemplate = flex("id", "pageTpl", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        LuaTable data = new LuaTable();
        data.add(table("title", "first"));
        data.add(table("title", "second"));
        LuaSegUIPageView segment = new LuaSegUIPageView(table("id", "segPages", "isVisible", true, "rowTemplate", rowTemplate,
                "data", data), new LuaTable(), new LuaTable(), 0);

        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(segment.getWidget(), new FrameLayout.LayoutParams(400, 600));
        // the pager has no width yet
        segment.setTable("contentOffset", table("x", "0dp", "y", "0dp"));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 600));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, segment.getAdapter().getCount());
        assertEquals(0, ((KonySegUIPageView) segment.getWidget()).getActivePageIndex());
    }

    @Test
    public void getRowByIndexGivesTheRowOfTheShownPageAfterMovingToTheThird() {
        LuaFlexLayout rowTemplate = flex("id", "pageTpl", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        LuaFlexLayout title = flex("id", "lblTitle", "isVisible", true, "left", "0dp", "top", "0dp", "width", "100%", "height", "50dp");
        rowTemplate.addChildren(new Object[] {rowTemplate, title});
        LuaTable data = new LuaTable();
        for (String name : new String[] {"first", "second", "third"}) {
            data.add(table("title", name));
        }
        LuaSegUIPageView segment = new LuaSegUIPageView(table("id", "segPages", "isVisible", true, "rowTemplate", rowTemplate,
                "widgetDataMap", table("lblTitle", "title"), "data", data, "needPageIndicator", false),
                new LuaTable(), new LuaTable(), 0);
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(segment.getWidget(), new FrameLayout.LayoutParams(400, 600));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 600));
        shadowOf(Looper.getMainLooper()).idle();

        ((KonySegUIPageView) segment.getWidget()).setActivePageIndex(2);
        shadowOf(Looper.getMainLooper()).idle();

        LuaTable row = segment.getRowByIndex(0, 2);
        assertEquals("third", ((LuaTable) row.getTable("lblTitle")).getTable("text"));
    }

    @Test
    public void sectionDataWithAnEmptySectionBeforeAnotherGivesThePagesOfBoth() {
        LuaFlexLayout rowTemplate = flex("id", "pageTpl", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        LuaTable data = new LuaTable();
        for (String name : new String[] {"first", "", "third"}) {
            LuaTable section = new LuaTable();
            if (!name.isEmpty()) {
                LuaTable rows = new LuaTable();
                rows.add(table("title", name));
                section.add("head " + name);
                section.add(rows);
            }
            data.add(section);
        }
        LuaSegUIPageView segment = new LuaSegUIPageView(table("id", "segPages", "isVisible", true, "rowTemplate", rowTemplate,
                "data", data, "needPageIndicator", false), new LuaTable(), new LuaTable(), 0);

        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(segment.getWidget(), new FrameLayout.LayoutParams(400, 600));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 600));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, segment.getAdapter().getCount());
    }

    @Test
    public void aPropertySetAfterTheTableStructureFlagIsApplied() {
        LuaFlexLayout rowTemplate = flex("id", "pageTpl", "isVisible", true, "layoutType", 1.0, "width", "100%", "height", "100%");
        LuaTable data = new LuaTable();
        data.add(table("title", "first"));
        LuaSegUIPageView segment = new LuaSegUIPageView(table("id", "segPages", "isVisible", true, "rowTemplate", rowTemplate,
                "data", data, "a11yEnableTableStructure", true, "needPageIndicator", false), new LuaTable(), new LuaTable(), 0);
        FrameLayout host = new FrameLayout(KonyMain.getActContext());
        host.addView(segment.getWidget(), new FrameLayout.LayoutParams(400, 600));
        KonyMain.getActContext().addContentView(host, new FrameLayout.LayoutParams(400, 600));
        shadowOf(Looper.getMainLooper()).idle();

        segment.setTable("widgetDataMap", table("lblTitle", "title"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("title", ((LuaTable) segment.getTable("widgetDataMap")).getTable("lblTitle"));
    }
}
