package com.example.androidapptentivewrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.apptentive.android.sdk.ApptentiveInternal;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Apptentive registration as a script asks for it: through the ApptentiveWrapper FFI library that
 * KonyJavaScriptVM registers, in an app whose application class is the wrapper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AndroidApptentiveWrapper.class)
public class AndroidApptentiveWrapperTest {

    @Test
    public void registerFromTheScriptRegistersApptentiveOnlyWithKeyAndSignature() {
        // a device has an Android ID (Robolectric's has none), which the SDK needs
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        KonyJSVM.disposeContext(null);
        new KonyJavaScriptVM().initJSVM(0, null);
        JSLibrary apptentive = null;
        for (Library library : KonyJSVM.getLibraries()) {
            if ("ApptentiveWrapper".equals(library.getNameSpace())) {
                apptentive = (JSLibrary) ((JSLibrary) library).getClasses()[0];
            }
        }
        Object wrapper = apptentive.createInstance(new Object[0]);
        Object[] ok = {LuaNil.nil, 0.0};

        assertArrayEquals(ok, apptentive.execute(2, new Object[]{wrapper, "key", LuaNil.nil}));
        assertFalse(ApptentiveInternal.isApptentiveRegistered());

        assertArrayEquals(ok, apptentive.execute(2, new Object[]{wrapper, "key", "signature"}));
        assertTrue(ApptentiveInternal.isApptentiveRegistered());
        assertArrayEquals(ok, apptentive.execute(1, new Object[]{wrapper, "c42"}));
    }
}
