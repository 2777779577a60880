package com.solvavo.automation.actions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.IKonyWidget;
import com.solvavo.api.ui.Kony2DScrollView;
import com.solvavo.api.ui.KonyBoxLayout;
import com.solvavo.api.ui.KonyCollapsibleWidget;
import com.solvavo.api.ui.KonyTabWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.KonySegUIPageView;
import com.solvavo.api.ui.segui2.LuaSegUIPageView;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class WidgetActions {

	// Work is posted to the UI thread; the calling thread waits on this until it is notified.
	private static final Object lock = new Object();

	public static void clickOnRowSegment(final Object[] obj,
			final LuaTable table) {
		final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(obj);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							Vector tableList = table.list;
							int secIndex;
							int rowIndex;
							if (tableList.size() == 1) {
								secIndex = 0;
								rowIndex = (int) ((double) tableList.get(0));
							} else {
								secIndex = (int) ((double) tableList.get(0));
								rowIndex = (int) ((double) tableList.get(1));
							}
							if (luaWidget != null && luaWidget.getType().intern() == StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d414), (char) (XorKeyProviderD.key() ^ 0xb718d4aa))) {
								if (luaWidget instanceof LuaRecyclerSegUI) {
									final KonyRecyclerView curRecyView = (KonyRecyclerView) luaWidget.getViewForAutomation();
									final int firstVisibleItemPosition = ((LinearLayoutManager) curRecyView.getLayoutManager()).findFirstVisibleItemPosition();
									int lastVisibleItemPosition = ((LinearLayoutManager) curRecyView.getLayoutManager()).findLastVisibleItemPosition();
									final int rowIndexVal = ((LuaRecyclerSegUI) luaWidget).getmSegDataModel().getRowIndexAt(secIndex, rowIndex);
									if (rowIndexVal == -1) {
										throw new LuaError(204, StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4cd), (char) (XorKeyProviderB.key() ^ 0xa0868839)), StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d423), (char) (XorKeyProviderA.key() ^ 0xaad33b2b)));
									}
									if (rowIndexVal < firstVisibleItemPosition || rowIndexVal > lastVisibleItemPosition) {
										curRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
											@Override
											public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
												synchronized (lock) {
													if (newState == RecyclerView.SCROLL_STATE_IDLE) {
														RecyclerView.ViewHolder viewHolder = curRecyView.findViewHolderForAdapterPosition(rowIndexVal);
														viewHolder.itemView.performClick();
														curRecyView.removeOnScrollListener(this);
														lock.notify();
													}
												}
											}
										});
										curRecyView.smoothScrollToPosition(rowIndexVal);
									} else {
										RecyclerView.ViewHolder viewHolder = curRecyView.findViewHolderForAdapterPosition(rowIndexVal);
										viewHolder.itemView.performClick();
										lock.notify();
									}
								} else if (luaWidget instanceof LuaSegUIPageView) {
									final LuaSegUIPageView segUIPageView = (LuaSegUIPageView) luaWidget;
									final KonySegUIPageView segPageView = (KonySegUIPageView) luaWidget.getViewForAutomation();
									final int absoluteRowIndex = KonyAutomationUtil.getAbsRowIndex(((LuaSegUIPageView) luaWidget).getSectionInfoList(), secIndex, rowIndex);
									if (absoluteRowIndex != -1) {

										if (segPageView.seguiViewPager.getCurrentItem() != absoluteRowIndex) {
											segPageView.seguiViewPager.setCurrentItem(absoluteRowIndex, false);
										}
										KonyMain.getActivity_handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												synchronized (lock) {
													ViewGroup container = (ViewGroup) segUIPageView.getAdapter().getContainer().getChildAt(0);
													View currentWidget = container.getChildAt(0);
													currentWidget.performClick();
													lock.notify();
												}
											}
										}, 500);
									}
								} else {
									lock.notify();
									throw new LuaError(208, StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d48d), (char) (XorKeyProviderC.key() ^ 0x3fb23245), (char) (XorKeyProviderB.key() ^ 0xa086883c)), StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868859), (char) (XorKeyProviderA.key() ^ 0xaad33b2c)));
								}
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException interruptedException) {
			interruptedException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb232c9), (char) (XorKeyProviderC.key() ^ 0x3fb23259), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)), e.toString());
		}
	}



	public static void clickTabPane(final Object[] obj, final String tabId) {
		final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(obj);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							View currentWidget = luaWidget.getWidget();
							if (currentWidget instanceof IKonyWidget
									&& ((IKonyWidget) currentWidget).getKonyWidgetType().intern() == StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23223), (char) (XorKeyProviderB.key() ^ 0xa0868832))) {
								KonyTabWidget tabWidget = (KonyTabWidget) currentWidget;
								View tabHeaderView;
								for (int index = 0; index < tabWidget.getTabs().size(); index++) {
									KonyTabWidget.KonyTab currentTab = (KonyTabWidget.KonyTab) tabWidget.getTabs().get(index);
									if (currentTab.getTabId().equals(tabId)) {
										tabHeaderView = ((KonyTabWidget) luaWidget.getWidget()).getTabHost().getTabWidget().getChildAt(index);
										TouchActions.clickAtPosition(tabHeaderView, 0.0f, 0.0f);
										lock.notify();
										return;
									}
								}
								lock.notify();
								return;
							} else if (currentWidget instanceof Kony2DScrollView) {

								KonyCollapsibleWidget konyCollapsibleWidget = (KonyCollapsibleWidget) ((KonyBoxLayout) ((Kony2DScrollView) currentWidget).getChildAt(0)).getChildAt(0);
								View tabHeaderView;
								for (int index = 0; index < konyCollapsibleWidget.getTabsList().size(); index++) {
									if (((KonyCollapsibleWidget.TabHeader) konyCollapsibleWidget.getTabsList().get(index)).getTabId().equals(tabId)) {
										tabHeaderView = ((KonyCollapsibleWidget.TabHeader) konyCollapsibleWidget.getTabsList().get(index)).getTabContent().getTabHeader();
										TouchActions.clickAtPosition(tabHeaderView, 0.0f, 0.0f);
										lock.notify();
										return;
									}
								}
								lock.notify();
								return;
							} else if (currentWidget instanceof LinearLayout) {
								ViewPager viewPager = (ViewPager) ((LinearLayout) currentWidget).getChildAt(0);
								int currentIndex = viewPager.getCurrentItem();
								int index = 0;
								while (index < viewPager.getChildCount()) {
									if (((Kony2DScrollView) viewPager.getChildAt(index)).getChildAt(0).getTag().equals(tabId)) {
										if (currentIndex != index) {
											viewPager.setCurrentItem(index, true);
										}
										break;
									}
									index++;
								}
								lock.notify();
								return;
							} else {
								lock.notify();
								throw new LuaError(208, StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb2321f), (char) (XorKeyProviderC.key() ^ 0x3fb232e7), (char) (XorKeyProviderB.key() ^ 0xa086883e)), StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868822), (char) (XorKeyProviderD.key() ^ 0xb718d4af)));
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException interruptedException) {
			interruptedException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232d6), (char) (XorKeyProviderB.key() ^ 0xa086883a)), e.toString());
		}
	}
}
