package com.lanlazo.misnap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.solvavo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FramesSequenceAnimationTaskTest {

	@Test
	public void theTaskPlaysItsFramesToTheLastAndReportsTheStop() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		int[] frames = {R.drawable.btn_check_off, R.drawable.btn_check_on, R.drawable.calbtn};
		final boolean[] stopped = {false};
		FramesSequenceAnimationTask task = new FramesSequenceAnimationTask(view, frames, 20);
		task.setOnAnimationStoppedListener(new OnAnimationStoppedListener() {
			public void onAnimationStopped() { stopped[0] = true; }
		});

		task.execute();
		task.get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(stopped[0]);
		assertEquals(R.drawable.calbtn, shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId());
	}
}
