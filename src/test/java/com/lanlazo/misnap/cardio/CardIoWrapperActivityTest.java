package com.lanlazo.misnap.cardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The card.io wrapper starts the library's scanner for its result and hands it back. (A scanned
 * card can't be tried on the JVM: card.io's CreditCard is class file 51 without stack map frames,
 * made for dex, and fails the JVM's verifier.)
 */
@RunWith(RobolectricTestRunner.class)
public class CardIoWrapperActivityTest {

	@Test
	public void theWrapperStartsCardIosScannerAndACancelledScanComesBackAsCancelled() {
		Activity wrapper = Robolectric.buildActivity(CardIoWrapperActivity.class,
				new Intent().putExtra("CreditCardRequireCVV", true)).setup().get();
		Intent scanner = shadowOf(wrapper).getNextStartedActivity();
		ResolveInfo resolved = wrapper.getPackageManager().resolveActivity(scanner, 0);
		assertNotNull(resolved);
		assertEquals("io.card.payment.CardIOActivity", resolved.activityInfo.name);
		assertTrue(scanner.getBooleanExtra("io.card.payment.requireCVV", false));

		// The user backs out of the scanner: no card in its result.
		shadowOf(wrapper).receiveResult(scanner, Activity.RESULT_CANCELED, null);

		assertTrue(wrapper.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wrapper).getResultCode());
		assertEquals("Cancelled", shadowOf(wrapper).getResultIntent().getStringExtra("com.lanlazo.misnap.ResultCode"));
	}
}
