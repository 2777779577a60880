/*
 * Exposes device-automation operations to the scripting VM through one execute entry point that
 * picks a branch by method name and returns the result as an Object array. Its branches set a
 * default timeout, pass test-report events over the automation websocket or to script reporter
 * functions, end the automation context, scroll to widgets, schedule timers, capture or compare
 * screenshots, and look up the config, the current form and widgets. The report path can save a
 * JSON result to external storage through writeToFile, but only when readConfigFlag finds a flag
 * in a JSON file in the app data directory. The static automationVM is set by the constructor, so
 * the websocket and automation-thread branches need an instance to exist first. Calls that leave
 * the callDashBoard flag true refresh the last interaction time at the end of execute.
 */
package com.solvavo.js.api.JSAutomation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.KonyFileSystem;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.automation.actions.DeviceActions;
import com.solvavo.automation.actions.ScrollActions;
import com.solvavo.automation.handler.DataHandler;
import com.solvavo.automation.util.KonyAutomationUtil;
import com.solvavo.automation.vm.KonyAutomationVM;
import com.solvavo.automation.websocket.WebsocketForCrossApp;
import com.solvavo.js.api.JSTimerLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class JSAutomationLib extends com.solvavo.libintf.JSLibrary 
{
	static
	{
		try {
			Class.forName("");
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
		}
	}

	private final static String automationPrefix = StringDecoder.decodePair("",
			(char) (XorKeyProviderB.key() ^ 0xa08688e7),
			(char) (XorKeyProviderB.key() ^ 0xa086883a));
	/**
	 * Shared by all instances and overwritten by each constructor call with the application's
	 * automation VM. The websocket report path and the automation-thread branch of execute read
	 * it, so it is null until an instance exists.
	 */
	private static KonyAutomationVM automationVM = null;
	
	public JSAutomationLib() 
	{
		automationVM = KonyApplication.getKonyAutomationVM();
	}
	
	private String getProjectName()
	{
		return KonyApplication.projectName;
	}

	/**
	 * Replaces a file under the external files directory with the given JSON text. If the external
	 * directory is missing, or the file cannot be created, it logs at level 0 and returns without
	 * writing. Any other exception is logged at level 2 with its message and is not rethrown, so
	 * callers never see a failure.
	 */
	private void writeToFile(String jsonObject) 
	{
		String externalDir = KonyFileSystem.getExternalFilesDir(new Object[0]);
		if (externalDir == null) {
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodePair("",
							(char) (XorKeyProviderB.key() ^ 0xa0868840),
							(char) (XorKeyProviderC.key() ^ 0x3fb232b7)),
					StringDecoder.decodeTriple("",
							(char) (XorKeyProviderA.key() ^ 0xaad33b41),
							(char) (XorKeyProviderB.key() ^ 0xa086887d),
							(char) (XorKeyProviderC.key() ^ 0x3fb232b3)));
			return;
		}
		// The path joins the external directory, a fixed piece, the project name and another fixed
		// piece, with no separator added between them.
		String destination = externalDir
				+ StringDecoder.decodeTriple("",
						(char) (XorKeyProviderD.key() ^ 0xb718d4d2),
						(char) (XorKeyProviderA.key() ^ 0xaad33bc2),
						(char) (XorKeyProviderC.key() ^ 0x3fb232b2))
				+ this.getProjectName()
				+ StringDecoder.decodePair("",
						(char) (XorKeyProviderD.key() ^ 0xb718d4ca),
						(char) (XorKeyProviderA.key() ^ 0xaad33b2d));
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		try {
			File file = new File(destination);
			// An existing file is deleted first so that createNewFile can succeed and the old
			// content is replaced rather than appended to.
			if (file.exists()) {
				file.delete();
			}
			if (!file.createNewFile()) {
				KonyApplication.getKonyLoggerInstance().log(0,
						StringDecoder.decodeTriple("",
								(char) (XorKeyProviderA.key() ^ 0xaad33b5c),
								(char) (XorKeyProviderC.key() ^ 0x3fb23246),
								(char) (XorKeyProviderB.key() ^ 0xa086883d)),
						StringDecoder.decodePair("",
								(char) (XorKeyProviderA.key() ^ 0xaad33b03),
								(char) (XorKeyProviderD.key() ^ 0xb718d4a2)));
				return;
			}
			fileWriter = new FileWriter(file);
			bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write(jsonObject);
			// Closing the BufferedWriter flushes the buffered text and also closes the FileWriter
			// under it.
			bufferedWriter.close();
		} catch (Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2,
					StringDecoder.decodeTriple("",
							(char) (XorKeyProviderD.key() ^ 0xb718d4ae),
							(char) (XorKeyProviderB.key() ^ 0xa08688c4),
							(char) (XorKeyProviderA.key() ^ 0xaad33b2f)),
					StringDecoder.decodePair("",
							(char) (XorKeyProviderA.key() ^ 0xaad33bd3),
							(char) (XorKeyProviderA.key() ^ 0xaad33b2c)) + e.getMessage());
		}
	}

	/**
	 * Reads a JSON file under the app data directory and returns its Boolean flag. It returns
	 * false when the directory path is null, the file is missing or unreadable, the key is absent,
	 * or reading, parsing or casting fails. Every one of these false results except an absent key
	 * is logged.
	 */
	private boolean readConfigFlag() 
	{
		// APP_DATA_DIR_PATH is a static field, and it is checked for null before the file suffix
		// is appended.
		String configLocation = KonyFileSystem.APP_DATA_DIR_PATH;
		if (configLocation != null) {
			configLocation += StringDecoder.decodeTriple("",
					(char) (XorKeyProviderA.key() ^ 0xaad33be1),
					(char) (XorKeyProviderA.key() ^ 0xaad33bb7),
					(char) (XorKeyProviderA.key() ^ 0xaad33b2e));
			File file = new File(configLocation);
			if (file.exists() && file.canRead()) {
				BufferedReader bufferedReader = null;
				FileReader fr = null;
				try {
					fr = new FileReader(file);
					bufferedReader = new BufferedReader(fr);
					StringBuilder sb = new StringBuilder();
					String line = "";
					// readLine drops line terminators, so a separator is appended after each line
					// before the whole text is parsed as one JSON object.
					while ((line = bufferedReader.readLine()) != null) {
						sb.append(line);
						sb.append(StringDecoder.decodeTriple("",
								(char) (XorKeyProviderC.key() ^ 0x3fb2323f),
								(char) (XorKeyProviderD.key() ^ 0xb718d4f4),
								(char) (XorKeyProviderA.key() ^ 0xaad33b2c)));
					}
					bufferedReader.close();
					JSONObject json = new JSONObject(sb.toString());
					if (json.has(StringDecoder.decodePair("",
							(char) (XorKeyProviderC.key() ^ 0x3fb2327e),
							(char) (XorKeyProviderB.key() ^ 0xa086883b)))) {
						// The cast throws ClassCastException when the value is not a Boolean. The
						// catch below logs that and the method returns false.
						return (Boolean) json.get(StringDecoder.decodePair("",
								(char) (XorKeyProviderB.key() ^ 0xa086880e),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b7)));
					}
				} catch (Exception e) {
					KonyApplication.getKonyLoggerInstance().log(2,
							StringDecoder.decodePair("",
									(char) (XorKeyProviderC.key() ^ 0x3fb2325a),
									(char) (XorKeyProviderA.key() ^ 0xaad33b2a)),
							StringDecoder.decodeTriple("",
									(char) (XorKeyProviderD.key() ^ 0xb718d429),
									(char) (XorKeyProviderD.key() ^ 0xb718d46e),
									(char) (XorKeyProviderA.key() ^ 0xaad33b2b)) + e.getMessage());
				}
				return false;
			}
			KonyApplication.getKonyLoggerInstance().log(0,
					StringDecoder.decodePair("",
							(char) (XorKeyProviderC.key() ^ 0x3fb232d5),
							(char) (XorKeyProviderC.key() ^ 0x3fb232ba)),
					StringDecoder.decodeTriple("",
							(char) (XorKeyProviderA.key() ^ 0xaad33bb3),
							(char) (XorKeyProviderB.key() ^ 0xa08688d6),
							(char) (XorKeyProviderB.key() ^ 0xa086883a)));
			return false;
		}
		KonyApplication.getKonyLoggerInstance().log(0,
				StringDecoder.decodePair("",
						(char) (XorKeyProviderD.key() ^ 0xb718d445),
						(char) (XorKeyProviderB.key() ^ 0xa086883d)),
				StringDecoder.decodePair("",
						(char) (XorKeyProviderA.key() ^ 0xaad33b1a),
						(char) (XorKeyProviderA.key() ^ 0xaad33b29)));
		return false;
	}

	/**
	 * Picks a branch by methodName through an if-else chain and returns that branch's result
	 * array, or null when the branch gives none or no name matches. Several branches raise
	 * LuaError with code 202 on bad arguments. callDashBoard starts true and most branches clear
	 * it. When it is still true at the end (an unmatched name, the scroll branch or the websocket
	 * report path), the last interaction time is updated.
	 */
	@Override
	public Object[] execute(String methodName, Object[] args) 
	{
			// Interning lets each branch below compare by reference with ==. A branch matches only
			// when the compared string is the same interned instance, because == does not compare
			// contents.
			methodName = methodName.intern();
			boolean callDashBoard = true;
			Object[] rets = null;
			KonyApplication.getKonyLoggerInstance().log(1,
					StringDecoder.decodePair("",
							(char) (XorKeyProviderD.key() ^ 0xb718d4f3),
							(char) (XorKeyProviderA.key() ^ 0xaad33b28)),
					StringDecoder.decodeTriple("",
							(char) (XorKeyProviderB.key() ^ 0xa0868806),
							(char) (XorKeyProviderB.key() ^ 0xa08688f0),
							(char) (XorKeyProviderB.key() ^ 0xa0868838)) + methodName);
			if (methodName == StringDecoder.decodeTriple("",
					(char) (XorKeyProviderC.key() ^ 0x3fb2329e),
					(char) (XorKeyProviderD.key() ^ 0xb718d49a),
					(char) (XorKeyProviderA.key() ^ 0xaad33b2c))) {
				// Accepts exactly one non-nil Double. intValue truncates it, so 2.9 sets a timeout
				// of 2 and -0.5 sets 0. Any other argument shape is logged and rejected.
				if (args.length == 1 && args[0] != LuaNil.nil && args[0] instanceof Double) {
					KonyAutomationUtil.setDefaultTimeout(((Double) args[0]).intValue());
					KonyApplication.getKonyLoggerInstance().log(1,
							StringDecoder.decodeTriple("",
									(char) (XorKeyProviderB.key() ^ 0xa0868899),
									(char) (XorKeyProviderC.key() ^ 0x3fb23251),
									(char) (XorKeyProviderB.key() ^ 0xa086883d)),
							StringDecoder.decodeTriple("",
									(char) (XorKeyProviderB.key() ^ 0xa0868820),
									(char) (XorKeyProviderC.key() ^ 0x3fb232be),
									(char) (XorKeyProviderD.key() ^ 0xb718d4af)) + methodName);
				} else {
					KonyApplication.getKonyLoggerInstance().log(1,
							StringDecoder.decodeTriple("",
									(char) (XorKeyProviderD.key() ^ 0xb718d45a),
									(char) (XorKeyProviderA.key() ^ 0xaad33bca),
									(char) (0xa0868838 ^ XorKeyProviderB.key())),
							StringDecoder.decodePair("",
									(char) (XorKeyProviderD.key() ^ 0xb718d4f9),
									(char) (0xb718d4aa ^ XorKeyProviderD.key()))
									+ methodName
									+ StringDecoder.decodeTriple("",
											(char) (XorKeyProviderB.key() ^ 0xa08688df),
											(char) (XorKeyProviderD.key() ^ 0xb718d4f6),
											(char) (0xa086883a ^ XorKeyProviderB.key())));
					throw new LuaError(202,
							StringDecoder.decodePair("",
									(char) (XorKeyProviderB.key() ^ 0xa0868896),
									(char) (XorKeyProviderB.key() ^ 0xa086883f)),
							StringDecoder.decodeTriple("",
									(char) (XorKeyProviderA.key() ^ 0xaad33b83),
									(char) (XorKeyProviderC.key() ^ 0x3fb232e7),
									(char) (0xaad33b2b ^ XorKeyProviderA.key())));
				}
				callDashBoard = false;
			} else if (methodName == StringDecoder.decodeTriple("",
					(char) (XorKeyProviderD.key() ^ 0xb718d423),
					(char) (XorKeyProviderB.key() ^ 0xa0868884),
					(char) (XorKeyProviderB.key() ^ 0xa086883c))) {
				// The websocket path runs only in playback mode with an open client. The JSON is
				// built and sent later on the VM thread handler, and this path leaves
				// callDashBoard true.
				if (KonyAutomationVM.getAutomationMode() == KonyAutomationVM.AutomationMode.PLAYBACK
						&& automationVM.getWebSocketClient() != null && automationVM.getWebSocketClient().isOpen()) {
					KonyMain.getVMThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							try {
								final JSONObject messageData = new JSONObject();
								JSONObject message = new JSONObject();
								// A status report carries its stage in args[1]. For stages other
								// than the three start stages, args[2] is read as HTML text and
								// args[3] as a LuaTable whose map becomes a JSON string, so those
								// arguments must be present with those types.
								if (args[0].equals("jasmineStatusReport")) {
									JSONObject metaData = new JSONObject();
									messageData.put("jasmineStage", args[1]);
									if (!args[1].equals("jasmineStarted") && !args[1].equals("suiteStarted") && !args[1].equals("specStarted")) {
										metaData.put("html", (String) args[2]);
										metaData.put("JSON", new JSONObject(((LuaTable) args[3]).map).toString());
									}
									messageData.put("metadata", metaData);
									message.put("messageType", "jasmineDashboardResult");
									message.put("messageData", messageData);
								} else {
									messageData.put("jasmineStage", args[0]);
									// For plain events args[2] must be JSON text. It is parsed for
									// every stage, even jasmineStarted and jasmineDone, where the
									// parsed metadata is then left out.
									JSONObject messageData1 = new JSONObject((String)args[2]);
									if (!args[0].equals("jasmineStarted") && !args[0].equals("jasmineDone")) {
										messageData.put("metadata", messageData1.toString());
									}
									// A finished spec first sends a separate jasmineResult message
									// holding the status from the metadata. The jasmineEvent
									// message follows, so a receiver sees the result first.
									if(args[0].equals("specDone")) {
										JSONObject testResult = new JSONObject();
										testResult.put("messageType", "jasmineResult");
										JSONObject testData = new JSONObject();
										testData.put("result", messageData1.get("status"));
										testResult.put("messageData", testData);
										automationVM.getWebSocketClient().send(testResult.toString());
									}
									message.put("messageType", "jasmineEvent");
									message.put("messageData", messageData);
									message.put("UUID", UUID.randomUUID().toString());
								}
								Log.d("Automation Thread", message.toString());
								// The main message is sent after any jasmineResult message. The
								// jasmineDone check only adds a debug log line.
								automationVM.getWebSocketClient().send(message.toString());
								if (args[0].equals("jasmineDone"))
									Log.d("Automation Thread", "jasmineDone");
								KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib", " EXIT automation.report");
							} catch (JSONException e) {
								KonyApplication.getKonyLoggerInstance().log(1, "JSAutomationLib",
										" EXIT automation.report via json exception");
								e.printStackTrace();
							}
						}
					});
				} else if (args[0].equals(StringDecoder.decodePair("",
						(char) (XorKeyProviderD.key() ^ 0xb718d4c5),
						(char) (XorKeyProviderD.key() ^ 0xb718d4ae)))) {
					// This branch saves the reporter text in args[2] when it is not nil. It then
					// uses the automation config to decide whether the result in args[4] goes to
					// writeToFile.
					if (args[2] != LuaNil.nil) {
						KonyApplication.getKonyAutomationVM().writeReporterIntoFile((String) args[2]);
					}
					LuaTable automationConfig = KonyApplication.getKonyAutomationVM().getAutomationConfig();
					if (automationConfig != null) {
						// callDashBoard is reused here to hold the config's flag. The value under
						// that key is cast to Boolean and unboxed.
						callDashBoard = (Boolean) automationConfig.getTable(StringDecoder.decodeTriple("",
								(char) (XorKeyProviderB.key() ^ 0xa086887d),
								(char) (XorKeyProviderD.key() ^ 0xb718d44b),
								(char) (XorKeyProviderC.key() ^ 0x3fb232b2)));
					}
					// The result is written only when the config flag is true, a fifth argument
					// exists and is not nil, and readConfigFlag also returns true. args[4] is
					// converted by CommonUtil before it is cast to String.
					if (Boolean.valueOf(callDashBoard) && args.length > 4 && args[4] != LuaNil.nil) {
						if (readConfigFlag()) {
							writeToFile((String) CommonUtil.getConvertedParamValue(args[4], 2));
						}
					}
					// Cleared after the check, so this branch never updates the interaction time.
					callDashBoard = false;
					if (KonyApplication.jasmineCodeCoverage) {
						KonyMain.getVMThreadHandler().post(new Runnable() {
							@Override
							public void run() {
								// A missing script function raises RuntimeException on the VM
								// thread, outside the try below. Only errors from running the
								// function are logged.
								Function function = KonyMain.getVM().getFunction("generateJasmineCodeCoverageReport");
								if (function == null) {
									throw new RuntimeException("generateJasmineCodeCoverageReport Function not found");
								}
								try {
									function.executeJavaScript(function.getJSCallback(), new Object[]{}, 0l);
								} catch (Exception e) {
									KonyApplication.getKonyLoggerInstance().log(2, "JSAutomationLib", "Exeception occured"
											+ e.getMessage());
								}
							}
						});
					}
				} else {
					KonyMain.getVMThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							try {
								// Forwards the call to the script reporter function named after
								// args[0] and passes the remaining arguments. For an args array of
								// length 3, the function gets args[1] and args[2]. Any exception
								// is printed and swallowed.
								Object[] funargs = new Object[args.length-1];
								System.arraycopy(args , 1, funargs, 0, funargs.length);
								Function function = KonyMain.getVM().getFunction("userReporter."+(String) args[0]);
								function.executeJavaScript(function.getJSCallback(), funargs, 0l);
								
				            } catch (Exception e) {
				                e.printStackTrace();
				            }
						}
					});
					// On a device farm with a connected cross-app socket, the event is also sent
					// there. The JSON object holds two fixed entries, the reporter name from
					// args[0], and args[2] parsed as JSON. Any failure is logged and printed.
					if(KonyAutomationVM.isDeviceFarm && WebsocketForCrossApp.isCrosssAppWebsocketConnected){
						final WebSocketClient crossAppWebSocketClient = WebsocketForCrossApp.getCrossAppWebSocketClient();
						final JSONObject crossAppMessage = new JSONObject();
						try {
							crossAppMessage.put(StringDecoder.decodePair("",
									(char) (XorKeyProviderD.key() ^ 0xb718d409),
									(char) (XorKeyProviderA.key() ^ 0xaad33b21)),
									StringDecoder.decodeTriple("",
											(char) (XorKeyProviderD.key() ^ 0xb718d421),
											(char) (XorKeyProviderB.key() ^ 0xa08688fb),
											(char) (0xa086883d ^ XorKeyProviderB.key())));
							crossAppMessage.put(StringDecoder.decodeTriple("",
									(char) (XorKeyProviderC.key() ^ 0x3fb23214),
									(char) (XorKeyProviderD.key() ^ 0xb718d42e),
									(char) (XorKeyProviderA.key() ^ 0xaad33b28)),
									StringDecoder.decodeTriple("",
											(char) (XorKeyProviderD.key() ^ 0xb718d45a),
											(char) (XorKeyProviderD.key() ^ 0xb718d4d6),
											(char) (XorKeyProviderD.key() ^ 0xb718d4ad)));
							crossAppMessage.put(StringDecoder.decodePair("",
									(char) (XorKeyProviderA.key() ^ 0xaad33b72),
									(char) (XorKeyProviderD.key() ^ 0xb718d4af)), (String) args[0]);
							crossAppMessage.put(StringDecoder.decodePair("",
									(char) (XorKeyProviderD.key() ^ 0xb718d47f),
									(char) (XorKeyProviderA.key() ^ 0xaad33b21)), new JSONObject((String) args[2]));
							crossAppWebSocketClient.send(crossAppMessage.toString());
						} catch (Exception e) {
							KonyApplication.getKonyLoggerInstance().log(2,
									StringDecoder.decodePair("",
											(char) (XorKeyProviderB.key() ^ 0xa08688db),
											(char) (XorKeyProviderA.key() ^ 0xaad33b28)),
									StringDecoder.decodeTriple("",
											(char) (XorKeyProviderA.key() ^ 0xaad33bcc),
											(char) (XorKeyProviderB.key() ^ 0xa086883c),
											(char) (0xaad33b2f ^ XorKeyProviderA.key())));
							e.printStackTrace();
						}
					}
					callDashBoard = false;
				}
			} else if (methodName == StringDecoder.decodePair("",
					(char) (XorKeyProviderA.key() ^ 0xaad33bc3),
					(char) (XorKeyProviderC.key() ^ 0x3fb232b5))) {
				// Ends the automation context when an automation thread exists; otherwise the call
				// does nothing.
				KonyAutomationVM.AutomationThread automationThread = automationVM.getAutomationThread();
				if (automationThread != null) {
					automationThread.endAutomationContext();
				}
				callDashBoard = false;
			} else if (methodName == StringDecoder.decodePair("",
					(char) (XorKeyProviderD.key() ^ 0xb718d418),
					(char) (XorKeyProviderB.key() ^ 0xa086883f))) {
				// Acts only on a single non-nil LuaTable argument. Other shapes are ignored
				// without error, and this branch leaves callDashBoard true.
				if (args.length == 1 && args[0] != LuaNil.nil) {
					if (args[0] instanceof LuaTable) {
						String[] widgetHierarchy = KonyAutomationUtil.convertWidgetListToStringArray(args[0]);
						int segmentIndex = KonyAutomationUtil.getSegmentWidgetIndexFromList(widgetHierarchy);
						// A result of -1 means the hierarchy has no segment entry, so the widget
						// is scrolled to as is. Otherwise the segment info is parsed and the
						// hierarchy held in rowObject[0] is used.
						if (segmentIndex == -1) {
							ScrollActions.scrollToWidget(widgetHierarchy);
						}
						else {
							Object[] rowObject = KonyAutomationUtil.parseSegmentInfo(widgetHierarchy, segmentIndex);
							widgetHierarchy = KonyAutomationUtil.convertWidgetListToStringArray(rowObject[0]);
							ScrollActions.scrollToWidget(widgetHierarchy);
						}
					}
				}
			}  else if (methodName == StringDecoder.decodeTriple("",
					(char) (XorKeyProviderB.key() ^ 0xa086882e),
					(char) (XorKeyProviderA.key() ^ 0xaad33b54),
					(char) (XorKeyProviderD.key() ^ 0xb718d4aa))) {
				// The timer is scheduled first. When args[0] is a String, it is then added to the
				// automation VM's timer ID collection.
				JSTimerLib.schedule(args);
				if (args != null && args[0] instanceof String){
					String timerFuncid = (String)args[0];
					KonyApplication.getKonyAutomationVM().timerFunctionIDS.add(timerFuncid);
				}
				callDashBoard = false;
			}  else if (methodName == StringDecoder.decodeTriple("",
					(char) (XorKeyProviderD.key() ^ 0xb718d4dd),
					(char) (XorKeyProviderC.key() ^ 0x3fb2324e),
					(char) (XorKeyProviderD.key() ^ 0xb718d4af))) {
				// The capture result is cast to Object[] and returned to the caller as is.
				rets = (Object[])DeviceActions.captureAsBase64();
				KonyApplication.getKonyLoggerInstance().log(1,
						StringDecoder.decodeTriple("",
								(char) (XorKeyProviderD.key() ^ 0xb718d4a4),
								(char) (XorKeyProviderA.key() ^ 0xaad33b3f),
								(char) (XorKeyProviderB.key() ^ 0xa086883c)),
						StringDecoder.decodeTriple("",
								(char) (XorKeyProviderA.key() ^ 0xaad33bed),
								(char) (XorKeyProviderA.key() ^ 0xaad33b32),
								(char) (XorKeyProviderA.key() ^ 0xaad33b29)) + methodName);
				callDashBoard = false;
			}  else if (methodName == StringDecoder.decodePair("",
					(char) (XorKeyProviderC.key() ^ 0x3fb232ca),
					(char) (XorKeyProviderC.key() ^ 0x3fb232b1))) {
				// Returns the automation config table as the single element of the array. That
				// element is null when no config is set.
				rets = new Object[] { KonyApplication.getKonyAutomationVM().getAutomationConfig() };
				callDashBoard = false;
			}  else if (methodName == StringDecoder.decodePair("",
					(char) (XorKeyProviderB.key() ^ 0xa0868800),
					(char) (XorKeyProviderB.key() ^ 0xa086883e))) {
				LuaForm current = LuaForm.getAppCurrentForm();
				// Returns the current form's ID, or null instead of an array when no form is
				// current.
				rets = current != null ? new Object[]{current.getID()} : null;
				callDashBoard = false;
			}  else if (methodName == StringDecoder.decodeTriple("",
					(char) (XorKeyProviderB.key() ^ 0xa08688d3),
					(char) (XorKeyProviderD.key() ^ 0xb718d404),
					(char) (XorKeyProviderD.key() ^ 0xb718d4a8))) {
				// The first two arguments are required and must not be nil. A third is used as
				// filters only when it is a non-nil LuaTable; otherwise filters is null. Fewer
				// arguments, or a nil in either required slot, raise LuaError.
				if (args.length >= 2 && args[0] != LuaNil.nil && args[1] != LuaNil.nil) {
					LuaTable filters = args.length > 2 && args[2] != LuaNil.nil && args[2] instanceof LuaTable ? (LuaTable) args[2] : null;
					rets = DataHandler.getWidgetsByFilter(args[0], args[1], filters);
				} else {
					throw new LuaError(202,
							StringDecoder.decodePair("",
									(char) (XorKeyProviderC.key() ^ 0x3fb23232),
									(char) (XorKeyProviderB.key() ^ 0xa086883f)),
							StringDecoder.decodePair("",
									(char) (XorKeyProviderB.key() ^ 0xa0868897),
									(char) (XorKeyProviderB.key() ^ 0xa086883a)));
				}
				callDashBoard = false;
			}  else if (methodName == StringDecoder.decodePair("",
					(char) (XorKeyProviderC.key() ^ 0x3fb23248),
					(char) (XorKeyProviderB.key() ^ 0xa086883f))) {
				rets = null;
				// Needs at least two arguments, a String first and a LuaTable second. Each
				// violation raises its own LuaError, so the comparison runs only with valid types.
				// Extra arguments are ignored.
				if (args.length < 2) {
					throw new LuaError(202,
							StringDecoder.decodePair("",
									(char) (XorKeyProviderC.key() ^ 0x3fb23269),
									(char) (XorKeyProviderA.key() ^ 0xaad33b2c)),
							StringDecoder.decodeTriple("",
									(char) (XorKeyProviderC.key() ^ 0x3fb232c1),
									(char) (XorKeyProviderC.key() ^ 0x3fb2324b),
									(char) (XorKeyProviderD.key() ^ 0xb718d4a9)));
				} else {
					if (!(args[0] instanceof String)) {
						throw new LuaError(202,
								StringDecoder.decodeTriple("",
										(char) (XorKeyProviderD.key() ^ 0xb718d44e),
										(char) (XorKeyProviderB.key() ^ 0xa086880d),
										(char) (XorKeyProviderC.key() ^ 0x3fb232b2)),
								StringDecoder.decodePair("",
										(char) (XorKeyProviderC.key() ^ 0x3fb232f2),
										(char) (XorKeyProviderA.key() ^ 0xaad33b2c)));
					}
					if (!(args[1] instanceof LuaTable)) {
						throw new LuaError(202,
								StringDecoder.decodeTriple("",
										(char) (XorKeyProviderA.key() ^ 0xaad33b0f),
										(char) (XorKeyProviderA.key() ^ 0xaad33b67),
										(char) (0xaad33b2f ^ XorKeyProviderA.key())),
								StringDecoder.decodePair("",
										(char) (XorKeyProviderC.key() ^ 0x3fb232e6),
										(char) (XorKeyProviderD.key() ^ 0xb718d4ac)));
					}
					rets =  DeviceActions.takeScreenshotAndCompare((String)args[0], (LuaTable)args[1] );
				}
				callDashBoard = false;
			} else if (methodName == StringDecoder.decodeTriple("",
					(char) (XorKeyProviderB.key() ^ 0xa086882d),
					(char) (XorKeyProviderA.key() ^ 0xaad33b55),
					(char) (XorKeyProviderB.key() ^ 0xa0868839))) {
				rets = null;
				// With no arguments, takeScreenshot gets null instead of an ID list. With one
				// non-nil LuaTable, the list is converted to automation IDs and passed on.
				// Anything else is logged and raises LuaError.
				if (args.length == 0){
					DeviceActions.takeScreenshot(null);
					KonyApplication.getKonyLoggerInstance().log(1,
							StringDecoder.decodePair("",
									(char) (XorKeyProviderA.key() ^ 0xaad33b91),
									(char) (XorKeyProviderD.key() ^ 0xb718d4a3)),
							StringDecoder.decodePair("",
									(char) (XorKeyProviderC.key() ^ 0x3fb232fb),
									(char) (XorKeyProviderB.key() ^ 0xa086883f))
									+ methodName
									+ StringDecoder.decodePair("",
											(char) (XorKeyProviderA.key() ^ 0xaad33b97),
											(char) (XorKeyProviderC.key() ^ 0x3fb232b2)));
				}
				else if (args.length== 1 && args[0]!= LuaNil.nil && args[0] instanceof LuaTable) {
						String[] automationIds = KonyAutomationUtil.convertWidgetListToStringArray(args[0]);
						DeviceActions.takeScreenshot(automationIds);
						KonyApplication.getKonyLoggerInstance().log(1,
								StringDecoder.decodeTriple("",
										(char) (XorKeyProviderC.key() ^ 0x3fb2322f),
										(char) (XorKeyProviderB.key() ^ 0xa086880c),
										(char) (XorKeyProviderB.key() ^ 0xa086883d)),
								StringDecoder.decodeTriple("",
										(char) (XorKeyProviderB.key() ^ 0xa08688ba),
										(char) (XorKeyProviderA.key() ^ 0xaad33b3a),
										(char) (0xb718d4ac ^ XorKeyProviderD.key()))
										+ methodName
										+ StringDecoder.decodeTriple("",
												(char) (XorKeyProviderA.key() ^ 0xaad33b3a),
												(char) (XorKeyProviderB.key() ^ 0xa0868831),
												(char) (0xaad33b2b ^ XorKeyProviderA.key())));
				}
				else {
					KonyApplication.getKonyLoggerInstance().log(1,
							StringDecoder.decodePair("",
									(char) (XorKeyProviderD.key() ^ 0xb718d4ea),
									(char) (XorKeyProviderB.key() ^ 0xa0868832)),
							StringDecoder.decodePair("",
									(char) (XorKeyProviderD.key() ^ 0xb718d4f5),
									(char) (XorKeyProviderB.key() ^ 0xa0868833))
									+ methodName
									+ StringDecoder.decodePair("",
											(char) (XorKeyProviderC.key() ^ 0x3fb232de),
											(char) (XorKeyProviderC.key() ^ 0x3fb232b4)));
					throw new LuaError(202,
							StringDecoder.decodePair("",
									(char) (XorKeyProviderC.key() ^ 0x3fb23201),
									(char) (XorKeyProviderB.key() ^ 0xa086883d)),
							StringDecoder.decodePair("",
									(char) (XorKeyProviderA.key() ^ 0xaad33b1d),
									(char) (XorKeyProviderC.key() ^ 0x3fb232bb)));
				}
				callDashBoard = false;

			}

			// Reached with the flag set only when no branch cleared it, which includes an
			// unmatched name.
			if (callDashBoard) {
				KonyMain.updateLastInteractionTime();
			}

		
		return rets;
	}

	/**
	 * Returns this library's namespace string, decoded again on every call.
	 */
	@Override
	public String getNameSpace() 
	{
		return StringDecoder.decodePair("",
				(char) (XorKeyProviderA.key() ^ 0xaad33bcf),
				(char) (XorKeyProviderA.key() ^ 0xaad33b2d));
	}

}
