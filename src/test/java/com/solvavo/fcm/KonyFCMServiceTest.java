package com.solvavo.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.pushNotification.KonyPushManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KonyFCMServiceTest {

	private final List<LuaTable> pushes = new ArrayList<LuaTable>();
	private LuaTable callbacks;

	@Before
	public void setUp() {
		KonyApplication.setApplicationContext(RuntimeEnvironment.getApplication());
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
		vm.initJSVM(0, null);
		KonyMain.setVM(vm);
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				vm.dispatch(msg);
			}
		});
		Function onPush = KonyJSVM.newFunction(new KonyJSVM.ScriptFunction() {
			@Override
			public Object[] call(Object thisObject, Object[] args) {
				pushes.add((LuaTable) args[0]);
				return null;
			}
		});
		callbacks = new LuaTable();
		callbacks.setTable("onlinenotification", onPush);
	}

	@After
	public void tearDown() {
		KonyPushManager.reset();
		KonyApplication.pushNotificationType = 0;
		KonyMain.getVMThreadHandler().setHandler(null);
		KonyMain.setVM(null);
	}

	/** A message as Firebase hands it to the service. */
	private static void receive(String... keysAndValues) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		}
		Robolectric.setupService(KonyFCMService.class).handleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Notification> shown() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void eachPushIsShownAsANotificationTitledFromItsPayload() {
		receive("title", "Offer", "content", "Ten percent off today");

		assertEquals(1, shown().size());
		Notification notification = shown().get(0);
		assertEquals("Offer", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Ten percent off today", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0, pushes.size());

		// A second push is shown beside the first, not in its place.
		receive("title", "Delivery", "content", "Your parcel is on its way");
		assertEquals(2, shown().size());
	}

	@Test
	public void inCallbackModeAPushGoesToTheAppsCallbackAndIsNotShown() {
		KonyApplication.pushNotificationType = 1;
		KonyPushManager.setPushNotificationCallbacks(new Object[]{callbacks});

		receive("title", "Offer", "content", "Ten percent off today");

		assertEquals(1, pushes.size());
		assertEquals("Offer", pushes.get(0).getTable("title"));
		assertEquals("Ten percent off today", pushes.get(0).getTable("content"));
		assertEquals(0, shown().size());
	}

	@Test
	public void aSilentPushBeforeTheAppSetsItsCallbacksReachesThemOnceSet() {
		receive("content-available", "1", "orderId", "42");

		assertEquals(0, shown().size());
		assertEquals(0, pushes.size());
		KonyPushManager.setPushNotificationCallbacks(new Object[]{callbacks});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pushes.size());
		assertEquals("42", pushes.get(0).getTable("orderId"));
	}
}
