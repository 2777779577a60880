package com.solvavo.api.ui;

import app.bridge.NavigationStateListener;

/**
 * Lets a widget read and report property state through a listener, keyed by property id.
 */
public interface KonyWidgetStateChangeListener extends NavigationStateListener {
	
	/**
	 * callback for a widget to retrieve the state of the given propertyID.
	 */
	public Object getState(String propertyID);

	/**
	 * callback for a widget to inform the change in property
	 * @param propertyID
	 * @param newVal
	 */
	public void updateState(String propertyID, Object newVal);
}
