package com.solvavo.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.map.KonyMapUtils;
import com.solvavo.js.api.JSMapUtilsLib;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Service calls and map route searches sent through the service invoke manager to a loopback
 * server: form values by POST and GET, script callbacks and cookies.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceInvokeManagerTest {

	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	private final List<Object[]> successes = new ArrayList<Object[]>();
	private final List<Object[]> failures = new ArrayList<Object[]>();

	private static Function recording(final List<Object[]> into) {
		return KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
			@Override
			public Object[] call(Object thisObject, Object[] args) {
				into.add(args);
				return null;
			}
		});
	}

	private void serve(String path, final int status, final String body) {
		server.createContext(path, exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	@Before
	public void setUp() throws Exception {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
		vm.initJSVM(0, null);
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				vm.dispatch(msg);
			}
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.start();
		// Route searches go through the service invoker when pinning is to be respected.
		JSMapUtilsLib.respectPinningForMapSearchRoutes = true;
	}

	@After
	public void tearDown() {
		server.stop(0);
		JSMapUtilsLib.respectPinningForMapSearchRoutes = false;
		KonyMain.getVMThreadHandler().setHandler(null);
	}

	private LuaTable routeRequest(String path) {
		LuaTable request = new LuaTable();
		request.setTable("directionServiceUrl", "http://127.0.0.1:" + server.getAddress().getPort() + path);
		LuaTable origin = new LuaTable();
		origin.setTable("lat", 17.4);
		origin.setTable("lon", 78.5);
		LuaTable destination = new LuaTable();
		destination.setTable("address", "Hyderabad Airport");
		request.setTable("origin", origin);
		request.setTable("destination", destination);
		return request;
	}

	private void awaitCallback() throws InterruptedException {
		for (int i = 0; i < 200 && successes.isEmpty() && failures.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void routesOfTheServiceReachTheSuccessCallback() throws Exception {
		serve("/directions", 200, "{\"status\":\"OK\",\"routes\":[{\"summary\":\"NH44\",\"legs\":[]}]}");

		KonyMapUtils.searchRoutes(new Object[]{routeRequest("/directions"), recording(successes), recording(failures)});
		awaitCallback();

		assertEquals(1, requests.size());
		assertEquals("GET /directions", requests.get(0));
		assertEquals(0, failures.size());
		assertEquals(1, successes.size());
		LuaTable routes = (LuaTable) successes.get(0)[0];
		assertEquals(1, routes.list.size());
		assertNotNull(routes.list.get(0));
	}

	@Test
	public void aCookieTheServiceSetsGoesWithTheNextCall() throws Exception {
		final List<String> cookies = new ArrayList<String>();
		server.createContext("/session", exchange -> {
			cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			exchange.getResponseHeaders().add("Set-Cookie", "session=abc123; Path=/");
			byte[] bytes = "{\"status\":\"ZERO_RESULTS\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});

		KonyMapUtils.searchRoutes(new Object[]{routeRequest("/session"), recording(successes), recording(failures)});
		awaitCallback();
		successes.clear();
		KonyMapUtils.searchRoutes(new Object[]{routeRequest("/session"), recording(successes), recording(failures)});
		awaitCallback();

		assertEquals(2, cookies.size());
		assertEquals("session=abc123", cookies.get(1));
	}

	@Test
	public void formValuesReachTheServerEncodedByPostAndByGet() throws Exception {
		final List<String> received = new ArrayList<String>();
		server.createContext("/form", exchange -> {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("{}".getBytes(StandardCharsets.UTF_8));
			}
		});
		Hashtable<Object, Object> params = new Hashtable<Object, Object>();
		params.put("city", "New York");
		params.put("spice", "salt&pepper");
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
		final List<String> results = new ArrayList<String>();
		for (String method : new String[] { "post", "get" }) {
			Hashtable<Object, Object> config = new Hashtable<Object, Object>();
			config.put("method", method);
			ServiceInvokeManager.getInstance().invokeServiceAsync(url, params.entrySet().iterator(), null, config,
					KonyMain.getVMThreadHandler(), new ResultCallback(results));
			for (int i = 0, expected = results.size() + 1; i < 200 && results.size() < expected; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(List.of("success", "success"), results);
		String encoded = params.entrySet().iterator().next().getKey().equals("city")
				? "city=New+York&spice=salt%26pepper" : "spice=salt%26pepper&city=New+York";
		assertEquals(List.of("POST null " + encoded, "GET " + encoded + " "), received);
	}

	private static class ResultCallback extends ServiceInvokerCallback {
		private final List<String> results;

		ResultCallback(List<String> results) {
			this.results = results;
		}

		@Override
		protected ServiceInvokerCallback cloneCallback() {
			return new ResultCallback(results);
		}

		@Override
		protected void inProgress(int status) {
		}

		@Override
		protected void onFailure(int statusCode, String message, HashMap<String, Object> connInfo) {
			results.add("failure " + statusCode);
		}

		@Override
		protected void onSuccess(String response, HashMap<String, Object> connInfo) {
			results.add("success");
		}
	}

	@Test
	public void aFailedServiceCallReachesTheErrorCallbackAsUnknownError() throws Exception {
		serve("/directions", 500, "{}");

		KonyMapUtils.searchRoutes(new Object[]{routeRequest("/directions"), recording(successes), recording(failures)});
		awaitCallback();

		assertEquals(0, successes.size());
		assertEquals(1, failures.size());
		assertEquals((double) KonyMapUtils.ROUTE_SEARCH_UNKNOWN_ERROR, (Double) failures.get(0)[0], 0);
	}
}
