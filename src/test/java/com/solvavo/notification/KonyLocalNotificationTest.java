package com.solvavo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local notifications from create to the alarm's broadcast, the shown notification and its tap, and
 * the re-arm after a restart. kony.localnotifications' library reaches its branches by hidden names,
 * so the calls begin at KonyLocalNotificationManager, which its branches call.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyLocalNotificationTest {

	private final List<LuaTable> offline = new ArrayList<LuaTable>();
	private Application app;
	private ActivityController<KonyMain> main;
	private AlarmManager alarms;
	private int targetSdkVersion;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		main = Robolectric.buildActivity(KonyMain.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// An app that targets API 32 asks for no notification permission at run time.
		targetSdkVersion = KonyMain.targetSDKVersion;
		KonyMain.targetSDKVersion = Build.VERSION_CODES.S_V2;
		final KonyJavaScriptVM vm = new KonyJavaScriptVM();
		KonyMain.getVMThreadHandler().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				vm.executeFunction(msg);
			}
		});
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void tearDown() {
		KonyMain.targetSDKVersion = targetSdkVersion;
		KonyMain.getVMThreadHandler().setHandler(null);
		app.deleteDatabase("konynotification.db");
	}

	private static void create(String id, String title, Object dateTime) {
		LuaTable details = new LuaTable();
		details.setTable("id", id);
		details.setTable("title", title);
		details.setTable("message", "Message of " + id);
		details.setTable("dateTime", dateTime);
		KonyLocalNotificationManager.create(new Object[]{details});
	}

	private static LuaTable at(String date) {
		LuaTable dateTime = new LuaTable();
		dateTime.setTable("date", date);
		dateTime.setTable("format", "dd/MM/yyyy HH:mm");
		return dateTime;
	}

	/** Android fires each alarm that is set: its broadcast goes to the manifest's receiver. */
	private List<PendingIntent> fireAlarms() throws Exception {
		List<PendingIntent> fired = new ArrayList<PendingIntent>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarm.operation.send();
			fired.add(alarm.operation);
		}
		ShadowLooper.idleMainLooper();
		return fired;
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void aTapOnTheNotificationOpensKonyMainAndReachesTheOfflineCallback() throws Exception {
		LuaTable callbacks = new LuaTable();
		callbacks.setTable("onlinenotification", new Function() {
			@Override
			public Object[] execute(Object[] args) {
				return null;
			}
		});
		callbacks.setTable("offlinenotification", new Function() {
			@Override
			public Object[] execute(Object[] args) {
				offline.add((LuaTable) args[0]);
				return null;
			}
		});
		assertEquals(0, KonyLocalNotificationManager.setCallbacks(new Object[]{callbacks}));
		create("order-17", "Your order is ready", LuaNil.nil);
		fireAlarms();
		assertEquals(1, shown().size());

		// The user taps it: Android resolves its intent to KonyMain (the running task's activity).
		shown().get(0).contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
		assertNotNull(target);
		assertEquals(KonyMain.class.getName(), target.activityInfo.name);
		main.newIntent(tap);
		ShadowLooper.idleMainLooper();

		assertEquals(1, offline.size());
		assertEquals("order-17", offline.get(0).getTable("notificationId"));
		assertEquals("Your order is ready", offline.get(0).getTable("title"));
		assertEquals("Message of order-17", offline.get(0).getTable("message"));
		assertEquals(0, shown().size());
		// Delivered, it is no longer pending.
		assertEquals(0, ((java.util.Vector) KonyLocalNotificationManager.getNotifications()[0]).size());
	}

	@Test
	public void aNotificationForNowIsListedCancelledAndReArmedAfterARestart() throws Exception {
		create("now", "Now", LuaNil.nil);
		create("later", "Later", at("24/12/2099 18:30"));

		LuaTable listed = (LuaTable) KonyLocalNotificationManager.getNotifications()[0];
		assertEquals(2, listed.size());
		LuaTable now = (LuaTable) ((LuaTable) listed.list.get(0)).getTable("dateTime");
		assertNotNull(new java.text.SimpleDateFormat((String) now.getTable("format")).parse((String) now.getTable("date")));
		assertEquals("24/12/2099 18:30", ((LuaTable) ((LuaTable) listed.list.get(1)).getTable("dateTime")).getTable("date"));

		// The device restarts: its alarms are gone, the receiver sets both again.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(alarm.operation);
		}
		new KonyLocalNotificationBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

		LuaTable ids = new LuaTable();
		ids.add("now");
		KonyLocalNotificationManager.cancel(new Object[]{ids});
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(1, ((LuaTable) KonyLocalNotificationManager.getNotifications()[0]).size());
	}

	@Test
	public void aNotificationCreatedAfterAFirstListingKeepsItsColourAfterARestart() throws Exception {
		assertEquals(0, ((java.util.Vector) KonyLocalNotificationManager.getNotifications()[0]).size());
		LuaTable details = new LuaTable();
		details.setTable("id", "later");
		details.setTable("title", "Later");
		details.setTable("message", "Message of later");
		details.setTable("dateTime", at("24/12/2099 18:30"));
		LuaTable pspConfig = new LuaTable();
		pspConfig.setTable("backgroundColor", "#FF0000");
		details.setTable("pspConfig", pspConfig);
		KonyLocalNotificationManager.create(new Object[]{details});

		// The device restarts: its alarm is gone, the receiver sets it again from the stored row.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(alarm.operation);
		}
		new KonyLocalNotificationBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<ShadowAlarmManager.ScheduledAlarm> rearmed = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, rearmed.size());
		assertEquals("#FF0000", shadowOf(rearmed.get(0).operation).getSavedIntent().getStringExtra("backgroundColor"));
	}

	@Test
	public void aRowSavedInATableOfAnEarlierVersionIsReadBackWithItsOwnColumns() {
		// an earlier version's first listing made the table with a repeat interval column
		app.openOrCreateDatabase("konynotification.db", 0, null).execSQL("CREATE TABLE LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, REPEATINTERVALDURATION INTEGER);");
		KonyLocalNotificationDB db = new KonyLocalNotificationDB();
		db.saveNotification("later", "Message", "Later", null, 0L, "dd/MM/yyyy HH:mm", 7, "2", "1", "#FF0000", "true");

		String[] details = db.getNotificationDetails("later");
		db.close();
		assertEquals("[2, 1, #FF0000, true]", java.util.Arrays.toString(java.util.Arrays.copyOfRange(details, 6, 10)));
	}

	@Test
	public void eachNotificationKeepsItsOwnAlarmAndPlaceAndAnIdIsRefusedTwice() throws Exception {
		create("first", "First", LuaNil.nil);
		create("second", "Second", LuaNil.nil);
		try {
			create("second", "Again", LuaNil.nil);
			fail();
		} catch (LuaError e) {
			assertEquals(101, e.getErrorCode());
		}

		assertEquals(2, fireAlarms().size());
		assertEquals(2, shown().size());
		assertEquals("First", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Second", shown().get(1).extras.getString(Notification.EXTRA_TITLE));
	}
}
