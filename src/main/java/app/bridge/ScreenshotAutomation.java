/*
 * Runs UI actions for test automation: pressing back, forcing screen orientation, and capturing
 * the current form or a resolved widget as a PNG file or a base64 string. Every action posts a
 * Runnable to the main thread while the caller holds LOCK, then waits on LOCK; the Runnable does
 * the work and notifies. takeScreenshotAndCompare gets its metadata from parseScreenshotParams,
 * which also saves a screenshot file. In record mode it reports that metadata as a recorded event.
 * Otherwise it sends the metadata over the cross-app socket to the compare client and blocks until
 * the result comes back.
 */
package app.bridge;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.KeyEvent;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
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

public class ScreenshotAutomation {

    /**
     * Monitor shared by every action. The caller holds it while posting, so the Runnable cannot
     * enter its synchronized block until the caller's wait() releases it, and its notify cannot be
     * lost before that wait.
     */
    private final static Object LOCK = new Object();
    public static String compareClientName = "compareClient";

	// Each action is posted to the UI thread; the caller blocks on LOCK until the action has notified it.
	public static void pressBack() {
		try {

			synchronized (LOCK) {

				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (LOCK) {
							try {
								// A down event followed by an up event makes one complete back
								// press.
								KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
								KonyMain.getActContext().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
							} finally {
								// Notifying in finally releases the waiting caller even if
								// dispatching throws.
								LOCK.notify();
							}
						}
					}
				});

				// wait() releases LOCK, which lets the posted Runnable run.
				LOCK.wait();
			}
		} catch (InterruptedException iE) {
			// An interrupt is only printed, and the method returns as if the press had completed.
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure on the caller's side becomes a LuaError with code 200.
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}

	public static void setOrientation(final int orientationMode) {
		try {

			synchronized (LOCK) {

				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (LOCK) {
							try {
							// 0 selects portrait and 1 selects landscape; any other value falls
							// back to portrait.
							switch (orientationMode) {
								case 0:
									KonyMain.getActContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									break;
								case 1:
									KonyMain.getActContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									break;
								default:
									KonyMain.getActContext().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									break;
							}
							} finally {
								LOCK.notify();
							}
						}
					}
				});

				LOCK.wait();
			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}
	}


    /**
     * A null custom name makes the file name a timestamp, and the returned path is discarded.
     */
    public static void captureScreenshot(Object[] widgetPath) {
        captureScreenshotToFile(widgetPath, null);
    }

    /**
     * Returns the saved file path, or throws a LuaError when the write did not report success.
     */
    @SuppressLint("SimpleDateFormat")
    public static String captureScreenshotToFile(Object[] widgetPath, String customName) {
        // One-element arrays let the anonymous Runnable hand results back, because it can only
        // capture effectively final locals.
        final Boolean[] resultStatus = { false };
        final String[] paths = { "" };
        
        try {
            synchronized (LOCK) {
                LuaWidget w;
                
                // A null widgetPath captures the whole current form.
                if (widgetPath == null) {
                    w = com.solvavo.api.ui.LuaForm.getCurrentForm();
                } else {
                    w = WidgetPathResolver.resolveWidget(widgetPath);
                }
                
                // The widget is checked before anything is posted, so a missing widget never
                // reaches the main thread; the catch below turns this exception into a LuaError.
                if (w == null) {
                    throw new Exception("AutomationThread The widget could not be found at the widgetpath. If the widgetpath is right, try using waitFor API before performing widget actions.");
                }
                
                final LuaWidget widget = w;

                KonyMain.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LOCK) {


							Date date = new Date();
							// Day-month-year_hour-minute-second separated by hyphens and an
							// underscore, so the name contains no colons.
							SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
							String imageName = formatter.format(date);

							try {

								String appName = WidgetPathResolver.getAppName(KonyMain.getAppContext());
								String externalFilesDir = StorageUtil.getExternalFilesDir(new Object[0]);
								// Falls back to the first entry of the external files directories.
								// If both lookups fail, the Throwable catch logs it, resultStatus
								// stays false, and the caller throws "Unable to capture
								// screenshot".
								if (externalFilesDir == null) {
									Log.d("AutomationThread", "getExternalFilesDir returned null.Checking getExternalFilesDirs API");
									LuaTable externalFilesDirectories = StorageUtil.getExternalFilesDirs(new Object[0]);
									if (externalFilesDirectories != null && externalFilesDirectories.size() > 0)
										externalFilesDir = (String) externalFilesDirectories.list.get(0);
									else
										throw new Exception("AutomationThread" + "getExternalFilesDir,getExternalFilesDirs returned null");

								}
								// Files go under
								// <externalFilesDir>/Automation/Screenshots/<appName>/; customName
								// "screenshot" yields .../screenshot.png.
								String folderName = externalFilesDir + "/Automation/Screenshots/" + appName + "/";

								String imagePath = folderName + (customName != null ? customName : imageName) + ".png";
								File fnew = new File(folderName);
								if (!fnew.exists())
									fnew.mkdirs();

								KonyImage im = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", new Object[]{widget});
								RawBytes img_rawbytes = im.encode(0);

								KonyFile imageFile = StorageUtil.getKonyFile(imagePath);
								// Deleting any existing file first means a fixed custom name is
								// overwritten on every capture.
								if (imageFile.exists()) {
									imageFile.deleteFile(true);
								}

								// If the file is not writable, resultStatus stays false, so the
								// caller throws even though paths[0] is set.
								if (imageFile.isWritable()) {
									resultStatus[0] = imageFile.write(img_rawbytes, true);
								}
								paths[0] = imagePath;
							} catch (Throwable t) {
								KonyApplication.getInstance().log(2, "AutomationThread", Log.getStackTraceString(t));
							}

							// Reached after the catch has logged any failure inside the try, so
							// the caller also wakes when the capture fails.
							LOCK.notify();
						}
					}
				});

				LOCK.wait();
			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw new LuaError(200, "Jasmine Exception", e.toString());
		}

		// False when the Runnable failed or when an interrupted wait returned before it finished.
		if (resultStatus[0] == false) {
			throw new LuaError(200, "Jasmine Exception", "Unable to capture screenshot");
		}
		return paths[0];
	}

	/**
	 * Returns null when there is no current form; encoding failures are only logged, leaving null.
	 * An interrupt or other caught exception is only printed, so the method returns whatever
	 * base64[0] holds at that point.
	 */
	public static Object captureScreenshotBase64() {
		final Object[] base64 = {null};
		final LuaWidget luaWidget = com.solvavo.api.ui.LuaForm.getCurrentForm();
		if(luaWidget == null) {
			return null;
		}
		try {
			synchronized (LOCK) {

				KonyMain.postToMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (LOCK) {
							try {

								KonyImage im = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", new Object[]{luaWidget});
								RawBytes img_rawbytes = im.encode(1);
								base64[0] = HeadlessConfig.toBase64(new Object[]{img_rawbytes});
							} catch (Throwable t) {
								KonyApplication.getInstance().log(2, "AutomationThread", Log.getStackTraceString(t));
							}

							LOCK.notify();
						}
					}
				});

				LOCK.wait();
			}
		} catch (InterruptedException iE) {
			iE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return base64[0];
	}

	/**
	 * Returns null; failures surface as LuaErrors from the helpers.
	 */
	public static Object[] takeScreenshotAndCompare(String imageName, LuaTable table) {
		KonyApplication.getInstance().log(0, "AutomationThread", "Entry of takeScreenshotAndCompare api ");
		JSONObject metadata = parseScreenshotParams(imageName, table);
        // In record mode the metadata is stored as a recorded screenshotCompare event, and no
        // comparison is requested.
        if (AutomationState.getMode() == AutomationState.AutomationMode.RECORD) {
            HashMap map = new HashMap();
            map.put("ActionType", "screenshotCompare");
            map.put("widgetType", "screenshotCompare");
            map.put("metadata", metadata);
            KonyApplication.getKonyAutomationVM().reportAutomationRecordEvent(map, null, null);
        } else {
            sendScreenshotMessage(metadata);
		}
		KonyApplication.getInstance().log(0, "AutomationThread", "Exit of takeScreenshotAndCompare api ");
		return null;
	}

	/**
	 * Builds the comparison metadata and, as a side effect, saves a screenshot named "screenshot".
	 * In record mode any failure is stored in imageCaptured with status false and a message. In
	 * other modes it is rethrown as a LuaError with code 202, and the metadata is not returned.
	 */
	private static JSONObject parseScreenshotParams(String imageName, LuaTable table) {
		boolean isException = false;
		String exeptionMessage = null;
		Object widgetPathTable = null;
		JSONObject metadata = new JSONObject();
		JSONObject imageCapturedJSONObject = new JSONObject();
		boolean widgetPathIsString = false;
		Object[] convertedWidgetPathPath=null;
		KonyApplication.getInstance().log(0, "AutomationThread", "Entry of takeScreenshotParseParamsAddToJSONObject api ");
		try {
			// imageName is already declared as String, so this check only rejects null. The
			// LuaError thrown here is itself caught by the Exception handler below and wrapped
			// again.
			if (!(imageName instanceof String)) {
				KonyApplication.getInstance().log(2, "AutomationThread", "Invalid imageName is passed for" + "takeScreenshotAndCompare API");
				throw new LuaError(202, "Jasmine Exception",
						"Invalid type is passed for fileName property of takeScreenshotAndCompare API");
			}
			Object screenshotType = table.getTable("screenshotType");
			// Only the "widget" type resolves a path; any other type leaves
			// convertedWidgetPathPath null, so the whole form is captured.
			if (screenshotType.equals("widget")) {

				widgetPathTable = table.getTable("widgetPath");
				if (widgetPathTable == LuaNil.nil || widgetPathTable == null) {
					throw new LuaError(202, "Jasmine Exception",
							"Invalid widgetPath type ");
				} else {

					if (widgetPathTable instanceof String) {
						widgetPathIsString = true;
						String widgetPath = (String) widgetPathTable;
						// A path without a slash gets the current app prefixed. With app "MyApp",
						// "frmHome.btnOk" becomes "MyApp/frmHome.btnOk", which is then split on
						// dots into ["MyApp/frmHome", "btnOk"].
						if (!widgetPath.contains("/")) {
							String appName = com.solvavo.api.ui.LuaForm.getCurrentForm().getAppName();
							widgetPath = appName + "/" + widgetPath;
							widgetPathTable = widgetPath;
						}
						String tempWdPath[] = ((String) widgetPathTable).split("\\.");
						convertedWidgetPathPath = tempWdPath;
					} else if (widgetPathTable instanceof LuaTable) {
						convertedWidgetPathPath = WidgetPathResolver.resolvePath(widgetPathTable);
					} else {
						throw new LuaError(202, "Jasmine Exception",
								"Invalid widgetPath type ");
					}
				}
			}

			double threshold = 0;
			// When threshold is absent it stays 0; otherwise it is converted to a Double with 0.0
			// as the default.
			if (table.getTable("threshold") != LuaNil.nil) {
				threshold = (Double) CommonUtil.getConvertedParamValueOrDefaultValue(table.getTable("threshold"), 1,
						Double.valueOf(0.0));

			}
			String filePath = captureScreenshotToFile(convertedWidgetPathPath, "screenshot");
			metadata.put("filePath", filePath);
			metadata.put("appName", com.solvavo.api.ui.LuaForm.getCurrentForm().getAppName());
			metadata.put("formName", com.solvavo.api.ui.LuaForm.getCurrentForm());
			metadata.put("fileName", imageName);
			metadata.put("threshold", threshold);
			metadata.put("screenshotType", table.getTable("screenshotType"));
			// Only a string path is echoed back, in its app-prefixed form.
			if (widgetPathIsString) {
				metadata.put("widgetPath", widgetPathTable);
			}
			String resolution = CommonUtil.formatDeviceResolution(CommonUtil.getDeviceResolution(), CommonUtil.DeviceResolutionFormat.CROSS);
			metadata.put("resolution", resolution);
			metadata.put("platformName", "Android");
			String channelName = WidgetPathResolver.getChannelName();
			// Drops the last character of the channel name, so "abc" becomes "ab".
			metadata.put("channelName", channelName.substring(0, channelName.length() - 1));
			imageCapturedJSONObject.put("status", true);
		} catch (JSONException e) {
			KonyApplication.getInstance().log(0, "AutomationThread", "JSONException error = " + e.getMessage());
			// Record mode keeps the error in the metadata so the recording can continue.
			if (AutomationState.getMode() == AutomationState.AutomationMode.RECORD) {
				isException = true;
				exeptionMessage = e.getMessage();
				try {
					imageCapturedJSONObject.put("status", false);
					imageCapturedJSONObject.put("message", exeptionMessage);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				throw new LuaError(202, "Jasmine Exception",
						"JSONException in takeScreenshotAndCompare api, error = " + e.getMessage());
			}
		} catch (Exception ex) {
			KonyApplication.getInstance().log(0, "AutomationThread", "Exception error = " + ex.getMessage());
			if (AutomationState.getMode() == AutomationState.AutomationMode.RECORD) {
				isException = true;
				exeptionMessage = ex.getMessage();
				try {
					imageCapturedJSONObject.put("status", false);
					imageCapturedJSONObject.put("message", exeptionMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				throw new LuaError(202, "Jasmine Exception",
						"Exception in takeScreenshotAndCompare api, error = " + ex.getMessage());
			}
		} finally {
			// Runs on every path. On success imageCaptured carries status true; on a rethrow the
			// metadata is still filled in, but it is discarded.
			try {
				if (isException) {
					imageCapturedJSONObject.put("status", false);
					imageCapturedJSONObject.put("message", exeptionMessage);
				}
				metadata.put("imageCaptured", imageCapturedJSONObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		KonyApplication.getInstance().log(0, "AutomationThread", "Exit of takeScreenshotParseParamsAddToJSONObject api ");
		return metadata;
	}

	private static void sendScreenshotMessage(JSONObject metadata) {
		KonyApplication.getInstance().log(0, "AutomationThread","Entry of sendScreentshotMessageInPlaybackOrDeployMode() ");
		// Comparison needs an established cross-app socket client.
		if (CrossAppSocket.getClient() == null) {
			KonyApplication.getInstance().log(2, "AutomationThread", "Cross app WebSocket connection is not established");
			throw new LuaError(202, "Jasmine Exception", "Cross app WebSocket connection is not established");
		}
		LuaTable item = new LuaTable();
		item.setTable("to", "compareClient");
		item.setTable("eventName", "screenshotCompare");
		item.setTable("data", metadata);
		CrossAppSocket.sendMessage(item);

		LuaTable filterObj = new LuaTable();
		filterObj.setTable("eventName", "screenshotCompareResult");
		// Blocks until a message with eventName screenshotCompareResult arrives; its first
		// argument is read as a table holding eventSuccess and error.
		Object[] args = CrossAppSocket.waitForMessage(filterObj);
		KonyApplication.getInstance().log(0,"AutomationThread","comparision data = " +args);
		LuaTable comparisonData = (LuaTable) args[0];
		Hashtable<String, Object> data = comparisonData.map;
		boolean eventSuccess = (Boolean) data.get("eventSuccess");
		// A failed comparison is raised with the error text sent back by the compare client.
		if (eventSuccess == false) {
			String msg = (String) data.get("error");
			throw new LuaError(202, "Jasmine Exception", msg);
		}
		KonyApplication.getInstance().log(0, "AutomationThread", "Exit of sendScreentshotMessageInPlaybackOrDeployMode() ");

	}
}
