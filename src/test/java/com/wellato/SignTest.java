package com.wellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The signature capture that a script starts with Sign.getSign: the capture screen returns the
 * drawing, and the script function gets it as Base64 text.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    @Test
    public void capturedSignatureReachesTheScriptFunction() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        KonyMain main = Robolectric.buildActivity(KonyMain.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        final AtomicReference<Object> signature = new AtomicReference<Object>();

        Sign.getSign(KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                signature.set(args[0]);
                return null;
            }
        }));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureSignature.class.getName(), started.intent.getComponent().getClassName());

        CaptureSignature capture = Robolectric.buildActivity(CaptureSignature.class, started.intent).setup().get();
        capture.returnSignature();
        assertTrue(capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(1, shadowOf(capture).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(signature.get());
        assertEquals(result.getStringExtra("base64Image"), signature.get());
    }
}
