package com.lanlazo.misnap.events;

import android.content.Intent;

/**
 * Stand-in for the capture SDK's captured frame event (not part of this source): the result the
 * capture screen returns.
 */
public class OnCapturedFrameEvent {
    public final Intent returnIntent;

    public OnCapturedFrameEvent(Intent returnIntent) {
        this.returnIntent = returnIntent;
    }
}
