package com.solvavo.api.ui;

/**
 * Listener of a calendar view, told when a date has been picked (enabled tells whether the picked
 * date may be taken).
 */
public interface OnCalendarDateDoneListener {
    public void onDateSetDone(boolean enabled);
}
