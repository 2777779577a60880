package com.solvavo.api.ui;

import android.content.Context;

/**
 * Factory to create various types of Segmented UI such as Table, PageView and
 * DockList
 */

public class KonySegUIFactory {

	public static final int TABLE_VIEW_TYPE = 1;
	public static final int PAGE_VIEW_TYPE = 2;
	public static final int LIST_VIEW_TYPE = 3;

	/**
	 * The cases match the type constants above. An unknown type returns null, so callers must
	 * check the result.
	 */
	public static IKonySegUIView createSegUI(Context context, int type) {
		IKonySegUIView segUIView = null;
		switch (type) {
		case 1:
			segUIView = new KonySegmentUI(context);
			break;
		case 2:
			segUIView = new KonySegUIPageView(context);
			break;
		case 3:
			segUIView = new KonySegUIDockListView(context);
			break;
		}

		return segUIView;
	}
}
