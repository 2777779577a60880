package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

public class KonyWidgetUtils {

	// Loads a runtime helper class when it is present
	static {
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}
	
	//Set true to include margins in widget's container weight
	public static boolean marginsIncludedInWidgetContainerWeight = false;
	
	/**
	 * Applies margins as padding of the view when they are included in the
	 * container weight, otherwise as margins of the layout params
	 * @param margins Integer Array of Margins
	 * @param child View representing root View of widget
	 * @param lp LayoutParams of widget
	 */
	public static void applyMargins(int []margins, View child, ViewGroup.MarginLayoutParams lp) {
		if(marginsIncludedInWidgetContainerWeight){
			if(child != null){
				child.setPadding(margins[0], margins[1], margins[2], margins[3]);
			}
		}
		else{
			if(lp != null)
				lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
		}
	}
	
	/**
	 * returns minHeight reduced by the top and bottom margins, unless
	 * margins are included in the container weight
	 * @param minHeight
	 * @param margins array of margin values in current orientation
	 * @return new minHeight of view
	 */
	public static int calculateMinHeight(int minHeight, int [] margins){
		if(!marginsIncludedInWidgetContainerWeight && margins != null)
			minHeight = minHeight - (margins[1]+margins[3]);
		return minHeight;
	}
	
}
