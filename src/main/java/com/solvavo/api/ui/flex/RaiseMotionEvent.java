package com.solvavo.api.ui.flex;

import android.view.MotionEvent;

/**
 * Receives a MotionEvent that the implementer is asked to raise.
 */
public interface RaiseMotionEvent {
	public void raiseEvent(MotionEvent event);
}
