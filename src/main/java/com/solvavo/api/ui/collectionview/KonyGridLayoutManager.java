package com.solvavo.api.ui.collectionview;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.flex.KonyFlexLayout;

public class KonyGridLayoutManager extends IKonyLayoutManager {
	private static final String TAG = "KonyGridLayoutManager";
	private static final boolean DEBUG = true;
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;
	public static final int INVALID_OFFSET = Integer.MIN_VALUE;

	private int mOrientation;
	private KonyCollectionViewItemDecoration mItemDecoration;
	private KonyCollectionView mCollectionView;
	private CustomOrientationHelper mOrientationHelper;
	private boolean mLastReverseLayout;
	public RecyclerView.State mRecyclerState;
	public RecyclerView.Recycler mRecycler;
	public LayoutState mLayoutState;
	public final AnchorInfo mAnchorInfo = new AnchorInfo();

	public boolean mReverseLayout = false;
	private boolean mShouldReverseLayout = false;
	public boolean mNeedsFillRecheck = false;
	public boolean mHasPendingOffset = false;
	public boolean mPendingScrollToPosition = false;
	public int mPendingPosition = -1;
	public boolean mSkipNextNotify = false;
	private LuaCollectionView.IScrollEventsListener mScrollEventsListener;
	private LuaCollectionView.OnItemDisplayListener mOnItemDisplayListener;
	public int mPendingScrollPosition = -1;
	public boolean mPendingContentOffset = false;
	/**
	 * Direction reported to the scroll listener: 0 for horizontal, 1 for
	 * vertical scrolling.
	 */
	public int mScrollDirection = 1;
	public boolean mCollectionScrollHorizontal = true;
	public boolean mCollectionScrollVertical = true;
	/**
	 * Set while the anchor still has to be placed at the pull offset after a
	 * push-pull operation.
	 */
	private boolean mPullOffsetPending;
	public int scrollX;
	public int scrollY;
	public long longScrollX;
	public long longScrollY;
	public int mLastReportedScrollX = 0;
	public int mLastReportedScrollY = 0;

	public int mReachBeginPxX = 0;
	public int mReachBeginPxY = 0;
	public int mReachEndPxX = -1;
	public int mReachEndPxY = -1;
	public long mReachBeginOffsetXLong = 0;
	public long mReachBeginOffsetYLong = 0;
	public long mReachEndOffsetX = -1;
	public long mReachEndOffsetY = -1;

	static {
		try {
			Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
	}

	/**
	 * The orientation argument is stored inverted: HORIZONTAL gives a VERTICAL mOrientation, and
	 * any other value gives HORIZONTAL.
	 */
	public KonyGridLayoutManager(int orientation,
			KonyCollectionViewItemDecoration itemDeco,
			KonyCollectionView collectionView) {
		if (orientation == HORIZONTAL) {
			mOrientation = VERTICAL;
		} else {
			mOrientation = HORIZONTAL;
		}
		mItemDecoration = itemDeco;
		mCollectionView = collectionView;
	}

	@Override
	public void handleOrientationChange() {
		clearLayoutInfo();
	}

	/**
	 * Only the offset of the scrolling axis is stored. After layout it is applied at once as a
	 * relative scroll from the current offset. Before layout it is deferred to onLayoutChildren.
	 */
	@Override
	public void setContentOffset(long scrollX, long scrollY) {

		if (mOrientation == HORIZONTAL) {
			longScrollX = scrollX;
		} else {
			longScrollY = scrollY;
		}
		if (layoutCompleted) {
			int totalX = (int) KonyFlexLayout.UnitSize
					.getSizeInScreenPixels(longScrollX, KonyFlexLayout.UnitSize.DIP,
							mCollectionView.getMeasuredWidth());
			int totalY = (int) KonyFlexLayout.UnitSize
					.getSizeInScreenPixels(longScrollY, KonyFlexLayout.UnitSize.DIP,
							mCollectionView.getMeasuredHeight());
			// Negative pixel offsets are clamped to 0.
			if (totalX < 0) {
				totalX = 0;
			}
			if (totalY < 0) {
				totalY = 0;
			}
			if (mOrientation == HORIZONTAL) {
				int delta = 0;
				if (totalX > this.scrollX) {
					delta = totalX - this.scrollX;
				} else {
					delta = -(this.scrollX - totalX);
				}
				/*
				 * Set this flag so that layout is skipped as we are handling
				 * the layout here.
				 */
				bSkipLayout = true;
				// consumed may be smaller than delta at the ends of the list, so scrollX tracks
				// what actually moved.
				int consumed = scrollBy(delta, true);
				this.scrollX += consumed;
			} else if (mOrientation == VERTICAL) {
				int delta = 0;

				if (totalY > this.scrollY) {
					delta = totalY - this.scrollY;
				} else {
					delta = -(this.scrollY - totalY);
				}
				bSkipLayout = true;
				int consumed = scrollBy(delta, true);
				this.scrollY += consumed;
			}
		} else {
			mHasPendingOffset = true;
			mPendingContentOffset = true;
		}
	}

	@Override
	public int getContentOffsetXMeasured() {
		return scrollX;
	}

	@Override
	public int getContentOffsetYMeasured() {
		return scrollY;
	}

	public void ensureLayoutState() {
		if (mLayoutState == null) {
			mLayoutState = createLayoutState();
		}
		if (mOrientationHelper == null) {
			mOrientationHelper = CustomOrientationHelper
					.createOrientationHelper(this, mOrientation);
		}
	}

	/**
	 * Creates a LayoutState object for the KonyGridLayoutManager.
	 * 
	 * @return LayoutState Instance of an object that list item requirements
	 *         while layout calculations.
	 */
	public LayoutState createLayoutState() {
		return new LayoutState();
	}

	/**
	 * onLayoutChildren is skipped exactly once after code that has already done the layout itself
	 * (setContentOffset, scrollToPosition).
	 */
	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		// Do nothing if layout skip flag is set
		KonyApplication.getKonyLoggerInstance().log(0, TAG, "onLayoutChildren");
		if (bSkipLayout) {
			bSkipLayout = false;
			return;
		}
		mRecycler = recycler;
		mRecyclerState = state;

		// Ensure that LayoutState object present and orientation helper is set
		ensureLayoutState();
		if (mItemDecoration != null) {
			mItemDecoration.determineItemSpace(this);
			mItemDecoration.determineLineSpace(this);
		}
		/*
		 * If set pending offsets for the list content.
		 */
		if (mPendingContentOffset) {
			/*
			 * Convert the scroll value from the JS World to Layout World.
			 */
			scrollX = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(
					longScrollX, KonyFlexLayout.UnitSize.DIP,
					mCollectionView.getMeasuredWidth());
			scrollY = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(
					longScrollY, KonyFlexLayout.UnitSize.DIP,
					mCollectionView.getMeasuredHeight());

			if (scrollX < 0) {
				scrollX = 0;
			}
			if (scrollY < 0) {
				scrollY = 0;
			}

			if (scrollX == 0 && scrollY == 0) {
				this.mHasPendingOffset = false;
			}
			this.mPendingContentOffset = false;
		}

		/*
		 * Update the reach begin and end values into the layout world.
		 */
		mReachBeginPxX = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(
				mReachBeginOffsetXLong, KonyFlexLayout.UnitSize.DIP,
				mCollectionView.getMeasuredWidth());
		mReachBeginPxY = (int) KonyFlexLayout.UnitSize.getSizeInScreenPixels(
				mReachBeginOffsetYLong, KonyFlexLayout.UnitSize.DIP,
				mCollectionView.getMeasuredHeight());

		if (mReachEndOffsetX != -1) {
			mReachEndPxX = (int) KonyFlexLayout.UnitSize
					.getSizeInScreenPixels(mReachEndOffsetX, KonyFlexLayout.UnitSize.DIP,
							mCollectionView.getMeasuredWidth());
		}

		if (mReachEndOffsetY != -1) {
			mReachEndPxY = (int) KonyFlexLayout.UnitSize
					.getSizeInScreenPixels(mReachEndOffsetY, KonyFlexLayout.UnitSize.DIP,
							mCollectionView.getMeasuredHeight());
		}

		// With an empty adapter, all views are recycled and the anchor and fill are skipped.
		if (state.getItemCount() == 0) {
			removeAndRecycleAllViews(recycler);
			return;
		}

		mAnchorInfo.reset();
		mAnchorInfo.mLayoutFromEnd = mReverseLayout ^ mShouldReverseLayout;
		updateAnchorInfoForLayout(recycler, state, mAnchorInfo);

		KonyApplication.getKonyLoggerInstance().log(0, TAG, "Anchor info:" + mAnchorInfo);

		// Existing views are scrapped rather than removed, so that fill can reuse them for the
		// same positions.
		detachAndScrapAttachedViews(recycler);

		/*
		 * Knowing anchor position to layout from in forward direction. Change
		 * the CurrentPosition value in LayoutState accordingly.
		 */
		applyPendingAnchor(mAnchorInfo);
		/*
		 * Reset the following values before initiating a layout operation.
		 */
		mLayoutState.mOtherAvailable = mOrientationHelper.getTotalSpaceInOther();
		mLayoutState.mOtherStartLine = mOrientationHelper
				.getStartAfterPaddingInOther();
		mLayoutState.mCurrentSpace = 0;
		mLayoutState.curentSpan.clear();
		mNeedsFillRecheck = false;

		fill(recycler, mLayoutState, state, false);
	}

	@Override
	public int getLayoutManagerOrientation() {
		return mOrientation;
	}

	@Override
	public void onLayoutCompleted(RecyclerView.State state) {
		super.onLayoutCompleted(state);
		mPendingScrollPosition = -1;
		mAnchorInfo.reset();
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
			RecyclerView.State state) {

		/*
		 * Do nothing if push-pull event handler currently engaged in a
		 * push-pull operation.
		 */
		if (mCollectionView.mPushPullEventHandler != null
				&& mCollectionView.mPushPullEventHandler.isPushPullInProgress()) {
			return 0;
		}

		mScrollDirection = 0;
		// Invoke the super class's method for further processing.
		int consumedX = scrollBy(dx, true);
		int finalX = scrollX + consumedX;
		scrollX = finalX;
		/*
		 * If a event for scroll listener registered.
		 */
		if (mScrollEventsListener != null && mCollectionScrollHorizontal) {
			// Check for reach begining event
			if (dx < 0 && mLastReportedScrollX > mReachBeginPxX
					&& mReachBeginPxX >= finalX) {
				mScrollEventsListener.onReachingBegining(mScrollDirection);
			} else if (dx > 0 && mReachEndPxX != -1
					&& mLastReportedScrollX < mReachEndPxX
					&& finalX >= mReachEndPxX) {
				/*
				 * Don't report new reach end if we have passed the same
				 * reach end earlier in last scroll event
				 */
				mScrollEventsListener.onReachingEnd(mScrollDirection);
			}

			/*
			 * Handle the case when items size are not fulfilled the screen, in
			 * this case the item view can always be completely visible on
			 * screen, so the scroller event has to be fired as soon as at least
			 * one item is added to screen.
			 */
			if (mReachEndPxX == -1
					&& mLayoutState.mCurrentPosition == state.getItemCount()
					&& getDecoratedRight(getChildAt(getChildCount() - 1)) == mOrientationHelper
							.getEndAfterPadding()) {
				mScrollEventsListener.onReachingEnd(mScrollDirection);
			}
			mLastReportedScrollX = scrollX;
		}
		return consumedX;
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		/*
		 * Do nothing if push-pull event handler currently engaged in a
		 * push-pull operation.
		 */
		if (mCollectionView.mPushPullEventHandler != null
				&& mCollectionView.mPushPullEventHandler.isPushPullInProgress()) {
			return 0;
		}

		mScrollDirection = 1;
		// Invoke the super class's method for further processing.
		int consumedY = scrollBy(dy, true);
		int finalY = scrollY + consumedY;
		scrollY = finalY;
		/*
		 * If a event for scroll listener registered.
		 */
		if (mScrollEventsListener != null && mCollectionScrollVertical) {
			// Check for reach begining event
			if (dy < 0 && mLastReportedScrollY > mReachBeginPxY
					&& mReachBeginPxY >= finalY) {
				mScrollEventsListener.onReachingBegining(mScrollDirection);
			} else if (dy > 0 && mLastReportedScrollY < mReachEndPxY
					&& finalY >= mReachEndPxY) {
				// Don't report new reach end if we have passed the same reach
				// end earlier in last scroll event
				mScrollEventsListener.onReachingEnd(mScrollDirection);
			}

			// Handle the case when items size are not fulfilled the screen , in
			// this case
			// the item view can always be completely visible on screen, so the
			// scroller event has
			// to be fired as soon as at least one item is added to screen
			int newCurrentPosition = mLayoutState.mCurrentPosition;
			if (mReachEndPxY == -1
					&& newCurrentPosition == state.getItemCount()
					&& getDecoratedBottom(getChildAt(getChildCount() - 1)) == mOrientationHelper
							.getEndAfterPadding()) {
				mScrollEventsListener.onReachingEnd(mScrollDirection);
			}
			mLastReportedScrollY = scrollY;
		}
		return consumedY;
	}

	/**
	 * Returns the view closest to the start of the list.
	 * 
	 * @return View The view that is present at the top most position of the
	 *         list.
	 */
	public View getChildClosestToStart() {
		return getChildAt(0);
	}

	/**
	 * Returns the view closest to the end of the list.
	 * 
	 * @return View The view that is present at the last position of the list.
	 */
	public View getChildClosestToEnd() {
		return getChildAt(getChildCount() - 1);
	}

	/**
	 * Finds the child within the given range. List of child elements present
	 * with in the start and end indices are iterated over and depending upon
	 * the parameters provided one of the following views are returned:
	 * <ul>
	 * <li>1. A fully visible view
	 * <li>2. A partially visible view
	 * <li>3. NULL, if none of the above condition satisfies.
	 * </ul>
	 * 
	 * @param start
	 *            Starting index of the first child element to be searched.
	 * @param end
	 *            Index of the last view to be searched.
	 * @param completelyVisible
	 *            If a fully visible child view is to be searched.
	 * @param acceptPartialyVisible
	 *            If a partially visible child view is to be searched.
	 * @return View A view as per the above handing, NULL otherwise.
	 */
	public View findOneVisibleChild(int start, int end,
			boolean completelyVisible, boolean acceptPartialyVisible) {
		ensureLayoutState();
		int start1 = mOrientationHelper.getStartAfterPadding();
		int end1 = mOrientationHelper.getEndAfterPadding();
		// The search runs in either direction. end is exclusive.
		int next = end > start ? 1 : -1;
		View partiallyVisible = null;
		for (int i = start; i != end; i += next) {
			final View child = getChildAt(i);
			final int childStart = mOrientationHelper
					.getDecoratedStart(child);
			final int childEnd = mOrientationHelper
					.getDecoratedEnd(child);
			// This test only tells whether the child overlaps the visible area. The flags then
			// decide whether only a fully visible child is accepted.
			if (childStart < end1 && childEnd > start1) {
				// check if this view acceptible
				if (completelyVisible && !acceptPartialyVisible) {
					if (childStart >= start1 && childEnd <= end1) {
						return child;
					}
				} else if (completelyVisible && acceptPartialyVisible) {
					if (childStart >= start1 && childEnd <= end1) {
						return child;
					}
					if (partiallyVisible == null) {
						partiallyVisible = child;
					}
				} else {
					return child;
				}
			}
		}
		return partiallyVisible;
	}

	/**
	 * Finds the first visible child in the currently present layout as per the
	 * direction of the layout manager.
	 * 
	 * @param completelyVisible
	 *            If a fully visible child view is to be searched.
	 * @param acceptPartialyVisible
	 *            If a partially visible child view is to be searched.
	 * @return View if a child exists as per the given constraint sent.
	 */
	private View findFirstVisibleChild(boolean completelyVisible,
			boolean acceptPartialyVisible) {
		return findOneVisibleChild(mReverseLayout ? getChildCount() - 1 : 0,
				mReverseLayout ? -1 : getChildCount(), completelyVisible,
				acceptPartialyVisible);
	}

	/**
	 * Finds the last visible child in the currently present layout as per the
	 * direction of the layout manager.
	 * 
	 * @param completelyVisible
	 *            If a fully visible child view is to be searched.
	 * @param acceptPartialyVisible
	 *            If a partially visible child view is to be searched.
	 * @return View if a child exists as per the given constraints sent.
	 */
	private View findLastVisibleChild(boolean completelyVisible,
			boolean acceptPartialyVisible) {
		return findOneVisibleChild(mReverseLayout ? 0 : getChildCount() - 1,
				mReverseLayout ? getChildCount() : -1, completelyVisible,
				acceptPartialyVisible);
	}

	/**
	 * Finds a reference child closest to the end of the layout, based on the
	 * direction of the layout.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param state
	 *            Current state of the list.
	 * @return View If a child view found from the current list of items.
	 */
	private View findReferenceChild(RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		return mReverseLayout ? findFirstReferenceChild(recycler, state)
				: findLastReferenceChild(recycler, state);
	}

	/**
	 * Finds a reference child closest to the start of the layout, based on the
	 * direction of the layout.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param state
	 *            Current state of the list.
	 * @return View If a child view found from the current list of items.
	 */
	private View findReferenceChildClosestToStart(RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		return mReverseLayout ? findLastReferenceChild(recycler, state)
				: findFirstReferenceChild(recycler, state);
	}

	/**
	 * Finds a child in the current list which can serve as a reference in
	 * forward layout.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param state
	 *            Current state of the list.
	 * @return View If a child view found from the current list of items.
	 */
	private View findFirstReferenceChild(RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		return findChildInRange(recycler, state, 0, getChildCount(),
				state.getItemCount());
	}

	/**
	 * Finds a child in the current list which can serve as a reference in
	 * backward layout.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param state
	 *            Current state of the list.
	 * @return View If a child view found from the current list of items.
	 */
	private View findLastReferenceChild(RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		return findChildInRange(recycler, state, getChildCount() - 1, -1,
				state.getItemCount());
	}

	/**
	 * Finds a child which can be a reference point during laying out the items.
	 * The first visible valid view found is returned, otherwise the first
	 * offscreen valid view, otherwise the first removed view.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param state
	 *            Current state of the list.
	 * @param start
	 *            Starting index of the first child element to be searched.
	 * @param end
	 *            Index of the last view to be searched.
	 * @param itemCount
	 *            Size of the underlying adapter.
	 * @return View If a child view found from the current list of items.
	 */
	public View findChildInRange(RecyclerView.Recycler recycler,
			RecyclerView.State state, int start, int end, int itemCount) {
		ensureLayoutState();
		View invalidMatch = null;
		View outOfBoundsMatch = null;
		int boundsStart = mOrientationHelper.getStartAfterPadding();
		int boundsEnd = mOrientationHelper.getEndAfterPadding();
		final int next = end > start ? 1 : -1;

		// Preference order: the first visible child, then the first off-screen child, then a
		// removed child. Visibility is judged with the row inset included.
		for (int i = start; i != end; i += next) {
			final View view = getChildAt(i);
			final int position = getPosition(view);
			int reminder = mLayoutState.itemResultsArray.get(position).spaceOffset;
			if (position >= 0 && position < itemCount) {
				// item decorations and margin removed
				if (((RecyclerView.LayoutParams) view.getLayoutParams())
						.isItemRemoved()) {
					if (invalidMatch == null) {
						invalidMatch = view; // removed item,least preferred
					}
				} else if (mOrientationHelper.getDecoratedStart(view) - reminder >= boundsEnd
						|| mOrientationHelper.getDecoratedEnd(view) + reminder < boundsStart) {
					if (outOfBoundsMatch == null) {
						outOfBoundsMatch = view;// offscreen,non-preferred
					}
				} else {
					return view;
				}
			}
		}
		return outOfBoundsMatch != null ? outOfBoundsMatch : invalidMatch;
	}

	/**
	 * Update the layout state as per the current layout direction.
	 * 
	 * @param layoutDirection
	 *            Reverse or forward layout direction.
	 * @param requiredSpace
	 *            Extra space required as a buffer for layout calculation.
	 * @param canUseExistingSpace
	 *            Flag to check if some space present can be used for laying out
	 *            items.
	 * @param state
	 *            Current state of the list.
	 */
	private void updateLayoutStateForLayout(int layoutDirection,
			int requiredSpace, boolean canUseExistingSpace,
			RecyclerView.State state) {
		// This prepares mLayoutState to continue from the child at the edge being scrolled
		// towards.
		int scrollingOffset = 0;
		View referenceChild;
		int referenceChildPosition;
		int totalScroll = 0;
		int totalOtherScroll = 0;
		mLayoutState.mLayoutDirection = layoutDirection;
		if (layoutDirection == LayoutState.LAYOUT_TO_END) {
			referenceChild = getChildClosestToEnd();
			referenceChildPosition = getPosition(referenceChild);
			mLayoutState.mItemDirection = LayoutState.ITEM_DIRECTION_TAIL;
			/*
			 * Layout continues towards the end of the list; the part of the
			 * last item that is beyond the end edge can be scrolled without
			 * laying out new items.
			 */
			int reminderX = mLayoutState.itemResultsArray
					.get(referenceChildPosition).spaceOffset;
			totalScroll = mOrientationHelper
					.getDecoratedEnd(referenceChild) + reminderX;
			// scrollingOffset is how far the content already extends past the end padding. That
			// much can be scrolled without new items.
			scrollingOffset = totalScroll
					- mOrientationHelper.getEndAfterPadding();

			totalOtherScroll = mOrientationHelper.getTotalSpaceInOther();
			mLayoutState.mOtherAvailable = totalOtherScroll;
			mLayoutState.mOtherStartLine = mOrientationHelper
					.getStartAfterPaddingInOther();
			mLayoutState.mOffset = mOrientationHelper
					.getDecoratedEnd(referenceChild)
					+ reminderX;
			mLayoutState.mCurrentPosition = referenceChildPosition
					+ mLayoutState.mItemDirection;
			mLayoutState.mCurrentSpace = 0;
			mLayoutState.mExtraSpace = 0;

		} else {
			referenceChild = getChildClosestToStart();
			referenceChildPosition = getPosition(referenceChild);
			mLayoutState.mItemDirection = LayoutState.ITEM_DIRECTION_HEAD;
			mLayoutState.mCurrentPosition = mLayoutState.mItemDirection
					+ referenceChildPosition;
			int reminder = mLayoutState.itemResultsArray
					.get(referenceChildPosition).spaceOffset;
			// Here totalOtherScroll holds the distance the first row extends before the start
			// edge, not a cross-axis value.
			totalOtherScroll = -mOrientationHelper
					.getDecoratedStart(referenceChild) + reminder;
			scrollingOffset = mOrientationHelper.getStartAfterPadding()
					+ totalOtherScroll;
			// The cross-axis cursor for the row before the first child is restored from that
			// item's stored maxSpan.
			ItemResult item = mLayoutState.itemResultsArray
					.get(mLayoutState.mCurrentPosition);
			int reminderY = 0;
			if (item != null) {
				reminderY = item.maxSpan
						- mOrientationHelper.getStartAfterPaddingInOther();
			}
			mLayoutState.mExtraSpace = reminderY;
			mLayoutState.mOtherAvailable = reminderY;
			mLayoutState.mOtherStartLine = reminderY;
			mLayoutState.mOffset = mOrientationHelper
					.getDecoratedStart(referenceChild)
					- reminder;
		}
		mLayoutState.mAvailable = requiredSpace;

		// When existing space may be used, the part that is already laid out off screen is
		// deducted from the space still to fill.
		if (canUseExistingSpace) {
			mLayoutState.mAvailable -= scrollingOffset;
		}
		mLayoutState.mScrollingOffset = scrollingOffset;
	}

	/**
	 * Prepares the layout state to lay out items towards the end, starting at
	 * the given adapter position and coordinate.
	 * 
	 * @param itemPosition
	 *            Adapter position of the first item to be laid out.
	 * @param offset
	 *            Coordinate at which the first item starts.
	 */
	private void updateLayoutStateToFillEnd(int itemPosition, int offset) {
		mLayoutState.mAvailable = mOrientationHelper.getEndAfterPadding() - offset;
		mLayoutState.mItemDirection = LayoutState.ITEM_DIRECTION_TAIL;
		mLayoutState.mCurrentPosition = itemPosition;
		mLayoutState.mLayoutDirection = LayoutState.LAYOUT_TO_END;
		mLayoutState.mOffset = offset;
		mLayoutState.mScrollingOffset = LayoutState.NO_OFFSET;
	}

	private void applyPendingAnchor(AnchorInfo anchorInfo) {
		updateLayoutStateToFillEnd(anchorInfo.mPosition, anchorInfo.mCoordinate);
	}

	/**
	 * Fill the underlying UI with the children based on the layout requirements
	 * described by the LayoutState instance.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param layoutState
	 *            Collection of layout requirements for the list layout.
	 * @param state
	 *            Current state of the list.
	 * @param stopOnFocusable
	 *            Flag specifying stopping of layout operation on visible
	 *            focusable items.
	 * @return int The amount of space consumed by the layout.
	 */
	public int fill(RecyclerView.Recycler recycler,
			LayoutState layoutState, RecyclerView.State state,
			boolean stopOnFocusable) {

		// even we don't have anything to fill, we may need to apply pending
		// offsets/positions to scroll to the last know position
		final int start = layoutState.mAvailable;
		int remainingSpace;
		// NO_OFFSET (set when filling from an anchor) skips recycling. While scrolling, a negative
		// mAvailable shrinks the recycle line so that views still needed are not recycled.
		if (layoutState.mScrollingOffset != LayoutState.NO_OFFSET) {
			if (layoutState.mAvailable < 0) {
				layoutState.mScrollingOffset += layoutState.mAvailable;
			}
			recycleByLayoutState(recycler, layoutState);
		}
		// The loop keeps laying out while space remains, or while a pending offset or pending
		// scroll position still has to be reached. It stops only when the adapter has no more
		// items in the current direction.
		while ((layoutState.mAvailable > 0 || mHasPendingOffset || mPendingScrollToPosition)
				&& layoutState.hasMoreItems(state)) {

			// This runs once per completed row (mNeedsFillRecheck is set by layoutSpans). It
			// checks whether the laid-out extent has reached the pending scroll offset.
			if (mHasPendingOffset && mLayoutState.itemResultsArray.size() > 0
					&& mNeedsFillRecheck) {
				mNeedsFillRecheck = false;
				boolean updateOffsets = false;
				int processedExtent = mLayoutState.mOffset;
				if (mLayoutState.mAvailable <= 0) {
					mLayoutState.mAvailable = mOrientationHelper
							.getEndAfterPadding();
					updateOffsets = true;
				}
				// The rows laid out so far all end before the target offset, so they are dropped
				// and layout continues from mCurrentPosition. This avoids keeping views that will
				// be scrolled off.
				if (processedExtent < getScrollOffset()
						&& updateOffsets
						&& layoutState.hasMoreItems(state)) {
					removeAndRecycleAllViews(recycler);
				} else if (processedExtent >= getScrollOffset()
						+ mOrientationHelper.getEndAfterPadding()) {
					mHasPendingOffset = false;
					mOrientationHelper.offsetChildren(-getScrollOffset());
					break;
				}
			}
			if (mPendingScrollToPosition
					&& mLayoutState.itemResultsArray.size() > 0
					&& mNeedsFillRecheck) {
				mNeedsFillRecheck = false;
				boolean updateOffsets = false;
				if (mLayoutState.mAvailable <= 0) {
					mLayoutState.mAvailable = mOrientationHelper
							.getEndAfterPadding();
					updateOffsets = true;
				}
				// Here the row end is measured as an adapter position, not in pixels. The target
				// item counts as reached once mCurrentPosition has passed mPendingPosition.
				int processedExtent = mLayoutState.mCurrentPosition;
				if (processedExtent <= mPendingPosition && updateOffsets) {
					removeAndRecycleAllViews(recycler);
				} else if (processedExtent > mPendingPosition) {
					mPendingScrollToPosition = false;
					ItemResult item = mLayoutState.itemResultsArray
							.get(mPendingPosition);
					// When the last adapter item has been laid out, the target is aligned to the
					// viewport end so the list is not over-scrolled. Otherwise the target's
					// leading edge becomes the scroll offset.
					if (mOrientation == HORIZONTAL) {
						if (mLayoutState.mCurrentPosition == state
								.getItemCount()) {
							scrollX = item.right + item.spaceOffset
									- mOrientationHelper.getTotalSpace();
						} else {
							scrollX = item.left;
						}
					} else {
						if (mLayoutState.mCurrentPosition == state
								.getItemCount()) {
							scrollY = item.bottom + item.spaceOffset
									- mOrientationHelper.getTotalSpace();
						} else {
							scrollY = item.top;
						}
					}
					// The scroll target is turned into a pixel offset. It is then applied through
					// the mHasPendingOffset branch, on the next recheck or after the loop.
					mHasPendingOffset = true;
				}
			}
			layoutChunk(recycler, state, layoutState);

		}
		// This applies any pixel offset still pending after filling, clamping it so that the last
		// row ends at the viewport end rather than leaving a trailing gap.
		if (mHasPendingOffset) {

			mHasPendingOffset = false;
			// overScrollSize is how far the laid-out content extends past the end edge. Only a
			// positive value allows scrolling by that amount.
			int overScrollSize = mLayoutState.mOffset
					- mOrientationHelper.getEndAfterPadding();
			/*
			 * If this case we have reached to list end and still the bottom gap
			 * is available then we try to adjust the list content as per the
			 * provided offsets.
			 */
			if (!layoutState.hasMoreItems(state) && overScrollSize > 0) {
				int firstVisiblePosition = getPosition(getChildAt(0));
				ItemResult item = mLayoutState.itemResultsArray
						.get(firstVisiblePosition);
				if (mOrientation == VERTICAL) {
					int remainingHeight = item.top - item.spaceOffset;
					if (remainingHeight > overScrollSize) {
						scrollBy(-(remainingHeight - overScrollSize), false);
					}
				} else {
					int remainingWidth = item.left - item.spaceOffset;
					if (remainingWidth > overScrollSize) {
						scrollBy(-(remainingWidth - overScrollSize), false);
					}
				}
			}
			// The offset is clamped to the overflow. For example, 500 px of content past the end
			// with a pending offset of 800 gives an offset of 500.
			if (overScrollSize > 0 && getScrollOffset() > overScrollSize) {
				if (mOrientation == VERTICAL) {
					scrollY = overScrollSize;
				} else {
					scrollX = overScrollSize;
				}
			}
			mOrientationHelper.offsetChildren(-getScrollOffset());
		}
		// A pending scroll-to-position that the loop never resolved (for example when the loop
		// ended early) is resolved here from the stored item bounds.
		if (mPendingScrollToPosition) {
			mPendingScrollToPosition = false;
			ItemResult item = mLayoutState.itemResultsArray
					.get(mPendingPosition);
			if (mOrientation == HORIZONTAL) {
				if (mLayoutState.mCurrentPosition == state.getItemCount()) {
					scrollX = item.right + item.spaceOffset
							- mOrientationHelper.getTotalSpace();
				} else {
					scrollX = item.left;
				}
			} else {
				if (mLayoutState.mCurrentPosition == state.getItemCount()) {
					scrollY = item.bottom + item.spaceOffset
							- mOrientationHelper.getTotalSpace();
				} else {
					scrollY = item.top;
				}
			}
			mOrientationHelper.offsetChildren(-getScrollOffset());
		}
		// The result is the space consumed by this fill: the starting mAvailable minus the amount
		// left.
		remainingSpace = start - layoutState.mAvailable;
		return remainingSpace;
	}

	/**
	 * Layout a chunk of list from the given location as per the new requirement
	 * to extend layout in previous/current direction.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param state
	 *            Current state of the list.
	 * @param layoutState
	 *            Information related to a layout operation which determines the
	 *            way in which layout information of the list items are to be
	 *            used.
	 */
	public void layoutChunk(RecyclerView.Recycler recycler,
			RecyclerView.State state,
			LayoutState layoutState) {
		// This lays out one item into the current row (span). When the item does not fit across
		// the row, the row is closed and centred by layoutSpans, and the item starts a new row.
		ItemResult itemResult = new ItemResult();
		View view = layoutState.nextViewFromRecycler(recycler);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// An item with WRAP_CONTENT width is measured against the full parent width.
		if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			lp.width = getWidth();
		}

		measureChildWithMargins(view, 0, 0);

		/*
		 * Layout items from the start to the end of the list.
		 */
		if (layoutState.mLayoutDirection == LayoutState.LAYOUT_TO_END) {
			itemResult.mConsumedSpan = mOrientationHelper
					.getDecoratedMeasurementInOther(view);
			itemResult.mConsumedSpace = mOrientationHelper
					.getDecoratedMeasurement(view);
			// The row's remaining cross-axis space is reduced first. A negative result means this
			// item does not fit in the current row.
			layoutState.mOtherAvailable -= itemResult.mConsumedSpan;

			if (layoutState.mOtherAvailable >= 0) {
				addView(view);
				layoutItemForward(state, layoutState, itemResult, view);
				return;
			} else {
				// This closes the current row so that the item can start a new row, charging the
				// row's height or width against mAvailable.
				if (layoutState.curentSpan.size() > 0) {
					layoutSpans(LayoutState.LAYOUT_TO_END);
					layoutState.mAvailable -= layoutState.mCurrentSpace;
				}
			}
			// A new row starts only while space remains and no pending recheck is outstanding.
			// Otherwise the item is handed back to the recycler and mCurrentPosition is stepped
			// back so that the next fill starts with it.
			if (layoutState.mAvailable > 0 && !(mHasPendingOffset && mNeedsFillRecheck)
					&& !(mPendingScrollToPosition && mNeedsFillRecheck)) {
				addView(view);
				layoutItemForward(state, layoutState, itemResult, view);
				return;
			}
			layoutState.mCurrentPosition--;
			recycler.recycleView(view);

		} else {
			// Backward layout relies on the item's bounds and row size stored in itemResultsArray
			// during an earlier forward pass. It does not measure them again.
			ItemResult item = layoutState.itemResultsArray.get(getPosition(view));
			layoutState.mCurrentSpace = item.maxSpace;
			// A mExtraSpace of 0 marks the start of a new row when going backward. The cross-axis
			// cursor is then set from the row's stored end (maxSpan).
			if (layoutState.mExtraSpace == 0) {
				int reminder = item.maxSpan
						- mOrientationHelper.getStartAfterPaddingInOther();
				layoutState.mExtraSpace = reminder;
				layoutState.mOtherAvailable = reminder;
				layoutState.mOtherStartLine = reminder;
			}
			layoutState.mOtherAvailable -= item.mConsumedSpan;
			if (layoutState.mOtherAvailable >= 0) {
				addView(view, 0);
				layoutItemBackward(state, layoutState, item, view);
				return;
			} else {
				layoutSpans(LayoutState.LAYOUT_TO_START);
				layoutState.mAvailable -= layoutState.mCurrentSpace;
				if (layoutState.mAvailable > 0) {
					addView(view, 0);
					layoutItemBackward(state, layoutState, item, view);
					return;
				}
			}
			layoutState.mCurrentPosition++;
			recycler.recycleView(view);
		}
	}

	/**
	 * This places an item in the current forward row. The row's main-axis size becomes the largest
	 * item in it.
	 */
	private void layoutItemForward(RecyclerView.State state,
			LayoutState layoutState, ItemResult result, View view) {
		if (layoutState.mOtherAvailable >= 0) {
			if (result.mConsumedSpace > layoutState.mCurrentSpace) {
				layoutState.mCurrentSpace = result.mConsumedSpace;
			}
			if (mOrientation == VERTICAL) {
				result.left = layoutState.mOtherStartLine;
				result.right = result.left + result.mConsumedSpan;
				result.top = layoutState.mOffset;
				result.bottom = layoutState.mOffset + result.mConsumedSpace;
			} else {
				result.top = layoutState.mOtherStartLine;
				result.bottom = result.top + result.mConsumedSpan;
				result.left = layoutState.mOffset;
				result.right = result.left + result.mConsumedSpace;
			}
			layoutState.mOtherStartLine += result.mConsumedSpan;
			layoutState.curentSpan.put(getPosition(view), result);
			// The row stays open while cross-axis space remains and more items exist. It is closed
			// when the space is exactly used up or the adapter ends.
			if (layoutState.mOtherAvailable != 0
					&& layoutState.hasMoreItems(state)) {
				return;
			}
			layoutSpans(LayoutState.LAYOUT_TO_END);
			layoutState.mOtherAvailable = mOrientationHelper
					.getTotalSpaceInOther();
			layoutState.mAvailable -= layoutState.mCurrentSpace;
		} else {
			// This branch is reached when the item overflowed the previous row, so it becomes the
			// first item of a new row. An item wider than the row is clipped to the full
			// cross-axis size.
			layoutState.mOtherAvailable = (mOrientationHelper
					.getTotalSpaceInOther() - result.mConsumedSpan);
			if (layoutState.mOtherAvailable < 0) {
				layoutState.mOtherAvailable = 0;
				result.mConsumedSpan = mOrientationHelper
						.getTotalSpaceInOther();
			}
			layoutState.mOffset = layoutState.mOffset
					+ layoutState.mCurrentSpace;
			layoutState.mCurrentSpace = result.mConsumedSpace;
			layoutState.curentSpan.put(getPosition(view), result);
			if (mOrientation == VERTICAL) {
				result.left = mOrientationHelper
						.getStartAfterPaddingInOther();
				result.right = result.left + result.mConsumedSpan;
				result.top = layoutState.mOffset;
				result.bottom = result.top + result.mConsumedSpace;
			} else {
				result.top = mOrientationHelper
						.getStartAfterPaddingInOther();
				result.bottom = result.top + result.mConsumedSpan;
				result.left = layoutState.mOffset;
				result.right = result.left + result.mConsumedSpace;
			}
			layoutState.mOtherStartLine = mOrientationHelper
					.getStartAfterPaddingInOther();
			layoutState.mOtherStartLine += result.mConsumedSpan;
			if (layoutState.hasMoreItems(state)
					&& layoutState.mOtherAvailable != 0) {
				return;
			}
			layoutSpans(LayoutState.LAYOUT_TO_END);
			layoutState.mAvailable -= layoutState.mCurrentSpace;
			layoutState.mOtherAvailable = mOrientationHelper
					.getTotalSpaceInOther();
		}
		// After a row is closed, the main-axis cursor moves past it and the cross-axis cursor
		// returns to the start padding.
		layoutState.mOffset += layoutState.mCurrentSpace;
		layoutState.mOtherStartLine = mOrientationHelper
				.getStartAfterPaddingInOther();
		layoutState.mCurrentSpace = 0;
	}

	/**
	 * This places an item while filling towards the start, from the row's end back to its start.
	 * Rows are rebuilt from the stored maxSpan of their last item.
	 */
	private void layoutItemBackward(RecyclerView.State state,
			LayoutState layoutState, ItemResult result, View view) {
		if (layoutState.mOtherAvailable >= 0) {
			if (mOrientation == VERTICAL) {
				result.right = layoutState.mOtherStartLine;
				result.left = result.right - result.mConsumedSpan;
				layoutState.mOtherStartLine -= result.mConsumedSpan;
				result.top = layoutState.mOffset
						- layoutState.mCurrentSpace;
				result.bottom = result.top + result.mConsumedSpace;
			} else {
				result.bottom = layoutState.mOtherStartLine;
				result.top = result.bottom - result.mConsumedSpan;
				layoutState.mOtherStartLine -= result.mConsumedSpan;
				result.left = layoutState.mOffset
						- layoutState.mCurrentSpace;
				result.right = result.left + result.mConsumedSpace;
			}
			layoutState.curentSpan.put(getPosition(view), result);
			if (layoutState.mOtherAvailable != 0) {
				return;
			}

			layoutSpans(LayoutState.LAYOUT_TO_START);
			layoutState.mAvailable -= layoutState.mCurrentSpace;
			layoutState.mOffset -= layoutState.mCurrentSpace;
			layoutState.mCurrentSpace = 0;
			layoutState.mExtraSpace = 0;
		} else {
			// The item overflowed, so a new row is started above (or before) the previous one. Its
			// cross-axis extent is taken from the item's recorded maxSpan.
			layoutState.mOffset -= layoutState.mCurrentSpace;
			layoutState.mExtraSpace = result.maxSpan;
			layoutState.mOtherAvailable = layoutState.mExtraSpace;
			layoutState.mOtherStartLine = layoutState.mExtraSpace;
			layoutState.mOtherAvailable -= result.mConsumedSpan;
			if (mOrientation == VERTICAL) {
				result.right = layoutState.mOtherStartLine;
				result.left = result.right - result.mConsumedSpan;
				layoutState.mOtherStartLine -= result.mConsumedSpan;
				result.top = layoutState.mOffset
						- layoutState.mCurrentSpace;
				result.bottom = result.top + result.mConsumedSpace;
			} else {
				result.bottom = layoutState.mOtherStartLine;
				result.top = result.bottom - result.mConsumedSpan;
				layoutState.mOtherStartLine -= result.mConsumedSpan;
				result.left = layoutState.mOffset
						- layoutState.mCurrentSpace;
				result.right = result.left + result.mConsumedSpace;
			}
			layoutState.curentSpan.put(getPosition(view), result);
		}
	}

	/**
	 * Find the size and position of the current spans and update the position
	 * of the child, so each span is aligned at the center.
	 * 
	 * @param layoutDirection
	 *            Whether to update for the current positioned items or the
	 *            existing ones.
	 */
	private void layoutSpans(int layoutDirection) {
		int totalSpace = getTotalSpaceInOther();
		int space;
		int left = 0;
		int other = 0;
		int spaceRemain;

		if (layoutDirection == LayoutState.LAYOUT_TO_END) {
			spaceRemain = mOrientationHelper.getTotalSpaceInOther()
					- mLayoutState.mOtherStartLine;
			// Every closed forward row requests one recheck of the pending offset or position in
			// fill().
			mNeedsFillRecheck = true;
		} else {
			spaceRemain = totalSpace - mLayoutState.mExtraSpace;
		}
		if (layoutDirection == LayoutState.LAYOUT_TO_END) {
			int mod = mLayoutState.curentSpan.size() - 1;
			int child = getChildCount();
			int view = getPosition(getChildAt(child - 1));
			// The last item of the adapter keeps its row packed at the start. Other rows are
			// distributed.
			if (view != mRecyclerState.getItemCount() - 1) {
				// A single item is centred. For example, a row 1000 px across with a 400 px item
				// gives (1000 - 400) / 2 = 300.
				if (mod == 0) {
					ItemResult info = mLayoutState.curentSpan.valueAt(0);
					left = (getTotalSpaceInOther() - info.mConsumedSpan) / 2;
					other = 1;
				} else if (mod > 0 && spaceRemain > 0) {
					// Several items have the leftover space spread between them. For example, 3
					// items with 90 px remaining give a gap of 90 / 2 = 45, so the offsets are 0,
					// 45 and 90.
					left = spaceRemain / mod;
				}
			}
			int length = mLayoutState.curentSpan.size();
			for (int i = 0; i < length; i++) {
				int position = mLayoutState.curentSpan.keyAt(i);
				View v = findViewByPosition(position);

				ItemResult info = mLayoutState.curentSpan.get(position);
				// Each item records the row size (maxSpace) and row end (maxSpan), which backward
				// layout and recycling read later.
				info.maxSpace = mLayoutState.mCurrentSpace;
				info.maxSpan = mLayoutState.mOtherStartLine;
				space = mLayoutState.mCurrentSpace - info.mConsumedSpace;
				// spaceOffset is the item's centring inset along the main axis. It is added back
				// in many edge checks so that the row edge, not the item edge, is compared.
				info.spaceOffset = (space) / 2;
				info.spanOffset = (length == 1) ? (other * left) : i
						* left;

				if (mOrientation == HORIZONTAL) {
					info.left = info.left + info.spaceOffset;
					info.right = info.right + info.spaceOffset;
					info.top = info.top + info.spanOffset;
					info.bottom = info.bottom + info.spanOffset;
				} else {
					info.left = info.left + info.spanOffset;
					info.right = info.right + info.spanOffset;
					info.top = info.top + info.spaceOffset;
					info.bottom = info.bottom + info.spaceOffset;
				}

				layoutDecorated(v, info.left, info.top, info.right,
						info.bottom);
				onItemDisplay(position, v);
				mLayoutState.itemResultsArray.put(position, info);
			}
		} else {
			int mod = mLayoutState.curentSpan.size() - 1;

			if (mod == 0) {
				ItemResult info = mLayoutState.curentSpan.valueAt(0);
				left = (getTotalSpaceInOther() - info.mConsumedSpan) / 2;
				other = 1;
			} else if (mod > 0 && spaceRemain > 0) {
				left = spaceRemain / mod;
			}
			int length = mLayoutState.curentSpan.size();
			for (int i = 0; i < length; i++) {
				int position = mLayoutState.curentSpan.keyAt(i);
				View v = findViewByPosition(position);
				ItemResult info = mLayoutState.curentSpan.get(position);
				space = mLayoutState.mCurrentSpace - info.mConsumedSpace;
				info.spaceOffset = (space) / 2;
				info.spanOffset = (length == 1) ? (other * left) : i
						* left;

				if (mOrientation == HORIZONTAL) {
					info.left = info.left + info.spaceOffset;
					info.right = info.right + info.spaceOffset;
					info.top = info.top + info.spanOffset;
					info.bottom = info.bottom + info.spanOffset;
				} else {
					info.left = info.left + info.spanOffset;
					info.right = info.right + info.spanOffset;
					info.top = info.top + info.spaceOffset;
					info.bottom = info.bottom + info.spaceOffset;
				}

				layoutDecorated(v, info.left, info.top, info.right,
						info.bottom);
				onItemDisplay(position, v);

			}
		}
		// The row buffer is emptied so the next row starts fresh.
		mLayoutState.curentSpan.clear();
	}

	/**
	 * Determine the anchor position and coordinate based on existing children
	 * or the pending scroll.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param state
	 *            Current state of the list.
	 * @param anchorInfo
	 *            Prepared anchor information for the current layout operation.
	 */
	private void updateAnchorInfoForLayout(RecyclerView.Recycler recycler,
			RecyclerView.State state,
			AnchorInfo anchorInfo) {
		// The anchor is chosen in order of priority: a pending scroll position, then an existing
		// child, then the padding edge at position 0 (or the last item when reversed).
		if (updatePendingScrollPosition(state, anchorInfo)) {
			KonyApplication.getKonyLoggerInstance().log(0, TAG,
					"updated anchor info from pending information");
			return;
		}

		if (updateAnchorFromChildren(recycler, state, anchorInfo)) {
			KonyApplication.getKonyLoggerInstance().log(0, TAG,
					"updated anchor info from existing children");
			return;
		}
		KonyApplication.getKonyLoggerInstance().log(0, TAG,
				"deciding anchor info for fresh state");
		anchorInfo.assignCoordinateFromPadding();
		anchorInfo.mPosition = mShouldReverseLayout ? state.getItemCount() - 1
				: 0;
	}

	/**
	 * Find the proper anchor for the list to be laid out.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param state
	 *            Current state of the list.
	 * @param anchorInfo
	 *            Prepared anchor information for the current layout operation.
	 * @return boolean Whether a child can be marked as the anchor item.
	 */
	private boolean updateAnchorFromChildren(RecyclerView.Recycler recycler,
			RecyclerView.State state,
			AnchorInfo anchorInfo) {
		if (getChildCount() == 0) {
			return false;
		}

		// A change in reverse mode makes the old children unusable as an anchor.
		if (mLastReverseLayout != mShouldReverseLayout) {
			return false;
		}
		// Laying out from the end takes the reference child nearest the end, otherwise the one
		// nearest the start.
		final View referenceChild = anchorInfo.mLayoutFromEnd ? findReferenceChild(
				recycler, state) : findReferenceChildClosestToStart(recycler, state);
		if (referenceChild != null) {
			anchorInfo.assignFromView(referenceChild);
			// a reference child lying completely outside the visible area is
			// replaced by the padding edge
			if (!state.isPreLayout() && supportsPredictiveItemAnimations()
					&& (mOrientationHelper.getDecoratedStart(referenceChild) >= mOrientationHelper
							.getEndAfterPadding()
					|| mOrientationHelper.getDecoratedEnd(referenceChild) < mOrientationHelper
							.getStartAfterPadding())) {
				anchorInfo.mCoordinate = anchorInfo.mLayoutFromEnd ? mOrientationHelper
						.getEndAfterPadding() : mOrientationHelper
						.getStartAfterPadding();
			}
			return true;
		}
		return false;
	}

	/**
	 * Updates the current anchor position and coordinates based on the pending
	 * scroll request.
	 * 
	 * @param state
	 *            Current state of the list.
	 * @param anchorInfo
	 *            Prepared anchor information for the current layout operation.
	 * @return boolean Whether an anchor information can be created for the
	 *         current layout information.
	 */
	private boolean updatePendingScrollPosition(RecyclerView.State state,
			AnchorInfo anchorInfo) {
		// -1 means no pending scroll position. Out-of-range values are reset to -1 and ignored.
		if (state.isPreLayout() || mPendingScrollPosition == -1) {
			return false;
		}
		// validate scroll position
		if (mPendingScrollPosition < 0 || mPendingScrollPosition >= state.getItemCount()) {
			mPendingScrollPosition = -1;
			KonyApplication.getKonyLoggerInstance().log(2, TAG,
					"ignoring invalid scroll position " + mPendingScrollPosition);
			return false;
		}
		anchorInfo.mPosition = mPendingScrollPosition;
		anchorInfo.mLayoutFromEnd = mReverseLayout;
		anchorInfo.mCoordinate = mReverseLayout ? mOrientationHelper
				.getEndAfterPadding() : mOrientationHelper
				.getStartAfterPadding();
		return true;
	}

	/**
	 * Adjust the layout operation as per the state defined in the
	 * {@link LayoutState} instance.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param layoutState
	 *            Current layout information for the list.
	 */
	private void recycleByLayoutState(RecyclerView.Recycler recycler,
			LayoutState layoutState) {
		int layoutDirection = layoutState.mLayoutDirection;
		int scrollingOffset = layoutState.mScrollingOffset;
		if (layoutDirection == LayoutState.LAYOUT_TO_START) {
			recycleFromEnd(recycler, scrollingOffset);
		} else {
			recycleFromStart(recycler, scrollingOffset);
		}
	}

	/**
	 * Removes and recycles the children between the given indices; the child
	 * at endIndex is excluded.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param startIndex
	 *            Index of the first child to be recycled.
	 * @param endIndex
	 *            Index of the child where recycling stops.
	 */
	private void recycleChildren(RecyclerView.Recycler recycler, int startIndex,
			int endIndex) {
		// Removal goes from the highest index down so that the indices still to be visited do not
		// shift.
		if (startIndex == endIndex) {
			return;
		}
		KonyApplication.getKonyLoggerInstance().log(0, TAG,
				"Recycling " + Math.abs(startIndex - endIndex) + " items");
		if (endIndex > startIndex) {
			for (int i = endIndex - 1; i >= startIndex; i--) {
				removeAndRecycleViewAt(i, recycler);
			}
		} else {
			for (int i = startIndex; i > endIndex; i--) {
				removeAndRecycleViewAt(i, recycler);
			}
		}
	}

	/**
	 * If views exceed the offscreen boundary, then these offscreen elements can
	 * be removed from the using the recycler instance.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param dangerLine
	 *            The line till elements can be recycled based on the position
	 *            of the views.
	 */
	private void recycleFromStart(RecyclerView.Recycler recycler, int dangerLine) {
		if (dangerLine < 0) {
			KonyApplication.getKonyLoggerInstance()
			.log(0,
					TAG,
					"Called recycle from start with a negative value. This might happen during layout changes but may be sign of a bug");
			return;
		}
		// ignore padding, ViewGroup may not clip children.
		final int childCount = getChildCount();
		// This recycles children from the start up to the first one whose row end crosses
		// dangerLine. The children before it are removed in reverse index order.
		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			View child = getChildAt(childIndex);
			int pos = getPosition(child);
			int reminderX = mLayoutState.itemResultsArray.get(pos).spaceOffset;
			if (mOrientationHelper.getDecoratedEnd(child) + reminderX > dangerLine) {
				// stop here
				recycleChildren(recycler, 0, childIndex);
				return;
			}
		}
	}

	/**
	 * If views exceed the offscreen boundary from the end of the list, then
	 * these offscreen elements can be removed from the using the recycler
	 * instance.
	 * 
	 * @param recycler
	 *            Recycler instance of the list.
	 * @param dangerLine
	 *            The line till elements can be recycled based on the position
	 *            of the views.
	 */
	private void recycleFromEnd(RecyclerView.Recycler recycler, int dangerLine) {
		final int childCount = getChildCount();
		if (dangerLine < 0) {
			KonyApplication.getKonyLoggerInstance()
			.log(0,
					TAG,
					"Called recycle from end with a negative value. This might happen during layout changes but may be sign of a bug");
			return;
		}
		// The limit is measured from the end edge. Children whose row start lies beyond it are
		// recycled, working inward from the last child.
		final int maxEndLine = mOrientationHelper.getEnd() - dangerLine;
		final int lastChildIndex = childCount - 1;
		for (int i = lastChildIndex; i >= 0; i--) {
			View child = getChildAt(i);
			int pos = getPosition(child);
			int reminderY = mLayoutState.itemResultsArray
					.get(pos).spaceOffset;
			if (mOrientationHelper.getDecoratedStart(child) - reminderY < maxEndLine) {
				// stop here
				recycleChildren(recycler, lastChildIndex, i);
				return;
			}
		}
	}

	@Override
	public void setReachBeginOffset(long x, long y) {
		mReachBeginOffsetXLong = x;
		mReachBeginOffsetYLong = y;
	}

	/**
	 * An insertion at or before the first visible item invalidates all stored item bounds and
	 * requests a re-layout with a pending offset. A notify right after clearLayoutInfo() is
	 * skipped once through mSkipNextNotify.
	 */
	@Override
	public void notifyDataInserted(int positionStart, int itemCount) {
		if (getChildCount() == 0) {
			return;
		}
		if (mSkipNextNotify) {
			mSkipNextNotify = false;
			return;
		}
		View lastView = getChildAt(0);
		int position = 0;
		if (lastView != null) {
			position = getPosition(lastView);
		}
		if (positionStart <= position) {
			if(mLayoutState != null) {
				mLayoutState.itemResultsArray.clear();
			}
			mPendingScrollPosition = 0;
			// The pending target moves by itemCount so that it points past the shifted first item.
			mPendingPosition = position + itemCount;
			mHasPendingOffset = true;
			mLayoutState.mCurrentPosition=positionStart;
		}
	}

	/**
	 * Removals are handled in the same way as insertions. Note that the pending target is also
	 * moved forward by itemCount.
	 */
	@Override
	public void notifyDataRemoved(int positionStart, int itemCount) {
		if (getChildCount() == 0) {
			return;
		}
		if (mSkipNextNotify) {
			mSkipNextNotify = false;
			return;
		}

		View lastView = getChildAt(0);
		int position = 0;
		if (lastView != null) {
			position = getPosition(lastView);
		}

		if (positionStart <= position) {
			if(mLayoutState != null) {
				mLayoutState.itemResultsArray.clear();
			}
			mPendingScrollPosition = 0;
			mPendingPosition = position + itemCount;
			mHasPendingOffset = true;
			mLayoutState.mCurrentPosition=positionStart;
		}
	}

	/**
	 * Callback interface to updating the list scroll status.
	 * 
	 * @param listener
	 *            Callback object to be defined to be used during scroll status
	 *            change.
	 */
	@Override
	public void setScrollEventsListener(LuaCollectionView.IScrollEventsListener listener) {
		mScrollEventsListener = listener;
	}

	public void onItemDisplay(int index, View view) {
		KonyCollectionViewBaseAdapter.ViewHolder holder = (KonyCollectionViewBaseAdapter.ViewHolder) view
				.getTag();
		LuaCollectionView.OnItemDisplayListener listener = mOnItemDisplayListener;
		if (listener != null) {
			listener.onItemDisplay(index, holder.cloneBox);
		}
	}

	@Override
	public void setOnItemDisplayListener(LuaCollectionView.OnItemDisplayListener listener) {
		mOnItemDisplayListener = listener;
	}

	@Override
	public void setReachEndOffset(long x, long y) {
		mReachEndOffsetX = x;
		mReachEndOffsetY = y;
	}

	@Override
	public void scrollToPosition(int position) {
		mPendingPosition = position;
		mPendingScrollToPosition = true;

		// Before the first layout, or when the target is already before the last child, all views
		// are cleared and laid out again from scratch. Only a forward target is reached by filling
		// more rows in place.
		if (layoutCompleted && getChildCount() > 0) {
			View lastView = getChildClosestToEnd();
			int position1 = getPosition(lastView);
			if (mPendingPosition >= position1
					&& mLayoutState.hasMoreItems(mRecyclerState)) {
				// The next onLayoutChildren is skipped because filling happens directly here.
				bSkipLayout = true;
				//Fill orientation based space here
				mLayoutState.mLayoutDirection = LayoutState.LAYOUT_TO_END;
				updateLayoutStateForLayout(mLayoutState.mLayoutDirection,
						mOrientationHelper.getEndAfterPadding(), false,
						mRecyclerState);
				fill(mRecycler, mLayoutState, mRecyclerState, false);
				return;
			}
		}
		clearLayoutInfo();
	}

	/**
	 * Asking about scroll capability also resets the collection scroll flags to match the
	 * orientation.
	 */
	@Override
	public boolean canScrollVertically() {
		if (mOrientation == VERTICAL) {
			mCollectionScrollVertical = true;
			mCollectionScrollHorizontal = false;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean canScrollHorizontally() {
		if (mOrientation == HORIZONTAL) {
			mCollectionScrollHorizontal = true;
			mCollectionScrollVertical = false;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean canCollectionScrollHorizontally() {
		return mCollectionScrollHorizontal;
	}

	@Override
	public boolean canCollectionScrollVertically() {
		return mCollectionScrollVertical;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
				RecyclerView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void addDirtyChild(View view) {
	}

	@Override
	public boolean isAtPullablePositionInXAxis() {
		boolean atBegining = false;
		View childClosestToStart = getChildClosestToStart();
		int position = getPosition(childClosestToStart);

		// The list counts as at the pullable start only when item 0 is the first child and its row
		// starts at or after the origin. The item's centring inset is subtracted first.
		if (position == 0) {
			ItemResult item = mLayoutState.itemResultsArray.get(position);
			int top = childClosestToStart.getLeft() - item.spaceOffset;
			if (top >= 0) {
				atBegining = true;
			}
		}

		return atBegining;
	}

	@Override
	public boolean isAtPullablePositionInYAxis() {
		boolean atBegining = false;
		View childClosestToStart = getChildClosestToStart();
		int position = getPosition(childClosestToStart);

		if (position == 0) {
			ItemResult itemInfo = mLayoutState.itemResultsArray.get(position);
			int top = childClosestToStart.getTop() - itemInfo.spaceOffset;
			if (top >= 0) {
				atBegining = true;
			}

		}

		return atBegining;
	}

	@Override
	public boolean isAtPushablePositionInXAxis() {
		boolean atEnd = false;
		View childClosestToEnd = getChildClosestToEnd();
		int position = getPosition(childClosestToEnd);
		int itemCount = mRecyclerState.getItemCount();

		// The list counts as at the pushable end only when the last adapter item is attached and
		// its row end (edge plus inset) lies within the end padding.
		if (position == itemCount - 1) {
			ItemResult itemInfo = mLayoutState.itemResultsArray.get(position);
			int right = getDecoratedRight(childClosestToEnd)
					+ itemInfo.spaceOffset;
			int end = mOrientationHelper.getEndAfterPadding();
			if (right <= end) {
				atEnd = true;
			}
		}

		return atEnd;
	}

	@Override
	public boolean isAtPushablePositionInYAxis() {
		boolean atEnd = false;
		View childClosestToEnd = getChildClosestToEnd();
		int position = getPosition(childClosestToEnd);
		int itemCount = mRecyclerState.getItemCount();

		if (position == itemCount - 1) {
			ItemResult itemInfo = mLayoutState.itemResultsArray.get(position);
			int bottom = getDecoratedBottom(childClosestToEnd)
					+ itemInfo.spaceOffset;
			int end = mOrientationHelper.getEndAfterPadding();
			if (bottom <= end) {
				atEnd = true;
			}
		}

		return atEnd;
	}

	/**
	 * This drops all children and stored layout data and resets scrolling to the beginning. It
	 * does nothing when there are no children.
	 */
	@Override
	public void clearLayoutInfo() {
		if (getChildCount() == 0) {
			return;
		}
		// The next data-change notify is ignored because this reset already rebuilds the layout.
		mSkipNextNotify = true;
		mPendingScrollPosition = 0;
		scrollX = 0;
		scrollY = 0;
		mPendingScrollPosition = -1;
		if(mLayoutState != null) {
			mLayoutState.mCurrentPosition = 0;
			mLayoutState.itemResultsArray.clear();
		}
		removeAllViews();
	}

	public int getTotalSpaceInOther() {
		return mOrientationHelper.getTotalSpaceInOther();
	}

	public int getTotalSpace() {
		return mOrientationHelper.getTotalSpace();
	}

	public int getOrientation() {
		return mOrientation;
	}

	/**
	 * Returns current scroll offset of the list based on the orientation.
	 * 
	 * @return int Vertical or Horizontal scroll offset.
	 */
	public int getScrollOffset() {
		return mOrientation == VERTICAL ? scrollY : scrollX;
	}

	/**
	 * This class defines a layout information used while laying out the child
	 * elements in the list. It also describes the direction in which the layout
	 * operations would happen as per the need. It also defines the start and
	 * end of list and the available space required during various layout
	 * operations.
	 */

	public static class LayoutState {
		public int mAvailable;
		public int mCurrentPosition;
		public int mItemDirection;
		public int mLayoutDirection;
		public int mOffset;
		public int mScrollingOffset;
		public int mOtherStartLine;
		public int mOtherAvailable;
		public int mCurrentSpace = 0;
		public int mExtraSpace = 0;

		public SparseArray<ItemResult> curentSpan = new SparseArray<ItemResult>();

		public SparseArray<ItemResult> itemResultsArray = new SparseArray<ItemResult>();
		/**
		 * Special value for {@link #mScrollingOffset} which indicates that
		 * {@link KonyGridLayoutManager} recycling logic should be skipped.
		 */
		public static final int NO_OFFSET = Integer.MIN_VALUE;

		/**
		 * Flag specifying the layout operations for the list towards the end of
		 * the list.
		 */
		public static final int LAYOUT_TO_END = 1;

		/**
		 * Flag specifying the layout operations for the list towards the start
		 * of the list.
		 */
		public static final int LAYOUT_TO_START = -1;

		public static final String LAYOUT_STATE_TAG = "KonyGridLayoutManager#LayoutState";
		/**
		 * While laying out items in each pass, this will indicate where the
		 * next item should be layout relative to prev item in the same stack
		 * height direction can be tail or head.
		 */
		public static final int ITEM_DIRECTION_TAIL = 1;
		/**
		 * While laying out items in each pass, this will indicate where the
		 * next item should be layout relative to prev item in the same stack
		 * height direction can be tail or head.
		 */
		public static final int ITEM_DIRECTION_HEAD = -1;

		static {
			try {
				Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
			} catch (NoClassDefFoundError | ClassNotFoundException e) {
			}
		}

		/**
		 * Moves to next item in the adapter.
		 * 
		 * @param recycler
		 *            Recycler instance of the current list.
		 * @return The view for the current position.
		 */
		public View nextViewFromRecycler(RecyclerView.Recycler recycler) {
			View view = recycler.getViewForPosition(mCurrentPosition);
			mCurrentPosition += mItemDirection;
			return view;
		}

		public void prepareFill() {
		}

		/**
		 * Validates if there are more items in the current direction.
		 * 
		 * @param state
		 *            Current state of the list.
		 * @return Whether a next item exists for the current layout
		 *         requirements.
		 */
		public boolean hasMoreItems(RecyclerView.State state) {
			return mCurrentPosition >= 0
					&& mCurrentPosition < state.getItemCount();
		}
	}

	/**
	 * This is a internal storage helper which holds info about each view's
	 * coordinates.
	 */
	protected static class ItemResult {
		public int left;
		public int right;
		public int top;
		public int bottom;
		public int spanOffset;
		public int spaceOffset;
		public int maxSpace;
		public int maxSpan;
		public int mConsumedSpace;
		public int mConsumedSpan;

		static {
			try {
				Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
			} catch (NoClassDefFoundError | ClassNotFoundException e) {
			}
		}

		public ItemResult() {
		}
	}

	/**
	 * <pre>
	 * This class is related to layout manager and used to store layout parameters.
	 * </pre>
	 * The following parameters are stored:
	 * <ul>
	 * <li>Position in the adapter of the start element</li>
	 * <li>Layout position relative to the padding</li>
	 * <li>Flag specifying the layout has been performed from the end of the list</li>
	 * </ul>
	 */
	public class AnchorInfo {
		/**
		 * Coordinate relative to the layout based on padding.
		 */
		public int mCoordinate;

		/**
		 * Flag to mark that a layout operation has started from the end of the
		 * list to the start of the list.
		 */
		public boolean mLayoutFromEnd;

		/**
		 * Adapter's position of the start element.
		 */
		public int mPosition;

		static {
			try {
				Class.forName("ugeqdqfwcftvbnu.\u03ba\u03d5\u03ba\u03ba\u03ba\u03ba\u03ba");
			} catch (NoClassDefFoundError | ClassNotFoundException e) {
			}
		}

		/**
		 * A valid anchor is not removed and has a layout position within the item count.
		 */
		private boolean isViewValidAsAnchor(View child, RecyclerView.State state) {
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			return !lp.isItemRemoved() && lp.getViewLayoutPosition() >= 0
					&& lp.getViewLayoutPosition() < state.getItemCount();
		}

		/**
		 * Updates the anchor info by putting the coordinate as per the layout
		 * operations based on the paddings.
		 */
		public void assignCoordinateFromPadding() {
			mCoordinate = mLayoutFromEnd ? mOrientationHelper
					.getEndAfterPadding() : mOrientationHelper
					.getStartAfterPadding();
		}

		/**
		 * A view is selected as per the layout from the end of the list flag
		 * and the coordinates of that view are noted depending on the view
		 * based on the layout manager specific orientation.
		 * 
		 * @param child
		 *            View whose coordinates are to be marked as the main point
		 *            of reference during layout operations.
		 */
		public void assignFromView(View child) {

			// The anchor coordinate is the row edge rather than the item edge, so the centring
			// inset is removed.
			mPosition = getPosition(child);
			int reminder = mLayoutState.itemResultsArray
					.get(mPosition).spaceOffset;
			mCoordinate = mLayoutFromEnd ? mOrientationHelper
					.getDecoratedEnd(child) + reminder
					+ mOrientationHelper.getTotalSpaceChange()
					: mOrientationHelper.getDecoratedStart(child) - reminder;
			/*
			 * If a push-pull instance set, update reference anchor to properly
			 * handle the pending offset.
			 */
			if (mCollectionView.mPushPullEventHandler != null) {
				if (mCollectionView.mPushPullEventHandler.getPullState() != 0) {
					mCoordinate = mOrientation == VERTICAL ? mCollectionView.pullHeightOffset
							: mCollectionView.pullWidthOffset;
					mPullOffsetPending = true;
				} else {
					if (!mPullOffsetPending) {
						return;
					} else {
						mCoordinate = mOrientation == VERTICAL ? mCollectionView.pullHeightOffset
								: mCollectionView.pullWidthOffset;
						mPullOffsetPending = false;
					}
				}
			}
		}

		/**
		 * When a view is in virtual visibility rectangle, then we prefer that
		 * view to be fully visible. This method updates the coordinates based
		 * on this preference.
		 * 
		 * @param child
		 *            View whose anchor can be updated if it is more visible.
		 */
		public void assignFromViewAndKeepVisibleRect(View child) {
			// Only a shrinking layout (negative change) needs adjusting. Otherwise the child's
			// current edge is used.
			final int totalSpaceChange = mOrientationHelper
					.getTotalSpaceChange();
			if (totalSpaceChange >= 0) {
				assignFromView(child);
				return;
			}
			mPosition = getPosition(child);
			if (mLayoutFromEnd) {
				// distance between the child's end and the end edge before the
				// size change
				final int previousEndMargin = mOrientationHelper.getEndAfterPadding()
						- totalSpaceChange
						- mOrientationHelper.getDecoratedEnd(child);
				mCoordinate = mOrientationHelper.getEndAfterPadding()
						- previousEndMargin;
				if (previousEndMargin > 0) {
					// get child measurement
					final int childSize = mOrientationHelper
							.getDecoratedMeasurement(child);
					final int estimatedChildStart = mCoordinate - childSize;
					final int parentStart = mOrientationHelper
							.getStartAfterPadding();
					final int existingPixels = mOrientationHelper
							.getDecoratedStart(child)
							- parentStart;
					// Space already scrolled off the start is counted, so the child is shifted
					// back only by the part that is truly out of bounds, and by no more than the
					// previous end margin.
					final int startReference = parentStart
							+ Math.min(existingPixels, 0);
					final int layoutStart = estimatedChildStart
							- startReference;
					if (layoutStart < 0) {
						// child would go out of bounds at the start, shift it
						// back towards the end
						mCoordinate += Math.min(previousEndMargin, -layoutStart);
					}
				}
			} else {
				final int childStart = mOrientationHelper
						.getDecoratedStart(child);
				final int startMargin = childStart
						- mOrientationHelper.getStartAfterPadding();
				mCoordinate = childStart;
				if (startMargin > 0) { // child can be out of bounds at list
										 // start
					final int childSize = mOrientationHelper
							.getDecoratedMeasurement(child);
					final int estimatedEnd = childStart + childSize;
					final int previousLayoutEnd = mOrientationHelper
							.getEndAfterPadding()
							- totalSpaceChange
							- mOrientationHelper.getDecoratedEnd(child);
					final int layoutEnd = mOrientationHelper
							.getEndAfterPadding()
							- Math.min(0, previousLayoutEnd) - estimatedEnd;
					// The start coordinate is pulled back by at most startMargin when the child
					// would overflow the end.
					if (layoutEnd < 0) {
						/*
						 * end reference offset is out of bounds and we have
						 * start offset to use to resolve
						 */
						mCoordinate -= Math.min(startMargin, -layoutEnd);
					}
				}
			}
		}

		@Override
		public String toString() {
			return "AnchorInfo{" + "mPosition=" + mPosition + ", mCoordinate="
					+ mCoordinate + ", mLayoutFromEnd=" + mLayoutFromEnd + '}';
		}

		/**
		 * Resets to original reference point with list content representing
		 * state before any scroll operations.
		 */
		public void reset() {
			// INVALID_OFFSET and position -1 mark the anchor as unset.
			mPosition = -1;
			mCoordinate = INVALID_OFFSET;
			mLayoutFromEnd = false;
		}
	}

	/**
	 * Scrolls the children by up to dt pixels, laying out new items on the side being revealed. It
	 * returns the signed distance actually moved, which is smaller than dt when the list runs out
	 * of items. It returns 0 when there are no children, when dt is 0, or when nothing is left to
	 * scroll.
	 */
	public int scrollBy(int dt, boolean useExistingSpace) {
		if (getChildCount() == 0 || dt == 0) {
			return 0;
		}
		ensureLayoutState();
		final int layoutDirection = dt > 0 ? LayoutState.LAYOUT_TO_END
				: LayoutState.LAYOUT_TO_START;
		final int absDt = Math.abs(dt);
		updateLayoutStateForLayout(layoutDirection, absDt, useExistingSpace,
				mRecyclerState);
		// freeScroll is the distance that can be scrolled. It adds the part of the edge item that
		// already lies past the edge to the space that fill() used to lay out new items.
		final int freeScroll = mLayoutState.mScrollingOffset
				+ fill(mRecycler, mLayoutState, mRecyclerState, false);

		// The scroll-capability flags read by canCollectionScroll*() are refreshed on every
		// scroll. A result of 0 or less marks the list as unable to scroll further in its
		// orientation.
		if (freeScroll <= 0) {
			if (mOrientation == VERTICAL) {
				mCollectionScrollVertical = false;
			} else {
				mCollectionScrollHorizontal = false;
			}

		} else {
			if (mOrientation == VERTICAL) {
				mCollectionScrollVertical = true;
			} else {
				mCollectionScrollHorizontal = true;
			}
		}

		if (freeScroll < 0) {
			KonyApplication.getKonyLoggerInstance().log(0, TAG,
					"Don't have any more elements to scroll");
			return 0;
		}
		// The move is capped at freeScroll but keeps the direction of dt. For example, dt = -300
		// with freeScroll = 120 moves -120, and dt = 80 with freeScroll = 120 moves 80.
		final int consumedSpace = absDt > freeScroll ? layoutDirection
				* freeScroll : dt;
		// Children are shifted opposite to the scroll, so a positive dt moves the content towards
		// the start.
		mOrientationHelper.offsetChildren(-consumedSpace);

		return consumedSpace;
	}
}
