package com.solvavo.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.solvavo.android.KonyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookiePolicy;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** Cookies of the URL connection calls, and those of the web views. */
@RunWith(RobolectricTestRunner.class)
public class KonyCookieSyncManagerURLConnectionTest {

	private static final String URL = "http://example.com/app";

	private KonyCookieSyncManagerURLConnection manager;

	@Before
	public void setUp() {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		// Each call over a URL connection makes its cookie manager on the shared store.
		manager = new KonyCookieSyncManagerURLConnection(KonyCookieSyncManagerURLConnection.getCookieStore(URL), CookiePolicy.ACCEPT_ALL);
	}

	@Test
	public void removingSessionCookiesKeepsThePersistentOnes() {
		CookieManager web = CookieManager.getInstance();
		web.setCookie("http://example.com", "session=abc");
		web.setCookie("http://example.com", "login=xyz; Expires=Wed, 01 Jan 2099 00:00:00 GMT");

		KonyCookieSyncManagerURLConnection.removeSessionCookies();

		assertEquals("login=xyz", web.getCookie("http://example.com"));
	}

	@Test
	public void aCookieWithMaxAgeKeepsItsMaxAge() throws Exception {
		manager.put(URI.create(URL), Map.of("Set-Cookie", List.of("token=abc; Max-Age=3600; Path=/")));

		Vector<?> cookies = (Vector<?>) KonyCookieSyncManagerURLConnection.getCookies(URL);

		String token = cookies.stream().map(Object::toString).filter(c -> c.startsWith("token")).findFirst().get();
		assertTrue(token, token.endsWith("3600"));
	}
}
