package com.example.androidapptentivewrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.apptentive.android.sdk.ApptentiveHelper;
import com.apptentive.android.sdk.ApptentiveInternal;
import com.apptentive.android.sdk.conversation.Conversation;
import com.apptentive.android.sdk.conversation.ConversationDispatchTask;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Apptentive as a script asks for it: through the ApptentiveWrapper FFI library that
 * KonyJavaScriptVM registers, in an app whose application class is the wrapper: registration, then
 * the customer id and an engaged event reach the SDK's conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AndroidApptentiveWrapper.class)
public class AndroidApptentiveWrapperTest {

    @Test
    public void registerFromTheScriptRegistersApptentiveOnlyWithKeyAndSignatureAndEngageReachesIt() throws Exception {
        // a device has an Android ID (Robolectric's has none), which the SDK needs
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // the app's activity is up, as in a running app (engage shows interactions from it)
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(KonyMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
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
        assertArrayEquals(ok, apptentive.execute(0, new Object[]{wrapper, "login"}));

        // read back on the SDK's conversation queue, after the calls queued there
        final Object[] reached = new Object[2];
        final CountDownLatch read = new CountDownLatch(1);
        ApptentiveHelper.dispatchConversationTask(new ConversationDispatchTask() {
            @Override
            protected boolean execute(Conversation conversation) {
                reached[0] = conversation.getPerson().getCustomData().get("customer_id");
                reached[1] = conversation.getEventData().getEventCountTotal("local#app#login");
                read.countDown();
                return true;
            }
        }, "read back");
        assertTrue(read.await(10, TimeUnit.SECONDS));
        assertArrayEquals(new Object[]{"c42", 1L}, reached);
    }
}
