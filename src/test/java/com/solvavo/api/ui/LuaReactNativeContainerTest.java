package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.shell.MainReactPackage;
import com.solvavo.android.KonyMain;
import com.solvavo.reactNative.bridge.KonyReactNativeModule;
import com.solvavo.reactNative.bridge.KonyReactNativePackage;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The React Native container widget as the scripts make it: its view is a React root view that starts the app's
 * module from the app's bundle, with the main, Kony and the named native module packages (a name that is no class
 * is skipped); the Kony package gives the Kony module.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaReactNativeContainerTest {

    @Test
    public void rootViewStartsTheAppsModuleWithTheKonyModule() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        LuaTable basic = new LuaTable();
        basic.setTable("id", "rn1");
        basic.setTable("reactNativeAppID", "demo");
        basic.setTable("isVisible", Boolean.TRUE);
        LuaTable packages = new LuaTable();
        packages.add("no.such.Package");
        packages.add(MainReactPackage.class.getName());
        LuaTable psp = new LuaTable();
        psp.setTable("nativeModulePackages", packages);

        KonyReactNativeContainer view = (KonyReactNativeContainer) new LuaReactNativeContainer(basic, new LuaTable(), psp).getWidget();
        shadowOf(Looper.getMainLooper()).idle();

        ReactInstanceManager manager = view.getReactInstanceManager();
        assertSame(view.reactInstanceManager, manager);
        assertEquals("demo", view.getJSModuleName());
        assertEquals("demo/index.android.bundle", manager.getJSBundleAssetName());
        assertEquals(3, manager.getPackages().size());
        assertEquals(KonyReactNativePackage.class, manager.getPackages().get(1).getClass());
        assertEquals(MainReactPackage.class, manager.getPackages().get(2).getClass());
        KonyReactNativeModule module = manager.getCurrentReactContext().getNativeModule(KonyReactNativeModule.class);
        assertNotNull(module);
        assertEquals("reactNative", module.getName());
        assertNull(view.blockUI);
    }

    @Test
    public void loadingScreenPostedWithNoFormIsNotShownOnceTheAppAttached() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        KonyMain activity = Robolectric.buildActivity(KonyMain.class, launcher).setup().get();
        KonyReactNativeContainer view = (KonyReactNativeContainer) new LuaReactNativeContainer(
                ShownForm.table("id", "rn2", "reactNativeAppID", "demo", "isVisible", Boolean.TRUE),
                new LuaTable(), new LuaTable()).getWidget();
        shadowOf(Looper.getMainLooper()).idle();

        // the view's posted show runs when the view is attached, after the app attached
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(LuaBlockUI.isCurrentlyBlocked());
    }
}
