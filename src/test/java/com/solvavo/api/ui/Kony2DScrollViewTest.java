package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Kony2DScrollViewTest {

    private static Kony2DScrollView layout(int direction) {
        Kony2DScrollView scrollView = new Kony2DScrollView(RuntimeEnvironment.getApplication());
        scrollView.setScrollDirection(direction);
        View content = new View(RuntimeEnvironment.getApplication());
        content.setMinimumWidth(300);
        content.setMinimumHeight(1000);
        scrollView.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 200, 400);
        return scrollView;
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void verticalContainerScrollsItsContentWithinItsRange() {
        Kony2DScrollView scrollView = layout(Kony2DScrollView.SCROLL_DIRECTION_VERTICAL);
        assertEquals(600, scrollView.getMaxScrollY());

        drag(scrollView, 350, 150);
        assertEquals(0, scrollView.getScrollX());
        assertEquals(200, scrollView.getScrollY(), 20);

        // Asked past its end, the content stops at the last position; a horizontal move is ignored.
        scrollView.scrollToXY(50, 5000);
        assertEquals(0, scrollView.getScrollX());
        assertEquals(600, scrollView.getScrollY());

        scrollView.setEnableScrolling(false);
        drag(scrollView, 150, 350);
        assertEquals(600, scrollView.getScrollY());
    }

    @Test
    public void verticalDragOnAHorizontalContainerScrollsTheVerticalOneAroundIt() {
        Kony2DScrollView row = new Kony2DScrollView(RuntimeEnvironment.getApplication());
        row.setScrollDirection(Kony2DScrollView.SCROLL_DIRECTION_HORIZONTAL);
        View wide = new View(RuntimeEnvironment.getApplication());
        wide.setMinimumWidth(600);
        wide.setMinimumHeight(100);
        row.addView(wide, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(RuntimeEnvironment.getApplication());
        content.setMinimumHeight(1000);
        content.addView(row, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
        Kony2DScrollView page = new Kony2DScrollView(RuntimeEnvironment.getApplication());
        page.setScrollDirection(Kony2DScrollView.SCROLL_DIRECTION_VERTICAL);
        page.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        page.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 200, 400);
        assertEquals(400, row.getMaxScrollX());

        // The finger goes down on the horizontal row and moves up.
        drag(page, 90, -110);
        assertEquals(0, row.getScrollX());
        assertEquals(200, page.getScrollY(), 40);
    }
}
