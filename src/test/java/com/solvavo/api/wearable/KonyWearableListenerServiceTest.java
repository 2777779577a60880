package com.solvavo.api.wearable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.wearable.MessageEvent;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Messages from the paired watch, handed by Play services to the manifest's listener service. */
@RunWith(RobolectricTestRunner.class)
public class KonyWearableListenerServiceTest {

	private final List<Object[]> messages = new ArrayList<Object[]>();
	private final Function listener = new Function() {
		@Override
		public Object[] execute(Object[] args) {
			messages.add(args);
			return null;
		}
	};

	private int appState;

	@Before
	public void setUp() {
		appState = KonyMain.appState;
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				vm.executeFunction(msg);
			}
		});
	}

	@After
	public void tearDown() {
		KonyWearableListenerService.setMessageItemListener(null);
		KonyMain.appState = appState;
		KonyMain.getVMThreadHandler().setHandler(null);
	}

	private static void receive(final String path, final byte[] data, final String node) {
		Robolectric.setupService(KonyWearableListenerService.class).onMessageReceived(new MessageEvent() {
			public int getRequestId() { return 0; }
			public String getPath() { return path; }
			public byte[] getData() { return data; }
			public String getSourceNodeId() { return node; }
		});
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aMessageFromTheWatchReachesTheListenerOnceSetAndNothingBefore() {
		KonyWearableListenerService.setMessageItemListener(listener);
		ShadowLooper.idleMainLooper();
		assertEquals(0, messages.size());
		KonyWearableListenerService.setMessageItemListener(null);

		// The app is in the background: the message waits for the app's listener.
		KonyMain.appState = 0;
		receive("/orders/17", "ready".getBytes(), "watch-1");
		KonyWearableListenerService.setMessageItemListener(listener);
		ShadowLooper.idleMainLooper();
		// A message without a payload comes with the path and node alone.
		receive("/ping", new byte[0], "watch-1");

		assertEquals(2, messages.size());
		assertArrayEquals(new Object[]{"/orders/17", "ready", "watch-1"}, messages.get(0));
		assertArrayEquals(new Object[]{"/ping", null, "watch-1"}, messages.get(1));
	}
}
