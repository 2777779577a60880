package com.solvavo.automation.actions;

import android.widget.EditText;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.KonySeekBar;
import com.solvavo.api.ui.KonySwitch;
import com.solvavo.api.ui.KonyTextView2;
import com.solvavo.api.ui.LuaSeekBar;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.vm.LuaError;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Automation actions performed on Kony widgets. Each action runs on the main thread
 * while the calling thread waits on the shared lock until the action has finished.
 */
public class WidgetActions {

	private static final Object lock = new Object();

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
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new LuaError(200, StringDecoder.decode("", (char) (XorKeyProviderC.getKeyC() ^ 0x3fb2325f), (char) (XorKeyProviderA.getKeyA() ^ 0xaad33b28)), e1.toString());
		}

	}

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
							_slider.fromAutomation = true;
							KonySeekBar kslider = (KonySeekBar) _slider.getViewForAutomation();
							kslider.setProgress(progress);
							if (_slider.getSeekbarlistener() != null) {
								_slider.getSeekbarlistener().onStopTrackingTouch((KonySeekBar) _slider.getViewForAutomation());
							}
							lock.notify();
						}

					}
				});
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		} catch (Exception e1) {
			e1.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeThree("", (char) (XorKeyProviderB.getKeyB() ^ 0xa0868834), (char) (XorKeyProviderC.getKeyC() ^ 0x3fb23224), (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4a8)), e1.toString());
		}
	}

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
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		} catch (Exception e1) {
			e1.printStackTrace();
			throw new LuaError(200, StringDecoder.decodeThree("", (char) (XorKeyProviderB.getKeyB() ^ 0xa08688b9), (char) (XorKeyProviderD.getKeyD() ^ 0xb718d4be), (char) (XorKeyProviderB.getKeyB() ^ 0xa0868838)), e1.toString());
		}
	}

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
                                    	_txtbox.setText("");
                                    }
                                    else{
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
				lock.wait();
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

}
