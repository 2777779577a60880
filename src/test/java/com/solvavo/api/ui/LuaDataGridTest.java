package com.solvavo.api.ui;

import static com.solvavo.api.ui.ShownForm.list;
import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.KonyErrors;
import com.solvavo.js.api.JSDataGridLib;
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
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data grid on a shown form, filled by the data grid library the script calls (its method
 * names are plain): its column headers above its rows, built again when its data change, and a
 * tapped row selected and told to the script's onRowClick on the script thread.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaDataGridTest {

    private final List<Object[]> clicks = new ArrayList<Object[]>();
    private boolean onScriptThread;

    @Before
    public void startMain() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        KonyJSVM.disposeContext(null);
        vm.initJSVM(0, null);
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onScriptThread = true;
                vm.dispatch(msg);
                onScriptThread = false;
            }
        });
    }

    @After
    public void stopScriptThread() {
        KonyMain.getVMThreadHandler().setHandler(null);
    }

    /** The text of each line of the grid's view, its cells joined by "|". */
    private static List<String> lines(LuaDataGrid grid) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup view = (ViewGroup) grid.getWidget();
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < view.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) view.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int c = 0; c < line.getChildCount(); c++) {
                text.append(c > 0 ? "|" : "").append(((TextView) line.getChildAt(c)).getText());
            }
            lines.add(text.toString());
        }
        return lines;
    }

    private static Library library() {
        Library library = null;
        for (Library registered : KonyJSVM.getLibraries()) {
            library = registered instanceof JSDataGridLib ? registered : library;
        }
        return library;
    }

    private static LuaSkin skin(String background, String font) {
        LuaSkin skin = new LuaSkin();
        LuaSkin.setSkinAttribute("background_color", background, skin.getKonySkin());
        LuaSkin.setSkinAttribute("font_color", font, skin.getKonySkin());
        return skin;
    }

    /** The colour the window shows at x, y of a view. */
    private static int shownAt(View view, int x, int y) {
        View root = view.getRootView();
        Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shown));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return shown.getPixel(at[0] + x, at[1] + y);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridShowsItsHeaderRowsAlternateRowsAndTappedRowInTheirSkinsAndItsLinesInItsColour() throws Exception {
        LuaDataGrid grid = new LuaDataGrid(table("id", "dgStock", "isVisible", true, "top", "0dp", "width", "100%",
                "height", "200dp", "headerSkin", skin("1A237E00", "FFFFFF00"), "rowNormalSkin", skin("FFF8E100", "3E272300"),
                "rowAlternateSkin", skin("E0F2F100", "004D4000"), "rowFocusSkin", skin("FFB30000", "00000000"),
                "gridlineColor", "C2185B"), new LuaTable(), new LuaTable());
        ShownForm.show(grid);
        library().execute("setColumnDefinition", new Object[] {grid, list(table("columnID", "item", "columnHeaderText", "Item"),
                table("columnID", "qty", "columnHeaderText", "Qty"))});
        library().execute("setData", new Object[] {grid, list(table("item", "Bolts", "qty", 40.0),
                table("item", "Nuts", "qty", 25.0), table("item", "Washers", "qty", 90.0))});
        ShownForm.idle();
        ViewGroup view = (ViewGroup) grid.getWidget();
        int[] shown = {0xFF1A237E, 0xFFFFF8E1, 0xFFE0F2F1, 0xFFFFF8E1};
        for (int i = 0; i < shown.length; i++) {
            View cell = ((ViewGroup) view.getChildAt(i)).getChildAt(0);
            assertEquals(shown[i], shownAt(cell, 2, 2));
            // the line right of the first cell and the one below it
            assertEquals(0xFFC2185B, shownAt(cell, cell.getWidth(), 2));
            assertEquals(0xFFC2185B, shownAt(cell, 2, cell.getHeight()));
        }
        assertEquals(0xFF004D40, ((TextView) ((ViewGroup) view.getChildAt(2)).getChildAt(1)).getCurrentTextColor());

        ImageGalleryTest.tap(view, view.getChildAt(3));
        ImageGalleryTest.screenshot("w23-grid");
        assertEquals(0xFFFFB300, shownAt(((ViewGroup) view.getChildAt(3)).getChildAt(1), 2, 2));
        ImageGalleryTest.tap(view, view.getChildAt(2));
        assertEquals(0xFFFFB300, shownAt(((ViewGroup) view.getChildAt(2)).getChildAt(0), 2, 2));
        assertEquals(0xFFFFF8E1, shownAt(((ViewGroup) view.getChildAt(3)).getChildAt(1), 2, 2));
    }

    /** The grid shown on a form with two columns and two rows; its view. */
    private static ViewGroup shownGrid(LuaDataGrid grid) throws Exception {
        ShownForm.show(grid);
        library().execute("setColumnDefinition", new Object[] {grid, list(table("columnID", "city", "columnHeaderText", "City"),
                table("columnID", "temp", "columnHeaderText", "Temp"))});
        library().execute("setData", new Object[] {grid, list(table("city", "Oslo", "temp", 4.0),
                table("city", "Lima", "temp", 19.0))});
        ShownForm.idle();
        return (ViewGroup) grid.getWidget();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridWithALineColourAndNoSkinsShowsItsCellsPlainAndOnlyItsLinesInTheColour() throws Exception {
        ViewGroup view = shownGrid(new LuaDataGrid(table("id", "dgPlain", "isVisible", true, "top", "0dp", "width", "100%",
                "height", "200dp", "gridlineColor", "1565c000"), new LuaTable(), new LuaTable()));
        for (int i = 0; i < 3; i++) {
            View cell = ((ViewGroup) view.getChildAt(i)).getChildAt(1);
            assertEquals(Color.WHITE, shownAt(cell, 2, 2));
            assertEquals(0xFF1565C0, shownAt(cell, cell.getWidth(), 2));
            assertEquals(0xFF1565C0, shownAt(cell, 2, cell.getHeight()));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void skinsAndLineColourSetOnAShownGridShowAtOnce() throws Exception {
        LuaDataGrid grid = new LuaDataGrid(table("id", "dgLive", "isVisible", true, "top", "0dp", "width", "100%",
                "height", "200dp"), new LuaTable(), new LuaTable());
        ViewGroup view = shownGrid(grid);
        grid.setTable("headerSkin", skin("1A237E00", "FFFFFF00"));
        grid.setTable("rowAlternateSkin", skin("E0F2F100", "004D4000"));
        grid.setTable("gridlineColor", "C2185B");
        ShownForm.idle();
        View header = ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        View alternate = ((ViewGroup) view.getChildAt(2)).getChildAt(0);
        assertEquals(0xFF1A237E, shownAt(header, 2, 2));
        assertEquals(0xFFE0F2F1, shownAt(alternate, 2, 2));
        assertEquals(0xFFC2185B, shownAt(alternate, alternate.getWidth(), 2));
    }

    @Test
    public void gridShowsItsHeadersAndRowsIsRebuiltWithNewDataAndTellsTheScriptOfATappedRow() throws Exception {
        Function onRowClick = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                assertTrue(onScriptThread);
                clicks.add(args);
                return null;
            }
        };
        LuaDataGrid grid = new LuaDataGrid(table("id", "dgScores", "isVisible", true, "width", "100%", "onRowClick", onRowClick),
                new LuaTable(), new LuaTable());
        LuaForm form = new LuaForm(table("id", "frmScores"), LuaForm.FORM_VERSION_FORM1);
        form.add(new Object[] {form, grid});
        form.showLuaForm(false);
        Library library = library();

        library.execute("setColumnDefinition", new Object[] {grid, list(table("columnID", "name", "columnHeaderText", "Player"),
                table("columnID", "score", "columnHeaderText", "Score"))});
        LuaTable ann = table("name", "Ann", "score", 12.0);
        library.execute("setData", new Object[] {grid, list(ann, table("name", "Bob", "score", 7.0))});
        assertEquals(Arrays.asList("Player|Score", "Ann|12.0", "Bob|7.0"), lines(grid));

        LuaTable cid = table("name", "Cid", "score", 30.0);
        library.execute("setData", new Object[] {grid, list(cid, ann)});
        assertEquals(Arrays.asList("Player|Score", "Cid|30.0", "Ann|12.0"), lines(grid));

        ((ViewGroup) grid.getWidget()).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0, grid.getTable("selectedIndex"));
        assertSame(ann, grid.getTable("selectedItem"));
        assertEquals(1, clicks.size());
        assertSame(grid, clicks.get(0)[0]);

        // setData without the data: the library answers with its error
        try {
            library.execute("setData", new Object[] {grid});
            fail();
        } catch (LuaError e) {
            assertEquals(KonyErrors.ERROR_CODE_INVALID_ARGUMENTS, e.getErrorCode());
        }
    }
}
