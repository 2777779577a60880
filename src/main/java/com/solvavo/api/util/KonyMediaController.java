/*
 * Extends the platform MediaController so that each show and hide first runs the standard behavior
 * and then notifies an optional listener passed at construction.
 */
package com.solvavo.api.util;

import android.content.Context;
import android.widget.MediaController;

public class KonyMediaController extends MediaController 
{

	/**
	 * When null, show and hide do only the platform behavior.
	 */
	MediaControllerCallbacks  callbacks = null;
	
		public KonyMediaController(Context context, MediaControllerCallbacks mediaControllerCallbacks) 
		{
			super(context);
			callbacks= mediaControllerCallbacks;
		}
		
		 @Override
	     public void show() {
	     //Show the media controller 
			 super.show();
			 if(callbacks!=null)
			 {
				 callbacks.show();
			 }
			 
	     }
		 
		 @Override
		 public void hide() {

		    super.hide();
		    
		    if(callbacks!=null)
			 {
			 callbacks.hide();
			 }
		 }

}
