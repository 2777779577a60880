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

	@Test
	public void cookiesOfTheRootPathAreSentToAnAddressWithNoPath() throws Exception {
		manager.put(URI.create("http://example.net/app"), Map.of("Set-Cookie", List.of("sid=1; Path=/")));

		assertEquals(List.of("sid=1"), manager.get(URI.create("http://example.net"), Map.of()).get("Cookie"));
	}

	@Test
	public void clearingNamedCookiesOfAnAddressKeepsTheCookiesOfOtherHosts() throws Exception {
		manager.put(URI.create("http://example.org/app"), Map.of("Set-Cookie", List.of("a=1; Path=/")));
		manager.put(URI.create("http://example.edu/app"), Map.of("Set-Cookie", List.of("c=3; Path=/")));

		KonyCookieSyncManagerURLConnection.clearCookies("http://example.org/app", new Vector<String>(List.of("a")));

		assertEquals(List.of("c=3"), manager.get(URI.create("http://example.edu/app"), Map.of()).get("Cookie"));
	}

	@Test
	public void updatingTheCookiesOfAnAddressKeepsTheCookiesOfOtherHosts() throws Exception {
		manager.put(URI.create("http://example.info/app"), Map.of("Set-Cookie", List.of("d=4; Path=/")));
		manager.put(URI.create("http://example.biz/app"), Map.of("Set-Cookie", List.of("e=5; Path=/")));

		KonyCookieSyncManagerURLConnection.updateCookies(URI.create("http://example.info/app"));

		assertEquals(List.of("e=5"), manager.get(URI.create("http://example.biz/app"), Map.of()).get("Cookie"));
	}

	@Test
	public void updatingTheCookiesOfAnAddressRemovesThemWhenTheyAreAllTheStoreHas() throws Exception {
		KonyCookieSyncManagerURLConnection.getCookieStore(URL).removeAll();
		manager.put(URI.create("http://example.info/app"), Map.of("Set-Cookie", List.of("d=4; Path=/", "f=6; Path=/")));

		KonyCookieSyncManagerURLConnection.updateCookies(URI.create("http://example.info/app"));

		assertEquals(List.of(), KonyCookieSyncManagerURLConnection.getCookieStore(URL).getCookies());
	}
}
