package com.wellato.vulkanlibrary;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The vulkan library's screen. Its native library vulkan_wrapper is not in this source: with the
 * library's package instrumented, Robolectric, which stands in for the device, loads nothing for
 * System.loadLibrary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.wellato.vulkanlibrary")
public class MainActivityTest {

    @Test
    public void screenShowsItsLayoutOnceTheNativeLibraryIsLoaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
    }
}
