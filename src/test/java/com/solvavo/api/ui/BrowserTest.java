package com.solvavo.api.ui;

import static com.solvavo.api.ui.ShownForm.table;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Browsers on a shown form: one loads an HTML string, one a page of a loopback server with the
 * request's data (an unknown requestMethod loads it as a GET), and the page events the web view
 * tells reach the script; handleRequest decides whether a page the user opens is loaded.
 * Robolectric's web view loads nothing itself, so the test tells the browser's web view client
 * what a page did.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private final List<String> events = new ArrayList<String>();
    private HttpServer server;

    @Before
    public void start() throws Exception {
        ShownForm.start();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        KonyMain.setAppMode(1);
        ShownForm.stop();
    }

    private Function recorder(final String name, final Object answer) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                LuaTable params = (LuaTable) args[1];
                Object query = params.getTable("queryParams");
                events.add(((LuaWeb) args[0]).getID() + " " + name + " " + params.getTable("originalURL")
                        + (query instanceof LuaTable ? " id=" + ((LuaTable) query).getTable("id") : ""));
                return new Object[] {answer};
            }
        };
    }

    @Test
    public void browsersLoadAnHtmlStringAndAServerPageAndReportItsEvents() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        LuaWeb html = new LuaWeb(table("id", "html", "isVisible", true, "left", "0dp", "top", "0dp",
                "width", "100%", "height", "200dp", "htmlString", "<h1>Offers</h1>"), new LuaTable(), new LuaTable());
        LuaWeb page = new LuaWeb(table("id", "page", "isVisible", true, "left", "0dp", "top", "220dp",
                "width", "100%", "height", "300dp",
                "requestURLConfig", table("URL", base + "/offers", "requestMethod", 9.0, "requestData", table("q", "maps")),
                "onPageStarted", recorder("started", null), "onPageFinished", recorder("finished", null),
                "onSuccess", recorder("success", null), "handleRequest", recorder("request", Boolean.FALSE)),
                new LuaTable(), new LuaTable());
        ShownForm.show(html, page);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        KonyWeb htmlView = (KonyWeb) html.getViewForAutomation();
        assertEquals("<h1>Offers</h1>", shadowOf(htmlView).getLastLoadDataWithBaseURL().data);
        KonyWeb pageView = (KonyWeb) page.getViewForAutomation();
        // requestMethod 9 is no method the browser knows: the page is asked for with a GET.
        assertEquals(base + "/offers?q=maps", shadowOf(pageView).getLastLoadedUrl());

        WebViewClient client = shadowOf(pageView).getWebViewClient();
        client.onPageStarted(pageView, base + "/offers?q=maps", null);
        client.onPageFinished(pageView, base + "/offers?q=maps");
        // A link the user opens goes to handleRequest, which answers false: the browser opens it.
        assertEquals(true, client.shouldOverrideUrlLoading(pageView, base + "/offer?id=7"));
        ShadowLooper.idleMainLooper();

        assertEquals(base + "/offer?id=7", shadowOf(pageView).getLastLoadedUrl());
        assertEquals("page started " + base + "/offers?q=maps", events.get(0));
        assertEquals("page success " + base + "/offers?q=maps", events.get(1));
        assertEquals("page finished " + base + "/offers?q=maps", events.get(2));
        assertEquals("page request " + base + "/offer?id=7 id=7", events.get(3));
        assertEquals(4, events.size());
    }

    @Test
    public void hybridBrowserAnswersItsPagesCallOfAnAppFunction() {
        KonyMain.setAppMode(2); // a hybrid app
        KonyJSVM.setGlobal("total", new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                return new Object[] {(Double) args[0] * (Double) args[1]};
            }
        });
        LuaWeb cart = new LuaWeb(table("id", "cart", "isVisible", true, "top", "0dp", "width", "100%",
                "height", "200dp", "htmlString", "<p>Cart</p>", "shellType", 1.0), new LuaTable(), new LuaTable());
        LuaWeb help = new LuaWeb(table("id", "help", "isVisible", true, "top", "220dp", "width", "100%",
                "height", "200dp", "htmlString", "<p>Help</p>"), new LuaTable(), table("shellType", 1.0));
        ShownForm.show(cart, help);

        KonyWeb cartView = (KonyWeb) cart.getViewForAutomation();
        ((KonyHybridJSInterface) shadowOf(cartView).getJavascriptInterface("androidhybrid"))
                .executeFunctionInNativeContext("total", "[3, 4.5]", "showTotal");
        KonyWeb helpView = (KonyWeb) help.getViewForAutomation();
        ((KonyHybridJSInterface) shadowOf(helpView).getJavascriptInterface("androidhybrid"))
                .executeFunctionInNativeContext("total", "[2, 0.25]", "showTotal");
        ShadowLooper.idleMainLooper();

        assertEquals("javascript:showTotal(13.5)", shadowOf(cartView).getLastLoadedUrl());
        assertEquals("javascript:showTotal(0.5)", shadowOf(helpView).getLastLoadedUrl());
    }

    @Test
    public void hybridBrowserGivesItsPageAListAnswerAsAnArrayAndAHashAnswerAsAnObject() {
        KonyMain.setAppMode(2); // a hybrid app
        KonyJSVM.setGlobal("cartItems", new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                LuaTable items = new LuaTable();
                items.add(args[0]);
                items.add(3.0);
                return new Object[] {items};
            }
        });
        KonyJSVM.setGlobal("cartSummary", new KonyJSVM.ScriptFunction() {
            @Override
            public Object[] call(Object thisObject, Object[] args) {
                return new Object[] {table("count", args[0])};
            }
        });
        LuaWeb cart = new LuaWeb(table("id", "cart", "isVisible", true, "top", "0dp", "width", "100%",
                "height", "200dp", "htmlString", "<p>Cart</p>", "shellType", 1.0), new LuaTable(), new LuaTable());
        ShownForm.show(cart);

        KonyWeb cartView = (KonyWeb) cart.getViewForAutomation();
        KonyHybridJSInterface page = (KonyHybridJSInterface) shadowOf(cartView).getJavascriptInterface("androidhybrid");
        page.executeFunctionInNativeContext("cartItems", "[\"pen\"]", "showItems");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:showItems([\"pen\",3])", shadowOf(cartView).getLastLoadedUrl());

        page.executeFunctionInNativeContext("cartSummary", "[2]", "showSummary");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:showSummary({\"count\":2})", shadowOf(cartView).getLastLoadedUrl());
    }
}
