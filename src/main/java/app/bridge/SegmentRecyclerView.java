/*
 * A list view built on RecyclerView that adds pull-to-refresh and push-to-refresh rows, a sticky
 * section header drawn over the rows, scroll event reporting, and touch hand-off with parent
 * views. setScrollEventsListener calls initialize, which builds the pull and push views and a
 * PullRefreshController. measurePullLayout and measurePushLayout hide those views with negative
 * margins, and onPullScroll, onPushScroll, setPullState and setPushState later move and relabel
 * them. Sticky headers come from the docking listener used as a section source:
 * updateStickyHeader, run from onMeasure and from the listener attachScrollListener adds, picks
 * and positions a header view. dispatchDraw paints that header and dispatchTouchEvent routes
 * touches to it. The shared headerCount converts adapter positions to data positions, and
 * setSegmentScrollListener turns scroll callbacks into named scroll events.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public class SegmentRecyclerView extends RecyclerView implements PullRefreshHost, BrowserHost, AutoGrowSupport, FlexWidgetSkinDefaults {
   /**
    * Own layout params, fill parent with 2-pixel margins by default; setMargins, setHeight and
    * setAutoGrow edit this object, and applyLayout installs it only on its first call.
    */
   private LinearLayout.LayoutParams layoutParams;
   private LinearLayout pullContainer;
   private LinearLayout pullLayout;
   private TextView pullTextView;
   private LinearLayout pushContainer;
   private LinearLayout pushLayout;
   private TextView pushTextView;
   /**
    * Guards applyLayout so the params are set on the view once, however often it is called.
    */
   private boolean layoutApplied = false;
   private boolean autoGrow = false;
   private ScrollEventsListener customScrollListener;
   private SegmentScrollListener scrollEventListener;
   private RecyclerView.OnScrollListener scrollStateListener;
   private com.solvavo.api.ui.Skin pullSkin;
   private com.solvavo.api.ui.Skin pushSkin;
   private Drawable pullBackground;
   private Drawable pushBackground;
   private PullRefreshController pullController;
   private SegmentRecyclerView.DockingListener dockingListener;
   /**
    * Section index of the header currently attached, or -1 when none; updateStickyHeader fetches a
    * new header view only when the current section's index differs from it, so onMeasure and
    * clearHeader reset it to force a refetch.
    */
   private int stickyPosition = -1;
   RecyclerView.ItemDecoration itemDecoration = null;
   private View headerView;
   /**
    * Set by updateStickyHeader; while true and a header exists, dispatchDraw paints the header and
    * dispatchTouchEvent offers it touches first.
    */
   private boolean drawHeader;

   /**
    * True from the first nonzero vertical scroll step until the scroll state returns to 0, so
    * onScrollEnd is raised once per scroll rather than on every idle notice.
    */
   private boolean isScrolling;

   /**
    * Count of extra rows ahead of the data rows: measurePullLayout adds one per call, while reset
    * and setHeadCount overwrite it. The sticky code subtracts it from the first visible adapter
    * position, and getSectionType adds it back before querying sections.
    */
   private int headerCount = 0;

   /**
    * Keeps the sticky header in step with scrolling by recomputing the data position of the first
    * visible row on every scroll step; attachScrollListener adds it and clearHeader removes it, so
    * after reset it is inactive until attached again.
    */
   SegmentRecyclerView.OnScrollListener stickyScrollListener = new SegmentRecyclerView.OnScrollListener() {
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
         super.onScrollStateChanged(recyclerView, newState);
      }

      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
         super.onScrolled(recyclerView, dx, dy);
         // Example: first visible adapter position 3 with headerCount 1 gives data position 2.
         SegmentRecyclerView.this.updateStickyHeader(((LinearLayoutManager)SegmentRecyclerView.this.getLayoutManager()).findFirstVisibleItemPosition() - SegmentRecyclerView.this.headerCount);
      }
   };
   /**
    * Texts shown by setPullState and setPushState; the label-key setters replace them with
    * localized strings or restore these defaults.
    */
   private String pullLabel = "Pull to refresh";
   private String releaseLabel = "Release to refresh";
   private String pushLabel = "Push to refresh";
   private String pushReleaseLabel = "Release to refresh";
   /**
    * Measured heights of the pull and push layouts, 0 until measured; they set the hidden offsets
    * and are passed on to the controller.
    */
   int pullHeight = 0;
   int pushHeight = 0;
   protected DragDropListener dragDropListener;
   boolean imageLoaded = false;
   /**
    * down* hold the position of the down event and last* the previous move, so interception can
    * compare total travel with the latest step.
    */
   private float lastY;
   private float lastX;
   private float downX;
   private float downY;
   /**
    * Scaled minimum travel, read once in the constructor, before a move counts as a scroll or a
    * horizontal swipe.
    */
   private int touchSlop;

   /**
    * Set on each down event by dispatchTouchEvent and cleared when onScrollStart is raised; if it
    * is still set at up or cancel, no scroll started since the down.
    */
   private boolean touchDown = false;

   /**
    * Filled by setPaddings; it holds exactly four entries.
    */
   private int[] paddings = new int[4];
   /**
    * Gets every event offered to onInterceptTouchEvent before any other handling; reset clears it.
    */
   EventListener touchInterceptor;
   public static final int[] SELECTED_STATE = new int[]{16842913};
   public static final int[] ENABLED_STATE = new int[]{16842910};
   public static final int[] PRESSED_STATE = new int[]{16842919};

   static {
      // focused state array, built and discarded
      (new int[1])[0] = 16842908;
   }

   /**
    * Turns off fading edges and focus in touch mode, prepares fill-parent params with 2-pixel
    * margins for applyLayout, reads the touch slop for the gesture checks and installs the
    * blur-refresh scroll listener.
    */
   public SegmentRecyclerView(Context context) {
      super(context);
      this.setVerticalFadingEdgeEnabled(false);
      this.setHorizontalFadingEdgeEnabled(false);
      this.setDrawingCacheBackgroundColor(0);
      this.setFocusableInTouchMode(false);
      this.layoutParams = new LinearLayout.LayoutParams(-1, -1);
      this.layoutParams.bottomMargin = 2;
      this.layoutParams.rightMargin = 2;
      this.layoutParams.topMargin = 2;
      this.layoutParams.leftMargin = 2;
      ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
      this.touchSlop = configuration.getScaledTouchSlop();
      this.setupScrollListener();
   }

   public View asView() {
      return this;
   }

   public void applyLayout() {
      if (!this.layoutApplied) {
         this.setLayoutParams(this.layoutParams);
         this.layoutApplied = true;
      }

   }

   /**
    * Returns the view to a bare state for reuse. It drops the sticky header and its listener, the
    * scroll-event listener, the focus listener, the pull and push containers and the touch
    * interceptor. Clearing the background drawables' callbacks detaches them from the views that
    * used them. The blur listener added by the constructor stays attached.
    */
   public void reset() {
      this.headerCount = 0;
      this.clearHeader();
      if (this.scrollStateListener != null) {
         this.removeOnScrollListener(this.scrollStateListener);
      }

      this.setOnFocusChangeListener(null);
      this.clearDisappearingChildren();
      if (this.pullBackground != null) {
         this.pullBackground.setCallback(null);
      }

      if (this.pushBackground != null) {
         this.pushBackground.setCallback(null);
      }

      this.pullContainer = null;
      this.pushContainer = null;
      this.touchInterceptor = null;
   }

   public void setContainerVisibility(int visibility) {
      this.setVisibility(visibility);
   }

   /**
    * Reads four values in left, top, right, bottom order; fewer throw
    * ArrayIndexOutOfBoundsException.
    */
   public void setMargins(int[] margin) {
      this.layoutParams.leftMargin = margin[0];
      this.layoutParams.topMargin = margin[1];
      this.layoutParams.rightMargin = margin[2];
      this.layoutParams.bottomMargin = margin[3];
   }

   /**
    * Copies up to four values into the padding slots; more than four throw
    * ArrayIndexOutOfBoundsException, and fewer leave the remaining slots as they were.
    */
   public void setPaddings(int[] pads) {
      for(int i = 0; i < pads.length; ++i) {
         this.paddings[i] = pads[i];
      }

   }

   /**
    * Applies the new height at once and posts a requestLayout, so another layout pass runs after
    * the current one has finished.
    */
   public void setHeight(int height) {
      this.layoutParams.height = height;
      this.setLayoutParams(this.layoutParams);
      this.post(new Runnable() {
         public void run() {
            SegmentRecyclerView.this.requestLayout();
         }
      });
   }

   /**
    * Remembers only the most recent decoration; getPullOffset and isLastRowAtBottom read its
    * divider height when it is a DividerDecoration.
    */
   public void addItemDecoration(RecyclerView.ItemDecoration decor) {
      this.itemDecoration = decor;
      if (decor instanceof DividerDecoration) {
         ((DividerDecoration)decor).getDividerHeight();
      }

      super.addItemDecoration(decor);
   }

   /**
    * Measures the pull layout to its natural height, passes that to the controller and sets an
    * equal negative top margin so the layout sits just above the rows, e.g. height 60 gives margin
    * -60. pullLayout must already exist, which needs initialize first. Each call adds one to
    * headerCount, so repeated calls count the pull row again.
    */
   public void measurePullLayout() {
      this.measureChildView(this.pullLayout);
      int iPullHeight = this.pullLayout.getMeasuredHeight();
      this.pullHeight = iPullHeight;
      if (this.pullController != null) {
         this.pullController.setPullHeight(iPullHeight);
      }

      this.setPullMargin(-this.pullHeight);
      ++this.headerCount;
   }

   public View getPullContainer() {
      return this.pullContainer != null ? this.pullContainer : null;
   }

   public View getPushContainer() {
      return this.pushContainer != null ? this.pushContainer : null;
   }

   /**
    * Same as measurePullLayout for the push layout, using a negative bottom margin instead; it
    * does not change headerCount.
    */
   public void measurePushLayout() {
      this.measureChildView(this.pushLayout);
      int iPushHeight = this.pushLayout.getMeasuredHeight();
      this.pushHeight = iPushHeight;
      if (this.pullController != null) {
         this.pullController.setPushHeight(iPushHeight);
      }

      this.setPushMargin(-this.pushHeight);
      // Uses the same visibility value as hidePushView; isPushAtBottom and isLastRowAtBottom set
      // it back to 0 when the end is reached with push enabled.
      this.pushContainer.setVisibility(4);
   }

   /**
    * Turning it on switches the stored height to wrap content (-2); turning it off leaves the
    * height unchanged.
    */
   public void setAutoGrow(boolean isAutogrow) {
      this.autoGrow = isAutogrow;
      if (this.autoGrow) {
         this.layoutParams.height = -2;
      }

   }

   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
   }

   @Override
   public boolean isReady() {
      return this.autoGrow;
   }

   @Override
   public long getUiWidth() {
      // Both dimensions come from global browser properties, not from this view's measurements.
      return BrowserProperties.getLong("SegUIWidth");
   }

   @Override
   public long getUiHeight() {
      return BrowserProperties.getLong("SegUIHeight");
   }

   /**
    * Draws the header after the rows, so it covers whichever row lies beneath it.
    */
   protected void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      if (this.drawHeader && this.headerView != null) {
         this.drawChild(canvas, this.headerView, this.getDrawingTime());
      }

   }

   public void setDockingListener(SegmentRecyclerView.DockingListener dockingListener) {
      this.dockingListener = dockingListener;
   }

   /**
    * Overwrites the count that measurePullLayout otherwise keeps, changing how positions are
    * shifted in the sticky-header code.
    */
   public void setHeadCount(int aHeadCnt){
      headerCount = aHeadCnt;
   }

   /**
    * Classifies a data position for updateStickyHeader. It returns 0 when the position is
    * negative, the list has no children or the source reports -1. It returns 2 when the section
    * index equals the position itself, and 1 otherwise. The lookup adds headerCount back, e.g.
    * position 4 with one header row queries index 5. The docking listener must also be a
    * ScrollEventDispatcher.SectionSource, or the cast throws.
    */
   public int getSectionType(int position) {
      int childCount = this.getChildCount();
      if (position < 0 || childCount == 0) {
         return 0;
      }

      int dataIndex = ((ScrollEventDispatcher.SectionSource) this.dockingListener).getSectionIndex(position + headerCount);
      if (dataIndex == -1) {
         return 0;
      }

      return dataIndex == position && dataIndex != -1 ? 2 : 1;
   }

   /**
    * Starts sticky-header updates on scroll; clearHeader removes this listener again.
    */
   public void attachScrollListener() {
      this.addOnScrollListener(this.stickyScrollListener);
   }

   /**
    * Forgets the header and its section, so the next update fetches a fresh header view.
    */
   public void clearHeader() {
      this.headerView = null;
      this.stickyPosition = -1;
      this.removeOnScrollListener(this.stickyScrollListener);
   }

   /**
    * Installs a header view. A FlexLayout header is marked as a template and given this list's
    * measured height as its fixed height. The header is then measured at the list's measured width
    * with unspecified height and laid out at the top-left corner. A null view leaves the current
    * header in place.
    */
   private void attachHeader(View headerview) {
      if (headerview == null) {
         return;
      }

      this.headerView = headerview;
      if (this.headerView instanceof FlexLayout) {
         ((FlexLayout) this.headerView).setTemplate(true);
         ((FlexLayout) this.headerView).setFixedHeight(this.getMeasuredHeight());
      }
      this.measureChild(this.headerView, MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), 1073741824), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      this.headerView.layout(0, 0, this.headerView.getMeasuredWidth(), this.headerView.getMeasuredHeight());
   }

   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // For an auto-growing list whose height spec is 0, the layout manager recomputes its
      // auto-grow height; the width check skips this when both specs are 0.
      if (this.autoGrow && widthMeasureSpec != 0 && heightMeasureSpec == 0) {
         ((SegmentLayoutManager) this.getLayoutManager()).updateAutoGrowHeight();
      }

      // Outside a FlexLayout parent, an unspecified dimension is replaced by the size of the
      // first row.
      if (!(this.getParent() instanceof FlexLayout)) {
         this.setMeasuredSize(widthMeasureSpec, heightMeasureSpec);
      }

      // Forgetting the attached section makes the following update fetch and re-measure the header
      // against the new size.
      this.stickyPosition = -1;
      if (this.dockingListener != null) {
         this.updateStickyHeader(((LinearLayoutManager)this.getLayoutManager()).findFirstVisibleItemPosition() - this.headerCount);
      }

   }

   /**
    * Replaces only axes whose mode is 0 with the first child's measured size. For example, an
    * exact width of 400 with an unspecified height and a first row of 400 by 72 gives 400 by 72.
    * With no children, an unspecified axis becomes 0, and without a layout manager nothing is set.
    */
   private void setMeasuredSize(int widthMeasureSpec, int heightMeasureSpec) {
      RecyclerView.LayoutManager lmanager = this.getLayoutManager();
      if(lmanager != null) {
         int widthMode = MeasureSpec.getMode(widthMeasureSpec);
         int heightMode = MeasureSpec.getMode(heightMeasureSpec);
         int widthSize = MeasureSpec.getSize(widthMeasureSpec);
         int heightSize = MeasureSpec.getSize(heightMeasureSpec);
         int childWidth = 0;
         int childHeight = 0;
         int mItemCount = this.getChildCount();
         if (mItemCount > 0 && (widthMode == 0 || heightMode == 0)) {
            View child = this.getChildAt(0);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
         }

         if (widthMode == 0) {
            widthSize = childWidth;
         }

         if (heightMode == 0) {
            heightSize = childHeight;
         }

         this.setMeasuredDimension(widthSize, heightSize);
      }
   }

    /**
    * Update the header corresponding to the current top row
    */
    public void updateStickyHeader(int position) {
            // Render Header based on Position
        if (position < 0 || this.dockingListener == null) {
            // Hides the header for negative data positions, e.g. first visible 0 with headerCount
            // 1 gives -1, and when there is no docking listener.
            this.drawHeader = false;
            return;
        }

        // The type is taken for the row after position, so case 2 is chosen when that next row is
        // where the source reports a section starting, which lets the current header be pushed up.
        switch (this.getSectionType(position + 1)) {
               case 0:
                  this.drawHeader = false;
                  break;
               case 1:
                  if (this.dockingListener == null) {
                     return;
                  }

                  // A new header view is fetched only when the section differs from the attached
                  // one; otherwise the existing header is just moved back to the top if case 2 had
                  // shifted it.
                  int dataIndex = ((ScrollEventDispatcher.SectionSource) this.dockingListener).getSectionIndex(position);
                  if (stickyPosition != dataIndex) {
                     View headerview = ((ScrollEventDispatcher.SectionSource) this.dockingListener).getSectionHeaderView(position);
                     if (headerview != null) {
                        this.attachHeader(headerview);
                     }
                  } else if (this.headerView != null && this.headerView.getTop() != 0) {
                     this.headerView.layout(0, 0, this.headerView.getMeasuredWidth(), this.headerView.getMeasuredHeight());
                  }

                  this.stickyPosition = dataIndex;
                  this.drawHeader = true;
                  break;
               case 2:
                  if (this.dockingListener == null) {
                     return;
                  }

                  // Attaches a header first when none exists, so its height is known for the
                  // offset below.
                  if (this.headerView == null) {
                     View headerview = ((ScrollEventDispatcher.SectionSource) this.dockingListener).getSectionHeaderView(position);
                     if (headerview != null) {
                        this.attachHeader(headerview);
                        this.drawHeader = true;
                     }
                  }

                  View firstView = this.getChildAt(0);
                  if (firstView != null) {
                     int bottom = firstView.getBottom();
                     int headerHeight = this.headerView != null ? this.headerView.getHeight() : 0;
                     // Limits the header to the first child's bottom edge: bottom 20 with header
                     // height 50 gives y = -30, so the header spans -30 to 20 and slides up as the
                     // next row arrives; when the bottom is at least the header height, y is 0.
                     int y = bottom < headerHeight ? bottom - headerHeight : 0;
                     int nextDataIndex = ((ScrollEventDispatcher.SectionSource) this.dockingListener).getSectionIndex(position);
                     if (this.stickyPosition != nextDataIndex) {
                        View headerview = ((ScrollEventDispatcher.SectionSource) this.dockingListener).getSectionHeaderView(position);
                        if (headerview != null) {
                           this.attachHeader(headerview);
                        }
                     }

                     // Lays out again only when the top actually changes, so scrolling within a
                     // section does not relayout the header on every step.
                     if (this.headerView != null && this.headerView.getTop() != y) {
                        this.headerView.layout(0, y, this.headerView.getMeasuredWidth(), this.headerView.getMeasuredHeight() + y);
                     }

                     this.stickyPosition = nextDataIndex;
                     this.drawHeader = true;
                  }
         }

   }

   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
   }

   /**
    * A null skin removes the background; otherwise the skin's background drawable is used.
    */
   public void setBackgroundSkin(com.solvavo.api.ui.Skin widgetSkin) {
      if (widgetSkin != null) {
         this.setBackgroundDrawable(widgetSkin.getBackgroundDrawable(true));
      } else {
         this.setBackgroundDrawable((Drawable)null);
      }

   }

   /**
    * Default look used when no skin is set: black 14 sp text in the default typeface on a fixed
    * opaque background color; null is ignored.
    */
   private void styleTextView(TextView pullpushTextView) {
      if (pullpushTextView == null) {
         return;
      }

      pullpushTextView.setTextColor(this.getResources().getColor(android.R.color.black));

      pullpushTextView.setTextSize(14);
      pullpushTextView.setTypeface(Typeface.DEFAULT, 0);
      pullpushTextView.setBackgroundColor(Color.argb(255, 234, 243, 248));
   }

   /**
    * Stores the skin and its drawable and styles the text view, falling back to the default style
    * for null. If the pull layout exists, it is measured again, because a skin font can change its
    * height, and the controller gets the new height.
    */
   public void setPullSkin(com.solvavo.api.ui.Skin pulltorefresh_skin) {
      this.pullSkin = pulltorefresh_skin;
      if (pulltorefresh_skin != null) {
         this.pullBackground = this.pullSkin.getDrawable();
         this.applyPullSkin();
      } else {
         this.pullBackground = null;
         this.styleTextView(this.pullTextView);
      }

      if (this.pullLayout != null) {
         this.measureChildView(this.pullLayout);
         int iMeasuredHeight = this.pullLayout.getMeasuredHeight();
         this.pullHeight = iMeasuredHeight;
         if (this.pullController != null) {
            this.pullController.setPullHeight(iMeasuredHeight);
         }
      }

   }

   /**
    * Mirror of setPullSkin for the push text view, push layout and push height.
    */
   public void setPushSkin(com.solvavo.api.ui.Skin pushtorefresh_skin) {
      this.pushSkin = pushtorefresh_skin;
      if (pushtorefresh_skin != null) {
         this.pushBackground = this.pushSkin.getDrawable();
         this.applyPushSkin();
      } else {
         this.pushBackground = null;
         this.styleTextView(this.pushTextView);
      }

      if (this.pushLayout != null) {
         this.measureChildView(this.pushLayout);
         int iMeasuredHeight = this.pushLayout.getMeasuredHeight();
         this.pushHeight = iMeasuredHeight;
         if (this.pullController != null) {
            this.pullController.setPushHeight(iMeasuredHeight);
         }
      }

   }

   /**
    * Does nothing before buildViews creates the text view; buildViews calls it again, so a skin
    * set earlier still applies. Text color and font are applied only together with a skin
    * background.
    */
   private void applyPullSkin() {
      if (this.pullTextView != null) {
         if (this.pullBackground != null) {
            this.pullTextView.setBackgroundDrawable(this.pullBackground);
            if (this.pullSkin != null) {
               this.pullTextView.setTextColor(this.pullSkin.getTextColor());
               this.pullSkin.applyFont(this.pullTextView);
            }
         } else {
            this.pullTextView.setBackgroundColor(Color.argb(255, 234, 243, 248));
         }
      }

   }

   private void applyPushSkin() {
      if (this.pushTextView != null) {
         if (this.pushBackground != null) {
            this.pushTextView.setBackgroundDrawable(this.pushBackground);
            if (this.pushSkin != null) {
               this.pushTextView.setTextColor(this.pushSkin.getTextColor());
               this.pushSkin.applyFont(this.pushTextView);
            }
         } else {
            this.pushTextView.setBackgroundColor(Color.argb(255, 234, 243, 248));
         }
      }

   }

   /**
    * Setting the listener also rebuilds the pull and push views and a new controller through
    * initialize, replacing earlier ones. onPullScroll, onPushScroll and the offset checks read
    * this listener without a null check.
    */
   public void setScrollEventsListener(ScrollEventsListener aCustomScrollEventsListener) {
      this.customScrollListener = aCustomScrollEventsListener;
      this.initialize();
   }

   /**
    * Builds two nested stacks, a container holding a layout holding a text view, one for pull and
    * one for push, each with fixed ids and the application context. A skin background stored
    * before this call is applied to the new text views; otherwise they get the default style.
    */
   private void buildViews() {
      Context iContext = KonyMain.getAppContext();
      this.pullContainer = new LinearLayout(iContext);
      this.pullContainer.setId(549);
      RecyclerView.LayoutParams layoutParamsContainer = new RecyclerView.LayoutParams(-1, -2);
      this.pullContainer.setLayoutParams(layoutParamsContainer);
      this.pullLayout = new LinearLayout(iContext);
      this.pullLayout.setId(550);
      RecyclerView.LayoutParams layoutParamsPullLayout = new RecyclerView.LayoutParams(-1, -2);
      this.pullLayout.setLayoutParams(layoutParamsPullLayout);
      this.pullTextView = new TextView(iContext);
      this.pullTextView.setId(551);
      LinearLayout.LayoutParams iTextViewParams = new LinearLayout.LayoutParams(-1, -1);
      iTextViewParams.gravity = 16;
      this.pullTextView.setLayoutParams(iTextViewParams);
      this.pullTextView.setGravity(19);
      this.pullTextView.setPadding(25, 3, 0, 3);
      if (this.pullBackground != null) {
         this.applyPullSkin();
      } else {
         this.styleTextView(this.pullTextView);
      }

      this.pullLayout.addView(this.pullTextView);
      this.pullContainer.addView(this.pullLayout);
      this.pushContainer = new LinearLayout(iContext);
      this.pushContainer.setId(552);
      RecyclerView.LayoutParams layoutParamsPushCont = new RecyclerView.LayoutParams(-1, -2);
      this.pushContainer.setLayoutParams(layoutParamsPushCont);
      this.pushLayout = new LinearLayout(iContext);
      this.pushLayout.setId(553);
      this.pushLayout.setBackgroundColor(Color.argb(255, 234, 243, 248));
      RecyclerView.LayoutParams layoutPushView = new RecyclerView.LayoutParams(-1, -2);
      this.pushLayout.setLayoutParams(layoutPushView);
      this.pushTextView = new TextView(iContext);
      this.pushTextView.setId(554);
      this.pushTextView.setLayoutParams(iTextViewParams);
      this.pushTextView.setGravity(19);
      this.pushTextView.setPadding(25, 3, 0, 3);
      if (this.pushBackground != null) {
         this.applyPushSkin();
      } else {
         this.styleTextView(this.pushTextView);
      }

      this.pushLayout.addView(this.pushTextView);
      this.pushContainer.addView(this.pushLayout);
   }

   /**
    * Starts the controller in the states 0 and 4, the same values setPullState and setPushState
    * restore after a refresh. Heights are 0 unless measured earlier; measurePullLayout and
    * measurePushLayout update them later.
    */
   public void initialize() {
      this.buildViews();
      this.pullController = new PullRefreshController(this);
      this.pullController.setMode(1);
      this.pullController.setPullHeight(this.pullHeight);
      this.pullController.setPushHeight(this.pushHeight);
      this.pullController.setPullRefreshState(0);
      this.pullController.setPushRefreshState(4);
   }

   /**
    * Measures a view that is not laid out by this list. Width comes from its params against a
    * parent spec of 0. Height is exact for a positive param height and unspecified otherwise, so
    * wrap-content layouts take their natural height. Views without params count as match-parent
    * width and wrap-content height.
    */
   private void measureChildView(View child) {
      ViewGroup.LayoutParams p = child.getLayoutParams();
      if (p == null) {
         p = new ViewGroup.LayoutParams(-1, -2);
      }

      int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
      int lpHeight = p.height;
      int childHeightSpec;
      if (lpHeight > 0) {
         childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, 1073741824);
      } else {
         childHeightSpec = MeasureSpec.makeMeasureSpec(0, 0);
      }

      child.measure(childWidthSpec, childHeightSpec);
   }

   /**
    * Offers every event to the touch interceptor and the controller first, reports down events to
    * the scroll listener, and then decides between this list and its parent.
    */
   public boolean onInterceptTouchEvent(MotionEvent ev) {
      if (this.touchInterceptor != null) {
         this.touchInterceptor.handleTouch(ev);
      }

      float y = ev.getY();
      float x = ev.getX();
      if (this.pullController != null) {
         this.pullController.onInterceptTouch(ev);
      }

      if (this.customScrollListener != null && ev.getAction() == 0) {
         this.customScrollListener.onTouchDown();
      }

      switch(ev.getAction()) {
      case 0:
         this.lastY = y;
         this.downY = y;
         this.lastX = x;
         this.downX = x;
         ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(true);
         break;
      case 2:
         // Diffs measure travel since the down; deltas measure only the latest step and are stored
         // for the next move.
         int yDiff = (int)Math.abs(y - this.downY);
         int xDiff = (int)Math.abs(x - this.downX);
         boolean bCanSegmentScroll = this.canScrollSegment((int)(y - this.lastY));
         int yDelta = (int)Math.abs(y - this.lastY);
         int xDelta = (int)Math.abs(x - this.lastX);
         this.lastY = y;
         this.lastX = x;
         // A mostly horizontal gesture past the slop goes back to the parent, e.g. 40 px across
         // and 10 down with a slop of 16.
         if (xDiff > yDiff && xDelta > yDelta && (float)xDiff > (float)this.touchSlop) {
            this.getParent().requestDisallowInterceptTouchEvent(false);
            return false;
         }

         // Vertical travel past the slop is claimed only when the list can move in the finger's
         // direction; every other case falls through to the default interception.
         if ((float)yDiff > (float)this.touchSlop && bCanSegmentScroll) {
            return true;
         }
      case 1:
      case 3:
      default:
         return super.onInterceptTouchEvent(ev);
      }
      return super.onInterceptTouchEvent(ev);
   }

   /**
    * Only gates requestLayoutIfLoaded; no layout is requested here.
    */
   public void setImageLoaded(boolean dynImageLoaded) {
      this.imageLoaded = dynImageLoaded;
   }

   /**
    * Posts the relayout so it runs after the current pass, and only once images are marked loaded.
    */
   public void requestLayoutIfLoaded() {
      if (this.imageLoaded) {
         this.post(new Runnable() {
            public void run() {
               SegmentRecyclerView.this.requestLayout();
            }
         });
      }

   }

   /**
    * Direction is a finger delta: negative (finger moving up) asks whether content lies below,
    * positive whether content lies above, and zero whether either is true. lastPosition is one
    * past the last child, so first visible 3 with 5 children gives 8; with 10 items a negative
    * direction can scroll. An empty list or a missing adapter or layout manager gives false.
    */
   public boolean canScrollSegment(int direction) {
      int childCount = this.getChildCount();
      if (childCount != 0 && this.getLayoutManager() != null && this.getAdapter() != null && this.getAdapter().getItemCount() != 0) {
         boolean canScroll = false;
         int firstPosition = ((LinearLayoutManager)this.getLayoutManager()).findFirstVisibleItemPosition();
         int lastBottom = this.getChildAt(childCount - 1).getBottom();
         int lastPosition = firstPosition + childCount;
         int firstTop = this.getChildAt(0).getTop();
         if (direction < 0) {
            if (lastPosition < this.getAdapter().getItemCount() || lastBottom > this.getHeight() - this.getPaddingBottom()) {
               canScroll = true;
            }
         } else if (direction > 0) {
            if (firstPosition > 0 || firstTop < this.getPaddingTop()) {
               canScroll = true;
            }
         } else if (lastPosition < this.getAdapter().getItemCount() || lastBottom > this.getHeight() - this.getPaddingBottom() || firstPosition > 0 || firstTop < this.getPaddingTop()) {
            canScroll = true;
         }

         return canScroll;
      } else {
         return false;
      }
   }

   /**
    * A global touch block consumes every event. With a controller present, it gets the event and
    * default scrolling runs; the checks below apply only without a controller.
    */
   public boolean onTouchEvent(MotionEvent event) {
      if (UIPackage.isTouchBlocked()) {
         return true;
      } else {
         if (this.customScrollListener != null && event.getAction() == 0) {
            this.customScrollListener.onTouchDown();
         }

         // Releasing while the drag state is 1 moves the drag handler to state 2 with -1
         // coordinates; the listener must also be a ScrollEventDispatcher.DragDropHandler.
         if (this.dragDropListener != null && ((ScrollEventDispatcher.DragDropHandler) this.dragDropListener).getDragState() == 1 && event.getAction() == 1) {
            ((ScrollEventDispatcher.DragDropHandler) this.dragDropListener).setDragState(2,-1,-1);
         }

         if (this.pullController != null) {
            this.pullController.onTouch(event);
         } else {
            if (this.getAdapter() == null || this.getChildCount() <= 0) {
               return super.onTouchEvent(event);
            }

            // Drag states 0 and 1 leave the touch entirely to the default handling.
            if (this.dragDropListener != null && (((ScrollEventDispatcher.DragDropHandler) this.dragDropListener).getDragState() == 0 || ((ScrollEventDispatcher.DragDropHandler) this.dragDropListener).getDragState() == 1)) {
               return super.onTouchEvent(event);
            }

            // When the list cannot move in the finger's direction, the gesture goes back to the
            // parent and the event is declined.
            if (event.getAction() == 2 && this.getParent() != null) {
               int yDiff = (int)(event.getY() - this.lastY);
               this.lastX = event.getX();
               this.lastY = event.getY();

               if (!this.canScrollSegment(yDiff)) {
                  if (this.getParent() != null) {
                     this.getParent().requestDisallowInterceptTouchEvent(false);
                  }

                  return false;
               }
            }
         }

         return super.onTouchEvent(event);
      }
   }

   /**
    * Forwards to the scroll listener when one is set and always logs the callback.
    */
   public void onReachBeginning() {
      if (this.customScrollListener != null) {
         this.customScrollListener.onReachedBeginning();
      }

      KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Reaching Begining callback");
   }

   public void onReachEnd() {
      if (this.customScrollListener != null) {
         this.customScrollListener.onReachedEnd();
      }

      KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Reaching End callback");
   }

   /**
    * Forwards the release of the pull row to the scroll listener, if any.
    */
   public void onPullIdle() {
      if (this.customScrollListener != null) {
         this.customScrollListener.onPullReleased();
      }

   }

   public void onPushIdle() {
      if (this.customScrollListener != null) {
         this.customScrollListener.onPushReleased();
      }

   }

   /**
    * Maps pull states to label text: 1 shows the pull label, 2 the release label, and 3 a
    * refreshing text while the controller's pull state goes back to 0 at once. Any other value
    * clears the text. The text view must already exist.
    */
   public void setPullState(int aRefreshState) {
      String iText = "";
      switch(aRefreshState) {
      case 1:
         iText = this.pullLabel;
         break;
      case 2:
         iText = this.releaseLabel;
         break;
      case 3:
         iText = "Refresh .. ";
         KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Pull to Refresh callback");
         this.pullController.setPullRefreshState(0);
      }

      this.pullTextView.setText(iText);
   }

   /**
    * Same mapping for push: 5 pull-style label, 6 release label, 7 refreshing text with the push
    * state reset to 4, anything else clears the text.
    */
   public void setPushState(int aRefreshState) {
      String iText = "";
      switch(aRefreshState) {
      case 5:
         iText = this.pushLabel;
         break;
      case 6:
         iText = this.pushReleaseLabel;
         break;
      case 7:
         iText = "Refresh .. ";
         KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " Push to Refresh callback");
         this.pullController.setPushRefreshState(4);
      }

      this.pushTextView.setText(iText);
   }

   /**
    * Moves the pull layout by the controller's padding: the margin is the negated padding minus
    * the layout height, e.g. padding 30 and height 60 give a top margin of -90. Zero padding or a
    * disabled pull is ignored.
    */
   public void onPullScroll(int aPullNewPadding) {
      if (!this.customScrollListener.isPullEnabled() || aPullNewPadding == 0) {
         return;
      }
      KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " -------- diff value --- " + aPullNewPadding);

      int pullViewNewMargin = -aPullNewPadding;
      pullViewNewMargin -= this.pullHeight;
      KonyApplication.getLogger().log(0, "KonyRecyclerSegUI", " -------- new margin value --- " + pullViewNewMargin);
      this.setPullMargin(pullViewNewMargin);
   }

   /**
    * Changes only the top margin, then requests a layout of the whole list so the shift shows.
    */
   private void setPullMargin(int aPullNewMargin) {
      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)this.pullLayout.getLayoutParams();
      mlp.setMargins(0, aPullNewMargin, 0, 0);
      this.pullLayout.setLayoutParams(mlp);
      this.requestLayout();
   }

   /**
    * Unlike the pull side, the value becomes the bottom margin as given, and zero is not skipped.
    */
   public void onPushScroll(int aPushNewPadding) {
      if (!this.customScrollListener.isPushEnabled()) {
         return;
      }

      this.setPushMargin(aPushNewPadding);
   }

   private void setPushMargin(int aPushNewMargin) {
      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)this.pushLayout.getLayoutParams();
      mlp.setMargins(0, 0, 0, aPushNewMargin);
      this.pushLayout.setLayoutParams(mlp);
      this.requestLayout();
   }

   /**
    * Row 0 first returns the top offset. Row 1 first returns that offset only with a
    * DividerDecoration of height 0 and child 1 flush with the top padding; otherwise it resets the
    * pull margin and returns 1. Later rows give -1. Without a DividerDecoration the height stays
    * -1, so the reset path is taken.
    */
   public int getPullOffset() {
      int iFirstIndex = ((LinearLayoutManager)this.getLayoutManager()).findFirstVisibleItemPosition();
      if (iFirstIndex == 0) {
         return this.getTopOffset();
      } else if (iFirstIndex == 1) {
         int dividerHeight = -1;
         if(itemDecoration instanceof DividerDecoration){
            dividerHeight = ((DividerDecoration)itemDecoration).getDividerHeight();
         }

         View view = this.getChildAt(1);
         if (dividerHeight == 0 && view != null && view.getTop() - this.getPaddingTop() == 0) {
            return this.getTopOffset();
         } else {
            this.scrollToPullTop();
            return 1;
         }
      } else {
         return -1;
      }
   }

   /**
    * With pull enabled the result is 0, or -1 when there is no second child; otherwise it is the
    * first child's distance from the top padding, or 0 with no children.
    */
   private int getTopOffset() {
      if (this.customScrollListener.isPullEnabled()) {
         return this.getChildAt(1) == null ? -1 : 0;
      } else {
         View view = this.getChildAt(0);
         return view != null ? view.getTop() - this.getPaddingTop() : 0;
      }
   }

   /**
    * A fully visible row 0 counts as at top when pull is enabled; otherwise the check needs child
    * 1 with pull enabled, or child 0 without it, to sit exactly at the top padding.
    */
   public boolean isPullAtTop() {
      View view;
      if (this.customScrollListener.isPullEnabled()) {
         if (((LinearLayoutManager)this.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
            return true;
         }
         view = this.getChildAt(1);
      } else {
         view = this.getChildAt(0);
      }
      return view != null && view.getTop() - this.getPaddingTop() == 0;
   }

   /**
    * lastVisibleRow is one past the last visible index: first 7 with 3 children gives 10, which
    * with 10 rows means the end is shown. With push enabled that alone shows the push container.
    * Without push, or when push is enabled and one row is still below, the last child must end
    * exactly at the list height.
    */
   public boolean isPushAtBottom(int footerPadding) {
      LinearLayoutManager layoutManager = (LinearLayoutManager)this.getLayoutManager();
      int visibleChildCnt = layoutManager.getChildCount();
      int lastVisibleRow = layoutManager.findFirstVisibleItemPosition() + visibleChildCnt;
      int rowsCount = layoutManager.getItemCount();
      if (lastVisibleRow == rowsCount) {
         if (this.customScrollListener.isPushEnabled()) {
            this.pushContainer.setVisibility(0);
            return true;
         } else {
            return this.isLastRowAtBottom();
         }
      } else {
         return this.customScrollListener.isPushEnabled() && lastVisibleRow == rowsCount - 1 ? this.isLastRowAtBottom() : false;
      }
   }

   /**
    * Adds the divider height to the last child's bottom and compares with the layout manager's
    * height, e.g. bottom 798 plus divider 2 matches 800.
    */
   private boolean isLastRowAtBottom() {
      LinearLayoutManager layoutManager = (LinearLayoutManager)this.getLayoutManager();
      View lastRowView = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
      if (lastRowView == null) {
         return false;
      } else {
         int dividerHeight = 0;
         if(itemDecoration instanceof DividerDecoration){
            dividerHeight = ((DividerDecoration)itemDecoration).getDividerHeight();
         }

         // When no divider is set, nothing is added, so the row bottom must equal the list height
         // to match.
         int lastViewbottomPos = lastRowView.getBottom() + dividerHeight;
         int segHeight = layoutManager.getHeight();
         if (lastViewbottomPos == segHeight) {
            if (this.customScrollListener.isPushEnabled()) {
               this.pushContainer.setVisibility(0);
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Returns -1 when there are no children, which never exceeds pullHeight in scrollToPullTop.
    */
   public int getFirstViewHeight() {
      View view = this.getChildAt(0);
      return view != null ? view.getHeight() : -1;
   }

   /**
    * Pushes the pull layout up by its current height plus the measured pull height, e.g. 60 + 60
    * gives a margin of -120. It then scrolls to row 0 only when pull is enabled, the first child
    * is taller than the pull height and row 0 is already first visible.
    */
   public void scrollToPullTop() {
      int heightPadding = this.pullLayout.getHeight() + this.pullHeight;
      this.setPullMargin(-heightPadding);
      if (this.customScrollListener.isPullEnabled() && this.getFirstViewHeight() > this.pullHeight) {
         if (((LinearLayoutManager)this.getLayoutManager()).findFirstVisibleItemPosition() != 0) {
            return;
         }

         ((LinearLayoutManager)this.getLayoutManager()).scrollToPosition(0);
      }

   }

   /**
    * Moves the push layout below the end by its height plus the measured push height and sets the
    * container to the visibility measurePushLayout uses.
    */
   public void hidePushView() {
      int heightPadding = this.pushLayout.getHeight() + this.pushHeight;
      this.setPushMargin(-heightPadding);
      this.pushContainer.setVisibility(4);
   }

   /**
    * Looks the key up through I18nManager; a null key or a null result restores the default label.
    */
   public void setPullLabelKey(String pullToRefreshI18NKey) {
      if (pullToRefreshI18NKey != null) {
         String i18Str = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{pullToRefreshI18NKey});
         if (i18Str != null && i18Str.length() >= 0) {
            this.pullLabel = i18Str;
            return;
         }
      }

      this.pullLabel = "Pull to refresh";
   }

   /**
    * Same lookup for the push label.
    */
   public void setPushLabelKey(String pushToRefreshI18NKey) {
      if (pushToRefreshI18NKey != null) {
         String i18Str = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{pushToRefreshI18NKey});
         if (i18Str != null && i18Str.length() >= 0) {
            this.pushLabel = i18Str;
            return;
         }
      }

      this.pushLabel = "Push to refresh";
   }

   /**
    * Same lookup for the pull release label.
    */
   public void setReleaseLabelKey(String releaseToRefreshI18NKey) {
      if (releaseToRefreshI18NKey != null) {
         String i18Str = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{releaseToRefreshI18NKey});
         if (i18Str != null && i18Str.length() >= 0) {
            this.releaseLabel = i18Str;
            return;
         }
      }

      this.releaseLabel = "Release to refresh";
   }

   /**
    * Same lookup for the push release label, falling back to the shared default release text.
    */
   public void setPushReleaseLabelKey(String releaseToRefreshI18NKey) {
      if (releaseToRefreshI18NKey != null) {
         String i18Str = (String) I18nManager.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{releaseToRefreshI18NKey});
         if (i18Str != null && i18Str.length() >= 0) {
            this.pushReleaseLabel = i18Str;
            return;
         }
      }

      this.pushReleaseLabel = "Release to refresh";
   }

   /**
    * The listener sees intercepted events before the controller does.
    */
   public void setTouchListener(EventListener eventlistener) {
      this.touchInterceptor = eventlistener;
   }

   /**
    * Each call replaces the listener added by the previous one.
    */
   public void setSegmentScrollListener(SegmentRecyclerView.SegmentScrollListener listener) {
      this.scrollEventListener = listener;
      if (this.scrollStateListener != null) {
         this.removeOnScrollListener(this.scrollStateListener);
      }
      // Raises onScrollStart on the first nonzero vertical step after a down, onScrolling on every
      // nonzero vertical step and onScrollEnd once when the state returns to 0 after scrolling;
      // other state changes are ignored.
      this.scrollStateListener = new SegmentRecyclerView.OnScrollListener() {
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (SegmentRecyclerView.this.scrollEventListener == null) {
               return;
            }

            switch(newState) {
            case 0:
               if (SegmentRecyclerView.this.isScrolling) {
                  SegmentRecyclerView.this.isScrolling = false;
                  ((ScrollEventDispatcher) SegmentRecyclerView.this.scrollEventListener).raiseScrollEvent("onScrollEnd");
               }
               break;
            default:
               return;
            }
         }

         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy != 0 && touchDown && !SegmentRecyclerView.this.isScrolling) {
               touchDown = false;
               ((ScrollEventDispatcher)SegmentRecyclerView.this.scrollEventListener).raiseScrollEvent("onScrollStart");
            }

            // isScrolling is set after the start check, so the first step raises onScrollStart
            // before onScrolling.
            if (dy != 0) {
               SegmentRecyclerView.this.isScrolling = true;
               ((ScrollEventDispatcher)SegmentRecyclerView.this.scrollEventListener).raiseScrollEvent("onScrolling");
            }
         }
      };

      this.addOnScrollListener(this.scrollStateListener);
   }

   /**
    * Touches on the drawn sticky header go to the header first, because it is drawn over the rows
    * and is not a child that would get them otherwise.
    */
   public boolean dispatchTouchEvent(MotionEvent ev) {
      if (this.headerView != null && this.drawHeader) {
         int scrolledXInt = (int)ev.getX() + this.getScrollX();
         int scrolledYInt = (int)ev.getY() + this.getScrollY();
         Rect childRect = new Rect();
         this.headerView.getHitRect(childRect);
         // The hit test uses the header's laid-out rectangle shifted by this view's scroll, so a
         // header pushed up in case 2 is hit only in its visible part.
         if (childRect.contains(scrolledXInt, scrolledYInt)) {
            boolean returnFlag = this.headerView.dispatchTouchEvent(ev);
            if (returnFlag) {
               // An up event the header handled redraws the list so the header's new state shows.
               if (ev.getAction() == 1) {
                  this.invalidate();
               }

               return returnFlag;
            }
         }
      }

      // After normal dispatch, a down sets touchDown; up or cancel raises onScrollTouchReleased
      // only when a scroll start has cleared touchDown since that down. Without a scroll-event
      // listener nothing is tracked.
      boolean iReturn = super.dispatchTouchEvent(ev);
      if (this.scrollEventListener == null) {
         return iReturn;
      } else {
         switch(ev.getAction()) {
         case 0:
            touchDown = true;
            break;
         case 1:
         case 3:
            if (this.scrollEventListener != null && !touchDown) {
               ((ScrollEventDispatcher)this.scrollEventListener).raiseScrollEvent("onScrollTouchReleased");
            }
            break;
         default:
            return iReturn;
         }
         return iReturn;
      }
   }

   /**
    * The listener must also be a ScrollEventDispatcher.DragDropHandler, because onTouchEvent casts
    * it.
    */
   public void setDragDropListener(DragDropListener konyDragDropListener) {
      this.dragDropListener = konyDragDropListener;
   }

   /**
    * Measures a row at this list's measured width with unspecified height and returns its natural
    * height; null gives 0.
    */
   public int measureRowHeight(View rowView) {
      if(rowView == null){
         return 0;
      }

      this.measureChild(rowView, MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), 1073741824), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      return rowView.getMeasuredHeight();
   }

   /**
    * Installed from the constructor. When a drag starts and blur widgets exist, it finds the
    * nearest FlexLayout ancestor with a blur overlay and redraws that blur on every scroll.
    */
   public void setupScrollListener() {
      this.addOnScrollListener(new RecyclerView.OnScrollListener() {
         View parentView;
         com.solvavo.api.ui.BlurEffect.BlurView blurView = null;

         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the start of a drag (state 1) with at least one blur widget present starts the
            // search.
            if (newState != 1 || com.solvavo.api.ui.LayoutContainer.blurWidgetCount <= 0) {
               return;
            }

            // Walk up the parents to find the nearest container with a blur overlay
            parentView = (View)recyclerView.getParent();
            while (parentView != null) {
               if (parentView instanceof FlexLayout) {
                  FlexLayout l = (FlexLayout)parentView;
                  if (l.blurOverlay != null) {
                     blurView = l.blurOverlay.getBlurView();
                     return;
                  }
               }
               // The walk stops at a FormView or at a parent that is not a View; if no overlay is
               // found, blurView keeps what an earlier drag found.
               if (!(parentView.getParent() instanceof View) || parentView instanceof com.solvavo.api.ui.FormView) {
                  return;
               }
               parentView = (View)parentView.getParent();
            }
         }

         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Marks the blur stale and invalidates it, so it is redrawn after every scroll step.
            if (this.blurView != null) {
               this.blurView.upToDate = false;
               this.blurView.invalidate();
            }

         }
      });
   }

   @Override
   public String getWidgetType() {
      return "KonyRecyclerView";
   }

   /**
    * Declares no methods; getSectionType and updateStickyHeader cast the instance to
    * ScrollEventDispatcher.SectionSource.
    */
   public interface DockingListener {
   }

   /**
    * Declares no methods; the scroll callbacks cast the instance to ScrollEventDispatcher to raise
    * events.
    */
   public interface SegmentScrollListener {
   }
}
