package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The browser's web view (KonyWeb): the address it loads for a widget's url and parameters, what
 * it tells the widget when a page fails, and a script's result handed back to the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyWebTest {

    private KonyWeb web;

    @Before
    public void startMain() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        KonyMain main = Robolectric.buildActivity(KonyMain.class, launcher).setup().get();
        web = new KonyWeb(main, 0);
    }

    @Test
    public void relativeUrlLoadsFromTheBundledWebFilesAndAbsoluteUrlCarriesTheParameters() {
        web.setUrl("page.html");
        web.loadContent();
        assertEquals("file:///android_asset/web/localfiles/page.html", shadowOf(web).getLastLoadedUrl());

        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("q", "1");
        web.setPostParams(params);
        web.setUrl("http://localhost/search");
        web.loadContent();
        assertEquals("http://localhost/search?q=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void failedPageReportsItsErrorAndIsNotReportedLoadedWhenItFinishes() {
        final List<Object[]> loads = new ArrayList<Object[]>();
        web.setPageLoadListener(new KonyWeb.PageLoadListener() {
            @Override
            public void onPageLoaded(boolean success, String url, String description, LuaTable errorObject) {
                loads.add(new Object[] { success, url, errorObject });
            }
        });
        KonyWeb.KonyWebViewClient client = web.new KonyWebViewClient();
        client.onReceivedError(web, -2, "host lookup", "http://localhost/missing");
        client.onPageFinished(web, "http://localhost/missing");

        assertEquals(1, loads.size());
        assertEquals(false, loads.get(0)[0]);
        LuaTable error = (LuaTable) loads.get(0)[2];
        assertEquals(1001, ((Number) error.getTable("errorCode")).intValue());
        assertEquals(-1, ((Number) error.getTable("httpStatusCode")).intValue());

        client.onPageFinished(web, "http://localhost/other");
        assertEquals(2, loads.size());
        assertEquals(true, loads.get(1)[0]);
    }

    @Test
    public void pageWithAnUntrustedCertificateIsCancelled() {
        final List<String> answers = new ArrayList<String>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslCertificate certificate = new SslCertificate("localhost", "localhost", new Date(), new Date());
        web.new KonyWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, "https://localhost/"));
        assertEquals(Arrays.asList("cancel"), answers);
    }

    @Test
    public void scriptResultReachesTheWidgetAndUndefinedIsNull() {
        final List<String> results = new ArrayList<String>();
        LuaWeb.JsResultCallback callback = new LuaWeb.JsResultCallback() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }
        };
        web.evaluateScript("1+1", callback);
        web.evaluateScript("undefinedThing", callback);
        KonyWeb.EvalJsInterfaceCallback bridge = web.new EvalJsInterfaceCallback();
        bridge.setReturnValue("1", "2");
        bridge.setReturnValue("2", "undefined");

        assertEquals(2, results.size());
        assertEquals("2", results.get(0));
        assertNull(results.get(1));
    }

    @Test
    public void scriptWithQuotesBackslashesAndNewlinesIsEvaluatedAsWritten() throws Exception {
        String script = "document.title = \"a\\\\b\";\ndocument.title";
        web.evaluateScript(script, new LuaWeb.JsResultCallback() {
            @Override
            public void onResult(String result) {
            }
        });

        String url = shadowOf(web).getLastLoadedUrl();
        String argument = url.substring(url.indexOf("eval(") + 5, url.length() - 2);
        assertEquals(script, new JSONArray("[" + argument + "]").getString(0));
    }
}
