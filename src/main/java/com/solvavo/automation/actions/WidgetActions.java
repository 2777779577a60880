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

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

// Widget actions run on the main thread while the calling thread waits on a shared lock.
public class WidgetActions {

	public static int opaqueOffset = 1;
	public static int opaqueResult;

	private static final String loggerTag;

	private static final Object lock;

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
		lock = new Object();
	}

	/**
	 * Clicks on a particular item in app menu by its ID.
	 * @param appMenuItemID The ID of the app menu item to be clicked.
	 */

	public static void clickAppMenuItem(String appMenuItemID) {
		try {
			synchronized (lock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							KonyMain.getActContext().openOptionsMenu();
							KonyMenuItemListener listener = KonyMain.getActContext().getAppmenulistener();
							if (listener != null) {
								Vector<KonyMenuItem> allMenuItems = KonyMain.getActContext().getAppmenuitems();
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
				lock.wait();
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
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
							if (LuaAlert.getAlertsList().size() > 0) {
								KonyAlert alert = (KonyAlert) LuaAlert.getAlertsList().get(0);
								switch(number)
								{
								case 0: 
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
				lock.wait();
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
								lock.notify();
								throw new LuaError(208, StringDecoder.decodeWithTwoKeys("",
										(char) (XorKeyProviderD.key() ^ 0xb718d4a9),
										(char) (XorKeyProviderD.key() ^ 0xb718d4af)),
										StringDecoder.decodeWithThreeKeys("",
										(char) (XorKeyProviderA.key() ^ 0xaad33b62),
										(char) (XorKeyProviderB.key() ^ 0xa08688ba),
										(char) (XorKeyProviderA.key() ^ 0xaad33b2d))); 
							}

							LuaCamera cam = (LuaCamera)target;
							cam.takePicture();
							lock.notify();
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
				lock.wait();
			}
		} catch (InterruptedException ie) {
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



	public static void clearText(Object[] params) {
		final LuaWidget target = (LuaWidget) KonyAutomationUtil.getLuaWidget(params);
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
								KonyTextView2 kons = (KonyTextView2) target.getViewForAutomation();
								kons.getEditTextView().setText("");
								lock.notify();
							}
						}
					}
				});
				lock.wait();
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

}
