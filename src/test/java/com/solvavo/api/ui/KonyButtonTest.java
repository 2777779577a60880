package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A button posted to before it is attached to a window. */
@RunWith(RobolectricTestRunner.class)
public class KonyButtonTest {

	@Test
	public void aPostFromAWorkerThreadRunsOnTheMainThread() throws Exception {
		final KonyButton button = new KonyButton(RuntimeEnvironment.getApplication(), 0);
		final List<Thread> ranOn = new ArrayList<Thread>();
		final AtomicReference<Object> posted = new AtomicReference<Object>();
		Thread worker = new Thread(() -> {
			try {
				posted.set(button.post(() -> ranOn.add(Thread.currentThread())));
			} catch (RuntimeException e) {
				posted.set(e);
			}
		});
		worker.start();
		worker.join(60000);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Boolean.TRUE, posted.get());
		assertEquals(1, ranOn.size());
		assertSame(Looper.getMainLooper().getThread(), ranOn.get(0));
	}
}
