package com.solvavo.api.net;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.KonyApplication;

import org.apache.http.HttpHost;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Vector;

/** Session cookies of the web views are removed on the script's call, and an address's named cookies on clearCookies. */
@RunWith(RobolectricTestRunner.class)
public class KonyCookieSyncManagerTest {

	@Test
	public void sessionCookiesCanBeRemovedBeforeAnyCookieSync() {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());

		KonyCookieSyncManager.removeSessionCookies();
	}

	@Test
	public void clearingNamedCookiesOfAnAddressKeepsTheCookiesOfOtherHosts() {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		CookieStore store = KonyCookieSyncManager.getCookieStore("http://example.org/app");
		BasicClientCookie named = new BasicClientCookie("a", "1");
		named.setDomain("example.org");
		named.setPath("/");
		BasicClientCookie other = new BasicClientCookie("c", "3");
		other.setDomain("example.edu");
		other.setPath("/");
		store.addCookie(named);
		store.addCookie(other);

		KonyCookieSyncManager.clearCookies("http://example.org/app", new Vector<String>(Arrays.asList("a")));

		assertEquals(1, store.getCookies().size());
		assertEquals("c", store.getCookies().get(0).getName());
	}

	@Test
	public void updatingTheCookiesOfAHostRemovesThemWhenTheyAreAllItHas() {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		CookieStore store = KonyCookieSyncManager.getCookieStore("http://example.org/app");
		store.clear();
		for (String name : new String[] {"a", "b"}) {
			BasicClientCookie cookie = new BasicClientCookie(name, "1");
			cookie.setDomain("example.org");
			cookie.setPath("/");
			store.addCookie(cookie);
		}

		KonyCookieSyncManager.updateCookies(new HttpHost("example.org"));

		assertEquals(0, store.getCookies().size());
	}
}
