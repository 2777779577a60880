package com.wellato.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.solvavo.android.KonyMain;
import com.solvavo.ffi.N_LocationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The script's LocationSettings.open, through the FFI library the engine registers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLocationSettingsTest {

    @Test
    public void openShowsTheSystemLocationSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // KonyMain keeps the first application context it is given; a test runs in its own.
        KonyMain.initContext(app);

        Object[] result = new N_LocationSettings().execute(0, new Object[0]);

        assertEquals(0.0, result[1]);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
