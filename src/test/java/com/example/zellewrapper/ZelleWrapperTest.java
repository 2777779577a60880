package com.example.zellewrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.zalmelin.library.sdk.R;
import com.zalmelin.library.zelle.mobile.sdk.activity.ZelleMobileLiteSDKActivity;
import com.zalmelin.library.zelle.mobile.sdk.bridge.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The payment launch as a script makes it: the ZelleWrapper FFI library that KonyJavaScriptVM
 * registers starts the payment activity, which posts the form to the chosen environment and
 * reports its events and the page's result back to the script's function.
 */
@RunWith(RobolectricTestRunner.class)
public class ZelleWrapperTest {
    private final List<Object> statuses = new ArrayList<Object>();

    private Library registered(String nameSpace) {
        for (Library library : KonyJSVM.getLibraries()) {
            if (nameSpace.equals(library.getNameSpace())) {
                return library;
            }
        }
        throw new AssertionError(nameSpace + " is not registered");
    }

    @Test
    public void launchFromTheScriptPostsTheFormAndCallsTheScriptBack() {
        Context app = RuntimeEnvironment.getApplication();
        KonyApplication.setApplicationContext(app);
        KonyJSVM.disposeContext(null);
        new KonyJavaScriptVM().initJSVM(0, null);
        KonyMain main = Robolectric.buildActivity(KonyMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Function callback = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                statuses.add(((Map<?, ?>) args[0]).get("status"));
                return null;
            }
        });

        JSLibrary zelle = (JSLibrary) ((JSLibrary) registered("ZelleWrapper")).getClasses()[0];
        Object wrapper = zelle.createInstance(new Object[0]);
        assertArrayEquals(new Object[]{LuaNil.nil, 0.0},
                zelle.execute(0, new Object[]{wrapper, "tok", "fi1", "app1", "QA", callback}));

        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        ActivityController<ZelleMobileLiteSDKActivity> controller =
                Robolectric.buildActivity(ZelleMobileLiteSDKActivity.class, started).setup();
        Bundle posted = new Bundle();
        controller.saveInstanceState(posted);
        assertEquals("https://sso-qa.example/sso/jwe", posted.getString("APP_ENVIRONMENT_URL"));
        assertEquals("fiId=fi1&pid=app1&activity=&token=tok", posted.getString("POST_FORM_DATA"));
        assertEquals("[SDKVisible]", statuses.toString());

        WebView webView = controller.get().findViewById(R.id.webview);
        ((WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).successCallback();
        controller.pause().stop();
        assertEquals("[SDKVisible, Success, SDKLostFocus, SDKInvisible]", statuses.toString());
    }

    @Test
    public void launchWithAnUnknownEnvironmentFailsOnceTheErrorIsAcknowledged() {
        // no page is loaded; the failure is reported when the error dialog's button is pressed
        Function callback = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                statuses.add(((Map<?, ?>) args[0]).get("status"));
                return null;
            }
        });
        ZelleWrapper wrapper = new ZelleWrapper();
        Context app = RuntimeEnvironment.getApplication();
        KonyApplication.setApplicationContext(app);
        KonyMain main = Robolectric.buildActivity(KonyMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        wrapper.launchZelle("tok", "fi1", "app1", "TEST", callback);

        ZelleMobileLiteSDKActivity activity = Robolectric.buildActivity(ZelleMobileLiteSDKActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(!statuses.contains("Error"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(statuses.contains("Error"));
        assertTrue(activity.isFinishing());
    }

    private ActivityController<ZelleMobileLiteSDKActivity> launched(String environment) {
        Function callback = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                statuses.add(((Map<?, ?>) args[0]).get("status"));
                return null;
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        KonyApplication.setApplicationContext(app);
        KonyMain main = Robolectric.buildActivity(KonyMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        new ZelleWrapper().launchZelle("tok", "fi1", "app1", environment, callback);
        return Robolectric.buildActivity(ZelleMobileLiteSDKActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void theErrorScreenOfAnUnknownEnvironmentKeepsItsStateOnARotation() {
        Bundle saved = new Bundle();
        launched("TEST").saveInstanceState(saved);
        assertEquals("fi1", saved.getString("fiId="));
    }

    @Test
    public void aCancelledContactPickAnswersThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ZelleMobileLiteSDKActivity activity = launched("QA").get();
        WebView webView = activity.findViewById(R.id.webview);
        ((WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).getDeviceContacts("pick1");

        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onDeviceContactMessageResponse('pick1',2001,null);",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
