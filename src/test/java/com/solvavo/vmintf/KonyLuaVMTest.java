package com.solvavo.vmintf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyStartupInitializer;
import com.solvavo.api.CameraLib;
import com.solvavo.api.CryptoLib;
import com.solvavo.api.I18nLib;
import com.solvavo.api.MathLib;
import com.solvavo.api.NetworkLib;
import com.solvavo.api.StringLib;
import com.solvavo.api.TableLib;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaBox;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.Preferences;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.JavaMethod;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.LuaVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowLooper;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The Lua VM as KonyVMFactory makes it for a Lua app: init registers the Lua libraries with the
 * engine, which calls them by method index; each library's job through its registered instance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KonyLuaVMTest.ShadowAppBytecode.class)
public class KonyLuaVMTest {

    /**
     * The app's packaged Lua bytecode: its asset name is a hidden string, empty at run time, so
     * the asset opened under "" plays it (the engine stand-in reads none of it).
     */
    @Implements(AssetManager.class)
    public static class ShadowAppBytecode extends ShadowArscAssetManager14 {
        @RealObject
        private AssetManager assets;

        @Implementation
        protected InputStream open(String fileName) throws IOException {
            if (fileName.isEmpty()) {
                return new ByteArrayInputStream(new byte[0]);
            }
            return assets.open(fileName, AssetManager.ACCESS_STREAMING);
        }
    }

    @Before
    public void setUp() {
        KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
        // The program's start (its script thread, once per JVM) stores its first-run flags in the app's
        // preferences whenever its first message is done, under the same hidden (empty) key as the upgrade
        // state read here: the VM reads its upgrade state from preferences of their own.
        KonyStartupInitializer.preferences = new Preferences(
                RuntimeEnvironment.getApplication().createDeviceProtectedStorageContext());
        IKonyVM vm = KonyVMFactory.getKonyVM(KonyVMFactory.VM_TYPE_LUA);
        assertTrue(vm.init());
    }

    private static Library registered(Class<?> type) {
        for (Library library : LuaVM.getLibraries()) {
            if (type.isInstance(library)) {
                return library;
            }
        }
        fail(type.getName() + " is not registered");
        return null;
    }

    private static LuaTable list(Object... values) {
        LuaTable table = new LuaTable();
        for (Object value : values) {
            table.add(value);
        }
        return table;
    }

    @Test
    public void initRegistersTheLibrariesAndOneCalledByIndexReturnsItsResult() {
        assertEquals(40, LuaVM.getLibraries().length);
        Library string = registered(StringLib.class);

        assertArrayEquals(new Object[]{"olleh"}, string.execute(11, new Object[]{"hello"}));
    }

    @Test
    public void tableInsertRemoveSortAndConcat() throws Exception {
        Library table = registered(TableLib.class);
        LuaTable t = list(3.0, 1.0);
        table.execute(0, new Object[]{t, 2.0});
        table.execute(0, new Object[]{t, 1.0, 10.0});
        assertArrayEquals(new Object[]{"10,3,1,2"}, table.execute(2, new Object[]{t, ","}));

        table.execute(3, new Object[]{t});
        assertArrayEquals(new Object[]{"1 2 3 10"}, table.execute(2, new Object[]{t, " "}));
        // a script comparator (here a library method called back through Function): descending
        Function descending = new Function(new JavaMethod(new Library() {
            public String[] getMethods() { return new String[]{"gt"}; }
            public String getNameSpace() { return "test"; }
            public Object[] execute(int i, Object[] args) {
                return new Object[]{(Double) args[0] > (Double) args[1]};
            }
        }, 0), false);
        table.execute(3, new Object[]{t, descending});
        assertArrayEquals(new Object[]{"10-3", }, table.execute(2, new Object[]{t, "-", 1.0, 2.0}));

        assertArrayEquals(new Object[]{10.0}, table.execute(1, new Object[]{t, 1.0}));
        assertArrayEquals(new Object[]{1.0}, table.execute(1, new Object[]{t}));
        assertEquals(2, t.size());
        assertArrayEquals(new Object[]{LuaNil.nil}, table.execute(1, new Object[]{new LuaTable()}));
        try {
            table.execute(2, new Object[]{list("a", new LuaTable())});
            fail("a table is no string");
        } catch (LuaError e) {
            assertEquals(100, e.getErrorCode());
        }
    }

    @Test
    public void mathPowRandomRangeAndInteger() {
        Library math = registered(MathLib.class);
        assertArrayEquals(new Object[]{8.0}, math.execute(0, new Object[]{2.0, 3.0}));
        assertArrayEquals(new Object[]{3.0}, math.execute(1, new Object[]{9.0}));
        assertArrayEquals(new Object[]{-2.0}, math.execute(4, new Object[]{-2.7}));
        math.execute(3, new Object[]{7.0});
        for (int i = 0; i < 50; i++) {
            double r = (Double) math.execute(2, new Object[]{5.0, 7.0})[0];
            assertTrue(r == 5.0 || r == 6.0 || r == 7.0);
        }
        try {
            math.execute(2, new Object[]{3.0, 1.0});
            fail("empty interval");
        } catch (LuaError e) {
            assertEquals(101, e.getErrorCode());
        }
    }

    @Test
    public void i18nGivesTheTextOfTheCurrentLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            KonyI18n.createKonyI18n(RuntimeEnvironment.getApplication()).setResourceBundleFromFile(
                    new ByteArrayInputStream("greeting=Bonjour\n".getBytes(StandardCharsets.UTF_8)), "fr");
            Library i18n = registered(I18nLib.class);

            assertArrayEquals(new Object[]{"fr_FR"}, i18n.execute(1, null));
            assertArrayEquals(new Object[]{"Bonjour"}, i18n.execute(0, new Object[]{"greeting"}));
            assertArrayEquals(new Object[]{LuaNil.nil}, i18n.execute(0, new Object[]{"missing"}));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void cryptoHashesText() {
        Library crypto = registered(CryptoLib.class);

        assertArrayEquals(new Object[]{"2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824"},
                crypto.execute(6, new Object[]{"sha256", "hello"}));
    }

    @Test
    public void networkAvailabilityFollowsTheConnection() {
        Library net = registered(NetworkLib.class);
        assertArrayEquals(new Object[]{true}, net.execute(0, null));
    }

    @Test
    public void cameraReleasesACapturedPicturesBytes() {
        byte[] picture = {1, 2, 3};
        RawBytes raw = new RawBytes(picture);

        registered(CameraLib.class).execute(0, new Object[]{raw});

        assertNull(raw.getData());
        assertArrayEquals(new byte[]{'0', '0', '0'}, picture);
    }

    private static LuaBox box(String id, Object... children) {
        LuaTable props = list(children);
        props.setTable(LuaWidget.ATTR_WIDGET_ID, id);
        return new LuaBox(props, null);
    }

    @Test
    public void boxLibraryRemovesAChildThenAll() {
        LuaBox first = box("first");
        LuaBox second = box("second");
        LuaBox parent = box("parent", first, second);
        Library boxes = LuaVM.getLibraries()[6];

        boxes.execute(0, new Object[]{parent, first});

        assertEquals(1, parent.getChildWidgets().size());
        assertSame(second, parent.getChildWidgets().get(0));
        assertSame(LuaNil.nil, first.getTable(LuaWidget.ATTR_WIDGET_PARENT));
        boxes.execute(1, new Object[]{parent});
        assertTrue(parent.getChildWidgets().isEmpty());
    }

    @Test
    public void idleTimeoutCallsBackAfterTheIdleMinutesUntilUnregistered() {
        final List<Object> calls = new ArrayList<Object>();
        Function onIdle = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                calls.add("idle");
                return null;
            }
        };
        Library app = LuaVM.getLibraries()[21];

        app.execute(0, new Object[]{1.0, onIdle});
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(calls.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, calls.size());

        app.execute(0, new Object[]{1.0, onIdle});
        app.execute(1, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(1, calls.size());
    }
}
