package com.solvavo.api.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

/**
 * kony.stream over HTTP: each line a loopback server sends reaches the update listener (parsed
 * from JSON), then the end of the stream reaches the error listener.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpStreamerTest {

	@Test
	public void linesOfTheStreamReachTheListenerThenItsEnd() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/quotes", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			OutputStream body = exchange.getResponseBody();
			body.write("{\"symbol\":\"A\",\"price\":1.5}\n\n{\"symbol\":\"B\",\"price\":2}\n".getBytes(StandardCharsets.UTF_8));
			body.close();
		});
		server.start();
		try {
			final Vector<Object> updates = new Vector<Object>();
			final int[] end = {0};
			final CountDownLatch done = new CountDownLatch(1);
			Hashtable<String, Object> config = new Hashtable<String, Object>();
			config.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/quotes");
			DataStreamer streamer = DataStreamingFactory.getInstance(0);
			streamer.setConfigurationParams(config, 1, (errType, cmd, errCode) -> {
				end[0] = errType;
				done.countDown();
			}, (code, data) -> updates.add(data));

			assertTrue(streamer.start());
			assertTrue(done.await(10, TimeUnit.SECONDS));

			assertEquals(2, updates.size());
			assertEquals("A", ((LuaTable) updates.get(0)).getTable("symbol"));
			assertEquals(2.0, ((LuaTable) updates.get(1)).getTable("price"));
			assertEquals(1021, end[0]);
		} finally {
			server.stop(0);
		}
	}
}
