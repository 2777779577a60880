/*
 * A LinearLayout-based form container that wraps itself in a KonyVScrollView when constructed, so
 * widgets are added to this layout while the scroll view is the view placed on screen. Widget add
 * and remove calls pass straight to LinearLayout's addView and removeView. Scroll requests are
 * queued with post on the scroll view and run later on the UI thread; the end and XY scrolls are
 * skipped when KonyMain.getActContext() returns null. Many interface setters have empty bodies, so
 * flex parameters, paging, scroll-bar visibility and listeners have no effect on this class.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.KonyFlexLayout;

public class KonyFormLayout extends LinearLayout implements IFormLayout {
   private KonyVScrollView scrollView;

   static {
      // Loads a support class for its static initialisation; failures are ignored.
      try {
         Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
      } catch (Exception e) {
      }
   }

   public KonyFormLayout(Context context) {
      super(context);
      this.scrollView = new KonyVScrollView(context);
      // Fill-viewport stretches this layout to at least the visible height when its content is
      // shorter, so backgrounds and gravity cover the whole screen area.
      this.scrollView.setFillViewport(true);
      this.scrollView.setScrollContainer(true);
      this.scrollView.setHorizontalScrollBarEnabled(false);
      this.scrollView.setVerticalScrollBarEnabled(true);
      this.scrollView.setSmoothScrollingEnabled(true);
      // This layout becomes the scroll view's only child, so it already has a parent after
      // construction and cannot be added to any other parent.
      this.scrollView.addView(this);
   }

   /**
    * Static accessor that the posted Runnables use to reach the scroll view through the outer
    * instance.
    */
   public static KonyVScrollView scrollViewOf(KonyFormLayout layout) {
      return layout.scrollView;
   }

   @Override
   public void addWidget(View view) {
      this.addView(view);
   }

   @Override
   public void addWidget(View view, int index) {
      this.addView(view, index);
   }

   @Override
   public void addWidget(View view, int index, ViewGroup.LayoutParams params) {
      this.addView(view, index, params);
   }

   @Override
   public void addWidget(View view, ViewGroup.LayoutParams params) {
      this.addView(view, params);
   }

   /**
    * Empty because the constructor always builds the scroll wrapper, whatever flag is passed.
    */
   @Override
   public void createAsScrollContainer(boolean scrollContainer) {
   }

   @Override
   public ViewGroup getScrollView() {
      return this.scrollView;
   }

   @Override
   public ViewGroup getView() {
      // Children live in this inner layout, while getScrollView returns the outer container that
      // holds it.
      return this;
   }

   @Override
   public void removeWidget(View view) {
      this.removeView(view);
   }

   @Override
   public void scrollToBeginning() {
      this.scrollView.post(new Runnable() {
         static {
            try {
               Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
            } catch (Exception e) {
            }
         }

         @Override
         public void run() {
            // Unlike scrollToEnd and scrollToXY, this scroll runs without checking for an activity
            // context.
            KonyFormLayout.scrollViewOf(KonyFormLayout.this).scrollTo(0, 0);
         }
      });
   }

   @Override
   public void scrollToEnd() {
      KonyVScrollView view = this.scrollView;
      if (view != null) {
         view.post(new Runnable() {
            static {
               try {
                  Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
               } catch (Exception e) {
               }
            }

            @Override
            public void run() {
               if (KonyMain.getActContext() != null) {
                  // The layout's full measured height is the target; ScrollView clamps it to the
                  // scrollable range, so 2000 of content in an 800 viewport scrolls to 1200.
                  KonyFormLayout.scrollViewOf(KonyFormLayout.this).scrollTo(0, KonyFormLayout.this.getMeasuredHeight());
               }

            }
         });
      }

   }

   @Override
   public void scrollToXY(final int x, final int y) {
      KonyVScrollView view = this.scrollView;
      if (view != null) {
         view.post(new Runnable() {
            static {
               try {
                  Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
               } catch (Exception e) {
               }
            }

            @Override
            public void run() {
               if (KonyMain.getActContext() != null) {
                  KonyFormLayout.scrollViewOf(KonyFormLayout.this).scrollTo(x, y);
               }

            }
         });
      }

   }

   /**
    * Only the int overload scrolls; this long overload with an animate flag does nothing.
    */
   @Override
   public void scrollToXY(long x, long y, boolean animate) {
   }

   @Override
   public void setDefaultUnit(long unit) {
   }

   @Override
   public void setEnableScrolling(boolean enabled) {
   }

   @Override
   public void setFlexLayoutParams(KonyFlexLayout.LayoutParams params) {
   }

   @Override
   public void setHorizontalScrollBarVisibility(boolean visible) {
   }

   @Override
   public void setLayoutType(int layoutType) {
   }

   @Override
   public void setOrientation(int orientation) {
      // Forwards to LinearLayout, which sets whether children stack vertically or horizontally.
      super.setOrientation(orientation);
   }

   @Override
   public void setPagingEnabled(boolean enabled) {
   }

   @Override
   public void setScrollDirection(int direction) {
   }

   @Override
   public void setScrollEventsListener(KonyFlexLayout.ScrollEvents events) {
   }

   @Override
   public void setStateChangeListener(KonyWidgetStateChangeListener listener) {
   }

   @Override
   public void setVerticalScrollBarVisibility(boolean visible) {
   }

   @Override
   public void showFadingEdges(boolean show) {
   }
}
