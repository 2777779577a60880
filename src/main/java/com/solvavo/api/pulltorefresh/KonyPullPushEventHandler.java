/*
 * Drives pull-to-refresh at the top of a list and push-to-refresh at its bottom from touch events,
 * calling back into the view for sizes and display. ACTION_DOWN, seen through the intercept
 * method, resets everything. ACTION_MOVE turns the finger's travel into header or footer padding
 * and moves between the pull/push state and the release state by comparing that padding with the
 * measured view heights. Those heights must be set through the two height setters first. ACTION_UP
 * raises a refresh only if the release state was reached, then clears the drag bookkeeping.
 */
package com.solvavo.api.pulltorefresh;

import static com.solvavo.api.pulltorefresh.IKonyPullPushEventCallback.*;

import android.view.MotionEvent;
import android.widget.AbsListView;

import com.solvavo.android.KonyApplication;

public class KonyPullPushEventHandler {
	private static final String logTag = "KonyPullPushEventHandler";

	private final float pullSensitivity = 1.7f;

	private int pullState = 0;
	private int pushState = 4;
	private int scrollState = 0;
	private int lastAction = 4;

	private int scrollTopPosition = 0;
	private int scrollBottomPosition = 0;
	private float touchStartY = 0;

	private int pullHeaderViewHeight = 0;
	private int pushFooterViewHeight = 0;
	private boolean headerDragged = false;
	private boolean reachingEndNotified = false;
	/**
	 * Footer padding from the current drag. It is reset to 0 on ACTION_DOWN and on ACTION_UP.
	 */
	int footerPadding = 0;

	private IKonyPullPushEventCallback callback = null;

	public KonyPullPushEventHandler(IKonyPullPushEventCallback callback) {
		this.callback = callback;
	}

	public int getPullState() {
		return pullState;
	}

	public int getPushState() {
		return pushState;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * Records where the gesture starts and puts both states back to NONE, so each gesture begins
	 * from a clean state.
	 */
	public void pullPush_onInterceptTouchEvent(MotionEvent event) {
		lastAction = event.getAction();

		if (lastAction == MotionEvent.ACTION_DOWN) {
			touchStartY = event.getY();
			headerTouchStarted = false;
			footerPadding = 0;
			pullState = 0;
			pushState = 4;
			callback.resetPullHeaderView();
			callback.resetPushFooterView();
		}
	}

	public void pullPush_onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void pullPush_onTouchEvent(MotionEvent event) {
		lastAction = event.getAction();

		switch (lastAction) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:

			float y = event.getY();
			// Start Y minus current Y. For example, a start at 400 and a current Y of 460 give
			// -60, so the value is negative when the finger moves down.
			int diff = (int) (touchStartY - y);
			boolean bIsReachedBottom;
			int visibleTopPositionY;
			visibleTopPositionY = callback.getVisibleTopPositionY();

			if ((visibleTopPositionY == 0)) {
				// The first move at the top re-anchors touchStartY here, so the header padding
				// counts from where the top was reached and not from the ACTION_DOWN point.
				if (headerTouchStarted == false) {
					touchStartY = y;
					headerTouchStarted = true;
					diff = 0;
				}
				callback.addPadding_for_PullView(diff);
				// Reads back the header height after the padding is applied, for comparison with
				// the measured height.
				int newPadding = callback.getPullToRefreshViewHeight();

				KonyApplication
						.getKonyLoggerInstance()
						.log(1,
								logTag,
								" Reach Begin  diff == "
										+ diff
										+ " PullView height = "
										+ newPadding
										+ " PullView measuredHeight = "
										+ pullHeaderViewHeight);

				switch (pullState) {
				
			// The first move at the top enters HEADER_PULL_TO_REFRESH whatever the distance.
			case HEADER_STATE_NONE: {
					if (this.pullState == 0) {
						setPullState(HEADER_PULL_TO_REFRESH);
						KonyApplication
								.getKonyLoggerInstance()
								.log(1,
										logTag,
										"PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");
						callback.onPullToRefresh(pullState);
					}
				}
				break;
				case HEADER_PULL_TO_REFRESH:
					// Once the padding passes the measured height, for example 130 > 120,
					// release-to-refresh is armed. The next case reverses this when the user drags
					// back.
					if (newPadding > pullHeaderViewHeight) {
						setPullState(HEADER_RELEASE_TO_REFRESH);
						KonyApplication
								.getKonyLoggerInstance()
								.log(1,
										logTag,
										"PULL PUSH STATE CURRENT STATE == HEADER_RELEASE_TO_REFRESH");
						callback.onPullToRefresh(pullState);
					}
					break;

				case HEADER_RELEASE_TO_REFRESH:
					if (newPadding < pullHeaderViewHeight) {
						setPullState(HEADER_PULL_TO_REFRESH);
						KonyApplication
								.getKonyLoggerInstance()
								.log(1,
										logTag,
										"PULL PUSH STATE CURRENT STATE == HEADER_PULL_TO_REFRESH");
						callback.onPullToRefresh(pullState);
					}
					break;
				}
			} else {
				
				// The list has just left the top, so a later return to the top re-anchors the
				// header drag.
				if(visibleTopPositionY == 1){
					headerTouchStarted = false;
				}

				bIsReachedBottom = callback.isReachedBottom(footerPadding);
				if ((bIsReachedBottom)) {
					if (footerTouchStarted == false) {
						touchStartY = y;
						footerTouchStarted = true;
						diff = 0;
					}

					int newFooterPadding = diff; // new padding
					KonyApplication
							.getKonyLoggerInstance()
							.log(4,
									logTag,
									" Reach Bottom  newFooterPadding ==== "
											+ footerPadding + " diff=="+ diff);

					footerPadding = newFooterPadding;
					callback.addPadding_for_PushView(newFooterPadding);

					switch (pushState) {
					// The first move at the bottom enters push state with no distance check.
					case FOOTER_STATE_NONE:

						setPushState(FOOTER_PUSH_TO_REFRESH);

						KonyApplication
								.getKonyLoggerInstance()
								.log(4,
										logTag,
										"PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
						callback.onPushToRefresh(pushState);
						break;

					case FOOTER_PUSH_TO_REFRESH: {
						if (footerPadding > pushFooterViewHeight) {
							setPushState(FOOTER_RELEASE_TO_REFRESH);
							KonyApplication
									.getKonyLoggerInstance()
									.log(4,
											logTag,
											"PULL PUSH STATE CURRENT STATE == FOOTER_RELEASE_TO_REFRESH");

							callback.onPushToRefresh(pushState);
						}
						break;
					}
					case FOOTER_RELEASE_TO_REFRESH:
						if (footerPadding < pushFooterViewHeight) {
							setPushState(FOOTER_PUSH_TO_REFRESH);
							KonyApplication
									.getKonyLoggerInstance()
									.log(4,
											logTag,
											"PULL PUSH STATE CURRENT STATE == FOOTER_PUSH_TO_REFRESH");
							callback.onPushToRefresh(pushState);
							// Clears the stored padding after the state drops back to push.
							footerPadding = 0;
						}
					}
				} else {
					// Off the bottom, so the next move at the bottom re-anchors touchStartY.
					footerTouchStarted = false;
				}
			}

			break;

		case MotionEvent.ACTION_UP:
			boolean bReachedTop;
			boolean bReachedBottom;
			// Releasing from HEADER_RELEASE_TO_REFRESH moves to HEADER_REFRESHING and raises the
			// refresh. A plain pull only hides the header.
			int visibleBotPosition_Y = callback.getVisibleTopPositionY();
			if (visibleBotPosition_Y == 0) {

				switch (pullState) {
				case HEADER_RELEASE_TO_REFRESH:
					setPullState(HEADER_REFRESHING);
					callback.onPullToRefresh(pullState);
					callback.raiseOnPullToRefresh();
					callback.resetPullHeaderView();// call for hide the data if
													// shown

					break;
				case HEADER_PULL_TO_REFRESH:
					callback.resetPullHeaderView();// call for hide the data if
													// shown

					break;
				}

				/* We were scrolling and came to top. Notify the user */
				bReachedTop = callback.isReachedTop();
				// Only headerDragged == false lets the reach-top notification fire.
				if (bReachedTop && headerDragged == false) {
					callback.onReachingBegining();
				}

			} else {

				bReachedBottom = callback.isReachedBottom(footerPadding);

				if (bReachedBottom) {

					switch (pushState) {
					case FOOTER_RELEASE_TO_REFRESH:
						setPushState(FOOTER_REFRESHING);
						callback.onPushToRefresh(pushState);
						callback.raiseOnPushToRefresh();
						callback.resetPushFooterView();// call for hide the data
														// if shown
						break;
					case FOOTER_PUSH_TO_REFRESH:
						callback.resetPushFooterView();// call for hide the data
														// if shown
						break;
					}

					// Raises onReachingEnd on a release at the bottom, guarded by
					// reachingEndNotified.
					if (reachingEndNotified == false) {
						callback.onReachingEnd();
					}
				} else {

					// Released away from both ends: both states are set directly, skipping the
					// setters, and both views are hidden.
					pullState = HEADER_STATE_NONE;
					pushState = FOOTER_STATE_NONE;
					callback.resetPullHeaderView();// call for hide the data if
													// shown
					callback.resetPushFooterView();
				}
			}
			// Clears the drag bookkeeping so the next gesture starts fresh.
			touchStartY = 0;
			footerTouchStarted = false;
			footerPadding = 0;
			headerTouchStarted = false;
			break;
		}
	}

	/**
	 * Become true once the current drag has re-anchored touchStartY at the top or at the bottom.
	 */
	Boolean headerTouchStarted = false;
	Boolean footerTouchStarted = false;

	public void setPullHeaderViewHeight(int measuredHeight) {
		pullHeaderViewHeight = measuredHeight;
	}

	/**
	 * Setting HEADER_STATE_NONE also hides the header view. Any other state is only stored.
	 */
	public void setPullState(int newState) {
		pullState = newState;
		if (newState == 0) {
			callback.resetPullHeaderView();
		}

	}

	public void setPushFooterViewHeight(int measuredHeight) {
		pushFooterViewHeight = measuredHeight;
	}

	/**
	 * Setting FOOTER_STATE_NONE also hides the footer view. Any other state is only stored.
	 */
	public void setPushState(int newState) {
		pushState = newState;
		if (newState == 4) {
			callback.resetPushFooterView();
		}

	}

	public void setScrollBottomPosition(int lastVisibleItem) {
		this.scrollBottomPosition = lastVisibleItem;
	}

	public void setScrollTopPostition(int scrollTopPosition) {
		this.scrollTopPosition = scrollTopPosition;
	}
}
