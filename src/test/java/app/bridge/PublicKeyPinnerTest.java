package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

/** Public-key pinning of an HTTPS connection to a loopback server with its own certificate. */
@RunWith(RobolectricTestRunner.class)
public class PublicKeyPinnerTest {

	/** The server's key and self-signed certificate (CN=localhost, IP 127.0.0.1), PKCS12, password "changeit". */
	private static final String SERVER_KEYSTORE =
			"MIIEEAIBAzCCA7oGCSqGSIb3DQEHAaCCA6sEggOnMIIDozCCASoGCSqGSIb3DQEHAaCCARsEggEXMIIBEzCCAQ8GCyqGSIb3DQEM" +
			"CgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBTFNdIJj2w4ceaHlCJ/7w3WlRhnoQICJxACASAwDAYIKoZI" +
			"hvcNAgkFADAdBglghkgBZQMEASoEECoO8xD07F27smrwuBu3250EUNLTxazOpmhbYgn8S5lY8Zw1MQwFO69utVdGl+zluIfKPe3E" +
			"vxYHMrbr7gKP/g56yF03ii46JhHj0uxVSuSnWrLXxdm/pecQWLmynahhJTFrMUAwGwYJKoZIhvcNAQkUMQ4eDABzAGUAcgB2AGUA" +
			"cjAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3MDk2Njk4MDUzMIICcQYJKoZIhvcNAQcGoIICYjCCAl4CAQAwggJXBgkqhkiG9w0B" +
			"BwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFMBq/e8FK27qUADvdCm3pNVv22ovAgInEAIBIDAMBggqhkiG9w0CCQUA" +
			"MB0GCWCGSAFlAwQBKgQQSzXUUYnQ2udbsjmGg2hMLICCAeAL585M2rfRiPztVKZ+Pgy2ZJQRGgh7Ox8hLQwaullw1zGkVcegqO6L" +
			"mCpzVDP4GzO8qXMqdIUqTIRmb9nK3PTyE28RbWUfpSMenKSpmVichtFpUzHgFKUI2EwfhqQpErHgNVfgWJFn2YIDJtIm5w+hOrhb" +
			"zH9fW0PlZpMCJXD0F7TZ+LLMUiTw6O1IvtnXfD7TT6VpY39UOrYuH0Em3bFmS/MTeKQzxTkY5qDbUfthXFYMnGY3EOqYsT7WYsUy" +
			"VmGO0lgIJhzfjMM+dQ4N8fiLLo/xOlrZkXzKm4pwLGCpozoWqm8h2VfrpLloPbEL8RT7+Qxh7veZ/6SigwJnNXawzjl/Jndlvglf" +
			"fZZ3t6qdUPSZ2vXOFubYhzBZea9PQh7Sg539R5NO8QgxKtvjbSNlyOINQL8UhbzAFsoHleRX6BZg0psdc6QGCqBAsByLf91MixbR" +
			"kdJQcZfd3Ig4fq2RXWgBSKqYkbyVj2lP0M90ifeAPgO4kg76RXrbdqC6Mi676mYQHxbI+IimchGa0HKSmqbi/D+nzYzw2bRtYy8G" +
			"DsjAm6yVuCD2Dv8fPG/s9LgdKMYgWFs3D2yAp72Bug+Nfbcee74BzY9d9kNSFJ/SHZqbTbSp4yS7GBJ44nP3q6QwTTAxMA0GCWCG" +
			"SAFlAwQCAQUABCCU5VpICxXUt/ezBDvO1zWW7sK6P48xhPiao23ppQiJ5AQUW6lCbunXHXYLLQZ8BNOqOdP55jECAicQ";

	private HttpsServer server;
	private SSLContext clientContext;
	private String serverPin;
	private File trustStore;

	@Before
	public void setUp() throws Exception {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new ByteArrayInputStream(Base64.decode(SERVER_KEYSTORE, Base64.DEFAULT)), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "changeit".toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("ok".getBytes());
			}
		});
		server.start();

		X509Certificate certificate = (X509Certificate) keyStore.getCertificate("server");
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("server", certificate);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, tmf.getTrustManagers(), null);
		serverPin = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
				.digest(certificate.getPublicKey().getEncoded()), Base64.NO_WRAP);

		// The server's certificate is trusted by the platform, as a CA-issued one would be.
		trustStore = File.createTempFile("trusted", ".p12");
		KeyStore platformTrust = KeyStore.getInstance("PKCS12");
		platformTrust.load(null, null);
		platformTrust.setCertificateEntry("server", certificate);
		try (FileOutputStream out = new FileOutputStream(trustStore)) {
			platformTrust.store(out, "changeit".toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStoreType");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		trustStore.delete();
		pins(false, Collections.<String, Set<String>>emptyMap());
	}

	/** The pins as application.properties and certs/public_keys.json would configure them. */
	private static void pins(boolean enabled, Map<String, Set<String>> hostPins) throws Exception {
		Field flag = PublicKeyPinner.class.getDeclaredField("pinningEnabled");
		flag.setAccessible(true);
		flag.setBoolean(null, enabled);
		Field exact = PublicKeyPinner.class.getDeclaredField("exactPins");
		exact.setAccessible(true);
		HashMap<String, Set<String>> map = (HashMap<String, Set<String>>) exact.get(null);
		map.clear();
		map.putAll(hostPins);
	}

	private HttpsURLConnection connect() throws Exception {
		HttpsURLConnection connection = (HttpsURLConnection) new URL(
				"https://127.0.0.1:" + server.getAddress().getPort() + "/").openConnection();
		connection.setSSLSocketFactory(clientContext.getSocketFactory());
		connection.connect();
		return connection;
	}

	@Test
	public void aConnectionWhoseKeyMatchesAPinOfItsHostPasses() throws Exception {
		pins(true, Collections.<String, Set<String>>singletonMap("127.0.0.1",
				new HashSet<String>(Arrays.asList("bm90IHRoZSBrZXk=", serverPin))));
		HttpsURLConnection connection = connect();

		new PublicKeyPinner().verifyConnection(connection);

		assertEquals(200, connection.getResponseCode());
	}

	@Test
	public void aConnectionWithoutAMatchingPinIsRefused() throws Exception {
		pins(true, Collections.<String, Set<String>>singletonMap("127.0.0.1",
				Collections.singleton("bm90IHRoZSBrZXk=")));
		HttpsURLConnection connection = connect();

		try {
			new PublicKeyPinner().verifyConnection(connection);
			fail("a wrong pin must refuse the connection");
		} catch (SSLPeerUnverifiedException expected) {
			assertEquals("Pin verification failed\n", expected.getMessage());
		}
	}
}
