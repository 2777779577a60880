/*
 * Contract the pull/push handler drives: it reads and grows the header and footer sizes and asks
 * whether the collection sits at a pullable or pushable edge on each axis. It also receives each
 * state change, raises the refresh events and resets the views.
 */
package com.solvavo.api.ui.collectionview;

public interface ICollectionVIewPullPushEventCallback {
    /**
     * Header states use 0 to 3 and footer states 4 to 7, so no value stands for both.
     */
    public static final int HEADER_PULL_TO_REFRESH = 1;
    public static final int HEADER_RELEASE_TO_REFRESH = 2;
    public static final int HEADER_REFRESHING = 3;
    public static final int FOOTER_PUSH_TO_REFRESH = 5;
    public static final int FOOTER_RELEASE_TO_REFRESH = 6;
    public static final int FOOTER_REFRESHING = 7;
    public static final int HEADER_STATE_NONE = 0;
    public static final int FOOTER_STATE_NONE = 4;

    public int getPullToRefreshViewHeight();

    public int getPullToRefreshViewWidth();

    public int getPushToRefreshViewHeight();

    public int getPushToRefreshViewWidth();

    /**
     * Steps may be negative: the handler passes raw signed deltas, and those shrink the view.
     */
    public void increasePullViewHeight(int step);

    public void increasePullViewWidth(int step);

    public void increasePushViewHeight(int step);

    public void increasePushViewWidth(int step);

    public boolean isAtPullablePositionInXAxis();

    public boolean isAtPullablePositionInYAxis();

    public boolean isAtPushablePositionInXAxis();

    public boolean isAtPushablePositionInYAxis();

    public void onPullToRefresh(int status);

    public void onPushToRefresh(int status);

    public void raiseOnPullToRefresh();

    public void raiseOnPushToRefresh();

    public void resetPullHeaderView();

    public void resetPushFooterView();

}
