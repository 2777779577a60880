package com.solvavo.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.JSHttpRequestLib;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Script HTTP requests (the objects JSHttpRequestLib makes) against a loopback server: the reply
 * reaches the load listener on the script thread, each ready state its listener once and in order,
 * a sent body its upload's progress listener, a refused connection the error listener.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyHttpRequestURLConnectionTest {

	private HttpServer server;
	private final List<String> events = new ArrayList<String>();
	private final List<Object> calledWith = new ArrayList<Object>();

	private Function listener(final String event) {
		return KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
			@Override
			public Object[] call(Object thisObject, Object[] args) {
				events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "@script" : "@other"));
				calledWith.add(args[0]);
				return null;
			}
		});
	}

	@Before
	public void setUp() throws Exception {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
		vm.initJSVM(0, null);
		// The main looper plays the script thread.
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				vm.dispatch(msg);
			}
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " "
					+ body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/plain");
			exchange.getResponseHeaders().add("X-Served-By", "loopback");
			exchange.sendResponseHeaders(201, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		KonyMain.getVMThreadHandler().setHandler(null);
	}

	private void awaitEvent(String event) throws InterruptedException {
		for (int i = 0; i < 200 && !events.contains(event); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	@Test
	public void aPostedTextReachesTheServerAndItsReplyTheLoadListener() throws Exception {
		KonyHttpRequestURLConnection request = (KonyHttpRequestURLConnection) new JSHttpRequestLib()
				.createInstance(new Object[0], 0L);
		request.addEventListener("load", listener("load"));
		request.open("post", "http://127.0.0.1:" + server.getAddress().getPort() + "/echo", true, null, null);
		request.setHeaderInfo("X-Token", "t1");
		request.send("hello");
		awaitEvent("load@script");

		assertTrue(events.toString(), events.contains("load@script"));
		assertSame(request, calledWith.get(events.indexOf("load@script")));
		assertEquals(4.0, request.getTable("readyState"));
		assertEquals(201.0, request.getTable("status"));
		assertEquals("POST t1 hello", request.getTable("responseText"));
		assertEquals("loopback", request.getResponseHeader("x-served-by"));
		assertTrue(request.getAllResponseHeaders().map.containsValue("loopback"));
	}

	@Test
	public void eachReadyStateReachesTheScriptOnceInOrder() throws Exception {
		final List<Object> states = new ArrayList<Object>();
		final KonyHttpRequestURLConnection request = new KonyHttpRequestURLConnection(new Object[0], 0L);
		request.addEventListener("readystatechange", KonyJSVM.newFunction((thisObject, args) -> {
			states.add(request.getTable("readyState"));
			return null;
		}));
		request.addEventListener("loadend", listener("loadend"));
		request.open("GET", "http://127.0.0.1:" + server.getAddress().getPort() + "/echo", true, null, null);
		request.send(null);
		awaitEvent("loadend@script");

		assertEquals(List.of(1.0, 2.0, 3.0, 4.0), states);
	}

	@Test
	public void aPostedBodyRaisesItsUploadProgress() throws Exception {
		KonyHttpRequestURLConnection request = new KonyHttpRequestURLConnection(new Object[0], 0L);
		// The engine makes the upload object (Upload.getInstanceObject asks it by a hidden class name), and
		// Upload.addEventListener takes only its hidden event names: both are played here past those names.
		Upload upload = (Upload) new UploadLib().createInstance(new Object[0], 0L);
		request.setTable("upload", upload);
		Field byEvent = Upload.class.getDeclaredField("listenersByEvent");
		byEvent.setAccessible(true);
		((Map<String, ArrayList<Function>>) byEvent.get(upload)).put("progress",
				new ArrayList<Function>(List.of(listener("progress"))));
		request.addEventListener("loadend", listener("loadend"));
		request.open("POST", "http://127.0.0.1:" + server.getAddress().getPort() + "/echo", true, null, null);
		request.send("x".repeat(20000));
		awaitEvent("loadend@script");

		assertEquals(List.of("progress@script", "progress@script", "progress@script", "loadend@script"), events);
		LuaTable last = (LuaTable) calledWith.get(2);
		assertEquals(20000.0, last.getTable("loaded"));
		assertEquals(20000.0, last.getTable("total"));
		assertEquals(8192.0, ((LuaTable) calledWith.get(0)).getTable("loaded"));
	}

	@Test
	public void aRefusedConnectionEndsWithTheErrorListenerAndStatusZero() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		KonyHttpRequestURLConnection request = new KonyHttpRequestURLConnection(new Object[0], 0L);
		request.addEventListener("load", listener("load"));
		request.addEventListener("error", listener("error"));
		request.open("GET", "http://127.0.0.1:" + closedPort + "/", true, null, null);
		request.send(null);
		awaitEvent("error@script");

		assertTrue(events.toString(), events.contains("error@script"));
		assertTrue(events.toString(), !events.contains("load@script"));
		assertEquals(4.0, request.getTable("readyState"));
		assertEquals(0.0, request.getTable("status"));
	}
}
