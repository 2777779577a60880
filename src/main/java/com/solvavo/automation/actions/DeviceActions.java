/*
 * Runs device-level actions for an automation runtime: capturing the current form or a widget as
 * an image, forcing screen orientation, sending a back key press, and building a screenshot
 * comparison record. Each action that touches the UI posts a Runnable through
 * KonyMain.runOnMainThread while holding the shared screenshotLock, then waits on that lock,
 * unless already on the UI thread, until the Runnable calls notify. Results come back through
 * one-element arrays. takeScreenshotAndCompare calls compareScreenshot, which saves an image
 * through takeScreenshot and packs metadata into a JSON object; that object is then either
 * reported as a record event or sent over WebsocketForCrossApp, and the reply is awaited in
 * sendComparisonAndWait. The static check fields are read and rewritten at several points but feed
 * no returned or sent value.
 */
package com.solvavo.automation.actions;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.KeyEvent;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.StandardLib;
import com.solvavo.api.imageprocessing.Image;
import com.solvavo.api.io.KonyFile;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.automation.vm.KonyAutomationVM;
import com.solvavo.automation.websocket.WebsocketForCrossApp;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Every member is static, so the class holds no per-instance state; shared state lives in the
 * static fields below.
 */
public class DeviceActions {

	/**
	 * With these starting values and checkExpected defaulting to 0, the repeated check
	 * (checkFactor + checkAddend) * checkFactor % checkDivisor gives (15 + 1) * 15 % 2 = 240 % 2 =
	 * 0, which equals checkExpected, so its branch is not taken.
	 */
	public static int checkDivisor = 2;
	public static int checkAddend = 1;
	public static int checkFactor = 15;
	public static int checkExpected;

	static {
		// Either lookup error is swallowed here so class initialisation carries on to the check
		// below.
		try{
			Class.forName("");
		}catch(NoClassDefFoundError | ClassNotFoundException e){
			// no change
		}
		// Evaluates to 0 != 0 with the starting field values, so the reassignment is skipped
		// during class loading.
		if ((checkFactor + checkAddend) * checkFactor % checkDivisor != checkExpected) {
			checkFactor = fiftyCheckValue();
			checkExpected = 73;
		}
	}

	private static final String encodedKey = StringDecoder.decode(
			"",
			(char)(0xaad33b21 ^ XorKeyProviderA.key()),
			(char)(0xaad33b58 ^ XorKeyProviderA.key()),
			(char)(0xa0868839 ^ XorKeyProviderB.key())
	);


	/**
	 * Single monitor shared by every main-thread handoff in this class. The caller holds it while
	 * posting the Runnable and gives it up only inside wait(), so the Runnable's own synchronized
	 * block cannot reach notify before the caller is waiting.
	 */
	private final static Object screenshotLock = new Object();
	/**
	 * Public static slot written by setComparisionDataFromWebsocket; it stays null until that
	 * setter runs.
	 */
	public static String comparisionDataFromWebsocket = null;
	/**
	 * Sent as a value in the data table built by sendComparisonAndWait.
	 */
	public static String SCREENSHOT_COMPARE_WEBSOCKET_CLIENT_ID = StringDecoder.decode(
			"",
			(char)(0xaad33be7 ^ XorKeyProviderA.key()),
			(char)(0x3fb232dc ^ XorKeyProviderC.key()),
			(char)(0xaad33b2b ^ XorKeyProviderA.key())
	);

	/**
	 * Takes the screenshot, using the active form and every widget present on it, then converts it to a base64 string
	 *
	 * @return base64 Captured image of the widget, or null when there is no current form
	 */
	public static Object captureAsBase64(){
        // A one-element array lets the anonymous Runnable hand back its result, since captured
        // locals must be effectively final. The slot stays null if the capture throws.
        final Object[] objHolder = {null};
        LuaWidget form = LuaForm.getCurrentForm();
        // With no current form the method returns null right away, without taking the lock or
        // posting any work.
        if(form == null){
            return null;
        }

     try{
        // The lock is taken before posting so that the notify inside the Runnable can only happen
        // after this thread has released the monitor in wait().
        synchronized (screenshotLock) {
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (screenshotLock) {
                        try {
                            // The image object is created through the JS VM with the form as its
                            // single constructor argument.
                            Image img = (Image) KonyJSVM.createJSObject(StringDecoder.decode(
                                    "",
                                    (char)(0xaad33bc9 ^ XorKeyProviderA.key()),
                                    (char)(0xb718d429 ^ XorKeyProviderD.key()),
                                    (char)(0xb718d4a8 ^ XorKeyProviderD.key())
                            ), new Object[]{form});
                            RawBytes raw_bytes = img.getImageAsRawBytes(1);
                            // The raw bytes are converted to a base64 string, and that string
                            // becomes the method's result.
                            objHolder[0] = StandardLib.convertToBase64(new Object[]{raw_bytes});
                        } catch (Throwable e) {
                            // Any failure is logged at level 2 with its stack trace and is not
                            // rethrown, so the caller simply receives null.
                            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode(
                                    "",
                                    (char)(0xaad33ba1 ^ XorKeyProviderA.key()),
                                    (char)(0x3fb232a5 ^ XorKeyProviderC.key()),
                                    (char)(0xaad33b28 ^ XorKeyProviderA.key())
                            ), Log.getStackTraceString(e));
                        }
                        // Sits after the try/catch so the waiting caller is woken whether or not
                        // the capture succeeded.
                        screenshotLock.notify();
                    }
                }
            });
            // The wait is skipped on the UI thread, so the method then returns whatever objHolder
            // holds once runOnMainThread has returned.
            if (KonyMain.getUIThread() != Thread.currentThread()) screenshotLock.wait();
        }
        } catch (InterruptedException e) {
            // An interrupt is printed and swallowed, and the method still returns objHolder[0],
            // which may be null.
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        }
        return objHolder[0];
    }

	/**
	 * Used to change the device's orientation
	 *
	 * @param (int) orientation: 0 for portrait, 1 for landscape
	 */
	public static void changeOrientation(final int orientation) {
		try {
			synchronized (screenshotLock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (screenshotLock) {
							// Any value other than 0 or 1 falls to the default case; for example,
							// 2 or -1 both request portrait.
							switch (orientation) {
								case 0:
									KonyMain.getActContext().setRequestedOrientation(
											ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									break;
								case 1:
									KonyMain.getActContext().setRequestedOrientation(
											ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									break;
								default:
									KonyMain.getActContext().setRequestedOrientation(
											ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									break;
							}
							// The notify is issued inside the same monitor, after the orientation
							// request, which releases the caller blocked on the wait below.
							screenshotLock.notify();
						}
					}
				});
				// Same handoff as in captureAsBase64: wait only off the UI thread, holding the
				// monitor that the Runnable needs before it can notify.
				if (KonyMain.getUIThread() != Thread.currentThread()) screenshotLock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,
					StringDecoder.decodeShort(
							"",
							(char)(0x3fb232ab ^ XorKeyProviderC.key()),
							(char)(0xaad33b29 ^ XorKeyProviderA.key())
					),
					e.toString());
		}
	}

	/**
	 * Sends a back button event to the current activity
	 */
	public static void pressBack() {
		try {
			synchronized (screenshotLock) {
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (screenshotLock) {
							// A down event followed by an up event forms one complete press of the
							// back key; both go to the current activity context.
							KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
							KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
							// The notify comes after both key events are dispatched, so a waiting
							// caller resumes only once the press has been sent.
							screenshotLock.notify();
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) screenshotLock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures other than an interrupt surface to the script layer as LuaError code 200.
			throw new LuaError(200,
					StringDecoder.decodeShort(
							"",
							(char)(0xb718d432 ^ XorKeyProviderD.key()),
							(char)(0xb718d4a3 ^ XorKeyProviderD.key())
					),
					e.toString());
		}
	}

	public static void setComparisionDataFromWebsocket(String comparisionDataFromWebsocket) {

		// The value is stored as given, with no check; null is accepted and clears the field.
		DeviceActions.comparisionDataFromWebsocket = comparisionDataFromWebsocket;

		if ((checkFactor + checkAddend) * checkFactor % checkDivisor != checkExpected) {
			checkFactor = fiftyCheckValue();
			checkExpected = fiftyCheckValue();
		}

	}

	/**
	 * Returns the absolute path of the saved image, or throws LuaError code 200 when no image was
	 * written. A null widgetPath captures the current form, and a null imageSuffix names the file
	 * by the current date and time.
	 */
	public static String takeScreenshot(Object[] widgetPath, String imageSuffix) {
		// Both arrays are written by the Runnable and read after the wait, once the monitor has
		// been reacquired.
		final Boolean[] isImageSaved = {false};
		final String[] imageFileName = {""};
		try {
			synchronized (screenshotLock) {
				LuaWidget widget;
				if (widgetPath == null) { // if the user has called the function with null or with no parameters, it should instead take the entire screenshot
					widget = LuaForm.getCurrentForm();
				} else {
					widget = KonyAutomationUtil.getLuaWidget(widgetPath);
				}

				// A path that resolves to no widget throws here. The catch below turns it into
				// LuaError code 200 before any work is posted.
				if (widget == null) {
					throw new Exception(StringDecoder.decode(
							"",
							(char)(0xa08688fe ^ XorKeyProviderB.key()),
							(char)(0xaad33b04 ^ XorKeyProviderA.key()),
							(char)(0x3fb232b3 ^ XorKeyProviderC.key())
					));
				}

				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (screenshotLock) {
							// The timestamp is built on the main thread and used only when
							// imageSuffix is null.
							Date date = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(
									"",
									(char)(0xaad33b5e ^ XorKeyProviderA.key()),
									(char)(0x3fb2328f ^ XorKeyProviderC.key()),
									(char)(0xaad33b2c ^ XorKeyProviderA.key())
							));
							String currentDateTime = sdf.format(date);

							try {
                                String appName = KonyAutomationUtil.getApplicationName(KonyMain.getAppContext());
                                String storageDir = KonyFileSystem.getExternalFilesDir(new Object[] {});
                                // Falls back to the first entry of getExternalFilesDirs when the
                                // single external directory is unavailable. A null or empty list
                                // throws, the inner catch logs it, and isImageSaved stays false,
                                // so the caller gets the not-saved LuaError.
                                if(storageDir == null) {
                                    Log.d(StringDecoder.decodeShort(
                                            "",
                                            (char)(0xaad33bb5 ^ XorKeyProviderA.key()),
                                            (char)(0xaad33b21 ^ XorKeyProviderA.key())
                                    ), StringDecoder.decode(
                                                    "",
                                                    (char)(0xb718d464 ^ XorKeyProviderD.key()),
                                                    (char)(0xa0868871 ^ XorKeyProviderB.key()),
                                                    (char)(0x3fb232b4 ^ XorKeyProviderC.key())
                                            )
                                    );
                                    LuaTable dirs = KonyFileSystem.getExternalFilesDirs(new Object[] {});
                                    if (dirs == null || dirs.size() <= 0) {
                                        throw new Exception(StringDecoder.decode(
                                                "",
                                                (char)(0xb718d494 ^ XorKeyProviderD.key()),
                                                (char)(0x3fb232fa ^ XorKeyProviderC.key()),
                                                (char)(0xb718d4ad ^ XorKeyProviderD.key())
                                        ));
                                    }

                                    // Takes element 0 of the table's backing list and casts it to
                                    // String.
                                    storageDir = (String) dirs.list.get(0);
                                }

                                // The directory is built as storageDir + a fixed segment + appName
                                // + a fixed segment, so images are grouped per application name.
                                String imageDir = storageDir +
                                        StringDecoder.decode(
                                                "",
                                                (char)(0xa08688ae ^ XorKeyProviderB.key()),
                                                (char)(0x3fb232a1 ^ XorKeyProviderC.key()),
                                                (char)(0xb718d4af ^ XorKeyProviderD.key())
                                        ) +
                                        appName +
                                        StringDecoder.decodeShort(
                                                "",
                                                (char)(0xa08688fa ^ XorKeyProviderB.key()),
                                                (char)(0xaad33b28 ^ XorKeyProviderA.key())
                                        );
                                // The file name is the suffix when one is given, otherwise the
                                // timestamp, followed by a fixed ending appended to imageDir.
                                String imagePath = imageDir +
									(imageSuffix != null ? imageSuffix : currentDateTime)
										+ StringDecoder.decode(
                                        "",
                                        (char)(0xaad33b11 ^ XorKeyProviderA.key()),
                                        (char)(0xaad33b6d ^ XorKeyProviderA.key()),
                                        (char)(0xa0868839 ^ XorKeyProviderB.key())
                                );

                                // The mkdirs result is not checked; only the later createFile and
                                // write results decide isImageSaved.
                                File f = new File(imageDir);
                                if(!f.exists()){
                                    f.mkdirs(); //create the directory if it is not already available
                                }

								// The image is built from the resolved widget rather than the
								// whole form; the form is used only when widgetPath was null.
								Image img = (Image) KonyJSVM.createJSObject(StringDecoder.decodeShort(
                                        "",
                                        (char)(0xa086884d ^ XorKeyProviderB.key()),
                                        (char)(0xaad33b2b ^ XorKeyProviderA.key())
                                ), new Object[]{widget});
								RawBytes raw_bytes = img.getImageAsRawBytes(0);
								KonyFile file = KonyFileSystem.getFile(imagePath);
								// An existing file at the same path is removed first, so calling
								// again with the same suffix replaces the earlier image instead of
								// appending to it.
								if (file.isExist()) {
									file.remove(true);
								}
								//Now create file and then write raw bytes to the file.
								if (file.createFile()) {
									isImageSaved[0] = file.write(raw_bytes, true);
								}
								// The path is recorded even if write returned false; in that case
								// the isImageSaved check below throws before the path is returned.
								imageFileName[0] = imagePath;
							} catch (Throwable e) {
								// Errors inside the Runnable are logged at level 2 and not
								// rethrown, so the caller sees only the generic not-saved LuaError
								// raised below.
								KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decode(
										"",
										(char)(0xa08688fa ^ XorKeyProviderB.key()),
										(char)(0xa08688c4 ^ XorKeyProviderB.key()),
										(char)(0xb718d4a8 ^ XorKeyProviderD.key())
								), Log.getStackTraceString(e));
							}
							// The notify runs after the try/catch on every path, so the caller is
							// never left waiting because of a capture error.
							screenshotLock.notify();
						}
					}
				});
				if (KonyMain.getUIThread() != Thread.currentThread()) screenshotLock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200,
					StringDecoder.decode(
							"",
							(char)(0xb718d4b1 ^ XorKeyProviderD.key()),
							(char)(0xa0868861 ^ XorKeyProviderB.key()),
							(char)(0xa086883f ^ XorKeyProviderB.key())
					),
					e.toString());
		}

		if (!isImageSaved[0]) { // every condition where the image is not saved will lead to an error
			throw new LuaError(200,
					StringDecoder.decode(
							"",
							(char)(0xa08688ad ^ XorKeyProviderB.key()),
							(char)(0xa086889b ^ XorKeyProviderB.key()),
							(char)(0xaad33b29 ^ XorKeyProviderA.key())
					),
					StringDecoder.decodeShort(
							"",
							(char)(0x3fb232d7 ^ XorKeyProviderC.key()),
							(char)(0x3fb232ba ^ XorKeyProviderC.key())
					));
		}

		// Reached only when isImageSaved is true.
		return imageFileName[0];
	}

	/**
	 * Takes a screenshot of the given widget, or of the current form when widgetPath is null,
	 * then saves it in the device's storage
	 */
	public static void takeScreenshot(Object widgetPath[]) {

		if ((checkFactor + checkAddend) * checkFactor % checkDivisor != checkExpected) {
			checkFactor = 6;
			checkExpected = 83;
		}

		// The catch rethrows unchanged, so LuaError and other runtime exceptions reach the caller
		// as they are; the path returned by the two-argument overload is discarded.
		try {
			takeScreenshot(widgetPath, null);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Always returns null. Failures reach the caller as LuaError thrown from compareScreenshot or
	 * from sendComparisonAndWait, and a mismatch reported by the websocket reply is raised the
	 * same way.
	 */
	public static Object[] takeScreenshotAndCompare(String imageSuffix, LuaTable opts) {

		KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decode(
				"",
				(char)(0xaad33b14 ^ XorKeyProviderA.key()),
				(char)(0xb718d492 ^ XorKeyProviderD.key()),
				(char)(0xa0868838 ^ XorKeyProviderB.key())
		), StringDecoder.decode(
				"",
				(char)(0xb718d497 ^ XorKeyProviderD.key()),
				(char)(0xa086881c ^ XorKeyProviderB.key()),
				(char)(0xaad33b2a ^ XorKeyProviderA.key())
		));

		// In record mode the comparison data is reported as a record event, otherwise it is sent over the websocket for comparison
		JSONObject jsonResultForCompare = compareScreenshot(imageSuffix, opts);
		// In record mode the JSON result is stored rather than sent, so no websocket round trip
		// happens and no reply is checked.
		if (KonyAutomationVM.getAutomationMode() == KonyAutomationVM.AutomationMode.RECORD) {

			// A plain HashMap with three entries: two fixed strings and, under the third key, the
			// JSON object produced by compareScreenshot.
			HashMap latestEventObject = new HashMap();
			latestEventObject.put(
					StringDecoder.decode(
							"",
							(char)(0xa086882a ^ XorKeyProviderB.key()),
							(char)(0xaad33bc2 ^ XorKeyProviderA.key()),
							(char)(0x3fb232b6 ^ XorKeyProviderC.key())
					),
					StringDecoder.decodeShort(
							"",
							(char)(0xb718d432 ^ XorKeyProviderD.key()),
							(char)(0xaad33b21 ^ XorKeyProviderA.key())
					)
			);

			if ((checkFactor + checkAddend) * checkFactor % checkDivisor != checkExpected) {
				checkFactor = 2;
				checkExpected = fiftyCheckValue();
			}

			latestEventObject.put(
					StringDecoder.decode(
							"",
							(char)(0x3fb23254 ^ XorKeyProviderC.key()),
							(char)(0xaad33b06 ^ XorKeyProviderA.key()),
							(char)(0x3fb232b4 ^ XorKeyProviderC.key())
					),
					StringDecoder.decode(
							"",
							(char)(0x3fb2327d ^ XorKeyProviderC.key()),
							(char)(0xaad33b7e ^ XorKeyProviderA.key()),
							(char)(0xb718d4ac ^ XorKeyProviderD.key())
					)
			);

			latestEventObject.put(
					StringDecoder.decodeShort(
							"",
							(char)(0xaad33b92 ^ XorKeyProviderA.key()),
							(char)(0xa086883b ^ XorKeyProviderB.key())
					),
					jsonResultForCompare
			);
			// Passes null for the two remaining arguments of reportAutomationRecordEvent.
			KonyApplication.getKonyAutomationVM().reportAutomationRecordEvent(latestEventObject, null, null);
		} else {
			// Outside record mode this call blocks on the reply handling inside
			// sendComparisonAndWait and may throw LuaError code 202.
			sendComparisonAndWait(jsonResultForCompare);
		}
		KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeShort(
				"",
				(char)(0x3fb23236 ^ XorKeyProviderC.key()),
				(char)(0xb718d4a8 ^ XorKeyProviderD.key())
		), StringDecoder.decodeShort(
				"",
				(char)(0xa0868840 ^ XorKeyProviderB.key()),
				(char)(0xb718d4a8 ^ XorKeyProviderD.key())
		));
		return null;
	}

	/**
	 * Sends the comparison JSON through the cross-app websocket client, reads the reply, and
	 * throws LuaError code 202 when the reply's boolean flag is false.
	 */
	private static void sendComparisonAndWait(JSONObject jsonResultForCompare) {
		KonyApplication.getKonyLoggerInstance().log(
				0, StringDecoder.decode(
						"",
						(char)(0xa08688e0 ^ XorKeyProviderB.key()),
						(char)(0x3fb232c1 ^ XorKeyProviderC.key()),
						(char)(0xa086883a ^ XorKeyProviderB.key())
				),
				StringDecoder.decode(
						"",
						(char)(0x3fb23233 ^ XorKeyProviderC.key()),
						(char)(0xb718d473 ^ XorKeyProviderD.key()),
						(char)(0xa086883b ^ XorKeyProviderB.key())
				)
		);
		// With no client, the method logs at level 2 and throws LuaError code 202 before building
		// or sending any message.
		if (WebsocketForCrossApp.getCrossAppWebSocketClient() == null) {
			KonyApplication.getKonyLoggerInstance().log(
					2,
					StringDecoder.decodeShort(
							"",
							(char)(0xaad33bef ^ XorKeyProviderA.key()),
							(char)(0x3fb232b5 ^ XorKeyProviderC.key())
					),
					StringDecoder.decodeShort(
							"",
							(char)(0xb718d4be ^ XorKeyProviderD.key()),
							(char)(0xb718d4a8 ^ XorKeyProviderD.key())
					)
			);
			throw new LuaError(
					202,
					StringDecoder.decodeShort(
							"",
							(char)(0x3fb2321e ^ XorKeyProviderC.key()),
							(char)(0x3fb232b6 ^ XorKeyProviderC.key())
					),
					StringDecoder.decodeShort(
							"",
							(char)(0xa0868849 ^ XorKeyProviderB.key()),
							(char)(0xa0868839 ^ XorKeyProviderB.key())
					)
			);
		}

		// The outgoing table carries three entries: SCREENSHOT_COMPARE_WEBSOCKET_CLIENT_ID, a
		// fixed string value, and the comparison JSON.
		LuaTable dataTable = new LuaTable();
		dataTable.setTable(StringDecoder.decodeShort(
				"",
				(char)(0x3fb23284 ^ XorKeyProviderC.key()),
				(char)(0xaad33b2d ^ XorKeyProviderA.key())
		), SCREENSHOT_COMPARE_WEBSOCKET_CLIENT_ID);
		dataTable.setTable(StringDecoder.decode(
				"",
				(char)(0xb718d4dc ^ XorKeyProviderD.key()),
				(char)(0xa0868858 ^ XorKeyProviderB.key()),
				(char)(0x3fb232b1 ^ XorKeyProviderC.key())
		), StringDecoder.decode(
				"",
				(char)(0xa086881f ^ XorKeyProviderB.key()),
				(char)(0xa086885e ^ XorKeyProviderB.key()),
				(char)(0xa086883e ^ XorKeyProviderB.key())
		));

		dataTable.setTable(StringDecoder.decode(
				"",
				(char)(0xa0868885 ^ XorKeyProviderB.key()),
				(char)(0xaad33b3d ^ XorKeyProviderA.key()),
				(char)(0xb718d4aa ^ XorKeyProviderD.key())
		), jsonResultForCompare);
		WebsocketForCrossApp.sendMessage(dataTable);
		// A one-entry table handed to waitForMessage to describe the reply that is awaited.
		LuaTable latestEventObject = new LuaTable();
		latestEventObject.setTable(
				StringDecoder.decodeShort(
						"",
						(char)(0xaad33b15 ^ XorKeyProviderA.key()),
						(char)(0xa086883b ^ XorKeyProviderB.key())
				), StringDecoder.decode(
						"",
						(char)(0xa0868805 ^ XorKeyProviderB.key()),
						(char)(0x3fb232bf ^ XorKeyProviderC.key()),
						(char)(0xa0868838 ^ XorKeyProviderB.key())
				)
		);

		// The reply is expected in result[0] as a LuaTable; the code below relies on that shape.
		Object result[] = WebsocketForCrossApp.waitForMessage(latestEventObject);

		if ((checkFactor + checkAddend) * checkFactor % checkDivisor != zeroCheckValue()) {
			checkFactor = fiftyCheckValue();
			checkExpected = fiftyCheckValue();
		}
		KonyApplication.getKonyLoggerInstance().log(0,
				StringDecoder.decodeShort(
						"",
						(char)(0xb718d410 ^ XorKeyProviderD.key()),
						(char)(0x3fb232b0 ^ XorKeyProviderC.key())
				),
				StringDecoder.decodeShort(
						"",
						(char)(0x3fb2329e ^ XorKeyProviderC.key()),
						(char)(0xa086883a ^ XorKeyProviderB.key())
				) + result);
		// A failed comparison is raised as a LuaError carrying the message from the reply
		Hashtable resultMap = ((LuaTable) result[0]).map;
		if (!(Boolean) resultMap.get(StringDecoder.decodeShort(
				"",
				(char)(0xb718d454 ^ XorKeyProviderD.key()),
				(char)(0xaad33b2f ^ XorKeyProviderA.key())
		))) {
			// The error text is taken from the reply and passed on as the LuaError detail, so a
			// null entry yields a null detail.
			String errorMessage = (String) resultMap.get(StringDecoder.decodeShort(
					"",
					(char)(0xb718d4e2 ^ XorKeyProviderD.key()),
					(char)(0xaad33b21 ^ XorKeyProviderA.key())
			));
			throw new LuaError(
					202,
					StringDecoder.decode(
							"",
							(char)(0xa0868831 ^ XorKeyProviderB.key()),
							(char)(0xaad33b07 ^ XorKeyProviderA.key()),
							(char)(0x3fb232b0 ^ XorKeyProviderC.key())
					),
					errorMessage
			);
		}

		// Logged only when the reply's flag was true.
		KonyApplication.getKonyLoggerInstance().log(0,
				StringDecoder.decodeShort(
						"",
						(char)(0x3fb23200 ^ XorKeyProviderC.key()),
						(char)(0xaad33b28 ^ XorKeyProviderA.key())
				),
				StringDecoder.decode(
						"",
						(char)(0xb718d460 ^ XorKeyProviderD.key()),
						(char)(0x3fb23287 ^ XorKeyProviderC.key()),
						(char)(0xb718d4ac ^ XorKeyProviderD.key())
				)
		);
	}

	/**
	 * Saves a screenshot under a fixed suffix and returns a JSON object describing it: file path,
	 * app name, form, suffix, allowed difference, widget name, resolution, channel and a nested
	 * status object. Outside record mode any failure is rethrown as LuaError code 202. In record
	 * mode the failure is written into the nested status instead.
	 */
	private static JSONObject compareScreenshot(String imageSuffix, LuaTable opt) {
		KonyApplication.getKonyLoggerInstance().log(0,
				StringDecoder.decodeShort(
						"",
						(char)(0xa0868877 ^ XorKeyProviderB.key()),
						(char)(0xa086883c ^ XorKeyProviderB.key())
				),
				StringDecoder.decodeShort(
						"",
						(char)(0xaad33b08 ^ XorKeyProviderA.key()),
						(char)(0x3fb232b1 ^ XorKeyProviderC.key())
				)
		);
		// resultForReplayVM is what the method returns. jsonResultForKMA is nested into it in the
		// finally block and holds the status flag plus, after an error, the message.
		JSONObject resultForReplayVM = new JSONObject();
		JSONObject jsonResultForKMA = new JSONObject();

		boolean screenshotHasErrors = false;
		String errorMessage = null;
		try {
			// A null imageSuffix fails this instanceof test. The LuaError thrown here is caught by
			// the generic catch below, which rethrows a new LuaError outside record mode or marks
			// the status as failed in record mode.
			if (!(imageSuffix instanceof String)) {
				KonyApplication.getKonyLoggerInstance().log(
						2,
						StringDecoder.decodeShort(
								"",
								(char)(0xaad33b1c ^ XorKeyProviderA.key()),
								(char)(0xa0868838 ^ XorKeyProviderB.key())
						),
						StringDecoder.decode(
								"",
								(char)(0x3fb2322a ^ XorKeyProviderC.key()),
								(char)(0x3fb23206 ^ XorKeyProviderC.key()),
								(char)(0x3fb232b3 ^ XorKeyProviderC.key())
						)
				);
				throw new LuaError(
						202,
						StringDecoder.decodeShort(
								"",
								(char)(0xa0868879 ^ XorKeyProviderB.key()),
								(char)(0xa0868832 ^ XorKeyProviderB.key())
						),
						StringDecoder.decodeShort(
								"",
								(char)(0xaad33b13 ^ XorKeyProviderA.key()),
								(char)(0xa0868838 ^ XorKeyProviderB.key())
						)
				);
			}

			// Defaults: a null widgetPath makes takeScreenshot capture the whole current form, and
			// the difference stays 0.0 when opt gives none.
			Object[] widgetPath = null;
			Object widgetName = null;
			double screenshotDifference = 0.0;
			// opt is dereferenced without a null check. A null opt throws NullPointerException,
			// which the generic catch handles like any other failure.
			if (opt.getTable(StringDecoder.decode(
					"",
					(char)(0xb718d47a ^ XorKeyProviderD.key()),
					(char)(0xaad33bdf ^ XorKeyProviderA.key()),
					(char)(0xa086883e ^ XorKeyProviderB.key())
			)).equals(StringDecoder.decodeShort(
					"",
					(char)(0xaad33b5d ^ XorKeyProviderA.key()),
					(char)(0xb718d4a3 ^ XorKeyProviderD.key())
			))) {
				widgetName = opt.getTable(StringDecoder.decodeShort(
						"",
						(char)(0xa0868811 ^ XorKeyProviderB.key()),
						(char)(0xb718d4af ^ XorKeyProviderD.key())
				));
				// A missing widget name, whether Java null or LuaNil.nil, is rejected with
				// LuaError code 202.
				if(widgetName == null || widgetName == LuaNil.nil){
					throw new LuaError(
							202,
							StringDecoder.decodeShort(
									"",
									(char)(0xaad33b3e ^ XorKeyProviderA.key()),
									(char)(0xa0868839 ^ XorKeyProviderB.key())
							),
							StringDecoder.decode(
									"",
									(char)(0x3fb232de ^ XorKeyProviderC.key()),
									(char)(0xb718d4a6 ^ XorKeyProviderD.key()),
									(char)(0xaad33b29 ^ XorKeyProviderA.key())
							)
					);
				}
				if (widgetName instanceof String) {
					String widgetNameStr = (String) widgetName;
					// A name without the separator gets the current form's app name and a joiner
					// prepended, so a bare widget name is qualified before it is split into path
					// parts.
					if (!widgetNameStr.contains(StringDecoder.decode(
							"",
							(char)(0xaad33bb1 ^ XorKeyProviderA.key()),
							(char)(0xa08688ca ^ XorKeyProviderB.key()),
							(char)(0xa086883a ^ XorKeyProviderB.key())
					))) {
						widgetName = LuaForm.getCurrentForm().getAppName()+StringDecoder.decode(
									"",
									(char)(0xaad33b13 ^ XorKeyProviderA.key()),
									(char)(0xa08688d7 ^ XorKeyProviderB.key()),
									(char)(0xaad33b28 ^ XorKeyProviderA.key())
							) + widgetName;
					}
					// split takes its argument as a regular expression, and each resulting part
					// becomes one level of the widget path.
					widgetPath = ((String) widgetName).split(StringDecoder.decodeShort(
							"",
							(char)(0xb718d4fa ^ XorKeyProviderD.key()),
							(char)(0xaad33b28 ^ XorKeyProviderA.key())
					));
				}else if(widgetName instanceof LuaTable){
					// The table is converted to a path array, and widgetName is cleared so no name
					// entry is written into the result later.
					widgetPath = KonyAutomationUtil.convertWidgetListToStringArray(widgetName);
					widgetName = null;
				}else{
					// Any type other than String or LuaTable is rejected with LuaError code 202.
					throw new LuaError(
							202,
							StringDecoder.decodeShort(
									"",
									(char)(0x3fb232df ^ XorKeyProviderC.key()),
									(char)(0x3fb232b4 ^ XorKeyProviderC.key())
							),
							StringDecoder.decodeShort(
									"",
									(char)(0xaad33bf7 ^ XorKeyProviderA.key()),
									(char)(0xb718d4ad ^ XorKeyProviderD.key())
							)
					);
				}
			}

			// The difference is read only when the key is present. The value is converted with a
			// default of 0.00 and cast to Double, so a non-Double result would throw
			// ClassCastException.
			if (opt.getTable(StringDecoder.decodeShort(
					"",
					(char)(0xaad33b36 ^ XorKeyProviderA.key()),
					(char)(0xb718d4a2 ^ XorKeyProviderD.key())
			)) != LuaNil.nil) {
				screenshotDifference = (Double) CommonUtil.getConvertedParamValueOrDefaultValue(opt.getTable(
						StringDecoder.decode(
								"",
								(char)(0x3fb232e9 ^ XorKeyProviderC.key()),
								(char)(0xaad33b84 ^ XorKeyProviderA.key()),
								(char)(0xaad33b2c ^ XorKeyProviderA.key())
						)), 1, 0.00); // returns double value
			}

			// A fixed suffix is passed, so each comparison for the same app overwrites the same
			// image file instead of creating a new timestamped one.
			String takenScreenshotFileName = takeScreenshot(widgetPath, StringDecoder.decodeShort(
					"",
					(char)(0xb718d48e ^ XorKeyProviderD.key()),
					(char)(0xa086883a ^ XorKeyProviderB.key())
			));

			resultForReplayVM.put(
					StringDecoder.decodeShort(
							"",
							(char)(0xaad33b66 ^ XorKeyProviderA.key()),
							(char)(0xa0868833 ^ XorKeyProviderB.key())
					),
					takenScreenshotFileName
			);

			resultForReplayVM.put(StringDecoder.decodeShort(
					"",
					(char)(0xa08688d2 ^ XorKeyProviderB.key()),
					(char)(0xa086883a ^ XorKeyProviderB.key())
			), LuaForm.getCurrentForm().getAppName());
			// Stores the current LuaForm object itself in the JSON, not a name or path.
			resultForReplayVM.put(StringDecoder.decodeShort(
					"",
					(char)(0xaad33b81 ^ XorKeyProviderA.key()),
					(char)(0x3fb232bb ^ XorKeyProviderC.key())
			), LuaForm.getCurrentForm());

			resultForReplayVM.put(
					StringDecoder.decode(
							"",
							(char)(0xb718d440 ^ XorKeyProviderD.key()),
							(char)(0xb718d4cf ^ XorKeyProviderD.key()),
							(char)(0xa086883e ^ XorKeyProviderB.key())
					),
					imageSuffix
			);

			resultForReplayVM.put(
					StringDecoder.decode(
							"",
							(char)(0x3fb23205 ^ XorKeyProviderC.key()),
							(char)(0xaad33b92 ^ XorKeyProviderA.key()),
							(char)(0xb718d4a8 ^ XorKeyProviderD.key())
					),
					screenshotDifference
			);

			if ((checkFactor + checkAddend) * checkFactor % checkDivisor != checkExpected) {
				checkFactor = 90;
				checkExpected = fiftyCheckValue();
			}

			resultForReplayVM.put(
					StringDecoder.decode(
							"",
							(char)(0x3fb23232 ^ XorKeyProviderC.key()),
							(char)(0x3fb2326b ^ XorKeyProviderC.key()),
							(char)(0xa086883c ^ XorKeyProviderB.key())
					),
					opt.getTable(StringDecoder.decodeShort(
							"",
							(char)(0xa08688fc ^ XorKeyProviderB.key()),
							(char)(0xa086883c ^ XorKeyProviderB.key())
					))
			);
			// Set only when a string widget name was given; table paths and whole-form captures
			// leave it out.
			if (widgetName != null) {
				resultForReplayVM.put(
						StringDecoder.decode(
								"",
								(char)(0x3fb23269 ^ XorKeyProviderC.key()),
								(char)(0xa086888f ^ XorKeyProviderB.key()),
								(char)(0xa086883e ^ XorKeyProviderB.key())
						),
						widgetName
				);
			}

			// Device resolution is formatted in the CROSS layout before it is stored.
			String safeAreaDetails = CommonUtil.formatDeviceResolution(
					CommonUtil.getDeviceResolution(),
					CommonUtil.DeviceResolutionFormat.CROSS
			);

			resultForReplayVM.put(
					StringDecoder.decode(
							"",
							(char)(0xb718d4f9 ^ XorKeyProviderD.key()),
							(char)(0x3fb23218 ^ XorKeyProviderC.key()),
							(char)(0xa086883c ^ XorKeyProviderB.key())
					),
					safeAreaDetails
			);
			resultForReplayVM.put(StringDecoder.decodeShort(
					"",
					(char)(0xb718d422 ^ XorKeyProviderD.key()),
					(char)(0xb718d4a3 ^ XorKeyProviderD.key())
			), StringDecoder.decodeShort(
					"",
					(char)(0x3fb232b0 ^ XorKeyProviderC.key()),
					(char)(0x3fb232b5 ^ XorKeyProviderC.key())
			));
			String channel = KonyAutomationUtil.getChannelName();
			// Drops the channel name's last character, for example "abcd" becomes "abc". An empty
			// name makes substring throw, and that failure goes through the generic catch.
			resultForReplayVM.put(StringDecoder.decodeShort(
					"",
					(char)(0x3fb23200 ^ XorKeyProviderC.key()),
					(char)(0xb718d4a8 ^ XorKeyProviderD.key())
			), channel.substring(0, channel.length() - 1));

			// The success flag is written only after every earlier put has succeeded; any throw
			// before this point leaves it unset.
			jsonResultForKMA.put(StringDecoder.decodeShort(
					"",
					(char)(0xb718d42f ^ XorKeyProviderD.key()),
					(char)(0x3fb232bb ^ XorKeyProviderC.key())
			), true);
		} catch (JSONException e) {
			if ((checkFactor + checkAddend) * checkFactor % checkDivisor != checkExpected) {
				checkFactor = fiftyCheckValue();
				checkExpected = 39;
			}
			// JSON write failures are logged at level 0 with the exception message appended.
			KonyApplication.getKonyLoggerInstance().log(
					0,
					StringDecoder.decode(
							"",
							(char)(0xa0868835 ^ XorKeyProviderB.key()),
							(char)(0x3fb23213 ^ XorKeyProviderC.key()),
							(char)(0xaad33b28 ^ XorKeyProviderA.key())
					),
					StringDecoder.decode(
							"",
							(char)(0xa0868881 ^ XorKeyProviderB.key()),
							(char)(0xb718d434 ^ XorKeyProviderD.key()),
							(char)(0x3fb232b0 ^ XorKeyProviderC.key())
					) + e.getMessage()
			);

			// Outside record mode the failure is raised as a LuaError
			if (KonyAutomationVM.getAutomationMode() != KonyAutomationVM.AutomationMode.RECORD) {
				throw new LuaError(
						202,
						StringDecoder.decodeShort(
								"",
								(char)(0xaad33b83 ^ XorKeyProviderA.key()),
								(char)(0x3fb232b4 ^ XorKeyProviderC.key())
						),
						StringDecoder.decodeShort(
								"",
								(char)(0xb718d467 ^ XorKeyProviderD.key()),
								(char)(0xb718d4a2 ^ XorKeyProviderD.key())
						)
								+ e.getMessage()
				);
			}

			// Record mode only: the failure is noted so the finally block can write it into the
			// status object.
			screenshotHasErrors = true;
			errorMessage = e.getMessage();
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(
					0,
					StringDecoder.decodeShort(
							"",
							(char)(0xaad33b1e ^ XorKeyProviderA.key()),
							(char)(0xb718d4ac ^ XorKeyProviderD.key())
					),
					StringDecoder.decode(
							"",
							(char)(0xb718d445 ^ XorKeyProviderD.key()),
							(char)(0xb718d42e ^ XorKeyProviderD.key()),
							(char)(0x3fb232b2 ^ XorKeyProviderC.key())
					) + e.getMessage()
			);

			// Outside record mode the failure is raised as a LuaError
			if(KonyAutomationVM.getAutomationMode() != KonyAutomationVM.AutomationMode.RECORD) {
				throw new LuaError(
						202,
						StringDecoder.decode(
								"",
								(char)(0x3fb23290 ^ XorKeyProviderC.key()),
								(char)(0x3fb23264 ^ XorKeyProviderC.key()),
								(char)(0xa086883e ^ XorKeyProviderB.key())
						),
						StringDecoder.decode(
								"",
								(char)(0x3fb23232 ^ XorKeyProviderC.key()),
								(char)(0xb718d4b5 ^ XorKeyProviderD.key()),
								(char)(0x3fb232b0 ^ XorKeyProviderC.key())
						)
								+ e.getMessage()
				);
			}

			screenshotHasErrors = true;
			errorMessage = e.getMessage();
		} finally {
			try {
				if (screenshotHasErrors) {
					// A failed run in record mode sets the status flag to false and stores the
					// captured message.
					jsonResultForKMA.put(StringDecoder.decode(
							"",
							(char)(0xb718d4f0 ^ XorKeyProviderD.key()),
							(char)(0xb718d4b0 ^ XorKeyProviderD.key()),
							(char)(0xaad33b2b ^ XorKeyProviderA.key())
					), false);
					jsonResultForKMA.put(
							StringDecoder.decodeShort(
									"",
									(char)(0xb718d4b4 ^ XorKeyProviderD.key()),
									(char)(0x3fb232b2 ^ XorKeyProviderC.key())
							),
							errorMessage
					);
				}
				// The nested status object is attached on every path, so a successful run carries
				// true, and a recorded failure carries false with its message.
				resultForReplayVM.put(StringDecoder.decodeShort(
						"",
						(char)(0xa086888a ^ XorKeyProviderB.key()),
						(char)(0x3fb232b5 ^ XorKeyProviderC.key())
				), jsonResultForKMA);
			} catch (JSONException e) {
				// A failure while writing the status is only printed, and the method still returns
				// resultForReplayVM.
				e.printStackTrace();
				if ((checkFactor + checkAddend) * checkFactor % checkDivisor != zeroCheckValue()) {
					checkFactor = fiftyCheckValue();
					checkExpected = fiftyCheckValue();
				}
			}
		}
		KonyApplication.getKonyLoggerInstance().log(0,
				StringDecoder.decode(
						"",
						(char)(0xa086889f ^ XorKeyProviderB.key()),
						(char)(0xa08688f3 ^ XorKeyProviderB.key()),
						(char)(0xb718d4ae ^ XorKeyProviderD.key())
				),
				StringDecoder.decodeShort(
						"",
						(char)(0xaad33b2b ^ XorKeyProviderA.key()),
						(char)(0xb718d4ae ^ XorKeyProviderD.key())
				)
		);
		// In record mode this object is returned even after a failure, carrying the error in its
		// nested status.
		return resultForReplayVM;
	}

	/**
	 * Constant 0, used as a comparison target in the check expressions.
	 */
	public static int zeroCheckValue() {
		return 0;
	}

	/**
	 * Constant 50, used as the replacement value when a check branch is taken.
	 */
	public static int fiftyCheckValue() {
		return 50;
	}
}
