package com.wellato.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

/**
 * Embedding the program in another app: KonyLibrary.initialize and start refuse what they check.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyLibraryTest {

	private final KonyLibrary.OnLibraryInitializationListener listener = new KonyLibrary.OnLibraryInitializationListener() {
		public void onLibraryInitFailed(String libraryId, Throwable t) {
		}

		public void onLibraryInitSuccess(String libraryId) {
		}
	};

	private static String failure(ThrowingCall call) {
		try {
			call.run();
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("no exception");
		return null;
	}

	interface ThrowingCall {
		void run() throws Exception;
	}

	@Test
	public void initializeRefusesAMissingContextIdOrListenerAndAnUnknownLibrary() {
		assertEquals("applicationContext argument is null ",
				failure(() -> KonyLibrary.initialize("solvavoapp", null, listener)));
		assertEquals("libraryId argument  is null",
				failure(() -> KonyLibrary.initialize(null, RuntimeEnvironment.getApplication(), listener)));
		assertEquals("other library does not exits",
				failure(() -> KonyLibrary.initialize("other", RuntimeEnvironment.getApplication(), listener)));
		assertEquals("initializationListener argument is null ",
				failure(() -> KonyLibrary.initialize("solvavoapp", RuntimeEnvironment.getApplication(), null)));
	}

	@Test
	public void startAndHeadlessCallsNeedAnInitializedLibrary() {
		assertEquals("libraryId argument is null ",
				failure(() -> KonyLibrary.start(null, new Activity(), new Hashtable<String, Object>(), null, null)));
		assertEquals("initialize API is not called or exception occured in initialize API ",
				failure(() -> KonyLibrary.invokeInHeadlessMode("solvavoapp", new Hashtable<String, Object>(), null)));
	}
}
