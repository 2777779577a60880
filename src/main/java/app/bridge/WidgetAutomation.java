/*
 * Drives app widgets from an automation thread. Most public methods resolve a widget path to a
 * LuaWidget, then tap, type, select, scroll or move a map on the main thread while the calling
 * thread waits on the shared lock. Type checks compare the interned getType() string with a
 * literal. On a mismatch the Runnable notifies first and then raises LuaError 208 with
 * MSG_INVALID_TYPE. Segment methods map a section and row to an adapter position and, for an
 * off-screen row, wait until a smooth scroll goes idle. Map pin methods move the camera and act in
 * its animation callback.
 */
package app.bridge;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyAlert;
import com.solvavo.api.ui.KonyCheckGroup;
import com.solvavo.api.ui.KonyDataGrid;
import com.solvavo.api.ui.KonyListBox;
import com.solvavo.api.ui.KonyMap;
import com.solvavo.api.ui.KonyMenuItem;
import com.solvavo.api.ui.KonyRadioGroup;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Each public method blocks the calling thread until a Runnable handed to KonyMain.postToMainThread has done its
 * work and called lock.notify(). The caller takes lock before handing it over, and every Runnable
 * and callback also synchronizes on lock. So widget work can only start once the caller has
 * reached lock.wait() and released the monitor, and a notify cannot be lost before the wait
 * begins.
 */
public class WidgetAutomation {

	/**
	 * Monitor shared by every public method and the main-thread Runnables and callbacks it hands
	 * off. It has package access, so other classes in app.bridge, such as the CameraMoveTask
	 * posted by tapMapLocation, can notify the waiting caller through it.
	 */
	static final Object lock = new Object();

	/**
	 * Message for LuaError 208. The methods raise it when the resolved widget is null or its type
	 * string is not one the method handles.
	 */
	private static final String MSG_INVALID_TYPE = "The widgettype mentioned in the widgetpath doesnot comply with the API being used.";

	/**
	 * Taps the resolved widget's automation view on the main thread and returns once the tap has
	 * been dispatched.
	 */
	public static void touchWidget(Object[] widgetPath) {
		// The path is resolved on the calling thread, before the try. Anything thrown during
		// resolution reaches the caller unchanged, not wrapped in LuaError 200.
		final LuaWidget widget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (widget != null) {
								// The tap is at offset (0, 0) of the view from
								// getViewForAutomation(). A null widget skips the tap but still
								// notifies, so the caller returns without error.
								ViewTouchDispatcher.tapAt(widget.getViewForAutomation(), 0.0F, 0.0F);
							}

							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			// An interrupt ends the wait early. The stack trace is printed and the method returns
			// normally, possibly before the main-thread work has run.
			intExc.printStackTrace();
		} catch (Exception exc) {
			// Any other exception thrown on the calling thread, such as one from postToMainThread,
			// is rethrown as LuaError 200 carrying exc.toString(). Errors raised inside the
			// Runnable happen on the main thread and do not pass through this catch.
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Enters text into a TextArea2 or TextBox2 widget. It raises LuaError 208 for other types and
	 * does nothing for a null widget.
	 */
	public static void typeText(Object[] widgetPath, String text) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget != null) {
								// intern() returns the canonical instance of the type string, and
								// string literals are canonical too. That makes the == checks
								// below compare contents. Without intern() they would compare
								// references of possibly distinct String objects.
								String widgetType = luaWidget.getType().intern();
								com.solvavo.api.ui.KonyTextView2 edit;

								if (widgetType == "TextArea2" || widgetType == "TextBox2") {
									edit = (com.solvavo.api.ui.KonyTextView2)luaWidget.getViewForAutomation();
								}
								else {
									// Notify has to come before the throw. The throw leaves the
									// Runnable, and the caller would otherwise stay blocked in
									// lock.wait().
									lock.notify();
									throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
								}

								EditText edittext = edit.getEditTextView();
								// An empty text clears the field. Otherwise the field is set to
								// each growing prefix in turn: for "abc", setText receives "a",
								// then "ab", then "abc". Text listeners on the EditText therefore
								// see one change per character instead of one replacement.
								char[] textChars = text.toCharArray();
								String pressedText = "";
								if (textChars.length == 0) {
									edittext.setText(pressedText);
								} else {
									for (int count = 0; count < textChars.length; count++) {
										pressedText = pressedText.concat(textChars[count] + "");
										edittext.setText(pressedText);
									}
								}
							}

							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Empties the text of a TextArea2 or TextBox2 widget. Other types raise LuaError 208, and a
	 * null widget is ignored.
	 */
	public static void clearText(Object[] widgetPath) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget != null) {
								String widgetType = luaWidget.getType().intern();
								com.solvavo.api.ui.KonyTextView2 edit;

								if (widgetType == "TextArea2" || widgetType == "TextBox2") {
									edit = (com.solvavo.api.ui.KonyTextView2) luaWidget.getViewForAutomation();
								} else {
									lock.notify();
									throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
								}

								EditText edittext = edit.getEditTextView();
								// The empty string replaces the whole content in a single setText,
								// unlike typeText's per-character updates.
								String pressedText = "";
								edittext.setText(pressedText);
							}
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}
	
	/**
	 * Simulates pressing Enter in a text widget by calling the widget's own listeners directly,
	 * not by sending a key to the view.
	 */
	public static void pressEnterKey(Object[] widgetPath){
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							// The event reads as an Enter key press from the virtual keyboard
							// flagged as an editor action, with down time and event time both set
							// to now. Only the TextBox2 branch passes it on.
							long downTime = SystemClock.uptimeMillis(); 
							KeyEvent keyEvent = new KeyEvent(downTime, downTime, 
							        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0, 
							        KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 
							        KeyEvent.FLAG_EDITOR_ACTION);
							if (luaWidget != null) {
								String widgetType = luaWidget.getType().intern();
								if (widgetType == "TextBox2") {
									// A TextBox2 receives the press as an editor action: its
									// editActionKeyListener is called with IME_ACTION_DONE and the
									// prepared event.
									EditText edit = (EditText) luaWidget
											.getWidget();
									((com.solvavo.api.ui.LuaTextField2) luaWidget).editActionKeyListener.onEditorAction(edit,
											EditorInfo.IME_ACTION_DONE,
											keyEvent);
								} else if (widgetType == "TextArea2") {
									// A TextArea2 gets no key event. Enter is simulated by telling
									// its focus-change listener that the field has lost focus.
									EditText edit = (EditText) luaWidget
											.getWidget();
									((com.solvavo.api.ui.LuaTextArea2) luaWidget).editFocusChangeListener.onFocusChange(edit,
											false);
								} else {
									lock.notify();
									throw new LuaError(208, "jasmineException",
											MSG_INVALID_TYPE);
								}
							}
							// This runs for both accepted types and for a null widget. The else
							// branch has already notified and thrown.
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Returns the clone view of one segment row, scrolling or paging to it first when needed. The
	 * returned array holds null when no view was obtained.
	 */
	public static Object[] getSegmentRowView(Object[] widgetPath, final LuaTable rowValue) {
		// A one-element array lets the Runnable and the scroll or delay callbacks, which can only
		// capture final locals, hand the view back to the waiting thread.
		final Object[] view = new Object[1];

		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							int section = 0;
							int row;

							// rowValue.list holds Lua numbers as Double. One entry means that row
							// in section 0. Two or more mean section then row, and further entries
							// are ignored. For example, {3} gives section 0, row 3, and {1, 4}
							// gives section 1, row 4.
							Vector rowInfo = rowValue.list;

							if (rowInfo.size() == 1)
								row = ((Double) rowInfo.get(0)).intValue();
							else {
								section = ((Double) rowInfo.get(0)).intValue();
								row = ((Double) rowInfo.get(1)).intValue();
							}

							// A null widget or any type other than SegmentUI2 only notifies, so
							// the caller gets back an array holding null.
							if (luaWidget != null && luaWidget.getType().intern() == "SegmentUI2") {
								if (luaWidget instanceof ScrollEventDispatcher) {
									final SegmentRecyclerView reqRecyclerView = (SegmentRecyclerView) luaWidget.getViewForAutomation();

									// The visible range decides whether the row can be read at
									// once or must first be scrolled into view.
									int firstVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
									int lastVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
									// indexOf maps the section and row to a flat adapter position,
									// and -1 means the pair does not exist.
									final int index = ((ScrollEventDispatcher)luaWidget).getRowIndexer().indexOf(section, row);
									if (index == -1) {
										lock.notify();
										throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
									}

									// Example: with positions 4 to 9 on screen, index 7 is read at
									// once from its view holder, while index 15 takes the scroll
									// path below.
									if (index >= firstVisibleItemPosition && index <= lastVisibleItemPosition) {
										SegmentAdapter.SegmentViewHolder viewHolder = (SegmentAdapter.SegmentViewHolder) reqRecyclerView.findViewHolderForAdapterPosition(index);
										view[0] = viewHolder.cloneBox;
										lock.notify();
									} else {

										// The listener is added before smoothScrollToPosition so
										// the idle state at the end of the scroll is not missed.
										// On idle it reads the holder, removes itself so later
										// scrolls do not rerun it, and only then notifies.
										reqRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
											@Override
											public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
												synchronized (lock) {
													if (newState == RecyclerView.SCROLL_STATE_IDLE) {
														SegmentAdapter.SegmentViewHolder viewHolder = (SegmentAdapter.SegmentViewHolder) reqRecyclerView.findViewHolderForAdapterPosition(index);
														view[0] = viewHolder.cloneBox;
														recyclerView.removeOnScrollListener(this);
														lock.notify();
													}
												}
											}
										});

										reqRecyclerView.smoothScrollToPosition(index);
									}
								}
								else if (luaWidget instanceof PagedRowWidget) {
									SegmentPagerView konySegUIPageView = (SegmentPagerView) luaWidget.getViewForAutomation();

									final PagedRowWidget luaSegUIPageView = (PagedRowWidget) luaWidget;
									// resolveRowIndex gives the page index for the section and row
									// within the widget's page data, or -1 when there is none.
									int index = WidgetPathResolver.resolveRowIndex(luaSegUIPageView.getPageData(), section, row);

									// For a PagedRowWidget, an index of -1 releases the caller
									// without a view.
									if(index != -1) {
										// The page is changed only when it differs from the
										// current one.
										if (konySegUIPageView.pager.getCurrentItem() != index)
											konySegUIPageView.scrollToPage(index);

										// The row view is read after a fixed 500 ms delay on the
										// activity handler. Only this delayed Runnable notifies,
										// so the caller keeps waiting through the delay.
										KonyMain.getActivity_handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												synchronized (lock) {
													ViewGroup viewHolder = (ViewGroup) luaSegUIPageView.getAdapter()
																			.getCurrentContainer()
																			.getChildAt(0);

													// The holder is the tag of the first child inside
													// the current container's first child. Its clone
													// widget becomes the result.
													PagedRowWidget.PageAdapter.RowHolder holder = (PagedRowWidget.PageAdapter.RowHolder)(viewHolder
																				.getChildAt(0)
																				.getTag());
													view[0] = holder.getCloneWidget();
													lock.notify();
												}
											}
										}, 500);
									}
									else
										lock.notify();
								}
								else {
									lock.notify();
									throw new LuaError(208, "jasmineException",
											MSG_INVALID_TYPE);
								}
							}
							else
								lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}

		// A new one-element array carries the view out. It holds null for a missing row, a wrong
		// type or an interrupted wait.
		return new Object[]{view[0]};
	}

	/**
	 * Clicks one segment row, bringing it on screen first by scrolling or paging. The row is given
	 * as in getSegmentRowView.
	 */
	public static void clickSegmentRow(Object[] widgetPath, final LuaTable rowValue) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							int section = 0;
							int row;

							// Decoding is the same as in getSegmentRowView: one entry is a row in
							// section 0, two are section then row.
							Vector rowInfo = rowValue.list;

							if (rowInfo.size() == 1)
								row = ((Double) rowInfo.get(0)).intValue();
							else {
								section = ((Double) rowInfo.get(0)).intValue();
								row = ((Double) rowInfo.get(1)).intValue();
							}

							if (luaWidget != null && luaWidget.getType().intern() == "SegmentUI2") {
								if (luaWidget instanceof ScrollEventDispatcher) {
									final SegmentRecyclerView reqRecyclerView = (SegmentRecyclerView) luaWidget.getViewForAutomation();

									int firstVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
									int lastVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
									final int index = ((ScrollEventDispatcher)luaWidget).getRowIndexer().indexOf(section, row);
									if (index == -1) {
										lock.notify();
										throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
									}

									if (index >= firstVisibleItemPosition && index <= lastVisibleItemPosition) {
										// A row already on screen is clicked through its item view
										// at once. performClick runs the view's click listener on
										// this thread before the caller is released.
										reqRecyclerView.findViewHolderForAdapterPosition(index).itemView.performClick();
										lock.notify();
									} else {

										// For an off-screen row, the click waits until the smooth
										// scroll is idle, when a holder exists for the index.
										reqRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
											@Override
											public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
												synchronized (lock) {
													if (newState == RecyclerView.SCROLL_STATE_IDLE) {
														recyclerView.findViewHolderForAdapterPosition(index).itemView.performClick();
														recyclerView.removeOnScrollListener(this);
														lock.notify();
													}
												}
											}
										});

										reqRecyclerView.smoothScrollToPosition(index);
									}
								}
								else if (luaWidget instanceof PagedRowWidget) {
									SegmentPagerView konySegUIPageView = (SegmentPagerView) luaWidget.getViewForAutomation();

									final PagedRowWidget luaSegUIPageView = (PagedRowWidget) luaWidget;
									int index = WidgetPathResolver.resolveRowIndex(luaSegUIPageView.getPageData(), section, row);

									if(index != -1) {
										// Unlike getSegmentRowView, the page switch here uses
										// setCurrentItem(index, false), so it is not animated. The
										// 500 ms delay still runs before the click.
										if (konySegUIPageView.pager.getCurrentItem() != index)
											konySegUIPageView.pager.setCurrentItem(index, false);

										KonyMain.getActivity_handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												synchronized (lock) {
													ViewGroup viewHolder = (ViewGroup) luaSegUIPageView.getAdapter()
																			.getCurrentContainer()
																			.getChildAt(0);
													// The view clicked is the first child of the current
													// container's first child, the same view whose tag
													// getSegmentRowView reads.
													viewHolder.getChildAt(0).performClick();
													lock.notify();
												}
											}
										}, 500);
									}
									else
										lock.notify();
								}
								else {
									lock.notify();
									throw new LuaError(208, "jasmineException",
											MSG_INVALID_TYPE);
								}
							}
							else
								lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Brings one segment row on screen without reading or clicking it.
	 */
	public static void scrollToSegmentRow(Object[] widgetPath, final LuaTable rowValue) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							int section = 0;
							int row;

							Vector rowInfo = rowValue.list;

							if (rowInfo.size() == 1)
								row = ((Double) rowInfo.get(0)).intValue();
							else {
								section = ((Double) rowInfo.get(0)).intValue();
								row = ((Double) rowInfo.get(1)).intValue();
							}

							if (luaWidget != null && luaWidget.getType().intern() == "SegmentUI2") {
								if (luaWidget instanceof ScrollEventDispatcher) {
									final SegmentRecyclerView reqRecyclerView = (SegmentRecyclerView) luaWidget.getViewForAutomation();

									int firstVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
									int lastVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
									final int index = ((ScrollEventDispatcher)luaWidget).getRowIndexer().indexOf(section, row);
									if (index == -1) {
										lock.notify();
										throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
									}

									if (index >= firstVisibleItemPosition && index <= lastVisibleItemPosition) {
										// A row already on screen needs no scroll, so the caller
										// is released at once.
										lock.notify();
									} else {

										// The caller is released only when the scroll settles. The
										// listener then removes itself so it cannot fire on a
										// later scroll.
										reqRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
											@Override
											public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
												synchronized (lock) {
													if (newState == RecyclerView.SCROLL_STATE_IDLE) {
														recyclerView.removeOnScrollListener(this);
														lock.notify();
													}
												}
											}
										});

										reqRecyclerView.smoothScrollToPosition(index);
									}
								}
								else if (luaWidget instanceof PagedRowWidget) {
									SegmentPagerView konySegUIPageView = (SegmentPagerView) luaWidget.getViewForAutomation();

									PagedRowWidget luaSegUIPageView = (PagedRowWidget) luaWidget;
									int index = WidgetPathResolver.resolveRowIndex(luaSegUIPageView.getPageData(), section, row);

									if(index == -1)
										lock.notify();
									else {
										// For a paged segment the page change is started and the
										// caller released right away. There is no 500 ms wait
										// here, unlike getSegmentRowView and clickSegmentRow.
										if (konySegUIPageView.pager.getCurrentItem() != index)
											konySegUIPageView.scrollToPage(index);
										lock.notify();
									}
								}
								else {
									lock.notify();
									throw new LuaError(208, "jasmineException",
													MSG_INVALID_TYPE);
								}
							}
							else
								lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Scrolls a scrolling segment so its first row shows.
	 */
	public static void scrollSegmentToTop(Object[] widgetPath){
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							// Unlike the row methods, a null or non-segment widget raises LuaError
							// 208 here instead of just returning.
							if (luaWidget != null && luaWidget.getType().intern() == "SegmentUI2") {
								if (luaWidget instanceof ScrollEventDispatcher) {
									final SegmentRecyclerView reqRecyclerView = (SegmentRecyclerView) luaWidget.getViewForAutomation();

									final ScrollEventDispatcher luaRecyclerSegUI = (ScrollEventDispatcher) luaWidget;

									int firstVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
									int lastVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
									// Section 0, row 0 gives the adapter position of the first
									// row. The value -1 means the segment has no such row.
									final int index = ((ScrollEventDispatcher)luaWidget).getRowIndexer().indexOf(0, 0);

									if (index == -1) {
										lock.notify();
										throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
									}
									if (index >= firstVisibleItemPosition && index <= lastVisibleItemPosition) {
										// When the first row is already visible, the scroll
										// controller is told to go to the first row straight away.
										// Otherwise a smooth scroll brings it into range first,
										// and the controller call happens once scrolling is idle.
										luaRecyclerSegUI.getScrollController().scrollToFirstRow();
										lock.notify();
									} else {

										reqRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
											@Override
											public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
												synchronized (lock) {
													if (newState == RecyclerView.SCROLL_STATE_IDLE) {
														luaRecyclerSegUI.getScrollController().scrollToFirstRow();
														recyclerView.removeOnScrollListener(this);
														lock.notify();
													}
												}
											}
										});

										reqRecyclerView.smoothScrollToPosition(index);
									}
								} else {
									// Only ScrollEventDispatcher segments are handled, so a
									// PagedRowWidget segment ends up here with LuaError 208.
									lock.notify();
									throw new LuaError(208, "jasmineException",
											MSG_INVALID_TYPE);
								}
							} else {
								lock.notify();
								throw new LuaError(208, "jasmineException",
										MSG_INVALID_TYPE);
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}
	
	/**
	 * Scrolls a scrolling segment so its last row shows. A paged segment, a null widget or a
	 * non-segment type raises LuaError 208.
	 */
	public static void scrollSegmentToBottom(Object[] widgetPath){
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget != null && luaWidget.getType().intern() == "SegmentUI2") {
								if(luaWidget instanceof ScrollEventDispatcher){
									final SegmentRecyclerView reqRecyclerView = (SegmentRecyclerView) luaWidget.getViewForAutomation();
									final ScrollEventDispatcher luaRecyclerSegUI = (ScrollEventDispatcher) luaWidget;
									// lastIndex() gives the target position, which is tested
									// against the visible range as in scrollSegmentToTop.
									final int index = luaRecyclerSegUI.getRowIndexer().lastIndex();
									int firstVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
									int lastVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findLastVisibleItemPosition();

									if(index >= firstVisibleItemPosition && index <= lastVisibleItemPosition){
										// A visible last row lets scrollToLastRow run at once.
										// Otherwise it runs when the smooth scroll below is idle.
										luaRecyclerSegUI.getScrollController().scrollToLastRow();
										lock.notify();
									} else {

										reqRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
											@Override
											public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
												synchronized (lock) {
													if (newState == RecyclerView.SCROLL_STATE_IDLE) {
														luaRecyclerSegUI.getScrollController().scrollToLastRow();
														recyclerView.removeOnScrollListener(this);
														lock.notify();
													}
												}
											}
										});

										reqRecyclerView.smoothScrollToPosition(index);
									}
								}
								else{
									lock.notify();
									throw new LuaError(208, "jasmineException",
											MSG_INVALID_TYPE);
								}
							} else {
								lock.notify();
								throw new LuaError(208, "jasmineException",
										MSG_INVALID_TYPE);
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Scrolls a scrolling segment up by one section through its scroll controller, after first
	 * scrolling the list to position 0.
	 */
	public static void scrollSegmentPageUp(Object[] widgetPath) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget != null && luaWidget.getType().intern() == "SegmentUI2") {
								if (luaWidget instanceof ScrollEventDispatcher) {
									final SegmentRecyclerView reqRecyclerView = (SegmentRecyclerView) luaWidget.getViewForAutomation();
									final ScrollEventDispatcher luaRecyclerSegUI = (ScrollEventDispatcher) luaWidget;

									int firstVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

									// When the controller reports that it cannot scroll toward the
									// top, nothing moves and the caller is simply released.
									if (luaRecyclerSegUI.getScrollController().canScrollToTop()) {
										// Position 0 is treated as 1, so a list whose first
										// visible item is 0 or 1 takes the immediate path. There
										// it scrolls to 0 and calls scrollUpSection right away. A
										// first visible item of 6 instead waits for the smooth
										// scroll to reach idle.
										if (firstVisibleItemPosition == 0)
											firstVisibleItemPosition = 1;

										if(firstVisibleItemPosition == 1) {
											reqRecyclerView.smoothScrollToPosition(0);
											// On this path scrollUpSection runs right after the
											// scroll to 0 starts, without waiting for it to
											// finish.
											luaRecyclerSegUI.getScrollController().scrollUpSection();
											lock.notify();
										}
										else {
											reqRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
												@Override
												public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
													synchronized (lock) {
														if (newState == RecyclerView.SCROLL_STATE_IDLE) {
															luaRecyclerSegUI.getScrollController().scrollUpSection();
															recyclerView.removeOnScrollListener(this);
															lock.notify();
														}
													}
												}
											});

											reqRecyclerView.smoothScrollToPosition(0);
										}
									} else
										lock.notify();
								}
								else{
									lock.notify();
									throw new LuaError(208, "jasmineException",
											MSG_INVALID_TYPE);
								}
							} else {
								lock.notify();
								throw new LuaError(208, "jasmineException",
										MSG_INVALID_TYPE);
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Scrolls a scrolling segment down by one section through its scroll controller, after first
	 * scrolling to the last item.
	 */
	public static void scrollSegmentPageDown(Object[] widgetPath) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget != null && luaWidget.getType().intern() == "SegmentUI2") {
								if (luaWidget instanceof ScrollEventDispatcher) {
									final SegmentRecyclerView reqRecyclerView = (SegmentRecyclerView) luaWidget.getViewForAutomation();
									final ScrollEventDispatcher luaRecyclerSegUI = (ScrollEventDispatcher) luaWidget;

									int lastVisibleItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
									// With 20 items, lastItemPosition and targetScrollPosition are
									// 19, and scrollPosition below is 18. An empty list gives -1
									// and -2.
									int lastItemPosition = ((LinearLayoutManager) reqRecyclerView.getLayoutManager()).getItemCount() - 1;
									final int targetScrollPosition = lastItemPosition;

									if (luaRecyclerSegUI.getScrollController().canScrollToBottom()) {
										int scrollPosition = lastItemPosition - 1;

										// A last visible position of 19 is lowered to 18, so both
										// 18 and 19 take the immediate path, like the 0-to-1
										// mapping in scrollSegmentPageUp. A last visible position
										// of 10 waits for the scroll to reach idle.
										if (lastVisibleItemPosition == targetScrollPosition)
											lastVisibleItemPosition = lastVisibleItemPosition - 1;

										if (lastVisibleItemPosition == scrollPosition) {
											reqRecyclerView.smoothScrollToPosition(targetScrollPosition);
											// On this path scrollDownSection runs right after the
											// scroll to the last item starts, without waiting for
											// it to finish.
											luaRecyclerSegUI.getScrollController().scrollDownSection();
											lock.notify();
										}
										else {
											reqRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
												@Override
												public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
													synchronized (lock) {
														if (newState == RecyclerView.SCROLL_STATE_IDLE) {
															luaRecyclerSegUI.getScrollController().scrollDownSection();
															recyclerView.removeOnScrollListener(this);
															lock.notify();
														}
													}
												}
											});

											reqRecyclerView.smoothScrollToPosition(targetScrollPosition);
										}
									} else
										lock.notify();
								}
								else{
									lock.notify();
									throw new LuaError(208, "jasmineException",
											MSG_INVALID_TYPE);
								}
							} else {
								lock.notify();
								throw new LuaError(208, "jasmineException",
										MSG_INVALID_TYPE);
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Opens the activity's options menu on the main thread and logs how the call ended.
	 */
	public static void openOptionsMenu2(){
		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							// The finally block releases the caller even when openOptionsMenu
							// throws. The exception still propagates on the main thread.
							try {
								KonyMain.getActContext().openOptionsMenu();
							} finally {
								lock.notify();
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			// Each exit route writes its own log entry under the AutomationThread tag, so the log
			// shows whether the call ended normally, by interrupt or by exception.
			KonyApplication.getInstance().log(1, "AutomationThread", "EXIT menu.open Via interuptException");
			intExc.printStackTrace();
		} catch (Exception exc) {
			KonyApplication.getInstance().log(1, "AutomationThread", "EXIT menu.open Via Exception");
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
		KonyApplication.getInstance().log(1, "AutomationThread", "EXIT menu.open");

	}
	
	/**
	 * Opens the options menu, then selects items whose menu id equals appMenuId by calling the app
	 * menu listener directly.
	 */
	public static void selectMenuItem(final String appMenuId){
		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							try {
							KonyMain.getActContext().openOptionsMenu();
							MenuItemListener menuListener = KonyMain
									.getActContext().getAppmenulistener();
							// With no app menu listener set, nothing is selected and the caller is
							// simply released.
							if (menuListener != null) {
								Vector<KonyMenuItem> menuItems = (Vector<KonyMenuItem>) (Vector) KonyMain
										.getActContext().getOptionsMenuItems();
								// Each item whose menu id equals appMenuId goes to onResult, so
								// duplicate ids fire once each and an unknown id selects nothing.
								// Items are cast to LocationEvent to read getMenuId().
								for (int pos = 0; pos < menuItems.size(); pos++) {
									LocationEvent item = (LocationEvent) menuItems
											.elementAt(pos);
									if (item.getMenuId().equals(appMenuId)) {
										menuListener.onResult(item);
									}
								}
							}
							} finally {
								// Notify sits in finally, so a failure while opening the menu or
								// matching items still wakes the caller.
								lock.notify();
							}
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Toggles check boxes in a CheckBoxGroup, chosen by position or by key.
	 */
	public static void selectCheckBoxItem(Object[] widgetPath, final Object value) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "CheckBoxGroup") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							com.solvavo.api.ui.KonyCheckGroup checkbox = ((com.solvavo.api.ui.LuaCheckGroup) luaWidget).getKonyCheckGroup();
							ArrayList<KonyCheckGroup.DataObject> dataAdapter = (ArrayList<KonyCheckGroup.DataObject>) (ArrayList) checkbox.getDataAdapter();

							// A Double picks by position, truncated by intValue, so 2.0 and 2.7
							// both pick item 2. A position at or past the end does nothing. A
							// String toggles each item whose key matches. Any other value type
							// changes nothing.
							if (value instanceof Double) {
								int actualPosition = ((Double) value).intValue();

								// toggle() flips the box, so repeating the call for the same item
								// restores its earlier state.
								if (dataAdapter.size() > actualPosition)
									((com.solvavo.api.ui.KonyCheckGroup.DataObject) dataAdapter.get(actualPosition)).getCheckBox().toggle();

							} else if (value instanceof String) {
								String name = (String) value;
								for (int count = 0; count < dataAdapter.size(); count++) {
									if (((com.solvavo.api.ui.KonyCheckGroup.DataObject) dataAdapter.get(count)).key.equals(name)) {
										((com.solvavo.api.ui.KonyCheckGroup.DataObject) dataAdapter.get(count)).getCheckBox().toggle();
									}
								}
							}

							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Checks radio buttons in a RadioButtonGroup, chosen by position or by key.
	 */
	public static void selectRadioButtonItem(Object[] widgetPath, final Object value) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "RadioButtonGroup") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							// Unlike the check box group, the radio group view comes from
							// getViewForAutomation() rather than a getter on the Lua object.
							com.solvavo.api.ui.KonyRadioGroup radioButtonGroup = (com.solvavo.api.ui.KonyRadioGroup) luaWidget.getViewForAutomation();

							ArrayList<KonyRadioGroup.DataObject> dataAdapter = (ArrayList<KonyRadioGroup.DataObject>) (ArrayList) radioButtonGroup.getDataAdapter();

							// Position and key rules match selectCheckBoxItem, but
							// setChecked(true) only ever checks, so repeating the call leaves the
							// button checked.
							if (value instanceof Double) {
								int actualPosition = ((Double) value).intValue();

								if (dataAdapter.size() > actualPosition)
									((com.solvavo.api.ui.KonyRadioGroup.DataObject) dataAdapter.get(actualPosition)).getRadioButtonWidget().setChecked(true);

							} else if (value instanceof String) {
								String name = (String) value;
								for (int count = 0; count < dataAdapter.size(); count++) {
									if (((com.solvavo.api.ui.KonyRadioGroup.DataObject) dataAdapter.get(count)).key.equals(name)) {
										((com.solvavo.api.ui.KonyRadioGroup.DataObject) dataAdapter.get(count)).getRadioButtonWidget().setChecked(true);
									}
								}
							}

							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Selects ListBox entries by position or by key through the list box's item click handling.
	 */
	public static void selectListBoxItem(Object[] widgetPath, final Object value) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "ListBox") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							com.solvavo.api.ui.KonyListBox listbox = (com.solvavo.api.ui.KonyListBox) luaWidget.getViewForAutomation();

							ArrayAdapter<KonyListBox.DataObject> dataAdapter = (ArrayAdapter<KonyListBox.DataObject>) (ArrayAdapter) listbox.getDataAdapter();

							if (value instanceof Double) {
								int actualPosition = ((Double) value).intValue();

								// The view passed to performItemClick is built by getView with no
								// recycled view and no parent, and the position also serves as the
								// item id.
								if (dataAdapter.getCount() > actualPosition) {
									listbox.performItemClick(dataAdapter.getView(actualPosition, null, null), actualPosition, actualPosition);
								}
							} else if (value instanceof String) {
								String name = (String) value;
								for (int count = 0; count < dataAdapter.getCount(); count++) {
									// A String matches on DataObject.key, and each matching entry
									// is clicked in list order.
									if (((com.solvavo.api.ui.KonyListBox.DataObject) dataAdapter.getItem(count)).key.equals(name)) {
										listbox.performItemClick(dataAdapter.getView(count, null, null), count, count);
									}
								}
							}

							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Selects one item on each wheel of a PickerView by key.
	 */
	public static void selectPickerValues(Object[] widgetPath, final Vector values) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if(luaWidget == null || luaWidget.getType().intern() != "PickerView") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							com.solvavo.api.ui.KonyPickerView pickerView = (com.solvavo.api.ui.KonyPickerView) luaWidget.getViewForAutomation();

							// values is indexed by wheel: the key in values.get(n) is searched
							// among the items of the n-th child wheel. With two wheels and values
							// {"A", "B"}, the first wheel selects its item keyed "A" and the
							// second its item keyed "B".
							for(int wheelCount = 0; wheelCount < pickerView.getChildCount(); wheelCount++) {
								com.solvavo.api.ui.WheelView wheel = (com.solvavo.api.ui.WheelView) pickerView.getChildAt(wheelCount);

								if(wheel != null){
									com.solvavo.api.ui.WheelView.WheelAdapter wheelAdapter = (com.solvavo.api.ui.WheelView.WheelAdapter) wheel.getAdapter();
									for(int itemCount = 0; itemCount < wheelAdapter.getNumberOfItems(); itemCount++) {
										com.solvavo.api.ui.KonyPickerView.PickerItemInfo item = (com.solvavo.api.ui.KonyPickerView.PickerItemInfo) ((Adapter) (com.solvavo.api.ui.WheelView.WheelAdapter) wheel.getAdapter()).getItem(itemCount);

										if(item.key.equals(values.get(wheelCount))) {
											// Each match is applied to the picker and reported
											// through onWheelItemSelected. If keys repeat within a
											// wheel, every match gets both calls.
											pickerView.setSelectedItem(wheelCount, itemCount);
											pickerView.onWheelItemSelected(wheel, item);
										}
									}
								}
							}

							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Sets a Slider's progress and then fires its stop-tracking callback.
	 */
	public static void setSliderPosition(Object[] widgetPath, final int seekPosition) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "Slider") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							com.solvavo.api.ui.LuaSeekBar sliderWidget = (com.solvavo.api.ui.LuaSeekBar)luaWidget;
							// The flag is raised before setProgress, so it is already set when
							// anything reacts to the progress change.
							sliderWidget.fromAutomation = true;
							((SliderView)sliderWidget.getViewForAutomation()).setProgress(seekPosition);

							// Trigger listener
							if(sliderWidget.getSeekbarlistener() != null){
								// onStopTrackingTouch is called only when a seekbar listener is
								// set, with the same view whose progress was just set.
								sliderWidget.getSeekbarlistener().onStopTrackingTouch((SliderView)sliderWidget.getViewForAutomation());
							}

							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Flips a Switch widget.
	 */
	public static void toggleSwitch(Object[] widgetPath) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "Switch") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							com.solvavo.api.ui.KonySwitch kswitch = (com.solvavo.api.ui.KonySwitch) luaWidget.getViewForAutomation();
							// toggle() flips the current state, so the result depends on where the
							// switch started.
							kswitch.toggle();
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Taps one cell of a DataGrid by row number and column number.
	 */
	public static void tapDataGridCell(Object[] widgetPath, final int rowNumber, final int colNumber) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							// The grid view is read before the type check because it receives the
							// tap. The cell only supplies coordinates.
							View gridView = luaWidget != null ? luaWidget.getWidget() : null;

							if (luaWidget == null || luaWidget.getType().intern() != "DataGrid") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							com.solvavo.api.ui.KonyDataGrid datagrid = (com.solvavo.api.ui.KonyDataGrid) luaWidget.getViewForAutomation();
							ArrayList<KonyDataGrid.RowInfo> rowInfo = (ArrayList<KonyDataGrid.RowInfo>) (ArrayList) datagrid.getRowsInfo();

							// A row number at or past the row count taps nothing and just releases
							// the caller.
							if (rowInfo.size() > rowNumber) {
								com.solvavo.api.ui.KonyDataGrid.RowInfo rowView = (com.solvavo.api.ui.KonyDataGrid.RowInfo) rowInfo.get(rowNumber);

								com.solvavo.api.ui.KonyDataGrid.ColumnsInfo headerInfo = rowView.getColumnsInfo();
								// The column number selects a column definition, and its id is
								// then the key into the row's map of cell views.
								com.solvavo.api.ui.KonyDataGrid.ColumnInfo colInfo = (com.solvavo.api.ui.KonyDataGrid.ColumnInfo) headerInfo.getColumnsArray().get(colNumber);

								String colKey = colInfo.getColumnId();

								View cellView = (View) rowView.getColViews().get(colKey);

								// Screen positions are subtracted to get the cell's offset inside
								// the grid. For a cell at (300, 540) in a grid at (20, 400), the
								// tap lands at (280, 140) in grid coordinates, the cell's top-left
								// corner.
								int[] cellPos = new int[2],
									  gridPos = new int[2];
								cellView.getLocationOnScreen(cellPos);
								gridView.getLocationOnScreen(gridPos);

								ViewTouchDispatcher.tapAt(gridView, cellPos[0] - gridPos[0], cellPos[1] - gridPos[1]);
							}

							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Selects a tab by id in one of three tab layouts, told apart by the class of the widget's
	 * view.
	 */
	public static void selectTab(Object[] widgetPath, final String tabID) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							View genericWidget = luaWidget != null ? luaWidget.getWidget() : null;

							// Branches are tried in order: a Labeled view labelled
							// "KonyTabWidget", then a CollapsibleScrollView, then a LinearLayout.
							// A null widget matches none and raises LuaError 208.
							if (genericWidget instanceof Labeled && ((Labeled) genericWidget).getLabel().intern() == "KonyTabWidget") {
								com.solvavo.api.ui.KonyTabWidget tabWidget = (com.solvavo.api.ui.KonyTabWidget) genericWidget;

								for (int count = 0; count < tabWidget.getTabs().size(); count++) {
									if (((com.solvavo.api.ui.KonyTabWidget.KonyTab) tabWidget.getTabs().get(count)).getTabId().equals(tabID)) {
										// The child at the same position in the host's tab strip
										// is tapped at its top-left corner, and break stops at the
										// first matching id.
										View child = ((com.solvavo.api.ui.KonyTabWidget) luaWidget.getWidget()).getTabHost().getTabWidget().getChildAt(count);

										ViewTouchDispatcher.tapAt(child, 0.0F, 0.0F);
										break;
									}
								}
							}
							else if(genericWidget instanceof CollapsibleScrollView){
								// In the accordion layout the collapsible widget is the first
								// child of the scroll view's TabContainer. The matching tab's
								// header is tapped.
								TabContainer tabLayout = (TabContainer)((CollapsibleScrollView)genericWidget).getChildAt(0);
								com.solvavo.api.ui.KonyCollapsibleWidget accordionSegUI = (com.solvavo.api.ui.KonyCollapsibleWidget)tabLayout.getChildAt(0);

								for(int count = 0; count < accordionSegUI.getTabsList().size(); count++){
									if(((com.solvavo.api.ui.KonyCollapsibleWidget.TabHeader)accordionSegUI.getTabsList().get(count)).getTabId().equals(tabID)){
										View child = ((com.solvavo.api.ui.KonyCollapsibleWidget.TabHeader)accordionSegUI.getTabsList().get(count)).getTabContent().getTabHeader();
										
										ViewTouchDispatcher.tapAt(child, 0.0F, 0.0F);
										break;
									}
								}
							}
							else if(genericWidget instanceof LinearLayout){
								// In the paged layout the first child is a ViewPager. Each page is
								// a CollapsibleScrollView whose first child carries the tab id as
								// its tag.
								ViewPager pager = (ViewPager) ((LinearLayout) genericWidget).getChildAt(0);
								int index = pager.getCurrentItem();

								for(int count = 0; count < pager.getChildCount(); count++){
									CollapsibleScrollView container = (CollapsibleScrollView) pager.getChildAt(count);
									View child = container.getChildAt(0);

									if((child.getTag()).equals(tabID)){
										// Only a different page is selected, with smooth
										// scrolling. The caller is released once the page change
										// has started, not when it ends.
										if(index != count)
											pager.setCurrentItem(count, true);

										break;
									}
								}
							}
							else{
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							// A tab id that matches nothing in any of the three layouts still
							// reaches here and releases the caller without error.
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Sets a Calendar widget's date and fires its date-done listener.
	 */
	public static void setCalendarDate(Object[] widgetPath, final int dayOfMonth, final int monthOfYear, final int year) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "Calendar") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							CalendarView calendar = ((com.solvavo.api.ui.LuaCalendar) luaWidget).getKonyCalendar();

							// The month reaches setDate one lower than it was given, so a
							// monthOfYear of 3 is passed as 2.
							calendar.setDate(dayOfMonth, monthOfYear-1, year);

							// After the date is set, either calendar class has its done listener
							// called with true when one is set. Other CalendarView types only get
							// the date.
							if (calendar instanceof com.solvavo.api.ui.KonyCalendar) {
								CalendarDoneListener listener = ((com.solvavo.api.ui.KonyCalendar) calendar).getOndatedoneListener();

								if (listener != null)
									listener.onDone(true);
							} else if (calendar instanceof com.solvavo.api.ui.KonyGridCalendar) {
								CalendarDoneListener listener = ((com.solvavo.api.ui.KonyGridCalendar) calendar).getOndatedoneListener();

								if (listener != null)
									listener.onDone(true);
							}

							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Sets a Map widget's zoom level.
	 */
	public static void setMapZoomLevel(Object[] widgetPath, final int zoomLevel) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "Map") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							com.solvavo.api.ui.KonyMapV2 map = (com.solvavo.api.ui.KonyMapV2) luaWidget.getViewForAutomation();
							// The zoom level goes to the map as given, with no range check in this
							// method.
							map.setZoomLevel(zoomLevel);
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Taps the map pin at the given coordinates, once the camera has moved to it.
	 */
	public static void selectMapPin(Object[] widgetPath, final float lat, final float lng) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "Map") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							final com.solvavo.api.ui.KonyMapV2 map = (com.solvavo.api.ui.KonyMapV2) luaWidget.getViewForAutomation();
							ArrayList<KonyMap.PinLocationData> pinLocationDataList = (ArrayList<KonyMap.PinLocationData>) (ArrayList) map.getPinLocations();

							int count;
							// Pins are matched by exact float equality on both coordinates, so the
							// given values must equal the stored ones, not merely be close.
							for (count = 0; count < pinLocationDataList.size(); count++) {
								final com.solvavo.api.ui.KonyMap.PinLocationData pinLocationData = (com.solvavo.api.ui.KonyMap.PinLocationData) pinLocationDataList.get(count);

								if (pinLocationData.lat == lat && pinLocationData.lng == lng) {
									final Marker marker = (Marker) pinLocationData.getMarker();

									// The camera is centred on the pin first because the tap point
									// comes from the projection after the move. The Runnable
									// itself does not notify on this path, so the caller waits
									// until onFinish or onCancel fires.
									map.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pinLocationData.lat, pinLocationData.lng)), new GoogleMap.CancelableCallback() {
										@Override
										public void onFinish() {
											synchronized (lock) {
												Projection projection = map.getGoogleMap().getProjection();
												LatLng latlng = marker.getPosition();
												// toScreenLocation gives the marker's pixel position
												// within the map, and tapAt uses it as the tap
												// point.
												Point point = projection.toScreenLocation(latlng);

												ViewTouchDispatcher.tapAt(map, point.x, point.y);
												lock.notify();
											}
										}

										@Override
										public void onCancel() {
											// A cancelled camera animation means no tap happens,
											// but the caller is still released.
											synchronized (lock) {
												lock.notify();
											}
										}
									});
									// break leaves count below the list size, which the check
									// after the loop uses to tell a match from no match.
									break;
								}
							}

							// count equals the size only when the loop ran out without a match,
							// which includes an empty pin list.
							if (count == pinLocationDataList.size()) {
								lock.notify();
								throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
							}

						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Moves the camera to the pin at the given coordinates, then reports the pin to the map's
	 * select listener if a callout for it is open.
	 */
	public static void openMapCallout(Object[] widgetPath, final float lat, final float lng) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "Map") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							final com.solvavo.api.ui.KonyMapV2 map = (com.solvavo.api.ui.KonyMapV2) luaWidget.getViewForAutomation();
							ArrayList<KonyMap.PinLocationData> pinLocationDataList = (ArrayList<KonyMap.PinLocationData>) (ArrayList) map.getPinLocations();

							int count;
							for (count = 0; count < pinLocationDataList.size(); count++) {
								final com.solvavo.api.ui.KonyMap.PinLocationData pinLocationData = (com.solvavo.api.ui.KonyMap.PinLocationData) pinLocationDataList.get(count);

								if (pinLocationData.lat == lat && pinLocationData.lng == lng) {
									map.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pinLocationData.lat, pinLocationData.lng)), new GoogleMap.CancelableCallback() {
										@Override
										public void onFinish() {
											synchronized (lock) {
												Marker marker = (Marker) pinLocationData.getMarker();
												// A callout counts as shown when the marker's info
												// window is open, the map's dialog is showing, or
												// the pin data reports its callout as shown.
												if (marker.isInfoWindowShown() || ((map.getDialog() != null && map.getDialog().isShowing()) || pinLocationData.isCalloutShown())) {
													map.getOnSelectListener().onSelection(pinLocationData);
													lock.notify();
												} else {
													// This throw happens inside the camera callback,
													// after notify has already released the caller.
													lock.notify();
													throw new LuaError(208, "jasmineException", "No callout is shown for the specified co-ordinates");
												}
											}
										}

										@Override
										public void onCancel() {
											synchronized (lock) {
												lock.notify();
											}
										}
									});
									break;
								}
							}

							if (count == pinLocationDataList.size()) {
								lock.notify();
								throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
							}

						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Closes the open callout of the pin at the given coordinates.
	 */
	public static void toggleMapCallout(Object[] widgetPath, final float lat, final float lng) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "Map") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							final com.solvavo.api.ui.KonyMapV2 map = (com.solvavo.api.ui.KonyMapV2) luaWidget.getViewForAutomation();
							ArrayList<KonyMap.PinLocationData> pinLocationDataList = (ArrayList<KonyMap.PinLocationData>) (ArrayList) map.getPinLocations();

							int count;
							for (count = 0; count < pinLocationDataList.size(); count++) {
								final com.solvavo.api.ui.KonyMap.PinLocationData pinLocationData = (com.solvavo.api.ui.KonyMap.PinLocationData) pinLocationDataList.get(count);

								if (pinLocationData.lat == lat && pinLocationData.lng == lng) {
									Marker marker = (Marker) pinLocationData.getMarker();
									// Only an open callout is acted on. An open info window is
									// hidden, otherwise a showing map dialog is dismissed, and
									// with neither LuaError 208 is raised.
									if (marker.isInfoWindowShown()) {
										marker.hideInfoWindow();

									} else if (map.getDialog() != null && map.getDialog().isShowing())
										map.getDialog().dismiss();
									else {
										lock.notify();
										throw new LuaError(208, "jasmineException", "No callout is shown for the specified co-ordinates");
									}
									break;
								}
							}

							if (count == pinLocationDataList.size()) {
								lock.notify();
								throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
							}
							// Unlike selectMapPin and openMapCallout, nothing here waits on a
							// camera move, so the caller is released as soon as the Runnable
							// finishes.
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Hands a camera move to the given coordinates to CameraMoveTask on the main thread and waits
	 * for it.
	 */
	public static void tapMapLocation(Object[] widgetPath, float lat, float lng) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				// The caller stays in lock.wait() until lock is notified, so CameraMoveTask has to
				// synchronize on lock and call notify when it finishes.
				KonyMain.postToMainThread(new CameraMoveTask(luaWidget, lat, lng));
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Presses a button on the first alert in the list returned by LuaAlert.getAlertsList(). 0 selects positive or
	 * neutral depending on alert.getAlertType(), 1 selects negative, and any other value selects neutral.
	 * With no alert, nothing is pressed.
	 */
	public static void pressAlertButton(final int alertOption) {
		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							ArrayList<KonyAlert> aList = (ArrayList<KonyAlert>) (ArrayList) com.solvavo.api.ui.LuaAlert.getAlertsList();
							// With no alert in the list, the caller is released at once.
							if (aList.size() > 0) {
								com.solvavo.api.ui.KonyAlert alert = (com.solvavo.api.ui.KonyAlert) com.solvavo.api.ui.LuaAlert.getAlertsList().get(0);
								switch (alertOption) {
									case 0: {
										// Option 0 clicks the positive button for alert type 2 and
										// the neutral button for every other type.
										if (alert.getAlertType() == 2) {
											alert.getAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
										} else {
											alert.getAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
										}
										break;
									}
									case 1: {
										alert.getAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
										break;
									}
									// The default case covers negative values and everything above
									// 1.
									default: {
										alert.getAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
									}

								}

							}
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Taps a Browser widget at a point given as an x and y pair.
	 */
	public static void tapBrowserPoint(Object[] widgetPath, final float[] point) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {

							if (luaWidget == null || luaWidget.getType().intern() != "Browser") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							KonyWeb web = (KonyWeb) luaWidget.getViewForAutomation();

							// point[0] and point[1] go straight to tapAt as x and y within the web
							// view.
							ViewTouchDispatcher.tapAt(web, point[0], point[1]);

							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Calls openCamera() on a Camera widget's Lua object.
	 */
	public static void startCamera(Object[] widgetPath) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "Camera") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							com.solvavo.api.ui.LuaCamera lCam = (com.solvavo.api.ui.LuaCamera) luaWidget;
							// The caller is released as soon as openCamera() returns on the main
							// thread.
							lCam.openCamera();
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Calls takePicture() on a Camera widget's Lua object, then logs the exit after notifying.
	 */
	public static void captureCameraImage(Object[] widgetPath) {
		final LuaWidget luaWidget = WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != "Camera") {
								lock.notify();
								throw new LuaError(208, "jasmineException", MSG_INVALID_TYPE);
							}

							com.solvavo.api.ui.LuaCamera lCam = (com.solvavo.api.ui.LuaCamera) luaWidget;
							lCam.takePicture();
							lock.notify();
							// The log line comes after notify but still inside the synchronized
							// block, so it is written before the caller can take lock back and
							// resume.
							KonyApplication.getInstance().log(1, "AutomationThread", "EXIT camera.capture ");
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			// The interrupt route logs its own exit and returns normally without rethrowing.
			KonyApplication.getInstance().log(1, "AutomationThread", "EXIT camera.capture via InterruptedException ");
			intExc.printStackTrace();
		} catch (Exception exc) {
			KonyApplication.getInstance().log(1, "AutomationThread", "EXIT camera.capture via Exception ");
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}

	/**
	 * Blocks until the main thread has run a posted Runnable that does nothing but notify.
	 */
	public static void waitForIdle(Object[] widgetPath) {
		// The path is resolved, but the widget it yields is discarded.
		WidgetPathResolver.resolve(widgetPath);

		try {
			synchronized (lock) {
				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							// The Runnable only notifies, so the call returns once the main thread
							// has reached this Runnable.
							lock.notify();
						}
					}
				});
				lock.wait();
			}
		} catch (InterruptedException intExc) {
			intExc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", exc.toString());
		}
	}
}
