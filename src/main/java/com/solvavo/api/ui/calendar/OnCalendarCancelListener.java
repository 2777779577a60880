/*
 * Declares one no-argument callback method, onCancel, for an implementer to be told of a cancel.
 */
package com.solvavo.api.ui.calendar;

public interface OnCalendarCancelListener
{
	public void onCancel();

}
