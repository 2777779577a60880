package app.bridge;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.api.net.ServiceInvokerURLConnection;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A service call's parameters reach the server URL-encoded: in the body of a form POST, in the
 * query of a GET.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceConnectionTest {

	private HttpServer server;
	private volatile String query;
	private volatile String body;
	private String url;

	@Before
	public void setUp() throws Exception {
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()));
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(KonyMain.class, launcher).setup();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("{}".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@After
	public void tearDown() {
		server.stop(0);
		KonyMain.getVMThreadHandler().setHandler(null);
	}

	private ServiceInvokerURLConnection call(int method) {
		ServiceInvokerURLConnection connection = new ServiceInvokerURLConnection(url);
		connection.setHttpMethod(method);
		connection.addNameValuePair("city", "San Jose");
		connection.addNameValuePair("q", "a&b=c");
		connection.invoke();
		return connection;
	}

	@Test
	public void aFormPostSendsItsParametersAsTheBody() {
		assertEquals(200, call(0).getResponseCode());
		assertEquals("city=San+Jose&q=a%26b%3Dc", body);
	}

	@Test
	public void aGetSendsItsParametersInTheQuery() {
		assertEquals(200, call(1).getResponseCode());
		assertEquals("city=San+Jose&q=a%26b%3Dc", query);
		assertEquals("", body);
	}

	@Test
	public void aRelativeRedirectFromTheSitesRootIsFollowed() throws Exception {
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", "/echo");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		HttpServiceConnection connection = new HttpServiceConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		connection.connect();
		assertEquals("{}", HttpServiceConnection.processResponse(connection)[0]);
	}
}
