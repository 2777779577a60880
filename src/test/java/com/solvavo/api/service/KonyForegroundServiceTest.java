package com.solvavo.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KonyForegroundServiceTest {

	private Application app;
	private int targetSdkVersion;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		KonyApplication.setApplicationContext(app);
		// An app that targets API 32: the start asks for no runtime permission (from API 33 on the
		// permission checks need RuntimePermissions, whose class set-up looks up hidden class names
		// and fails under the hidden-string stand-in).
		targetSdkVersion = KonyMain.targetSdkVersion;
		KonyMain.targetSdkVersion = Build.VERSION_CODES.S_V2;
		// The app is in the background (no activity of it in front).
		KonyMain.isActivityInForeground = false;
	}

	@After
	public void tearDown() {
		KonyMain.targetSdkVersion = targetSdkVersion;
		KonyMain.getVMThreadHandler().setHandler(null);
	}

	@Test
	public void theServiceStartsInTheForegroundWithTheAppsNotificationAndStops() {
		LuaTable config = new LuaTable();
		config.setTable("title", "Tracking your delivery");
		config.setTable("body", "The driver is on the way");
		KonyForegroundServiceConnectionManager manager = KonyForegroundServiceConnectionManager.getInstance();

		manager.startForegroundService(new Object[]{1001.0, config});
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(KonyForegroundService.class.getName(), start.getComponent().getClassName());
		ServiceController<KonyForegroundService> service = Robolectric.buildService(KonyForegroundService.class, start)
				.create().startCommand(0, 1);
		ShadowService shadow = shadowOf(service.get());
		Notification notification = shadow.getLastForegroundNotification();
		assertNotNull(notification);
		assertEquals("Tracking your delivery", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The driver is on the way", notification.extras.getString(Notification.EXTRA_TEXT));

		// The app comes to the front: the notification is hidden (auto hide is on by default).
		manager.onStart();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertTrue(shadow.isForegroundStopped());

		manager.stopForegroundService(new Object[]{1001.0});
		Intent stop = shadowOf(app).getNextStoppedService();
		assertEquals(KonyForegroundService.class.getName(), stop.getComponent().getClassName());
	}

	@Test(expected = LuaError.class)
	public void aStartWithoutATitleIsRefused() {
		KonyForegroundServiceConnectionManager.getInstance().startForegroundService(new Object[]{1001.0, new LuaTable()});
	}

	@Test
	public void aTapOnTheNotificationOrItsLaunchActionOpensKonyMainAndRunsItsCallback() throws Exception {
		final List<String> calls = new ArrayList<String>();
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				vm.executeFunction(msg);
			}
		});
		LuaTable config = new LuaTable();
		config.setTable("title", "Recording your run");
		config.setTable("onNotificationClick", recorder(calls, "click"));
		LuaTable launch = new LuaTable();
		launch.setTable("actionType", 11001.0);
		launch.setTable("actionText", "Open");
		launch.setTable("actionCallback", recorder(calls, "launch"));
		LuaTable untitled = new LuaTable();
		untitled.setTable("actionCallback", recorder(calls, "untitled"));
		LuaTable actions = new LuaTable();
		actions.add(launch);
		actions.add(untitled);
		config.setTable("actions", actions);
		KonyForegroundServiceConnectionManager.getInstance().startForegroundService(new Object[]{1001.0, config});
		ServiceController<KonyForegroundService> service = Robolectric.buildService(KonyForegroundService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		// An action without a text is left out.
		assertEquals(1, notification.actions.length);

		// The app is not running: the tap starts KonyMain with the notification's intent.
		notification.contentIntent.send();
		ActivityController<KonyMain> main = Robolectric.buildActivity(KonyMain.class,
				shadowOf(app).getNextStartedActivity()).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("click"), calls);

		// KonyMain runs (single task): the Launch action's intent comes as a new intent.
		notification.actions[0].actionIntent.send();
		main.newIntent(shadowOf(app).getNextStartedActivity());
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("click", "launch"), calls);
	}

	private static Function recorder(final List<String> calls, final String name) {
		return new Function() {
			@Override
			public Object[] execute(Object[] args) {
				calls.add(name);
				return null;
			}
		};
	}
}
