/*
 * Listener that KonyMediaController calls right after its controller is shown or hidden.
 */
package com.solvavo.api.util;

public interface MediaControllerCallbacks {
	
	public void show();
	
	public void hide();
	
	
	

}
