package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A skin set on a widget reaches its view: background colors in the skins' RRGGBBTT form. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSkinTest {

    private static LuaBox shownBox() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        LuaTable props = new LuaTable();
        props.setTable(LuaWidget.ATTR_WIDGET_ID, "box");
        LuaBox box = new LuaBox(props, null);
        box.getWidget();
        return box;
    }

    private static int backgroundColor(LuaWidget widget) {
        return ((ShapeDrawable) widget.getWidget().getBackground()).getPaint().getColor();
    }

    @Test
    public void backgroundColorOfTheScriptsBecomesTheViewBackground() {
        LuaBox box = shownBox();

        box.setBackgroundColor("ff000000");
        assertEquals(0xFFFF0000, backgroundColor(box));

        // The last two digits are the transparency in percent: 0x32 = 50 % lets half through.
        box.setBackgroundColor("00ff0032");
        assertEquals(0x8000FF00, backgroundColor(box));

        box.setBackgroundColor("0000ff64");
        assertEquals(0x000000FF, backgroundColor(box));
    }

    @Test
    public void themeSkinAttributesSetTheSkin() {
        KonySkin skin = new KonySkin();
        LuaSkin.setSkinAttribute("background_color", "336699", skin);
        LuaSkin.setSkinAttribute("border_width", 2.0, skin);
        assertEquals(0xFF336699, skin.getBackgroundColor());
        assertEquals(KonySkin.getScreenPixels(2), skin.getBorderWidth());

        LuaBox box = shownBox();
        box.setSkin(skin);
        assertEquals(0xFF336699, backgroundColor(box));
    }

    @Test
    public void visibilityPropertyReachesTheViewOnTheMainThread() throws Exception {
        final LuaBox box = shownBox();
        Thread scriptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                box.setPropertyOnMainThread(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.FALSE);
            }
        });
        scriptThread.start();
        scriptThread.join();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, box.getWidget().getVisibility());
        assertTrue(Boolean.FALSE.equals(box.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)));
    }
}
