package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The Cordova browser widget: its web view loads the widget's page and the page's load reaches onSuccess. */
@RunWith(RobolectricTestRunner.class)
public class CordovaWebWidgetTest {

    @After
    public void stopScriptThread() {
        KonyMain.getVMThreadHandler().setHandler(null);
        KonyMain.setAppMode(1);
        KonyMain.setVM(null);
    }

    @Test
    public void loadsItsUrlAndReportsTheLoadedPage() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        final KonyJavaScriptVM vm = new KonyJavaScriptVM();
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                vm.executeFunction(msg);
            }
        });

        final List<Object> loaded = new ArrayList<Object>();
        LuaTable props = new LuaTable();
        props.setTable(LuaWidget.ATTR_WIDGET_ID, "cordova");
        props.setTable(CordovaWebWidget.URL_KEY, "http://localhost/index.html");
        props.setTable(CordovaWebWidget.ON_SUCCESS_KEY, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                loaded.add(args[0]);
                return null;
            }
        });
        CordovaWebWidget widget = new CordovaWebWidget(props);

        View container = widget.getWidget();
        KonyCordovaWeb web = (KonyCordovaWeb) ((ViewGroup) container).getChildAt(0);
        assertEquals("http://localhost/index.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/index.html");
        ShadowLooper.idleMainLooper();
        assertEquals(1, loaded.size());
        assertSame(widget, loaded.get(0));
    }

    @Test
    public void scriptResultReachesItsCallbackAndUndefinedIsNull() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        KonyMain main = Robolectric.buildActivity(KonyMain.class, launcher).setup().get();
        KonyCordovaWeb web = new KonyCordovaWeb(main, 0);
        final List<String> results = new ArrayList<String>();
        CordovaWebWidget.JsResultCallback callback = new CordovaWebWidget.JsResultCallback() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }
        };
        web.evaluateScript("1+1", callback);
        web.evaluateScript("nothing", callback);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.evalJsInterfaceCallback.setReturnValue(2,"));

        KonyCordovaWeb.EvalCallbackBridge bridge = web.new EvalCallbackBridge();
        bridge.setReturnValue("1", "2");
        bridge.setReturnValue("2", "undefined");
        assertEquals(2, results.size());
        assertEquals("2", results.get(0));
        assertEquals(null, results.get(1));
    }

    @Test
    public void hybridPageCallsAnAppFunctionAndGetsItsAnswer() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(KonyMain.class, launcher).setup();
        KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()));
        KonyMain.setVM(new KonyJavaScriptVM());
        KonyMain.setAppMode(2); // a mixed (hybrid) app
        KonyJSVM.setGlobal("add", new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                return new Object[] {(Double) args[0] + (Double) args[1]};
            }
        });
        LuaTable props = new LuaTable();
        props.setTable(LuaWidget.ATTR_WIDGET_ID, "hybrid");
        props.setTable(CordovaWebWidget.URL_KEY, "http://localhost/index.html");
        props.setTable("shellType", 1.0);
        View container = new CordovaWebWidget(props).getWidget();
        KonyCordovaWeb web = (KonyCordovaWeb) ((ViewGroup) container).getChildAt(0);

        KonyHybridJSInterface page = (KonyHybridJSInterface) shadowOf(web).getJavascriptInterface("androidhybrid");
        page.executeFunctionInNativeContext("add", "[2, 3.5]", "onAnswer");
        ShadowLooper.idleMainLooper();

        assertEquals("javascript:onAnswer(5.5)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void scriptWithQuotesBackslashesAndNewlinesIsEvaluatedAsWritten() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        KonyMain main = Robolectric.buildActivity(KonyMain.class, launcher).setup().get();
        KonyCordovaWeb web = new KonyCordovaWeb(main, 0);
        String script = "document.title = \"a\\\\b\";\ndocument.title";
        web.evaluateScript(script, new CordovaWebWidget.JsResultCallback() {
            @Override
            public void onResult(String result) {
            }
        });

        String url = shadowOf(web).getLastLoadedUrl();
        String argument = url.substring(url.indexOf("eval(") + 5, url.length() - 2);
        assertEquals(script, new JSONArray("[" + argument + "]").getString(0));
    }
}
