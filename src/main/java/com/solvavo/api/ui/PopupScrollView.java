package com.solvavo.api.ui;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

/**
 * The scroll view of a popup's content: a touch error of a child is logged and taken as handled,
 * and a focus request without a focused view is dropped on API 25 and above.
 */
public class PopupScrollView extends ScrollView {
	public PopupScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (Exception ex) {
			KonyApplication.getLogger().log(0, "PopupScrollView", "PopupScrollView onTouchEvent Exception -- " + ex);
			//Ignore this exception happening within child.
			return true;
		}
	}
	
	/**
	 * Ignores focus requests that come without a focused view on API level 25
	 * and above, so the already focused view keeps the focus.
	 */
	@Override
	public void requestChildFocus(View child, View focused) {
		// On API level 25 and above, a call with a null focused view returns early so it cannot
		// scroll the container or take focus.
		if(KonyMain.apiLevel >= Build.VERSION_CODES.N_MR1 && focused == null) {
			return;
		}
		super.requestChildFocus(child, focused);
	}
}
