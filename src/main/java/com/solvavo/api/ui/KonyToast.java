/*
 * Builds an Android Toast from either plain text or a caller's view, optionally repositions it,
 * then shows it. One of the two set methods must run first, because setPosition and showToast both
 * use the toast those methods create. Calling either set method again replaces the toast, so any
 * position set earlier is lost.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class KonyToast
{
	private Context context;
	private Toast toast;
	/**
	 * These values are passed to Toast.setGravity as gravity flags; setPosition picks one of them
	 * from a 1 to 9 position code.
	 */
	public static final int KONY_TOAST_POS_BOTTOM_CENTER = 81;
	public static final int KONY_TOAST_POS_BOTTOM_LEFT = 83;
	public static final int KONY_TOAST_POS_BOTTOM_RIGHT = 85;
	public static final int KONY_TOAST_POS_MIDDLE_CENTER = 17;
	public static final int KONY_TOAST_POS_MIDDLE_LEFT = 19;
	public static final int KONY_TOAST_POS_MIDDLE_RIGHT = 21;
	public static final int KONY_TOAST_POS_TOP_CENTER = 49;
	public static final int KONY_TOAST_POS_TOP_LEFT = 51;
	public static final int KONY_TOAST_POS_TOP_RIGHT = 53;

	// Loads a runtime helper class when it is present
	static {
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {}
	}
	
	public KonyToast(Context context) {
		this.context = context;
	}
	
	public void setPosition(int position, int xOffset, int yOffset) {
		int pos_flag = -1;
		// Codes run row by row from top left (1) to bottom right (9); any other code, such as 0 or
		// 10, falls back to middle center.
		switch(position)
		{
		case 1:
			pos_flag = KONY_TOAST_POS_TOP_LEFT;
			break;
			
		case 2:
			pos_flag = KONY_TOAST_POS_TOP_CENTER;
			break;
			
		case 3:
			pos_flag = KONY_TOAST_POS_TOP_RIGHT;
			break;
			
		case 4:
			pos_flag = KONY_TOAST_POS_MIDDLE_LEFT;
			break;
			
		case 5:
			pos_flag = KONY_TOAST_POS_MIDDLE_CENTER;
			break;
			
		case 6:
			pos_flag = KONY_TOAST_POS_MIDDLE_RIGHT;
			break;
			
		case 7:
			pos_flag = KONY_TOAST_POS_BOTTOM_LEFT;
			break;
			
		case 8:
			pos_flag = KONY_TOAST_POS_BOTTOM_CENTER;
			break;
			
		case 9:
			pos_flag = KONY_TOAST_POS_BOTTOM_RIGHT;
			break;
			
		default:
			pos_flag = KONY_TOAST_POS_MIDDLE_CENTER;
			break;
		}
		toast.setGravity(pos_flag, xOffset, yOffset);
	}
	
	public void setTextandDuration(String text, int duration) {
		toast = Toast.makeText(context, text, duration);
	}
	
	public void setToastViewandDuration(View view, int duration) {
		toast = new Toast(context);
		// The given view is wrapped in a wrap-content LinearLayout, and that layout, not the view
		// itself, becomes the toast's view.
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(view);
		toast.setView(layout);
		toast.setDuration(duration);
	}
	
	public void showToast() {
		toast.show();
	}
}
