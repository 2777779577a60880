/*
 * Drives Kony widgets from an automation script: each public method looks up its widget from the
 * script's arguments through KonyAutomationUtil, then taps, selects, scrolls or edits it on the UI
 * thread. The calling thread holds the shared lock while it posts the action and then waits on
 * that lock, and the posted action notifies once its effect is done, so the caller sees a blocking
 * call. Actions that must wait for a camera animation, a scroll or a page change move that notify
 * into a camera callback, a scroll listener or a delayed runnable. Problems found on the UI thread
 * are raised there as LuaError 208 for a wrong widget or 204 for a missing row, while exceptions
 * on the caller's thread become LuaError 200. runAndWait instead carries a UI-thread failure back
 * to the caller.
 */
package com.solvavo.automation.actions;
import android.content.DialogInterface;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyAlert;
import com.solvavo.api.ui.KonyMenuItem;
import com.solvavo.api.ui.KonyMenuItemListener;
import com.solvavo.api.ui.KonyTextView2;
import com.solvavo.api.ui.LuaAlert;
import com.solvavo.api.ui.LuaCamera;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;
import java.util.Vector;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.IKonyCalendar;
import com.solvavo.api.ui.IKonyWidget;
import com.solvavo.api.ui.Kony2DScrollView;
import com.solvavo.api.ui.KonyBoxLayout;
import com.solvavo.api.ui.KonyCalendar;
import com.solvavo.api.ui.KonyCheckGroup;
import com.solvavo.api.ui.KonyCollapsibleWidget;
import com.solvavo.api.ui.KonyComboBox;
import com.solvavo.api.ui.KonyDataGrid;
import com.solvavo.api.ui.KonyGridCalendar;
import com.solvavo.api.ui.KonyListBox;
import com.solvavo.api.ui.KonyMap;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.KonyPickerView;
import com.solvavo.api.ui.KonySwitch;
import com.solvavo.api.ui.KonyRadioGroup;
import com.solvavo.api.ui.KonySeekBar;
import com.solvavo.api.ui.KonyTabWidget;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaCalendar;
import com.solvavo.api.ui.LuaCheckGroup;
import com.solvavo.api.ui.LuaSeekBar;
import com.solvavo.api.ui.LuaTextArea2;
import com.solvavo.api.ui.LuaTextField2;
import com.solvavo.api.ui.OnCalendarDateDoneListener;
import com.solvavo.api.ui.WheelView;
import com.solvavo.api.ui.recyclerview.KonyRecyclerBaseAdapter;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.ui.recyclerview.LuaRecyclerSegUI;
import com.solvavo.api.ui.segui2.KonySegUIPageView;
import com.solvavo.api.ui.segui2.LuaSegUIPageView;
import com.solvavo.vm.LuaTable;
import java.util.ArrayList;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

// Widget actions run on the main thread while the calling thread waits on a shared lock.
/**
 * Class that represents all the actions performed
 * by a widget.
 * Automation actions performed on Kony widgets. Each action runs on the main thread
 * while the calling thread waits on the shared lock until the action has finished.
 */
public class WidgetActions {

	public static int opaqueOffset = 1;
	public static int opaqueResult;

	private static final String loggerTag;

	// Hands control between the calling thread and the UI thread: a caller on another
	// thread waits on it until the UI-thread action notifies.
	private static final Object lock;

	private static int opaqueBase() {
		return 2;
	}

	private static int opaqueModulus() {
		return 2;
	}

	static {
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
		char firstKey = (char) (XorKeyProviderD.key() ^ 0xb718d479);
		int secondKey = XorKeyProviderA.key() ^ 0xaad33b99;
		// Recomputes the check value when it no longer matches.
		if ((opaqueBase() + opaqueOffset) * opaqueBase() % opaqueModulus() != opaqueResult) {
			opaqueResult = opaqueBase();
		}
		loggerTag = StringDecoder.decodeWithThreeKeys("", firstKey, (char) secondKey,
				(char) (XorKeyProviderD.key() ^ 0xb718d4ab));
		// Every method synchronizes on this one object. A notify from the UI-thread action only
		// makes the waiting caller runnable; the caller resumes once it gets the monitor back,
		// which is after the action leaves its synchronized block. Work placed after notify but
		// still inside the block, such as the log call in captureImage, therefore finishes before
		// the caller returns.
		lock = new Object();
	}

	/**
	 * Clicks on a particular item in app menu by its ID.
	 * @param appMenuItemID The ID of the app menu item to be clicked.
	 */

	public static void clickAppMenuItem(String appMenuItemID) {
		try {
			// The caller takes the monitor before posting. When the runnable runs on another
			// thread, it cannot enter its own synchronized block, and so cannot notify, until the
			// caller has given up the monitor inside wait(). A notify therefore cannot fire before
			// the caller is waiting and be lost. The same shape is repeated in each action method
			// below.
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							// The options menu is opened first and the listener is read
							// afterwards. When no menu listener is registered, the menu still
							// opens, nothing is clicked, and the runnable goes straight on to
							// notify.
							KonyMain.getActContext().openOptionsMenu();
							KonyMenuItemListener listener = KonyMain.getActContext().getAppmenulistener();
							if (listener != null) {
								Vector<KonyMenuItem> allMenuItems = KonyMain.getActContext().getAppmenuitems();
								// The loop does not stop at the first hit. Every item whose id
								// equals appMenuItemID is handed to the listener, so two items
								// sharing an id produce two clicks, and an id that matches nothing
								// produces none, with no error.
								for (int i = 0; i < allMenuItems.size(); i++) {
									KonyMenuItem item=allMenuItems.elementAt(i);
									if (item.getId().equals(appMenuItemID))
										listener.onClickKonyMenuItem(item);
								}
							} 
							lock.notify();
						}
					}
				});
				// The wait is skipped when the caller is already the UI thread. Waiting there
				// would block the very thread that has to run the posted action, so nothing could
				// ever notify and the call would never return.
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// This catch sees only exceptions raised on the calling thread, for example from
			// runOnMainThread itself. An exception thrown inside the runnable on the UI thread is
			// raised on that thread and does not come back through this try block.
			throw new LuaError(200, StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyProviderB.key() ^ 0xa086889c),
					(char) (XorKeyProviderB.key() ^ 0xa0868838)),
					e.toString());
		}
	}

	/**
	 * Clicks on the first open alert.
	 * @param number 0 clicks the positive button of an alert of type 2 and the neutral button
	 * of any other alert, 1 clicks the negative button, any other value clicks the neutral button.
	 */
	public static void clickOnAlert(int number) {
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							// Only the first alert in LuaAlert's list is acted on, and later
							// alerts are left open. With no alert in the list, the runnable clicks
							// nothing and only notifies, so the call returns without any error.
							if (LuaAlert.getAlertsList().size() > 0) {
								KonyAlert alert = LuaAlert.getAlertsList().get(0);
								switch(number)
								{
								case 0: 
									// performClick goes through the dialog's own button view, so
									// the click listener attached to that button runs as if the
									// button had been tapped. Whether the dialog closes afterwards
									// depends on that listener.
									if(alert.getAlertType() == 2)
										alert.getAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
									else
										alert.getAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
									break;
								case 1:
									alert.getAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
									break;
								default:
									alert.getAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
									break;
								}

							}
							lock.notify();
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyProviderA.key() ^ 0xaad33ba1),
					(char) (XorKeyProviderA.key() ^ 0xaad33bdd),
					(char) (XorKeyProviderB.key() ^ 0xa086883d)),
					e.toString());
		}
	}

	



	/**
	 * Takes a picture with a camera widget found from params. The widget's type string is interned
	 * and compared by reference against a name built by StringDecoder, and most methods below gate
	 * their action on the same kind of check. A null widget fails the same check, so it also
	 * raises error 208.
	 */
	public static void captureImage(Object[] params) {
		final LuaWidget target = KonyAutomationUtil.getLuaWidget(params);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (target == null || target.getType().intern() != StringDecoder.decodeWithTwoKeys("",
									(char) (XorKeyProviderB.key() ^ 0xa086884e),
									(char) (XorKeyProviderB.key() ^ 0xa086883f))) { 
								// notify comes before the throw so that the caller blocked in
								// wait() is released. The LuaError 208 itself is then raised on
								// the UI thread, where the caller's catch blocks do not see it, so
								// the caller returns without an exception.
								lock.notify();
								throw new LuaError(208, StringDecoder.decodeWithTwoKeys("",
										(char) (XorKeyProviderD.key() ^ 0xb718d4a9),
										(char) (XorKeyProviderD.key() ^ 0xb718d4af)),
										StringDecoder.decodeWithThreeKeys("",
										(char) (XorKeyProviderA.key() ^ 0xaad33b62),
										(char) (XorKeyProviderB.key() ^ 0xa08688ba),
										(char) (XorKeyProviderA.key() ^ 0xaad33b2d))); 
							}

							// The cast is only reached after the type check has passed. A widget
							// of a matching type that is not a LuaCamera would throw
							// ClassCastException here, on the UI thread.
							LuaCamera cam = (LuaCamera)target;
							cam.takePicture();
							lock.notify();
							// The log call runs after notify but still inside the synchronized
							// block. Because the waiting caller must first regain the monitor, the
							// log call finishes before captureImage returns to its caller.
							KonyApplication.getKonyLoggerInstance().log(1,
									StringDecoder.decodeWithThreeKeys("",
									(char) (XorKeyProviderD.key() ^ 0xb718d4d5),
									(char) (XorKeyProviderA.key() ^ 0xaad33bb9),
									(char) (XorKeyProviderB.key() ^ 0xa086883a)),
									StringDecoder.decodeWithTwoKeys("",
									(char) (XorKeyProviderB.key() ^ 0xa086880e),
									(char) (0xa086883f ^ XorKeyProviderB.key()))); 
						}

					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException ie) {
			// An interrupt ends the wait early. The event is logged, the stack trace is printed,
			// and the method returns normally without raising a LuaError, even though the picture
			// may not have been taken yet.
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyProviderA.key() ^ 0xaad33b5c),
					(char) (XorKeyProviderB.key() ^ 0xa0868838)),
					StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyProviderB.key() ^ 0xa0868820),
					(char) (XorKeyProviderA.key() ^ 0xaad33b2f)));
			ie.printStackTrace();
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodeWithTwoKeys("",
					(char) (XorKeyProviderD.key() ^ 0xb718d44c),
					(char) (XorKeyProviderB.key() ^ 0xa086883d)),
					StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyProviderC.key() ^ 0x3fb232c2),
					(char) (XorKeyProviderD.key() ^ 0xb718d4ee),
					(char) (0xa086883d ^ XorKeyProviderB.key())));
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyProviderB.key() ^ 0xa0868891),
					(char) (XorKeyProviderD.key() ^ 0xb718d419),
					(char) (XorKeyProviderB.key() ^ 0xa0868839)),
					e.toString());
		}
	}



	/**
	 * Empties a text widget by setting its inner EditText to the empty string. Two type names are
	 * accepted: the nested checks raise error 208 only when the type differs from both, so a
	 * widget matching either name goes on to the KonyTextView2 cast.
	 */
	public static void clearText(Object[] params) {
		final LuaWidget target = KonyAutomationUtil.getLuaWidget(params);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (target != null) {
								String widgetType = target.getType().intern();
								if (widgetType  != StringDecoder.decodeWithTwoKeys("",
										(char) (XorKeyProviderD.key() ^ 0xb718d451),
										(char) (XorKeyProviderB.key() ^ 0xa086883b))) { 
									if (widgetType  != StringDecoder.decodeWithThreeKeys("",
											(char) (XorKeyProviderB.key() ^ 0xa086887e),
											(char) (XorKeyProviderC.key() ^ 0x3fb2326b),
											(char) (XorKeyProviderC.key() ^ 0x3fb232b3))) { 
										lock.notify();
										throw new LuaError(208, StringDecoder.decodeWithThreeKeys("",
												(char) (XorKeyProviderC.key() ^ 0x3fb23241),
												(char) (XorKeyProviderC.key() ^ 0x3fb232fe),
												(char) (0xa086883b ^ XorKeyProviderB.key())), 
												StringDecoder.decodeWithTwoKeys("",
												(char) (XorKeyProviderC.key() ^ 0x3fb23276),
												(char) (XorKeyProviderC.key() ^ 0x3fb232b0))); 
									}
								}
								// getViewForAutomation is cast to KonyTextView2 and its EditText
								// is taken from it. The text is changed on that inner field, not
								// on the outer view.
								KonyTextView2 kons = (KonyTextView2) target.getViewForAutomation();
								kons.getEditTextView().setText("");
								lock.notify();
							}
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyProviderD.key() ^ 0xb718d493),
					(char) (XorKeyProviderD.key() ^ 0xb718d432),
					(char) (XorKeyProviderC.key() ^ 0x3fb232b6)),
					e.toString());
		}
	}

	
	/**
	 * Taps a web widget at a given point. browserCoordinates[0] is used as x and
	 * browserCoordinates[1] as y, and both are passed unchanged to TouchActions.clickAtPosition
	 * together with the KonyWeb view. The array must hold at least two values.
	 */
	public static void clickOnBrowser(Object[] reference, final float[] browserCoordinates) {

		final LuaWidget luaWidget = KonyAutomationUtil
			.getLuaWidget(reference);

		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {

					@Override
					public void run() {

						synchronized (lock) {
							if (luaWidget == null
								|| luaWidget.getType().intern() != StringDecoder.decodeWithTwoKeys("",
									(char) (XorKeyProviderB.key() ^ 0xa086886b),
									(char) (XorKeyProviderB.key() ^ 0xa086883b))) {
									lock.notify();
									throw new LuaError(
									208,
									StringDecoder.decodeWithTwoKeys("",
										(char) (XorKeyProviderB.key() ^ 0xa0868868),
										(char) (XorKeyProviderC.key() ^ 0x3fb232b5)),
									StringDecoder.decodeWithThreeKeys("",
										(char) (XorKeyProviderB.key() ^ 0xa086888f),
										(char) (XorKeyProviderA.key() ^ 0xaad33bc9),
										(char) (XorKeyProviderD.key() ^ 0xb718d4ab)));
							}
							KonyWeb webView = (KonyWeb) luaWidget
								.getViewForAutomation();
							// The tap is made on the UI thread inside the synchronized block, so
							// the caller is released only after clickAtPosition has returned.
							TouchActions.clickAtPosition(webView,
							browserCoordinates[0], browserCoordinates[1]);
							lock.notify();
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,
				StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyProviderD.key() ^ 0xb718d474),
					(char) (XorKeyProviderB.key() ^ 0xa08688b7),
					(char) (XorKeyProviderB.key() ^ 0xa086883b)),
			e.toString());
		}
	}
	
	/**
	 * Clicks one cell of a data grid. rowIndex picks an entry from the grid's row list, and
	 * colIndex picks a column from that row's column array. The column's id is then the key into
	 * the row's map of column views, which gives the view to tap.
	 */
	public static void clickOnDataGrid(Object[] reference, final int rowIndex,
		final int colIndex) {
		
		final LuaWidget luaWidget = KonyAutomationUtil
			.getLuaWidget(reference);

		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						synchronized (lock) {
							KonyDataGrid kdg = null;
							if (luaWidget == null
								|| luaWidget.getType().intern() != StringDecoder.decodeWithThreeKeys("",
									(char) (XorKeyProviderC.key() ^ 0x3fb2324c),
									(char) (XorKeyProviderD.key() ^ 0xb718d42e),
									(char) (XorKeyProviderD.key() ^ 0xb718d4ac))) {
									lock.notify();
									throw new LuaError(
									208,
									StringDecoder.decodeWithTwoKeys("",
										(char) (XorKeyProviderD.key() ^ 0xb718d403),
										(char) (XorKeyProviderB.key() ^ 0xa0868832)),
									StringDecoder.decodeWithThreeKeys("",
										(char) (XorKeyProviderA.key() ^ 0xaad33b5d),
										(char) (XorKeyProviderA.key() ^ 0xaad33bde),
										(char) (XorKeyProviderC.key() ^ 0x3fb232b0)));
							} else {
								kdg = (KonyDataGrid) luaWidget.getViewForAutomation();
							}
							// Both views come from the same LuaWidget. The row data is read from
							// the KonyDataGrid obtained through getViewForAutomation, while the
							// tap is sent to the view returned by getWidget, and the cell offset
							// is measured against that same view.
							View dataGrid = luaWidget.getWidget();
							
							ArrayList<KonyDataGrid.RowInfo> rowList = kdg.getRowsInfo();
							// A rowIndex past the end of the row list is ignored without an error.
							// For a grid with 4 rows, rowIndex 4 skips the click, and the runnable
							// only notifies.
							if (rowList.size()>rowIndex){
								KonyDataGrid.RowInfo ri = rowList.get(rowIndex);
								KonyDataGrid.ColumnInfo ci = (KonyDataGrid.ColumnInfo) ri.getColumnsInfo().getColumnsArray().get(colIndex);
								String key =
								ci.getColumnId();
								View clickableView = (View) ri.getColViews().get(key);
								
								int[] buttonWindowLocation = new int[2];
								int[] viewWindowLocation = new int[2];

								clickableView
									.getLocationOnScreen(buttonWindowLocation);

								dataGrid.getLocationOnScreen(viewWindowLocation);

								// The tap point is the cell's screen position minus the grid's
								// screen position, which is the cell's top-left corner relative to
								// the grid. For example, a cell at screen (340, 820) in a grid at
								// (20, 600) gives x = 320 and y = 220.
								final int x = buttonWindowLocation[0]
									- viewWindowLocation[0];
								final int y = buttonWindowLocation[1]
									- viewWindowLocation[1];
							
								TouchActions.clickAtPosition(dataGrid, x, y);
							}
							
							lock.notify();
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,
				StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyProviderA.key() ^ 0xaad33bca),
					(char) (XorKeyProviderB.key() ^ 0xa08688ea),
					(char) (XorKeyProviderD.key() ^ 0xb718d4aa)),
			e.toString());
		}
	}

	/**
	 * Centres a map on latitude and longitude, then reports a map click at that point. The caller
	 * stays blocked until the camera animation ends or is cancelled, because the UI-thread
	 * runnable itself never notifies.
	 */
	public static void clickOnMap(Object[] reference, final float latitude,
		final float longitude) {

		final LuaWidget luaWidget = KonyAutomationUtil
			.getLuaWidget(reference);

		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {

					@Override
					public void run() {

						synchronized (lock) {
							if (luaWidget == null
								|| luaWidget.getType().intern() != StringDecoder.decodeWithThreeKeys("",
									(char) (XorKeyProviderA.key() ^ 0xaad33b44),
									(char) (XorKeyProviderA.key() ^ 0xaad33bd6),
									(char) (XorKeyProviderB.key() ^ 0xa086883a))) {
									lock.notify();
									throw new LuaError(
									208,
									StringDecoder.decodeWithTwoKeys("",
										(char) (XorKeyProviderC.key() ^ 0x3fb232fd),
										(char) (XorKeyProviderC.key() ^ 0x3fb232bb)),
									StringDecoder.decodeWithThreeKeys("",
										(char) (XorKeyProviderA.key() ^ 0xaad33b09),
										(char) (XorKeyProviderB.key() ^ 0xa08688ba),
										(char) (XorKeyProviderC.key() ^ 0x3fb232b2)));
							}

							// The map view is cast to KonyMapV2 and its GoogleMap is animated with
							// CameraUpdateFactory.newLatLng. That call moves the camera centre to
							// the point and keeps the current zoom.
							final KonyMapV2 map = (KonyMapV2) luaWidget.getViewForAutomation();

							// The waiting caller is released by the camera callback, not here.
							map.getGoogleMap().animateCamera(CameraUpdateFactory
							.newLatLng(new LatLng(latitude, longitude)),
								new GoogleMap.CancelableCallback() {

									// An animation that is stopped before it ends, for instance by
									// another camera move, still notifies. The caller then
									// returns, but no click is reported.
									@Override
									public void onCancel() {
										synchronized (lock) {
											lock.notify();
										}
									}

									@Override
									public void onFinish() {
										// onFinish runs after the camera has reached the point.
										// The click is delivered by calling the map's onMapClick
										// with the same coordinates, not by a touch event on the
										// screen.
										synchronized (lock) {
											map.onMapClick(new LatLng(latitude, longitude));
											lock.notify();
										}
									}

								});
						}

					}

				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,
				StringDecoder.decodeWithThreeKeys("",
					(char) (XorKeyProviderA.key() ^ 0xaad33b02),
					(char) (XorKeyProviderA.key() ^ 0xaad33b6d),
					(char) (XorKeyProviderA.key() ^ 0xaad33b2b)),
			e.toString());
		}
	}

    /**
     * Taps the marker of the pin whose stored latitude and longitude equal lat and lng exactly,
     * with no tolerance. The map is first centred on the pin, and the tap is made once the
     * animation ends. When no pin matches, the call fails with error 208.
     */
    public static void clickOnPinMap(final Object[] widgetTableVal, final float lat, final float lng) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widgetTableVal);
        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (luaWidget == null || (luaWidget.getType().intern() != StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23272), (char) (XorKeyProviderA.getKey() ^ 0xaad33b7a), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ab))))
                                 {
                                lock.notify();
                                throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232cb), (char) (XorKeyProviderC.getKey() ^ 0x3fb2329e), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)), StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb232e5), (char) (0xb718d4ab ^ XorKeyProviderD.getKey())));
                            }
                            final KonyMapV2 mapView = (KonyMapV2) luaWidget.getViewForAutomation();
                            ArrayList<KonyMap.PinLocationData> pinLocations = mapView.getPinLocations();
                            // counter is declared outside the loop so that its final value shows
                            // whether the loop broke on a match. With 3 pins and no match it ends
                            // at 3, equal to the size, and the error branch runs. A match at index
                            // 1 breaks with counter at 1, and a map with no pins ends at 0, which
                            // also equals the size.
                            int counter = 0;
                            for (counter = 0; counter < pinLocations.size(); counter++) {
                                final KonyMap.PinLocationData pinLocation = pinLocations.get(counter);
                                if (pinLocation.lat == lat && pinLocation.lng == lng) {
                                    final Marker selectedMarker = (Marker) pinLocation.getMarker();
                                    mapView.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pinLocation.lat, pinLocation.lng)), new GoogleMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            synchronized (lock) {
                                                // The marker's screen point is computed only after
                                                // the camera move has finished, because the
                                                // projection maps positions for the camera as it is
                                                // now. The tap goes to that pixel of the map view,
                                                // and the caller is released afterwards.
                                                Point point = mapView.getGoogleMap().getProjection().toScreenLocation(selectedMarker.getPosition());
                                                TouchActions.clickAtPosition(mapView, point.x, point.y);
                                                lock.notify();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            synchronized (lock) {
                                                lock.notify();
                                            }

                                        }
                                    });
                                    // break stops at the first matching pin, so two pins with the
                                    // same coordinates get a single tap, and only one camera
                                    // callback is registered.
                                    break;
                                }
                            }
                            if (counter == pinLocations.size()) {
                                lock.notify();
                                throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23284), (char) (XorKeyProviderA.getKey() ^ 0xaad33be2), (char) (XorKeyProviderD.getKey() ^ 0xb718d4aa)), StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa0868808), (char) (XorKeyProviderC.getKey() ^ 0x3fb232ba)));
                            }

                        }
                    }
                });
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2326f), (char) (XorKeyProviderD.getKey() ^ 0xb718d46f), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b0)), e.toString());
        }

    }

    /**
     * Selects a pin's callout. After centring the map on the pin with the exact lat and lng, it
     * calls the map's select listener with that pin, but only if some callout for the pin is
     * showing; otherwise it fails with error 208.
     */
    public static void clickOnPinCalloutMap(final Object[] widgetTableVal, final float lat, final float lng) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widgetTableVal);
        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (luaWidget == null || (luaWidget.getType().intern() != StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa086880e), (char) (XorKeyProviderB.getKey() ^ 0xa0868838))))  {
                                lock.notify();
                                throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23285), (char) (XorKeyProviderD.getKey() ^ 0xb718d43d), (char) (XorKeyProviderB.getKey() ^ 0xa086883c)), StringDecoder.decode("", (char) (XorKeyProviderA.getKey() ^ 0xaad33bfb), (char) (XorKeyProviderB.getKey() ^ 0xa0868894), (char) (XorKeyProviderD.getKey() ^ 0xb718d4ad)));
                            }
                            final KonyMapV2 mapView = (KonyMapV2) luaWidget.getViewForAutomation();
                            ArrayList<KonyMap.PinLocationData> pinLocations = mapView.getPinLocations();
                            int counter = 0;
                            for (counter = 0; counter < pinLocations.size(); counter++) {
                                final KonyMap.PinLocationData pinLocation = pinLocations.get(counter);
                                if (pinLocation.lat == lat && pinLocation.lng == lng) {
                                    mapView.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pinLocation.lat, pinLocation.lng)), new GoogleMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            synchronized (lock) {
                                                Marker selectedMarker = (Marker) pinLocation.getMarker();
                                                // Any one of three signs counts as a shown callout:
                                                // the marker's info window is visible, the map's
                                                // dialog exists and is showing, or the pin itself
                                                // reports its callout as shown.
                                                if (selectedMarker.isInfoWindowShown() || (mapView.getDialog() != null && mapView.getDialog().isShowing()) || pinLocation.isCalloutShown()) {
                                                    mapView.getOnSelectListener().onSelection(pinLocation);
                                                } else {
                                                    // This error is raised inside the camera callback,
                                                    // right after notify. It therefore surfaces on the
                                                    // UI thread, while the caller's wait ends and the
                                                    // caller returns without an exception. The notify
                                                    // after the if/else is not reached on this path.
                                                    lock.notify();
                                                    throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa0868812), (char) (XorKeyProviderD.getKey() ^ 0xb718d407), (char) (XorKeyProviderB.getKey() ^ 0xa0868839)), StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa086882d), (char) (XorKeyProviderB.getKey() ^ 0xa0868832)));
                                                }
                                                lock.notify();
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
                            if (counter == pinLocations.size()) {
                                lock.notify();
                                throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb2328d), (char) (XorKeyProviderB.getKey() ^ 0xa0868832)), StringDecoder.decode("", (char) (XorKeyProviderB.getKey() ^ 0xa086881e), (char) (XorKeyProviderC.getKey() ^ 0x3fb232b6)));
                            }

                        }
                    }
                });
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200, StringDecoder.decode("", (char) (XorKeyProviderC.getKey() ^ 0x3fb23202), (char) (XorKeyProviderB.getKey() ^ 0xa0868833)), e.toString());
        }

    }

	/**
	 * Clicks one row of a segment widget. The row is given by a Lua table holding either {row} or
	 * {section, row}, and the click path depends on whether the widget is a recycler segment or a
	 * page view.
	 */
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
							// With a single entry, the section defaults to 0: {4} means section 0,
							// row 4, while {1, 4} means section 1, row 4. The entries arrive as
							// Lua numbers in Double form and are cut to int, so 4.7 becomes 4.
							if (tableList.size() == 1) {
								secIndex = 0;
								rowIndex = (int) ((double) tableList.get(0));
							} else {
								secIndex = (int) ((double) tableList.get(0));
								rowIndex = (int) ((double) tableList.get(1));
							}
							// A null widget or a widget of another type is not an error in this
							// method. The else branch at the end only notifies, so nothing is
							// clicked and the caller returns normally.
							if (luaWidget != null && luaWidget.getType().intern() == StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d414), (char) (XorKeyProviderD.key() ^ 0xb718d4aa))) {
								if (luaWidget instanceof LuaRecyclerSegUI) {
									final KonyRecyclerView curRecyView = (KonyRecyclerView) luaWidget.getViewForAutomation();
									final int firstVisibleItemPosition = ((LinearLayoutManager) curRecyView.getLayoutManager()).findFirstVisibleItemPosition();
									int lastVisibleItemPosition = ((LinearLayoutManager) curRecyView.getLayoutManager()).findLastVisibleItemPosition();
									// getRowIndexAt turns the section and row pair into a flat
									// adapter position. A result of -1 means the pair does not
									// exist, and that raises LuaError 204 after the caller has
									// been released.
									final int rowIndexVal = ((LuaRecyclerSegUI) luaWidget).getmSegDataModel().getRowIndexAt(secIndex, rowIndex);
									if (rowIndexVal == -1) {
										lock.notify();
										throw new LuaError(204, StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d4cd), (char) (XorKeyProviderB.key() ^ 0xa0868839)), StringDecoder.decode("", (char) (XorKeyProviderD.key() ^ 0xb718d423), (char) (XorKeyProviderA.key() ^ 0xaad33b2b)));
									}
									// findViewHolderForAdapterPosition only finds holders that are
									// currently laid out. An off-screen row is therefore clicked
									// only after scrolling stops. For example, with positions 3 to
									// 8 visible, position 12 gets a scroll listener first and then
									// a smooth scroll to it. The listener is added before the
									// scroll starts so that the idle state is not missed.
									if (rowIndexVal < firstVisibleItemPosition || rowIndexVal > lastVisibleItemPosition) {
										curRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
											@Override
											public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
												synchronized (lock) {
													if (newState == RecyclerView.SCROLL_STATE_IDLE) {
														RecyclerView.ViewHolder viewHolder = curRecyView.findViewHolderForAdapterPosition(rowIndexVal);
														viewHolder.itemView.performClick();
														// The listener removes itself at the first idle
														// state. Later scrolls of the same list then neither
														// click again nor notify a caller that has already
														// returned.
														curRecyView.removeOnScrollListener(this);
														lock.notify();
													}
												}
											}
										});
										curRecyView.smoothScrollToPosition(rowIndexVal);
									} else {
										// A position that lies between the first and last visible
										// positions is clicked at once, and the caller is released
										// straight away.
										RecyclerView.ViewHolder viewHolder = curRecyView.findViewHolderForAdapterPosition(rowIndexVal);
										viewHolder.itemView.performClick();
										lock.notify();
									}
								} else if (luaWidget instanceof LuaSegUIPageView) {
									final LuaSegUIPageView segUIPageView = (LuaSegUIPageView) luaWidget;
									final KonySegUIPageView segPageView = (KonySegUIPageView) luaWidget.getViewForAutomation();
									final int absoluteRowIndex = KonyAutomationUtil.getAbsRowIndex(((LuaSegUIPageView) luaWidget).getSectionInfoList(), secIndex, rowIndex);
									if (absoluteRowIndex != -1) {

										// The pager jumps to the page without animation, and only
										// when the page differs from the current one. The click is
										// then posted 500 ms later through the activity handler,
										// and the caller stays blocked in wait until that delayed
										// runnable notifies.
										if (segPageView.seguiViewPager.getCurrentItem() != absoluteRowIndex) {
											segPageView.seguiViewPager.setCurrentItem(absoluteRowIndex, false);
										}
										KonyMain.getActivity_handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												synchronized (lock) {
													// The view that is clicked is reached as child 0 of
													// child 0 of the page adapter's container. The
													// delayed runnable takes the lock again before
													// touching the views and notifying.
													ViewGroup container = (ViewGroup) segUIPageView.getAdapter().getContainer().getChildAt(0);
													View currentWidget = container.getChildAt(0);
													currentWidget.performClick();
													lock.notify();
												}
											}
										}, 500);
									} else {
										// A result of -1 from getAbsRowIndex means the section and
										// row were not found. Unlike the recycler path, which
										// raises 204, this path releases the caller without an
										// error.
										lock.notify();
									}
								} else {
									lock.notify();
									throw new LuaError(208, StringDecoder.decodeAlt("", (char) (XorKeyProviderD.key() ^ 0xb718d48d), (char) (XorKeyProviderC.key() ^ 0x3fb23245), (char) (XorKeyProviderB.key() ^ 0xa086883c)), StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868859), (char) (XorKeyProviderA.key() ^ 0xaad33b2c)));
								}
							} else {
								lock.notify();
							}
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException interruptedException) {
			interruptedException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb232c9), (char) (XorKeyProviderC.key() ^ 0x3fb23259), (char) (XorKeyProviderA.key() ^ 0xaad33b2a)), e.toString());
		}
	}



	/**
	 * Brings up the tab whose id equals tabId. Three tab layouts are handled, and the class of the
	 * widget's view decides which one applies. Each layout branch releases the caller before
	 * returning.
	 */
	public static void clickTabPane(final Object[] obj, final String tabId) {
		final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(obj);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							View currentWidget = luaWidget.getWidget();
							// The first layout is a KonyTabWidget whose reported widget type
							// matches. A tab's index in getTabs is also used as the index of its
							// header among the tab host's header children.
							if (currentWidget instanceof IKonyWidget
									&& ((IKonyWidget) currentWidget).getKonyWidgetType().intern() == StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb23223), (char) (XorKeyProviderB.key() ^ 0xa0868832))) {
								KonyTabWidget tabWidget = (KonyTabWidget) currentWidget;
								View tabHeaderView;
								for (int index = 0; index < tabWidget.getTabs().size(); index++) {
									KonyTabWidget.KonyTab currentTab = tabWidget.getTabs().get(index);
									if (currentTab.getTabId().equals(tabId)) {
										tabHeaderView = ((KonyTabWidget) luaWidget.getWidget()).getTabHost().getTabWidget().getChildAt(index);
										// The header is tapped at (0, 0) through TouchActions.
										// This is the same point performClick uses for any widget.
										TouchActions.clickAtPosition(tabHeaderView, 0.0f, 0.0f);
										lock.notify();
										return;
									}
								}
								// When no tab id matches, this branch and the collapsible branch
								// still notify and return, so an unknown tabId is silently ignored
								// rather than reported.
								lock.notify();
								return;
							} else if (currentWidget instanceof Kony2DScrollView) {

								// For a Kony2DScrollView, the collapsible widget must be the first
								// child of a KonyBoxLayout that is itself the scroll view's first
								// child. The casts throw on any other arrangement of views.
								KonyCollapsibleWidget konyCollapsibleWidget = (KonyCollapsibleWidget) ((KonyBoxLayout) ((Kony2DScrollView) currentWidget).getChildAt(0)).getChildAt(0);
								View tabHeaderView;
								for (int index = 0; index < konyCollapsibleWidget.getTabsList().size(); index++) {
									if (konyCollapsibleWidget.getTabsList().get(index).getTabId().equals(tabId)) {
										tabHeaderView = konyCollapsibleWidget.getTabsList().get(index).getTabContent().getTabHeader();
										TouchActions.clickAtPosition(tabHeaderView, 0.0f, 0.0f);
										lock.notify();
										return;
									}
								}
								lock.notify();
								return;
							} else if (currentWidget instanceof LinearLayout) {
								// In the pager layout, each page is a Kony2DScrollView whose first
								// child carries the tab id as its tag. The pager moves with
								// animation and only when the match is not already current. The
								// caller is released at once, without waiting for the page
								// animation to end.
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
								// Any other view class is a type error 208, raised after the
								// caller has been released.
								lock.notify();
								throw new LuaError(208, StringDecoder.decodeAlt("", (char) (XorKeyProviderC.key() ^ 0x3fb2321f), (char) (XorKeyProviderC.key() ^ 0x3fb232e7), (char) (XorKeyProviderB.key() ^ 0xa086883e)), StringDecoder.decode("", (char) (XorKeyProviderB.key() ^ 0xa0868822), (char) (XorKeyProviderD.key() ^ 0xb718d4af)));
							}
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException interruptedException) {
			interruptedException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decode("", (char) (XorKeyProviderC.key() ^ 0x3fb232d6), (char) (XorKeyProviderB.key() ^ 0xa086883a)), e.toString());
		}
	}

    /**
     * Closes the callout of the pin at exactly lat and lng. The marker's info window is hidden if
     * it is shown; otherwise the map's dialog is dismissed if it is showing. With neither open, or
     * with no matching pin, the call fails with LuaError 208.
     */
    public static void dissmissCalloutMap(final Object[] args, final float lat, final float lng) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(args);
        try {
            synchronized (lock){
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock){
                            if(luaWidget != null && luaWidget.getType().intern() == StringDecoder.decodeThree("",
                                    (char) (XorKeyProviderC.key() ^ 0x3fb2320a),
                                    (char) (XorKeyProviderD.key() ^ 0xb718d4bc),
                                    (char) (XorKeyProviderD.key() ^ 0xb718d4a9))){
                                KonyMapV2 konyMap = (KonyMapV2) luaWidget.getViewForAutomation();
                                final ArrayList<KonyMap.PinLocationData> pinLocList = konyMap.getPinLocations();
                                // As in clickOnPinMap, iter equal to the list size after the loop
                                // means no pin matched. This includes a map with no pins, where
                                // iter stays 0.
                                int iter = 0;
                                for (iter=0; iter< pinLocList.size(); iter++){
                                    final KonyMap.PinLocationData pinLocationData = pinLocList.get(iter);
                                    if(pinLocationData.lat == lat && pinLocationData.lng == lng){
                                        Marker marker = (Marker) pinLocationData.getMarker();
                                        if(marker.isInfoWindowShown()){
                                            marker.hideInfoWindow();
                                        } else {
                                            if(konyMap.getDialog() != null && konyMap.getDialog().isShowing()){
                                                konyMap.getDialog().dismiss();
                                            } else {
                                                lock.notify();
                                                throw new LuaError(208,
                                                        StringDecoder.decodeTwo("",
                                                                (char) (XorKeyProviderD.key() ^ 0xb718d4ac),
                                                                (char) (XorKeyProviderB.key() ^ 0xa086883c)),
                                                        StringDecoder.decodeTwo("",
                                                                (char) (XorKeyProviderC.key() ^ 0x3fb23222),
                                                                (char) (XorKeyProviderD.key() ^ 0xb718d4af)));
                                            }
                                        }
                                        break;
                                    }
                                }
                                if(iter == pinLocList.size()){
                                    lock.notify();
                                    throw new LuaError(208,
                                            StringDecoder.decodeTwo("",
                                                    (char) (XorKeyProviderA.key() ^ 0xaad33bec),
                                                    (char) (XorKeyProviderA.key() ^ 0xaad33b2c)),
                                            StringDecoder.decodeThree("",
                                                    (char) (XorKeyProviderB.key() ^ 0xa08688a0),
                                                    (char) (XorKeyProviderA.key() ^ 0xaad33bbb),
                                                    (char) (XorKeyProviderA.key() ^ 0xaad33b2a)));
                                }
                                // This notify is reached only after a match that hid an info
                                // window or dismissed a dialog. Every failing path has already
                                // notified and thrown before getting here.
                                lock.notify();
                            } else {
                                // Here a null widget or one of another type is an error, whereas
                                // clickOnRowSegment ignores such a widget.
                                lock.notify();
                                throw new LuaError(208,
                                        StringDecoder.decodeTwo("",
                                                (char) (XorKeyProviderA.key() ^ 0xaad33bd7),
                                                (char) (XorKeyProviderB.key() ^ 0xa086883e)),
                                        StringDecoder.decodeThree("",
                                                (char) (XorKeyProviderC.key() ^ 0x3fb2321c),
                                                (char) (XorKeyProviderA.key() ^ 0xaad33bbf),
                                                (char) (0xa086883e ^ XorKeyProviderB.key())));
                            }
                        }
                    }
                });
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeThree("",
                            (char) (XorKeyProviderB.key() ^ 0xa086884d),
                            (char) (XorKeyProviderD.key() ^ 0xb718d4a4),
                            (char) (XorKeyProviderB.key() ^ 0xa0868839)),e.toString());
        }
    }

    /**
     * Fires the pull-to-refresh event of a recycler segment. When the list is scrolled away from
     * its top, it first scrolls back to position 0, and the event waits for that scroll to settle.
     * A widget that is null, of another type or not a LuaRecyclerSegUI raises 208.
     */
    public static void executePullEventOnSegment(final Object[] args) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(args);
        try {
            synchronized (lock){
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock){
                            if(luaWidget != null && luaWidget.getType().intern() == StringDecoder.decodeTwo("",
                                    (char) (XorKeyProviderB.key() ^ 0xa0868849),
                                    (char) (XorKeyProviderB.key() ^ 0xa086883b))
                                    && luaWidget instanceof LuaRecyclerSegUI){
                                final KonyRecyclerView recyclerView = (KonyRecyclerView) luaWidget.getViewForAutomation();
                                final LuaRecyclerSegUI recyclerSegUI = (LuaRecyclerSegUI) luaWidget;
                                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                if(recyclerSegUI.getiCustomScrollEvents().isPullToRefreshEnable()){
                                    // The check treats positions 0 and 1 alike. A first visible
                                    // position of 0 is bumped to 1, and 1 stays 1; both take the
                                    // immediate branch. A first visible position of 5 is not 1, so
                                    // the event waits for the scroll to position 0.
                                    if (firstVisibleItemPosition == 0)
                                        firstVisibleItemPosition++;
                                    if(firstVisibleItemPosition != 1){
                                        // The listener is registered before smoothScrollToPosition
                                        // starts, so the idle state after the scroll cannot be
                                        // missed. The listener fires onPullToRefresh, removes
                                        // itself and releases the caller.
                                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                synchronized (lock){
                                                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                                                        recyclerSegUI.getiCustomScrollEvents().onPullToRefresh();
                                                        recyclerView.removeOnScrollListener(this);
                                                        lock.notify();
                                                    }
                                                }
                                            }
                                        });
                                        recyclerView.smoothScrollToPosition(0);
                                    } else {
                                        // Near the top, the scroll to 0 is started and the event
                                        // is fired at once, without waiting for that short scroll
                                        // to end.
                                        recyclerView.smoothScrollToPosition(0);
                                        recyclerSegUI.getiCustomScrollEvents().onPullToRefresh();
                                        lock.notify();
                                    }
                                } else {
                                    // With pull-to-refresh disabled, nothing scrolls and no event
                                    // fires. The caller is released without an error.
                                    lock.notify();
                                }
                            } else {
                                lock.notify();
                                throw new LuaError(208,
                                        StringDecoder.decodeTwo("",
                                                (char) (XorKeyProviderC.key() ^ 0x3fb23248),
                                                (char) (XorKeyProviderB.key() ^ 0xa086883e)),
                                        StringDecoder.decodeTwo("",
                                                (char) (XorKeyProviderA.key() ^ 0xaad33bcc),
                                                (char) (XorKeyProviderA.key() ^ 0xaad33b2c)));
                            }
                        }
                    }
                });
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeThree("",
                            (char) (XorKeyProviderC.key() ^ 0x3fb2323e),
                            (char) (XorKeyProviderA.key() ^ 0xaad33bdb),
                            (char) (XorKeyProviderB.key() ^ 0xa086883e)),e.toString());
        }
    }

    /**
     * Fires the push-to-refresh event of a recycler segment. When the list is far from its end, it
     * first scrolls to the last position, and the event waits for that scroll to settle.
     */
    public static void executePushEventOnSegment(final Object[] args) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(args);
        try {
            synchronized (lock){
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock){
                            if(luaWidget != null && luaWidget.getType().intern() == StringDecoder.decodeTwo("",
                                    (char) (XorKeyProviderD.key() ^ 0xb718d4f1),
                                    (char) (XorKeyProviderC.key() ^ 0x3fb232b6))
                                    && luaWidget instanceof LuaRecyclerSegUI){
                                final KonyRecyclerView recyclerView = (KonyRecyclerView) luaWidget.getViewForAutomation();
                                final LuaRecyclerSegUI recyclerSegUI = (LuaRecyclerSegUI) luaWidget;
                                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                                // itemCount holds the last position, which is the item count minus
                                // 1. With 20 items it is 19. A last visible position of 19 is
                                // lowered to 18; 18 means the list is at its end and the event
                                // fires at once. A last visible position of 10 waits for the
                                // scroll to 19 first.
                                int itemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount() - 1;
                                if(recyclerSegUI.getiCustomScrollEvents().isPushToRefreshEnable()){
                                    if (lastVisibleItemPosition == itemCount)
                                        lastVisibleItemPosition--;
                                    // The test mirrors the pull case: only the last two positions
                                    // count as already at the end. The listener is registered
                                    // before the scroll starts so its idle state is not missed.
                                    if(lastVisibleItemPosition != itemCount - 1){
                                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                synchronized (lock){
                                                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                                                        recyclerSegUI.getiCustomScrollEvents().onPushToRefresh();
                                                        recyclerView.removeOnScrollListener(this);
                                                        lock.notify();
                                                    }
                                                }
                                            }
                                        });
                                        recyclerView.smoothScrollToPosition(itemCount);
                                    } else {
                                        recyclerView.smoothScrollToPosition(itemCount);
                                        recyclerSegUI.getiCustomScrollEvents().onPushToRefresh();
                                        lock.notify();
                                    }
                                } else {
                                    lock.notify();
                                }
                            } else {
                                lock.notify();
                                throw new LuaError(208,
                                        StringDecoder.decodeTwo("",
                                                (char) (XorKeyProviderC.key() ^ 0x3fb23254),
                                                (char) (XorKeyProviderD.key() ^ 0xb718d4a9)),
                                        StringDecoder.decodeTwo("",
                                                (char) (XorKeyProviderB.key() ^ 0xa08688b0),
                                                (char) (XorKeyProviderA.key() ^ 0xaad33b2e)));
                            }
                        }
                    }
                });
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeThree("",
                            (char) (XorKeyProviderA.key() ^ 0xaad33bb0),
                            (char) (XorKeyProviderD.key() ^ 0xb718d47a),
                            (char) (XorKeyProviderC.key() ^ 0x3fb232b0)),e.toString());
        }
    }

    /**
     * Returns, in a one-element array, the clone box of the view for a segment row. For a recycler
     * segment it comes from the row's view holder, and for a page view from the page's holder. The
     * element stays null for a null widget, a widget of another type, or a page-view row that is
     * not found.
     */
    public static Object[] getItemFromSegment(final Object[] widget, final LuaTable table) {
        // result is a one-element array so that the runnable and the listeners, which may only
        // capture effectively final locals, can still store the clone box for the caller to read
        // after wait returns.
        final Object[] result = new Object[1];
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widget);


        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                synchronized (lock) {
                                    // _x is the section and _y the row. {3} gives section 0 and
                                    // row 3, while {2, 3} gives section 2 and row 3. The final
                                    // copies x and y below are what the inner classes capture.
                                    int _x = 0;
                                    int _y = 0;
                                    //Extracting data from the table that has been passed
                                    final Vector list = table.list;

                                    if (list.size() == 1) {
                                        _y = ((Double) list.get(0)).intValue();

                                    }

                                    else {
                                        _x = ((Double) list.get(0)).intValue();
                                        _y = ((Double) list.get(1)).intValue();
                                    }
                                    final int y = _y;
                                    final int x = _x;

                                    // A null widget or a widget of another type goes to the last
                                    // else, which only notifies. The method then returns an array
                                    // holding null rather than raising an error.
                                    if (luaWidget != null && luaWidget.getType().intern() == StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b3b), (char)(XorKeyProviderA.getKey() ^ 0xaad33b29))) {
                                        if (luaWidget instanceof LuaRecyclerSegUI) {
                                            final KonyRecyclerView recyclerView = (KonyRecyclerView) luaWidget.getViewForAutomation();
                                            int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                                            final int rowIndex = ((LuaRecyclerSegUI) luaWidget).getmSegDataModel().getRowIndexAt(x, y);

                                            if (rowIndex == -1) {
                                                lock.notify();
                                                throw new LuaError(204,
                                                        StringDecoder.decodeMessage("", (char)(XorKeyProviderB.getKey() ^ 0xa086885f), (char)(XorKeyProviderB.getKey() ^ 0xa0868800), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b6)),
                                                        StringDecoder.decodeString("", (char)(XorKeyProviderB.getKey() ^ 0xa0868848), (char)(XorKeyProviderB.getKey() ^ 0xa0868839)));
                                            }

                                            if (!(rowIndex < firstVisibleItemPosition || rowIndex > lastVisibleItemPosition)) {
                                                result[0] = ((KonyRecyclerBaseAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(rowIndex)).cloneBox;
                                                lock.notify();
                                            }

                                            else {
                                                //Once scrolling stops, the selected row is on screen and its clone box can be read
                                                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                    @Override
                                                    public void onScrollStateChanged(RecyclerView _recyclerView, int newState) {
                                                        synchronized (lock) {
                                                            // 0 is the value of RecyclerView.SCROLL_STATE_IDLE,
                                                            // the state the other listeners in this class test
                                                            // by name. The holder is looked up only once
                                                            // scrolling has stopped, because only laid-out rows
                                                            // have one.
                                                            if (newState == 0) {
                                                                result[0] = ((KonyRecyclerBaseAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(rowIndex)).cloneBox;
                                                                _recyclerView.removeOnScrollListener(this);
                                                                lock.notify();
                                                            }
                                                        }
                                                    }
                                                });
                                                recyclerView.smoothScrollToPosition(rowIndex);
                                            }
                                        }
                                        else if (luaWidget instanceof LuaSegUIPageView) {
                                            KonySegUIPageView pageView = (KonySegUIPageView) luaWidget.getViewForAutomation();
                                            final LuaWidget w = luaWidget;
                                            final LuaSegUIPageView lp = (LuaSegUIPageView) w;
                                            int rowIndex = KonyAutomationUtil.getAbsRowIndex(lp.getSectionInfoList(), x, y);
                                            if (rowIndex != -1) {
                                                //Bring the selected page into view
                                                if (pageView.seguiViewPager.getCurrentItem() != rowIndex) {
                                                    // Here the page view's own scrollToPosition moves
                                                    // the page, where clickOnRowSegment calls
                                                    // setCurrentItem. The read is delayed by 500 ms so
                                                    // that it happens after the move.
                                                    pageView.scrollToPosition(rowIndex);
                                                }
                                                //Adding delay to read the page after scrolling has finished
                                                KonyMain.getActivity_handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        synchronized (lock) {
                                                            final LuaSegUIPageView.PageViewAdapter.ViewHolder selectedItem =
                                                                    (LuaSegUIPageView.PageViewAdapter.ViewHolder) (((ViewGroup) lp.getAdapter().getContainer().getChildAt(0)).getChildAt(0).getTag());
                                                            // The holder is the tag of child 0 of child 0 of the
                                                            // adapter's container. Its clone box is stored
                                                            // before notify releases the caller.
                                                            result[0] = selectedItem.getCloneBox();
                                                            lock.notify();
                                                        }
                                                    }
                                                }, 500L);
                                            }
                                            else {
                                                lock.notify();
                                            }
                                        }
                                        else {
                                            //Release the waiting caller before failing
                                            lock.notify();
                                            throw new LuaError(208,
                                                    StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33bd7), (char)(XorKeyProviderD.getKey() ^ 0xb718d4a8)),
                                                    StringDecoder.decodeMessage("", (char)(XorKeyProviderB.getKey() ^ 0xa08688c5), (char)(XorKeyProviderA.getKey() ^ 0xaad33bf5), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b2)));
                                        }
                                    }
                                    else {
                                        lock.notify();
                                    }
                                }
                            }
                        });
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }

        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33bb7), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2a)), e.toString());
        }
        // A new array is returned holding the same element. If the caller is the UI thread, it
        // does not wait, so a clone box stored later by a scroll listener or by the delayed
        // runnable is never seen in the returned array.
        return new Object[]{result[0]};
    }

    /**
     * Opens the camera of a camera widget through LuaCamera.openCamera. The caller is released as
     * soon as openCamera returns on the UI thread. A null widget or one of another type raises
     * 208.
     */
    public static void launchCamera(final Object[] widget) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(widget);

        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                synchronized (lock) {

                                    if (luaWidget == null || luaWidget.getType().intern() != StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d48e), (char)(XorKeyProviderA.getKey() ^ 0xaad33b28))) {
                                        //The widget is not a camera, so release the waiting caller before failing

                                        lock.notify();
                                        throw new LuaError(208,
                                                StringDecoder.decodeMessage("", (char)(XorKeyProviderC.getKey() ^ 0x3fb232fe), (char)(XorKeyProviderA.getKey() ^ 0xaad33b69), (char)(XorKeyProviderD.getKey() ^ 0xb718d4a8)),
                                                StringDecoder.decodeMessage("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b00), (char)(XorKeyProviderA.getKey() ^ 0xaad33b3b), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2f)));
                                    }
                                    //Carry out camera click action
                                    else {
                                        ((LuaCamera) luaWidget).openCamera();
                                        // notify follows openCamera directly, so the call does not
                                        // wait for anything that openCamera may start afterwards.
                                        lock.notify();
                                    }
                                }
                            }
                        });
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeMessage("", (char)(XorKeyProviderB.getKey() ^ 0xa0868801), (char)(XorKeyProviderD.getKey() ^ 0xb718d4bd), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b5)), e.toString());
        }
    }

    /**
     * Opens the activity's options menu on the UI thread and waits until the call returns. A log
     * entry is written once the call completes.
     */
    public static void openAppMenu() {
        try {
            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                synchronized (lock) {
                                    KonyMain.getActContext().openOptionsMenu();
                                    lock.notify();
                                }
                            }
                        }
                );
                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
            }
        }
        catch (InterruptedException ie) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char)(XorKeyProviderB.getKey() ^ 0xa0868854), (char)(XorKeyProviderB.getKey() ^ 0xa0868838)), StringDecoder.decodeString("", (char)(XorKeyProviderA.getKey() ^ 0xaad33b2c), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b5)));
            ie.printStackTrace();
        }
        catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d492), (char)(XorKeyProviderB.getKey() ^ 0xa086883d)), StringDecoder.decodeString("", (char)(XorKeyProviderC.getKey() ^ 0x3fb232e8), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b6)));
            e.printStackTrace();
            throw new LuaError(200,
                    StringDecoder.decodeString("", (char)(XorKeyProviderC.getKey() ^ 0x3fb2320d), (char)(XorKeyProviderA.getKey() ^ 0xaad33b2d)), e.toString());
        }
        // This log is also reached after an InterruptedException, because that catch neither
        // returns nor throws. Only the general Exception catch skips it by throwing LuaError 200.
        KonyApplication.getKonyLoggerInstance().log(1, StringDecoder.decodeString("", (char)(XorKeyProviderD.getKey() ^ 0xb718d483), (char)(XorKeyProviderA.getKey() ^ 0xaad33b21)), StringDecoder.decodeMessage("", (char)(XorKeyProviderD.getKey() ^ 0xb718d4d2), (char)(XorKeyProviderA.getKey() ^ 0xaad33b56), (char)(XorKeyProviderC.getKey() ^ 0x3fb232b1)));
    }

    /**
     * Taps any widget at (0, 0) of its automation view. There is no type check, and a null widget
     * only notifies, so nothing happens and no error is raised.
     */
    public static void performClick(final Object[] os) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(os);

        try {

            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {
                            public void run() {
                                synchronized(lock) {

                                    if(luaWidget != null) {
                                        // The tap runs inside the synchronized block on the UI
                                        // thread, so the caller returns only after clickAtPosition
                                        // has finished.
                                        TouchActions.clickAtPosition(luaWidget.getViewForAutomation(), 0.0F, 0.0F);
                                    }

                                    lock.notify();
                                }
                            }

                        });

                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();


            }
        }catch (InterruptedException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();

            throw new LuaError(200,
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderB.key() ^ 0xa08688fb),
                            (char) (XorKeyProviderA.key() ^ 0xaad33b2e)), e.toString());
        }
    }

    /**
     * Simulates pressing the keyboard action key on a text widget. Which listener is called
     * depends on the widget type, a null widget does nothing, and any other type raises 208.
     */
    public static void pressNextOnKeypad(final Object[] os) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(os);

        try {

            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {
                            public void run() {
                                synchronized(lock) {
                                    // The synthetic key event uses the current uptime as both down
                                    // time and event time, action ACTION_DOWN, key code ENTER, the
                                    // virtual keyboard device and FLAG_EDITOR_ACTION. It is passed
                                    // straight to a listener and never dispatched to the view.
                                    final long uptimeMillis = SystemClock.uptimeMillis();
                                    final KeyEvent event = new KeyEvent(
                                            uptimeMillis,
                                            uptimeMillis,
                                            KeyEvent.ACTION_DOWN,
                                            KeyEvent.KEYCODE_ENTER,
                                            0,
                                            0,
                                            KeyCharacterMap.VIRTUAL_KEYBOARD,
                                            0,
                                            KeyEvent.FLAG_EDITOR_ACTION);

                                    if(luaWidget != null) {
                                        final String widgetType = luaWidget.getType().intern();

                                        // When the type matches the first name, the widget is
                                        // treated as a LuaTextField2. Its editor-action listener
                                        // is called with the EditText, IME_ACTION_DONE and the key
                                        // event, as if the keyboard's action key had been pressed.
                                        if (widgetType == StringDecoder.decodeTriple("",
                                                (char) (XorKeyProviderB.key() ^ 0xa08688e7),
                                                (char) (XorKeyProviderC.key() ^ 0x3fb232a3),
                                                (char) (XorKeyProviderB.key() ^ 0xa086883d))) {
                                            final EditText editText = (EditText) luaWidget.getWidget();
                                            ((LuaTextField2)luaWidget).editActionKeyListener
                                                    .onEditorAction(
                                                            editText,
                                                            EditorInfo.IME_ACTION_DONE,
                                                            event);
                                        } else if (widgetType == StringDecoder.decodePair("",
                                                (char) (XorKeyProviderA.key() ^ 0xaad33b5e),
                                                (char) (XorKeyProviderC.key() ^ 0x3fb232b6))) {
                                            // When the type matches the second name, the widget is
                                            // treated as a LuaTextArea2. Instead of an editor
                                            // action, its focus listener is called with hasFocus
                                            // false, which simulates the field losing focus.
                                            final EditText editText = (EditText) luaWidget.getWidget();
                                            ((LuaTextArea2)luaWidget).editFocusChangeListener
                                                    .onFocusChange(editText, false);
                                        } else {
                                            lock.notify();

                                            throw new LuaError(
                                                    208,
                                                    StringDecoder.decodeTriple("",
                                                            (char) (XorKeyProviderC.key() ^ 0x3fb232e2),
                                                            (char) (XorKeyProviderA.key() ^ 0xaad33b7e),
                                                            (char) (XorKeyProviderB.key() ^ 0xa0868838)),
                                                    StringDecoder.decodePair("",
                                                            (char) (XorKeyProviderD.key() ^ 0xb718d461),
                                                            (char) (XorKeyProviderA.key() ^ 0xaad33b2f)));
                                        }

                                    }

                                    // This notify covers a null widget and both matched types. The
                                    // wrong-type branch has already notified before throwing.
                                    lock.notify();
                                }
                            }

                        });

                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();


            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();

            throw new LuaError(200,
                    StringDecoder.decodePair("",
                            (char) (XorKeyProviderD.key() ^ 0xb718d4f7),
                            (char) (XorKeyProviderB.key() ^ 0xa0868839)), e.toString());
        }
    }

    public static void retakeImage(final Object[] os) {
        KonyAutomationUtil.getLuaWidget(os);

        try {

            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {
                            public void run() {
                                synchronized(lock) {
                                    lock.notify();
                                }
                            }

                        });

                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();


            }
        }catch (InterruptedException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();

            throw new LuaError(200,
                    StringDecoder.decodeTriple("",
                            (char) (XorKeyProviderD.key() ^ 0xb718d4df),
                            (char) (XorKeyProviderA.key() ^ 0xaad33b6c),
                            (char) (XorKeyProviderB.key() ^ 0xa086883b)), e.toString());
        }
    }

    /**
     * Fires the reaching-end event of a recycler segment, after scrolling to the end when the end
     * is not in view. A null widget, another type or a widget that is not LuaRecyclerSegUI all
     * raise 208.
     */
    public static void scrollToEndSegment(final Object[] os) {
        final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(os);

        try {

            synchronized (lock) {
                KonyMain.runOnMainThread(
                        new Runnable() {
                            public void run() {
                                synchronized(lock) {
                                    if(luaWidget == null || luaWidget.getType().intern() != StringDecoder.decodeTriple("",
                                            (char) (XorKeyProviderC.key() ^ 0x3fb232f0),
                                            (char) (XorKeyProviderC.key() ^ 0x3fb23291),
                                            (char) (XorKeyProviderB.key() ^ 0xa086883b)) || (!(luaWidget instanceof LuaRecyclerSegUI))) {
                                        lock.notify();
                                        throw new LuaError(208,
                                                StringDecoder.decodeTriple("",
                                                        (char) (XorKeyProviderB.key() ^ 0xa086888d),
                                                        (char) (XorKeyProviderA.key() ^ 0xaad33b48),
                                                        (char) (XorKeyProviderD.key() ^ 0xb718d4ab)),
                                                StringDecoder.decodePair("",
                                                        (char) (XorKeyProviderB.key() ^ 0xa08688e4),
                                                        (char) (XorKeyProviderB.key() ^ 0xa086883a)));
                                    }

                                    final KonyRecyclerView recyclerView = (KonyRecyclerView) luaWidget.getViewForAutomation();
                                    final LuaRecyclerSegUI recyclerSegUI = (LuaRecyclerSegUI) luaWidget;
                                    // dataRowsCount is used directly as the adapter position to
                                    // reach. With 30 data rows and positions 22 to 30 visible,
                                    // position 30 is in view and onReachingEnd fires at once. With
                                    // positions 5 to 12 visible, the list first scrolls to
                                    // position 30.
                                    final int dataRowsCount = recyclerSegUI.getmSegDataModel().getDataRowsCount();
                                    final int firstVisiblePos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                    final int lastVisiblePos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                                    // Both bounds are inclusive, so a count equal to the first or
                                    // the last visible position counts as in view and takes the
                                    // immediate branch.
                                    if (dataRowsCount >= firstVisiblePos && dataRowsCount <= lastVisiblePos) {
                                        recyclerSegUI.getiCustomScrollEvents().onReachingEnd();
                                        lock.notify();
                                    } else {
                                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(RecyclerView recyclerView, int id) {
                                                synchronized(lock) {
                                                    if (id == RecyclerView.SCROLL_STATE_IDLE) {
                                                        recyclerSegUI.getiCustomScrollEvents().onReachingEnd();
                                                        recyclerView.removeOnScrollListener(this);
                                                        lock.notify();
                                                    }
                                                }
                                            }
                                        });

                                        // The listener added just above fires onReachingEnd at the
                                        // first idle state, then removes itself and releases the
                                        // caller.
                                        recyclerView.smoothScrollToPosition(dataRowsCount);
                                    }
                                }
                            }

                        });

                if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();


            }
        }catch (InterruptedException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();

            throw new LuaError(200,
                    StringDecoder.decodeTriple("",
                            (char) (XorKeyProviderC.key() ^ 0x3fb232a5),
                            (char) (XorKeyProviderB.key() ^ 0xa08688ea),
                            (char) (XorKeyProviderA.key() ^ 0xaad33b2c)), e.toString());
        }
    }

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
							// section and rowIndex start at 0, so {7} gives section 0, row 7, and
							// {2, 7} gives section 2, row 7. The entries must be Double, or the
							// casts throw on the UI thread.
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
											lock.notify();
											throw new LuaError(204,
													StringDecoder.decodePair("",
															(char) (XorKeyProviderC.key() ^ 0x3fb23249),
															(char) (XorKeyProviderC.key() ^ 0x3fb232b2)),
													StringDecoder.decodeTriple("",
															(char) (XorKeyProviderC.key() ^ 0x3fb2320f),
															(char) (XorKeyProviderA.key() ^ 0xaad33b23),
															(char) (XorKeyProviderC.key() ^ 0x3fb232b3)));
										}
										// The row is only scrolled to and never clicked. When it
										// is already visible, the caller is released at once;
										// otherwise it is released by the listener at the first
										// idle state.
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
										// Only a LuaSegUIPageView may go on to the page path. Any
										// other widget that matches the type name but is not a
										// LuaRecyclerSegUI raises 208.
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
										// The page view is moved only for a found index that
										// differs from the current page. The caller is released
										// straight away, without waiting for the move to finish.
										// An index of -1 is skipped without an error.
										if (index != -1
												&& kPageView.seguiViewPager
														.getCurrentItem() != index)
											kPageView.scrollToPosition(index);
										lock.notify();
									}
								} else {
									// A widget of another type is ignored, and the caller is
									// released without an error.
									lock.notify();
								}
							}
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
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
		// Targets section 0, row 0 of a recycler segment. Any widget that does not reach the
		// recycler branch falls through to the shared 208 error at the end of the runnable.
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
										// getRowIndexAt(0, 0) gives the adapter position of the
										// first data row. -1 means the segment has no such row and
										// raises 204.
										int indexPath = ((LuaRecyclerSegUI) targetWidget)
												.getmSegDataModel()
												.getRowIndexAt(0,0);
										if (indexPath == -1) {
											lock.notify();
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
											// When the first row is already visible, the
											// reaching-beginning event fires at once, without any
											// scroll.
											recyclerWidget
													.getiCustomScrollEvents()
													.onReachingBegining();
											lock.notify();
										}
										// return skips the shared error below. That error is
										// reached for a null widget, another type, or a widget of
										// the matching type that is not LuaRecyclerSegUI.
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
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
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

	/**
	 * Toggles one or more check boxes of a check group. key may be a Double index or a String key;
	 * a key of any other class changes nothing and raises no error.
	 */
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
							// toggle flips the box, so selecting an item that is already checked
							// unchecks it. Calling the method twice with the same key leaves the
							// item as it was.
							if (key instanceof Double) {
								int index = ((Double) key).intValue();
								if (index >= 0 && list.size() > index) {
									// Only indexes from 0 to size - 1 are used. For 3 items, index
									// 3 or -1 is ignored without an error.
									list.get(index).getCheckBox().toggle();

								}
							} else if (key instanceof String) {
								String idKey = (String) key;
								// The loop does not stop at the first match. Every item whose key
								// equals idKey is toggled, so items sharing a key flip together.
								for (int i = 0; i < list.size(); i++) {
									if (list
											.get(i).key.equals(idKey)) {
										list.get(i).getCheckBox().toggle();
									}
								}
							}
							lock.notify();
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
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

	/**
	 * Selects list box items by Double index or by String key, through the list's
	 * performItemClick. That call runs the list's item-click listener as a user's tap would.
	 */
	public static void selectListBoxItem(Object[] argumentValues, Object value) {
		final LuaWidget listboxWidget = KonyAutomationUtil.getLuaWidget(argumentValues);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						synchronized (lock) {
							if ((listboxWidget == null) || (!(listboxWidget.getType().intern() == StringDecoder.decode("", (char) (0x3fb23257 ^ XorKeyProviderC.getKey()), (char) (0x3fb232b1 ^ XorKeyProviderC.getKey()))))) {
								lock.notify();
								throw new LuaError(208, StringDecoder.decode("", (char) (0xb718d41e ^ XorKeyProviderD.getKey()), (char) (0x3fb232b4 ^ XorKeyProviderC.getKey())), StringDecoder.decodeKeyed("", (char) (0xb718d4b8 ^ XorKeyProviderD.getKey()), (char) (0xa0868824 ^ XorKeyProviderB.getKey()), (char) (0xaad33b28 ^ XorKeyProviderA.getKey())));
							} else {
								KonyListBox actualListBox = (KonyListBox) listboxWidget.getViewForAutomation();
								ArrayAdapter<KonyListBox.DataObject> adapter = actualListBox.getDataAdapter();
								if (value instanceof Double) {
									int selectIndex = ((Double) value).intValue();
									// Only the upper bound is checked here. For an adapter of 4
									// items, index 4 is skipped. The clicked view is built by the
									// adapter's getView with no recycled view and no parent, and
									// the index is used as both position and id.
									if (adapter.getCount() > selectIndex) {
										actualListBox.performItemClick(adapter.getView(selectIndex, null, null), selectIndex, selectIndex);
									}
								} else if (value instanceof String) {
									String selectValue = (String) value;
									// Every item whose key matches is clicked, so duplicate keys
									// give one click for each match.
									for (int i = 0; i < adapter.getCount(); i++) {
										if (adapter.getItem(i).key.equals(selectValue)) {
											actualListBox.performItemClick(adapter.getView(i, null, null), i, i);
										}
									}
								}
								lock.notify();
							}
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeKeyed("", (char) (0x3fb23272 ^ XorKeyProviderC.getKey()), (char) (0x3fb23261 ^ XorKeyProviderC.getKey()), (char) (0xb718d4af ^ XorKeyProviderD.getKey())), e.toString());
		}

	}

	/**
	 * Sets a picker's wheels from value, which holds one key per wheel in wheel order. For
	 * example, {"a", "b"} selects "a" on wheel 0 and "b" on wheel 1.
	 */
	public static void selectPickerViewValue(Object[] argumentValues, final Vector value) {
		final LuaWidget pickerboxWidget = KonyAutomationUtil.getLuaWidget(argumentValues);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						synchronized (lock) {
							if ((pickerboxWidget == null) || (!(pickerboxWidget.getType().intern() == StringDecoder.decodeKeyed("", (char) (0x3fb232ad ^ XorKeyProviderC.getKey()), (char) (0xaad33ba4 ^ XorKeyProviderA.getKey()), (char) (0xaad33b28 ^ XorKeyProviderA.getKey()))))) {
								lock.notify();
								throw new LuaError(208, StringDecoder.decode("", (char) (0xa0868847 ^ XorKeyProviderB.getKey()), (char) (0xa086883a ^ XorKeyProviderB.getKey())), StringDecoder.decode("", (char) (0x3fb23243 ^ XorKeyProviderC.getKey()), (char) (0xb718d4a8 ^ XorKeyProviderD.getKey())));
							} else {
								KonyPickerView actualPickerView = (KonyPickerView) pickerboxWidget.getViewForAutomation();
								// Wheel i is matched against value.get(i), so value needs at least
								// as many entries as the picker has child wheels.
								for (int i = 0; i < actualPickerView.getChildCount(); i++) {
									WheelView childPicker = (WheelView) actualPickerView.getChildAt(i);
									if (childPicker != null) {
										WheelView.WheelAdapter adapter = (WheelView.WheelAdapter) childPicker.getAdapter();
										for (int j = 0; j < adapter.getNumberOfItems(); j++) {
											KonyPickerView.PickerItemInfo itemInfo = (KonyPickerView.PickerItemInfo) childPicker.getAdapter().getItem(j);
											// For each key match, the item is both set as selected
											// and reported through onWheelItemSelected, so picker
											// code that reacts to a selection runs too. When
											// several items share the key, each of them is
											// selected in turn.
											if (itemInfo.key.equals(value.get(i))) {
												actualPickerView.setSelectedItem(i, j);
												actualPickerView.onWheelItemSelected(childPicker, itemInfo);
											}
										}
									}
								}
								lock.notify();
							}
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeKeyed("", (char) (0x3fb2322d ^ XorKeyProviderC.getKey()), (char) (0xa0868865 ^ XorKeyProviderB.getKey()), (char) (0xb718d4a9 ^ XorKeyProviderD.getKey())), e.toString());
		}

	}

	/**
	 * Checks radio buttons of a radio group by Double index or by String key, calling
	 * setChecked(true) on each chosen button. Keys of any other class are ignored.
	 */
	public static void selectRadioGroupItem(Object[] argumentValues, Object value) {
		final LuaWidget radioGroupWidget = KonyAutomationUtil.getLuaWidget(argumentValues);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if ((radioGroupWidget == null) || (!(radioGroupWidget.getType().intern() == StringDecoder.decodeKeyed("", (char) (0xa086881f ^ XorKeyProviderB.getKey()), (char) (0xaad33b57 ^ XorKeyProviderA.getKey()), (char) (0xb718d4a9 ^ XorKeyProviderD.getKey()))))) {
								lock.notify();
								throw new LuaError(208, StringDecoder.decodeKeyed("", (char) (0xaad33bbd ^ XorKeyProviderA.getKey()), (char) (0x3fb232f8 ^ XorKeyProviderC.getKey()), (char) (0xaad33b2d ^ XorKeyProviderA.getKey())), StringDecoder.decode("", (char) (0xb718d4d2 ^ XorKeyProviderD.getKey()), (char) (0x3fb232b7 ^ XorKeyProviderC.getKey())));
							} else {
								KonyRadioGroup actualRadioGroupView = (KonyRadioGroup) radioGroupWidget.getViewForAutomation();
								ArrayList<KonyRadioGroup.DataObject> dataList = actualRadioGroupView.getDataAdapter();
								if (value instanceof Double) {
									int selectIndex = ((Double) value).intValue();
									if (dataList.size() > selectIndex) {
										// setChecked(true) on an already checked button leaves it
										// checked, so, unlike the check group, repeating the call
										// has no further effect.
										dataList.get(selectIndex).getRadioButtonWidget().setChecked(true);
									}
								} else if (value instanceof String) {
									String selectValue = (String) value;
									for (int i = 0; i < dataList.size(); i++) {
										if (dataList.get(i).key.equals(selectValue)) {
											dataList.get(i).getRadioButtonWidget().setChecked(true);
										}
									}
								}
								lock.notify();
							}
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeKeyed("", (char) (0xaad33b64 ^ XorKeyProviderA.getKey()), (char) (0xb718d4ac ^ XorKeyProviderD.getKey()), (char) (0xa086883a ^ XorKeyProviderB.getKey())), e.toString());
		}

	}

	/**
	 * Sets a calendar widget's date and then reports the date as done. A null widget or one of
	 * another type raises 208.
	 */
	public static void setCalendarDate(Object[] argumentValues, final int year, final int month, final int day) {
		final LuaWidget calendarWidget = KonyAutomationUtil.getLuaWidget(argumentValues);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if ((calendarWidget == null) || (!(calendarWidget.getType().intern() == StringDecoder.decode("", (char) (0x3fb232fc ^ XorKeyProviderC.getKey()), (char) (0xaad33b2d ^ XorKeyProviderA.getKey()))))) {
								lock.notify();
								throw new LuaError(208, StringDecoder.decode("", (char) (0x3fb232c5 ^ XorKeyProviderC.getKey()), (char) (0xa0868839 ^ XorKeyProviderB.getKey())), StringDecoder.decode("", (char) (0xb718d47f ^ XorKeyProviderD.getKey()), (char) (0xa086883f ^ XorKeyProviderB.getKey())));
							} else {
								IKonyCalendar actualCalendar = ((LuaCalendar) calendarWidget).getKonyCalendar();
								// setDate is called with day, then month - 1, then year. A
								// script's month 1 arrives as 0 and month 12 as 11.
								actualCalendar.setDate(day, month - 1, year);
								// Only KonyCalendar and KonyGridCalendar report completion, and
								// only when a done listener is set. Any other IKonyCalendar just
								// gets the new date.
								if (actualCalendar instanceof KonyCalendar) {
									OnCalendarDateDoneListener onCalendarDateDoneListener = ((KonyCalendar) actualCalendar).getOndatedoneListener();
									if (onCalendarDateDoneListener != null) {
										onCalendarDateDoneListener.onDateSetDone(true);
									}
								} else if (actualCalendar instanceof KonyGridCalendar) {
									OnCalendarDateDoneListener onCalendarDateDoneListener = ((KonyGridCalendar) actualCalendar).getOndatedoneListener();
									if (onCalendarDateDoneListener != null) {
										onCalendarDateDoneListener.onDateSetDone(true);
									}
								}
								lock.notify();
							}
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, StringDecoder.decode("", (char) (0xb718d491 ^ XorKeyProviderD.getKey()), (char) (0xa086883d ^ XorKeyProviderB.getKey())), e.toString());
		}
	}

	/**
	 * Sets the zoom level of a map widget through KonyMapV2.setZoomLevel. The caller is released
	 * as soon as that call returns.
	 */
	public static void setZoomLevelForMap(final Object[] params, final int zoomLevel) {
		final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(params);

		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != StringDecoder.decode("",
							(char) (XorKeyProviderA.getKeyA() ^ 0xaad33b8c), (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2e))) {
								lock.notify();
								throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderB.getKeyB() ^ 0xa086887f), (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b20)), StringDecoder.decode("", (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b7a), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b2)));
							}

							KonyMapV2 gmap = (KonyMapV2) luaWidget.getViewForAutomation();
							gmap.setZoomLevel(zoomLevel);
							lock.notify();
						}

					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new LuaError(200, StringDecoder.decode("", (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2325f), (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b28)), e1.toString());
		}

	}

	/**
	 * Moves a slider to progress and then reports the end of a drag to the slider's listener.
	 */
	public static void slideSliderView(final Object[] params, final int progress) {
		final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(params);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != StringDecoder.decode("",
							(char) (XorKeyProviderC.getKeyC() ^ 0x3fb232c2), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b7))) {
								lock.notify();
								throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232d9), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b1)), StringDecoder.decode("", (char) (XorKeyProviderD.getKeyD() ^ 0xb718d478), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b4)));
							}

							LuaSeekBar _slider = (LuaSeekBar) luaWidget;
							// fromAutomation is set before setProgress, so it is already true
							// while the progress change is handled. It is left true afterwards.
							_slider.fromAutomation = true;
							KonySeekBar kslider = (KonySeekBar) _slider.getViewForAutomation();
							kslider.setProgress(progress);
							if (_slider.getSeekbarlistener() != null) {
								// onStopTrackingTouch is called after the progress has been set,
								// so a listener that acts only when a drag ends also sees the new
								// value. Without a listener, only the progress changes.
								_slider.getSeekbarlistener().onStopTrackingTouch((KonySeekBar) _slider.getViewForAutomation());
							}
							lock.notify();
						}

					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		} catch (Exception e1) {
			e1.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeThree("", (char) (XorKeyProviderB.getKeyB() ^ 0xa0868834), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb23224), (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4a8)), e1.toString());
		}
	}

	/**
	 * Flips a switch widget through KonySwitch.toggle, so each call reverses its state. A null
	 * widget or one of another type raises 208.
	 */
	public static void toggleSwitch(final Object[] params) {
		final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(params);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public void run() {
						synchronized (lock) {
							if (luaWidget == null || luaWidget.getType().intern() != StringDecoder.decodeThree("",
							(char) (XorKeyProviderC.getKeyC() ^ 0x3fb23250), (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b5b), (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ac))) {
								lock.notify();
								throw new LuaError(208, StringDecoder.decodeThree("", (char) (XorKeyProviderC.getKeyC() ^ 0x3fb23277), (char) (XorKeyProviderD.getKeyD() ^ 0xb718d43e), (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ae)), StringDecoder.decode("", (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b06), (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ad)));
							}

							KonySwitch kswitch = (KonySwitch) luaWidget.getViewForAutomation();
							kswitch.toggle();
							lock.notify();
						}

					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		} catch (Exception e1) {
			e1.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeThree("", (char) (XorKeyProviderB.getKeyB() ^ 0xa08688b9), (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4be), (char) (XorKeyProviderB.getKeyB() ^ 0xa0868838)), e1.toString());
		}
	}

	/**
	 * Types typedString into a text widget of either accepted type. A null widget only notifies,
	 * and any other type raises 208.
	 */
	public static void typeText(final Object[] params, final String typedString) {
		final LuaWidget luaWidget = KonyAutomationUtil.getLuaWidget(params);
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public void run() {
						synchronized (lock) {
							if (luaWidget != null) {
								String widgetType = luaWidget.getType().intern();
								if((widgetType == StringDecoder.decodeThree("", (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2321a), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb23218), (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4ad)))||(widgetType == StringDecoder.decodeThree("", (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2324b), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2323a), (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2e)))) {

									EditText _txtbox = ((KonyTextView2) luaWidget.getViewForAutomation()).getEditTextView();
									char[] charArr = typedString.toCharArray();

                                    String masterString = "";

                                    // The text is set one character at a time, as if it were typed
                                    if(charArr.length==0){
                                    	// An empty string clears the field in one step.
                                    	_txtbox.setText("");
                                    }
                                    else{
                                        // Each pass sets the field to one more character of the
                                        // string. "abc" sets "a", then "ab", then "abc", so
                                        // anything watching the text sees every prefix in order.
                                        for (int i = 0; i < charArr.length; i++) {
                                            masterString = masterString.concat(charArr[i] + "");
                                            _txtbox.setText(masterString);
                                        }
                                    }
                                }
                                else{
                                	lock.notify();
                                    throw new LuaError(208, StringDecoder.decode("", (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232e8), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b5)), StringDecoder.decode("", (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2328d), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232b7)));
                                }
                            }
							lock.notify();
						}

					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		} catch (Exception e1) {
			e1.printStackTrace();
			throw new LuaError(200, StringDecoder.decode("", (char) (XorKeyProviderC.getKeyC() ^ 0x3fb232c5), (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b2f)), e1.toString());
		}
	}

	public static int getRetryCount() {
		return 2;
	}

	public static int getTimeoutSeconds() {
		return 30;
	}


	/** Selects the combo box's item at the index (a number) or with the key (a string). */
	public static void selectComboBoxItem(Object[] argumentValues, final Object value) {
		// There is no null or type check. A null widget or a failed cast throws inside the action,
		// and runAndWait turns that into LuaError 200 for the caller.
		final LuaWidget comboWidget = KonyAutomationUtil.getLuaWidget(argumentValues);
		runAndWait(new Runnable() {
			public void run() {
				KonyComboBox comboBox = (KonyComboBox) comboWidget.getViewForAutomation();
				// Index 2 on a combo of 3 items selects the third item, while 3 or more is
				// ignored.
				if (value instanceof Double && ((Double) value).intValue() < comboBox.getDataAdapter().getCount()) {
					comboBox.setSelection(((Double) value).intValue());
				} else if (value instanceof String) {
					// A String value is passed to setSelectedItem without checking that such an
					// item exists.
					comboBox.setSelectedItem((String) value);
				}
			}
		});
	}

	/** Taps the image strip's image at the index. */
	public static void selectHorizontalImageStrip(Object[] argumentValues, int index) {
		clickAdapterItem(KonyAutomationUtil.getLuaWidget(argumentValues), index);
	}

	/** Taps the image gallery's image at the index. */
	public static void selectImageGallery(Object[] argumentValues, int index) {
		clickAdapterItem(KonyAutomationUtil.getLuaWidget(argumentValues), index);
	}

	/**
	 * Shared by the image strip and the gallery. The automation view is cast to AdapterView, so
	 * any widget whose view is an AdapterView works here.
	 */
	private static void clickAdapterItem(final LuaWidget widget, final int index) {
		runAndWait(new Runnable() {
			public void run() {
				AdapterView<?> items = (AdapterView<?>) widget.getViewForAutomation();
				if (index < items.getCount()) {
					// performItemClick is given a view newly built by the adapter for that index,
					// with the AdapterView as parent, together with the index and the adapter's
					// item id. Indexes at or past getCount() are skipped.
					items.performItemClick(items.getAdapter().getView(index, null, items), index, items.getItemIdAtPosition(index));
				}
			}
		});
	}

	/** Runs the action on the main thread while the calling thread waits; a failure is a script error. */
	private static void runAndWait(final Runnable action) {
		// failure carries an exception from the UI thread back to the caller. This is the one path
		// in the class where an action's error reaches the calling thread.
		final Exception[] failure = new Exception[1];
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					public void run() {
						synchronized (lock) {
							try {
								action.run();
							} catch (Exception e) {
								// The exception is only stored here, so the notify below still
								// runs and the caller is released.
								failure[0] = e;
							}
							// notify runs whether the action succeeded or failed.
							lock.notify();
						}
					}
				});
				// As elsewhere, the caller waits only when it is not the UI thread.
				if (KonyMain.getUIThread() != Thread.currentThread()) lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// failure is checked after the wait. A stored exception is raised as LuaError 200 on the
		// calling thread, with the exception's text as detail.
		if (failure[0] != null) {
			throw new LuaError(200, "", failure[0].toString());
		}
	}

}
