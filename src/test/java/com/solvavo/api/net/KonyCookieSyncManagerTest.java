package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Session cookies of the web views are removed on the script's call. */
@RunWith(RobolectricTestRunner.class)
public class KonyCookieSyncManagerTest {

	@Test
	public void sessionCookiesCanBeRemovedBeforeAnyCookieSync() {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());

		KonyCookieSyncManager.removeSessionCookies();
	}
}
