package com.solvavo.api.ui;

import static com.solvavo.api.ui.ShownForm.list;
import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solvavo.api.WindowsLib;
import com.solvavo.js.api.JSBottomSheetLib;
import com.solvavo.api.ui.collectionview.LuaCollectionView;
import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.recyclerview.KonyRecyclerBaseAdapter;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.LuaSegUIPageView;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Widgets cloned as their own class: a segment in a shown form whose row template holds a label
 * and a button shows a label and a button in each row, with the row's data, and a tap on a row's
 * button reaches the button's onClick with that row's button; a segment cloned by the widget
 * library and added to the form shows its rows, and the other models clone as their own class; a
 * bottom sheet cloned by the widget library, displayed, shows its content, and keeps showing it when
 * given a number for skipCollapsed.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetCloneTest {

    private final List<List<Object>> clicks = new ArrayList<List<Object>>();

    @Before
    public void startMain() {
        ShownForm.start();
    }

    @After
    public void stopScriptThread() {
        ShownForm.stop();
    }

    @Test
    public void segmentRowsOfALabelAndAButtonShowTheirData() {
        LuaFlexLayout rowTemplate = new LuaFlexLayout(table("id", "rowContact", "isVisible", true, "layoutType", 1.0,
                "width", "100%", "height", "50dp"), new LuaTable(), new LuaTable());
        LuaLabel name = new LuaLabel(table("id", "lblName", "isVisible", true, "left", "0dp", "top", "0dp",
                "width", "60%", "height", "100%"), new LuaTable(), new LuaTable());
        LuaButton call = new LuaButton(table("id", "btnCall", "isVisible", true, "right", "0dp", "top", "0dp",
                "width", "30%", "height", "100%", "onClick", ShownForm.recorder(clicks)), new LuaTable(), new LuaTable());
        rowTemplate.addChildren(new Object[] {rowTemplate, name, call});
        LuaRecyclerSegUI contacts = new LuaRecyclerSegUI(table("id", "segContacts", "isVisible", true, "top", "0dp",
                "width", "100%", "height", "400dp", "rowTemplate", rowTemplate,
                "widgetDataMap", table("lblName", "name", "btnCall", "action"),
                "data", list(table("name", "Ann", "action", "Call Ann"), table("name", "Bob", "action", "Call Bob"))),
                new LuaTable(), new LuaTable(), 0);
        ShownForm.show(contacts);
        com.solvavo.api.ui.recyclerview.KonyRecyclerView view =
                (com.solvavo.api.ui.recyclerview.KonyRecyclerView) contacts.getWidget();

        assertEquals(2, view.getChildCount());
        String[] names = {"Ann", "Bob"};
        for (int i = 0; i < 2; i++) {
            LuaContainer row = ((com.solvavo.api.ui.recyclerview.KonyRecyclerBaseAdapter.ViewHolder)
                    view.getChildViewHolder(view.getChildAt(i))).cloneBox;
            LuaLabel rowName = (LuaLabel) row.getTable("lblName");
            LuaButton rowCall = (LuaButton) row.getTable("btnCall");
            assertNotSame(name, rowName);
            assertTrue(rowName.getWidget().isShown());
            assertEquals(names[i], WidgetsTest.find(rowName.getWidget(), TextView.class).getText().toString());
            assertEquals("Call " + names[i], WidgetsTest.find(rowCall.getWidget(), TextView.class).getText().toString());
        }

        LuaButton bobsCall = (LuaButton) ((com.solvavo.api.ui.recyclerview.KonyRecyclerBaseAdapter.ViewHolder)
                view.getChildViewHolder(view.getChildAt(1))).cloneBox.getTable("btnCall");
        bobsCall.getWidget().performClick();
        ShownForm.idle();
        assertSame(bobsCall, clicks.get(0).get(0));
    }

    @Test
    public void aSegmentClonedByTheWidgetLibraryShowsItsRowsOnTheForm() throws Exception {
        LuaFlexLayout rowTemplate = new LuaFlexLayout(table("id", "rowCity", "isVisible", true, "layoutType", 1.0,
                "width", "100%", "height", "40dp"), new LuaTable(), new LuaTable());
        LuaLabel city = new LuaLabel(table("id", "lblCity", "isVisible", true, "left", "0dp", "top", "0dp",
                "width", "100%", "height", "100%"), new LuaTable(), new LuaTable());
        rowTemplate.addChildren(new Object[] {rowTemplate, city});
        LuaRecyclerSegUI cities = new LuaRecyclerSegUI(table("id", "segCities", "isVisible", true, "top", "0dp",
                "width", "100%", "height", "200dp", "rowTemplate", rowTemplate, "widgetDataMap", table("lblCity", "city"),
                "data", list(table("city", "Oslo"), table("city", "Lima"), table("city", "Kyiv"))),
                new LuaTable(), new LuaTable(), 0);
        LuaForm form = ShownForm.show(cities);
        Library widgets = WindowsLib.createWidgetLibInstance();

        LuaWidget copy = (LuaWidget) widgets.execute("clone", new Object[] {cities, "copy"})[0];
        form.add(new Object[] {form, copy});
        ShownForm.idle();

        KonyRecyclerView view = (KonyRecyclerView) copy.getWidget();
        assertNotSame(cities.getWidget(), view);
        assertTrue(view.isShown());
        String[] names = {"Oslo", "Lima", "Kyiv"};
        assertEquals(names.length, view.getChildCount());
        for (int i = 0; i < names.length; i++) {
            LuaContainer row = ((KonyRecyclerBaseAdapter.ViewHolder) view.getChildViewHolder(view.getChildAt(i))).cloneBox;
            assertEquals(names[i], WidgetsTest.find(((LuaWidget) row.getTable("lblCity")).getWidget(), TextView.class)
                    .getText().toString());
        }

        // The other models the widget library clones come out as their own class too.
        LuaWidget[] models = {new LuaSegUIPageView(table("id", "segPages", "isVisible", true), 0),
                new LuaCollectionView(table("id", "cvTags", "isVisible", true), 0),
                new LuaDataGrid(table("id", "dgRates", "isVisible", true), new LuaTable(), new LuaTable()),
                new BottomSheetModel(table("peekHeight", 120.0)), new ToastWidgetModel(table("text", "Saved")),
                new KonyUserWidget(new LuaFlexLayout(table("id", "flxCard", "isVisible", true), new LuaTable(),
                        new LuaTable()), new Object[] {table("id", "uwCard", "isVisible", true)})};
        LuaWidget extended = new LuaRecyclerSegUI(table("id", "segExt", "isVisible", true, "isExtendedWidget", true),
                new LuaTable(), new LuaTable(), 0);
        assertSame(LuaRecyclerSegUI.class, widgets.execute("clone", new Object[] {extended, "copy"})[0].getClass());
        for (LuaWidget model : models) {
            Object clone = widgets.execute("clone", new Object[] {model, "copy"})[0];
            assertNotSame(model, clone);
            assertSame(model.getClass(), clone.getClass());
        }
    }

    @Test
    public void aBottomSheetClonedByTheWidgetLibraryShowsItsContent() throws Exception {
        LuaLabel note = new LuaLabel(table("id", "lblNote", "isVisible", true, "text", "Pay 40 EUR by Friday"),
                new LuaTable(), new LuaTable());
        BottomSheetModel sheet = new BottomSheetModel(table("contentWidget", note, "peekHeight", 300.0));
        ShownForm.show();
        LuaWidget copy = (LuaWidget) WindowsLib.createWidgetLibInstance().execute("clone", new Object[] {sheet, "copy"})[0];

        // The bottom sheet library compares hidden names: "" reaches its first branch, the display.
        for (Library library : KonyJSVM.getLibraries()) {
            if (library instanceof JSBottomSheetLib) {
                library.execute("", new Object[] {copy});
            }
        }
        ShownForm.idle();

        assertTrue(note.getWidget().isShown());
        assertEquals("Pay 40 EUR by Friday", WidgetsTest.find(note.getWidget(), TextView.class).getText().toString());

        // A value that is no boolean leaves skipCollapsed as it was.
        copy.setTable("skipCollapsed", 1.0);
        ShownForm.idle();
        assertTrue(note.getWidget().isShown());
    }
}
