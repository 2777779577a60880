package com.solvavo.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A service call over a URL connection registers with the activity: one still open when the
 * activity is destroyed is disconnected.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceInvokerURLConnectionTest {

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/data", exchange -> {
			byte[] body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		KonyMain.getVMThreadHandler().setHandler(null);
	}

	@Test
	public void aConnectionStillOpenIsDisconnectedWhenTheActivityIsDestroyed() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class, launcher).setup();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data";

		ServiceInvokerURLConnection open = new ServiceInvokerURLConnection(url);
		open.setHttpMethod(1);
		open.invoke();
		assertEquals(200, open.getResponseCode());
		assertFalse(open.isAborted());

		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(open.isAborted());
	}
}
