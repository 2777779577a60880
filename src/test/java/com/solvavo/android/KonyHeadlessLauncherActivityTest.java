package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KonyHeadlessLauncherActivityTest {

	@Test
	public void forwardsItsIntentWithTheExtrasToTheMainActivityAndFinishes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KonyHeadlessLauncherActivity.class);
		intent.putExtra("libraryArgs", "headless");

		KonyHeadlessLauncherActivity launcher = Robolectric.buildActivity(KonyHeadlessLauncherActivity.class, intent).setup().get();

		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(KonyMain.class.getName(), started.getComponent().getClassName());
		assertEquals("headless", started.getStringExtra("libraryArgs"));
		assertTrue(launcher.isFinishing());
	}
}
