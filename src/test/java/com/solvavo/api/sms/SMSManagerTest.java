package com.solvavo.api.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The SMS user consent flow: Play services' broadcast of a consent intent, the consent screen that
 * KonyMain starts, and its result back to the script's callback. Play services is not on the test
 * device, so the listener's registration (startListener's Task) cannot succeed: each listener is
 * parsed from the script's arguments and queued as its registration's success does.
 */
@RunWith(RobolectricTestRunner.class)
public class SMSManagerTest {

	private final List<LuaTable> results = new ArrayList<LuaTable>();
	private Context app;
	private ActivityController<KonyMain> main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		main = Robolectric.buildActivity(KonyMain.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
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
		KonyMain.getVMThreadHandler().setHandler(null);
	}

	private void listenForConsent() throws Exception {
		LuaTable options = new LuaTable();
		options.setTable("SMSListenerType", 22.0);
		Method parse = SMSManager.class.getDeclaredMethod("parseConfig", Object[].class);
		parse.setAccessible(true);
		SMSManager.userConsentConfigs.add((SMSManager.SMSConfig) parse.invoke(SMSManager.getInstance(),
				(Object) new Object[]{new Function() {
					@Override
					public Object[] execute(Object[] args) {
						results.add((LuaTable) args[0]);
						return null;
					}
				}, options}));
	}

	/** Play services hands the app an SMS with the intent of its consent screen. */
	private static Intent smsRetrieved(Intent consent) {
		return new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
				.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
				.putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
	}

	private static LuaTable status(LuaTable result) {
		return (LuaTable) result.getTable("status");
	}

	@Test
	public void theConsentScreensResultReachesTheCallbackWithTheOtpOrTheRefusal() throws Exception {
		listenForConsent();
		listenForConsent();
		Intent consent = new Intent("consent.screen");

		// The SMS comes while the app is away: its consent screen waits until the app is back.
		main.pause();
		new SMSBroadcastReceiver().onReceive(app, smsRetrieved(consent));
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		main.resume();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertSame(consent, started);
		shadowOf(main.get()).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is 482913 for sign-in"));
		ShadowLooper.idleMainLooper();

		assertEquals(1, results.size());
		assertEquals(0.0, ((Number) status(results.get(0)).getTable("code")).doubleValue(), 0);
		assertEquals("482913", ((LuaTable) results.get(0).getTable("SMS")).getTable("OTP"));

		// The user refuses the second one.
		new SMSBroadcastReceiver().onReceive(app, smsRetrieved(consent));
		shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		assertEquals(2, results.size());
		assertEquals("SMS_USER_CANCELLED", status(results.get(1)).getTable("message"));
	}

	@Test
	public void anOtpThatEndsTheSentenceReachesTheCallback() throws Exception {
		listenForConsent();
		new SMSBroadcastReceiver().onReceive(app, smsRetrieved(new Intent("consent.screen")));
		shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your sign-in code is 482913."));
		ShadowLooper.idleMainLooper();

		assertEquals(1, results.size());
		assertEquals("482913", ((LuaTable) results.get(0).getTable("SMS")).getTable("OTP"));
	}
}
