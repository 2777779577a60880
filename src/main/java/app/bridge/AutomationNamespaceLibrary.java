/*
 * Dispatches calls made from scripts under the namespace returned by getNameSpace to automation
 * helpers for screenshots, scrolling, timers, widget lookup and test reporting. execute interns
 * the API name so that each == test against a string literal matches by content, then runs one
 * branch and returns its result array, or null. Reports go one of two ways: in playback mode with
 * an open socket on the shared automation context they are turned into JSON messages and sent from
 * the UI thread; otherwise status reports are handled locally and other events go to a script-side
 * reporter function and the cross-app socket. After the branch runs, the last-interaction time is
 * updated only when the branch left the flag set.
 */
package app.bridge;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AutomationNamespaceLibrary extends JSLibrary{

    /**
     * Static, so every instance shares the automation VM that the most recent constructor call
     * fetched from the application; the playback report path reads its websocket.
     */
    static private AutomationVm automationContext = null;

    public AutomationNamespaceLibrary() {
        this.automationContext = KonyApplication.getKonyAutomationVM(); 
    }

    @Override
    public String getNameSpace() {
        return "kony.automation";
    }

    @Override
    public Object[] execute(String api, Object[] parameters) {

        // Interning makes the == comparisons below work, because string literals are interned and
        // equal contents then share one reference.
        String apiName = api.intern();

        Object[] retValue = null;
        // Only scrollToWidget and unmatched API names leave this true, so only they refresh the
        // last-interaction time at the end.
        boolean isUpdateLastInteractionTimeRequired = true;

        KonyApplication.getInstance().log(1, "JSAutomationLib", " ENTER automation." + apiName);


        if (apiName == "defaultWaitTime") {
            isUpdateLastInteractionTimeRequired = false;

            // There is one valid parameter to this call
            // 1. waittime
            if (parameters.length != 1 || parameters[0] == LuaNil.nil || !(parameters[0] instanceof Double)) {
                KonyApplication.getInstance().log(1, "AutomationThread", " EXIT automation." + apiName + " Invalid number of arguments passed");

                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            // The Double is truncated, so a wait time of 2.9 becomes 2.
            WidgetPathResolver.setDefaultWaitTime(((Double)parameters[0]).intValue());
            KonyApplication.getInstance().log(1, "JSAutomationLib", " EXIT automation." + apiName);
        } else if (apiName == "capture") {
            isUpdateLastInteractionTimeRequired = false;
            // With no arguments a null path is passed, which is the full-screen case; exactly one
            // table argument is needed otherwise.
            if (parameters.length == 0) {
                // full screen screenshot
                ScreenshotAutomation.captureScreenshot(null);
                KonyApplication.getInstance().log(1, "JSAutomationLib", " EXIT automation." + apiName + " empty args");
            } else {
                if (parameters.length != 1 || parameters[0] == LuaNil.nil || !(parameters[0] instanceof LuaTable)) {
                    KonyApplication.getInstance().log(1, "AutomationThread", " EXIT automation." + apiName + " Invalid number of arguments passed");

                    throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
                }
                String[] widgetPath = WidgetPathResolver.resolvePath(parameters[0]);
                ScreenshotAutomation.captureScreenshot(widgetPath);
                KonyApplication.getInstance().log(1, "JSAutomationLib", " EXIT automation." + apiName + " widgetpath");
            }

        } else if (apiName == "report") {
            isUpdateLastInteractionTimeRequired = false;
            
            final Object[] finalparams = parameters;
            // Results are streamed only in playback mode over an open socket; every other case,
            // including a closed socket, falls to the local branch below.
            if (AutomationVm.getMode() == AutomationVm.AutomationMode.PLAYBACK && automationContext.getWebSocket() != null && automationContext.getWebSocket().isOpen())
            {
                // The message is built and sent later on the UI handler, so execute returns null
                // before anything is sent.
                KonyMain.getUiHandlerHolder().post(new Runnable(){
                    public void run(){
                        JSONObject messageData = new JSONObject();
                        JSONObject message = new JSONObject();
                        try {
                            // For status reports the layout is [1] stage, [2] html, [3] a table of
                            // results; the three start stages send an empty metadata object.
                            if (parameters[0].equals("jasmineStatusReport")) {
                                JSONObject metadata = new JSONObject();
                                messageData.put("jasmineStage", parameters[1]);
                                if (parameters[1].equals("jasmineStarted") || parameters[1].equals("suiteStarted") || parameters[1].equals("specStarted")) {
                                    //no metadata needs to beset
                                } else {
                                    metadata.put("html", (String) parameters[2]);
                                    // The table's map is wrapped and serialized, so "JSON" holds a
                                    // string rather than a nested object.
                                    metadata.put("JSON", new JSONObject(((LuaTable)parameters[3]).map).toString());
                                }
                                messageData.put("metadata", metadata);
                                message.put("messageType", "jasmineDashboardResult");
                                message.put("messageData", messageData);

                            } else {
                                // For other events [0] is the stage and [2] a JSON string; if
                                // parsing fails, the JSONException is caught below and nothing is
                                // sent.
                                messageData.put("jasmineStage", parameters[0]);
                                JSONObject resultData = new JSONObject((String) parameters[2]);
                                if(parameters[0].equals("jasmineStarted") || parameters[0].equals("jasmineDone")) {
                                    //no metadata needs to be set
                                } else {
                                    messageData.put("metadata", resultData.toString());
                                }
                                // specDone sends an extra jasmineResult message carrying only the
                                // status, before the jasmineEvent message itself.
                                if (parameters[0].equals("specDone")) {
                                    JSONObject jasmineResult = new JSONObject();
                                    jasmineResult.put("messageType","jasmineResult");
                                    JSONObject result = new JSONObject();
                                    result.put("result",resultData.get("status"));
                                    jasmineResult.put("messageData", result);
                                    automationContext.getWebSocket().send(jasmineResult.toString());
                                }
                                message.put("messageType", "jasmineEvent");
                                message.put("messageData", messageData);
                                // Each event message gets a fresh random UUID; status-report
                                // messages carry none.
                                message.put("UUID", UUID.randomUUID().toString());
                                
                                
                            }

                            Log.d("Automation Thread",message.toString());
                            automationContext.getWebSocket().send(message.toString());
                            if (parameters[0].equals("jasmineDone")) {
                                Log.d("Automation Thread", "jasmineDone");
                            }

                            KonyApplication.getInstance().log(1, "JSAutomationLib", " EXIT automation.report");
                        } catch (JSONException e) {
                            KonyApplication.getInstance().log(1, "JSAutomationLib", " EXIT automation.report via json exception");
                            e.printStackTrace();
                        }
                      
                    }
                });
                
            } else {
		
            		// Stays true when there is no automation config; when a config exists, its
            		// fetchScriptsFromLocalStorage value decides.
            		boolean isDeviceFarm = true;
         
		if (parameters[0].equals("jasmineStatusReport")) {

			// keep the reported script on the automation context
			if (parameters[2] != LuaNil.nil) {
				KonyApplication.getKonyAutomationVM().setAutomationScript((String) parameters[2]);
			}

			LuaTable automationConfig = KonyApplication.getKonyAutomationVM().getAutomationConfig();
			if (automationConfig != null) {
				isDeviceFarm = ((Boolean) automationConfig.getTable("fetchScriptsFromLocalStorage")).booleanValue();
			}
			// The failed-suite list in [4] is written only when the flag is true, a fifth non-nil
			// argument exists and metaInfo.json enables capture.
			if (isDeviceFarm && parameters.length > 4 && parameters[4] != LuaNil.nil) {
				if (isCaptureFailedEnabled())
					writeFailedTestSuites((String) CommonUtil.getConvertedParamValue(parameters[4],2));
			}

			// The coverage function is looked up and called on the UI thread; a missing function
			// throws there, outside the try, which only wraps the call itself.
			if(KonyApplication.jasmineCodeCoverage){
				KonyMain.getUiHandlerHolder().post(new Runnable() {

					public void run() {

						Function invokeAutomation = ((KonyJavaScriptVM) KonyMain.getVM())
								.getFunction("generateJasmineCodeCoverageReport");
						if (invokeAutomation == null) {
							throw new java.lang.RuntimeException(
									"generateJasmineCodeCoverageReport Function not found");

						}
						try {

							invokeAutomation.executeJavaScript(invokeAutomation.getJSCallback(),
									new Object[] {}, 0);

						} catch (Exception e) {
							KonyApplication.getInstance().log(2, "JSAutomationLib",
									"Exeception occured" + e.getMessage());
						}

					}
				});
			}
            		
		} else {
			KonyMain.getUiHandlerHolder().post(new Runnable(){
				public void run(){
					try {

						// The first element names the reporter and the rest become its arguments,
						// e.g. ["specDone", a, b] calls userReporter.specDone(a, b).
						Object[] tempVar=new Object[finalparams.length-1];
						System.arraycopy(finalparams, 1, tempVar, 0, finalparams.length-1);
						
					    Function invokeUserReporter = ((KonyJavaScriptVM)KonyMain.getVM()).getFunction("userReporter."+ (String)finalparams[0]);
					    invokeUserReporter.executeJavaScript(invokeUserReporter.getJSCallback(),
					            tempVar, 0);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
            	});

            	// Send the event to the websocket only if we are in jasmine mode.
                if(AutomationVm.jasmineMode && CrossAppSocket.connected){
                  WebSocketClient crossappWSClient = CrossAppSocket.getClient();
                  JSONObject json = new JSONObject();
                  try{
                    json.put("eventName", "jasmineStatus");
                    json.put("to", "afwsclient");
                    json.put("status", (String) parameters[0]);
                    // parameters[2] must be a JSON string; a parse failure is caught and logged
                    // and the event is not sent.
                    json.put("result", new JSONObject((String) parameters[2]));

                    crossappWSClient.send(json.toString());
                  }catch(Exception e){
                	KonyApplication.getInstance().log(2, "JSAutomationLib", "Exception occured while sending event to the websocket");
                    e.printStackTrace();
                  }
                }
			}
        } } else if (apiName == "endAutomationContext") {
            isUpdateLastInteractionTimeRequired = false;

            // This is a no-op when no automation thread exists.
            AutomationVm.AutomationThread automationThread = automationContext.getAutomationThread();
            if (automationThread != null) {
                automationThread.stop();
            }
        } else if (apiName == "scrollToWidget") {
            if (parameters.length == 1 && parameters[0] != LuaNil.nil && parameters[0] instanceof LuaTable) {
                String[] widgetPath = WidgetPathResolver.resolvePath(parameters[0]);

                // -1 means the path holds no segment, so the widget is scrolled to directly;
                // otherwise the first chunk from splitPath is resolved again and scrolled to
                // instead.
                int segmentWidgetIndex = WidgetPathResolver.findSegmentIndex(widgetPath);
                if (segmentWidgetIndex == -1) {
                    ScrollHelper.scrollToWidget(widgetPath);
                } else  {
                    Object[] parsedChunks = WidgetPathResolver.splitPath(widgetPath, segmentWidgetIndex);
                    String[] segmentPath = WidgetPathResolver.resolvePath(parsedChunks[0]);
                    ScrollHelper.scrollToWidget(segmentPath);
                }
            }
        } else if (apiName == "scheduleTimer") {
            isUpdateLastInteractionTimeRequired = false;

            TimerHelper.schedule(parameters);

            // Only string timer ids are recorded in the automation VM's timerFunctionIDS, and only
            // after scheduling.
            if (parameters[0] instanceof String) {
                String id = (String) parameters[0];
                KonyApplication.getKonyAutomationVM().timerFunctionIDS.add(id);
            }
        } else if (apiName == "captureAsBase64") {
            isUpdateLastInteractionTimeRequired = false;

            // The screenshot helper's result is cast straight to the returned array.
            retValue = (Object[]) ScreenshotAutomation.captureScreenshotBase64();

            KonyApplication.getInstance().log(1, "JSAutomationLib", " EXIT automation." + apiName);

        } else if (apiName == "getAutomationConfig") {
            isUpdateLastInteractionTimeRequired = false;

            // The config table is returned as-is, so the array may hold null.
            retValue = new Object[]{KonyApplication.getKonyAutomationVM().getAutomationConfig()};

        } else if (apiName == "getCurrentForm") {

            isUpdateLastInteractionTimeRequired = false;

            LuaForm form = LuaForm.getAppCurrentForm();
            // With no current form, retValue stays null.
            if (form != null)
                retValue = new Object[]{form.getID()};

        } else if (apiName == "getWidgetsByFilter") {

            isUpdateLastInteractionTimeRequired = false;

            // The first two arguments are required and must not be nil; a third argument counts
            // only if it is a table, and it narrows the search.
            if(parameters.length < 2 || parameters[0]==LuaNil.nil || parameters[1]==LuaNil.nil){
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed");
            }
            LuaTable searchableWidgets=null;
            if(parameters.length>2 && parameters[2]!=LuaNil.nil && parameters[2] instanceof LuaTable){
                searchableWidgets=(LuaTable)parameters[2];
            }
            retValue = AutomationBridge.findWidgets(parameters[0],parameters[1],searchableWidgets);

        } else if (apiName == "takeScreenshotAndCompare") {
            isUpdateLastInteractionTimeRequired = false;
            // Arguments are checked for count first, then type; each failure raises LuaError 202.
            if (parameters.length < 2) {
                throw new LuaError(202, "Jasmine Exception", "Invalid number of arguments passed to takeScreenshotAndCompare api");
            } else if (!(parameters[0] instanceof String)) {
                throw new LuaError(202, "Jasmine Exception", "Invalid type of argument passed to filName param,expected String type");
            } else if (!(parameters[1] instanceof LuaTable)) {
                throw new LuaError(202, "Jasmine Exception", "Invalid type of argument passed to options param,expected JSON type ");
            }
            ScreenshotAutomation.takeScreenshotAndCompare((String) parameters[0], (LuaTable) parameters[1]);
            // Returns early, skipping the interaction-time update, which the cleared flag would
            // skip anyway.
            retValue = null;
            return retValue;
        }

        if (isUpdateLastInteractionTimeRequired) {
        	KonyMain.updateLastInteractionTime();
        }

        return retValue;
    }
    
    /**
     * Reads AutomationScripts/metaInfo.json under the external files directory and returns its
     * captureFailedTestSuites value; it returns false when the directory is null, the file is
     * missing or unreadable, the key is absent, or any exception occurs.
     */
    private boolean isCaptureFailedEnabled() {
        String filesDir = StorageUtil.externalFilesDirPath;
		if (filesDir == null) {
			KonyApplication.getInstance().log(0, "JSAutomationLib", "getExternalFilesDir returned null value");
			return false;
		}
        String filePath = filesDir+"/AutomationScripts/metaInfo.json";
        File file = new File(filePath);
		if (!file.exists() || !file.canRead())
		{
			KonyApplication.getInstance().log(0, "JSAutomationLib", "MetaFile doesn't exists or can't read");
			return false;
		}
		try {
			FileReader reader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(reader);

			StringBuilder stringBuilder = new StringBuilder();

			String line = bufferedReader.readLine();
			while (line != null) {
				stringBuilder.append(line).append("\n");
				line = bufferedReader.readLine();
			}
			bufferedReader.close();
			String metaJson = stringBuilder.toString();
			
			JSONObject metaObject = new JSONObject(metaJson);
			if(metaObject.has("captureFailedTestSuites"))
			{
				// A non-boolean value throws ClassCastException, which the catch below turns into
				// false.
				return (Boolean)metaObject.get("captureFailedTestSuites");
			}
			else 
				return false;
		}
		catch (Exception e) {
			KonyApplication.getInstance().log(2, "JSAutomationLib", "Exeception occured" + e.getMessage());
		}
		return false;
    }
    
    /**
     * Replaces the project's failed-suites file: any old file is deleted and a new one created
     * before writing, so no earlier content survives.
     */
    private void writeFailedTestSuites(String rerunsuites) {
		String filesDir = StorageUtil.getExternalFilesDir(new Object[0]);
		if (filesDir == null) {
			KonyApplication.getInstance().log(0, "JSAutomationLib", "getExternalFilesDir returned null value");
			return;
		}
		// For a project named demo this is
		// <filesDir>/JasmineTestResults/demo_FailedTestSuites.json.
		String filePath = filesDir + "/JasmineTestResults/" + getProjectName() + "_FailedTestSuites.json";
		File file;
		try {
			file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			boolean res = file.createNewFile();
			// createNewFile returns false if the file still exists, for example when the delete
			// failed; nothing is written then.
			if (!res) {
				KonyApplication.getInstance().log(0, "JSAutomationLib", "Unable to create file FailedTestSuites.json");
				return;
			}
			FileWriter reader = new FileWriter(file);
			BufferedWriter bufferedWriter = new BufferedWriter(reader);
			bufferedWriter.write(rerunsuites);
			bufferedWriter.close();
		} catch (Exception e) {
			KonyApplication.getInstance().log(2, "JSAutomationLib", "Exeception occured" + e.getMessage());
		}
	}
    
    private String getProjectName() {
		return KonyApplication.projectName;
	}
}
