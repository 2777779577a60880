package com.solvavo.automation.actions;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyCheckGroup;
import com.solvavo.api.ui.LuaCheckGroup;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.KonySegUIPageView;
import com.solvavo.api.ui.segui2.LuaSegUIPageView;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class WidgetActions {

	private static final Object lock = new Object();

	/**
	 * Scrolls the segment to the given row (and section) on the main thread
	 * and waits until the row is in view.
	 * 
	 * @param args
	 *            widget lookup arguments
	 * @param table
	 *            {row} or {section, row}
	 */
	public static void scrollToRowSegment(Object args[], final LuaTable table) {
		final LuaWidget targetWidget = KonyAutomationUtil.getLuaWidget(args);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							int section = 0, rowIndex = 0;
							Vector v = table.list;
							if (v.size() == 1)
								rowIndex = ((Double) v.get(0)).intValue();
							else {
								section = ((Double) v.get(0)).intValue();
								rowIndex = ((Double) v.get(1)).intValue();
							}

							if (targetWidget != null) {
								if (targetWidget.getType().intern() == StringDecoder.decodePair("",
										(char) (XorKeyProviderB.key() ^ 0xa0868811),
										(char) (XorKeyProviderD.key() ^ 0xb718d4ab))) {
									if (targetWidget instanceof LuaRecyclerSegUI) {

										KonyRecyclerView kRecyclerView = ((KonyRecyclerView) targetWidget
												.getViewForAutomation());
										int firstItemPosition, lastItemPosition;
										firstItemPosition = ((LinearLayoutManager) kRecyclerView
												.getLayoutManager())
												.findFirstVisibleItemPosition();
										lastItemPosition = ((LinearLayoutManager) kRecyclerView
												.getLayoutManager())
												.findLastVisibleItemPosition();
										int indexPath = ((LuaRecyclerSegUI) targetWidget)
												.getmSegDataModel()
												.getRowIndexAt(section,
														rowIndex);
										if (indexPath == -1) {
											throw new LuaError(204,
													StringDecoder.decodePair("",
															(char) (XorKeyProviderC.key() ^ 0x3fb23249),
															(char) (XorKeyProviderC.key() ^ 0x3fb232b2)),
													StringDecoder.decodeTriple("",
															(char) (XorKeyProviderC.key() ^ 0x3fb2320f),
															(char) (XorKeyProviderA.key() ^ 0xaad33b23),
															(char) (XorKeyProviderC.key() ^ 0x3fb232b3)));
										}
										if (indexPath < firstItemPosition
												|| indexPath > lastItemPosition) {
											kRecyclerView
													.addOnScrollListener(new RecyclerView.OnScrollListener() {

														@Override
														public void onScrollStateChanged(
																RecyclerView recyclerView,
																int newState) {
															synchronized (lock) {
																// if
																// recyclerView
																// has
																// stopped
																// scrolling
																if (newState == RecyclerView.SCROLL_STATE_IDLE) {
																	// unregister
																	// event
																	recyclerView
																			.removeOnScrollListener(this);
																	lock.notify();
																}
															}

														}
													});
											kRecyclerView
													.smoothScrollToPosition(indexPath);
										} else {
											lock.notify();
										}
									} else {
										if (!(targetWidget instanceof LuaSegUIPageView)) {
											lock.notify();
											throw new LuaError(208,
													StringDecoder.decodeTriple("",
															(char) (XorKeyProviderA.key() ^ 0xaad33ba0),
															(char) (XorKeyProviderB.key() ^ 0xa086884b),
															(char) (XorKeyProviderA.key() ^ 0xaad33b2d)),
													StringDecoder.decodePair("",
															(char) (XorKeyProviderA.key() ^ 0xaad33b68),
															(char) (XorKeyProviderB.key() ^ 0xa0868839)));
										}
										final KonySegUIPageView kPageView = ((KonySegUIPageView) targetWidget
												.getViewForAutomation());
										int index = KonyAutomationUtil
												.getAbsRowIndex(
														((LuaSegUIPageView) targetWidget)
																.getSectionInfoList(),
														section, rowIndex);
										if (index != -1
												&& kPageView.seguiViewPager
														.getCurrentItem() != index)
											kPageView.scrollToPosition(index);
										lock.notify();
									}
								}
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,
					StringDecoder.decodeTriple("",
							(char) (XorKeyProviderB.key() ^ 0xa0868870),
							(char) (XorKeyProviderC.key() ^ 0x3fb23213),
							(char) (XorKeyProviderC.key() ^ 0x3fb232b4)), e.toString());
		}
	}

	/**
	 * Scrolls the segment to its first row, fires its reaching-beginning
	 * event and waits until the scroll is done.
	 */
	public static void scrollToTopSegment(Object args[]) {
		final LuaWidget targetWidget = KonyAutomationUtil.getLuaWidget(args);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (targetWidget != null) {
								if (targetWidget.getType().intern() == StringDecoder.decodePair("",
										(char) (XorKeyProviderD.key() ^ 0xb718d490),
										(char) (XorKeyProviderB.key() ^ 0xa086883c))) {

									if (targetWidget instanceof LuaRecyclerSegUI) {
										KonyRecyclerView kRecyclerView =

												((KonyRecyclerView) targetWidget
														.getViewForAutomation());
										final LuaRecyclerSegUI recyclerWidget = (LuaRecyclerSegUI) targetWidget;
										int firstItemPosition, lastItemPosition;
										firstItemPosition = ((LinearLayoutManager) kRecyclerView
												.getLayoutManager())
												.findFirstVisibleItemPosition();
										lastItemPosition = ((LinearLayoutManager) kRecyclerView
												.getLayoutManager())
												.findLastVisibleItemPosition();
										int indexPath = ((LuaRecyclerSegUI) targetWidget)
												.getmSegDataModel()
												.getRowIndexAt(0,0);
										if (indexPath == -1) {
											throw new LuaError(204,
													StringDecoder.decodePair("",
															(char) (XorKeyProviderD.key() ^ 0xb718d44b),
															(char) (XorKeyProviderA.key() ^ 0xaad33b2f)),
													StringDecoder.decodePair("",
															(char) (XorKeyProviderD.key() ^ 0xb718d454),
															(char) (0xaad33b28 ^ XorKeyProviderA.key())));
										}
										if (indexPath < firstItemPosition
												|| indexPath > lastItemPosition) {
											kRecyclerView
													.addOnScrollListener(new RecyclerView.OnScrollListener() {

														@Override
														public void onScrollStateChanged(
																RecyclerView recyclerView,
																int newState) {
															synchronized (lock) {
																// if
																// recyclerView
																// has
																// stopped
																// scrolling
																if (newState == RecyclerView.SCROLL_STATE_IDLE) {
																	recyclerWidget
																			.getiCustomScrollEvents()
																			.onReachingBegining();
																	// unregister
																	// event
																	recyclerView
																			.removeOnScrollListener(this);
																	lock.notify();
																}
															}

														}
													});
											kRecyclerView
													.smoothScrollToPosition(indexPath);
										} else {
											recyclerWidget
													.getiCustomScrollEvents()
													.onReachingBegining();
											lock.notify();
										}
										return;
									}
								}

							}
							lock.notify();
							throw new LuaError(208,
									StringDecoder.decodePair("",
											(char) (XorKeyProviderB.key() ^ 0xa08688c7),
											(char) (0xaad33b28 ^ XorKeyProviderA.key())),
									StringDecoder.decodePair("",
											(char) (XorKeyProviderA.key() ^ 0xaad33b73),
											(char) (XorKeyProviderB.key() ^ 0xa0868838)));

						}

					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,
					StringDecoder.decodePair("",
							(char) (XorKeyProviderC.key() ^ 0x3fb232a0),
							(char) (XorKeyProviderA.key() ^ 0xaad33b2d)), e.toString());
		}

	}

	public static void selectCheckBoxItem(Object args[],final Object key) {
		
		final LuaWidget lw = KonyAutomationUtil.getLuaWidget(args);	
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {						
						synchronized (lock) {
							if (lw == null
									|| lw.getType().intern() != StringDecoder.decodeTriple("",
											(char) (XorKeyProviderA.key() ^ 0xaad33bce),
											(char) (XorKeyProviderB.key() ^ 0xa0868869),
											(char) (XorKeyProviderC.key() ^ 0x3fb232b0))) {
								lock.notify();
								throw new LuaError(208,
										StringDecoder.decodePair("",
												(char) (XorKeyProviderC.key() ^ 0x3fb2325f),
												(char) (XorKeyProviderD.key() ^ 0xb718d4ad)),
										StringDecoder.decodeTriple("",
												(char) (XorKeyProviderA.key() ^ 0xaad33bf7),
												(char) (XorKeyProviderC.key() ^ 0x3fb2329c),
												(char) (XorKeyProviderA.key() ^ 0xaad33b29)));
							}
							ArrayList<KonyCheckGroup.DataObject> list = ((LuaCheckGroup) lw)
									.getKonyCheckGroup().getDataAdapter();
							if (key instanceof Double) {
								int index = ((Double) key).intValue();
								if (index >= 0 && list.size() > index) {
									list.get(index).getCheckBox().toggle();

								}
							} else if (key instanceof String) {
								String idKey = (String) key;
								for (int i = 0; i < list.size(); i++) {
									if (((KonyCheckGroup.DataObject) list
											.get(i)).key.equals(idKey)) {
										list.get(i).getCheckBox().toggle();
									}
								}
							}
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {			
			e.printStackTrace();
			throw new LuaError(200,
					StringDecoder.decodeTriple("",
							(char) (XorKeyProviderB.key() ^ 0xa086881f),
							(char) (XorKeyProviderD.key() ^ 0xb718d4a4),
							(char) (XorKeyProviderD.key() ^ 0xb718d4a8)), e.toString());
		}		
	}
}
