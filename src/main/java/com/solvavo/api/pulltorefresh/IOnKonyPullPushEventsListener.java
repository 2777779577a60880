/*
 * Each refresh or edge event has an "is...Enable" query next to its handler, and
 * resetPushPullState clears the pull and push state.
 */
package com.solvavo.api.pulltorefresh;

public interface IOnKonyPullPushEventsListener {
	public boolean isPullToRefreshEnable();

	public void onPullToRefresh();

	public boolean isPushToRefreshEnable();

	public void onPushToRefresh();

	public boolean isOnReachingBeginingEnable();

	public void onReachingBegining();

	public boolean isOnReachingEndEnable();

	public void onReachingEnd();
	
	public void resetPushPullState();
}
