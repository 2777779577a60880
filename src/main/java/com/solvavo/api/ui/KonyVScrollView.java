/*
 * Vertical scroll view that calls a form-animation listener once, after its first draw, and
 * changes touch and focus handling on some SDK levels. The listener has to be set before the first
 * onDraw, because the flag is set even when no listener exists.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

public class KonyVScrollView extends ScrollView{

	static {
		try {
			Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
		}
		catch (Exception exp) {
		}
	}
	private IFormAnimationListener formAnimationListener;

	public KonyVScrollView(Context context) {
		super(context);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Below SDK level 14, each new press clears any earlier disallow-intercept request, so
		// this view can again intercept the touch and scroll.
		if(KonyMain.mSDKVersion < 14 && ev.getAction() == MotionEvent.ACTION_DOWN)
			this.requestDisallowInterceptTouchEvent(false);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (formAnimationStarted == false) {
			if (formAnimationListener != null) {
				formAnimationListener.startFormAnimation();
			}
			formAnimationStarted = true;
		}
	}

	private boolean formAnimationStarted;
	
	@Override
	public void requestChildFocus(View v, View child) {
        if (KonyMain.mSDKVersion >= 25) {
            // Ignore focus requests that carry no focused child
            if (child == null) {
                return;
            }
        }
        super.requestChildFocus(v, child);
    }
	
	public void setStartFormAnimationListener (IFormAnimationListener listener) {
		this.formAnimationListener = listener;
	}
	public interface OnFormHeightChangedListener {
		public void onFormHeightChanged(int height);
	}
	
	public interface IFormAnimationListener {
		public void startFormAnimation ();
	}
}
