package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.TemplateUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boxes and tab panes hold child widgets: their views, clones, callbacks and tabs. */
@RunWith(RobolectricTestRunner.class)
public class ContainerTest {

    private static LuaTable table(Object... keysAndValues) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    private static LuaBox box(String id, Object... children) {
        LuaTable props = table(LuaWidget.ATTR_WIDGET_ID, id);
        for (Object child : children) {
            props.add(child);
        }
        return new LuaBox(props, null);
    }

    private static void startKonyMain() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
    }

    @Test
    public void boxLaysItsChildrenOutAndClonesThem() {
        startKonyMain();
        LuaBox inner = box("inner");
        LuaBox outer = box("outer", inner);
        assertSame(outer, inner.getParent());

        ViewGroup view = (ViewGroup) outer.getWidget();
        assertEquals(1, view.getChildCount());
        assertSame(inner.getWidget(), view.getChildAt(0));

        LuaBox clone = (LuaBox) outer.createClone(null, true);
        assertNotSame(outer, clone);
        LuaWidget innerClone = clone.getChildWidget("inner");
        assertNotSame(inner, innerClone);
        assertSame(innerClone, clone.getTable("inner"));

        outer.cleanup();
        assertEquals(LuaWidget.KONY_WIDGET_BACKUP, outer.widgetState);
    }

    @Test
    public void templateNeedsAScriptCloneWhenAChildHasATouchCallback() {
        LuaBox plain = box("row", box("a"), box("b"));
        assertArrayEquals(new Boolean[] {false, false},
                TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(plain));

        LuaBox touched = box("b");
        touched.setTable("onTouchStart", new Function());
        LuaBox row = box("row", box("a"), touched);
        assertArrayEquals(new Boolean[] {false, true},
                TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(row));

        LuaBox laidOut = box("c");
        laidOut.setTable(LuaWidget.ATTR_WIDGET_DO_LAYOUT, new Function());
        assertArrayEquals(new Boolean[] {true, true},
                TemplateUtil.isDoLayoutAndTouchCallbackRegisteredInContainer(box("row", laidOut)));
    }

    @Test
    public void tabVisibilityIsSetByTabId() {
        startKonyMain();
        LuaBox first = box("tab1");
        LuaBox second = box("tab2");
        LuaTable props = table(LuaWidget.ATTR_WIDGET_ID, "tabs");
        props.add(first);
        props.add(second);
        LuaTabWidget tabs = new LuaTabWidget(props);
        second.getWidget();

        LuaTabWidget.setVisibilityOfWidget(tabs, "tab2", false);
        assertEquals(Boolean.FALSE, second.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE));
        assertEquals(View.GONE, second.getWidget().getVisibility());
        assertEquals(LuaNil.nil, first.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE));
    }
}
