/*
 * Lets a scrollable view take part in pull/push refresh. The view supplies
 * KonyPullPushEventHandler with its position and sizes, applies the header and footer padding the
 * handler computes, and shows each state change and refresh the handler raises.
 */
package com.solvavo.api.pulltorefresh;

public interface IKonyPullPushEventCallback {

	/**
	 * Header states run from 0 to 3 and footer states from 4 to 7, so the two sets never overlap.
	 * The handler starts pullState at 0 and pushState at 4.
	 */
	public static final int HEADER_STATE_NONE = 0;
	public static final int HEADER_PULL_TO_REFRESH = 1;
	public static final int HEADER_RELEASE_TO_REFRESH = 2;
	public static final int HEADER_REFRESHING = 3;
	public static final int FOOTER_STATE_NONE = 4;
	public static final int FOOTER_PUSH_TO_REFRESH = 5;
	public static final int FOOTER_RELEASE_TO_REFRESH = 6;
	public static final int FOOTER_REFRESHING = 7;

	public static final int PULL_VIEW = 0x4D;
	public static final int PUSH_VIEW = 0x4E;

	public void addPadding_for_PullView(int padding);

	public void resetPullHeaderView();

	public void onPullToRefresh(int newState);

	public void addPadding_for_PushView(int padding);

	public void resetPushFooterView();

	public void onPushToRefresh(int newState);

	public boolean isReachedTop();

	/**
	 * The handler treats 0 as the list being at its top and 1 as having just left the top. Any
	 * other value counts only as not at the top.
	 */
	public int getVisibleTopPositionY();

	/**
	 * Receives the footer padding the handler last applied in the current drag, or 0 when no drag
	 * is under way.
	 */
	public boolean isReachedBottom(int footerPadding);

	public void raiseOnPullToRefresh();

	public void raiseOnPushToRefresh();

	public int getPullToRefreshViewHeight();

	public int getPushToRefreshViewHeight();

	public int getFirstVisibleViewHeight();

	public void onReachingBegining();

	public void onReachingEnd();
	
	public int getWidgetPadding();
}
