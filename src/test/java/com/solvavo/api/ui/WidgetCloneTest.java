package com.solvavo.api.ui;

import static com.solvavo.api.ui.ShownForm.list;
import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solvavo.api.ui.flex.LuaFlexLayout;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.vm.LuaTable;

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
 * button reaches the button's onClick with that row's button.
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
}
