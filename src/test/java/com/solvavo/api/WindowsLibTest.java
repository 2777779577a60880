package com.solvavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.solvavo.android.KonyMain;
import com.solvavo.api.imageprocessing.Image;
import com.solvavo.api.ui.LuaDataGrid;
import com.solvavo.api.ui.LuaImage2;
import com.solvavo.api.ui.ShownForm;
import com.solvavo.api.ui.ShownForms;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.js.api.JSCalendarLib;
import com.solvavo.js.api.JSDataGridLib;
import com.solvavo.js.api.JSSegmentedUI2Lib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** The widget libraries WindowsLib makes, called by name as their script libraries forward them. */
@RunWith(RobolectricTestRunner.class)
public class WindowsLibTest {

    private static LuaTable list(Object... items) {
        LuaTable table = new LuaTable();
        table.list.addAll(Arrays.asList(items));
        return table;
    }

    @Test
    public void dataGridLibraryFillsTheGridsTableOnTheMainThread() throws Exception {
        LuaDataGrid grid = new LuaDataGrid(new LuaTable(), new LuaTable(), new LuaTable());
        LuaTable column = new LuaTable();
        LuaTable row1 = new LuaTable();
        LuaTable row2 = new LuaTable();
        JSDataGridLib library = new JSDataGridLib();

        library.execute("setColumnDefinition", new Object[] { grid, list(column) });
        library.execute("setData", new Object[] { grid, list(row1, row2) });

        assertEquals(Arrays.asList(Arrays.asList(column), row1, row2), grid.getScrollCont().tableView);
        // a third argument leaves the table to be built later
        library.execute("setData", new Object[] { grid, list(row2), Boolean.TRUE });
        assertNull(grid.getScrollCont().tableView);
    }

    @Test
    public void imageFromXmlDrawsTheAppsDrawableAtItsSize() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        KonyMain main = Robolectric.buildActivity(KonyMain.class, launch).setup().get();
        int size = main.getResources().getDrawable(com.solvavo.android.R.drawable.icon, null).getIntrinsicWidth();

        Image image = LuaImage2.getImageFromXML("icon", null, null);

        assertEquals(size, image.getImageWidth());
        assertEquals(size, image.getImageHeight());
        assertNull(LuaImage2.getImageFromXML("nosuchdrawable", null, null));
    }

    @Test
    public void calendarAndImageLibrariesGiveTheScriptThreadWhatTheMainThreadComputed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(KonyMain.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        final JSCalendarLib calendar = new JSCalendarLib();
        final Library images = WindowsLib.createImage2LibInstance();

        Object[] today = (Object[]) ShownForms.onScriptThread(
                () -> calendar.execute("getCurrentDateAsDDMMYYYY", new Object[0]));
        Object[] icon = (Object[]) ShownForms.onScriptThread(
                () -> images.execute("getImageFromXML", new Object[] {"icon"}));

        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), today[0]);
        assertTrue(icon[0] instanceof Image);
        // The error of the main thread's call (no arguments) reaches the caller.
        try {
            ShownForms.onScriptThread(() -> calendar.execute("getCurrentDate", null));
            throw new AssertionError("getCurrentDate without arguments gave no error");
        } catch (LuaError e) {
            assertEquals(101, e.getErrorCode());
        }
    }

    @Test
    public void segmentLibraryCalledWithWrongArgumentsGivesItsErrorOnTheCallingThread() throws Exception {
        ShownForm.start();
        LuaTable props = new LuaTable();
        props.setTable("id", "lblCity");
        props.setTable("isVisible", true);
        LuaFlexLayout template = new LuaFlexLayout(props, new LuaTable(), new LuaTable());
        props = new LuaTable();
        props.setTable("id", "segCities");
        props.setTable("isVisible", true);
        props.setTable("rowTemplate", template);
        props.setTable("data", list(new LuaTable(), new LuaTable(), new LuaTable()));
        final LuaRecyclerSegUI segment = new LuaRecyclerSegUI(props, new LuaTable(), new LuaTable(), 0);
        ShownForms.show(segment);
        final JSSegmentedUI2Lib segments = new JSSegmentedUI2Lib();

        Object[][] wrongCalls = {{"addAll"}, {"removeAt", "segCities", 1.0}, {"selectedRowIndex", segment, list("a", "b")}};
        for (final Object[] call : wrongCalls) {
            try {
                ShownForms.onScriptThread(() -> segments.execute((String) call[0], Arrays.copyOfRange(call, 1, call.length)));
                throw new AssertionError(call[0] + " with wrong arguments gave no error");
            } catch (LuaError e) {
                assertEquals(11001, e.getErrorCode());
            }
        }
        ShownForms.onScriptThread(() -> segments.execute("selectedRowIndex", new Object[] {segment, list(0.0, 2.0)}));
        assertEquals(Arrays.asList(0.0, 2.0), ((LuaTable) segment.getTable("selectedRowIndex")).list);
        ShownForm.stop();
    }

    @Test
    public void formatCalendarDateAnswersTheComponentAScriptAsksFor() throws Exception {
        JSCalendarLib calendar = new JSCalendarLib();
        LuaTable components = new LuaTable();
        // The components' names are hidden (empty at run time); a script's string is not interned.
        components.setTable(0.0, new String(""));
        LuaTable date = new LuaTable();
        date.setTable("inputformat", "dd/MM/yyyy");
        date.setTable("date", "14/03/2021");
        date.setTable("calendarcomponents", components);

        Object[] result = calendar.execute("formatCalendarDate", new Object[] { null, date });

        assertEquals("2021", result[0]);
    }
}
