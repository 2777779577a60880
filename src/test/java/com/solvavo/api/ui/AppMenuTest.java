package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;

import com.solvavo.android.KonyMain;
import com.solvavo.api.WindowsLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The app menus become KonyMain's options menu; the loading screen blocks until dismissed. */
@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {

    private static KonyMain startKonyMain() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(KonyMain.class, launcher).setup().get();
    }

    private static LuaTable item(String id, String title) {
        return item(id, title, new Function());
    }

    private static LuaTable item(String id, String title, Function callback) {
        LuaTable item = new LuaTable();
        item.add(id);
        item.add(title);
        item.add(LuaNil.nil);
        item.add(callback);
        return item;
    }

    private static LuaTable items(LuaTable... entries) {
        LuaTable table = new LuaTable();
        for (LuaTable entry : entries) {
            table.add(entry);
        }
        return table;
    }

    private static String ids(Vector menu) {
        StringBuilder ids = new StringBuilder();
        for (Object item : menu) {
            ids.append(((KonyMenuItem) item).getId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void currentAppMenuIsTheOptionsMenu() {
        KonyMain main = startKonyMain();
        LuaAppMenu menus = LuaAppMenu.getInstance();

        menus.addMenu(items(item("home", "Home"), item("help", "Help")));
        assertEquals("home help", ids(main.getAppmenuitems()));

        menus.createAppMenu("account", items(item("profile", "Profile"), item("logout", "Log out")),
                null, null, new LuaTable());
        assertEquals("home help", ids(main.getAppmenuitems()));
        menus.setCurrentAppMenu("account");
        assertEquals("account", menus.getCurrentAppMenu());
        assertEquals("profile logout", ids(main.getAppmenuitems()));

        menus.addAppMenuItemAt("account", 1, item("settings", "Settings"));
        assertEquals("profile settings logout", ids(main.getAppmenuitems()));

        LuaTable hidden = new LuaTable();
        hidden.add("logout");
        menus.hideAppMenuItems(hidden);
        assertEquals("profile settings", ids(main.getAppmenuitems()));
        menus.showAppMenuItems(hidden);
        menus.removeAppMenuItemAt("account", 0);
        assertEquals("settings logout", ids(main.getAppmenuitems()));
    }

    @Test
    public void loadingScreenShowsUntilDismissed() {
        startKonyMain();
        LuaBlockUI loader = LuaBlockUI.getInstance();
        loader.setProperties(new Object[] {LuaNil.nil, "Loading", LuaNil.nil, Boolean.TRUE, Boolean.TRUE});
        loader.show();
        ShadowLooper.idleMainLooper();
        assertTrue(LuaBlockUI.isCurrentlyBlocked());

        LuaBlockUI.dismissBlockUI();
        ShadowLooper.idleMainLooper();
        assertFalse(LuaBlockUI.isCurrentlyBlocked());
    }

    @Test
    public void appMenuIsTheShownFormsOptionsMenuAndItsSelectionRunsTheItemsCallback() throws Exception {
        KonyMain main = startKonyMain();
        final List<Message> posted = new ArrayList<Message>();
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                posted.add(copy);
            }
        });
        try {
            Function help = new Function();
            WindowsLib.createAppMenuLibInstance().execute("setAppMenu", new Object[] {
                    items(item("home", "Home"), item("help", "Help", help)), LuaNil.nil, LuaNil.nil});
            // A form without menu items of its own shows the app menu.
            LuaForm form = ShownForms.show();

            Menu menu = new RoboMenu(main);
            main.onCreateOptionsMenu(menu);
            assertTrue(main.onPrepareOptionsMenu(menu));
            assertEquals(2, menu.size());
            assertEquals("Help", menu.getItem(1).getTitle().toString());

            assertTrue(main.onOptionsItemSelected(menu.getItem(1)));
            ShadowLooper.idleMainLooper();
            Message call = posted.get(posted.size() - 1);
            assertEquals(help, call.obj);
            assertEquals(form, call.getData().getSerializable("key0"));
        } finally {
            KonyMain.getVMThreadHandler().setHandler(null);
        }
    }
}
