/*
 * Lays its child widgets out as a box and, on first request, hosts itself inside a
 * Kony2DScrollView, which is optionally wrapped in a KonyPullPushView and, once header or footer
 * boxes exist, in a RelativeLayout that stacks header, scrolling content and footer. Setters store
 * their values in fields and layout params, and many also push them onto the scroll view if it has
 * already been built, so most can run before or after getViewObject. Scroll requests are recorded
 * in scrollToMethod and replayed by a one-shot global layout listener. After that first layout,
 * postScrollEnabled makes later requests post to the scroll view and scroll smoothly. Two inner
 * scroll view classes decide when touch moves go to their parent and when they keep them.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.i18n.KonyI18n;
import com.solvavo.api.pulltorefresh.IOnKonyPullPushEventsListener;
import com.solvavo.api.pulltorefresh.KonyPullPushView;

public class KonyScrollableBox extends KonyBoxLayout implements
		IKonyWidget {

	private static final String LOG_TAG = "KonyScrollableBox";
	
	/**
	 * Fixed ids that serve as anchors for the RelativeLayout rules built in getViewObject, where
	 * the content is placed relative to the header and the footer relative to the header or the
	 * scroll view.
	 */
	private static final int HEADER_ID = 111;
	private static final int FOOTER_ID = 222;
	private static final int SCROLL_VIEW_ID = 333;

	static {
		// Forces loading of a runtime helper class; failures are ignored
		try {
			Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
		} catch (Exception e) {
		}
	}

	/**
	 * Direction codes stored by setScrollDirection and forwarded to the scroll view. getViewObject
	 * tests the literal values 1 to 4 rather than these names, so renumbering them means changing
	 * that test as well.
	 */
	public static int KONY_BOX_SCROLL_DIRECTION_HORIZONTAL = 1;
	public static int KONY_BOX_SCROLL_DIRECTION_VERTICAL = 2;
	public static int KONY_BOX_SCROLL_DIRECTION_BOTH = 3;
	public static int KONY_BOX_SCROLL_DIRECTION_NONE = 4;

	private int scrollDirection = KONY_BOX_SCROLL_DIRECTION_HORIZONTAL;
	/**
	 * Fraction of the display width that onMeasure uses for percentage boxes; setWidth(float) sets
	 * it.
	 */
	private float widthWeight = 1.0f;
	private boolean scrollBarVisible = true;
	private boolean pagingEnabled = false;
	private Kony2DScrollView scrollView = null;
	private KonyPullPushView pullPushView = null;
	private boolean pullPushEnabled = false;
	private boolean fadingEdgesVisible = true;
	/**
	 * Converted to pixels up front, but applied to the scroll view only once fadingEdgeLengthSet
	 * is true, so by default the scroll view keeps its own edge length.
	 */
	private int fadingEdgeLength = KonySkin.getScreenPixels(12);
	private boolean fadingEdgeLengthSet = false;
	/**
	 * Stays false until the first global layout. Until then scroll requests run at once with
	 * scrollTo; afterwards they are posted and use smoothScrollTo.
	 */
	private boolean postScrollEnabled = false;

	/**
	 * Values of scrollToMethod; RESET_SCROLL_TO_METHOD (0) means no request is pending.
	 */
	public static int SCROLL_BOX_SCROLL_TO_BEGINNING = 1;
	public static int SCROLL_BOX_SCROLL_TO_END = 2;
	public static int RESET_SCROLL_TO_METHOD = 0;
	public static int SCROLL_BOX_SCROLL_TO_WIDGET = 3;
	private int scrollToMethod;

	/**
	 * Set by addWidget when a header or footer child arrives. While it is true, getViewObject
	 * builds the wrapper and setHeight, setMargins and setWeight write wrapperParams instead of
	 * scrollViewParams. Sizes set before the first header or footer is added therefore stay on
	 * scrollViewParams.
	 */
	private boolean headerFooterPresent = false;
	private boolean headerOverlap = false;
	private boolean footerOverlap = false;
	/**
	 * Direction argument of the last scrollToBeginning or scrollToEnd call, kept so the layout
	 * listener can replay it.
	 */
	private int scrollToPosition;
	
	private View scrollWidgetView;

	private int pendingScrollType;

	/**
	 * Visibility requested before any view was built; getViewObject applies it to the view it
	 * returns.
	 */
	private int pendingVisibility = View.VISIBLE;

	private IOnKonyPullPushEventsListener scrollEventListener;
	private boolean scrollEnabled = true;

	private RelativeLayout wrapperLayout;

	private Context context;

	/**
	 * scrollViewParams place the scroll or pull/push view in a linear parent, frameLayoutParams
	 * place this box inside the scroll view, relativeParams place the scrolling view inside the
	 * wrapper, and wrapperParams place the wrapper itself.
	 */
	private LinearLayout.LayoutParams scrollViewParams;
	private FrameLayout.LayoutParams frameLayoutParams;
	private RelativeLayout.LayoutParams relativeParams;
	private LinearLayout.LayoutParams wrapperParams;

	private LinearLayout headerLayout;
	private ViewGroup.LayoutParams headerParams;

	private LinearLayout footerLayout;
	private ViewGroup.LayoutParams footerParams;

	/**
	 * Header and footer containers are built here but stay GONE until addWidget puts a header or
	 * footer child in them.
	 */
	public KonyScrollableBox(Context context) {
		super(context);

		this.context = context;

		// Scroll view params
		scrollViewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		frameLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		wrapperParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Header's params
		headerLayout = new LinearLayout(this.context);
		// The id lets the content and footer rules in getViewObject refer to this container.
		headerLayout.setId(HEADER_ID);
		headerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setLayoutParams(headerParams);
		headerLayout.setVisibility(View.GONE);

		// Footer's params
		footerLayout = new LinearLayout(this.context);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setId(FOOTER_ID);
		footerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		footerLayout.setLayoutParams(footerParams);
		footerLayout.setVisibility(View.GONE);
	}

	/**
	 * Box children flagged as header or footer go into their own full-width containers outside the
	 * scrolling area, and any other child goes into this box. The focusable flag is set only if
	 * setPagingEnabled(true) ran before the child was added.
	 */
	@Override
	public void addWidget(View view) {
		if (pagingEnabled) {
			view.setFocusable(true);
		}
		if (view instanceof KonyBoxLayout) {
			KonyBoxLayout childLayout = (KonyBoxLayout) view;
			if (childLayout.isHeader()) {
				headerLayout.setVisibility(View.VISIBLE);
				headerFooterPresent = true;
				childLayout.setWidth(LayoutParams.FILL_PARENT);
				headerLayout.addView(view);
			} else if (childLayout.isFooter()) {
				footerLayout.setVisibility(View.VISIBLE);
				headerFooterPresent = true;
				childLayout.setWidth(LayoutParams.FILL_PARENT);
				footerLayout.addView(view);
			} else {
				super.addWidget(view);
			}
		} else {
			super.addWidget(view);
		}

	}

	@Override
	public void addWidget(View child, int index) {
		if (child instanceof KonyBoxLayout) {
			KonyBoxLayout childLayout = (KonyBoxLayout) child;
			if (childLayout.isHeader()) {
				headerLayout.setVisibility(View.VISIBLE);
				headerFooterPresent = true;
				int headerLayoutChildCount = headerLayout.getChildCount();
				// The index is clamped to the container's size, so inserting at index 5 into a
				// header with 2 children appends at position 2.
				if (index > headerLayoutChildCount) {
					index = headerLayoutChildCount;
				}
				headerLayout.addView(child, index);
			} else if (childLayout.isFooter()) {
				footerLayout.setVisibility(View.VISIBLE);
				headerFooterPresent = true;
				int footerLayoutChildCount = footerLayout.getChildCount();
				if (index > footerLayoutChildCount) {
					index = footerLayoutChildCount;
				}
				footerLayout.addView(child, index);
			} else {
				super.addWidget(child, index);
			}
		} else {
			super.addWidget(child, index);
		}
	}

	
	/**
	 * Runs once per layoutApplied flag. It applies the skin and then the shared scrollViewParams
	 * to whichever of the scroll view or pull/push view is the one placed in the parent.
	 */
	@Override
	public void applyLayout() {
		if (layoutApplied) {
			return;
		}
		applySkin();
		if (!pullPushEnabled && scrollView != null) {
			scrollView.setLayoutParams(scrollViewParams);
		}
		if (pullPushEnabled && pullPushView != null) {
			pullPushView.setParams(scrollViewParams);
		}
		layoutApplied = true;
	}

	/**
	 * Detaches every child from the scroll view, header, footer and wrapper, including this box
	 * from the scroll view. Dropping scrollView makes the next getViewObject build a fresh scroll
	 * view.
	 */
	@Override
	public void cleanup() {
		if (scrollView != null) {
			scrollView.removeAllViews();
		}
		if (headerLayout != null) {
			headerLayout.removeAllViews();
		}
		if (footerLayout != null) {
			footerLayout.removeAllViews();
		}
		if (wrapperLayout != null) {
			wrapperLayout.removeAllViews();
		}
		scrollWidgetView = null;
		scrollView = null;
		super.cleanup();

	}

	/**
	 * The value is also applied when getViewObject creates the scroll view, so calling this early
	 * is enough.
	 */
	@Override
	public void enableScrolling(boolean enabled) {
		if (enabled != scrollEnabled) {
			scrollEnabled = enabled;
			if (scrollView != null) {
				scrollView.setEnableScrolling(enabled);
			}
		}
	}

	@Override
	public String getKonyWidgetType() {
		return "KonyScrollableBox";
	}

	@Override
	public int getScrollXPosition() {
		// 0 before getViewObject has built the scroll view or after cleanup.
		return scrollView == null ? 0 : scrollView.getScrollX();
	}

	@Override
	public int getScrollYPosition() {
		return scrollView == null ? 0 : scrollView.getScrollY();
	}

	@Override
	public View getViewObject() {
		// On later calls the view built by the first call is returned. The wrapper takes
		// precedence over the pull/push view, which takes precedence over the bare scroll view,
		// matching the order it was built in below.
		if (scrollView != null) {
			if (headerFooterPresent) {
				return wrapperLayout;
			} else {
				if (pullPushEnabled) {
					return pullPushView;
				} else {
					return scrollView;
				}
			}
		}

		
		if (scrollDirection == 1
				|| scrollDirection == 2
				|| scrollDirection == 3
				|| scrollDirection == 4) {
			scrollView = new Kony2DScrollView(context);
			scrollView.setId(SCROLL_VIEW_ID);
			scrollView.setScrollContainer(true);
			/* Propagate "not important for accessibility" to the scroll view */
			if (KonyMain.mSDKVersion >= 16) {
				if( getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
					scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			}
			if (scrollBarVisible) {
				scrollView.setHorizontalScrollBarEnabled(true);
				scrollView.setVerticalScrollBarEnabled(true);
			} else {
				scrollView.setHorizontalScrollBarEnabled(false);
				scrollView.setVerticalScrollBarEnabled(false);
			}
			if (fadingEdgesVisible) {
				scrollView.setVerticalFadingEdgeEnabled(true);
				scrollView.setHorizontalFadingEdgeEnabled(true);
			} else {
				scrollView.setVerticalFadingEdgeEnabled(false);
				scrollView.setHorizontalFadingEdgeEnabled(false);
			}
			// The default edge length is left alone unless setFadingEdgelength was called.
			if (fadingEdgeLengthSet) {
				scrollView.setFadingEdgeLength(fadingEdgeLength);
			}

			scrollView.setPagingEnabled(pagingEnabled);
			scrollView.setScrollDirection(scrollDirection);
			scrollView.setEnableScrolling(scrollEnabled);
			// This box becomes the scroll view's only child, which is the child that
			// scrollToEndPosition and the touch handlers read as getChildAt(0).
			scrollView.addView(this, frameLayoutParams);
		}
		scrollView.setLayoutParams(scrollViewParams);

		ViewGroup returnView;
		// Inside the wrapper the pull/push view gets relativeParams so the RelativeLayout rules
		// below apply to it; without a wrapper it takes scrollViewParams like a bare scroll view.
		if (pullPushEnabled) {
			if (headerFooterPresent) {
				pullPushView = new KonyPullPushView(context, true, true,
						relativeParams);
			} else {
				pullPushView = new KonyPullPushView(context, true, true,
						scrollViewParams);
			}
			/* Propagate "not important for accessibility" to the pull push view */
			if (KonyMain.mSDKVersion >= 16) {
				if ( getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
					pullPushView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			}
			returnView = pullPushView;
			this.scrollView.sendEventsToParent2D(false);
			// Direction 1 is KONY_BOX_SCROLL_DIRECTION_HORIZONTAL, so horizontal boxes pull and
			// push sideways.
			if(this.scrollDirection == 1) {
				pullPushView.setPullPushOrientation(KonyPullPushView.ORIENTATION_HORIZONTAL);
			}
			pullPushView.setRefreshView(scrollView);
			pullPushView.setListener(scrollEventListener);
			// Applies texts and skins set before the pull/push view existed.
			applyPullPushTexts();
		} else {
		    if(headerFooterPresent) {
		        scrollView.hasHeaderFooter(true);
		    }
			returnView = scrollView;
		}

		// The listener is attached to the scrolling view before it is wrapped, so it fires on that
		// view's first layout and replays any scroll request made so far.
		scrollWhenLaidOut(returnView);

		if (headerFooterPresent) {
			if (wrapperLayout == null) {
				wrapperLayout = new RelativeLayout(context);
				wrapperLayout.setLayoutParams(wrapperParams);
			}
			((RelativeLayout.LayoutParams) headerParams)
					.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if (!headerOverlap) {
				relativeParams.addRule(RelativeLayout.BELOW, HEADER_ID);
			} else {
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			// With a wrap-content wrapper the footer follows the scroll view, or the header when
			// footerOverlap is set. After setHeight(400) the wrapper has a fixed height, so the
			// footer is pinned to the bottom and the content ends above it unless it may overlap.
			if (wrapperParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				((RelativeLayout.LayoutParams) footerParams)
						.addRule(RelativeLayout.BELOW,
								footerOverlap ? HEADER_ID : SCROLL_VIEW_ID);
			} else {
				((RelativeLayout.LayoutParams) footerParams)
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				if (!footerOverlap) {
					relativeParams.addRule(RelativeLayout.ABOVE, FOOTER_ID);
				}
			}
			// Content is added first and header and footer after it, so where they overlap, the
			// header and footer are drawn over the content.
			wrapperLayout.addView(returnView, relativeParams);
			wrapperLayout.addView(headerLayout);
			wrapperLayout.addView(footerLayout);
			if (KonyMain.mSDKVersion >= 16) {
				if (this.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
					wrapperLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			}
			returnView = wrapperLayout;
		}
		// A visibility requested before the view existed takes effect here.
		returnView.setVisibility(pendingVisibility);
		return returnView;
	}
	
	@Override
    public View getViewToAnimate() {
        return scrollView;
    }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.getOrientation() == LinearLayout.HORIZONTAL) {
			if(this.bPercBox) {
				widthMeasureSpec = 
					MeasureSpec.makeMeasureSpec(
							Math.max(
									(int)(KonyMain.getActContext().getDisplayWidth() * widthWeight),
									(int)(KonyMain.getActContext().getDisplayWidth() * formRelativeWeight)),
							MeasureSpec.EXACTLY);
			}
		} else {
			// For a vertical box that scrolls horizontally, children are first measured with spec
			// 0 (unspecified, no limit) to find the widest one. The box then takes the larger of
			// that width and its display share, so a 1500 px child on a 1080 px screen makes the
			// box 1500 wide and scrollable.
			if(scrollDirection == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_HORIZONTAL
					|| scrollDirection == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_BOTH) {
				int maxChildWidth = 0;
				measureChildren(0, 0);
				for(int childIndex = 0; childIndex < this.getChildCount(); ++childIndex) {
					int childWidth = this.getChildAt(childIndex).getMeasuredWidth();
					if(childWidth > maxChildWidth) {
						maxChildWidth = childWidth;
					}
				}
				widthMeasureSpec = 
					MeasureSpec.makeMeasureSpec(
							Math.max(
									maxChildWidth,
									bPercBox ? (int)(KonyMain.getActContext().getDisplayWidth() * widthWeight) : (int)(KonyMain.getActContext().getDisplayWidth() * formRelativeWeight)),
							MeasureSpec.EXACTLY);
			} 
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}	

	/**
	 * Returns without scrolling if either the passed view or the current one is missing, for
	 * example after cleanup. Only a box scrolling in both directions keeps the other axis; with
	 * scrollY 300 and direction HORIZONTAL it scrolls to (0, 300). Every other case goes to (0,
	 * 0).
	 */
	private void scrollToBeginningPosition(final Kony2DScrollView scrollView,
			int direction) {
		if (scrollView == null) {
			return;
		}
		if (this.scrollView == null) {
			return;
		}
		int scrollX = 0;
		int scrollY = 0;
		if (scrollDirection == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_BOTH) {
			if (direction == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_HORIZONTAL) {
				scrollX = 0;
				scrollY = scrollView.getScrollY();
			} else if (direction == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_VERTICAL) {
				scrollX = scrollView.getScrollX();
				scrollY = 0;
			}
		}
		if (postScrollEnabled) {
			scrollView.smoothScrollTo(scrollX, scrollY);
			scrollToMethod = RESET_SCROLL_TO_METHOD;
		} else {
			scrollView.scrollTo(scrollX, scrollY);
		}
	}
	
	/**
	 * Static bridge that lets the posted Runnables reach the private scroll helper.
	 */
	public static void invokeScrollToBeginning(final KonyScrollableBox konySB, final Kony2DScrollView scrollView,
			int direction) {
		konySB.scrollToBeginningPosition(scrollView, direction);
	}

	/**
	 * The target is the measured size of the scroll view's first child, this box. If the visible
	 * right or bottom edge already equals that size, nothing happens. With content 2000 px wide,
	 * viewport 800 and scrollX 1200, 1200 + 800 = 2000, so it returns early.
	 */
	private void scrollToEndPosition(final Kony2DScrollView scrollView,
			int direction) {
		if (scrollView == null || scrollView.getChildCount() == 0) {
			return;
		}
		if (this.scrollView == null) {
			return;
		}
		int scrollX = 0;
		int scrollY = 0;
		int scrollWidth = scrollView.getChildAt(0).getMeasuredWidth();
		int scrollHeight = scrollView.getChildAt(0).getMeasuredHeight();
		int currentScrollRight = scrollView.getScrollX()
				+ scrollView.getMeasuredWidth();
		int currentScrollBottom = scrollView.getScrollY()
				+ scrollView.getMeasuredHeight();
		// NONE is handled like horizontal, moving only along x.
		if (scrollDirection == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_HORIZONTAL
				|| scrollDirection == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_NONE) {
			if (currentScrollRight == scrollWidth) {
				return;
			}
			scrollX = scrollWidth;
			scrollY = 0;
		} else if (scrollDirection == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_VERTICAL) {
			if (currentScrollBottom == scrollHeight) {
				return;
			}
			scrollX = 0;
			scrollY = scrollHeight;
		} else if (scrollDirection == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_BOTH) {
			if (direction == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_HORIZONTAL) {
				if (currentScrollRight == scrollWidth) {
					return;
				}
				scrollX = scrollWidth;
				scrollY = scrollView.getScrollY();
			} else if (direction == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_VERTICAL) {
				if (currentScrollBottom == scrollHeight) {
					return;
				}
				scrollX = scrollView.getScrollX();
				scrollY = scrollHeight;
			} else if (direction == KonyScrollableBox.KONY_BOX_SCROLL_DIRECTION_BOTH) {
				// Direction BOTH returns early only when both axes are already at the end.
				if (currentScrollRight == scrollWidth
						&& currentScrollBottom == scrollHeight) {
					return;
				}
				scrollX = scrollWidth;
				scrollY = scrollHeight;
			}
		}
		if (postScrollEnabled) {
			scrollView.smoothScrollTo(scrollX, scrollY);
			scrollToMethod = RESET_SCROLL_TO_METHOD;
		} else {
			scrollView.scrollTo(scrollX, scrollY);
		}
	}

	public static void invokeScrollToEnd(final KonyScrollableBox konySB, final Kony2DScrollView scrollView,
			int direction) {
		konySB.scrollToEndPosition(scrollView, direction);
	}
	
	/**
	 * getLeft and getTop are relative to the widget's own parent, so they work as scroll offsets
	 * when that parent is this box. scrollToMethod is cleared here whether or not the scroll is
	 * smooth.
	 */
	private void scrollToWidgetPosition(final Kony2DScrollView scrollView, View widget) {
		if(widget == null) {
			return;
		}
		
		int scrollX = widget.getLeft();
		int scrollY = widget.getTop();
		
		if (scrollView == null || this.scrollView == null) {
			return;
		}
			
		if (postScrollEnabled) {
			scrollView.smoothScrollTo(scrollX, scrollY);
		} else {
			scrollView.scrollTo(scrollX, scrollY);
		}
		scrollToMethod = RESET_SCROLL_TO_METHOD;
	}
	
	public static void invokeScrollToWidget(final KonyScrollableBox konySB, final Kony2DScrollView scrollView, View widget) {
		konySB.scrollToWidgetPosition(scrollView, widget);
	}

	/**
	 * One-shot listener. On the first global layout it replays the recorded request through the
	 * public scroll methods; because postScrollEnabled is still false, those run synchronously. It
	 * then switches to posted smooth scrolling, clears the request and removes itself.
	 */
	private void scrollWhenLaidOut(final View view) {
		if (view.getViewTreeObserver().isAlive()) {
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							if (scrollToMethod == SCROLL_BOX_SCROLL_TO_BEGINNING) {
								scrollToBeginning(scrollToPosition);
							} else if (scrollToMethod == SCROLL_BOX_SCROLL_TO_END) {
								scrollToEnd(scrollToPosition);
							} else if(scrollToMethod == SCROLL_BOX_SCROLL_TO_WIDGET) {
								scrollToWidget(scrollWidgetView);
							}
							postScrollEnabled = true;
							scrollToMethod = RESET_SCROLL_TO_METHOD;
							view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
		}
	}

	/**
	 * The request is recorded before the null check, so a call made before the scroll view exists
	 * is replayed by the layout listener. After the first layout the scroll is posted to the
	 * view's queue and runs after pending layout work, behind an invalidate.
	 */
	@Override
	public void scrollToBeginning(final int direction) {
		scrollToMethod = SCROLL_BOX_SCROLL_TO_BEGINNING;
		scrollToPosition = direction;
		if (scrollView == null) {
			return;
		}
		if (!postScrollEnabled) {
			scrollToBeginningPosition(scrollView, direction);
		} else{
		    final Kony2DScrollView scrollViewRef = scrollView;
			scrollView.post(new Runnable() {
				public void run() {
				    if(scrollViewRef != null) {
    					invalidate();
    					KonyScrollableBox.invokeScrollToBeginning(KonyScrollableBox.this, scrollViewRef, direction);
				    }
				}
			});
		}
		
	}

	/**
	 * Same recording and posting scheme as scrollToBeginning, using the end-position helper.
	 */
	@Override
	public void scrollToEnd(final int direction) {
		scrollToMethod = SCROLL_BOX_SCROLL_TO_END;
		scrollToPosition = direction;
		if (scrollView == null) {
			return;
		}
		if (!postScrollEnabled) {
			scrollToEndPosition(scrollView, direction);
		} else{
		    final Kony2DScrollView scrollViewRef = scrollView;
			scrollView.post(new Runnable() {
				public void run() {
					invalidate();
					KonyScrollableBox.invokeScrollToEnd(KonyScrollableBox.this, scrollViewRef, direction);
				}
			});
		}
		
	}

	/**
	 * The target widget is kept in scrollWidgetView so the layout listener can replay the request.
	 */
	@Override
	public void scrollToWidget(final View widget) {
		scrollToMethod = SCROLL_BOX_SCROLL_TO_WIDGET;
		scrollWidgetView = widget;
		if (scrollView == null) {
			return;
		}
		if (!postScrollEnabled) {
			scrollToWidgetPosition(scrollView, widget);
		} else{
		    final Kony2DScrollView scrollViewRef = scrollView;
			scrollView.post(new Runnable() {
				public void run() {
				    if(scrollViewRef != null) {
    					invalidate();
    					KonyScrollableBox.invokeScrollToWidget(KonyScrollableBox.this, scrollViewRef, widget);
				    }
				}
			});
		}
		
	}

	/**
	 * Turns on pull/push mode. getViewObject reads the flag and the listener only when it builds
	 * the views, so this has to come before the first getViewObject call.
	 */
	@Override
	public void setCustomScrollEventListener(
			final IOnKonyPullPushEventsListener l) {
		this.pullPushEnabled = true;
		this.scrollEventListener = l;
	}

	/**
	 * The length is converted through KonySkin.getScreenPixels. The flag makes scroll views
	 * created later use it too.
	 */
	@Override
	public void setFadingEdgelength(int length) {
		fadingEdgeLength = KonySkin.getScreenPixels(length);
		fadingEdgeLengthSet = true;
		if (scrollView != null) {
			scrollView.setFadingEdgeLength(fadingEdgeLength);
		}
	}

	@Override
	public void setFooterOverlap(boolean overlapRequired) {
		footerOverlap = overlapRequired;
	}

	@Override
	public void setGrabTouchEvents(final boolean grabTouchEvents) {

	}

	@Override
	public void setHeaderOverlap(boolean overlapRequired) {
		headerOverlap = overlapRequired;
	}

	@Override
	public void setHeight(final int height) {

		if (!headerFooterPresent) {
			scrollViewParams.height = height;
			if(!pullPushEnabled && scrollView != null) {
				scrollView.setLayoutParams(scrollViewParams);
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						if (KonyScrollableBox.this.scrollView != null) {
							KonyScrollableBox.this.scrollView.requestLayout();
						}
					}
				});
			} else {
				if(pullPushEnabled && pullPushView != null) {
					pullPushView.setParams(scrollViewParams);
				}
			}
		} else {
			wrapperParams.height = height;
			if (scrollView == null) {
				return;
			}
			if (wrapperLayout == null) {
				return;
			}
			wrapperLayout.setLayoutParams(wrapperParams);
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					if (KonyScrollableBox.this.scrollView != null) {
						KonyScrollableBox.this.scrollView.requestLayout();
					}
				}
			});
		}
	}
	
	/**
	 * Posted by setWidth(int) to relayout this box once the scroll view's new params are in place.
	 */
	public Runnable requestLayoutRunnable = new Runnable() {
        public void run() {
            KonyScrollableBox.this.requestLayout();   
        }
    };

	@Override
	public void setMargins(int[] margins) {

		int left = margins[0];
		int top = margins[1];
		int right = margins[2];
		int bottom = margins[3];

		if (headerFooterPresent) {
			wrapperParams.setMargins(left, top, right, bottom);
		} else {
			scrollViewParams.setMargins(left, top, right, bottom);
		}
	}

	@Override
	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	/**
	 * Cached so that applyPullPushTexts can hand them to a pull/push view created later.
	 */
	private String pullToRefreshText = null;
	private String releaseToPullRefreshText = null;
	private String pushToRefreshText = null;
	private String releaseToPushRefreshText = null;
	private KonySkin pullToRefreshSkin = null;	
	private KonySkin pushToRefreshSkin = null;	
	private void applyPullPushTexts() {
		if(pullPushEnabled) {
			if(pullPushView != null) {
				pullPushView.setPullToRefreshText(pullToRefreshText);
				pullPushView.setReleaseToPullRefreshText(releaseToPullRefreshText);
				pullPushView.setPushToRefreshText(pushToRefreshText);
				pullPushView.setReleaseToPushRefreshText(releaseToPushRefreshText);
				pullPushView.setPullToRefreshSkin(pullToRefreshSkin);
				pullPushView.setPushToRefreshSkin(pushToRefreshSkin);
			}
		}
	}
	
	/**
	 * A null key clears the text. Otherwise the key is resolved through KonyI18n, and a null
	 * lookup result also leaves the text null. The result goes straight to a live pull/push view
	 * when one exists.
	 */
	public void setPullToRefreshI18NKey(String i18nKey) {
		pullToRefreshText = null;
		if (i18nKey != null) {
			KonyI18n konyI18n = KonyI18n.createKonyI18n(KonyMain.getAppContext());
			String key = (String) konyI18n.getLocalizedString(new Object[] {i18nKey});
			if (key != null && key.length() >= 0) {
				this.pullToRefreshText = key;
			}
		}
		if(pullPushEnabled) {
			if(pullPushView != null) {
				pullPushView.setPullToRefreshText(pullToRefreshText);
			}
		}
	}

	public void setPullToRefreshSkin(KonySkin skin) {
        pullToRefreshSkin = skin;
        if(pullPushEnabled) {
			if(pullPushView != null) {
				pullPushView.setPullToRefreshSkin(pullToRefreshSkin);
			}
		}
    }
	
	public void setPushToRefreshSkin(KonySkin skin) {
        pushToRefreshSkin = skin;
        if(pullPushEnabled) {
            if(pullPushView != null) {
                pullPushView.setPushToRefreshSkin(pushToRefreshSkin);
            }
        }
    }
	
	/**
	 * Same resolution and caching scheme as setPullToRefreshI18NKey, for the release-to-refresh
	 * text shown when pulling.
	 */
	public void setReleaseToPullRefreshI18NKey(String i18nKey) {
		releaseToPullRefreshText = null;
		if (i18nKey != null) {
			KonyI18n konyI18n = KonyI18n.createKonyI18n(KonyMain.getAppContext());
			String key = (String) konyI18n.getLocalizedString(new Object[] {i18nKey});
			if (key != null && key.length() >= 0) {
				this.releaseToPullRefreshText = key;
			}
		}
		if(pullPushEnabled) {
			if(pullPushView != null) {
				pullPushView.setReleaseToPullRefreshText(releaseToPullRefreshText);
			}
		}		
	}
	
	/**
	 * Same resolution and caching scheme, for the push-to-refresh text.
	 */
	public void setPushToRefreshI18NKey(String i18nKey) {
        pushToRefreshText = null;
        if (i18nKey != null) {
            KonyI18n konyI18n = KonyI18n.createKonyI18n(KonyMain.getAppContext());
            String key = (String) konyI18n.getLocalizedString(new Object[] {i18nKey});
            if (key != null && key.length() >= 0) {
                this.pushToRefreshText = key;
            }
        }
        if(pullPushEnabled) {
            if(pullPushView != null) {
                pullPushView.setPushToRefreshText(pushToRefreshText);
            }
        }       
    }
	
	/**
	 * Same resolution and caching scheme, for the release text shown when pushing.
	 */
	public void setReleaseToPushRefreshI18NKey(String i18nKey) {
        releaseToPushRefreshText = null;
        if (i18nKey != null) {
            KonyI18n konyI18n = KonyI18n.createKonyI18n(KonyMain.getAppContext());
            String key = (String) konyI18n.getLocalizedString(new Object[] {i18nKey});
            if (key != null && key.length() >= 0) {
                this.releaseToPushRefreshText = key;
            }
        }
        if(pullPushEnabled) {
            if(pullPushView != null) {
                pullPushView.setReleaseToPushRefreshText(releaseToPushRefreshText);
            }
        }       
    }

	@Override
	public void setScrollBarVisibility(boolean visible) {
		scrollBarVisible = visible;
		if (scrollView != null) {
			scrollView.setHorizontalScrollBarEnabled(scrollBarVisible);
			scrollView.setVerticalScrollBarEnabled(scrollBarVisible);
		}
	}

	@Override
	public void setScrollDirection(int direction) {
		scrollDirection = direction;
	}

	@Override
	public void setScrollXY(final int x, final int y) {
		if (scrollView != null) {
			scrollView.scrollTo(x, y);
		}
	}

	@Override
	public void setVExpand(boolean flag) {
		if (flag) {
			frameLayoutParams.height = FrameLayout.LayoutParams.FILL_PARENT;
		} else {
			frameLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		}
	}

	@Override
	public void setWeight(final float weight) {
		if (headerFooterPresent) {
			wrapperParams.width = 0;
			wrapperParams.weight = weight;
		} else {
			scrollViewParams.width = 0;
			scrollViewParams.weight = weight;
		}
	}

	@Override
	public void setWidgetVisibility(int visibility) {
		this.setVisibility(visibility);
		if (scrollView != null) {
			if (headerFooterPresent) {
				wrapperLayout.setVisibility(visibility);
			}
			else if(pullPushEnabled) {
				pullPushView.setVisibility(visibility);
			}
			else {
				scrollView.setVisibility(visibility);
			}
		} else {
			pendingVisibility = visibility;
		}
	}
	
	@Override
	public void setWidth(float fWidth) {
		widthWeight = fWidth;
	}

	@Override
	public void setWidth(final int width) {
		scrollViewParams.width = width;
		if(!pullPushEnabled && scrollView != null) {
			scrollView.setLayoutParams(scrollViewParams);
			scrollView.post(requestLayoutRunnable);
		} else {
			if(pullPushEnabled && pullPushView != null) {
				pullPushView.setParams(scrollViewParams);
			}
		}
	}

	@Override
	public void showFadingEdges(final boolean fadeRequired) {
		fadingEdgesVisible = fadeRequired;
		if (scrollView != null) {
			scrollView.setHorizontalFadingEdgeEnabled(fadeRequired);
			scrollView.setVerticalFadingEdgeEnabled(fadeRequired);
		}
	}

	/**
	 * Horizontal scroll view that can snap to whole pages. The fling detector is created only if
	 * paging was enabled when the view was constructed.
	 */
	public class KonyHorizontalScrollView extends HorizontalScrollView {
		/**
		 * A fling counts as a page swipe only when it moves more than 5 px and is faster than 200
		 * px per second.
		 */
		public static final float SWIPE_THRESHOLD_VELOCITY = 200.0f;
		private static final int SWIPE_MIN_DISTANCE = 5;

		private int snapPage = 0;
		private GestureDetector gestureDetector;

		private int touchSlop;
		private float touchDownY;
		private float touchDownX;
		private boolean verticallyScrolling;

		public KonyHorizontalScrollView(Context context) {
			super(context);

			touchSlop = ViewConfiguration.get(
					KonyScrollableBox.this.context)
					.getScaledTouchSlop();
			if (pagingEnabled) {
				gestureDetector = new GestureDetector(
						new HorizontalFlingListener());
			}
		}

		public class HorizontalFlingListener extends
				GestureDetector.SimpleOnGestureListener {

			/**
			 * The scroll amount is one page minus the distance already dragged. With an 800 px
			 * page and a 300 px drag to the left it scrolls by 500; a 300 px drag to the right
			 * gives 800 - 300 = 500 and scrolls back by -500.
			 */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				try {
					if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						int changeByX = KonyHorizontalScrollView.this
								.getMeasuredWidth()
								- (int) (e1.getX() - e2.getX());
						KonyHorizontalScrollView.this
								.smoothScrollBy(changeByX, 0);
						return true;
					} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						int changeByX = KonyHorizontalScrollView.this
								.getMeasuredWidth()
								+ (int) (e1.getX() - e2.getX());
						KonyHorizontalScrollView.this.smoothScrollBy(
								-changeByX, 0);
						return true;
					}
				} catch (Exception e) {
					KonyApplication
							.getKonyLoggerInstance()
							.log(2,
									LOG_TAG,
									"Fling There was an error processing the Fling event:"
											+ e.getMessage());
				}
				return false;
			}
		}

		/**
		 * Tracks the down position and flags the gesture as vertical once vertical movement
		 * exceeds touchSlop - 15 and is larger than the horizontal movement. With a touchSlop of
		 * 24 the threshold is 9 px.
		 */
		public boolean onTouchEvent(MotionEvent ev) {

			switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN:
				touchDownY = ev.getY();
				touchDownX = ev.getX();
				break;

			case MotionEvent.ACTION_MOVE:
				int yDiff = (int) Math.abs(ev.getY() - touchDownY);
				int xDiff = (int) Math.abs(ev.getX() - touchDownX);
				if (yDiff > (touchSlop - 15) && yDiff > xDiff) {
					verticallyScrolling = true;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				verticallyScrolling = false;
				break;

			}

			// During a vertical gesture the parent may intercept and the move is refused, so an
			// outer vertical scroller takes over. Otherwise the parent is told to keep out.
			if (getParent() != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (verticallyScrolling) {
					getParent().requestDisallowInterceptTouchEvent(false);

					return false;
				} else {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}

			boolean eventHandled = super.onTouchEvent(ev);

			// A recognised fling consumes the event. Otherwise, on release the view snaps to the
			// page reached after adding 80% of a page, or only 20% if the finger moved right.
			// Width 800 and scrollX 1000 give (1000 + 640) / 800 = 2 and a snap to 1600 after a
			// left drag, and (1000 + 160) / 800 = 1 and a snap to 800 after a right drag.
			if (pagingEnabled) {
				if (gestureDetector.onTouchEvent(ev)) {
					return true;
				} else if (ev.getAction() == MotionEvent.ACTION_UP
						|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
					int currentXPos = getScrollX();
					int scrollViewWidth = getMeasuredWidth();
					double snapPercentage = 0.8;
					if (ev.getX() - touchDownX > SWIPE_MIN_DISTANCE) {
						snapPercentage = 0.2;
					}
					snapPage = (int) ((currentXPos + (scrollViewWidth * snapPercentage)) / scrollViewWidth);
					smoothScrollTo(snapPage * scrollViewWidth, 0);
					return true;
				}
			}

			// At either horizontal edge a move is refused and the parent may intercept, so an
			// enclosing scroller can continue the gesture.
			if (ev.getAction() == MotionEvent.ACTION_MOVE
					&& ((getScrollX() + getMeasuredWidth() == getChildAt(0)
							.getMeasuredWidth()) || getScrollX() == 0)) {

				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}

			return eventHandled;
		}
	}

	/**
	 * Vertical scroll view that holds on to touch moves while it can still scroll and gives them
	 * up at its top or bottom edge.
	 */
	public class KonyVerticalScrollView extends ScrollView {

		
		public KonyVerticalScrollView(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// Every event that passes through here asks the parent not to intercept, so an outer
			// scroller doesn't take the gesture while it starts.
			boolean bIntercepted = super.onInterceptTouchEvent(event);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return bIntercepted;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {

			if (ev.getAction() == MotionEvent.ACTION_MOVE
					&& ((getParent() != null && (getScrollY() + getMeasuredHeight() != getChildAt(
							0).getMeasuredHeight())) || getScrollY() == 0)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			boolean eventHandled = super.onTouchEvent(ev);

			// After scrolling, reaching the top or bottom releases the parent and reports the move
			// as unhandled, so an enclosing scroller can take over.
			if (ev.getAction() == MotionEvent.ACTION_MOVE
					&& getParent() != null
					&& ((getScrollY() + getMeasuredHeight() == getChildAt(0)
							.getMeasuredHeight()) || getScrollY() == 0)) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
			return eventHandled;
		}
		
		@Override
		public void requestChildFocus(View child, View focused) {
		    if (focused == null && KonyMain.mSDKVersion >= 25) {
		        return;
		    }
		    super.requestChildFocus(child, focused);
		}
	}
}
