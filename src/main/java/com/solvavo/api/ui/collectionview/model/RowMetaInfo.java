/*
 * Holds per-row display settings: a skin, a check-mark view, images for the selected and
 * unselected states, and whether the row is clickable.
 */
package com.solvavo.api.ui.collectionview.model;

import android.view.View;

import com.solvavo.api.ui.KonySkin;

public class RowMetaInfo {

	// Loads the runtime support class when it is available.
	static {
		try {
			// If the class is missing, the error is caught and ignored.
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}

	public KonySkin normalskin;
	public View checkableImage;
	public String selectImage = null;
	public String unselectImage = null;
	public boolean isClickable;
}
